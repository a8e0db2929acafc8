/*
 * Builds HTTP requests for the app's endpoints and sends them through three shared Volley queues
 * that init must create first. Read-style calls go through query, which reports a null context or
 * lost connectivity to the listener, then tags each request with a hash of address and parameters
 * so an identical pending request is cancelled before the new one is added. Write-style calls go
 * through the submit overloads, which add the session id and send once with a 20-second timeout on
 * a separate queue. uploadFile instead posts a multipart body through HttpURLConnection on a
 * background task.
 */
package com.pelbevo.core.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.util.Tools;
import com.pelbevo.core.widget.NoticeDialog;
import com.pelbevo.encrypt.BusEncrypt;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.service.WeakAsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络
 */
public class NetApi {
	/**
	 * Log tag passed to every LogBus call in this class.
	 */
	private static final String TAG = "NetApi";

	/**
	 * Queue used by query. Like the two below, it stays null until init runs; query and submit use
	 * these fields directly, so init must come first.
	 */
	private static RequestQueue mRequestQueue;
	/**
	 * Queue used only by the submit(Context, String, Object, NetResponseListener) overload, which
	 * every other submit path ends in.
	 */
	private static RequestQueue mSubmitQueue;
	/**
	 * Queue used by queryAd and queryAccessResult, and returned by getAdRequestQueue.
	 */
	private static RequestQueue mAdsRequestQueue;

	/**
	 * 发往代码中任一主机的请求都改发到设置的服务器（meta-data server），路径不变
	 */
	public static String toServer(String url) {
		String server = CustomApplication.server;
		return server == null || server.length() == 0 ? url : url.replaceFirst("^https?://[^/]+", server);
	}

	/**
	 * 初始化请求队列. context工作上下文环境
	 */
	public static void init(Context context) {
		// Each queue is created only while its field is null, so a second init call keeps the
		// existing queues and ignores the new context.
		if(mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context);
		}
		if (mSubmitQueue == null) {
			mSubmitQueue = Volley.newRequestQueue(context);
		}
		if(mAdsRequestQueue == null){
			mAdsRequestQueue = Volley.newRequestQueue(context);
		}
	}

	/**
	 * 请求队列
	 */
	public static RequestQueue getRequestQueue() {
		// Throws instead of returning null, so a caller that runs before init fails at once with a
		// clear message.
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			throw new IllegalStateException("Not initialized");
		}
	}

	/**
	 * Same guard as getRequestQueue, for the ad queue. The submit queue has no getter.
	 */
	public static RequestQueue getAdRequestQueue(){
		if(mAdsRequestQueue != null){
			return mAdsRequestQueue;
		}else{
			throw new IllegalStateException("Not initialized");
		}
	}
	/**
	 * 崩溃信息上传
	 *
	 */
	public static void crash(Context context, String path, String[] fileNames, NetResponseListener listener) {
		// If building the crash payload throws JSONException, the trace is printed and no request
		// is sent, so the listener is never called.
		try {
			NetRequest request = new NetRequest("http://203.0.113.10:9002/manage/notice/queryHasPublish.do",
					ParseJSON.getCrashReq(context, path, fileNames),
					listener);

			// A new queue is created for this one request instead of a shared one, so this call
			// does not depend on init.
			RequestQueue mQueue = Volley.newRequestQueue(context);
			mQueue.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据同步
	 *
	 * @param lastModifyTime
	 *            上次更新时间
	 * @param listener
	 */
	public static void syncData(Context context, String lastModifyTime, NetResponseListener listener) {
		LogBus.i(TAG, "更新站点和线路" + "+lastModifyTime=" + lastModifyTime);
		// Like crash, this builds its own queue rather than using query. It therefore skips the
		// connectivity check and tag cancelling.
		NetRequest request = new NetRequest(
				"http://203.0.113.20:8080/bus/manage/syncs.do",
				new String[][] { { "lastModifyTime", lastModifyTime } },
				listener);

		// 设置连接超时的时间
		request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		RequestQueue mQueue = Volley.newRequestQueue(context);
		mQueue.add(request);
	}

	/**
	 * 依据站点查询具体线路的站点信息
	 *
	 * @param lineId
	 *            线路id
	 * @param stop
	 *            站点信息
	 */
	public static void firstQueryBusLive(Context context, String lineId, String stop,
			double jingdu, double weidu, String time, NetResponseListener listener) {
		LogBus.i(TAG, "查询具体线路的站点信息  lineId=" + lineId + " stop=" + stop + " jingdu" + jingdu + " weidu="
				+ weidu);
		// The path segment comes from BusEncrypt.getLiveUrl. It differs from queryBusLive's only
		// in the last argument, 1 here and 0 there.
		String address = "enc/" + BusEncrypt.getLiveUrl(lineId, time, 1);
		// A time of 10.0 becomes a 10000 ms timeout in query. A second call with the same line and
		// position cancels this one if it is still pending.
		query(context,
				"http://203.0.113.20:8080/bus/" + address,
				new String[][] { { "lineId", lineId },
						{ "jingdu", String.valueOf(jingdu) },
						{ "weidu", String.valueOf(weidu) } },
				listener, 10.0);
	}

	/**
	 * 添加收藏
	 */
	public static void addCollect(Context context, JSONObject object, NetResponseListener listener) {
		LogBus.i(TAG, "添加收藏 JsonObject=" + object.toString());
		// The "1" is handed to ParseJSON.getRequest as the tag, together with the object, and the
		// result then goes to the Object submit overload.
		submit(context,
				"http://203.0.113.10:9002/quser/web/addCollect.do", "1",
				object, listener);
	}

	/**
	 * 修改收藏
	 */
	public static void updateCollect(Context context, JSONObject object, NetResponseListener listener) {
		LogBus.i(TAG, "修改收藏 JsonObject=" + object.toString());
		submit(context,
				"http://203.0.113.10:9002/quser/web/updateCollect.do", "1",
				object, listener);
	}

	/**
	 * 查询收藏
	 */
	public static void queryCollect(Context context, String phone, String city, NetResponseListener listener) {
		LogBus.i(TAG, "查询收藏 phone=" + phone + " cityCode=" + city);
		// Because query tags by address plus parameters, repeating this call with the same phone
		// and city replaces any pending copy.
		query(context, "http://203.0.113.10:9002/quser/web/getCollect.do",
				new String[][] { { "phone", phone }, { "cityCode", city } },
				listener, 10.0);
	}

	/**
	 * 删除收藏
	 */
	public static void deleteCollect(Context context, JSONObject object, NetResponseListener listener) {
		LogBus.i(TAG, "删除收藏 JsonObject=" + object.toString());
		submit(context, "http://203.0.113.10:9002/quser/web/deleteAllCollect.do", "1",
				object, listener);
	}

	/**
	 * 刷新实时车辆信息
	 */
	public static void queryBusLive(Context context, String lineId, double jindu, double weidu, String time,
			NetResponseListener listener) {
		LogBus.i(TAG, "刷新实时车辆信息 lineId=" + lineId + " jindu=" + jindu + " weidu=" + weidu);
		// Same endpoint building as firstQueryBusLive, but with 0 as the last getLiveUrl argument.
		String address = "enc/" + BusEncrypt.getLiveUrl(lineId, time, 0);
		query(context, "http://203.0.113.20:8080/bus/" + address,
				new String[][] { { "lineId", lineId },
						{ "jingdu", String.valueOf(jindu) },
						{ "weidu", String.valueOf(weidu) } },
				listener, 10.0);
	}

	/**
	 * 获取验证码
	 */
	public static void getValidateCode(Context context, String phone, NetResponseListener listener) {
		LogBus.i(TAG, "请求验证码 phone=" + phone);
		// The trailing "?" is part of the address string, so it also takes part in the tag hash.
		query(context, "http://203.0.113.10:9002/quser/web/getCaptcha.do?",
				new String[][] { { "phone", phone } }, listener, 10.0);
	}

	/**
	 * 忘记密码
	 */
	public static void forgetPwd(Context context, String phone, String pwd, String code, NetResponseListener listener) {
		LogBus.i(TAG, "忘记密码 phone=" + phone);
		query(context, "http://203.0.113.10:9002/quser/web/forgetPassword.do?",
				new String[][] { { "phone", phone }, {"password",pwd}, { "captcha", code} },
				listener, 10.0);
	}

	/**
	 * 用户注册
	 */
	public static void userRegister(Context context, String imei,
                                    String phone, String captcha, String password, NetResponseListener listener) {
		LogBus.i(TAG, "注册 imei="+imei+" phone="+phone);
		// With four arguments this resolves to submit(Context, String, Object,
		// NetResponseListener), which takes the String[][] branch. The trailing comma in the array
		// initializer is legal Java and adds no element.
		submit(context,
				"http://203.0.113.10:9002/quser/web/regedit.do?",
				new String[][] { { "imei", imei }, { "phone", phone },
						{ "captcha", captcha }, { "password", password }, },
				listener);
	}

	/**
	 * 用户登录
	 */
	public static void userLogin(Context context, String phone, String pwd, NetResponseListener listener) {
		LogBus.i(TAG, "登录 phone=" + phone);
		// Login goes through query, not submit, so it gets the default retries, and an identical
		// pending login is cancelled.
		query(context, "http://203.0.113.10:9002/quser/web/login.do?",
				new String[][]{{"phone", phone}, {"password", pwd}}, listener, 10.0);
	}

	/**
	 * 获取用户积分信息以及是否有新消息
	 */
	public static void getUserInfo(Context context, String phone, String pwd, String noticeLastTime,
			String findLastTime, String scoreCenterTime, String city,
			NetResponseListener listener) {
		LogBus.i(TAG, "获取用户信息以及是否有新消息");
		query(context,
				"http://203.0.113.10:9002/quser/web/index.do?",
				new String[][] { { "phone", phone }, { "password", pwd },
						{ "noticeTime", noticeLastTime },
						{ "findTime", findLastTime },
						{ "scoreCenterTime", scoreCenterTime },
						{ "cityCode", city } }, listener, 10.0);
	}

	/**
	 * 签到，得到积分
	 */
	public static void signUp(Context context, String phone, String pwd, String id, NetResponseListener listener) {
		LogBus.i(TAG, "签到phone=" + phone + " operatingId=" + id);
		// Like userRegister, this passes the array straight to the Object overload, so the session
		// id is appended and the request is sent once.
		submit(context, "http://203.0.113.10:9002/quser/web/writeScore.do?",
				new String[][] { { "phone", phone },
				{ "password", pwd },
				{ "operatingId", id } },
				listener);
	}

	/**
	 * 获取活动列表
	 */
	public static void getActions(Context context, NetResponseListener listener) {
		LogBus.i(TAG, "积分活动");
		// An empty parameter array still gives a stable tag, so only one of these requests can be
		// pending at a time.
		query(context,
				"http://203.0.113.10:9002/quser/web/scoreCenter.do?",
				new String[][] {}, listener, 10.0);
	}

	/**
	 * 查询收藏实时车辆
	 */
	public static void queryCollectBusLive(Context context, String[][] param, NetResponseListener listener) {
		LogBus.i(TAG, " 请求收藏实时车辆数据  params = " + Tools.arrayToString(param));
		query(context, "http://203.0.113.20:8080/bus//live/favorites.do?", param,
				listener, 10.0);
	}

	/**
	 * 修改用户信息
	 */
	public static void updateUserInfo(Context context, Map<String,String> param, NetResponseListener listener) {
		LogBus.i(TAG, " 修改用户信息");
		// The Map is sent through the Map branch of the Object submit overload.
		submit(context, "http://203.0.113.10:9002/quser/web/updateUserInfo.do?", param, listener);
	}

	/*
     * 上传文件
     */
	public static void uploadFile(Context context, final String serverUrl,  final File file, final Map<String,String> map,
			final UpdateProgressListener listener) throws Exception {
		// Upload runs off the main thread. doInBackground receives the context as its first
		// argument, and onPostExecute hands the result to the listener.
		new WeakAsyncTask<Void, Integer, String, Context>(context, true) 
		{
			@Override
			protected String doInBackground(Context activity, Void ... params) 
			{
				// A random boundary per upload keeps the delimiter from matching bytes inside the
				// file.
				String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
				String PREFIX = "--"; // 必须存在
				String LINE_END = "\r\n";
				String CONTENT_TYPE = "multipart/form-data"; // 内容类型
				// Phone and password are joined into the URL as they are. A missing map key puts
				// the text "null" there, because Java string concatenation writes null that way.
				String RequestURL = serverUrl + "?phone=" + map.get("phone") + "&password=" + map.get("password");

				try {
					// The URL goes through toServer, so a configured server replaces the host
					// given in serverUrl.
					URL url = new URL(toServer(RequestURL));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();

					// TIMEOUT and CHARSET are static finals declared below the method. Static
					// fields are initialized when the class loads, so they are already set here.
					conn.setReadTimeout(TIMEOUT);
					conn.setConnectTimeout(TIMEOUT);
					conn.setDoInput(true); // 允许输入流
					conn.setDoOutput(true); // 允许输出流
					conn.setUseCaches(false); // 不允许使用缓存
					conn.setRequestMethod("POST"); // 请求方式
					conn.setRequestProperty("Charset", CHARSET); // 设置编码
					conn.setRequestProperty("connection", "keep-alive");
					// The boundary in this header must match the one written into the body below,
					// or the server cannot split the parts.
					conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

					/**
					 * 当文件不为空，把文件包装并且上传
					 */
					if (file != null) {
						OutputStream outputSteam = conn.getOutputStream();

						DataOutputStream dos = new DataOutputStream(outputSteam);
						StringBuffer sb = new StringBuffer();
						// Part header opening line: "--", then the boundary, then CRLF.
						sb.append(PREFIX);
						sb.append(BOUNDARY);
						sb.append(LINE_END);
						/**
						 * name里面的值为服务器端需要的key
						 * filename是文件的名字，包含后缀名的 比如:abc.png
						 */

						sb.append("Content-Disposition: form-data; name=\"image\"; filename=\"" + file.getName()
								+ "\"" + LINE_END);
						sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
						// An empty line ends the part headers; the file bytes follow directly.
						sb.append(LINE_END);
						dos.write(sb.toString().getBytes());
						InputStream is = new FileInputStream(file);
						// The file is copied in 1024-byte chunks until read returns -1, so only
						// the len bytes actually read are written each time.
						byte[] bytes = new byte[1024];
						int len = 0;
						while ((len = is.read(bytes)) != -1) {
							dos.write(bytes, 0, len);
						}
						is.close();
						// CRLF closes the file part, and "--" + boundary + "--" + CRLF closes the
						// body. With boundary b the body ends "...<bytes>\r\n--b--\r\n".
						dos.write(LINE_END.getBytes());
						byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
						dos.write(end_data);
						dos.flush();
						// The output stream is closed before the response is read, which completes
						// the request body.
						dos.close();  
			            StringBuffer result = new StringBuffer();  
			            // The response is decoded as UTF-8 line by line, and "\n" is appended
			            // after each line, so a one-line reply "ok" becomes "ok\n".
			            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));  
			            String line = null;  
			            while ((line = in.readLine()) != null) {  
			                 result.append(line).append("\n");  
			            }  
			            in.close();  
			            // Only a non-empty response is returned; an empty one falls through to
			            // "N".
			            if(result.length() != 0)
			            {  
			            	  return result.toString(); 
			            }  
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// "N" is the result for a null file, an empty response, a bad URL or any
				// IOException.
				return "N";
			}
			
			@Override
			protected void onProgressUpdate(Context target, Integer... values) 
			{
				// Passes only the first progress value to the listener.
				listener.onProgressUpload(values[0]);
			}
			@Override 
			protected void onPostExecute(Context target, String result) 
			{
				// The listener gets the result even when it is "N", so it has to check for that
				// value itself.
				listener.onUploadSuccess(result);
			}
			
		}.execute();
	}
	
	// 设置连接超时
	private static final int TIMEOUT = 10 * 1000;
	/**
	 * Sent both as the Charset request header and in the part's Content-Type. TIMEOUT above is 10
	 * * 1000 = 10000 ms for both connect and read.
	 */
	private static final String CHARSET = "UTF-8";

	/**
	 * 文件上传回调的接口
	 */
	public interface UpdateProgressListener {
		/**
		 * Receives progress values from onProgressUpdate.
		 */
		public void onProgressUpload(int current);

		/**
		 * Receives the server reply, or "N", on the main thread through onPostExecute.
		 */
		public void onUploadSuccess(String response);
	}

	/**
	 * 获取附近的线路信息
	 */
	public static void queryBusLineNearby(Context context,
                                          double jingdu, double weidu, String jsonFavorite,
                                          NetResponseListener listener) {
		try {
			// The four-argument query passes time 0, which becomes a 20-second timeout. Any
			// exception thrown while setting up the request is only printed here.
			query(context,
					"http://203.0.113.20:8080/bus/nearby.do",
					new String[][] { { "weidu", String.valueOf(weidu) },
							{ "jingdu", String.valueOf(jingdu) },
							{ "favorites", jsonFavorite } }, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询站点
	 */
	public static void queryStopGroup(Context context, String stopId, double jingdu,
			double weidu, NetResponseListener listener) {
		LogBus.i(TAG, " 站点精确查询 stopId=" + stopId + " jingdu=" + jingdu
				+ " weidu=" + weidu);
		try {
			query(context,
					"http://203.0.113.20:8080/bus/stop/group.do",
					new String[][] { { "stopId", stopId },
							{ "jingdu", String.valueOf(jingdu) },
							{ "weidu", String.valueOf(weidu) } }, listener);
		} catch (Exception e) {
			// Any exception, whatever its cause, is shown to the user as the JSON_ERROR notice.
			NoticeDialog.alert(context,NetError.JSON_ERROR);
		}
	}

	/**
	 * 查询站点
	 */
	public static void queryStationGroup(Context context, String stopId,
                                         NetResponseListener listener) {
		LogBus.i(TAG, " 站点精确查询 stopId=" + stopId);
		try {
			// Uses the default 20-second query timeout and a single stopId parameter.
			query(context,
					"http://203.0.113.20:8080/bus/stop.do",
					new String[][] { { "stopId", stopId } }, listener);
		} catch (Exception e) {
			NoticeDialog.alert(context,NetError.JSON_ERROR);
		}
	}

	/**
	 * 换乘查询
	 */
	public static void queryStationGroup(Context context, String stopId,String destinationId,
                                         NetResponseListener listener) {
		LogBus.i(TAG, " 站点精确查询 stopId=" + stopId+"destinationId="+destinationId);
		try {
			// Overload with a destination: same method name, but it queries a different endpoint
			// and sends stopId as "cur" and destinationId as "dest".
			query(context,
					"http://203.0.113.20:8080/bus/transfer.do",
					new String[][] { { "cur", stopId },{"dest",destinationId} }, listener);
		} catch (Exception e) {
			NoticeDialog.alert(context,NetError.JSON_ERROR);
		}
	}

	/**
	 * 我的生活第三方
	 */
	public static void queryAccessResult(Context context,
			NetResponseListener listener) {
		LogBus.i(TAG, " 我的生活，第三方");
		// Goes straight onto the ad queue, so there is no context or connectivity check, no tag,
		// and no cancelling of earlier copies. init must have run.
		NetRequest request = new NetRequest(
				"http://203.0.113.10:9002/manage/find/publish.do",
				new String[][] {
						{ "appId", CustomApplication.sharedApp().appKey } },
						listener);
		mAdsRequestQueue.add(request);
	}

	/**
	 * 广告查询
	 */
	public static void queryAd(NetResponseListener listener) {
		LogBus.i(TAG, " 广告查询");
		NetRequest request = new NetRequest(
				"http://203.0.113.10:9002/manage/ads.do",
				new String[][] {
						{ "appId", CustomApplication.sharedApp().appKey} },
				listener);
		// 10000 ms per attempt with the default retry count and backoff. Without this line
		// Volley's own default policy would apply.
		request.setRetryPolicy(new DefaultRetryPolicy(10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mAdsRequestQueue.add(request);
	}
	/**
	 * 查询短信
	 */
	public static void querySMSCode(Context context, String phone,
			NetResponseListener listener) {
		try {
			// Sends only the phone to the base path, with the default 20-second timeout.
			query(context, "http://203.0.113.10:9002/quser/web/",
					new String[][] { { "phone", phone } }, listener);
		} catch (Exception e) {
			NoticeDialog.alert(context,NetError.JSON_ERROR);
		}
	}


//****************************************************************************************************
	//***********************************第三方接口**********************************************
//************************************************************************************************
//	驾校信息
	public static void getDrivingSchoolInfo(Context context
			,NetResponseListener netResponseListener){
		// Passes null instead of a parameter array, so the tag is built from the address and
		// whatever Tools.arrayEnCode returns for null.
		query(context, "http://custom.transit.example/lxs/json/getDrivingSchool.do ",null,netResponseListener,10.0);
	}
	//	获得订车服务等主界面
	public static void getIndex(Context context ,String state ,String type,NetResponseListener listener ){
		LogBus.i(TAG, "线路列表");
		// Both state and type become part of the tag, so different tabs can load at the same time.
		query(context, "http://custom.transit.example/newjson/getIndex.do",new String[][]{{"state",state},{"type",type}},listener,10.0);
	}
	public static void getNoticePassagerMsg(Context mContext,NetResponseListener netResponseListener){
		LogBus.i(TAG,"乘客须知");
		query(mContext,"http://custom.transit.example/newjson/getCkxz.do",null,netResponseListener,10.0);
	}
	public static void getLineDetail(Context mContext,String stationLineId,NetResponseListener listener){
		LogBus.i(TAG,"线路详情");
		query(mContext,"http://custom.transit.example/newjson/getStationLineInfo.do",new String[][]{{"stationLineId",stationLineId}},listener,10.0);
	}
	public static void getLineDetailPrice(Context mContext,String [][]params,NetResponseListener listener){
		LogBus.i(TAG,"线路详情查询总金额");
		query(mContext,"http://custom.transit.example/newjson/orderPrice.do",params,listener,10.0);
	}

	public static void submitBooks(Context mContext,String [][] params,NetResponseListener listener){
		LogBus.i(TAG,"提交订单");
		// Order saving goes through submit, so the session id is appended and the request is sent
		// once, without a retry.
		submit(mContext,"http://custom.transit.example/newjson/orderSave.do",params,listener);
	}

	public static void NTUrl(Context mContext,String [][]params,NetResponseListener listener){
		// The payment URLs below are all fetched with submit, and each call sends the caller's
		// parameter array unchanged.
		submit(mContext,"http://custom.transit.example/unionPay/client_cer_zf.do",params,listener);
	}
	public static void AliPayUrl(Context mContext,String[][]params,NetResponseListener listener){
		submit(mContext,"http://custom.transit.example/ali/client_zf.do",params,listener);
	}
	public static void WXPayUrl(Context mContext,String [][]params,NetResponseListener listener){
		submit(mContext,"http://custom.transit.example/dzgjWeixin/client_zf.do",params,listener);
	}

	public static void alreadyPayOrder(Context mContext,String[][] params,NetResponseListener listener){

		LogBus.i(TAG,"已付订单");
		// Uses the same endpoint as orderList. Only the parameters differ, so the two cancel each
		// other only when their parameters are identical.
		query(mContext,"http://custom.transit.example/newjson/myOrder.do",params,listener,10.0);

	}

	public static void orderDetail(Context mContext,String[][] params,NetResponseListener listener){
		LogBus.i(TAG,"订单详情");
		query(mContext,"http://custom.transit.example/newjson/myOrderInfo.do",params,listener,10.0);
	}

	public static void refundPay(Context mContext,String[][] params,NetResponseListener listener){
		LogBus.i(TAG,"申请退款");
		// Although it applies for a refund, this goes through query, so it gets the default
		// retries and can be cancelled by an identical later call.
		query(mContext,"http://custom.transit.example/newjson/applyBack.do",params,listener,10.0);
	}
	//退款页面的所要退款的总金额
	public static void refundPrice(Context mContext,String[][] params,NetResponseListener listener){
		LogBus.i(TAG,"退款金额");
		query(mContext,"http://custom.transit.example/newjson/backPrice.do",params,listener,10.0);
	}
	//退款提交
	public static void refundSubmit(Context mContext,String[][] params,NetResponseListener listener){
		LogBus.i(TAG,"退款提交");
		submit(mContext,"http://custom.transit.example/newjson/orderBackClientSave.do",params,listener);
	}
	//退款历史列表
	public static void refundList(Context mContext,String[][] params,NetResponseListener listener){
		LogBus.i(TAG,"退款列表");
		query(mContext,"http://custom.transit.example/newjson/backOrder.do",params,listener,10.0);
	}
	//待付款订单
	public static void orderList(Context mContext,String [][]params,NetResponseListener listener){
		LogBus.i(TAG,"待付款列表");
		query(mContext,"http://custom.transit.example/newjson/myOrder.do",params,listener,10.0);
	}
	//调查接口 & 留意事项当中的意见提交
	public static void examineNeed(Context mContext,String [][]params,NetResponseListener listener){
		LogBus.i(TAG,"调查接口");
		// Saving goes through query here, with a 10-second timeout.
		query(mContext,"http://custom.transit.example/newjson/needbackSave.do",params,listener,10.0);
	}
	//订单服务公告
	public static void  serviceNotice(Context mContext,String [][]params,NetResponseListener listener){
		LogBus.i(TAG,"获取公告列表");
		query(mContext,"http://custom.transit.example/newjson/getNotice.do",params,listener,10.0);
	}

	//取消订单
	public static void closeOrder(Context mContext,String[][] params,NetResponseListener listener){
		LogBus.i(TAG,"取消订单");
		submit(mContext,"http://custom.transit.example/newjson/closeOrder.do",params,listener);
	}
	//提交留言
	public static void messageSubmit(Context mContext,String[][] params,NetResponseListener listener){
		LogBus.i(TAG,"提交留言");
		submit(mContext,"http://custom.transit.example/newjson/messageAdd.do",params,listener);
	}

//	以下是定制模块接口***************************************************************************************************


//	延期申请提交
	public static void specialOrderDelaySubmit(Context mContext,String[][]params,NetResponseListener listener){
		LogBus.i(TAG,"延期申请");
		submit(mContext,"http://custom.transit.example/dzzcjson/applyDelayRequire.do?",params,listener);
	}

//	查询车型港口list
	public static void queryCarType(Context mContext,NetResponseListener listener){
		// Sends one fixed pair, {"0","0"}, so the tag is the same on every call.
		query(mContext,"http://custom.transit.example/dzzcjson/getDzzcIndex.do?",new String[][]{{"0","0"}},listener, 10.0);
	}
//	保存定制服务
	public static void saveSpecial(Context mContext,String[][] params,NetResponseListener listener){
		submit(mContext,"http://custom.transit.example/dzzcjson/saveRequireInfo.do?",params,listener);
	}
//	查询定制服务详情
	public static void querySpecialOrderDetail(Context mContext,String[][] params,NetResponseListener listener){
		// A detail lookup that uses submit, so it carries the session id and is not retried.
		submit(mContext,"http://custom.transit.example/dzzcjson/getRequireInfo.do?",params,listener);
	}
//	定制服务接受 拒绝
	public static void saveRequireBack(Context mContext,String[][]params,NetResponseListener listener){
		submit(mContext,"http://custom.transit.example/dzzcjson/saveRequireBack.do?",params,listener);
	}
//	定制服务取消
	public static void cancelRequire(Context mContext,String params[][],NetResponseListener listener){
		submit(mContext,"http://custom.transit.example/dzzcjson/cancelRequire.do?",params,listener);
	}
//	定制服务评论
	public static void specialOrderComment(Context mContext,String[][] params,NetResponseListener listener){
		submit(mContext,"http://custom.transit.example/dzzcjson/addRequireComment.do?",params,listener);
	}
//		定制服务银联支付
	public static void specialOrderPay(Context mContext,String[][]params,NetResponseListener listener){
		submit(mContext,"http://custom.transit.example/requireUnionPay/dzzc_client_cer_zf.do?",params,listener);
	}
	public static void specialALiPay(Context mContext,String[][]params,NetResponseListener listener){
		submit(mContext,"http://custom.transit.example/dzzcAli/client_zf.do",params,listener);
	}
	public static void specialWeiXinPay(Context mContext,String[][]params,NetResponseListener listener){
		submit(mContext,"http://custom.transit.example/dzzcWeixin/client_zf.do",params,listener);
	}

	//	乘客须知
	public static void getPassagerNotice(Context mContext,NetResponseListener netResponseListener){
		// null parameters, as in getDrivingSchoolInfo.
		query(mContext,"http://custom.transit.example/dzzcjson/getCkxz.do?",null,netResponseListener,10.0);
	}
	public static void getServiceNotice(Context mContext,String params[][],NetResponseListener listener){
		query(mContext,"http://custom.transit.example/dzzcjson/getNotice.do?",params,listener,10.0);
	}
//	以下是邮轮接口*****************************************************************************************************


	public static void  queryCruiseLineInfo(Context mContext,String [][]params,NetResponseListener listener){
		query(mContext,"http://custom.transit.example/lxs/json/getLineInfoById.do?",params,listener,10.0);
	}
	public static void queryCruiseStopInfo(Context mContext,String[][]params,NetResponseListener listener){
		query(mContext,"http://custom.transit.example/lxs/json/getStationInfoById.do?",params,listener,10.0);
	}
	public  static void queryCruiseServiceInfo(Context mContext,String[][]params,NetResponseListener listener){
		query(mContext,"http://custom.transit.example/lxs/json/getActivityInfoById.do?",params,listener,10.0);
	}
	public static void queryCruiseShipInfo(Context mContext,String[][]params,NetResponseListener listener){
		query(mContext,"http://custom.transit.example/lxs/json/getCruisesInfoById.do?",params,listener,10.0);
	}

	public static void submitCruiseComment(Context mContext,String[][] params,NetResponseListener listener){
		submit(mContext,"http://custom.transit.example/lxs/json/addLineComment.do?",params,listener);
	}

	//订单保存
	public static void submitCruiseOrder(Context mContext,String[][] params,NetResponseListener listener){

		// Goes through submit, so the session id is appended and the order is sent only once.
		submit(mContext,"http://custom.transit.example/lxs/json/lineOrderSave.do?",params,listener);
	}

	public static void queryCruiseOrderInfo(Context mContext,String[][]params,NetResponseListener listener){
		query(mContext,"http://custom.transit.example/lxs/json/myOrderInfo.do?",params,listener,10.0);
	}

	public static void cancelCruiseOrder(Context mContext,String[][]params,NetResponseListener listener){
		submit(mContext,"http://custom.transit.example/lxs/json/closeOrder.do?",params,listener);
	}

	public static void requireCruiseRefund(Context mContext,String[][]params,NetResponseListener listener){
		submit(mContext,"http://custom.transit.example/lxs/json/saveBackOrder.do?",params,listener);
	}

//	订单支付最终界面
	public static void submitCruiseOrderPay(Context mContext,String[][] params,NetResponseListener listener){
		submit(mContext,"http://custom.transit.example/lxs/json/orderPay.do?",params,listener);
	}
//	订单检查接口
	public static void checkCruiseOrder(Context mContext,String[][]params,NetResponseListener listener){
		// Goes through query, so an identical check still pending is cancelled first.
		query(mContext,"http://custom.transit.example/lxs/json/checkAppOrder.do?",params,listener,10.0);
	}

	//	乘客须知
	public static void getCruisePassagerNotice(Context mContext,NetResponseListener netResponseListener){
		query(mContext,"http://custom.transit.example/lxs/json/getCkxz.do?",null,netResponseListener,10.0);
	}

	public static void queryTravelMain(Context mContext,NetResponseListener listener){
		query(mContext,"http://custom.transit.example/lxs/json/getIndexAd.do?",null,listener,10.0);
	}
	public static void getTicketNum(Context mContext,String[][]params,NetResponseListener listener){
		query(mContext,"http://custom.transit.example/lxs/json/getOrderedNumByDateAndLine.do?",params,listener,10.0);
	}

	//****************************************************************************************************
	//***********************************基础接口**********************************************
//************************************************************************************************
	/**
	 * 查询请求，使用默认超时
	 */
	public static void query(Context context, String address, String[][] params,
                             NetResponseListener listener) {
		// A time of 0 tells the five-argument query to use its 20-second default.
		query(context, address, params, listener, 0);
	}

	public static void query(Context context, String address, String[][] params,
                             NetResponseListener listener, double time) {
		// The listener must not be null: it is told about a missing context at once, on the
		// caller's thread, and nothing is queued.
		if (context == null) {
			listener.onErrorResponse(new VolleyError("context can't be null!"));
			return;
		}
		// Without a network the error goes straight to the listener, so no request waits in the
		// queue.
		if (!isConnect(context)) {
			listener.onErrorResponse(new NetworkError());
			return;
		}
		NetRequest request = new NetRequest(address, params, listener);
		// Same address and same encoded parameters give the same int tag. The cancelAll below then
		// removes only earlier identical requests, and calls with other parameters stay queued.
		int tag = (address + Tools.arrayEnCode(params)).hashCode();
		request.setTag(tag);
		// 超时为0时使用20秒
		if(time == 0){
			time = 20;
		}
		request.setRetryPolicy(new DefaultRetryPolicy((int)(1000*time),
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Cancelling before the add makes sure the new request is not itself cancelled.
		mRequestQueue.cancelAll(tag);
		mRequestQueue.add(request);
	}

	/**
	 * 传入JSONObject的请求
	 *
	 */
	public static void submit(Context context, String address, String tag,
                              JSONObject jsonObject, NetResponseListener listener) {
		try {
			// If building the JSON fails, a notice dialog is shown instead of calling the
			// listener.
			submit(context, address, ParseJSON.getRequest(tag, jsonObject),listener);
		} catch (JSONException e) {
			NoticeDialog.alert(context,NetError.JSON_ERROR);
		}
	}

	public static void submit(Context context, String address, String action,
                              String[][] params, NetResponseListener listener) {
		try {
			// Takes an action string and a parameter array, turns them into a request body, and
			// passes it on.
			submit(context, address, ParseJSON.getRequest(action, params), listener);
		} catch (JSONException e) {
			NoticeDialog.alert(context,NetError.JSON_ERROR);
		}
	}

	public static void post(Context context, String address, String action,
                              String[][] params, NetResponseListener listener) {
		try {
			// Same body as the submit overload above, so post and that submit behave the same.
			submit(context, address, ParseJSON.getRequest(action, params), listener);
		} catch (JSONException e) {
			NoticeDialog.alert(context,NetError.JSON_ERROR);
		}
	}
	/**
	 * 提交请求，带上会话id
	 *
	 */
	public static void submit(Context context, String address, Object object, NetResponseListener listener) {
		// Read before the null-context check, so sharedApp().user must exist. With session s,
		// address a becomes a + ";jsessionid=" + s; null or empty sessions leave it unchanged.
		String jSessionId = CustomApplication.sharedApp().user.getSession();
		if(jSessionId != null && !"".equals(jSessionId)){
			address = address+";jsessionid="+jSessionId;
		}
		if (context == null) {
			listener.onErrorResponse(new VolleyError("context can't be null!"));
			return;
		}
		if (!isConnect(context)) {
			listener.onErrorResponse(new NetworkError());
			return;
		}
		NetRequest request = null;
		// Picks the NetRequest constructor from the runtime type of the payload. Any other type,
		// including null, returns silently without calling the listener.
		if (object instanceof String) {
			request = new NetRequest(address, (String) object, listener);
		} else if (object instanceof Map) {
			request = new NetRequest(address,
					(Map) object, listener);
		} else if (object instanceof String[][]) {
			request = new NetRequest(address,
					(String[][]) object, listener);
		}else if(object instanceof JSONObject) {
			request = new NetRequest(address,(JSONObject)object,listener);
		}else
			return;
		// 20000 ms and 0 retries, so a write reaches the server at most once even after a timeout.
		request.setRetryPolicy(new DefaultRetryPolicy(20*1000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The submit queue's cache is cleared before every add.
		mSubmitQueue.getCache().clear();
		mSubmitQueue.add(request);
	}

	public static boolean isConnect(Context context) {
		// Only a type greater than 0 counts as connected; 0 or a negative value is treated as
		// offline.
		int networkType = NetStateCheck.getNetWorkType(context);
		return networkType > 0;
	}

}
