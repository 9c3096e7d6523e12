/*
 * A plain stand-in for the Baidu map SDK (com.baidu.mapapi), which renders maps with native code
 * and can't run here. It keeps what it is given and draws no map.
 */
package com.baidu.mapapi;

import android.content.Context;

/** Stand-in: initialize only remembers that it was called. */
public class SDKInitializer {
	private static boolean initialized = false;

	public static void initialize(Context context) {
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
