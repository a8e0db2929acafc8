package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK v2 CoordinateConvert. The stand-in map, location and search
 * all use the city data file's own degrees, so the conversion keeps the point as it is.
 */
public class CoordinateConvert {

	public static GeoPoint fromWgs84ToBaidu(GeoPoint pt) {
		return new GeoPoint(pt.getLatitudeE6(), pt.getLongitudeE6());
	}
}
