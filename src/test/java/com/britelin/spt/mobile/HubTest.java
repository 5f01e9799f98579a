/*
 * Drives the hub after an admin login: it waits for the map fragment, switches to the task tab
 * until a visible HistoryFragment shows, checks the mine panel, then sends a session-ending code
 * and expects the login screen to start with isToken set to 1.
 */
package com.britelin.spt.mobile;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.britelin.spt.mobile.activity.LoginActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.fragment.GaodeMapFragment;
import com.britelin.spt.mobile.fragment.HistoryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The hub: its tabs show their parts, and the codes that end a session lead back to the login screen. */
public class HubTest extends JobTest {

    @Test
    public void tabsShowTheirPartsAndLogoutReturnsToLogin() {
        loginAs("admin", "admin123");
        PatrolMainActivity hub = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        waitFor("map tab", () -> hub.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof GaodeMapFragment));
        click(hub, R.id.rb_main_task);
        waitFor("task tab", () -> hub.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HistoryFragment && f.isVisible()));
        click(hub, R.id.rb_main_mine);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.ll_main_mine).getVisibility());
        // setmain is called statically, yet the next assertion expects it to hide this hub's mine
        // panel, which the click above opened.
        PatrolMainActivity.setmain();
        assertEquals(View.GONE, hub.findViewById(R.id.ll_main_mine).getVisibility());

        // The -5 message goes to the hub's static handler, and the hub must finish in response.
        PatrolMainActivity.mHandler.sendEmptyMessage(-5);
        waitFor("forced logout", hub::isFinishing);
        assertEquals(1, started(hub, LoginActivity.class).getIntExtra("isToken", 0));
    }
}
