/*
 * Shows one chat conversation. The peer's JSON (jId, name, headImg) comes in as the "json" intent
 * extra, and stored history is read page by page into chatData, which ChatAdapter renders by
 * reference. chatData mixes message objects with time-marker objects (isTime "1"), added wherever
 * isTime finds a gap of ten minutes or more. Sending goes through ChatService with the static
 * myHandler. Handler message 1 appends and stores a message, message 2 appends an incoming one for
 * this conversation, and messages 3 and 4 move scrollView when the keyboard shows or hides.
 * initData must run before initView and initAdapter.
 */
package com.britelin.spt.mobile.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.ChatAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.ChatHistoryDBTools;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.LatelyChatDBTools;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.entity.TimeModel;
import com.britelin.spt.mobile.fragment.LatelyChatFragment;
import com.britelin.spt.mobile.service.ChatService;
import com.britelin.spt.mobile.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 聊天窗
 */

public class NewChatActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_chat;
    private TextView tv_send_message;
    private EmptyRecyclerView erv_content;
    private RelativeLayout ll_chat;
    /**
     * Filled from the first "chatStatus" config row in initData; they stay empty or zero when no
     * such row exists.
     */
    private String SERVER_HOST = "";
    private int SERVER_PORT = 0;
    private String SERVER_NAME = "";
    private View view;
    private ScrollView scrollView;

    /**
     * Peer of this conversation, replaced by the parsed intent extra; if no extra is given it
     * stays an empty object and its getString calls return null.
     */
    private JSONObject mData = new JSONObject();

    /**
     * Holds the rows oldest first and is shared with mAdapter, so every add here must be followed
     * by setData and a notify call.
     */
    private JSONArray chatData = new JSONArray();
    private ChatAdapter mAdapter;
    /**
     * Static and public, so it outlives the activity instance; onDestroy clears it and
     * initmyHandler rebuilds it.
     */
    public static Handler myHandler;
    private SimpleDateFormat format;
    /**
     * Starts at 1 for the first page loaded in initData; each scroll to the top asks for index +
     * 1.
     */
    private int index = 1;  //聊天记录查询的页数
    private int isLoad = 0;    //判断是否在聊天记录读取过程中，避免重复加载
    private String userName;
    /**
     * user_name joined to SERVER_HOST with "@", e.g. "u" and "h" give "u@h"; compared with a
     * message's jId to tell own messages apart.
     */
    private String nowUserName;
    private String nowUserId;
    private String userImage;
    private LinearLayoutManager linearLayoutManager;
    private int pastVisiblesItems;
    private InputMethodManager imm;

    @Override
    protected View getContentView() {
        // Inflated without a parent and kept in view, because autoScrollView and the keyboard
        // hiding both use this view.
        view = getLayoutInflater().inflate(R.layout.activity_newchat, null);
        return view;
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // initData comes first because the adapter wraps chatData and needs nowUserName, and
        // initView needs view from getContentView.
        initData();
        initView();
        initAdapter();
        setOnClick();
    }

    //适配器
    private void initAdapter() {
        mAdapter = new ChatAdapter(NewChatActivity.this, chatData, nowUserName);
        linearLayoutManager = new LinearLayoutManager(this);
        erv_content.setLayoutManager(linearLayoutManager);
        erv_content.setAdapter(mAdapter);
        // Starts the list at the newest message, the last row of chatData.
        erv_content.scrollToPosition(mAdapter.getItemCount() - 1);
        erv_content.setNestedScrollingEnabled(false);
        erv_content.setItemAnimator(new DefaultItemAnimator());

        erv_content.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // imm is assigned at the end of initData, so it can still be null here.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                if (pastVisiblesItems == 0) {   //判断滑动到头部时加载
                    // Loads only when the first visible row is position 0, no load is in progress,
                    // a user id is stored and the peer has a jId.
                    if (isLoad == 0 && !TextUtils.isEmpty(nowUserId) && mData.get("jId") != null) {
                        index = index + 1;
                        isLoad = 1;
                        // Asks for the page numbered index, which holds messages older than those
                        // already shown.
                        JSONArray newData = ChatHistoryDBTools.selectChatHistoryLimit(nowUserName, mData.getString("jId"), index);   //查询聊天记录，做分页用。
                        if (newData.size() > 0) {
                            // Remembered so the notify call can count every row added, markers
                            // included.
                            int sizeBefore = chatData.size();
                            for (int i = 0; i < newData.size(); i++) {
                                // For the first new row, the current top of chatData is compared
                                // with the last row of the page, and a marker with that row's time
                                // is placed at position 0 when the gap is ten minutes or more.
                                if (chatData.size() > 0 && i == 0) {
                                    JSONObject timeObject = (JSONObject) chatData.get(0);
                                    JSONObject timeObject2 = (JSONObject) newData.get(newData.size() - 1);
                                    if (isTime(timeObject.getString("time"), timeObject2.getString("time"))) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("time", timeObject2.getString("time"));
                                        jsonObject.put("isTime", "1");
                                        chatData.add(i, jsonObject);   //消息时间标记
                                    }
                                } else {
                                    // For later rows the pair compared walks from the end of the
                                    // page: newData at size - i and size - i - 1.
                                    JSONObject timeObject = (JSONObject) newData.get(newData.size() - i);
                                    JSONObject timeObject2 = (JSONObject) newData.get(newData.size() - (i + 1));
                                    if (isTime(timeObject.getString("time"), timeObject2.getString("time"))) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("time", timeObject2.getString("time"));
                                        jsonObject.put("isTime", "1");
                                        chatData.add(i, jsonObject);   //消息时间标记
                                    }
                                }
                                // Each page row goes in at index i, ahead of any marker just
                                // placed at i, so the page keeps its own order at the top of the
                                // list.
                                chatData.add(i, newData.get(i));
                            }
                            mAdapter.setData(chatData);
                            // Example: a page of 10 messages plus 2 markers grows chatData by 12,
                            // announced as 12 rows inserted at 0.
                            mAdapter.notifyItemRangeInserted(0, chatData.size() - sizeBefore);
                        } else {
                            // An empty page rolls index back, so the next scroll to the top asks
                            // for the same page again.
                            index = index - 1;
                        }

                        // Loading is synchronous, so the flag only blocks reentry while this block
                        // runs.
                        isLoad = 0;
                    }
                }
            }
        });
    }

    private void setOnClick() {
        tv_send_message.setOnClickListener(this);
    }

    //数据初始化（view）
    private void initView() {
        et_chat = (EditText) findViewById(R.id.et_chat);
        tv_send_message = (TextView) findViewById(R.id.tv_send_message);
        erv_content = (EmptyRecyclerView) findViewById(R.id.erv_content);
        ll_chat = (RelativeLayout) findViewById(R.id.ll_chat);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Watches the whole content view and keeps ll_chat, the input bar, in sight.
        autoScrollView(view, ll_chat);
    }

    /**
     * Last hidden height seen with the keyboard up, read by handler case 3 as the top margin.
     */
    private int rootInvisibleHeight_ = 0;
    /**
     * Grows by srollHeight on each layout pass while the keyboard is up and goes back to 0 once it
     * hides.
     */
    private int scrollToPosition = 0;

    private void autoScrollView(final View root, final View scrollToView) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                // rect receives the part of the window left visible, so rect.bottom drops when the
                // keyboard covers the bottom.
                root.getWindowVisibleDisplayFrame(rect);
                // 获取root在窗体的可视区域
                int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
                // 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                // 若不可视区域高度大于150，则键盘显示
                if (rootInvisibleHeight > 150) {
                    int[] location = new int[2];

                    scrollToView.getLocationInWindow(location);
                    // 获取scrollToView在窗体的坐标,location[0]为x坐标, location[1]为y坐标
                    // 计算root滚动高度，使scrollToView在可见区域的底部
                    int srollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
                    scrollToPosition += srollHeight;
                    rootInvisibleHeight_ = rootInvisibleHeight;
                    // The margin change runs through the handler as message 3. The handler is
                    // created again here if it has been cleared.
                    initmyHandler().sendEmptyMessage(3);
                } else {
                    // Keyboard hidden: the scroll offset is cleared and case 4 restores the
                    // layout.
                    scrollToPosition = 0;
                    initmyHandler().sendEmptyMessage(4);
                }
                // Applied on every layout pass, so root scrolls back to 0 after the keyboard
                // hides.
                root.scrollTo(0, scrollToPosition);
            }
        });
    }

    //数据初始化
    private void initData() {
        if (getIntent() != null) {
            String json = getIntent().getStringExtra("json");
            if (!TextUtils.isEmpty(json)) {
                // Other fields read the peer from mData, so without the extra the title and jId
                // lookups see null.
                mData = JSON.parseObject(json);
            }
        }

        List<Configs> chatStatus = DefineDBTools.getConfigsByDetailEnName(this, "chatStatus");
        if (chatStatus != null && chatStatus.size() > 0) {
            SERVER_HOST = chatStatus.get(0).getVal();
            // Integer.valueOf throws NumberFormatException when valA is not a number.
            SERVER_PORT = Integer.valueOf(chatStatus.get(0).getValA());
            SERVER_NAME = chatStatus.get(0).getValB();
        }

        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Without a stored user_name, userName, nowUserName and nowUserId stay null, and scroll
        // paging stays off because nowUserId is empty.
        if (!TextUtils.isEmpty(preferences.getString("user_name", ""))) {
            userName = preferences.getString("user_name", "");
            nowUserName = userName + "@" + SERVER_HOST;
            nowUserId = preferences.getString("user_id", "");
            String img = preferences.getString("headImg", "");
            // Keeps only the part after the last "/", e.g. "a/b/c.png" gives "c.png"; a value
            // without "/" is kept whole.
            userImage = img.substring(img.lastIndexOf("/") + 1, img.length());
        }
        // Used both for marker times and for the time stored with each saved message.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Built here on the thread running initData, so messages are handled on that thread's
        // looper.
        myHandler = new MyHandler();
        mTitleTV.setText(mData.getString("name"));
        mMenuTwoTV.setVisibility(View.GONE);

        //聊天记录初始化
        if (isLoad == 0) {
            isLoad = 1;
            // First page of history, index 1, read before the adapter exists, so no notify is
            // needed.
            JSONArray oldChatData = ChatHistoryDBTools.selectChatHistoryLimit(nowUserName, mData.getString("jId"), index);

            for (int i = 0; i < oldChatData.size(); i++) {
                // The first stored message always gets a marker with its own time.
                if (oldChatData.size() > 0 && i == 0) {
                    JSONObject timeObject = (JSONObject) oldChatData.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("time", timeObject.getString("time"));
                    jsonObject.put("isTime", "1");
                    chatData.add(jsonObject);   //消息时间标记
                } else {
                    if (oldChatData.size() > 1) {
                        JSONObject timeObject = (JSONObject) oldChatData.get(i - 1);
                        JSONObject timeObject2 = (JSONObject) oldChatData.get(i);
                        // Later messages get a marker only when they follow the previous one by
                        // ten minutes or more, e.g. 09:00:00 then 09:12:00 gives one.
                        if (isTime(timeObject.getString("time"), timeObject2.getString("time"))) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("time", timeObject2.getString("time"));
                            jsonObject.put("isTime", "1");
                            chatData.add(jsonObject);   //消息时间标记
                        }
                    }
                }
                chatData.add(oldChatData.get(i));
            }
            isLoad = 0;
        }
        // Needed by the scroll listener to hide the keyboard.
        imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
    }

    //获取myHandler(防止myHandler为空)
    public Handler initmyHandler() {
        if (myHandler == null) {
            myHandler = new MyHandler();
        }
        return myHandler;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_message:
                // Empty input only shows a toast, and input with "&" is rejected the same way.
                if (TextUtils.isEmpty(et_chat.getText().toString())) {
                    Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                } else {
                    if (et_chat.getText().toString().contains("&")) {
                        Toast.makeText(this, "不能输入带有&符号的内容，请重新输入", Toast.LENGTH_SHORT).show();
                    } else {
                        // Both branches hand ChatService the same static handler; the null branch
                        // builds it first.
                        if (myHandler == null) {
                            ChatService.sendMessage(mData.getString("jId"), et_chat.getText().toString(), userImage, initmyHandler());
                        } else {
                            ChatService.sendMessage(mData.getString("jId"), et_chat.getText().toString(), userImage, myHandler);
                        }
                        // Input is cleared at once; the sent text reaches chatData only when the
                        // handler gets message 1.
                        et_chat.getText().clear();
                    }
                }
                break;
        }
    }

    /**
     * Inner class, so it reads and changes this activity's chatData, mAdapter and views directly.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj carries text to show as a toast.
                case -1:
                    Toast.makeText(NewChatActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 1: //本地发送
                    JSONObject oneMessage = JSON.parseObject(msg.obj.toString());
                    // Marks where new rows start, so the notify call covers the optional marker
                    // and the message.
                    int insertStart = chatData.size();

                    // With more than one row, the last row's time is compared with now, and a
                    // marker is added when ten minutes or more have passed.
                    if (chatData.size() > 1) {
                        String nowTime = format.format(new Date());
                        JSONObject timeObject = (JSONObject) chatData.get(chatData.size() - 1);
                        if (isTime(timeObject.getString("time"), nowTime)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("time", nowTime);
                            jsonObject.put("isTime", "1");
                            chatData.add(jsonObject);   //消息时间标记
                        }
                    }

                    chatData.add(oneMessage);
                    if (mAdapter != null) {
                        mAdapter.setData(chatData);
                        mAdapter.notifyItemRangeInserted(insertStart, chatData.size() - insertStart);
                    } else {
                        // Fallback when the adapter is missing: a new one is built over chatData
                        // and attached with a fresh layout manager.
                        mAdapter = new ChatAdapter(NewChatActivity.this, chatData, nowUserName);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(NewChatActivity.this);
                        erv_content.setLayoutManager(linearLayoutManager);
                        erv_content.setAdapter(mAdapter);
                    }
                    //保存聊天记录并更新最近聊天人
                    JSONObject saveObject = new JSONObject();
                    saveObject.put("jId", oneMessage.getString("jId"));
                    saveObject.put("recipientJId", oneMessage.getString("recipientJId"));
                    saveObject.put("name", mData.getString("name"));
                    saveObject.put("time", format.format(new Date()));
                    if (!TextUtils.isEmpty(oneMessage.getString("jId"))) {
                        // A message whose jId equals nowUserName is the user's own: it keeps its
                        // own headImg and notRead "0"; any other sender uses the peer's headImg
                        // and notRead "1".
                        if (oneMessage.getString("jId").equals(nowUserName)) {
                            saveObject.put("headImg", oneMessage.getString("headImg"));
                            saveObject.put("notRead", "0");
                        } else {
                            saveObject.put("headImg", mData.getString("headImg"));
                            saveObject.put("notRead", "1");
                        }
                    } else {
                        saveObject.put("headImg", mData.getString("headImg"));
                        saveObject.put("notRead", "1");
                    }
                    saveObject.put("content", oneMessage.getString("content"));
                    ChatHistoryDBTools.getSynchroPoint();
                    ChatHistoryDBTools.insertChatHistory(saveObject);
                    // The same object is then reused for the recent-chat list: keyed by
                    // recipientJId, given the peer's headImg, with its "id" key removed.
                    saveObject.remove("headImg");
                    saveObject.remove("jId");
                    saveObject.remove("id");
                    saveObject.put("jId", oneMessage.getString("recipientJId"));
                    saveObject.put("headImg", mData.getString("headImg"));
                    LatelyChatDBTools.addLatelyChat(NewChatActivity.this, saveObject, userName);

                    // Tells the recent-chat list to refresh with its message 2 when that handler
                    // exists.
                    if (LatelyChatFragment.MyHandler != null) {
                        LatelyChatFragment.MyHandler.sendEmptyMessage(2);
                    }
                    erv_content.scrollToPosition(mAdapter.getItemCount() - 1);   //滚动到最新消息
                    break;
                case 2: //服务器发来的
                    // The payload holds two JSON strings: the message and its recent-chat row.
                    JSONObject allData = JSON.parseObject(msg.obj.toString());
                    JSONObject newMessage = JSON.parseObject(allData.getString("chatJsonString"));
                    JSONObject latelyChat = JSON.parseObject(allData.getString("latelyChatJsonString"));

                    //当前会话即读
                    if (newMessage.getString("jId").equals(mData.getString("jId"))) {
                        int receivedStart = chatData.size();
                        if (chatData.size() > 1) {
                            String nowTime = format.format(new Date());
                            JSONObject timeObject = (JSONObject) chatData.get(chatData.size() - 1);
                            if (isTime(timeObject.getString("time"), nowTime)) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("jId", newMessage.getString("jId"));
                                jsonObject.put("time", nowTime);
                                jsonObject.put("isTime", "1");
                                chatData.add(jsonObject);   //消息时间标记
                            }
                        }

                        chatData.add(newMessage);
                        mAdapter.setData(chatData);
                        mAdapter.notifyItemRangeInserted(receivedStart, chatData.size() - receivedStart);
                        // Keeps the newest message in view after each arrival.
                        erv_content.scrollToPosition(mAdapter.getItemCount() - 1);
                        //更新最近聊天的未读状态
                        latelyChat.remove("notRead");
                        // The message is shown right away, so its recent-chat row is stored as
                        // read.
                        latelyChat.put("notRead", "0");
                        LatelyChatDBTools.updateLatelyChat(NewChatActivity.this, latelyChat, userName, 0);
                    }
                    break;
                case 3:
                    // Pushes scrollView down by the hidden height; the cast expects scrollView's
                    // parent to be a LinearLayout.
                    LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                    laParams.setMargins(0, rootInvisibleHeight_, 0, 0);
                    scrollView.setLayoutParams(laParams);
                    break;
                case 4:
                    // Restores full height and zero margins once the keyboard is gone.
                    ViewGroup.LayoutParams params1 = scrollView.getLayoutParams();
                    params1.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    scrollView.setLayoutParams(params1);
                    LinearLayout.LayoutParams laParams1 = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                    laParams1.setMargins(0, 0, 0, 0);
                    scrollView.setLayoutParams(laParams1);
                    break;
            }
        }
    }

    /**
     * Returns true when the gap between the two times is ten minutes or more, and any whole day or
     * hour counts; e.g. 0 hours and 9 minutes gives false and 10 minutes gives true.
     */
    private boolean isTime(String time1, String time2) {
        final long endTime = TimeUtil.countTimeLong(time1, time2);
        TimeModel timeModel;
        timeModel = TimeUtil.countTimeDay(endTime);
        if (timeModel.getDay() > 0) {
            return true;

        } else if (timeModel.getHour() > 0) {
            return true;

        } else if (timeModel.getMinute() >= 10) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static handler that points to this activity; later users call initmyHandler to
        // get a new one.
        myHandler = null;
    }
}
