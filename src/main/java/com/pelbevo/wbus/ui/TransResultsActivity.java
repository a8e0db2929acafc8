/*
 * Lists the transit results kept by Constant and, when one is tapped, opens the detail screen for
 * that plan. The tapped position is passed along with the start and destination names received by
 * this screen.
 */
package com.pelbevo.wbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelbevo.wbus.adapter.TransResultAdapter;
import com.pelbevo.wbus.application.Constant;
import com.calmefen.hdbus.R;

/**
 * 换乘结果列表
 * 
 */
public class TransResultsActivity extends BaseActivity {
	private ListView listView;
	private TransResultAdapter transHistoryAdapter;
	private String startname, endName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trans_result, true);
		setTitle("可选换乘方案");
		Intent intent = getIntent();
		startname = intent.getStringExtra("startStopName");
		endName = intent.getStringExtra("destStopName");
		listView = (ListView) findViewById(R.id.trans_result_listview);
		transHistoryAdapter = new TransResultAdapter(this);
		listView.setAdapter(transHistoryAdapter);
		transHistoryAdapter.setTransitRouteResult(Constant.getTransResults());
		transHistoryAdapter.notifyDataSetChanged();
		// 路线详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The detail screen reads this static field in onCreate rather than an extra, so
				// it must be set before startActivity; the position extra then selects which plan
				// is shown.
				TransPlanActivity.res = transHistoryAdapter.getAllPlans();
				Intent intent = new Intent(TransResultsActivity.this, TransPlanActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("startStopName", startname);
				intent.putExtra("destStopName", endName);
				startActivity(intent);
			}
		});
	}
}
