// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap: keeps the overlays, map status, own-location data and
// listeners of one map view (nothing is rendered). A tap is turned into a marker or map click through a Web-Mercator
// projection around the centre (256-px tiles); an InfoWindow's view is added to the map view while shown.
package com.baidu.mapapi.map;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.britelin.digi.util.GeoPoint;
import com.britelin.digi.views.Projection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final ViewGroup view;
    private final List<Overlay> overlays = Collections.synchronizedList(new ArrayList<Overlay>());
    // The SDK opens on Beijing at zoom 12.
    private LatLng target = new LatLng(39.914935, 116.403119);
    private float zoom = 12;
    private float minZoom = 4;
    private float maxZoom = 21;
    private int mapType = 1;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private InfoWindow infoWindow;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnPolylineClickListener polylineClickListener;
    private OnMapTouchListener mapTouchListener;
    private float downX;
    private float downY;

    BaiduMap(ViewGroup view) {
        this.view = view;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /** May be called from any thread. */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay(overlays);
        overlays.add(overlay);
        view.postInvalidate();
        return overlay;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(minZoom, Math.min(maxZoom, update.zoom));
        }
        view.postInvalidate();
    }

    /** Moves at once: there is no animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    /** Limits zoom to [min, max] within the SDK's 3..21; a range with max below min is ignored. */
    public void setMaxAndMinZoomLevel(float max, float min) {
        max = Math.min(max, 21);
        min = Math.max(min, 3);
        if (max < min) {
            return;
        }
        maxZoom = max;
        minZoom = min;
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        if (window.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.view.getParent()).removeView(window.view);
        }
        view.addView(window.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    /** Touch events of the map view: every one goes to the touch listener, a tap also to tap(). */
    boolean onTouchEvent(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                tap(event.getX(), event.getY());
            }
        }
        return true;
    }

    /** Tap at view pixel (x, y): the top marker near it gets the marker click, else the map gets a click at that point. */
    private void tap(float x, float y) {
        float radius = 24 * view.getResources().getDisplayMetrics().density;
        List<Overlay> list;
        synchronized (overlays) {
            list = new ArrayList<Overlay>(overlays);
        }
        Marker hit = null;
        for (Overlay o : list) {
            if (o instanceof Marker && ((Marker) o).getPosition() != null && (hit == null || o.zIndex >= hit.zIndex)) {
                double[] p = toScreen(((Marker) o).getPosition());
                if ((p[0] - x) * (p[0] - x) + (p[1] - y) * (p[1] - y) <= radius * radius) {
                    hit = (Marker) o;
                }
            }
        }
        if (hit != null) {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(hit);
            }
        } else if (mapClickListener != null) {
            double size = 256 * Math.pow(2, zoom);
            double[] c = worldPixel(target, size);
            double wx = c[0] + x - view.getWidth() / 2.0;
            double wy = c[1] + y - view.getHeight() / 2.0;
            GeoPoint g = Projection.fromWorld(wx, wy, size);
            mapClickListener.onMapClick(new LatLng(g.getLatitude(), g.getLongitude()));
        }
    }

    private double[] toScreen(LatLng p) {
        double size = 256 * Math.pow(2, zoom);
        double[] c = worldPixel(target, size);
        double[] q = worldPixel(p, size);
        return new double[]{q[0] - c[0] + view.getWidth() / 2.0, q[1] - c[1] + view.getHeight() / 2.0};
    }

    /** Web-Mercator world pixel of p (the maker's map library does the maths). */
    private static double[] worldPixel(LatLng p, double size) {
        return new double[]{Projection.worldX(p.longitude, size), Projection.worldY(p.latitude, size)};
    }
}
