package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK v2 LocationData: the position MyLocationOverlay shows.
 */
public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
