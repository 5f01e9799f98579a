/*
 * Keeps patrol points (x, y and task id) in the "synchro" table of the "xun_hu" database through
 * one static database handle shared by every instance and by the static methods. A constructor or
 * getSynchroPoint opens that handle, and onDestory closes it and clears it. insertPatrolPoint adds
 * a row, selectPatrolPoint reads every row back as JSON objects, and deletePoint removes rows by x
 * and task id. The static methods work only while the handle is open.
 */
package com.britelin.spt.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.utils.JusApplication;

import java.util.ArrayList;
import java.util.List;

public class SynchroPoint {
    private static Context mContext = null;
    private static SynchroPoint mSynchroPoint = null;
    /**
     * Null until a constructor opens the database, and set back to null by onDestory.
     */
    private static SQLiteDatabase db;
    private static String DBName = "xun_hu";
    private static int DBVersion = JusApplication.DBVersion;
    private static String table = "synchro";

    public SynchroPoint(Context context) {
        mContext = context;
        if (db == null) {
            // An exception here leaves db null, so the next getSynchroPoint call tries to open it
            // again.
            try {
                db = new DBHelper(context, DBName, null, DBVersion).getWritableDatabase();
            } catch (Exception e) {

            }
        }
    }

    /**
     * The instance is built from the context last passed to a constructor, which is null if no
     * constructor has run yet. If db was closed by onDestory, it is reopened here.
     */
    public static SynchroPoint getSynchroPoint() {
        if (mSynchroPoint == null || db == null) {
            mSynchroPoint = new SynchroPoint(mContext);
        }
        return mSynchroPoint;
    }

    /**
     * 将未上传的巡护点数据存入巡护点数据表
     * 巡护点字段包括：
     * （String）x，（String）y，（String）taskId
     */
    public void insertPatrolPoint(JSONObject pointStr) {
        ContentValues values = new ContentValues();
        values.put("_x", pointStr.getString("x"));
        values.put("_y", pointStr.getString("y"));
        values.put("task_id", pointStr.getString("taskId"));
        db.insert(table, null, values);
    }

    /**
     * 查出所有未上传至服务器的历史巡护点信息
     * 巡护点字段包括：
     *（String）x，（String）y，（String）taskId
     */
    public static List<JSONObject> selectPatrolPoint() {
        List<JSONObject> mPatrolPoint = null;
        try {
            mPatrolPoint = new ArrayList<JSONObject>();
            // A null column list returns the table's columns in their defined order, so _x, _y and
            // task_id must be the first three columns for the indexes below to hold.
            Cursor cursor = db.query(table, null,
                    null, null, null, null, null);
            JSONObject pointStr;
            while (cursor.moveToNext()) {
                pointStr = new JSONObject();
                pointStr.put("x", cursor.getString(0));
                pointStr.put("y", cursor.getString(1));
                pointStr.put("taskId", cursor.getString(2));
                mPatrolPoint.add(pointStr);
            }
            cursor.close();
        } catch (Exception e) {
            // Any exception, including a null db, yields null rather than an empty list, so
            // callers must check for null.
            mPatrolPoint = null;
        }
        return mPatrolPoint;
    }

    /**
     * 在本地巡护点数据表中，删除指定x坐标和任务id的记录
     */
    public static void deletePoint(String x, String taskId) {
        // Every row matching both values is deleted. String.valueOf turns a null argument into the
        // text "null".
        db.delete(table, "_x=? and task_id=?", new String[]{String.valueOf(x), String.valueOf(taskId)});
    }

    /**
     * After this, the static methods fail until a constructor or getSynchroPoint opens the
     * database again.
     */
    public static void onDestory() {
        if (db != null) {
            db.close();
            db = null;
        }
    }
}
