/*
 * Shows a confirm/cancel AlertDialog that holds a date picker when type equals "date" and a
 * 24-hour time picker otherwise, and hands the confirmed choice to an OnDateTimeListener as a
 * string. The constructor builds the formatters and buttons and then calls initView. initView
 * inflates the layout, shows the matching picker and, in date mode, sets the earliest selectable
 * day from the current clock. onClick reads the pickers back only for the positive button and
 * formats the result as yyyy-MM-dd or HH:mm.
 */
package com.pelbevo.core.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.pelbevo.core.util.PubFun;
import com.calmefen.hdbus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class DatePickertDailog extends AlertDialog implements DialogInterface.OnClickListener {

	private OnDateTimeListener mCallback;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private String type;
	private Context context;
	// formatDateTime only parses the cut-off moment in initView; formatDate and formatTime shape
	// the string handed to the callback.
	private SimpleDateFormat formatDate, formatTime, formatDateTime;

	/**
	 * 
	 * @param context
	 * @param callBack
	 *            选定回调接口
	 * @param theme
	 *            主题
	 * @param timeMills
	 *            时间
	 * @param type
	 *            时间类型 time,date
	 */
	public DatePickertDailog(Context context, OnDateTimeListener callBack,
			int theme, long timeMills, String type) {
		super(context, theme);
		this.context = context;
		mCallback = callBack;
		this.type = type;
		formatDate = new SimpleDateFormat("yyyy-MM-dd");
		formatTime = new SimpleDateFormat("HH:mm");
		formatDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Both buttons route to onClick, which acts only on the positive one; the negative button
		// just lets the dialog close.
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", this);

		// initView must run after type and the formatters are assigned, because it branches on
		// type and parses with formatDateTime.
		View view = initView(context, timeMills);
		if (view != null) {
			setView(view);
		}
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	private View initView(Context context, long timeMills) {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(timeMills);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.date_picker_layout, null);
		mDatePicker = (DatePicker) view.findViewById(R.id.datePicker1);
		mTimePicker = (TimePicker) view.findViewById(R.id.timePicker1);
		// Any type other than "date" selects the time picker; a null type throws here.
		if (type.equals("date")) {
			// Calendar.MONTH is zero-based, hence the +1, so a MONTH of 2 is written as 3; the
			// parts are not zero-padded, which the parse still accepts.
			String date = mCalendar.get(Calendar.YEAR) + "-"
					+ (mCalendar.get(Calendar.MONTH) + 1) + "-"
					+ mCalendar.get(Calendar.DAY_OF_MONTH);
			String datetime = date + " 23:30:00";
			try {
				// Only the day of timeMills sets the cut-off; the minimum day itself is counted
				// from the current clock, not from timeMills.
				Date tempDate = formatDateTime.parse(datetime);
				// 过了当天 23:30 最早只能选后天，否则最早选明天
				if (PubFun.compareDate(new Date(), tempDate) > 0) {
					Calendar c = Calendar.getInstance();
					// c starts from now, so the minimum is the current moment moved two days
					// ahead; the picker's selected day is not set from timeMills in this mode.
					c.add(Calendar.DAY_OF_YEAR, 2);
					mDatePicker.setVisibility(View.VISIBLE);
					mDatePicker.setMinDate(c.getTimeInMillis());

				} else {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DAY_OF_YEAR, 1);
					mDatePicker.setVisibility(View.VISIBLE);
					mDatePicker.setMinDate(c.getTimeInMillis());
				}
			} catch (Exception ex) {
				// A parse failure is only logged; the date picker then gets no minimum and is not
				// made visible by this code.
				ex.printStackTrace();
			}
		} else {
			// Time mode starts from the hour and minute of timeMills on a 24-hour clock.
			mTimePicker.setVisibility(View.VISIBLE);
			mTimePicker.setIs24HourView(true);
			mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
			mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
		}
		return view;
	}

	public interface OnDateTimeListener {
		/**
		 * 选择完成后调用
		 * 
		 * @param dateString
		 */
		public void onDateSet(String dateString);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only BUTTON_POSITIVE is handled; BUTTON_NEGATIVE matches no case and has no effect here.
		switch (which) {
		case BUTTON_POSITIVE:
			if (type.equals("date")) {
				if (mDatePicker != null) {
					Calendar c = Calendar.getInstance();
					// set(year, month, day) leaves the current time of day in c, which formatDate
					// discards.
					c.set(mDatePicker.getYear(), mDatePicker.getMonth(),
							mDatePicker.getDayOfMonth());
					mCallback.onDateSet(formatDate.format(c.getTimeInMillis()));

				}
			} else {
				if (mTimePicker != null) {
					Calendar c = Calendar.getInstance();
					// The date picker's day is copied too, but formatTime outputs only HH:mm, so
					// hour 7 and minute 5 reach the callback as 07:05.
					c.set(mDatePicker.getYear(), mDatePicker.getMonth(),
							mDatePicker.getDayOfMonth(),
							mTimePicker.getCurrentHour(),
							mTimePicker.getCurrentMinute());
					mCallback.onDateSet(formatTime.format(c.getTimeInMillis()));

				}
			}
			break;
		}
	}
}
