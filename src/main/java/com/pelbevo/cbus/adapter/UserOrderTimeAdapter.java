/*
 * Lists a user's orders, each row showing the order id, a "start --> end" route, the total price
 * and a status label. Tapping the row opens OrderDetailActivity with the order id and the user's
 * phone and password, but only when a User was given. Tapping the pay button opens
 * PaymentSelectActivity with the order id, the route text and the price. The status and canPay
 * strings decide the label text, its colour and whether the pay button is shown.
 */
package com.pelbevo.cbus.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevo.cbus.entity.OrderArrayListEntity;
import com.pelbevo.cbus.ui.OrderDetailActivity;
import com.pelbevo.cbus.ui.PaymentSelectActivity;
import com.pelbevo.wbus.model.User;
import com.calmefen.hdbus.R;

import java.util.List;

/**
 * 用户订单时间adapter
 */
@SuppressLint("SimpleDateFormat")
public class UserOrderTimeAdapter extends BaseAdapter {

	private List<OrderArrayListEntity> orderList = null;
	private Context mContext = null;
	private ProgressDialog mLoadingDialog = null;
	private Handler mHandler = null;
	private User user = null;

	private static final String TAG = "UserOrderTimeAdapter";

	/**
	 * The User may be null; row taps then do nothing, while the pay button still works.
	 */
	public UserOrderTimeAdapter(Context mContext, User user, List<OrderArrayListEntity> orderList,
			ProgressDialog mLoadingDialog, Handler handler) {
		this.mContext = mContext;
		this.orderList = orderList;
		this.mLoadingDialog = mLoadingDialog;
		this.mHandler = handler;
		this.user = user;

	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_user_order_item, null);
			holder = new ViewHolder();
			holder.bookNum = (TextView) convertView
					.findViewById(R.id.user_order_booknum);
			holder.lineName = (TextView) convertView
					.findViewById(R.id.user_order_linename);
			holder.totalPrice = (TextView) convertView
					.findViewById(R.id.user_order_totalprice);
			holder.orderState = (TextView) convertView
					.findViewById(R.id.user_order_state);
			holder.orderBtn = (LinearLayout) convertView
					.findViewById(R.id.user_order_btn);
			holder.view01 = (RelativeLayout) convertView
					.findViewById(R.id.all_order_item);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The order id is shown after a fixed "订单号 " prefix.
		holder.bookNum.setText("订单号 " + orderList.get(position).getOrderId());
		holder.lineName.setText(orderList.get(position).getStartName() + " --> "
				+ orderList.get(position).getEndName());
		holder.totalPrice.setText(orderList.get(position).getTotalPrice());
		// Listeners are set again on every getView call, so a recycled row's listeners use the
		// current position, which is captured as final.
		holder.view01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no user there is no phone or password to pass, so the tap is ignored.
				if (user != null) {
					Intent intent = new Intent(mContext, OrderDetailActivity.class);
					intent.putExtra("orderId", orderList.get(position).getOrderId());
					intent.putExtra("phone", user.getPhone());
					intent.putExtra("password", user.getPassword());
					// FROM_PAYMENT is the type at which OrderPassengerDetailAdapter hides the
					// ride-card row.
					intent.putExtra("type", OrderDetailActivity.FROM_PAYMENT);
					mContext.startActivity(intent);
				}
			}
		});

		holder.orderBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, PaymentSelectActivity.class);
				intent.putExtra("bookId", orderList.get(position).getOrderId());
				// The route text is built the same way as the one shown in lineName, so the
				// payment screen shows the same label.
				intent.putExtra("orderName", orderList.get(position).getStartName() + " --> "
						+ orderList.get(position).getEndName());
				intent.putExtra("price", orderList.get(position).getTotalPrice());
				intent.putExtra("activityType", "cbus_PaymentActivity");
				mContext.startActivity(intent);

			}
		});

		/*----------------设置订单状态和显示----------------*/
		String state = orderList.get(position).getStatus();
		// Throws if status or canPay is null. Any status other than 1, 3 or 4 clears the label
		// and hides the button.
		if (state.equals("1")) {
			// For status "1", canPay "1" gives a red "有效" label with the pay button; any other
			// canPay gives a grey "失效" label and hides it.
			if (orderList.get(position).getCanPay().equals("1")) {
				holder.orderState.setText("有效");
				holder.orderState.setTextColor(Color.parseColor("#ff4421"));
				holder.orderBtn.setVisibility(View.VISIBLE);
			} else {
				holder.orderState.setText("失效");
				holder.orderState.setTextColor(Color.parseColor("#888888"));
				holder.orderBtn.setVisibility(View.GONE);
			}
		} else if (state.equals("3")) {
			// Status "3" is shown in red as "支付中" with no pay button, so a payment cannot be
			// started again from this row.
			holder.orderState.setText("支付中");
			holder.orderState.setTextColor(Color.parseColor("#ff4421"));
			holder.orderBtn.setVisibility(View.GONE);
		} else if (state.equals("4")) {
			holder.orderState.setText("超时关闭");
			holder.orderState.setTextColor(Color.parseColor("#888888"));
			holder.orderBtn.setVisibility(View.GONE);
		} else {
			// The text colour is left as it was, which has no visible effect because the label is
			// empty.
			holder.orderState.setText("");
			holder.orderBtn.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView bookNum, lineName, totalPrice, orderState;
		public LinearLayout orderBtn;
		public RelativeLayout view01;
	}
}
