/*
 * Renders a processing timeline for one record: each JSON entry becomes a step that shows the
 * operator, a formatted time, the remark, the responsibility type, the fault reason and a
 * horizontal strip of attachments. The flag given to the constructor or to setData says whether
 * the whole process is closed, and it only changes the icon of the last step. Every earlier step
 * always shows the finished icon, and the connecting line is hidden only on the last step.
 * Attachment taps open PreviewActivity for URLs containing ".mp4" and ImageDetailActivity for all
 * others, while taps on a step go to an optional listener.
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

public class MaterialControlDetailAdapter extends RecyclerView.Adapter<MaterialControlDetailAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private Context mContext;
    private ViewHolder viewHolder;
    /**
     * Matches the full "createDate" layout; it is used to turn the current time into a string that
     * TimeUtil.stringToDate can parse back.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Short form used for steps from the current year, such as "yy/MM/dd HH:mm".
     */
    private SimpleDateFormat format2 = new SimpleDateFormat("yy/MM/dd HH:mm");
    /**
     * 0 means the process is still open; any other value counts as closed.
     */
    private int isClose = 0;
    private int heights =0;
    private OnItemOnClickListener onItemOnClickListener;
    private JSONArray mData;
    public MaterialControlDetailAdapter(Context context, JSONArray data, int flag) {
        mContext = context;
        mData = data;
        isClose = flag;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_materialcontrol_detail, parent, false);
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public int getViewheights(){
        return heights;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        JSONObject object = (JSONObject) mData.get(position);
        holder.tv_name_and_dep_name.setText(object.getString("operater"));
        if (!TextUtils.isEmpty(object.getString("createDate"))){
            // The current time goes through the same parser as createDate, so both dates are
            // compared on equal terms.
            Date date = TimeUtil.stringToDate(format.format(new Date()));
            Date date1 = TimeUtil.stringToDate(object.getString("createDate"));
            //判断处理时间是否不在今年
            if (date.getYear() != date1.getYear()) {
                holder.tv_time.setText(object.getString("createDate"));
            }else {
                holder.tv_time.setText(format2.format(date1));
            }

        }else {
            holder.tv_time.setText("");
        }
        //判断处理意见是否为空或空字符
        if (!TextUtils.isEmpty(object.getString("remark"))){
            // The remark is wrapped in quotation marks; an empty or missing remark shows "无".
            holder.tv_handle_opinions.setText("“"+object.getString("remark")+"”");
        }else {
            holder.tv_handle_opinions.setText("无");
        }

        //判断责任划分类型是否为空或空字符
        if (!TextUtils.isEmpty(object.getString("hardware"))){
            holder.tv_handle_type.setText(object.getString("hardware"));
        }else {
            holder.tv_handle_type.setText("无");
        }
        //判断责任故障类型是否为空
        String TypeString=object.getString("reason");
        // A missing or empty reason shows "无".
        if(TextUtils.isEmpty(TypeString)){
            holder.tv_guzhangleiixng_type.setText("无");
        }else {
            holder.tv_guzhangleiixng_type.setText(TypeString);
        }
        //判断附件路径是否为空
        String annexStr=object.getString("annexPath");
        // Without attachments, the label is hidden and the nested adapter is removed, so a
        // recycled row does not show the previous step's files.
        if(TextUtils.isEmpty(annexStr)){
            holder.tv_event_img.setVisibility(View.GONE);
            holder.rv_callning_image.setAdapter(null);
        }else {
            holder.tv_event_img.setVisibility(View.VISIBLE);
            // "annexPath" is a comma-separated list of relative paths, and each one is prefixed
            // with the web_head_image_server_url resource, so "a.jpg,b.mp4" yields two full URLs.
            final String[] annexds=annexStr.split(",");
            //显示附件
            final JSONArray imgPics = new JSONArray();
            for(int a=0;a<annexds.length;a++){
                imgPics.add(mContext.getResources().getString(R.string.web_head_image_server_url)+annexds[a]);
            }
            // Each bind gives the nested list its own layout manager and adapter, because a layout
            // manager cannot be shared between RecyclerViews.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            ImageAdapter imageAdapter = new ImageAdapter(mContext,imgPics);
            imageAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int position) {
                    // The check looks for ".mp4" anywhere in the URL, not only at its end.
                    if (imgPics.getString(position).contains(".mp4")) {
                        Intent intent = new Intent(mContext, PreviewActivity.class);
                        intent.putExtra("url",imgPics.getString(position));
                        intent.putExtra("isDelete",0);
                        mContext.startActivity(intent);
                    }else{
                        Intent intent = new Intent(mContext, ImageDetailActivity.class);
                        intent.putExtra("url",imgPics.getString(position));
                        mContext.startActivity(intent);
                    }
                }
            });
            holder.rv_callning_image.setLayoutManager(linearLayoutManager);
            holder.rv_callning_image.setAdapter(imageAdapter);
        }
        // The last step has no line below it, since there is no following step to connect to.
        if ((position ) == mData.size() - 1){
            holder.view_line.setVisibility(View.GONE);
        }else {
            holder.view_line.setVisibility(View.VISIBLE);
        }

        // Only the last step reflects the open or closed state; earlier steps are always shown as
        // done.
        if (( position) == mData.size() - 1){
            if (isClose == 0){//未办结
                holder.iv_event_img.setImageResource(R.drawable.icon_event_process_unfinish);
            }else {//已办结
                holder.iv_event_img.setImageResource(R.drawable.icon_event_process_finish);
            }

        }else {
            holder.iv_event_img.setImageResource(R.drawable.icon_event_process_finish);
        }
    }
    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnItemOnClickListener {
        void setOnItemOnClick(View view, int position);
    }
    public void setOnItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.onItemOnClickListener = onItemOnClickListener;
    }
    @Override
    public int getItemCount() {
        return mData.size();
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView rv_callning_image;
        private TextView  tv_name_and_dep_name, tv_time, tv_event_img,tv_handle_opinions;
        private TextView tv_handle_type,tv_guzhangleiixng_type;
        private ImageView iv_event_img;
        private View view_line;
        public ViewHolder(final View itemView) {
            super(itemView);
            rv_callning_image= (RecyclerView) itemView.findViewById(R.id.rv_callning_image);
            tv_event_img= (TextView) itemView.findViewById(R.id.tv_event_img);
            tv_guzhangleiixng_type= (TextView) itemView.findViewById(R.id.tv_guzhangleiixng_type);
            tv_name_and_dep_name= (TextView) itemView.findViewById(R.id.tv_name_and_dep_name);
            tv_time= (TextView) itemView.findViewById(R.id.tv_time);
            tv_handle_opinions= (TextView) itemView.findViewById(R.id.tv_handle_opinions);
            tv_handle_type= (TextView) itemView.findViewById(R.id.tv_handle_type);
            view_line= itemView.findViewById(R.id.view_line);
            iv_event_img= (ImageView) itemView.findViewById(R.id.iv_event_img);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; with none registered, taps do nothing.
                    if (onItemOnClickListener != null) {
                        onItemOnClickListener.setOnItemOnClick(itemView, getPosition());
                    }
                }
            });
        }
    }

    /**
     * Replaces both the steps and the closed flag together; the caller must still notify the
     * adapter.
     */
    public void setData(JSONArray data,int flag){
        this.mData = data;
        this.isClose = flag;
    }
}
