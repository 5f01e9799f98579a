/*
 * Shows a list of recent conversations from a JSON array, one row per JSONObject, with name, last
 * message, a shortened timestamp, an unread-count badge and an avatar. The constructor resolves
 * the avatar host once, from the stored "headImgHost" config or else a string resource.
 * onBindViewHolder reads each field by key and takes the avatar from a local file under external
 * storage when one exists, otherwise it loads it with Picasso from that host. setData swaps the
 * array, and row taps go to the listener from setOnItemClickListener, which needs to be registered
 * before any row is tapped.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Configs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LatelyChatAdapter extends RecyclerView.Adapter<LatelyChatAdapter.ViewHolder>{
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Avatar URL prefix: the config value gets a trailing "/" appended, while the resource string
     * is used exactly as stored.
     */
    private String img;
    private JSONArray mData=new JSONArray();
    /**
     * Produces today's date in the same "yyyy-MM-dd" shape as the date part of each row's "time",
     * so the two can be compared as plain strings.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private OnItemClickListener mOnItemClickListener;
    public LatelyChatAdapter(Context context, JSONArray data) {
        mContext = context;
        mData = data;
        inflater = LayoutInflater.from(mContext);
        List<Configs> configsList = DefineDBTools.getConfigsByDetailEnName(mContext, "headImgHost");
        if (configsList != null && configsList.size() > 0){
            img = configsList.get(0).getVal()+"/";
        }else {
            img = mContext.getResources().getString(R.string.web_head_image_server_url);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_lately_chat, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each element is expected to be a JSONObject; the cast fails for any other element type.
        JSONObject object= (JSONObject) mData.get(position);
        holder.tv_name.setText(object.getString("name"));//姓名
        holder.tv_sign.setText(object.getString("content"));//聊天信息

        // The raw value is shown first and is only replaced below when it is non-empty.
        holder.tv_time.setText(object.getString("time"));//聊天时间
        if(object.getString("time") != null && !object.getString("time").equals("")){
            // "time" is expected to be a date and a clock time separated by one space; time[0] is
            // the date and time[1] is the clock part.
            String[] time = object.getString("time").split(" ");
            String currentDate = dateFormat.format(new Date());
            // A message from today shows only hour and minute, so a clock part of "09:15:30"
            // becomes "09:15"; a message from another day shows only its date part.
            if(currentDate.equals(time[0])){
                if(!time[1].equals("")){
                    String[] times = time[1].split(":");
                    holder.tv_time.setText(times[0]+":"+times[1]);
                }
            }else {
                holder.tv_time.setText(time[0]);
            }
        }
        // The badge is set to GONE for a zero count so that a recycled row does not keep the
        // previous row's badge.
        if(object.getInteger("notRead") > 0 ){
            holder.tv_message_number.setVisibility(View.VISIBLE);
            holder.tv_message_number.setText(String.valueOf(object.getInteger("notRead")));//消息个数
        }else {
            holder.tv_message_number.setVisibility(View.GONE);
        }
        // A cached avatar file is looked up by the "headImg" value under the limbung/headImg
        // folder on external storage; when it is found, no network load is made.
        File file = new File(Environment.getExternalStorageDirectory().getPath()+"/limbung/headImg/"+object.getString("headImg"));
        if (file.isFile()){
            Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath()+"/limbung/headImg/"+file.getName());
            holder.iv_image.setImageBitmap(bitmap);
        }else {
            String headImg = object.getString("headImg"); //  头像信息
            // Server paths must contain "/spt/userHeadImg/", so a bare file name such as "a.jpg"
            // becomes "/spt/userHeadImg/a.jpg" before the host is prepended.
            if (headImg.indexOf("/spt/userHeadImg/") == -1) {
                headImg = "/spt/userHeadImg/"+headImg;
            }
            if(object.getString("recipientJId").indexOf("@conference.") != -1){
                String[] name=object.getString("recipientJId").split("@");
                holder.tv_name.setText(name[0]+"(群聊)");
                // Only the group named 云林 gets the yunlim_new placeholder; every other group gets
                // spt_new.
                if(name[0].equals("云林")){
                    Picasso.with(mContext).load(img + headImg).placeholder(R.drawable.yunlim_new).into(holder.iv_image);//头像
                }else{
                    Picasso.with(mContext).load(img + headImg).placeholder(R.drawable.spt_new).into(holder.iv_image);//头像
                }

            }else{
                // One-to-one chats use the generic default icon while the avatar loads or when it
                // fails.
                Picasso.with(mContext).load(img + headImg).placeholder(R.drawable.icon_default).into(holder.iv_image);//头像
            }

        }

    }

    /**
     * 列表大小
     * @return
     */
    @Override
    public int getItemCount() {
        return mData.size();
    }
    class ViewHolder extends RecyclerView.ViewHolder{
        private RoundedImageView iv_image;
        private TextView tv_name,tv_time,tv_sign,tv_message_number;
        private View view;

        public ViewHolder(final View itemView) {
            super(itemView);
            view=itemView;
            iv_image= (RoundedImageView) itemView.findViewById(R.id.iv_image);
            tv_name= (TextView) itemView.findViewById(R.id.tv_name);
            tv_time= (TextView) itemView.findViewById(R.id.tv_time);
            tv_sign= (TextView) itemView.findViewById(R.id.tv_sign);
            tv_message_number= (TextView) itemView.findViewById(R.id.tv_message_number);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, so it matches the row's current
                    // binding rather than the position it had when the holder was created.
                    mOnItemClickListener.setOnItemClickListener(itemView, getPosition());
                }
            });
        }
    }

    /**
     * 修改数据源
     * @param data
     */
    public void setData(JSONArray data){
        // Only the reference is swapped; the caller has to notify the adapter for the list to
        // redraw.
        this.mData = data;
    }
    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
