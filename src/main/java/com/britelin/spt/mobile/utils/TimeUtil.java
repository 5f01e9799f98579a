package com.britelin.spt.mobile.utils;

import com.britelin.spt.mobile.entity.TimeModel;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/** Date helpers over DateUtil's formats ("yyyy-MM-dd HH:mm:ss" unless said otherwise). */
public class TimeUtil {

    /** Parses "yyyy-MM-dd HH:mm:ss"; null when the text does not parse. */
    public static Date stringToDate(String time) {
        try {
            return DateUtil.strToDate(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Milliseconds from time1 to time2 (negative when time2 is earlier); 0 if either does not parse. */
    public static long countTimeLong(String time1, String time2) {
        Date d1 = stringToDate(time1), d2 = stringToDate(time2);
        return d1 == null || d2 == null ? 0 : d2.getTime() - d1.getTime();
    }

    /** Splits a span of milliseconds into whole days, hours (0-23) and minutes (0-59). */
    public static TimeModel countTimeDay(long millis) {
        long minutes = millis / 60000;
        return new TimeModel(minutes / (24 * 60), minutes / 60 % 24, minutes % 60);
    }

    /** The "yyyy-MM-dd" date that lies the given number of days before date (also "yyyy-MM-dd"). */
    public static String getDateStr(String date, int daysBefore) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(DateUtil.strToDate(date, "yyyy-MM-dd"));
        } catch (ParseException e) {
            // An unreadable date counts from today.
        }
        calendar.add(Calendar.DATE, -daysBefore);
        return DateUtil.dateToStr(calendar.getTime(), "yyyy-MM-dd");
    }
}
