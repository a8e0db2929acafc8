/*
 * Binds a list of OrderDetailEntity passengers to list rows, numbering them from 1 and showing
 * either a user code or a name, plus phone and boarding address. The type given to the constructor
 * is compared with OrderDetailActivity.FROM_PAYMENT to decide whether the ride-card row and its
 * divider are shown and filled. getView inflates a row only when no recycled view is passed,
 * caches its child views in a ViewHolder stored as the row's tag, and rebinds the position's data
 * on every call.
 */
package com.pelbevo.cbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevo.cbus.entity.OrderDetailEntity;
import com.pelbevo.cbus.ui.OrderDetailActivity;
import com.calmefen.hdbus.R;

import java.util.List;

/**
 * 乘车人详情
 */
public class OrderPassengerDetailAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Kept as the caller passed it, not copied, so changes the caller makes show up after the
	 * adapter is told to refresh; a null list makes getCount throw.
	 */
	private List<OrderDetailEntity> list = null;
	/**
	 * Set once in the constructor and never changed, which is what lets the per-row visibility
	 * below be decided only at inflation time.
	 */
	private int flagType = 0;

	public OrderPassengerDetailAdapter(Context mContext,
			List<OrderDetailEntity> list, int type) {
		this.list = list;
		this.mContext = mContext;
		flagType = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			// Inflating with a null parent means the layout params declared on the row's root
			// element are not applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_order_passenger_detail_item, null);

			holder = new ViewHolder();
			holder.relat = (RelativeLayout) convertView
					.findViewById(R.id.order_detail_relative);
			holder.order_pay_num = (TextView) convertView
					.findViewById(R.id.tv01);
			holder.name = (TextView) convertView
					.findViewById(R.id.order_name_edit1);
			holder.phone = (TextView) convertView
					.findViewById(R.id.order_phone_edit1);
			holder.upStop = (TextView) convertView
					.findViewById(R.id.order_upstop_edit1);
			holder.rideCardLayout = (LinearLayout) convertView
					.findViewById(R.id.linear03);
			holder.rideCard = (TextView) convertView
					.findViewById(R.id.order_phone_ridecard);
			holder.singleLine = convertView
					.findViewById(R.id.single_line_person);
			holder.nameLinear = (LinearLayout) convertView
					.findViewById(R.id.name_linear);
			holder.codeLinear = (LinearLayout) convertView
					.findViewById(R.id.code_linear);
			holder.code = (TextView) convertView
					.findViewById(R.id.order_code_edit1);

			// Visibility is set once per inflated row, so a recycled row keeps it; this holds
			// because flagType is fixed for the adapter's lifetime. Type FROM_PAYMENT hides the
			// ride-card row, FROM_ORDER_LIST and any other value show it.
			if (flagType == OrderDetailActivity.FROM_PAYMENT) {
				holder.rideCardLayout.setVisibility(View.GONE);
				holder.singleLine.setVisibility(View.GONE);
			} else if (flagType == OrderDetailActivity.FROM_ORDER_LIST) {
				holder.rideCardLayout.setVisibility(View.VISIBLE);
				holder.singleLine.setVisibility(View.VISIBLE);
			} else {
				holder.rideCardLayout.setVisibility(View.VISIBLE);
				holder.singleLine.setVisibility(View.VISIBLE);
			}

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.relat.setBackgroundResource(R.drawable.passenger_infos_center_image);

		// Rows are numbered from one, so position 0 shows "1" and position 4 shows "5".
		holder.order_pay_num.setText((position + 1) + "");

		// A userType of "1" shows the code line in place of the name line; a null userType throws
		// here. Both branches set both visibilities, so a recycled row never keeps the other
		// layout.
		if (list.get(position).getUserType().equals("1")) {
			holder.codeLinear.setVisibility(View.VISIBLE);
			holder.nameLinear.setVisibility(View.GONE);
			holder.code.setText(list.get(position).getUserCode());
		} else {
			holder.codeLinear.setVisibility(View.GONE);
			holder.nameLinear.setVisibility(View.VISIBLE);
			holder.name.setText(list.get(position).getName());
		}
		
		holder.phone.setText(list.get(position).getPhone());
		holder.upStop.setText(list.get(position).getAddress());

		// With FROM_PAYMENT the ride-card row is hidden, so its text is left untouched.
		if (flagType != OrderDetailActivity.FROM_PAYMENT) {
			String code = list.get(position).getCode();

			// A null or empty code leaves the card number blank.
			if (code != null && !code.equals("")) {
				holder.rideCard.setText(code);
			} else {
				holder.rideCard.setText("");
			}

		}

		return convertView;
	}

	/**
	 * Holds the row's child views, looked up once per inflated row so rebinding avoids repeated
	 * findViewById calls.
	 */
	class ViewHolder {
		public TextView order_pay_num, rideCard;
		public TextView name, phone, upStop,code;
		public RelativeLayout relat;
		public LinearLayout rideCardLayout, codeLinear, nameLinear;
		public View singleLine;
	}
}
