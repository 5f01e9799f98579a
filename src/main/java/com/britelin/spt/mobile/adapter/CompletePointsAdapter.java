/*
 * Binds a list of JSON point records to rows inflated from widget_point_list, each row showing a
 * one-based sequence label, a point name and a check box for finished points. Each bind records
 * its holder in a map keyed by position and adds its item view to a list once, and
 * getViewHolderMap hands that map to callers. setPointList replaces the backing list but does not
 * notify the RecyclerView, so the caller has to request a refresh itself.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompletePointsAdapter extends RecyclerView.Adapter<CompletePointsAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<JSONObject> mData;
    private List<View> mView = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private Map viewHolderMap = new HashMap();

    public CompletePointsAdapter(Context context, List<JSONObject> jsonArray) {
        mData = jsonArray;
        mInflater = LayoutInflater.from(context);
    }

    public Map getViewHolderMap() {
        return viewHolderMap;
    }

    public void setPointList(List<JSONObject> list) {
        this.mData = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.widget_point_list, parent, false);
        ViewHolder mViewHodler = new ViewHolder(view);
        return mViewHodler;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (mData != null) {
            if (mData.size() > 0) {
                // Entries are keyed by adapter position and this class only ever adds, so a
                // recycled holder rebound at a new position also stays under its old key until
                // that key is bound again.
                viewHolderMap.put(position, holder);
                JSONObject jsonObject = mData.get(position);
                // The label is one-based, so position 0 shows "1.桩点编号：" and position 4 shows
                // "5.桩点编号：".
                holder.mRoadTitleTV.setText((position + 1) + ".桩点编号：");
                // The point_name value is preferred, and when it is null or empty the
                // regoin_number value is shown instead.
                if (!TextUtils.isEmpty(jsonObject.getString("point_name"))) {
                    holder.mRoadNameTV.setText(jsonObject.getString("point_name"));
                } else {
                    holder.mRoadNameTV.setText(jsonObject.getString("regoin_number"));
                }

                // The flag arrives as a string and is parsed, so a missing or non-numeric
                // is_finish makes Integer.valueOf throw NumberFormatException. "1" checks the box
                // and "0" clears it, and both branches set the box so a recycled row drops its
                // earlier state.
                int isFinish = Integer.valueOf(jsonObject.getString("is_finish"));
                if (isFinish > 0) {
                    holder.cb.setChecked(true);
                } else {
                    holder.cb.setChecked(false);
                }
            }
        }

        // The contains check keeps each item view in the list only once when a recycled holder is
        // bound again.
        if (!mView.contains(holder.itemView)) {
            mView.add(holder.itemView);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int post);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mRoadTitleTV, mRoadNameTV, mStatusTV;
        public CheckBox cb;

        public ViewHolder(View itemView) {
            super(itemView);
            mRoadTitleTV = (TextView) itemView.findViewById(R.id.tv_road_title);
            mRoadNameTV = (TextView) itemView.findViewById(R.id.tv_road_name);
            mStatusTV = (TextView) itemView.findViewById(R.id.tv_status);
            cb = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }
}
