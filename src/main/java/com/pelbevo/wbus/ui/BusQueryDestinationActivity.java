/*
 * Lets the user pick a destination stop by name, with each trimmed text change filtering the local
 * stop list. A tapped row is reloaded for the current city code, and the screen finishes with
 * result code 2 and the stop. The stop is parcelled under "bundleResult" inside a Bundle stored as
 * extra "bundle2", so the caller must read both keys in that order. If the stop is not found, the
 * screen stays open.
 */
package com.pelbevo.wbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.pelbevo.wbus.adapter.BusStationSearchAutoCompleteAdapter;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.model.BusEntity;
import com.pelbevo.wbus.model.BusStop;
import com.calmefen.hdbus.R;

/**
 * 选择目的站：按名称查询本地站点表，选中的站点返回给站点详情（结果码2）
 */
public class BusQueryDestinationActivity extends BaseActivity {

	/**
	 * The calling screen checks for this value in its onActivityResult, so the two must match.
	 */
	private static final int RESULT_CODE = 2;

	private EditText searchEdit;
	private ListView stopListView;
	private BusStationSearchAutoCompleteAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_busstop_query_layout, true);
		setTitle("目的站");

		searchEdit = (EditText) findViewById(R.id.bus_search);
		stopListView = (ListView) findViewById(R.id.bus_listview);

		adapter = new BusStationSearchAutoCompleteAdapter(this, databaseHelper);
		stopListView.setAdapter(adapter);
		stopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BusEntity busEntity = adapter.getItem(position);
				if (busEntity != null) {
					BusStop busStop = BusDbHelper.queryBusStopById(getDatabaseHelper(),
							CustomApplication.cityCode, busEntity.getId());
					if (busStop != null) {
						Intent data = new Intent();
						// The stop sits in a Bundle, not directly on the Intent, so readers call
						// getBundleExtra("bundle2") and then getParcelable("bundleResult").
						Bundle bundle = new Bundle();
						bundle.putParcelable("bundleResult", busStop);
						data.putExtra("bundle2", bundle);
						// A custom code rather than RESULT_OK; leaving with back gives the default
						// cancelled result.
						setResult(RESULT_CODE, data);
						finish();
					}
				}
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 空串时适配器清空列表
				adapter.getFilter().filter(s.toString().trim());
			}
		});
	}

}
