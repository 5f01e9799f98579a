package com.britelin.spt.mobile.utils;

import android.content.Context;

/** dp to pixels; some callers create an instance, so the static method is reached through it too. */
public class ConvertDpAndPxHelp {

    public static int Dp2Px(Context context, float dp) {
        return DensityUtils.Dp2Px(context, dp);
    }
}
