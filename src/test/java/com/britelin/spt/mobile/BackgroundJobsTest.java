/*
 * Runs the app's background work under Robolectric against the local HTTP server reached through
 * the inherited `server` field, covering the app upgrade download, full-size and offline picture
 * uploads, socket pushes, animal pictures, hourly logs and the sign-in alarm. Each test logs in,
 * creates the activity or service that does the work, then polls with waitFor until a toast,
 * notification, file or row in `server.store` shows the result. The per-instance `tag` keeps this
 * run's rows and files apart from earlier ones. `socket` is set only by connect(), which
 * push-dependent tests must call first, and hangUp destroys it after every test.
 */
package com.britelin.spt.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.activity.LoginActivity;
import com.britelin.spt.mobile.activity.NoticeDetails;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.SOSActivity;
import com.britelin.spt.mobile.activity.SignInActivity;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.db.XunHuDBTools;
import com.britelin.spt.mobile.fragment.GaodeMapFragment;
import com.britelin.spt.mobile.service.AlarmService;
import com.britelin.spt.mobile.service.SocketService;
import com.britelin.spt.mobile.service.UpDataServices;
import com.britelin.spt.mobile.service.UploadAnimalImageService;
import com.britelin.spt.mobile.service.UploadImagesService;
import com.britelin.spt.mobile.service.UploadXunHuInfoService;

import org.apache.mina.core.service.IoConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.StandIn;

/** App upgrade, full-size pictures, offline events, server pushes, other uploads and periodic work. */
public class BackgroundJobsTest extends JobTest {
    /**
     * The same Application object is later cast to JusApplication to read its download flag.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Formatted once per test instance as yyyy-MM-dd HH:mm:ss and used as the event time, so every
     * record a test creates shares one timestamp.
     */
    private final String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    /**
     * nanoTime written in base 36, for example 36 gives "10"; it is appended to descriptions and
     * file names so that store lookups match only rows this test created, even when earlier tests
     * left similar rows.
     */
    private final String tag = Long.toString(System.nanoTime(), 36);
    /**
     * Null until connect() runs; serverPushesReachTheirScreens destroys it itself and sets it back
     * to null so hangUp does not destroy it twice.
     */
    private ServiceController<SocketService> socket;

    @Before
    public void sound() {
        // ShadowMediaPlayer needs media info for any data source it prepares; this provider
        // answers every source with a 100 ms duration and no preparation delay, so sounds the app
        // plays with notifications or alarms can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void hangUp() {
        // Skipped when the test never connected or has already torn the socket down.
        if (socket != null) socket.destroy();
    }

    @Test
    public void upgradesTheAppWhenTheServerHasANewerVersion() throws Exception {
        // The config object is live: changing it changes what the server reports, which is why the
        // original values are saved here and restored in the finally block.
        JSONObject apk = server.config("apkConfig");
        String version = apk.getString("val"), notes = apk.getString("valB");
        // A fixed seed gives the same 300,000 bytes on every run; the downloaded file is compared
        // with them byte for byte further down.
        byte[] pkg = new byte[300_000];
        new Random(7).nextBytes(pkg);
        Path file = server.dataDir.resolve("app/spt.apk");
        Files.createDirectories(file.getParent());
        Files.write(file, pkg);
        // Raising the reported version to "2" makes the login's version check show the upgrade
        // prompt, with valB as the prompt body.
        apk.put("val", "2");
        apk.put("valB", "1. 新增群聊图片");
        try {
            // Granted up front so the download can write to external storage without a permission
            // request interrupting the flow.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The first login declines the prompt with tv_close; the toast appears and the login
            // screen stays open.
            LoginActivity upgradeLater = login();
            Dialog prompt = prompt();
            assertEquals("1. 新增群聊图片", ((TextView) prompt.findViewById(R.id.tv_dialog_text)).getText().toString());
            prompt.findViewById(R.id.tv_close).performClick();
            assertEquals("客户端取消升级!", ShadowToast.getTextOfLatestToast());
            assertFalse(upgradeLater.isFinishing());

            LoginActivity upgradeNow = login();
            // Robolectric does not start a real service on bindService, so the created
            // UpDataServices' binder is registered for its component name, and the activity's bind
            // then reaches this instance.
            UpDataServices download = Robolectric.buildService(UpDataServices.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpDataServices.class), download.onBind(new Intent()));
            prompt().findViewById(R.id.tv_sign).performClick();
            // The login activity finishes once the download completes, so its finishing state is
            // what the test polls.
            waitFor("download", upgradeNow::isFinishing);
            // The progress label is a private field, read by reflection; it must reach 100% before
            // the download counts as done.
            assertEquals("当前进度 ： 100%", ReflectionHelpers.<TextView>getField(upgradeNow, "tv_progress").getText().toString());
            assertArrayEquals(pkg, Files.readAllBytes(new File(app.getExternalFilesDir(null), "update.apk").toPath()));
            // next() drains the started-activity queue up to the first VIEW intent, so any
            // activities started earlier are skipped.
            Intent install = next(i -> Intent.ACTION_VIEW.equals(i.getAction()));
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The application's download flag must be cleared again after the install intent has
            // been started.
            assertFalse(((com.britelin.spt.mobile.utils.JusApplication) app).isDownload());
        } finally {
            // Restoring the version and notes keeps later tests from seeing the upgrade prompt.
            apk.put("val", version);
            apk.put("valB", notes);
        }
    }

    @Test
    public void uploadsFullSizePicturesAndNamesThemOnTheServer() throws Exception {
        loginAs("admin", "admin123");
        Robolectric.buildActivity(PatrolMainActivity.class).setup();
        // The token saved by the login is sent as the header of the direct API calls below; the
        // empty default applies only if no login stored one.
        String token = app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("token", "");
        String eventPic = tag + "e.png", warningPic = tag + "w.png";
        JSONArray events = new JSONArray();
        // The event refers to eventPic by name only; the full-size upload must later find this
        // event through that name and rename its picture.
        events.add(JSON.parseObject("{\"configId\":\"142\",\"occurDate\":\"" + now + "\",\"lon\":\"119.3\",\"lat\":\"26.08\",\"alt\":\"10\","
                + "\"description\":\"J61 " + tag + "\",\"eventPics\":[{\"name\":\"" + eventPic + "\"}]}"));
        post("api/patrol/saveEvent", events, token);
        // callWarning returns the new warning's id in data; that id is stored as the third column
        // of the picture row, so the service knows which warning to update.
        String warningId = post("api/warn/callWarning", JSON.parseObject("{\"userId\":\"1\",\"warnType\":\"火情\",\"x\":\"119.3\",\"y\":\"26.08\","
                + "\"z\":\"10\",\"address\":\"东山\",\"description\":\"J61\",\"pics\":\"" + warningPic + "\"}"), token).getString("data");

        String dir = app.getExternalFilesDir(null) + "/full/";
        // No file is ever created for this row, so it is the one that stays in the table, and it
        // makes the expected count three rows with two uploaded.
        ImagesDBTools.addImageName(app, dir + "deleted.png", "", "event");
        ImagesDBTools.addImageName(app, MessageJobsTest.png(dir + "a.png").getPath(), eventPic, "event");
        ImagesDBTools.addImageName(app, MessageJobsTest.png(dir + "b.png").getPath(), warningPic, warningId);
        // Creating the service is enough to start the upload of every row in the images table.
        Robolectric.buildService(UploadImagesService.class).create();

        // "2/3" means two of the three rows were uploaded, because the row without a file is
        // skipped.
        waitFor("done", () -> ShadowToast.showedToast("图片上传完成 2/3"));
        JSONObject event = server.store.find("events", e -> ("J61 " + tag).equals(e.getString("description")));
        // The server stores full-size pictures under an "h-" prefix and rewrites the event's
        // picture list to that name.
        assertEquals("[\"h-" + eventPic + "\"]", event.getJSONArray("eventPics").toJSONString());
        assertEquals("[\"h-" + warningPic + "\"]", server.store.byId("warnings", warningId).getJSONArray("pics").toJSONString());
        assertTrue(Files.isRegularFile(server.dataDir.resolve("spt/dataServer/eventPic/hbh/h-" + eventPic)));
        // Uploaded rows are removed from the table, so only the row whose file never existed
        // remains.
        assertEquals(1, ImagesDBTools.getImageList(app).size());
        assertEquals(dir + "deleted.png", ImagesDBTools.getImageList(app).get(0).getString("img_name"));
    }

    @Test
    public void uploadsOfflineEventsOnceTheNetworkIsBack() throws Exception {
        loginAs("admin", "admin123");
        connect();
        File photo = MessageJobsTest.png(app.getExternalFilesDir(null) + "/xunhu/" + tag + ".png");
        // The first event carries a photo and config 142; the second has no photo and config 143.
        // Both are stored locally as not uploaded.
        XunHuDBTools.addEvent(app, "1", "admin", "", photo.getPath(), "142", now, 119.3, 26.08, 12, "晴", "J62 smoke " + tag, "0");
        XunHuDBTools.addEvent(app, "1", "admin", "", "", "143", now, 119.31, 26.09, 10, "晴", "J62 felling " + tag, "1");
        // The service reads the user from these static fields, so they must be set before it is
        // created.
        UploadXunHuInfoService.user_id = "1";
        UploadXunHuInfoService.user_name = "admin";

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the service must leave the records untouched, which is checked
        // right after.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildService(UploadXunHuInfoService.class).create();
        assertTrue(XunHuDBTools.isNotUploadedEvent(app));
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));

        // A new service instance is created once WiFi is reported as connected; this one uploads
        // the stored events.
        Robolectric.buildService(UploadXunHuInfoService.class).create();
        waitFor("events on the server", () -> server.store.find("events", e -> ("J62 felling " + tag).equals(e.getString("description"))) != null);
        JSONObject smoke = server.store.find("events", e -> ("J62 smoke " + tag).equals(e.getString("description")));
        // Config 142 comes back from the server as this event type.
        assertEquals("火险隐患", smoke.getString("eventType"));
        // Offline event pictures keep their original file name, unlike the full-size uploads,
        // which get the "h-" prefix.
        assertEquals("[\"" + photo.getName() + "\"]", smoke.getJSONArray("eventPics").toJSONString());
        waitFor("records marked sent", () -> !XunHuDBTools.isNotUploadedEvent(app));
        // After the upload the app sends code 110 on the push socket; the server logs it in
        // socketIn under user "1".
        waitFor("others told to refresh", () -> server.store.find("socketIn", l -> "1".equals(l.getString("userId")) && l.getIntValue("code") == 110) != null);
        waitFor("small picture", () -> Files.isRegularFile(server.dataDir.resolve("spt/dataServer/eventPic/hbh/" + photo.getName())));
    }

    @Test
    public void serverPushesReachTheirScreens() throws Exception {
        loginAs("admin", "admin123");
        PatrolMainActivity hub = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        // The map fragment's static handler is set only once the map has loaded; pushes that reach
        // the map need it.
        waitFor("map", () -> GaodeMapFragment.mMyHandler != null);
        connect();
        // Connecting sends code 100 for user "1", which the server logs before connect() returns.
        assertNotNull(server.store.find("socketIn", l -> "1".equals(l.getString("userId")) && l.getIntValue("code") == 100));
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Reads the unread-notice counter before the push so the test can check that it rises by
        // exactly one.
        int unread = app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("advinceMessage", 0);
        // Passing a null token sends no token header; this message is addressed to user "1"
        // through userIds.
        post("api/message/advince", JSON.parseObject("{\"content\":\"北坡发现火点 " + tag + "\",\"alarmFireId\":\"\",\"userId\":\"2\","
                + "\"platFormId\":\"1\",\"userIds\":\"1\"}"), null);
        JSONObject row = server.store.find("messages", m -> ("北坡发现火点 " + tag).equals(m.getString("content")));
        // The notification id is the hashCode of the server's message id, so the test can look it
        // up directly.
        waitFor("notice", () -> shadowOf(notices).getNotification(row.getString("id").hashCode()) != null);
        assertEquals(unread + 1, app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("advinceMessage", 0));
        // The notification's content intent holds the intent that opens the notice details screen.
        Intent open = shadowOf(shadowOf(notices).getNotification(row.getString("id").hashCode()).contentIntent).getSavedIntent();
        NoticeDetails details = Robolectric.buildActivity(NoticeDetails.class, open).setup().get();
        assertTrue(MessageJobsTest.text(details, R.id.tv_content).replace("\n", "").contains("北坡发现火点 " + tag));
        assertEquals("李娜", MessageJobsTest.text(details, R.id.sender));
        // `row` is the store's live object, so its status changes to 1 once opening the details
        // marks the message as read.
        waitFor("read on the server", () -> row.getIntValue("status") == 1);

        // Finds the map fragment among the hub's fragments and reads its private WebView by
        // reflection.
        WebView map = ReflectionHelpers.getField(hub.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GaodeMapFragment).findFirst().get(), "webView");
        // The push's data is itself a JSON string; the app passes it unchanged into the map page's
        // setWarningMarkers call.
        server.push.push("1", JSON.parseObject("{\"type\":\"warningPush\",\"data\":\"{\\\"id\\\":\\\"w" + tag + "\\\"}\"}"));
        waitFor("warning on the map", () -> ("javascript:setWarningMarkers({\"id\":\"w" + tag + "\"})").equals(shadowOf(map).getLastLoadedUrl()));

        server.push.push("1", JSON.parseObject("{\"type\":\"f_fireAlarm\",\"content\":\"3号卡口火情\",\"advinceId\":\"f" + tag + "\",\"adMessageId\":\"f_fireAlarm-" + tag + "\"}"));
        // Fire-alarm notifications use the hashCode of adMessageId as their id.
        waitFor("fire notification", () -> shadowOf(notices).getNotification(("f_fireAlarm-" + tag).hashCode()) != null);
        assertEquals(NoticeDetails.class.getName(), shadowOf(shadowOf(notices).getNotification(("f_fireAlarm-" + tag).hashCode()).contentIntent)
                .getSavedIntent().getComponent().getClassName());

        // A push with no type but a json object is handled as a new patrol route and posted as
        // notification id 1.
        server.push.push("1", JSON.parseObject("{\"json\":{\"id\":\"r" + tag + "\",\"name\":\"新的巡护路线\",\"road\":\"东山环线\",\"startDate\":\"2024-06-01\","
                + "\"endDate\":\"2024-06-30\",\"description\":\"每日一巡\"}}"));
        waitFor("route notification", () -> shadowOf(notices).getNotification(1) != null);
        SOSActivity route = Robolectric.buildActivity(SOSActivity.class, shadowOf(shadowOf(notices).getNotification(1).contentIntent).getSavedIntent()).setup().get();
        assertEquals("东山环线", MessageJobsTest.text(route, R.id.roadTextView));
        assertEquals("2024-06-30", MessageJobsTest.text(route, R.id.endTimeTextView));
        // A second route's notice opens the second route.
        server.push.push("1", JSON.parseObject("{\"json\":{\"id\":\"s" + tag + "\",\"name\":\"新的巡护路线\",\"road\":\"西岭环线\",\"startDate\":\"2024-07-01\","
                + "\"endDate\":\"2024-07-31\",\"description\":\"每日一巡\"}}"));
        // The second route reuses id 1, so the same notification now carries the second route in
        // its msg extra.
        waitFor("second route", () -> shadowOf(shadowOf(notices).getNotification(1).contentIntent).getSavedIntent().getStringExtra("msg").contains("西岭环线"));

        // A logout push closes the hub and opens the login screen with isToken set to 1.
        server.push.push("1", JSON.parseObject("{\"type\":\"logout\"}"));
        waitFor("forced logout", hub::isFinishing);
        assertEquals(1, started(hub, LoginActivity.class).getIntExtra("isToken", 0));

        // A reconnect releases the connector before it, and so does the service's end.
        IoConnector first = ReflectionHelpers.getField(socket.get(), "connector");
        ReflectionHelpers.callInstanceMethod(socket.get(), "connect");
        assertTrue(first.isDisposed());
        socket.destroy();
        assertTrue(ReflectionHelpers.<IoConnector>getField(socket.get(), "connector").isDisposed());
        // Cleared so that hangUp does not destroy the service a second time.
        socket = null;
    }

    @Test
    public void animalPicturesLogsAndTheSignInReminder() throws Exception {
        // Taken before login so that only log rows written during this test pass the date check
        // below.
        long start = System.currentTimeMillis();
        loginAs("admin", "admin123");
        File photo = MessageJobsTest.png(app.getExternalFilesDir(null) + "/animal/" + tag + ".png");
        // The two static lists are read in parallel by index: the local file path and the name it
        // gets on the server.
        UploadAnimalImageService.imgNameList = new ArrayList<Object>(Arrays.asList(photo.getPath()));
        UploadAnimalImageService.imgList = new ArrayList<Object>(Arrays.asList(tag + "-animal.png"));
        Robolectric.buildService(UploadAnimalImageService.class).create();
        waitFor("animal picture", () -> Files.isRegularFile(server.dataDir.resolve("spt/dataServer/eventPic/hbh/" + tag + "-animal.png")));
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its done notice under TYPE_CLOSE_HINT once the upload has finished.
        waitFor("done notice", () -> shadowOf(notices).getNotification(UploadAnimalImageService.TYPE_CLOSE_HINT) != null);

        // The dates are yyyy-MM-dd HH:mm:ss strings, which sort in time order, so a string
        // comparison works; one second is subtracted because the format drops milliseconds.
        waitFor("hourly log", () -> server.store.find("logs", l -> "1".equals(l.getString("userId"))
                && l.getString("createDate").compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(start - 1000))) >= 0
                && l.getString("content").contains("LoginActivity")) != null);

        ServiceController<AlarmService> alarm = Robolectric.buildService(AlarmService.class);
        // The first start command schedules the next reminder with AlarmManager instead of posting
        // a notice.
        alarm.create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(next);
        assertTrue(next.triggerAtTime > System.currentTimeMillis());
        // The alarm's PendingIntent keeps the intent that will start AlarmService again when it
        // fires.
        Intent ring = shadowOf(next.operation).getSavedIntent();
        assertNull(shadowOf(notices).getNotification(0x56));
        // Starting the service with that intent simulates the alarm firing, and the reminder
        // notice appears with a SignInActivity content intent.
        Robolectric.buildService(AlarmService.class, ring).create().startCommand(0, 1);
        Notification remind = shadowOf(notices).getNotification(0x56);
        assertEquals(SignInActivity.class.getName(), shadowOf(remind.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // ---- helpers ----

    private LoginActivity login() {
        // Each call builds a fresh login screen and submits the admin credentials, so the version
        // check runs again.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userNameTextView, "admin");
        type(login, R.id.passwordTextView, "admin123");
        click(login, R.id.loginButton);
        return login;
    }

    private Dialog prompt() {
        // Waits for the latest dialog to be showing and to contain tv_sign, so other dialogs shown
        // in the meantime are not taken for the upgrade prompt.
        waitFor("upgrade prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sign) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("版本升级", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        return d;
    }

    private Intent next(java.util.function.Predicate<Intent> which) {
        // Each call to getNextStartedActivity removes an intent from the queue, so non-matching
        // intents are dropped; an empty queue ends in an AssertionError.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) if (which.test(i)) return i;
        throw new AssertionError("not started");
    }

    private void connect() {
        // The created service connects to the push server; the static session and the server's
        // view of user "1" must both report a connection.
        socket = Robolectric.buildService(SocketService.class).create();
        waitFor("push socket", () -> SocketService.session != null && SocketService.session.isConnected() && server.push.isConnected("1"));
    }

    /** What another client would send: a JSON body to the stand-in, the reply's envelope back. */
    static JSONObject post(String path, Object body, String token) throws Exception {
        // The body is serialized with fastjson and sent as application/json to the base URL plus
        // the path.
        Request.Builder b = new Request.Builder().url(StandIn.BASE + path)
                .post(RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(body)));
        // The token header is added only when a token is given; unauthenticated calls pass null.
        if (token != null) b.header("token", token);
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            JSONObject reply = JSON.parseObject(r.body().string());
            // The whole reply is the assertion message, so a failed call shows the server's
            // answer.
            assertEquals(reply.toJSONString(), 1, reply.getIntValue("success"));
            return reply;
        }
    }
}
