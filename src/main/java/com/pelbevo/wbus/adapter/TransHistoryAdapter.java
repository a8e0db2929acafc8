/*
 * Shows saved transfer records as a list, each row giving a start and an end position. Callers
 * replace the contents through setData, and each row view is inflated once and then reused, with
 * its two text views cached in a holder.
 */
package com.pelbevo.wbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbevo.wbus.model.Transfer;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

public class TransHistoryAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Transfer> list = new ArrayList<Transfer>(); 

	public TransHistoryAdapter(Context context) {
		this.mContext = context;
		mInflater = ((Activity) mContext).getLayoutInflater();
	}

	/**
	 * Copies the items into the adapter's own list and leaves it empty for a null argument; it
	 * does not notify observers, so callers refresh the view themselves.
	 */
	public void setData(List<Transfer> list) {
		clearData();
		if (list != null)
			this.list.addAll(list);
	}

	public void clearData() {
		this.list.clear();
	}
	
	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}
	
	@Override
	public Transfer getItem(int position) {
		// Returns null for an empty list or for the position just past the end; any other
		// out-of-range position still throws from list.get.
		if (list.size() <= 0 || list.size() == position) {
			return null;
		} 
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_trans_history, null);
			holder = new ViewHolder();
			holder.start = (TextView) convertView.findViewById(R.id.start_position);
			holder.end = (TextView) convertView.findViewById(R.id.end_position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Transfer trans = list.get(position);
		holder.start.setText(trans.getStartPosition());
		holder.end.setText(trans.getEndPosition());
		return convertView;
	}

	class ViewHolder {
		private TextView start;
		private TextView end;
	}

}
