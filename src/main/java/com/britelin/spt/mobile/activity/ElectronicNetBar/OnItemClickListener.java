/*
 * Callback that reports a tapped row's view and adapter position.
 */
package com.britelin.spt.mobile.activity.ElectronicNetBar;

import android.view.View;

interface OnItemClickListener {
    void setOnItemClickListener(View view, int position);
}
