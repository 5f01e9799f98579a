/*
 * Lets the user pick a single point, trace a line or outline an area on an AMap satellite map,
 * then hands the result back to the calling activity. initFindView runs getLocation, initData,
 * initMap, initDraw and setOnClick in that order, so the device position and intent extras are
 * loaded before the camera is placed and existing points are redrawn. The field index selects the
 * mode: map taps append to the shared JSON point lists and redraw, radio buttons switch modes and
 * strip the other modes' overlays, and the submit item returns the current mode's data with result
 * code 301, 302 or 303. Line and area points are stored and returned as tapped, while the single
 * point goes through Utils.gcj02_To_Gps84 before it is returned.
 */
package com.britelin.spt.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.MultiPointOverlayOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.baidu.location.service.Utils;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.utils.pointXY;

import java.util.ArrayList;
import java.util.List;

/** 
 * FileName : CollectionLocationsActivity.java
 * 作业编辑查询采集点信息页
 */
public class CollectionLocationsActivity extends BaseActivity implements AMap.OnMapClickListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private MapView map;
	private AMap aMap;
	private RadioGroup rg_parent;
	private RadioButton rb_line_collection;
	private RadioButton rb_area_collection;
	private RadioButton rb_gps_collection;
	private int maxLevel = 20;//最大缩放级别
	private int minLevel = 3;//最下缩放级别
	private int zoomLevel = 14;//设置缩放级别
	/**
	 * Filled by getLocation; a value of 0 stands for no fix, and later checks treat only a
	 * positive pair as usable.
	 */
	private double mLongitude = 0;//经度
	private double mLatitude = 0;//纬度
	private double mAltitude = 0;//海拔

	private Marker mMarker;
	/**
	 * initData may also set 4, a view-only shape mode; with no collectionIndex extra it stays 0,
	 * and then map taps and submit do nothing.
	 */
	private int index; //index   1:gps采集   2:线路采集   3:面积采集
	private Polyline mPolyline;//划线
	private Polygon mPolygon;//画面区域
	private int isDrawaRoad = 0;//划线
	private int isDrawaAcreage = 0;//画面积
	/**
	 * Each element is a JSONObject with "latitude" and "longitude" keys; initData may replace the
	 * whole array with the "lineGps" extra, and submit returns it as a JSON string.
	 */
	private JSONArray DrawaRoadPointsList = new JSONArray();//划路线的点列表
	/**
	 * Recomputed from scratch by drawLine only once there are at least two points, so it stays 0
	 * before that.
	 */
	private double meter = 0;//米
	/**
	 * Kept so a mode switch can take every line marker off the map.
	 */
	private List<Marker> mRoadMarkers = new ArrayList<Marker>();//划路线的每个点的Marker
	private JSONArray DrawaAcreagePointsList = new JSONArray();
	/**
	 * Set by drawPolygon only once there are three or more points; returned on submit with
	 * perimeter.
	 */
	private double acreage = 0;//平方米
	private double perimeter = 0;//周长
	private List<Marker> mAcreageMarkers = new ArrayList<Marker>();//画面区域的每个点的Marker
	private int isCall = 0;//外部调用

	private LatLng mCenterPoint;//中心点
	private LatLng mOldGpsCollectionPoint;//gps的
	/**
	 * The point that submit returns in GPS mode; it outlives mode switches so switching back to
	 * GPS can redraw it.
	 */
	private LatLng mNewGpsCollectionPoint;//新采集的gps

	@Override
	protected View getContentView() {
		return getLayoutInflater().inflate(R.layout.activity_collection_locations, null);
	}

	/**
	 * map.onCreate must run before getMap so the map object exists for every later step.
	 */
	@Override
	protected void initFindView(Bundle savedInstanceState) {
		map = (MapView) findViewById(R.id.mapview);
		map = (MapView) findViewById(R.id.mapview);
		map.onCreate(savedInstanceState);
		aMap = map.getMap();
		rg_parent = (RadioGroup) findViewById(R.id.rg_parent);
		rb_line_collection = (RadioButton) findViewById(R.id.rb_line_collection);
		rb_area_collection = (RadioButton) findViewById(R.id.rb_area_collection);
		rb_gps_collection = (RadioButton) findViewById(R.id.rb_gps_collection);

		// Turns the base activity's second menu item into a plain-text submit button; onClick
		// handles its tv_menu_two id.
		mMenuTwoTV.setBackground(null);
		mMenuTwoTV.setText("提交");
		mMenuTwoTV.setTextColor(this.getResources().getColor(R.color.white));
		mMenuTwoTV.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		mMenuTwoTV.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		mTitleTV.setText("采集页面");


		// Order matters: initData sets index before initMap (which skips the centre point for mode
		// 4) and before initDraw, and getLocation fills the fix that initMap centres on.
		getLocation();
		initData();
		initMap();

		initDraw();

		// Listeners are attached last, so the rg_parent.check calls made in initData do not reach
		// onCheckedChanged.
		setOnClick();

	}

	/**
	 * 初始化画图形默认信息
	 */
	private void initDraw() {
		// In GPS mode a passed-in point wins; the configured centre is used only when there is no
		// device fix, because initMap already centred on a fix.
		if (index == 1) {
			if (mOldGpsCollectionPoint != null) {//有gps点
				drawPoint(mOldGpsCollectionPoint);
				aMap.animateCamera(CameraUpdateFactory.newLatLng(mOldGpsCollectionPoint));
			} else if (mCenterPoint != null && !(mLongitude > 0 && mLatitude > 0)) {
				aMap.animateCamera(CameraUpdateFactory.newLatLng(mCenterPoint));
			}


		} else if (index == 2) {
			// Markers are placed for every stored point first; drawLine then draws the line only
			// if there are two or more.
			for (int i = 0; i < DrawaRoadPointsList.size(); i++) {
				JSONObject jsonObject = (JSONObject) DrawaRoadPointsList.get(i);
				LatLng latLng = new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));
				drawLinePoint(latLng);
			}
			drawLine(DrawaRoadPointsList);
		} else if (index == 3) {
			for (int i = 0; i < DrawaAcreagePointsList.size(); i++) {
				JSONObject jsonObject = (JSONObject) DrawaAcreagePointsList.get(i);
				LatLng latLng = new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));
				drawAcreagePoint(latLng);
			}
			drawPolygon(DrawaAcreagePointsList);
		}
	}

	/**
	 * 画坐标点
	 *
	 * @param x
	 * @param y
	 */
	private void drawPoint2(double x, double y) {
		// Builds a one-item multi-point overlay; x is the longitude and y the latitude, as the
		// LatLng(y, x) call shows.
		List<MultiPointItem> patrolPointsList = new ArrayList<MultiPointItem>();
		patrolPointsList.add(new MultiPointItem(new LatLng(y, x)));
		BitmapDescriptor draw = BitmapDescriptorFactory.fromResource(R.drawable.icon_oranger_point);// 设置marker图标
		MultiPointOverlayOptions overlayOptions = new MultiPointOverlayOptions();
		overlayOptions.icon(draw);
		overlayOptions.anchor((float) 0.8, (float) 0.8);
		MultiPointOverlay multiPointOverlay = aMap.addMultiPointOverlay(overlayOptions);

		aMap.setOnMultiPointClickListener(new AMap.OnMultiPointClickListener() {
			// 点的回调方法
			@Override
			public boolean onPointClick(MultiPointItem pointItem) {
				return false;
			}
		});
		multiPointOverlay.setItems(patrolPointsList);
		multiPointOverlay.setEnable(true);
	}

	/**
	 * 画一个坐标点
	 *
	 * @param latLng
	 */
	private void drawPoint(LatLng latLng) {
		// Only one GPS marker exists at a time; the previous one is taken off the map before the
		// new one is added.
		if (mMarker != null) {
			mMarker.remove();
			mMarker = null;
		}
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(latLng);
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.icon_location_online)));
		markerOption.setFlat(true);//设置设备标注点的旋转角度，true 被设置不能转动的
		mMarker = aMap.addMarker(markerOption);

		// Recording the point here means the initial point drawn by initDraw can be submitted
		// unchanged without a tap.
		mNewGpsCollectionPoint = latLng;
	}

	/**
	 * 画线上的每个坐标点
	 *
	 * @param latLng
	 */
	private void drawLinePoint(LatLng latLng) {
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.icon_oranger_point)));
		markerOption.setFlat(true);//设置设备标注点的旋转角度，true 被设置不能转动的
		markerOption.position(latLng);
		// Tracked so onCheckedChanged can remove these markers when leaving line mode.
		mRoadMarkers.add(aMap.addMarker(markerOption));
	}

	/**
	 * 画面积的每个坐标点
	 *
	 * @param latLng
	 */
	private void drawAcreagePoint(LatLng latLng) {
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.icon_oranger_point)));
		markerOption.setFlat(true);//设置设备标注点的旋转角度，true 被设置不能转动的
		markerOption.position(latLng);
		mAcreageMarkers.add(aMap.addMarker(markerOption));
	}

	/**
	 * 划线
	 *
	 * @param lineList
	 */
	private void drawLine(JSONArray lineList) {
		// Fewer than two points draws nothing and leaves meter and any existing polyline as they
		// were.
		if (lineList.size() >= 2) {
			meter = 0;
			int i;
			PolylineOptions polylineOptions = new PolylineOptions();
			List<LatLng> mList = new ArrayList<LatLng>();
			for (i = 0; i < lineList.size(); i++) {
				JSONObject jsonObject = (JSONObject) lineList.get(i);
				LatLng latLng = new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));
				mList.add(latLng);
			}

			polylineOptions.addAll(mList);
			polylineOptions.width(7);
			polylineOptions.color(getResources().getColor(R.color.point_color_oranger));

			// An existing polyline is updated in place, so the width and color are applied only
			// when it is first created.
			if (mPolyline != null) {
				mPolyline.setPoints(mList);
			} else {
				mPolyline = aMap.addPolyline(polylineOptions);
			}

			// meter is the sum of consecutive segment lengths, e.g. points A, B, C that are 100 m
			// and 50 m apart give 150.
			for (i = 0; i < mList.size() - 1; i++) {
				meter += AMapUtils.calculateLineDistance(mList.get(i), mList.get(i + 1));
			}
		}

	}

	/**
	 * 画面积
	 */
	private void drawPolygon(JSONArray AcreageList) {
		// A polygon needs at least three vertices; below that acreage and perimeter keep their
		// earlier values, which start at 0.
		if (AcreageList.size() >= 3) {
			acreage = 0;
			perimeter = 0;
			PolygonOptions options = new PolygonOptions();
			int i;
			List<LatLng> mList = new ArrayList<LatLng>();
			for (i = 0; i < AcreageList.size(); i++) {
				JSONObject jsonObject = (JSONObject) AcreageList.get(i);
				LatLng latLng = new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));
				options.add(latLng);
				mList.add(latLng);
			}
			options.strokeColor(getResources().getColor(R.color.polygon_stroke));
			options.strokeWidth(4);
			options.fillColor(getResources().getColor(R.color.fade_white_5f));
			if (mPolygon != null) {
				mPolygon.setPoints(mList);
			} else {
				mPolygon = aMap.addPolygon(options);
			}

			// Sums the edges between consecutive points plus the closing edge from the last point
			// back to the first, e.g. 4 points give 4 edges.
			for (i = 0; i < AcreageList.size(); i++) {
				JSONObject jsonObject = (JSONObject) AcreageList.get(i);
				JSONObject jsonObject2 = (JSONObject) AcreageList.get((i + 1) % AcreageList.size());
				LatLng latLng = new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));
				LatLng latLng2 = new LatLng(jsonObject2.getDouble("latitude"), jsonObject2.getDouble("longitude"));
				perimeter += AMapUtils.calculateLineDistance(latLng, latLng2);
			}
			// calculateArea receives the open vertex list; the closing edge is implied rather than
			// repeated as a point.
			acreage = AMapUtils.calculateArea(mList);
		}
	}

	private void setOnClick() {
		aMap.setOnMapClickListener(this);
		rg_parent.setOnCheckedChangeListener(this);
		mMenuTwoTV.setOnClickListener(this);

	}

	private void initData() {
		if (getIntent() != null) {
			// A non-positive or missing value leaves index at its current value, which starts at
			// 0.
			if (getIntent().getIntExtra("collectionIndex", 0) > 0) {
				index = getIntent().getIntExtra("collectionIndex", 0);
			}
			// An external caller fixes the mode by hiding the radio group, so the user cannot
			// switch to another mode.
			if (getIntent().getIntExtra("isCall", 0) > 0) {
				rg_parent.setVisibility(View.GONE);
				mTitleTV.setText("GPS采集页");
			}
		}
		if (index == 1) {
			double longitude = getIntent().getDoubleExtra("longitude", 0);
			double latitude = getIntent().getDoubleExtra("latitude", 0);
			double altitude = getIntent().getDoubleExtra("altitude", 0);
			// Only a pair of positive coordinates is used; otherwise no old point is set and
			// initDraw falls back to the centre point.
			if (longitude > 0 && latitude > 0) {
				pointXY pointxy = Utils.gps84_To_Gcj02(longitude, latitude);
				longitude = pointxy.getX();
				latitude = pointxy.getY();
				mOldGpsCollectionPoint = new LatLng(latitude, longitude);
			}
			rg_parent.check(R.id.rb_gps_collection);
		} else if (index == 2) {
			JSONArray drawRoadList = JSON.parseArray(getIntent().getStringExtra("lineGps"));
			// A null or empty parse result keeps the empty default array, so tapping starts a new
			// line.
			if (drawRoadList != null && drawRoadList.size() > 0) {
				DrawaRoadPointsList = drawRoadList;
			}
			rg_parent.check(R.id.rb_line_collection);
		} else if (index == 3) {
			JSONArray drawAcreagePointList = JSON.parseArray(getIntent().getStringExtra("surfaceGPS"));
			if (drawAcreagePointList != null && drawAcreagePointList.size() > 0) {
				DrawaAcreagePointsList = drawAcreagePointList;
			}
			rg_parent.check(R.id.rb_area_collection);
		} else if (index == 4) {//图斑区域
			rg_parent.setVisibility(View.GONE);
			mMenuTwoTV.setVisibility(View.GONE);
			mTitleTV.setText("图斑区域");
			if (getIntent() != null) {
				String shape=getIntent().getStringExtra("shape");

				// Takes the text after the last '(' up to the first ')', turns ", " into "],[" and
				// spaces into commas, e.g. "POLYGON ((1 2, 3 4))" becomes "[[1,2],[3,4]]", the
				// pair-list form that showListLat reads.
				String shapeStrs=shape.substring(shape.lastIndexOf("(")+1,shape.length());
				shapeStrs=shapeStrs.substring(0,shapeStrs.indexOf(")"));
				shapeStrs=shapeStrs.replaceAll("\\, ","\\],\\[").replaceAll(" ",",");
				shapeStrs="["+"["+shapeStrs+"]"+"]";
				if(!shapeStrs.equals("")&&!shapeStrs.equals("[]")){
				}


			}
		}
	}

	/*WGS84坐标转高德坐标  坐标多个点*/
	private List<LatLng> showListLat(String data) {
		// Expects a JSON array of [x, y] pairs; each non-empty pair is passed to
		// Utils.gps84_To_Gcj02 with the first element as x and the second as y, and empty pairs
		// are skipped.
		List<LatLng> points = new ArrayList<LatLng>();
		JSONArray data_json = JSON.parseArray(data);

		if(data_json.size()>0){
			for (int ii = 0; ii < data_json.size(); ii++) {
				String shape=data_json.getString(ii);
				JSONArray sjson=JSON.parseArray(shape);
				if(sjson.size()>0){
					pointXY mPointXY = Utils .gps84_To_Gcj02(Double.valueOf(sjson.get(0).toString()),Double.valueOf(sjson.get(1).toString()));
					points.add(new LatLng(mPointXY.getY(), mPointXY.getX()));
				}
			}
		}
		return points;

	}
	/*获取图斑坐标点呈现*/
	private void setUpMap(List<LatLng> listLatLng) {

		// With points, the map is cleared, the camera is moved to the first point at zoom 15 and a
		// dotted geodesic line is drawn through all of them; with none, a toast is shown.
		if(listLatLng.size()>0){
			aMap.clear(true);
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(listLatLng.get(0), 15));
			aMap.addPolyline(new PolylineOptions().addAll(listLatLng).width(8).setDottedLine(true).geodesic(true).color(getResources().getColor(R.color.point_color_oranger)));
			LatLonPoint EndPoint = new LatLonPoint(listLatLng.get(listLatLng.size() - 1).latitude, listLatLng.get(listLatLng.size() - 1).longitude);
		}else{
			Toast.makeText(this, "没有坐标点", Toast.LENGTH_LONG).show();
		}

	}

	private void initMap() {
		// Satellite map without zoom buttons or rotate gestures; the logo is pushed off-screen by
		// a negative bottom margin.
		aMap = map.getMap();
		aMap.setMapType(AMap.MAP_TYPE_SATELLITE);//卫星地图

		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setLogoBottomMargin(-50);//隐藏logo
		uiSettings.setScaleControlsEnabled(true);//设置比例尺

		if (index != 4) {//减去图斑区域
			// The "centrePoint" config holds the latitude in valA and the longitude in val; an
			// empty list, a null or a non-numeric value throws inside the try and is ignored,
			// leaving mCenterPoint null.
			List<Configs> configsList = DefineDBTools.getConfigsByDetailEnName(this, "centrePoint");
			try {
				double latitude = Double.valueOf(configsList.get(0).getValA());
				double longitude = Double.valueOf(configsList.get(0).getVal());
				if (longitude > 0 && latitude > 0) {
					pointXY pointxy = Utils.gps84_To_Gcj02(longitude, latitude);
					mCenterPoint = new LatLng(pointxy.getY(), pointxy.getX());

				}

			} catch (Exception e) {

			}

			// The device fix takes priority over the configured centre.
			if (mLongitude > 0 && mLatitude > 0) {
				aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(mLatitude, mLongitude)));
			} else if (mCenterPoint != null) {
				aMap.animateCamera(CameraUpdateFactory.newLatLng(mCenterPoint));
			}
		}
	}

	private void getLocation() {
		SharedPreferences mySharedPreferences = getSharedPreferences("location",
				Activity.MODE_PRIVATE);
		String locationString = mySharedPreferences.getString("locationJSON", "");
		JSONObject jsonObject = JSON.parseObject(locationString);
		// GPSService values are used first; LHLocationServices is consulted only when both
		// GPSService coordinates are exactly 0.
		mLongitude = GPSService.mlongitude;
		mLatitude = GPSService.mlatitude;
		mAltitude = GPSService.maltitude;
		if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
			mLongitude = LHLocationServices.mlongitude;
			mLatitude = LHLocationServices.mlatitude;
			mAltitude = LHLocationServices.maltitude;
		}
		pointXY pointxy = Utils.gps84_To_Gcj02(mLongitude, mLatitude);
		// If the conversion returns null, the unconverted values are kept.
		if (pointxy != null) {
			mLongitude = pointxy.getX();
			mLatitude = pointxy.getY();
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Index 0 and 4 fall to default, so taps are ignored in those modes.
		switch (index) {
			case 1:
				drawPoint(latLng);
				aMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
				break;
			case 2:

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("latitude", latLng.latitude);
				jsonObject.put("longitude", latLng.longitude);

				// The new point is appended and the whole line is redrawn, so meter always
				// reflects every point in order.
				DrawaRoadPointsList.add(jsonObject);
				drawLinePoint(latLng);
				drawLine(DrawaRoadPointsList);

				break;
			case 3:
				JSONObject jsonObjectArea = new JSONObject();
				jsonObjectArea.put("latitude", latLng.latitude);
				jsonObjectArea.put("longitude", latLng.longitude);
				DrawaAcreagePointsList.add(jsonObjectArea);
				drawAcreagePoint(latLng);
				drawPolygon(DrawaAcreagePointsList);
				break;
			default:
				break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		// Each case runs only when the mode actually changes, so reselecting the current mode
		// leaves the map untouched.
		switch (checkedId) {
			case R.id.rb_line_collection:
				if (index != 2) {
					index = 2;
					// Removing the GPS marker leaves mNewGpsCollectionPoint set, so returning to
					// GPS mode redraws it.
					if (mMarker != null) {
						mMarker.remove();
						mMarker = null;
					}

					//面积
					if (mPolygon != null) {
						mPolygon.remove();
						mPolygon = null;
					}
					{
						int i;
						for (i = 0; i < mAcreageMarkers.size(); i++) {
							Marker marker = mAcreageMarkers.get(i);
							marker.remove();
							marker = null;
							mAcreageMarkers.remove(i);
							mAcreageMarkers.add(i, marker);
						}
						mAcreageMarkers.clear();
					}
					// mPolyline was either never created or was cleared when leaving line mode, so
					// drawLine creates a fresh polyline here.
					for (int i = 0; i < DrawaRoadPointsList.size(); i++) {
						JSONObject jsonObject = (JSONObject) DrawaRoadPointsList.get(i);
						LatLng latLng = new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));
						drawLinePoint(latLng);
					}
					drawLine(DrawaRoadPointsList);
				}
				break;
			case R.id.rb_area_collection:
				if (index != 3) {
					index = 3;
					if (mMarker != null) {
						mMarker.remove();
						mMarker = null;
					}

					//线路
					if (mPolyline != null) {
						mPolyline.remove();
						mPolyline = null;
					}
					{
						int i;
						for (i = 0; i < mRoadMarkers.size(); i++) {
							Marker marker = mRoadMarkers.get(i);
							marker.remove();
							marker = null;
							mRoadMarkers.remove(i);
							mRoadMarkers.add(i, marker);
						}
						mRoadMarkers.clear();
					}

					for (int i = 0; i < DrawaAcreagePointsList.size(); i++) {
						JSONObject jsonObject = (JSONObject) DrawaAcreagePointsList.get(i);
						LatLng latLng = new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));
						drawAcreagePoint(latLng);
					}
					drawPolygon(DrawaAcreagePointsList);
				}
				break;
			case R.id.rb_gps_collection:
				if (index != 1) {
					index = 1;

					//面积
					if (mPolygon != null) {
						mPolygon.remove();
						mPolygon = null;
					}
					{
						int i;
						for (i = 0; i < mAcreageMarkers.size(); i++) {
							Marker marker = mAcreageMarkers.get(i);
							marker.remove();
							marker = null;
							mAcreageMarkers.remove(i);
							mAcreageMarkers.add(i, marker);
						}
						mAcreageMarkers.clear();
					}

					//线路
					if (mPolyline != null) {
						mPolyline.remove();
						mPolyline = null;
					}
					{
						int i;
						for (i = 0; i < mRoadMarkers.size(); i++) {
							Marker marker = mRoadMarkers.get(i);
							marker.remove();
							marker = null;
							mRoadMarkers.remove(i);
							mRoadMarkers.add(i, marker);
						}
						mRoadMarkers.clear();
					}

					if (mNewGpsCollectionPoint != null) {
						drawPoint(mNewGpsCollectionPoint);
					}
				}

				break;
			default:
				break;
		}

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Forwarding each lifecycle call keeps the MapView's rendering and resources in step with
		// the activity.
		map.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		map.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map save its own state into the same bundle that initFindView later hands to
		// map.onCreate.
		map.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		map.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_menu_two:
				switch (index) {
					case 1:
						// Submit is refused until a point exists, either from a tap or from an
						// initial point drawn in initDraw.
						if (mNewGpsCollectionPoint == null) {
							Toast.makeText(this, "请采集GPS点", Toast.LENGTH_SHORT).show();
						} else {
							Intent data = new Intent();
							pointXY pointxy = Utils.gcj02_To_Gps84(mNewGpsCollectionPoint.longitude, mNewGpsCollectionPoint.latitude);
							double longitude = pointxy.getX();
							double latitude = pointxy.getY();
							data.putExtra("longitude", longitude);
							data.putExtra("latitude", latitude);
							data.putExtra("altitude", 0);
							// Result codes 301, 302 and 303 tell the caller which mode produced
							// the data.
							setResult(301, data);
							finish();
						}
						break;
					case 2:
						{
							Intent data = new Intent();
							// With fewer than two points the list is returned as it is and meter
							// is still 0.
							data.putExtra("lineGps", DrawaRoadPointsList.toJSONString());
							data.putExtra("meter", meter);//米数

							setResult(302, data);
							finish();
						}
						break;
					case 3:
						{
							Intent data = new Intent();
							// With fewer than three points, acreage and perimeter are returned as
							// 0.
							data.putExtra("surfaceGPS", DrawaAcreagePointsList.toJSONString());
							data.putExtra("acreage", acreage);//面积
							data.putExtra("perimeter", perimeter);//周长
							setResult(303, data);
							finish();
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}
}
