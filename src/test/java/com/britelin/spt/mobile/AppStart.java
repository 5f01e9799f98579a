/*
 * Keeps a stack of opened screens whose top is the shown screen, the running service controllers
 * by class name in start order, and a counter for the image names. run opens the launcher screen
 * and, for each step, acts on the shown windows and then calls settle. settle pumps the looper and
 * runServices, then opens a newly started app screen, steps back from a finishing one, or shows
 * the current one. open and back both call onTop, so the reported task always matches the shown
 * screen. find and windows share one order: popup, dialog, screen.
 */
package com.britelin.spt.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.StandIn;

/**
 * Starts the program: the server stand-in, then the launcher screen under Robolectric, and follows
 * the steps of -Dsteps ("type <id> <text>; click <text or id>; gps <lon> <lat>; post <path> <json>;
 * wait <seconds>"), printing each screen and writing it to target/screens/NN-Screen.png. The services
 * the app starts run until the run ends; a screen that finishes gives its result to the one below.
 * Run by the README, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Top of the stack is the shown screen; open pushes, and back pops finished screens.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();
    /**
     * Insertion order is start order, which the finally block reverses so that later services are
     * destroyed first.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private Activity screen;
    /**
     * Counts the images written so far, giving the two-digit prefix of each file name.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        // The server runs before the launcher screen so that the app's first requests reach it; it
        // is stopped last, after the services.
        StandIn server = StandIn.start(Paths.get("target/standin-data"));
        // The device has a notification sound (SocketService plays it for each push).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // First activity answering the app's launcher intent; get(0) throws if the app has
            // none.
            ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
            open(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name));
            for (String step : System.getProperty("steps", "").split(";")) {
                // Each step splits into at most three words, so the text of type and post keeps
                // its spaces; e.g. "type et_user admin" sets the view named et_user to "admin".
                String[] words = step.trim().split(" ", 3);
                if (words[0].isEmpty()) continue;
                System.out.println("== step: " + step.trim());
                if (words[0].equals("type")) {
                    ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                } else if (words[0].equals("click")) {
                    // Everything after "click " is taken as the key, so a label with spaces is
                    // matched whole.
                    PatrolBase.tap(find(step.trim().substring(6)));
                } else if (words[0].equals("gps")) {
                    PatrolBase.fix(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                } else if (words[0].equals("post")) {
                    // A missing JSON body is sent as {}, and the reply is printed.
                    System.out.println("   <- " + BackgroundJobsTest.post(words[1], JSON.parse(words.length > 2 ? words[2] : "{}"), null));
                }
                // Each step settles for 1.5 s, and "wait N" for N seconds instead, e.g. "wait 5"
                // gives 5000 ms; an unknown word only settles.
                settle(words[0].equals("wait") ? Integer.parseInt(words[1]) * 1000 : 1500);
            }
        } finally {
            // Copied and reversed, so the services are destroyed in the reverse of their start
            // order.
            List<ServiceController<? extends Service>> running = new ArrayList<>(services.values());
            Collections.reverse(running);
            for (ServiceController<? extends Service> service : running) service.destroy();
            server.stop();
        }
    }

    /** Lets the looper, the services and the server work, follows a screen change, and shows the screen. */
    private void settle(long millis) throws Exception {
        // Looper and services run every 50 ms until the time is up, so service work and server
        // replies are handled in between.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
        }
        // The first started activity of the app's own package is opened, and settle returns
        // because open already shows it; other started intents are printed and dropped.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(screen.getPackageName())) {
                open(next);
                return;
            }
            System.out.println("(system screen asked for: " + next + ")");
        }
        // A finished screen hands over to the open one below it before anything is shown.
        if (screen.isFinishing()) {
            back();
        }
        show();
    }

    /** Starts (or hands the command to) each service of the app that was asked for, and ends those asked to stop. */
    private void runServices() throws Exception {
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            String name = start.getComponent() == null ? "" : start.getComponent().getClassName();
            // Services outside the app's package, and intents with no component, are skipped.
            if (!name.startsWith(app.getPackageName())) continue;
            ServiceController<? extends Service> service = services.get(name);
            // A service is built and created once per class name; a later start only delivers
            // another startCommand with the new intent.
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create();
                services.put(name, service);
                System.out.println("(service started: " + name.substring(name.lastIndexOf('.') + 1) + ")");
            }
            service.withIntent(start).startCommand(0, 1);
        }
        for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) {
            // Only services this run started are destroyed; a stop for any other name is ignored.
            ServiceController<? extends Service> service = stop.getComponent() == null ? null : services.remove(stop.getComponent().getClassName());
            if (service != null) service.destroy();
        }
    }

    private void open(Intent intent) throws Exception {
        // setup() takes the activity through creation to resume, so the screen is laid out before
        // it is shown.
        screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        screens.push(screen);
        onTop();
        shadowOf(Looper.getMainLooper()).idle();
        show();
    }

    /** Back to the nearest screen below that is still open; the one that finished gives it its result. */
    private void back() {
        Activity finished = screens.pop();
        while (!screens.isEmpty() && screens.peek().isFinishing()) screens.pop();
        if (screens.isEmpty()) {
            screens.push(finished);
            return;
        }
        screen = screens.peek();
        onTop();
        try {
            // The lower screen gets the finished screen's result code and data as set through
            // setResult.
            shadowOf(screen).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started without asking for a result
        }
        // Lets the work queued by the result run before the screen is shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device lists the app's task with the shown screen on top (GPSService reads it). */
    private void onTop() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen.getComponentName();
        // A single task is reported, with only the shown screen as its top activity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The screen and the dialog and pop-up shown over it, topmost first. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Only the latest popup and the latest dialog are considered, and each only while it is
        // showing.
        if (popup != null && popup.isShowing()) roots.add(popup.getContentView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        roots.add(screen.getWindow().getDecorView());
        return roots;
    }

    private void show() throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("== screen " + screen.getClass().getSimpleName() + (ShadowToast.getTextOfLatestToast() == null ? "" : "  toast: " + ShadowToast.getTextOfLatestToast()));
        List<View> windows = windows();
        // Printed bottom-up: the screen first, then each window shown over it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (i < windows.size() - 1) System.out.println("  == shown over it:");
            print(windows.get(i), "  ");
        }
        // At least 1×1, since createBitmap rejects a zero size before layout; the image holds the
        // screen's own window only, not its popups or dialogs.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // E.g. the third image, taken on a screen of class LoginActivity, is written to
        // target/screens/03-LoginActivity.png.
        File file = new File(String.format("target/screens/%02d-%s.png", ++shot, screen.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + file);
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped with all its children; a visible one is printed only if it has
        // an id name or a text, but its children are always walked.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? safeName(view) : "";
        String text = (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
                + (view instanceof CompoundButton && ((CompoundButton) view).isChecked() ? " [checked]" : "");
        if (!id.isEmpty() || !text.isEmpty()) System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View view) {
        try {
            // An id with no resource entry, such as one set in code, makes this throw, and it is
            // then treated as having no name.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    /** The shown view whose id name or text is the given word, in the topmost window that has one. */
    private View find(String key) {
        // Windows are searched topmost first, so a popup or dialog hides matching views on the
        // screen below it.
        for (View root : windows()) {
            View view = search(root, key);
            if (view != null) return view;
        }
        throw new IllegalArgumentException("no view shown with id or text: " + key);
    }

    private static View search(View view, String key) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // The id name is tried before the text, and the search is depth-first, so the first match
        // in tree order wins.
        if (view.getId() > 0 && key.equals(safeName(view))) return view;
        if (view instanceof TextView && key.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = search(((ViewGroup) view).getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }
}
