/*
 * Static helpers that read and write the dispatch table in the shared xun_hu SQLite database. Each
 * call builds its own DBHelper, opens the database, runs one insert, query or update and closes it
 * again, so no connection is kept between calls. Plans are looked up by user_id, newest first by
 * the identify column, and columns 1 to 5 become maps keyed road, endDate, startDate, name and
 * description. A status of 0 marks a plan as unread, and updateStatus sets it to 1.
 */
package com.britelin.spt.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelin.spt.mobile.utils.JusApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DispatchDBTools {
	/**
	 * Copied from JusApplication when this class is initialised, so later changes to that field do
	 * not reach these methods.
	 */
	private static int DBVersion = JusApplication.DBVersion;
	private static String DBName = "xun_hu";
	private static String table = "dispatch";

	public static boolean addDispatch(Context ctx, ContentValues cv) {
		boolean falg = false;
		Context context = ctx;
		DBHelper helper = new DBHelper(context, DBName, null, DBVersion);
		// 获取SQLiteDatabase对象,work at SQLite
		SQLiteDatabase db = helper.getWritableDatabase();
		// ContentValues对象处理将要被操作的数据,是由Key-Values组成的.
		// 执行操作并返回结果
		if (db.insert(table, null, cv) > 0) {
			falg = true;
		}
		db.close();
		return falg;
	}

	/**
	 * 获取历史计划
	 */
	public static List<Map> getHistoryById(Context ctx, String id) {
		List<Map> list = new ArrayList<Map>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.format(new Date());
		DBHelper helper = new DBHelper(ctx, DBName, null, DBVersion);
		SQLiteDatabase db = helper.getReadableDatabase();
		// All columns are selected, so the mapping below depends on column position: index 0 is
		// skipped and indexes 1 to 5 become the five map entries.
		Cursor cursor = db.query(table, null, "user_id = ?",
				new String[] { String.valueOf(id) }, null, null, "identify desc");
		while (cursor.moveToNext()) {
			Map map = new HashMap();
			map.put("road", cursor.getString(1));
			map.put("endDate", cursor.getString(2));
			map.put("startDate", cursor.getString(3));
			map.put("name", cursor.getString(4));
			map.put("description", cursor.getString(5));
			list.add(map);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 判断id 是否存在
	 */

	public static boolean idIsExist(Context ctx, String id) {
		boolean flag = false;
		DBHelper helper = new DBHelper(ctx, DBName, null, DBVersion);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(table, null, "_id=?",
				new String[] { String.valueOf(id) }, null, null, null);
		// The loop exits on the first row, so the result is true as soon as any row with this _id
		// exists and false when none matches.
		while (cursor.moveToNext()) {
			flag = true;
			break;
		}
		cursor.close();
		db.close();
		return flag;
	}

	/**
	 * 更新action
	 */
	public static void updateById(Context ctx, String id, ContentValues cv) {
		DBHelper helper = new DBHelper(ctx, DBName, null, DBVersion);
		SQLiteDatabase db = helper.getReadableDatabase();
		// Every row whose _id equals id gets the columns in cv; an id that matches nothing changes
		// nothing and reports nothing.
		db.update(table, cv, "_id =?", new String[] { String.valueOf(id) });
		db.close();

	}

	/**
	 * 获取最近的计划
	 */
	public static Map<String, String> getNewPlan(Context ctx, String id) {
		Map<String, String> map = new HashMap<String, String>();
		DBHelper helper = new DBHelper(ctx, DBName, null, DBVersion);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db
				.query(table, null, "user_id=?", new String[] { String.valueOf(id) },
						null, null, "identify desc");
		// Only the first row of the newest-first order is copied, so the map holds the user's
		// latest plan, or stays empty when the user has none.
		while (cursor.moveToNext()) {
			map.put("road", cursor.getString(1));
			map.put("endDate", cursor.getString(2));
			map.put("startDate", cursor.getString(3));
			map.put("name", cursor.getString(4));
			map.put("description", cursor.getString(5));
			break;
		}
		cursor.close();
		db.close();
		return map;
	}

	/**
	 * 获取未读的历史计划
	 */
	public static List<Map> getUnreadHistory(Context ctx, String id) {
		List<Map> list = new ArrayList<Map>();
		
		DBHelper helper = new DBHelper(ctx, DBName, null, DBVersion);
		SQLiteDatabase db = helper.getReadableDatabase();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.format(new Date());

		// Same mapping as getHistoryById, limited to rows whose status is still 0.
		Cursor cursor = db.query(table, null, "user_id = ? and status = 0",
				new String[] { String.valueOf(id) }, null, null, "identify desc");
		while (cursor.moveToNext()) {
			Map map = new HashMap();
			map.put("road", cursor.getString(1));
			map.put("endDate", cursor.getString(2));
			map.put("startDate", cursor.getString(3));
			map.put("name", cursor.getString(4));
			map.put("description", cursor.getString(5));
			list.add(map);
		}
		cursor.close();
		db.close();
		return list;
	}

	public static void updateStatus(Context ctx, String id) {
		DBHelper helper = new DBHelper(ctx, DBName, null, DBVersion);
		SQLiteDatabase db = helper.getReadableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("status", 1);
		// Marks every dispatch row of this user as read at once, not a single plan; afterwards
		// getUnreadHistory returns an empty list for the user until rows with status 0 are added.
		db.update(table, cv, "user_id =?", new String[] { String.valueOf(id) });
		db.close();
	}
}
