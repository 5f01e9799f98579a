/*
 * Shows an offline tile map of a patrol area with the live positions of patrol staff and the
 * current user's track for a chosen day, or offers to download the map archive when the map file
 * is missing. initFindView reads the offline map config and, when the file exists, sets up the
 * map, its overlays and a timer that polls current staff positions every 20 seconds into
 * addCurrentMarker. A calendar grid picks a day, and each pick requests that day's history with
 * mHandler2 as the reply target; case 170 of that handler caches the points and hands them to
 * drawRoad. When the file is missing, a dialog starts and binds UpMapServices, whose callback
 * sends download progress through mHandler2 to the views that showDialog creates.
 */
package com.britelin.spt.mobile.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.britelin.digi.api.IMapController;
import com.britelin.digi.tileprovider.tilesource.YXTileSource;
import com.britelin.digi.util.BoundingBox;
import com.britelin.digi.util.GeoPoint;
import com.britelin.digi.views.MapView;
import com.britelin.digi.views.overlay.ItemizedIconOverlay;
import com.britelin.digi.views.overlay.ItemizedOverlayWithFocus;
import com.britelin.digi.views.overlay.OverlayItem;
import com.britelin.digi.views.overlay.Polyline;
import com.britelin.digi.views.overlay.ScaleBarOverlay;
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

public class DigiMapActivity extends BaseActivity implements OnClickListener {

	/**
	 * Public static counter that no code in this class reads or writes.
	 */
	public static int isOffline = 0;
	MapView map;
	CompassOverlay mCompassOverlay;
	ScaleBarOverlay mScaleBarOverlay;
	ProgressBar mProgressBar;
	TextView tvTitle;
	TextView tv_progress;
	MyLocationNewOverlay mLocationOverlay;

	/**
	 * Keeps the position poll to one request at a time: the timer task clears it before sending,
	 * and the success and failure callbacks set it again.
	 */
	private Boolean flag=true;
	/**
	 * Poll interval in milliseconds: 20 * 1000 = 20000, so one request every 20 seconds after a 1
	 * second start delay.
	 */
	private long period = 20 * 1000;
	
	/**
	 * Timestamp format used only for entries written by FileUtils.printLog.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private boolean isDestroy = true;
	private String url;
	JusApplication app;
	private boolean isBinded;
	private Timer timer;

	private String title;
	private int year_c=0;
	private int month_c=0;
	private int day_c = 0;
	/**
	 * Month and year offsets from the current month that SpecialCalendar.calculateDate turns into
	 * the shown month. They are static, so initFindView resets both to 0 for each new screen.
	 */
	private static int jumpMonth;	//月份
	private static int jumpYear=0;	//年
	private String currentDate = "";
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Read from the "choose" intent extra, default 1; 0 hides the calendar and history button and
	 * skips the initial history request.
	 */
	private int isShowClander;
	private String staffId;
	private String mToken;
	/**
	 * Holds the selected year, month and day, and is handed to every MapCalendarAdapter this class
	 * creates.
	 */
	private JSONObject mDateJsonObject = new JSONObject();
	private GridView gridViewGV;
	private RelativeLayout mCalendarRL;
	private LinearLayout mPrevMonthLL;
	private TextView mMonthTV;
	private LinearLayout mNextMonthLL;
	private TextView tv_title_text;
	
	/**
	 * Reused by drawRoad for each redraw; it holds only the points of the chosen day.
	 */
	private List<GeoPoint> mGeoPointList = new ArrayList<GeoPoint>();
	/**
	 * Cache of history points in the shape drawRoad reads: Id, Latitude, Longitude and Date.
	 */
	private List<JSONObject> mPointList = new ArrayList<JSONObject>();
	private Polyline mPathOverlay = new Polyline();
	private TextView mHistoryRoadTV;
	private TextView mTitleTV;
	private View mToobarView;
	/**
	 * Set to false in onCreate, so a loaded track stays hidden until the history button toggles
	 * this to true.
	 */
	private boolean isShowRoad = true;
	/**
	 * The day whose track drawRoad keeps, always in yyyy-MM-dd form with a zero-padded month and
	 * day.
	 */
	private String choiceDay;
	private ItemizedOverlayWithFocus<OverlayItem> currentLocationOverlay;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The toolbar is inflated ahead of super.onCreate because initFindView looks up the title,
		// history and calendar views inside mToobarView.
		mToobarView = getLayoutInflater().inflate(R.layout.widget_map_toobar,null);// 工具栏布局文件需要额外的设置
		getTooBar(mToobarView);
		isShowRoad = false;
        ExitApplication.getInstance().addActivty(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View getContentView() {
		return getLayoutInflater().inflate(R.layout.digi_map, null);
	}

	@Override
	protected void initFindView(Bundle savedInstanceState) {

		// Both the calendar mode and the title come from the launching intent; title may be null
		// when no "title" extra is present.
		if (getIntent() != null) {
			isShowClander = getIntent().getIntExtra("choose", 1);
			title = getIntent().getStringExtra("title");
		}
		mMenuTwoTV.setVisibility(View.GONE);
		progressDialog = new ProgressDialog(this);
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		staffId = sp.getString("user_id", "");
		mToken = sp.getString("token", "");
		url = DefineDBTools.getUrl(DigiMapActivity.this, "host");
		jumpMonth = 0;
		jumpYear = 0;
		// The current date is formatted as yyyy-MM-dd and split on "-", so year_c, month_c and
		// day_c are plain ints without padding.
		Date date = new Date(); 
		currentDate = sdf.format(date);
		choiceDay = currentDate;
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		//默认赋值
		mDateJsonObject.put("year", year_c);
		mDateJsonObject.put("month", month_c);
		mDateJsonObject.put("day", day_c);
		
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_title_text.setText(title);
		mPrevMonthLL = (LinearLayout) findViewById(R.id.ll_prev_month);
		mNextMonthLL = (LinearLayout) findViewById(R.id.ll_next_month);
		mMonthTV = (TextView) findViewById(R.id.tv_month);// 显示当前年月
		mMonthTV.setText(year_c + "年" + month_c + "月");
		mTitleTV = (TextView) mToobarView.findViewById(R.id.tv_title);// 标题开始显示当天
		mTitleTV.setText(currentDate.toString());
		mHistoryRoadTV = (TextView) mToobarView.findViewById(R.id.tv_history_road);
		
		gridViewGV = (GridView) findViewById(R.id.gv_gridview);
		gridViewGV.setSelector(R.drawable.selector_calendar);
		mCalendarRL = (RelativeLayout) findViewById(R.id.rl_calendar_content);
		
		RelativeLayout topCalendar = (RelativeLayout) mToobarView.findViewById(R.id.rl_calendar);
		
		// Toggles the track on or off and redraws it from the cached points; with an empty cache
		// it only shows a toast and isShowRoad stays as it was.
		mHistoryRoadTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPointList != null && mPointList.size() > 0) {
					isShowRoad = isShowRoad ? false : true;
					drawRoad(mPointList,choiceDay);
				}else {
					Toast.makeText(DigiMapActivity.this, "没有路线可以显示", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		TextView closeTV = (TextView) mToobarView.findViewById(R.id.tv_menu_one);
		closeTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					DigiMapActivity.this.finish();
				
			}
		});

		// The calendar panel is shown and hidden by the toolbar's calendar area.
		topCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCalendarRL.getVisibility() == View.VISIBLE) {
					mCalendarRL.setVisibility(View.GONE);
				} else {
					mCalendarRL.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		// Month navigation swaps in a new adapter and click listener for the shifted month.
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
		
		MapCalendarAdapter mMapCalendarAdapter = new MapCalendarAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c,mDateJsonObject);
		// The clicked cell stores its day number in the tag of its text view; an empty tag is
		// skipped, so no date is chosen and no request is sent.
		gridViewGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				mCalendarRL.setVisibility(View.GONE);
				String day = view.findViewById(R.id.tvtext).getTag().toString();
				if (!TextUtils.isEmpty(day)) {
					// The shown month is derived from today's year and month plus the jump
					// offsets, so a click uses whatever month the grid currently displays.
					Map<String,Integer> res = SpecialCalendar.calculateDate(jumpMonth, jumpYear, year_c, month_c);
					String month = String.valueOf(res.get("month"));
					mMonthTV.setText(res.get("year")+"年"+res.get("month")+"月");
					mDateJsonObject.clear();
					mDateJsonObject.put("year", res.get("year"));
					mDateJsonObject.put("month", res.get("month"));
					mDateJsonObject.put("day", day);
					mTitleTV.setText(res.get("year")+"-"+res.get("month")+"-"+day);
					
					// The grid is rebuilt with the new selection in mDateJsonObject. day_c is
					// still today's day, while the year and month come from the shown month.
					MapCalendarAdapter calendarAdapter = new MapCalendarAdapter(DigiMapActivity.this, getResources(), jumpMonth, jumpYear,
							res.get("year"), res.get("month"), day_c,mDateJsonObject);
					gridViewGV.setAdapter(calendarAdapter);
					// 请求所点击的日期的数据
					if (Integer.valueOf(month) < 10) {
						month = "0" + month;
					}
					if (Integer.valueOf(day) < 10) {
						day = "0" + day;
					}
					choiceDay = res.get("year")+"-"+month+"-"+day;
					
					NetworkUtils.getHistroyGPSInfo(choiceDay, staffId, url, mHandler2,mToken);
				}
			}
		});
		gridViewGV.setAdapter(mMapCalendarAdapter);	
		// Only the first "offlineMap" config row is used; its value is JSON parsed into a
		// GpsConfig that describes the tile source, zoom range, bounds and centre.
		List<Configs> lConfigs = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "offlineMap");
		String offlineMap = "";
		if(lConfigs != null && lConfigs.size() > 0){
			offlineMap = lConfigs.get(0).getVal();
			GpsConfig gpsConfig = JsonUtils.jsonToObjectForFastJson(offlineMap, GpsConfig.class);
			// A config that cannot be parsed ends setup here, so the calendar-hide step further
			// down is skipped as well.
			if(gpsConfig == null){
				Toast.makeText(this,  "离线地图配置获取失败，请联系管理员。", Toast.LENGTH_LONG).show();
				FileUtils.printLog(dateFormat.format(new Date()), "DigiMapActivity", "离线地图配置null", offlineMap);
				return;
			}
			// The map file is looked up by name in a "limbung" folder on external storage; its
			// presence decides between showing the map and offering the download.
			String fileUrl = Environment.getExternalStorageDirectory().toString()+"/limbung/"+gpsConfig.getFileName();
			File file = new File(fileUrl);
			boolean bo = file.exists();
			if (bo) {
				map = (MapView) findViewById(R.id.mapView);
				map.setTileSource(new YXTileSource(gpsConfig.getSource(), gpsConfig.getMinLevel(), gpsConfig.getMaxLevel(),
						gpsConfig.getSize(), gpsConfig.getFormat(), new String[]{}));
				map.setBuiltInZoomControls(true);
				map.setMultiTouchControls(true);
				// Tiles come only from the local source, with no network fetches.
				map.setUseDataConnection(false);
				mCompassOverlay = new CompassOverlay(this, map);
				mCompassOverlay.enableCompass();

				// add drawable overlay to map
				map.getOverlays().add(mCompassOverlay);
				// Panning is held inside the configured box, built from the maximum latitude and
				// longitude followed by the minimum ones.
				map.setScrollableAreaLimitDouble(new BoundingBox(gpsConfig.getMaxLat() , gpsConfig.getMaxLon(), gpsConfig.getMinLat(), gpsConfig.getMinLon()));

				IMapController mapController = map.getController();
				// Opens two levels below the deepest zoom; with a maximum level of 18 the start
				// zoom is 16.
				mapController.setZoom(gpsConfig.getMaxLevel() - 2);
				mapController.setCenter(new GeoPoint(gpsConfig.getConterLat(), gpsConfig.getConterLon()));

				// 添加当前位置覆盖层显示服务
				if (NetworkUtils.isNetworkConnected(this)) {
					// 添加百度位置服务(需要需要网络的支持)
					mLocationOverlay = new MyLocationNewOverlay(new baiduMyLocationProvider(getApplicationContext()), map);
				} else {
					// 添加gps定位服务
					mLocationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(DigiMapActivity.this), map);
				}
				mLocationOverlay.enableFollowLocation();
				mLocationOverlay.enableMyLocation();
				mLocationOverlay.enableFollowLocation();
				map.getOverlays().add(mLocationOverlay);
	            
				// 定时请求实时巡护人员位置
	            TimerTask task = new TimerTask() {
	    			@Override
	    			public void run() {
	    				if(flag){
	    					flag = false;
	    					RequestParams params = new RequestParams("UTF-8");
	    					params.addHeader("Content-Type", "application/json; charset=UTF-8");
	    					HttpUtils httpUtils = new HttpUtils();
	    					// A cache expiry of 0 makes each poll reach the server instead of
	    					// reusing an earlier reply.
	    					httpUtils.configCurrentHttpCacheExpiry(0);
	    					try {
	    						httpUtils.send(HttpMethod.POST, url + "/patrol/record/findCurrentData", params, new RequestCallBack<String>() {
	    		    				@Override
	    		    				public void onFailure(HttpException arg0, String arg1) {
	    		    					Log.e("my_log", "请求实时巡护数据失败："+arg1);
	    		    					flag = true;
	    		    				}
	    		    				@Override
	    		    				public void onSuccess(ResponseInfo<String> arg0) {
	    		    					try {
	    		    						org.json.JSONArray jsonArray = new org.json.JSONArray(arg0.result);
	    		    						List<OverlayItem> lItems = new ArrayList<OverlayItem>();
	    		    						for(int i = 0; i < jsonArray.length(); i++){
	    		    							String jsonData = jsonArray.getString(i);
	    		    							PatrolTime pTime = JsonUtils.jsonToObjectForFastJson(jsonData, PatrolTime.class);
	    		    							OverlayItem oItem = getOverlayItem(pTime);
	    		    							if(oItem != null)
	    		    								lItems.add(oItem);
	    		    						}
	    		    						if(lItems.size() > 0)
	    		    							addCurrentMarker(lItems);
	    		    					} catch (Exception e) {
	    		    						e.printStackTrace();
	    		    					}finally{
	    		    						// Re-enables polling whether or not the reply could be
	    		    						// parsed.
	    		    						flag = true;
	    		    					}
	    		    				}
	    		    			});
							} catch (Exception e) {
								FileUtils.printLog(dateFormat.format(new Date()), "DigiMapActivity", "请求实时巡护数据",e.getMessage());
							}
	    				}
	    			}
	    		};
	    		// A daemon timer; onDestroy cancels it.
	    		timer = new Timer(true);
	    		timer.schedule(task, 1000,period);
				// 默认请求当天轨迹
				if (isShowClander != 0) {
					NetworkUtils.getHistroyGPSInfo(currentDate.toString(), staffId, url, mHandler2,mToken);
				}
				
			}else {// 地图不存在,下载地图资源
				
				// The download path: the close and cancel buttons end the screen, and OK starts
				// the download.
				app = (JusApplication) this.getApplication();
				View downloadView = this.getLayoutInflater().inflate(R.layout.widget_choice_window, null);
				final Dialog downloadWindow = ViewUtils.getDialog(this, downloadView, false);
				downloadWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				TextView warringMessageTV = (TextView) downloadView.findViewById(R.id.tv_warring_message);
				TextView downloadCloseTv = (TextView) downloadView.findViewById(R.id.tv_close);
				TextView cancelTV = (TextView) downloadView.findViewById(R.id.tv_cancel);
				TextView okTV = (TextView) downloadView.findViewById(R.id.tv_ok);
				warringMessageTV.setText("离线地图不存在,请连接wifi下载！");

				downloadCloseTv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DigiMapActivity.this.finish();
					}
				});
				cancelTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DigiMapActivity.this.finish();
					}
				});
				okTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The download flag is set on the application object just before it is
						// checked, so the branch below runs on each OK press.
						app.setDownload(true);
						if (isDestroy && app.isDownload()) {
							downloadWindow.dismiss();
							// showDialog runs before the service starts because mHandler2 writes
							// into the progress views it creates.
							showDialog();
							Intent it = new Intent(DigiMapActivity.this, UpMapServices.class);
							// The service is started before it is bound, so it keeps running when
							// the binding ends.
							startService(it);
							bindService(it, conn, BIND_AUTO_CREATE);
						}
					}
				});
				downloadWindow.show();
			}
			// Calendar mode 0 shows the plain title instead of the calendar and history controls.
			// It is applied on both the map and the download path.
			if (isShowClander == 0) {
				topCalendar.setVisibility(View.GONE);
				mHistoryRoadTV.setVisibility(View.GONE);
				tv_title_text.setVisibility(View.VISIBLE);
			}
		}else{
			Toast.makeText(this,  "离线地图配置获取失败，请联系管理员。", Toast.LENGTH_LONG).show();
			FileUtils.printLog(dateFormat.format(new Date()), "DigiMapActivity", "离线地图配置null", offlineMap);
		}
		
	}
	
	/**
	 * Appends four fixed points with two different dates to mPointList, in the same Id, Latitude,
	 * Longitude and Date shape drawRoad reads.
	 */
	private void initData() {
		JSONObject jsonObject1 = new JSONObject();
		jsonObject1.put("Id","48134194134");
		jsonObject1.put("Latitude", 25.133914);
		jsonObject1.put("Longitude", 113.281006);
		jsonObject1.put("Date", "2018-1-3");
		mPointList.add(jsonObject1);
		
		JSONObject jsonObject2 = new JSONObject();
		jsonObject2.put("Id","48134194134");
		jsonObject2.put("Latitude", 25.16208);
		jsonObject2.put("Longitude", 113.297505);
		jsonObject2.put("Date", "2018-1-3");
		mPointList.add(jsonObject2);
		
		JSONObject jsonObject3 = new JSONObject();
		jsonObject3.put("Id","48134194134");
		jsonObject3.put("Latitude", 25.168956);
		jsonObject3.put("Longitude", 113.316709);
		jsonObject3.put("Date", "2018-1-2");
		mPointList.add(jsonObject3);
		
		JSONObject jsonObject4 = new JSONObject();
		jsonObject4.put("Id","48134194134");
		jsonObject4.put("Latitude", 25.113844);
		jsonObject4.put("Longitude", 113.306784);
		jsonObject4.put("Date", "2018-1-2");
		mPointList.add(jsonObject4);
	}
    
	/**
	 * Replaces the track overlay with a polyline through the points dated nowDate. The old overlay
	 * is always removed first, so when isShowRoad is false the call only hides the track.
	 */
	private void drawRoad(List<JSONObject> pointList, String nowDate){
		// Without the offline map file there is no map to draw on.
		if (map == null) {
			return;
		}
		if (map.getOverlays().contains(mPathOverlay)) {
            map.getOverlays().remove(mPathOverlay);
        }
		if (!isShowRoad) {
			map.invalidate();
			return;
		}
        // A new Polyline is made for each draw, so the overlay removed above is never reused.
        mPathOverlay = new Polyline();
        mGeoPointList.clear();
        String date = "";
        for (int i = 0; i < pointList.size(); i++) {
        	JSONObject dateObject = pointList.get(i);
        	try {
				// Parsing and reformatting normalises a Date without padding, such as a
				// single-digit month or day, into yyyy-MM-dd so that it can equal the padded
				// nowDate.
				date = sdf.format(sdf.parse(dateObject.getString("Date")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (date.equals(nowDate)) {
				GeoPoint mGeoPoint = new GeoPoint(pointList.get(i).getDouble("Latitude"), pointList.get(i).getDouble("Longitude"));
				mGeoPointList.add(mGeoPoint);
			}
		}
        	// This Paint is configured but not passed on; the polyline's own width and colour set
        	// the track's look.
        	Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setDither(true);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Join.ROUND);
            paint.setStrokeCap(Cap.ROUND);
            paint.setStrokeWidth(2);
			mPathOverlay.setWidth(2);
			mPathOverlay.setColor(Color.RED);
			mPathOverlay.setPoints(mGeoPointList);
            map.getOverlays().add(mPathOverlay);
            map.invalidate();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		// Stops the position poll so no request is sent after the screen is gone.
		if (timer != null)
			timer.cancel();
		// The location and compass listeners are released with the screen.
		if (mLocationOverlay != null)
			mLocationOverlay.disableMyLocation();
		if (mCompassOverlay != null)
			mCompassOverlay.disableCompass();
	}
	
	/**
	 * 在地图上添加实时巡护人员标记
	 * @param items
	 */
	@SuppressWarnings("unchecked")
	private void addCurrentMarker(List<OverlayItem> items){
		try {
			if(currentLocationOverlay != null){
				map.getOverlays().remove(currentLocationOverlay);
				map.invalidate();
			}
			currentLocationOverlay = new ItemizedOverlayWithFocus<OverlayItem>(items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
			    @Override
			    public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
			        return true;
			    }
			    @Override
			    public boolean onItemLongPress(final int index, final OverlayItem item) {
			    	if(currentLocationOverlay.getFocusedItemIndex() == index)
			    		currentLocationOverlay.unSetFocusedItem();
			    	return false;
			    }
			}, DigiMapActivity.this);
			currentLocationOverlay.setFocusItemsOnTap(true);
			map.getOverlays().add(currentLocationOverlay);
		} catch (Exception e) {
			Log.e("my_log", "实时巡护添加错误："+e.getMessage());
		}
	}
	/**
	 * 
	 * 下载地图
	 */
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownLoadHelp) service;
			System.out.println("服务启动!!!");
			isBinded = true;
			binder.addCallback(callback);
			binder.start();
			
		}
	};
	
	/**
	 * Set only when the service connects; the cancel button in showDialog uses it.
	 */
	private DownLoadHelp binder;
	/**
	 * Routes each download event by its value. "finish" closes the screen, "unzip" sends what 2, a
	 * string containing "downloadZIP:" has everything after its first colon parsed as JSON and
	 * sent as what 3, and any other value must be an Integer percentage that moves the bar and is
	 * sent as what 1.
	 */
	private ICallbackResult callback = new ICallbackResult() {

		@Override
		public void OnBackResult(Object result) {
			if ("finish".equals(result)) {
				finish();
			} else if ("unzip".equals(result)) {
				Message msg = new Message();
				msg.what = 2;
				mHandler2.sendMessage(msg);
			} else if(result.toString().contains("downloadZIP:")) {
				String json = result.toString().substring(result.toString().indexOf(":")+1, result.toString().length());
				JSONObject jsonObject = JSON.parseObject(json);
				Message msg = new Message();
				msg.what = 3;
				msg.obj = jsonObject;
				mHandler2.sendMessage(msg);
			}else{
				int i = (Integer) result;
				mProgressBar.setProgress(i);
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = i;
				mHandler2.sendMessage(msg);
			}
		}
	};
	

	/**
	 * 
	 * 下载地图
	 */
	private void showDialog() {
		View view = View.inflate(this, R.layout.update, null);
		final Dialog dialog = ViewUtils.getDialog(this, view, false);
		
		Button btn_cancel = (Button) view.findViewById(R.id.cancel);
		
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
		
		dialog.show();
	}

	/**
	 * Created on the main thread, so its cases update views on that thread. Cases 1, 2 and 3 are
	 * download progress, -1 shows msg.obj as a toast, and 170 carries a day's history points.
	 */
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tv_progress.setText("当前进度 ： " + msg.arg1 + "%");
				break;
			case 2:

				tvTitle.setText("正在解压...");
				break;
			case 3:
				JSONObject jsonObject = (JSONObject) msg.obj;
				// A totalBytes of -1 means the size is unknown, so the bar switches to
				// indeterminate; otherwise the bar's maximum and progress are byte counts.
				if (jsonObject.getInteger("totalBytes") == -1) {
					mProgressBar.setIndeterminate(true);
				} else {
					mProgressBar.setMax(jsonObject.getInteger("totalBytes"));
					mProgressBar.setProgress(jsonObject.getInteger("soFarBytes"));
				}
				tv_progress.setText("当前下载速度 ： " + jsonObject.getInteger("speed") + "KB");
				break;
			case -1:
				Toast.makeText(DigiMapActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 170:
				// Expects msg.obj to be a JSONArray whose entries carry lon, lat, staffId and
				// sendDate.
				JSONArray pointsList = (JSONArray) msg.obj;
				if(pointsList != null && pointsList.size() > 0){
					// The reply replaces the cached points, so a day loaded again is not drawn twice.
					mPointList.clear();
					for (int i = 0; i < pointsList.size(); i++) {
						JSONObject jsonObject2 = pointsList.getJSONObject(i);
						// The validity check uses the raw lon and lat; the fixed offsets and the
						// coordinate transform are applied only to points that pass it.
						if(GPSUtils.GPSIsEffective(DigiMapActivity.this, Double.valueOf(jsonObject2.getString("lon")), Double.valueOf(jsonObject2.getString("lat")))){
							double lon = jsonObject2.getDouble("lon");
							double lat = jsonObject2.getDouble("lat");
							jsonObject2.remove("lon");
							jsonObject2.remove("lat");
							jsonObject2.put("lon", 119.18233 + lon);
							jsonObject2.put("lat", 8.14571144 + lat);
							// The shifted values are converted, and the result's y becomes
							// Latitude and x becomes Longitude, which are the keys drawRoad reads.
							TransPoint point = TransUtil.tracnsToWGS1984(Double.valueOf(jsonObject2.getString("lon")), Double.valueOf(jsonObject2.getString("lat")));
							jsonObject2.put("Id", jsonObject2.getString("staffId"));
							jsonObject2.put("Latitude", point.getY());
							jsonObject2.put("Longitude", point.getX());
							jsonObject2.put("Date",jsonObject2.getString("sendDate"));
							// drawRoad keeps only the points whose Date matches choiceDay.
							mPointList.add(jsonObject2);
						}
					}
					drawRoad(mPointList,choiceDay);
				}else{
					// An empty reply removes a drawn track together with its cached points; the
					// cache is left as it is when no track is on the map.
					if(map != null && map.getOverlays().contains(mPathOverlay)){
						map.getOverlays().remove(mPathOverlay);
						map.invalidate();
						mPointList.clear();
					}
					Toast.makeText(DigiMapActivity.this, "该天没有巡护记录", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Turns one staff record into a map marker, or returns null for a null record or when any
	 * field access throws. The marker shows one icon when sysDate minus lastDate is at most 10 *
	 * 60 * 1000 = 600000 ms and the other icon otherwise, so a gap of 9 minutes gets the first
	 * icon and one of 11 minutes gets the second.
	 */
	private OverlayItem getOverlayItem(PatrolTime pTime){
		if(pTime == null)
			return null;
		OverlayItem overlayItem = null;
		try {
			GeoPoint currentLocation = new GeoPoint(pTime.getLat(), pTime.getLon());
			overlayItem = new OverlayItem(pTime.getId(), pTime.getName(), pTime.getOrganization(), currentLocation);
			if(pTime.getSysDate().getTime() - pTime.getLastDate().getTime() <= 10 * 60 * 1000){
				overlayItem.setMarker(getResources().getDrawable(R.drawable.patrol_on));
			}else{
				overlayItem.setMarker(getResources().getDrawable(R.drawable.patrol_off));
			}
		} catch (Exception e) {
			return null;
		}
		return overlayItem;
	}
	
	 /**
	  * Shifts the grid one month forward: jumpMonth grows by one, calculateDate gives the year and
	  * month to show, and a new adapter and the same day-click handling as in initFindView are
	  * installed. The progress dialog is shown and dismissed within this one call.
	  */
	 private void nextMonth(){
		 progressDialog.setMessage("正在加载巡护数据....");
		 progressDialog.show();
		 jumpMonth++;
		 Map<String,Integer> res = SpecialCalendar.calculateDate(jumpMonth, jumpYear, year_c, month_c);
		 MapCalendarAdapter mMapCalendarAdapter = new MapCalendarAdapter(DigiMapActivity.this,getResources(),jumpMonth,jumpYear,res.get("year"),res.get("month"),day_c,mDateJsonObject);
		 gridViewGV.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
					mCalendarRL.setVisibility(View.GONE);
					String day = view.findViewById(R.id.tvtext).getTag().toString();
					if (!TextUtils.isEmpty(day)) {
						// Recomputed inside the click so that it uses the jumpMonth in force when
						// the day is tapped.
						Map<String,Integer> res = SpecialCalendar.calculateDate(jumpMonth, jumpYear, year_c, month_c);
						String month = String.valueOf(res.get("month"));
						mMonthTV.setText(res.get("year")+"年"+res.get("month")+"月");
						mDateJsonObject.clear();
						mDateJsonObject.put("year", res.get("year"));
						mDateJsonObject.put("month", res.get("month"));
						mDateJsonObject.put("day", day);
						mTitleTV.setText(res.get("year")+"-"+res.get("month")+"-"+day);
						
						MapCalendarAdapter calendarAdapter = new MapCalendarAdapter(DigiMapActivity.this, getResources(), jumpMonth, jumpYear,
								res.get("year"), res.get("month"), day_c,mDateJsonObject);
						gridViewGV.setAdapter(calendarAdapter);
						// 请求所点击的日期的数据
						if (Integer.valueOf(month) < 10) {
							month = "0" + month;
						}
						if (Integer.valueOf(day) < 10) {
							day = "0" + day;
						}
						choiceDay = res.get("year")+"-"+month+"-"+day;
						
						NetworkUtils.getHistroyGPSInfo(choiceDay, staffId, url, mHandler2,mToken);
					}
				}
			});
		gridViewGV.setAdapter(mMapCalendarAdapter);	
		mMonthTV.setText(res.get("year")+"年"+res.get("month")+"月");
		progressDialog.dismiss();
	}
	/**
	 * Mirror of nextMonth that steps jumpMonth back by one; calculateDate turns the negative
	 * offset into an earlier month and year.
	 */
	private void prevMonth(){
		progressDialog.setMessage("正在加载巡护数据....");
		progressDialog.show();
		jumpMonth--;
		Map<String,Integer> res = SpecialCalendar.calculateDate(jumpMonth, jumpYear, year_c, month_c);
		MapCalendarAdapter mMapCalendarAdapter = new MapCalendarAdapter(DigiMapActivity.this,getResources(),jumpMonth,jumpYear,res.get("year"),res.get("month"),day_c,mDateJsonObject);
		gridViewGV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				mCalendarRL.setVisibility(View.GONE);
				String day = view.findViewById(R.id.tvtext).getTag().toString();
				if (!TextUtils.isEmpty(day)) {
					Map<String,Integer> res = SpecialCalendar.calculateDate(jumpMonth, jumpYear, year_c, month_c);
					String month = String.valueOf(res.get("month"));
					mMonthTV.setText(res.get("year")+"年"+res.get("month")+"月");
					mDateJsonObject.clear();
					mDateJsonObject.put("year", res.get("year"));
					mDateJsonObject.put("month", res.get("month"));
					mDateJsonObject.put("day", day);
					mTitleTV.setText(res.get("year")+"-"+res.get("month")+"-"+day);
					
					MapCalendarAdapter calendarAdapter = new MapCalendarAdapter(DigiMapActivity.this, getResources(), jumpMonth, jumpYear,
							res.get("year"), res.get("month"), day_c,mDateJsonObject);
					gridViewGV.setAdapter(calendarAdapter);
					// 请求所点击的日期的数据
					if (Integer.valueOf(month) < 10) {
						month = "0" + month;
					}
					if (Integer.valueOf(day) < 10) {
						day = "0" + day;
					}
					// choiceDay keeps the padded form so it matches the dates drawRoad normalises.
					choiceDay = res.get("year")+"-"+month+"-"+day;
					
					NetworkUtils.getHistroyGPSInfo(choiceDay, staffId, url, mHandler2,mToken);
				}
			}
		});
		gridViewGV.setAdapter(mMapCalendarAdapter);
		mMonthTV.setText(res.get("year")+"年"+res.get("month")+"月");
		progressDialog.dismiss();
	}
}
