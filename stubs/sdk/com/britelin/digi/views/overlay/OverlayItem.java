// Stand-in for the maker's map library (com.britelin.digi.views.overlay.OverlayItem): a marker (uid, title,
// snippet, point, icon) shown by an ItemizedIconOverlay.
package com.britelin.digi.views.overlay;

import android.graphics.drawable.Drawable;

import com.britelin.digi.util.GeoPoint;

public class OverlayItem {
    private final String title;
    private final String snippet;
    private final GeoPoint point;
    private Drawable marker;

    public OverlayItem(String uid, String title, String snippet, GeoPoint point) {
        this.title = title;
        this.snippet = snippet;
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public Drawable getMarker() {
        return marker;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }
}
