/*
 * Shows one warning record passed in as a JSON string and lets a permitted user close it while it
 * is still in progress. onCreate runs the steps in a fixed order: initData parses the intent and
 * preferences, initView binds the widgets, initAdapter builds the media grid, and changedMenuBtn
 * and putData fill the screen from the parsed record. The close button sends a network request
 * whose outcome arrives in MyHandler. On success MyHandler notifies the history and map fragments
 * through their static handlers, then finishes. The nested StatusBarUtils tints system bars for an
 * activity or a dialog.
 */
package com.britelin.spt.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.fragment.CallWarningHistoryFragment;
import com.britelin.spt.mobile.fragment.GaodeMapFragment;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.text.DecimalFormat;

public class CallWarningDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Starts as an empty object and is replaced only when the intent carries a non-empty "json"
     * extra.
     */
    private JSONObject mData = new JSONObject();
    /**
     * Holds the media URL strings and is passed by reference to EventAdapter, so initData must
     * fill it before initAdapter runs.
     */
    private JSONArray mPhotoData = new JSONArray();
    private RecyclerView rv_event_pic;
    private EventAdapter mPhotoAdapter;
    public TextView mTitleTV, mMenuTwoTV, mMenuOneTV;
    private LinearLayout ll_result;
    private TextView tv_type, tv_event_type, tv_location, sendDate,operaterUserName , warningDes,sendUserName, resultsof, result;
    private Handler MyHandler;
    private ProgressDialog mDialog;
    private String url, token;
    private Button detailbt;
    private LinearLayout warringnodatell;
    private LinearLayout resultsof_layout;
    /**
     * Formats coordinates to six decimals, e.g. lon 116.39747 and lat 39.9087 become
     * "116.397470/39.908700".
     */
    private DecimalFormat df = new DecimalFormat("#.000000");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_warning_detail);
        StatusBarUtils.setWindowStatusBarColor(CallWarningDetailActivity.this,R.color.shallow_green3);
        // Parsing must come first because the view, adapter and menu steps all read mData or
        // mPhotoData.
        initData();
        initView();
        initAdapter();
        changedMenuBtn();//控制顶部按钮隐藏或显示
        putData();
        setOnClick();
    }

    /**
     * Copies the record's fields into the bound views; it needs initView to have run.
     */
    private void putData() {
        tv_event_type.setText(mData.getString("warnType"));
        sendDate.setText(mData.getString("sendDate"));
        try {
            // All three values must parse, including alt, which is never shown; a missing or
            // non-numeric one makes Double.valueOf throw, and the fallback message is shown.
            double lat = Double.valueOf(mData.getString("lat"));
            double lon = Double.valueOf(mData.getString("lon"));
            double alt = Double.valueOf(mData.getString("alt"));
            tv_location.setText(df.format(lon) + "/" + df.format(lat));
        } catch (Exception e) {
            tv_location.setText("位置信息有误，暂无法展示");
        }
        operaterUserName.setText(mData.getString("operaterUserName"));
        // With a phone number the sender reads as name(phone), e.g. "A" and "123" give "A(123)";
        // otherwise only the name is shown.
        if (!TextUtils.isEmpty(mData.getString("sendUserPhone"))) {
            sendUserName.setText(mData.getString("sendUserName")+"("+mData.getString("sendUserPhone")+")");
        }else{
            sendUserName.setText(mData.getString("sendUserName"));
        }
        int warnStatus = mData.getInteger("warnStatus");
        // A status of 0 means in progress and hides the results row; any other value counts as
        // finished.
        if (warnStatus == 0 ) {
            tv_type.setText("进行中");
            resultsof_layout.setVisibility(View.GONE);
        } else {
            tv_type.setText("完结");
            // A null warnResult leaves the results text unchanged; an empty one shows "无".
            if (mData.getString("warnResult")!=null) {
                if (mData.getString("warnResult").equals("")) {
                    resultsof.setText("无");
                } else {
                    resultsof.setText(mData.getString("warnResult"));
                }
            }
        }
        // isEmpty covers both null and "", so either case shows "无".
        if (TextUtils.isEmpty(mData.getString("warningDes"))) {
            warningDes.setText("无");
        }else {
            warningDes.setText(mData.getString("warningDes"));
        }

    }

    private void initData() {
        // Reads the token from the "user_info" preferences, with an empty string when it is
        // absent.
        SharedPreferences mPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        token = mPreferences.getString("token", "");
        // Created during onCreate, so the handler is bound to the main looper and its messages can
        // touch views.
        MyHandler = new MyHandler();
        mDialog = new ProgressDialog(this);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setMessage("正在关闭报警...");
        // The server host is read from the app's database tools and passed to every network call.
        url = DefineDBTools.getUrl(this,"host");
        if (getIntent() != null) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("json"))) {
                mData = JSON.parseObject(getIntent().getStringExtra("json")) ;
                // warningPics is itself a JSON array string, and the loop checks imgs for null, so
                // a missing field leaves the media list empty.
                JSONArray imgs = JSON.parseArray(mData.getString("warningPics")) ;
                mPhotoData.clear();
                for(int i = 0; imgs != null && i<imgs.size(); i++){
                    mPhotoData.add(imgs.get(i).toString()) ;
                }
            }
        }
    }

    /**
     * Binds the views; only detailbt gets its click listener here, and setOnClick wires the two
     * menu buttons later.
     */
    private void initView() {
        warringnodatell = (LinearLayout) findViewById(R.id.warringnodatell);
        detailbt = (Button) findViewById(R.id.detailbt);
        detailbt.setOnClickListener(this);
        tv_event_type = (TextView) findViewById(R.id.tv_event_type);
        tv_location = (TextView) findViewById(R.id.tv_location);
        sendDate = (TextView) findViewById(R.id.sendDate);
        operaterUserName= (TextView) findViewById(R.id.operaterUserName);
        sendUserName= (TextView) findViewById(R.id.sendUserName);
        tv_type = (TextView) findViewById(R.id.tv_type);
        resultsof = (TextView) findViewById(R.id.resultsof);
        warningDes = (TextView) findViewById(R.id.warningDes);
        result = (TextView) findViewById(R.id.result);
        rv_event_pic = (RecyclerView) findViewById(R.id.rv_event_pic);
        ll_result = (LinearLayout) findViewById(R.id.ll_result);
        resultsof_layout= (LinearLayout) findViewById(R.id.resultsof_layout);
        mTitleTV = (TextView) findViewById(R.id.tv_title);
        mMenuTwoTV = (TextView) findViewById(R.id.tv_menu_two);
        mMenuOneTV = (TextView) findViewById(R.id.tv_menu_one);
    }

    private void setOnClick() {
        mMenuTwoTV.setOnClickListener(this);
        mMenuOneTV.setOnClickListener(this);
    }

    /**
     * A tap on a URL containing ".mp4" opens PreviewActivity for a result with request code 103
     * and isDelete 0. Any other non-empty URL opens ImageDetailActivity.
     */
    private void initAdapter() {
        mPhotoAdapter = new EventAdapter(CallWarningDetailActivity.this, mPhotoData);
        mPhotoAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (!TextUtils.isEmpty(mPhotoData.get(position).toString())){
                    if (mPhotoData.get(position).toString().contains(".mp4")){
                        Intent intent = new Intent(CallWarningDetailActivity.this, PreviewActivity.class);
                        intent.putExtra("url", mPhotoData.get(position).toString());
                        intent.putExtra("isDelete", 0);
                        startActivityForResult(intent, 103);
                    }else {
                        Intent intent = new Intent(CallWarningDetailActivity.this, ImageDetailActivity.class);
                        intent.putExtra("url",mPhotoData.get(position).toString());
                        startActivity(intent);
                    }
                }
            }
        });
        // With no media, the empty-state layout is made visible above the grid.
        if (mPhotoData.size()<1){
            warringnodatell.setVisibility(View.VISIBLE);
        }
        rv_event_pic.setAdapter(mPhotoAdapter);
        //禁止RecyclerView 滑动继承
        rv_event_pic.setNestedScrollingEnabled(false);
        // The grid has four columns, e.g. six attachments fill a row of four and a row of two.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        manager.setAutoMeasureEnabled(true);
        rv_event_pic.setLayoutManager(manager);
    }

    /**
     * Sets the title and hides the second menu button. The close button and result input appear
     * only when warnStatus is 0 and isPermission is 1.
     */
    private void changedMenuBtn() {
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("报警详情");
            if (mData.getInteger("warnStatus")==0&&mData.getInteger("isPermission")==1) {
            detailbt.setVisibility(View.VISIBLE);
            ll_result.setVisibility(View.VISIBLE);
        } else {
            detailbt.setVisibility(View.GONE);
            ll_result.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back menu button and the close button are handled; other clicks do nothing.
        switch (view.getId()) {
            case R.id.tv_menu_one:
                finish();
                break;
            case R.id.detailbt:
                // The progress dialog is shown before the request and dismissed by MyHandler on
                // either outcome.
                mDialog.show();
                closeWarning();
                break;
        }
    }

    private void closeWarning() {
        SharedPreferences mPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // The user id comes from the same preferences as the token, defaulting to an empty string.
        String userId = mPreferences.getString("user_id", "");
        // Sends the warning id and the text typed into the result field; the reply is delivered to
        // MyHandler.
        NetworkUtils.closeWarning(userId, mData.getString("warningId"), result.getText().toString(), url, MyHandler, token);
    }

    /**
     * Treats what 1 as success and what -1 as failure; other codes are ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mDialog.dismiss();
                    Toast.makeText(CallWarningDetailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    // Each fragment handler is a static field and is checked for null, so only
                    // fragments that have set it are notified.
                    if (CallWarningHistoryFragment.mHandler != null) {
                        CallWarningHistoryFragment.mHandler.sendEmptyMessage(41);
                    }
                    if (GaodeMapFragment.mMyHandler != null) {
                        // The map fragment receives what 24 with the closed warning's id as obj.
                        Message msg_call = new Message();
                        msg_call.what = 24;
                        msg_call.obj = mData.getString("warningId");
                        GaodeMapFragment.mMyHandler.sendMessage(msg_call);
                    }
                    // The screen closes only after both notifications are sent.
                    finish();
                    break;
                case -1:
                    Toast.makeText(CallWarningDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    mDialog.dismiss();
                    break;
            }
        }
    }

    /**
     * 修改状态栏颜色
     */
    public static class StatusBarUtils {
        /**
         * 更改状态栏颜色
         * @param activity
         * @param colorId
         */
        public static void setWindowStatusBarColor(Activity activity, int colorId) {
            // On API 21 and above, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added so setStatusBarColor
            // takes effect; earlier versions are left unchanged. Any exception is printed, not
            // rethrown.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = activity.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(activity.getResources().getColor(colorId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Works like the activity version, but reads resources from the dialog's context and also
         * tints the navigation bar.
         */
        public static void setWindowStatusBarColor(Dialog dialog, int colorId) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = dialog.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(dialog.getContext().getResources().getColor(colorId));
                    window.setNavigationBarColor(dialog.getContext().getResources().getColor(colorId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
