/*
 * Converts a Gregorian date to a lunar one by counting the days since the lunar epoch. It first
 * takes off whole lunar years, then whole months, both sized from the packed LUNAR_INFO table,
 * until the remaining count falls inside one month. yearDays, monthDays and leapDays each read one
 * table entry, indexed by year minus 1900, and getLunarDate combines them. dayText turns the final
 * day number into characters.
 */
package com.pelbevo.cbus.calendar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 公历日期转农历日期（1900-2100）。
 * LUNAR_INFO 每年一项：低4位为闰月月份（0为无闰月），第5到16位从高到低为正月到十二月是否大月（30天），
 * 第17位为闰月是否大月。农历1900年正月初一为公历1900年1月31日。
 */
public class LunarCalendar {

	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
			0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
			0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
			0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
			0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
			0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
			0x0d520 };

	private static final String[] MONTH_NAME = { "正", "二", "三", "四", "五", "六", "七",
			"八", "九", "十", "冬", "腊" };
	private static final String[] DAY_TEN = { "初", "十", "廿", "三" };
	private static final String[] DAY_NUM = { "一", "二", "三", "四", "五", "六", "七", "八",
			"九", "十" };

	/**
	 * 农历日期的显示文字
	 * @param year 公历年
	 * @param month 公历月（1-12）
	 * @param day 公历日
	 * @param isday 为true时只返回农历日（如“初五”）；为false时初一返回月份（如“闰四月”）
	 */
	public String getLunarDate(int year, int month, int day, boolean isday) {
		// Days since the epoch. A date 10 days after it gives offset 10, which falls inside the
		// first month and becomes day 11.
		int offset = (int) (dayNumber(year, month, day) - dayNumber(1900, 1, 31));
		int lunarYear = 1900;
		// Once whole lunar years are taken off, offset is the zero-based day within lunarYear.
		while (offset >= yearDays(lunarYear)) {
			offset -= yearDays(lunarYear);
			lunarYear++;
		}
		int leap = LUNAR_INFO[lunarYear - 1900] & 0xf;
		int lunarMonth = 1;
		boolean isLeap = false;
		for (; lunarMonth <= 12; lunarMonth++) {
			if (offset < monthDays(lunarYear, lunarMonth)) {
				break;
			}
			offset -= monthDays(lunarYear, lunarMonth);
			// The leap month follows the regular month of the same number, so it is tested only
			// once that month has been passed. If the offset lands inside it, lunarMonth keeps the
			// regular number and isLeap marks the leap month.
			if (lunarMonth == leap) {
				if (offset < leapDays(lunarYear)) {
					isLeap = true;
					break;
				}
				offset -= leapDays(lunarYear);
			}
		}
		// offset is zero-based, so offset 0 is the first day.
		int lunarDay = offset + 1;
		// When isday is false, the first day of a month shows the month name, e.g. a leap fourth
		// month gives 闰四月.
		if (!isday && lunarDay == 1) {
			return (isLeap ? "闰" : "") + MONTH_NAME[lunarMonth - 1] + "月";
		}
		return dayText(lunarDay);
	}

	private static String dayText(int day) {
		// Exact tens need their own text because the general formula would give 十十 for 10 and 廿十
		// for 20.
		if (day == 10) {
			return "初十";
		}
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		// The tens digit picks the prefix and (day-1)%10 picks the unit, e.g. 15 gives DAY_TEN[1]
		// + DAY_NUM[4] = 十五, and 21 gives 廿一.
		return DAY_TEN[day / 10] + DAY_NUM[(day - 1) % 10];
	}

	/** 公历日期距1970年1月1日的天数 */
	private static long dayNumber(int year, int month, int day) {
		// GMT has no daylight-saving shifts, so each day is exactly 86400000 ms and the division
		// yields whole days; clear() sets the time of day to midnight.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.set(year, month - 1, day);
		return cal.getTimeInMillis() / 86400000L;
	}

	/** 农历某年的总天数 */
	private static int yearDays(int year) {
		// 348 is twelve 29-day months. Each set month bit, from 0x8000 down to 0x10 (twelve bits),
		// adds one day for a 30-day month, and the leap month's length is added last.
		int sum = 348;
		for (int i = 0x8000; i > 0x8; i >>= 1) {
			if ((LUNAR_INFO[year - 1900] & i) != 0) {
				sum++;
			}
		}
		return sum + leapDays(year);
	}

	/** 农历某年闰月的天数，没有闰月为0 */
	private static int leapDays(int year) {
		if ((LUNAR_INFO[year - 1900] & 0xf) == 0) {
			return 0;
		}
		// Bit 0x10000 decides 30 or 29 days, and only once the low 4 bits name a leap month.
		return (LUNAR_INFO[year - 1900] & 0x10000) != 0 ? 30 : 29;
	}

	/** 农历某年某月（非闰月）的天数 */
	private static int monthDays(int year, int month) {
		// Month 1 tests bit 0x8000 and month 12 tests bit 0x10, the same bits that yearDays sums.
		return (LUNAR_INFO[year - 1900] & (0x10000 >> month)) != 0 ? 30 : 29;
	}
}
