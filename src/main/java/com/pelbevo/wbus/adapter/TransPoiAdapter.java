/*
 * Drives a place-search suggestion list. An empty query shows stored search history read from the
 * database, while any other text starts a city-scoped map search whose results replace the list.
 * The filter hands the query to publishResults, which runs the search and posts a start-loading
 * message; the search listener posts stop-loading and fills the list through setPoiResult.
 * handleMessage toggles the progress bar and close icon and can reload history. All list changes
 * go through dataList, which getView reads directly.
 */
package com.pelbevo.wbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.pelbevo.core.util.CommonHandler;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.listener.DefaultMKSearchListener;
import com.pelbevo.wbus.model.PoiInfo;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

public class TransPoiAdapter extends BaseAdapter implements Filterable, CommonHandler.MessageHandler {

	private BaiduFilter filter;
	private List<PoiInfo> dataList = new ArrayList<PoiInfo>();
	private Context mContext;

	private LayoutInflater mInflater;
	private BDLocation mLocation;
	Handler mHandler = new CommonHandler(this);

	public MKSearch mPoiSearch;
	public CustomApplication app;
	private ProgressBar bar;
	private ImageView closeImage;
	private DatabaseHelper databaseHelper;

	/**
	 * The context must be an Activity whose Application is CustomApplication. The map manager on
	 * that application is created and initialised only when it does not exist yet, so later
	 * adapters reuse the same instance.
	 */
	public TransPoiAdapter(Context context, ProgressBar bar, ImageView closeImage, DatabaseHelper databaseHelper) {
		this.mContext = context;
		this.databaseHelper = databaseHelper;
		mInflater = ((Activity) mContext).getLayoutInflater();
		this.bar = bar;
		this.closeImage = closeImage;
		app = (CustomApplication) ((Activity) context).getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(context.getApplicationContext());
			app.mBMapManager.init(new CustomApplication.MyGeneralListener());
		}
		mPoiSearch = new MKSearch();
		mPoiSearch.init(app.mBMapManager, new DefaultMKSearchListener() {
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				// 273: stop loading
				mHandler.sendEmptyMessage(273);
				// On a nonzero error only the loading indicator is stopped, and the current list
				// stays as it was.
				if (error == 0) {
					setPoiResult(res);
					notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void handleMessage(Message msg) {
		// 273: stop loading, 274: start loading, 275: reload history list
		if (msg.what == 273) {
			bar.setVisibility(View.GONE);
			closeImage.setVisibility(View.VISIBLE);
		} 
		if (msg.what == 274) {
			bar.setVisibility(View.VISIBLE);
			closeImage.setVisibility(View.GONE);
		}
		if (msg.what == 275) {
			List<PoiInfo> queryList = BusDbHelper.queryPoiAll(databaseHelper);
			setListData(queryList);
		}
	}

	public void setLocation(BDLocation location) {
		this.mLocation = location;
	}

	/**
	 * A null result or a null list returns without clearing, so the previous rows remain; entries
	 * lacking a poi or a point are skipped. Coordinates are stored as the integer E6 values,
	 * degrees multiplied by a million.
	 */
	private void setPoiResult(MKPoiResult res) {
		if (null == res || null == res.getAllPoi())
			return;
		dataList.clear();
		for (MKPoiInfo poiInfo : res.getAllPoi()) {
			if (null == poiInfo || null == poiInfo.pt)
				continue;
			PoiInfo info = new PoiInfo();
			info.setId(poiInfo.uid);
			info.setName(poiInfo.name);
			info.setAddress(poiInfo.address);
			info.setLng(poiInfo.pt.getLongitudeE6());
			info.setLat(poiInfo.pt.getLatitudeE6());
			dataList.add(info);
		}
	}

	/**
	 * The list must not be null, since addAll on null throws.
	 */
	public void setListData(List<PoiInfo> list) {
		dataList.clear();
		dataList.addAll(list);
		notifyDataSetChanged();
	}
	
	public void clearPoiResult() {
		dataList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == dataList ? 0 : dataList.size();
	}

	@Override
	public PoiInfo getItem(int position) {
		if (dataList.size() <= 0 || dataList.size() == position)
			return null;
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.adapter_search_aout_complete, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.bus_search_name);
			holder.addressView = (TextView) convertView
					.findViewById(R.id.bus_search_address);
			holder.addressView.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(dataList.get(position).getName());
		holder.addressView.setText(dataList.get(position).getAddress());
		return convertView;
	}

	class ViewHolder {
		private TextView nameView;
		private TextView addressView;
	}

	private class BaiduFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new Filter.FilterResults();
			if (constraint == null || "".equals(constraint)) {
				List<PoiInfo> list = BusDbHelper.queryPoiAll(databaseHelper);
				list = dataUpdate(list);
				results.values = list;
				results.count = list.size(); 
			} else {
				results.values = constraint.toString();
				results.count = -1;
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			if (results.count == -1) {
				String city = null;
				// Without a known location, the search falls back to a fixed city name.
				if (mLocation == null) {
					city = "邯郸市";
				} else {
					city = mLocation.getCity();
				}
				mPoiSearch.poiSearchInCity(city, (String) results.values);
				mHandler.sendEmptyMessage(274);
			} else {
				// History results hide both the progress bar and the close icon.
				bar.setVisibility(View.GONE);
				closeImage.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				List<PoiInfo> list = (List<PoiInfo>) results.values;
				dataList.clear();
				if (list != null && list.size() > 0) {
					dataList.addAll(list);
				}
				notifyDataSetChanged();
			}
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			// Assumes every selected value is a PoiInfo; its name becomes the text the filter
			// reports.
			return ((PoiInfo) resultValue).getName();
		}

	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new BaiduFilter();
		}
		return filter;
	}
	
	/**
	 * Moves the entry with the highest query count to the front and the second highest to index 1,
	 * leaving the rest in their order; lists with fewer than two entries are returned untouched.
	 * Ties keep the earlier entry, because the comparison is strict. Example: counts [3, 7, 5]
	 * become [7, 3, 5] after the first pass, then [7, 5, 3]. It changes the given list in place
	 * and returns it.
	 */
	public List<PoiInfo> dataUpdate(List<PoiInfo> listDate) {
		if (listDate != null && listDate.size() >= 2) {
			PoiInfo max = null; 
			for (PoiInfo poi : listDate) {
				if (null == max || max.getQueryTimes() < poi.getQueryTimes()) {
					max = poi;
				}
			}
			listDate.remove(max);
			listDate.add(0, max);
			
			PoiInfo max2 = null;
			for (PoiInfo poi : listDate) {
				if (poi == max) {
					continue;
				} 
				if (null == max2 ||  max2.getQueryTimes() < poi.getQueryTimes()) {
					max2 = poi;
				}
			}
			listDate.remove(max2);
			listDate.add(1, max2);
		}
		return listDate;
	}

}
