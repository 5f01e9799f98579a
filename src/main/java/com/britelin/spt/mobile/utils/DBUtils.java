/*
 * Moves user records and GPS settings into the SQLite tables user_info and gps_define from several
 * sources: a comma-separated local file, an input stream, a remote JSON URL and JSON strings. It
 * also reads those tables back and makes random strings. Each method builds its own DBHelper,
 * opens a database, does its work and closes it, so no connection is shared between calls. Most
 * methods hard-code the database "xun_hu" at version 1. importUserInfo and importGPSDefine take a
 * database name but still pass version 1.
 */
package com.britelin.spt.mobile.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.britelin.spt.mobile.db.DBHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DBUtils {

	/**
	 * 
	 *说明：将本地文件里面的用户信息导入到数据库中
	 *返回
	 * boolean
	 */
	public static boolean importDataForFile(Context context,String path){
		
		// Starts true and becomes false only when an I/O exception is caught; a missing file is
		// just logged and still returns true.
		boolean result = true;

		try {
			File file = new File(path);
			if(file.exists()){
				DBHelper dbHelper = new DBHelper(context, "xun_hu", null, 1);  
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				
				BufferedReader br = null;
				try {
					// The file is decoded as GB2312 text, one user per line.
					br = new BufferedReader(new InputStreamReader(new FileInputStream(path),"gb2312"));
					String line = "";
					while((line=br.readLine())!=null){
						// The class "[,]" matches a literal comma, so "7,Li,abc" gives
						// ["7","Li","abc"]. A line with fewer than three fields throws
						// ArrayIndexOutOfBoundsException, which neither catch below handles, so it
						// reaches the caller.
						String[] arg = line.split("[,]");
						String user_id=arg[0];
						String name=arg[1];
						String psw=arg[2];
						ContentValues values = new ContentValues();
						values.put("user_id", 1);
						values.put("name", name);
						values.put("psw", psw);
						// The positional insert binds the three values in the table's column
						// order, so user_info must have exactly three columns.
						db.execSQL("insert into user_info values(?,?,?);", new Object[]{user_id, name, psw});
					}
				} finally {
					// Runs even when reading fails, closing the reader and database before the
					// exception reaches the outer catch.
					if(br != null) br.close();
					db.close();
				}
				// The file is deleted only after every line was inserted; any exception skips
				// this, so the file stays on disk.
				file.delete();
				
				Toast.makeText(context, "用户导入成功", Toast.LENGTH_LONG).show();
			}else{
				Log.e("my_log","用户文件不存在");
			}
			
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	
	/**
	 * 
	 *说明：将远程地址文件里面的用户信息导入到数据库中
	 *返回
	 * boolean
	 */
	public static boolean importDataForRemote(Context context,String path){
		boolean result = true;
		// One 1024-byte buffer is reused for every read; only the bytes filled by each read are
		// copied out.
		byte[] buffer = new byte[1024];
		HttpURLConnection conn = null;
	    try{
	        URL url = new URL(path);
	        conn = (HttpURLConnection)url.openConnection();
	        // Only the connection phase is limited to 5000 ms.
	        conn.setConnectTimeout(5000);
	        
	        InputStream in = conn.getInputStream(); //获取连接URL页面的输入流
	        StringBuffer sb=new StringBuffer();
	        
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        int count;
	        while((count = in.read(buffer))>0)
	        {
	                bos.write(buffer,0,count);   //只取本次读到的字节
	        }
	        in.close();
	        // The body is decoded only after it is fully buffered, so a multi-byte UTF-8 character
	        // split across two 1024-byte reads still decodes correctly.
	        sb.append(new String(bos.toByteArray(),"UTF-8"));
	        String json = sb.toString();
	        JSONTokener jsonParser=new JSONTokener(json); //把JSON数据转换为一个对象      
	        // The response must be a single top-level JSON object; an array here would throw
	        // ClassCastException, which is not caught.
	        JSONObject object = (JSONObject) jsonParser.nextValue();
	        
	        
	        	DBHelper dbHelper = new DBHelper(context, "xun_hu", null, 1);  
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("user_id", object.getString("id"));
				values.put("name", object.getString("name"));
				values.put("psw", object.getString("psw"));
				// SQLiteDatabase.insert reports a constraint failure by returning -1 instead of
				// throwing, so result stays true in that case.
				db.insert("user_info", null, values);
				db.close();
				
				Toast.makeText(context, "用户导入成功", Toast.LENGTH_LONG).show();
	        	
	        	
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		} finally {
			// The connection is released on every path, including after a parse failure.
			if(conn != null) conn.disconnect();
		}
		
		return result;
	}
	
	
	/**
	 * 说明：用JSON数组中的用户信息替换用户表的数据
	 * 返回 boolean
	 */
	public static boolean importUserInfo(Context context,String DBName,int version,String result){
		boolean flag = true;
		try{
			Log.e("my_log", "result:"+result);
			JSONTokener jsonParser=new JSONTokener(result); //把JSON数据转换为一个对象      
	        // The payload must be a JSON array of user objects.
	        JSONArray arr = (JSONArray) jsonParser.nextValue();
	        
	        DBHelper dbHelper = new DBHelper(context, DBName, null, 1);  
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			// All rows are cleared before the loop, and no transaction wraps the delete and
			// inserts. If element 2 lacks a key, the table ends up holding only elements 0 and 1.
			db.delete("user_info", null, null);
			
			for(int i=0;i<arr.length();i++){
				JSONObject object = arr.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("user_id", object.getString("id")); 
				values.put("name", object.getString("name"));
				// This source names the key "password", while importDataForRemote reads "psw".
				values.put("psw", object.getString("password"));
				db.insert("user_info", null, values);
			    
			}
			db.close();	
        	
        	
		}catch(JSONException e){
			e.printStackTrace();
			flag = false;
		}
		
		return flag;
	}
	
	
	/**
	 * 
	 *说明：将JSON中的GPS定义信息导入到数据库中
	 *返回 boolean
	 */
	
	public static boolean importGPSDefine(Context context,String DBName,int version,String result){
		boolean flag = true;
		try{
			JSONTokener jsonParser=new JSONTokener(result); //把JSON数据转换为一个对象      
	        JSONObject object = (JSONObject) jsonParser.nextValue();
	        
	        
	        	DBHelper dbHelper = new DBHelper(context, DBName, null, 1);  
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				
				// Clearing before the insert keeps gps_define at one row, which is the row
				// getGPSDefine reads.
				db.delete("gps_define", null, null);
				ContentValues values = new ContentValues();
				// LocationTimes and SetTimes are stored as strings under minTime and sendTime.
				values.put("minTime", object.getString("LocationTimes"));
				values.put("sendTime", object.getString("SetTimes"));
				db.insert("gps_define", null, values);
				db.close();
	        	
	        	
		} catch (JSONException e) {
			e.printStackTrace();
			flag = false;
		}
		
		return flag;
	}
	
	
	/**
	 * 
	 *说明：将文件流的用户数据导入到数据库中
	 *返回
	 * boolean
	 */
	public static boolean importDataForStream(Context context,InputStream in) throws UnsupportedEncodingException{
		// Never changes; failures return false directly from the catch blocks.
		boolean flag = true;
		DBHelper dbHelper = new DBHelper(context, "xun_hu", null, 1);  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The charset-name constructor is what throws UnsupportedEncodingException. This method
		// does not close the stream, so closing it is left to the caller.
		BufferedReader br = new BufferedReader(new InputStreamReader(in,"gb2312"));
		try {
			String line = "";
			while((line=br.readLine())!=null){
				// Same line format and field-count rule as importDataForFile.
				String[] arg = line.split("[,]");
				String user_id=arg[0];
				String name=arg[1];
				String psw=arg[2];
				ContentValues values = new ContentValues();
				values.put("user_id", 1);
				values.put("name", name);
				values.put("psw", psw);
				// A failing insert throws SQLException, caught below; rows from earlier lines stay
				// in the table.
				db.execSQL("insert into user_info values(?,?,?);", new Object[]{user_id, name, psw});
				Log.e("my_log", name);
			}
		}catch(SQLException e){
			e.printStackTrace();
			db.close();
			return false;
		}catch (IOException e) {
			e.printStackTrace();
			db.close();
			return false;
		}
		
		db.close();
		return flag;
	}
	
	public static Map getGPSDefine(Context context){
		// Stays empty when gps_define has no row, so callers must handle missing keys.
		Map map = new HashMap();
		DBHelper helper = new DBHelper(context, "xun_hu", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.query("gps_define", new String[]{"minTime","sendTime"}, null, null, null, null, null);
		// Only the first row is read.
		if(c.moveToNext()){
			map.put("minTime", c.getString(0));
			map.put("sendTime", c.getString(1));
		}
		c.close();
		db.close();
		return map;
	}
	
	/**
	 * 判断表是否存在
	 */
	public static boolean tabbleIsExist(Context context,String DBName,int version,String tableName){
		 boolean result = false;
         // Unlike the other methods, this one passes the caller's version on to DBHelper.
         SQLiteDatabase db = new DBHelper(context, DBName, null, version).getReadableDatabase();  
         // sqlite_master lists tables, indexes, views and triggers, so a matching name of any of
         // these kinds gives true.
         String sql = "select * from sqlite_master where name=?";
         Cursor cursor = db.rawQuery(sql, new String[]{tableName});
         if (cursor.getCount()!=0) {
             result = true;
         }
         cursor.close();
         db.close();
         return result;
	}
	
	/**
	 * 
	 *说明：判断用户表中是否有数据
	 *返回
	 * boolean
	 */
	public static boolean userInfoIsNull(Context context){
		boolean flag = false;
		SQLiteDatabase db = new DBHelper(context, "xun_hu", null, 1).getReadableDatabase();
		Cursor c = db.query("user_info", null, null, null, null, null, null);
		// True means user_info holds at least one row.
		if(c.getCount()>0) flag = true;
		c.close();
		db.close();
		return flag;
	}
	
	/**
	 * 说明：随机创建指定长度的含数字和大小写字母的字符串
	 * 返回 String
	 */
	
	public static String createRandomCharData(int length){
		StringBuilder sb = new StringBuilder();  
        Random rand = new Random();
        Random randdata = new Random();
        for (int i = 0; i < length; i++) {  
                // Each position picks digit, upper-case or lower-case with equal chance. A given
                // digit therefore appears with chance 1/30 and a given letter with 1/78. A length
                // of 0 or below returns "".
                int index=rand.nextInt(3);
                switch (index) {  
                case 0:  
                        sb.append(randdata.nextInt(10));    
                        break;  
                case 1:  
                        // 65 is 'A' in ASCII, so this yields 'A' to 'Z'; the 97 offset below
                        // yields 'a' to 'z'.
                        sb.append((char) (randdata.nextInt(26) + 65));  
                        break;  
                case 2:  
                        sb.append((char) (randdata.nextInt(26) + 97));  
                        break;  
                }  
        }  
        return sb.toString();  
	}

}
