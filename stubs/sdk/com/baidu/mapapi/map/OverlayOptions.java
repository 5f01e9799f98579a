// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayOptions: options that BaiduMap.addOverlay turns into an Overlay.
package com.baidu.mapapi.map;

import java.util.List;

public abstract class OverlayOptions {
    abstract Overlay newOverlay(List<Overlay> owner);
}
