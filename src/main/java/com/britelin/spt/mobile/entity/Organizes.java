package com.britelin.spt.mobile.entity;

import org.litepal.crud.DataSupport;

/** LitePal table of organisations (stations) with their position and allowed radius, filled at login. */
public class Organizes extends DataSupport {
    /** The server's id; like Configs.cid it is its own column, apart from LitePal's row id. */
    private String oid;
    private String allowRadii;
    private String lon;
    private String description;
    private String operater;
    private String name;
    private String deleteFlag;
    private String lat;

    public Organizes(String oid, String allowRadii, String lon, String description, String operater, String name,
                     String deleteFlag, String lat) {
        this.oid = oid;
        this.allowRadii = allowRadii;
        this.lon = lon;
        this.description = description;
        this.operater = operater;
        this.name = name;
        this.deleteFlag = deleteFlag;
        this.lat = lat;
    }

    public String getAllowRadii() { return allowRadii; }
    public String getLon() { return lon; }
    public String getLat() { return lat; }
}
