package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push PushAgent: one agent per process; there is no push service, so no
 * message arrives and the handlers are never called.
 */
public class PushAgent {
	private static PushAgent instance;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void setDebugMode(boolean debug) {
	}

	public void setMessageHandler(UmengMessageHandler handler) {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
	}

	public void onAppStart() {
	}

	public void enable() {
	}
}
