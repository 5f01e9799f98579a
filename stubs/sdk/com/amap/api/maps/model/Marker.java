// Stand-in for the AMap map SDK's com.amap.api.maps.model.Marker: a point on the map with title and info window state.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final LatLng position;
    private final String title;
    final BitmapDescriptor icon;
    private boolean infoWindowEnable = true;
    private boolean infoWindowShown;

    /** Made by AMap.addMarker; owner is the map's marker list, which remove() leaves. */
    public Marker(List<Marker> owner, MarkerOptions o) {
        this.owner = owner;
        this.position = o.position;
        this.title = o.title;
        this.icon = o.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setInfoWindowEnable(boolean enable) {
        infoWindowEnable = enable;
        if (!enable) {
            infoWindowShown = false;
        }
    }

    /** Shows the info window unless it is disabled; the map shows at most one at a time. */
    public void showInfoWindow() {
        if (!infoWindowEnable) {
            return;
        }
        synchronized (owner) {
            for (Marker m : owner) {
                m.infoWindowShown = false;
            }
        }
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
    }
}
