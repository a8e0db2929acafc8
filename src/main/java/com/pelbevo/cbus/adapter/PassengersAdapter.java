/*
 * Fills a list view from a caller-supplied list of PassengerDetailEntity, binding each entity's
 * name into one TextView per row. A row view is inflated only when the framework passes no
 * convertView; otherwise the recycled view is rebound to the new position.
 */
package com.pelbevo.cbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbevo.cbus.entity.PassengerDetailEntity;
import com.calmefen.hdbus.R;

import java.util.List;

/**
 * 乘客须知列表adapter：每行显示标题
 */
public class PassengersAdapter extends BaseAdapter {
	/**
	 * Held by reference, so caller changes show only after the adapter is told its data changed.
	 */
	private List<PassengerDetailEntity> list;
	private Context mContext;

	public PassengersAdapter(Context mContext, List<PassengerDetailEntity> list) {
		this.mContext = mContext;
		this.list = list;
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
		// The position doubles as the id, so ids stay stable only while the list order does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_passengers_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.passengers_textview);
		title.setText(list.get(position).getName());
		return convertView;
	}
}
