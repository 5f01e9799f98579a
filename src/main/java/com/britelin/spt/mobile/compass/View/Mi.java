package com.britelin.spt.mobile.compass.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.britelin.spt.mobile.R;

/**
 * Compass dial for the map: ring with ticks every 30 degrees and the letters N/E/S/W, turned by
 * the azimuth from setVal so that N keeps pointing north; a fixed marker at the top shows the
 * heading, written in degrees in the middle. Mi_blue draws the same dial in other colours.
 */
public class Mi extends View {
    private float mVal;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNorthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMarker = new Path();

    public Mi(Context context) {
        this(context, null);
    }

    public Mi(Context context, AttributeSet attrs) {
        this(context, attrs, R.color.ui_compass_line, R.color.ui_compass_north);
    }

    protected Mi(Context context, AttributeSet attrs, int lineColorRes, int northColorRes) {
        super(context, attrs);
        mLinePaint.setColor(getResources().getColor(lineColorRes));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mNorthPaint.setColor(getResources().getColor(northColorRes));
        mTextPaint.setColor(getResources().getColor(lineColorRes));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Azimuth in degrees (0 = north, clockwise), e.g. values[0] of the orientation sensor. */
    public void setVal(float val) {
        mVal = val;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) * 0.8f;
        if (r <= 0) {
            return;
        }
        mTextPaint.setTextSize(r / 4);
        // Fixed heading marker above the ring.
        mMarker.reset();
        mMarker.moveTo(cx, cy - r * 1.2f);
        mMarker.lineTo(cx - r / 10, cy - r * 1.02f);
        mMarker.lineTo(cx + r / 10, cy - r * 1.02f);
        mMarker.close();
        canvas.drawPath(mMarker, mNorthPaint);
        canvas.drawText(Math.round(((mVal % 360) + 360) % 360) + "°", cx, cy + r / 12, mTextPaint);

        canvas.save();
        canvas.rotate(-mVal, cx, cy);
        canvas.drawCircle(cx, cy, r, mLinePaint);
        for (int deg = 0; deg < 360; deg += 30) {
            canvas.save();
            canvas.rotate(deg, cx, cy);
            canvas.drawLine(cx, cy - r, cx, cy - r * (deg % 90 == 0 ? 0.82f : 0.9f), mLinePaint);
            canvas.restore();
        }
        String[] names = {"N", "E", "S", "W"};
        for (int i = 0; i < 4; i++) {
            canvas.save();
            canvas.rotate(i * 90, cx, cy);
            Paint p = i == 0 ? mNorthPaint : mTextPaint;
            p.setTextSize(r / 4);
            p.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(names[i], cx, cy - r * 0.55f, p);
            canvas.restore();
        }
        canvas.restore();
    }
}
