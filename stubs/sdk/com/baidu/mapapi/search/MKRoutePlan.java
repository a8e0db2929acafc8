package com.baidu.mapapi.search;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK v2 MKRoutePlan: a walking or driving plan, time in seconds and
 * distance in metres.
 */
public class MKRoutePlan {
	private final List<MKRoute> routes;
	private final int distance;
	private final int time;

	MKRoutePlan(List<MKRoute> routes, int distance, int time) {
		this.routes = routes;
		this.distance = distance;
		this.time = time;
	}

	public int getNumRoutes() {
		return routes.size();
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}

	public int getDistance() {
		return distance;
	}

	public int getTime() {
		return time;
	}
}
