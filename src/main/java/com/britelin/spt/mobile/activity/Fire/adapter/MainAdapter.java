package com.britelin.spt.mobile.activity.Fire.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.Fire.bean.MainVideoBean;

import java.util.ArrayList;

/**
 * Video list: one row per MainVideoBean with a TextureView for MediaPlayerTool, the cover, a play
 * icon, a loading spinner and the remaining time; the bar layour_qp on top names the camera.
 * The screen drives playback through the MyViewHolder fields; a tap on a row goes to the given
 * OnClickListener with the row position as tag. The ElectronicNetBar and drone lists reuse it.
 */
public class MainAdapter extends RecyclerView.Adapter<MainAdapter.MyViewHolder> {
    private final LayoutInflater mInflater;
    private final ArrayList<MainVideoBean> mData;
    private final View.OnClickListener mOnClickListener;
    private final String mName;

    /** id, vlRtmp and irRtmp are kept by the callers' signature; the row URL comes from the bean. */
    public MainAdapter(Activity activity, ArrayList<MainVideoBean> data, View.OnClickListener onClickListener,
                       String id, String name, String vlRtmp, String irRtmp) {
        mInflater = LayoutInflater.from(activity);
        mData = data;
        mOnClickListener = onClickListener;
        mName = name;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.ui_item_main_video, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.iv_cover.setVisibility(View.VISIBLE);
        holder.iv_play_icon.setVisibility(View.VISIBLE);
        holder.pb_video.setVisibility(View.GONE);
        holder.tv_play_time.setText("");
        holder.tv_name.setText(mName == null ? "" : mName);
        holder.layour_qp.setVisibility(mName == null || mName.isEmpty() ? View.GONE : View.VISIBLE);
        holder.rl_video.setTag(position);
        holder.rl_video.setOnClickListener(mOnClickListener);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout rl_video;
        public final PlayTextureView playTextureView;
        public final ImageView iv_cover;
        public final ImageView iv_play_icon;
        public final ProgressBar pb_video;
        public final TextView tv_play_time;
        public final LinearLayout layour_qp;
        final TextView tv_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            rl_video = (RelativeLayout) itemView.findViewById(R.id.rl_video);
            playTextureView = (PlayTextureView) itemView.findViewById(R.id.ui_play_texture);
            iv_cover = (ImageView) itemView.findViewById(R.id.ui_iv_cover);
            iv_play_icon = (ImageView) itemView.findViewById(R.id.ui_iv_play_icon);
            pb_video = (ProgressBar) itemView.findViewById(R.id.ui_pb_video);
            tv_play_time = (TextView) itemView.findViewById(R.id.ui_tv_play_time);
            layour_qp = (LinearLayout) itemView.findViewById(R.id.ui_layout_qp);
            tv_name = (TextView) itemView.findViewById(R.id.ui_tv_video_name);
        }
    }

    /**
     * TextureView of a row. resetTextureView() puts rotation and transform back for a fresh clip;
     * resetTextureView(texture) also shows a texture the player is still drawing into, so a
     * resumed clip continues in this view.
     */
    public static class PlayTextureView extends TextureView {
        public PlayTextureView(Context context) {
            super(context);
        }

        public PlayTextureView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void resetTextureView() {
            setRotation(0);
            setTransform(null);
        }

        public void resetTextureView(SurfaceTexture texture) {
            resetTextureView();
            if (texture != null && texture != getSurfaceTexture()) {
                setSurfaceTexture(texture);
            }
        }
    }
}
