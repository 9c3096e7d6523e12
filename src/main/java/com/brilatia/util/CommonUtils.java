/*
 * Static helpers: stripping a leading BOM from a response before JSON parsing, checking for an
 * active network connection, and testing whether a package is installed.
 */
package com.brilatia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 通用工具类
 */
public class CommonUtils {

	/**
	 * 去除 json 串首的 BOM，null 原样返回
	 */
	public static String removeBOM(String str) {
		if (str != null && str.startsWith("\uFEFF")) {
			return str.substring(1);
		}
		return str;
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 是否安装了包名为 packageName 的应用
	 */
	public static boolean isAvilible(Context context, String packageName) {
		try {
			// Only the lookup matters; NameNotFoundException means the package is not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
