// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Marker extends Overlay {
    private final LatLng position;
    private final String title;
    private final Bundle extraInfo;

    Marker(List<Overlay> owner, MarkerOptions o) {
        super(owner, o.zIndex);
        this.position = o.position;
        this.title = o.title;
        this.extraInfo = o.extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
