// Stand-in for the maker's map library (com.britelin.digi.views.overlay.mylocation.IMyLocationConsumer): receives
// fixes from an IMyLocationProvider.
package com.britelin.digi.views.overlay.mylocation;

import android.location.Location;

public interface IMyLocationConsumer {
    void onLocationChanged(Location location, IMyLocationProvider source);
}
