/*
 * Shows a tabbed pager of task screens, with the tabs chosen by the permissionType preference.
 * Some tabs open a popup menu, and the chosen item text is forwarded as message 9527 to that tab
 * fragment's static handler. A nested Handler shows server notices in a dialog, can request a
 * re-download, and saves forensics user fields into the user_info preferences. When the permission
 * includes 红外, a background thread first deletes infrared route rows older than 7 days and then
 * starts a 30-second timer. Each timer run uploads up to 10 unsaved rows as JSON and marks them
 * saved when the server accepts them. getContentView must run before initFindView, which builds
 * the tabs and handlers and starts the upload work; onDestroy stops it.
 */
package com.britelin.spt.mobile.fragment;

import android.app.Dialog;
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
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.britelin.spt.mobile.Popupwindow.MenuPopwindow;
import com.britelin.spt.mobile.Popupwindow.MenuPopwindowBean;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.droneInandOutbound.DroneInandOutListFragment;
import com.britelin.spt.mobile.adapter.MyFragmentAdapterManager;
import com.britelin.spt.mobile.base.BaseFragment;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.CommomDialog;
import com.britelin.spt.mobile.entity.InfraredTaskRouteTable;
import com.britelin.spt.mobile.utils.DateUtil;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.L;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Each tab page is a child fragment held in mList, and its title is at the same index in mTitle.
 * While this instance is alive, the static MyHandler and handler fields point at its own MyHandler
 * objects.
 */
public class HistoryFragment extends BaseFragment {

    /**
     * Both views are looked up in initFindView and must be set before initTab runs, because
     * initTab attaches the adapter and the tab bar to them.
     */
    TabLayout mTabLayout;
    ViewPager mVerticalViewPager;
    private ShowHistoryFragment mShowHistoryFragment;
    /**
     * mList and mTitle are parallel lists that initTab rebuilds together, so every add to one must
     * be matched by an add to the other.
     */
    private List<Fragment> mList = new ArrayList<>();
    private List<String> mTitle = new ArrayList<>();
    private ForensicsFragment mForensicsFragment;
    private String apiType;
    private SharedPreferences preferences;
    private String thirdUserId;
    private String xzqdm = "";
    private String mToken;
    private String user_id;
    private String url;
    private PointShowHistoryFragment mPointShowHistoryFragment;
    private CallWarningHistoryFragment mCallWarningHistoryFragment;
    /**
     * Each type-2 notice sets these two fields, and that notice's dialog callback reads them when
     * the user confirms; a later notice overwrites them.
     */
    String setPositiveButton = "";
    String taskInfos = "";
    private CommomDialog commomDialog;
    /**
     * Set to true in initFindView. onTabSelected clears it on the first selection, so that first
     * selection does not open the 巡护 menu.
     */
    private Boolean islogin = false;
    private TemporaryAssignmentFragment temporaryAssignmentFragment;
    private FireHistoryFragment fireHistoryFragment;
    private ElectronicNetNarTaskFragment electronicNetNarTaskFragment;
    private InfraredTaskFragment mInfraredTaskFragment;
    private String permissionType;
    private HarmfulOrganismsTaskFragment harmfulOrganismsTaskFragment;
    private InvestigationMonitoringTaskFragment investigationMonitoringTaskFragment;
    /**
     * 人类活动干扰
     */
    private HumanInterferenceFragment humanInterferenceFragment;
    private DroneListFragment mdroneListFragment;
    private FaultReportingFragment faultReportingFragment;

    /**
     * The client and the two-thread pool are created only when permissionType contains 红外. They
     * are used only by setData and postGPS, which run only on that path.
     */
    private OkHttpClient okHttpClient;
    ExecutorService newCachedThreadPool;
    /**
     * GPSlist holds the unsaved rows found by the latest timer run. copylist holds the rows
     * actually put into the batch; postGPS's callback reads it to mark those rows saved.
     */
    private List<InfraredTaskRouteTable> GPSlist;
    private List<InfraredTaskRouteTable> copylist;
    private ReportMonitorFragment reportMonitorFragment;
    private AlarmInformationFragment alarmInformationFragment;
    private PatrolFragment patrolFragment;

    private SuspiciousEventsFragment suspiciousEventsFragment;//可疑事件
    private CollectionAnimalsAndPlantsFragment collectionAnimalsAndPlantsFragment;//动植物采集
    private MaterialControlMaintenanceFragment materialControlMaintenanceFragment;//物控维护
    private DroneInandOutListFragment droneInandOutListFragment;//无人机出入库

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // permissionType is read here, before initTab uses it; when the preference is missing it
        // is "", every indexOf check fails, and only the four unconditional tabs (稽查任务, 人类活动干扰,
        // 物控维护, 故障上报) are built.
        preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        apiType = preferences.getString("apiType", "");
        permissionType = preferences.getString("permissionType", "");//权限
        View view = inflater.inflate(R.layout.fragment_history_new, container,
                false);
        return view;
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // Reset on every view creation, so the first tab selection after a rebuild is treated the
        // same way again.
        islogin = true;
        mVerticalViewPager = (ViewPager) view.findViewById(R.id.verticalviewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        // ownMyHandler remembers which object this instance put into the static field, so
        // onDestroy clears the static only if it still refers to this instance.
        MyHandler = ownMyHandler = new MyHandler();
        // Needs mVerticalViewPager and mTabLayout from the lookups above and permissionType from
        // getContentView.
        initTab();

        // Base host URL. setData appends /api/installtion/saveTaGPS/ to it, and the re-download
        // call in the type-2 dialog also uses it.
        url = DefineDBTools.getUrl(getContext(), "host");
        // Must be assigned before landData runs below, because landData passes handler to
        // NetworkUtils so the reply is delivered here.
        handler = ownHandler = new MyHandler();
        // This local preferences object hides the field of the same name. The values read here are
        // the credentials used by landData, the re-download call and the upload check.
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        thirdUserId = preferences.getString("thirdUserId", "");
        login_status = preferences.getString("login_status", "");

        // Starts the pruning thread, which then starts the upload timer in its finally block.
        if (permissionType.indexOf("红外") != -1) {
            okHttpClient = new OkHttpClient();
            // Two threads are enough, because flag allows only one batch to be in flight at a
            // time.
            newCachedThreadPool = Executors.newFixedThreadPool(2);
            UpdateLocalSQL();
        }
        // The forensics notice (getAppInfo, then getagainDown) fills thirdUserId, basic, grid and
        // dbPath, which the forensics tab and its screens read.
        if (mForensicsFragment != null) {
            landData();
        }
    }

    private String login_status;

    /**
     * Requests app info for thirdUserId with the stored token. The reply comes back through the
     * static handler, so handler must already be set, as initFindView does before calling this.
     */
    public void landData() {
        NetworkUtils.getAppInfo(DefineDBTools.getUrl(getMyActivity(), "host"),thirdUserId, handler,mToken);
    }

    /**
     * Tabs appear in the order of the checks below. For example, a permissionType of "巡护,取证" gives
     * six tabs: 巡护, 稽查任务, 取证任务, 人类活动干扰, 物控维护 and 故障上报.
     */
    private void initTab() {
        // Clearing first stops a second call from leaving duplicate tabs behind.
        mList.clear();
        mTitle.clear();

        // indexOf is a substring test, so any permissionType that contains 防火 anywhere enables
        // this tab.
        if (permissionType.indexOf("防火") != -1) {
            fireHistoryFragment = new FireHistoryFragment();
            mList.add(fireHistoryFragment);
            // Titles, including their leading spaces, are compared exactly in the tab loop and in
            // the tab listener, so changing a title's spacing stops its custom styling and its
            // menu from working.
            mTitle.add(" 防火");
        }
        if (permissionType.indexOf("巡护") != -1) {
            patrolFragment = new PatrolFragment();
            mList.add(patrolFragment);
            mTitle.add(" 巡护");
        }
        temporaryAssignmentFragment = new TemporaryAssignmentFragment();
        mList.add(temporaryAssignmentFragment);
        mTitle.add(" 稽查任务");
        if (permissionType.indexOf("取证") != -1) {
            mForensicsFragment = new ForensicsFragment();
            mList.add(mForensicsFragment);
            mTitle.add(" 取证任务");
        }
        if (permissionType.indexOf("电子网栏") != -1) {
            electronicNetNarTaskFragment = new ElectronicNetNarTaskFragment();
            mList.add(electronicNetNarTaskFragment);
            mTitle.add(" 电子网栏");
        }
        if (permissionType.indexOf("监测上报") != -1) {
            reportMonitorFragment = new ReportMonitorFragment();
            mList.add(reportMonitorFragment);
            mTitle.add(" 监测上报");
        }
        if (permissionType.indexOf("有害上报") != -1) {
            harmfulOrganismsTaskFragment = new HarmfulOrganismsTaskFragment();
            mList.add(harmfulOrganismsTaskFragment);
            mTitle.add(" 病虫害上报");
        }
        if (permissionType.indexOf("红外") != -1) {
            mInfraredTaskFragment = new InfraredTaskFragment();
            mList.add(mInfraredTaskFragment);
            // Five leading spaces. The listener compares this exact string when it recolors
            // tvTab1.
            mTitle.add("     红外相机");
        }
        if (permissionType.indexOf("调查监测") != -1) {
            investigationMonitoringTaskFragment = new InvestigationMonitoringTaskFragment();
            mList.add(investigationMonitoringTaskFragment);
            mTitle.add("  调查监测");
        }
        // This one permission adds two pages, so two titles are added as well, keeping mList and
        // mTitle the same length.
        if (permissionType.indexOf("无人机") != -1) {
            mdroneListFragment = new DroneListFragment();
            droneInandOutListFragment = new DroneInandOutListFragment();
            mList.add(mdroneListFragment);
            mList.add(droneInandOutListFragment);
            mTitle.add(" 无人机");
            mTitle.add(" 出入库");
        }

        humanInterferenceFragment = new HumanInterferenceFragment();//人类活动干扰的tab
        mList.add(humanInterferenceFragment);
        mTitle.add("人类活动干扰");

        materialControlMaintenanceFragment = new MaterialControlMaintenanceFragment();//物控维护
        mList.add(materialControlMaintenanceFragment);
        mTitle.add("物控维护");

        faultReportingFragment = new FaultReportingFragment();//故障上报
        mList.add(faultReportingFragment);
        mTitle.add("故障上报");

        // At least four tabs always exist, so this is at least 3, and every tab fragment stays
        // alive instead of being recreated on swipe.
        mVerticalViewPager.setOffscreenPageLimit(mList.size() - 1);
        // The adapter pages mList and takes tab labels from mTitle, so their indices must match.
        MyFragmentAdapterManager manager = new MyFragmentAdapterManager(getChildFragmentManager(), mList, mTitle);
        mVerticalViewPager.setAdapter(manager);
        // Creates one tab per adapter page, so getTabAt(i) below returns a tab for every index of
        // mList.
        mTabLayout.setupWithViewPager(mVerticalViewPager);



        // When none of these five permissions is present, the tabs keep their default views and no
        // listener is set here. Tabs such as 巡护 or 监测上报 then open no menu.
        if (permissionType.indexOf("无人机") == -1 && permissionType.indexOf("防火") == -1 && permissionType.indexOf("红外") == -1 && permissionType.indexOf("电子网栏") == -1 && permissionType.indexOf("有害上报") == -1) {
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
            mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        } else {
            int[] icons = {R.drawable.icon_event_select, R.drawable.icon_event_select, R.drawable.dd, R.drawable.dd, R.drawable.icon_event_select};
            // Replaces each tab's default view with a main_tab_item layout that holds an icon, the
            // title and a second text view.
            for (int i = 0; i < mList.size(); i++) {
                View view = LayoutInflater.from(getMyActivity()).inflate(R.layout.main_tab_item, null, false);
                ImageView ivTab = view.findViewById(R.id.ivTab);
                TextView tvTab = view.findViewById(R.id.tvTab);
                TextView view1 = view.findViewById(R.id.tvTab1);
                LinearLayout linearLayout = view.findViewById(R.id.linearLayout);

                tvTab.setText(mTitle.get(i));

                // Only these four titles keep linearLayout visible with grey text; every other tab
                // hides it.
                if (mTitle.get(i).equals(" 巡护") || mTitle.get(i).equals(" 电子网栏") || mTitle.get(i).equals(" 病虫害上报") || mTitle.get(i).equals(" 监测上报")) {
                    ivTab.setBackground(getResources().getDrawable(R.drawable.icon_event_select));
                    tvTab.setTextColor(getResources().getColor(R.color.text_color_fade_grey));
                } else {
                    linearLayout.setVisibility(View.GONE);
                }
                // Tab 0 is already selected when setup finishes, and the listener is set
                // afterwards, so its green styling is applied here directly.
                if (i == 0) {
                    tvTab.setTextColor(getResources().getColor(R.color.shallow_green2));
                    ivTab.setBackground(getResources().getDrawable(R.drawable.icon_event_select_green));
                }
                TabLayout.Tab tab = mTabLayout.getTabAt(i);
                // Cannot be null, because setupWithViewPager created as many tabs as mList has
                // pages.
                tab.setCustomView(view);

            }

            // The underline is hidden; selection is shown only by the colors and icons in the
            // custom views.
            mTabLayout.setSelectedTabIndicatorHeight(0);

            mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {//滑动选项卡
                    mVerticalViewPager.setCurrentItem(tab.getPosition());
                    // While islogin is true, the first check goes to its else branch and clears
                    // the flag, so on the first selection only the 巡护 menu is skipped. The later
                    // checks in the same call already see false.
                    if (!islogin && tab.getText().equals(" 巡护"))
                        more(view);
                    else if (islogin) islogin = false;
                    Log.i("more", "onTabSelected: " + tab.getText());
                    if (!islogin && tab.getText().equals(" 电子网栏"))
                        more1(view);
                    else if (islogin) islogin = false;
                    if (!islogin && tab.getText().equals(" 监测上报"))
                        more3(view);
                    else if (islogin) islogin = false;
                    if (!islogin && tab.getText().equals(" 病虫害上报"))
                        more2(view);

                    // Every tab got a custom view in the loop above, so the lookups below find
                    // their views.
                    View customView = tab.getCustomView();
                    TextView tv = customView.findViewById(R.id.tvTab);
                    tv.setTextColor(getResources().getColor(R.color.shallow_green2));
                    ImageView ivTab = customView.findViewById(R.id.ivTab);
                    ivTab.setBackground(getResources().getDrawable(R.drawable.icon_event_select_green));
                    // Only these titles turn tvTab1 green; the next listener method sets it back
                    // to black.
                    if (tab.getText().equals("     红外相机") || tab.getText().equals(" 电子网栏") || tab.getText().equals(" 病虫害上报") || tab.getText().equals(" 监测上报")) {
                        TextView tv1 = customView.findViewById(R.id.tvTab1);
                        tv1.setTextColor(getResources().getColor(R.color.shallow_green2));
                    }

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {//失去选中

                    Log.i("more", "onTabUnselected: ");
                    // Sets the old tab back to grey text and the plain icon, mirroring the green
                    // styling applied on selection.
                    View customView = tab.getCustomView();
                    TextView tv = customView.findViewById(R.id.tvTab);
                    tv.setTextColor(getResources().getColor(R.color.text_color_fade_grey));
                    ImageView ivTab = customView.findViewById(R.id.ivTab);
                    ivTab.setBackground(getResources().getDrawable(R.drawable.icon_event_select));
                    if (tab.getText().equals("     红外相机") || tab.getText().equals(" 电子网栏") || tab.getText().equals(" 病虫害上报") || tab.getText().equals(" 监测上报")) {
                        TextView tv1 = customView.findViewById(R.id.tvTab1);
                        tv1.setTextColor(getResources().getColor(R.color.black));
                    }

                }

                // Reselecting 巡护, 电子网栏 or 病虫害上报 always reopens its menu; 监测上报 does so only
                // once islogin has been cleared.
                @Override
                public void onTabReselected(TabLayout.Tab tab) {//重复选中
                    // This event fires when the current tab is tapped again, so it gives a way to
                    // reopen a menu after it was dismissed.
                    Log.i("more", "onTabReselected: ");
                    if (tab.getText().equals(" 巡护"))
                        more(view);
                    if (tab.getText().equals(" 电子网栏"))
                        more1(view);
                    if (!islogin && tab.getText().equals(" 监测上报"))
                        more3(view);
                    if (tab.getText().equals(" 病虫害上报"))
                        more2(view);

                }
            });

        }
    }

    /**
     * Shows a three-item menu: 轨迹, 事件 and 报警. Choosing an item sends message 9527, with the item
     * text as obj, to PatrolFragment's static handler, then closes the menu.
     */
    public void more(View view) {
        int[] icons = {R.drawable.icon_message, R.drawable.icon_message, R.drawable.icon_message};
        String[] texts = {"轨迹", "事件", "报警"};
        List<MenuPopwindowBean> list = new ArrayList<>();
        for (int i = 0; i < icons.length; i++) {
            MenuPopwindowBean bean = new MenuPopwindowBean();
            bean.setIcon(icons[i]);
            bean.setText(texts[i]);
            list.add(bean);
        }
        MenuPopwindow pw = new MenuPopwindow(getActivity(), list, 1, view);
        pw.setOnItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                MenuPopwindowBean thisBean = (MenuPopwindowBean) adapter.getItem(position);

                Log.i("more", "onItemClick: " + thisBean.getText());

                // If PatrolFragment has no handler set, the choice is dropped, but the menu still
                // closes.
                if (PatrolFragment.MyHandler != null) {
                    Message message = new Message();
                    message.what = 9527;
                    message.obj = thisBean.getText();
                    PatrolFragment.MyHandler.sendMessage(message);
                }

                pw.dismiss();
            }
        });
        // The listener passes the fragment's root view, so this lookup finds the tab bar, which is
        // used as the menu's anchor.
        pw.showPopupWindow(view.findViewById(R.id.tablayout), 1);
    }


    /**
     * Works the same way as more, but with two items, 告警信息 and 可疑提醒, sent to
     * ElectronicNetNarTaskFragment's handler.
     */
    public void more1(View view) {

        //"电子网栏"
        int[] icons = {R.drawable.icon_message, R.drawable.icon_message};
        String[] texts = {"告警信息", "可疑提醒"};
        List<MenuPopwindowBean> list = new ArrayList<>();
        for (int i = 0; i < icons.length; i++) {
            MenuPopwindowBean bean = new MenuPopwindowBean();
            bean.setIcon(icons[i]);
            bean.setText(texts[i]);
            list.add(bean);
        }
        MenuPopwindow pw = new MenuPopwindow(getActivity(), list, 2, view);
        pw.setOnItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                MenuPopwindowBean thisBean = (MenuPopwindowBean) adapter.getItem(position);
                Log.i("more", "onItemClick: " + thisBean.getText());
                if (ElectronicNetNarTaskFragment.MyHandler != null) {
                    Message message = new Message();
                    message.what = 9527;
                    message.obj = thisBean.getText();
                    ElectronicNetNarTaskFragment.MyHandler.sendMessage(message);
                }
                pw.dismiss();
            }
        });
        pw.showPopupWindow(view.findViewById(R.id.tablayout), 2);

    }


    /**
     * Works the same way as more, but with two items, 我的上报 and 我的任务, sent to
     * HarmfulOrganismsTaskFragment's handler.
     */
    public void more2(View view) {

        int[] icons = {R.drawable.icon_message, R.drawable.icon_message};
        String[] texts = {"我的上报", "我的任务"};
        List<MenuPopwindowBean> list = new ArrayList<>();
        for (int i = 0; i < icons.length; i++) {
            MenuPopwindowBean bean = new MenuPopwindowBean();
            bean.setIcon(icons[i]);
            bean.setText(texts[i]);
            list.add(bean);
        }
        MenuPopwindow pw = new MenuPopwindow(getActivity(), list, 3, view);
        pw.setOnItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                MenuPopwindowBean thisBean = (MenuPopwindowBean) adapter.getItem(position);
                Log.i("more", "onItemClick: " + thisBean.getText());
                if (HarmfulOrganismsTaskFragment.MyHandler != null) {
                    Message message = new Message();
                    message.what = 9527;
                    message.obj = thisBean.getText();
                    HarmfulOrganismsTaskFragment.MyHandler.sendMessage(message);
                }
                pw.dismiss();
            }
        });
        pw.showPopupWindow(view.findViewById(R.id.tablayout), 3);

    }

    /**
     * The menu items depend on further permission substrings. For example, a permissionType
     * containing 动植物采集 and 疫病疫源 but not 有害生物 gives two items in that order. If none of the three
     * match, the menu is empty.
     */
    public void more3(View view) {

        int[] icons = {R.drawable.icon_message, R.drawable.icon_message, R.drawable.icon_message};
        ArrayList<String> arrayList = new ArrayList<>();
        if (permissionType.indexOf("有害生物") != -1) {
            arrayList.add("病虫害上报");
        }
        if (permissionType.indexOf("动植物采集") != -1) {
            arrayList.add("动植物采集");
        }
        if (permissionType.indexOf("疫病疫源") != -1) {
            arrayList.add("疫病疫源");
        }

        // At most three texts can be added, and icons has three entries, so icons[i] stays in
        // range.
        String[] texts = arrayList.toArray(new String[arrayList.size()]);

        List<MenuPopwindowBean> list = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            MenuPopwindowBean bean = new MenuPopwindowBean();
            bean.setIcon(icons[i]);
            bean.setText(texts[i]);
            list.add(bean);
        }
        MenuPopwindow pw = new MenuPopwindow(getActivity(), list, 3, view);
        pw.setOnItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                MenuPopwindowBean thisBean = (MenuPopwindowBean) adapter.getItem(position);
                Log.i("more", "onItemClick: " + thisBean.getText());
                if (ReportMonitorFragment.MyHandler != null) {
                    Message message = new Message();
                    message.what = 9527;
                    message.obj = thisBean.getText();
                    ReportMonitorFragment.MyHandler.sendMessage(message);
                }
                pw.dismiss();
            }
        });
        pw.showPopupWindow(view.findViewById(R.id.tablayout), 3);

    }

    /**
     * Other classes can post to this static handler while the fragment is alive. onDestroy sets it
     * to null if it still points at this instance.
     */
    public static Handler MyHandler;
    private Handler ownHandler, ownMyHandler;
    private TimerTask task;
    /**
     * Created without a looper argument, so messages are handled on the thread that created it,
     * which is the thread running initFindView.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every case needs a Context, so messages that arrive after the fragment is detached
            // are dropped.
            if (getActivity() == null)
                return;
            switch (msg.what) {
                case -2:
                    // Shows msg.obj as a long toast.
                    Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_LONG).show();
                    break;
                // msg.obj is a JSON string with total and rows. rows[0] has content, title and
                // data, and data is itself a JSON string that may hold a taskInfos array.
                case 2:
                    // msg.obj must not be null here, because equals is called on it.
                    if (!msg.obj.equals("")) {
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(msg.obj + "");
                        Log.e("log123", msg.obj + "");
                        int total = jsonObject.getInteger("total");
                        if (total > 0) {
                            com.alibaba.fastjson.JSONArray rows = jsonObject.getJSONArray("rows");
                            // Only the first row is shown, even when total is greater than 1.
                            com.alibaba.fastjson.JSONObject jsonObject1 = rows.getJSONObject(0);
                            com.alibaba.fastjson.JSONObject data = JSON.parseObject(jsonObject1.getString("data"));
                            if (data != null && !data.equals("")) {
                                com.alibaba.fastjson.JSONArray taskInfos2 = data.getJSONArray("taskInfos");
                                // A non-empty taskInfos array turns on the 重新下载 button and stores
                                // the array's JSON text. Otherwise both fields are emptied, so the
                                // dialog callback does no download.
                                if (taskInfos2 != null && !taskInfos2.isEmpty()) {
                                    setPositiveButton = "重新下载";
                                    taskInfos = taskInfos2 + "";
                                } else {
                                    setPositiveButton = "";
                                    taskInfos = "";
                                }
                                // Only one notice is shown at a time; a newer notice replaces one
                                // still on screen.
                                if (commomDialog != null && commomDialog.isShowing())
                                    commomDialog.dismiss();
                                commomDialog = new CommomDialog(getActivity(), R.style.dialog,
                                        jsonObject1.getString("content"), new CommomDialog.OnCloseListener() {
                                    @Override
                                    public void onClick(Dialog dialog, boolean confirm) {
                                        if (confirm) {
                                            // On confirm, message 26 is sent to
                                            // HistoryMessageFragment's handler if it exists. This
                                            // happens whether or not a download follows.
                                            if (HistoryMessageFragment.mMyHandler != null) {
                                                Message message = new Message();
                                                message.what = 26;
                                                HistoryMessageFragment.mMyHandler.sendMessage(message);
                                            }
                                            dialog.dismiss();
                                            // setPositiveButton is reset for each notice, so only
                                            // a notice carrying task infos calls getagainDown with
                                            // its taskInfos.
                                            if (setPositiveButton.equals("重新下载")) {
                                                NetworkUtils.getagainDown(url, thirdUserId, taskInfos, handler, mToken);
                                            }
                                        }
                                    }
                                }).setPositiveButton(setPositiveButton).setTitle(jsonObject1.getString("title"));
                                commomDialog.show();
                            }
                        }
                    }
                    break;
                case 5:
                    // Page 1 is whichever tab initTab put second, so this target changes with
                    // permissionType.
                    if (mVerticalViewPager != null)
                        mVerticalViewPager.setCurrentItem(1);
                    if (ShowHistoryFragment.mHandler != null)
                        ShowHistoryFragment.mHandler.sendEmptyMessage(41);
                    break;
                case 3:
                    // msg.obj is a JSON string whose thirdUserId, basic, grid and dbPath values
                    // are copied into user_info.
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(msg.obj + "");
                    SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("thirdUserId", jsonObject.getString("thirdUserId"));
                    editor.putString("basic", jsonObject.getString("basic"));
                    editor.putString("grid", jsonObject.getString("grid"));
                    editor.putString("dbPath", jsonObject.getString("dbPath"));
                    // commit writes synchronously, so the values are on disk before the forensics
                    // tab refreshes below.
                    editor.commit();
                    Toast.makeText(getActivity(), "任务列表更新成功!" + (mForensicsFragment != null && mForensicsFragment.isVisible()), Toast.LENGTH_LONG).show();
                    // Only a visible forensics tab is refreshed.
                    if (mForensicsFragment != null && mForensicsFragment.isVisible())
                        mForensicsFragment.onRefresh();
                    break;
                case 6:
                    // Message 6 repeats the app-info request.
                    landData();
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only this fragment's handlers are cleared; a newer fragment may hold the static fields.
        if (ownMyHandler != null) {
            ownMyHandler.removeCallbacksAndMessages(null);
            if (MyHandler == ownMyHandler)
                MyHandler = null;
        }
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
            if (handler == ownHandler)
                handler = null;
        }
        // Cancelling the timer stops any future upload runs. A batch already handed to the pool
        // can still finish.
        if (timerGPS != null)
            timerGPS.cancel();
        if (task != null)
            task.cancel();
        if (task_new != null)
            task_new.cancel();
        // shutdown accepts no new uploads but lets submitted ones run.
        if (newCachedThreadPool != null && !newCachedThreadPool.isShutdown()) {
            newCachedThreadPool.shutdown();
        }
    }


    /**
     * Parses localTime in UpdateLocalSQL and formats the timestamps used in upload log lines.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Runs off the main thread because it reads and deletes database rows. Each route row whose
     * localTime is more than 7 calendar days before today is deleted, keyed on user_id, task_id
     * and time. An empty localTime deletes nothing.
     */
    private void UpdateLocalSQL() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This local list hides the GPSlist field and is used only for the age check.
                    List<InfraredTaskRouteTable> GPSlist = DataSupport.findAll(InfraredTaskRouteTable.class);  //获取GPS数据
                    if (GPSlist.size() > 0) {
                        for (int i = 0; i < GPSlist.size(); i++) {
                            InfraredTaskRouteTable router = GPSlist.get(i);
                            String localTime = router.getLocalTime();
                            // getLocalTime must not be null here, because equals is called on it.
                            if (!localTime.equals(""))
                                if (getGapCount(dateFormat.parse(localTime), dateFormat.parse(dateFormat.format(new Date(System.currentTimeMillis())))) > 7) {
                                    DataSupport.deleteAll(InfraredTaskRouteTable.class, "user_id = ? and task_id = ? and time = ?", router.getUser_id(), router.getTask_id(), router.getTime());
                                }
                        }
                    }
                } catch (Exception e) {

                } finally {
                    // In finally, so the upload timer starts even if pruning throws.
                    setData();
                }
            }
        }).start();
    }

    /**
     * Milliseconds: the first timer run comes 30 seconds after setData, then one every 30 seconds.
     */
    private long period = 30000;
    private Timer timerGPS;
    /**
     * Volatile because the timer thread reads it while OkHttp's callback thread writes it.
     */
    volatile boolean flag = true;

    /**
     * Schedules the repeating upload task. Each run sends one batch of unsaved rows, built from
     * GPSlist and copylist, and skips its work while a previous batch has not finished.
     */
    private void setData() {
        task_new = new TimerTask() {
            @Override
            public void run() {
                if (!flag)
                    return;
                if (NetworkUtils.isNetworkConnected(getMyActivity())) {
                    L.e("my_L", "class GPSService.task_new.run:启动");
                    // isSave is matched as the string "false"; postGPS updates accepted rows to
                    // "true" so they drop out of this query.
                    GPSlist = DataSupport.where("isSave=?", "false").find(InfraredTaskRouteTable.class);  //获取GPS数据
                    copylist = new ArrayList<>();
                    if (GPSlist != null) {
                        if (GPSlist.size() <= 0) {
                            L.e("my_L", "class GPSService.task_new.run:没有GPS数据");
                        } else {

                            // flag goes false while a batch is being built or sent. It is set back
                            // to true when the batch turns out empty, on network failure, and
                            // after any response; a run that starts meanwhile does nothing.
                            flag = false;
                            final JSONArray jsonArray;
                            jsonArray = new JSONArray();
                            // At most 10 rows per run. For example, 23 unsaved rows are sent as
                            // 10, 10 and 3 over three runs, if each batch is accepted.
                            int max = 10;
                            if (GPSlist.size() < 10)
                                max = GPSlist.size();

                            for (int i = 0; i < max; i++) {
                                InfraredTaskRouteTable gpsInfo = GPSlist.get(i);
                                Log.e("GPSService", "经纬度大小:" + GPSlist.size());
                                JSONObject jsonObject;
                                try {
                                    if (gpsInfo != null) {
                                        jsonObject = new JSONObject();
                                        jsonObject.put("userId", gpsInfo.getUser_id());
                                        jsonObject.put("sendDate", gpsInfo.getTime());
                                        jsonObject.put("lon", gpsInfo.getLongitude());
                                        jsonObject.put("lat", gpsInfo.getLatitude());
                                        jsonObject.put("taskId", gpsInfo.getTask_id());
                                        // platFormId comes from the control_pictures string
                                        // resource and is the same for every row.
                                        jsonObject.put("platFormId", getResources().getString(R.string.control_pictures));
                                        double lon = 0, lat = 0;
                                        try {
                                            lon = Double.valueOf(gpsInfo.getLongitude());
                                            lat = Double.valueOf(gpsInfo.getLatitude());
                                        } catch (ClassCastException e) {
                                            Log.e("GPSService", "经纬度转换失败");
                                            FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "HistoryFragment", "经纬度转换失败", e.getMessage().toString());
                                        }

                                        // Rows whose longitude or latitude is not above 0 are
                                        // deleted, not sent; a value of "0" for example removes
                                        // the row. This test also holds values the parse above did
                                        // not set, since lon and lat start at 0.
                                        if (lon > 0 && lat > 0) {
                                            jsonArray.put(jsonObject);
                                            copylist.add(gpsInfo);
                                        } else {
                                            DataSupport.deleteAll(InfraredTaskRouteTable.class, "user_id = ? and task_id = ? and time = ?", GPSlist.get(i).getUser_id(), GPSlist.get(i).getTask_id(), GPSlist.get(i).getTime());
                                        }
                                    }
                                } catch (JSONException e) {
                                    FileUtils.printLog(DateUtil.dateToStr(new Date()), "HistoryFragment", "：组装json对象", e.getMessage());
                                }

                            }
                            // If nothing went into the batch, the flag is reset at once so the
                            // next run can proceed.
                            if (jsonArray.length() <= 0) {
                                flag = true;
                            } else {
                                FileUtils.printLog(DateUtil.dateToStr(new Date()), "HistoryFragment", "封装" + copylist.size() + "条的数据", "debug");
                                String surl = null;
                                surl = url + "/api/installtion/saveTaGPS/";
                                String json = jsonArray.toString();
                                L.e("my_L", jsonArray.toString());
                                if (json != null && !json.equals("")) {
                                    okHttpClient.newBuilder()
                                            .connectTimeout(10, TimeUnit.SECONDS)
                                            .readTimeout(10, TimeUnit.SECONDS)
                                            .build();

                                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);

                                    final Request request = new Request.Builder()
                                            .url(surl)
                                            .addHeader("Content-Type", "application/json")
                                            .post(body)
                                            .build();
                                    // postGPS only enqueues an asynchronous call, so the pool
                                    // thread returns quickly, and the response arrives on OkHttp's
                                    // thread.
                                    newCachedThreadPool.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            postGPS(request);
                                        }
                                    });

                                }
                            }

                        }
                    }

                } else {
                    L.e("PatrolMainActivity", "class GPSService.task_new.run:网络不可用");
                    FileUtils.printLog(dateFormat.format(new Date()), "HistoryFragment", "class GPSService.task_new.run:网络不可用", "debug");
                }
            }
        };
        // A daemon timer, so its thread does not keep the process alive.
        timerGPS = new Timer(true);
        // The first run is after one period, then one every period.
        timerGPS.schedule(task_new, period, period);
    }

    private TimerTask task_new;

    /**
     * Sends the batch. Rows in copylist are marked saved only when the reply's success field is 1;
     * any other reply is only logged, and the rows stay unsaved for a later run.
     */
    private void postGPS(Request request) {
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e("my_L", "gps链接请求失败：" + e.getMessage());
                e.printStackTrace();
                FileUtils.printLog(dateFormat.format(new Date()), "HistoryFragment", "上传GPS数据", e.getMessage());
                flag = true;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body can be read only once, so it is kept in backMessage for logging and
                    // parsing. A failed read still passes through finally, so flag is reset.
                    String backMessage = response.body().string();
                    L.e("my_L", "上传GPS返回结果：" + backMessage);
                    JSONObject jsonObject_back = new JSONObject(backMessage);
                    // getInt throws JSONException if success is missing or not a number; the catch
                    // below logs that, and flag is still reset.
                    int backCode = jsonObject_back.getInt("success");
                    if (backCode == 1) {

                        if (copylist.size() > 0) {
                            for (int i = 0; i < copylist.size(); i++) {
                                // A fresh object carries the values to write, and updateAll
                                // applies them to every matching row. Altitude is written as 0.00
                                // and isSave as "true".
                                InfraredTaskRouteTable gpsAir = new InfraredTaskRouteTable();
                                gpsAir.setUser_id(copylist.get(i).getUser_id());
                                gpsAir.setAltitude(0.00);
                                gpsAir.setLatitude(copylist.get(i).getLatitude());
                                gpsAir.setLongitude(copylist.get(i).getLongitude());
                                gpsAir.setTask_id(copylist.get(i).getTask_id());
                                gpsAir.setUser_name(copylist.get(i).getUser_name());
                                gpsAir.setTime(copylist.get(i).getTime());
                                gpsAir.setLocalTime(copylist.get(i).getLocalTime());
                                gpsAir.setSave("true");
                                // Rows are matched on user_id, task_id and time, the same key the
                                // deletes use.
                                gpsAir.updateAll("user_id = ? and task_id = ? and time = ?", copylist.get(i).getUser_id(), copylist.get(i).getTask_id(), copylist.get(i).getTime());
                            }
                        }
                        L.i("my_L", "GPS数据上传成功");

                    } else {
                        L.i("my_L", "GPS数据上传失败");
                        FileUtils.printLog(dateFormat.format(new Date()), "HistoryFragment", "上传GPS数据失败", backMessage);
                    }
                } catch (JSONException e) {
                    FileUtils.printLog(dateFormat.format(new Date()), "HistoryFragment", "上传GPS数据", e.getMessage());
                    e.printStackTrace();
                } finally {
                    flag = true;
                }

            }
        };

        okHttpClient.newCall(request).enqueue(callback);
    }




    /**
     * Returns whole days between the two dates' midnights, using Calendar's default time zone.
     * Example: 10:00 on one day to 09:00 two days later gives 2; a start after the end gives a
     * negative count.
     */
    public static int getGapCount(Date startDate, Date endDate) {
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(startDate);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);
        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(endDate);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);
        // Divides by 86,400,000 ms, the length of a day. Integer division drops any leftover part
        // of a day.
        return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * Shared by landData and the re-download call as the reply target. initFindView sets it, and
     * onDestroy clears it if it still points at this instance.
     */
    private static Handler handler;
}
