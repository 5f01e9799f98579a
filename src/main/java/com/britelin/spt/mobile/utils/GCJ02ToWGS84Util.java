package com.britelin.spt.mobile.utils;

import com.baidu.location.service.Utils;

import java.util.HashMap;
import java.util.Map;

/** Puts WGS-84 points onto the Baidu (BD-09) map. */
public class GCJ02ToWGS84Util {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * WGS-84 to BD-09: first to GCJ-02 (done by com.baidu.location.service.Utils), then the BD-09
     * offset on top. Returns the keys "lat" and "lon".
     */
    public static Map<String, Double> wgs84_bd09(double lat, double lon) {
        pointXY gcj = Utils.gps84_To_Gcj02(lon, lat);
        double x = gcj.getX(), y = gcj.getY();
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        Map<String, Double> map = new HashMap<String, Double>();
        map.put("lon", z * Math.cos(theta) + 0.0065);
        map.put("lat", z * Math.sin(theta) + 0.006);
        return map;
    }
}
