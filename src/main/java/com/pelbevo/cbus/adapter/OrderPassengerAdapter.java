/*
 * Lists an order's passengers from four parallel arrays indexed by position: names, phones,
 * boarding stops and codes. The row count comes from the phone array, so the other arrays need at
 * least that many entries. getView inflates a new row on every call without reusing convertView,
 * numbers it from 1, and shows either the code or the name depending on the logged-in user's type
 * from CustomApplication, followed by the phone and boarding stop.
 */
package com.pelbevo.cbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevo.wbus.application.CustomApplication;
import com.calmefen.hdbus.R;

/***
 * 乘客信息适配器
 * 
 */
public class OrderPassengerAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * These point at the views of the row most recently built; every getView call overwrites them.
	 */
	public TextView name, code, phone, upStop, order_pay_num;//姓名/编号/电话/上车地
	public LinearLayout nameLinear;
	public LinearLayout codeLinear;
	String[] names = null;
	String[] phones = null;
	String[] upStops = null;
	private CustomApplication app;
	String[] codes;
	private RelativeLayout relat;

	public OrderPassengerAdapter(Context ctx, String[] name, String[] phone,
			String[] upStop ,String[] code) {
		int i = phone.length;
		app = CustomApplication.sharedApp();
		names = new String[i];
		codes = new String[i];
		phones = new String[i];
		upStops = new String[i];
		// The adapter keeps the caller's arrays themselves, so later changes to them change what
		// rows show.
		names = name;
		codes = code;
		phones = phone;
		upStops = upStop;
		this.mContext = ctx;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return phones.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		convertView = mInflater.inflate(R.layout.adapter_order_passenger_infos_item, null);
		relat = (RelativeLayout) convertView.findViewById(R.id.order_detail_relative);
		order_pay_num = (TextView) convertView.findViewById(R.id.tv01);
		name = (TextView) convertView.findViewById(R.id.order_name_edit1);
		code = (TextView) convertView.findViewById(R.id.order_code_edit1);
		phone = (TextView) convertView.findViewById(R.id.order_phone_edit1);
		upStop = (TextView) convertView.findViewById(R.id.order_upstop_edit1);
		nameLinear = (LinearLayout) convertView.findViewById(R.id.name_linear);
		codeLinear = (LinearLayout) convertView.findViewById(R.id.code_linear);
		relat.setBackgroundResource(R.drawable.passenger_infos_center_image);
		// The number is 1-based, so position 0 shows "1".
		order_pay_num.setText((position + 1) + "");
		// User type "1" shows the code and hides the name row; any other type shows the name and
		// hides the code row. This requires app.userMesEtity and its user type to be non-null.
		if (app.userMesEtity.getUserType().equals("1")) {
			/**客运用户 编号*/
			nameLinear.setVisibility(View.GONE);
			codeLinear.setVisibility(View.VISIBLE);
			code.setText(codes[position]);
		} else {
			/** 个人用户 姓名*/
			nameLinear.setVisibility(View.VISIBLE);
			codeLinear.setVisibility(View.GONE);
			name.setText(names[position]);
		}
		phone.setText(phones[position]);
		upStop.setText(upStops[position]);
		return convertView;
	}
	
	
}
