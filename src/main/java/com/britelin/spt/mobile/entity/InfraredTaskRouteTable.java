/*
 * Stores one recorded point of a task's route as a LitePal row. The row holds who recorded it
 * (user id and name), which task it belongs to, two time strings and the position (longitude,
 * latitude, altitude). Because the class extends DataSupport, LitePal handles saving and querying
 * and maps each private field to a column.
 */
package com.britelin.spt.mobile.entity;

import org.litepal.crud.DataSupport;

/** LitePal table of infrared-task route points; isSave is "false" until HistoryFragment has uploaded the row. */
public class InfraredTaskRouteTable extends DataSupport {
    private String user_id;
    private String user_name;
    private String task_id;
    private String time;
    private String localTime;
    private double longitude;
    private double latitude;
    private double altitude;
    /**
     * Stored as a string rather than a boolean, so callers and queries compare it as text.
     */
    private String isSave;

    public String getUser_id() { return user_id; }
    public void setUser_id(String user_id) { this.user_id = user_id; }
    public String getUser_name() { return user_name; }
    public void setUser_name(String user_name) { this.user_name = user_name; }
    public String getTask_id() { return task_id; }
    public void setTask_id(String task_id) { this.task_id = task_id; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getLocalTime() { return localTime; }
    public void setLocalTime(String localTime) { this.localTime = localTime; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }
    /**
     * The setter is named setSave, not setIsSave. LitePal reads the fields themselves, so the
     * column is still isSave.
     */
    public void setSave(String isSave) { this.isSave = isSave; }
}
