package com.britelin.spt.mobile.ProcessToProtect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.britelin.spt.mobile.utils.NetworkUtils;

/** Mobile data and Wi-Fi state. */
public class NetUtil {
    private static final NetUtil INSTANCE = new NetUtil();

    public static NetUtil getInstance() {
        return INSTANCE;
    }

    /** True when mobile data is available (on and in coverage). */
    public boolean isMobileAva(Context context) {
        NetworkInfo info = connectivity(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isAvailable();
    }

    /** True when Wi-Fi is connected. */
    public boolean isWifiCon(Context context) {
        return NetworkUtils.isWifiConnected(context);
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
