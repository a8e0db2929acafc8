/*
 * Shows one bus order's details and lets the user act on it from the title bar's right button.
 * onCreate reads the "type" extra, which picks the button's label and action. initView binds the
 * views, and initData then requests the order with the phone, password and orderId extras. The
 * response fills orderEntity, lineEntity and userList, which the map, passenger-row and
 * title-button handlers read later. The button stays hidden unless the loaded order has refund
 * "1", and it does nothing while orderEntity is still null.
 */
package com.pelbevo.cbus.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.cbus.adapter.OrderPassengerDetailAdapter;
import com.pelbevo.cbus.entity.OrderArrayListEntity;
import com.pelbevo.cbus.entity.OrderDetailEntity;
import com.pelbevo.cbus.entity.OrderEntity;
import com.pelbevo.cbus.entity.OrderSubEntity;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.util.Tools;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.core.widget.CustomDialog;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.model.AccessCooperate;
import com.pelbevo.wbus.ui.BaseActivity;
import com.pelbevo.wbus.ui.MyLifeWebViewActivity;
import com.calmefen.hdbus.R;

import java.util.List;

import org.json.JSONException;

/**
 * 订单详情页
 *
 */
public class OrderDetailActivity extends BaseActivity {
	
	private static final String TAG = "OrderDetailActivity";
	
	/**
	 * 访问标识：右上角按钮为删除订单
	 */
	public static final int FROM_PAYMENT = 1104;
	
	/**
	 * Only FROM_PAYMENT is checked, so this value and any other "type" gets the refund label and
	 * the refund action.
	 */
	public static final int FROM_ORDER_LIST = 1105;
	
	/** 下单时间 */
	private TextView orderDate;
	
	/** 班线名称 */
	private TextView orderLineName;
	
	/** 班线编号 */
	private TextView orderLineNum;
	
	/** 开始日期 */
	private TextView orderStartDate;
	
	/**
	 * Row that holds the start date; it is shown only when the line state is "0" and hidden for
	 * "1".
	 */
	private LinearLayout orderStartDateLinear;
	
	/** 发车时间 */
	private TextView orderStartGoTime;
	
	/** 地图图片 */
	private RelativeLayout intoMap;
	
	/** 上车站点 */
	private TextView upStop;
	
	/** 下车站点 */
	private TextView downStop;
	
	/** 单个人支付金额 */
	private TextView orderSinglePrice;
	
	/** 支付总额 */
	private TextView orderTotalPrice;
	
	/** 支付成功购票人信息列表 */
	private ListView listView;
	
	/** 订单号 */
	private String orderId;
	
	/** 手机号 */
	private String phone;
	
	/** 登录密码 */
	private String pwd;
	
	/** 访问标识 */
	private int typeFlag = 0;;
	
	private CustomApplication app;
	
	/** 订单数据实体 */
	private OrderArrayListEntity orderEntity;
	
	/** 订单的班线数据子实体 */
	private OrderSubEntity lineEntity;
	
	/** 支付子集购票人信息 */
	private List<OrderDetailEntity> userList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_layout, true);
		app = CustomApplication.sharedApp();
		// A missing "type" extra gives 0, which is handled like FROM_ORDER_LIST.
		typeFlag = this.getIntent().getIntExtra("type", 0);
		if(typeFlag == FROM_PAYMENT) {
			setTitle("订单详情", "删除订单");
		} else {
			setTitle("订单详情", "申请退款");
		}
		// initView must run first because the network callback writes into the views it looks up,
		// and because it hides the right button that onSuccess may show again.
		initView();
		initData();
	}
	
	/**
	 * 请求数据
	 */
	public void initData() {
		
		Intent intent = this.getIntent();
		// With no intent, no request is made and every field keeps its layout text.
		if(intent != null) {
			orderId = intent.getStringExtra("orderId");
			phone = intent.getStringExtra("phone");
			pwd = intent.getStringExtra("password");
			// The same three credentials are sent again by closeOrder, so phone, pwd and orderId
			// must stay set for the life of the screen.
			String[][] params = {
							{"phone", phone},
							{"password", pwd},
							{"orderId", orderId}};
			LogBus.i(TAG, "alreadyPayOrderDetail@orderId = " + orderId);
			NetApi.orderDetail(this, params, new NetResponseListener(this, false) {

				@Override
				protected void onSuccess(NetResponseResult response) {
					String json = response.getJsonStr();
					// A reply with no JSON text counts as a network problem and leaves the screen
					// unfilled.
					if(json == null) {
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
					} else {
						try {
							// The order sits inside the entity, and the line inside the order;
							// userList from the line feeds both the adapter and the row click
							// handler.
							OrderEntity entity = ParseJSON.orderDetail(response.getDataJSONObject());
							orderEntity = entity.getOrderJson();
							lineEntity = orderEntity.getStationLineJson();
							userList = lineEntity.getUserArray();
							orderLineName.setText(lineEntity.getStartName() + " --> " + lineEntity.getEndName());
							orderLineNum.setText(lineEntity.getLineNum());
							orderDate.setText(orderEntity.getOrderDate());
							
							// A state other than "0" or "1" leaves the start-date row as the
							// layout defines it.
							if(lineEntity.getState().equals("0")) { //显示开始日期
								orderStartDateLinear.setVisibility(View.VISIBLE);
								orderStartDate.setText(orderEntity.getStartDate());
							} else if(lineEntity.getState().equals("1")) {
								orderStartDateLinear.setVisibility(View.GONE);
							}
							
							orderStartGoTime.setText(lineEntity.getDepartureTime());
							upStop.setText(lineEntity.getOnStation());
							downStop.setText(lineEntity.getOffStation());
							orderTotalPrice.setText(orderEntity.getTotalPrice() + "元");
							String singlePrice = orderEntity.getSinglePrice();
							orderSinglePrice.setText(singlePrice + "元");
							// typeFlag is passed so the passenger rows can differ between the
							// payment and order-list entries.
							listView.setAdapter(new OrderPassengerDetailAdapter(OrderDetailActivity.this, userList, typeFlag));
							// The right button is shown only when refund is "1", whichever of the
							// two actions it carries.
							if(orderEntity.getRefund().equals("1")) {
								rightButton.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							// A parse failure can happen after some views are already filled, so
							// the screen may be partly updated when the toast appears.
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				protected void onFailure(Throwable error, String content) {
					// Non-empty server text is shown to the user before the base listener's own
					// failure handling runs.
					if ((content != null) && !content.equals(""))
						Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
					super.onFailure(error, content);
				}
				
			});
		}
	}

	/**
	 * 初始化视图控件，监听事件
	 */
	public void initView() {
		// Hidden until a loaded order allows it, so the title button cannot act before orderEntity
		// exists.
		rightButton.setVisibility(View.GONE);
		orderDate = (TextView) findViewById(R.id.sub_order_date);
		orderLineName = (TextView) findViewById(R.id.sub_order_linename);
		orderLineNum = (TextView) findViewById(R.id.sub_order_line_num);
		orderStartGoTime = (TextView) findViewById(R.id.sub_order_gotime);
		orderStartDate = (TextView) findViewById(R.id.sub_order_startdate);
		orderStartDateLinear = (LinearLayout) findViewById(R.id.sub_order_startdate_linear);
		intoMap = (RelativeLayout) findViewById(R.id.line_detail_map_image);
		intoMap.setOnClickListener(new OnClickEvent());
		upStop = (TextView) findViewById(R.id.line_detail_upbus_stop);
		downStop = (TextView) findViewById(R.id.line_detail_downbus_stop);
		orderSinglePrice = (TextView) findViewById(R.id.sub_order_singleprice);
		orderTotalPrice = (TextView) findViewById(R.id.sub_order_totalprice);
		listView = (ListView) findViewById(R.id.order_passener_info_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// State "0" means no dates are fixed yet; "1" and "2" can show the passenger's
				// booked dates, and any other state is treated as having none.
				if(lineEntity.getState().equals("0")) { //日期待定
					Toast.makeText(getApplicationContext(), "日期待定", Toast.LENGTH_SHORT).show();
				} else if(lineEntity.getState().equals("1") || lineEntity.getState().equals("2")){
					// position indexes userList directly, so it relies on the adapter listing
					// passengers in the same order.
					if(ValidateUtils.isNotEmpty(userList.get(position).getDateList())) {
						Intent intent = new Intent(OrderDetailActivity.this, CalendarDetailActivity.class);
						intent.putExtra("accessMode", "2");
						intent.putExtra("calendarState", "2"); //唯读日历
						intent.putExtra("startDate", userList.get(position).getStartTime());
						intent.putExtra("endDate", userList.get(position).getEndTime());
						intent.putExtra("goDate", "");
						// The passenger's date list string is turned into a list so the read-only
						// calendar can mark the booked days.
						intent.putExtra("userSelectedGoDate", Tools.String2List(userList.get(position).getDateList()));
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), "无订购日期", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "无订购日期", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 控件监听事件
	 */
	private class OnClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.line_detail_map_image: //显示站点图片
				
				// Before the order loads lineEntity is null, and that case gets the same "no
				// image" toast as an empty URL.
				if(lineEntity != null && !lineEntity.getImageUrl().equals("")) {
					AccessCooperate access = new AccessCooperate();
					access.setName("地点详情");
					access.setLink(lineEntity.getImageUrl());
					// The image URL is opened as a page in the web view, with an empty parameter
					// string.
					access.setParam("");
					Intent intent = new Intent(OrderDetailActivity.this, MyLifeWebViewActivity.class);
					intent.putExtra("access", access);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "暂无站点图片", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
		
	}
	
	@Override
	protected void handleTitleBarRightButtonEvent() {
		super.handleTitleBarRightButtonEvent();
		// Taps before the order has loaded are ignored.
		if(orderEntity != null) {
			if(typeFlag == FROM_PAYMENT) {
				CustomDialog.DialogListenerImpl confirmListener = new CustomDialog.DialogListenerImpl() {
					@Override
					public void confirm() {
						String[][] params = {
										{"phone", phone},
										{"password", pwd},
										{"orderId", orderId}};
						LogBus.i(TAG, "closeOrder@orderId = " + orderId);
						// The order is deleted only after the user confirms in the dialog.
						NetApi.closeOrder(OrderDetailActivity.this, params, new NetResponseListener(OrderDetailActivity.this, false) {

							@Override
							protected void onSuccess(NetResponseResult response) {
								Toast.makeText(getApplicationContext(), "订单删除成功！", Toast.LENGTH_SHORT).show();
								// The screen closes once the delete succeeds, so the deleted order
								// is never shown again.
								finish();
							}

							@Override
							protected void onFailure(Throwable error, String content) {
								if ((content != null) && !content.equals(""))
									Toast.makeText(OrderDetailActivity.this, content, Toast.LENGTH_SHORT).show();
								super.onFailure(error, content);
							}
							
						});
					}
				};
				Dialog dialog = new CustomDialog(OrderDetailActivity.this, R.style.MyDialog, "确定要删除订单吗？", confirmListener);
				dialog.show();
			} else {
				Intent intent = new Intent(OrderDetailActivity.this, ApplyRefundActivity.class);
				// The refund screen gets the order id from the server reply, not from the
				// launching intent.
				intent.putExtra("orderId", orderEntity.getOrderId());
				startActivity(intent);
			}
		}
	}
}
