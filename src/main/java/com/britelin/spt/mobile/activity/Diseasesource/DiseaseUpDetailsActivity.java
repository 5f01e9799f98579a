/*
 * Shows a read-only detail screen for one report, passed in as a JSON string in the "json" extra.
 * The first entry of "plagueLogList" supplies the time in the abnormal row, and each entry of
 * "checkList" becomes one card in a vertical list. Each card has its own four-column photo grid
 * built from that entry's "pic" array, and tapping a photo opens a preview. Tapping the abnormal
 * row passes the same JSON on to the exception details screen. The listener is attached before
 * json is parsed, but it reads the field only when tapped, so it sees the parsed value.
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
import android.widget.LinearLayout;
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
 * 上报详情
 */

public class DiseaseUpDetailsActivity extends BaseActivity {
    private RecyclerView addry;
    private JSONObject json;
    private LinearLayout add_xq;
    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_diseaseup_details,null);
    }
    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("上报详情");
        // The second menu view loses its background and white text is set; below, it is sized to
        // wrap its content and the header background image is hidden.
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBgIV.setVisibility(View.GONE);
        addry=(RecyclerView)findViewById(R.id.addry);

         add_xq = (LinearLayout) findViewById(R.id.add_xq);
        add_xq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The object is turned back into text by string concatenation, so the next screen
                // receives it in the same "json" extra form this screen read.
                startActivity(new Intent(DiseaseUpDetailsActivity.this,DiseaseExceptionDetailsActivity.class).putExtra("json",json+""));
            }
        });



        try {
            // Any exception from reading or parsing the extra is swallowed, and json keeps
            // whatever value it held before.
            json = JSONObject. parseObject(getIntent().getStringExtra("json"));
        }catch (Exception e){}




        // An empty log list hides the abnormal row; otherwise its time is the createDate of entry
        // 0, the first log.
        if (json.getJSONArray("plagueLogList").size()<1){
            add_xq.setVisibility(View.GONE);
        }else {
            JSONArray plagueLogList = json.getJSONArray("plagueLogList");


            TextView abnormal_time = (TextView) findViewById(R.id.abnormal_time);
            abnormal_time.setText(plagueLogList.getJSONObject(0).getString("createDate"));
        }
        // checkList is held as a JSON string inside the object, so it is parsed a second time into
        // an array; each element becomes one card.
        pestTaskAdapter = new PestTaskAdapter(JSONArray.parseArray(json.getString("checkList")));
        addry.setAdapter(pestTaskAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager (this);
        addry.setLayoutManager(linearLayoutManager);


    }

     /**
      * Binds each checkList element to one inflated card. The array reference is stored as given,
      * and setListData only swaps that reference, so a caller must also notify the adapter for the
      * list to redraw.
      */
     class PestTaskAdapter extends RecyclerView.Adapter<PestTaskAdapter.ViewHolder> {

        private EventAdapter.OnItemClickListener mOnItemClickListener;
        private DecimalFormat dff = new DecimalFormat("#0.00");

        private JSONArray list;

        public PestTaskAdapter(JSONArray list) {
            this.list = list;
        }

        public void setOnItemClickListener(EventAdapter.OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.diseasedetailsadapter, parent, false);
            ViewHolder viewHodle = new ViewHolder(view);

            return viewHodle;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {


            // An exception anywhere in binding, such as a non-object element or an unparsable pic
            // value, is swallowed, so that card keeps whatever the recycled holder showed before.
            try {
                // A new list is built on every bind and captured by the click listener, so a tap
                // opens a URL from this card's own photos.
                final JSONArray mPhotoList = new JSONArray();
                JSONObject jo = (JSONObject) list.get(position);
                // The heading numbers cards from 1: position 0 shows 清点记录1 and position 2 shows
                // 清点记录3.
                holder.dddqdjl.setText("清点记录"+(position+1));
                holder.dudoperator.setText(jo.getString("person"));
                holder.dudtime.setText(jo.getString("createDate"));
                holder.dudbnblqk.setText(jo.getString("isHunt"));
                holder.dudsjtz.setText(jo.getString("livingEnvironment"));
                holder.dudmzmc.setText(jo.getString("name"));
                holder.dudhtsl.setText(jo.getString("livingNum"));
                holder.dudswsl.setText(jo.getString("dieNum"));
                holder.dudycsl.setText(jo.getString("exceptionNum"));
                // pic is itself a JSON string; the null check in the loop covers a record that has
                // no pic field.
                JSONArray photos = JSON.parseArray(jo.getString("pic"));
                for (int i = 0; photos != null && i < photos.size(); i++) {
                    // Each stored fileUrl is relative, so it is prefixed with the server base from
                    // the web_head_image_server_url string resource.
                    String fileUrl =getResources().getString(R.string.web_head_image_server_url)+ photos.getJSONObject(i).getString("fileUrl");
                    mPhotoList.add(fileUrl);
                }

                // A fresh photo adapter is created on every bind and overwrites the shared
                // mAdapter field; only the reference handed to this card's grid is used
                // afterwards.
                mAdapter = new EventAdapter(DiseaseUpDetailsActivity.this, mPhotoList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        Intent intent = new Intent(DiseaseUpDetailsActivity.this, PreviewActivity.class);
                        intent.putExtra("url", mPhotoList.get(position).toString());
                        intent.putExtra("isDelete", 0);
                        // isDelete is 0 here, whereas the editable report screen passes 1 for its
                        // own photos.
                        startActivityForResult(intent, 103);
                    }
                });
                holder.udimg.setAdapter(mAdapter);

                GridLayoutManager manager = new GridLayoutManager(DiseaseUpDetailsActivity.this, 4);
                holder.udimg.setLayoutManager(manager);

            } catch (Exception e) {
            }


        }
        @Override
        public int getItemCount() {
            return list.size();
        }

        public void setListData(JSONArray listData) {
            this.list = listData;
        }

        /**
         * Looks up the nine text fields and the nested photo grid once per inflated card, so
         * binding only sets their values.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
           private TextView dddqdjl,dudoperator,dudtime,dudbnblqk,dudsjtz,dudmzmc,dudhtsl,dudswsl,dudycsl;
           private RecyclerView udimg;


            public ViewHolder(View itemView) {
                super(itemView);

                dddqdjl = (TextView) itemView.findViewById(R.id.dddqdjl);
                dudoperator = (TextView) itemView.findViewById(R.id.dudoperator);
                dudtime = (TextView) itemView.findViewById(R.id.dudtime);
                dudbnblqk = (TextView) itemView.findViewById(R.id.dudbnblqk);
                dudsjtz = (TextView) itemView.findViewById(R.id.dudsjtz);
                dudmzmc = (TextView) itemView.findViewById(R.id.dudmzmc);
                dudhtsl = (TextView) itemView.findViewById(R.id.dudhtsl);
                dudswsl = (TextView) itemView.findViewById(R.id.dudswsl);
                dudycsl = (TextView) itemView.findViewById(R.id.dudycsl);
                udimg = (RecyclerView) itemView.findViewById(R.id.udimg);
            }

        }
    }

    /**
     * Declared at class level so the inner adapter can reach them; mAdapter is replaced on each
     * card bind.
     */
    private PestTaskAdapter pestTaskAdapter;
    private EventAdapter mAdapter;

}
