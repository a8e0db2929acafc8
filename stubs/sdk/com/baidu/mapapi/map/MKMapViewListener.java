package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Stand-in for the Baidu map SDK v2 MKMapViewListener. The stand-in MapView calls
 * onMapMoveFinish when a drag ends; the other events do not happen.
 */
public interface MKMapViewListener {
	void onMapMoveFinish();

	void onGetCurrentMap(Bitmap bitmap);

	void onClickMapPoi(MapPoi poi);

	void onMapLoadFinish();

	void onMapAnimationFinish();
}
