/*
 * Shows a map built from an offline tile file. On it, a calendar picks a day, and that day's GPS
 * track for the logged-in staff member is fetched and drawn as a red polyline. A timer polls the
 * server every 20 seconds for current patrol positions and redraws them as markers. initFindView
 * reads the user id, token and host, builds the calendar, then either sets up the map from the
 * offlineMap config when its file exists on external storage, or offers to download the file
 * through UpMapServices. Track replies and download progress reach mHandler2 as messages.
 * mPointList caches the latest track points and is shared by that handler, the history-road toggle
 * and drawRoad.
 */
package com.britelin.spt.mobile.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.service.baiduMyLocationProvider;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.britelin.digi.api.IMapController;
import com.britelin.digi.tileprovider.tilesource.YXTileSource;
import com.britelin.digi.util.BoundingBox;
import com.britelin.digi.util.GeoPoint;
import com.britelin.digi.views.MapView;
import com.britelin.digi.views.overlay.ItemizedIconOverlay;
import com.britelin.digi.views.overlay.ItemizedOverlayWithFocus;
import com.britelin.digi.views.overlay.OverlayItem;
import com.britelin.digi.views.overlay.Polyline;
import com.britelin.digi.views.overlay.compass.CompassOverlay;
import com.britelin.digi.views.overlay.mylocation.GpsMyLocationProvider;
import com.britelin.digi.views.overlay.mylocation.MyLocationNewOverlay;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.LoginActivity.ICallbackResult;
import com.britelin.spt.mobile.adapter.MapCalendarAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.clander.SpecialCalendar;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.entity.GpsConfig;
import com.britelin.spt.mobile.entity.PatrolTime;
import com.britelin.spt.mobile.service.UpMapServices;
import com.britelin.spt.mobile.service.UpMapServices.DownLoadHelp;
import com.britelin.spt.mobile.utils.ExitApplication;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.GPSUtils;
import com.britelin.spt.mobile.utils.JsonUtils;
import com.britelin.spt.mobile.utils.JusApplication;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.ViewUtils;
import com.britelin.spt.mobile.utils.trans.TransPoint;
import com.britelin.spt.mobile.utils.trans.TransUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PlatformMapActivity extends BaseActivity implements OnClickListener {
	/**
	 * 地图控件
	 */
	MapView map;
	CompassOverlay mCompassOverlay; //地图上的指南针
	MyLocationNewOverlay mLocationOverlay;  //当前位置覆盖图层

	ProgressBar mProgressBar;
	TextView tv_progress, tvTitle;
	private TextView mMonthTV,mTitleTV,mHistoryRoadTV;
	private View mToobarView;
	private LinearLayout mPrevMonthLL,mNextMonthLL;

	/** 当前日期的上一个月或者下一个月 */
	private static int jumpMonth = 0;      //每次滑动，增加或减去一个月,默认为0（即显示当前月）   
	private static int jumpYear = 0;       //滑动跨越一年，则增加或者减去一年,默认为0(即当前年)     
	/**
	 * Today as yyyy-MM-dd, set once in initFindView; year_c, month_c and day_c are parsed from it
	 * and stay fixed while the calendar pages.
	 */
	private String currentDate= "";//设置当前日期
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private GridView gridViewGV;
	private RelativeLayout mCalendarRL;
	/**
	 * Holds the selected year, month and day. Every MapCalendarAdapter receives this same object,
	 * and a day tap clears and refills it in place.
	 */
	private JSONObject mDateJsonObject = new JSONObject();
	/**
	 * Zero-padded yyyy-MM-dd of the selected day. drawRoad keeps only the points whose Date,
	 * reformatted through sdf, equals this string exactly.
	 */
	private String choiceDay; //选择的日期
	/**
	 * Reusable buffer of the points being drawn, cleared at the start of each drawRoad pass.
	 */
	private List<GeoPoint> mGeoPointList = new ArrayList<>();
	private List<JSONObject> mPointList = new ArrayList<>();
	/**
	 * Replaced by a new Polyline on every draw. Removal works by reference, so this field must
	 * always point at the instance that was last added to the map.
	 */
	private Polyline mPathOverlay = new Polyline();
	/**
	 * Flipped by the history-road button; when false, drawRoad only removes the path and does not
	 * redraw it.
	 */
	private boolean isShowRoad = true;	//是否为展开历史路线

	/**
	 * 返回当前实时巡护信息列表
	 */
	private ItemizedOverlayWithFocus<OverlayItem> currentLocationOverlay;
	/* 定时获取巡护信息 */
	private boolean isDestroy = true;
	private Timer timer;
	/**
	 * Poll interval in milliseconds (20 s); the first poll runs 1000 ms after the timer is
	 * scheduled.
	 */
	private long period = 20000;   //刷新时间
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private String staffId;    //员工id
	private String mToken; //token
	private String url;
	/**
	 * Set to false while a current-position request is in flight and back to true when it
	 * completes, so timer ticks do not stack up requests while a slow reply is pending.
	 */
	private Boolean flag = true;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// initFindView looks up views inside mToobarView, so the toolbar view is inflated and
		// handed to getTooBar before super.onCreate runs.
		mToobarView = getLayoutInflater().inflate(R.layout.widget_map_toobar, null);
		getTooBar(mToobarView);
		ExitApplication.getInstance().addActivty(this);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected View getContentView() {
		// The layout inflated here is the one initFindView searches with findViewById for the
		// calendar and map views.
		return getLayoutInflater().inflate(R.layout.digi_map,null);
	}
	
	@Override
	protected void initFindView(Bundle savedInstanceState) {
		progressDialog = new ProgressDialog(this);
		// 从本地参数表获取员工id
		SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		// Both values fall back to an empty string when nothing was saved under user_info.
		staffId = preferences.getString("user_id", "");  //根据key获取,如果没有默认
		mToken = preferences.getString("token", "");
		// Base host address; the polling and history requests append their paths to it.
		url = DefineDBTools.getUrl(PlatformMapActivity.this, "host");	
		
		jumpMonth = 0;
		jumpYear = 0;
		//获取当前系统时间
		Date date = new Date();
		currentDate = sdf.format(date);
		choiceDay = currentDate;
		// Splitting yyyy-MM-dd on '-' gives year, month and day as ints, so leading zeros drop,
		// e.g. "07" becomes 7.
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		mDateJsonObject.put("year",year_c);
		mDateJsonObject.put("month",month_c);
		mDateJsonObject.put("day", day_c);

		//获取日历回退按钮对象
		mPrevMonthLL = (LinearLayout) findViewById(R.id.ll_prev_month);
		//获取日历回前按钮对象
		mNextMonthLL = (LinearLayout) findViewById(R.id.ll_next_month);
		//获取日历月份标题
		mMonthTV = (TextView) findViewById(R.id.tv_month);
		mMonthTV.setText(year_c + "年" + month_c + "月");
		//获取日历标题栏日期
		mTitleTV = (TextView) mToobarView.findViewById(R.id.tv_title);
		mTitleTV.setText(currentDate.toString());
		//获取历史路线
		mHistoryRoadTV = (TextView) mToobarView.findViewById(R.id.tv_history_road);
		//获取日历gridview的对象
		gridViewGV = (GridView) findViewById(R.id.gv_gridview);
		gridViewGV.setSelector(R.drawable.selector_calendar);
		mCalendarRL = (RelativeLayout) findViewById(R.id.rl_calendar_content);
		//获取日期提示
		RelativeLayout topCalendar = (RelativeLayout) mToobarView.findViewById(R.id.rl_calendar);

		//隐藏或显示历史路线
		mHistoryRoadTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle only acts once a track has been loaded; drawRoad then either removes
				// the path or draws it again from the cached points.
				if(mPointList!=null&&mPointList.size()>0){
					isShowRoad = isShowRoad?false:true;
					drawRoad(mPointList,choiceDay);
				}else{
					Toast.makeText(PlatformMapActivity.this,"没有路线可以显示",Toast.LENGTH_SHORT).show();
				}
			}
		});

		// This toolbar item closes the map screen.
		TextView closeTV = (TextView) mToobarView.findViewById(R.id.tv_menu_one);
		closeTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {finish();
			}
		});

		//控制日历显示与隐藏
		topCalendar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The calendar panel toggles between shown and gone; its views keep their state
				// while hidden.
				if (mCalendarRL.getVisibility() == View.VISIBLE) {
					mCalendarRL.setVisibility(View.GONE);
				} else {
					mCalendarRL.setVisibility(View.VISIBLE);
				}
			}
		});
		mPrevMonthLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prevMonth();
			}
		});
		mNextMonthLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextMonth();
			}
		});
		// The initial adapter shows today's month with today selected.
		MapCalendarAdapter mMapCalendarAdapter = new MapCalendarAdapter(PlatformMapActivity.this, getResources(), jumpMonth,jumpYear,year_c,month_c,day_c,mDateJsonObject);

		//点击日历某一天触发事件
		gridViewGV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//获取某一天
				String day = view.findViewById(R.id.tvtext).getTag().toString();

				if(!TextUtils.isEmpty(day)){

					// Resolves the displayed page to an actual year and month, using jumpMonth as
					// it stands at tap time.
					Map<String,Object> date =  SpecialCalendar.calculateDate(jumpMonth,jumpYear,year_c,month_c);
					String month = String.valueOf(date.get("month")); //获得month
					mMonthTV.setText(date.get("year")+"年"+date.get("month")+"月");
					// The shared date object is cleared and refilled rather than replaced, so the
					// adapter built next sees the new selection.
					mDateJsonObject.clear();
					mDateJsonObject.put("year",date.get("year"));
					mDateJsonObject.put("month",date.get("month"));
					mDateJsonObject.put("day",day);
					mTitleTV.setText(date.get("year")+"-"+date.get("month")+"-"+day);
					//日历界面回调
					MapCalendarAdapter calendarAdapter = new MapCalendarAdapter(PlatformMapActivity.this, getResources(), jumpMonth,jumpYear,(Integer)date.get("year"),(Integer)date.get("month"),day_c,mDateJsonObject);
					gridViewGV.setAdapter(calendarAdapter);

					// Pads to two digits so choiceDay matches sdf's yyyy-MM-dd, e.g. month 3 and
					// day 7 become "03" and "07".
					if(Integer.valueOf(month) < 10){
						month = "0"+month;
					}
					if(Integer.valueOf(day) < 10){
						day = "0"+day;
					}
					choiceDay = date.get("year") +"-"+month+ "-" + day;
					// The reply comes back through mHandler2, case 170, which caches the points
					// and calls drawRoad with this choiceDay.
					NetworkUtils.getHistroyGPSInfo(choiceDay, staffId, url, mHandler2, mToken);  //获取历史巡护数据
					mCalendarRL.setVisibility(View.GONE);
				}

			}
		});
		gridViewGV.setAdapter(mMapCalendarAdapter);	
		//离线地图配置
		List<Configs> lConfigs = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "offlineMap");
		String offlineMap = "";
		if(lConfigs!=null && lConfigs.size()>0){
			offlineMap = lConfigs.get(0).getVal();
			GpsConfig gpsConfig = JsonUtils.jsonToObjectForFastJson(offlineMap, GpsConfig.class);
			if(gpsConfig==null){
				Toast.makeText(this, "离线地图配置获取失败，请联系管理员。", Toast.LENGTH_LONG).show();
				FileUtils.printLog(dateFormat.format(new Date()), "DigiMapActivity","离线地图配置null",offlineMap);
			}else{
				//从SD卡判断离线地图是否已经存在//判断离线文件是否存在
				String fileUrl = Environment.getExternalStorageDirectory().toString() + "/limbung/"
						+ gpsConfig.getFileName();
				File file = new File(fileUrl);
				if (file.exists()){
					map = (MapView) findViewById(R.id.mapView);;//获取地图控件
					// Tiles come from the config's source, limited to its min and max zoom levels,
					// tile size and image format.
					map.setTileSource(new YXTileSource(gpsConfig.getSource(), gpsConfig.getMinLevel(), gpsConfig.getMaxLevel(), gpsConfig.getSize(), gpsConfig.getFormat()));//设置地图层显示的样式
					//是否显示默认的缩放控制按钮：显示 
					map.setBuiltInZoomControls(true); 
					// 设置在缩放时是否使用触摸：允许 
					map.setMultiTouchControls(true);
					// 不使用网络地图 
					map.setUseDataConnection(false);
					// 添加指南针
					mCompassOverlay = new CompassOverlay(this, map);
					mCompassOverlay.enableCompass();
					map.getOverlays().add(this.mCompassOverlay);
					//限定地图只能拖动到指定范围内 
					map.setScrollableAreaLimitDouble(new BoundingBox(gpsConfig.getMaxLat(), gpsConfig.getMaxLon(), gpsConfig.getMinLat(),  gpsConfig.getMinLon())); 
					//设置地图的缩放级别和中心
					IMapController mapController = map.getController();
					// Starts two levels below the deepest zoom, e.g. a max level of 18 opens at
					// 16.
					mapController.setZoom(gpsConfig.getMaxLevel()-2);
					mapController.setCenter(new GeoPoint(gpsConfig.getConterLat(), gpsConfig.getConterLon()));

					//获取当前位置
					if(NetworkUtils.isNetworkConnected(this)){	//如果有网络切换到百度地图，否则仍采用Gps
						mLocationOverlay = new MyLocationNewOverlay(new baiduMyLocationProvider(getApplicationContext()), map);
					}else{
						mLocationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(this), map);
					}
					mLocationOverlay.enableFollowLocation();
					mLocationOverlay.enableMyLocation();
					mLocationOverlay.enableFollowLocation();
					map.getOverlays().add(mLocationOverlay);

					// The task runs on the Timer's own thread, not the UI thread.
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							if (flag) {
								flag = false;
								RequestParams params = new RequestParams("UTF-8");
								params.addHeader("Content-Type", "application/json; charset=UTF-8");
								HttpUtils httpUtils = new HttpUtils();
								// A cache expiry of 0 keeps each poll from being answered by an
								// earlier cached reply.
								httpUtils.configCurrentHttpCacheExpiry(0);
								try {
									httpUtils.send(HttpRequest.HttpMethod.POST, url + "/patrol/record/findCurrentData", params, new RequestCallBack<String>() {

										@Override
										public void onFailure(HttpException arg0, String arg1) {
											Log.e("my_log", "请求实时巡护数据失败：" + arg1);
											flag = true;
										}

										@Override
										public void onSuccess(ResponseInfo<String> arg0) {
											try {
												// The reply is a JSON array. Each element is
												// reparsed by fastjson into a PatrolTime, and
												// elements that cannot become a marker are skipped.
												org.json.JSONArray jsonArray = new org.json.JSONArray(arg0.result);
												List<OverlayItem> lItems = new ArrayList<>();
												for (int i = 0; i < jsonArray.length(); i++) {
													String jsonData = jsonArray.getString(i);
													PatrolTime pTime = JsonUtils
															.jsonToObjectForFastJson(jsonData, PatrolTime.class);
													OverlayItem oItem = getOverlayItem(pTime);
													if (oItem != null) {
														lItems.add(oItem);
													}
												}
												// An empty result leaves the markers from the
												// previous poll on the map.
												if (lItems.size() > 0) {
													addCurrentMarker(lItems);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}finally {
												// The flag is reset in finally, so a malformed reply
												// does not stop future polls.
												flag = true;
											}
										}
									});
								} catch (Exception e) {
									FileUtils.printLog(dateFormat.format(new Date()), "DigiMapActivity",
											"请求实时巡护数据", e.getMessage());
								}
							}
						}
					};
					// A daemon timer does not hold the process open; onDestroy cancels it.
					timer = new Timer(true);
					timer.schedule(task, 1000, period);
					// Loads today's track as soon as the map is ready.
					NetworkUtils.getHistroyGPSInfo(currentDate.toString(), staffId, url, mHandler2, mToken);

				}else{
					// Without the offline file, no map is set up: map stays null and the screen
					// offers a download instead.
					app = ((JusApplication) getApplication());
					/* 自定义布局 */
					View downloadView = getLayoutInflater().inflate(R.layout.widget_choice_window, null);
					final Dialog downloadWindow = ViewUtils.getDialog(this, downloadView, false);
					downloadWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

					TextView warringMessageTV = (TextView) downloadView.findViewById(R.id.tv_warring_message);
					TextView downloadCloseTv = (TextView) downloadView.findViewById(R.id.tv_close);
					TextView cancelTV = (TextView) downloadView.findViewById(R.id.tv_cancel);
					TextView okTV = (TextView) downloadView.findViewById(R.id.tv_ok);

					warringMessageTV.setText("离线地图不存在,请连接wifi下载！");  //设置提示信息
					downloadCloseTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {finish();
						}
					});
					cancelTV.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {finish();
						}
					});
					//点击确定下载
					okTV.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							app.setDownload(true);
							if (isDestroy && app.isDownload()) {
								downloadWindow.dismiss();

								// 打开对话框
								showDialog();
								// 启动服务
								Intent it = new Intent(PlatformMapActivity.this, UpMapServices.class);
								// The service is started as well as bound, so under Android's
								// service rules it keeps running after the binding ends.
								startService(it);
								// 绑定服务
								bindService(it, conn, Context.BIND_AUTO_CREATE);
							}
						}
					});
					downloadWindow.show();
				}
			}
		}else{
			// Same outcome as a config that fails to parse: no map is created.
			Toast.makeText(this, "离线地图配置获取失败，请联系管理员。", Toast.LENGTH_LONG).show();
			FileUtils.printLog(dateFormat.format(new Date()), "DigiMapActivity","离线地图配置null",offlineMap);
		}
	}

	private void initData(){
		JSONObject jsonObject1 = new JSONObject();
		jsonObject1.put("Id","48134194134");
		jsonObject1.put("Latitude",25.133914);
		jsonObject1.put("Longitude",113.281006);
		jsonObject1.put("Date","2018-1-3");
		mPointList.add(jsonObject1);
		JSONObject jsonObject2 = new JSONObject();
		jsonObject2.put("Id","48134194134");
		jsonObject2.put("Latitude",25.162080);
		jsonObject2.put("Longitude",113.297505);
		jsonObject2.put("Date","2018-1-3");
		mPointList.add(jsonObject2);
		JSONObject jsonObject3 = new JSONObject();
		jsonObject3.put("Id","48134194134");
		jsonObject3.put("Latitude",25.168956);
		jsonObject3.put("Longitude",113.316709);
		jsonObject3.put("Date","2018-1-2");
		mPointList.add(jsonObject3);
		JSONObject jsonObject4 = new JSONObject();
		jsonObject4.put("Id","48134194134");
		jsonObject4.put("Latitude",25.113844);
		jsonObject4.put("Longitude",113.306784);
		jsonObject4.put("Date","2018-1-2");
		mPointList.add(jsonObject4);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		default:
			break;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null)
			timer.cancel();
		// The location and compass listeners are released with the screen.
		if (mLocationOverlay != null)
			mLocationOverlay.disableMyLocation();
		if (mCompassOverlay != null)
			mCompassOverlay.disableCompass();
	}

	/**
	 * Builds one marker from a PatrolTime. The icon is patrol_on when sysDate minus lastDate is at
	 * most 10 minutes (600000 ms) and patrol_off otherwise. A null input or any exception, such as
	 * a missing date, gives null, which the poll handler drops.
	 */
	private OverlayItem getOverlayItem(PatrolTime pTime) {
		try {
			if (pTime == null) {
				return null;
			}
			OverlayItem myLocationOverlayItem = null;
			GeoPoint currentLocation = new GeoPoint(pTime.getLat(), pTime.getLon());
			myLocationOverlayItem = new OverlayItem(pTime.getId(), pTime.getName(), pTime.getOrganization(), currentLocation);
			// E.g. a 9-minute gap shows patrol_on, and an 11-minute gap shows patrol_off.
			if (pTime.getSysDate().getTime() - pTime.getLastDate().getTime() <= 10 * 60 * 1000) { // 10分钟内
																									// 正常
				myLocationOverlayItem.setMarker(getResources().getDrawable(R.drawable.patrol_on));
			} else {
				myLocationOverlayItem.setMarker(getResources().getDrawable(R.drawable.patrol_off));
			}
			return myLocationOverlayItem;
		} catch (Exception e) {
			return null;
		}

	}
	
	/**
	 * 绘制选定日期的历史轨迹
	 */
	private void drawRoad(List<JSONObject> pointList,String nowDate) {
		// Without the offline map file there is no map to draw on.
		if (map == null) {
			return;
		}
		// 绘制历史路线
		if(map.getOverlays().contains(mPathOverlay)){
			map.getOverlays().remove(mPathOverlay);
		}

		// When hidden, only a repaint is needed to clear the removed path.
		if(!isShowRoad){
			map.invalidate();
		}else{
			mPathOverlay = new Polyline();
			mGeoPointList.clear();
			String date = "";
			// 绘制历史路线
			for (int i = 0; i < pointList.size(); i++) {
				JSONObject dateObject = pointList.get(i);  //对象日期
				try {
					// Parsing then reformatting through sdf normalizes the server date: unpadded
					// month and day gain zeros, and parse reads only the leading yyyy-MM-dd, so a
					// trailing time part is ignored.
					date = sdf.format(sdf.parse(dateObject.getString("Date")));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Only points of the requested day are drawn, even if mPointList holds points from
				// other days.
				if(date.equals(nowDate)){
					GeoPoint mGeoPoint = new GeoPoint(pointList.get(i).getDouble("Latitude"),pointList.get(i).getDouble("Longitude"));
					mGeoPointList.add(mGeoPoint);
				}
			}
			Paint paint = new Paint();
			paint.setColor(Color.BLACK); // 颜色
			paint.setDither(true);   // 防抖动
			paint.setAntiAlias(true);   // 抗锯齿
			paint.setStyle(Paint.Style.STROKE);	
			paint.setStrokeJoin(Paint.Join.ROUND);  // 结合处为圆弧
			paint.setStrokeCap(Paint.Cap.ROUND);   // 设置圆形线帽
			paint.setStrokeWidth(1);  //线的宽度像素
			// The visible path is the Polyline's own 1-pixel red stroke.
			mPathOverlay.setWidth(1);
			mPathOverlay.setColor(Color.RED);
			mPathOverlay.setPoints(mGeoPointList);
			map.getOverlays().add(mPathOverlay);
			map.invalidate();
		}
	}
	
	/**
	 * 向地图中添加巡护人员
	 */
	private void addCurrentMarker(List<OverlayItem> items) {
		try {
			if (currentLocationOverlay != null) {
				map.getOverlays().remove(currentLocationOverlay);
				map.invalidate();
			}
			currentLocationOverlay = new ItemizedOverlayWithFocus<OverlayItem>(items,
					new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
						@Override
						public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
							// A single tap is consumed here; focusing the tapped item is left to
							// setFocusItemsOnTap.
							return true;
						}

						@Override
						public boolean onItemLongPress(final int index, final OverlayItem item) {
							// A long press on the focused item clears its focus; returning false
							// leaves the press to other handlers.
							if (currentLocationOverlay.getFocusedItemIndex() == index) {
								currentLocationOverlay.unSetFocusedItem();
							}
							return false;
						}
					}, PlatformMapActivity.this);

			currentLocationOverlay.setFocusItemsOnTap(true);
			map.getOverlays().add(currentLocationOverlay);
		} catch (Exception e) {
			Log.e("my_log", "实时巡护添加错误：" + e.getMessage());
		}
	}

	
	// 下载服务
	private DownLoadHelp binder;
	JusApplication app;
	private boolean isBinded;
	/**
	 * 绑定服务
	 */
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder s) {
			binder = (DownLoadHelp) s;
			System.out.println("服务启动!!!");
			isBinded = true;
			// 添加回调接口
			binder.addCallback(callback);
			// 开始下载
			binder.start();
		}
	};
	/**
	 * 下载任务回调
	 */
	private ICallbackResult callback = new ICallbackResult() {
		@Override
		public void OnBackResult(Object s) {
			if("finish".equals(s)){
				finish();
			}else if("unzip".equals(s)){
				Message msg = new Message();
				msg.what = 2;
				mHandler2.sendMessage(msg);
			}else if(s.toString().contains("downloadZIP:")){
				// Takes everything after the first colon, e.g. "downloadZIP:{...}" yields "{...}".
				String json = s.toString().substring(s.toString().indexOf(":") + 1, s.toString().length());
				JSONObject jsonObject = JSON.parseObject(json);
				Message msg = new Message();
				msg.what = 3;
				msg.obj = jsonObject;
				mHandler2.sendMessage(msg);
			}else{
				int i = (Integer) s;
				mProgressBar.setProgress(i);
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = i;
				mHandler2.sendMessage(msg);
			}

		}
	};
	/**
	 * 显示对话框
	 */
	private void showDialog() {
		// 布局获取View对象
		View view = View.inflate(this, R.layout.update, null);
		// 创建AlertDialog对象
		final Dialog dialog = ViewUtils.getDialog(this, view, false);
		// 取消
		Button btn_cancel = (Button) view.findViewById(R.id.cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				binder.cancel();
				binder.cancelNotification();
			}
		});

		tv_progress = (TextView) view.findViewById(R.id.currentPos);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar1);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		// 显示对话框
		dialog.show();
	}
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 170: // 轨迹显示
				// Case 170 carries a JSONArray of raw track points; each needs staffId, lon, lat
				// and sendDate.
				JSONArray pointsList = (JSONArray) msg.obj;
				// 用于缓存所有的轨迹数据
				if (pointsList != null && pointsList.size() > 0) {
					// The reply replaces the cached points, so a day loaded again is not drawn twice.
					mPointList.clear();
					for (int i = 0; i < pointsList.size(); i++) {
						JSONObject jsonObject1 = pointsList.getJSONObject(i);
						// Points that GPSUtils rejects are dropped before conversion; note the
						// argument order is lon, then lat.
						if (GPSUtils.GPSIsEffective(PlatformMapActivity.this,
								Double.valueOf(jsonObject1.getString("lon")),
								Double.valueOf(jsonObject1.getString("lat")))) {
							// 坐标转换为WGS1984后缓存
							TransPoint point = TransUtil.tracnsToWGS1984(
									Double.valueOf(jsonObject1.getString("lon")),
									Double.valueOf(jsonObject1.getString("lat")));
							// Copies the fields under the key names drawRoad reads, with the
							// converted WGS1984 coordinates replacing the raw ones.
							jsonObject1.put("Id", jsonObject1.getString("staffId"));
							jsonObject1.put("Latitude", point.getY());
							jsonObject1.put("Longitude", point.getX());
							jsonObject1.put("Date", jsonObject1.getString("sendDate"));
							mPointList.add(jsonObject1);
						}
					}
					// Draws only the points of choiceDay, the day the request was made for.
					drawRoad(mPointList,choiceDay);
				}else{
					// An empty reply removes the shown path and its cached points, then tells the
					// user the day has no record.
					if(map != null && map.getOverlays().contains(mPathOverlay)){
						map.getOverlays().remove(mPathOverlay);
						map.invalidate();
						mPointList.clear();
					}
					Toast.makeText(PlatformMapActivity.this,"该天没有巡护记录",Toast.LENGTH_SHORT).show();
				}

				break;
			case 1:
				tv_progress.setText("当前进度 ： " + msg.arg1 + "%");
				break;
			case 2:
				tvTitle.setText("正在解压...");
				break;
			case 3:
				JSONObject jsonObject = (JSONObject) msg.obj;
				// A total of -1 means the size is unknown, so the bar switches to indeterminate.
				int total = jsonObject.getInteger("totalBytes");
				int sofar = jsonObject.getInteger("soFarBytes");
				int speed = jsonObject.getInteger("speed");
				if (total == -1) {
					mProgressBar.setIndeterminate(true);
				} else {
					// Progress is shown in bytes, e.g. soFar 500000 of total 2000000 fills a
					// quarter of the bar.
					mProgressBar.setMax(total);
					mProgressBar.setProgress(sofar);
				}
				tv_progress.setText("当前下载速度 ： " + speed + "KB");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 日历下个月显示
	 */
	private void nextMonth() {
		progressDialog.setMessage("正在加载巡护数据....");
		progressDialog.show();
		jumpMonth++;
		//每次翻页，changeMonth对象都需要变化，所以在这里重新new
		Map<String,Object> date = SpecialCalendar.calculateDate(jumpMonth,jumpYear,year_c,month_c);
		MapCalendarAdapter mMapCalendarAdapter = new MapCalendarAdapter(PlatformMapActivity.this, getResources(), jumpMonth,jumpYear,(Integer)date.get("year"),(Integer)date.get("month"),day_c,mDateJsonObject);
		//点击日历某一天触发事件
		gridViewGV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//获取某一天
				String day = view.findViewById(R.id.tvtext).getTag().toString();

				if(!TextUtils.isEmpty(day)){

					Map<String,Object> date =  SpecialCalendar.calculateDate(jumpMonth,jumpYear,year_c,month_c);
					String month = String.valueOf(date.get("month")); //获得month
					mMonthTV.setText(date.get("year")+"年"+date.get("month")+"月");
					mDateJsonObject.clear();
					mDateJsonObject.put("year",date.get("year"));
					mDateJsonObject.put("month",date.get("month"));
					mDateJsonObject.put("day",day);
					mTitleTV.setText(date.get("year")+"-"+date.get("month")+"-"+day);
					//日历界面回调
					MapCalendarAdapter calendarAdapter = new MapCalendarAdapter(PlatformMapActivity.this, getResources(), jumpMonth,jumpYear,(Integer)date.get("year"),(Integer)date.get("month"),day_c,mDateJsonObject);
					gridViewGV.setAdapter(calendarAdapter);

					if(Integer.valueOf(month) < 10){
						month = "0"+month;
					}
					if(Integer.valueOf(day) < 10){
						day = "0"+day;
					}
					choiceDay = date.get("year") +"-"+month+ "-" + day;
					NetworkUtils.getHistroyGPSInfo(choiceDay, staffId, url, mHandler2, mToken);  //获取历史巡护数据
				}

			}
		});
		gridViewGV.setAdapter(mMapCalendarAdapter);
		mMonthTV.setText(date.get("year")+"年"+date.get("month")+"月");
		progressDialog.dismiss();
	}

	/**
	 * 日历上个月显示
	 */
	private void prevMonth() {
		progressDialog.setMessage("正在加载巡护数据....");
		progressDialog.show();

		jumpMonth--;
		//每次翻页，changeMonth对象都需要变化，所以在这里重新new
		Map<String,Object> date = SpecialCalendar.calculateDate(jumpMonth,jumpYear,year_c,month_c);
		MapCalendarAdapter mMapCalendarAdapter = new MapCalendarAdapter(PlatformMapActivity.this, getResources(), jumpMonth,jumpYear,(Integer)date.get("year"),(Integer)date.get("month"),day_c,mDateJsonObject);

		//点击日历某一天触发事件
		gridViewGV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//获取某一天
				String day = view.findViewById(R.id.tvtext).getTag().toString();

				if(!TextUtils.isEmpty(day)){

					Map<String,Object> date =  SpecialCalendar.calculateDate(jumpMonth,jumpYear,year_c,month_c);
					String month = String.valueOf(date.get("month")); //获得month
					mMonthTV.setText(date.get("year")+"年"+date.get("month")+"月");
					mDateJsonObject.clear();
					mDateJsonObject.put("year",date.get("year"));
					mDateJsonObject.put("month",date.get("month"));
					mDateJsonObject.put("day",day);
					mTitleTV.setText(date.get("year")+"-"+date.get("month")+"-"+day);
					//日历界面回调
					MapCalendarAdapter calendarAdapter = new MapCalendarAdapter(PlatformMapActivity.this, getResources(), jumpMonth,jumpYear,(Integer)date.get("year"),(Integer)date.get("month"),day_c,mDateJsonObject);
					gridViewGV.setAdapter(calendarAdapter);

					if(Integer.valueOf(month) < 10){
						month = "0"+month;
					}
					if(Integer.valueOf(day) < 10){
						day = "0"+day;
					}
					choiceDay = date.get("year") +"-"+month+ "-" + day;
					NetworkUtils.getHistroyGPSInfo(choiceDay, staffId, url, mHandler2, mToken);  //获取历史巡护数据
				}

			}
		});
		gridViewGV.setAdapter(mMapCalendarAdapter);
		mMonthTV.setText(date.get("year")+"年"+date.get("month")+"月");
		progressDialog.dismiss();
	}
}
