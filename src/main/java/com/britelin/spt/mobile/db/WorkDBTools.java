/*
 * Records status entries per user in the "work" table of the "xun_hu" database. Each entry is
 * stamped with the local time as fixed-width "yyyy-MM-dd HH:mm:ss" text. Each method opens its own
 * handle through DBHelper and closes it when it is done. Today's rows are found by matching the
 * time column against a "yyyy-MM-dd" prefix. Half-day windows use plain string comparison against
 * set hours, which orders correctly because the format is fixed-width.
 */
package com.britelin.spt.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.britelin.spt.mobile.utils.JusApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WorkDBTools {
    private static String DBName = "xun_hu";
    private static int DBVersion = JusApplication.DBVersion;
    private static String table = "work";
    /**
     * These formatters are shared static SimpleDateFormat instances, which are not synchronized,
     * so they must be used from one thread at a time.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

    public static boolean add(Context context, String status, String user_id) {
        SQLiteDatabase db = new DBHelper(context, DBName, null, DBVersion).getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("_id", user_id);
        values.put("status", status);
        // For example, a call at 08:30:00 stores "yyyy-MM-dd 08:30:00" with today's date, which
        // later prefix and range queries depend on.
        values.put("time", sdf.format(new Date(System.currentTimeMillis())));
        db.insert(table, null, values);
        db.close();
        // Returns true whatever the insert result was.
        return true;
    }

    /**
     * 判断是否有签到信息
     */
    public static boolean isCheckIn(Context context, String user_id) {
        Calendar cal = Calendar.getInstance();
        boolean flag = false;
        SQLiteDatabase db = new DBHelper(context, DBName, null, DBVersion).getWritableDatabase();
        // The noon reference built here is only printed and plays no part in the query.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE), 12, 0, 0);
        Date d = cal.getTime();
        System.out.println("参考时间：" + sdf.format(d));
        System.out.println("当前时间：" + sdf.format(new Date(System.currentTimeMillis())));
        // True if this user has any row dated today, whatever its status or hour.
        Cursor c = db.query(table, null, "_id = ? and time like '" + sdf2.format(new Date(System.currentTimeMillis())) + "%'", new String[]{String.valueOf(user_id)}, null, null, null);
        if (c != null) {
            if (c.moveToNext()) {
                flag = true;
            }
            c.close();
            db.close();
        }
        return flag;
    }

    /**
     * 判断是否上班
     */
    public static boolean isWork(Context context, String user_id) {
        Calendar cal = Calendar.getInstance();
        // Calendar.AM before 12:00 and Calendar.PM from 12:00 on choose the time window below.
        int AM_PM = cal.get(Calendar.AM_PM);
        boolean flag = false;
        SQLiteDatabase db = new DBHelper(context, DBName, null, DBVersion).getWritableDatabase();
        Cursor c = null;
        switch (AM_PM) {
            case Calendar.AM:
                // Morning case: only today's rows earlier than 12:00:00 count. At 09:00, a row
                // stamped 08:30:00 sorts below 12:00:00, so the result is true.
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DATE), 12, 0, 0);
                Date d = cal.getTime();
                System.out.println("参考时间：" + sdf.format(d));
                System.out.println("当前时间：" + sdf.format(new Date(System.currentTimeMillis())));
                c = db.query(table, null, "_id = ? and time like '" + sdf2.format(new Date(System.currentTimeMillis())) + "%' and time < '" + sdf.format(d) + "'", new String[]{String.valueOf(user_id)}, null, null, null);
                break;
            case Calendar.PM:
                // cal2 holds the current time, cal is moved to 17:00 today, and cal3 to 13:00
                // today, the lower bound for afternoon rows.
                Calendar cal2 = Calendar.getInstance();
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DATE), 17, 0, 0);
                Calendar cal3 = Calendar.getInstance();
                cal3.set(cal3.get(Calendar.YEAR), cal3.get(Calendar.MONTH),
                        cal3.get(Calendar.DATE), 13, 0, 0);
                Date d2 = cal.getTime();
                Date d3 = cal3.getTime();
                System.out.println("提醒时间：" + sdf.format(d2));
                System.out.println("当前时间：" + sdf.format(new Date(System.currentTimeMillis())));
                System.out.println("数据分界线时间：" + sdf.format(d3));
                // The query runs only once 17:00 has passed. At 18:00 it looks for today's rows
                // after 13:00:00. At 15:00 the result is true with no query, and c stays null.
                if (cal.compareTo(cal2) < 0) {
                    c = db.query(table, null, "_id = ? and time like '" + sdf2.format(new Date(System.currentTimeMillis())) + "%' and time > '" + sdf.format(d3) + "'", new String[]{String.valueOf(user_id)}, null, null, null);
                } else {
                    flag = true;
                }
                break;
        }
        // c is null only in the afternoon case before 17:00, where flag is already true.
        if (c != null) {
            if (c.moveToNext()) {
                flag = true;
            }
            c.close();
            db.close();
        }
        Log.e("my_log", "当前签到状态：" + flag);
        return flag;
    }

    public static String getStatus(Context context) {
        String status = "";
        SQLiteDatabase db = new DBHelper(context, DBName, null, DBVersion).getWritableDatabase();
        // Matches today's rows from all users, newest first, and takes column 1 of the newest as
        // the status. Returns an empty string when today has no rows.
        Cursor c = db.query(table, null, "time like '" + sdf2.format(new Date(System.currentTimeMillis())) + "%'", null, null, null, "time desc");
        if (c.moveToNext()) {
            status = c.getString(1);
        }

        c.close();
        db.close();
        return status;
    }
}
