package com.britelin.spt.mobile.entity;

/** A time span split into whole days, hours and minutes (TimeUtil.countTimeDay). */
public class TimeModel {
    private final long day, hour, minute;

    public TimeModel(long day, long hour, long minute) {
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    public long getDay() { return day; }
    public long getHour() { return hour; }
    public long getMinute() { return minute; }
}
