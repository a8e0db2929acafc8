/*
 * Lets the user pick travel dates on a seven-column grid covering the period passed in by the line
 * detail screen, and keeps the picked days in the shared order object. The intent extras are read
 * before CalendarView is built because its constructor takes them along with the handler. Messages
 * of type 1 carry a day string, and each one toggles that day in calendarView.userSelectGoList and
 * redraws the grid. When the list is non-empty it is written back to the shared order on confirm,
 * title-bar back and the back key, and onResume loads it from there. Confirming with at least one
 * day opens the passenger info screen.
 */
package com.pelbevo.cbus.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pelbevo.cbus.calendar.CalendarTools;
import com.pelbevo.cbus.calendar.CalendarView;
import com.pelbevo.cbus.calendar.NewGridView;
import com.pelbevo.core.util.CommonHandler;
import com.pelbevo.core.widget.HintDialog;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

/**
 * <b>类描述：</b>日期选择页面
 */
public class LineDetailCalendarActivity extends BaseActivity implements CommonHandler.MessageHandler {
    private ViewFlipper flipper = null;
    private CalendarView calendarView = null;
    private ScrollView sv = null;
    private NewGridView gridView = null;
    private TextView topText = null;

    /**
     * Each of the seven columns is given a seventh of the display width using integer division; a
     * 1080-pixel display gives 154-pixel columns.
     */
    private int screenWidth;

    /* 添加底层接口属性，1为联网--2为本地 */
    private String accessMode = "";
    private String calendarState = "";
    private String startDate = "";
    private String endDate = "";
    private String goDate = "";

    private Intent intent;

    private Button btn;
    private Dialog dialog;
    private CustomApplication app;

    /**
     * Handed to CalendarView; because this activity implements CommonHandler.MessageHandler, the
     * messages delivered here reach handleMessage.
     */
    private Handler mhandler = new CommonHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_detail_calendar, false);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        setTitle(true, "日期选择");

        app = CustomApplication.sharedApp();
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        // Clearing the flipper leaves the grid, added below at index 0, as its only child.
        flipper.removeAllViews();
        // Must run before CalendarView is built, since the constructor reads the fields it fills.
        getActivityIntent();
        calendarView = new CalendarView(this, getResources(), mhandler, accessMode, calendarState,
                startDate, endDate, goDate);
        sv = (ScrollView) findViewById(R.id.sv01);
        addGridView(); // 添加一个gridView
        gridView.setAdapter(calendarView);
        flipper.addView(gridView, 0);
        topText = (TextView) findViewById(R.id.toptext);
        addTextToTopTextView(topText);
        btn = (Button) findViewById(R.id.line_detail_calendar_ok);
        btn.setOnClickListener(new MyOnClick());
    }

    @Override
    protected void onResume() {
        sv.smoothScrollTo(0, 0);
        // Only a non-empty stored selection replaces the calendar's list, so an empty shared list
        // keeps whatever the calendar already holds.
        if (app.userMesEtity.getUserSelectGoList().size() > 0) {
            // 从内存当中拿出所选日期
            calendarView.userSelectGoList = app.userMesEtity.getUserSelectGoList();
        }
        super.onResume();
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                String day = (String) msg.obj;
                // Tapping a day adds it and tapping it again removes it; a day tapped twice ends
                // up unselected.
                if (calendarView.userSelectGoList.contains(day)) {
                    // 判断userSelectGoList中是否存在此day
                    calendarView.userSelectGoList.remove(day);
                } else {
                    calendarView.userSelectGoList.add(day);
                }

                calendarView.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 获得从上一页面传入的intent对象
     */
    private void getActivityIntent() {
        intent = getIntent();
        accessMode = intent.getStringExtra("accessMode");
        calendarState = intent.getStringExtra("calendarState");
        startDate = intent.getStringExtra("startDate");
        endDate = intent.getStringExtra("endDate");
        goDate = intent.getStringExtra("goDate");
    }

    /**
     * 添加头部
     */
    public void addTextToTopTextView(TextView view) {
        view.setBackgroundColor(getResources().getColor(R.color.calendar_title_color));
        view.setText(CalendarTools.getCalenderTitle(startDate, endDate));
        view.setTextColor(Color.WHITE);
        view.setTypeface(Typeface.DEFAULT_BOLD);

    }

    /**
     * 添加底层gridView控件
     */
    private void addGridView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView = new NewGridView(this);
        gridView.setNumColumns(7);
        gridView.setColumnWidth(screenWidth / 7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1); // 设置纵向间距
        gridView.setHorizontalSpacing(1); // 设置横向间距
        gridView.setBackgroundColor(this.getResources().getColor(R.color.calender_bg_color));
        gridView.setLayoutParams(params);
    }

    @Override
    protected void handleTitleBarLeftButtonEvent() {
        super.handleTitleBarLeftButtonEvent();
        // An empty selection is not saved, so whatever the shared order held before stays
        // unchanged.
        if (calendarView.userSelectGoList.size() > 0) {
            app.userMesEtity.setUserSelectGoList(calendarView.userSelectGoList);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 响应返回键
            if (calendarView.userSelectGoList.size() > 0) {
                app.userMesEtity.setUserSelectGoList(calendarView.userSelectGoList);
            }
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * dialog
     */
    public HintDialog.HintOnClickListener listener = new HintDialog.HintOnClickListener() {

        @Override
        public void OnClick(View view) {
            switch (view.getId()) {
                case R.id.dialog_button_cancel:
                    dialog.dismiss();
                    break;
            }
        }
    };

    public class MyOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.line_detail_calendar_ok:
                    // At least one day must be chosen before moving on; otherwise a toast asks for
                    // a date and the screen stays open.
                    if (calendarView.userSelectGoList.size() <= 0) {
                        Toast.makeText(getApplicationContext(), "请选择日期", Toast.LENGTH_SHORT).show();
                    } else {
                        if (calendarView.userSelectGoList.size() > 0) {
                            app.userMesEtity.setUserSelectGoList(calendarView.userSelectGoList);
                        }
                        Intent intent = new Intent(LineDetailCalendarActivity.this, PassengerInfosActivity.class);
                        startActivity(intent);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
