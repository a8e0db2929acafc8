package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK v2 MKBusLineResult: a bus line's course, one step per stop.
 */
public class MKBusLineResult {
	private final MKRoute route;

	MKBusLineResult(MKRoute route) {
		this.route = route;
	}

	public MKRoute getBusRoute() {
		return route;
	}
}
