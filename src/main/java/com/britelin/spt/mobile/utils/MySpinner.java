package com.britelin.spt.mobile.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.britelin.spt.mobile.R;

/**
 * The spinner the forms use. It is MySpinnernew under the name the callers know; its
 * OnItemSelectedListener (MySpinner.OnItemSelectedListener) is the one MySpinnernew declares.
 */
public class MySpinner extends MySpinnernew {

    public MySpinner(Context context) {
        super(context);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hides the drop-down arrow; tapping the value still opens the list. */
    public void hiddenico() {
        findViewById(R.id.bt_dropdown).setVisibility(GONE);
    }
}
