/*
 * Shows population survey history records from a fastjson array in a ListView, one
 * item_population_show_history row per JSONObject. Each row shows a heading made of two time
 * fields, the inquirer and the coordinates. Recycled rows reuse the view holder kept in their tag,
 * and setData swaps the array without notifying the list.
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

public class PopulationShowHistoryAdapter extends BaseAdapter {
    private JSONArray mJsonArray;
    private LayoutInflater mInflater;

    public PopulationShowHistoryAdapter(Context context, JSONArray jsonArray) {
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
        // Each element must be a JSONObject; a missing key prints as "null".
        JSONObject json = (JSONObject) mJsonArray.get(i);
        ViewHolder viewHolder;
        // Inflation and holder lookup happen only for new rows; reused rows take the holder from
        // their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_population_show_history, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The two time values are joined by one space; if either one is missing, "null" appears in
        // its place.
        viewHolder.timeTextView.setText(json.getString("creationTime") + " " + json.getString("endCountTime"));
        viewHolder.tv_1.setText("调查人：" + json.getString("inquirer"));
        viewHolder.tv_2.setText("调查经度(x)：" + json.getString("observationPointLon"));
        viewHolder.tv_3.setText("调查纬度(y)：" + json.getString("observationPointLat"));
        return convertView;
    }

    /**
     * Only replaces the array reference.
     */
    public void setData(JSONArray jsonArray) {
        mJsonArray = jsonArray;
    }

    /**
     * Caches the four text views of one inflated row.
     */
    class ViewHolder {
        public TextView timeTextView;
        public TextView tv_1;
        public TextView tv_2;
        public TextView tv_3;

        public ViewHolder(View view) {
            this.timeTextView = (TextView) view.findViewById(R.id.timeTextView);
            this.tv_1 = (TextView) view.findViewById(R.id.tv_1);
            this.tv_2 = (TextView) view.findViewById(R.id.tv_2);
            this.tv_3 = (TextView) view.findViewById(R.id.tv_3);
        }
    }
}
