/*
 * Shows an approval history in a RecyclerView, built from a fastjson array whose row objects
 * supply userName, depName, operateDate and handleOpinions. The caller owns the array and can
 * replace it with setData. setData does not notify the RecyclerView, so the caller must call
 * notifyDataSetChanged itself. The isClose flag affects only the icon of the last row. Row taps go
 * to an optional listener, which is read at the moment of the click.
 */
package com.britelin.spt.mobile.activity.droneInandOutbound.ApprovalProcess;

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

public class ApprovaproccessAdapter extends RecyclerView.Adapter<ApprovaproccessAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private JSONArray mData;
    private OnItemOnClickListener onItemOnClickListener;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat format2 = new SimpleDateFormat("yy/MM/dd HH:mm");
    /**
     * A value of 0 means the process is still open, which gives the last row the unfinished icon;
     * any other value shows every row as finished.
     */
    private int isClose = 0;

    public ApprovaproccessAdapter(Context mContext, JSONArray event, int isClose) {
        this.mContext = mContext;
        this.mData = event;
        this.isClose = isClose;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_drone_inandout_detail, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each element is cast to JSONObject, so the array must hold objects rather than strings
        // or nested arrays.
        JSONObject jsonObject = (JSONObject) mData.get(position);
        // The name and the label are joined with no separator, so a user name is directly followed
        // by a label in parentheses; a missing key adds the text null.
        holder.tv_name_and_dep_name.setText(jsonObject.getString("userName") + jsonObject.getString("depName"));
        if (!TextUtils.isEmpty(jsonObject.getString("operateDate"))) {
            // The current time is formatted with format and parsed back through
            // TimeUtil.stringToDate, so both dates come from the same parser before their years
            // are compared.
            Date date1 = TimeUtil.stringToDate(format.format(new Date()));
            Date date2 = TimeUtil.stringToDate(jsonObject.getString("operateDate"));
            //不是今年的记录显示完整日期，否则显示短格式
            if (date1.getYear() != date2.getYear()) {
                holder.tv_time.setText(jsonObject.getString("operateDate"));
            } else {
                // Same-year entries are reprinted with format2, which drops the century and the
                // seconds, so a yyyy-MM-dd HH:mm:ss value becomes yy/MM/dd HH:mm.
                holder.tv_time.setText(format2.format(date2));
            }
        } else {
            // Views are recycled, so the time text must be cleared here or it would keep the value
            // from an earlier row.
            holder.tv_time.setText("");
        }

        if (!TextUtils.isEmpty(jsonObject.getString("handleOpinions"))) {
            holder.tv_handle_opinions.setVisibility(View.VISIBLE);
            holder.dsad.setVisibility(View.VISIBLE);
            // The opinion text is wrapped in Chinese curly quotation marks.
            holder.tv_handle_opinions.setText("“" + jsonObject.getString("handleOpinions") + "”");
        } else {
            // A row with an empty userName, such as the closing row the activity appends, hides
            // both opinion views; other rows without opinions leave that visibility as it was.
            if (jsonObject.getString("userName").equals("")) {
                holder.tv_handle_opinions.setVisibility(View.GONE);
                holder.dsad.setVisibility(View.GONE);
            }
        }
        // The connector line is hidden only under the last row: with three rows, position 2 has no
        // line.
        if (position == mData.size() - 1) {
            holder.view_line.setVisibility(View.GONE);
        } else {
            holder.view_line.setVisibility(View.VISIBLE);
        }

        // Only the last row can get the unfinished icon, and only while isClose is 0.
        if (position == mData.size() - 1 && isClose == 0) {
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

    public void setData(JSONArray event, int isClose) {
        this.mData = event;
        this.isClose = isClose;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name_and_dep_name;
        private TextView tv_time;
        private TextView tv_handle_opinions;
        private View view_line;
        private ImageView iv_event_img;
        private TextView dsad;

        public ViewHolder(final View itemView) {
            super(itemView);
            tv_name_and_dep_name = (TextView) itemView.findViewById(R.id.tv_name_and_dep_name);
            dsad = (TextView) itemView.findViewById(R.id.dsad);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_handle_opinions = (TextView) itemView.findViewById(R.id.tv_handle_opinions);
            view_line = itemView.findViewById(R.id.view_line);
            iv_event_img = (ImageView) itemView.findViewById(R.id.iv_event_img);
            /**
             * 监听点击事件  具体调用的是接口中的方法
             */
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is optional; when none is set, a tap does nothing.
                    if (onItemOnClickListener != null) {
                        onItemOnClickListener.setOnItemOnClick(itemView, getPosition());
                    }
                }

            });
        }

    }


    /**
     * Package-private callback that receives the tapped row view and the position reported by
     * getPosition() at click time.
     */
    interface OnItemOnClickListener {
        /**
         * when items be clicked
         */
        void setOnItemOnClick(View view, int position);
    }


}
