package com.umeng.fb;

import android.content.Context;

/**
 * Stand-in for the Umeng FeedbackAgent: there is no feedback service, so it syncs nothing and
 * opens no screen.
 */
public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
	}
}
