package com.britelin.spt.mobile.activity.drone.adapter;

import android.app.Activity;

import com.britelin.spt.mobile.activity.Fire.adapter.MainAdapter;
import com.britelin.spt.mobile.activity.Fire.bean.MainVideoBean;

import java.util.ArrayList;

/**
 * The fire video list (Fire.adapter.MainAdapter) for the drone stream, without a name bar or a
 * row click listener.
 */
public class DroneMainAdapter extends MainAdapter {
    public DroneMainAdapter(Activity activity, ArrayList<MainVideoBean> data) {
        super(activity, data, null, null, null, null, null);
    }
}
