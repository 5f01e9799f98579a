/*
 * Tests the drone screens end to end under Robolectric: the online-drone grid and flight list with
 * their video players, a single-stream player, flight application and registration, and the
 * approval, check-out and check-in of flights. Applications are made over HTTP with form bodies
 * through post() and apply(), as another phone would. The tests then drive the app's screens
 * through the inherited helpers and read the results back from `server.store`. The assertions
 * follow each application's operateType through 0 after applying, 1 when refused, 2 when approved,
 * 3 when checked out and 4 when checked in.
 */
package com.britelin.spt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.PatrolMenuActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.activity.drone.DroneFragment;
import com.britelin.spt.mobile.activity.drone.DroneVideoActivity;
import com.britelin.spt.mobile.activity.drone.DroneVideoMainActivity;
import com.britelin.spt.mobile.activity.drone.FlydataActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.ApplyFlight.FlightRegistrationActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.ApplyFlight.FlyApplyActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.Approved.ExamineApprovedActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.Approved.FlyInspectActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.DroneInandOutListFragment;
import com.britelin.spt.mobile.activity.droneInandOutbound.Haveoutbound.HaveoutboundActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.InOutPreviewActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.NotApproved.ExamineActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.TheEnd.TheEndActivity;
import com.britelin.spt.mobile.fragment.DroneListFragment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** Drone video and flights, flight application and registration, approval and out/in-bound. */
public class DroneJobsTest extends ScreenJobTest {

    /** The count field next to the entry label in a drone's row of the flight forms. */
    static View entry(View droneRow, String label) {
        // Finds the label view in the row and takes the R.id.et field from the label's parent, so
        // the label and its field must share one parent layout.
        View name = labelled(droneRow, label);
        return ((android.view.ViewGroup) name.getParent()).findViewById(R.id.et);
    }

    /** Adds a drone in the flight form's picker dialog. */
    static void addDrone(FlyApplyActivity form, String uavId) {
        // Opens the picker dialog, clicks the drone's row, then idles the main looper so the
        // form's drone list is updated before the next step.
        click(form, R.id.flyapplyaddtv);
        View picker = ShadowDialog.getLatestDialog().findViewById(R.id.rv_patrol_task);
        row(picker, uavId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void watchesDroneVideoAndFlights() {
        PatrolMainActivity hub = hub("admin", "admin123");
        click(hub, R.id.rb_main_monitor);
        View drones = fragment(hub, DroneFragment.class).getView();
        // Only online drones are shown, so the test waits for the online drone and checks that the
        // offline one is missing.
        waitFor("online drones", () -> gridNames(drones).contains("西岭二号"));
        assertFalse(gridNames(drones).contains("东山一号"));
        gridClick(drones, "西岭二号");
        // Tapping a grid cell starts the video screen with the drone's id as the "id" extra.
        assertEquals("UAV-6-001", started(hub, DroneVideoMainActivity.class).getStringExtra("id"));

        click(hub, R.id.rb_main_task);
        View flights = fragment(hub, DroneListFragment.class).getView();
        waitFor("admin's flight", () -> row(flights, "UAV-6-001(西岭二号)") != null);
        View flight = row(flights, "UAV-6-001(西岭二号)");
        assertTrue(shows(flight, "在线"));
        assertTrue(shows(flight, "张伟"));
        flight.performClick();
        // The flight row opens the live view; the two URLs are the visible and infrared streams
        // the screen should play.
        plays(follow(hub, DroneVideoMainActivity.class), "rtmp://127.0.0.1:1935/live/uav2-vl", "rtmp://127.0.0.1:1935/live/uav2-ir");

        RecyclerView media = (RecyclerView) flight.findViewById(R.id.rv_callning_image);
        // The flight row holds two media items; tapping the first opens the video screen on the
        // machine page and plays the recorded file on both players.
        assertEquals(2, media.getAdapter().getItemCount());
        media.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_animal).performClick();
        DroneVideoMainActivity video = follow(hub, DroneVideoMainActivity.class);
        assertEquals("file:///android_asset/machine.html", shadowOf((android.webkit.WebView) video.findViewById(R.id.wv_webview)).getLastLoadedUrl());
        plays(video, StandIn.FILES + "uav/xiling-patrol.mp4", StandIn.FILES + "uav/xiling-patrol.mp4");
        assertTrue("infrared stream plays", ((IjkMediaPlayer) ReflectionHelpers.getField(video, "mPlayer")).isPlaying());

        // The history screen builds its title from the uavName extra followed by a fixed suffix.
        FlydataActivity history = Robolectric.buildActivity(FlydataActivity.class, new android.content.Intent()
                .putExtra("uavId", "UAV-6-001").putExtra("uavName", "西岭二号")).setup().get();
        assertEquals("西岭二号历史影像", ((TextView) history.findViewById(R.id.tv_title)).getText().toString());
        ListView files = (ListView) history.findViewById(R.id.flylv);
        // Waits for at least two recorded files; tapping the first opens the preview with a URL
        // ending in .mp4.
        waitFor("recorded files", () -> files.getAdapter() != null && files.getAdapter().getCount() >= 2);
        assertTrue(shows(files, "xiling-patrol.mp4"));
        assertTrue(shows(files, "xiling-ridge.png"));
        files.performItemClick(null, 0, 0);
        assertTrue(started(history, PreviewActivity.class).getStringExtra("url").endsWith(".mp4"));
    }

    @Test
    public void singleStreamPlayerPlaysBothSurfacesWhenTapped() {
        loginAs("admin", "admin123");
        DroneVideoActivity player = Robolectric.buildActivity(DroneVideoActivity.class).setup().get();
        assertEquals("无人机视频监控", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.surface_view);
        // Robolectric creates no real surfaces, so the test calls every registered surfaceCreated
        // callback and the texture-available listener itself.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
        TextureView texture = (TextureView) player.findViewById(R.id.texture_view);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 200);
        IjkMediaPlayer file = ReflectionHelpers.getField(player, "mPlayer"), stream = ReflectionHelpers.getField(player, "mPlayer1");
        // Neither player starts on its own; each one starts only when its surface is tapped.
        assertFalse(file.isPlaying());
        surface.performClick();
        texture.performClick();
        assertTrue(file.isPlaying());
        assertTrue(stream.isPlaying());
        // The stream player's data source is a private field of the player, read by reflection.
        assertEquals("rtmp://192.168.1.128:1935/live/192.168.1.64-ch1-sub", ReflectionHelpers.getField(stream, "dataSource"));
    }

    @Test
    public void appliesForFlightAndRegistersFlight() {
        loginAs("admin", "admin123");
        PatrolMainActivity adminHub = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        click(adminHub, R.id.gaodemap_other);
        PatrolMenuActivity adminMenu = follow(adminHub, PatrolMenuActivity.class);
        click(adminMenu, R.id.layout5);
        FlyApplyActivity refused = follow(adminMenu, FlyApplyActivity.class);
        // Waiting for the first spinner's default value shows that the flight settings have loaded
        // before the form is submitted.
        waitFor("flight settings", () -> "日常巡查".contentEquals(((TextView) refused.findViewById(R.id.myspinner).findViewById(R.id.tv_value)).getText()));
        click(refused, R.id.flyapplysavebt);
        // The admin has no approver above him, so submitting is refused before any drone check.
        assertEquals("当前用户没有上级审批人无法提交申请,请联系管理员!", ShadowToast.getTextOfLatestToast());

        PatrolMainActivity hub = hub("pilot", "pilot123");
        click(hub, R.id.btn_prevent_fly);
        FlyApplyActivity form = follow(hub, FlyApplyActivity.class);
        // For the pilot the approver field is filled in from the server, which the test waits for.
        waitFor("approver", () -> "张伟".contentEquals(((TextView) form.findViewById(R.id.applyflyeret)).getText()));
        click(form, R.id.flyapplysavebt);
        // The next check is for drones: an empty drone list blocks the application with this
        // toast.
        assertEquals("当前未添加设备,无法申请飞行!", ShadowToast.getTextOfLatestToast());
        addDrone(form, "UAV-4-001");
        addDrone(form, "UAV-6-001");
        choose(form, R.id.myspinner, "火情侦察");
        choose(form, R.id.myspinner1, "东山防火巡线");
        ((TextView) entry(row(form.findViewById(R.id.flyapplyry), "UAV-4-001"), "电池")).setText("2");
        click(form, R.id.flyapplysavebt);
        waitFor("applied", () -> "申请成功,请等待上级处理!".equals(dialogText()));

        // The application is found by pilot user 51, operateType 0 and the drone ids joined with a
        // comma in the order they were added.
        JSONObject a = server.store.find("flightApplications", x -> "51".equals(x.getString("userId")) && "0".equals(x.getString("operateType"))
                && "UAV-4-001,UAV-6-001".equals(x.getString("uavIds")));
        assertNotNull(a);
        assertEquals("1", a.getString("checkUserId"));
        assertEquals("四旋翼,六旋翼", a.getString("uavTypes"));
        assertEquals("火情侦察", a.getJSONObject("config").getString("val"));
        assertEquals("东山防火巡线", a.getJSONObject("cruiseLine").getString("name"));
        // Each entry is stored as {label,count,unit}, so the battery count typed into the form
        // appears here.
        assertEquals("{电池,2,块}", JSON.parseObject(a.getString("uavJson")).getJSONArray("UAV-4-001").getString(0));

        click(hub, R.id.gaodemap_other);
        PatrolMenuActivity menu = follow(hub, PatrolMenuActivity.class);
        click(menu, R.id.layout15);
        FlightRegistrationActivity register = follow(menu, FlightRegistrationActivity.class);
        // The registration spinner starts on the first drone; choosing the second one registers
        // that drone.
        waitFor("drones to register", () -> "UAV-4-001".contentEquals(((TextView) register.findViewById(R.id.myspinner1).findViewById(R.id.tv_value)).getText()));
        choose(register, R.id.myspinner1, "UAV-6-001");
        click(register, R.id.flyapplysavebt);
        waitFor("registered", () -> "飞行登记成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful registration closes the screen after the toast.
        assertTrue(register.isFinishing());

        click(hub, R.id.rb_main_task);
        View flights = fragment(hub, DroneListFragment.class).getView();
        waitFor("pilot's flight", () -> row(flights, "UAV-6-001(西岭二号)") != null);
        // The flight then shows up in the pilot's flight list under the pilot's name.
        assertTrue(shows(row(flights, "UAV-6-001(西岭二号)"), "王强"));
    }

    /** A request another phone makes to the stand-in (form fields), returning its reply. */
    static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // Fields come as name/value pairs; only the values are URL-encoded, and an odd count
        // throws on fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(StandIn.BASE + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        // HttpURLConnection throws from getInputStream when the status is 400 or higher, so error
        // replies fail the test here.
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    /** The pilot's application for one drone on that day, made from the pilot's phone. */
    static String apply(String flyDate, String uavId) throws Exception {
        // Every application comes from pilot user 51 with approver 1 and fixed config and cruise
        // line ids; enterJson gives the drone two entries, battery and blades.
        JSONObject reply = post("api/uav/apply", "platFormId", "1", "userId", "51", "configId", "7701", "cruiseLineId", "7601",
                "flyDate", flyDate, "checkUserId", "1", "uavIds", uavId, "handleOpinions", "",
                "enterJson", "{\"" + uavId + "\":[\"{电池,2,块}\",\"{桨叶,4,对}\"]}");
        // The server's msg becomes the failure message; on success data holds the new
        // application's id.
        assertEquals(reply.getString("msg"), 1, reply.getIntValue("success"));
        return reply.getString("data");
    }

    @Test
    public void approverApprovesOneApplicationAndRefusesAnother() throws Exception {
        // Two applications with different fly dates and drones, so the two list rows can be told
        // apart by date.
        String approved = apply("2030-06-01", "UAV-4-001"), refused = apply("2030-06-02", "UAV-6-001");
        PatrolMainActivity hub = hub("admin", "admin123");
        click(hub, R.id.rb_main_task);
        View list = fragment(hub, DroneInandOutListFragment.class).getView();
        waitFor("both applications", () -> row(list, "2030-06-01") != null && row(list, "2030-06-02") != null);
        assertTrue(shows(row(list, "2030-06-01"), "审核中"));
        assertTrue(shows(row(list, "2030-06-01"), "四旋翼"));

        row(list, "2030-06-02").performClick();
        ExamineActivity refuse = follow(hub, ExamineActivity.class);
        // The approval records load asynchronously; the test waits for the pending record before
        // acting.
        waitFor("approval records", () -> shows(refuse.findViewById(R.id.rv_recyclerview), "张伟(审核中)"));
        assertTrue(shows(refuse.findViewById(R.id.rv_recyclerview), "王强(发起人)"));
        click(refuse, R.id.save_noagree);
        // Refusing without a reason only shows this toast and sends nothing.
        assertEquals("请输入拒绝的原因", ShadowToast.getTextOfLatestToast());
        type(refuse, R.id.advice, "风力过大");
        click(refuse, R.id.save_noagree);
        waitFor("refused", () -> "已拒绝该申请".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(refuse.isFinishing());

        // After the refusal the list reloads, so the row is looked up again before it is clicked.
        waitFor("list after the refusal", () -> row(list, "2030-06-01") != null);
        row(list, "2030-06-01").performClick();
        ExamineActivity approve = follow(hub, ExamineActivity.class);
        waitFor("approval records", () -> shows(approve.findViewById(R.id.rv_recyclerview), "张伟(审核中)"));
        type(approve, R.id.advice, "同意，注意避让高压线");
        click(approve, R.id.save_agree);
        waitFor("approved", () -> "审核通过".equals(ShadowToast.getTextOfLatestToast()));

        waitFor("states in the list", () -> row(list, "2030-06-01") != null && shows(row(list, "2030-06-01"), "审核通过")
                && shows(row(list, "2030-06-02"), "审核不通过"));
        // Approval sets operateType to 2 and refusal to 1.
        assertEquals("2", server.store.byId("flightApplications", approved).getString("operateType"));
        assertEquals("1", server.store.byId("flightApplications", refused).getString("operateType"));
        // lastFlowId links the application to its latest flow record, which stores the approver's
        // opinion.
        JSONObject decision = server.store.byId("flightFlows", server.store.byId("flightApplications", approved).getString("lastFlowId"));
        assertEquals("同意，注意避让高压线", decision.getString("handleOpinions"));

        row(list, "2030-06-02").performClick();
        ExamineActivity closed = follow(hub, ExamineActivity.class);
        assertEquals("审核拒绝", ((TextView) closed.findViewById(R.id.tv_title)).getText().toString());
        // A refused application opens read-only: the title changes and the approve and refuse
        // buttons are hidden.
        assertFalse(closed.findViewById(R.id.save_layout).isShown());
        waitFor("refusal record", () -> shows(closed.findViewById(R.id.rv_recyclerview), "张伟(拒绝)"));
        assertTrue(shows(closed.findViewById(R.id.rv_recyclerview), "风力过大"));
    }

    @Test
    public void pilotChecksDroneOutFliesAndChecksItIn() throws Exception {
        String id = apply("2030-07-01", "UAV-4-001");
        // The application is approved directly over HTTP, so the pilot's list shows it as approved
        // without the approval screen.
        assertEquals(1, post("api/uav/application/" + id + "/examine", "decision", "yes", "userId", "1", "handleOpinions", "同意").getIntValue("success"));
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File photo = new File(dcim, "j58-out.png");
        // The Base64 text in PNG is decoded and written into DCIM so that the photo picker lists
        // this file.
        java.nio.file.Files.write(photo.toPath(), java.util.Base64.getDecoder().decode(PNG));

        PatrolMainActivity hub = hub("pilot", "pilot123");
        click(hub, R.id.rb_main_task);
        View list = fragment(hub, DroneInandOutListFragment.class).getView();
        waitFor("approved application", () -> row(list, "2030-07-01") != null);
        assertTrue(shows(row(list, "2030-07-01"), "审核通过"));
        row(list, "2030-07-01").performClick();
        ExamineApprovedActivity out = follow(hub, ExamineApprovedActivity.class);
        waitFor("approval records", () -> shows(out.findViewById(R.id.rv_recyclerview), "(审核完结)"));
        click(out, R.id.save_outbound);
        // Checking out is blocked until the flight inspection has been filled in.
        assertEquals("请先填写飞行检查才能出库!", ShadowToast.getTextOfLatestToast());

        click(out, R.id.save_check);
        android.content.Intent checkIntent = started(out, FlyInspectActivity.class);
        FlyInspectActivity check = Robolectric.buildActivity(FlyInspectActivity.class, checkIntent).setup().get();
        click(check, R.id.inspectiscleanrg_no);
        type(check, R.id.inspectquestionet, "机身有泥点");
        click(check, R.id.inspectbt);
        assertTrue(check.isFinishing());
        // Robolectric does not return activity results by itself, so the inspection's result code
        // and intent are handed back to the check-out screen here.
        shadowOf(out).receiveResult(checkIntent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());

        View drone = row(out.findViewById(R.id.rejectionry), "UAV-4-001");
        ((RecyclerView) drone.findViewById(R.id.rv_image_or_video)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_event).performClick();
        android.content.Intent pickIntent = started(out, SelectPhotoActivity.class);
        SelectPhotoActivity pick = Robolectric.buildActivity(SelectPhotoActivity.class, pickIntent).setup().get();
        android.widget.GridView photos = (android.widget.GridView) pick.findViewById(R.id.gv_photos);
        for (int i = 0; i < photos.getAdapter().getCount(); i++) {
            // Selects the grid cell whose item is the photo's path, wherever it appears in the
            // list.
            if (photo.getPath().equals(photos.getAdapter().getItem(i))) photos.performItemClick(null, i, i);
        }
        click(pick, R.id.tv_menu_two);
        shadowOf(out).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // Delivering the pick result posts work to the main looper; idling lets the drone's image
        // list update before its first cell is tapped again.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) drone.findViewById(R.id.rv_image_or_video)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_event).performClick();
        InOutPreviewActivity preview = follow(out, InOutPreviewActivity.class);
        // With a photo in place, tapping the first cell opens the preview with the photo path
        // instead of the picker.
        assertEquals(photo.getPath(), preview.getIntent().getStringExtra("url"));
        assertTrue(preview.findViewById(R.id.iv_content).isShown());

        click(out, R.id.save_outbound);
        // Check-out sets operateType to 3; the inspection answers are stored in wareJson.
        waitFor("checked out", () -> "3".equals(server.store.byId("flightApplications", id).getString("operateType")));
        JSONObject a = server.store.byId("flightApplications", id);
        assertEquals(1, JSON.parseObject(a.getString("wareJson")).getIntValue("static_key1"));
        assertEquals("机身有泥点", JSON.parseObject(a.getString("wareJson")).getString("staticRemark"));
        String picture = JSON.parseObject(a.getString("outImg")).getJSONArray("UAV-4-001").getString(0);
        // Takes everything after the last "hbh" in the stored picture URL, so the file is looked
        // for in the server's hbh directory.
        String name = picture.substring(picture.lastIndexOf("hbh") + 3);
        waitFor("picture uploaded", () -> server.dataDir.resolve("spt/dataServer/eventPic/hbh/" + name).toFile().isFile());

        waitFor("out-bound in the list", () -> row(list, "2030-07-01") != null && shows(row(list, "2030-07-01"), "已出库"));
        row(list, "2030-07-01").performClick();
        HaveoutboundActivity in = follow(hub, HaveoutboundActivity.class);
        ((TextView) entry(row(in.findViewById(R.id.rejectionrys), "UAV-4-001"), "电池")).setText("1");
        click(in, R.id.save_outbound);
        waitFor("checked in", () -> "4".equals(server.store.byId("flightApplications", id).getString("operateType")));
        assertEquals("{电池,1,块}", JSON.parseObject(server.store.byId("flightApplications", id).getString("enterJson")).getJSONArray("UAV-4-001").getString(0));
        assertEquals("{桨叶,4,对}", JSON.parseObject(server.store.byId("flightApplications", id).getString("enterJson")).getJSONArray("UAV-4-001").getString(1));

        // A checked-in application leaves the default list and appears only after switching with
        // radioButton_true.
        waitFor("ended application leaves the open list", () -> row(list, "2030-07-01") == null);
        list.findViewById(R.id.radioButton_true).performClick();
        waitFor("ended application", () -> row(list, "2030-07-01") != null && shows(row(list, "2030-07-01"), "已入库"));
        row(list, "2030-07-01").performClick();
        TheEndActivity end = follow(hub, TheEndActivity.class);
        // The ended screen shows both lists: the check-in count of 1 and the check-out count of 2.
        assertTrue(shows(end.findViewById(R.id.rejectionrys), "1(块)"));
        assertTrue(shows(end.findViewById(R.id.rejectionry), "2(块)"));
    }

    /**
     * Base64 text decoded only by the check-out test and written as the DCIM photo.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
}
