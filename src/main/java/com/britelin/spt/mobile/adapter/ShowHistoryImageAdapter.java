/*
 * Shows a row of image thumbnails from a JSONArray whose entries are read with toString(): the
 * entry "addPic" shows an add-picture icon, and any other entry is a local file path when isWrite
 * is 1 or a download URL otherwise. Local images are decoded at once on the calling thread. Remote
 * images are fetched with OkHttp, decoded on the callback thread and handed to the UI thread
 * through PatrolMainActivity, where the ImageView tag decides whether the result still applies.
 * Entries containing ".mp4" get no preview. A tap on a thumbnail passes the holder's position to
 * the registered listener.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 历史的照片
 */

public class ShowHistoryImageAdapter extends RecyclerView.Adapter<ShowHistoryImageAdapter.ViewHolder> {

    private JSONArray mData;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Chooses how onBindViewHolder reads each entry: 1 means a local file path, any other value
     * means a URL to download.
     */
    private int isWrite;  // 1 可写， 0 不可写

    public ShowHistoryImageAdapter(Context context, JSONArray mData,int isWrite) {
        mContext = context;
        this.mData = mData;
        this.isWrite = isWrite;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // The "addPic" entry, when present, is counted like any other entry.
        return mData.size();
    }

    @Override
    public ShowHistoryImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_image, parent, false);
        ShowHistoryImageAdapter.ViewHolder viewHolder = new ShowHistoryImageAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The tag names the entry this holder shows now, so a late download for an earlier entry
        // is dropped.
        holder.iv_animal.setTag(mData.get(position).toString());
        // Sentinel entry, compared as the full string, that stands for the add-picture button
        // rather than an image.
        if (mData.get(position).toString().equals("addPic")) {
            holder.iv_animal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_addpic_unfocused));
        } else {
            try {
                final String url = mData.get(position).toString();

                if (isWrite == 1) { // 1可写，
                    // For a video entry the ImageView is not set, so it keeps whatever this
                    // recycled holder showed before.
                    if (!url.contains(".mp4")) { // 图片（视频不显示预览）
                        File file = new File(url);
                        // 设置图片显示大小
                        Bitmap bitmap = FileUtils.getFitSampleBitmap(new FileInputStream(file), 80, 80);
                        holder.iv_animal.setImageBitmap(bitmap);
                    }
                } else {
                    if (!url.contains(".mp4")) { // 图片（视频不显示预览）
                        OkHttpClient okHttpClient = new OkHttpClient();
                        final Request request = new Request.Builder()
                                .get().url(url)
                                .build();
                        // enqueue returns at once; both callbacks run on an OkHttp worker thread,
                        // not the UI thread.
                        okHttpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // 回调不在主线程，Toast 需切回主线程显示
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, "图片加载失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                InputStream inputStream = response.body().byteStream();
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                try {
                                    final Bitmap bitmap = FileUtils.getFitSampleBitmap(inputStream,80,80);
                                    ((PatrolMainActivity)mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!url.equals(holder.iv_animal.getTag())) {
                                                return;
                                            }
                                            holder.iv_animal.setImageBitmap(bitmap);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Still reached when decoding or posting fails, because those
                                // errors are caught above.
                                inputStream.close();
                            }
                        });
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does not notify the RecyclerView, so the caller must refresh it for the new list to appear.
     */
    public void setImages(JSONArray mImages){
        this.mData = mImages;
    }

    /**
     * Like setImages, takes effect only for rows bound after the change.
     */
    public void setIsWrite(int isWrite){
        this.isWrite = isWrite;
    }

    // 定义接口
    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }
    /**
     * Must be set before any thumbnail is tapped, since the click handler calls it without a null
     * check.
     */
    private OnItemClickListener mOnItemClickListener;

    // 编写set方法
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_animal;
        private LinearLayout ll_video;

        public ViewHolder(View itemView) {
            super(itemView);

            ll_video = (LinearLayout) itemView.findViewById(R.id.ll_video);
            iv_animal = (ImageView) itemView.findViewById(R.id.iv_animal);

            iv_animal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getPosition() is read at tap time, so the reported position follows the
                    // holder after recycling.
                    mOnItemClickListener.setOnItemClickListener(view,getPosition());
                }
            });
        }
    }
}
