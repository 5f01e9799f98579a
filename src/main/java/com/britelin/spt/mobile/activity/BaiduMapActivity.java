/*
 * Shows a satellite map centred on fixed coordinates at zoom 18, hiding one built-in child view of
 * the map. The TextureMapView is told of pause, resume and destroy through the matching activity
 * callbacks.
 */
package com.britelin.spt.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;

public class BaiduMapActivity extends BaseActivity {

    private TextureMapView mContentTMV;


    private BaiduMap mBaiduMap;
    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_baidu_map, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mContentTMV = (TextureMapView) findViewById(R.id.tmv_content);
        mBaiduMap = mContentTMV.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);//设置卫星地图
        // Only the child at index 1 is hidden, and only when it is an ImageView or ZoomControls;
        // any other child stays visible.
        View child = mContentTMV.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)){
            child.setVisibility(View.INVISIBLE);//隐藏地图上的logo或缩放控件
        }

        //定义地图状态
        LatLng cenpt = new LatLng(37.786214, 107.277800);
        // The fixed centre and zoom are wrapped in a MapStatusUpdate, which is what setMapStatus
        // takes.
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18).build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        mBaiduMap.setMapStatus(mMapStatusUpdate);
    }
    @Override
    protected void onPause() {
        // The map view is paused before the activity's own onPause, and resumed before onResume.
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
        mContentTMV.onDestroy();
        super.onDestroy();
    }
}
