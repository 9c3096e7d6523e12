/*
 * ImageView that loads a remote image through the shared ImageLoader, which the application
 * initializes at startup.
 */
package com.brilatia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示网络图片的ImageView，图片交给ImageLoader加载。
 */
public class NetImageView extends ImageView {

	public NetImageView(Context context) {
		super(context);
	}

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 加载并显示url的图片 */
	public void setImageUrl(String url) {
		// ImageLoader throws if used before init, so this depends on the application's onCreate
		// having run.
		ImageLoader.getInstance().displayImage(url, this);
	}
}
