// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay: something added to a BaiduMap (text overlays are plain Overlays).
package com.baidu.mapapi.map;

import java.util.List;

public class Overlay {
    private final List<Overlay> owner;
    final int zIndex;

    Overlay(List<Overlay> owner, int zIndex) {
        this.owner = owner;
        this.zIndex = zIndex;
    }

    public void remove() {
        owner.remove(this);
    }
}
