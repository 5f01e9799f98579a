/*
 * Drives the hub's mine, settings and map screens against the local server: settings and profile
 * edits, password changes that log the user out, the map home with its stakes, check points,
 * stations and online users, area lookup and typed coordinates, today's stake progress, track
 * replay, the task menus, map tools, offline map downloads, shape import, navigation and the other
 * map screens. Tests log in through the login screen, reach the hub, then act through clicks,
 * through the map page's JavaScript bridge (js) and by recording what the app sends to the page
 * (page, call). Tests that change server rows restore them in a finally block, since the server
 * data is reset only per test class.
 */
package com.britelin.spt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.britelin.spt.mobile.activity.CallWarningActivity;
import com.britelin.spt.mobile.activity.CollectionTask.CollectionTaskActivity;
import com.britelin.spt.mobile.activity.FaultEscalationActivity;
import com.britelin.spt.mobile.activity.Fire.FireEventsReportedActivity;
import com.britelin.spt.mobile.activity.MapTypeActivity;
import com.britelin.spt.mobile.activity.NewEventActivity;
import com.britelin.spt.mobile.activity.PatrolMenuActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.ApplyFlight.FlightRegistrationActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.ApplyFlight.FlyApplyActivity;
import com.britelin.spt.mobile.activity.sssActivity;
import com.britelin.spt.mobile.activity.DataImportActivity;
import com.britelin.spt.mobile.activity.DataManagementActivity;
import com.britelin.spt.mobile.activity.MainActivity;
import com.britelin.spt.mobile.activity.NavigationInterfaceActivity;
import com.britelin.spt.mobile.activity.DigiMapActivity;
import com.britelin.spt.mobile.activity.PlatformMapActivity;
import com.britelin.spt.mobile.activity.EdilonlatGotoActivity;
import com.britelin.spt.mobile.activity.InfoEditActivity;
import com.britelin.spt.mobile.activity.LoginActivity;
import com.britelin.spt.mobile.activity.MyActivity;
import com.britelin.spt.mobile.activity.MyInfoActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.SettingsActivity;
import com.britelin.spt.mobile.db.ChatHistoryDBTools;
import com.britelin.spt.mobile.entity.CulturalRelics;
import com.britelin.spt.mobile.entity.MapMarkTable;
import com.britelin.spt.mobile.entity.PatrolLineTable;
import com.britelin.spt.mobile.fragment.GaodeMapFragment;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Settings, the mine page, profile, the map home, area and coordinates, today's points, track replay, the task menu, map tools. */
public class MapJobsTest extends PatrolBase {

    /** Opens one of the hub's 我的 entries. */
    static <T extends Activity> T mine(PatrolMainActivity hub, int entry, Class<T> screen) {
        // The 我的 tab is opened first so that the entry is on screen; JobTest.click fails on a view
        // that is not shown.
        click(hub, R.id.rb_main_mine);
        click(hub, entry);
        return follow(hub, screen);
    }

    static GaodeMapFragment map(PatrolMainActivity hub) {
        // The map fragment may be attached after the hub starts, so this waits until a
        // GaodeMapFragment has a view before returning the first one found.
        waitFor("map", () -> hub.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof GaodeMapFragment && f.getView() != null));
        return (GaodeMapFragment) hub.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GaodeMapFragment).findFirst().get();
    }

    static JSONObject user(String name) {
        // Returns the row object held in the server's store; tests read it to see what the server
        // saved and write to it to put passwords and profiles back.
        return server.store.find("users", u -> name.equals(u.getString("userName")));
    }

    /**
     * Location settings are kept as one JSON string under locationJSON in the "location"
     * preferences, so each check parses the current string.
     */
    static JSONObject location(Context c) {
        return JSON.parseObject(c.getSharedPreferences("location", Context.MODE_PRIVATE).getString("locationJSON", ""));
    }

    static void changePassword(View dialog, String old, String fresh, String confirm) {
        ((TextView) dialog.findViewById(R.id.pswEditText)).setText(old);
        ((TextView) dialog.findViewById(R.id.newPswEditText)).setText(fresh);
        ((TextView) dialog.findViewById(R.id.confirmEditText)).setText(confirm);
        // The dialog's OK is clicked straight on the view, and the looper is idled so the check's
        // toast or request is queued before the caller asserts.
        dialog.findViewById(R.id.okTextView).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsChangePasswordLocationModeChatAndLogOut() {
        loginAs("admin", "admin123");
        PatrolMainActivity hub = hub();
        SettingsActivity settings = mine(hub, R.id.tv_main_settings, SettingsActivity.class);

        click(settings, R.id.rl_choose_location);
        // Choosing network location stores locationType 1 in the location JSON.
        tap(dialog(), "网络定位");
        assertEquals(1, location(settings).getIntValue("locationType"));
        click(settings, R.id.rl_choose_map_type);
        // The map type row opens the AMap offline map screen.
        assertNotNull(started(settings, com.amap.api.maps.offlinemap.OfflineMapActivity.class));

        // The helper is created with the application context before its static insert and select
        // calls are used.
        new ChatHistoryDBTools(settings.getApplicationContext());
        String me = "admin_1@127.0.0.1", peer = "ranger_1@127.0.0.1";
        ChatHistoryDBTools.insertChatHistory(new JSONObject().fluentPut("jId", me).fluentPut("recipientJId", peer).fluentPut("content", "到哪了").fluentPut("time", "2026-01-01 10:00:00"));
        ChatHistoryDBTools.insertChatHistory(new JSONObject().fluentPut("jId", peer).fluentPut("recipientJId", me).fluentPut("content", "东山1号桩").fluentPut("time", "2026-01-01 10:01:00"));
        // One message in each direction between the two users: both rows come back for the pair,
        // whichever side sent them.
        assertEquals(2, ChatHistoryDBTools.selectChatHistoryLimit(me, peer, 1).size());
        // Deleting asks for confirmation in a dialog; after tv_ok the pair has no rows left.
        click(settings, R.id.tv_delete_chat);
        click(dialog(), R.id.tv_ok);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ChatHistoryDBTools.selectChatHistoryLimit(me, peer, 1).size());

        try {
            click(settings, R.id.rl_changed_passwrod);
            // A confirmation that differs from the new password is refused on the phone.
            changePassword(dialog(), "admin123", "abc1234", "abc12345");
            assertEquals("两次密码不相符", ShadowToast.getTextOfLatestToast());
            // Five characters are below this dialog's six-character minimum.
            changePassword(dialog(), "admin123", "abc12", "abc12");
            assertEquals("请输入最少6位数的密码，请重试", ShadowToast.getTextOfLatestToast());
            // A valid change is sent to the server, then the hub finishes and the login screen is
            // started; the stored row shows the new password.
            changePassword(dialog(), "admin123", "fresh789", "fresh789");
            waitFor("logged out", hub::isFinishing);
            assertEquals("fresh789", user("admin").getString("password"));
            assertNotNull(started(hub, LoginActivity.class));
        } finally {
            // Restores the seeded password even if an assertion above failed, so later logins as
            // admin still work.
            user("admin").put("password", "admin123");
        }

        PatrolMainActivity again = hub();
        SettingsActivity second = mine(again, R.id.tv_main_settings, SettingsActivity.class);
        // Logging out through the settings screen must finish both that screen and the hub, and
        // start the login screen with isToken set to 0.
        click(second, R.id.tv_login_out);
        click(dialog(), R.id.tv_ok);
        assertTrue(again.isFinishing());
        assertTrue("settings closed too, so Back leaves the app", second.isFinishing());
        assertEquals(0, started(again, LoginActivity.class).getIntExtra("isToken", -1));
    }

    /**
     * Clicks inside a dialog or popup root; unlike JobTest.click it does not check that the view
     * is shown. Calls with an Activity still reach JobTest.click, as the overloads differ in their
     * first parameter type.
     */
    static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void minePageShowsTheProfileAndChangesPasswordAndCoordinates() {
        loginAs("ranger", "ranger123");
        PatrolMainActivity hub = hub();
        MyActivity mine = mine(hub, R.id.tv_main_mine, MyActivity.class);
        assertEquals("ranger", ((TextView) mine.findViewById(R.id.nameTextView)).getText().toString());
        // Name, organisation and phone come from the ranger's seeded staff row on the server.
        assertEquals("西岭保护站", ((TextView) mine.findViewById(R.id.organizationTextView)).getText().toString());
        assertEquals("13800000002", ((TextView) mine.findViewById(R.id.phoneTextView)).getText().toString());

        // Each of the three rows opens a choice dialog whose choice is written into the location
        // JSON: the WGS84 system as location 1, mixed satellite and network locating as
        // locationType 2, online maps as offlineOrOnline 1.
        click(mine, R.id.rl_go_set_location);
        tap(dialog(), "WGS84坐标系");
        assertEquals(1, location(mine).getIntValue("location"));
        click(mine, R.id.rl_go_set_location_type);
        tap(dialog(), "卫星与网络混合定位");
        assertEquals(2, location(mine).getIntValue("locationType"));
        click(mine, R.id.rl_go_offline_or_online);
        tap(dialog(), "在线地图");
        assertEquals(1, location(mine).getIntValue("offlineOrOnline"));

        try {
            click(mine, R.id.rl_go_update_passwrod);
            changePassword(dialog(), "ranger123", "short1", "short1");
            // This screen asks for eight characters, so the six-character "short1" is refused here
            // though the settings dialog would take it.
            assertEquals("请输入8位数的密码，请重试", ShadowToast.getTextOfLatestToast());
            changePassword(dialog(), "wrong999", "ranger88", "ranger88");
            // A wrong old password is only caught by the server, so the test waits for its toast.
            waitFor("refused", () -> "原密码不正确".equals(ShadowToast.getTextOfLatestToast()));
            changePassword(dialog(), "ranger123", "ranger88", "ranger88");
            // After the server saves the password, a success dialog appears and the user is logged
            // out after a delay; waitFor's 15 seconds cover that delay, and the mine screen
            // finishes along with the hub.
            waitFor("changed", () -> "ranger88".equals(user("ranger").getString("password")));
            waitFor("success dialog", () -> dialog().findViewById(R.id.layout) != null);
            waitFor("logged out after 3 s", hub::isFinishing);
            assertTrue(mine.isFinishing());
        } finally {
            // Puts the ranger's seeded password back whatever happened above.
            user("ranger").put("password", "ranger123");
        }
    }

    @Test
    public void editsTheProfileAndTheAvatar() throws Exception {
        // The staff object is the server's own row; a copy is kept so the finally block can
        // restore every field.
        JSONObject staff = user("admin").getJSONObject("staff");
        JSONObject before = staff.clone();
        // Camera and storage permissions are granted before login so the avatar step reaches the
        // camera instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        loginAs("admin", "admin123");
        PatrolMainActivity hub = hub();
        try {
            MyInfoActivity info = mine(hub, R.id.tv_main_info, MyInfoActivity.class);
            click(info, R.id.rl_user_name);
            InfoEditActivity edit = follow(info, InfoEditActivity.class);
            // An empty name is refused on the phone with a toast; the screen stays open.
            type(edit, R.id.et_name, "");
            edit.findViewById(R.id.tv_menu_two).performClick();
            assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
            type(edit, R.id.et_name, "张伟伟");
            edit.findViewById(R.id.tv_menu_two).performClick();
            waitFor("name saved", edit::isFinishing);
            assertEquals("张伟伟", staff.getString("name"));
            // Robolectric does not pass results between screens built separately, so the edit
            // screen's result is handed to the profile screen by hand; the profile then shows the
            // new name and the hub's name line starts with it.
            shadowOf(info).receiveResult(new Intent(info, InfoEditActivity.class), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            assertEquals("张伟伟", ((TextView) info.findViewById(R.id.tv_user_name)).getText().toString());
            assertTrue(((TextView) hub.findViewById(R.id.tv_main_name)).getText().toString().startsWith("张伟伟"));

            click(info, R.id.rl_phone);
            InfoEditActivity phone = follow(info, InfoEditActivity.class);
            // Seven digits are not accepted as a phone number, so only the eleven-digit number
            // below is sent.
            type(phone, R.id.et_phone, "1390000");
            phone.findViewById(R.id.tv_menu_two).performClick();
            assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
            type(phone, R.id.et_phone, "13900000099");
            phone.findViewById(R.id.tv_menu_two).performClick();
            // The phone save is awaited on the server row, not on the screen finishing.
            waitFor("phone saved", () -> "13900000099".equals(staff.getString("phone")));
            click(info, R.id.rl_company);
            InfoEditActivity company = follow(info, InfoEditActivity.class);
            type(company, R.id.et_company, "东山国有林场");
            company.findViewById(R.id.tv_menu_two).performClick();
            waitFor("company saved", company::isFinishing);
            assertEquals("东山国有林场", staff.getString("company"));

            click(info, R.id.rl_user_image);
            // The avatar row opens a popup window; choosing 拍照 starts the system camera with an
            // output file URI.
            tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "拍照");
            Intent camera = shadowOf(info).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // The test plays the camera: it writes a PNG to the file named by the intent's output
            // URI and returns RESULT_OK to the profile screen.
            File photo = new File(((android.net.Uri) camera.getParcelableExtra("output")).getPath());
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), png());
            shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
            // The server records the uploaded file's name as headImg and stores the file under its
            // userHeadImg directory.
            waitFor("avatar stored", () -> staff.getString("headImg").equals(photo.getName()));
            assertTrue(Files.isRegularFile(server.dataDir.resolve("spt/dataServer/userHeadImg/" + photo.getName())));
            // A copy of the avatar is also kept in external storage under
            // limbung/LimbungHeadImage.png for the hub to show.
            File head = new File(android.os.Environment.getExternalStorageDirectory(), "limbung/LimbungHeadImage.png");
            waitFor("avatar kept for the hub", head::isFile);
            // A newly built profile screen, and one built after logging in again, must still show
            // the saved company, so the value comes back from the server and not only from the
            // first screen.
            assertEquals("东山国有林场", MonitorJobsTest.text(Robolectric.buildActivity(MyInfoActivity.class).setup().get(), R.id.tv_company));
            loginAs("admin", "admin123");
            assertEquals("东山国有林场", MonitorJobsTest.text(Robolectric.buildActivity(MyInfoActivity.class).setup().get(), R.id.tv_company));
            loginAs("ranger", "ranger123"); // a user with no photo sees the default avatar
            assertEquals("李娜", MonitorJobsTest.text(Robolectric.buildActivity(MyInfoActivity.class).setup().get(), R.id.tv_user_name));
        } finally {
            // Restores the row in place, since the server keeps using this same object.
            staff.clear();
            staff.putAll(before);
        }
    }

    /** A small PNG picture, as the camera writes one. */
    static byte[] png() {
        // A 40 by 40 bitmap filled with one colour and compressed as PNG gives real image bytes
        // for the upload and the stored avatar.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF2E7D32);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Another user's device has sent a fix of today (he is on duty and shows as online). */
    static void onDuty(String userId, double lon, double lat) throws Exception {
        // Posts straight to the server's saveGPS endpoint, as another device would, without going
        // through the app.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(standin.StandIn.BASE + "api/patrol/saveGPS/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (java.io.OutputStream os = c.getOutputStream()) {
            // The body is a JSON array with one fix whose sendDate is the server's current time,
            // so it counts as today's.
            os.write(new com.alibaba.fastjson.JSONArray().fluentAdd(new JSONObject().fluentPut("userId", userId).fluentPut("sendDate", standin.Store.now())
                    .fluentPut("lon", lon).fluentPut("lat", lat).fluentPut("alt", 300).fluentPut("taskId", "")).toJSONString().getBytes("UTF-8"));
        }
        // A non-200 answer fails here rather than later as a missing user on the map.
        assertEquals(java.net.HttpURLConnection.HTTP_OK, c.getResponseCode());
    }

    /** The map page (leafleet.html): what the app hands to its script, in order. The page is a recording WebView, as none runs scripts here. */
    static List<String> page(GaodeMapFragment map) {
        // The fragment's webView field is replaced by a recording Page the first time; later calls
        // return the same list. Calls made before the swap are not recorded, so tests call
        // page(map) before the steps they check.
        Object view = ReflectionHelpers.getField(map, "webView");
        if (!(view instanceof Page)) {
            view = new Page(map.getActivity());
            ReflectionHelpers.setField(map, "webView", view);
        }
        return ((Page) view).calls;
    }

    static class Page extends WebView {
        /**
         * A copy-on-write list keeps the iteration in call valid even if the app records another
         * call at the same time.
         */
        final List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
        Page(Context context) { super(context); }
        @Override
        public void loadUrl(String url) {
            // Each URL is recorded before it is passed on, so javascript: calls are kept even
            // though no script runs.
            calls.add(url);
            super.loadUrl(url);
        }
    }

    static String call(GaodeMapFragment map, String function) {
        // Returns the arguments of the first recorded call to the function, without the closing
        // parenthesis: "javascript:SelectMap(14)" gives "14". Returns null if the function was
        // never called.
        for (String c : page(map)) if (c.startsWith("javascript:" + function + "(")) return c.substring(("javascript:" + function + "(").length(), c.length() - 1);
        return null;
    }

    @Test
    public void mapHomeShowsStakesCheckPointsStationsAndOnlineUsers() throws Exception {
        loginAs("admin", "admin123");
        // The location service is started before the fix so the fix reaches the app.
        service(com.britelin.spt.mobile.service.LHLocationServices.class);
        fix(119.3004, 26.0804);
        signOnRoute("东山巡护线-XH-001");
        onDuty("2", 119.2107, 26.1507);
        PatrolMainActivity hub = hub();
        GaodeMapFragment map = map(hub);
        // Every check point row on the server must be kept locally as a CulturalRelics row.
        waitFor("check points kept", () -> DataSupport.findAll(CulturalRelics.class).size() == server.store.table("checkPoints").size());
        // Four stake rows dated today, matched on the first ten characters of the server's current
        // time, come from the route signed on above.
        waitFor("today's stakes kept", () -> DataSupport.where("time = ?", standin.Store.now().substring(0, 10)).find(PatrolLineTable.class).size() == 4);
        // The stations list is filled from the server's reply; both station names must be in it.
        waitFor("stations", () -> ReflectionHelpers.<String>getField(map, "rescueListsource").contains("东山二号监测站"));
        assertTrue(ReflectionHelpers.<String>getField(map, "rescueListsource").contains("东山监测站"));

        // The page is swapped in before the timer task runs, so its onlineUser call is recorded.
        page(map);
        ((java.util.TimerTask) ReflectionHelpers.getField(map, "task")).run();
        waitFor("online users drawn", () -> call(map, "onlineUser") != null);
        // User 2 sent a fix of today through onDuty, so the ranger, whose staff name is 李娜, is
        // among the online users drawn.
        assertTrue(call(map, "onlineUser").contains("李娜"));
    }

    @Test
    public void mapToolsZoomSwitchMeasureNavigateAndMark() {
        loginAs("admin", "admin123");
        service(com.britelin.spt.mobile.service.LHLocationServices.class);
        fix(119.3005, 26.0805);
        PatrolMainActivity hub = hub();
        GaodeMapFragment map = map(hub);
        AMap aMap = ReflectionHelpers.getField(map, "aMap");
        float zoom = aMap.getCameraPosition().zoom;
        click(hub, R.id.btn_enlarge);
        // The enlarge button raises the camera zoom by one step and the narrow button lowers it
        // back.
        assertEquals(zoom + 1, aMap.getCameraPosition().zoom, 0.01);
        click(hub, R.id.btn_narrow);
        assertEquals(zoom, aMap.getCameraPosition().zoom, 0.01);
        click(hub, R.id.btn_switch);
        assertEquals(AMap.MAP_TYPE_NORMAL, aMap.getMapType());
        // Bridge calls are made as the page's script would; here the layer panel opens and the
        // compass call shows the miui_blue view.
        js("PictureManagementControl");
        assertEquals(View.VISIBLE, hub.findViewById(R.id.picturemanagementcontrol_layout).getVisibility()); // the layers
        js("compass", "2");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.miui_blue).getVisibility());

        click(hub, R.id.btn_measure);
        // In distance mode each map tap adds a point; the message shows the length in metres with
        // a trailing 米, stripped before parsing.
        tap(dialog(), "测距离");
        map.onMapClick(new LatLng(26.08, 119.30));
        map.onMapClick(new LatLng(26.09, 119.30));
        TextView message = (TextView) hub.findViewById(R.id.tv_message);
        double metres = Double.parseDouble(message.getText().toString().replace("米", ""));
        // 0.01° of latitude is about 111 km × 0.01 ≈ 1110 m, checked within 10 m.
        assertEquals(1110, metres, 10); // 0.01° of latitude
        click(hub, R.id.btn_close_measure);
        assertEquals(View.GONE, message.getVisibility());

        // Navigation mode asks for a destination; the next map tap gives the distance from the
        // current fix and draws one polyline.
        click(hub, R.id.btn_navigation);
        assertEquals("开启导航模式，请选择目的地", ShadowToast.getTextOfLatestToast());
        map.onMapClick(new LatLng(26.0905, 119.3105));
        assertTrue(message.getText().toString().endsWith("米"));
        // The tap is in the map's GCJ-02, so the distance is from the fix converted to GCJ-02.
        com.britelin.spt.mobile.utils.pointXY gcj = com.baidu.location.service.Utils.gps84_To_Gcj02(119.3005, 26.0805);
        double toTap = Double.parseDouble(message.getText().toString().replace("米", ""));
        // DistanceOfTwoPoints takes latitude before longitude for each point, so the converted fix
        // is passed as Y then X.
        assertEquals(com.britelin.spt.mobile.utils.GPSUtils.DistanceOfTwoPoints(gcj.getY(), gcj.getX(), 26.0905, 119.3105), toTap, 5);
        List<?> lines = ReflectionHelpers.getField(aMap, "polylines");
        assertEquals(1, lines.size());

        // Marks are saved through the bridge with name, longitude, latitude and id; the second
        // argument list of delete is the id.
        js("setMapMarkTable", "水源地", "119.31", "26.09", "mark-1");
        js("setMapMarkTable", "瞭望塔", "119.32", "26.07", "mark-2");
        assertEquals(2, DataSupport.findAll(MapMarkTable.class).size());
        assertTrue(String.valueOf(js("getMapMarkTable")).contains("水源地"));
        js("delMapMarkTable", "mark-1");
        assertEquals("删除标记点成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DataSupport.findAll(MapMarkTable.class).size());
    }

    @Test
    public void tellsTheAreaOfTheFixAndGoesToTypedCoordinates() {
        loginAs("admin", "admin123");
        PatrolMainActivity hub = hub();
        GaodeMapFragment map = map(hub);
        // Swapped in before any step so the page calls below are recorded.
        page(map);
        startGpsService();
        fix(119.3011, 26.0811);
        // Inside a patrol area the hub shows its code and name; a fix well outside every area
        // gives a toast instead.
        click(hub, R.id.btn_address);
        TextView area = (TextView) hub.findViewById(R.id.iv_address);
        waitFor("area", () -> "XH-001:东山巡护线".equals(area.getText().toString()));
        fix(119.5, 26.5);
        click(hub, R.id.btn_address);
        waitFor("outside every area", () -> "当前位置不在巡护区域内".equals(ShadowToast.getTextOfLatestToast()));

        click(hub, R.id.btn_longandlat_goto);
        Intent open = started(hub, EdilonlatGotoActivity.class);
        EdilonlatGotoActivity goTo = Robolectric.buildActivity(EdilonlatGotoActivity.class, open).setup().get();
        // Pressing go with empty fields is refused with a toast and the screen stays open.
        click(goTo, R.id.lonlatgotobc);
        assertEquals("请输入正确的经纬度!!!", ShadowToast.getTextOfLatestToast());
        click(goTo, R.id.dfmrb);
        type(goTo, R.id.dfmjdm, "30.5"); // seconds with a decimal, as the field allows
        assertEquals("30.5", MonitorJobsTest.text(goTo, R.id.dfmjdm));
        // Switching back to this entry mode, the typed longitude, latitude and note are returned
        // to the hub when the screen finishes.
        click(goTo, R.id.sjzrb);
        type(goTo, R.id.sjzetjd, "119.3123");
        type(goTo, R.id.sjzetwd, "26.0912");
        type(goTo, R.id.edibeizhu, "东山哨卡");
        click(goTo, R.id.lonlatgotobc);
        assertTrue(goTo.isFinishing());
        // The result is handed to the hub by hand; the hub passes it to the page's editable
        // function with the note and the longitude.
        shadowOf(hub).receiveResult(open, shadowOf(goTo).getResultCode(), shadowOf(goTo).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(call(map, "editable").contains("东山哨卡") && call(map, "editable").contains("119.3123"));
    }

    @Test
    public void showsTodaysStakesAndTheirProgress() {
        loginAs("admin", "admin123");
        service(com.britelin.spt.mobile.service.LHLocationServices.class);
        fix(119.3006, 26.0806);
        PatrolMainActivity hub = hub();
        map(hub);
        // Signing on the route from the hub stores today's four stake rows and shows the patrol
        // task button.
        signFromHub(hub, "东山巡护线-XH-001");
        waitFor("stakes", () -> DataSupport.findAll(PatrolLineTable.class).size() == 4);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.btn_patrol_task).getVisibility());
        click(hub, R.id.rb_main_map);
        click(hub, R.id.gaodemap_task);
        click(follow(hub, PatrolMenuActivity.class), R.id.layout2);
        View list = dialog();
        // Before any stake is reached the progress is 0, with two stakes in each half-day list.
        assertEquals(0, (int) ReflectionHelpers.getField(list.findViewById(R.id.numberbar1), "mProgress"));
        assertEquals(2, ((android.support.v7.widget.RecyclerView) list.findViewById(R.id.rv_patrol_task)).getAdapter().getItemCount());
        assertEquals(2, ((android.support.v7.widget.RecyclerView) list.findViewById(R.id.rv_patrol_task1)).getAdapter().getItemCount());

        startGpsService();
        fix(119.2952, 26.0752); // at 东山1号桩
        // The arrival is detected from the fix asynchronously, so the test waits for its toast.
        waitFor("arrived", () -> "已到达巡护桩点 东山1号桩".equals(ShadowToast.getTextOfLatestToast()));
        click(hub, R.id.gaodemap_task);
        click(follow(hub, PatrolMenuActivity.class), R.id.layout2);
        // One of four stakes reached gives 1 / 4 × 100 = 25.
        assertEquals(25, (int) ReflectionHelpers.getField(dialog().findViewById(R.id.numberbar1), "mProgress"));
        // The stake reached counts for the half of the day that it is now: its morning row or its afternoon row.
        int half = java.util.Calendar.getInstance().get(java.util.Calendar.AM_PM) == java.util.Calendar.AM ? R.id.rv_patrol_task : R.id.rv_patrol_task1;
        View reached = ((android.support.v7.widget.RecyclerView) dialog().findViewById(half)).getChildAt(0);
        assertTrue(((android.widget.CheckBox) reached.findViewById(R.id.checkbox)).isChecked());
        // A reached stake is checked and shows no status text.
        assertEquals("", ((TextView) reached.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void replaysAUsersTrackOfADay() {
        loginAs("ranger", "ranger123");
        PatrolMainActivity hub = hub();
        GaodeMapFragment map = map(hub);
        page(map);
        // Month 4 is May as months are 0-based, so the toast shows 2024-5-2; that day has no
        // track, while 2024-5-1 has one.
        pickDay(hub, R.id.btn_route, 2024, 4, 2);
        waitFor("no track", () -> "2024-5-2没有坐标路线".equals(ShadowToast.getTextOfLatestToast()));
        pickDay(hub, R.id.btn_route, 2024, 4, 1);
        waitFor("track", () -> "2024-5-1的坐标路线已在地图上展示".equals(ShadowToast.getTextOfLatestToast()));
        // The history is sent to the page as an array of four coordinate pairs; the first pair
        // starts with a longitude near 119.204.
        assertEquals(4, JSON.parseArray(call(map, "Plotthehistory")).size()); // GCJ-02 pairs
        assertEquals(119.2040, JSON.parseArray(call(map, "Plotthehistory")).getJSONArray(0).getDoubleValue(0), 0.01);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.btn_close_route).getVisibility());
    }

    /** Taps the view that opens the day picker and picks a day (month 0-based). */
    static void pickDay(Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        ((android.widget.DatePicker) dialog().findViewById(R.id.ui_dp_date)).updateDate(year, month, day);
        click(dialog(), R.id.ui_tv_date_ok);
    }

    /** Calls the map page's bridge (GaodeMapFragment.AppInterface) as leafleet.html's script does through window.android. */
    static Object js(String method, Object... args) {
        // The bridge is the fragment's static appInterface; a method is chosen by name, argument
        // count and the JavascriptInterface annotation, as the page can only reach annotated
        // methods.
        Object bridge = GaodeMapFragment.appInterface;
        for (java.lang.reflect.Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length && m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                try {
                    // The method may not be public to this class, so access is opened before
                    // invoking.
                    m.setAccessible(true);
                    Object result = m.invoke(bridge, args);
                    // Work that the bridge posts to the main thread is run before the result is
                    // returned.
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    return result;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // A name with no matching bridge method fails the test instead of returning null.
        throw new AssertionError("no bridge method " + method);
    }

    @Test
    public void taskMenusOpenTheirEntries() {
        loginAs("admin", "admin123");
        PatrolMainActivity hub = hub();
        map(hub);
        click(hub, R.id.gaodemap_task);
        PatrolMenuActivity patrol = follow(hub, PatrolMenuActivity.class);
        assertEquals("巡护任务列表", ((TextView) patrol.findViewById(R.id.tv_title)).getText().toString());
        click(patrol, R.id.layout2);
        // The patrol task list is refused while the account has not signed on.
        assertEquals("当前账号未签到", ShadowToast.getTextOfLatestToast());
        int[] entries = {R.id.layout, R.id.layout4, R.id.layout8};
        Class<?>[] screens = {NewEventActivity.class, CallWarningActivity.class, sssActivity.class};
        // started() consumes the launched intents, so each entry's check sees only the screen that
        // its own click started.
        for (int i = 0; i < entries.length; i++) {
            click(patrol, entries[i]);
            assertNotNull(screens[i].getSimpleName(), started(patrol, screens[i]));
        }
        // The survey entry closes the menu and leaves a popup window of choices open.
        click(patrol, R.id.layout7);
        assertTrue(patrol.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()); // the survey choices
        // A menu opened with type "1" has the track replay entry, which opens the day picker.
        PatrolMenuActivity again = Robolectric.buildActivity(PatrolMenuActivity.class, new Intent().putExtra("type", "1")).setup().get();
        click(again, R.id.layout11);
        assertNotNull(dialog().findViewById(R.id.ui_tp_time)); // the day picker of the track replay

        click(hub, R.id.gaodemap_other);
        PatrolMenuActivity other = follow(hub, PatrolMenuActivity.class);
        assertEquals("其它任务列表", ((TextView) other.findViewById(R.id.tv_title)).getText().toString());
        int[] others = {R.id.layout6, R.id.layout3, R.id.layout5, R.id.layout15, R.id.layout14};
        Class<?>[] otherScreens = {CollectionTaskActivity.class, FireEventsReportedActivity.class, FlyApplyActivity.class,
                FlightRegistrationActivity.class, FaultEscalationActivity.class};
        for (int i = 0; i < others.length; i++) {
            click(other, others[i]);
            assertNotNull(otherScreens[i].getSimpleName(), started(other, otherScreens[i]));
        }

        sssActivity voice = Robolectric.buildActivity(sssActivity.class).setup().get();
        // Recording is refused with a toast until RECORD_AUDIO is granted; then the first click
        // starts recording and the second saves it.
        click(voice, R.id.tv_record);
        assertEquals("请打开录音权限", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(voice, R.id.tv_record);
        TextView state = (TextView) voice.findViewById(R.id.tv_record_state);
        assertTrue(state.getText().toString().startsWith("正在录音："));
        click(voice, R.id.tv_record);
        assertEquals("录音已保存", state.getText().toString());
    }

    @Test
    public void downloadsAndUnpacksTheOfflineBaseMap() throws Exception {
        // The offline map directory is removed before and after, so the test starts without tiles
        // and leaves none for other tests.
        File root = new File(MapTypeActivity.ROOT_DIR);
        delete(root);
        try {
            loginAs("admin", "admin123");
            PatrolMainActivity hub = hub();
            GaodeMapFragment map = map(hub);
            page(map);
            // Before the download the bridge has no tile to return and answers with an empty
            // string.
            assertEquals("", js("getImageSrcBase64", "6810", "3480", "13"));
            // Map type 2 through the bridge starts the map type screen.
            js("MapType", "2");
            org.robolectric.android.controller.ActivityController<MapTypeActivity> types =
                    Robolectric.buildActivity(MapTypeActivity.class, started(hub, MapTypeActivity.class)).setup();
            MapTypeActivity type = types.get();
            assertEquals(View.VISIBLE, type.findViewById(R.id.dzdt_img).getVisibility());
            click(type, R.id.lixian_map); // no storage card in the device yet
            android.app.AlertDialog noCard = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(noCard).getMessage().toString().contains("未检测到你手机里的存储卡设备"));
            noCard.dismiss();
            // With external storage mounted the download is offered; confirming with 是 downloads
            // and unpacks, after which lixian_img is shown and the tile file exists.
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            click(type, R.id.lixian_map);
            tap(dialog(), "是");
            waitFor("downloaded and unpacked", () -> type.findViewById(R.id.lixian_img).getVisibility() == View.VISIBLE);
            assertTrue(new File(root, "mapview/13/6810/3480.png").isFile());
            click(type, R.id.tv_r);
            // Leaving the map type screen makes the hub select the offline map on the page with
            // SelectMap(14).
            types.pause().stop().destroy();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("14", call(map, "SelectMap"));
            // Once the tile exists the same bridge call returns its Base64 text, far longer than
            // 100 characters.
            assertTrue(String.valueOf(js("getImageSrcBase64", "6810", "3480", "13")).length() > 100);
        } finally {
            delete(root);
        }
    }

    /**
     * Deletes a directory tree depth first; for a plain or missing file listFiles gives null and
     * only that file is deleted.
     */
    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    @Test
    public void importsShapeDataChosenOnTheMapPage() throws Exception {
        // One shape file and one text file are put in external storage; the import list must show
        // only the shape file.
        File shp = new File(android.os.Environment.getExternalStorageDirectory(), "roads.shp");
        Files.write(shp.toPath(), new byte[]{0, 0, 39, 10});
        new File(android.os.Environment.getExternalStorageDirectory(), "notes.txt").createNewFile();
        loginAs("admin", "admin123");
        PatrolMainActivity hub = hub();
        GaodeMapFragment map = map(hub);
        WebView page = ReflectionHelpers.getField(map, "webView");
        // An array holds the chosen URIs because the lambda can only assign into an effectively
        // final variable.
        android.net.Uri[][] chosen = new android.net.Uri[1][];
        // Calling the chrome client's file chooser, as the page's file input does, starts the data
        // management screen.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> chosen[0] = uris, null); // the page's file input
        Intent toManage = started(hub, DataManagementActivity.class);
        DataManagementActivity manage = Robolectric.buildActivity(DataManagementActivity.class, toManage).setup().get();
        click(manage, R.id.rl_data_import);
        Intent toImport = started(manage, DataImportActivity.class);
        DataImportActivity files = Robolectric.buildActivity(DataImportActivity.class, toImport).setup().get();
        android.widget.ListView list = (android.widget.ListView) files.findViewById(R.id.lvfiles);
        assertNotNull(find(list, "roads.shp"));
        assertNull(find(list, "notes.txt"));
        tap(list, "roads.shp");
        assertTrue(files.isFinishing());
        // Results are handed back by hand at each step, from the import list to data management
        // and from there to the hub, which answers the chooser with the picked file.
        shadowOf(manage).receiveResult(toImport, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        assertTrue(manage.isFinishing());
        shadowOf(hub).receiveResult(toManage, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        assertEquals(shp.getPath(), chosen[0][0].getPath());
    }

    @Test
    public void navigatesToATargetAndOpensTheGeotaggingCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        loginAs("admin", "admin123");
        service(com.britelin.spt.mobile.service.LHLocationServices.class);
        fix(119.3007, 26.0807);
        PatrolMainActivity hub = hub();
        map(hub);
        // DaoHang takes "lat,lon"; the guide shows the target as longitude / latitude with six
        // decimals: 119.310700 / 26.090700.
        js("DaoHang", "26.0907,119.3107");
        NavigationInterfaceActivity guide = Robolectric.buildActivity(NavigationInterfaceActivity.class, started(hub, NavigationInterfaceActivity.class)).setup().get();
        assertEquals("119.310700 / 26.090700", ((TextView) guide.findViewById(R.id.tv_target)).getText().toString());
        fix(119.3008, 26.0808);
        assertEquals("119.300800 / 26.080800", ((TextView) guide.findViewById(R.id.tv_my_location)).getText().toString());
        // From the new fix, 0.0099° north is about 1.10 km and 0.0099° east about 0.99 km at this
        // latitude, about 1.48 km in all, so the text starts with 1.4.
        assertTrue(((TextView) guide.findViewById(R.id.tv_distance)).getText().toString().startsWith("1.4"));
        // A guide screen given empty JSON has no target and shows the coordinate error toast.
        Robolectric.buildActivity(NavigationInterfaceActivity.class, new Intent().putExtra("data", "{}")).setup();
        assertEquals("坐标异常,导航失败", ShadowToast.getTextOfLatestToast());

        // The geotagging camera is started with the latest fix as its lat and long extras.
        js("Engineercamera");
        Intent camera = started(hub, flower.dfj.com.myapplication.YunlinCamera.YlcameraActivity.class);
        assertEquals(26.0808, camera.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(119.3008, camera.getDoubleExtra("long", 0), 1e-9);
    }

    @Test
    public void digiMapsDrawTheRoutesOnlineAndAfterAnOfflineLogin() {
        loginAs("ranger", "ranger123");
        MainActivity home = home();
        click(home, R.id.rl_map);
        com.britelin.spt.mobile.activity.OSmdroidActivity digi = follow(home, com.britelin.spt.mobile.activity.OSmdroidActivity.class);
        // The online digi map and the drone map each draw two route polygons.
        waitFor("routes on the digi map", () -> overlays(digi.findViewById(R.id.mv_content), com.britelin.digi.views.overlay.Polygon.class) == 2);
        com.britelin.spt.mobile.Google.OSmdroidActivity drone = Robolectric.buildActivity(com.britelin.spt.mobile.Google.OSmdroidActivity.class,
                new Intent().putExtra("id", "UAV-4-001").putExtra("name", "M300")).setup().get();
        waitFor("routes on the drone map", () -> overlays(drone.findViewById(R.id.mv_content), com.britelin.digi.views.overlay.Polygon.class) == 2);

        // With no active network the next login is offline; login_status records 离线 and the hub
        // shows the offline map tab with the two routes and the go-to-polygon button.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        loginAs("ranger", "ranger123");
        assertEquals("离线", home.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", ""));
        PatrolMainActivity hub = hub();
        waitFor("offline map tab", () -> hub.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof com.britelin.spt.mobile.fragment.OSmdroidFragment));
        View tab = hub.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof com.britelin.spt.mobile.fragment.OSmdroidFragment).findFirst().get().getView();
        waitFor("routes on the offline tab", () -> overlays(tab.findViewById(R.id.mv_content), com.britelin.digi.views.overlay.Polygon.class) == 2);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btn_go_to_polygon).getVisibility());
    }

    static int overlays(View mapView, Class<?> type) {
        int n = 0;
        // Counts the map view's overlays that are instances of the given class.
        for (Object o : ((com.britelin.digi.views.MapView) mapView).getOverlays()) n += type.isInstance(o) ? 1 : 0;
        return n;
    }

    @Test
    public void showsAPlaceOnTheBaiduMaps() {
        loginAs("admin", "admin123");
        com.britelin.spt.mobile.activity.infraredTask.BDMapActivity place = Robolectric.buildActivity(com.britelin.spt.mobile.activity.infraredTask.BDMapActivity.class,
                new Intent().putExtra("lon", "119.3051").putExtra("lat", "26.0852").putExtra("type", 1)).setup().get();
        assertEquals("事件位置", ((TextView) place.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("经度: 119.3051    纬度: 26.0852", ((TextView) place.findViewById(R.id.bdmap_lonlat)).getText().toString());
        com.baidu.mapapi.map.BaiduMap baidu = ((com.baidu.mapapi.map.MapView) place.findViewById(R.id.bdmap_view)).getMap();
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(baidu, "overlays")).size());
        assertEquals(26.0852, ((com.baidu.mapapi.model.LatLng) ReflectionHelpers.getField(baidu, "target")).latitude, 1e-9);
        // Without coordinates, type 2 shows the task title and the no-location text.
        com.britelin.spt.mobile.activity.infraredTask.BDMapActivity none = Robolectric.buildActivity(com.britelin.spt.mobile.activity.infraredTask.BDMapActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        assertEquals("暂无位置信息", ((TextView) none.findViewById(R.id.bdmap_lonlat)).getText().toString());
        assertEquals("任务位置", ((TextView) none.findViewById(R.id.tv_title)).getText().toString());

        // This screen opens on the satellite map at zoom 18.
        com.britelin.spt.mobile.activity.BaiduMapActivity satellite = Robolectric.buildActivity(com.britelin.spt.mobile.activity.BaiduMapActivity.class).setup().get();
        com.baidu.mapapi.map.BaiduMap fixed = ((com.baidu.mapapi.map.TextureMapView) satellite.findViewById(R.id.tmv_content)).getMap();
        assertEquals(com.baidu.mapapi.map.BaiduMap.MAP_TYPE_SATELLITE, (int) ReflectionHelpers.getField(fixed, "mapType"));
        assertEquals(18f, (float) ReflectionHelpers.getField(fixed, "zoom"), 0.01);
    }

    @Test
    public void downloadsTheDigiMapAndShowsTheStaffOnDuty() throws Exception {
        File limbung = new File(android.os.Environment.getExternalStorageDirectory(), "limbung");
        loginAs("ranger", "ranger123");
        onDuty("1", 119.3009, 26.0809);
        MyActivity mine = mine(hub(), R.id.tv_main_mine, MyActivity.class);
        // The online map setting is chosen before the digi map screen is opened.
        click(mine, R.id.rl_go_offline_or_online);
        tap(dialog(), "在线地图");
        // The system binds the screen to the map download service.
        com.britelin.spt.mobile.service.UpMapServices service = service(com.britelin.spt.mobile.service.UpMapServices.class);
        // The binder is registered for the service's component so the screen's bind call reaches
        // the service created above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), com.britelin.spt.mobile.service.UpMapServices.class), service.onBind(null));

        MainActivity home = home();
        click(home, R.id.rl_patrol_location);
        DigiMapActivity digi = follow(home, DigiMapActivity.class);
        // With no offline map the screen asks to download; after OK the screen finishes once the
        // files are downloaded and unpacked.
        View ask = dialog();
        assertNotNull(find(ask, "离线地图不存在,请连接wifi下载！"));
        click(ask, R.id.tv_ok);
        waitFor("downloaded and unpacked", digi::isFinishing);
        assertTrue(new File(limbung, "mapview/14/13621/6961.png").isFile());

        android.hardware.SensorManager sensors = (android.hardware.SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An orientation sensor is added so each map screen can register its compass listener.
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ORIENTATION));
        ActivityController<DigiMapActivity> digiScreen = Robolectric.buildActivity(DigiMapActivity.class).setup();
        DigiMapActivity map = digiScreen.get();
        // The staff on duty are drawn as one itemized overlay.
        waitFor("staff on duty", () -> overlays(map.findViewById(R.id.mapView), com.britelin.digi.views.overlay.ItemizedOverlayWithFocus.class) == 1);
        onDuty("2", 119.3009, 26.0809);
        ActivityController<PlatformMapActivity> platformScreen = Robolectric.buildActivity(PlatformMapActivity.class).setup();
        PlatformMapActivity platform = platformScreen.get();
        waitFor("staff on the platform map", () -> overlays(platform.findViewById(R.id.mapView), com.britelin.digi.views.overlay.ItemizedOverlayWithFocus.class) == 1);
        // Today's track, asked for again from the calendar, is drawn once.
        List<?> track = ReflectionHelpers.getField(platform, "mGeoPointList");
        waitFor("today's track", () -> !track.isEmpty());
        // The track is cleared and today's cell, found by its day-of-month tag, is clicked; the
        // same number of points must come back, not twice as many.
        int points = track.size();
        track.clear();
        android.widget.GridView days = MonitorJobsTest.laidOut((android.widget.GridView) platform.findViewById(R.id.gv_gridview));
        for (int i = 0; i < days.getChildCount(); i++) {
            if (String.valueOf(java.time.LocalDate.now().getDayOfMonth()).equals(days.getChildAt(i).findViewById(R.id.tvtext).getTag())) {
                days.performItemClick(days.getChildAt(i), i, i);
            }
        }
        waitFor("today's track again", () -> !track.isEmpty());
        assertEquals(points, track.size());

        // Leaving either map stops its position poll (its timer takes no more tasks), its compass and its location client.
        assertEquals(2, shadowOf(sensors).getListeners().size());
        digiScreen.pause().stop().destroy();
        platformScreen.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        for (Activity left : new Activity[]{map, platform}) {
            Object provider = ReflectionHelpers.getField(ReflectionHelpers.getField(left, "mLocationOverlay"), "provider");
            assertFalse(((com.baidu.location.LocationClient) ReflectionHelpers.getField(provider, "client")).isStarted());
            java.util.Timer poll = ReflectionHelpers.getField(left, "timer");
            // A cancelled java.util.Timer throws IllegalStateException on schedule, which shows
            // the screen cancelled its poll timer.
            assertThrows(IllegalStateException.class, () -> poll.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                }
            }, 1000));
        }
    }
}
