/*
 * Lists contacts and folders from a JSON array: entries that have a "jId" are people and get an
 * avatar, entries without one show a folder icon, and every row shows "name". An avatar comes from
 * a file under external storage when it exists, and otherwise from an OkHttp GET on the configured
 * host. The reply is decoded on OkHttp's background thread and posted back through the context,
 * which is cast to MultistageActivity, so the adapter only works inside that activity. Each
 * ImageView carries the requested URL as its tag, and every callback drops its result when the tag
 * has changed, so a recycled row never shows another row's avatar.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.MultistageActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Configs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MaillistAdapter extends RecyclerView.Adapter<MaillistAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private JSONArray mData;
    /**
     * Host without a trailing slash; onBindViewHolder inserts the "/" when it builds the avatar
     * URL.
     */
    private String img;
    private OnItemClickListener mOnItemClickListener;
    public MaillistAdapter(Context context, JSONArray data) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(mContext);
        // The config value takes precedence over the string resource and is used as configured.
        List<Configs> configsList = DefineDBTools.getConfigsByDetailEnName(mContext, "headImgHost");
        if (configsList != null && configsList.size() > 0){
            img = configsList.get(0).getVal();
        }else {
            img = mContext.getResources().getString(R.string.web_head_image_server_url);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_maillist, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final JSONObject object = (JSONObject) mData.get(position);
        // The tag is cleared first so that requests still pending from an earlier binding of this
        // holder see a mismatch, even when the new row loads no avatar.
        holder.iv_image.setTag(null);
        if (object.get("jId") != null){
            if(!TextUtils.isEmpty(object.getString("headImg"))){
                // With a host of "H" and a headImg of "a.jpg", the URL and tag become "H/a.jpg".
                final String imgUrl = img+"/"+ object.getString("headImg");
                holder.iv_image.setTag(imgUrl);
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/limbung/headImg/"+object.getString("headImg"));
                // When the local file exists, it is used directly and no request is sent.
                if (file.exists() == true){
                    Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath()+"/limbung/headImg/"+file.getName());
                    holder.iv_image.setImageBitmap(bitmap);
                }else {
                    //设置头像
                    // The recycled row's old image is cleared until the reply arrives.
                    holder.iv_image.setImageDrawable(null);
                    // A new client is built for each bind that needs a download.
                    OkHttpClient okHttpClient = new OkHttpClient();
                    final Request request = new Request.Builder().get().url(imgUrl)
                            .build();
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        //请求失败启用的方法
                        @Override
                        public void onFailure(Call call, IOException e) {
                            ((MultistageActivity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The default icon is only applied if this view is still
                                    // waiting for the same URL.
                                    if (!imgUrl.equals(holder.iv_image.getTag())) return;
                                    holder.iv_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_default));
                                }
                            });

                        }

                        //请求成功开始执行的方法
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read as a stream and closed after either decode branch
                            // below.
                            InputStream inputStream = response.body().byteStream();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            try {
                                // If the bytes cannot be decoded, decodeStream returns null and
                                // the view is cleared; the catch branch only covers exceptions
                                // that are thrown.
                                final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                                ((MultistageActivity)mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // This check runs on the UI thread, where the tag is
                                        // changed, so comparing here cannot race with a rebind.
                                        if (!imgUrl.equals(holder.iv_image.getTag())) return;
                                        holder.iv_image.setImageBitmap(bitmap);//设置头像
                                    }
                                });

                            }catch (Exception e){
                                e.printStackTrace();
                                ((MultistageActivity)mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!imgUrl.equals(holder.iv_image.getTag())) return;
                                        holder.iv_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_default));
                                    }
                                });
                            }
                            inputStream.close();
                        }
                    });
                }
            }else{
                // A person without a headImg gets the default image, and the tag stays null, so no
                // earlier callback can overwrite it.
                holder.iv_image.setImageResource(R.drawable.icon_default_image);
            }
        }else{
            // Entries without a jId are drawn as folders.
            holder.iv_image.setImageResource(R.drawable.icon_folder);
        }
        holder.tv_name.setText(object.getString("name"));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_image;
        private TextView tv_name;
        private View view;
        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap reports the holder's current position to the registered listener.
                    mOnItemClickListener.setOnItemClickListener(view, getPosition());
                }
            });
        }
    }
    /**
     * 修改数据源
     * @param data
     */
    public void setData(JSONArray data){
        // Only the reference is swapped; the caller must notify the adapter.
        this.mData = data;
    }
    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
