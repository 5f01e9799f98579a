package com.britelin.spt.mobile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.britelin.spt.mobile.activity.MainActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.SignInActivity;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;
import java.util.List;

/** What the patrol and map job tests share: the hub and services (ended after each test), a position fix, tapping a text, signing in. */
public abstract class PatrolBase extends JobTest {
    private static long clock = System.currentTimeMillis();

    /** Opens the hub as the login does; it is closed after the test. */
    protected static PatrolMainActivity hub() {
        ActivityController<PatrolMainActivity> c = Robolectric.buildActivity(PatrolMainActivity.class).setup();
        running.add(() -> c.pause().stop().destroy());
        return c.get();
    }

    /** Each test starts as a fresh process: no position known yet (the services keep theirs in static fields). */
    @Before
    public void noPositionYet() {
        GPSService.mlongitude = GPSService.mlatitude = 0;
        LHLocationServices.mlongitude = LHLocationServices.mlatitude = 0;
    }

    /** Turns the device's GPS provider on. */
    protected static void gpsOn() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Starts GPSService as the hub does and waits until it listens to the GPS provider (it registers on a worker thread). */
    protected static void startGpsService() {
        gpsOn();
        // A device always lists the app's own task as running; GPSService reads the top screen of it.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), PatrolMainActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        service(GPSService.class);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        waitFor("GPSService listening", () -> shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).stream()
                .anyMatch(l -> l.getClass().getName().startsWith(GPSService.class.getName())));
    }

    /** A GPS fix at lon/lat as the device's location provider reports it (read by LHLocationServices and GPSService's listeners). */
    protected static void fix(double lon, double lat) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(lm);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setAltitude(350);
        location.setAccuracy(5);
        location.setTime(clock += 60000); // a minute apart, beyond every listener's minimum interval
        location.setElapsedRealtimeNanos(clock * 1000000L);
        shadow.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view showing this text (or its nearest clickable parent, e.g. a list row) inside root. */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        tap(view);
    }

    /** Taps the view, or its nearest clickable parent; a row of a list goes to the list's item click. */
    static void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), 0);
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View find(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return search(root, text);
    }

    private static View search(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = search(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d.getWindow().getDecorView();
    }

    /** Opens the older home (the login's "平台" choice leads there). */
    static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Signs in on the older home's sign-in screen with this status (and route, when the status asks for one). */
    static SignInActivity sign(String status, String route) {
        MainActivity home = home();
        click(home, R.id.rl_sign);
        return sign(follow(home, SignInActivity.class), status, route);
    }

    static SignInActivity sign(SignInActivity sign, String status, String route) {
        tap(sign.getWindow().getDecorView(), status);
        if (route != null) {
            waitFor("routes", () -> find(dialog(), route) != null);
            tap(dialog(), route);
        }
        click(sign, R.id.signInTextView);
        return sign;
    }

    static void signOnRoute(String route) {
        SignInActivity sign = sign("巡护", route);
        waitFor("signed", sign::isFinishing);
    }

    /** Signs in on a route from the hub's 我的 page; the hub hears of it when the sign-in screen closes. */
    static void signFromHub(PatrolMainActivity hub, String route) {
        click(hub, R.id.rb_main_mine);
        click(hub, R.id.tv_main_sign);
        Intent asked = started(hub, SignInActivity.class);
        SignInActivity sign = sign(Robolectric.buildActivity(SignInActivity.class, asked).setup().get(), "巡护", route);
        waitFor("signed", sign::isFinishing);
        shadowOf(hub).receiveResult(asked, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
