// Stand-in for the maker's map library (com.britelin.digi.views.overlay.mylocation.MyLocationNewOverlay): draws the
// provider's latest fix as a dot with its accuracy circle and, when following, keeps the map centred on it.
package com.britelin.digi.views.overlay.mylocation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.britelin.digi.util.GeoPoint;
import com.britelin.digi.views.MapView;
import com.britelin.digi.views.Projection;
import com.britelin.digi.views.overlay.Overlay;

public class MyLocationNewOverlay extends Overlay implements IMyLocationConsumer {
    private final IMyLocationProvider provider;
    private final MapView mapView;
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint accuracy = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile Location location;
    private volatile boolean follow;

    public MyLocationNewOverlay(IMyLocationProvider provider, MapView mapView) {
        this.provider = provider;
        this.mapView = mapView;
        dot.setColor(0xFF1E88E5);
        accuracy.setColor(0x301E88E5);
    }

    public void enableMyLocation() {
        provider.startLocationProvider(this);
        Location last = provider.getLastKnownLocation();
        if (last != null) onLocationChanged(last, provider);
    }

    public void disableMyLocation() {
        provider.stopLocationProvider();
    }

    public void enableFollowLocation() {
        follow = true;
        if (location != null) onLocationChanged(location, provider);
    }

    @Override
    public void onLocationChanged(final Location fix, IMyLocationProvider source) {
        location = fix;
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (follow) mapView.getController().setCenter(new GeoPoint(fix.getLatitude(), fix.getLongitude()));
                mapView.invalidate();
            }
        });
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Location fix = location;
        if (fix == null) return;
        Projection pj = mapView.getProjection();
        Point p = pj.toPixels(new GeoPoint(fix.getLatitude(), fix.getLongitude()), null);
        float accuracyPx = (float) (fix.getAccuracy() / pj.metersPerPixel(fix.getLatitude()));
        if (accuracyPx > 0) canvas.drawCircle(p.x, p.y, accuracyPx, accuracy);
        canvas.drawCircle(p.x, p.y, 8 * mapView.getResources().getDisplayMetrics().density, dot);
    }
}
