/*
 * Holds the view, list and form helpers that the other job tests import statically, plus tests for
 * inspection tasks, grid forensics, device alarms, maintenance faults and collection tasks. Each
 * test seeds rows by copying a seeded row in the server's store, logs in, and drives real screens
 * through clicks, picker results and typed text. It then reads the same store rows back to check
 * what was submitted. Helpers idle the main looper after each action so posted UI work finishes
 * before the next lookup. Rows are found by the text they show, scrolling the list as needed, and
 * nanosecond suffixes keep each test's rows apart.
 */
package com.britelin.spt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.activity.CheckFlieActivity;
import com.britelin.spt.mobile.activity.CollectionTask.CollectionTaskActivity;
import com.britelin.spt.mobile.activity.CollectionTask.CollectiontaskdetailsActivity;
import com.britelin.spt.mobile.activity.ForensicsCameraActivity;
import com.britelin.spt.mobile.activity.ForensicsDetailActivity;
import com.britelin.spt.mobile.activity.ForensicsDetailSaveActivity;
import com.britelin.spt.mobile.activity.HumanInterferenceDetailSaveActivity;
import com.britelin.spt.mobile.activity.MaterialControlMaintenanceDetailSaveActivity;
import com.britelin.spt.mobile.activity.NewForensicsDetailSaveActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.entity.CommomDialog;
import com.britelin.spt.mobile.entity.Forensics;
import com.britelin.spt.mobile.entity.Point;
import com.britelin.spt.mobile.fragment.ForensicsFragment;
import com.britelin.spt.mobile.fragment.GaodeMapFragment;
import com.britelin.spt.mobile.fragment.HistoryFragment;
import com.britelin.spt.mobile.fragment.HumanInterferenceFragment;
import com.britelin.spt.mobile.fragment.MaterialControlMaintenanceFragment;
import com.britelin.spt.mobile.fragment.TemporaryAssignmentFragment;
import com.britelin.spt.mobile.service.GPSService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** Inspection tasks, grid forensics, device alarms, maintenance, collection tasks. */
public class InspectJobsTest extends JobTest {

    /** Logs in and opens the hub's task tab (HistoryFragment and its pager of lists). */
    static PatrolMainActivity tasks(String user, String password) {
        loginAs(user, password);
        PatrolMainActivity hub = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        click(hub, R.id.rb_main_task);
        // The task tab's fragment can attach after the click returns, so the helper waits for it
        // before handing back the hub.
        waitFor("task tab", () -> part(hub, HistoryFragment.class) != null);
        return hub;
    }

    /** The hub's fragment of that class with its view, or null. */
    static <T extends android.support.v4.app.Fragment> T part(FragmentActivity hub, Class<T> type) {
        // Delegates to the monitor tests' finder so every job test looks fragments up the same
        // way.
        return MonitorJobsTest.find(hub, type);
    }

    /** The first view under root showing exactly this text, or null. */
    static View text(View root, String text) {
        // A depth-first, pre-order search that needs an exact match of the whole text; a partial
        // match does not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = text(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        // Reached when neither the root nor any descendant shows the text.
        return null;
    }

    /** The row (child of a RecyclerView or AdapterView) that holds the view. */
    static View rowOf(View v) {
        while (!(v.getParent() instanceof RecyclerView) && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // Climbs parents until the parent is a RecyclerView or AdapterView, so v must sit inside
        // such a list.
        return v;
    }

    /** The row of the list that shows the text, scrolling through the list as a user would; null if none. */
    static View rowWith(View list, String text) {
        // n is the adapter's item count, read once before the scan.
        int n = list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount() : ((AdapterView<?>) list).getCount();
        // Searches the laid-out rows first and then after scrolling to each position. For n = 2
        // the order is check, scroll to 0, check, scroll to 1, check, stop, which gives n + 1
        // checks and n scrolls.
        for (int i = 0; i <= n; i++) {
            View v = text(list, text);
            if (v != null) return rowOf(v);
            // The last check follows the final scroll, so the loop stops before scrolling past the
            // end.
            if (i == n) break;
            if (list instanceof RecyclerView) ((RecyclerView) list).scrollToPosition(i);
            else ((AbsListView) list).setSelection(i);
            // Idling lets the list bind the rows for the new scroll position before the next text
            // search.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    /** Waits for the row of a list that shows the text and taps it. */
    static void tapRow(View list, String text) {
        waitFor("row " + text, () -> rowWith(list, text) != null);
        // The row is searched again because the waiting lambda does not keep the view it found.
        View v = rowWith(list, text);
        if (list instanceof RecyclerView) {
            v.performClick();
        } else {
            // AdapterView rows go through performItemClick so the item click listener fires; the
            // position also serves as the id.
            int p = ((AdapterView<?>) list).getPositionForView(v);
            ((AdapterView<?>) list).performItemClick(v, p, p);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the activity's pending request with a result, as the started screen would. */
    static void answer(Activity activity, Class<?> screen, int code, Intent data) {
        Intent request = null;
        // Drains every started intent and keeps the last one aimed at the screen; the other
        // intents are consumed and dropped.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) request = i;
        }
        assertNotNull("not started: " + screen.getSimpleName(), request);
        // Delivers the result to the activity's onActivityResult for that request, as if the
        // started screen had returned it.
        shadowOf(activity).receiveResult(request, code, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small picture file, as the camera or the gallery leaves one. */
    static String picture(String name, int color) throws Exception {
        // Writes a 40 by 30 PNG of one colour into the app's files directory; tests delete such a
        // file to simulate a picture lost before its upload.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** Taps the last tile of a media grid (the "addPic" tile while there is room). */
    static void addTile(RecyclerView grid) {
        // Idles first so the grid is laid out; the last child is the add tile only while the grid
        // has room left.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_event).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Films three videos into the form's video grid, which then has no add tile left. */
    static void threeVideos(Activity form) throws Exception {
        // External storage is mounted, because one test removes it to show that recording is
        // refused without storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int i = 0; i < 3; i++) {
            addTile((RecyclerView) form.findViewById(R.id.rv_image_or_video4));
            // Each add-tile tap starts the camera with an output URI; the test writes bytes to
            // that path itself so a file exists when RESULT_OK arrives with no data.
            Intent camera = shadowOf(form).getNextStartedActivity();
            Files.write(Paths.get(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), new byte[]{0, 0, 0, 24});
            shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        }
    }

    static String toast() {
        // Text of the most recent toast, or null if none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    static JSONObject row(String table, String field, Object value) {
        // First row of the server's store table whose field equals the value.
        return server.store.find(table, Store.eq(field, value));
    }

    /** Opens the signature pad, draws a stroke and confirms it. */
    static void signOn(Activity activity) {
        // Opens the signature dialog; the pad is the first child of its frame layout.
        click(activity, R.id.activity_signature);
        Dialog d = ShadowDialog.getLatestDialog();
        View pad = ((FrameLayout) d.findViewById(R.id.ui_fl_sign_pad)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A down, move and up sequence from (5, 5) to (30, 20) draws one stroke, timed from the
        // current uptime.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 30, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 30, 20, 0));
        d.findViewById(R.id.ui_tv_sign_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An inspection task released to the inspector (patrol person) and admin (station leader), as the PC side does. */
    static Point xy(double x, double y) {
        Point p = new Point();
        p.setX(x);
        p.setY(y);
        return p;
    }

    static JSONObject inspectTask(String title, String type) {
        // Copies the seeded IS1 with one boundary coordinate at lon 119.40, lat 26.10; the tests
        // place the device near this point or away from it.
        return copy("inspectTasks", "IS1", "title", title, "type", type, "coordinate", "[{\"lon\":\"119.40\",\"lat\":\"26.10\"}]");
    }

    /** Opens a MySpinner's drop-down and picks the item. */
    static void choose(View spinner, String item) {
        // Tapping the value view opens the spinner's popup, which is then taken as the
        // application's latest popup window.
        spinner.findViewById(R.id.tv_value).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView list = (android.widget.ListView) popup.getContentView().findViewById(R.id.lv_spinner_pop);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by their String.valueOf form, and the click passes a null view.
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no item matches, rather than leaving the spinner unchanged.
        throw new AssertionError("no item " + item);
    }

    /** A new row like the seeded one, with the given fields changed. */
    static JSONObject copy(String table, String id, Object... keysAndValues) {
        // A JSON round trip deep-copies the seeded row, so changing the copy leaves the seed
        // untouched.
        JSONObject t = JSON.parseObject(JSON.toJSONString(server.store.byId(table, id)));
        // id and the two timestamps are dropped so the copy does not carry the seeded row's
        // identity or times.
        t.remove("id");
        t.remove("createDate");
        t.remove("snapTime");
        // Pairs are applied after the removals, so a caller can still set createDate, as the
        // collection test does.
        for (int i = 0; i < keysAndValues.length; i += 2) t.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return server.store.insert(table, t);
    }

    /** A patch of a grid for the inspector's forensics account GZ31. */
    static JSONObject forensicsTask(String grid, String bh) {
        // Copies the seeded F1001 patch and gives it a new f_id made of grid plus patch number,
        // for example G123TB-A.
        JSONObject t = JSON.parseObject(JSON.toJSONString(row("forensicsTasks", "f_id", "F1001")));
        t.remove("id");
        t.put("f_id", grid + bh);
        t.put("f_gridno", grid);
        t.put("f_tbybh", bh);
        // status false marks the patch as not yet collected.
        t.put("status", false);
        return server.store.insert("forensicsTasks", t);
    }

    @Test
    public void inspectionTaskIsAnsweredPhotographedSignedSubmittedAndReviewed() throws Exception {
        // The nanosecond suffix makes every title unique, and the derived titles below share it as
        // a prefix.
        String title = "稽查" + System.nanoTime();
        // Type "2" is the task the inspector answers, the "3" copy waits for review, and the
        // retake copy is used for the upload failure case.
        JSONObject task = inspectTask(title, "2");
        JSONObject other = inspectTask(title + "复核", "3");
        inspectTask(title + "补拍", "2");
        other.remove("patrolAuditFeature"); // a task with no audit feature opens all the same
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // The device is set about 0.1 degrees from the task point, so taking a photo is refused
        // and the camera is never started.
        GPSService.mlongitude = 119.50;
        GPSService.mlatitude = 26.20;
        PatrolMainActivity hub = tasks("inspector", "inspect123");
        waitFor("inspection list", () -> part(hub, TemporaryAssignmentFragment.class) != null);
        View list = part(hub, TemporaryAssignmentFragment.class).getView().findViewById(R.id.historyListView);
        tapRow(list, title);
        NewForensicsDetailSaveActivity far = follow(hub, NewForensicsDetailSaveActivity.class);
        RecyclerView photos = (RecyclerView) far.findViewById(R.id.rv_image_or_video1);
        addTile(photos);
        assertTrue(toast(), toast().contains("无法拍摄取证"));
        assertEquals(null, started(far, ForensicsCameraActivity.class));
        far.finish();

        // Moved to within 0.0005 degrees of the task point, the device may now take photos.
        GPSService.mlongitude = 119.4005;
        GPSService.mlatitude = 26.1003;
        tapRow(list, title);
        NewForensicsDetailSaveActivity detail = follow(hub, NewForensicsDetailSaveActivity.class);
        assertEquals(title, ((TextView) detail.findViewById(R.id.activity_forensics_detail_save_tasktitle)).getText().toString());
        // The attachment row opens the file viewer, whose text must load.
        tapRow(detail.findViewById(R.id.gridview), "核查要求.txt");
        CheckFlieActivity file = follow(detail, CheckFlieActivity.class);
        waitFor("attachment", () -> ((TextView) file.findViewById(R.id.tv_file_text)).getText().toString().contains("林地占用边界"));
        // The in-area check counts an edge only at the heights it spans, so a point above the area is outside.
        java.util.List<Point> square = java.util.Arrays.asList(xy(0, 0), xy(2, 0), xy(2, 2), xy(0, 2));
        assertTrue(detail.PtInPolygon(xy(1, 1), square));
        assertFalse(detail.PtInPolygon(xy(1, 3), square));

        photos = (RecyclerView) detail.findViewById(R.id.rv_image_or_video1);
        for (String name : new String[]{"n1.png", "n2.png"}) {
            addTile(photos);
            // Camera results come back with request code 101, carrying the picture path and the
            // facing extra.
            answer(detail, ForensicsCameraActivity.class, 101, new Intent().putExtra("path", picture(name, 0xff2e7d32)).putExtra("mCameraFacing", "90"));
        }
        ViewGroup form = (ViewGroup) detail.findViewById(R.id.MyTable);
        EditText area = null;
        // The area field is the first table row whose third child is an EditText; its value later
        // appears in the task's question text.
        for (int i = 0; i < form.getChildCount() && area == null; i++) {
            View v = ((ViewGroup) form.getChildAt(i)).getChildAt(2);
            if (v instanceof EditText) area = (EditText) v;
        }
        area.setText("2.5");
        type(detail, R.id.activity_forensics_detail_save_qz_instructions, "现场已恢复植被");
        // A key other than back, such as volume, leaves the form open.
        detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(detail.isFinishing());
        click(detail, R.id.activity_forensics_detail_save_submit);
        // Submitting without a signature is refused.
        assertEquals("请输入手写签名", toast());

        signOn(detail);
        click(detail, R.id.activity_forensics_detail_save_submit);
        waitFor("submitted", detail::isFinishing);
        // Submission moves the task from type "2" to "3".
        assertEquals("3", task.getString("type"));
        assertEquals("现场已恢复植被", task.getString("checkMsg"));
        assertEquals(2, JSON.parseArray(task.getString("imgUrl")).size());
        assertTrue(task.getString("question").contains("2.5"));
        assertFalse(task.getString("signaturePath").isEmpty());
        // The wait covers the signature file and every image URL stored on the task.
        waitFor("signature and photos uploaded", () -> MonitorJobsTest.uploaded(task.getString("signaturePath")).exists()
                && JSON.parseArray(task.getString("imgUrl")).stream().allMatch(u -> MonitorJobsTest.uploaded(((JSONObject) u).getString("url")).exists()));

        // The task goes out with its files, so a photo or signature gone before its upload is reported.
        tapRow(list, title + "补拍");
        NewForensicsDetailSaveActivity retake = follow(hub, NewForensicsDetailSaveActivity.class);
        addTile((RecyclerView) retake.findViewById(R.id.rv_image_or_video1));
        answer(retake, ForensicsCameraActivity.class, 101, new Intent().putExtra("path", picture("n3.png", 0xff2e7d32)).putExtra("mCameraFacing", "90"));
        type(retake, R.id.activity_forensics_detail_save_qz_instructions, "补拍");
        signOn(retake);
        // The photo and every signature file are deleted after they are chosen but before submit.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "n3.png").delete();
        for (File f : new File(RuntimeEnvironment.getApplication().getFilesDir(), "signature").listFiles()) f.delete();
        click(retake, R.id.activity_forensics_detail_save_submit);
        // showedToast checks every toast shown so far, since the two failure messages can follow
        // each other.
        waitFor("upload failures shown", () -> ShadowToast.showedToast("图片上传失败") && ShadowToast.showedToast("签名上传失败"));

        // The leader logs in on a new hub to review the inspector's submission.
        PatrolMainActivity leader = tasks("admin", "admin123");
        waitFor("review list", () -> part(leader, TemporaryAssignmentFragment.class) != null);
        View reviews = part(leader, TemporaryAssignmentFragment.class).getView().findViewById(R.id.historyListView);
        // The false radio button shows the tasks still pending review.
        part(leader, TemporaryAssignmentFragment.class).getView().findViewById(R.id.radioButton_false).performClick();
        tapRow(reviews, title);
        NewForensicsDetailSaveActivity review = follow(leader, NewForensicsDetailSaveActivity.class);
        click(review, R.id.activity_audit_no);
        // A rejection requires a reason.
        assertEquals("请输入驳回原因", toast());
        type(review, R.id.remark, "照片不清晰，请重拍");
        click(review, R.id.activity_audit_no);
        waitFor("rejected", review::isFinishing);
        // A rejection returns the task to type "2" with isBack "1".
        assertEquals("2", task.getString("type"));
        assertEquals("1", task.getString("isBack"));

        tapRow(reviews, title + "复核");
        NewForensicsDetailSaveActivity pass = follow(leader, NewForensicsDetailSaveActivity.class);
        click(pass, R.id.activity_audit_yes);
        waitFor("approved", pass::isFinishing);
        // Approval moves the review task to type "5" with isBack "2".
        assertEquals("5", other.getString("type"));
        assertEquals("2", other.getString("isBack"));
    }

    @Test
    public void gridForensicsDownloadsItsTasksAndSubmitsEvidenceThroughOss() throws Exception {
        String grid = "G" + System.nanoTime();
        // Two patches of the same grid are seeded, so the grid's detail must count 2.
        JSONObject patch = forensicsTask(grid, "TB-A");
        JSONObject patchB = forensicsTask(grid, "TB-B");
        // The notice starts unread, with status "0", and its content names the grid.
        JSONObject notice = copy("forensicsNotices", "FN1", "status", "0", "content", "网格" + grid + "有新的取证任务");

        PatrolMainActivity hub = tasks("inspector", "inspect123");
        // After login the hub shows the notice in a CommomDialog whose submit button offers a
        // download.
        waitFor("notice", () -> ShadowDialog.getLatestDialog() instanceof CommomDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("网格" + grid + "有新的取证任务", ((TextView) dialog.findViewById(R.id.ui_tv_commom_content)).getText().toString());
        TextView download = (TextView) dialog.findViewById(R.id.ui_tv_commom_submit);
        assertEquals("重新下载", download.getText().toString());
        download.performClick();
        // The downloaded task package is kept in the user_info preferences under "basic", so the
        // test waits until that value names the grid.
        waitFor("task package", () -> hub.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("basic", "").contains(grid));
        assertEquals("GZ31", hub.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("thirdUserId", ""));
        // Downloading marks the notice read, with status "1".
        assertEquals("1", notice.getString("status"));

        ForensicsFragment grids = part(hub, ForensicsFragment.class);
        // onRefresh is called directly, the same as a pull to refresh.
        grids.onRefresh();
        tapRow(grids.getView().findViewById(R.id.list), grid);
        ForensicsDetailActivity patches = follow(hub, ForensicsDetailActivity.class);
        assertEquals("2", ((TextView) patches.findViewById(R.id.activity_forensics_detail_no)).getText().toString());
        tapRow(patches.findViewById(R.id.activity_forensics_detail_list), "TB-A");
        ForensicsDetailSaveActivity save = follow(patches, ForensicsDetailSaveActivity.class);
        assertEquals("TB-A", ((TextView) save.findViewById(R.id.activity_forensics_detail_save_tbbh)).getText().toString());
        click(save, R.id.activity_forensics_detail_save_submit);
        // Submitting with empty instructions is refused first.
        assertEquals("取证说明字段不可为空", toast());

        addTile((RecyclerView) save.findViewById(R.id.rv_image_or_video));
        answer(save, SelectPhotoActivity.class, 200, new Intent().putExtra("photo", "[" + picture("f1.png", 0xff1565c0) + ", " + picture("f2.png", 0xffef6c00) + "]"));
        // Two photos plus three videos are expected to be sent as five media entries.
        threeVideos(save);
        type(save, R.id.activity_forensics_detail_save_qz_instructions, "已现场核实为林地");
        click(save, R.id.activity_forensics_detail_save_submit);
        waitFor("evidence submitted", save::isFinishing);
        assertEquals("取证任务已成功提交", toast());
        JSONObject record = row("forensicsRecords", "f_id", patch.getString("f_id"));
        assertEquals("已现场核实为林地", record.getJSONObject("CCJZ").getString("f_jzsm"));
        assertEquals(5, record.getJSONArray("Media").size());
        for (Object m : record.getJSONArray("Media")) {
            String key = ((JSONObject) m).getString("PhotoPath");
            // Each media key is built from a fixed prefix, the patch number and the forensics
            // account.
            assertTrue(key, key.startsWith("media/350102/1/TB-A/GZ31/"));
            // Every key must also exist as a stored object in the ossObjects table.
            assertNotNull(row("ossObjects", "key", key));
        }

        grids.onRefresh();
        View gridList = grids.getView().findViewById(R.id.list);
        waitFor("grid shows one patch done", () -> rowWith(gridList, grid) != null
                && "1".equals(((TextView) rowWith(gridList, grid).findViewById(R.id.forensics_complete)).getText().toString()));
        tapRow(grids.getView().findViewById(R.id.list), grid);
        ForensicsDetailActivity again = follow(hub, ForensicsDetailActivity.class);
        assertEquals("1", ((TextView) again.findViewById(R.id.activity_forensics_detail_yes)).getText().toString());
        // Saved on the phone, the other patch keeps all three videos.
        tapRow(again.findViewById(R.id.activity_forensics_detail_list), "TB-B");
        ForensicsDetailSaveActivity kept = follow(again, ForensicsDetailSaveActivity.class);
        // Without storage for a clip, a recording adds nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        addTile((RecyclerView) kept.findViewById(R.id.rv_image_or_video4));
        // With storage removed, the camera result is answered RESULT_OK, yet no video tile may be
        // added.
        shadowOf(kept).receiveResult(shadowOf(kept).getNextStartedActivity(), Activity.RESULT_OK, null);
        // A picture gone before its upload keeps the task from being sent.
        addTile((RecyclerView) kept.findViewById(R.id.rv_image_or_video));
        answer(kept, SelectPhotoActivity.class, 200, new Intent().putExtra("photo", "[" + picture("f3.png", 0xff1565c0) + "]"));
        // The picture is deleted after it is picked, so the submit below fails and no record is
        // made.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "f3.png").delete();
        type(kept, R.id.activity_forensics_detail_save_qz_instructions, "补拍");
        click(kept, R.id.activity_forensics_detail_save_submit);
        waitFor("upload failure shown", () -> "图片上传失败".equals(toast()));
        assertNull(row("forensicsRecords", "f_id", patchB.getString("f_id")));
        // threeVideos mounts storage again before filming.
        threeVideos(kept);
        // The local save finishes at once, without any upload.
        click(kept, R.id.activity_forensics_detail_save_submit_lx);
        assertTrue(kept.isFinishing());
        String media = DataSupport.where("f_id = ?", patchB.getString("f_id")).find(Forensics.class).get(0).getMedia();
        // Counting occurrences: split with limit -1 keeps trailing empty parts, so a media string
        // holding the marker three times splits into 4 parts, which gives 3 videos.
        assertEquals(3, media.split("\"Type\":3", -1).length - 1);

        // Without a network a pull ends at once and says so.
        shadowOf((ConnectivityManager) hub.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        grids.onRefresh();
        // The spinner is already stopped when onRefresh returns.
        assertFalse(((SwipeRefreshLayout) grids.getView().findViewById(R.id.srl_parent)).isRefreshing());
        assertEquals("连接访问异常，请打开网络", toast());
    }

    @Test
    public void deviceAlarmIsHandledWithStatusPhotosAndRemark() throws Exception {
        String group = "卡口" + System.nanoTime();
        // Two alarms are seeded; handling A must later drop it from the open filter while B stays.
        JSONObject alarm = copy("inDeviceAlarms", "IA1", "groupName", group + "A");
        copy("inDeviceAlarms", "IA1", "groupName", group + "B");
        PatrolMainActivity hub = tasks("inspector", "inspect123");
        waitFor("alarm list", () -> part(hub, HumanInterferenceFragment.class) != null);
        View alarms = part(hub, HumanInterferenceFragment.class).getView();
        View list = alarms.findViewById(R.id.historyListView);
        // Waiting for B ensures the list has loaded both rows before A is tapped.
        waitFor("both alarms", () -> rowWith(list, group + "B") != null);
        tapRow(list, group + "A");
        HumanInterferenceDetailSaveActivity detail = follow(hub, HumanInterferenceDetailSaveActivity.class);
        waitFor("capture record", () -> text(detail.findViewById(R.id.rv_event_process), "“设备抓拍到人类活动”") != null);

        choose(detail.findViewById(R.id.zhuangtai_sp), "已劝离");
        // Validation runs in order: an attachment is checked first, then the remark.
        click(detail, R.id.activity_forensics_detail_save_submit);
        assertEquals("请至少上传一张附件", toast());
        addTile((RecyclerView) detail.findViewById(R.id.rv_image_or_video));
        answer(detail, SelectPhotoActivity.class, 200, new Intent().putExtra("photo", "[" + picture("h1.png", 0xff6a1b9a) + ", " + picture("h2.png", 0xff00838f) + "]"));
        click(detail, R.id.activity_forensics_detail_save_submit);
        assertEquals("请输入备注信息", toast());
        type(detail, R.id.et_describe, "已劝离进山人员");
        click(detail, R.id.activity_forensics_detail_save_submit);
        waitFor("handled", detail::isFinishing);
        // Handling sets disStatus to "2" and stores the chosen status name.
        assertEquals("2", alarm.getString("disStatus"));
        assertEquals("已劝离", alarm.getString("configNames"));
        // The handling record is linked to the alarm by its id.
        JSONObject record = row("inDeviceRecords", "alarmId", alarm.getString("id"));
        assertEquals("已劝离进山人员", record.getString("handleOpinions"));
        String[] paths = record.getString("paths").split(",");
        assertEquals(2, paths.length);
        // Stored paths can start with slashes and contain doubled slashes; both are normalised so
        // resolve stays relative to dataDir.
        waitFor("photos over SFTP", () -> server.dataDir.resolve(paths[1].replaceAll("^/+", "").replace("//", "/")).toFile().isFile());

        // Filtering to open alarms must hide the handled A and keep B.
        choose(alarms.findViewById(R.id.show_new_myspinner2), "待处理");
        waitFor("open alarms only", () -> rowWith(list, group + "A") == null && rowWith(list, group + "B") != null);
    }

    @Test
    public void maintenanceTaskGetsAStatusPhotoAndRemark() throws Exception {
        String equip = "网关" + System.nanoTime();
        for (String suffix : new String[]{"A", "B"}) {
            // Faults are created through the server's HTTP form endpoint, so the server itself
            // builds the pmcTasks rows that the list shows.
            okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(standin.StandIn.BASE + "api/pmc/warn/save")
                    .post(new okhttp3.FormBody.Builder().add("equipName", equip + suffix).add("deviceType", "通信网关").add("level", "硬件设备")
                            .add("reason", "离线").add("handle", "").add("grade", "2").add("operater", "31").add("platFormId", "1")
                            .add("lon", "119.3").add("lat", "26.08").add("photo", "").build()).build()).execute();
            // Each response is closed to release its connection.
            r.close();
        }
        PatrolMainActivity hub = tasks("inspector", "inspect123");
        waitFor("maintenance list", () -> part(hub, MaterialControlMaintenanceFragment.class) != null);
        View list = part(hub, MaterialControlMaintenanceFragment.class).getView().findViewById(R.id.historyListView);
        waitFor("both faults", () -> rowWith(list, equip + "B") != null);
        tapRow(list, equip + "A");
        MaterialControlMaintenanceDetailSaveActivity detail = follow(hub, MaterialControlMaintenanceDetailSaveActivity.class);
        // A save without an attachment is refused.
        click(detail, R.id.activity_forensics_detail_save_submit);
        assertEquals("请至少上传一张附件", toast());
        addTile((RecyclerView) detail.findViewById(R.id.rv_image_or_video));
        answer(detail, SelectPhotoActivity.class, 200, new Intent().putExtra("photo", picture("m1.png", 0xff37474f)));
        choose(detail.findViewById(R.id.zhuangtai_sp), "处理中");
        type(detail, R.id.et_describe, "已更换电源模块");
        click(detail, R.id.activity_forensics_detail_save_submit);
        waitFor("saved", detail::isFinishing);
        JSONObject task = server.store.find("pmcTasks", t -> (equip + "A").equals(t.getString("name")));
        // Choosing the in-progress status stores devopsStatus "2", and the remark becomes the
        // first history record.
        assertEquals("2", task.getString("devopsStatus"));
        assertEquals("已更换电源模块", task.getJSONArray("recordList").getJSONObject(0).getString("remark"));

        MaterialControlMaintenanceFragment faults = part(hub, MaterialControlMaintenanceFragment.class);
        faults.onRefresh();
        // Once the refresh stops, reopening the fault must show the saved remark in its history.
        waitFor("list refreshed", () -> !((SwipeRefreshLayout) faults.getView().findViewById(R.id.srl_parent)).isRefreshing());
        tapRow(list, equip + "A");
        MaterialControlMaintenanceDetailSaveActivity again = follow(hub, MaterialControlMaintenanceDetailSaveActivity.class);
        waitFor("history row", () -> text(again.findViewById(R.id.rv_event_process), "“已更换电源模块”") != null);
    }

    @Test
    public void collectionTasksFilterByDeviceTypeAndSaveTheDeviceData() throws Exception {
        String name = "采集" + System.nanoTime();
        // A keeps the seeded camera column type, B is a fire device, and five C rows with an old
        // createDate sort after the first page.
        JSONObject camera = copy("collectTasks", "CT1", "name", name + "A");
        copy("collectTasks", "CT1", "name", name + "B", "columnType", "FIRE");
        for (int i = 1; i <= 5; i++) copy("collectTasks", "CT1", "name", name + "C" + i, "createDate", "2020-01-01 08:00:00");
        loginAs("inspector", "inspect123");
        PatrolMainActivity hub = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        waitFor("map tab", () -> part(hub, GaodeMapFragment.class) != null);
        // The collection tasks screen opens from a button on the map fragment, not from the task
        // tab.
        part(hub, GaodeMapFragment.class).getView().findViewById(R.id.btn_prevent_crame).performClick();
        CollectionTaskActivity tasks = follow(hub, CollectionTaskActivity.class);
        View list = tasks.findViewById(R.id.historyListView);
        waitFor("both devices", () -> rowWith(list, name + "A") != null && rowWith(list, name + "B") != null);
        // The device-type spinner filters the list, so only the fire device B remains.
        choose(tasks.findViewById(R.id.aii4_sp), "防火设备");
        waitFor("fire devices only", () -> rowWith(list, name + "A") == null && rowWith(list, name + "B") != null);
        choose(tasks.findViewById(R.id.aii4_sp), "红外相机");
        click(tasks, R.id.search_btn);
        // An empty search is refused.
        assertEquals("请输入搜索内容", toast());
        type(tasks, R.id.search_content, name);
        click(tasks, R.id.search_btn);
        // The search keeps the camera filter, so B stays hidden even though its name matches.
        waitFor("searched camera", () -> rowWith(list, name + "A") != null && rowWith(list, name + "B") == null);
        // The next page of a search keeps its filter, which has no date range.
        ((RecyclerView) list).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) list).scrollBy(0, 5000);
        // The old C rows only appear once the scroll loads the search's next page.
        waitFor("next page of the search", () -> rowWith(list, name + "C5") != null);

        tapRow(list, name + "A");
        CollectiontaskdetailsActivity detail = follow(tasks, CollectiontaskdetailsActivity.class);
        type(detail, R.id.ctdaddress, "东山林区北坡3号点");
        addTile((RecyclerView) detail.findViewById(R.id.ctd_ry));
        String dropped = picture("c2.png", 0xff1b5e20);
        answer(detail, SelectPhotoActivity.class, 200, new Intent().putExtra("photo", "[" + picture("c1.png", 0xff4e342e) + ", " + dropped + "]"));
        ((RecyclerView) detail.findViewById(R.id.ctd_ry)).getChildAt(1).findViewById(R.id.iv_event).performClick();
        // Request code 103 with the path removes that picture, so only one image is saved.
        answer(detail, PreviewActivity.class, 103, new Intent().putExtra("path", dropped)); // deleted in the preview
        click(detail, R.id.ctdsave);
        waitFor("saved", detail::isFinishing);
        assertEquals("提交成功!", toast());
        assertEquals("东山林区北坡3号点", camera.getString("address"));
        assertEquals("王强", camera.getString("userName"));
        assertEquals(1, camera.getJSONArray("images").size());
        String image = camera.getJSONArray("images").getString(0);
        // The saved image name is resolved under the event picture directory in dataDir.
        waitFor("photo over SFTP", () -> server.dataDir.resolve("spt/dataServer/eventPic/hbh/" + image).toFile().isFile());

        // A picture gone before its upload is reported after the save.
        tapRow(list, name + "A");
        CollectiontaskdetailsActivity again = follow(tasks, CollectiontaskdetailsActivity.class);
        addTile((RecyclerView) again.findViewById(R.id.ctd_ry));
        String lost = picture("c3.png", 0xff1b5e20);
        answer(again, SelectPhotoActivity.class, 200, new Intent().putExtra("photo", "[" + lost + "]"));
        // The picked file is deleted before saving, so the save succeeds but reports the failed
        // upload.
        new File(lost).delete();
        click(again, R.id.ctdsave);
        waitFor("upload failure shown", () -> "图片上传失败".equals(toast()));
    }
}
