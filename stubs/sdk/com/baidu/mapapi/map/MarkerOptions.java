// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MarkerOptions.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class MarkerOptions extends OverlayOptions {
    LatLng position;
    String title;
    Bundle extraInfo;
    int zIndex;
    boolean draggable;
    int period = 20;
    final List<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        icons.clear();
        icons.add(icon);
        return this;
    }

    /** Frames of an animated marker, shown in turn every period frames. */
    public MarkerOptions icons(ArrayList<BitmapDescriptor> frames) {
        icons.clear();
        icons.addAll(frames);
        return this;
    }

    public MarkerOptions period(int period) {
        this.period = period;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    @Override
    Overlay newOverlay(List<Overlay> owner) {
        // A marker is built here even without a position or icon; Baidu's SDK throws
        // IllegalStateException when either is missing.
        return new Marker(owner, this);
    }
}
