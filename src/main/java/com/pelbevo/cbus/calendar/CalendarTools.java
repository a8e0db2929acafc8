/*
 * Static helpers for "yyyy-MM-dd" date strings used by the calendar screens. They expand a range
 * into every day in it, split comma-separated date lists, add or strip a leading zero, and look up
 * weekdays. They also count the grid cells a range needs and build a header title from a start and
 * end date.
 */
package com.pelbevo.cbus.calendar;

import com.pelbevo.core.util.ValidateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarTools {
	
	/**
	 * 得到时间段字符串集合
	 * @param start_date (2013-04-07)
	 * @param end_date (2013-08-07)
	 * list (2013-04-07,2013-04-08,...、2013-08-07)
	 * @return 满足时间段的日期集合
	 */
	public static ArrayList<String> Date_start_end(String start_date,String end_date){
		ArrayList<String> list = new ArrayList<String>();
		try {  
			Calendar dayc1 = new GregorianCalendar();  
			Calendar dayc2 = new GregorianCalendar();  
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");  
			Date daystart = df.parse(start_date);  
			Date dayend = df.parse(end_date);  
			dayc1.setTime(daystart);  
			dayc2.setTime(dayend);  
			// Both ends are included, so a start and end on the same day give one entry; a start
			// after the end gives an empty list. If either string fails to parse, the stack trace
			// is printed and an empty list is returned, because parsing happens before the loop.
			while (dayc1.compareTo(dayc2) <= 0) {
				// Calendar.MONTH is zero-based, so getRealMonth adds one; month and day are padded
				// to two digits, giving "2013-04-07" rather than "2013-4-7".
				list.add(dayc1.get(Calendar.YEAR)+"-"+add0Date(String.valueOf(getRealMonth(dayc1.get(Calendar.MONTH))))+"-"+add0Date(String.valueOf(dayc1.get(Calendar.DAY_OF_MONTH))));
				dayc1.add(Calendar.DAY_OF_YEAR, 1);  
		    }
		 } catch (Exception e) {  
			e.printStackTrace();  
		 } 
		return  list;
}

	/**
	 * 将字符串转为时间集合
	 * @param datas ("2013-04-07,2013-04-08,...、2013-08-07")
	 */
	public static ArrayList<String> getString2List(String datas){
		ArrayList<String> list = new ArrayList<String>();
		String[] date = datas.split("\\,");
		for(int i=0;i<date.length;i++){
			list.add(date[i]);
		}
		return list;
	}
	
	/**
	 * 得到月份
	 * @param i 
	 */
	public static int getRealMonth(int i) {
		int month = 0;
		// An input of 12 maps to 1 and any other value to i + 1. Calendar.MONTH values from a
		// Gregorian calendar run 0 to 11, so Date_start_end only ever takes the i + 1 branch.
		if (i == 12) {
			month = 1;
		} else {
			month = (i + 1) + 0;
		}
		return month;
	}

	/**
	 * 去掉日期前坠便零 如：02 变为 2；
	 * 
	 * @param d
	 * @return String日期
	 */
	public static String del0Date(String d) {
		String date = "";
		// Looks only at the first two characters, so "07" becomes "7" and "12" stays as is; an
		// empty string or a lone "0" throws StringIndexOutOfBoundsException.
		if (d.charAt(0) == '0') {
			date = String.valueOf(d.charAt(1));
		} else {
			date = d;
		}
		return date;
	}
	
	/**
	 * 日期前加零，如  2变为02；
	 * @param d
	 */
	public static String add0Date(String d) {
		String date = "";
		// Pads only one-character input, so "7" becomes "07" while "12" and "" are returned
		// unchanged.
		if (d.length() == 1){
			date = "0"+d;
		}else {
			date = d;
		}
		return date;
	}

	/**
	 * 获取日期 星期
	 * 
	 * @param year
	 * @param month
	 * @param day
	 */
	public static int getWeekdayOfMonth(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// The caller's month is one-based and is converted for Calendar; the result runs from 0
		// for Sunday to 6 for Saturday.
		cal.set(year, month - 1, day);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		return dayOfWeek;
	}
	
	/**
	 * 获取日历控件中上（下个月空白区域）与下（今天空白区域）空余个数
	 * @param startDate
	 * @param endDate
	 * @param canSelectedDateNum
	 */
	public static int getTotalDayNum(String startDate,String endDate,int canSelectedDateNum){
		int num = 0;
		int num1 = getWeekdayOfMonth(Integer.parseInt(startDate.split("-")[0]), Integer.parseInt(startDate.split("-")[1]), Integer.parseInt(startDate.split("-")[2]));
		int num2 = getWeekdayOfMonth(Integer.parseInt(endDate.split("-")[0]), Integer.parseInt(endDate.split("-")[1]), Integer.parseInt(endDate.split("-")[2]));
		// Cells after the end date up to the end of its week, so an end date on Saturday adds
		// none.
		num2 = 6 - num2;
		// A fixed 7 cells, plus the blanks before the start date in its week, the selectable days
		// and the trailing blanks. A start on Wednesday (3), 30 days and an end on Friday (5
		// becomes 1) give 7 + 3 + 30 + 1 = 41.
		num = 7 + num1 + canSelectedDateNum + num2;
		return num;
	}
	
	/**
	 * 得到日历顶部标题
	 */
	public static StringBuffer getCalenderTitle(String startDate,String endDate){
		StringBuffer textDate = new StringBuffer();
		// If either date is empty the buffer is returned empty.
		if(!ValidateUtils.isEmpty(startDate) && !ValidateUtils.isEmpty(endDate)){
			textDate.append(startDate.split("-")[0]).append("年")
			.append(startDate.split("-")[1]).append("月");
			String startMonth = startDate.split("-")[1];
			String endMonth = endDate.split("-")[1];
			// Only the month parts are compared, so when they match the title shows just the start
			// year and month; otherwise " - end year 年 end month 月" is appended.
			if (!startMonth.equals(endMonth)) {
				textDate.append(" - " + endDate.split("-")[0] + "年")
						.append(endDate.split("-")[1]).append("月");
			}
		}
		return textDate;
	}
		
}
