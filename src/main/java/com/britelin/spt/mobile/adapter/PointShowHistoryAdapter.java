/*
 * Shows patrol point history records from a fastjson array in a ListView, one
 * item_point_show_history row per JSONObject. Each row gets a date heading and five labelled
 * fields read from fixed keys. Recycled rows reuse the view holder kept in their tag, and setData
 * swaps the array without notifying the list.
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

public class PointShowHistoryAdapter extends BaseAdapter {
    private JSONArray mJsonArray;
    private LayoutInflater mInflater;

    public PointShowHistoryAdapter(Context context, JSONArray jsonArray) {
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
        // Each element must be a JSONObject; a missing key gives null, which prints as "null"
        // after its label.
        JSONObject json = (JSONObject) mJsonArray.get(i);
        ViewHolder viewHolder;
        // The holder is made once per inflated row, so reused rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_point_show_history, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.timeTextView.setText(json.getString("date"));
        viewHolder.tv_1.setText("任务桩点: " + json.getString("points"));
        viewHolder.tv_2.setText("核查桩点: " + json.getString("aspoints"));
        // The distance is shown as given with "KM" appended and no numeric formatting, so "3.5"
        // gives "3.5KM" and a missing value gives "nullKM".
        viewHolder.tv_3.setText("轨迹长度: " + json.getString("distance") + "KM");
        viewHolder.tv_4.setText("任务长度: " + json.getString("totaldistance") + "KM");
        // The label is padded with spaces so it lines up with the four-character labels above it.
        viewHolder.tv_5.setText("状        态: " + json.getString("assess"));
        return convertView;
    }

    /**
     * Only replaces the array reference; the list redraws the new data only when told to.
     */
    public void setData(JSONArray jsonArray) {
        mJsonArray = jsonArray;
    }

    /**
     * Caches the six text views of one inflated row.
     */
    class ViewHolder {
        public TextView timeTextView;
        public TextView tv_1;
        public TextView tv_2;
        public TextView tv_3;
        public TextView tv_4;
        public TextView tv_5;

        public ViewHolder(View view) {
            this.timeTextView = (TextView) view.findViewById(R.id.timeTextView);
            this.tv_1 = (TextView) view.findViewById(R.id.tv_1);
            this.tv_2 = (TextView) view.findViewById(R.id.tv_2);
            this.tv_3 = (TextView) view.findViewById(R.id.tv_3);
            this.tv_4 = (TextView) view.findViewById(R.id.tv_4);
            this.tv_5 = (TextView) view.findViewById(R.id.tv_5);
        }
    }
}
