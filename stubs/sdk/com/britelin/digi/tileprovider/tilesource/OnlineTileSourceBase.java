// Stand-in for the maker's map library (com.britelin.digi.tileprovider.tilesource.OnlineTileSourceBase): a tile
// source described by name, zoom range, tile size and base URLs; the app's GoogleTileSource extends it.
// The image file ending is accepted but unused, as no tile images are loaded.
package com.britelin.digi.tileprovider.tilesource;

public abstract class OnlineTileSourceBase implements ITileSource {
    private final String name;
    private final int minZoom;
    private final int maxZoom;
    private final int tileSize;
    private final String[] baseUrls;

    protected OnlineTileSourceBase(String name, int minZoom, int maxZoom, int tileSize, String imageFilenameEnding,
                                   String[] baseUrls) {
        this.name = name;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.tileSize = tileSize;
        this.baseUrls = baseUrls != null ? baseUrls : new String[0];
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

    public String[] getBaseUrls() {
        return baseUrls;
    }
}
