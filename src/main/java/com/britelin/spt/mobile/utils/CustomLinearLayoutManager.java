package com.britelin.spt.mobile.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list layout for the pop-up type lists; LinearLayoutManager already sizes a
 * wrap_content RecyclerView from its rows, which is what these lists need.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
}
