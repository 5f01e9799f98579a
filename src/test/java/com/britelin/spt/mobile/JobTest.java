package com.britelin.spt.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;

import com.britelin.spt.mobile.activity.LoginActivity;

import com.britelin.spt.mobile.service.SocketService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;

/** Base of the job tests: the server stand-in on this machine, and what a user does on a screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected static StandIn server;

    /** One stand-in for the run; each test class starts from its seeded data. */
    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StandIn.start(Paths.get("target/standin-test"));
        } else {
            server.reset();
        }
    }

    /** What the test started and ends after it (hubs, services). */
    protected static final List<Runnable> running = new ArrayList<>();
    private final List<Activity> opened = new ArrayList<>();

    /** Starts a service as the hub does; it is stopped after the test. */
    protected static <T extends Service> T service(Class<T> type) {
        ServiceController<T> c = Robolectric.buildService(type).create();
        running.add(c::destroy);
        return c.get();
    }

    /** Notes each screen the test opens, so that it can be closed after the test. */
    @Before
    public void trackScreens() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { opened.add(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    /**
     * Ends what the test started and closes the screens it left open (their timers, location
     * listeners and upload tasks end with them, as in the one process a phone runs), ends the push
     * connection, and forgets the test's hub, so that no later test receives their messages
     * (senders such as a screen's delayed logout check the hub's handler).
     */
    @After
    public void closePushSocket() {
        Collections.reverse(running);
        for (Runnable r : running) {
            try {
                r.run();
            } catch (RuntimeException e) {
                // already finished by the test
            }
        }
        running.clear();
        Collections.reverse(opened);
        for (Activity activity : opened) {
            try {
                if (!activity.isDestroyed()) ReflectionHelpers.callInstanceMethod(activity, "performDestroy");
            } catch (RuntimeException e) {
                // a screen whose teardown fails still ends the test
            }
        }
        com.britelin.spt.mobile.activity.PatrolMainActivity.mHandler = null;
        SocketService.isUnLogin = 1;
        if (SocketService.session != null) {
            SocketService.session.closeNow();
        }
    }

    /** Runs the main looper until the condition holds (the stand-in answers on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen, as a user does, so the login and config rows are stored. */
    protected static void loginAs(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userNameTextView, user);
        type(login, R.id.passwordTextView, password);
        click(login, R.id.loginButton);
        waitFor("login", login::isFinishing);
    }

    /** Opens the screen that the activity started, with the intent it was given. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = started(from, screen);
        assertNotNull("not started: " + screen.getSimpleName(), intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the activity started of the given class, skipping system screens; null if none. */
    protected static Intent started(Activity activity, Class<?> screen) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }
}
