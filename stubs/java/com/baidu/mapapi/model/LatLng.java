/*
 * A plain stand-in for the Baidu map SDK (com.baidu.mapapi), which renders maps with native code
 * and can't run here. It keeps what it is given and draws no map.
 */
package com.baidu.mapapi.model;

/** A latitude/longitude pair. */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "latitude: " + latitude + ", longitude: " + longitude;
	}
}
