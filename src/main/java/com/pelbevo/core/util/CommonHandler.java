/*
 * A Handler that forwards each message to a MessageHandler held only by a weak reference; once
 * that handler has been collected, messages are dropped.
 */
package com.pelbevo.core.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 把消息转交给MessageHandler处理的Handler，弱引用持有处理者，不会让Activity/Service泄漏
 */
public class CommonHandler extends Handler {

	public interface MessageHandler {
		void handleMessage(Message msg);
	}

	private final WeakReference<MessageHandler> mMessageHandler;

	public CommonHandler(MessageHandler msgHandler) {
		mMessageHandler = new WeakReference<MessageHandler>(msgHandler);
	}

	@Override
	public void handleMessage(Message msg) {
		// get() returns null after the target has been garbage-collected, hence the check.
		MessageHandler handler = mMessageHandler.get();
		if (handler != null) {
			handler.handleMessage(msg);
		}
	}
}
