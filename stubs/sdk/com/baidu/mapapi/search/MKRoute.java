package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK v2 MKRoute: a walk (route type 2) or a bus line's course
 * (route type 3) from start to end through its steps, distance in metres.
 */
public class MKRoute {
	static final int ROUTE_TYPE_WALKING = 2;
	static final int ROUTE_TYPE_BUS_LINE = 3;
	private final int type;
	private final GeoPoint start;
	private final GeoPoint end;
	private final List<MKStep> steps;
	private final int distance;

	MKRoute(int type, GeoPoint start, GeoPoint end, List<MKStep> steps, int distance) {
		this.type = type;
		this.start = start;
		this.end = end;
		this.steps = steps;
		this.distance = distance;
	}

	public int getRouteType() {
		return type;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}

	public int getNumSteps() {
		return steps.size();
	}

	public MKStep getStep(int index) {
		return steps.get(index);
	}

	public int getDistance() {
		return distance;
	}
}
