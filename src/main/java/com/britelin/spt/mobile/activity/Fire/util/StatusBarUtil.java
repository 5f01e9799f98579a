/*
 * Sets a window's status bar colour and, on Android 6 and later, turns dark status icons on or off
 * while leaving the other system UI flags untouched.
 */
package com.britelin.spt.mobile.activity.Fire.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Status bar colouring. */
public class StatusBarUtil {

    /** Paints the status bar in color; darkIcons asks for dark status icons (Android 6+). */
    public static void setColor(Activity activity, int color, boolean darkIcons) {
        Window window = activity.getWindow();
        // setStatusBarColor has an effect only when the translucent flag is cleared and the window
        // draws the system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit is set or cleared; the other visibility flags are
            // written back as they were.
            decor.setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
