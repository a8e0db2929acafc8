/*
 * Shows which bus lines pass a stop, grouped by next stop, in an expandable list, and records the
 * stop in the query history. The stop arrives as a parcelable "stop" extra; its id and coordinates
 * are sent to NetApi.queryStopGroup, and the response's stopgroup array is parsed into StopGroup
 * entries, each with its BusOnline lines, for the adapter. Clicking a line looks it up in the
 * local database and hands it, with this stop's name and coordinates, to BusUtil.query. The title
 * bar's right button repeats the network query.
 */
package com.pelbevo.wbus.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.BusUtil;
import com.pelbevo.core.widget.NoticeDialog;
import com.pelbevo.wbus.adapter.BusStopDetailAdapter;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.model.BusEntity;
import com.pelbevo.wbus.model.BusLine;
import com.pelbevo.wbus.model.BusOnline;
import com.pelbevo.wbus.model.BusStop;
import com.pelbevo.wbus.model.StopGroup;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旧站点查询界面
 */
public class OldBusStopDetailActivity extends BaseActivity {

	private BusStopDetailAdapter adapter;

	private ExpandableListView stopListView;
	
	private BusStop busStop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_stop_detail);
		setTitle("站点查询", R.drawable.top_refresh_selector);
		// The rest of set-up reads this extra without a null check, so callers must always pass a
		// BusStop under "stop".
		busStop = getIntent().getParcelableExtra("stop");
		((TextView) findViewById(R.id.stop_name)).setText(busStop.getStopName());
		stopListView = (ExpandableListView) findViewById(R.id.stop_expand_listview);
		adapter = new BusStopDetailAdapter(this);
		stopListView.setOnChildClickListener(new ListItemOnClick());
		stopListView.setAdapter(adapter);
		stopListView.setGroupIndicator(null);
		stopListView.expandGroup(0);
		refreshData();
		addHistory();
	}

	/**
	 * Writes a history entry for this stop on a background thread, using the stop's id and name
	 * with zero query times, type false and "0.0" as start and end names.
	 */
	private void addHistory() {
		if(busStop!=null){
			new Thread() {
				@Override
				public void run() {
					
					BusEntity busHistory = new BusEntity();
					busHistory.setCityCode(CustomApplication.cityCode);
					busHistory.setEndName("0.0");
					busHistory.setId(busStop.getStopId());
					busHistory.setQueryTimes(0);
					busHistory.setType(false);
					busHistory.setName(busStop.getStopName());
					busHistory.setStartName("0.0");
					BusDbHelper.addBusHistory(databaseHelper, CustomApplication.cityCode, busHistory);
				}
			}.start();
		}
	}

	private void refreshData() {
		// Each call, first load or title refresh, sends a new request and replaces the adapter's
		// groups with the parsed result.
		NetApi.queryStopGroup(this, busStop.getStopId(), busStop.getJingdu(),
				busStop.getWeidu(), new NetResponseListener(this) {
					@Override
					public void onSuccess(NetResponseResult response) {
						String json = response.getDataJSONObject()
								.optJSONArray("stopgroup").toString();
						List<StopGroup> stopList = new ArrayList<StopGroup>();
						try {
							JSONArray jsonArray = new JSONArray(json);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								StopGroup stop = new StopGroup();
								// Each group carries its next stop's name and a "lines" array of
								// the lines that reach it.
								stop.setNextStop(jsonObject.optString("nextStop"));
								JSONArray array = jsonArray.getJSONObject(i)
										.getJSONArray("lines");
								List<BusOnline> busList = new ArrayList<BusOnline>();
								for (int j = 0; j < array.length(); j++) {
									JSONObject object = array.getJSONObject(j);
									BusOnline online = new BusOnline();
									// Line fields use one-letter keys: d direction, e end stop, n
									// stops left, m line name, o line number, p time, s start
									// stop.
									online.setDirection(object.optInt("d"));
									online.setEndStopName(object.optString("e"));
									online.setLeftStopNum(object.optInt("n"));
									online.setLineName(object.optString("m"));
									online.setLineNo(object.optString("o"));
									online.setProTime(object.optString("p"));
									online.setStartStopName(object.optString("s"));
									busList.add(online);
								}
								stop.setLines(busList);
								stopList.add(stop);
							}

						} catch (JSONException e) {
							// A parse error stops the loop, but groups parsed before it are still
							// shown below.
							e.printStackTrace();
						}
						adapter.refreshData(stopList);
						adapter.notifyDataSetChanged();
						// An empty result, including a failed parse of the first group, tells the
						// user that no buses pass this stop.
						if (adapter.getGroupCount() == 0) {
							NoticeDialog.show(getContext(), "该站点没有车辆经过！");
						}
					}
					@Override
					protected void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
	}
	
	@Override
	protected void handleTitleBarRightButtonEvent() {
		refreshData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class ListItemOnClick implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The clicked line's number and direction select the matching BusLine from the local
			// database; if none is found the click does nothing.
			BusOnline mBusOnline = adapter
					.getChild(groupPosition, childPosition);
			
			BusLine mBusLine = BusDbHelper.queryBusLine(databaseHelper,
					CustomApplication.cityCode, mBusOnline.getLineNo(),
					mBusOnline.getDirection());
			if (mBusLine != null) {
				BusUtil.query(OldBusStopDetailActivity.this, mBusLine, busStop.getStopName(),
						busStop.getJingdu(), busStop.getWeidu(), databaseHelper);
			}
			// Returning false leaves the click unconsumed for the list's default handling.
			return false;
		}
	}

}
