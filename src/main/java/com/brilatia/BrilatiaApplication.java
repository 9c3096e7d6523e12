/*
 * Initializes the process-wide ImageLoader with its default configuration once, before any screen
 * runs, so every later displayImage call finds it configured.
 */
package com.brilatia;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化图片加载器，各列表的 displayImage 都依赖它
 */
public class BrilatiaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}
}
