/*
 * Records patrol points in the patrol_line table of the xun_hu database. Each row is stamped with
 * the current date in yyyy-MM-dd form, so lookups can be limited to the current day. Instance
 * methods use the constructor's context and a shared formatter; the static methods take a context
 * of their own. Rows come from JSON objects with id, longitude, latitude, is_finish, regoin_number
 * and point_name, and is_finish is later changed per id and longitude. Every method ignores
 * exceptions and falls back to its default result.
 */
package com.britelin.spt.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.utils.JusApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PatrolLineDBTools {

	private static int DBVersion = JusApplication.DBVersion;
	private static String DBName = "xun_hu";
	private static String table = "patrol_line";
	/**
	 * Shared by insertPatrolPoint and selectPatrolPoint, so the stored time and the query prefix
	 * have the same yyyy-MM-dd form.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Context mContext;

	public PatrolLineDBTools(Context context) {
		mContext = context;
	}

	/**
	 * 插入数据
	 */
	public void insertPatrolPoint(JSONObject jsonObject) {
		SQLiteDatabase db = null;
		try {
			DBHelper helper = new DBHelper(mContext, DBName, null, DBVersion);
			db = helper.getWritableDatabase();
			String date = sdf.format(new Date());
			ContentValues values = new ContentValues();
			// _id is taken from the JSON id rather than generated by the database.
			values.put("_id", jsonObject.getString("id"));// id
			values.put("longitude", jsonObject.getString("longitude"));// 经度
			values.put("latitude", jsonObject.getString("latitude"));// 纬度
			// time holds only the date, with no time of day, so all rows written on one day share
			// the same value.
			values.put("time", date);// 时间
			values.put("is_finish", jsonObject.getInteger("is_finish"));//提交标识
			values.put("regoin_number", jsonObject.getString("regoin_number"));//行政区划
			values.put("point_name", jsonObject.getString("point_name"));//点名称
			long retu = db.insert(table, null, values);
			// A failed insert returns -1 and is only logged; the caller is not told.
			if (retu == -1) {
				Log.e("xun_hu", "Error inserting ");
			} else {
				Log.e("xun_hu", retu + "");
			}
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 获取patrol_line表全部信息,根据id，time查询 通过id和date这两个判断是否在同一天中
	 * 
	 */
	public List<JSONObject> selectPatrolPoint(String id) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<JSONObject> mPatrolPoint = new ArrayList<JSONObject>();
		try {
			DBHelper helper = new DBHelper(mContext, DBName, null, DBVersion);
			db = helper.getWritableDatabase();
			String date = sdf.format(new Date());
			// Matches the id together with a time that begins with the current date plus the %
			// wildcard. Since time is the bare date, this returns all of that id's rows from the
			// current day.
			cursor = db.query(
					table,
					new String[] { "_id", "longitude", "latitude", "time",
							"is_finish", "regoin_number","point_name" },
					"_id=? and time like ?",
					new String[] { String.valueOf(id), date + "%" }, null,
					null, "time desc");
			while (cursor.moveToNext()) {
				JSONObject objPoint = new JSONObject();
				objPoint.put("id", cursor.getString(0));// id
				objPoint.put("longitude", cursor.getString(1));// 经度
				objPoint.put("latitude", cursor.getString(2));// 纬度
				objPoint.put("time", cursor.getString(3));// 时间
				// is_finish is read back as text even though insertPatrolPoint stored an integer.
				objPoint.put("is_finish", cursor.getString(4));// 提交标识
				objPoint.put("regoin_number", cursor.getString(5));
				objPoint.put("point_name", cursor.getString(6));// 地点
				mPatrolPoint.add(objPoint);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return mPatrolPoint;
	}

	/**
	 * 查询patrol_line表中当天最后一条数据并返回id
	 */
	public static String selectLastPoint(Context ctx) {
		String id = "";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			DBHelper helper = new DBHelper(ctx, DBName, null, DBVersion);
			db = helper.getWritableDatabase();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String date = sdf.format(new Date());
			// No order is given, so moveToLast takes the last row in the order SQLite returns, and
			// the table's first column is returned. An empty string means no row for the current
			// day or an error.
			cursor = db.query(table, null, "time like '" + date + "%'", null,
					null, null, null, null);
			// 最后一条数据
			if (cursor.moveToLast()) {
				id = cursor.getString(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return id;
	}

	/**
	 * 删除表中全部数据
	 */
	public static void deletePoint(Context ctx) {
		SQLiteDatabase db = null;
		try {
			DBHelper helper = new DBHelper(ctx, DBName, null, DBVersion);
			db = helper.getReadableDatabase();
			// A null where clause removes every row, for all days and not just the current one.
			db.delete(table, null, null);
		} catch (Exception e) {

		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	/**
	 *根据id和经度修改提交标识
	 */
	public boolean updatePatrolPoint(JSONObject jsonObject) {
		// flag stays false when the update fails or matches
		// no row.
		boolean flag = false;
		SQLiteDatabase db = null;
		try {
			DBHelper helper = new DBHelper(mContext, DBName, null, DBVersion);
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// The row must match both id and longitude, so flag is true only when at least one
			// such row was changed; is_finish is written as text here.
			values.put("is_finish", String.valueOf(jsonObject.getInteger("is_finish")));
			flag = db.update(table, values, "_id=? and longitude=?", new String[] {
					jsonObject.getString("id"),jsonObject.getString("longitude")}) > 0;
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return flag;
	}

}
