/*
 * Stand-in for Google Maps v1 (a map renderer, not rebuilt): keeps the map's centre and zoom.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		mapView.zoomLevel = zoomLevel;
		return zoomLevel;
	}

	public void animateTo(GeoPoint point) {
		mapView.mapCenter = point;
		mapView.invalidate();
	}
}
