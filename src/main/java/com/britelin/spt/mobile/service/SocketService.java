/*
 * Runs an Android background service that keeps one Apache MINA TCP connection to a push server,
 * registers the stored user id on it, and turns the JSON lines it receives into notifications,
 * preference updates and Handler messages for screens. onCreate resolves the host and port and
 * starts the first connect on a worker thread. It also sets up timers: a heartbeat every 30
 * seconds, a reconnect check every 60 seconds after a one-minute delay, and a reset of the
 * connect-attempt counter every 10 minutes. connect, sendServiceMessage and onDestroy share the
 * static session; the static isUnLogin flag, set by onDestroy, stops heartbeats and reconnects.
 * Received lines go to ChatService when their code matches, are otherwise routed by their type
 * field, and are then tried as a patrol-route record saved to the dispatch database.
 */
package com.britelin.spt.mobile.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.EventDetailActivity;
import com.britelin.spt.mobile.activity.NoticeDetails;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.SOSActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.DispatchDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.fragment.FireHistoryFragment;
import com.britelin.spt.mobile.fragment.GaodeMapFragment;
import com.britelin.spt.mobile.fragment.HistoryMessageFragment;
import com.britelin.spt.mobile.fragment.InfraredTaskFragment;
import com.britelin.spt.mobile.fragment.LatelyChatFragment;
import com.britelin.spt.mobile.fragment.ShowHistoryFragment;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.L;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONException;

/**
 * onBind returns null, so nothing can bind to this service; the connection state other code may
 * need is held in public static fields such as session, host, port and isUnLogin.
 */
public class SocketService extends Service {
    /**
     * Replaced on each connect attempt that passes the guards and finds the network up; the
     * previous connector is disposed first, and onDestroy disposes the last one.
     */
    private IoConnector connector;
    /**
     * Assigned from the connect future on each attempt that gets a session, and stays null until
     * then. The heartbeat, the reconnect check and onDestroy read it to decide whether a live link
     * exists.
     */
    public static IoSession session = null;
    /**
     * Heartbeat timer created in onCreate; this is the timer onDestroy cancels.
     */
    private Timer timer;
    private  final int PLAN = 12;
    /**
     * Read once in onCreate from the user_info preferences, with an empty default. It is sent in
     * every registration and heartbeat and stored with every saved route row.
     */
    private String userId;
    /**
     * Fixed notification id for route pushes, so each new route notification replaces the one
     * before it.
     */
    private int newRoadNotify = 1;
    public static int NOTIFICATION_TYPE = 291;
    /**
     * Fixed id for the event-progress notification; each eventPush cancels and re-posts under it,
     * so at most one such notification is shown.
     */
    public static int NEW_EVENT_NOTIFICATION = 292;
    /**
     * Fixed id for the alarm notification, used the same cancel-then-notify way by warningPush.
     */
    public static int NEW_CALL_WARNING_NOTIFICATION = 293;
    /**
     * Set to 0 in onCreate and to 1 in onDestroy. While it is 1, the reconnect check skips connect
     * and sendServiceMessage sends nothing.
     */
    public static int isUnLogin = 0;
    /** The push fields that NoticeDetails reads besides content and advinceId ("" when a push has none). */
    private static final String[] NOTICE_EXTRAS = {"adMessageId", "sender", "sendtime", "title", "lon", "lat", "type_new"};

    /**
     * 登录此账号的配置
     **/
    private SharedPreferences UserInfoPreferences;

    /**
     * Formats the arrival time placed in the notice summary sent to LatelyChatFragment.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static Handler mHandler;
    public static int what = 0;
    /**
     * Socket endpoint, resolved in onCreate before the first connect and read again on every later
     * connect call.
     */
    public static String host;
    public static int port = 0;
    public static IoHandlerAdapter ioHandlerAdapter = null;

    /**
     * Busy flag for connect. It is cleared while an attempt runs and restored in that attempt's
     * finally block. A call arriving during an attempt, whether from the timer, the first thread
     * or the error handler, only logs and returns, but it still uses up one NUM slot.
     */
    private boolean isrun = true;

    /**
     * Counts connect calls in the current window. Once it reaches 10, connect does nothing until
     * timer1 sets it back to 0, which happens every 10 minutes. Example: a burst of error-handler
     * retries that uses up ten calls in three minutes leaves the next seven minutes with no
     * attempts.
     */
    private int NUM = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // The same preference file holds the user id and the unread-notice counter advinceMessage
        // that messageReceived raises and lowers.
        UserInfoPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        userId = UserInfoPreferences.getString("user_id", "");
        // Cleared here so that a service created again after onDestroy resumes heartbeats and
        // reconnects.
        isUnLogin = 0;
        //获得socket服务器地址
        host = DefineDBTools.getSocketUrl(this.getApplicationContext(), "");
        // The default endpoint comes from DefineDBTools. The port value must parse as an int;
        // otherwise parseInt throws here, before any connect thread or timer has been started.
        port = Integer.parseInt(DefineDBTools.getSocketUrl(this.getApplicationContext(), "port"));

        // When isSync is true, the first socketConfig entry overrides the defaults, with valA as
        // the host and valB as the port.
        boolean in = DefineDBTools.isSync(this.getApplicationContext());
        if (in) {
            //自定义配置中获取socket服务器地址
            try {
                List<Configs> configs = DefineDBTools.getConfigsByDetailEnName(this.getApplicationContext(), "socketConfig");
                if (null != configs && configs.size() > 0) {
                    Configs c = configs.get(0);
                    host = c.getValA();
                    // If valB is not numeric, parseInt throws after host has already been
                    // replaced. The catch then leaves the new host paired with the default port.
                    port = Integer.parseInt(c.getValB());
                }
            } catch (Exception e) {
                L.d("my_log", host + "," + port);
                e.printStackTrace();
                FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "SocketService", "初始化自定义参数", e.getMessage());
            }
        }
        // connect blocks for up to the 30-second connect timeout, and Android rejects network I/O
        // on the main thread, so the first attempt runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect();

            }
        }).start();

        // One-shot timer that fires once, 60 seconds after creation, and only then starts the
        // repeating reconnect check.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        try {
                            // Reconnects only when the network is up, no connected session exists,
                            // and onDestroy has not run. connect's own NUM and isrun guards still
                            // apply after this.
                            if (NetworkUtils.isNetworkConnected(SocketService.this)) {
                                if (session == null || !session.isConnected()) {
                                    if (isUnLogin != 1) {
                                        connect();
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Catching here keeps the check running, because an exception escaping
                            // a java.util.Timer task ends that timer's thread and every later run.
                            FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "SocketService", "", "");
                        }

                    }
                }, 0, 1000 * 60);
            }
        }, 1000 * 60);
        timer = new Timer(true);
        // Runs at once and then every 30 seconds on a daemon thread. sendServiceMessage itself
        // skips the send when there is no live session.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendServiceMessage();
            }
        }, 0, (1000 * 30));
        // Resets NUM immediately and then every 600 seconds (10 minutes), which reopens the budget
        // of 10 connect calls.
        Timer timer1 = new Timer(true);
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                NUM = 0;
            }
        }, 0, (1000 * 600));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * socket链接
     */
    void connect() {
        // Every call that passes this check uses one of the 10 attempts, even if it then stops
        // because another attempt is running or the network is down.
        if (NUM < 10) {
            NUM++;
            if (!isrun) {
                FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "SocketService", "", "");
            } else {
                try {
                    if (NetworkUtils.isNetworkConnected(this)) {
                        // Cleared before any blocking work so that concurrent callers back off.
                        // The finally block restores it whether the attempt succeeds, fails or
                        // throws.
                        isrun = false;
                        System.out.println("客户端链接开始...");
                        // The old connector is released before a new one replaces it, so repeated
                        // attempts do not pile up connectors.
                        if (connector != null) {
                            connector.dispose();
                        }
                        connector = new NioSocketConnector();
                        //设置链接超时时间
                        connector.setConnectTimeoutMillis(30000);
                        // With TextLineCodecFactory, each String written is sent as one text line
                        // and each received line reaches MinaClientHandler.messageReceived as a
                        // String.
                        connector.getFilterChain().addLast("codec",
                                new ProtocolCodecFilter(
                                        new TextLineCodecFactory()));
                        // 消息核心处理器
                        connector.setHandler(new MinaClientHandler());
                        // 连接服务器
                        ConnectFuture cf = connector
                                .connect(new InetSocketAddress(host, port));
                        // 等待连接创建完成
                        cf = cf.awaitUninterruptibly();

                        // By this point the connect has finished or hit the 30-second timeout. If
                        // it failed, getSession below throws; the catch takes over and session
                        // keeps its previous value.
                        FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "SocketService", "", "");
                        // 获取当前session
                        session = cf.getSession();
                        //注册用户ID
                        org.json.JSONObject json = new org.json.JSONObject();
                        // Registration frame: a JSON object with code 100 and this service's
                        // userId, written as one line.
                        json.put("code", 100);
                        json.put("userId", userId);
                        String s = json.toString();
                        session.write(s);
                        System.out.println("" + session.getRemoteAddress());

                        // Sends the same code-100 payload again right away, through fastjson,
                        // instead of waiting up to 30 seconds for the heartbeat timer.
                        sendServiceMessage();

                    } else {
                        System.out.println("");
                        FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "SocketService", "", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("");
                    // Connect failures such as a timeout, a refused connection or an unresolved
                    // host end here. The next attempt comes from the reconnect timer or the error
                    // handler.
                    FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "SocketService", "", e.toString());
                } finally {
                    isrun = true;
                }

            }
        }
    }

    /**
     * 向服务端发送消息
     */
    private void sendServiceMessage() {

        // Skips without a trace when offline, when no connected session exists, or after onDestroy
        // has set isUnLogin to 1.
        if (NetworkUtils.isNetworkConnected(this) && session != null && session.isConnected() && isUnLogin != 1) {
            // The heartbeat carries the same code and userId as the registration in connect, so
            // each beat repeats that registration payload.
            JSONObject jo = new JSONObject();
            jo.put("userId", userId);
            jo.put("code", 100);

            String s = jo.toJSONString();
            session.write(s);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
        if (timer != null) {
            timer.cancel();
        }
        // Setting the flag makes any later reconnect check and heartbeat skip their work once
        // teardown has begun.
        isUnLogin = 1;
        if (session != null) {
            // "exit" is written as the final line, then the session is closed with close(true).
            session.write("exit");
            session.close(true);
        }
        if (connector != null) {
            connector.dispose();
        }
    }

    /**
     * 四字节大端序转int
     */
    public static int byteArrayToInt(byte[] b) {
        // Reads only b[0] to b[3], so b must hold at least 4 bytes. Each byte is masked with 0xFF
        // so negative bytes do not sign-extend, then shifted by 24, 16, 8 and 0. Example: {0x00,
        // 0x00, 0x01, 0x2C} gives 256 + 44 = 300. A first byte of 0x80 or more sets the sign bit,
        // so the result is negative.
        int intValue = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            intValue += (b[i] & 0x000000FF) << shift;//往高位游
        }
        return intValue;
    }



    /**
     * Holds one encoder and one decoder, built once in the constructor and returned for every
     * session that asks. The no-argument constructor uses the platform default charset.
     */
    public class ByteArrayCodecFactory implements ProtocolCodecFactory {
        private ByteArrayEncoder encoder;
        private ByteArrayDecoder decoder;

        public ByteArrayCodecFactory() {
            this(Charset.defaultCharset());
        }

        public ByteArrayCodecFactory(Charset charSet) {
            encoder = new ByteArrayEncoder(charSet);
            decoder = new ByteArrayDecoder(charSet);
        }

        public ProtocolDecoder getDecoder(IoSession session) throws Exception {
            return decoder;
        }

        public ProtocolEncoder getEncoder(IoSession session) throws Exception {
            return encoder;
        }

    }

    /**
     * Encodes a message as its toString() bytes in the given charset, preceded by their length. A
     * null message becomes an empty body.
     */
    public class ByteArrayEncoder extends ProtocolEncoderAdapter {
        private final Charset charset;

        public ByteArrayEncoder(Charset charset) {
            this.charset = charset;
        }

        public void encode(IoSession ioSession, Object message,
                           ProtocolEncoderOutput ProtocolEncoderOutput) throws Exception {

            String value = message == null ? "" : message.toString();
            byte[] cs = value.getBytes(charset);
            // Sized for the body plus spare room, and auto-expanding so a larger write still fits.
            IoBuffer buf = IoBuffer.allocate(cs.length + 38).setAutoExpand(
                    true);
            buf.put(new byte[]{});
            // IoBuffer is big-endian by default, so the length goes out as 4 bytes, most
            // significant first. This matches byteArrayToInt on the decoding side.
            buf.putUnsignedInt(cs.length);
            buf.put(cs);
            buf.put(new byte[]{});
            // flip sets the limit to the bytes written and the position to 0, so the output sends
            // the frame from its start.
            buf.flip();
            ProtocolEncoderOutput.write(buf);
        }

    }

    /**
     * Reads frames made of 4 leading bytes that it skips, a 4-byte big-endian body length, the
     * body, and 4 trailing bytes, and emits each body as a String. Under
     * CumulativeProtocolDecoder, returning false waits for more bytes to be appended, and
     * returning true asks for another pass over what remains.
     */
    public class ByteArrayDecoder extends CumulativeProtocolDecoder {
        private final Charset charset;

        public ByteArrayDecoder(Charset charset) {
            this.charset = charset;
        }

        @Override
        protected boolean doDecode(IoSession ioSession, IoBuffer ioBuffer,
                                   ProtocolDecoderOutput protocolDecoderOutput) throws Exception {

            int intLen = 0;
            // Starts only when more than 4 bytes are buffered. mark records the frame start so
            // that every short read can rewind to it.
            if (ioBuffer.remaining() > 4) {

                ioBuffer.mark();
                byte[] start = new byte[4];
                ioBuffer.get(start);

                if (ioBuffer.remaining() < 4) {

                    ioBuffer.reset();
                } else {
                    byte[] bytesLegth = new byte[4];

                    ioBuffer.get(bytesLegth);
                    // The length comes from the second 4-byte group. Example: 00 00 00 05 means a
                    // 5-byte body follows.
                    intLen = byteArrayToInt(bytesLegth);

                    // The body has not fully arrived, so the decoder rewinds to the frame start
                    // and returns false to wait.
                    if (ioBuffer.remaining() < intLen) {
                        ioBuffer.reset();
                    } else {
                        byte[] bytes1 = new byte[intLen];
                        ioBuffer.get(bytes1, 0, intLen);
                        String decodedRecode = new String(bytes1, charset);
                        // The decoded body is passed on before the trailing 4 bytes are checked.
                        protocolDecoderOutput.write(decodedRecode);
                        if (ioBuffer.remaining() < 4) {
                            ioBuffer.reset();
                        } else {
                            byte[] bytes = new byte[4];
                            ioBuffer.get(bytes);
                            // Returns true only when bytes of another frame already follow the
                            // trailer; otherwise the pass ends with false.
                            if (ioBuffer.remaining() > 0) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

    }

    /**
     * MINA calls these methods on its I/O threads. They reach the service's fields, preferences
     * and connect through the enclosing instance.
     */
    class MinaClientHandler extends IoHandlerAdapter {
        @Override
        public void exceptionCaught(IoSession session, Throwable cause)
                throws Exception {
            Log.d("my_log", "服务端发生异常" + cause.getMessage());
            FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "SocketService", "exceptionCaught" + "服务端发生异常", "");
            
            // Retries after 20 seconds on a separate thread so the I/O thread is not held. The
            // retry still goes through connect's NUM and isrun guards.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000 * 20);
                        connect();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }).start();
            super.exceptionCaught(SocketService.session, cause);
        }

        @Override
        public void messageReceived(IoSession session, Object message)
                throws Exception {

            try {
                FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "SocketService", "", message.toString());
                // The default notification ringtone plays for every incoming line, chat included,
                // before any parsing. The same Uri is reused as the fire-alarm notification sound.
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(SocketService.this.getApplicationContext(), notification);
                r.play();
                String content = message.toString();
                Log.d("my_log", "客户端接收到的信息为:" + content);
                // Text that is not a JSON object makes parseObject throw; the outer catch logs it
                // and the message is dropped.
                com.alibaba.fastjson.JSONObject json = JSON.parseObject(content);
                // Chat frames are recognised by code alone. They are handed to ChatService.receive
                // and skip every type branch and the route parse below.
                if (json.getIntValue("code") == ChatService.CHAT_CODE) {
                    ChatService.receive(SocketService.this, json);
                    return;
                }

                // The type checks are separate ifs rather than else-ifs. Only notice and
                // noticeDelete return early; every other message, including one with no type,
                // continues to the route-record parse after this block.
                if (json.getString("type") != null) {

                    if (json.getString("type").equals("notice")) {
                        // The unread-notice counter is raised by one and committed synchronously
                        // before the screens are told. The new count travels as msg.obj with what
                        // 26.
                        int advinceMessage = UserInfoPreferences.getInt("advinceMessage", 0);
                        advinceMessage = advinceMessage + 1;
                        SharedPreferences.Editor editorMessage = UserInfoPreferences.edit();
                        editorMessage.remove("advinceMessage");
                        editorMessage.putInt("advinceMessage", advinceMessage);
                        editorMessage.commit();

                        if (LatelyChatFragment.MyHandler != null) {
                            Message msg = new Message();
                            msg.what = 26;
                            msg.obj = advinceMessage;
                            LatelyChatFragment.MyHandler.sendMessage(msg);
                        }

                        // what 28 carries a JSON string with the formatted arrival time and the
                        // notice content.
                        if (LatelyChatFragment.MyHandler != null) {
                            com.alibaba.fastjson.JSONObject jj = new com.alibaba.fastjson.JSONObject();
                            jj.put("time", format.format(new Date()));
                            jj.put("content", json.getString("content"));
                            Message msg = new Message();
                            msg.what = 28;
                            msg.obj = jj.toJSONString();
                            LatelyChatFragment.MyHandler.sendMessage(msg);
                        }
                        if (HistoryMessageFragment.mMyHandler != null) {
                            Message msg = new Message();
                            msg.what = 26;
                            msg.obj = advinceMessage;
                            HistoryMessageFragment.mMyHandler.sendMessage(msg);
                        }
                        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        Intent intent = new Intent(SocketService.this, NoticeDetails.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("content", json.getString("content"));
                        String noticeId = json.getString("advinceId");
                        intent.putExtra("advinceId", noticeId);
                        for (String key : NOTICE_EXTRAS) intent.putExtra(key, json.getString(key) == null ? "" : json.getString(key));
                        // The notification id and the PendingIntent request code are both
                        // adMessageId.hashCode(). A repeat of the same notice therefore replaces
                        // its notification, and noticeDelete can cancel it with the same id. A
                        // push without adMessageId throws here, and the outer catch logs it after
                        // the counter and screens have already been updated.
                        int noticeIntId = json.getString("adMessageId").hashCode();
                        // FLAG_UPDATE_CURRENT swaps in the new extras when a PendingIntent with
                        // the same request code already exists, so a tap opens NoticeDetails with
                        // the latest data.
                        PendingIntent contentIntent = PendingIntent.getActivity(SocketService.this, noticeIntId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Notification.Builder mBuilder = null;
                        // control_pictures picks the small icon: "2" and "5" give icon_spt, "11"
                        // gives icon_lnbd, "17" gives icon_stj, and any other value gives
                        // icon_linb. The same mapping is repeated for event, alarm and route
                        // notifications.
                        String controlPictures = getResources().getString(R.string.control_pictures);
                        if (controlPictures.equals("2")) {
                            mBuilder =
                                    new Notification.Builder(SocketService.this.getApplicationContext()).setAutoCancel(true)
                                            .setContentTitle("").setContentText(json.getString("content"))
                                            .setSmallIcon(R.drawable.icon_spt).setContentIntent(contentIntent).setSound(defaultSoundUri);
                        } else if (controlPictures.equals("11")) {
                            mBuilder =
                                    new Notification.Builder(SocketService.this.getApplicationContext()).setAutoCancel(true)
                                            .setContentTitle("").setContentText(json.getString("content"))
                                            .setSmallIcon(R.drawable.icon_lnbd).setContentIntent(contentIntent).setSound(defaultSoundUri);
                        } else if (controlPictures.equals("5")) {
                            mBuilder =
                                    new Notification.Builder(SocketService.this.getApplicationContext()).setAutoCancel(true)
                                            .setContentTitle("").setContentText(json.getString("content"))
                                            .setSmallIcon(R.drawable.icon_spt).setContentIntent(contentIntent).setSound(defaultSoundUri);
                        } else if (controlPictures.equals("17")) {
                            mBuilder =
                                    new Notification.Builder(SocketService.this.getApplicationContext()).setAutoCancel(true)
                                            .setContentTitle("").setContentText(json.getString("content"))
                                            .setSmallIcon(R.drawable.icon_stj).setContentIntent(contentIntent).setSound(defaultSoundUri);
                        } else {
                            mBuilder =
                                    new Notification.Builder(SocketService.this.getApplicationContext()).setAutoCancel(true)
                                            .setContentTitle("").setContentText(json.getString("content"))
                                            .setSmallIcon(R.drawable.icon_linb).setContentIntent(contentIntent).setSound(defaultSoundUri);
                        }

                        NotificationManager mNotificationManager = (NotificationManager)
                                SocketService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.notify(noticeIntId, mBuilder.build());
                        // Returning here keeps notices out of the route-record parse below.
                        return;
                    }

                    //通知具体页面更新
                    if (json.getString("type").equals("INDEVICEINFO")) {
                        // INDEVICEINFO only refreshes HistoryMessageFragment, with what 26 and an
                        // empty string, and then falls through to the route parse.
                        if (HistoryMessageFragment.mMyHandler != null) {
                            Message msg = new Message();
                            msg.what = 26;
                            msg.obj = "";
                            HistoryMessageFragment.mMyHandler.sendMessage(msg);
                        }
                    }

                    if (json.getString("type").equals("noticeDelete")) {
                        // Cancels the notification posted by the matching notice and lowers the
                        // counter by one. Nothing clamps the counter, so a delete with no earlier
                        // notice takes it below 0.
                        int noticeIntId = json.getString("adMessageId").hashCode();
                        NotificationManager nm = (NotificationManager)SocketService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancel(noticeIntId);;
                        int advinceMessage = UserInfoPreferences.getInt("advinceMessage", 0);
                        advinceMessage = advinceMessage - 1;
                        SharedPreferences.Editor editorMessage = UserInfoPreferences.edit();
                        editorMessage.remove("advinceMessage");
                        editorMessage.putInt("advinceMessage", advinceMessage);
                        editorMessage.commit();
                        if (LatelyChatFragment.MyHandler != null) {
                            Message msg = new Message();
                            msg.what = 26;
                            msg.obj = advinceMessage;
                            LatelyChatFragment.MyHandler.sendMessage(msg);
                        }
                        // HistoryMessageFragment gets what 26 with no obj here, unlike on the
                        // notice path.
                        if (HistoryMessageFragment.mMyHandler != null) {
                            Message msg = new Message();
                            msg.what = 26;
                            HistoryMessageFragment.mMyHandler.sendMessage(msg);
                        }
                        return;
                    }
                    if (json.getString("type").equals("eventNotice")) {
                        // Event progress is forwarded only while ShowHistoryFragment's handler
                        // exists, and PatrolMainActivity's what 27 is sent only inside that same
                        // check. isSocket 1 goes with every forwarded event.
                        if (ShowHistoryFragment.mHandler != null) {
                            com.alibaba.fastjson.JSONObject dataJsonObject = new com.alibaba.fastjson.JSONObject();
                            dataJsonObject.put("eventId", json.getString("eventId"));
                            dataJsonObject.put("flowStatus", json.getString("flowStatus"));
                            // plan and operatorName are added only when flowStatus is "1". A push
                            // with no flowStatus throws here and is logged by the outer catch.
                            if (json.getString("flowStatus").equals("1")) {
                                dataJsonObject.put("plan", json.getString("plan"));
                                dataJsonObject.put("operatorName", json.getString("operatorName"));
                            }

                            dataJsonObject.put("isSocket", 1);

                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = dataJsonObject;
                            ShowHistoryFragment.mHandler.sendMessage(msg);
                            if(PatrolMainActivity.mHandler!=null){ PatrolMainActivity.mHandler.sendEmptyMessage(27); }
                        }
                    }
                    // logout only sends what -5 to PatrolMainActivity; this branch leaves the
                    // socket open.
                    if (json.getString("type").equals("logout")) {
                        Log.e("shutDown", "");
                        if (PatrolMainActivity.mHandler != null) {
                            PatrolMainActivity.mHandler.sendEmptyMessage(-5);
                        }
                    }
                    //有新的任务
                    if (json.getString("type").equals("taskPush")) {
                        // taskPush and FlightApplicationPush both send what 9527 to
                        // InfraredTaskFragment.
                        if (InfraredTaskFragment.mHandler != null) {
                            InfraredTaskFragment.mHandler.sendEmptyMessage(9527);
                        }
                    }

                    // Both fire-alarm types refresh FireHistoryFragment with what 8 and the map
                    // with what 9539. They then post a notification that opens NoticeDetails with
                    // the same extras and adMessageId-based id as notices, always using icon_spt
                    // and the ringtone Uri from the top of this method.
                    if (json.getString("type").equals("f_fireAlarmClose") || json.getString("type").equals("f_fireAlarm")) {

                        if (FireHistoryFragment.mHandler != null) {
                            FireHistoryFragment.mHandler.sendEmptyMessage(8);
                        }

                        if (GaodeMapFragment.mMyHandler != null) {
                            GaodeMapFragment.mMyHandler.sendEmptyMessage(9539);
                        }

                        Intent intent = new Intent(SocketService.this, NoticeDetails.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("content", json.getString("content"));
                        String noticeId = json.getString("advinceId");
                        intent.putExtra("advinceId", noticeId);
                        for (String key : NOTICE_EXTRAS) intent.putExtra(key, json.getString(key) == null ? "" : json.getString(key));
                        int noticeIntId = json.getString("adMessageId").hashCode();
                        PendingIntent contentIntent = PendingIntent.getActivity(SocketService.this, noticeIntId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        Notification.Builder mBuilder =
                                new Notification.Builder(SocketService.this.getApplicationContext()).setAutoCancel(true)
                                        .setContentTitle("火情有最新进展,请及时查看").setContentText("")
                                        .setSmallIcon(R.drawable.icon_spt).setContentIntent(contentIntent).setSound(notification);

                        NotificationManager mNotificationManager = (NotificationManager)
                                SocketService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.notify(noticeIntId, mBuilder.build());
                    }

                    //有新的任务
                    if (json.getString("type").equals("FlightApplicationPush")) {
                        if (InfraredTaskFragment.mHandler != null) {
                            InfraredTaskFragment.mHandler.sendEmptyMessage(9527);
                        }
                    }
                    //有新的巡护事件
                    if (json.getString("type").equals("eventPush")) {
                        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        // A tap opens PatrolMainActivity with action EVENT_PUSH. Request code 0
                        // with FLAG_UPDATE_CURRENT means every event push shares one
                        // PendingIntent.
                        Intent intent = new Intent(SocketService.this, PatrolMainActivity.class);
                        intent.setAction("EVENT_PUSH");
                        PendingIntent contentIntent = PendingIntent.getActivity(SocketService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        Notification.Builder builder = null;

                        String controlPictures = getApplicationContext().getResources().getString(R.string.control_pictures);
                        if (controlPictures.equals("2")) {
                            builder =
                                    new Notification.Builder(SocketService.this.getApplicationContext()).setAutoCancel(true)
                                            .setContentTitle("").setContentText("巡护事件有新的进展。")
                                            .setSmallIcon(R.drawable.icon_spt).setContentIntent(contentIntent).setSound(defaultSoundUri);
                        } else if (controlPictures.equals("11")) {
                            builder =
                                    new Notification.Builder(SocketService.this.getApplicationContext()).setAutoCancel(true)
                                            .setContentTitle("").setContentText("巡护事件有新的进展。")
                                            .setSmallIcon(R.drawable.icon_lnbd).setContentIntent(contentIntent).setSound(defaultSoundUri);
                        } else if (controlPictures.equals("5")) {
                            builder =
                                    new Notification.Builder(SocketService.this.getApplicationContext()).setAutoCancel(true)
                                            .setContentTitle("").setContentText("巡护事件有新的进展。")
                                            .setSmallIcon(R.drawable.icon_spt).setContentIntent(contentIntent).setSound(defaultSoundUri);
                        } else if (controlPictures.equals("17")) {
                            builder =
                                    new Notification.Builder(SocketService.this.getApplicationContext()).setAutoCancel(true)
                                            .setContentTitle("").setContentText("巡护事件有新的进展。")
                                            .setSmallIcon(R.drawable.icon_stj).setContentIntent(contentIntent).setSound(defaultSoundUri);
                        } else {
                            builder =
                                    new Notification.Builder(SocketService.this.getApplicationContext()).setAutoCancel(true)
                                            .setContentTitle("").setContentText("巡护事件有新的进展。")
                                            .setSmallIcon(R.drawable.icon_linb).setContentIntent(contentIntent).setSound(defaultSoundUri);
                        }

                        NotificationManager mNotificationManager = (NotificationManager)
                                SocketService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Cancelling and then notifying under the fixed id keeps a single event
                        // notification on screen.
                        mNotificationManager.cancel(NEW_EVENT_NOTIFICATION);
                        mNotificationManager.notify(NEW_EVENT_NOTIFICATION, builder.build());
                        if(EventDetailActivity.mHandler!=null){
                            Message msg = new Message();
                            msg.what = 15;
                            // data must be present: without it getString returns null and toString
                            // throws after the notification is already shown. The outer catch then
                            // logs the failure, and ShowHistoryFragment's what 41 is not sent.
                            msg.obj = json.getString("data").toString();
                            EventDetailActivity.mHandler.sendMessage(msg);
                        }
                        if(ShowHistoryFragment.mHandler!=null){
                            ShowHistoryFragment.mHandler.sendEmptyMessage(41);
                        }
                    }

                    //有新的警情
                    if (json.getString("type").equals("warningPush")) {
                        // Alarm notifications set no content intent, so a tap opens no screen.
                        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Notification.Builder builder = null;
                        String controlPictures = getApplicationContext().getResources().getString(R.string.control_pictures);
                        if (controlPictures.equals("2")) {
                            builder =
                                    new Notification.Builder(SocketService.this.getApplicationContext()).setAutoCancel(true)
                                            .setContentTitle("").setContentText("有新的报警消息，已在地图更新")
                                            .setSmallIcon(R.drawable.icon_spt).setSound(defaultSoundUri);
                        } else if (controlPictures.equals("11")) {
                            builder =
                                    new Notification.Builder(SocketService.this.getApplicationContext()).setAutoCancel(true)
                                            .setContentTitle("").setContentText("有新的报警消息，已在地图更新")
                                            .setSmallIcon(R.drawable.icon_lnbd).setSound(defaultSoundUri);
                        } else if (controlPictures.equals("5")) {
                            builder =
                                    new Notification.Builder(SocketService.this.getApplicationContext()).setAutoCancel(true)
                                            .setContentTitle("").setContentText("有新的报警消息，已在地图更新")
                                            .setSmallIcon(R.drawable.icon_spt).setSound(defaultSoundUri);
                        } else if (controlPictures.equals("17")) {
                            builder =
                                    new Notification.Builder(SocketService.this.getApplicationContext()).setAutoCancel(true)
                                            .setContentTitle("").setContentText("有新的报警消息，已在地图更新")
                                            .setSmallIcon(R.drawable.icon_stj).setSound(defaultSoundUri);
                        } else {
                            builder =
                                    new Notification.Builder(SocketService.this.getApplicationContext()).setAutoCancel(true)
                                            .setContentTitle("").setContentText("有新的报警消息，已在地图更新")
                                            .setSmallIcon(R.drawable.icon_linb).setSound(defaultSoundUri);
                        }
                        NotificationManager mNotificationManager = (NotificationManager)
                                SocketService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.cancel(NEW_CALL_WARNING_NOTIFICATION);
                        mNotificationManager.notify(NEW_CALL_WARNING_NOTIFICATION, builder.build());
                        // The map gets the raw data string with what 23. warningClose below
                        // instead sends the whole parsed object with what 24.
                        if(GaodeMapFragment.mMyHandler!=null){
                            Message msg = new Message();
                            msg.what = 23;
                            msg.obj = json.getString("data");
                             GaodeMapFragment.mMyHandler.sendMessage(msg);
                        }
                    }

                    //删除警情通知
                    if (json.getString("type").equals("warningClose")) {
                        if(GaodeMapFragment.mMyHandler!=null){
                            Message msg = new Message();
                            msg.what = 24;
                            msg.obj = json;
                              GaodeMapFragment.mMyHandler.sendMessage(msg);
                        }
                    }
                }
                // Every message that did not return above, typed pushes already handled included,
                // is tried as a route record. It must hold a json object with id, road, endDate,
                // name, description and startDate; otherwise org.json throws JSONException, which
                // is logged and ends handling.
                try {

                    org.json.JSONObject jo = new org.json.JSONObject(content);
                    jo = jo.getJSONObject("json");
                    String ID = jo.getString("id");
                    ContentValues initialValues = new ContentValues();
                    // The server id becomes the row's _id, and the row is tagged with this
                    // service's userId.
                    initialValues.put("_id", ID);
                    initialValues.put("road", jo.getString("road"));
                    initialValues.put("endDate", jo.getString("endDate"));
                    initialValues.put("name", jo.getString("name"));
                    initialValues.put("description", jo.getString("description"));
                    initialValues.put("startDate", jo.getString("startDate"));
                    initialValues.put("user_id", userId);
                    DispatchDBTools.addDispatch(SocketService.this.getApplicationContext(), initialValues);
                    // SOSActivity receives the whole raw message as msg. Request code 0 with
                    // FLAG_UPDATE_CURRENT means the latest route's text replaces any earlier text
                    // on the same PendingIntent.
                    Intent intent = new Intent(SocketService.this.getApplicationContext(), SOSActivity.class);
                    intent.putExtra("msg", content);
                    NotificationManager manager = (NotificationManager)
                            SocketService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    PendingIntent contentIntent = PendingIntent.getActivity(SocketService.this.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification routeNotification = new Notification();
                    routeNotification.icon = R.drawable.icon_spt;
                    routeNotification.tickerText = "你有新的巡护路线";
                    routeNotification.when = System.currentTimeMillis();
                    // Uses the same icon mapping, with the route name as the title and the road as
                    // the text. The built notification replaces the object created just above.
                    String controlPictures = getApplicationContext().getResources().getString(R.string.control_pictures);
                    if (controlPictures.equals("2")) {
                        routeNotification = new Notification.Builder(SocketService.this.getApplicationContext())
                                .setSmallIcon(R.drawable.icon_spt)
                                .setContentTitle(jo.getString("name"))
                                .setContentText(jo.getString("road"))
                                .setContentIntent(contentIntent)
                                .setWhen(System.currentTimeMillis()).build();
                    } else if (controlPictures.equals("11")) {
                        routeNotification = new Notification.Builder(SocketService.this.getApplicationContext())
                                .setSmallIcon(R.drawable.icon_lnbd)
                                .setContentTitle(jo.getString("name"))
                                .setContentText(jo.getString("road"))
                                .setContentIntent(contentIntent)
                                .setWhen(System.currentTimeMillis()).build();
                    } else if (controlPictures.equals("5")) {
                        routeNotification = new Notification.Builder(SocketService.this.getApplicationContext())
                                .setSmallIcon(R.drawable.icon_spt)
                                .setContentTitle(jo.getString("name"))
                                .setContentText(jo.getString("road"))
                                .setContentIntent(contentIntent)
                                .setWhen(System.currentTimeMillis()).build();
                    } else if (controlPictures.equals("17")) {
                        routeNotification = new Notification.Builder(SocketService.this.getApplicationContext())
                                .setSmallIcon(R.drawable.icon_stj)
                                .setContentTitle(jo.getString("name"))
                                .setContentText(jo.getString("road"))
                                .setContentIntent(contentIntent)
                                .setWhen(System.currentTimeMillis()).build();
                    } else {
                        routeNotification = new Notification.Builder(SocketService.this.getApplicationContext())
                                .setSmallIcon(R.drawable.icon_linb)
                                .setContentTitle(jo.getString("name"))
                                .setContentText(jo.getString("road"))
                                .setContentIntent(contentIntent)
                                .setWhen(System.currentTimeMillis()).build();
                    }
                    // Auto-cancel, default sound, vibration and lights are OR-ed onto the
                    // notification after the builder has produced it.
                    routeNotification.number = 1;
                    routeNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    routeNotification.defaults |= Notification.DEFAULT_SOUND;
                    routeNotification.sound = Uri.parse("file:/ sdcard /notification/ringer.mp3");
                    routeNotification.sound = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
                    routeNotification.defaults |= Notification.DEFAULT_VIBRATE;
                    // Vibration pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate
                    // 300.
                    long[] vibrate = {0, 100, 200, 300};
                    routeNotification.vibrate = vibrate;
                    routeNotification.defaults |= Notification.DEFAULT_LIGHTS;
                    // Green LED, on for 300 ms and off for 1000 ms in each cycle.
                    routeNotification.ledARGB = 0xff00ff00;
                    routeNotification.ledOnMS = 300;
                    routeNotification.ledOffMS = 1000;
                    routeNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
                    // Posted under newRoadNotify (1), so each new route replaces the previous
                    // route notification.
                    manager.notify(newRoadNotify, routeNotification);
                } catch (JSONException e) {

                    e.printStackTrace();
                    FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "ScoketService", "", e.getMessage());
                }


            } catch (Exception e1) {
                // The outer catch logs any other failure, such as bad JSON, a missing field or a
                // database error. This keeps a bad message from reaching MINA's exceptionCaught,
                // which would otherwise schedule a reconnect.
                FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "SocketService", "", e1.toString());

            }
            super.messageReceived(session, message);
        }

        @Override
        public void messageSent(IoSession session, Object message)
                throws Exception {

            // Logs each outgoing line after MINA reports it sent, including registrations,
            // heartbeats and the exit line.
            super.messageSent(session, message);
            String content = message.toString();
            Log.d("my_log", "客户端发送的信息为:" + content);
        }
    }

}
