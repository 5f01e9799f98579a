package com.britelin.spt.mobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.utils.JusApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Chat sender. The chatStatus config names an XMPP server (val host, valA port, valB name), but the app has no XMPP
 * library, so chat messages travel over the push socket (SocketService.session) as one JSON line each:
 * {"code":200, "chatType":"chat"|"groupchat", jId, recipientJId, name, headImg, content, time}.
 * The sender's handler gets what=1 with that JSON (the message to show) or what=-1 with the error text; starting
 * this service (the screens do so after -1) starts SocketService again when its session is down.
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
        send("groupchat", groupName + "@conference." + chatHost(), content, headImg, handler);
    }

    private static void send(String chatType, String recipientJId, String content, String headImg, Handler handler) {
        if (!connected()) {
            handler.obtainMessage(-1, "消息发送失败，聊天服务未连接").sendToTarget();
            return;
        }
        Context context = JusApplication.mContext;
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String spellId = context.getResources().getString(R.string.control_pictures);
        String login = "7".equals(spellId) ? sp.getString("phoneNum", "") : sp.getString("loginName", "");
        JSONObject message = new JSONObject();
        message.put("code", CHAT_CODE);
        message.put("chatType", chatType);
        message.put("jId", login + "_" + spellId + "@" + chatHost());
        message.put("recipientJId", recipientJId);
        message.put("name", sp.getString("user_id", "") + "/" + sp.getString("name", ""));
        message.put("headImg", headImg);
        message.put("content", content);
        message.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        SocketService.session.write(message.toJSONString());
        handler.obtainMessage(1, message.toJSONString()).sendToTarget();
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
