/*
 * Shows one notice passed in through intent extras. It fills the content, sender, time and title
 * views. It prefixes the content with a category tag chosen from the "type_new" extra. When a
 * longitude is supplied, it appends the straight-line distance from the device's last known
 * position and reveals a navigation button. For intent type 1 it also asks the server to
 * synchronize the message and decrements the unread counter kept in "user_info", broadcasting the
 * new count to two fragment handlers. After layout, a one-shot listener rewraps the content at the
 * view's measured width.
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

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.infraredTask.BDMapActivity;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.fragment.HistoryMessageFragment;
import com.britelin.spt.mobile.fragment.LatelyChatFragment;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.service.SocketService;
import com.britelin.spt.mobile.utils.NetworkUtils;

public class NoticeDetails extends BaseActivity {
    private TextView mContentTV;
    private TextView title;
    private TextView sendtimeTV;
    private TextView senderTV;
    private Button daohang;
    /**
     * Receives results from the NetworkUtils calls made in initFindView; it is bound to the thread
     * that constructs the activity.
     */
    private Handler mMyHandler = new MyHandler();
    private String url, mToken,lon,lat;
    private SharedPreferences UserInfoPreferences;
    private String thirdUserId = "";
    private String type = "";
    private double mLongitude = 0, mLatitude = 0, mAltitude = 0;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_notice_details, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mMenuTwoTV.setVisibility(View.GONE);
        // Any pending notification posted under SocketService.NOTIFICATION_TYPE is dismissed as
        // soon as a notice is opened.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(SocketService.NOTIFICATION_TYPE);
        mTitleTV.setText("");
        mContentTV = (TextView) findViewById(R.id.tv_content);
        sendtimeTV = (TextView) findViewById(R.id.sendtime);
        senderTV = (TextView) findViewById(R.id.sender);
        daohang = (Button) findViewById(R.id.daohang);
        title = (TextView) findViewById(R.id.title);

        url = DefineDBTools.getUrl(this, "host");
        UserInfoPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        mToken = UserInfoPreferences.getString("token", "");
        type = getResources().getString(R.string.control_pictures);
        // The resource value decides whether the stored third-party user id is loaded; otherwise
        // thirdUserId stays empty and is sent that way to getReply.
        if (type.equals("2"))
            thirdUserId = UserInfoPreferences.getString("thirdUserId", "");
        // Must run before the distance is computed below, because DistanceOfTwoPoints is given
        // mLatitude and mLongitude.
        getLocation();
        String content ="", sendtime = "", sender = "",adMessageId="",title1="",type_new="";
        if (getIntent() != null) {
            // This int extra shadows the type field; only the value 1 triggers the
            // synchronize-and-decrement path.
            int type = getIntent().getIntExtra("type", 0);

            if(type==1){
                String advinceId = getIntent().getStringExtra("advinceId");
                NetworkUtils.synchroMessage(advinceId, url, mMyHandler, null, mToken);

                // The counter is decremented only when positive, so it never goes below zero; e.g.
                // 3 becomes 2, and 2 is sent as msg.obj to each listening handler. commit writes
                // synchronously before the handlers are notified.
                int advince=UserInfoPreferences.getInt("advinceMessage",0);
                if(advince>0){
                    SharedPreferences.Editor editor = UserInfoPreferences.edit();
                    advince-=1;
                    editor.remove("advinceMessage");
                    editor.putInt("advinceMessage",advince);
                    editor.commit();

                    // Both fragment handlers are static and may be null when that fragment is not
                    // alive, so each send is guarded; code 26 carries the new unread count.
                    if (LatelyChatFragment.MyHandler != null) {
                        Message messageNumber = new Message();
                        messageNumber.what = 26;
                        messageNumber.obj = advince;
                        LatelyChatFragment.MyHandler.sendMessage(messageNumber);
                    }

                    if (HistoryMessageFragment.mMyHandler != null) {
                        Message messageNumber = new Message();
                        messageNumber.what = 26;
                        messageNumber.obj = advince;
                        HistoryMessageFragment.mMyHandler.sendMessage(messageNumber);
                    }

                }
            }


            content= getIntent().getStringExtra("content");
            sender= getIntent().getStringExtra("sender");
            sendtime= getIntent().getStringExtra("sendtime");
            adMessageId= getIntent().getStringExtra("adMessageId");
            title1= getIntent().getStringExtra("title");
            String lon1= getIntent().getStringExtra("lon");
            String lat1= getIntent().getStringExtra("lat");
            type_new= getIntent().getStringExtra("type_new");
            // The coordinates are used only when the lon extra is non-empty; lat is then expected
            // to be present too, and a non-numeric value makes parseDouble throw.
            if(!TextUtils.isEmpty(lon1)){
                lon=lon1;
                lat=lat1;
                daohang.setVisibility(View.VISIBLE);
                double lonLat=Double.parseDouble(lon);
                double latLat=Double.parseDouble(lat);
                final LatLng point = new LatLng(latLat,lonLat);
                // Both points are passed as (lat, lng) and the result is in metres, so dividing by
                // 1000 gives kilometres, e.g. 111319.4908 m appears as 111.3194908 in the text.
                Double dis=DistanceOfTwoPoints(point.latitude,
                        point.longitude, mLatitude, mLongitude);
                content= content+"当前位置距离火种"+dis/1000+"km,请立即组织救援处理!";
            }
        }
        if(!content.equals("")){
            // Full-width commas and ideographic full stops are turned into ASCII punctuation
            // before display.
            content=content.replaceAll("，", ",");
            content=content.replaceAll("。", ".");

            // A tag is prepended only when the content does not already contain the park name, so
            // already tagged content is left alone. PATROL, CAMERA and FIRE each map to their own
            // tag, INDEVICEINFO gets none, and any other value, including a missing extra, gets
            // the same tag as PATROL.
            if(content.indexOf("示例园区")==-1){

                if("PATROL".equals(type_new)){
                    content="【示例园区-巡护通知】"+content;
                }else if("CAMERA".equals(type_new)){
                    content="【示例园区-红外通知】"+content;
                }else if("FIRE".equals(type_new)){
                    content="【示例园区-防火预警】"+content;
                }else if("INDEVICEINFO".equals(type_new)){}else{
                    content="【示例园区-巡护通知】"+content;
                }

            }

        }

        mContentTV.setText(content);
        // Wrapping waits for layout because getWidth reports the real width only after the view
        // has been measured.
        mContentTV.getViewTreeObserver()
        .addOnGlobalLayoutListener(new OnTvGlobalLayoutListener());
        sendtimeTV.setText(sendtime);
        senderTV.setText(sender);
        if(!TextUtils.isEmpty(title1)){
            title.setText(title1);
        }

        // Code 99 is posted to the main screen's static handler whenever a notice is opened, but
        // only if that handler exists.
        if (PatrolMainActivity.mHandler != null) {
            Message messageNumber = new Message();
            messageNumber.what = 99;
            PatrolMainActivity.mHandler.sendMessage(messageNumber);
        }

        // Only notices from this one sender trigger a reply request, which carries thirdUserId and
        // the message id.
        if(sender.equals("省平台")){
            NetworkUtils.getReply(url, thirdUserId, adMessageId, mMyHandler, mToken);
        }

        // The map screen receives the raw lon and lat strings plus type 1; this code makes the
        // button visible only when those strings were supplied.
        daohang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(NoticeDetails.this, BDMapActivity.class)
                        .putExtra("lon", lon)
                        .putExtra("lat", lat)
                        .putExtra("type",1));
            }
        });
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
        // Each source line is either copied whole or broken character by character. E.g. with 100
        // px available and 30 px per character, "abcd" accumulates 30, 60 and 90, then 120 for
        // "d", so a newline is inserted, the width resets and --cnt makes "d" be measured again,
        // giving "abc\nd".
        for (String rawTextLine : rawTextLines) {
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
            // The listener removes itself before setText, because setting text triggers another
            // layout pass that would otherwise wrap again.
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

        // GPSService values take precedence; LHLocationServices is used only when the GPS
        // longitude and latitude are both exactly 0.
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        mAltitude = GPSService.maltitude;
        if (GPSService.mlongitude==0&&GPSService.mlatitude==0){
            mLongitude =LHLocationServices.mlongitude;
            mLatitude =LHLocationServices.mlatitude;
            mAltitude = LHLocationServices.maltitude;
        }
    }

    /**
     * 计算两个经纬度点的距离 单位米
     */
    public static double DistanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2)
    {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        // Haversine formula on a sphere; e.g. two points one degree of latitude apart on one
        // meridian give a ≈ 0.0174533 rad and b = 0, so s = 2·asin(sin(a/2)) = a, and a × 6378137
        // ≈ 111319.4908 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378137.0;// 取WGS84标准参考椭球中的地球长半径(单位:m)
        // Rounds to four decimal places of a metre, e.g. 111319.490793 becomes 111319.4908.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * Only code -1, a synchronization failure, is logged; any other code is ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    Log.e("NoticeDeails","同步失败");
                    break;
            }
        }
    }

}
