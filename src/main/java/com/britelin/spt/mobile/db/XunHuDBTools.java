/*
 * Keeps reported events in the "xun_hu_info" table of the "xun_hu" database, with each method
 * opening and closing its own handle through DBHelper. addEvent writes a row, and selectTodayData
 * lists one user's rows from today. getDataByStatus and isNotUploadedEvent look at rows whose
 * status is 0, while updateStatus and updateAllStatus set status to 1. Day filtering is a text
 * prefix match on "yyyy-MM-dd", so the time strings given to addEvent must start with that format.
 * addEvent does not set status, so new rows take the column default.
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

public class XunHuDBTools {
    private static String DBName = "xun_hu";
    private static int DBVersion = JusApplication.DBVersion;
    private static String table = "xun_hu_info";

    public static List<Map> selectTodayData(Context context, String user_id) {
        List<Map> list = new ArrayList<>();
        Map map;
        Cursor c;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String time = sdf.format(new Date());
        SQLiteDatabase db = new DBHelper(context, DBName, null, DBVersion).getReadableDatabase();
        // Returns one user's rows dated today, newest first. Column 2 (lei_xing) is fetched but
        // not copied into the map, and the file name is stored under the key fileName.
        c = db.query(table, new String[]{"time", "weather", "lei_xing", "describe", "path", "file_name"}, "user_id = ? and time like '" + time + "%'", new String[]{String.valueOf(user_id)}, null, null, "time desc");
        while (c.moveToNext()) {
            map = new HashMap();
            map.put("time", c.getString(0));
            map.put("weather", c.getString(1));
            map.put("describe", c.getString(3));
            map.put("path", c.getString(4));
            map.put("fileName", c.getString(5));
            list.add(map);
        }

        c.close();
        db.close();
        return list;
    }

    /**
     * 删除非今日的上报数据
     */
    public static boolean deleteOtherDayData(Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String time = sdf.format(new Date());
        SQLiteDatabase db = new DBHelper(context, DBName, null, DBVersion).getReadableDatabase();
        // Deletes every row whose time does not start with today's date. Rows with a null time
        // stay, because NOT LIKE on NULL is not true in SQL.
        db.delete(table
                , "time not like '" + time + "%'", null);
        db.close();
        // Returns false even when rows were deleted.
        return false;
    }

    public static boolean addEvent(Context context, String user_id, String user_name, String path, String file_name, String lei_xing, String time, double longitude, double latitude, double altitude, String weather, String describe, String isWaring) {
        SQLiteDatabase db = new DBHelper(context, DBName, null, DBVersion).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", user_id);
        values.put("user_name", user_name);
        values.put("path", path);
        values.put("file_name", file_name);
        values.put("lei_xing", lei_xing);
        values.put("time", time);
        values.put("longitude", longitude);
        values.put("latitude", latitude);
        values.put("altitude", altitude);
        values.put("weather", weather);
        values.put("describe", describe);
        // isWaring is stored as given. getDataByStatus later reads it back with getInt from column
        // index 12.
        values.put("is_waring", isWaring);
        db.insert(table, null, values);
        db.close();
        return true;
    }

    public static List getDataByStatus(Context context) {
        List list = new ArrayList();
        Map map;
        SQLiteDatabase db = new DBHelper(context, DBName, null, DBVersion).getReadableDatabase();
        // A null column list returns columns in table order, so indexes 0 to 10 and 12 depend on
        // that order. Index 11 is not read, and numeric columns come back as text through
        // getString.
        Cursor c = db.query(table, null, "status=0", null, null, null, null);
        while (c.moveToNext()) {
            map = new HashMap();
            map.put("user_id", c.getString(0));
            map.put("user_name", c.getString(1));
            map.put("path", c.getString(2));
            map.put("file_name", c.getString(3));
            map.put("lei_xing", c.getString(4));
            map.put("time", c.getString(5));
            map.put("longitude", c.getString(6));
            map.put("latitude", c.getString(7));
            map.put("altitude", c.getString(8));
            map.put("weather", c.getString(9));
            map.put("describe", c.getString(10));
            map.put("is_waring", c.getInt(12));
            list.add(map);
        }

        c.close();
        db.close();
        return list;
    }

    public static boolean isNotUploadedEvent(Context context) {
        boolean flag = false;
        SQLiteDatabase db = new DBHelper(context, DBName, null, DBVersion).getReadableDatabase();
        Cursor c = db.query(table, null, "status=0", null, null, null, null);
        // True as soon as one row with status 0 exists.
        if (c != null && c.moveToNext()) {
            flag = true;
        }
        c.close();
        db.close();
        return flag;
    }

    public static boolean updateStatus(Context context, String key_value) {
        SQLiteDatabase db = new DBHelper(context, DBName, null, DBVersion).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", 1);
        // Matches rows by exact time text, so every row sharing that time string is marked.
        db.update("xun_hu_info", values, "time=?",
            new String[]{key_value});
        db.close();
        return true;
    }

    public static boolean updateAllStatus(Context context) {
        SQLiteDatabase db = new DBHelper(context, DBName, null, DBVersion).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", 1);
        // A null where clause marks every row in the table.
        db.update("xun_hu_info", values, null, null);
        db.close();
        return true;
    }

}
