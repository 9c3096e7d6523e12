/*
 * A plain stand-in for the Baidu map SDK (com.baidu.mapapi), which renders maps with native code
 * and can't run here. It keeps what it is given and draws no map.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/** A view shown over the map at a position, yOffset pixels up or down. */
public class InfoWindow {
	private final View view;
	/**
	 * Kept but never read here; Baidu places the window at it.
	 */
	private final LatLng position;
	private final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}

	public View getView() {
		return view;
	}

	public int getYOffset() {
		return yOffset;
	}
}
