/*
 * Exercises the infrared-camera tasks end to end through the hub's infrared list. The install test
 * seeds an install task and a recovery task, starts the push socket and GPS services, and accepts
 * route recording. It then feeds three simulated fixes that become stored route rows, fills the
 * environment form, and checks the stored task, the uploaded photo, the pushed list refresh and
 * the finished read-only view. The recovery test saves a form locally, reopens it and submits it
 * with two photos. The last test seeds route rows directly and checks that old rows are purged and
 * the rest are uploaded.
 */
package com.britelin.spt.mobile;

import static com.britelin.spt.mobile.InspectJobsTest.addTile;
import static com.britelin.spt.mobile.InspectJobsTest.answer;
import static com.britelin.spt.mobile.InspectJobsTest.choose;
import static com.britelin.spt.mobile.InspectJobsTest.copy;
import static com.britelin.spt.mobile.InspectJobsTest.part;
import static com.britelin.spt.mobile.InspectJobsTest.picture;
import static com.britelin.spt.mobile.InspectJobsTest.rowWith;
import static com.britelin.spt.mobile.InspectJobsTest.tapRow;
import static com.britelin.spt.mobile.InspectJobsTest.tasks;
import static com.britelin.spt.mobile.InspectJobsTest.text;
import static com.britelin.spt.mobile.InspectJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.activity.infraredTask.BDMapActivity;
import com.britelin.spt.mobile.activity.infraredTask.ClosedEnvironmentsActivity;
import com.britelin.spt.mobile.activity.infraredTask.EnvironmentsActivity;
import com.britelin.spt.mobile.activity.infraredTask.InfraredTaskTrajectoryActivity;
import com.britelin.spt.mobile.activity.infraredTask.RecoveryMainActivity;
import com.britelin.spt.mobile.activity.infraredTask.TaskcontentActivity;
import com.britelin.spt.mobile.entity.InfraredTaskRouteTable;
import com.britelin.spt.mobile.fragment.HistoryFragment;
import com.britelin.spt.mobile.fragment.InfraredTaskFragment;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.SocketService;
import com.britelin.spt.mobile.utils.MySpinner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** Infrared-camera install (with route recording), recovery and task pushes; route upload and purge. */
public class InfraredJobsTest extends JobTest {

    /**
     * Clicks a view inside the newest dialog, then idles the main looper so the click's posted
     * work has run before the caller asserts.
     */
    static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the route points stored on the device for one task through LitePal; the install point
     * counts and the purge check both use it.
     */
    static List<InfraredTaskRouteTable> route(String taskId) {
        return DataSupport.where("task_id = ?", taskId).find(InfraredTaskRouteTable.class);
    }

    /** The hub's infrared list, showing the open (否) or finished (是) tasks. */
    static View infrared(PatrolMainActivity hub, int radio) {
        // The fragment can attach after the hub is set up, so this waits before reading its view;
        // the radio click switches the list, and the idle lets posted work settle.
        waitFor("infrared list", () -> part(hub, InfraredTaskFragment.class) != null);
        View f = part(hub, InfraredTaskFragment.class).getView();
        f.findViewById(radio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return f.findViewById(R.id.historyListView);
    }

    @Test
    public void cameraIsInstalledWhileTheRouteIsRecordedAndTheListFollowsThePush() throws Exception {
        // A nanosecond tag keeps this run's camera ids and remarks distinct, so rowWith finds
        // exactly these rows.
        String tag = String.valueOf(System.nanoTime());
        JSONObject task = copy("infraredTasks", "IT1", "cameraId", "CAM" + tag, "remark", "安装" + tag);
        // The second task, a recovery, stays open after the install and is the row the pushed
        // refresh must keep listed.
        copy("infraredTasks", "IT2", "cameraId", "CAM" + tag + "R", "remark", "回收" + tag);
        // Location permissions are granted before the services start so the GPS service can take
        // the simulated fixes below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        PatrolMainActivity hub = tasks("inspector", "inspect123");
        // Robolectric's media player shadow needs media info registered for a data source before
        // it can play; here the sound lasts 500 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(hub, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(500, 0)); // a notification sound, which every push plays
        service(SocketService.class);
        // Waiting for a connected socket here makes sure the refresh pushed later has a channel to
        // arrive on.
        waitFor("push socket", () -> server.push.isConnected("31"));
        service(GPSService.class);
        View list = infrared(hub, R.id.radioButton_false);
        waitFor("both tasks", () -> rowWith(list, "安装" + tag) != null && rowWith(list, "回收" + tag) != null);
        tapRow(list, "安装" + tag);
        TaskcontentActivity content = follow(hub, TaskcontentActivity.class);
        // Opening an open install task first asks whether to record the route; confirming turns
        // recording on, as the toast then reports.
        assertEquals("是否开始任务记录轨迹?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_warring_message)).getText().toString());
        dialogClick(R.id.tv_ok);
        assertEquals("当前任务记录路线点功能已开启", toast());

        // The device walks the route: a fix every 31 s (the service asks for 30 s / 20 m), this app in the foreground.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // The shadowed ActivityManager reports the task content screen as the top activity of the
        // only running task.
        top.topActivity = content.getComponentName();
        shadowOf((ActivityManager) content.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 3; i++) {
            // Each fix is stamped after the clock moves, so consecutive fixes lie 31 s apart and
            // each clears the 30 s interval.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // The fixes step by 0.001 degrees: (119.302, 26.083), (119.303, 26.084), (119.304,
            // 26.085).
            fix.setLongitude(119.302 + i * 0.001);
            fix.setLatitude(26.083 + i * 0.001);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            // n copies i + 1 because the lambda needs an effectively final value; after fix i the
            // task must hold at least i + 1 stored points.
            int n = i + 1;
            waitFor("route point " + n, () -> route(task.getString("id")).size() >= n);
        }
        click(content, R.id.seelocusbt);
        InfraredTaskTrajectoryActivity trail = follow(content, InfraredTaskTrajectoryActivity.class);
        // The trajectory screen's map is read by reflection; with the three stored points it must
        // show two screen markers.
        assertEquals(2, ReflectionHelpers.<com.amap.api.maps.MapView>getField(trail, "map").getMap().getMapScreenMarkers().size());
        click(content, R.id.locationbt);
        BDMapActivity place = follow(content, BDMapActivity.class);
        // The location screen must report the first fix's latitude, 26.083.
        assertTrue(((TextView) place.findViewById(R.id.bdmap_lonlat)).getText().toString().contains("26.083"));

        click(content, R.id.environmentbt);
        EnvironmentsActivity env = follow(content, EnvironmentsActivity.class);
        choose(env.findViewById(R.id.patrolrecordwaysp), "阔叶林");
        addTile((RecyclerView) env.findViewById(R.id.rv_image));
        answer(env, SelectPhotoActivity.class, 200, new Intent().putExtra("photo", picture("i1.png", 0xff558b2f)));
        click(env, R.id.activity_fomoustrees_submit1);
        // Submitting with the altitude field empty is refused, and the toast names that field.
        waitFor("refusal", () -> "请填写海拔(米)".equals(toast()));
        ViewGroup form = (ViewGroup) env.findViewById(R.id.MyTable);
        EditText height = null;
        // The altitude input is found by its shape: the first table row whose first child is a
        // group holding an EditText at index 1. The loop stops once one is found.
        for (int i = 0; i < form.getChildCount() && height == null; i++) {
            View row = ((ViewGroup) form.getChildAt(i)).getChildAt(0);
            if (row instanceof ViewGroup && ((ViewGroup) row).getChildAt(1) instanceof EditText) height = (EditText) ((ViewGroup) row).getChildAt(1);
        }
        height.setText("350");
        click(env, R.id.activity_fomoustrees_submit1);
        // Success shows as a visible dialog whose message is the install-complete text.
        waitFor("installed", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "完成安装".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_warring_message)).getText().toString()));
        assertEquals("1", task.getString("whetherEnd"));
        // The stored ecosystem list keeps the spinner choice at index 0 and the typed altitude at
        // index 1.
        assertEquals("阔叶林", task.getJSONArray("ecosystemList").getJSONObject(0).getString("nameValue"));
        assertEquals("350", task.getJSONArray("ecosystemList").getJSONObject(1).getString("value"));
        String pic = task.getString("imgPath");
        // imgPath begins with a slash, and stripping it keeps resolve relative, since Path.resolve
        // of an absolute path returns that path and ignores dataDir.
        waitFor("photo over SFTP", () -> server.dataDir.resolve(pic.substring(1)).toFile().isFile());
        // No manual refresh happens here: the finished install must leave the list and the
        // recovery task must stay, through the socket push alone.
        waitFor("pushed refresh drops the installed task", () -> rowWith(list, "安装" + tag) == null && rowWith(list, "回收" + tag) != null);
        // Confirming the completion dialog closes the form and turns route recording off.
        dialogClick(R.id.tv_ok);
        assertTrue(env.isFinishing());
        assertEquals("当前任务记录路线点功能已关闭", toast());
        // No entry in the GPS service's task list may still carry this task's id, so no further
        // points are recorded for it.
        assertTrue(GPSService.TaskIdList.stream().noneMatch(m -> task.getString("id").equals(m.get("TaskId"))));

        // The finished list, behind the other radio button, now holds the install task, which
        // opens read-only.
        View done = infrared(hub, R.id.radioButton_true);
        tapRow(done, "安装" + tag);
        TaskcontentActivity finished = follow(hub, TaskcontentActivity.class);
        click(finished, R.id.environmentbt);
        ClosedEnvironmentsActivity closed = follow(finished, ClosedEnvironmentsActivity.class);
        assertNotNull(text(closed.findViewById(R.id.MyTable), "阔叶林"));
        assertEquals(View.GONE, closed.findViewById(R.id.activity_fomoustrees_submit1).getVisibility());
    }

    @Test
    public void cameraIsRecoveredWithPhotos() throws Exception {
        String tag = String.valueOf(System.nanoTime());
        // Only a recovery task is needed; it is copied from the seeded IT2 with its own camera id
        // and remark.
        JSONObject task = copy("infraredTasks", "IT2", "cameraId", "CAM" + tag, "remark", "回收" + tag);
        PatrolMainActivity hub = tasks("inspector", "inspect123");
        View list = infrared(hub, R.id.radioButton_false);
        tapRow(list, "回收" + tag);
        TaskcontentActivity content = follow(hub, TaskcontentActivity.class);
        // The route-recording prompt is declined, so this test records no route.
        dialogClick(R.id.tv_cancel);
        click(content, R.id.environmentbt);
        RecoveryMainActivity recovery = follow(content, RecoveryMainActivity.class);
        choose(recovery.findViewById(R.id.btsp), "轻损");
        click(recovery, R.id.sublocal); // 本地保存, then the same task's recovery page is opened again
        // Confirming the local-save dialog; the list row is then tapped again to reopen the same
        // task.
        dialogClick(R.id.tv_ok);
        tapRow(list, "回收" + tag);
        content = follow(hub, TaskcontentActivity.class);
        dialogClick(R.id.tv_cancel);
        click(content, R.id.environmentbt);
        recovery = follow(content, RecoveryMainActivity.class);
        // The locally saved damage choice must come back in the reopened form.
        assertEquals("轻损", ((MySpinner) recovery.findViewById(R.id.btsp)).getvalue());
        click(recovery, R.id.subnet);
        // A network submit without a recovery photo is refused before anything else is checked.
        assertEquals("请上传回收照片", toast());
        addTile((RecyclerView) recovery.findViewById(R.id.rv_image));
        // The two photos come back as one bracketed, comma-separated string, while the install
        // test passes a single bare path.
        answer(recovery, SelectPhotoActivity.class, 200, new Intent().putExtra("photo", "[" + picture("r1.png", 0xff263238) + ", " + picture("r2.png", 0xff8d6e63) + "]"));
        type(recovery, R.id.recoveryremark, "换卡后撤回");
        click(recovery, R.id.subnet);
        // The task object is read after the upload, so the test waits until its whetherEnd turns
        // to "1".
        waitFor("recovered", () -> "1".equals(task.getString("whetherEnd")));
        JSONObject record = task.getJSONObject("recycleEn");
        assertEquals("王强", record.getString("useName"));
        assertEquals("轻损", record.getString("damage"));
        assertEquals("换卡后撤回", record.getString("remark"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), record.getString("recycleDate"));
        // imgPath lists the uploaded photos separated by semicolons, one entry per picture.
        String[] pics = task.getString("imgPath").split(";");
        assertEquals(2, pics.length);
        // The second photo's leading slash is dropped before it is resolved under dataDir, as with
        // the install photo.
        waitFor("photos over SFTP", () -> server.dataDir.resolve(pics[1].substring(1)).toFile().isFile());
        waitFor("done dialog", () -> ShadowDialog.getLatestDialog().isShowing());
        dialogClick(R.id.tv_ok);
        // Confirming the done dialog must close both the recovery form and the task content
        // screen.
        assertTrue(recovery.isFinishing());
        assertTrue(content.isFinishing());
    }

    @Test
    public void recordedRoutesAreUploadedAndWeekOldOnesPurged() throws Exception {
        // The task id only has to be unique; no task row is made for it.
        String taskId = "T" + System.nanoTime();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // old lies ten days back, beyond the week after which stored points are purged.
        String now = f.format(new Date()), old = f.format(new Date(System.currentTimeMillis() - 10L * 24 * 3600 * 1000));
        // The third fix sits at (0, 0). The loop stores four rows: three from fixes and one old
        // row at (119.2, 26.2).
        double[][] fixes = {{119.31, 26.09}, {119.312, 26.091}, {0, 0}};
        for (int i = 0; i < fixes.length + 1; i++) {
            InfraredTaskRouteTable r = new InfraredTaskRouteTable();
            r.setUser_id("31");
            r.setTask_id(taskId);
            r.setLongitude(i < fixes.length ? fixes[i][0] : 119.2);
            r.setLatitude(i < fixes.length ? fixes[i][1] : 26.2);
            // For recent rows the seconds of now are replaced: substring(0, 17) keeps everything
            // up to the minute and its colon, and 10 + i appends seconds 10, 11 and 12.
            r.setTime(i < fixes.length ? now.substring(0, 17) + (10 + i) : old);
            r.setLocalTime(i < fixes.length ? now : old);
            // Every row starts unsaved, which marks it for upload.
            r.setSave("false");
            assertTrue(r.save());
        }
        PatrolMainActivity hub = tasks("inspector", "inspect123");
        // Opening the hub alone must purge the ten-day-old row.
        waitFor("week-old row purged", () -> route(taskId).stream().noneMatch(r -> old.equals(r.getLocalTime())));
        HistoryFragment hist = part(hub, HistoryFragment.class);
        waitFor("upload timer", () -> ReflectionHelpers.getField(hist, "task_new") != null);
        // The HistoryFragment's upload timer task is run at once instead of on its schedule; the
        // wait above is needed because the field is set only after the fragment creates it.
        ReflectionHelpers.<TimerTask>getField(hist, "task_new").run();
        waitFor("uploaded", () -> DataSupport.where("task_id = ? and isSave = ?", taskId, "false").find(InfraredTaskRouteTable.class).isEmpty());
        // After the upload only the two non-zero fixes remain on the device, and exactly those two
        // reach the server's taGps table.
        assertEquals(2, route(taskId).size());
        List<JSONObject> sent = server.store.list("taGps", r -> taskId.equals(r.getString("taskId")));
        assertEquals(2, sent.size());
        assertFalse(sent.stream().anyMatch(r -> r.getDoubleValue("lon") == 0));
    }
}
