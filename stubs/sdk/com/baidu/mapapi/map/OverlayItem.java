package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK v2 OverlayItem: a point with a title.
 */
public class OverlayItem {
	private GeoPoint point;
	private String title;

	/**
	 * The snippet is dropped here, while the SDK's OverlayItem keeps it for getSnippet().
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public void setGeoPoint(GeoPoint point) {
		this.point = point;
	}
}
