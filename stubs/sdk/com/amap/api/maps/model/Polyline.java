// Stand-in for the AMap map SDK's com.amap.api.maps.model.Polyline: a line kept in its map's list.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline extends PointList {

    /** Made by AMap.addPolyline; owner is the map's polyline list, which remove() leaves. */
    public Polyline(List<Polyline> owner, PolylineOptions o) {
        super(owner, o.points);
    }
}
