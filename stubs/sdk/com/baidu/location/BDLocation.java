// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one fix, filled by LocationClient from a LocationManager fix.
package com.baidu.location;

import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeOffLineLocationFail = 67;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    int locType;
    double latitude;
    double longitude;
    double altitude;
    float radius;
    float direction;
    float speed;
    int satelliteNumber;
    String time;

    public int getLocType() {
        return locType;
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

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    /** Heading in degrees clockwise from north. */
    public float getDirection() {
        return direction;
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    /** Fix time as "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    /** No address lookup is done here: always null. */
    public String getAddrStr() {
        return null;
    }

    /** The network operator is unknown here: always 0. */
    public int getOperators() {
        return 0;
    }

    /** No place description is made here: always null. */
    public String getLocationDescribe() {
        return null;
    }

    /** No POI lookup is done here: always null. */
    public List<Poi> getPoiList() {
        return null;
    }
}
