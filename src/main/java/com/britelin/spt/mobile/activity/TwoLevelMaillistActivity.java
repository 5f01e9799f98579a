/*
 * Lists the users of one department and opens a user's details on tap. The department JSON comes
 * from the `TransmissionData` singleton, not from intent extras; its "id" drives
 * `NetworkUtils.findByUserInfoByDepartId`. The reply arrives as message 1 on `MyHandler`, which
 * replaces `mData` and hands the new array to the adapter. Tapping a row sends that row's JSON to
 * `ExternalUserInfoActivity`.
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
import com.britelin.spt.mobile.adapter.TwoLevelMaillistAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.TransmissionData;

/**
 * 二级通讯录
 */

public class TwoLevelMaillistActivity extends BaseActivity {
    private EmptyRecyclerView erv_content;
    private MyHandler myHandler;
    private LinearLayout ll_no_data;
    private JSONArray mData = new JSONArray();
    private TwoLevelMaillistAdapter mAdapter;
    private JSONObject mJSONObject = new JSONObject();
    private String id = "";

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_two_level_maillist, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // `initData` must run first because it sets `id` and `myHandler`, which the request below
        // needs; `initList` builds the adapter before any reply can arrive.
        initData();
        initView();
        initList();
        NetworkUtils.findByUserInfoByDepartId(id, DefineDBTools.getUrl(this, "host"), myHandler);
    }

    private void initList() {
        mAdapter = new TwoLevelMaillistAdapter(this,mData);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // `ll_no_data` is shown as the empty view while the list has no rows.
        erv_content.setEmptyView(ll_no_data);
        erv_content.setLayoutManager(linearLayoutManager);
        erv_content.setAdapter(mAdapter);
        erv_content.setItemAnimator(new DefaultItemAnimator());
        erv_content.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mAdapter.setOnItemClickListener(new TwoLevelMaillistAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                Intent intent = new Intent(TwoLevelMaillistActivity.this, ExternalUserInfoActivity.class);
                // `position` indexes `mData`, which `MyHandler` keeps in step with the adapter's
                // data through `setData`.
                intent.putExtra("json", mData.get(position).toString());
                intent.putExtra("isMessage", 1);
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
            // The intent is only checked for null; the department itself is read from the shared
            // `TransmissionData` holder.
            String json = TransmissionData.getInstance().getData();
            mJSONObject = JSON.parseObject(json);
            id = mJSONObject.getString("id");
            // The title is replaced only when the department name is non-empty, so an empty name
            // keeps the default title.
            if (!TextUtils.isEmpty(mJSONObject.getString("name"))) {
                mTitleTV.setText(mJSONObject.getString("name"));
            }
        }
        myHandler = new MyHandler();
        mMenuTwoTV.setVisibility(View.GONE);
        mBgIV.setVisibility(View.GONE);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Each reply replaces the whole list rather than appending to it; the else
                    // branch is reached only if no adapter exists yet.
                    mData = JSON.parseArray(msg.obj.toString());
                    if (mAdapter != null) {
                        mAdapter.setData(mData);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter = new TwoLevelMaillistAdapter(TwoLevelMaillistActivity.this, mData);
                        erv_content.setAdapter(mAdapter);
                    }
                    break;
            }
        }
    }
}
