/*
 * Renders the processing timeline of an event from a JSON array of steps. Each row shows the
 * handler's name and department, a time and a quoted remark. A divider links the rows and is
 * hidden on the last one. While isClose is 0, the last row shows only the name with the unfinished
 * icon, and every other row shows the finished icon. setData swaps the steps and the closed flag
 * together and does not notify, so the caller refreshes the list.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventDetailAdapter extends RecyclerView.Adapter<EventDetailAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Context mContext;
    private JSONArray mData;
    private OnItemOnClickListener onItemOnClickListener;
    /**
     * Used only to format the current moment, which is then parsed back by TimeUtil.stringToDate
     * so that both dates being compared come from the same parser.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * A short form without seconds, used for steps that fall in the current year.
     */
    private SimpleDateFormat format2 = new SimpleDateFormat("yy/MM/dd HH:mm");
    /**
     * 0 means the event is still open. This changes how the last row is drawn.
     */
    private int isClose = 0;

    public EventDetailAdapter(Context context, JSONArray jsonObject, int isClose) {
        this.mContext = context;
        this.mData = jsonObject;
        this.isClose = isClose;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_event_detail, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Every element of the array is cast to JSONObject, so each step must be a JSON object.
        JSONObject jsonObject = (JSONObject) mData.get(position);
        holder.tv_name_and_dep_name.setText(jsonObject.getString("name") + "·" + jsonObject.getString("deptName"));
        if (!TextUtils.isEmpty(jsonObject.getString("time"))) {
            // Date.getYear returns the year minus 1900. A step from another year shows its raw
            // time string, and a step from the current year is reformatted with format2.
            Date date1 = TimeUtil.stringToDate(format.format(new Date()));
            Date date2 = TimeUtil.stringToDate(jsonObject.getString("time"));
            if (date1.getYear() != date2.getYear()) {
                holder.tv_time.setText(jsonObject.getString("time"));
            } else {
                holder.tv_time.setText(format2.format(date2));
            }
        } else {
            holder.tv_time.setText("");
        }

        if (!TextUtils.isEmpty(jsonObject.getString("remark"))) {
            // The remark is wrapped in Chinese quotation marks. An empty remark clears the field,
            // so a recycled row does not keep the previous step's remark.
            holder.tv_handle_opinions.setText("“" + jsonObject.getString("remark") + "”");
        } else {
            holder.tv_handle_opinions.setText("");
        }
        // The explicit else is needed because a recycled holder that was once the last row would
        // otherwise keep its divider hidden.
        if (position == mData.size() - 1) {
            holder.view_line.setVisibility(View.GONE);
        } else {
            holder.view_line.setVisibility(View.VISIBLE);
        }

        // For an open event the last step is the pending one. Its label is replaced by the name
        // alone, without the department, and it gets the unfinished icon.
        if (position == mData.size() - 1 && isClose == 0) {
            holder.tv_name_and_dep_name.setText(jsonObject.getString("name"));
            holder.iv_event_img.setImageResource(R.drawable.icon_event_process_unfinish);
        } else {
            holder.iv_event_img.setImageResource(R.drawable.icon_event_process_finish);
        }
    }

    public void setOnItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.onItemOnClickListener = onItemOnClickListener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setData(JSONArray jsonArray, int isClose) {
        this.mData = jsonArray;
        this.isClose = isClose;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name_and_dep_name, tv_time, tv_handle_opinions;
        private View view_line;
        private ImageView iv_event_img;

        public ViewHolder(final View itemView) {
            super(itemView);
            tv_name_and_dep_name = (TextView) itemView.findViewById(R.id.tv_name_and_dep_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_handle_opinions = (TextView) itemView.findViewById(R.id.tv_handle_opinions);
            view_line = itemView.findViewById(R.id.view_line);
            iv_event_img = (ImageView) itemView.findViewById(R.id.iv_event_img);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional here, and a click without one does nothing.
                    if (onItemOnClickListener != null) {
                        onItemOnClickListener.setOnItemOnClick(itemView, getPosition());
                    }
                }
            });
        }
    }

    /**
     * Package-private, so only code in this package can implement or register a row click handler.
     */
    interface OnItemOnClickListener {
        void setOnItemOnClick(View itemView, int position);
    }
}
