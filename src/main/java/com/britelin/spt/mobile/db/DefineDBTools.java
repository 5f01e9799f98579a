/*
 * Stores server configuration through LitePal. insert parses the sync response into Configs and
 * Organizes entities and replaces the contents of both tables. Most getters read Configs rows by
 * configKey and take one field from the first row. They go through getConfigsByDetailEnName, which
 * turns an empty result into null, so a key that was never synced yields "" or null.
 * getPositionByOrganization reads Organizes rows by name for a station's coordinates and allowed
 * radius.
 */
package com.britelin.spt.mobile.db;

import android.content.Context;

import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.entity.Organizes;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.JusApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.ClusterQuery;
import org.litepal.crud.DataSupport;

/**
 * 配置信息工具类，本地数据的操作
 */

public class DefineDBTools {

    /**
     * Shared formatter for the log timestamp in getPositionByOrganization.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static String DBName = "xun_hu";
    private static int DBVersion = JusApplication.DBVersion;
    private static String table = "define";

    /**
     * 保存配置和机构信息
     */
    public static boolean insert(Context mContext, String event_json) {

        boolean isSuccess=false;
        try {
            // The payload is parsed first; both tables are cleared only after that, so a parse
            // failure keeps the previous data.
            // org.json getters throw on missing keys. Each config needs all thirteen fields, and a
            // missing one stops the sync before anything is deleted.
            JSONObject jsondata = new JSONObject(event_json);
            // The expected shape is an object whose data member holds a configs array and,
            // optionally, an organizes array.
            JSONObject data=jsondata.getJSONObject("data");
            /**
             * 多个configKey
             */
            JSONArray configs = data.getJSONArray("configs");
            List<Configs> configsBeans=new ArrayList<Configs>();
            for (int i=0;i<configs.length();i++)
            {
                JSONObject jsonObject=configs.getJSONObject(i);
                String valB = jsonObject.getString("valB");
                String valE = jsonObject.getString("valE");
                String status = jsonObject.getString("status");
                String valD = jsonObject.getString("valD");
                String operater = jsonObject.getString("operater");
                String configKey = jsonObject.getString("configKey");
                String valA = jsonObject.getString("valA");
                String id = jsonObject.getString("id");
                String description = jsonObject.getString("description");
                String valC = jsonObject.getString("valC");
                String name = jsonObject.getString("name");
                String val = jsonObject.getString("val");
                String deleteFlag = jsonObject.getString("deleteFlag");
                Configs configs_bean=new Configs(valB, valE, status, valD, operater, configKey, valA, id, description, valC, name, val, deleteFlag);
                configsBeans.add(configs_bean);
            }
            /**
             * organizes单个configKey
             */

            List<Organizes> organizesBeans=new ArrayList<Organizes>();
            // Organizes parsing has its own try. org.json's getJSONArray throws when organizes is
            // missing, so that case is logged and the sync goes on with an empty list, which then
            // clears the Organizes table. A bad entry at index 2 keeps entries 0 and 1.
            try {
                JSONArray organizes=data.getJSONArray("organizes");
                if(organizes!=null)
                {
                    for (int i=0;i<organizes.length();i++)
                    {
                        JSONObject jsonObject=organizes.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        String allowRadii = jsonObject.getString("allowRadii");
                        String lon = jsonObject.getString("lon");
                        String description = jsonObject.getString("description");
                        String operater = jsonObject.getString("operater");
                        String name = jsonObject.getString("name");
                        String deleteFlag = jsonObject.getString("deleteFlag");
                        String lat = jsonObject.getString("lat");
                        Organizes objects_bean=new Organizes(id, allowRadii, lon, description, operater, name, deleteFlag, lat);
                        organizesBeans.add(objects_bean);
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
                FileUtils.printLog(new Date(System.currentTimeMillis()).toString(),"DefineDBTools","organizes配置接口数据解析失败",e.getMessage().toString());
            }
            // Each entity saved below becomes one row of its table.
            DataSupport.deleteAll(Configs.class);
            DataSupport.deleteAll(Organizes.class);
            for (Configs configs_bean : configsBeans) configs_bean.save();
            for (Organizes objects_bean : organizesBeans) objects_bean.save();
            isSuccess=true;
        }catch (Exception e)
        {
            // A failure here, whether in parsing configs or in the delete and save steps, leaves
            // isSuccess false.
            e.printStackTrace();
            FileUtils.printLog(new Date(System.currentTimeMillis()).toString(),"DefineDBTools","data或configs配置接口数据解析失败",e.getMessage().toString());
        }

        return isSuccess;
    }


    /**
     * 返回ALARMTYPE类型的所有结果
     * @param mContext
     * @return
     */
    public static List<Configs> getALARMTYPE(Context mContext) {

        // Returns null, not an empty list, when no ALARMTYPE row exists.
        List<Configs> list=getConfigsByDetailEnName(mContext,"ALARMTYPE");
        return list;
    }
    /**
     * Like getALARMTYPE, this gives null when no signStatus row exists.
     */
    public static List<Configs> getSignStatus(Context mContext) {

        List<Configs> list=getConfigsByDetailEnName(mContext,"signStatus");
        return list;
    }
    /**
     * Reads the first eventPicHost row. With none, it returns "". Any
     * other valWhat returns "".
     */
    public static String getEventPicHost(Context mContext,String valWhat) {

        String Host="";
        List<Configs> list=getConfigsByDetailEnName(mContext,"eventPicHost");
        if(list==null) return Host;

        // valWhat must not be null, because a Java switch on a null String throws
        // NullPointerException.
        switch (valWhat)
        {
            case "val":Host=list.get(0).getVal();break;
            case "valA":Host=list.get(0).getValA();break;
        }
        return Host;
    }


    /**
     * FTP配置：radius=val, ip=valA, port=valB, clientName=valC, clientPwd=valD, headImg=valE
     * @param mContext
     * @param valWhat
     * @return
     */
    public static String getFTPUrl(Context mContext, String valWhat) {

        String Host="";
        List<Configs> list=getConfigsByDetailEnName(mContext,"FTPHost");
        if(list==null) return Host;

        // Only the first FTPHost row counts. An unknown valWhat leaves "", and a null one throws
        // NullPointerException.
        switch (valWhat)
        {
            case "radius":Host=list.get(0).getVal();break;
            case "ip":Host=list.get(0).getValA();break;
            case "port":Host=list.get(0).getValB();break;
            case "clientName":Host=list.get(0).getValC();break;
            case "clientPwd":Host=list.get(0).getValD();break;
            case "headImg":Host=list.get(0).getValE();break;
        }
        return Host;
    }
    /**
     * 返回ROTOR类型的所有结果
     * @param mContext
     * @return
     */
    public static  List<Configs> getROTORList(Context mContext) {

        List<Configs> list=getConfigsByDetailEnName(mContext,"ROTOR");
        return list;
    }

    /**
     * FTP的综合查询
     * @param mContext
     * @return
     */
    public static  List<Configs> getFTPList(Context mContext) {
        List<Configs> list=getConfigsByDetailEnName(mContext,"FTPHost");
        return list;
    }


    /**
     * 获取服务器ip和端口号
     * @param mContext
     * @param valWhat
     * @return
     */
    public static String getSocketUrl(Context mContext, String valWhat){

        String Host="";
        // With no socketConfig row, list is null and "" is returned.
        List<Configs> list=getConfigsByDetailEnName(mContext,"socketConfig");
        if(list==null) return Host;

        // Any valWhat other than ip or port returns "".
        switch (valWhat)
        {
            case "ip":Host=list.get(0).getValA();break;
            case "port":Host=list.get(0).getValB();break;
        }
        return Host;
    }
    /**
     * 返回host配置的第一个val
     * @param mContext
     * @return
     */
    public static String getUrl(Context mContext, String configKey)
    {
        String Host="";
        List<Configs> list=getConfigsByDetailEnName(mContext,"host");
        // Reads the val field of the first row under the fixed "host" key. With no such row, the
        // result is "".
        if(list!=null&&list.size()>0)
        {
            Host=list.get(0).getVal();
        }

        return Host;

    }


    /**
     * 综合查询多个的值
     * @param mContext
     * @param configKey
     * @return
     */
    public static List<Configs> getConfigsByDetailEnName(Context mContext, String configKey)
    {
        List<Configs> list=null;
        // Filters on the configKey column. A key with no rows gives null rather than an empty
        // list, so callers test for null.
        ClusterQuery clusterQuery=DataSupport.where("configKey=?",configKey);
        list=clusterQuery.find(Configs.class);
        if(list!=null&&list.size()>0)
        {

        }else {
            list=null;
        }
        return list;
    }


    /**
     * 获取联系人列表（val:valE）
     */
    public static List getContacts(Context mContext) {

        List<String> list = new ArrayList<String>();
        List<Configs> listContacts=DataSupport.where("configKey =?", "contacts").find(Configs.class);
        for (int i = 0; i < listContacts.size(); i++) {
            // Each contacts row becomes its val and valE joined by a colon; for example, val A and
            // valE B give "A:B".
            String ContactsPhone = listContacts.get(i).getVal()+":"+listContacts.get(i).getValE();
            list.add(ContactsPhone);
        }
        return list;
    }
    /**
     * 判断是否同步过
     */
    public static boolean isSync(Context mContext) {

        boolean flag = false;
        // True once any Configs row exists, whatever its key. Because insert clears the table
        // before saving, a sync with an empty configs array makes this false again.
        List<Configs> listSync=DataSupport.findAll(Configs.class);
        if (listSync.size()>0) {
            flag = true;
        }
        return flag;
    }
    /**
     * 根据机构名称，查询经度，纬度，限定范围
     * @param mContext
     * @param organizeId
     * @return
     */
    public static Map getPositionByOrganization(Context mContext, String organizeId){

        Map map = new HashMap();
        // Matches the name column against the organizeId argument. With several matching rows,
        // each pass overwrites the keys, so the last row's lon, lat and range win. With none, the
        // map stays empty.
        List<Organizes> listName=DataSupport.where("name =?", organizeId).find(Organizes.class);

        for (int i = 0; i < listName.size(); i++) {
            try {
                String lon = listName.get(i).getLon();
                String lat = listName.get(i).getLat();
                String range = listName.get(i).getAllowRadii();
                map.put("lon", lon);
                map.put("lat", lat);
                map.put("range", range);
            }catch (Exception e)
            {
                e.printStackTrace();
                FileUtils.printLog(dateFormat.format(new Date(System.currentTimeMillis())),"DefineDBTools","根据保护站获取经纬度及限制范围",e.getMessage());
                // A failure while reading a row replaces the result with null.
                map = null;
            }

        }

        return map;
    }



}
