/*
 * Supplies autocomplete suggestions for a bus stop search box. DBFilter queries stops for the
 * current city on the filter's worker thread and passes the typed text through handler into
 * inputString, on the thread that built the adapter. publishResults then replaces the rows, and
 * getView draws each one as a stop with the matched text highlighted. An empty text queries
 * nothing and yields an empty result.
 */
package com.pelbevo.wbus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevo.core.util.DeviceParams;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.model.BusEntity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

public class BusStationSearchAutoCompleteAdapter extends BaseAdapter implements Filterable {
	private DBFilter filter;
	private DatabaseHelper databaseHelper;
	/**
	 * Backing rows. setListData keeps the caller's own list, so clearListData and publishResults
	 * later clear and refill that same object.
	 */
	private List<BusEntity> list = new ArrayList<BusEntity>();
	public String inputString;
	public Handler handler = null;
	private int maxWidth;
	protected LayoutInflater inflater;
	private Drawable drawableLine;
	private Drawable drawableStop;

	public BusStationSearchAutoCompleteAdapter(Context context, DatabaseHelper database) {
		inflater = LayoutInflater.from(context);
		this.databaseHelper = database;
		// Width cap for the start and end stop labels: the screen width minus
		// PubFun.dp2Px(context, 40), halved. For example, 720 and 80 give 320.
		maxWidth = (int) ((DeviceParams.screenWidth(context) - PubFun.dp2Px(
				context, 40)) / 2.0f);
		drawableStop = context.getResources().getDrawable(R.drawable.bus_icon_orange);
		// Bounds must be set before setCompoundDrawables can draw this icon.
		drawableStop.setBounds(0, 0, drawableStop.getMinimumWidth(),
				drawableStop.getMinimumHeight());
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg != null) {
					inputString = (String) msg.obj;
				}
			};
		};
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public BusEntity getItem(int position) {
		// Returns null for an empty list or for position equal to the size. Other positions go
		// straight to list.get.
		return list.size()>0&&list.size()!=position?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setListData(List<BusEntity> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public void clearListData() {
		list.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		BusEntity history = list.get(position);
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_bus_line, null);
			holder = new ViewHolder();
			holder.busLineName = (TextView) view
					.findViewById(R.id.bus_line_name);
			holder.busLineStartStopName = (TextView) view
					.findViewById(R.id.bus_line_start_stop_name);
			holder.busLineEndStopName = (TextView) view
					.findViewById(R.id.bus_line_end_stop_name);
			holder.image = (ImageView) view
					.findViewById(R.id.bus_line_direction);
			holder.busLineStartStopName.setMaxWidth(maxWidth);
			holder.busLineEndStopName.setMaxWidth(maxWidth);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		String name = history.getName().toUpperCase();
		Spanned text = null;
		try {
			// Highlights the first match of the upper-cased input within the upper-cased name. For
			// "ZHONGSHAN" and input "shan", hitIndex is 5, giving "ZHONG", an orange "SHAN" and an
			// empty tail. A name without the input gives index -1, the substring call throws, and
			// the swallowed exception leaves text null, so the plain name is shown.
			if (!"".equals(inputString) && inputString != null) {
				String searchstr = inputString.toUpperCase();
				int hitIndex = name.indexOf(searchstr);
				text = Html.fromHtml(
						"<font color='#333333'>"
								+ name.substring(0, hitIndex)
								+ "</font>"
								+ "<font color='#f99120'>"
								+ name.substring(hitIndex, searchstr.length()
										+ hitIndex)
								+ "</font>"
								+ "<font color='#333333'>"
								+ name.substring(searchstr.length() + hitIndex)
								+ "</font>");
			}
		} catch (Exception e) {

		}
		// Every row is styled as a stop: stop icon, size 16, and the start, end and direction
		// views hidden. This resets rows inflated from the layout that the line adapter also uses.
		holder.busLineName.setCompoundDrawables(drawableStop, null, null,
				null);
		holder.busLineName.setCompoundDrawablePadding(10);
		if (text != null) {
			holder.busLineName.setText(text);
		} else
			holder.busLineName.setText(name);
		holder.busLineName.setTextSize(16);// 调整字体大小
		holder.image.setVisibility(View.GONE);
		holder.busLineStartStopName.setVisibility(View.GONE);
		holder.busLineEndStopName.setVisibility(View.GONE);
		return view;
	}

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new DBFilter();
		return filter;
	}

	class ViewHolder {
		public TextView busLineName;
		public TextView busLineStartStopName;
		public TextView busLineEndStopName;
		public TextView busLineStopName;
		public ImageView image;
	}

	private class DBFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			List<BusEntity> resultsHiddenError = null;
			// Only a non-empty prefix runs a query and updates inputString. An empty prefix
			// returns a FilterResults with null values and a count of zero. publishResults turns
			// that into an empty list, while inputString keeps its previous text.
			if (!"".equals(prefix.toString())) {
				resultsHiddenError = BusDbHelper
						.queryBusStationData(
								databaseHelper,
								CustomApplication.cityCode,
								prefix.toString()
										);
				// The prefix is handed to handler because this method runs on the filter's worker
				// thread.
				Message msg = new Message();
				msg.obj = prefix.toString();
				handler.sendMessage(msg);
				results.values = resultsHiddenError;
				results.count = resultsHiddenError.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			List<BusEntity> queryList = (List<BusEntity>) results.values;
			// Clearing first means a null or empty result shows no rows.
			list.clear();
			if (queryList != null && queryList.size() > 0) {
				list.addAll(queryList);
			}
			notifyDataSetChanged();
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			return ((BusEntity) resultValue).getName();
		}
	}
}
