// Stand-in for the maker's map library (com.britelin.digi.util.GeoPoint): latitude, longitude, altitude and an
// optional time text.
package com.britelin.digi.util;

public class GeoPoint {
    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final String time;

    public GeoPoint(double latitude, double longitude) {
        this(latitude, longitude, 0, null);
    }

    public GeoPoint(double latitude, double longitude, double altitude) {
        this(latitude, longitude, altitude, null);
    }

    public GeoPoint(double latitude, double longitude, String time) {
        this(latitude, longitude, 0, time);
    }

    private GeoPoint(double latitude, double longitude, double altitude, String time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
