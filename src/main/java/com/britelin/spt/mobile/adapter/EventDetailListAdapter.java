/*
 * Lists attached file names from a list of maps in a ListView, reusing convertView through a
 * tagged holder. Each row's button sends a message to the static handler in EventDetailActivity
 * carrying the row index, which hands the action to that activity. setData swaps the list without
 * notifying.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.EventDetailActivity;

import java.util.List;
import java.util.Map;

public class EventDetailListAdapter extends BaseAdapter {
    private List mJsonArray;
    private View.OnClickListener onClickListener;
    private LayoutInflater mInflater;

    public EventDetailListAdapter(Context mContext, List jsonArray, View.OnClickListener onClickListener) {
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Each element must be a Map. A missing filename key shows as "null" because the value is
        // joined with "".
        Map jsonObject = (Map) mJsonArray.get(i);
        if (view == null) {
            view = mInflater.inflate(R.layout.item_eventdetaillist, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.item_eventdetaillist_tv.setText(jsonObject.get("filename") + "");
        // A fresh listener is attached on each bind and captures the final i, so a recycled view
        // always reports the row it currently shows.
        viewHolder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message message = new Message();
                // The row index goes as a string, so tapping the third row sends "2" with what set
                // to 3. The activity's handler decides what code 3 does.
                message.obj = "" + i;
                message.what = 3;
                // The static mHandler must be assigned before any button is tapped, because this
                // line uses it with no null check.
                EventDetailActivity.mHandler.sendMessage(message);
            }
        });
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
