package com.britelin.spt.mobile.fragment;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.MyLocationStyle;
import com.baidu.location.service.Utils;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.CallWarningAdapter;
import com.britelin.spt.mobile.adapter.CompletePointsAdapter;
import com.britelin.spt.mobile.animation.NumberProgressBar;
import com.britelin.spt.mobile.animation.OnProgressBarListener;
import com.britelin.spt.mobile.dialog.LhSelectDateDialog;
import com.britelin.spt.mobile.entity.PatrolLineTable;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.utils.ViewUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

public class GaodeMapFragment extends SupportMapFragment implements View.OnClickListener,
        LocationSource, AMap.OnMapClickListener, AMap.OnMarkerClickListener, LhSelectDateDialog.OnSelectDateListener {

    private double mLongitude = 0.0, mLatitude = 0.0, mAltitude = 0.0;

    private void getLocation() {
        // The position comes from the JSON saved under "locationJSON" in the "location"
        // preferences, where x is longitude and y is latitude.
        SharedPreferences getlocation = getMyActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
        String json = getlocation.getString("locationJSON", "");
        JSONObject locationObject = JSON.parseObject(json);
        if (GPSService.mlongitude == 0.0 && GPSService.maltitude == 0.0) {
        }
        mLongitude = locationObject.getDouble("x");
        mLatitude = locationObject.getDouble("y");
        // Altitude is read from GPSService, not from the saved JSON.
        mAltitude = GPSService.maltitude;
    }

    private CallWarningAdapter mCallWarningAdapter;
    private Dialog mDlialog;
    /**
     * Each call inflates a new view and dialog and replaces mDlialog, so the close button
     * dismisses the latest one.
     */
    private void callWarning() {
        View view = getMyActivity().getLayoutInflater().inflate(R.layout.widget_call_warning, null);
        mDlialog = ViewUtils.getDialog(getMyActivity(), view);
        // A transparent window background leaves only the layout's own background visible.
        mDlialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        RecyclerView rv_warning = view.findViewById(R.id.rv_warning);
        rv_warning.setAdapter(mCallWarningAdapter);
        // Warning items are laid out in two columns.
        rv_warning.setLayoutManager(new GridLayoutManager(getMyActivity(), 2));
        TextView closeTv = view.findViewById(R.id.tv_close);
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDlialog.dismiss();
            }
        });
        TextView tv_send = view.findViewById(R.id.tv_send);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
                // Both coordinates below 1 are taken as no position fix yet, so the user is told
                // to wait for positioning.
                if (mLongitude < 1 && mLatitude < 1) {
                    Toast.makeText(getMyActivity(), "获取位置信息失败，请等待定位", Toast.LENGTH_SHORT).show();
                } else {
                    Utils.gps84_To_Gcj02(mLongitude, mLatitude);
                }
            }
        });
        mDlialog.show();
    }

    private RecyclerView mPatrolTaskRV;
    private CompletePointsAdapter mCompletPointAdapter;
    private NumberProgressBar bnp;
    private Dialog mDialog;
    private View patrolTask;

    private RecyclerView mPatrolTaskRV1;
    private CompletePointsAdapter mCompletPointAdapter1;

    private void showTaskList() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        // Only points whose time column equals today's date as yyyy-MM-dd in the device's default
        // time zone are shown.
        List<PatrolLineTable> mPointList = DataSupport.where("time = ? ", date).find(PatrolLineTable.class);
        if (mPointList.size() < 1) {
            Toast.makeText(getMyActivity(), "此账号未设置任务桩点", Toast.LENGTH_SHORT).show();
        } else {
            // The first call inflates the dialog view, progress bar and both adapters. Later calls
            // reuse them and only replace the lists and the progress.
            if (patrolTask == null) {
                patrolTask = getMyActivity().getLayoutInflater().inflate(R.layout.widget_polygon_points, null);
                bnp = (NumberProgressBar) patrolTask.findViewById(R.id.numberbar1);
                // The host activity must implement OnProgressBarListener or this cast throws
                // ClassCastException.
                bnp.setOnProgressBarListener((OnProgressBarListener) getActivity());
                int Progres = 0;
                if (mPointList.size() > 0) {
                    int num = 0;
                    for (int i = 0; i < mPointList.size(); i++) {
                        // is_finish must hold an integer string; any positive value counts as
                        // finished, and a non-numeric value throws NumberFormatException.
                        int isFinish = Integer.valueOf(mPointList.get(i).getIs_finish());
                        if (isFinish > 0) {
                            num += 1;
                        }
                    }
                    // Percentage of finished points over all of today's points, counting both
                    // periods and any other period value, truncated toward zero. Example: 2 of 3
                    // finished gives 66.
                    Progres = (int) (((double) num / (double) mPointList.size()) * 100);
                } else {
                    Progres = 0;
                }
                bnp.setProgress(Progres);
                mDialog = ViewUtils.getDialog(getMyActivity(), patrolTask);
                mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView mCloseTV = (TextView) patrolTask.findViewById(R.id.tv_close);
                mCloseTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });
                mPatrolTaskRV = (RecyclerView) patrolTask.findViewById(R.id.rv_patrol_task);
                List<JSONObject> mPointList1 = new ArrayList<>();
                for (int i = 0; i < mPointList.size(); i++) {
                    String period = mPointList.get(i).getPeriod();
                    // The match is exact and case-sensitive, and a null period throws. A point
                    // with any other period shows in neither list but still counts toward the
                    // progress.
                    if (period.equals("morning")) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", mPointList.get(i).getPolygonGid());
                        jsonObject.put("longitude", mPointList.get(i).getLongitude());
                        jsonObject.put("latitude", mPointList.get(i).getLatitude());
                        jsonObject.put("time", mPointList.get(i).getTime());
                        jsonObject.put("is_finish", mPointList.get(i).getIs_finish());
                        jsonObject.put("regoin_number", mPointList.get(i).getRegoin_number());
                        jsonObject.put("point_name", mPointList.get(i).getPoint_name());
                        jsonObject.put("period", period);
                        mPointList1.add(jsonObject);
                    }
                }
                // With no morning points, the shangwu view is hidden so the dialog shows no empty
                // section.
                if (mPointList1.size() == 0) {
                    patrolTask.findViewById(R.id.shangwu).setVisibility(View.GONE);
                }
                mCompletPointAdapter = new CompletePointsAdapter(getMyActivity(), mPointList1);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getMyActivity());
                mPatrolTaskRV.setHasFixedSize(false);
                // Auto-measure with a non-fixed size lets each list grow to its content inside the
                // dialog.
                mLayoutManager.setAutoMeasureEnabled(true);
                mPatrolTaskRV.setLayoutManager(mLayoutManager);
                mPatrolTaskRV.setAdapter(mCompletPointAdapter);
                if (mPointList.size() <= 10) {
                }
                mPatrolTaskRV1 = (RecyclerView) patrolTask.findViewById(R.id.rv_patrol_task1);
                List<JSONObject> mPointList2 = new ArrayList<>();
                for (int i = 0; i < mPointList.size(); i++) {
                    String period = mPointList.get(i).getPeriod();
                    if (period.equals("afternoon")) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", mPointList.get(i).getPolygonGid());
                        jsonObject.put("longitude", mPointList.get(i).getLongitude());
                        jsonObject.put("latitude", mPointList.get(i).getLatitude());
                        jsonObject.put("time", mPointList.get(i).getTime());
                        jsonObject.put("is_finish", mPointList.get(i).getIs_finish());
                        jsonObject.put("regoin_number", mPointList.get(i).getRegoin_number());
                        jsonObject.put("point_name", mPointList.get(i).getPoint_name());
                        jsonObject.put("period", period);
                        mPointList2.add(jsonObject);
                    }
                }
                if (mPointList2.size() == 0) {
                    patrolTask.findViewById(R.id.xiawu).setVisibility(View.GONE);
                }
                mCompletPointAdapter1 = new CompletePointsAdapter(getMyActivity(), mPointList2);
                LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(getMyActivity());
                mPatrolTaskRV1.setHasFixedSize(false);
                mLayoutManager1.setAutoMeasureEnabled(true);
                mPatrolTaskRV1.setLayoutManager(mLayoutManager1);
                mPatrolTaskRV1.setAdapter(mCompletPointAdapter1);
            } else {
                List<JSONObject> mPointList1 = new ArrayList<>();
                for (int i = 0; i < mPointList.size(); i++) {
                    String period = mPointList.get(i).getPeriod();
                    if (period.equals("morning")) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", mPointList.get(i).getPolygonGid());
                        jsonObject.put("longitude", mPointList.get(i).getLongitude());
                        jsonObject.put("latitude", mPointList.get(i).getLatitude());
                        jsonObject.put("time", mPointList.get(i).getTime());
                        jsonObject.put("is_finish", mPointList.get(i).getIs_finish());
                        jsonObject.put("regoin_number", mPointList.get(i).getRegoin_number());
                        jsonObject.put("point_name", mPointList.get(i).getPoint_name());
                        jsonObject.put("period", period);
                        mPointList1.add(jsonObject);
                    }
                }
                if (mPointList1.size() == 0) {
                    patrolTask.findViewById(R.id.shangwu).setVisibility(View.GONE);
                }
                // The adapter is kept between calls, so the new list is handed over and redrawn
                // instead of creating a new adapter.
                mCompletPointAdapter.setPointList(mPointList1);
                mCompletPointAdapter.notifyDataSetChanged();
                int Progres = 0;
                if (mPointList.size() > 0) {
                    int num = 0;
                    for (int i = 0; i < mPointList.size(); i++) {
                        int isFinish = Integer.valueOf(mPointList.get(i).getIs_finish());
                        if (isFinish > 0) {
                            num += 1;
                        }
                    }
                    Progres = (int) (((double) num / (double) mPointList.size()) * 100);
                } else {
                    Progres = 0;
                }
                bnp.setProgress(Progres);
                List<JSONObject> mPointList2 = new ArrayList<>();
                for (int i = 0; i < mPointList.size(); i++) {
                    String period = mPointList.get(i).getPeriod();
                    if (period.equals("afternoon")) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", mPointList.get(i).getPolygonGid());
                        jsonObject.put("longitude", mPointList.get(i).getLongitude());
                        jsonObject.put("latitude", mPointList.get(i).getLatitude());
                        jsonObject.put("time", mPointList.get(i).getTime());
                        jsonObject.put("is_finish", mPointList.get(i).getIs_finish());
                        jsonObject.put("regoin_number", mPointList.get(i).getRegoin_number());
                        jsonObject.put("point_name", mPointList.get(i).getPoint_name());
                        jsonObject.put("period", period);
                        mPointList2.add(jsonObject);
                    }
                }
                if (mPointList2.size() == 0) {
                    patrolTask.findViewById(R.id.xiawu).setVisibility(View.GONE);
                }
                mCompletPointAdapter1.setPointList(mPointList2);
                mCompletPointAdapter1.notifyDataSetChanged();
            }
            mDialog.show();
        }
    }

    private TextView btn_measure;
    private TextView btn_close_measure;
    /**
     * Choosing road or acreage sets the matching flag to 1 and swaps the measure buttons.
     * btn_measure and btn_close_measure must be set before either option is tapped.
     */
    private void showMeasure() {
        View measureView = getMyActivity().getLayoutInflater().inflate(R.layout.widget_measure, null);
        Dialog measureDialog = ViewUtils.getDialog(getMyActivity(), measureView, false);
        measureDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_measure_road = (TextView) measureView.findViewById(R.id.tv_measure_road);
        TextView tv_measure_acreage = (TextView) measureView.findViewById(R.id.tv_measure_acreage);
        tv_measure_road.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDrawaRoad = 1;
                //测距部分开关
                btn_measure.setVisibility(View.GONE);
                btn_close_measure.setVisibility(View.VISIBLE);
                measureDialog.dismiss();
            }
        });
        tv_measure_acreage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDrawaAcreage = 1;
                //测距部分开关
                btn_measure.setVisibility(View.GONE);
                btn_close_measure.setVisibility(View.VISIBLE);
                measureDialog.dismiss();
            }
        });
        // Taps on the root view outside the two options cancel without changing any flag.
        measureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //取消功能
                measureDialog.dismiss();
            }
        });
        measureDialog.show();
    }

    /**
     * The measuring switches are ints, with 0 meaning off and 1 meaning on.
     */
    private int isDrawaRoad = 0;//是否开启测距
    private int isDrawaAcreage = 0;//是否开启测亩

    /**
     * Returns defaultValue for null, empty or unparsable text. Example: "abc" gives the default
     * and "1e3" gives 1000.0.
     */
    public static double convertToDouble(String number, double defaultValue) {
        if (TextUtils.isEmpty(number)) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(number);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Great-circle distance in metres by the haversine formula, with x as longitude and y as
     * latitude in degrees. Example: (1, 0) to (0, 0) gives 1 degree of arc on the equator, about
     * 111319.49 m.
     */
    private double getSquaredDistanceToPoint(double x_current, double y_current, double x_last, double y_last) {
        double radLat1 = rad(y_current);
        double radLat2 = rad(y_last);
        double a = radLat1 - radLat2;
        double b = rad(x_current) - rad(x_last);
        // The haversine form keeps its precision for points only metres apart, where an
        // arccosine-based formula would round to zero.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        // Treats the earth as a sphere with the WGS84 equatorial radius, so long north-south
        // distances come out slightly high.
        s = s * 6378137.0;// 取WGS84标准参考椭球中的地球长半径(单位:m)
        // Rounds to four decimal places (0.1 mm). Example: 12.345678 becomes 12.3457.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    private double rad(double d) {
        return d * Math.PI / 180.0;
    }

    //将毫秒数格式化为 HH:mm:ss
    private String getFormatHMS(long time) {
        // Drops the milliseconds first. Hours are not wrapped at 24; for example 90061000 ms gives
        // 25:01:01.
        time = time / 1000;
        //总秒数
        int s = (int) (time % 60);//秒
        int m = (int) (time / 60) % 60;//分
        int h = (int) (time / 3600);//时
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    //自定义的方式实现定位
    private void dingwei() {
        // Starts continuous high-accuracy positioning every 1000 ms, with address lookup and a 20
        // s network timeout. Each call creates a new client and replaces mLocationClient.
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        // This 2000 ms interval belongs to the map style and applies only in continuous mode. The
        // location client below uses its own interval.
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        //初始化定位
        mLocationClient = new AMapLocationClient(getContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为AMapLocationMode.High_Accuracy，高精度模式。
        // Battery_Saving，低功耗模式；Device_Sensors，仅设备模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(1000);
        // 设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        // 设置网络请求超时时间
        mLocationOption.setHttpTimeOut(20000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 声明AMapLocationClient类对象，定位发起端
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * 声明mLocationOption对象，定位参数
     */
    public AMapLocationClientOption mLocationOption = null;

}
