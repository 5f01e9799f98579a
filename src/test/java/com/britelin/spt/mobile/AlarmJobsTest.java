/*
 * Drives the patrol hub through the alarm and suspicious-reminder pages of the task tab. It
 * filters alarms by kind through the status popup, opens an alarm's detail and checks the unread
 * marker after refiltering. It then opens a reminder on the map and that map's detail shots, and
 * repeats the reminder path after a login with no network, using a picked date. openElectTab and
 * listIn are static helpers that find the page and the popup's list.
 */
package com.britelin.spt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.britelin.spt.mobile.Popupwindow.MenuPopwindowBean;
import com.britelin.spt.mobile.activity.ElectronicNetBar.AlarmlnFormationDetailActivity;
import com.britelin.spt.mobile.activity.ElectronicNetBar.ElectronicNetBarBDMapActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.fragment.AlarmInformationFragment;
import com.britelin.spt.mobile.fragment.HistoryFragment;
import com.britelin.spt.mobile.fragment.SuspiciousEventsFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Checkpoint alarms and suspicious-event reminders, from the hub's 任务 tab → 电子网栏. */
public class AlarmJobsTest extends ScreenJobTest {

    @Test
    public void checkpointAlarmsAndSuspiciousReminders() {
        PatrolMainActivity hub = hub("admin", "admin123");
        click(hub, R.id.rb_main_task);
        View alarms = openElectTab(hub, "告警信息", AlarmInformationFragment.class);
        // Both alarm kinds must be listed before filtering, so that the filter has a row to
        // remove.
        waitFor("two alarms", () -> row(alarms, "车牌号: 闽A7K601") != null && row(alarms, "行人黑名单告警") != null);
        assertTrue(shows(row(alarms, "行人黑名单告警"), "卡口: 西岭卡口"));

        alarms.findViewById(R.id.statustype).findViewById(R.id.tv_value).performClick();
        // The status filter opens as a popup, so its list is read from the latest popup window
        // rather than from the page.
        ListView kinds = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Position 2 of the filter list gives the shown label 车辆, as the next assertion checks;
        // position 1 is used further down for the pedestrian alarms.
        kinds.performItemClick(null, 2, 2);
        assertEquals("车辆", ((TextView) alarms.findViewById(R.id.statustype).findViewById(R.id.tv_value)).getText().toString());
        waitFor("only vehicles", () -> row(alarms, "行人黑名单告警") == null);
        row(alarms, "车牌号: 闽A7K601").performClick();
        // The tapped row has to have started the detail screen, and that screen must show the
        // alarm's kind and plate.
        AlarmlnFormationDetailActivity detail = follow(hub, AlarmlnFormationDetailActivity.class);
        assertTrue(shows(detail.findViewById(R.id.alarm_detail_list), "机动车黑名单告警"));
        assertTrue(shows(detail.findViewById(R.id.alarm_detail_list), "车牌号: 闽A7K601"));
        // The read alarm's row, filled by an unread one under another filter, shows it unread.
        alarms.findViewById(R.id.statustype).findViewById(R.id.tv_value).performClick();
        listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        waitFor("only pedestrians", () -> row(alarms, "车牌号: 闽A7K601") == null && row(alarms, "行人黑名单告警") != null);
        assertEquals(View.VISIBLE, row(alarms, "行人黑名单告警").findViewById(R.id.iv_new).getVisibility());

        View reminders = openElectTab(hub, "可疑提醒", SuspiciousEventsFragment.class);
        // The row's content line is cut to fit by the screen's layout listener, so the row is found by its label.
        waitFor("reminder", () -> row(reminders, "内容：") != null);
        row(reminders, "内容：").performClick();
        ElectronicNetBarBDMapActivity map = follow(hub, ElectronicNetBarBDMapActivity.class);
        // The reminder reaches the map screen as its json extra, so the intent is checked rather
        // than what the map draws.
        assertTrue(map.getIntent().getStringExtra("json").contains("闽A7K601当日多次经过卡口"));
        click(map, R.id.xq);
        Activity shots = follow(map, AlarmlnFormationDetailActivity.class);
        // The shown window is the last checkpoint's: the plate's second pass, at 西岭卡口.
        assertTrue(shows(shots.findViewById(R.id.alarm_detail_list), "机动车黑名单告警"));
        assertTrue(shows(shots.findViewById(R.id.alarm_detail_list), "卡口: 西岭卡口"));
        assertTrue(shows(shots.findViewById(R.id.alarm_detail_list), "经纬度: 26.1480/119.2150"));

        // After an offline login, the reminders listed for a picked date open too.
        shadowOf((android.net.ConnectivityManager) hub.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        loginAs("admin", "admin123");
        PatrolMainActivity offline = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        click(offline, R.id.rb_main_task);
        View later = openElectTab(offline, "可疑提醒", SuspiciousEventsFragment.class);
        later.findViewById(R.id.rl_end_time).performClick();
        // The date dialog is confirmed with the date it opens on, and the same reminder must then
        // be listed.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_tv_date_ok).performClick();
        waitFor("reminder listed", () -> row(later, "内容：") != null);
        row(later, "内容：").performClick();
        follow(offline, ElectronicNetBarBDMapActivity.class);
    }

    /** Picks the hub's 电子网栏 task tab and, from the menu it pops up, the page; returns that page's view. */
    static View openElectTab(PatrolMainActivity hub, String page, Class<?> fragment) {
        // The tab layout belongs to the HistoryFragment inside the hub; the wanted tab's text
        // carries a leading space, so it is matched with that space.
        TabLayout tabs = (TabLayout) fragment(hub, HistoryFragment.class).getView().findViewById(R.id.tablayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (" 电子网栏".equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        // Idling the main looper lets the tab selection show its menu popup before the popup is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertNotNull("no 电子网栏 menu", menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each menu row whose text equals page is clicked, with the position also passed as
            // its id.
            if (page.equals(((MenuPopwindowBean) menu.getAdapter().getItem(i)).getText())) menu.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ((android.support.v4.app.Fragment) fragment(hub, fragment)).getView();
    }

    /**
     * Depth-first search for the first ListView at or under v, or null; a view that is neither a
     * list nor a group ends its branch.
     */
    static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
