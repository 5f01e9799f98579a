// Stand-in for the AMap map SDK's com.amap.api.maps.model.MultiPointItem: one point of a MultiPointOverlay.
package com.amap.api.maps.model;

public class MultiPointItem {
    private final LatLng latLng;

    public MultiPointItem(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
