package com.britelin.spt.mobile.activity.ElectronicNetBar.adapter;

import android.app.Activity;
import android.view.View;

import com.britelin.spt.mobile.activity.Fire.bean.MainVideoBean;

import java.util.ArrayList;

/**
 * The fire video list (Fire.adapter.MainAdapter) for the electronic fence screen; the leading
 * type argument is kept by the caller's signature, the list looks the same.
 */
public class MainAdapter extends com.britelin.spt.mobile.activity.Fire.adapter.MainAdapter {
    public MainAdapter(int type, Activity activity, ArrayList<MainVideoBean> data, View.OnClickListener onClickListener,
                       String id, String name, String vlRtmp, String irRtmp) {
        super(activity, data, onClickListener, id, name, vlRtmp, irRtmp);
    }
}
