package com.britelin.spt.mobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.SupportMapFragment;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.EdilonlatGotoActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.PatrolMenuActivity;
import com.britelin.spt.mobile.adapter.AlarmAdapter;
import com.britelin.spt.mobile.compass.View.Mi;
import com.britelin.spt.mobile.compass.View.Mi_blue;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.PatrolLineDBTools;
import com.britelin.spt.mobile.dialog.LhSelectDateDialog;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SharePreferenceUtils;

public class GaodeMapFragment extends SupportMapFragment implements View.OnClickListener, LocationSource, AMap.OnMapClickListener, AMap.OnMarkerClickListener, LhSelectDateDialog.OnSelectDateListener {
    public static PatrolLineDBTools mPatrolLineDBTools;
    public View view;
    public static AppInterface appInterface;
    public static final JSONArray Alarmarray = new JSONArray();

    private MapView mapView;
    private LinearLayout dibu_table;
    private TextView iv_address;//地址信息
    private TextView btn_switch;//切换
    private TextView btn_longandlat_goto;
    private TextView btn_route;
    private TextView btn_navigation;
    private TextView btn_enlarge;
    private TextView btn_narrow;
    private TextView btn_center;
    private TextView btn_patrol_task;
    private TextView btn_address;
    private TextView btn_event;
    private TextView btn_measure;
    private TextView btn_close_measure;
    private TextView tv_message;
    private TextView btn_prevent_fire;
    private TextView btn_prevent_fly;
    private TextView btn_prevent_crame;
    private TextView tv_distance;
    private TextView btn_close_route;
    private TextView btn_call_warning;
    private TextView iv_poygon;

    public static Handler mMyHandler;
    private AlarmAdapter alarmAdapter;
    private RecyclerView alarmlist;
    private RelativeLayout alarmlist_layout;
    private RelativeLayout picturemanagementcontrol_layout;

    private String flyHand;
    private Activity mActivity;
    private String mTime1;
    private String mToken;
    private Mi miui;
    private Mi_blue miui_blue;
    private String permissionType;
    private SensorManager sensorManager;
    private Activity statiContext;
    private Thread thread;
    private int typeID;
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;
    private double mTotalDistance = 0.0;
    private long currentSecond = 0L;
    private long startTime = 0L;
    private long startAdd = 0L;
    private Handler mhandleTime = new Handler();
    private boolean isPause = false;
    private String totalDistance = "0";
    private WebView webView = null;
    public int compassIcons = 0;
    public int FullscreenIcons = 0;
    public int ToolIcons = 0;
    public int BuildingIcons = 0;
    public int zhandianIcons = 0;
    private int LayerSwitch = 0;

    /**
     * Binds every view and control, configures the WebView bridge, starts the patrol timer and
     * sends the first network requests. view, mActivity, permissionType, flyHand and mToken must
     * already be set, because the code below dereferences them directly.
     */
    private void initFindView(Bundle savedInstanceState) {
        mapView = view.findViewById(R.id.mapview);
        // The AMap MapView has to receive the fragment's lifecycle calls, and onCreate must come
        // before anything else uses the map.
        mapView.onCreate(savedInstanceState);
        dibu_table = view.findViewById(R.id.dibu_table);
        // A static field, so each new fragment replaces the instance that the click handlers below
        // call. It has to exist before it is registered as the JavaScript interface.
        appInterface = new AppInterface(mActivity);

        webView = view.findViewById(R.id.wv_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);// 设置显示缩放按钮
        webView.getSettings().setSupportZoom(true);// 支持缩放
        webView.getSettings().setUseWideViewPort(true);// 缩放至屏幕的大小
        webView.getSettings().setDefaultTextEncodingName("utf-8");//设置编码格式
        // The page reaches this object as the global "android". Renaming it breaks every call that
        // the HTML makes into Java.
        webView.addJavascriptInterface(appInterface, "android");
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl("file:///android_asset/leafleet.html");

        webView.setWebChromeClient(new WebChromeClient() {
            // These openFileChooser overloads cover older WebView builds. Each one keeps the
            // callback in uploadFile for openFileChooseProcess.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Log.i("test", "openFileChooser 1");
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
                Log.i("test", "openFileChooser 2");
                uploadFile = uploadMsgs;
                openFileChooseProcess();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Log.i("test", "openFileChooser 3");
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

            // Returning true means this code now owns filePathCallback. The callback has to be
            // invoked, even with null, or the page cannot open another chooser.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                return true;
            }
        });

        //管控图片屏幕点击查看顺序
        typeID = Integer.parseInt(getResources().getString(R.string.control_pictures));

        iv_poygon = view.findViewById(R.id.iv_poygon);
        btn_switch = view.findViewById(R.id.btn_switch);
        btn_longandlat_goto = view.findViewById(R.id.btn_longandlat_goto);
        btn_longandlat_goto.setOnClickListener(this);
        btn_route = view.findViewById(R.id.btn_route);
        btn_navigation = view.findViewById(R.id.btn_navigation);
        btn_enlarge = view.findViewById(R.id.btn_enlarge);
        btn_narrow = view.findViewById(R.id.btn_narrow);
        btn_center = view.findViewById(R.id.btn_center);
        btn_patrol_task = view.findViewById(R.id.btn_patrol_task);
        iv_address = view.findViewById(R.id.iv_address);
        btn_address = view.findViewById(R.id.btn_address);
        btn_address.setOnClickListener(this);
        btn_event = view.findViewById(R.id.btn_event);
        btn_measure = view.findViewById(R.id.btn_measure);
        btn_close_measure = view.findViewById(R.id.btn_close_measure);
        tv_message = view.findViewById(R.id.tv_message);
        btn_prevent_fire = view.findViewById(R.id.btn_prevent_fire);
        btn_prevent_fly = view.findViewById(R.id.btn_prevent_fly);
        btn_prevent_crame = view.findViewById(R.id.btn_prevent_crame);
        btn_prevent_crame.setOnClickListener(this);
        // For typeID 9 or 36 the crame button stays hidden. Its click listener is still attached.
        if (typeID == 9 || typeID == 36) {
            btn_prevent_crame.setVisibility(View.GONE);
        }
        tv_distance = view.findViewById(R.id.tv_distance);
        btn_close_route = view.findViewById(R.id.btn_close_route);
        btn_call_warning = view.findViewById(R.id.btn_call_warning);

        // tv_distance and the other views are looked up before the timer thread starts, because
        // the first tick writes to tv_distance immediately.
        view.findViewById(R.id.btn_luy).setOnClickListener(this);
        getLocation();
        initData();
        initWarningData();
        initMap();
        initWarning();
        initBroadCast();
        setOnClick();
        showPopwindow();

        //计时器
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Elapsed milliseconds, counting time added before the latest start. Example:
                // startTime 10,000 ms ago and startAdd 5,000 give 15,000.
                currentSecond = System.currentTimeMillis() - startTime + startAdd;
                mTime1 = getFormatHMS(currentSecond);
                // The next tick is queued before the text is updated. Once isPause is true the
                // chain stops, and a new post is needed to restart it.
                if (!isPause) {
                    //以1秒为间隔执行
                    mhandleTime.postDelayed(this, 1000);
                }

                // With no distance yet the label shows 0m. The elapsed time is only added when a
                // task ID is stored and startTime is non-zero.
                if (mTotalDistance == 0) {
                    if (!TextUtils.isEmpty(SharePreferenceUtils.getTaskID(getMyActivity()))) {
                        if (startTime == 0) {
                            tv_distance.setText("正在巡护:  0m 任务:" + totalDistance + "m");
                        } else {
                            tv_distance.setText("正在巡护:" + mTime1 + "  0m 任务:" + totalDistance + "m");
                        }
                    } else {
                        tv_distance.setText("正在巡护:  0m 任务:" + totalDistance + "m");
                    }
                } else if (mTotalDistance < 1000) {
                    // Below 1000 the distance is cut to whole metres, so 742.9 shows as "742m".
                    if (startTime == 0) {
                        tv_distance.setText("正在巡护:  " + (int) mTotalDistance + "m 任务:" + totalDistance + "m");
                    } else {
                        tv_distance.setText("正在巡护:" + mTime1 + "  " + (int) mTotalDistance + "m 任务:" + totalDistance + "m");
                    }
                } else {
                    // With startTime 0 the distance stays in metres even at 1000 or more.
                    if (startTime == 0) {
                        tv_distance.setText("正在巡护:  " + (int) mTotalDistance + "m 任务:" + totalDistance + "m");
                    } else {
                        // At 1000 m or more with a running timer it shows kilometres to two
                        // decimals, so 1534 shows as "1.53km". String.format uses the default
                        // locale, so the decimal separator can differ.
                        tv_distance.setText("正在巡护:" + mTime1 + "  " + String.format("%.2f", mTotalDistance / 1000) + "km 任务:" + totalDistance + "m");
                    }
                }
            }
        });
        // The first tick runs on this new thread. Every later tick runs on the thread that owns
        // mhandleTime.
        thread.start();

        statiContext = getActivity();

        // A substring test, so any permission string containing "防火" enables the fire button and
        // both fire-related requests. All results come back through mMyHandler.
        if (permissionType.indexOf("防火") != -1) {
            btn_prevent_fire.setVisibility(View.VISIBLE);
            NetworkUtils.sendFacility(DefineDBTools.getUrl(getMyActivity(), "host"), getResources().getString(R.string.control_pictures), mMyHandler);
            NetworkUtils.findAlarmInfoByUntreated(getResources().getString(R.string.control_pictures), DefineDBTools.getUrl(getMyActivity(), "host"), mMyHandler, mToken);
        }
        //获取当前任务下的检查点位
        NetworkUtils.getpatrolPointList(getResources().getString(R.string.control_pictures), DefineDBTools.getUrl(getMyActivity(), "host"), mMyHandler, mToken);

        // flyHand must be non-null. Only the exact value "1" shows the no-fly button and attaches
        // its listener.
        if (flyHand.equals("1")) {//禁飞区
            btn_prevent_fly.setVisibility(View.VISIBLE);
            btn_prevent_fly.setOnClickListener(this);
        }
        // Without the "巡护" permission, mPatrolLineDBTools is not created here and keeps whatever
        // value the static already had.
        if (permissionType.indexOf("巡护") == -1) {
            btn_event.setVisibility(View.GONE);
            btn_call_warning.setVisibility(View.GONE);
        } else {
            mPatrolLineDBTools = new PatrolLineDBTools(getMyActivity());
            // The point list is only loaded when the device is online and a task ID is stored.
            if (NetworkUtils.isNetworkConnected(getMyActivity())) {
                if (!TextUtils.isEmpty(SharePreferenceUtils.getTaskID(getMyActivity()))) {//点位
                    setPointList();
                }
            }
        }

        miui = view.findViewById(R.id.miui);
        miui_blue = view.findViewById(R.id.miui_blue);
        sensorManager = (SensorManager) getMyActivity().getSystemService(getActivity().SENSOR_SERVICE);

        alarmlist_layout = view.findViewById(R.id.alarmlist_layout);
        alarmlist = view.findViewById(R.id.alarmlist);
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alarmlist_layout.isShown()) {
                    alarmlist_layout.setVisibility(View.GONE);
                }
                dibu_table.setVisibility(View.VISIBLE);
            }
        });

        picturemanagementcontrol_layout = view.findViewById(R.id.picturemanagementcontrol_layout);
        view.findViewById(R.id.tv_close_s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (picturemanagementcontrol_layout.isShown()) {
                    picturemanagementcontrol_layout.setVisibility(View.GONE);
                }
                dibu_table.setVisibility(View.VISIBLE);
            }
        });


        //各功能区（新）1
        view.findViewById(R.id.functionalareas_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picturemanagementcontrol_layout.setVisibility(View.GONE);
                dibu_table.setVisibility(View.VISIBLE);
                // LayerSwitch records the one layer last turned on, across all four buttons.
                // Tapping the same layer again sends "0" and resets it to 0. Tapping another layer
                // only sends "1" for the new one, so with layer 1 on, tapping layer 3 sends
                // nothing to turn layer 1 off.
                if (LayerSwitch == 1) {
                    LayerSwitch = 0;
                    appInterface.returnPictureManagementControl("1", "0");
                } else {
                    appInterface.returnPictureManagementControl("1", "1");
                    LayerSwitch = 1;
                }
            }
        });

        //各功能区（旧）2
        view.findViewById(R.id.functionalareas_old).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picturemanagementcontrol_layout.setVisibility(View.GONE);
                dibu_table.setVisibility(View.VISIBLE);
                if (LayerSwitch == 2) {
                    LayerSwitch = 0;
                    appInterface.returnPictureManagementControl("2", "0");
                } else {
                    appInterface.returnPictureManagementControl("2", "1");
                    LayerSwitch = 2;
                }
            }
        });

        //世行项目区3
        view.findViewById(R.id.world_bank_project_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picturemanagementcontrol_layout.setVisibility(View.GONE);
                dibu_table.setVisibility(View.VISIBLE);
                if (LayerSwitch == 3) {
                    LayerSwitch = 0;
                    appInterface.returnPaintingArea("1", "0");
                } else {
                    appInterface.returnPaintingArea("1", "1");
                    LayerSwitch = 3;
                }
            }
        });

        //采封禁区4
        view.findViewById(R.id.desertification_sealed_forbidden_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picturemanagementcontrol_layout.setVisibility(View.GONE);
                dibu_table.setVisibility(View.VISIBLE);
                if (LayerSwitch == 4) {
                    LayerSwitch = 0;
                    appInterface.returnPaintingAreas("1", "0");
                } else {
                    appInterface.returnPaintingAreas("1", "1");
                    LayerSwitch = 4;
                }
            }
        });


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getMyActivity());
        // The list height follows its content, so fixed size is off and auto-measure is on.
        alarmlist.setHasFixedSize(false);
        mLayoutManager.setAutoMeasureEnabled(true);
        alarmlist.setLayoutManager(mLayoutManager);
        // The adapter reads the shared static Alarmarray. Anything that changes that array changes
        // the rows shown here.
        alarmAdapter = new AlarmAdapter(getMyActivity(), Alarmarray);
        alarmlist.setAdapter(alarmAdapter);
        // position indexes straight into Alarmarray, so the adapter rows and the array must stay
        // in the same order.
        alarmAdapter.setOnItemClickListener(new AlarmAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                //向Html中传入点击的警情id,使webView自动跳转到警情坐标点
                appInterface.fireEvent(Alarmarray.getString(position));
            }
        });

        NetworkUtils.getruninsall(DefineDBTools.getUrl(getMyActivity(), "host"), mMyHandler, mToken);

        //进入巡护页面
        view.findViewById(R.id.gaodemap_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PatrolMenuActivity tells the two entry points apart by the "type" extra: "1" for
                // the task button, "2" for the other button.
                startActivity(new Intent(getMyActivity(), PatrolMenuActivity.class).putExtra("type", "1"));
            }
        });

        view.findViewById(R.id.gaodemap_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getMyActivity(), PatrolMenuActivity.class).putExtra("type", "2"));
            }
        });

        //指南针
        view.findViewById(R.id.btn_zhinanzhen_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // compassIcons only mirrors the button highlight as 0 or 1. The JavaScript toggle
                // is called on every tap, so both sides stay in step only if the page flips its
                // own state each time.
                if (compassIcons == 0) {
                    ((TextView) view.findViewById(R.id.compass_img_tv)).setTextColor(getResources().getColor(R.color.green));
                    view.findViewById(R.id.compass_img).setSelected(true);
                    compassIcons = 1;
                } else {
                    compassIcons = 0;
                    ((TextView) view.findViewById(R.id.compass_img_tv)).setTextColor(getResources().getColor(R.color.grayss));
                    view.findViewById(R.id.compass_img).setSelected(false);
                }
                appInterface.zhinanzhen();
            }
        });
        //定位
        view.findViewById(R.id.btn_dingwei_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInterface.patroBack();
            }
        });
        //放大
        view.findViewById(R.id.btn_fangda_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInterface.mapmapfangda();
            }
        });
        //缩小
        view.findViewById(R.id.btn_suoxiao_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInterface.mapmapsuoxiao();
            }
        });
        //全屏
        view.findViewById(R.id.btn_quanping_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FullscreenIcons == 0) {
                    ((TextView) view.findViewById(R.id.quanping_tv)).setTextColor(getResources().getColor(R.color.green));
                    view.findViewById(R.id.btn_quanping_img).setSelected(true);
                    FullscreenIcons = 1;
                } else {
                    FullscreenIcons = 0;
                    ((TextView) view.findViewById(R.id.quanping_tv)).setTextColor(getResources().getColor(R.color.grayss));
                    view.findViewById(R.id.btn_quanping_img).setSelected(false);
                }
                // Both PatrolMainActivity.mHandler and mMyHandler receive 9528, so both must be
                // non-null when fullscreen is tapped.
                PatrolMainActivity.mHandler.sendEmptyMessage(9528);
                mMyHandler.sendEmptyMessage(9528);
            }
        });

        //地图类型
        view.findViewById(R.id.btn_ditu_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInterface.MapType();
            }
        });

        //工具
        view.findViewById(R.id.screening_layout).setOnClickListener(new View.OnClickListener() { //工具
            @Override
            public void onClick(View v) {
                if (ToolIcons == 0) {
                    ((TextView) view.findViewById(R.id.btn_tool)).setTextColor(getResources().getColor(R.color.green));
                    view.findViewById(R.id.btn_tool_img).setSelected(true);
                    ToolIcons = 1;
                } else {
                    ToolIcons = 0;
                    ((TextView) view.findViewById(R.id.btn_tool)).setTextColor(getResources().getColor(R.color.grayss));
                    view.findViewById(R.id.btn_tool_img).setSelected(false);
                }
                appInterface.containerShwo1();
            }
        });

        view.findViewById(R.id.btn_identity_apply_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent lonandlateditgoto = new Intent(getMyActivity(), EdilonlatGotoActivity.class);
                // Request code 2 is what marks the coordinate entry result when it comes back to
                // this fragment.
                startActivityForResult(lonandlateditgoto, 2);
            }
        });

        //建筑
        view.findViewById(R.id.btn_switch_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BuildingIcons == 0) {
                    ((TextView) view.findViewById(R.id.btn_switch_tv)).setTextColor(getResources().getColor(R.color.green));
                    ((ImageView) view.findViewById(R.id.btn_switch_img)).setSelected(true);
                    BuildingIcons = 1;
                } else {
                    BuildingIcons = 0;
                    ((TextView) view.findViewById(R.id.btn_switch_tv)).setTextColor(getResources().getColor(R.color.grayss));
                    ((ImageView) view.findViewById(R.id.btn_switch_img)).setSelected(false);
                }
                appInterface.zyhiden();
            }
        });

        //站点
        view.findViewById(R.id.btn_zhandian_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zhandianIcons == 0) {
                    ((TextView) view.findViewById(R.id.btn_zhandian_tv)).setTextColor(getResources().getColor(R.color.green));
                    ((ImageView) view.findViewById(R.id.btn_zhandian_img)).setSelected(true);
                    zhandianIcons = 1;
                } else {
                    zhandianIcons = 0;
                    ((TextView) view.findViewById(R.id.btn_zhandian_tv)).setTextColor(getResources().getColor(R.color.grayss));
                    ((ImageView) view.findViewById(R.id.btn_zhandian_img)).setSelected(false);
                }
                // The station toggle goes through mMyHandler as message 9543, not through a
                // JavaScript call. The highlight state is flipped first.
                Message i = new Message();
                i.what = 9543;
                mMyHandler.sendMessage(i);
            }
        });

        //图层
        view.findViewById(R.id.btn_tuceng_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message i = new Message();
                i.what = 9580;
                mMyHandler.sendMessage(i);
            }
        });
    }
}
