package com.britelin.spt.mobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ChatActivity;
import com.britelin.spt.mobile.activity.GroupChatActivity;
import com.britelin.spt.mobile.db.ChatHistoryDBTools;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.LatelyChatDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.entity.GroupChatTable;
import com.britelin.spt.mobile.fragment.LatelyChatFragment;
import com.britelin.spt.mobile.utils.DateUtil;
import com.britelin.spt.mobile.utils.JusApplication;

import java.util.Date;
import java.util.List;

/**
 * Chat over the push socket. The chatStatus config names an XMPP server (val host, valA port, valB name), but the app
 * has no XMPP library, so chat messages travel over SocketService.session as one JSON line each:
 * {"code":200, "chatType":"chat"|"groupchat", jId, recipientJId, name ("<jId>/<display name>"), headImg, content, time};
 * a room's recipientJId is "<group>@conference.<host>" and its content "text yun-type type" (1 text, 2 picture URL).
 * The sender's handler gets what=1 with that JSON (the message to show) or what=-1 with the error text; starting
 * this service (the screens do so after -1) starts SocketService again when its session is down.
 * The server relays each line to its addressee (a room's lines to every member, the sender too); SocketService hands
 * them to receive().
 */
public class ChatService extends Service {
    public static final int CHAT_CODE = 200;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!connected()) {
            startService(new Intent(this, SocketService.class));
        }
        return START_NOT_STICKY;
    }

    /** One-to-one message to recipientJId; headImg is the sender's avatar file name. */
    public static void sendMessage(String recipientJId, String content, String headImg, Handler handler) {
        send("chat", recipientJId, content, headImg, handler);
    }

    /** Group message to the room groupName; content is "text yun-type type yun-lim avatar", the avatar is also headImg. */
    public static void GroupsendMessage(String content, Handler handler, String groupName) {
        int at = content.lastIndexOf("yun-lim");
        String headImg = at >= 0 ? content.substring(at + "yun-lim".length()) : "";
        send("groupchat", groupName + "@conference." + chatHost(), at >= 0 ? content.substring(0, at) : content, headImg, handler);
    }

    private static void send(String chatType, String recipientJId, String content, String headImg, Handler handler) {
        if (!connected()) {
            handler.obtainMessage(-1, "消息发送失败，聊天服务未连接").sendToTarget();
            return;
        }
        Context context = JusApplication.mContext;
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        JSONObject message = new JSONObject();
        message.put("code", CHAT_CODE);
        message.put("chatType", chatType);
        message.put("jId", myJId(context));
        message.put("recipientJId", recipientJId);
        message.put("name", myJId(context) + "/" + sp.getString("name", ""));
        message.put("headImg", headImg);
        message.put("content", content);
        message.put("time", DateUtil.dateToStr(new Date()));
        SocketService.session.write(message.toJSONString());
        handler.obtainMessage(1, message.toJSONString()).sendToTarget();
    }

    /**
     * A relayed chat line: one-to-one lines go to chat_history, room lines to GroupChatTable (the user's own room echo
     * as read); the conversation is added to the recent chats and the open chat screen gets what=2 with
     * {chatJsonString, latelyChatJsonString[, groupChatName]} (own room lines are already shown there by what=1).
     */
    public static void receive(Context context, JSONObject line) {
        String loginName = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("loginName", "");
        String jId = line.getString("jId"), name = String.valueOf(line.getString("name")), content = line.getString("content");
        String room = line.getString("recipientJId");
        boolean group = "groupchat".equals(line.getString("chatType")), own = myJId(context).equals(jId);
        JSONObject chat = new JSONObject(), lately = new JSONObject(), all = new JSONObject();
        for (String key : new String[]{"recipientJId", "time", "headImg"}) {
            chat.put(key, line.getString(key));
            lately.put(key, line.getString(key));
        }
        chat.put("content", content);
        chat.put("jId", group ? room : jId);
        chat.put("name", group ? name : name.substring(name.indexOf('/') + 1));
        lately.put("jId", chat.getString("jId"));
        lately.put("name", group ? room.substring(0, room.indexOf('@')) : chat.getString("name"));
        lately.put("content", group ? content.split("yun-type")[0] : content);
        lately.put("notRead", own ? "0" : "1");
        Handler screen = ChatActivity.myHandler;
        if (group) {
            GroupChatTable row = new GroupChatTable();
            row.setjId(room);
            row.setRecipientJId(room);
            row.setName(name);
            row.setTime(line.getString("time"));
            row.setHeadImg(line.getString("headImg"));
            row.setContent(content);
            row.setNotRead(own ? "0" : "1");
            row.setIsTime("");
            row.save();
            all.put("groupChatName", room);
            screen = own ? null : GroupChatActivity.myHandler;
        } else {
            new ChatHistoryDBTools(context.getApplicationContext());
            ChatHistoryDBTools.insertChatHistory(chat);
        }
        LatelyChatDBTools.addLatelyChat(context, lately.clone(), loginName);
        all.put("chatJsonString", chat.toJSONString());
        all.put("latelyChatJsonString", lately.toJSONString());
        if (screen != null) {
            screen.obtainMessage(2, all.toJSONString()).sendToTarget();
        }
        if (LatelyChatFragment.MyHandler != null) {
            LatelyChatFragment.MyHandler.sendEmptyMessage(2);
        }
    }

    /** The user's chat address: "<loginName, or the phone number in variant 7>_<control_pictures>@<chat host>". */
    private static String myJId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String platFormId = context.getResources().getString(R.string.control_pictures);
        return ("7".equals(platFormId) ? sp.getString("phoneNum", "") : sp.getString("loginName", "")) + "_" + platFormId + "@" + chatHost();
    }

    private static boolean connected() {
        return SocketService.session != null && SocketService.session.isConnected();
    }

    private static String chatHost() {
        List<Configs> rows = DefineDBTools.getConfigsByDetailEnName(JusApplication.mContext, "chatStatus");
        return rows != null && !rows.isEmpty() ? rows.get(0).getVal() : "";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
