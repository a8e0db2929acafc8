/*
 * Shows CityAreaEntity items in a spinner, with each name in the shared spinner_item row. getItem
 * hands back the whole entity, so a selection handler can read its pcode and pass it to
 * AreaCheck.selectChild to load the next level.
 */
package com.pelbevo.cbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbevo.cbus.entity.CityAreaEntity;
import com.calmefen.hdbus.R;

import java.util.List;

/**
 * 下拉框适配器：显示每项的名称，getItem 返回该项实体
 */
public class SpinnerAdapter extends BaseAdapter {
	private List<CityAreaEntity> list;
	private Context mContext;

	public SpinnerAdapter(Context mContext, List<CityAreaEntity> list) {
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
		// The position is the id; the area code stays inside the entity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.spinner_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.sp_text_id);
		text.setText(list.get(position).getName());
		return convertView;
	}
}
