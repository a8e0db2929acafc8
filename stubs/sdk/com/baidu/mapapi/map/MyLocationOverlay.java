package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK v2 MyLocationOverlay: draws the LocationData it was given as a
 * dot; a tap on the dot goes to dispatchTap().
 */
public class MyLocationOverlay extends Overlay {

	public enum LocationMode {
		NORMAL
	}

	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public LocationData getMyLocation() {
		return data;
	}

	public void enableCompass() {
	}

	protected boolean dispatchTap() {
		return false;
	}

	private GeoPoint point() {
		if (data == null || (data.latitude == 0 && data.longitude == 0)) {
			return null;
		}
		return new GeoPoint((int) (data.latitude * 1E6), (int) (data.longitude * 1E6));
	}

	@Override
	void draw(Canvas canvas, MapView mapView, Paint paint) {
		GeoPoint pt = point();
		if (pt != null) {
			paint.setColor(0xFF1E90FF);
			canvas.drawCircle(mapView.toX(pt), mapView.toY(pt), 12, paint);
		}
	}

	@Override
	boolean tapAt(float x, float y, MapView mapView) {
		GeoPoint pt = point();
		return pt != null && Math.abs(x - mapView.toX(pt)) <= 16
				&& Math.abs(y - mapView.toY(pt)) <= 16 && dispatchTap();
	}
}
