/*
 * Shows a patrol map that reads the device position from two location services, converts it into
 * the map's coordinate frame, and keeps a location marker up to date with a two-second timer. At
 * setup it requests the staff member's patrol areas, and MyHandler draws the returned outlines and
 * patrol points when they arrive. Single taps on the map are routed by mode flags. In navigation
 * mode the first tap sets a destination and draws a straight line with its distance. In measuring
 * mode taps build a route length or a sum of triangle areas. The flags isNavigation, isTouch,
 * isDrawaRoad and isDrawaAcreage are shared by the click handler, the tap receiver and the timer,
 * and overlays are found again later by their title strings.
 */
package com.britelin.spt.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.digi.events.MapEventsReceiver;
import com.britelin.digi.tileprovider.MapTileProviderBasic;
import com.britelin.digi.util.GeoPoint;
import com.britelin.digi.views.MapView;
import com.britelin.digi.views.overlay.ItemizedOverlayWithFocus;
import com.britelin.digi.views.overlay.MapEventsOverlay;
import com.britelin.digi.views.overlay.OverlayItem;
import com.britelin.digi.views.overlay.Polygon;
import com.britelin.digi.views.overlay.Polyline;
import com.britelin.digi.views.overlay.ScaleBarOverlay;
import com.britelin.digi.views.overlay.TilesOverlay;
import com.britelin.digi.views.overlay.compass.CompassOverlay;
import com.britelin.digi.views.overlay.compass.InternalCompassOrientationProvider;
import com.britelin.digi.views.overlay.gestures.RotationGestureOverlay;
import com.britelin.digi.views.overlay.mylocation.MyLocationNewOverlay;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.define.CustomPointOverlay;
import com.britelin.spt.mobile.define.GoogleTileSource;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.utils.GPSUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.ViewUtils;
import com.britelin.spt.mobile.utils.trans.TransPoint;
import com.britelin.spt.mobile.utils.trans.TransUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the eight buttons wired in setOnClick. getContentView supplies
 * the layout and initFindView does all of the map setup.
 */
public class OSmdroidActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_message, btn_switch, btn_navigation, btn_enlarge, btn_narrow, btn_center, btn_go_to_polygon, btn_measure, btn_close_measure;
    /**
     * The one location-marker overlay, replaced by addCurrentMarker on each position change; it
     * stays null until the first call.
     */
    private ItemizedOverlayWithFocus<OverlayItem> currentLocationOverlay;
    private RotationGestureOverlay mRotationGestureOverlay;

    /**
     * Read from the "user_info" preferences in initFindView and sent with the patrol-area request;
     * each falls back to an empty string when the key is absent.
     */
    private String staffId = "";
    private String mToken = "";
    /**
     * Jump target for btn_go_to_polygon, set by MyHandler to the first vertex of the first
     * returned area; while it is null that button does nothing.
     */
    private GeoPoint mGeoPoint;
    private MyLocationNewOverlay mLocationOverlay;
    /**
     * Created in initFindView on the thread that runs setup, and handed to the patrol-area request
     * so that its result arrives in MyHandler.handleMessage.
     */
    private Handler mMyHandler;

    private MapView mapView = null;
    /**
     * Each array holds one tile URL template with x, y and z placeholders; isSatelliteMap selects
     * which template backs the map, and initExtendMap reuses the second one.
     */
    String[] baseUrl_GoogleRoad = {"http://mt2.google.cn/vt/" + "lyrs=y&hl=zh-CN&gl=CN&" + "src=app&" + "x={x}&y={y}&z={z}&" + "s=G"};
    String[] Electronic = {"http://mt3.google.cn/vt/" + "lyrs=t@131,r@216000000&hl=zh-CN&gl=CN&" + "src=app&" + "x={x}&y={y}&z={z}&" + "s=Gal"};

    private ScaleBarOverlay mScaleBarOverlay;

    //为1时使用Electronic图源，为0时使用baseUrl_GoogleRoad图源
    private int isSatelliteMap = 0;

    private CompassOverlay mCompassOverlay = null;

    /**
     * The zoom limits are applied to the map view and also clamp the enlarge and narrow buttons;
     * zoomLevel is only the starting level.
     */
    private int maxLevel = 20;
    private int minLevel = 3;
    private int zoomLevel = 14;
    /**
     * Converted map coordinates written by getLocation. They stay 0 until the first call, and
     * every line, distance and marker is measured from them.
     */
    private double mLongitude = 0;
    private double mLatitude = 0;
    private double mAltitude = 0;
    /**
     * Started at the end of initFindView and cancelled in onDestroy.
     */
    private Timer timer;

    //设置是否开启了导航
    private int isNavigation = 0;

    //是否可以触摸
    private int isTouch = 0;

    //目的地位置
    private GeoPoint navigationGeoPoint = null;

    //是否绘制路线
    private int isDrawaRoad = 0;

    //是否绘制面积
    private int isDrawaAcreage = 0;

    //路线点的集合
    private List<GeoPoint> DrawaRoadPointsList = new ArrayList<>();

    //测量的距离
    private double meter = 0;

    //面积点的集合
    private List<GeoPoint> DrawaAcreagePointsList = new ArrayList<>();

    //总面积
    private double acreage = 0;

    @Override
    protected View getContentView() {
        // Inflates the map layout without a parent; the base activity places the returned view.
        return getLayoutInflater().inflate(R.layout.activity_osmdroid, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {

        mapView = findViewById(R.id.mv_content);
        mTitleTV.setText("巡护地图");
        btn_center = (TextView) findViewById(R.id.btn_center);
        btn_switch = findViewById(R.id.btn_switch);
        btn_navigation = findViewById(R.id.btn_navigation);
        btn_enlarge = findViewById(R.id.btn_enlarge);
        btn_narrow = findViewById(R.id.btn_narrow);
        btn_go_to_polygon = findViewById(R.id.btn_go_to_polygon);
        btn_measure = findViewById(R.id.btn_measure);
        btn_close_measure = findViewById(R.id.btn_close_measure);
        tv_message = findViewById(R.id.tv_message);
        mMenuTwoTV.setVisibility(View.GONE);

        // Limits are set before the starting zoom so that the level 14 falls inside the 3 to 20
        // range.
        mapView.setMaxZoomLevel(maxLevel);
        mapView.setMinZoomLevel(minLevel);
        mapView.getController().setZoom(zoomLevel);
        mMyHandler = new MyHandler();

        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        staffId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        // Fills mLatitude and mLongitude before the map is centered further down.
        getLocation();

        //定义加载方式
        GoogleTileSource source = new GoogleTileSource(baseUrl_GoogleRoad);
        mapView.setTileSource(source);

        // Drawing cache is turned off on the map view, and multi-touch pinch zoom is enabled
        // below.
        mapView.setWillNotCacheDrawing(true);
        mapView.setDrawingCacheEnabled(false);
        // 开启多点触控
        mapView.setMultiTouchControls(true);
        mapView.getOverlayManager().getTilesOverlay().setEnabled(true);
        // Starts the patrol-area request. Its reply is handled in MyHandler case 1, which adds the
        // area outlines and patrol points as overlays.
        NetworkUtils.getPolygonPoints(staffId, DefineDBTools.getUrl(this, "host"), mMyHandler, mToken);
        //比例尺
        this.mScaleBarOverlay = new ScaleBarOverlay(mapView);
        mScaleBarOverlay.setAlignBottom(true);
        mapView.getOverlays().add(mScaleBarOverlay);
        //设置指南针
        this.mCompassOverlay = new CompassOverlay(this, new InternalCompassOrientationProvider(this),
                mapView);
        // The compass sensor is switched on here and switched off again in onDestroy.
        this.mCompassOverlay.enableCompass();
        mapView.getOverlays().add(this.mCompassOverlay);

        //设置缩放级别并居中到当前位置
        mapView.getController().zoomTo(14);
        mapView.getController().setCenter(new GeoPoint(mLatitude, mLongitude));

        // Places the first location marker at the position read by getLocation above.
        addCurrentMarker(mLatitude,mLongitude);

        // Checks for a single tap in a fixed order: destination picking (isTouch) first, then
        // route measuring, then area measuring. Only the first branch whose flag is 1 runs.
        MapEventsReceiver mReceive = new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                if (isTouch == 1) {
                    // Removes the previous navigation line. Each overlay is cast to Polyline, and
                    // any other overlay type throws, so the catch skips it. Only polylines titled
                    // "polyline" are removed.
                    for (int i = 0; i < mapView.getOverlays().size(); i++) {
                        try {
                            Polyline polyline = (Polyline) mapView.getOverlays().get(i);
                            if (!TextUtils.isEmpty(polyline.getTitle())) {
                                if (polyline.getTitle().equals("polyline")) {
                                    mapView.getOverlays().remove(i);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    List<GeoPoint> pointsList = new ArrayList<>();
                    pointsList.add(new GeoPoint(mLatitude, mLongitude));
                    pointsList.add(new GeoPoint(p.getLatitude(), p.getLongitude()));
                    // Stored so that the timer can redraw the line and distance from each new
                    // position toward this destination.
                    navigationGeoPoint = new GeoPoint(p.getLatitude(), p.getLongitude());
                    Polyline polyline = new Polyline();
                    polyline.setWidth(7);// 设置宽度
                    polyline.setColor(0xff1B7BCD);
                    polyline.setPoints(pointsList); // 添加坐标

                    polyline.setTitle("polyline");
                    mapView.getOverlays().add(polyline);
                    // Tagged "navigationIcon" so that turning navigation off can find and remove
                    // this destination marker.
                    addPoint(p.getLatitude(), p.getLongitude(), "navigationIcon", getResources().getDrawable(R.drawable.icon_navigation_location));
                    mapView.invalidate();
                    //测量距离
                    meter = GPSUtils.DistanceOfTwoPoints(mLatitude, mLongitude, p.getLatitude(), p.getLongitude());
                    tv_message.setVisibility(View.VISIBLE);
                    tv_message.setText(meter + "米");
                    // Clears isTouch so that only the first tap after navigation is turned on
                    // picks the destination. Later taps reach the measuring branches and do
                    // nothing unless a measuring flag is set.
                    isTouch = 0;
                } else if (isDrawaRoad == 1) {
                    // Every tap adds an orange point marker titled "DrawaRoadPoint", which
                    // close-measure removes by that title.
                    CustomPointOverlay pointOverlay = new CustomPointOverlay(getResources().getColor(R.color.point_color_oranger), p);
                    pointOverlay.setTitle("DrawaRoadPoint");
                    mapView.getOverlays().add(pointOverlay);
                    DrawaRoadPointsList.add(p);
                    // A segment needs two points, so nothing is drawn on the first tap. For
                    // example, taps A, B and C draw A-B and then B-C, and meter becomes d(A,B) +
                    // d(B,C).
                    if (DrawaRoadPointsList.size() > 1) {
                        List<GeoPoint> newPointList = new ArrayList<>();
                        GeoPoint newGeoPoint = DrawaRoadPointsList.get(DrawaRoadPointsList.size() - 2);
                        newPointList.add(newGeoPoint);
                        newPointList.add(p);
                        Polyline polyline = new Polyline();
                        polyline.setWidth(7);// 设置宽度
                        polyline.setColor(getResources().getColor(R.color.point_color_oranger));
                        polyline.setPoints(newPointList); // 添加坐标
                        polyline.setTitle("DrawaRoadPolyline");
                        mapView.getOverlays().add(polyline);

                        meter = meter + GPSUtils.DistanceOfTwoPoints(newGeoPoint.getLatitude(), newGeoPoint.getLongitude(), p.getLatitude(), p.getLongitude());
                    }
                    tv_message.setVisibility(View.VISIBLE);

                    tv_message.setText(meter + "米");
                    mapView.invalidate();
                } else if (isDrawaAcreage == 1) {
                    // Every tap adds a point marker titled "DrawaAcreagePoint" and appends the tap
                    // to the area list.
                    CustomPointOverlay pointOverlay = new CustomPointOverlay(getResources().getColor(R.color.point_color_oranger), p);
                    pointOverlay.setTitle("DrawaAcreagePoint");
                    mapView.getOverlays().add(pointOverlay);
                    DrawaAcreagePointsList.add(p);
                    // From the third tap on, each tap adds the triangle formed by the first point,
                    // the previous point and the new point. Taps A, B, C and D add triangles ABC
                    // and then ACD, and acreage is their summed area. For a convex outline these
                    // triangles tile the whole shape.
                    if (DrawaAcreagePointsList.size() > 2) {
                        List<GeoPoint> newPointList = new ArrayList<>();
                        GeoPoint newGeoPoint1 = DrawaAcreagePointsList.get(0);
                        GeoPoint newGeoPoint2 = DrawaAcreagePointsList.get(DrawaAcreagePointsList.size() - 2);
                        newPointList.add(newGeoPoint1);
                        newPointList.add(newGeoPoint2);
                        newPointList.add(p);
                        Polygon polygon = new Polygon();
                        polygon.setStrokeColor(getResources().getColor(R.color.polygon_stroke));
                        polygon.setStrokeWidth(4);
                        polygon.setPoints(newPointList);
                        polygon.setFillColor(getResources().getColor(R.color.fade_white_5f));
                        polygon.setTitle("DrawaAcreagePolygon");
                        mapView.getOverlays().add(polygon);
                        // The area of each new triangle is added to the running total. The text
                        // only appears once a triangle exists.
                        acreage = acreage + GPSUtils.getAreas(newPointList);
                        tv_message.setVisibility(View.VISIBLE);
                        tv_message.setText("总面积" + acreage + "平方米");
                    }
                    mapView.invalidate();
                }
                // Every branch returns false, so the tap is reported as not consumed.
                return false;
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                // Long presses are ignored.
                return false;
            }
        };
        MapEventsOverlay events = new MapEventsOverlay(mReceive);
        // The event overlay is added after the scale bar, compass and location marker.
        mapView.getOverlays().add(events);


        timer = new Timer();
        // Runs immediately and then every 2000 ms. The work is posted to the UI thread because it
        // changes overlays and text views.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                // Keeps the position from before the refresh so that a change can be detected
                // after getLocation.
                double lng = mLongitude;
                double la = mLatitude;
                double la1 = mAltitude;
                getLocation();
                // The marker and navigation line are only redrawn when the converted longitude or
                // latitude changed. An identical fix leaves the map untouched.
                if (lng != mLongitude || la != mLatitude) {
                    addCurrentMarker(mLatitude,mLongitude);
                    //尚未选择目的地时不绘制导航线
                    if (isNavigation == 1 && navigationGeoPoint != null) {
                        // The redraw is queued as a further UI-thread task after the marker
                        // update.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < mapView.getOverlays().size(); i++) {
                                    try {
                                        Polyline polyline = (Polyline) mapView.getOverlays().get(i);
                                        if (!TextUtils.isEmpty(polyline.getTitle())) {
                                            if (polyline.getTitle().equals("polyline")) {
                                                mapView.getOverlays().remove(i);
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                                // Rebuilds the straight line from the new position to the stored
                                // destination and recomputes meter from it.
                                List<GeoPoint> pointsList = new ArrayList<>();
                                pointsList.add(new GeoPoint(mLatitude, mLongitude));
                                pointsList.add(new GeoPoint(navigationGeoPoint.getLatitude(), navigationGeoPoint.getLongitude()));
                                Polyline polyline = new Polyline();
                                polyline.setWidth(7);// 设置宽度
                                polyline.setColor(0xff1B7BCD);
                                polyline.setPoints(pointsList); // 添加坐标

                                polyline.setTitle("polyline");
                                mapView.getOverlays().add(polyline);
                                mapView.invalidate();
                                meter = GPSUtils.DistanceOfTwoPoints(mLatitude, mLongitude, navigationGeoPoint.getLatitude(), navigationGeoPoint.getLongitude());
                                tv_message.setVisibility(View.VISIBLE);
                                tv_message.setText(meter + "米");
                            }
                        });

                    }
                }
                    }
                });
            }
        }, 0, 2000);
        // Buttons are wired last, after the map and timer exist.
        setOnClick();
    }

    /**
     * Keeps exactly one current-location overlay: the previous one is removed before the new one
     * is added. Invalidate is posted to the UI thread.
     */
    private void addCurrentMarker(double latitude, double longitude){
        // The marker drawable is loaded again from resources on every call.
        GeoPoint MyCurrentLocal = new GeoPoint(latitude, longitude);
        OverlayItem myLocationOverlayItem = new OverlayItem("", "", "", MyCurrentLocal);
        Drawable myCurrentLocationMarker = getResources().getDrawable(R.drawable.icon_location_online);
        myLocationOverlayItem.setMarker(myCurrentLocationMarker);
        List<OverlayItem> lItems = new ArrayList<>();
        lItems.add(myLocationOverlayItem);
        if (currentLocationOverlay != null) {
            mapView.getOverlays().remove(currentLocationOverlay);
        }
        currentLocationOverlay = new ItemizedOverlayWithFocus<OverlayItem>(lItems, null, this);
        mapView.getOverlays().add(currentLocationOverlay);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mapView.invalidate();
            }
        });
    }

    /**
     * Adds a new single-item overlay on every call and never removes one. The title is stored as
     * the item title so that callers can find it later, as the navigation toggle does with
     * "navigationIcon".
     */
    private void addPoint(double lat, double lon, String title, Drawable icon) {
        List<OverlayItem> items = new ArrayList<OverlayItem>();
        GeoPoint MyCurrentLocal = new GeoPoint(lat, lon);
        OverlayItem myLocationOverlayItem = new OverlayItem("", title, "", MyCurrentLocal);
        Drawable myCurrentLocationMarker = icon;
        myLocationOverlayItem.setMarker(myCurrentLocationMarker);
        items.add(myLocationOverlayItem);
        ItemizedOverlayWithFocus<OverlayItem> mOverlay = new ItemizedOverlayWithFocus<OverlayItem>(items, null, this);
        mapView.getOverlays().add(mOverlay);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mapView.invalidate();
            }
        });
    }

    private void setOnClick() {
        btn_center.setOnClickListener(this);
        btn_switch.setOnClickListener(this);
        btn_navigation.setOnClickListener(this);
        btn_enlarge.setOnClickListener(this);
        btn_narrow.setOnClickListener(this);
        btn_go_to_polygon.setOnClickListener(this);
        btn_measure.setOnClickListener(this);
        btn_close_measure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_center:
                // Refreshes the converted position before centering, so the map jumps to the
                // latest fix.
                getLocation();
                // Only positive raw latitude and longitude from a location service count as a
                // fix; zero or negative values show the failure toast.
                if ((GPSService.mlongitude > 0 && GPSService.mlatitude > 0) || (LHLocationServices.mlongitude > 0 && LHLocationServices.mlatitude > 0)) {
                    mapView.getController().setCenter(new GeoPoint(mLatitude, mLongitude ));
                } else {
                    Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_switch:
                // Switching tiles is refused while navigating.
                if (isNavigation == 1) {
                    Toast.makeText(this, "请先结束导航", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The tile cache is cleared so that tiles from the previous source are not drawn
                // under the new one.
                mapView.getTileProvider().clearTileCache();
                mapView.invalidate();
                SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                // Toggles between 0 and 1. A value of 0 switches to the second template and 1
                // switches back to the first.
                if (isSatelliteMap == 0) {
                    isSatelliteMap = 1;
                    mapView.setTileSource(new GoogleTileSource(Electronic));
                } else {
                    isSatelliteMap = 0;
                    //定义加载方式
                    mapView.setTileSource(new GoogleTileSource(baseUrl_GoogleRoad));
                }
                mapView.invalidate();
                break;
            case R.id.btn_navigation:
                // Navigation cannot be toggled while a route is being measured.
                if (isDrawaRoad == 1) {
                    Toast.makeText(this, "请先结束测量", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isNavigation == 0) {
                    // Turning navigation on also sets isTouch, so the next single tap on the map
                    // becomes the destination.
                    isNavigation = 1;
                    isTouch = 1;
                    Toast.makeText(this, "开启导航模式，请选择目的地", Toast.LENGTH_SHORT).show();
                    btn_navigation.setBackground(getResources().getDrawable(R.drawable.icon_navigation));
                } else {
                    // Turning navigation off clears the destination, which stops the timer from
                    // redrawing the line, and then removes the line and the destination marker.
                    isNavigation = 0;
                    isTouch = 0;
                    navigationGeoPoint = null;
                    for (int i = 0; i < mapView.getOverlays().size(); i++) {
                        try {
                            Polyline polyline = (Polyline) mapView.getOverlays().get(i);
                            if (!TextUtils.isEmpty(polyline.getTitle())) {
                                if (polyline.getTitle().equals("polyline")) {
                                    mapView.getOverlays().remove(i);
                                }
                            }

                        } catch (Exception e) {

                        }
                    }
                    // Looks inside each item overlay for an item titled "navigationIcon". The
                    // location marker's items have empty titles, so that marker is kept. Overlays
                    // of other types fail the cast and are skipped.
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

                        }
                    }
                    // The distance is reset and hidden together with the line.
                    meter = 0;
                    tv_message.setVisibility(View.GONE);
                    Toast.makeText(this, "导航结束", Toast.LENGTH_SHORT).show();
                    btn_navigation.setBackground(getResources().getDrawable(R.drawable.icon_un_navigation));
                    mapView.invalidate();
                }
                Log.e("OSmdroidActivity", (mapView.getMapCenter().getLongitude() + " " + mapView.getMapCenter().getLatitude()));
                break;
            case R.id.btn_enlarge:
                // Steps one level at a time inside the limits. At 14 a tap zooms to 15, and at 20
                // nothing happens.
                int level = mapView.getZoomLevel();
                if (level < maxLevel) {
                    level++;
                    mapView.getController().zoomTo(level);
                }
                break;
            case R.id.btn_narrow:
                // The mirror of enlarge. At 3 nothing happens.
                int level1 = mapView.getZoomLevel();
                if (level1 > minLevel) {
                    level1--;
                    mapView.getController().zoomTo(level1);
                }

                break;
            case R.id.btn_go_to_polygon:
                // Centers on the first vertex of the first patrol area once MyHandler has set it.
                if (mGeoPoint != null) {
                    mapView.getController().setCenter(mGeoPoint);
                }
                break;
            case R.id.btn_measure:
                // Only acts while the measure button is showing. Measuring is refused during
                // navigation.
                if (btn_measure.getVisibility() != View.GONE) {
                    //测量
                    if (isNavigation == 1) {
                        Toast.makeText(this, "请先结束导航", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    View measureView = getLayoutInflater().inflate(R.layout.widget_measure, null);
                    // The dialog lets the user choose route or area measuring. Either choice sets
                    // its flag and swaps btn_measure for btn_close_measure.
                    Dialog measureDialog = ViewUtils.getDialog(this, measureView, false);
                    measureDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    TextView tv_measure_road = (TextView) measureView.findViewById(R.id.tv_measure_road);
                    TextView tv_measure_acreage = (TextView) measureView.findViewById(R.id.tv_measure_acreage);

                    tv_measure_road.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isDrawaRoad = 1;
                            btn_measure.setVisibility(View.GONE);
                            btn_close_measure.setVisibility(View.VISIBLE);
                            measureDialog.dismiss();
                        }
                    });
                    tv_measure_acreage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isDrawaAcreage = 1;
                            btn_measure.setVisibility(View.GONE);
                            btn_close_measure.setVisibility(View.VISIBLE);
                            measureDialog.dismiss();
                        }
                    });
                    // Tapping the dialog's background view closes it without choosing a mode.
                    measureView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            measureDialog.dismiss();
                        }
                    });
                    measureDialog.show();
                } else {
                    break;
                }
                //显示测量对话框后继续执行结束测量的检查
            case R.id.btn_close_measure:
                // Ends measuring. It clears both flags, removes every overlay titled as a
                // measuring point, segment or triangle, and resets the totals. The loops walk the
                // overlay list from the end, and overlays of other types fail the cast and are
                // skipped.
                if (btn_close_measure.getVisibility() != View.GONE) {
                    isDrawaRoad = 0;
                    isDrawaAcreage = 0;
                    for (int i = mapView.getOverlays().size(); i > 0; i--) {
                        try {
                            CustomPointOverlay customPointOverlay = (CustomPointOverlay) mapView.getOverlays().get(i);
                            if (!TextUtils.isEmpty(customPointOverlay.getTitle())) {
                                if (customPointOverlay.getTitle().equals("DrawaRoadPoint")) {
                                    mapView.getOverlays().remove(i);
                                }
                            }

                        } catch (Exception e) {

                        }
                    }
                    for (int i = mapView.getOverlays().size(); i > 0; i--) {
                        try {
                            Polyline polyline = (Polyline) mapView.getOverlays().get(i);
                            if (!TextUtils.isEmpty(polyline.getTitle())) {
                                if (polyline.getTitle().equals("DrawaRoadPolyline")) {
                                    mapView.getOverlays().remove(i);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    for (int i = mapView.getOverlays().size(); i > 0; i--) {
                        try {
                            CustomPointOverlay customPointOverlay = (CustomPointOverlay) mapView.getOverlays().get(i);
                            if (!TextUtils.isEmpty(customPointOverlay.getTitle())) {
                                if (customPointOverlay.getTitle().equals("DrawaAcreagePoint")) {
                                    mapView.getOverlays().remove(i);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    for (int i = mapView.getOverlays().size(); i > 0; i--) {
                        try {
                            Polygon polygon = (Polygon) mapView.getOverlays().get(i);
                            if (!TextUtils.isEmpty(polygon.getTitle())) {
                                if (polygon.getTitle().equals("DrawaAcreagePolygon")) {
                                    mapView.getOverlays().remove(i);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    // The point lists and totals are cleared so that the next measurement starts
                    // from zero.
                    DrawaRoadPointsList.clear();
                    DrawaAcreagePointsList.clear();
                    meter = 0;
                    acreage = 0;
                    tv_message.setVisibility(View.GONE);
                    // Restores the button pair to its non-measuring state.
                    btn_measure.setVisibility(View.VISIBLE);
                    btn_close_measure.setVisibility(View.GONE);
                    mapView.invalidate();
                }
                break;
        }
    }

    //叠加扩展图层
    public void initExtendMap() {
        // Lays a second tile layer from the second URL template over the base map, with its own
        // tile provider.
        MapTileProviderBasic extendMaptileProvider = new MapTileProviderBasic(this, new GoogleTileSource(Electronic));
        TilesOverlay extendMapOverlay = new TilesOverlay(extendMaptileProvider, this);
        mapView.getOverlays().add(extendMapOverlay);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Takes the raw position from GPSService and falls back to LHLocationServices only when both
     * of GPSService's longitude and latitude are exactly 0. Altitude follows the same source. The
     * values are then offset, converted with TransUtil and shifted again into the map frame.
     */
    private void getLocation() {
        String localStr = getSharedPreferences("location", Context.MODE_PRIVATE).getString("locationJSON", "");
        JSONObject json = JSON.parseObject(localStr);
        double longitude = GPSService.mlongitude;
        double latitude = GPSService.mlatitude;
        mAltitude = GPSService.maltitude;
        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            longitude = LHLocationServices.mlongitude;
            latitude = LHLocationServices.mlatitude;
            mAltitude = LHLocationServices.maltitude;
        }

        // The same constants are applied to the patrol-area points in MyHandler, so device
        // position and area data end up in one frame.
        TransPoint mtms = TransUtil.tracnsToWGS1984(longitude + 119.18233, latitude + 8.14571144);
        mtms.setX(mtms.getX() + 0.0051914155484);
        mtms.setY(mtms.getY() + 0.0006950946898);
        // In the converted point, X holds longitude and Y holds latitude.
        mLongitude = mtms.getX();
        mLatitude = mtms.getY();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further two-second ticks once the screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        // The compass sensor listener is released with the screen.
        if (mCompassOverlay != null) {
            mCompassOverlay.disableCompass();
        }
    }


    /**
     * Bound to the looper of the thread that created it in initFindView. Only message code 1, the
     * patrol-area reply, is handled; other codes are ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Expects msg.obj to be a JSONObject whose "data" array holds area objects,
                    // each with "points" and "patrolPoints" arrays of objects carrying x and y.
                    JSONObject response = (JSONObject) msg.obj;
                    JSONArray data = JSON.parseArray(response.get("data").toString());
                    JSONArray polygons = new JSONArray();
                    //存放巡护线的点
                    List<GeoPoint> patrolPointsList = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        List<GeoPoint> pointsList = new ArrayList<>();
                        JSONObject pointObject = JSON.parseObject(data.get(i).toString());
                        JSONArray points = JSON.parseArray(pointObject.get("points").toString());
                        JSONArray newPatrolPoint = JSON.parseArray(pointObject.get("patrolPoints").toString());
                        for (int j = 0; j < points.size(); j++) {
                            JSONObject point = JSON.parseObject(points.get(j).toString());
                            //坐标偏移
                            TransPoint mtms84 = TransUtil.tracnsToWGS1984(point.getDouble("x") + 119.18233, point.getDouble("y") + 8.14571144);
                            mtms84.setX(mtms84.getX() + 0.0051914155484);
                            mtms84.setY(mtms84.getY() + 0.0006950946898);
                            pointsList.add(new GeoPoint(mtms84.getY(), mtms84.getX(), 0));
                            // After the last vertex the first one is appended to close the
                            // outline. Three points become four entries, with the last equal to
                            // the first. An area with no points adds nothing.
                            if (points.size() - 1 == j) {
                                //闭合多边形
                                pointsList.add(pointsList.get(0));
                            }
                        }
                        // Patrol points from every area are collected into one shared list rather
                        // than kept per area.
                        for (int j = 0; j < newPatrolPoint.size(); j++) {
                            JSONObject newPatrolPoints = JSON.parseObject(newPatrolPoint.get(j).toString());

                            //坐标偏移
                            TransPoint patrolPoints84 = TransUtil.tracnsToWGS1984(newPatrolPoints.getDouble("x") + 119.18233, newPatrolPoints.getDouble("y") + 8.14571144);
                            patrolPoints84.setX(patrolPoints84.getX() + 0.0051914155484);
                            patrolPoints84.setY(patrolPoints84.getY() + 0.0006950946898);
                            patrolPointsList.add(new GeoPoint(patrolPoints84.getY(), patrolPoints84.getX(), 0));
                        }
                        // The JSONArray is used here as a plain list of GeoPoint lists, read back
                        // by index below.
                        polygons.add(pointsList);
                    }

                    for (int i = 0; i < polygons.size(); i++) {
                        List<GeoPoint> pointsList = (List<GeoPoint>) polygons.get(i);
                        JSONObject point = JSON.parseObject(data.get(i).toString());
                        // Outlines are drawn without a title, so the close-measure cleanup, which
                        // matches by title, never removes them.
                        Polygon polygon = new Polygon();
                        polygon.setStrokeColor(getResources().getColor(R.color.polygon_stroke));
                        polygon.setStrokeWidth(4);
                        polygon.setPoints(pointsList);
                        polygon.setFillColor(getResources().getColor(R.color.fade_white_5f));
                        mapView.getOverlays().add(polygon);
                    }
                    for (int i = 0; i < patrolPointsList.size(); i++) {
                        CustomPointOverlay pointOverlay = new CustomPointOverlay(getResources().getColor(R.color.point_color_oranger), patrolPointsList.get(i));
                        // Titled "PatrolPolygonPoint", which is not one of the titles that
                        // close-measure removes.
                        pointOverlay.setTitle("PatrolPolygonPoint");
                        mapView.getOverlays().add(pointOverlay);
                    }
                    // The first vertex of the first area becomes the jump target, and its button
                    // appears only when at least one area was returned and that area has at
                    // least one point.
                    if (polygons.size() > 0 && !((List<GeoPoint>) polygons.get(0)).isEmpty()) {
                        List<GeoPoint> pointsList = (List<GeoPoint>) polygons.get(0);
                        mGeoPoint = new GeoPoint(pointsList.get(0).getLatitude(), pointsList.get(0).getLongitude());
                        btn_go_to_polygon.setVisibility(View.VISIBLE);
                    }

                    // One redraw after all areas and points have been added.
                    mapView.invalidate();
                    break;
                default:
                    break;
            }
        }
    }


}
