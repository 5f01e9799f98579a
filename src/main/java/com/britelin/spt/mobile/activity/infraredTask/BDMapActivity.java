/*
 * initFindView parses the extras into a LatLng. If that fails, the screen shows only a no-location
 * message and the map stays at its default view. Otherwise it shows the raw strings, switches to
 * satellite view, adds a marker and centres on it at zoom 16. The lifecycle overrides pass resume,
 * pause and destroy on to the MapView, as the Baidu map SDK requires.
 */
package com.britelin.spt.mobile.activity.infraredTask;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;

/**
 * Shows one point on the Baidu map. Extras: "lon" and "lat" (Strings) and optionally "type" (int):
 * 1 is an event's place (alarm, fault, notice), anything else a task's camera place.
 */
public class BDMapActivity extends BaseActivity {
    /**
     * Assigned before parsing, so the lifecycle calls have a view even when the location could not
     * be read.
     */
    private MapView mMapView;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_bdmap, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText(getIntent().getIntExtra("type", 0) == 1 ? "事件位置" : "任务位置");
        mBgIV.setVisibility(View.GONE);
        mMapView = (MapView) findViewById(R.id.bdmap_view);
        TextView lonlat = (TextView) findViewById(R.id.bdmap_lonlat);
        String lon = getIntent().getStringExtra("lon");
        String lat = getIntent().getStringExtra("lat");
        LatLng point;
        try {
            // LatLng takes latitude first. A missing extra makes parseDouble throw
            // NullPointerException and text such as "abc" throws NumberFormatException; both are
            // RuntimeExceptions and land in the catch.
            point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        } catch (RuntimeException e) {
            lonlat.setText("暂无位置信息");
            return;
        }
        lonlat.setText("经度: " + lon + "    纬度: " + lat);
        BaiduMap map = mMapView.getMap();
        map.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        map.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.marka)));
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(16).build()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused and destroyed before the activity's own handling.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
}
