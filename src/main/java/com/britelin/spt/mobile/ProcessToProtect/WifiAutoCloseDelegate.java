package com.britelin.spt.mobile.ProcessToProtect;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Holds a Wi-Fi lock while the screen is off and a fix failed for want of Wi-Fi, so the next
 * network fix can go through; lets it go once a fix succeeds with the screen on or mobile data at
 * hand.
 */
public class WifiAutoCloseDelegate implements IWifiAutoCloseDelegate {
    private WifiManager.WifiLock wifiLock;

    @Override
    public boolean isUseful(Context context) {
        return context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) != null;
    }

    @Override
    public void initOnServiceStarted(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiLock == null && wifi != null) {
            wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "patrol-location");
            wifiLock.setReferenceCounted(false);
        }
    }

    @Override
    public void onLocateSuccess(Context context, boolean isScreenOn, boolean isMobileAvailable) {
        if (wifiLock != null && wifiLock.isHeld() && (isScreenOn || isMobileAvailable)) wifiLock.release();
    }

    @Override
    public void onLocateFail(Context context, int errorCode, boolean isScreenOn, boolean isWifiConnected) {
        if (wifiLock == null) initOnServiceStarted(context);
        if (wifiLock != null && !isScreenOn && !isWifiConnected && !wifiLock.isHeld()) wifiLock.acquire();
    }
}
