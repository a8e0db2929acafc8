package com.umeng.update;

/**
 * Stand-in for the Umeng UmengUpdateListener: status 0 update, 1 no update, 2 no Wi-Fi,
 * 3 time-out.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
