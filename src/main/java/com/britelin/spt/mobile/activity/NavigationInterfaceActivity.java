/*
 * Shows one navigation target and tracks the device's position against it. initFindView reads the
 * target's lat and lng from the "data" JSON extra, then fills in the target's coordinates and
 * details. It wires the map button and registers this activity for location updates. Each fix then
 * comes back through onLocationChanged, which refreshes the current position, the distance and the
 * compass direction to the target. onDestroy removes those updates.
 */
package com.britelin.spt.mobile.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;

import java.text.DecimalFormat;

/**
 * Guides to one target. Extra "data": JSON with lat and lng, and optionally name, phone, sendDate,
 * description. Shows the target, the current fix, and the straight-line distance and bearing to the
 * target, updated with each fix; a button hands the target to an installed map app (geo: URI).
 */
public class NavigationInterfaceActivity extends BaseActivity implements LocationListener {

    /**
     * Eight compass points, starting at north and going clockwise, one for each 45° sector;
     * onLocationChanged indexes into this array with a sector number from 0 to 7.
     */
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
    /**
     * Six decimals is used for both the target's and the current position's coordinates, which are
     * shown as longitude / latitude.
     */
    private final DecimalFormat mFormat = new DecimalFormat("0.000000");
    private double mLat, mLng;
    private TextView mMyLocationTV, mDistanceTV;
    private LocationManager mLocationManager;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_navigation_interface, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("导航");
        mMenuTwoTV.setVisibility(View.GONE);
        JSONObject data = JSON.parseObject(getIntent().getStringExtra("data"));
        // A missing or unparsable extra, or a missing lat or lng, ends the screen before any view
        // or location listener is set up, so mLocationManager stays null.
        if (data == null || data.getDouble("lat") == null || data.getDouble("lng") == null) {
            Toast.makeText(this, "坐标异常,导航失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mLat = data.getDouble("lat");
        mLng = data.getDouble("lng");
        final String name = data.getString("name");
        ((TextView) findViewById(R.id.tv_target)).setText(mFormat.format(mLng) + " / " + mFormat.format(mLat));
        StringBuilder info = new StringBuilder();
        append(info, "名称", name);
        append(info, "电话", data.getString("phone"));
        append(info, "时间", data.getString("sendDate"));
        append(info, "描述", data.getString("description"));
        ((TextView) findViewById(R.id.tv_target_info)).setText(info.toString().trim());
        mMyLocationTV = (TextView) findViewById(R.id.tv_my_location);
        mDistanceTV = (TextView) findViewById(R.id.tv_distance);
        findViewById(R.id.btn_open_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String label = TextUtils.isEmpty(name) ? "目标" : name;
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:" + mLat + "," + mLng + "?q=" + mLat + "," + mLng + "(" + Uri.encode(label) + ")"));
                // Without this check, startActivity would throw when no app handles geo: URIs.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(NavigationInterfaceActivity.this, "未安装地图应用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mMyLocationTV.setText("未获得定位权限");
            return;
        }
        // Each enabled provider gets its cached fix shown at once and then receives live updates.
        // If both GPS and network are enabled, fixes from both arrive at the same listener, and
        // whichever came last is the one displayed.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (mLocationManager.isProviderEnabled(provider)) {
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null) {
                    onLocationChanged(last);
                }
                // Requests an update at most every 2000 ms, and only after the device has moved at
                // least 1 m.
                mLocationManager.requestLocationUpdates(provider, 2000, 1, this);
            }
        }
    }

    /**
     * Skips empty or null values, so absent fields leave no label line; the trailing newline of
     * the last line is trimmed by the caller.
     */
    private static void append(StringBuilder sb, String label, String value) {
        if (!TextUtils.isEmpty(value)) {
            sb.append(label).append("：").append(value).append('\n');
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        float[] result = new float[2];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), mLat, mLng, result);
        mMyLocationTV.setText(mFormat.format(location.getLongitude()) + " / " + mFormat.format(location.getLatitude()));
        // Under 1000 m the distance is rounded to whole metres, for example 845.6 becomes "846 米";
        // otherwise it is shown in kilometres with two decimals, for example 1234.5 becomes "1.23
        // 公里".
        String distance = result[0] >= 1000 ? new DecimalFormat("0.00").format(result[0] / 1000) + " 公里" : Math.round(result[0]) + " 米";
        // distanceBetween gives the initial bearing in result[1] in the range -180 to 180. It is
        // normalised to 0–360 and rounded to the nearest 45° sector. For example, -100 becomes
        // 260, then 5.78, which rounds to 6, giving 西. A bearing of 350 becomes 7.78, which rounds
        // to 8 and wraps by % 8 to 0, giving 北.
        int sector = (int) Math.round(((result[1] + 360) % 360) / 45.0) % 8;
        mDistanceTV.setText(distance + "，方向：" + DIRECTIONS[sector] + "（" + Math.round((result[1] + 360) % 360) + "°）");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when initFindView finished early on bad coordinates, because the manager is fetched
        // only after that check passes.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }
}
