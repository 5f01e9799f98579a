package com.britelin.spt.mobile.clander;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Month arithmetic for the history calendar.
 */
public class SpecialCalendar {

    /**
     * The month shown after moving jumpMonth months and jumpYear years from year/month (1-12).
     * Returns the keys "year" and "month" (1-12), e.g. (1, 0, 2020, 12) gives 2021 and 1.
     */
    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> calculateDate(int jumpMonth, int jumpYear, int year, int month) {
        int total = (year + jumpYear) * 12 + (month - 1) + jumpMonth;
        Map<String, Object> res = new HashMap<>();
        res.put("year", total / 12);
        res.put("month", total % 12 + 1);
        return (Map<String, T>) res;
    }

    /** Number of days in the month (1-12) of the year. */
    public static int getDaysOfMonth(int year, int month) {
        switch (month) {
            case 2:
                boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
                return leap ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    /** Day of week of the first day of the month (1-12): 0 = Sunday ... 6 = Saturday. */
    public static int getWeekdayOfMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
