/*
 * A plain stand-in for the Baidu map SDK (com.baidu.mapapi), which renders maps with native code
 * and can't run here. It keeps what it is given and draws no map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change of the map status: a new zoom and/or a new centre (null = unchanged). */
public class MapStatusUpdate {
	final Float zoom;
	final LatLng target;

	MapStatusUpdate(Float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}
}
