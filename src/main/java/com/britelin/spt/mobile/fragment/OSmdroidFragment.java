/*
 * Shows a tile map with the user's position, polygons and patrol points taken from handler
 * messages, and lets the user navigate toward a tapped point or measure a path length or an area
 * by tapping. onCreateView inflates the layout, and initFindView then sets up the map, its
 * overlays, the warning list, the button listeners and a Timer that re-reads the position every 2
 * seconds from static service fields and redraws the marker and navigation line when it moves.
 * Every map tap reaches one MapEventsReceiver, whose action is chosen by the flags isTouch,
 * isDrawaRoad and isDrawaAcreage; onClick sets and clears these flags. Each overlay drawn by a
 * mode carries a title string, and the clearing code finds it by casting each overlay and
 * comparing that title. Messages posted to the static main-thread handler mMyHandler carry polygon
 * data, task-list points and work-status changes, which MyHandler applies to the map and dialogs.
 */
package com.britelin.spt.mobile.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.digi.events.MapEventsReceiver;
import com.britelin.digi.util.GeoPoint;
import com.britelin.digi.views.MapView;
import com.britelin.digi.views.overlay.ItemizedOverlayWithFocus;
import com.britelin.digi.views.overlay.MapEventsOverlay;
import com.britelin.digi.views.overlay.OverlayItem;
import com.britelin.digi.views.overlay.Polygon;
import com.britelin.digi.views.overlay.Polyline;
import com.britelin.digi.views.overlay.ScaleBarOverlay;
import com.britelin.digi.views.overlay.compass.CompassOverlay;
import com.britelin.digi.views.overlay.compass.InternalCompassOrientationProvider;
import com.britelin.digi.views.overlay.gestures.RotationGestureOverlay;
import com.britelin.digi.views.overlay.mylocation.MyLocationNewOverlay;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.EventActivity;
import com.britelin.spt.mobile.adapter.CallWarningAdapter;
import com.britelin.spt.mobile.adapter.CompletePointsAdapter;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.PatrolLineDBTools;
import com.britelin.spt.mobile.db.WorkDBTools;
import com.britelin.spt.mobile.define.CustomPointOverlay;
import com.britelin.spt.mobile.define.GoogleTileSource;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.service.PatrolService;
import com.britelin.spt.mobile.utils.GPSUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds all map state in instance fields shared by the UI thread, the Timer thread (through
 * runOnUiThread) and MyHandler, so every mode flag and point list must be read and reset in step
 * with onClick.
 */
public class OSmdroidFragment extends Fragment implements View.OnClickListener {


    //静态变量
    public static int isFristLocation = 1;
    //基本信息
    private Activity mActivity;
    /**
     * Root of the inflated layout; initFindView looks up every widget through it, so onCreateView
     * must assign it before that call.
     */
    private View view;
    /**
     * Static and public so code outside this fragment can post to it; each initFindView call
     * replaces it with a new handler.
     */
    public static Handler mMyHandler;//主线程Handler
    /**
     * Inflated on the first task-list tap and then reused; once it is non-null, mDialog and
     * mCompletPointAdapter have been created as well.
     */
    private View patrolTask;//巡视任务列表界面
    private Dialog mDialog;//巡护任查看点
    private RecyclerView mPatrolTaskRV;
    private CompletePointsAdapter mCompletPointAdapter;

    //地图
    private MapView mapView;
    /**
     * Tile URL templates with {x}, {y} and {z} placeholders, handed to GoogleTileSource;
     * btn_switch alternates between this set and Electronic.
     */
    String[] baseUrl_GoogleRoad = {
            "http://mt2.google.cn/vt/lyrs=y&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=G"
    };
    String[] Electronic = {
            "http://mt3.google.cn/vt/lyrs=t@131,r@216000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Gal"
    };
    private int isSatelliteMap = 0;//0，使用baseUrl_GoogleRoad图源；1，使用Electronic图源
    private CompassOverlay mCompassOverlay = null;
    private RotationGestureOverlay mRotationGestureOverlay;
    private ScaleBarOverlay mScaleBarOverlay;
    /**
     * These bounds configure mapView in initFindView and also stop the zoom buttons from stepping
     * past either end.
     */
    private int maxLevel = 20;
    private int minLevel = 3;
    private int zoomLevel = 14;
    //定位图层
    private MyLocationNewOverlay mLocationOverlay;
    //当前位置图层对象
    private ItemizedOverlayWithFocus<OverlayItem> currentLocationOverlay;
    /**
     * Filled by getLocation; a value of 0 for both latitude and longitude means neither location
     * service had a position yet.
     */
    private double mLongitude = 0, mLatitude = 0, mAltitude = 0;
    //设置定时器
    private Timer timer;
    //SharedPreferences
    private String staffId;
    private String mToken;
    //导航GeoPoint
    private int isNavigation = 0;//有无开启导航0，无1，有
    /**
     * Armed together with isNavigation; the next map tap uses it to pick the destination and
     * clears it, so later taps do not move the destination.
     */
    private int isTouch = 0;//点屏导航，是否点触屏幕
    private GeoPoint navigationGeoPoint = null;//记住目的经纬度
    //画线测量距离控制
    private int isDrawaRoad = 0;
    private List<GeoPoint> DrawaRoadPointsList = new ArrayList<>();
    private double meter = 0;
    //画面测量面积控制
    private int isDrawaAcreage = 0;
    private List<GeoPoint> DrawaAcreagePointsList = new ArrayList<>();
    private double acreage = 0;
    //布防点
    private GeoPoint mGeoPoint;
    /**
     * Made visible by MyHandler case 1 once at least one polygon has set mGeoPoint.
     */
    private TextView btn_go_to_polygon;
    //TextView
    private TextView tv_message;
    private TextView btn_switch, btn_navigation, btn_enlarge, btn_narrow, btn_center, btn_measure, btn_close_measure, btn_show_task_list,btn_call_warning,btn_event;
    private CallWarningAdapter mCallWarningAdapter;
    /**
     * The warning choices and their selection flags, keyed by list position; initWarningData
     * leaves exactly one flag true, and both objects are passed to CallWarningAdapter.
     */
    private List<JSONObject> mWarningData = new ArrayList<>();
    private HashMap<Integer, Boolean> mStatus = new HashMap<>();

    /**
     * Inflates the map layout without attaching it, then runs initFindView, which depends on view
     * being assigned first.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_osmdroid, container, false);
        initFindView();

        return view;
    }

    private void initFindView() {
        //初始化控件
        mapView = (MapView) view.findViewById(R.id.mv_content);
        btn_center = (TextView) view.findViewById(R.id.btn_center);
        btn_switch = (TextView) view.findViewById(R.id.btn_switch);
        btn_navigation = (TextView) view.findViewById(R.id.btn_navigation);
        btn_enlarge = (TextView) view.findViewById(R.id.btn_enlarge);
        btn_narrow = (TextView) view.findViewById(R.id.btn_narrow);
        btn_go_to_polygon = (TextView) view.findViewById(R.id.btn_go_to_polygon);
        btn_measure = (TextView) view.findViewById(R.id.btn_measure);
        btn_close_measure = (TextView) view.findViewById(R.id.btn_close_measure);
        btn_show_task_list = (TextView) view.findViewById(R.id.btn_show_task_list);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        btn_call_warning = (TextView) view.findViewById(R.id.btn_call_warning);
        btn_event = (TextView) view.findViewById(R.id.btn_event);
        // The same maxLevel and minLevel fields later guard btn_enlarge and btn_narrow, so the
        // buttons and the map share one zoom range.
        mapView.setMaxZoomLevel(maxLevel);
        mapView.setMinZoomLevel(minLevel);
        mapView.getController().setZoom(zoomLevel);
        // Created here on the main thread, so its messages are handled there and may touch views;
        // it must exist before getPolygonPoints receives it below.
        mMyHandler = new MyHandler();
        // user_id and token fall back to empty strings when not stored; both are passed to the
        // polygon request.
        SharedPreferences preferences = getMyActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        staffId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        //获取定位
        getLocation();
        // The task-list button is shown only while the work status is "1" and the last stored
        // patrol line has at least one point.
        if (WorkDBTools.getStatus(getMyActivity()).equals("1")) {
            List<JSONObject> mPointList = new PatrolLineDBTools(getMyActivity()).selectPatrolPoint(PatrolLineDBTools.selectLastPoint(getMyActivity()));
            if (mPointList.size() > 0) {
                btn_show_task_list.setVisibility(View.VISIBLE);
            }
        }
        //初始化地图配置
        GoogleTileSource source = new GoogleTileSource(baseUrl_GoogleRoad);
        mapView.setTileSource(source);
        mapView.setWillNotCacheDrawing(true);
        mapView.setDrawingCacheEnabled(false);
        mapView.setMultiTouchControls(true); //设置支持放大缩小
        mapView.getOverlayManager().getTilesOverlay().setEnabled(true);
        //请求并绘制布防区域
        NetworkUtils.getPolygonPoints(staffId, DefineDBTools.getUrl(getMyActivity(), "host"), mMyHandler, mToken);
        //加载比例尺
        mScaleBarOverlay = new ScaleBarOverlay(mapView);
        mScaleBarOverlay.setAlignBottom(true);
        mapView.getOverlays().add(mScaleBarOverlay);
        //加载指南
        mCompassOverlay = new CompassOverlay(getMyActivity(), new InternalCompassOrientationProvider(getMyActivity()), mapView);
        mCompassOverlay.enableCompass();
        mapView.getOverlays().add(mCompassOverlay);

        //设置地图缩放级别，设置地图中心点
        mapView.getController().zoomTo(14);
        mapView.getController().setCenter(new GeoPoint(mLatitude, mLongitude));
        //加载当前位置标识
        addCurrentMarker(mLatitude, mLongitude);

        // Only one mode acts per tap, checked in the order destination pick, road measurement,
        // area measurement; returning false reports the tap as not handled.
        final MapEventsReceiver mReceive = new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(final GeoPoint p) {
                //点击地图
                if (isTouch == 1) {
                    //执行点击事件
                    //先检查该图层中是否存在以前画的导航路线
                    for (int i = 0; i < mapView.getOverlays().size(); i++) {
                        try {
                            final Polyline Polyline1 = (Polyline) mapView.getOverlays().get(i);
                            if (!TextUtils.isEmpty(Polyline1.getTitle())) {
                                if (Polyline1.getTitle().equals("polyline")) {
                                    mapView.getOverlays().remove(i);
                                }
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    //开始画点
                    List<GeoPoint> pointsList = new ArrayList<>();
                    pointsList.add(new GeoPoint(mLatitude, mLongitude));
                    pointsList.add(new GeoPoint(p.getLatitude(), p.getLongitude()));
                    navigationGeoPoint = new GeoPoint(p.getLatitude(), p.getLongitude());
                    Polyline Polyline1 = new Polyline();
                    Polyline1.setWidth(7);
                    Polyline1.setColor(0xff1b7bcd);
                    Polyline1.setPoints(pointsList);
                    Polyline1.setTitle("polyline");
                    mapView.getOverlays().add(Polyline1);
                    // The destination marker is an item titled navigationIcon, so turning
                    // navigation off can find and remove it.
                    addPoint(p.getLatitude(), p.getLongitude(), "navigationIcon", getMyActivity().getResources().getDrawable(R.drawable.icon_navigation_location));
                    mapView.invalidate();
                    // Straight-line distance from GPSUtils between the current position and the
                    // tap, shown with a meters suffix.
                    meter = GPSUtils.DistanceOfTwoPoints(mLatitude, mLongitude, p.getLatitude(), p.getLongitude());
                    tv_message.setVisibility(View.VISIBLE);
                    tv_message.setText(meter + "米");
                    // Clearing isTouch means only the first tap after navigation is switched on
                    // picks the destination.
                    isTouch = 0;
                } else if (isDrawaRoad == 1) {
                    //开始画点测量
                    CustomPointOverlay pointOverlay = new CustomPointOverlay(getMyActivity().getResources().getColor(R.color.point_color_oranger), p);
                    pointOverlay.setTitle("DrawaRoadPoint");
                    mapView.getOverlays().add(pointOverlay);
                    DrawaRoadPointsList.add(p);
                    // From the second point on, only the newest segment is drawn and added to
                    // meter; for taps A, B, C the segments are A-B and then B-C, so meter = |AB| +
                    // |BC|.
                    if (DrawaRoadPointsList.size() > 1) {
                        List<GeoPoint> newPointList = new ArrayList<>();
                        GeoPoint newGeoPoint = DrawaRoadPointsList.get(DrawaRoadPointsList.size() - 2);
                        newPointList.add(newGeoPoint);
                        newPointList.add(p);
                        Polyline Polyline1 = new Polyline();
                        Polyline1.setWidth(7);
                        Polyline1.setColor(getMyActivity().getResources().getColor(R.color.point_color_oranger));
                        Polyline1.setPoints(newPointList);
                        Polyline1.setTitle("DrawaRoadPolyline");
                        mapView.getOverlays().add(Polyline1);

                        meter = meter + GPSUtils.DistanceOfTwoPoints(newGeoPoint.getLatitude(), newGeoPoint.getLongitude(), p.getLatitude(), p.getLongitude());
                    }
                    tv_message.setVisibility(View.VISIBLE);
                    tv_message.setText(meter + "米");
                    mapView.invalidate();
                } else if (isDrawaAcreage == 1) {
                    CustomPointOverlay pointOverlay = new CustomPointOverlay(getMyActivity().getResources().getColor(R.color.point_color_oranger), p);
                    pointOverlay.setTitle("DrawaAcreagePoint");
                    mapView.getOverlays().add(pointOverlay);
                    DrawaAcreagePointsList.add(p);
                    // From the third vertex on, the triangle (first vertex, previous vertex, new
                    // vertex) is drawn and its area added; vertices A, B, C, D add area(ABC) and
                    // then area(ACD), fanning out from A.
                    if (DrawaAcreagePointsList.size() > 2) {
                        List<GeoPoint> newPointList = new ArrayList<>();
                        GeoPoint newGeoPoint1 = DrawaAcreagePointsList.get(0);
                        GeoPoint newGeoPoint2 = DrawaAcreagePointsList.get(DrawaAcreagePointsList.size() - 2);
                        newPointList.add(newGeoPoint1);
                        newPointList.add(newGeoPoint2);
                        newPointList.add(p);
                        Polygon polygon = new Polygon();
                        polygon.setStrokeColor(getMyActivity().getResources().getColor(R.color.polygon_stroke));
                        polygon.setStrokeWidth(4f);
                        polygon.setPoints(newPointList);
                        //内部填充颜色
                        polygon.setFillColor(getMyActivity().getResources().getColor(R.color.fade_white_5f));
                        polygon.setTitle("DrawaAcreagePolygon");
                        mapView.getOverlays().add(polygon);
                        acreage = acreage + GPSUtils.getAreas(newPointList);
                        tv_message.setVisibility(View.VISIBLE);
                        tv_message.setText("总面积" + acreage + "平方米");
                    }
                    mapView.invalidate();
                }
                return false;
            }

            //长按监听
            @Override
            public boolean longPressHelper(GeoPoint p) {
                return false;
            }

        };
        // Routes single taps and long presses on the map to mReceive.
        mapView.getOverlays().add(new MapEventsOverlay(mReceive));
        //开启定时器获取当前位置更新地图中心
        timer = new Timer();
        // Runs on the Timer's own background thread, so every map change is posted through
        // runOnUiThread; the old coordinates are kept so the map is redrawn only when the position
        // has changed.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                double longitude = mLongitude;
                double latitude = mLatitude;
                double altitude = mAltitude;
                getLocation();
                // Compares both coordinates exactly, so any change, however small, moves the
                // marker and recentres the map.
                if (longitude != mLongitude || latitude != mLatitude) {
                    getMyActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addCurrentMarker(mLatitude, mLongitude);
                        }
                    });
                    // While navigating with a destination set, each move redraws the line from the
                    // new position to navigationGeoPoint and updates the distance text.
                    if (isNavigation == 1 && navigationGeoPoint != null) {
                        getMyActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //先检查该图层中是否存在以前画的导航路线
                                for (int i = 0; i < mapView.getOverlays().size(); i++) {
                                    try {
                                        final Polyline Polyline1 = (Polyline) mapView.getOverlays().get(i);
                                        if (!TextUtils.isEmpty(Polyline1.getTitle())) {
                                            if (Polyline1.getTitle().equals("polyline")) {
                                                mapView.getOverlays().remove(i);
                                            }
                                        }
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                                //开始画点
                                List<GeoPoint> pointsList = new ArrayList<>();
                                pointsList.add(new GeoPoint(mLatitude, mLongitude));
                                pointsList.add(new GeoPoint(navigationGeoPoint.getLatitude(), navigationGeoPoint.getLongitude()));
                                Polyline Polyline1 = new Polyline();
                                Polyline1.setWidth(7);
                                Polyline1.setColor(0xff1b7bcd);
                                Polyline1.setPoints(pointsList);
                                Polyline1.setTitle("polyline");
                                mapView.getOverlays().add(Polyline1);
                                mapView.invalidate();
                                meter = GPSUtils.DistanceOfTwoPoints(mLatitude, mLongitude, navigationGeoPoint.getLatitude(), navigationGeoPoint.getLongitude());
                                tv_message.setVisibility(View.VISIBLE);
                                tv_message.setText(meter + "米");
                            }
                        });
                    }
                }
            }
        }, 0, 2000);//延时0秒、每隔2秒执行一次run方法
        //报警对象数据初始化
        initWarningData();
        // mWarningData and mStatus must already be filled by initWarningData; the adapter receives
        // these same list and map objects.
        mCallWarningAdapter = new CallWarningAdapter(getMyActivity(), mWarningData, mStatus);
        mCallWarningAdapter.setOnItemClickListener(new CallWarningAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // Tapping the entry that is already selected does nothing; any other tap clears
                // every flag and selects only that position, like a radio group; mStatus holds an
                // entry for every position, so get never returns null here.
                if (!mStatus.get(position)) {
                    for (int i = 0; i < mStatus.size(); i++) {
                        mStatus.put(i, false);
                    }
                    mStatus.put(position, true);
                    mCallWarningAdapter.setClickRadio(mStatus);
                    mCallWarningAdapter.notifyDataSetChanged();
                }
            }
        });

        //设置监听
        setOnClick();

    }

    /**
     * Rebuilds the four warning choices, each with a display text and a warning key, and selects
     * the first; clearing the list first keeps repeated calls from adding duplicate entries.
     */
    private void initWarningData() {
        mWarningData.clear();
        JSONObject warningObject1 = new JSONObject();
        warningObject1.put("text", "火情");
        warningObject1.put("warning", "fire");
        mWarningData.add(warningObject1);
        JSONObject warningObject2 = new JSONObject();
        warningObject2.put("text", "病虫害");
        warningObject2.put("warning", "sick_insect");
        mWarningData.add(warningObject2);
        JSONObject warningObject3 = new JSONObject();
        warningObject3.put("text", "滥砍滥伐");
        warningObject3.put("warning", "deforestation");
        mWarningData.add(warningObject3);
        JSONObject warningObject4 = new JSONObject();
        warningObject4.put("text", "人身安全");
        warningObject4.put("warning", "security");
        mWarningData.add(warningObject4);
        for (int i = 0; i < mWarningData.size(); i++) {
            if (i == 0) {
                mStatus.put(i, true);
            } else {
                mStatus.put(i, false);
            }
        }
    }

    /**
     * Replaces the one-item location overlay with a new one at lat/lon; because the old overlay is
     * kept in currentLocationOverlay it can be removed first, so only one marker is ever shown.
     */
    private void addCurrentMarker(double lat, double lon) {
        //当前图标显示
        final GeoPoint currentLocation = new GeoPoint(lat, lon);
        // The empty title keeps this item out of the title-based search for navigationIcon when
        // navigation ends.
        OverlayItem myLocationOverlayItem = new OverlayItem("", "", "", currentLocation);
        Drawable myCurrentLocationMarker = getMyActivity().getResources().getDrawable(R.drawable.icon_location_online);
        myLocationOverlayItem.setMarker(myCurrentLocationMarker);
        final List<OverlayItem> lItems = new ArrayList<OverlayItem>();
        lItems.add(myLocationOverlayItem);
        if (currentLocationOverlay != null) {
            mapView.getOverlays().remove(currentLocationOverlay);
        }
        currentLocationOverlay = new ItemizedOverlayWithFocus<OverlayItem>(lItems, null, getMyActivity());
        mapView.getOverlays().add(currentLocationOverlay);
        // Invalidate and recentre are posted to the UI thread. Every call recentres the map on
        // the new position.
        getMyActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mapView.invalidate();
                mapView.getController().setCenter(currentLocation);
            }
        });
    }

    /**
     * Adds a separate one-item overlay whose item title identifies it; unlike addCurrentMarker it
     * keeps no reference, so callers remove it later by searching for that title.
     */
    private void addPoint(double lat, double lon, String title, Drawable icon) {
        List<OverlayItem> items = new ArrayList<>();
        final GeoPoint currentLocation = new GeoPoint(lat, lon);
        OverlayItem myLocationOverlayItem = new OverlayItem("", title, "", currentLocation);
        Drawable markerIcon = icon;
        myLocationOverlayItem.setMarker(markerIcon);
        items.add(myLocationOverlayItem);
        ItemizedOverlayWithFocus<OverlayItem> mOverlay = new ItemizedOverlayWithFocus<OverlayItem>(items, null, getMyActivity());
        mapView.getOverlays().add(mOverlay);
        getMyActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mapView.invalidate();
            }
        });
    }

    /**
     * Every listed button reports to onClick, which tells them apart by view id.
     */
    private void setOnClick() {
        btn_center.setOnClickListener(this);
        btn_switch.setOnClickListener(this);
        btn_navigation.setOnClickListener(this);
        btn_enlarge.setOnClickListener(this);
        btn_narrow.setOnClickListener(this);
        btn_go_to_polygon.setOnClickListener(this);
        btn_measure.setOnClickListener(this);
        btn_close_measure.setOnClickListener(this);
        btn_show_task_list.setOnClickListener(this);
        btn_call_warning.setOnClickListener(this);
        btn_event.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Blocked while navigating; otherwise clears the cached tiles and flips isSatelliteMap
            // between the two URL sets, swapping the tile source to match.
            case R.id.btn_switch:
                //切换地图图源
                if (isNavigation == 1) {
                    Toast.makeText(getMyActivity(), "请先结束导航", Toast.LENGTH_SHORT).show();
                } else {
                    mapView.getTileProvider().clearTileCache();
                    mapView.invalidate();
                    if (isSatelliteMap == 0) {
                        isSatelliteMap = 1;
                        mapView.setTileSource(new GoogleTileSource(Electronic));
                    } else {
                        isSatelliteMap = 0;
                        mapView.setTileSource(new GoogleTileSource(baseUrl_GoogleRoad));
                    }
                    mapView.invalidate();
                }
                break;
            // Switching on arms isTouch so the next tap picks the destination; switching off
            // clears the destination, the line titled polyline, any item overlay holding a
            // navigationIcon item, and the distance text.
            case R.id.btn_navigation:
                //开启或关闭导航
                if (isDrawaRoad == 1) {
                    Toast.makeText(getMyActivity(), "请先结束测量", Toast.LENGTH_SHORT).show();
                } else {
                    if (isNavigation == 0) {
                        isNavigation = 1;
                        isTouch = 1;
                        Toast.makeText(getMyActivity(), "开启导航模式，请选择目的地", Toast.LENGTH_SHORT).show();
                        btn_navigation.setBackground(getMyActivity().getResources().getDrawable(R.drawable.icon_navigation));
                    } else {
                        isNavigation = 0;
                        isTouch = 0;
                        navigationGeoPoint = null;
                        //检查该图层中是否存在以前画的导航路线
                        for (int i = 0; i < mapView.getOverlays().size(); i++) {
                            try {
                                final Polyline Polyline1 = (Polyline) mapView.getOverlays().get(i);
                                if (!TextUtils.isEmpty(Polyline1.getTitle())) {
                                    if (Polyline1.getTitle().equals("polyline")) {
                                        mapView.getOverlays().remove(i);
                                    }
                                }
                            } catch (Exception e) {
                                continue;
                            }
                        }
                        // Overlays that are not itemized fail the cast and are skipped; an
                        // itemized overlay is removed when any of its items is titled
                        // navigationIcon.
                        for (int i = 0; i < mapView.getOverlays().size(); i++) {
                            try {
                                ItemizedOverlayWithFocus<OverlayItem> mOverlay = (ItemizedOverlayWithFocus<OverlayItem>) mapView.getOverlays().get(i);
                                for (int j = 0; j < mOverlay.size(); j++) {
                                    OverlayItem myLocationOverlayItem = mOverlay.getItem(j);
                                    if (!TextUtils.isEmpty(myLocationOverlayItem.getTitle())) {
                                        if (myLocationOverlayItem.getTitle().equals("navigationIcon")) {
                                            mapView.getOverlays().remove(i);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                continue;
                            }
                        }
                        meter = 0;
                        tv_message.setVisibility(View.GONE);
                        Toast.makeText(getMyActivity(), "导航结束", Toast.LENGTH_SHORT).show();
                        btn_navigation.setBackground(getMyActivity().getResources().getDrawable(R.drawable.icon_un_navigation));
                        mapView.invalidate();
                    }
                    Log.e("OSmdroidActivity", mapView.getMapCenter().getLongitude() + " " + mapView.getMapCenter().getLatitude());
                }
                break;
            case R.id.btn_enlarge:
                //放大缩放等级
                if (mapView.getZoomLevel() < maxLevel) {
                    mapView.getController().zoomTo(mapView.getZoomLevel() + 1);
                }
                break;
            case R.id.btn_narrow:
                //缩小缩放等级
                if (mapView.getZoomLevel() > minLevel) {
                    mapView.getController().zoomTo(mapView.getZoomLevel() - 1);
                }
                break;
            case R.id.btn_center:
                //定位至当前位置
                getLocation();
                // Both coordinates must be above zero to count as a position, so the 0,0 that
                // getLocation leaves when neither service has a position shows the failure toast.
                if (mLongitude > 0 && mLatitude > 0) {
                    mapView.getController().setCenter(new GeoPoint(mLatitude, mLongitude));
                } else {
                    Toast.makeText(getMyActivity(), "定位失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_go_to_polygon:
                //前往布防区
                if (mGeoPoint != null) {
                    mapView.getController().setCenter(mGeoPoint);
                }
                break;
            case R.id.btn_measure:
                //开始测量
                if (btn_measure.getVisibility() != View.GONE) {
                    if (isNavigation == 1) {
                        Toast.makeText(getMyActivity(), "请先结束导航", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        final View measureView = getMyActivity().getLayoutInflater().inflate(R.layout.widget_measure, null);
                        final Dialog measureDialog = ViewUtils.getDialog(getMyActivity(), measureView, false);
                        measureDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        //初始化弹窗容器控件
                        TextView tv_measure_road = (TextView) measureView.findViewById(R.id.tv_measure_road);
                        TextView tv_measure_acreage = (TextView) measureView.findViewById(R.id.tv_measure_acreage);
                        tv_measure_road.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                isDrawaRoad = 1;
                                btn_measure.setVisibility(View.GONE);
                                btn_close_measure.setVisibility(View.VISIBLE);
                                measureDialog.dismiss();
                            }
                        });
                        tv_measure_acreage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                isDrawaAcreage = 1;
                                btn_measure.setVisibility(View.GONE);
                                btn_close_measure.setVisibility(View.VISIBLE);
                                measureDialog.dismiss();
                            }
                        });
                        // A tap on the dialog's root view, outside the two option texts, only
                        // closes it without starting a mode.
                        measureView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                measureDialog.dismiss();
                            }
                        });
                        measureDialog.show();
                    }
                } else {
                    return;
                }
                //弹窗显示后继续执行关闭测量的检查
            case R.id.btn_close_measure:
                // Ends any measurement: clears both mode flags, removes the titled points, lines
                // and triangles, empties both point lists, zeroes both totals and restores
                // btn_measure.
                if (btn_close_measure.getVisibility() != View.GONE) {
                    isDrawaRoad = 0;
                    isDrawaAcreage = 0;
                    // Each loop removes the overlays of one type and title, identified by casting
                    // and comparing the title; overlays of other types fail the cast and are
                    // skipped.
                    for (int i = mapView.getOverlays().size(); i > 0; i--) {
                        try {
                            CustomPointOverlay CustomPointOverlay1 = (CustomPointOverlay) mapView.getOverlays().get(i);
                            if (!TextUtils.isEmpty(CustomPointOverlay1.getTitle())) {
                                if (CustomPointOverlay1.getTitle().equals("DrawaRoadPoint")) {
                                    mapView.getOverlays().remove(i);
                                }
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    for (int i = mapView.getOverlays().size(); i > 0; i--) {
                        try {
                            Polyline Polyline1 = (Polyline) mapView.getOverlays().get(i);
                            if (!TextUtils.isEmpty(Polyline1.getTitle())) {
                                if (Polyline1.getTitle().equals("DrawaRoadPolyline")) {
                                    mapView.getOverlays().remove(i);
                                }
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    for (int i = mapView.getOverlays().size(); i > 0; i--) {
                        try {
                            CustomPointOverlay CustomPointOverlay1 = (CustomPointOverlay) mapView.getOverlays().get(i);
                            if (!TextUtils.isEmpty(CustomPointOverlay1.getTitle())) {
                                if (CustomPointOverlay1.getTitle().equals("DrawaAcreagePoint")) {
                                    mapView.getOverlays().remove(i);
                                }
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    for (int i = mapView.getOverlays().size(); i > 0; i--) {
                        try {
                            Polygon Polygon1 = (Polygon) mapView.getOverlays().get(i);
                            if (!TextUtils.isEmpty(Polygon1.getTitle())) {
                                if (Polygon1.getTitle().equals("DrawaAcreagePolygon")) {
                                    mapView.getOverlays().remove(i);
                                }
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    DrawaRoadPointsList.clear();
                    DrawaAcreagePointsList.clear();
                    meter = 0;
                    acreage = 0;
                    tv_message.setVisibility(View.GONE);
                    btn_measure.setVisibility(View.VISIBLE);
                    btn_close_measure.setVisibility(View.GONE);
                    mapView.invalidate();
                } else {
                    return;
                }
                break;
            case R.id.btn_call_warning:
                callWarning();
                break;
            case R.id.btn_event:
                startActivity(new Intent(getMyActivity(), EventActivity.class));
                break;
            // Re-reads the points of the last stored patrol line on each tap; the dialog and
            // adapter are built on the first tap, and later taps only refresh the adapter's list.
            case R.id.btn_show_task_list:
                final List<JSONObject> mPointList = new PatrolLineDBTools(getMyActivity()).selectPatrolPoint(PatrolLineDBTools.selectLastPoint(getMyActivity()));
                if (patrolTask == null) {
                    patrolTask = getMyActivity().getLayoutInflater().inflate(R.layout.widget_polygon_points, null);
                    mDialog = ViewUtils.getDialog(getMyActivity(), patrolTask);
                    mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    //初始化弹窗容器控件
                    TextView mCloseTV = (TextView) patrolTask.findViewById(R.id.tv_close);
                    mCloseTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDialog.dismiss();
                        }
                    });
                    mPatrolTaskRV = (RecyclerView) patrolTask.findViewById(R.id.rv_patrol_task);
                    mCompletPointAdapter = new CompletePointsAdapter(getMyActivity(), mPointList);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getMyActivity());
                    mPatrolTaskRV.setHasFixedSize(false);
                    mLayoutManager.setAutoMeasureEnabled(true);
                    mPatrolTaskRV.setLayoutManager(mLayoutManager);
                    mPatrolTaskRV.setAdapter(mCompletPointAdapter);
                    if (mPointList.size() > 10) {

                    }
                } else {
                    mCompletPointAdapter.setPointList(mPointList);
                    mCompletPointAdapter.notifyDataSetChanged();
                }
                mDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new dialog on each call but reuses mCallWarningAdapter, so the selection held in
     * mStatus carries over between openings; the warnings are laid out in a two-column grid.
     */
    private void callWarning() {
        final View view = getMyActivity().getLayoutInflater().inflate(R.layout.widget_call_warning, null);
        final Dialog mDlialog = ViewUtils.getDialog(getMyActivity(), view);
        mDlialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        RecyclerView rv_warning = (RecyclerView) view.findViewById(R.id.rv_warning);
        rv_warning.setAdapter(mCallWarningAdapter);
        rv_warning.setLayoutManager(new GridLayoutManager(getMyActivity(), 2));
        TextView closeTv = (TextView) view.findViewById(R.id.tv_close);
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDlialog.dismiss();
            }
        });
        mDlialog.show();
    }

    /**
     * Bound to the main thread's Looper because initFindView creates it there, so it may update
     * views directly; what 1 draws polygons and patrol points, 16 refreshes the open task list,
     * and 17 reacts to the work status.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //获取布防区域的坐标
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    JSONArray data = JSON.parseArray(jsonObject.get("data").toString());
                    JSONArray polygons = new JSONArray();
                    List<GeoPoint> patrolPointsList = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        List<GeoPoint> pointsList = new ArrayList<>();
                        JSONObject pointObject = JSON.parseObject(data.get(i).toString());
                        //设置多边形区域
                        if (pointObject.get("points") != null) {
                            JSONArray points = JSON.parseArray(pointObject.get("points").toString());
                            if (points.size() > 0) {
                                for (int j = 0; j < points.size(); j++) {
                                    JSONObject point = JSON.parseObject(points.get(j).toString());
                                    // y is used as latitude and x as longitude, with the altitude
                                    // set to 0.
                                    pointsList.add(new GeoPoint(point.getDouble("y"), point.getDouble("x"), 0));
                                    // After the last vertex the first is appended again to close
                                    // the ring; for example, vertices P1, P2, P3 become P1, P2,
                                    // P3, P1.
                                    if (points.size() - 1 == j) {
                                        pointsList.add(pointsList.get(0));
                                    }
                                }
                                // Only non-empty point arrays become polygons, and each is stored
                                // as a List of GeoPoint inside the JSONArray.
                                polygons.add(pointsList);
                            }
                        }
                        //设置巡护点
                        if (pointObject.get("patrolPoints") != null) {
                            JSONArray newPatrolPoint = JSON.parseArray(pointObject.get("patrolPoints").toString());
                            for (int j = 0; j < newPatrolPoint.size(); j++) {
                                JSONObject newPatrolPoints = JSON.parseObject(newPatrolPoint.get(j).toString());
                                //经纬度颠倒在此
                                patrolPointsList.add(new GeoPoint(newPatrolPoints.getDouble("y"), newPatrolPoints.getDouble("x"), 0));
                            }
                        }
                    }
                    for (int i = 0; i < polygons.size(); i++) {
                        List<GeoPoint> pointsList = (List<GeoPoint>) polygons.get(i);
                        JSONObject pointObject = JSON.parseObject(data.get(i).toString());
                        Polygon polygon = new Polygon();
                        polygon.setStrokeColor(getMyActivity().getResources().getColor(R.color.polygon_stroke));
                        polygon.setStrokeWidth(4f);
                        polygon.setPoints(pointsList);
                        //内部填充颜色
                        polygon.setFillColor(getMyActivity().getResources().getColor(R.color.fade_white_5f));
                        mapView.getOverlays().add(polygon);
                    }
                    //添加巡护点
                    for (int i = 0; i < patrolPointsList.size(); i++) {
                        CustomPointOverlay pointOverlay = new CustomPointOverlay(getMyActivity().getResources().getColor(R.color.point_color_oranger), patrolPointsList.get(i));
                        pointOverlay.setTitle("PatrolPolygonPoint");
                        mapView.getOverlays().add(pointOverlay);
                    }
                    //设置去查看巡护点位按钮可视化，获取一个点作为中心
                    if (polygons.size() > 0) {
                        List<GeoPoint> pointsList = (List<GeoPoint>) polygons.get(0);
                        mGeoPoint = new GeoPoint(pointsList.get(0).getLatitude(), pointsList.get(0).getLongitude());
                        btn_go_to_polygon.setVisibility(View.VISIBLE);
                    }
                    //加载完成布防区域，刷新
                    mapView.invalidate();
                    break;
                case 16:
                    // msg.obj is expected to be a list of point objects; it is applied only while
                    // the task dialog is showing, and a non-null mDialog implies
                    // mCompletPointAdapter was built with it.
                    List<JSONObject> pointList = (List<JSONObject>) msg.obj;
                    if (mDialog != null && mDialog.isShowing()) {
                        mCompletPointAdapter.setPointList(pointList);
                        mCompletPointAdapter.notifyDataSetChanged();
                    }
                    break;
                case 17: {
                    // Status "1" hands off to PatrolService.setPointList(); any other status hides
                    // the task-list button and deletes the stored points, but only once the task
                    // dialog has been built and the adapter is non-null.
                    String status = WorkDBTools.getStatus(getMyActivity());
                    if (status.equals("1")) {
                        PatrolService.setPointList();
                    } else {
                        if (mCompletPointAdapter != null) {
                            btn_show_task_list.setVisibility(View.GONE);
                            PatrolLineDBTools.deletePoint(getMyActivity());
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
    //自定义方法

    private void getLocation() {
        SharedPreferences sharedPreferences = getMyActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("locationJSON", "");
        JSONObject location = JSON.parseObject(json);
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        mAltitude = GPSService.maltitude;
        //GPSService无坐标时改用LHLocationServices的坐标
        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
            mAltitude = LHLocationServices.maltitude;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer and the compass belong to the current view; initFindView creates new ones with
        // the next view.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mCompassOverlay != null) {
            // Turns the compass off together with the view it draws on.
            mCompassOverlay.disableCompass();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is created in initFindView; it is cancelled here if it is still set.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host so that getMyActivity also works from the Timer thread; the cast requires
        // the host context to be an Activity.
        mActivity = (Activity) context;
    }

    /**
     * 返回onAttach时保存的Activity
     *
     * @return 所依附的Activity
     */
    private Activity getMyActivity() {
        return mActivity;
    }
}
