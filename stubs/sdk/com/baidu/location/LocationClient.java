// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient: hands on to Android's LocationManager (GPS
// provider); each fix becomes a BDLocation in the option's coordinate type, delivered to the listeners on the main looper.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {
    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for GPS fixes every scan span (at least 1 s); the last known GPS fix, if any, is reported first. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        // A scan span under 1000 ms still gives a fix about every second here, whereas Baidu's
        // client locates only once for such a span.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(1000, option.scanSpan), 0,
                gpsListener, Looper.getMainLooper());
        final Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(last);
                }
            });
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        locationManager.removeUpdates(gpsListener);
    }

    private void deliver(Location fix) {
        if (!started) {
            return;
        }
        BDLocation b = new BDLocation();
        // Only the GPS provider is asked, so every fix is typed as GPS; Baidu's client also
        // reports network fixes, typed 161.
        b.locType = BDLocation.TypeGpsLocation;
        double[] p = CoordTypes.fromWgs84(fix.getLatitude(), fix.getLongitude(), option.coorType);
        b.latitude = p[0];
        b.longitude = p[1];
        b.altitude = fix.getAltitude();
        b.radius = fix.getAccuracy();
        b.direction = fix.getBearing();
        b.speed = fix.getSpeed() * 3.6f;
        b.satelliteNumber = fix.getExtras() != null ? fix.getExtras().getInt("satellites") : 0;
        b.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(fix.getTime()));
        for (BDLocationListener l : listeners) {
            l.onReceiveLocation(b);
        }
    }
}
