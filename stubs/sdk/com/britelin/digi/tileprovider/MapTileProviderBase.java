// Stand-in for the maker's map library (com.britelin.digi.tileprovider.MapTileProviderBase): holds the tile source.
// No tile images are fetched or cached here; the tiles overlay draws the tile grid only.
package com.britelin.digi.tileprovider;

import com.britelin.digi.tileprovider.tilesource.ITileSource;

public abstract class MapTileProviderBase {
    private ITileSource tileSource;

    protected MapTileProviderBase(ITileSource tileSource) {
        this.tileSource = tileSource;
    }

    public ITileSource getTileSource() {
        return tileSource;
    }

    public void setTileSource(ITileSource tileSource) {
        this.tileSource = tileSource;
    }

    /** Nothing is cached, so there is nothing to clear. */
    public void clearTileCache() {
    }
}
