package com.britelin.spt.mobile.entity;

import org.litepal.crud.DataSupport;

/** LitePal table of the user's own GPS fixes (GPSService saves one per fix; GaodeMapFragment draws a day's track). */
public class GPSForm extends DataSupport {
    private String user_id;
    private String user_name;
    private String task_id;
    private String time;//yyyy-MM-dd HH:mm:ss
    private double longitude;
    private double latitude;
    private int altitude;

    public double getLongitude() { return longitude; }
    public double getLatitude() { return latitude; }
    public void setUser_id(String user_id) { this.user_id = user_id; }
    public void setUser_name(String user_name) { this.user_name = user_name; }
    public void setTask_id(String task_id) { this.task_id = task_id; }
    public void setTime(String time) { this.time = time; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setAltitude(int altitude) { this.altitude = altitude; }
}
