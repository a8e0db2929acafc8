package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push PushAgent: one agent per process that keeps its handlers; there is
 * no push service, so no message arrives.
 */
public class PushAgent {
	private static PushAgent instance;
	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler clickHandler;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void setDebugMode(boolean debug) {
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		this.messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		this.clickHandler = handler;
	}

	public void onAppStart() {
	}

	public void enable() {
	}
}
