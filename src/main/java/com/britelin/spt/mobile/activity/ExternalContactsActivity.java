/*
 * Shows the user's external contacts in a pull-to-refresh list, loaded from the server with the
 * user id and token stored in the "user_info" preferences. initData starts the request and passes
 * MyHandler, which swaps the reply into mData and the adapter and stops the refresh spinner.
 * Tapping a row opens ExternalUserInfoActivity with that contact's JSON. The search button hands
 * the whole list to ExternalContactsSearchActivity, and the add button opens
 * AddExternalContactsActivity. A returned result code of 30 reloads the list.
 */
package com.britelin.spt.mobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Describe:外部联系人
 */

public class ExternalContactsActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private EmptyRecyclerView erv_content;
    private LinearLayout ll_no_data;
    private SwipeRefreshLayout srl_parent;
    private LinearLayoutManager manager;
    private TwoLevelMaillistAdapter mAdapter;
    /**
     * Holds the current list. The adapter is given this same array, so row positions index into it
     * directly. It is replaced as a whole on each successful load.
     */
    private JSONArray mData=new JSONArray();
    /**
     * A reduced copy of each contact that keeps only headImg (taken from "file"), name and unit.
     * It is rebuilt on each non-empty load.
     */
    private JSONArray mSearchData=new JSONArray();
    private int pastVisiblesItems;

    private String userId;
    private String token;
    /**
     * Created in initData and reused by onRefresh, so replies from the first load and from every
     * reload go through the same handler.
     */
    private MyHandler MyHandler;
    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_external_contacts,null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // Order matters: initData creates MyHandler and starts the load, and initView finds the
        // views that initAdapter and setOnClick then use.
        changedMenu();
        initData();
        initView();
        initAdapter();
        setOnClick();
    }

    private void setOnClick() {
        tv_menu_search.setOnClickListener(this);
        srl_parent.setOnRefreshListener(this);
    }

    private void initAdapter() {
        mAdapter=new TwoLevelMaillistAdapter(this,mData);
        manager=new LinearLayoutManager(this);
        erv_content.setEmptyView(ll_no_data);
        erv_content.setLayoutManager(manager);
        erv_content.setAdapter(mAdapter);
        erv_content.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        erv_content.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is allowed only while the first row is at the top. For example,
                // once row 5 is the first visible row, the swipe gesture stays disabled until the
                // user scrolls back so row 0 shows.
                pastVisiblesItems = manager.findFirstVisibleItemPosition();
                if (pastVisiblesItems==0){
                    srl_parent.setEnabled(true);
                }else {
                    srl_parent.setEnabled(false);
                }
            }
        });
        mAdapter.setOnItemClickListener(new TwoLevelMaillistAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                Intent intent=new Intent(ExternalContactsActivity.this,ExternalUserInfoActivity.class);
                // position indexes mData, which is the array last handed to the adapter, so the
                // tapped row and the JSON sent match.
                intent.putExtra("json",mData.get(position).toString());
                intent.putExtra("isMessage",0);
                intent.putExtra("type",1);
                // Started for a result so that a returned code of 30 can trigger the reload in
                // onActivityResult.
                startActivityForResult(intent, 30);
            }
        });
    }

    private void initView() {
        erv_content= (EmptyRecyclerView) findViewById(R.id.erv_content);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        srl_parent = (SwipeRefreshLayout) findViewById(R.id.srl_parent);
        srl_parent.setColorSchemeResources(R.color.shallow_green2,R.color.shallow_green3);

        // The search entry in the shared toolbar is shown here, and setOnClick wires it to
        // onClick.
        tv_menu_search.setVisibility(View.VISIBLE);
    }

    private void initData() {
        // Missing keys fall back to empty strings, which are sent to the server as they are.
        SharedPreferences sf=getSharedPreferences("user_info",MODE_PRIVATE);
        userId=sf.getString("user_id","");
        token=sf.getString("token", "");
        MyHandler=new MyHandler();
        // The handler is passed so the reply arrives as a Message in MyHandler rather than being
        // returned here.
        NetworkUtils.ExternalUserInfoList(userId, DefineDBTools.getUrl(this,"host"),MyHandler, token);
    }

    private void changedMenu() {
        // Turns the second toolbar button into a plain white text button reading "添加" (add), sized
        // to its text and handled in onClick under tv_menu_two.
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setText("添加");
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height=ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width=ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.setOnClickListener(this);
        mTitleTV.setText("外部联系人");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_menu_search:
                Intent m = new Intent(ExternalContactsActivity.this, ExternalContactsSearchActivity.class);
                // The full current list is serialized so the search screen can filter locally
                // without making another request.
                m.putExtra("json", mData.toJSONString());
                startActivity(m);
                break;
            case R.id.tv_menu_two:
                Intent mIntent = new Intent(ExternalContactsActivity.this, AddExternalContactsActivity.class);
                startActivityForResult(mIntent, 30);
                break;
        }
    }

    /**
     * 打开页面后返回通知
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code, so any launched screen that returns
        // 30 triggers a reload.
        switch (resultCode){
            case 30:
                onRefresh();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Sends the same request as initData. MyHandler stops the spinner on both the success (1)
        // and the failure (-1) message.
        NetworkUtils.ExternalUserInfoList(userId, DefineDBTools.getUrl(this,"host"),MyHandler, token);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A what of 1 carries the new JSONArray in obj. A what of -1 only stops the spinner
            // and leaves the old list on screen.
            switch (msg.what){
                case 1:
                    mData= (JSONArray) msg.obj;
                    // The click listener reads mData, so the adapter and mData must point at the
                    // same array.
                    mAdapter.setData(mData);
                    mAdapter.notifyDataSetChanged();
                    srl_parent.setRefreshing(false);
                    // An empty reply leaves mSearchData with its previous contents, because it is
                    // cleared only inside this branch.
                    if (mData.size()>0){
                        mSearchData.clear();
                        for (int i=0;i<mData.size();i++){
                            JSONObject jsonObject=new JSONObject();
                            // Each item is re-parsed from its JSON text and mapped field by field.
                            // For example, {"file":"a.png","name":"Li","unit":"X"} becomes
                            // {"headImg":"a.png","name":"Li","unit":"X"}, and any missing field
                            // becomes a null value.
                            JSONObject oldObject= JSON.parseObject(mData.get(i).toString());
                            jsonObject.put("headImg",oldObject.getString("file"));
                            jsonObject.put("name",oldObject.getString("name"));
                            jsonObject.put("unit",oldObject.getString("unit"));
                            mSearchData.add(jsonObject);
                        }
                    }
                    break;
                case -1:
                    srl_parent.setRefreshing(false);
                    break;
            }
        }
    }
}
