/*
 * Keeps GPS fixes taken while offline in the gps_point table of the xun_hu database until they are
 * uploaded. addGPS writes one row per fix. getGPS reads the rows back as GpsInfo objects, one per
 * distinct longitude. After a successful submit, deleteData removes the rows matching each point.
 * Inserts and deletions are also written to the FileUtils log with a timestamp, and each method
 * opens and closes its own connection.
 */
package com.britelin.spt.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.entity.GpsInfo;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.JusApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 离线状态下坐标点保存库
 */
public class GPSPointDBTools {
	private static int DBVersion = JusApplication.DBVersion;
	private static String DBName = "xun_hu";
	private static String table = "gps_point";

	/**
	 * 向数据库插入一条定位的数据
	 * 
	 * @param ctx
	 * @param user_id
	 *            用户id
	 * @param user_name
	 *            用户名
	 * @param time
	 *            时间
	 * @param longitude
	 *            系统经度
	 * @param latitude
	 *            系统纬度
	 * @param altitude
	 *            系统高度
	 * @param task_id
	 *            任务id
	 * @param polygonId
	 *            多边形id
	 * @return 是否插入成功
	 */
	public static boolean addGPS(Context ctx, String user_id,
			String user_name, String time, String longitude, String latitude,
			String altitude, String task_id, String polygonId) {
		boolean flag = false;
		DBHelper helper = new DBHelper(ctx, DBName, null, DBVersion);
		// 获取SQLiteDatabase对象,work at SQLite
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("user_name", user_name);
		cv.put("time", time);
		cv.put("longitude", longitude);
		cv.put("latitude", latitude);
		cv.put("altitude", altitude);
		cv.put("task_id", task_id);
		// platFormId comes from the control_pictures string resource rather than from the caller,
		// and deleteData later matches on the value stored here.
		cv.put("platFormId",ctx.getResources().getString(R.string.control_pictures));
		cv.put("polygonId", polygonId);
		// flag records that insert did not throw and returned a valid row id.
		try {
			// insert returns -1 on failure, so flag is set only for a real row id; an exception
			// leaves it false and the database is still closed.
			if (db.insert(table, null, cv) != -1) {
				flag = true;
				Log.e("my_log",
						"class GPSService.locationListener.onLocationChanged:添加定位数据成功，user_id:"
								+ user_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		// The outcome is logged after the database is closed, with a yyyy-MM-dd HH:mm:ss
		// timestamp; only the success entry includes the user name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (flag) {
			FileUtils.printLog(sdf.format(new Date()),
					"GPSPointDBTools","回调定位插入数据库成功的经纬度","X:"+longitude+",Y:"+latitude+"登录人:"+user_name);
		} else {
			FileUtils.printLog(sdf.format(new Date()),"GPSPointDBTools","回调定位插入数据库失败的经纬度","X:"+longitude+",Y:"+latitude);
		}
		return flag;
	}

	/**
	 * 获取离线坐标点集合
	 */
	public static List getGPS(Context context) {

		// 这个链表用来存放查询到的点
		List<GpsInfo> list = new ArrayList<GpsInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			DBHelper helper = new DBHelper(context, DBName, null, DBVersion);
			db = helper.getWritableDatabase();
			// 按经度分组去重查询
			cursor = db.query(
					true,
					table,
					new String[] { "user_id", "user_name", "time", "longitude",
							"latitude", "altitude", "task_id", "platFormId",
							"polygonId" }, null, null, "longitude", null, null,
					null);
			// The query is distinct and grouped by longitude, so all rows sharing a longitude
			// collapse into one. SQLite then takes the other columns from one of the grouped rows,
			// so two fixes with the same longitude but different latitudes yield a single point.
			while (cursor.moveToNext()) {
				// 将每一行数据放入对象中
				GpsInfo info = new GpsInfo(cursor.getString(0),
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6),
						cursor.getString(7), cursor.getString(8));
				list.add(info);
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();// 关闭查询结果集
			}
			if (db != null) {
				db.close();// 关闭数据库对象
			}
		}

		// After an exception the list holds only the rows read before it, which may be none.
		return list;
	}

	/**
	 * 提交成功移除离线坐标点
	 * 
	 * @param ctx
	 * @param list
	 * @return 处理的点的个数
	 */
	public static int deleteData(Context ctx,
			List<GpsInfo> list) {
		DBHelper helper = new DBHelper(ctx, DBName, null, DBVersion);
		SQLiteDatabase db = helper.getWritableDatabase();
		int number = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Each point deletes every row equal on user_id, longitude, latitude, altitude,
			// task_id, platFormId and polygonId, ignoring time and user_name, so repeated fixes at
			// one spot go together. String.valueOf turns a null field into the text null.
			for (int i = 0; i < list.size(); i++) {
				GpsInfo mGpsInfo = list.get(i);
				db.delete(
						table,
						"user_id=? and longitude=? and latitude=? and altitude=?"
								+ " and task_id=? and platFormId=? and polygonId=?",
						new String[] {
								String.valueOf(mGpsInfo.getUser_id()),
								String.valueOf(mGpsInfo.getLongitude()),
								String.valueOf(mGpsInfo.getLatitude()),
								String.valueOf(mGpsInfo.getAltitude()),
								String.valueOf(mGpsInfo.getTask_id()),
								String.valueOf(mGpsInfo.getPlatFormId()),
								String.valueOf(mGpsInfo.getPolygonId()) });
				FileUtils.printLog(sdf.format(new Date()), "GPSPointDBTools","提交成功经纬度后调用删除本地数据库的坐标","X:"+mGpsInfo.getLongitude()+",Y:"+mGpsInfo.getLatitude());
				// number counts points processed, not rows removed. The return value of delete is
				// not checked, so a point that matched nothing still counts, and an exception
				// stops the count at the points handled before it.
				number++;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return number;
	}

}
