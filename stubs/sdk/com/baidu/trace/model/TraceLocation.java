// Stand-in for the Baidu trace SDK's com.baidu.trace.model.TraceLocation (an entity's realtime position, BD-09).
package com.baidu.trace.model;

public class TraceLocation {
    private final double latitude;
    private final double longitude;

    public TraceLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
