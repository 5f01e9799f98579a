// Stand-in for the maker's map library (com.britelin.digi.views.overlay.ItemizedOverlayWithFocus): item markers of
// which one can be focused (on tap, when enabled); the focused item's title and snippet are drawn above it.
package com.britelin.digi.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.britelin.digi.views.MapView;

import java.util.List;

public class ItemizedOverlayWithFocus<Item extends OverlayItem> extends ItemizedIconOverlay<Item> {
    private int focusedIndex = -1;
    private boolean focusItemsOnTap;
    private final Paint boxPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ItemizedOverlayWithFocus(List<Item> items, OnItemGestureListener<Item> listener, Context context) {
        super(items, listener, context);
        boxPaint.setColor(0xEEFFFFFF);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** -1 when no item is focused. */
    public int getFocusedItemIndex() {
        return focusedIndex;
    }

    public void unSetFocusedItem() {
        focusedIndex = -1;
    }

    public void setFocusItemsOnTap(boolean focusItemsOnTap) {
        this.focusItemsOnTap = focusItemsOnTap;
    }

    @Override
    protected boolean onSingleTapUpHelper(int index, Item item, MapView mapView) {
        if (focusItemsOnTap) {
            focusedIndex = index;
            mapView.postInvalidate();
        }
        return super.onSingleTapUpHelper(index, item, mapView);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
        if (focusedIndex < 0 || focusedIndex >= size()) return;
        Item item = getItem(focusedIndex);
        String title = item.getTitle() != null ? item.getTitle() : "";
        String snippet = item.getSnippet() != null ? item.getSnippet() : "";
        Rect marker = markerBounds(item, mapView.getProjection());
        float line = textPaint.getTextSize() * 1.3f;
        int lines = TextUtils.isEmpty(snippet) ? 1 : 2;
        float width = Math.max(textPaint.measureText(title), textPaint.measureText(snippet)) + line;
        float left = marker.exactCenterX() - width / 2;
        float bottom = marker.top - line / 4;
        float top = bottom - lines * line - line / 2;
        canvas.drawRect(left, top, left + width, bottom, boxPaint);
        canvas.drawText(title, left + line / 2, top + line, textPaint);
        if (lines == 2) canvas.drawText(snippet, left + line / 2, top + 2 * line, textPaint);
    }
}
