/*
 * Exercises the investigation-monitoring screens. These cover the task list with its status
 * filter, paging and search; the plot map, whose cells open a submit screen; the line and point
 * list; and the survey forms of each family, from animals and plants to landforms, soil, land
 * ownership and cultural relics. Helpers replay user steps: next builds whatever screen an
 * activity started, handBack returns a finished child's result to the request that started it, and
 * save combines tapping submit, handing the result back and waiting for the submit list. Before a
 * form reads the GPS position, at sets it through GPSService's static fields. Results are checked
 * in the views, in private fields read by reflection, and in the test server's store and upload
 * directory.
 */
package com.britelin.spt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.InvestigationMonitoringBaiduMapActivity;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.InvestigationMonitoringCulturalRelicsActivity;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.InvestigationMonitoringSampleLinePointActivity;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.InvestigationMonitoringSubmitActivity;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.AddInvestigationMonitorPlanCollectionActivity;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.AddInvestigationMonitorPlanCollectioncaobenActivity;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.AddInvestigationMonitorPlanCollectionjiepiActivity;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.AddInvestigationMonitorPlanCollectionqiaomuActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.PatrolMenuActivity;
import com.britelin.spt.mobile.fragment.GaodeMapFragment;
import com.britelin.spt.mobile.activity.ScanTheCode.android.CaptureActivity;
import com.britelin.spt.mobile.activity.SelectActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.LookWikipediaDetailsActivity;
import com.britelin.spt.mobile.fragment.InvestigationMonitoringTaskFragment;
import com.britelin.spt.mobile.entity.CulturalRelics;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.utils.GCJ02ToWGS84Util;
import com.britelin.spt.mobile.utils.JusApplication;
import com.britelin.spt.mobile.utils.MySpinnernew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.litepal.crud.DataSupport;
import org.robolectric.util.ReflectionHelpers;

import standin.Store;

import java.util.List;
import java.util.Map;

/** Monitoring tasks, the submit screen of a cell and the survey forms of each family. */
public class MonitorJobsTest extends JobTest {

    // ---- what a user does (shared with PestJobsTest) ----

    /** Logs in and opens the hub's task tab. */
    static PatrolMainActivity tasks(String user, String password) {
        // Logs in first, so the hub built next starts as that user, then switches to the task tab.
        loginAs(user, password);
        PatrolMainActivity hub = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        click(hub, R.id.rb_main_task);
        return hub;
    }

    /** The hub's fragment of that class once it has its view. */
    static <T extends Fragment> T part(FragmentActivity hub, Class<T> type) {
        // Waits until find sees the fragment with its view, then looks it up once more to return
        // it.
        waitFor(type.getSimpleName(), () -> find(hub, type) != null);
        return find(hub, type);
    }

    /** The hub's fragment of that class with its view, also among the pages that the tabs' pagers hold, or null. */
    static <T extends Fragment> T find(FragmentActivity hub, Class<T> type) {
        return find(hub.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // A depth-first search through fragment managers. A match must already have a view, and
        // child managers are searched only for added fragments.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Lays a view out on a phone-sized area, so list rows exist even on a page that is not in front. */
    static <T extends View> T laidOut(T v) {
        // 1080 wide by 6000 tall, so long lists create rows for nearly all their items. Screens
        // that need a shorter list set their own size.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 6000);
        return v;
    }

    static boolean shows(View v, String text) {
        // A substring match on any TextView at any depth, so a row matches when any of its texts
        // contains the given text.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (!(v instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** The row of a list showing the text, or null. */
    static View row(ViewGroup list, String text) {
        laidOut(list);
        // Only the list's direct children are checked, so the view returned is a whole row and not
        // the inner TextView.
        for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    static void tapRow(ViewGroup list, String text) {
        waitFor("row " + text, () -> row(list, text) != null);
        View v = row(list, text);
        // AdapterView rows are clicked through performItemClick with the view's adapter position,
        // which reaches item-click listeners. Other lists, such as RecyclerView, get a plain click
        // on the row view.
        if (list instanceof AdapterView) {
            int p = ((AdapterView<?>) list).getPositionForView(v);
            ((AdapterView<?>) list).performItemClick(v, p, p);
        } else {
            v.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens a spinner and picks the item, as a tap on it and on the row of its list. */
    static void pick(Activity a, int spinner, String item) {
        pick((MySpinnernew) a.findViewById(spinner), item);
    }

    static void pick(MySpinnernew spinner, String item) {
        // Tapping the value opens the spinner's popup, and its list is searched item by item
        // through String.valueOf. After the item click the spinner has to report that value, so a
        // popup that ignored the click fails here.
        spinner.findViewById(R.id.tv_value).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) pop.getContentView().findViewById(R.id.lv_spinner_pop);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(rows.getAdapter().getItem(i)))) {
                rows.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(item, spinner.getvalue());
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** The next screen the activity started, implicit actions resolved through the manifest, built with its intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Intent[] started) {
        // Takes the next intent the activity started. An explicit component gives the class name
        // directly; an implicit action is resolved through the package manager using the
        // manifest's filters. The intent is also stored in started[0] for a later handBack, and
        // the screen is built through setup() so it reaches the resumed state.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started by " + from.getClass().getSimpleName(), intent);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no screen for " + intent.getAction(), info);
            name = info.activityInfo.name;
        }
        if (started != null) started[0] = intent;
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands a finished child screen's result back to the screen that started it for that result. */
    static void handBack(Activity parent, Intent request, Activity child) {
        // The child must already be finishing. The loop consumes the parent's queue of for-result
        // starts and matches by component when both intents have one, and by action otherwise. The
        // child's result code and intent are then delivered under that entry's request code.
        // Entries before the match are dropped from the queue.
        assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
        for (ShadowActivity.IntentForResult r; (r = shadowOf(parent).getNextStartedActivityForResult()) != null; ) {
            boolean same = request.getComponent() != null && r.intent.getComponent() != null
                    ? request.getComponent().equals(r.intent.getComponent()) : String.valueOf(request.getAction()).equals(r.intent.getAction());
            if (same) {
                shadowOf(parent).callOnActivityResult(r.requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(child.getClass().getSimpleName() + " was not started for a result");
    }

    /** Taps the map view at the point (WGS84, as the server sends it). */
    static void tapMap(Activity screen, double lon, double lat) {
        TextureMapView view = (TextureMapView) screen.findViewById(R.id.tmv_content);
        BaiduMap map = view.getMap();
        // Server points are WGS84; the conversion takes latitude first and returns BD09. For
        // example, (119.3005, 26.0805) is turned into the map's own coordinates before centring.
        Map<String, Double> p = GCJ02ToWGS84Util.wgs84_bd09(lat, lon);
        map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(p.get("lat"), p.get("lon")), 17f));
        laidOut(view);
        long t = SystemClock.uptimeMillis();
        // The map is centred on the point at zoom 17 and laid out at 1080 by 6000. A down and up
        // 50 ms apart at (540, 3000), the centre of that area, therefore taps the given point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 3000, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 540, 3000, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONObject task(String id) {
        return server.store.byId("monitorTasks", id);
    }

    static JSONObject cell(String taskId, String gridId) {
        // Finds the cell with that gridId in the task's "list" array on the server, or returns
        // null.
        for (Object c : task(taskId).getJSONArray("list")) if (gridId.equals(((JSONObject) c).getString("gridId"))) return (JSONObject) c;
        return null;
    }

    /** The plot map of a task opened as the task list opens it, tapped in the cell around (lon, lat). */
    static InvestigationMonitoringSubmitActivity openCell(String taskId, double lon, double lat) {
        JSONObject row = task(taskId);
        // Builds the map with the same three extras the task list passes: the task id under the
        // key "montiorTaskId", the task type, and the whole task row as JSON.
        InvestigationMonitoringBaiduMapActivity map = Robolectric.buildActivity(InvestigationMonitoringBaiduMapActivity.class, new Intent()
                .putExtra("montiorTaskId", taskId).putExtra("taskType", row.getString("taskType")).putExtra("data", row.toJSONString())).setup().get();
        // The private aliasname list grows as cells are drawn. Tapping before it matches the
        // task's cell count could miss the cell.
        waitFor("cells drawn", () -> ((List<?>) ReflectionHelpers.getField(map, "aliasname")).size() == row.getJSONArray("list").size());
        tapMap(map, lon, lat);
        return next(map, null);
    }

    /** The line/point list of a task opened as the task list opens it, and the submit screen of one point. */
    static InvestigationMonitoringSubmitActivity openPoint(String taskId, String point) {
        JSONObject row = task(taskId);
        // Uses the same extras as openCell. The tap is on the row whose text contains the point's
        // name.
        InvestigationMonitoringSampleLinePointActivity lines = Robolectric.buildActivity(InvestigationMonitoringSampleLinePointActivity.class, new Intent()
                .putExtra("montiorTaskId", taskId).putExtra("taskType", row.getString("taskType")).putExtra("data", row.toJSONString())).setup().get();
        tapRow((ViewGroup) lines.findViewById(R.id.historyListView), point);
        return next(lines, null);
    }

    /** Taps an icon of the submit screen and opens the form it starts (request in started[0]). */
    static <T extends Activity> T add(Activity submit, int icon, Intent[] started) {
        // The icon index is used as both the item position and the item id. Lists are laid out
        // first so the child at that index exists.
        GridView grid = laidOut((GridView) submit.findViewById(R.id.grid_photo));
        grid.performItemClick(grid.getChildAt(icon), icon, icon);
        return next(submit, started);
    }

    /** Taps the record of the submit list whose title is the text and opens its form. */
    static <T extends Activity> T reopen(Activity submit, String title) {
        ViewGroup list = laidOut((ViewGroup) submit.findViewById(R.id.yqyy_recyclerView));
        // The row's title text must equal the given title exactly. The loop stops at the first
        // such row.
        View hit = null;
        for (int i = 0; hit == null && i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString())) hit = list.getChildAt(i);
        }
        assertNotNull("no record " + title, hit);
        hit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(submit, null);
    }

    /** Taps the form's submit button; once the form closed, its result goes back and the list holds that many records. */
    static void save(Activity submit, Intent request, Activity form, int button, int records) {
        // For submit lists whose rows cannot be found by text: success is measured by the adapter
        // reaching the given record count.
        click(form, button);
        waitFor("form saved", form::isFinishing);
        handBack(submit, request, form);
        RecyclerView list = (RecyclerView) submit.findViewById(R.id.yqyy_recyclerView);
        waitFor(records + " records listed", () -> list.getAdapter().getItemCount() == records);
    }

    /** Taps the record of the submit list whose field has that value (for rows that show no title) and opens its form. */
    static <T extends Activity> T reopenWhere(Activity submit, String field, String value) {
        // The private mHistoryList is assumed to be in the same order as the laid-out rows. If no
        // entry has the value, get throws IndexOutOfBoundsException.
        List<Map<String, Object>> shown = ReflectionHelpers.getField(submit, "mHistoryList");
        int index = 0;
        while (!value.equals(shown.get(index).get(field))) index++;
        ViewGroup list = laidOut((ViewGroup) submit.findViewById(R.id.yqyy_recyclerView));
        list.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(submit, null);
    }

    /** Opens the scanner a form started and enters the code printed under the QR label. */
    static void scan(Activity form, String code) {
        // The scanner's request is kept in req so its result can be handed back to the form that
        // asked for it.
        Intent[] req = new Intent[1];
        CaptureActivity scanner = next(form, req);
        type(scanner, R.id.et_code, code);
        click(scanner, R.id.btn_confirm);
        handBack(form, req[0], scanner);
    }

    /** Taps the form's submit button; once the form closed, its result goes back and the list shows the text. */
    static void save(Activity submit, Intent request, Activity form, int button, String shown) {
        // The form must close before the result is handed back. The list then has to show a row
        // containing the text.
        click(form, button);
        waitFor("form saved", form::isFinishing);
        handBack(submit, request, form);
        waitFor("listed: " + shown, () -> row((ViewGroup) submit.findViewById(R.id.yqyy_recyclerView), shown) != null);
    }

    static List<JSONObject> records(String form, String gridId) {
        // The store collection is "monitor" plus the form name: records("Survey", "A1-03") reads
        // monitorSurvey rows with gridId A1-03.
        return server.store.list("monitor" + form, Store.eq("gridId", gridId));
    }

    static void at(double lon, double lat) {
        // The forms read position from these static fields, so each test sets them before opening
        // a screen that records a location. Altitude is always 120.
        GPSService.mlongitude = lon;
        GPSService.mlatitude = lat;
        GPSService.maltitude = 120;
    }

    /**
     * Bytes written unchanged by photo into a temporary ".png" file.
     */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** A picture in the phone's storage. */
    static String photo() throws Exception {
        // A new temporary file on each call, so deleting one picture leaves the others in place.
        java.io.File f = java.io.File.createTempFile("picture", ".png");
        java.nio.file.Files.write(f.toPath(), PNG);
        return f.getPath();
    }

    /** Submits the form with a picked picture that is gone before its upload: the failure is shown and the form stays open. */
    static void refusedWithLostPicture(Activity form, int submit) throws Exception {
        // The picture is picked and then deleted before submit, so its upload must fail. Toasts
        // are reset first, so an older 图片上传失败 toast cannot satisfy the wait.
        String lost = photo();
        photos(form, R.id.rv_image_or_video, lost);
        new java.io.File(lost).delete();
        ShadowToast.reset();
        click(form, submit);
        waitFor("upload failed", () -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    /** Taps the add tile of a picture grid and answers the picker with the pictures. */
    static void photos(Activity form, int grid, String... paths) {
        RecyclerView rv = laidOut((RecyclerView) form.findViewById(grid));
        // The grid's last child is the add tile. Its iv_event image starts the picker for a
        // result.
        rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.iv_event).performClick();
        for (ShadowActivity.IntentForResult r; (r = shadowOf(form).getNextStartedActivityForResult()) != null; ) {
            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(SelectPhotoActivity.class.getName())) {
                // Only a request for SelectPhotoActivity is answered. Result code 200 carries the
                // paths in the "photo" extra as Arrays.toString renders them, for example
                // "[/tmp/picture1.png]".
                shadowOf(form).callOnActivityResult(r.requestCode, 200, new Intent().putExtra("photo", java.util.Arrays.toString(paths)));
                return;
            }
        }
        throw new AssertionError("picker not opened");
    }

    /** Picks a name from the species list a form pops up. */
    static void choose(Activity form, int button, String name) {
        click(form, button);
        ListView names = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        // Every item equal to the name is clicked. If none is, nothing is clicked, and the
        // caller's later assertion fails instead.
        for (int i = 0; i < names.getCount(); i++) if (name.equals(names.getItemAtPosition(i))) names.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The uploaded file of a stored picture name such as "/spt/monitor//x.png". */
    static java.io.File uploaded(String name) {
        // Leading slashes are stripped and runs of slashes collapsed, so "/spt/monitor//x.png"
        // becomes "spt/monitor/x.png", resolved under the server's data directory.
        return server.dataDir.resolve(name.replaceAll("^/+", "").replaceAll("/+", "/")).toFile();
    }

    static JSONObject record(String form, String field, String value) {
        // The first stored record in "monitor" plus the form name whose field equals the value.
        return server.store.find("monitor" + form, Store.eq(field, value));
    }

    // ---- monitoring tasks and the plot map ----

    @Test
    public void browsesMonitoringTasksAndOpensPlotMapAndLinePoints() {
        // The surveyor's first page lists 10 tasks. Each row shows its survey type next to the
        // task name.
        PatrolMainActivity hub = tasks("surveyor", "survey123");
        InvestigationMonitoringTaskFragment tasks = part(hub, InvestigationMonitoringTaskFragment.class);
        View page = tasks.getView();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.historyListView);
        waitFor("tasks of the surveyor", () -> row(list, "东山动物样方A1") != null && row(list, "东山地貌样方G1") != null);
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(shows(row(list, "东山动物样方A1"), "动物调查监测"));
        assertTrue(shows(row(list, "东山地貌样方G1"), "地质地貌调查监测"));

        // The status filter "退  回" leaves only the sent-back task. "全  部" restores the full list;
        // both labels contain two spaces.
        pick((MySpinnernew) page.findViewById(R.id.statustype), "退  回");
        waitFor("only the task sent back", () -> row(list, "西岭动物样线A3") != null && row(list, "东山动物样方A1") == null);
        pick((MySpinnernew) page.findViewById(R.id.statustype), "全  部");
        waitFor("all tasks again", () -> row(list, "东山动物样方A1") != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200); // as a phone shows it: scrolling to the end loads the next page
        // A scroll far past the end is clamped to the last row, which triggers loading the next
        // page, 13 rows in all.
        list.scrollBy(0, 100000);
        waitFor("the next page", () -> list.getAdapter().getItemCount() == 13);

        page.findViewById(R.id.selectbt).performClick();
        Intent[] asked = new Intent[1];
        SelectActivity search = next(hub, asked);
        EditText name = (EditText) search.findViewById(R.id.wls_patchname);
        // The name field is focused first, and Enter in it ends the search with a result. handBack
        // passes that result to the hub, whose list then shows only matching tasks.
        shadowOf(search).setCurrentFocus(name);
        name.setText("湿地");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        handBack(hub, asked[0], search);
        waitFor("search result", () -> row(list, "闽江湿地样线W1") != null && row(list, "东山动物样方A1") == null);
        // Calling the fragment's refresh directly brings back the unfiltered list.
        tasks.onRefresh();
        waitFor("all tasks again", () -> row(list, "东山动物样方A1") != null);

        // A task sent back shows the reviewer's remark over its points.
        tapRow(list, "西岭动物样线A3");
        InvestigationMonitoringSampleLinePointActivity returned = next(hub, null);
        // The reviewer's remark is expected in the latest dialog's view tree.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "样线轨迹不完整，请重新调查"));
        returned.finish();

        // The plot map: a cell with nothing to survey refuses, a cell to survey opens its submit screen.
        tapRow(list, "东山动物样方A1");
        InvestigationMonitoringBaiduMapActivity map = next(hub, null);
        assertEquals("东山动物样方A1", text(map, R.id.name));
        waitFor("cells drawn", () -> ((List<?>) ReflectionHelpers.getField(map, "aliasname")).size() == 3);
        // The two taps are 0.001 degrees of longitude apart. The first lands in a cell that needs
        // no survey, shows the toast and starts nothing; the second opens the submit screen of
        // cell A1-01.
        tapMap(map, 119.3015, 26.0805);
        assertEquals("该区域不需要调查监测", ShadowToast.getTextOfLatestToast());
        assertNull(started(map, InvestigationMonitoringSubmitActivity.class));
        tapMap(map, 119.3005, 26.0805);
        InvestigationMonitoringSubmitActivity cell = next(map, null);
        assertEquals("网格/样方编号:A1-01", text(cell, R.id.name));
        assertEquals("A1-01", cell.getIntent().getStringExtra("gridId"));
        assertEquals("MT-A1", cell.getIntent().getStringExtra("montiorTaskId"));
        // The submit screen fills the static JusApplication.mData with its icon entries: two for
        // this animal task, the first holding the action that next resolves to the animal form.
        assertEquals(2, JusApplication.mData.size());
        assertEquals("com.lh.InvestigationMonitorAnimalCollectionActivity", JusApplication.mData.get(0).getThePath());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.eventbt).getVisibility());

        // A line task lists its lines; a line opens the submit screen of that line.
        tapRow(list, "东山动物样线A2");
        InvestigationMonitoringSampleLinePointActivity lines = next(hub, null);
        // The header counts the line task's points: two here.
        assertEquals("共2处样点", text(lines, R.id.name));
        tapRow((ViewGroup) lines.findViewById(R.id.historyListView), "样线二");
        InvestigationMonitoringSubmitActivity line = next(lines, null);
        assertEquals("A2-02", line.getIntent().getStringExtra("gridId"));
        // The line's submit screen receives the list endpoint and title through its intent extras.
        assertEquals("/api/monitor/getMonitorSurveyList", line.getIntent().getStringExtra("path"));
        assertEquals("动物调查监测", line.getIntent().getStringExtra("title"));
    }

    // ---- the submit screen of a cell ----

    @Test
    public void submitScreenAddsDeletesAndFinishesAGrid() {
        loginAs("surveyor", "survey123");
        // GPS is placed on the same point the map is tapped at, so the form's position falls in
        // cell A1-03.
        at(119.3025, 26.0805);
        InvestigationMonitoringSubmitActivity cell = openCell("MT-A1", 119.3025, 26.0805);
        assertEquals("网格/样方编号:A1-03", text(cell, R.id.name));
        assertEquals("调查记录:0条", text(cell, R.id.num1));
        assertEquals(View.GONE, cell.findViewById(R.id.num2).getVisibility());
        // Finishing a cell with no records is refused.
        click(cell, R.id.eventbt);
        assertEquals("请至少添加一种调查类型", ShadowToast.getTextOfLatestToast());

        Intent[] req = new Intent[1];
        // Icon 0 opens the animal survey and icon 1 the sample form. Each save waits for its row,
        // after which the two counters and the server's two monitorSurvey rows are checked.
        Activity animal = add(cell, 0, req);
        type(animal, R.id.speciesName, "白鹇");
        type(animal, R.id.livingnum, "3");
        save(cell, req[0], animal, R.id.eventbt, "白鹇");
        Activity sample = add(cell, 1, req);
        type(sample, R.id.speciesName, "白鹇羽毛");
        type(sample, R.id.sampleCode, "YP-0301");
        save(cell, req[0], sample, R.id.eventbt, "YP-0301");
        assertEquals("调查记录:1条", text(cell, R.id.num1));
        assertEquals("样本记录:1条", text(cell, R.id.num3));
        assertEquals(2, records("Survey", "A1-03").size());

        ViewGroup list = (ViewGroup) cell.findViewById(R.id.yqyy_recyclerView);
        // Deleting the sample removes its row and its server record, leaving one.
        row(list, "YP-0301").findViewById(R.id.iv_del).performClick();
        waitFor("sample deleted", () -> row(list, "YP-0301") == null);
        assertEquals("数据删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, records("Survey", "A1-03").size());

        // With records present, the same button ends the grid: the cell gets status "3" while the
        // task itself keeps status "0".
        click(cell, R.id.eventbt);
        waitFor("grid finished", cell::isFinishing);
        assertEquals("当前网格调查结束", ShadowToast.getTextOfLatestToast());
        assertEquals("3", cell("MT-A1", "A1-03").getString("status"));
        assertEquals("0", task("MT-A1").getString("status"));

        // Opened again, the finished cell takes no new or deleted records.
        InvestigationMonitoringSubmitActivity done = openCell("MT-A1", 119.3025, 26.0805);
        // Reopened, the finished cell hides the finish button. Both adding through the icon grid
        // and deleting a listed record are refused with toasts.
        assertEquals(View.GONE, done.findViewById(R.id.eventbt).getVisibility());
        ViewGroup rows = (ViewGroup) done.findViewById(R.id.yqyy_recyclerView);
        waitFor("record listed", () -> row(rows, "白鹇") != null);
        GridView grid = laidOut((GridView) done.findViewById(R.id.grid_photo));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("当前样方/网格已完成,不能新增", ShadowToast.getTextOfLatestToast());
        row(rows, "白鹇").findViewById(R.id.iv_del).performClick();
        assertEquals("当前样方/网格已完成,不能删除", ShadowToast.getTextOfLatestToast());
    }

    // ---- animal survey and sample ----

    @Test
    public void animalSurveyAndSampleAreSavedListedAndReopened() throws Exception {
        loginAs("surveyor", "survey123");
        at(119.3101, 26.0902);
        InvestigationMonitoringSubmitActivity line = openPoint("MT-A2", "样线一");
        Intent[] req = new Intent[1];
        Activity animal = add(line, 0, req);
        // The form prints the latitude from GPSService with six decimals: 26.0902 shows as
        // "26.090200".
        assertEquals("26.090200", text(animal, R.id.lat));
        click(animal, R.id.eventbt);
        assertEquals("请填写名称和活体数量!", ShadowToast.getTextOfLatestToast());
        // The species popup fills the name. The encyclopaedia screen then loads that species'
        // entry asynchronously, hence the wait for its scientific name.
        choose(animal, R.id.popupwindow_animal_plant, "黄麂");
        assertEquals("黄麂", text(animal, R.id.speciesName));
        click(animal, R.id.tv_lookwikipedia);
        LookWikipediaDetailsActivity wiki = follow(animal, LookWikipediaDetailsActivity.class);
        waitFor("encyclopaedia entry", () -> "Muntiacus reevesi".equals(text(wiki, R.id.names)));
        assertEquals("黄麂", text(wiki, R.id.name));
        assertEquals("长江以南丘陵灌丛", text(wiki, R.id.distribution));
        type(animal, R.id.livingnum, "2");
        type(animal, R.id.a3, "林缘取食嫩叶");
        photos(animal, R.id.rv_image_or_video, photo());
        // One picture is attached, so the stored record gets an imgPath whose upload is awaited
        // below.
        save(line, req[0], animal, R.id.eventbt, "黄麂");

        Activity sample = add(line, 1, req);
        type(sample, R.id.speciesName, "黄麂粪便");
        type(sample, R.id.sampleCode, "FB-0201");
        save(line, req[0], sample, R.id.eventbt, "FB-0201");
        assertEquals("调查记录:1条", text(line, R.id.num1));
        assertEquals("样本记录:1条", text(line, R.id.num3));

        JSONObject rec = record("Survey", "animalName", "黄麂");
        assertEquals("A2-01", rec.getString("gridId"));
        assertEquals("2", rec.getString("speciesNumber"));
        assertEquals("林缘取食嫩叶", rec.getString("behavior"));
        // The record stores the surveyor's investigator id "61", and speciesNumber comes from the
        // living-count field.
        assertEquals("61", rec.getString("investigatorId"));
        waitFor("picture uploaded", () -> uploaded(rec.getString("imgPath")).exists());
        assertEquals("FB-0201", record("Survey", "name", "黄麂粪便").getString("sampleCode"));

        // A listed record reopens under the title 动物调查 with its saved values and without a submit
        // button.
        Activity again = reopen(line, "黄麂");
        assertEquals("动物调查", text(again, R.id.tv_title));
        assertEquals("黄麂", text(again, R.id.speciesName));
        assertEquals("2", text(again, R.id.livingnum));
        assertEquals("26.090200", text(again, R.id.lat));
        assertEquals(View.GONE, again.findViewById(R.id.eventbt).getVisibility());
    }

    // ---- plant survey and sample ----

    @Test
    public void plantSurveyReadsATagByQrCodeAndIsEditedLater() throws Exception {
        loginAs("surveyor", "survey123");
        at(119.3051, 26.0851);
        InvestigationMonitoringSubmitActivity point = openPoint("MT-B1", "样点一");
        Intent[] req = new Intent[1];
        Activity plant = add(point, 0, req);
        click(plant, R.id.eventbt);
        // Submitting the empty plant form is refused.
        assertEquals("必选项不可为空", ShadowToast.getTextOfLatestToast());
        click(plant, R.id.scanBtn);
        // A plain code such as "东山-0001" is rejected as not a plant tag. The URL carrying
        // id=PT-0001 is accepted, and the form then fills name, height and tag number from the
        // server.
        scan(plant, "东山-0001");
        assertEquals("不是植物号牌二维码,无法识别", ShadowToast.getTextOfLatestToast());
        click(plant, R.id.scanBtn);
        scan(plant, "https://tag.example/plant?id=PT-0001");
        waitFor("tagged plant", () -> "马尾松".equals(text(plant, R.id.im_planname)));
        assertEquals("12.5", text(plant, R.id.im_height));
        assertEquals("东山-0001", text(plant, R.id.im_glhp));
        type(plant, R.id.im_zs, "36");
        // Plant rows are found by record count rather than by text.
        save(point, req[0], plant, R.id.eventbt, 1);
        // A sample whose picture does not reach the server is not sent.
        Activity unsent = add(point, 1, req);
        type(unsent, R.id.speciesName, "马尾松针叶");
        type(unsent, R.id.sampleCode, "QG-0100");
        // The failed sample adds nothing, so the B1-01 store still holds only the tree.
        refusedWithLostPicture(unsent, R.id.eventbt);
        assertEquals(1, records("Botany", "B1-01").size());
        Activity sample = add(point, 1, req);
        type(sample, R.id.speciesName, "马尾松球果");
        type(sample, R.id.sampleCode, "QG-0101");
        save(point, req[0], sample, R.id.eventbt, 2);
        assertEquals("调查记录:1条", text(point, R.id.num1));
        assertEquals("样本记录:1条", text(point, R.id.num3));

        JSONObject tree = record("Botany", "plateNumber", "PT-0001");
        assertEquals("B1-01", tree.getString("gridId"));
        assertEquals("36", tree.getString("botanyNum"));
        // Plant rows show no title, so the record is found by botanyName in the screen's history
        // list. It reopens as an edit form.
        Activity edit = reopenWhere(point, "botanyName", "马尾松");
        assertEquals("修改植物调查", text(edit, R.id.tv_title));
        assertEquals("马尾松", text(edit, R.id.im_planname));
        type(edit, R.id.im_height, "13.2");
        click(edit, R.id.eventbt);
        // The wait reads the tree record fetched earlier. The count check below shows the edit
        // changed that record and did not add a new one.
        waitFor("edit saved", () -> "13.2".equals(tree.getString("height")));
        assertEquals("PT-0001", tree.getString("plateNumber"));
        assertEquals(2, records("Botany", "B1-01").size());
    }

    // ---- plant plot and its sub-forms ----

    /** The map's survey menu (task button, 调查监测) and the survey picked from its list. */
    static InvestigationMonitoringSubmitActivity survey(PatrolMainActivity hub, String kind) {
        // The map fragment's task button opens the patrol menu. Entry layout7 closes the menu and
        // leaves a popup list of survey kinds on the hub, and picking a kind starts its submit
        // screen.
        part(hub, GaodeMapFragment.class).getView().findViewById(R.id.gaodemap_task).performClick();
        PatrolMenuActivity menu = follow(hub, PatrolMenuActivity.class);
        click(menu, R.id.layout7);
        assertTrue(menu.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        tapRow((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview), kind);
        return next(hub, null);
    }

    /** Fills the first fields of the plant rows of a plot sub-form (one row per value, rows added with the row's + button). */
    static void plants(Activity form, String... years) {
        // Row i's + button adds row i+1. plants(form, "15", "22") fills row 0 with 15, taps row
        // 0's +, then fills row 1 with 22.
        RecyclerView rows = (RecyclerView) form.findViewById(R.id.historyListView);
        for (int i = 0; i < years.length; i++) {
            if (i > 0) {
                laidOut(rows).getChildAt(i - 1).findViewById(R.id.add).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            ((EditText) laidOut(rows).getChildAt(i).findViewById(R.id.qiaomuvalue1)).setText(years[i]);
        }
    }

    @Test
    public void plantPlotWithTreeHerbAndCrustRecords() throws Exception {
        loginAs("surveyor", "survey123");
        at(119.3071, 26.0871);
        PatrolMainActivity hub = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        InvestigationMonitoringSubmitActivity plots = survey(hub, "植物监测调查");
        assertEquals("植物调查监测", text(plots, R.id.tv_title));
        Intent[] req = new Intent[1];
        AddInvestigationMonitorPlanCollectionActivity plot = add(plots, 0, req);
        click(plot, R.id.submit);
        // The plot form checks the plot name first.
        assertEquals("请输入样地", ShadowToast.getTextOfLatestToast());
        type(plot, R.id.title, "东山样地P7");
        type(plot, R.id.serialnumber, "YD-07");
        type(plot, R.id.ql_type, "马尾松-芒萁群落");
        RecyclerView records = (RecyclerView) plot.findViewById(R.id.list);

        // Each sub-form's save closes it and adds a row to the plot's record list. The tree row
        // shows the quadrat area typed in qiaomu4.
        click(plot, R.id.add_qiaomu);
        AddInvestigationMonitorPlanCollectionqiaomuActivity tree = follow(plot, AddInvestigationMonitorPlanCollectionqiaomuActivity.class);
        click(tree, R.id.submit);
        assertEquals("请输入物种名称", ShadowToast.getTextOfLatestToast());
        type(tree, R.id.qiaomu1, "马尾松");
        type(tree, R.id.qiaomu4, "400");
        plants(tree, "15", "22");
        click(tree, R.id.submit);
        waitFor("trees saved", () -> tree.isFinishing() && row(records, "马尾松") != null);
        assertTrue(shows(row(records, "马尾松"), "样方面积:400"));
        // Trees or herbs whose picture does not reach the server are not sent.
        click(plot, R.id.add_qiaomu);
        AddInvestigationMonitorPlanCollectionqiaomuActivity unsentTree = follow(plot, AddInvestigationMonitorPlanCollectionqiaomuActivity.class);
        type(unsentTree, R.id.qiaomu1, "杉木");
        plants(unsentTree, "12");
        // A tree record whose picture is lost is refused and stays open, so it adds no row.
        refusedWithLostPicture(unsentTree, R.id.submit);

        click(plot, R.id.add_caoben);
        AddInvestigationMonitorPlanCollectioncaobenActivity herb = follow(plot, AddInvestigationMonitorPlanCollectioncaobenActivity.class);
        type(herb, R.id.caoben1, "芒萁");
        type(herb, R.id.caoben4, "4");
        click(herb, R.id.submit);
        waitFor("herbs saved", () -> herb.isFinishing() && row(records, "芒萁") != null);
        click(plot, R.id.add_caoben);
        AddInvestigationMonitorPlanCollectioncaobenActivity unsentHerb = follow(plot, AddInvestigationMonitorPlanCollectioncaobenActivity.class);
        type(unsentHerb, R.id.caoben1, "狗脊");
        refusedWithLostPicture(unsentHerb, R.id.submit);

        click(plot, R.id.add_jiepi);
        AddInvestigationMonitorPlanCollectionjiepiActivity crust = follow(plot, AddInvestigationMonitorPlanCollectionjiepiActivity.class);
        type(crust, R.id.jiepi1, "35");
        type(crust, R.id.jiepi2, "20");
        click(crust, R.id.submit);
        // The crust form's row carries the fixed label 结皮记录, which brings the plot to three record
        // rows.
        waitFor("crust saved", () -> crust.isFinishing() && row(records, "结皮记录") != null);
        assertEquals(3, records.getAdapter().getItemCount());

        row(records, "芒萁").findViewById(R.id.iv_del).performClick();
        waitFor("herbs deleted", () -> records.getAdapter().getItemCount() == 2 && row(records, "芒萁") == null);
        // The plot's id is kept in its private taskId field. The server's monitorBotany rows are
        // looked up with that id as sampleId.
        String plotId = ReflectionHelpers.getField(plot, "taskId");
        assertEquals(3, server.store.list("monitorBotany", Store.eq("sampleId", plotId)).size());

        click(plot, R.id.submit);
        waitFor("plot saved", plot::isFinishing);
        // Submitting the plot closes it, and its result must reach the plot list.
        assertEquals("提交成功,当前样地植物调查结束", ShadowToast.getTextOfLatestToast());
        handBack(plots, req[0], plot);
        waitFor("plot listed", () -> row((ViewGroup) plots.findViewById(R.id.yqyy_recyclerView), "东山样地P7") != null);
        assertTrue(shows(row((ViewGroup) plots.findViewById(R.id.yqyy_recyclerView), "东山样地P7"), "调查类型:植物多样性"));
        assertEquals("样地调查记录:1条", text(plots, R.id.num3));
        // The plot is stored in "yaFans" under idS. Its sampleName is the serial number typed
        // above, and operater is the surveyor's id "61".
        JSONObject saved = server.store.find("yaFans", Store.eq("idS", plotId));
        assertEquals("YD-07", saved.getString("sampleName"));
        assertEquals("61", saved.getString("operater"));

        // Opened again the plot is read-only and shows its records and place; a record opens read-only too.
        at(119.4, 26.2);
        AddInvestigationMonitorPlanCollectionActivity again = reopen(plots, "东山样地P7");
        assertEquals("植物调查记录", text(again, R.id.tv_title));
        assertEquals(saved.getString("lon"), text(again, R.id.lon));
        assertEquals(saved.getString("lat"), text(again, R.id.lat));
        assertEquals(View.GONE, again.findViewById(R.id.save_layout).getVisibility());
        RecyclerView kept = (RecyclerView) again.findViewById(R.id.list);
        tapRow(kept, "马尾松");
        AddInvestigationMonitorPlanCollectionqiaomuActivity seen = follow(again, AddInvestigationMonitorPlanCollectionqiaomuActivity.class);
        assertEquals("马尾松", text(seen, R.id.qiaomu1));
        // The tree record reopens read-only with both plant rows from plants(tree, "15", "22").
        assertEquals(2, ((RecyclerView) seen.findViewById(R.id.historyListView)).getAdapter().getItemCount());
        assertEquals(View.GONE, seen.findViewById(R.id.save_layout).getVisibility());
    }

    // ---- wetland species and plants ----

    @Test
    public void wetlandSpeciesAndPlantRecords() {
        loginAs("surveyor", "survey123");
        at(119.3302, 26.0603);
        InvestigationMonitoringSubmitActivity line = openPoint("MT-W1", "样线一");
        Intent[] req = new Intent[1];
        Activity species = add(line, 0, req);
        // Only the species name is filled at first, so the required-field check refuses the save.
        type(species, R.id.so2, "芦苇");
        click(species, R.id.eventbt);
        assertEquals("必选项不可为空", ShadowToast.getTextOfLatestToast());
        type(species, R.id.so3, "闽江口北岸滩涂");
        type(species, R.id.so4, "65");
        save(line, req[0], species, R.id.eventbt, "芦苇");
        Activity plant = add(line, 1, req);
        String[] values = {"秋茄", "红树林保育区", "2.1", "1.6", "微浊", "8"};
        int[] fields = {R.id.wlb1, R.id.wlb2, R.id.wlb3, R.id.wlb4, R.id.wlb5, R.id.wlb6};
        // The plant form's six fields are filled in order from the two parallel arrays.
        for (int i = 0; i < fields.length; i++) type(plant, fields[i], values[i]);
        save(line, req[0], plant, R.id.eventbt, "秋茄");
        assertEquals("调查记录:1条", text(line, R.id.num1));
        assertEquals("样本记录:1条", text(line, R.id.num3));
        // Both forms write to monitorWetland. The plant form stores investigationType "plant", and
        // the species form stores the coverage typed into so4 as averageCoverage.
        assertEquals("plant", record("Wetland", "botanyName", "秋茄").getString("investigationType"));
        assertEquals("65", record("Wetland", "botanyName", "芦苇").getString("averageCoverage"));

        Activity again = reopen(line, "秋茄");
        assertEquals("秋茄", text(again, R.id.wlb1));
        assertEquals("红树林保育区", text(again, R.id.wlb2));
        assertEquals("26.060300", text(again, R.id.lat));
    }

    // ---- hydrology, climate, water and landforms ----

    @Test
    public void hydrologyClimateWaterQualityAndLandforms() {
        loginAs("surveyor", "survey123");
        at(119.3203, 26.0704);
        InvestigationMonitoringSubmitActivity point = openPoint("MT-H1", "样点一");
        // Hydrology points hide the survey counter.
        assertEquals(View.GONE, point.findViewById(R.id.num1).getVisibility());
        Intent[] req = new Intent[1];
        Activity flow = add(point, 0, req);
        type(flow, R.id.aih_jll, "12.6");
        type(flow, R.id.aih_sw, "3.4");
        save(point, req[0], flow, R.id.eventbt, "12.6");
        Activity weather = add(point, 1, req);
        type(weather, R.id.hwt_1, "多云转晴");
        type(weather, R.id.hwt_2, "24");
        type(weather, R.id.hwt_5, "3");
        type(weather, R.id.hwt_6, "1.5"); // a decimal in a whole-number range field is refused, not a crash
        assertEquals("请输入范围在1-100之间的整数", ShadowToast.getTextOfLatestToast());
        // The refused decimal leaves the field empty, and the weather form still saves without it.
        assertEquals("", text(weather, R.id.hwt_6));
        save(point, req[0], weather, R.id.eventbt, "多云转晴");
        Activity water = add(point, 2, req);
        type(water, R.id.wt_1, "SZ-0701");
        click(water, R.id.eventbt);
        assertEquals("必选项不可为空", ShadowToast.getTextOfLatestToast());
        String[] values = {"溪流水样", "清", "无", "无", "无色"};
        int[] fields = {R.id.wt_2, R.id.wt_4, R.id.wt_5, R.id.wt_6, R.id.wt_7};
        for (int i = 0; i < fields.length; i++) type(water, fields[i], values[i]);
        save(point, req[0], water, R.id.eventbt, "SZ-0701");
        Activity forms = add(point, 3, req);
        type(forms, R.id.aii1, "350");
        // The water-body field is a spinner, picked with pick.
        pick(forms, R.id.aii4_sp, "水库");
        save(point, req[0], forms, R.id.eventbt, "水库");

        List<JSONObject> saved = records("Hydrology", "H1-01");
        // All four hydrology forms store into the one monitorHydrology collection under H1-01.
        assertEquals(4, saved.size());
        assertEquals("24", record("Hydrology", "weather", "多云转晴").getString("temperature"));
        assertEquals("350", record("Hydrology", "waters", "水库").getString("altitude"));

        Activity sample = reopen(point, "SZ-0701");
        assertEquals("水质样本", text(sample, R.id.tv_title));
        assertEquals("溪流水样", text(sample, R.id.wt_2));
    }

    // ---- desertification ----

    @Test
    public void desertificationWindSandDunesSoilWaterAnimalsAndPlants() {
        loginAs("surveyor", "survey123");
        at(119.4001, 26.1001);
        InvestigationMonitoringSubmitActivity point = openPoint("MT-D1", "样点一");
        Intent[] req = new Intent[1];
        Activity wind = add(point, 0, req);
        int[] fields = {R.id.aid_1, R.id.aid_2, R.id.aid_3, R.id.aid_5, R.id.aid_6};
        String[] values = {"沙地D1-风蚀盘", "6.5", "30", "500", "520"};
        for (int i = 0; i < fields.length; i++) type(wind, fields[i], values[i]);
        click(wind, R.id.eventbt);
        // aid_5 is 500 and aid_6 is 520, so the weight check refuses the save. Changing aid_6 to
        // 480 passes it.
        assertEquals("吹蚀前重量不能小于吹蚀后重量", ShadowToast.getTextOfLatestToast());
        type(wind, R.id.aid_6, "480");
        save(point, req[0], wind, R.id.eventbt, "沙地D1-风蚀盘");
        Activity dune = add(point, 1, req);
        type(dune, R.id.aidf1, "42");
        type(dune, R.id.aidf3, "西北");
        type(dune, R.id.aidf5, "新月形沙丘");
        type(dune, R.id.aidf6, "迎风坡");
        save(point, req[0], dune, R.id.eventbt, "迎风坡");
        Activity soil = add(point, 2, req);
        type(soil, R.id.sol1, "TR-D101");
        type(soil, R.id.sol2, "20");
        // Soil, water, animal and plant rows are found by count, so the expected total rises by
        // one each time, from 3 to 6.
        save(point, req[0], soil, R.id.eventbt, 3);
        Activity water = add(point, 3, req);
        type(water, R.id.aih_jll, "0.8");
        save(point, req[0], water, R.id.eventbt, 4);
        Activity animal = add(point, 4, req);
        type(animal, R.id.speciesName, "沙蜥");
        type(animal, R.id.livingnum, "5");
        save(point, req[0], animal, R.id.eventbt, 5);
        Activity plant = add(point, 5, req);
        click(plant, R.id.scanBtn);
        // A tag code written as "NumberID=PT-0002" is also accepted and fills the plant name from
        // the server.
        scan(plant, "NumberID=PT-0002");
        waitFor("tagged plant", () -> "杉木".equals(text(plant, R.id.im_planname)));
        save(point, req[0], plant, R.id.eventbt, 6);
        assertEquals("调查记录:1条", text(point, R.id.num1));
        // The counters here are split over num1, num2 and num3.
        assertEquals("样本记录:1条", text(point, R.id.num2));
        assertEquals("调查记录:1条", text(point, R.id.num3));

        assertEquals("20", record("Desert", "sampleCode", "TR-D101").getString("samplingDepth"));
        // The desert animal record stores investigationType "specieAn", and the plant record keeps
        // its tag number in plateNumber.
        assertEquals("specieAn", record("Desert", "animalName", "沙蜥").getString("investigationType"));
        assertEquals("PT-0002", record("Desert", "botanyName", "杉木").getString("plateNumber"));
        Activity again = reopenWhere(point, "botanyName", "杉木");
        assertEquals("杉木", text(again, R.id.im_planname));
    }

    // ---- fungus survey and sample ----

    @Test
    public void fungusSurveyAndItsSample() {
        loginAs("surveyor", "survey123");
        at(119.3011, 26.0821);
        InvestigationMonitoringSubmitActivity point = openPoint("MT-F1", "样点一");
        Intent[] req = new Intent[1];
        // A sample needs a fungus surveyed first: with none, the sample form offers only to leave.
        Activity early = add(point, 1, req);
        // With no fungus surveyed, the sample form shows a dialog. Its ok button closes the form.
        waitFor("no-record dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "没有新增真菌调查记录!"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(early.isFinishing());

        Activity fungus = add(point, 0, req);
        type(fungus, R.id.a2, "JF-0102");
        click(fungus, R.id.eventbt);
        type(fungus, R.id.a3, "马尾松林下腐殖层");
        // The base type picked here is what the sample form later pre-selects in saif3.
        pick(fungus, R.id.baseType_sp_new, "湖区/湿地系统");
        save(point, req[0], fungus, R.id.eventbt, "JF-0102");
        JSONObject surveyed = record("Fungus", "number", "JF-0102");

        Activity sample = add(point, 1, req);
        waitFor("surveyed fungi offered", () -> "湖区/湿地系统".equals(((MySpinnernew) sample.findViewById(R.id.saif3)).getvalue()));
        type(sample, R.id.saif1, "ZJ-0102");
        type(sample, R.id.saif2, "红菇子实体");
        save(point, req[0], sample, R.id.eventbt, "ZJ-0102");
        // The sample is linked to the surveyed fungus: its fungusId equals the survey record's id.
        assertEquals(surveyed.getString("id"), record("Fungus", "sampleCode", "ZJ-0102").getString("fungusId"));
        assertEquals("调查记录:1条", text(point, R.id.num1));
        assertEquals("样本记录:1条", text(point, R.id.num3));

        Activity again = reopen(point, "JF-0102");
        assertEquals("马尾松林下腐殖层", text(again, R.id.a3));
    }

    // ---- insect survey, sample and environment ----

    @Test
    public void insectSurveySampleAndEnvironmentFactors() throws Exception {
        loginAs("surveyor", "survey123");
        at(119.3021, 26.0831);
        InvestigationMonitoringSubmitActivity point = openPoint("MT-I1", "样点一");
        Intent[] req = new Intent[1];
        Activity insect = add(point, 0, req);
        type(insect, R.id.aii1, "松墨天牛");
        // Only the insect name is filled, so the required-field check refuses the save.
        click(insect, R.id.eventbt);
        assertEquals("必选项不可为空", ShadowToast.getTextOfLatestToast());
        type(insect, R.id.aii2, "7");
        type(insect, R.id.aii3, "马尾松");
        save(point, req[0], insect, R.id.eventbt, "松墨天牛");
        Activity sample = add(point, 1, req);
        type(sample, R.id.speciesName, "松墨天牛成虫");
        type(sample, R.id.sampleCode, "KC-0301");
        save(point, req[0], sample, R.id.eventbt, "KC-0301");
        assertEquals("调查记录:1条", text(point, R.id.num1));
        assertEquals("样本记录:1条", text(point, R.id.num3));
        // The host typed in aii3 is stored as speciesHost.
        assertEquals("马尾松", record("Insect", "botanyName", "松墨天牛").getString("speciesHost"));
        assertEquals("7", ((TextView) reopen(point, "松墨天牛").findViewById(R.id.aii2)).getText().toString());

        // Environment factors are surveyed in the cells of a landforms plot.
        InvestigationMonitoringSubmitActivity cell = openCell("MT-G1", 119.3105, 26.0705);
        // Opening a landforms cell refills the static mData, so its first entry now holds the
        // landforms action.
        assertEquals("com.lh.InvestigationMonitorInsectLandformsActivity", JusApplication.mData.get(0).getThePath());
        // The line/point list opens a landforms point's records too.
        shadowOf(cell).clearNextStartedActivities();
        assertEquals("/api/monitor/getMonitorLandFormsList", openPoint("MT-G1", "G1-01").getIntent().getStringExtra("path"));
        // The point screen of the same task fills mData with the same entry, which add(cell, 0)
        // then uses.
        assertEquals("com.lh.InvestigationMonitorInsectLandformsActivity", JusApplication.mData.get(0).getThePath());
        Activity factors = add(cell, 0, req);
        type(factors, R.id.aii1, "286");
        type(factors, R.id.aii2, "北东向断层");
        type(factors, R.id.aii4, "东山水库");
        photos(factors, R.id.rv_image_or_video, photo());
        save(cell, req[0], factors, R.id.eventbt, "东山水库");
        String picture = record("LandForms", "waters", "东山水库").getString("imgPath");
        // The stored picture path is kept for the checks after the edit.
        waitFor("picture uploaded", () -> uploaded(picture).exists());
        assertEquals("调查记录:1条", text(cell, R.id.num3));
        assertEquals("北东向断层", record("LandForms", "waters", "东山水库").getString("fault"));
        Activity edit = reopen(cell, "东山水库");
        assertEquals("北东向断层", text(edit, R.id.aii2));
        type(edit, R.id.aii1, "290");
        click(edit, R.id.eventbt);
        // The edit changes the existing landforms record, so one record remains with its picture
        // path unchanged.
        waitFor("edit saved", () -> "290".equals(record("LandForms", "waters", "东山水库").getString("altitude")));
        assertEquals(1, server.store.list("monitorLandForms", r -> "东山水库".equals(r.getString("waters"))).size());
        assertEquals(picture, record("LandForms", "waters", "东山水库").getString("imgPath"));
    }

    // ---- soil and land ownership ----

    /** Taps a text field that pops up a list and picks the item. */
    static void popupPick(Activity form, int field, String item) {
        // The field opens a popup list, and picking a row must write that item's text back into
        // the field.
        click(form, field);
        tapRow((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview), item);
        assertEquals(item, text(form, field));
    }

    @Test
    public void soilSamplesAndLandOwnership() throws Exception {
        loginAs("surveyor", "survey123");
        at(119.3031, 26.0841);
        InvestigationMonitoringSubmitActivity soilPoint = openPoint("MT-S1", "样点一");
        Intent[] req = new Intent[1];
        String[] values = {"团粒结构", "湿润", "18.5", "红壤"};
        int[] fields = {R.id.soil_tv1, R.id.soil_tv2, R.id.soil_tv3, R.id.soil_tv4};
        // A sample whose picture does not reach the server is not sent.
        Activity unsent = add(soilPoint, 0, req);
        type(unsent, R.id.sol1, "TR-S100");
        for (int i = 0; i < fields.length; i++) type(unsent, fields[i], values[i]);
        // The lost-picture sample must leave no monitorSoil record with its code.
        refusedWithLostPicture(unsent, R.id.eventbt);
        assertNull(server.store.find("monitorSoil", r -> "TR-S100".equals(r.getString("sampleCode"))));
        Activity soil = add(soilPoint, 0, req);
        type(soil, R.id.sol1, "TR-S101");
        click(soil, R.id.eventbt);
        assertEquals("必选项不可为空", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < fields.length; i++) type(soil, fields[i], values[i]);
        save(soilPoint, req[0], soil, R.id.eventbt, "TR-S101");
        assertEquals("样本记录:1条", text(soilPoint, R.id.num3));
        assertEquals("红壤", record("Soil", "sampleCode", "TR-S101").getString("soilColor"));
        assertEquals("团粒结构", text(reopen(soilPoint, "TR-S101"), R.id.soil_tv1));

        InvestigationMonitoringSubmitActivity plot = openPoint("MT-L1", "地块一");
        Activity land = add(plot, 0, req);
        type(land, R.id.linBan, "12");
        click(land, R.id.eventbt);
        // The land form checks 林班号 and 小班号 together first, then the land ownership.
        assertEquals("林班号和小班号为必填项,请输入", ShadowToast.getTextOfLatestToast());
        type(land, R.id.xiaoBan, "3");
        click(land, R.id.eventbt);
        assertEquals("请选择土地权属", ShadowToast.getTextOfLatestToast());
        popupPick(land, R.id.landQuan_tv, "市林场");
        popupPick(land, R.id.sol1_sp_tv, "林地（03）");
        popupPick(land, R.id.sol2_sp_tv, "乔木林地（0301）");
        popupPick(land, R.id.sol4_sp_tv, "西园林场");
        type(land, R.id.mianji, "2.6");
        // Land rows are found by count.
        save(plot, req[0], land, R.id.eventbt, 1);
        JSONObject owned = record("Land", "linBan", "12");
        // Each popup pick is stored under its own field: landQuan, powerLevel, protectionLvel and
        // landUse.
        assertEquals("市林场", owned.getString("landQuan"));
        assertEquals("林地（03）", owned.getString("powerLevel"));
        assertEquals("乔木林地（0301）", owned.getString("protectionLvel"));
        assertEquals("西园林场", owned.getString("landUse"));
        assertEquals("L1-01", owned.getString("gridId"));
        // Land rows show no title, so the record is found through linBan in the history list.
        Activity again = reopenWhere(plot, "linBan", "12");
        assertEquals("市林场", text(again, R.id.landQuan_tv));
        assertEquals("3", text(again, R.id.xiaoBan));
    }

    // ---- cultural relics ----

    /** Picks a relic of the first relic group in the form's relic popup. */
    static void relic(Activity form, String name) {
        click(form, R.id.speciesName);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The item is chosen by checking the CheckBox in its row and confirming with ok. The
        // form's name field must then show the relic.
        ViewGroup rows = laidOut((ViewGroup) pop.findViewById(R.id.listview));
        ((android.widget.CheckBox) row(rows, name).findViewById(R.id.cb_remember_pwd)).setChecked(true);
        pop.findViewById(R.id.ok).performClick();
        assertEquals(name, text(form, R.id.speciesName));
    }

    @Test
    public void culturalRelicSitesFromTheMapAndFromALinePoint() {
        loginAs("surveyor", "survey123");
        at(119.3061, 26.0861);
        PatrolMainActivity hub = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        // The hub's map stores CulturalRelics rows in the local database. Rows with an empty
        // parentId must exist before the relic popup can list them.
        waitFor("relics stored by the map", () -> !DataSupport.where("parentId = ?", "").find(CulturalRelics.class).isEmpty());
        InvestigationMonitoringSubmitActivity sites = survey(hub, "人文遗址调查监测");
        Intent[] req = new Intent[1];
        Activity site = add(sites, 0, req);
        click(site, R.id.eventbt);
        assertEquals("请选择人文遗址", ShadowToast.getTextOfLatestToast());
        relic(site, "二号窑址");
        type(site, R.id.remark, "窑壁局部坍塌");
        // The relic is stored with sampleId "RL-12". Reached from the map menu, it carries an
        // empty montiorTaskId.
        save(sites, req[0], site, R.id.eventbt, "二号窑址");
        JSONObject saved = record("Humanity", "remark", "窑壁局部坍塌");
        assertEquals("RL-12", saved.getString("sampleId"));
        assertEquals("", saved.getString("montiorTaskId"));
        Activity again = reopen(sites, "二号窑址");
        assertEquals("二号窑址", text(again, R.id.speciesName));
        // Reopened, the relic record shows its name and hides the submit button.
        assertEquals(View.GONE, again.findViewById(R.id.eventbt).getVisibility());

        // A relic point of a humanity task opens the same form directly.
        JSONObject row = task("MT-R1");
        // A point of a humanity task opens the relic form straight from the list, without a submit
        // screen between.
        InvestigationMonitoringSampleLinePointActivity points = Robolectric.buildActivity(InvestigationMonitoringSampleLinePointActivity.class, new Intent()
                .putExtra("montiorTaskId", "MT-R1").putExtra("taskType", "humanity").putExtra("data", row.toJSONString())).setup().get();
        tapRow((ViewGroup) points.findViewById(R.id.historyListView), "古窑址");
        InvestigationMonitoringCulturalRelicsActivity form = follow(points, InvestigationMonitoringCulturalRelicsActivity.class);
        relic(form, "一号窑址");
        type(form, R.id.remark, "窑址周边新发现陶片");
        click(form, R.id.eventbt);
        waitFor("site saved", form::isFinishing);
        JSONObject found = record("Humanity", "remark", "窑址周边新发现陶片");
        // Saved from a task point, the record takes the task id, the point's gridId and the picked
        // relic name.
        assertEquals("MT-R1", found.getString("montiorTaskId"));
        assertEquals("R1-01", found.getString("gridId"));
        assertEquals("一号窑址", found.getString("relicName"));
    }
}
