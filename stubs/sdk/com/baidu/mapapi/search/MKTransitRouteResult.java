package com.baidu.mapapi.search;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK v2 MKTransitRouteResult: the plans of a transit search.
 */
public class MKTransitRouteResult {
	private final List<MKTransitRoutePlan> plans;

	MKTransitRouteResult(List<MKTransitRoutePlan> plans) {
		this.plans = plans;
	}

	public int getNumPlan() {
		return plans.size();
	}

	public MKTransitRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
