// Part of the AMap map SDK stand-in (no SDK class of its own): what Polyline and Polygon share, their points and the
// map list that remove() leaves.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

abstract class PointList {
    private final List<?> owner;
    private List<LatLng> points;

    PointList(List<?> owner, List<LatLng> points) {
        this.owner = owner;
        this.points = new ArrayList<LatLng>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    public void remove() {
        owner.remove(this);
    }
}
