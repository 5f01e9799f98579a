package com.britelin.spt.mobile.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.HistoryMessageAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.fragment.LatelyChatFragment;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

/**
 * 历史消息
 */

public class HistoryMessageActivity extends BaseActivity {

    String url;

    private HeaderAndFooterWrapper mWrapper;
    private HistoryMessageAdapter mAdapter;
    /**
     * 历史消息列表数据
     **/
    private JSONArray mData = new JSONArray();
    private EmptyRecyclerView mContentRV;
    private SharedPreferences UserInfoPreferences;
    private String mToken;
    private LinearLayout mNoDataLL;
    private SharedPreferences preferences;
    private View footerView;
    private String staffId;
    private int pageNo = 1;
    private int pageSize = 15;
    private int total = 0;
    private boolean isLoad = true;
    private ProgressDialog mDialog;
    public static Handler mMyHandler;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_history_message, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("历史消息");
        mMyHandler = new MyHandler();
        UserInfoPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mToken = UserInfoPreferences.getString("token", "");
        /** 请求等待对话框  */
        mDialog = new ProgressDialog(this);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setMessage("正在加载");
        mContentRV = (EmptyRecyclerView) findViewById(R.id.erv_content);

        mNoDataLL = (LinearLayout) findViewById(R.id.ll_no_data);
        mContentRV.setEmptyView(mNoDataLL);
        mContentRV.scheduleLayoutAnimation();
        mDialog.show();
        preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        staffId = preferences.getString("user_id", null);
        url = DefineDBTools.getUrl(this, "host");
        footerView = getLayoutInflater().inflate(R.layout.widget_load, null);
        if (!getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "").equals("离线")) {
            NetworkUtils.getHistroyMessageData(pageNo, pageSize, staffId, url, mMyHandler, mToken);
            mAdapter = new HistoryMessageAdapter(this, mData);
            mWrapper = new HeaderAndFooterWrapper(mAdapter);
            mWrapper.addFootView(footerView);
            mContentRV.setLayoutManager(new LinearLayoutManager(this));
            mContentRV.setItemAnimator(new DefaultItemAnimator());
            mContentRV.addItemDecoration(new DividerItemDecoration(HistoryMessageActivity.this, LinearLayoutManager.VERTICAL));
            mContentRV.setAdapter(mAdapter);
            mContentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition(); // 加载更多功能的代码
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    Log.e("HistoryMessageActivity", String.valueOf(lastVisibleItem) + "  " + mData.size() + "  " + totalItemCount);
                    if (total > totalItemCount) {
                        if (lastVisibleItem + 1 == mData.size()) {
                            loadData();
                        }
                    }
                }
            });

            mAdapter.setOnItemClickListener(new HistoryMessageAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int position) {
                    JSONObject jsonObject = (JSONObject) mData.get(position);
                    if (jsonObject.getInteger("status") == 0) {
                        jsonObject.put("position", position);
                        NetworkUtils.synchroMessage(jsonObject.getString("advinceid"), url, mMyHandler, jsonObject, mToken);
                    }
                    Intent intent = new Intent(HistoryMessageActivity.this, NoticeDetails.class);
                    intent.putExtra("content", jsonObject.getString("content"));
                    intent.putExtra("sendtime", jsonObject.getString("sendtime"));
                    intent.putExtra("sender", jsonObject.getString("sender"));
                    intent.putExtra("adMessageId", jsonObject.getString("adMessageId"));
                    intent.putExtra("lat", jsonObject.getString("lat"));
                    intent.putExtra("lon", jsonObject.getString("lon"));
                    intent.putExtra("title", jsonObject.getString("title"));
                    intent.putExtra("type_new", jsonObject.getString("type"));
                    startActivity(intent);
                }
            });
            mMenuTwoTV.setVisibility(View.GONE);
        } else {
            Toast.makeText(this, "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            mDialog.dismiss();
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 25:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    int position = jsonObject.getInteger("position");
                    jsonObject.remove("position");
                    jsonObject.remove("status");
                    jsonObject.put("status", 1);
                    mData.remove(position);
                    mData.add(position, jsonObject);
                    mData = FileUtils.sortList(mData, "sendtime");
                    mData = sortList(mData);
                    mAdapter.setData(mData);
                    mAdapter.notifyDataSetChanged();
                    String adMessageId = jsonObject.getString("adMessageId");
                    int adMessageIdHasCode = adMessageId.hashCode();//获取到消息id的hashCode
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    nm.cancel(adMessageIdHasCode);
                    int advince = preferences.getInt("advinceMessage", 0);
                    advince--;
                    setMessageNumber(advince);
                    break;
                case 26:
                    isLoad = false;
                    if (!HistoryMessageActivity.this.isFinishing()) {
                        mDialog.show();
                    }
                    pageNo = 1;
                    if (TextUtils.isEmpty(mToken)) {
                        UserInfoPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                        mToken = UserInfoPreferences.getString("token", "");
                    }
                    NetworkUtils.getHistroyMessageData(pageNo, pageSize, staffId, url, mMyHandler, mToken);
                    break;
                case -1:
                    mDialog.dismiss();
                    if (isLoad && pageNo > 1) {
                        pageNo--;
                    }
                    if (!NetworkUtils.isNetworkConnected(HistoryMessageActivity.this)){
                        Toast.makeText(HistoryMessageActivity.this, "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(HistoryMessageActivity.this, "服务器异常", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 30:
                    mDialog.dismiss();
                    JSONObject object = (JSONObject) msg.obj;
                    pageNo = object.getInteger("pageNo");
                    pageSize = object.getInteger("pageSize");
                    total = object.getInteger("total");
                    int unRead = object.getInteger("unRead");
                    setMessageNumber(unRead);
                    if (isLoad) {
                        mData.addAll((JSONArray) object.get("rows"));
                    } else {
                        mData = (JSONArray) object.get("rows");
                    }
                    mData = FileUtils.sortList(mData, "sendtime");
                    mData = sortList(mData);
                    mAdapter.setData(mData);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * 保存未读消息数并通知最近会话页
     */
    private void setMessageNumber(int num) {
        SharedPreferences.Editor editor = UserInfoPreferences.edit();
        editor.remove("advinceMessage");
        editor.putInt("advinceMessage", num);
        editor.commit();
        if (LatelyChatFragment.MyHandler != null) {
            final Message message = new Message();
            message.what = 26;
            message.obj = num;
            LatelyChatFragment.MyHandler.sendMessage(message);
        }
    }

    /**
     * 加载更多数据
     */
    private void loadData() {
        if (getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "").equals("离线")) {
            Toast.makeText(this, "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
        } else {
            int removeNum = total - mData.size();
            if (removeNum > 0) {
                isLoad = true;
                mDialog.show();
                footerView.setVisibility(View.VISIBLE);
                pageNo = pageNo + 1;
                NetworkUtils.getHistroyMessageData(pageNo, pageSize, staffId, url, mMyHandler, mToken);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 让未读消息显示在顶部
     **/
    public static JSONArray sortList(JSONArray jsonArray) {
        for (int j = 0; j < jsonArray.size(); j++) {
            for (int m = 0; m < jsonArray.size() - 1 - j; m++) {
                JSONObject oneObj = (JSONObject) jsonArray.get(m);
                JSONObject twoObj = (JSONObject) jsonArray.get(m + 1);
                if (oneObj.getInteger("status") > twoObj.getInteger("status")) {
                    jsonArray.remove(m);
                    jsonArray.add(m, twoObj);
                    jsonArray.remove(m + 1);
                    jsonArray.add(m + 1, oneObj);
                }
            }
        }
        return jsonArray;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (PatrolMainActivity.mHandler!=null){
            Message message = new Message();
            message.what = 99;
            PatrolMainActivity.mHandler.sendMessage(message);
        }
        // A load still running leaves its dialog here; a later reply's dismiss then does nothing.
        mDialog.dismiss();
        mMyHandler =null;
        mToken ="";
        staffId = "";
    }
}
