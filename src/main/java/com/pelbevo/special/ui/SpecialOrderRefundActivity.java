/*
 * Submits a refund request for the order passed in the serialized "order" extra. onCreate binds
 * the views, then initData shows the order id, the paid amount and the refund amount from that
 * order. The button calls submintRefund, which needs a non-empty reason before it sends the
 * request with the stored user's credentials. On success the screen returns SPECIAL_ORDER_REFUND,
 * which SpecialOrderDetailActivity uses to mark the refund and reload.
 */
package com.pelbevo.special.ui;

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
import com.pelbevo.special.manager.SpecialConstant;
import com.pelbevo.special.model.OrderInfo;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

public class SpecialOrderRefundActivity extends BaseActivity {

	private Context mContext;
	
	private TextView orderIdText;
	private TextView payMoneyText;
	private TextView refundMoneyText;
	private EditText refundResaonEdit;
	private Button refundBtn;
	
	private User user;
	private OrderInfo order;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_order_refund, true);
		mContext = this;
		setTitle("申请退款");
		user = preference.getUser();
		initView();
		initData();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		orderIdText = (TextView)findViewById(R.id.order_id);
		payMoneyText = (TextView)findViewById(R.id.pay_money);
		refundMoneyText = (TextView)findViewById(R.id.refund_price);
		refundResaonEdit = (EditText)findViewById(R.id.refund_resaon);
		refundBtn = (Button)findViewById(R.id.refund_btn);
		refundBtn.setOnClickListener(new OnClickEvent());
	}
	
	/*** 加载数据 */
	private void initData() {
		// The caller must put an OrderInfo under "order"; SpecialOrderDetailActivity does so
		// before starting this screen.
		order = (OrderInfo)getIntent().getSerializableExtra("order");
		orderIdText.setText(order.getId());
		payMoneyText.setText(order.getPayMoney() + "元");
		// The refund amount comes from the order as sent; this screen does not compute it.
		refundMoneyText.setText(order.getRefundMoney() + "元");
	}
	
	/*** 提交退款 */
	private void submintRefund() {
		String resaon = refundResaonEdit.getText().toString();
		// An empty reason sends nothing and only shows a toast asking for one.
		if(ValidateUtils.isNotEmpty(resaon)) {
			String [][] params = {{"phone", user.getPhone()}, {"password", user.getPassword()}, 
					{"requireId", order.getId()}, {"backReason", resaon}};
			NetApi.saveRequireBack(this, params, new NetResponseListener(this, false) {
				@Override
				protected void onSuccess(NetResponseResult response) {
					Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
					// This result code makes the detail screen set isRefund and reload the order.
					setResult(SpecialConstant.SPECIAL_ORDER_REFUND);
					finish();
				}
				@Override
				protected void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Toast.makeText(this, "退款原因不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 处理页面单击事件
	 */
	private class OnClickEvent implements android.view.View.OnClickListener {
		public void onClick(View v) {
			// Only the submit button uses this listener, so other ids are ignored.
			switch (v.getId()) {
				case R.id.refund_btn :
					submintRefund();
					break;
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
