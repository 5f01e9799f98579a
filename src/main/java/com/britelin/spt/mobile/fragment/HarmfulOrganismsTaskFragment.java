/*
 * Hosts two child pages, "我的上报" and "我的任务", in a ViewPager whose tab strip is hidden. The visible
 * page is switched by messages to MyHandler: what 5 selects the task page, and what 9527 selects
 * the page whose title is in msg.obj. Two static fields each hold a MyHandler built by this
 * fragment: the public one lets other code post those messages, and the private one receives
 * landData's replies. onDestroy clears each static field only if it still belongs to this
 * instance.
 */
package com.britelin.spt.mobile.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.MyFragmentAdapterManager;
import com.britelin.spt.mobile.base.BaseFragment;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.CommomDialog;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class HarmfulOrganismsTaskFragment extends BaseFragment {

    ViewPager mVerticalViewPager;//垂直翻转的viewPager
    private CommomDialog commomDialog;
    private TimerTask task;
    /**
     * The report page sits at index 0 and the task page at index 1, matching the order of mTitle.
     */
    private HarmfulOrganismsMyReportFragment harmfulOrganismsMyReportFragment;
    private HarmfulOrganismsMyTaskFragment harmfulOrganismsMyTaskFragment;
    private List<Fragment> mList = new ArrayList<>();
    private List<String> mTitle = new ArrayList<>();
    TabLayout mTabLayout;
    private String url,user_id,mToken,thirdUserId;
    private static Handler handler;
    private String  xzqdm ="",login_status,apiType,permissionType;
    private SharedPreferences preferences;
    String setPositiveButton = "";
    String taskInfos = "";

    private Boolean islogin=false;

    /**
     * This public static field shares the inner class's name. Other code can post what 5 or 9527
     * to it to change the visible page.
     */
    public static Handler MyHandler;
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(R.layout.fragment_harmful_organisms_taskl, container, false);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        islogin=true;
        mVerticalViewPager=view.findViewById(R.id.fragment_patrol_verticalviewpager2);
        mTabLayout=(TabLayout)  view.findViewById(R.id.fragment_patrol_tablayout2);
        MyHandler = new MyHandler();
        // initTab needs the view pager and tab layout found just above, so it must run after those
        // lookups.
        initTab();
        url = DefineDBTools.getUrl(getContext(), "host");
        // A second, separate handler instance, passed to NetworkUtils by landData.
        handler = new MyHandler();
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id","");
        mToken = preferences.getString("token","");
        thirdUserId = preferences.getString("thirdUserId","");
        login_status = preferences.getString("login_status","");

    }

    /**
     * The request reply goes to the private handler. MyHandler acts only on what 5, 9527 and -2,
     * so any other what code is ignored.
     */
    public void landData(){
        NetworkUtils.getAppInfo(DefineDBTools.getUrl(getMyActivity(), "host"),thirdUserId,handler,mToken);
    }

    private void initTab() {
        preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        apiType = preferences.getString("apiType","");
        harmfulOrganismsMyReportFragment = new HarmfulOrganismsMyReportFragment();
        harmfulOrganismsMyTaskFragment = new HarmfulOrganismsMyTaskFragment();
        // Clearing both lists first means that running initTab again, after the view is recreated,
        // does not add duplicate pages or titles.
        mList.clear();
        mTitle.clear();
        mList.add(harmfulOrganismsMyReportFragment);
        mList.add(harmfulOrganismsMyTaskFragment);
        // With two pages, a limit of 1 keeps both child fragments alive while the other page is
        // shown.
        mVerticalViewPager.setOffscreenPageLimit(1);
        mTitle.add("我的上报");
        mTitle.add("我的任务");
        // The tabs are hidden, so the listener below fires only when the pager changes through
        // setupWithViewPager or a message.
        mTabLayout.setVisibility(View.GONE);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mVerticalViewPager.setCurrentItem(tab.getPosition());
                Log.i("more", "onTabSelected1: " + tab.getText());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.i("more", "onTabSelected2: " + tab.getText());
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.i("more", "onTabSelected3: " + tab.getText());
            }
        });
        // The child fragment manager ties the two pages to this fragment's lifecycle.
        MyFragmentAdapterManager adapter = new MyFragmentAdapterManager(getChildFragmentManager(), mList, mTitle);
        mVerticalViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mVerticalViewPager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // In "MyHandler instanceof MyHandler", the left side is the static field and the right
        // side is the inner class. The isOf check keeps this fragment from clearing a handler that
        // a newer instance has already stored, and pending messages are dropped before the field
        // is cleared.
        if (MyHandler instanceof MyHandler && ((MyHandler) MyHandler).isOf(this)) {
            MyHandler.removeCallbacksAndMessages(null);
            MyHandler = null;
        }
        if (handler instanceof MyHandler && ((MyHandler) handler).isOf(this)) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
    class MyHandler extends Handler {
        private boolean isOf(HarmfulOrganismsTaskFragment f) {
            // This compares the enclosing fragment of the handler with the given fragment by
            // identity.
            return HarmfulOrganismsTaskFragment.this == f;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    if (mVerticalViewPager != null) {
                        mVerticalViewPager.setCurrentItem(1);
                    }
                    break;
                // msg.obj must equal one of the two page titles exactly. Any other text leaves the
                // page unchanged.
                case 9527:
                    String mode = "" + msg.obj;
                    if (mVerticalViewPager != null) {
                        if (mode.equals("我的上报")) {
                            mVerticalViewPager.setCurrentItem(0);
                        } else if (mode.equals("我的任务")) {
                            mVerticalViewPager.setCurrentItem(1);
                        }
                    }
                    break;
                // Shows msg.obj as text. A null obj shows "null" because it is concatenated with
                // "".
                case -2:
                    Toast.makeText(getActivity(),""+msg.obj,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

}
