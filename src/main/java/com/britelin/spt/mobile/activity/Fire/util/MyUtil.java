package com.britelin.spt.mobile.activity.Fire.util;

import java.util.Locale;

/** Time label for the video list. */
public class MyUtil {

    /** Milliseconds as "mm:ss" (minutes keep counting past 59); negative spans show "00:00". */
    public static String fromMMss(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
