/*
 * Lists the user's history messages in a paged RecyclerView, fetching pages through NetworkUtils
 * and taking the replies on a static Handler. initFindView requests page one and wires up
 * scrolling and clicks. Scrolling to the end calls loadData for the next page, and MyHandler
 * merges each reply into mData, re-sorts it and hands it to the adapter. pageNo, total and isLoad
 * are shared by these paths: isLoad decides whether a reply appends or replaces, and pageNo moves
 * forward before a request and back on failure. The unread count is kept in the user_info
 * preferences and forwarded to LatelyChatFragment's handler.
 */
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.HistoryMessageAdapter;
import com.britelin.spt.mobile.base.BaseFragment;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.fragment.LatelyChatFragment;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

public class HistoryMessageFragment extends BaseFragment {
    private EmptyRecyclerView mContentRV;
    private LinearLayout mNoDataLL;
    private Context mContext;
    /**
     * Backing list for the adapter. It is reassigned by the sort calls and by replace-mode
     * replies, so the handler passes each new reference to the adapter through setData.
     */
    private JSONArray mData = new JSONArray();
    private HistoryMessageAdapter mAdapter;
    private HeaderAndFooterWrapper mWrapper;
    private ProgressDialog mDialog;
    private String staffId;
    /**
     * pageNo is 1-based. total is the server's full row count and stays 0 until the first reply,
     * which stops the scroll listener and loadData from asking for more before then.
     */
    private int pageNo = 1;
    private int pageSize = 15;
    private int total = 0;
    String url;
    private SharedPreferences preferences;
    /**
     * True while pages are appended. Case 26 sets it false so the next reply replaces the list,
     * and loadData sets it back to true.
     */
    private boolean isLoad = true;
    private View footerView;

    /**
     * Public and static, so any class can post to this fragment; onDestroy sets it to null.
     */
    public static Handler mMyHandler;

    private String mToken;

    private SharedPreferences UserInfoPreferences;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(R.layout.activity_history_message, container, false);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {

        mContext = getMyActivity();
        mMyHandler = new MyHandler();

        UserInfoPreferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);

        mToken = UserInfoPreferences.getString("token", "");

        mDialog = new ProgressDialog(mContext);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setMessage("正在加载");

        mContentRV = (EmptyRecyclerView) view.findViewById(R.id.erv_content);
        mNoDataLL = (LinearLayout) view.findViewById(R.id.ll_no_data);
        mContentRV.setEmptyView(mNoDataLL);
        mContentRV.scheduleLayoutAnimation();
        // The dialog is shown before the offline check. It is dismissed in the offline branch, or
        // by the handler in case -1 or case 30.
        mDialog.show();

        // Reads the same user_info file as UserInfoPreferences, so advinceMessage written through
        // one is read through the other in case 25.
        preferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        staffId = preferences.getString("user_id", null);
        url = DefineDBTools.getUrl(mContext, "host");

        // 添加脚页
        footerView = getActivity().getLayoutInflater().inflate(R.layout.widget_load, null);
        // When login_status is "离线" (offline), no request is made and no adapter, scroll listener
        // or click listener is attached; a toast is shown and the loading dialog dismissed.
        if(!mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status","").equals("离线")) {
            // MyHandler handles the page reply in case 30 and request errors in case -1.
            NetworkUtils.getHistroyMessageData(pageNo, pageSize, staffId, url, mMyHandler, mToken);

            mAdapter = new HistoryMessageAdapter(mContext, mData);
            mWrapper = new HeaderAndFooterWrapper(mAdapter);
            mWrapper.addFootView(footerView);
            mContentRV.setLayoutManager(new LinearLayoutManager(mContext));
            mContentRV.setItemAnimator(new DefaultItemAnimator());
            mContentRV.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
            mContentRV.setAdapter(mAdapter);
            mContentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    int childCount = layoutManager.getChildCount();
                    int itemCount = layoutManager.getItemCount();
                    Log.e("HistoryMessageActivity",String .valueOf(lastVisibleItemPosition)+"  "+mData.size()+"  "+itemCount);
                    // Fetches the next page once the server holds more rows than the adapter and
                    // the last loaded row is visible. For example, total 40 with 15 loaded and
                    // position 14 visible gives 14 + 1 == 15, so loadData runs.
                    if (total > itemCount && (lastVisibleItemPosition + 1) == mData.size()) {
                        loadData();
                    }

                }
            });

            mAdapter.setOnItemClickListener(new HistoryMessageAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int position) {
                    JSONObject jsonObject = (JSONObject) mData.get(position);
                    // Only unread rows (status 0) are synced. The position stored here is what
                    // case 25 reads back to replace the row, and case 25 removes the key again.
                    if (jsonObject.getInteger("status") == 0) {
                        jsonObject.put("position", position);
                        NetworkUtils.synchroMessage(jsonObject.getString("advinceid"), url, mMyHandler, jsonObject, mToken);
                    }
                    // The details screen opens whether or not a sync was started.
                    Intent intent = new Intent(mContext, NoticeDetails.class);
                    intent.putExtra("content", jsonObject.getString("content"));
                    intent.putExtra("sendtime", jsonObject.getString("sendtime"));
                    intent.putExtra("sender", jsonObject.getString("sender"));
                    intent.putExtra("adMessageId", jsonObject.getString("adMessageId"));
                    startActivity(intent);
                }
            });
        } else {
            Toast.makeText(mContext,"离线登录无法使用此功能!",Toast.LENGTH_SHORT).show();
            mDialog.dismiss();
        }
    }

    /**
     * Stores the unread count under advinceMessage. When LatelyChatFragment's handler exists, it
     * also sends the count there as message 26 with the count in obj.
     */
    private void setMessageNumber(int advince) {
        SharedPreferences.Editor editor = UserInfoPreferences.edit();
        editor.remove("advinceMessage");
        editor.putInt("advinceMessage", advince);
        editor.commit();
        if (LatelyChatFragment.MyHandler != null) {
            Message messageNumber = new Message();
            messageNumber.what = 26;
            messageNumber.obj = advince;
            LatelyChatFragment.MyHandler.sendMessage(messageNumber);
        }
    }

    private void loadData() {
        if(mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status","").equals("离线")){
            Toast.makeText(mContext,"离线登录无法使用此功能!",Toast.LENGTH_SHORT).show();
        }
        else {
            // For example, total 40 with 15 rows loaded leaves 25, so page 2 is requested. When
            // nothing remains, only the footer is hidden.
            if (total - mData.size() > 0) {
                isLoad = true;
                mDialog.show();
                footerView.setVisibility(View.VISIBLE);
                // Incremented before the request; a failed request (case -1) steps it back.
                pageNo++;
                NetworkUtils.getHistroyMessageData(pageNo, pageSize, staffId, url, mMyHandler, mToken);

            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //网络访问数据请求异常
                case -1:
                  mDialog.dismiss();
                    // Only a failed load of a later page steps back; page 1 and replace-mode
                    // refreshes keep pageNo.
                    if (isLoad && pageNo > 1) {
                        pageNo--;
                    }
                    if (!NetworkUtils.isNetworkConnected(mContext)) {
                        Toast.makeText(mContext, "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "服务器异常", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 30:
                    mDialog.dismiss();
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // The server's values replace the local counters, so pageNo matches the page
                    // actually returned.
                    pageNo = jsonObject.getInteger("pageNo");
                    pageSize = jsonObject.getInteger("pageSize");
                    total = jsonObject.getInteger("total");
                    int unRead = jsonObject.getInteger("unRead");
                    setMessageNumber(unRead);
                    // Scrolled pages are appended; the reply after a case 26 refresh replaces the
                    // list.
                    if (isLoad) {
                        mData.addAll((JSONArray) jsonObject.get("rows"));
                    } else {
                        mData = (JSONArray) jsonObject.get("rows");
                    }

                    // The order matters. Sorting by sendtime first and then by status with the
                    // stable sortList puts unread rows first, and each group keeps its sendtime
                    // order.
                    mData = FileUtils.sortList(mData, "sendtime");
                    mData = sortList(mData);

                    mAdapter.setData(mData);
                    mAdapter.notifyDataSetChanged();

                    break;
                case 25:
                    // Marks the clicked row read. Its status becomes 1, the helper position key is
                    // dropped, and the row goes back in at the same index before the re-sort moves
                    // it into the read group.
                    JSONObject jsonObject11 = (JSONObject) msg.obj;
                    int position = jsonObject11.getInteger("position");
                    jsonObject11.remove("position");
                    jsonObject11.remove("status");
                    jsonObject11.put("status", 1);
                    mData.remove(position);
                    mData.add(position, jsonObject11);
                    mData = FileUtils.sortList(mData, "sendtime");
                    mData = sortList(mData);
                    mAdapter.setData(mData);
                    mAdapter.notifyDataSetChanged();
                    String adMessageId = jsonObject11.getString("adMessageId");
                    // The notification is cancelled by the hash of adMessageId, so it matches only
                    // one posted under that same id.
                    int adMessageIdHasCode = adMessageId.hashCode();

                    NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(adMessageIdHasCode);
                    // Lowers the stored unread count by one; for example, 3 becomes 2, which
                    // setMessageNumber stores and forwards.
                    int advince = preferences.getInt("advinceMessage", 0);
                    advince -= 1;
                    setMessageNumber(advince);


                    break;

                case 26:

                    // Refreshes from page 1 in replace mode. The token is read again from
                    // preferences only if it is still empty.
                    isLoad = false;
                    pageNo = 1;
                    if (TextUtils.isEmpty(mToken)) {
                        UserInfoPreferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                        mToken = UserInfoPreferences.getString("token", "");
                    }
                    NetworkUtils.getHistroyMessageData(pageNo, pageSize, staffId, url, mMyHandler, mToken);

                    break;

            }
        }
    }

    /*
     *  对消息排序，未读消息放在最前
     * */
    public static JSONArray sortList(JSONArray sortList) {
        // Bubble sort on status, ascending, that swaps only when one status is strictly greater,
        // so equal statuses keep their input order. Each swap is done as two remove/add pairs; for
        // example, statuses 1,0,1 become 0,1,1. The array is reordered in place and the same
        // instance is returned.
        for (int i = 0; i < sortList.size(); i++) {
            for (int j = 0; j < sortList.size() - 1 - i; j++) {
                JSONObject oneJsonObject = (JSONObject) sortList.get(j);
                JSONObject twoJsonObject = (JSONObject) sortList.get(j + 1);
                if (oneJsonObject.getInteger("status") > twoJsonObject.getInteger("status")) {
                    sortList.remove(j);
                    sortList.add(j, twoJsonObject);
                    sortList.remove(j + 1);
                    sortList.add(j + 1, oneJsonObject);
                }
            }
        }

        return sortList;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends message 99 to PatrolMainActivity's handler when that handler exists.
        if (PatrolMainActivity.mHandler != null) {
            Message messageNumber = new Message();
            messageNumber.what = 99;
            PatrolMainActivity.mHandler.sendMessage(messageNumber);
        }


        // The static field would otherwise keep the handler, and through it this fragment,
        // reachable after destroy. A load still running leaves its dialog here; a later reply's
        // dismiss then does nothing.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mMyHandler = null;
        mToken = "";
        staffId = "";


    }


}
