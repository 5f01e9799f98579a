package com.britelin.spt.mobile.activity.InvestigationMonitoring.adapter;

import android.content.Context;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.MyAdapter;

import java.util.Vector;

/**
 * Grid of taxonomy labels (class, order, family, genus, species), one chip per name.
 */
public class TotalClassAdapter extends MyAdapter<String> {

    public TotalClassAdapter(Context context, Vector<String> data) {
        super(data, R.layout.ui_item_total_class);
    }

    @Override
    public void bindView(ViewHolder holder, String label) {
        holder.setText(R.id.ui_tv_class_label, label);
    }
}
