/*
 * Offers three import sources: the root of external storage, the WeChat download folder and the QQ
 * receive folder. Each one opens DataImportActivity for a result, with request code 0 and the
 * starting folder in the "path" extra. When the picker returns result code 3, the chosen path is
 * forwarded to this screen's own caller as RESULT_OK and this screen closes.
 */
package com.britelin.spt.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.utils.ExitApplication;

/**
 * 描述: 导入对象
 */
public class DataManagementActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout rl_data_import;
    private RelativeLayout rl_data_import_wx;
    private RelativeLayout rl_data_import_qq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ExitApplication.getInstance().addActivty(this);
        super.onCreate(savedInstanceState);
    }

    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.datamanagement, null);
    }

    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("导入对象");
        mMenuTwoTV.setVisibility(View.GONE);
        // tv_r serves as the back button, and onClick closes the screen when it is tapped.
        tv_r.setVisibility(View.VISIBLE);
        tv_r.setOnClickListener(this);

        rl_data_import = (RelativeLayout) findViewById(R.id.rl_data_import);
        rl_data_import.setOnClickListener(this);

        rl_data_import_wx = (RelativeLayout) findViewById(R.id.rl_data_import_wx);
        rl_data_import_wx.setOnClickListener(this);

        rl_data_import_qq = (RelativeLayout) findViewById(R.id.rl_data_import_qq);
        rl_data_import_qq.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_r:
                finish();
                break;
            case R.id.rl_data_import:           //导入本地数据
                // All three sources open the same picker with request code 0 and differ only in
                // the starting folder under external storage.
                String compath2 = Environment.getExternalStorageDirectory().getPath();
                startActivityForResult(new Intent(DataManagementActivity.this, DataImportActivity.class).putExtra("path",compath2),0);
                break;
            case R.id.rl_data_import_wx:          //导入微信文件
                String compath = Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg/Download";//查询微信上的shp文件
                startActivityForResult(new Intent(DataManagementActivity.this, DataImportActivity.class).putExtra("path",compath),0);
                break;
            case R.id.rl_data_import_qq:          //导入qq文件
                String compath1 = Environment.getExternalStorageDirectory().getPath() + "/tencent/QQfile_recv";//查询qq上的shp文件
                startActivityForResult(new Intent(DataManagementActivity.this, DataImportActivity.class).putExtra("path",compath1),0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3 is the result DataImportActivity sets along with the chosen .shp path. Any other
        // result, such as the canceled result from a back press, leaves this screen open.
        if (requestCode == 0 && resultCode == 3) {
            Intent i = new Intent();
            i.putExtra("result",data.getStringExtra("result"));
            // The picked path is passed on unchanged under the same "result" key, now with
            // RESULT_OK.
            setResult(RESULT_OK,i);
            finish();
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    }

}
