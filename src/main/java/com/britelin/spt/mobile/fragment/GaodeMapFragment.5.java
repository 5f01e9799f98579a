package com.britelin.spt.mobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.baidu.location.service.Utils;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.Icon;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.InvestigationMonitoringSubmitActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.dialog.LhSelectDateDialog;
import com.britelin.spt.mobile.entity.GPSForm;
import com.britelin.spt.mobile.utils.GPSUtils;
import com.britelin.spt.mobile.utils.JusApplication;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.pointXY;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Map fragment for drawing a navigation line to a target point, showing marker info windows,
 * replaying one user's track for a chosen day, and opening the survey entry screens. mMyHandler is
 * static and must be set before any track query runs, because both the offline and online paths
 * post their results to it.
 */
public class GaodeMapFragment extends SupportMapFragment implements View.OnClickListener, LocationSource, AMap.OnMapClickListener, AMap.OnMarkerClickListener, LhSelectDateDialog.OnSelectDateListener {
    public static Handler mMyHandler;
    private AMap aMap;
    private View contentView;
    private ListView listView1;
    private Activity mActivity;
    private Polyline mPolyline;
    private String mTime;
    private String mToken;
    private Marker navigationMarker;
    private PopupWindow popupWindow;
    private TextView tv_message;
    private List typeList;
    private int isTouch = 0;
    private List<LatLng> DrawaRoadPointsList = new ArrayList<LatLng>();
    private double meter = 0;
    private List<Marker> mRoadMarkers = new ArrayList<Marker>();
    private List<Marker> mAcreageMarkers = new ArrayList<Marker>();
    private List<Marker> list = new ArrayList<>();
    private boolean iso = true;
    private JSONArray warningIds1 = new JSONArray();
    private String user_info = "";
    private String User = "";

    // 画导航线
    private void drawNavigation(LatLng latlng){

        // Needs at least two stored points. Index 1 is the destination, and it is kept across
        // calls while the start point is replaced.
        if(DrawaRoadPointsList.size()>=2){

            LatLng ends = DrawaRoadPointsList.get(1);
            // The distance uses latlng exactly as passed in. Only the start point stored below is
            // converted to GCJ-02.
            meter = GPSUtils.DistanceOfTwoPoints(latlng.latitude,latlng.longitude,
                    ends.latitude,ends.longitude);
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(meter+"米");
             isTouch = 0;
            // The old destination marker is removed before drawPoint adds a new one. drawPoint
            // overwrites navigationMarker without removing anything, so skipping this step would
            // leave stale markers on the map.
            if(navigationMarker!=null){
                navigationMarker.remove();
                navigationMarker = null;
            }

            drawPoint(ends);

            getLocation();

            // gps84_To_Gcj02 takes longitude first and returns x as longitude and y as latitude.
            // LatLng takes latitude first, hence getY() before getX().
            pointXY mPointXY = Utils.gps84_To_Gcj02(latlng.longitude, latlng.latitude);

            DrawaRoadPointsList.clear();
            DrawaRoadPointsList.add(new LatLng(mPointXY.getY(), mPointXY.getX()));
            DrawaRoadPointsList.add(ends);

            if (DrawaRoadPointsList.size() > 1) {
                PolylineOptions PolylineOptions = new PolylineOptions();
                PolylineOptions.addAll(DrawaRoadPointsList);
                PolylineOptions.width(7);
                PolylineOptions.color(getMyActivity().getResources().getColor(R.color.point_color_oranger));
                // The existing line is reused and only its points are replaced, so repeated calls
                // never stack polylines. The width and colour set above only take effect when the
                // line is first created.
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
        // Replaces the navigationMarker reference without removing the previous marker. The caller
        // must remove it first.
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.icon_oranger_point)));
        markerOption.setFlat(true);
        markerOption.position(data);
         navigationMarker = aMap.addMarker(markerOption);
    }


    // 画线上的点
    private void drawLinePoint(LatLng data){
        // Each call adds a new marker and appends it to mRoadMarkers. Nothing here removes it.
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.icon_oranger_point)));
        markerOption.setFlat(true);
        markerOption.position(data);
        Marker marker = aMap.addMarker(markerOption);
        mRoadMarkers.add(marker);
    }

    // 画面积上的点
    private void drawAcreagePoint(LatLng data){
        // Same as drawLinePoint, but the marker is collected in mAcreageMarkers.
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
        if (aMap != null) {
            String string = marker.getTitle();
            // Online-user markers carry the user's name after the first ':' in their title. A
            // title without ':' would make a[1] throw.
            if (string != null && string.indexOf("当前在线人员") != -1) {
                String[] a = string.split(":");

                // Looks up the server id for that name among warningIds1. When no entry matches,
                // user_info keeps its previous value.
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
                // Any other marker toggles its info window. A second click hides it and disables
                // it again.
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

        // Returning false leaves the click unconsumed, so the map's default marker handling still
        // runs.
        return false;
    }



    /**
     * month is zero-based, hence month+1. mTime is not zero-padded: month 2, day 5 gives
     * "...-3-5".
     */
    @Override
    public void onSelectDate(int year, int month, int day, long date,int id) {
        mTime = year+"-"+(month+1)+"-"+day;

        // The database query and network call run off the UI thread. Toasts are posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String isLogins = mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                        .getString("login_status", "");
                // Falls back to local data when the stored login status is "离线" or there is no
                // network connection.
                if(isLogins.equals("离线") || !NetworkUtils.isNetworkConnected(mActivity)){
                    // 离线时从本地数据库读取当天的轨迹点
                    if (!user_info.equals("")) {
                        String mTimes;
                        // The local query needs the zero-padded form: month 2, day 5 gives
                        // "...-03-05". The "%" on both sides matches any stored time containing
                        // that date.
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
                        // "time desc" returns the newest point first.
                        List<GPSForm> gpsForms = DataSupport.where("user_id = ? and time like ?"
                                ,user_info,"%"+mTimes+"%")
                                .order("time desc")
                                .find(GPSForm.class);
                        StringBuilder mStringBuilder = new StringBuilder();
                        mStringBuilder.append("[");
                        String local;
                        // Builds a JSON array of [longitude, latitude] pairs in GCJ-02. With no
                        // rows the result is "[]", which parses to an empty array.
                        for(int i=0;i<gpsForms.size();i++){
                            pointXY mPointXY = Utils.gps84_To_Gcj02(gpsForms.get(i).getLongitude(), gpsForms.get(i).getLatitude());
                            local = "["+mPointXY.getX()+","+mPointXY.getY()+"]";
                            if(i!=0){
                                mStringBuilder.append(",");
                            }
                            mStringBuilder.append(local);
                        }
                        mStringBuilder.append("]");

                        JSONArray mJSONArray = JSON.parseArray(mStringBuilder.toString());

                        Message message = new Message();
                        // 25 is the message code the handler receives for the locally built track.
                        // The online path posts through NetworkUtils.getGPSList instead.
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
        // Each call inflates a new view and builds a new popup. This method does not show it.
        contentView = LayoutInflater.from(getMyActivity()).inflate(R.layout.survey_pop, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true);
        // A background drawable is set so that touching outside the popup dismisses it. Older
        // platform versions ignore setOutsideTouchable without one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);// 设置非PopupWindow区域可触摸
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);


        typeList = new ArrayList();

        // These labels must match the strings compared in AdjustTheActivity exactly. An item whose
        // text matches no branch opens nothing.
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
        // Every branch sets the same extras. Only title, taskType, path and the icon entries
        // differ, and the other extras are passed as empty strings. The icons are handed over
        // through the static JusApplication.mData rather than the intent, and they are replaced on
        // every selection before startActivity.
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


}
