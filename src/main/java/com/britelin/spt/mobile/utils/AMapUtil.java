/*
 * Converts an AMap search point to a map LatLng by copying latitude and longitude.
 */
package com.britelin.spt.mobile.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/** Between AMap search and map types. */
public class AMapUtil {

    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
