// Stand-in for the Baidu trace SDK's com.baidu.trace.LBSTraceClient. The trace server is not available, so calls are
// answered locally: this device is the tracked entity, its realtime location is the last GPS fix (as BD-09), and a
// stop is accepted. Listeners are called on the main looper.
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.CoordTypes;
import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.TraceLocation;

public class LBSTraceClient {
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LBSTraceClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Reports the last GPS fix of this device, converted to BD-09; with no fix yet nothing is reported. */
    public void queryRealTimeLoc(LocRequest request, final OnEntityListener listener) {
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last == null || listener == null) {
            return;
        }
        final double[] p = CoordTypes.fromWgs84(last.getLatitude(), last.getLongitude(), "bd09ll");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveLocation(new TraceLocation(p[0], p[1]));
            }
        });
    }

    public void stopTrace(Trace trace, final OnTraceListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStopTraceCallback(0, "成功");
            }
        });
    }
}
