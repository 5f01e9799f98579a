/*
 * Backs a list of any item type with a replaceable list and one selected position: refreshData
 * swaps both and notifies the list, and getView shows each item's String.valueOf text, coloured by
 * whether its position equals the selected one.
 */
package com.britelin.spt.mobile.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britelin.spt.mobile.R;

import java.util.ArrayList;
import java.util.List;

/** Rows of the MySpinner drop-down list: one text line per item, the selected one in green. */
public class SpinnerAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private List<T> mItems = new ArrayList<T>();
    private int mSelIndex;

    public SpinnerAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list is stored as an empty one, so getCount returns 0 instead of failing. selIndex is
     * not range-checked, so -1 or an index past the end leaves every row black.
     */
    public void refreshData(List<T> items, int selIndex) {
        mItems = items != null ? items : new ArrayList<T>();
        mSelIndex = selIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when no recycled view is offered; a reused row gets both its
            // text and its colour rewritten, so no earlier row's selection colour carries over.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.spinner_pop_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_spinner_item);
        tv.setText(String.valueOf(mItems.get(position)));
        tv.setTextColor(position == mSelIndex ? Color.parseColor("#2E7D32") : Color.BLACK);
        return convertView;
    }
}
