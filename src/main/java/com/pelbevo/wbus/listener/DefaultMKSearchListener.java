/*
 * Implements each of the five search callbacks with an empty body, so a subclass overrides only
 * the ones it needs. Every other callback ignores its result and error code.
 */
package com.pelbevo.wbus.listener;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;

/**
 * 百度搜索回调的空实现，使用时只需重写关心的回调
 */
public class DefaultMKSearchListener implements MKSearchListener {

	@Override
	public void onGetAddrResult(MKAddrInfo result, int iError) {
	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int iError) {
	}

	/**
	 * The extra type argument of the POI callback is also ignored by default.
	 */
	@Override
	public void onGetPoiResult(MKPoiResult result, int type, int iError) {
	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
	}

}
