package com.britelin.spt.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.utils.GPSUtils;

/**
 * The hub that login opens. Other screens and services report to it through the static mHandler.
 */
public class PatrolMainActivity extends FragmentActivity {

    public static Handler mHandler;
    /** Alpha of the dialogs' bottom bars. */
    public static int transparency = 200;

    private TextView mUserTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_main);
        mUserTV = (TextView) findViewById(R.id.tv_user);
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        mUserTV.setText(preferences.getString("name", "") + "（" + preferences.getString("login_status", "") + "）");
        mHandler = new MainHandler();
    }

    /** Distance in metres between two points given as latitude and longitude. */
    public static double DistanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2) {
        return GPSUtils.DistanceOfTwoPoints(lat1, lng1, lat2, lng2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler = null;
    }

    /** Back to the login screen; isToken=1 tells it the account was logged in elsewhere. */
    private void logout(int isToken) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("isToken", isToken);
        startActivity(intent);
        finish();
    }

    @SuppressLint("HandlerLeak")
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -6:
                    logout(0);
                    break;
                case -5:
                    logout(1);
                    break;
            }
        }
    }
}
