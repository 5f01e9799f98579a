// Stand-in for the AMap 3D map SDK's com.amap.api.maps.MapView: a plain FrameLayout holding an AMap; a tap is turned into a
// marker, multi-point or map click through a Web-Mercator projection around the camera (256-px tiles); nothing is drawn.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.britelin.digi.util.GeoPoint;
import com.britelin.digi.views.Projection;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private AMap map;
    private float downX;
    private float downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    /**
     * These lifecycle calls do nothing here, whereas the SDK's MapView needs onCreate before its
     * map works and pauses, resumes and releases its rendering in the others.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are recognised: a drag or pinch is consumed but never pans or zooms the
        // camera, unlike the SDK's MapView, whose gestures move the map.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                tap(event.getX(), event.getY());
            }
        }
        return true;
    }

    /** Tap at view pixel (x, y): the top marker near it, else a multi-point item near it, else the map itself. */
    void tap(float x, float y) {
        AMap m = getMap();
        float radius = 24 * getResources().getDisplayMetrics().density;
        List<Marker> markers = m.getMapScreenMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.getPosition() != null && near(marker.getPosition(), x, y, radius)) {
                if (m.markerClickListener == null || !m.markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        List<MultiPointOverlay> overlays;
        synchronized (m.multiPointOverlays) {
            overlays = new ArrayList<MultiPointOverlay>(m.multiPointOverlays);
        }
        for (MultiPointOverlay overlay : overlays) {
            if (!overlay.isEnable() || m.multiPointClickListener == null) {
                continue;
            }
            for (MultiPointItem item : overlay.getItems()) {
                if (near(item.getLatLng(), x, y, radius)) {
                    m.multiPointClickListener.onPointClick(item);
                    return;
                }
            }
        }
        if (m.mapClickListener != null) {
            m.mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    private boolean near(LatLng p, float x, float y, float radius) {
        double[] c = worldPixel(getMap().getCameraPosition().target);
        double[] q = worldPixel(p);
        double dx = q[0] - c[0] + getWidth() / 2.0 - x;
        double dy = q[1] - c[1] + getHeight() / 2.0 - y;
        return dx * dx + dy * dy <= radius * radius;
    }

    private LatLng fromScreen(float x, float y) {
        double size = worldSize();
        double[] c = worldPixel(getMap().getCameraPosition().target);
        double wx = c[0] + x - getWidth() / 2.0;
        double wy = c[1] + y - getHeight() / 2.0;
        GeoPoint g = Projection.fromWorld(wx, wy, size);
        return new LatLng(g.getLatitude(), g.getLongitude());
    }

    /** Web-Mercator world pixel of p at the camera's zoom (the maker's map library does the maths). */
    private double[] worldPixel(LatLng p) {
        double size = worldSize();
        return new double[]{Projection.worldX(p.longitude, size), Projection.worldY(p.latitude, size)};
    }

    private double worldSize() {
        return 256 * Math.pow(2, getMap().getCameraPosition().zoom);
    }
}
