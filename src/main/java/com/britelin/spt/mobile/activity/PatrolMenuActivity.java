/*
 * Presents a task menu whose visible section depends on the "type" string extra: "1" shows the
 * patrol list and title, and any other value shows the other-tasks list. Each registered tile is
 * routed in onClick. Most tiles open another screen on top of this one. Three tiles instead post a
 * code (9544, 9546 or 9547) to the map fragment's static handler and close the menu so the map can
 * act on it. One of those three first requires a stored task id and shows a toast when none
 * exists. The class also holds text-wrapping, location and distance helpers built like those of
 * the notice screen.
 */
package com.britelin.spt.mobile.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.CollectionTask.CollectionTaskActivity;
import com.britelin.spt.mobile.activity.Fire.FireEventsReportedActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.ApplyFlight.FlightRegistrationActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.ApplyFlight.FlyApplyActivity;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.fragment.GaodeMapFragment;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.service.SocketService;
import com.britelin.spt.mobile.utils.SharePreferenceUtils;

public class PatrolMenuActivity extends BaseActivity implements View.OnClickListener {
    private TextView mContentTV;
    private TextView title;
    private TextView sendtimeTV;
    private TextView senderTV;
    private Button daohang;
    private Handler mMyHandler = new MyHandler();
    private String url, mToken, lon, lat;
    private SharedPreferences UserInfoPreferences;
    private String thirdUserId = "";
    private double mLongitude = 0, mLatitude = 0, mAltitude = 0;
    /**
     * The default "1" is replaced in initFindView by the intent extra.
     */
    private String type = "1";

    @Override
    protected View getContentView() {

        return getLayoutInflater().inflate(R.layout.activity_patrol_menu, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {

        mMenuTwoTV.setVisibility(View.GONE);
        mBgIV.setVisibility(View.GONE);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(SocketService.NOTIFICATION_TYPE);
        // The extra must arrive as a String; every value other than "1" selects the other-tasks
        // section.
        type = getIntent().getStringExtra("type");
        if (type.equals("1")) {
            mTitleTV.setText("巡护任务列表");
            findViewById(R.id.patrol_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.other_layout).setVisibility(View.GONE);
        } else {
            mTitleTV.setText("其它任务列表");
            findViewById(R.id.patrol_layout).setVisibility(View.GONE);
            findViewById(R.id.other_layout).setVisibility(View.VISIBLE);
        }
        url = DefineDBTools.getUrl(this, "host");
        UserInfoPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        mToken = UserInfoPreferences.getString("token", "");

        // All these tiles share this activity as their listener, so onClick dispatches on the view
        // id.
        findViewById(R.id.layout).setOnClickListener(this);
        findViewById(R.id.layout1).setOnClickListener(this);
        findViewById(R.id.layout2).setOnClickListener(this);
        findViewById(R.id.layout3).setOnClickListener(this);
        findViewById(R.id.layout4).setOnClickListener(this);
        findViewById(R.id.layout5).setOnClickListener(this);
        findViewById(R.id.layout6).setOnClickListener(this);
        findViewById(R.id.layout7).setOnClickListener(this);
        findViewById(R.id.layout8).setOnClickListener(this);
        findViewById(R.id.layout9).setOnClickListener(this);
        findViewById(R.id.layout11).setOnClickListener(this);
        findViewById(R.id.layout14).setOnClickListener(this);
        findViewById(R.id.layout15).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout:
                Intent intent = new Intent(this, NewEventActivity.class);
                // isWrite 1 is handed to the new-event screen as an int extra.
                intent.putExtra("isWrite", 1);
                startActivity(intent);
                break;
            case R.id.layout7:

                // 9544 is posted only if the map fragment's handler exists, but the menu finishes
                // either way, returning the user to the screen beneath.
                Message i = new Message();
                i.what = 9544;
                if (GaodeMapFragment.mMyHandler != null) {
                    GaodeMapFragment.mMyHandler.sendMessage(i);
                }
                this.finish();
                break;
            case R.id.layout4:
                startActivity(new Intent(this, CallWarningActivity.class));
                break;
            case R.id.layout6:
                Intent coll = new Intent(this, CollectionTaskActivity.class);
                startActivity(coll);
                break;
            case R.id.layout5:
                Intent fly = new Intent(this, FlyApplyActivity.class);
                startActivity(fly);
                break;
            case R.id.layout3:
                Intent firReport = new Intent(this, FireEventsReportedActivity.class);
                // The fire report screen is opened with an empty json extra rather than none.
                firReport.putExtra("json", "");
                startActivity(firReport);
                break;
            case R.id.layout2:
                // The stored task id serves as the signed-in check; when it is empty, a toast is
                // shown and the menu stays open with no message posted.
                if (TextUtils.isEmpty(SharePreferenceUtils.getTaskID(this))) {
                    Toast.makeText(this, "当前账号未签到", Toast.LENGTH_LONG).show();
                    return;
                }
                Message s = new Message();
                s.what = 9546;
                if (GaodeMapFragment.mMyHandler != null) {
                    GaodeMapFragment.mMyHandler.sendMessage(s);
                }
                this.finish();
                break;
            case R.id.layout11:
                if (GaodeMapFragment.mMyHandler != null) {
                    // sendEmptyMessage posts a Message whose what is 9547 and which carries no
                    // payload.
                    GaodeMapFragment.mMyHandler.sendEmptyMessage(9547);
                }
                this.finish();
                break;
            case R.id.layout14:
                startActivity(new Intent(this, FaultEscalationActivity.class));
                break;
            case R.id.layout8:
                startActivity(new Intent(this, sssActivity.class));
                break;
            case R.id.layout15:
                startActivity(new Intent(this, FlightRegistrationActivity.class));
                break;


        }
    }

    /**
     * 将文字自动换行
     */
    private String autoSplitText(final TextView tv) {
        final String rawText = tv.getText().toString(); // 原始文本
        final Paint tvPaint = tv.getPaint(); // paint，包含字体等信息
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft()
                - tv.getPaddingRight(); // 控件可用宽度

        // 将原始文本按行拆分
        final String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        final StringBuilder sbNewText = new StringBuilder();
        for (String rawTextLine : rawTextLines) {
            // Lines that fit are copied unchanged; wider lines are broken before the first
            // character that overflows, and --cnt re-measures that character on the new line, e.g.
            // width 50 with 20 px characters turns "abc" into "ab\nc".
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                // 如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                // 如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                float lineWidth = 0;
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    char ch = rawTextLine.charAt(cnt);
                    lineWidth += tvPaint.measureText(String.valueOf(ch));
                    if (lineWidth <= tvWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        --cnt;
                    }
                }
            }
            sbNewText.append("\n");
        }

        // 把结尾多余的\n去掉
        if (!rawText.endsWith("\n")) {
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }


        return sbNewText.toString();
    }

    private class OnTvGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Removing the listener first makes the wrap happen once, since setText schedules
            // another layout pass.
            mContentTV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            String newText = autoSplitText(mContentTV);
            if (!TextUtils.isEmpty(newText)) {
                mContentTV.setText(newText);
            }
        }
    }

    private void getLocation() {
        SharedPreferences locationPreferences;
        locationPreferences = getSharedPreferences("location", MODE_PRIVATE);
        String locationJSON = locationPreferences.getString("locationJSON", "");
        JSON.parseObject(locationJSON);

        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        mAltitude = GPSService.maltitude;
        // The second location service is consulted only when GPS longitude and latitude are both
        // exactly 0.
        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
            mAltitude = LHLocationServices.maltitude;
        }
    }

    /**
     * 计算两个经纬度点的距离 单位米
     */
    public static double DistanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        // Haversine distance on a sphere of the WGS84 equatorial radius; e.g. two points on the
        // equator one degree of longitude apart give a = 0 and b ≈ 0.0174533 rad, so s ≈
        // 111319.4908 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378137.0;// 取WGS84标准参考椭球中的地球长半径(单位:m)
        // Math.round returns a long, so the value is kept to 0.0001 m; any distance on Earth stays
        // far below the long range after multiplying by 10000.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * Logs only message code -1 and ignores every other code.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    Log.e("NoticeDeails", "同步失败");
                    break;
            }
        }
    }

}
