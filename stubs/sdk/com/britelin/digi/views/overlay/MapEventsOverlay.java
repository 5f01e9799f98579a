// Stand-in for the maker's map library (com.britelin.digi.views.overlay.MapEventsOverlay): passes taps and long
// presses on the map to a MapEventsReceiver as GeoPoints.
package com.britelin.digi.views.overlay;

import android.view.MotionEvent;

import com.britelin.digi.events.MapEventsReceiver;
import com.britelin.digi.views.MapView;

public class MapEventsOverlay extends Overlay {
    private final MapEventsReceiver receiver;

    public MapEventsOverlay(MapEventsReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        return receiver.singleTapConfirmedHelper(mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY()));
    }

    @Override
    public boolean onLongPress(MotionEvent e, MapView mapView) {
        return receiver.longPressHelper(mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY()));
    }
}
