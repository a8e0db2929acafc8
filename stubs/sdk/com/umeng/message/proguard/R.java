package com.umeng.message.proguard;

import android.content.Context;

/**
 * Stand-in for the Umeng push internal R (not a resource class): the records
 * com.umeng.message.proguard.T makes of a failed envelope's code (c), an unreadable response (d)
 * and a large batch (f). There is no push statistics service, so nothing is recorded.
 */
public class R {

	public static void c(Context context, String retCode) {
	}

	public static void d(Context context, String response) {
	}

	public static void f(Context context) {
	}
}
