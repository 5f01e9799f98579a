/*
 * Runs the background location pipeline. onCreate reads login prefs and server config, starts a
 * pool thread that prepares a Looper and registers a GPS listener through getGPS, takes a partial
 * wake lock and starts a five-second timer that re-sends queued patrol points. Each fix that
 * passes the repeat, jump, sign-in, polygon, work-status and work-hour filters is stored locally
 * and compared with mListPoint. Unfinished points within defaultRadius are marked finished and
 * queued, and are also posted at once when online. Upload replies reach the static handler as
 * message 101, which removes the queued row and updates counters and notifications; onDestroy
 * undoes the setup.
 */
package com.britelin.spt.mobile.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.baidu.location.service.Utils;
import com.baidu.mapapi.map.MyLocationData;
import com.britelin.digi.util.GeoPoint;
import com.britelin.spt.mobile.ProcessToProtect.IWifiAutoCloseDelegate;
import com.britelin.spt.mobile.ProcessToProtect.NetUtil;
import com.britelin.spt.mobile.ProcessToProtect.PowerManagerUtil;
import com.britelin.spt.mobile.ProcessToProtect.WifiAutoCloseDelegate;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ForensicsDetailSaveActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.GPSPointDBTools;
import com.britelin.spt.mobile.db.PatrolLineDBTools;
import com.britelin.spt.mobile.db.SynchroPoint;
import com.britelin.spt.mobile.db.WorkDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.entity.GPSForm;
import com.britelin.spt.mobile.entity.GpsInfo;
import com.britelin.spt.mobile.entity.InfraredTaskRouteTable;
import com.britelin.spt.mobile.entity.PatrolLineTable;
import com.britelin.spt.mobile.entity.SynchroPointTable;
import com.britelin.spt.mobile.fragment.GaodeMapFragment;
import com.britelin.spt.mobile.utils.DateUtil;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.GPSUtils;
import com.britelin.spt.mobile.utils.JusApplication;
import com.britelin.spt.mobile.utils.L;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SharePreferenceUtils;
import com.britelin.spt.mobile.utils.T;
import com.britelin.spt.mobile.utils.pointXY;
import com.britelin.spt.mobile.utils.trans.TransPoint;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
import org.litepal.crud.DataSupport;

/**
 * Most state is static, so the handler, the timers and other classes reach it without a service
 * reference. A second instance created by the system shares and overwrites the same fields.
 */
public class GPSService extends Service {
    private SQLiteDatabase db;
    /**
     * Work-hours result: true when the current time falls in the AM range of the workHours config,
     * or failing that in its PM range. It is recomputed on every fix that reaches that check.
     */
    private boolean isWork;
    /**
     * Minimum interval in milliseconds passed to requestLocationUpdates. It starts at 5 s and
     * becomes 30 s in onCreate for users whose permissionType lacks the patrol keyword. initConfig
     * may replace it with a configured number of seconds times 1000. Because it is static, the
     * value survives a service restart within the same process.
     */
    private static long minTime = 1000 * 5;
    /**
     * Minimum movement in metres between GPS updates: 5 by default, 20 for users without the
     * patrol keyword in permissionType.
     */
    private static float minDistance = 5;
    /**
     * Reference position shared with other classes: the last fix that passed the early filters. It
     * serves both to detect an unchanged repeat fix and as the anchor for the jump filter. Zero
     * means no anchor, which turns the jump filter off.
     */
    public static double mlongitude = 0;
    public static double mlatitude = 0;
    public static double maltitude = 0;
    /**
     * Distance threshold for counting a patrol point as reached, compared with the result of
     * GPSUtils.DistanceOfTwoPoints. onCreate overwrites this default with the first defaultRadius
     * config row.
     */
    private static int defaultRadius = 400;
    /**
     * Patrol points as JSON objects carrying latitude and longitude as strings, plus is_finish,
     * period, pointId and pointName. The field may be pointed at GaodeMapFragment.mListPoint, and
     * then both classes edit one list object.
     */
    public static List<JSONObject> mListPoint = new ArrayList<>();
    /**
     * Points marked finished since the last message 201 reset, incremented on every completion,
     * online or offline.
     */
    public static int number = 0;
    /**
     * Uploads of the current timer batch still waiting for their message 101 reply. It is written
     * on the timer thread and decremented on the handler thread, hence volatile plus the
     * GPSService.class lock around each write.
     */
    public static volatile int pointNumber = 0;
    /**
     * Size of the current timer batch, shown as the denominator of the progress text.
     */
    private static int pointCount = 0;
    /**
     * Fixed notification id for batch progress, so each update replaces the previous progress
     * notice instead of stacking.
     */
    private static int TYPE_SYNCHRO_POINT = 0x203;
    /**
     * Manager and notification for the running-service notice posted under ID; onDestroy cancels
     * ID.
     */
    static NotificationManager manager;
    static Notification notification;
    public static int ID = 6530;
    private static String staffId;                // 登陆用户ID
    /**
     * Handler case 3 calls indexOf on this, so onCreate must have read it before that message is
     * handled.
     */
    private static String permissionType;        // 权限名称

    /**
     * Created in the static initializer with no explicit Looper, so it binds to the looper of
     * whichever thread first initializes the class, normally the main thread. Every toast,
     * database update and notification below runs there, even when the message was sent from the
     * GPS thread or an upload callback.
     */
    public static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message codes handled: -1 shows obj as text, 1 to 3 show fixed warnings, 201 resets
            // the point list, and 101 processes an uploaded patrol point. Other codes, such as 100
            // from the upload timer, fall to default and are dropped.
            switch (msg.what) {
                case -1:
                    Log.e("GPSService", msg.obj.toString());
                    // statiContext is set in onCreate. A message handled before that would have no
                    // context for the toast.
                    T.showShort(statiContext, msg.obj.toString());
                    break;
                case 1:
                    T.showShort(statiContext, "不在工作时间范围内！");
                    break;
                case 2:
                    T.showShort(statiContext, "不在保护区范围内！");
                    break;
                case 3:
                    // Only users whose permissionType contains the patrol keyword see the sign-in
                    // warning; for others message 3 does nothing.
                    if (permissionType.indexOf("巡护") != -1) {
                        T.showShort(statiContext, "没有签到，暂时无法上传gps数据！");
                    }
                    break;
                case 201:
                    // Reset order: empty the current list, zero the finished counter, then point
                    // mListPoint at the map fragment's list. From here on both names refer to one
                    // object.
                    mListPoint.clear();
                    number = 0;
                    mListPoint = GaodeMapFragment.mListPoint;
                    break;
                case 101:
                    // obj is the JSON object that was handed to NetworkUtils.synchroPoint. Its
                    // pointId removes the queued SynchroPointTable row first, so the five-second
                    // timer will not send that point again.
                    JSONObject synchroPoint = (JSONObject) msg.obj;
                    DataSupport.deleteAll(SynchroPointTable.class, "pointId = ? ", synchroPoint.getString("pointId"));
                    // control_pictures picks the small icon for the notifications: values 2 and 5
                    // share one icon, 11 and 17 each have their own, and any other value gets the
                    // fallback icon.
                    String type = statiContext.getResources().getString(R.string.control_pictures);
                    // isTimer 0 marks a point sent directly from the location callback, and 1 a
                    // point re-sent by the SaveTaskPoint timer. Both senders in this class set the
                    // key; without it the unboxing here would throw.
                    if (!(synchroPoint.getInteger("isTimer") == 1)) {
                        synchroPoint.put("is_finish", 1);
                        // position is the list index that the location callback put on the object;
                        // it is removed before the object is written through updatePatrolPoint.
                        synchroPoint.remove("position");
                        // PatrolService's list is matched by pointName alone, so every entry with
                        // that name is marked finished whatever its period.
                        if (PatrolService.mListPoint.size() > 0) {
                            for (int i = 0; i < PatrolService.mListPoint.size(); i++) {
                                if (PatrolService.mListPoint.get(i).getString("pointName").equals(synchroPoint.getString("pointName"))) {
                                    PatrolService.mListPoint.get(i).put("is_finish", 1);
                                }
                            }
                        }
                        // The point is persisted as finished and counted before the notice is
                        // built, so the map update below already sees the new state.
                        mPatrolLineDBTools.updatePatrolPoint(synchroPoint);
                        number++;

                        //更新通知栏
                        NotificationManager manager;
                        Notification notication;
                        if (type.equals("2")) {
                            notication = new Notification.Builder(statiContext)
                                    .setContentTitle("巡护任务")
                                    .setContentText("已完成一个点").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_spt)
                                    .build();
                        } else if (type.equals("11")) {
                            notication = new Notification.Builder(statiContext)
                                    .setContentTitle("巡护任务")
                                    .setContentText("已完成一个点").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_lnbd)
                                    .build();
                        } else if (type.equals("5")) {
                            notication = new Notification.Builder(statiContext)
                                    .setContentTitle("巡护任务")
                                    .setContentText("已完成一个点").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_spt)
                                    .build();
                        } else if (type.equals("17")) {
                            notication = new Notification.Builder(statiContext)
                                    .setContentTitle("巡护任务")
                                    .setContentText("已完成一个点").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_stj)
                                    .build();
                        } else {
                            notication = new Notification.Builder(statiContext)
                                    .setContentTitle("巡护任务")
                                    .setContentText("已完成一个点").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_linb)
                                    .build();
                        }
                        manager = (NotificationManager) statiContext.getSystemService(NOTIFICATION_SERVICE);
                        // The current time in milliseconds, cast to int, is used as the id, so
                        // each completed point gets its own notification rather than replacing the
                        // last one.
                        int ID = (int) System.currentTimeMillis();
                        manager.notify(ID, notication);
                        if (number == mListPoint.size()) {
                        }
                        // Hands the whole list, not a copy, to the map fragment as message 16 so
                        // it can redraw finished points.
                        sendPointList(mListPoint);

                    } else {
                        //定时同步的桩点，更新上传进度
                        synchronized (GPSService.class) {
                            pointNumber--;
                        }
                        NotificationManager manager;
                        Notification notication;
                        // Progress counts down. With pointCount 3, the first reply shows 2/3 and
                        // the second 1/3; the third brings pointNumber to 0 and takes the else
                        // branch with the all-uploaded notice.
                        if (pointNumber > 0) {
                            if (type.equals("2")) {
                                notication = new Notification.Builder(statiContext).setOngoing(true)
                                        .setContentTitle("警告")
                                        .setContentText("正在上传巡护桩点，请不要进行签到操作\n(上传进度：" + pointNumber + "/" + pointCount + ")").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_spt)
                                        .build();
                            } else if (type.equals("11")) {
                                notication = new Notification.Builder(statiContext).setOngoing(true)
                                        .setContentTitle("警告")
                                        .setContentText("正在上传巡护桩点，请不要进行签到操作\n(上传进度：" + pointNumber + "/" + pointCount + ")").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_lnbd)
                                        .build();
                            } else if (type.equals("5")) {
                                notication = new Notification.Builder(statiContext).setOngoing(true)
                                        .setContentTitle("警告")
                                        .setContentText("正在上传巡护桩点，请不要进行签到操作\n(上传进度：" + pointNumber + "/" + pointCount + ")").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_spt)
                                        .build();
                            } else if (type.equals("17")) {
                                notication = new Notification.Builder(statiContext).setOngoing(true)
                                        .setContentTitle("警告")
                                        .setContentText("正在上传巡护桩点，请不要进行签到操作\n(上传进度：" + pointNumber + "/" + pointCount + ")").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_stj)
                                        .build();
                            } else {
                                notication = new Notification.Builder(statiContext).setOngoing(true)
                                        .setContentTitle("警告")
                                        .setContentText("正在上传巡护桩点，请不要进行签到操作\n(上传进度：" + pointNumber + "/" + pointCount + ")").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_linb)
                                        .build();
                            }
                            manager = (NotificationManager) statiContext.getSystemService(NOTIFICATION_SERVICE);
                            // Cancelling and then notifying under the same TYPE_SYNCHRO_POINT id
                            // swaps the progress notice for the new one.
                            manager.cancel(TYPE_SYNCHRO_POINT);
                            manager.notify(TYPE_SYNCHRO_POINT, notication);
                        } else {
                            // The completion notice has two icon variants only: one for value 2
                            // and one for every other value.
                            if (type.equals("2")) {
                                notication = new Notification.Builder(statiContext)
                                        .setContentTitle("通知")
                                        .setContentText("桩点已全部上传成功！").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_spt)
                                        .build();
                            } else {
                                notication = new Notification.Builder(statiContext)
                                        .setContentTitle("通知")
                                        .setContentText("桩点已全部上传成功！").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_linb)
                                        .build();
                            }
                            manager = (NotificationManager) statiContext.getSystemService(NOTIFICATION_SERVICE);
                            manager.cancel(TYPE_SYNCHRO_POINT);
                            manager.notify(TYPE_SYNCHRO_POINT, notication);
                            Toast.makeText(statiContext, "桩点已全部上传完成！", Toast.LENGTH_SHORT).show();
                        }
                        // With a network, message 202 asks the map fragment to reload its points
                        // after each timer reply.
                        if (NetworkUtils.isNetworkConnected(statiContext)) {
                            setPointList();
                        }
                    }
                    break;
                default:
                    break;

            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Created in onCreate. The static handler uses it, so handler messages must not arrive before
     * the first onCreate.
     */
    public static PatrolLineDBTools mPatrolLineDBTools;//GPS巡护记录保存
    private static PowerManager.WakeLock wakeLock = null;//电源锁,保持该服务在屏幕熄灭时仍然获取CPU，保持运行。
    LocationManager lm;
    double altitude;
    /**
     * Device time when the last fix callback ran, not the provider's fix time.
     */
    public static Date locationtime;
    public static double mAccuracy = 0;
    /**
     * list holds every stored fix read by the upload timer. copylist holds only the rows actually
     * placed in the request body, so postGPS deletes exactly what was sent.
     */
    List<GpsInfo> list;
    List<GpsInfo> copylist;
    public String user_id;
    public String user_name;
    /**
     * Each map holds one key, TaskId. Every fix writes one InfraredTaskRouteTable row per entry.
     * PutId keeps ids unique; PutsId appends them as given.
     */
    public static List<Map> TaskIdList = new ArrayList<Map>();
    private OkHttpClient okHttpClient;
    private Timer timer;

    private String TAG = GPSService.class.getSimpleName();
    /**
     * Upload timer interval in ms, 20 s unless initConfig applies GPSFrequency. setData reads it
     * when it schedules, so a later change does not retime an existing timer.
     */
    private long period = 20 * 1000;
    private static String mToken; // 登陆成功后的token

    /**
     * Application context kept statically so that the static handler, the timers and the helper
     * methods can reach resources and system services.
     */
    private static Context statiContext;

    private final int WSDL_PATH = 1;

    private final int NO_SERVICE_FILE = 5;
    private final int XUN_HU_PATH = 1;
    private long gpsTime = 0;
    private long networkTime = 0;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final Long START_TIME = System.currentTimeMillis();
    private final int GPS_SUCCESS = 6;
    private final int GPS_INFO = 2;
    double longitude = 0.0;// 经度
    double latitude = 0.0;// 维度
    /**
     * Upload gate, true while no GPS batch is in flight. The timer clears it when it starts a
     * batch. postGPS sets it back on failure and after any response it gets to parse. A batch
     * whose rows were all filtered out sets it back at once.
     */
    boolean flag = true;
    /**
     * Previous converted map point. It stays zero until the first stored fix, so no segment is
     * drawn for that fix.
     */
    double longitude1 = 0, latitude1 = 0;
    TimerTask task;
    /**
     * Despite the name this is a fixed pool of two threads (see onCreate). The GPS looper task
     * occupies one for the service's whole life, leaving one for initConfig and the upload
     * submissions.
     */
    ExecutorService newCachedThreadPool;
    /**
     * polygonId and polygonIdtime are read from user_info prefs on every fix; time1 is today's
     * date, set once in onCreate.
     */
    public String polygonId, polygonIdtime, time1;
    private static String url;
    /**
     * Two-point segment for the map, read by GaodeMapFragment when it gets message 26.
     */
    public static List<LatLng> points;
    private static SharedPreferences locationPreferences;
    private static SharedPreferences.Editor locationEditor;
    private LocationListener locationListener;
    private GpsStatus.Listener statusListener;
    /**
     * Written on the pool thread that runs the loop and read in onDestroy on another thread, hence
     * volatile.
     */
    private volatile Looper mGpsLooper;

    private List<JSONObject> mPointList = new ArrayList<>();

    private List<GeoPoint> mNetGpsDeviation = new ArrayList<>();//点坐标记录List
    private int deviationMeter = 300;//点偏移300米
    private int deviationNumber = 3;//点偏移N次就进行一次点更新
    private int deviationIndexNumber = 0;//累计次数
    AlarmManager mAlarmManager;
    PendingIntent mPendingIntent;
    /**
     * The Wi-Fi delegate is initialised only when isUseful returns true. In that case every fix
     * reports success to it, together with the screen and mobile-data state.
     */
    private IWifiAutoCloseDelegate mWifiAutoCloseDelegate = new WifiAutoCloseDelegate();
    private boolean mIsWifiCloseable = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a new binder per bind; callers use getService to reach this instance.
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public GPSService getService() {
            return GPSService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    @Override
    public void onCreate() {
        // Order matters. statiContext must be set before acquireWakeLock and before any handler
        // message. The pool must exist before initConfig submits to it. The preferences must be
        // loaded before the looper thread starts delivering fixes.
        super.onCreate();

        if (mWifiAutoCloseDelegate.isUseful(getApplicationContext())) {
            mIsWifiCloseable = true;
            mWifiAutoCloseDelegate.initOnServiceStarted(getApplicationContext());
        }
        statiContext = getApplicationContext();
        //通知窗口显示
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // This bare notification is posted only in the offline branch below. When a network is up
        // at creation it is never shown, and onDestroy's cancel(ID) has nothing to remove.
        notification = new Notification();
        notification.icon = R.mipmap.ic_launcher_linb;
        notification.when = System.currentTimeMillis();
        notification.tickerText = TAG;
        // Tapping the running notice opens PatrolMainActivity.
        p_intent = PendingIntent.getActivity(GPSService.this, 0, new Intent(GPSService.this, PatrolMainActivity.class), 0);

        // The running notice is rebuilt with the Builder and posted only when there is no network
        // while the service starts.
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            String type = statiContext.getResources().getString(R.string.control_pictures);
            if (type.equals("2")) {
                notification = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.icon_spt).setContentTitle("巡护定位服务")
                        .setContentText("正在运行中!").setWhen(System.currentTimeMillis())
                        .setContentIntent(p_intent)
                        .setOngoing(true).build();
            } else if (type.equals("11")) {
                notification = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.icon_lnbd).setContentTitle("巡护定位服务")
                        .setContentText("正在运行中!").setWhen(System.currentTimeMillis())
                        .setContentIntent(p_intent)
                        .setOngoing(true).build();
            } else if (type.equals("5")) {
                notification = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.icon_spt).setContentTitle("巡护定位服务")
                        .setContentText("正在运行中!").setWhen(System.currentTimeMillis())
                        .setContentIntent(p_intent)
                        .setOngoing(true).build();
            } else {
                notification = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.icon_spt).setContentTitle("巡护定位服务")
                        .setContentText("正在运行中!").setWhen(System.currentTimeMillis())
                        .setContentIntent(p_intent)
                        .setOngoing(true).build();
            }
            L.d(TAG, String.format("notification = %s", notification));
            manager.notify(ID, notification);
        }
        okHttpClient = new OkHttpClient();

        // The defaultRadius config must exist and be an integer. An empty result makes get(0)
        // throw and a non-numeric value makes valueOf throw; either one stops onCreate before the
        // location thread starts.
        url = DefineDBTools.getUrl(getApplicationContext(), "host");
        List<Configs> l = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "defaultRadius");
        defaultRadius = Integer.valueOf(l.get(0).getVal());

        // Must be created before initConfig, which submits its config work to this pool.
        newCachedThreadPool = Executors.newFixedThreadPool(2);

        //加载保存的配置信息
        if (DefineDBTools.isSync(getApplicationContext())) {
            String urlSTr = DefineDBTools.getUrl(getApplicationContext(), "host");
            if (urlSTr != null) {
                url = urlSTr;
            }
        }
        /**定位保存文件**/
        locationPreferences = getSharedPreferences("location",
                Context.MODE_PRIVATE);
        /**登录保存文件**/
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = sp.getString("user_id", "");
        staffId = sp.getString("user_id", "");
        user_name = sp.getString("loginName", "");
        // time1 is fixed when the service is created and does not roll over at midnight while the
        // service keeps running. Each fix compares polygonIdtime with it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        time1 = sdf.format(curDate);
        mPatrolLineDBTools = new PatrolLineDBTools(this);
        permissionType = sp.getString("permissionType","");
        // An empty permissionType also counts as lacking the keyword, so it too gets the 20 m and
        // 30 s settings.
        if (permissionType.indexOf("巡护")==-1){
            minDistance = 20;
            minTime = 1000 * 30;
        }
        mToken = sp.getString("token", ""); // 登陆成功后的token
        initConfig();
        // When the GPS provider is off, the location-source settings screen is opened.
        // FLAG_ACTIVITY_NEW_TASK is required because a Service is not an Activity context. The
        // service carries on either way.
        boolean opGPS = isOPen(getApplicationContext());
        if (!opGPS) {
            Intent intent = new Intent();
            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // requestLocationUpdates without a Looper argument delivers callbacks on the calling
        // thread's looper. This task therefore prepares one, registers through getGPS, then blocks
        // in Looper.loop. The log after it runs only once onDestroy has called mGpsLooper.quit().
        newCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                mGpsLooper = Looper.myLooper();
                getGPS(); //取GPS地理坐标
                Looper.loop();
                FileUtils.printLog(dateFormat.format(new Date()), "GPSService", "newCachedThreadPool启动", "debug");
            }
        });
        // The wake lock keeps the CPU awake for the GPS thread while the screen is off; the
        // queued-point timer starts last.
        acquireWakeLock();
        SaveTaskPoint();
    }

    /**
     * Sends message 202 to the map fragment; nothing happens when the fragment's handler is not
     * set.
     */
    public static void setPointList() {
        if (GaodeMapFragment.mMyHandler != null) {
            GaodeMapFragment.mMyHandler.sendEmptyMessage(202);
        }
    }

    /**
     * Static, so each onCreate replaces the reference; onDestroy cancels whichever timer it holds.
     */
    private static Timer mTimer;

    /**
     * 定时上传本地保存的已完成桩点
     */
    private void SaveTaskPoint() {
        // The timer runs its task on its own thread, first at once and then every five seconds,
        // separately from the GPS thread and the handler.
        mTimer = new Timer();
        if (mTimer != null) {
            mTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // A batch only starts once pointNumber has counted back to
                                    // zero. pointNumber is set to the batch size before the loop,
                                    // and each message 101 with isTimer 1 lowers it by one.
                                    // Example: three stored rows give 3, then 2, 1 and 0. At 0 the
                                    // all-uploaded notice is shown, and the next five-second tick
                                    // may send whatever rows remain.
                                    if (pointNumber <= 0) {
                                        if (NetworkUtils.isNetworkConnected(statiContext)) {
                                            // In this class rows leave this table only through
                                            // message 101. A point therefore stays queued until
                                            // its upload reply arrives, and every queued row is
                                            // sent in each new batch.
                                            List<SynchroPointTable> mPointList = DataSupport.findAll(SynchroPointTable.class);
                                            if (mPointList.size() > 0) {
                                                // pointCount is set before pointNumber, so the
                                                // progress text starts at count/count, for example
                                                // 4/4.
                                                pointCount = mPointList.size();
                                                synchronized (GPSService.class) {
                                                    pointNumber = pointCount;
                                                }
                                                int i;
                                                Notification notication;
                                                String type = statiContext.getResources().getString(R.string.control_pictures);

                                                // Progress is posted before each send. Replies may
                                                // already be lowering pointNumber on the handler
                                                // thread while this loop runs.
                                                for (i = 0; i < mPointList.size(); i++) {
                                                    if (type.equals("2")) {
                                                        notication = new Notification.Builder(statiContext).setOngoing(true)
                                                                .setContentTitle("警告")
                                                                .setContentText("正在上传巡护桩点，请不要进行签到操作\n(上传进度：" + pointNumber + "/" + pointCount + ")").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_spt)
                                                                .build();
                                                    } else if (type.equals("11")) {
                                                        notication = new Notification.Builder(statiContext).setOngoing(true)
                                                                .setContentTitle("警告")
                                                                .setContentText("正在上传巡护桩点，请不要进行签到操作\n(上传进度：" + pointNumber + "/" + pointCount + ")").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_lnbd)
                                                                .build();
                                                    } else if (type.equals("5")) {
                                                        notication = new Notification.Builder(statiContext).setOngoing(true)
                                                                .setContentTitle("警告")
                                                                .setContentText("正在上传巡护桩点，请不要进行签到操作\n(上传进度：" + pointNumber + "/" + pointCount + ")").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_spt)
                                                                .build();
                                                    }  else if (type.equals("17")) {
                                                        notication = new Notification.Builder(statiContext).setOngoing(true)
                                                                .setContentTitle("警告")
                                                                .setContentText("正在上传巡护桩点，请不要进行签到操作\n(上传进度：" + pointNumber + "/" + pointCount + ")").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_stj)
                                                                .build();
                                                    } else {
                                                        notication = new Notification.Builder(statiContext).setOngoing(true)
                                                                .setContentTitle("警告")
                                                                .setContentText("正在上传巡护桩点，请不要进行签到操作\n(上传进度：" + pointNumber + "/" + pointCount + ")").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_linb)
                                                                .build();
                                                    }
                                                    NotificationManager manager = (NotificationManager) statiContext.getSystemService(NOTIFICATION_SERVICE);
                                                    manager.notify(TYPE_SYNCHRO_POINT, notication);

                                                    // isTimer 1 routes the reply to the progress branch
                                                    // of message 101. No pointName is included, which
                                                    // that branch does not read.
                                                    SynchroPointTable bean = mPointList.get(i);
                                                    JSONObject mJSONObject = new JSONObject();
                                                    mJSONObject.put("taskId", bean.getTaskId());
                                                    mJSONObject.put("isTimer", 1);
                                                    mJSONObject.put("longitude", bean.getLongitude());
                                                    mJSONObject.put("latitude", bean.getLatitude());
                                                    mJSONObject.put("latitude", bean.getLatitude());
                                                    mJSONObject.put("pointId", bean.getPointId());
                                                    mJSONObject.put("time", bean.getTime());
                                                    // The handler passed here is the static one whose
                                                    // message 101 deletes the queued row and lowers
                                                    // pointNumber.
                                                    NetworkUtils.synchroPoint(statiContext, mJSONObject, mJSONObject.getString("taskId"), url, handler, mToken);
                                                    Log.e("GPSService", "同步数量" + (i + 1));
                                                }
                                            }
                                        }
                                    }
                                }
                            }, 0,
                    5 * 1000
            );
        }
    }


    /**
     * 动态设置定时任务
     */
    private void setData() {
        // Builds a repeating upload task. On each tick, when flag allows and a network is up, it
        // reads the stored fixes, turns at most ten into a JSON array and hands the POST to the
        // pool through postGPS.
        task = new TimerTask() {
            @Override
            public void run() {
                if (flag) {
                    if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                        // Reads every stored fix; only the first ten are considered per tick.
                        list = GPSPointDBTools.getGPS(statiContext);
                        copylist = new ArrayList<GpsInfo>();
                        if (list != null) {
                            if (list.size() <= 0) {
                                // Message 100 has no case in the handler and is dropped there;
                                // onDestroy also removes any pending 100.
                                handler.sendEmptyMessage(100);
                                L.e("my_L", "class GPSService.task.run:没有GPS数据");
                                FileUtils.printLog(dateFormat.format(new Date()), "GPSService", "class GPSService.task.run:没有GPS数据", "debug");
                                return;
                            } else {
                                // flag is cleared before building, so later ticks skip until this
                                // batch finishes. The batch size is min(10, size): 23 stored rows
                                // give 10 now and the rest on later ticks.
                                flag = false;
                                int i = 10;
                                if (list.size() < 10) {
                                    i = list.size();
                                }
                                JSONArray json = new JSONArray();
                                for (int j = 0; j < i; j++) {
                                    GpsInfo gpsInfo = list.get(j);
                                    Log.e("GPSService1", "经纬度大小:" + list.size());
                                    try {
                                        if (gpsInfo != null) {
                                            org.json.JSONObject item = new org.json.JSONObject();
                                            item.put("userId", gpsInfo.getUser_id());
                                            item.put("sendDate", gpsInfo.getTime());
                                            item.put("lon", gpsInfo.getLongitude());
                                            item.put("lat", gpsInfo.getLatitude());
                                            item.put("alt", gpsInfo.getAltitude());
                                            item.put("taskId", gpsInfo.getTask_id());
                                            // Only rows with positive longitude and latitude are
                                            // sent. A row with 0 or a negative value is deleted
                                            // from the store right away, one row at a time, and is
                                            // never uploaded.
                                            double x = 0, y = 0;
                                            try {
                                                x = Double.valueOf(gpsInfo.getLongitude());
                                                y = Double.valueOf(gpsInfo.getLatitude());
                                            } catch (ClassCastException e) {
                                                Log.e("GPSService", "经纬度转换失败");
                                                FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "GPSService", "经纬度转换失败", e.getMessage().toString());
                                            }
                                            if (x > 0 && y > 0) {
                                                json.put(item);
                                                copylist.add(gpsInfo);
                                            } else {
                                                // This local list shadows the field, which is
                                                // reached through GPSService.this.list.
                                                List<GpsInfo> list = new ArrayList<GpsInfo>();
                                                list.add(GPSService.this.list.get(j));
                                                GPSPointDBTools.deleteData(statiContext, list);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        FileUtils.printLog(DateUtil.dateToStr(new Date()), "GPSService", "：组装json对象", e.getMessage());
                                    }
                                }
                                // When every row was filtered out, the gate is reopened and
                                // nothing is posted.
                                if (json.length() <= 0) {
                                    flag = true;
                                    return;
                                } else {
                                    FileUtils.printLog(DateUtil.dateToStr(new Date()), "GPSService", "封装" + copylist.size() + "条的数据", "debug");
                                }
                                String jsonStr = json.toString();
                                L.e("my_L", json.toString());
                                if (jsonStr == null || jsonStr.equals("")) {
                                    return;
                                }
                                okHttpClient.newBuilder()
                                        .connectTimeout(10, TimeUnit.SECONDS)
                                        .readTimeout(10, TimeUnit.SECONDS)
                                        .build();
                                // The body is the JSON array of items with userId, sendDate, lon,
                                // lat, alt and taskId, posted to url plus /api/patrol/saveGPS/.
                                RequestBody requestBody = RequestBody.create(MediaType
                                        .parse("application/json;charset=UTF-8"), jsonStr);
                                final Request request = new Request.Builder()
                                        .url(url + "/api/patrol/saveGPS/")
                                        .addHeader("Content-Type", "application/json")
                                        .post(requestBody)
                                        .build();
                                // postGPS only enqueues the call and OkHttp runs it on its own
                                // dispatcher, so this pool task ends quickly.
                                newCachedThreadPool.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        postGPS(request);
                                    }
                                });
                            }
                        }
                    } else {
                        L.e(TAG, "class GPSService.task.run:网络不可用");
                        FileUtils.printLog(dateFormat.format(new Date()), "GPSService", "class GPSService.task.run:网络不可用", "debug");
                    }
                }
            }
        };
        // A daemon timer; both the first run and the repeat interval use period.
        timer = new Timer(true);
        timer.schedule(task, period, period);
    }

    /**
     * Runs only when DefineDBTools.isSync is true, and then on a pool thread. GPSFrequency sets
     * both minTime and period; uploadFrequency, read next, overrides minTime only. Example:
     * GPSFrequency 15 and uploadFrequency 60 give minTime 60000 and period 15000.
     */
    private void initConfig() {
        if (DefineDBTools.isSync(getApplicationContext())) {
            try {
                newCachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<Configs> list = DefineDBTools.getConfigsByDetailEnName(statiContext, "GPSFrequency");
                        if (list != null && list.size() > 0) {
                            String radius = list.get(0).getVal();
                            minTime = Long.parseLong(radius) * 1000;
                            period = Long.parseLong(radius) * 1000;//设置上传的定位时间
                        }
                        List<Configs> list1 = DefineDBTools.getConfigsByDetailEnName(statiContext, "uploadFrequency");
                        if (list1 != null && list1.size() > 0) {
                            String radius = list1.get(0).getVal();
                            minTime = Long.parseLong(radius) * 1000;
                        }

                        // Refreshes url from the host config; a null result keeps the value set in
                        // onCreate.
                        String url1 = DefineDBTools.getUrl(statiContext, "host");
                        if (url1 != null) {
                            url = url1;
                        }
                        // Work hours: the AM range from valA is checked first, and the PM range
                        // from valB only when that fails.
                        List<Configs> list2 = DefineDBTools.getConfigsByDetailEnName(statiContext, "workHours");
                        if (list2 != null && list2.size() > 0) {
                            isWork = DateUtil.checkDateBond_AM(statiContext, list2.get(0).getValA());
                        }
                        if (!isWork) {
                            if (list2 != null && list2.size() > 0) {
                                isWork = DateUtil.checkDateBond_PM(statiContext, list2.get(0).getValB());
                            }
                        }
                    }
                });
                L.d(TAG, "设置minTime:" + minTime + ",设置period:" + period);
            } catch (NumberFormatException e) {
                FileUtils.printLog(dateFormat.format(new Date()), "GPSService", "设置定位时间与上传时间", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送经纬
     *
     * @param latLng
     */
    private static void sendDstance(LatLng latLng) {
        // Broadcasts LOCATION_distance with x as longitude and y as latitude. It is called only
        // after a fix has been saved, with the converted point.
        Intent intent = new Intent("LOCATION_distance");
        intent.putExtra("x", latLng.longitude);
        intent.putExtra("y", latLng.latitude);
        statiContext.sendBroadcast(intent);
    }

    /**
     * 获取GPS地图坐标
     */
    private LocationManager getGPS() {
        try {
            // The whole setup sits in one try. Any exception, including a null provider from
            // getBestProvider, is logged, and lm is returned in whatever state it had reached.
            lm = (LocationManager) getApplicationContext().getSystemService(
                    Context.LOCATION_SERVICE);
            FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "GPSService", "LocationManager方法被调用", "null");
            locationListener = new LocationListener() {
                // Called on the GPS looper thread. Each fix passes a chain of filters, and an
                // early return leaves it unstored in GPSPointDBTools. The TaskIdList rows are
                // written before any filter, and the location prefs are rewritten after the repeat
                // check.
                public void onLocationChanged(final Location location) {
                    if (location == null) {
                        FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "GPSService", "onLocationChanged-location---", "null");
                    }
                    while (location == null) {
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 5, locationListener);
                    }
                    Log.e("定位:GPS定位回调" + DateUtil.dateToStr(new Date()), "经" + location.getLongitude() + "--纬" + location.getLatitude() + "--定位提供者：" + location.getProvider());
                    FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "GPSService", "离线GPS回调了", "X:" + location.getLongitude() + ",Y:" + location.getLatitude() + "--定位提供者：" + location.getProvider());

                    // locationJSON must carry an integer location key, which is read below when x
                    // and y are rewritten.
                    String locationStr = locationPreferences.getString("locationJSON", "");
                    final JSONObject locationJSON = JSON.parseObject(locationStr);
                    if (mIsWifiCloseable) {
                        mWifiAutoCloseDelegate.onLocateSuccess(
                                getApplicationContext(),
                                PowerManagerUtil.getInstance().isScreenOn(getApplicationContext()),
                                NetUtil.getInstance().isMobileAva(getApplicationContext()));
                    }

                    L.i(TAG, "定位提供者：" + location.getProvider());
                    L.i(TAG, "class GPSService.locationListener.onLocationChanged:时间：" + location.getTime());
                    L.i(TAG, "class GPSService.locationListener.onLocationChanged:经度：" + location.getLongitude());
                    L.i(TAG, "class GPSService.locationListener.onLocationChanged:纬度：" + location.getLatitude());
                    L.i(TAG, "class GPSService.locationListener.onLocationChanged:海拔：" + location.getAltitude());
                    L.i(TAG, "class GPSService.locationListener.onLocationChanged:精度：" + location.getAccuracy());
                    // Raw provider coordinates are what get stored and compared; the converted
                    // mValue below is used for display and map output.
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    altitude = location.getAltitude();
                    locationtime = new Date();
                    mAccuracy = location.getAccuracy();

                    // One InfraredTaskRouteTable row per TaskIdList entry is saved before any
                    // filter, so even repeated or out-of-hours fixes are recorded there, with save
                    // set to the string false.
                    if (TaskIdList.size() > 0) {
                        for (int i = 0; i < TaskIdList.size(); i++) {
                            Map<String, String> map = TaskIdList.get(i);
                            InfraredTaskRouteTable infre = new InfraredTaskRouteTable();
                            infre.setUser_id(SharePreferenceUtils.getUserId(statiContext));
                            infre.setAltitude(altitude);
                            infre.setLatitude(latitude);
                            infre.setLongitude(longitude);
                            infre.setTask_id(map.get("TaskId"));
                            infre.setUser_name(user_name);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = new Date();
                            infre.setTime(simpleDateFormat.format(date));
                            infre.setLocalTime(dateFormat.format(new Date(System.currentTimeMillis())));
                            infre.setSave("false");
                            boolean suc = infre.save();
                            if (suc) {
                                Log.e("红外项目", "点保存成功");
                            }
                        }
                    }
                    //经纬度小于1，直接退出
                    if (longitude < 1 && mlatitude < 1) {
                        FileUtils.printLog(DateUtil.dateToStr(new Date()), "经纬度为0，直接退出，不更新", "定位记录", "debug");
                        return;
                    } else {
                        Log.e("GPS:经" + location.getLongitude(), "纬" + location.getLatitude());
                    }
                    //判断当前定位经纬度是否和上次定位的经纬度相等
                    if (mlongitude == location.getLongitude() && mlatitude == location.getLatitude()) {
                        mlongitude = longitude;
                        mlatitude = latitude;
                        maltitude = altitude;
                        FileUtils.printLog(DateUtil.dateToStr(new Date()), "GPS经纬度和上次定位的相等，不做更新直接退出X：" + mlongitude + ",Y:" + mlatitude, "定位记录", "debug");
                        JusApplication.GPSServicesNumber++;
                        FileUtils.printLog(DateUtil.dateToStr(new Date()), "GPS经纬度和上次定位的相等，不做更新直接退出：" + JusApplication.GPSServicesNumber, "定位记录", "debug");
                        if (JusApplication.GPSServicesNumber > 10) {
                            JusApplication.GPSServicesNumber = 0;
                            mlongitude = 0;
                            mlatitude = 0;
                            FileUtils.printLog(DateUtil.dateToStr(new Date()), "GPS经纬度和上次定位的相等的次数大于10，重启定位", "定位记录", "debug");
                            Log.e("GPS经纬度和上次定位的相等的次数大于10", "重启服定位");
                        }
                        return;
                    } else {
                        JusApplication.GPSServicesNumber = 0;
                    }
                    gpsTime = location.getTime();

                    // mValue is the point converted by Utils.gps84_To_Gcj02. It feeds the
                    // forensics screen, the map segment and sendDstance.
                    pointXY mValue = Utils.gps84_To_Gcj02(location.getLongitude(), location.getLatitude());

                    locationEditor =
                            locationPreferences.edit();
                    // Both branches store the same raw coordinates under x and y; only the status
                    // text differs. The editor's clear wipes every key in the location prefs, so
                    // locationJSON is the only entry left, and commit writes synchronously.
                    locationJSON.remove("x");
                    locationJSON.remove("y");
                    if (locationJSON.getInteger("location") == 0) {
                        sendGPSInfo("x坐标：" + longitude + "\ny坐标：" + latitude);
                        locationJSON.put("x", longitude);
                        locationJSON.put("y", latitude);
                    } else {
                        sendGPSInfo("经度：" + location.getLongitude() + "\n纬度：" + location.getLatitude());
                        locationJSON.put("x", location.getLongitude());
                        locationJSON.put("y", location.getLatitude());
                    }
                    locationEditor.clear();
                    locationEditor.putString("locationJSON",
                            locationJSON.toJSONString());
                    locationEditor.commit();
                    FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "GPSService", "更改离线坐标", "X:" + longitude + ",Y:" + latitude);
                    // LOCATION_LOCKDOWN carries the raw position; LOCATION_STOP follows with no
                    // extras.
                    sendGPS(new LatLng(location.getLatitude(), location.getLongitude()));

                    Intent intent = new Intent("LOCATION_STOP");
                    sendBroadcast(intent);
                    //定位成功后的消息获取，要保存到本地，同步给web服务器的X Y
                    Log.e("新百度定位", "新841定位:经" + mValue.getX() + "纬" + mValue.getY());
                    // When the forensics screen's handler is set, it gets message 99 with a
                    // location built from the converted point, using a fixed accuracy of 90 and a
                    // direction of 110.
                    if (ForensicsDetailSaveActivity.mHandler != null) {
                        MyLocationData locData = new MyLocationData.Builder()
                                .accuracy((float) 90)
                                .direction(110)
                                .latitude(mValue.getY()).longitude(mValue.getX())
                                .build();
                        Message message = new Message();
                        message.what = 99;
                        message.obj = locData;
                        ForensicsDetailSaveActivity.mHandler.sendMessage(message);
                    }
                    SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    polygonId = sp.getString("polygonId", "");
                    polygonIdtime = sp.getString("polygonIdtime", "");
                    Log.e("GPS:polygonId=" + polygonId, "polygonIdtime=" + polygonIdtime + ",time1=" + time1);
                    // For control_pictures value 7 a sign-in check applies. time_new in the signin
                    // prefs must equal the current AM_PM value (0 for AM, 1 for PM), otherwise
                    // message 3 is sent; signinType must also be 1. Either failure ends the
                    // callback without moving the reference.
                    String id = getResources().getString(R.string.control_pictures);
                    if (id.equals("7")) {
                        SharedPreferences sp2 = getSharedPreferences("signin", Context.MODE_PRIVATE);
                        int time_new = sp2.getInt("time_new", 0);
                        GregorianCalendar gc = new GregorianCalendar();
                        int timehou = gc.get(GregorianCalendar.AM_PM);
                        if (timehou != time_new) {
                            handler.sendEmptyMessage(3);
                            return;
                        }
                        String typeid = sp2.getString("signinType", "");
                        if (!typeid.equals("1")) {
                            return;
                        }
                    }
                    // Without a polygonId, or when polygonIdtime is not today's time1, the fix
                    // only moves the reference. Message 3 is sent unless the top activity's name
                    // contains one of the listed screens, and nothing is stored.
                    if (TextUtils.isEmpty(polygonId) || polygonIdtime.equals(time1) == false) {
                        mlongitude = longitude;
                        mlatitude = latitude;
                        maltitude = altitude;
                        ActivityManager am = (ActivityManager) statiContext.getSystemService(Context.ACTIVITY_SERVICE);
                        // The first in the list of RunningTasks is always the foreground task.
                        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                        if (taskInfo != null && !taskInfo.isEmpty()) {
                            String TopClass = taskInfo.get(0).topActivity.toString();
                            if (TopClass.contains("ChooseActivity") || TopClass.contains("SeedCollectionActivity") || TopClass.contains("NurtureWorkActivity")
                                    || TopClass.contains("SmallCassSurveyActivity") || TopClass.contains("BatchUploadActivity") || TopClass.contains("MinimalGroupActivity")
                                    || TopClass.contains("PopulationSurveyActivity") || TopClass.contains("PopulationShowHistoryActivity") || TopClass.contains("PopulationBatchUploadActivity")) {
                                return;
                            }
                        }
                        handler.sendEmptyMessage(3);
                        return;
                    }

                    //定位成功后的消息获取，要保存到本地，同步给web服务器的X Y,选择是否保存最后一次保存的点

                    if (mlongitude > 0 && mlatitude > 0) {
                        GeoPoint originGPS;
                        TransPoint finallyGPS;
                        if (deviationIndexNumber >= deviationNumber) {
                            originGPS = mNetGpsDeviation.get(mNetGpsDeviation.size() - 1);
                            finallyGPS = new TransPoint(originGPS.getLongitude(), originGPS.getLatitude());
                            for (int i = 0; i < mNetGpsDeviation.size(); i++) {
                                // Buffered points are stored with their own GeoPoint time but with
                                // the current user, task id and polygonId.
                                GPSPointDBTools.addGPS(
                                        statiContext,
                                        SharePreferenceUtils.getUserId(statiContext),
                                        user_name,
                                        mNetGpsDeviation.get(i).getTime(),
                                        String.valueOf(mNetGpsDeviation.get(i).getLongitude()),
                                        String.valueOf(mNetGpsDeviation.get(i).getLatitude()),
                                        String.valueOf(mNetGpsDeviation.get(i).getAltitude()),
                                        SharePreferenceUtils.getTaskID(getApplicationContext()),
                                        polygonId);
                            }
                            if (mNetGpsDeviation.size() > 0) {
                                mNetGpsDeviation.clear();
                            }
                            if (deviationIndexNumber >= deviationNumber) {
                                mlongitude = longitude;
                                mlatitude = latitude;
                                maltitude = altitude;
                                FileUtils.printLog(DateUtil.dateToStr(new Date()),
                                        "位置偏移与上次定位的经纬度偏差大于300米,调用更新定位1", "定位记录", "debug");
                                Log.e("定位:GPS定位", "位置偏移与上次定位的经纬度偏差大于300米dis");
                            }
                        } else {
                            finallyGPS = new TransPoint(mlongitude, mlatitude);
                        }
                        // getLongDistance takes latitude before longitude: TransPoint's Y is the
                        // latitude and X the longitude.
                        double dis = GPSUtils.getLongDistance(finallyGPS.getY(),
                                finallyGPS.getX(), location.getLatitude(), location.getLongitude());
                        // deviationIndexNumber is not reset on the catch-up path; it is reset only
                        // once a fix lands within range. A fix still far from the new anchor
                        // raises the count past 3, and the next fix catches up again.
                        if (dis > deviationMeter) {
                            deviationIndexNumber++;
                            mNetGpsDeviation.add(new GeoPoint(location.getLatitude(),
                                    location.getLongitude(), dateFormat.format(new Date())));
                            FileUtils.printLog(DateUtil.dateToStr(new Date()),
                                    "位置偏移与上次定位的经纬度偏差大于300米" + "distanceNumber=" + dis + ",deviationIndexNumber=" + deviationIndexNumber, "定位记录", "debug");
                            Log.e("定位:GPS定位", "位置偏移与上次定位的经纬度偏差大于300米" + "distanceNumber=" + dis + ",deviationIndexNumber=" + deviationIndexNumber);
                            return;
                        }
                        deviationIndexNumber = 0;
                        if (mNetGpsDeviation.size() > 0) {
                            mNetGpsDeviation.clear();
                        }
                    }
                    // A WorkDBTools status of -2 or -1 only moves the reference; the fix is not
                    // stored.
                    String status = WorkDBTools.getStatus(statiContext);
                    if (status.equals("-2") || status.equals("-1")) {
                        mlongitude = longitude;
                        mlatitude = latitude;
                        maltitude = altitude;
                        return;
                    }
                    // Work hours are rechecked on every fix from the workHours config. Outside
                    // them message 1 is sent and the fix is not stored.
                    List<Configs> list = DefineDBTools.getConfigsByDetailEnName(statiContext, "workHours");
                    if (list != null && list.size() > 0) {
                        isWork = DateUtil.checkDateBond_AM(statiContext, list.get(0).getValA());
                    }
                    if (!isWork) {
                        if (list != null && list.size() > 0) {
                            isWork = DateUtil.checkDateBond_PM(statiContext, list.get(0).getValB());
                        }
                    }
                    if (!isWork) {
                        handler.sendEmptyMessage(1);
                        mlongitude = longitude;
                        mlatitude = latitude;
                        maltitude = altitude;
                        return;
                    } else {
                        // Inside work hours, any coordinate at or below 1 only moves the
                        // reference.
                        if (longitude <= 1 || latitude <= 1) {
                            mlongitude = longitude;
                            mlatitude = latitude;
                            maltitude = altitude;
                            return;
                        }
                    }

                    if (!status.equals("2") && PatrolService.number != 0 && PatrolService.number == GaodeMapFragment.mListPoint.size()) {
                    }
                    FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "GPSService", "保存离线坐标", "X:" + longitude + ",Y:" + latitude);
                    // The fix goes to two stores. One is GPSPointDBTools, whose rows PatrolService's
                    // upload timer sends and deletes. The other is the GPSForm table below, which
                    // stores altitude as 0.
                    final boolean save = GPSPointDBTools.addGPS(statiContext, SharePreferenceUtils.getUserId(statiContext), user_name, dateFormat.format(new Date()), String.valueOf(longitude), String.valueOf(latitude), String.valueOf(altitude), SharePreferenceUtils.getTaskID(getApplicationContext()), polygonId);
                    FileUtils.printLog(DateUtil.dateToStr(new Date()), "GPS最新坐标录入数据库结果:" + save + "-X:" + mValue.getX() + "-Y:" + mValue.getY(), "定位记录", "debug");
                    Log.e("定位:GPS定位", "保存最新点状态" + save);

                    //保存位置信息之后广播
                    Intent user_info_intent = new Intent("startlocation");
                    user_info_intent.putExtra("msg", "定位定位定位");
                    sendBroadcast(user_info_intent);
                    if (save) {
                        sendDstance(new LatLng(mValue.getY(), mValue.getX()));
                    }

                    // A second copy goes to the GPSForm table, with the same user, task and raw
                    // coordinates, timestamped at save time.
                    GPSForm gps = new GPSForm();
                    gps.setUser_id(SharePreferenceUtils.getUserId(statiContext));//用户ID
                    gps.setAltitude(0);
                    gps.setLatitude(latitude);//维度
                    gps.setLongitude(longitude);//经度
                    gps.setTask_id(SharePreferenceUtils.getTaskID(getApplicationContext()));//任务ID
                    gps.setUser_name(user_name);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date();
                    gps.setTime(simpleDateFormat.format(date));
                    boolean suc = gps.save();
                    if (suc) {
                        Log.e("定位:GPS定位", "新数据库保存最新点状态" + suc);
                    }
                    // From the second stored fix on, the previous and current converted points
                    // form a segment that the map fragment reads from points on message 26.
                    if (longitude1 != 0) {
                        Log.e("lih", "1点状态" + mListPoint.size());
                        points = new ArrayList<LatLng>();
                        points.add(new LatLng(latitude1, longitude1));
                        points.add(new LatLng(mValue.getY(), mValue.getX()));
                        if (GaodeMapFragment.mMyHandler != null) {
                            GaodeMapFragment.mMyHandler.sendEmptyMessage(26);
                        }
                    }
                    longitude1 = mValue.getX();
                    latitude1 = mValue.getY();
                    Log.e("lih", "点状态" + mListPoint.size());
                    // An empty list is replaced by the fragment's list object, so the marks made
                    // below are seen by the map as well.
                    if (mListPoint.size() == 0) {
                        mListPoint = GaodeMapFragment.mListPoint;
                    }

                    // Patrol point matching: each point's string coordinates are parsed and
                    // compared with the raw fix. is_finish must be present, because getInteger is
                    // unboxed in the comparison.
                    for (int i = 0; i < mListPoint.size(); i++) {
                        //获取JSON对象
                        double distance = GPSUtils.DistanceOfTwoPoints(latitude, longitude,
                                Double.parseDouble(mListPoint.get(i).getString("latitude")),
                                Double.parseDouble(mListPoint.get(i).getString("longitude")));
                        JSONObject newPatrolPoint = mListPoint.get(i);
                        Log.e("periodss", "1" + distance + "---" + newPatrolPoint.getInteger("is_finish"));
                        if (distance <= defaultRadius && newPatrolPoint.getInteger("is_finish") == 0) {
                            // The point's period must match the half of the day: before noon only
                            // morning points count, after it only afternoon points. Example: a
                            // 15:00 fix next to an unfinished morning point skips that point.
                            String period = newPatrolPoint.getString("period");
                            GregorianCalendar gc = new GregorianCalendar();
                            int timehou = gc.get(GregorianCalendar.AM_PM);
                            if (timehou == GregorianCalendar.AM) {
                                if (!period.equals("morning")) {
                                    Log.e("periodss", "1");
                                    continue;
                                }
                            } else {
                                if (!period.equals("afternoon")) {
                                    Log.e("periodss", "2");
                                    continue;
                                }
                            }
                            // LitePal's updateAll writes is_finish 1 to every PatrolLineTable row
                            // with this period and pointId.
                            PatrolLineTable table = new PatrolLineTable();
                            table.setIs_finish("1");
                            table.updateAll("period = ? and pointId = ?", period, newPatrolPoint.getString("pointId"));
                            // When the main activity's handler is set, it receives the point as
                            // message 95341.
                            if (PatrolMainActivity.mHandler != null) {
                                Message msg = new Message();
                                msg.what = 95341;// 巡护桩点
                                msg.obj = newPatrolPoint;
                                PatrolMainActivity.mHandler.sendMessage(msg);
                            }
                            // A SynchroPointTable row is saved whatever the network state. The
                            // SaveTaskPoint timer resends such rows until a message 101 reply
                            // deletes them, so an online point is still covered when its direct
                            // upload gets no reply.
                            SynchroPointTable t = new SynchroPointTable();
                            t.setLongitude(newPatrolPoint.getString("longitude"));
                            t.setLatitude(newPatrolPoint.getString("latitude"));
                            t.setTime(simpleDateFormat.format(date));
                            t.setTaskId(SharePreferenceUtils.getTaskID(statiContext));
                            t.setPointId(newPatrolPoint.getString("pointId"));
                            t.setPeriod(period);
                            t.setPolygonGid(newPatrolPoint.getString("polygonGid"));
                            boolean success = t.save();
                            if (success) {
                                Log.e("GPSService", "完成的桩点写入本地成功");
                            } else {
                                Log.e("GPSService", "完成桩点写入本地失败");
                            }
                            FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "GPSService", "离线GPS完成的桩点坐标系222", "distance:" + distance
                                    + ",is_finish:" + newPatrolPoint.getInteger("is_finish") + ",mListPoint" + GPSService.mListPoint.toString());
                            // position records the point's list index; message 101 strips it
                            // before saving.
                            newPatrolPoint.put("position", i);
                            if (NetworkUtils.isNetworkConnected(statiContext)) {
                                Log.e("lih", "有网" + mListPoint.size());
                                // newPatrolPoint is the list element itself, so this already marks
                                // it finished and later fixes skip it. The inner loop also marks
                                // the first entry with the same pointName and period.
                                newPatrolPoint.put("is_finish", 1);
                                if (mListPoint.size() > 0) {
                                    for (int j = 0; j < mListPoint.size(); j++) {
                                        if (mListPoint.get(j).getString("pointName").equals(newPatrolPoint.getString("pointName")) && (mListPoint.get(j).getString("period").equals(period))) {
                                            mListPoint.get(j).put("is_finish", 1);
                                            Log.e("lih", "修改桩点状态成功");
                                            break;
                                        }
                                    }
                                }
                                mPatrolLineDBTools.updatePatrolPoint(newPatrolPoint);
                                number++;
                                if (handler != null) {
                                    // isTimer 0 sends the reply to the per-point branch of message
                                    // 101, which marks the point and posts a notice; time is the
                                    // fix's save time.
                                    newPatrolPoint.put("isTimer", 0);
                                    Log.e("lih", "触发同步服务器");
                                    newPatrolPoint.put("time", simpleDateFormat.format(date));
                                    NetworkUtils.synchroPoint(statiContext, newPatrolPoint, SharePreferenceUtils.getTaskID(statiContext), url, handler, mToken);
                                    FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "GPSService", "离线GPS完成的桩点坐标系111", "X:" + latitude + ",Y:" + longitude);
                                }
                            } else {
                                // Offline path: the same marking as online, followed by a local
                                // completion notice, a map refresh and an extra record through
                                // SynchroPoint.insertPatrolPoint holding x, y and taskId.
                                newPatrolPoint.put("is_finish", 1);
                                if (mListPoint.size() > 0) {
                                    for (int j = 0; j < mListPoint.size(); j++) {
                                        if (mListPoint.get(j).getString("pointName").equals(newPatrolPoint.getString("pointName")) && (mListPoint.get(j).getString("period").equals(period))) {
                                            mListPoint.get(j).put("is_finish", 1);
                                            Log.e("lih", "修改桩点状态成功");
                                            break;
                                        }
                                    }
                                }
                                mPatrolLineDBTools.updatePatrolPoint(newPatrolPoint);
                                number++;
                                String type = statiContext.getResources().getString(R.string.control_pictures);
                                Notification notication;
                                if (type.equals("2")) {
                                    notication = new Notification.Builder(statiContext)
                                            .setContentTitle("GPS巡护任务")
                                            .setContentText("已完成一个点").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_spt)
                                            .build();
                                } else if (type.equals("11")) {
                                    notication = new Notification.Builder(statiContext)
                                            .setContentTitle("GPS巡护任务")
                                            .setContentText("已完成一个点").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_lnbd)
                                            .build();
                                } else if (type.equals("5")) {
                                    notication = new Notification.Builder(statiContext)
                                            .setContentTitle("GPS巡护任务")
                                            .setContentText("已完成一个点").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_spt)
                                            .build();
                                }  else if (type.equals("17")) {
                                    notication = new Notification.Builder(statiContext)
                                            .setContentTitle("GPS巡护任务")
                                            .setContentText("已完成一个点").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_stj)
                                            .build();
                                } else {
                                    notication = new Notification.Builder(statiContext)
                                            .setContentTitle("GPS巡护任务")
                                            .setContentText("已完成一个点").setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_linb)
                                            .build();
                                }
                                NotificationManager manager = (NotificationManager) statiContext.getSystemService(NOTIFICATION_SERVICE);
                                int ID = (int) System.currentTimeMillis();
                                manager.notify(ID, notication);
                                sendPointList(mListPoint);
                                JSONObject synchroPoint = new JSONObject();
                                synchroPoint.put("x", newPatrolPoint.getString("longitude"));
                                synchroPoint.put("y", newPatrolPoint.getString("latitude"));
                                synchroPoint.put("taskId", SharePreferenceUtils.getTaskID(statiContext));
                                SynchroPoint.getSynchroPoint().insertPatrolPoint(synchroPoint);
                                FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "GPSService", "离线GPS完成的桩点坐标系", "X:" + newPatrolPoint.getString("longitude") + ",Y:" + newPatrolPoint.getString("latitude"));

                            }
                        }
                    }

                    L.d(TAG, "保存" + save);
                    // At the end of the callback the reference moves to this fix, which the repeat
                    // check and the jump filter use next time.
                    mlongitude = longitude;
                    mlatitude = latitude;
                    maltitude = altitude;
                    if (mListPoint.size() - number == 0) {
                    }
                    if (location == null) {
                        sendGPSInfo("定位中...");
                    }
                }

                // Status, enable and disable events are acted on only while there is no network.
                public void onStatusChanged(String provider, int status,
                                            Bundle extras) {
                    if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                        switch (status) {
                            case LocationProvider.OUT_OF_SERVICE:
                                L.i(TAG, "当前GPS状态为服务区外状态");
                                break;
                            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                                L.i(TAG, "当前GPS状态为暂停服务状态");
                                break;
                            case LocationProvider.AVAILABLE:
                                L.i(TAG, "当前GPS状态为可见状态");
                                break;
                        }
                    }

                }

                public void onProviderEnabled(String provider) {
                    if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                        sendGPSInfo("定位中...");
                    }
                }

                public void onProviderDisabled(String provider) {
                    if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                        sendGPSInfo("当前GPS状态为关闭状态");
                    }
                }

            };
            // First registration for the GPS provider. The later calls below pass the same
            // listener, and LocationManager replaces a listener's earlier request rather than
            // adding a second one, so the repeats only refresh that request.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);

            // On each satellite status event, when fine location is granted, builds a list of each
            // satellite's signal-to-noise ratio, bounded by maxSatellites. It shows the list as a
            // toast from the GPS thread, which works because that thread has a Looper.
            statusListener = new GpsStatus.Listener() {

                @Override
                public void onGpsStatusChanged(int event) {

                    GpsStatus gpsStatus = null;
                    switch (event) {
                        case GpsStatus.GPS_EVENT_SATELLITE_STATUS://卫星状态变化

                            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "GPSService", "GPS定位权限为空", "null");
                            } else {
                                gpsStatus = lm.getGpsStatus(null); //取当前状态
                                int maxSatellites = gpsStatus.getMaxSatellites();

                                Iterator iters = gpsStatus.getSatellites()
                                        .iterator();
                                int count = 0;
                                StringBuilder sb = new StringBuilder();
                                while (iters.hasNext() && count <= maxSatellites) {
                                    count++;
                                    GpsSatellite s = (GpsSatellite) iters.next();
                                    float SNR = s.getSnr();
                                    sb.append("第").append(count).append("颗").append("：").append(SNR).append("\n");
                                }
                                Log.e("TAG", sb.toString());
                                Toast.makeText(GPSService.this, sb.toString(), Toast.LENGTH_SHORT).show();
                                FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "GPSService卫星信号:", sb.toString(), "null");
                            }
                            break;

                        default:
                            break;
                    }
                }
            };
            // getBestProvider picks among enabled providers using getCriteria. When no last fix is
            // known, the satellite status listener is added as well. On M and above a toast
            // follows when either location permission is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String locationProvider;
                Location location;
                locationProvider = lm.getBestProvider(getCriteria(), true);
                location = lm.getLastKnownLocation(locationProvider);
                if (location == null) {
                    lm.addGpsStatusListener(statusListener);
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
                }
                if (location == null) {
                    FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "GPSService", "location---1", "null");
                }
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
                if (!checkFineLocationPermission() || !checkCOARSELocationPermission()) {
                    Toast.makeText(this, "GPS无权限，请设置定位权限", Toast.LENGTH_SHORT).show();
                } else {
                    if (location == null) {
                        lm.addGpsStatusListener(statusListener);
                        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
                    }
                    if (location == null) {
                        FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "GPSService", "location---1", "null");
                    }
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
                }
            } else {
                String locationProvider = lm.getBestProvider(getCriteria(), true);
                Location location = lm.getLastKnownLocation(locationProvider);
                if (location == null) {
                    lm.addGpsStatusListener(statusListener);
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
                }
                if (location == null) {
                    FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "GPSService", "location---1", "null");
                }
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
            }
        } catch (Exception e) {
            FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "GPSService", "启动异常", e.getMessage().toString());
        }
        return lm;
    }


    /**
     * 获取最近的定位信息
     *
     * @return Location
     */
    private Location getLastKnownLocation() {
        // Asks every enabled provider for its last fix and keeps the one with the smallest
        // accuracy radius; for example, 12 m from one provider beats 30 m from another. Returns
        // null when no provider has a fix, when both location permissions are missing, or after a
        // logged exception.
        Location bestLocation = null;
        try {
            if (lm == null) {
                lm = (LocationManager) getApplicationContext().getSystemService(
                        Context.LOCATION_SERVICE);
            }
            List<String> providers = lm.getProviders(true);
            for (String provider : providers) {
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                Location l = lm.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
        } catch (Exception e) {
            Log.e("getLastKnownLocation", e.toString());
        }
        return bestLocation;
    }

    /**
     * * 发送请求
     *
     * @param request
     */
    private void postGPS(Request request) {
        // Enqueues the request on OkHttp's dispatcher. A reply whose success field is 1 deletes
        // the rows in copylist; both branches delete the same rows and differ only in logging. Any
        // other value, or JSON that does not parse, keeps the rows for a later tick.
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                L.e("my_L", "gps链接请求失败：" + e.getMessage());
                e.printStackTrace();
                FileUtils.printLog(dateFormat.format(new Date()), "GPSService", "上传GPS数据", e.getMessage());
                // Reopening the gate on failure lets the next tick retry the same rows, which are
                // still stored.
                flag = true;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resultStr = response.body().string();
                L.e("my_L", "上传GPS返回结果：" + resultStr);
                try {
                    org.json.JSONObject result = new org.json.JSONObject(resultStr);
                    int success = result.getInt("success");
                    SharePreferenceUtils.getUserName(getApplicationContext());
                    if (success == 1) {
                        if (list.size() > 10) {
                            L.i("my_L", "删除大于10条的数据");
                            int number = GPSPointDBTools.deleteData(statiContext, copylist);
                            FileUtils.printLog(dateFormat.format(new Date()), "GPSService", "上传GPS删除条数" + number, "debug");
                        } else {
                            L.i("my_L", "删除小于10条的数据");
                            int number = GPSPointDBTools.deleteData(statiContext, copylist);
                            FileUtils.printLog(dateFormat.format(new Date()), "GPSService", "上传GPS删除条数" + number + "  " + copylist.toString(), "debug");
                        }
                        L.i("my_L", "GPS数据上传成功");
                    } else {
                        FileUtils.printLog(dateFormat.format(new Date()), "GPSService", "上传GPS数据失败", resultStr);
                    }

                } catch (JSONException e) {
                    FileUtils.printLog(dateFormat.format(new Date()), "GPSService", "上传GPS数据", e.getMessage());
                    e.printStackTrace();
                } finally {
                    // finally reopens the gate whether the reply succeeded, failed or did not
                    // parse.
                    flag = true;
                }
            }
        });
    }

    /**
     * check open gps
     */
    public final static boolean isOPen(final Context context) {
        // True only when the GPS provider itself is enabled; the network provider is not
        // considered.
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    PendingIntent p_intent;

    /**
     * open gps
     */
    public final static void openGPS(Context context) {
        // Fires a broadcast PendingIntent at the settings widget provider; a cancelled
        // PendingIntent is only printed.
        Intent GPSIntent = new Intent();
        GPSIntent.setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
        GPSIntent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    private void sendGPSInfo(String gps) {
    }

    /**
     * 发送经纬
     *
     * @param latLng
     */
    private static void sendGPS(LatLng latLng) {
        // 得到广播消息的意图
        Intent intent = new Intent("LOCATION_LOCKDOWN");
        // 设置消息内容
        intent.putExtra("x", latLng.longitude);
        intent.putExtra("y", latLng.latitude);
        // x is the longitude and y the latitude, as in sendDstance.
        statiContext.sendBroadcast(intent);
    }

    /**
     * Passes the list object itself as obj with what 16, so the fragment sees later changes made
     * to it.
     */
    private static void sendPointList(List<JSONObject> mListPoint) {
        if (GaodeMapFragment.mMyHandler != null) {
            Message message = Message.obtain();
            message.what = 16;
            message.obj = mListPoint;
            GaodeMapFragment.mMyHandler.sendMessage(message);
        }
    }


    @Override
    public void onDestroy() {
        // Teardown order: the wake lock, then the location listeners (exceptions ignored, for
        // example when getGPS never set lm), then the looper so that the pool thread leaves
        // Looper.loop, then both timers, then the pool.
        super.onDestroy();
        releaseWakeLock();

        try {
            lm.removeUpdates(locationListener);
            lm.removeGpsStatusListener(statusListener);
        } catch (Exception e) {

        }
        // Quitting the looper is what frees the pool thread, since shutdown alone does not end a
        // task blocked in Looper.loop.
        if (mGpsLooper != null) {
            mGpsLooper.quit();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (newCachedThreadPool != null && !newCachedThreadPool.isShutdown()) {
            newCachedThreadPool.shutdown();
        }
        // Only the toast codes and 100 are removed; pending 101 or 201 messages still run after
        // destroy against the static state.
        handler.removeMessages(1);

        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(100);
        manager.cancel(ID);
        stopSelf();
    }


    /**
     * checkCallingOrSelfPermission also counts this app's own grants, so outside an IPC call it
     * reports the app's own permission.
     */
    public boolean checkFineLocationPermission() {
        String permission = "android.permission.ACCESS_FINE_LOCATION";
        int res = checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    private boolean checkCOARSELocationPermission() {
        String permission = "android.permission.ACCESS_COARSE_LOCATION";
        int res = checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * @getwakeLock 电源锁方法
     * 声明一个PowerManager
     */
    private static void acquireWakeLock() {
        // Acquired only while wakeLock is null, so repeated onCreate calls share one lock.
        // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off, and the tag is the
        // application context's class name.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) statiContext.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, statiContext.getClass().getCanonicalName());
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * @releaseWakeLock 释放电源锁
     */
    private static void releaseWakeLock() {
        // Releases only a held lock and clears the field, so the next onCreate acquires a fresh
        // one.
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }


    /**
     * 往里面添加一组ID
     */
    public static void PutsId(List<Map> taskIds) {
        // Appends every map as given, with no duplicate check; a null list is ignored.
        if (taskIds != null) {

            TaskIdList.addAll(taskIds);

        }
    }

    /**
     * 往里面添加ID
     *
     * @param TaskId
     */
    public static void PutId(String TaskId) {
        // Removes every existing entry with this id, walking backwards so removals do not shift
        // indices not yet visited, then appends one. Example: [A, B, A] with PutId(A) becomes [B,
        // A].
        if (TaskIdList.size() > 0) {
            for (int i = TaskIdList.size() - 1; i >= 0; i--) {
                Map<String, String> m = TaskIdList.get(i);
                if (m.get("TaskId").equals(TaskId)) {
                    TaskIdList.remove(i);
                }
            }
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("TaskId", TaskId);
        TaskIdList.add(map);
    }

    /**
     * 删除TaskId
     *
     * @param TaskId
     */
    public static void DelId(String TaskId) {
        // An empty id is ignored. Otherwise every entry with the id is removed, walking backwards
        // for the same reason as in PutId.
        if (!TaskId.equals("")) {
            if (TaskIdList.size() > 0) {
                for (int i = TaskIdList.size() - 1; i >= 0; i--) {
                    Map<String, String> m = TaskIdList.get(i);
                    if (m.get("TaskId").equals(TaskId)) {
                        TaskIdList.remove(i);
                    }

                }
            }
        }
    }

    private static Criteria getCriteria() {
        // Coarse accuracy and low power, with bearing and altitude required. It is used only with
        // getBestProvider limited to enabled providers.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        criteria.setBearingRequired(true);
        criteria.setAltitudeRequired(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        return criteria;
    }
}
