/*
 * Shows the steps of an event's processing flow as RecyclerView rows, one JSONObject per row taken
 * from the JSONArray given to the constructor or to setData. Each row inflates item_event_process,
 * and onBindViewHolder fills its text views from the object's flowStep, userName, depName,
 * posiName, operateDate and handleOpinions values, then maps operateType to a label. setData only
 * swaps the array, so the caller has to notify the adapter afterwards. A click listener reaches a
 * row only if it was set before that row's holder was created.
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

public class EventProcessAdapter extends RecyclerView.Adapter<EventProcessAdapter.ViewHolder> {
	/**
	 * Read in the ViewHolder constructor, so it only affects holders built after
	 * setOnItemOnClickListener is called; while it is null, new rows get no click handler.
	 */
	private OnItemOnClickListener onItemOnClickListener;
	
	private JSONArray mData;

	private Context mContext;

	private LayoutInflater inflater;

	public EventProcessAdapter(Context mContext, JSONArray mData) {
		this.mContext = mContext;
		this.mData = mData;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_event_process, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Each element must be a JSONObject or the cast throws; position indexes the current
		// mData, whose size getItemCount reports.
		JSONObject object = (JSONObject) mData.get(position);
		// 事件流程
		holder.tv_process_number.setText("流程" + object.getString("flowStep") + "：");
		holder.tv_user_name.setText(object.getString("userName"));
		holder.tv_dep_name.setText(object.getString("depName"));
		holder.tv_posi_name.setText(object.getString("posiName"));
		holder.tv_operate_type.setText(object.getString("userName"));
		holder.tv_operate_date.setText(object.getString("operateDate"));
		holder.tv_handle_opinions.setText(object.getString("handleOpinions"));
		// operateType arrives as a string and is parsed here. Values 0 to 3 pick a label, any
		// other number leaves the text set above, and a missing or non-numeric value throws inside
		// the try, is swallowed, and leaves that same text.
		try{
			int operateType=Integer.valueOf(object.getString("operateType"));
			switch (operateType) {
				case 0:
					holder.tv_operate_type.setText("发起");
					break;

				case 1:
					holder.tv_operate_type.setText("上报");
					break;
				case 2:
					holder.tv_operate_type.setText("下发");
					break;
				case 3:
					holder.tv_operate_type.setText("完结");
					break;
			}
		}catch (Exception e){

		}
	}

	/**
	 * 更新数据
	 * 
	 * @param mData
	 */
	public void setData(JSONArray mData) {
		// Replaces the list reference only; no change notification is sent here.
		this.mData = mData;

	}

	@Override
	public int getItemCount() {
		// mData must not be null, so the constructor and setData need a real array.
		return mData.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		private TextView tv_process_number;
		private TextView tv_user_name;
		private TextView tv_dep_name;
		private TextView tv_phone;
		private TextView tv_posi_name;
		private TextView tv_operate_type;
		private TextView tv_operate_date;
		private TextView tv_handle_opinions;
		public ViewHolder(View itemView) {
			super(itemView);
			tv_process_number=(TextView) itemView
					.findViewById(R.id.tv_process_number);
			tv_user_name=(TextView) itemView
					.findViewById(R.id.tv_user_name);
			tv_dep_name=(TextView) itemView
					.findViewById(R.id.tv_dep_name);
			tv_phone=(TextView) itemView
					.findViewById(R.id.tv_phone);
			tv_posi_name=(TextView) itemView
					.findViewById(R.id.tv_posi_name);
			tv_operate_type=(TextView) itemView
					.findViewById(R.id.tv_operate_type);
			tv_operate_date=(TextView) itemView
					.findViewById(R.id.tv_operate_date);
			tv_handle_opinions=(TextView) itemView
					.findViewById(R.id.tv_handle_opinions);
			// The check runs once, when the holder is created, which is why the listener has to be
			// registered before the RecyclerView starts creating rows.
			if(onItemOnClickListener!=null){
				itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The position is read when the click happens, so it follows the row after
						// it has been recycled and rebound.
						onItemOnClickListener.setOnItemOnClick(v, getPosition());
						
					}
				});
			}
		
		}
	}
	
	interface OnItemOnClickListener{
		void setOnItemOnClick(View view,int position);
	}
	
	public void setOnItemOnClickListener(OnItemOnClickListener listener){
		this.onItemOnClickListener=listener;
	}

}
