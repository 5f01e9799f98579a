// Stand-in for the maker's map library (com.britelin.digi.views.overlay.Polyline): a titled line through GeoPoints.
package com.britelin.digi.views.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.britelin.digi.views.MapView;

public class Polyline extends PolyOverlay {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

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

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (points.size() < 2) return;
        canvas.drawPath(path(mapView.getProjection()), paint);
    }
}
