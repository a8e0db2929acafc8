/*
 * Backs a spinner with a plain string array. getCount, getItem and getView all index the same
 * array, so position n both shows and returns data[n]. The shared spinner_item row is inflated
 * only when no recycled view is given.
 */
package com.pelbevo.cbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmefen.hdbus.R;

/**
 * 上车站点下拉框适配器：显示字符串数组
 */
public class Spinner1Adapter extends BaseAdapter {
	private String[] data;
	private Context mContext;

	public Spinner1Adapter(Context mContext, String[] data) {
		this.mContext = mContext;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		// The array index serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.spinner_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.sp_text_id);
		text.setText(data[position]);
		return convertView;
	}
}
