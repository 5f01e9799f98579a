// Stand-in for the maker's map library (com.britelin.digi.tileprovider.tilesource.YXTileSource): the offline tile
// source configured from the app's GpsConfig (name, zoom range, tile size, format).
package com.britelin.digi.tileprovider.tilesource;

public class YXTileSource extends OnlineTileSourceBase {
    public YXTileSource(String name, int minZoom, int maxZoom, int tileSize, String imageFilenameEnding, String... baseUrls) {
        super(name, minZoom, maxZoom, tileSize, imageFilenameEnding, baseUrls);
    }
}
