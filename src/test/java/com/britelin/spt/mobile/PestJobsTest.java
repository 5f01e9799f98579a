/*
 * Runs the pest-task, pest-report, disease-source and collection screens end to end under
 * Robolectric, checking both what the screens show and what the server's store keeps. Some records
 * are seeded first by POSTing to the server through call, with a body built by form or as JSON.
 * Then the hub is opened, a page or fragment is found, rows are tapped, and the test follows each
 * activity they start. Every click is followed by idling the main looper, so that posted work runs
 * before any assertion. Random UUID suffixes keep each test's rows apart from records already in
 * the shared store.
 */
package com.britelin.spt.mobile;

import static com.britelin.spt.mobile.MonitorJobsTest.at;
import static com.britelin.spt.mobile.MonitorJobsTest.handBack;
import static com.britelin.spt.mobile.MonitorJobsTest.next;
import static com.britelin.spt.mobile.MonitorJobsTest.part;
import static com.britelin.spt.mobile.MonitorJobsTest.photo;
import static com.britelin.spt.mobile.MonitorJobsTest.photos;
import static com.britelin.spt.mobile.MonitorJobsTest.pick;
import static com.britelin.spt.mobile.MonitorJobsTest.row;
import static com.britelin.spt.mobile.MonitorJobsTest.shows;
import static com.britelin.spt.mobile.MonitorJobsTest.tapRow;
import static com.britelin.spt.mobile.MonitorJobsTest.tasks;
import static com.britelin.spt.mobile.MonitorJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.activity.CollectionanimalsAndplants.CollectionDetailsActivity;
import com.britelin.spt.mobile.activity.Diseasesource.DiseaseExceptionDetailsActivity;
import com.britelin.spt.mobile.activity.Diseasesource.DiseaseUpDetailsActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.Pest.IdentificationDetailsActivity;
import com.britelin.spt.mobile.activity.Pest.PestUpActivity;
import com.britelin.spt.mobile.activity.Pest.PreventionAndTreatmentActivity;
import com.britelin.spt.mobile.activity.Pest.TaskDetailsActivity;
import com.britelin.spt.mobile.activity.Pest.UpDetailsActivity;
import com.britelin.spt.mobile.fragment.CollectionAnimalsAndPlantsFragment;
import com.britelin.spt.mobile.fragment.FocusDiseaseFragment;
import com.britelin.spt.mobile.fragment.HarmfulOrganismsMyReportFragment;
import com.britelin.spt.mobile.fragment.HarmfulOrganismsMyTaskFragment;
import com.britelin.spt.mobile.fragment.HarmfulOrganismsTaskFragment;
import com.britelin.spt.mobile.fragment.HistoryFragment;
import com.britelin.spt.mobile.fragment.ReportMonitorFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.UUID;

import standin.StandIn;

/** Pest tasks and reports, epidemic/disease-source records, animal/plant collection records. */
public class PestJobsTest extends JobTest {

    /** A request to the stand-in as another screen of the app sent it earlier (form text or JSON body). */
    static JSONObject call(String path, Object body) throws Exception {
        // The path is appended to the server base as given, so a query string such as platFormId
        // can ride along in it.
        HttpURLConnection c = (HttpURLConnection) new URL(standin.StandIn.BASE + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The body's type picks the encoding: a String is taken as ready form text, for example
        // the output of form, and anything else, such as a JSONObject, is serialized by fastjson
        // as JSON.
        c.setRequestProperty("Content-Type", body instanceof String ? "application/x-www-form-urlencoded" : "application/json");
        // The stream is closed before the reply is read; for a non-2xx status getInputStream
        // throws, so the test fails right there.
        try (OutputStream out = c.getOutputStream()) {
            out.write((body instanceof String ? (String) body : JSON.toJSONString(body)).getBytes(StandardCharsets.UTF_8));
        }
        // Callers read the parsed reply's success flag and use msg as the failure message.
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Expects alternating keys and values; only the values are URL-encoded, so form("weather",
     * "sunny day", "lon", "1") gives "weather=sunny+day&lon=1", while an odd count runs past the
     * array end.
     */
    static String form(String... keysAndValues) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // The separator is left out before the first pair only, so the text never starts with
            // "&".
            b.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        return b.toString();
    }

    /**
     * Looks up a pestLogs record in the server store by one field's value, for example the unique
     * polygonName or content the test sent.
     */
    static JSONObject pestLog(String field, String value) {
        return server.store.find("pestLogs", standin.Store.eq(field, value));
    }

    /** Taps OK on the confirmation dialog the screen shows. */
    static void confirm() {
        // The confirmation must be the latest dialog shown; if none is shown, the click throws on
        // null.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_ok).performClick();
        // Without idling, the submit work the OK button posts, with its toasts and finish, would
        // not have run when callers assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of the 监测上报 tab that holds the fragment, shown as a swipe of its pager shows it. */
    static <T extends android.support.v4.app.Fragment> T page(PatrolMainActivity hub, Class<T> type) {
        // Finds the fragment, then pages the 监测上报 pager to whichever item is that same instance;
        // if no item matches, the pager stays put and the fragment is still returned.
        T f = part(hub, type);
        ViewPager pager = (ViewPager) part(hub, ReportMonitorFragment.class).getView().findViewById(R.id.fragment_reportmonitor_verticalviewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Compared by identity, so this relies on the adapter's getItem returning the instance
            // the hub already holds.
            if (((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i) == f) pager.setCurrentItem(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    // ---- pest tasks ----

    @Test
    public void pestTaskIsIdentifiedAndTreated() throws Exception {
        // The first six UUID characters make the place name unique, so row can pick out this task
        // among earlier records.
        String place = "西岭林场5林班" + UUID.randomUUID().toString().substring(0, 6);
        // Seeds a monitor log as form text, the way another screen posts it, before any screen of
        // this test is opened.
        JSONObject reply = call("api/pest/pestMonitorLog/insert", form("operater", "62", "name", "赵磊", "polygonName", place,
                "remark", "马尾松林出现大面积松毛虫危害", "weather", "晴", "patrolTool", "步行", "lon", "119.210100", "lat", "26.150200",
                "pic", "/spt/pest//a1.png", "photo", "/spt/pest//a1.png", "time", "2024年05月06日 09:30:00", "platFormId", "1"));
        // The server's msg becomes the assertion message, so a refused insert shows its reason.
        assertEquals(reply.getString("msg"), 1, reply.getIntValue("success"));
        JSONObject log = pestLog("polygonName", place);

        PatrolMainActivity hub = tasks("surveyor", "survey123");
        HarmfulOrganismsMyTaskFragment tasks = page(hub, HarmfulOrganismsMyTaskFragment.class);
        RecyclerView list = (RecyclerView) tasks.getView().findViewById(R.id.historyListView);
        // The list loads asynchronously, so the test polls until the seeded task's row appears.
        waitFor("assigned task", () -> row(list, place) != null);
        assertEquals(View.VISIBLE, row(list, place).findViewById(R.id.image).getVisibility());
        tapRow(list, place);
        TaskDetailsActivity details = follow(hub, TaskDetailsActivity.class);
        RecyclerView flow = (RecyclerView) details.findViewById(R.id.ptry);
        // The adapter is set only after the flow loads, so both it and the assignment row are
        // waited for.
        waitFor("assignment shown", () -> flow.getAdapter() != null && row(flow, "分配人员: 陈明") != null);
        assertTrue(shows(row(flow, "分配人员: 陈明"), "巡护区域: " + place));

        // tdload shows the reported log's operator and remark inside the same details screen,
        // without opening another activity.
        details.findViewById(R.id.tdload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("赵磊", text(details, R.id.udoperator));
        assertEquals("马尾松林出现大面积松毛虫危害", text(details, R.id.udexplain));
        details.findViewById(R.id.tdpest).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The assignment row's ptinformation button opens the identification screen for this task.
        row(flow, "分配人员: 陈明").findViewById(R.id.ptinformation).performClick();
        IdentificationDetailsActivity identified = follow(details, IdentificationDetailsActivity.class);
        RecyclerView pests = (RecyclerView) identified.findViewById(R.id.idry);
        assertTrue(shows(row(pests, "松毛虫"), "虫害"));
        assertTrue(shows(row(pests, "松毛虫"), "4-6月"));
        click(identified, R.id.idupbt);
        PreventionAndTreatmentActivity treat = follow(identified, PreventionAndTreatmentActivity.class);
        // An empty treatment form is refused after confirming, with the same toast the report form
        // uses.
        click(treat, R.id.upbt);
        confirm();
        assertEquals("请输入值或是添加图片", ShadowToast.getTextOfLatestToast());
        type(treat, R.id.patexplain, "已喷施苏云金杆菌，设黑光灯两盏");
        pick(treat, R.id.patweather, "多云");
        photos(treat, R.id.patimg, photo());
        click(treat, R.id.upbt);
        confirm();
        // The treatment screen finishing is the sign that its submit succeeded.
        waitFor("treatment saved", treat::isFinishing);
        assertEquals("防治处理已提交", ShadowToast.getTextOfLatestToast());
        // The stored log's status changes, and its third approveMsg entry (index 2) carries the
        // operator and the weather chosen on the form.
        assertEquals("5", log.getString("status"));
        JSONArray steps = log.getJSONArray("approveMsg");
        assertEquals("4", steps.getJSONObject(2).getString("status"));
        assertEquals("陈明", steps.getJSONObject(2).getString("name"));
        assertEquals("多云", steps.getJSONObject(2).getString("weather"));

        // Pulled down, the list shows the task done; it opens with the treatment record and no further step.
        tasks.onRefresh();
        // A refresh reloads the list; the task counts as done once its image marker is GONE.
        waitFor("task done", () -> row(list, place) != null && row(list, place).findViewById(R.id.image).getVisibility() == View.GONE);
        tapRow(list, place);
        TaskDetailsActivity done = follow(hub, TaskDetailsActivity.class);
        RecyclerView records = (RecyclerView) done.findViewById(R.id.ptry);
        waitFor("treatment shown", () -> records.getAdapter() != null && row(records, "操作人员: 陈明") != null);
        assertTrue(shows(row(records, "操作人员: 陈明"), "已喷施苏云金杆菌，设黑光灯两盏"));
        // Opened from a finished task, the identification screen hides its submit button, so no
        // further step can be taken.
        row(records, "分配人员: 陈明").findViewById(R.id.ptinformation).performClick();
        assertEquals(View.GONE, follow(done, IdentificationDetailsActivity.class).findViewById(R.id.idupbt).getVisibility());
    }

    // ---- my pest reports ----

    @Test
    public void reporterFilesPestReportsAndFollowsThem() throws Exception {
        at(119.2101, 26.1502);
        PatrolMainActivity hub = tasks("pestwatch", "pest123");
        // The report fragment is taken from the hub directly, without paging to it.
        HarmfulOrganismsMyReportFragment reports = part(hub, HarmfulOrganismsMyReportFragment.class);
        reports.getView().findViewById(R.id.iv_add_data).performClick();
        // A one-slot array receives the intent that next captures, so handBack can later return
        // the form's result to the hub.
        Intent[] req = new Intent[1];
        PestUpActivity form = next(hub, req);
        // The form opens with the operator name already filled in.
        assertEquals("赵磊", text(form, R.id.puoperator));
        click(form, R.id.upbt);
        confirm();
        assertEquals("请输入值或是添加图片", ShadowToast.getTextOfLatestToast());
        String remark = "疑似松材线虫病枯死松3株 " + UUID.randomUUID().toString().substring(0, 6);
        type(form, R.id.puweather, "晴");
        type(form, R.id.putool, "步行");
        type(form, R.id.puexplain, remark);
        // The toast is reset so the next assertion sees a toast from this second attempt, not the
        // one left over from the empty submit.
        ShadowToast.reset();
        click(form, R.id.upbt);
        confirm();
        assertEquals("refused without a picture", "请输入值或是添加图片", ShadowToast.getTextOfLatestToast());
        photos(form, R.id.puimg, photo(), photo());
        click(form, R.id.upbt);
        confirm();
        waitFor("report saved", form::isFinishing);
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        // The report is found by its unique remark, which the server stores under content.
        JSONObject log = pestLog("content", remark);
        assertEquals("62", log.getString("operater"));
        assertEquals("61", log.getString("dealId"));
        assertEquals(2, log.getJSONArray("photo").size());
        // The first photo's obj list holds the species name recorded for that picture.
        assertEquals("松材线虫病", log.getJSONArray("photo").getJSONObject(0).getJSONArray("obj").getJSONObject(0).getString("name"));

        // Handing the form's result back to the hub lets the report list reload with the new
        // entry.
        handBack(hub, req[0], form);
        RecyclerView list = (RecyclerView) reports.getView().findViewById(R.id.historyListView);
        waitFor("report listed", () -> row(list, remark) != null);
        tapRow(list, remark);
        UpDetailsActivity seen = follow(hub, UpDetailsActivity.class);
        assertEquals("赵磊", text(seen, R.id.udoperator));
        assertEquals("晴", text(seen, R.id.udweather));
        assertEquals(remark, text(seen, R.id.udexplain));
        // Each picture URL shown is mapped to a file under dataDir: the FILES prefix is cut,
        // repeated slashes are collapsed, and a leading slash is dropped, so a remainder of
        // "/spt/pest//a1.png" becomes "spt/pest/a1.png".
        for (Object url : (JSONArray) ReflectionHelpers.getField(seen, "mPhotoList")) {
            Path file = server.dataDir.resolve(String.valueOf(url).substring(StandIn.FILES.length()).replaceAll("/+", "/").replaceFirst("^/", ""));
            // The file may still be being written, so the test waits until it exists.
            waitFor("picture where the details read it: " + url, () -> Files.isRegularFile(file));
        }

        // The tab's menu turns to 我的任务, where the report is listed too and opens read-only.
        TabLayout tabs = (TabLayout) part(hub, HistoryFragment.class).getView().findViewById(R.id.tablayout);
        // The tab label is matched exactly, leading space included; selecting that tab opens a
        // popup menu.
        for (int i = 0; i < tabs.getTabCount(); i++) if (" 病虫害上报".equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is the latest popup window, and its 我的任务 row is tapped by its text.
        tapRow((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ui_lv_menu), "我的任务");
        ViewPager pages = (ViewPager) part(hub, HarmfulOrganismsTaskFragment.class).getView().findViewById(R.id.fragment_patrol_verticalviewpager2);
        // Choosing 我的任务 moves the task pager to its second page, index 1.
        assertEquals(1, pages.getCurrentItem());
        RecyclerView mine = (RecyclerView) part(hub, HarmfulOrganismsMyTaskFragment.class).getView().findViewById(R.id.historyListView);
        HarmfulOrganismsMyTaskFragment taskPage = part(hub, HarmfulOrganismsMyTaskFragment.class);
        // A refresh is needed, as the task list loaded before this report was saved.
        taskPage.onRefresh();
        waitFor("report among my tasks", () -> row(mine, log.getString("polygonName")) != null);
        // The filed report appears among the tasks with its open marker hidden, as a done task's
        // is.
        assertEquals(View.GONE, row(mine, log.getString("polygonName")).findViewById(R.id.image).getVisibility());
    }

    // ---- epidemic and disease-source records ----

    /** A disease-source report as the event form sends it: counts (list) and exception records (msgList). */
    static JSONObject diseaseSource(String species, String animal) throws Exception {
        // Builds one count entry and one exception entry; both lists are serialized to JSON
        // strings and put into the body as strings, not as nested arrays.
        JSONArray counts = new JSONArray();
        JSONObject count = new JSONObject();
        count.put("isHunt", "无");
        count.put("livingEnvironment", "湖泊");
        count.put("person", "陈明");
        count.put("createDate", "2024-01-12 10:20:00");
        count.put("name", species);
        count.put("livingNum", 230);
        count.put("dieNum", 2);
        count.put("exceptionNum", 1);
        count.put("lon", 119.33);
        count.put("lat", 26.06);
        count.put("pic", "/spt/plague//c1.png,/spt/plague//c2.png");
        counts.add(count);
        JSONArray logs = new JSONArray();
        JSONObject log = new JSONObject();
        log.put("animal", animal);
        log.put("exception", "死因不明");
        log.put("dealType", "就地掩埋");
        log.put("remark", "羽毛完整，无外伤");
        log.put("createDate", "2024-01-12 10:40:00");
        log.put("environment", "湖泊");
        log.put("symptom", "口鼻有分泌物");
        log.put("files", "/spt/plague//e1.png");
        logs.add(log);
        JSONObject body = new JSONObject();
        body.put("lat", 26.06);
        body.put("lon", 119.33);
        body.put("list", counts.toJSONString());
        body.put("msgList", logs.toJSONString());
        body.put("userId", "61");
        body.put("logPersonName", "陈明");
        // The body is a JSONObject, so call sends it as JSON, with platFormId carried in the query
        // string.
        return call("api/plague/saveDiseaseSource?platFormId=1", body);
    }

    /** Sets a date of a list's range through its date dialog. */
    static void date(View page, int field, int year, int month, int day) {
        // Clicking the field opens the date dialog, whose picker is set and then confirmed; month
        // is zero-based, as DatePicker expects.
        page.findViewById(field).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.ui_dp_date)).updateDate(year, month, day);
        d.findViewById(R.id.ui_tv_date_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Seeds two disease-source reports, filters their list by date range, and follows one into its
     * counts and its exception records.
     */
    @Test
    public void diseaseSourceRecordsWithCountsAndExceptions() throws Exception {
        // The second report's name is this species plus 群, so both rows can be found and told
        // apart.
        String species = "小天鹅" + UUID.randomUUID().toString().substring(0, 4);
        assertEquals(1, diseaseSource(species, "小天鹅成鸟").getIntValue("success"));
        assertEquals(1, diseaseSource(species + "群", "斑嘴鸭").getIntValue("success"));

        PatrolMainActivity hub = tasks("surveyor", "survey123");
        FocusDiseaseFragment records = page(hub, FocusDiseaseFragment.class);
        View view = records.getView();
        RecyclerView list = (RecyclerView) view.findViewById(R.id.historyListView);
        waitFor("both reports listed", () -> row(list, species + "群") != null && row(list, species) != null);
        // The 群 report's row shows 是 among its fields.
        assertTrue(shows(row(list, species + "群"), "是"));

        // An end date before the start finds nothing; a proper range finds the reports again.
        Calendar now = Calendar.getInstance();
        // The end date is set to January 1 of the previous year (month 0, day 1), which lies
        // before the range start, so the list empties.
        date(view, R.id.rl_end_time, now.get(Calendar.YEAR) - 1, 0, 1);
        waitFor("nothing in a reversed range", () -> list.getAdapter().getItemCount() == 0);
        // Calendar's zero-based month matches the picker's, so today's date restores a range that
        // holds both reports.
        date(view, R.id.rl_end_time, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        waitFor("listed again", () -> row(list, species + "群") != null);

        tapRow(list, species + "群");
        DiseaseUpDetailsActivity details = follow(hub, DiseaseUpDetailsActivity.class);
        RecyclerView counts = (RecyclerView) details.findViewById(R.id.addry);
        // The details list shows the count entry with its living number.
        assertTrue(shows(row(counts, species + "群"), "230"));
        // The exception time shown is the createDate of the exception entry sent, not that of the
        // count entry.
        assertEquals("2024-01-12 10:40:00", text(details, R.id.abnormal_time));
        click(details, R.id.add_xq);
        DiseaseExceptionDetailsActivity exceptions = follow(details, DiseaseExceptionDetailsActivity.class);
        // The exception rows are read after laidOut has laid the list out.
        ViewGroup rows = MonitorJobsTest.laidOut((ViewGroup) exceptions.findViewById(R.id.addry));
        assertTrue(shows(row(rows, "斑嘴鸭"), "就地掩埋"));
        assertTrue(shows(row(rows, "斑嘴鸭"), "口鼻有分泌物"));
    }

    // ---- animal and plant collection records ----

    @Test
    public void collectionRecordsWithTheirIdentification() throws Exception {
        String note = "样线旁灌丛 " + UUID.randomUUID().toString().substring(0, 6);
        JSONObject known = new JSONObject();
        known.put("type", 1);
        known.put("name", "白鹇");
        known.put("remark", note);
        known.put("lat", 26.0902);
        known.put("lon", 119.3101);
        known.put("userId", "61");
        known.put("path", "/spt/collect//bx1.png");
        assertEquals(1, call("api/collect/saveAcquisition?platFormId=1", known).getIntValue("success"));
        // The clone keeps the location and user but changes the type, name and remark, and empties
        // path, so this second record has no picture.
        JSONObject unknown = known.clone();
        unknown.put("type", 2);
        unknown.put("name", "未定名苔藓");
        unknown.put("remark", note + "（石上）");
        unknown.put("path", "");
        assertEquals(1, call("api/collect/saveAcquisition?platFormId=1", unknown).getIntValue("success"));

        PatrolMainActivity hub = tasks("surveyor", "survey123");
        CollectionAnimalsAndPlantsFragment collected = page(hub, CollectionAnimalsAndPlantsFragment.class);
        RecyclerView list = (RecyclerView) collected.getView().findViewById(R.id.historyListView);
        waitFor("both collections listed", () -> list.getAdapter().getItemCount() >= 2);

        // The server keeps the sent remark as species.opinion, which is how the stored record is
        // found.
        JSONObject row = server.store.find("collections", c -> note.equals(c.getJSONObject("species").getString("opinion")));
        int at = 0;
        // The fragment's list is read by reflection; the search matches the note followed by a
        // quote, so the pictured record's JSON text matches but the （石上） one, whose text continues
        // past the note, does not.
        java.util.List<?> shown = org.robolectric.util.ReflectionHelpers.getField(collected, "historyList");
        while (!shown.get(at).toString().contains(note + "\"")) at++;
        // A row without a picture, bound into a row view that showed one, shows none.
        int bare = 0;
        while (!shown.get(bare).toString().contains(note + "（石上）")) bare++;
        // One holder is bound first to the pictured row and then to the bare row, as a recycled
        // view would be, to check that the picture is cleared.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, at);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, bare);
        assertNull(((ImageView) holder.itemView.findViewById(R.id.image)).getDrawable());
        // The child index is taken to equal the adapter position, so the pictured record's row is
        // the one clicked.
        MonitorJobsTest.laidOut(list).getChildAt(at).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CollectionDetailsActivity details = follow(hub, CollectionDetailsActivity.class);
        assertEquals("动物", text(details, R.id.report_species));
        assertEquals("白鹇", text(details, R.id.report_name));
        assertEquals(note, text(details, R.id.report_note));
        // The identification fields shown come from the server's identification data, not from the
        // record that was sent.
        assertEquals("省林业局物种鉴定中心", text(details, R.id.identification_people));
        assertEquals("白鹇", text(details, R.id.identification_name));
        assertTrue(text(details, R.id.identification_opinion).startsWith("Lophura nycthemera"));
        // The stored record keeps the userId from the request.
        assertEquals("61", row.getString("userId"));
    }
}
