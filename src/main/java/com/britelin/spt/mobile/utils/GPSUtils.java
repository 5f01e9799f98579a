package com.britelin.spt.mobile.utils;

import android.content.Context;

import com.britelin.digi.util.GeoPoint;

import java.util.List;

/** Distances, areas and a validity check for WGS-84 points. */
public class GPSUtils {
    /** Earth radius in metres (WGS-84 semi-major axis). */
    private static final double EARTH_RADIUS = 6378137.0;

    /** Great-circle (haversine) distance in metres, rounded to four decimals. */
    public static double DistanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1), radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2, b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2))) * EARTH_RADIUS;
        return Math.round(s * 10000) / 10000.0;
    }

    /** Same measure as DistanceOfTwoPoints (latitude before longitude for both points). */
    public static double getLongDistance(double lat1, double lon1, double lat2, double lon2) {
        return DistanceOfTwoPoints(lat1, lon1, lat2, lon2);
    }

    /**
     * Area in square metres of the polygon through the points (closing edge implied), on a
     * sphere: |sum of (lon2 - lon1)(2 + sin lat1 + sin lat2)| * R^2 / 2.
     */
    public static double getAreas(List<GeoPoint> points) {
        double sum = 0;
        int n = points.size();
        for (int i = 0; i < n; i++) {
            GeoPoint p1 = points.get(i), p2 = points.get((i + 1) % n);
            sum += Math.toRadians(p2.getLongitude() - p1.getLongitude())
                    * (2 + Math.sin(Math.toRadians(p1.getLatitude())) + Math.sin(Math.toRadians(p2.getLatitude())));
        }
        return Math.abs(sum * EARTH_RADIUS * EARTH_RADIUS / 2);
    }

    /** True for a usable fix: real numbers inside the WGS-84 ranges and not the empty 0/0 fix. */
    public static boolean GPSIsEffective(Context context, double lon, double lat) {
        return !Double.isNaN(lon) && !Double.isNaN(lat) && Math.abs(lon) <= 180 && Math.abs(lat) <= 90
                && !(lon == 0 && lat == 0);
    }
}
