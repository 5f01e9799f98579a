/*
 * Reads and writes login details kept in the private "user_info" SharedPreferences file. Each
 * getter returns null when its key has never been stored, and only the task id can be written
 * here.
 */
package com.britelin.spt.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {

	public static String getTaskID(Context context) {
		SharedPreferences sh = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String result = sh.getString("task_id", null);
		return result;
	}

	public static String getUserId(Context context) {
		SharedPreferences sh = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String result = sh.getString("user_id", null);
		return result;
	}

	public static String getUserName(Context context) {
		SharedPreferences sh = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String result = sh.getString("user_name", null);
		return result;
	}

	public static String getStaffId(Context context) {
		SharedPreferences sh = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String result = sh.getString("staffId", null);
		return result;
	}

	public static void setTaskID(Context context, String uuu_id) {
		SharedPreferences sh = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// commit writes to storage synchronously before returning, unlike apply; its success flag
		// is dropped.
		sh.edit().putString("task_id", uuu_id).commit();
	}
}
