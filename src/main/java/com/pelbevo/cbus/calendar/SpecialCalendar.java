/*
 * Stateless Gregorian date helpers; each call is independent.
 */
package com.pelbevo.cbus.calendar;

import java.util.Calendar;

/**
 * 公历工具：闰年、某月天数、某月第一天是星期几
 */
public class SpecialCalendar {

	/** 是否为闰年 */
	public boolean isLeapYear(int year) {
		// Century years are leap years only when divisible by 400: 1900 is not, 2000 is.
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/**
	 * 某月的天数，month 为1-12；0 按上一年的十二月算
	 */
	public int getDaysOfMonth(boolean isLeapyear, int month) {
		switch (month) {
		case 2:
			return isLeapyear ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		// Any month not listed above, including 0 and out-of-range values, gets 31 days.
		default:
			return 31;
		}
	}

	/**
	 * 某月第一天是星期几：0为周日，6为周六
	 */
	public int getWeekdayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, 1);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 1 gives 0 to 6.
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
