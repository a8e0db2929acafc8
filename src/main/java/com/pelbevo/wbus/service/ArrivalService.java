/*
 * ArrivalService runs bus-arrival reminders on a fixed-size thread pool, one ArrivalThread per
 * collected line and stop. Each start intent toggles a reminder: a key built from the line id and
 * stop id is looked up in threadMap, and the task is either submitted or cancelled, with
 * currentCounts tracking how many are running. The static count and map are shared with
 * ArrivalThread, which ends its loop once currentCounts is 0. While any reminder runs, the service
 * stays in the foreground and holds a wake lock; onDestroy shuts the pool down, clears the shared
 * state and releases both.
 */
package com.pelbevo.wbus.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.pelbevo.core.util.DeviceParams;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.hdbus.ui.CollectActivity;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.model.BusLineCollected;
import com.calmefen.hdbus.R;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/* *
 * 文件名ArrivalService.java的解释：候车提醒Service
 */
@SuppressLint("NewApi")
public class ArrivalService extends Service {

	private static final String TAG = "ArrivalService";
	public ExecutorService executorService;// 线程池
	public static Map<String, Future> threadMap = new ConcurrentSkipListMap<String, Future>();
	public static DatabaseHelper databaseHelper;//数据库帮助类
	/**
	 * Also passed to each new ArrivalThread, which adds it to 1000 to get the base of its
	 * notification ids.
	 */
	public static int currentCounts = 0;// 原先线程执行的线程数量
	public static PowerManager.WakeLock wakeLock = null;
	public static String ACTION = "com.pelbevo.wbus.ArrivalService.action";
	
	@Override
	public void onCreate() {
		LogBus.e(TAG, "--------onCreate");
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(Constant.MAX_THREAD_NUM);
		}
		if(databaseHelper == null){
			databaseHelper = DatabaseHelper.getHelper(this);
		}
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogBus.e(TAG, "---------onStart");
		if (intent != null) {
			BusLineCollected collect = intent.getParcelableExtra("remind");
			// The key is plain concatenation; for example, line "12" and stop "5" give "125".
			String threadId = collect.getLineId() + collect.getStopId();
			LogBus.i(TAG, "collect threadId = " + threadId);
			if (!threadMap.containsKey(threadId)) {// 对应的收藏线路没有开启候车提醒
				// Example: the first intent for a key raises the count to 1 and submits a task
				// with id base 1001; a second intent for the same key cancels that task, drops the
				// count to 0 and stops the service.
				currentCounts++;
				Future future = executorService.submit(new ArrivalThread(getApplicationContext(), collect, databaseHelper, currentCounts));
				threadMap.put(threadId, future);
			} else {
				threadMap.get(threadId).cancel(true);// 取消线程
				threadMap.remove(threadId);
				currentCounts--;//执行的notification数量
			}
			if (currentCounts <= 0) {
				stopSelf();// 取消服务
			}else{
				keepFore();
			}
			LogBus.i(TAG, "currentCounts:" + currentCounts);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void keepFore() {
		Notification notification = getNotification(this, "候车提醒已开启", "保持后台运行,请不要手动关闭");
		// The fixed id 273 is reused, so each call replaces the single foreground notification
		// instead of adding another.
		startForeground(273, notification);
		wakeLock = DeviceParams.acquireWakeLock(this, wakeLock, getClass().getCanonicalName());
	}

	/**
	 * 获取通知
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @return
	 */
	public Notification getNotification(Context context, String title, String content) {
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.when = System.currentTimeMillis();
		Intent intent = new Intent(this, CollectActivity.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent pendingintent = PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(context, title, content, pendingintent);
		return notification;
	}

	@Override
	public void onDestroy() {
		if (executorService != null) {
			executorService.shutdown();
		}
		currentCounts = 0;
		threadMap.clear();
		DeviceParams.releaseWakeLock(wakeLock);// 释放锁
		stopForeground(true);
		LogBus.i(TAG, "the arrivalService is ondestory ");
		super.onDestroy();
	}

}
