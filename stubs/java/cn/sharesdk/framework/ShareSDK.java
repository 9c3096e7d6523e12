/*
 * A plain stand-in for ShareSDK (cn.sharesdk), the closed share SDK, which
 * can't run here. OnekeyShare.show hands the title, text and url to Android's ACTION_SEND chooser.
 */
package cn.sharesdk.framework;

import android.content.Context;

/** Stand-in: nothing to set up. */
public class ShareSDK {
	/**
	 * Empty here, unlike ShareSDK's, which initializes the SDK.
	 */
	public static void initSDK(Context context) {
	}
}
