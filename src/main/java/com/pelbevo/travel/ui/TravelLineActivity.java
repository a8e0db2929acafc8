/*
 * Shows the travel lines of one agency as a pageable list and opens the detail screen for a tapped
 * line. XListViewListener fetches from the all-lines endpoint with the agency id from the intent.
 * It calls parserData to turn each JSON array into TravelLineList items and failNotifi on errors.
 * Both paths switch between the list and the empty notice through displayNoDate. Tapping a row
 * passes its id and name to TravelLineDetailActivity.
 */
package com.pelbevo.travel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelbevo.core.widget.XListView;
import com.pelbevo.travel.adapter.TravelLineAdapter;
import com.pelbevo.travel.manager.TravelConstant;
import com.pelbevo.travel.model.TravelLineList;
import com.pelbevo.wbus.listener.XListViewListener;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelLineActivity extends BaseActivity {

	private XListView listView;
	private LinearLayout noData;
	private TravelLineAdapter adapter;
	private Context mContext ;
	private XListViewListener<TravelLineList> xListViewListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cruise_layout, true);
		// Clears the window's background drawable so that only the layout's own backgrounds are
		// drawn behind the list.
		getWindow().setBackgroundDrawable(null);
		// Kept so the inner click listener can build intents with this activity as context.
		mContext = this ;
		initView();
	}

	private void initView() {
		setTitle("旅游线路") ;
		listView = (XListView) findViewById(R.id.xListView);
		noData = (LinearLayout) findViewById(R.id.not_data);
		
		listView.setOnItemClickListener(new MyOnItemClicklistener());
		adapter = new TravelLineAdapter(this);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true); // 设置xListView可上拉加载
		listView.setPullRefreshEnable(true); // 设置xListView可下拉刷新
		
		Intent intent = getIntent();
		// May be null if the caller omitted the extra; it is passed on as is as the travelAgencyId
		// value.
		String travelId = intent.getStringExtra("travelId");

		xListViewListener = new XListViewListener<TravelLineList>(this, listView, adapter,
				TravelConstant.CRUISE_ALL_LINE, "") {

			@Override
			protected List<TravelLineList> parserData(JSONArray array) throws JSONException {
				List<TravelLineList> list = new ArrayList<TravelLineList>();
				JSONObject json;
				for (int i = 0; i < array.length(); i++) {
					TravelLineList line = new TravelLineList() ;
					json = array.getJSONObject(i);
					line.setId(json.optString("id"));
					line.setImageUrl(json.optString("image"));
					line.setLineName(json.optString("name"));
					// The list shows the priceDes text, not a numeric price.
					line.setPrice(json.optString("priceDes"));
					// optInt gives 0 when orderNum is missing or not numeric, so a line without
					// that key shows 0 sold.
					line.setSoldNum(json.optInt("orderNum"));
					list.add(line);
				}
				
				// Each call sets the notice from this batch alone, so an empty batch hides the
				// list whatever rows the adapter already holds.
				displayNoDate(list != null && list.size() > 0 ? false : true);
				return list;
			}

			@Override
			protected void failNotifi(Throwable error, String content) {
				if (content != null && !content.equals("")) {
					Toast.makeText(getApplicationContext(), content,
							Toast.LENGTH_SHORT).show();
				}
				displayNoDate(true);
			}
		};

		listView.setXListViewListener(xListViewListener);
		xListViewListener.refresh(new String[][] { { "travelAgencyId", travelId } });
	}
	
	/**
	 * 设置是否有数据加载
	 */
	private void displayNoDate(boolean noDate) {
		if(noDate){
			// Here the list itself is hidden when there is no data, so the notice takes its place.
			listView.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		}
		else{
			listView.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
		}
	}

	

	class MyOnItemClicklistener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps whose position yields no item are ignored, so the detail screen never opens
			// without a line id.
			if(adapter.getClickedItem(position)!=null){
				Intent intent = new Intent(mContext, TravelLineDetailActivity.class);
				intent.putExtra("lineId", ((TravelLineList) adapter.getClickedItem(position)).getId());
				intent.putExtra("lineName", ((TravelLineList) adapter.getClickedItem(position)).getLineName());
				startActivity(intent);
			}
		}
	}


}
