/*
 * Shows a list of AccessCooperate entries with a header row inserted before each group. Data comes
 * from the in-memory LifeDateCache first, then the list stored through SettingPreference, and only
 * then from the network. A successful network load stores the date and raw JSON for later
 * launches. A failed or empty load shows a retry panel whose click fetches again. Tapping a row
 * opens MyLifeWebViewActivity with that row's entry.
 */
package com.pelbevo.wbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelbevo.core.cache.LifeDateCache;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.wbus.adapter.AccessCooperAdapter;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.AccessCooperate;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

public class MyLifeActivity extends BaseActivity {

	private ListView myLifeListView;
	private AccessCooperAdapter adapter;
	private LinearLayout refreshDataFail;

	/**
	 * Holds the transformed rows, header placeholders included, so list positions index straight
	 * into it.
	 */
	private List<AccessCooperate> dataList = new ArrayList<AccessCooperate>();
	private List<AccessCooperate> cacheDataList = new ArrayList<AccessCooperate>();
	private SettingPreference preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be built before initCacheData, which reads from it.
		preference = new SettingPreference(databaseHelper);
		setContentView(R.layout.fragment_mylife, true);
		myLifeListView = (ListView) findViewById(R.id.mylife_listview);
		refreshDataFail = (LinearLayout) findViewById(R.id.refresh_data_fail);
		adapter = new AccessCooperAdapter(this);
		myLifeListView.setAdapter(adapter);
		setTitle("我的生活");
		initCacheData();
		myLifeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyLifeActivity.this,
						MyLifeWebViewActivity.class);
				// position counts header rows too, so tapping a header passes its placeholder
				// entry, which has only displayType set.
				intent.putExtra("access", (Parcelable) dataList.get(position));
				startActivity(intent);
			}
		});

		refreshDataFail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshData();
			}
		});
	}

	// 按分组在每组前插入一个分组标题项
	private List<AccessCooperate> transformData(List<AccessCooperate> tempList) {
		List<AccessCooperate> list = new ArrayList<AccessCooperate>();
		String tempGroup = "";
		for (int i = 0; i < tempList.size(); i++) {
			// A header goes in whenever the group differs from the previous item's. Groups A,A,B
			// give header,A1,A2,header,B1, and A,B,A give three headers, because only neighbouring
			// items are compared.
			if (tempGroup.equals(tempList.get(i).getGroup())) {
				list.add(tempList.get(i));
			} else {
				tempGroup = tempList.get(i).getGroup();
				AccessCooperate c = new AccessCooperate();
				// Display type "1" is what marks this item as a group header; no other field is
				// filled.
				c.setDisplayType("1");
				list.add(c);
				list.add(tempList.get(i));
			}
		}
		return list;
	}

	private void initCacheData() {
		cacheDataList = LifeDateCache.getLifeDataCacheInstance(this)
				.getLifeDataCacheList();
		// Memory cache wins; stored data is read only when the cache is null or empty, and the
		// network only when both are.
		if (cacheDataList != null && cacheDataList.size() > 0) {
			dispalyListData(cacheDataList);
		}
		// 如果内存缓存lifedate表都为空 则查询网络
		else {
			List<AccessCooperate> localDataList = preference.getLifeDataList();
			if (localDataList != null && localDataList.size() > 0) {
				dispalyListData(localDataList);
			} else {
				refreshData();
			}
		}
	}

	// 显示列表数据
	private void dispalyListData(List<AccessCooperate> list) {
		// Cleared and refilled in place, so the list object handed to the adapter stays the same
		// between loads.
		dataList.clear();
		dataList.addAll(this.transformData(list));
		adapter.setDataList(dataList);
		adapter.notifyDataSetChanged();
	}

	// 网络获取数据
	private void refreshData() {
		NetApi.queryAccessResult(this, new NetResponseListener(this, false) {
			@Override
			protected void onSuccess(NetResponseResult response) {
				// Hidden first and shown again below only if parsing yields nothing.
				refreshDataFail.setVisibility(View.GONE);
				List<AccessCooperate> tempList = ParseJSON
						.parse_access(response);
				if (tempList == null || tempList.size() <= 0) {
					refreshDataFail.setVisibility(View.VISIBLE);
				}
				// An empty result still clears the rows already shown.
				dispalyListData(tempList != null ? tempList : new ArrayList<AccessCooperate>());
				// The date and raw data are saved even when parsing gave an empty list.
				preference.setLifeDate(PubFun.getCurrentDate());
				preference.saveLifeDataDb(response.getDataJSONObject());
			}

			@Override
			protected void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				refreshDataFail.setVisibility(View.VISIBLE);
			}
		});
	}

}
