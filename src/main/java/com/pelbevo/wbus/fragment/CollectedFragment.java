/*
 * Lists the saved bus line and stop entries for the current city and user. From this list the user
 * can open a line, delete an entry, open reminder settings, or toggle an arrival reminder run by
 * ArrivalService. onCreateView wires the adapter's callbacks and creates the
 * CollectedXListViewLinstener, which is handed the adapter, the list view and MyHandler; the
 * handler's message codes switch between the list, empty and loading views. Each onResume re-reads
 * entries from the database and resets stale reminder flags before refreshing. Deleting an entry
 * and opening its settings are both refused while its reminder is on.
 */
package com.pelbevo.wbus.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.BusUtil;
import com.pelbevo.core.widget.CustomDialog;
import com.pelbevo.core.widget.CustomeNotification;
import com.pelbevo.core.widget.XScollListView;
import com.pelbevo.wbus.adapter.BusCollectedAdapter;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.listener.CollectedXListViewLinstener;
import com.pelbevo.wbus.model.BusLine;
import com.pelbevo.wbus.model.BusLineCollected;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.service.ArrivalService;
import com.pelbevo.wbus.ui.RemindSettingsActivity;
import com.calmefen.hdbus.R;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectedFragment extends BaseFragment {

    /**
     * These are the message codes read by MyHandler, which is passed to the list listener.
     */
    public static final int SUCCESS = 2;
    public static final int FAIL = 3;
    public static final int HAS_DATA = 1;
    public static final int NOT_DATA = 0;
    private BusCollectedAdapter adapter;
    private XScollListView listView;
    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper.
     */
    private MyHandler mHandler = new MyHandler();
    private CollectedXListViewLinstener xLinstener;
    private TextView noData, loadingData;
    private ImageView bottomImg;
    private SettingPreference perfer;
    /**
     * Holds the user's phone, or "0" when none is stored; it serves as the owner key for database
     * queries.
     */
    private String mPhone;
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = getViews(inflater, R.layout.fragment_bus_collected,
                container, false, true);
        setTitle("我的收藏");
        perfer = new SettingPreference(databaseHelper);
        listView = (XScollListView) view.findViewById(R.id.list_common);
        noData = (TextView) view.findViewById(R.id.not_data);
        loadingData = (TextView) view.findViewById(R.id.loading_data);
        bottomImg = (ImageView) view.findViewById(R.id.bottom_img);

        /*
         * 添加适配器
		 */
        adapter = new BusCollectedAdapter(getActivity(),
                listView.getRightViewWidth(), new BusCollectedAdapter.GroupImageOnClickListener() {

            @Override
            public void onSetOnClickListener(BusLineCollected collect) {
                // Settings may only be edited while the reminder is off.
                if (collect.isOpenService()) {
                    Toast.makeText(getActivity(), "请先关闭提醒，再进行设置",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent setIntent = new Intent(getActivity(),
                            RemindSettingsActivity.class);
                    setIntent.putExtra("remind", collect);
                    startActivity(setIntent);
                }
            }

            @Override
            public void onImageListener(BusLineCollected collect,
                                        ImageView imageView) {
                handleDetail(collect, imageView);
            }

            @Override
            public void onDelOnClickListener(final BusLineCollected collect) {
                // Refreshes the helper before any database work in this callback.
                databaseHelper = getDatabaseHelper();
                if (collect.isOpenService()) {
                    Toast.makeText(getActivity(), "请先关闭提醒，再进行删除",
                            Toast.LENGTH_SHORT).show();
                } else {

                    // With an empty stored phone, the entry is removed only from the local
                    // database: the swiped row is closed, the row is deleted and the list is
                    // refreshed. Otherwise the server is asked first.
                    if ("".equals(perfer.getUser().getPhone())) {
                        listView.hiddenRightView(listView.mCurrentItemView);
                        BusDbHelper
                                .deleteSingleCollected(databaseHelper, collect);
                        xLinstener.refresh();
                        Toast.makeText(getActivity(), "删除成功",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The request body has the form
                    // {"data":[{"phone","lineId","stopId","cityCode"}]}, an array holding this one
                    // entry.
                    JSONObject jObject = new JSONObject();
                    JSONArray jsonArry = new JSONArray();
                    JSONObject jsObject = new JSONObject();
                    try {
                        jsObject.put("phone", collect.getPhone());
                        jsObject.put("lineId", collect.getLineId());
                        jsObject.put("stopId", collect.getStopId());
                        jsObject.put("cityCode", collect.getCityCode());

                        jsonArry.put(jsObject);
                        jObject.put("data", jsonArry);

                        NetApi.deleteCollect(getActivity(), jObject,
                                new NetResponseListener(getActivity(), false) {

                                    @Override
                                    protected void onSuccess(NetResponseResult response) {
                                        // Local deletion happens only after the server succeeds,
                                        // so a failed request leaves the entry in place.
                                        listView.hiddenRightView(listView.mCurrentItemView);
                                        BusDbHelper
                                                .deleteSingleCollected(databaseHelper,
                                                        collect);
                                        xLinstener.refresh();
                                        Toast.makeText(getActivity(), "删除成功",
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    protected void onFailure(Throwable error, String content) {
                                        super.onFailure(error, content);
                                        Toast.makeText(getActivity(), "删除失败",
                                                Toast.LENGTH_SHORT).show();

                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        listView.setAdapter(adapter);

        /**
         * 设置item监听
         */
        listView.setOnItemClickListener(new ListItemOnClick());

        // This must exist before onResume calls initData and before any delete callback calls
        // refresh(), and both of those come after onCreateView.
        xLinstener = new CollectedXListViewLinstener(mContext, listView,
                adapter, mHandler, databaseHelper);

        listView.setXListViewListener(xLinstener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, for example after returning from
        // RemindSettingsActivity, so the reminder flags and the list stay current.
        initData();
    }

    @Override
    public void onSelected() {
        super.onSelected();
    }

    private void initData() {
        databaseHelper = getDatabaseHelper();
        user = new SettingPreference(databaseHelper).getUser();
        // An empty phone is mapped to "0", the key entries are stored under when no phone is set.
        mPhone = ("".equals(user.getPhone()) ? "0" : user.getPhone());
        List<BusLineCollected> list = BusDbHelper.queryaAllCollected(
                databaseHelper, CustomApplication.cityCode, ("".equals(mPhone) ? "0" : mPhone));
        // When ArrivalService counts no running reminders, any entry still flagged open is reset
        // and saved. Without this, the list would show reminders that are not running.
        if (ArrivalService.currentCounts <= 0) {//开启提醒小于等于0，状态异常
            for (int i = 0; i < list.size(); i++) {
                BusLineCollected re = list.get(i);
                if(re != null && re.isOpenService()){
                    re.setOpenService(false);
                    BusDbHelper.updateCollect(databaseHelper, re);
                }
            }
        }

        // Closes any swiped-open row before the listener receives the new phone and count and
        // refreshes.
        listView.hiddenRightView(listView.mCurrentItemView);
        xLinstener.updateData(mPhone,list.size());
        xLinstener.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    class ListItemOnClick implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            databaseHelper = getDatabaseHelper();
            List<BusLineCollected> list = adapter.getDataList();
            // List positions are offset by one from data indexes: position 1 maps to entry 0, and
            // position 0 does nothing.
            if (list != null && list.size() > 0 && position - 1 >= 0) {
                BusLineCollected collected = adapter.getDataList().get(
                        position - 1);
                BusLine line = collected.getBusLine();

                BusUtil.queryCollected(getActivity(), line,
                        collected.getCurrentStopName(), collected.getJingdu(),
                        collected.getWeidu(), databaseHelper);
            }
        }

    }

    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // NOT_DATA shows the empty text and bottom image in place of the list, and HAS_DATA
            // does the reverse. SUCCESS and FAIL only hide the loading text.
            switch (msg.what) {
                case NOT_DATA:
                    listView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                    bottomImg.setVisibility(View.VISIBLE);
                    loadingData.setVisibility(View.GONE);
                    break;
                case HAS_DATA:
                    listView.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    bottomImg.setVisibility(View.GONE);
                    loadingData.setVisibility(View.GONE);
                    break;
                case SUCCESS:
                    loadingData.setVisibility(View.GONE);
                    break;
                case FAIL:
                    loadingData.setVisibility(View.GONE);
                    break;
            }

        }
    }

    /**
     * Decides from a fresh database copy of the entry, found by line id, stop id, city and phone
     * (or "0"), rather than from the adapter's object. The stored open flag therefore picks
     * between the cancel dialog and the enable path.
     */
    public void handleDetail(final BusLineCollected collect,
                             final ImageView imageView) {
        databaseHelper = getDatabaseHelper();

        final BusLineCollected collected = BusDbHelper.querySingleCollect(
                databaseHelper, collect.getLineId(), collect.getStopId(),
                perfer.getCityCode(), ("".equals(perfer.getUser().getPhone()) ? "0" : perfer.getUser().getPhone()));

        if (collected.isOpenService()) {
            CustomDialog.DialogListenerImpl positiveListener = new CustomDialog.DialogListenerImpl() {
                @Override
                public void confirm() {
                    //得到启动进服务时设置的notificationMap的key值
                    for (Map.Entry<String, CustomeNotification> entry : Constant.noticeMap
                            .entrySet()) {
                        // Notice map keys are comma-separated with at least three parts. The first
                        // part is the notification id, and the second and third parts are joined
                        // and compared with lineId+stopId. For example, key "7,12,34" matches line
                        // "12" at stop "34" and cancels notification 7.
                        String id = entry.getKey().split(",")[1]
                                + entry.getKey().split(",")[2];
                        if (id.equals(collected.getLineId()
                                + collected.getStopId())) {

                            // 取消Notification显示
                            NotificationManager nm = (NotificationManager) getActivity()
                                    .getSystemService(
                                            Context.NOTIFICATION_SERVICE);
                            nm.cancel(Integer.valueOf(entry.getKey()
                                    .split(",")[0]));

                            // 移除集合里的Notification
                            Constant.removeNoticeMap(entry.getKey());
                        }
                    }

                    // The flag is cleared and saved before the service starts. The same start
                    // intent is used to turn a reminder on and off, and the open flag inside the
                    // "remind" extra is the only difference.
                    collect.setOpenService(false);
                    BusDbHelper.updateCollect(databaseHelper, collect);

                    Intent intent = new Intent(getActivity(),
                            ArrivalService.class);
                    intent.putExtra("remind", collect);
                    getActivity().startService(intent);

                    imageView.setImageResource(R.drawable.clock_close);
                    Toast.makeText(getActivity(), "候车提醒已关闭", Toast.LENGTH_SHORT)
                            .show();
                }
            };

            Dialog dialog = new CustomDialog(getActivity(), R.style.MyDialog,
                    "确定要取消提醒吗？", positiveListener);
            dialog.show();

        } else {

            // At most three reminders may run at once, as counted by ArrivalService.currentCounts.
            if (ArrivalService.currentCounts >= 3) {
                Toast.makeText(getActivity(), "最多允许开启三个提醒！",
                        Toast.LENGTH_SHORT).show();
            } else {
                // The flag is saved before the service starts, so the database already shows the
                // reminder as open when the service receives the entry.
                collect.setOpenService(true);
                BusDbHelper.updateCollect(databaseHelper, collect);
                Intent intent = new Intent(getActivity(),
                        ArrivalService.class);
                intent.putExtra("remind", collect);
                getActivity().startService(intent);

                imageView.setImageResource(R.drawable.clock_open);
                Toast.makeText(getActivity(), "候车提醒开启", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
