/*
 * Backs a grid of toggleable text labels, built from a JSONArray of objects with name, id and num
 * fields. Three parallel Vectors hold each label's name, id and selected flag at the same index. A
 * label starts selected when num is anything but "0". changeState flips a flag, and in
 * single-choice mode it first clears the previous pick. returnSelectionResults joins the ids of
 * the selected labels with commas.
 */
package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;

import java.util.Vector;

/**
 * 标签（可单选或多选）
 */
public class LabelAdapter extends BaseAdapter {
	private Context mContext;
	private boolean multiChoose;//多选
	private Vector<String> names = new Vector<String>();
	private Vector<Boolean> mImage_bs = new Vector<Boolean>();
	private Vector<String> nameId = new Vector<String>();
	/**
	 * Index of the last pick in single-choice mode, where -1 means none. Labels preselected
	 * through num are not tracked here, so they stay selected until tapped.
	 */
	private int lastPosition = -1;

	public LabelAdapter(Context c, boolean isMulti, JSONArray data) {
		mContext = c;
		multiChoose = isMulti;
		for (int i = 0; i <data.size();i++){
			JSONObject o= JSON.parseObject(""+data.get(i));
			names.add(o.getString("name"));
			nameId.add(o.getString("id"));
			// num must be present: a missing key makes getString return null and equals throw.
			if (o.getString("num").equals("0")){
				mImage_bs.add(false);
			}else{
				mImage_bs.add(true);
			}
		}
	}

	/**
	 * Rebuilds all three lists together so they stay the same length; lastPosition is reset.
	 */
	public void setData(JSONArray data){
		names.clear();
		nameId.clear();
		mImage_bs.clear();
		lastPosition = -1;
		for (int i = 0; i <data.size();i++){
			JSONObject o= JSON.parseObject(""+data.get(i));
			names.add(o.getString("name"));
			nameId.add(o.getString("id"));
			if (o.getString("num").equals("0")){
				mImage_bs.add(false);
			}else{
				mImage_bs.add(true);
			}
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return names.size();
	}

	/**
	 * Returns the position itself rather than the label.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			// Inflated with a null parent, so the parent's layout params are not applied to the
			// item.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_tv,null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.name.setText(names.get(position));
		// Selected labels are drawn in white on the green background, and unselected ones in green
		// on the black-label background.
		if(mImage_bs.get(position)){
			holder.name.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.name.setBackground(mContext.getResources().getDrawable(R.drawable.bg_rectangle_green_label));
		}else{
			holder.name.setTextColor(mContext.getResources().getColor(R.color.green));
			holder.name.setBackground(mContext.getResources().getDrawable(R.drawable.bg_rectangle_black_label));
		}
		return convertView;
	}

	/**
	 * 返回选中标签的id，以逗号分隔
	 */
	public String returnSelectionResults() {
		// Flags true, false, true with ids a, b, c give "a,c"; with no selection the result is an
		// empty string.
		String returnvalue = "";
		for (int i = 0; i < mImage_bs.size(); i++) {
			if (mImage_bs.get(i)) {
				if (returnvalue.equals("")) {
					returnvalue = nameId.get(i);
				}else {
					returnvalue = returnvalue + ","+ nameId.get(i);
				}
			}
		}
		return returnvalue;
	}
	
	//改变状态
	public void changeState(int position){
		if (multiChoose) {
			mImage_bs.setElementAt(!mImage_bs.elementAt(position), position); 
		}else{
			// Tapping the current pick again first clears it and then flips it back, so it stays
			// selected.
			if (lastPosition!=-1) {
				mImage_bs.setElementAt(false, lastPosition); 
			}
			mImage_bs.setElementAt(!mImage_bs.elementAt(position), position); 
			lastPosition = position;
		}
		notifyDataSetChanged();
	}
	class ViewHolder{
		public TextView name;	//标签

		public ViewHolder(View view) {
			name = (TextView)view.findViewById(R.id.name);
		}
	}
}
