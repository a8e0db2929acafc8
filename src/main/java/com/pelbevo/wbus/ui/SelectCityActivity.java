/*
 * Lists the cities in CITYS, and a tap switches the app to that city. The code is saved in
 * preferences and in the static CustomApplication.cityCode, which the query screens read. The
 * database helper then sets up that city's line and stop tables, and new BusLineDB and BusStopDB
 * objects update their static city codes. A toast confirms the switch and the screen closes.
 */
package com.pelbevo.wbus.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusLineDB;
import com.pelbevo.wbus.database.BusStopDB;
import com.calmefen.hdbus.R;

/**
 * 切换城市：保存城市编码，并切换到该城市的线路表和站点表
 */
public class SelectCityActivity extends BaseActivity {

	/** 已开通的城市：编码，名称 */
	private static final String[][] CITYS = new String[][] { { "218", "邯郸" } };

	private TextView currentCity;
	private ListView cityListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city, true);
		setTitle("切换城市");

		currentCity = (TextView) findViewById(R.id.current_city);
		cityListView = (ListView) findViewById(R.id.listView);
		// CITYS rows are {code, name}; the names are taken in row order so list positions match
		// CITYS rows.
		String[] names = new String[CITYS.length];
		for (int i = 0; i < CITYS.length; i++) {
			names[i] = CITYS[i][1];
		}
		cityListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes CITYS directly because the adapter holds the names in the
				// same order.
				changeCity(CITYS[position][0], CITYS[position][1]);
			}
		});
		showCurrentCity(CustomApplication.cityCode);
	}

	private void showCurrentCity(String cityCode) {
		for (String[] city : CITYS) {
			// If no code matches, the current-city text stays as the layout set it.
			if (city[0].equals(cityCode)) {
				currentCity.setText("当前城市：" + city[1]);
			}
		}
	}

	private void changeCity(String cityCode, String cityName) {
		// Saved in preferences and mirrored in the static field before the tables are switched, so
		// later reads of cityCode see the new city.
		preference.setCityCode(cityCode);
		CustomApplication.cityCode = cityCode;
		// 建立并切换到该城市的线路表、站点表
		BusLineDB.changeCity(getDatabaseHelper(), cityCode);
		BusStopDB.changeCity(getDatabaseHelper(), cityCode);
		// 两个表类的城市编码是静态的，构造时即切换
		new BusLineDB(cityCode);
		new BusStopDB(cityCode);
		Toast.makeText(this, "已切换到" + cityName, Toast.LENGTH_SHORT).show();
		finish();
	}

}
