/*
 * Defines the SQLite schema of the xun_hu database for SQLiteOpenHelper. onCreate builds every
 * table of the newest layout at once on a fresh install. onUpgrade walks an existing database
 * forward one version at a time. A device gets either onCreate or the chain of upgrade steps,
 * never both, so the two must describe the same tables. Apart from the integer status flags and
 * autoincrement keys, every column is varchar, so times and coordinates are stored and compared as
 * text.
 */
package com.britelin.spt.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * @param context
     * @param name
     * @param factory
     * @param version 版本号升级调用onUpgrade(),降级调用onDowngrade()
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


        // 总人员信息表（用户名和密码）
        String createUserInfo = "create table user_info(user_id varchar(50),name varchar(50),psw varchar(50));";
        // These are plain create table statements. SQLiteOpenHelper calls onCreate only when no
        // version is stored yet, so they run against an empty database.
        db.execSQL(createUserInfo);
        // gps信息表
        String createGPSTable = "create table gps_info(user_id varchar(50),user_name varchar(50),time varchar(50),longitude varchar(50),latitude varchar(50),altitude varchar(50));";
        db.execSQL(createGPSTable);
        // 巡护信息表
        String createMakeAnimal = "create table xun_hu_info(user_id varchar(50),user_name varchar(50),path varchar(50),file_name varchar(50),lei_xing varchar(50),time varchar(50),longitude varchar(50),latitude varchar(50),altitude varchar(50),weather varchar(20),describe varchar(500),status integer default 0,is_waring varchar(20));";
        db.execSQL(createMakeAnimal);
        // gps间隔时间表
        String createGPSDefine = "create table gps_define(minTime varchar(10),sendTime varchar(10));";
        db.execSQL(createGPSDefine);
        // 巡护上传图片信息
        String createImages = "create table images(img_name varchar(50),changed_name varchar(50),type varchar(50));";
        db.execSQL(createImages);
        // 动物图片
        String createAnimalImages = "create table animal_images(img_id varchar(100),img_name varchar(100),img_up_name varchar(100));";
        db.execSQL(createAnimalImages);
        // 指令
        String createDispatch = "create table dispatch(_id varchar(100),road varcahr(100),endDate varchar(50),startDate varchar(50),name varchar(100),description varchar(1000),user_id varchar(100),identify integer primary key autoincrement,status integer default 0);";
        db.execSQL(createDispatch);
        // 外部配置信息
        String createdefine = "create table define(_id integer primary key autoincrement,comments varchar(100),detailEnName varchar(100),detailZhName varchar(500));";
        db.execSQL(createdefine);
        //上下班信息
        String createWork = "create table work(_id varchar(100),status varchar(10),time varchar(50));";
        db.execSQL(createWork);

        //巡护线路
        String table_patrol_line = "create table patrol_line(_id varchar(100),longitude varchar(50),latitude varchar(50),time varchar(50),is_finish varchar(50),regoin_number varchar(50),point_name varchar(50),period varchar(100));";
        db.execSQL(table_patrol_line);

        //同步同步点的
        String table_synchro = "create table if not exists synchro(_x varchar(100),_y varchar(100),task_id varchar(50));";
        db.execSQL(table_synchro);

        String table_gpsPoint = "create table gps_point(user_id varchar(50),user_name varchar(50),time varchar(50),longitude varchar(50),latitude varchar(50),altitude varchar(50),task_id varchar(50),platFormId varchar(200),polygonId varchar(200));";
        db.execSQL(table_gpsPoint);

        //聊天记录
        String table_chatHistory = "create table chat_history(jId varchar(50),recipientJId varchar(50),name varchar(50),time varchar(100),headImg varchar(80),content varchar(1000))";
        // This column order fixes the positional reads in ChatHistoryDBTools, which query every
        // column and read indexes 0 to 5.
        db.execSQL(table_chatHistory);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each pass applies the change that brings the schema to that version. Going from 3 to 5
        // runs case 4 and then case 5, in that order. A version with no case changes nothing.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            switch (version) {
                case 2:
                    // Adds socketConfig and apkConfig to define. Case 4 later drops define, so a
                    // database that passes version 4 loses these columns along with every define
                    // row.
                    db.execSQL("alter table define add socketConfig varchar(100);");
                    db.execSQL("alter table define add apkConfig varchar(100);");
                    // 巡护上传图片信息
                    db.execSQL("create table images(img_name varchar(50),changed_name varchar(50),type varchar(50));");
                    // 动物图片
                    db.execSQL("create table animal_images(img_id varchar(100),img_name varchar(100),img_up_name varchar(100));");
                    break;
                case 3:
                    // 指令
                    db.execSQL("create table dispatch(_id varchar(100),road varcahr(100),endDate varchar(50),startDate varchar(50),name varchar(100),description varchar(1000),user_id varchar(100),identify integer primary key autoincrement);");
                    break;
                case 4:
                    // Drop then create: every row of define is discarded. The work table first
                    // appears at this version.
                    db.execSQL("drop table define;");
                    // 外部配置信息
                    String createdefine = "create table define(_id integer primary key autoincrement,comments varchar(100),detailEnName varchar(100),detailZhName varchar(500));";
                    db.execSQL(createdefine);
                    //上下班信息
                    String createWork = "create table work(_id varchar(100),status varchar(10),time varchar(50));";
                    db.execSQL(createWork);
                    break;
                case 5:
                    db.execSQL("alter table dispatch add status integer default 0");
                    break;
                case 6:
                    // user_info and gps_info are rebuilt empty, so their stored rows are lost.
                    db.execSQL("drop table user_info;");
                    // 总人员信息表（用户名和密码）
                    String createUserInfo = "create table user_info(user_id varchar(50),name varchar(50),psw varchar(50));";
                    db.execSQL(createUserInfo);
                    db.execSQL("drop table gps_info;");
                    // gps信息表
                    String createGPSTable = "create table gps_info(user_id varchar(50),user_name varchar(50),time varchar(50),longitude varchar(50),latitude varchar(50),altitude varchar(50));";
                    db.execSQL(createGPSTable);
                    break;
                case 7:
                    // patrol_line and synchro are dropped and recreated empty.
                    db.execSQL("drop table patrol_line;");
                    //巡护线路
                    String table_patrol_line = "create table patrol_line(_id varchar(100),longitude varchar(50),latitude varchar(50),time varchar(50),is_finish varchar(50),regoin_number varchar(50),point_name varchar(50));";
                    db.execSQL(table_patrol_line);
                    db.execSQL("drop table synchro;");
                    //同步同步点的
                    String table_synchro = "create table synchro(_x varchar(100),_y varchar(100),task_id varchar(50));";
                    db.execSQL(table_synchro);
                    break;
                case 8:
                    // Dropping xun_hu_info loses every stored animal event row and its upload
                    // status at this step.
                    db.execSQL("drop table xun_hu_info;");
                    // 巡护信息表
                    String createMakeAnimal = "create table if not exists xun_hu_info(user_id varchar(50),user_name varchar(50),path varchar(50),file_name varchar(50),lei_xing varchar(50),time varchar(50),longitude varchar(50),latitude varchar(50),altitude varchar(50),weather varchar(20),describe varchar(500),status integer default 0,is_waring varchar(20));";
                    db.execSQL(createMakeAnimal);
                    break;
                case 9:
                    // "if not exists" lets this step pass on a database that already has
                    // gps_point.
                    db.execSQL("create table if not exists gps_point(user_id varchar(50),user_name varchar(50),time varchar(50),longitude varchar(50),latitude varchar(50),altitude varchar(50),task_id varchar(50),platFormId varchar(200),polygonId varchar(200));");
                    break;
                case 10:
                    // images and chat_history are recreated empty, discarding saved image names
                    // and chat messages.
                    db.execSQL("drop table images;");
                    db.execSQL("create table images(img_name varchar(50),changed_name varchar(50),type varchar(50));");
                    db.execSQL("drop table chat_history;");
                    db.execSQL("create table chat_history(jId varchar(50),recipientJId varchar(50),name varchar(50),time varchar(100),headImg varchar(80),content varchar(1000))");
                    break;
            }
        }
    }


}
