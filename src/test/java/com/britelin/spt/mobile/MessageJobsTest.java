/*
 * Drives the messaging screens of the app end to end under Robolectric. The screens covered are
 * the address book's group tree and contact cards, adding an external contact with a photo,
 * one-to-one and group chat over the push socket, and notices with their read receipts and map
 * link. Each test logs in, builds PatrolMainActivity and reaches a message page through
 * messagesPage. Chat tests start SocketService with connect and then open a Peer registered as
 * user 2: lines the app pushes collect in Peer.received, and lines Peer sends arrive in the app as
 * incoming chat. Assertions read the views, private fields by reflection, and the test server's
 * store and data directory, and hangUp releases the service and peer after every test.
 */
package com.britelin.spt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.activity.AddExternalContactsActivity;
import com.britelin.spt.mobile.activity.infraredTask.BDMapActivity;
import com.britelin.spt.mobile.activity.CameraActivity;
import com.britelin.spt.mobile.activity.ChatActivity;
import com.britelin.spt.mobile.activity.ExternalContactsActivity;
import com.britelin.spt.mobile.activity.ExternalUserInfoActivity;
import com.britelin.spt.mobile.activity.GroupChatActivity;
import com.britelin.spt.mobile.activity.HistoryMessageActivity;
import com.britelin.spt.mobile.activity.MultistageActivity;
import com.britelin.spt.mobile.activity.NoticeDetails;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.TwoLevelMaillistActivity;
import com.britelin.spt.mobile.db.ChatHistoryDBTools;
import com.britelin.spt.mobile.db.LatelyChatDBTools;
import com.britelin.spt.mobile.entity.GroupChatTable;
import com.britelin.spt.mobile.fragment.HistoryMessageFragment;
import com.britelin.spt.mobile.fragment.LatelyChatFragment;
import com.britelin.spt.mobile.fragment.MaillistFragment;
import com.britelin.spt.mobile.service.ChatService;
import com.britelin.spt.mobile.service.SocketService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import standin.StandIn;

/** Contacts, chat one-to-one and in a group, notices; ranger's phone is a raw socket peer of the stand-in. */
public class MessageJobsTest extends JobTest {
    /**
     * Full chat ids on the test host. The app must send these as jId and recipientJId, and
     * chatLine uses them as sender and recipient so that an incoming line lands in the
     * conversation with 李娜.
     */
    static final String ADMIN = "admin_1@" + StandIn.HOST, RANGER = "ranger_1@" + StandIn.HOST;
    /**
     * Id of the group room. A "groupchat" line addressed here shows up in recent chats under this
     * same id.
     */
    static final String ROOM = "示例林业局@conference." + StandIn.HOST;
    /**
     * Set only by connect and destroyed in hangUp. JUnit builds a new instance for each test, so
     * it starts null in tests that never connect.
     */
    private ServiceController<SocketService> socket;
    /**
     * The second phone on the push socket. It stays null unless a chat test opens one.
     */
    private Peer peer;

    /** Every push plays the notification sound; give the sound something to play. */
    @Before
    public void sound() {
        // Robolectric's shadow MediaPlayer needs media info for every data source it is given.
        // This provider answers any source with a 100 ms clip and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void hangUp() throws Exception {
        // Both fields are null-checked because only the chat tests fill them. The service is
        // destroyed first, then the peer's socket is closed.
        if (socket != null) socket.destroy();
        if (peer != null) peer.close();
    }

    @Test
    public void contactsTreeCardsAndExternalContacts() throws Exception {
        loginAs("admin", "admin123");
        PatrolMainActivity hub = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        MaillistFragment book = messagesPage(hub, 2, MaillistFragment.class);
        RecyclerView groups = book.getView().findViewById(R.id.erv_content);
        // The group list fills asynchronously, so its row count is awaited before the static
        // groupChatName is checked.
        waitFor("groups", () -> groups.getAdapter().getItemCount() == 2);
        assertEquals("示例林业局", MaillistFragment.groupChatName);

        clickItem(groups, 0);
        // Group row 0 opens a MultistageActivity whose rows are the two stations. Row 1 of that
        // list is 西岭保护站, whose only member 李娜 opens her card.
        MultistageActivity bureau = follow(hub, MultistageActivity.class);
        assertEquals("[东山保护站, 西岭保护站]", names(bureau).toString());
        clickItem(list(bureau), 1);
        MultistageActivity station = follow(bureau, MultistageActivity.class);
        assertEquals("[李娜]", names(station).toString());
        clickItem(list(station), 0);
        ExternalUserInfoActivity card = follow(station, ExternalUserInfoActivity.class);
        assertEquals("李娜", text(card, R.id.tv_user_name));
        assertEquals("13800000002", text(card, R.id.tv_phone));
        assertEquals("西岭保护站", text(card, R.id.tv_company));
        // The card offers a send-message button, which openChatWithRanger later uses to start a
        // chat.
        assertTrue(card.findViewById(R.id.tv_send_message).isShown());

        clickItem(groups, 1);
        // Group row 1 leads to a two-level staff list rather than the station tree. Its rows load
        // asynchronously; the second row is 赵敏, whose card also shows an email.
        TwoLevelMaillistActivity rangers = follow(hub, TwoLevelMaillistActivity.class);
        waitFor("department staff", () -> list(rangers).getAdapter().getItemCount() == 2);
        clickItem(list(rangers), 1);
        ExternalUserInfoActivity zhao = follow(rangers, ExternalUserInfoActivity.class);
        assertEquals("赵敏", text(zhao, R.id.tv_user_name));
        assertEquals("zhaomin@example.org", text(zhao, R.id.tv_email));

        click(hub, R.id.rb_main_message);
        book.getView().findViewById(R.id.rl_external_contacts).performClick();
        ExternalContactsActivity outside = follow(hub, ExternalContactsActivity.class);
        waitFor("external contacts", () -> list(outside).getAdapter().getItemCount() >= 2);
        // The row count is remembered here, so the reload after adding can be checked as exactly
        // one extra row.
        int before = list(outside).getAdapter().getItemCount();
        click(outside, R.id.tv_menu_two);
        AddExternalContactsActivity add = follow(outside, AddExternalContactsActivity.class);
        // The form validates in order. An empty submit fails on the name first; with a name, the
        // 7-digit "1381234" fails the phone check, and the 11-digit "13812345678" passes it.
        click(add, R.id.tv_menu_two);
        assertEquals("请填写要添加的姓名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_name, "周测绘");
        type(add, R.id.et_phone, "1381234");
        click(add, R.id.tv_menu_two);
        assertEquals("手机号不符合格式请重新输入", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_phone, "13812345678");
        type(add, R.id.et_company, "省林业调查规划院");
        // The camera permission is granted before the picture is tapped, so the popup's photograph
        // entry starts the camera intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(add, R.id.iv_image);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photograph).performClick();
        Intent camera = shadowOf(add).getNextStartedActivity();
        // The form keeps the target file path in its private photoUri field. Writing a real PNG
        // there before returning RESULT_OK gives the upload a file to send.
        png(ReflectionHelpers.<String>getField(add, "photoUri"));
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        click(add, R.id.tv_menu_two);
        waitFor("contact added", add::isFinishing);
        assertEquals("新增外部联系人成功", ShadowToast.getTextOfLatestToast());
        // The stored contact belongs to user "1", the logged-in admin. Its head image has to exist
        // as a regular file under userHeadImg in the server's data directory.
        JSONObject saved = server.store.find("externalContacts", c -> "周测绘".equals(c.getString("name")));
        assertEquals("1", saved.getString("userInfoId"));
        assertTrue(Files.isRegularFile(server.dataDir.resolve("spt/dataServer/userHeadImg/" + saved.getString("file"))));

        // The list screen is handed result code 30 for the add screen's request. The wait below
        // shows that this makes the list reload with one more row.
        shadowOf(outside).receiveResult(add.getIntent(), 30, new Intent());
        waitFor("list reloaded", () -> list(outside).getAdapter().getItemCount() == before + 1);
        assertTrue(names(outside).contains("周测绘"));
    }

    @Test
    public void chatsOneToOneWithAColleague() throws Exception {
        loginAs("admin", "admin123");
        PatrolMainActivity hub = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        LatelyChatFragment recent = messagesPage(hub, 1, LatelyChatFragment.class);
        // The app's own push session is connected before the peer registers, so both ends are in
        // place before any line is exchanged.
        connect();
        peer = new Peer("2");

        ActivityController<ChatActivity> opened = openChatWithRanger(hub);
        ChatActivity chat = opened.get();
        assertEquals("李娜", text(chat, R.id.tv_title));
        click(chat, R.id.tv_send_message);
        // An empty send is refused with a toast, so nothing reaches the peer before the loop
        // starts.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        for (String line : new String[]{"今天巡护到3号点", "北坡有新的盗伐痕迹"}) {
            type(chat, R.id.et_chat, line);
            click(chat, R.id.tv_send_message);
            // Each line is matched by its content, so the check does not depend on arrival order.
            // Every line must carry admin as sender and the ranger as recipient.
            JSONObject got = peer.await(m -> line.equals(m.getString("content")));
            assertEquals(ADMIN, got.getString("jId"));
            assertEquals(RANGER, got.getString("recipientJId"));
        }
        peer.send(chatLine("chat", RANGER, ADMIN, "好的，马上到"));
        waitFor("reply shown", () -> shown(chat).contains("好的，马上到"));
        // The local history then holds three rows for the pair: the two lines sent and the one
        // reply.
        assertEquals(3, ChatHistoryDBTools.selectChatHistoryLimit(ADMIN, RANGER, 1).size());

        // The chat screen is closed before the next line arrives. That line must then count as
        // unread in the recent-chats table, with notRead "1".
        opened.pause().stop().destroy();
        peer.send(chatLine("chat", RANGER, ADMIN, "到北门了"));
        waitFor("unread conversation", () -> "1".equals(lately(hub, RANGER).getString("notRead")));
        RecyclerView rows = recent.getView().findViewById(R.id.erv_content);
        waitFor("recent chats", () -> rows.getAdapter().getItemCount() >= 1);
        // The row is located by the ranger's index in the recent-chats table, which the adapter is
        // expected to list in the same order.
        clickItem(rows, position(LatelyChatDBTools.getLatelyChat(hub, "admin"), RANGER));
        ChatActivity again = follow(hub, ChatActivity.class);
        // Reopening the chat must show all four lines in order. Opening it also resets the
        // conversation's unread count to 0.
        assertEquals("[今天巡护到3号点, 北坡有新的盗伐痕迹, 好的，马上到, 到北门了]", shown(again).toString());
        assertEquals(0, lately(hub, RANGER).getIntValue("notRead"));

    }

    @Test
    public void chatsInTheGroupRoomWithTextAndPictures() throws Exception {
        loginAs("admin", "admin123");
        PatrolMainActivity hub = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        LatelyChatFragment recent = messagesPage(hub, 1, LatelyChatFragment.class);
        connect();
        peer = new Peer("2");

        // The incoming group line carries the "yun-type1" suffix. The room then has to appear in
        // the recent-chats table before its row is tapped.
        peer.send(chatLine("groupchat", RANGER, ROOM, "集合地点改到北门yun-type1"));
        waitFor("room in recent chats", () -> lately(hub, ROOM) != null);
        RecyclerView rows = recent.getView().findViewById(R.id.erv_content);
        waitFor("recent chats", () -> rows.getAdapter().getItemCount() >= 1);
        // Storage and camera permissions are granted up front, so the room screen and its camera
        // button are not held up by permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        clickItem(rows, position(LatelyChatDBTools.getLatelyChat(hub, "admin"), ROOM));
        GroupChatActivity room = follow(hub, GroupChatActivity.class);
        assertEquals("示例林业局(群聊)", text(room, R.id.tv_title));
        assertTrue(groupShown(room).contains("集合地点改到北门yun-type1"));

        type(room, R.id.et_chat, "收到");
        click(room, R.id.tv_send_message);
        // The typed "收到" leaves the app as "收到yun-type1", addressed to the room, with the sender
        // name built as ADMIN + "/张伟".
        JSONObject sent = peer.await(m -> "收到yun-type1".equals(m.getString("content")));
        assertEquals(ROOM, sent.getString("recipientJId"));
        assertEquals(ADMIN + "/张伟", sent.getString("name"));
        // The own line must also be stored locally in GroupChatTable with notRead "0".
        waitFor("own line kept as read", () -> DataSupport.where("recipientJId = ? and content = ? and notRead = ?", ROOM, "收到yun-type1", "0").find(GroupChatTable.class).size() == 1);

        click(room, R.id.chat_xj);
        Intent camera = started(room, CameraActivity.class);
        File photo = png(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/room.png");
        // The camera screen is answered with request code 101 and the photo's path in the "path"
        // extra. The app then uploads the photo and sends a line ending in "yun-type2".
        shadowOf(room).receiveResult(camera, 101, new Intent().putExtra("path", photo.getPath()));
        JSONObject picture = peer.await(m -> String.valueOf(m.getString("content")).endsWith("yun-type2"));
        // Everything before "yun-type" is the upload URL. Its last path segment must exist as a
        // file under eventPic/hbh in the server's data directory.
        String url = picture.getString("content").split("yun-type")[0];
        assertTrue(Files.isRegularFile(server.dataDir.resolve("spt/dataServer/eventPic/hbh/" + url.substring(url.lastIndexOf('/') + 1))));
    }

    @Test
    public void readsNoticesRepliesAndSeesTheFireOnTheMap() throws Exception {
        loginAs("admin", "admin123");
        PatrolMainActivity hub = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        HistoryMessageFragment notices = messagesPage(hub, 0, HistoryMessageFragment.class);
        RecyclerView rows = notices.getView().findViewById(R.id.erv_content);
        // The expected badge value is counted straight from the server store: messages for staff
        // "1" that still have status 0.
        long unread = server.store.list("messages", m -> "1".equals(m.getString("staffId")) && m.getIntValue("status") == 0).size();
        waitFor("notices", () -> rows.getAdapter().getItemCount() >= 3);
        TextView badge = hub.findViewById(R.id.tv_main_message_count);
        waitFor("badge", () -> String.valueOf(unread).equals(badge.getText().toString()));

        // The fragment's private mData array is read for the row order, so position finds the row
        // whose advinceid is n5002.
        JSONArray shown = ReflectionHelpers.getField(notices, "mData");
        clickItem(rows, position(shown, "advinceid", "n5002"));
        NoticeDetails fire = follow(hub, NoticeDetails.class);
        assertTrue(text(fire, R.id.tv_content).replace("\n", "").startsWith("【示例园区-防火预警】西岭3号卡口发现烟点,请核实.当前位置距离火种"));
        assertEquals("省平台", text(fire, R.id.sender));
        assertEquals("火情预警", text(fire, R.id.title));
        // Opening a notice must mark it read on the server (status 1), record a replyDate, and
        // lower the hub's badge by one.
        waitFor("read on the server", () -> server.store.byId("messages", "5002").getIntValue("status") == 1);
        waitFor("receipt", () -> server.store.byId("messages", "5002").getString("replyDate") != null);
        waitFor("badge down", () -> String.valueOf(unread - 1).equals(badge.getText().toString()));
        click(fire, R.id.daohang);
        // The navigation button starts BDMapActivity with the notice's coordinates passed as
        // string extras.
        Intent map = started(fire, BDMapActivity.class);
        assertEquals("119.21", map.getStringExtra("lon"));
        assertEquals("26.15", map.getStringExtra("lat"));

        shown = ReflectionHelpers.getField(notices, "mData");
        clickItem(rows, position(shown, "advinceid", "n5003"));
        NoticeDetails camera = follow(hub, NoticeDetails.class);
        // Notice n5003 hides the navigation button. The badge check after it shows that opening
        // n5003 does not lower the count again.
        assertEquals(View.GONE, camera.findViewById(R.id.daohang).getVisibility());
        assertEquals(String.valueOf(unread - 1), badge.getText().toString());

        LatelyChatFragment recent = messagesPage(hub, 1, LatelyChatFragment.class);
        // The full notice list is also reachable from the recent-chats page. A notice opened
        // there, n5001, is marked read as well.
        recent.getView().findViewById(R.id.ll_notice).performClick();
        HistoryMessageActivity all = follow(hub, HistoryMessageActivity.class);
        RecyclerView list = all.findViewById(R.id.erv_content);
        waitFor("notice list", () -> list.getAdapter().getItemCount() >= 3);
        clickItem(list, position(ReflectionHelpers.getField(all, "mData"), "advinceid", "n5001"));
        NoticeDetails patrol = follow(all, NoticeDetails.class);
        assertEquals("【示例园区-巡护通知】本周六东山片区开展联合巡护,请准时集合.", text(patrol, R.id.tv_content).replace("\n", ""));
        waitFor("second read", () -> server.store.byId("messages", "5001").getIntValue("status") == 1);
    }

    // ---- the way there ----

    /** Shows the message tab's page (0 notices, 1 recent chats, 2 address book) and returns its fragment. */
    static <T extends Fragment> T messagesPage(PatrolMainActivity hub, int page, Class<T> type) {
        // The pager is measured before and after setCurrentItem so the chosen page gets created
        // and laid out. Idling the main looper then runs the pending fragment work. Each page is a
        // child of a hub-level fragment, so the search walks every added fragment's child manager,
        // and it throws if no page of the type exists.
        click(hub, R.id.rb_main_message);
        ViewPager pager = hub.findViewById(R.id.vp_main_messages);
        layout(pager);
        pager.setCurrentItem(page, false);
        layout(pager);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment tab : hub.getSupportFragmentManager().getFragments()) {
            if (tab.isAdded() && tab.getChildFragmentManager().getFragments() != null) {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Repeats the address-book path of the contacts test: group 0, station row 1, person row 0. A
     * controller is returned instead of the activity so the test can pause, stop and destroy the
     * chat screen itself.
     */
    private ActivityController<ChatActivity> openChatWithRanger(PatrolMainActivity hub) {
        MaillistFragment book = messagesPage(hub, 2, MaillistFragment.class);
        RecyclerView groups = book.getView().findViewById(R.id.erv_content);
        waitFor("groups", () -> groups.getAdapter().getItemCount() == 2);
        clickItem(groups, 0);
        MultistageActivity bureau = follow(hub, MultistageActivity.class);
        clickItem(list(bureau), 1);
        MultistageActivity station = follow(bureau, MultistageActivity.class);
        clickItem(list(station), 0);
        ExternalUserInfoActivity card = follow(station, ExternalUserInfoActivity.class);
        click(card, R.id.tv_send_message);
        return Robolectric.buildActivity(ChatActivity.class, started(card, ChatActivity.class)).setup();
    }

    private void connect() {
        // Only create() is called on the service. The wait holds until its static session is
        // connected and the server sees user "1" on the push socket.
        socket = Robolectric.buildService(SocketService.class).create();
        waitFor("push socket", () -> SocketService.session != null && SocketService.session.isConnected() && server.push.isConnected("1"));
    }

    static void layout(View v) {
        // Fixed at 480 by 1600 pixels, so the rows that exist depend on this size.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 1600);
    }

    static void clickItem(RecyclerView list, int position) {
        // position returns -1 when nothing matches, so this fails with a clear message instead of
        // a layout error.
        assertTrue("no row " + position, position >= 0);
        layout(list);
        // The list is laid out, scrolled and laid out again so the target row gets a view holder
        // even when it started off screen. The main looper is idled after the click to run any
        // work the click posted.
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row not laid out: " + position, row);
        row.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.erv_content);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The names of a contacts screen's rows, as laid out. */
    static List<String> names(Activity a) {
        RecyclerView list = list(a);
        layout(list);
        List<String> out = new java.util.ArrayList<>();
        // Only the rows that exist as laid-out children are read, so rows beyond the 1600-pixel
        // area are left out.
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        return out;
    }

    static List<String> shown(ChatActivity chat) {
        List<String> out = new java.util.ArrayList<>();
        // The chat screen's private chatData array is read directly. Rows with any isTime value
        // are skipped, so only message contents remain.
        for (Object o : (JSONArray) ReflectionHelpers.getField(chat, "chatData")) {
            JSONObject row = (JSONObject) o;
            if (row.getString("isTime") == null) out.add(row.getString("content"));
        }
        return out;
    }

    static List<String> groupShown(GroupChatActivity room) {
        List<String> out = new java.util.ArrayList<>();
        for (GroupChatTable row : ReflectionHelpers.<List<GroupChatTable>>getField(room, "chatData")) {
            // Unlike the one-to-one screen, group rows mark time entries with isTime "1".
            if (!"1".equals(row.getIsTime())) out.add(row.getContent());
        }
        return out;
    }

    static JSONObject lately(Context context, String jId) {
        // Reads the recent-chats table of user "admin". Returns null when no row has that jId,
        // which is what the room wait above polls for.
        JSONArray rows = LatelyChatDBTools.getLatelyChat(context, "admin");
        int at = position(rows, jId);
        return at < 0 ? null : rows.getJSONObject(at);
    }

    static int position(JSONArray rows, String jId) {
        return position(rows, "jId", jId);
    }

    static int position(JSONArray rows, String key, String value) {
        // A linear scan returning the first match. value.equals is used so rows missing the key
        // compare as unequal instead of throwing.
        for (int i = 0; i < rows.size(); i++) if (value.equals(rows.getJSONObject(i).getString(key))) return i;
        return -1;
    }

    static JSONObject chatLine(String type, String from, String to, String content) {
        JSONObject m = new JSONObject();
        // Builds an incoming chat line in the push format. The sender's display name is the from
        // id plus "/李娜", and the time is the current moment as "yyyy-MM-dd HH:mm:ss".
        m.put("code", ChatService.CHAT_CODE);
        m.put("chatType", type);
        m.put("jId", from);
        m.put("recipientJId", to);
        m.put("name", from + "/李娜");
        m.put("headImg", "");
        m.put("content", content);
        m.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return m;
    }

    /** A small picture file at the path. */
    static File png(String path) throws Exception {
        File f = new File(path);
        // The parent directories are created first, because paths such as the form's photoUri may
        // point into folders that do not exist yet.
        f.getParentFile().mkdirs();
        // A 40 by 30 bitmap filled with one colour, written at PNG quality 100.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff2e7d32);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Another user's phone on the push socket: registers as userId and collects the lines pushed to it. */
    static class Peer implements AutoCloseable {
        final Socket socket;
        /**
         * The reader thread appends while the test thread streams over the list, so a
         * copy-on-write list keeps iteration free of concurrent-modification errors.
         */
        final List<JSONObject> received = new CopyOnWriteArrayList<>();

        Peer(String userId) throws Exception {
            socket = new Socket(StandIn.HOST, StandIn.PUSH_PORT);
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                    // Each newline-terminated line is parsed as one JSON object. The loop ends on
                    // end of stream, or through the caught exception once close shuts the socket.
                    for (String line; (line = in.readLine()) != null; ) received.add(JSON.parseObject(line));
                } catch (Exception closed) {
                    // the test hung up
                }
            });
            // Daemon status keeps a reader blocked in readLine from holding the JVM open after the
            // tests.
            reader.setDaemon(true);
            reader.start();
            JSONObject hello = new JSONObject();
            // Registration line: code 100 with the user id. The constructor returns only after the
            // server lists this user as connected, so later sends have a registered sender.
            hello.put("code", 100);
            hello.put("userId", userId);
            send(hello);
            waitFor("peer registered", () -> server.push.isConnected(userId));
        }

        void send(JSONObject line) throws Exception {
            OutputStream out = socket.getOutputStream();
            // One JSON object per line in UTF-8, the same framing the reader thread expects.
            out.write((line.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        JSONObject await(Predicate<JSONObject> which) {
            // Waits until some received line matches and then returns the earliest match. Lines
            // are never removed, so calling again with the same predicate returns the same line.
            waitFor("line at the peer", () -> received.stream().anyMatch(which));
            return received.stream().filter(which).findFirst().get();
        }

        @Override
        public void close() throws Exception {
            // Closing the socket makes the reader's pending readLine fail, which ends the reader
            // thread.
            socket.close();
        }
    }
}
