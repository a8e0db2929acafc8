/*
 * Base for adapters whose subclasses build each row from a typed data list; the list is held by
 * reference, and getView is left to the subclass.
 */
package com.pelbevo.wbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class XListAdapter<T> extends BaseAdapter {
	protected Context context;
	private List<T> dataList = new ArrayList<T>();

	protected XListAdapter(Context context) {
		this.context = context;
	}

	public List<T> getDataList() {
		return dataList;
	}

	public synchronized void setDataList(List<T> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	protected T getData(int position) {
		return dataList.get(position);
	}

	/**
	 * Positions are offset by one, as when a header occupies position 0: with three items,
	 * positions 1 to 3 map to indices 0 to 2, and any other position gives null.
	 */
	public T getClickedItem(int position) {
		if (position < getCount() + 1 && position - 1 >= 0 && position -1 < getCount())
			return dataList.get(position - 1);
		return null;
	}

	@Override
	public abstract View getView(int i, View view, ViewGroup viewGroup);

}
