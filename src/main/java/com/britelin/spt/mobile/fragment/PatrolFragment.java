/*
 * Sets up a pager with three child history pages and parallel titles, hides the tab strip, and
 * publishes two static Handlers that can switch the visible page, forward a refresh message to
 * ShowHistoryFragment, or show a toast. initFindView finds the views, builds the pages through
 * initTab, creates and publishes both handlers, and reads the host URL and user credentials.
 * landData sends the stored third-party user id and token to NetworkUtils.getAppInfo together with
 * the static handler. onDestroy drains and unpublishes the handlers this instance created.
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

public class PatrolFragment extends BaseFragment {

    ViewPager mVerticalViewPager;
    TabLayout mTabLayout;


    private List<Fragment> mList = new ArrayList<>();

    private List<String> mTitle = new ArrayList<>();
    private PointShowHistoryFragment mPointShowHistoryFragment;
    private ShowHistoryFragment mShowHistoryFragment;
    private CallWarningHistoryFragment mCallWarningHistoryFragment;
    private String url;

    private String user_id;
    private String mToken;
    private String thirdUserId;
    private String login_status;
    private TimerTask task;
    private String xzqdm = "";

    String setPositiveButton = "";

    String taskInfos = "";

    private Boolean islogin = false;

    //弹窗
    private CommomDialog commomDialog;

    //缓存
    private String apiType;
    private SharedPreferences preferences;
    /**
     * Static handler passed to NetworkUtils.getAppInfo in landData; it holds the instance made by
     * the latest initFindView until onDestroy clears it.
     */
    private static Handler handler;
    /**
     * Static entry point other classes can post to; it is a separate MyHandler instance from
     * handler, though both treat messages the same way.
     */
    public static Handler MyHandler;
    /**
     * This instance's own handlers, kept so onDestroy can tell whether the static fields still
     * point at them.
     */
    private Handler ownHandler, ownMyHandler;


    /**
     * Inner class, so it acts on the pager of the fragment that created it; message codes other
     * than 5, 9527 and -2 are ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    if (mVerticalViewPager != null) {
                        mVerticalViewPager.setCurrentItem(1);
                    }
                    // The null check skips the forward when ShowHistoryFragment has no handler
                    // published.
                    if (ShowHistoryFragment.mHandler != null) {
                        ShowHistoryFragment.mHandler.sendEmptyMessage(41);
                    }
                    break;
                case 9527:
                    // Concatenating with "" turns a null obj into "null", so equals cannot throw;
                    // a string matching no title leaves the page unchanged.
                    String type = msg.obj + "";
                    if (mVerticalViewPager != null) {
                        // The title strings map to the page indices in the order initTab adds
                        // them: 轨迹 to 0, 事件 to 1, 报警 to 2.
                        if (type.equals("轨迹")) {
                            mVerticalViewPager.setCurrentItem(0);
                        } else if (type.equals("事件")) {
                            mVerticalViewPager.setCurrentItem(1);
                        } else if (type.equals("报警")) {
                            mVerticalViewPager.setCurrentItem(2);
                        }
                    }
                    break;
                case -2:
                    // msg.obj is shown as text; a null obj is shown as "null".
                    Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(R.layout.fragment_patrol, container, false);
    }


    @Override
    protected void initFindView(Bundle savedInstanceState) {
        islogin = true;
        mVerticalViewPager = (ViewPager) view.findViewById(R.id.fragment_patrol_verticalviewpager);

        mTabLayout = (TabLayout) view.findViewById(R.id.fragment_patrol_tablayout);
        // Both static fields are reassigned each time views are created, replacing whatever an
        // earlier instance published.
        MyHandler = ownMyHandler = new MyHandler();
        initTab();

        url = DefineDBTools.getUrl(getContext(), "host");

        handler = ownHandler = new MyHandler();

        // Local variable reading the same "user_info" file as the field initTab sets; a missing
        // key reads as an empty string.
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        thirdUserId = preferences.getString("thirdUserId", "");
        login_status = preferences.getString("login_status", "");
    }

    public void landData() {
        // Passes the static handler as it is at call time, which is null once onDestroy has
        // cleared it.
        NetworkUtils.getAppInfo(DefineDBTools.getUrl(getMyActivity(), "host"), thirdUserId, handler, mToken);

    }

    /**
     * Must run after the pager and tab layout are found, since it dereferences both; the child
     * fragment manager nests the pages under this fragment.
     */
    private void initTab() {

        preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        apiType = preferences.getString("apiType", "");
        mPointShowHistoryFragment = new PointShowHistoryFragment();
        mShowHistoryFragment = new ShowHistoryFragment();
        mCallWarningHistoryFragment = new CallWarningHistoryFragment();
        mList.clear();
        mTitle.clear();
        // The order of these adds fixes the page indices that MyHandler selects.
        mList.add(mPointShowHistoryFragment);
        mList.add(mShowHistoryFragment);
        mList.add(mCallWarningHistoryFragment);

        // With three pages, a limit of 2 keeps every page alive whichever one is current; from
        // page 0, pages 1 and 2 both stay attached.
        mVerticalViewPager.setOffscreenPageLimit(2);
        mTitle.add("轨迹");
        mTitle.add("事件");
        mTitle.add("报警");
        // The strip is hidden, so pages change by swiping or through MyHandler messages; the
        // listener stays wired in case the strip is shown.
        mTabLayout.setVisibility(View.GONE);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position equals the page index because the tabs come from this same
                // pager.
                mVerticalViewPager.setCurrentItem(tab.getPosition());


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {


            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {


            }

        });


        MyFragmentAdapterManager myFragmentAdapterManager = new MyFragmentAdapterManager(getChildFragmentManager(), mList, mTitle);

        mVerticalViewPager.setAdapter(myFragmentAdapterManager);
        mTabLayout.setupWithViewPager(mVerticalViewPager);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only this fragment's handlers are cleared; a newer fragment may hold the static fields.
        if (ownMyHandler != null) {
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

}
