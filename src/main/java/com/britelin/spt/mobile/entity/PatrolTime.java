package com.britelin.spt.mobile.entity;

import java.util.Date;

/** A patrol member's last position report, parsed by fastjson (public fields, so no setters). */
public class PatrolTime {
    public String id, name, organization;
    public double lat, lon;
    public Date sysDate, lastDate;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getOrganization() { return organization; }
    public double getLat() { return lat; }
    public double getLon() { return lon; }
    public Date getSysDate() { return sysDate; }
    public Date getLastDate() { return lastDate; }
}
