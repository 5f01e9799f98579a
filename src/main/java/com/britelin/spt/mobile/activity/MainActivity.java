/*
 * Serves as the main screen of a patrol data collection app. It shows the current location, the
 * day's patrol point progress and an unread message count, and it links to sign-in, history,
 * messages, SOS calling, image upload and map screens. initFindView sets things up: it checks that
 * a user is logged in, reads the server and socket settings, creates the shared handler and
 * registers two receivers. onResume runs on every return and refreshes the sign-in reminder, the
 * message badge and the location text, then restarts the upload timer. Receivers, the EventBus
 * callback, the timer and other code all post numbered messages to MyHandler, which alone changes
 * the views.
 */
package com.britelin.spt.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.CompletePointsAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.clander.AttendanceActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.DispatchDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.db.PatrolLineDBTools;
import com.britelin.spt.mobile.db.WorkDBTools;
import com.britelin.spt.mobile.db.XunHuDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.entity.GpsMessage;
import com.britelin.spt.mobile.service.AlarmService;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.service.PatrolService;
import com.britelin.spt.mobile.service.UploadImagesService;
import com.britelin.spt.mobile.service.UploadXunHuInfoService;
import com.britelin.spt.mobile.utils.DensityUtils;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SharePreferenceUtils;
import com.britelin.spt.mobile.utils.SystemUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static and public, so code outside this instance can post to it. It is replaced with a new
     * MyHandler each time initFindView runs, and the codes it understands are listed in
     * MyHandler.handleMessage.
     */
    public static Handler mHandler;
    private TextView gpsInfoTextView;
    private TextView tv_speed, tv_task; //速度,任务
    private String url;
    private String sosHost;
    private String sosPort;
    /**
     * Holds the last phone number taken from an SOS contact row before dialing it.
     */
    String num = "";
    private CompletePointsAdapter mCompletePointsAdapter;
    private Dialog mSyenDialog, mWarringDialog, mDlialog;
    private TextView mPointImgTV, mSyenMessage, mSyenOk, mWarringMessageTV, mMessageNumberTV;
    /**
     * Toggle state for the point list. While false, the next tap on the task row expands the list;
     * while true, the next tap collapses it.
     */
    private boolean isHide = false;
    private RecyclerView mPointListRV;
    private RelativeLayout mSignRL, mSignHistoryRL, mHistoryEvenRL, mPatrolTaskRL,
            mPatrolEventRL, mPatrolLocationRL, mSosHelpRL, mUpImgRL, mHistoryMessageRL,
            mTaskRL, mHistoryPointRL, mMapRL;
    ProgressDialog progressDialog;
    Intent intent;
    /**
     * Notification id for the sign-in reminder. Reusing the same id replaces the earlier reminder
     * rather than stacking a new one.
     */
    public static int TYPE_CLOSE_SIGN = 512;
    private RelativeLayout rl_parent;
    /**
     * Assigned in onResume. initFindView and initData use their own local preference objects
     * instead.
     */
    SharedPreferences preferences;


    /**
     * 广播用于网络检测
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in initFindView for connectivity and both Wi-Fi actions, but only the
            // connectivity action is acted on. When GPS and the network are both off, the prompt
            // text is posted as message 2, so it replaces the coordinates in the location label.
            Message msg = null;
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {//网络发生变化

                if (!(GPSService.isOPen(context)) && !NetworkUtils.isNetworkConnected(MainActivity.this)) {
                    msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = "请打开网络或GPS";
                    mHandler.sendMessage(msg);
                }
            }
        }
    };
    private String user_name;
    private String user_id;
    private Intent mNetErrorService;
    Intent alarmService;
    private Timer eventTimer;

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so each step here re-reads current state rather than
        // relying on what onCreate stored.
        super.onResume();
        //开启闹铃提醒
        alarmService = new Intent(getApplicationContext(), AlarmService.class);
        startService(alarmService);
        // Restarts the periodic event upload check. EventTimer cancels any earlier timer first, so
        // repeated resumes leave only one timer running.
        EventTimer();
        preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        //活动状态
        preferences.edit().putBoolean("is_active", true).commit();
        //通知签到
        if (TextUtils.isEmpty(SharePreferenceUtils.getTaskID(getApplicationContext()))) {
            Intent notificationIntent = new Intent(this, SignInActivity.class);
            PendingIntent intent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);
            //切换图标
            Notification.Builder builder;
            String type = getResources().getString(R.string.control_pictures);
            // The icon depends on a resource string: "11" picks icon_lnbd, "17" picks icon_stj,
            // and "2", "5" or any other value picks icon_spt. The title, text and intent are the
            // same in every branch.
            if (type.equals("2")) {
                builder = new Notification.Builder(this).setAutoCancel(true).setOngoing(true)
                        .setContentTitle("考勤").setContentText("您还没有签到，请签到")
                        .setSmallIcon(R.drawable.icon_spt)
                        .setContentIntent(intent);
            } else if (type.equals("11")) {
                builder = new Notification.Builder(this).setAutoCancel(true).setOngoing(true)
                        .setContentTitle("考勤").setContentText("您还没有签到，请签到")
                        .setSmallIcon(R.drawable.icon_lnbd)
                        .setContentIntent(intent);
            } else if (type.equals("5")) {
                builder = new Notification.Builder(this).setAutoCancel(true).setOngoing(true)
                        .setContentTitle("考勤").setContentText("您还没有签到，请签到")
                        .setSmallIcon(R.drawable.icon_spt)
                        .setContentIntent(intent);
            } else if (type.equals("17")) {
                builder = new Notification.Builder(this).setAutoCancel(true).setOngoing(true)
                        .setContentTitle("考勤").setContentText("您还没有签到，请签到")
                        .setSmallIcon(R.drawable.icon_stj)
                        .setContentIntent(intent);
            } else {
                builder = new Notification.Builder(this).setAutoCancel(true).setOngoing(true)
                        .setContentTitle("考勤").setContentText("您还没有签到，请签到")
                        .setSmallIcon(R.drawable.icon_spt)
                        .setContentIntent(intent);
            }
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under TYPE_CLOSE_SIGN (512) replaces any earlier reminder with that id
            // instead of adding a second one.
            mNotificationManager.notify(TYPE_CLOSE_SIGN, builder.build());
        }
        //显示未读消息
        int advince = preferences.getInt("advinceMessage", 0);
        if (advince > 0) {
            mMessageNumberTV.setVisibility(View.VISIBLE);
            mMessageNumberTV.setText(String.valueOf(advince));
        } else {
            mMessageNumberTV.setVisibility(View.GONE);
        }

        String json = getSharedPreferences("location", Context.MODE_PRIVATE).getString("locationJSON", "");
        com.alibaba.fastjson.JSONObject locationObject = com.alibaba.fastjson.JSON.parseObject(json);
        // The label shows a placeholder first and is overwritten only if a usable fix is found
        // below.
        gpsInfoTextView.setText("定位中...");
        //已有定位结果时显示坐标
        boolean isOK = false;
        // locationType chooses which service's coordinates to check. 0 uses GPSService, 1 uses
        // LHLocationServices, and 2 uses LHLocationServices when the network is up but GPSService
        // otherwise. Any other value counts as ready. A fix is rejected only when both longitude
        // and latitude are below 1, so longitude 0.5 with latitude 30 still passes.
        if (locationObject.getInteger("locationType") == 0) {
            if (!(GPSService.mlongitude < 1 && GPSService.mlatitude < 1)) {
                isOK = true;
            }
        } else if (locationObject.getInteger("locationType") == 1) {
            if (!(LHLocationServices.mlongitude < 1 && LHLocationServices.mlatitude < 1)) {
                isOK = true;
            }
        } else if (locationObject.getInteger("locationType") == 2) {
            if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                if (!(LHLocationServices.mlongitude < 1 && LHLocationServices.mlatitude < 1)) {
                    isOK = true;
                }
            } else {
                if (!(GPSService.mlongitude < 1 && GPSService.mlatitude < 1)) {
                    isOK = true;
                }
            }
        } else {
            isOK = true;
        }
        if (isOK) {
            Message msg = Message.obtain();
            msg.what = 2;
            // The text shown comes from the stored JSON, not from the service fields checked
            // above. A "location" of 0 labels the values as x and y coordinates; any other value
            // labels them as longitude and latitude.
            if (locationObject.getInteger("location") == 0) {
                msg.obj = "x坐标：" + locationObject.get("x") + "\ny坐标：" + locationObject.get("y");
            } else {
                msg.obj = "经度：" + locationObject.get("x") + "\n纬度：" + locationObject.get("y");
            }
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 广播用于定位信息显示
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts to the LOCATION_CHANGED broadcast by re-reading the stored location JSON
            // rather than any intent extras. It then posts message 2 with the same labels used in
            // onResume.
            Message msg;
            String action = intent.getAction();
            if (action.equals("LOCATION_CHANGED")) {//定位信息显示
                String json = getSharedPreferences("location", Context.MODE_PRIVATE).getString("locationJSON", "");
                com.alibaba.fastjson.JSONObject locationObject = com.alibaba.fastjson.JSON.parseObject(json);
                msg = Message.obtain();
                msg.what = 2;
                if (locationObject.getInteger("location") == 0) {
                    msg.obj = "x坐标：" + locationObject.get("x") + "\ny坐标：" + locationObject.get("y");
                } else {
                    msg.obj = "经度：" + locationObject.get("x") + "\n纬度：" + locationObject.get("y");
                }
                mHandler.sendMessage(msg);
            }
        }
    };

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(
                R.layout.main, null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call comes ahead
        // of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // Registration lets onEvent receive GpsMessage posts. onDestroy unregisters it, so the two
        // calls must stay paired.
        EventBus.getDefault().register(this);
        View SyenView = getLayoutInflater().inflate(R.layout.widget_dialog_syn, null);
        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        // Both dialogs are built once here and reused. The sync dialog shows upload progress from
        // messages 8, 9 and 10, and the warning dialog shows the image upload checks in onClick.
        mSyenDialog = ViewUtils.getDialog(this, SyenView);
        mSyenDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mSyenMessage = (TextView) mSyenDialog.findViewById(R.id.tv_title);
        mSyenDialog.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSyenDialog.dismiss();
            }
        });
        mSyenOk = (TextView) mSyenDialog.findViewById(R.id.tv_ok);
        mSyenOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSyenDialog.dismiss();
            }
        });
        View warringView = getLayoutInflater().inflate(R.layout.widget_warring, null);
        mWarringDialog = ViewUtils.getDialog(this, warringView);
        mWarringDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mWarringMessageTV = (TextView) warringView.findViewById(R.id.tv_warring_message);
        warringView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWarringDialog.dismiss();
            }
        });
        //历史消息
        mHistoryMessageRL = (RelativeLayout) findViewById(R.id.rl_history_message);
        mMessageNumberTV = (TextView) findViewById(R.id.tv_message_number);
        //地图业务
        mMapRL = (RelativeLayout) findViewById(R.id.rl_map);
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        String user_id = preferences.getString("user_id", null);
        // With no stored user_id, the login screen is opened as a new cleared task with
        // isFinish=1, and this activity finishes.
        if (preferences == null || user_id == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isFinish", 1);
            startActivity(intent);
            finish();
        }
        mTitleTV.setText("巡护采集");
        // Must be created before initData, which may post message 12, and before the point check
        // below, which posts message 20.
        mHandler = new MyHandler();
        // The server URL comes from stored definitions. It is overwritten only when sync is on and
        // the second lookup returns a non-null value.
        url = DefineDBTools.getUrl(this, "host");
        if (DefineDBTools.isSync(getApplicationContext())) {
            String url2 = DefineDBTools.getUrl(
                    getApplicationContext(), "host");
            if (url2 != null) {
                url = url2;
            }
        }
        // Socket host and port defaults. initData may replace them with valA and valB from the
        // first "socketConfig" entry.
        sosHost = DefineDBTools.getSocketUrl(this, "ip");
        sosPort = DefineDBTools.getSocketUrl(this, "port");
        //注册网络连接监听广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络连接改变
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//wifi状态改变
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//wifi连接状态改变

        // Both receivers registered here are unregistered in onDestroy. Unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        registerReceiver(broadcastReceiver, intentFilter);
        //注册定位显示监听广播
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("LOCATION_CHANGED");

        registerReceiver(receiver, itFilter);
        // initView must run before the touch listener and click listeners below, because those use
        // the views it looks up.
        initData();
        initView();
        // With a network and no points yet loaded in PatrolService, the point list is refreshed
        // there. Otherwise message 20 shows the points already stored locally.
        if (NetworkUtils.isNetworkConnected(this) && PatrolService.pointNumber <= 0) {
            PatrolService.setPointList();
            Log.e("MainActivity", "1" + "    " + PatrolService.pointNumber);
        } else {
            Log.e("MainActivity", "2");
            Message message = Message.obtain();
            message.what = 20;
            if (mHandler != null) {
                mHandler.sendMessage(message);
            }
        }
        mPointListRV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // While a finger drags, the parent is told not to take over the gesture,
                        // so the nested list can scroll itself. Returning false leaves normal
                        // touch handling to the RecyclerView.
                        mPointListRV.requestDisallowInterceptTouchEvent(true);
                        break;
                    default:
                        break;

                }
                return false;
            }
        });
        mTaskRL.setOnClickListener(this);
        mPatrolEventRL.setOnClickListener(this);
        mHistoryEvenRL.setOnClickListener(this);
        mUpImgRL.setOnClickListener(this);
        mPatrolTaskRL.setOnClickListener(this);
        mSignHistoryRL.setOnClickListener(this);
        mSignRL.setOnClickListener(this);
        mSosHelpRL.setOnClickListener(this);
        mPatrolLocationRL.setOnClickListener(this);
        mHistoryMessageRL.setOnClickListener(this);
        mMapRL.setOnClickListener(this);
        mHistoryPointRL.setOnClickListener(this);
    }

    /**
     * Fills the socket host and port from synced config and loads the user's id and name, which
     * EventTimer later hands to the upload service. Because the user id is read here, the unread
     * dispatch check must follow it.
     */
    private void initData() {
        if (DefineDBTools.isSync(getApplicationContext())) {
            try {
                List<Configs> list = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "socketConfig");
                if (list != null && list.size() > 0) {
                    Configs configs = list.get(0);
                    if (configs.getValA() != null) {
                        sosHost = configs.getValA();
                    }
                    if (configs.getValB() != null) {
                        sosPort = configs.getValB();
                    }
                }
            } catch (Exception e) {
                // A failed config lookup leaves the defaults from initFindView in place and is
                // written to the log file, so setup still continues.
                Log.e("my_log", url + "," + sosHost + "," + sosPort);
                e.printStackTrace();
                FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "MainActivity", "初始化自定义参数", e.getMessage());
            }
        }
        SharedPreferences preferences = getSharedPreferences("user_info",
                MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        Log.e("my_log", "class xunHuActivity.onCreate user_id:" + user_id);
        user_name = preferences.getString("user_name", "");
        //有未读指令时通知Handler
        if (DispatchDBTools.getUnreadHistory(
                getApplicationContext(), user_id).size() > 0) {

            mHandler.sendEmptyMessage(12);
        }

    }

    /**
     * Looks up the feature rows and status views. mHistoryMessageRL is looked up here as well as
     * in initFindView; both lookups use the same id.
     */
    private void initView() {

        gpsInfoTextView = (TextView) findViewById(R.id.gpsInfoTextView);
        mSignRL = (RelativeLayout) findViewById(R.id.rl_sign);
        mSignHistoryRL = (RelativeLayout) findViewById(R.id.rl_sign_history);
        mHistoryEvenRL = (RelativeLayout) findViewById(R.id.rl_history_even);
        mPatrolTaskRL = (RelativeLayout) findViewById(R.id.rl_patrol_task);
        mPatrolEventRL = (RelativeLayout) findViewById(R.id.rl_patrol_event);
        mPatrolLocationRL = (RelativeLayout) findViewById(R.id.rl_patrol_location);
        mSosHelpRL = (RelativeLayout) findViewById(R.id.rl_sos_help);
        mUpImgRL = (RelativeLayout) findViewById(R.id.rl_up_img);
        mHistoryMessageRL = (RelativeLayout) findViewById(R.id.rl_history_message);
        tv_speed = (TextView) findViewById(R.id.tv_speed);
        tv_task = (TextView) findViewById(R.id.tv_task);
        mPointListRV = (RecyclerView) findViewById(R.id.rv_point_list);
        mPointImgTV = (TextView) findViewById(R.id.tv_point_img);
        mTaskRL = (RelativeLayout) findViewById(R.id.rl_task);
        mHistoryPointRL = (RelativeLayout) findViewById(R.id.rl_history_point);

    }

    /**
     * A daemon timer (the true argument) is used, so it does not keep the process alive. The
     * previous timer is cancelled first because onResume calls this method on every resume.
     */
    private void EventTimer() {
        //当前定时器
        if (eventTimer != null) {
            eventTimer.cancel();
        }
        Timer timer = new Timer(true);
        eventTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The upload service starts only when it is not already running and the event
                // store reports unsent events. Both checks repeat on each timer tick.
                if (!SystemUtils.isServiceWork(MainActivity.this, "com.limbung.qinling.mobiledigiql.service.UploadXunHuInfoService")) {

                    if (XunHuDBTools.isNotUploadedEvent(MainActivity.this)) {
                        Log.e("my_log", "有未上传成功的事件，启动事件上传服务");
                        System.out.println("服务是否在运行：" + SystemUtils.isServiceWork(MainActivity.this, "com.limbung.qinling.mobiledigiql.service.UploadXunHuInfoService"));
                        // The upload service reads the user id and name from static fields, so
                        // they are set just before it starts.
                        UploadXunHuInfoService.user_id = user_id;
                        UploadXunHuInfoService.user_name = user_name;
                        startService(new Intent(MainActivity.this, UploadXunHuInfoService.class));
                    }

                } else {
                    Log.e("my_log", "UploadXunHuInfoService在运行");
                }

            }
        }, 5000, 1000 * 60 * 30);
    }

    /**
     * EventBus callback for GpsMessage. The event may arrive away from the main thread, so its
     * name is forwarded as message -1000 for the handler to show on the UI thread.
     */
    public void onEvent(GpsMessage Notice) {
        Message message = Message.obtain();
        message.what = -1000;
        message.obj = Notice.getName();
        mHandler.sendMessage(message);
        System.out.println(Notice.getName());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in initFindView and stops the upload timer so it does not
        // keep starting the service after the screen is gone.
        EventBus.getDefault().unregister(this);
        if (eventTimer != null) {
            eventTimer.cancel();
        }
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(receiver);
    }

    /**
     * 综合Handler
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1000:
                    String name = (String) msg.obj;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Removing any pending 300 stops an earlier 3-second timeout from closing the
                    // popup that is about to be shown. Each event therefore gets a full 3 seconds
                    // on screen.
                    mHandler.removeMessages(300);
                    progressDialog = null;
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(MainActivity.this, ProgressDialog.THEME_HOLO_DARK);
                        progressDialog.setMessage(name);
                        progressDialog.show();
                        System.out.println("handler" + name);
                        mHandler.sendEmptyMessageDelayed(300, 3000);
                    }
                    break;
                case 100:
                    // Speed display. msg.obj may be any object, since String.valueOf turns it into
                    // text.
                    tv_speed.setText(String.valueOf(msg.obj));
                    break;

                case 2:
                    // Skipped when the text or the label is missing, which can happen if a
                    // receiver fires before initView has run.
                    if (msg.obj != null && gpsInfoTextView != null) {
                        gpsInfoTextView.setText((String) msg.obj);
                    }
                    break;
                case 0:
                    Toast.makeText(MainActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(MainActivity.this, "修改成功,请重新登录", Toast.LENGTH_LONG)
                            .show();
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            MainActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("修改密码成功，请点击确认");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    // Closes this screen once the password change is acknowledged,
                                    // following the toast that asks the user to log in again.
                                    MainActivity.this.finish();
                                }
                            });
                    builder.show();
                    break;
                case 4:
                    Toast.makeText(MainActivity.this, "请求失败，请稍后重试", Toast.LENGTH_LONG).show();
                    break;
                case 8:
                    mSyenMessage.setText("同步失败");
                    mSyenOk.setVisibility(View.VISIBLE);
                    mSyenDialog.show();
                    break;
                case 9:
                    // arg1 is the number done and arg2 the total, shown for example as
                    // "正在同步：3/10". The same dialog is reused, so each update just changes its
                    // text.
                    mSyenMessage.setText("正在同步：" + msg.arg1 + "/" + msg.arg2);
                    mSyenDialog.show();
                    break;
                case 10:
                    // arg1 counts successes and arg2 the total, so failures are arg2 - arg1. For
                    // example, arg1=7 and arg2=10 reports 7 succeeded and 3 failed.
                    mSyenMessage.setText("同步成功：" + msg.arg1 + "张图片\n同步失败：" + (msg.arg2 - msg.arg1) + "张图片");
                    mSyenOk.setVisibility(View.VISIBLE);
                    mSyenDialog.show();
                    Log.e("my_log", "上传成功：" + msg.arg1 + "/上传失败：" + (msg.arg2 - msg.arg1));
                    break;
                case 11:
                    // arg1 of 0 means the SOS send failed; any other value means it succeeded.
                    String s = msg.arg1 == 0 ? "SOS发送失败" : "SOS发送成功";
                    Toast.makeText(MainActivity.this, s,
                            Toast.LENGTH_LONG).show();
                    break;
                case 12:
                    Toast.makeText(MainActivity.this, "gps上传成功", Toast.LENGTH_LONG).show();
                    break;
                case 300:
                    // Timeout posted by the -1000 case. It closes the event popup only if it is
                    // still showing.
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    break;
                case 15:
                    //未完成状态
                    tv_task.setText(String.valueOf(msg.obj));
                    mPointImgTV.setVisibility(View.VISIBLE);
                    break;
                case 20:
                    //巡护点展示
                    if (mPointListRV != null) {
                        // Loads the stored points for the latest patrol record. An empty or null
                        // result hides the whole task row.
                        List<com.alibaba.fastjson.JSONObject> mPointList = new PatrolLineDBTools(MainActivity.this).selectPatrolPoint(PatrolLineDBTools.selectLastPoint(MainActivity.this));
                        if (mPointList != null && mPointList.size() > 0) {
                            // The list starts collapsed, matching isHide being false, so the first
                            // tap on the task row expands it.
                            mPointListRV.setVisibility(View.GONE);
                            mCompletePointsAdapter = new CompletePointsAdapter(MainActivity.this, mPointList);
                            mPointListRV.setAdapter(mCompletePointsAdapter);
                            LinearLayoutManager manager1 = new LinearLayoutManager(MainActivity.this);
                            manager1.setAutoMeasureEnabled(true);
                            mPointListRV.setLayoutManager(manager1);
                            ViewGroup.LayoutParams params = mPointListRV.getLayoutParams();
                            // Height is capped at five rows of 35dp, with longer lists scrolling
                            // inside that space. At a density of 2, eight points give 70 px × 5 =
                            // 350 px; five or fewer points use wrap content.
                            if (mPointList.size() > 5) {
                                params.height = DensityUtils.Dp2Px(MainActivity.this, 35) * 5;
                            } else {
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            }
                            mPointListRV.setLayoutParams(params);
                            mTaskRL.setVisibility(View.VISIBLE);
                            int number = 0;
                            for (int i = 0; i < mPointList.size(); i++) {
                                com.alibaba.fastjson.JSONObject jsonObject = mPointList.get(i);
                                // A point counts as done when its is_finish string parses to a
                                // value above zero. For example, 3 finished out of 7 gives
                                // "任务完成度：3/7", while 7 of 7 gives the completed text.
                                if (Integer.valueOf(jsonObject.getString("is_finish")) > 0) {
                                    number++;
                                }
                            }
                            Message message = Message.obtain();
                            message.what = 15;
                            if (mPointList.size() == number) {
                                message.obj = "今天的任务已完成";
                            } else {
                                message.obj = "任务完成度：" + number + "/" + mPointList.size();
                            }
                            mHandler.sendMessage(message);
                        } else {
                            mTaskRL.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 16:
                    //集合展示
                    List<com.alibaba.fastjson.JSONObject> pointList = (List<com.alibaba.fastjson.JSONObject>) msg.obj;
                    mCompletePointsAdapter.setPointList(pointList);
                    mCompletePointsAdapter.notifyDataSetChanged();
                    break;
                case 17:
                    //刷新
                    if (WorkDBTools.getStatus(MainActivity.this).equals("1")) {
                        PatrolService.setPointList();
                    } else {
                        if (mCompletePointsAdapter != null) {
                            mTaskRL.setVisibility(View.GONE);
                            PatrolLineDBTools.deletePoint(MainActivity.this);
                            List<com.alibaba.fastjson.JSONObject> mPointList = new ArrayList<>();
                            mCompletePointsAdapter.setPointList(mPointList);
                            mCompletePointsAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 26:
                    // msg.obj must be text that parses as an integer. The badge shows the count
                    // only when it is above zero.
                    if (Integer.valueOf(msg.obj.toString()) > 0) {
                        mMessageNumberTV.setVisibility(View.VISIBLE);
                        mMessageNumberTV.setText(msg.obj.toString());
                    } else {
                        mMessageNumberTV.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            //任务展示
            case R.id.rl_task:
                // Shows or hides the point list based on the current isHide value and points the
                // arrow the matching way, then flips the flag for the next tap.
                mPointListRV.setVisibility(isHide ? View.GONE : View.VISIBLE);
                mPointListRV.requestLayout();
                mPointImgTV.setBackground(isHide ? getResources().getDrawable(R.drawable.navigationbar_arrow_down) : getResources().getDrawable(R.drawable.navigationbar_arrow_up));
                isHide = !isHide;
                break;
            //考勤签到
            case R.id.rl_sign:
                intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
                break;
            //定位查询
            case R.id.rl_patrol_location:
                String json = getSharedPreferences("location", Context.MODE_PRIVATE).getString("locationJSON", "");
                com.alibaba.fastjson.JSONObject locationObject = com.alibaba.fastjson.JSON.parseObject(json);
                // offlineOrOnline 0 opens the OSmdroid map screen; any other value opens
                // DigiMapActivity.
                if (locationObject.getInteger("offlineOrOnline") == 0) {
                    startActivity(new Intent(this, OSmdroidActivity.class));
                } else {
                    startActivity(new Intent(this, DigiMapActivity.class));
                }
                break;
            //巡护事件
            case R.id.rl_patrol_event:
                startActivity(new Intent(this, PatrolMainActivity.class));
                break;
            //巡护历史
            case R.id.rl_history_even:
                intent = new Intent(this, HistoryActivity.class);
                startActivity(intent);
                break;
            //指令接收
            case R.id.rl_patrol_task:
                intent = new Intent(this, DispatchHistoryActivity.class);
                startActivity(intent);
                break;
            //sos求助
            case R.id.rl_sos_help:
                // A fresh dialog and ListView are built on every tap, filled with the stored
                // contact strings shown one per row.
                List<String> list = DefineDBTools.getContacts(this);
                View SosView = getLayoutInflater().inflate(R.layout.widget_sos_dialog, null);
                Dialog mDlialog = ViewUtils.getDialog(this, SosView);
                mDlialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                FrameLayout lv_contacts = (FrameLayout) SosView.findViewById(R.id.lv_contacts);
                ListView contactsLV = new ListView(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                contactsLV.setLayoutParams(params);
                contactsLV.setAdapter(new ArrayAdapter<String>(this, R.layout.contacts_item, R.id.phoneTextView, list));
                contactsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        try {
                            TextView phoneTextView = (TextView) view.findViewById(R.id.phoneTextView);
                            // Each row's text is split on ":" and the second part is dialed, so
                            // "name:123456" calls 123456. A row without a colon throws, which the
                            // catch logs and reports with a toast.
                            num = phoneTextView.getText().toString().split(":")[1];
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            Uri data = Uri.parse("tel:" + num);
                            intent.setData(data);
                            // The call starts only if CALL_PHONE is granted; otherwise the tap
                            // does nothing.
                            if (checkCALL()) {
                                startActivity(intent);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            FileUtils.printLog(df.format(new Date(System.currentTimeMillis())), "MainActivity", "拨打紧急电话", e.getMessage());
                            Toast.makeText(MainActivity.this, "出异常了，请联系相关人员检查紧急联系人信息是否正确", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                lv_contacts.addView(contactsLV);
                mDlialog.show();
                break;
            case R.id.rl_up_img:
                //照片同步
                List<com.alibaba.fastjson.JSONObject> imgNameList = ImagesDBTools.getImageList(this);
                // The checks run in order: no images to sync, then no network, then mobile data.
                // Each warning is shown only while the activity is not finishing.
                if (imgNameList.size() <= 0 && !this.isFinishing()) {
                    mWarringMessageTV.setText("没有数据可同步！");
                    mWarringDialog.show();
                    return;
                }
                if (!NetworkUtils.isNetworkConnected(this)) {
                    if (!this.isFinishing()) {
                        mWarringMessageTV.setText("当前网络不可用，请检查网络是否打开");
                        mWarringDialog.show();
                    }
                    return;
                }
                // On mobile data the user must confirm before UploadImagesService starts. Cancel
                // does nothing, and on Wi-Fi the upload starts at once.
                if (!NetworkUtils.isWifiConnected(this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            this);
                    builder.setTitle("当前网络为移动网络，是否继续上传");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Intent serviceiIntent = new Intent(MainActivity.this, UploadImagesService.class);
                                    startService(serviceiIntent);
                                    // Sets the generic syncing text. Later progress comes from
                                    // messages 9 and 10 posted to the handler.
                                    mSyenMessage.setText("正在同步...");
                                    mSyenDialog.show();
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                }
                            });
                    builder.show();
                } else {
                    Intent serviceiIntent = new Intent(MainActivity.this, UploadImagesService.class);
                    startService(serviceiIntent);
                    if (!this.isFinishing()) {
                        mSyenMessage.setText("正在同步...");
                        mSyenDialog.show();
                    }
                }
                break;
            case R.id.rl_history_message:
                //历史消息
                startActivity(new Intent(this, HistoryMessageActivity.class));
                break;
            case R.id.rl_sign_history:
                //考勤记录
                intent = new Intent(this, AttendanceActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_map:
                //地图业务
                startActivity(new Intent(this, OSmdroidActivity.class));
                break;
            case R.id.rl_history_point:
                startActivity(new Intent(this, PointShowHistoryActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // Closes any dialog still showing, so none stays attached to the window once the activity
        // leaves the foreground.
        super.onPause();
        if (mWarringDialog != null) {
            if (mWarringDialog.isShowing()) {
                mWarringDialog.dismiss();
            }
        }
        if (mSyenDialog != null) {
            if (mSyenDialog.isShowing()) {
                mSyenDialog.dismiss();
            }
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public boolean checkCALL() {
        int res = 0;
        String permission = "android.permission.CALL_PHONE";
        // checkCallingOrSelfPermission returns either PERMISSION_GRANTED or PERMISSION_DENIED, so
        // the result is true only when calling is allowed.
        res = this.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }
}
