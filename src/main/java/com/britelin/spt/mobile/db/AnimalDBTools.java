/*
 * Keeps patrol animal events in two stores that are not linked to each other. One is a fastjson
 * array, stored as a single string under the animalCollectionJSON key of the private
 * AnimalCollection preferences. The other is the rows of the xun_hu_info SQLite table. Each
 * preference method reads the whole string, parses it, changes the array in memory and writes the
 * full string back with a synchronous commit. Each table method opens a fresh DBHelper and closes
 * the database before it returns.
 */
package com.britelin.spt.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.utils.JusApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  动物事件的本地存储（SharedPreferences 和数据库）
 */
public class AnimalDBTools {

    private static String DBName = "xun_hu";
    /**
     * DBHelper compares this version with the one stored in the database file to decide whether
     * onUpgrade runs.
     */
    private static int DBVersion = JusApplication.DBVersion;
    private static String table = "xun_hu_info";

    /**
     * 查询保护站当天的动物事件
     *
     * @param mContext
     * @param patrolManID
     * @return
     */
    public static List<Map> selectTodayData(Context mContext, String patrolManID) {
        List<Map> list = new ArrayList<Map>();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // The time column is plain text, so the query below is a prefix match: today's yyyy-MM-dd
        // followed by %. Any stored time whose text begins with today's date is returned.
        String date = formatter.format(new Date());  //获取当前的事件格式：2016-01-08
        // Each call opens its own handle and closes it after the cursor, so no database handle is
        // kept between calls.
        SQLiteDatabase db = new DBHelper(mContext, DBName, null, DBVersion).getReadableDatabase();
        // "time desc" compares the stored text values. Columns are read back by their position in
        // this projection, so both lists must change together.
        Cursor cursor = db.query(table, new String[]{"time", "weather", "lei_xing", "describe", "path", "file_name"}, "user_id = ? and time like ?", new String[]{String.valueOf(patrolManID), date + "%"}, null, null, "time desc");
        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("time", cursor.getString(0));
            map.put("weather", cursor.getString(1));
            map.put("describe", cursor.getString(3));
            map.put("path", cursor.getString(4));
            map.put("fileName", cursor.getString(5));
            list.add(map);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * 删除本地保存的物种事件
     * @return
     */
    public static boolean deleteOtherDayData(Context mContext){
        // Drops the whole stored array, whatever the dates of its entries, and returns false in
        // every case.
        SharedPreferences animalCollectionSP = mContext.getSharedPreferences("AnimalCollection", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = animalCollectionSP.edit();
        editor.remove("animalCollectionJSON");
        editor.commit();

        return false;
    }

    public static boolean addAnimals(Context mContext, JSONArray array) {
        SharedPreferences animalCollectionSP = mContext.getSharedPreferences("AnimalCollection", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = animalCollectionSP.edit();
        //获取本地没有被删除的物种信息
        if (animalCollectionSP.getString("animalCollectionJSON", null) == null) {
            // The first save stores the incoming array as it is.
            editor.putString("animalCollectionJSON", array.toString());
            editor.commit();
        }else{
            // Later saves parse the stored string and append to it. For example, a stored [a, b]
            // plus an incoming [c] becomes [a, b, c], and duplicates are not checked.
            JSONArray localArray = JSONArray.parseArray(animalCollectionSP.getString("animalCollectionJSON", null));
            //合并
            localArray.addAll(array);
            editor.remove("animalCollectionJSON");
            editor.putString("animalCollectionJSON", localArray.toString());
            editor.commit();
        }
        return true;
    }

    /**
     * 获取上传和没有上传的物种事件
     * @param mContext
     * @return
     */
    public static JSONArray getDataByStatus(Context mContext){
        SharedPreferences animalCollectionSP = mContext.getSharedPreferences("AnimalCollection", Context.MODE_PRIVATE);
        JSONArray mData = new JSONArray();
        // With nothing stored, the result is an empty array rather than null. Entries are returned
        // whatever their isUpload value.
        if (animalCollectionSP.getString("animalCollectionJSON", null) != null) {
            JSONArray localArray = JSONArray.parseArray(animalCollectionSP.getString("animalCollectionJSON", null));
            //添加到集合
            mData.addAll(localArray);
        }
        return mData;
    }

    /**
     * 删除数据
     * @param mContext
     */
    public static void deleteData(Context mContext,String eventID){
        SharedPreferences animalCollectionSP = mContext.getSharedPreferences("AnimalCollection", Context.MODE_PRIVATE);
        if (animalCollectionSP.getString("animalCollectionJSON", null) != null) {
            JSONArray localArray = JSONArray.parseArray(animalCollectionSP.getString("animalCollectionJSON", null));

            // Only the first entry whose id equals eventID is removed. If none matches, the
            // unchanged array is still written back. Removing the last entry stores "[]", so the
            // key stays present.
            for (int i = 0; i < localArray.size(); i++) {
                if(((JSONObject)localArray.get(i)).get("id").equals(eventID)){
                    localArray.remove(i);
                    break;
                }
            }

            SharedPreferences.Editor editor = animalCollectionSP.edit();
            editor.remove("animalCollectionJSON");
            editor.putString("animalCollectionJSON", localArray.toJSONString());
            editor.commit();
        }
    }

    /**
     * 更新数据的是否已经上传的状态为 已上传不在显示
     * @param context
     * @return
     */

    public static boolean updateIsUpload (Context context){
        SharedPreferences animalCollectionSP = context.getSharedPreferences("AnimalCollection", Context.MODE_PRIVATE);
        if (animalCollectionSP.getString("animalCollectionJSON", null) != null) {
            JSONArray localArray = JSONArray.parseArray(animalCollectionSP.getString("animalCollectionJSON", null));
            if(localArray != null && localArray.size() > 0){
                JSONObject object = null;
                for (int i = 0; i < localArray.size(); i++) {
                    object = (JSONObject) localArray.get(i);
                    // Entries with isUpload 0 become 1 and others keep their value. Nothing is
                    // removed from storage.
                    if (object.getInteger("isUpload") == 0) {
                        object.remove("isUpload");
                        object.put("isUpload", 1);
                    }
                    // Removing and then reinserting at the same index keeps the order of the
                    // entries unchanged.
                    localArray.remove(i);
                    localArray.add(i, object);
                }
            }
            SharedPreferences.Editor editor = animalCollectionSP.edit();
            editor.remove("animalCollectionJSON");
            editor.putString("animalCollectionJSON", localArray.toJSONString());
            editor.commit();
        }

        return true;

    }

    /**
     * 检测是否有未完成的巡护事件
     * @param context
     * @return 返回true 代表有未完成的物种事件
     */
    public static boolean isNotUploadedEvent(Context context){

        SharedPreferences animalCollectionSP = context.getSharedPreferences("AnimalCollection", Context.MODE_PRIVATE);
        // Only tests that the key exists. An array of already uploaded entries, or the "[]" left
        // by deleteData, still gives true; only deleteOtherDayData makes this false.
        if (animalCollectionSP.getString("animalCollectionJSON", null) != null) {

            return true;
        }

        return false;
    }


    public static boolean updateStatus(Context mContext, String time) {
        SQLiteDatabase db = new DBHelper(mContext, DBName, null, DBVersion).getReadableDatabase();
        ContentValues values = new ContentValues();
        // Marks as uploaded every row whose time text equals the given value exactly. If no row
        // matches, the table is unchanged.
        values.put("status", 1);//更新上传状态
        db.update(table, values, "time=?", new String[]{time});
        db.close();
        return true;
    }

    public static boolean updateAllStatus(Context mContext) {
        SQLiteDatabase db = new DBHelper(mContext, DBName, null, DBVersion).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", 1);//更新上传状态
        // There is no where clause, so every row in xun_hu_info gets status 1.
        db.update(table, values, null, null);
        db.close();
        return true;
    }

}
