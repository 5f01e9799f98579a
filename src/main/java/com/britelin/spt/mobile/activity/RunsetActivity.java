package com.britelin.spt.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;

/**
 * Tells how to let the app run in the background on the phone makers that stop it, and opens the
 * app's system settings page.
 */
public class RunsetActivity extends BaseActivity {

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_runset, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("后台运行设置");
        mMenuTwoTV.setVisibility(View.GONE);
        Button settings = (Button) findViewById(R.id.btn_open_settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName())));
            }
        });
    }
}
