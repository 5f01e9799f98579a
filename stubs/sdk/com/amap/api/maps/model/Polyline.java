// Stand-in for the AMap map SDK's com.amap.api.maps.model.Polyline: a line kept in its map's list.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private List<LatLng> points;
    final float width;
    final int color;

    /** Made by AMap.addPolyline; owner is the map's polyline list, which remove() leaves. */
    public Polyline(List<Polyline> owner, PolylineOptions o) {
        this.owner = owner;
        this.points = new ArrayList<LatLng>(o.points);
        this.width = o.width;
        this.color = o.color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    public void remove() {
        owner.remove(this);
    }
}
