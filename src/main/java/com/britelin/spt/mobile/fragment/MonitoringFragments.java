/*
 * Hosts four child monitoring pages in a ViewPager driven by a TabLayout with custom tab views.
 * initFindView builds the pager and tabs once. Selecting a tab moves the pager and turns its label
 * green, while the tab being left turns black. A static MyHandler lets other classes post
 * messages: one switches to the second page and notifies ShowHistoryFragment, and another shows a
 * toast. onDestroy drops pending messages and clears the static handler.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.drone.DroneFragment;
import com.britelin.spt.mobile.adapter.MyFragmentAdapterManager;
import com.britelin.spt.mobile.base.BaseFragment;
import com.britelin.spt.mobile.entity.CommomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * 监测
 */
public class MonitoringFragments extends BaseFragment {
    TabLayout mTabLayout;
    ViewPager mVerticalViewPager;
    private List<Fragment> mList = new ArrayList<>();
    private List<String> mTitle = new ArrayList<>();
    /**
     * Static so other classes can post to this fragment. It is set in initFindView and nulled in
     * onDestroy, so senders must check for null, and a newer instance overwrites it.
     */
    public static Handler MyHandler;
    private MonitoringFragment mMonitoringFragment;
    private DroneFragment mDroneFragment;
    /**
     * 显示提示对话框
     */
    private CommomDialog commomDialog;
    String setPositiveButton = "";
    private ElectronicNetBarFragment electronicNetBarFragment;
    private String xzqdm = "";
    private String apiType, permissionType;
    String taskInfos = "";
    /**
     * 登录接口中获取用户id
     */
    private String user_id, thirdUserId, mToken,login_status,url;
    /**
     * 定时任务
     */
    private TimerTask task;
    private static Handler handler;

    /**
     * 获取偏好设置文件
     */
    private SharedPreferences preferences;


    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(R.layout.fragment_monitor, container, false);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mVerticalViewPager = (ViewPager) view.findViewById(R.id.monitor_verticalviewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.monitor_tablayout);
        // Here MyHandler names the inner class, not the static field it is assigned to. The
        // Handler binds to the looper of the thread running initFindView.
        MyHandler = new MyHandler();
        initTab();

    }

    private ManagementProtectionFragment managementProtectionFragment;

    private void initTab() {
        preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        apiType = preferences.getString("apiType", "");//应用场景
        permissionType = preferences.getString("permissionType", "");
        // The order added fixes the tab indices: 0 MonitoringFragment, 1 ElectronicNetBarFragment,
        // 2 ManagementProtectionFragment, 3 DroneFragment. MyHandler's case 5 relies on index 1.
        mMonitoringFragment = new MonitoringFragment();
            electronicNetBarFragment = new ElectronicNetBarFragment();
            mList.add(mMonitoringFragment);
            mList.add(electronicNetBarFragment);
            mTitle.add("林草防火监测");
            mTitle.add("卡口监测");


            managementProtectionFragment = new ManagementProtectionFragment();
            mList.add(managementProtectionFragment);
            mTitle.add("管理局站监测");
            mDroneFragment = new DroneFragment();
            mList.add(mDroneFragment);
            mTitle.add("无人机监测");

        // Keeps every other page alive (3 for four pages), so switching tabs does not recreate
        // them and loaded data stays.
        mVerticalViewPager.setOffscreenPageLimit(mList.size() - 1);

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mVerticalViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        MyFragmentAdapterManager mMyFragmentAdapter = new MyFragmentAdapterManager(getChildFragmentManager(), mList, mTitle);
        mVerticalViewPager.setAdapter(mMyFragmentAdapter);

        // setupWithViewPager creates one tab per adapter page, so getTabAt(i) in the loop below
        // finds a tab only because this call runs first.
        mTabLayout.setupWithViewPager(mVerticalViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        for (int i = 0; i < mList.size(); i++) {
            View inflate = LayoutInflater.from(getMyActivity()).inflate(R.layout.main_tab_item, null, false);
            ImageView ivTab = inflate.findViewById(R.id.ivTab);
            TextView tvTab = inflate.findViewById(R.id.tvTab);
            LinearLayout linearLayout = inflate.findViewById(R.id.linearLayout);
            linearLayout.setVisibility(View.GONE);
            tvTab.setText(mTitle.get(i));
            // Only the first tab is coloured here because it is the one selected at start; the
            // others keep the layout's colour until they are unselected.
            if (i == 0) {
                tvTab.setTextColor(getResources().getColor(R.color.shallow_green2));
            }
            mTabLayout.getTabAt(i).setCustomView(inflate);
        }

        //设置tablayout的下标线高度为0，隐藏下表线
        mTabLayout.setSelectedTabIndicatorHeight(0);
        // This listener recolours labels through each tab's custom view, which exists because the
        // loop above set one on every tab.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mVerticalViewPager.setCurrentItem(tab.getPosition());
                View customView = tab.getCustomView();
                TextView tvTab = customView.findViewById(R.id.tvTab);
                tvTab.setTextColor(getResources().getColor(R.color.shallow_green2));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.i("more", "onTabUnselected: ");
                View customView = tab.getCustomView();
                TextView tvTab = customView.findViewById(R.id.tvTab);
                tvTab.setTextColor(getResources().getColor(R.color.black));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.i("more", "onTabReselected: ");
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel();
        }
        if (MyHandler != null) {
            // Passing null removes every pending message and callback, so none runs against the
            // destroyed fragment.
            MyHandler.removeCallbacksAndMessages(null);
            MyHandler = null;
        }
    }

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Switches to page 1, then sends message 41 to ShowHistoryFragment if its static
                // handler is set.
                case 5:
                    if (mVerticalViewPager != null) {
                        mVerticalViewPager.setCurrentItem(1);
                    }
                    if (ShowHistoryFragment.mHandler != null) {
                        ShowHistoryFragment.mHandler.sendEmptyMessage(41);
                    }
                    break;
                case -2:
                    // Concatenating with "" shows "null" when no object was sent.
                    Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }


        }
    }


}
