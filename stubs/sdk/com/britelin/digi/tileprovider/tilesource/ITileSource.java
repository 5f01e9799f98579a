// Stand-in for the maker's map library (com.britelin.digi.tileprovider.tilesource.ITileSource): what a MapView
// needs of a tile source (name, zoom range, tile size).
package com.britelin.digi.tileprovider.tilesource;

public interface ITileSource {
    String name();

    int getMinimumZoomLevel();

    int getMaximumZoomLevel();

    int getTileSizePixels();
}
