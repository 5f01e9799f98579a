// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.TextOptions (a text label on the map).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class TextOptions extends OverlayOptions {
    String text;
    LatLng position;
    int fontSize = 12;
    int fontColor = 0xff000000;
    int bgColor;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions fontSize(int size) {
        fontSize = size;
        return this;
    }

    public TextOptions fontColor(int color) {
        fontColor = color;
        return this;
    }

    public TextOptions bgColor(int color) {
        bgColor = color;
        return this;
    }

    @Override
    Overlay newOverlay(List<Overlay> owner) {
        // Built even without text or position; Baidu's SDK throws IllegalStateException then.
        return new Overlay(owner, 0);
    }
}
