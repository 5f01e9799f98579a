package com.baidu.location.service;

import com.britelin.spt.mobile.utils.pointXY;

/**
 * Converts between WGS-84 (GPS) and GCJ-02 (the offset datum that AMap and the map screens use). Points take and give
 * longitude as x and latitude as y. Outside China GCJ-02 equals WGS-84, so such points come back unchanged.
 */
public class Utils {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static pointXY gps84_To_Gcj02(double lon, double lat) {
        double[] d = offset(lon, lat);
        return new pointXY(lon + d[0], lat + d[1]);
    }

    /** Inverts gps84_To_Gcj02 by fixed-point iteration (converges to well under a millimetre). */
    public static pointXY gcj02_To_Gps84(double lon, double lat) {
        double wLon = lon, wLat = lat;
        for (int i = 0; i < 10; i++) {
            double[] d = offset(wLon, wLat);
            double nLon = lon - d[0], nLat = lat - d[1];
            boolean done = Math.abs(nLon - wLon) < 1e-10 && Math.abs(nLat - wLat) < 1e-10;
            wLon = nLon;
            wLat = nLat;
            if (done) {
                break;
            }
        }
        return new pointXY(wLon, wLat);
    }

    /** GCJ-02 minus WGS-84 at a WGS-84 point, as {dLon, dLat} in degrees. */
    private static double[] offset(double lon, double lat) {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{0, 0};
        }
        double x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLon, dLat};
    }
}
