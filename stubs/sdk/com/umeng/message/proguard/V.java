package com.umeng.message.proguard;

/**
 * Stand-in for the Umeng push internal V: the callback that com.umeng.message.proguard.T hands
 * each message (as JSON text) and each error to.
 */
public interface V {
	void onHandleError(String error);

	void onHandleMessage(String message);
}
