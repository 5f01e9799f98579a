/*
 * Shows a list of media URL strings as thumbnails in a RecyclerView. For .mp4 URLs a bind shows a
 * default video icon and the video overlay, while an AsyncTask builds a thumbnail off the main
 * thread. Other URLs are loaded by Picasso after its cache entry for that URI is invalidated. The
 * ImageView's tag holds the URL it was last bound to, so a late thumbnail for a recycled holder is
 * dropped. Image taps go to OnItemClickListener with the position.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.squareup.picasso.Picasso;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.utils.ImageUtils;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder>{
    private LayoutInflater mInflater;
    private Context mContext;
    private JSONArray mData;
    /**
     * Used with no null check in the click handler, so it must be set before an image can be
     * tapped.
     */
    private OnItemClickListener mOnItemClickListener;

    @Override
    public ImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_image,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public ImageAdapter(Context context,  JSONArray data){
        this.mContext = context;
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(ImageAdapter.ViewHolder holder, int position) {
        try {
            // Each element's toString is the URL, so elements may be strings or any value whose
            // text is a URL.
            String url = mData.get(position).toString();
            // The tag records which URL this holder now shows, and onPostExecute compares against
            // it.
            holder.iv_animal.setTag(url);
            if(url.contains(".mp4")){
                holder.iv_animal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_video_default));
                new AsyncTask<String, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(String... params) {
                        Bitmap bitmap = ImageUtils.createVideoThumbnail(url);
                        return bitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);
                        // If the holder was rebound to another URL while the thumbnail was built,
                        // the result is thrown away so it cannot overwrite the newer item.
                        if(!url.equals(holder.iv_animal.getTag())){
                            return;
                        }
                        // A null thumbnail puts the default video icon back.
                        if(bitmap!=null){
                            holder.iv_animal.setImageBitmap(bitmap);
                        }else{
                            holder.iv_animal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_video_default));
                        }
                    }
                }.execute(url);
                holder.ll_video.setVisibility(View.VISIBLE);
            }else{
                holder.ll_video.setVisibility(View.GONE);
                Uri uri = Uri.parse(url);
                // Invalidating first makes Picasso fetch again instead of reusing a cached bitmap
                // for this URI.
                Picasso.with(mContext).invalidate(uri);
                Picasso.with(mContext)
                        .load(url)
                        .placeholder(R.drawable.image_img)
                        .into(holder.iv_animal);
            }
        } catch (Exception e) {
            // A failure while binding is only printed, and the row stays as it was when the
            // exception was thrown.
            e.printStackTrace();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv_animal;
        private LinearLayout ll_video;
        public ViewHolder(View itemView) {
            super(itemView);
            ll_video = (LinearLayout)itemView.findViewById(R.id.ll_video);
            iv_animal = (ImageView)itemView.findViewById(R.id.iv_animal);
            iv_animal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.setOnItemClickListener(view,getPosition());
                }
            });
        }
    }

    /**
     * Replaces the list reference without notifying; the caller must refresh the RecyclerView.
     */
    public void setImages(JSONArray mImages) {
        this.mData = mImages;
    }

    public interface OnItemClickListener{
        void setOnItemClickListener(View view, int position);
    }
}
