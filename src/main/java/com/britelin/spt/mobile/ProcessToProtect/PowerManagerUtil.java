/*
 * Answers whether the screen is on through one shared instance, asking the system power service
 * afresh on each call.
 */
package com.britelin.spt.mobile.ProcessToProtect;

import android.content.Context;
import android.os.PowerManager;

/** Screen state. */
public class PowerManagerUtil {
    private static final PowerManagerUtil INSTANCE = new PowerManagerUtil();

    public static PowerManagerUtil getInstance() {
        return INSTANCE;
    }

    /** True while the device is interactive (screen on). */
    public boolean isScreenOn(Context context) {
        // Uses the application context so that a short-lived context passed in is not the one
        // queried.
        return ((PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE)).isInteractive();
    }
}
