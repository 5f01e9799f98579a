/*
 * Shows a list of JSON records as rows with a thumbnail, a type label, the name, the creation date
 * and a fixed patrol text. A record whose "videoPath" contains ".mp4" first gets a default video
 * icon, and then a thumbnail that ImageUtils builds on a background thread. Any other record has
 * its "videoPath" loaded as an image by Picasso. Rows are recycled through a ViewHolder kept in
 * the row's tag. The image view's own tag holds the record it currently shows, so that a thumbnail
 * arriving late can be thrown away.
 */
package com.britelin.spt.mobile.activity.drone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class FlyAdapter extends ArrayAdapter<JSONObject> {
    private int resourceid;
    /**
     * The constructor replaces this with the same list it passes to ArrayAdapter, so indexing it
     * by position matches the count the superclass reports.
     */
    private List<JSONObject> list =  new ArrayList<>();
    public FlyAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<JSONObject> objects) {
        super(context, resource,objects);
        resourceid=resource;
        list=objects;
    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final JSONObject jsonObject=list.get(position);
        View view;
        final ViewHolder viewHolder;
        if(convertView==null){
            viewHolder=new ViewHolder();
            view= LayoutInflater.from(getContext()).inflate(resourceid,parent,false);
            viewHolder.flyimage=view.findViewById(R.id.flyimage);
            viewHolder.flytypetv=view.findViewById(R.id.flytypetv);
            viewHolder.flytypename=view.findViewById(R.id.flytypename);
            viewHolder.flypatrol=view.findViewById(R.id.flypatrol);
            viewHolder.flytime=view.findViewById(R.id.flytime);
            viewHolder.flyvideopaly=view.findViewById(R.id.flyvideopaly);
            // The layout's original label text is read once, when the row is inflated. A video row
            // can then restore it after a recycled image row has overwritten it with "图片名称:".
            viewHolder.flytypelabel=viewHolder.flytypetv.getText();
            view.setTag(viewHolder);

        }else {
            view=convertView;
            viewHolder=(ViewHolder) view.getTag();
        }
        // The substring ".mp4" anywhere in the path decides whether the row is a video row or an
        // image row.
        if (jsonObject.getString("videoPath").contains(".mp4")){
            viewHolder.flytypetv.setText(viewHolder.flytypelabel);
            viewHolder.flyvideopaly.setVisibility(View.VISIBLE);
            // The record object itself serves as an identity token, and onPostExecute later
            // compares it by reference.
            viewHolder.flyimage.setTag(jsonObject);
            // A recycled view may still have a Picasso load pending from an earlier image row.
            // Cancelling it stops that image from landing on top of the video icon or thumbnail.
            Picasso.with(getContext()).cancelRequest(viewHolder.flyimage);
            viewHolder.flyimage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_video_default));
            // 在后台生成视频缩略图
            new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {

                    Bitmap bitmap =ImageUtils.createVideoThumbnail(jsonObject.getString("videoPath"));
                    return bitmap;
                }

                // 在异步执行完之后在主线程执行的程序
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    // Example: the row for record A scrolls away and its view is rebound to record
                    // B before A's thumbnail is done. The tag is now B, so A's bitmap is dropped
                    // and not shown in B's row.
                    if (viewHolder.flyimage.getTag() != jsonObject) {
                        return;
                    }
                    if (bitmap != null) {
                        viewHolder.flyimage.setImageBitmap(bitmap);
                    } else {
                        viewHolder.flyimage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_video_default));
                    }
                }

                // 开始执行异步程序
            }.execute(jsonObject.getString("videoPath"));

        }else {
            viewHolder.flytypetv.setText("图片名称:");
            viewHolder.flyvideopaly.setVisibility(View.GONE);
            // Clearing the tag makes any thumbnail task still running for an earlier video record
            // fail its tag check and discard its bitmap.
            viewHolder.flyimage.setTag(null);
            // The string concatenation turns the value into a String, which gives the text "null"
            // when the key is absent.
            Picasso.with(getContext()).load(""+jsonObject.get("videoPath")).placeholder(R.drawable.yuan)
                    .into(viewHolder.flyimage);
        }
        viewHolder.flytypename.setText(jsonObject.getString("videoName"));
        viewHolder.flytime.setText(jsonObject.getString("createDate"));
        // Fixed text; no field of the record feeds the patrol column.
        viewHolder.flypatrol.setText("暂未返回值");
        return view;
    }

    /**
     * Holds the row's views, found once at inflation, plus the label text captured from the
     * layout.
     */
    class ViewHolder {
        ImageView flyimage ,flyvideopaly;
        TextView flytypetv ,flytypename, flypatrol, flytime;
        CharSequence flytypelabel;
    }

}
