/*
 * Runs patrol tracking as a class made only of static fields and methods, so all callers share one
 * set of state. onCreate reads the server address, login data and config, posts an ongoing
 * notification, takes a wake lock, starts Baidu location and starts two timers: one uploads stored
 * GPS rows in batches, and one resends patrol points that were queued while offline. Each Baidu
 * fix goes through mListener into LocateCallbacProcessing, which converts it, filters duplicates
 * and jumps, checks work hours, and marks patrol points near the fix as finished. The static
 * handler receives the server's point list and upload replies, shows toasts and notifications, and
 * starts or stops location. onDestroy cancels the timers, the pool, location, the notification and
 * the wake lock.
 */
package com.britelin.spt.mobile.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.service.LocationService;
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
import com.britelin.spt.mobile.entity.GpsInfo;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

import org.json.JSONException;

/**
 * onCreate must run before any other member is used, because it sets context, statiContext, url,
 * locationPreferences and the HTTP client, which the handler, the timers and the location
 * callbacks read without checking for null.
 */
public class PatrolService {

    public static String user_id; // 登录员id
    public static String user_name; // 登录员姓名
    /**
     * Starts as R.string.web_server_url and is replaced by the "host" config entry when
     * DefineDBTools.isSync is true, both in onCreate and again in initConfig; the GPS upload URL
     * and every NetworkUtils call are built from it.
     */
    private static String url; // 请求服务的url
    private static String TAG = PatrolService.class.getSimpleName();
    /**
     * Refilled from GPSPointDBTools.getGPS on each upload tick that has network; only its first
     * ten entries are looked at per tick.
     */
    private static List<GpsInfo> list; // 获取到的gps数据集
    /**
     * Holds exactly the rows packed into the batch now in flight, so that a success reply deletes
     * only those rows from the database; both postGPS callbacks empty it.
     */
    private static List<GpsInfo> copylist; // 对应copy数据集
    /**
     * Set to false when a batch is built and back to true in either postGPS callback, so the
     * upload timer builds no new batch while a request is still pending.
     */
    private static boolean flag = true; // GPS上传标记符
    private static TimerTask task; // GPS上传任务
    private static Timer timer; // 上传线程
    /**
     * Used both as the first delay and as the repeat interval of the GPS upload timer, in
     * milliseconds; initConfig replaces it with GPSFrequency times 1000, so a value of "30" gives
     * 30000.
     */
    private static long period = 20000; // 定位上传时间
    /**
     * Taken from GPSFrequency and then from uploadFrequency when both exist, so uploadFrequency
     * wins; in this class it only appears in the log line of initConfig.
     */
    private static long minTime = 10000;
    private static Long START_TIME = System.currentTimeMillis(); // 获得当前系统时间
    /**
     * mlongitude and mlatitude hold the last fix after conversion by Utils.gcj02_To_Gps84. They
     * are compared with each new fix to drop repeats and serve as the reference point for the jump
     * filter, so they are updated even when a fix is rejected.
     */
    private static double mlongitude = 0; // 记录上一次的经度
    private static double mlatitude = 0; // 记录上一次的纬度
    private static double maltitude = 0; // 记录上一次的海拔
    public static String address = ""; // 记录GPS的地址
    /**
     * Parsed from BDLocation.getTime through DateUtil.strToDate; if parsing fails, the current
     * time is used instead.
     */
    public static Date gpsTime = null; // 记录GPS的时间
    /**
     * Taken from JusApplication in positioning and shared with the handler cases that start or
     * stop location.
     */
    private static LocationService locationService;
    private static OkHttpClient client;
    private static Context context;
    /**
     * Same object as context; both are assigned in onCreate, and the handler and timers read this
     * one.
     */
    private static Context statiContext;
    /**
     * Despite the name, this is a fixed pool of two threads, created in onCreate and shut down in
     * onDestroy; it only runs postGPS.
     */
    private static ExecutorService newCachedThreadPool; // 线程池
    /**
     * staffId and mToken come from the "user_info" preferences; an empty staffId makes
     * setPointList skip the server request, and mToken is passed to each NetworkUtils call.
     */
    private static String staffId;
    private static String mToken;
    private static NotificationManager manager; // 通知
    private static Timer mTimer; // 桩点定时器
    /**
     * The "location" preferences file; its "locationJSON" entry is rewritten on each accepted fix
     * with the converted x and y.
     */
    private static SharedPreferences locationPreferences; // 定位信息存储
    private static SharedPreferences.Editor locationEditor;

    /**
     * Created in onCreate after positioning has started; handler case 201, case 0x65 and the
     * offline branch of LocateCallbacProcessing all write patrol points through it.
     */
    public static PatrolLineDBTools mPatrolLineDBTools;

    // 推送服务通知ID
    public static int TYPE_PATROL_SERVICE = 0x201;
    // 巡护桩点入库
    public static int TYPE_PATROL_POINT = 0x202;

    // 桩点上传
    private static int TYPE_SYNCHRO_POINT = 0x203;

    /**
     * Each entry is a patrol point with the keys longitude, latitude, is_finish, pointName and,
     * while its upload is pending, position. Case 201 fills it; fixes and upload replies change
     * is_finish; the list itself is sent to GaodeMapFragment.
     */
    public static List<JSONObject> mListPoint = new ArrayList<JSONObject>(); // 巡护点集合

    /**
     * Counts finished patrol points: case 201 starts it at the number of points the server reports
     * as complete, and it goes up by one for each point finished afterwards.
     */
    public static int number = 0; // 保存每次上传的index
    public static int locationType = 0; // 判断定位是解除隔离还是界址测量
    /**
     * Number of queued points whose timer upload has not been answered yet. The 5-second timer
     * sets it to the batch size and starts no new batch while it is above zero; each isTimer reply
     * in case 0x65 lowers it by one.
     */
    public static int pointNumber = 0; // 判断桩点上传完成
    /**
     * Size of the current queued batch, used as the denominator of the progress text, for example
     * "2/3".
     */
    private static int pointCount = 0; // 记录桩点上传总数
    private static boolean isWork = false; // 工作时间判断

    // 网策GPS偏移纠正集合
    private static List<GeoPoint> mNetGpsDeviation = new ArrayList<GeoPoint>();

    /**
     * With the defaults, a fix more than 300 away from the reference point counts as a jump, and
     * after 3 counted jumps the latest jump becomes the reference; both values can be replaced by
     * the NetGpsDeviation config.
     */
    private static int deviationMeter = 300; // 偏移纠正距离
    private static int deviationNumber = 3; // 偏移纠正个数
    /**
     * Counts jumps in a row; it is reset to 0 as soon as a fix falls within deviationMeter of the
     * reference.
     */
    private static int deviationIndexNumber = 0; // 偏移纠正计数

    /**
     * Counts location errors reported while there is no network; see the error cases of the
     * handler for how it is reset.
     */
    private static int ErrorNum = 0; // 对与某一个点的定位失败记录

    /**
     * Lon and Lat are the converted coordinates of the last fix that got past the duplicate check,
     * kept as strings; Angle is the raw Baidu direction of that fix.
     */
    public static String Lon = ""; // 记录坐标点
    public static String Lat = ""; // 记录坐标点
    public static String Angle = ""; // 记录偏转角度

    // 定义Wifi关闭委托
    private static IWifiAutoCloseDelegate mWifiAutoCloseDelegate = new WifiAutoCloseDelegate();
    /**
     * True only when the Wi-Fi close delegate reported itself usable in onCreate; mListener then
     * reports each fix outcome to that delegate.
     */
    private static boolean mIsWifiCloseable = false; // wifi自主关闭功能是否开启

    /**
     * Goes up by one per in-hours fix while it is at most filterCount, so with a count of 3 it
     * stops at 4. Handler cases 111, 112 and 113 set it back to 0.
     */
    private static int filterNumber = 0; // 位置点过滤计数器
    private static int filterCount = 3; // 位置点过滤总计数

    /**
     * Checked for null before it is stopped in case 113 and destroyed in onDestroy.
     */
    static MyLocationManager mInstance = null;

    /**
     * Dispatches on msg.what. The cases are: -1 and 1 to 3, toasts only; 4 to 6, location errors;
     * 7, no GPS and no network; 111 and 112, start location; 113, stop location; 201, load the
     * patrol point list; 0x65, result of a point upload. Codes with no case, such as 100, fall
     * through to return false.
     */
    public static Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj must carry the text; a null obj would throw here.
                case -1:
                    T.showShort(statiContext, msg.obj.toString());
                    break;

                case 1:
                    T.showShort(statiContext, "不在工作时间范围内！");
                    break;
                case 2:
                    T.showShort(statiContext, "不在保护区范围内！");
                    break;
                case 3:
                    T.showShort(statiContext, "没有签到，暂时无法上传gps数据！");
                    break;
                // Cases 4, 5 and 6 differ only in their toast. With network, location is restarted
                // through positioning if it has stopped; without network, the failure is counted
                // instead.
                case 4:
                    T.showShort(statiContext, "服务端网络定位失败!");
                    // 开启
                    if (NetworkUtils.isNetworkConnected(statiContext)) {
                        // 判断定位服务是否开启
                        if (!locationService.isStarted()) {
                            positioning();
                        }
                    } else {
                        // Three such failures with no network between them, for example codes 4, 6
                        // and 5, bring ErrorNum to 3; it is then set back to 0 and message 112 is
                        // sent to PatrolMainActivity. Any restart through 111, 112 or 113 also
                        // clears the count.
                        ErrorNum++;
                        if (ErrorNum >= 3) {
                            ErrorNum = 0;
                            PatrolMainActivity.mHandler
                                    .sendEmptyMessage(112);
                        }
                    }
                    break;
                case 5:
                    T.showShort(statiContext,
                            "网络不通导致定位失败，请检查网络是否通畅！");
                    // 开启
                    if (NetworkUtils.isNetworkConnected(statiContext)) {
                        // 判断定位服务是否开启
                        if (!locationService.isStarted()) {
                            positioning();
                        }
                    } else {
                        ErrorNum++;
                        if (ErrorNum >= 3) {
                            ErrorNum = 0;
                            PatrolMainActivity.mHandler
                                    .sendEmptyMessage(112);
                        }
                    }
                    break;
                case 6:
                    T.showShort(statiContext,
                            "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机！");
                    // 开启
                    if (NetworkUtils.isNetworkConnected(statiContext)) {
                        // 判断定位服务是否开启
                        if (!locationService.isStarted()) {
                            positioning();
                        }
                    } else {
                        ErrorNum++;
                        if (ErrorNum >= 3) {
                            ErrorNum = 0;
                            PatrolMainActivity.mHandler
                                    .sendEmptyMessage(112);
                        }
                    }
                    break;
                // Only hands the text to sendGPSInfo; no location is stored or uploaded for this
                // fix.
                case 7:
                    String info = "请打开网络或GPS";
                    sendGPSInfo(info);
                    break;
                // Both codes reset the error and filter counters, mark the stored location JSON
                // with locationType 1, and then start Baidu location with its default options, but
                // only if it is not already running.
                case 111:
                case 112:
                    ErrorNum = 0;
                    filterNumber = 0;

                    SharedPreferences locationPreferences = statiContext
                            .getSharedPreferences("location",
                                    statiContext.MODE_PRIVATE);
                    // 1.获取json字符串
                    String locationJSON = locationPreferences.getString(
                            "locationJSON", "");
                    JSONObject jsonObject = JSON.parseObject(locationJSON);
                    // JSON.parseObject reads the string saved by earlier fixes; locationType is
                    // written back so later readers of "locationJSON" can see it.
                    jsonObject.put("locationType", 1);
                    // 2.获取sharedpreference操作者
                    SharedPreferences.Editor locationEditor = locationPreferences
                            .edit();
                    // 3.存储jsonObject
                    locationEditor.putString("locationJSON",
                            jsonObject.toJSONString());
                    // 4.提交
                    locationEditor.commit();

                    // 启动定位
                    if (locationService != null) {
                        // Unlike positioning, this path does not register mListener again; it
                        // relies on the listener registered earlier.
                        if (!locationService.isStarted()) {
                            locationService
                                    .setLocationOption(locationService
                                            .getDefaultLocationClientOption());
                            locationService.start();
                        }
                    }
                    break;
                // Stops Baidu location and mInstance independently; the counters are reset only
                // when something was actually running.
                case 113:
                    // 关闭定位
                    if (locationService != null) {
                        if (locationService.isStarted()) {
                            locationService.stop();
                            filterNumber = 0;
                            ErrorNum = 0;
                        }
                    }
                    if (mInstance != null) {
                        if (mInstance.isStart()) {
                            mInstance.stop();
                            filterNumber = 0;
                            ErrorNum = 0;
                        }
                    }
                    break;
                // msg.obj is read as a JSONArray of server point objects. Each one is copied to
                // the local key names: polygonGid becomes id, lon becomes longitude, lat becomes
                // latitude, isComplete becomes is_finish, and so on. Each is also stamped with
                // today's date in "yyyy-MM-dd" form.
                case 201:
                    number = 0;
                    mListPoint.clear();
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd");
                    String date = sdf.format(new Date());
                    // A null or empty array leaves mListPoint empty and the stored points
                    // untouched, but message 0x14 is still sent below.
                    JSONArray jsonObjectList = (JSONArray) msg.obj;

                    if (jsonObjectList != null && jsonObjectList.size() > 0) {
                        JSONObject jsonObject1 = null;

                        // Stored points are deleted only after a non-empty list has arrived, so
                        // they are replaced in full rather than merged.
                        mPatrolLineDBTools.deletePoint(statiContext);
                        for (int i = 0; i < jsonObjectList.size(); i++) {
                            jsonObject1 = jsonObjectList.getJSONObject(i);
                            jsonObject1.put("id",
                                    jsonObject1.getString("polygonGid"));
                            jsonObject1.put("longitude",
                                    jsonObject1.getString("lon"));
                            jsonObject1.put("latitude",
                                    jsonObject1.getString("lat"));
                            jsonObject1.put("time", date);
                            jsonObject1.put("is_finish",
                                    jsonObject1.getInteger("isComplete"));
                            // Example: five points, two of which have isComplete above zero, give
                            // number 2 after the loop.
                            if (jsonObject1.getInteger("isComplete") > 0) {
                                number++;
                            }
                            jsonObject1.put("regoin_number",
                                    jsonObject1.getString("regoinNumber"));
                            jsonObject1.put("point_name",
                                    jsonObject1.getString("pointName"));

                            mListPoint.add(jsonObject1);
                            // Because mListPoint was cleared at the start of this case, index i is
                            // the object just added, so the stored row matches the list entry.
                            mPatrolLineDBTools
                                    .insertPatrolPoint(mListPoint.get(i));
                        }

                        if (number == mListPoint.size()) {
                        }

                    }
                    // Sent on both the empty and the non-empty path, so PatrolMainActivity hears
                    // about each reply to the list request.
                    Message message = Message.obtain();
                    message.what = 0x14;
                    if (PatrolMainActivity.mHandler != null) {
                        PatrolMainActivity.mHandler.sendMessage(message);
                    }

                    break;

                // msg.obj is the JSON that was sent by NetworkUtils.synchroPoint. An isTimer value
                // of 1 marks a resend from the offline queue; 0 marks a live upload started by a
                // fix in LocateCallbacProcessing.
                case 0x65:
                    // 桩点上传
                    JSONObject pointJson = (JSONObject) msg.obj;
                    // 系统版本控制
                    String uuid = statiContext.getResources()
                            .getString(R.string.control_pictures);
                    // 新线程 定时器上传
                    if (pointJson.getInteger("isTimer") == 1) {
                        // Example with three queued points: the replies bring pointNumber to 2,
                        // then 1, and the progress notification shows "2/3" and then "1/3". The
                        // third reply brings it to 0, which shows the "all uploaded" notification
                        // and a toast instead.
                        pointNumber--;
                        // 判断是否还有需要上传的桩点
                        if (pointNumber > 0) {

                            Notification notification = null;

                            // The R.string.control_pictures value only picks the small icon; the
                            // text is the same in every branch.
                            if (uuid.equals("2")) {
                                // 构建一个notification的对象
                                notification = new Notification.Builder(statiContext)
                                        .setOngoing(true)
                                        .setContentTitle("警告")
                                        .setContentText(
                                                "正在上传巡护桩点，请不要进行签到操作" + "\n"
                                                        + "(上传进度：" + pointNumber + "/" + pointCount + ")")
                                        .setWhen(System.currentTimeMillis())// 设置通知时间
                                        .setSmallIcon(R.drawable.icon_spt)
                                        .build();
                            } else if (uuid.equals("11")) {
                                // 构建一个notification的对象
                                notification = new Notification.Builder(statiContext)
                                        .setOngoing(true)
                                        .setContentTitle("警告")
                                        .setContentText(
                                                "正在上传巡护桩点，请不要进行签到操作" + "\n"
                                                        + "(上传进度：" + pointNumber + "/" + pointCount + ")")
                                        .setWhen(System.currentTimeMillis())// 设置通知时间
                                        .setSmallIcon(R.drawable.icon_lnbd)
                                        .build();
                            } else if (uuid.equals("5")) {
                                notification = new Notification.Builder(statiContext)
                                        .setOngoing(true)
                                        .setContentTitle("警告")
                                        .setContentText(
                                                "正在上传巡护桩点，请不要进行签到操作" + "\n"
                                                        + "(上传进度：" + pointNumber + "/" + pointCount + ")")
                                        .setWhen(System.currentTimeMillis())// 设置通知时间
                                        .setSmallIcon(R.drawable.icon_spt)
                                        .build();
                            } else if (uuid.equals("17")) {
                                notification = new Notification.Builder(statiContext)
                                        .setOngoing(true)
                                        .setContentTitle("警告")
                                        .setContentText(
                                                "正在上传巡护桩点，请不要进行签到操作" + "\n"
                                                        + "(上传进度：" + pointNumber + "/" + pointCount + ")")
                                        .setWhen(System.currentTimeMillis())// 设置通知时间
                                        .setSmallIcon(R.drawable.icon_stj)
                                        .build();
                            } else {
                                // 构建一个notification的对象
                                notification = new Notification.Builder(statiContext)
                                        .setOngoing(true)
                                        .setContentTitle("警告")
                                        .setContentText(
                                                "正在上传巡护桩点，请不要进行签到操作" + "\n"
                                                        + "(上传进度：" + pointNumber + "/" + pointCount + ")")
                                        .setWhen(System.currentTimeMillis())// 设置通知时间
                                        .setSmallIcon(R.drawable.icon_linb)
                                        .build();
                            }

                            // Cancelling and then notifying under the same ID replaces the
                            // progress notification in place, so only one progress notice is
                            // shown.
                            NotificationManager manager = (NotificationManager) statiContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            // 开启通知
                            manager.cancel(TYPE_SYNCHRO_POINT);
                            manager.notify(TYPE_SYNCHRO_POINT, notification);
                        } else {
                            // Reached when the last pending reply of the batch arrives.
                            Notification notification = null;

                            if (uuid.equals("2")) {
                                // 构建一个notification的对象
                                notification = new Notification.Builder(statiContext)
                                        .setContentTitle("通知")
                                        .setContentText("桩点已全部上传成功！")
                                        .setWhen(System.currentTimeMillis())// 设置通知时间
                                        .setSmallIcon(R.drawable.icon_spt)
                                        .build();
                            } else if (uuid.equals("5")) {
                                notification = new Notification.Builder(statiContext)
                                        .setContentTitle("通知")
                                        .setContentText("桩点已全部上传成功！")
                                        .setWhen(System.currentTimeMillis())// 设置通知时间
                                        .setSmallIcon(R.drawable.icon_spt)
                                        .build();
                            } else {
                                // 构建一个notification的对象
                                notification = new Notification.Builder(statiContext)
                                        .setContentTitle("通知")
                                        .setContentText("桩点已全部上传成功！")
                                        .setWhen(System.currentTimeMillis())// 设置通知时间
                                        .setSmallIcon(R.drawable.icon_linb)
                                        .build();
                            }

                            NotificationManager manager = (NotificationManager) statiContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            // 开启通知
                            manager.cancel(TYPE_SYNCHRO_POINT);
                            manager.notify(TYPE_SYNCHRO_POINT, notification);
                            Toast.makeText(statiContext,
                                    "桩点已全部上传完成！", Toast.LENGTH_SHORT)
                                    .show();
                        }

                        // 是否需要重新获取巡护点
                        if (NetworkUtils.isNetworkConnected(statiContext)) {
                            // 判断GPS是否开启
                            if (isOPen(statiContext)) {
                                // After a queued batch finishes, the point list is loaded again,
                                // but only when there is network and GPS is on, so that the map
                                // reflects the server's finished states.
                                setPointList();
                            }
                        }

                        // Queued replies end here, so the in-memory and database updates below run
                        // only for live uploads.
                        break;
                    }

                    // Removes "position", the list index stored when the fix matched, before the
                    // object is written to the database.
                    pointJson.put("is_finish", 1);
                    pointJson.remove("position");

                    // 更新内存中的状态
                    if (mListPoint.size() > 0) {
                        for (int i = 0; i < mListPoint.size(); i++) {
                            // Entries are matched by pointName, so every entry with the same name
                            // is marked as finished.
                            if (mListPoint.get(i)
                                    .getString(
                                            "pointName")
                                    .equals(pointJson
                                            .getString(
                                                    "pointName"))) {
                                mListPoint.get(i).put("is_finish", 1);
                            }
                        }
                    }

                    // 更新数据库器
                    mPatrolLineDBTools
                            .updatePatrolPoint(pointJson);

                    // number was already raised for points that were finished offline, so only
                    // live uploads raise it here.
                    number++;
                    // The icon again depends on R.string.control_pictures; the duplicate "11" test
                    // further down is never reached, because the first "11" test catches that
                    // value.
                    Notification notification = null;
                    // 更新通知
                    if (uuid.equals("2")) {
                        notification = new Notification.Builder(statiContext)
                                .setContentTitle("巡护任务")
                                .setContentText("已完成一个点")
                                .setWhen(System.currentTimeMillis())// 设置通知时间
                                .setSmallIcon(R.drawable.icon_spt).build();
                    } else if (uuid.equals("11")) {
                        // 构建一个notification的对象
                        notification = new Notification.Builder(statiContext)
                                .setContentTitle("巡护任务")
                                .setContentText("已完成一个点")
                                .setWhen(System.currentTimeMillis())// 设置通知时间
                                .setSmallIcon(R.drawable.icon_lnbd).build();
                    } else if (uuid.equals("5")) {
                        notification = new Notification.Builder(statiContext)
                                .setContentTitle("巡护任务")
                                .setContentText("已完成一个点")
                                .setWhen(System.currentTimeMillis())// 设置通知时间
                                .setSmallIcon(R.drawable.icon_spt)
                                .build();
                    } else if (uuid.equals("11")) {
                        // 构建一个notification的对象
                        notification = new Notification.Builder(statiContext)
                                .setContentTitle("巡护任务")
                                .setContentText("已完成一个点")
                                .setWhen(System.currentTimeMillis())// 设置通知时间
                                .setSmallIcon(R.drawable.icon_lnbd)
                                .build();
                    } else {
                        // 构建一个notification的对象
                        notification = new Notification.Builder(statiContext)
                                .setContentTitle("巡护任务")
                                .setContentText("已完成一个点")
                                .setWhen(System.currentTimeMillis())// 设置通知时间
                                .setSmallIcon(R.drawable.icon_linb).build();
                    }

                    NotificationManager manager = (NotificationManager) statiContext
                            .getSystemService(Context.NOTIFICATION_SERVICE);

                    // 开启通知
                    int notificationId = (int) System.currentTimeMillis();
                    // The ID comes from the current time in milliseconds, so each finished point
                    // gets its own notification instead of replacing the one before.
                    manager.notify(notificationId, notification);

                    if (number == mListPoint.size()) {
                    }
                    // Pushes the updated list to the map so the finished point is redrawn.
                    sendPointList(mListPoint);
                    break;

            }
            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * The steps run in a fixed order: Wi-Fi delegate, context and url, preferences and login data,
     * service notification, queue timer, config, GPS upload timer, wake lock, location, point
     * database, point list. Later steps read fields set by earlier ones.
     */
    public static void onCreate(final Context mContext,
                                String id, String userName) {
        // 判断wifi管理类是否可用
        if (mWifiAutoCloseDelegate.isUseful(mContext)) {
            // 标记开启wifi关闭功能
            mIsWifiCloseable = true;

            // GPS初始化函数
            mWifiAutoCloseDelegate.initOnServiceStarted(mContext);
        }

        // Must be set before url is read, because the resource lookup and positioning use this
        // field.
        context = mContext;

        // 线上
        url = context.getResources().getString(R.string.web_server_url);

        // 使用配置中的服务地址
        if (DefineDBTools.isSync(context)) {
            // Only a non-null "host" value replaces the resource URL.
            String internalURL = DefineDBTools.getUrl(context, "host");
            if (internalURL != null) {
                url = internalURL;
            }
        }

        // statiContext is the context used by the handler and timers; it must be set before the
        // timer below first runs at delay 0.
        statiContext = context;
        user_id = id;
        user_name = userName;

        // locationPreferences is read by LocateCallbacProcessing on each fix.
        locationPreferences = mContext.getSharedPreferences("location",
                mContext.MODE_PRIVATE);

        // Two threads are enough because flag allows only one batch at a time.
        newCachedThreadPool = Executors.newFixedThreadPool(2);

        client = new OkHttpClient();
        // 获得签到的保存登录信息
        SharedPreferences userPre = statiContext
                .getSharedPreferences("user_info", statiContext.MODE_PRIVATE);
        // Missing entries give empty strings, so a user who has not signed in gets no point list
        // and blank tokens.
        staffId = userPre.getString("user_id", "");
        PatrolService.mToken = userPre.getString("token", "");

        int notificationId = (int) System.currentTimeMillis();
        // Tapping the service notification opens PatrolMainActivity.
        PendingIntent p_intent = PendingIntent.getActivity(mContext, 0,
                new Intent(mContext, PatrolMainActivity.class), 0);

        Notification notification = null;
        // Here the value is parsed as an int, while other places compare it as a string; a value
        // that is not a number would throw NumberFormatException and stop onCreate.
        int uuid = Integer.parseInt(statiContext.getResources()
                .getString(R.string.control_pictures));

        // Only the small icon differs between the branches.
        if (uuid == 2) {
            // 构建一个notification的对象
            notification = new Notification.Builder(mContext)
                    .setOngoing(true)
                    .setContentTitle("巡护定位服务")
                    .setContentText("正在运行中!")
                    .setWhen(System.currentTimeMillis())// 设置通知时间
                    .setContentIntent(p_intent)
                    .setSmallIcon(R.drawable.icon_spt).setTicker(TAG)
                    .build();
        } else if (uuid == 5) {
            // 构建一个notification的对象
            notification = new Notification.Builder(mContext)
                    .setOngoing(true)
                    .setContentTitle("巡护定位服务")
                    .setContentText("正在运行中!")
                    .setWhen(System.currentTimeMillis())// 设置通知时间
                    .setContentIntent(p_intent)
                    .setSmallIcon(R.drawable.icon_spt).setTicker(TAG)
                    .build();
        } else if (uuid == 11) {
            // 构建一个notification的对象
            notification = new Notification.Builder(mContext)
                    .setOngoing(true)
                    .setContentTitle("巡护定位服务")
                    .setContentText("正在运行中!")
                    .setWhen(System.currentTimeMillis())// 设置通知时间
                    .setContentIntent(p_intent)
                    .setSmallIcon(R.drawable.icon_lnbd).setTicker(TAG)
                    .build();
        } else if (uuid == 17) {
            // 构建一个notification的对象
            notification = new Notification.Builder(mContext)
                    .setOngoing(true)
                    .setContentTitle("巡护定位服务")
                    .setContentText("正在运行中!")
                    .setWhen(System.currentTimeMillis())// 设置通知时间
                    .setContentIntent(p_intent)
                    .setSmallIcon(R.drawable.icon_stj).setTicker(TAG)
                    .build();
        } else {
            // 构建一个notification的对象
            notification = new Notification.Builder(mContext)
                    .setOngoing(true)
                    .setContentTitle("巡护定位服务")
                    .setContentText("正在运行中!")
                    .setWhen(System.currentTimeMillis())// 设置通知时间
                    .setContentIntent(p_intent)
                    .setSmallIcon(R.drawable.icon_spt).setTicker(TAG)
                    .build();
        }

        // Kept in a static field so onDestroy can cancel the TYPE_PATROL_SERVICE notification.
        manager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 开启通知服务
        manager.notify(TYPE_PATROL_SERVICE, notification);

        // 桩点自动上传线程
        mTimer = new Timer();
        // mTimer was just assigned, so this check always passes.
        if (mTimer != null) {
            // Runs at once and then every 5000 ms on the timer's own thread, resending points that
            // LocateCallbacProcessing queued in SynchroPoint while offline.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // While replies from the previous batch are still pending, no new batch is
                    // started, so the same queued points are not sent twice at once.
                    if (pointNumber > 0) {
                        return;
                    } else {
                        if (NetworkUtils
                                .isNetworkConnected(statiContext)) {

                            Log.e("桩点提交", "1已弃用");

                            // 获得待上传桩点
                            SynchroPoint synchroPoint = SynchroPoint
                                    .getSynchroPoint();
                            // The rows carry the x, y and taskId keys that the offline branch of
                            // LocateCallbacProcessing stores.
                            List<JSONObject> listSynchroPoint = synchroPoint
                                    .selectPatrolPoint();

                            // 判断是否有待上传桩点
                            if (listSynchroPoint != null
                                    && listSynchroPoint.size() > 0) {
                                // pointCount and pointNumber both start at the batch size; case
                                // 0x65 counts pointNumber down to zero.
                                pointCount = listSynchroPoint.size(); // 记录桩点数量
                                pointNumber = listSynchroPoint.size();

                                // 系统版本控制
                                String uuid = statiContext.getResources()
                                        .getString(
                                                R.string.control_pictures);

                                // All points in the batch are sent at once. The progress
                                // notification is posted under TYPE_SYNCHRO_POINT before each
                                // send, so it shows the full count until replies start to arrive.
                                for (int j = 0; j < listSynchroPoint.size(); j++) {
                                    Notification notification = null;
                                    if (uuid.equals("2")) {
                                        // 构建一个notification的对象
                                        notification = new Notification.Builder(
                                                statiContext)
                                                .setOngoing(true)
                                                .setContentTitle("警告")
                                                .setContentText(
                                                        "正在上传巡护桩点，请不要进行签到操作"
                                                                + "\n"
                                                                + "(上传进度："
                                                                + pointNumber
                                                                + "/"
                                                                + pointCount
                                                                + ")")
                                                .setWhen(System
                                                        .currentTimeMillis())
                                                // 设置通知时间
                                                .setSmallIcon(
                                                        R.drawable.icon_spt)
                                                .build();

                                    } else if (uuid.equals("11")) {
                                        notification = new Notification.Builder(
                                                statiContext)
                                                .setOngoing(true)
                                                .setContentTitle("警告")
                                                .setContentText(
                                                        "正在上传巡护桩点，请不要进行签到操作"
                                                                + "\n"
                                                                + "(上传进度："
                                                                + pointNumber
                                                                + "/"
                                                                + pointCount
                                                                + ")")
                                                .setWhen(System
                                                        .currentTimeMillis())
                                                // 设置通知时间
                                                .setSmallIcon(
                                                        R.drawable.icon_lnbd)
                                                .build();
                                    } else if (uuid.equals("5")) {
                                        notification = new Notification.Builder(
                                                statiContext)
                                                .setOngoing(true)
                                                .setContentTitle("警告")
                                                .setContentText(
                                                        "正在上传巡护桩点，请不要进行签到操作"
                                                                + "\n"
                                                                + "(上传进度："
                                                                + pointNumber
                                                                + "/"
                                                                + pointCount
                                                                + ")")
                                                .setWhen(System
                                                        .currentTimeMillis())
                                                // 设置通知时间
                                                .setSmallIcon(
                                                        R.drawable.icon_spt)
                                                .build();

                                    } else if (uuid.equals("17")) {
                                        notification = new Notification.Builder(
                                                statiContext)
                                                .setOngoing(true)
                                                .setContentTitle("警告")
                                                .setContentText(
                                                        "正在上传巡护桩点，请不要进行签到操作"
                                                                + "\n"
                                                                + "(上传进度："
                                                                + pointNumber
                                                                + "/"
                                                                + pointCount
                                                                + ")")
                                                .setWhen(System
                                                        .currentTimeMillis())
                                                // 设置通知时间
                                                .setSmallIcon(
                                                        R.drawable.icon_stj)
                                                .build();

                                    } else {
                                        notification = new Notification.Builder(
                                                statiContext)
                                                .setOngoing(true)
                                                .setContentTitle("警告")
                                                .setContentText(
                                                        "正在上传巡护桩点，请不要进行签到操作"
                                                                + "\n"
                                                                + "(上传进度："
                                                                + pointNumber
                                                                + "/"
                                                                + pointCount
                                                                + ")")
                                                .setWhen(System
                                                        .currentTimeMillis())
                                                // 设置通知时间
                                                .setSmallIcon(
                                                        R.drawable.icon_linb)
                                                .build();

                                    }

                                    // Posting under the same ID replaces the previous progress
                                    // notice rather than stacking them.
                                    NotificationManager manager = (NotificationManager) statiContext
                                            .getSystemService(Context.NOTIFICATION_SERVICE);
                                    manager.notify(TYPE_SYNCHRO_POINT,
                                            notification);

                                    // 定义要上传的桩点
                                    JSONObject pointJson = listSynchroPoint
                                            .get(j);

                                    // A fresh payload is built from the stored x and y with
                                    // isTimer set to 1. It has no pointName, which is fine,
                                    // because the isTimer branch of case 0x65 ends before any
                                    // pointName lookup.
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("taskId", pointJson.get("taskId"));
                                    jsonObject.put("isTimer", 1);
                                    jsonObject.put("longitude", pointJson.get("x"));
                                    jsonObject.put("latitude", pointJson.get("y"));

                                    // The reply is posted to handler and processed as case 0x65;
                                    // the row's own taskId is used, not the current one in
                                    // preferences.
                                    NetworkUtils.synchroPoint(statiContext, jsonObject,
                                            jsonObject.getString("taskId"), url, handler, mToken);
                                    Log.e("PatrolService", "同步数量" + (j + 1));
                                }
                            }

                        }
                    }
                }
            }, 0, 5000L);
        }

        // initConfig must come before setData, because setData schedules its timer with period,
        // which initConfig may change.
        initConfig();
        setData();

        // 获得电源锁
        acquireWakeLock();

        // 初始化定位
        positioning();

        // The point database is opened only after location has started, while case 201 and fixes
        // that match a point write through it.
        mPatrolLineDBTools = new PatrolLineDBTools(
                statiContext);

        // 有网络且已签到时获取巡护点
        if (NetworkUtils
                .isNetworkConnected(statiContext)) {
            // The point list is requested only when network is up and a task ID is stored, meaning
            // the user has signed in.
            if (!TextUtils
                    .isEmpty(SharePreferenceUtils.getTaskID(statiContext))) {
                // 获取数据
                setPointList();
            }
        }
    }

    /**
     * Takes the Baidu LocationService from the application object and registers mListener under
     * the class name as key. It applies the default client options and starts the service only if
     * it is not already running. Handler cases 4, 5 and 6 call it again to restart location.
     */
    public static void positioning() {
        // 获取定位的服务
        locationService = ((JusApplication) context).locationService;
        // 注册监听
        locationService.registerListener(
                PatrolService.class.getName(),
                mListener);

        // 启动定位
        if (!locationService.isStarted()) {
            // Options are set only on a fresh start, so a running service keeps its current
            // options.
            locationService
                    .setLocationOption(locationService
                            .getDefaultLocationClientOption());
            locationService.start();
            Log.e("百度定位", "定位启动成功");
        }

    }

    // 获取巡护点
    public static void setPointList() {
        // Stored points are cleared before the request is made, so with an empty staffId, or a
        // request that fails, no stored points remain.
        PatrolLineDBTools
                .deletePoint(statiContext);

        // handler is passed along so the reply can be delivered to it; case 201 expects a
        // JSONArray of points in msg.obj.
        if (!TextUtils.isEmpty(staffId)) {
            NetworkUtils.getStatusPoints(staffId, url,
                    handler, mToken);
        }

    }

    /**
     * Builds the GPS upload task. Each tick it reads stored GPS rows and packs up to ten rows with
     * positive coordinates into a JSON array. It posts them to /api/patrol/saveGPS/ through
     * postGPS on the pool, and postGPS deletes those rows once the server reports success.
     */
    private static void setData() {
        // 工作人员中上传接口
        task = new TimerTask() {

            @Override
            public void run() {

                // A tick does nothing while a batch is pending or while no task ID is stored.
                if (flag && !TextUtils.isEmpty(SharePreferenceUtils.getTaskID(statiContext))) {
                    // 巡护点签到后才允许GPS上传,判断是否上传数据

                    try {

                        // Without network the rows stay in the database for later ticks; only a
                        // log line is written.
                        boolean network = NetworkUtils.isNetworkConnected(context);

                        // 判断是否有网络
                        if (network) {
                            // 取出GPS数据库的数据
                            list = GPSPointDBTools.getGPS(context);
                            // 保存上传的纪录
                            copylist = new ArrayList<GpsInfo>();

                            if (list != null) {
                                // An empty table sends message 100, which the switch does not
                                // handle, so only the log entry shows it.
                                if (list.size() <= 0) {
                                    // 没数据
                                    handler
                                            .sendEmptyMessage(100);
                                    L.e("my_L", "class PatrolService.task.run:没有GPS数据");
                                } else if (list.size() != 0) {
                                    // 锁死
                                    flag = false;
                                    // 判断点的数量

                                    int size = 0;
                                    // 每次最多上传10个点
                                    if (list.size() >= 10) {
                                        // Example: with 23 stored rows, rows 0 to 9 are sent now.
                                        // Since only sent rows are deleted, the remaining 13 go
                                        // out over the next two ticks, ten and then three.
                                        size = 10;
                                    } else {
                                        size = list.size();
                                    }

                                    // Uses org.json rather than fastjson, so each put can throw
                                    // JSONException, which is caught for each row.
                                    org.json.JSONArray gpsList = new org.json.JSONArray();

                                    for (int i = 0; i < size; i++) {
                                        GpsInfo gpsinfo = list.get(i);
                                        try {
                                            org.json.JSONObject gpsobject = new org.json.JSONObject();
                                            gpsobject.put("userId",
                                                    gpsinfo.getUser_id());
                                            gpsobject.put("sendDate",
                                                    gpsinfo.getTime());
                                            gpsobject.put("lon",
                                                    gpsinfo.getLongitude());
                                            gpsobject.put("lat",
                                                    gpsinfo.getLatitude());
                                            gpsobject.put("alt",
                                                    gpsinfo.getAltitude());
                                            gpsobject.put("taskId",
                                                    gpsinfo.getTask_id());

                                            double x, y;
                                            x = 0;
                                            y = 0;
                                            // x and y stay 0 if the conversion throws
                                            // ClassCastException, so such a row takes the delete
                                            // branch below.
                                            try {
                                                x = Double
                                                        .valueOf(gpsinfo
                                                                .getLongitude());
                                                y = Double
                                                        .valueOf(gpsinfo
                                                                .getLatitude());
                                            } catch (ClassCastException cce) {
                                                Log.e("PatrolService", "经纬度转换失败");
                                                FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "PatrolService",
                                                        "经纬度转换失败", cce.getMessage().toString());
                                            }

                                            // Only rows with both longitude and latitude above
                                            // zero are sent; any other row, for example one with
                                            // longitude 0, is deleted at once and never uploaded.
                                            if (x > 0 && y > 0) {
                                                gpsList.put(gpsobject);
                                                copylist.add(gpsinfo);
                                            } else {
                                                // Deletes one row at a time by wrapping it in its
                                                // own list.
                                                List<GpsInfo> listNULL = new ArrayList<GpsInfo>();
                                                listNULL.add(list.get(i));
                                                GPSPointDBTools.deleteData(context, listNULL);
                                            }

                                        } catch (JSONException e) {
                                            FileUtils.printLog(DateUtil.dateToStr(new Date()), "PatrolService", "：组装json对象",
                                                    e.getMessage());
                                        }
                                    }

                                    // The count logged is the number of rows actually packed,
                                    // after the zero-coordinate rows were dropped.
                                    FileUtils.printLog(DateUtil.dateToStr(new Date()), "PatrolService", "封装"+copylist.size()+ "条的数据", "debug");
                                    //执行上传
                                    String gpsStr = gpsList.toString();
                                    L.e("my_L", gpsList.toString());

                                    if (gpsStr != null && !gpsStr.equals("")) {
                                        client
                                                .newBuilder()
                                                .connectTimeout(10L,
                                                        TimeUnit.SECONDS)
                                                .readTimeout(10L,
                                                        TimeUnit.SECONDS)
                                                .build();
                                        // The whole array, at most ten objects, is sent as one
                                        // JSON body.
                                        RequestBody body = RequestBody
                                                .create(MediaType
                                                                .parse("application/json;charset=UTF-8"),
                                                        gpsStr);
                                        // The path is appended to url, so the configured host
                                        // decides the server.
                                        final Request request = new Request.Builder()
                                                .url(url + "/api/patrol/saveGPS/")
                                                .addHeader(
                                                        "Content-Type",
                                                        "application/json")
                                                .post(body).build();

                                        // postGPS itself queues the call asynchronously, so the
                                        // pool thread returns right away.
                                        newCachedThreadPool
                                                .submit(new Runnable() {
                                                    public void run() {
                                                        postGPS(request);
                                                    }
                                                });

                                    }

                                }
                            }
                        } else {
                            L.e(TAG, "class PatrolService.task.run:网络不可用");
                            FileUtils.printLog(DateUtil.dateToStr(new Date()), "PatrolService", "提交点失败class PatrolService.task.run:网络不可用", "debug");
                        }

                    } catch (Exception e) {
                        FileUtils.printLog(DateUtil.dateToStr(new Date()), "PatrolService", "获取点失败class PatrolService.task.run:", e.toString());
                    }

                }
            }
        };
        // A daemon timer: the first run comes after one period and later runs follow every period,
        // 20 s by default.
        timer = new Timer(true);
        timer.schedule(task, period, period);
    }

    /**
     * Reads config only when DefineDBTools.isSync is true. It sets the location and upload
     * intervals, the server URL, the work-hours flag and the jump-filter thresholds; otherwise the
     * defaults stay in place.
     */
    private static void initConfig() {
        // 时间和网策GPS参数
        if (DefineDBTools.isSync(statiContext)) {
            try {
                List<Configs> gpsFrequency = DefineDBTools
                        .getConfigsByDetailEnName(statiContext, "GPSFrequency");
                if (gpsFrequency != null && gpsFrequency.size() > 0) {
                    String valStr = gpsFrequency.get(0).getVal();
                    // The config value is in seconds, so "15" gives 15000 ms for both minTime and
                    // period.
                    minTime = Long.parseLong(valStr) * 1000;
                    period = Long.parseLong(valStr) * 1000;
                }

                List<Configs> uploadFrequency = DefineDBTools
                        .getConfigsByDetailEnName(statiContext, "uploadFrequency");
                if (uploadFrequency != null && uploadFrequency.size() > 0) {
                    String valStr = uploadFrequency.get(0).getVal();
                    // When both entries exist, uploadFrequency overrides minTime but leaves period
                    // alone.
                    minTime = Long.parseLong(valStr) * 1000;
                }

                // 获取配置中的链接地址
                String internalhostURL = DefineDBTools.getUrl(context, "host");
                // Repeats the host override done in onCreate.
                if (internalhostURL != null) {
                    url = internalhostURL;
                }

                List<Configs> workHoursList = DefineDBTools
                        .getConfigsByDetailEnName(statiContext, "workHours");
                if (workHoursList != null && workHoursList.size() > 0) {
                    // The morning window, from valA, is checked first; the afternoon window, from
                    // valB, is checked only if the morning check fails.
                    isWork = DateUtil
                            .checkDateBond_AM(context, workHoursList
                                    .get(0).getValA());
                }

                // isWork keeps its earlier value, false at start-up, when no workHours config
                // exists.
                if (!isWork && workHoursList != null
                        && workHoursList.size() > 0) {
                    isWork = DateUtil
                            .checkDateBond_PM(context, workHoursList
                                    .get(0).getValB());
                }

                // 网策GPS的偏移纠正
                List<Configs> configsList = DefineDBTools
                        .getConfigsByDetailEnName(statiContext,
                                "NetGpsDeviation");
                if (configsList != null && configsList.size() > 0) {
                    try {
                        // The value gives the distance and valA the count; any parse error is
                        // ignored, so the defaults of 300 and 3 stay.
                        deviationMeter = Integer.valueOf(configsList.get(0).getVal());
                        deviationNumber = Integer.valueOf(configsList.get(0).getValA());
                    } catch (Exception e) {
                    }
                }

                // A NumberFormatException from either frequency entry jumps straight to the catch
                // below and skips the host, work-hours and jump-filter reads.
                L.d(TAG, "设置minTime:" + minTime + ",设置period:"
                        + period);
            } catch (NumberFormatException e) {
                FileUtils.printLog(DateUtil.dateToStr(new Date()), "PatrolService", "设置定位时间与上传时间", e.getMessage());
                e.printStackTrace();
            }

        }
    }


    /**
     * Queues the request on OkHttp; the callbacks run on OkHttp's threads. Whatever the outcome,
     * flag is set back to true and copylist is cleared, so the next tick can build a new batch.
     */
    private static void postGPS(final Request request) {
        client.newCall(request).enqueue(new Callback() {

            public void onFailure(Call call, IOException e) {
                // Rows stay in the database after a failure and are sent again on a later tick.
                if (e != null && e.getMessage() != null) {
                    L.e("my_L", "gps链接请求失败：" + e.getMessage());
                    FileUtils.printLog(DateUtil.dateToStr(new Date()), "PatrolService", "上传GPS数据.onFailure", e + "");
                }
                // Reset even when e has no message, so a failed request cannot block later
                // uploads.
                flag = true;
                if (copylist.size() > 0) {
                    copylist.clear();
                }

            }

            public void onResponse(Call call, Response response)
                    throws IOException {
                // The body is read as a string before parsing, so it can be logged in full if
                // parsing fails.
                final String json = response.body().string();
                L.e("my_L", "上传GPS返回结果：" + json);
                try {
                    org.json.JSONObject obj = new org.json.JSONObject(
                            json);
                    int success = obj.getInt("success");

                    // Only success == 1 deletes the sent rows; any other value, or a missing
                    // "success" key, leaves them for a later retry.
                    if (success == 1) {
                        // 上传成功
                        int number = GPSPointDBTools.deleteData(context,
                                copylist);
                        FileUtils.printLog(DateUtil.dateToStr(new Date()), "PatrolService", "上传GPS删除条数" + number, "成功");
                        L.i("my_L", "GPS数据上传成功");
                    } else {
                        // 上传不成功
                        FileUtils.printLog(DateUtil.dateToStr(new Date()), "PatrolService", "上传GPS数据失败", json);
                    }

                } catch (JSONException e) {
                    FileUtils.printLog(DateUtil.dateToStr(new Date()), "PatrolService", "上传GPS数据失败", e.toString() + "\n" + json);
                    e.printStackTrace();
                } finally {
                    // In the finally block, so flag is reset even when the reply cannot be parsed.
                    flag = true;
                    if (copylist.size() > 0) {
                        copylist.clear();
                    }
                }

            }
        });

    }

    /**
     * Checks only the GPS satellite provider; network location does not count as on.
     */
    public static final boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位判断GPS是否打开
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gps;
    }

    /**
     * Sends a broadcast to the system settings widget provider through a PendingIntent; if the
     * PendingIntent has been cancelled, the exception is only printed.
     */
    public static final void openGPS(Context context) {
        Intent GPSIntent = new Intent();
        GPSIntent.setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
        // The URI and the component name above are what the settings provider receives; they are
        // passed through as they stand.
        GPSIntent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent
                    .getBroadcast(context, 0, GPSIntent, 0)
                    .send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    public static void sendGPSInfo(String info) {
    }

    /**
     * Broadcasts the LOCATION_LOCKDOWN action with x as longitude and y as latitude, exactly as
     * given by the caller.
     */
    private static void sendGPS(LatLng point) {
        Intent intent = new Intent("LOCATION_LOCKDOWN");
        intent.putExtra("x", point.longitude);
        intent.putExtra("y", point.latitude);
        statiContext.sendBroadcast(intent);
    }

    private static void sendDstance(LatLng point) {
        Intent intent = new Intent("LOCATION_distance");
        intent.putExtra("x", point.longitude);
        intent.putExtra("y", point.latitude);
        statiContext.sendBroadcast(intent);
    }

    /**
     * Posts message 0x10 to the map fragment only while its handler exists; the live list itself
     * is passed, not a copy.
     */
    private static void sendPointList(List<JSONObject> list) {
        if (GaodeMapFragment.mMyHandler != null) {
            Message message = Message.obtain();
            message.what = 0x10;
            message.obj = list;
            GaodeMapFragment.mMyHandler.sendMessage(message);
        }
    }

    /**
     * Stops everything onCreate started. It does not reset pointNumber, flag, the jump-filter
     * state or locationPreferences, which keep their values until onCreate runs again.
     */
    public static void onDestroy() {
        if (mInstance != null) {
            mInstance.destory();
        }

        // Cancelling the timers first stops new uploads and resends from starting while the rest
        // is torn down.
        if (timer != null) {
            timer.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }

        // shutdown lets a postGPS already submitted finish; it does not interrupt it.
        if (newCachedThreadPool != null) {
            if (!newCachedThreadPool.isShutdown()) {
                newCachedThreadPool.shutdown();
            }
        }

        // 关闭GPS定位
        if (locationService != null && mListener != null) {
            // stop and unregister share one try, so if stop throws, the listener stays registered.
            try {
                locationService.stop();
                locationService.unregisterListener(
                        PatrolService.class.getName(),
                        mListener);
            } catch (Exception e) {
                FileUtils.printLog(DateUtil.dateToStr(new Date()), "PatrolServer", "onDestroy", e.toString());
            }
        }

        // With client null, a later call to postGPS before onCreate runs again would fail, which
        // is why the timers are cancelled first.
        client = null;
        // A new list is assigned rather than the old one cleared, so a caller still holding the
        // old list keeps its contents.
        mListPoint = new ArrayList<JSONObject>();
        mlongitude = 0;
        mlatitude = 0;
        number = 0;
        // Only the pending toast messages and code 100 are removed; location and upload messages
        // already queued are still delivered.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(100);

        // Only the service notification is cancelled; progress and per-point notifications stay.
        if (manager != null) {
            manager.cancel(TYPE_PATROL_SERVICE);
        }

        // 取消电源锁
        releaseWakeLock();

        Log.e("PatrolService", "PatrolService关闭");
    }

    /**
     * 电源锁
     */
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Handles only Baidu's offline-location result: a successful offline fix goes to
     * LocateCallbacProcessing, and other result types are just logged.
     */
    public static BDAbstractLocationListener MyLocationListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The latitude and longitude locals are not used; LocateCallbacProcessing reads them
            // from location again.
            if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                Log.e("定位:百度定位无网" + DateUtil.dateToStr(new Date()), "经" + location.getLongitude() + "--纬" + location.getLatitude());
                FileUtils.printLog(DateUtil.dateToStr(new Date()), "经" + location.getLongitude(), "纬" + location.getLatitude(), "定位记录", "百度定位无网");
                // 定位结果
                Log.i("baidu_location_result", "offline location success");
                // 纬度
                double latitude = location.getLatitude();
                // 经度
                double longitude = location.getLongitude();
                LocateCallbacProcessing(location);
            } else if (location.getLocType() == BDLocation.TypeOffLineLocationFail) {
                Log.i("baidu_location_result", "offline location fail");

            } else {
                Log.i("baidu_location_result",
                        "location type = " + location.getLocType());
            }
        }
    };


    static double degree = 100;
    /**
     * 监听函数，有新位置时处理定位结果
     */
    private static BDLocationListener mListener = new BDLocationListener() {

        public void onConnectHotSpotMessage(String arg0, int arg1) {

        }

        @Override
        public void onReceiveLocation(final BDLocation location) {
            // With no network the whole callback is skipped, so this listener neither stores nor
            // uploads fixes while offline.
            if (NetworkUtils.isNetworkConnected(context)) {
                Log.e("定位:百度定位有网" + DateUtil.dateToStr(new Date()), "经" + location.getLongitude() + "--纬" + location.getLatitude());
                FileUtils.printLog(DateUtil.dateToStr(new Date()), "经" + location.getLongitude(), "纬" + location.getLatitude(), "定位记录", "百度定位有网");
                // Double.MIN_VALUE is the SDK's marker for a missing coordinate, and such a fix is
                // dropped before any counting.
                if (location.getLongitude() == Double.MIN_VALUE
                        || location.getLatitude() == Double.MIN_VALUE) {
                    // 经纬度无效
                    return;
                }
                if (mIsWifiCloseable) {
                    // Result type 167 is reported to the Wi-Fi delegate as a failure, together
                    // with the Wi-Fi connection state; any other type is reported as a success,
                    // together with mobile-data state. The screen state is passed in both cases.
                    if (location.getLocType() != 167) {
                        mWifiAutoCloseDelegate.onLocateSuccess(
                                PatrolService.context,
                                PowerManagerUtil
                                        .getInstance()
                                        .isScreenOn(
                                                PatrolService.context),
                                NetUtil.getInstance()
                                        .isMobileAva(
                                                PatrolService.context));
                    } else {
                        mWifiAutoCloseDelegate.onLocateFail(PatrolService.context, location.getLocType(),
                                PowerManagerUtil.getInstance().isScreenOn(
                                        PatrolService.context),
                                NetUtil.getInstance().isWifiCon(
                                        PatrolService.context));
                    }
                }

                if (location != null) {
                    // Types 167, 63 and TypeCriteriaException post messages 4, 5 and 6; processing
                    // still goes on to LocateCallbacProcessing, where the zero check usually stops
                    // such a fix.
                    if (location.getLocType() == 167) {
                        // 服务端网络定位失败
                        handler.sendEmptyMessage(4);
                        FileUtils.printLog(DateUtil.dateToStr(new Date()), "百度定位获取错误：", "服务端网络定位失败", "debug");

                    } else if (location.getLocType() == 63) {
                        // 定位错误
                        handler.sendEmptyMessage(5);
                        FileUtils.printLog(DateUtil.dateToStr(new Date()), "百度定位获取错误：", "网络不同导致定位失败，请检查网络是否通畅", "debug");
                    } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                        handler.sendEmptyMessage(6);
                        FileUtils.printLog(DateUtil.dateToStr(new Date()), "百度定位获取错误：", "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机", "debug");
                    }
                }

                // Each fix that passed the MIN_VALUE check is passed on, including the error types
                // above.
                LocateCallbacProcessing(location);
            }
        }
    };

    // 电源锁
    private static void acquireWakeLock() {
        // The lock is created and acquired only once, with no timeout, so it is held until
        // releaseWakeLock runs in onDestroy.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off, so the timers and
            // location callbacks keep firing.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, context
                    .getClass().getCanonicalName());
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }

    }

    /**
     * wakeLock is set to null only after a real release, so a lock that is not held is kept and
     * not created again.
     */
    private static void releaseWakeLock() {
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private static AMapLocationClient mLocationClient = null;
    public static AMapLocationClientOption mLocationOption = null;

    /**
     * Starts an AMap client in high-accuracy mode with a 3-second interval that requests addresses
     * and allows no mock locations; its fixes go to mListener11.
     */
    private static void location() {
        mLocationClient = new AMapLocationClient(context);
        // 设置定位回调监听
        mLocationClient.setLocationListener(mListener11);
        // 初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        // 设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        // 设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        // 设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(3 * 1000);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
    }

    // 高德定位监听
    private static AMapLocationListener mListener11 = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            Log.e("定位:高德定位" + DateUtil.dateToStr(new Date()), "经" + aMapLocation.getLongitude() + "--纬" + aMapLocation.getLatitude());
            // A value below 1 in either coordinate counts as no fix and is only logged.
            if (aMapLocation.getLongitude() < 1 || aMapLocation.getLatitude() < 1) {
                FileUtils.printLog(DateUtil.dateToStr(new Date()), "高德定位最新坐标录入数据库结果异常", "定位记录", "debug");
                return;
            }
            // The AMap coordinates are broadcast as they come; the converted point is only logged,
            // not stored.
            sendGPS(new LatLng(aMapLocation.getLatitude(), aMapLocation
                    .getLongitude()));

            // 转84
            pointXY pointXY = Utils.gcj02_To_Gps84(aMapLocation.getLongitude(), aMapLocation.getLatitude());
            FileUtils.printLog(DateUtil.dateToStr(new Date()), "84高德定位:经" + pointXY.getX(), "纬" + pointXY.getY(), "定位记录", "debug");
        }
    };

    // 标记是否是第一次定位
    private boolean isFirstLoc = true;

    // 处理位置回调
    public static void LocateCallbacProcessing(final BDLocation location) {
        // 1.获取json字符串
        String locationJSON = locationPreferences.getString(
                "locationJSON", "");
        // LocateCallbacProcessing starts here. It reads the saved location JSON, skips zero and
        // repeated fixes, converts the coordinate, stores it and publishes it. With a task ID it
        // then applies the jump filter and work hours and matches patrol points; without one it
        // only records the position.
        final JSONObject jsonObject = JSON.parseObject(locationJSON);

        // With GPS off and no network, message 7 is sent and neither the stored JSON nor the last
        // position changes.
        if (!isOPen(context) && !NetworkUtils.isNetworkConnected(context)) {
            handler.sendEmptyMessage(7);
        } else {
            // 判断经纬度是否为零
            // 重定位
            if (location.getLongitude() < 1 && location.getLatitude() < 1) {
                // Only when both coordinates are below 1 is the fix treated as empty; for example
                // (0.5, 30.2) passes on. Message 102 goes to PatrolMainActivity only while the
                // service is still running.
                if (locationService.isStarted()) {
                    PatrolMainActivity.mHandler
                            .sendEmptyMessage(102);
                    FileUtils.printLog(DateUtil.dateToStr(new Date()), "经纬度为0，重启定位", "定位记录", "debug");
                    Log.e("百度定位", "经纬度为0重启服定位");
                    FileUtils.printLog(DateUtil.dateToStr(new Date()), "百度定位:经纬度为0重启服定位", "定位记录", "debug");
                }
            } else {

                // 转84
                Log.e("百度定位:经" + location.getLongitude(), "纬" + location.getLatitude());


                // All later steps, including the stored JSON, the patrol-point distances and the
                // jump filter, use this converted pointXY.
                pointXY pointXY = Utils.gcj02_To_Gps84(location.getLongitude(), location.getLatitude());
                FileUtils.printLog(DateUtil.dateToStr(new Date()), "84百度定位:经" + pointXY.getX(), "纬" + pointXY.getY(), "定位记录", "debug");

                // An exact repeat of the last converted fix only raises
                // JusApplication.BDServicesNumber and returns.
                if (mlongitude == pointXY.getX()
                        && mlatitude == pointXY.getY()) {
                    // 经纬度和上次定位一样
                    mlongitude = pointXY.getX();
                    mlatitude = pointXY.getY();
                    maltitude = location
                            .getAltitude();
                    JusApplication.BDServicesNumber++;
                    FileUtils.printLog(DateUtil.dateToStr(new Date()), "百度定位经纬度和上次定位的相等，不做更新直接退出：" + JusApplication.BDServicesNumber, "定位记录", "debug");
                    // For example, eleven identical fixes in a row raise the counter to 11, which
                    // is more than 10, so it is set back to 0; the empty block below takes no
                    // further step.
                    if (JusApplication.BDServicesNumber > 10) {
                        JusApplication.BDServicesNumber = 0;
                        if (locationService.isStarted()) {
                        }
                    }
                    return;
                }

                // Any new position resets the repeat counter.
                JusApplication.BDServicesNumber = 0;

                if (maltitude < 1)
                    maltitude = 0;
                // The previous position is saved here, before it is overwritten, because the jump
                // filter measures the new fix against it.
                double lastLongitude = mlongitude;
                double lastLatitude = mlatitude;
                mlongitude = pointXY.getX();
                mlatitude = pointXY.getY();
                maltitude = location.getAltitude();
                try {
                    // If parsing fails, the current time is used, so gpsTime is never left at a
                    // stale earlier value.
                    gpsTime = DateUtil
                            .strToDate(location.getTime());
                } catch (ParseException e) {
                    gpsTime = new Date();
                }

                locationEditor = locationPreferences
                        .edit();
                // Both branches below store the converted longitude as x and the latitude as y,
                // since mlatitude equals pointXY.getY() at this point; they differ only in the
                // text passed to sendGPSInfo.
                jsonObject.remove("x");
                jsonObject.remove("y");

                // 判断解除隔离类型
                if (jsonObject.getInteger("location") == 0) {
                    sendGPSInfo("x坐标："+pointXY.getX()+"\n"+"y坐标："+mlatitude);
                    jsonObject.put("x",
                            pointXY.getX());
                    jsonObject.put("y",
                            mlatitude);

                } else {
                    // 2.x = longitude,y = latitude
                    sendGPSInfo("经度："+pointXY.getX()+"\n"+"纬度："+pointXY.getY());
                    jsonObject.put("x",
                            pointXY.getX());
                    jsonObject.put("y",
                            pointXY.getY());

                }

                // 将json存入sharedpreference，其中是经纬度x、y
                locationEditor.clear();
                // locationEditor.clear() ran just before, so locationJSON is the only key left in
                // the "location" file after each fix.
                locationEditor.putString("locationJSON",
                        jsonObject.toJSONString());
                locationEditor.commit();

                // 发送GPS坐标
                sendGPS(new LatLng(location.getLatitude(), location
                        .getLongitude()));

                // 发送坐标给拍照界面
                if (ForensicsDetailSaveActivity.mHandler != null) {
                    // 设置定位数据
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                            .direction(location.getDirection())
                            .latitude(pointXY.getY())
                            .longitude(pointXY.getX()).build();

                    // The photo screen gets the converted coordinates together with Baidu's radius
                    // and direction, while the LOCATION_LOCKDOWN broadcast just above carries the
                    // unconverted values.
                    Message message = new Message();
                    message.what = 0x63;
                    message.obj = locData;
                    ForensicsDetailSaveActivity.mHandler
                            .sendMessage(message);
                }

                // 取坐标点和偏转角度
                Lon = pointXY.getX() + "";
                Lat = pointXY.getY() + "";
                // Direction is stored as given by the SDK, clockwise from 0 to 360.
                Angle = location.getDirection() + "";

                // Without a task ID, the else branch further down runs instead, and no patrol
                // point is checked.
                try {
                    // 判断工作
                    if (!TextUtils
                            .isEmpty(SharePreferenceUtils
                                    .getTaskID(statiContext))) {

                        // 添加GPS数据偏更正
                        // 上一个坐标点
                        if (lastLongitude > 0 && lastLatitude > 0) {

                            // The jump filter runs only when a previous position exists, which
                            // means both coordinates are above zero.
                            TransPoint point = null;

                            // 取偏移纠正
                            if (deviationIndexNumber >= deviationNumber) {
                                // Once deviationNumber jumps in a row have been counted, the
                                // latest jump becomes the reference; otherwise the last position
                                // is the reference, which after a jump is that jump point.
                                GeoPoint geoPoint = mNetGpsDeviation
                                        .get(mNetGpsDeviation.size() - 1);
                                point = new TransPoint(
                                        geoPoint.getLongitude(), geoPoint
                                        .getLatitude());
                            } else {
                                point = new TransPoint(lastLongitude,
                                        lastLatitude);
                            }

                            // 计算与参考点之间的距离
                            double distanceNumber = GPSUtils
                                    .getLongDistance(point.getY(),
                                            point.getX(), pointXY.getY(), pointXY
                                                    .getX());

                            // 偏移大于纠正距离
                            if (distanceNumber > deviationMeter) {
                                // 判断上一次点是否为偏移点
                                for (int i = 0; i < mNetGpsDeviation
                                        .size(); i++) {
                                    // A fix equal to a jump already stored returns without being
                                    // counted again.
                                    GeoPoint geoPoint = mNetGpsDeviation
                                            .get(i);
                                    if (geoPoint.getLongitude() == pointXY.getX()
                                            && geoPoint.getLatitude() == pointXY.getY()) {
                                        // 和上此经纬度相等
                                        mlongitude = pointXY.getX();
                                        mlatitude = pointXY.getY();
                                        maltitude = location
                                                .getAltitude();
                                        FileUtils.printLog(DateUtil.dateToStr(new Date()), "位置偏移与上次定位的经纬度相等，不做比较直接退出", "定位记录", "debug");
                                        return;
                                    }
                                }

                                // Example with the defaults: fix A is accepted. Fix B is 500 away,
                                // so it is counted (deviationIndexNumber 1), stored, made the last
                                // position, and the method returns. Fix C, 20 from B, is within
                                // 300 and clears the filter state, and processing goes on.
                                deviationIndexNumber++;
                                mNetGpsDeviation.add(new GeoPoint(
                                        pointXY.getY(), pointXY.getX()));

                                // 第N次位置更新
                                mlongitude = pointXY.getX();
                                mlatitude = pointXY.getY();
                                maltitude = location.getAltitude();
                                FileUtils.printLog(DateUtil.dateToStr(new Date()), "位置偏移米数：" + distanceNumber, "定位记录", "debug");
                                return;
                            } else {
                                // One fix in range clears both the counter and the stored jumps.
                                deviationIndexNumber = 0;
                                // 清空list
                                mNetGpsDeviation.clear();
                            }

                        }

                        // 添加上传工作时间
                        WorkDBTools.getStatus(context);

                        // 工作时间
                        List<Configs> workHoursList = DefineDBTools
                                .getConfigsByDetailEnName(statiContext, "workHours");
                        // Work hours are checked again on each fix, with the morning window first
                        // and then the afternoon one. With no workHours config, isWork keeps its
                        // earlier value, false by default, so every fix would stop at message 1.
                        if (workHoursList != null && workHoursList.size() > 0) {
                            isWork = DateUtil
                                    .checkDateBond_AM(context, workHoursList
                                            .get(0).getValA());
                        }

                        if (!isWork && workHoursList != null
                                && workHoursList.size() > 0) {
                            isWork = DateUtil
                                    .checkDateBond_PM(context,
                                            workHoursList.get(0)
                                                    .getValB());
                        }

                        // Outside work hours, the fix is kept as the last position, but no patrol
                        // point is checked.
                        if (!isWork) {
                            handler.sendEmptyMessage(1);
                            mlongitude = pointXY.getX();
                            mlatitude = pointXY.getY();
                            maltitude = location.getAltitude();
                            return;
                        } else {
                            // A converted coordinate of exactly 1.0 skips the point check but is
                            // still recorded, in the else branch further down.
                            if (pointXY.getX() != 1.0
                                    && pointXY.getY() != 1.0) {
                                double distance = 0;
                                // Counts at most to filterCount plus one and is not read further
                                // on in this method.
                                if (filterNumber <= filterCount) {
                                    filterNumber++;
                                }

                                // Each patrol point is measured against the fix with
                                // GPSUtils.DistanceOfTwoPoints, in latitude, longitude order; the
                                // list's string coordinates are parsed as doubles, so a missing
                                // value throws and is caught by the outer catch.
                                for (int i = 0; i < mListPoint.size(); i++) {
                                    // 计算距离
                                    distance = GPSUtils
                                            .DistanceOfTwoPoints(
                                                    pointXY.getY(),
                                                    pointXY.getX(),
                                                    Double.parseDouble(mListPoint
                                                            .get(i)
                                                            .getString(
                                                                    "latitude")),
                                                    Double.parseDouble(mListPoint
                                                            .get(i)
                                                            .getString(
                                                                    "longitude")));
                                    final JSONObject jsonObject2 = mListPoint
                                            .get(i);
                                    // A point matches when it is within 100.0 and not yet
                                    // finished. Its list index is kept in "position" until the
                                    // upload reply removes it.
                                    if (distance <= 100.0
                                            && jsonObject2
                                            .getInteger("is_finish") == 0) {

                                        // 保存地图桩点位置

                                        jsonObject2.put("position", i);

                                        // 上传点信息,上传成功后更新
                                        if (NetworkUtils
                                                .isNetworkConnected(context)) {

                                            // The point is marked as finished in memory before the
                                            // upload, so later fixes near it do not send it again
                                            // while the reply is pending.
                                            jsonObject2.put("is_finish", 1);
                                            // 更新内存中的状态
                                            if (mListPoint.size() > 0) {
                                                // Every entry sharing the pointName is marked, just
                                                // as case 0x65 does.
                                                for (int p = 0; p < mListPoint
                                                        .size(); p++) {
                                                    if (mListPoint
                                                            .get(p)
                                                            .getString(
                                                                    "pointName")
                                                            .equals(jsonObject2
                                                                    .getString("pointName"))) {
                                                        mListPoint
                                                                .get(p)
                                                                .put("is_finish",1);
                                                    }
                                                }
                                            }

                                            // 上传桩点
                                            if (handler != null) {
                                                // isTimer 0 sends the reply through the live branch
                                                // of case 0x65, which updates the database, raises
                                                // number and posts the notification.
                                                jsonObject2.put("isTimer", 0);
                                                NetworkUtils.synchroPoint(context, jsonObject2, SharePreferenceUtils.getTaskID(context), url, handler, mToken);
                                            }

                                        } else {

                                            // Offline, the point is finished locally at once:
                                            // memory, the database, number, a notification and the
                                            // map are updated here, and the point is queued for
                                            // the resend timer.
                                            jsonObject2.put("is_finish", 1);

                                            // 更新内存中的状态
                                            if (mListPoint.size() > 0) {
                                                for (int p = 0; p < mListPoint
                                                        .size(); p++) {
                                                    if (mListPoint
                                                            .get(p)
                                                            .getString(
                                                                    "pointName")
                                                            .equals(jsonObject2
                                                                    .getString("pointName"))) {
                                                        mListPoint
                                                                .get(p)
                                                                .put(
                                                                        "is_finish",
                                                                        1);
                                                    }
                                                }
                                            }

                                            // 更新数据库器
                                            mPatrolLineDBTools
                                                    .updatePatrolPoint(jsonObject2);
                                            // number counts the point here because, without
                                            // network, no 0x65 reply will come to count it.
                                            number++;
                                            Notification notification = null;

                                            // 系统版本控制
                                            String uuid = statiContext
                                                    .getResources()
                                                    .getString(
                                                            R.string.control_pictures);
                                            // 更新通知
                                            if (uuid.equals("2")) {
                                                notification = new Notification.Builder(
                                                        statiContext)
                                                        .setContentTitle("巡护任务")
                                                        .setContentText("已完成一个点")
                                                        .setWhen(System
                                                                .currentTimeMillis())
                                                        .setSmallIcon(
                                                                R.drawable.icon_spt)
                                                        .build();
                                            } else if (uuid.equals("11")) {
                                                notification = new Notification.Builder(
                                                        statiContext)
                                                        .setContentTitle("巡护任务")
                                                        .setContentText("已完成一个点")
                                                        .setWhen(System
                                                                .currentTimeMillis())
                                                        .setSmallIcon(
                                                                R.drawable.icon_lnbd)
                                                        .build();
                                            } else if (uuid.equals("5")) {
                                                notification = new Notification.Builder(
                                                        statiContext)
                                                        .setContentTitle("巡护任务")
                                                        .setContentText("已完成一个点")
                                                        .setWhen(System
                                                                .currentTimeMillis())
                                                        .setSmallIcon(
                                                                R.drawable.icon_spt)
                                                        .build();
                                            } else if (uuid.equals("17")) {
                                                notification = new Notification.Builder(
                                                        statiContext)
                                                        .setContentTitle("巡护任务")
                                                        .setContentText("已完成一个点")
                                                        .setWhen(System
                                                                .currentTimeMillis())
                                                        .setSmallIcon(
                                                                R.drawable.icon_stj)
                                                        .build();
                                            } else {
                                                // 构建一个notification的对象
                                                notification = new Notification.Builder(
                                                        statiContext)
                                                        .setContentTitle("巡护任务")
                                                        .setContentText("已完成一个点")
                                                        .setWhen(System
                                                                .currentTimeMillis())
                                                        .setSmallIcon(
                                                                R.drawable.icon_linb)
                                                        .build();
                                            }

                                            NotificationManager manager = (NotificationManager) statiContext
                                                    .getSystemService(Context.NOTIFICATION_SERVICE);

                                            // 开启通知
                                            int notificationId = (int) System
                                                    .currentTimeMillis();
                                            // The ID comes from the current time, so each point
                                            // finished offline gets its own notification.
                                            manager.notify(notificationId,
                                                    notification);

                                            // The map is updated at once with the locally finished
                                            // point.
                                            sendPointList(mListPoint);

                                            JSONObject pointJson = new JSONObject();
                                            pointJson
                                                    .put("x",
                                                            jsonObject2
                                                                    .getDouble("longitude"));
                                            pointJson
                                                    .put("y",
                                                            jsonObject2
                                                                    .getDouble("latitude"));
                                            pointJson
                                                    .put("taskId",
                                                            SharePreferenceUtils
                                                                    .getTaskID(statiContext));
                                            // The queued row holds x, y and the current task ID,
                                            // which is what the 5-second timer in onCreate reads
                                            // back and sends once there is network.
                                            SynchroPoint.getSynchroPoint().insertPatrolPoint(pointJson);

                                        }

                                    }
                                }

                                // 是否全部点击
                                if ((mListPoint.size() - number) == 0) {

                                }

                                // 记录最新经纬度
                                mlongitude = pointXY.getX();
                                // The new fix is kept as the last position after all patrol points
                                // have been checked.
                                mlatitude = pointXY.getY();

                                // 记录海拔
                                if (location.getAltitude() == Double.MIN_VALUE) {
                                    // Double.MIN_VALUE from the SDK means no altitude, so 0.0 is
                                    // stored instead.
                                    maltitude = 0.0;
                                } else {
                                    maltitude = location
                                            .getAltitude();
                                }

                            } else {
                                // Reached only by the exact 1.0 case; the position is recorded
                                // without any point check.
                                mlongitude = pointXY.getX();
                                mlatitude = pointXY.getY();

                                // 记录海拔
                                maltitude = location
                                        .getAltitude();
                            }

                        }
                    } else {
                        // Without a task ID, getRunningTasks(1) gives the top task, and its top
                        // activity decides whether to stay silent or show message 3.
                        final ActivityManager am = (ActivityManager) statiContext
                                .getSystemService(Context.ACTIVITY_SERVICE);
                        final List<ActivityManager.RunningTaskInfo> taskInfos = am
                                .getRunningTasks(1);
                        if (taskInfos != null && !taskInfos.isEmpty()) {
                            final String cmpNameTemp = taskInfos.get(0).topActivity
                                    .toString();
                            // If the top activity name contains any of these names, the method
                            // returns without toast 3 and without setting the last position again;
                            // it was already set before the try.
                            if (cmpNameTemp
                                    .contains("PatrolMainActivity")
                                    || cmpNameTemp
                                    .contains("SeedCollectionActivity")
                                    || cmpNameTemp
                                    .contains("NurtureWorkActivity")
                                    || cmpNameTemp
                                    .contains("SmallCassSurveyActivity")
                                    || cmpNameTemp
                                    .contains("BatchUploadActivity")
                                    || cmpNameTemp
                                    .contains("MinimalGroupActivity")
                                    || cmpNameTemp
                                    .contains("PopulationSurveyActivity")
                                    || cmpNameTemp
                                    .contains("PopulationShowHistoryActivity")
                                    || cmpNameTemp
                                    .contains("PopulationBatchUploadActivity")) {
                                return;
                            }
                        }

                        // 记录GPS点
                        handler.sendEmptyMessage(3);
                        // Outside those screens, toast 3 is shown and the fix is recorded, but
                        // nothing is uploaded.
                        mlongitude = pointXY.getX();
                        mlatitude = pointXY.getY();
                        maltitude = location.getAltitude();
                    }
                } catch (Exception e) {
                    // Any exception in the block is only logged; mlongitude and mlatitude were
                    // already set to the new fix before the try, so they keep it.
                    FileUtils.printLog(DateUtil.dateToStr(new Date()), "PatrolService：定位数据保存错误：", e.toString(), "debug");
                }

            }
        }
    }

}
