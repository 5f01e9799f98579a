/*
 * Base adapter for lists and grids built on a data list and one row layout. getView inflates a row
 * only when there is no recycled view, stores a ViewHolder in the row's tag, and calls bindView
 * with the row's item every time. ViewHolder calls findViewById once per child id and caches the
 * result in a SparseArray, so later binds of a recycled row skip the lookup.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Generic list/grid adapter: every row inflates layoutRes and subclasses fill it in bindView
 * through the ViewHolder, which caches the row's views by id.
 */
public abstract class MyAdapter<T> extends BaseAdapter {
    private final List<T> mData;
    private final int mLayoutRes;

    public MyAdapter(List<T> data, int layoutRes) {
        mData = data;
        mLayoutRes = layoutRes;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem is never called on it.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, so a row's id changes when items are inserted or removed before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(mLayoutRes, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Each recycled view was created in the branch above, so its tag is always this
            // adapter's ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, getItem(position));
        return convertView;
    }

    public abstract void bindView(ViewHolder holder, T obj);

    public static class ViewHolder {
        private final View mItem;
        private final SparseArray<View> mViews = new SparseArray<>();

        ViewHolder(View item) {
            mItem = item;
        }

        @SuppressWarnings("unchecked")
        private <V extends View> V getView(int id) {
            View v = mViews.get(id);
            if (v == null) {
                v = mItem.findViewById(id);
                mViews.put(id, v);
            }
            // The cast is unchecked, so asking for the wrong view type, such as setText on an
            // ImageView id, throws ClassCastException in the caller.
            return (V) v;
        }

        public void setImageResource(int viewId, int resId) {
            ImageView iv = getView(viewId);
            iv.setImageResource(resId);
        }

        public void setText(int viewId, CharSequence text) {
            TextView tv = getView(viewId);
            tv.setText(text);
        }
    }
}
