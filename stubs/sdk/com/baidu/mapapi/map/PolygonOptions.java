// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.PolygonOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions extends OverlayOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    int fillColor = 0xff000000;
    Stroke stroke = new Stroke(5, 0xff000000);

    /**
     * Any list passes here; Baidu's SDK throws IllegalArgumentException for null, under three
     * points or null entries.
     */
    public PolygonOptions points(List<LatLng> points) {
        this.points.clear();
        this.points.addAll(points);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    @Override
    Overlay newOverlay(List<Overlay> owner) {
        return new Polygon(owner, new ArrayList<LatLng>(points));
    }
}
