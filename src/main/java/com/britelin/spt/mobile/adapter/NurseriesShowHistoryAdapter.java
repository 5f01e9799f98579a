/*
 * Shows a fastjson array of history records as list rows built from item_xiaoban, and a type
 * string chooses which JSON keys fill which text views. For each row, getView reuses a recycled
 * row through the view holder kept in its tag, then the switch on mType writes a heading and two
 * or four labelled fields. setData swaps the array and the type together but does not notify the
 * list itself.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;

public class NurseriesShowHistoryAdapter extends BaseAdapter {
    private JSONArray mJsonArray;
    private LayoutInflater mInflater;
    private String mType;

    /**
     * The type must be one of the three cases handled in getView and must not be null, because a
     * switch on a null String throws NullPointerException.
     */
    public NurseriesShowHistoryAdapter(Context context, JSONArray jsonArray, String type) {
        mType = type;
        mJsonArray = jsonArray;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return mJsonArray.size();
    }

    @Override
    public Object getItem(int i) {
        return mJsonArray.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Each element must be a JSONObject; getString returns null for a missing key, so a row
        // then shows its label followed by "null".
        JSONObject json = (JSONObject) mJsonArray.get(i);
        XiaoBanViewHolder viewHolder;
        // A null convertView means no row is free to reuse, so one is inflated and its holder is
        // stored in the tag so that later reuse skips findViewById.
        if (convertView == null) {
            // Inflated without a parent, so the root layout parameters from the XML are not
            // applied.
            convertView = mInflater.inflate(R.layout.item_xiaoban, null);
            viewHolder = new XiaoBanViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (XiaoBanViewHolder) convertView.getTag();
        }
        switch (mType) {
            case "seedCollect":
                viewHolder.timeTextView.setText(json.getString("createDate"));
                viewHolder.tv_1.setText("林种名称：" + json.getString("col1"));
                viewHolder.tv_2.setText("地形名称：" + json.getString("col5"));
                // These two types use only two fields, so the last two views are hidden.
                viewHolder.tv_3.setVisibility(View.GONE);
                viewHolder.tv_4.setVisibility(View.GONE);
                break;
            case "workTask":
                // workTask rows use "year" as their heading instead of a creation date.
                viewHolder.timeTextView.setText(json.getString("year"));
                viewHolder.tv_1.setText("乡镇（林场）：" + json.getString("col1"));
                viewHolder.tv_2.setText("林种名称：" + json.getString("col7"));
                viewHolder.tv_3.setVisibility(View.GONE);
                viewHolder.tv_4.setVisibility(View.GONE);
                break;
            case "subCompartment":
                viewHolder.timeTextView.setText(json.getString("createDate"));
                viewHolder.tv_1.setText("调查者：" + json.getString("col2"));
                viewHolder.tv_2.setText("位置：" + json.getString("col3"));
                // Rows are reused across setData calls that change the type, so a row hidden by
                // another type must be made visible again here.
                viewHolder.tv_3.setVisibility(View.VISIBLE);
                viewHolder.tv_4.setVisibility(View.VISIBLE);
                viewHolder.tv_3.setText("林种名称：" + json.getString("col5"));
                viewHolder.tv_4.setText("小班面积：" + json.getString("col4"));
                break;
        }
        return convertView;
    }

    /**
     * Replaces the array and the type only; rows already on screen keep their old content until
     * the list redraws.
     */
    public void setData(JSONArray jsonArray, String type) {
        mJsonArray = jsonArray;
        mType = type;
    }

    /**
     * Caches the five text views of one inflated row.
     */
    class XiaoBanViewHolder {
        public TextView timeTextView;
        public TextView tv_1;
        public TextView tv_2;
        public TextView tv_3;
        public TextView tv_4;

        public XiaoBanViewHolder(View view) {
            this.timeTextView = (TextView) view.findViewById(R.id.timeTextView);
            this.tv_1 = (TextView) view.findViewById(R.id.tv_1);
            this.tv_2 = (TextView) view.findViewById(R.id.tv_2);
            this.tv_3 = (TextView) view.findViewById(R.id.tv_3);
            this.tv_4 = (TextView) view.findViewById(R.id.tv_4);
        }
    }
}
