// Stand-in for the maker's map library (com.britelin.digi.views.overlay.ItemizedIconOverlay): draws each item's
// marker with its bottom centre on the item's point and reports taps and long presses on a marker.
package com.britelin.digi.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.britelin.digi.views.MapView;
import com.britelin.digi.views.Projection;

import java.util.ArrayList;
import java.util.List;

public class ItemizedIconOverlay<Item extends OverlayItem> extends Overlay {

    public interface OnItemGestureListener<T> {
        boolean onItemSingleTapUp(int index, T item);

        boolean onItemLongPress(int index, T item);
    }

    private final List<Item> items;
    private final OnItemGestureListener<Item> listener;
    private final int defaultSize;
    private final Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ItemizedIconOverlay(List<Item> items, OnItemGestureListener<Item> listener, Context context) {
        this.items = new ArrayList<>(items);
        this.listener = listener;
        this.defaultSize = (int) (24 * context.getResources().getDisplayMetrics().density);
        defaultPaint.setColor(0xFFE53935);
    }

    public int size() {
        return items.size();
    }

    public Item getItem(int index) {
        return items.get(index);
    }

    /** Screen bounds of an item's marker: its drawable's size (or a default) standing on the point. */
    protected Rect markerBounds(Item item, Projection pj) {
        Point p = pj.toPixels(item.getPoint(), null);
        Drawable d = item.getMarker();
        int w = d != null && d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : defaultSize;
        int h = d != null && d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : defaultSize;
        return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Projection pj = mapView.getProjection();
        for (Item item : items) {
            Rect r = markerBounds(item, pj);
            Drawable d = item.getMarker();
            if (d != null) {
                d.setBounds(r);
                d.draw(canvas);
            } else {
                canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), r.width() / 2f, defaultPaint);
            }
        }
    }

    private int hit(MotionEvent e, MapView mapView) {
        Projection pj = mapView.getProjection();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (markerBounds(items.get(i), pj).contains((int) e.getX(), (int) e.getY())) return i;
        }
        return -1;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        int i = hit(e, mapView);
        return i >= 0 && onSingleTapUpHelper(i, items.get(i), mapView);
    }

    @Override
    public boolean onLongPress(MotionEvent e, MapView mapView) {
        int i = hit(e, mapView);
        return i >= 0 && listener != null && listener.onItemLongPress(i, items.get(i));
    }

    protected boolean onSingleTapUpHelper(int index, Item item, MapView mapView) {
        return listener != null && listener.onItemSingleTapUp(index, item);
    }
}
