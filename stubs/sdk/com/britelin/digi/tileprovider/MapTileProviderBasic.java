// Stand-in for the maker's map library (com.britelin.digi.tileprovider.MapTileProviderBasic): the default provider.
package com.britelin.digi.tileprovider;

import android.content.Context;

import com.britelin.digi.tileprovider.tilesource.ITileSource;

public class MapTileProviderBasic extends MapTileProviderBase {
    public MapTileProviderBasic(Context context, ITileSource tileSource) {
        super(tileSource);
    }
}
