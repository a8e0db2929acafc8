/*
 * Lists the plans of one route search result, which may be transit, driving or walking. The result
 * is stored untyped, and each method branches on its runtime type. getView inflates or reuses a
 * row, then fills a numbered label, a distance and time line, and a description. For transit plans
 * the description is the chain of line titles joined by an inline icon supplied by imageGetter.
 */
package com.pelbevo.wbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.calmefen.hdbus.R;

import java.text.DecimalFormat;

public class TransResultAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private Object res;
	
	/**
	 * Every img tag gets the same drawable whatever its source, drawn at full width but half its
	 * height.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() { 
		@Override 
		public Drawable getDrawable(String source) { 
			Drawable d = mContext.getResources().getDrawable(R.drawable.trans_stop_orientation); 
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight() / 2); 
			return d; 
		} 
	};

	public TransResultAdapter(Context context) {
		this.mContext = context;
		mInflater = ((Activity) mContext).getLayoutInflater();
	}
	
	/**
	 * It does not notify observers; callers refresh the list themselves.
	 */
	public void setTransitRouteResult(Object res) {
		this.res = res;
	}
	
	public Object getAllPlans() {
		return res;
	}
	
	@Override
	public int getCount() {
		// A null result fails every instanceof check, so the count falls to 0; any other type also
		// yields 0.
		if (res instanceof MKTransitRouteResult) {
			return null == res ? 0 : ((MKTransitRouteResult) res).getNumPlan();
		} 
		if (res instanceof MKDrivingRouteResult) {
			return null == res ? 0 : ((MKDrivingRouteResult) res).getNumPlan();
		} 
		if (res instanceof MKWalkingRouteResult) {
			return null == res ? 0 : ((MKWalkingRouteResult) res).getNumPlan();
		} 
		return 0;
	}

	@Override
	public Object getItem(int position) {
		
		if (res instanceof MKTransitRouteResult) {
			return null == res ? 0 : ((MKTransitRouteResult) res).getPlan(position);
		} 
		if (res instanceof MKDrivingRouteResult) {
			return null == res ? 0 : ((MKDrivingRouteResult) res).getPlan(position);
		} 
		if (res instanceof MKWalkingRouteResult) {
			return null == res ? 0 : ((MKWalkingRouteResult) res).getPlan(position);
		} 
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_trans_result, null);
			holder = new ViewHolder();
			holder.orderView = (TextView) convertView.findViewById(R.id.order_text);
			holder.distanceView = (TextView) convertView.findViewById(R.id.distance_text);
			holder.discribleView = (TextView) convertView.findViewById(R.id.discrible_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (res instanceof MKTransitRouteResult) {
			MKTransitRoutePlan s_plan = (MKTransitRoutePlan) getItem(position);
			int distance = 0;
			String content = "";
			// Distance sums every route segment and every line, then is divided by 1000 and shown
			// with two decimals: 1200 plus 2350 gives 3.55.
			int routeLen = s_plan.getNumRoute();
			for (int i = 0; i < routeLen; i++) {
				distance += s_plan.getRoute(i).getDistance();
			}
			int stepLen = s_plan.getNumLines();
			for (int i = 0; i < stepLen; i++) {
				MKLine line = s_plan.getLine(i);
				distance += line.getDistance();
				// Titles after the first are preceded by an img tag, so imageGetter draws an icon
				// between consecutive lines.
				if ( 0 != i) {
					content = content + " <img src=''></img> " + line.getTitle();
				} else {
					content = content + line.getTitle();
				}
			}
			holder.discribleView.setText(Html.fromHtml(content, imageGetter, null));
			// Time is divided by 60 with integer division, so 125 gives 2.
			holder.distanceView.setText("共" + new DecimalFormat("0.00").format((double)distance / 1000) + "公里           " + s_plan.getTime() / 60 + "分钟");
			holder.orderView.setText(posToOrder(position));
		} 
		if (res instanceof MKWalkingRouteResult) {
			MKRoutePlan plan = (MKRoutePlan) getItem(position);
			holder.discribleView.setText(Html.fromHtml("步行"));
			// Walking distance is shown as the raw integer, while driving distance below is
			// divided by 1000 and shown with two decimals.
			holder.distanceView.setText("共" + plan.getDistance() + "米" + "      大约" + plan.getTime() / 60 + "分钟" + " ");
			holder.orderView.setText(posToOrder(position));
		} 
		if (res instanceof MKDrivingRouteResult) {
			MKRoutePlan plan = (MKRoutePlan) getItem(position);
			holder.discribleView.setText(Html.fromHtml("驾车"));
			holder.distanceView.setText("共" + new DecimalFormat("0.00").format((double)plan.getDistance() / 1000) + "公里" + "      大约" + plan.getTime() / 60 + "分钟" + " ");
			holder.orderView.setText(posToOrder(position));
		} 
		return convertView;
	}
	
	/**
	 * Numbers rows from one, with a leading zero below ten, so position 0 gives 01 and position 9
	 * gives 10, in a fixed colour.
	 */
	private Spanned posToOrder(int position) {
		return Html.fromHtml("<font color=#87c8ff>" + (((position + 1) < 10) ? "0" : "") + (position + 1) + "</font>");
	}
	
	class ViewHolder {
		private TextView orderView;
		private TextView distanceView;
		private TextView discribleView;
	}

}
