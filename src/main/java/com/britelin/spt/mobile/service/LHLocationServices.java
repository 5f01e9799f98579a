package com.britelin.spt.mobile.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.util.List;
import java.util.Locale;

/**
 * Second position source, read by the screens when GPSService still has no fix (0,0). Positions come from Android's
 * LocationManager (network and GPS providers, WGS-84 like GPSService); district and address from the Geocoder where
 * the device has one. The screens read the static fields once when they open.
 */
public class LHLocationServices extends Service {
    public static double mlongitude = 0;
    public static double mlatitude = 0;
    public static double maltitude = 0;
    public static String strLocationDistrict = "";
    public static String strLocationAddrStr = "";
    private LocationManager lm;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            update(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (lm.getProvider(provider) == null) continue;
                Location last = lm.getLastKnownLocation(provider);
                if (last != null) update(last);
                lm.requestLocationUpdates(provider, 5000, 5, listener);
            }
        } catch (SecurityException e) {
            // No location permission: the fields stay 0 and the screens ask the user to locate again.
        }
    }

    private void update(final Location location) {
        mlongitude = location.getLongitude();
        mlatitude = location.getLatitude();
        maltitude = location.getAltitude();
        if (!Geocoder.isPresent()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> found = new Geocoder(getApplicationContext(), Locale.CHINA)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        Address a = found.get(0);
                        strLocationDistrict = a.getSubLocality() != null ? a.getSubLocality() : "";
                        strLocationAddrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
                    }
                } catch (Exception e) {
                    // No address for this fix; the previous one is kept.
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lm.removeUpdates(listener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
