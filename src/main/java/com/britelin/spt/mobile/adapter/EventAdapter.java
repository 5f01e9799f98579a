/*
 * Shows event media entries from a JSON array as thumbnails. The literal entry "addPic" shows an
 * add-picture icon, and remote http entries load through Picasso, or for .mp4 through the
 * background task in GetBitmap. Local paths are decoded while binding. Each entry string is stored
 * as the image view's tag so a late background thumbnail can check that its row has not been
 * rebound. Image clicks go with the holder position to the listener from setOnItemClickListener,
 * which must be set before the first click because the click handler calls it without a null
 * check.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.squareup.picasso.Picasso;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.ImageUtils;

import java.io.File;
import java.io.FileInputStream;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.ViewHolder> {

    private JSONArray mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public JSONArray getmList() {
        return mList;
    }


    public EventAdapter(Context mContext, JSONArray list) {
        this.mList = list;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_event, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each element is turned into a string with toString, and that string alone decides which
        // case applies. The tag is set before branching so GetBitmap can compare it later.
        String image = mList.get(position).toString();
        holder.iv_event.setTag(image);
        // The whole string must equal "addPic" exactly. This entry hides the video overlay and
        // shows the add-picture icon.
        if (image.equals("addPic")) {
            holder.ll_video.setVisibility(View.GONE);
            holder.iv_event.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_addpic_unfocused));
        } else {
            // Remote entries are found by substring, so any string containing "http", including
            // every https URL, takes this branch.
            if (image.contains("http") || image.contains("https")) {
                // The ".mp4" test matches anywhere in the string, so both a URL ending in .mp4 and
                // one with a query after it count as video.
                if (image.contains(".mp4")) {
                    holder.ll_video.setVisibility(View.VISIBLE);
                    // The remote video thumbnail is built off the main thread. Until it arrives,
                    // the image view keeps whatever it showed before.
                    GetBitmap(image, holder);
                    holder.itemView.setTag("video");
                } else {
                    holder.ll_video.setVisibility(View.GONE);
                    // fit() scales the image to the view's size, the placeholder shows while
                    // loading and the nodate drawable shows on error.
                    Picasso.with(mContext)
                            .load(image)
                            .error(R.drawable.nodate)
                            .placeholder(R.drawable.intheload_img)
                            .fit().into(holder.iv_event);
                }
            } else {
                try {
                    if (image.contains(".mp4")) {
                        holder.ll_video.setVisibility(View.VISIBLE);
                        // Local video thumbnails are made at the same time as binding, at
                        // MICRO_KIND size, and the overlay marks the row as video.
                        Bitmap newBitmap = ThumbnailUtils.createVideoThumbnail(image,
                                MediaStore.Images.Thumbnails.MICRO_KIND);
                        holder.iv_event.setImageBitmap(newBitmap);
                        holder.itemView.setTag("video");
                    } else {

                        holder.ll_video.setVisibility(View.GONE);
                        File imagefile = new File(image);
                        // A missing file makes FileInputStream throw FileNotFoundException. The
                        // catch below handles it, and the view keeps its previous image.
                        Bitmap newBitmap = FileUtils.getFitSampleBitmap(new FileInputStream(imagefile), 80, 80);
                        holder.iv_event.setImageBitmap(newBitmap);
                        holder.itemView.setTag("photo");
                    }

                } catch (Exception e) {
                    // Any failure while decoding a local entry is logged and a short toast asks
                    // the user to check the picture. The row is still shown.
                    e.printStackTrace();
                    Toast.makeText(mContext, "图片出错，请检查图片", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The new array replaces the old one without notifying, so the caller must refresh the
     * RecyclerView.
     */
    public void setList(JSONArray mList) {
        this.mList = mList;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_event;
        private LinearLayout ll_video;

        public ViewHolder(final View itemView) {
            super(itemView);
            iv_event = (ImageView) itemView.findViewById(R.id.iv_event);
            ll_video = (LinearLayout) itemView.findViewById(R.id.ll_video);

            iv_event.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getPosition is read at click time, so the reported index follows the row's
                    // current position and not the one it had when the holder was created.
                    mOnItemClickListener.setOnItemClickListener(itemView, getPosition());
                }
            });
        }
    }

    /**
     * The background task builds the thumbnail. onPostExecute then sets it on the holder passed
     * in, only if that holder still shows the same entry when the task finishes.
     */
    public static void GetBitmap(String image, final ViewHolder holder) {
        // The requested entry is held here so that onPostExecute, running later on the main
        // thread, can compare it with the tag that onBindViewHolder last set on this holder.
        final String boundImage = image;
        new AsyncTask<String, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... strings) {
                // Thumbnail extraction runs in doInBackground, which keeps the video decoding work
                // off the main thread. Each bind of a remote video starts a new task.
                Bitmap newBitmap = ImageUtils.createVideoThumbnail(strings[0]);
                return newBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // The check compares the stored String with the tag Object by equals. A holder
                // rebound to another entry has a different tag, so its late bitmap is dropped.
                if (boundImage.equals(holder.iv_event.getTag())) {
                    holder.iv_event.setImageBitmap(bitmap);
                }
            }
        }.execute(image);

    }
}
