package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

/**
 * Stand-in for the Baidu map SDK v2 RouteOverlay: one MKRoute drawn as a line, its items being
 * the start, every step (titled with the step's text) and the end.
 */
public class RouteOverlay extends ItemizedOverlay<OverlayItem> {

	public RouteOverlay(Activity activity, MapView mapView) {
		super(null, mapView);
		joined = true;
	}

	public void setData(MKRoute route) {
		removeAll();
		if (route == null) {
			return;
		}
		addItem(new OverlayItem(route.getStart(), "", ""));
		for (int i = 0; i < route.getNumSteps(); i++) {
			addItem(new OverlayItem(route.getStep(i).getPoint(), route.getStep(i).getContent(), ""));
		}
		addItem(new OverlayItem(route.getEnd(), "", ""));
	}
}
