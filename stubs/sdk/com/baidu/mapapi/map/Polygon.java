// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Polygon.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polygon extends Overlay {
    private final List<LatLng> points;

    Polygon(List<Overlay> owner, List<LatLng> points) {
        super(owner, 0);
        this.points = points;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
