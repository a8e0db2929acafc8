package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK BDLocationListener (the older form that still has
 * onReceivePoi; the stand-in LocationClient calls only onReceiveLocation).
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
