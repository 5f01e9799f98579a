// Stand-in for the maker's map library (com.britelin.digi.views.overlay.TilesOverlay): draws the outline of the
// map tiles of its provider's source at the current zoom (tile images are not loaded by this stand-in).
package com.britelin.digi.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.britelin.digi.tileprovider.MapTileProviderBase;
import com.britelin.digi.tileprovider.tilesource.ITileSource;
import com.britelin.digi.util.GeoPoint;
import com.britelin.digi.views.MapView;
import com.britelin.digi.views.Projection;

public class TilesOverlay extends Overlay {
    private final MapTileProviderBase provider;
    private final Paint gridPaint = new Paint();

    public TilesOverlay(MapTileProviderBase provider, Context context) {
        this.provider = provider;
        gridPaint.setColor(0xFFD8D4CC);
        gridPaint.setStrokeWidth(1);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        ITileSource source = provider.getTileSource();
        int tileSize = source != null ? source.getTileSizePixels() : 256;
        Projection pj = mapView.getProjection();
        // The screen position of the world's top-left corner; tile edges lie every tileSize pixels from it.
        Point origin = pj.toPixels(new GeoPoint(Projection.MAX_LATITUDE, -180), null);
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        for (int x = Math.floorMod(origin.x, tileSize); x < w; x += tileSize) canvas.drawLine(x, 0, x, h, gridPaint);
        for (int y = Math.floorMod(origin.y, tileSize); y < h; y += tileSize) canvas.drawLine(0, y, w, y, gridPaint);
    }
}
