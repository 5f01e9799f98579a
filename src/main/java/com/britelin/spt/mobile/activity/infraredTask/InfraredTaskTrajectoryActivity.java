/*
 * Draws a task's recorded track on an AMap satellite map. initFindView sets up the map and a
 * handler, publishes that handler in a static field, and picks a data source through initData.
 * With intent "type" 2 the points come from a network request that answers through MyHandler,
 * which parses the JSON with showListLat. With any other type the rows come from the local
 * InfraredTaskRouteTable store and are converted from WGS-84 to GCJ-02. Either path ends in
 * setUpMap, which draws a dotted polyline with start and end markers, and the lifecycle overrides
 * forward to the MapView as it requires.
 */
package com.britelin.spt.mobile.activity.infraredTask;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.MultiPointOverlayOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.baidu.location.service.Utils;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.InfraredTaskRouteTable;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.utils.AMapUtil;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.pointXY;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 历史轨迹
 */
public class InfraredTaskTrajectoryActivity extends BaseActivity implements AMap.OnMapClickListener
        , RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private MapView map;
    private AMap aMap;
    /**
     * Static so NetworkUtils.getStaffPoints can post results back; onDestroy nulls it only while
     * it still holds this instance's handler.
     */
    public static Handler mMyHandler;
    private Handler mOwnHandler;
    private RadioGroup rg_parent;
    private int maxLevel = 20;
    private int minLevel = 3;
    private int zoomLevel = 14;
    /**
     * Current position, filled by getLocation and converted to GCJ-02 when conversion returns a
     * point.
     */
    private double mLongitude = 0;
    private double mLatitude = 0;
    private double mAltitude = 0;

    @Override
    protected View getContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_collection_locations, null);
        return view;
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        map = (MapView) findViewById(R.id.mapview);
        map.onCreate(savedInstanceState);//此方法必须重写
        aMap = map.getMap();
        mOwnHandler = new MyHandler();
        // Must be set before initData, which passes mMyHandler to the network request.
        mMyHandler = mOwnHandler;
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setText("提交");
        mMenuTwoTV.setVisibility(View.GONE);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTitleTV.setText("历史轨迹");
        findViewById(R.id.rg_parent).setVisibility(View.GONE);
        getLocation();
        initData();
        initMap();
        setOnClick();
    }

    /**
     * 根据x,y坐标  添加点位
     */
    private void drawPoint2(double x, double y) {
        // Builds a one-item overlay; x is longitude and y latitude, so drawPoint2(116.4, 39.9)
        // yields LatLng(39.9, 116.4). Each call adds another overlay without removing earlier
        // ones.
        List<MultiPointItem> patrolPointsList = new ArrayList<>();
        MultiPointItem mMultiPointItem = new MultiPointItem(new LatLng(y, x));
        patrolPointsList.add(mMultiPointItem);

        BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_oranger_point);
        MultiPointOverlayOptions mMultiPointOverlayOptions = new MultiPointOverlayOptions();
        mMultiPointOverlayOptions.icon(mBitmapDescriptor);
        mMultiPointOverlayOptions.anchor(0.8f, 0.8f);
        final MultiPointOverlay multiPointOverlay = aMap.addMultiPointOverlay(mMultiPointOverlayOptions);
        // Returning false leaves point clicks to the map's default handling.
        aMap.setOnMultiPointClickListener(new AMap.OnMultiPointClickListener() {
            @Override
            public boolean onPointClick(MultiPointItem pointItem) {
                return false;
            }
        });
        multiPointOverlay.setItems(patrolPointsList);
        multiPointOverlay.setEnable(true);

    }

    private void setOnClick() {
        aMap.setOnMapClickListener(this);
        mMenuTwoTV.setOnClickListener(this);
    }

    private void initData() {
        // An intent without "type" falls back to 2, the network path.
        int type = getIntent().getIntExtra("type", 2);
        String task_id = getIntent().getStringExtra("task_id");
        if (type == 2) {
            NetworkUtils.getStaffPoints(DefineDBTools.getUrl(InfraredTaskTrajectoryActivity.this, "host"), task_id, mMyHandler);
        } else {
            // An empty id skips the local lookup, so nothing is drawn and no message is shown.
            if (!task_id.equals("")) {
                List<InfraredTaskRouteTable> mScatterRecordPointInfoList = DataSupport.
                        where("task_id = ? ", task_id)
                        .find(InfraredTaskRouteTable.class);
                // No stored rows means nothing is drawn and no toast is shown, unlike the
                // empty-result toast in setUpMap.
                if (mScatterRecordPointInfoList.size() == 0) {

                } else {
                    List<LatLng> Map = new ArrayList<>();
                    for (int i = 0; i < mScatterRecordPointInfoList.size(); i++) {
                        InfraredTaskRouteTable Bean = mScatterRecordPointInfoList.get(i);
                        // Stored coordinates are WGS-84 and AMap uses GCJ-02; the returned X is
                        // longitude and Y latitude, so they are swapped into LatLng order.
                        pointXY pointXY1 = Utils.gps84_To_Gcj02(Bean.getLongitude(), Bean.getLatitude());
                        LatLng latLng = new LatLng(pointXY1.getY(), pointXY1.getX());
                        Map.add(latLng);
                    }
                    if (Map.size() > 0) {
                        setUpMap(Map);
                    }
                }
            }
        }
    }

    private void setUpMap(List<LatLng> listLatLng) {
        if (listLatLng.size() > 0) {
            // Clears overlays from any earlier drawing so repeated results don't stack on the map.
            aMap.clear(true);
            // Centres on the first point at zoom 15.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(listLatLng.get(0), 15));
            // 绘制轨迹线
            aMap.addPolyline(new PolylineOptions()
                    .addAll(listLatLng)
                    .width(8)
                    .setDottedLine(true)// 设置虚线
                    .geodesic(true).color(getResources().getColor(R.color.point_color_oranger)));

            //添加起点
            LatLonPoint latLonPoint = new LatLonPoint(listLatLng.get(listLatLng.size() - 1).latitude,
                    listLatLng.get(listLatLng.size() - 1).longitude);
            // The start icon goes on the last list element and the end icon on the first, so for
            // points [A, B, C] start is at C, end at A, and the camera sits on A.
            aMap.addMarker(new MarkerOptions()
                    .position(AMapUtil.convertToLatLng(latLonPoint))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));

            //添加终点
            LatLonPoint latLonPointEnd = new LatLonPoint(listLatLng.get(0).latitude,
                    listLatLng.get(0).longitude);
            aMap.addMarker(new MarkerOptions()
                    .position(AMapUtil.convertToLatLng(latLonPointEnd))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));
        } else {
            // Reached only from the network path, when parsing yields no usable objects, since the
            // local path checks for an empty list first.
            Toast.makeText(InfraredTaskTrajectoryActivity.this, "没有坐标点", Toast.LENGTH_LONG).show();
        }
    }

    private void initMap() {
        aMap = map.getMap();
        aMap.setMapType(AMap.MAP_TYPE_SATELLITE);//设置卫星图
        aMap.getUiSettings().setZoomControlsEnabled(false);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);//不让地图旋转
        uiSettings.setLogoBottomMargin(-50);//隐藏logo
        uiSettings.setScaleControlsEnabled(true);//控制比例尺控件是否显示
    }

    /**
     * Prefers GPSService's fix and falls back to LHLocationServices only when GPSService reports
     * both longitude and latitude as exactly 0.
     */
    private void getLocation() {
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        mAltitude = GPSService.maltitude;
        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
            mAltitude = LHLocationServices.maltitude;
        }
        pointXY pointXY = Utils.gps84_To_Gcj02(mLongitude, mLatitude);
        // If conversion returns null, the raw WGS-84 values are kept.
        if (pointXY != null) {
            mLongitude = pointXY.getX();
            mLatitude = pointXY.getY();
        }
    }

    /**
     * 地图点击的点
     */
    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        map.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        map.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages so a late network reply can't draw on a destroyed map.
        mOwnHandler.removeCallbacksAndMessages(null);
        // Another instance may have replaced the static handler since, and it must not be cleared.
        if (mMyHandler == mOwnHandler) {
            mMyHandler = null;
        }
        map.onDestroy();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // -2 carries an error text for display; 4 carries the route JSON; other codes are
            // ignored.
            switch (msg.what) {
                case -2:
                    Toast.makeText(InfraredTaskTrajectoryActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    try {
                        String data = msg.obj.toString();
                        // An empty string or empty JSON array both mean the server returned no
                        // route.
                        if (!data.equals("") && !data.equals("[]")) {
                            setUpMap(showListLat(msg.obj.toString()));
                        } else {
                            Toast.makeText(InfraredTaskTrajectoryActivity.this, "服务未获取到相关的任务路线", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(InfraredTaskTrajectoryActivity.this, "服务未获取到相关的任务路线", Toast.LENGTH_LONG).show();
                    }

                    break;
            }
        }
    }

    // 数据封装
    private List<LatLng> showListLat(String data) {
        List<LatLng> points = new ArrayList<LatLng>();

        // Unlike the local path, these points get no WGS-84 to GCJ-02 conversion and are drawn as
        // received.
        JSONArray array = JSON.parseArray(data);
        if (array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Null elements, such as non-object entries in the array, are skipped rather than
                // failing the whole list.
                if (o != null) {
                    // Values are read as strings and parsed, so {"lat":"30.5","lon":"114.3"}
                    // becomes LatLng(30.5, 114.3); a missing key makes Double.valueOf throw, which
                    // the handler's catch turns into a toast.
                    double lat = Double.valueOf(o.getString("lat"));
                    double lon = Double.valueOf(o.getString("lon"));

                    points.add(new LatLng(lat, lon));
                }
            }
        }
        return points;
    }
}
