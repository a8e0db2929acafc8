package com.baidu.mapapi.search;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu map SDK v2 MKAddrInfo: a reverse geocode's answer, the nearest place
 * first in poiList.
 */
public class MKAddrInfo {
	public ArrayList<MKPoiInfo> poiList;
}
