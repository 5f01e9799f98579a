// Stand-in for LitePal's org.litepal.LitePal: the one init call, holding the Context whose databases/litepal.db stores the entities.
package org.litepal;

import android.content.Context;

public class LitePal {
    private static Context context;

    /** Called once from Application.onCreate; a later call (e.g. a new Robolectric application) switches to its database. */
    public static void initialize(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }
}
