/*
 * Stores one reached patrol point as a LitePal row: the task and point ids, where and when it was
 * reached, and its period and polygon id. Every value, coordinates included, is kept as a string,
 * so readers must parse longitude and latitude before doing any arithmetic.
 */
package com.britelin.spt.mobile.entity;

import org.litepal.crud.DataSupport;

/** LitePal table of reached patrol points waiting to be sent (GPSService). */
public class SynchroPointTable extends DataSupport {
    private String taskId;
    private String pointId;
    private String longitude;
    private String latitude;
    private String time;
    private String period;
    private String polygonGid;

    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public String getPointId() { return pointId; }
    public void setPointId(String pointId) { this.pointId = pointId; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    /**
     * Period and polygonGid have setters only; they are written for LitePal to store.
     */
    public void setPeriod(String period) { this.period = period; }
    public void setPolygonGid(String polygonGid) { this.polygonGid = polygonGid; }
}
