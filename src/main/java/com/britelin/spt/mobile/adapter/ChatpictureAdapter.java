/*
 * Shows pictures from one folder, each with a checkbox, and collects the checked ones. Checking a
 * box records the picture's full path in three shared structures: map and images keyed by
 * position, and the ordered mLists returned by getDate. Tapping a picture opens a preview unless a
 * caller listener is set. A caller checked-change listener likewise replaces the built-in
 * tracking. clearDate empties the selection and setDate swaps the file list, folder and context,
 * and both redraw the list.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ImageDetailLocalActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatpictureAdapter extends RecyclerView.Adapter<ChatpictureAdapter.ViewHolder> {
    private Context mContext;
    private List<String> testdataList;
    /**
     * Checked state keyed by position; a key that is present means checked, and onBindViewHolder
     * restores each checkbox from it.
     */
    public Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
    /**
     * Full path of each checked picture, keyed by position.
     */
    public Map<Integer, String> images = new HashMap<Integer, String>();
    /**
     * Checked paths in the order they were checked; getDate returns this array itself.
     */
    public JSONArray mLists = new JSONArray();
    private OnItemClickListener onItemClickListener;
    private OnCheckedChangeListener onCheckedChangeListener;
    /**
     * Folder put in front of each file name to form the path that is decoded and passed on.
     */
    private String mDirPath;

    public ChatpictureAdapter(List<String> list, String mDirPaths) {
        testdataList = list;
        mDirPath = mDirPaths;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ryt;
        private final CheckBox chatpc_rb;

        public ViewHolder(View itemView) {
            super(itemView);
            ryt = (ImageView) itemView.findViewById(R.id.chatpc_iv);
            chatpc_rb = (CheckBox) itemView.findViewById(R.id.chatpc_rb);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatpicturelayout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Drops every selection and redraws, so all checkboxes show unchecked.
     */
    public void clearDate()
    {
       mLists.clear();
       images.clear();
       map.clear();
       this.notifyDataSetChanged();
    }
    /**
     * mContext is assigned only here, so setDate must run before a picture is tapped, or the
     * preview activity cannot start.
     */
    public void setDate(List<String> list, String mDirPaths, Context mContext) {
        testdataList = list;
        mDirPath = mDirPaths;
        this.mContext = mContext;
        this.notifyDataSetChanged();
    }

    public JSONArray getDate() {
        return mLists;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // td is the full path: folder /a/b and name c.jpg give /a/b/c.jpg. The file is decoded
        // again on every bind.
        final String td = mDirPath + "/" + testdataList.get(position);
        Bitmap bm = BitmapFactory.decodeFile(td);
        holder.ryt.setImageBitmap(bm);
        holder.ryt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImageDetailLocalActivity.class);
                intent.putExtra("url", td);
                mContext.startActivity(intent);
            }
        });
        holder.chatpc_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // The map check keeps a path from being added twice when the box is checked
                    // again for a position already in the map.
                    if (!map.containsKey(position)) {
                        mLists.add(td);
                    }
                    map.put(position , true);
                    images.put(position,td);
                }else{
                     map.remove(position);
                     images.remove(position);
                    if(mLists.size() > 0){
                        // Removes every copy of the path; i-- steps back after a removal so the
                        // element that shifts into index i is not skipped.
                        for (int i = 0; i < mLists.size(); i++){
                          if(mLists.get(i).equals(td)){
                               mLists.remove(i);
                               i--;
                          }
                        }
                    }

                }
            }
        });
        // This runs after the listener is attached, so when a recycled checkbox changes state
        // here, the listener fires for this same position and only re-applies what the map already
        // holds.
        if(map != null && map.containsKey(position)){
            holder.chatpc_rb.setChecked(true);
        }else{
            holder.chatpc_rb.setChecked(false);
        }
        // When a click listener is set, it replaces the preview handler above, so taps go to the
        // listener instead of opening the preview.
        if (onItemClickListener != null) {
            holder.ryt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(holder.ryt, position);
                }
            });
        }
        // Likewise, a checked-change listener replaces the built-in one, and map, images and
        // mLists are then no longer updated by this adapter.
        if (onCheckedChangeListener != null) {
            holder.chatpc_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    onCheckedChangeListener.OnCheckedChange(holder.chatpc_rb, b, position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return testdataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnCheckedChangeListener {
        void OnCheckedChange(CompoundButton compoundButton, boolean isChecked, int posi);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }


}
