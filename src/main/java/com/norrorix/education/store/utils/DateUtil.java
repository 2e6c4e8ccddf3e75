/*
 * Static helpers that format, parse and do arithmetic on dates and times held as strings, mostly
 * "yyyy-MM-dd" dates, "yyyy-MM-dd HH:mm" timestamps and "HH:mm" clock times. Most methods build a
 * fresh SimpleDateFormat per call, while formatDate and getDateAndWeek use the static formatters.
 * Parse failures are caught and turned into a fallback value such as an empty string, zero or
 * false instead of being thrown, so callers must check for those values. getLunar and
 * getChineseWeekday produce Chinese calendar text, and several methods reuse parseDate and
 * currentDateHourMinute.
 */
package com.norrorix.education.store.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.icu.util.ChineseCalendar;
import android.text.format.Time;


import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 类名：DateUtil
 * 说明：时间工具类
 */
public class DateUtil {

	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
 

	/**
	 * The month from Time is zero-based, hence the +1; each field is padded to two digits, giving
	 * "yyyy-MM-dd HH:mm" at minute precision, the format isBeforeNow parses back.
	 */
	public static String currentDateHourMinute(){
		Time t = new Time();
		 t.setToNow(); // 取得系统时间。
		 int year =  t.year;
		 int month =  t.month + 1;
		 int date =  t.monthDay;
		 int hour =  t.hour; // 0-23
		 int minute =  t.minute;
		return year+"-"+twoDigits(month)+"-"+twoDigits(date)+" "+twoDigits(hour)+":"+twoDigits(minute);
	}

	public static String twoDigits(int n){
		// Pads single digits only, so 7 becomes "07" and 12 stays "12".
		return n<10?"0"+n:""+n;
	}
	
	public static String currentDateTime() {
		Date d = new Date();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strShowTime = sdf1.format(d);
		return strShowTime;
	}

	public static Date parseDate(String dateString) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		// Parsing with a ParsePosition returns null on unparseable input instead of throwing
		// ParseException, which getLunar checks for.
		Date d = sdf1.parse(dateString, new ParsePosition(0));
		return d;
	}

	//date added days
	public static String addDays(String date, int days) {
		SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		String newDate;
		try {
			d = dd.parse(date);
			
			// The date is shifted in whole seconds by days times 86400, so adding 3 moves it
			// 259200 seconds; any parse failure, including null input, yields "".
			long Time = (d.getTime() / 1000) + days * 60 * 60 * 24;
			d.setTime(Time * 1000);
			newDate = dd.format(d);
		} catch (Exception e) {
			newDate = "";
		}
		return newDate;
	}

	public static String addMinutes(String time, int minutes) {
		String[] dateStr = time.split(":");
		int hour = 0;
		int minute = 0;
		hour = Integer.valueOf(dateStr[0]);
		minute = Integer.valueOf(dateStr[1]);
		int totalMinutes = hour * 60 + minute + minutes;
		
		// Works in minutes since midnight: "23:50" plus 20 gives 1450, whose hour 24 exceeds 23
		// and is wrapped to 0, giving "00:10".
		if (totalMinutes / 60 > 23) {
			hour = totalMinutes / 60 - 24;
		} else {
			hour = totalMinutes / 60;
		}

		minute = totalMinutes % 60;

		String newh = hour > 9 ? hour + "" : "0" + hour;
		String newm = minute > 9 ? minute + "" : "0" + minute;

		return newh + ":" + newm;
	}

	public static int minutesBetween(String start, String end) {
		int result = 0;
		// Missing or empty input gives 0; otherwise the result is end minus start in minutes, e.g.
		// "08:30" to "10:15" gives 105, and negative when end is earlier.
		if (start == null || start.isEmpty() || end == null || end.isEmpty()) {
			return result;
		}
		String[] startDate = start.split(":");
		String[] endDate = end.split(":");
		int startMinutes = Integer.valueOf(startDate[0]) * 60+ Integer.valueOf(startDate[1]);
		int endMinutes = Integer.valueOf(endDate[0]) * 60+ Integer.valueOf(endDate[1]);
		result = endMinutes - startMinutes;
		return result;
	}

	public static String timeGapMinutes(String start, String end) {
		int result = 0;
		String[] startDate = start.split(":");
		String[] endDate = end.split(":");
		// Returns "0" when the start hour is later than the end hour or the gap is not positive,
		// so "10:00" to "09:59" and two equal times both give "0".
		if (Integer.parseInt(startDate[0]) > Integer.parseInt(endDate[0])) {
			result = 0;
		} else {
			int startMinutes = Integer.parseInt(startDate[0]) * 60+ Integer.parseInt(startDate[1]);
			int endMinutes = Integer.parseInt(endDate[0]) * 60+ Integer.parseInt(endDate[1]);
			if ((endMinutes - startMinutes) > 0) {
				result = (endMinutes - startMinutes);
			} else {
				result = 0;
			}
		}
		return result + "";
	}

	public static String daysBetween(String start, String end) {
		SimpleDateFormat sdf = new  SimpleDateFormat("yyyy-MM-dd");
		String result = "";
		try {
			Date endDate = sdf.parse(end);
			Date startDate = sdf.parse(start);
			// Integer division truncates to whole days, so a gap under 24 hours counts as 0; if
			// either date fails to parse, the result stays "".
			long i = (endDate.getTime() - startDate.getTime()) / (24 * 60 * 60* 1000);
			result = i + "";
		} catch (Exception e) {

		}
		return result;
	}

	public static String weekdayOf(String dateString) {
		String week=null;
		Date date = parseDate(dateString);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// "EEEE" gives the full weekday name in the device's default locale.
		SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
		week = formatter.format(cal.getTime());
		return week;
	}
	
	public static float hoursBetween(String fromTime, String toTime) {

		float hours = 0f;
		// 获得两个时间的毫秒时间差异
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date beginDate = sdf.parse(fromTime);								
			Date endDate = sdf.parse(toTime);
	        float between =Float.parseFloat(Long.toString(endDate.getTime() - beginDate.getTime()));
			// The millisecond difference divided by 3600000 gives fractional hours, so times 90
			// minutes apart give 1.5; unparseable input returns 0.
			hours = between / (3600 * 1000);
		} catch (ParseException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return hours;
	}
	
	//一个时间是否已经是现在时间，或者是即将到来的(也就是之前的时间)。
	public static boolean isBeforeNow(String toTime) {
		boolean isBefore = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date beginDate = sdf.parse(toTime);
			Date nowTime = sdf.parse(DateUtil.currentDateHourMinute());
			// True when the given minute is the current minute or later, since now minus it is
			// then zero or negative; a parse failure returns false.
			long nowToTime = nowTime.getTime() - beginDate.getTime();
			if(nowToTime<=0){
				isBefore = true;
			}else{
				isBefore = false;
			}
		} catch (ParseException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return isBefore;
	}
	
	//时间相差的小时数目
	public static double hoursSpent(Context context,String start, String end) {
		double result = 0;
		try {
			String[] startDate = start.split(":");
			String[] endDate = end.split(":");

			int h_start = Integer.parseInt(startDate[0]);
			int m_start = Integer.parseInt(startDate[1]);

			int h_end = Integer.parseInt(endDate[0]);
			int m_end = Integer.parseInt(endDate[1]);

			int total_m_start = h_start * 60 + m_start ;
			int total_m_end = h_end * 60 + m_end ;

			int spent_total = total_m_end - total_m_start;

			// "08:00" to "09:30" gives 90 minutes and so 1.5 hours; malformed input shows the
			// exception text as a toast and returns 0.
			result = spent_total / 60.0;

		} catch (Exception e) {
			StoreUtils.showToast(context, e.toString());
		}

		return result;
	}
	
	public static boolean isValidDate(String date,String sdateFormat){
		boolean valid = true;
		SimpleDateFormat dateFormat = new SimpleDateFormat(sdateFormat,Locale.CHINA);
		try{
		    // Non-lenient parsing rejects out-of-range fields such as a month of 13 instead of
		    // rolling them over; any parse exception makes the result false.
		    dateFormat.setLenient(false);
		    dateFormat.parse(date);
		}catch(Exception e){
			valid = false;
		}
		return valid;
	}
	
	/**
	 * 时间转换
	 */
	public static String formatDuration(int duraTime){
		String strTime = "00:00";
		// Under 60 gives minutes only, e.g. 45 gives "45分钟"; otherwise 125 gives "2小时5分钟".
		if(duraTime<60){
			strTime = duraTime+"分钟";
		}else{
			int hour = duraTime/(60);
			int m = duraTime%60;
			strTime = hour+"小时"+m+"分钟";
		}
		return strTime;
	}

	/**
	 * 格式化日期为XXXX-XX-XX
	 * @param date
	 * @return
	 */
	public static String formatDate(long date){
		// Takes epoch milliseconds and formats them with the shared "yyyy-MM-dd" formatter.
		return dateFormat.format(new Date(date));
	}
	
	/**
	 * date和周 例如2016年10月17日 星期一
	 * @param date
	 * @return
	 */
	public static HashMap<String,String> getDateAndWeek(long date){
		HashMap<String,String> dateAndWeekMap = new HashMap<String,String>();
		Date curDate = new Date(date);
		// The key "date" holds the Chinese-style year-month-day text and "week" holds the weekday
		// from getChineseWeekday.
		dateAndWeekMap.put("date", chineseDateFormat.format(curDate));
		dateAndWeekMap.put("week", getChineseWeekday(curDate));
		return dateAndWeekMap;
		
	}
	/**
	 * 农历日期 例如 2017-01-28 → 正月初一，闰月前加"闰"；日期格式为yyyy-MM-dd，无法解析时返回""
	 */
	public static String getLunar(String date){
		Date d = parseDate(date);
		if (d == null) {
			return "";
		}
		String[] months = {"正月","二月","三月","四月","五月","六月","七月","八月","九月","十月","冬月","腊月"};
		String[] tens = {"初","十","廿","三"};
		String[] units = {"十","一","二","三","四","五","六","七","八","九"};
		ChineseCalendar lunar = new ChineseCalendar(d);
		// ICU's MONTH is zero-based, so it indexes months directly and the first lunar month maps
		// to 正月.
		int month = lunar.get(ChineseCalendar.MONTH);
		int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
		String dayName;
		// The tens digit picks the prefix and the units digit the suffix, so 1 gives 初一, 15 gives
		// 十五 and 23 gives 廿三; 10 and 20 are special-cased because that rule would give 十十 and 廿十.
		if (day == 10) {
			dayName = "初十";
		} else if (day == 20) {
			dayName = "二十";
		} else if (day == 30) {
			dayName = "三十";
		} else {
			dayName = tens[day / 10] + units[day % 10];
		}
		return (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "") + months[month] + dayName;
	}

	public static String getChineseWeekday(Date date){
		String[] weeks = new String[]{"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the minus one.
		return weeks[dayOfWeek-1];
	}
	
	/**
	 * 时间格式化  秒-->时分秒
	 * @param second
	 * @return
	 */
	public static String formatSeconds(int second) {
		String timesString = "";
		// Builds a zero-padded "HH:mm:ss" string with hours not capped, so 3725 gives "01:02:05"
		// and 36000 gives "10:00:00".
		if(second<10){
			timesString = "00:00:0"+second;
		}else if(second<60){
			timesString = "00:00:"+second;
		}else if(second<60*60){
			int miniute = second/60;
			int s = second-miniute*60;
			if(miniute<10){
				if(s<10){
					timesString = "00:0"+miniute+":0"+s;
				}else{
					timesString = "00:0"+miniute+":"+s;
				}
			}else{
				if(s<10){
					timesString = "00:"+miniute+":0"+s;
				}else{
					timesString = "00:"+miniute+":"+s;
				}
			}
		}else{
			int hour = second/(60*60);
			int remainder = second-hour*60*60;
			int m = remainder/60;
			int s = second-hour*60*60-m*60;
			if(hour<10){
				if(m<10){
					if(s<10){
						timesString = "0"+hour+":0"+m+":0"+s;
					}else{
						timesString = "0"+hour+":0"+m+":"+s;
					}
				}else{
					if(s<10){
						timesString = "0"+hour+":"+m+":0"+s;
					}else{
						timesString = "0"+hour+":"+m+":"+s;
					}
				}
			}else{
				if(m<10){
					if(s<10){
						timesString = hour+":0"+m+":0"+s;
					}else{
						timesString = hour+":0"+m+":"+s;
					}
				}else{
					if(s<10){
						timesString = hour+":"+m+":0"+s;
					}else{
						timesString = hour+":"+m+":"+s;
					}
				}
			}
		}
		return timesString;
	}
}
