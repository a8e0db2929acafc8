/*
 * Shows a pull-to-refresh, load-more list of special cars fetched from a fixed endpoint, sending
 * the stored user's phone and password as request parameters. An anonymous XListViewListener
 * subclass turns each JSON entry into a SpecialInfo for the shared adapter, and it swaps the list
 * for an empty-state layout when nothing is loaded. Tapping an item opens that car's link in
 * MyLifeWebViewActivity.
 */
package com.pelbevo.special.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelbevo.core.widget.XListView;
import com.pelbevo.special.adapter.SpecialListAdapter;
import com.pelbevo.special.model.SpecialInfo;
import com.pelbevo.wbus.listener.XListViewListener;
import com.pelbevo.wbus.model.AccessCooperate;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.pelbevo.wbus.ui.MyLifeWebViewActivity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialListActivity extends BaseActivity {
	private SpecialListAdapter adapter;
	private LinearLayout noData;
	private XListView listView;
	private XListViewListener<SpecialInfo> xListViewListener;
	private User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_orderlist_layout,true);
		setTitle("专车列表");
		user=preference.getUser();
		listView = (XListView) this.findViewById(R.id.xListView);
		noData = (LinearLayout) findViewById(R.id.not_data);
		listView.setOnItemClickListener(new ListItemOnClick());
		adapter = new SpecialListAdapter(this);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// The listener ties together the list view, the adapter and the endpoint; parserData and
		// failNotifi are the hooks it calls after a response or a failed request.
		xListViewListener=new XListViewListener<SpecialInfo>(this,listView,adapter,"http://api.example/dzzcjson/getAllCar.do?",""){
			@Override
			protected List<SpecialInfo> parserData(JSONArray jsonArray)throws JSONException {
				List<SpecialInfo> list = new ArrayList<SpecialInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temp = jsonArray.getJSONObject(i);
					SpecialInfo taxiOrder = new SpecialInfo();
					// optString gives an empty string for a missing key instead of throwing, so an
					// entry with gaps still becomes an item.
					taxiOrder.setId(temp.optString("carId"));
					taxiOrder.setLink(temp.optString("carUrl"));
					taxiOrder.setName(temp.optString("name"));
					taxiOrder.setPic(temp.optString("appImages"));
					taxiOrder.setPrice(temp.optString("carPrice"));
					list.add(taxiOrder);
				}
				// The empty-state layout shows only when this response parsed nothing and the
				// adapter holds nothing; e.g. a load-more page with 0 entries while 10 items are
				// shown keeps the list visible.
				displayNoDate((list == null || list.size() <= 0) && adapter.getCount() <= 0);
				return list;
			}
			@Override
			protected void failNotifi(Throwable error, String content) {
				// A failed request shows the empty-state layout only if no earlier page was
				// loaded, so existing items stay on screen.
				displayNoDate(adapter.getCount() <= 0);
				Toast.makeText(getApplicationContext(),content, Toast.LENGTH_SHORT).show();
			}
		};
		listView.setXListViewListener(xListViewListener);
		// Starts the first load; parameters are passed as key/value pairs.
		xListViewListener.refresh(new String[][]{{"phone",user.getPhone()},{"password",user.getPassword()}});
	}
	/**
	 * 显示无数据UI
	 */
	private void displayNoDate(boolean display) {
		if (display) {
			listView.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
		}
	}
	class ListItemOnClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions with no item, such as a header or footer of the list, return null and are
			// ignored.
			if(adapter.getClickedItem(position)!=null){
				AccessCooperate access=new AccessCooperate();
				access.setName("专车详情");
				access.setLink(((SpecialInfo) adapter.getClickedItem(position)).getLink());
				access.setParam("");
				Intent intent=new Intent(SpecialListActivity.this,MyLifeWebViewActivity.class);
				intent.putExtra("access", access);
				startActivity(intent);
			}
		}
	}
}
