/*
 * Carries the offline-map file name, source, format, zoom levels and size, a bounding box, and a
 * conter point, all as public fields; each getter returns its field unchanged.
 */
package com.britelin.spt.mobile.entity;

/** Offline-map settings, parsed by fastjson from the "offlineMap" config row (public fields, so no setters). */
public class GpsConfig {
    public String fileName, source, format;
    public int minLevel, maxLevel, size;
    /**
     * The box is given by the max and min latitude and longitude pairs, with conterLat and
     * conterLon stored separately from them.
     */
    public double maxLat, maxLon, minLat, minLon, conterLat, conterLon;

    public String getFileName() { return fileName; }
    public String getSource() { return source; }
    public String getFormat() { return format; }
    public int getMinLevel() { return minLevel; }
    public int getMaxLevel() { return maxLevel; }
    public int getSize() { return size; }
    public double getMaxLat() { return maxLat; }
    public double getMaxLon() { return maxLon; }
    public double getMinLat() { return minLat; }
    public double getMinLon() { return minLon; }
    public double getConterLat() { return conterLat; }
    public double getConterLon() { return conterLon; }
}
