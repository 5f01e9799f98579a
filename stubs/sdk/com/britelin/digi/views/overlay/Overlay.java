// Stand-in for the maker's map library (com.britelin.digi.views.overlay.Overlay): base of everything drawn on a
// MapView; subclasses draw themselves and may take taps.
package com.britelin.digi.views.overlay;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.britelin.digi.views.MapView;

public abstract class Overlay {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Returns true when the tap was used, which stops overlays below from getting it. */
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        return false;
    }

    public boolean onLongPress(MotionEvent e, MapView mapView) {
        return false;
    }
}
