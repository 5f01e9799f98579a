// Stand-in for the AMap map SDK's com.amap.api.maps.model.MyLocationStyle (how the own-location dot is shown).
package com.amap.api.maps.model;

public final class MyLocationStyle {
    public static final int LOCATION_TYPE_LOCATE = 1;

    /**
     * No getters here, unlike the SDK's MyLocationStyle, so set values cannot be read back.
     */
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private int radiusFillColor;
    private int strokeColor;
    private boolean showMyLocation = true;
    private long interval = 2000;

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        showMyLocation = show;
        return this;
    }

    public MyLocationStyle interval(long millis) {
        interval = millis;
        return this;
    }
}
