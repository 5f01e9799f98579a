/*
 * Renders a chat conversation from a JSON array in which each row is either a time separator or a
 * message. getItemViewType sorts rows into three kinds by isTime and by comparing jId with the
 * current user id. onCreateViewHolder then inflates the matching layout, and onBindViewHolder
 * repeats the same tests to cast the holder and fill it. A message avatar comes from a local file
 * when one exists, otherwise from a URL whose base the constructor reads once from the headImgHost
 * config or a string resource.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter {

    /**
     * View type codes for messages from others, messages from the current user and time separator
     * rows.
     */
    private static final int CHAT_OTEHR = 100;
    private static final int CHAT_MY = 101;
    private static final int CHAT_TIME = 102;

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Time rows carry a non-empty isTime and a time; message rows carry jId, content and headImg.
     */
    private JSONArray mData;
    /**
     * Sender id compared with each row's jId to decide which side a message is drawn on.
     */
    private String nowUserId;
    /**
     * Remote avatar base and path segment, set in the constructor; valB stays empty only when no
     * headImgHost config exists.
     */
    private String img = "";
    private String valB  = "";

    public ChatAdapter(Context context, JSONArray data, String nowUserId) {
        mContext = context;
        mData = data;
        this.nowUserId = nowUserId;
        mInflater = LayoutInflater.from(context);
        // With a "headImgHost" config, network avatars load from img + valB + headImg. For
        // example, val "h", valB "b" and headImg "a.jpg" give "h/b/a.jpg"; an empty valB gives "h/a.jpg".
        List<Configs> configs = DefineDBTools.getConfigsByDetailEnName(mContext, "headImgHost");
        if (configs != null && configs.size() > 0) {
            img = configs.get(0).getVal();
            valB = TextUtils.isEmpty(configs.get(0).getValB()) ? "/" : "/" + configs.get(0).getValB() + "/";
        } else {
            img = mContext.getResources().getString(R.string.web_head_image_server_url);
            valB = "";
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each of the three codes that getItemViewType returns has a layout here.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case CHAT_MY:
                view = mInflater.inflate(R.layout.item_chat_my, parent, false);
                ChatViewHolder chatViewHolder = new ChatViewHolder(view);
                holder = chatViewHolder;
                break;
            case CHAT_OTEHR:
                view = mInflater.inflate(R.layout.item_chat_other, parent, false);
                OtherViewHolder otherViewHolder = new OtherViewHolder(view);
                holder = otherViewHolder;
                break;
            case CHAT_TIME:
                view = mInflater.inflate(R.layout.item_time, parent, false);
                TimeViewHolder timeViewHolder = new TimeViewHolder(view);
                holder = timeViewHolder;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject jsonObject = (JSONObject) mData.get(position);
        // These tests mirror getItemViewType, so each cast matches the holder created for this
        // position: a non-empty isTime means a TimeViewHolder, a jId equal to nowUserId means a
        // ChatViewHolder, and anything else an OtherViewHolder.
        if (!TextUtils.isEmpty(jsonObject.getString("isTime"))) {
            TimeViewHolder timeViewHolder = (TimeViewHolder) holder;
            timeViewHolder.tv_time.setText(jsonObject.getString("time"));
        } else {
            if (!TextUtils.isEmpty(jsonObject.getString("jId")) && jsonObject.getString("jId").equals(nowUserId)) {
                ChatViewHolder chatViewHolder = (ChatViewHolder) holder;
                chatViewHolder.tv_my_message.setText(jsonObject.getString("content"));
                // A cached avatar file in the external storage headImg folder, named by headImg,
                // is decoded and shown directly; the image is fetched over the network only when
                // that file is missing.
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/limbung/headImg/" + jsonObject.getString("headImg"));
                if (file.isFile()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/limbung/headImg/" + file.getName());
                    chatViewHolder.iv_my.setImageBitmap(bitmap);
                } else {
                    // valB is empty only without a headImgHost config, and then the URL is the
                    // web_image_server_url resource plus headImg; with a config it is img + valB +
                    // headImg. The placeholder shows until Picasso finishes loading or fails.
                    if (valB.equals("")) {
                        Picasso.with(mContext)
                                .load(mContext.getResources().getString(R.string.web_image_server_url) + jsonObject.getString("headImg"))
                                .placeholder(R.drawable.icon_default)
                                .into(chatViewHolder.iv_my);
                    } else {
                        Picasso.with(mContext)
                                .load(img + valB + jsonObject.getString("headImg"))
                                .placeholder(R.drawable.icon_default)
                                .into(chatViewHolder.iv_my);
                    }
                }
            } else {
                // Same avatar lookup as above, drawn into the other-side layout.
                OtherViewHolder otherViewHolder = (OtherViewHolder) holder;
                otherViewHolder.tv_other_message.setText(jsonObject.getString("content"));
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/limbung/headImg/" + jsonObject.getString("headImg"));
                if (file.isFile()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/limbung/headImg/" + file.getName());
                    otherViewHolder.iv_other.setImageBitmap(bitmap);
                } else {
                    if (valB.equals("")) {
                        Picasso.with(mContext)
                                .load(mContext.getResources().getString(R.string.web_image_server_url) + jsonObject.getString("headImg"))
                                .placeholder(R.drawable.icon_default)
                                .into(otherViewHolder.iv_other);
                    } else {
                        Picasso.with(mContext)
                                .load(img + valB + jsonObject.getString("headImg"))
                                .placeholder(R.drawable.icon_default)
                                .into(otherViewHolder.iv_other);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null data array counts as an empty list.
        return mData != null ? mData.size() : 0;
    }

    /**
     * For example, with nowUserId 7: a row with isTime set is CHAT_TIME whatever its jId, jId 7
     * gives CHAT_MY and jId 8 gives CHAT_OTEHR.
     */
    @Override
    public int getItemViewType(int position) {
        JSONObject jsonObject = (JSONObject) mData.get(position);
        if (!TextUtils.isEmpty(jsonObject.getString("isTime"))) {
            return CHAT_TIME;
        } else {
            if (!TextUtils.isEmpty(jsonObject.getString("jId")) && !jsonObject.getString("jId").equals(nowUserId)) {
                return CHAT_OTEHR;
            } else if (!TextUtils.isEmpty(jsonObject.getString("jId")) && jsonObject.getString("jId").equals(nowUserId)) {
                return CHAT_MY;
            }
        }
        // Reached only when both isTime and jId are empty. Such rows use the other layout,
        // matching the other branch of onBindViewHolder.
        return CHAT_OTEHR;
    }

    class ChatViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private RoundedImageView iv_my;
        private TextView tv_my_message;

        public ChatViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            iv_my = (RoundedImageView) itemView.findViewById(R.id.iv_my);
            tv_my_message = (TextView) itemView.findViewById(R.id.tv_my_message);
        }
    }

    class OtherViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private RoundedImageView iv_other;
        private TextView tv_other_message;

        public OtherViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            iv_other = (RoundedImageView) itemView.findViewById(R.id.iv_other);
            tv_other_message = (TextView) itemView.findViewById(R.id.tv_other_message);
        }
    }

    class TimeViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private TextView tv_time;

        public TimeViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * Replaces the rows without notifying; call notifyDataSetChanged after it.
     */
    public void setData(JSONArray data) {
        mData = data;
    }
}
