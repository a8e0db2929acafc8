/*
 * A search screen for lines and stops. Each text change is trimmed and passed to the adapter's
 * filter: an empty key shows the query history and the clear-history link, and any other key lists
 * matches. Tapping a row looks the entity up again in the local tables for the current city code.
 * A line goes to BusUtil.query, and a stop is parcelled to BusStopDetailActivity.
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
import android.widget.TextView;

import com.pelbevo.core.util.BusUtil;
import com.pelbevo.wbus.adapter.BusSearchAutoCompleteAdapter;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.model.BusEntity;
import com.pelbevo.wbus.model.BusLine;
import com.pelbevo.wbus.model.BusStop;
import com.calmefen.hdbus.R;

/**
 * 线路、站点查询：输入框为空时显示查询历史，输入后从本地线路表和站点表中匹配
 */
public class BusQueryActivity extends BaseActivity {

	private EditText searchEdit;
	private ListView busListView;
	private TextView cleanHistory;
	private BusSearchAutoCompleteAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_busline_query_layout, true);
		setTitle("线路查询");

		searchEdit = (EditText) findViewById(R.id.bus_search);
		busListView = (ListView) findViewById(R.id.bus_listview);
		cleanHistory = (TextView) findViewById(R.id.clean_history);

		adapter = new BusSearchAutoCompleteAdapter(this, databaseHelper);
		busListView.setAdapter(adapter);
		busListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows with no entity are ignored.
				BusEntity busEntity = adapter.getItem(position);
				if (busEntity != null) {
					openBusEntity(busEntity);
				}
			}
		});

		// 清除查询历史
		cleanHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the stored history, then empties the shown list without filtering again,
				// so it stays empty until the text changes.
				BusDbHelper.deleteHistory(getDatabaseHelper());
				adapter.clearListData();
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
				// Trimmed, so a box of only spaces counts as empty and brings the history view
				// back.
				search(s.toString().trim());
			}
		});
		// 输入框为空，显示查询历史
		search("");
	}

	/**
	 * 空串时适配器给出查询历史，否则查询线路和站点
	 */
	private void search(String key) {
		// Only the empty key shows the clear-history link; typing "1" hides it and deleting it
		// shows it again.
		cleanHistory.setVisibility("".equals(key) ? View.VISIBLE : View.GONE);
		adapter.getFilter().filter(key);
	}

	/**
	 * 线路打开线路详情，站点打开站点详情
	 */
	private void openBusEntity(BusEntity busEntity) {
		// type() true means a line, false a stop; if the id is not in the current city's table the
		// lookup gives null and the tap does nothing.
		if (busEntity.type()) {
			BusLine busLine = BusDbHelper.queryBusLineById(getDatabaseHelper(),
					CustomApplication.cityCode, busEntity.getId());
			if (busLine != null) {
				BusUtil.query(this, busLine, "", 0, 0, getDatabaseHelper());
			}
		} else {
			BusStop busStop = BusDbHelper.queryBusStopById(getDatabaseHelper(),
					CustomApplication.cityCode, busEntity.getId());
			if (busStop != null) {
				Intent intent = new Intent(this, BusStopDetailActivity.class);
				intent.putExtra("busStop", busStop);
				startActivity(intent);
			}
		}
	}

}
