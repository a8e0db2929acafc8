/*
 * Runs bus-line lookups and opens the line-detail screen, and also finds the nearest stop and
 * computes stop offsets. query and queryCollected share one flow: show a loading dialog, call
 * NetApi.firstQueryBusLive with a seconds timestamp, and parse live buses and stops with
 * ParseJSON. On success they close the dialog and start BusLineDetailActivity with both lists, the
 * line and the stop name as extras. queryCollected also starts CollectedUpateService after that
 * screen opens. getNearbyStop and transformStop are pure computations with no network or UI.
 */
package com.pelbevo.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.widget.LoadingDialog;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.model.BusLine;
import com.pelbevo.wbus.model.BusLive;
import com.pelbevo.wbus.model.BusStop;
import com.pelbevo.wbus.service.CollectedUpateService;
import com.pelbevo.wbus.ui.BusLineDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class BusUtil {

	/**
	 * Search radius in meters for getNearbyStop; a stop exactly 500 m away still qualifies.
	 */
	private static final double DISTANCE = 500; // 500米

	/**
	 * 首次进入查询
	 * @param context
	 * @param busLine
	 * @param currentStop
	 * @param jingdu
	 * @param weidu
	 * @param databaseHelper
	 */
	public static void query(final Context context, final BusLine busLine,
			final String currentStop, double jingdu, double weidu,
			final DatabaseHelper databaseHelper) {
		// The dialog is created and shown after the null check, so a null busLine returns
		// before any dialog appears.
		if (busLine == null) {
			return;
		}
		final LoadingDialog loadingDialog = new LoadingDialog(context);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}

		if (busLine != null) {
			// The same seconds value goes into the request and into ParseJSON.paserLive, so
			// parsing uses the instant the request was sent.
			final String time = PubFun.getCurrentTimeSecond()+"";
			NetApi.firstQueryBusLive(context, busLine.getLineId(), "1", jingdu,
					weidu, time, new NetResponseListener(context,true) {

						@Override
						protected void onSuccess(NetResponseResult responseResult) {
							try {
								List<BusLive> lineList = new ArrayList<BusLive>();
								List<BusStop> stopList = new ArrayList<BusStop>();
								// The empty lists above are replaced by the parser results. The
								// ArrayList casts below need the parser to return ArrayList
								// instances, otherwise a ClassCastException lands in the catch.
								lineList = ParseJSON.paserLive(responseResult, time);
								stopList = ParseJSON.paserStop(responseResult,
										context, databaseHelper,
										busLine.getLineId());

								// An empty stop list counts as a failed request: the dialog
								// closes, a network-error toast shows, and no screen opens.
								if (stopList.size() <= 0) {
									loadingDialog.dismiss();
									Toast.makeText(context, "网络异常！",Toast.LENGTH_LONG).show();
								} else {
									Intent intent = new Intent(context, BusLineDetailActivity.class);
									
									intent.putParcelableArrayListExtra("busLiveList",(ArrayList<BusLive>)lineList);
									intent.putParcelableArrayListExtra("busStopList", (ArrayList<BusStop>) stopList);
									intent.putExtra("line", busLine);
									intent.putExtra("stopName", currentStop);
									
									// The cast assumes context is an Activity; any other Context
									// throws here, and the catch below closes the dialog.
									if (context != null&& !((Activity)context).isFinishing()) {
										// The detail screen opens only if the dialog is still
										// showing when the response arrives; if it is already
										// gone, nothing opens.
										if (loadingDialog.isShowing()) {
											loadingDialog.dismiss();

											context.startActivity(intent);
										}
									}
								}

							} catch (Exception e) {
								// Any failure while parsing or building the intent closes the
								// dialog and shows the same network-error toast as an empty stop
								// list.
								e.printStackTrace();
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								Toast.makeText(context, "网络异常！",Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// The superclass handler runs first. The dialog is closed only while
							// the Activity is alive, but the timeout toast shows either way.
							super.onErrorResponse(volleyError);
							if (context != null && !((Activity)context).isFinishing()) {
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							}
							Toast.makeText(context, "网络超时", Toast.LENGTH_SHORT).show();

						}
					});
		}
	}

	
	/**
	 * 收藏详情直接跳转页面，再发起请求查询
	 * @param context
	 * @param busLine
	 * @param currentStop
	 * @param jingdu
	 * @param weidu
	 * @param databaseHelper
	 */
	public static void queryCollected(final Context context, final BusLine busLine,
			final String currentStop, double jingdu, double weidu,
			final DatabaseHelper databaseHelper) {
		if (busLine == null) {
			return;
		}
		final LoadingDialog loadingDialog = new LoadingDialog(context);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}

		if (busLine != null) {
			final String time = PubFun.getCurrentTimeSecond()+"";
			NetApi.firstQueryBusLive(context, busLine.getLineId(), "1", jingdu,
					weidu, time, new NetResponseListener(context,true) {

						@Override
						protected void onSuccess(NetResponseResult responseResult) {
							try {
								List<BusLive> lineList = new ArrayList<BusLive>();
								List<BusStop> stopList = new ArrayList<BusStop>();
								lineList = ParseJSON.paserLive(responseResult, time);
								stopList = ParseJSON.paserStop(responseResult,
										context, databaseHelper,
										busLine.getLineId());

								if (stopList.size() <= 0) {
									loadingDialog.dismiss();
									Toast.makeText(context, "网络异常！",Toast.LENGTH_LONG).show();
								} else {
									Intent intent = new Intent(context, BusLineDetailActivity.class);
									
									intent.putParcelableArrayListExtra("busLiveList",(ArrayList<BusLive>)lineList);
									intent.putParcelableArrayListExtra("busStopList", (ArrayList<BusStop>) stopList);
									intent.putExtra("line", busLine);
									intent.putExtra("stopName", currentStop);
									
									if (context != null&& !((Activity)context).isFinishing()) {
										if (loadingDialog.isShowing()) {
											loadingDialog.dismiss();

											// The update service is started only on this success
											// path and only after the detail screen launches, so
											// an empty or failed response never starts it.
											context.startActivity(intent);
											
											//收藏一进入直接跳转时调用
											Intent i = new Intent(context, CollectedUpateService.class);
											i.putExtra("line", busLine);
											i.putExtra("stopName", currentStop);
											context.startService(i);
										}
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								Toast.makeText(context, "网络异常！",Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							super.onErrorResponse(volleyError);
							if (context != null && !((Activity)context).isFinishing()) {
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							}
							Toast.makeText(context, "网络超时", Toast.LENGTH_SHORT).show();

						}
					});
		}
	}
	
	/**
	 * 通过定位获取距离500米以内的站点，返回距离最短的一个
	 * 
	 * @param loaction
	 * @param list
	 * @return
	 */
	public static BusStop getNearbyStop(BDLocation loaction,
			List<BusStop> list) {
		// Returns null when either input is null or when no stop lies within DISTANCE.
		BusStop busStop = null;
		if (list == null || loaction == null) {
			return busStop;
		}

		// 当前最短的距离
		double lowestDistanc = 0;
		
		// Degrees are scaled by 1e6 and truncated to int, latitude first, for GeoPoint; for
		// example 30.5928 becomes 30592800.
		GeoPoint geoLocation = new GeoPoint((int) (loaction.getLatitude() * 1E6),
				(int) (loaction.getLongitude() * 1E6));
		GeoPoint geo;
		for (BusStop temp : list) {
			// A stop whose two coordinates sum to 0 is taken as having no position and is skipped.
			if(temp.getWeidu()+temp.getJingdu()==0){
				continue;
			}
			// getWeidu() fills the place that getLatitude() has in the location point above, and
			// getJingdu() that of getLongitude().
			geo = new GeoPoint((int) (temp.getWeidu() * 1E6),
					(int) (temp.getJingdu() * 1E6));
			double distance = DistanceUtil.getDistance(geoLocation, geo);// 定位点与站点的距离

			// 先选取最近的，小于500米的那个点
			if (distance <= DISTANCE) {
				// A lowestDistanc of 0 means nothing has been picked yet. For example, distances
				// 420, 610 and 180 pick 420 and then 180, while 610 is skipped as over 500.
				if (lowestDistanc == 0) {
					lowestDistanc = distance;
					busStop = temp;
				} else if (distance < lowestDistanc) {
					lowestDistanc = distance;
					busStop = temp;
				}
			}
		}

		return busStop;
	}

	
	/**
	 * 返回每隔间距站的数组，例如：当前站为第8站，需计算前5站，则返回｛7,6,5,4,3}
	 * 
	 * @param stopSize
	 * @param currentStop
	 * @return
	 */
	public static List<Integer> transformStop(int stopSize, int currentStop) {
		// Each entry is |currentStop - i| for i from 1 to stopSize. For example, stopSize 4 and
		// currentStop 2 give {1, 0, 1, 2}, because negative gaps are flipped. A stopSize of 0 or
		// less returns an empty list.
		List<Integer> list = new ArrayList<Integer>();
		int temp = 0;
		for (int i = 1; i <= stopSize; i++) {
			temp = currentStop - i;
			if (temp < 0) {
				temp = -temp;
			}
			list.add(temp);
		}

		return list;
	}

}
