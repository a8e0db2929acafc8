/*
 * Picks a start or end point for a transfer query. titleFlag "0" means start and any other value,
 * null included, means end, which sets both the title and the result code. A point comes from the
 * adapter's keyword search or history, from my location with coordinates 0, or from
 * GetAddrByMapActivity. All three paths end in returnPoint, which puts lat, lng and the name under
 * "start" or "end" and finishes.
 */
package com.pelbevo.wbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pelbevo.wbus.adapter.TransPoiAdapter;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.model.PoiInfo;
import com.calmefen.hdbus.R;

/**
 * 换乘的起点/终点选择：关键字搜索（百度POI），我的位置，地图选点，以及搜索记录。
 * 起点返回结果码1003（start），终点返回1004（end），同时带lat、lng（E6整数，0表示我的位置）
 */
public class SearchPoiActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Start and end use different codes so the caller knows which extra, "start" or "end", holds
	 * the name.
	 */
	private static final int START_RESULT = 1003;
	private static final int END_RESULT = 1004;
	/**
	 * MAP_REQUEST is sent out, but only MAP_RESULT from the map screen is acted on when it
	 * returns.
	 */
	private static final int MAP_REQUEST = 1008;
	private static final int MAP_RESULT = 1009;

	/** 输入类型（0，出发地。1，目的地） */
	private String titleFlag;

	private EditText keyEdit;
	private ImageView closeImage;
	private ListView poiListView;
	private TransPoiAdapter poiAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trans_search, true);
		// Null when the extra is missing, which falls into the end-point branch.
		titleFlag = getIntent().getStringExtra("titleFlag");
		if ("0".equals(titleFlag)) {
			setTitle("出发地");
		} else {
			setTitle("目的地");
		}

		keyEdit = (EditText) findViewById(R.id.search_key);
		closeImage = (ImageView) findViewById(R.id.search_close);
		ProgressBar bar = (ProgressBar) findViewById(R.id.search_bar);
		poiListView = (ListView) findViewById(R.id.search_poi_listview);
		closeImage.setOnClickListener(this);
		findViewById(R.id.my_location_layout).setOnClickListener(this);
		findViewById(R.id.map_location_layout).setOnClickListener(this);

		poiAdapter = new TransPoiAdapter(this, bar, closeImage, databaseHelper);
		// 有定位时在所在城市搜索，否则适配器使用默认城市
		if (BusTransferActivity.mLocation != null) {
			// A static field of BusTransferActivity read once here; later changes to it do not
			// reach this adapter.
			poiAdapter.setLocation(BusTransferActivity.mLocation);
		}
		poiListView.setAdapter(poiAdapter);
		poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PoiInfo info = poiAdapter.getItem(position);
				if (info != null) {
					// 记入搜索记录
					BusDbHelper.addSearchPoi(getDatabaseHelper(), info);
					returnPoint(info.getName(), info.getLat(), info.getLng());
				}
			}
		});

		keyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 空串显示搜索记录，否则在城市内搜索
				poiAdapter.getFilter().filter(s.toString().trim());
			}
		});
		// 当前已选的名称作为提示，列表先显示搜索记录
		String name = getIntent().getStringExtra("name");
		if (name != null && !"".equals(name)) {
			// Only a hint, so the box stays empty and the filter call below still shows the
			// records.
			keyEdit.setHint(name);
		}
		// Fills the list when the screen opens, without waiting for typing.
		poiAdapter.getFilter().filter("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_close:
			// Clearing the text fires afterTextChanged with an empty key, which brings the records
			// back.
			keyEdit.setText("");
			break;
		case R.id.my_location_layout:
			// lat为0时由换乘页面使用当前定位
			returnPoint("我的位置", 0, 0);
			break;
		case R.id.map_location_layout:
			Intent intent = new Intent(this, GetAddrByMapActivity.class);
			// The request code is not checked on return; the result code alone picks out the map
			// screen.
			startActivityForResult(intent, MAP_REQUEST);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A map result with no lat or lng extra gives 0, the same value returned for my location.
		if (resultCode == MAP_RESULT && data != null) {
			returnPoint(data.getStringExtra("name"), data.getIntExtra("lat", 0),
					data.getIntExtra("lng", 0));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 将选中的点返回给换乘页面
	 */
	private void returnPoint(String name, int lat, int lng) {
		Intent intent = new Intent();
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		// Same flag test as in onCreate, so the title and the result code always agree.
		if ("0".equals(titleFlag)) {
			intent.putExtra("start", name);
			setResult(START_RESULT, intent);
		} else {
			intent.putExtra("end", name);
			setResult(END_RESULT, intent);
		}
		finish();
	}

}
