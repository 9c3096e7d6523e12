/*
 * A plain stand-in for the Baidu map SDK (com.baidu.mapapi), which renders maps with native code
 * and can't run here. It keeps what it is given and draws no map.
 */
package com.baidu.mapapi;

import android.content.Context;

/** Stand-in: nothing to set up. */
public class SDKInitializer {
	/**
	 * Empty, unlike Baidu's, which sets up the map SDK.
	 */
	public static void initialize(Context context) {
	}
}
