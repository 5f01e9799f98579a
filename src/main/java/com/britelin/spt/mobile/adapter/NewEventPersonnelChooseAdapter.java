/*
 * Shows a selectable list of named entries and reports the chosen ones as comma-joined strings.
 * Each row shows "name" and stores "id" as the text view's tag. The selection is not kept here but
 * in a position-to-boolean map that the caller passes through setClickRadio. The three getCheck
 * methods walk that map by position and read "id", "polygonNumber" or "polygonName" from the
 * matching entry. Taps go to the listener from setOnItemClickListener, which needs to be
 * registered before any tap.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;

import java.util.HashMap;
import java.util.Map;

public class NewEventPersonnelChooseAdapter extends RecyclerView.Adapter<NewEventPersonnelChooseAdapter.MyViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private JSONArray mHistoryList;

    private OnItemClickListener mOnItemClickListener;

    public NewEventPersonnelChooseAdapter(Context context, JSONArray historyList) {
        this.mHistoryList=historyList;
        this.mContext=context;
        mInflater=LayoutInflater.from(mContext);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_neweventpersonnelchoose, parent, false);
        MyViewHolder mMyViewHolder = new MyViewHolder(view);
        return mMyViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The element is turned into a string and parsed again, so a JSONObject is obtained
        // whatever map-like type the array holds.
        JSONObject object=JSONObject.parseObject(""+mHistoryList.get(position));
        String name=object.getString("name");
        holder.mRoadNameTV.setText(name);
        holder.mRoadNameTV.setTag(object.getString("id"));

    }

    @Override
    public int getItemCount() {
        return mHistoryList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mRoadNameTV ;

        public MyViewHolder(final View itemView) {
            super(itemView);
            mRoadNameTV = (TextView) itemView.findViewById(R.id.tv_road_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap passes the clicked view and the holder's current position; the
                    // caller is expected to update its own selection map.
                    mOnItemClickListener.setOnItemClickListener(v, getPosition());
                }
            });
        }
    }

    /**
     * Walks positions 0 up to the map's size; with ids 7, 8 and 9 and the map {0:true, 1:false,
     * 2:true}, the result is "7,9". It returns "" when the list or the map is null, or when
     * nothing is checked.
     */
    public  String getCheckDataId(){
        String returnValue = "";
        if(mHistoryList != null && mStatus != null){
            for(int r = 0; r < mStatus.size(); r++){
                boolean checked = mStatus.get(r);
                if(checked){
                    // Entries are read through the Map interface, which fastjson's JSONObject
                    // implements.
                    Map dataList= (Map) mHistoryList.get(r);
                    if(returnValue.equals("")){
                        // The first value is written without a leading comma; a missing key is
                        // concatenated as the text "null".
                        returnValue = dataList.get("id")+"";
                    }else {
                        returnValue = returnValue +"," +dataList.get("id");
                    }
                }
            }
        }
        return returnValue;
    }
    /**
     * Same walk as getCheckDataId, but it collects "polygonNumber".
     */
    public  String getCheckDatapolygonNumber(){
        String returnValue = "";
        if(mHistoryList != null && mStatus != null){
            for(int r = 0; r < mStatus.size(); r++){
                boolean checked = mStatus.get(r);
                if(checked){
                    Map dataList= (Map) mHistoryList.get(r);
                    if(returnValue.equals("")){
                        returnValue = dataList.get("polygonNumber")+"";
                    }else {
                        returnValue = returnValue +"," +dataList.get("polygonNumber");
                    }
                }
            }
        }
        return returnValue;
    }
    /**
     * Same walk again, collecting "polygonName".
     */
    public  String getCheckDatapolygonName(){
        String returnValue = "";
        if(mHistoryList != null && mStatus != null){
            for(int r = 0; r < mStatus.size(); r++){
                boolean checked = mStatus.get(r);
                if(checked){
                    Map dataList= (Map) mHistoryList.get(r);
                    if(returnValue.equals("")){
                        returnValue = dataList.get("polygonName")+"";
                    }else {
                        returnValue = returnValue +"," +dataList.get("polygonName");
                    }
                }
            }
        }
        return returnValue;
    }
    /**
     * Keys are adapter positions, and true marks a selected row.
     */
    private HashMap<Integer, Boolean> mStatus;

    public void setClickRadio(HashMap<Integer, Boolean> status) {
        // Only the reference is kept, so later changes the caller makes to the map are seen by the
        // getCheck methods.
        this.mStatus = status;
    }

    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
