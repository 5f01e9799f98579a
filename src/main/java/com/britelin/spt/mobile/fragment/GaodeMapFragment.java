package com.britelin.spt.mobile.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;
import com.britelin.digi.util.GeoPoint;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.AlarmAdapter;
import com.britelin.spt.mobile.adapter.CallWarningAdapter;
import com.britelin.spt.mobile.adapter.CompletePointsAdapter;
import com.britelin.spt.mobile.animation.NumberProgressBar;
import com.britelin.spt.mobile.compass.View.Mi;
import com.britelin.spt.mobile.compass.View.Mi_blue;
import com.britelin.spt.mobile.db.PatrolLineDBTools;
import com.britelin.spt.mobile.dialog.LhSelectDateDialog;
import com.britelin.spt.mobile.entity.MapMarkTable;
import com.britelin.spt.mobile.utils.SharePreferenceUtils;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public class GaodeMapFragment extends SupportMapFragment implements View.OnClickListener, LocationSource, AMap.OnMapClickListener, AMap.OnMarkerClickListener, LhSelectDateDialog.OnSelectDateListener {
    public static int number = 0;

    public static boolean isGPSqidong = false;

    // 接口
    public static AppInterface appInterface;
    public static Handler mMyHandler;

    public View view;

    // 地图相关
    private AMap aMap;
    private MapView mapView;
    private LatLng mCenterPoint;
    private LatLng mLatLng;
    private Marker mLocationPointMarker;
    private Marker navigationMarker;
    private MyLocationStyle myLocationStyle;

    private double mLongitude = 0.0, mLatitude = 0.0, mAltitude = 0.0;
    public static final String LOCATION_LOCKDOWN = "LOCATION_LOCKDOWN";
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

    private int typeID;
    private double mTotalDistance = 0.0d;

    // 定位请求的参数
    private String mTime;
    private String mTime1;

    /**
     * 用户基本信息
     */
    private String staffId;
    private String login_status;

    private String mToken;
    // 事件变量
    private String user_info = "";

    private String alarmEventdata = "";
    private String doitdata;
    /**
     * This array is static and final, so every instance of the fragment shares the same alarm list
     * for the life of the process.
     */
    public static final JSONArray Alarmarray = new JSONArray();
    /**
     * This list is static, so the points in it outlive any single fragment instance.
     */
    public static List<JSONObject> mListPoint = new ArrayList<>();
    public static PatrolLineDBTools mPatrolLineDBTools;

    //缩放增加
    private float satelliteMaxLevel = 15 - 0;
    private float normalMaxLevel = 0;

    /**
     * Only the day part is formatted, so the mileage record is compared and reset per calendar
     * day.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");

    private String kakoushuju;
    private String warnType = "火情";
    private List<JSONObject> mWarningData = new ArrayList<>();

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
    private Dialog mDialog;
    private Dialog mDlialog;

    /**
     * 巡护任务列表子view
     **/
    private View patrolTask;
    private CompletePointsAdapter mCompletPointAdapter, mCompletPointAdapter1;   //头部点适配器
    private CallWarningAdapter mCallWarningAdapter;    // 底部巡护任务适配器
    private AlarmAdapter alarmAdapter;    //右侧事件适配器
    private ListView listView1;                //列表1
    private RecyclerView mPatrolTaskRV, mPatrolTaskRV1, alarmlist;        //列表根view


    //控制图层更改  卫星和地表

    private boolean iso = true;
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
    private LinearLayout dibu_table;

    /**
     * Values get exactly six decimals and no forced leading zero, for example 116.4 becomes
     * "116.400000" and 0.5 becomes ".500000".
     */
    private DecimalFormat df = new DecimalFormat("#.000000");

    private NumberProgressBar bnp;

    /**
     * 记录上次点信息
     **/
    private double x1 = 0.0, x2 = 0.0, y1 = 0.0, y2 = 0.0;

    private long currentSecond = 0, startTime = 0, startAdd = 0;

    private Handler mhandleTime = new Handler();

    private TimerTask task;
    private Thread thread;

    /* 是否暂停标记 */
    private boolean isPause = false;


    private String isShowGridType = "N";  // 方格图默认不选中

    /**
     * 巡护里程
     */
    private String totalDistance = "0";

    private WebView webView = null;
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;

    public int compassIcons = 0;
    public int FullscreenIcons = 0;
    public int ToolIcons = 0;
    public int BuildingIcons = 0;
    public int zhandianIcons = 0;
    private int LayerSwitch = 0;
    private float val;

    // 需要展示的图标
    private List historyList;

    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption clientOption;

    private String permissionType, bchshuju, time1, tiem1, flyHand;
    private Activity statiContext;
    private SensorManager sensorManager;
    private SensorEventListener sensorEventListener;
    private String User = "";
    private RelativeLayout alarmlist_layout;
    private RelativeLayout picturemanagementcontrol_layout;

    private View contentView;
    private String rescueListsource = "";
    private String isOpen = "0";
    private List typeList;
    private Mi miui;
    private Mi_blue miui_blue;
    private SharedPreferences preferences;

    /**
     * 接收定位广播：锁定位置，或累计当天的巡护里程
     */
    BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(LOCATION_LOCKDOWN)) {
                // The "x" extra is passed on second and "y" first, so the interface receives (y,
                // x) as strings.
                x = intent.getDoubleExtra("x", 0.0);
                y = intent.getDoubleExtra("y", 0.0);
                new LatLng(y, x);
                appInterface.helfLocation("" + y, "" + x);
                // Message 666 is handled by mMyHandler after the location has been handed to the
                // interface.
                mMyHandler.sendEmptyMessage(666);
            } else if (intent.getAction() != null && intent.getAction().equals("LOCATION_distance")) {
                // Before the new fix is read, the last stored point moves into x1/y1, so x1/y1 is
                // always the previous fix and x2/y2 the current one. On the first fix x1 is still
                // 0, so nothing is shifted; the else branch below seeds it instead.
                if (x1 > 0.0 || y1 > 0.0) {
                    x1 = x2;
                    y1 = y2;
                }
                x2 = intent.getDoubleExtra("x", 0.0);
                y2 = intent.getDoubleExtra("y", 0.0);
                // Mileage is only counted while a task ID is stored; outside a task the latest
                // point is still kept in x2/y2 but nothing is added.
                if (!TextUtils.isEmpty(SharePreferenceUtils.getTaskID(context))) {
                    // A zero coordinate in either axis means no previous point exists yet, so the
                    // first fix of a task adds no distance and only sets the start point.
                    if (x1 != 0.0 && y1 != 0.0) {
                        double jl = getSquaredDistanceToPoint(x2, y2, x1, y1);
                        mTotalDistance = mTotalDistance + jl;
                        // The preferences are loaded on first use and kept, and mode 0 is
                        // Context.MODE_PRIVATE.
                        if (preferences == null) {
                            preferences = context.getSharedPreferences("user_info", 0);
                        }
                        // 里程格式：距离|用户名|日期
                        SharedPreferences.Editor edit = preferences.edit();
                        // The stored value has the form "distance|user_name|yyyy-MM-dd", for
                        // example "1520.5|zhang|2024-01-01". The else branch splits it on '|' in
                        // this order, so the order of the parts and the separator must stay the
                        // same.
                        edit.putString("distance",
                                mTotalDistance + "|"
                                + preferences.getString("user_name", "") + "|"
                                + dateFormat.format(new Date(System.currentTimeMillis())));
                        // commit() writes to disk synchronously before returning, so a restart
                        // just after this fix still sees the updated total.
                        edit.commit();
                    } else {
                        x1 = x2;
                        y1 = y2;
                        Date date = new Date();
                        // The time of the first fix in a task is kept as the start time.
                        startTime = date.getTime();
                        if (preferences == null) {
                            preferences = context.getSharedPreferences("user_info", 0);
                        }
                        // 同一用户当天已记录的里程继续累加
                        String distance = preferences.getString("distance", "");
                        if (!distance.equals("")) {
                            // The stored string must have at least three parts; the date is at
                            // index 2 and the user name at index 1.
                            String[] t = distance.split("\\|");
                            if (t[2].equals(dateFormat.format(new Date(System.currentTimeMillis())))
                                    && t[1].equals(preferences.getString("user_name", ""))) {
                                // Today's stored distance is added only when both the date and the
                                // user name match, so a new day or a different user starts again
                                // from the in-memory total.
                                mTotalDistance = mTotalDistance + convertToDouble(t[0], 0.0);
                            }
                        }
                    }
                }
            }
        }
    };

    public AMapLocationClientOption mLocationOption = null;
    public AMapLocationClient mLocationClient = null;
    // 高德定位回调
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Only results with error code 0 are valid; any other code is logged with its error
            // text and the result is not used.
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


    private View getContentView(LayoutInflater inflater, ViewGroup container,
                                boolean attachToRoot) {
        return inflater.inflate(R.layout.fragment_gaode_map, container, attachToRoot);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached in the field, so when the fragment's view is created again
        // the same view is returned and initFindView and test run only once.
        if (view == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            view = getContentView(layoutInflater, container, false);
            initFindView(savedInstanceState);

            test();
        }

        return view;
    }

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
        // Only marks that match both the current staffId and the given task are deleted, so
        // staffId must be set before this is called.
        DataSupport.deleteAll(MapMarkTable.class, "user_id = ? and task_id = ? ", staffId, id);
        Toast.makeText(getMyActivity(), "删除标记点成功!", Toast.LENGTH_SHORT).show();
    }

    /**
     * 保存任务的标记点，先删除该任务已有的标记点
     */
    private void androidsetMapMarkTable(String description, String lon, String lat, String id) {
        // All marks for this task are removed whatever user saved them, so each task keeps a
        // single mark after the save.
        List<MapMarkTable> border = DataSupport.where("task_id = ? ", id)
                .find(MapMarkTable.class);
        if (border.size() > 0) {
            DataSupport.deleteAll(MapMarkTable.class, "task_id = ? ", id);
        }
        MapMarkTable mapMarkTable = new MapMarkTable();
        mapMarkTable.setUser_id(SharePreferenceUtils.getUserId(getMyActivity()));
        mapMarkTable.setAltitude(0.0);
        // lat and lon must be numeric strings. Double.valueOf throws NumberFormatException on
        // anything else, and the earlier delete has already happened by then.
        mapMarkTable.setLatitude(Double.valueOf(lat));
        mapMarkTable.setLongitude(Double.valueOf(lon));
        mapMarkTable.setTask_id(id);
        mapMarkTable.setNote(description);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
        Date date = new Date();
        // The time is stored as local "yyyy-MM-dd HH:mm:ss" text, not as a millisecond value.
        mapMarkTable.setTime(df.format(date));

        boolean sa = mapMarkTable.save();
        // The success message is shown only when save() returns true; on failure nothing is shown.
        if (sa) {
            Log.e("mapMarkTable标记", "存储状态" + sa);
            Toast.makeText(getMyActivity(), "标记点存储成功!", Toast.LENGTH_SHORT).show();
        }
    }


}
