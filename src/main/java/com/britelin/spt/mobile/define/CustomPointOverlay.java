/*
 * Draws one fixed geographic point on the map as a filled circle of the given color with a radius
 * of 10 pixels. On each draw, the point's latitude and longitude go through the map projection
 * into projected pixels, then into pixel positions for the current view, where the circle is
 * painted. The title is only stored and returned.
 */
package com.britelin.spt.mobile.define;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.britelin.digi.util.GeoPoint;
import com.britelin.digi.views.MapView;
import com.britelin.digi.views.Projection;
import com.britelin.digi.views.overlay.Overlay;

/**
 *绘制点图层
 *
 */
public class CustomPointOverlay extends Overlay {

    // ===========================================================
    // Fields
    // ===========================================================
    protected String mTitle;
    /**
     * These buffers are reused and overwritten on every draw, so drawing creates no new Point
     * objects.
     */
    private final Point mMapCoordsProjected = new Point();
    private final Point mMapCoordsTranslated = new Point();
    protected Paint mCirclePaint = new Paint();
    private int mColor;
    private GeoPoint mPoint;
    static CustomPointOverlay mGisOverlay = null;

    public CustomPointOverlay(int color,GeoPoint point) {
        mColor = color;
        mPoint = point;
    }

    public void setTitle(String title){
        mTitle = title;
    }

    public String getTitle(){
        return mTitle;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The projected coordinates must be computed before toPixelsFromProjected reads them on
        // the next lines.
        mapView.getProjection().toProjectedPixels(mPoint.getLatitude(), mPoint.getLongitude(), this.mMapCoordsProjected);

        final Projection pj = mapView.getProjection();
        pj.toPixelsFromProjected(this.mMapCoordsProjected, this.mMapCoordsTranslated);

        mCirclePaint.setColor(mColor);
        mCirclePaint.setStyle(Paint.Style.FILL);
        // The radius is a fixed 10 canvas pixels that does not scale with zoom. The shadow flag is
        // not checked, so the circle is drawn on every call.
        canvas.drawCircle(mMapCoordsTranslated.x, mMapCoordsTranslated.y,
                10,
                mCirclePaint);
    }

}
