/*
 * Binds a list of order records to ListView rows, one row per list entry. getView inflates the row
 * layout only when no recycled view is passed in. It caches the three TextViews in a ViewHolder
 * kept as the view's tag, then fills them with the order id, a "start --> end" route and the order
 * date for that position. The list is kept by reference, so the owner's later changes show once it
 * notifies the adapter.
 */
package com.pelbevo.cbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbevo.cbus.entity.OrderArrayListEntity;
import com.calmefen.hdbus.R;

import java.util.List;

public class AllOrderListAdapter extends BaseAdapter{
	private  List<OrderArrayListEntity>  orderList; // 订单记录列表
	private  Context mContext; // 上下文
	
	public AllOrderListAdapter( Context context,List<OrderArrayListEntity> orderArray) {
		orderList = orderArray;
		this.mContext = context;

	}
	@Override
	public int getCount() {
		// The row count follows the list size, so getView only receives positions from 0 to
		// size-1.
		return orderList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_all_order_item, null);
			holder = new ViewHolder();
			holder.orderIdText = (TextView) view
					.findViewById(R.id.all_order_item_num);
			holder.lineNameText = (TextView) view
					.findViewById(R.id.all_order_item_linename);
			
			holder.orderTimeText = (TextView) view
					.findViewById(R.id.all_order_item_date);
			
			// Keeping the holder in the tag lets a recycled row skip the findViewById lookups on
			// its next bind.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (orderList != null) {
			// 订单号
			holder.orderIdText.setText("订单号 "+orderList.get(position).getOrderId());
			// 线路名称
			holder.lineNameText.setText(orderList.get(position).getStartName()+" --> "+orderList.get(position).getEndName());
			// 订单时间
			holder.orderTimeText.setText(orderList.get(position).getOrderDate());
		}

		return view;
	}
	/**
	 * Caches one row's TextViews so a recycled row is bound without searching its view tree again.
	 */
	class ViewHolder {
		public TextView orderIdText;    // 订单ID
		public TextView lineNameText;   // 线路名称
		public TextView orderTimeText;  // 订单时间

	}

}
