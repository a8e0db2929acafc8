/*
 * Shows a calendar for a date range supplied by the launching screen. getActivityIntent reads the
 * mode, state, start, end and go dates, plus any earlier selected dates, from intent extras, and
 * onCreate hands them to a CalendarView adapter on a seven-column grid. Taps come back through the
 * CommonHandler as message 1 and toggle dates in the calendar's selection list.
 */
package com.pelbevo.cbus.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelbevo.cbus.calendar.CalendarTools;
import com.pelbevo.cbus.calendar.CalendarView;
import com.pelbevo.cbus.calendar.NewGridView;
import com.pelbevo.core.util.CommonHandler;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;

/** 
 * @className CalendarDetailActivity
 * @desciption 日历详情 
 */
public class CalendarDetailActivity extends BaseActivity implements CommonHandler.MessageHandler {

	private Intent intent;
	private int screenWidth;

	// 日历部分
	private ViewFlipper flipper = null;
	private CalendarView calV = null;
	private ScrollView sv01 = null;
	private NewGridView gridView = null;
	private TextView topText = null;

	private String accessMode = "";
	private String calendarState = "";

	private String startDate = "";
	private String endDate = "";
	private String goDate = "";
	
	/**
	 * Replaced by the userSelectedGoDate extra when one is present; otherwise stays an empty list.
	 */
	public ArrayList<String> userSelectGoList = new ArrayList<String>();
	
	private Handler mhandler = new CommonHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_main, false);
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; 
		
		setTitle(true, "日期详情");

		flipper = (ViewFlipper) findViewById(R.id.flipper);
		flipper.removeAllViews();
		
		// Must run before the CalendarView constructor, which receives the values read here.
		getActivityIntent();
		
		calV = new CalendarView(CalendarDetailActivity.this, getResources(), mhandler,
				accessMode, calendarState, startDate, endDate, goDate);

		sv01 = (ScrollView) findViewById(R.id.sv01);
		addGridView();
		gridView.setAdapter(calV);
		flipper.addView(gridView, 0);
		topText = (TextView) findViewById(R.id.toptext);
		addTextToTopTextView(topText);
	}

	@Override
	protected void onResume() {
		sv01.smoothScrollTo(0, 0);
		if (userSelectGoList.size() > 0) {
			// Assigns the same list object, so later toggles in handleMessage also change this
			// field.
			calV.userSelectGoList = userSelectGoList;
		}
		super.onResume();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			String dateStr = (String) msg.obj;
			if (calV.userSelectGoList.contains(dateStr)) {
				calV.userSelectGoList.remove(dateStr);
			} else {
				calV.userSelectGoList.add(dateStr);
			}
			calV.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	private void getActivityIntent() {
		intent = getIntent();
		if (intent != null) {
			// A missing extra yields null, replacing the empty-string default.
			accessMode = intent.getStringExtra("accessMode");
			calendarState = intent.getStringExtra("calendarState");
			startDate = intent.getStringExtra("startDate");
			endDate = intent.getStringExtra("endDate");
			goDate = intent.getStringExtra("goDate");
			if (intent.getStringArrayListExtra("userSelectedGoDate") != null) {
				userSelectGoList = intent.getStringArrayListExtra("userSelectedGoDate");
			}
		}
	}

	/** 
	 * 动态生成标题上面的标签
	 */
	public void addTextToTopTextView(TextView view) {
		view.setBackgroundColor(getResources().getColor(R.color.calendar_title_color));
		// The title is built straight from the range passed in the intent.
		view.setText(CalendarTools.getCalenderTitle(startDate, endDate));
		view.setTextColor(Color.WHITE);
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/** 
	 * 动态生成日历
	 */
	private void addGridView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView = new NewGridView(this);
		gridView.setNumColumns(7);

		// Splits the screen width evenly across the 7 columns, dropping any remainder.
		gridView.setColumnWidth(screenWidth / 7);
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(1);
		gridView.setBackgroundColor(getResources().getColor(R.color.calender_bg_color));
		gridView.setLayoutParams(params);
	}

}
