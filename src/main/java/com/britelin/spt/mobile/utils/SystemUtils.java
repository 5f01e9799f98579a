package com.britelin.spt.mobile.utils;

import android.app.ActivityManager;
import android.content.Context;

/** Queries about the running system. */
public class SystemUtils {

    /** True when a service with this fully qualified class name is running. */
    public static boolean isServiceWork(Context context, String serviceClassName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(serviceClassName)) return true;
        }
        return false;
    }
}
