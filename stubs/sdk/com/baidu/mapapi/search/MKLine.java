package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK v2 MKLine: one bus ride of a transit plan (type 0, bus).
 */
public class MKLine {
	private final String title;
	private final MKPoiInfo getOn;
	private final MKPoiInfo getOff;
	private final int numViaStops;
	private final int distance;

	MKLine(String title, MKPoiInfo getOn, MKPoiInfo getOff, int numViaStops, int distance) {
		this.title = title;
		this.getOn = getOn;
		this.getOff = getOff;
		this.numViaStops = numViaStops;
		this.distance = distance;
	}

	public String getTitle() {
		return title;
	}

	public MKPoiInfo getGetOnStop() {
		return getOn;
	}

	public MKPoiInfo getGetOffStop() {
		return getOff;
	}

	public int getType() {
		return 0;
	}

	public int getNumViaStops() {
		return numViaStops;
	}

	public int getDistance() {
		return distance;
	}
}
