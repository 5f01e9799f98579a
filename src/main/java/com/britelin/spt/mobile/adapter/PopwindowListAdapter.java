/*
 * Shows a checkable list of JSON items in a RecyclerView, each row showing its "name" next to a
 * checkbox. mImage_bs is a Vector of Boolean flags that matches rows by index, and checkbox
 * changes write into it. returnSelectionResults gives the first checked object, and
 * returnSelectionResults_new joins the names of all checked rows. setmData resets the flags and
 * refreshes the list, while setNewData only swaps the array and keeps the old flags.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;

import java.util.Vector;

public class PopwindowListAdapter extends RecyclerView.Adapter<PopwindowListAdapter.ViewHolder>{
    private JSONArray mData;
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    /**
     * One flag per row index; it can hold more entries than there are rows.
     */
    private Vector<Boolean> mImage_bs = new Vector<>();
    public PopwindowListAdapter(Context context, JSONArray mapList) {
        this.mContext = context;
        Log.e("lh4",mapList.toString());
        this.mData = mapList;
        mInflater = LayoutInflater.from(mContext);
        // One false flag is added per initial row, so nothing starts checked.
        for (int i=0;i<mData.size();i++){
            mImage_bs.add(false);
        }
    }

    /**
     * Loads a new array, starts every row unchecked and redraws.
     */
    public void setmData(JSONArray data){
        this.mData = data;
        mImage_bs.clear();
        for (int i=0;i<mData.size();i++){
            mImage_bs.add(false);
        }
        notifyDataSetChanged();
    }
    /**
     * The loop is bounded by both sizes, so flags longer or shorter than the data never index out
     * of range. Example: flags [false, true, true] return the object at index 1; null is returned
     * when nothing is checked.
     */
    public JSONObject returnSelectionResults(){
        JSONObject returnvalue = null;
        for (int i=0;i<mImage_bs.size() && i<mData.size();i++){
            if(mImage_bs.get(i)){
                returnvalue = mData.getJSONObject(i);
                break;
            }
        }
        return returnvalue;
    }

    /**
     * Example: rows named "a" and "b" checked gives "a,b"; nothing checked gives "".
     */
    public String returnSelectionResults_new(){
        String returnvalue = "";
        for (int i=0;i<mImage_bs.size() && i<mData.size();i++){
            if(mImage_bs.get(i)){
                if(returnvalue.equals("")){
                    returnvalue = mData.getJSONObject(i).getString("name");
                }else{
                    returnvalue = returnvalue +","+ mData.getJSONObject(i).getString("name");
                }
            }
        }
        return returnvalue;
    }

    @Override
    public PopwindowListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_researchdetails, parent, false);
        ViewHolder mViewHolder = new ViewHolder(view);
        return mViewHolder;
    }

    public void setOnCheckedChangeListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        Log.e("lh6",""+mData.size());
        return mData.size();
    }

    @Override
    public void onBindViewHolder(final PopwindowListAdapter.ViewHolder holder, final int position) {
        JSONObject data = mData.getJSONObject(position);
        Log.e("lh5",data.toString());
        holder.type.setText(data.getString("name"));
        // The old listener is removed first: otherwise setChecked on a recycled box would fire the
        // listener of the box's previous row and write its flag.
        holder.cb_remember_pwd.setOnCheckedChangeListener(null);
        // Guards against flags that are shorter than the data, which can happen after setNewData
        // loads more rows.
        holder.cb_remember_pwd.setChecked(position < mImage_bs.size() && mImage_bs.get(position));
        holder.cb_remember_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change appends mData.size() more false flags. Flags past the row count,
                // such as those left by setNewData with fewer rows, are not read above.
                for(int i=0;i<mData.size();i++){
                    mImage_bs.add(false);
                }
                if(isChecked){
                    Log.e("ss","选中");
                    // setElementAt needs position below the Vector's size, and the appends just
                    // above make sure of that.
                    mImage_bs.setElementAt(true, position);

                }else{
                    Log.e("ss","取消");
                    mImage_bs.setElementAt(false, position);
                }

            }
        });
    }

    /**
     * Keeps the existing flags and does not notify, so index-based selections carry over to
     * whatever rows are now at those positions.
     */
    public void setNewData(JSONArray datas){
        mData = datas;
    }

    /**
     * Only type and the checkbox are looked up; a row click is forwarded with the holder's
     * position at that moment.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView time, type, title, number;
        public CheckBox cb_remember_pwd;

        public ViewHolder(View itemView) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.type);
            cb_remember_pwd = (CheckBox) itemView.findViewById(R.id.cb_remember_pwd);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.setOnItemClickListener(view, getPosition());
                }
            });
        }
    }

    /**
     * Registered through setOnCheckedChangeListener, but it is called on row clicks, not on
     * checkbox changes.
     */
    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }
}
