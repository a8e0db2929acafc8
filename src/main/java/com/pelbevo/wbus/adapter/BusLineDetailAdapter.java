/*
 * Draws a bus line's stops as a list; each row shows the stop name written vertically, its order
 * number, a track segment, and markers for buses at the stop or on the way to the next stop.
 * refreshBusStop supplies the stops and clears both the current stop and the displayed current
 * stop. refreshBusLive groups the live buses into onlineMap and then passes the current stop to
 * the handler. The current stop decides row colours: the current stop itself is orange, lower
 * orders are blue, higher orders are gray. getNeaybyText uses the grouped buses to describe the
 * nearest bus approaching the current stop.
 */
package com.pelbevo.wbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevo.wbus.model.BusLive;
import com.pelbevo.wbus.model.BusStop;
import com.pelbevo.wbus.ui.BusLineDetailActivity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusLineDetailAdapter extends BaseAdapter {
	private List<BusStop> stops;
	private List<BusLive> buses;
	private BusStop currentStop;// 当前站
	private BusStop displayCurrentStop;// 显示的当前站
	/**
	 * Each key is a stop order joined with an arrived flag, so order 5 with arrived 1 becomes
	 * "51". Each value is the number of buses at that spot, stored as a string.
	 */
	private Map<String, String> onlineMap = new HashMap<String, String>();
	private int blue, gray, orange,toumin;
	private BusLineDetailActivity.BusDetailHandler mhandler;
	private LayoutInflater mInflater;
	/**
	 * When non-empty, this list overrides the order number shown for each position, indexed by
	 * position.
	 */
	public List<Integer> orderList = new ArrayList<Integer>();

	public BusLineDetailAdapter(Context context, BusLineDetailActivity.BusDetailHandler handler) {
		this.mhandler = handler;
		mInflater = ((Activity) context).getLayoutInflater();

		Resources re = context.getResources();
		blue = re.getColor(R.color.color_blue);
		gray = re.getColor(R.color.color_gray);
		orange = re.getColor(R.color.system_orange);
		toumin = re.getColor(R.color.detail_toumin);
	}

	/**
	 * Both current-stop fields are cleared because they must be objects from the new list. The
	 * caller must call notifyDataSetChanged.
	 */
	public void refreshBusStop(List<BusStop> stops) {
		this.stops = stops;
		this.currentStop = null;
		this.displayCurrentStop = null;
	}

	/**
	 * The handler is called even when currentStop is null.
	 */
	public void refreshBusLive(List<BusLive> buses) {
		initOnlineMap(buses);
 
		mhandler.handBusNeayby(currentStop);// 回调activity的handler方法
	}

	public ArrayList<BusStop> getStops() {
		return (ArrayList<BusStop>) this.stops;
	}

	public BusStop getCurrentStop() {
		return currentStop;
	}
	
	public BusStop getDisplayCurrentStop() {
		return displayCurrentStop;
	}

	/**
	 * Matches by name, and the first matching stop wins; the handler is told about the match. When
	 * nothing matches, it returns false and leaves currentStop unchanged.
	 */
	public boolean setCurrentStopName(String currentStopName) {
		if (stops == null || currentStopName == null) {
			return false;
		}
		for (BusStop stop : stops) {
			if (currentStopName.equals(stop.getStopName())) {
				currentStop = stop;
				mhandler.handLocationToStop(stop);
				return true;
			}
		}
		return false;
	}

	public void setOrderList(List<Integer> orderList) {
		this.orderList = orderList;
	}
	
	/**
	 * A stop that is not in the list is ignored, leaving the current stop unchanged.
	 */
	public void setCurrentStop(BusStop busStop) {
		if ((busStop != null) && (stops != null) && (stops.contains(busStop))) {
			currentStop = busStop;
		}
	}
	
	public void setDisplayCurrentStop(BusStop busStop) {
		if ((busStop != null) && (stops != null) && (stops.contains(busStop))) {
			displayCurrentStop = busStop;
		}
	}

	@Override
	public int getCount() {
		return stops == null ? 0 : stops.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.adapter_bus_line_detail, null);
			holder = new ViewHolder();
			holder.bus_move_num = (TextView) view
					.findViewById(R.id.bus_move_num);
			holder.bus_move_image = (ImageView) view
					.findViewById(R.id.bus_move_image);
			holder.bus_stop_num = (TextView) view
					.findViewById(R.id.bus_stop_num);
			holder.bus_stop_image = (ImageView) view
					.findViewById(R.id.bus_stop_image);
			holder.bus_stop_point = (ImageView) view
					.findViewById(R.id.bus_stop_point);
			holder.bus_order = (TextView) view.findViewById(R.id.bus_order);
			holder.bus_stop_name = (Button) view
					.findViewById(R.id.bus_stop_name);
			holder.bus_line_stop = (ImageView) view
					.findViewById(R.id.bus_line_stop);
			holder.bus_line_move = (ImageView) view
					.findViewById(R.id.bus_line_move);
			holder.metro_no1 = (ImageView) view.findViewById(R.id.metro_no1);
			holder.metro_no2 = (ImageView) view.findViewById(R.id.metro_no2);
			holder.metro_no4 = (ImageView) view.findViewById(R.id.metro_no4);

			// These listeners are attached once at inflation. They read the BusStop from the
			// button's tag, which is reset on every bind, so they always act on the stop the row
			// currently shows.
			holder.bus_stop_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BusStop currentStop = (BusStop) v.getTag();
					mhandler.handStopClick(currentStop);
				}
			});
			holder.bus_stop_name
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							mhandler.handStopLongClick((BusStop) v.getTag());
							return true;
						}
					});

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		BusStop busStop = stops.get(position);
		String stopName = busStop.getStopName();
		String displayName = "";
		// Puts each character of the name on its own line, so "ABC" becomes "A\nB\nC". An empty
		// name yields an empty label.
		char[] c = stopName.toCharArray();
		for (int i = 0; i < c.length; ++i) {
			if(i==c.length-1){
				displayName += c[i];
			}else{
				displayName += c[i] + "\n";
			}
		}
		holder.bus_stop_name.setText(displayName);
		holder.bus_stop_name.setTag(busStop);
		holder.metro_no1.setVisibility(View.GONE);
		holder.metro_no2.setVisibility(View.GONE);
		holder.metro_no4.setVisibility(View.GONE);
		int order = busStop.getOrder();
		// Falls back to the stop's own order number when no override list has been set.
		if (orderList.size() <= 0) {
			holder.bus_order.setText(String.valueOf(order)); // 站点顺序号
		} else {
			holder.bus_order.setText(""
					+ String.valueOf(orderList.get(position))); // 站点顺序号
		}
		// The value is -1 when there is no current stop, so every stop with an order above -1
		// takes the gray "after" branch.
		int currentStopOrder = (currentStop == null ? -1 : currentStop
				.getOrder());
		// This is an identity comparison, so currentStop must be the same object held in stops.
		// setCurrentStop and setCurrentStopName both guarantee that.
		if (busStop == currentStop) { // 当前站背景
			holder.bus_stop_point.setImageResource(R.drawable.bus_stop_active);
			holder.bus_stop_name.setTextColor(orange);
			holder.bus_order.setTextColor(orange);
			// 替换背景图片
			if (position == 0) {// 首站
				holder.bus_line_stop
						.setBackgroundResource(R.drawable.bus_line_checked);
				holder.bus_line_move
						.setBackgroundResource(R.drawable.bus_line_after);
			} else if (position == this.getCount() - 1) {

				holder.bus_line_stop
						.setBackgroundResource(R.drawable.bus_line_end_check);
				holder.bus_line_move.setBackgroundColor(toumin);
			} else {
				holder.bus_line_stop
						.setBackgroundResource(R.drawable.bus_line_cross);
				holder.bus_line_move
						.setBackgroundResource(R.drawable.bus_line_after);
			}

		} else if (order < currentStopOrder) { // 当前站之前背景
			// The displayed current stop gets its own marker but keeps the colours of its side of
			// the real current stop.
			if (busStop == displayCurrentStop) { // 镜像显示的当前站
				holder.bus_stop_point
						.setImageResource(R.drawable.bus_stop_current);
			} else {
				holder.bus_stop_point.setImageResource(R.drawable.bus_stop_move);
			}

			holder.bus_stop_name.setTextColor(blue);
			holder.bus_order.setTextColor(blue);
			if (position == 0) { // 首站
				holder.bus_line_stop
						.setBackgroundResource(R.drawable.bus_line_nocheck);
			} else {// 替换背景图片
				holder.bus_line_stop
						.setBackgroundResource(R.drawable.bus_line_before);
			}
			holder.bus_line_move
					.setBackgroundResource(R.drawable.bus_line_before);
		} else if (order > currentStopOrder) { // 当前站之后背景
			if (busStop == displayCurrentStop) { // 镜像显示的当前站
				holder.bus_stop_point
						.setImageResource(R.drawable.bus_stop_current);
			} else {
				holder.bus_stop_point
						.setImageResource(R.drawable.bus_stop_normal);
			}
			holder.bus_stop_name.setTextColor(gray);
			holder.bus_order.setTextColor(gray);
			if (position == this.getCount() - 1) { // 末站
				holder.bus_line_stop
						.setBackgroundResource(R.drawable.bus_line_end_nocheck);
				holder.bus_line_move.setBackgroundColor(toumin);
			} else if (position == 0) {// 首站
				holder.bus_line_stop
						.setBackgroundResource(R.drawable.bus_line_checked);
				holder.bus_line_move
						.setBackgroundResource(R.drawable.bus_line_after);
			} else {
				holder.bus_line_stop
						.setBackgroundResource(R.drawable.bus_line_after);
				holder.bus_line_move
						.setBackgroundResource(R.drawable.bus_line_after);
			}
		}

		// Key order+"1" holds buses that have arrived at this stop. A count of "1" shows the bus
		// icon without a number; larger counts also show the number.
		String busNum = onlineMap.get(busStop.getOrder() + "" + 1);
		if (busNum != null) {
			if (busNum.equals("1")) {
				holder.bus_stop_num.setVisibility(View.INVISIBLE);
			} else {
				holder.bus_stop_num.setVisibility(View.VISIBLE);
				holder.bus_stop_num.setText(busNum);
			}
			// Buses beyond the current stop are drawn grey, but only when a current stop exists.
			if ((order > currentStopOrder) && (currentStopOrder != -1)) {
				holder.bus_stop_image.setImageResource(R.drawable.bus_grey);
			} else {
				holder.bus_stop_image.setImageResource(R.drawable.bus_stop);
			}
			holder.bus_stop_image.setVisibility(View.VISIBLE);
		} else {
			holder.bus_stop_num.setVisibility(View.INVISIBLE);
			holder.bus_stop_image.setVisibility(View.INVISIBLE);
		}

		// The last row has no next stop, so there is no segment on which to show a moving bus.
		if (position == this.getCount() - 1) {// 最后一个隐藏move
			holder.bus_move_num.setVisibility(View.INVISIBLE);
			holder.bus_move_image.setVisibility(View.INVISIBLE);
		} else {
			// Buses not yet arrived (flag 0) at the next stop's order are on the way there, so
			// they are drawn on this row's move segment. A row for order 4 followed by order 5
			// reads key "50".
			int order_next = stops.get(position + 1).getOrder();
			busNum = onlineMap.get(order_next + "" + 0); // 下一站的移动显示字符
			if (busNum != null) {
				if (busNum.equals("1")) {
					holder.bus_move_num.setVisibility(View.INVISIBLE);
				} else {
					holder.bus_move_num.setVisibility(View.VISIBLE);
					holder.bus_move_num.setText(busNum);
				}
				// Uses >= because the segment leaving the current stop already points away from
				// it.
				if ((order >= currentStopOrder) && (currentStopOrder != -1)) {
					holder.bus_move_image.setImageResource(R.drawable.bus_grey);
				} else {
					holder.bus_move_image.setImageResource(R.drawable.bus_move);
				}
				holder.bus_move_image.setVisibility(View.VISIBLE);
			} else {// 这一站不显示后面的箭头
				holder.bus_move_num.setVisibility(View.INVISIBLE);
				holder.bus_move_image.setVisibility(View.INVISIBLE);
			}
		}

		return view;
	}

	class ViewHolder {
		private TextView bus_order; // 顺序号
		private Button bus_stop_name; // 站名
		private ImageView bus_line_stop;
		private ImageView bus_line_move; // 移动线路背景
		private ImageView bus_stop_image, bus_move_image; // 站，移动
		private TextView bus_stop_num, bus_move_num; // 站，移动
		private ImageView bus_stop_point;// 提示某站
		private ImageView metro_no1, metro_no2, metro_no4;
	}

	// 合并同一位置、同一状态的车辆，并记录每个位置的车辆数
	private void initOnlineMap(List<BusLive> buses) {
		// Only adjacent buses with the same order and arrived flag are merged, so the input must
		// list each spot's buses together. Merging adds one to the first bus's own busNum, which
		// changes that input object. For example, [3/0, 3/0, 5/1] gives "30" → "2" and "51" → "1",
		// and keeps two buses.
		onlineMap.clear();
		List<BusLive> list = new ArrayList<BusLive>();
		if (buses != null) {
			for (int i = 0; i < buses.size(); ++i) {
				BusLive live = buses.get(i);
				String key = "" + live.getOrder() + live.getArrived();
				if (i > 0) {
					BusLive li = list.get(list.size()-1);
					if(live.getOrder()==li.getOrder()&&live.getArrived()==li.getArrived()){
						li.setBusNum(li.getBusNum()+1);
						onlineMap.put(key, String.valueOf(li.getBusNum()));
						continue;
					}
				} 
				onlineMap.put(key, "1");
				list.add(live);
			}
		}
		// getNeaybyText reads this merged list.
		this.buses = new ArrayList<BusLive>(list);
	}

	/**
	 * Returns null when there is no current stop. Scanning from the end finds the last listed bus
	 * at or before the current stop. On the same order it reports arrived (flag 1) or about to
	 * arrive. Otherwise it reports num = current - order + (1 - arrived) stops: with current 8 and
	 * a bus at 5, that is 4 stops if not arrived and 3 if arrived. When no bus qualifies, it
	 * reports not yet departed.
	 */
	public Spanned getNeaybyText() {
		if (currentStop == null) {
			return null;
		}
		int currentOrder = currentStop.getOrder();
		int size = buses == null ? 0 : buses.size();
		if (size == 0) {
			return Html.fromHtml("<font color=#999999>暂无车辆数据</font>");
		}

		for (int i = size - 1; i >= 0; --i) {
			BusLive busLive = buses.get(i);
			if (currentOrder >= busLive.getOrder()) {
				if (currentOrder == busLive.getOrder()) {
					if (busLive.getArrived() == 1) {
						return Html.fromHtml("<font color=#f99120>已经到站</font>");
					} else {
						return Html.fromHtml("<font color=#f99120>即将到站</font>");
					}
				} else {
					int num = currentOrder - busLive.getOrder()
							+ (1 - busLive.getArrived());
					return Html
							.fromHtml("<font color=#999999>最近一辆还有 </font><font color=#f99120> "
									+ num + "</font> <font color=#999999> 站</font>");
				}
			}
		}

		return Html.fromHtml("<font color=#999999>尚未发车</font>");
	}
}
