/*
 * Hosts two child fragments, alarm information and suspicious reminders, in a ViewPager whose
 * TabLayout is kept hidden. Two static handler fields point at this instance's MyHandler objects.
 * Code holding them can post what 5 or 9527 to switch pages, or -2 to show an error toast.
 * initFindView finds the views and builds the pages, then publishes the handlers and reads the
 * login values from user_info. onDestroy clears the static fields only while they still refer to
 * this instance.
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

public class ElectronicNetNarTaskFragment extends BaseFragment {

    private String login_status;
    private String user_id;
    private String permissionType;
    private TimerTask task;
    private String apiType;
    private SharedPreferences preferences;
    // 数据源
    private List<Fragment> mList = new ArrayList<Fragment>();
    // 指示器下的title
    private List<String> mTitle = new ArrayList<String>();
    TabLayout mTabLayout;
    ViewPager mVerticalViewPager;
    /**
     * It is static so code without a reference to this fragment can reach the last instance set
     * up; it is also the reply handler for landData.
     */
    private static Handler handler;
    private String xzqdm="";
    private SuspiciousEventsFragment suspiciousEventsFragment;
    private AlarmInformationFragment alarmInformationFragment;
    private String mToken;
    private String thirdUserId;
    private String url;
    private CommomDialog commomDialog;
    String setPositiveButton="";
    String taskInfos="";
    private Boolean islogin = false;
    public static Handler MyHandler;
    /**
     * These are this instance's own handlers, kept so onDestroy can tell whether the static fields
     * still belong to it.
     */
    private Handler ownHandler, ownMyHandler;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, boolean mIsPrepare) {
        return inflater.inflate(R.layout.fragment_electronic_netnar_taskl,container, false);
    }
    @Override
    protected void initFindView(Bundle savedInstanceState) {
        islogin=true;
        mVerticalViewPager = (ViewPager) view.findViewById(R.id.fragment_patrol_verticalviewpager1);
        mTabLayout = (TabLayout) view.findViewById(R.id.fragment_patrol_tablayout1);
        // The right-hand side creates the inner MyHandler class; the static field shares that
        // name.
        MyHandler = ownMyHandler = new MyHandler();
        // initTab needs the ViewPager and TabLayout, so it runs after both are found.
        initTab();
        url = DefineDBTools.getUrl(getContext(),"host");
        handler = ownHandler = new MyHandler();
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        thirdUserId=preferences.getString("thirdUserId", "");
        login_status = preferences.getString("login_status", "");
    }
    public void landData(){
        // Replies go to the static handler. MyHandler only acts on what -2, 5 and 9527, so other
        // reply codes are ignored.
        NetworkUtils.getAppInfo(DefineDBTools.getUrl(getMyActivity(), "host"), thirdUserId, handler, mToken);

    }

    private void initTab() {
        preferences= getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        apiType=preferences.getString("apiType", "");
        alarmInformationFragment = new AlarmInformationFragment();
        suspiciousEventsFragment = new SuspiciousEventsFragment();

        mList.clear();
        mTitle.clear();
        mList.add(alarmInformationFragment);
        mList.add(suspiciousEventsFragment);
        // With only two pages, a limit of 1 keeps both child fragments alive while either one is
        // shown.
        mVerticalViewPager.setOffscreenPageLimit(1);// 预加载
        // 指示器下的title

        mTitle.add("告警信息");
        mTitle.add("可疑提醒");

        // The tabs stay hidden, so pages change only by swiping or by messages 5 and 9527.
        mTabLayout.setVisibility(View.GONE);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 选中标签时切换到对应页面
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

        // 实例化一个自定义的适配器对象 MyFragmentAdapterManager
        MyFragmentAdapterManager mvpfAdapter = new MyFragmentAdapterManager(
                getChildFragmentManager(), mList, mTitle);
        // 将此适配器绑定给ViewPager
        mVerticalViewPager.setAdapter(mvpfAdapter);
        // 将TabLayout 与 ViewPager 关联
        mTabLayout.setupWithViewPager(mVerticalViewPager);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only this fragment's handlers are cleared; a newer fragment may hold the static fields.
        if (ownMyHandler != null) {
            // Dropping queued messages stops them from running against this fragment after it is
            // destroyed.
            ownMyHandler.removeCallbacksAndMessages(null);
            if (MyHandler == ownMyHandler) {
                MyHandler = null;
            }
        }
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
            if (handler == ownHandler) {
                handler = null;
            }
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Page indexes 0 and 1 match the order in which initTab added the fragments.
            switch (msg.what) {
                case -2:// 联网错误信息
                    Toast.makeText(getActivity(),""+msg.obj,Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    if (mVerticalViewPager!=null){
                        // 切换到可疑提醒
                        mVerticalViewPager.setCurrentItem(1);
                    }
                    break;
                case 9527:
                    // 按标题切换页面
                    String type=msg.obj+"";
                    // For example, obj "可疑提醒" selects page 1. Any other text, or a null obj (which
                    // becomes "null"), leaves the page as it is.
                    if (mVerticalViewPager!=null){
                        if(type.equals("告警信息")) {
                            mVerticalViewPager.setCurrentItem(0);
                        }else if(type.equals("可疑提醒")){
                            mVerticalViewPager.setCurrentItem(1);
                        }
                    }
                    break;
            }
        }
    }

}
