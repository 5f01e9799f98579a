/*
 * Writes the given string to the Android log at info level, under the tag "Log.i".
 */
package com.britelin.spt.mobile.activity.Fire.util;

import android.util.Log;

public class LogUtil {

    public static void print(String str) {
        Log.i("Log.i", str);
    }
}
