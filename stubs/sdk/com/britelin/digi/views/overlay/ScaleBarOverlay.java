// Stand-in for the maker's map library (com.britelin.digi.views.overlay.ScaleBarOverlay): a scale bar of a round
// ground length (1, 2 or 5 times a power of ten metres) at the map centre's latitude, drawn top or bottom left.
package com.britelin.digi.views.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.britelin.digi.views.MapView;

public class ScaleBarOverlay extends Overlay {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean alignBottom;

    public ScaleBarOverlay(MapView mapView) {
        density = mapView.getResources().getDisplayMetrics().density;
        paint.setColor(0xFF000000);
        paint.setStrokeWidth(2 * density);
        paint.setTextSize(12 * density);
    }

    public void setAlignBottom(boolean alignBottom) {
        this.alignBottom = alignBottom;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        double mpp = mapView.getProjection().metersPerPixel(mapView.getMapCenter().getLatitude());
        double maxMeters = mpp * Math.max(1, canvas.getWidth() / 4);
        double meters = Math.pow(10, Math.floor(Math.log10(maxMeters)));
        if (meters * 5 <= maxMeters) meters *= 5;
        else if (meters * 2 <= maxMeters) meters *= 2;
        float length = (float) (meters / mpp);
        float margin = 10 * density;
        float y = alignBottom ? canvas.getHeight() - margin : margin + paint.getTextSize() + 4 * density;
        canvas.drawLine(margin, y, margin + length, y, paint);
        String label = meters >= 1000 ? (long) (meters / 1000) + " km" : (long) meters + " m";
        canvas.drawText(label, margin, y - 4 * density, paint);
    }
}
