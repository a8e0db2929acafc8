/*
 * Shows one bus line's details, fetched from the server for the id in the launching intent, and
 * fills the application-wide order object app.userMesEtity with that line's stations, price, dates
 * and state so the values outlive this screen. The success callback fills the views and builds the
 * departure-time spinner. It also splits the comma-separated start and end dates into arrays that
 * line up with the spinner positions. Choosing a time copies the matching date pair into the
 * shared order, and the passenger-type radio buttons set its user type. Booking needs a stored
 * phone number; without one the login screen is opened for a result and booking continues in
 * onActivityResult. Leaving by the back key or the title-bar button clears the shared order.
 */
package com.pelbevo.cbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.cbus.adapter.SpinnerAdapter;
import com.pelbevo.cbus.entity.CityAreaEntity;
import com.pelbevo.cbus.entity.LineDetailEntity;
import com.pelbevo.cbus.entity.LineSchemeEntity;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.AccessCooperate;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.pelbevo.wbus.ui.LoginActivity;
import com.pelbevo.wbus.ui.MyLifeWebViewActivity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * <b>类描述：</b> 描述线路的基本信息和站点图片,选择乘客类型<br>
 */
public class LineDetailActivity extends BaseActivity {

    private static final String TAG = "LineDetailActivity";

    private TextView lineName;
    private TextView singlePrice;
    private TextView lineNum;
    private TextView startDate;
    private TextView upStop;
    private TextView downStop;
    private TextView sumTime;

    private Spinner goTimeSpinner;

    private Button orderBtn;

    private ImageButton goTimeImgBtn;

    private RadioButton userType1;// 普通乘客选择
    private RadioButton userType2;

    private LinearLayout workerLinear;

    private RelativeLayout intoMap;// 点击进入地图

    /**
     * Comes from the "StationId" intent extra and is the only input to the detail request.
     */
    private String stationLineId;
    /**
     * Both stay null until the detail request succeeds, so each click path checks stationLine
     * first and does nothing before the data has arrived.
     */
    private LineSchemeEntity lineScheme;

    private LineDetailEntity stationLine;

    private CustomApplication app;

    /**
     * These run parallel to the spinner positions: index i holds the date for the i-th departure
     * time, in the order the server listed them.
     */
    private String[] startDateArray;
    private String[] endDateArray;

    /**
     * Last spinner position chosen; goTo reads it again to pass the matching start and end dates
     * to the calendar screen.
     */
    private int selectIndex;

    private SettingPreference perfer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_detail_layout, true);
        app = CustomApplication.sharedApp();
        // The settings store is built over the databaseHelper that BaseActivity provides, so it
        // must be created after super.onCreate; it supplies the stored User when booking.
        perfer = new SettingPreference(databaseHelper);
        // initView must run first because the network callback in initData writes into the views
        // it looks up.
        initView();
        initData();
    }

    public void initView() {
        lineName = (TextView) findViewById(R.id.line_detail_linename);
        singlePrice = (TextView) findViewById(R.id.line_detail_single_price);
        lineNum = (TextView) findViewById(R.id.line_detail_line_num);
        startDate = (TextView) findViewById(R.id.line_detail_start_date);
        sumTime = (TextView) findViewById(R.id.line_detail_departure_f_time);

        goTimeSpinner = (Spinner) findViewById(R.id.line_detail_go_time_spinner);
        goTimeImgBtn = (ImageButton) findViewById(R.id.line_detail_go_time_imgbtn);
        goTimeImgBtn.setOnClickListener(new MyOnClick());
        // 加监听器，spinner按下时同步imagebutton的按下状态
        goTimeSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (goTimeSpinner.isPressed()) {
                    goTimeImgBtn.setPressed(true);
                }
                return false;
            }
        });

        sumTime = (TextView) findViewById(R.id.line_detail_departure_f_time);
        upStop = (TextView) findViewById(R.id.line_detail_upbus_stop);
        downStop = (TextView) findViewById(R.id.line_detail_downbus_stop);

        orderBtn = (Button) findViewById(R.id.line_detail_book_btn);
        orderBtn.setOnClickListener(new MyOnClick());

        intoMap = (RelativeLayout) findViewById(R.id.line_detail_map_image);
        intoMap.setOnClickListener(new MyOnClick());

        userType1 = (RadioButton) findViewById(R.id.user_type1);
        userType1.setOnCheckedChangeListener(new CheckedChangeListener());

        userType2 = (RadioButton) findViewById(R.id.user_type2);
        userType2.setOnCheckedChangeListener(new CheckedChangeListener());

        workerLinear = (LinearLayout) findViewById(R.id.worker_linear);
    }

    public void initData() {
        stationLineId = getIntent().getStringExtra("StationId");

        setTitle(true, "线路详情");
        LogBus.i(TAG, "params@stationLineId=" + stationLineId);
        NetApi.getLineDetail(this, stationLineId, new NetResponseListener(this, false) {
            @Override
            protected void onSuccess(NetResponseResult response) {

                try {
                    lineScheme = ParseJSON.detailLineList(response.getDataJSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                stationLine = lineScheme.getStationLine();

                // When the shared order still holds another line's data, it is cleared before this
                // line's values are written, so choices made for an earlier line such as dates or
                // user type do not carry over.
                if (!app.userMesEtity.getStationLineId().equals(stationLine.getStationLineId())) {
                    app.userMesEtity.clearData();
                }

                // workerType为1时显示乘客类型选择
                if (stationLine.getWorkerType().equals("1")) {
                    workerLinear.setVisibility(View.VISIBLE);
                    // Sets the default user type to "1", the same value the second radio button
                    // writes, until the user checks a button.
                    app.userMesEtity.setUserType("1");
                } else {
                    workerLinear.setVisibility(View.GONE);
                }

                lineName.setText(stationLine.getStartName() + " --> " + stationLine.getEndName());
                lineNum.setText(stationLine.getLineNum());
                singlePrice.setText(stationLine.getPrice() + "元");
                sumTime.setText("(全程预计" + stationLine.getRoleTime() + ")");

                // 添加车辆出发时间
                // 使用spinner选择时间
                // departureTime添加到Spinenr中
                String[] goString = stationLine.getDepartureTime().split(",");
                List<CityAreaEntity> goTimeList = new ArrayList<CityAreaEntity>();
                for (int i = 0; i < goString.length; i++) {
                    CityAreaEntity go = new CityAreaEntity();
                    go.setPcode("" + i);
                    go.setName(goString[i]);
                    goTimeList.add(go);
                }
                SpinnerAdapter goAdapter = new SpinnerAdapter(LineDetailActivity.this, goTimeList);
                goTimeSpinner.setAdapter(goAdapter);
                // The spinner reports its first selection on a later layout pass, after this
                // callback has finished, so the date arrays assigned below are already filled when
                // onItemSelected first indexes them.
                goTimeSpinner.setOnItemSelectedListener(new SpinnerOnSelectedListener());

                // 这里接收到的startDate和endDate为逗号分隔的字符串

                startDateArray = lineScheme.getStartDate().split(",");
                endDateArray = lineScheme.getEndDate().split(",");

                upStop.setText(stationLine.getOnStation());
                downStop.setText(stationLine.getOffStation());

                // Records the loaded line in the shared order; the state written last decides in
                // goTo which screen follows.
                app.userMesEtity.setStationLineId(stationLine.getStationLineId());
                app.userMesEtity.setStartStation(stationLine.getStartName());
                app.userMesEtity.setEndStation(stationLine.getEndName());
                app.userMesEtity.setOnStation(stationLine.getOnStation());
                app.userMesEtity.setOffStation(stationLine.getOffStation());
                app.userMesEtity.setGoDate(stationLine.getRestList());// 添加排班不上班的具体日期
                app.userMesEtity.setSinglePrice(stationLine.getPrice());
                app.userMesEtity.setLineNum(stationLine.getLineNum());
                app.userMesEtity.setHasBack(lineScheme.getHasBack());
                // Calendar state "1" is also passed as an extra when goTo opens the calendar
                // screen.
                app.userMesEtity.setCalendarState("1");
                app.userMesEtity.setMapImage(stationLine.getMapImage());
                app.userMesEtity.setStreeImage(stationLine.getStreeImage());
                app.userMesEtity.setAndroidDes(stationLine.getAndroidDes());
                app.userMesEtity.setImageUrl(stationLine.getImageUrl());

                app.userMesEtity.setState(stationLine.getState());
            }

            @Override
            protected void onFailure(Throwable error, String content) {
                // A toast appears only for a non-empty message; the base listener's failure
                // handling always runs afterwards.
                if (content != null && !content.equals("")) {
                    Toast.makeText(LineDetailActivity.this, content, Toast.LENGTH_SHORT).show();
                }
                super.onFailure(error, content);
            }

        });

    }

    /**
     * Stores the chosen departure time's text, and the start and end dates at the same index, in
     * the shared order; it also shows the start date on screen.
     */
    class SpinnerOnSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            app.userMesEtity
                    .setUserSelectedGoTime(((CityAreaEntity) adapterView.getItemAtPosition(position)).getName());
            selectIndex = position;
            // 当用户选择完时间的同时修改日期,start,end date.
            startDate.setText(startDateArray[selectIndex]);
            app.userMesEtity.setStartDate(startDateArray[selectIndex]);
            app.userMesEtity.setEndDate(endDateArray[selectIndex]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs only when the login screen returns Constant.DZ_LOGIN and the line has loaded. The
        // user is read again from settings, and booking continues only if a phone number is now
        // stored.
        if (Constant.DZ_LOGIN == resultCode && stationLine != null) {
            User user = perfer.getUser();
            String phone = user.getPhone();
            if (ValidateUtils.isNotEmpty(phone)) {
                goTo(user);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the button that becomes checked writes a value, so the callback from the other button
     * being unchecked does not overwrite the choice.
     */
    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.user_type1:
                    if (isChecked) {
                        app.userMesEtity.setUserType("0");// 普通乘客
                    }
                    break;
                case R.id.user_type2:
                    if (isChecked) {
                        app.userMesEtity.setUserType("1");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public class MyOnClick implements View.OnClickListener {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.line_detail_map_image:
                    if (stationLine != null) {
                        // An empty image URL shows a notice. Otherwise the URL opens in the
                        // web-view screen, passed as the link of an AccessCooperate with an empty
                        // parameter.
                        if (stationLine.getImageUrl().equals("")) {
                            Toast.makeText(getApplicationContext(), "暂无站点图片", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            AccessCooperate access = new AccessCooperate();
                            access.setName("地点详情");
                            access.setLink(stationLine.getImageUrl());
                            access.setParam("");
                            Intent intent = new Intent(LineDetailActivity.this, MyLifeWebViewActivity.class);
                            intent.putExtra("access", access);
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.line_detail_go_time_imgbtn:
                    // Marks the spinner pressed and clicks it so that tapping the arrow button
                    // opens the same dropdown as tapping the spinner.
                    if (stationLine != null && goTimeSpinner != null) {
                        goTimeSpinner.setPressed(true);
                        goTimeSpinner.performClick();
                    }
                    break;
                case R.id.line_detail_book_btn:
                    if (stationLine != null && orderBtn.isEnabled()) {
                        User user = perfer.getUser();
                        String phone = user.getPhone();
                        // With a stored phone number the user is treated as logged in and goes
                        // straight on; otherwise login is started with request code 1 and its
                        // result comes back in onActivityResult.
                        if (ValidateUtils.isNotEmpty(phone)) {
                            goTo(user);
                        } else {
                            Intent intent = new Intent(LineDetailActivity.this, LoginActivity.class);
                            intent.putExtra("flag", "dz_login");
                            startActivityForResult(intent, 1);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Copies the stored phone and password into the shared order and then picks the next screen
     * from the line state. State "0" goes straight to passenger info. State "1" opens the calendar
     * with the date pair for the chosen departure time and the line's rest-day list.
     */
    private void goTo(User user) {
        app.userMesEtity.setPhone(user.getPhone());
        app.userMesEtity.setPassword(user.getPassword());

        Intent intent = null;
        // 直接跳转到乘坐人员信息
        if (stationLine.getState().equals("0")) {
            intent = new Intent(LineDetailActivity.this, PassengerInfosActivity.class);
        }
        // 在特定情况下让用户选择乘坐日期---日期选择
        else if (stationLine.getState().equals("1")) {
            intent = new Intent(LineDetailActivity.this, LineDetailCalendarActivity.class);
            intent.putExtra("accessMode", "1");// 底层功能标识
            intent.putExtra("calendarState", "1");
            intent.putExtra("startDate", startDateArray[selectIndex]);
            intent.putExtra("endDate", endDateArray[selectIndex]);
            intent.putExtra("goDate", stationLine.getRestList());
            LogBus.e(TAG, "startDate  =  " + startDateArray[selectIndex]);
            LogBus.e(TAG, "endDate  =  " + endDateArray[selectIndex]);
        }
        startActivity(intent);
    }

    /**
     * Both exit paths clear the shared order so the next line starts empty; after finish the back
     * key returns false.
     */
    @Override
    protected void handleTitleBarLeftButtonEvent() {
        super.handleTitleBarLeftButtonEvent();
        app.userMesEtity.clearData();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            app.userMesEtity.clearData();
            finish();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
