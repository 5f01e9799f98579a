// Stand-in for the AMap map SDK's com.amap.api.maps.model.Polygon: an area kept in its map's list.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> owner;
    private List<LatLng> points;
    final int fillColor;
    final int strokeColor;

    /** Made by AMap.addPolygon; owner is the map's polygon list, which remove() leaves. */
    public Polygon(List<Polygon> owner, PolygonOptions o) {
        this.owner = owner;
        this.points = new ArrayList<LatLng>(o.points);
        this.fillColor = o.fillColor;
        this.strokeColor = o.strokeColor;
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
