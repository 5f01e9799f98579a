/*
 * Builds a one-item list of MainVideoBean from the given name and picture name, with the search
 * mipmap icon, two fixed labels and the numbers 1080 and 544.
 */
package com.britelin.spt.mobile.activity.Fire.util;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.Fire.bean.MainVideoBean;

import java.util.ArrayList;

public class DataUtil {

    public static ArrayList<MainVideoBean> createData(String name,String picname) {
        ArrayList<MainVideoBean> mainVideoBeens = new ArrayList<>();
        mainVideoBeens.add(new MainVideoBean(R.mipmap.search,name,"少坡头视频","视频",picname,1080,544));

        return mainVideoBeens;


    }
}
