/*
 * Formats millisecond timestamps with shared static patterns: a plain date string, and a map
 * holding a Chinese-style date under "date" and the weekday name under "week".
 */
package com.norrorix.education.store.courseedit.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 一个格式化日期的类
 *
 */
public class DateFormatter {
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	
	private static SimpleDateFormat chineseDateFormat = new SimpleDateFormat(
			"yyyy年MM月dd日");

	public static String formatDate(long milliseconds) {

		return dateFormat.format(new Date(milliseconds));
	}

	public static HashMap<String, String> getDateInfo(long milliseconds){
		HashMap<String, String> dateInfo=new HashMap<String, String>();
		Date date=new Date(milliseconds);
		dateInfo.put("date", chineseDateFormat.format(date));
		dateInfo.put("week", getWeekDay(date));
		return dateInfo;

	}

	public static String getWeekDay(Date date){
		String[] weekDays=new String[]{"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
		int index;
		Calendar cal=Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
		// that starts with Sunday; for example, Wednesday is 4, so index 3.
		index=cal.get(Calendar.DAY_OF_WEEK)-1;
		return weekDays[index];
	}
}
