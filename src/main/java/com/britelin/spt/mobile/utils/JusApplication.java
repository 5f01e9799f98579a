package com.britelin.spt.mobile.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.baidu.location.service.LocationService;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.Icon;

import org.litepal.LitePal;

import java.util.ArrayList;

/**
 * The application: global state shared by the screens and services.
 */
public class JusApplication extends Application {

    /** Version of the "xun_hu" database that every DB tool opens (DBHelper's last upgrade step). */
    public static int DBVersion = 10;
    public static Context mContext;
    /** Icon list handed from a map screen to the monitoring submit screen. */
    public static ArrayList<Icon> mData = new ArrayList<>();
    public static int GPSServicesNumber = 0;
    public static int BDServicesNumber = 0;

    /** The phone's position for the patrol services. */
    public LocationService locationService;
    private boolean isDownload;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        LitePal.initialize(this);
        locationService = new LocationService(getApplicationContext());
        // Every screen is kept in ExitApplication while it lives, so that leaving (or logging out) closes them all.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { ExitApplication.getInstance().addActivty(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { ExitApplication.getInstance().removeActivty(activity); }
        });
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }
}
