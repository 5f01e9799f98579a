package com.britelin.spt.mobile.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.baidu.location.service.Utils;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.Fire.FireEventhandingActivity;
import com.britelin.spt.mobile.activity.Fire.VideoMainActivity;
import com.britelin.spt.mobile.activity.MapTypeActivity;
import com.britelin.spt.mobile.activity.NavigationInterfaceActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.infraredTask.BDMapActivity;
import com.britelin.spt.mobile.adapter.AlarmAdapter;
import com.britelin.spt.mobile.adapter.CompletePointsAdapter;
import com.britelin.spt.mobile.compass.View.Mi;
import com.britelin.spt.mobile.compass.View.Mi_blue;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.PatrolLineDBTools;
import com.britelin.spt.mobile.db.WorkDBTools;
import com.britelin.spt.mobile.dialog.LhSelectDateDialog;
import com.britelin.spt.mobile.entity.CulturalRelics;
import com.britelin.spt.mobile.entity.GPSForm;
import com.britelin.spt.mobile.entity.InformationTable;
import com.britelin.spt.mobile.entity.PatrolLineTable;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.pointXY;

import flower.dfj.com.myapplication.YunlinCamera.YlcameraActivity;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 地图界面
 */

public class GaodeMapFragment extends SupportMapFragment implements View.OnClickListener, LocationSource, AMap.OnMapClickListener, AMap.OnMarkerClickListener, LhSelectDateDialog.OnSelectDateListener{

    private double mLongitude = 0;//自身经度
    private double mLatitude = 0;//自身维度
    private Activity mActivity;
    private MapView mapView;
    public static AppInterface appInterface;
    public View view;
    private Polyline mPolyline;
    private int isNavigation = 0;//是否导航
    private PopupWindow popupWindow;
    private TextView iv_address;
    private LinearLayout dibu_table;
    private RelativeLayout picturemanagementcontrol_layout,alarmlist_layout;
    private View contentView;
    private String alarmEventdata = "";
    private String mToken;
    private AMap aMap;
    private List historyList;//火情数据记录
    private String staffId;//当前登录者ID
    /**
     * Static, so the pending points are shared by every instance. Case 201 rebuilds them and 203
     * clears them.
     */
    public static List<JSONObject> mListPoint = new ArrayList<>();//显示待巡数据
    private CompletePointsAdapter mCompletPointAdapter;//待巡adapter
    private TextView btn_close_route,// 关闭检测点
            btn_patrol_task,btn_call_warning;// 巡查模块
    private Dialog mDialog, mDlialog;
    private Activity statiContext;
    private AlarmAdapter alarmAdapter;
    private Mi miui;
    private Mi_blue miui_blue;
    private SensorEventListener sensorEventListener;
    private SensorManager sensorManager;
    private float val;
    public static PatrolLineDBTools mPatrolLineDBTools;
    /**
     * After case 201 this holds how many of the fetched points have isComplete above 0.
     */
    public static int number = 0;
    /**
     * Read once by message 26, then reset to false there.
     */
    public static boolean isGPSqidong = false;
    /**
     * The reference is final but the contents are not. Case 30 clears and refills this array.
     */
    public static final JSONArray Alarmarray = new JSONArray();
    public static Handler mMyHandler;
    private int LayerSwitch = 0;//0 普通 1功能区新 2功能区旧 3世行 4沙化
    /**
     * Filled by 9547 and used as the user filter in the 26 query.
     */
    private String user_info = "";
    private String User = "";
    private String mTime;
    /**
     * Empty until message 31 arrives, and read by 9543.
     */
    private String rescueListsource = "";
    /**
     * A string flag holding "0" or "1", flipped by 9543.
     */
    private String isOpen = "0";






    /**
     * Routes messages by what, with the payload in obj. Most cases touch views, so messages must
     * be handled on the UI thread's looper.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Saving and drawing are in separate try blocks, so a failed save still lets
                    // patAreas run. A null obj is saved and passed on as the text "null".
                    try {
                        InformationTable informationTable = new InformationTable();
                        informationTable.setUser_id(staffId);
                        informationTable.setNum(0L);
                        informationTable.setBoundaryandStake(msg.obj + "");
                        informationTable.save();
                    } catch (Exception e) {
                        Log.e("LH1", e + "");
                    }
                    try {
                        String str = msg.obj + "";
                        GaodeMapFragment.appInterface.patAreas(str);
                        Log.e("LH2", msg.obj + "");
                    } catch (Exception e) {
                        FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "GaodeMapFragment", "获取边界线和任务桩点解析异常崩溃", e.getMessage() + "");
                    }
                    break;
                // There is no try here, unlike case 1, so an exception from patAreas2 leaves
                // handleMessage.
                case 111: {
                    String str = msg.obj + "";
                    GaodeMapFragment.appInterface.patAreas2(str);
                    Log.e("LH111", msg.obj + "");
                    break;
                }
                case 2:
                    try {
                        String s = msg.obj + "";
                        Log.e("123213", s);
                        GaodeMapFragment.appInterface.bounDarys(s);
                    } catch (Exception e) {
                    }
                    break;
                // setPadding takes pixels, so these are 10 px left and 160 px top.
                case 9528:
                    btn_call_warning.setPadding(10, 160, 0, 0);
                    break;
                // This case toggles. Codes "1","4","10","12" act on miui and "2","5","11","9" act
                // on miui_blue, and any other code does nothing. The other view is hidden and its
                // listener unregistered first, so miui and miui_blue are never shown together.
                case 9529:
                    String data1 = (String) msg.obj;
                    if (data1.equals("1") || data1.equals("4") || data1.equals("10") || data1.equals("12")) {
                        //ORB 显示罗盘
                        if (miui_blue.isShown()) {
                            miui_blue.setVisibility(View.GONE);
                            sensorManager.unregisterListener(sensorEventListener);
                        }
                        if (miui.isShown()) {
                            miui.setVisibility(View.GONE);
                            sensorManager.unregisterListener(sensorEventListener);
                        } else {
                            miui.setVisibility(View.VISIBLE);
                            // A new listener replaces the field on each show, so the next
                            // unregisterListener call removes the one that is currently
                            // registered. For the orientation sensor, values[0] is the azimuth in
                            // degrees, from 0 to 360.
                            sensorEventListener = new SensorEventListener() {
                                @Override
                                public void onSensorChanged(SensorEvent event) {
                                    // 获取水平夹角
                                    val = event.values[0];
                                    // 设置方向针
                                    miui.setVal(val);

                                }

                                @Override
                                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                                }
                            };
                            sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
                        }
                    } else if (data1.equals("2") || data1.equals("5") || data1.equals("11") || data1.equals("9")) {
                        //ORB_BLUE 显示罗盘
                        if (miui.isShown()) {
                            miui.setVisibility(View.GONE);
                            sensorManager.unregisterListener(sensorEventListener);
                        }
                        if (miui_blue.isShown()) {
                            miui_blue.setVisibility(View.GONE);
                            sensorManager.unregisterListener(sensorEventListener);
                        } else {
                            miui_blue.setVisibility(View.VISIBLE);
                            sensorEventListener = new SensorEventListener() {
                                @Override
                                public void onSensorChanged(SensorEvent event) {
                                    // 获取水平夹角
                                    val = event.values[0];
                                    // 设置方向针
                                    miui_blue.setVal(val);

                                }

                                @Override
                                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                                }

                            };
                            sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
                        }

                    }
                    break;
                // Unlike 9529, this case only shows and never hides a view that is already
                // visible. Its first code group has no "12".
                case 9530:
                    String data = (String) msg.obj;
                    if (data.equals("1") || data.equals("4") || data.equals("10")) {
                        //ORB 显示罗盘
                        if (miui_blue.isShown()) {
                            miui_blue.setVisibility(View.GONE);
                            sensorManager.unregisterListener(sensorEventListener);
                        }
                        if (!miui.isShown()) {
                            miui.setVisibility(View.VISIBLE);
                            sensorEventListener = new SensorEventListener() {
                                @Override
                                public void onSensorChanged(SensorEvent event) {
                                    // 获取水平夹角
                                    val = event.values[0];
                                    // 设置方向针
                                    miui.setVal(val);

                                }

                                @Override
                                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                                }
                            };
                            sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
                        }
                    } else if (data.equals("2") || data.equals("5") || data.equals("11") || data.equals("9")) {
                        //ORB_BLUE 显示罗盘
                        if (miui.isShown()) {
                            miui.setVisibility(View.GONE);
                            sensorManager.unregisterListener(sensorEventListener);
                        }
                        if (!miui_blue.isShown()) {
                            miui_blue.setVisibility(View.VISIBLE);
                            sensorEventListener = new SensorEventListener() {
                                @Override
                                public void onSensorChanged(SensorEvent event) {
                                    // 获取水平夹角
                                    val = event.values[0];
                                    // 设置方向针
                                    miui_blue.setVal(val);

                                }

                                @Override
                                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                                }
                            };
                            sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
                        }

                    }
                    break;
                case 9531:
                    startActivity(new Intent(getActivity(), MapTypeActivity.class).putExtra("type", msg.obj + ""));
                    break;
                case 9532: {
                    String type = (String) msg.obj;
                    GaodeMapFragment.appInterface.SelectMap(type);

                    break;
                }
                case 9533:
                    startActivity(new Intent(getActivity(), NavigationInterfaceActivity.class).putExtra("data", msg.obj + ""));
                    break;
                case 9534:
                    GaodeMapFragment.appInterface.aa();
                    break;
                // One BDMapActivity is started for every Alarmarray entry whose id matches. An
                // empty array ends the message early.
                case 9536:
                    String id = msg.obj + "";
                    if (!(Alarmarray.size() > 0))
                        return;
                    for (int i = 0; i < Alarmarray.size(); i++) {
                        JSONObject json = Alarmarray.getJSONObject(i);
                        if (id.equals(json.getString("id"))) {
                            startActivity(new Intent(getMyActivity(), BDMapActivity.class).putExtra("lon", json.getString("lon")).putExtra("lat", json.getString("lat")).putExtra("type", 1));
                        }
                    }
                    break;
                // Opens FireEventhandingActivity for each historyList entry with the given id.
                // "position" is the index in historyList, not in Alarmarray. For example, if the
                // second of three history items has an empty lat, the item at Alarmarray index 1
                // is historyList index 2.
                case 9537:
                    if (historyList.size() == 0) {
                        PatrolMainActivity.mHandler.sendEmptyMessage(9533);
                        Toast.makeText(getActivity(), "当前所有火情记录已被处理!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Toggles the alarm list and the bottom table so exactly one of them is
                    // visible.
                    if (alarmlist_layout.isShown()) {
                        alarmlist_layout.setVisibility(View.GONE);
                        dibu_table.setVisibility(View.VISIBLE);
                    } else {
                        alarmlist_layout.setVisibility(View.VISIBLE);
                        dibu_table.setVisibility(View.GONE);
                    }
                    String id1 = msg.obj + "";
                    Log.e("historyList", historyList.size() + "");
                    if (historyList != null && historyList.size() > 0) {
                        for (int i = 0; i < historyList.size(); i++) {
                            Map item = (Map) historyList.get(i);
                            String id2 = item.get("id") + "";
                            if (id1.equals(id2)) {
                                Intent atc = new Intent(getActivity(), FireEventhandingActivity.class);
                                atc.putExtra("json", historyList.get(i) + "");
                                atc.putExtra("mData", historyList.toString());
                                atc.putExtra("position", i);
                                startActivity(atc);
                            }
                        }
                    }
                    break;
                // The payload is "name|vlRtmp|irRtmp|id". For example, "a|b|c|d" gives name a,
                // vlRtmp b, irRtmp c and id d. The pipe is escaped because split takes a regex,
                // where | means alternation. Fewer than four fields makes ss[3] throw.
                case 20210316:
                    String sss = (String) msg.obj;
                    String []ss = sss.split("\\|");
                    Intent atc = new Intent(getMyActivity(), VideoMainActivity.class);
                    atc.putExtra("vlRtmp", ss[1] + "");
                    atc.putExtra("irRtmp", ss[2] + "");
                    atc.putExtra("id", ss[3] + "");
                    atc.putExtra("image", "");
                    atc.putExtra("name", ss[0] + "");
                    startActivity(atc);
                    break;
                // Alarms with pushType "2" are rerouted through message 9537. sendMessage only
                // queues it, so it runs after this case returns. Every other type opens the video
                // screen directly with invoketype "1".
                case 9538:
                    String id3 = msg.obj + "";
                    if (!(Alarmarray.size() > 0))
                        return;
                    for (int i = 0; i < Alarmarray.size(); i++) {
                        JSONObject json = Alarmarray.getJSONObject(i);

                        Log.e("Alarmarray", json.toString());
                        if (id3.equals(json.getString("id"))) {
                            String pushType = json.get("pushType") + "";
                            if (pushType.equals("2")) {
                                Message message = new Message();
                                message.what = 9537;
                                message.obj = id3;
                                mMyHandler.sendMessage(message);
                            } else {
                                Intent ac = new Intent(getMyActivity(), VideoMainActivity.class);
                                // Missing JSON keys turn into the string "null" through the + ""
                                // concatenation.
                                ac.putExtra("vlRtmp", json.get("vlAddress") + "");
                                ac.putExtra("irRtmp", json.get("irAddress") + "");
                                ac.putExtra("id", json.get("id") + "");
                                ac.putExtra("image", json.get("vlPic") + "");
                                ac.putExtra("name", json.get("name") + "");
                                ac.putExtra("invoketype", "1");
                                startActivity(ac);
                            }
                        }
                    }
                    break;
                // mMyHandler is passed along so the request's result is posted back to this
                // handler.
                case 9539:
                    NetworkUtils.findAlarmInfoByUntreated(getResources().getString(R.string.control_pictures), DefineDBTools.getUrl(getMyActivity(), "host"), mMyHandler, mToken);
                    break;
                // GPSService coordinates win unless its latitude is exactly 0. In that case both
                // values come from LHLocationServices, so latitude and longitude always come from
                // one source.
                case 9542:
                    Intent in = new Intent(getActivity(), YlcameraActivity.class);
                    double mlatitude, mlongitude;
                    if (GPSService.mlatitude == 0) {
                        mlatitude = LHLocationServices.mlatitude;
                        mlongitude = LHLocationServices.mlongitude;
                    } else {
                        mlatitude = GPSService.mlatitude;
                        mlongitude = GPSService.mlongitude;
                    }
                    in.putExtra("lat", mlatitude);
                    in.putExtra("long", mlongitude);
                    startActivity(in);
                    break;
                // isOpen flips between "0" and "1" on every 9543, and appInterface receives the
                // new value before any content check.
                case 9543:
                    if (isOpen.equals("0")) {
                        isOpen = "1";
                    } else {
                        isOpen = "0";
                    }
                    GaodeMapFragment.appInterface.rescueListsource(rescueListsource, isOpen);
                    Log.e("rescueListsource1", rescueListsource + "");
                    try {
                        // rescueListsource stays "" until message 31 stores it, so the "no linked
                        // station" toast can only appear after that. Parse errors here are
                        // swallowed.
                        if (!rescueListsource.equals("")) {
                            JSONObject json = JSON.parseObject(rescueListsource);
                            JSONObject data5 = JSON.parseObject(json.getString("data"));
                            JSONArray content = JSON.parseArray(data5.getString("content"));
                            if (content.size() == 0) {
                                Toast.makeText(getActivity(), "当前账号未关联监测站点!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {

                    }
                    break;
                // Unlike 9535, this case always opens the alarm list instead of toggling it.
                case 95355:
                    if (historyList.size() == 0) {
                        PatrolMainActivity.mHandler.sendEmptyMessage(9533);
                        Toast.makeText(getActivity(), "当前所有火情记录已被处理!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (picturemanagementcontrol_layout.isShown()) {
                        picturemanagementcontrol_layout.setVisibility(View.GONE);
                    }
                    alarmlist_layout.setVisibility(View.VISIBLE);
                    dibu_table.setVisibility(View.GONE);
                    break;
                case 9544:
                    popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
                    break;
                // The CulturalRelics table is replaced only when the new array has items, so an
                // empty array keeps the old rows. Rows are deleted before saving. A failure part
                // way leaves only the rows saved so far.
                case 9545:
                    try {
                        String data3 = msg.obj + "";
                        JSONArray dataArray = JSON.parseArray(data3);

                        if (dataArray.size() > 0) {
                            DataSupport.deleteAll(CulturalRelics.class);
                            for (int i = 0; i < dataArray.size(); i++) {
                                String item = dataArray.getString(i);
                                JSONObject obj = JSON.parseObject(item);
                                CulturalRelics relics = new CulturalRelics();
                                relics.setRelicsId(obj.getString("id"));
                                relics.setParentId(obj.getString("parentId"));
                                relics.setName(obj.getString("name"));
                                boolean s = relics.save();
                                if (s && i == 0)
                                    Log.e("CulturalRelics", "保存成功");
                            }
                        }
                    } catch (Exception e) {

                    }
                    break;
                case 9546:
                    showTaskList();// 弹出待巡任务列表内容(是指多个巡查点)
                    break;
                // User is reset so the next route toast in case 25 omits a name. user_info falls
                // back to "" when no user_id is stored.
                case 9547:
                    User = "";
                    user_info = mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user_id", "");
                    showSelectDateDialog();
                    break;
                // mDlialog must already exist when message 13 arrives.
                case 13:
                    if (mDlialog.isShowing()) {
                        mDlialog.dismiss();
                    }
                    Toast.makeText(getMyActivity(), "发送成功", Toast.LENGTH_SHORT).show();
                    break;
                // The task list is redrawn only when its dialog is already open.
                case 16:
                    List list = (List) msg.obj;
                    if (null != mDialog && mDialog.isShowing()) {
                        showTaskList();
                    }

                    break;
                // Only obj "1" shows the patrol button. With work status "1" points are loaded.
                // Otherwise stored points are deleted, but only once mCompletPointAdapter exists.
                case 17:
                    if (msg.obj.equals("1")) {
                        String status = WorkDBTools.getStatus(getMyActivity());
                        btn_patrol_task.setVisibility(View.VISIBLE);
                        if (status.equals("1")) {// 打开巡巡功能
                            setPointList();// 把数据收到本地数据库中
                        } else {
                            if (mCompletPointAdapter != null) {
                                PatrolLineDBTools.deletePoint(getMyActivity());// 清除待巡点数据

                            }
                        }
                    } else {
                        btn_patrol_task.setVisibility(View.GONE);
                    }
                    break;

                // An empty server text falls back to a generic failure toast.
                case -1:
                    String ms = msg.obj + "";
                    if (!ms.equals("")) {
                        Toast.makeText(mActivity, ms, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mActivity, "服务器异常，获取失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                // 201.0——》获取巡逻路线任务点
                case 201:
                    try {
                        mListPoint.clear();
                        number = 0;
                        @SuppressLint("SimpleDateFormat")
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String date = sdf.format(new Date());
                        JSONArray jsonObjectList = (JSONArray) msg.obj;
                        // Stored points and PatrolLineTable are replaced only when the array is
                        // non-empty. A null or empty array keeps the old rows, although mListPoint
                        // and number are already cleared.
                        if (jsonObjectList != null && jsonObjectList.size() > 0) {
                            PatrolLineDBTools.deletePoint(statiContext);// 清除待巡点数据
                            // 增加待巡任务到本地数据库
                            for (int i = 0; i < jsonObjectList.size(); i++) {
                                JSONObject json = jsonObjectList.getJSONObject(i);
                                json.put("id", json.getString("polygonGid"));
                                json.put("longitude", json.getString("lon"));
                                json.put("latitude", json.getString("lat"));
                                json.put("time", date);
                                json.put("is_finish", json.getInteger("isComplete"));
                                if (json.getInteger("isComplete") > 0) {
                                    GaodeMapFragment.number++;
                                }
                                json.put("regoin_number", json.getString("regoinNumber"));
                                json.put("point_name", json.getString("pointName"));
                                mListPoint.add(json);
                                // mListPoint.get(i) matches the item just added only because
                                // mListPoint was cleared at the start of this case.
                                mPatrolLineDBTools.insertPatrolPoint(mListPoint.get(i));
                            }
                            // The list and counter are reset here so the second pass does not
                            // double them. Otherwise 5 items would give 10 entries.
                            mListPoint.clear();
                            GaodeMapFragment.number = 0;
                            DataSupport.deleteAll(PatrolLineTable.class);
                            for (int i = 0; i < jsonObjectList.size(); i++) {
                                JSONObject json = jsonObjectList.getJSONObject(i);
                                String period = json.getString("period");
                                PatrolLineTable table = new PatrolLineTable();
                                table.setPolygonGid(json.getString("polygonGid"));
                                table.setPointId(json.getString("pointId"));
                                table.setLongitude(json.getString("lon"));
                                table.setLatitude(json.getString("lat"));
                                table.setPeriod(period);
                                table.setTime(date);
                                table.setIs_finish(json.getInteger("isComplete") + "");
                                table.setRegoin_number(json.getString("regoinNumber"));
                                table.setPoint_name(json.getString("pointName"));
                                boolean save = table.save();
                                if (save) {
                                    Log.e("table标记", "存储状态" + save);
                                }
                                json.put("id", json.getString("polygonGid"));
                                json.put("pointId", json.getString("pointId"));
                                json.put("longitude", json.getString("lon"));
                                json.put("latitude", json.getString("lat"));
                                json.put("period", period);
                                json.put("time", date);
                                json.put("is_finish", json.getInteger("isComplete"));
                                if (json.getInteger("isComplete") > 0) {
                                    GaodeMapFragment.number++;
                                }
                                json.put("regoin_number", json.getString("regoinNumber"));
                                json.put("point_name", json.getString("pointName"));
                                mListPoint.add(json);
                            }
                            // 完成巡巡数量
                            int nufinish = GaodeMapFragment.number;
                            // 待巡任务数量
                            int completetask = mListPoint.size();
                        }
                    } catch (Exception e) {
                        Log.e("GaodeMapFragment", e.toString());
                        FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "GaodeMapFragment类", "201解析任务桩点异常", e.getMessage().toString());
                    }
                    // Message 20 goes to PatrolMainActivity after every 201, including an empty
                    // array or a parse failure, so the activity refreshes either way.
                    Message message = Message.obtain();
                    message.what = 20;
                    if (PatrolMainActivity.mHandler != null) {
                        PatrolMainActivity.mHandler.sendMessage(message);
                    }
                    break;
                case 202:
                    // 把数据收到本地数据库中
                    setPointList();

                    break;
                // 获取巡巡任务点异常
                case 203:
                    String mss = msg.obj + "";
                    if (!mss.equals("")) {
                        Toast.makeText(mActivity, mss, Toast.LENGTH_LONG).show();
                    }
                    mListPoint.clear();
                    number = 0;
                    PatrolLineDBTools.deletePoint(statiContext);// 清除待巡点数据
                    DataSupport.deleteAll(PatrolLineTable.class);
                    break;
                case 22:
                    alarmEventdata = msg.obj.toString();
                    GaodeMapFragment.appInterface.alarmEvent(alarmEventdata);
                    break;
                case 23:
                    GaodeMapFragment.appInterface.setWarningMarkers(msg.obj.toString());
                    break;
                case 24:

                    GaodeMapFragment.appInterface.CloseWarningMarkers(msg.obj.toString());
                    break;
                // "" and "[]" both mean no route for the chosen day. The close-route button is
                // hidden, and the toast names User only when it is non-empty.
                case 25:
                    String data2 = msg.obj.toString();
                    if (data2.equals("") || data2.equals("[]")) {
                        if (!User.equals("")) {
                            btn_close_route.setVisibility(View.GONE);
                            Toast.makeText(mActivity, User + "的" + mTime + "没有坐标路线", Toast.LENGTH_LONG).show();
                        } else {
                            btn_close_route.setVisibility(View.GONE);
                            Toast.makeText(mActivity, mTime + "没有坐标路线", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (!User.equals("")) {
                            Toast.makeText(mActivity, User + "的" + mTime + "坐标路线已在地图上展示", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mActivity, mTime + "的坐标路线已在地图上展示", Toast.LENGTH_LONG).show();
                        }
                        GaodeMapFragment.appInterface.Plotthehistory(msg.obj.toString());
                    }

                    break;
                // The alarm list is always hidden first, then the layer panel toggles against the
                // bottom table. When the panel opens, only the button for the current LayerSwitch
                // (1 to 4) gets the green background. 0 clears all four, and values outside 0 to 4
                // leave the backgrounds as they were.
                case 9580:
                    if (alarmlist_layout.isShown()) {
                        alarmlist_layout.setVisibility(View.GONE);
                    }
                    if (picturemanagementcontrol_layout.isShown()) {
                        picturemanagementcontrol_layout.setVisibility(View.GONE);
                        dibu_table.setVisibility(View.VISIBLE);
                    } else {
                        picturemanagementcontrol_layout.setVisibility(View.VISIBLE);
                        dibu_table.setVisibility(View.GONE);
                        if (LayerSwitch == 0) {
                            view.findViewById(R.id.functionalareas_new).setBackground(null);
                            view.findViewById(R.id.functionalareas_old).setBackground(null);
                            view.findViewById(R.id.world_bank_project_area).setBackground(null);
                            view.findViewById(R.id.desertification_sealed_forbidden_area).setBackground(null);
                        } else if (LayerSwitch == 1) {
                            view.findViewById(R.id.functionalareas_new).setBackground(getResources().getDrawable(R.drawable.bg_button_shallow_green));
                            view.findViewById(R.id.functionalareas_old).setBackground(null);
                            view.findViewById(R.id.world_bank_project_area).setBackground(null);
                            view.findViewById(R.id.desertification_sealed_forbidden_area).setBackground(null);
                        } else if (LayerSwitch == 2) {
                            view.findViewById(R.id.functionalareas_new).setBackground(null);
                            view.findViewById(R.id.functionalareas_old).setBackground(getResources().getDrawable(R.drawable.bg_button_shallow_green));
                            view.findViewById(R.id.world_bank_project_area).setBackground(null);
                            view.findViewById(R.id.desertification_sealed_forbidden_area).setBackground(null);
                        } else if (LayerSwitch == 3) {
                            view.findViewById(R.id.functionalareas_new).setBackground(null);
                            view.findViewById(R.id.functionalareas_old).setBackground(null);
                            view.findViewById(R.id.world_bank_project_area).setBackground(getResources().getDrawable(R.drawable.bg_button_shallow_green));
                            view.findViewById(R.id.desertification_sealed_forbidden_area).setBackground(null);
                        } else if (LayerSwitch == 4) {
                            view.findViewById(R.id.functionalareas_new).setBackground(null);
                            view.findViewById(R.id.functionalareas_old).setBackground(null);
                            view.findViewById(R.id.world_bank_project_area).setBackground(null);
                            view.findViewById(R.id.desertification_sealed_forbidden_area).setBackground(getResources().getDrawable(R.drawable.bg_button_shallow_green));
                        }
                    }
                    break;
                // isGPSqidong is a one-shot flag. The first 26 after it is set redraws today's
                // stored GPSForm rows for user_info, and later 26 messages draw GPSService.points.
                // The rows come newest first, because of "time desc".
                case 26:
                    Log.e("GPS:26", GPSService.points.size() + "");
                    if (isGPSqidong) {
                        isGPSqidong = false;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = new Date(System.currentTimeMillis());
                        // The like pattern matches any time string containing today's date, for
                        // example "%2024-01-05%".
                        List<com.britelin.spt.mobile.entity.GPSForm> list1 = DataSupport.where("user_id = ? and time like ?", user_info, "%" + sdf.format(date) + "%").order("time desc").find(com.britelin.spt.mobile.entity.GPSForm.class);
                        List<LatLng> points = new ArrayList<>();
                        for (int i = 0; i < list1.size(); i++) {
                            // Stored fixes are WGS-84 and AMap draws GCJ-02, so each one is
                            // converted first. LatLng takes latitude first, so Y goes before X.
                            pointXY pointXY = Utils.gps84_To_Gcj02(list1.get(i).getLongitude(), list1.get(i).getLatitude());
                            LatLng str = new LatLng(pointXY.getY(), pointXY.getX());
                            points.add(str);
                        }
                        setUpMaps(points);
                    } else {
                        setUpMaps(GPSService.points);
                    }
                    break;
                case 28:// 显示当前会话人
                    GaodeMapFragment.appInterface.onlineUser(msg.obj + "");
                    break;
                // obj must be JSON holding polygonNumber and polygonName, shown as "number:name"
                // in red.
                case 29:
                    JSONObject jsons = JSON.parseObject(msg.obj + "");
                    iv_address.setText(jsons.getString("polygonNumber") + ":" + jsons.getString("polygonName"));
                    iv_address.setTextColor(getResources().getColor(R.color.red));
                    break;
                // Alarmarray is rebuilt from scratch on every 30. Entries whose lat is an empty
                // string are skipped. This means Alarmarray can be shorter than historyList, and
                // the two are not index-aligned.
                case 30:
                    try {
                        if (Alarmarray.size() > 0) {
                            Alarmarray.clear();
                        }
                        historyList = ((List<Map>) msg.obj);
                        Log.e("21345612", msg.obj + "");
                        // A non-empty list sends 9530 at once and 9532 eight seconds later. An
                        // empty list sends only 9533 after eight seconds. Both delays run on the
                        // looper of the thread handling this message.
                        if (historyList.size() > 0) {
                            PatrolMainActivity.mHandler.sendEmptyMessage(9530);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    PatrolMainActivity.mHandler.sendEmptyMessage(9532);
                                }
                            }, 8000);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    PatrolMainActivity.mHandler.sendEmptyMessage(9533);
                                }
                            }, 8000);
                        }
                        for (int i = 0; i < historyList.size(); i++) {
                            Map item = (Map) historyList.get(i);
                            JSONObject json = new JSONObject();
                            String type = item.get("pushType") + "";
                            // pushType "2" entries are named from userInfoName. All others use
                            // fireName.
                            if (type.equals("2")) {
                                json.put("name", item.get("userInfoName") + "");
                            } else {
                                json.put("name", item.get("fireName") + "");
                            }
                            String la = item.get("lat") + "";
                            if (!la.equals("")) {
                                double lat = Double.parseDouble(item.get("lat") + "");
                                double lon = Double.parseDouble(item.get("lon") + "");
                                // Coordinates are stored as text rounded to four decimals, for
                                // example 39.987654 becomes "39.9877". The raw values are still
                                // used for the distance.
                                DecimalFormat df = new DecimalFormat("0.0000");
                                json.put("lat", df.format(lat));
                                json.put("lon", df.format(lon));
                                json.put("date", item.get("createDate") + "");
                                json.put("distance", PatrolMainActivity.DistanceOfTwoPoints(lat, lon, mLatitude, mLongitude));
                                json.put("id", item.get("id") + "");
                                json.put("vlPic", item.get("vlPic") + "");
                                json.put("irPic", item.get("irPic") + "");
                                // vlPic must be a JSON array string. Its first URL becomes the
                                // thumbnail vlPic_s, and an empty array gives "".
                                JSONArray array = JSONArray.parseArray(item.get("vlPic") + "");
                                if (array.size() > 0) {
                                    String url = array.getString(0);
                                    json.put("vlPic_s", url);
                                } else {
                                    json.put("vlPic_s", "");

                                }
                                json.put("irPic_s", item.get("irPic") + "");
                                json.put("irAddress", item.get("irAddress") + "");
                                json.put("vlAddress", item.get("vlAddress") + "");
                                json.put("classNumber", item.get("classNumber") + "");
                                json.put("pushType", item.get("pushType") + "");
                                Alarmarray.add(json);
                            }
                        }
                        alarmAdapter.setData(Alarmarray);
                        alarmAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }

                    break;
                // The raw rescue list text is kept here for the check in 9543.
                case 31:
                    try {
                        Log.e("rescueListsource", msg.obj + "");
                        rescueListsource = msg.obj + "";
                    } catch (Exception e) {
                        Log.e("rescueList", "异常");
                    }
                    break;
                case 133:
                    try {
                        Log.e("rescueList", msg.obj + "");
                        String result = msg.obj + "";
                        GaodeMapFragment.appInterface.rescueList(result);
                    } catch (Exception e) {
                        Log.e("rescueList", "异常");
                    }
                    break;
                case -133:
                    Toast.makeText(getActivity(), "获取防火措施设备失败,请联系管理员!", Toast.LENGTH_SHORT).show();
                    break;
                // With no alarms the list is forced hidden and PatrolMainActivity gets 9533.
                // Otherwise the list toggles and the bottom table is hidden in both cases.
                case 9535:
                    if (historyList.size() == 0) {
                        alarmlist_layout.setVisibility(View.GONE);
                        PatrolMainActivity.mHandler.sendEmptyMessage(9533);
                        Toast.makeText(getActivity(), "当前所有火情记录已被处理!", Toast.LENGTH_SHORT).show();
                    } else {
                        if (picturemanagementcontrol_layout.isShown()) {
                            picturemanagementcontrol_layout.setVisibility(View.GONE);
                        }

                        if (alarmlist_layout.isShown()) {
                            alarmlist_layout.setVisibility(View.GONE);
                        } else {
                            alarmlist_layout.setVisibility(View.VISIBLE);
                        }
                        dibu_table.setVisibility(View.GONE);
                    }
                    break;
                // obj must be a LatLng. While isNavigation is above 0, the old polyline is removed
                // before drawNavigation so only one route line stays on the map.
                case 20:
                    LatLng o = (LatLng) msg.obj;
                    aMap.animateCamera(CameraUpdateFactory.newLatLng(o));
                    changedLocation(o);

                    if (isNavigation > 0) {
                        if (mPolyline != null) {
                            mPolyline.remove();
                            mPolyline = null;
                        }
                        drawNavigation(o);
                    }
                    mapView.invalidate(); // 刷新地图
                    break;
            }
        }

    }

}
