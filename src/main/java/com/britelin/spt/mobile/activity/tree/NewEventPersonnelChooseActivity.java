/*
 * Shows a flat list of people taken from the intent's "json" array and returns the tapped one at
 * once. No request is made. The adapter wraps the passed array directly, and the click listener
 * reads the same array by position. The result code is 304 when the intent's "type" extra is
 * "304", and 305 otherwise.
 */
package com.britelin.spt.mobile.activity.tree;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.multilevel.treelist.Node;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.NewEventPersonnelChooseAdapter;
import com.britelin.spt.mobile.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员选择列表
 */
public class NewEventPersonnelChooseActivity extends BaseActivity {

    private String userId;
    private Handler MyHandler;
    private ProgressDialog mProgressDialog;
    private String mToken;
    private RecyclerView rv_parent;
    private NewEventPersonnelChooseAdapter mAdapter;
    private List<Node> mDatas = new ArrayList<>();
    private JSONArray mEventPersonnelList;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_event_personnel_choose, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        initData();
        changedMenuBtn();
    }

    private void initData() {
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        MyHandler = new MyHandler();
        mTitleTV.setText("请选择处理人员(点击选择)");
        // This screen looks up the rv_parent_evet list in the shared layout.
        rv_parent = (RecyclerView) findViewById(R.id.rv_parent_evet);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_parent.setLayoutManager(manager);
        if (getIntent() != null) {
            mEventPersonnelList = JSON.parseArray(getIntent().getStringExtra("json"));
            // Read once here and captured by the listener, so the result code is fixed for the
            // life of this screen.
            String type = getIntent().getStringExtra("type");
            mAdapter = new NewEventPersonnelChooseAdapter(this, mEventPersonnelList);
            rv_parent.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new NewEventPersonnelChooseAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int position) {
                    Log.e("sssss", mEventPersonnelList.getJSONObject(position).getString("name") + "---" + mEventPersonnelList.getJSONObject(position).getString("id"));
                    Intent intent = new Intent();
                    // A single person's JSON object is returned as a string, not an array.
                    intent.putExtra("json", mEventPersonnelList.getJSONObject(position) + "");
                    // Example: type "304" gives result 304. Any other value, such as "305", gives
                    // 305.
                    if (type.equals("304")) {
                        setResult(304, intent);
                    } else {
                        setResult(305, intent);
                    }
                    finish();
                }
            });
        }
    }

    private void changedMenuBtn() {
        mMenuTwoTV.setBackground(null);
        // The menu button is cleared and has no click action, because selection happens by tapping
        // a row.
        mMenuTwoTV.setText("");
        mMenuTwoTV.setTextSize(18f);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * No message codes are handled, so any message is ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    }
}
