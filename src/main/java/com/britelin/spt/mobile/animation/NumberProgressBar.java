/*
 * setProgress clamps and stores the value, then invalidate leads to onDraw. onDraw lays the
 * reached bar, label and unreached bar along the vertical centre. The label width is taken off the
 * bar length first, so the label fits at every progress value. The listener is called
 * synchronously on every set, even when the value did not change.
 */
package com.britelin.spt.mobile.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.britelin.spt.mobile.R;

/**
 * Horizontal progress bar (0..100) with the percentage written where the reached part ends:
 * reached bar, "NN%", unreached bar.
 */
public class NumberProgressBar extends View {
    private static final int MAX = 100;
    private int mProgress;
    private OnProgressBarListener mListener;
    private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bar thickness and the gap on each side of the label are both 3dp.
     */
    private final float mBarHeight;
    private final float mTextOffset;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mBarHeight = 3 * density;
        mTextOffset = 3 * density;
        mReachedPaint.setColor(getResources().getColor(R.color.ui_progress_reached));
        mUnreachedPaint.setColor(getResources().getColor(R.color.ui_progress_unreached));
        mTextPaint.setColor(getResources().getColor(R.color.ui_progress_reached));
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wanted height is the taller of the bar and one text line, plus vertical padding; width
        // takes whatever size the spec gives.
        int wanted = (int) Math.ceil(Math.max(mBarHeight, mTextPaint.descent() - mTextPaint.ascent())) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted height under an AT_MOST limit and replaces it under
        // EXACTLY.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    /** Sets the progress (clamped to 0..100), redraws and tells the listener. */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
        if (mListener != null) {
            mListener.onProgressChange(mProgress, MAX);
        }
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = mProgress + "%";
        float textWidth = mTextPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // Width left for both bars. With width 300, no padding, a 30px label and a 6px offset,
        // usable is 258, so at 50% the reached part ends at 129.
        float usable = right - left - textWidth - 2 * mTextOffset;
        float cy = getHeight() / 2f;
        float reachedEnd = left + usable * mProgress / MAX;
        // At 0 the zero-width reached rectangle is skipped.
        if (mProgress > 0) {
            canvas.drawRect(left, cy - mBarHeight / 2, reachedEnd, cy + mBarHeight / 2, mReachedPaint);
        }
        float textStart = reachedEnd + mTextOffset;
        // Ascent is negative, so subtracting half of descent plus ascent puts the baseline where
        // the text is centred vertically on cy.
        canvas.drawText(text, textStart, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        float unreachedStart = textStart + textWidth + mTextOffset;
        // At 100, unreachedStart works out to exactly right, so no unreached bar is drawn.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, cy - mBarHeight / 2, right, cy + mBarHeight / 2, mUnreachedPaint);
        }
    }
}
