package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu map SDK v2 BMapManager. There is no key check: init answers true and
 * reports permission state 0 (key valid) to the listener on the main looper.
 */
public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(final MKGeneralListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onGetPermissionState(0);
				}
			});
		}
		return true;
	}

	public void start() {
	}
}
