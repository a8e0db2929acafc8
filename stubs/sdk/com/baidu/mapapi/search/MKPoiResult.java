package com.baidu.mapapi.search;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu map SDK v2 MKPoiResult: the POIs of a search.
 */
public class MKPoiResult {
	private final ArrayList<MKPoiInfo> pois;

	MKPoiResult(ArrayList<MKPoiInfo> pois) {
		this.pois = pois;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}
}
