/*
 * Feeds an ExpandableListView with route groups and their child lines. Each group is a
 * LineListDataEntity whose getData() list holds the children, which are cast to
 * LineListDetailEntity when bound. Group rows show the start and end names, a child count and an
 * arrow image that follows the expansion state, plus the line number when type is "1". Child rows
 * show a 1-based index, the boarding and alighting stations, the first departure time and the
 * price, and they hide a divider on the last child. Group and child ids are simply positions.
 */
package com.pelbevo.cbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevo.cbus.entity.LineListDataEntity;
import com.pelbevo.cbus.entity.LineListDetailEntity;
import com.calmefen.hdbus.R;

import java.util.List;

public class LineListAdapter extends BaseExpandableListAdapter {

	private Context mContext; // 上下文
	/**
	 * getGroupView compares this with "1"; any other value hides the line-number field. It must
	 * not be null, since equals is called on it.
	 */
	private String type; // 1普通线路 2 定制线路

	private List<LineListDataEntity> dataList;

	public LineListAdapter(Context ctx, List<LineListDataEntity> list,
			String type) {
		mContext = ctx;
		dataList = list;
		this.type = type;
	}

	@Override
	public int getGroupCount() {
		return dataList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An empty dataList returns 0 without calling getData, so no group is indexed.
		return dataList.size() == 0 ? 0 : dataList.get(groupPosition).getData()
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		return dataList.size() == 0 ? 0 : dataList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return dataList.get(groupPosition).getData().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is only the child position, so children in different groups share ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_line_item, null);
			holder = new ViewHolder();
			holder.start = (TextView) view.findViewById(R.id.stop_start);
			holder.end = (TextView) view.findViewById(R.id.stop_end);
			holder.lineNo = (TextView) view.findViewById(R.id.line_no);
			holder.num = (TextView) view.findViewById(R.id.line_num);
			holder.groupFlag = (ImageView) view.findViewById(R.id.group_flag);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Visibility is set in both branches because a recycled group row may come from a group of
		// a different kind.
		if (type.equals("1")) {
			holder.lineNo.setVisibility(View.VISIBLE);
			holder.lineNo.setText("公交：" + dataList.get(groupPosition).getLineNo());
		} else {
			holder.lineNo.setVisibility(View.GONE);
		}
		holder.start.setText(dataList.get(groupPosition).getStartName());
		holder.end.setText(dataList.get(groupPosition).getEndName());
		// The count comes from getChildrenCount; for example, a group with 3 children shows
		// "共3条线路".
		holder.num.setText("共" + getChildrenCount(groupPosition) + "条线路");

		// The arrow image is chosen on every bind so it matches isExpanded even on recycled rows.
		if (isExpanded) {

			holder.groupFlag.setImageResource(R.drawable.group_open);
		} else {
			holder.groupFlag.setImageResource(R.drawable.arrow_selector);
		}

		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder1 holder;
		if (view == null) {

			view = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_line_item_sub, null);
			holder = new ViewHolder1();
			holder.textViewNum = (TextView) view
					.findViewById(R.id.line_num_sub_bg);
			holder.textViewOnstation = (TextView) view
					.findViewById(R.id.openline_item_sub_onstation);
			holder.textViewOffstation = (TextView) view
					.findViewById(R.id.openline_item_sub_offstation);
			holder.textViewTime = (TextView) view
					.findViewById(R.id.openline_item_sub_starttime);
			holder.textViewPrice = (TextView) view
					.findViewById(R.id.openline_item_sub_price);
			holder.v01 = view.findViewById(R.id.v01);
			view.setTag(holder);

		} else {
			holder = (ViewHolder1) view.getTag();
		}

		// The index is 1-based, so the first child in each group shows "1".
		holder.textViewNum.setText(String.valueOf(childPosition + 1));
		holder.textViewOnstation.setText(((LineListDetailEntity) dataList.get(groupPosition).getData()
				.get(childPosition)).getOnStation());
		holder.textViewOffstation.setText(((LineListDetailEntity) dataList.get(groupPosition).getData()
				.get(childPosition)).getOffStation());
		// The departure time may hold several comma-separated times, and only the first is shown.
		// For example, "07:30,08:00" becomes "07:30发车"; a value without a comma is shown whole.
		holder.textViewTime
				.setText(((LineListDetailEntity) dataList.get(groupPosition).getData()
						.get(childPosition)).getDepartureTime().split(",")[0]
						+ "发车");
		holder.textViewPrice.setText(((LineListDetailEntity) dataList.get(groupPosition).getData()
				.get(childPosition)).getPrice());

		// A child is last when its position equals size - 1. Only then is the divider v01 hidden,
		// and it is made visible otherwise so a recycled row does not keep a hidden divider.
		if  (dataList.get(groupPosition).getData().size() - 1   ==  childPosition) {
			holder.v01.setVisibility(View.GONE);
		} else {
			holder.v01.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewHolder {
		public TextView start; // 起点
		public TextView end; // 终点
		public TextView lineNo; // 公交号
		public TextView num; // 数量
		public ImageView groupFlag; // 箭头
	}

	/**
	 * Caches the views of one child row, including the divider v01 that is hidden on the last
	 * child.
	 */
	class ViewHolder1 {
		public TextView textViewNum;
		public TextView textViewOnstation;
		public TextView textViewOffstation;
		public TextView textViewTime;
		public TextView textViewPrice;
		public View v01;

	}
}
