package com.britelin.spt.mobile.activity.InvestigationMonitoring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britelin.spt.mobile.R;

import java.util.Vector;

/**
 * Grid of taxonomy labels (class, order, family, genus, species), one chip per name.
 */
public class TotalClassAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final Vector<String> mData;

    public TotalClassAdapter(Context context, Vector<String> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ui_item_total_class, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.ui_tv_class_label)).setText(mData.get(position));
        return convertView;
    }
}
