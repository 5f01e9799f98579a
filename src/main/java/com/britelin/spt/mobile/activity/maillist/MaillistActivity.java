/*
 * Shows the top-level groups of the address book in a pull-to-refresh list and opens a deeper
 * screen for the group that is tapped. The data is a JSON array string that always reaches
 * MyHandler as a message with what 1. When the saved login status is the offline value, the string
 * comes from a cached PersonnelStructure row. Otherwise it comes from
 * NetworkUtils.findAddressListGroup. The handler caches the string again for the current user,
 * parses it into mData and pushes it to the adapter. An item click passes that item's JSON through
 * the TransmissionData singleton.
 */
package com.britelin.spt.mobile.activity.maillist;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ExternalContactsActivity;
import com.britelin.spt.mobile.activity.MultistageActivity;
import com.britelin.spt.mobile.activity.TwoLevelMaillistActivity;
import com.britelin.spt.mobile.adapter.MaillistAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.entity.PersonnelStructure;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.TransmissionData;

import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;

/**
 * 通讯录
 */
public class MaillistActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout srl_parent;
    private EmptyRecyclerView erv_content;
    private LinearLayout ll_no_data;
    private MaillistAdapter mAdapter;
    private MyHandler myHandler;
    /**
     * Holds the parsed group array. It is replaced as a whole on every load, and the click
     * listener indexes it by adapter position, so it must stay the same array the adapter was
     * given.
     */
    private JSONArray mData = new JSONArray();
    private RelativeLayout rl_external_contacts;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.fragment_maillist, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // The handler has to exist and the views have to be found before initList configures them
        // and before either load path posts to myHandler.
        initData();
        initView();
        initList();
        setOnClick();
        mTitleTV.setText("通讯录");
        mBgIV.setVisibility(View.GONE);
        mMenuTwoTV.setVisibility(View.GONE);
        // Offline login uses only the locally cached copy, with no request.
        if (getSharedPreferences("user_info", MODE_PRIVATE).getString("login_status", "").equals("离线")) {
            try {
                List<PersonnelStructure> recordBeanList = DataSupport.where("user_id = ? ", getSharedPreferences("user_info", MODE_PRIVATE).getString("user_id", "")).find(PersonnelStructure.class);
                PersonnelStructure Bean = null;
                // If no row is cached, Bean stays null and no message is sent, so the list stays
                // empty and ll_no_data is shown.
                if (recordBeanList.size() != 0) {
                    Bean = recordBeanList.get(0);
                }
                // The cached row is removed here, and handler case 1 deletes again and saves a new
                // row from the same string, so the user still has exactly this copy afterwards.
                DataSupport.deleteAll(PersonnelStructure.class, "user_id = ?", getSharedPreferences("user_info", MODE_PRIVATE).getString("user_id", ""));

                if (Bean != null) {
                    Message message = new Message();
                    message.what = 1;
                    // The cached string is sent through the same what 1 path as network data, so
                    // parsing and display are shared.
                    message.obj = Bean.getBoundaryandStake();
                    myHandler.sendMessage(message);
                }
            } catch (DataSupportException e) {

            }
        } else {
            // The result, or an error with what -1, is delivered back through myHandler.
            NetworkUtils.findAddressListGroup(DefineDBTools.getUrl(this, "host"), myHandler);
        }
    }

    private void setOnClick() {
        rl_external_contacts.setOnClickListener(this);
        srl_parent.setOnRefreshListener(this);
    }

    private void initList() {
        //设置刷新默认色
        srl_parent.setColorSchemeResources(R.color.shallow_green2, R.color.shallow_green3);
        mAdapter = new MaillistAdapter(this, mData);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        erv_content.setEmptyView(ll_no_data);
        erv_content.setLayoutManager(linearLayoutManager);
        erv_content.setAdapter(mAdapter);
        erv_content.setItemAnimator(new DefaultItemAnimator());
        erv_content.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mAdapter.setOnItemClickListener(new MaillistAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // The "children" and "userInfo" arrays are parsed to choose the next screen; a
                // missing one is treated as an empty list.
                JSONObject jsonObject = (JSONObject) mData.get(position);
                // Example: an item with "children": [] and no "userInfo" gives two empty arrays
                // and opens TwoLevelMaillistActivity. A single child or user entry opens
                // MultistageActivity instead.
                JSONArray datas = jsonObject.get("children") != null ? JSON.parseArray(jsonObject.get("children").toString()) : new JSONArray();
                JSONArray userInfo = jsonObject.get("userInfo") != null ? JSON.parseArray(jsonObject.get("userInfo").toString()) : new JSONArray();
                Intent intent;
                if (datas.size() <= 0 && userInfo.size() <= 0) {
                    intent = new Intent(MaillistActivity.this, TwoLevelMaillistActivity.class);
                } else {
                    intent = new Intent(MaillistActivity.this, MultistageActivity.class);
                }
                // The tapped item travels through the singleton, not as an intent extra.
                TransmissionData.getInstance().setData(jsonObject.toString());
                MaillistActivity.this.startActivity(intent);
            }
        });
    }

    private void initView() {
        erv_content = (EmptyRecyclerView) findViewById(R.id.erv_content);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        rl_external_contacts = (RelativeLayout) findViewById(R.id.rl_external_contacts);
        srl_parent = (SwipeRefreshLayout) findViewById(R.id.srl_parent_ma);
    }

    private void initData() {
        myHandler = new MyHandler();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_external_contacts: {
                // External contacts need the server, so offline login only shows a toast.
                if (getSharedPreferences("user_info", MODE_PRIVATE).getString("login_status", "").equals("离线")) {
                    Toast.makeText(this, "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(this, ExternalContactsActivity.class));
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 刷新组织机构界
     */
    @Override
    public void onRefresh() {
        // Offline there is nothing to reload, so the spinner is simply stopped.
        if (getSharedPreferences("user_info", MODE_PRIVATE).getString("login_status", "").equals("离线")) {
            srl_parent.setRefreshing(false);
        } else {
            // Connectivity is checked first. Without it the request is skipped and the spinner has
            // to be cleared here, because no handler message will arrive.
            if (isNetworkAvailable(this)) {
                NetworkUtils.findAddressListGroup(DefineDBTools.getUrl(this, "host"), myHandler);
            } else {
                Toast.makeText(this, "请确认网络是否连接，稍后重试。", Toast.LENGTH_SHORT).show();
                srl_parent.setRefreshing(false);
            }
        }
    }

    /**
     * 获取手机网络状态
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns false when the service is missing, when there is no active network, or when the
        // active network reports itself unavailable.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkinfo = cm.getActiveNetworkInfo();
            return networkinfo != null && networkinfo.isAvailable();
        }
        return false;
    }

    /**
     * Created in initData with the default Handler constructor, so messages run on the thread that
     * built it, the UI thread, where touching views is allowed.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1: {
                    srl_parent.setRefreshing(false);
                    // For what -1, msg.obj carries the text shown to the user.
                    Toast.makeText(MaillistActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 1: {
                    srl_parent.setRefreshing(false);
                    try {
                        PersonnelStructure personnelStructure = new PersonnelStructure();
                        personnelStructure.setUser_id(getSharedPreferences("user_info", MODE_PRIVATE).getString("user_id", ""));
                        // One row per user is stored, holding the whole array string in the
                        // boundaryandStake field.
                        personnelStructure.setNum(0L);
                        personnelStructure.setBoundaryandStake(msg.obj + "");
                        // Deleting first keeps the offline query's first match equal to the newest
                        // data.
                        DataSupport.deleteAll(PersonnelStructure.class, "user_id = ?", getSharedPreferences("user_info", MODE_PRIVATE).getString("user_id", ""));
                        personnelStructure.save();
                    } catch (Exception e) {

                    }
                    // Caching failures are swallowed above, so the list still updates even when
                    // saving fails.
                    mData = JSON.parseArray(msg.obj + "");

                    // mAdapter is normally already built by initList, so its data is swapped and
                    // redrawn. The else branch only covers a message arriving before that.
                    if (mAdapter != null) {
                        mAdapter.setData(mData);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter = new MaillistAdapter(MaillistActivity.this, mData);
                        erv_content.setAdapter(mAdapter);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
