package com.britelin.spt.mobile.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.NoticeDetails;
import com.britelin.spt.mobile.adapter.HistoryMessageAdapter;
import com.britelin.spt.mobile.base.BaseFragment;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.sql.Date;

/*
*  description : 公告 历史消息
*/

public class HistoryMessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    private LinearLayoutManager manager;
    private EmptyRecyclerView mContentRV;
    private LinearLayout mNoDataLL;
    private SwipeRefreshLayout mParentSRL;

    public static Handler mMyHandler;
    private JSONArray mData = new JSONArray();

    private int pageNo = 1;
    private int pageSize = 10;
    private int total = 0;
    private SharedPreferences preferences;
    private HistoryMessageAdapter mAdapter;
    private HeaderAndFooterWrapper mWrapper;
    private View footerView;
    private boolean isLoad=true;
    String url ;
    private String staffId;
    private SharedPreferences mUserInfoPreferences;
    private String mToken;
    int pastVisiblesItems;
    int totalItemCount;
    int visibleItemCount;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(R.layout.fragment_history_message,container,false);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mMyHandler = new MyHandler();
        mUserInfoPreferences = getMyActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mToken = mUserInfoPreferences.getString("token","");

        mContentRV = view.findViewById(R.id.erv_content);
        mNoDataLL = view.findViewById(R.id.ll_no_data);
        mParentSRL = view.findViewById(R.id.srl_parent);
        mParentSRL.setColorSchemeResources(R.color.shallow_green2,R.color.shallow_green3);
        mParentSRL.setOnRefreshListener(this);
        mContentRV.setEmptyView(mNoDataLL);
        mContentRV.scheduleLayoutAnimation();

        preferences = getMyActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        staffId = preferences.getString("user_id", null);
        url =DefineDBTools.getUrl(getMyActivity(), "host");

        footerView = getMyActivity().getLayoutInflater().inflate(R.layout.widget_load, null);
        mParentSRL.setRefreshing(true);
        NetworkUtils.getHistroyMessageData(pageNo, pageSize, staffId, url, mMyHandler,mToken);
        mAdapter = new HistoryMessageAdapter(getMyActivity(), mData);
        mWrapper = new HeaderAndFooterWrapper<>(mAdapter);
        mWrapper.addFootView(footerView);

        //初始化迷你的Recycler
        mContentRV.setItemAnimator(new DefaultItemAnimator());
        manager = new LinearLayoutManager(getMyActivity());
        mContentRV.setLayoutManager(manager);
        mContentRV.addItemDecoration(new DividerItemDecoration(getMyActivity(), LinearLayoutManager.VERTICAL));//分割线
        mContentRV.setAdapter(mAdapter);
        //滚动监听：滑到底部加载更多，仅在顶部时允许下拉刷新
        mContentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                Log.e("HistoryMessageActivity",String.valueOf(lastVisibleItemPosition)+"  "+mData.size()+"  "+totalItemCount);
                // Paging goes on only while the server's total is above the item count. Then the
                // last visible row has to be the last loaded one.
                if(total>(totalItemCount)){//判断是否是第二次请求及以上并且最后一个加载完毕
                    if(lastVisibleItemPosition+1==mData.size()) {
                        loadData();
                    }
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = manager.getChildCount();
                totalItemCount = manager.getItemCount();
                pastVisiblesItems = manager.findFirstVisibleItemPosition();
                // Pull-to-refresh is allowed only when the first row is visible, so an upward
                // scroll in mid-list does not start a refresh.
                if (pastVisiblesItems == 0) {
                    mParentSRL.setEnabled(true);
                } else {
                    mParentSRL.setEnabled(false);
                }
            }
        });

        //给适配器的点击事件
        mAdapter.setOnItemClickListener(new HistoryMessageAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                JSONObject jsonObject = (JSONObject) mData.get(position);
                int status = jsonObject.getInteger("status");
                // Only unread rows are reported as read. The position travels inside the object so
                // that the reply (what 25) can find the row again.
                if(status==0) {
                    jsonObject.put("position", position);
                    NetworkUtils.synchroMessage(jsonObject.getString("advinceid"), url, mMyHandler, jsonObject,mToken);
                }
                Intent intent = new Intent(getMyActivity(), NoticeDetails.class);
                intent.putExtra("content",jsonObject.getString("content"));
                intent.putExtra("sendtime",jsonObject.getString("sendtime"));
                intent.putExtra("sender",jsonObject.getString("sender"));
                intent.putExtra("adMessageId",jsonObject.getString("adMessageId"));
                intent.putExtra("lat",jsonObject.getString("lat"));
                intent.putExtra("lon",jsonObject.getString("lon"));
                intent.putExtra("title",jsonObject.getString("title"));
                intent.putExtra("type_new",jsonObject.getString("type"));
                startActivity(intent);
            }
        });
    }

    /**
     * Saves the unread count. If LatelyChatFragment's handler exists, it also sends that handler
     * what 26 with the count; PatrolMainActivity gets 99 to show it.
     */
    private void setMessageNumber(int advince) {
        SharedPreferences.Editor editor = mUserInfoPreferences.edit();
        editor.remove("advinceMessage");
        editor.putInt("advinceMessage",advince);
        editor.commit();
        if(LatelyChatFragment.MyHandler!=null){
            Message messageNumber = new Message();
            messageNumber.what = 26;
            messageNumber.obj = advince;
            LatelyChatFragment.MyHandler.sendMessage(messageNumber);
        }
        if (PatrolMainActivity.mHandler != null) {
            PatrolMainActivity.mHandler.sendEmptyMessage(99);
        }
    }
    //加载数据
    private void loadData() {
        // Example: total 25 with 10 rows shown asks for the next page. Once every row is loaded,
        // the footer is hidden and nothing is requested.
        if(total-mData.size()>0){//如果字段总数大于展示数
            isLoad=true;
            footerView.setVisibility(View.VISIBLE);
            pageNo += 1;
            mParentSRL.setRefreshing(true);
            NetworkUtils.getHistroyMessageData(pageNo, pageSize, staffId, url, mMyHandler,mToken);
        }else {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    private void refreshData() {
        // isLoad false makes the reply replace the list instead of appending page 1 again.
        pageNo=1;pageSize=10;isLoad=false;
        mParentSRL.setRefreshing(true);
        // The token may have been saved after this fragment first read it, so it is read again
        // when empty.
        if(TextUtils.isEmpty(mToken)){
            mToken = mUserInfoPreferences.getString("token","");
        }
        NetworkUtils.getHistroyMessageData(pageNo, pageSize, staffId, url, mMyHandler,mToken);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // -1 is a request failure, 30 a page of history, 25 a confirmed read, and 26 a request
            // to reload from the first page.
            switch (msg.what) {
                case -1:
                    mParentSRL.setRefreshing(false);
                    if(isLoad&&pageNo>1){
                        pageNo-=1;
                    }
                    if(!NetworkUtils.isNetworkConnected(getMyActivity())){
                        // With no connection a fixed hint is shown. Otherwise the error text
                        // carried in the message is shown.
                        Toast.makeText(getMyActivity(),"连接访问异常，请打开网络2",Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(getMyActivity(),msg.obj.toString(),Toast.LENGTH_LONG).show();
                    }
                    break;
                case 30:
                    mParentSRL.setRefreshing(false);
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // Page number, size and total come from the reply, so later paging follows the
                    // server's values.
                    pageNo = jsonObject.getInteger("pageNo");
                    pageSize = jsonObject.getInteger("pageSize");
                    total = jsonObject.getInteger("total");
                    int unRead = jsonObject.getInteger("unRead");
                    setMessageNumber(unRead);
                    // isLoad true means a next-page reply, appended to the rows already shown.
                    // False means a refresh, which replaces the list. It starts true so the first
                    // page fills the empty array.
                    if (isLoad) {
                        mData.addAll(((JSONArray) jsonObject.get("rows")));
                    } else {
                        mData = (JSONArray) jsonObject.get("rows");
                    }
                    // The sendtime sort must run before sortList, which only groups by status and
                    // keeps the order within each group.
                    mData = FileUtils.sortList(mData,"sendtime");
                    mData = sortList(mData);
                    mAdapter.setData(mData);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 25:
                    try
                    {
                        JSONObject jsonObject1 = (JSONObject) msg.obj;
                        // The row index was stored in the object when it was clicked. The list
                        // must not be re-sorted or reloaded in between, or this index points at
                        // another row.
                        int position = jsonObject1.getInteger("position");
                        jsonObject1.remove("position");
                        jsonObject1.remove("status");
                        jsonObject1.put("status", 1);
                        mData.remove(position);
                        mData.add(position, jsonObject1);
                        mData = FileUtils.sortList(mData,"sendtime");
                        mData = sortList(mData);
                        mAdapter.setData(mData);
                        mAdapter.notifyDataSetChanged();

                        String adMessageId = jsonObject1.getString("adMessageId");
                        // The status-bar notification for this message uses the hash of
                        // adMessageId as its id, so cancelling by that hash removes it.
                        int adMessageIdHasCode = adMessageId.hashCode();//这个消息的唯一标识
                        NotificationManager nm = (NotificationManager) getMyActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancel(adMessageIdHasCode);//指定取消状态栏的消息
                        // One message became read, so the stored unread count goes down by one.
                        // The new value is saved and passed on.
                        int advince = preferences.getInt("advinceMessage",0);
                        advince--;
                        setMessageNumber(advince);
                    }
                    catch (Exception e)
                    {
                        // A reply without the expected keys ends here. The row and the count are
                        // left unchanged, apart from steps already done.
                        FileUtils.printLog(new Date(System.currentTimeMillis()).toString(),"HistoryMessageFragment","268消息解析异常,先查键值队",e.toString());
                    }
                    break;
                case 26:
                    //重新加载第一页
                    isLoad=false;
                    pageNo=1;
                    mParentSRL.setRefreshing(true);
                    if(TextUtils.isEmpty(mToken)){
                        mToken = mUserInfoPreferences.getString("token","");
                    }
                    NetworkUtils.getHistroyMessageData(pageNo, pageSize, staffId, url, mMyHandler,mToken);
                    break;
            }
        }
    }

    //对集合进行排序
    public static JSONArray sortList(JSONArray sortList) {
        // Bubble sort by status, ascending, so unread rows (status 0) come before read ones. It
        // swaps only when the earlier status is strictly greater, so equal statuses keep the
        // sendtime order set just before. It sorts the array in place and returns it. Every row
        // needs a status, or unboxing throws.
        for(int i=0;i<sortList.size();i++)
        {
            for(int n=0;n<sortList.size()-1-i;n++)
            {
                JSONObject oneJsonObject = (JSONObject) sortList.get(n);
                JSONObject twoJsonObject = (JSONObject) sortList.get(n + 1);
                if (oneJsonObject.getInteger("status") > twoJsonObject.getInteger("status"))//比较大小
                {
                    sortList.remove(n);
                    sortList.add(n,twoJsonObject);
                    sortList.remove(n + 1);
                    sortList.add(n + 1, oneJsonObject);
                }
            }
        }
        return sortList;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        mToken = null;
        // The handler field is static. Clearing it stops it from pointing at this fragment's
        // handler after the fragment is destroyed.
        mMyHandler = null;
    }
}
