/*
 * Drives the app's survey and tending screens under Robolectric, opening each from a list dialog
 * on the history screen and filling it as a user would. Each test then checks two places: the test
 * server's store and the per-user records kept on the device. A form either uploads at once or
 * saves locally, and the batch screens later send the saved records. Pictures go up separately,
 * through an upload service that the tests start by hand once the record is stored.
 */
package com.britelin.spt.mobile;

import static com.britelin.spt.mobile.MonitorJobsTest.laidOut;
import static com.britelin.spt.mobile.MonitorJobsTest.photo;
import static com.britelin.spt.mobile.MonitorJobsTest.row;
import static com.britelin.spt.mobile.MonitorJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.activity.BatchUploadActivity;
import com.britelin.spt.mobile.activity.HistoryActivity;
import com.britelin.spt.mobile.activity.NurtureWorkActivity;
import com.britelin.spt.mobile.activity.PopulationBatchUploadActivity;
import com.britelin.spt.mobile.activity.PopulationShowHistoryActivity;
import com.britelin.spt.mobile.activity.PopulationSurveyActivity;
import com.britelin.spt.mobile.activity.SeedCollectionActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.activity.SmallCassSurveyActivity;
import com.britelin.spt.mobile.service.UploadAnimalImageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.UUID;

/** Population surveys and tending records, kept offline and uploaded; reached from the history screen's menu. */
public class SurveyJobsTest extends JobTest {

    /** Opens one of the history screen's records (menu item) the way a user picks it. */
    static <T extends Activity> T open(int item, Class<T> screen) {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        click(history, R.id.tv_menu_two);
        // Positions used below: 0 population survey form, 1 its history, 2 its batch upload, 3
        // seed collection, 4 tending work, 5 small-class survey, 6 batch upload of seed and work
        // records.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return follow(history, screen);
    }

    /** Types into a list row's field; the row's watcher keeps only what is typed while the field has focus. */
    static void typeFocused(View row, int id, String text) {
        EditText field = (EditText) row.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /** A population survey with two populations (the first with two photos), filled in as a user does. */
    static PopulationSurveyActivity survey(String inquirer, String... pictures) throws Exception {
        PopulationSurveyActivity form = open(0, PopulationSurveyActivity.class);
        type(form, R.id.et_inquirer, inquirer);
        click(form, R.id.tv_add_animal);
        click(form, R.id.tv_add_animal);
        // A RecyclerView creates its child rows only during layout, so the list is laid out first;
        // getChildAt(0) and getChildAt(1) are then the two rows just added, in order.
        RecyclerView animals = laidOut((RecyclerView) form.findViewById(R.id.rv_animal));
        typeFocused(animals.getChildAt(0), R.id.et_1, "黑麂");
        typeFocused(animals.getChildAt(0), R.id.et_2, "3");
        typeFocused(animals.getChildAt(1), R.id.et_1, "白鹇");
        typeFocused(animals.getChildAt(1), R.id.et_2, "12");
        animals.getChildAt(0).findViewById(R.id.cameraImageView).performClick();
        Intent picker = EventJobsTest.started(form, SelectPhotoActivity.class);
        assertNotNull(picker);
        // The picker's reply is faked: photo carries the names in Arrays.toString form, e.g.
        // [a.jpg, b.jpg], and position returns the row index the picker was given (-1 if it had
        // none).
        shadowOf(form).receiveResult(picker, 200, new Intent().putExtra("photo", java.util.Arrays.toString(pictures))
                .putExtra("position", picker.getIntExtra("position", -1)));
        return form;
    }

    /** Runs the picture upload service the screen started, as the system would. */
    static void runImageUpload(Activity screen) {
        // Robolectric only records started services, so the service is built here by hand;
        // getNextStartedService takes the oldest recorded intent, which must be the picture upload
        // one.
        Intent upload = shadowOf(screen).getNextStartedService();
        assertEquals(UploadAnimalImageService.class.getName(), upload.getComponent().getClassName());
        // create() calls only onCreate; onStartCommand is not run here.
        Robolectric.buildService(UploadAnimalImageService.class, upload).create();
    }

    static JSONObject stored(String table, String key, String value) {
        // Finds the first record in the table whose field key equals value; value is the receiver
        // of equals, so records lacking the field just don't match, and the tests read null as not
        // stored yet.
        return server.store.find(table, r -> value.equals(r.getString(key)));
    }

    static void waitUploaded(JSONObject collection) {
        // Only the first population's imgPath is checked, since the photos were attached to row 0;
        // it holds comma-separated paths under the server's spt/dataServer folder, e.g.
        // a.jpg,b.jpg gives two files to wait for.
        for (String path : collection.getJSONArray("infos").getJSONObject(0).getString("imgPath").split(",")) {
            File file = server.dataDir.resolve("spt/dataServer/" + path).toFile();
            waitFor("picture uploaded: " + path, file::exists);
        }
    }

    static String records(String key) {
        Context app = RuntimeEnvironment.getApplication();
        // Kept records live in a preferences file named after the logged-in user's id; a key never
        // written reads as the empty list [].
        String user = app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user_id", "");
        return app.getSharedPreferences(user, Context.MODE_PRIVATE).getString(key, "[]");
    }

    @Test
    public void recordsPopulationSurveyWithPhotosAndBrowsesTheHistory() throws Exception {
        loginAs("ranger", "ranger123");
        // The fine-location permission plus a last known GPS fix let the form fill its coordinates
        // with no live location update; the longitude 119.2105 comes back as 119.210500, with six
        // decimals.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(119.2105);
        fix.setLatitude(26.1502);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // An empty form is refused: upload with no population only shows a toast.
        PopulationSurveyActivity empty = open(0, PopulationSurveyActivity.class);
        click(empty, R.id.btn_upload);
        assertEquals("请至少添加一个种群", ShadowToast.getTextOfLatestToast());

        // The random suffix keeps this record apart from any left in the server store by earlier
        // runs, so lookups by inquirer find this one.
        String inquirer = "王林-" + UUID.randomUUID().toString().substring(0, 8);
        PopulationSurveyActivity form = survey(inquirer, photo(), photo());
        assertEquals("119.210500", text(form, R.id.tv_lon));
        click(form, R.id.btn_upload);
        waitFor("survey stored", () -> stored("animalCollections", "inquirer", inquirer) != null);
        waitFor("form closed", form::isFinishing);
        JSONObject saved = stored("animalCollections", "inquirer", inquirer);
        assertEquals("2", saved.getString("userId"));
        assertEquals(2, saved.getJSONArray("infos").size());
        assertEquals("黑麂", saved.getJSONArray("infos").getJSONObject(0).getString("name"));
        // The second row's second field, typed as 12, is stored as adult; the first field is
        // stored as name.
        assertEquals("12", saved.getJSONArray("infos").getJSONObject(1).getString("adult"));
        runImageUpload(form);
        waitUploaded(saved);

        PopulationShowHistoryActivity history = open(1, PopulationShowHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.historyListView);
        waitFor("survey listed", () -> row(list, inquirer) != null);
        // ListView children are only the rows on screen, so the adapter position is the child
        // index plus the first visible position; e.g. child 2 with 5 rows scrolled off gives 7.
        int at = list.indexOfChild(row(list, inquirer)) + list.getFirstVisiblePosition();
        list.performItemClick(row(list, inquirer), at, 0);
        PopulationSurveyActivity shown = follow(history, PopulationSurveyActivity.class);
        assertEquals(inquirer, text(shown, R.id.et_inquirer));
        assertFalse(shown.findViewById(R.id.et_inquirer).isEnabled());
        assertEquals(2, ((RecyclerView) shown.findViewById(R.id.rv_animal)).getAdapter().getItemCount());

        // The loading row shown below the records while a page loads opens nothing when tapped.
        View footer = ReflectionHelpers.getField(history, "footerView");
        // The private footer row is forced visible, and the list is measured and laid out at
        // 1080x1920, so the footer gets real bounds to tap.
        footer.setVisibility(View.VISIBLE);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // A down and an up at the footer's vertical centre make a real tap on that row.
        float y = footer.getTop() + footer.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, y, 0));
        // Idling the main looper for a second lets any click posted by the tap run before the
        // check that no survey screen was started.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(started(history, PopulationSurveyActivity.class));
    }

    @Test
    public void batchUploadsSavedPopulationSurveysAndTheirImages() throws Exception {
        loginAs("ranger", "ranger123");
        String first = "赵岭-" + UUID.randomUUID().toString().substring(0, 8);
        String second = "钱山-" + UUID.randomUUID().toString().substring(0, 8);
        for (String inquirer : new String[]{first, second}) {
            PopulationSurveyActivity form = survey(inquirer, photo());
            // The second menu button saves the survey on the device instead of uploading it; the
            // toast confirms the save and the form closes.
            click(form, R.id.tv_menu_two);
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
            assertTrue(form.isFinishing());
        }
        assertTrue(records("animalCollectionJSON").contains(first));

        PopulationBatchUploadActivity batch = open(2, PopulationBatchUploadActivity.class);
        ViewGroup list = (ViewGroup) batch.findViewById(R.id.historyListView);
        row(list, first).performClick();
        row(list, second).performClick();
        assertEquals(View.VISIBLE, batch.findViewById(R.id.ll_upload).getVisibility());
        click(batch, R.id.tv_upload);
        waitFor("both stored", () -> stored("animalCollections", "inquirer", first) != null && stored("animalCollections", "inquirer", second) != null);
        waitFor("kept records emptied", () -> !records("animalCollectionJSON").contains(first) && !records("animalCollectionJSON").contains(second));
        runImageUpload(batch);
        waitUploaded(stored("animalCollections", "inquirer", first));
        waitUploaded(stored("animalCollections", "inquirer", second));
    }

    /** Fills a tending form's fields in order. */
    static void fill(Activity form, String... values) {
        ViewGroup fields = (ViewGroup) form.findViewById(R.id.ll_fields);
        // Values go to the fields by position; more values than fields make getChildAt return null
        // and the next call throw.
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.getChildAt(i).findViewById(R.id.et_value)).setText(values[i]);
        }
    }

    @Test
    public void keepsTendingRecordsOfflineAndBatchUploadsThem() throws Exception {
        loginAs("ranger", "ranger123");
        // One tag marks every record of this run, so checking that the tag is gone from a kept
        // list covers all its records at once.
        String tag = UUID.randomUUID().toString().substring(0, 8);
        for (String kind : new String[]{"马尾松-" + tag, "杉木-" + tag}) {
            SeedCollectionActivity seed = open(3, SeedCollectionActivity.class);
            // The first value, the kind, is stored as col1 and the fourth, 12.5, as col4, which
            // the batch check reads back.
            fill(seed, kind, "松科", "西岭3林班", "12.5", "阳坡", "李娜");
            click(seed, R.id.tv_menu_two);
            assertTrue(seed.isFinishing());
        }
        for (String forest : new String[]{"用材林-" + tag, "防护林-" + tag}) {
            NurtureWorkActivity work = open(4, NurtureWorkActivity.class);
            // The seventh value, 割灌, is stored as col6 and the eighth, the forest, as col7, the
            // key used to find each work task.
            fill(work, "2024", "西岭林场", "上村", "3", "12", "40", "割灌", forest);
            click(work, R.id.tv_menu_two);
        }
        // Unlike the other tending forms, the small-class survey uploads straight away; its second
        // value becomes col2 in subCompartments.
        SmallCassSurveyActivity small = open(5, SmallCassSurveyActivity.class);
        fill(small, "12", "李娜-" + tag, "西岭3林班12小班", "40");
        click(small, R.id.btn_upload);
        waitFor("small-class survey uploaded at once", () -> stored("subCompartments", "col2", "李娜-" + tag) != null);
        waitFor("form closed", small::isFinishing);

        BatchUploadActivity batch = open(6, BatchUploadActivity.class);
        ViewGroup list = (ViewGroup) batch.findViewById(R.id.historyListView);
        row(list, "马尾松-" + tag).performClick();
        row(list, "杉木-" + tag).performClick();
        click(batch, R.id.tv_upload);
        waitFor("seed collections stored", () -> stored("seedCollects", "col1", "马尾松-" + tag) != null && stored("seedCollects", "col1", "杉木-" + tag) != null);
        waitFor("kept seed records emptied", () -> !records("seedCollectionJSON").contains(tag));
        assertEquals("12.5", stored("seedCollects", "col1", "杉木-" + tag).getString("col4"));

        // Tapping the type selector opens a popup whose private view holds a list of record types;
        // choosing tending work switches the batch list to kept work tasks.
        click(batch, R.id.rl_choose_type);
        RecyclerView types = laidOut((RecyclerView) ((View) ReflectionHelpers.getField(batch, "mPopupWindowView")).findViewById(R.id.rv_parent));
        row(types, "抚育作业").performClick();
        assertEquals("抚育作业", text(batch, R.id.tv_type_name));
        row(list, "用材林-" + tag).performClick();
        row(list, "防护林-" + tag).performClick();
        // Each work task goes up in its own request, and a reply removes only its own record.
        batch.findViewById(R.id.tv_upload).performClick();
        long end = System.currentTimeMillis() + 15000;
        // Runs the main looper one task at a time, sleeping while it is idle so network replies
        // can arrive, and stops as soon as either work record leaves the kept list.
        while (records("nurtureWorkJSON").contains("用材林-" + tag) && records("nurtureWorkJSON").contains("防护林-" + tag)) {
            assertTrue("timed out waiting for a reply", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // At that point one record is still kept, which shows the two were removed by separate
        // replies, not together.
        assertTrue(records("nurtureWorkJSON").contains("用材林-" + tag) || records("nurtureWorkJSON").contains("防护林-" + tag));
        waitFor("kept work records emptied", () -> !records("nurtureWorkJSON").contains(tag));
        assertEquals("割灌", stored("workTasks", "col7", "用材林-" + tag).getString("col6"));
        assertNotNull(stored("workTasks", "col7", "防护林-" + tag));
    }
}
