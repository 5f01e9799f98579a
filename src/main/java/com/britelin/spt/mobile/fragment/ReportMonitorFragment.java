/*
 * Hosts a ViewPager of up to three child fragments, one for each feature keyword found in the
 * stored permissionType. It switches between the pages in response to messages rather than visible
 * tabs. initFindView builds the pages first, then publishes two MyHandler instances through static
 * fields so other components can post to this fragment: MyHandler for page switching, and handler
 * for the getAppInfo reply that landData requests. onDestroy clears each static field only while
 * it still points at this instance's own handler.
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

public class ReportMonitorFragment extends BaseFragment {
    ViewPager mVerticalViewPager;
    TabLayout mTabLayout;
    private List<Fragment> mList = new ArrayList<>();
    private List<String> mTitle = new ArrayList<>();

    private HarmfulOrganismsMyTaskFragment harmfulOrganismsMyTaskFragment;

    private FocusDiseaseFragment focusDiseaseFragment;

    private CollectionAnimalsAndPlantsFragment collectionAnimalsAndPlantsFragment;

    private String user_id ;
    private String mToken ;
    private String xzqdm = "";
    private String thirdUserId;
    private SharedPreferences preferences;
    String setPositiveButton = "";
    String taskInfos = "";
    private String permissionType;
    private String apiType;
    private String login_status;

    private CommomDialog commomDialog;

    private Boolean islogin = false;


    private static Handler handler;
    private String url;

    /**
     * Public static entry point for page-switch messages. It is null while no instance is alive,
     * so senders must check it before posting.
     */
    public static Handler MyHandler;
    /**
     * Per-instance copies of the handlers this fragment created, which onDestroy uses to tell them
     * apart from those of a newer instance.
     */
    private Handler ownHandler, ownMyHandler;
    private TimerTask task;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(R.layout.fragment_report_monitor, container, false);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        islogin = true;
        mVerticalViewPager = (ViewPager) view.findViewById(R.id.fragment_reportmonitor_verticalviewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.fragment_reportmonitor_tablayout);
        // The same instance goes into the static field and into ownMyHandler so that onDestroy can
        // compare the two.
        MyHandler = ownMyHandler = new MyHandler();
        initTab();

        url = DefineDBTools.getUrl( getContext(), "host");
        // A second, separate MyHandler instance. landData passes it to NetworkUtils.getAppInfo, so
        // that reply lands in the same switch as the page messages.
        handler = ownHandler = new ReportMonitorFragment.MyHandler();

        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        thirdUserId = preferences.getString("thirdUserId", "");
        login_status = preferences.getString("login_status","");


    }

    /**
     * This must run after initFindView, because it sends handler, thirdUserId and mToken, which
     * are set there and are null before it runs.
     */
    public void landData() {
        NetworkUtils.getAppInfo(DefineDBTools.getUrl(getMyActivity(), "host"), thirdUserId, handler, mToken);
    }

    private void initTab() {
        preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        apiType = preferences.getString("apiType", "");
        permissionType = preferences.getString("permissionType", "");
        harmfulOrganismsMyTaskFragment = new HarmfulOrganismsMyTaskFragment();
        collectionAnimalsAndPlantsFragment = new CollectionAnimalsAndPlantsFragment();
        focusDiseaseFragment = new FocusDiseaseFragment();
        mList.clear();
        mTitle.clear();
        // A page is added only if its keyword appears in permissionType, in the order of the
        // HistoryFragment menu (more3); the handler finds a page by its title.
        if (permissionType.indexOf("有害生物") != -1) {
            mList.add(harmfulOrganismsMyTaskFragment);
            mTitle.add("病虫害");
        }

        if (permissionType.indexOf("动植物采集") != -1) {
            mList.add(collectionAnimalsAndPlantsFragment);
            mTitle.add("动植物采集");
        }
        if (permissionType.indexOf("疫病疫源") != -1) {
            mTitle.add("疫病疫源");
            mList.add(focusDiseaseFragment);
        }
            // Keeps every other page alive off screen, so that switching does not recreate them;
            // for example, three pages give a limit of 2.
            mVerticalViewPager.setOffscreenPageLimit(mList.size()-1);
        // The tab strip is hidden but still linked to the pager; page changes come from
        // setCurrentItem calls in MyHandler.
        mTabLayout.setVisibility(View.GONE);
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
        // mList and mTitle are parallel lists in which the fragment and title at one index form
        // one page, so each keyword adds to both.
        MyFragmentAdapterManager myFragmentAdapterManager = new MyFragmentAdapterManager(getChildFragmentManager(),mList, mTitle);
        mVerticalViewPager.setAdapter(myFragmentAdapterManager);

        mTabLayout.setupWithViewPager(mVerticalViewPager);
    }


    @Override
    public void onDestroy() {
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
        super.onDestroy();
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // what -2 shows msg.obj as a long toast.
                case -2:
                    Toast.makeText(getActivity(),""+msg.obj,Toast.LENGTH_LONG).show();
                    break;
                    // what 5 shows page index 1, the second page initTab added, which therefore
                    // depends on permissionType. It then sends message 41 to ShowHistoryFragment
                    // if that fragment's static handler is set.
                    case 5:
                        if(mVerticalViewPager != null) {
                            mVerticalViewPager.setCurrentItem(1);
                        }
                        if(ShowHistoryFragment.mHandler != null){
                            ShowHistoryFragment.mHandler.sendEmptyMessage( 41 );
                        }
                        break;
                // msg.obj names the page to show (the menu says "病虫害上报" for the page "病虫害");
                // other names leave the current page.
                case 9527:
                    String type = "" +msg.obj;
                    int page = mTitle.indexOf(type.equals("病虫害上报") ? "病虫害" : type);
                    if(mVerticalViewPager != null && page != -1) {
                        mVerticalViewPager.setCurrentItem(page);
                    }
                    break;
                default:
                    break;
            }

        }
    }



}
