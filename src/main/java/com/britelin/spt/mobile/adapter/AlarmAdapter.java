/*
 * Shows a list of alarm records, each a JSONObject in a JSONArray, as rows inflated from
 * item_alarm. Binding reads name, date, distance, lon and lat from the row's object and gives
 * alternate rows different background colours. A tap on a row goes to the listener given through
 * setOnItemClickListener, which must be set before any row is clicked.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;

public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private JSONArray mData;

    public AlarmAdapter(Context mContext, JSONArray mData) {
        this.mContext = mContext;
        this.mData = mData;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //填充布局，将单个条目布局传入ViewHolder的构造方法中
        View view = mInflater.inflate(R.layout.item_alarm, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view); //在ViewHolder构造方法中进行条目布局控件的父容器的处理
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //子布局中设置数据显示，和点击事件
        //多处理，分隔条的颜色设置，通过奇数偶数设置
        if (position % 2 == 0) {
            // Every bind sets the colour explicitly, so a recycled view never keeps the colour of
            // the position it showed before.
            holder.firecolorll.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.firecolorll.setBackgroundColor(Color.parseColor("#f6f6f6"));
        }
        // Each element is cast to JSONObject, and every key is read as a string; fastjson's
        // getString gives null when a key is missing.
        JSONObject jsonObject = (JSONObject) mData.get(position);
        holder.tv_name.setText(jsonObject.getString("name"));
        holder.date.setText(jsonObject.getString("date"));
        holder.distance.setText(jsonObject.getString("distance"));
        // Coordinates are shown longitude first: lon 116.3 and lat 39.9 give "116.3/39.9".
        holder.adress.setText(jsonObject.getString("lon") + "/" + jsonObject.getString("lat"));
    }

    @Override
    public int getItemCount() {
        // The row count follows the array held at this moment, so the array passed in must not be
        // null.
        return mData.size();
    }

    //对外公开的数据修改方法
    public void setData(JSONArray ja) {
        // Only swaps the array reference; rows already on screen change at the next notify call or
        // rebind.
        mData = ja;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        //条目布局文件item_alarm.xml中的控件
        private TextView tv_name;
        private TextView date;
        private TextView distance;
        private TextView adress;
        private LinearLayout firecolorll;
        private View view; //view为整个条目布局

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            //根据id查找条目布局中的控件并对其进行初始化
            tv_name = (TextView) itemView.findViewById(R.id.name);
            distance = (TextView) itemView.findViewById(R.id.distance);
            adress = (TextView) itemView.findViewById(R.id.adress);
            date = (TextView) itemView.findViewById(R.id.date);
            firecolorll = (LinearLayout) itemView.findViewById(R.id.firecolorll);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//传出点击监听事件
                    // The position is read when the tap happens, not at construction, so a
                    // recycled holder reports the row it shows now.
                    mOnItemClickListener.setOnItemClickListener(view, getPosition());
                }
            });
        }
    }

    //定义一个监听器的接口
    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    /**
     * Stays null until setOnItemClickListener is called.
     */
    private OnItemClickListener mOnItemClickListener;

    //定义一个设置监听器的方法
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
