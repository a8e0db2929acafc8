/*
 * Binds refund records to list rows that show order id, route, order date, passenger name, refund
 * amount and a status label whose colour depends on the status code. Each row's date field gets a
 * click listener. Depending on the record's state code, it either shows a toast or opens
 * CalendarDetailActivity with the refund start and end dates and the refund date list. Rows are
 * recycled through a ViewHolder in the view tag, so every field, including the listener and the
 * text colour, is set again on each bind.
 */
package com.pelbevo.cbus.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.cbus.entity.RefundItemEntity;
import com.pelbevo.cbus.ui.CalendarDetailActivity;
import com.pelbevo.core.util.Tools;
import com.pelbevo.core.util.ValidateUtils;
import com.calmefen.hdbus.R;

import java.util.List;

public class AllRefundListAdapter extends BaseAdapter {

	private List<RefundItemEntity> refundList; // 退款记录列表
	private Context mContext; // 上下文

	public AllRefundListAdapter(Context context,
			List<RefundItemEntity> refundArray) {

		refundList = refundArray;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return refundList.size();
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
					R.layout.adapter_all_refund_item, null);
			holder = new ViewHolder();
			holder.orderIdText = (TextView) view
					.findViewById(R.id.all_refund_item_num);
			holder.lineNameText = (TextView) view
					.findViewById(R.id.all_refund_item_linename);

			holder.orderTimeText = (TextView) view
					.findViewById(R.id.all_refund_item_time);
			holder.refundUserText = (TextView) view
					.findViewById(R.id.all_refund_item_user);

			holder.refundDateText = (TextView) view
					.findViewById(R.id.all_refund_item_date);
			holder.refundMoneyText = (TextView) view
					.findViewById(R.id.all_refund_item_money);

			holder.refundStateText = (TextView) view
					.findViewById(R.id.all_refund_item_state);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (refundList != null) {
			// 订单号
			holder.orderIdText.setText("订单号 "
					+ refundList.get(position).getOrderId());
			// 线路名称
			holder.lineNameText.setText(refundList.get(position).getStartName()
					+ " --> " + refundList.get(position).getEndName());
			// 订单时间
			holder.orderTimeText.setText(refundList.get(position)
					.getOrderDate());

			// 乘车人
			holder.refundUserText
					.setText(refundList.get(position).getUserName());

			// 退款日期 State 1,2
			holder.refundDateText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The click is decided by getState(), not getStatus(): "0" shows a
					// date-pending toast, "1" or "2" opens the calendar when both dates exist, and
					// any other value shows the no-refund-date toast. The listener reads
					// refundList at click time using the captured final position.
					if (refundList.get(position).getState().equals("0")) {
						Toast.makeText(mContext, "日期待定", Toast.LENGTH_SHORT)
								.show();

					} else if (refundList.get(position).getState().equals("1")
							|| refundList.get(position).getState().equals("2")) {

						// 退款开始日期
						String startDate = refundList.get(position)
								.getStartTime();
						// 退款结束日期
						String endDate = refundList.get(position).getEndTime();

						// Both dates must be non-empty; if either one is empty, the calendar is
						// not opened and the same no-refund-date toast as for unknown states is
						// shown.
						if (ValidateUtils.isNotEmpty(startDate)
								&& ValidateUtils.isNotEmpty(endDate)) {
							// CalendarDetailActivity reads these extras by key: accessMode and
							// calendarState are both "2", goDate is empty, and userSelectedGoDate
							// carries the refund dates that Tools.String2List converts from
							// getDataList().
							Intent calendarIntent = new Intent(mContext,
									CalendarDetailActivity.class);

							// 传递数据
							// 接入方式
							calendarIntent.putExtra("accessMode", "2");
							// 设置日历选择模式
							calendarIntent.putExtra("calendarState", "2");

							// 退款开始日期
							calendarIntent.putExtra("startDate", startDate);
							// 退款结束日期
							calendarIntent.putExtra("endDate", endDate);
							// 可供选择的出发日
							calendarIntent.putExtra("goDate", "");

							// 退款日期
							calendarIntent.putExtra("userSelectedGoDate",
									Tools.String2List(refundList.get(position)
											.getDataList()));

							mContext.startActivity(calendarIntent);
						} else {
							Toast.makeText(mContext, "无退款日期", Toast.LENGTH_SHORT)
									.show();
						}

					} else {
						Toast.makeText(mContext, "无退款日期", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

			// 退款金额
			holder.refundMoneyText.setText(refundList.get(position)
					.getTotalPrice() + "元");
			// 退款状态
			String state = refundList.get(position).getStatus();

			// Status codes map to labels: "1" applying, "2" and "4" both refunding, "3" refunded,
			// "5" failed, "6" rejected, anything else unknown. Codes 1, 2 and 4 share one colour,
			// 3 and unknown share another, and 5 and 6 share a third. For example, status "4"
			// renders exactly like "2". Each branch sets both the text and the colour, so a
			// recycled row never keeps the previous record's colour.
			if (state.equals("1")) {
				// 申请中
				holder.refundStateText.setText("申请中");
				holder.refundStateText.setTextColor(Color
						.parseColor("#f99200"));
			} else if (state.equals("2") || state.equals("4")) {
				// 退款中
				holder.refundStateText.setText("退款中");
				holder.refundStateText.setTextColor(Color
						.parseColor("#f99200"));
			} else if (state.equals("3")) {
				// 已退款
				holder.refundStateText.setText("已退款");
				holder.refundStateText.setTextColor(Color
						.parseColor("#777777"));
			} else if (state.equals("5")) {
				// 退款失败
				holder.refundStateText.setText("退款失败");
				holder.refundStateText.setTextColor(Color
						.parseColor("#992211"));
			} else if (state.equals("6")) {
				// 已驳回
				holder.refundStateText.setText("退款驳回");
				holder.refundStateText.setTextColor(Color
						.parseColor("#992211"));
			} else {
				holder.refundStateText.setText("未知");
				holder.refundStateText.setTextColor(Color
						.parseColor("#777777"));
			}

		}

		return view;
	}

	/**
	 * Holds the seven TextViews of one refund row; the outer adapter can read the private fields
	 * because Java gives an enclosing class access to its inner class's private members.
	 */
	class ViewHolder {
		private TextView orderIdText; // 订单ID
		private TextView lineNameText; // 线路名称
		private TextView orderTimeText; // 订单时间
		private TextView refundDateText; // 退款日期

		private TextView refundUserText; // 乘车人
		private TextView refundStateText; // 退款状态
		private TextView refundMoneyText; // 退款金额

	}
}
