/*
 * Builds the address-book tab. initFindView installs the static handler, then sets up
 * swipe-to-refresh, the group list and the external-contacts row, and calls load. When offline,
 * load shows the cached copy. When online, it requests the groups, and the reply arrives on the
 * handler as message 1 (replace the cache, then show) or -1 (error). show parses the groups,
 * updates groupChatName and refreshes the adapter. Pulling down the list runs the same load again.
 */
package com.britelin.spt.mobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ExternalContactsActivity;
import com.britelin.spt.mobile.activity.MultistageActivity;
import com.britelin.spt.mobile.activity.TwoLevelMaillistActivity;
import com.britelin.spt.mobile.activity.maillist.MaillistActivity;
import com.britelin.spt.mobile.adapter.MaillistAdapter;
import com.britelin.spt.mobile.base.BaseFragment;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.entity.PersonnelStructure;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.TransmissionData;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * Address book tab: the same organisation list as MaillistActivity (NetworkUtils.findAddressListGroup, cached in
 * PersonnelStructure for offline login). Static MyHandler: -1 error text, 1 group list (JSON array string),
 * 2 reload (GroupChatActivity posts it without a null check, so the handler is kept after the view goes).
 * groupChatName is the organisation's group room: the name of the first top-level group.
 */
public class MaillistFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Replaced every time the view is built, so a message always reaches the most recently built
     * fragment.
     */
    public static Handler MyHandler;
    /**
     * Only show() changes this. An empty group list leaves the previous name in place.
     */
    public static String groupChatName = "";
    private SwipeRefreshLayout srl_parent;
    private MaillistAdapter mAdapter;
    /**
     * show() replaces this array. The click listener reads the field when tapped, so positions
     * match what the adapter shows.
     */
    private JSONArray mData = new JSONArray();
    private SharedPreferences preferences;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(R.layout.fragment_maillist, container, attachToRoot);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // Must be created before load() runs below, because load passes MyHandler to the network
        // request.
        MyHandler = new MaillistHandler();
        preferences = getMyActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        EmptyRecyclerView erv_content = (EmptyRecyclerView) view.findViewById(R.id.erv_content);
        srl_parent = (SwipeRefreshLayout) view.findViewById(R.id.srl_parent_ma);
        srl_parent.setColorSchemeResources(R.color.shallow_green2, R.color.shallow_green3);
        srl_parent.setOnRefreshListener(this);
        mAdapter = new MaillistAdapter(getMyActivity(), mData);
        erv_content.setEmptyView((LinearLayout) view.findViewById(R.id.ll_no_data));
        erv_content.setLayoutManager(new LinearLayoutManager(getMyActivity()));
        erv_content.setAdapter(mAdapter);
        erv_content.setItemAnimator(new DefaultItemAnimator());
        erv_content.addItemDecoration(new DividerItemDecoration(getMyActivity(), LinearLayoutManager.VERTICAL));
        mAdapter.setOnItemClickListener(new MaillistAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View v, int position) {
                JSONObject group = (JSONObject) mData.get(position);
                // A missing key becomes an empty array. Parsing via toString accepts either a
                // nested array or a JSON string value.
                JSONArray children = group.get("children") != null ? JSON.parseArray(group.get("children").toString()) : new JSONArray();
                JSONArray userInfo = group.get("userInfo") != null ? JSON.parseArray(group.get("userInfo").toString()) : new JSONArray();
                // For example, a group with no children and no users opens
                // TwoLevelMaillistActivity, while a single child or user is enough to open
                // MultistageActivity.
                Class<?> screen = children.size() <= 0 && userInfo.size() <= 0 ? TwoLevelMaillistActivity.class : MultistageActivity.class;
                // The group goes through the TransmissionData singleton, not an intent extra, so
                // the opened screen must read it from there.
                TransmissionData.getInstance().setData(group.toString());
                startActivity(new Intent(getMyActivity(), screen));
            }
        });
        view.findViewById(R.id.rl_external_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOffline()) {
                    Toast.makeText(getMyActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(getMyActivity(), ExternalContactsActivity.class));
                }
            }
        });
        load();
    }

    private boolean isOffline() {
        // A missing key gives "", which counts as online.
        return preferences.getString("login_status", "").equals("离线");
    }

    /** Offline login shows the cached list; otherwise the list is requested (no network: the spinner just stops). */
    private void load() {
        String userId = preferences.getString("user_id", "");
        if (isOffline()) {
            // The refresh spinner stops at once because nothing asynchronous follows when offline.
            srl_parent.setRefreshing(false);
            // Message 1 deletes before it saves, so there is normally one row per user; the last
            // row found is the one shown.
            List<PersonnelStructure> cached = DataSupport.where("user_id = ? ", userId).find(PersonnelStructure.class);
            if (cached.size() > 0) {
                // With no cached row, nothing is shown and the list keeps whatever it held before.
                show(cached.get(cached.size() - 1).getBoundaryandStake());
            }
        } else if (MaillistActivity.isNetworkAvailable(getMyActivity())) {
            // The spinner keeps running until message 1 or -1 comes back on MyHandler and stops
            // it.
            NetworkUtils.findAddressListGroup(DefineDBTools.getUrl(getMyActivity(), "host"), MyHandler);
        } else {
            Toast.makeText(getMyActivity(), "请确认网络是否连接，稍后重试。", Toast.LENGTH_SHORT).show();
            srl_parent.setRefreshing(false);
        }
    }

    private void show(String groups) {
        mData = JSON.parseArray(groups);
        if (mData.size() > 0) {
            // For example, [{"name":"A"},{"name":"B"}] sets groupChatName to "A".
            groupChatName = mData.getJSONObject(0).getString("name");
        }
        mAdapter.setData(mData);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // A pull-down gesture follows the same offline, online or no-network path as the first
        // load.
        load();
    }

    class MaillistHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    srl_parent.setRefreshing(false);
                    Toast.makeText(getMyActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    srl_parent.setRefreshing(false);
                    String userId = preferences.getString("user_id", "");
                    // Deleting this user's rows before saving keeps a single cached copy, which
                    // the offline branch of load reads.
                    DataSupport.deleteAll(PersonnelStructure.class, "user_id = ?", userId);
                    PersonnelStructure cache = new PersonnelStructure();
                    cache.setUser_id(userId);
                    cache.setNum(0L);
                    // The raw JSON array string is kept unparsed in the boundaryandStake column
                    // inherited from InformationTable.
                    cache.setBoundaryandStake(String.valueOf(msg.obj));
                    cache.save();
                    // The list is shown only after the cache is written, so the screen and the
                    // offline copy hold the same data.
                    show(String.valueOf(msg.obj));
                    break;
                case 2:
                    // When online, this sends a fresh request; when offline, it re-reads the
                    // cache.
                    load();
                    break;
                default:
                    break;
            }
        }
    }
}
