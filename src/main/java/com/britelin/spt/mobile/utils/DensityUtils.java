package com.britelin.spt.mobile.utils;

import android.content.Context;
import android.util.TypedValue;

/** dp to pixel conversion for the current display. */
public class DensityUtils {

    /** dp in pixels, rounded to the nearest whole pixel. */
    public static int Dp2Px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** Other spelling of Dp2Px used by some screens. */
    public static int dp2px(Context context, float dp) {
        return Dp2Px(context, dp);
    }
}
