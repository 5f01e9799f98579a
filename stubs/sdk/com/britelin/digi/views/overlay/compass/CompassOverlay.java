// Stand-in for the maker's map library (com.britelin.digi.views.overlay.compass.CompassOverlay): a compass rose in
// the top-left corner whose needle points north according to the orientation provider.
package com.britelin.digi.views.overlay.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.britelin.digi.views.MapView;
import com.britelin.digi.views.overlay.Overlay;

public class CompassOverlay extends Overlay {
    private final InternalCompassOrientationProvider provider;
    private final MapView mapView;
    private final float radius;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint north = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint south = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean compassEnabled;

    public CompassOverlay(Context context, MapView mapView) {
        this(context, new InternalCompassOrientationProvider(context), mapView);
    }

    public CompassOverlay(Context context, InternalCompassOrientationProvider provider, MapView mapView) {
        this.provider = provider;
        this.mapView = mapView;
        this.radius = 20 * context.getResources().getDisplayMetrics().density;
        ring.setColor(0xCCFFFFFF);
        north.setColor(0xFFE53935);
        south.setColor(0xFF607D8B);
    }

    public void enableCompass() {
        compassEnabled = true;
        provider.startOrientationProvider(new Runnable() {
            @Override
            public void run() {
                mapView.postInvalidate();
            }
        });
    }

    public void disableCompass() {
        compassEnabled = false;
        provider.stopOrientationProvider();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (!compassEnabled) return;
        float cx = radius * 1.5f;
        float cy = radius * 1.5f;
        canvas.drawCircle(cx, cy, radius, ring);
        canvas.save();
        canvas.rotate(-provider.getLastKnownOrientation(), cx, cy);
        float w = radius / 4;
        Path up = new Path();
        up.moveTo(cx, cy - radius * 0.8f);
        up.lineTo(cx - w, cy);
        up.lineTo(cx + w, cy);
        up.close();
        Path down = new Path();
        down.moveTo(cx, cy + radius * 0.8f);
        down.lineTo(cx - w, cy);
        down.lineTo(cx + w, cy);
        down.close();
        canvas.drawPath(up, north);
        canvas.drawPath(down, south);
        canvas.restore();
    }
}
