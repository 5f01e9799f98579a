/*
 * Renders a list of handling records as a vertical timeline. Each row shows the handler's name, a
 * time, the handling opinion, the alarm's config names and a horizontal strip of attachments. The
 * isClose value given to the constructor or setData decides whether the last step is drawn as
 * unfinished. Each row gets its own ImageAdapter; tapping an attachment opens PreviewActivity for
 * .mp4 URLs and ImageDetailActivity for the rest. Row taps go to an optional
 * OnItemOnClickListener.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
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
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 人类活动干扰详情
 */
public class HumanInterferenceDetailAdapter extends RecyclerView.Adapter<HumanInterferenceDetailAdapter.ViewHolder> {
    /**
     * Formats the current time in the full pattern so it goes through TimeUtil.stringToDate the
     * same way as createDate.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Short pattern for same-year entries; a createDate in the current year at 14:05 is shown as
     * yy/MM/dd 14:05.
     */
    private SimpleDateFormat format2 = new SimpleDateFormat("yy/MM/dd HH:mm");
    private OnItemOnClickListener onItemOnClickListener;

    private LayoutInflater inflater;
    private JSONArray mData;
    private Context mContext;
    /**
     * 0 means the record is still open, and the last row then gets the unfinished icon; any other
     * value marks every row finished.
     */
    private int isClose = 0;

    public HumanInterferenceDetailAdapter(Context context, JSONArray data, int isClose) {
        mContext = context;
        mData = data;
        this.isClose = isClose;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public HumanInterferenceDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_humaninterference_detail, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HumanInterferenceDetailAdapter.ViewHolder holder, int position) {
        JSONObject jsonObject = (JSONObject) mData.get(position);
        // user and inDeviceAlarm are nested objects parsed again from their string form. Both
        // results are used directly, so every record needs these keys.
        JSONObject userob = JSONObject.parseObject(jsonObject.getString("user"));
        holder.tv_name_and_dep_name.setText(userob.getString("name"));
        // When createDate is empty the time text is cleared for this row.
        if (!TextUtils.isEmpty(jsonObject.getString("createDate"))) {
            Date date1 = TimeUtil.stringToDate(format.format(new Date()));
            Date date2 = TimeUtil.stringToDate(jsonObject.getString("createDate"));
            // Entries from another year show the raw createDate text. Entries from the current
            // year are reformatted with format2. getYear values are years since 1900, which is
            // enough to compare them.
            if (date1.getYear() != date2.getYear()) {
                holder.tv_time.setText(jsonObject.getString("createDate"));
            } else {
                holder.tv_time.setText(format2.format(date2));
            }
        } else {
            holder.tv_time.setText("");
        }
        // The opinion and the config names are wrapped in curly quotes; an empty config name shows
        // a fixed placeholder in the same quotes.
        if (!TextUtils.isEmpty(jsonObject.getString("handleOpinions"))) {
            holder.tv_handle_opinions.setText("“" + jsonObject.getString("handleOpinions") + "”");
        } else {
            holder.tv_handle_opinions.setText("");
        }
        JSONObject inDeviceAlarm = JSONObject.parseObject(jsonObject.getString("inDeviceAlarm"));
        if (!TextUtils.isEmpty(inDeviceAlarm.getString("configNames"))) {
            holder.tv_handle_type.setText("“" + inDeviceAlarm.getString("configNames") + "”");
        } else {
            holder.tv_handle_type.setText("“无”");
        }
        // paths is a comma-separated list of relative paths. With "a.jpg,b.mp4", the strip gets
        // two entries, each prefixed with the web_head_image_server_url resource.
        String annexPath = jsonObject.get("paths") == null ? "" : "" + jsonObject.get("paths");
        if (annexPath.equals("")) {
            holder.tv_event_img.setVisibility(View.GONE);
            // Setting the adapter to null clears the images a recycled holder may still show from
            // an earlier row.
            holder.rv_callning_image.setAdapter(null);
        } else {
            holder.tv_event_img.setVisibility(View.VISIBLE);
            String[] path = annexPath.split(",");
            JSONArray imgPics = new JSONArray();
            for (int i = 0; i < path.length; i++) {
                imgPics.add(mContext.getResources().getString(R.string.web_head_image_server_url) + path[i]);
            }
            // A new horizontal layout manager and ImageAdapter are built on every bind and replace
            // whatever the recycled holder carried.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ImageAdapter adapter = new ImageAdapter(mContext, imgPics);
            adapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int position) {
                    // The video check is a substring test on the full URL.
                    if(imgPics.getString(position).contains(".mp4")){
                        Intent intent = new Intent(mContext,PreviewActivity.class);
                        intent.putExtra("url",imgPics.getString(position));
                        intent.putExtra("isDelete",0);
                        mContext.startActivity(intent);

                    }else{
                        Intent intent = new Intent(mContext,ImageDetailActivity.class);
                        intent.putExtra("url",imgPics.getString(position));
                        mContext.startActivity(intent);
                    }
                }
            });
            holder.rv_callning_image.setLayoutManager(linearLayoutManager);
            holder.rv_callning_image.setAdapter(adapter);
        }
        // The connector line is hidden on the last row so the timeline ends there.
        if (position == mData.size() - 1) {
            holder.view_line.setVisibility(View.GONE);
        } else {
            holder.view_line.setVisibility(View.VISIBLE);
        }
        // With 3 records and isClose 0, rows 0 and 1 get the finished icon and row 2 the
        // unfinished one; with isClose 1 all three are finished.
        if (position == mData.size() - 1 && isClose == 0) {
            holder.iv_event_img.setImageResource(R.drawable.icon_event_process_unfinish);
        } else {
            holder.iv_event_img.setImageResource(R.drawable.icon_event_process_finish);
        }
    }

    public void setOnItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.onItemOnClickListener = onItemOnClickListener;
    }

    /**
     * This interface is package-private, so only classes in this package can implement a listener
     * for the public setter.
     */
    interface OnItemOnClickListener {
        void setOnItemOnClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Sets data and isClose together but does not notify; the caller must refresh the
     * RecyclerView.
     */
    public void setData(JSONArray jsonArray, int isClose) {
        mData = jsonArray;
        this.isClose = isClose;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView rv_callning_image;
        private TextView tv_event_img;
        private TextView tv_name_and_dep_name;
        private TextView tv_time;
        private TextView tv_handle_opinions;
        private TextView tv_handle_type;
        private View view_line;
        private ImageView iv_event_img;

        public ViewHolder(View itemView) {
            super(itemView);
            rv_callning_image = (RecyclerView) itemView.findViewById(R.id.rv_callning_image);
            tv_event_img = (TextView) itemView.findViewById(R.id.tv_event_img);
            tv_name_and_dep_name = (TextView) itemView.findViewById(R.id.tv_name_and_dep_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_handle_opinions = (TextView) itemView.findViewById(R.id.tv_handle_opinions);
            tv_handle_type = (TextView) itemView.findViewById(R.id.tv_handle_type);
            view_line = itemView.findViewById(R.id.view_line);
            iv_event_img = (ImageView) itemView.findViewById(R.id.iv_event_img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check lets rows be tapped when no listener is set; the whole
                    // itemView is passed as the view.
                    if (onItemOnClickListener != null) {
                        onItemOnClickListener.setOnItemOnClick(itemView, getPosition());
                    }
                }
            });

        }
    }
}
