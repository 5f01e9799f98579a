/*
 * Keeps a process-wide list of live activities, filled and emptied by JusApplication's lifecycle
 * callbacks, so exit can finish every one still open and then empty the list.
 */
package com.britelin.spt.mobile.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the open screens so that leaving the app closes them all.
 */
public class ExitApplication {

    private static ExitApplication instance;
    private final List<Activity> activities = new LinkedList<>();

    public static synchronized ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    public void addActivty(Activity activity) {
        // The contains check prevents duplicate entries.
        if (!activities.contains(activity)) activities.add(activity);
    }

    public void removeActivty(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Skips activities already finishing. Clearing afterwards drops all references even before
     * their destroy callbacks run.
     */
    public void exit() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
