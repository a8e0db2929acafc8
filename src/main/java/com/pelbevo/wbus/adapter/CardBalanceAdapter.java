/*
 * Lists a card's trade records as rows showing a date and an amount. setDataList stores the
 * caller's list, and getView formats each record's time and its amount, divided by 100 and
 * followed by 元.
 */
package com.pelbevo.wbus.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbevo.core.nfc.CommonUtils;
import com.pelbevo.core.nfc.WhtCardTradeRecord;
import com.calmefen.hdbus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CardBalanceAdapter extends BaseAdapter {
	private List<WhtCardTradeRecord> list = new ArrayList<WhtCardTradeRecord>();
	/**
	 * A single holder field shared by all rows and reassigned on every getView call.
	 */
	ViewHolder holder = null;
	protected LayoutInflater inflater;

	public CardBalanceAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Stores the reference only and sends no notification, so rows change on screen after
	 * notifyDataSetChanged.
	 */
	public void setDataList(List<WhtCardTradeRecord> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public WhtCardTradeRecord getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_card, null);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.card_use_date);
			holder.price = (TextView) convertView.findViewById(R.id.card_use_price);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		WhtCardTradeRecord card = list.get(position);
		// A null record leaves the reused row's previous text in place.
		if(null != card){
			// Date and time are separated by four spaces.
			SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
			holder.date.setText(time.format(card.getTradeTime()));
			// The amount is read as an int and divided by 100 before formatting; for example, 250
			// becomes 2.5 and is then passed to toAmountString.
			String price = CommonUtils.toAmountString(card.getTradeAmount().intValue()/100f);
			holder.price.setText(price+"元");
		}
		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView price;
	}

}
