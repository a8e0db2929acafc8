package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK v2 MKSearchListener: the answers the project's searches take
 * (error 0 = found). Only the callbacks the project overrides.
 */
public interface MKSearchListener {
	void onGetPoiResult(MKPoiResult result, int type, int iError);

	void onGetTransitRouteResult(MKTransitRouteResult result, int iError);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError);

	void onGetBusDetailResult(MKBusLineResult result, int iError);

	void onGetAddrResult(MKAddrInfo result, int iError);
}
