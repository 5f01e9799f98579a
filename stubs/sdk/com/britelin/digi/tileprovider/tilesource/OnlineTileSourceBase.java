// Stand-in for the maker's map library (com.britelin.digi.tileprovider.tilesource.OnlineTileSourceBase): a tile
// source described by name, zoom range and tile size; the app's GoogleTileSource extends it.
// The image file ending and base URLs are accepted but unused, as no tile images are loaded.
package com.britelin.digi.tileprovider.tilesource;

public abstract class OnlineTileSourceBase implements ITileSource {
    private final String name;
    private final int minZoom;
    private final int maxZoom;
    private final int tileSize;

    protected OnlineTileSourceBase(String name, int minZoom, int maxZoom, int tileSize, String imageFilenameEnding,
                                   String[] baseUrls) {
        this.name = name;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.tileSize = tileSize;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public int getMinimumZoomLevel() {
        return minZoom;
    }

    @Override
    public int getMaximumZoomLevel() {
        return maxZoom;
    }

    @Override
    public int getTileSizePixels() {
        return tileSize;
    }
}
