/*
 * Shows a confirm/cancel AlertDialog with a date picker when type equals "date" and a 24-hour time
 * picker otherwise, passing the confirmed value to an OnDateTimeListener as yyyy-MM-dd or HH:mm.
 * The constructor sets up formatters and buttons, then initView inflates the layout and prepares
 * the matching picker from timeMills. In date mode the picker starts on the day of timeMills and
 * cannot move earlier than that day. onClick turns the picker state back into a string only for
 * the positive button.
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

import com.calmefen.hdbus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class DatePickertNormalDailog extends AlertDialog implements
		DialogInterface.OnClickListener {

	private OnDateTimeListener mCallback;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private String type;
	private Context context;
	private SimpleDateFormat formatDate, formatTime, formatDateTime;

	public DatePickertNormalDailog(Context context, OnDateTimeListener callBack,
			int theme, long timeMills, String type) {
		super(context, theme);
		this.context = context;
		mCallback = callBack;
		this.type = type;
		formatDate = new SimpleDateFormat("yyyy-MM-dd");
		formatTime = new SimpleDateFormat("HH:mm");
		formatDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", this);
		// initView depends on type being set first, since it branches on it.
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
		if (type.equals("date")) {
			// init selects the timeMills day before the minimum is applied; the null listener
			// means no callbacks fire while the user scrolls.
			mDatePicker.init(mCalendar.get(Calendar.YEAR),
			        mCalendar.get(Calendar.MONTH), 
			                mCalendar.get(Calendar.DAY_OF_MONTH), null); 
			mDatePicker.setVisibility(View.VISIBLE);
			// The earliest day is the one containing timeMills, from its start (a later time of
			// day than the picker's selected day makes the calendar throw).
			mDatePicker.setMinDate(new java.util.GregorianCalendar(mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).getTimeInMillis());
			
		} else {
			// Time mode starts from the hour and minute of timeMills.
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
		// Only the positive button produces a callback; cancel does nothing here beyond the dialog
		// closing.
		switch (which) {
		case BUTTON_POSITIVE:
			if (type.equals("date")) {
				if (mDatePicker != null) {
					Calendar c = Calendar.getInstance();
					// c keeps the current time of day from getInstance, which formatDate drops.
					c.set(mDatePicker.getYear(), mDatePicker.getMonth(),
							mDatePicker.getDayOfMonth());
					mCallback.onDateSet(formatDate.format(c.getTimeInMillis()));

				}
			} else {
				if (mTimePicker != null) {
					Calendar c = Calendar.getInstance();
					// Only hour and minute survive formatTime; the date fields copied from
					// mDatePicker do not appear in the string.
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
