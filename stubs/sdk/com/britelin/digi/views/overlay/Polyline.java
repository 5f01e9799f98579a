// Stand-in for the maker's map library (com.britelin.digi.views.overlay.Polyline): a titled line through GeoPoints.
package com.britelin.digi.views.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.britelin.digi.util.GeoPoint;
import com.britelin.digi.views.MapView;
import com.britelin.digi.views.Projection;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Overlay {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<GeoPoint> points = new ArrayList<>();
    private String title;

    public Polyline() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(0xFF000000);
        paint.setStrokeWidth(10);
    }

    public void setWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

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
    static Path path(List<GeoPoint> points, Projection pj) {
        Path path = new Path();
        Point p = new Point();
        for (int i = 0; i < points.size(); i++) {
            pj.toPixels(points.get(i), p);
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        return path;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (points.size() < 2) return;
        canvas.drawPath(path(points, mapView.getProjection()), paint);
    }
}
