// Stand-in for the maker's map library (com.britelin.digi.views.overlay.mylocation.IMyLocationProvider): a source of
// location fixes for MyLocationNewOverlay (GpsMyLocationProvider; the app's baiduMyLocationProvider implements it too).
package com.britelin.digi.views.overlay.mylocation;

import android.location.Location;

public interface IMyLocationProvider {
    /** Starts delivering fixes to the consumer; false if no fixes can come. */
    boolean startLocationProvider(IMyLocationConsumer consumer);

    /** Stops delivering fixes. */
    void stopLocationProvider();

    /** The latest fix, or null. */
    Location getLastKnownLocation();
}
