/*
 * A plain stand-in for ShareSDK (cn.sharesdk), the closed share SDK, which
 * can't run here. OnekeyShare.show hands the title, text and url to Android's ACTION_SEND chooser.
 */
package cn.sharesdk.framework;

import android.content.Context;

/** Stand-in: initSDK only remembers that it was called. */
public class ShareSDK {
	private static boolean initialized = false;

	public static void initSDK(Context context) {
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
