package com.baidu.mapapi.search;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK v2 MKWalkingRouteResult: the plans of a walking search.
 */
public class MKWalkingRouteResult {
	private final List<MKRoutePlan> plans;

	MKWalkingRouteResult(List<MKRoutePlan> plans) {
		this.plans = plans;
	}

	public int getNumPlan() {
		return plans.size();
	}

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
