/*
 * Binds a fastjson JSONArray of message objects to item_history_message rows in a RecyclerView.
 * Each row shows the year-month and day cut from sendtime, the title with a suffix chosen by type,
 * the content, and a marker that appears unless status is 1. A tap on a row goes to the registered
 * OnItemClickListener with that row's position. setData only swaps the array reference, so the
 * caller refreshes the list.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;

public class HistoryMessageAdapter extends RecyclerView.Adapter<HistoryMessageAdapter.ViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater inflater;
    /**
     * Each element is cast to JSONObject on bind, so the array must hold parsed objects rather
     * than plain strings.
     */
    private JSONArray mData;

    public HistoryMessageAdapter(Context context, JSONArray data) {
        mData = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public HistoryMessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_history_message, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HistoryMessageAdapter.ViewHolder holder, int position) {
        JSONObject jsonObject = (JSONObject)mData.get(position);
        Log.d("qwerqwer",""+jsonObject);
        // A sendtime shaped yyyy-MM-dd… gives yyyy-MM from characters 0–7 and dd from characters
        // 8–10, so any non-null value must be at least 10 characters long.
        if(jsonObject.getString("sendtime")!=null){
            holder.yermonth.setText(""+jsonObject.getString("sendtime").substring(0,7));
            holder.dayday.setText(""+jsonObject.getString("sendtime").substring(8,10));

        }
        // If type is missing, getString returns null and equals throws; the catch then gives the
        // same suffix as PATROL and unknown types.
        try {
            String type = jsonObject.getString("type");
            if (type.equals("PATROL")){
                holder.tv_1.setText(jsonObject.getString("title")+"(巡护通知)");
            }else if(type.equals("CAMERA")){
                holder.tv_1.setText(jsonObject.getString("title")+"(红外通知)");
            }else if(type.equals("FIRE")){
                holder.tv_1.setText(jsonObject.getString("title")+"(防火通知)");
            }else if(type.equals("CAMERATASK")){
                holder.tv_1.setText(jsonObject.getString("title")+"(红外通知)");
            }else if(type.equals("INDEVICEINFO")){
                holder.tv_1.setText(jsonObject.getString("title")+"(人类活动干扰通知)");
            }else{
                holder.tv_1.setText(jsonObject.getString("title")+"(巡护通知)");
            }
        }catch(Exception e){
            holder.tv_1.setText(jsonObject.getString("title")+"(巡护通知)");
        }
        holder.tv_2.setText(jsonObject.getString("content"));
        // Comparing from Integer.valueOf(1) keeps a missing status from throwing; null or any
        // value other than 1 shows the marker.
        if(Integer.valueOf(1).equals(jsonObject.getInteger("status"))){//已读
            holder.iv_new.setVisibility(View.GONE);
        }else{//未读
            holder.iv_new.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_1;
        private TextView tv_2;
        private TextView yermonth;
        private TextView dayday;
        private ImageView iv_new;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_1 = (TextView) itemView.findViewById(R.id.tv_1);
            tv_2 = (TextView) itemView.findViewById(R.id.tv_2);
            yermonth = (TextView) itemView.findViewById(R.id.yermonth);
            dayday = (TextView) itemView.findViewById(R.id.dayday);
            iv_new = (ImageView) itemView.findViewById(R.id.iv_new);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is used with no null check, so setOnItemClickListener has to be
                    // called before any row can be tapped.
                    mOnItemClickListener.setOnItemClickListener(view,getPosition());
                }
            });
        }
    }

    public void setData(JSONArray jsonArray){
        mData = jsonArray;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener{
        void setOnItemClickListener(View view,int position);
    }
}
