/*
 * Stores one map mark as a LitePal row: the user and task it belongs to, a free-text note, the
 * time it was made and its longitude, latitude and altitude. DataSupport gives the row LitePal's
 * save and query methods.
 */
package com.britelin.spt.mobile.entity;

import org.litepal.crud.DataSupport;

/** LitePal table of map marks; GaodeMapFragment hands rows to the map page as fastjson (hence the getters). */
public class MapMarkTable extends DataSupport {
    private String user_id;
    private String task_id;
    private String note;
    private String time;//yyyy-MM-dd HH:mm:ss
    private double longitude;
    private double latitude;
    /**
     * Doubles default to 0, so a mark saved without setAltitude holds altitude 0 rather than an
     * empty value.
     */
    private double altitude;

    public String getUser_id() { return user_id; }
    public void setUser_id(String user_id) { this.user_id = user_id; }
    public String getTask_id() { return task_id; }
    public void setTask_id(String task_id) { this.task_id = task_id; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getAltitude() { return altitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }
}
