package com.britelin.spt.mobile.compass.View;

import android.content.Context;
import android.util.AttributeSet;

import com.britelin.spt.mobile.R;

/**
 * The Mi compass dial in blue, for light map layers.
 */
public class Mi_blue extends Mi {
    public Mi_blue(Context context) {
        this(context, null);
    }

    public Mi_blue(Context context, AttributeSet attrs) {
        super(context, attrs, R.color.ui_compass_blue_line, R.color.ui_compass_blue_north);
    }
}
