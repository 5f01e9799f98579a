package com.britelin.spt.mobile.dialog;

import android.content.Context;

/**
 * SelectDateDialog with a 24-hour time picker; the reported time in ms includes hour and minute.
 */
public class LhSelectDateDialog extends SelectDateDialog {

    /** Same callback as SelectDateDialog's. */
    public interface OnSelectDateListener extends SelectDateDialog.OnSelectDateListener {
    }

    public LhSelectDateDialog(Context context, String user, String token, OnSelectDateListener listener,
                              int year, int month, int day, int hour, int minute) {
        super(context, listener, year, month, day, hour, minute, true);
    }
}
