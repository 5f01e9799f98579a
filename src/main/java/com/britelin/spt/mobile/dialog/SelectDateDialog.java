/*
 * Shows a DatePicker, plus a TimePicker only when mWithTime is set, both seeded from the
 * constructor values. OK builds the picked instant with Calendar, dismisses the dialog, then calls
 * the listener; cancel only dismisses. The public constructor always passes withTime false, and
 * the package constructor used by LhSelectDateDialog receives true from it. The listener's last
 * argument is always 0 in this class.
 */
package com.britelin.spt.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.britelin.spt.mobile.R;

import java.util.Calendar;

/**
 * Date picker dialog. OK reports the picked date to the listener as (year, month 0-11, day,
 * time in ms of that date at 00:00, 0). LhSelectDateDialog reuses it with a time picker.
 * The user and token arguments are kept by the callers' signature only; picking needs no server.
 */
public class SelectDateDialog extends Dialog {

    public interface OnSelectDateListener {
        void onSelectDate(int year, int month, int day, long time, int position);
    }

    private final OnSelectDateListener mListener;
    private final int mYear, mMonth, mDay, mHour, mMinute;
    private final boolean mWithTime;

    /**
     * Hour and minute are still stored, but nothing reads them while withTime is false.
     */
    public SelectDateDialog(Context context, String user, String token, OnSelectDateListener listener,
                            int year, int month, int day, int hour, int minute) {
        this(context, listener, year, month, day, hour, minute, false);
    }

    SelectDateDialog(Context context, OnSelectDateListener listener, int year, int month, int day,
                     int hour, int minute, boolean withTime) {
        super(context);
        mListener = listener;
        mYear = year;
        mMonth = month;
        mDay = day;
        mHour = hour;
        mMinute = minute;
        mWithTime = withTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_dialog_select_date);
        final DatePicker datePicker = (DatePicker) findViewById(R.id.ui_dp_date);
        final TimePicker timePicker = (TimePicker) findViewById(R.id.ui_tp_time);
        // Month is zero-based, as DatePicker expects, so 0 shows January.
        datePicker.updateDate(mYear, mMonth, mDay);
        if (mWithTime) {
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(mHour);
            timePicker.setCurrentMinute(mMinute);
        } else {
            timePicker.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.ui_tv_date_title)).setText(mWithTime ? R.string.ui_select_date_time : R.string.ui_select_date);
        findViewById(R.id.ui_tv_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.ui_tv_date_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // clear() zeroes every field, including the seconds and milliseconds that
                // getInstance took from the current time. The result is therefore exactly midnight
                // of the picked day in the default time zone, unless hour and minute are set
                // below.
                c.clear();
                c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                if (mWithTime) {
                    // HOUR_OF_DAY takes 0-23, which matches the 24-hour view set in onCreate.
                    c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                }
                // The dialog is dismissed before the listener runs, and the pickers are read again
                // afterwards, so the reported fields always agree with c.
                dismiss();
                if (mListener != null) {
                    mListener.onSelectDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), c.getTimeInMillis(), 0);
                }
            }
        });
    }
}
