package com.baidu.location.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one Baidu location client (JusApplication.locationService). Listeners are registered under a key, one per
 * key: registering again under a key replaces the listener held there. Fixes come as GCJ-02, every 3 s by default.
 */
public class LocationService {
    private final LocationClient client;
    private final Map<String, BDLocationListener> listeners = new HashMap<String, BDLocationListener>();
    private LocationClientOption defaultOption;

    public LocationService(Context context) {
        client = new LocationClient(context);
        client.setLocOption(getDefaultLocationClientOption());
    }

    public synchronized void registerListener(String key, BDLocationListener listener) {
        BDLocationListener old = listeners.put(key, listener);
        if (old != null) {
            client.unRegisterLocationListener(old);
        }
        client.registerLocationListener(listener);
    }

    public synchronized void unregisterListener(String key, BDLocationListener listener) {
        if (listeners.get(key) == listener) {
            listeners.remove(key);
        }
        client.unRegisterLocationListener(listener);
    }

    /** Takes effect at the next start. */
    public synchronized void setLocationOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    public synchronized LocationClientOption getDefaultLocationClientOption() {
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // The callers convert fixes with Utils.gcj02_To_Gps84, so they must come as GCJ-02.
            defaultOption.setCoorType("gcj02");
            defaultOption.setScanSpan(3000);
            defaultOption.setOpenGps(true);
            defaultOption.setIsNeedAddress(true);
            defaultOption.setNeedDeviceDirect(true);
        }
        return defaultOption;
    }

    public synchronized boolean isStarted() {
        return client.isStarted();
    }

    public synchronized void start() {
        client.start();
    }

    public synchronized void stop() {
        client.stop();
    }
}
