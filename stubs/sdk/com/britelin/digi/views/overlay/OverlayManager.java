// Stand-in for the maker's map library (com.britelin.digi.views.overlay.OverlayManager): a MapView's overlay list
// (safe to change from any thread while drawing) plus its base tiles overlay.
package com.britelin.digi.views.overlay;

import java.util.concurrent.CopyOnWriteArrayList;

public class OverlayManager extends CopyOnWriteArrayList<Overlay> {
    private final TilesOverlay tilesOverlay;

    public OverlayManager(TilesOverlay tilesOverlay) {
        this.tilesOverlay = tilesOverlay;
    }

    public TilesOverlay getTilesOverlay() {
        return tilesOverlay;
    }
}
