/*
 * Adapter for a date-picking GridView that shows the range from startDate to endDate under a row
 * of weekday headers, with each cell showing its day number above its lunar date. The constructor
 * parses the start year and month. initDate builds allDateList and splits it into selectable and
 * unavailable dates. getCalendar then calls getweek, which fills dayNumber with header labels,
 * blank padding and "day.lunar" strings. getView renders one entry per position, greys out
 * unavailable or padding cells, highlights dates in userSelectGoList, and in access mode "1" posts
 * the tapped date to the handler as USER_SELECTED_GODATE. initDate has to run before getweek,
 * because it sizes dayNumber and fills allDateList.
 */
package com.pelbevo.cbus.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmefen.hdbus.R;

import java.util.ArrayList;

/**
 * 日历gridview中的每一个item显示的textview
 */
@SuppressLint("ResourceAsColor")
public class CalendarView extends BaseAdapter {
	private boolean isLeapyear = false; // 是否为闰年
	private int daysOfMonth = 0; // 某月的天数
	private int dayOfWeek = 0; // 具体某一天是星期几
	private int lastDaysOfMonth = 0; // 上一个月的总天数
	private Context context;
	/**
	 * These entries last only until initDate replaces the array. Each entry holds text before and
	 * after a '.', which getView splits into two lines. If the constructor skips setup, getCount
	 * is 7 and only these header cells show.
	 */
	private String[] dayNumber = { "周日. ", "周一. ", "周二. ", "周三. ", "周四. ", "周五. ",
			"周六. " };
	private static String[] week = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	private SpecialCalendar sc = null;
	private LunarCalendar lc = null;
	private Resources res = null;
	private Drawable drawable = null;
	public int currentYear = 0;
	public int currentMonth = 0;
	private int showYear = 0; // 用于在头部显示的年份
	private int showMonth = 0; // 用于在头部显示的月份
	private String animalsYear = "";
	private String leapMonth = ""; // 闰哪一个月
	private String cyclical = ""; // 天干地支

	public ArrayList<String> allDateList = new ArrayList<String>();
	/**
	 * canSelectGoList and cannotGoDateList together split allDateList. Which of the two is read
	 * from goDate depends on calendarState (see initDate).
	 */
	public ArrayList<String> canSelectGoList = new ArrayList<String>();
	public ArrayList<String> cannotGoDateList = new ArrayList<String>();
	/**
	 * Dates the user has chosen. getView reads this list at render time and highlights any cell
	 * whose date is in it.
	 */
	public ArrayList<String> userSelectGoList = new ArrayList<String>();

	private Handler mHandler;
	private String accessMode = "";
	private String calendarState = "";
	public String startDate = "";
	public String endDate = "";
	public String goDate = "";
	public static final int USER_SELECTED_GODATE = 1;
	public static final int USER_SELECTED_BACKDATE = 2;
	/**
	 * Number of blank cells between the header row and the first date. Dated cells run from
	 * position 7 + startDateOfWeek for allDateList.size() cells.
	 */
	private int startDateOfWeek = 0;

	public CalendarView(Context context, Resources rs, Handler mHandler,
			String inAccessMode, String calendarState, String startDate,
			String endDate, String goDate) {
		this.context = context;
		this.mHandler = mHandler;
		sc = new SpecialCalendar();
		lc = new LunarCalendar();
		res = rs;
		accessMode = inAccessMode;
		this.calendarState = calendarState;
		this.startDate = startDate;
		this.endDate = endDate;
		this.goDate = goDate;

		// If the start or end date is empty, nothing is computed and dayNumber keeps its seven
		// header entries. Dates are split on '-' into year, month and day fields.
		if (!startDate.equals("") && !endDate.equals("")) {
			currentYear = Integer.parseInt(startDate.split("-")[0]);
			currentMonth = Integer.parseInt(startDate.split("-")[1]);
			initDate();
			getCalendar(currentYear, currentMonth);
		}
	}

	public void initDate() {
		allDateList = CalendarTools.Date_start_end(startDate, endDate);
		dayNumber = new String[CalendarTools.getTotalDayNum(startDate, endDate,
				allDateList.size())];
		// In state "1", the dates getString2List reads from goDate are blocked and the rest of the
		// range is selectable. In any other state those dates are the only selectable ones. E.g.
		// for a range 1st–5th with goDate listing the 2nd, state "1" blocks only the 2nd, while
		// other states allow only the 2nd.
		if (calendarState.equals("1")) { // 情况一
			cannotGoDateList = CalendarTools.getString2List(goDate);
			canSelectGoList.clear();
			canSelectGoList.addAll(allDateList);
			canSelectGoList.removeAll(cannotGoDateList);
		} else {
			canSelectGoList = CalendarTools.getString2List(goDate);
			cannotGoDateList.clear();
			cannotGoDateList.addAll(allDateList);
			cannotGoDateList.removeAll(canSelectGoList);
		}
	}

	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			String tempDate = "";
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.calendar, null);
			}
			final TextView textView = (TextView) convertView
					.findViewById(R.id.tvtext);
			LinearLayout linear = (LinearLayout) convertView
					.findViewById(R.id.linear01);
			TextView go = (TextView) convertView.findViewById(R.id.go);
			// Splitting on '.' gives the day text and the lunar text, e.g. "15.初三" becomes "15"
			// and "初三". A padding entry " . " becomes two single spaces.
			String d = dayNumber[position].split("\\.")[0];
			String dv = dayNumber[position].split("\\.")[1];
			SpannableString sp = new SpannableString(d + '\n' + dv);
			// The day part is bold at 1.2x size. The lunar part after the inserted newline shrinks
			// to 0.75x and ends at the entry's length, which equals the spannable's length when
			// the entry has exactly one '.'.
			sp.setSpan(new StyleSpan(Typeface.BOLD), 0, d.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new RelativeSizeSpan(1.2f), 0, d.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (dv != null || !"".equals(dv)) {
				sp.setSpan(new RelativeSizeSpan(0.75f), d.length() + 1,
						dayNumber[position].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(sp);
			// Positions 0–6 form the weekday header row: the go overlay is hidden and the
			// background is shaded.
			if (position < 7) {
				textView.setTextColor(context.getResources().getColor(
						R.color.calender_textView_color));
				linear.setVisibility(View.GONE);
				textView.setBackgroundColor(Color.parseColor("#55aaaaaa"));
			} else {
				linear.setVisibility(View.VISIBLE);
				textView.setTextColor(context.getResources().getColor(
						R.color.calender_textView_color));
				textView.setBackgroundColor(Color.parseColor("#FFFFFF")); //日历控件的背景
			}
			// Only positions inside the dated block map to a date, e.g. with startDateOfWeek 3,
			// position 12 maps to allDateList index 2.
			if (position >= 7 + startDateOfWeek
					&& position < 7 + startDateOfWeek + allDateList.size())
				tempDate = allDateList.get(position - 7 - startDateOfWeek);

			if (!tempDate.equals("")) {
				textView.setBackgroundColor(Color.parseColor("#FFFFFF"));
				// Blocked dates get the disabled shade and drop any listener left on a recycled
				// view.
				if (cannotGoDateList.contains(tempDate)) {
					go.setBackgroundColor(Color.parseColor("#44888888"));
					go.setOnClickListener(null);
				} else {
					go.setBackgroundColor(Color.parseColor("#00666666"));
					if (accessMode.equals("1")) {
						// The listener captures position and works out the date again at click
						// time, then hands the date string to the handler as msg.obj.
						go.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Message msg = mHandler.obtainMessage();
								msg.what = USER_SELECTED_GODATE;
								msg.obj = allDateList.get(position - 7
										- startDateOfWeek);
								mHandler.sendMessage(msg);
							}
						});
					}
				}
				// Applied last, so the selection highlight wins over the availability colour.
				if (userSelectGoList.contains(tempDate)) {
					go.setBackgroundColor(Color.parseColor("#44ff550c"));
				}
			} else {
				go.setBackgroundColor(Color.parseColor("#00666666"));
			}
			// Padding cells after the header get the same disabled look as blocked dates and no
			// listener. This overrides whatever this recycled view had.
			if (position >= 7 && position < 7 + startDateOfWeek
					|| position >= 7 + startDateOfWeek + allDateList.size()) {
				go.setBackgroundColor(Color.parseColor("#44888888"));
				go.setOnClickListener(null);
			}
		} catch (Exception e) {
			Toast.makeText(context, "服务器数据异常", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		return convertView;
	}

	// 得到某年的某月的天数且这月的第一天是星期几
	public void getCalendar(int year, int month) {
		// dayOfWeek and daysOfMonth feed only getStartPositon and getEndPosition. The cell layout
		// in getweek comes from startDate and allDateList instead.
		isLeapyear = sc.isLeapYear(year); // 是否为闰年
		daysOfMonth = sc.getDaysOfMonth(isLeapyear, month); // 某月的总天数
		dayOfWeek = sc.getWeekdayOfMonth(year, month); // 某月第一天为星期几
		lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month - 1); // 上一个月的总天数
		getweek();
	}

	/**
	 * 将一个月中的每一天的值添加入数组dayNuber中
	 */
	private void getweek() {
		// Column of the first date in the range, counting from the 周日 header column. It sets how
		// many blank cells come before the dates.
		startDateOfWeek = CalendarTools.getWeekdayOfMonth(Integer
				.parseInt(startDate.split("-")[0]),
				Integer.parseInt(startDate.split("-")[1]),
				Integer.parseInt(startDate.split("-")[2]));
		// Every slot gets filled: 7 headers, then blank " . " padding, then one "day.lunar" entry
		// per date, then blank padding up to the array's end.
		for (int i = 0; i < dayNumber.length; i++) {
			// 星期标题行
			if (i < week.length) {
				dayNumber[i] = week[i] + ". ";
				continue;
			}
			if (i < startDateOfWeek + 7) {
				dayNumber[i] = " . ";
				continue;
			} else if (i < 7 + startDateOfWeek + allDateList.size()) {
				String[] date = allDateList.get(i - 7 - startDateOfWeek).split(
						"-");
				String lunarDay = lc.getLunarDate(Integer.parseInt(date[0]),
						Integer.parseInt(date[1]), Integer.parseInt(date[2]),
						false);
				// The day is parsed as an int to drop leading zeros, so "05" shows as "5".
				dayNumber[i] = Integer.parseInt(date[2])+ "." + lunarDay;
				continue;
			} else {
				dayNumber[i] = " . ";
				continue;
			}
		}
		// The header year and month come from the start date, even when the range runs into later
		// months.
		setShowYear(currentYear);
		setShowMonth(currentMonth);
	}

	public String getDateByClickItem(int position) {
		return dayNumber[position];
	}

	/**
	 * Grid index of the first day of currentMonth, e.g. dayOfWeek 2 gives 9. Only meaningful after
	 * getCalendar has run.
	 */
	public int getStartPositon() {
		return dayOfWeek + 7;
	}

	/**
	 * Grid index of the month's last day, e.g. dayOfWeek 2 and 30 days give 38.
	 */
	public int getEndPosition() {
		return (dayOfWeek + daysOfMonth + 7) - 1;
	}

	public int getShowYear() {
		return showYear;
	}

	public void setShowYear(int showYear) {
		this.showYear = showYear;
	}

	public int getShowMonth() {
		return showMonth;
	}

	public void setShowMonth(int showMonth) {
		this.showMonth = showMonth;
	}

	public String getAnimalsYear() {
		return animalsYear;
	}

	public void setAnimalsYear(String animalsYear) {
		this.animalsYear = animalsYear;
	}

	public String getLeapMonth() {
		return leapMonth;
	}

	public void setLeapMonth(String leapMonth) {
		this.leapMonth = leapMonth;
	}

	public String getCyclical() {
		return cyclical;
	}

	public void setCyclical(String cyclical) {
		this.cyclical = cyclical;
	}
}
