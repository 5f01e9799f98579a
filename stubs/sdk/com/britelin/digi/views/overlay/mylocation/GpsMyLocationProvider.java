// Stand-in for the maker's map library (com.britelin.digi.views.overlay.mylocation.GpsMyLocationProvider): fixes from
// Android's LocationManager (GPS provider).
package com.britelin.digi.views.overlay.mylocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class GpsMyLocationProvider implements IMyLocationProvider {
    private final LocationManager locationManager;
    private volatile Location last;
    private LocationListener listener;

    public GpsMyLocationProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public boolean startLocationProvider(final IMyLocationConsumer consumer) {
        if (locationManager == null) return false;
        try {
            last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    last = location;
                    consumer.onLocationChanged(location, GpsMyLocationProvider.this);
                }
            };
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener, Looper.getMainLooper());
            return true;
        } catch (SecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public void stopLocationProvider() {
        if (listener != null) locationManager.removeUpdates(listener);
        listener = null;
    }

    @Override
    public Location getLastKnownLocation() {
        return last;
    }
}
