/*
 * Reserves a gap after each child of a RecyclerView in getItemOffsets and paints a colored bar
 * into that gap in onDraw. The bar goes below each row when the orientation is vertical and to the
 * right of each column when it is horizontal. The constructor reads the thickness and color from
 * resources once. Both methods use the same mSize, so the painted bar exactly fills the space that
 * was reserved.
 */
package com.britelin.spt.mobile.define;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.britelin.spt.mobile.R;

/**
 * One-line divider between the rows (VERTICAL) or columns (HORIZONTAL) of a linear list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int mOrientation;
    private final int mSize;
    private final Paint mPaint = new Paint();

    public DividerItemDecoration(Context context, int orientation) {
        // Only the two LinearLayoutManager constants are accepted; any other value fails here
        // instead of quietly taking the horizontal branch in both later methods.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation: " + orientation);
        }
        mOrientation = orientation;
        mSize = context.getResources().getDimensionPixelSize(R.dimen.ui_divider_size);
        mPaint.setColor(context.getResources().getColor(R.color.ui_divider));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // The gap is only on the bottom edge, so the last row also gets a trailing divider;
            // with mSize 1 px, each row is laid out 1 px taller.
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, mSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Adding the margin and translation puts the bar just outside the child's margin
                // and keeps it with the child while item animations move it.
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mSize, mPaint);
            } else {
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, parent.getPaddingTop(), left + mSize, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
