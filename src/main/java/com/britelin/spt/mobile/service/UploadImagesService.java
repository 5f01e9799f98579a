/*
 * Uploads each stored high-resolution image to FTP or SFTP under an "h-" name, tells the server
 * the new name through a REST call, and reports progress to PatrolMainActivity's handler. onCreate
 * loads the connection settings and saved token, reads the pending image records from
 * ImagesDBTools, and starts one worker thread when there is at least one record. The thread walks
 * the records in order. A missing file, a failed transfer or either HTTP callback each add one to
 * a shared counter, and the increment that reaches the record total sends the done message. Only a
 * successful HTTP reply deletes a stored record.
 */
package com.britelin.spt.mobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.L;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SharePreferenceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadImagesService extends Service {
    private String url, host, port, name, psw, remotePath, mToken;
    /**
     * These what codes are read by PatrolMainActivity.mHandler: UPLOAD_SUCCESS marks a progress
     * step, UPLOAD_DONE marks the last record finishing, and UPLOAD_FAIL marks an exception that
     * escapes the per-upload catch.
     */
    private final int UPLOAD_FAIL = 8;
    private final int UPLOAD_SUCCESS = 9;
    private final int UPLOAD_DONE = 10;
    private final int UPLOAD_XUN_HU_INFO = 0;
    private final int NO_DATA = 4;
    private final int FTP_PARAM = 0;
    private final int NO_SERVICE_FILE = 5;
    private final int XUN_HU_PATH = 1;
    private final int WSDL_PATH = 1;
    private int count = 0;
    private int i = 0;
    private SQLiteDatabase db;
    /**
     * Records whose server update succeeded; sent as arg1 in every progress and done message, with
     * the record total as arg2.
     */
    int successNum = 0;
    /**
     * Shared by the worker thread and the HTTP callbacks; incrementAndGet hands each finisher a
     * distinct value, so only one of them sees count and sends UPLOAD_DONE.
     */
    private final AtomicInteger finished = new AtomicInteger();
    List<Configs> ftpList;

    public static List<JSONObject> imgPathList;
    public static List list;
    /**
     * Replaced in onCreate by the records from ImagesDBTools; each JSON object is read for
     * img_name, changed_name and type.
     */
    public static List<JSONObject> imgNameList;
    public static String describe, barcode;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * sd卡上的图片目录
     */
    private String path = Environment.getExternalStorageDirectory() + "/image/";

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("my_log", "上传图片服务启动");
        // read server url and FTP settings
        url = DefineDBTools.getUrl(getApplicationContext(), "host");

        host = DefineDBTools.getFTPUrl(getApplicationContext(), "ip");
        port = DefineDBTools.getFTPUrl(getApplicationContext(), "port");
        name = DefineDBTools.getFTPUrl(getApplicationContext(), "clientName");
        psw = DefineDBTools.getFTPUrl(getApplicationContext(), "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(getApplicationContext(), "radius");
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);

        // Sent as the token header on every server update; an empty string when none is stored.
        mToken = sp.getString("token", "");

        if (DefineDBTools.isSync(getApplicationContext())) {
            String temp = DefineDBTools.getUrl(getApplicationContext(), "host");
            if (temp != null) {
                url = temp;
            }

            // ftpList stays null unless sync is on, and a non-empty list later selects SFTP over
            // plain FTP.
            ftpList = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "FTPHost");

            if (ftpList != null && ftpList.size() > 0) {
                Configs config = ftpList.get(0);

                host = config.getValA();
                port = config.getValB();
                name = config.getValC();
                psw = config.getValD();
                remotePath = config.getVal();
            }
        }

        // Each record holds a local file path in img_name, an optional changed_name, and a type
        // that is either "event" or a value sent as a warning id.
        imgNameList = ImagesDBTools.getImageList(this);
        count = imgNameList.size();
        // With no stored images, no thread starts and the service stops at once.
        if (count == 0) {
            stopSelf();
        }
        if (count > 0) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The loop runs in record order on this one thread, but server replies
                        // come back through callbacks, so records can finish out of loop order.
                        for (int i = 0; i < count; i++) {
                            JSONObject jsonObject = imgNameList.get(i);
                            // img is the full local path; the same value is later passed to
                            // deleteImageByImageName after a successful update.
                            final String img = jsonObject.getString("img_name");
                            File file = new File(img);

                            if (!file.exists()) {
                                // The last item to finish sends UPLOAD_DONE and every earlier one
                                // sends UPLOAD_SUCCESS as a progress step. This rule is repeated
                                // for every outcome below.
                                if (finished.incrementAndGet() == count) {
                                    Message msg = new Message();
                                    msg.what = UPLOAD_DONE;
                                    // Example: with count 3 and one earlier success, the third
                                    // finisher sends what 10 with arg1 1 and arg2 3; the first two
                                    // send what 9.
                                    msg.arg1 = successNum;
                                    msg.arg2 = count;
                                    PatrolMainActivity.mHandler.sendMessage(msg);
                                }
                                else {
                                    Message msg = new Message();
                                    msg.what = UPLOAD_SUCCESS;
                                    msg.arg1 = successNum;
                                    msg.arg2 = count;
                                    PatrolMainActivity.mHandler.sendMessage(msg);
                                }

                                // A Toast needs a looper thread, so it is posted to the main
                                // looper instead of being built on this worker thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(UploadImagesService.this, "图片不存在，无法上传高清图", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                // The images after a missing file are still tried in this pass.
                                continue;
                            }

                            // Keeps the text after the last slash as the file name; for example,
                            // "/sdcard/image/a.jpg" gives "a.jpg", and a path with no slash stays
                            // whole.
                            String[] txt = img.split("[/]");
                            String imgName = txt[txt.length - 1];
                            Log.e("my_log", img);
                            String imageName = imgName;
                            boolean upload_status = false;
                            // Any exception from getString or the transfer is logged and leaves
                            // upload_status false, so the record counts as a failed transfer below
                            // instead of ending the loop.
                            try {
                                // A non-empty changed_name replaces the file's own name on the
                                // server, and "h-" is prefixed either way; for example,
                                // changed_name "b.jpg" uploads as "h-b.jpg".
                                if (!TextUtils.isEmpty(jsonObject.getString("changed_name"))) {
                                    imageName = jsonObject.getString("changed_name");
                                }

                                // SFTP is used whenever a synced FTPHost config exists, with no
                                // port check, and plain FTP is used otherwise.
                                if (ftpList!=null && ftpList.size()>0) {
                                    upload_status = NetworkUtils.sftpUpload(host, port, name, psw, remotePath, "", img, "h-" + imageName);
                                } else {
                                    upload_status = NetworkUtils.ftpUpload(host, port, name, psw, remotePath, "", img, "h-" + imageName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                FileUtils.printLog(dateFormat.format(new Date(System.currentTimeMillis())),
                                        "UploadImagesService", "130:上传图片", e.getMessage());
                            }

                            if (upload_status) {
                                HttpUtils httpUtils = new HttpUtils();
                                RequestParams params = new RequestParams();
                                String restUrl;
                                HttpRequest.HttpMethod method;

                                // Type "event" sends a GET with query parameters and the staff id.
                                // Any other type value is sent as warningId in a POST body. A
                                // record with no type throws here, and the outer catch then ends
                                // the loop with UPLOAD_FAIL.
                                if (jsonObject.getString("type").equals("event")) {
                                    if (!TextUtils.isEmpty(jsonObject.getString("changed_name"))) {
                                        // The server receives the plain name and the "h-" name,
                                        // and the second matches the name the file was just
                                        // uploaded under.
                                        params.addQueryStringParameter("picName", jsonObject.getString("changed_name"));
                                        params.addQueryStringParameter("hPicName", "h-" + jsonObject.getString("changed_name"));
                                    } else {
                                        params.addQueryStringParameter("picName", imgName);
                                        params.addQueryStringParameter("hPicName", "h-" + imgName);
                                    }

                                    params.addQueryStringParameter("staffId", SharePreferenceUtils.getStaffId(getApplicationContext()));
                                    restUrl = "/api/patrol/updateEventPic";
                                    method = HttpRequest.HttpMethod.GET;
                                } else {
                                    params.addBodyParameter("warningId", jsonObject.getString("type"));
                                    if (!TextUtils.isEmpty(jsonObject.getString("changed_name"))) {
                                        // The same name rule as the event branch, sent as the old
                                        // and new picture names in the POST body.
                                        params.addBodyParameter("oldPicName", jsonObject.getString("changed_name"));
                                        params.addBodyParameter("newPicName", "h-" + jsonObject.getString("changed_name"));
                                    } else {
                                        params.addBodyParameter("oldPicName", imgName);
                                        params.addBodyParameter("newPicName", "h-" + imgName);
                                    }

                                    restUrl = "/api/patrol/updateWarningPic";
                                    method = HttpRequest.HttpMethod.POST;
                                }

                                params.addHeader("token", mToken);
                                // send reports its result through the callback. successNum in each
                                // message counts only the callbacks that have already run.
                                httpUtils.send(method,
                                        url + restUrl,
                                        params,
                                        new RequestCallBack<String>() {

                                            @Override
                                            public void onFailure(HttpException arg0, String arg1) {
                                                // On failure the record still counts as finished,
                                                // but successNum stays the same and the stored
                                                // record is left in place.
                                                Log.e("my_log", "UploadImagesService.onCreate.httpSend:fail" + getRequestUrl());
                                                arg0.printStackTrace();
                                                FileUtils.printLog(new Date(System.currentTimeMillis()).toString(),
                                                        "UploadImagesService", "上传图片", arg1);
                                                if (finished.incrementAndGet() == count) {
                                                    Message msg = new Message();
                                                    msg.what = UPLOAD_DONE;
                                                    msg.arg1 = successNum;
                                                    msg.arg2 = count;
                                                    PatrolMainActivity.mHandler.sendMessage(msg);
                                                }
                                                else {
                                                    Message msg = new Message();
                                                    msg.what = UPLOAD_SUCCESS;
                                                    msg.arg1 = successNum;
                                                    msg.arg2 = count;
                                                    PatrolMainActivity.mHandler.sendMessage(msg);
                                                }
                                            }

                                            @Override
                                            public void onSuccess(ResponseInfo<String> arg0) {
                                                L.d("updateEventPic", getRequestUrl() + arg0.result);
                                                // The delete uses the full local path read from
                                                // img_name, and it removes the record that
                                                // getImageList returned for this image.
                                                ImagesDBTools.deleteImageByImageName(UploadImagesService.this,
                                                        img);
                                                // successNum rises before the finished count, so the
                                                // message sent from this callback already includes
                                                // this record.
                                                successNum++;
                                                if (finished.incrementAndGet() == count) {
                                                    //通知完成
                                                    Message msg = new Message();
                                                    msg.what = UPLOAD_DONE;
                                                    msg.arg1 = successNum;
                                                    msg.arg2 = count;
                                                    PatrolMainActivity.mHandler.sendMessage(msg);
                                                } else {
                                                    //通知当前进度
                                                    Message msg = new Message();
                                                    msg.what = UPLOAD_SUCCESS;
                                                    msg.arg1 = successNum;
                                                    msg.arg2 = count;
                                                    PatrolMainActivity.mHandler.sendMessage(msg);
                                                }
                                            }
                                        });
                            } else {
                                // A missing transfer result, whether from a false return or a
                                // caught exception, skips the server call and counts the record as
                                // finished without success.
                                if (finished.incrementAndGet() == count) {
                                    Message msg = new Message();
                                    msg.what = UPLOAD_DONE;
                                    msg.arg1 = successNum;
                                    msg.arg2 = count;
                                    PatrolMainActivity.mHandler.sendMessage(msg);
                                }
                                else {
                                    Message msg = new Message();
                                    msg.what = UPLOAD_SUCCESS;
                                    msg.arg1 = successNum;
                                    msg.arg2 = count;
                                    PatrolMainActivity.mHandler.sendMessage(msg);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("my_log", "上传图片失败");
                        e.printStackTrace();
                        // The records not yet reached never add to finished, so after this no
                        // UPLOAD_DONE is sent for this run.
                        PatrolMainActivity.mHandler.sendEmptyMessage(UPLOAD_FAIL);
                        FileUtils.printLog(dateFormat.format(new Date(System.currentTimeMillis())),
                                "UploadImagesService", "上传图片", e.getMessage());
                    }

                    // This is reached after the loop finishes or the outer catch runs.
                    UploadImagesService.this.stopSelf();
                }

            }).start();
        }
    }

    @Override
    public void onDestroy() {
        // Only calls super; the worker thread is not stopped here and runs until its loop ends.
        super.onDestroy();
    }
}
