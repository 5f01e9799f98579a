// Stand-in for the maker's map library (com.britelin.digi.events.MapEventsReceiver): taps on the map, as GeoPoints.
package com.britelin.digi.events;

import com.britelin.digi.util.GeoPoint;

public interface MapEventsReceiver {
    boolean singleTapConfirmedHelper(GeoPoint p);

    boolean longPressHelper(GeoPoint p);
}
