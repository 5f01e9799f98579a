package com.britelin.spt.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.utils.JusApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploaded images still to be sent full-size by UploadImagesService: table images(img_name = local path,
 * changed_name = remote name, type), created by DBHelper.
 */
public class ImagesDBTools {

    private static String DBName = "xun_hu";
    private static int DBVersion = JusApplication.DBVersion;
    private static String table = "images";

    public static void addImageName(Context mContext, String imgName, String changedName, String type) {
        insert(mContext, table, new String[]{"img_name", "changed_name", "type"}, imgName, changedName, type);
    }

    /** One row of the given columns into a table of the xun_hu database (also used by PopulationImagesDBTools). */
    static void insert(Context mContext, String table, String[] columns, String... values) {
        SQLiteDatabase db = new DBHelper(mContext, DBName, null, DBVersion).getWritableDatabase();
        ContentValues cv = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            cv.put(columns[i], values[i]);
        }
        db.insert(table, null, cv);
        db.close();
    }

    /** Every stored row as {"img_name", "changed_name", "type"}, oldest first. */
    public static List<JSONObject> getImageList(Context mContext) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        SQLiteDatabase db = new DBHelper(mContext, DBName, null, DBVersion).getReadableDatabase();
        Cursor cursor = db.query(table, new String[]{"img_name", "changed_name", "type"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            JSONObject row = new JSONObject();
            row.put("img_name", cursor.getString(0));
            row.put("changed_name", cursor.getString(1));
            row.put("type", cursor.getString(2));
            list.add(row);
        }
        cursor.close();
        db.close();
        return list;
    }

    public static void deleteImageByImageName(Context mContext, String imgName) {
        SQLiteDatabase db = new DBHelper(mContext, DBName, null, DBVersion).getWritableDatabase();
        db.delete(table, "img_name = ?", new String[]{imgName});
        db.close();
    }
}
