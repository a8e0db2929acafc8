/*
 * Backs an expandable list in which each group is a StopGroup, shown by its next-stop name and its
 * line count. Each child is a BusOnline line, shown with its start and end stops and how far away
 * the nearest vehicle is. refreshData copies in only groups that have lines, and the group and
 * child methods index into that filtered list by position.
 */
package com.pelbevo.wbus.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevo.wbus.model.BusOnline;
import com.pelbevo.wbus.model.StopGroup;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

public class BusStopDetailAdapter extends BaseExpandableListAdapter {
	private List<StopGroup> stopGroups = new ArrayList<StopGroup>();

	private Context mContext;

	public BusStopDetailAdapter(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	public int getGroupCount() {
		return stopGroups == null ? 0 : stopGroups.size();
	}

	/**
	 * Keeps only groups with at least one line, so no header shows a count of zero; a null
	 * argument just empties the list. No change notification is sent here, so the list shows the
	 * new groups once notifyDataSetChanged is called or it redraws.
	 */
	public void refreshData(List<StopGroup> stopgroup) {
		stopGroups.clear();
		if(stopgroup!=null){
			for (StopGroup stopGroup: stopgroup) {
				if(stopGroup.getLines().size()>0)
					stopGroups.add(stopGroup);
			}
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// When any group exists, groupPosition is assumed to be within range.
		return getGroupCount() == 0 ? 0 : stopGroups.get(groupPosition)
				.getLines().size();

	}

	@Override
	public Object getGroup(int groupPosition) {
		// An empty list returns the Integer 0 instead of a StopGroup.
		return stopGroups.size() == 0 ? 0 : stopGroups.get(groupPosition);
	}

	@Override
	public BusOnline getChild(int groupPosition, int childPosition) {
		return (BusOnline) stopGroups.get(groupPosition).getLines().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, and hasStableIds reports them as stable.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewHolder1 {
		public TextView lineName;
		public TextView startStop;
		public TextView endStop;
		public TextView nearestText;
	}

	class ViewHolder {
		public TextView stopName;
		public TextView lineNum;
		public ImageView stopGroupFlag;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.adapter_bus_stop_group, null);
			holder = new ViewHolder();
			holder.stopName = (TextView) view.findViewById(R.id.stop_name);
			holder.lineNum = (TextView) view.findViewById(R.id.line_num);
			holder.stopGroupFlag = (ImageView) view
					.findViewById(R.id.stop_group_flag);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.stopName.setText(stopGroups.get(groupPosition).getNextStop());
		// The header reads "N lines in total", with N taken from getChildrenCount.
		holder.lineNum.setText("共" + getChildrenCount(groupPosition) + "条线路");
		if (isExpanded) {
			holder.stopGroupFlag.setImageResource(R.drawable.stop_selected_open);
		} else {
			holder.stopGroupFlag
					.setImageResource(R.drawable.stop_selected_close);
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder1 holder;
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.adapter_bus_stop_detail, null);
			holder = new ViewHolder1();
			holder.lineName = (TextView) view.findViewById(R.id.bus_line_name);
			holder.startStop = (TextView) view
					.findViewById(R.id.bus_line_start_stop_name);
			holder.endStop = (TextView) view
					.findViewById(R.id.bus_line_end_stop_name);
			holder.nearestText = (TextView) view.findViewById(R.id.bus_line_stop_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder1) view.getTag();
		}
		BusOnline line = getChild(groupPosition, childPosition);
		holder.lineName.setText(line.getLineName());
		holder.startStop.setText(line.getStartStopName());
		holder.endStop.setText(line.getEndStopName());
		
		// Status codes from getLeftStopNum: -2 means not yet departed, -3 no vehicle data, 0
		// arrived, and -1 arriving soon. Any other value is shown as the number of stops left; for
		// example, 3 renders "nearest one still 3 stops" with the 3 in orange.
		int num = line.getLeftStopNum();
		if (num == -2) {
			holder.nearestText.setText(Html.fromHtml(
					"<font color=#c0c0c0>尚未发车</font>"));
		} else if (num == -3) {
			holder.nearestText.setText(Html.fromHtml(
					"<font color=#c0c0c0>暂无车辆数据</font>"));
		} else if (num == 0) {
			holder.nearestText.setText(Html.fromHtml("<font color=#f99120>已到站</font>"));
		}
		else if(num == -1){
			holder.nearestText.setText(Html.fromHtml("<font color=#f99120>即将到达</font>"));
			
		} else {
			holder.nearestText.setText(Html.fromHtml("<font color=#c0c0c0>最近一辆</font>"
					+"<font color=#c0c0c0>还有 </font>"
					+"<font color=#f99120>"+num+"</font>"
					+"<font color=#c0c0c0> 站</font>"));
		}
		return view;
	}
}
