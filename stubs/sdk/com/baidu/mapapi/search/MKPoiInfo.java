package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK v2 MKPoiInfo: one place, stop or bus line found by MKSearch.
 */
public class MKPoiInfo {
	public String name;
	public String uid;
	public String address;
	public GeoPoint pt;
}
