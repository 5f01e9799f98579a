/*
 * Converts between millisecond timestamps, formatted strings and weekday names, with a new
 * SimpleDateFormat built on each call.
 */
package com.britelin.spt.mobile.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtils {

	/**
	 * 时间戳转时间
	 * @param iCretDate 毫秒时间戳，为0时返回空串
	 * @param format 时间格式，为空时使用yyyy-MM-dd HH:mm:ss
	 * @return String
	 */
	public static String timeStamp2Date(long iCretDate,String format) {
		// 0 is treated as no value and gives an empty string instead of the epoch.
		if (iCretDate == 0) {
			return "";
		} else {
			if (format == null || format.isEmpty()) {
				format = "yyyy-MM-dd HH:mm:ss";
			} 
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(new Date(iCretDate));
		}
		
	}
	
	/**
	    * 按格式将时间字符串转为毫秒时间戳，解析失败返回0
	    * @param date
	    * @param format
	    * @return
	    */
	public static long date2TimeStamp(String date, String format) {
		long time = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// Any failure, including a null or bad pattern, returns 0, which looks the same as the
			// epoch itself.
			time = sdf.parse(date).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * 返回时间字符串对应的星期
	 * @param time yyyy-MM-dd HH:mm:ss
	 * @return String
	 */
	public static String Computationperiod(String time){
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date mydate = null;
		try {
			mydate = myFormatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// "E" gives the short weekday name in the device's default locale.
		SimpleDateFormat formatter4 = new SimpleDateFormat("E");
		return ""+formatter4.format(mydate);
	}
}
