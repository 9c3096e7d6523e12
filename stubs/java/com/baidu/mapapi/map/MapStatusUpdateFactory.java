/*
 * A plain stand-in for the Baidu map SDK (com.baidu.mapapi), which renders maps with native code
 * and can't run here. It keeps what it is given and draws no map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Makes MapStatusUpdates. */
public class MapStatusUpdateFactory {
	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(zoom, null);
	}

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(null, latLng);
	}
}
