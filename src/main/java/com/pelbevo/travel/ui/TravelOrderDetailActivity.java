/*
 * Shows one travel order, fetched by the id passed in the intent, and offers the pay, refund or
 * cancel action that its state code allows. onCreate reads the stored user and order id, binds the
 * views in initView, then initData requests the order. loadData parses the response into the
 * shared order field, fills the text views and hides every action control, and orderState then
 * shows only the controls that fit the state. Pay and refund screens are started for a result, and
 * onActivityResult reloads the order when they finish. Leaving through back, the left title button
 * or a successful cancel always goes to TravelMainActivity and finishes this screen.
 */
package com.pelbevo.travel.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.core.widget.CustomDialog;
import com.pelbevo.travel.manager.TravelConstant;
import com.pelbevo.travel.model.ParseJSON;
import com.pelbevo.travel.model.TravelOrderInfo;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

/**
 * 订单详情
 */
public class TravelOrderDetailActivity extends BaseActivity{
	
	private Context mContext;
	private User user;
	
	/**
	 * Read from the "orderId" extra; it is sent with every request and passed to payment as
	 * "bookId".
	 */
	private String orderId;
	
	private TextView  OrderIdText,cruiseLineNameText,goShipDateText,priceText,buyNumText,payMoneyText,orderStateText;
	
	private TextView fetchNameText,fetchPhoneText,refundMoneyText,refundTimeText;
	
	private LinearLayout refundLinear; 
	
	private Button refundBtn,payBtn;
	
	/**
	 * Replaced on each successful parse in loadData; the click handlers and orderState read it.
	 */
	private TravelOrderInfo order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cruise_order_detail,true);
		mContext = this;
		user = preference.getUser();
		
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		
		setTitle("订单详情");
		
		// initView must run first, because the response handler started by initData writes into
		// the views it looks up.
		initView();
		initData();
		
	}
	private void initView(){
		
		OrderIdText = (TextView) findViewById(R.id.order_id);
		cruiseLineNameText = (TextView) findViewById(R.id.cruise_line_name);
		goShipDateText = (TextView) findViewById(R.id.go_ship_date);
		priceText = (TextView) findViewById(R.id.price);
		buyNumText = (TextView) findViewById(R.id.buy_num);
		payMoneyText = (TextView) findViewById(R.id.pay_money);
		orderStateText = (TextView) findViewById(R.id.order_state);
		fetchNameText = (TextView) findViewById(R.id.fetch_name);
		fetchPhoneText = (TextView) findViewById(R.id.fetch_phone);
		refundMoneyText = (TextView) findViewById(R.id.refund_money);
		refundTimeText = (TextView) findViewById(R.id.refund_time);
		refundLinear = (LinearLayout) findViewById(R.id.refund_linear);
		refundBtn = (Button) findViewById(R.id.refund_btn);
		refundBtn.setOnClickListener(new OnClickEvent());
		
		payBtn = (Button) findViewById(R.id.pay_btn);
		payBtn.setOnClickListener(new OnClickEvent());
		
	}
	/**
	 * One listener class serves both buttons and dispatches on the view id.
	 */
	private class OnClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.refund_btn:
					Intent intent = new Intent(TravelOrderDetailActivity.this, TravelOrderRefundActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", order);
					intent.putExtras(bundle);
					// Both screens use request code 1; onActivityResult only looks at the result
					// code.
					startActivityForResult(intent,1);
					break;
				case R.id.pay_btn:
					Intent intentPay = new Intent(TravelOrderDetailActivity.this, TravelPaymentSelectActivity.class);
					
					// Payment gets the order id, the line name as a description, the total price
					// and a "travel" type tag.
					intentPay.putExtra("bookId", orderId);
					intentPay.putExtra("orderInfo", order.getLineName());
					intentPay.putExtra("price", order.getTotalPrice());
					intentPay.putExtra("activityType", "travel");
					startActivityForResult(intentPay,1);
					
					break;
				default:
					break;
			}
		}
	}
	private void initData(){
		// Credentials and order id go as key/value pairs; the cancel and check calls send the same
		// three pairs.
		String [][] params = new String[][]{{"phone", user.getPhone()},{"password",user.getPassword()},
				{"orderId",orderId}};
		NetApi.queryCruiseOrderInfo(TravelOrderDetailActivity.this, params, new NetResponseListener(this,false) {
			
			@Override
			protected void onSuccess(NetResponseResult result) {
				loadData(result);
			}
			@Override
			protected void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(ValidateUtils.isNotEmpty(content))
					Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void loadData(NetResponseResult result){
		try {
			// The catch below prints any exception from parsing, the setters or orderState,
			// leaving the views as they were; order is only replaced if parsing succeeds.
			order = ParseJSON.parserCruiseOrderInfo(result.getDataJSONObject());
			OrderIdText.setText(order.getOrderID());
			cruiseLineNameText.setText(order.getLineName());
			goShipDateText.setText(order.getStartDate());
			priceText.setText(order.getSinglePrice()+"元");
			buyNumText.setText(order.getTicketNum());
			payMoneyText.setText(order.getTotalPrice()+"元");
			fetchNameText.setText(order.getTicketerName());
			fetchPhoneText.setText(order.getTicketerPhone());
			
			
			// Every action control, including the title bar's right button, is hidden first, so a
			// reload never keeps controls from the previous state; orderState re-shows only the
			// matching ones.
			refundLinear.setVisibility(View.GONE);
			payBtn.setVisibility(View.GONE);
			refundBtn.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
			
			orderState(order);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}
	private void orderState(TravelOrderInfo order){
		// The state arrives as a numeric string; a non-numeric value throws NumberFormatException,
		// which loadData's catch absorbs.
		int state = Integer.parseInt(order.getOrderState());
		switch (state) {
			// States 0 and 2 allow cancelling (title text) and paying; for example "2" shows the
			// payment-failed label and the pay button.
			case 0:
			case 2:
				setTitle("订单详情","取消订单");
				if(state == 0){
					orderStateText.setText("待付款");
				}else if(state == 2){
					orderStateText.setText("支付失败");
				}
				payBtn.setVisibility(View.VISIBLE);
				break;
			// States 1, 8 and 9 only allow requesting a refund.
			case 1:
			case 8:
			case 9:
				if(state == 1){
					orderStateText.setText("支付成功"); 
				}else if(state == 8){
					orderStateText.setText("退款失败");
				}else if(state == 9){
					orderStateText.setText("退款驳回");
				}
				refundBtn.setVisibility(View.VISIBLE);
				break;
			case 3:
				orderStateText.setText("支付中");
				break;
			case 4:
				orderStateText.setText("已取消");
				break;
			case 5: 
			case 6:
			case 7:
			case 10:
				if(state == 5 || state == 6){
					orderStateText.setText("已退款");
				}else if(state == 7){
					orderStateText.setText("退款中");
				}else if(state == 10){
					orderStateText.setText("退款申请中");
				}
				// States 5, 6, 7 and 10 show the refund block with the refund amount and date, and
				// no action buttons.
				refundLinear.setVisibility(View.VISIBLE);
				refundMoneyText.setText(order.getRefundPrice()+"元");
				refundTimeText.setText(order.getRefundDate());
				break;
			case 11:
				orderStateText.setText("已取票");
				break;
			// An unknown code leaves the state label unchanged and every action control hidden.
			default:
				break;
		}
		
	}
	/**
	 * 取消订单
	 */
	protected void handleTitleBarRightButtonEvent() {
		// The cancel request is sent only from the dialog's confirm callback; a successful cancel
		// returns to the order list.
		super.handleTitleBarRightButtonEvent();
		CustomDialog.DialogListenerImpl listener = new CustomDialog.DialogListenerImpl() {

			@Override
			public void confirm() {
				String [][] params = new String[][]{{"phone",user.getPhone()},{"password",user.getPassword()},{"orderId",orderId}};
				NetApi.cancelCruiseOrder(TravelOrderDetailActivity.this, params, new NetResponseListener(TravelOrderDetailActivity.this,false) {
					
					@Override
					protected void onSuccess(NetResponseResult result) {
						Toast.makeText(getApplicationContext(), "取消成功", Toast.LENGTH_SHORT).show();
						toOrderListActivity();
					} 
					@Override
					protected void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						if(ValidateUtils.isNotEmpty(content))
							Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
					}
				});
			}
			
		};
		Dialog purJourneyConfirmDialog = new CustomDialog(TravelOrderDetailActivity.this, R.style.MyDialog ,"确定要取消订单吗？",listener);
		purJourneyConfirmDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CRUISE_ORDER_REFRESH is the result TravelOrderRefundActivity sets after a refund request
		// is submitted, so the order is simply reloaded to show its new state.
		if(resultCode == TravelConstant.CRUISE_ORDER_REFRESH){
			initData();
		}else if (resultCode == TravelConstant.CRUISE_ORDER_PAY_REFRESH) {
			// After payment, the order is fetched with the check call instead of the query call,
			// but its response goes through the same loadData parsing.
			String [][] params = new String[][]{{"phone", user.getPhone()},{"password",user.getPassword()},
					{"orderId",orderId}};
			NetApi.checkCruiseOrder(TravelOrderDetailActivity.this, params, new NetResponseListener(this,false) {
				
				@Override
				protected void onSuccess(NetResponseResult result) {
					loadData(result);
				}
				@Override
				protected void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					if(ValidateUtils.isNotEmpty(content))
						Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	@Override
	protected void handleTitleBarLeftButtonEvent() {
		super.handleTitleBarLeftButtonEvent();
		// The left title button leads to the order list rather than simply closing this screen.
		toOrderListActivity();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
        // Back opens the order list instead of the previous screen; every other key gets the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	toOrderListActivity();
        } else {
        	result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
	
	private void toOrderListActivity(){
		// The "travel"="order" extra is passed to TravelMainActivity, and finish() removes this
		// screen from the back stack.
		Intent intent = new Intent(TravelOrderDetailActivity.this, TravelMainActivity.class);
		Bundle bund = new Bundle();
		bund.putString("travel", "order");
		intent.putExtras(bund);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
