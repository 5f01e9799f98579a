/*
 * These tests drive the app's screens and services under Robolectric and check both what the
 * screens show and which records reached the server's store. A typical test logs in, feeds GPS
 * fixes through PatrolBase's fix, signs in on a route, then waits for rows in server collections
 * such as gps, signs, pointChecks and reports, or for list rows and dialogs on screen. The helpers
 * rows, pick, fragment and assign back the tests: they wait for a list's row count, confirm a date
 * picker, find a nested fragment, and post a plan over HTTP. Some tests read or reset static
 * fields directly (GaodeMapFragment.mListPoint, PatrolService's task, SocketService.session),
 * since that state lives in the classes rather than in one screen.
 */
package com.britelin.spt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.activity.DispatchHistoryActivity;
import com.britelin.spt.mobile.activity.HistoryActivity;
import com.britelin.spt.mobile.activity.HistoryMessageActivity;
import com.britelin.spt.mobile.activity.InspectReport.PatrolSummaryActivity;
import com.britelin.spt.mobile.activity.InspectReport.ReportDetailsActivity;
import com.britelin.spt.mobile.activity.LoginActivity;
import com.britelin.spt.mobile.activity.MainActivity;
import com.britelin.spt.mobile.activity.OSmdroidActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.PointShowHistoryActivity;
import com.britelin.spt.mobile.activity.SOSActivity;
import com.britelin.spt.mobile.activity.SignInActivity;
import com.britelin.spt.mobile.clander.AttendanceActivity;
import com.britelin.spt.mobile.db.GPSPointDBTools;
import com.britelin.spt.mobile.entity.Organizes;
import com.britelin.spt.mobile.fragment.GaodeMapFragment;
import com.britelin.spt.mobile.fragment.PatrolTaskFragment;
import com.britelin.spt.mobile.fragment.PointShowHistoryFragment;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.PatrolService;
import com.britelin.spt.mobile.service.SocketService;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimerTask;

/** GPS recording and upload, sign-in and attendance, plans, point history, reports, SOS and the older home. */
public class PatrolJobsTest extends PatrolBase {

    /**
     * Waits until the list has an adapter with exactly count rows, so a count of 0 also needs the
     * adapter set and an unset list is not taken for an empty one.
     */
    static void rows(ListView list, int count) {
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    @Test
    public void recordsFixesOnTheSignedRouteAndUploadsThem() {
        Context app = RuntimeEnvironment.getApplication();
        loginAs("ranger", "ranger123");
        // The service must already be listening; otherwise the fix below reaches no GPSService
        // listener and no refusal toast appears.
        startGpsService();
        // Before any sign-in the fix is refused with a toast, and nothing is written to the local
        // GPS table.
        fix(119.2031, 26.1431);
        waitFor("not signed", () -> "没有签到，暂时无法上传gps数据！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(GPSPointDBTools.getGPS(app).isEmpty());

        // The route sign-in stores the task id in the user_info preferences, which is read further
        // down to pick this run's records.
        signOnRoute("西岭巡护线-XH-002");
        GaodeMapFragment.mListPoint.clear(); // the stakes a fresh process has not loaded yet
        // Opening the hub makes the map reload the route's stakes into the list cleared above; the
        // next wait depends on it.
        hub();
        // A fix is checked against the stakes the map has loaded for the route.
        waitFor("route stakes", () -> GaodeMapFragment.mListPoint.stream().anyMatch(p -> "201".equals(p.getString("pointId"))));
        // fix advances its clock by 60000 ms per call, so these two fixes are a minute apart and
        // both pass the listeners' minimum interval; they lie 0.0018 degrees apart in each axis.
        fix(119.2033, 26.1433);
        fix(119.2051, 26.1451);
        String task = app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("task_id", "");
        // A service's own upload timer may send them first; each fix is kept until the server has it.
        waitFor("fixes kept", () -> server.store.list("gps", r -> task.equals(r.getString("taskId"))).size() + GPSPointDBTools.getGPS(app).size() >= 2);
        // A fix near stake 201 must also produce a point check on the server for this task and
        // that stake.
        waitFor("stake reached", () -> server.store.find("pointChecks", r -> task.equals(r.getString("taskId")) && "201".equals(r.getString("pointId"))) != null);

        ((TimerTask) ReflectionHelpers.getStaticField(PatrolService.class, "task")).run();
        // An empty local table means every kept fix was sent and then deleted.
        waitFor("uploaded and deleted", () -> GPSPointDBTools.getGPS(app).isEmpty());
        List<JSONObject> sent = server.store.list("gps", r -> task.equals(r.getString("taskId")));
        // Longitudes are matched by prefix because the stored text may carry more digits; userId 2
        // is the id the sign records carry for the ranger in these tests.
        assertTrue(sent.stream().anyMatch(r -> r.getString("lon").startsWith("119.2051") && "2".equals(r.getString("userId"))));
        assertTrue(sent.stream().anyMatch(r -> r.getString("lon").startsWith("119.2033")));
    }

    @Test
    public void signsInAtTheStationOnlyAndShowsTheAttendance() {
        loginAs("ranger", "ranger123");
        service(com.britelin.spt.mobile.service.LHLocationServices.class);
        fix(119.2031, 26.1431); // about 900 m from 西岭保护站 (500 m allowed)
        // Status 上班 needs no route, so no route dialog is awaited.
        SignInActivity far = sign("上班", null);
        // The hint view is private to the screen, so it is read by reflection.
        TextView hint = ReflectionHelpers.getField(far, "mHintTV");
        assertTrue(hint.getText().toString().startsWith("你偏离签到位置"));
        assertTrue(hint.isShown());

        // This fix lies inside the allowed distance of the station, so the same sign-in now
        // succeeds and the screen finishes.
        fix(119.2103, 26.1503);
        SignInActivity near = sign("上班", null);
        waitFor("signed at the station", near::isFinishing);
        // No new fix is given, so the route sign-in is made at the same position as the station
        // sign-in.
        signOnRoute("东山巡护线-XH-001");
        // Both sign-ins made at the second position are selected by the user and the exact
        // coordinates.
        List<JSONObject> signs = server.store.list("signs", r -> "2".equals(r.getString("userId")) && "119.2103".equals(r.getString("lon")) && "26.1503".equals(r.getString("lat")));
        assertEquals(2, signs.size());
        // The route sign-in carries signStatus 1 and a plan whose polygon is p1.
        assertTrue(signs.stream().anyMatch(r -> "1".equals(r.getString("signStatus")) && "p1".equals(server.store.byId("plans", r.getString("planId")).getString("polygonId"))));

        MainActivity home = home();
        click(home, R.id.rl_sign_history);
        AttendanceActivity attendance = follow(home, AttendanceActivity.class);
        ListView records = (ListView) attendance.findViewById(R.id.lv_records);
        assertEquals(3, records.getAdapter().getCount()); // the login's status and the two sign-ins
        // The third row is the route sign-in, whose text ends with its status.
        assertTrue(String.valueOf(records.getAdapter().getItem(2)).endsWith("巡护"));
        assertEquals("本月签到 3 次", ((TextView) attendance.findViewById(R.id.tv_summary)).getText().toString());
    }

    @Test
    public void asksTheServerForTheSignPointWhenNoStationIsKnown() {
        loginAs("ranger", "ranger123");
        // With no stations stored locally, the sign-in screen has to fetch the sign point from the
        // server.
        DataSupport.deleteAll(Organizes.class);
        service(com.britelin.spt.mobile.service.LHLocationServices.class);
        fix(119.2200, 26.1600);
        SignInActivity far = sign("上班", null);
        TextView hint = ReflectionHelpers.getField(far, "mHintTV");
        // The fetch is asynchronous, so the refusal hint is awaited rather than read at once.
        waitFor("refused by the fetched sign point", () -> hint.getText().toString().startsWith("你偏离签到位置"));
        // No sign record exists at this position, so the refused sign-in sent nothing.
        assertEquals(0, server.store.list("signs", r -> r.getString("lon") != null && r.getString("lon").startsWith("119.22")).size());
    }

    @Test
    public void listsPlansOnTheMinePageAndInstructionsOnlineAndOffline() throws Exception {
        loginAs("admin", "admin123");
        PatrolMainActivity hub = hub();
        click(hub, R.id.rb_main_mine);
        // The plans list is a fragment of the 我的 page held in fl_main_plans.
        PatrolTaskFragment plans = (PatrolTaskFragment) hub.getSupportFragmentManager().findFragmentById(R.id.fl_main_plans);
        ListView list = (ListView) plans.getView().findViewById(R.id.historyListView);
        rows(list, 1);
        assertNotNull(find(list, "东山巡护线"));

        // The admin's plan list grows by one once this plan is posted with userId 1 and polygon
        // p2.
        assign("1", "p2", "临时增援西岭");
        // The fragment does not see the new plan until it is refreshed.
        plans.onRefresh();
        rows(list, 2);
        assertNotNull(find(list, "西岭巡护线"));

        MainActivity home = home();
        click(home, R.id.rl_patrol_task);
        DispatchHistoryActivity online = follow(home, DispatchHistoryActivity.class);
        // The older home's task screen lists the same two plans while online.
        rows((ListView) online.findViewById(R.id.historyListView), 2);

        // A null active network makes the device look offline to the app.
        shadowOf((ConnectivityManager) hub.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Logging in again while offline marks the login status as 离线 in the preferences.
        loginAs("admin", "admin123");
        assertEquals("离线", hub.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", ""));
        MainActivity offlineHome = home();
        click(offlineHome, R.id.rl_patrol_task);
        DispatchHistoryActivity offline = follow(offlineHome, DispatchHistoryActivity.class);
        rows((ListView) offline.findViewById(R.id.historyListView), 2); // kept from the last online list
    }

    /** The platform gives a user a route (POST /api/patrol/plans), as the web side does. */
    static JSONObject assign(String userId, String polygonId, String description) throws Exception {
        // Posts the plan as the platform's web side would, straight to the server rather than
        // through the app.
        HttpURLConnection c = (HttpURLConnection) new URL(standin.StandIn.BASE + "api/patrol/plans").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // The request body is written and its stream closed before the response is read, which
        // sends the request.
        try (OutputStream os = c.getOutputStream()) {
            os.write(new JSONObject().fluentPut("userId", userId).fluentPut("polygonId", polygonId).fluentPut("startDate", "2026-01-01")
                    .fluentPut("endDate", "2031-12-31").fluentPut("description", description).toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        // Callers read the new plan's id from the data object of this parsed reply.
        return JSONObject.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void browsesPointHistoryByDateRange() {
        loginAs("ranger", "ranger123");
        service(com.britelin.spt.mobile.service.LHLocationServices.class);
        // A fix is given before signing in so the route sign-in has a position.
        fix(119.2104, 26.1504);
        signOnRoute("东山巡护线-XH-001");

        PatrolMainActivity hub = hub();
        click(hub, R.id.rb_main_task);
        // The track page may be nested inside another fragment, so it is searched for with the
        // recursive helper and awaited.
        waitFor("track page", () -> fragment(hub.getSupportFragmentManager(), PointShowHistoryFragment.class) != null);
        View page = fragment(hub.getSupportFragmentManager(), PointShowHistoryFragment.class).getView();
        ListView tab = (ListView) page.findViewById(R.id.historyListView);
        rows(tab, 0); // the last week up to yesterday
        page.findViewById(R.id.rl_start_time).performClick();
        // This date dialog is the app's own layout with ui_dp_date and ui_tv_date_ok, not a
        // platform DatePickerDialog.
        DatePicker picker = (DatePicker) dialog().findViewById(R.id.ui_dp_date);
        // Months count from 0 here, so 3 is the fourth month; this earlier start brings the one
        // older record into range.
        picker.updateDate(2024, 3, 30);
        dialog().findViewById(R.id.ui_tv_date_ok).performClick();
        rows(tab, 1);
        assertNotNull(find(tab, "任务桩点: 4"));

        MainActivity home = home();
        click(home, R.id.rl_history_point);
        PointShowHistoryActivity history = follow(home, PointShowHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.historyListView);
        rows(list, 1);
        // The older history screen uses a platform DatePickerDialog, hence pick instead of the
        // custom dialog.
        pick(history, R.id.rl_start_time, 2024, 3, 30);
        rows(list, 2);
        assertNotNull(find(list, "2024-05-01"));
        assertNotNull(find(list, "核查桩点: 2"));
        // An end date before the start gives no rows, and the screen shows its no-data view.
        pick(history, R.id.rl_end_time, 2024, 3, 1); // the end before the start
        rows(list, 0);
        assertEquals(View.VISIBLE, history.findViewById(R.id.ll_no_data).getVisibility());
    }

    /** Opens the date picker of the view and sets the date (month 0-based). */
    static void pick(android.app.Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        // Takes the most recent DatePickerDialog, the one the click just opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // The positive button delivers the chosen date to the screen's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so work posted by the date callback completes before the caller
        // checks the list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first fragment of the type, checking each fragment
     * before its children; null when none matches.
     */
    static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            // Only added fragments are searched for children.
            T inner = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    @Test
    public void fillsInTheSummaryOfAPatrolReport() throws Exception {
        loginAs("ranger", "ranger123");
        service(com.britelin.spt.mobile.service.LHLocationServices.class);
        fix(119.2105, 26.1505);
        signOnRoute("西岭巡护线-XH-002");
        String task = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("task_id", "");

        PatrolSummaryActivity summary = Robolectric.buildActivity(PatrolSummaryActivity.class).setup().get();
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) summary.findViewById(R.id.psListView);
        // At least two reports are expected: this task's report and the seeded older one.
        waitFor("reports", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        // A start date picked as today leaves out the seeded report of 2024.
        String older = "西岭巡护线 2024-05-01 巡护报告";
        assertNotNull(find(summary.getWindow().getDecorView(), older));
        // The start picker opens with today's date, and confirming it unchanged narrows the list.
        click(summary, R.id.ps_rl_start);
        dialog().findViewById(R.id.ui_tv_date_ok).performClick();
        waitFor("the older report left out", () -> find(summary.getWindow().getDecorView(), older) == null);
        // The report's name comes from the server record for this task, so the test taps whatever
        // name the server gave it.
        String name = server.store.find("reports", r -> task.equals(r.getString("taskId"))).getString("reportname");
        tap(summary.getWindow().getDecorView(), name);
        ReportDetailsActivity details = follow(summary, ReportDetailsActivity.class);
        assertEquals(name, ((TextView) details.findViewById(R.id.rdname)).getText().toString());

        // Posting with an empty summary is refused with a toast and nothing is saved.
        click(details, R.id.rdpost);
        waitFor("refused", () -> "请填写巡护总结".equals(ShadowToast.getTextOfLatestToast()));
        type(details, R.id.rdsummary, "沿西岭巡护线巡查两处桩点");
        type(details, R.id.rdpivot, "西岭1号桩");
        type(details, R.id.rdverdict, "无异常");
        // Attaches one photo through the helper MonitorJobsTest also uses.
        MonitorJobsTest.photos(details, R.id.rd_image, MonitorJobsTest.photo());
        click(details, R.id.rdpost);
        JSONObject saved = server.store.find("reports", r -> task.equals(r.getString("taskId")));
        waitFor("saved", () -> "沿西岭巡护线巡查两处桩点".equals(saved.getString("summary")));
        // The saved pics value names a file that must exist under the server's image folder.
        assertTrue(MonitorJobsTest.uploaded("/imageCamera/" + saved.getString("pics")).isFile());
        assertEquals("西岭1号桩", saved.getString("mainPoints"));
        assertEquals("无异常", saved.getString("conclusion"));
        // A dialog reporting success follows the save.
        waitFor("success", () -> find(dialog(), "编辑成功") != null);

        // Opened again, the screen shows none of the stored photos; a save without new ones keeps their names.
        String pics = saved.getString("pics");
        // A fresh summary screen reopens the same report from the server.
        PatrolSummaryActivity again = Robolectric.buildActivity(PatrolSummaryActivity.class).setup().get();
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) again.findViewById(R.id.psListView);
        waitFor("reports again", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 2);
        tap(again.getWindow().getDecorView(), name);
        ReportDetailsActivity second = follow(again, ReportDetailsActivity.class);
        type(second, R.id.rdverdict, "复查无异常");
        click(second, R.id.rdpost);
        waitFor("saved again", () -> "复查无异常".equals(saved.getString("conclusion")));
        // With no photo chosen on this save, the stored photo names stay as they were.
        assertEquals(pics, saved.getString("pics"));
    }

    @Test
    public void callsAnSosContactAndOpensAPushedRoute() throws Exception {
        // Granting CALL_PHONE lets the contact tap start a call intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        loginAs("ranger", "ranger123");
        MainActivity home = home();
        click(home, R.id.rl_sos_help);
        tap(dialog(), "林业局值班室:05910000000");
        Intent call;
        // Skips any other started intents until the first ACTION_CALL one.
        while ((call = shadowOf(home).getNextStartedActivity()) != null && !Intent.ACTION_CALL.equals(call.getAction())) { }
        assertEquals("tel:05910000000", call.getDataString());

        // The device's notification sound, which SocketService plays for every push.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
        // The session from an earlier connection is remembered so the wait can demand a new one.
        Object earlier = SocketService.session;
        int registered = server.store.list("socketIn", r -> "2".equals(r.getString("userId"))).size();
        service(SocketService.class);
        // Waits for a new connected session and a new socketIn record for user 2, proving the
        // service registered with the server.
        waitFor("push connected", () -> SocketService.session != earlier && SocketService.session != null && SocketService.session.isConnected()
                && server.store.list("socketIn", r -> "2".equals(r.getString("userId"))).size() > registered);
        // Assigning a plan to user 2 makes the server push a message, which SocketService turns
        // into a notification.
        String id = assign("2", "p1", "东山夜间加巡").getJSONObject("data").getString("id");
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("route notification", () -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> "新的巡护路线".equals(shadowOf(n).getContentTitle())));
        Notification n = shadowOf(nm).getAllNotifications().stream().filter(x -> "新的巡护路线".equals(shadowOf(x).getContentTitle())).findFirst().get();
        // The notification's pending intent holds the intent that opens the pushed route; its msg
        // extra carries the plan id.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(open.getStringExtra("msg").contains(id));
        // SOSActivity started with that intent shows the route name and the description given in
        // assign.
        SOSActivity sos = Robolectric.buildActivity(SOSActivity.class, open).setup().get();
        assertEquals("东山巡护线", ((TextView) sos.findViewById(R.id.roadTextView)).getText().toString());
        assertEquals("东山夜间加巡", ((TextView) sos.findViewById(R.id.describeTextView)).getText().toString());
    }

    @Test
    public void thePlatformChoiceOpensTheOlderHomeWhoseTilesWork() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Choosing the platform option before login leads to the older home instead of the hub.
        click(login, R.id.rb_wisdom_platform);
        type(login, R.id.userNameTextView, "ranger");
        type(login, R.id.passwordTextView, "ranger123");
        click(login, R.id.loginButton);
        waitFor("login", login::isFinishing);
        MainActivity home = follow(login, MainActivity.class);
        // Tiles and screens are paired by index; both map tiles open OSmdroidActivity.
        int[] tiles = {R.id.rl_sign, R.id.rl_patrol_event, R.id.rl_history_even, R.id.rl_patrol_task, R.id.rl_history_message,
                R.id.rl_sign_history, R.id.rl_map, R.id.rl_history_point, R.id.rl_patrol_location};
        Class<?>[] screens = {SignInActivity.class, PatrolMainActivity.class, HistoryActivity.class, DispatchHistoryActivity.class,
                HistoryMessageActivity.class, AttendanceActivity.class, OSmdroidActivity.class, PointShowHistoryActivity.class, OSmdroidActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(home, tiles[i]);
            assertNotNull(screens[i].getSimpleName(), started(home, screens[i]));
        }
        // With nothing waiting to upload, the image upload tile shows a dialog saying so.
        click(home, R.id.rl_up_img);
        assertNotNull(find(dialog(), "没有数据可同步！"));
        // The platform choice is stored as 1 under isPatrolOrPlatform in user_info, read here
        // through a new login screen.
        assertEquals(1, Robolectric.buildActivity(LoginActivity.class).setup().get().getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("isPatrolOrPlatform", 0));
    }
}
