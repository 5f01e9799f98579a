/*
 * Shows the exception records passed in as a JSON string, one row of a vertical list per entry of
 * its plagueLogList array. initFindView parses the intent extra and hands that array to
 * PestTaskAdapter. For each entry, onBindViewHolder reads the first approval object from the
 * approveMsg string and the photo list from the photo string. Each row nests its own four-column
 * photo grid, and tapping a photo opens a preview.
 */
package com.britelin.spt.mobile.activity.Diseasesource;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.base.BaseActivity;

import java.text.DecimalFormat;

/**
 * 病源异常详情
 */
public class DiseaseExceptionDetailsActivity extends BaseActivity {
    private PestTaskAdapter pestTaskAdapter;
    private JSONObject json;
    private RecyclerView addry;
    /**
     * Holds the photo adapter of the row bound most recently; each bind replaces it.
     */
    private EventAdapter mAdapter;
    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_diseaseexception_details, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("异常详情");
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBgIV.setVisibility(View.GONE);
        addry=(RecyclerView) findViewById(R.id.addry);
        // A parse failure is swallowed and leaves json null.
        try{
            json=JSONObject.parseObject(getIntent().getStringExtra("json"));
        }catch (Exception e){

        }
        // Rows come from the plagueLogList array inside the parsed object.
        pestTaskAdapter=new PestTaskAdapter(json.getJSONArray("plagueLogList"));
        addry.setAdapter(pestTaskAdapter);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        addry.setLayoutManager(linearLayoutManager);
    }
    class PestTaskAdapter extends RecyclerView.Adapter<PestTaskAdapter.ViewHolder> {

        private com.britelin.spt.mobile.adapter.EventAdapter.OnItemClickListener mOnItemClickListener;

        public void setOnItemClickListener(com.britelin.spt.mobile.adapter.EventAdapter.OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        private JSONArray list;
        private DecimalFormat dff = new DecimalFormat("#0.00");

        public PestTaskAdapter(JSONArray list) {
            this.list = list;

        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.diseaseexceptionadapter,parent, false);
            ViewHolder viewHodle = new ViewHolder(view);
            return viewHodle;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Any exception while binding is swallowed, so a row with malformed data keeps
            // whatever was set before the failure.
            try{

                // The photo list is built fresh on each bind, so a recycled row does not keep the
                // previous row's photos.
                final JSONArray mPhotoList=new JSONArray();
                final JSONObject jo=(JSONObject)list.get(position);
                // approveMsg holds a JSON array as a string. Only its first object is shown, and a
                // missing or empty array gives an empty object, so the fields below then receive
                // null.
                JSONArray approveList = JSONArray.parseArray(jo.getString("approveMsg"));
                JSONObject approve = (approveList == null || approveList.isEmpty()) ? new JSONObject() : (JSONObject) approveList.get(0);
                // Rows are numbered from 1, e.g. position 0 shows 异常记录1.
                holder.dcdycjl.setText("异常记录"+(position+1));
                holder.environment.setText(approve.getString("environment"));//环境
                holder.symptom.setText(approve.getString("symptom"));//症状
                holder.dcdname.setText(approve.getString("animal"));
                holder.dcdxinxi.setText(approve.getString("exception"));
                // dealType "1" shows 就地掩埋; any other value, including a missing one, shows 带回处理.
                holder.dcdchuli.setText("1".equals(approve.getString("dealType"))?"就地掩埋":"带回处理");
                holder.dcdshuoming.setText(approve.getString("remark"));
                // photo is another JSON array string; each object's fileUrl is appended to the
                // server prefix from R.string.web_head_image_server_url. A null array leaves the
                // grid empty.
                JSONArray photos = JSON.parseArray(jo.getString("photo"));
                for (int i = 0; photos != null && i < photos.size(); i++) {
                    String fileUrl = DiseaseExceptionDetailsActivity.this.getResources().getString(R.string.web_head_image_server_url) + photos.getJSONObject(i).getString("fileUrl");
                    mPhotoList.add(fileUrl);
                }

                mAdapter = new EventAdapter( DiseaseExceptionDetailsActivity.this, mPhotoList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                            Intent intent = new Intent( DiseaseExceptionDetailsActivity.this, PreviewActivity.class);
                            intent.putExtra("url", mPhotoList.get(position).toString());
                            // Passes isDelete 0, while the counting screen passes 1 and handles
                            // the 103 deletion result.
                            intent.putExtra("isDelete", 0);
                            startActivityForResult(intent, 103);
                    }
                });
                holder.dcdimg.setAdapter(mAdapter);
                GridLayoutManager manager = new GridLayoutManager(  DiseaseExceptionDetailsActivity.this, 4);
                holder.dcdimg.setLayoutManager(manager);
            }catch (Exception e){

            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Replaces the backing array without calling notifyDataSetChanged, so the caller must do
         * that for the list to redraw.
         */
        public void setListData(JSONArray list) {
            this.list = list;

        }


        /**
         * Looks up the row's views once, so binding only has to set their contents.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView dcdycjl;//异常记录
            private TextView environment;//环境
            private TextView symptom;//症状
            private TextView dcdname;//鼠种
            private TextView dcdxinxi;//异常信息
            private TextView dcdchuli;//异常处理
            private TextView dcdshuoming;//异常说明
            private RecyclerView dcdimg;
            public ViewHolder(View itemView) {
                super(itemView);
                dcdycjl = (TextView) itemView.findViewById(R.id.dcdycjl);
                dcdname = (TextView) itemView.findViewById(R.id.dcdname);
                dcdxinxi = (TextView)itemView.findViewById(R.id.dcdxinxi);
                dcdchuli = (TextView) itemView.findViewById(R.id.dcdchuli);
                dcdshuoming = (TextView) itemView.findViewById(R.id.dcdshuoming);
                dcdimg = (RecyclerView) itemView.findViewById(R.id.dcdimg);
                environment=(TextView) itemView.findViewById(R.id.environment);
                symptom=(TextView) itemView.findViewById(R.id.symptom);
            }
        }
    }

}
