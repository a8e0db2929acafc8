package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK v2 PopupOverlay: shows one view on the MapView above a point
 * (yOffset pixels higher), as a child view so that its clicks work.
 */
public class PopupOverlay {
	private final MapView mapView;
	final PopupClickListener listener;
	private View shown;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	public void showPopup(View view, GeoPoint pt, int yOffset) {
		hidePop();
		shown = view;
		mapView.showPopup(this, view, pt, yOffset);
	}

	public void hidePop() {
		if (shown != null) {
			mapView.removeView(shown);
			shown = null;
		}
	}
}
