// Stand-in for the maker's map library (com.britelin.digi.util.BoundingBox): a north/east/south/west extent.
package com.britelin.digi.util;

public class BoundingBox {
    private final double north;
    private final double east;
    private final double south;
    private final double west;

    public BoundingBox(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    /** The point itself if inside, else the nearest point on the box. */
    public GeoPoint clamp(GeoPoint p) {
        double lat = Math.max(south, Math.min(north, p.getLatitude()));
        double lon = Math.max(west, Math.min(east, p.getLongitude()));
        return lat == p.getLatitude() && lon == p.getLongitude() ? p : new GeoPoint(lat, lon);
    }
}
