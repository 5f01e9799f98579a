/*
 * Lists warning choices as rows of a radio button and text; each row's JSON gives the label and a
 * warning kind that picks the button's background. Checked state lives in a position-to-Boolean
 * map owned by the caller and replaced through setClickRadio. Taps are only forwarded to a
 * listener, so the caller updates the map and refreshes the list.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;

import java.util.HashMap;
import java.util.List;

public class CallWarningAdapter extends RecyclerView.Adapter<CallWarningAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Maps an adapter position to whether its radio button shows as checked; a position counts as
     * checked only when its entry is true.
     */
    private HashMap<Integer, Boolean> mStatus;
    private List<JSONObject> mData;

    private OnItemClickListener mOnItemClickListener;

    public CallWarningAdapter(Context context, List<JSONObject> data, HashMap<Integer, Boolean> status) {
        mData = data;
        mContext = context;
        mStatus = status;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_call_warning, parent, false);
        ViewHolder mViewHodler = new ViewHolder(view);
        return mViewHodler;
    }

    @Override
    public void onBindViewHolder(CallWarningAdapter.ViewHolder holder, int position) {
        final JSONObject jsonObject = mData.get(position);
        holder.tv_call_warning.setText(jsonObject.getString("text"));
        // A null map leaves every button unchecked. The check state is set on every bind because
        // holders are recycled and would otherwise keep an earlier row's state.
        if (mStatus != null && mStatus.get(position) == true) {
            holder.rb_call_warning.setChecked(true);
        } else {
            holder.rb_call_warning.setChecked(false);
        }
        // The warning field picks the background selector. fire, sick_insect, deforestation and
        // security each have their own, and any other value falls back to the fire selector.
        switch (jsonObject.getString("warning")) {
            case "fire":
                holder.rb_call_warning.setBackground(mContext.getResources().getDrawable(R.drawable.selector_fire));
                break;
            case "sick_insect":
                holder.rb_call_warning.setBackground(mContext.getResources().getDrawable(R.drawable.selector_sick_insect));
                break;
            case "deforestation":
                holder.rb_call_warning.setBackground(mContext.getResources().getDrawable(R.drawable.selector_deforestation));
                break;
            case "security":
                holder.rb_call_warning.setBackground(mContext.getResources().getDrawable(R.drawable.selector_security));
                break;
            default:
                holder.rb_call_warning.setBackground(mContext.getResources().getDrawable(R.drawable.selector_fire));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private RadioButton rb_call_warning;
        private TextView tv_call_warning;

        public ViewHolder(View itemView) {
            super(itemView);
            rb_call_warning = (RadioButton) itemView.findViewById(R.id.rb_call_warning);
            tv_call_warning = (TextView) itemView.findViewById(R.id.tv_call_warning);
            // Row taps forward the view and getPosition to mOnItemClickListener, which must be set
            // before the first tap.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.setOnItemClickListener(v, getPosition());
                }
            });
        }
    }

    /**
     * Replaces the status map but does not refresh; call notifyDataSetChanged afterwards so the
     * radio buttons show the new state.
     */
    public void setClickRadio(HashMap<Integer, Boolean> status) {
        mStatus = status;
    }

    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
