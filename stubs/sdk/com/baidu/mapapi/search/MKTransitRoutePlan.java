package com.baidu.mapapi.search;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK v2 MKTransitRoutePlan: walks (route i leads to line i's
 * boarding stop, the last route to the end) and bus rides, time in seconds, distance in metres.
 */
public class MKTransitRoutePlan {
	private final List<MKRoute> routes;
	private final List<MKLine> lines;
	private final int distance;
	private final int time;

	MKTransitRoutePlan(List<MKRoute> routes, List<MKLine> lines, int distance, int time) {
		this.routes = routes;
		this.lines = lines;
		this.distance = distance;
		this.time = time;
	}

	public int getNumRoute() {
		return routes.size();
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}

	public int getNumLines() {
		return lines.size();
	}

	public MKLine getLine(int index) {
		return lines.get(index);
	}

	public int getDistance() {
		return distance;
	}

	public int getTime() {
		return time;
	}
}
