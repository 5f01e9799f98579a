/*
 * Backs a ListView of forensics records, each a map whose bh, mj and zt values fill three text
 * views of item_point_show_forensics_detail. getView reuses a recycled row together with the
 * ViewHolder cached in its tag, and inflates only when no row is passed in. The zt text also sets
 * its own colour: 未取证 is shown in red and any other value in color2.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britelin.spt.mobile.R;

import java.util.List;
import java.util.Map;

public class ForensicsDetailAdapter extends BaseAdapter {

    /**
     * Held by reference; getCount and getView read it directly, so changes to the list appear
     * after notifyDataSetChanged.
     */
    private List<Map<String, String>> mJsonArray;

    private Context mcontex;
    private LayoutInflater mInflater;

    public ForensicsDetailAdapter(Context context, List<Map<String, String>> list) {
        this.mJsonArray = list;
        this.mcontex = context;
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
        // The row id is just the position, so ids do not stay with an item when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Map<String, String> map = mJsonArray.get(i);
        ViewHolder holder;

        if (view == null) {
            //列表自定义界面
            view = mInflater.inflate(R.layout.item_point_show_forensics_detail, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Concatenating with an empty string turns a missing key into the text null instead of
        // throwing.
        holder.item_point_show_forensics_detail_bh.setText("" + map.get("bh"));
        holder.item_point_show_forensics_detail_mj.setText("" + map.get("mj"));

        // Every map must contain zt, since equals is called on its value. The colour is set in
        // both branches because the row may be recycled from an item in the other state.
        if(map.get("zt").equals("未取证")){
            holder.item_point_show_forensics_detail_zt.setTextColor(mcontex.getResources().getColor(R.color.red));
        }else{
            holder.item_point_show_forensics_detail_zt.setTextColor(mcontex.getResources().getColor(R.color.color2));
        }

        holder.item_point_show_forensics_detail_zt.setText("" + map.get("zt"));

        return view;
    }

    class ViewHolder {  //添加这个类，用于缓存组件
        public TextView item_point_show_forensics_detail_zt;
        public TextView item_point_show_forensics_detail_mj;
        public TextView item_point_show_forensics_detail_bh;

        public ViewHolder(View view) {
            item_point_show_forensics_detail_zt = (TextView) view.findViewById(R.id.item_point_show_forensics_detail_zt);
            item_point_show_forensics_detail_mj = (TextView) view.findViewById(R.id.item_point_show_forensics_detail_mj);
            item_point_show_forensics_detail_bh = (TextView) view.findViewById(R.id.item_point_show_forensics_detail_bh);
        }
    }
}
