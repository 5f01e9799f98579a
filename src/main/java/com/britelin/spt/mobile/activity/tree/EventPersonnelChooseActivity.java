/*
 * Lets the user tick people in a tree and returns the ticked nodes to the calling screen. On
 * start, an adapter is built over the empty mDatas and NetworkUtils.getEventUserTree is requested
 * with a progress dialog showing. When MyHandler gets the tree, it appends a Node for each entry
 * to mDatas, rebuilds the adapter through initTree and then runs initSelect. That order matters,
 * because initSelect marks nodes in the new adapter using the earlier selection passed in the
 * "json" extra. The submit button collects every checked node into a JSON array and finishes with
 * result code 304.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.multilevel.treelist.Node;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员选择列表
 */
public class EventPersonnelChooseActivity extends BaseActivity {

    private String userId;
    private Handler MyHandler;
    private ProgressDialog mProgressDialog;
    private String mToken;
    private RecyclerView rv_parent;
    private EventPersonnelChooseAdapter mAdapter;
    /**
     * Filled only by the handler, and it is the list every adapter built by initTree wraps.
     */
    private List<Node> mDatas = new ArrayList<>();
    private JSONArray mEventPersonnelList;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_event_personnel_choose, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        rv_parent = (RecyclerView) findViewById(R.id.rv_parent);
        initData();
        initTree();
        changedMenuBtn();
        setOnClick();
    }

    /**
     * 初始化原已选择人员数据
     */
    private void initSelect() {
        if (getIntent() != null) {
            // The extra is read as an array of objects that each carry "id" and "pId", the same
            // shape the submit button produces.
            mEventPersonnelList = JSON.parseArray(getIntent().getStringExtra("json"));
            List<Node> allNodes = mAdapter.getAllNodes();
            for (int i = 0; i < mEventPersonnelList.size(); i++) {
                JSONObject newJsonObject = (JSONObject) mEventPersonnelList.get(i);
                for (int j = 0; j < allNodes.size(); j++) {
                    // Example: an earlier entry {"id":"u7","pId":"d2"} checks node u7 and also
                    // node d2, so the parent is marked again.
                    if (newJsonObject.getString("id").equals(allNodes.get(j).getId())) {
                        allNodes.get(j).setChecked(true);
                    }
                    if (newJsonObject.getString("pId").equals(allNodes.get(j).getId())) {
                        allNodes.get(j).setChecked(true);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setOnClick() {
        mMenuTwoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray jsonArray = new JSONArray();
                List<Node> allNodes = mAdapter.getAllNodes();
                // Every checked node is returned, parents included, each with id, name, pId and
                // type.
                for (int i = 0; i < allNodes.size(); i++) {
                    if (allNodes.get(i).isChecked()) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", allNodes.get(i).getId());
                        jsonObject.put("name", allNodes.get(i).getName());
                        jsonObject.put("pId", allNodes.get(i).getpId());
                        jsonObject.put("type", allNodes.get(i).getType());
                        jsonArray.add(jsonObject);
                    }
                }
                // With nothing checked, the button does nothing and the screen stays open.
                if (jsonArray.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("json", jsonArray.toJSONString());
                    EventPersonnelChooseActivity.this.setResult(304, intent);
                    EventPersonnelChooseActivity.this.finish();
                }
            }
        });
    }

    private void initTree() {
        // The layout manager is set only on the first call, while a new adapter is built on every
        // call so that it covers the nodes added to mDatas since.
        if (mAdapter == null) {
            rv_parent.setLayoutManager(new LinearLayoutManager(this));
        }
        mAdapter = new EventPersonnelChooseAdapter(rv_parent, this, mDatas, 5, R.drawable.icon_event_select, R.drawable.icon_event_un_select, 1);
        rv_parent.setAdapter(mAdapter);
    }

    private void initData() {
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Created before the request so the response has a handler on the UI thread.
        MyHandler = new MyHandler();
        mProgressDialog.setMessage("正在加载人员列表....");
        mProgressDialog.show();
        // The request uses the saved user id and token, and the result arrives at MyHandler as
        // what 1 with a JSONObject, or as what -1 with a message.
        NetworkUtils.getEventUserTree(userId, DefineDBTools.getUrl(this, "host"), MyHandler, mToken);
        mTitleTV.setText("人员选择列表");
    }

    private void changedMenuBtn() {
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setText("提交");
        mMenuTwoTV.setTextSize(18f);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A failed load closes the screen after showing the error.
                case -1: {
                    mProgressDialog.dismiss();
                    Toast.makeText(EventPersonnelChooseActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    finish();
                    break;
                }
                case 1: {
                    JSONObject mData = (JSONObject) msg.obj;
                    mProgressDialog.dismiss();
                    // The "subordinate" array is a flat list, and each entry becomes a Node built
                    // from its id, pId, name and type.
                    JSONArray jsonArray = JSON.parseArray(mData.getString("subordinate"));
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        mDatas.add(new Node(jsonObject.getString("id"), jsonObject.getString("pId"), jsonObject.getString("name"), jsonObject.getString("type")));
                    }
                    initTree();
                    initSelect();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
