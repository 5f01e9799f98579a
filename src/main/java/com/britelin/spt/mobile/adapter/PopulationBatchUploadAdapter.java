/*
 * Lists population survey records for batch upload in a RecyclerView. Each row shows a time, the
 * inquirer and the coordinates, plus a select icon whose state comes from mChoices, a parallel
 * JSONArray of Booleans indexed by position. A tap on the inner ll_go_activity area opens
 * PopulationSurveyActivity for that record, while taps and long presses on the rest of the row go
 * to the item and long-press listeners. setData and setChoices only swap references, so the two
 * arrays must be kept the same length by the caller.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.PopulationSurveyActivity;

public class PopulationBatchUploadAdapter extends RecyclerView.Adapter<PopulationBatchUploadAdapter.XiaoBanViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private OnRadioButtonItemClickListener mOnRadioButtonClickListener;
    private OnLongItemClickListener mOnLongItemClickListener;
    private JSONArray mJsonArray;
    private JSONArray mChoices;

    public PopulationBatchUploadAdapter(Context context, JSONArray jsonArray, JSONArray choices) {
        mContext = context;
        mJsonArray = jsonArray;
        mChoices = choices;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnRadioButtonItemClickListener(OnRadioButtonItemClickListener onRadioButtonItemClickListener) {
        mOnRadioButtonClickListener = onRadioButtonItemClickListener;
    }

    public void setOnLongItemClickListener(OnLongItemClickListener onLongItemClickListener) {
        mOnLongItemClickListener = onLongItemClickListener;
    }


    @Override
    public XiaoBanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_upload_xiaoban, parent, false);
        XiaoBanViewHolder mMyViewHolder = new XiaoBanViewHolder(view);
        return mMyViewHolder;
    }

    @Override
    public void onBindViewHolder(XiaoBanViewHolder holder, final int position) {
        // Final so the click listener created below can capture this record.
        final JSONObject jsonObject = (JSONObject) mJsonArray.get(position);
        holder.timeTextView.setText(jsonObject.getString("time"));
        holder.tv_1.setText("调查人：" + jsonObject.getString("inquirer"));
        holder.tv_2.setText("调查经度（x）：" + jsonObject.getString("observationPointLon"));
        holder.tv_3.setText("调查纬度（y）：" + jsonObject.getString("observationPointLat"));
        holder.tv_4.setVisibility(View.GONE);
        holder.cb_upload.setTag(false);

        // A new listener is set on each bind, capturing this bind's record and position. Taps
        // inside this area are handled here and not by the row's listener.
        holder.ll_go_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PopulationSurveyActivity.class);
                // The activity receives isWrite=1, the record's id as a String and the list
                // position as extras.
                intent.putExtra("isWrite", 1);
                intent.putExtra("id", jsonObject.getString("id"));
                intent.putExtra("position", position);
                mContext.startActivity(intent);
            }
        });

        // The choices entry at each bound position must be a non-null Boolean, because it is cast
        // and unboxed here.
        if (((Boolean) mChoices.get(position)) == true) {
            holder.cb_upload.setImageResource(R.drawable.icon_select);
        } else {
            holder.cb_upload.setImageResource(R.drawable.icon_unselect);
        }
    }

    /**
     * Replaces the selection array only; icons change on the next bind.
     */
    public void setChoices(JSONArray choices) {
        mChoices = choices;
    }

    @Override
    public int getItemCount() {
        return mJsonArray.size();
    }

    /**
     * Holds the row views; the row listeners are attached once, when the holder is created.
     */
    class XiaoBanViewHolder extends RecyclerView.ViewHolder {
        public TextView timeTextView;
        public TextView tv_1;
        public TextView tv_2;
        public TextView tv_3;
        public TextView tv_4;
        public ImageView cb_upload;
        public View view;
        public LinearLayout ll_go_activity;
        public XiaoBanViewHolder(View view) {
            super(view);
            this.view = view;
            this.ll_go_activity = (LinearLayout) view.findViewById(R.id.ll_go_activity);
            this.timeTextView = (TextView) view.findViewById(R.id.timeTextView);
            this.tv_1 = (TextView) view.findViewById(R.id.tv_1);
            this.tv_2 = (TextView) view.findViewById(R.id.tv_2);
            this.tv_3 = (TextView) view.findViewById(R.id.tv_3);
            this.tv_4 = (TextView) view.findViewById(R.id.tv_4);
            this.cb_upload = (ImageView) view.findViewById(R.id.cb_upload);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the holder's position at click time, so the item listener must be
                    // set before the first tap.
                    mOnItemClickListener.setOnItemClickListener(view, getPosition());
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The long-press listener must likewise be set before the first long press.
                    mOnLongItemClickListener.setOnLongItemClickListener(view, getPosition());
                    // Returning true consumes the long press, so the ordinary click listener
                    // does not fire when the finger lifts.
                    return true;
                }
            });
        }
    }

    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    public interface OnRadioButtonItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    public interface OnLongItemClickListener {
        void setOnLongItemClickListener(View view, int position);
    }

    /**
     * Replaces the record array; mChoices needs an entry for every new position before the rows
     * bind.
     */
    public void setData(JSONArray jsonArray) {
        mJsonArray = jsonArray;
    }
}
