/*
 * Binds each string of the array to one row's text. The array is held by reference, and nothing
 * here refreshes rows when it changes. The click listener is optional and is read at click time,
 * so it may be set or replaced after rows exist.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.spt.mobile.R;

/**
 * One row per type name; a tap reports the row's position to the OnItemClickListener.
 */
public class ChooseTypeAdapter extends RecyclerView.Adapter<ChooseTypeAdapter.ViewHolder> {

    /**
     * Despite its name, this method is the click event itself, called with the tapped row's
     * adapter position.
     */
    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    private final LayoutInflater mInflater;
    private final String[] mData;
    private OnItemClickListener mOnItemClickListener;

    public ChooseTypeAdapter(Context context, String[] data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.ui_item_choose_type, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mNameTV.setText(mData[position]);
    }

    @Override
    public int getItemCount() {
        // A null array simply shows no rows.
        return mData == null ? 0 : mData.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mNameTV;

        ViewHolder(View itemView) {
            super(itemView);
            mNameTV = (TextView) itemView.findViewById(R.id.ui_tv_type_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it stays correct after rows move;
                    // NO_POSITION during pending layout is skipped.
                    int position = getAdapterPosition();
                    if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.setOnItemClickListener(v, position);
                    }
                }
            });
        }
    }
}
