/*
 * Runs a one-to-one chat screen. It reads the chat partner from the "json" intent extra, builds
 * the local user's chat id from stored preferences and a config row, and fills a RecyclerView from
 * stored chat history, adding time-separator rows between messages ten or more minutes apart.
 * Scrolling to the top pulls older pages from the database and puts them above the rows already
 * shown. Sending goes through ChatService with the static myHandler, which also receives messages
 * as what 1 or 2, appends them, and writes them to chat history and the recent-chats list. The
 * same handler adjusts layout margins for keyboard show and hide messages, and onDestroy clears it
 * only while it still belongs to this screen.
 */
package com.britelin.spt.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.ChatAdapter;
import com.britelin.spt.mobile.db.ChatHistoryDBTools;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.LatelyChatDBTools;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.entity.TimeModel;
import com.britelin.spt.mobile.fragment.LatelyChatFragment;
import com.britelin.spt.mobile.service.ChatService;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Keeps one list, chatData, that backs the adapter and mixes message rows with separator rows
 * marked isTime "1". initData fills it first, and only afterwards does initAdapter wrap it, so the
 * first page is already present when the adapter is created.
 */
public class ChatActivity extends Activity implements View.OnClickListener {
    private EditText et_chat;
    private TextView tv_send_message;
    private LinearLayout linearLayout;
    private EmptyRecyclerView erv_content;
    private RelativeLayout ll_chat;
    private ChatAdapter mAdapter;
    private Intent chatServiceIntent;
    private View view;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Position of the first visible row; 0 means the list is scrolled to its top, which is what
     * triggers loading an older page.
     */
    private int pastVisiblesItems;
    /**
     * Stays "" and 0 when no "chatStatus" config row exists; in that case nowUserName ends with a
     * bare "@".
     */
    private String SERVER_HOST = "";//服务器IP地址
    private int SERVER_PORT = 0;//服务器端口
    private String SERVER_NAME = "";//服务器名称

    private String nowUserId;//记录当前用户ID
    private String nowUserName;//记录当前用户名
    private String userName;//记录当前用户名
    private String userImage;//记录当前用户头像
    private InputMethodManager imm;
    /**
     * Static, so the value read from the string resource in initData is shared by every instance
     * and decides which preference builds nowUserName.
     */
    private static String SpellId = "";
    /**
     * Chat partner parsed from the intent; its "jId", "name" and "headImg" keys are read for
     * paging, the title, matching incoming messages and saving history. It stays an empty object
     * when no extra is given.
     */
    private JSONObject mData = new JSONObject();
    /**
     * Both message rows and separator rows have a "time" key, so any row can be compared with
     * isTime.
     */
    private JSONArray chatData = new JSONArray();
    /**
     * Same pattern is used to stamp new rows and saved history, so stored and live times compare
     * the same way in isTime.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public TextView mTitleTV, mMenuOneTV, mMenuTwoTV;
    /**
     * Static and reachable from other classes, so ChatService and the keyboard listener can post
     * to whichever chat screen created it.
     */
    public static Handler myHandler;
    /**
     * History page number passed to selectChatHistoryLimit; it starts at 1 for the first load and
     * goes up by one for each older page.
     */
    private int index = 1;
    private int isLoad = 0;//是否正在加载历史聊天，1为正在加载，默认为0
    private int keyboardHeight = 0;//键盘高度
    private boolean isLoadingHistory = false;//加载历史记录的标识

    /**
     * Total scroll offset applied to the root while the keyboard is shown; it grows on each layout
     * pass and is reset to 0 when the keyboard hides.
     */
    private int scrollToPosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: initView must find the views before initData sets the title, and initData
        // must fill chatData before initAdapter hands it to the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.shallow_green3);//设置状态栏的颜色
        initView();
        initData();
        initAdapter();
        setOnClick();
        // Sends what 99 so the main screen can react to this chat opening; the same message is
        // sent from onDestroy with an empty obj.
        if (PatrolMainActivity.mHandler != null) {
            Message messageNumber = new Message();
            messageNumber.what = 99;
            PatrolMainActivity.mHandler.sendMessage(messageNumber);
        }
    }

    /**
     * Binds chatData to a vertical list and scrolls to the last row, then adds the scroll listener
     * that loads older pages when the first row becomes visible.
     */
    private void initAdapter() {
        mAdapter = new ChatAdapter(this, chatData, nowUserName);
        linearLayoutManager = new LinearLayoutManager(this);
        erv_content.setLayoutManager(linearLayoutManager);
        erv_content.setAdapter(mAdapter);
        erv_content.scrollToPosition(mAdapter.getItemCount() - 1);

        erv_content.setNestedScrollingEnabled(false);
        erv_content.setItemAnimator(new DefaultItemAnimator());
        erv_content.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //滚动时调用
                if (!isLoadingHistory) {
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();//获取第一个显示的item的position
                    if (pastVisiblesItems == 0 && isLoad == 0) {
                        // Without a user id or a partner jId there is nothing to page, so the
                        // scroll is ignored.
                        if (TextUtils.isEmpty(nowUserId) || mData.get("jId") == null) {
                        } else {
                            index += 1;
                            isLoad = 1;
                            isLoadingHistory = true;
                            // Page 2 on the first pull, 3 on the next, and so on; an empty page
                            // rolls index back so the same page is asked for again on the next
                            // pull.
                            JSONArray newData = ChatHistoryDBTools.selectChatHistoryLimit(nowUserName, mData.getString("jId"), index);
                            if (newData.size() > 0) {
                                int sizeBefore = chatData.size();
                                int insertAt = 0;
                                for (int i = 0; i < newData.size(); i++) {
                                    // The separator added here goes to position 0 and is then
                                    // pushed down by each page row inserted ahead of it. So it
                                    // ends up between the new page and the old rows. Example:
                                    // chatData [s,A,B] and page [X,Y] with gaps on both checks
                                    // gives [X,sY,Y,s',s,A,B].
                                    if (chatData.size() > 0 && i == 0) {
                                        JSONObject timeObject = (JSONObject) chatData.get(0);
                                        JSONObject timeObject2 = (JSONObject) newData.get(newData.size() - 1);
                                        if (isTime(timeObject.getString("time"), timeObject2.getString("time"))) {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("time", timeObject2.getString("time"));
                                            jsonObject.put("isTime", "1");
                                            chatData.add(i, jsonObject);
                                        }
                                    } else if (i > 0) {
                                        // For later rows, page row i is compared with the row
                                        // before it, and any separator goes in just above row i.
                                        JSONObject timeObject = (JSONObject) newData.get(i - 1);
                                        JSONObject timeObject2 = (JSONObject) newData.get(i);
                                        if (isTime(timeObject.getString("time"), timeObject2.getString("time"))) {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("time", timeObject2.getString("time"));
                                            jsonObject.put("isTime", "1");
                                            chatData.add(insertAt++, jsonObject);
                                        }
                                    }
                                    // Page rows go in from position 0 onward, so the page keeps
                                    // its own order above the rows already shown.
                                    chatData.add(insertAt++, newData.get(i));
                                }
                                mAdapter.setData(chatData);
                                // Only the added rows are reported as new, so the rows already
                                // shown keep their views; sizeBefore holds the count before any
                                // insert.
                                mAdapter.notifyItemRangeInserted(0, chatData.size() - sizeBefore);
                                isLoadingHistory = false;
                            } else {
                                index = index - 1;
                                isLoadingHistory = false;
                            }
                            isLoad = 0;
                        }
                    }
                }
            }
        });
    }

    private void setOnClick() {
        tv_send_message.setOnClickListener(this);
    }

    private void initView() {
        et_chat = (EditText) findViewById(R.id.et_chat);
        tv_send_message = (TextView) findViewById(R.id.tv_send_message);
        erv_content = (EmptyRecyclerView) findViewById(R.id.erv_content);
        mTitleTV = (TextView) findViewById(R.id.tv_title);
        mMenuTwoTV = (TextView) findViewById(R.id.tv_menu_two);
        mMenuOneTV = (TextView) findViewById(R.id.tv_menu_one);
        mMenuOneTV.setOnClickListener(this);

    }

    /**
     * 自动适应键盘弹出时布局的高度变化
     *
     * @param root
     * @param scrollToView
     */
    private void autoScrollView(final View root, final View scrollToView) {
        // Runs on every layout pass. A hidden strip over 150 px below the visible frame is taken
        // as the keyboard being shown.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect1 = new Rect(); //获取需要“粘贴”的rect
                root.getWindowVisibleDisplayFrame(rect1); //获取root在窗体的可视区域
                // Example: root view height 1920 and visible bottom 1100 give 820 hidden pixels,
                // which counts as the keyboard being shown.
                int rootInvisibleHeight = root.getRootView().getHeight() - rect1.bottom; //获取root在视频区域的不可见区域高度
                if (rootInvisibleHeight > 150) { //若不可见区域高度大于150，则键盘显示
                    //获取需要"粘贴"内容的在窗体的坐标
                    int[] location = new int[2];
                    scrollToView.getLocationInWindow(location);
                    //计算root滚动高度，使需要"粘贴"内容在可视区域
                    int srollHeight = (location[1] + scrollToView.getHeight()) - rect1.bottom;
                    scrollToPosition += srollHeight;
                    keyboardHeight = rootInvisibleHeight;
                    if (myHandler != null) {
                        // Message 3 makes the handler apply keyboardHeight as a top margin;
                        // message 4 resets the margins.
                        myHandler.sendEmptyMessage(3);
                    }
                } else {
                    //键盘隐藏
                    scrollToPosition = 0;
                    if (myHandler != null) {
                        myHandler.sendEmptyMessage(4);
                    }
                }
                root.scrollTo(0, scrollToPosition);
            }
        });
    }

    /**
     * Creates the shared handler only when none exists, so an existing one, even from another
     * instance, is reused.
     */
    public Handler initmyHandler() {
        if (myHandler == null) {
            myHandler = new MyHandler();
        }
        return myHandler;
    }

    /**
     * Also loads the first history page into chatData. It returns early when the database gives
     * null, which leaves imm unset.
     */
    private void initData() {
        if (getIntent() != null) {
            String json = getIntent().getStringExtra("json");
            if (!TextUtils.isEmpty(json)) {
                mData = JSON.parseObject(json);
            }
        }
        try {
            // A port that is not a number throws here; the exception is logged and the host and
            // name read so far are kept.
            List<Configs> configs = DefineDBTools.getConfigsByDetailEnName(this, "chatStatus");
            if (configs != null && configs.size() > 0) {
                SERVER_HOST = configs.get(0).getVal();//服务器IP地址
                SERVER_PORT = Integer.valueOf(configs.get(0).getValA());//服务器端口
                SERVER_NAME = configs.get(0).getValB();//服务器名称
            }
        } catch (Exception e) {
            FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "ChatActivity315", e.toString(), e.toString());
        }

        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        // Nothing user-related is set when loginName is empty, so nowUserName, nowUserId and
        // userImage stay null.
        if (!TextUtils.isEmpty(sp.getString("loginName", ""))) {
            SpellId = getApplicationContext().getResources().getString(R.string.control_pictures);
            userName = sp.getString("loginName", "");
            if (SpellId.equals("7")) {
                // The chat id takes the form "<name>_<SpellId>@<host>". For example, loginName
                // "li", SpellId "3" and host "h" give "li_3@h"; the phone number replaces the
                // login name when SpellId is "7".
                nowUserName = sp.getString("phoneNum", "") + "_" + SpellId + "@" + SERVER_HOST;
            } else {
                nowUserName = sp.getString("loginName", "") + "_" + SpellId + "@" + SERVER_HOST;
            }

            nowUserId = sp.getString("user_id", "");
            String img = sp.getString("headImg", "");
            // Keeps only the text after the last "/"; with no "/" lastIndexOf gives -1 and the
            // whole string is kept.
            userImage = img.substring(img.lastIndexOf("/") + 1, img.length());
        }
        // Replaces any handler another instance left in the static field, so replies go to this
        // screen from now on.
        myHandler = new MyHandler();
        mTitleTV.setText(mData.getString("name"));
        mMenuTwoTV.setVisibility(View.GONE);
        if (isLoad == 0) {
            isLoad = 1;
            JSONArray oldChatData = ChatHistoryDBTools.selectChatHistoryLimit(nowUserName, mData.getString("jId"), index);
            if (oldChatData == null) return;
            for (int i = 0; i < oldChatData.size(); i++) {
                // The first stored row always gets a separator above it, so the oldest shown
                // message shows its time.
                if (oldChatData.size() > 0 && i == 0) {
                    JSONObject timeObject = (JSONObject) oldChatData.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("time", timeObject.getString("time"));
                    jsonObject.put("isTime", "1");
                    chatData.add(jsonObject);
                } else {
                    if (oldChatData.size() > 1) {
                        JSONObject timeObject = (JSONObject) oldChatData.get(i - 1);
                        JSONObject timeObject2 = (JSONObject) oldChatData.get(i);
                        // Each later row gets a separator only when isTime finds ten minutes or
                        // more since the row before it.
                        if (isTime(timeObject.getString("time"), timeObject2.getString("time"))) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("time", timeObject2.getString("time"));
                            jsonObject.put("isTime", "1");
                            chatData.add(jsonObject);
                        }
                    }
                }
                chatData.add(oldChatData.get(i));
            }
            isLoad = 0;
        }
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_menu_one:
                this.finish();
                break;
            case R.id.linearLayout:
                if (myHandler != null) {
                    myHandler.sendEmptyMessage(4);
                }
                break;
            case R.id.tv_send_message:
                // Empty input shows a toast and sends nothing; the text box keeps its content.
                String sendContent = et_chat.getText().toString();
                if (TextUtils.isEmpty(sendContent)) {
                    Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Line breaks become the two characters "/n" and "&" becomes "and" before the text
                // is sent.
                sendContent = sendContent.replace("\n", "/n").replace("&", "and");
                if (myHandler == null) {
                    // Uses initmyHandler when the static handler has been cleared, so ChatService
                    // always gets a handler to reply to.
                    ChatService.sendMessage(mData.getString("jId"),sendContent, userImage, initmyHandler());
                } else {
                    ChatService.sendMessage(mData.getString("jId"),sendContent, userImage, myHandler);
                }
                et_chat.getText().clear();
                break;
        }
    }

    /**
     * Starts ChatService. It is called after a send failure (what -1) so the service can be
     * started again.
     */
    private void initChatService() {
        //启动Service
        chatServiceIntent = new Intent(this, ChatService.class);
        startService(chatServiceIntent);
    }

    class MyHandler extends Handler {
        /**
         * Lets onDestroy check whether the static handler was made by this screen or by another
         * one.
         */
        private ChatActivity owner() {
            return ChatActivity.this;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://接收到消息
                    // A single message as JSON. A separator is added only when chatData already
                    // has more than one row and the last row is ten or more minutes old.
                    JSONObject oneMessage = JSON.parseObject(msg.obj.toString());
                    int insertStart = chatData.size();
                    /////////////////////////////////////////////////////////////////////时间
                    if (chatData.size() > 1) {
                        String nowTime = format.format(new Date());
                        JSONObject timeObject = (JSONObject) chatData.get(chatData.size() - 1);
                        if (isTime(timeObject.getString("time"), nowTime)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("time", nowTime);
                            jsonObject.put("isTime", "1");
                            chatData.add(jsonObject);
                        }
                    }
                    ///////////////////////////////////////////////////////////////////
                    chatData.add(oneMessage);
                    if (mAdapter != null) {
                        mAdapter.setData(chatData);
                        mAdapter.notifyItemRangeInserted(insertStart, chatData.size() - insertStart);
                    } else {
                        // Builds the adapter here when none exists yet, so a message that arrives
                        // before initAdapter still gets shown.
                        mAdapter = new ChatAdapter(ChatActivity.this, chatData, nowUserName);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ChatActivity.this);
                        erv_content.setLayoutManager(linearLayoutManager);
                        erv_content.setAdapter(mAdapter);
                    }
                    //存chatHistory
                    JSONObject saveObject = new JSONObject();
                    saveObject.put("jId", oneMessage.getString("jId"));
                    saveObject.put("recipientJId", oneMessage.getString("recipientJId"));
                    saveObject.put("name", mData.getString("name"));
                    saveObject.put("time", format.format(new Date()));
                    // A message whose jId equals nowUserName is the user's own and is saved as
                    // read with its own head image. Any other message is saved unread with the
                    // partner's image.
                    if (!TextUtils.isEmpty(oneMessage.getString("jId")) && oneMessage.getString("jId").equals(nowUserName)) {
                        saveObject.put("headImg", oneMessage.getString("headImg"));
                        saveObject.put("notRead", "0");
                    } else {
                        saveObject.put("headImg", mData.getString("headImg"));
                        saveObject.put("notRead", "1");
                    }
                    saveObject.put("content", oneMessage.getString("content"));

                    // Saving needs the sync point from ChatHistoryDBTools; without it the message
                    // is shown but only logged, not stored.
                    if (saveObject.size() > 0 && ChatHistoryDBTools.getSynchroPoint() != null) {
                        ChatHistoryDBTools.getSynchroPoint();
                        ChatHistoryDBTools.insertChatHistory(saveObject);
                        // The same object is reused for the recent-chats entry and keyed by the
                        // recipient with the partner's image. Any "id" key is removed before it is
                        // added.
                        saveObject.remove("headImg");
                        saveObject.remove("jId");
                        saveObject.remove("id");
                        saveObject.put("jId", oneMessage.getString("recipientJId"));
                        saveObject.put("headImg", mData.getString("headImg"));
                        LatelyChatDBTools.addLatelyChat(ChatActivity.this, saveObject, userName);
                        if (LatelyChatFragment.MyHandler != null) {
                            // Message 2 asks the recent-chats screen to refresh after the list was
                            // changed.
                            LatelyChatFragment.MyHandler.sendEmptyMessage(2);
                        }
                    } else {
                        FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "ChatActivity类", "saveObject" + saveObject.size() + "|| ChatHistoryDBTools.getSynchroPoint()" + ChatHistoryDBTools.getSynchroPoint(), "---");
                    }
                    erv_content.scrollToPosition(mAdapter.getItemCount() - 1);
                    break;
                case 2://刷新，接收到消息
                    // obj carries two JSON strings, one for the chat row and one for the
                    // recent-chats row.
                    JSONObject fromJsonObject = JSON.parseObject(msg.obj.toString());
                    JSONObject chatJsonObject = JSON.parseObject(fromJsonObject.getString("chatJsonString"));
                    JSONObject latelyChatJsonObject = JSON.parseObject(fromJsonObject.getString("latelyChatJsonString"));
                    // Messages from anyone but the open partner are ignored here.
                    if (chatJsonObject.getString("jId").equals(mData.getString("jId"))) {//判断是否同一人
                        int receivedStart = chatData.size();
                        /////////////////////////////////////////////////////////////////////时间
                        if (chatData.size() > 1) {
                            String nowTime = format.format(new Date());
                            JSONObject timeObject = (JSONObject) chatData.get(chatData.size() - 1);
                            if (isTime(timeObject.getString("time"), nowTime)) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("jId", chatJsonObject.getString("jId"));
                                jsonObject.put("time", nowTime);
                                jsonObject.put("isTime", "1");
                                chatData.add(jsonObject);
                            }
                        }
                        ///////////////////////////////////////////////////////////////////
                        chatData.add(chatJsonObject);
                        mAdapter.setData(chatData);
                        mAdapter.notifyItemRangeInserted(receivedStart, chatData.size() - receivedStart);
                        erv_content.scrollToPosition(mAdapter.getItemCount() - 1);
                        // The recent-chats entry is stored as read because the message is shown on
                        // the open screen.
                        latelyChatJsonObject.remove("notRead");
                        latelyChatJsonObject.put("notRead", "0");
                        LatelyChatDBTools.updateLatelyChat(ChatActivity.this, latelyChatJsonObject, userName, 0);
                        if (LatelyChatFragment.MyHandler != null) {
                            LatelyChatFragment.MyHandler.sendEmptyMessage(2);
                        }
                    }
                    break;
                case 3:
                    // Pushes the content down by the keyboard height measured in autoScrollView.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                    layoutParams.setMargins(0, keyboardHeight, 0, 0);
                    linearLayout.setLayoutParams(layoutParams);
                    if (isLoadingHistory) {
                        mAdapter.notifyItemChanged(chatData.size() - 1);
                        erv_content.scrollToPosition(mAdapter.getItemCount() - 1);
                    }
                    break;
                case 4:
                    // Sets the height back to match its parent and clears the margins that message
                    // 3 set.
                    ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    linearLayout.setLayoutParams(params);
                    LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                    layoutParams2.setMargins(0, 0, 0, 0);
                    linearLayout.setLayoutParams(layoutParams2);
                    if (isLoadingHistory) {
                        mAdapter.notifyItemChanged(chatData.size() - 1);
                        erv_content.scrollToPosition(mAdapter.getItemCount() - 1);
                    }
                    break;
                case -1://发送失败，报错
                    // obj holds the error text from the sender.
                    Toast.makeText(ChatActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    initChatService();
                    break;
            }
        }
    }

    /**
     * Returns true when TimeUtil's breakdown of the span between the two times shows any day or
     * hour, or ten or more minutes. Example: 10:00 and 10:09 gives false, 10:00 and 10:10 gives
     * true. Both the paging code and the handler use it to decide where separator rows go.
     */
    private boolean isTime(String oldTime, String newTime) {
        boolean isTime = false;
        long l = TimeUtil.countTimeLong(oldTime, newTime);
        TimeModel timeModel = TimeUtil.countTimeDay(l);
        if (timeModel.getDay() > 0 || timeModel.getHour() > 0 || timeModel.getMinute() >= 10) {
            isTime = true;
        }
        return isTime;
    }

    /**
     * 沉浸式状态栏工具
     */
    public static class StatusBarUtils {
        /**
         * 将窗口的状态栏颜色设置为指定颜色值
         */
        public static void setWindowStatusBarColor(final Activity activity, int colorResId) {
            // Below Android 5.0 nothing changes; any exception from the window calls is printed
            // and ignored.
            try {
                /**
                 * android 5.0以上
                 * 让布局延伸到状态栏，修改状态栏背景色
                 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = activity.getWindow();

                    // The flag must be set first, or the window does not draw the status bar
                    // background with the given color.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(activity.getResources().getColor(colorResId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 将窗口的状态栏颜色设置为指定颜色值
         */
        public static void setWindowStatusBarColor(final Dialog dialog, int colorResId) {
            // Same as the Activity version, but it also colors the navigation bar with the same
            // resource.
            try {
                /**
                 * android 5.0以上
                 * 让布局延伸到状态栏，修改状态栏背景色
                 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = dialog.getWindow();

                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(dialog.getContext().getResources().getColor(colorResId));
                    window.setNavigationBarColor(dialog.getContext().getResources().getColor(colorResId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the static handler belongs to this screen, clearing it stops later posts from
        // reaching this destroyed screen; senders check for null before posting.
        if (myHandler instanceof MyHandler && ((MyHandler) myHandler).owner() == this) {
            myHandler = null;
        }
        // Tells the main screen the chat closed, using the same what 99 that onCreate sends.
        if (PatrolMainActivity.mHandler != null) {
            Message messageNumber = new Message();
            messageNumber.what = 99;
            messageNumber.obj = "";
            PatrolMainActivity.mHandler.sendMessage(messageNumber);
        }
    }
}
