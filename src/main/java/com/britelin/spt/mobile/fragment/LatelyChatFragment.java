/*
 * Builds the recent-chats screen. initFindView installs the static handler, reads loginName, wires
 * the list and the notice row, then shows the stored unread notice count and loads the
 * conversations. Tapping a conversation goes through openChat, which updates its row, opens the
 * matching chat screen and reloads the list. Other components update the screen only by posting to
 * MyHandler while it is non-null; onDestroyView clears it.
 */
package com.britelin.spt.mobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ChatActivity;
import com.britelin.spt.mobile.activity.GroupChatActivity;
import com.britelin.spt.mobile.activity.HistoryMessageActivity;
import com.britelin.spt.mobile.adapter.LatelyChatAdapter;
import com.britelin.spt.mobile.base.BaseFragment;
import com.britelin.spt.mobile.db.LatelyChatDBTools;
import com.britelin.spt.mobile.define.EmptyRecyclerView;

/**
 * Recent chats: a notice row on top (unread notice count and the latest notice) and the recent conversations
 * kept by LatelyChatDBTools for the signed-in loginName. Others post to the static MyHandler:
 * 2 reload the conversations, 26 unread notice count (obj Integer), 28 latest notice (obj JSON {time, content}).
 */
public class LatelyChatFragment extends BaseFragment {
    /**
     * Set in initFindView and cleared in onDestroyView, so posters must check for null first, as
     * ChatService.receive does.
     */
    public static Handler MyHandler;
    private EmptyRecyclerView mContentRV;
    private TextView mNoticeNumberTV, mNoticeContentTV, mNoticeTimeTV;
    private LatelyChatAdapter mAdapter;
    /**
     * loadChats replaces this array. The click listener reads the field at tap time, so positions
     * always index the array the adapter currently shows.
     */
    private JSONArray mData = new JSONArray();
    private String userName;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(R.layout.fragment_lately_chat, container, attachToRoot);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // A Handler created with no arguments binds to the looper of the thread running
        // initFindView, and handleMessage runs on that thread.
        MyHandler = new LatelyHandler();
        SharedPreferences sp = getMyActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Falls back to "" when no one is signed in; the conversation lookup then uses an empty
        // name.
        userName = sp.getString("loginName", "");
        mContentRV = (EmptyRecyclerView) view.findViewById(R.id.erv_content);
        mNoticeNumberTV = (TextView) view.findViewById(R.id.tv_notice_number);
        mNoticeContentTV = (TextView) view.findViewById(R.id.tv_notice_content);
        mNoticeTimeTV = (TextView) view.findViewById(R.id.tv_notice_time);
        mContentRV.setEmptyView((LinearLayout) view.findViewById(R.id.ll_no_data));
        mContentRV.setLayoutManager(new LinearLayoutManager(getMyActivity()));
        mAdapter = new LatelyChatAdapter(getMyActivity(), mData);
        mAdapter.setOnItemClickListener(new LatelyChatAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View v, int position) {
                openChat((JSONObject) mData.get(position));
            }
        });
        mContentRV.setAdapter(mAdapter);
        view.findViewById(R.id.ll_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getMyActivity(), HistoryMessageActivity.class));
            }
        });
        // The badge starts from the count saved under "advinceMessage". A missing key gives 0,
        // which hides the badge until message 26 arrives.
        showNoticeNumber(sp.getInt("advinceMessage", 0));
        loadChats();
    }

    /** Opening a conversation marks it read; group rooms (recipientJId "...@conference....") open the group screen. */
    private void openChat(JSONObject row) {
        LatelyChatDBTools.updateLatelyChat(getMyActivity(), row, userName, 0);
        String recipientJId = row.getString("recipientJId");
        Class<?> screen = recipientJId != null && recipientJId.contains("@conference.") ? GroupChatActivity.class : ChatActivity.class;
        Intent intent = new Intent(getMyActivity(), screen);
        // The chat screen receives the whole conversation row as a JSON string under the "json"
        // extra.
        intent.putExtra("json", row.toJSONString());
        startActivity(intent);
        // Reloading right after the update lets the list show the row with its new read state.
        loadChats();
    }

    private void loadChats() {
        mData = LatelyChatDBTools.getLatelyChat(getMyActivity(), userName);
        mAdapter.setData(mData);
        mAdapter.notifyDataSetChanged();
    }

    private void showNoticeNumber(int number) {
        mNoticeNumberTV.setText(String.valueOf(number));
        // Any count of 0 or below hides the badge entirely instead of showing "0".
        mNoticeNumberTV.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the static field means senders stop posting to a handler whose views are gone.
        MyHandler = null;
    }

    class LatelyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    loadChats();
                    break;
                case 26:
                    // A null obj counts as 0 and hides the badge; any other obj must be an
                    // Integer.
                    showNoticeNumber(msg.obj == null ? 0 : (Integer) msg.obj);
                    break;
                case 28:
                    // obj must be a JSON string. A missing "content" or "time" key makes getString
                    // return null for that view.
                    JSONObject notice = JSON.parseObject(msg.obj.toString());
                    mNoticeContentTV.setText(notice.getString("content"));
                    mNoticeTimeTV.setText(notice.getString("time"));
                    break;
                default:
                    break;
            }
        }
    }
}
