// Part of the Baidu SDK stand-ins (no SDK class of its own): turns a WGS-84 fix into the coordinate type the SDK
// reports, for LocationClient and com.baidu.trace.LBSTraceClient.
package com.baidu.location;

import com.baidu.location.service.Utils;
import com.britelin.spt.mobile.utils.pointXY;

public final class CoordTypes {
    private CoordTypes() {
    }

    /** {lat, lon} of the WGS-84 point in coorType: "wgs84", "bd09ll" or (otherwise) GCJ-02. */
    public static double[] fromWgs84(double lat, double lon, String coorType) {
        double[] p = {lat, lon};
        if (!"wgs84".equalsIgnoreCase(coorType)) {
            p = wgs84ToGcj02(p[0], p[1]);
            if ("bd09ll".equalsIgnoreCase(coorType)) {
                p = gcj02ToBd09(p[0], p[1]);
            }
        }
        return p;
    }

    // GCJ-02 as the app's own converter computes it (outside China it is WGS-84).
    private static double[] wgs84ToGcj02(double lat, double lon) {
        pointXY p = Utils.gps84_To_Gcj02(lon, lat);
        return new double[]{p.getY(), p.getX()};
    }

    private static double[] gcj02ToBd09(double lat, double lon) {
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * xPi);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * xPi);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
