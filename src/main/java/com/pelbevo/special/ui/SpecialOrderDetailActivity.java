/*
 * Shows one special-car order loaded from the server by the "orderId" extra, and from it lets the
 * user cancel, ask for a delay, request a refund, pay, comment or open the route plan. onCreate
 * binds the views in initView and then calls initData. initData's success callback fills the
 * views, hides every action button, and lets orderState show again only the buttons that the
 * order's state and flags allow. The title bar right button acts on typeFlag, which orderState
 * sets. Each child screen is started with request code 1, and onActivityResult reloads the order
 * or closes this screen according to the child's result code. isRefund makes leaving this screen
 * report SPECIAL_ORDERLIST_REFRESH to the caller.
 */
package com.pelbevo.special.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.core.widget.CustomDialog;
import com.pelbevo.special.manager.SpecialConstant;
import com.pelbevo.special.model.OrderInfo;
import com.pelbevo.special.model.ParseJSON;
import com.pelbevo.wbus.model.AccessCooperate;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.pelbevo.wbus.ui.MyLifeWebViewActivity;
import com.calmefen.hdbus.R;

public class SpecialOrderDetailActivity extends BaseActivity {
	
	private Context mContext;
	// 定义控件变量
	private TextView OrderIdText;
	private TextView useCarDateText;
	private TextView carTypeText;
	private TextView startTimeText;
	private TextView radingNumText;
	private TextView startAddressText;
	private TextView endAddressText;
	private TextView gobackText;
	private TextView gobackDateText;
	private TextView gobackTimeText;
	private TextView gobackRadingNumText;
	private TextView gobackStartAddressText;
	private TextView gobackEndAddressText;
	private TextView remarkText;
	private TextView orderStateText;
	private TextView payMoneyText;
	private TextView unitPriceText;
	private TextView carCountText;
	private TextView linePlanText;
	private TextView driverNameText;
	private TextView driverPhoneText;
	private TextView carNumberText;
	private TextView refundMoneyText;
	private TextView refundTimeText;
	private LinearLayout gobackLinear;
	private LinearLayout gobackDateLinear;
	private LinearLayout refundLinear;
	private Button refundBtn;
	private Button payBtn;
	private Button commentBtn;
	private RatingBar ratingBar1;
	private TextView commentContentText;
	private LinearLayout commentLinear;
	
	private User user;
	/**
	 * Set only by a successful detail response; the button handlers, the cancel dialog and the
	 * delay screen all read this same object.
	 */
	private OrderInfo order;
	private String orderId;
	/**
	 * An empty string means no route plan; the line_plan click uses it to choose between opening
	 * the web page and showing a toast.
	 */
	private String lineUrl = ""; // 线路规划地址
	/**
	 * Stays 0 until orderState sets it; at 0 the title bar button starts nothing here.
	 */
	private int typeFlag; // 标题栏右侧按钮操作：1 取消订单，2 申请延期
	/**
	 * Set when the refund screen returns SPECIAL_ORDER_REFUND; both back paths then tell the
	 * caller to refresh its order list.
	 */
	private boolean isRefund; // 是否已提交退款

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_order_detail, true);
		mContext = this;
		user = preference.getUser();
		// Sent to the server as "requireId" to select the order.
		orderId = getIntent().getStringExtra("orderId");
		setTitle("订单详情");
		initView();
		initData();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		OrderIdText = (TextView)findViewById(R.id.order_id);
		useCarDateText = (TextView)findViewById(R.id.use_car_date);
		carTypeText = (TextView)findViewById(R.id.car_type);
		startTimeText = (TextView)findViewById(R.id.start_time);
		radingNumText = (TextView)findViewById(R.id.rading_num);
		startAddressText = (TextView)findViewById(R.id.start_address);
		endAddressText = (TextView)findViewById(R.id.end_address);
		gobackText = (TextView)findViewById(R.id.goback);
		gobackDateText = (TextView)findViewById(R.id.goback_date);
		gobackTimeText = (TextView)findViewById(R.id.goback_time);
		gobackRadingNumText = (TextView)findViewById(R.id.goback_rading_num);
		gobackStartAddressText = (TextView)findViewById(R.id.goback_start_address);
		gobackEndAddressText = (TextView)findViewById(R.id.goback_end_address);
		remarkText = (TextView)findViewById(R.id.remark);
		orderStateText = (TextView)findViewById(R.id.order_state);
		payMoneyText = (TextView)findViewById(R.id.pay_money);
		unitPriceText = (TextView)findViewById(R.id.unit_price);
		carCountText = (TextView)findViewById(R.id.car_count);
		linePlanText = (TextView)findViewById(R.id.line_plan);
		linePlanText.setOnClickListener(new OnClickEvent());
		driverNameText = (TextView)findViewById(R.id.driver_name);
		driverPhoneText = (TextView)findViewById(R.id.driver_phone);
		carNumberText = (TextView)findViewById(R.id.car_number);
		refundMoneyText = (TextView)findViewById(R.id.refund_money);
		refundTimeText = (TextView)findViewById(R.id.refund_time);
		gobackLinear = (LinearLayout)findViewById(R.id.goback_linear);
		gobackDateLinear = (LinearLayout)findViewById(R.id.goback_date_linear);
		refundLinear = (LinearLayout)findViewById(R.id.refund_linear);
		refundBtn = (Button)findViewById(R.id.refund_btn);
		refundBtn.setOnClickListener(new OnClickEvent());
		payBtn = (Button)findViewById(R.id.pay_btn);
		payBtn.setOnClickListener(new OnClickEvent());
		commentBtn = (Button)findViewById(R.id.comment_btn);
		commentBtn.setOnClickListener(new OnClickEvent());
		commentLinear = (LinearLayout)findViewById(R.id.comment_layout);
		ratingBar1 = (RatingBar)findViewById(R.id.ratingBar1);
		commentContentText = (TextView)findViewById(R.id.comment_content);
		
		// Title bar back button: after a refund the list screen must reload, so the refresh result
		// is set before finishing.
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isRefund) {
					setResult(SpecialConstant.SPECIAL_ORDERLIST_REFRESH);
				}
				finish();
			}			
		});
	}
	
	/*** 加载数据 */
	private void initData() {
		// The stored user's phone and password go with every request, together with the order id.
		String [][] params = {{"phone", user.getPhone()},{"password", user.getPassword()}, {"requireId", orderId}};
		NetApi.querySpecialOrderDetail(this, params, new NetResponseListener(this, false) {

			@Override
			protected void onSuccess(NetResponseResult response) {
				// Any exception while parsing or filling is only printed, including a non-numeric
				// state or star value; views after the failing step keep their earlier content.
				try {
					order = ParseJSON.parserOrderDetail(response.getDataJSONObject());
					// More than one comma-separated use date means the return date row is hidden.
					// For example, a value with one comma splits into 2 parts, which is more than
					// 1.
					String [] useCarDate = order.getUseCarDate().split(",");
					
					OrderIdText.setText(order.getId());
					useCarDateText.setText(order.getUseCarDate());
					carTypeText.setText(order.getCarType());
					startTimeText.setText(order.getStartTime());
					radingNumText.setText(order.getRadingNum() + "人");
					startAddressText.setText(order.getStartAddress());
					endAddressText.setText(order.getEndAddress());
					// "1" marks a round trip and shows the return section; any other value shows 否
					// and hides it.
					if (order.getIsGoback().equals("1")) {
						gobackText.setText("是");
						gobackLinear.setVisibility(View.VISIBLE);
						if(useCarDate.length > 1) {
							gobackDateLinear.setVisibility(View.GONE);
						} else {
							gobackDateLinear.setVisibility(View.VISIBLE);
							gobackDateText.setText(order.getGobackDate());
						}
						gobackTimeText.setText(order.getGobackTime());
						gobackRadingNumText.setText(order.getGobackRadingNum() + "人");
						gobackStartAddressText.setText(order.getGobackStartAddress());
						gobackEndAddressText.setText(order.getGobackEndAddress());
					} else {
						gobackText.setText("否");
						gobackLinear.setVisibility(View.GONE);
					}
					remarkText.setText(order.getRemark());
					// The word 无 ("none") is shown as it is; any other amount gets the 元 unit
					// appended.
					if(order.getPayMoney().equals("无")) {
						payMoneyText.setText(order.getPayMoney());
					} else {
						payMoneyText.setText(order.getPayMoney() + "元");
					}
					unitPriceText.setText(order.getUnitPrice() + "元");
					carCountText.setText(order.getCarCount());
					// 无 means there is no plan; any other value is kept as the link and replaced
					// on screen by 点击查看.
					if(order.getLinePlan().equals("无")) {
						lineUrl = "";
						linePlanText.setText(order.getLinePlan());
					} else {
						lineUrl = order.getLinePlan();
						linePlanText.setText("点击查看");
					}
					driverNameText.setText(order.getDriverName());
					driverPhoneText.setText(order.getDriverPhone());
					carNumberText.setText(order.getCarNumber());
					
					// Every action is hidden first, so a reload after a state change does not
					// leave buttons from the earlier state; orderState then shows the allowed
					// ones.
					rightButton.setVisibility(View.GONE);
					payBtn.setVisibility(View.GONE);
					commentBtn.setVisibility(View.GONE);
					refundBtn.setVisibility(View.GONE);
					
					orderState(order);
					
					// 显示评价
					if (ValidateUtils.isNotEmpty(order.getCommentStar())) {
						commentLinear.setVisibility(View.VISIBLE);
						ratingBar1.setRating(Integer.parseInt(order.getCommentStar()));
						commentContentText.setText(order.getCommentCotent());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			protected void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
			}
		});		
	}
	
	/** 订单状态判断 */
	private void orderState(OrderInfo order) {
		// A state that is not a number throws; the caller's catch absorbs it, and the state name
		// is then left unset.
		int state = Integer.parseInt(order.getOrderState());
		switch (state) {
			// Only an unprocessed order can be cancelled; the pay button also needs isCanPay equal
			// to "1".
			case 0 :
				setTitle("订单详情", "取消订单");
				typeFlag = 1;
				if(order.getIsCanPay().equals("1"))
					payBtn.setVisibility(View.VISIBLE);
				break;
			// These states can offer a delay (title button, typeFlag 2) and a refund. Each is
			// shown only when its own flag is "1".
			case 1 :
			case 5:
			case 8:
			case 9:
				if(order.getIsCanDelay().equals("1")) {
					typeFlag = 2;
					setTitle("订单详情", "申请延期");
				}
				if(order.getIsCanBack().equals("1"))
					refundBtn.setVisibility(View.VISIBLE);
				break;
			// Refunded states show the refund amount and time instead of any action.
			case 4 :
			case 6:
				// 显示退款信息
				refundLinear.setVisibility(View.VISIBLE);
				refundMoneyText.setText(order.getRefundMoney() + "元");
				refundTimeText.setText(order.getRefundTime());
				break;

			default:
				break;
		}
		// Commenting is offered in every state except 0. For example, state 0 with isCanComment
		// "1" still hides the button.
		if(state != 0 && order.getIsCanComment().equals("1"))
			commentBtn.setVisibility(View.VISIBLE);
		orderStateText.setText(order.getStateName());
	}
	
	
	/** 标题栏右侧按钮的点击事件 */
	protected void handleTitleBarRightButtonEvent() {
		// The base handling runs first; typeFlag then picks cancel (1), delay (2) or nothing.
		super.handleTitleBarRightButtonEvent();
		
		Dialog dialog = null;
		if (typeFlag == 1) {
			// 取消订单
			CustomDialog.DialogListenerImpl impl = new CustomDialog.DialogListenerImpl(){
				// Runs only after the user confirms the dialog. On success the list screen is told
				// to refresh and this screen closes, because the order no longer exists in its
				// listed form.
				public void confirm() {
					String [][] params = {{"phone", user.getPhone()},{"password", user.getPassword()}, {"requireId", order.getId()}};
					NetApi.cancelRequire(SpecialOrderDetailActivity.this, params, new NetResponseListener(SpecialOrderDetailActivity.this, false) {
						@Override
						protected void onSuccess(NetResponseResult response) {
							Toast.makeText(getApplicationContext(), "取消成功", Toast.LENGTH_SHORT).show();
							setResult(SpecialConstant.SPECIAL_ORDERLIST_REFRESH);
							finish();
						}
						
						@Override
						protected void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
			dialog = new CustomDialog(this, R.style.MyDialog, "确定要取消订单吗？", impl);
			dialog.show();
		} else if(typeFlag == 2) {
			// The delay screen receives the whole order; its result code is handled in
			// onActivityResult.
			Intent intent = new Intent(this, SpecialOrderDelayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("order", order);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		}
	}
	
	/**
	 * 接受返回结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every child screen uses request code 1, so only the result code decides:
		// SPECIAL_ORDER_REFRESH reloads, SPECIAL_ORDERLIST_REFRESH passes the signal on and
		// closes, and SPECIAL_ORDER_REFUND records the refund and reloads.
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == SpecialConstant.SPECIAL_ORDER_REFRESH) {
			initData();
		} else if(resultCode == SpecialConstant.SPECIAL_ORDERLIST_REFRESH) {
			setResult(SpecialConstant.SPECIAL_ORDERLIST_REFRESH);
			finish();
		} else if(resultCode == SpecialConstant.SPECIAL_ORDER_REFUND) {
			isRefund = true;
			initData();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The refresh result must be set before the activity finishes; super.onBackPressed still
		// runs afterwards in both cases.
		if (isRefund) {
			setResult(SpecialConstant.SPECIAL_ORDERLIST_REFRESH);
			finish();
		}
		super.onBackPressed();
	}
	
	/**
	 * 处理页面单击事件
	 */
	private class OnClickEvent implements View.OnClickListener {
		/**
		 * A separate listener instance is attached to each view; the view id chooses the action.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.refund_btn :
					Intent intent = new Intent(SpecialOrderDetailActivity.this, SpecialOrderRefundActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", order);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
					break;
				case R.id.pay_btn :
					// The payment screen receives the order id, the paid amount as the price, and
					// this screen's name as activityType.
					Intent i = new Intent(SpecialOrderDetailActivity.this, SpecialPaymentSelectActivity.class);
					i.putExtra("bookId", order.getId());
					i.putExtra("orderName", "专车预订");
					i.putExtra("price", order.getPayMoney());
					i.putExtra("activityType", "SpecialOrderDetailActivity");
					startActivityForResult(i, 1);
					break;
				case R.id.line_plan :
					if (!lineUrl.equals("")) {
						AccessCooperate access = new AccessCooperate();
						access.setName("线路规划");
						access.setLink(lineUrl);
						access.setParam("");
						Intent intent1 = new Intent(SpecialOrderDetailActivity.this, MyLifeWebViewActivity.class);
						intent1.putExtra("access", access);
						startActivity(intent1);
					} else {
						Toast.makeText(getApplicationContext(), "暂无线路规划", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.comment_btn :
					// The comment screen receives the order together with the user's phone and
					// password for its own request.
					Intent intent1 = new Intent(SpecialOrderDetailActivity.this, CommentActivity.class);
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("order", order);
					intent1.putExtras(bundle1);
					intent1.putExtra("phone", user.getPhone());
					intent1.putExtra("pwd", user.getPassword());
					startActivityForResult(intent1, 1);
					break;

				default :
					break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
