package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKTransitRoutePlan;

/**
 * Stand-in for the Baidu map SDK v2 TransitOverlay: one transit plan drawn as a line through the
 * start, each line's boarding and alighting stops, and the end.
 */
public class TransitOverlay extends ItemizedOverlay<OverlayItem> {

	public TransitOverlay(Activity activity, MapView mapView) {
		super(null, mapView);
		joined = true;
	}

	public void setData(MKTransitRoutePlan plan) {
		removeAll();
		if (plan == null) {
			return;
		}
		addItem(new OverlayItem(plan.getRoute(0).getStart(), "", ""));
		for (int i = 0; i < plan.getNumLines(); i++) {
			MKLine line = plan.getLine(i);
			addItem(new OverlayItem(line.getGetOnStop().pt, line.getGetOnStop().name, ""));
			addItem(new OverlayItem(line.getGetOffStop().pt, line.getGetOffStop().name, ""));
		}
		addItem(new OverlayItem(plan.getRoute(plan.getNumRoute() - 1).getEnd(), "", ""));
	}
}
