/*
 * Hosts the main map screen: a local HTML page in a WebView draws most layers, and an AMap MapView
 * handles measuring, navigation lines and marker pop-ups. Java and the page talk through
 * AppInterface. Java calls page functions by loading javascript: URLs on the UI thread, and calls
 * from the page come back into AppInterface, where most of them become messages on the static
 * MyHandler. MyHandler is the hub where server replies, timer ticks and page requests update
 * views, local LitePal tables and the static lists that other screens read. initFindView runs
 * once, after onAttach has stored the activity, because almost every step reads mActivity,
 * mMyHandler or the login preferences that initData loads. Patrol distance and elapsed time come
 * from location broadcasts and a one-second repost loop, and the distance is kept per user and per
 * day in shared preferences.
 */
package com.britelin.spt.mobile.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.baidu.location.service.Utils;
import com.britelin.digi.util.GeoPoint;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.CallWarningActivity;
import com.britelin.spt.mobile.activity.CollectionTask.CollectionTaskActivity;
import com.britelin.spt.mobile.activity.DataManagementActivity;
import com.britelin.spt.mobile.activity.EdilonlatGotoActivity;
import com.britelin.spt.mobile.activity.ElectronicNetBar.AlarmlnFormationDetailActivity;
import com.britelin.spt.mobile.activity.Fire.FireEventhandingActivity;
import com.britelin.spt.mobile.activity.Fire.FireEventsReportedActivity;
import com.britelin.spt.mobile.activity.Fire.VideoMainActivity;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.Icon;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.InvestigationMonitoringSubmitActivity;
import com.britelin.spt.mobile.activity.MapTypeActivity;
import com.britelin.spt.mobile.activity.NavigationInterfaceActivity;
import com.britelin.spt.mobile.activity.NewEventActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.PatrolMenuActivity;
import com.britelin.spt.mobile.activity.Pest.TaskDetailsActivity;
import com.britelin.spt.mobile.activity.Pest.UpDetailsActivity;
import com.britelin.spt.mobile.activity.PopulationSurveActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.ApplyFlight.FlyApplyActivity;
import com.britelin.spt.mobile.activity.infraredTask.BDMapActivity;
import com.britelin.spt.mobile.activity.sssActivity;
import com.britelin.spt.mobile.adapter.AlarmAdapter;
import com.britelin.spt.mobile.adapter.CallWarningAdapter;
import com.britelin.spt.mobile.adapter.CompletePointsAdapter;
import com.britelin.spt.mobile.animation.NumberProgressBar;
import com.britelin.spt.mobile.animation.OnProgressBarListener;
import com.britelin.spt.mobile.compass.View.Mi;
import com.britelin.spt.mobile.compass.View.Mi_blue;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.PatrolLineDBTools;
import com.britelin.spt.mobile.db.WorkDBTools;
import com.britelin.spt.mobile.dialog.LhSelectDateDialog;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.entity.CulturalRelics;
import com.britelin.spt.mobile.entity.GPSForm;
import com.britelin.spt.mobile.entity.InformationTable;
import com.britelin.spt.mobile.entity.MapMarkTable;
import com.britelin.spt.mobile.entity.PatrolLineTable;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.utils.AMapUtil;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.GPSUtils;
import com.britelin.spt.mobile.utils.ImageUtils;
import com.britelin.spt.mobile.utils.JusApplication;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SharePreferenceUtils;
import com.britelin.spt.mobile.utils.ViewUtils;
import com.britelin.spt.mobile.utils.pointXY;
import flower.dfj.com.myapplication.YunlinCamera.YlcameraActivity;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;

/**
 * 地图界面
 */
public class GaodeMapFragment extends SupportMapFragment implements View.OnClickListener, LocationSource, AMap.OnMapClickListener, AMap.OnMarkerClickListener, LhSelectDateDialog.OnSelectDateListener {
    /**
     * Static count of patrol points whose isComplete is above 0. Handler case 201 resets and
     * recounts it, and case 203 sets it back to 0; other classes can read it through the class
     * name.
     */
    public static int number = 0;

    /**
     * Flag consumed by handler case 26: when it is true, that case clears it and draws today's
     * stored GPS track once from the local table.
     */
    public static boolean isGPSqidong = false;

    // 接口
    public static AppInterface appInterface;
    /**
     * Static so that AppInterface, timers and code outside this class can post to it. initData
     * creates it on the UI thread and onDestroy sets it to null, so anyone who posts after that
     * must check for null first, as onResume does.
     */
    public static Handler mMyHandler;

    /**
     * Inflated on the first onCreateView and then reused, so later calls return the same view
     * without initialising again.
     */
    public View view;

    // 地图相关
    private AMap aMap;
    private MapView mapView;
    /**
     * Centre taken from the centrePoint config in initMap; it is set only when both of its
     * coordinates are positive.
     */
    private LatLng mCenterPoint;
    private LatLng mLatLng;
    /**
     * The single marker for the user's own position; changedLocation removes the old one before it
     * adds the next.
     */
    private Marker mLocationPointMarker;
    /**
     * Destination marker for navigation, replaced by drawPoint and removed when navigation stops.
     */
    private Marker navigationMarker;
    private MyLocationStyle myLocationStyle;

    /**
     * Raw position read by getLocation. Map code passes it through Utils.gps84_To_Gcj02 before
     * drawing. It stays 0.0 until a saved position is read, and callers test for values above 0,
     * or at least 1, before they use it.
     */
    private double mLongitude = 0.0, mLatitude = 0.0, mAltitude = 0.0;
    /**
     * Broadcast action registered in initBroadCast; its extras x and y are stored and forwarded to
     * the page.
     */
    public static final String LOCATION_LOCKDOWN = "LOCATION_LOCKDOWN";
    /**
     * Last x and y extras from LOCATION_LOCKDOWN. btn_address converts them in (x, y) order, the
     * same order other calls use for (longitude, latitude).
     */
    private double x, y;
    // 设置是否是开始导航状态
    private int isNavigation = 0;

    // 设置是否是触屏状态
    private int isTouch = 0;
    private GeoPoint navigationGeoPoint = null;
    // 设置是否进行路线记录状态
    private int isDrawaRoad = 0;
    // 设置是否进行面积量测状态
    private int isDrawaAcreage = 0;

    /**
     * Set in onAttach and returned by getMyActivity(). Nearly every method here depends on it.
     */
    private Activity mActivity;

    /**
     * 显示到界面字段
     */
    private TextView btn_measure;           // 量测按钮
    private TextView btn_center;            // 中心点按钮
    private TextView btn_enlarge;           // 放大按钮
    private TextView btn_narrow;            // 缩小按钮
    private TextView btn_route;             // 开启轨迹按钮
    private TextView btn_close_route;       // 关闭轨迹按钮
    private TextView btn_patrol_task;       // 巡护任务按钮
    private TextView btn_event;             // 事件按钮
    private TextView btn_prevent_fire;      // 防火按钮
    private TextView btn_prevent_fly;       // 无人机按钮
    private TextView btn_prevent_crame;
    private TextView btn_address;           // 巡护时按钮
    private TextView tv_message;            // 消息按钮 也是当前地图没有任何活动时的提示消息
    private TextView btn_longandlat_goto;   // 经纬度到点按钮
    private TextView btn_switch;            // 地图切换按钮
    private TextView btn_navigation;        // 导航按钮
    private TextView tv_distance;           // 量测时的距离
    private TextView btn_call_warning;      // 呼叫地图预警
    private TextView btn_close_measure;     // 关闭量测


    private TextView iv_address;            // 右侧部分事件列表的打开或关闭按钮
    private TextView iv_poygon;             // 显示多边形区域的图层

    /**
     * Parsed in initFindView from the control_pictures string resource. It decides which buttons
     * show and which event form opens.
     */
    private int typeID;
    /**
     * Patrol distance in metres, summed by the LOCATION_distance broadcast and shown by the
     * one-second display loop.
     */
    private double mTotalDistance = 0.0d;

    // 定位请求的参数
    private String mTime;
    /**
     * Elapsed patrol time as HH:mm:ss, rebuilt on every tick of the display loop.
     */
    private String mTime1;

    /**
     * 用户基本信息
     */
    private String staffId;
    /**
     * Login state copied from preferences in initData; initMap only starts the 20 s poll when it
     * equals "在线".
     */
    private String login_status;

    /**
     * Token passed with every NetworkUtils request made from this class.
     */
    private String mToken;
    // 事件变量
    private String user_info = "";

    /**
     * Last alarm JSON from handler case 22, returned to the page by the alarmEventdata() bridge
     * method.
     */
    private String alarmEventdata = "";
    /**
     * Coordinates returned by EdilonlatGotoActivity. onActivityResult stores them here, then
     * editable() inserts them into the page script as they are.
     */
    private String doitdata;
    /**
     * Static list of alarm entries behind the side alarm list. Case 30 rebuilds it, and cases 9536
     * and 9538 look entries up in it by id.
     */
    public static final JSONArray Alarmarray = new JSONArray();
    /**
     * Static list of patrol points rebuilt by case 201 with local key names; case 203 empties it.
     */
    public static List<JSONObject> mListPoint = new ArrayList<>();
    /**
     * Created in initFindView only when the user has the patrol permission; case 201 writes points
     * through it.
     */
    public static PatrolLineDBTools mPatrolLineDBTools;

    //缩放增加
    private float satelliteMaxLevel = 15 - 0;
    /**
     * The SDK's default maximum zoom, saved before the satellite cap, so btn_switch can restore it
     * for the normal map.
     */
    private float normalMaxLevel = 0;

    /**
     * Day pattern used in the stored distance record and compared with today's date when the
     * record is reloaded.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");

    /**
     * Checkpoint JSON stored by bayonet() and sent to the detail screen by kakouxq().
     */
    private String kakoushuju;
    /**
     * Category chosen in the warning dialog; it starts as the fire category, matching index 0 in
     * mStatus.
     */
    private String warnType = "火情";
    private List<JSONObject> mWarningData = new ArrayList<>();

    /**
     * Maps each warning category index to its selected flag; initWarning keeps exactly one entry
     * true.
     */
    private HashMap<Integer, Boolean> mStatus = new HashMap<>();

    //存放量算点的坐标
    private List<LatLng> DrawaRoadPointsList = new ArrayList<LatLng>();
    //记录量距离
    private double meter = 0;
    //折线
    private Polyline mPolyline;
    //marker
    private List<Marker> mRoadMarkers = new ArrayList<>();


    //存放量算面积的坐标
    private List<LatLng> DrawaAcreagePointsList = new ArrayList<LatLng>();
    //记录量面积
    private double acreage = 0;
    //多边形
    private Polygon mPolygon;
    //marker
    private List<Marker> mAcreageMarkers = new ArrayList<>();



    /**
     * 巡护任务弹出菜单
     **/
    private PopupWindow popupWindow;
    /**
     * The task-list dialog from showTaskList; onPause dismisses it and case 16 refreshes it only
     * while it is showing.
     */
    private Dialog mDialog;
    /**
     * The warning dialog from callWarning; case 13 closes it.
     */
    private Dialog mDlialog;

    /**
     * 巡护任务列表子view
     **/
    private View patrolTask;
    /**
     * Adapters for the morning and afternoon lists in the task dialog. They are created on the
     * first showTaskList call and refilled on later calls.
     */
    private CompletePointsAdapter mCompletPointAdapter, mCompletPointAdapter1;   //头部点适配器
    /**
     * Adapter for the warning category grid, shared with the callWarning dialog.
     */
    private CallWarningAdapter mCallWarningAdapter;    // 底部巡护任务适配器
    /**
     * Adapter over the static Alarmarray, refreshed by case 30.
     */
    private AlarmAdapter alarmAdapter;    //右侧事件适配器
    private ListView listView1;                //列表1
    /**
     * List views in the task dialog (morning and afternoon) and in the side alarm panel.
     */
    private RecyclerView mPatrolTaskRV, mPatrolTaskRV1, alarmlist;        //列表根view


    //控制图层更改  卫星和地表

    private boolean iso = true;
    /**
     * Markers whose info window onMarkerClick has opened; onMapClick closes their windows later.
     */
    private List<Marker> list = new ArrayList<Marker>();

    //预警Markers
    private List<Marker> warningMarkers = new ArrayList<>();

    /*保存报警点以上传 */
    private JSONArray warningDatas = new JSONArray();

    /*保存报警点Id  */
    private JSONArray warningIds = new JSONArray();
    //预警Markers
    private List<Marker> warningMarkers1 = new ArrayList<>();

    /*保存报警点Id  */
    private JSONArray warningIds1 = new JSONArray();
    /**
     * Bottom toolbar. It is hidden while the alarm list or the overlay panel is open and shown
     * again when they close.
     */
    private LinearLayout dibu_table;

    /**
     * Six-decimal pattern for the marker title and snippet, for example 116.4 gives "116.400000".
     */
    private DecimalFormat df = new DecimalFormat("#.000000");

    /**
     * Progress bar in the task dialog showing the finished share of today's points.
     */
    private NumberProgressBar bnp;

    /**
     * 记录上次点信息
     **/
    private double x1 = 0.0, x2 = 0.0, y1 = 0.0, y2 = 0.0;

    /**
     * startTime is set when a task's first point arrives; the display loop computes elapsed = now
     * − startTime + startAdd.
     */
    private long currentSecond = 0, startTime = 0, startAdd = 0;

    /**
     * Handler that the display loop reposts itself to once a second.
     */
    private Handler mhandleTime = new Handler();

    /**
     * Repeating 20 s poll started by initMap and cancelled in onDestroy.
     */
    private TimerTask task;
    private Timer timer;
    /**
     * Starts the display loop; only its first run happens on this thread.
     */
    private Thread thread;

    /* 是否暂停标记 */
    private boolean isPause = false;


    /**
     * Grid-map flag read from preferences; "N" until initData replaces it.
     */
    private String isShowGridType = "N";  // 方格图默认不选中

    /**
     * 巡护里程
     */
    private String totalDistance = "0";

    /**
     * Shows the local map page and hosts the AppInterface bridge.
     */
    private WebView webView = null;
    /**
     * File-picker callbacks from the WebView, one style per platform level, kept until
     * onActivityResult answers request 0.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;

    /**
     * Each of these toggles between 0 and 1 and only sets the green or grey highlight of its
     * toolbar button.
     */
    public int compassIcons = 0;
    public int FullscreenIcons = 0;
    public int ToolIcons = 0;
    public int BuildingIcons = 0;
    public int zhandianIcons = 0;
    private int LayerSwitch = 0;//0 普通 1功能区新 2功能区旧 3世行 4沙化
    /**
     * Last azimuth from the orientation sensor, passed to the visible compass view.
     */
    private float val;

    // 需要展示的图标
    private List historyList;//火情数据记录

    /**
     * Listener that AMap hands to activate(); it is cleared in deactivate().
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Location client created by activate() and destroyed by deactivate().
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption clientOption;

    /**
     * Values copied from preferences in initData, except bchshuju, which bch() stores for bchxq().
     */
    private String permissionType, bchshuju, time1, tiem1, flyHand;
    /**
     * Activity kept for PatrolLineDBTools calls in setPointList and handler cases 201 and 203; it
     * is set in initFindView before those can run.
     */
    private Activity statiContext;
    private SensorManager sensorManager;
    /**
     * The only compass sensor listener. It is unregistered before a new one replaces it and again
     * in onDestroy.
     */
    private SensorEventListener sensorEventListener;
    /**
     * Name of the colleague whose track is being replayed; empty for the user's own track, which
     * changes the wording of the toasts in case 25.
     */
    private String User = "";
    /**
     * Side panel that lists untreated alarms.
     */
    private RelativeLayout alarmlist_layout;
    /**
     * Side panel of overlay switches, toggled by case 9580.
     */
    private RelativeLayout picturemanagementcontrol_layout;

    private View contentView;
    /**
     * Station reply cached by case 31 and sent to the page by case 9543.
     */
    private String rescueListsource = "";
    /**
     * Station layer state, "0" or "1", flipped by case 9543 and passed to the page with the data.
     */
    private String isOpen = "0";
    private List typeList;
    /**
     * The two compass styles. Handler cases 9529 and 9530 choose between them by map type code.
     */
    private Mi miui;
    private Mi_blue miui_blue;
    /**
     * user_info preferences. initData loads them, and the receiver reloads them if they are still
     * null.
     */
    private SharedPreferences preferences;

    /**
     * 接收定位广播：锁定位置，或累计当天的巡护里程
     */
    BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        // Handles two actions. LOCATION_LOCKDOWN stores the pushed point and forwards it to the
        // page with helfLocation(y, x). LOCATION_distance adds the step between the previous and
        // the new point to mTotalDistance while a patrol task ID is saved, and rewrites the day's
        // record after each step.
        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction() is checked for null first, so a broadcast without an action passes both
            // branches without throwing.
            if (intent.getAction() != null && intent.getAction().equals(LOCATION_LOCKDOWN)) {
                x = intent.getDoubleExtra("x", 0.0);
                y = intent.getDoubleExtra("y", 0.0);
                new LatLng(y, x);
                appInterface.helfLocation("" + y, "" + x);
                mMyHandler.sendEmptyMessage(666);
            } else if (intent.getAction() != null && intent.getAction().equals("LOCATION_distance")) {
                // Moves the latest point into the previous slot, but only once a previous point
                // exists. Trace: on the first broadcast x1 and y1 are 0, and the else branch below
                // copies the point into them. On the second broadcast x2 and y2, which still hold
                // that same point, move into x1 and y1, and the new point is read into x2 and y2.
                // The sum therefore covers one real step each time.
                if (x1 > 0.0 || y1 > 0.0) {
                    x1 = x2;
                    y1 = y2;
                }
                x2 = intent.getDoubleExtra("x", 0.0);
                y2 = intent.getDoubleExtra("y", 0.0);
                // Distance is counted only while SharePreferenceUtils returns a task ID. Without
                // one the new point is read, but nothing is added or stored.
                if (!TextUtils.isEmpty(SharePreferenceUtils.getTaskID(context))) {
                    if (x1 != 0.0 && y1 != 0.0) {
                        // Great-circle distance in metres between the new point and the previous
                        // one, with x as longitude and y as latitude.
                        double jl = getSquaredDistanceToPoint(x2, y2, x1, y1);
                        mTotalDistance = mTotalDistance + jl;
                        if (preferences == null) {
                            preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                        }
                        // 里程格式：距离|用户名|日期
                        SharedPreferences.Editor edit = preferences.edit();
                        // The whole running total is written after every step, so a restart on the
                        // same day resumes from it. commit() writes at once, on the receiver's
                        // main thread.
                        edit.putString("distance",
                                mTotalDistance + "|"
                                + preferences.getString("user_name", "") + "|"
                                + dateFormat.format(new Date(System.currentTimeMillis())));
                        edit.commit();
                    } else {
                        // First point of this run. It becomes the previous point, startTime starts
                        // the elapsed clock shown by the display loop, and the stored record for
                        // the day is read back.
                        x1 = x2;
                        y1 = y2;
                        Date date = new Date();
                        startTime = date.getTime();
                        if (preferences == null) {
                            preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                        }
                        // 同一用户当天已记录的里程继续累加
                        String distance = preferences.getString("distance", "");
                        if (!distance.equals("")) {
                            String[] t = distance.split("\\|");
                            // The split needs all three fields; a record with fewer would make
                            // t[2] throw. Example: a stored "250.0|u1|" plus today's yyyy-MM-dd
                            // for current user u1 adds 250.0 to mTotalDistance. Any other day or
                            // user leaves it unchanged, and convertToDouble turns a damaged number
                            // into 0.0 instead of throwing.
                            if (t[2].equals(dateFormat.format(new Date(System.currentTimeMillis())))
                                    && t[1].equals(preferences.getString("user_name", ""))) {
                                mTotalDistance = mTotalDistance + convertToDouble(t[0], 0.0);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * 声明mLocationOption对象，定位参数
     */
    public AMapLocationClientOption mLocationOption = null;
    /**
     * 声明AMapLocationClient类对象，定位发起端
     */
    public AMapLocationClient mLocationClient = null;
    // 高德定位回调
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        // Callback for the AMap client created in dingwei. With error code 0 it reads the fix and
        // logs latitude and longitude; with any other code it logs the code and its message. It
        // changes no field or map state.
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    amapLocation.getLocationType();
                    amapLocation.getLatitude();
                    amapLocation.getLongitude();
                    amapLocation.getAccuracy();
                    amapLocation.getAddress();
                    amapLocation.getCountry();
                    amapLocation.getProvince();
                    amapLocation.getCity();
                    amapLocation.getDistrict();
                    amapLocation.getStreet();
                    amapLocation.getStreetNum();
                    amapLocation.getCityCode();
                    amapLocation.getAdCode();
                    amapLocation.getAoiName();
                    amapLocation.getBuildingId();
                    amapLocation.getFloor();
                    amapLocation.getGpsAccuracyStatus();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(amapLocation.getTime());
                    df.format(date);
                    for (int i = 0; i < 20; i++) {
                        Log.e("jingdu===",
                                "jingdu" + amapLocation.getLatitude() + "weidu=" + amapLocation.getLongitude());
                    }
                } else {
                    Log.e("AmapError",
                            "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };


    /**
     * Inflates fragment_gaode_map. attachToRoot is false because the fragment framework attaches
     * the returned view itself.
     */
    private View getContentView(LayoutInflater inflater, ViewGroup container,
                                boolean attachToRoot) {
        return inflater.inflate(R.layout.fragment_gaode_map, container, attachToRoot);
    }

    /**
     * Builds the view only on the first call. Later calls return the cached view, so initFindView,
     * with its timers, receiver and network requests, runs once per fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = getContentView(layoutInflater, container, false);
            initFindView(savedInstanceState);

            // Asks the page to run its test() function; the result is only logged.
            test();
        }

        return view;
    }

    /**
     * Forwards doitdata to the page's editable(). onActivityResult sets doitdata just before it
     * calls this.
     */
    public void doit() {
        appInterface.editable();
    }

    public void test() {
        appInterface.test();
    }


    /**
     * 删除当前用户在该任务下的标记点
     */
    private void androiddelMapMarkTable(final String id) {
        // Removes only the rows owned by staffId for this task. androidsetMapMarkTable, by
        // contrast, clears a task's rows for every user before it saves.
        DataSupport.deleteAll(MapMarkTable.class, "user_id = ? and task_id = ? ", staffId, id);
        Toast.makeText(getMyActivity(), "删除标记点成功!", Toast.LENGTH_SHORT).show();
    }

    /**
     * 保存任务的标记点，先删除该任务已有的标记点
     */
    private void androidsetMapMarkTable(String description, String lon, String lat, String id) {
        // Keeps at most one mark per task: existing rows for the task ID are deleted first,
        // whoever owns them.
        List<MapMarkTable> border = DataSupport.where("task_id = ? ", id)
                .find(MapMarkTable.class);
        if (border.size() > 0) {
            DataSupport.deleteAll(MapMarkTable.class, "task_id = ? ", id);
        }
        MapMarkTable mapMarkTable = new MapMarkTable();
        mapMarkTable.setUser_id(SharePreferenceUtils.getUserId(getMyActivity()));
        mapMarkTable.setAltitude(0.0);
        // Double.valueOf throws NumberFormatException for a blank or non-numeric lat or lon. By
        // then the old rows for the task are already deleted.
        mapMarkTable.setLatitude(Double.valueOf(lat));
        mapMarkTable.setLongitude(Double.valueOf(lon));
        mapMarkTable.setTask_id(id);
        mapMarkTable.setNote(description);
        // Time is stored as yyyy-MM-dd HH:mm:ss, so getInthedayMapMarkTable can match a day with a
        // LIKE on the yyyy-MM-dd part.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
        Date date = new Date();
        mapMarkTable.setTime(df.format(date));

        // save() returns false on failure; only success is logged and shown in a toast.
        boolean sa = mapMarkTable.save();
        if (sa) {
            Log.e("mapMarkTable标记", "存储状态" + sa);
            Toast.makeText(getMyActivity(), "标记点存储成功!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wires up the whole screen once: the WebView bridge, the native map, the lists, the
     * broadcasts, the timers and every button. Several steps depend on earlier ones; see the notes
     * on the calls below.
     */
    private void initFindView(Bundle savedInstanceState) {
        mapView = view.findViewById(R.id.mapview);
        // MapView needs onCreate with the saved state before initMap calls getMap().
        mapView.onCreate(savedInstanceState);
        dibu_table = view.findViewById(R.id.dibu_table);
        // AppInterface must exist before addJavascriptInterface below and before any click
        // listener forwards to it. It sits in a static field so MyHandler and the other nested
        // classes can reach it.
        appInterface = new AppInterface(mActivity);

        webView = view.findViewById(R.id.wv_webview);
        // JavaScript must be on, both for the page's map code and for the javascript: URLs that
        // AppInterface loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);// 设置显示缩放按钮
        webView.getSettings().setSupportZoom(true);// 支持缩放
        webView.getSettings().setUseWideViewPort(true);// 缩放至屏幕的大小
        webView.getSettings().setDefaultTextEncodingName("utf-8");//设置编码格式
        // The page reaches AppInterface's @JavascriptInterface methods as window.android.
        webView.addJavascriptInterface(appInterface, "android");
        webView.setWebViewClient(new MyWebViewClient());
        // Loading is asynchronous. MyWebViewClient.onPageFinished runs once the page is ready and
        // starts the boundary and warning requests.
        webView.loadUrl("file:///android_asset/leafleet.html");

        // Sends every file-picker request from the page to DataManagementActivity. The callback is
        // kept in uploadFile or uploadFiles until onActivityResult answers it. Older WebView
        // versions find the three openFileChooser overloads by signature; newer ones call
        // onShowFileChooser.
        webView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Log.i("test", "openFileChooser 1");
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
                Log.i("test", "openFileChooser 2");
                uploadFile = uploadMsgs;
                openFileChooseProcess();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Log.i("test", "openFileChooser 3");
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

            // Returning true tells the WebView that the app owns filePathCallback and will call
            // it, which happens in onActivityResult for request 0.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                return true;
            }
        });

        //管控图片屏幕点击查看顺序
        typeID = Integer.parseInt(getResources().getString(R.string.control_pictures));

        iv_poygon = view.findViewById(R.id.iv_poygon);
        btn_switch = view.findViewById(R.id.btn_switch);
        btn_longandlat_goto = view.findViewById(R.id.btn_longandlat_goto);
        btn_longandlat_goto.setOnClickListener(this);
        btn_route = view.findViewById(R.id.btn_route);
        btn_navigation = view.findViewById(R.id.btn_navigation);
        btn_enlarge = view.findViewById(R.id.btn_enlarge);
        btn_narrow = view.findViewById(R.id.btn_narrow);
        btn_center = view.findViewById(R.id.btn_center);
        btn_patrol_task = view.findViewById(R.id.btn_patrol_task);
        iv_address = view.findViewById(R.id.iv_address);
        btn_address = view.findViewById(R.id.btn_address);
        btn_address.setOnClickListener(this);
        btn_event = view.findViewById(R.id.btn_event);
        btn_measure = view.findViewById(R.id.btn_measure);
        btn_close_measure = view.findViewById(R.id.btn_close_measure);
        tv_message = view.findViewById(R.id.tv_message);
        btn_prevent_fire = view.findViewById(R.id.btn_prevent_fire);
        btn_prevent_fly = view.findViewById(R.id.btn_prevent_fly);
        btn_prevent_crame = view.findViewById(R.id.btn_prevent_crame);
        btn_prevent_crame.setOnClickListener(this);
        // typeID comes from the control_pictures string resource; a non-numeric value would make
        // parseInt throw NumberFormatException. For typeID 9 or 36 the collection-task button is
        // hidden.
        if (typeID == 9 || typeID == 36) {
            btn_prevent_crame.setVisibility(View.GONE);
        }
        tv_distance = view.findViewById(R.id.tv_distance);
        btn_close_route = view.findViewById(R.id.btn_close_route);
        btn_call_warning = view.findViewById(R.id.btn_call_warning);

        // btn_luy is wired here. The remaining buttons get their listener in setOnClick, after
        // initMap has created aMap.
        view.findViewById(R.id.btn_luy).setOnClickListener(this);
        // Order matters here. getLocation needs mActivity. initData creates mMyHandler and loads
        // the token, permissions and flyHand that later steps read. initWarningData fills mStatus
        // before initWarning builds the adapter on it. initMap creates aMap before setOnClick
        // registers map listeners. showPopwindow prepares the survey menu that message 9544 shows.
        getLocation();
        initData();
        initWarningData();
        initMap();
        initWarning();
        initBroadCast();
        setOnClick();
        showPopwindow();

        //计时器
        thread = new Thread(new Runnable() {
            // Display loop for elapsed time and distance. The first run happens on the new thread.
            // Each run then reposts itself to mhandleTime one second later, until onDestroy sets
            // isPause, so later runs happen on the thread that created mhandleTime.
            @Override
            public void run() {
                // startAdd is 0 in this code, so the elapsed time is now minus startTime, which
                // the distance receiver sets at a task's first point.
                currentSecond = System.currentTimeMillis() - startTime + startAdd;
                mTime1 = getFormatHMS(currentSecond);
                if (!isPause) {
                    //以1秒为间隔执行
                    mhandleTime.postDelayed(this, 1000);
                }

                // Three display cases. A distance of 0 shows 0m. Below 1000 it shows whole metres.
                // From 1000 with a running clock it shows kilometres to two decimals, for example
                // 1534.7 gives 1.53km; without a clock it still shows whole metres (1534m). The
                // clock text appears only when startTime is non-zero.
                if (mTotalDistance == 0) {
                    if (!TextUtils.isEmpty(SharePreferenceUtils.getTaskID(getMyActivity()))) {
                        if (startTime == 0) {
                            tv_distance.setText("正在巡护:  0m 任务:" + totalDistance + "m");
                        } else {
                            tv_distance.setText("正在巡护:" + mTime1 + "  0m 任务:" + totalDistance + "m");
                        }
                    } else {
                        tv_distance.setText("正在巡护:  0m 任务:" + totalDistance + "m");
                    }
                } else if (mTotalDistance < 1000) {
                    if (startTime == 0) {
                        tv_distance.setText("正在巡护:  " + (int) mTotalDistance + "m 任务:" + totalDistance + "m");
                    } else {
                        tv_distance.setText("正在巡护:" + mTime1 + "  " + (int) mTotalDistance + "m 任务:" + totalDistance + "m");
                    }
                } else {
                    if (startTime == 0) {
                        tv_distance.setText("正在巡护:  " + (int) mTotalDistance + "m 任务:" + totalDistance + "m");
                    } else {
                        tv_distance.setText("正在巡护:" + mTime1 + "  " + String.format("%.2f", mTotalDistance / 1000) + "km 任务:" + totalDistance + "m");
                    }
                }
            }
        });
        thread.start();

        // statiContext must be set before setPointList below and before handler cases 201 and 203,
        // which pass it on.
        statiContext = getActivity();

        // Fire features need "防火" somewhere in the permission string. The facility list and the
        // untreated alarms are then requested, with mMyHandler handed over for the replies.
        if (permissionType.indexOf("防火") != -1) {
            btn_prevent_fire.setVisibility(View.VISIBLE);
            NetworkUtils.sendFacility(DefineDBTools.getUrl(getMyActivity(), "host"), getResources().getString(R.string.control_pictures), mMyHandler);
            NetworkUtils.findAlarmInfoByUntreated(getResources().getString(R.string.control_pictures), DefineDBTools.getUrl(getMyActivity(), "host"), mMyHandler, mToken);
        }
        //获取当前任务下的检查点位
        NetworkUtils.getpatrolPointList(getResources().getString(R.string.control_pictures), DefineDBTools.getUrl(getMyActivity(), "host"), mMyHandler, mToken);

        // flyHand comes from preferences with an empty default, so the equals call does not meet
        // null.
        if (flyHand.equals("1")) {//禁飞区
            btn_prevent_fly.setVisibility(View.VISIBLE);
            btn_prevent_fly.setOnClickListener(this);
        }
        // Without "巡护" in the permissions, the event and warning buttons are hidden and
        // mPatrolLineDBTools stays unset. Case 201 writes through mPatrolLineDBTools, so that path
        // expects the patrol permission.
        if (permissionType.indexOf("巡护") == -1) {
            btn_event.setVisibility(View.GONE);
            btn_call_warning.setVisibility(View.GONE);
        } else {
            mPatrolLineDBTools = new PatrolLineDBTools(getMyActivity());
            if (NetworkUtils.isNetworkConnected(getMyActivity())) {
                if (!TextUtils.isEmpty(SharePreferenceUtils.getTaskID(getMyActivity()))) {//点位
                    // Points are fetched here only while online and with a saved task ID;
                    // setPointList then checks the permission and staffId again.
                    setPointList();
                }
            }
        }

        miui = view.findViewById(R.id.miui);
        miui_blue = view.findViewById(R.id.miui_blue);
        // The SensorManager feeds the compass views; handler cases 9529 and 9530 register and
        // unregister the listener.
        sensorManager = (SensorManager) getMyActivity().getSystemService(getActivity().SENSOR_SERVICE);

        alarmlist_layout = view.findViewById(R.id.alarmlist_layout);
        alarmlist = view.findViewById(R.id.alarmlist);
        // Closing the alarm list brings back dibu_table, which the side panels hide while they are
        // open.
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alarmlist_layout.isShown()) {
                    alarmlist_layout.setVisibility(View.GONE);
                }
                dibu_table.setVisibility(View.VISIBLE);
            }
        });

        picturemanagementcontrol_layout = view.findViewById(R.id.picturemanagementcontrol_layout);
        view.findViewById(R.id.tv_close_s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (picturemanagementcontrol_layout.isShown()) {
                    picturemanagementcontrol_layout.setVisibility(View.GONE);
                }
                dibu_table.setVisibility(View.VISIBLE);
            }
        });


        //各功能区（新）1
        view.findViewById(R.id.functionalareas_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picturemanagementcontrol_layout.setVisibility(View.GONE);
                dibu_table.setVisibility(View.VISIBLE);
                // LayerSwitch records one active overlay. Tapping the active one turns it off (the
                // page gets "0"); tapping another turns that one on with "1" and records it.
                // Overlays 1 and 2 use the page's changeArea.
                if (LayerSwitch == 1) {
                    LayerSwitch = 0;
                    appInterface.returnPictureManagementControl("1", "0");
                } else {
                    appInterface.returnPictureManagementControl("1", "1");
                    LayerSwitch = 1;
                }
            }
        });

        //各功能区（旧）2
        view.findViewById(R.id.functionalareas_old).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picturemanagementcontrol_layout.setVisibility(View.GONE);
                dibu_table.setVisibility(View.VISIBLE);
                if (LayerSwitch == 2) {
                    LayerSwitch = 0;
                    appInterface.returnPictureManagementControl("2", "0");
                } else {
                    appInterface.returnPictureManagementControl("2", "1");
                    LayerSwitch = 2;
                }
            }
        });

        //世行项目区3
        view.findViewById(R.id.world_bank_project_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picturemanagementcontrol_layout.setVisibility(View.GONE);
                dibu_table.setVisibility(View.VISIBLE);
                // Overlays 3 and 4 follow the same toggle but call paintingArea and paintingAreas.
                // All four share LayerSwitch, so turning one on replaces the recorded value of any
                // other.
                if (LayerSwitch == 3) {
                    LayerSwitch = 0;
                    appInterface.returnPaintingArea("1", "0");
                } else {
                    appInterface.returnPaintingArea("1", "1");
                    LayerSwitch = 3;
                }
            }
        });

        //采封禁区4
        view.findViewById(R.id.desertification_sealed_forbidden_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picturemanagementcontrol_layout.setVisibility(View.GONE);
                dibu_table.setVisibility(View.VISIBLE);
                if (LayerSwitch == 4) {
                    LayerSwitch = 0;
                    appInterface.returnPaintingAreas("1", "0");
                } else {
                    appInterface.returnPaintingAreas("1", "1");
                    LayerSwitch = 4;
                }
            }
        });


        // Auto-measure lets the list size itself to its items inside the panel.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getMyActivity());
        alarmlist.setHasFixedSize(false);
        mLayoutManager.setAutoMeasureEnabled(true);
        alarmlist.setLayoutManager(mLayoutManager);
        // The adapter gets the static Alarmarray; case 30 clears and refills that same array
        // before it calls setData and notifyDataSetChanged.
        alarmAdapter = new AlarmAdapter(getMyActivity(), Alarmarray);
        alarmlist.setAdapter(alarmAdapter);
        // Alarmarray.getString(position) is the item's JSON text. It is put into fireEvent(...)
        // unquoted, so the page receives an object literal.
        alarmAdapter.setOnItemClickListener(new AlarmAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                //向Html中传入点击的警情id,使webView自动跳转到警情坐标点
                appInterface.fireEvent(Alarmarray.getString(position));
            }
        });

        NetworkUtils.getruninsall(DefineDBTools.getUrl(getMyActivity(), "host"), mMyHandler, mToken);

        //进入巡护页面
        view.findViewById(R.id.gaodemap_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PatrolMenuActivity opens with type "1" from this button and with type "2" from
                // gaodemap_other.
                startActivity(new Intent(getMyActivity(), PatrolMenuActivity.class).putExtra("type", "1"));
            }
        });

        view.findViewById(R.id.gaodemap_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getMyActivity(), PatrolMenuActivity.class).putExtra("type", "2"));
            }
        });

        //指南针
        view.findViewById(R.id.btn_zhinanzhen_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flag only sets the highlight. The compass action itself is the page
                // call after the if, which runs on every tap.
                if (compassIcons == 0) {
                    ((TextView) view.findViewById(R.id.compass_img_tv)).setTextColor(getResources().getColor(R.color.green));
                    view.findViewById(R.id.compass_img).setSelected(true);
                    compassIcons = 1;
                } else {
                    compassIcons = 0;
                    ((TextView) view.findViewById(R.id.compass_img_tv)).setTextColor(getResources().getColor(R.color.grayss));
                    view.findViewById(R.id.compass_img).setSelected(false);
                }
                appInterface.zhinanzhen();
            }
        });
        //定位
        view.findViewById(R.id.btn_dingwei_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInterface.patroBack();
            }
        });
        //放大
        view.findViewById(R.id.btn_fangda_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInterface.mapmapfangda();
            }
        });
        //缩小
        view.findViewById(R.id.btn_suoxiao_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInterface.mapmapsuoxiao();
            }
        });
        //全屏
        view.findViewById(R.id.btn_quanping_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FullscreenIcons == 0) {
                    ((TextView) view.findViewById(R.id.quanping_tv)).setTextColor(getResources().getColor(R.color.green));
                    view.findViewById(R.id.btn_quanping_img).setSelected(true);
                    FullscreenIcons = 1;
                } else {
                    FullscreenIcons = 0;
                    ((TextView) view.findViewById(R.id.quanping_tv)).setTextColor(getResources().getColor(R.color.grayss));
                    view.findViewById(R.id.btn_quanping_img).setSelected(false);
                }
                // Full screen is shared with the host. PatrolMainActivity.mHandler gets 9528, and
                // this fragment's own case 9528 moves btn_call_warning down by padding.
                PatrolMainActivity.mHandler.sendEmptyMessage(9528);
                mMyHandler.sendEmptyMessage(9528);
            }
        });

        //地图类型
        view.findViewById(R.id.btn_ditu_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInterface.MapType();
            }
        });

        //工具
        view.findViewById(R.id.screening_layout).setOnClickListener(new View.OnClickListener() { //工具
            @Override
            public void onClick(View v) {
                if (ToolIcons == 0) {
                    ((TextView) view.findViewById(R.id.btn_tool)).setTextColor(getResources().getColor(R.color.green));
                    view.findViewById(R.id.btn_tool_img).setSelected(true);
                    ToolIcons = 1;
                } else {
                    ToolIcons = 0;
                    ((TextView) view.findViewById(R.id.btn_tool)).setTextColor(getResources().getColor(R.color.grayss));
                    view.findViewById(R.id.btn_tool_img).setSelected(false);
                }
                appInterface.containerShwo1();
            }
        });

        view.findViewById(R.id.btn_identity_apply_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent lonandlateditgoto = new Intent(getMyActivity(), EdilonlatGotoActivity.class);
                // Request code 2. onActivityResult checks for result code 2 to read the picked
                // coordinates into doitdata.
                startActivityForResult(lonandlateditgoto, 2);
            }
        });

        //建筑
        view.findViewById(R.id.btn_switch_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BuildingIcons == 0) {
                    ((TextView) view.findViewById(R.id.btn_switch_tv)).setTextColor(getResources().getColor(R.color.green));
                    ((ImageView) view.findViewById(R.id.btn_switch_img)).setSelected(true);
                    BuildingIcons = 1;
                } else {
                    BuildingIcons = 0;
                    ((TextView) view.findViewById(R.id.btn_switch_tv)).setTextColor(getResources().getColor(R.color.grayss));
                    ((ImageView) view.findViewById(R.id.btn_switch_img)).setSelected(false);
                }
                appInterface.zyhiden();
            }
        });

        //站点
        view.findViewById(R.id.btn_zhandian_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zhandianIcons == 0) {
                    ((TextView) view.findViewById(R.id.btn_zhandian_tv)).setTextColor(getResources().getColor(R.color.green));
                    ((ImageView) view.findViewById(R.id.btn_zhandian_img)).setSelected(true);
                    zhandianIcons = 1;
                } else {
                    zhandianIcons = 0;
                    ((TextView) view.findViewById(R.id.btn_zhandian_tv)).setTextColor(getResources().getColor(R.color.grayss));
                    ((ImageView) view.findViewById(R.id.btn_zhandian_img)).setSelected(false);
                }
                // Message 9543 toggles the station layer in the page, using the cached
                // rescueListsource.
                Message i = new Message();
                i.what = 9543;
                mMyHandler.sendMessage(i);
            }
        });

        //图层
        view.findViewById(R.id.btn_tuceng_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 9580 opens or closes the overlay panel.
                Message i = new Message();
                i.what = 9580;
                mMyHandler.sendMessage(i);
            }
        });
    }

    /**
     * Request 0 answers the WebView file picker, and each callback is cleared once it has been
     * answered so the next pick starts fresh. Any other request that returns result code 2 is a
     * coordinate pick: its "data" extra goes to doitdata and on to the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (mActivity.RESULT_OK == resultCode) {
                if (null != uploadFile) {
                    Uri result = data == null ? null : Uri.fromFile(new File(data.getStringExtra("result")));
                    uploadFile.onReceiveValue(result);
                    uploadFile = null;
                }
                // The multi-file callback is answered only when a Uri was built.
                if (null != uploadFiles) {
                    Uri result = data == null ? null : Uri.fromFile(new File(data.getStringExtra("result")));
                    if (null != result) {
                        uploadFiles.onReceiveValue(new Uri[]{result});
                        uploadFiles = null;
                    }
                }
            } else if (mActivity.RESULT_CANCELED == resultCode) {
                // On cancel both callbacks get null, which lets the page's file input finish.
                if (null != uploadFile) {
                    uploadFile.onReceiveValue(null);
                    uploadFile = null;
                }
                if (null != uploadFiles) {
                    uploadFiles.onReceiveValue(null);
                    uploadFiles = null;
                }
            }
        } else if (resultCode == 2) {
            // This branch checks only the result code, so any request that returns code 2 lands
            // here; a null Intent would make getStringExtra throw.
            doitdata = data.getStringExtra("data");
            doit();
        }
    }

    /**
     * Starts DataManagementActivity with request code 0, the code onActivityResult uses for file
     * picks.
     */
    private void openFileChooseProcess() {
        Intent i = new Intent(getMyActivity(), DataManagementActivity.class);
        startActivityForResult(i, 0);
    }

    /**
     * Builds the four warning categories shown by CallWarningAdapter. Index 0 starts selected,
     * matching the initial warnType "火情", and mStatus maps each index to its selected flag.
     */
    private void initWarningData() {
        mWarningData.clear();

        JSONObject mWarningObject1 = new JSONObject();
        mWarningObject1.put("text", "火情");
        mWarningObject1.put("warning", "fire");
        mWarningData.add(mWarningObject1);

        JSONObject mWarningObject2 = new JSONObject();
        mWarningObject2.put("text", "四乱");
        mWarningObject2.put("warning", "sick_insect");
        mWarningData.add(mWarningObject2);

        JSONObject mWarningObject3 = new JSONObject();
        mWarningObject3.put("text", "滥砍滥伐");
        mWarningObject3.put("warning", "deforestation");
        mWarningData.add(mWarningObject3);

        JSONObject mWarningObject4 = new JSONObject();
        mWarningObject4.put("text", "人身安全");
        mWarningObject4.put("warning", "security");
        mWarningData.add(mWarningObject4);


        for (int i = 0; i < mWarningData.size(); i++) {
            if (i == 0) {
                mStatus.put(i, true);
            } else {
                mStatus.put(i, false);
            }
        }
    }

    private void initWarning() {
        mCallWarningAdapter = new CallWarningAdapter(getMyActivity(),
                mWarningData, mStatus);
        mCallWarningAdapter.setOnItemClickListener(new CallWarningAdapter
                .OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // Single choice. Tapping the selected item does nothing. Tapping another clears
                // every flag, sets this one and maps the position back to warnType, so positions 0
                // to 3 give the four category texts in list order.
                if (!mStatus.get(position)) {
                    for (int i = 0; i < mStatus.size(); i++) {
                        mStatus.put(i, false);
                    }
                    mStatus.put(position, true);
                    mCallWarningAdapter.setClickRadio(mStatus);
                    mCallWarningAdapter.notifyDataSetChanged();
                    switch (position) {
                        case 0:
                            warnType = "火情";
                            break;
                        case 1:
                            warnType = "四乱";
                            break;
                        case 2:
                            warnType = "滥砍滥伐";
                            break;
                        case 3:
                            warnType = "人身安全";
                            break;
                    }
                }
            }
        });

    }

    /**
     * Requests the user's warnings unless the login is "离线". Any exception is dropped silently.
     * onPageFinished calls this for patrol users.
     */
    private void initWarningMarker() {
        try {
            SharedPreferences preferences = mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            if (!preferences.getString("login_status", "").equals("离线")) {
                String host = DefineDBTools.getUrl(getMyActivity(), "host");
                NetworkUtils.findWarnings(host, staffId, mMyHandler, mToken);
            }
        } catch (Exception e) {
        }
    }

    private void initBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("LOCATION_LOCKDOWN");
        filter.addAction("LOCATION_distance");
        // Registered on the activity; onDestroy unregisters it from the same activity.
        getMyActivity().registerReceiver(locationReceiver, filter);
    }

    private void setOnClick() {
        iv_poygon.setOnClickListener(this);
        btn_switch.setOnClickListener(this);
        btn_route.setOnClickListener(this);
        btn_navigation.setOnClickListener(this);
        btn_enlarge.setOnClickListener(this);
        btn_narrow.setOnClickListener(this);
        btn_center.setOnClickListener(this);
        btn_patrol_task.setOnClickListener(this);
        btn_event.setOnClickListener(this);
        btn_measure.setOnClickListener(this);
        btn_close_measure.setOnClickListener(this);
        btn_call_warning.setOnClickListener(this);
        btn_prevent_fire.setOnClickListener(this);
        // aMap must already exist, which is why initMap runs before this method.
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        btn_close_route.setOnClickListener(this);
    }

    /**
     * Creates the static handler and copies the login data from the user_info preferences. Missing
     * keys become "", so later equals and indexOf calls on these strings do not meet null.
     */
    private void initData() {
        mMyHandler = new MyHandler();
        preferences = getMyActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        staffId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        totalDistance = preferences.getString("totalDistance", "");
        isShowGridType = preferences.getString("isShowGridType", "");
        login_status = preferences.getString("login_status", "");
        permissionType = preferences.getString("permissionType", "");
        flyHand = preferences.getString("flyHand", "");
        if (!TextUtils.isEmpty(SharePreferenceUtils.getTaskID(getMyActivity()))) {
            btn_patrol_task.setVisibility(View.VISIBLE);
        }
        GPSService.setPointList();
    }

    public void setPointList() {
        // Needs the patrol permission and a non-empty staff ID. The server address here comes from
        // the web_server_url string, unlike the host address that other requests use.
        if (permissionType.indexOf("巡护") != -1 && !TextUtils.isEmpty(staffId)) {
            NetworkUtils.getStatusPoints(staffId, statiContext.getResources().getString(R.string.web_server_url), mMyHandler, mToken);
        }
    }

    /**
     * Sets up the native AMap: satellite tiles capped at satelliteMaxLevel, a location style with
     * a transparent circle and no own dot (changedLocation draws the marker instead), and the
     * configured centre point.
     */
    private void initMap() {
        aMap = mapView.getMap();
        // Read before the satellite cap below, so it holds the SDK's own maximum.
        normalMaxLevel = aMap.getMaxZoomLevel();
        aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        aMap.setMaxZoomLevel(satelliteMaxLevel);
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        myLocationStyle.radiusFillColor(getMyActivity().getResources().getColor(R.color.transparent));
        myLocationStyle.strokeColor(getMyActivity().getResources().getColor(R.color.transparent));
        myLocationStyle.showMyLocation(false);
        // 5000 ms interval for the my-location layer. Enabling that layer a few lines below makes
        // AMap call activate().
        myLocationStyle.interval(5000);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationStyle(myLocationStyle);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setLogoBottomMargin(-50);
        uiSettings.setScaleControlsEnabled(true);
        aMap.setMyLocationEnabled(true);
        List<Configs> centrePoint = DefineDBTools.getConfigsByDetailEnName(getMyActivity(), "centrePoint");
        try {
            // The centrePoint config stores latitude in valA and longitude in val. An empty list
            // or a bad number throws and is caught, which leaves the default camera; non-positive
            // values are skipped as well.
            double latitude = Double.valueOf(centrePoint.get(0).getValA());
            double longitude = Double.valueOf(centrePoint.get(0).getVal());
            if (longitude > 0&&latitude>0) {
                mCenterPoint = new LatLng(latitude,longitude);
                aMap.animateCamera(CameraUpdateFactory.newLatLng(mCenterPoint));
            }
        } catch (Exception e) {
        }
        // Polls current data every 20 s, starting at once, unless control_pictures is "36" or the
        // login is not "在线". If the network is off at a tick, it posts -1 with the message text,
        // which MyHandler shows as a toast. The timer thread only posts messages; the UI work
        // happens in the handler.
        if (!getResources().getString(R.string.control_pictures).equals("36") && login_status.equals("在线")) {
            task = new TimerTask() {
                @Override
                public void run() {
                    if (NetworkUtils.isNetworkConnected(getMyActivity())) {
                        Log.e("log123", "20秒刷新一次");
                        NetworkUtils.getFindCurrentData(DefineDBTools.getUrl(getMyActivity(), "host"), staffId, mMyHandler, mToken);
                    } else {
                        Message i = new Message();
                        i.what = -1;
                        i.obj = "网络不可用，请检查网络是否打开";
                        mMyHandler.sendMessage(i);
                    }
                }
            };
            timer = new Timer();
            timer.schedule(task, 0, 20000);
        }
    }

    /**
     * LocationSource callback that AMap uses once my-location is enabled. It builds the client
     * once per activate and deactivate cycle; deactivate destroys it, so the next activate builds
     * a new one.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getActivity());
            clientOption = new AMapLocationClientOption();
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Requests the most recent fix in high-accuracy mode.
            clientOption.setOnceLocationLatest(true);
            locationClient.setLocationOption(clientOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Also called from onPause. Setting locationClient to null lets the next activate start
        // again.
        mListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;

    }

    /**
     * Opens the date picker for a track replay, starting from today's date. Callers set user_info
     * first, and also User when the track is a colleague's; the picked day arrives in
     * onSelectDate.
     */
    private void showSelectDateDialog() {
        int cyear, cmonth, cday, chour, cminute;
        final Calendar c = Calendar.getInstance();
        cyear = c.get(Calendar.YEAR);
        cmonth = c.get(Calendar.MONTH);
        cday = c.get(Calendar.DAY_OF_MONTH);
        chour = 24;
        cminute = 0;
        LhSelectDateDialog dialog = new LhSelectDateDialog(mActivity, user_info, mToken,
                GaodeMapFragment.this,
                cyear, cmonth, cday, chour, cminute);
        dialog.show();
    }

    /**
     * Parses a JSON array of [longitude, latitude] pairs into LatLng values. Example:
     * "[[116.1,39.9]]" gives one LatLng(39.9, 116.1). Empty inner arrays are skipped; an inner
     * array with a single element throws.
     */
    private List<LatLng> showListLat(String data) {
        List<LatLng> list = new ArrayList<LatLng>();
        JSONArray parse = JSON.parseArray(data);
        JSONArray array = null;
        if (parse.size() > 0) {
            for (int i = 0; i < parse.size(); i++) {
                String s = parse.getString(i);
                array = JSON.parseArray(s);
                if (array.size() > 0) {
                    // each entry is [longitude, latitude]
                    list.add(new LatLng(Double.valueOf(array.get(1).toString()), Double.valueOf(array.get(0).toString())));
                }
            }
        }
        return list;
    }

    /**
     * Draws a whole track. It clears the map's overlays, centres on the first point at zoom 15,
     * draws a 10 px orange geodesic line and puts a marker on the last point and on the first
     * point, each with its own icon. An empty list only shows a toast.
     */
    private void setUpMap(List<LatLng> listLatLng) {
        if (listLatLng.size() > 0) {
            aMap.clear(true);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(listLatLng.get(0), 15));
            aMap.addPolyline((new PolylineOptions()).addAll(listLatLng).width(10).setDottedLine(false).geodesic(true).color(getMyActivity().getResources().getColor(R.color.point_color_oranger)));
            LatLonPoint endpoint = new LatLonPoint(listLatLng.get(listLatLng.size() - 1).latitude, listLatLng.get(listLatLng.size() - 1).longitude);
            aMap.addMarker(new MarkerOptions().position(AMapUtil.convertToLatLng(endpoint)).icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
            LatLonPoint startPoint = new LatLonPoint(listLatLng.get(0).latitude, listLatLng.get(0).longitude);
            aMap.addMarker(new MarkerOptions().position(AMapUtil.convertToLatLng(startPoint)).icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));

        } else {
            Toast.makeText(mActivity, "没有坐标点", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Like setUpMap, but adds the line on top of existing overlays and places no end markers; an
     * empty list does nothing.
     */
    private void setUpMaps(List<LatLng> listLatLng) {
        if (listLatLng.size() > 0) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(listLatLng.get(0), 15));
            aMap.addPolyline((new PolylineOptions()).addAll(listLatLng).width(10).setDottedLine(false).geodesic(true).color(getMyActivity().getResources().getColor(R.color.point_color_oranger)));
            LatLonPoint endpoint = new LatLonPoint(listLatLng.get(listLatLng.size() - 1).latitude, listLatLng.get(listLatLng.size() - 1).longitude);
        }
    }

    /**
     * Handles the native buttons. Navigation and distance measuring share mPolyline and
     * DrawaRoadPointsList, so each one refuses to start while the other is running.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_switch://切换地图
                try {
                    // The normal map gets back the SDK's maximum zoom, and the satellite map is
                    // capped at satelliteMaxLevel (15). When switching back to satellite, a camera
                    // deeper than 15 is first moved to the current position at 15. Example: normal
                    // maximum 20 and camera at 18 → animate to level 15 at the location, then cap
                    // the zoom at 15.
                    if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {//当前是卫星地图
                        aMap.setMapType(AMap.MAP_TYPE_NORMAL);//切换正常地图
                        aMap.setMaxZoomLevel(normalMaxLevel);
                    } else {
                        aMap.setMapType(AMap.MAP_TYPE_SATELLITE);//切换卫星地图
                        if (aMap.getMaxZoomLevel() > satelliteMaxLevel) {//当前地图的最大缩放等级大于设置的值，就设置新的等级
                            getLocation();
                            // Positions are used only when both values are above 0; getLocation
                            // leaves them at 0.0 until a position has been saved.
                            if (mLatitude > 0 && mLongitude > 0) {
                                pointXY mPointXY = Utils.gps84_To_Gcj02(mLongitude, mLatitude);
                                if (aMap.getCameraPosition().zoom > satelliteMaxLevel) {
                                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mPointXY.getY(), mPointXY.getX()), satelliteMaxLevel));//移动定位点到中心并重新设置等级
                                }
                            }
                            aMap.setMaxZoomLevel(satelliteMaxLevel);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.btn_navigation:
                if (isDrawaRoad == 1) {
                    Toast.makeText(getMyActivity(), "请先结束测量", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Starting sets isTouch, so the next map tap chooses the destination in
                // onMapClick. Stopping removes the line and the destination marker and empties the
                // point list, so the next navigation starts clean.
                if (isNavigation == 0) {
                    isNavigation = 1;
                    isTouch = 1;
                    Toast.makeText(getMyActivity(), "开启导航模式，请选择目的地", Toast.LENGTH_SHORT).show();
                    btn_navigation.setBackground(getMyActivity().getResources().getDrawable(R.drawable.icon_navigation));
                } else {
                    isNavigation = 0;
                    isTouch = 0;
                    meter = 0.0;
                    tv_message.setVisibility(View.GONE);
                    if (mPolyline != null) {
                        mPolyline.remove();
                        mPolyline = null;
                    }
                    if (navigationMarker != null) {
                        navigationMarker.remove();
                        navigationMarker = null;
                    }
                    if (DrawaRoadPointsList.size() > 0) {
                        DrawaRoadPointsList.clear();
                    }
                    Toast.makeText(getMyActivity(), "导航结束", Toast.LENGTH_SHORT).show();
                    btn_navigation.setBackground(getMyActivity().getResources().getDrawable(R.drawable.icon_un_navigation));
                }
                break;
            case R.id.btn_enlarge://地图放大
                try {
                    getLocation();
                    // Zooms in only while below the limit, then redraws the location marker and,
                    // during navigation, rebuilds the line from the new position.
                    if (aMap.getMaxZoomLevel() > aMap.getCameraPosition().zoom) {
                        aMap.animateCamera(CameraUpdateFactory.zoomTo(aMap.getCameraPosition().zoom + 1));
                    }
                    if (mLatitude > 0 && mLongitude > 0) {
                        pointXY mPointXY = Utils.gps84_To_Gcj02(mLongitude, mLatitude);
                        LatLng latLng = new LatLng(mPointXY.getY(), mPointXY.getX());
                        changedLocation(latLng);
                        // mPolyline is removed and set to null first, so drawNavigation adds a
                        // fresh line from the new start to the stored destination.
                        if (isNavigation > 0) {//正在导航
                            if (mPolyline != null) {
                                mPolyline.remove();
                                mPolyline = null;
                            }
                            drawNavigation(latLng);
                        }
                        mapView.invalidate();
                    } else {
                        Toast.makeText(getMyActivity(), "定位失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.btn_narrow://地图缩小
                try {
                    getLocation();
                    if (aMap.getMinZoomLevel() < aMap.getCameraPosition().zoom) {
                        aMap.animateCamera(CameraUpdateFactory.zoomTo(aMap.getCameraPosition().zoom - 1));
                    }
                    if (mLatitude > 0 && mLongitude > 0) {
                        pointXY mPointXY = Utils.gps84_To_Gcj02(mLongitude, mLatitude);
                        LatLng latLng = new LatLng(mPointXY.getY(), mPointXY.getX());
                        changedLocation(latLng);
                        if (isNavigation > 0) {//正在导航
                            if (mPolyline != null) {
                                mPolyline.remove();
                                mPolyline = null;
                            }
                            drawNavigation(latLng);
                        }
                        mapView.invalidate();
                    } else {
                        Toast.makeText(getMyActivity(), "定位失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.btn_center://移动定位点到地图中心
                getLocation();
                if (mLatitude > 0 && mLongitude > 0) {
                    pointXY mPointXY = Utils.gps84_To_Gcj02(mLongitude, mLatitude);
                    LatLng latLng = new LatLng(mPointXY.getY(), mPointXY.getX());
                    aMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                    changedLocation(latLng);
                    if (isNavigation > 0) {//正在导航
                        if (mPolyline != null) {
                            mPolyline.remove();
                            mPolyline = null;
                        }
                        drawNavigation(latLng);
                    }
                    mapView.invalidate();
                } else {
                    Toast.makeText(getMyActivity(), "定位失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_measure:
                // Taps are ignored while the button is hidden, which is the case while a
                // measurement is running.
                if (btn_measure.getVisibility() != View.GONE) {
                if (isNavigation == 1) {
                    Toast.makeText(getMyActivity(), "请先结束导航", Toast.LENGTH_SHORT).show();
                    return;
                }
                showMeasure();
                }
                break;
            // Ends either measurement. It resets both mode flags and both totals, removes the
            // line, the polygon and every point marker, and swaps the buttons back.
            case R.id.btn_close_measure:
                if (btn_close_measure.getVisibility() != View.GONE) {
                    isDrawaRoad = 0;
                    isDrawaAcreage = 0;
                    meter = 0.0;
                    acreage = 0.0;
                    tv_message.setVisibility(View.GONE);
                    btn_measure.setVisibility(View.VISIBLE);
                    btn_close_measure.setVisibility(View.GONE);
                    DrawaRoadPointsList.clear();
                    DrawaAcreagePointsList.clear();
                    if (mPolygon != null) {
                        mPolygon.remove();
                        mPolygon = null;
                    }
                    if (mPolyline != null) {
                        mPolyline.remove();
                        mPolyline = null;
                    }
                    if (mRoadMarkers.size() > 0) {
                        // Each marker is removed from the map before the list is cleared; the
                        // remove/add pair keeps the indexes stable during the loop.
                        for (int i = 0; i < mRoadMarkers.size(); i++) {
                            Marker mMarker = mRoadMarkers.get(i);
                            mMarker.remove();
                            mMarker = null;
                            mRoadMarkers.remove(i);
                            mRoadMarkers.add(i, mMarker);
                        }
                        mRoadMarkers.clear();
                    }
                    if (mAcreageMarkers.size() > 0) {
                        for (int i = 0; i < mAcreageMarkers.size(); i++) {
                            Marker mMarker = mAcreageMarkers.get(i);
                            mMarker.remove();
                            mMarker = null;
                            mAcreageMarkers.remove(i);
                            mAcreageMarkers.add(i, mMarker);
                        }
                        mAcreageMarkers.clear();
                    }
                }
                break;
            case R.id.iv_poygon:
                // Recentres on mLatLng at the current zoom, with tilt and bearing 0, when mLatLng
                // is set.
                if (mLatLng != null) {
                    aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mLatLng, aMap.getCameraPosition().zoom, 0, 0)));
                }
                break;
            case R.id.btn_address: {
                // Converts the locked-down x and y with gcj02_To_Gps84 before asking the server
                // whether the point lies inside an area, with the static mMyHandler handed over
                // for the reply.
                pointXY mPointXY = Utils.gcj02_To_Gps84(x, y);
                NetworkUtils.getIsInAccurateArea(DefineDBTools.getUrl(getMyActivity(), "host"), mPointXY.getX(), mPointXY.getY(), GaodeMapFragment.mMyHandler, mToken);
                break;
            }
            case R.id.btn_route:
                User = "";
                // Track replay for the logged-in user. User is cleared so the toasts in case 25
                // omit a name.
                user_info = mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user_id", "");
                showSelectDateDialog();
                break;
            case R.id.btn_call_warning:
                String loginStatus = mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "");
                // Offline logins cannot send a warning; the login state is read from preferences
                // at tap time.
                if (loginStatus.equals("离线")) {
                    Toast.makeText(mActivity, "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(getMyActivity(), CallWarningActivity.class));
                }
                break;
            case R.id.btn_event:
                String loginStatus1 = mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "");
                if (loginStatus1.equals("离线")) {
                    Toast.makeText(mActivity, "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                } else {
                    // typeID 10 opens the population survey form and any other value opens the
                    // general event form, both with isWrite 1.
                    if (typeID == 10) {
                        Intent intent = new Intent(getMyActivity(), PopulationSurveActivity.class);
                        intent.putExtra("isWrite", 1);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getMyActivity(), NewEventActivity.class);
                        intent.putExtra("isWrite", 1);
                        startActivity(intent);
                    }
                }
                break;
            // Shows today's pending patrol points from the local table.
            case R.id.btn_patrol_task:
                showTaskList();
                break;
            case R.id.btn_prevent_fire:
                Intent fire = new Intent(getActivity(), FireEventsReportedActivity.class);
                fire.putExtra("json", "");
                startActivity(fire);
                break;
            case R.id.btn_prevent_fly:
                Intent fly = new Intent(getActivity(), FlyApplyActivity.class);
                startActivity(fly);
                break;
            case R.id.btn_prevent_crame:
                Intent collectionTaskActivity = new Intent(getActivity(), CollectionTaskActivity.class);
                startActivity(collectionTaskActivity);
                break;
            case R.id.btn_longandlat_goto:
                //经纬度定位
                Intent lonandlateditgoto = new Intent(getMyActivity(), EdilonlatGotoActivity.class);
                startActivityForResult(lonandlateditgoto, 2);
                break;
            case R.id.btn_luy:
                startActivity(new Intent(getContext(), sssActivity.class));
                break;
            case R.id.btn_close_route:
                btn_close_route.setVisibility(View.GONE);
                // Asks the page to drop the replayed track layer. Case 25 shows this button again
                // after the next replay that has points.
                appInterface.removeLayer();//移除地图上的图层
                break;
        }
    }

    /**
     * Keeps a single location marker: the old one is removed before the new one is added. Title
     * and snippet show longitude and latitude to six decimals through df.
     */
    public void changedLocation(LatLng currentLatLng) {
        if (mLocationPointMarker != null) {
            mLocationPointMarker.remove();//删除旧的定位点
            mLocationPointMarker = null;
        }
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_location_online)));
        markerOption.title("x：" + df.format(currentLatLng.longitude));
        markerOption.snippet("y：" + df.format(currentLatLng.latitude));
        markerOption.position(currentLatLng);
        mLocationPointMarker = aMap.addMarker(markerOption);//添加新的定位点
    }

    /**
     * Converts the alarm's x and y with gps84_To_Gcj02 and draws a marker only when the converted
     * x is above 0. The marker and the alarm id are appended to warningMarkers and warningIds at
     * the same index.
     */
    private void setWarningMarkers(JSONObject object, JSONObject jsonObject1) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_call_warning_location)));
        pointXY mPointXY = Utils.gps84_To_Gcj02(object.getDouble("x"), object.getDouble("y"));
        if (mPointXY.getX() > 0) {
            markerOption.position(new LatLng(mPointXY.getY(), mPointXY.getX()));
            markerOption.title("报警类型：" + object.getString("warnType"));
            markerOption.snippet("报警人：" + jsonObject1.getString("name") + "\n描述：" + object.getString("description") + "\n手机：" + jsonObject1.getString("phone") + "\n时间：" + object.getString("sendDate"));
            Marker mMarker = aMap.addMarker(markerOption);//绘制报警点
            warningMarkers.add(mMarker);
            warningIds.add(object.getString("id"));
        }
    }

    /**
     * Draws one colleague. Only entries whose condition is "在线" and whose lon and lat are non-zero
     * get a marker. The whole object goes into warningIds1, so onMarkerClick can find the
     * colleague's id by name. A missing key makes getString return null, and the equals calls
     * would then throw.
     */
    private void setCurrentNumberOfPeopleOnline(JSONObject object) {
        if (object != null) {
            if (object.getString("condition").equals("在线")) {//只显示在线人员
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_location_online_qt)));
                // Zero is tested only as the texts "0" and "0.0"; other spellings of zero, such as
                // "0.00", pass this check.
                if (!object.getString("lon").equals("0") && !object.getString("lon").equals("0.0") &&
                        !object.getString("lat").equals("0.0") && !object.getString("lat").equals("0")) {
                    pointXY mPointXY = Utils.gps84_To_Gcj02(Double.valueOf(object.getString("lon")), Double.valueOf(object.getString("lat")));
                    markerOption.position(new LatLng(mPointXY.getY(), mPointXY.getX()));
                    markerOption.title("当前在线人员:" + object.getString("name"));
                    markerOption.snippet("部门：" + object.getString("organization") + "\n手机：" + object.getString("phone") + "\n时间：" + object.getString("startTime"));
                    Marker mMarker = aMap.addMarker(markerOption);//绘制人员位置点
                    warningMarkers1.add(mMarker);
                    warningIds1.add(object);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so every step of initFindView can use mActivity
        // through getMyActivity().
        mActivity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // On every resume the map recentres on the saved position through message 20, which also
        // redraws the marker and any navigation line. Posting through the handler runs that work
        // after onResume returns.
        getLocation();
        if (mLatitude > 0 && mLongitude > 0) {
            pointXY mPointXY = Utils.gps84_To_Gcj02(mLongitude, mLatitude);
            Message msg = new Message();
            msg.what = 20;
            msg.obj = new LatLng(mPointXY.getY(), mPointXY.getX());
            if (mMyHandler != null) {
                mMyHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        // Location updates stop while the fragment is paused.
        deactivate();
        // mDialog is the task-list dialog from showTaskList.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Releases what initFindView started: the map, the receiver, the 20 s timer, the compass
     * listener and the one-second loop, whose next repost isPause stops. mMyHandler is static, so
     * it is set to null to keep other code from reaching a destroyed fragment; code that posts to
     * it without a null check would then throw.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Must be the same activity the receiver was registered on in initBroadCast.
        getMyActivity().unregisterReceiver(locationReceiver);
        if (mMyHandler != null) {
            mMyHandler = null;
        }
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (sensorManager != null && sensorEventListener != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
        isPause = true;
    }

    public Activity getMyActivity() {
        return mActivity;
    }

    /**
     * A tap serves one of three modes, in this priority: choosing a navigation destination
     * (isTouch), measuring a distance (isDrawaRoad) or measuring an area (isDrawaAcreage). Open
     * info windows are handled before that.
     */
    @Override
    public void onMapClick(LatLng currentLatLng) {
        // After a marker tap sets iso to false, the next map tap only resets iso. The tap after
        // that hides and disables the info window of every marker in list.
        if (aMap != null && list.size() > 0 && iso) {
            for (int j = 0; j < list.size(); j++) {
                Marker marker = list.get(j);
                marker.hideInfoWindow();
                marker.setInfoWindowEnable(false);
            }
        } else {
            iso = true;
        }
        if (isTouch == 1) {
            getLocation();
            // A value below 1 in either coordinate counts as no fix, for the saved position and
            // for the tapped point alike.
            if (mLatitude < 1 || mLongitude < 1 || currentLatLng.latitude < 1 || currentLatLng.longitude < 1) {
                Toast.makeText(getMyActivity(), "当前位置未获取成功，请前往宽阔地区", Toast.LENGTH_SHORT).show();
            } else {
                // Distance in metres from the converted current position to the tap, shown as
                // text. isTouch is cleared so later taps do not move the destination.
                pointXY mStartXY = Utils.gps84_To_Gcj02(mLongitude, mLatitude);
                meter = GPSUtils.DistanceOfTwoPoints(mStartXY.getY(), mStartXY.getX(), currentLatLng.latitude, currentLatLng.longitude);
                tv_message.setVisibility(View.VISIBLE);
                tv_message.setText(meter + "米");
                isTouch = 0;
                drawPoint(currentLatLng);//绘制点
                getLocation();
                pointXY mPointXY = Utils.gps84_To_Gcj02(mLongitude, mLatitude);//获取当前位置点
                // DrawaRoadPointsList becomes [current, destination], and drawNavigation relies on
                // index 1 being the destination. The list is expected to be empty here, since
                // stopping navigation and closing a measurement both clear it.
                DrawaRoadPointsList.add(new LatLng(mPointXY.getY(), mPointXY.getX()));
                DrawaRoadPointsList.add(currentLatLng);
                if (DrawaRoadPointsList.size() > 1) {//设置至少两个点才绘制线
                    PolylineOptions PolylineOptions = new PolylineOptions();
                    PolylineOptions.addAll(DrawaRoadPointsList);
                    PolylineOptions.width(7);
                    PolylineOptions.color(getMyActivity().getResources().getColor(R.color.point_color_oranger));
                    if (mPolyline != null) {
                        mPolyline.setPoints(DrawaRoadPointsList);//重新绘制新线
                    } else {
                        mPolyline = aMap.addPolyline(PolylineOptions);//绘制导航线
                    }
                }
            }
        } else if (isDrawaRoad == 1) {
            // Measuring mode: every tap adds a vertex and a point marker, and the line and the
            // running sum update once there are two points.
            DrawaRoadPointsList.add(currentLatLng);
            drawLinePoint(currentLatLng);
            if (DrawaRoadPointsList.size() > 1) {//设置至少两个点才绘制线
                PolylineOptions PolylineOptions = new PolylineOptions();
                PolylineOptions.addAll(DrawaRoadPointsList);
                PolylineOptions.width(7);
                PolylineOptions.color(getMyActivity().getResources().getColor(R.color.point_color_oranger));
                if (mPolyline != null) {
                    mPolyline.setPoints(DrawaRoadPointsList);//重新绘制新线
                } else {
                    mPolyline = aMap.addPolyline(PolylineOptions);//绘制测量线
                }
                // Adds only the newest segment. Example: taps A and B 100 m apart show 100; a
                // third tap C 50 m beyond B shows 150.
                meter += AMapUtils.calculateLineDistance(DrawaRoadPointsList.get(DrawaRoadPointsList.size() - 2), DrawaRoadPointsList.get(DrawaRoadPointsList.size() - 1));
                tv_message.setVisibility(View.VISIBLE);
                tv_message.setText(meter + "米");
            }
        } else if (isDrawaAcreage == 1) {
            DrawaAcreagePointsList.add(currentLatLng);
            drawAcreagePoint(currentLatLng);
            // The polygon appears from the third point on; before that only point markers are
            // drawn.
            if (DrawaAcreagePointsList.size() > 2) {//设置至少三个点才绘制多边形
                PolygonOptions polygonOptions = new PolygonOptions();//需要多个点画多边形
                for (int i = 0; i < DrawaAcreagePointsList.size(); i++) {
                    polygonOptions.add(DrawaAcreagePointsList.get(i));//使用循环添加多个点
                }
                polygonOptions.strokeColor(getResources().getColor(R.color.polygon_stroke));//设置多边形的边框颜色
                polygonOptions.strokeWidth(4);//设置多边形边框的宽
                polygonOptions.fillColor(getResources().getColor(R.color.fade_white_5f));//设置多边形的填充色
                if (mPolygon != null) {
                    mPolygon.setPoints(DrawaAcreagePointsList);
                } else {
                    mPolygon = aMap.addPolygon(polygonOptions);
                }
            }
            // The area is recomputed over all points after every tap and shown in square metres.
            acreage = AMapUtils.calculateArea(DrawaAcreagePointsList);
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(acreage + "平方米");
        }
    }

    // 画导航线
    private void drawNavigation(LatLng latlng){

        // Needs the [start, destination] pair that onMapClick stored; with fewer points nothing is
        // redrawn.
        if(DrawaRoadPointsList.size()>=2){

            LatLng ends = DrawaRoadPointsList.get(1);
            // The distance and the start point stored below both use latlng exactly as passed in,
            // which is already in GCJ-02.
            meter = GPSUtils.DistanceOfTwoPoints(latlng.latitude,latlng.longitude,
                    ends.latitude,ends.longitude);
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(meter+"米");
             isTouch = 0;
            if(navigationMarker!=null){
                navigationMarker.remove();
                navigationMarker = null;
            }

            // drawPoint replaces navigationMarker, which was removed just above, so one
            // destination marker remains.
            drawPoint(ends);

            getLocation();

            // The start is replaced by the new position while the destination stays, so the line
            // and the distance follow the user.
            DrawaRoadPointsList.clear();
            DrawaRoadPointsList.add(latlng);
            DrawaRoadPointsList.add(ends);

            if (DrawaRoadPointsList.size() > 1) {
                PolylineOptions PolylineOptions = new PolylineOptions();
                PolylineOptions.addAll(DrawaRoadPointsList);
                PolylineOptions.width(7);
                PolylineOptions.color(getMyActivity().getResources().getColor(R.color.point_color_oranger));
                if(mPolyline!=null){
                    mPolyline.setPoints(DrawaRoadPointsList);
                }else{
                    mPolyline = aMap.addPolyline(PolylineOptions);
                }
            }

        }


    }

    // 画导航的点
    private void drawPoint(LatLng data){
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.icon_oranger_point)));
        markerOption.setFlat(true);
        markerOption.position(data);
         // Only navigationMarker holds this marker, so callers remove the previous one before
         // drawing another.
         navigationMarker = aMap.addMarker(markerOption);
    }


    // 画线上的点
    private void drawLinePoint(LatLng data){
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.icon_oranger_point)));
        markerOption.setFlat(true);
        markerOption.position(data);
        Marker marker = aMap.addMarker(markerOption);
        // Kept in mRoadMarkers so closing the measurement can remove it; drawAcreagePoint does the
        // same with mAcreageMarkers.
        mRoadMarkers.add(marker);
    }

    // 画面积上的点
    private void drawAcreagePoint(LatLng data){
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.icon_oranger_point)));
        markerOption.setFlat(true);
        markerOption.position(data);
        Marker marker = aMap.addMarker(markerOption);
        mAcreageMarkers.add(marker);
    }

    /**
     * 对marker标注点点击响应事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Handles two kinds of marker. A colleague marker (its title contains "当前在线人员") opens the
        // track date picker for that person. Any other marker toggles its info window, and a
        // window that opens puts the marker in list, so onMapClick can close it later.
        if (aMap != null) {
            String string = marker.getTitle();
            if (string != null && string.indexOf("当前在线人员") != -1) {
                // The title is "当前在线人员:" followed by the name, so a[1] is the name. A name that
                // contains ':' would be cut at that colon and fail the match below.
                String[] a = string.split(":");

                // user_info becomes the colleague's id when a name matches. With no match it keeps
                // its previous value, for example the logged-in user's id.
                if(warningIds1.size()>0){
                    for(int i=0;i<warningIds1.size();i++){
                        JSONObject mJsonObject = warningIds1.getJSONObject(i);
                        if(mJsonObject.getString("name").equals(a[1])){
                            user_info = mJsonObject.getString("id");
                            break;
                        }
                    }
                }
                User = a[1];
                showSelectDateDialog();
            } else {
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                    marker.setInfoWindowEnable(false);
                } else {
                    list.add(marker);
                    iso = false;
                    marker.setInfoWindowEnable(true);
                    marker.showInfoWindow();
                }
            }
        }

        // Returning false lets the map's default marker handling run after this.
        return false;
    }



    /**
     * Receives the picked date. The month is zero-based, so 1 is added. mTime is built without
     * padding for the online query and the toasts; for example, month 2 and day 5 end in "-3-5".
     */
    @Override
    public void onSelectDate(int year, int month, int day, long date,int id) {
        mTime = year+"-"+(month+1)+"-"+day;

        // Runs off the UI thread because the offline path reads LitePal. Toasts go back through
        // runOnUiThread, and the track reaches MyHandler as message 25.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String isLogins = mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                        .getString("login_status", "");
                // An offline login or a missing network uses the local GPSForm table; otherwise
                // the server is asked.
                if(isLogins.equals("离线") || !NetworkUtils.isNetworkConnected(mActivity)){
                    // 离线时从本地数据库读取当天的轨迹点
                    if (!user_info.equals("")) {
                        String mTimes;
                        // The local time column uses two-digit month and day, so a padded mTimes
                        // is built for the LIKE match; for example, month 2 and day 5 end in
                        // "-03-05".
                        if(month+1<10){
                            if(day<10){
                                mTimes = year+"-0"+(month+1)+"-0"+day;
                            }else{
                                mTimes = year+"-0"+(month+1)+"-"+day;
                            }
                        }else{
                            if(day<10){
                                mTimes = year+"-"+(month+1)+"-0"+day;
                            }else{
                                mTimes = year+"-"+(month+1)+"-"+day;
                            }
                        }
                        // Newest first. Each stored point is converted with gps84_To_Gcj02 and
                        // written as [x, y], the longitude-first order that showListLat also
                        // reads.
                        List<GPSForm> gpsForms = DataSupport.where("user_id = ? and time like ?"
                                ,user_info,"%"+mTimes+"%")
                                .order("time desc")
                                .find(GPSForm.class);
                        StringBuilder mStringBuilder = new StringBuilder();
                        mStringBuilder.append("[");
                        String local;
                        for(int i=0;i<gpsForms.size();i++){
                            pointXY mPointXY = Utils.gps84_To_Gcj02(gpsForms.get(i).getLongitude(), gpsForms.get(i).getLatitude());
                            local = "["+mPointXY.getX()+","+mPointXY.getY()+"]";
                            if(i!=0){
                                mStringBuilder.append(",");
                            }
                            mStringBuilder.append(local);
                        }
                        mStringBuilder.append("]");

                        // A day without points gives "[]", which case 25 reports as no route.
                        JSONArray mJSONArray = JSON.parseArray(mStringBuilder.toString());

                        Message message = new Message();
                        message.what = 25;
                        message.obj = mJSONArray;
                        mMyHandler.sendMessage(message);


                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mActivity, "查询用户的ID不存在", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }else{
                    if (!user_info.equals("")) {
                        NetworkUtils.getGPSList(mActivity, user_info, mTime, DefineDBTools.getUrl(getActivity(), "host"), mMyHandler, mToken);
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mActivity, "查询用户的ID不存在", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

            }
        }).start();

    }

    /**
     * 选项弹出框
     */
    private void showPopwindow() {
        // The survey menu is built once here and shown by message 9544, which the page's survey()
        // call sends.
        contentView = LayoutInflater.from(getMyActivity()).inflate(R.layout.survey_pop, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focus, a background drawable and outside touch together let a tap outside close the
        // popup.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);// 设置非PopupWindow区域可触摸
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);


        // These texts must match the strings AdjustTheActivity compares; an entry without a
        // matching branch opens nothing.
        typeList = new ArrayList();

        typeList.add("土地权属调查");
        typeList.add("水文水质、气候、地质地貌调查");
        typeList.add("人文遗址调查监测");
        typeList.add("土壤监测调查");
        typeList.add("真菌监测调查");
        typeList.add("动物监测调查");
        typeList.add("植物监测调查");
        typeList.add("湿地监测调查");
        typeList.add("荒漠化监测调查");

        listView1 = (ListView) contentView.findViewById(R.id.listview);

        listAdapter adapter = new listAdapter(getActivity(), typeList);
        listView1.setAdapter(adapter);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {//条目点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String type = "" + typeList.get(position);

                AdjustTheActivity(type);

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }


            }
        });


        contentView.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }


    // popOMenu选项跳转
    private void AdjustTheActivity(String type) {
        // Opens the survey submit screen with the extras for the chosen type. The Icon entries for
        // the sub-forms are passed through the static JusApplication.mData, set just before each
        // startActivity. "path" is the list endpoint for the type, and the remaining extras are
        // sent as empty strings.
        Intent intent_survey = new Intent(getMyActivity(), InvestigationMonitoringSubmitActivity.class);
        if (type.equals("土地权属调查")) {// 选择土地权属调查
            intent_survey.putExtra("title", "土地调查");
            intent_survey.putExtra("taskType", "land");
            intent_survey.putExtra("animalList", "");
            intent_survey.putExtra("plantList", "");
            intent_survey.putExtra("status", "");
            intent_survey.putExtra("name", "");
            intent_survey.putExtra("gridId", "");
            intent_survey.putExtra("montiorTaskId", "");
            intent_survey.putExtra("path", "/api/monitor/getMonitorLandList");
            ArrayList<Icon> mData = new ArrayList<>();
            mData.add(new Icon(R.mipmap.land_img, "新增土地调查", "com.lh.InvestigationMonitorLandActivity", "调查记录:", ""));

            JusApplication.mData = mData;
            startActivity(intent_survey);

        } else if (type.equals("水文水质、气候、地质地貌调查")) {
            intent_survey.putExtra("title", "水文气候地质监测");
            intent_survey.putExtra("animalList", "");
            intent_survey.putExtra("plantList", "");
            intent_survey.putExtra("status", "");
            intent_survey.putExtra("taskType", "hydrology");
            intent_survey.putExtra("gridId", "");
            intent_survey.putExtra("name", "");
            intent_survey.putExtra("montiorTaskId", "");
            intent_survey.putExtra("path", "/api/monitor/getMonitorHydrologyList");
            ArrayList<Icon> mData = new ArrayList<>();
            mData.add(new Icon(R.mipmap.hydrological_img, "水文调查", "com.lh.InvestigationMonitorHydrologyActivity", "水文记录:", "sample"));
            mData.add(new Icon(R.mipmap.climate_img, "气候调查", "com.lh.InvestigationMonitorHydrologyWeatherActivity", "气候记录:", "species"));
            mData.add(new Icon(R.mipmap.waterquality_img, "水质样本", "com.lh.InvestigationMonitorHydrologyWaterActivity", "水质记录:", "water"));
            mData.add(new Icon(R.mipmap.forms_img, "地质地貌", "com.lh.InvestigationMonitorHydrologyLandformsActivity", "地质地貌:", "landforms"));

            JusApplication.mData = mData;
            startActivity(intent_survey);

        } else if (type.equals("人文遗址调查监测")) {
            intent_survey.putExtra("title", "人文遗址调查");
            intent_survey.putExtra("taskType", "humanity");
            intent_survey.putExtra("animalList", "");
            intent_survey.putExtra("plantList", "");
            intent_survey.putExtra("status", "");
            intent_survey.putExtra("name", "");
            intent_survey.putExtra("gridId", "");
            intent_survey.putExtra("montiorTaskId", "");
            intent_survey.putExtra("path", "/api/monitor/getMonitorHumanityList");
            ArrayList<Icon> mData = new ArrayList<>();
            mData.add(new Icon(R.mipmap.humanity_img, "新增遗址调查", "com.lh.InvestigationMonitoringCulturalRelicsActivity", "调查记录:", ""));
            JusApplication.mData = mData;
            startActivity(intent_survey);

        } else if (type.equals("土壤监测调查")) {
            ArrayList<Icon> mData = new ArrayList<>();
            mData.add(new Icon(R.mipmap.animalsamples_img, "新增土壤监测调查", "com.lh.InvestigationMonitorSoilActivity", "调查记录:", ""));
            intent_survey.putExtra("title", "土壤监测调查");
            intent_survey.putExtra("taskType", "soil");
            intent_survey.putExtra("montiorTaskId", "");
            intent_survey.putExtra("path", "/api/monitor/getMonitorSoilList");
            intent_survey.putExtra("gridId", "");
            intent_survey.putExtra("name", "");
            intent_survey.putExtra("animalList", "");
            intent_survey.putExtra("plantList", "");
            intent_survey.putExtra("status", "");
            JusApplication.mData = mData;
            startActivity(intent_survey);
        } else if (type.equals("真菌监测调查")) {// 选择真菌调查
            ArrayList<Icon> mData = new ArrayList<>();
            mData.add(new Icon(R.mipmap.truequnsurvey_img, "新增真菌调查", "com.lh.InvestigationMonitorFungusCollectionActivity", "调查记录:", "species"));
            intent_survey.putExtra("title", "真菌监测调查");
            intent_survey.putExtra("taskType", "fungus");
            intent_survey.putExtra("montiorTaskId", "");
            intent_survey.putExtra("path", "/api/monitor/getMonitorFungusList");
            intent_survey.putExtra("gridId", "");
            intent_survey.putExtra("name", "");
            intent_survey.putExtra("animalList", "");
            intent_survey.putExtra("plantList", "");
            intent_survey.putExtra("status", "");
            JusApplication.mData = mData;
            startActivity(intent_survey);
        } else if (type.equals("动物监测调查")) {
            ArrayList<Icon> mData = new ArrayList<>();
            mData.add(new Icon(R.mipmap.animal_img, "新增动物调查", "com.lh.InvestigationMonitorAnimalCollectionActivity", "调查记录:", "species"));
            intent_survey.putExtra("title", "动物调查监测");
            intent_survey.putExtra("animalList", "");
            intent_survey.putExtra("plantList", "");
            intent_survey.putExtra("taskType", "animal");
            intent_survey.putExtra("status", "");
            intent_survey.putExtra("name", "");
            intent_survey.putExtra("gridId", "");
            intent_survey.putExtra("montiorTaskId", "");
            intent_survey.putExtra("path", "/api/monitor/getMonitorSurveyList");
            JusApplication.mData = mData;
            startActivity(intent_survey);
        } else if (type.equals("植物监测调查")) {
            ArrayList<Icon> mData = new ArrayList<>();
            mData.add(new Icon(R.mipmap.plantinvestigation_img, "新增植物调查", "com.lh.AddInvestigationMonitorPlanCollectionActivity", "样地调查记录:", "botany"));
            intent_survey.putExtra("title", "植物调查监测");
            intent_survey.putExtra("animalList", "");
            intent_survey.putExtra("plantList", "");
            intent_survey.putExtra("taskType", "botany");
            intent_survey.putExtra("status", "");
            intent_survey.putExtra("name", "");
            intent_survey.putExtra("gridId", "");
            intent_survey.putExtra("montiorTaskId", "");
            intent_survey.putExtra("path", "/api/monitor/findYaList");
            JusApplication.mData = mData;
            startActivity(intent_survey);
        } else if (type.equals("湿地监测调查")) {
            ArrayList<Icon> mData = new ArrayList<>();
            mData.add(new Icon(R.mipmap.waterquality_img, "新增物种调查", "com.lh.InvestigationMonitorWetlandCollectionActivity", "物种调查:", "species"));
            mData.add(new Icon(R.mipmap.investigationvegetation_img, "新增植株记录", "com.lh.InvestigationMonitorWetlandSampleActivity", "植株记录:", "plant"));
            intent_survey.putExtra("title", "湿地调查监测");
            intent_survey.putExtra("taskType", "wetland");
            intent_survey.putExtra("animalList", "");
            intent_survey.putExtra("plantList", "");
            intent_survey.putExtra("status", "");
            intent_survey.putExtra("name", "");
            intent_survey.putExtra("gridId", "");
            intent_survey.putExtra("montiorTaskId", "");
            intent_survey.putExtra("path", "/api/monitor/getMonitorWetlandList");
            JusApplication.mData = mData;
            startActivity(intent_survey);
        } else if (type.equals("荒漠化监测调查")) {
            ArrayList<Icon> mData = new ArrayList<>();
            mData.add(new Icon(R.mipmap.climate_img, "风沙运动记录", "com.lh.InvestigationMonitorDesertificationCollectionActivity", "风沙记录:", "species"));
            mData.add(new Icon(R.mipmap.duststormsurvey_img, "沙丘移动记录", "com.lh.InvestigationMonitorDesertificationSampleActivity", "沙丘记录:", "sample"));
            intent_survey.putExtra("title", "荒漠化监测调查");
            intent_survey.putExtra("taskType", "desert");
            intent_survey.putExtra("animalList", "");
            intent_survey.putExtra("plantList", "");
            intent_survey.putExtra("status", "");
            intent_survey.putExtra("name", "");
            intent_survey.putExtra("gridId", "");
            intent_survey.putExtra("montiorTaskId", "");
            intent_survey.putExtra("path", "/api/monitor/getMonitorDesertList");
            JusApplication.mData = mData;
            startActivity(intent_survey);
        }
    }


    private void getLocation() {
        // The position comes from the JSON saved under "locationJSON" in the "location"
        // preferences, where x is longitude and y is latitude. Until one is saved, the last
        // position is kept.
        SharedPreferences getlocation = getMyActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
        String json = getlocation.getString("locationJSON", "");
        JSONObject locationObject = JSON.parseObject(json);
        if (locationObject == null) {
            return;
        }
        if (GPSService.mlongitude == 0.0 && GPSService.maltitude == 0.0) {
        }
        mLongitude = locationObject.getDouble("x");
        mLatitude = locationObject.getDouble("y");
        // Altitude comes from GPSService instead of from the saved JSON.
        mAltitude = GPSService.maltitude;
    }

    /**
     * Warning dialog. The category grid reuses mCallWarningAdapter, so choices made there set
     * warnType. Case 13 closes mDlialog and shows "发送成功".
     */
    private void callWarning() {
        View view = getMyActivity().getLayoutInflater().inflate(R.layout.widget_call_warning, null);
        mDlialog = ViewUtils.getDialog(getMyActivity(), view);
        mDlialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        RecyclerView rv_warning = view.findViewById(R.id.rv_warning);
        rv_warning.setAdapter(mCallWarningAdapter);
        rv_warning.setLayoutManager(new GridLayoutManager(getMyActivity(), 2));
        TextView closeTv = view.findViewById(R.id.tv_close);
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDlialog.dismiss();
            }
        });
        TextView tv_send = view.findViewById(R.id.tv_send);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
                // The fix counts as missing only when both values are below 1.
                if (mLongitude < 1 && mLatitude < 1) {
                    Toast.makeText(getMyActivity(), "获取位置信息失败，请等待定位", Toast.LENGTH_SHORT).show();
                } else {
                    Utils.gps84_To_Gcj02(mLongitude, mLatitude);
                }
            }
        });
        mDlialog.show();
    }

    /**
     * Builds or refreshes the dialog of today's patrol points, split by period into "morning" and
     * "afternoon". The view, progress bar and adapters are created on the first call and reused;
     * later calls rebuild the two lists and the progress.
     */
    private void showTaskList() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        // Rows are matched on a time equal to today's yyyy-MM-dd, the value that case 201 stores.
        List<PatrolLineTable> mPointList = DataSupport.where("time = ? ", date).find(PatrolLineTable.class);
        if (mPointList.size() < 1) {
            Toast.makeText(getMyActivity(), "此账号未设置任务桩点", Toast.LENGTH_SHORT).show();
        } else {
            if (patrolTask == null) {
                patrolTask = getMyActivity().getLayoutInflater().inflate(R.layout.widget_polygon_points, null);
                bnp = (NumberProgressBar) patrolTask.findViewById(R.id.numberbar1);
                // The host activity must implement OnProgressBarListener; otherwise this cast
                // throws ClassCastException.
                bnp.setOnProgressBarListener((OnProgressBarListener) getActivity());
                int Progres = 0;
                if (mPointList.size() > 0) {
                    int num = 0;
                    for (int i = 0; i < mPointList.size(); i++) {
                        // is_finish must be numeric text. Case 201 stores isComplete converted to
                        // a string.
                        int isFinish = Integer.valueOf(mPointList.get(i).getIs_finish());
                        if (isFinish > 0) {
                            num += 1;
                        }
                    }
                    // Finished share as a whole percentage, truncated: 3 of 7 finished gives 42.
                    Progres = (int) (((double) num / (double) mPointList.size()) * 100);
                } else {
                    Progres = 0;
                }
                bnp.setProgress(Progres);
                mDialog = ViewUtils.getDialog(getMyActivity(), patrolTask);
                mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView mCloseTV = (TextView) patrolTask.findViewById(R.id.tv_close);
                mCloseTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });
                mPatrolTaskRV = (RecyclerView) patrolTask.findViewById(R.id.rv_patrol_task);
                List<JSONObject> mPointList1 = new ArrayList<>();
                for (int i = 0; i < mPointList.size(); i++) {
                    String period = mPointList.get(i).getPeriod();
                    // A null period would throw here; case 201 copies it from the server's period
                    // field.
                    if (period.equals("morning")) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", mPointList.get(i).getPolygonGid());
                        jsonObject.put("longitude", mPointList.get(i).getLongitude());
                        jsonObject.put("latitude", mPointList.get(i).getLatitude());
                        jsonObject.put("time", mPointList.get(i).getTime());
                        jsonObject.put("is_finish", mPointList.get(i).getIs_finish());
                        jsonObject.put("regoin_number", mPointList.get(i).getRegoin_number());
                        jsonObject.put("point_name", mPointList.get(i).getPoint_name());
                        jsonObject.put("period", period);
                        mPointList1.add(jsonObject);
                    }
                }
                // A half-day section with no points is hidden.
                if (mPointList1.size() == 0) {
                    patrolTask.findViewById(R.id.shangwu).setVisibility(View.GONE);
                }
                mCompletPointAdapter = new CompletePointsAdapter(getMyActivity(), mPointList1);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getMyActivity());
                mPatrolTaskRV.setHasFixedSize(false);
                mLayoutManager.setAutoMeasureEnabled(true);
                mPatrolTaskRV.setLayoutManager(mLayoutManager);
                mPatrolTaskRV.setAdapter(mCompletPointAdapter);
                if (mPointList.size() <= 10) {
                }
                mPatrolTaskRV1 = (RecyclerView) patrolTask.findViewById(R.id.rv_patrol_task1);
                List<JSONObject> mPointList2 = new ArrayList<>();
                for (int i = 0; i < mPointList.size(); i++) {
                    String period = mPointList.get(i).getPeriod();
                    if (period.equals("afternoon")) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", mPointList.get(i).getPolygonGid());
                        jsonObject.put("longitude", mPointList.get(i).getLongitude());
                        jsonObject.put("latitude", mPointList.get(i).getLatitude());
                        jsonObject.put("time", mPointList.get(i).getTime());
                        jsonObject.put("is_finish", mPointList.get(i).getIs_finish());
                        jsonObject.put("regoin_number", mPointList.get(i).getRegoin_number());
                        jsonObject.put("point_name", mPointList.get(i).getPoint_name());
                        jsonObject.put("period", period);
                        mPointList2.add(jsonObject);
                    }
                }
                if (mPointList2.size() == 0) {
                    patrolTask.findViewById(R.id.xiawu).setVisibility(View.GONE);
                }
                mCompletPointAdapter1 = new CompletePointsAdapter(getMyActivity(), mPointList2);
                LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(getMyActivity());
                mPatrolTaskRV1.setHasFixedSize(false);
                mLayoutManager1.setAutoMeasureEnabled(true);
                mPatrolTaskRV1.setLayoutManager(mLayoutManager1);
                mPatrolTaskRV1.setAdapter(mCompletPointAdapter1);
            } else {
                // Refresh path with the same grouping. Sections are shown again when they have
                // points, because an earlier call may have hidden them.
                List<JSONObject> mPointList1 = new ArrayList<>();
                for (int i = 0; i < mPointList.size(); i++) {
                    String period = mPointList.get(i).getPeriod();
                    if (period.equals("morning")) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", mPointList.get(i).getPolygonGid());
                        jsonObject.put("longitude", mPointList.get(i).getLongitude());
                        jsonObject.put("latitude", mPointList.get(i).getLatitude());
                        jsonObject.put("time", mPointList.get(i).getTime());
                        jsonObject.put("is_finish", mPointList.get(i).getIs_finish());
                        jsonObject.put("regoin_number", mPointList.get(i).getRegoin_number());
                        jsonObject.put("point_name", mPointList.get(i).getPoint_name());
                        jsonObject.put("period", period);
                        mPointList1.add(jsonObject);
                    }
                }
                if (mPointList1.size() == 0) {
                    patrolTask.findViewById(R.id.shangwu).setVisibility(View.GONE);
                } else {
                    patrolTask.findViewById(R.id.shangwu).setVisibility(View.VISIBLE);
                }
                mCompletPointAdapter.setPointList(mPointList1);
                mCompletPointAdapter.notifyDataSetChanged();
                int Progres = 0;
                if (mPointList.size() > 0) {
                    int num = 0;
                    for (int i = 0; i < mPointList.size(); i++) {
                        int isFinish = Integer.valueOf(mPointList.get(i).getIs_finish());
                        if (isFinish > 0) {
                            num += 1;
                        }
                    }
                    Progres = (int) (((double) num / (double) mPointList.size()) * 100);
                } else {
                    Progres = 0;
                }
                bnp.setProgress(Progres);
                List<JSONObject> mPointList2 = new ArrayList<>();
                for (int i = 0; i < mPointList.size(); i++) {
                    String period = mPointList.get(i).getPeriod();
                    if (period.equals("afternoon")) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", mPointList.get(i).getPolygonGid());
                        jsonObject.put("longitude", mPointList.get(i).getLongitude());
                        jsonObject.put("latitude", mPointList.get(i).getLatitude());
                        jsonObject.put("time", mPointList.get(i).getTime());
                        jsonObject.put("is_finish", mPointList.get(i).getIs_finish());
                        jsonObject.put("regoin_number", mPointList.get(i).getRegoin_number());
                        jsonObject.put("point_name", mPointList.get(i).getPoint_name());
                        jsonObject.put("period", period);
                        mPointList2.add(jsonObject);
                    }
                }
                if (mPointList2.size() == 0) {
                    patrolTask.findViewById(R.id.xiawu).setVisibility(View.GONE);
                } else {
                    patrolTask.findViewById(R.id.xiawu).setVisibility(View.VISIBLE);
                }
                mCompletPointAdapter1.setPointList(mPointList2);
                mCompletPointAdapter1.notifyDataSetChanged();
            }
            // mDialog exists after the first call, so both paths end by showing it.
            mDialog.show();
        }
    }

    /**
     * Asks which measurement to start. Choosing one sets its mode flag and swaps btn_measure for
     * btn_close_measure. Tapping outside the two options only closes the dialog.
     */
    private void showMeasure() {
        View measureView = getMyActivity().getLayoutInflater().inflate(R.layout.widget_measure, null);
        Dialog measureDialog = ViewUtils.getDialog(getMyActivity(), measureView, false);
        measureDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_measure_road = (TextView) measureView.findViewById(R.id.tv_measure_road);
        TextView tv_measure_acreage = (TextView) measureView.findViewById(R.id.tv_measure_acreage);
        tv_measure_road.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDrawaRoad = 1;
                //测距部分开关
                btn_measure.setVisibility(View.GONE);
                btn_close_measure.setVisibility(View.VISIBLE);
                measureDialog.dismiss();
            }
        });
        tv_measure_acreage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDrawaAcreage = 1;
                //测距部分开关
                btn_measure.setVisibility(View.GONE);
                btn_close_measure.setVisibility(View.VISIBLE);
                measureDialog.dismiss();
            }
        });
        measureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //取消功能
                measureDialog.dismiss();
            }
        });
        measureDialog.show();
    }

    /**
     * Parses number, or returns defaultValue for empty, null or unparseable text: "12.5" gives
     * 12.5 and "abc" gives defaultValue.
     */
    public static double convertToDouble(String number, double defaultValue) {
        if (TextUtils.isEmpty(number)) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(number);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Haversine distance in metres between (x_current, y_current) and (x_last, y_last), with x as
     * longitude and y as latitude, on a sphere of the equatorial radius. Example: points 0.001° of
     * latitude apart give 1.7453e-5 rad × 6378137 ≈ 111.3195 m.
     */
    private double getSquaredDistanceToPoint(double x_current, double y_current, double x_last, double y_last) {
        double radLat1 = rad(y_current);
        double radLat2 = rad(y_last);
        double a = radLat1 - radLat2;
        double b = rad(x_current) - rad(x_last);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378137.0;// 取WGS84标准参考椭球中的地球长半径(单位:m)
        // Rounds to four decimal places, for example 111.31952 → 111.3195.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    /**
     * Degrees to radians, for example 180 → π.
     */
    private double rad(double d) {
        return d * Math.PI / 180.0;
    }

    //将毫秒数格式化为 HH:mm:ss
    private String getFormatHMS(long time) {
        // Example: 3725000 ms → 3725 s → h 1, m 2, s 5 → "01:02:05". Hours do not wrap at 24, so
        // 90000000 ms gives "25:00:00".
        time = time / 1000;
        //总秒数
        int s = (int) (time % 60);//秒
        int m = (int) (time / 60) % 60;//分
        int h = (int) (time / 3600);//时
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    //自定义的方式实现定位
    private void dingwei() {
        // Starts a separate AMap client that reports to mLocationListener every 1000 ms in
        // high-accuracy mode, with address lookup and a 20 s network timeout.
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        //初始化定位
        mLocationClient = new AMapLocationClient(getContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为AMapLocationMode.High_Accuracy，高精度模式。
        // Battery_Saving，低功耗模式；Device_Sensors，仅设备模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(1000);
        // 设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        // 设置网络请求超时时间
        mLocationOption.setHttpTimeOut(20000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Runs on the UI thread, since initData creates it there, and is where page calls, timer ticks
     * and network replies touch views. The case numbers are message codes sent by this class, by
     * AppInterface and by any code that holds mMyHandler.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Case 1: boundary and stake data. It is saved to InformationTable for this user
                // so an offline start can replay it, then handed to the page's patAreas. Each step
                // has its own try, so a failed save still lets the data be drawn.
                case 1:
                    try {
                        InformationTable informationTable = new InformationTable();
                        informationTable.setUser_id(staffId);
                        informationTable.setNum(0L);
                        informationTable.setBoundaryandStake(msg.obj + "");
                        informationTable.save();
                    } catch (Exception e) {
                        Log.e("LH1", e + "");
                    }
                    try {
                        String str = msg.obj + "";
                        GaodeMapFragment.appInterface.patAreas(str);
                        Log.e("LH2", msg.obj + "");
                    } catch (Exception e) {
                        FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "GaodeMapFragment", "获取边界线和任务桩点解析异常崩溃", e.getMessage() + "");
                    }
                    break;
                // Case 111 passes its data straight to the page's patAreas2, without caching it.
                case 111: {
                    String str = msg.obj + "";
                    GaodeMapFragment.appInterface.patAreas2(str);
                    Log.e("LH111", msg.obj + "");
                    break;
                }
                // Case 2 passes boundary JSON to the page's bounDarys; errors are ignored.
                case 2:
                    try {
                        String s = msg.obj + "";
                        Log.e("123213", s);
                        GaodeMapFragment.appInterface.bounDarys(s);
                    } catch (Exception e) {
                    }
                    break;
                case 9528:
                    btn_call_warning.setPadding(10, 160, 0, 0);
                    break;
                // Case 9529 comes from the page's compass(type). Type codes 1, 4, 10 and 12 use
                // the miui compass; 2, 5, 11 and 9 use miui_blue. The other compass is hidden
                // first, then the chosen one is toggled. There is only one listener field, so it
                // is unregistered before a new listener replaces it.
                case 9529:
                    String data1 = (String) msg.obj;
                    if (data1.equals("1") || data1.equals("4") || data1.equals("10") || data1.equals("12")) {
                        //ORB 显示罗盘
                        if (miui_blue.isShown()) {
                            miui_blue.setVisibility(View.GONE);
                            sensorManager.unregisterListener(sensorEventListener);
                        }
                        if (miui.isShown()) {
                            miui.setVisibility(View.GONE);
                            sensorManager.unregisterListener(sensorEventListener);
                        } else {
                            miui.setVisibility(View.VISIBLE);
                            // values[0] of the orientation sensor is the azimuth in degrees, and
                            // each reading turns the needle.
                            sensorEventListener = new SensorEventListener() {
                                @Override
                                public void onSensorChanged(SensorEvent event) {
                                    // 获取水平夹角
                                    val = event.values[0];
                                    // 设置方向针
                                    miui.setVal(val);

                                }

                                @Override
                                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                                }
                            };
                            // SENSOR_DELAY_GAME gives a fast update rate, so the needle moves
                            // smoothly.
                            sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
                        }
                    } else if (data1.equals("2") || data1.equals("5") || data1.equals("11") || data1.equals("9")) {
                        //ORB_BLUE 显示罗盘
                        if (miui.isShown()) {
                            miui.setVisibility(View.GONE);
                            sensorManager.unregisterListener(sensorEventListener);
                        }
                        if (miui_blue.isShown()) {
                            miui_blue.setVisibility(View.GONE);
                            sensorManager.unregisterListener(sensorEventListener);
                        } else {
                            miui_blue.setVisibility(View.VISIBLE);
                            sensorEventListener = new SensorEventListener() {
                                @Override
                                public void onSensorChanged(SensorEvent event) {
                                    // 获取水平夹角
                                    val = event.values[0];
                                    // 设置方向针
                                    miui_blue.setVal(val);

                                }

                                @Override
                                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                                }

                            };
                            sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
                        }

                    }
                    break;
                // Case 9530 is sent by SelectMap while a compass is visible. It uses the same
                // mapping, but it only shows the chosen compass and does not hide it, and its
                // first group does not include 12.
                case 9530:
                    String data = (String) msg.obj;
                    if (data.equals("1") || data.equals("4") || data.equals("10")) {
                        //ORB 显示罗盘
                        if (miui_blue.isShown()) {
                            miui_blue.setVisibility(View.GONE);
                            sensorManager.unregisterListener(sensorEventListener);
                        }
                        if (!miui.isShown()) {
                            miui.setVisibility(View.VISIBLE);
                            sensorEventListener = new SensorEventListener() {
                                @Override
                                public void onSensorChanged(SensorEvent event) {
                                    // 获取水平夹角
                                    val = event.values[0];
                                    // 设置方向针
                                    miui.setVal(val);

                                }

                                @Override
                                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                                }
                            };
                            sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
                        }
                    } else if (data.equals("2") || data.equals("5") || data.equals("11") || data.equals("9")) {
                        //ORB_BLUE 显示罗盘
                        if (miui.isShown()) {
                            miui.setVisibility(View.GONE);
                            sensorManager.unregisterListener(sensorEventListener);
                        }
                        if (!miui_blue.isShown()) {
                            miui_blue.setVisibility(View.VISIBLE);
                            sensorEventListener = new SensorEventListener() {
                                @Override
                                public void onSensorChanged(SensorEvent event) {
                                    // 获取水平夹角
                                    val = event.values[0];
                                    // 设置方向针
                                    miui_blue.setVal(val);

                                }

                                @Override
                                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                                }
                            };
                            sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
                        }

                    }
                    break;
                // Case 9531 opens MapTypeActivity with the type the page sent.
                case 9531:
                    startActivity(new Intent(getActivity(), MapTypeActivity.class).putExtra("type", msg.obj + ""));
                    break;
                // Case 9532 hands the map type to SelectMap, which may post 9530 to restyle the
                // compass and then switches the page map.
                case 9532: {
                    String type = (String) msg.obj;
                    GaodeMapFragment.appInterface.SelectMap(type);

                    break;
                }
                // Case 9533 opens NavigationInterfaceActivity with the JSON built by
                // NavigationInterface.
                case 9533:
                    startActivity(new Intent(getActivity(), NavigationInterfaceActivity.class).putExtra("data", msg.obj + ""));
                    break;
                // Case 9534 runs the page's aaa().
                case 9534:
                    GaodeMapFragment.appInterface.aa();
                    break;
                // Case 9536 comes from the page's goHear(id). It opens BDMapActivity with the lon
                // and lat of each Alarmarray entry whose id matches; with an empty array the
                // handler returns early.
                case 9536:
                    String id = msg.obj + "";
                    if (!(Alarmarray.size() > 0))
                        return;
                    for (int i = 0; i < Alarmarray.size(); i++) {
                        JSONObject json = Alarmarray.getJSONObject(i);
                        if (id.equals(json.getString("id"))) {
                            startActivity(new Intent(getMyActivity(), BDMapActivity.class).putExtra("lon", json.getString("lon")).putExtra("lat", json.getString("lat")).putExtra("type", 1));
                        }
                    }
                    break;
                // Case 9537 comes from the page's fireDetails(id), or from 9538. It toggles the
                // alarm list and opens the fire-handling screen for the matching historyList item,
                // passing the item, the whole list and its index. Case 30 sets historyList; when
                // it is empty, PatrolMainActivity gets 9533 instead and the case returns.
                case 9537:
                    if (historyList.size() == 0) {
                        PatrolMainActivity.mHandler.sendEmptyMessage(9533);
                        Toast.makeText(getActivity(), "当前所有火情记录已被处理!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (alarmlist_layout.isShown()) {
                        alarmlist_layout.setVisibility(View.GONE);
                        dibu_table.setVisibility(View.VISIBLE);
                    } else {
                        alarmlist_layout.setVisibility(View.VISIBLE);
                        dibu_table.setVisibility(View.GONE);
                    }
                    String id1 = msg.obj + "";
                    Log.e("historyList", historyList.size() + "");
                    if (historyList != null && historyList.size() > 0) {
                        for (int i = 0; i < historyList.size(); i++) {
                            Map item = (Map) historyList.get(i);
                            String id2 = item.get("id") + "";
                            if (id1.equals(id2)) {
                                Intent atc = new Intent(getActivity(), FireEventhandingActivity.class);
                                atc.putExtra("json", historyList.get(i) + "");
                                atc.putExtra("mData", historyList.toString());
                                atc.putExtra("position", i);
                                startActivity(atc);
                            }
                        }
                    }
                    break;
                // Case 20210316 comes from the page's fhjktz. obj holds four fields split on '|':
                // name, vlRtmp, irRtmp and id, so "cam|a|b|7" gives name cam and id 7. Fewer than
                // four fields throws ArrayIndexOutOfBoundsException.
                case 20210316:
                    String sss = (String) msg.obj;
                    String []ss = sss.split("\\|");
                    Intent atc = new Intent(getMyActivity(), VideoMainActivity.class);
                    atc.putExtra("vlRtmp", ss[1] + "");
                    atc.putExtra("irRtmp", ss[2] + "");
                    atc.putExtra("id", ss[3] + "");
                    atc.putExtra("image", "");
                    atc.putExtra("name", ss[0] + "");
                    startActivity(atc);
                    break;
                // Case 9538 comes from the page's imgDetails(id). For the matching alarm, pushType
                // "2" is forwarded as 9537 with the same id. Any other pushType opens
                // VideoMainActivity with that alarm's stream addresses, picture list and name,
                // with invoketype 1.
                case 9538:
                    String id3 = msg.obj + "";
                    if (!(Alarmarray.size() > 0))
                        return;
                    for (int i = 0; i < Alarmarray.size(); i++) {
                        JSONObject json = Alarmarray.getJSONObject(i);

                        Log.e("Alarmarray", json.toString());
                        if (id3.equals(json.getString("id"))) {
                            String pushType = json.get("pushType") + "";
                            if (pushType.equals("2")) {
                                Message message = new Message();
                                message.what = 9537;
                                message.obj = id3;
                                mMyHandler.sendMessage(message);
                            } else {
                                Intent ac = new Intent(getMyActivity(), VideoMainActivity.class);
                                ac.putExtra("vlRtmp", json.get("vlAddress") + "");
                                ac.putExtra("irRtmp", json.get("irAddress") + "");
                                ac.putExtra("id", json.get("id") + "");
                                ac.putExtra("image", json.get("vlPic") + "");
                                ac.putExtra("name", json.get("name") + "");
                                ac.putExtra("invoketype", "1");
                                startActivity(ac);
                            }
                        }
                    }
                    break;
                // Case 9539 requests the untreated alarms again.
                case 9539:
                    NetworkUtils.findAlarmInfoByUntreated(getResources().getString(R.string.control_pictures), DefineDBTools.getUrl(getMyActivity(), "host"), mMyHandler, mToken);
                    break;
                // Case 9542 comes from the page's Engineercamera. YlcameraActivity gets
                // GPSService's position, or LHLocationServices' position while GPSService's
                // latitude is still 0.
                case 9542:
                    Intent in = new Intent(getActivity(), YlcameraActivity.class);
                    double mlatitude, mlongitude;
                    if (GPSService.mlatitude == 0) {
                        mlatitude = LHLocationServices.mlatitude;
                        mlongitude = LHLocationServices.mlongitude;
                    } else {
                        mlatitude = GPSService.mlatitude;
                        mlongitude = GPSService.mlongitude;
                    }
                    in.putExtra("lat", mlatitude);
                    in.putExtra("long", mlongitude);
                    startActivity(in);
                    break;
                // Case 9543 flips isOpen between "0" and "1" and sends it to the page together
                // with the station reply cached by case 31. The reply is then parsed as
                // data.content to warn when the account has no stations; a reply without those
                // keys throws, and the error is ignored.
                case 9543:
                    if (isOpen.equals("0")) {
                        isOpen = "1";
                    } else {
                        isOpen = "0";
                    }
                    GaodeMapFragment.appInterface.rescueListsource(rescueListsource, isOpen);
                    Log.e("rescueListsource1", rescueListsource + "");
                    try {
                        if (!rescueListsource.equals("")) {
                            JSONObject json = JSON.parseObject(rescueListsource);
                            JSONObject data5 = JSON.parseObject(json.getString("data"));
                            JSONArray content = JSON.parseArray(data5.getString("content"));
                            if (content.size() == 0) {
                                Toast.makeText(getActivity(), "当前账号未关联监测站点!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {

                    }
                    break;
                // Case 95355 opens the alarm list (9535 toggles it instead) and closes the overlay
                // panel first; with no alarms it reports that and returns.
                case 95355:
                    if (historyList.size() == 0) {
                        PatrolMainActivity.mHandler.sendEmptyMessage(9533);
                        Toast.makeText(getActivity(), "当前所有火情记录已被处理!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (picturemanagementcontrol_layout.isShown()) {
                        picturemanagementcontrol_layout.setVisibility(View.GONE);
                    }
                    alarmlist_layout.setVisibility(View.VISIBLE);
                    dibu_table.setVisibility(View.GONE);
                    break;
                case 9544:
                    popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    break;
                // Case 9545 replaces the whole CulturalRelics table with the array, but only when
                // the array is non-empty; an empty reply keeps the old rows.
                case 9545:
                    try {
                        String data3 = msg.obj + "";
                        JSONArray dataArray = JSON.parseArray(data3);

                        if (dataArray.size() > 0) {
                            DataSupport.deleteAll(CulturalRelics.class);
                            for (int i = 0; i < dataArray.size(); i++) {
                                String item = dataArray.getString(i);
                                JSONObject obj = JSON.parseObject(item);
                                CulturalRelics relics = new CulturalRelics();
                                relics.setRelicsId(obj.getString("id"));
                                relics.setParentId(obj.getString("parentId"));
                                relics.setName(obj.getString("name"));
                                boolean s = relics.save();
                                if (s && i == 0)
                                    Log.e("CulturalRelics", "保存成功");
                            }
                        }
                    } catch (Exception e) {

                    }
                    break;
                case 9546:
                    showTaskList();// 弹出待巡任务列表内容(是指多个巡查点)
                    break;
                // Case 9547 starts a track replay for the logged-in user, the same as the route
                // button.
                case 9547:
                    User = "";
                    user_info = mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user_id", "");
                    showSelectDateDialog();
                    break;
                case 13:
                    if (mDlialog.isShowing()) {
                        mDlialog.dismiss();
                    }
                    Toast.makeText(getMyActivity(), "发送成功", Toast.LENGTH_SHORT).show();
                    break;
                // Case 16 refreshes the task list only while its dialog is showing; obj is not
                // used beyond being read.
                case 16:
                    List list = (List) msg.obj;
                    if (null != mDialog && mDialog.isShowing()) {
                        showTaskList();
                    }

                    break;
                // Case 17: obj "1" means a task is active, so the task button shows. A WorkDBTools
                // status of "1" then fetches the points; any other status deletes the local
                // pending points once the list adapter exists. Any other obj hides the button.
                case 17:
                    if (msg.obj.equals("1")) {
                        String status = WorkDBTools.getStatus(getMyActivity());
                        btn_patrol_task.setVisibility(View.VISIBLE);
                        if (status.equals("1")) {// 打开巡巡功能
                            setPointList();// 把数据收到本地数据库中
                        } else {
                            if (mCompletPointAdapter != null) {
                                PatrolLineDBTools.deletePoint(getMyActivity());// 清除待巡点数据

                            }
                        }
                    } else {
                        btn_patrol_task.setVisibility(View.GONE);
                    }
                    break;

                // Case -1 shows obj as a long toast, or a server-error text when obj is empty.
                case -1:
                    String ms = msg.obj + "";
                    if (!ms.equals("")) {
                        Toast.makeText(mActivity, ms, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mActivity, "服务器异常，获取失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                // 201.0——》获取巡逻路线任务点
                case 201:
                    // Case 201 receives task points from the server and writes them twice: first
                    // through PatrolLineDBTools, then into PatrolLineTable, which is emptied
                    // first. Both times the keys are renamed for local use (polygonGid→id,
                    // lon→longitude, lat→latitude, isComplete→is_finish,
                    // regoinNumber→regoin_number, pointName→point_name), and today's date is added
                    // as time. At the end, number counts the points with isComplete above 0 and
                    // mListPoint holds the renamed objects.
                    try {
                        mListPoint.clear();
                        number = 0;
                        @SuppressLint("SimpleDateFormat")
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String date = sdf.format(new Date());
                        JSONArray jsonObjectList = (JSONArray) msg.obj;
                        if (jsonObjectList != null && jsonObjectList.size() > 0) {
                            PatrolLineDBTools.deletePoint(statiContext);// 清除待巡点数据
                            // 增加待巡任务到本地数据库
                            for (int i = 0; i < jsonObjectList.size(); i++) {
                                JSONObject json = jsonObjectList.getJSONObject(i);
                                // put changes the object inside jsonObjectList itself, so the
                                // second pass below sees these added keys as well.
                                json.put("id", json.getString("polygonGid"));
                                json.put("longitude", json.getString("lon"));
                                json.put("latitude", json.getString("lat"));
                                json.put("time", date);
                                json.put("is_finish", json.getInteger("isComplete"));
                                if (json.getInteger("isComplete") > 0) {
                                    GaodeMapFragment.number++;
                                }
                                json.put("regoin_number", json.getString("regoinNumber"));
                                json.put("point_name", json.getString("pointName"));
                                mListPoint.add(json);
                                // mListPoint was cleared at the start of this case, so index i is
                                // the point just added.
                                mPatrolLineDBTools.insertPatrolPoint(mListPoint.get(i));
                            }
                            // Reset here so the second pass counts completed points once.
                            mListPoint.clear();
                            GaodeMapFragment.number = 0;
                            DataSupport.deleteAll(PatrolLineTable.class);
                            for (int i = 0; i < jsonObjectList.size(); i++) {
                                JSONObject json = jsonObjectList.getJSONObject(i);
                                String period = json.getString("period");
                                PatrolLineTable table = new PatrolLineTable();
                                table.setPolygonGid(json.getString("polygonGid"));
                                table.setPointId(json.getString("pointId"));
                                table.setLongitude(json.getString("lon"));
                                table.setLatitude(json.getString("lat"));
                                table.setPeriod(period);
                                table.setTime(date);
                                table.setIs_finish(json.getInteger("isComplete") + "");
                                table.setRegoin_number(json.getString("regoinNumber"));
                                table.setPoint_name(json.getString("pointName"));
                                boolean save = table.save();
                                if (save) {
                                    Log.e("table标记", "存储状态" + save);
                                }
                                json.put("id", json.getString("polygonGid"));
                                json.put("pointId", json.getString("pointId"));
                                json.put("longitude", json.getString("lon"));
                                json.put("latitude", json.getString("lat"));
                                json.put("period", period);
                                json.put("time", date);
                                json.put("is_finish", json.getInteger("isComplete"));
                                if (json.getInteger("isComplete") > 0) {
                                    GaodeMapFragment.number++;
                                }
                                json.put("regoin_number", json.getString("regoinNumber"));
                                json.put("point_name", json.getString("pointName"));
                                mListPoint.add(json);
                            }
                            // 完成巡巡数量
                            int nufinish = GaodeMapFragment.number;
                            // 待巡任务数量
                            int completetask = mListPoint.size();
                        }
                    } catch (Exception e) {
                        Log.e("GaodeMapFragment", e.toString());
                        FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "GaodeMapFragment类", "201解析任务桩点异常", e.getMessage().toString());
                    }
                    // Sent to the host's handler whether or not parsing succeeded; a null host
                    // handler is skipped.
                    Message message = Message.obtain();
                    message.what = 20;
                    if (PatrolMainActivity.mHandler != null) {
                        PatrolMainActivity.mHandler.sendMessage(message);
                    }
                    break;
                case 202:
                    // 把数据收到本地数据库中
                    setPointList();

                    break;
                // 获取巡巡任务点异常
                case 203:
                    // Case 203: a failed point request clears the pending points in memory, in
                    // PatrolLineDBTools and in PatrolLineTable, so the task list then reports
                    // none.
                    String mss = msg.obj + "";
                    if (!mss.equals("")) {
                        Toast.makeText(mActivity, mss, Toast.LENGTH_LONG).show();
                    }
                    mListPoint.clear();
                    number = 0;
                    PatrolLineDBTools.deletePoint(statiContext);// 清除待巡点数据
                    DataSupport.deleteAll(PatrolLineTable.class);
                    break;
                // Case 22 keeps the alarm JSON for the page's alarmEventdata() getter and also
                // pushes it to alarmEvent.
                case 22:
                    alarmEventdata = msg.obj.toString();
                    GaodeMapFragment.appInterface.alarmEvent(alarmEventdata);
                    break;
                // Case 23 passes warning markers to the page and case 24 asks the page to close
                // them, both as raw script text.
                case 23:
                    GaodeMapFragment.appInterface.setWarningMarkers(msg.obj.toString());
                    break;
                case 24:

                    GaodeMapFragment.appInterface.CloseWarningMarkers(msg.obj.toString());
                    break;
                // Case 25 holds a track from onSelectDate or from the server. "" or "[]" means no
                // route: the close-route button is hidden, and the toast names User when it is
                // set. Otherwise the page draws the track with Plotthehistory, and btn_close_route
                // appears so the user can remove it.
                case 25:
                    String data2 = msg.obj.toString();
                    if (data2.equals("") || data2.equals("[]")) {
                        if (!User.equals("")) {
                            btn_close_route.setVisibility(View.GONE);
                            Toast.makeText(mActivity, User + "的" + mTime + "没有坐标路线", Toast.LENGTH_LONG).show();
                        } else {
                            btn_close_route.setVisibility(View.GONE);
                            Toast.makeText(mActivity, mTime + "没有坐标路线", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (!User.equals("")) {
                            Toast.makeText(mActivity, User + "的" + mTime + "坐标路线已在地图上展示", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mActivity, mTime + "的坐标路线已在地图上展示", Toast.LENGTH_LONG).show();
                        }
                        GaodeMapFragment.appInterface.Plotthehistory(msg.obj.toString());
                        btn_close_route.setVisibility(View.VISIBLE);
                    }

                    break;
                // Case 9580 toggles the overlay panel and closes the alarm list. On opening, the
                // button that matches LayerSwitch gets the green background and the others get
                // none.
                case 9580:
                    if (alarmlist_layout.isShown()) {
                        alarmlist_layout.setVisibility(View.GONE);
                    }
                    if (picturemanagementcontrol_layout.isShown()) {
                        picturemanagementcontrol_layout.setVisibility(View.GONE);
                        dibu_table.setVisibility(View.VISIBLE);
                    } else {
                        picturemanagementcontrol_layout.setVisibility(View.VISIBLE);
                        dibu_table.setVisibility(View.GONE);
                        if (LayerSwitch == 0) {
                            view.findViewById(R.id.functionalareas_new).setBackground(null);
                            view.findViewById(R.id.functionalareas_old).setBackground(null);
                            view.findViewById(R.id.world_bank_project_area).setBackground(null);
                            view.findViewById(R.id.desertification_sealed_forbidden_area).setBackground(null);
                        } else if (LayerSwitch == 1) {
                            view.findViewById(R.id.functionalareas_new).setBackground(getResources().getDrawable(R.drawable.bg_button_shallow_green));
                            view.findViewById(R.id.functionalareas_old).setBackground(null);
                            view.findViewById(R.id.world_bank_project_area).setBackground(null);
                            view.findViewById(R.id.desertification_sealed_forbidden_area).setBackground(null);
                        } else if (LayerSwitch == 2) {
                            view.findViewById(R.id.functionalareas_new).setBackground(null);
                            view.findViewById(R.id.functionalareas_old).setBackground(getResources().getDrawable(R.drawable.bg_button_shallow_green));
                            view.findViewById(R.id.world_bank_project_area).setBackground(null);
                            view.findViewById(R.id.desertification_sealed_forbidden_area).setBackground(null);
                        } else if (LayerSwitch == 3) {
                            view.findViewById(R.id.functionalareas_new).setBackground(null);
                            view.findViewById(R.id.functionalareas_old).setBackground(null);
                            view.findViewById(R.id.world_bank_project_area).setBackground(getResources().getDrawable(R.drawable.bg_button_shallow_green));
                            view.findViewById(R.id.desertification_sealed_forbidden_area).setBackground(null);
                        } else if (LayerSwitch == 4) {
                            view.findViewById(R.id.functionalareas_new).setBackground(null);
                            view.findViewById(R.id.functionalareas_old).setBackground(null);
                            view.findViewById(R.id.world_bank_project_area).setBackground(null);
                            view.findViewById(R.id.desertification_sealed_forbidden_area).setBackground(getResources().getDrawable(R.drawable.bg_button_shallow_green));
                        }
                    }
                    break;
                // Case 26 draws a GPS track on the native map. When isGPSqidong is set, it is
                // cleared, and today's GPSForm rows for user_info are converted and drawn once;
                // otherwise GPSService.points is drawn as it is.
                case 26:
                    Log.e("GPS:26", GPSService.points.size() + "");
                    if (isGPSqidong) {
                        isGPSqidong = false;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = new Date(System.currentTimeMillis());
                        List<com.britelin.spt.mobile.entity.GPSForm> list1 = DataSupport.where("user_id = ? and time like ?", user_info, "%" + sdf.format(date) + "%").order("time desc").find(com.britelin.spt.mobile.entity.GPSForm.class);
                        List<LatLng> points = new ArrayList<>();
                        for (int i = 0; i < list1.size(); i++) {
                            pointXY pointXY = Utils.gps84_To_Gcj02(list1.get(i).getLongitude(), list1.get(i).getLatitude());
                            LatLng str = new LatLng(pointXY.getY(), pointXY.getX());
                            points.add(str);
                        }
                        setUpMaps(points);
                    } else {
                        setUpMaps(GPSService.points);
                    }
                    break;
                // Case 28 passes the online-user data to the page as raw script text.
                case 28:// 显示当前会话人
                    GaodeMapFragment.appInterface.onlineUser(msg.obj + "");
                    break;
                // Case 29: obj is JSON with polygonNumber and polygonName, shown in red as
                // number:name.
                case 29:
                    JSONObject jsons = JSON.parseObject(msg.obj + "");
                    iv_address.setText(jsons.getString("polygonNumber") + ":" + jsons.getString("polygonName"));
                    iv_address.setTextColor(getResources().getColor(R.color.red));
                    break;
                // Case 30 receives untreated fire alarms as a List of Maps and rebuilds Alarmarray
                // from it for the side list. When alarms exist, PatrolMainActivity gets 9530 now
                // and 9532 after 8 s; when none exist, it gets 9533 after 8 s.
                case 30:
                    try {
                        if (Alarmarray.size() > 0) {
                            Alarmarray.clear();
                        }
                        historyList = ((List<Map>) msg.obj);
                        Log.e("21345612", msg.obj + "");
                        if (historyList.size() > 0) {
                            PatrolMainActivity.mHandler.sendEmptyMessage(9530);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    PatrolMainActivity.mHandler.sendEmptyMessage(9532);
                                }
                            }, 8000);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    PatrolMainActivity.mHandler.sendEmptyMessage(9533);
                                }
                            }, 8000);
                        }
                        // The name field depends on pushType: "2" uses userInfoName, any other
                        // value uses fireName.
                        for (int i = 0; i < historyList.size(); i++) {
                            Map item = (Map) historyList.get(i);
                            JSONObject json = new JSONObject();
                            String type = item.get("pushType") + "";
                            if (type.equals("2")) {
                                json.put("name", item.get("userInfoName") + "");
                            } else {
                                json.put("name", item.get("fireName") + "");
                            }
                            // Only an empty lat is skipped. A missing one becomes the text "null",
                            // which makes parseDouble throw and sends control to the catch.
                            String la = item.get("lat") + "";
                            if (!la.equals("")) {
                                double lat = Double.parseDouble(item.get("lat") + "");
                                double lon = Double.parseDouble(item.get("lon") + "");
                                // Coordinates are shown to four decimals, for example 39.123456 →
                                // "39.1235".
                                DecimalFormat df = new DecimalFormat("0.0000");
                                json.put("lat", df.format(lat));
                                json.put("lon", df.format(lon));
                                json.put("date", item.get("createDate") + "");
                                // The distance uses the raw position saved by getLocation, not the
                                // converted map position.
                                json.put("distance", PatrolMainActivity.DistanceOfTwoPoints(lat, lon, mLatitude, mLongitude));
                                json.put("id", item.get("id") + "");
                                json.put("vlPic", item.get("vlPic") + "");
                                json.put("irPic", item.get("irPic") + "");
                                // vlPic must be JSON array text; its first URL becomes vlPic_s,
                                // which is "" when the array is empty.
                                JSONArray array = JSONArray.parseArray(item.get("vlPic") + "");
                                if (array.size() > 0) {
                                    String url = array.getString(0);
                                    json.put("vlPic_s", url);
                                } else {
                                    json.put("vlPic_s", "");

                                }
                                json.put("irPic_s", item.get("irPic") + "");
                                json.put("irAddress", item.get("irAddress") + "");
                                json.put("vlAddress", item.get("vlAddress") + "");
                                json.put("classNumber", item.get("classNumber") + "");
                                json.put("pushType", item.get("pushType") + "");
                                Alarmarray.add(json);
                            }
                        }
                        alarmAdapter.setData(Alarmarray);
                        alarmAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }

                    break;
                // Case 31 only caches the station reply; case 9543 sends it to the page later.
                case 31:
                    try {
                        Log.e("rescueListsource", msg.obj + "");
                        rescueListsource = msg.obj + "";
                    } catch (Exception e) {
                        Log.e("rescueList", "异常");
                    }
                    break;
                // Case 133 passes the station list to the page's rescueList.
                case 133:
                    try {
                        Log.e("rescueList", msg.obj + "");
                        String result = msg.obj + "";
                        GaodeMapFragment.appInterface.rescueList(result);
                    } catch (Exception e) {
                        Log.e("rescueList", "异常");
                    }
                    break;
                case -133:
                    Toast.makeText(getActivity(), "获取防火措施设备失败,请联系管理员!", Toast.LENGTH_SHORT).show();
                    break;
                // Case 9535 toggles the alarm list and closes the overlay panel. With no alarms it
                // hides the list, tells PatrolMainActivity 9533 and shows a toast.
                case 9535:
                    if (historyList.size() == 0) {
                        alarmlist_layout.setVisibility(View.GONE);
                        PatrolMainActivity.mHandler.sendEmptyMessage(9533);
                        Toast.makeText(getActivity(), "当前所有火情记录已被处理!", Toast.LENGTH_SHORT).show();
                    } else {
                        if (picturemanagementcontrol_layout.isShown()) {
                            picturemanagementcontrol_layout.setVisibility(View.GONE);
                        }

                        if (alarmlist_layout.isShown()) {
                            alarmlist_layout.setVisibility(View.GONE);
                        } else {
                            alarmlist_layout.setVisibility(View.VISIBLE);
                        }
                        dibu_table.setVisibility(View.GONE);
                    }
                    break;
                // Case 20 receives a LatLng that is already converted for the map. It recentres,
                // redraws the location marker and, during navigation, rebuilds the line from this
                // point.
                case 20:
                    LatLng o = (LatLng) msg.obj;
                    aMap.animateCamera(CameraUpdateFactory.newLatLng(o));
                    changedLocation(o);

                    if (isNavigation > 0) {
                        if (mPolyline != null) {
                            mPolyline.remove();
                            mPolyline = null;
                        }
                        drawNavigation(o);
                    }
                    mapView.invalidate(); // 刷新地图
                    break;
            }
        }

    }

    /**
     * Adapter for the survey menu: one text row per typeList entry, with the divider view hidden.
     * getItem returns the position, so the click handler reads typeList itself.
     */
    public class listAdapter extends BaseAdapter {
        private Context mContext;
        private List data;

        public listAdapter(Context c, List data) {
            this.data = data;
            mContext = c;
        }


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder hanli;
            // Rows are recycled through the ViewHolder stored in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_simple, null);//关联布局文件
                hanli = new ViewHolder(convertView);
                convertView.setTag(hanli);
            } else {
                hanli = (ViewHolder) convertView.getTag();
            }
            hanli.name.setText("" + data.get(position));
            hanli.view_line.setVisibility(View.GONE);
            return convertView;
        }

        class ViewHolder {
            public TextView name;
            public TextView view_line;

            public ViewHolder(View view) {
                name = (TextView) view.findViewById(R.id.name);
                view_line = (TextView) view.findViewById(R.id.view_line);
            }
        }
    }

    /**
     * Bridge between Java and the page. Methods that load javascript: URLs do so through
     * runOnUiThread, because WebView calls must happen on the UI thread. Methods the page calls
     * arrive on a WebView background thread, and most of them post a message to mMyHandler.
     * Arguments are pasted into the script text as they are, so strings must already be valid
     * JavaScript, such as JSON or numbers.
     */
    class AppInterface {
        private Context mCtx;

        public AppInterface(Context ctx) {
            mCtx = ctx;
        }

        /**
         * Works in both directions: the page can call this, and it calls the page's showDetail
         * with the same id.
         */
        @JavascriptInterface
        public void showDetail(final long goodId) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /**
                     * 此处的方法和js中的方法名一致，不然无法调用
                     **/
                    webView.loadUrl("javascript:showDetail(" + goodId + ")");
                }
            });
        }

        @JavascriptInterface
        public void mapAddwms() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /**
                     * 此处的方法和js中的方法名一致，不然无法调用
                     **/
                    webView.loadUrl("javascript:mapAddwms()");
                }
            });
        }

        @JavascriptInterface
        public void SetUseridandToken(final String staffId) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // staffId is inserted without quotes, so the page receives it as a number
                    // literal; a non-numeric id would be read as an identifier.
                    webView.loadUrl("javascript:setUseridandToken(" + staffId + ")");
                }
            });
        }

        /**
         * Keeps the checkpoint JSON so kakouxq can pass it to the detail screen later.
         */
        @JavascriptInterface
        public void bayonet(final String msg) {
            kakoushuju = msg;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:bayonet(" + msg + ")");
                }
            });
        }

        /**
         * Stores msg for bchxq, while the page itself is called with type and ss only.
         */
        @JavascriptInterface
        public void bch(final String msg, final int type, final String ss) {
            bchshuju = msg;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:bch(" + type + "," + ss + ")");
                }
            });
        }

        @JavascriptInterface
        public void bounDarys(final String bounDary) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:bounDarys(" + bounDary + ")");
                }
            });
        }

        @JavascriptInterface
        public void patAreas(final String patAreas) {
            Log.e("LH3", "" + patAreas);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:patAreas(" + patAreas + ")");
                }
            });
        }

        @JavascriptInterface
        public void patAreas2(final String patAreas) {
            Log.e("LH4", "" + patAreas);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:patAreas2(" + patAreas + ")");
                }
            });
        }

        /**
         * Latitude first, then longitude, matching the receiver's helfLocation(y, x) call.
         */
        @JavascriptInterface
        public void helfLocation(final String y, final String x) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:helfLocation(" + y + "," + x + ")");
                }
            });
        }

        @JavascriptInterface
        public void aa() {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:aaa()");
                }
            });
        }

        /**
         * data is the track array, for example the [x, y] list built in onSelectDate.
         */
        @JavascriptInterface
        public void Plotthehistory(final String data) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:Plotthehistory(" + data + ")");
                }
            });
        }

        @JavascriptInterface
        public void alarmEvent(final String data) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:alarmEvent(" + data + ")");
                }
            });
        }

        @JavascriptInterface
        public void removeLayer() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:removeLayer( )");
                }
            });
        }

        @JavascriptInterface
        public void onlineUser(final String data) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:onlineUser(" + data + ")");
                }
            });
        }

        @JavascriptInterface
        public void setWarningMarkers(final String data) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:setWarningMarkers(" + data + ")");
                }
            });
        }

        @JavascriptInterface
        public void CloseWarningMarkers(final String data) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:CloseWarningMarkers(" + data + ")");
                }
            });
        }

        @JavascriptInterface
        public void rescueList(final String data) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:rescueList(" + data + ")");
                    Log.d("weqrweqrq", "" + data);
                }
            });
        }

        /**
         * data and type are both inserted as they are; type is the "0" or "1" flag from case 9543.
         */
        @JavascriptInterface
        public void rescueListsource(final String data, final String type) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:rescueListsource(" + data + "," + type + ")");
                    Log.d("weqrweqrq", "" + data);
                }
            });
        }

        /**
         * data is an Alarmarray item's JSON text from the alarm list click.
         */
        @JavascriptInterface
        public void fireEvent(final String data) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:fireEvent(" + data + ")");
                }
            });
        }


        /**
         * @Description:跳转到图片详情
         * @Params: [data]
         */

        @JavascriptInterface
        public void imgDetails(String data) {
            // The page asks for the detail of an alarm id; case 9538 handles it on the UI thread.
            Message i = new Message();
            i.what = 9538;
            i.obj = data;
            mMyHandler.sendMessage(i);
        }

        /**
         * @Description:防火警报通知
         * @Params: [data]
         */

        @JavascriptInterface
        public void fhjktz(String data) {
            // Pipe-separated text handled by case 20210316.
            Message i = new Message();
            i.what = 20210316;
            i.obj = data;
            mMyHandler.sendMessage(i);
        }

        /**
         * @Description:卡口详细事件
         * @Params: []
         */

        @JavascriptInterface
        public void kakouxq() {

            // Uses the JSON last stored by bayonet, which is null before any bayonet call.
            Intent intent = new Intent(getActivity(), AlarmlnFormationDetailActivity.class);
            intent.putExtra("json", kakoushuju);
            intent.putExtra("type", "1");
            startActivity(intent);
        }

        //病虫害的事件
        /**
         * @Description:病虫害的事件
         * @Params: [type] 判断是不是任务上报
         */

        @JavascriptInterface
        public void bchxq(int type) {
            // type 0 opens the reported-detail screen and any other value the task-detail screen,
            // both with the JSON stored by bch.
            if (type == 0) {

                Intent intent = new Intent(getActivity(), UpDetailsActivity.class);
                intent.putExtra("json", bchshuju);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), TaskDetailsActivity.class);
                intent.putExtra("json", bchshuju);
                startActivity(intent);
            }

        }

        //查看大图
        /**
         * @Description:查看大图
         * @Params: [url]
         */

        @JavascriptInterface
        public void checkbigimg(String url) {
            // Opens the image preview for url, with deletion turned off.
            Intent intent = new Intent(getActivity(), PreviewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("isDelete", 0);
            startActivityForResult(intent, 103);
        }

        //点击事件报警详情的方法
        /**
         * @Description:点击事件报警详情的方法
         * @Params: [data]
         */

        @JavascriptInterface
        public void fireDetails(String data) {
            // Posts the alarm id to case 9537 so the detail screen opens on the UI thread.
            Message i = new Message();
            i.what = 9537;
            i.obj = data;
            mMyHandler.sendMessage(i);
        }

        @JavascriptInterface
        public void goHear(String data) {
            Message i = new Message();
            i.what = 9536;
            i.obj = data;
            mMyHandler.sendMessage(i);
        }

        /**
         * @Description:导航
         * @Params: [data] "lat,lng"
         */

        @JavascriptInterface
        public void DaoHang(String data) {
            // data is "lat,lng", so "39.9,116.4" becomes {lat:"39.9", lng:"116.4"}. A string
            // without a comma throws ArrayIndexOutOfBoundsException.
            JSONObject jsonObject = new JSONObject();
            String[] arr = data.split(",");
            jsonObject.put("lat", arr[0]);
            jsonObject.put("lng", arr[1]);
            startActivity(new Intent(getActivity(), NavigationInterfaceActivity.class).putExtra("data", jsonObject.toString()));
        }


        @JavascriptInterface
        public void buy(long goodId) {
        }

        /**
         * @Description:调用时间选择
         * @Params: []
         */
        @JavascriptInterface
        public void Callthecalendar() {
            // Track replay started by the page for the logged-in user; the same steps as the route
            // button.
            User = "";
            SharedPreferences preferences = mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            user_info = preferences.getString("user_id", "");
            showSelectDateDialog();
        }

        /**
         * @Description:照片管理控制
         * @Params: []
         */
        @JavascriptInterface
        public void PictureManagementControl() {
            // Opens or closes the overlay panel through case 9580.
            Message i = new Message();
            i.what = 9580;
            mMyHandler.sendMessage(i);
        }

        /**
         * @Description:返回上一页
         * @Params: []
         */

        @JavascriptInterface
        public void returnsourceData() {
            Message i = new Message();
            i.what = 9543;
            mMyHandler.sendMessage(i);
        }

        /**
         * @Description:跳转到勘察或者审查
         * @Params: []
         */
        @JavascriptInterface
        public void survey() {
            // Shows the survey popup through case 9544.
            Message i = new Message();
            i.what = 9544;
            mMyHandler.sendMessage(i);
        }

        /**
         * @Description:返回照片管理
         * @Params: [type, bo]
         */

        @JavascriptInterface
        public void returnPictureManagementControl(final String type, final String bo) {
            // type and bo go to changeArea. bo "1" turns the overlay on and "0" turns it off, as
            // the panel buttons send.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:changeArea(" + type + "," + bo + ")");
                }
            });
        }

        /**
         * @Description:绘制图形
         * @Params: [type, bo]
         */

        @JavascriptInterface
        public void returnPaintingArea(final String type, final String bo) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:paintingArea(" + type + "," + bo + ")");
                }
            });
        }

        @JavascriptInterface
        public void returnPaintingAreas(final String type, final String bo) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:paintingAreas(" + type + "," + bo + ")");
                }
            });
        }


        @JavascriptInterface
        public void compass(String type) {
            // Posts only when at least one compass view exists; case 9529 then toggles the
            // matching one.
            if (miui != null || miui_blue != null) {
                Message i = new Message();
                i.what = 9529;
                i.obj = type;
                mMyHandler.sendMessage(i);
            }

        }

        @JavascriptInterface
        public void zhinanzhen() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:locaBck( )");
                }
            });
        }

        @JavascriptInterface
        public void patroBack() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:patroBack()");
                }
            });
        }


        @JavascriptInterface
        public void mapmapfangda() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:mapfangda( )");
                }
            });
        }

        @JavascriptInterface
        public void mapmapsuoxiao() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:mapsuoxiao( )");
                }
            });
        }

        @JavascriptInterface
        public void MapType() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:MapType()");
                }
            });
        }

        @JavascriptInterface
        public void zyhiden() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:zyhiden()");
                }
            });
        }

        @JavascriptInterface
        public void containerShwo1() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:containerShwo1()");
                }
            });
        }


        /**
         * This overload posts 9531 to open MapTypeActivity; the overload without arguments asks
         * the page instead.
         */
        @JavascriptInterface
        public void MapType(String type) {
            if (miui != null || miui_blue != null) {
                Message i = new Message();
                i.what = 9531;
                i.obj = type;
                mMyHandler.sendMessage(i);
            }

        }

        @JavascriptInterface
        public void SelectMap(final String bounDary) {
            // While a compass is visible, case 9530 restyles it for the new map type before the
            // page switches the map.
            if (miui_blue.isShown() || miui.isShown()) {
                Message i = new Message();
                i.what = 9530;
                i.obj = bounDary;
                mMyHandler.sendMessage(i);
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:SelectMap(" + bounDary + ")");
                }
            });
        }

        @JavascriptInterface
        public void btmHide() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:btmHide()");
                }
            });
        }

        /**
         * doitdata is inserted as it is and stays null until a coordinate pick returns.
         */
        @JavascriptInterface
        public void editable() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:editable(" + doitdata + ")");
                }
            });
        }


        @JavascriptInterface
        public void test() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // evaluateJavascript hands the page function's result to the callback, where
                    // it is only logged.
                    webView.evaluateJavascript("javascript:test()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            //此处为 js 返回的结果

                            Log.d("werwqerqwr", value);
                        }
                    });

                }
            });
        }

        @JavascriptInterface
        public void Engineercamera() {
            Message i = new Message();
            i.what = 9542;
            mMyHandler.sendMessage(i);
        }

        /**
         * @Description:导航接口
         * @Params: [lat, lng, warnType, name, phone, sendDate, description]
         */
        @JavascriptInterface
        public void NavigationInterface(final String lat, final String lng, String warnType, final String name, final String phone, final String sendDate, final String description) {

            // Collects the alarm's fields into JSON for NavigationInterfaceActivity; case 9533
            // starts that screen on the UI thread.
            Log.e("NavigationInterface", "onReceiveValue value=" + lat + "," + lng);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", lat);
            jsonObject.put("lng", lng);
            jsonObject.put("warnType", warnType);
            jsonObject.put("name", name);
            jsonObject.put("phone", phone);
            jsonObject.put("sendDate", sendDate);
            jsonObject.put("description", description);
            Message i = new Message();
            i.what = 9533;
            i.obj = jsonObject.toString();
            mMyHandler.sendMessage(i);
        }

        /**
         * @Description:隐藏ICON
         * @Params: []
         */
        @JavascriptInterface
        public void Removeicon() {
            // Same messages as the full-screen button: the host and this fragment both handle
            // 9528.
            PatrolMainActivity.mHandler.sendEmptyMessage(9528);
            mMyHandler.sendEmptyMessage(9528);
        }


        /**
         * Opens the coordinate picker with request code 2; its result reaches the page through
         * editable().
         */
        @JavascriptInterface
        public void Xzzb() {
            Intent lonandlateditgoto = new Intent(getMyActivity(), EdilonlatGotoActivity.class);
            startActivityForResult(lonandlateditgoto, 2);
        }


        /**
         * Returns only {"polygonId": …} from the preferences. With a comma-separated list only the
         * first id is sent, so "12,34" gives "12".
         */
        @JavascriptInterface
        public String GetUser_idandToken() {
            SharedPreferences preferences = getMyActivity().getSharedPreferences("user_info", getMyActivity().MODE_PRIVATE);
            JSONObject jsonObject = new JSONObject();
            String polygonId = preferences.getString("polygonId", "");
            if (polygonId.indexOf(",") != -1) {
                jsonObject.put("polygonId", polygonId.split(",")[0]);
            } else {
                jsonObject.put("polygonId", polygonId);
            }
            Log.e("GetUser_idandToken", jsonObject.toString());
            return jsonObject.toString();
        }

        /**
         * Returns a cached map tile as Base64 for the page, or "" when the tile folder or the file
         * is missing. Tiles are stored as z/x/y.png under the tile folder.
         */
        @JavascriptInterface
        public String getImageSrcBase64(String x, String y, String z) {
            String vvv = "";
            Log.e("getImageSrcBase64", "被调用" + z + "/" + x + "/" + y);
            if (ImageUtils.fileIsExists("/mnt/sdcard/mythroad/mapview")) {
                String tilePath = "/mnt/sdcard/mythroad/mapview/" + z + "/" + x + "/" + y + ".png";
                // The canonical-path check turns away x, y or z values whose path resolves outside
                // the tile folder, for example through ".." segments.
                if (isInsideFolder(new File("/mnt/sdcard/mythroad/mapview"), new File(tilePath))
                        && ImageUtils.fileIsExists(tilePath)) {
                    vvv = tilePath;
                } else {
                    Log.e("getImageSrcBase64", "无数据");
                }
            }
            Log.e("getImageSrcBase64", vvv);
            return vvv.equals("") ? "" : ImageUtils.imageToBase64(vvv);
        }

        private boolean isInsideFolder(File base, File file) {
            try {
                // The separator is appended so that a sibling such as "mapview2" does not count as
                // inside "mapview".
                return file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator);
            } catch (IOException e) {
                return false;
            }
        }


        /**
         * Returns the alarm JSON last stored by case 22, or "" before that.
         */
        @JavascriptInterface
        public String alarmEventdata() {
            return alarmEventdata;
        }


        @JavascriptInterface
        public void jsCallAndroidArgs(String value) {
            Log.e("111222", "onReceiveValue value=" + value);
        }


        /**
         * The page saves a mark for a task; any previous mark of that task is replaced.
         */
        @JavascriptInterface
        public void setMapMarkTable(String description, String lon, String lat, String id) {
            Log.e("setMapMarkTable", "onReceiveValue value=" + id + "----description=" + description);
            androidsetMapMarkTable(description, lon, lat, id);
        }


        @JavascriptInterface
        public void delMapMarkTable(String id) {
            androiddelMapMarkTable(id);
        }

        /**
         * Every user's marks as a JSON array; fastjson serialises each entity through its getters.
         * A LitePal error yields "[]".
         */
        @JavascriptInterface
        public String getMapMarkTable() {

            JSONArray jsonArray = new JSONArray();

            try {
                List<MapMarkTable> recordBeanList = DataSupport.findAll(MapMarkTable.class);
                Log.d("getMapMarkTable","|||"+recordBeanList);
                if (recordBeanList.size() > 0) {
                    for (int i = 0; i < recordBeanList.size(); i++) {
                        MapMarkTable mapMarkTable = recordBeanList.get(i);
                        jsonArray.add(mapMarkTable);
                    }
                }
            } catch (DataSupportException e) {
            }
            return jsonArray.toString();
        }

        /**
         * Marks of the logged-in user only, in the same form as getMapMarkTable.
         */
        @JavascriptInterface
        public String newTable() {

            JSONArray jsonArray = new JSONArray();

            try {
                List<MapMarkTable> recordBeanList = DataSupport.where("user_id = ? ", GaodeMapFragment.this.staffId).find(MapMarkTable.class);
                if (recordBeanList.size() > 0) {
                    for (int i = 0; i < recordBeanList.size(); i++) {
                        MapMarkTable mapMarkTable = recordBeanList.get(i);
                        jsonArray.add(mapMarkTable);
                    }
                }
            } catch (DataSupportException e) {
            }
            Log.e("getMapMarkTable", jsonArray.toString());
            return jsonArray.toString();
        }

		/**
		 * This user's marks whose time contains today's yyyy-MM-dd. This works because
		 * androidsetMapMarkTable stores a time that starts with that date.
		 */
		@JavascriptInterface
		public String getInthedayMapMarkTable() {

			//获取当前系统日期
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			JSONArray array = new JSONArray();

			try {
				List<MapMarkTable> recordBeanList = DataSupport.where("user_id = ? and time like ?  ", staffId,"%" + df.format(date) + "%").find(MapMarkTable.class);

				if(recordBeanList.size()>0) {
					for (int i=0;i<recordBeanList.size();i++) {
						MapMarkTable mapMarkTable =recordBeanList.get(i);
						array.add(mapMarkTable);
					}
				}
			} catch (DataSupportException e) {


			}
			Log.e("getMapMarkTable",array.toString());
			return array.toString() ;
		}

		/**
		 * Marks for one task id, whoever owns them; "[]" when none match.
		 */
		@JavascriptInterface
		public String getOneMapMarkTable(String id) {

			JSONArray array = new JSONArray();

			try {
				List<MapMarkTable> recordBeanList = DataSupport.where("task_id = ? ", id).find(MapMarkTable.class);
				if(recordBeanList.size()>0) {
					for (int i=0;i<recordBeanList.size();i++) {
						MapMarkTable mapMarkTable =recordBeanList.get(i);
						array.add(mapMarkTable);
					}
					Log.e("getMapMarkTable",array.toString());
				}
			} catch (DataSupportException e) {


			}
			return array.toString() ;
		}

    }

	/**
	 * Page-loading hooks. onPageFinished starts everything that needs the page's JavaScript
	 * functions to be defined.
	 */
	class MyWebViewClient extends WebViewClient {
		/**
		 * 拦截 页面所有url链接跳转
		 * 这里可以统一拦截加入自己的逻辑
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("nan://.....")) {

			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 *  在页面加载结束时回调
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs each time a page finishes loading, so a reload repeats these requests.
			super.onPageFinished(view, url);

			// 只有巡护才执行
			if(permissionType.indexOf("巡护")!=-1){
				//初始化巡护信息
				initWarningMarker();
				// Patrol users get warnings requested and the page's mapAddwms layer added.
				appInterface.mapAddwms();
				SharedPreferences sharedPreferences = mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				String status = sharedPreferences.getString("login_status", "");
				// Offline, the boundary cached by case 1 is read, deleted and re-sent as message
				// 1, which saves it again, so the cache survives for the next offline start.
				// Online, the boundary and the stake points are requested from the server.
				if(status.equals("离线")){

					try{
						List<InformationTable> recordBeanList = DataSupport.where("user_id = ? ", staffId).find(InformationTable.class);
						InformationTable Bean = null;
						if (recordBeanList.size() != 0) {
							Bean = recordBeanList.get(0);
						}
						if (Bean != null) {
							DataSupport.deleteAll(InformationTable.class, "user_id = ?",staffId);
							Message message = new Message();
							message.what = 1;
							message.obj = Bean.getBoundaryandStake();
							mMyHandler.sendMessage(message);
						}
					} catch (DataSupportException e) {
					}
				}else{
					//画边界
					NetworkUtils.getPolygonPoints(staffId, DefineDBTools.getUrl(getMyActivity(), "host"),mMyHandler, mToken);
					//画桩
					NetworkUtils.getPolygonPoints2(staffId, DefineDBTools.getUrl(getMyActivity(), "host"),mMyHandler, mToken);
				}
			}else{
				// For users without patrol permission, the page's bottom bar is hidden.
				appInterface.btmHide();
			}
		}
	}
}
