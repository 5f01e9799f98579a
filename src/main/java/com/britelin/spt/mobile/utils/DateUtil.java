/*
 * Date and time helpers: parsing and formatting, arithmetic from the current moment, minute and
 * day differences, weekday numbers, SQL time-slot text and check-in window tests. getDateFormat is
 * the shared centre: it keeps one SimpleDateFormat per pattern per thread. strToDate, dateToStr,
 * formatDate and DateToString all go through it. The check-in methods parse "HH:mm-HH:mm" ranges,
 * then compare the current time, cut to HH:mm, against each range through strToDate, formatDate
 * and isInTime. Several other methods build a new SimpleDateFormat on each call instead.
 */
package com.britelin.spt.mobile.utils;

import android.content.Context;

import java.sql.Time;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DateUtil {
	/**
	 * Static and not final, so changing it alters every overload that uses the default pattern.
	 */
	static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * SimpleDateFormat is not thread-safe, so each pattern maps to a ThreadLocal that gives every
	 * thread its own instance.
	 */
	private static final Map<String,  ThreadLocal<SimpleDateFormat>> pool = new ConcurrentHashMap<String,  ThreadLocal<SimpleDateFormat>>();
	/**
	 * Guards only the creation of new pool entries; lookups of known patterns skip it.
	 */
	private static final Object lock = new Object();
	/**  
	 * 按格式返回当前线程的SimpleDateFormat实例，每个格式每个线程只创建一次。
	 */
	public static SimpleDateFormat getDateFormat(String pattern){
		ThreadLocal<SimpleDateFormat> threadLocal = pool.get(pattern);
		if(threadLocal ==null){
			synchronized (lock) {
				// Checked again under the lock so that two threads racing on a new pattern end up
				// sharing one ThreadLocal.
				threadLocal= pool.get(pattern);
				if(threadLocal ==null){
					final String p = pattern;
					threadLocal = new ThreadLocal<SimpleDateFormat>(){
						@Override  
						protected synchronized SimpleDateFormat initialValue() {
							// Uses the default locale, so month and day names follow the device
							// setting.
							return new SimpleDateFormat(p);
						}
					};
					pool.put(p, threadLocal);
				}
			}
		}
		return threadLocal.get();
	}
	/**
	 * 字符串转换成日期
	 * 
	 * @param date
	 * @return date
	 */
	public static Date strToDate(String date) throws ParseException{
		return strToDate(date,DATE_FORMAT);
	}
	public static Date strToDate(String date,String pattern) throws ParseException {
		// Throws ParseException when the text does not start with the pattern;
		// DateFormat.parse(String) may ignore trailing text.
		return getDateFormat(pattern).parse(date);
	}
	/**  
	 * 将日期类型转换成字符串 
	 */
	public static String dateToStr(Date date){
		return dateToStr(date,DATE_FORMAT);
	}
	public static String dateToStr(Date date,String pattern) {
		return getDateFormat(pattern).format(date);
	}
	
	/**
	 * 返回startDate减去endDate的天数
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public static float subDays(Date startDate,Date endDate){
		// Float division by the milliseconds in a day. For example, a start 36 hours after the end
		// gives 1.5, and a start before the end gives a negative value.
		return (float)(startDate.getTime()-endDate.getTime())/(1000*60*60*24);
	}

	/**
	 * 功能描述：当前时间加上指定天数
	 * @param date
	 * @param amount
	 * @return Date
	 */
	public static Date subDay(Date date,int amount){
	    // Starts from the current moment given by Calendar.getInstance(), then adds amount days; a
	    // negative amount goes back.
	    Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, amount);
		return calendar.getTime();
	}
	/**
	 * 功能描述：当前时间加上指定分钟数
	 * @param date
	 * @param amount
	 * @return Date
	 */
	public static Date subMinute(Date date,int amount){
	    Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, amount);
		return calendar.getTime();
	}
	/**
	 * 功能描述：当前时间加上指定月数
	 * @param date
	 * @param amount
	 * @return Date
	 */
	public static Date subMonth(Date date,int amount){
	    // Calendar.add clamps the day to the target month's length, so 31 January plus one month
	    // gives the last day of February.
	    Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, amount);
		return calendar.getTime();
	}
	
	public static Date formatDate(Date date,String pattern) throws ParseException{
		// The format-then-parse round trip drops every field the pattern lacks. With "HH:mm",
		// 14:37:52 becomes 14:37 on the epoch day in the default time zone.
		return getDateFormat(pattern).parse(getDateFormat(pattern).format(date));
	}
	
	public static String DateToString(Date date,String pattern) throws ParseException{
		return getDateFormat(pattern).format(date);
	}
	
	public static Date formatDate(Date date) throws ParseException{
		// With the default pattern, this only drops milliseconds.
		return getDateFormat(DATE_FORMAT).parse(getDateFormat(DATE_FORMAT).format(date));
	}

	
	/**
	 * @param startTime
	 * @param endTime
	 * @param nowTime
	 * @return
	 */
	public static boolean isInTime(Time startTime,Time endTime,Time nowTime){
		boolean flag = false;
		// Both bounds are strict, so a time equal to the start or end counts as outside.
		if(nowTime.after(startTime) && nowTime.before(endTime))  flag = true;
		return flag;
	}
	
	/**
	 * @param startDate
	 * @param endDate
	 * @param nowDate
	 * @return
	 */
	public static boolean isInTime(Date startDate,Date endDate,Date nowDate){
		boolean flag = false;
		if(nowDate.after(startDate) && nowDate.before(endDate))  flag = true;
		return flag;
	}
	
	
	/**
	 * 说明：返回增加延迟时间的新时间
	 * 返回 Date
	 */
	public static Date getNewDate(Date begin,long addMinutes) throws ParseException{
		// The time is cut to whole seconds first; 90 minutes then adds 60*90*1000 = 5,400,000 ms.
		begin = formatDate(begin,DATE_FORMAT);
		long time = begin.getTime();
		time +=60L*addMinutes*1000L;
		return new Date(time);
	}
	
	
	/**
	 * 
	 *说明：格式化一个符合一定格式的时间串
	 *返回 String
	 */
	public static String formatDateStr(String dateStr,String pattern) throws ParseException{
		// Expects the text form that Date.toString() produces; day and month names are matched in
		// English.
		Date date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH).parse(dateStr);
		return dateToStr(date, pattern);
	}
	
	/**
	 * 
	 * 说明：返回两个日期时间的相差时间（以分钟位单位，由于数字相对较大，返回int型）
	 * 返回 int
	 */
	public static int countTime(Date beginDate,Date endDate){
		long begin = beginDate.getTime();
		long end = endDate.getTime();
		// Integer division truncates toward zero: 150 s gives 2 and -90 s gives -1.
		return (int)((end-begin)/(60*1000L));
		
	}
	
	/**
	 * 说明：返回指定日期是星期几，星期一为1，星期日为7
	 * 返回 int
	 */
	public static int getWhatWeek(Date date){
        Calendar calendar = Calendar.getInstance();  
        calendar.setTime(date);  
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7; subtracting one gives Monday=1, and
        // Sunday's 0 becomes 7.
        int week = calendar.get(Calendar.DAY_OF_WEEK); 
        week = week-1;
        if (week == 0) {
            week += 7;
        }
        return week;
	}
	
	
	public static String getNewTime(String begin,int minutes) throws ParseException {  
       
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");  
        Calendar calendar = Calendar.getInstance();  
        // Parsed with the cached "HH:mm" formatter and formatted with a new one. Adding past
        // midnight wraps, so "23:30" plus 45 gives "00:15".
        Date dt = getDateFormat("HH:mm").parse(begin);  
        calendar.setTime(dt);//设置起时间  
        calendar.add(Calendar.MINUTE, minutes);//增加指定分钟数
        return sdf.format(calendar.getTime()) ;
	}  
	
	public static Integer getStringTimeCompareTo(String startTime,String endTime)
	{
		// Only the first two characters, the hours, are compared. "08:45" against "08:10" gives 0,
		// and a string shorter than two characters throws.
		int c1=Integer.parseInt(startTime.substring(0,2));
		int c2=Integer.parseInt(endTime.substring(0,2));
		int result = c1 - c2;
		return result;
	}
	
	/**
	 * Builds SQL CASE text that labels order times with i-minute slots. For start "08:00", end
	 * "10:00" and i=60, it emits slots 08:00~09:00 and 09:00~10:00, then stops once next's hour
	 * equals end's hour.
	 */
	public static String getQueryForReport(String start,String end,int i) throws Exception{
		StringBuffer sb = new StringBuffer();
		String next = "00:00";
		sb.append("case ");
		while(getStringTimeCompareTo(next, end) < 0){
			next = getNewTime(start,i);
			sb.append(" when to_char(oh.order_date,'hh24:mi')>='"+start+"' ")
			  .append(" and to_char(oh.order_date,'hh24:mi')<'"+next+"' ")
			  .append(" then '"+start+"~"+next+"' ");
			start=next;
			// When a slot reaches midnight, getNewTime wraps to "00:00"; this break stops the loop
			// from going round again.
			if(next.equals("00:00")) break;
			}
		sb.append(" end ");			
		// Turns a midnight upper bound into "24:00" so the string test "<'24:00'" holds for times
		// such as 23:30.
		return sb.toString().replace("<'00:00'", "<'24:00'").replace("~00:00'", "~24:00'");
	}
	
	/**
	 * 返回当月第一天
	 */
	public static String getMonthFirstDay(){
		Calendar calendar = Calendar.getInstance();  
	    // The actual minimum of DAY_OF_MONTH is the first day; the time of day does not matter
	    // because only yyyy-MM-dd is printed.
	    calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
	    SimpleDateFormat simpleFormate = new SimpleDateFormat("yyyy-MM-dd");  
	    return simpleFormate.format(calendar.getTime());  
	}
	
	/**
	 * 返回当月最后一天
	 */
	public static String getMonthLastDay(){
		Calendar calendar = Calendar.getInstance();  
	    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));  
	    SimpleDateFormat simpleFormate = new SimpleDateFormat("yyyy-MM-dd");  
	    return simpleFormate.format(calendar.getTime());  
	}
	
	
	/**
	 * 打卡时间校验-上下午
	 * 1、判断当前时间是否在某个指定段之间 　上下班时间的选择：以一天中最早的上班时间和最晚的下班时间为考勤时间（多件事）
	 * 返回 true 可以打上午
	 */
	public static boolean checkDateBond_AM(Context context,String str) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		System.out.println(str);
		boolean flag = false ; //校验结果标志
		List<String> startDate = new ArrayList<String>();
		List<String> endDate = new ArrayList<String>();
		
		try{
			// Accepts ranges joined by '&', such as "08:00-12:00&13:30-18:00". Each part is split
			// on '-', with even pieces going to starts and odd pieces to ends, giving starts
			// [08:00, 13:30] and ends [12:00, 18:00].
			if(str.contains("&")){ 
				String[] a = str.split("&");
				for(int i = 0 ; i < a.length ; i++){
					String[] b = a[i].split("-");
					for(int j = 0 ; j < b.length ; j++){
						if(j % 2 == 0){
							startDate.add(b[j]);
						}else{
							endDate.add(b[j]);
						}
					}
				}
			}else{
		    	String[] b = str.split("-");
		    	for(int j = 0 ; j < b.length ; j++){
					if(j % 2 == 0){
						startDate.add(b[j]);
					}else{
						endDate.add(b[j]);
					}
				}
		    }
			// Cut to HH:mm on the epoch day so that it compares directly with the HH:mm ranges
			// parsed below.
			Date currDate = formatDate(new Date(),"HH:mm");
			for(int i = 0 ; i < startDate.size() ; i++){
				Date minDate = strToDate(startDate.get(i),"HH:mm");
				Date maxDate = strToDate(endDate.get(i),"HH:mm");
				// A range that crosses midnight, such as 22:00-02:00, never matches, because
				// isInTime needs start < now < end.
				if(isInTime(minDate,maxDate,currDate)){
					flag = true;
					break;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			FileUtils.printLog(dateFormat.format(new Date()), "DateUtil", "checkDateBond",e.getMessage());
			flag = false;
		}
		return flag;
	}
	
	
	/**
	 * 打卡时间校验-上下午
	 * 1、判断当前时间是否在某个指定段之间 　上下班时间的选择：以一天中最早的上班时间和最晚的下班时间为考勤时间
	 * 返回 true 可以打下午
	 */
	public static boolean checkDateBond_PM(Context context,String str) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		System.out.println(str);
		boolean flag = false ; //校验结果标志
		List<String> startDate = new ArrayList<String>();
		List<String> endDate = new ArrayList<String>();
		
		try{
			// Same body as checkDateBond_AM: whether the answer is for morning or afternoon
			// depends only on the ranges passed in str. Both methods log under the same method
			// label.
			if(str.contains("&")){ 
				String[] a = str.split("&");
				for(int i = 0 ; i < a.length ; i++){
					String[] b = a[i].split("-");
					for(int j = 0 ; j < b.length ; j++){
						if(j % 2 == 0){
							startDate.add(b[j]);
						}else{
							endDate.add(b[j]);
						}
					}
				}
			}else{
		    	String[] b = str.split("-");
		    	for(int j = 0 ; j < b.length ; j++){
					if(j % 2 == 0){
						startDate.add(b[j]);
					}else{
						endDate.add(b[j]);
					}
				}
		    }
			Date currDate = formatDate(new Date(),"HH:mm");
			for(int i = 0 ; i < startDate.size() ; i++){
				Date minDate = strToDate(startDate.get(i),"HH:mm");
				Date maxDate = strToDate(endDate.get(i),"HH:mm");
				if(isInTime(minDate,maxDate,currDate)){
					flag = true;
					break;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			FileUtils.printLog(dateFormat.format(new Date()), "DateUtil", "checkDateBond",e.getMessage());
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 字符串 转换成 Date
	 * 字符串 格式yyyy-MM-dd HH:mm:ss
	 * @param strDate
	 * @return
	 */
	public static  Date strToDateLong(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		// The ParsePosition overload returns null on a failed parse instead of throwing.
		Date strtodate = formatter.parse(strDate, pos);
		return strtodate;
	}
		
	/**
	 * 日期比较
	 */
	public  static boolean dateCompare (String date1,String date2) {
		boolean bool = false ;
		SimpleDateFormat CurrentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date beginTime = CurrentTime.parse(date1);
			Date endTime = CurrentTime.parse(date2);
			long diff = endTime.getTime() - beginTime.getTime();
			// True when date2 is the same as or later than date1; a parse failure on either string
			// also leaves it false.
			if(diff>=0)
				bool = true ;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return bool;
	}

	
}
