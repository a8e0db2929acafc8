package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK v2 MKPlanNode: a route search's start or end point.
 */
public class MKPlanNode {
	public GeoPoint pt;
}
