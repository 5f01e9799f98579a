/*
 * Feeds a ListView with one row per forensics area: the name and type as given, plus counts of
 * all, completed and uncompleted entries. Each row map carries its entries as a JSON array string
 * under polygon, unless its a value is 00, in which case all three counts show 0 without parsing.
 * getView reuses rows through a ViewHolder stored in the view tag, and recounts the entries on
 * every bind.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.britelin.spt.mobile.R;

import java.util.List;
import java.util.Map;

public class ForensicsFragmentAdapter extends BaseAdapter {

    /**
     * Held by reference and read directly by getCount and getView, so edits show after
     * notifyDataSetChanged.
     */
    private List<Map<String, String>> mJsonArray;
    private JSONArray jsonArrayids;
    private LayoutInflater mInflater;

    public ForensicsFragmentAdapter(Context context, List<Map<String, String>> list) {
        this.mJsonArray = list;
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
        // The id is the position, not a value from the map.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Map<String, String> map = mJsonArray.get(i);
        ViewHolder holder;
        if (view == null) {
            //列表自定义界面
            view = mInflater.inflate(R.layout.item_point_show_forensics, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A missing name or type shows as the text null, because of the string concatenation.
        holder.forensics_name.setText("" + map.get("name"));
        holder.forensics_type.setText("" + map.get("type"));

        // Every map must contain a, since equals is called on its value.
        if(map.get("a").equals("00")){
            holder.forensics_all.setText("0");
            holder.forensics_complete.setText("0");
            holder.forensics_nocomplete.setText("0");
        }else{
            // Parsed again on each bind; the string has to be a JSON array of objects that each
            // carry a status value.
            JSONArray jsonArray = JSON.parseArray(map.get("polygon") + "");
            int num = 0;
            // Counts entries whose status reads exactly true. For three entries with statuses
            // true, false, true, num ends at 2, and the row shows all 3, complete 2 and not
            // complete 1.
            for (int j = 0; j < jsonArray.size(); j++){
                if(jsonArray.getJSONObject(j).getString("status").equals("true")){
                    num += 1;
                }

            }

            holder.forensics_all.setText("" + jsonArray.size());
            holder.forensics_complete.setText(""+num);
            // The uncompleted count is total minus completed, so any status other than true counts
            // as uncompleted.
            holder.forensics_nocomplete.setText(""+(jsonArray.size()-num));
        }

        return view;
    }

    class ViewHolder {  //添加这个类，用于缓存组件
        public TextView forensics_name;
        public TextView forensics_type;
        public TextView forensics_all;
        public TextView forensics_complete;
        public TextView forensics_nocomplete;
        public ViewHolder(View view) {
           forensics_name = (TextView) view.findViewById(R.id.forensics_name);
            forensics_type = (TextView) view.findViewById(R.id.forensics_type);
            forensics_all = (TextView) view.findViewById(R.id.forensics_all);
            forensics_complete = (TextView) view.findViewById(R.id.forensics_complete);
            forensics_nocomplete = (TextView) view.findViewById(R.id.forensics_nocomplete);
        }
    }
}
