/*
 * Shows a list of Configs as rows holding a name and a radio button. Each row's checked state
 * comes from a position-keyed map, and its background selector is chosen from the config's
 * getValB() code. Tapping a row passes its position to the registered listener; the listener
 * decides the new states and hands a map back through setClickRadio.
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
import com.britelin.spt.mobile.entity.Configs;

import java.util.HashMap;
import java.util.List;

/**
 * 类描述: 注册标记Adapter
 */
public class SignAdapter extends RecyclerView.Adapter<SignAdapter.ViewHolder> {

    private List<Configs> mData;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Maps row position to checked state; null leaves every row unchecked. When non-null it needs
     * an entry for each bound position, because the Boolean is unboxed in onBindViewHolder.
     */
    private HashMap<Integer,Boolean> mStatus;

    // 定义接口
    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }
    private OnItemClickListener mOnItemClickListener;

    // 编写set方法
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public SignAdapter(Context mContext,List<Configs> mData,HashMap<Integer,Boolean> mStatus) {
        this.mData = mData;
        this.mContext = mContext;
        this.mStatus = mStatus;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public SignAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_sign, parent, false);
        ViewHolder mViewHodler = new ViewHolder(view);
        return mViewHodler;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Configs mConfigs = mData.get(position);
        holder.mSignNameTV.setText(mConfigs.getVal());
        // Both branches set the state so a recycled row never keeps the previous row's check.
        if (mStatus != null && mStatus.get(position)){
            holder.mContentRB.setChecked(true);
        } else {
            holder.mContentRB.setChecked(false);
        }
        // Matches the code as a string: for example "-1" selects the vacation selector, and any
        // unlisted code falls back to the same work selector as "0".
        switch(mConfigs.getValB()){
            case "0" :
                holder.mContentRB.setBackground(mContext.getResources().getDrawable(R.drawable.selector_work));
                break;
            case "1" :
                holder.mContentRB.setBackground(mContext.getResources().getDrawable(R.drawable.selector_patrol));
                break;
            case "2" :
                holder.mContentRB.setBackground(mContext.getResources().getDrawable(R.drawable.selector_evection));
                break;
            case "-1" :
                holder.mContentRB.setBackground(mContext.getResources().getDrawable(R.drawable.selector_vacation));
                break;
            case "-2" :
                holder.mContentRB.setBackground(mContext.getResources().getDrawable(R.drawable.selector_leave));
                break;
            default :
                holder.mContentRB.setBackground(mContext.getResources().getDrawable(R.drawable.selector_work));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Replaces the whole map without notifying the RecyclerView, so the caller must refresh the
     * list.
     */
    public void setClickRadio(HashMap<Integer, Boolean> map) {
        this.mStatus = map;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mSignNameTV;
        private RadioButton mContentRB;

        public ViewHolder(View itemView) {
            super(itemView);
            mContentRB = (RadioButton) itemView.findViewById(R.id.rb_sign);
            mSignNameTV = (TextView) itemView.findViewById(R.id.tv_sign_name);
            // The whole row, not only the radio button, takes the click.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must be set before the first tap, since it is called without a
                    // null check.
                    mOnItemClickListener.setOnItemClickListener(v,getPosition());
                }
            });
        }
    }
}
