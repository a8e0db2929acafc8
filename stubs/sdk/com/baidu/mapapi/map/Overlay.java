package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Stand-in for the Baidu map SDK v2 Overlay: the type MapView.getOverlays() holds. The stand-in
 * MapView asks each overlay to draw itself and to take a tap.
 */
public abstract class Overlay {

	void draw(Canvas canvas, MapView mapView, Paint paint) {
	}

	boolean tapAt(float x, float y, MapView mapView) {
		return false;
	}
}
