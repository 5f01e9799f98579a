/*
 * Acts as the main screen after login. It switches between four lazily created tab fragments and a
 * "mine" panel with a RadioGroup, and opens the other screens from the panel's entries. It shows
 * the user's name, today's patrol-point progress and the unread-message badge from
 * SharedPreferences and the LitePal table. Unless the login status is offline, it starts the
 * location, socket and alarm services, the patrol session, and a timer that periodically uploads
 * unsent events. Other code posts to the static mHandler, whose MainHandler switches on msg.what
 * to refresh these views, show toasts or log out.
 */
package com.britelin.spt.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.Fire.AddfireequipmentActivity;
import com.britelin.spt.mobile.activity.InspectReport.PatrolSummaryActivity;
import com.britelin.spt.mobile.activity.maillist.MaillistActivity;
import com.britelin.spt.mobile.adapter.MyFragmentAdapterManager;
import com.britelin.spt.mobile.animation.OnProgressBarListener;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.db.XunHuDBTools;
import com.britelin.spt.mobile.entity.PatrolLineTable;
import com.britelin.spt.mobile.fragment.GaodeMapFragment;
import com.britelin.spt.mobile.fragment.HistoryFragment;
import com.britelin.spt.mobile.fragment.HistoryMessageFragment;
import com.britelin.spt.mobile.fragment.LatelyChatFragment;
import com.britelin.spt.mobile.fragment.MaillistFragment;
import com.britelin.spt.mobile.fragment.MonitoringFragments;
import com.britelin.spt.mobile.fragment.OSmdroidFragment;
import com.britelin.spt.mobile.fragment.PatrolTaskFragment;
import com.britelin.spt.mobile.service.AlarmService;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.service.PatrolService;
import com.britelin.spt.mobile.service.SocketService;
import com.britelin.spt.mobile.service.UploadImagesService;
import com.britelin.spt.mobile.service.UploadXunHuInfoService;
import com.britelin.spt.mobile.utils.ExitApplication;
import com.britelin.spt.mobile.utils.GPSUtils;
import com.britelin.spt.mobile.utils.SharePreferenceUtils;

import org.litepal.crud.DataSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The hub that login opens: the map, task, monitoring and message tabs and the "mine" page.
 * Other screens and services report to it through the static mHandler; it starts the services
 * that serve it.
 */
public class PatrolMainActivity extends FragmentActivity implements OnProgressBarListener, View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy, so posting code must check it for null when no
     * main screen is alive.
     */
    public static Handler mHandler;
    /** Alpha of the dialogs' bottom bars. */
    public static int transparency = 200;
    /**
     * The live instance, used by the static setmain; it is reset only by the instance that set it.
     */
    private static PatrolMainActivity current;

    /**
     * tabs[i] is the fragment for the radio button tabIds[i], and stays null until that tab is
     * first selected.
     */
    private final Fragment[] tabs = new Fragment[4];
    private final int[] tabIds = {R.id.rb_main_map, R.id.rb_main_task, R.id.rb_main_monitor, R.id.rb_main_message};
    private RadioGroup mTabsRG;
    private View mBottomLL, mMineLL;
    private TextView mNameTV, mPointsTV, mMessageCountTV, mFireTV;
    private View mTaskDotV;
    private ImageView mHeadIV;
    private SharedPreferences preferences;
    /**
     * An offline login swaps the map tab for the offline map fragment and skips every service
     * start.
     */
    private boolean offline;
    private Timer uploadTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_main);
        current = this;
        mHandler = new MainHandler();
        preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        // Offline mode is detected by comparing the stored login_status with the literal 离线.
        offline = "离线".equals(preferences.getString("login_status", ""));
        mTabsRG = (RadioGroup) findViewById(R.id.rg_main_tabs);
        mBottomLL = findViewById(R.id.ll_main_bottom);
        mMineLL = findViewById(R.id.ll_main_mine);
        mNameTV = (TextView) findViewById(R.id.tv_main_name);
        mPointsTV = (TextView) findViewById(R.id.tv_main_points);
        mMessageCountTV = (TextView) findViewById(R.id.tv_main_message_count);
        mFireTV = (TextView) findViewById(R.id.tv_main_fire);
        mTaskDotV = findViewById(R.id.v_main_task_dot);
        mHeadIV = (ImageView) findViewById(R.id.iv_main_head);
        for (int id : new int[]{R.id.tv_main_info, R.id.tv_main_mine, R.id.tv_main_settings, R.id.tv_main_maillist, R.id.tv_main_sign, R.id.tv_main_summary, R.id.tv_main_history, R.id.tv_main_tour_event, R.id.tv_main_add_fire, R.id.tv_main_up_img, R.id.tv_main_fire}) {
            findViewById(id).setOnClickListener(this);
        }
        mTabsRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                show(checkedId);
            }
        });
        // The task-plan fragment sits in its own container, separate from the tab fragments that
        // show() swaps.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_main_plans, new PatrolTaskFragment()).commit();
        showUser();
        showPoints();
        showUnread();
        // The checked-change listener is registered above, so this check runs show() and creates
        // the map tab on first display.
        mTabsRG.check(R.id.rb_main_map);
        if (!offline) {
            startServices();
        }
    }

    /**
     * The patrol services: positions, the push socket, the sign-in reminder and the patrol
     * session; and every half hour the upload of events that were saved offline.
     */
    private void startServices() {
        startService(new Intent(this, GPSService.class));
        startService(new Intent(this, SocketService.class));
        startService(new Intent(this, LHLocationServices.class));
        startService(new Intent(this, AlarmService.class));
        PatrolService.onCreate(getApplicationContext(), preferences.getString("user_id", ""), preferences.getString("user_name", ""));
        // A daemon timer, so it does not keep the process alive; onDestroy cancels it.
        uploadTimer = new Timer(true);
        uploadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (XunHuDBTools.isNotUploadedEvent(PatrolMainActivity.this)) {
                    // The upload service reads the user from these static fields, so they are set
                    // before it is started.
                    UploadXunHuInfoService.user_id = preferences.getString("user_id", "");
                    UploadXunHuInfoService.user_name = preferences.getString("user_name", "");
                    startService(new Intent(PatrolMainActivity.this, UploadXunHuInfoService.class));
                }
            }
        }, 5000, 1000 * 60 * 30);
    }

    /**
     * Called only by logout, before the login screen is opened again.
     */
    private void stopServices() {
        PatrolService.onDestroy();
        stopService(new Intent(this, GPSService.class));
        stopService(new Intent(this, SocketService.class));
        stopService(new Intent(this, LHLocationServices.class));
    }

    /** Shows one tab; a tab's fragment is made when first shown. The map is the digi map offline. */
    private void show(int checkedId) {
        // The mine button is not in tabIds, so selecting it hides every existing tab fragment and
        // leaves only this panel visible.
        mMineLL.setVisibility(checkedId == R.id.rb_main_mine ? View.VISIBLE : View.GONE);
        if (checkedId == R.id.rb_main_task) {
            mTaskDotV.setVisibility(View.GONE);
        }
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            // On first selection, a fragment is created and added, which makes it visible. Tabs
            // already created are shown or hidden, so their state survives tab switches. For
            // example, opening the task tab after the map adds HistoryFragment and hides the map
            // fragment.
            if (tabIds[i] == checkedId && tabs[i] == null) {
                tabs[i] = newTab(i);
                transaction.add(R.id.fl_main_content, tabs[i]);
            } else if (tabs[i] != null) {
                if (tabIds[i] == checkedId) {
                    transaction.show(tabs[i]);
                } else {
                    transaction.hide(tabs[i]);
                }
            }
        }
        // commitAllowingStateLoss avoids an exception when show runs after the activity saved its
        // state, for example through setmain from the handler while the screen is in the
        // background.
        transaction.commitAllowingStateLoss();
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return offline ? new OSmdroidFragment() : new GaodeMapFragment();
            case 1:
                return new HistoryFragment();
            case 2:
                return new MonitoringFragments();
            default:
                // Index 3 is the message tab, which matches rb_main_message in tabIds.
                return new MessagesTab();
        }
    }

    /** The message tab: notices, recent chats and the address book. */
    public static class MessagesTab extends Fragment {
        @Override
        public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_main_messages, container, false);
            ViewPager pager = (ViewPager) view.findViewById(R.id.vp_main_messages);
            // The order of the fragments here must match the order of the three tab titles passed
            // to the adapter below.
            List<Fragment> fragments = new ArrayList<Fragment>(Arrays.asList(new HistoryMessageFragment(), new LatelyChatFragment(), new MaillistFragment()));
            // The child fragment manager is used because these pages are nested inside the tab
            // fragment.
            pager.setAdapter(new MyFragmentAdapterManager(getChildFragmentManager(), fragments, Arrays.asList("通知", "会话", "通讯录")));
            ((TabLayout) view.findViewById(R.id.tl_main_messages)).setupWithViewPager(pager);
            return view;
        }
    }

    /** Switches to the map tab. */
    public static void setmain() {
        // Does nothing when no main screen is alive.
        if (current != null) {
            current.mTabsRG.check(R.id.rb_main_map);
        }
    }

    /** Distance in metres between two points given as latitude and longitude. */
    public static double DistanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2) {
        return GPSUtils.DistanceOfTwoPoints(lat1, lng1, lat2, lng2);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_main_info) {
            startActivity(new Intent(this, MyInfoActivity.class));
        } else if (id == R.id.tv_main_mine) {
            startActivity(new Intent(this, MyActivity.class));
        } else if (id == R.id.tv_main_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.tv_main_maillist) {
            startActivity(new Intent(this, MaillistActivity.class));
        } else if (id == R.id.tv_main_sign) {
            // Request code 1 is what onActivityResult matches to reload the patrol stakes.
            startActivityForResult(new Intent(this, SignInActivity.class), 1);
        } else if (id == R.id.tv_main_summary) {
            startActivity(new Intent(this, PatrolSummaryActivity.class));
        } else if (id == R.id.tv_main_history) {
            startActivity(new Intent(this, HistoryActivity.class));
        } else if (id == R.id.tv_main_tour_event) {
            startActivity(new Intent(this, TourEventActivity.class));
        } else if (id == R.id.tv_main_add_fire) {
            startActivity(new Intent(this, AddfireequipmentActivity.class));
        } else if (id == R.id.tv_main_up_img) {
            // The upload service is started only when the local image table has rows; otherwise a
            // toast says there is nothing to sync.
            if (ImagesDBTools.getImageList(this).isEmpty()) {
                Toast.makeText(this, "没有数据可同步！", Toast.LENGTH_SHORT).show();
            } else {
                startService(new Intent(this, UploadImagesService.class));
            }
        } else if (id == R.id.tv_main_fire) {
            setmain();
        }
    }

    /** Back from the sign-in: the map and GPSService reload the stakes of the task it may have signed. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so the stakes are reloaded even when the sign-in was
        // cancelled.
        if (requestCode == 1) {
            GPSService.setPointList();
            // The map shows its patrol-task button and loads the stakes on 17 with "1".
            if (GaodeMapFragment.mMyHandler != null) {
                GaodeMapFragment.mMyHandler.obtainMessage(17, TextUtils.isEmpty(SharePreferenceUtils.getTaskID(this)) ? "0" : "1").sendToTarget();
            }
        }
    }

    /** Told by the map's patrol-point progress bar. */
    @Override
    public void onProgressChange(int current, int max) {
        // The max > 0 guard keeps an empty point list (0 of 0) from being reported as complete.
        if (max > 0 && current >= max) {
            Toast.makeText(this, "今日巡护桩点已全部完成", Toast.LENGTH_SHORT).show();
        }
    }

    private void showUser() {
        // Renders as "name（login status）" on one line and the organization on the next.
        mNameTV.setText(preferences.getString("name", "") + "（" + preferences.getString("login_status", "") + "）\n"
                + preferences.getString("organization", ""));
        File head = new File(Environment.getExternalStorageDirectory().getPath() + "/limbung/LimbungHeadImage.png");
        // The avatar is read from this fixed file on external storage; without it the layout's
        // default image stays.
        if (head.exists()) {
            mHeadIV.setImageBitmap(BitmapFactory.decodeFile(head.getPath()));
        }
    }

    /** Today's patrol points: finished of all. */
    private void showPoints() {
        List<PatrolLineTable> points = DataSupport.findAll(PatrolLineTable.class);
        int done = 0;
        for (PatrolLineTable point : points) {
            try {
                // Counts a point as finished when is_finish parses to a positive number.
                // Integer.parseInt throws NumberFormatException for null or non-numeric text,
                // which the catch treats as not finished. For example, values "1", "0" and null
                // give "巡护桩点 1/3".
                done += Integer.parseInt(point.getIs_finish()) > 0 ? 1 : 0;
            } catch (NumberFormatException e) {
                // not finished
            }
        }
        mPointsTV.setText("巡护桩点 " + done + "/" + points.size());
    }

    private void showUnread() {
        int unread = preferences.getInt("advinceMessage", 0);
        mMessageCountTV.setText(String.valueOf(unread));
        // The badge is hidden when the stored count is zero.
        mMessageCountTV.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uploadTimer != null) {
            uploadTimer.cancel();
        }
        // An older instance destroyed after a newer one was created must not clear the newer one's
        // handler.
        if (current == this) {
            current = null;
            mHandler = null;
        }
    }

    /** Closes every screen and goes back to the login screen; isToken=1 tells it the account was logged in elsewhere. */
    private void logout(int isToken) {
        stopServices();
        // The login screen is started after the exit, so it is not closed along with the others.
        ExitApplication.getInstance().exit();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("isToken", isToken);
        startActivity(intent);
        finish();
    }

    @SuppressLint("HandlerLeak")
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both of these codes log out; -5 passes isToken 1 to the login screen and -6
                // passes 0.
                case -6:
                    logout(0);
                    break;
                case -5:
                    logout(1);
                    break;
                case 12:
                case 111:
                    showUser();
                    break;
                case 27:
                    mTaskDotV.setVisibility(View.VISIBLE);
                    break;
                case 20:
                    showPoints();
                    break;
                case 95341:
                    showPoints();
                    // This code must carry a JSONObject in msg.obj; the point counter is refreshed
                    // and its pointName is shown.
                    Toast.makeText(PatrolMainActivity.this, "已到达巡护桩点 " + ((JSONObject) msg.obj).getString("pointName"), Toast.LENGTH_SHORT).show();
                    break;
                case 99:
                    showUnread();
                    break;
                case 102:
                    Toast.makeText(PatrolMainActivity.this, "定位结果无效，正在重新定位", Toast.LENGTH_SHORT).show();
                    break;
                case 112:
                    Toast.makeText(PatrolMainActivity.this, "网络定位多次失败，请打开GPS", Toast.LENGTH_LONG).show();
                    break;
                case 8:
                case 9:
                case 10:
                    // msg.what picks the wording for 8, 9 or 10, and msg.arg1 / msg.arg2 are
                    // printed as a count, for example "图片上传成功 3/5".
                    Toast.makeText(PatrolMainActivity.this, (msg.what == 8 ? "图片上传失败 " : msg.what == 9 ? "图片上传成功 " : "图片上传完成 ")
                            + msg.arg1 + "/" + msg.arg2, Toast.LENGTH_SHORT).show();
                    break;
                case 9528:
                    // Each message of this code flips the bottom bar between shown and hidden.
                    mBottomLL.setVisibility(mBottomLL.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    break;
                case 9530:
                    mFireTV.setVisibility(View.VISIBLE);
                    break;
                case 9532:
                case 9533:
                    mFireTV.setVisibility(View.GONE);
                    break;
                case 9531:
                    setmain();
                    break;
            }
        }
    }
}
