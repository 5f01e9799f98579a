/*
 * Shows snapshot records handed in through the intent on a Baidu satellite map, then keeps a
 * dashed line and a distance readout between the device and a target point. initFindView groups
 * records that share a latitude and longitude string, draws one animated marker per group and
 * shows a popup per group; the popup's horizontal tab list, fed by MapSurveyAdapter, switches
 * which record's image, place, time and direction are shown. Fixes come from the Baidu
 * LocationClient when a network is connected and from Android's LocationManager otherwise. Both
 * store the fix in the shared mCurrent fields and post message 1 or 2 to MyHandler, which sets up
 * the target once through initData and afterwards redraws through drawRealtimePoint. The
 * orientation sensor feeds heading into the location layer and, through a second listener, into
 * the compass view; init must run before the listeners and satrt, since they use the map, location
 * client and handler it creates.
 */
package com.britelin.spt.mobile.activity.ElectronicNetBar;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.baidu.trace.model.TraceLocation;
import com.squareup.picasso.Picasso;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.activity.NavigationInterfaceActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.compass.View.Mi;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.utils.GCJ02ToWGS84Util;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen built on BaseActivity: getContentView inflates the map layout and initFindView wires up
 * the map, sensors, location sources and popups. Own position, target point and the current dashed
 * line are kept in fields that several callbacks read and write.
 */
public class ElectronicNetBarBDMapActivity extends BaseActivity {
    private Button start_bt;
    MapView mMapView = null;
    BaiduMap mBaiduMap = null;
    boolean flag = true;
    boolean isFirstTrace = true;
    public LocationClient mLocClient = null;

    /**
     * Static, so the last trace-marker and dashed-line options are shared by every instance of
     * this screen rather than held per instance.
     */
    private static OverlayOptions overlay;
    private static PolylineOptions polyline;

    private TextView tv_distance;
    private TextView tv_xy;
    private TextView tv_left;
    private TextView tv_title;

    /**
     * Static listeners are rebuilt by initOnStartTraceListener and initOnEntityListener on each
     * creation, so the newest instance's listeners replace earlier ones.
     */
    private static OnTraceListener startTraceListener = null;
    private static OnEntityListener entityListener = null;
    /**
     * Icon for the first trace marker, loaded in init.
     */
    private static BitmapDescriptor realtimeBitmap = null;
    private RefreshThread refreshThread = null;
    /**
     * Trace points accepted by entityListener, in arrival order; the last entry is the anchor for
     * the next distance check.
     */
    private List<LatLng> pointList = new ArrayList<LatLng>();

    private Trace trace;
    private String json;
    private LBSTraceClient client;
    private LocRequest locRequest = null;
    boolean isFirstLoc = true;
    boolean isNeedObjectStorage = false;
    /**
     * Sent together with tag in every LocRequest built by queryRealtimeTrack.
     */
    long serviceId = 214853;

    int gatherInterval = 3;
    /**
     * Seconds RefreshThread sleeps between trace queries; 10 gives a 10000 ms pause.
     */
    int packInterval = 10;

    int tag = 1;
    /**
     * Filled from getImei in init, so it holds the device id, or the text NULL when reading it
     * throws.
     */
    String entityName = "";
    /**
     * Only the comparison with "5" reads it: that value selects zoom limits 13..4 and a first-fix
     * zoom of 13, any other value limits 3..-2 and a first-fix zoom of 21.
     */
    private String ID = "";

    /**
     * Target coordinates parsed from the intent extras lat and lon by LHaddOverlay, initData or
     * getRoute; the start button forwards them to navigation.
     */
    private double lon;
    private double lat;
    private int num = 0;

    private MyHandler myHandler;
    ImageView staButton;
    /**
     * Heading in whole degrees used as the location-layer direction; holds 100 until the
     * orientation callback first fires.
     */
    private int mCurrentX = 100;

    private TextView bdmaplat;
    private TextView bdmaplon;
    private TextView bdmapjl;
    boolean isFirstLocGPS = true;
    /**
     * Minimum seconds between LocationManager updates; multiplied by 1000 for
     * requestLocationUpdates.
     */
    private int updateTime = 5;
    private LocationManager locationManager;
    /**
     * Last own position and its accuracy radius, written by myListener and saveSendGps and read by
     * MyHandler cases 1 and 2 and by the orientation callback.
     */
    private float mCurrentAccracy;
    private double mCurrentLantitude;
    private double mCurrentLongitude;
    private Mi miui;
    private SensorManager sensorManager;
    private float val;
    private SensorEventListener sensorEventListener;
    private MyOrientationListener myOrientationListener;
    /**
     * Target point after conversion, keyed lat and lon. Null until initData or LHaddOverlay fills
     * it; while null, location callbacks post message 1 instead of 2, so the target is set up once
     * and later fixes only redraw the line.
     */
    private Map<String, Double> mapForBD09;
    /**
     * Current dashed-line overlay; drawRealtimePoint removes it before adding the next, so one
     * line is on the map at a time.
     */
    private Overlay marker;
    /**
     * Holds the popup of the last group built in initFindView; every marker click shows it first.
     */
    private InfoWindow mInfoWindow;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.electronicnetbar_activity_map, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        showTooBar();
        // Created first because satrt and onStop call start and stop on myOrientationListener.
        initOritationListener();
        // ID is assigned before init(), so the zoom-range check in init() sees this value. The
        // location callbacks run later and see it too.
        ID = getResources().getString(R.string.control_pictures);
        // init creates mBaiduMap, myHandler and the location client that the rest of this method
        // and the listeners below depend on.
        init();
        // Needs mBaiduMap and staButton, both set in init.
        initOnEntityListener();
        initOnStartTraceListener();
        SharedPreferences longdata = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String token = longdata.getString("token", "");
        // Asks for a route only when the intent extra type is 1.
        getRoute();
        // The json extra must hold a jsonObj string that parses to an array of records with lat,
        // lon and the popup fields, plus a content value that is copied into each record.
        JSONObject date = JSON.parseObject(getIntent().getStringExtra("json"));
        JSONArray array = JSON.parseArray(date.getString("jsonObj"));
        Log.d("djdjdj", array.toJSONString());
        // Groups records by the text of their lat and lon: each inner array holds the records at
        // one spot, in first-seen order. For records at A, B, A the result is [[A#1, A#3], [B#2]].
        // The match is on strings, so 30.1 and 30.10 would form separate groups.
        JSONArray list = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            Log.d("djdjdj", "最外层循环" + i);
            JSONObject o = array.getJSONObject(i);
            // Labels each record with its 1-based position in the input as "第n次"; the popup tabs
            // show this label.
            o.put("what", "第" + (i + 1) + "次");
            o.put("content", date.get("content"));
            LatLng point = new LatLng (o.getDouble("lat"), o.getDouble("lon"));
            if (list.size() > 0) {
                Log.d("djdjdj", "大于零哦");
                // Each record is compared with the first record of every group; on a match it
                // joins that group, and only after the last group fails to match does it start a
                // new one.
                for (int j = 0; j < list.size(); j++) {
                    Log.d("djdjdj", o.getDouble("lat") + "|||" +
                            o.getDouble("lon") + "---" +
                            ((JSONObject) ((JSONArray) list.get(j)).get(0)).getDouble("lat") +
                            "|||" + ((JSONObject) ((JSONArray) list.get(j)).get(0)).getDouble("lon"));
                    if (o.getString("lat").equals(((JSONObject) ((JSONArray) list.get(j)).get(0)).getString("lat")) &&
                            o.getString("lon").equals(((JSONObject) ((JSONArray) list.get(j)).get(0)).getString("lon"))) {
                        Log.d("djdjdj", j + "j循环判断yes");
                        ((JSONArray) list.get(j)).add(o);
                        break;
                    } else {
                        Log.d("djdjdj", j + "j循环判断no");
                        if (j == list.size() - 1) {
                            JSONArray listjo = new JSONArray();
                            listjo.add(o);
                            list.add(listjo);
                            break;
                        }
                    }
                }
            } else {
                // The first record always starts the first group.
                Log.d("djdjdj", "nononono");
                JSONArray listjo = new JSONArray();
                listjo.add(o);
                list.add(listjo);
            }
        }
        Log.d("djdjdj" + list.size(), "listJSONARRAY集合" + list.toJSONString());
        //设置定位数据, 只有先允许定位图层后设置数据才会生效，参见 mBaiduMap.setMyLocationEnabled(true)
        MyLocationData locData = new MyLocationData.Builder()
                .direction(mCurrentX)
                .latitude(((JSONObject) ((JSONArray) list.get(0)).get(0)).getDouble("lat"))
                .longitude(((JSONObject) ((JSONArray) list.get(0)).get(0)).getDouble("lon"))
                .build();
        // Places the location marker on the first group's spot with the current heading; this
        // needs at least one record, since list.get(0) is read. It stays until saveSendGps or the
        // orientation callback sets new data.
        mBaiduMap.setMyLocationData(locData);
        LatLng center = new LatLng(((JSONObject) ((JSONArray) list.get(0)).get(0)).getDouble("lat"), ((JSONObject) ((JSONArray) list.get(0)).get(0)).getDouble("lon"));
        Log.i("info", "center==" + center);
        MapStatusUpdate status1 = MapStatusUpdateFactory.newLatLng(center);
        // Pans to that spot over 500 ms without changing the zoom.
        mBaiduMap.animateMapStatus(status1, 500);
        // One marker and one popup per group. Each pass shows its popup and overwrites
        // mInfoWindow, so after the loop the field holds the last group's popup.
        for (int i = 0; i < list.size(); i++) {
            LatLng point = new LatLng(((JSONObject) ((JSONArray) list.get(i)).get(0)).getDouble("lat"), ((JSONObject) ((JSONArray) list.get(i)).get(0)).getDouble("lon"));
            // The marker title carries the group's JSON text, which the marker click listener
            // parses to rebuild this popup.
            drawcameras(point, list.get(i) + "");
            // A fresh array parsed from that text backs this popup's adapter and all its click
            // handlers.
            JSONArray jsonArray = JSONArray.parseArray(list.get(i) + "");
            Log.d("wqerwqr", list.get(i) + "");
            View view = View.inflate(this, R.layout.popup_content, null);
            Button closered = view.findViewById(R.id.close);
            RecyclerView howmuchnum = view.findViewById(R.id.howmuchnum);
            RelativeLayout righthidden = view.findViewById(R.id.righthidden);
            ImageView closeredcc = view.findViewById(R.id.popup_image);
            TextView lonlat = view.findViewById(R.id.detail);
            TextView name = view.findViewById(R.id.name);
            TextView time = view.findViewById(R.id.time);
            LinearLayout xq = view.findViewById(R.id.xq);
            // The details link passes the whole group, not just the shown record, with type 2.
            xq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //跳转至预警信息详情
                    startActivity(new Intent(ElectronicNetBarBDMapActivity.this, AlarmlnFormationDetailActivity.class)
                            .putExtra("type", "2")
                            .putExtra("json", jsonArray + ""));
                }
            });
            TextView direction = view.findViewById(R.id.direction);
            LinearLayoutManager layoutManager = new LinearLayoutManager(ElectronicNetBarBDMapActivity.this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            howmuchnum.setLayoutManager(layoutManager);
            MapSurveyAdapter adapter = new MapSurveyAdapter(jsonArray);
            // With more than three records the list is fixed at 450 px wide and the righthidden
            // view is shown. The cast needs the RecyclerView's parent to be a LinearLayout.
            if (jsonArray.size() > 3) {
                righthidden.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = howmuchnum.getLayoutParams();
                params.width = 450;
                LinearLayout.LayoutParams params_1 = (LinearLayout.LayoutParams) params;
                howmuchnum.setLayoutParams(params_1);
            }
            howmuchnum.setAdapter(adapter);
            // A tab tap refills the popup fields from the chosen record; the views captured here
            // belong to this group's popup only.
            adapter.setOnItemClickListener(new ElectronicNetBarBDMapActivity.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View v, int position) {
                    xq.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转至预警信息详情
                            startActivity(new Intent(ElectronicNetBarBDMapActivity.this, AlarmlnFormationDetailActivity.class)
                                    .putExtra("type", "2")
                                    .putExtra("json", jsonArray + ""));
                        }
                    });
                    try {
                        // IN and OUT map to 进 and 出; any other value leaves the previous text, and
                        // a missing direction throws a NullPointerException that the catch prints.
                        if (((JSONObject) jsonArray.get(position)).getString("direction").equals("IN")) {
                            direction.setText("方向:进");
                        } else if (((JSONObject) jsonArray.get(position)).getString("direction").equals("OUT")) {
                            direction.setText("方向:出");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    lonlat.setText("经纬度:" + ((JSONObject) jsonArray.get(position)).getString("lat")
                            + "/" + ((JSONObject) jsonArray.get(position)).getString("lon"));
                    // Image URL is the server prefix from resources plus snapImg; the placeholder
                    // shows while the image loads.
                    Picasso.with(ElectronicNetBarBDMapActivity.this)
                            .load(ElectronicNetBarBDMapActivity.this.getResources().getString(R.string.web_head_image_server_url) + ((JSONObject) jsonArray.get(position)).getString("snapImg"))
                            .placeholder(R.drawable.photos_logo)
                            .into(closeredcc);
                    closeredcc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //打开大图查看详情
                            Intent intent = new Intent(ElectronicNetBarBDMapActivity.this, ImageDetailActivity.class);
                            intent.putExtra("url", ElectronicNetBarBDMapActivity.this.getResources().getString(R.string.web_head_image_server_url) + ((JSONObject) jsonArray.get(position)).getString("snapImg"));
                            ElectronicNetBarBDMapActivity.this.startActivity(intent);
                        }
                    });
                    name.setText("卡口:" + ((JSONObject) jsonArray.get(position)).getString("electVideoName"));
                    time.setText("抓拍时间:" + ((JSONObject) jsonArray.get(position)).getString("snapTime"));
                }
            });
            // The popup opens on record 0, matching the adapter's initially highlighted tab.
            try {
                if (((JSONObject) jsonArray.get(0)).getString("direction").equals("IN")) {
                    direction.setText("方向:进");
                } else if (((JSONObject) jsonArray.get(0)).getString("direction").equals("OUT")) {
                    direction.setText("方向:出");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lonlat.setText("经纬度:" + ((JSONObject) jsonArray.get(0)).getString("lat")
                    + "/" + ((JSONObject) jsonArray.get(0)).getString("lon"));
            Picasso.with(this)
                    .load(getResources().getString(R.string.web_head_image_server_url) + ((JSONObject) jsonArray.get(0)).getString("snapImg"))
                    .placeholder(R.drawable.photos_logo)
                    .into(closeredcc);
            closeredcc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开大图查看详情
                    Intent intent = new Intent(ElectronicNetBarBDMapActivity.this, ImageDetailActivity.class);
                    intent.putExtra("url", ElectronicNetBarBDMapActivity.this.getResources().getString(R.string.web_head_image_server_url) + ((JSONObject) jsonArray.get(0)).getString("snapImg"));
                    ElectronicNetBarBDMapActivity.this.startActivity(intent);
                }
            });
            name.setText("卡口:" + ((JSONObject) jsonArray.get(0)).getString("electVideoName"));
            time.setText("抓拍时间:" + ((JSONObject) jsonArray.get(0)).getString("snapTime"));
            // Anchored at the group's point with no vertical offset.
            mInfoWindow = new InfoWindow(view, point, 0);

            mBaiduMap.showInfoWindow(mInfoWindow);
            // Close hides whichever info window is showing.
            closered.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBaiduMap.hideInfoWindow();
                }
            });
        }
        // Shows mInfoWindow first, so markers without a title, such as the end marker and trace
        // markers, reopen the last group's popup. Titled markers then get a popup rebuilt from
        // their title at their own position.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {     //显示弹出的marker
                mBaiduMap.showInfoWindow(mInfoWindow);

                if (marker.getTitle() != null) {

                    // Rebuilds the same popup as the initial loop, from the array stored in the
                    // marker title.
                    JSONArray jsonArray = JSONArray.parseArray(marker.getTitle());
                    Log.d("wqerwqr", marker.getTitle());
                    View view = View.inflate(ElectronicNetBarBDMapActivity.this, R.layout.popup_content, null);
                    Button closered = view.findViewById(R.id.close);
                    RecyclerView howmuchnum = view.findViewById(R.id.howmuchnum);
                    RelativeLayout righthidden = view.findViewById(R.id.righthidden);
                    ImageView closeredcc = view.findViewById(R.id.popup_image);
                    TextView lonlat = view.findViewById(R.id.detail);
                    TextView name = view.findViewById(R.id.name);
                    TextView time = view.findViewById(R.id.time);
                    LinearLayout xq = view.findViewById(R.id.xq);
                    xq.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转至预警信息详情
                            startActivity(new Intent(ElectronicNetBarBDMapActivity.this, AlarmlnFormationDetailActivity.class)
                                    .putExtra("type", "2")
                                    .putExtra("json", jsonArray + ""));
                        }
                    });
                    TextView direction = view.findViewById(R.id.direction);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(ElectronicNetBarBDMapActivity.this);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    howmuchnum.setLayoutManager(layoutManager);
                    MapSurveyAdapter adapter = new MapSurveyAdapter(jsonArray);
                    if (jsonArray.size() > 3) {
                        righthidden.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams params = howmuchnum.getLayoutParams();
                        params.width = 450;
                        LinearLayout.LayoutParams params_1 = (LinearLayout.LayoutParams) params;
                        howmuchnum.setLayoutParams(params_1);
                    }
                    howmuchnum.setAdapter(adapter);
                    adapter.setOnItemClickListener(new ElectronicNetBarBDMapActivity.OnItemClickListener() {
                        @Override
                        public void setOnItemClickListener(View v, int position) {
                            xq.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //跳转至预警信息详情
                                    startActivity(new Intent(ElectronicNetBarBDMapActivity.this, AlarmlnFormationDetailActivity.class)
                                            .putExtra("type", "2")
                                            .putExtra("json", jsonArray + ""));
                                }
                            });
                            try {
                                if (((JSONObject) jsonArray.get(position)).getString("direction").equals("IN")) {
                                    direction.setText("方向:进");
                                } else if (((JSONObject) jsonArray.get(position)).getString("direction").equals("OUT")) {
                                    direction.setText("方向:出");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            lonlat.setText("经纬度:" + ((JSONObject) jsonArray.get(position)).getString("lat")
                                    + "/" + ((JSONObject) jsonArray.get(position)).getString("lon"));
                            Picasso.with(ElectronicNetBarBDMapActivity.this)
                                    .load(ElectronicNetBarBDMapActivity.this.getResources().getString(R.string.web_head_image_server_url) + ((JSONObject) jsonArray.get(position)).getString("snapImg"))
                                    .placeholder(R.drawable.photos_logo)
                                    .into(closeredcc);
                            closeredcc.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //打开大图查看详情
                                    Intent intent = new Intent(ElectronicNetBarBDMapActivity.this, ImageDetailActivity.class);
                                    intent.putExtra("url", ElectronicNetBarBDMapActivity.this.getResources().getString(R.string.web_head_image_server_url) + ((JSONObject) jsonArray.get(position)).getString("snapImg"));
                                    ElectronicNetBarBDMapActivity.this.startActivity(intent);
                                }
                            });
                            name.setText("卡口:" + ((JSONObject) jsonArray.get(position)).getString("electVideoName"));
                            time.setText("抓拍时间:" + ((JSONObject) jsonArray.get(position)).getString("snapTime"));
                        }
                    });
                    try {
                        if (((JSONObject) jsonArray.get(0)).getString("direction").equals("IN")) {
                            direction.setText("方向:进");
                        } else if (((JSONObject) jsonArray.get(0)).getString("direction").equals("OUT")) {
                            direction.setText("方向:出");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    lonlat.setText("经纬度:" + ((JSONObject) jsonArray.get(0)).getString("lat")
                            + "/" + ((JSONObject) jsonArray.get(0)).getString("lon"));
                    Picasso.with(ElectronicNetBarBDMapActivity.this)
                            .load(getResources().getString(R.string.web_head_image_server_url) + ((JSONObject) jsonArray.get(0)).getString("snapImg"))
                            .placeholder(R.drawable.photos_logo)
                            .into(closeredcc);
                    closeredcc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //打开大图查看详情
                            Intent intent = new Intent(ElectronicNetBarBDMapActivity.this, ImageDetailActivity.class);
                            intent.putExtra("url", ElectronicNetBarBDMapActivity.this.getResources().getString(R.string.web_head_image_server_url) + ((JSONObject) jsonArray.get(0)).getString("snapImg"));
                            ElectronicNetBarBDMapActivity.this.startActivity(intent);
                        }
                    });
                    name.setText("卡口:" + ((JSONObject) jsonArray.get(0)).getString("electVideoName"));
                    time.setText("抓拍时间:" + ((JSONObject) jsonArray.get(0)).getString("snapTime"));
                    // A local window; the mInfoWindow field keeps the popup from the initial loop.
                    InfoWindow mInfoWindow = new InfoWindow(view, marker.getPosition(), 0);

                    mBaiduMap.showInfoWindow(mInfoWindow);

                    closered.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mBaiduMap.hideInfoWindow();
                        }
                    });
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    /**
     * Adds an end marker at the target. When mapForBD09 is unset it first parses lat and lon from
     * the intent and converts them with wgs84_bd09; only the branch with a known target swallows
     * exceptions. Each call adds another marker overlay.
     */
    private void LHaddOverlay() {
        if (mapForBD09 != null) {
            try {
                LatLng point = new LatLng(mapForBD09.get("lat"), mapForBD09.get("lon"));
                BitmapDescriptor bd = BitmapDescriptorFactory
                        .fromResource(R.drawable.end);
                //添加地图marker覆盖物
                OverlayOptions ooA = new MarkerOptions()
                        .position(point)
                        .icon(bd);
                mBaiduMap.addOverlay(ooA);

            } catch (Exception e) {

            }
        } else {
            // The extras must be decimal strings; a missing or malformed extra throws here.
            lon = Double.parseDouble(getIntent().getStringExtra("lon"));
            lat = Double.parseDouble(getIntent().getStringExtra("lat"));
            mapForBD09 = GCJ02ToWGS84Util.wgs84_bd09(lat, lon);
            LatLng point = new LatLng(mapForBD09.get("lat"), mapForBD09.get("lon"));
            BitmapDescriptor bd = BitmapDescriptorFactory
                    .fromResource(R.drawable.end);
            //添加地图marker覆盖物
            OverlayOptions ooA = new MarkerOptions()
                    .position(point)
                    .icon(bd);
            mBaiduMap.addOverlay(ooA);
        }
    }

    /**
     * Acts only while mapForBD09 is unset: it reads lat and lon from the intent, computes
     * mapForBD09, marks the target, and draws the segment from ll to it. Exceptions are swallowed.
     */
    private void initData(LatLng ll) {
        try {
            if (mapForBD09 == null) {
                lon = Double.parseDouble(getIntent().getStringExtra("lon"));
                lat = Double.parseDouble(getIntent().getStringExtra("lat"));
                // Stored before drawing, so later fixes go through MyHandler case 2 instead of
                // coming back here.
                mapForBD09 = GCJ02ToWGS84Util.wgs84_bd09(lat, lon);
                LatLng point = new LatLng(mapForBD09.get("lat"), mapForBD09.get("lon"));
                BitmapDescriptor bd = BitmapDescriptorFactory
                        .fromResource(R.drawable.end);
                //添加地图marker覆盖物
                OverlayOptions ooA = new MarkerOptions()
                        .position(point)
                        .icon(bd);

                mBaiduMap.addOverlay(ooA);
                //绘制实时轨迹
                drawRealtimePoint(ll, point);
            }
        } catch (Exception e) {

        }
    }

    /**
     * From KitKat on, marks the status bar translucent so the layout can draw beneath it.
     */
    private void showTooBar() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    private void init() {
        // Sets the panel background alpha from PatrolMainActivity.transparency; setAlpha takes
        // values from 0 to 255.
        findViewById(R.id.linearLayout).getBackground().setAlpha(PatrolMainActivity.transparency);
        bdmaplat = findViewById(R.id.bdmaplat);
        bdmaplon = findViewById(R.id.bdmaplon);
        bdmapjl = findViewById(R.id.bdmapjl);
        mTitleTV.setText("行为轨迹");
        mMenuTwoTV.setVisibility(View.GONE);//行为轨迹不加展示自己所在位置
        // Created on the thread running init, so its messages are handled on that thread.
        myHandler = new MyHandler();
        mMapView = findViewById(R.id.bmapView);
        staButton = findViewById(R.id.compass_img);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE); //设置百度地图卫星地图
        // Must be enabled before the setMyLocationData calls in initFindView and the callbacks
        // take effect.
        mBaiduMap.setMyLocationEnabled(true);
        // setMaxAndMinZoomLevel takes the maximum first: 13 and 4 when ID is "5", else 3 and -2.
        if (ID.equals("5")) {
            mBaiduMap.setMaxAndMinZoomLevel(13, 4);//巡视轨迹->行为轨迹->
        }else{
            mBaiduMap.setMaxAndMinZoomLevel(3, -2);//卡口一张图->巡视轨迹->行为轨迹->
        }
        //定位初始化
        mLocClient = new LocationClient(getApplicationContext());
        // The client is configured and given its listener here but started only in satrt, once the
        // location permission is held and a network is connected.
        setLocationOption();
        mLocClient.registerLocationListener(myListener);
        //初始化轨迹服务
        entityName = getImei(getApplicationContext());
        // Trace client used by queryRealtimeTrack and stopped in onDestroy.
        client = new LBSTraceClient(getApplicationContext());
        //初始化实时轨迹
        realtimeBitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.end);

        tv_distance = findViewById(R.id.tv_distance);
        tv_xy = findViewById(R.id.tv_xy);

        //点击跳转到导航界面
        findViewById(R.id.start_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens navigation with the target lat and lon (lon under the key lng) and fixed
                // literal values for the other fields, then finishes this screen.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("lat", lat);
                jsonObject.put("lng", lon);
                jsonObject.put("warnType", "");
                jsonObject.put("name", "测试");
                jsonObject.put("phone", "13888888888");
                jsonObject.put("sendDate", "2020-3-13 16:33");
                jsonObject.put("description", "测试内容");

                startActivity(new Intent(ElectronicNetBarBDMapActivity.this, NavigationInterfaceActivity.class)
                        .putExtra("data", jsonObject.toString()));
                ElectronicNetBarBDMapActivity.this.finish();

            }
        });
        miui = findViewById(R.id.miui);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Feeds the raw azimuth to the compass view at game rate; separate from
        // myOrientationListener, which updates the location layer. Unregistered in onDestroy.
        sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                val = event.values[0];
                miui.setVal(val);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };


        sensorManager.registerListener(sensorEventListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
    }

    //计算两点之间距离
    public static double DistanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2) {
        // Great-circle distance in meters by the haversine formula on a sphere of radius 6378137
        // m. One degree of latitude at equal longitude gives a = 0.0174533 rad, so s = 0.0174533 ×
        // 6378137 ≈ 111319.49 m.
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = toRadians(lng1) - toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2))) * 6378137.0;// 取WGS84标准参考椭球中的地球长半径(单位:m)
        // The result is rounded to four decimals. Math.round gives a long, and dividing it by the
        // double 10000.0 keeps the fraction: 1234.56785 becomes 12345679 / 10000.0 = 1234.5679.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    /**
     * Degrees to radians; 180 gives π.
     */
    private static double toRadians(double d) {
        return d * Math.PI / 180;
    }

    /**
     * Runs on each onStart. Without the fine location permission it asks for it with request code
     * 200 and the rest happens in onRequestPermissionsResult; with it, Baidu location runs when a
     * network is connected and Android's LocationManager otherwise.
     */
    private void satrt() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //申请定位权限,200为自己定义的RequestCode
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
        } else {
            //有了权限，开始定位
            if (NetworkUtils.isNetworkConnected(this)) {
                mLocClient.start();
            } else {
                //无网络时使用GPS定位
                startGpsLocation();
            }
            myOrientationListener.start();
            Toast.makeText(this, "已开启定位权限", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Handles code 200 from satrt; only the first grant result is checked, and a grant starts the
     * same sources as satrt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //有了权限，开始定位
                    if (NetworkUtils.isNetworkConnected(this)) {
                        mLocClient.start();
                    } else {
                        //无网络时使用GPS定位
                        startGpsLocation();
                    }
                    myOrientationListener.start();
                } else {
                    Toast.makeText(this, "未开启定位权限,请手动到设置去开启权限", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the map click, map touch and compass-button handlers and builds entityListener for
     * trace query results; needs mBaiduMap and staButton from init.
     */
    private void initOnEntityListener() {
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // Any tap on the map closes the open popup.
                mBaiduMap.hideInfoWindow();
                Log.e("test", "ditu d zuobiao is -->" + point.latitude + "," + point.longitude);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning true consumes POI taps.
                return true;
            }
        });
        BaiduMap.OnMapTouchListener mOnMapTouchListener = new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
            }
        };
        mBaiduMap.setOnMapTouchListener(mOnMapTouchListener);
        staButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap toggles the compass view between shown and gone.
                if (miui.isShown()) {
                    miui.setVisibility(View.GONE);
                } else {
                    miui.setVisibility(View.VISIBLE);
                }
            }
        });

        entityListener = new OnEntityListener() {
            @Override
            public void onReceiveLocation(TraceLocation location) {
                super.onReceiveLocation(location);
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                // The first trace point only gets a marker. Later points are kept when getDistance
                // to the previous kept point is above 0 and below 80, in units of 1e-5 degree: a
                // 0.0003° step (30) is kept and drawn, while a 0.001° step (100) or an identical
                // point (0) is dropped.
                if (pointList.size() == 0) {
                    //设置轨迹覆盖物
                    overlay = new MarkerOptions().position(latLng)
                            .icon(realtimeBitmap).zIndex(9).draggable(true);
                    //添加轨迹到地图上
                    mBaiduMap.addOverlay(overlay);
                    pointList.add(latLng);
                } else {
                    LatLng lastPoint = pointList.get(pointList.size() - 1);
                    double distance2 = getDistance(latLng, lastPoint);
                    if (distance2 < 80 && distance2 > 0) {
                        pointList.add(latLng);
                        //绘制实时轨迹
                        drawRealtimePoint(latLng, lastPoint);
                    }
                }
            }
        };

    }

    /**
     * Planar distance in units of 1e-5 degree, not meters. From (30.00000, 120.00000) to
     * (30.00030, 120.00040) the steps are 30 and 40, giving 50.
     */
    public static double getDistance(LatLng latlng1, LatLng latlng2) {
        double distance = 0.0;
        double d1 = latlng1.latitude * 1e5;
        double d2 = latlng1.longitude * 1e5;
        double d3 = latlng2.latitude * 1e5;
        double d4 = latlng2.longitude * 1e5;

        distance = StrictMath.sqrt((d3 - d1) * (d3 - d1) + (d4 - d2) * (d4 - d2));
        return distance;
    }

    /**
     * Logs the start and push callbacks; the others do nothing. onDestroy passes it to stopTrace.
     */
    private void initOnStartTraceListener() {
        startTraceListener = new OnTraceListener() {
            //轨迹服务监听器

            @Override
            public void onBindServiceCallback(int errorNo, String message) {

            }

            @Override
            public void onStartTraceCallback(int status, String message) {
                Log.i("TAG", "onTraceCallback=" + message);
            }

            @Override
            public void onStopTraceCallback(int status, String message) {
            }

            //采集回调接口
            @Override
            public void onStartGatherCallback(int status, String message) {

            }

            @Override
            public void onStopGatherCallback(int status, String message) {

            }

            //推送回调接口
            @Override
            public void onPushCallback(byte messageNo, PushMessage message) {
                Log.i("TAG", "onTracePushCallback=" + message);
            }

            @Override
            public void onInitBOSCallback(int i, String s) {

            }
        };
    }

    /**
     * Each call builds a new LocRequest from tag and serviceId; results arrive in entityListener.
     * Exceptions are printed and the caller's loop continues.
     */
    private void queryRealtimeTrack() {
        locRequest = new LocRequest(tag, serviceId);
        try {
            client.queryRealTimeLoc(locRequest, entityListener);
        } catch (Exception e) {
            System.out.print(e.toString());
        }
    }

    /**
     * true creates the thread on first use and starts it if it is not running; false clears
     * refresh so the running loop ends after its current sleep, then drops the reference so a
     * later true makes a new thread.
     */
    private void startRefreshThread(boolean isStart) {
        if (refreshThread == null) {
            refreshThread = new RefreshThread();
        }

        refreshThread.refresh = isStart;
        if (isStart) {
            if (!refreshThread.isAlive()) {
                refreshThread.start();
            }
        } else {
            refreshThread = null;
        }
    }

    /**
     * Shows the distance from ll to last and the coordinates of last, then replaces the dashed
     * line between them and adds the end marker through LHaddOverlay. From MyHandler case 2, ll is
     * own position and last the target; from entityListener they are the new and previous trace
     * points.
     */
    private void drawRealtimePoint(LatLng ll, LatLng last) {
        String DtoString = "";
        Double d = DistanceOfTwoPoints(ll.latitude, ll.longitude, last.latitude, last.longitude);
        // Above 1000 m the text switches to kilometers without rounding: 2500.5 m shows as
        // 2.5005km, while exactly 1000 m shows as 1000.0m.
        if (d > 1000) {
            DtoString = d / 1000 + "";
            tv_distance.setText("距离我:" + DtoString + "km");
        } else {
            DtoString = d + "";
            tv_distance.setText("距离我:" + DtoString + "m");
        }
        // Labels show the coordinates of last; bdmaplat receives the longitude and bdmaplon the
        // latitude.
        tv_xy.setText("经度:" + String.format("%.6f", last.longitude) + "\n纬度:" + String.format("%.6f", last.latitude));
        bdmaplat.setText(String.format("%.6f", last.longitude));
        bdmaplon.setText(String.format("%.6f", last.latitude));
        bdmapjl.setText(d + "m");

        if (mBaiduMap != null) {
            List<LatLng> points = new ArrayList<LatLng>();
            points.add(last);
            points.add(ll);

            // Red dashed polyline 10 wide from last to ll.
            polyline = new PolylineOptions().width(10).color(Color.RED).points(points).dottedLine(true);
            //在地图上添加折线
            try {
                // Removes the previous line first so only the newest stays; errors while adding
                // are ignored.
                if (marker != null) {
                    marker.remove();
                }
                marker = mBaiduMap.addOverlay(polyline);
            } catch (Exception e) {
            }
        }
        LHaddOverlay();

    }


    /**
     * Returns the TelephonyManager device id, or the text NULL if reading it throws, for example
     * without the phone-state permission; a null id from the call is returned as null.
     */
    private String getImei(Context context) {
        String mImei = "NULL";
        try {
            //实例化TelephonyManager对象
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            //获取IMEI号
            mImei = telephonyManager.getDeviceId();
        } catch (Exception e) {

        }
        return mImei;
    }

    /**
     * Polls the trace service every packInterval seconds while refresh is true; an interrupt is
     * logged and the loop goes on.
     */
    private class RefreshThread extends Thread {

        protected boolean refresh = true;

        @Override
        public void run() {
            while (refresh) {
                queryRealtimeTrack();
                System.out.println("线程更新" + pointList.size());
                try {
                    Thread.sleep(packInterval * 1000);
                } catch (InterruptedException e) {
                    System.out.println("线程休眠失败");
                }
            }
        }

    }

    /**
     * Requests GPS-assisted high-accuracy fixes in bd09ll coordinates with address and device
     * direction, in the SDK's auto-notify mode; fixes reach myListener once satrt starts the
     * client.
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");
        option.setOpenAutoNotifyMode();
        option.setIsNeedAddress(true);//设置是否需要地址信息，默认不需要
        option.setNeedDeviceDirect(true);//设置是否需要设备方向结果
        mLocClient.setLocOption(option);//将配置文件设置到定位客户端
    }

    // 定位SDK监听函数
    public BDLocationListener myListener = new BDLocationListener() {

        // Receives Baidu fixes; they already arrive as bd09ll and are used without conversion,
        // unlike the Android fixes in saveSendGps.
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mBaiduMap == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(mCurrentX)//是手机自己的朝向
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            // Double.MIN_VALUE in either coordinate marks a fix without a position; such fixes
            // change nothing.
            if (location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE || mBaiduMap == null) {
                return;
            }
            // Stores the fix for MyHandler and for the orientation callback, which reads these
            // fields.
            mCurrentAccracy = location.getRadius();
            mCurrentLantitude = location.getLatitude();
            mCurrentLongitude = location.getLongitude();

            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            // Message 1 sets up the target once; message 2 only redraws the line from this fix to
            // it.
            if (mapForBD09 != null) {
                myHandler.sendEmptyMessage(2);
            } else {
                myHandler.sendEmptyMessage(1);
            }
            // Only the first Baidu fix zooms the map, to 13 when ID is "5" and 21 otherwise; the
            // rest of this block only logs the fix details.
            if (isFirstLoc) {
                isFirstLoc = false;
                MapStatusUpdate u;
                if (ID.equals("5")) {
                    u = MapStatusUpdateFactory.newLatLngZoom(ll, 13f);
                } else {
                    u = MapStatusUpdateFactory.newLatLngZoom(ll, 21f);
                }
                mBaiduMap.animateMapStatus(u);
                StringBuffer sb = new StringBuffer(256);
                sb.append("time : ");
                /**
                 * 时间也可以使用systemClock.elapsedRealtime()方法 获取的是自从开机以来，每次回调的时间；
                 * location.getTime() 是指服务端出本次结果的时间，如果位置不发生变化，则时间不变
                 */
                sb.append(location.getTime());
                sb.append("\nerror code : ");
                sb.append(location.getLocType());
                sb.append("\nlatitude : ");
                sb.append(location.getLatitude());
                sb.append("\nlontitude : ");
                sb.append(location.getLongitude());
                sb.append("\nradius : ");
                sb.append(location.getRadius());
                if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                    sb.append("\nspeed : ");
                    sb.append(location.getSpeed());// 单位：公里每小时
                    sb.append("\nsatellite : ");
                    sb.append(location.getSatelliteNumber());// 获取卫星数
                    sb.append("\nheight : ");
                    sb.append(location.getAltitude());// 获取海拔高度信息，单位米
                    sb.append("\ndirection : ");
                    sb.append(location.getDirection());// 获取方向信息，单位度
                    sb.append("\naddr : ");
                    sb.append(location.getAddrStr());
                    sb.append("\ndescribe : ");
                    sb.append("gps定位成功");
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                    sb.append("\naddr : ");
                    sb.append(location.getAddrStr());
                    sb.append("\noperationers : ");
                    sb.append(location.getOperators());
                    sb.append("\ndescribe : ");
                    sb.append("网络定位成功");
                } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                    sb.append("\ndescribe : ");
                    sb.append("离线定位成功，离线定位结果也是有效的");
                } else if (location.getLocType() == BDLocation.TypeServerError) {
                    sb.append("\ndescribe : ");
                    sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    sb.append("\ndescribe : ");
                    sb.append("网络不同导致定位失败，请检查网络是否通畅");
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    sb.append("\ndescribe : ");
                    sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                }
                sb.append("\nlocationdescribe : ");
                sb.append(location.getLocationDescribe());// 位置语义化信息
                List<Poi> list = location.getPoiList();// POI数据
                if (list != null) {
                    sb.append("\npoilist size = : ");
                    sb.append(list.size());
                    for (Poi p : list) {
                        sb.append("\npoi= : ");
                        sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
                    }
                }
                Log.i("BaiduLocationApiDem", sb.toString());
            }
        }

    };
    /**
     * 由于我们监听的是传感器方向改变的事件，所以我们必须要实现SensorEventListener接口来实现方向传感器的监听。该接口中有两个方法是必须要重写的：
     * onAccuracyChanged(Sensor sensor, int accuracy)：该方法中第一个参数是Sensor类型，表示哪个Sensor的
     * 精度发生了改变，第二个参数是新的精度。一般我们我不关注该方法
     * onSensorChanged(SensorEvent event)：这个是我们关注的重点了，该方法被调用的时候表示方向传感器中的x轴，y轴或者z轴
     * 的方向发生了改变。SensorEvent里又包含了很多参数，其中values这个参数我们需要重点关注，它是一个float类型的数组。values[0]:
     * 该参数是绕着Z轴旋转时与正北方向的夹角，values[1]：该参数是绕着X轴旋转时Z轴与正北方向的夹角，values[2]：该参数是绕着Y轴旋转时X,Y轴与正北方向
     * 的夹角
     */
    public static class MyOrientationListener implements SensorEventListener {
        private Context context;
        private SensorManager mSensorManager;
        private Sensor mSensor;
        private float lastX; //上一次方向的X轴坐标
        private OnOrientationListener mOnOrientationListener;  //定义一个监听方向的接口

        public MyOrientationListener(Context context) {
            this.context = context;
        }

        //开始监听
        public void start() {
            //得到传感器管理器
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // Registers only when both the manager and an orientation sensor exist; otherwise no
            // callbacks arrive.
            if (mSensorManager != null) {
                //得到方向传感器
                mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            }
            if (mSensor != null) {
                //绑定
                mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
            }
        }

        //取消监听
        public void stop() {
            // Does nothing if start never ran.
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
            }
        }

        //精度发生改变时
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        //方向改变时
        @Override
        public void onSensorChanged(SensorEvent event) {
            //判断传感器的类型是不是方向传感器(前面注册的就是方向传感器)
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                float x = event.values[SensorManager.DATA_X];  //得到绕着Z轴旋转的角度
                //方向改变的幅度很小不应该认为是方向改变(所以我们需要规定一个值来衡量方向改变的程度)
                if (Math.abs(x - lastX) > 1.0) {
                    if (mOnOrientationListener != null) {
                        mOnOrientationListener.onOrientationChanged(x);
                    }
                }
                // lastX is updated on every event, so notification needs a jump of more than 1
                // degree between two consecutive readings: 10.0, 10.6, 11.2 never notify, while
                // 10.0 to 11.5 does, and so does a wrap from 359 to 1.
                lastX = x;
            }
        }

        //定义的接口，用来将方向的改变通知出去
        public interface OnOrientationListener {
            void onOrientationChanged(float x);
        }

        /**
         * Holds one listener; a second call replaces the first.
         */
        public void setmOnOrientationListener(OnOrientationListener mOnOrientationListener) {
            this.mOnOrientationListener = mOnOrientationListener;
        }
    }

    /**
     * Stops the map view, the Baidu client, the trace client, the compass sensor listener and, if
     * the GPS path ran, the LocationManager updates. myOrientationListener is stopped separately
     * in onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        mMapView = null;
        mLocClient.stop();
        client.stopTrace(trace, startTraceListener);
        sensorManager.unregisterListener(sensorEventListener);
        if (locationManager != null) {
            locationManager.removeUpdates(gpsLocationListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume (),实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause (),实现地图生命周期管理
        mMapView.onPause();
    }

    /**
     * satrt runs on every start, pairing with onStop, which stops the heading listener that satrt
     * starts again.
     */
    @Override
    public void onStart() {
        super.onStart();
        //开启定位图层
        satrt();

    }

    @Override
    public void onStop() {
        super.onStop();
        //停止方向传感器监听
        myOrientationListener.stop();
    }


    /**
     * Each heading change of more than 1 degree reapplies the stored position with the new
     * direction and resets the layer to NORMAL mode with an accuracy circle and the default icon.
     * Before any fix the stored coordinates are still 0.0.
     */
    private void initOritationListener() {
        //初始化方向传感器
        myOrientationListener = new MyOrientationListener(getApplicationContext());
        //通过接口回调来实现方向的改变
        myOrientationListener.setmOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                // The cast truncates: 123.9 becomes 123.
                mCurrentX = (int) x;
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(mCurrentAccracy)
                        .direction(mCurrentX)//是手机自己的朝向
                        .latitude(mCurrentLantitude)
                        .longitude(mCurrentLongitude).build();
                mBaiduMap.setMyLocationData(locData);
                //设置定位图层的配置（频率默认1秒）
                //  参数1: 普通(默认)、跟随、罗盘
                //  参数2: 是否允许显示精度圈
                //  参数3: 设置更新定位图标，不传入使用默认图标（参数为null表示使用默认图标）
                MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
                mBaiduMap.setMyLocationConfigeration(config);
            }
        });
    }


    //GPS定位
    void startGpsLocation() {
        // Used when no network is connected: picks the best enabled provider for the criteria and
        // asks for updates every updateTime seconds with no minimum distance. With no enabled
        // provider or no location permission, no updates are requested.
        if (null == locationManager) {
            //获取位置管理器
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        //设置定位条件
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); //设置精度要求
        criteria.setAltitudeRequired(true); //设置是否需要海拔信息
        criteria.setBearingRequired(true); //设置是否要求方位信息
        criteria.setCostAllowed(true); //设置是否允许运营商收费
        criteria.setPowerRequirement(Criteria.POWER_LOW); //设置对电源的需求
        criteria.setSpeedRequired(true); //设置是否要求速度
        //返回最符合的提供者的名字
        String provider = locationManager.getBestProvider(criteria, true);
        //请求位置更新
        if (provider != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Updates go to gpsLocationListener, which onDestroy removes.
            locationManager.requestLocationUpdates(provider, updateTime * 1000, 0, gpsLocationListener);
        }
    }

    /**
     * Only onLocationChanged acts; it hands each fix to saveSendGps.
     */
    LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            saveSendGps(location);

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    //GPS定位，更新我们在地图上的位置
    private void saveSendGps(Location location) {
        // Converts the Android fix with wgs84_bd09, applies it to the location layer with accuracy
        // 0 and the current heading, stores it in the shared fields, then posts message 1 or 2 as
        // myListener does. Its own first-fix flag lets the first GPS fix zoom once even if a Baidu
        // fix already did.
        Map<String, Double> map = GCJ02ToWGS84Util.wgs84_bd09(location.getLatitude(), location.getLongitude());
        if (mBaiduMap != null) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(0)
                    .direction(mCurrentX)
                    .latitude(map.get("lat"))
                    .longitude(map.get("lon")).build();

            mCurrentAccracy = 0;
            mCurrentLantitude = map.get("lat");
            mCurrentLongitude = map.get("lon");
            mBaiduMap.setMyLocationData(locData);

            LatLng ll = new LatLng(mCurrentLantitude,
                    mCurrentLongitude);
            MapStatusUpdate u;
            if (mapForBD09 != null) {
                myHandler.sendEmptyMessage(2);

            } else {
                myHandler.sendEmptyMessage(1);
            }
            if (isFirstLocGPS) {
                isFirstLocGPS = false;
                if (ID.equals("5")) {
                    u = MapStatusUpdateFactory.newLatLngZoom(ll, 13f);
                } else {
                    u = MapStatusUpdateFactory.newLatLngZoom(ll, 21f);
                }
                mBaiduMap.animateMapStatus(u);
            }
        }
    }


    /**
     * With intent type 1, parses the target and asks NetworkUtils for a route from GPSService's
     * latitude and longitude to it, both written as "lat,lon" strings; myHandler is handed over
     * for the reply.
     */
    private void getRoute() {
        if (getIntent().getIntExtra("type", 0) == 1) {
            lon = Double.parseDouble(getIntent().getStringExtra("lon"));
            lat = Double.parseDouble(getIntent().getStringExtra("lat"));
            NetworkUtils.getNavigationRoute(GPSService.mlatitude + "," + GPSService.mlongitude, lat + "," + lon, "YOUR_BAIDU_MAP_AK", myHandler);
        }
    }


    /**
     * Draws a semi-transparent green polyline 10 wide through the given points in order.
     */
    private void drawroute(List<LatLng> points) {
        OverlayOptions mOverlayOptions = new PolylineOptions()
                .width(10)
                .color(0xAA00FF00)
                .points(points);
        //在地图上绘制折线
        mBaiduMap.addOverlay(mOverlayOptions);


    }

    /**
     * Outlines a polygon with a semi-transparent green stroke 5 wide and a transparent fill.
     */
    private void drawArea(List<LatLng> points) {


        OverlayOptions polygonOption = new PolygonOptions()
                .points(points)
                .fillColor(getResources().getColor(R.color.transparent))
                .stroke(new Stroke(5, 0xAA00FF00));
        //在地图上添加多边形Option，用于显示
        mBaiduMap.addOverlay(polygonOption);


    }

    /**
     * Adds an animated marker that cycles through three icons; period 10 sets the frame-switch
     * interval and zIndex 0 keeps it on the base layer. The title is kept on the marker for the
     * marker click listener.
     */
    private void drawcameras(LatLng point, String name) {

        BitmapDescriptor mka1 = BitmapDescriptorFactory.fromResource(R.drawable.marka);
        BitmapDescriptor mka2 = BitmapDescriptorFactory.fromResource(R.drawable.maka2);
        BitmapDescriptor mka3 = BitmapDescriptorFactory.fromResource(R.drawable.maka3);
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        giflist.add(mka1);
        giflist.add(mka2);
        giflist.add(mka3);


        OverlayOptions option = new MarkerOptions()
                .title(name)
                .position(point)
                .icons(giflist)
                .zIndex(0)
                .period(10);

        mBaiduMap.addOverlay(option);
    }

    /**
     * Adds a text label on a semi-transparent yellow background at the point.
     */
    private void drawName(LatLng point, String text) {
        LatLng llText = point;
        OverlayOptions mTextOptions = new TextOptions()
                .text(text) //文字内容
                .bgColor(0xAAFFFF00) //背景色
                .fontSize(20) //字号
                .fontColor(getResources().getColor(R.color.black))//文字颜色
                .position(llText);
        mBaiduMap.addOverlay(mTextOptions);
    }


    /**
     * Renders each record of one group as a tab labeled with its what value. temp is the selected
     * position, starting at 0; a tap stores the previous selection in beforetemp, rebinds both
     * rows so their colors swap, and calls the listener, which must be set before any tap.
     */
    class MapSurveyAdapter extends RecyclerView.Adapter<MapSurveyAdapter.ViewHolder> {
        private ElectronicNetBarBDMapActivity.OnItemClickListener mOnItemClickListener;
        private JSONArray list;

        public MapSurveyAdapter(JSONArray list) {
            this.list = list;
        }

        public void setOnItemClickListener(ElectronicNetBarBDMapActivity.OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        @Override
        public MapSurveyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_map, parent, false);
            ViewHolder viewHodle = new ViewHolder(view);
            return viewHodle;
        }

        private DecimalFormat dff = new DecimalFormat("#0.00");
        private int temp = 0;
        private int beforetemp = -1;

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Binding errors, such as an element that is not a JSONObject, are swallowed and leave
            // the row as it was.
            try {
                JSONObject jo = (JSONObject) list.get(position);
                holder.maphowmuch.setText(jo.getString("what"));
                if (position == temp) {
                    holder.maphowmuch.setSelected(true);
                    holder.maphowmuch.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    holder.maphowmuch.setSelected(false);
                    holder.maphowmuch.setTextColor(Color.parseColor("#008000"));
                }
                holder.maphowmuch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With tabs 0 to 2 and 0 selected, tapping 2 sets beforetemp 0 and temp 2,
                        // so row 2 turns white and row 0 turns green.
                        beforetemp = temp;
                        temp = position;
                        notifyItemChanged(temp);
                        notifyItemChanged(beforetemp);
                        mOnItemClickListener.setOnItemClickListener(view, position);
                    }
                });
            } catch (Exception e) {

            }

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView maphowmuch;

            public ViewHolder(View itemView) {
                super(itemView);
                maphowmuch = itemView.findViewById(R.id.maphowmuch);
            }
        }

        public void setListData(JSONArray listData) {
            this.list = listData;
        }
    }

    /**
     * Its single method is called on each tab tap with the tapped view and its position.
     */
    interface OnItemClickListener {
        void setOnItemClickListener(View v, int position);
    }

    /**
     * Dispatches by msg.what: -1 toasts msg.obj, 1 and 2 handle own-position updates, 3 draws a
     * route, 29 draws grids and cameras; other codes are ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    Toast.makeText(ElectronicNetBarBDMapActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    //更新自己位置
                    LatLng ll = new LatLng(mCurrentLantitude,
                            mCurrentLongitude);
                    // initData does nothing once the target is known.
                    initData(ll);
                    break;

                case 2:
                    //更新自己位置
                    LatLng ll1 = new LatLng(mCurrentLantitude,
                            mCurrentLongitude);
                    // Case 2 is only posted while mapForBD09 is set, so it can be read here.
                    LatLng ls = new LatLng(mapForBD09.get("lat"), mapForBD09.get("lon"));
                    drawRealtimePoint(ll1, ls);
                    break;

                case 3:
                    try {
                        List<LatLng> points = new ArrayList<LatLng>();
                        // msg.obj is a JSON array of objects with a steps array; each step's path
                        // is a ";"-separated list of "lon,lat" pairs, so b[1] is the latitude.
                        // "116.40,39.90;116.41,39.91" gives (39.90, 116.40) and (39.91, 116.41).
                        // Empty paths are skipped, and any parse error drops the whole route.
                        JSONArray array = JSONObject.parseArray(msg.obj + "");
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            JSONArray array1 = object.getJSONArray("steps");
                            for (int j = 0; j < array1.size(); j++) {
                                JSONObject object1 = array1.getJSONObject(j);
                                String path = object1.getString("path");
                                if (!path.equals("")) {
                                    String[] a = path.split(";");
                                    for (int g = 0; g < a.length; g++) {
                                        String[] b = a[g].split(",");
                                        LatLng p1 = new LatLng(Double.parseDouble(b[1]), Double.parseDouble(b[0]));
                                        points.add(p1);
                                    }
                                }
                            }
                        }
                        // Nothing is drawn when no step had a path.
                        if (points.size() > 0) {
                            drawroute(points);
                        }
                    } catch (Exception e) {

                    }

                    break;


                case 29:

                    try {
                        // Expects grids and cameras arrays; a missing grids array throws before
                        // any camera is drawn, and the catch only logs.
                        JSONObject json = JSONObject.parseObject(msg.obj + "");
                        JSONArray gridsarray = json.getJSONArray("grids");
                        Log.e("qaeqwe", gridsarray + "");

                        if (gridsarray.size() > 0) {
                            for (int i = 0; i < gridsarray.size(); i++) {
                                JSONArray points = gridsarray.getJSONObject(i).getJSONArray("points");
                                if (points.size() > 0) {
                                    final List<LatLng> pointsList = new ArrayList<LatLng>();

                                    for (int j = 0; j < points.size(); j++) {
                                        JSONObject jsonObjects = points.getJSONObject(j);
                                        // This local mapForBD09 shadows the field, so the target
                                        // point is left untouched.
                                        Map<String, Double> mapForBD09 = GCJ02ToWGS84Util.wgs84_bd09(jsonObjects.getDouble("lat"), jsonObjects.getDouble("lon"));
                                        LatLng point = new LatLng(mapForBD09.get("lat"), mapForBD09.get("lon"));
                                        pointsList.add(point);
                                    }
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            drawArea(pointsList);
                                        }
                                    }).start();

                                    // Grids with more than three points get their gridNumber label
                                    // at the bounding-box center: minLon 120.0 and maxLon 120.2
                                    // give 120.1.
                                    if (pointsList.size() > 3) {
                                        double Lon = (gridsarray.getJSONObject(i).getDouble("minLon") + gridsarray.getJSONObject(i).getDouble("maxLon")) / 2;
                                        double lat = (gridsarray.getJSONObject(i).getDouble("minLat") + gridsarray.getJSONObject(i).getDouble("maxLat")) / 2;
                                        Map<String, Double> mapForBD09 = GCJ02ToWGS84Util.wgs84_bd09(lat, Lon);
                                        LatLng point = new LatLng(mapForBD09.get("lat"), mapForBD09.get("lon"));
                                        drawName(point, gridsarray.getJSONObject(i).getString("gridNumber"));
                                    }
                                }
                            }
                        }

                        JSONArray camerasarray = json.getJSONArray("cameras");
                        if (camerasarray.size() > 0) {
                            for (int i = 0; i < camerasarray.size(); i++) {
                                Map<String, Double> mapForBD09 = GCJ02ToWGS84Util.wgs84_bd09(camerasarray.getJSONObject(i).getDouble("lat"), camerasarray.getJSONObject(i).getDouble("lon"));
                                LatLng point = new LatLng(mapForBD09.get("lat"), mapForBD09.get("lon"));
                                Log.d("qwerqwr", camerasarray.getJSONObject(i) + "");
                                // Camera markers get a title joining code, userName, installDate
                                // and taskStatus with "|".
                                drawcameras(point, camerasarray.getJSONObject(i).getString("code") + "|" +
                                        camerasarray.getJSONObject(i).getString("userName") + "|" +
                                        camerasarray.getJSONObject(i).getString("installDate") + "|" +
                                        camerasarray.getJSONObject(i).getString("taskStatus"));

                            }
                        }

                    } catch (Exception e) {
                        Log.e("qaeqwe", "异常");
                    }


                    break;
                default:
                    break;
            }
        }
    }

}
