/*
 * Converts a year and week number into the date of that week's Monday, formatted as yyyy-MM-dd.
 */
package com.talmeren.study.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 周与日期的换算
 */
public class DateWeekUtils {

	/**
	 * 某年第 week 周的第一天（周一），格式 yyyy-MM-dd。周数按默认日历计，与 Calendar.WEEK_OF_YEAR 一致
	 */
	public static String getFirstDayOfWeek(int year, int week) {
		Calendar cal = Calendar.getInstance();
		// clear() drops the current time, so only the fields set below decide the date.
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.WEEK_OF_YEAR, week);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}
}
