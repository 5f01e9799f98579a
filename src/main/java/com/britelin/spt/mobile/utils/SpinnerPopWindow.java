/*
 * Wraps a ListView in a popup that is sized to its content, has a white background and can be
 * closed by touching outside it. The adapter comes in through setAdatper, and the listener through
 * setItemListener. A row click first dismisses the popup and then passes the clicked position to
 * that listener, if one is set.
 */
package com.britelin.spt.mobile.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.britelin.spt.mobile.R;

/** Drop-down list of MySpinner: a tap on a row closes the popup and reports the row's index. */
public class SpinnerPopWindow extends PopupWindow {
    private final ListView mListView;
    private MySpinnernew.OnItemSelectedListener mItemListener;

    public SpinnerPopWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.spinner_pop_list, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Together with the background drawable set below, this lets a touch outside the popup
        // dismiss it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mListView = (ListView) view.findViewById(R.id.lv_spinner_pop);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The popup is dismissed before the callback runs, so the listener sees it already
                // closed; with no listener set, a click only closes it.
                dismiss();
                if (mItemListener != null) mItemListener.onItemSelected(position);
            }
        });
    }

    public void setAdatper(SpinnerAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setItemListener(MySpinner.OnItemSelectedListener listener) {
        mItemListener = listener;
    }
}
