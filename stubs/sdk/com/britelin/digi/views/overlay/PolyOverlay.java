// Part of the stand-in for the maker's map library (no class of its own there): what Polyline and Polygon share, a
// titled list of GeoPoints and the screen path through them.
package com.britelin.digi.views.overlay;

import android.graphics.Path;
import android.graphics.Point;

import com.britelin.digi.util.GeoPoint;
import com.britelin.digi.views.Projection;

import java.util.ArrayList;
import java.util.List;

abstract class PolyOverlay extends Overlay {
    List<GeoPoint> points = new ArrayList<>();
    private String title;

    public void setPoints(List<GeoPoint> points) {
        this.points = new ArrayList<>(points);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The path through the points in screen pixels. */
    Path path(Projection pj) {
        Path path = new Path();
        Point p = new Point();
        for (int i = 0; i < points.size(); i++) {
            pj.toPixels(points.get(i), p);
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        return path;
    }
}
