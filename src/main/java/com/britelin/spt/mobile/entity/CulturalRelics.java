/*
 * Holds one cultural-relic row that LitePal stores through DataSupport, with each private field as
 * a column.
 */
package com.britelin.spt.mobile.entity;

import org.litepal.crud.DataSupport;

/** LitePal table of cultural-relic names, a tree by parentId ("" at the top). */
public class CulturalRelics extends DataSupport {
    private String relicsId;
    private String parentId;
    private String name;
    private String lat;
    private String lon;
    private String altitude;
    /**
     * lat, lon, altitude and json have getters but no setters in this class, and all coordinates
     * are kept as text.
     */
    private String json;

    public String getRelicsId() { return relicsId; }
    public void setRelicsId(String relicsId) { this.relicsId = relicsId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLat() { return lat; }
    public String getLon() { return lon; }
    public String getAltitude() { return altitude; }
    public String getJson() { return json; }
}
