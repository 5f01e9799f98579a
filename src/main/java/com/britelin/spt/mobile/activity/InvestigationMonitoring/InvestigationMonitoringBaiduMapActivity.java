/*
 * Shows a monitoring task's sample area on a satellite Baidu map and opens a survey-entry screen
 * for the grid cell the user taps. The task JSON arrives on the launching intent. Its outer
 * boundary and each cell polygon are built from lat/lon pairs passed through
 * GCJ02ToWGS84Util.wgs84_bd09, drawn by drawArea on worker threads, and labelled by drawName on
 * the main thread. drawArea fills polygonMap, aliasname and nameMap, while drawName fills the
 * status map; a map tap reads all four to pick the cell and its status. A static Handler lets
 * other code close the screen, and the map view is driven by the activity lifecycle.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.utils.GCJ02ToWGS84Util;
import com.britelin.spt.mobile.utils.JusApplication;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for one monitoring task: it supplies its layout and setup through the BaseActivity
 * overrides getContentView and initFindView, and forwards pause, resume and destroy to the map
 * view.
 */
public class InvestigationMonitoringBaiduMapActivity extends BaseActivity {

    /**
     * Map controller taken from mContentTMV; every overlay and listener in this class is added
     * through it.
     */
    private BaiduMap mBaiduMap;
    private TextureMapView mContentTMV;
    /**
     * Static so a message can reach the open screen from other code. Each new instance replaces it
     * in initFindView, and onDestroy clears it only for the instance that owns it.
     */
    public static Handler mHandler;      //得到Handler句柄
    private String montiorTaskId;
    private String taskType = "";
    /**
     * Task object parsed from the "data" extra; besides setup, the tap check reads animalList and
     * plantList from it on every matching tap.
     */
    private JSONObject data;
    private TextView centertv;
    /**
     * Scratch reference shared by both drawArea overloads' caller and the tap check; it holds the
     * last cell drawn or the last cell tested.
     */
    private Polygon polygon;
    /**
     * Last tapped point, written by the map click listener just before
     * DetermineIfThePointIsOnTheSurface reads it; it stays 0.0 only until the first tap.
     */
    private double latitude = 0.0;//初始化经纬度
    private double longitude = 0.0;//初始化经纬度
    private boolean polygonContainsPoint;
    /**
     * Keyed by gridId; a repeated gridId replaces the earlier polygon here, while aliasname still
     * gains a second entry for it.
     */
    private Map<String, Polygon> polygonMap = new HashMap<>();//保存绘制的面
    /**
     * gridId to cell name, sent to the submit screen as the "name" extra.
     */
    private Map<String, String> nameMap = new HashMap<>();//保存名称
    /**
     * Grid ids in the order the drawArea threads finished; this order decides which containing
     * cell is tested first.
     */
    private List<String> aliasname = new ArrayList<>();//保存追加的名
    /**
     * Grid ids of cells that contained a tap, appended on each match; entries accumulate across
     * taps.
     */
    List<String> areas = new ArrayList<>();
    /**
     * After a tap it holds the last grid id tested, which is the matched cell at the moment a
     * screen is opened.
     */
    String nameId = "";//当前检查的名
    /**
     * Raw gridId-to-status map filled by drawName; the tap check reads it through string
     * concatenation, so a stored "1" comes back as "1".
     */
    private Map map = new HashMap();
    /**
     * Failure dialog; each initFailureDialog call builds a new one, and the fields below point
     * into the latest instance.
     */
    private Dialog mSyenDialog1;
    private TextView mSyenMessage1;
    private TextView mSyenOk1;
    private TextView fireedplain1;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.investigationmonitoractivity_baidu_map, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("调查监测");
        mMenuTwoTV.setVisibility(View.GONE);
        // Not used to draw anything here; it is only passed on to the submit screen as the
        // "montiorTaskId" extra.
        montiorTaskId = getIntent().getStringExtra("montiorTaskId");
        mContentTMV = (TextureMapView) findViewById(R.id.tmv_content);
        mBaiduMap = mContentTMV.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);//设置地图为“卫星”图层。
        // Only the map view's child at index 1 is checked; it is hidden when it is an ImageView or
        // ZoomControls, and any other view there stays visible.
        View child = mContentTMV.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            //隐藏缩放控件或logo
            child.setVisibility(View.INVISIBLE);
        }
        //初始化handle方法
        mHandler = new MyHandler();
        //添加地图点击监听器，注意：添加设置监听时应该在初始化百度地图之后，否则无效
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }

            @Override
            public void onMapClick(LatLng latLng) {

                Log.e("test", "ditu d zuobiao is -->" + latLng.latitude + "," + latLng.longitude);
                // The tapped coordinates are kept in fields because
                // DetermineIfThePointIsOnTheSurface takes no arguments.
                latitude = latLng.latitude;//获取纬度值
                longitude = latLng.longitude;//获取经度值
                DetermineIfThePointIsOnTheSurface();//判断这个点（即点击地图的点）是否在大面上
            }
        });
        // Whole task object; status, remark, sampleName, sampleType, pointsBig and list are all
        // read from it below.
        data = JSON.parseObject(getIntent().getStringExtra("data"));
        taskType = data.getString("taskType");
        // A task with status "2" first shows its remark in the failure dialog; the map is still
        // drawn after that.
        if (data.getString("status").equals("2")) {
            initFailureDialog(data.getString("remark"));
        }
        ((TextView) findViewById(R.id.name)).setText(data.getString("sampleName"));
        final String sampleType = data.getString("sampleType");
        // Only these two sample types draw anything; for any other type the screen shows just the
        // sample name.
        if ((sampleType.equals("样方") || sampleType.equals("网格"))) {
            // pointsBig is a JSON string holding the outer boundary; when it is missing or empty,
            // no cell is drawn and a toast is shown instead.
            final JSONArray pointsBig = JSON.parseArray(data.getString("pointsBig"));
            if (pointsBig != null && pointsBig.size() > 0){
                List<LatLng> pointsList = new ArrayList<>();//定义该点夹角的点
                for (int j = 0; j < pointsBig.size(); j++) {
                    JSONObject jsonObjects = pointsBig.getJSONObject(j);
                    // Each vertex's lat and lon go through wgs84_bd09, and the returned map is
                    // read by its "lat" and "lon" keys to build the map point.
                    Map<String,Double> mapForBD09 = GCJ02ToWGS84Util.wgs84_bd09(jsonObjects.getDouble("lat"),jsonObjects.getDouble("lon"));
                    LatLng point = new LatLng(mapForBD09.get("lat"), mapForBD09.get("lon"));
                    pointsList.add(point);
                }
                // The outline is drawn on a new thread and gets no entry in polygonMap, so taps
                // never match it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        drawArea(pointsList);
                    }
                }).start();
                // Cell list; each element carries gridId, name, status, points and centerPoints,
                // which the loop below reads.
                final JSONArray list = JSON.parseArray(data.getString("list"));
                if (list.size() > 0) {
                    // This local shadows the data field: inside this block data is the first cell,
                    // and it is used only to centre the camera.
                    JSONObject data = list.getJSONObject(0);
                    JSONArray points = JSON.parseArray(data.getString("points"));
                    if (points.size() > 0) {
                        //定义一个点
                        JSONObject jsonObjects = points.getJSONObject(0);
                        Map<String,Double> mapForBD09 = GCJ02ToWGS84Util.wgs84_bd09(jsonObjects.getDouble("lat"),jsonObjects.getDouble("lon"));
                        LatLng cenpt = new LatLng(mapForBD09.get("lat"), mapForBD09.get("lon"));
                        // Centres on the first vertex of the first cell at zoom 17; if that cell
                        // has no points, the camera keeps its default position.
                        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(cenpt).zoom(17f).build());
                        mBaiduMap.setMapStatus(mMapStatusUpdate);
                    }
                    // Cells whose points array is empty are skipped entirely, so they get no
                    // polygon, no label and no status in map.
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject data1 = list.getJSONObject(i);
                        JSONArray points1 = JSON.parseArray(data1.getString("points"));
                        if (points1.size() > 0) {
                            List<LatLng> pointsLists = new ArrayList<>();//定义该点夹角的点
                            // Vertices keep their JSON order, which fixes the polygon's outline
                            // and what the containment test treats as inside.
                            for (int j = 0; j < points1.size(); j++) {
                                JSONObject jsonObjects1 = points1.getJSONObject(j);
                                Map<String,Double> mapForBD09_1 = GCJ02ToWGS84Util.wgs84_bd09(jsonObjects1.getDouble("lat"),jsonObjects1.getDouble("lon"));
                                LatLng point = new LatLng(mapForBD09_1.get("lat"), mapForBD09_1.get("lon"));
                                pointsLists.add(point);
                            }
                            // These threads may finish in any order, so the order of aliasname
                            // need not match the order of list.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    drawArea(pointsLists, data1, data1.getString("gridId"),data1.getString("name"));
                                }
                            }).start();

                            // Label position comes from the first centre point only; a cell
                            // without centerPoints is still drawn but gets no label and no status
                            // in map.
                            JSONArray centerPoints = JSON.parseArray(list.getJSONObject(i).getString("centerPoints"));
                            if (centerPoints.size() > 0) {
                                JSONObject points2 = centerPoints.getJSONObject(0);
                                double Lon = points2.getDouble("lon");
                                double lat = points2.getDouble("lat");
                                Map<String,Double> mapForBD09_2 = GCJ02ToWGS84Util.wgs84_bd09(lat,Lon);
                                LatLng point = new LatLng(mapForBD09_2.get("lat"), mapForBD09_2.get("lon"));
                                // Status is stored here by drawName on the main thread, while the
                                // polygon for the same gridId is stored by the worker thread
                                // started above.
                                drawName(point, list.getJSONObject(i).getString("name"), list.getJSONObject(i).getString("status"), data1.getString("gridId"));
                            }
                        }
                    }
                }
            }else {
                // Reached when pointsBig is null or empty.
                Toast.makeText(this, "样地数据异常,请联系管理员", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 判断点击的这个点是否在某个面上。
     *
     */
    public synchronized void DetermineIfThePointIsOnTheSurface() {
        if (nameId.equals("")) {
            nameId = "";
        }
        // Tests each drawn cell in aliasname order against the tapped point. The loop does not
        // stop after a match, so every containing cell is handled in turn, unless one of them has
        // status "0", which returns at once.
        for (int i = 0; i < aliasname.size(); i++) {
            nameId = aliasname.get(i);
            Log.e("aaa", "检查的别名是：" + nameId);
            // polygonMap.get returns the latest polygon stored for that gridId.
            polygon = polygonMap.get(nameId);
            String s = polygon.getPoints().toString();
            Log.e("aaa", "sssss---->" + s);
            // The tap is tested against the polygon's vertex list. Example: a square cell with
            // corners at (30.0, 120.0) and (30.1, 120.1) contains a tap at (30.05, 120.05), so
            // that gridId is handled.
            polygonContainsPoint = SpatialRelationUtil.isPolygonContainsPoint(polygon.getPoints(), new LatLng(latitude, longitude));
            if (polygonContainsPoint) {
                areas.add(nameId);
                String status = "0";
                // If map is empty, no cell was labelled and every tapped cell keeps status "0". If
                // map is non-empty but lacks this gridId, map.get returns null and the
                // concatenation gives the text "null", which is not "0", so the task-type branch
                // still runs.
                if (map != null && map.size() > 0) {
                    status = map.get(nameId) + "";
                }
                // Status "0" cells, drawn transparent, open nothing; returning here also skips any
                // later cell in aliasname.
                if (status.equals("0")) {
                    Toast.makeText(this, "该区域不需要调查监测", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each task type opens the same submit screen with its own title, API path and
                // entry list. taskType "humanity" and any unknown type open nothing.
                if (taskType.equals("animal")) {
                    Intent intent = new Intent(this, InvestigationMonitoringSubmitActivity.class);
                    intent.putExtra("title", "动物调查监测");
                    intent.putExtra("animalList", data.getString("animalList"));
                    intent.putExtra("plantList", data.getString("plantList"));
                    intent.putExtra("taskType", "animal");
                    intent.putExtra("status", status);
                    intent.putExtra("name", nameMap.get(nameId));
                    intent.putExtra("gridId", nameId);
                    intent.putExtra("montiorTaskId", montiorTaskId);
                    intent.putExtra("path", "/api/monitor/getMonitorSurveyList");
                    // Each Icon holds an image resource, a label, a class-name string, a record
                    // label and a key. The list goes into the static JusApplication.mData instead
                    // of onto the intent, and each branch overwrites it.
                    ArrayList<Icon> mData = new ArrayList<>();
                    mData.add(new Icon(R.mipmap.animal_img, "新增动物调查", "com.lh.InvestigationMonitorAnimalCollectionActivity", "调查记录:", "species"));
                    mData.add(new Icon(R.mipmap.animalsamples_img, "新增样本", "com.lh.InvestigationMonitorAnimalSampleActivity", "样本记录:", "sample"));
                    JusApplication.mData = mData;
                    startActivity(intent);
                } else if (taskType.equals("botany")) {
                    Intent intent = new Intent(this, InvestigationMonitoringSubmitActivity.class);
                    intent.putExtra("title", "植物调查监测");
                    intent.putExtra("status", status);
                    intent.putExtra("taskType", "botany");
                    intent.putExtra("animalList", data.getString("animalList"));
                    intent.putExtra("plantList", data.getString("plantList"));
                    intent.putExtra("name", nameMap.get(nameId));
                    intent.putExtra("gridId", nameId);
                    intent.putExtra("montiorTaskId", montiorTaskId);
                    intent.putExtra("path", "/api/monitor/getMonitorBotanyList");
                    ArrayList<Icon> mData = new ArrayList<>();
                    mData.add(new Icon(R.mipmap.plantinvestigation_img, "新增植物调查", "com.lh.InvestigationMonitorPlanCollectionActivity", "调查记录:", "species"));
                    mData.add(new Icon(R.mipmap.animalsamples_img, "新增样本", "com.lh.InvestigationMonitorPlanSampleActivity", "样本记录:", "sample"));
                    JusApplication.mData = mData;
                    startActivity(intent);
                } else if (taskType.equals("soil")) {
                    Intent intent = new Intent(this, InvestigationMonitoringSubmitActivity.class);
                    intent.putExtra("title", "土壤调查监测");
                    intent.putExtra("status", status);
                    intent.putExtra("taskType", "soil");
                    intent.putExtra("animalList", data.getString("animalList"));
                    intent.putExtra("plantList", data.getString("plantList"));
                    intent.putExtra("name", nameMap.get(nameId));
                    intent.putExtra("gridId", nameId);
                    intent.putExtra("montiorTaskId", montiorTaskId);
                    intent.putExtra("path", "/api/monitor/getMonitorSoilList");
                    ArrayList<Icon> mData = new ArrayList<>();
                    mData.add(new Icon(R.mipmap.animalsamples_img, "新增样本", "com.lh.InvestigationMonitorSoilActivity", "样本记录:", ""));
                    JusApplication.mData = mData;
                    startActivity(intent);
                } else if (taskType.equals("wetland")) {//湿地
                    Intent intent = new Intent(this, InvestigationMonitoringSubmitActivity.class);
                    intent.putExtra("title", "湿地调查监测");
                    intent.putExtra("taskType", "wetland");
                    intent.putExtra("animalList", data.getString("animalList"));
                    intent.putExtra("plantList", data.getString("plantList"));
                    intent.putExtra("status", status);
                    intent.putExtra("name", nameMap.get(nameId));
                    intent.putExtra("gridId", nameId);
                    intent.putExtra("montiorTaskId", montiorTaskId);
                    intent.putExtra("path", "/api/monitor/getMonitorWetlandList");
                    ArrayList<Icon> mData = new ArrayList<>();
                    mData.add(new Icon(R.mipmap.investigationvegetation_img, "新增植被调查", "com.lh.InvestigationMonitorWetlandCollectionActivity", "调查记录:", "species"));
                    mData.add(new Icon(R.mipmap.waterquality_img, "新增水质样本", "com.lh.InvestigationMonitorWetlandSampleActivity", "样本记录:", "plant"));
                    JusApplication.mData = mData;
                    startActivity(intent);
                } else if (taskType.equals("hydrology")) { //水文气候地质监测
                    Intent intent = new Intent(this, InvestigationMonitoringSubmitActivity.class);
                    intent.putExtra("title", "水文气候地质监测");
                    intent.putExtra("animalList", data.getString("animalList"));
                    intent.putExtra("plantList", data.getString("plantList"));
                    intent.putExtra("status", status);
                    intent.putExtra("taskType", "hydrology");
                    intent.putExtra("gridId", nameId);
                    intent.putExtra("name", nameMap.get(nameId));
                    intent.putExtra("montiorTaskId", montiorTaskId);
                    intent.putExtra("path", "/api/monitor/getMonitorHydrologyList");
                    ArrayList<Icon> mData = new ArrayList<>();
                    mData.add(new Icon(R.mipmap.hydrological_img, "水文调查", "com.lh.InvestigationMonitorHydrologyActivity", "水文记录:", "sample"));
                    mData.add(new Icon(R.mipmap.climate_img, "气候调查", "com.lh.InvestigationMonitorHydrologyWeatherActivity", "气候记录:", "species"));
                    mData.add(new Icon(R.mipmap.waterquality_img, "水质样本", "com.lh.InvestigationMonitorHydrologyWaterActivity", "水质记录:", "water"));
                    mData.add(new Icon(R.mipmap.forms_img, "地质地貌", "com.lh.InvestigationMonitorHydrologyLandformsActivity", "地质地貌:", "landforms"));
                    JusApplication.mData = mData;
                    startActivity(intent);
                } else if (taskType.equals("desert")) { //荒漠化调查
                    Intent intent = new Intent(this, InvestigationMonitoringSubmitActivity.class);
                    intent.putExtra("title", "荒漠化调查监测");
                    intent.putExtra("status", status);
                    intent.putExtra("taskType", "desert");
                    intent.putExtra("animalList", data.getString("animalList"));
                    intent.putExtra("plantList", data.getString("plantList"));
                    intent.putExtra("gridId", nameId);
                    intent.putExtra("name", nameMap.get(nameId));
                    intent.putExtra("montiorTaskId", montiorTaskId);
                    intent.putExtra("path", "/api/monitor/getMonitorDesertList");
                    ArrayList<Icon> mData = new ArrayList<>();
                    mData.add(new Icon(R.mipmap.climate_img, "气候调查", "com.lh.InvestigationMonitorDesertificationCollectionActivity", "调查记录:", "species"));
                    mData.add(new Icon(R.mipmap.duststormsurvey_img, "沙尘暴调查", "com.lh.InvestigationMonitorDesertificationSampleActivity", "样本记录:", "sample"));
                    mData.add(new Icon(R.mipmap.animalsamples_img, "土壤调查", "com.lh.InvestigationMonitorDesertSoilActivity", "调查记录:", "specieSo"));
                    mData.add(new Icon(R.mipmap.hydrological_img, "水文调查", "com.lh.InvestigationMonitorDesertHydrologyActivity", "调查记录:", "specieWa"));
                    mData.add(new Icon(R.mipmap.animal_img, "动物调查", "com.lh.InvestigationMonitorDesertAnimalCollectionActivity", "调查记录:", "specieAn"));
                    mData.add(new Icon(R.mipmap.plantinvestigation_img, "植物调查", "com.lh.InvestigationMonitorDesertPlanCollectionActivity", "调查记录:", "specieBo"));
                    JusApplication.mData = mData;
                    startActivity(intent);
                } else if (taskType.equals("fungus")) {//真菌
                    Intent intent = new Intent(this, InvestigationMonitoringSubmitActivity.class);
                    intent.putExtra("title", "真菌调查监测");
                    intent.putExtra("taskType", "fungus");
                    intent.putExtra("animalList", data.getString("animalList"));
                    intent.putExtra("plantList", data.getString("plantList"));
                    intent.putExtra("status", status);
                    intent.putExtra("gridId", nameId);
                    intent.putExtra("name", nameMap.get(nameId));
                    intent.putExtra("montiorTaskId", montiorTaskId);
                    intent.putExtra("path", "/api/monitor/getMonitorFungusList");
                    ArrayList<Icon> mData = new ArrayList<>();
                    mData.add(new Icon(R.mipmap.truequnsurvey_img, "新增真菌调查", "com.lh.InvestigationMonitorFungusCollectionActivity", "调查记录:", "species"));
                    mData.add(new Icon(R.mipmap.animalsamples_img, "新增样本", "com.lh.InvestigationMonitorFungusSampleActivity", "样本记录:", "sample"));
                    JusApplication.mData = mData;
                    startActivity(intent);
                } else if (taskType.equals("humanity")) {//人为干扰
                } else if (taskType.equals("insect")) {//昆虫

                    Intent intent = new Intent(this, InvestigationMonitoringSubmitActivity.class);
                    intent.putExtra("title", "昆虫调查监测");
                    intent.putExtra("taskType", "insect");
                    intent.putExtra("animalList", data.getString("animalList"));
                    intent.putExtra("plantList", data.getString("plantList"));
                    intent.putExtra("status", status);
                    intent.putExtra("name", nameMap.get(nameId));
                    intent.putExtra("gridId", nameId);
                    intent.putExtra("montiorTaskId", montiorTaskId);
                    intent.putExtra("path", "/api/monitor/getMonitorInsectList");
                    ArrayList<Icon> mData = new ArrayList<>();
                    mData.add(new Icon(R.mipmap.insectinvestigation_img, "新增昆虫调查", "com.lh.InvestigationMonitorInsectCollectionActivity", "调查记录:", "species"));
                    mData.add(new Icon(R.mipmap.animalsamples_img, "新增样本", "com.lh.InvestigationMonitorInsectSampleActivity", "样本记录:", "sample"));
                    JusApplication.mData = mData;
                    startActivity(intent);
                } else if (taskType.equals("landforms")) {//地质地貌调查
                    Intent intent = new Intent(this, InvestigationMonitoringSubmitActivity.class);
                    intent.putExtra("title", "地质地貌调查监测");
                    intent.putExtra("taskType", "landforms");
                    intent.putExtra("animalList", data.getString("animalList"));
                    intent.putExtra("plantList", data.getString("plantList"));
                    intent.putExtra("status", status);
                    intent.putExtra("name", nameMap.get(nameId));
                    intent.putExtra("gridId", nameId);
                    intent.putExtra("montiorTaskId", montiorTaskId);
                    intent.putExtra("path", "/api/monitor/getMonitorLandFormsList");
                    ArrayList<Icon> mData = new ArrayList<>();
                    mData.add(new Icon(R.mipmap.forms_img, "新增地质地貌调查", "com.lh.InvestigationMonitorInsectLandformsActivity", "调查记录:", ""));
                    JusApplication.mData = mData;
                    startActivity(intent);
                } else if (taskType.equals("land")) {//土地调查
                    // This branch sends taskType "landforms" and the landforms path; only its
                    // title and its single entry differ from the branch above.
                    Intent intent = new Intent(this, InvestigationMonitoringSubmitActivity.class);
                    intent.putExtra("title", "土地调查");
                    intent.putExtra("taskType", "landforms");
                    intent.putExtra("animalList", data.getString("animalList"));
                    intent.putExtra("plantList", data.getString("plantList"));
                    intent.putExtra("status", status);
                    intent.putExtra("name", nameMap.get(nameId));
                    intent.putExtra("gridId", nameId);
                    intent.putExtra("montiorTaskId", montiorTaskId);
                    intent.putExtra("path", "/api/monitor/getMonitorLandFormsList");
                    ArrayList<Icon> mData = new ArrayList<>();
                    mData.add(new Icon(R.mipmap.land_img, "新增土地调查", "com.lh.InvestigationMonitorLandActivity", "调查记录:", ""));
                    JusApplication.mData = mData;
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Inner class, so it can call finish on the activity that created it.
     */
    class MyHandler extends Handler {
        /**
         * Lets onDestroy tell whether the static handler still points at this instance's handler
         * or at a newer one.
         */
        private boolean belongsTo(InvestigationMonitoringBaiduMapActivity activity) {
            return InvestigationMonitoringBaiduMapActivity.this == activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message whose what is 9588 finishes this activity; any other code is ignored.
            switch (msg.what) {
                case 9588:
                    finish();
            }
        }
    }

    /*绘制名称*/
    private void drawName(LatLng llText, String name, String status, String gridId) {
        // Records the cell status for the tap check; it is called only for cells that have a
        // centre point.
        map.put(gridId, status);
        OverlayOptions mTextOptions;
        // Status "3" labels are black and every other status gets white text, all at font size 24.
        if (status.equals("3")) {
            mTextOptions = new TextOptions()
                    .text(name)//文字内容
                    .fontSize(24) //字号
                    .fontColor(getResources().getColor(R.color.black))//文字颜色
                    .position(llText);//文字坐标
        } else {
            mTextOptions = new TextOptions()
                    .text(name)//文字内容
                    .fontSize(24) //字号
                    .fontColor(getResources().getColor(R.color.white))//文字颜色
                    .position(llText);//文字坐标
        }
        mBaiduMap.addOverlay(mTextOptions);//添加到地图上
    }

    /*绘制面*/
    // Each cell is drawn on its own thread, so the lists and maps below are filled one cell at a time.
    private synchronized void drawArea(List<LatLng> vps, JSONObject data, String gridId,String name) {
        data.getString("id");
        String status = data.getString("status");
        PolygonOptions mPolygonOptions = new PolygonOptions();
        // Fill colour follows status: "0" is transparent, "1" and "2" are ARGB literals whose 0xAA
        // alpha byte gives 170 of 255 opacity, and "3" uses text_color_4. Each case has a 5-pixel
        // white border, and any other status sets no points on the options.
        if (status.equals("0")) {//透明
            mPolygonOptions.points(vps).fillColor(getResources().getColor(R.color.transparent)).stroke(new Stroke(5, getColor(R.color.white)));//边框宽度和颜色
        } else if (status.equals("1")) {//橙
            mPolygonOptions.points(vps).fillColor(0xAAFF8C00).stroke(new Stroke(5, getColor(R.color.white)));//边框宽度和颜色
        } else if (status.equals("2")) {//绿
            mPolygonOptions.points(vps).fillColor(0xAA00FF00).stroke(new Stroke(5, getColor(R.color.white)));//边框宽度和颜色
        } else if (status.equals("3")) {
            mPolygonOptions.points(vps).fillColor(getResources().getColor(R.color.text_color_4)).stroke(new Stroke(5, getColor(R.color.white)));//边框宽度和颜色
        }
        // addOverlay returns the general Overlay type; the cast holds because the options are
        // PolygonOptions.
        Overlay mPolyline = mBaiduMap.addOverlay(mPolygonOptions);
        polygon = (Polygon) mPolyline;
        // These three writes keep polygonMap, aliasname and nameMap in step for the tap check, all
        // keyed by gridId.
        polygonMap.put(gridId, polygon);//追加数据
        aliasname.add(gridId);//追加名字
        nameMap.put(gridId, name);
    }

    /*绘制面*/
    private void drawArea(List<LatLng> pointsList) {
        // Boundary only: transparent fill and white border. It is not stored, so it takes no part
        // in tap matching.
        PolygonOptions mPolygonOptions = new PolygonOptions();
        mPolygonOptions.points(pointsList).fillColor(getResources().getColor(R.color.transparent)).stroke(new Stroke(5, getColor(R.color.white)));//边框宽度和颜色
        mBaiduMap.addOverlay(mPolygonOptions);

        /*点击事件*/
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.e("LH", ">>>>" + marker + "LLLLLLLL" + marker.getExtraInfo()
                );
                return false;
            }
        });

        mBaiduMap.setOnPolylineClickListener(new BaiduMap.OnPolylineClickListener() {
            @Override
            public boolean onPolylineClick(Polyline polyline) {

                Log.e("LH", ">>>>" + polyline.getPoints()
                );
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        // The map view is paused before the superclass and resumed before it below, so it follows
        // the activity's visibility.
        mContentTMV.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mContentTMV.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cleared only when the static handler is still this instance's, so a newer instance that
        // already replaced it keeps its handler.
        if (mHandler instanceof MyHandler && ((MyHandler) mHandler).belongsTo(this)) {
            // Drops pending messages so a queued finish message is not handled after destruction.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // The map view is destroyed before the superclass call.
        mContentTMV.onDestroy();
        super.onDestroy();
    }

    /**
     * 添加提示框
     */
    private void initFailureDialog(String center) {
        // Dismisses a dialog still showing from an earlier call, so only one failure dialog is
        // visible.
        if (mSyenDialog1 != null && mSyenDialog1.isShowing())
            mSyenDialog1.dismiss();
        View SyenView = getLayoutInflater().inflate(R.layout.widget_dialog_failure, null);
        mSyenDialog1 = ViewUtils.getDialog(this, SyenView);
        // Transparent window background, so only the inflated layout's own background shows.
        mSyenDialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mSyenMessage1 = mSyenDialog1.findViewById(R.id.tv_title);
        fireedplain1 = mSyenDialog1.findViewById(R.id.fireedplain);
        mSyenOk1 = mSyenDialog1.findViewById(R.id.tv_ok);
        centertv = mSyenDialog1.findViewById(R.id.center);
        // The task's remark text goes into the center view; the close and confirm buttons both
        // just dismiss the dialog.
        centertv.setText(center);
        mSyenDialog1.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {//右上角关闭
            @Override
            public void onClick(View v) {
                mSyenDialog1.dismiss();
            }
        });
        mSyenOk1.setOnClickListener(new View.OnClickListener() {//下方确定
            @Override
            public void onClick(View v) {
                mSyenDialog1.dismiss();
            }
        });
        mSyenDialog1.show();
    }
}
