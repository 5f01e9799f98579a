// Stand-in for the AMap map SDK's com.amap.api.maps.model.MultiPointOverlay: a set of same-icon points.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class MultiPointOverlay {
    private final List<MultiPointItem> items = new ArrayList<MultiPointItem>();
    final BitmapDescriptor icon;
    private boolean enable;

    /** Made by AMap.addMultiPointOverlay. */
    public MultiPointOverlay(MultiPointOverlayOptions o) {
        this.icon = o.icon;
    }

    public void setItems(List<MultiPointItem> list) {
        items.clear();
        items.addAll(list);
    }

    public List<MultiPointItem> getItems() {
        return items;
    }

    /** While disabled, taps on its points are not reported. */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }
}
