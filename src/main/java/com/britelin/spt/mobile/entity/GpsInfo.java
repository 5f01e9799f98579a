/*
 * Holds one GPS point of nine String values. All of them are set only through the constructor, and
 * there are no setters. Getters exist for every field except user_name.
 */
package com.britelin.spt.mobile.entity;

import org.litepal.crud.DataSupport;

/** A buffered GPS point: read from the raw gps_point table by GPSPointDBTools, and a LitePal table for GPSInfoDBTools. */
public class GpsInfo extends DataSupport {
    private String user_id;
    private String user_name;
    private String time;
    /**
     * Coordinates and altitude are Strings here, unlike the doubles and int in GPSForm.
     */
    private String longitude;
    private String latitude;
    private String altitude;
    private String task_id;
    private String platFormId;
    private String polygonId;

    /**
     * All nine parameters are Strings, so passing two of them in the wrong order, such as
     * longitude and latitude, still compiles; the order must match the field list.
     */
    public GpsInfo(String user_id, String user_name, String time, String longitude, String latitude, String altitude,
                   String task_id, String platFormId, String polygonId) {
        this.user_id = user_id;
        this.user_name = user_name;
        this.time = time;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.task_id = task_id;
        this.platFormId = platFormId;
        this.polygonId = polygonId;
    }

    public String getUser_id() { return user_id; }
    public String getTime() { return time; }
    public String getLongitude() { return longitude; }
    public String getLatitude() { return latitude; }
    public String getAltitude() { return altitude; }
    public String getTask_id() { return task_id; }
    public String getPlatFormId() { return platFormId; }
    public String getPolygonId() { return polygonId; }
}
