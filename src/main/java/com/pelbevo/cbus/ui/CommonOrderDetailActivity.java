/*
 * Shows a booking summary for the passengers passed in through the launching Intent, fetches the
 * price for that many riders from the server, and submits the booking. onCreate binds the views
 * first, then initData reads the passenger arrays and calls the price API. Only a successful,
 * parseable price reply attaches the passenger adapter, fills the labels and wires the submit
 * button. Line, stop, date and account details come from the shared userMesEtity on the
 * application object, not from the Intent. Submitting sends the account and date values plus the
 * passenger arrays, then opens the order list or the payment screen depending on user type.
 */
package com.pelbevo.cbus.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.cbus.adapter.OrderPassengerAdapter;
import com.pelbevo.cbus.entity.OrderCallBackEntity;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.util.Tools;
import com.pelbevo.core.widget.HintDialog;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.model.AccessCooperate;
import com.pelbevo.wbus.ui.BaseActivity;
import com.pelbevo.wbus.ui.MyLifeWebViewActivity;
import com.calmefen.hdbus.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单页面
 * 
 */
public class CommonOrderDetailActivity extends BaseActivity {
	/** * log tag */
	private static final String TAG = "CommOrderDetail";

	/** * custom application */
	private CustomApplication app;

	/** * 站点名称 */
	private TextView upStop, downStop;
	/** * 线路型号 */
	private TextView orderLineNum;
	/** * 线路名称 */
	private TextView orderLineName;
	/** * 乘车日期 */
	private TextView orderStartDate;
	/** * 单次价格 */
	private TextView orderSinglePrice;
	/** * 总价 */
	private TextView orderTotalPrice;
	/** * 发车时间 */
	private TextView orderStartGoTime;
	/** * 乘车人数 */
	private TextView orderAmount;
	/** * 乘车日期 */
	private TextView checkDays;
	/** * 乘车日期布局 */
	private LinearLayout orderStartDateLinear;

	/** * 乘车人姓名 */
	private String[] names = null;
	/** * 乘车人联系方式 */
	private String[] phones = null;
	/** * 乘车人所上站点 */
	private String[] upStops = null;
	/** * 乘车人票号 */
	private String[] codes = null;

	/** * 线路详情listview */
	private ListView listView;
	/** * 图标按钮 */
	private RelativeLayout intoMap;

	/** * 提交 */
	private Button submitBtn;

	/** * 总价 */
	private String totalPrice;

	/** * dialog */
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_order_detail_layout, true);
		// app carries userMesEtity, the shared state that initData, the reply callbacks and the
		// click handler all read at the moment they run.
		app = CustomApplication.sharedApp();

		setTitle("确认订单");

		// initView must run before initData, because the price callback writes into the views and
		// sets the adapter on the ListView that initView looks up.
		initView();
		initData();
	}

	/**
	 * dialog确定点击
	 */
	public HintDialog.HintOnClickListener listener = new HintDialog.HintOnClickListener() {

		// Both buttons only dismiss the hint dialog; this listener is handed to the HintDialog
		// that a failed submit creates.
		@Override
		public void OnClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_button_cancel:
				dialog.dismiss();
				break;
			case R.id.dialog_button_ok:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化数据
	 */
	public void initData() {
		// 需要预定的名单
		Intent intent = getIntent();
		if (intent != null) {
			// The count comes from the phones extra, and phones.length is later sent as num and
			// shown as the head count, e.g. three phones give num=3 and the label 3人.
			int num = intent.getStringArrayExtra("phones").length;
			names = new String[num];
			codes = new String[num];
			phones = new String[num];
			upStops = new String[num];

			// 乘车人姓名
			names = intent.getStringArrayExtra("names");
			// 票号
			codes = intent.getStringArrayExtra("codes");
			// 联系电话
			phones = intent.getStringArrayExtra("phones");
			// 上车地点
			upStops = intent.getStringArrayExtra("upStops");
		}

		// 用户所选取的日期集合字符串
		String dateString = "";
		// With no selected days dateList stays empty; otherwise Tools.List2String turns the
		// selected list into the single string the server takes.
		if (app.userMesEtity.getUserSelectGoList().size() > 0) {
			dateString = Tools.List2String(app.userMesEtity
					.getUserSelectGoList());
		}

		// Each row is a key/value pair for the request; num tells the server how many riders to
		// price.
		final String[][] params = {
				{ "phone", app.userMesEtity.getPhone() },
				{ "password", app.userMesEtity.getPassword() },
				{ "stationLineId", app.userMesEtity.getStationLineId() },
				{ "dateList", dateString }, { "num", "" + phones.length } };

		// 参数中含有密码,只记录线路编号
		LogBus.i(TAG, "getLineDetailPrice@stationLineId = "
				+ app.userMesEtity.getStationLineId());

		// The labels stay unfilled and the submit button has no click listener until this reply
		// succeeds and parses.
		NetApi.getLineDetailPrice(this, params, new NetResponseListener(this,
				false) {
			@Override
			protected void onSuccess(NetResponseResult response) {
				String jsonString = response.getJsonStr();
				// A null body shows the network toast and returns before any view is filled.
				if (jsonString == null) {
					Toast.makeText(getApplicationContext(), "网络异常",
							Toast.LENGTH_SHORT).show();
					return;
				}

				try {
					JSONObject responseJO = response.getDataJSONObject();

					// totalPrice is kept in a field because the submit reply forwards it to the
					// payment screen as price.
					totalPrice = responseJO.getString("price");
					String singlePrice = responseJO.getString("singlePrice");

					// The adapter gets the four arrays read from the Intent in initData.
					listView.setAdapter(new OrderPassengerAdapter(
							CommonOrderDetailActivity.this, names, phones,
							upStops, codes));
					// This is the only place the submit button gets its listener.
					submitBtn.setOnClickListener(new OnClickEvent());

					orderLineName.setText(app.userMesEtity.getStartStation()
							+ " --> " + app.userMesEtity.getEndStation());
					orderLineNum.setText(app.userMesEtity.getLineNum());
					orderStartGoTime.setText(app.userMesEtity
							.getUserSelectedGoTime());

					// State "0" shows the single start-date row and hides checkDays; "1" hides
					// that row and shows checkDays, which opens the calendar; any other value
					// leaves both as the layout has them.
					if (app.userMesEtity.getState().equals("0")) {
						orderStartDateLinear.setVisibility(View.VISIBLE);
						orderStartDate.setText(app.userMesEtity.getStartDate());
						checkDays.setVisibility(View.GONE);
					} else if (app.userMesEtity.getState().equals("1")) {
						orderStartDateLinear.setVisibility(View.GONE);
						checkDays.setVisibility(View.VISIBLE);

					}

					upStop.setText(app.userMesEtity.getOnStation());
					downStop.setText(app.userMesEtity.getOffStation());
					// Server values are shown with 元 appended, e.g. price "12" becomes "12元".
					orderTotalPrice.setText(totalPrice + "元");
					orderSinglePrice.setText(singlePrice + "元");
					orderAmount.setText(phones.length + "人");

				} catch (JSONException e) {
					// A missing price or singlePrice key lands here, before the adapter, the
					// submit listener and the labels are set.
					Toast.makeText(getApplicationContext(), "服务器异常",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}

			@Override
			protected void onFailure(Throwable error, String content) {
				// Only a non-empty message is toasted; super.onFailure runs in every case.
				if ((content != null) && (!content.equals(""))) {
					Toast.makeText(CommonOrderDetailActivity.this, content,
							Toast.LENGTH_SHORT).show();
				}
				super.onFailure(error, content);
			}
		});
	}

	/**
	 * 初始化view
	 */
	public void initView() {
		submitBtn = (Button) findViewById(R.id.sub_btn);
		orderLineName = (TextView) findViewById(R.id.sub_order_linename);
		orderLineNum = (TextView) findViewById(R.id.sub_order_line_num);
		orderStartGoTime = (TextView) findViewById(R.id.sub_order_gotime);
		orderStartDate = (TextView) findViewById(R.id.sub_order_startdate);
		orderStartDateLinear = (LinearLayout) findViewById(R.id.sub_order_startdate_linear);

		// One OnClickEvent class serves the map, date and submit views and picks its branch by
		// view id; each registration creates its own instance.
		intoMap = (RelativeLayout) findViewById(R.id.line_detail_map_image);
		intoMap.setOnClickListener(new OnClickEvent());

		upStop = (TextView) findViewById(R.id.line_detail_upbus_stop);
		downStop = (TextView) findViewById(R.id.line_detail_downbus_stop);
		orderSinglePrice = (TextView) findViewById(R.id.sub_order_singleprice);
		orderTotalPrice = (TextView) findViewById(R.id.sub_order_totalprice);
		orderAmount = (TextView) findViewById(R.id.sub_order_pricenum);
		checkDays = (TextView) findViewById(R.id.sub_order_item_date);
		checkDays.setOnClickListener(new OnClickEvent());
		listView = (ListView) findViewById(R.id.order_passener_info_listview);
		listView.setDivider(null);
	}

	/**
	 * 点击事件类
	 */
	private class OnClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.line_detail_map_image:
				// A non-empty stop image URL is opened in the in-app web view, wrapped in an
				// AccessCooperate; an empty one shows the no-image toast.
				if (!app.userMesEtity.getImageUrl().equals("")) {
					AccessCooperate cooperate = new AccessCooperate();
					cooperate.setName("地点详情");
					cooperate.setLink(app.userMesEtity.getImageUrl());
					cooperate.setParam("");

					Intent intent = new Intent(CommonOrderDetailActivity.this,
							MyLifeWebViewActivity.class);
					intent.putExtra("access", cooperate);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "暂无站点图片",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.sub_order_item_date:
				// 进入预约日历,以集合的方式传入用户已选日期的列表
				Intent calIntent = new Intent(CommonOrderDetailActivity.this,
						CalendarDetailActivity.class);
				// The calendar gets these fixed mode and state values, the line's date range and
				// the days already chosen.
				calIntent.putExtra("accessMode", "2");
				calIntent.putExtra("calendarState", "1");
				calIntent.putExtra("startDate", app.userMesEtity.getStartDate());
				calIntent.putExtra("endDate", app.userMesEtity.getEndDate());
				calIntent.putExtra("goDate", app.userMesEtity.getGoDate());
				calIntent.putExtra("userSelectedGoDate",
						app.userMesEtity.getUserSelectGoList());
				startActivity(calIntent);
				break;

			case R.id.sub_btn:
				try {
					// 用户所选取的日期集合字符串
					String userDate = "";
					// Dates picked in the calendar reach the server here, because
					// getUserSelectGoList is read again when submit is pressed.
					if (app.userMesEtity.getUserSelectGoList().size() > 0) {
						userDate = Tools.List2String(app.userMesEtity
								.getUserSelectGoList());
					}
					// Passenger arrays are flattened with Tools.Array2String; upStops is sent
					// under lineNames and codes under userNumber.
					final String[][] params = {
							{ "phone", app.userMesEtity.getPhone() },
							{ "password", app.userMesEtity.getPassword() },
							{ "stationLineId",
									app.userMesEtity.getStationLineId() },
							{ "names", Tools.Array2String(names) },
							{ "phones", Tools.Array2String(phones) },
							{ "lineNames", Tools.Array2String(upStops) },
							{ "userNumber", Tools.Array2String(codes) },
							{ "userType", app.userMesEtity.getUserType() },
							{ "time", app.userMesEtity.getUserSelectedGoTime() },
							{ "dateList", userDate },
							{ "num", "" + phones.length } };

					// 参数中含有密码,只记录线路编号
					LogBus.i(TAG,
							"submitBooks@stationLineId = "
									+ app.userMesEtity.getStationLineId());

					// The surrounding try covers building the params and starting this call; any
					// exception there shows the submit error toast.
					NetApi.submitBooks(CommonOrderDetailActivity.this, params,
							new NetResponseListener(
									CommonOrderDetailActivity.this, false) {
								@Override
								protected void onSuccess(NetResponseResult response) {
									JSONObject responseJO = response
											.getDataJSONObject();

									OrderCallBackEntity orderCallBackEntity = new OrderCallBackEntity();
									// A parse failure is only printed, and the default entity
									// created above is used for the order id below.
									try {
										orderCallBackEntity = ParseJSON
												.parseOrder(responseJO);
									} catch (JSONException e) {
										e.printStackTrace();
									}

									// User type "1" goes straight to the order list with no
									// payment step; any other type goes to payment with the order
									// id, line name, total price and the caller tag.
									if (app.userMesEtity.getUserType().equals(
											"1")) {
										Intent oIntent = new Intent(
												CommonOrderDetailActivity.this,
												AllOrderActivity.class);
										startActivity(oIntent);
									} else {
										// 进入支付方式选择
										Intent calendarIntent = new Intent(
												CommonOrderDetailActivity.this,
												PaymentSelectActivity.class);
										calendarIntent.putExtra("bookId",
												orderCallBackEntity
														.getOrderId());
										calendarIntent.putExtra("orderName",
												app.userMesEtity
														.getStartStation()
														+ " --> "
														+ app.userMesEtity
																.getEndStation());
										calendarIntent.putExtra("price",
												totalPrice);
										calendarIntent
												.putExtra("activityType",
														"cbus_CommonOrderDetailActivity");
										startActivity(calendarIntent);
									}

								}

								@Override
								protected void onFailure(Throwable error,
										String content) {
									LogBus.i(TAG, "failure content=" + content);
									if ((content != null)
											&& (!content.equals(""))) {
										// The dialog is kept in the field so that listener can
										// dismiss it from either button.
										dialog = new HintDialog(
												CommonOrderDetailActivity.this,
												R.style.MyDialog, listener,
												content);
										dialog.show();
									}
									super.onFailure(error, content);
								}

							});

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "提交服务器异常",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		}
	}

}
