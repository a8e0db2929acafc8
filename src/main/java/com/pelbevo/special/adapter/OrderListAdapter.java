/*
 * Binds OrderInfo items to rows of the special_orderlist_item layout, filling the order id, use
 * date, radingNum, start address and state name. getView inflates a row only when no recycled view
 * is passed in. It caches the looked-up TextViews in a ViewHolder stored as the view's tag, so
 * recycled rows skip findViewById.
 */
package com.pelbevo.special.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbevo.special.model.OrderInfo;
import com.pelbevo.wbus.adapter.XListAdapter;
import com.calmefen.hdbus.R;

public class OrderListAdapter extends XListAdapter<OrderInfo> {
	
	private Context mContext;
	private LayoutInflater inflater;
	
	public OrderListAdapter(Context mContext) {
		super(mContext);
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.special_orderlist_item, null);
			holder = new ViewHolder();
			holder.order_num = (TextView) convertView.findViewById(R.id.order_num);
			holder.start_date = (TextView) convertView.findViewById(R.id.start_date);
			holder.rading_num = (TextView) convertView.findViewById(R.id.rading_num);
			holder.start_address = (TextView) convertView
					.findViewById(R.id.start_address);
			holder.order_state = (TextView) convertView.findViewById(R.id.order_state);
			convertView.setTag(holder);
		} else {
			// This cast relies on the tag set in the inflate branch; only views this adapter
			// created carry a ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		
		final OrderInfo itemInfo = getData(position);
		
		holder.order_num.setText(itemInfo.getId());
		holder.start_date.setText(itemInfo.getUseCarDate());
		// The 人 suffix is appended to the raw radingNum string, so "3" shows as "3人"; string
		// concatenation turns a null value into "null人".
		holder.rading_num.setText(itemInfo.getRadingNum() + "人");
		holder.start_address.setText(itemInfo.getStartAddress());
		holder.order_state.setText(itemInfo.getStateName());
		
		return convertView;
	}
	
	class ViewHolder {
		TextView order_num;
		TextView start_date;
		TextView rading_num;
		TextView start_address;
		TextView order_state;
	}
}
