/*
 * Shows one level of a nested directory as a list. The JSON node handed over through the
 * TransmissionData singleton is split into its "children" entries followed by its "userInfo"
 * entries, and the node's "name" becomes the title. Tapping a row with no "jId" opens a new
 * instance of this same screen for that row, so each deeper level is a fresh activity stacked on
 * the previous one. Tapping a row with a "jId" opens the user detail screen instead. Each hop
 * stores the tapped row in the singleton before starting the next activity, which reads it back in
 * initData.
 */
package com.britelin.spt.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.MaillistAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.utils.TransmissionData;

public class MultistageActivity extends BaseActivity {

    //存储data
    private JSONArray mData = new JSONArray();
    private JSONObject mJSONObject = new JSONObject();
    private EmptyRecyclerView erv_content;
    private LinearLayout ll_no_data;
    private MaillistAdapter mAdapter;

    @Override
    protected View getContentView() {
        return  getLayoutInflater().inflate(R.layout.activity_multistage, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {

        // The order matters. initData must run first because initList hands mData to the adapter,
        // and initView must run before initList so that erv_content is already found.
        initData();

        initView();

        initList();
    }

    private void initList() {
        //创建适配器
        mAdapter = new MaillistAdapter(this, mData);
        //创建布局管理
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The no-data layout stands in for the list when mData has no entries, for example a node
        // with neither children nor users.
        erv_content.setEmptyView(ll_no_data);
        erv_content.setLayoutManager(linearLayoutManager);
        //设置adapter
        erv_content.setAdapter(mAdapter);
        //设置Item增加、移除动画
        erv_content.setItemAnimator(new DefaultItemAnimator());
        //添加分割线
        erv_content.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        //设置item的点击事件
        mAdapter.setOnItemClickListener(new MaillistAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                final JSONObject data = (JSONObject) mData.get(position);
                final JSONArray  children = new JSONArray();
                if (data.get("children") != null) {
                    JSONArray child  = JSON.parseArray(data.get("children").toString());
                }
                Intent intent;
                // An empty or missing jId marks a department row, which drills down into this same
                // screen; any other value marks a person.
                if(TextUtils.isEmpty(data.getString("jId"))){//部门的id
                    intent=new Intent(MultistageActivity.this, MultistageActivity.class);
                }else {//人员的id
                    intent=new Intent(MultistageActivity.this, ExternalUserInfoActivity.class);
                    intent.putExtra("isMessage",1);
                }
                // The row is passed through the singleton rather than the intent. It must be set
                // before startActivity so the next screen's initData finds it.
                TransmissionData.getInstance().setData(data.toString());
                startActivity(intent);
            }
        });
    }

    private void initView() {
        erv_content = (EmptyRecyclerView) findViewById(R.id.erv_content);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
    }

    private void initData() {
        if (getIntent() != null) {
            String data =  TransmissionData.getInstance().getData();
            if (!TextUtils.isEmpty(data)) {
                mJSONObject = JSON.parseObject(data);
                // A missing "children" or "userInfo" is treated as an empty list.
                JSONArray children  = mJSONObject.get("children") != null ? JSON.parseArray(mJSONObject.get("children").toString()) : new JSONArray();
                JSONArray userInfo  = mJSONObject.get("userInfo") != null ? JSON.parseArray(mJSONObject.get("userInfo").toString()) : new JSONArray();
                // Departments come first and users after them. With 2 children and 3 users,
                // positions 0 and 1 are departments and positions 2 to 4 are users.
                mData = children;
                mData.addAll(userInfo);

                if (!TextUtils.isEmpty(mJSONObject.getString("name"))) {
                    mTitleTV.setText(mJSONObject.getString("name"));
                }
            }
        }
        // These inherited header controls are hidden whether or not any data arrived.
        mMenuTwoTV.setVisibility(View.GONE);
        mBgIV.setVisibility(View.GONE);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
            }
        }
    }
}
