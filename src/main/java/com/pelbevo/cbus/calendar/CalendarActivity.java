/*
 * Shows a calendar grid inside a ViewFlipper, where a CalendarView adapter backs a seven-column
 * NewGridView whose column width is one seventh of the screen. The mode, state and date-range
 * fields are filled by getActivityIntent before the adapter is built, so that call must come
 * first. Date taps come back as Handler messages with what 1 and a date string. Each one toggles
 * that date in calV.userSelectGoList and redraws the grid. The header shows the adapter's year and
 * month followed by the next month.
 */
package com.pelbevo.cbus.calendar;

import android.app.Activity;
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

import com.pelbevo.core.util.CommonHandler;
import com.calmefen.hdbus.R;

/**
 * 日历
 */

public class CalendarActivity extends Activity implements CommonHandler.MessageHandler {
	
	private int screenWidth = 0;
	private ViewFlipper flipper = null;
	
	private CalendarView calV = null;
	private ScrollView sv01 = null;
	private NewGridView gridView = null;
	private TextView topText = null;
	
	private String accessMode = "";
	private String calendarState = "";          
	private String startDate = "";           //可选择乘坐时间段起始时间
	private String endDate = "";
//	原来已选择去程日期
	private String goDate = "";
	
	/**
	 * The activity passes itself as the MessageHandler, so messages sent to this handler reach
	 * handleMessage.
	 */
	private Handler mhandler = new CommonHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_main);
		

		// 获得屏幕宽度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		// Clears any children from the layout so the grid added at index 0 is the flipper's only
		// view.
		flipper.removeAllViews();
		// Must run before the CalendarView is built, because the constructor receives these
		// fields.
		getActivityIntent();
		
		
		// 日历控件
		calV = new CalendarView(CalendarActivity.this, getResources(), mhandler,accessMode,calendarState,startDate,endDate,goDate);
		sv01 = (ScrollView) findViewById(R.id.sv01);
		
		// Creates gridView, which must exist before setAdapter and addView below.
		addGridView();
		gridView.setAdapter(calV);
		flipper.addView(gridView, 0);
		topText = (TextView) findViewById(R.id.toptext);
		addTextToTopTextView(topText);
		
	}

	@Override
	protected void onResume() {
		// Each resume scrolls back to the top, including the first one after onCreate.
		sv01.smoothScrollTo(0, 0);
		super.onResume();
	}
	
	/**
	 * 处理Handler消息
	 */
	@Override
	public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
        	String date = (String)msg.obj;
        	// Tapping a selected date removes it and tapping an unselected one adds it, so the
        	// list never holds the same date twice through this path.
        	if(calV.userSelectGoList.contains(date)){
        		calV.userSelectGoList.remove(date);
        	}else{
        		calV.userSelectGoList.add(date);
        	}
        	calV.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }
	
	private void getActivityIntent(){
		// Values are fixed here rather than read from the launching Intent; goDate is a
		// comma-separated list of "yyyy-MM-dd" dates.
		accessMode = "1";
		calendarState = "2";
		startDate = "2014-02-02";
		endDate = "2014-03-31";
		goDate = "2014-03-01,2014-03-02";
	}
	
	
	// 显示日历的顶部区域
		public void addTextToTopTextView(TextView view) {
			// 保存年月信息
			StringBuffer textDate = new StringBuffer();
			view.setBackgroundColor(getResources().getColor(
					R.color.cus_style_color));
			// 添加文本显示到指定区域
			textDate.append(calV.getShowYear()).append("年")
					.append(calV.getShowMonth()).append("月");
			
			// December wraps to January of the next year, so month 12 of year Y shows "Y年12月 -
			// Y+1年1月", while month 5 shows "Y年5月 - Y年6月".
			if(calV.getShowMonth() == 12){
				int nextYear = calV.getShowYear() + 1;
				String nextMonth = "1";
				textDate.append(" - " + nextYear+ "年").append(nextMonth).append("月");
			}else{
				textDate.append(" - " + calV.getShowYear()+ "年").append(
						(1+calV.getShowMonth())).append("月");
			}
			
			view.setText(textDate);
			view.setTextColor(Color.WHITE);
			view.setTypeface(Typeface.DEFAULT_BOLD);
		}

		
		// 添加GridView
		private void addGridView() {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			gridView = new NewGridView(this);
			gridView.setNumColumns(7);
			
			// 屏幕宽度  px 
			gridView.setColumnWidth(screenWidth / 7); 
			gridView.setGravity(Gravity.CENTER_VERTICAL);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setVerticalSpacing(1);
			gridView.setHorizontalSpacing(1);
			gridView.setBackgroundColor(Color.BLACK);
			gridView.setLayoutParams(params);
		}
	
}
