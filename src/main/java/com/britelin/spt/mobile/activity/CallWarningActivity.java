/*
 * Lets a user file a warning report with a type, a description, photo or video attachments and a
 * location, then submits it in two stages. Submitting validates the form, builds mData in initJSON
 * and posts it through NetworkUtils.sendWarning. When MyHandler gets message 13 with the new
 * warning id, upLoadVideo sends each attachment over SFTP on a background thread. mPhotoList holds
 * local paths plus a trailing "addPic" placeholder tile, and mPhotoData holds the matching remote
 * names. initJSON must run before upLoadVideo, because it fills mPhotoData at the same indices
 * that the upload reads.
 */
package com.britelin.spt.mobile.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.entity.UnsubmittedImagesTable;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.DateUtil;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：报警页面
 */

public class CallWarningActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rv_image_or_video;
    private EventAdapter mAdapter;
    private Button callwarningup;
    private RadioGroup rg_parent;
    private EditText et_describe;
    private TextView tv_event_time,tv_location;
    private Dialog mSyenDialog;
    private TextView mSyenMessage, mSyenOk;
    private MyHandler MyHandler;
    private ProgressDialog mDialog;
    /**
     * mPhotoList keeps an "addPic" entry at its end while it has fewer than 8 entries. mPhotoData
     * is rebuilt by initJSON with one remote name per attachment, or an empty string for an .mp4
     * entry.
     */
    private JSONArray mPhotoList = new JSONArray(), mPhotoData = new JSONArray();
    /**
     * Zero means no fix. Set by getLocation at start and overwritten by the location collection
     * result (resultCode 301).
     */
    private double mLongitude = 0, mLatitude = 0, mAltitude = 0;
    /**
     * The default warnType matches the first radio option. The FTP settings and user credentials
     * are loaded once in initData.
     */
    private String address = "", warnType = "四乱", host, port, ftpName, psw, remotePath,userId,mToken;
    /**
     * Reused across submissions; initJSON overwrites every key on each call.
     */
    private JSONObject mData = new JSONObject();
    /**
     * Filled from message 13 and stored with each uploaded image record, so it must be set before
     * upLoadVideo runs.
     */
    private String warningId = "";
    /**
     * Epoch milliseconds taken once in initData, then advanced by 1000 on each timer tick rather
     * than reread from the clock.
     */
    private long nowDate = 0L;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Six fixed decimals, so 120.5 is shown as "120.500000".
     */
    private DecimalFormat df = new DecimalFormat("#.000000");
    /**
     * Count of attachments added minus those removed. Together with an mPhotoList size of 8, it
     * tells initJSON and upLoadVideo whether the last entry is the placeholder.
     */
    private int number = 0;
    private Timer timer;

    @Override

    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_call_warning, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // initData runs first because it creates MyHandler and mDialog. initView must precede
        // initRecycler, setOnClick and initGPS, since those use the views it looks up.
        initData();
        initView();
        initRecycler();
        changedMenuBtn();
        initRadio();
        setOnClick();
        initDialog();
        initTimer();
        initGPS();
    }

    private void initRadio() {
        // Maps the checked radio id to the warnType text sent as "warnType". Any other id leaves
        // the previous value in place.
        rg_parent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb_four_chaos:  //四乱
                        warnType = "四乱";
                        break;
                    case R.id.rb_deforestation: //地质灾害
                        warnType = "地质危害";
                        break;
                    case R.id.rb_fire:    //火情
                        warnType = "火情";
                        break;
                    case R.id.rb_security:  //人身安全
                        warnType = "人身安全";
                        break;
                }
            }
        });
    }

    private void setOnClick() {
        mMenuTwoTV.setOnClickListener(this);
        mMenuOneTV.setOnClickListener(this);
        tv_location.setOnClickListener(this);
        callwarningup.setOnClickListener(this);
    }

    private void initView() {
        callwarningup = (Button) findViewById(R.id.callwarningup);
        rg_parent = (RadioGroup) findViewById(R.id.rg_parent);
        et_describe = (EditText) findViewById(R.id.et_describe);
        tv_event_time = (TextView) findViewById(R.id.tv_event_time);
        tv_location = (TextView) findViewById(R.id.tv_location);
        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
    }

    private void initRecycler() {
        // The placeholder tile shows the picker entry point. It stays last so that real
        // attachments occupy indices from 0 upward.
        mPhotoList.add("addPic");
        mAdapter = new EventAdapter(this, mPhotoList);
        rv_image_or_video.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // The placeholder opens the picker with the current attachment count. For example,
                // 3 photos plus the placeholder give size 4, so photoNumber is 3, capped by
                // maxPhoto 8.
                if (mPhotoList.get(position).equals("addPic")) {
                    Intent intent = new Intent(CallWarningActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mPhotoList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    // Any real entry opens a preview that allows deletion. The deletion returns
                    // with resultCode 103, which onActivityResult matches on result code, not
                    // request code.
                    Intent intent = new Intent(CallWarningActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mPhotoList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });
        // Lays the attachment tiles out in 4 columns.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        rv_image_or_video.setLayoutManager(manager);
    }

    private void initData() {
        // The remote directory for uploads is read from the "radius" entry of the FTP settings.
        host = DefineDBTools.getFTPUrl(CallWarningActivity.this, "ip");
        port = DefineDBTools.getFTPUrl(CallWarningActivity.this, "port");
        ftpName = DefineDBTools.getFTPUrl(CallWarningActivity.this, "clientName");
        psw = DefineDBTools.getFTPUrl(CallWarningActivity.this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(CallWarningActivity.this, "radius");

        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        // Both values fall back to an empty string when the user has no saved login.
        userId   = preferences.getString("user_id", "");
        mToken = preferences.getString("token",  "");

        MyHandler = new MyHandler();
        mDialog = new ProgressDialog(this);
        mDialog.setCanceledOnTouchOutside(false);
        // Seeds the event time display. initTimer then advances it by one second per tick.
        nowDate = new Date().getTime();
    }

    private void initGPS() {
        // getLocation copies the service coordinates first. Only a positive longitude and a
        // positive latitude are shown as numbers; otherwise the label asks the user to collect the
        // location by hand.
        getLocation();
        if (mLongitude > 0 && mLatitude > 0) {
            tv_location.setText(df.format(mLongitude) + "/" + df.format(mLatitude));
        } else {
            tv_location.setText("定位失败，请手动采集位置");
        }
    }

    private void initDialog() {
        View SyenView = getLayoutInflater().inflate(R.layout.widget_dialog_syn, null);
        mSyenDialog = ViewUtils.getDialog(this, SyenView, false);
        mSyenDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mSyenMessage = (TextView) mSyenDialog.findViewById(R.id.tv_title);
        // Both buttons of this dialog dismiss it and close the activity.
        mSyenDialog.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSyenDialog.dismiss();
                finish();
            }
        });
        mSyenOk = (TextView) mSyenDialog.findViewById(R.id.tv_ok);
        mSyenOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSyenDialog.dismiss();
                finish();
            }
        });
    }
    /**
     * 更改提交按钮信息
     */
    private void changedMenuBtn() {
        // Restyles the second menu button as a white "submit" label but keeps it hidden.
        // Submission goes through callwarningup instead.
        mMenuTwoTV.setVisibility(View.GONE);
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setText("提交");
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 标题
        mTitleTV.setText("报警页面");
        mBgIV.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_menu_one: //返回
                // The back menu asks for confirmation because the report is not saved locally.
                // Only OK finishes the activity; cancel just closes the dialog.
                final View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                final Dialog dialogWindow = ViewUtils.getDialog(this, logOutView, false);
                dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView warringMessageTV = ((TextView) logOutView.findViewById(R.id.tv_warring_message));// 内容
                // The footer background alpha comes from PatrolMainActivity.transparency, so this
                // dialog matches the others.
                logOutView.findViewById(R.id.bottom).getBackground().setAlpha(PatrolMainActivity.transparency);
                TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);// 取消
                TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);// 确定
                warringMessageTV.setText("您的信息未保存上传");
                cancelTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWindow.dismiss();
                    }
                });
                okTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWindow.dismiss();
                        finish();
                    }
                });
                dialogWindow.show();
                break;
            case R.id.tv_location: //采集位置
                // Passes the current coordinates to the collection screen. The chosen ones come
                // back with resultCode 301.
                Intent intent = new Intent(CallWarningActivity.this, CollectionLocationsActivity.class);
                intent.putExtra("collectionIndex", 1);
                intent.putExtra("longitude", mLongitude);
                intent.putExtra("latitude", mLatitude);
                intent.putExtra("altitude", mAltitude);
                intent.putExtra("isCall", 1);
                startActivityForResult(intent, 301);
                break;
            case R.id.callwarningup: //提交
                // Text data is sent first. Attachments are uploaded only after MyHandler receives
                // message 13 with the warning id.
                if (isUp()) {
                    initJSON();
                    upLoadJSON();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key shows the same confirmation as the back menu. Returning true
        // consumes the event so the activity does not close directly. Other keys and non-down
        // actions return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                final View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog,
                        null);
                final Dialog dialogWindow = ViewUtils.getDialog(this, logOutView,
                        false);
                dialogWindow.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                TextView warringMessageTV = ((TextView) logOutView
                        .findViewById(R.id.tv_warring_message));// 内容
                logOutView.findViewById(R.id.bottom).getBackground().setAlpha(PatrolMainActivity.transparency);
                TextView cancelTV = (TextView) logOutView
                        .findViewById(R.id.tv_cancel);// 取消
                TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);// 确定
                warringMessageTV.setText("您的信息未保存上传");
                cancelTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWindow.dismiss();
                    }
                });
                okTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWindow.dismiss();
                        finish();
                    }
                });
                dialogWindow.show();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Checks run in order: network, then content, then working hours. The first check that fails
     * shows its own toast and returns false.
     */
    private boolean isUp() {
        boolean submit = false;
        if (!NetworkUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "网络不可用，请检查网络是否已打开", Toast.LENGTH_LONG).show();
            submit = false;
        } else if (TextUtils.isEmpty(et_describe.getText()) && mPhotoList.size() <= 1) {
            Toast.makeText(this, "请填写描述或者上传一张及以上的图片或视频", Toast.LENGTH_SHORT).show();
            submit = false;
        } else {
            // Reads the workHours config row; valA holds the morning window and valB the afternoon
            // window. Passing either window allows submission, and a missing row blocks it.
            List<Configs> list = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(),"workHours");
            if (list != null && list.size() > 0) {
                if (DateUtil.checkDateBond_AM(getApplicationContext(),list.get(0).getValA())
                        || DateUtil.checkDateBond_PM(getApplicationContext(),list.get(0).getValB())) {
                    submit = true;
                } else {
                    Toast.makeText(this, "不在工作时间内", Toast.LENGTH_LONG).show();
                    submit = false;
                }
            } else {
                Toast.makeText(this, "工作时间配置信息有误，请检查", Toast.LENGTH_LONG).show();
                submit = false;
            }
        }
        return submit;
    }

    private void initJSON() {
        // Clearing mPhotoData keeps its indices aligned with mPhotoList for this submission only.
        mPhotoData.clear();
        mData.put("userId", userId);
        mData.put("warnType", warnType);
        mData.put("x", mLongitude);
        mData.put("y", mLatitude);
        mData.put("z", mAltitude);
        if (address != null || !address.equals("")) {
            address = "";
        }
        mData.put("address", address);
        mData.put("description", et_describe.getText().toString());
        String pics = "";
        // Counts the real entries. With 3 photos plus the placeholder, size is 4, so countSize is
        // 3. With size 8 and number 7, the last entry is the placeholder, so countSize is 7. With
        // size 8 otherwise, all 8 entries are attachments.
        if (mPhotoList.size() > 1) {
            int countSize;
            if (mPhotoList.size() == 8 && number == 7) {
                countSize = number;
            } else if (mPhotoList.size() < 8) {
                countSize = mPhotoList.size() - 1;
            } else {
                countSize = mPhotoList.size();
            }
            // Each video keeps its local file name, and each other file gets a random 50-character
            // name plus ".png". For example, ["/a/v.mp4", "/b/c.jpg", "addPic"] gives pics
            // "v.mp4,<random>.png" and mPhotoData ["", "<random>.png"].
            for (int i = 0; i < countSize; i++) {
                if (mPhotoList.get(i).toString().contains(".mp4")) {
                    File file = new File(mPhotoList.get(i).toString());
                    // A size of 2 means one attachment plus the placeholder, so pics is just that
                    // name. Larger lists are joined with commas.
                    if (mPhotoList.size() > 2) {
                        if (i == 0) {
                            pics += file.getName();
                        } else {
                            pics += ("," + file.getName());
                        }
                    } else {
                        pics = file.getName();
                    }
                    mPhotoData.add("");
                } else {
                    String newImage = DBUtils.createRandomCharData(50) + ".png";
                    if (mPhotoList.size() > 2) {
                        if (i == 0) {
                            pics += newImage;
                        } else {
                            pics += ("," + newImage);
                        }
                    } else {
                        pics = newImage;
                    }
                    mPhotoData.add(newImage);
                }
            }
        }
        mData.put("pics", pics);
    }

    private void upLoadJSON() {
        // Blocks only when both coordinates are below 1. Longitude 0.5 with latitude 30 is still
        // sent.
        if (mLongitude < 1 && mLatitude < 1) {
            Toast.makeText(this, "获取位置信息失败，请采集位置信息", Toast.LENGTH_SHORT).show();
        } else {
            mDialog.setMessage("正在上传文字数据...");
            mDialog.show();
            String url = DefineDBTools.getUrl(this, "host");
            // MyHandler is passed so that the outcome reaches handleMessage, where code 13 carries
            // the new warning id and code -1 carries an error text.
            NetworkUtils.sendWarning(mData, url, MyHandler,mToken);
        }
    }

    private void upLoadVideo() {
        // The SFTP transfers run off the main thread. Progress (what 10), the summary (11) and any
        // exception (-2) are posted back to MyHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum = 0;
                int countSize;
                // Uses the same countSize rule as initJSON so that index i reads matching entries
                // in mPhotoList and mPhotoData.
                if (mPhotoList.size() == 8 && number == 7) {
                    countSize = 7;
                } else if (mPhotoList.size() < 8) {
                    countSize = mPhotoList.size() - 1;
                } else {
                    countSize = mPhotoList.size();
                }
                try {
                    for (int i = 0; i < countSize; i++) {
                        String url = mPhotoList.getString(i);
                        // Each transfer sends the local path at index i under the remote name
                        // generated for it in initJSON.
                        boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath,
                                mPhotoList.getString(i), mPhotoData.getString(i));
                        if (isUploadSuccess) {
                            successNum++;
                            // For non-video files, the local path, the remote name and warningId
                            // are recorded in the image table after a successful upload.
                            if (!url.contains(".mp4")) {
                                File file = new File(url);
                                ImagesDBTools.addImageName(CallWarningActivity.this, url, mPhotoData.getString(i), warningId);
                            }
                            // Per-file progress: arg1 is the successes so far, arg2 the total, and
                            // obj the local path.
                            Message msg = new Message();
                            msg.what = 10;
                            msg.arg1 = successNum;
                            msg.arg2 = countSize;
                            msg.obj = mPhotoList.getString(i);
                            if (MyHandler != null) {
                                MyHandler.sendMessage(msg);
                            }
                        } else {
                            // A failed transfer is stored as an UnsubmittedImagesTable row with
                            // the connection settings and both paths. The loop then continues with
                            // the next file.
                            UnsubmittedImagesTable userInformationTable = new UnsubmittedImagesTable();
                            userInformationTable.setFtpName(ftpName);
                            userInformationTable.setHost(host);
                            userInformationTable.setLocalstoragepath(mPhotoList.getString(i));
                            userInformationTable.setServerstoragepath(mPhotoData.getString(i));
                            userInformationTable.setPsw(psw);
                            userInformationTable.setPort(port);
                            userInformationTable.setRemotePath(remotePath);
                            userInformationTable.save();
                        }
                    }
                    // The summary carries the success count in arg1 and the total in arg2. The
                    // handler reports a failure when they differ, for example 2 of 3.
                    Message msg = new Message();
                    msg.what = 11;
                    msg.arg1 = successNum;
                    msg.arg2 = countSize;
                    if (MyHandler != null) {
                        MyHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    if (MyHandler != null) {
                        MyHandler.sendEmptyMessage(-2);
                    }
                }
            }
        }).start();
    }

    private void initTimer() {
        timer = new Timer();
        // TimerTask runs on a background thread, so each tick formats nowDate and passes the text
        // to runOnUiThread. With a 0 delay, the first tick already shows the start time plus one
        // second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                nowDate += 1000;
                final String date = dateFormat.format(nowDate);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_event_time.setText(date);
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so that they no longer post updates after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void getLocation() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "location", MODE_PRIVATE);
        String json = sharedPreferences.getString("locationJSON", "");
        JSON.parseObject(json);
        // Takes the GPSService static fields first. Only when its longitude and latitude are both
        // exactly zero does it fall back to LHLocationServices.
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        mAltitude = GPSService.maltitude;
        address = "";

        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
            mAltitude = LHLocationServices.maltitude;
            address = "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photo_url;
        // Dispatches on the result code. 101 and 102 return one path under "path". 200 returns
        // "photo", possibly a bracketed comma list. 103 deletes the entry previewed. 301 returns
        // coordinates.
        switch (resultCode) {
            case 101:
            case 102:
                photo_url = data.getStringExtra("path");
                // Moves the placeholder to the end and re-adds it only while the list has fewer
                // than 8 entries. With 6 photos plus the placeholder, an add gives 7 photos plus
                // the placeholder; the next add gives 8 photos and no placeholder.
                mPhotoList.remove("addPic");
                mPhotoList.add(photo_url);
                if (mPhotoList.size() < 8) {
                    mPhotoList.add("addPic");
                }
                number++;
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            case 200://视频信息
                photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                String img_path;
                // A list such as "[/a/1.jpg, /a/2.jpg]" is split on commas. Each piece has its
                // spaces and brackets removed, giving "/a/1.jpg" and "/a/2.jpg", and number grows
                // by the piece count.
                if (photo_url != null & photo_url.contains(",")) {
                    String[] imgs = photo_url.split(",");
                    number = number + imgs.length;
                    for (int i = 0; i < imgs.length; i++) {
                        img_path = imgs[i];
                        if (img_path.contains("/ /")) {
                            img_path = img_path.replace("/ /", "/");
                        }
                        if (img_path.contains(" ")) {
                            img_path = img_path.replace(" ", "");
                        }
                        if (img_path.contains("/ ")) {
                            img_path = img_path.replace("/ ", "");
                        }
                        if (img_path.contains("[")) {
                            img_path = img_path.replace("[", "");
                        }
                        if (img_path.contains("]")) {
                            img_path = img_path.replace("]", "");
                        }
                        mPhotoList.remove("addPic");
                        mPhotoList.add(img_path);
                        if (mPhotoList.size() < 8) {
                            mPhotoList.add("addPic");
                        }
                    }
                } else {
                    // A single path only has its brackets stripped, and it is placed before the
                    // placeholder as in the list case.
                    img_path = data.getStringExtra("photo");
                    number++;
                    if (img_path.contains("[")) {
                        img_path = img_path.replace("[", "");
                    }
                    if (img_path.contains("]")) {
                        img_path = img_path.replace("]", "");
                    }
                    mPhotoList.remove("addPic");
                    mPhotoList.add(img_path);
                    if (mPhotoList.size() < 8) {
                        mPhotoList.add("addPic");
                    }
                }
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103://预览返回
                photo_url = data.getStringExtra("path");
                // Removes the previewed path by value. The placeholder is then taken out and
                // re-added, so it ends up last whenever there are fewer than 8 entries.
                for (int i = 0; i < mPhotoList.size(); i++) {
                    if (photo_url.equals(mPhotoList.get(i))) {
                        mPhotoList.remove(photo_url);
                    }
                }
                number--;
                mPhotoList.remove("addPic");
                if (mPhotoList.size() < 8) {
                    mPhotoList.add("addPic");
                }
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            case 301: //采集位置返回信息
                // Each coordinate defaults to 0 when the extra is absent, and the label shows the
                // result either way.
                mLongitude = data.getDoubleExtra("longitude", 0);
                mLatitude = data.getDoubleExtra("latitude", 0);
                mAltitude = data.getDoubleExtra("altitude", 0);
                tv_location.setText(df.format(mLongitude) + "/" + df.format(mLatitude));
                break;
        }
    }

    /**
     * Created in initData, so it is bound to the main thread's looper. handleMessage can therefore
     * show toasts and dialogs even for messages sent from the upload thread.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 13://提交文字信息成功
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    // warningId must be set before upLoadVideo starts, because each saved image
                    // record is tagged with it.
                    warningId = msg.obj.toString();
                    if (mPhotoList.size() > 1) {
                        upLoadVideo();
                    } else {
                        Toast.makeText(CallWarningActivity.this, "上传完成", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    Toast.makeText(CallWarningActivity.this, "提交成功!", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // The upload ends after the screen has closed; a failed one is still shown.
                case 11:
                    if (msg.arg1 != msg.arg2) {
                        Toast.makeText(CallWarningActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Sent by the upload thread when an exception stops it.
                case -2:
                    Toast.makeText(CallWarningActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    break;
                // The send failed with an error text in obj. The progress dialog is closed so that
                // the form can be submitted again.
                case -1:
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    Toast.makeText(CallWarningActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
