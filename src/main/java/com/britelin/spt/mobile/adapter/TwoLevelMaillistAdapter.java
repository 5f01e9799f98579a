/*
 * Shows contacts from a JSONArray of JSONObjects as rows with a name and an avatar. Where the
 * avatar comes from depends on the hosting activity: TwoLevelMaillistActivity joins the configured
 * base URL with "headImg", and ExternalContactsActivity takes the full URL in "file". Both first
 * look under external storage in limbung/headImg for a file of the same name and decode it at once
 * when present. Otherwise the image is downloaded with OkHttp, decoded on the callback thread and
 * posted to the activity's UI thread, falling back to a default icon on failure. Every UI update
 * first checks the ImageView tag, so results for a recycled row are dropped. Downloads are not
 * written to that folder here. A tap on a row passes its position to the registered listener.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ExternalContactsActivity;
import com.britelin.spt.mobile.activity.TwoLevelMaillistActivity;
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

/**
 * 类描述: 二级通讯录列表适配器
 */
public class TwoLevelMaillistAdapter extends RecyclerView.Adapter<TwoLevelMaillistAdapter.ViewHolder> {

    /**
     * Each element must be a JSONObject holding "name" plus either "headImg" or "file", depending
     * on the hosting activity.
     */
    private JSONArray mData;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Base URL for head images. When it comes from config, it is used as configured.
     */
    private String img;
    public TwoLevelMaillistAdapter(Context mContext, JSONArray mData) {
        this.mContext = mContext;
        this.mData = mData;
        mInflater = LayoutInflater.from(mContext);

        // Only the first matching config row is used; with none, the string resource supplies the
        // base.
        List<Configs> headImgHost = DefineDBTools.getConfigsByDetailEnName(mContext, "headImgHost");
        if (headImgHost != null && headImgHost.size() > 0)
            img = headImgHost.get(0).getVal();
        else
            img = mContext.getResources().getString(R.string.web_head_image_server_url);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_two_level_maillist, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The cast throws if an element is not a JSONObject.
        JSONObject jsonObject = (JSONObject) mData.get(position);
        holder.tv_name.setText(jsonObject.getString("name"));
        String imgUrl = "";
        File file = null;

        if (mContext instanceof TwoLevelMaillistActivity){
            // Example: base "B" and headImg "a.jpg" give the URL "B/a.jpg" and the local file
            // limbung/headImg/a.jpg.
            imgUrl = img + "/" + jsonObject.getString("headImg");
            file = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/limbung/headImg/" + jsonObject.getString("headImg"));
        } else if (mContext instanceof ExternalContactsActivity){
            imgUrl = jsonObject.getString("file");
            file = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/limbung/headImg/" + imgUrl.substring(imgUrl.lastIndexOf("/")+1,imgUrl.length()));
        }

        // Set before any load starts, so the callbacks can compare their own URL against the row's
        // current one.
        holder.iv_user_image.setTag(imgUrl);
        final String url = imgUrl;
        if (file.exists()){
            // Rebuilds the same path as the file above and decodes it at full size on the main
            // thread, with no network call.
            Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath()
                    + "/limbung/headImg/" + file.getName());
            holder.iv_user_image.setImageBitmap(bitmap);
        } else {
            // A new client is built on every bind of a row with no local file.
            OkHttpClient okHttpClient = new OkHttpClient();
            final Request request = new Request.Builder()
                    .get().url(imgUrl)
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // runOnUiThread belongs to Activity, so each supported activity type is cast
                    // separately; under any other context a failed download changes nothing.
                    if (mContext instanceof TwoLevelMaillistActivity){
                        ((TwoLevelMaillistActivity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!url.equals(holder.iv_user_image.getTag())) return;
                                holder.iv_user_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_default));
                            }
                        });
                    } else if (mContext instanceof ExternalContactsActivity){
                        ((ExternalContactsActivity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!url.equals(holder.iv_user_image.getTag())) return;
                                holder.iv_user_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_default));
                            }
                        });
                    }
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream inputStream = response.body().byteStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    try {
                        // decodeStream returns null for bytes it cannot decode; the UI step shows
                        // the default icon in that case.
                        final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        // The decoded bitmap is posted only under one of the two activity types.
                        if (mContext instanceof TwoLevelMaillistActivity){
                            ((TwoLevelMaillistActivity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!url.equals(holder.iv_user_image.getTag())) return;
                                    if (bitmap != null)
                                        holder.iv_user_image.setImageBitmap(bitmap);
                                    else
                                        holder.iv_user_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_default));
                                }
                            });
                        } else if (mContext instanceof ExternalContactsActivity){
                            ((ExternalContactsActivity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!url.equals(holder.iv_user_image.getTag())) return;
                                    if (bitmap != null)
                                        holder.iv_user_image.setImageBitmap(bitmap);
                                    else
                                        holder.iv_user_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_default));
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mContext instanceof TwoLevelMaillistActivity){
                            ((TwoLevelMaillistActivity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!url.equals(holder.iv_user_image.getTag())) return;
                                    holder.iv_user_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_default));
                                }
                            });
                        } else if (mContext instanceof ExternalContactsActivity){
                            ((ExternalContactsActivity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!url.equals(holder.iv_user_image.getTag())) return;
                                    holder.iv_user_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_default));
                                }
                            });
                        }
                    }
                    // Reached after both success and the handled exception path, so the body
                    // stream is closed either way.
                    inputStream.close();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Does not notify the RecyclerView; the caller must refresh it for the new data to show.
     */
    public void setData(JSONArray jsonArray) {
        mData = jsonArray;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView iv_user_image;  // 头像
        private TextView tv_name;  // 姓名

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            iv_user_image = (ImageView) itemView.findViewById(R.id.iv_user_image);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row's root view, not the clicked view, and the adapter position
                    // read at tap time.
                    mOnItemClickListener.setOnItemClickListener(view, getPosition());
                }
            });
        }
    }

    // 定义接口
    public interface OnItemClickListener {
        /**
         * 单击事件
         * @param view
         * @param position
         */
        void setOnItemClickListener(View view, int position);
    }

    /**
     * Must be set before any row is tapped, since the click handler calls it without a null check.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
