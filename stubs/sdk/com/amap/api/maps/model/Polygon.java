// Stand-in for the AMap map SDK's com.amap.api.maps.model.Polygon: an area kept in its map's list.
package com.amap.api.maps.model;

import java.util.List;

public final class Polygon extends PointList {

    /** Made by AMap.addPolygon; owner is the map's polygon list, which remove() leaves. */
    public Polygon(List<Polygon> owner, PolygonOptions o) {
        super(owner, o.points);
    }
}
