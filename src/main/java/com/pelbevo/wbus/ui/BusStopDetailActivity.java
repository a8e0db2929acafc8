/*
 * Shows the bus lines that serve one stop, which arrives in the intent extra "busStop", and lets
 * the user open a line or narrow the list to lines that reach a chosen destination. onCreate links
 * the title search area to a destination picker started for a result and builds the list adapter
 * with direction-tap callbacks. It then loads the full list and records the stop in query history
 * on a background thread. refreshData and refreshDataQuery both fill the same adapter from
 * NetApi.queryStationGroup responses, so whichever response arrives last decides what is shown.
 * Every tap resolves a line id to a BusLine from the local database and hands it to BusUtil.query
 * with this stop's name and coordinates.
 */
package com.pelbevo.wbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.BusUtil;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.core.widget.NoticeDialog;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.fragment.BusStationInfoAdapter;
import com.pelbevo.wbus.model.BusEntity;
import com.pelbevo.wbus.model.BusLine;
import com.pelbevo.wbus.model.BusStationDetail;
import com.pelbevo.wbus.model.BusStop;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某一站公交车信息界面
 */
public class BusStopDetailActivity extends BaseActivity {

    /**
     * Request code for the destination picker; onActivityResult acts only on results carrying this
     * code.
     */
    public static final int REQUEST_CODE = 1;

    /**
     * Stop taken from the intent. When it is absent, onCreate binds no views, sets no listeners
     * and sends no request.
     */
    private BusStop busStop;
    private TextView stopSearchByNameTv;
    private ListView stopStationDetailListView;
    private BusStationInfoAdapter adapter;
    /**
     * Origin stop id, sent with every station-group query, including the destination-filtered one.
     */
    private String stopId;

    /**
     * Title search area; tapping it opens the destination picker.
     */
    private RelativeLayout desitinationSearchRelative;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_station_info, true);

        // Everything below depends on this extra, so it all sits inside the null check.
        busStop = (BusStop) getIntent().getParcelableExtra("busStop");
        if (busStop != null) {
            stopId = busStop.getStopId();

            stopSearchByNameTv = (TextView) findViewById(R.id.end_stop_name_tv);
            // Placeholder prompt. handleTitleBarRightButtonEvent puts it back when the list is
            // reset.
            stopSearchByNameTv.setText("请输入目的站");
            setTitle(busStop.getStopName(), R.drawable.top_refresh_selector);
            desitinationSearchRelative = (RelativeLayout) findViewById(R.id.title_middle_search_rl);
            desitinationSearchRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent busQueryDestinationIntent = new Intent(getApplicationContext(), BusQueryDestinationActivity.class);
                    // The chosen stop comes back through onActivityResult under REQUEST_CODE.
                    startActivityForResult(busQueryDestinationIntent, REQUEST_CODE);
                }
            });


            stopStationDetailListView = (ListView) findViewById(R.id.stop_listview);
            // Callbacks for tapping the up or down direction area of a row. Each looks up the line
            // by that direction's id under the current city code, and does nothing when no local
            // line matches.
            adapter = new BusStationInfoAdapter(this, new BusStationInfoAdapter.LayoutClickListener() {
                @Override
                public void onLayoutOnListener(BusStationDetail busStationDetail) {
                    // The inherited databaseHelper field is reassigned before every lookup.
                    // addHistory reads the same field.
                    databaseHelper = getDatabaseHelper();
                    BusLine busLine = BusDbHelper.queryBusLineById(databaseHelper, CustomApplication.cityCode, busStationDetail.getUpLineId());
                    if (busLine != null) {
                        BusUtil.query(BusStopDetailActivity.this, busLine, busStop.getStopName(), busStop.getJingdu(), busStop.getWeidu(), databaseHelper);
                    }
                }

                @Override
                public void onLayoutOffListener(BusStationDetail busStationDetail) {
                    databaseHelper = getDatabaseHelper();
                    BusLine busLine = BusDbHelper.queryBusLineById(databaseHelper, CustomApplication.cityCode, busStationDetail.getDownLineId());
                    if (busLine != null) {
                        BusUtil.query(BusStopDetailActivity.this, busLine, busStop.getStopName(), busStop.getJingdu(), busStop.getWeidu(), databaseHelper);
                    }
                }
            });
            stopStationDetailListView.setAdapter(adapter);

            // A row tap picks one direction. For type "2" (both ids present) and for type "1"
            // alike, the up id is used when it is non-empty, otherwise the down id. For example,
            // up "" and down "L7" resolves to L7.
            stopStationDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    databaseHelper = getDatabaseHelper();
                    BusStationDetail busStationDetail = (BusStationDetail) adapter.getItem(position);
                    if (busStationDetail != null) {
                        BusLine busLine;
                        if (busStationDetail.getType().equals("2")) {
                            busLine = BusDbHelper.queryBusLineById(databaseHelper, CustomApplication.cityCode,
                                    ValidateUtils.isNotEmpty(busStationDetail.getUpLineId()) ? busStationDetail.getUpLineId() : busStationDetail.getDownLineId());
                            if (busLine != null) {
                                BusUtil.query(BusStopDetailActivity.this, busLine, busStop.getStopName(), busStop.getJingdu(), busStop.getWeidu(), databaseHelper);
                            }
                        } else {
                            if (busStationDetail.getType().equals("1")) {
                                if (ValidateUtils.isNotEmpty(busStationDetail.getUpLineId())) {
                                    busLine = BusDbHelper.queryBusLineById(databaseHelper, CustomApplication.cityCode, busStationDetail.getUpLineId());
                                    if (busLine != null) {
                                        BusUtil.query(BusStopDetailActivity.this, busLine, busStop.getStopName(), busStop.getJingdu(), busStop.getWeidu(), databaseHelper);
                                    }
                                } else {
                                    busLine = BusDbHelper.queryBusLineById(databaseHelper, CustomApplication.cityCode, busStationDetail.getDownLineId());
                                    if (busLine != null) {
                                        BusUtil.query(BusStopDetailActivity.this, busLine, busStop.getStopName(), busStop.getJingdu(), busStop.getWeidu(), databaseHelper);
                                    }
                                }

                            }
                        }
                    }
                }
            });
            // The network load is started before the history write. The two run independently,
            // since the history write has its own thread.
            refreshData();
            addHistory();
        }
    }

    /**
     * Saves this stop as a history entry on a new thread, keeping the database write off the UI
     * thread. The entry stores the stop id and name, type false, zero query times and "0.0" for
     * both start and end names.
     */
    private void addHistory() {
        if (busStop != null) {
            new Thread() {
                @Override
                public void run() {
                    BusEntity busEntity = new BusEntity();
                    busEntity.setCityCode(CustomApplication.cityCode);
                    busEntity.setEndName("0.0");
                    busEntity.setId(busStop.getStopId());
                    busEntity.setQueryTimes(0);
                    busEntity.setType(false);
                    busEntity.setName(busStop.getStopName());
                    busEntity.setStartName("0.0");
                    BusDbHelper.addBusHistory(databaseHelper, CustomApplication.cityCode, busEntity);
                }
            }.start();

        }
    }

    /**
     * Loads every line at the stop. Each JSON object holds the line name "n", the up direction in
     * "i0"/"n0"/"d0" and the down direction in "i1"/"n1"/"d1". optString gives "" and optInt gives
     * 0 for missing keys. For example, {"n":"12","i0":"A"} yields up id "A", down id "" and type
     * "1".
     */
    private void refreshData() {
        NetApi.queryStationGroup(this, stopId, new NetResponseListener(this) {
            @Override
            public void onSuccess(NetResponseResult response) {
                // The response array is turned into a string and parsed again into a fresh
                // JSONArray.
                String json = response.getDataJSONArray().toString();
                List<BusStationDetail> BusStationDetailList = new ArrayList<BusStationDetail>();
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        BusStationDetail busStationDetail = new BusStationDetail();
                        busStationDetail.setLineName(jsonObj.optString("n"));
                        busStationDetail.setUpLineId(jsonObj.optString("i0"));
                        busStationDetail.setUpLineNextStationName(jsonObj.optString("n0"));
                        busStationDetail.setUpLineDistance(jsonObj.optInt("d0"));
                        busStationDetail.setDownLineId(jsonObj.optString("i1"));
                        busStationDetail.setDownLineNextStationName(jsonObj.optString("n1"));
                        busStationDetail.setDownLineDistance(jsonObj.optInt("d1"));

                        // "2": both directions present, "1": only one direction
                        if (ValidateUtils.isNotEmpty(busStationDetail.getUpLineId()) && ValidateUtils.isNotEmpty(busStationDetail.getDownLineId())) {
                            busStationDetail.setType("2");
                        } else if (ValidateUtils.isEmpty(busStationDetail.getUpLineId()) || ValidateUtils.isEmpty(busStationDetail.getDownLineId())) {
                            busStationDetail.setType("1");
                        }

                        BusStationDetailList.add(busStationDetail);
                    }

                } catch (JSONException e) {
                    // Rows parsed before a bad element are kept, and the adapter still shows them.
                    e.printStackTrace();
                }
                adapter.refreshData(BusStationDetailList);
                adapter.notifyDataSetChanged();
                // An empty result, including one where parsing failed at the first element, brings
                // up a notice dialog instead of an empty screen.
                if (adapter.getCount() == 0) {
                    NoticeDialog.show(getContext(), "该站点无车辆数据");
                }
            }

            @Override
            protected void onFailure(Throwable error, String content) {
                // Failure handling is left to NetResponseListener; the current list stays
                // unchanged.
                super.onFailure(error, content);
            }
        });
    }

    /**
     * 查询目的地站点
     *
     * @param destinationId 目的站ID
     */
    private void refreshDataQuery(String destinationId) {
        // Queries lines from this stop to the chosen destination. Each object describes one
        // direction only.
        NetApi.queryStationGroup(this, stopId, destinationId, new NetResponseListener(this) {
            @Override
            public void onSuccess(NetResponseResult response) {
                String json = response.getDataJSONArray().toString();
                List<BusStationDetail> busStationDetaillList = new ArrayList<BusStationDetail>();
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        BusStationDetail busStationDetail = new BusStationDetail();
                        // The single direction is stored in the up fields and marked type "1". Row
                        // taps and the up-direction callback therefore always pick this id.
                        busStationDetail.setUpLineId(jsonObject.optString("i"));
                        // Stop order "o" is kept only in this filtered mode; refreshData never
                        // sets it.
                        busStationDetail.setOrder(jsonObject.optString("o"));
                        busStationDetail.setUpLineDistance(jsonObject.optInt("d"));
                        busStationDetail.setLineName(jsonObject.optString("n"));
                        busStationDetail.setUpLineNextStationName(jsonObject.optString("m"));
                        busStationDetail.setType("1");
                        busStationDetaillList.add(busStationDetail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.refreshData(busStationDetaillList);
                adapter.notifyDataSetChanged();
                if (adapter.getCount() == 0) {
                    // The message here differs from refreshData's, telling the user that no line
                    // runs to that destination.
                    NoticeDialog.show(getContext(), "该站点无车辆经过");
                }
            }

            @Override
            protected void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the destination picker are handled: the request is REQUEST_CODE and 2 is
        // the result code that picker returns. The data is expected to carry a "bundle2" bundle
        // holding a BusStop under "bundleResult".
        if (requestCode == REQUEST_CODE && resultCode == 2) {
            // Reads the picked stop from the nested bundle. Its name replaces the placeholder, and
            // its id filters lines from the unchanged origin stopId.
            Bundle resultBundle = data.getBundleExtra("bundle2");
            BusStop stopResult = (BusStop) resultBundle.getParcelable("bundleResult");
            String inputName = stopResult.getStopName();
            stopSearchByNameTv.setText(inputName);
            String destinationId = stopResult.getStopId();
            refreshDataQuery(destinationId);
        }
        // The base class receives every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleTitleBarRightButtonEvent() {
        // The title refresh button drops any destination filter. It reloads the full list and
        // restores the placeholder prompt.
        refreshData();
        stopSearchByNameTv.setText("请输入目的站");
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }


}
