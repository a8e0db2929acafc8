package com.umeng.message.proguard;

import android.util.Log;

/**
 * Stand-in for the Umeng push internal N: the log (d debug, e error) that
 * com.umeng.message.proguard.T writes to.
 */
public class N {

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
