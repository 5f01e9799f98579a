/*
 * Robolectric tests that drive the app's patrol event, call warning, fault report, pest, disease
 * source and animal collection screens as a user would: log in, fill and submit a form, answer any
 * child screen it opens, and check what the server stored. The server's record is found in
 * server.store by a description or name made unique with a random UUID, and uploaded pictures are
 * found under server.dataDir. Uploads and list reloads happen off the test thread, so results are
 * polled with waitFor instead of read at once. Shared state goes through the user_info shared
 * preferences and the static GPSService coordinates, and both must be set before the form that
 * reads them is created. reportedByRanger leaves the ranger signed in, so callers log in again
 * afterwards.
 */
package com.britelin.spt.mobile;

import static com.britelin.spt.mobile.MonitorJobsTest.PNG;
import static com.britelin.spt.mobile.MonitorJobsTest.laidOut;
import static com.britelin.spt.mobile.MonitorJobsTest.part;
import static com.britelin.spt.mobile.MonitorJobsTest.photo;
import static com.britelin.spt.mobile.MonitorJobsTest.row;
import static com.britelin.spt.mobile.MonitorJobsTest.shows;
import static com.britelin.spt.mobile.MonitorJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.alibaba.fastjson.JSON;
import com.britelin.spt.mobile.activity.CallWarningActivity;
import com.britelin.spt.mobile.activity.CallWarningDetailActivity;
import com.britelin.spt.mobile.activity.CollectionLocationsActivity;
import com.britelin.spt.mobile.activity.CollectionanimalsAndplants.AcquisitionTableActivity;
import com.britelin.spt.mobile.activity.Diseasesource.AddCountingActivity;
import com.britelin.spt.mobile.activity.Diseasesource.ExceptionReportingActivity;
import com.britelin.spt.mobile.activity.EventDetailActivity;
import com.britelin.spt.mobile.activity.FaultEscalationActivity;
import com.britelin.spt.mobile.activity.FaultEscalationEchoActivity;
import com.britelin.spt.mobile.activity.HistoryActivity;
import com.britelin.spt.mobile.activity.HistoryMessageActivity;
import com.britelin.spt.mobile.activity.NewEventActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.PatrolMenuActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.activity.ShowHistoryActivity;
import com.britelin.spt.mobile.activity.TourEventActivity;
import com.britelin.spt.mobile.activity.tree.EventPersonnelChooseActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.fragment.CallWarningHistoryFragment;
import com.britelin.spt.mobile.fragment.FaultReportingFragment;
import com.britelin.spt.mobile.fragment.ShowHistoryFragment;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.SocketService;
import com.britelin.spt.mobile.service.UploadXunHuInfoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.util.ReflectionHelpers;

/** Patrol events, call warnings, fault reports and offline events. */
public class EventJobsTest extends PatrolBase {

    /** The user signed in on a patrol route this morning, as the sign-in writes it, and the GPS has a fix. */
    static void onRoute(Context context) {
        // commit() writes synchronously, so screens created right after this call can already read
        // the route. polygonIdtime is today's date in yyyy-MM-dd form, which makes the sign-in
        // count as today's.
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("polygonId", "77").putString("polygonName", "西岭巡护线").putString("polygonNumber", "XL-01")
                .putString("polygonIdtime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                .putString("polygonIdtimes", "08:00:00").commit();
        // These are static fields shared by every screen and service in the process, and later
        // code can overwrite them: raisesCallWarningWithPhotos sets them to zero.
        GPSService.mlongitude = 119.2105;
        GPSService.mlatitude = 26.1502;
        GPSService.maltitude = 80;
    }

    /** Taps the first tile of a picture grid (the "add" tile) and answers the picker with the pictures. */
    static void pickPhotos(Activity form, int grid, String... paths) {
        // The grid must have laid-out children. On an empty grid the index below is -1, getChildAt
        // returns null, and the click fails.
        RecyclerView rv = laidOut((RecyclerView) form.findViewById(grid));
        // This takes the last laid-out child. While the grid holds only the add tile, that tile is
        // also the first child.
        android.view.View tile = rv.getChildAt(rv.getChildCount() - 1);
        (tile.findViewById(R.id.iv_event) != null ? tile.findViewById(R.id.iv_event) : tile).performClick();
        // The picker's Intent comes from the activities the form started. A null means the tap
        // opened nothing.
        Intent picker = started(form, SelectPhotoActivity.class);
        assertNotNull("picker not opened", picker);
        // The reply uses result code 200, and the "photo" extra holds Arrays.toString of the
        // paths. For example, two paths a.png and b.png give "[a.png, b.png]", the same bracketed
        // form savesEventOfflineAndUploadsItLater builds by hand for one path.
        shadowOf(form).receiveResult(picker, 200, new Intent().putExtra("photo", java.util.Arrays.toString(paths)));
    }

    /** Opens the child screen the form started, lets act work on it, and hands its result back to the form. */
    static <T extends Activity> void answer(Activity form, Class<T> screen, java.util.function.Consumer<T> act) {
        // The form must already have started the screen. The child is built from that same Intent,
        // so it sees the extras the form put in.
        Intent intent = started(form, screen);
        assertNotNull("not started: " + screen.getSimpleName(), intent);
        T child = Robolectric.buildActivity(screen, intent).setup().get();
        // act must leave the child finishing, for example by clicking its confirm button, or the
        // assertion below fails before any result is forwarded.
        act.accept(child);
        assertTrue(child.isFinishing());
        // receiveResult feeds the child's result code and Intent to the form's onActivityResult,
        // as if the system had returned from the child.
        shadowOf(form).receiveResult(intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A request to the stand-in as the app makes it (records that other screens or users made earlier). */
    static JSONObject call(String method, String path, Object body, String token) throws Exception {
        // Requests go to StandIn.BASE with the path appended. The token header carries the session
        // of whoever logged in last.
        HttpURLConnection c = (HttpURLConnection) new URL(standin.StandIn.BASE + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("token", token);
        if (body != null) {
            c.setDoOutput(true);
            // A String body is sent as an already-encoded form. Any other object is serialized to
            // JSON with fastjson.
            c.setRequestProperty("Content-Type", body instanceof String ? "application/x-www-form-urlencoded" : "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write((body instanceof String ? (String) body : JSON.toJSONString(body)).getBytes(StandardCharsets.UTF_8));
            }
        }
        // The whole reply is read as one JSON object. HttpURLConnection throws from getInputStream
        // on an error status, so an HTTP failure ends the test here.
        JSONObject reply = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // The server's msg is used as the failure message. getIntValue gives 0 when success is
        // missing, so a reply without it also fails.
        assertEquals(reply.getString("msg"), 1, reply.getIntValue("success"));
        return reply;
    }

    static String token() {
        // Returns "" when nobody has logged in, and that empty value is then sent as the token
        // header.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("token", "");
    }

    /** The ranger's event reported up to the admin, as the report form sends it. */
    static void reportedByRanger(String des) throws Exception {
        // This sign-in stays in effect after the method returns, so callers that need the admin
        // log in again.
        loginAs("ranger", "ranger123");
        JSONObject e = new JSONObject();
        e.put("configId", "154");
        e.put("description", des);
        // receiveUsers "1" addresses the event to the user whose id later tests see as the admin's
        // (readBy, operaterUserId and the push socket all use "1").
        e.put("receiveUsers", "1");
        e.put("occurDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        e.put("lon", "119.21");
        e.put("lat", "26.15");
        e.put("alt", "80");
        // isWaring 1 together with receiveUsers is what puts the event in the admin's pending list
        // that the history tests read.
        e.put("isWaring", 1);
        e.put("eventPics", new JSONArray());
        JSONArray events = new JSONArray();
        events.add(e);
        // saveEvent receives a JSON array, so the single event is wrapped in a one-element list.
        call("POST", "api/patrol/saveEvent", events, token());
    }

    static JSONObject event(String description) {
        // This gives the first stored event whose description matches exactly, or null.
        // Descriptions carry a UUID, so records from earlier runs never match.
        return server.store.find("events", e -> description.equals(e.getString("description")));
    }

    @Test
    public void reportsPatrolEventWithPhotosLineAndSuperior() throws Exception {
        // The location service is started and given a fix before the hub sign-in, so the sign-in
        // and the form below have a position.
        loginAs("ranger", "ranger123");
        service(com.britelin.spt.mobile.service.LHLocationServices.class);
        fix(119.2105, 26.1502);
        signFromHub(hub(), "西岭巡护线-XH-002");
        PatrolMenuActivity menu = Robolectric.buildActivity(PatrolMenuActivity.class, new Intent().putExtra("type", "1")).setup().get();
        click(menu, R.id.layout);
        NewEventActivity form = follow(menu, NewEventActivity.class);
        // The superior's name arrives from the user tree asynchronously, so the test waits for it
        // before submitting.
        waitFor("superior from the user tree", () -> "张伟".equals(text(form, R.id.tv_event_user)));

        // Submitting with no description and no picture is refused with a toast, and nothing is
        // stored.
        click(form, R.id.eventbt);
        assertEquals("请填写描述或者上传一张及以上的图片或视频", ShadowToast.getTextOfLatestToast());

        String des = "林下放牧 " + UUID.randomUUID();
        type(form, R.id.et_describe, des);
        pickPhotos(form, R.id.rv_image_or_video, photo(), photo());
        click(form, R.id.ll_collection_line);
        // Two map taps make a line. The confirm button (tv_menu_two) finishes the map, and answer
        // returns its result to the form.
        answer(form, CollectionLocationsActivity.class, map -> {
            map.onMapClick(new LatLng(26.1502, 119.2105));
            map.onMapClick(new LatLng(26.1510, 119.2120));
            click(map, R.id.tv_menu_two);
        });
        // The corners live outside the lambda, so the same points drive both the map taps and the
        // perimeter check.
        LatLng[] corners = {new LatLng(26.1502, 119.2105), new LatLng(26.1510, 119.2120), new LatLng(26.1520, 119.2100)};
        click(form, R.id.ll_surface_acquisition);
        answer(form, CollectionLocationsActivity.class, map -> {
            for (LatLng corner : corners) map.onMapClick(corner);
            click(map, R.id.tv_menu_two);
        });
        // The form stores the event first and closes afterwards, so the two waits below run in
        // that order.
        click(form, R.id.eventbt);
        waitFor("event stored", () -> event(des) != null);
        waitFor("form closed", form::isFinishing);

        JSONObject ev = event(des);
        // staffId "2" is the ranger's id, and receiveUsers "1" is the superior chosen from the
        // tree.
        assertEquals("2", ev.getString("staffId"));
        assertEquals("1", ev.getString("receiveUsers"));
        assertEquals("干扰信息", ev.getString("eventType"));
        assertEquals("0", ev.getString("flowStatus"));
        // A comma in lineRecord shows that more than one point of the collected line was sent.
        assertTrue(ev.getString("lineRecord").contains(","));
        // The area's perimeter closes its ring: three corners give three sides.
        double sides = 0;
        // (i + 1) % 3 wraps the last index back to 0, so the sides are 0→1, 1→2 and 2→0. Without
        // the wrap the third side would be missing.
        for (int i = 0; i < 3; i++) sides += AMapUtils.calculateLineDistance(corners[i], corners[(i + 1) % 3]);
        // The tolerance is 0.01 m, since the form and the test both use
        // AMapUtils.calculateLineDistance on the same points.
        assertEquals(sides, ev.getDoubleValue("polygonPerimeter"), 0.01);
        JSONArray pics = ev.getJSONArray("eventPics");
        assertEquals(2, pics.size());
        for (Object name : pics) {
            // Picture names in eventPics are resolved under spt/dataServer/eventPic/hbh in the
            // server's data directory. Uploads finish after the record is stored, so each file is
            // polled for.
            File uploaded = server.dataDir.resolve("spt/dataServer/eventPic/hbh/" + name).toFile();
            waitFor("picture uploaded", uploaded::exists);
        }
    }

    /** Runs the push socket service the hub started, as the system would, until the stand-in knows the user; a notification sound exists. */
    static void startSocket(String userId) {
        // The default notification sound is registered with ShadowMediaPlayer with a 500 ms
        // duration, so a push that plays it finds known media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
        service(SocketService.class);
        // The test waits until the server reports a push connection for this user id, so later
        // pushes are not sent before anyone listens.
        waitFor("push socket of user " + userId, () -> server.push.isConnected(userId));
    }

    static JSONObject warning(String description) {
        // This gives the first stored call warning whose description matches exactly, or null.
        return server.store.find("warnings", w -> description.equals(w.getString("description")));
    }

    @Test
    public void handlesEventFromHistorySendsItDownAndHearsOfTheResult() throws Exception {
        String des = "山火隐患 " + UUID.randomUUID();
        // The event is reported as the ranger, and then the admin logs in to handle it.
        reportedByRanger(des);
        loginAs("admin", "admin123");
        PatrolMainActivity hub = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        // The socket connects as user "1", the admin, who is the receiver the ranger's event
        // names.
        startSocket("1");
        click(hub, R.id.rb_main_task);
        ShowHistoryFragment history = part(hub, ShowHistoryFragment.class);
        RecyclerView list = (RecyclerView) history.getView().findViewById(R.id.historyListView);
        waitFor("reported event listed", () -> row(list, des) != null);
        // A new event from the ranger shows the pending status label in the admin's list.
        assertTrue(shows(row(list, des), "待处理"));

        row(list, des).performClick();
        NewEventActivity form = follow(hub, NewEventActivity.class);
        // Opening the event marks it read by the admin, recorded as "1" in its readBy array.
        waitFor("marked read", () -> event(des).getJSONArray("readBy").contains("1"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_process).getVisibility());
        // Choosing to send the event down and committing with nobody chosen is refused with a
        // toast.
        click(form, R.id.rb_down_event);
        click(form, R.id.tv_commit_event_process);
        assertEquals("下发人员为空，请检查", ShadowToast.getTextOfLatestToast());
        click(form, R.id.ll_event_user_process_tree);
        answer(form, EventPersonnelChooseActivity.class, chooser -> {
            RecyclerView people = (RecyclerView) chooser.findViewById(R.id.rv_parent);
            waitFor("staff tree", () -> row(people, "李娜") != null);
            // The person is chosen by clicking the row's tree checkbox, not the row, and then
            // confirmed with tv_menu_two.
            row(people, "李娜").findViewById(R.id.ui_cb_tree).performClick();
            click(chooser, R.id.tv_menu_two);
        });
        assertEquals("李娜", text(form, R.id.tv_event_user_process_tree));
        type(form, R.id.et_handle_opinions, "请到现场清理可燃物");
        click(form, R.id.tv_commit_event_process);
        // Sending down moves flowStatus from "0" to "1", and the form closes after the store is
        // updated.
        waitFor("sent down", () -> "1".equals(event(des).getString("flowStatus")));
        waitFor("form closed", form::isFinishing);
        // The event's receiver is now "2", the same id the ranger's events carry as staffId, so
        // the ranger's own list will show it.
        assertEquals("2", event(des).getString("receiveUsers"));
        assertEquals("请到现场清理可燃物", event(des).getString("plan"));

        // After the form closes, the list reloads and the row shows the in-progress label.
        waitFor("list reloaded", () -> row(list, des) != null && shows(row(list, des), "进行中"));
        row(list, des).performClick();
        EventDetailActivity detail = follow(hub, EventDetailActivity.class);
        assertEquals("进行中", text(detail, R.id.tv_event_state));
        assertEquals(des, text(detail, R.id.tv_event_des));

        // The ranger answers in the older event list; the admin's list hears of it over the push socket.
        hub.findViewById(R.id.v_main_task_dot).setVisibility(View.GONE);
        // The ranger logs in within the same app while the hub and its socket stay connected as
        // user "1".
        loginAs("ranger", "ranger123");
        HistoryActivity menu = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        click(menu, R.id.tv_menu_two);
        // The menu button opens an item dialog, and index 7 (the eighth item) leads to
        // ShowHistoryActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
        ShowHistoryActivity older = follow(menu, ShowHistoryActivity.class);
        ListView rows = (ListView) older.findViewById(R.id.historyListView);
        waitFor("events of the ranger", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        View item = null;
        // Rows are built through the adapter's getView because the ListView may not have laid out
        // a child for each row.
        for (int i = 0; item == null && i < rows.getAdapter().getCount(); i++) {
            View v = rows.getAdapter().getView(i, null, rows);
            if (shows(v, des)) item = v;
        }
        assertNotNull(item);
        item.findViewById(R.id.tv_finish_event).performClick();
        // Finishing without a result text is refused with a toast.
        assertEquals("请输入巡护事件完成情况", ShadowToast.getTextOfLatestToast());
        ((EditText) item.findViewById(R.id.et_send_result)).setText("已清理完毕");
        item.findViewById(R.id.tv_finish_event).performClick();
        // Finishing moves flowStatus to "2" and stores the typed text as result.
        waitFor("result stored", () -> "2".equals(event(des).getString("flowStatus")));
        assertEquals("已清理完毕", event(des).getString("result"));
        waitFor("hub told of the change", () -> hub.findViewById(R.id.v_main_task_dot).getVisibility() == View.VISIBLE);
        // The push goes to the newest event list (the ranger's history screen made one after the admin's).
        ShowHistoryFragment newest = ReflectionHelpers.getField(ShowHistoryFragment.mHandler, "this$0");
        // The fragment's private historyList holds raw maps, and the row counts as updated once
        // its eventDes matches and flowStatus is "2".
        waitFor("row updated", () -> ((List<Map>) ReflectionHelpers.getField(newest, "historyList")).stream()
                .anyMatch(m -> des.equals(m.get("eventDes")) && "2".equals(m.get("flowStatus"))));
    }

    @Test
    public void tappingAnEventAfterAnOfflineLoginSaysSoInsteadOfCrashing() throws Exception {
        String des = "山火隐患 " + UUID.randomUUID();
        reportedByRanger(des);
        loginAs("admin", "admin123");
        PatrolMainActivity hub = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        click(hub, R.id.rb_main_task);
        // The list is read from the admin's history fragment while the network is still up.
        RecyclerView list = (RecyclerView) part(hub, ShowHistoryFragment.class).getView().findViewById(R.id.historyListView);
        waitFor("reported event listed", () -> row(list, des) != null);

        // A null active network makes the next login fall back to offline mode.
        shadowOf((android.net.ConnectivityManager) hub.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        loginAs("admin", "admin123");
        // The offline login is recorded in login_status, and the rest of the test depends on it.
        assertEquals("离线", hub.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", ""));
        // Toasts are reset so that the toast checked next can only come from the click.
        ShadowToast.reset();
        row(list, des).performClick();
        waitFor("offline toast", () -> "离线登录无法使用此功能!".equals(ShadowToast.getTextOfLatestToast()));
        // The notice history says so too, and closes its loading dialog.
        ShadowToast.reset();
        HistoryMessageActivity notices = Robolectric.buildActivity(HistoryMessageActivity.class).setup().get();
        assertEquals("离线登录无法使用此功能!", ShadowToast.getTextOfLatestToast());
        // The screen's private loading dialog must be dismissed after the offline notice.
        assertFalse(ReflectionHelpers.<android.app.ProgressDialog>getField(notices, "mDialog").isShowing());
    }

    @Test
    public void raisesCallWarningWithPhotos() throws Exception {
        loginAs("ranger", "ranger123");
        PatrolMenuActivity menu = Robolectric.buildActivity(PatrolMenuActivity.class, new Intent().putExtra("type", "1")).setup().get();
        // The route and fix are written after the menu exists but before the form opens, so the
        // form reads them when it starts.
        onRoute(menu);
        click(menu, R.id.layout4);
        CallWarningActivity form = follow(menu, CallWarningActivity.class);
        click(form, R.id.callwarningup);
        assertEquals("请填写描述或者上传一张及以上的图片或视频", ShadowToast.getTextOfLatestToast());

        String des = "发现明火 " + UUID.randomUUID();
        type(form, R.id.et_describe, des);
        // The fire option decides warnType, which is checked below as the fire label.
        click(form, R.id.rb_fire);
        pickPhotos(form, R.id.rv_image_or_video, photo(), photo());
        click(form, R.id.callwarningup);
        waitFor("warning stored", () -> warning(des) != null);
        waitFor("form closed", form::isFinishing);
        JSONObject w = warning(des);
        assertEquals("火情", w.getString("warnType"));
        assertEquals("2", w.getString("userId"));
        // warnStatus 0 means the warning is still open, and userId "2" is the ranger.
        assertEquals(0, w.getIntValue("warnStatus"));
        assertEquals(2, w.getJSONArray("pics").size());
        for (Object name : w.getJSONArray("pics")) {
            File uploaded = server.dataDir.resolve("spt/dataServer/eventPic/hbh/" + name).toFile();
            waitFor("picture uploaded", uploaded::exists);
        }

        // Without a position the first submit is refused; the second, after the place is collected, uploads the names it sends.
        GPSService.mlongitude = GPSService.mlatitude = 0;
        click(menu, R.id.layout4);
        CallWarningActivity again = follow(menu, CallWarningActivity.class);
        String des2 = "发现烟雾 " + UUID.randomUUID();
        type(again, R.id.et_describe, des2);
        pickPhotos(again, R.id.rv_image_or_video, photo());
        click(again, R.id.callwarningup);
        assertEquals("获取位置信息失败，请采集位置信息", ShadowToast.getTextOfLatestToast());
        // Collecting the place on the map gives the form a position, and then the same submit
        // succeeds.
        click(again, R.id.tv_location);
        answer(again, CollectionLocationsActivity.class, map -> {
            map.onMapClick(new LatLng(26.1502, 119.2105));
            click(map, R.id.tv_menu_two);
        });
        click(again, R.id.callwarningup);
        waitFor("second warning stored", () -> warning(des2) != null);
        // The picture name comes from the stored second record, so the upload check follows
        // whatever name the form sent.
        String name = warning(des2).getJSONArray("pics").getString(0);
        waitFor("its picture uploaded", server.dataDir.resolve("spt/dataServer/eventPic/hbh/" + name).toFile()::exists);
    }

    @Test
    public void dutyOfficerClosesCallWarningFromHistory() throws Exception {
        loginAs("ranger", "ranger123");
        String des = "巡护员被困 " + UUID.randomUUID();
        // The warning is created straight through the API as the ranger, with an empty address and
        // no pictures.
        JSONObject body = new JSONObject();
        body.put("userId", "2");
        body.put("warnType", "人身安全");
        body.put("x", 119.21);
        body.put("y", 26.15);
        body.put("z", 0);
        body.put("address", "");
        body.put("description", des);
        body.put("pics", "");
        // The body is a JSONObject, not a String, so it is sent as JSON.
        call("POST", "api/warn/callWarning", body, token());

        loginAs("admin", "admin123");
        PatrolMainActivity hub = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        click(hub, R.id.rb_main_task);
        CallWarningHistoryFragment history = part(hub, CallWarningHistoryFragment.class);
        RecyclerView list = (RecyclerView) history.getView().findViewById(R.id.historyListView);
        waitFor("open warning listed", () -> row(list, des) != null);
        row(list, des).performClick();
        CallWarningDetailActivity detail = follow(hub, CallWarningDetailActivity.class);
        // An open warning shows the in-progress label on the detail screen.
        assertEquals("进行中", text(detail, R.id.tv_type));
        type(detail, R.id.result, "已联系巡护员，人员安全");
        click(detail, R.id.detailbt);
        waitFor("closed", detail::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        JSONObject w = warning(des);
        assertEquals(1, w.getIntValue("warnStatus"));
        assertEquals("已联系巡护员，人员安全", w.getString("warnResult"));
        // operaterUserId "1" is the admin who closed the warning, and warnStatus becomes 1.
        assertEquals("1", w.getString("operaterUserId"));
        // Once closed, the warning leaves the open list that is currently shown.
        waitFor("closed warning leaves the open list", () -> row(list, des) == null);
        // Switching to the handled tab reloads the list, and there the warning shows the finished
        // label.
        history.getView().findViewById(R.id.radioButton_true).performClick();
        waitFor("closed warning in the handled list", () -> row(list, des) != null && shows(row(list, des), "完结"));
    }

    @Test
    public void reportsDeviceFaultWithPhotos() throws Exception {
        loginAs("ranger", "ranger123");
        service(com.britelin.spt.mobile.service.LHLocationServices.class);
        fix(119.3123, 26.0912);
        // Menu type "2" is the variant whose tile layout14 opens the fault form.
        PatrolMenuActivity menu = Robolectric.buildActivity(PatrolMenuActivity.class, new Intent().putExtra("type", "2")).setup().get();
        click(menu, R.id.layout14);
        FaultEscalationActivity form = follow(menu, FaultEscalationActivity.class);
        click(form, R.id.upbt);
        // Submitting opens a confirmation dialog. Only its tv_ok button actually sends the form,
        // and an empty device name is refused at that point.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals("请输入设备名称", ShadowToast.getTextOfLatestToast());

        String name = "虫情测报灯-" + UUID.randomUUID();
        type(form, R.id.nameid, name);
        type(form, R.id.remark, "连续两天无数据回传");
        type(form, R.id.jianyi, "检查太阳能供电");
        pickPhotos(form, R.id.patimg, photo());
        click(form, R.id.upbt);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        JSONObject[] fault = new JSONObject[1];
        // A one-element array lets the lambda keep the row it found, because a lambda can only
        // capture effectively final locals.
        waitFor("fault stored", () -> (fault[0] = server.store.find("faults", f -> name.equals(f.getString("equipName")))) != null);
        waitFor("form closed", form::isFinishing);
        assertEquals("故障清单提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", fault[0].getString("operater"));
        assertEquals("连续两天无数据回传", fault[0].getString("reason"));
        // The stored lon and lat must equal the fix given at the start, joined here as
        // "119.3123/26.0912".
        assertEquals("119.3123/26.0912", fault[0].getString("lon") + "/" + fault[0].getString("lat"));
        // Saving a fault also creates a pmcTasks row whose warnId is the fault's id.
        assertNotNull(server.store.find("pmcTasks", t -> fault[0].getString("id").equals(t.getString("warnId"))));
        // server.picture turns the stored photo entry into a path under the data directory.
        File uploaded = server.dataDir.resolve(server.picture(fault[0].getJSONArray("photos").getString(0))).toFile();
        waitFor("picture uploaded", uploaded::exists);

        // A picture that does not reach the server is reported after the form has closed.
        click(menu, R.id.layout14);
        FaultEscalationActivity second = follow(menu, FaultEscalationActivity.class);
        type(second, R.id.nameid, name + "-2");
        type(second, R.id.remark, "外壳破损");
        type(second, R.id.jianyi, "更换外壳");
        String lost = photo();
        pickPhotos(second, R.id.patimg, lost);
        // The picture is deleted after it is picked but before the submit, so its upload cannot
        // read the file.
        new File(lost).delete();
        click(second, R.id.upbt);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        waitFor("second form closed", second::isFinishing);
        // The form still closes, and the upload failure toast appears only afterwards.
        waitFor("upload failure shown", () -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void browsesOwnFaultReportsInTheTaskTab() throws Exception {
        loginAs("ranger", "ranger123");
        String name = "红外相机-" + UUID.randomUUID();
        Files.createDirectories(server.dataDir.resolve("spt/dataServer/eventPic/hbh"));
        // The PNG is written at the exact path the form body names (eventPic/hbh/f1.png), so the
        // detail screen can load that picture.
        Files.write(server.dataDir.resolve("spt/dataServer/eventPic/hbh/f1.png"), PNG);
        // Each value is URL-encoded in UTF-8. handle is sent empty, and operater=2 makes the fault
        // the ranger's own.
        String form = "equipName=" + URLEncoder.encode(name, "UTF-8") + "&deviceType=" + URLEncoder.encode("红外相机", "UTF-8")
                + "&level=" + URLEncoder.encode("电源故障", "UTF-8") + "&reason=" + URLEncoder.encode("无法开机", "UTF-8")
                + "&handle=&grade=" + URLEncoder.encode("严重故障", "UTF-8") + "&operater=2&photo=eventPic/hbh/f1.png&platFormId=1";
        // A String body makes call send this as form-urlencoded.
        call("POST", "api/pmc/warn/save", form, token());

        PatrolMainActivity hub = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        click(hub, R.id.rb_main_task);
        FaultReportingFragment faults = part(hub, FaultReportingFragment.class);
        RecyclerView list = (RecyclerView) faults.getView().findViewById(R.id.historyListView);
        waitFor("fault listed", () -> row(list, name) != null);
        row(list, name).performClick();
        FaultEscalationEchoActivity echo = follow(hub, FaultEscalationEchoActivity.class);
        assertEquals(name, text(echo, R.id.equipName));
        assertEquals("严重故障", text(echo, R.id.grade));
        assertEquals("无法开机", text(echo, R.id.remark));
        RecyclerView pics = laidOut((RecyclerView) echo.findViewById(R.id.patimg));
        // The one photo in the record gives exactly one item in the detail screen's picture grid.
        assertEquals(1, pics.getAdapter().getItemCount());
    }

    @Test
    public void savesEventOfflineAndUploadsItLater() throws Exception {
        loginAs("ranger", "ranger123");
        PatrolMainActivity hub = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        onRoute(hub);
        // The offline event form is opened from the hub through MapJobsTest.mine.
        TourEventActivity form = MapJobsTest.mine(hub, R.id.tv_main_tour_event, TourEventActivity.class);
        click(form, R.id.saveTextView);
        // A form with neither a picture nor a description is refused with a toast.
        assertEquals("请添加图片或者填写描述，不能全部为空", ShadowToast.getTextOfLatestToast());

        String des = "界碑损坏 " + UUID.randomUUID();
        type(form, R.id.describeEditText, des);
        click(form, R.id.cameraImageView);
        Intent picker = started(form, SelectPhotoActivity.class);
        String pic = photo();
        // The photo extra is the same bracketed list that pickPhotos produces, holding one path.
        shadowOf(form).receiveResult(picker, 200, new Intent().putExtra("photo", "[" + pic + "]"));
        // Services the hub started earlier are cleared, so the next started service must come from
        // the save.
        shadowOf(form).clearStartedServices(); // those the hub started
        click(form, R.id.saveTextView);
        Intent upload = shadowOf(form).getNextStartedService();
        assertEquals(UploadXunHuInfoService.class.getName(), upload.getComponent().getClassName());
        // Robolectric does not run started services on its own, so the upload service is created
        // from the recorded Intent.
        Robolectric.buildService(UploadXunHuInfoService.class, upload).create();
        waitFor("event uploaded", () -> event(des) != null);
        JSONObject ev = event(des);
        // The event is stored with the normal eventType, and its picture is named by the file's
        // base name.
        assertEquals("正常", ev.getString("eventType"));
        assertEquals(new File(pic).getName(), ev.getJSONArray("eventPics").getString(0));
        File uploaded = server.dataDir.resolve("spt/dataServer/eventPic/hbh/" + new File(pic).getName()).toFile();
        waitFor("picture uploaded", uploaded::exists);
    }

    @Test
    public void reportsAnimalCollectionWithAPictureItIdentifies() throws Exception {
        loginAs("admin", "admin123");
        PatrolMenuActivity menu = Robolectric.buildActivity(PatrolMenuActivity.class, new Intent().putExtra("type", "1")).setup().get();
        onRoute(menu);
        click(menu, R.id.layout);
        NewEventActivity form = follow(menu, NewEventActivity.class);
        Spinner kinds = (Spinner) form.findViewById(R.id.lxSpinner);
        // The classification is chosen by its label. If no item matches, the selection stays as it
        // was.
        for (int i = 0; i < kinds.getCount(); i++) if ("动植物采集".equals(kinds.getItemAtPosition(i))) kinds.setSelection(i);
        // Idling the main looper lets the spinner's selection listener run and switch the form's
        // layout.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.old_acquisition_layout).getVisibility());
        click(form, R.id.eventbt);
        // The animal collection kind is refused until at least one identification file is added.
        assertEquals("必须添加至少一个识别文件!", ShadowToast.getTextOfLatestToast());

        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        String tag = UUID.randomUUID().toString().substring(0, 8);
        // A species image is copied into DCIM with the random tag in its name, so the gallery can
        // find it below and the name is unique.
        Files.copy(server.dataDir.resolve("species/SP-bx.png"), new File(dcim, "bx-" + tag + ".png").toPath());
        RecyclerView grid = laidOut((RecyclerView) form.findViewById(R.id.activity_fomoustreesentry_recyclerView));
        grid.getChildAt(0).findViewById(R.id.iv_event).performClick();
        ((View) ReflectionHelpers.getField(form, "contentView")).findViewById(R.id.button_picture).performClick();
        answer(form, SelectPhotoActivity.class, picker -> {
            // The picker's private mPaths list is read to find the index of the tagged file, and
            // only the items at matching indexes are clicked.
            List<String> paths = ReflectionHelpers.getField(picker, "mPaths");
            GridView gallery = (GridView) picker.findViewById(R.id.gv_photos);
            for (int i = 0; i < paths.size(); i++) if (paths.get(i).contains(tag)) gallery.performItemClick(null, i, 0);
            click(picker, R.id.tv_menu_two);
        });
        // The grid has 2 items after one picture and 3 after the video, so each added file adds
        // one item.
        assertEquals(2, laidOut(grid).getAdapter().getItemCount());
        waitFor("identified", () -> "白鹇".equals(((TextView) form.findViewById(R.id.aat_name)).getText().toString()));
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        // Registering a resolver for the video capture Intent lets the form find a camera app to
        // start.
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE), camera);
        grid.getChildAt(1).findViewById(R.id.iv_event).performClick();
        ((View) ReflectionHelpers.getField(form, "contentView")).findViewById(R.id.button_shooting).performClick();
        File video = File.createTempFile("video", ".mp4");
        // The activity started next is answered with RESULT_OK and a file URI to an empty temp
        // video.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(video)));
        assertEquals(3, laidOut(grid).getAdapter().getItemCount());

        String name = "树冠层活动，约十只 " + tag;
        type(form, R.id.remark, name);
        click(form, R.id.eventbt);
        JSONObject[] row = new JSONObject[1];
        // The acquisitions list is searched first, and collections is the fallback. orElse runs
        // the fallback search on every poll, even when a row is found.
        waitFor("collection stored", () -> (row[0] = server.store.list("acquisitions", a -> a.toJSONString().contains(name)).stream()
                .findFirst().orElse(server.store.find("collections", a -> a.toJSONString().contains(name)))) != null);
        waitFor("form closed", form::isFinishing);
        assertEquals("动植物采集事件提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", row[0].getString("userId"));
        // The pattern matches /spt/collect/, then one or more slashes, then an alphanumeric .png
        // name, for example "/spt/collect//ab12.png".
        java.util.regex.Matcher pics = java.util.regex.Pattern.compile("/spt/collect/+[A-Za-z0-9]+\\.png").matcher(row[0].toJSONString());
        assertTrue(pics.find());
        do {
            // Dropping the leading slash and collapsing repeated slashes turns
            // "/spt/collect//ab12.png" into "spt/collect/ab12.png" under the data directory. The
            // do-while checks the first match and then each later one.
            assertTrue(server.dataDir.resolve(pics.group().substring(1).replaceAll("/+", "/")).toFile().exists());
        } while (pics.find());

        // The collection table shows its one picked picture in place of the add tile.
        AcquisitionTableActivity table = Robolectric.buildActivity(AcquisitionTableActivity.class).setup().get();
        RecyclerView tiles = laidOut((RecyclerView) table.findViewById(R.id.activity_fomoustreesentry_recyclerView));
        // The table's first tile is tapped, and the picker's reply comes back with result code 201
        // and a "path" extra.
        tiles.getChildAt(0).findViewById(R.id.iv_event).performClick();
        String picked = new File(dcim, "bx-" + tag + ".png").getPath();
        InspectJobsTest.answer(table, SelectPhotoActivity.class, 201, new Intent().putExtra("path", picked));
        // After one pick, the adapter's list holds exactly that path.
        assertEquals(java.util.Collections.singletonList(picked), ((EventAdapter) tiles.getAdapter()).getmList());
    }

    /** The admin's report form with another classification chosen in its first spinner. */
    static NewEventActivity formOfKind(String kind) {
        // This logs in as the admin, sets the route and fix, opens the report form, and selects
        // the kind by its label, the same as the animal collection test.
        loginAs("admin", "admin123");
        PatrolMenuActivity menu = Robolectric.buildActivity(PatrolMenuActivity.class, new Intent().putExtra("type", "1")).setup().get();
        onRoute(menu);
        click(menu, R.id.layout);
        NewEventActivity form = follow(menu, NewEventActivity.class);
        Spinner kinds = (Spinner) form.findViewById(R.id.lxSpinner);
        for (int i = 0; i < kinds.getCount(); i++) if (kind.equals(kinds.getItemAtPosition(i))) kinds.setSelection(i);
        // The looper is idled so the layout for the chosen kind is shown before the form is
        // returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return form;
    }

    static JSONObject anyRow(String table, String text) {
        // This matches any row whose serialized JSON contains the text, whatever field holds it,
        // and gives null when none does.
        return server.store.find(table, r -> r.toJSONString().contains(text));
    }

    @Test
    public void reportsPestEventFromTheSameForm() throws Exception {
        NewEventActivity form = formOfKind("病虫害事件");
        assertEquals(View.VISIBLE, form.findViewById(R.id.old_pestup_layout).getVisibility());
        click(form, R.id.eventbt);
        // The pest kind is refused until at least one picture is added.
        assertEquals("病虫害事件提交必须添加至少一张图片!", ShadowToast.getTextOfLatestToast());

        String remark = "松针大面积发黄 " + UUID.randomUUID();
        type(form, R.id.puexplain, remark);
        pickPhotos(form, R.id.rv_image_or_video, photo());
        click(form, R.id.eventbt);
        waitFor("pest report stored", () -> anyRow("pestLogs", remark) != null);
        waitFor("form closed", form::isFinishing);
        // The pest picture path is found in the stored row with a pattern that works like the
        // collection one, but under /spt/pest/.
        java.util.regex.Matcher pic = java.util.regex.Pattern.compile("/spt/pest/+[A-Za-z0-9]+\\.png").matcher(anyRow("pestLogs", remark).toJSONString());
        assertTrue(pic.find());
        // The leading slash is removed and repeated slashes are collapsed before the path is
        // resolved in the data directory.
        File uploaded = server.dataDir.resolve(pic.group().substring(1).replaceAll("/+", "/")).toFile();
        waitFor("picture uploaded", uploaded::exists);
    }

    @Test
    public void reportsDiseaseSourceWithCountingAndExceptionSubForms() throws Exception {
        NewEventActivity form = formOfKind("疫病疫源");
        assertEquals(View.VISIBLE, form.findViewById(R.id.old_disease_source_layout).getVisibility());
        String species = "野猪-" + UUID.randomUUID().toString().substring(0, 8);
        // The "yes" option opens the counting sub-form, and answer passes its result back to the
        // main form.
        click(form, R.id.diseasesource_yes);
        answer(form, AddCountingActivity.class, counting -> {
            click(counting, R.id.eventbt);
            // The counting form needs a name and a live count. Submitting it empty shows this
            // toast, and the screen stays open.
            assertEquals("请填写名称和活体数量!", ShadowToast.getTextOfLatestToast());
            type(counting, R.id.speciesName, species);
            type(counting, R.id.livingnum, "6");
            type(counting, R.id.deathnum, "1");
            click(counting, R.id.eventbt);
        });
        // The "no" option opens the exception sub-form for the same species.
        click(form, R.id.diseasesource_no);
        answer(form, ExceptionReportingActivity.class, exception -> {
            type(exception, R.id.speciesName, species);
            type(exception, R.id.et_symptoms, "口鼻溃烂");
            click(exception, R.id.eventbt);
        });
        click(form, R.id.eventbt);
        waitFor("disease source stored", () -> anyRow("plagues", species) != null);
        waitFor("form closed", form::isFinishing);
        assertEquals("事件提交成功", ShadowToast.getTextOfLatestToast());
        // The symptoms typed in the exception sub-form end up in the same plagues row as the
        // species.
        assertTrue(anyRow("plagues", species).toJSONString().contains("口鼻溃烂"));
    }
}
