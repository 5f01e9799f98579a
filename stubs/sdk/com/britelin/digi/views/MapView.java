// Stand-in for the maker's map library (com.britelin.digi.views.MapView): a View that keeps a centre, a zoom level
// and a list of overlays, draws the tile grid and the overlays through a Web-Mercator Projection, pans on drag,
// zooms on pinch (with multi-touch on) and hands taps and long presses to the overlays, topmost first.
package com.britelin.digi.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.britelin.digi.api.IMapController;
import com.britelin.digi.tileprovider.MapTileProviderBase;
import com.britelin.digi.tileprovider.MapTileProviderBasic;
import com.britelin.digi.tileprovider.tilesource.ITileSource;
import com.britelin.digi.util.BoundingBox;
import com.britelin.digi.util.GeoPoint;
import com.britelin.digi.views.overlay.Overlay;
import com.britelin.digi.views.overlay.OverlayManager;
import com.britelin.digi.views.overlay.TilesOverlay;

import java.util.List;

public class MapView extends View {
    private static final int BACKGROUND = 0xFFF2EFE9;

    private final MapTileProviderBase tileProvider;
    private final OverlayManager overlayManager;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private final IMapController controller = new IMapController() {
        @Override
        public void setZoom(int zoomLevel) {
            setZoomLevel(zoomLevel);
        }

        @Override
        public void zoomTo(int zoomLevel) {
            setZoomLevel(zoomLevel);
        }

        @Override
        public void setCenter(GeoPoint point) {
            setMapCenter(point);
        }
    };
    private volatile GeoPoint center = new GeoPoint(0, 0);
    private volatile int zoom;
    private Integer minZoom;
    private Integer maxZoom;
    private BoundingBox scrollLimit;
    private boolean multiTouch;
    private float pinchScale = 1f;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tileProvider = new MapTileProviderBasic(context, null);
        overlayManager = new OverlayManager(new TilesOverlay(tileProvider, context));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                List<Overlay> list = overlayManager;
                for (int i = list.size() - 1; i >= 0; i--) {
                    Overlay o = list.get(i);
                    if (o.isEnabled() && o.onSingleTapConfirmed(e, MapView.this)) return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                List<Overlay> list = overlayManager;
                for (int i = list.size() - 1; i >= 0; i--) {
                    Overlay o = list.get(i);
                    if (o.isEnabled() && o.onLongPress(e, MapView.this)) return;
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                double size = Projection.mapSize(zoom, tileSize());
                GeoPoint c = center;
                setMapCenter(Projection.fromWorld(Projection.worldX(c.getLongitude(), size) + dx,
                        Projection.worldY(c.getLatitude(), size) + dy, size));
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                pinchScale = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                pinchScale *= detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                setZoomLevel(zoom + (int) Math.round(Math.log(pinchScale) / Math.log(2)));
            }
        });
    }

    public List<Overlay> getOverlays() {
        return overlayManager;
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    public MapTileProviderBase getTileProvider() {
        return tileProvider;
    }

    public IMapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return new Projection(zoom, tileSize(), center, getWidth(), getHeight());
    }

    public void setTileSource(ITileSource tileSource) {
        tileProvider.setTileSource(tileSource);
        setZoomLevel(zoom);
    }

    public int getZoomLevel() {
        return zoom;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public void setMinZoomLevel(int minZoomLevel) {
        minZoom = minZoomLevel;
        setZoomLevel(zoom);
    }

    public void setMaxZoomLevel(int maxZoomLevel) {
        maxZoom = maxZoomLevel;
        setZoomLevel(zoom);
    }

    public void setMultiTouchControls(boolean on) {
        multiTouch = on;
    }

    /** No zoom buttons are drawn; zoom comes from the controller and from pinching. */
    public void setBuiltInZoomControls(boolean on) {
    }

    /** No tile images are fetched, so there is no data connection to switch. */
    public void setUseDataConnection(boolean on) {
    }

    public void setScrollableAreaLimitDouble(BoundingBox limit) {
        scrollLimit = limit;
        setMapCenter(center);
    }

    private int tileSize() {
        ITileSource source = tileProvider.getTileSource();
        return source != null ? source.getTileSizePixels() : 256;
    }

    private void setZoomLevel(int zoomLevel) {
        ITileSource source = tileProvider.getTileSource();
        int min = minZoom != null ? minZoom : source != null ? source.getMinimumZoomLevel() : 0;
        int max = maxZoom != null ? maxZoom : source != null ? source.getMaximumZoomLevel() : 22;
        zoom = Math.max(min, Math.min(max, zoomLevel));
        postInvalidate();
    }

    private void setMapCenter(GeoPoint point) {
        center = scrollLimit != null ? scrollLimit.clamp(point) : point;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        TilesOverlay tiles = overlayManager.getTilesOverlay();
        if (tiles.isEnabled()) tiles.draw(canvas, this, false);
        for (Overlay o : overlayManager) {
            if (o.isEnabled()) o.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (multiTouch) scaleGestures.onTouchEvent(event);
        if (scaleGestures.isInProgress()) return true;
        return gestures.onTouchEvent(event);
    }
}
