package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics MobclickAgent: page and event statistics, which go nowhere
 * here, so every call does nothing.
 */
public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void openActivityDurationTrack(boolean open) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
