/*
 * Records how far each download has got, keyed by url, in a separate limbung.db database whose
 * download table has url, length, start and now columns. A caller checks a url with isExits, then
 * writes a first record with insertDownloadLength or refreshes it with updateLength. It reads the
 * record back with selectLength and removes it with deleteLength. Each method opens the database,
 * runs its work inside a transaction, and closes the database before returning.
 */
package com.britelin.spt.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.britelin.spt.mobile.entity.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadUtils extends SQLiteOpenHelper {

	private static final String DB_NAME = "limbung.db";
	/**
	 * Raising this number runs onUpgrade, which drops the table and loses all saved progress.
	 */
	private static final int DB_VERSION = 10;// 数据库版本号
	public static final String TABLE_NAME = "download";

	public DownloadUtils(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * 插入下载进度
	 */
	public void insertDownloadLength(FileInfo info) {

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();

		values.put("url", info.getUrl());
		values.put("length", info.getLength());
		values.put("start", info.getStart());
		values.put("now", info.getNow());

		db.insert(TABLE_NAME, "", values);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * 查询上次下载长度
	 */
	public List<FileInfo> selectLength(String url) {

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		List<FileInfo> mList = new ArrayList<FileInfo>();
		FileInfo fileInfo = new FileInfo();
		Cursor cursor = db.rawQuery("select * from download where url = ?",
				new String[] { String.valueOf(url) });
		// moveToLast takes the last row the query returns when a url has several records, so the
		// list holds at most one entry; an empty list means no saved progress.
		if (cursor.moveToLast()) {
			// Columns are read by position, matching the url, length, start, now order defined in
			// onCreate.
			fileInfo.setUrl(cursor.getString(0));
			fileInfo.setLength(cursor.getInt(1));
			fileInfo.setStart(cursor.getInt(2));
			fileInfo.setNow(cursor.getInt(3));
			mList.add(fileInfo);
		}
		cursor.close();
		db.endTransaction();
		db.close();
		return mList;

	}

	/**
	 * 跟新下载进度
	 */
	public void updateLength(String url, int length, int now) {

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		// Changes length and now on every record with this url and leaves start as it was.
		String sql = "update " + TABLE_NAME + " set length=?,now=? where url = ?";
		db.execSQL(sql, new Object[] { length, now, url });
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
  
	/**
	 * 查询下载记录是否存在
	 */
	public boolean isExits(String url) {

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		Cursor cursor = db.rawQuery("select * from download where url = ?",
				new String[] { String.valueOf(url) });
		// Any matching row makes the result true; both branches close the cursor, end the
		// transaction and close the database before returning.
		if (cursor.moveToLast()) {
			cursor.close();
			db.endTransaction();
			db.close();
			return true;
		} else {
			cursor.close();
			db.endTransaction();
			db.close();
			return false;
		}
	}

	/**
	 * 删除下载进度
	 */
	public void deleteLength(String url) {

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		db.execSQL("delete from " + TABLE_NAME + " where url=?", new Object[] { url });
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table "
				+ "if not exists "
				+ TABLE_NAME
				+ " (url varchar(255),length integer ,start integer,now integer)";
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Existing progress is dropped rather than migrated, and onCreate then rebuilds an empty
		// table.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

}
