/*
 * Stores chat messages in the chat_history table through one static SQLiteDatabase shared by every
 * method. The constructor opens the writable database, and so does getSynchroPoint once a first
 * constructor call has saved a Context. The static insert, query and delete methods then use that
 * handle directly, and onDestory closes it and sets it back to null. Paged reads pick ten messages
 * newest-first and return them as fastjson objects.
 */
package com.britelin.spt.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.JusApplication;

public class ChatHistoryDBTools {

    private static String DBName = "xun_hu";
    private static int DBVersion = JusApplication.DBVersion;
    private static String table = "chat_history";

    /**
     * Shared by all static methods. It stays null if opening fails, because the constructor
     * swallows the exception.
     */
    private static SQLiteDatabase db = null;
    private static Context mContext;
    private static ChatHistoryDBTools mChatHistoryDBTools;

    /**
     * Every call replaces the saved Context, but a database is opened only when none is held, so
     * later instances reuse the first handle.
     */
    public ChatHistoryDBTools(Context context) {

        mContext=context;
        if(db==null)
        {
            try {
                db = new DBHelper(mContext, DBName, null, DBVersion).getWritableDatabase();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the instance from the context saved by an earlier constructor call. If db was closed
     * by onDestory, it is reopened here.
     */
    public static ChatHistoryDBTools getSynchroPoint(){
        if(mChatHistoryDBTools==null || db==null)
        {
            mChatHistoryDBTools=new ChatHistoryDBTools(mContext);
        }

        return mChatHistoryDBTools;
    }


    /**
     * 保存一条聊天记录
     *
     * @param object
     */
    public static void insertChatHistory(JSONObject object) {

        ContentValues values = new ContentValues();
        values.put("jId", object.getString("jId"));
        values.put("recipientJId", object.getString("recipientJId"));
        values.put("name", object.getString("name"));
        values.put("time", object.getString("time"));
        values.put("headImg", object.getString("headImg"));
        values.put("content", object.getString("content"));

        // Runs on the shared handle with no try, so db must have been opened by the constructor or
        // getSynchroPoint first.
        db.insert(table, null, values);
    }

    /**
     * 加载群聊记录
     *
     * @param recipientJId
     */
    public static JSONArray selectGroupChatHistoryLimit(String recipientJId,int position) {

        // Worked offset: position 3 gives "2" + "0" = "20", so the limit "20,10" skips twenty rows
        // and returns the next ten. Position 1 gives "00", which parses as 0.
        try {
            // 补零，偏移量为 (position - 1) * 10
            String pageOffset = (position - 1) + "0";
            JSONArray mChatHistory = new JSONArray();
            // With a null projection, the columns come back in table order: jId, recipientJId,
            // name, time, headImg, content. The positional reads below rely on that order. Only
            // messages whose recipient is recipientJId match.
            Cursor cursor = db.query(table, null, "((recipientJId=?))", new String[]{String.valueOf(recipientJId)}, null, null, "time desc",
                    Integer.valueOf(pageOffset) + ",10");
            while (cursor.moveToNext())
            {
                JSONObject mHistory = new JSONObject();
                mHistory.put("jId", cursor.getString(0));
                mHistory.put("recipientJId", cursor.getString(1));
                mHistory.put("name", cursor.getString(2));
                mHistory.put("time", cursor.getString(3));
                mHistory.put("headImg", cursor.getString(4));
                mHistory.put("content", cursor.getString(5));
                mChatHistory.add(mHistory);
            }
            // The page is chosen newest-first by the text order of time, then passed to
            // FileUtils.sortListToAsc on the time key before it is returned.
            mChatHistory = FileUtils.sortListToAsc(mChatHistory, "time");
            cursor.close();
            return mChatHistory;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 拖动listview的时候，加载历史记录
     * 查询保护站历史记录: 相当于按创建时间查询倒排表,一旦有数据那么按照数据库倒排查询出来，按照id排序，顺序肯定不对，需要按照时间正排表
     *
     * @param patrolManID
     * @param position:滑动到的位置
     * @return
     */
    public static JSONArray selectChatHistoryLimit(String patrolManID, String recipientJId, int position) {
        try {
            // 补零，偏移量为 (position - 1) * 10
            String pageOffset = (position - 1) + "0";
            JSONArray mChatHistory = new JSONArray();
            // Matches the conversation in both directions: messages from patrolManID to
            // recipientJId and the replies from recipientJId to patrolManID.
            Cursor cursor = db.query(table, null, "((jId=? and recipientJId=?) or (jId=? and recipientJId=?))",
                    new String[]{String.valueOf(patrolManID), String.valueOf(recipientJId), String.valueOf(recipientJId), String.valueOf(patrolManID)},
                    null, null, "time desc",
                    Integer.valueOf(pageOffset) + ",10");
            while (cursor.moveToNext())
            {
                JSONObject mHistory = new JSONObject();
                mHistory.put("jId", cursor.getString(0));
                mHistory.put("recipientJId", cursor.getString(1));
                mHistory.put("name", cursor.getString(2));
                mHistory.put("time", cursor.getString(3));
                mHistory.put("headImg", cursor.getString(4));
                mHistory.put("content", cursor.getString(5));
                mChatHistory.add(mHistory);
            }
            mChatHistory = FileUtils.sortListToAsc(mChatHistory, "time");
            cursor.close();
            return mChatHistory;
        } catch (Exception e) {
            return null;
        }

    }


    /**
     * 查询一条聊天记录
     *
     * @param patrolManID
     * @return
     */
    public static JSONObject selectChatHistory(String patrolManID) {
        try {
            JSONObject mChatHistory = new JSONObject();
            // No order is given, so limit "2,1" skips two matching rows in SQLite's own order and
            // returns the third. With fewer than three rows, the result is an empty object.
            Cursor cursor = db.query(table, null, "jId = ?", new String[]{String.valueOf(patrolManID)}, null, null, null, "2,1");
            while (cursor.moveToNext()) {
                mChatHistory.put("jId", cursor.getString(0));
                mChatHistory.put("recipientJId", cursor.getString(1));
                mChatHistory.put("name", cursor.getString(2));
                mChatHistory.put("time", cursor.getString(3));
                mChatHistory.put("headImg", cursor.getString(4));
                mChatHistory.put("content", cursor.getString(5));
            }
            cursor.close();
            return mChatHistory;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * 删除聊天历史记录
     *
     * @param patrolManID
     * @param recipientJId
     */
    public static void deleteChatHistory(Context context, String patrolManID, String jId, String recipientJId) {
        try {
            // Deletes both directions of the exchange between jId and recipientJId. Errors are
            // printed and swallowed.
            db.delete(table, "((jId=? and recipientJId=?) or (jId=? and recipientJId=?))",
                    new String[]{String.valueOf(jId), String.valueOf(recipientJId), String.valueOf(recipientJId), String.valueOf(jId)});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除机构对应的聊天记录
     *
     * @param recipientJId
     */
    public static void deleteChatHistory(Context context, String recipientJId) {
        try {
            // Removes every message in which the given id is either the sender or the recipient.
            db.delete(table, "jId=? or recipientJId=?", new String[]{String.valueOf(recipientJId), String.valueOf(recipientJId)});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public static void onDestory(){

        // After this, getSynchroPoint sees db as null and opens a new handle.
        if(db!=null)
        {
            db.close();
            db=null;
        }

    }

}
