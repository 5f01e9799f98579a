package com.britelin.spt.mobile.define;

import com.britelin.digi.tileprovider.tilesource.OnlineTileSourceBase;

/**
 * Google-style online tile source (256 px PNG tiles, zoom 0-20) over the given URL templates,
 * which carry {x}, {y} and {z}.
 */
public class GoogleTileSource extends OnlineTileSourceBase {
    public GoogleTileSource(String[] baseUrls) {
        super("Google", 0, 20, 256, ".png", baseUrls);
    }
}
