/*
 * Lists ringtone titles and marks one selected row in blue. selectRecord stores the index and
 * redraws. getSelectedRecord maps that index back to an entry, or gives null when it is unset or
 * out of range. Replacing the data clears the selection.
 */
package com.pelbevo.wbus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbevo.wbus.model.RingEneity;
import com.calmefen.hdbus.R;

import java.util.List;

/**
 * 提示音列表：每行显示铃声名称，选中的一行高亮
 */
public class RingstoreAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<RingEneity> list;
	/**
	 * An index into list. -1 means nothing is selected.
	 */
	private int selectedPosition = -1; // 选中的行，-1 为未选择

	public RingstoreAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<RingEneity> list) {
		this.list = list;
		// Cleared so an index from the old list cannot point into the new one.
		selectedPosition = -1;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows before setData.
		return list == null ? 0 : list.size();
	}

	@Override
	public RingEneity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 记录选中的铃声并刷新列表
	 */
	public void selectRecord(int position) {
		selectedPosition = position;
		// Redraws the rows so the colour change shows at once.
		notifyDataSetChanged();
	}

	/**
	 * 选中的铃声，未选择时为null
	 */
	public RingEneity getSelectedRecord() {
		// Any index outside the list gives null. For example, selectedPosition 3 with 3 entries
		// returns null.
		if (selectedPosition < 0 || selectedPosition >= getCount()) {
			return null;
		}
		return list.get(selectedPosition);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView ringName;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_ring, null);
		}
		// Looked up on every call because there is no view holder. The title and colour are both
		// set each time, so recycled rows never keep a stale highlight.
		ringName = (TextView) convertView.findViewById(R.id.ringname);
		ringName.setText(getItem(position).getTitle());
		// 选中的铃声用蓝色显示
		ringName.setTextColor(position == selectedPosition ? Color.parseColor("#0091ff") : Color.parseColor("#333333"));
		return convertView;
	}

}
