/*
 * Shows one survey row's photos as small thumbnails. In edit mode (isWrite not 2), each entry is a
 * local file path decoded from disk during binding. In read-only mode, each entry is an image name
 * downloaded from the image host and applied only if the holder still shows that entry when the
 * download ends. Taps go to the listener from setOnItemClickListener, which must be set first. The
 * context must be a PopulationSurveyActivity, used to clear focus and to get back to the UI
 * thread.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.PopulationSurveyActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AnimalImageAdapter extends RecyclerView.Adapter<AnimalImageAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private JSONArray mData;
    /**
     * The first eventPicHost config value plus a slash, or the string resource when no config
     * exists; it is joined with an entry name to form the download URL.
     */
    private String imgCommitHost;
    private int isWrite;


    public AnimalImageAdapter(Context mContext, JSONArray mData, int isTrue) {
        this.mContext = mContext;
        this.mData = mData;
        this.isWrite = isTrue;
        mInflater = LayoutInflater.from(mContext);
        List<Configs> configs = DefineDBTools.getConfigsByDetailEnName(mContext, "eventPicHost");
        if (configs != null && configs.size() > 0) {
            imgCommitHost = configs.get(0).getVal() + "/";
        } else {
            imgCommitHost = mContext.getResources().getString(R.string.web_image_server_url);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        //填充布局，将单个条目布局传入ViewHolder的构造方法中
        View view = mInflater.inflate(R.layout.item_image, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view); //在ViewHolder构造方法中进行条目布局控件的父容器的处理
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        View v = ((PopulationSurveyActivity) mContext).getCurrentFocus();//解除当前焦点
        if (v != null) {
            v.clearFocus();
        }
        //加载本地图片或网络图片
        try {
            if (isWrite != 2) {
                File file = new File(mData.get(position).toString());
                // Decoding runs on the calling thread and asks FileUtils for a bitmap fitted to 80
                // by 80; a missing file throws, the catch below handles it, and the thumbnail
                // stays as it was.
                Bitmap bitmap = FileUtils.getFitSampleBitmap(new FileInputStream(file), 80, 80);
                holder.iv_animal.setImageBitmap(bitmap);
            } else {
                OkHttpClient okHttpClient = new OkHttpClient();
                final String imageName = mData.get(position).toString();
                Request request = new Request.Builder().get().url(imgCommitHost + imageName).build();
                // enqueue runs the request off the main thread, so both callbacks post their UI
                // work through runOnUiThread.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        ((PopulationSurveyActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "图片加载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        InputStream inputStream = response.body().byteStream();//得到图片的流
                        //把响应流转换为bitmap
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        try {
                            final Bitmap bitmap = FileUtils.getFitSampleBitmap(inputStream, 80, 80);
                            ((PopulationSurveyActivity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // By the time the download ends, the holder may have been
                                    // recycled for another entry or the list may have changed. The
                                    // bitmap is applied only if the holder's position is
                                    // unchanged, still in range and still names the same image.
                                    int current = holder.getAdapterPosition();
                                    if (current != position || current >= mData.size()
                                            || !imageName.equals(mData.get(current).toString())) {
                                        return;
                                    }
                                    holder.iv_animal.setImageBitmap(bitmap);
                                    // The tag records which image name the view now shows.
                                    holder.iv_animal.setTag(imageName);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Closed after decoding, whether decoding succeeded or threw and was
                        // caught.
                        inputStream.close();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setImages(JSONArray mData) {
        // Swaps the list reference only; AnimalAdapter follows it with notifyDataSetChanged so the
        // strip redraws.
        this.mData = mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        //条目布局文件item_image.xml中的控件
        public ImageView iv_animal;

        public ViewHolder(View itemView) {
            super(itemView);
            //根据id查找条目布局中的控件并对其进行初始化
            iv_animal = (ImageView) itemView.findViewById(R.id.iv_animal);
            iv_animal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //传出点击监听事件
                    mOnItemClickListener.setOnItemClickListener(view, getPosition());
                }
            });
        }
    }

    //定义一个监听器的接口
    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    /**
     * Stays null until setOnItemClickListener is called, so it must be set before a thumbnail is
     * tapped.
     */
    private OnItemClickListener mOnItemClickListener;

    //定义一个设置监听器的方法
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
