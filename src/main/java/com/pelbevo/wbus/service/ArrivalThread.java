/*
 * ArrivalThread polls live bus positions for one collected line and stop, and posts a notification
 * when a bus is a set number of stops before the user's stop. run repeats every 10 seconds and
 * calls queryArrival each time, for as long as the reminder still exists in the database and the
 * service's shared count is not 0. In its onSuccess, queryArrival matches the reported buses
 * against the target stop, and handleNotice posts the notification, reusing cached
 * CustomeNotification objects kept in Constant.noticeMap.
 */
package com.pelbevo.wbus.service;

import android.app.NotificationManager;
import android.content.Context;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.core.widget.CustomeNotification;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.BusLineCollected;
import com.pelbevo.wbus.model.BusLive;
import com.pelbevo.wbus.model.User;

import java.util.ArrayList;
import java.util.List;

/* *
 * 文件名ArrivalThread.java的解释：候车提醒线程
 */
public class ArrivalThread implements Runnable {
	
	private static final String TAG = "ArrivalThread";
	private Context context;
	protected DatabaseHelper databaseHelper; 
	private BusLineCollected collect;
	private long delayTime = 10 * 1000;
	/**
	 * Base notification id; the constructor adds the service's running count, so a reminder
	 * started when the count is 3 uses 1003.
	 */
	private int ID = 1000;
	private ArrayList<String> BusNotifiList;// 记录来车的carId
	private boolean flag = true;
	/**
	 * Once a second bus has been announced, flag becomes false and the polling loop stops at its
	 * next check.
	 */
	private int notifiTimes = 0;//记录候车提醒次数

	/**
	 * @param context
	 *            上下文环境
	 * @param collect
	 *            公交收藏对象，必须含有：LineId(公交id)，stopId(站点id)，order(站点顺序)，earilierStop
	 *            (提前n站提醒)，JingDu，WeiDu
	 */
	public ArrivalThread(Context context, BusLineCollected collect,DatabaseHelper databaseHelper,int currentCount) {
		this.context = context;
		this.collect = collect;
		this.databaseHelper = databaseHelper;
		this.ID += currentCount;
		BusNotifiList = new ArrayList<String>();
	}

	@Override
	public void run() {
		while (flag) {
			if (ArrivalService.currentCounts == 0) {
				break;
			}
			//判断该提醒是否还存在
			SettingPreference settingPreference = new SettingPreference(databaseHelper);
			User user = settingPreference.getUser();
			// An empty phone is looked up as "0"; once the reminder is gone from the database, the
			// loop ends.
			if (BusDbHelper.isExistRemind(databaseHelper, collect.getLineId(), collect.getCurrentStopName(), collect.getCityCode(),user.getPhone().equals("") ? "0" : user.getPhone())) {
				try {
					// Exceptions from the query are only printed, so a failed request just waits
					// for the next round.
					queryArrival();// 查询接口
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(delayTime);// 间隔10秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				flag = false;
				break;
			}
		}
	}

	/**
	 * 开启查询接口线程
	 */
	public void queryArrival() {
		final String time = PubFun.getCurrentTimeSecond() + "";
		NetApi.queryBusLive(context, collect.getBusLine().getLineId(), collect.getJingdu(), collect.getWeidu(), time, new NetResponseListener(context, true) {
					@Override
					protected void onSuccess(NetResponseResult response) {
						List<BusLive> list = ParseJSON.paserLive(response, time);
						// Example: a user's stop at order 8 with a reminder 2 stops early gives 6,
						// and only a bus reported at order 6 that has not yet arrived triggers a
						// notice.
						int tmpIndex = collect.getOrder() - collect.getEarilierStop();//提前n站提醒的公交报站根据序号"order"进行匹配
						LogBus.i(TAG, "has " + list.size() + " bus,busStop index = " + tmpIndex);
						for (int i = 0; i < list.size(); i++) {
							BusLive busLive = list.get(i);
							if (busLive.getOrder() == tmpIndex && busLive.getArrived() == 0 && 
									!BusNotifiList.contains(busLive.getCarId())) {// 表示公交车离目标站剩n站，同一辆车只提醒一次
								handleNotice(CustomeNotification.ARRIVAL_AT_ONCE);
								// Recording the car id keeps the same bus from being announced
								// again on later polls.
								BusNotifiList.add(busLive.getCarId());// 添加单车信息
								notifiTimes++;
								if(notifiTimes > 1){
									flag = false;
								}
								break;
							}
						}
					}
		});
	}

	/**
	 * 通知处理
	 */
	public void handleNotice(int remindKind) {
		// ID + remindKind is added as ints before the text is appended. Example: 1001 + 10100 gives
		// "11101,lineId,stopId".
		String noticeId = ID + remindKind + "," + collect.getLineId() + "," + collect.getStopId();
		LogBus.i(TAG, "notification noticeId = " + noticeId);
		// The key joins the notification number with the line and stop, so each reminder caches
		// its own notification objects.
		if (Constant.noticeMap.containsKey(noticeId)) {
			CustomeNotification notice = Constant.getNoticeMap(noticeId);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification id is the same sum used in the key, so posting again replaces this
			// reminder's earlier notice of that kind.
			notificationManager.notify(ID + remindKind, notice);// 每次通知完，必须设置一个独一无二的通知 id--对于每一个开启的通知
		} else {
			CustomeNotification notice = new CustomeNotification(context, collect, remindKind);
			Constant.setNoticeMap(noticeId, notice);
			NotificationManager notificationManager = (NotificationManager) context .getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(ID + remindKind, notice);// 每次通知完，必须设置一个独一无二的通知 id--对于每一个开启的通知
		}
	}

}
