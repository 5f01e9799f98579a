/*
 * Lists patrol entries, each a Map, in a RecyclerView with a title built from polygonName and
 * polygonNumber and a radio button that mirrors a position-to-Boolean status map. The adapter
 * keeps the caller's map reference, so changes the caller makes to that map show on the next bind.
 * Three getters walk the map by keys 0 to size-1 and join the id, number or name of checked rows
 * with commas, so the keys are expected to match list positions. Row clicks go to the registered
 * listener with the row's position, and setClickRadio swaps the map.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.britelin.spt.mobile.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatrolTaskAdapter extends RecyclerView.Adapter<PatrolTaskAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List mHistoryList;
    private OnItemClickListener mOnItemClickListener;
    private HashMap<Integer, Boolean> mStatus;

    public PatrolTaskAdapter(Context context, List historyList, HashMap<Integer, Boolean> status) {
        mHistoryList = historyList;
        this.mContext = context;
        mStatus = status;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_patrol_task, parent, false);
        MyViewHolder mMyViewHolder = new MyViewHolder(view);
        return mMyViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each list element must be a Map; raw types are used, so the values are read as plain
        // Objects.
        Map map = (Map) mHistoryList.get(position);

        // A present value is turned into a String by appending "". A missing or null value stays
        // null, so it takes the second branch.
        String polygonNumber = map.get("polygonNumber") == null ? null : map.get("polygonNumber") + "";

        // Example: polygonName "A" and polygonNumber 12 give "A-12"; a missing or empty number
        // gives "A"; a missing name prints as "null".
        if (polygonNumber != null && !polygonNumber.equals("")) {
            holder.mRoadNameTV.setText(map.get("polygonName") + "-" + map.get("polygonNumber"));
        } else {
            holder.mRoadNameTV.setText(map.get("polygonName") + "");
        }
        // Stores the record's id as the title view's tag.
        holder.mRoadNameTV.setTag(map.get("id"));
        // A non-null status map must hold an entry for every bound position, because the Boolean
        // it returns is unboxed here.
        if (mStatus != null && mStatus.get(position)) {
            holder.mSignRB.setChecked(true);
        } else {
            holder.mSignRB.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return mHistoryList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private RadioButton mSignRB;
        private TextView mRoadNameTV;

        public MyViewHolder(View itemView) {
            super(itemView);
            mSignRB = (RadioButton) itemView.findViewById(R.id.rb_sign);
            mRoadNameTV = (TextView) itemView.findViewById(R.id.tv_road_name);
            // Attached once per holder; it reports the holder's position at click time, so the
            // listener must be set before the first click.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.setOnItemClickListener(v, getPosition());
                }
            });
        }
    }

    /**
     * 获取已选择id
     */
    public String getCheckDataId() {
        // Example: status {0:true, 1:false, 2:true} with ids 5, 6, 7 gives "5,7"; no checked rows,
        // or a null list or map, give "". Each key from 0 to size-1 needs a non-null value,
        // because it is unboxed in the comparison.
        String ids = "";

        if (mHistoryList != null && mStatus != null) {
            for (int i = 0; i < mStatus.size(); i++) {
                Boolean bo = mStatus.get(i);
                if (bo == true) {
                    Map map = (Map) mHistoryList.get(i);
                    // The first match is written without a leading comma, and later ones are
                    // appended after one.
                    if (ids.equals("")) {
                        ids = "" + map.get("id");
                    } else {
                        ids = ids + "," + map.get("id");
                    }
                }
            }
        }
        return ids;

    }

    /**
     * 获取已选择的编号
     */
    public String getCheckDatapolygonNumber() {
        // Same walk as getCheckDataId, but it joins polygonNumber values; a missing number shows
        // as "null" in the result.
        String ids = "";

        if (mHistoryList != null && mStatus != null) {
            for (int i = 0; i < mStatus.size(); i++) {
                Boolean bo = mStatus.get(i);
                if (bo == true) {
                    Map map = (Map) mHistoryList.get(i);
                    if (ids.equals("")) {
                        ids = "" + map.get("polygonNumber");
                    } else {
                        ids = ids + "," + map.get("polygonNumber");
                    }
                }
            }
        }
        return ids;

    }

    /**
     * 获取已选择的名称
     */
    public String getCheckDatapolygonName() {
        // Same walk again, joining polygonName values.
        String ids = "";

        if (mHistoryList != null && mStatus != null) {
            for (int i = 0; i < mStatus.size(); i++) {
                Boolean bo = mStatus.get(i);
                if (bo == true) {
                    Map map = (Map) mHistoryList.get(i);
                    if (ids.equals("")) {
                        ids = "" + map.get("polygonName");
                    } else {
                        ids = ids + "," + map.get("polygonName");
                    }
                }
            }
        }
        return ids;

    }

    /**
     * Only swaps the map reference; the radio buttons change on the next bind.
     */
    public void setClickRadio(HashMap<Integer, Boolean> status) {
        mStatus = status;

    }

    /**
     * 设置Item点击监听
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }
}
