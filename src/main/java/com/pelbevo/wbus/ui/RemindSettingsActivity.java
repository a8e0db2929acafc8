/*
 * Edits the arrival reminder of a collected line: how many stops early to alert and which ringtone
 * to play. The BusLineCollected comes in the intent extra "remind". Labels are filled from it and
 * from the line record found by city code and line id. The early-count row opens a wheel popup
 * limited by the reminder's order. The sound row toggles a ringtone list that previews picks
 * through one shared MediaPlayer. The title's right button saves locally, or first posts the
 * change to the server when the reminder has a phone. The saved count is parsed back from the
 * label text, so labels and stopIndex must stay in step.
 */
package com.pelbevo.wbus.ui;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.DeviceParams;
import com.pelbevo.core.util.GetRingStore;
import com.pelbevo.core.widget.WheelView;
import com.pelbevo.wbus.adapter.RingstoreAdapter;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.BusLine;
import com.pelbevo.wbus.model.BusLineCollected;
import com.pelbevo.wbus.model.RingEneity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 车次名称
     */
    private TextView lineName;
    /**
     * 当前站名
     */
    private TextView currentStopName;
    /**
     * 起始站
     */
    private TextView startStopName;
    /**
     * 终点站
     */

    private TextView endStopName;
    /**
     * 等车站点名
     */
    private TextView waitStopName;
    /**
     * 提前提醒站数
     */
    private TextView earilyCount;
    /**
     * 提醒铃声名称
     */
    private TextView soundName;
    /**
     * 默认提示音
     */
    private TextView defultSoundName;
    /**
     * Hidden until the sound row is tapped. Tapping an item both selects it in the adapter and
     * plays a preview.
     */
    private ListView soundListView;
    /**
     * 铃声适配器
     */
    private RingstoreAdapter adapter;

    private SettingPreference perfer;
    /**
     * Read by initData, the click handlers and the save path, so the intent must carry it under
     * "remind".
     */
    private BusLineCollected remind;
    /**
     * 音频播放器
     */
    private MediaPlayer mediaPlayer;

    private PopupWindow mMenuPopupWindow;
    private View mMenuView;
    private WheelView wheelView;
    private View bottomFlag;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_set, true);
        setTitle("候车设置", "确定");
        // The same object is changed in place by updateDate and then written to the database.
        remind = getIntent().getParcelableExtra("remind");
        perfer = new SettingPreference(databaseHelper);
        initView();
        initData();
    }

    public void initData() {
        // The stored line record supplies the line name and the two terminal names. The reminder
        // itself supplies the stop name.
        BusLine busLine = BusDbHelper.queryBusLineById(databaseHelper,perfer.getCityCode(), remind.getLineId());
        lineName.setText(busLine.getLineName());
        currentStopName.setText(remind.getCurrentStopName());
        startStopName.setText(busLine.getStartStopName());
        endStopName.setText(busLine.getEndStopName());
        waitStopName.setText(remind.getCurrentStopName());
        // The stored count is shown as a label. Both the wheel's start position and the saved
        // value are parsed back from this text by stopIndex.
        earilyCount.setText(displayStopCount(remind.getEarilierStop()));
        // An empty stored sound name shows the default label, which updateDate treats as the
        // system alarm tone.
        soundName.setText("".equals(remind.getSoundName()) ? "默认提示音" : remind.getSoundName());
        // The "back to default" row stays hidden until the list is open and a non-default tone is
        // chosen.
        defultSoundName.setVisibility(View.GONE);
    }

    public void initView() {
        lineName = (TextView) findViewById(R.id.set_line_name);
        currentStopName = (TextView) findViewById(R.id.set_current_stopname);
        startStopName = (TextView) findViewById(R.id.set_start_stop_name);
        endStopName = (TextView) findViewById(R.id.set_end_stop_name);
        findViewById(R.id.set_wait_stop_name_layout).setOnClickListener(this);
        waitStopName = (TextView) findViewById(R.id.set_wait_stop_name);
        findViewById(R.id.set_earliy_count_layout).setOnClickListener(this);
        earilyCount = (TextView) findViewById(R.id.set_earliy_count);
        findViewById(R.id.set_sound_layout).setOnClickListener(this);
        soundName = (TextView) findViewById(R.id.set_sound_name);
        defultSoundName = (TextView) findViewById(R.id.defult_ringname);
        defultSoundName.setOnClickListener(this);
        soundListView = (ListView) findViewById(R.id.sound_listview);
        adapter = new RingstoreAdapter(this);
        soundListView.setAdapter(adapter);

        // Ringtones are loaded once, when the screen is created. The list then stays hidden until
        // the sound row is tapped.
        List<RingEneity> ringList=GetRingStore.getAllData(this);
        adapter.setData(ringList);
        adapter.notifyDataSetChanged();
        soundListView.setVisibility(View.GONE);
        // One player is reused for every preview and released in onDestroy.
        mediaPlayer = new MediaPlayer();

        soundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After a pick the user can switch back to the default tone.
                defultSoundName.setVisibility(View.VISIBLE);
                RingEneity entity = adapter.getItem(position);
                // Marks the pick in the adapter. updateDate later reads getSelectedRecord for the
                // path, the inner-ring flag and the id.
                adapter.selectRecord(position);
                soundName.setText(entity.getTitle());
                // Stopping and then resetting returns the player to idle, so a new data source can
                // be set for the next preview.
                stopPlayer();
                mediaPlayer.reset();
                // Preview errors are only logged. The label and the adapter selection have already
                // changed, so a failed preview still counts as a pick.
                try {
                    String path = entity.getData();
                    if (path != null)
                        mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        bottomFlag = findViewById(R.id.bottom_flag);
        // The popup content is inflated once and reused each time the wheel opens.
        mMenuView = LayoutInflater.from(this).inflate(R.layout.dialog_wheel_layout, null);
        wheelView = (WheelView) mMenuView.findViewById(R.id.wheelview);
        // This button only closes the popup. onSelect has already written the chosen text to the
        // label.
        mMenuView.findViewById(R.id.selected_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuPopupWindow.isShowing()) {
                    mMenuPopupWindow.dismiss();
                }
            }
        });
        wheelView.setOnSelectListener(new WheelView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                // The label is the only place the wheel's choice is kept until saving.
                earilyCount.setText(text);
            }
        });

        // Built once, at full screen width and focusable. The background drawable is set because
        // PopupWindow needs one to close on touches outside it or on Back.
        if (mMenuPopupWindow == null) {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels; // 屏幕宽度（像素）
            mMenuPopupWindow = new PopupWindow(mMenuView, width, LayoutParams.WRAP_CONTENT, true);
            mMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mMenuPopupWindow.setAnimationStyle(R.style.wheel_style);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening the wheel stops any preview and collapses the sound list, so only one picker
            // is showing at a time.
            case R.id.set_earliy_count_layout:
                stopPlayer();
                soundListView.setVisibility(View.GONE);
                defultSoundName.setVisibility(View.GONE);
                int order = remind.getOrder();
                // With an order of 0 or below, the popup does not open.
                if (order > 0) {
                    wheelView.setData(handleStopOrder(order));
                    String selectedOrder = earilyCount.getText().toString();
                    // Starts the wheel on the current choice. For example, "提前二站" maps to 2, the
                    // third entry.
                    wheelView.setSelected(stopIndex(selectedOrder));
                    // The density is cut to an int before multiplying. A density of 2.0 gives an
                    // offset of -480 px; 1.5 gives -240 px.
                    mMenuPopupWindow.showAsDropDown(bottomFlag, 0, (int) DeviceParams.density(this) * -240);
                }
                break;
            case R.id.set_sound_layout:
                // First toggles the list. The two checks below then show the default row only if
                // the list is now visible and the label is not the default.
                soundListView.setVisibility(soundListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if (soundListView.getVisibility() == View.GONE || (soundListView.getVisibility() == View.VISIBLE && "默认提示音".equals(soundName.getText()))) {
                    defultSoundName.setVisibility(View.GONE);
                }
                if (soundListView.getVisibility() == View.VISIBLE && !"默认提示音".equals(soundName.getText())) {
                    defultSoundName.setVisibility(View.VISIBLE);
                }
                break;
            // Only the label is reset; the adapter keeps its selection. updateDate ignores that
            // selection while the label reads default.
            case R.id.defult_ringname:
                soundName.setText("默认提示音");
                defultSoundName.setVisibility(View.GONE);
                stopPlayer();
                break;
            default:
                break;
        }
    }

    /**
     * Offers "不提前" plus up to order minus one stops early, capped at five. For example, order 3
     * gives three entries: none, one and two. Any order above 5, or any other unlisted value,
     * gives all six.
     */
    public List<String> handleStopOrder(int order) {
        List<String> list = new ArrayList<String>();
        if (order == 1) {
            list.add("不提前");
        } else if (order == 2) {
            list.add("不提前");
            list.add("提前一站");
        } else if (order == 3) {
            list.add("不提前");
            list.add("提前一站");
            list.add("提前二站");
        } else if (order == 4) {
            list.add("不提前");
            list.add("提前一站");
            list.add("提前二站");
            list.add("提前三站");
        } else if (order == 5) {
            list.add("不提前");
            list.add("提前一站");
            list.add("提前二站");
            list.add("提前三站");
            list.add("提前四站");
        } else {
            list.add("不提前");
            list.add("提前一站");
            list.add("提前二站");
            list.add("提前三站");
            list.add("提前四站");
            list.add("提前五站");
        }
        return list;
    }


    @Override
    protected void onPause() {
        // Previews stop whenever the screen leaves the foreground.
        stopPlayer();
        super.onPause();
    }

    /**
     * Called from several handlers. Any player-state exception is logged instead of thrown, so
     * calling it in any player state does not crash the screen.
     */
    private void stopPlayer() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void handleTitleBarRightButtonEvent() {
        // A phone of "" or "0" means only a local save. Otherwise the change goes to the server
        // first.
        if (remind.getPhone().equals("") || remind.getPhone().equals("0")) {
            updateDate();
        } else {
            JSONObject object = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("phone", remind.getPhone());
                jsonObject.put("lineId", remind.getLineId());
                jsonObject.put("stopId", remind.getStopId());
                jsonObject.put("cityCode", remind.getCityCode());
                jsonObject.put("jingDu", remind.getJingdu());
                jsonObject.put("weiDu", remind.getWeidu());
                jsonObject.put("busOrder", remind.getOrder());
                // The server gets the same count that updateDate will store, parsed from the
                // label.
                jsonObject.put("earlierStop", stopIndex(earilyCount.getText().toString()));
                array.put(jsonObject);
                object.put("data", array);
                // The local save and finish happen only in onSuccess. On failure the listener's
                // own handling runs and nothing is stored.
                NetApi.updateCollect(this, object, new NetResponseListener(this, false) {
                    @Override
                    protected void onSuccess(NetResponseResult response) {
                        updateDate();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs right away in both branches, without waiting for the network reply.
        super.handleTitleBarRightButtonEvent();
    }

    /**
     * Copies the label values into remind, picks the sound path, then writes the record. The
     * screen closes only if the write succeeds, so a failure lets the user retry.
     */
    private void updateDate() {
        remind.setEarilierStop(stopIndex(earilyCount.getText().toString()));
        remind.setSoundName(soundName.getText().toString());
        if ("默认提示音".equals(soundName.getText().toString())) {
            // The default label resolves to the system's alarm-type default URI. The inner-ring
            // flag and ring id keep their old values.
            remind.setSoundPath(GetRingStore.getDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM));
        } else {
            // If no list item was picked in this session, the previous sound fields are kept.
            if (adapter.getSelectedRecord() != null) {
                remind.setSoundPath(adapter.getSelectedRecord().getData());
                remind.setIsInnerRing(adapter.getSelectedRecord().getIsInnerRing());
                remind.setRingId(adapter.getSelectedRecord().getId());
            }
        }
        boolean flag = BusDbHelper.updateCollect(databaseHelper, remind);
        if (flag) {
            Toast.makeText(RemindSettingsActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(RemindSettingsActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inverse of displayStopCount for 1 to 5. For example, "提前三站" gives 3. "不提前" and any unknown
     * text give 0.
     */
    public int stopIndex(String text) {
        return "提前一站".equals(text) ? 1 : "提前二站".equals(text) ? 2 : "提前三站".equals(text) ? 3 : "提前四站".equals(text) ? 4
                : "提前五站".equals(text) ? 5 : 0;
    }

    /**
     * Counts 0 to 5 map to labels; anything else shows "不提前". A round trip through stopIndex
     * therefore keeps only 0 to 5 and turns other counts into 0.
     */
    public String displayStopCount(int order) {
        String s;
        switch (order) {
            case 0:
                s = "不提前";
                break;
            case 1:
                s = "提前一站";
                break;
            case 2:
                s = "提前二站";
                break;
            case 3:
                s = "提前三站";
                break;
            case 4:
                s = "提前四站";
                break;
            case 5:
                s = "提前五站";
                break;
            default:
                s = "不提前";
                break;
        }
        return s;
    }
}
