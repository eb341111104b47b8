/*
 * Turns durations and timestamps into display strings, and gives year and weekday values; all
 * methods are static and independent.
 */
package com.talmeren.study.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期转换的
 * 
 */
public class DateUtils {

	/**
	 * 格式化
	 * 
	 * @param time
	 * @return 返回时间格式化的时分秒
	 */
	public static String formatLongToTimeStr(Long time) {
		int hour = 0;
		int minute = 0;
		// Only the low 32 bits of the milliseconds are kept before whole seconds are taken; e.g.
		// 3725000 ms gives 3725 s, then 62 min 5 s, then 1 h 2 min, printed as 01:02:05.
		int second = time.intValue() / 1000;
		if (second >= 60) {
			minute = second / 60; //取整
			second = second % 60; //取余
		}
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}
		String strtime = "";
		// 处理小时
		String h;
		if (hour < 10) {
			h = "0" + hour;
		} else {
			h = "" + hour;
		}
		// 处理分钟
		String m;
		if (minute < 10) {
			m = "0" + minute;
		} else {
			m = "" + minute;
		}

		// 处理秒
		String s;
		if (second < 10) {
			s = "0" + second;
		} else {
			s = "" + second;
		}
		if (hour > 0) {
			strtime = h + ":" + m + ":" + s;
		} else {
			strtime = "00" + ":" + m + ":" + s;
		}
		return strtime;
	}

	/**
	 * 格式化
	 * 
	 * @param time
	 * @return 返回时间格式化的分秒
	 */
	public static String formatLongToTimeSecondStr(Long time) {
		int minute = 0;
		int second = time.intValue() / 1000;
		if (second >= 60) {
			minute = second / 60; //取整
			second = second % 60; //取余
		}
		// Hours are dropped rather than shown, so 3725000 ms prints as 02:05.
		if (minute >= 60) {
			minute = minute % 60;
		}
		String strtime = "";
		// 处理分钟
		String m;
		if (minute < 10) {
			m = "0" + minute;
		} else {
			m = "" + minute;
		}

		// 处理秒
		String s;
		if (second < 10) {
			s = "0" + second;
		} else {
			s = "" + second;
		}

		strtime = m + ":" + s;

		return strtime;
	}
	
	public static String formatToTimeStr(String t,String format){
		String time = "";
		if(t != null && !"".equals(t)){
			// t must be epoch milliseconds as decimal text; non-numeric text makes Long.valueOf
			// throw, while null or empty input returns an empty string.
			Date d = new Date(Long.valueOf(t));
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			time = sdf.format(d);
		}
		return time;
	}
	
	/**
	 * 得到当前年的之外的第几年
	 * @param year
	 * @return
	 */
	public static int getRangeYear(int year){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// A negative argument moves back; with year 2 this returns the current year plus two.
		calendar.add(Calendar.YEAR, year);
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * 获取星期数
	 * @param weekStr
	 * @return
	 */
	public static String getWeekTime(String weekStr)
	{
		String week=weekStr;
		// Maps "1" through "7" to Monday through Sunday, each followed by two tabs for spacing
		// before the section number; any other value, including null, gives an empty string.
		return "1".equals(week)?"周一\t\t":
			"2".equals(week)?"周二\t\t":
				"3".equals(week)?"周三\t\t":
					"4".equals(week)?"周四\t\t":
						"5".equals(week)?"周五\t\t":
							"6".equals(week)?"周六\t\t":
								"7".equals(week)?"周日\t\t":"";
	}
	
}
