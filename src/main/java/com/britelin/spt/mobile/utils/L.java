/*
 * Logging helpers: the untagged debug call goes to the inherited print, while the tagged debug,
 * error and info calls pass tag and message straight to android.util.Log.
 */
package com.britelin.spt.mobile.utils;

import android.util.Log;

import com.britelin.spt.mobile.activity.Fire.util.LogUtil;

/**
 * Log wrapper; the one-argument form goes through LogUtil.
 */
public class L extends LogUtil {

    public static void d(String msg) {
        print(msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
