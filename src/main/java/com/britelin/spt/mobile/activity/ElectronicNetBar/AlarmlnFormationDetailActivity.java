/*
 * Turns both intent shapes into one JSONArray, then inflates one card per record into the list
 * container. Each card reads its fields from the record by key. Direction shows as in only for IN
 * and as out for anything else. Missing values show as 无 (none), or their row is hidden.
 */
package com.britelin.spt.mobile.activity.ElectronicNetBar;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.squareup.picasso.Picasso;

/**
 * Checkpoint alarm detail ("预警信息详情"). Extras: "json" and "type". Type "1" (alarm list, map
 * popup) passes one alarm row; type "2" (checkpoint map) passes the JSON array of one checkpoint's
 * snapshots. Each record is shown as one card: kind, checkpoint, direction, time, plate, place and
 * snapshot.
 */
public class AlarmlnFormationDetailActivity extends BaseActivity {

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_alarm_information_detail, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("预警信息详情");
        mBgIV.setVisibility(View.GONE);
        String json = getIntent().getStringExtra("json");
        JSONArray records;
        // Any type other than "2", including a missing one, takes the single-object path; that
        // object is wrapped so one loop handles both shapes.
        if ("2".equals(getIntent().getStringExtra("type"))) {
            records = JSONArray.parseArray(json);
        } else {
            records = new JSONArray();
            records.add(JSONObject.parseObject(json));
        }
        LinearLayout list = (LinearLayout) findViewById(R.id.alarm_detail_list);
        // The null check stops the loop if parseArray gave no array.
        for (int i = 0; records != null && i < records.size(); i++) {
            list.addView(card(records.getJSONObject(i)));
        }
    }

    private View card(JSONObject jo) {
        View view = getLayoutInflater().inflate(R.layout.item_alarm_information_detail, null);
        String title;
        // A tableType key marks a blacklist alarm: electPedestrian means a pedestrian alarm and
        // any other value a vehicle alarm. Records without the key use what, or else a generic
        // snapshot-record title.
        if (jo.containsKey("tableType")) {
            title = "electPedestrian".equals(jo.getString("tableType")) ? "行人黑名单告警" : "机动车黑名单告警";
        } else {
            title = jo.getString("what") != null ? jo.getString("what") : "抓拍记录";
        }
        ((TextView) view.findViewById(R.id.alarm_detail_title)).setText(title);
        ((TextView) view.findViewById(R.id.alarm_detail_name)).setText("卡口: " + value(jo, "electVideoName"));
        ((TextView) view.findViewById(R.id.alarm_detail_direction)).setText("方向: " + ("IN".equals(jo.getString("direction")) ? "进" : "出"));
        ((TextView) view.findViewById(R.id.alarm_detail_time)).setText("抓拍时间: " + value(jo, "snapTime"));
        TextView plate = (TextView) view.findViewById(R.id.alarm_detail_plate);
        // The plate and coordinate rows are hidden when their keys are missing; coordinates show
        // latitude first.
        if (jo.getString("plateNo") != null) {
            plate.setText("车牌号: " + jo.getString("plateNo"));
        } else {
            plate.setVisibility(View.GONE);
        }
        TextView lonlat = (TextView) view.findViewById(R.id.alarm_detail_lonlat);
        if (jo.getString("lat") != null && jo.getString("lon") != null) {
            lonlat.setText("经纬度: " + jo.getString("lat") + "/" + jo.getString("lon"));
        } else {
            lonlat.setVisibility(View.GONE);
        }
        ImageView image = (ImageView) view.findViewById(R.id.alarm_detail_image);
        String snapImg = jo.getString("snapImg");
        // Loaded asynchronously from the web_head_image_server_url resource plus the snapImg path,
        // with the placeholder shown in the meantime. With no snapImg, the image view keeps its
        // layout default.
        if (snapImg != null && !snapImg.isEmpty()) {
            Picasso.with(this).load(getResources().getString(R.string.web_head_image_server_url) + snapImg)
                    .placeholder(R.drawable.photos_logo).into(image);
        }
        return view;
    }

    private static String value(JSONObject jo, String key) {
        // Missing keys, or keys with null values, read as 无 (none).
        return jo.getString(key) != null ? jo.getString(key) : "无";
    }
}
