package com.baidu.mapapi.search;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK v2 MKDrivingRouteResult: the plans of a driving search (the
 * stand-in MKSearch makes none: the project asks for no driving route).
 */
public class MKDrivingRouteResult {
	private final List<MKRoutePlan> plans;

	MKDrivingRouteResult(List<MKRoutePlan> plans) {
		this.plans = plans;
	}

	public int getNumPlan() {
		return plans.size();
	}

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
