package com.britelin.spt.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/**
 * Starts the program: the server stand-in, then the launcher screen under Robolectric, and follows
 * the steps of -Dsteps ("type <id> <text>; click <text or id>; wait <seconds>"), printing each
 * screen and writing it to target/screens/NN-Screen.png. Run by the README, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private Activity screen;
    private int shot;

    @Test
    public void run() throws Exception {
        StandIn server = StandIn.start(Paths.get("target/standin-data"));
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
            open(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name));
            for (String step : System.getProperty("steps", "").split(";")) {
                String[] words = step.trim().split(" ", 3);
                if (words[0].isEmpty()) continue;
                System.out.println("== step: " + step.trim());
                if (words[0].equals("type")) {
                    ((TextView) find(screen.getWindow().getDecorView(), words[1])).setText(words.length > 2 ? words[2] : "");
                } else if (words[0].equals("click")) {
                    find(screen.getWindow().getDecorView(), step.trim().substring(6)).performClick();
                }
                settle(words[0].equals("wait") ? Integer.parseInt(words[1]) * 1000 : 1500);
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the looper and the server work, follows a screen change, and shows the screen. */
    private void settle(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(screen.getPackageName())) {
                open(next);
                return;
            }
            System.out.println("(system screen asked for: " + next + ")");
        }
        show();
    }

    private void open(Intent intent) throws Exception {
        screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        show();
    }

    private void show() throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("== screen " + screen.getClass().getSimpleName() + (ShadowToast.getTextOfLatestToast() == null ? "" : "  toast: " + ShadowToast.getTextOfLatestToast()));
        print(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(String.format("target/screens/%02d-%s.png", ++shot, screen.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + file);
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? safeName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    /** The shown view whose id name or text is the given word. */
    private static View find(View root, String key) {
        View view = search(root, key);
        if (view == null) throw new IllegalArgumentException("no view shown with id or text: " + key);
        return view;
    }

    private static View search(View view, String key) {
        if (view.getVisibility() != View.VISIBLE) return null;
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
