package com.britelin.spt.mobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.DataManagementActivity;
import com.britelin.spt.mobile.adapter.CallWarningAdapter;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.dialog.LhSelectDateDialog;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.utils.AMapUtil;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SharePreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GaodeMapFragment extends SupportMapFragment implements View.OnClickListener, LocationSource, AMap.OnMapClickListener, AMap.OnMarkerClickListener, LhSelectDateDialog.OnSelectDateListener {

    /**
     * This is static, so every instance shares one handler; each call to initData replaces it.
     */
    public static Handler mMyHandler;

    private AMap aMap;
    private MyLocationStyle myLocationStyle;
    private TextView iv_poygon, btn_patrol_task, btn_prevent_fire, btn_center, btn_switch, btn_enlarge, btn_narrow,
            btn_navigation, btn_call_warning, btn_measure, btn_close_measure, btn_event, btn_route, btn_close_route;
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;
    private MapView mapView;
    private Activity mActivity;
    private float satelliteMaxLevel = 15f;
    private float normalMaxLevel = 0;
    private LatLng mCenterPoint;
    private TimerTask task;
    private Activity statiContext;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption clientOption;
    private SharedPreferences preferences;
    private String staffId, flyHand, mToken, permissionType, user_info = "", doitdata;
    private String isShowGridType = "N", totalDistance = "0";
    private List<Marker> list = new ArrayList<>();

    private String login_status;

    private HashMap<Integer, Boolean> mStatus = new HashMap<>();

    private CallWarningAdapter mCallWarningAdapter;

    private String warnType = "火情";
    private List<JSONObject> mWarningData = new ArrayList<>();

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
                if (null != uploadFiles) {
                    Uri result = data == null ? null : Uri.fromFile(new File(data.getStringExtra("result")));
                    // The multi-file callback is answered and cleared only when a path came back;
                    // with no data it stays pending.
                    if (null != result) {
                        uploadFiles.onReceiveValue(new Uri[]{result});
                        uploadFiles = null;
                    }
                }
            } else if (mActivity.RESULT_CANCELED == resultCode) {
                if (null != uploadFile) {
                    uploadFile.onReceiveValue(null);
                    uploadFile = null;
                }
            }
        } else if (resultCode == 2) {
            doitdata = data.getStringExtra("data");
            doit();
        }
    }

    private void openFileChooseProcess() {
        Intent i = new Intent(getMyActivity(), DataManagementActivity.class);
        startActivityForResult(i, 0);
    }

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


        // mStatus keys are list positions. Only position 0 starts selected, which matches the "火情"
        // default of warnType.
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
                // Tapping the item that is already selected does nothing. Otherwise every flag is
                // cleared and only the tapped one is set, so exactly one type stays selected.
                if (!mStatus.get(position)) {
                    for (int i = 0; i < mStatus.size(); i++) {
                        mStatus.put(i, false);
                    }
                    mStatus.put(position, true);
                    mCallWarningAdapter.setClickRadio(mStatus);
                    mCallWarningAdapter.notifyDataSetChanged();
                    // These cases must follow the order of initWarningData; a new entry there
                    // needs a case here, or warnType keeps its old value.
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

    private void initWarningMarker() {
        try {
            SharedPreferences preferences = mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            // Warnings are fetched only when the stored status is not "离线". Any failure is dropped
            // and leaves no markers.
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
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        btn_close_route.setOnClickListener(this);
    }

    private void initData() {
        // This must run before anything that posts to mMyHandler, such as the warning fetch or the
        // polling timer.
        mMyHandler = new MyHandler();
        preferences = getMyActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        staffId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        // Missing keys come back as empty strings, not null.
        totalDistance = preferences.getString("totalDistance", "");
        isShowGridType = preferences.getString("isShowGridType", "");
        login_status = preferences.getString("login_status", "");
        permissionType = preferences.getString("permissionType", "");
        flyHand = preferences.getString("flyHand", "");
        // The patrol-task button appears only when a task id is stored; otherwise it keeps its
        // layout visibility.
        if (!TextUtils.isEmpty(SharePreferenceUtils.getTaskID(getMyActivity()))) {
            btn_patrol_task.setVisibility(View.VISIBLE);
        }
        GPSService.setPointList();
    }

    public void setPointList() {
        // Points are requested only for users whose permission text contains "巡护" and who have a
        // staff id.
        if (permissionType.indexOf("巡护") != -1 && !TextUtils.isEmpty(staffId)) {
            NetworkUtils.getStatusPoints(staffId, statiContext.getResources().getString(R.string.web_server_url), mMyHandler, mToken);
        }
    }

    private void initMap() {
        aMap = mapView.getMap();
        // Saves the library's normal zoom ceiling before capping satellite view at 15, so the cap
        // can be lifted when the map type changes back.
        normalMaxLevel = aMap.getMaxZoomLevel();
        aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        aMap.setMaxZoomLevel(satelliteMaxLevel);
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        myLocationStyle.radiusFillColor(getMyActivity().getResources().getColor(R.color.transparent));
        myLocationStyle.strokeColor(getMyActivity().getResources().getColor(R.color.transparent));
        myLocationStyle.showMyLocation(false);
        // The location refresh interval is in milliseconds: 5000 means every 5 s.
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
            double latitude = Double.valueOf(centrePoint.get(0).getValA());
            double longitude = Double.valueOf(centrePoint.get(0).getVal());
            // The first config row stores latitude in valA and longitude in val. The camera moves
            // only when both parse and are positive; an empty list or a bad number throws and
            // leaves the camera where it was.
            if (longitude > 0&&latitude>0) {
                mCenterPoint = new LatLng(latitude,longitude);
                aMap.animateCamera(CameraUpdateFactory.newLatLng(mCenterPoint));
            }
        } catch (Exception e) {
        }
        // Polling starts only when the online status is set and control_pictures is not "36".
        if (!getResources().getString(R.string.control_pictures).equals("36") && login_status.equals("在线")) {
            task = new TimerTask() {
                @Override
                public void run() {
                    if (NetworkUtils.isNetworkConnected(getMyActivity())) {
                        Log.e("log123", "20秒刷新一次");
                        NetworkUtils.getFindCurrentData(DefineDBTools.getUrl(getMyActivity(), "host"), staffId, mMyHandler, mToken);
                    } else {
                        // A message with what = -1 carries user-facing text for the handler to
                        // show.
                        Message i = new Message();
                        i.what = -1;
                        i.obj = "网络不可用，请检查网络是否打开";
                        mMyHandler.sendMessage(i);
                    }
                }
            };
            Timer timer = new Timer();
            // The first run has no delay, then it repeats every 20000 ms (20 s). It runs on the
            // timer thread, so results go back through mMyHandler rather than touching views here.
            timer.schedule(task, 0, 20000);
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        // The client is built once per activation. deactivate destroys it and sets it to null, so
        // the next activate builds a fresh one.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getActivity());
            clientOption = new AMapLocationClientOption();
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            clientOption.setOnceLocationLatest(true);
            locationClient.setLocationOption(clientOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;

    }

    private void showSelectDateDialog() {
        int cyear, cmonth, cday, chour, cminute;
        final Calendar c = Calendar.getInstance();
        cyear = c.get(Calendar.YEAR);
        // Calendar months are zero-based, so January arrives as 0.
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
     * Input is a JSON array of pairs. For example, "[[120.1,30.2]]" gives one LatLng(30.2, 120.1).
     * Empty inner arrays are skipped, and an empty outer array gives an empty list.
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

    private void setUpMap(List<LatLng> listLatLng) {
        if (listLatLng.size() > 0) {
            // Clears every overlay first, so only this route stays drawn.
            aMap.clear(true);
            // The camera centres on the first point at zoom 15, which is also the satellite zoom
            // cap.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(listLatLng.get(0), 15));
            aMap.addPolyline((new PolylineOptions()).addAll(listLatLng).width(10).setDottedLine(false).geodesic(true).color(getMyActivity().getResources().getColor(R.color.point_color_oranger)));
            LatLonPoint endpoint = new LatLonPoint(listLatLng.get(listLatLng.size() - 1).latitude, listLatLng.get(listLatLng.size() - 1).longitude);
            aMap.addMarker(new MarkerOptions().position(AMapUtil.convertToLatLng(endpoint)).icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
            LatLonPoint startPoint = new LatLonPoint(listLatLng.get(0).latitude, listLatLng.get(0).longitude);
            aMap.addMarker(new MarkerOptions().position(AMapUtil.convertToLatLng(startPoint)).icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));

        } else {
            // An empty list draws nothing and only shows a toast.
            Toast.makeText(mActivity, "没有坐标点", Toast.LENGTH_LONG).show();
        }
    }

    private void setUpMaps(List<LatLng> listLatLng) {
        // Unlike setUpMap, this does not clear the map, so the new line is drawn over existing
        // overlays.
        if (listLatLng.size() > 0) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(listLatLng.get(0), 15));
            aMap.addPolyline((new PolylineOptions()).addAll(listLatLng).width(10).setDottedLine(false).geodesic(true).color(getMyActivity().getResources().getColor(R.color.point_color_oranger)));
            LatLonPoint endpoint = new LatLonPoint(listLatLng.get(listLatLng.size() - 1).latitude, listLatLng.get(listLatLng.size() - 1).longitude);
        }
    }
}
