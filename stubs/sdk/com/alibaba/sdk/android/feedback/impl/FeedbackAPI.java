package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

/**
 * Stand-in for the Alibaba Baichuan FeedbackAPI: there is no feedback service, so init keeps
 * nothing and openFeedbackActivity opens no screen.
 */
public class FeedbackAPI {

	public static void init(Application application, String appKey) {
	}

	public static void openFeedbackActivity() {
	}
}
