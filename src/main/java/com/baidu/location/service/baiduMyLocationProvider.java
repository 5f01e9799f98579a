/*
 * Adapts Baidu location callbacks to the digi map's location-provider contract. The constructor
 * configures and registers the client once; startLocationProvider stores the consumer and starts
 * the client, and stopLocationProvider clears it and stops the client. Each accepted callback
 * becomes an Android Location that is kept as the last fix and passed to the current consumer, if
 * there is one.
 */
package com.baidu.location.service;

import android.content.Context;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.britelin.digi.views.overlay.mylocation.IMyLocationConsumer;
import com.britelin.digi.views.overlay.mylocation.IMyLocationProvider;
import com.britelin.spt.mobile.utils.pointXY;

/**
 * Feeds the digi map's own-location overlay from a Baidu location client of its own. Fixes are asked for as GCJ-02
 * every second and turned back into WGS-84 with Utils, because the digi map draws WGS-84.
 */
public class baiduMyLocationProvider implements IMyLocationProvider, BDLocationListener {
    private final LocationClient client;
    private volatile IMyLocationConsumer consumer;
    /**
     * Kept across stop and start, so getLastKnownLocation still returns the previous fix, or null
     * before the first one.
     */
    private volatile Location last;

    public baiduMyLocationProvider(Context context) {
        client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setScanSpan(1000);
        option.setOpenGps(true);
        client.setLocOption(option);
        client.registerLocationListener(this);
    }

    @Override
    public boolean startLocationProvider(IMyLocationConsumer consumer) {
        this.consumer = consumer;
        client.start();
        return true;
    }

    @Override
    public void stopLocationProvider() {
        consumer = null;
        client.stop();
    }

    @Override
    public Location getLastKnownLocation() {
        return last;
    }

    @Override
    public void onReceiveLocation(BDLocation bd) {
        int type = bd.getLocType();
        // Only GPS, network and offline fixes carry a usable position; any other type, such as an
        // error code, is dropped and leaves last unchanged.
        if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation
                && type != BDLocation.TypeOffLineLocation) {
            return;
        }
        pointXY wgs = Utils.gcj02_To_Gps84(bd.getLongitude(), bd.getLatitude());
        Location fix = new Location("baidu");
        fix.setLatitude(wgs.getY());
        fix.setLongitude(wgs.getX());
        fix.setAltitude(bd.getAltitude());
        fix.setAccuracy(bd.getRadius());
        fix.setBearing(bd.getDirection());
        // Stamped with the time of receipt on this device, not the time Baidu reports for the fix.
        fix.setTime(System.currentTimeMillis());
        last = fix;
        // Read once into a local so that a concurrent stopLocationProvider cannot null it between
        // the check and the call.
        IMyLocationConsumer c = consumer;
        if (c != null) {
            c.onLocationChanged(fix, this);
        }
    }
}
