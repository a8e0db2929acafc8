package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK v2 MKGeneralListener (network and key-check events).
 */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
