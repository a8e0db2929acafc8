/*
 * Records each created activity through a weak reference in one static stack. AppExit finishes
 * every activity still alive and not already finishing, clears the stack, then kills the app's own
 * process.
 */
package com.pelbevo.wbus.application;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * Activity栈管理，用于退出程序。Activity关闭时不会出栈，所以用弱引用保存，不阻止其回收
 */
public class AppManager {

	/**
	 * Static and weakly referenced, so the stack does not keep destroyed activities from being
	 * collected.
	 */
	private static Stack<WeakReference<Activity>> activityStack = new Stack<WeakReference<Activity>>();
	private static AppManager instance;

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到栈
	 */
	public void addActivity(Activity activity) {
		// Nothing is removed on close. Entries leave only when finishAllActivity clears the whole
		// stack.
		activityStack.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 结束所有Activity
	 */
	private void finishAllActivity() {
		for (WeakReference<Activity> ref : activityStack) {
			Activity activity = ref.get();
			// Skips references that were already cleared by collection and activities that are
			// already finishing.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * 退出应用程序
	 */
	public void AppExit(Context context) {
		try {
			finishAllActivity();
			// Ends this process right after finishing the activities. Any exception from either
			// step is swallowed, so AppExit never throws.
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
		}
	}
}
