/*
 * Binds each JSONObject of a fastjson JSONArray to a row showing its "what" string, and keeps one
 * row highlighted. The index in temp marks the highlighted row. A tap moves temp to the tapped
 * row, rebinds the old and new rows, then reports the tap through OnItemClickListener. setTemp and
 * setListData change state without refreshing any row on their own.
 */
package com.britelin.spt.mobile.activity.ElectronicNetBar;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;

import java.text.DecimalFormat;

class MapSurveyAdapter extends RecyclerView.Adapter<MapSurveyAdapter.ViewHolder>  {
    private OnItemClickListener mOnItemClickListener;
    /**
     * Position of the highlighted row; it starts at 0, so the first row is highlighted until a tap
     * or setTemp changes it.
     */
    private int temp = 0;
    private int beforetemp = -1;
    private JSONArray list;
    private DecimalFormat dff = new DecimalFormat("#0.00");

    public MapSurveyAdapter(JSONArray list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    //第一步：创建ViewHolder
    @Override
    public MapSurveyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //第二步：得到view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_map, parent, false);
        ViewHolder viewHodle = new ViewHolder(view);
        return viewHodle;
    }

    //第三步为item子控件赋值
    @Override
    public void onBindViewHolder(final MapSurveyAdapter.ViewHolder holder, final int position) {
        try {
            JSONObject jo = (JSONObject) list.get(position);
            holder.maphowmuch.setText(jo.getString("what"));
            // Each bind sets both the color and the dibang visibility, since a recycled holder
            // still shows whatever the row it last displayed had.
            if (position == temp) {
                holder.maphowmuch.setTextColor(Color.parseColor("#16A153"));
                holder.dibang.setVisibility(View.VISIBLE);
            } else {
                holder.maphowmuch.setTextColor(Color.parseColor("#333333"));
                holder.dibang.setVisibility(View.GONE);
            }
            holder.maphowmuch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: with temp 0, tapping row 3 sets beforetemp to 0 and temp to 3, so
                    // row 3 rebinds highlighted and row 0 rebinds plain; tapping the already
                    // highlighted row notifies that row twice.
                    beforetemp = temp;
                    temp = position;
                    notifyItemChanged(temp);
                    notifyItemChanged(beforetemp);
                    mOnItemClickListener.setOnItemClickListener(view, position);
                }
            });
        } catch (Exception e) {

        }
    }

    //第四部：Item总数
    @Override
    public int getItemCount() {
        return list.size();
    }


    //第二步：创建一个subView方便从条目布局里面找view
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView maphowmuch;
        View dibang;

        public ViewHolder(View itemView) {
            super(itemView);
            maphowmuch = itemView.findViewById(R.id.maphowmuch);
            dibang = itemView.findViewById(R.id.dibang);

        }
    }

    /**
     * Only replaces the array; rows show the new data once a bind or notify call happens.
     */
    public void setListData(JSONArray listData) {
        this.list = listData;
    }
}
