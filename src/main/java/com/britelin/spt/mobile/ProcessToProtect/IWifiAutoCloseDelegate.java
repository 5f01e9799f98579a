package com.britelin.spt.mobile.ProcessToProtect;

import android.content.Context;

/**
 * Keeps network positioning alive while the screen is off: some phones switch Wi-Fi off in sleep,
 * and the network fix then fails. The location services report each fix here.
 */
public interface IWifiAutoCloseDelegate {
    /** True when this device has Wi-Fi to keep. */
    boolean isUseful(Context context);

    void initOnServiceStarted(Context context);

    void onLocateSuccess(Context context, boolean isScreenOn, boolean isMobileAvailable);

    void onLocateFail(Context context, int errorCode, boolean isScreenOn, boolean isWifiConnected);
}
