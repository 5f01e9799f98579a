package com.britelin.spt.mobile.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.baidu.location.service.Utils;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.CallWarningActivity;
import com.britelin.spt.mobile.activity.CollectionTask.CollectionTaskActivity;
import com.britelin.spt.mobile.activity.EdilonlatGotoActivity;
import com.britelin.spt.mobile.activity.Fire.FireEventsReportedActivity;
import com.britelin.spt.mobile.activity.NewEventActivity;
import com.britelin.spt.mobile.activity.PopulationSurveActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.ApplyFlight.FlyApplyActivity;
import com.britelin.spt.mobile.activity.sssActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.dialog.LhSelectDateDialog;
import com.britelin.spt.mobile.utils.GPSUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.pointXY;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Map screen that switches map type, zooms and recenters on the device fix, draws a straight
 * navigation line to a tapped point, and measures path length or polygon area from taps. Only one
 * of navigation and measuring can be active at a time.
 */
public class GaodeMapFragment extends SupportMapFragment implements View.OnClickListener, LocationSource, AMap.OnMapClickListener,AMap.OnMarkerClickListener ,LhSelectDateDialog.OnSelectDateListener{
    /**
     * 0 or 1. At 1, the current location is redrawn together with the navigation line on zoom and
     * recenter.
     */
    private int isNavigation = 0;//是否开启导航
    /**
     * 1 means the next map tap picks the navigation target. It drops back to 0 once a target has
     * been drawn.
     */
    private int isTouch = 0;
    /**
     * 1 while taps extend a measured path.
     */
    private int isDrawaRoad = 0;
    /**
     * 1 while taps add corners to a measured area.
     */
    private int isDrawaAcreage = 0;
    /**
     * Navigation distance, or the running path length in metres.
     */
    private double meter = 0.0;
    private double acreage = 0.0;
    /**
     * Six decimal places, e.g. 120.5 becomes "120.500000".
     */
    private DecimalFormat df = new DecimalFormat("#.000000");
    private boolean isPause = false;
    private String user_info = "";
    private String User = "";
    private int typeID;
    private double x;
    private double y;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_switch://切换地图
                try {
                    // Leaving satellite restores the normal zoom cap. Entering it lowers the cap
                    // to satelliteMaxLevel if the current cap is higher.
                    if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {//当前是卫星地图
                        aMap.setMapType(AMap.MAP_TYPE_NORMAL);//切换正常地图
                        aMap.setMaxZoomLevel(normalMaxLevel);
                    } else {
                        aMap.setMapType(AMap.MAP_TYPE_SATELLITE);//切换卫星地图
                        if (aMap.getMaxZoomLevel() > satelliteMaxLevel) {//当前地图的最大缩放等级大于设置的值，就设置新的等级
                            // The camera is moved to the fix before the cap is lowered, so the
                            // view ends up centred on the user rather than just clamped in place.
                            getLocation();
                            // Only positive latitude and longitude count as a fix. 0.0 means no
                            // location has arrived yet.
                            if (mLatitude > 0 && mLongitude > 0) {
                                // Takes longitude first. The result holds longitude in X and
                                // latitude in Y, which is why LatLng is built as (Y, X).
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
                // Navigation cannot start while a path is being measured.
                if (isDrawaRoad == 1) {
                    Toast.makeText(getMyActivity(), "请先结束测量", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isNavigation == 0) {
                    isNavigation = 1;
                    isTouch = 1;
                    Toast.makeText(getMyActivity(), "开启导航模式，请选择目的地", Toast.LENGTH_SHORT).show();
                    btn_navigation.setBackground(getMyActivity().getResources().getDrawable(R.drawable.icon_navigation));
                } else {
                    // Turning navigation off removes its line and target marker and empties the
                    // shared point list, so the next session starts clean.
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
                    // Zooms in one level only while below the current cap. The fix marker and,
                    // when navigating, the line from the new position are redrawn.
                    if (aMap.getMaxZoomLevel() > aMap.getCameraPosition().zoom) {
                        aMap.animateCamera(CameraUpdateFactory.zoomTo(aMap.getCameraPosition().zoom + 1));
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
            case R.id.btn_narrow://地图缩小
                try {
                    getLocation();
                    // Zooms out one level only while above the minimum level.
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
                // Ignored while the measure button is hidden, i.e. while a measurement is already
                // running.
                if (btn_measure.getVisibility() != View.GONE) {
                if (isNavigation == 1) {
                    Toast.makeText(getMyActivity(), "请先结束导航", Toast.LENGTH_SHORT).show();
                    return;
                }
                showMeasure();
                }
                break;
            case R.id.btn_close_measure:
                // Ends any measurement. Both point lists, the line, the polygon and every vertex
                // marker are removed from the map, and the button state is restored.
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
                        // Each marker is taken off the map before the list itself is cleared.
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
                if (mLatLng != null) {
                    aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mLatLng, aMap.getCameraPosition().zoom, 0, 0)));
                }
                break;
            case R.id.btn_address: {
                // x and y are GCJ-02 map coordinates. They are converted back to WGS-84 before
                // being sent, and the answer arrives on mMyHandler.
                pointXY mPointXY = Utils.gcj02_To_Gps84(x, y);
                NetworkUtils.getIsInAccurateArea(DefineDBTools.getUrl(getMyActivity(), "host"), mPointXY.getX(), mPointXY.getY(), GaodeMapFragment.mMyHandler, mToken);
                break;
            }
            case R.id.btn_route:
                User = "";
                // The user id is reread on every press, so a different login is picked up.
                user_info = mActivity.getSharedPreferences("user_info", 0).getString("user_id", "");
                showSelectDateDialog();
                break;
            case R.id.btn_call_warning:
                String loginStatus = mActivity.getSharedPreferences("user_info", 0).getString("login_status", "");
                // Offline logins cannot raise a warning or report an event.
                if (loginStatus.equals("离线")) {
                    Toast.makeText(mActivity, "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(getMyActivity(), CallWarningActivity.class));
                }
                break;
            case R.id.btn_event:
                String loginStatus1 = mActivity.getSharedPreferences("user_info", 0).getString("login_status", "");
                if (loginStatus1.equals("离线")) {
                    Toast.makeText(mActivity, "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                } else {
                    // Type 10 opens the population survey. Every other type opens a new event.
                    // Both open in write mode.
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
                // Request code 2 identifies the coordinate-goto result.
                startActivityForResult(lonandlateditgoto, 2);
                break;
            case R.id.btn_luy:
                startActivity(new Intent(getContext(), sssActivity.class));
                break;
            case R.id.btn_close_route:
                btn_close_route.setVisibility(View.GONE);
                // Clears the route layer drawn through appInterface.
                appInterface.removeLayer();//移除地图上的图层
                break;
        }
    }

    private Activity mActivity;
    private Dialog mDialog;
    private MapView mapView;
    private AMap aMap;
    private TextView btn_measure;
    private TextView btn_close_measure;
    private TextView btn_navigation;
    private TextView btn_close_route;
    private float satelliteMaxLevel = 15;
    private float normalMaxLevel = 0;
    private Marker navigationMarker;
    private Marker mLocationPointMarker;
    private LatLng mLatLng;
    private String mToken;
    private TextView tv_message;
    private double mLongitude = 0.0, mLatitude = 0.0;
    private List<LatLng> DrawaRoadPointsList = new ArrayList<>();
    private List<Marker> mRoadMarkers = new ArrayList<>();
    private List<LatLng> DrawaAcreagePointsList = new ArrayList<>();
    private List<Marker> mAcreageMarkers = new ArrayList<>();
    private Polyline mPolyline;
    private Polygon mPolygon;
    private List<Marker> list = new ArrayList();
    private boolean iso = true;
    private List<Marker> warningMarkers = new ArrayList<>();
    private JSONArray warningIds = new JSONArray();
    private List<Marker> warningMarkers1 = new ArrayList<>();
    private JSONArray warningIds1 = new JSONArray();
    public static Handler mMyHandler;
    private TimerTask task;
    public static AppInterface appInterface;

    /**
     * Replaces the single own-location marker. Its title and snippet show the longitude and
     * latitude to six decimals.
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
     * Adds one alarm marker. warningMarkers and warningIds are appended together, so the same
     * index refers to the same alarm. Points whose converted longitude is not positive are
     * dropped.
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
     * Plots only people whose condition is online. Coordinates given as the strings "0" or "0.0"
     * are skipped. Markers and their source objects are kept at matching indexes.
     */
    private void setCurrentNumberOfPeopleOnline(JSONObject object) {
        if (object != null) {
            if (object.getString("condition").equals("在线")) {//只显示在线人员
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_location_online_qt)));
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
        // Stored here so that getMyActivity works even when getActivity would not. It stays null
        // before attach.
        mActivity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // On return, the current fix is posted to the handler as message 20. Nothing is sent if
        // there is no fix or the handler has been cleared.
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
        // Stops location updates while the screen is not visible.
        deactivate();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Pairs with the receiver registration. It must run exactly once per registration.
        getMyActivity().unregisterReceiver(locationReceiver);
        if (mMyHandler != null) {
            // The static handler is cleared so later onResume posts are skipped.
            mMyHandler = null;
        }
        if (task != null) {
            task.cancel();
        }
        isPause = true;
    }

    public Activity getMyActivity() {
        return mActivity;
    }

    @Override
    public void onMapClick(LatLng currentLatLng) {
        // A tap first hides and disables the info windows of markers in list. When iso is false,
        // one tap skips the hiding and only resets iso to true.
        if (aMap != null && list.size() > 0 && iso) {
            for (int j = 0; j < list.size(); j++) {
                Marker marker = list.get(j);
                marker.hideInfoWindow();
                marker.setInfoWindowEnable(false);
            }
        } else {
            iso = true;
        }
        // Navigation takes priority over measuring. Only one branch runs per tap.
        if (isTouch == 1) {
            getLocation();
            // Below 1 degree, either coordinate is treated as having no fix, both for the device
            // and for the tapped point.
            if (mLatitude < 1 || mLongitude < 1 || currentLatLng.latitude < 1 || currentLatLng.longitude < 1) {
                Toast.makeText(getMyActivity(), "当前位置未获取成功，请前往宽阔地区", Toast.LENGTH_SHORT).show();
            } else {
                // Straight-line distance from the device fix to the tapped point.
                meter = GPSUtils.DistanceOfTwoPoints(mLatitude, mLongitude, currentLatLng.latitude, currentLatLng.longitude);
                tv_message.setVisibility(View.VISIBLE);
                tv_message.setText(meter + "米");
                // Cleared right away so that only this tap sets the target. Later taps fall
                // through to the other branches, which stay inactive during navigation.
                isTouch = 0;
                drawPoint(currentLatLng);//绘制点
                getLocation();
                pointXY mPointXY = Utils.gps84_To_Gcj02(mLongitude, mLatitude);//获取当前位置点
                // The line always has exactly two points: the converted own position, then the
                // target.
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
            // Each tap adds a vertex. The line is created once and then has its points replaced.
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
                // Only the newest segment is added. For example, taps A, B and C give |AB| + |BC|,
                // so the total never has to be recomputed.
                meter += AMapUtils.calculateLineDistance(DrawaRoadPointsList.get(DrawaRoadPointsList.size() - 2), DrawaRoadPointsList.get(DrawaRoadPointsList.size() - 1));
                tv_message.setVisibility(View.VISIBLE);
                tv_message.setText(meter + "米");
            }
        } else if (isDrawaAcreage == 1) {
            // Area is recalculated from all corners on every tap. The polygon itself is drawn only
            // from the third corner on.
            DrawaAcreagePointsList.add(currentLatLng);
            drawAcreagePoint(currentLatLng);
            if (DrawaAcreagePointsList.size() > 2) {//设置至少三个点才绘制多边形
                PolygonOptions polygonOptions = new PolygonOptions();//需要多个点画多边形
                for (int i = 0; i < DrawaAcreagePointsList.size(); i++) {
                    polygonOptions.add(DrawaAcreagePointsList.get(i));//使用循环添加多个点
                }
                polygonOptions.strokeColor(getResources().getColor(R.color.polygon_stroke));//设置多边形的边框颜色
                polygonOptions.strokeWidth(4);//设置多边形边框的宽
                polygonOptions.fillColor(getResources().getColor(R.color.fade_white_5f));//设置多边形的填充色
                if (mPolygon != null) {
                    // The existing polygon has its points replaced rather than a new one being
                    // added on each tap.
                    mPolygon.setPoints(DrawaAcreagePointsList);
                } else {
                    mPolygon = aMap.addPolygon(polygonOptions);
                }
            }
            acreage = AMapUtils.calculateArea(DrawaAcreagePointsList);
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(acreage + "平方米");
        }
    }
}
