// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.TextureMapView (MapView drawn on a TextureView): the MapView
// stand-in under its own name; nothing is drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
