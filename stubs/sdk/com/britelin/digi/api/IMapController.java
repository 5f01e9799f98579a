// Stand-in for the maker's map library (com.britelin.digi.api.IMapController): zoom and centre of a MapView.
package com.britelin.digi.api;

import com.britelin.digi.util.GeoPoint;

public interface IMapController {
    void setZoom(int zoomLevel);

    void zoomTo(int zoomLevel);

    void setCenter(GeoPoint point);
}
