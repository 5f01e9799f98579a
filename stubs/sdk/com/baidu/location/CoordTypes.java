// Part of the Baidu SDK stand-ins (no SDK class of its own): turns a WGS-84 fix into the coordinate type the SDK
// reports, for LocationClient and com.baidu.trace.LBSTraceClient.
package com.baidu.location;

import com.baidu.location.service.Utils;
import com.britelin.spt.mobile.utils.GCJ02ToWGS84Util;
import com.britelin.spt.mobile.utils.pointXY;

import java.util.Map;

public final class CoordTypes {
    private CoordTypes() {
    }

    /** {lat, lon} of the WGS-84 point in coorType: "wgs84", "bd09ll" or (otherwise) GCJ-02, by the app's own converters. */
    public static double[] fromWgs84(double lat, double lon, String coorType) {
        if ("wgs84".equalsIgnoreCase(coorType)) {
            return new double[]{lat, lon};
        }
        if ("bd09ll".equalsIgnoreCase(coorType)) {
            Map<String, Double> bd = GCJ02ToWGS84Util.wgs84_bd09(lat, lon);
            return new double[]{bd.get("lat"), bd.get("lon")};
        }
        pointXY p = Utils.gps84_To_Gcj02(lon, lat);
        return new double[]{p.getY(), p.getX()};
    }
}
