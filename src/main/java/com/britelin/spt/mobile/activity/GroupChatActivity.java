/*
 * Runs a group chat screen. initData loads the group's stored messages from LitePal into chatData,
 * marks them read, and adds a time separator row before the first message and before any message
 * that follows a gap of ten minutes or more. Text is sent through ChatService.GroupsendMessage,
 * and events come back as numbered messages to the static myHandler, which appends rows, resizes
 * the layout or closes the album panel. Gallery or camera images are uploaded over SFTP on a
 * worker thread and then sent as image messages. onCreate must run initView before initData, and
 * initData before initAdapter, because each step uses fields the previous one set.
 */
package com.britelin.spt.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.ChatpictureAdapter;
import com.britelin.spt.mobile.adapter.GroupChatAdapter;
import com.britelin.spt.mobile.db.ChatHistoryDBTools;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.entity.GroupChatTable;
import com.britelin.spt.mobile.entity.TimeModel;
import com.britelin.spt.mobile.fragment.LatelyChatFragment;
import com.britelin.spt.mobile.fragment.MaillistFragment;
import com.britelin.spt.mobile.service.ChatService;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.KeyboardUtil;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.TimeUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Handles its own clicks for the back and send buttons, and receives soft keyboard show and hide
 * callbacks from KeyboardUtil.
 */
public class GroupChatActivity extends Activity implements View.OnClickListener, KeyboardUtil.OnSoftKeyboardChangeListener {
    /**
     * Request code used to start CameraActivity. onActivityResult switches on the result code 101
     * and never checks this value.
     */
    private static final int TAKE_CAMERA_PICTURE = 1000;
    private LinearLayoutManager linearLayoutManager;
    private EmptyRecyclerView erv_content;
    private GroupChatAdapter mAdapter;
    private EditText et_chat;
    private TextView tv_send_message;
    /**
     * Shared by the click handler, the upload thread, the keyboard callback and autoScrollView,
     * and each of them posts the numbered codes that MyHandler.handleMessage switches on.
     */
    public static Handler myHandler;
    private Intent chatServiceIntent;
    private InputMethodManager imm;
    public TextView mTitleTV, mMenuTwoTV, mMenuOneTV;
    private LinearLayout linearLayout;
    /**
     * Filled from the first "chatStatus" config row. SERVER_HOST becomes the domain part of
     * nowUserName.
     */
    private String SERVER_HOST="", SERVER_NAME="";
    private int SERVER_PORT=0;
    private JSONObject mData = new JSONObject();
    /**
     * Backing list passed by reference to GroupChatAdapter. It mixes message rows with separator
     * rows whose isTime is "1", so adapter positions are not message counts.
     */
    private List<GroupChatTable> chatData = new ArrayList<>();
    private RelativeLayout ll_chat;
    /**
     * Formats the "now" timestamps that isTime compares against the last row's time.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private int index = 1;
    /**
     * isLoad stops a second history load from running while one is in progress.
     * rootInvisibleHeight_ carries the keyboard height from autoScrollView to handler case 3.
     */
    private int isLoad = 0, rootInvisibleHeight_ = 0;
    private boolean aBoolean = false;
    private String imagelogo = "";
    private String groupName = "", recipientJId = "";
    private String nowUserId, nowUserName, userName, userImage;
    /**
     * Running vertical scroll offset for the root view. autoScrollView adds to it while the
     * keyboard is up and resets it to 0 when the keyboard closes.
     */
    private int scrollToPosition = 0;
    /**
     * Read from the control_pictures string resource in initData. Its value picks which stored
     * field forms the user part of nowUserName.
     */
    private static String SpellId = "";

    private Button chat_xc, chat_xj;
    private LinearLayout chatxc_ll;
    private RecyclerView chatxc_ry;
    private TextView system_xc;
    private TextView picturesend;
    /**
     * FTP connection settings loaded by initFTP. port stays a string until upLoadVideo parses it.
     */
    private String host, psw, port, ftpName, remotePath;
    private String mToken, userId;
    /**
     * Parallel arrays: mList holds local image paths and mPhotoData holds a generated remote file
     * name at the same index.
     */
    private JSONArray mList = new JSONArray();
    private JSONArray mPhotoData = new JSONArray();
    /**
     * Starts as an empty path. The gallery scan in chatdoit replaces it with the folder that holds
     * the most images, and the album panel lists that folder.
     */
    private File mImgDir = new File("");
    public boolean isKeyboardVisible;
    /**
     * 1 while the album panel chatxc_ll is shown, 0 while it is hidden. The album button, back key
     * and handler case 5 all toggle it.
     */
    private int XCVISIBLE = 0;
    private ProgressDialog mDialog;
    /**
     * mDirPaths makes each folder count only once during the scan. mPicsSize is the largest
     * per-folder image count seen so far, which decides mImgDir.
     */
    private HashSet<String> mDirPaths = new HashSet<>();
    int totalCount = 0;
    private int mPicsSize;
    private List<ImageFloder> mImageFloders = new ArrayList<>();
    private List<String> Images = new ArrayList<>();
    /**
     * Returns true before Android M, or when read access to storage is already granted. Otherwise
     * it requests read and write storage with request code 1 and returns false, and
     * onRequestPermissionsResult then starts the gallery scan. Only the read permission is
     * checked.
     */
    private boolean Requestpermissionto() {
        boolean b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //申请存储卡权限
            int i = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (i != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
            b = true;
        } else {
            b = true;
        }

        return b;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Setup order matters: the views must exist before initData writes the title, chatData
        // must be filled before initAdapter hands it over, and initFTP must run before any upload
        // reads its fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.shallow_green3);
        // The returned listener is kept so that onDestroy can remove it from the view tree.
        mOnGlobalLayoutListener = KeyboardUtil.observeSoftKeyboard(this, this);
        initView();
        initData();
        initAdapter();
        setOnClick();
        // Posts code 99 to the main screen's handler. onDestroy posts the same code again, with an
        // empty string as obj.
        if (PatrolMainActivity.mHandler != null) {
            Message messageNumber = new Message();
            messageNumber.what = 99;
            PatrolMainActivity.mHandler.sendMessage(messageNumber);
        }
        initFTP();
        initnewchatView();
        // The gallery scan runs now only if storage access is already granted. Otherwise it waits
        // for the permission callback.
        if (Requestpermissionto()) {
            chatdoit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks only the first grant result, which is the read permission from
        // Requestpermissionto.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            chatdoit();
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    /**
     * Binds chatData to a vertical list and jumps to the newest row. Handler cases 1 and 2 later
     * grow the same list and notify only the inserted range.
     */
    private void initAdapter() {
        mAdapter = new GroupChatAdapter(this, chatData, nowUserName, userName);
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
            }
        });
    }

    private void setOnClick() {
        tv_send_message.setOnClickListener(this);
    }

    /**
     * Looks up the chat views and prepares the upload progress dialog, which is shown only on the
     * camera path in onActivityResult.
     */
    private void initView() {
        et_chat = findViewById(R.id.et_chat);
        tv_send_message = findViewById(R.id.tv_send_message);
        erv_content = findViewById(R.id.erv_content);
        mTitleTV = (TextView) findViewById(R.id.tv_title);
        mMenuTwoTV = (TextView) findViewById(R.id.tv_menu_two);
        mMenuOneTV = (TextView) findViewById(R.id.tv_menu_one);
        mMenuOneTV.setOnClickListener(this);
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("正在上传图片...");
    }

    /**
     * On every layout pass, it treats more than 150 px hidden below the visible frame as an open
     * keyboard. Example: a root height of 1920 and rect.bottom of 1100 hide 820 px. If the target
     * view ends at 1180, the offset grows by 80, the height is stored and code 3 is posted.
     * Otherwise the offset resets to 0 and code 4 is posted, and the root is then scrolled to the
     * offset.
     */
    private void autoScrollView(final View root, final View scrollToView) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
                if (rootInvisibleHeight > 150) {
                    int[] location = new int[2];
                    scrollToView.getLocationInWindow(location);
                    int scrollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
                    scrollToPosition = scrollToPosition + scrollHeight;
                    rootInvisibleHeight_ = rootInvisibleHeight;
                    if (myHandler != null)
                        myHandler.sendEmptyMessage(3);
                } else {
                    scrollToPosition = 0;
                    if (myHandler != null)
                        myHandler.sendEmptyMessage(4);
                }
                root.scrollTo(0, scrollToPosition);         //Auto scroll view
            }
        });
    }

    /**
     * Creates the shared handler only when none exists, so that sends issued after onDestroy
     * cleared it still have a target.
     */
    public Handler initmyHandler() {
        if (myHandler == null) {
            myHandler = new MyHandler();
        }
        return myHandler;
    }

    private void initData() {
        if (getIntent() != null) {
            // The "json" extra supplies recipientJId, name, jId and headImg, which this screen
            // reads. Without it, mData stays an empty object.
            String json = getIntent().getStringExtra("json");
            if (!TextUtils.isEmpty(json)) {
                mData = JSON.parseObject(json);
            }
        }
        try {
            List<Configs> chatStatus = DefineDBTools.getConfigsByDetailEnName(GroupChatActivity.this, "chatStatus");
            if (chatStatus != null && chatStatus.size() > 0) {
                SERVER_HOST = chatStatus.get(0).getVal();
                // A non-numeric valA throws here, and the catch only logs. SERVER_HOST has already
                // been set at that point, while SERVER_NAME keeps its default.
                SERVER_PORT = Integer.valueOf(chatStatus.get(0).getValA());
                SERVER_NAME = chatStatus.get(0).getValB();
            }
        } catch (Exception e) {
            FileUtils.printLog(new Date(System.currentTimeMillis()).toString(),
                    "ChatActivity315", e.toString(), e.toString());
        }
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        // User fields are filled only when a login name is stored. Otherwise nowUserName and
        // userName stay null when they are handed to the adapter.
        if (!TextUtils.isEmpty(preferences.getString("loginName", ""))) {
            SpellId = getApplicationContext().getResources().getString(R.string.control_pictures);
            userName = preferences.getString("loginName", "");
            // Example: loginName "abc", a resource value "3" and host "h" give "abc_3@h". When the
            // resource is "7", the stored phone number replaces the login name.
            if(SpellId.equals("7")){
                nowUserName = preferences.getString("phoneNum", "") + "_" + SpellId + "@" + SERVER_HOST;
            }else{
                nowUserName = preferences.getString("loginName", "") + "_" + SpellId + "@" + SERVER_HOST;
            }
            nowUserId = preferences.getString("user_id", "");
            String img = preferences.getString("headImg", "");
            // Keeps the text after the last slash, so "a/b/c.png" gives "c.png". With no slash,
            // lastIndexOf gives -1 and the whole string is kept.
            userImage = img.substring(img.lastIndexOf("/")+1, img.length());
        }
        // myHandler is static and replaced on each creation. onDestroy sets it back to null while
        // it is still this screen's, and the senders in this class test for null before posting.
        myHandler = new MyHandler();
        String name = mData.getString("recipientJId");
        if (name != null && !name.equals("")) {
            String[] parts = name.split("@");
            groupName = parts[0];
            mTitleTV.setText(parts[0] + "(群聊)");
        } else {
            mTitleTV.setText(mData.getString("name"));
        }
        mMenuTwoTV.setVisibility(View.GONE);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imagelogo = preferences.getString("headImg", "");
        if (isLoad == 0 && name != null) {
            isLoad = 1;
            String[] text = name.split("/");
            recipientJId = text[0];
            List<GroupChatTable> recordBeanList = DataSupport.where("recipientJId = ? ", text[0]).find(GroupChatTable.class);
            // Unread rows for this group are flipped to "0" in one update, and MaillistFragment's
            // handler is sent 2. That handler is used without a null check.
            if (recordBeanList.size() != 0) {
                List<GroupChatTable> recordBeanList1 = DataSupport.where("recipientJId = ? and  notRead = ?",
                        text[0], "1").find(GroupChatTable.class);
                if (recordBeanList1.size() > 0) {
                    GroupChatTable routeTable = new GroupChatTable();
                    routeTable.setNotRead("0");
                    routeTable.updateAll("recipientJId = ? and notRead = ?", text[0], "1");
                    MaillistFragment.MyHandler.sendEmptyMessage(2);
                }
                // Example: stored times 10:00, 10:05 and 10:20 produce separator, 10:00, 10:05,
                // separator, 10:20. The first row always gets a separator, and later rows get one
                // only after a gap of ten minutes or more.
                for (int i = 0; i < recordBeanList.size(); i++) {
                    if (recordBeanList.size() > 0 && i == 0) {
                        GroupChatTable routeTable = new GroupChatTable();
                        routeTable.setTime(recordBeanList.get(i).getTime());
                        routeTable.setIsTime("1");
                        chatData.add(routeTable);
                    } else if (recordBeanList.size() > 1 && isTime(recordBeanList.get(i - 1).getTime(),
                            recordBeanList.get(i).getTime())) {
                        GroupChatTable routeTable = new GroupChatTable();
                        routeTable.setTime(recordBeanList.get(i).getTime());
                        routeTable.setIsTime("1");
                        chatData.add(routeTable);
                    }
                    chatData.add(recordBeanList.get(i));
                }
                // isLoad is reset only when history was found. For a group with no stored rows it
                // stays 1.
                isLoad = 0;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_menu_one:                      //返回
                finish();
                break;
            case R.id.linearLayout:
                if (myHandler != null)
                    myHandler.sendEmptyMessage(4);
                break;
            case R.id.tv_send_message:                       //发送消息
                // Sends the input as a text message of type "1". An empty input shows a toast and
                // sends nothing.
                String message = et_chat.getText().toString();
                String type = "1";
                if (TextUtils.isEmpty(message)) {
                    Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Newlines become the two characters "/n" and every "&" becomes "and" before the
                // text is sent.
                message = message.replace("\n", "/n").replace("&", "and");
                if (imagelogo.equals("")) {
                    imagelogo = getSharedPreferences("user_info", MODE_PRIVATE).getString("headImg", "");
                }
                // When no head image is stored, "http" is used so that the segment after "yun-lim"
                // is never empty.
                if (imagelogo.equals("")) {
                    imagelogo = "http";
                }
                // Payload layout is content + "yun-type" + type + "yun-lim" + image. For example,
                // "hi" with no head image becomes "hiyun-type1yun-limhttp".
                if (myHandler == null) {
                    ChatService.GroupsendMessage(message + "yun-type" + type + "yun-lim" + imagelogo, initmyHandler(), groupName);
                } else {
                    ChatService.GroupsendMessage(message + "yun-type" + type + "yun-lim" + imagelogo, myHandler, groupName);
                }
                // The input is cleared as soon as the message is handed to ChatService, whatever
                // the send's outcome.
                et_chat.getText().clear();
                break;
        }
    }

    /**
     * Started by handler case -1 after ChatService reports a problem.
     */
    private void initChatService() {
        chatServiceIntent = new Intent(this, ChatService.class);
        startService(chatServiceIntent);
    }

    /**
     * An inner class, so every case touches this activity's fields. owner() lets onDestroy tell
     * whether the static handler still belongs to this instance.
     */
    class MyHandler extends Handler {
        private GroupChatActivity owner() {
            return GroupChatActivity.this;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows the text carried in obj, then starts ChatService again.
                case -1:
                    Toast.makeText(GroupChatActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    initChatService();
                    break;
                // Appends one message from a JSON obj. It first clears this group's unread flags,
                // then may add a separator row when the last row's time is ten or more minutes
                // before now.
                case 1:
                    List<GroupChatTable> recordBeanList2 = DataSupport.where("recipientJId = ? and  notRead = ?",
                            recipientJId, "1").find(GroupChatTable.class);
                    if (recordBeanList2.size() > 0) {
                        GroupChatTable routeTable = new GroupChatTable();
                        routeTable.setNotRead("0");
                        routeTable.updateAll("recipientJId = ? and notRead = ?", recipientJId, "1");
                        MaillistFragment.MyHandler.sendEmptyMessage(2);
                    }
                    JSONObject oneMessage = JSON.parseObject(msg.obj.toString());
                    // Records the size before appending so that only the new rows are announced.
                    // Example: a size of 8 plus a separator and a message gives
                    // notifyItemRangeInserted(8, 2).
                    int insertStart = chatData.size();
                    // The separator check runs only when chatData holds more than one row.
                    if (chatData.size() > 1) {
                        String nowTime = format.format(new Date());
                        GroupChatTable table = chatData.get(chatData.size() - 1);
                        if (isTime(table.getTime(), nowTime)) {
                            GroupChatTable routeTable = new GroupChatTable();
                            routeTable.setIsTime(nowTime);
                            routeTable.setTime(oneMessage.getString("time"));
                            chatData.add(routeTable);
                        }

                    }
                    GroupChatTable routeTable = new GroupChatTable();
                    routeTable.setjId(oneMessage.getString("jId"));
                    routeTable.setRecipientJId(oneMessage.getString("recipientJId"));
                    routeTable.setName(oneMessage.getString("name"));
                    routeTable.setTime(oneMessage.getString("time"));
                    routeTable.setHeadImg(oneMessage.getString("headImg"));
                    routeTable.setContent(oneMessage.getString("content"));
                    routeTable.setNotRead("0");
                    routeTable.setIsTime("");
                    chatData.add(routeTable);
                    if (mAdapter != null) {
                        mAdapter.setData(chatData);
                        mAdapter.notifyItemRangeInserted(insertStart, chatData.size() - insertStart);
                    } else {
                        mAdapter = new GroupChatAdapter(GroupChatActivity.this, chatData, nowUserName, userName);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(GroupChatActivity.this);
                        erv_content.setLayoutManager(linearLayoutManager);
                        erv_content.setAdapter(mAdapter);
                    }
                    // Builds a summary record. If the sender is the current user, the head image
                    // comes from the message and notRead is "0". Otherwise both come from mData
                    // and notRead is "1".
                    JSONObject saveObject = new JSONObject();
                    saveObject.put("jId", oneMessage.getString("jId"));
                    saveObject.put("recipientJId", oneMessage.getString("recipientJId"));
                    saveObject.put("name", mData.getString("name"));
                    saveObject.put("time", format.format(new Date()));
                    if (!TextUtils.isEmpty(oneMessage.getString("jId")) && oneMessage.getString("jId").equals(nowUserName)) {
                        saveObject.put("headImg", oneMessage.getString("headImg"));
                        saveObject.put("notRead", "0");
                    } else {
                        saveObject.put("headImg", mData.getString("headImg"));
                        saveObject.put("notRead", "1");
                    }
                    saveObject.put("content", oneMessage.getString("content"));
                    // When ChatHistoryDBTools has a synchro point, the record's jId becomes the
                    // group id and LatelyChatFragment is sent 2. Otherwise only a log line is
                    // written.
                    if (saveObject.size() > 0 && ChatHistoryDBTools.getSynchroPoint() != null) {
                        saveObject.remove("headImg");
                        saveObject.remove("jId");
                        saveObject.remove("id");
                        saveObject.put("jId", oneMessage.getString("recipientJId"));
                        saveObject.put("headImg", mData.getString("headImg"));
                        if (LatelyChatFragment.MyHandler != null) {
                            LatelyChatFragment.MyHandler.sendEmptyMessage(2);
                        }
                    } else {
                        FileUtils.printLog(new Date(System.currentTimeMillis()).toString(),"ChatActivity类", "saveObject" + saveObject.size() +
                                "|| ChatHistoryDBTools.getSynchroPoint()" + ChatHistoryDBTools.getSynchroPoint(), "---");
                    }
                    erv_content.scrollToPosition(mAdapter.getItemCount() - 1);
                    break;
                // obj carries chatJsonString, latelyChatJsonString and groupChatName. Nothing
                // happens unless groupChatName equals the full recipientJId from the launch extra.
                case 2:
                    JSONObject allData = JSON.parseObject(msg.obj.toString());
                    JSONObject newMessage = JSON.parseObject(allData.getString("chatJsonString"));
                    JSONObject latelyChat = JSON.parseObject(allData.getString("latelyChatJsonString"));
                    if (allData.getString("groupChatName").equals(mData.getString("recipientJId"))) {
                        List<GroupChatTable> recordBeanList1 = DataSupport.where("recipientJId = ? and  notRead = ?",
                                recipientJId, "1").find(GroupChatTable.class);
                        if (recordBeanList1.size() > 0) {
                            GroupChatTable routeTable1 = new GroupChatTable();
                            routeTable1.setNotRead("0");
                            routeTable1.updateAll("recipientJId = ? and notRead = ?", recipientJId, "1");
                            MaillistFragment.MyHandler.sendEmptyMessage(2);
                        }
                        // A message is appended only when its jId equals the jId from the launch
                        // extra. It uses the same separator and range-notify steps as case 1.
                        if (newMessage.getString("jId").equals(mData.getString("jId"))) {
                            int receivedStart = chatData.size();
                            if (chatData.size() > 1) {
                                String nowTime = format.format(new Date());
                                GroupChatTable table = chatData.get(chatData.size() - 1);
                                if (isTime(table.getTime(), nowTime)) {
                                    GroupChatTable routeTable1 = new GroupChatTable();
                                    routeTable1.setTime(nowTime);
                                    routeTable1.setIsTime("1");
                                    routeTable1.setjId(newMessage.getString("jId"));
                                    chatData.add(routeTable1);
                                }
                            }
                            GroupChatTable routeTable2 = new GroupChatTable();
                            routeTable2.setjId(newMessage.getString("jId"));
                            routeTable2.setRecipientJId(newMessage.getString("recipientJId"));
                            routeTable2.setName(newMessage.getString("name"));
                            routeTable2.setTime(newMessage.getString("time"));
                            routeTable2.setHeadImg(newMessage.getString("headImg"));
                            routeTable2.setContent(newMessage.getString("content"));
                            routeTable2.setNotRead("0");
                            routeTable2.setIsTime("");
                            chatData.add(routeTable2);
                            mAdapter.setData(chatData);
                            mAdapter.notifyItemRangeInserted(receivedStart, chatData.size() - receivedStart);
                            erv_content.scrollToPosition(mAdapter.getItemCount() - 1);
                            // notRead is reset to "0" only on the local parsed latelyChat object.
                            latelyChat.remove("notRead");
                            latelyChat.put("notRead", "0");
                            if (LatelyChatFragment.MyHandler != null) {
                                LatelyChatFragment.MyHandler.sendEmptyMessage(2);
                            }
                        }
                    }
                    break;
                // Pushes linearLayout down by the keyboard height stored by autoScrollView.
                case 3:
                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                    layoutParams.setMargins(0, rootInvisibleHeight_, 0, 0);
                    linearLayout.setLayoutParams(layoutParams);
                    if (aBoolean) {
                        mAdapter.notifyItemChanged(chatData.size() - 1);
                        erv_content.scrollToPosition(mAdapter.getItemCount() - 1);
                    }
                    break;
                // Restores linearLayout to full height with no margins after the keyboard closes.
                case 4:
                    ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
                    params.height = WindowManager.LayoutParams.FILL_PARENT;
                    linearLayout.setLayoutParams(params);
                    LinearLayout.LayoutParams layoutParams1 =
                            (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                    layoutParams1.setMargins(0, 0, 0, 0);
                    linearLayout.setLayoutParams(layoutParams1);
                    if (aBoolean) {
                        mAdapter.notifyItemChanged(chatData.size() - 1);
                        erv_content.scrollToPosition(mAdapter.getItemCount() - 1);
                    }
                    break;
                // Sent after each successful upload and whenever the keyboard appears. It
                // dismisses the progress dialog and closes the album panel if it is open.
                case 5:                         //发送完成
                    if(mDialog.isShowing()){
                        mDialog.dismiss();
                    }
                    if(XCVISIBLE != 0){
                        chatxc_ll.setVisibility(View.GONE);
                        chat_xc.setBackgroundResource(R.drawable.ic_chatxc1);
                        XCVISIBLE = 0;
                    }
                    break;
                // Sent when an upload returns false or throws. It dismisses the dialog and shows a
                // failure toast.
                case 6:                         //发送失败
                    if(mDialog.isShowing()){
                        mDialog.dismiss();
                    }
                    Toast.makeText(GroupChatActivity.this,"相片发送失败!请联系管理员",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * True when the gap that TimeUtil computes between the two strings is at least ten minutes, or
     * spans any hour or day. Example: 10:00 to 10:09 gives false, and 10:00 to 10:10 gives true.
     */
    private boolean isTime(String time1, String time2) {
        boolean bl = false;
        long endTime = TimeUtil.countTimeLong(time1, time2);
        TimeModel timeModel = TimeUtil.countTimeDay(endTime);
        if (timeModel.getDay() > 0 || timeModel.getHour() > 0 || timeModel.getMinute() >= 10) {
            bl = true;
        }
        return bl;
    }

    /**
     * Posts 5 only when the keyboard appears, so the album panel closes as the keyboard opens.
     */
    @Override
    public void onSoftKeyBoardChange(int softKeyboardHeight, boolean visible) {
        isKeyboardVisible = visible;
        System.out.println("判断软键盘是否弹出"+visible);
        if (isKeyboardVisible && myHandler != null)
            myHandler.sendEmptyMessage(5);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the keyboard listener added in onCreate. When the static handler belongs to
        // this screen, clearing it stops senders that test for null from posting here.
        KeyboardUtil.removeSoftKeyboardObserver(this, mOnGlobalLayoutListener);
        if (myHandler instanceof MyHandler && ((MyHandler) myHandler).owner() == this) {
            myHandler = null;
        }
        // Tells the main screen this chat is closing, using the same code 99 as onCreate.
        if (PatrolMainActivity.mHandler != null) {
            Message messageNumber = new Message();
            messageNumber.what = 99;
            messageNumber.obj = "";
            PatrolMainActivity.mHandler.sendMessage(messageNumber);
        }
    }

    /**
     * Colors the status bar on Lollipop and later and does nothing on older versions. Any
     * exception is printed and swallowed.
     */
    public static class StatusBarUtils {
        // 设置状态栏颜色
        public static void setWindowStatusBarColor(Activity activity, int colorResId) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = activity.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(activity.getResources().getColor(colorResId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 设置状态栏和导航栏颜色
        public static void setWindowStatusBarColor(Dialog dialog, int colorResId) {
            try {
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

    /**
     * Reads the SFTP settings from config keys "ip", "port", "clientName", "clientPwd" and
     * "radius", plus the stored user id and token. It must run before upLoadVideo.
     */
    private void initFTP(){
        host = DefineDBTools.getFTPUrl(GroupChatActivity.this, "ip");
        port = DefineDBTools.getFTPUrl(GroupChatActivity.this, "port");
        ftpName = DefineDBTools.getFTPUrl(GroupChatActivity.this, "clientName");
        psw = DefineDBTools.getFTPUrl(GroupChatActivity.this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(GroupChatActivity.this, "radius");

        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
    }

    /**
     * Snapshots mList and mPhotoData into new arrays before starting the thread, so a later pick
     * that clears the fields does not change the running loop.
     */
    private void upLoadVideo() {

        final JSONArray list = new JSONArray(new ArrayList<Object>(mList));
        final JSONArray photoData = new JSONArray(new ArrayList<Object>(mPhotoData));
        new Thread(new Runnable() {
            @Override
            public void run() {
                int countSize = list.size();
                for (int i = 0; i < countSize; i++) {
                    boolean isLoadSuccess;
                    try {
                        list.getString(i);
                        // mList holds local paths and mPhotoData holds the remote names at the
                        // same index, so both must have the same length. A false result posts 6
                        // for that image and the loop goes on. The first exception, including a non-numeric
                        // port string, posts 6 and stops the remaining uploads.
                        isLoadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, list.getString(i), photoData.getString(i));
                        if(isLoadSuccess) {
                            // 发消息
                            String message = "", type = "2";
                            // The image message content is the web image server URL with the
                            // generated remote name appended. It is sent with type "2".
                            message = getResources().getString(R.string.web_image_server_url) + photoData.getString(i);
                            // When no shared handler exists, a fresh main-looper handler is
                            // passed, so ChatService still receives a handler.
                            if (myHandler == null) {
                                ChatService.GroupsendMessage(message + "yun-type" + type + "yun-lim" + imagelogo, new Handler(Looper.getMainLooper()), groupName);
                            } else {
                                ChatService.GroupsendMessage(message + "yun-type" + type + "yun-lim" + imagelogo, myHandler, groupName);
                            }
                            // Posts 5 after each uploaded image, so the dialog closes after the
                            // first success even while later images are still uploading.
                            if (myHandler != null)
                                myHandler.sendEmptyMessage(5);
                        } else {
                            if (myHandler != null)
                                myHandler.sendEmptyMessage(6);
                        }
                    } catch (Exception e) {
                        if (myHandler != null)
                            myHandler.sendEmptyMessage(6);
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Finds the album panel views. system_xc and picturesend are both looked up with the same view
     * id.
     */
    private void initnewchatView(){//聊天界面相册
        chat_xc = (Button)findViewById(R.id.chat_xc);
        chat_xj = (Button)findViewById(R.id.chat_xj);
        chatxc_ll = (LinearLayout)findViewById(R.id.chatxc_ll);
        chatxc_ry = (RecyclerView)findViewById(R.id.chatxc_ry);
        system_xc = (TextView)findViewById(R.id.picturesend);
        picturesend = (TextView) findViewById(R.id.picturesend);
    }
    /**
     * Scans MediaStore for JPEG and PNG images on a worker thread and picks the folder with the
     * most images as mImgDir. It then wires up the horizontal album list, the send button, the
     * album toggle and the camera button.
     */
    private void chatdoit(){
        // Reuses the layout manager field. erv_content keeps the vertical manager that initAdapter
        // already attached.
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver mContentResolver = GroupChatActivity.this.getContentResolver();
                    Cursor mCursor = mContentResolver.query(mImageUri, null,
                            MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                    String firstimg = null;
                    Log.e("TAG", mCursor.getCount() + "");
                    while (mCursor.moveToNext()) {
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        Log.e("TAG", path);
                        if(firstimg==null){
                            firstimg = path;
                        }
                        // Images are grouped by parent folder, and paths without a parent are
                        // skipped.
                        File parentFile = new File(path).getParentFile();
                        if (parentFile == null) {
                            continue;
                        }
                        String dirPath = parentFile.getAbsolutePath();
                        // Each folder is counted only at its first image, since the cursor visits
                        // every image in it.
                        if (mDirPaths.contains(dirPath)) {
                            continue;
                        }
                        mDirPaths.add(dirPath);
                        ImageFloder imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);
                        int picSize = 0;
                        if (parentFile.list() != null) {
                            // Counts files ending in .jpg, .png or .jpeg. endsWith is
                            // case-sensitive, so a name such as "A.JPG" is not counted.
                            picSize = parentFile.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    if (filename.endsWith(".jpg")
                                            || filename.endsWith(".png")
                                            || filename.endsWith(".jpeg"))
                                        return true;
                                    return false;
                                }
                            }).length;
                            totalCount += picSize;

                            imageFloder.setCount(picSize);
                            mImageFloders.add(imageFloder);


                            // Strictly greater, so a tie keeps the earlier folder in cursor order.
                            // Example: counts 12, 30 and 30 pick the second folder.
                            if (picSize > mPicsSize) {
                                mPicsSize = picSize;
                                mImgDir = parentFile;
                            }
                        }
                    }
                    mCursor.close();
                    // mDirPaths is set to null once the scan finishes.
                    mDirPaths = null;
                }
            }).start();
        }catch (Exception e){

        }

        // Lists every file name in mImgDir with no extension filter. Arrays.asList gives a
        // fixed-size list.
        chatxc_ry.setLayoutManager(linearLayoutManager);
        List<String> mImgs = new ArrayList<>();
        if (mImgDir.exists()) {
            mImgs = Arrays.asList(mImgDir.list());
        }

        final ChatpictureAdapter chatpictureAdapter = new ChatpictureAdapter(mImgs, mImgDir.getAbsolutePath());
        chatxc_ry.setAdapter(chatpictureAdapter);

        // Sends the adapter's selected paths. Each one gets a 50-character random name with ".png"
        // appended, and the selection is cleared right after the upload thread starts. This path
        // does not show the progress dialog.
        picturesend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("qwerqewr",""+chatpictureAdapter.images);
                mList.clear();
                mPhotoData.clear();
                mList.addAll(chatpictureAdapter.mLists);
                if (mList.size() > 0) {
                    for (int i = 0; i < mList.size(); i++) {
                        String newImage = DBUtils.createRandomCharData(50) + ".png";
                        mPhotoData.add(newImage);
                    }
                    upLoadVideo();
                    chatpictureAdapter.clearDate();
                }
            }
        });

        // Opening the panel hides the keyboard and reloads names from mImgDir, picking up whatever
        // folder the scan has set by then. A second press hides the panel.
        chat_xc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(XCVISIBLE == 0){
                    chatxc_ll.setVisibility(View.VISIBLE);
                    chat_xc.setBackgroundResource(R.drawable.ic_chatxc2);
                    XCVISIBLE = 1;
                    if (isKeyboardVisible) {
                        isKeyboardVisible = false;
                        InputMethodManager imm = (InputMethodManager) GroupChatActivity.this.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    List<String> mImgs = new ArrayList<>();
                    if (mImgDir.exists()) {
                        mImgs = Arrays.asList(mImgDir.list());
                    }
                    chatpictureAdapter.setDate(mImgs, mImgDir.getAbsolutePath(),GroupChatActivity.this);
                }else{
                    chatxc_ll.setVisibility(View.GONE);
                    chat_xc.setBackgroundResource(R.drawable.ic_chatxc1);
                    XCVISIBLE = 0;
                }
            }
        });
        // Opens CameraActivity only when camera permission is already held. It does not request
        // the permission.
        chat_xj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkCAMERA()==false){
                    Toast.makeText(GroupChatActivity.this,"请打开摄像头和拍摄权限",Toast.LENGTH_SHORT).show();
                }else{
                    startActivityForResult(new Intent(GroupChatActivity.this, CameraActivity.class),TAKE_CAMERA_PICTURE);
                }
            }
        });



    }

    /**
     * Checks the camera permission through checkCallingOrSelfPermission.
     */
    private boolean checkCAMERA(){
        int res;
        String permission;
        permission = "android.permission.CAMERA";
        res=checkCallingOrSelfPermission(permission);
        return res == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Back closes the album panel when it is open and otherwise finishes the screen. Back is
     * always reported as handled.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        if (keycode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keycode, event);
        }
        boolean bl=true;
        if(XCVISIBLE == 1){
            chatxc_ll.setVisibility(View.GONE);
            chat_xc.setBackgroundResource(R.drawable.ic_chatxc1);
            XCVISIBLE = 0;
        }else{
            finish();
            bl = true;
        }
        return bl;
    }
    /**
     * Result code 101 carries the captured image's path in the "path" extra. That one image gets a
     * random remote name, the progress dialog is shown and the upload starts. Other result codes
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,  data);
        String temp;
        switch (resultCode){
            case 101:
                Log.e("888888","-------------2-------------------");
                temp=data.getStringExtra("path");
                mList.clear();
                mPhotoData.clear();
                mList.add(temp);
                if (mList.size() > 0) {
                    for (int i = 0; i < mList.size(); i++) {
                        String newImage = DBUtils.createRandomCharData(50) + ".png";
                        mPhotoData.add(newImage);
                    }
                    mDialog.show();
                    upLoadVideo();
                }
                break;
            default:
                break;
        }
    }

}
