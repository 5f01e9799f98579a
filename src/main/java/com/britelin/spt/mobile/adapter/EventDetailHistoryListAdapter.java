/*
 * Lists attached file names from a list of maps in a ListView, reusing convertView through a
 * tagged holder. The button in each row is hidden on every bind, so the list can only be viewed,
 * and the click listener passed to the constructor is only stored. setData swaps the list without
 * notifying, so the caller must call notifyDataSetChanged.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.britelin.spt.mobile.R;

import java.util.List;
import java.util.Map;

public class EventDetailHistoryListAdapter extends BaseAdapter {
    private List mJsonArray;
    private View.OnClickListener onClickListener;
    private LayoutInflater mInflater;

    public EventDetailHistoryListAdapter(Context mContext, List jsonArray, View.OnClickListener onClickListener) {
        mJsonArray = jsonArray;
        this.onClickListener = onClickListener;
        mInflater = LayoutInflater.from(mContext);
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Each element must be a Map or the cast throws ClassCastException.
        Map jsonObject = (Map) mJsonArray.get(i);
        if (view == null) {
            view = mInflater.inflate(R.layout.item_eventdetaillist, null);
            viewHolder = new ViewHolder(view);
            // The holder is stored as the view's tag so a recycled convertView skips the
            // findViewById lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The value is joined with "", so a missing filename key shows the text "null".
        viewHolder.item_eventdetaillist_tv.setText(jsonObject.get("filename") + "");
        // Hidden on every bind, so no recycled view shows the button.
        viewHolder.btn.setVisibility(View.GONE);
        return view;
    }

    public void setData(List jsonArray){
        mJsonArray = jsonArray;
    }

    class ViewHolder {
        public TextView item_eventdetaillist_tv;
        public Button btn;

        public ViewHolder(View view) {
            item_eventdetaillist_tv = (TextView) view.findViewById(R.id.item_eventdetaillist_tv);
            btn = (Button) view.findViewById(R.id.item_eventdetaillist_btn);
        }
    }
}
