/*
 * A plain stand-in for the Baidu map SDK (com.baidu.mapapi), which renders maps with native code
 * and can't run here. It keeps what it is given and draws no map.
 */
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * The map of one MapView. Keeps the zoom, the centre and the location data; showInfoWindow adds
 * the window's view to the MapView so that its buttons can be pressed.
 */
public class BaiduMap {
	private final MapView mapView;
	private boolean myLocationEnabled = false;
	private float zoom = 12.0f;
	private LatLng center;
	private MyLocationData locationData;
	private InfoWindow infoWindow;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	/** No animation here: the status changes at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	private void apply(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
		if (update.target != null) {
			center = update.target;
		}
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public LatLng getCenter() {
		return center;
	}

	public float getZoom() {
		return zoom;
	}

	/** Shows the window's view over the MapView, replacing the previous window. */
	public void showInfoWindow(InfoWindow window) {
		if (infoWindow != null && infoWindow.getView() != null) {
			mapView.removeView(infoWindow.getView());
		}
		infoWindow = window;
		if (window == null || window.getView() == null) {
			return;
		}
		View view = window.getView();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// The window's LatLng is ignored: the view is centred on the MapView and shifted by
		// yOffset, whereas Baidu anchors it at that map position.
		view.setTranslationY(window.getYOffset());
		mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
