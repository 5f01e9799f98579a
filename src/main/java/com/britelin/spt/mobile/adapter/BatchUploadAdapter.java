/*
 * Shows a list of saved field records as RecyclerView rows, each with a time, two to four labelled
 * fields and a selection icon. mType picks which JSON columns fill the rows and which form
 * activity opens when the user taps the inner layout. mChoices is a Boolean array parallel to
 * mJsonArray and decides whether each row shows the selected or unselected icon. Plain taps and
 * long presses on a whole row go to caller-set listeners with the row position. setData and
 * setChoices swap the backing arrays but leave the refresh to the caller.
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
import com.britelin.spt.mobile.activity.NurtureWorkActivity;
import com.britelin.spt.mobile.activity.SeedCollectionActivity;
import com.britelin.spt.mobile.activity.SmallCassSurveyActivity;

public class BatchUploadAdapter extends RecyclerView.Adapter<BatchUploadAdapter.XiaoBanViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Rows to show; each entry must be a JSONObject, since onBindViewHolder casts it, and the keys
     * it needs depend on mType.
     */
    private JSONArray mJsonArray;
    /**
     * Selection flags parallel to mJsonArray: there must be one entry per row and each must be a
     * Boolean, because onBindViewHolder casts mChoices.get(position) to choose the icon.
     */
    private JSONArray mChoices;
    private OnItemClickListener mOnItemClickListener;
    private OnRadioButtonItemClickListener mOnRadioButtonClickListener;
    private OnLongItemClickListener mOnLongItemClickListener;
    /**
     * Record kind, one of seedCollect, workTask or subCompartment; it picks both the fields shown
     * and the activity opened on tap.
     */
    private String mType;

    public BatchUploadAdapter(Context context, JSONArray jsonArray, String type, JSONArray choices) {
        mContext = context;
        mType = type;
        mJsonArray = jsonArray;
        mChoices = choices;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnRadioButtonItemClickListener(OnRadioButtonItemClickListener onItemClickListener) {
        mOnRadioButtonClickListener = onItemClickListener;
    }

    public void setOnLongItemClickListener(OnLongItemClickListener onLongItemClickListener) {
        mOnLongItemClickListener = onLongItemClickListener;
    }

    @Override
    public XiaoBanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_upload_xiaoban, parent, false);
        XiaoBanViewHolder xiaoBanViewHolder = new XiaoBanViewHolder(view);
        return xiaoBanViewHolder;
    }

    @Override
    public void onBindViewHolder(final BatchUploadAdapter.XiaoBanViewHolder holder, final int position) {
        final JSONObject jsonObject = (JSONObject) mJsonArray.get(position);
        // Every branch sets the tv_3 and tv_4 visibility explicitly because holders are recycled:
        // without the GONE calls, a holder last bound as subCompartment would keep showing its
        // extra lines. Each branch also resets the cb_upload tag to false.
        switch (mType) {
            case "seedCollect":
                holder.timeTextView.setText(jsonObject.getString("time"));
                holder.tv_1.setText("林种名称：" + jsonObject.getString("col1"));
                holder.tv_2.setText("地形名称：" + jsonObject.getString("col5"));
                holder.tv_3.setVisibility(View.GONE);
                holder.tv_4.setVisibility(View.GONE);
                holder.cb_upload.setTag(false);
                break;
            case "workTask":
                holder.timeTextView.setText(jsonObject.getString("time"));
                holder.tv_1.setText("乡镇（林场）：" + jsonObject.getString("col1"));
                holder.tv_2.setText("林种名称：" + jsonObject.getString("col7"));
                holder.tv_3.setVisibility(View.GONE);
                holder.tv_4.setVisibility(View.GONE);
                holder.cb_upload.setTag(false);
                break;
            // subCompartment is the only kind that fills four lines, from col2, col3, col5 and
            // then col4.
            case "subCompartment":
                holder.timeTextView.setText(jsonObject.getString("time"));
                holder.tv_1.setText("调查者：" + jsonObject.getString("col2"));
                holder.tv_2.setText("位置：" + jsonObject.getString("col3"));
                holder.tv_3.setVisibility(View.VISIBLE);
                holder.tv_4.setVisibility(View.VISIBLE);
                holder.tv_3.setText("林种名称：" + jsonObject.getString("col5"));
                holder.tv_4.setText("小班面积：" + jsonObject.getString("col4"));
                holder.cb_upload.setTag(false);
                break;
        }
        // Tapping the inner layout opens the form for this record with isWrite 1, the record's id
        // and its adapter position; the three kinds differ only in the activity class.
        holder.ll_go_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                switch (mType) {
                    case "seedCollect":
                        intent = new Intent(mContext, SeedCollectionActivity.class);
                        intent.putExtra("isWrite", 1);
                        intent.putExtra("id", jsonObject.getString("id"));
                        intent.putExtra("position", position);
                        break;
                    case "workTask":
                        intent = new Intent(mContext, NurtureWorkActivity.class);
                        intent.putExtra("isWrite", 1);
                        intent.putExtra("id", jsonObject.getString("id"));
                        intent.putExtra("position", position);
                        break;
                    case "subCompartment":
                        intent = new Intent(mContext, SmallCassSurveyActivity.class);
                        intent.putExtra("isWrite", 1);
                        intent.putExtra("id", jsonObject.getString("id"));
                        intent.putExtra("position", position);
                        break;
                }
                mContext.startActivity(intent);
            }
        });
        // The icon comes only from mChoices, so changing a selection means updating that array or
        // replacing it through setChoices, and then refreshing the row.
        if ((boolean) mChoices.get(position)) {
            holder.cb_upload.setImageResource(R.drawable.icon_select);
        } else {
            holder.cb_upload.setImageResource(R.drawable.icon_unselect);
        }
    }

    /**
     * Replaces the flag array without calling notifyDataSetChanged, so the caller must refresh the
     * list before the icons change.
     */
    public void setChoices(JSONArray choices) {
        mChoices = choices;
    }

    @Override
    public int getItemCount() {
        return mJsonArray.size();
    }

    /**
     * Holds the row's views. Clicks and long presses on the whole row go to the adapter's
     * listeners with getPosition, while the inner ll_go_activity layout gets its own handler in
     * onBindViewHolder.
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
            ll_go_activity = view.findViewById(R.id.ll_go_activity);
            timeTextView = view.findViewById(R.id.timeTextView);
            tv_1 = view.findViewById(R.id.tv_1);
            tv_2 = view.findViewById(R.id.tv_2);
            tv_3 = view.findViewById(R.id.tv_3);
            tv_4 = view.findViewById(R.id.tv_4);
            cb_upload = view.findViewById(R.id.cb_upload);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mOnItemClickListener is read at click time, so it must be set before the
                    // user taps a row.
                    mOnItemClickListener.setOnItemClickListener(v, getPosition());
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnLongItemClickListener.setOnLongItemClickListener(v, getPosition());
                    // Returning true consumes the long press, so the plain click listener does
                    // not fire when the finger lifts.
                    return true;
                }
            });
        }
    }

    /**
     * Swaps the rows and the kind together without notifying; mChoices must still cover the new
     * row count before the next bind.
     */
    public void setData(JSONArray jsonArray, String type) {
        mJsonArray = jsonArray;
        mType = type;
    }

    /**
     * Receives the tapped row view and its adapter position.
     */
    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    public interface OnRadioButtonItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    public interface OnLongItemClickListener {
        void setOnLongItemClickListener(View view, int position);
    }
}
