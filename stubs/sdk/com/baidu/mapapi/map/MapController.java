package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK v2 MapController: sets the MapView's centre and zoom (moves at
 * once, no animation).
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint pt) {
		mapView.moveTo(pt, mapView.zoom);
	}

	public void animateTo(GeoPoint pt) {
		mapView.moveTo(pt, mapView.zoom);
	}

	public void setZoom(float zoom) {
		mapView.moveTo(null, zoom);
	}

	public void enableClick(boolean enable) {
	}

	public void setZoomGesturesEnabled(boolean enable) {
	}

	/** Picks the zoom at which the spans fit the view (a 480x800 view before layout). */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int w = mapView.getWidth() > 0 ? mapView.getWidth() : 480;
		int h = mapView.getHeight() > 0 ? mapView.getHeight() : 800;
		double zoom = 19;
		if (lonSpanE6 > 0) {
			zoom = Math.min(zoom, Math.log(360.0 * w / (256 * lonSpanE6 / 1E6)) / Math.log(2));
		}
		if (latSpanE6 > 0) {
			zoom = Math.min(zoom, Math.log(360.0 * h / (256 * latSpanE6 / 1E6)) / Math.log(2));
		}
		mapView.moveTo(null, (float) Math.max(3, Math.floor(zoom)));
	}
}
