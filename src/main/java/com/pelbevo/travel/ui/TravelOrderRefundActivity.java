/*
 * Collects a refund reason for an order and submits a refund request for it. The order arrives as
 * a serialized "order" extra. initView binds the views and the button listener. initData then
 * shows the order id, the amount paid and the refund amount from that extra. submintRefund refuses
 * an empty reason with a toast. Otherwise it sends the credentials, the order id and the reason,
 * and on success it sets a result and finishes.
 */
package com.pelbevo.travel.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.travel.manager.TravelConstant;
import com.pelbevo.travel.model.TravelOrderInfo;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

/**
 * 申请退款
 */
public class TravelOrderRefundActivity extends BaseActivity{

	private Context mContext;
	private User user;
	private TravelOrderInfo order;
	private TextView orderIdText,payMoneyText,refundMoneyText ; 
	private EditText refundResaonEdit;
	private Button refundBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cruise_order_refund,true);
		mContext = this;
		setTitle("申请退款");
		user = preference.getUser();
		
		initView();
		initData();
	}
	private void initView(){
		orderIdText = (TextView) findViewById(R.id.order_id);
		payMoneyText = (TextView) findViewById(R.id.pay_money);
		refundMoneyText = (TextView) findViewById(R.id.refund_price);
		refundResaonEdit = (EditText) findViewById(R.id.refund_resaon);
		refundBtn = (Button) findViewById(R.id.refund_btn);
		refundBtn.setOnClickListener(new OnClickEvent());
		
	}
	
	/**
	 * 初始化相应的界面
	 */
	private void initData() {
		// The detail screen puts this object under "order" before starting this screen, so
		// initData depends on that extra being present.
		order = (TravelOrderInfo) this.getIntent().getSerializableExtra("order");

		orderIdText.setText(order.getOrderID());
		payMoneyText.setText(order.getTotalPrice() + "元");
		refundMoneyText.setText(order.getRefundPrice() + "元");
		
	}

	private class OnClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the refund button is registered with this listener.
			switch (v.getId()) {
				case R.id.refund_btn:
					submintRefund();
					break;
			}
		}
	}
	private void submintRefund() {
		String resaon = refundResaonEdit.getText().toString();
		if(ValidateUtils.isNotEmpty(resaon)){
			String [][] params = new String[][]{{"phone",user.getPhone()},{"password",user.getPassword()},
					{"orderId",order.getOrderID()},{"des",resaon}};
			NetApi.requireCruiseRefund(this, params, new NetResponseListener(this,false) {
				
				@Override
				protected void onSuccess(NetResponseResult result) {
					Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
					// CRUISE_ORDER_REFRESH tells the detail screen to reload the order, so it shows the
					// new refund state.
					setResult(TravelConstant.CRUISE_ORDER_REFRESH);
					finish();
				}
				@Override
				protected void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					// The failure toast shows the content text as given, without checking whether
					// it is empty.
					Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			// An empty reason sends no request and keeps the screen open.
			Toast.makeText(this, "退款原因不能为空", Toast.LENGTH_SHORT).show();
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
