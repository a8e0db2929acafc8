package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push UmengMessageHandler: builds the notification of a pushed message.
 * No message arrives here, so it is never asked.
 */
public class UmengMessageHandler {

	public Notification getNotification(Context context, UMessage msg) {
		return null;
	}
}
