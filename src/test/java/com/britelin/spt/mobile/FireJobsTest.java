/*
 * Drives the fire screens end to end under Robolectric. Each test taps through activities with the
 * inherited helpers (hub, click, follow, waitFor). It then checks both the views and the records
 * in server.store, whose collections include fireAlarms, messages, ptzCommands, alarmMarks and
 * fireDevices. Alarms either go into the store before the hub loads its lists or arrive later
 * through server.push once a push socket is connected. Player release is checked by reading the
 * private mPlayer fields by reflection after the activity controller is destroyed. GPSService's
 * static coordinates are shared across tests, so they are zeroed after each one.
 */
package com.britelin.spt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.PatrolMenuActivity;
import com.britelin.spt.mobile.activity.ElectronicNetBar.ElectronicNetBarVideoMainActivity;
import com.britelin.spt.mobile.activity.Fire.AddfireequipmentActivity;
import com.britelin.spt.mobile.activity.Fire.FireEventhandingActivity;
import com.britelin.spt.mobile.activity.Fire.FireEventsReportedActivity;
import com.britelin.spt.mobile.activity.Fire.FireMessagePushActivity;
import com.britelin.spt.mobile.activity.Fire.VideoActivity;
import com.britelin.spt.mobile.activity.Fire.VideoMainActivity;
import com.britelin.spt.mobile.activity.infraredTask.BDMapActivity;
import com.britelin.spt.mobile.fragment.ElectronicNetBarFragment;
import com.britelin.spt.mobile.fragment.FireHistoryFragment;
import com.britelin.spt.mobile.fragment.ManagementProtectionFragment;
import com.britelin.spt.mobile.fragment.MonitoringFragment;
import com.britelin.spt.mobile.service.GPSService;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** Reporting a fire, handling a fire alarm and pushing it, fire and station cameras and the single-camera player, adding a fire device, checkpoint video. */
public class FireJobsTest extends ScreenJobTest {

    @After
    public void noFix() {
        // Only reportsFireEventsFromMapAndMenu sets these statics, and forms read them when they
        // open, so resetting here keeps its fix from leaking into later tests.
        GPSService.mlongitude = 0;
        GPSService.mlatitude = 0;
    }

    /**
     * Each test uses its own J-prefixed remark, so the remark works as a lookup key for the alarm.
     * A null remark would throw, because equals is called on the argument.
     */
    static JSONObject alarm(String remark) {
        return server.store.find("fireAlarms", a -> remark.equals(a.getString("remark")));
    }

    /** Fills and submits the fire report form. */
    static void report(FireEventsReportedActivity form, String remark) {
        // The remark is typed first and the spinners are chosen by their visible text. Validation
        // checks the remark, then the fire-use choice, so all fields must be set before
        // submitting.
        type(form, R.id.fireremarke, remark);
        choose(form, R.id.usingFire, "违规野外用火");
        choose(form, R.id.fireType, "野外吸烟");
        type(form, R.id.fireArea, "20");
        click(form, R.id.activity_fomoustrees_submit1);
        waitFor("report saved", () -> "事件提交成功!".equals(dialogText()));
        dialogClick(R.id.tv_ok);
    }

    @Test
    public void reportsFireEventsFromMapAndMenu() {
        // The fix is set before the hub is built so the report form can read it. The form shows
        // longitude first with six decimals, so 119.3212 becomes 119.321200 and the text reads
        // "119.321200/26.093400".
        GPSService.mlongitude = 119.3212;
        GPSService.mlatitude = 26.0934;
        PatrolMainActivity hub = hub("admin", "admin123");
        click(hub, R.id.btn_prevent_fire);
        FireEventsReportedActivity form = follow(hub, FireEventsReportedActivity.class);
        assertEquals("119.321200/26.093400", ((TextView) form.findViewById(R.id.latitudeandlongitude)).getText().toString());
        // Submitting an empty form proves the order of checks: the remark toast comes first, then,
        // once a remark is typed, the fire-use toast.
        click(form, R.id.activity_fomoustrees_submit1);
        assertTrue(ShadowToast.showedToast("请输入备注")); // the map's own answers may toast meanwhile
        type(form, R.id.fireremarke, "J50 路边烧纸");
        click(form, R.id.activity_fomoustrees_submit1);
        assertTrue(ShadowToast.showedToast("请选择用火合规情况"));
        report(form, "J50 路边烧纸");
        assertTrue(form.isFinishing());

        // A second entry path goes through the menu screen's layout3 item. It opens the same
        // report form.
        click(hub, R.id.gaodemap_other);
        Activity menu = follow(hub, PatrolMenuActivity.class);
        click(menu, R.id.layout3);
        report(follow(menu, FireEventsReportedActivity.class), "J50 山脚冒烟");

        JSONObject first = alarm("J50 路边烧纸"), second = alarm("J50 山脚冒烟");
        // Hand-made reports are stored as open (status "1") with pushType "2", while the device
        // alarms the other tests insert use pushType "1". The chosen "违规野外用火" is saved as
        // usingFire "2", and lon keeps the six-decimal text.
        assertEquals("1", first.getString("status"));
        assertEquals("2", first.getString("pushType"));
        assertEquals("张伟", first.getString("userInfoName"));
        assertEquals("野外吸烟", second.getString("fireType"));
        assertEquals("2", second.getString("usingFire"));
        assertEquals("119.321200", second.getString("lon"));

        click(hub, R.id.rb_main_task);
        View root = fragment(hub, FireHistoryFragment.class).getView();
        // The history list loads asynchronously, so the test polls until both new rows appear.
        waitFor("both reports in the fire list", () -> row(root, "J50 路边烧纸") != null && row(root, "J50 山脚冒烟") != null);
    }

    @Test
    public void handlesFireAlarmAndPushesItToStaff() {
        PatrolMainActivity hub = hub("admin", "admin123");
        connectPushSocket(hub, "1");
        click(hub, R.id.rb_main_task);
        // Waiting for the static mHandler makes sure the fragment is ready before an alarm is
        // pushed. radioButton_false picks the list of open alarms, which is the list a handled
        // alarm later leaves.
        waitFor("fire list", () -> FireHistoryFragment.mHandler != null);
        fragment(hub, FireHistoryFragment.class).getView().findViewById(R.id.radioButton_false).performClick();

        JSONObject alarm = new JSONObject();
        alarm.put("pushType", "1");
        alarm.put("status", "1");
        alarm.put("deviceId", "7002");
        alarm.put("fireName", "西岭瞭望塔");
        // An empty reporter name makes the handling screen show "设备发现" as the reporter.
        alarm.put("userInfoName", "");
        alarm.put("lon", "119.2300");
        alarm.put("lat", "26.1500");
        alarm.put("classNumber", "西岭林场3林班");
        alarm.put("remark", "J51 热点告警");
        alarm.put("vlPic", "[]");
        alarm.put("irPic", "");
        server.store.insert("fireAlarms", alarm);
        JSONObject push = new JSONObject();
        push.put("type", "f_fireAlarm");
        push.put("content", "西岭瞭望塔发现火点");
        // The push links to the alarm twice, through advinceId and through an adMessageId of
        // "f_fireAlarm-" plus the id.
        push.put("advinceId", alarm.getString("id"));
        push.put("adMessageId", "f_fireAlarm-" + alarm.getString("id"));
        server.push.push(null, push);
        View root = fragment(hub, FireHistoryFragment.class).getView();
        waitFor("pushed alarm in the list", () -> row(root, "J51 热点告警") != null);

        row(root, "J51 热点告警").performClick();
        FireEventhandingActivity handling = follow(hub, FireEventhandingActivity.class);
        assertEquals("设备发现", ((TextView) handling.findViewById(R.id.afereportperson)).getText().toString());
        assertEquals("西岭林场3林班", ((TextView) handling.findViewById(R.id.afelittleclass)).getText().toString());
        // Submitting without a processing type is refused with a toast, and the alarm stays open.
        click(handling, R.id.fireeventhandingupbt);
        assertEquals("请选择处理类型", ShadowToast.getTextOfLatestToast());
        choose(handling, R.id.processingtype, "火情");
        type(handling, R.id.fireedplain, "已派扑火队");
        click(handling, R.id.fireeventhandingupbt);
        waitFor("handled", () -> "2".equals(alarm.getString("status")));
        assertEquals("火情", alarm.getString("sysName"));
        assertEquals("已派扑火队", alarm.getString("checkDesc"));
        waitFor("push question", () -> "处理完成".equals(dialogText()));
        waitFor("closed alarm leaves the open list", () -> row(root, "J51 热点告警") == null);

        click(handling, R.id.latlon_layout);
        assertEquals("119.2300", follow(handling, BDMapActivity.class).getIntent().getStringExtra("lon"));
        dialogClick(R.id.tv_ok);
        FireMessagePushActivity pushScreen = follow(handling, FireMessagePushActivity.class);
        waitFor("alarm details", () -> "西岭瞭望塔".contentEquals(((TextView) pushScreen.findViewById(R.id.fmpdevicename)).getText()));
        assertEquals("1999米", ((TextView) pushScreen.findViewById(R.id.fmpdistance)).getText().toString());
        assertEquals("东南方向", ((TextView) pushScreen.findViewById(R.id.fmpwinddirection)).getText().toString());
        click(pushScreen, R.id.firemessagepushbt);
        assertEquals("必须选择接收人员!", ShadowToast.getTextOfLatestToast());
        // The recipient grid fills asynchronously. Pushing before choosing anyone is refused, so
        // the test waits for names before tapping 李娜 and 王强.
        waitFor("recipients", () -> shows(pushScreen.findViewById(R.id.firemessagegv), "李娜"));
        labelled(pushScreen.findViewById(R.id.firemessagegv), "李娜").performClick();
        labelled(pushScreen.findViewById(R.id.firemessagegv), "王强").performClick();
        type(pushScreen, R.id.fmpexplain, "西岭3林班火情，请速到场");
        click(pushScreen, R.id.firemessagepushbt);
        waitFor("pushed", () -> "事件推送成功!".equals(dialogText()));
        // The two chosen recipients are staff 2 and 51. Each gets a message linked by alarmFireId
        // and carrying the typed explanation.
        for (String staff : new String[]{"2", "51"}) {
            JSONObject notice = server.store.find("messages", m -> staff.equals(m.getString("staffId")) && alarm.getString("id").equals(m.getString("alarmFireId")));
            assertEquals("西岭3林班火情，请速到场", notice.getString("content"));
        }
        assertNull(server.store.find("messages", m -> "1".equals(m.getString("staffId")) && alarm.getString("id").equals(m.getString("alarmFireId"))));
        dialogClick(R.id.tv_ok);
        assertTrue(pushScreen.isFinishing());
        // This fakes the push screen returning RESULT_CANCELED to the handling screen. Idling the
        // main looper then runs the result handler.
        shadowOf(handling).receiveResult(new Intent(handling, FireMessagePushActivity.class), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // What happens next depends on how many alarms came in the mData extra. With more than
        // one, the screen moves on to the next alarm and its little-class text changes. With only
        // one, the screen finishes.
        if (JSON.parseArray(handling.getIntent().getStringExtra("mData")).size() > 1) {
            assertEquals("已更新下一条数据", ShadowToast.getTextOfLatestToast());
            assertFalse("西岭林场3林班".contentEquals(((TextView) handling.findViewById(R.id.afelittleclass)).getText()));
        } else {
            assertTrue(handling.isFinishing());
        }
    }

    /** The PTZ commands the stand-in logged for the device, oldest first. */
    static List<JSONObject> ptzLog(String deviceId) {
        // The log is sorted by numeric id because sorting the strings would put "10" before "9".
        // Callers index into it by position.
        List<JSONObject> log = server.store.list("ptzCommands", c -> deviceId.equals(c.getString("deviceId")));
        log.sort(Comparator.comparingLong(c -> Long.parseLong(c.getString("id"))));
        return log;
    }

    static int ptzCount(String deviceId) {
        // Tests take this count as a baseline before acting, so PTZ commands logged by earlier
        // tests do not affect their checks.
        return ptzLog(deviceId).size();
    }

    @Test
    public void fireAndStationCamerasTakePtzCommandsAndAlarmMarks() {
        JSONObject alarm = new JSONObject();
        alarm.put("pushType", "1");
        alarm.put("status", "1");
        alarm.put("deviceId", "7001");
        alarm.put("fireName", "东山瞭望塔");
        alarm.put("lon", "119.3400");
        alarm.put("lat", "26.1100");
        alarm.put("remark", "J52 烟点");
        // vlPic holds a JSON array with one picture path. irPic is left empty.
        alarm.put("vlPic", "[\"" + StandIn.FILES + "fire/j52.png\"]");
        alarm.put("irPic", "");
        alarm.put("vlAddress", "rtmp://127.0.0.1:1935/live/dongshan-vl");
        alarm.put("irAddress", "rtmp://127.0.0.1:1935/live/dongshan-ir");
        // The alarm is stored before the hub is built so the first list load includes it.
        server.store.insert("fireAlarms", alarm);
        PatrolMainActivity hub = hub("admin", "admin123");

        click(hub, R.id.rb_main_task);
        View list = fragment(hub, FireHistoryFragment.class).getView();
        list.findViewById(R.id.radioButton_false).performClick();
        waitFor("camera alarm listed", () -> row(list, "J52 烟点") != null);
        row(list, "J52 烟点").performClick();
        FireEventhandingActivity handling = follow(hub, FireEventhandingActivity.class);
        click(handling, R.id.ship_btn);
        VideoMainActivity focus = follow(handling, VideoMainActivity.class);
        // A camera opened from an alarm hides the PTZ console, unlike the same camera opened from
        // the monitoring grid.
        assertFalse(focus.findViewById(R.id.the_console).isShown());
        int before = ptzCount("7001");
        click(focus, R.id.huodiandingwei);
        waitFor("camera turned to the fire", () -> "设备火点聚焦调用成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The entry at index before is the first command logged after the baseline, here the focus
        // command.
        assertEquals("focus", ptzLog("7001").get(before).getString("command"));

        click(hub, R.id.rb_main_monitor);
        View fire = fragment(hub, MonitoringFragment.class).getView();
        waitFor("fire cameras", () -> gridNames(fire).containsAll(Arrays.asList("东山瞭望塔", "西岭瞭望塔")));
        gridClick(fire, "东山瞭望塔");
        // The intent started by the grid tap is rebuilt into an activity controller. This lets the
        // test drive pause, stop and destroy later.
        org.robolectric.android.controller.ActivityController<VideoMainActivity> videoScreen = Robolectric.buildActivity(VideoMainActivity.class, started(hub, VideoMainActivity.class)).setup();
        VideoMainActivity video = videoScreen.get();
        assertTrue(video.findViewById(R.id.the_console).isShown());
        plays(video, "rtmp://127.0.0.1:1935/live/dongshan-vl", "rtmp://127.0.0.1:1935/live/dongshan-ir");
        click(video, R.id.yuntaiarrowt);
        assertEquals("相机操作请求已发送,等待相机响应", ShadowToast.getTextOfLatestToast());
        click(video, R.id.vaddarrowlrl);
        // Two taps but three new entries: the focus command is already at index before, so the two
        // taps fill before+1 and before+2. subList excludes its end, so it covers exactly those
        // two.
        waitFor("two PTZ commands logged", () -> ptzCount("7001") == before + 3);
        assertTrue(ptzLog("7001").subList(before + 1, before + 3).stream().anyMatch(c -> "3".equals(c.getJSONObject("command").getString("command"))));
        // The burning-weeds button reacts to a raw touch down and up at (1,1), not to
        // performClick. Idling the looper runs the work those touches post.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            video.findViewById(R.id.vaddburningweeds).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("alarm marked", () -> "设备事件处理成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The mark is stored against fireId 7001, and the same alarm becomes handled with the
        // mark's type name.
        assertEquals("燃烧杂草", server.store.find("alarmMarks", m -> "7001".equals(m.getString("fireId"))).getString("typeName"));
        assertEquals("2", alarm.getString("status"));
        assertEquals("燃烧杂草", alarm.getString("sysName"));
        // Leaving the camera releases its infrared player.
        IjkMediaPlayer infrared = ReflectionHelpers.getField(video, "mPlayer");
        videoScreen.pause().stop().destroy();
        assertFalse(infrared.isPlaying());

        // The monitor tab is already selected, so the station fragment can be read without another
        // tab click.
        View station = fragment(hub, ManagementProtectionFragment.class).getView();
        waitFor("station cameras", () -> gridNames(station).containsAll(Arrays.asList("管理局大门", "东山站院内")));
        gridClick(station, "东山站院内");
        VideoMainActivity yard = follow(hub, VideoMainActivity.class);
        // The yard camera opens without a console. The gate camera plays only a visible stream, so
        // null is passed for infrared.
        assertFalse(yard.findViewById(R.id.the_console).isShown());
        gridClick(station, "管理局大门");
        VideoMainActivity gate = follow(hub, VideoMainActivity.class);
        plays(gate, "rtmp://127.0.0.1:1935/live/gate", null);
        int gateBefore = ptzCount("7201");
        click(gate, R.id.vaddarrowrrl);
        waitFor("gate PTZ logged", () -> ptzCount("7201") == gateBefore + 1);
        // deviceTable tells the tables apart: station cameras log manageVideos and checkpoints log
        // electVideos.
        assertEquals("manageVideos", ptzLog("7201").get(gateBefore).getString("deviceTable"));
    }

    @Test
    public void addsFireDeviceThatTheCameraListShows() {
        loginAs("admin", "admin123");
        // Unlike hub(...), this logs in and builds the hub directly. The add-device form is then
        // reached through MapJobsTest.mine.
        PatrolMainActivity hub = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        AddfireequipmentActivity form = MapJobsTest.mine(hub, R.id.tv_main_add_fire, AddfireequipmentActivity.class);
        Spinner nvr = (Spinner) form.findViewById(R.id.addfirecamerasp);
        // The recorder spinner fills asynchronously and is expected to hold two items. Index 1 is
        // the named recorder.
        waitFor("recorders", () -> nvr.getAdapter() != null && nvr.getAdapter().getCount() == 2);
        assertEquals("西岭硬盘录像机", nvr.getAdapter().getItem(1));
        click(form, R.id.addfirepost);
        // Posting without a name gives a server-error toast, and no device with an empty name is
        // stored.
        waitFor("refused without a name", () -> "服务器出错".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.store.find("fireDevices", d -> "".equals(d.getString("name"))));

        type(form, R.id.addfireeqname, "J53 北坡瞭望塔");
        type(form, R.id.addfirelon, "119.3500");
        type(form, R.id.addfirelat, "26.1200");
        type(form, R.id.addfiredistance, "5000");
        type(form, R.id.addfireredrtmp1, "rtmp://127.0.0.1:1935/live/beipo-ir");
        type(form, R.id.addfireredrtmp2, "rtmp://127.0.0.1:1935/live/beipo-vl");
        // Picking spinner index 1 stores the recorder's id, 7102, as fireNvr.
        nvr.setSelection(1);
        click(form, R.id.addfirepost);
        waitFor("device added", () -> "成功新增设备".equals(dialogText()));
        JSONObject device = server.store.find("fireDevices", d -> "J53 北坡瞭望塔".equals(d.getString("name")));
        assertEquals("7102", device.getString("fireNvr"));
        assertEquals("rtmp://127.0.0.1:1935/live/beipo-vl", device.getString("vlRtmp"));
        dialogClick(R.id.tv_ok);
        assertTrue(form.isFinishing());

        click(hub, R.id.rb_main_monitor);
        View fire = fragment(hub, MonitoringFragment.class).getView();
        waitFor("new device among the fire cameras", () -> gridNames(fire).containsAll(Arrays.asList("J53 北坡瞭望塔", "东山瞭望塔")));
        gridClick(fire, "J53 北坡瞭望塔");
        // The first RTMP field is the infrared address. It reaches the player through the irRtmp
        // extra.
        assertEquals("rtmp://127.0.0.1:1935/live/beipo-ir", started(hub, VideoMainActivity.class).getStringExtra("irRtmp"));
    }

    @Test
    public void checkpointVideoTakesPtzCommands() {
        PatrolMainActivity hub = hub("admin", "admin123");
        click(hub, R.id.rb_main_monitor);
        View checkpoints = fragment(hub, ElectronicNetBarFragment.class).getView();
        waitFor("checkpoints", () -> gridNames(checkpoints).containsAll(Arrays.asList("东山卡口", "西岭卡口")));
        gridClick(checkpoints, "西岭卡口");
        // This rebuilds the started intent into a controller, as with the fire camera, so the
        // screen can be destroyed later.
        org.robolectric.android.controller.ActivityController<ElectronicNetBarVideoMainActivity> screen = Robolectric.buildActivity(ElectronicNetBarVideoMainActivity.class, started(hub, ElectronicNetBarVideoMainActivity.class)).setup();
        ElectronicNetBarVideoMainActivity video = screen.get();
        plays(video, "rtmp://127.0.0.1:1935/live/kakou2-dt", "rtmp://127.0.0.1:1935/live/kakou2-ov");
        int before = ptzCount("7302");
        click(video, R.id.vaddarrowbrl);
        click(video, R.id.yuntaiarrowt);
        waitFor("checkpoint PTZ logged", () -> ptzCount("7302") == before + 2);
        // The commands are compared as a set because these checks do not assume the order of the
        // two logged commands.
        Set<String> commands = new HashSet<>();
        for (JSONObject c : ptzLog("7302").subList(before, before + 2)) {
            assertEquals("electVideos", c.getString("deviceTable"));
            commands.add(c.getJSONObject("command").getString("command"));
        }
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), commands);
        click(video, R.id.scanningclose);
        waitFor("scan stop logged", () -> ptzCount("7302") == before + 3);
        // Closing the scan logs a third command with dwstop "1" and hides the linear panel.
        assertEquals("1", ptzLog("7302").get(before + 2).getJSONObject("command").getString("dwstop"));
        assertFalse(video.findViewById(R.id.linear).isShown());
        // Leaving the screen releases its stream player.
        IjkMediaPlayer stream = ReflectionHelpers.getField(video, "mPlayer");
        screen.pause().stop().destroy();
        assertFalse(stream.isPlaying());
    }

    @Test
    public void singleCameraPlayerPlaysBothSurfacesWhenTapped() {
        loginAs("admin", "admin123");
        org.robolectric.android.controller.ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class).setup();
        VideoActivity player = screen.get();
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.surface_view);
        // Robolectric creates no real surfaces. The test fires surfaceCreated on every registered
        // holder callback and makes a 320x200 texture available by hand.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
        TextureView texture = (TextureView) player.findViewById(R.id.texture_view);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 200);
        IjkMediaPlayer file = ReflectionHelpers.getField(player, "mPlayer"), stream = ReflectionHelpers.getField(player, "mPlayer1");
        // Neither player starts before a tap. Tapping the texture and then the surface starts
        // both, and destroying the screen stops both.
        assertFalse(stream.isPlaying());
        texture.performClick();
        surface.performClick();
        assertTrue(stream.isPlaying());
        assertTrue(file.isPlaying());
        screen.pause().stop().destroy();
        assertFalse(stream.isPlaying());
        assertFalse(file.isPlaying());
    }
}
