package com.britelin.spt.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.Fire.util.MediaPlayerTool;
import com.britelin.spt.mobile.fragment.GaodeMapFragment;
import com.britelin.spt.mobile.service.SocketService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** What a user does on the hub's lists, grids, drop-downs and dialogs, for the fire and drone job tests. */
public abstract class ScreenJobTest extends JobTest {

    /** Logs in and opens the hub on its map tab. */
    static PatrolMainActivity hub(String user, String password) {
        loginAs(user, password);
        PatrolMainActivity hub = Robolectric.buildActivity(PatrolMainActivity.class).setup().get();
        waitFor("map tab", () -> GaodeMapFragment.mMyHandler != null);
        return hub;
    }

    /** The hub's fragment of that class, also among the pages that the tabs' pagers hold. */
    static <T> T fragment(PatrolMainActivity hub, Class<T> type) {
        Object f = PatrolJobsTest.fragment(hub.getSupportFragmentManager(), type.asSubclass(android.support.v4.app.Fragment.class));
        if (f == null) throw new AssertionError("no fragment " + type.getSimpleName());
        return type.cast(f);
    }

    /** Opens a MySpinner's drop-down and picks the item. */
    static void choose(Activity activity, int spinnerId, String item) {
        View spinner = activity.findViewById(spinnerId);
        spinner.findViewById(R.id.tv_value).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_spinner_pop);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** The message of the latest message dialog shown (progress dialogs have none), and a click on one of its buttons. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.tv_warring_message);
        return message == null ? null : message.getText().toString();
    }

    static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True when a shown TextView under root contains the text. */
    static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The shown list row (any RecyclerView under root, scrolled to each position in turn) showing the text, or null. */
    static View row(View root, String text) {
        if (root instanceof RecyclerView && root.isShown() && ((RecyclerView) root).getAdapter() != null) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder != null && shows(holder.itemView, text)) return holder.itemView;
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Starts the app's push socket service (as the hub does) and waits until the stand-in knows the user; a notification sound exists. */
    static void connectPushSocket(Activity activity, String userId) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        service(SocketService.class);
        waitFor("push socket", () -> server.push.isConnected(userId));
    }

    /**
     * Shows a video screen as a device does (its window gains focus, the infrared view gets a surface) and checks the
     * address its list's player was given (Robolectric's MediaPlayer takes any address as a ten-minute stream) and the one
     * its infrared player was given (null: none).
     */
    static void plays(Activity video, String normal, String infrared) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        video.onWindowFocusChanged(true);
        ((TextureView) video.findViewById(R.id.texture_view)).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 200);
        MediaPlayer listPlayer = ReflectionHelpers.getField(MediaPlayerTool.getInstance(), "player");
        assertEquals("normal stream " + normal, DataSource.toDataSource(normal), listPlayer == null ? null : shadowOf(listPlayer).getDataSource());
        IjkMediaPlayer infraredPlayer = ReflectionHelpers.getField(video, "mPlayer");
        assertEquals("infrared stream", infrared, infraredPlayer == null ? null : ReflectionHelpers.getField(infraredPlayer, "dataSource"));
    }

    /** The shown TextView (or CheckBox...) whose whole text is the label, or null. */
    static View labelled(View root, String label) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = labelled(((ViewGroup) root).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The grid item (a row map of MonitoringFragment, ElectronicNetBarFragment, ...) named so, clicked. */
    static void gridClick(View root, String name) {
        GridView grid = (GridView) root.findViewById(android.R.id.list);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((Map) grid.getAdapter().getItem(i)).get("name"))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("not in the grid: " + name);
    }

    static List<String> gridNames(View root) {
        ListAdapter a = ((GridView) root.findViewById(android.R.id.list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) names.add(String.valueOf(((Map) a.getItem(i)).get("name")));
        return names;
    }
}
