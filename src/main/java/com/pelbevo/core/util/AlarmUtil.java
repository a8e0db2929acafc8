/*
 * Starts, stops and checks a repeating background poll of a service. startPollingService and
 * stopPollingService each build an equal PendingIntent from the same request code 0, the given
 * service class and the same fixed action. That equality is what lets cancel find the alarm that
 * setRepeating registered. isOpenService works on its own, scanning running services for one fixed
 * class name.
 */
package com.pelbevo.core.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.List;

public class AlarmUtil {

	/**
	 * 定时轮询检查状态
	 * 
	 * @param context
	 * @param seconds
	 * @param classService
	 */
	public static void startPollingService(Context context, int seconds,
			Class<?> classService) {
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, classService); // 创建Intent对象

		// The action is part of intent equality, so it must match the one set in
		// stopPollingService or the later cancel finds nothing.
		intent.setAction("com.pelbevo.wbus.ArrivalService.action");// 设置Action的属性
		// With FLAG_UPDATE_CURRENT and request code 0, a repeat call for the same class reuses the
		// same PendingIntent. setRepeating then replaces the earlier alarm instead of adding a
		// second one.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);// 创建PendingIntent对象

		// Starting at the current elapsed time makes the first run due at once. The interval
		// seconds * 1000 is int arithmetic, so seconds above 2147483 overflow.
		long triggerAtTime = SystemClock.elapsedRealtime();// 记录开机到现在的时间

		/*
		 * ELAPSED_REALTIME_WAKEUP表示让定时任务的触发时间从系统开机开始算起，但是会唤醒CPU
		 * triggerAtTime: 触发任务的起始时间
		 * intervalMillis: 触发任务的时间间隔，单位是ms
		 */
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				triggerAtTime, seconds * 1000, pendingIntent);
	}

	/**
	 * 取消定时轮询
	 * 
	 * @param context
	 * @param classService
	 */
	public static void stopPollingService(Context context,
			Class<?> classService) {
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, classService); // 创建Intent对象

		intent.setAction("com.pelbevo.wbus.ArrivalService.action");// 设置Action的属性
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);// 创建PendingIntent对象

		// Passing a different class than at start builds a non-matching intent and leaves the
		// running alarm in place.
		manager.cancel(pendingIntent);
	}

	/**
	 * ArrivalService是否开启
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isOpenService(Context context) {
		boolean isRunning = false;
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// At most 100 entries are returned, so a service past that count reads as not running.
		List<ActivityManager.RunningServiceInfo> infos = manager
				.getRunningServices(100);

		for (ActivityManager.RunningServiceInfo info : infos) {
			if (info.service.getClassName().equals("com.pelbevo.wbus.service.ArrivalService")) {
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}
}
