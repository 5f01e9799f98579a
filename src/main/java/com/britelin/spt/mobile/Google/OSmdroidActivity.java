/*
 * Shows a patrol map with a marker for the device's current position, and offers navigation,
 * path-length and area tools that run on map taps. initFindView sets up the map, overlays and
 * buttons, asks NetworkUtils for patrol polygons, and starts a two-second timer that refreshes the
 * position. The polygon reply arrives in MyHandler, which draws the areas and the patrol points.
 * getLocation reads static coordinates from GPSService or LHLocationServices, converts them, and
 * stores them in mLatitude and mLongitude, which the tap handler, the timer and the buttons all
 * share. Integer flags decide what a map tap does, and overlays made in each mode carry fixed
 * title strings that the removal loops search for.
 */
package com.britelin.spt.mobile.Google;

import android.app.Dialog;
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
 * Implements View.OnClickListener so that one onClick switch serves every button registered in
 * setOnClick.
 */
public class OSmdroidActivity extends BaseActivity implements View.OnClickListener {
    private MapView mapView;
    private TextView btn_center, btn_switch, btn_navigation, btn_enlarge, btn_narrow,btn_go_to_polygon;
    private TextView btn_measure,btn_close_measure;
    private TextView tv_message;
    /**
     * Scheduled at the end of initFindView with no delay and a 2000 ms period; it runs on its own
     * thread and is cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Created in initFindView and passed to NetworkUtils.getPolygonPoints so the polygon request
     * can report back through MyHandler.
     */
    private Handler mMyHandler;
    /**
     * Read from the "user_info" preferences, defaulting to an empty string, and sent with the
     * polygon request.
     */
    private String staffId,mToken;
    /**
     * Each array holds one tile URL template whose {x}, {y} and {z} placeholders stand for tile
     * column, row and zoom; baseUrl_GoogleRoad is the starting source and Electronic is the
     * alternate that btn_switch toggles to.
     */
    String[] baseUrl_GoogleRoad = new String[]{"http://mt2.google.cn/vt/lyrs=y&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=G"};
    String[] Electronic = new String[]{"http://mt3.google.cn/vt/lyrs=t@131,r@216000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Gal"};
    /**
     * 0 while baseUrl_GoogleRoad is the tile source, 1 while Electronic is; only the btn_switch
     * case flips it.
     */
    private int isSatelliteMap = 0;
    private CompassOverlay mCompassOverlay = null;
    private RotationGestureOverlay mRotationGestureOverlay;
    private MyLocationNewOverlay mLocationOverlay;
    private ScaleBarOverlay mScaleBarOverlay;
    /**
     * Applied to the MapView in initFindView and checked again by the enlarge and narrow buttons
     * before each zoom step.
     */
    private int maxLevel = 20, minLevel = 3;
    private int zoomLevel = 14;
    /**
     * Converted coordinates written by getLocation; the timer thread writes them and the UI thread
     * reads them.
     */
    private double mLongitude = 0, mLatitude = 0, mAltitude = 0;
    /**
     * The single current-position overlay, kept so addCurrentMarker can remove it before adding
     * its replacement.
     */
    private ItemizedOverlayWithFocus<OverlayItem> currentLocationOverlay;
    /**
     * 1 while navigation mode is on; isTouch is 1 only until the next map tap has picked the
     * destination.
     */
    private int isNavigation = 0;
    private int isTouch = 0;
    /**
     * navigationGeoPoint is the tapped destination, or null when none is set; mGeoPoint is the
     * first vertex of the first received polygon and is the target of btn_go_to_polygon.
     */
    private GeoPoint navigationGeoPoint = null,mGeoPoint;
    /**
     * 0/1 flags for the two measuring modes; the measure dialog sets one of them, and closing the
     * measurement clears both.
     */
    private int isDrawaRoad = 0, isDrawaAcreage = 0;
    /**
     * Road-measure taps in order; each new tap is joined to the one before it.
     */
    private List<GeoPoint> DrawaRoadPointsList = new ArrayList<GeoPoint>();
    /**
     * Holds either the straight-line navigation distance or the running road-measure total, shown
     * with the suffix "米".
     */
    private double meter = 0;
    private List<GeoPoint> DrawaAcreagePointsList = new ArrayList<GeoPoint>();
    /**
     * Running total of triangle areas from area measuring, shown as "总面积…平方米".
     */
    private double acreage = 0;

    @Override
    protected View getContentView() {
        // The layout must contain mv_content and every button id that initFindView looks up.
        return getLayoutInflater().inflate(R.layout.activity_osmdroid, null);
    }

    /**
     * Configures the map, loads the user credentials, takes a first position, adds the overlays
     * and tap receiver, requests the polygons, and starts the position timer. getLocation has to
     * run before the map is centred, or the centre and marker would use the initial 0, 0.
     */
    @Override
    protected void initFindView(Bundle savedInstanceState) {

        mapView = findViewById(R.id.mv_content);
        mTitleTV.setText("巡护地图");
        btn_center = findViewById(R.id.btn_center);
        btn_switch = findViewById(R.id.btn_switch);
        btn_navigation = findViewById(R.id.btn_navigation);
        btn_enlarge = findViewById(R.id.btn_enlarge);
        btn_narrow = findViewById(R.id.btn_narrow);
        btn_go_to_polygon = findViewById(R.id.btn_go_to_polygon);
        btn_measure = findViewById(R.id.btn_measure);
        btn_close_measure = findViewById(R.id.btn_close_measure);
        tv_message = findViewById(R.id.tv_message);
        mMenuTwoTV.setVisibility(View.GONE);
        // These limits bound both pinch zoom and the enlarge and narrow buttons.
        mapView.setMaxZoomLevel(maxLevel);//最大放大级别
        mapView.setMinZoomLevel(minLevel);//最小放大级别
        mapView.getController().setZoom(zoomLevel);//设置默认放大级别
        mMyHandler = new MyHandler();
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        staffId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        getLocation();

        // Starts on baseUrl_GoogleRoad, which matches isSatelliteMap being 0.
        GoogleTileSource mapServer = new GoogleTileSource(baseUrl_GoogleRoad);
        mapView.setTileSource(mapServer);
        mapView.setWillNotCacheDrawing(true);
        mapView.setDrawingCacheEnabled(false);
        mapView.setMultiTouchControls(true);
        mapView.getOverlayManager().getTilesOverlay().setEnabled(true);

        // The reply comes later through mMyHandler, so the polygons are added to the overlay list
        // after every overlay set up in this method.
        NetworkUtils.getPolygonPoints(staffId, DefineDBTools.getUrl(this, "host"), mMyHandler, mToken);

        mScaleBarOverlay = new ScaleBarOverlay(mapView);
        mScaleBarOverlay.setAlignBottom(true);
        mapView.getOverlays().add(mScaleBarOverlay);
        //指南针
        this.mCompassOverlay = new CompassOverlay(this, new InternalCompassOrientationProvider(this), mapView);
        // Starts the compass sensor listener; onDestroy disables it.
        this.mCompassOverlay.enableCompass();
        mapView.getOverlays().add(this.mCompassOverlay);

        mapView.getController().zoomTo(14);
        // Centres on the converted position from the getLocation call above.
        mapView.getController().setCenter(new GeoPoint(mLatitude, mLongitude));
        addCurrentMarker(mLatitude, mLongitude);


        // Handles a map tap according to the mode flags, checked in a fixed priority: picking a
        // navigation destination first, then road measuring, then area measuring. With no flag
        // set, a tap does nothing.
        MapEventsReceiver receiver = new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                if (isTouch == 1) {
                    // Removes the previous navigation line, found by its title "polyline".
                    // Overlays that are not Polyline throw ClassCastException on the cast, and the
                    // empty catch skips them.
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
                    // The new line runs from the current converted position to the tapped point.
                    List<GeoPoint> pointsList = new ArrayList<>();
                    pointsList.add(new GeoPoint(mLatitude, mLongitude));
                    pointsList.add(new GeoPoint(p.getLatitude(), p.getLongitude()));
                    // Stored so the timer can redraw the line from each new position.
                    navigationGeoPoint = new GeoPoint(p.getLatitude(), p.getLongitude());

                    Polyline polyline = new Polyline();
                    polyline.setWidth(7);
                    polyline.setColor(0xff1b7bcd);
                    polyline.setPoints(pointsList);
                    polyline.setTitle("polyline");
                    mapView.getOverlays().add(polyline);

                    // Titled "navigationIcon" so that ending navigation can find and remove this
                    // marker.
                    addPoint(p.getLatitude(), p.getLongitude(), "navigationIcon", getResources().getDrawable(R.drawable.icon_navigation_location));
                    mapView.invalidate();
                    // For example, a distance of 123.4 shows as "123.4米".
                    meter = GPSUtils.DistanceOfTwoPoints(mLatitude, mLongitude, p.getLatitude(), p.getLongitude());
                    tv_message.setVisibility(View.VISIBLE);
                    tv_message.setText(meter + "米");
                    // Clears isTouch so later taps no longer move the destination; isNavigation
                    // stays 1, so the timer keeps updating the line.
                    isTouch = 0;
                }else if(isDrawaRoad == 1){
                    CustomPointOverlay pointOverlay = new CustomPointOverlay(getResources().getColor(R.color.point_color_oranger), p);
                    pointOverlay.setTitle("DrawaRoadPoint");
                    mapView.getOverlays().add(pointOverlay);
                    DrawaRoadPointsList.add(p);
                    // Taps P1, P2, P3 give meter = d(P1,P2) + d(P2,P3); the first tap only shows
                    // the current total.
                    if(DrawaRoadPointsList.size() > 1){
                        List<GeoPoint> newPointList = new ArrayList<>();
                        GeoPoint newGeoPoint = DrawaRoadPointsList.get(DrawaRoadPointsList.size() - 2);
                        newPointList.add(newGeoPoint);
                        newPointList.add(p);
                        Polyline polyline = new Polyline();
                        polyline.setWidth(7);
                        polyline.setColor(getResources().getColor(R.color.point_color_oranger));
                        polyline.setPoints(newPointList);
                        polyline.setTitle("DrawaRoadPolyline");
                        mapView.getOverlays().add(polyline);
                        meter = meter + GPSUtils.DistanceOfTwoPoints(newGeoPoint.getLatitude(), newGeoPoint.getLongitude(),p.getLatitude(), p.getLongitude());

                    }
                    tv_message.setVisibility(View.VISIBLE);
                    tv_message.setText(meter + "米");
                    mapView.invalidate();
                }else if(isDrawaAcreage == 1){
                    CustomPointOverlay pointOverlay = new CustomPointOverlay(getResources().getColor(R.color.point_color_oranger), p);
                    pointOverlay.setTitle("DrawaAcreagePoint");
                    mapView.getOverlays().add(pointOverlay);
                    DrawaAcreagePointsList.add(p);
                    if(DrawaAcreagePointsList.size() > 2){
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

                        // Adds the value GPSUtils.getAreas returns for this triangle to the total.
                        acreage = acreage + GPSUtils.getAreas(newPointList);
                        tv_message.setVisibility(View.VISIBLE);
                        tv_message.setText("总面积" + acreage + "平方米");
                    }
                    mapView.invalidate();
                }
                // Every branch returns false, so the tap is never reported as consumed.
                return false;
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                return false;
            }
        };
        // Wraps the receiver in an overlay so that map taps reach the tap handler above.
        mapView.getOverlays().add(new MapEventsOverlay(receiver));

        timer = new Timer();
        // Polls the position every 2000 ms on the timer thread. It redraws the marker, and the
        // navigation line when one is active, only when the coordinates changed.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Snapshot of the previous position, used to detect movement after getLocation
                // refreshes the fields.
                double formerLong = mLongitude;
                double formerLat = mLatitude;
                double formerAltitude = mAltitude;

                getLocation();

                // Only exact equality of both values counts as no movement; any change at all
                // triggers a redraw.
                if (formerLong == mLongitude && formerLat == mLatitude) {

                } else {
                    // View changes are posted to the UI thread because this code runs on the timer
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addCurrentMarker(mLatitude, mLongitude);
                        }
                    });
                    // Redraws only once a destination has been tapped; in navigation mode with no
                    // destination yet, only the marker moves.
                    if (isNavigation == 1 && navigationGeoPoint != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Removes the old navigation line by its "polyline" title;
                                // overlays of other types fail the cast and are skipped.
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
                                pointsList.add(new GeoPoint(navigationGeoPoint.getLatitude(), navigationGeoPoint.getLongitude()));
                                Polyline polyline = new Polyline();
                                polyline.setWidth(7);
                                polyline.setColor(0xff1b7bcd);
                                polyline.setPoints(pointsList);
                                polyline.setTitle("polyline");
                                mapView.getOverlays().add(polyline);
                                mapView.invalidate();

                                // Recomputes the distance from the new position to the fixed
                                // destination, replacing the previous value.
                                meter = GPSUtils.DistanceOfTwoPoints(mLatitude, mLongitude, navigationGeoPoint.getLatitude(), navigationGeoPoint.getLongitude());
                                tv_message.setVisibility(View.VISIBLE);
                                tv_message.setText(meter + "米");
                            }
                        });

                    }
                }
            }
        }, 0, 2000);
        // Registers the click listeners once all the views have been found.
        setOnClick();

    }

    /**
     * 本地点
     */
    private void addCurrentMarker(double latitude, double longitude) {
        // Removes the previous current-position overlay before adding the new one, so at most one
        // such marker is on the map. The item's title is empty, so the navigationIcon search never
        // matches it.
        GeoPoint currentLocation = new GeoPoint(latitude, longitude);
        String title = "";
        String description = "";
        Drawable icon = getResources().getDrawable(R.drawable.icon_location_online);
        OverlayItem myLocationOverlayItem = new OverlayItem("", title, description, currentLocation);
        myLocationOverlayItem.setMarker(icon);
        List<OverlayItem> lItems = new ArrayList<>();
        lItems.add(myLocationOverlayItem);
        if (currentLocationOverlay != null) {
            mapView.getOverlays().remove(currentLocationOverlay);
        }
        currentLocationOverlay = new ItemizedOverlayWithFocus<>(lItems, null, this);
        mapView.getOverlays().add(currentLocationOverlay);

        // runOnUiThread runs the invalidate straight away when called on the UI thread and posts
        // it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mapView.invalidate();
            }
        });
    }

    /**
     * Adds a new one-item overlay on every call without removing earlier ones. The title passed in
     * is what later removal code matches.
     */
    private void addPoint(double lat, double lon, String title, Drawable icon) {
        List<OverlayItem> items = new ArrayList<OverlayItem>();
        GeoPoint currentLocation = new GeoPoint(lat, lon);
        String description = "";
        OverlayItem myLocationOverlayItem = new OverlayItem("", title, description, currentLocation);
        myLocationOverlayItem.setMarker(icon);
        items.add(myLocationOverlayItem);
        ItemizedOverlayWithFocus<OverlayItem> mOverlay = new ItemizedOverlayWithFocus<>(items, null, this);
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

    /**
     * Handles every map button. The btn_measure case has no break, so it continues into the
     * btn_close_measure case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_switch:
                // Changing the tile source is refused while navigation is on.
                if (isNavigation == 1) {
                    Toast.makeText(this, "请先结束导航", Toast.LENGTH_SHORT).show();
                } else {
                    // Clears cached tiles so tiles from the old source are not shown after the
                    // switch.
                    mapView.getTileProvider().clearTileCache();
                    mapView.invalidate();
                    SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                    // Toggles between the two templates and keeps isSatelliteMap in step with the
                    // active source.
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
            case R.id.btn_navigation:
                // Only isDrawaRoad is checked here before navigation is allowed to start or stop.
                if (isDrawaRoad == 1) {
                    Toast.makeText(this, "请先结束测量", Toast.LENGTH_SHORT).show();
                } else {
                    // Turning navigation on sets isTouch, so the next map tap picks the
                    // destination.
                    if (isNavigation == 0) {
                        isNavigation = 1;
                        isTouch = 1;
                        Toast.makeText(this, "开启导航模式，请选择目的地", Toast.LENGTH_SHORT).show();
                        btn_navigation.setBackground(getResources().getDrawable(R.drawable.icon_navigation));
                    } else {
                        // Turning navigation off clears the destination, then removes the
                        // "polyline" line and the "navigationIcon" marker.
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
                        // Looks through ItemizedOverlayWithFocus overlays for an item titled
                        // "navigationIcon"; overlays of other types fail the cast and are skipped.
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
                        // Resets the distance and hides the message so a later mode starts from
                        // zero.
                        meter = 0;
                        tv_message.setVisibility(View.GONE);
                        Toast.makeText(this, "导航结束", Toast.LENGTH_SHORT).show();
                        btn_navigation.setBackground(getResources().getDrawable(R.drawable.icon_un_navigation));
                        mapView.invalidate();
                    }
                    // Logs the current map centre as longitude then latitude.
                    Log.e("OSmdroidActivity", mapView.getMapCenter().getLongitude() + " " + mapView.getMapCenter().getLatitude());
                }
                break;
            case R.id.btn_enlarge:
                // At zoom 14 this zooms to 15; at maxLevel 20 it does nothing.
                if (mapView.getZoomLevel() < maxLevel) {
                    mapView.getController().zoomTo(mapView.getZoomLevel() + 1);
                }
                break;
            case R.id.btn_narrow:
                // At minLevel 3 this does nothing; otherwise it steps down one level.
                if (mapView.getZoomLevel() > minLevel) {
                    mapView.getController().zoomTo(mapView.getZoomLevel() - 1);
                }
                break;
            case R.id.btn_center:
                // Refreshes the converted position before checking the raw service values below.
                getLocation();
                // Only a positive raw longitude and latitude from a location service count as a
                // fix. Anything else shows the failure toast.
                if ((GPSService.mlongitude > 0 && GPSService.mlatitude > 0) || (LHLocationServices.mlongitude > 0 && LHLocationServices.mlatitude > 0)) {
                    // Centres on the converted coordinates, not on the raw values that the check
                    // above tests.
                    mapView.getController().setCenter(new GeoPoint(mLatitude, mLongitude));
                } else {
                    Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_go_to_polygon:
                // mGeoPoint stays null until a polygon reply with a non-empty first polygon
                // arrives.
                if(mGeoPoint != null){
                    mapView.getController().setCenter(mGeoPoint);
                }
                break;
            case R.id.btn_measure:
                // btn_measure is hidden while a measurement is active, so a click then does
                // nothing.
                if(btn_measure.getVisibility()==View.GONE){
                    break;
                }
                // Measuring is refused while navigation is on, so meter is never shared by both
                // modes at once.
                if(isNavigation == 1){
                    Toast.makeText(this, "请先结束导航", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Builds the dialog that offers the two measuring modes.
                View measureView = getLayoutInflater().inflate(R.layout.widget_measure,null);
                Dialog measureDialog = ViewUtils.getDialog(this, measureView, false);
                measureDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView tv_measure_road = measureView.findViewById(R.id.tv_measure_road);
                TextView tv_measure_acreage = measureView.findViewById(R.id.tv_measure_acreage);
                // Road choice: turns on road measuring and shows the close button in place of the
                // measure button.
                tv_measure_road.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isDrawaRoad = 1;
                        btn_measure.setVisibility(View.GONE);
                        btn_close_measure.setVisibility(View.VISIBLE);
                        measureDialog.dismiss();
                    }
                });
                // Area choice: turns on area measuring and swaps the buttons the same way.
                tv_measure_acreage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isDrawaAcreage = 1;
                        btn_measure.setVisibility(View.GONE);
                        btn_close_measure.setVisibility(View.VISIBLE);
                        measureDialog.dismiss();
                    }
                });
                // A tap on the dialog's root view, outside the two options, closes it without
                // starting a mode.
                measureView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        measureDialog.dismiss();
                    }
                });
                measureDialog.show();
                // 显示对话框后继续执行下面的结束测量检查
            case R.id.btn_close_measure:
                // When reached from btn_measure, the close button is still hidden, because the
                // dialog choices only run later; nothing is cleared then.
                if(btn_close_measure.getVisibility()!=View.GONE){
                    // Leaves both measuring modes, then removes their points, lines and polygons
                    // by title.
                    isDrawaRoad = 0;
                    isDrawaAcreage = 0;
                    // Walks downward, so removing an overlay does not shift the indices still to
                    // be visited. Overlays of other types fail the cast and are skipped.
                    for (int i = mapView.getOverlays().size(); i > 0; i--) {
                        try {
                            CustomPointOverlay customPointOverlay = (CustomPointOverlay) mapView.getOverlays().get(i);
                            if(!TextUtils.isEmpty(customPointOverlay.getTitle())){
                                if(customPointOverlay.getTitle().equals("DrawaRoadPoint")){
                                    mapView.getOverlays().remove(i);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    // Removes the road segments titled "DrawaRoadPolyline", walking downward for
                    // the same reason.
                    for (int i = mapView.getOverlays().size(); i > 0; i--) {
                        try {
                            Polyline polyline = (Polyline) mapView.getOverlays().get(i);
                            if(!TextUtils.isEmpty(polyline.getTitle())){
                                if(polyline.getTitle().equals("DrawaRoadPolyline")){
                                    mapView.getOverlays().remove(i);

                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    // Removes the area-measure points titled "DrawaAcreagePoint".
                    for (int i = mapView.getOverlays().size(); i > 0; i--) {
                        try {
                            CustomPointOverlay customPointOverlay = (CustomPointOverlay) mapView.getOverlays().get(i);
                            if(!TextUtils.isEmpty(customPointOverlay.getTitle())){
                                if(customPointOverlay.getTitle().equals("DrawaAcreagePoint")){
                                    mapView.getOverlays().remove(i);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    // Removes only polygons titled "DrawaAcreagePolygon"; patrol polygons have no
                    // title, so they stay.
                    for (int i = mapView.getOverlays().size(); i > 0; i--) {
                        try {
                            Polygon polygon = (Polygon) mapView.getOverlays().get(i);
                            if(!TextUtils.isEmpty(polygon.getTitle())){
                                if(polygon.getTitle().equals("DrawaAcreagePolygon")){
                                    mapView.getOverlays().remove(i);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    // Clears the point lists and totals, so the next measurement starts fresh.
                    DrawaRoadPointsList.clear();
                    DrawaAcreagePointsList.clear();
                    meter = 0;
                    acreage = 0;
                    tv_message.setVisibility(View.GONE);
                    // Restores the measure button and hides the close button, which re-enables the
                    // btn_measure case.
                    btn_measure.setVisibility(View.VISIBLE);
                    btn_close_measure.setVisibility(View.GONE);
                    mapView.invalidate();
                }
                break;
        }

    }

    /**
     * 叠加扩展瓦片图层
     */
    public void initExtendMap() {

        // Adds the Electronic tiles as an extra TilesOverlay on top of the map's current tile
        // source, instead of replacing that source.
        MapTileProviderBasic mapTileProviderBasic = new MapTileProviderBasic(this, new GoogleTileSource(Electronic));
        TilesOverlay tilesOverlay = new TilesOverlay(mapTileProviderBasic, this);
        mapView.getOverlays().add(tilesOverlay);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void getLocation() {
        SharedPreferences location = getSharedPreferences("location", MODE_PRIVATE);
        String locationJSON = location.getString("locationJSON", "");
        JSON.parseObject(locationJSON);
        // GPSService is preferred; LHLocationServices is used only when both GPSService longitude
        // and latitude are exactly 0. Altitude is taken from the same service.
        double longitude = GPSService.mlongitude;
        double latitude = GPSService.mlatitude;
        mAltitude = GPSService.maltitude;
        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            longitude = LHLocationServices.mlongitude;
            latitude = LHLocationServices.mlatitude;
            mAltitude = LHLocationServices.maltitude;

        }
        // The raw coordinates are shifted by fixed constants, converted by
        // TransUtil.tracnsToWGS1984, and shifted again. MyHandler applies the same sequence to
        // polygon and patrol points, so both must stay identical or the marker and the polygons
        // will not line up.
        TransPoint point = TransUtil.tracnsToWGS1984(119.18233 + longitude, 8.14571144 + latitude);
        point.setX(point.getX() + 0.0051914155484);
        point.setY(point.getY() + 0.0006950946898);
        // X becomes longitude and Y becomes latitude, matching the GeoPoint(latitude, longitude)
        // order used across this class.
        mLongitude = point.getX();
        mLatitude = point.getY();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the position polling so the timer thread no longer posts UI work once the activity
        // is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        // The compass sensor listener is released with the screen.
        if (mCompassOverlay != null) {
            mCompassOverlay.disableCompass();
        }
    }

    /**
     * Turns the polygon reply into map overlays on the thread the handler was created on.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 is handled; any other message is ignored.
            switch (msg.what) {
                case 1:
                    // msg.obj is read as a JSONObject whose "data" array holds objects with
                    // "points" and "patrolPoints" arrays, each entry holding numeric "x" and "y".
                    JSONObject object = (JSONObject) msg.obj;
                    JSONArray data = JSON.parseArray(object.get("data").toString());
                    JSONArray polygons = new JSONArray();
                    List<GeoPoint> patrolPointsList = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        List<GeoPoint> pointsList = new ArrayList<>();
                        JSONObject polygonObject = JSON.parseObject(data.get(i).toString());
                        JSONArray points = JSON.parseArray(polygonObject.get("points").toString());
                        JSONArray newPatrolPoint = JSON.parseArray(polygonObject.get("patrolPoints").toString());
                        for (int j = 0; j < points.size(); j++) {
                            JSONObject point = JSON.parseObject(points.get(j).toString());
                            // Same conversion and shifts as getLocation, so polygon vertices line
                            // up with the position marker.
                            TransPoint newPoint = TransUtil.tracnsToWGS1984(119.18233 + point.getDouble("x"), 8.14571144 + point.getDouble("y"));
                            newPoint.setX(newPoint.getX() + 0.0051914155484);
                            newPoint.setY(newPoint.getY() + 0.0006950946898);
                            pointsList.add(new GeoPoint(newPoint.getY(), newPoint.getX(), 0));
                            // After the last vertex, the first point is appended again to close
                            // the ring: 4 vertices give 5 entries.
                            if(points.size() -1 == j){
                                pointsList.add(pointsList.get(0));
                            }
                        }
                        // Patrol points from every polygon are gathered into one shared list.
                        for (int j = 0; j < newPatrolPoint.size(); j++) {
                            JSONObject newPatrolPoints = JSON.parseObject(newPatrolPoint.get(j).toString());
                            TransPoint newPatrolPoints84 = TransUtil.tracnsToWGS1984(119.18233 + newPatrolPoints.getDouble("x"), 8.14571144 + newPatrolPoints.getDouble("y"));
                            newPatrolPoints84.setX(newPatrolPoints84.getX() + 0.0051914155484);
                            newPatrolPoints84.setY(newPatrolPoints84.getY() + 0.0006950946898);
                            patrolPointsList.add(new GeoPoint(newPatrolPoints84.getY(), newPatrolPoints84.getX(),0));
                        }
                        // The JSONArray only holds each converted vertex list; the entries are
                        // read back below with a cast.
                        polygons.add(pointsList);
                    }
                    for (int i = 0; i < polygons.size(); i++) {
                        List<GeoPoint> pointsList = (List<GeoPoint>) polygons.get(i);
                        JSONObject polygonObject = JSON.parseObject(data.get(i).toString());
                        // Drawn with the same stroke and fill as area-measure triangles but with
                        // no title, so the close-measure removal leaves them.
                        Polygon polygon = new Polygon();
                        polygon.setStrokeColor(getResources().getColor(R.color.polygon_stroke));
                        polygon.setStrokeWidth(4);
                        polygon.setPoints(pointsList);
                        polygon.setFillColor(getResources().getColor(R.color.fade_white_5f));
                        mapView.getOverlays().add(polygon);
                    }

                    for (int i = 0; i < patrolPointsList.size(); i++) {
                        CustomPointOverlay pointOverlay = new CustomPointOverlay(getResources().getColor(R.color.point_color_oranger), patrolPointsList.get(i));
                        // Each patrol point becomes an orange point overlay titled
                        // "PatrolPolygonPoint".
                        pointOverlay.setTitle("PatrolPolygonPoint");
                        mapView.getOverlays().add(pointOverlay);
                    }

                    // An empty reply, or an empty first polygon, leaves btn_go_to_polygon hidden
                    // and mGeoPoint null. Otherwise the first vertex of the first polygon becomes
                    // the jump target.
                    if(polygons.size() > 0 && !((List<GeoPoint>) polygons.get(0)).isEmpty()){
                        List<GeoPoint> pointsList = (List<GeoPoint>) polygons.get(0);
                        mGeoPoint = new GeoPoint(pointsList.get(0).getLatitude(),pointsList.get(0).getLongitude());
                        btn_go_to_polygon.setVisibility(View.VISIBLE);
                    }

                    // Redraws once, after all polygons and patrol points have been added.
                    mapView.invalidate();
                    break;

            }

        }
    }

}
