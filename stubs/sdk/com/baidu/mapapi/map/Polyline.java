// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Polyline.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
    private final List<LatLng> points;

    Polyline(List<Overlay> owner, List<LatLng> points) {
        super(owner, 0);
        this.points = points;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
