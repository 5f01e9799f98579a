/*
 * Collects one animal sample record (name, sample code, up to eight photos or videos) for a
 * monitoring task. When the intent's "type" is "1", the record is loaded from a JSON extra for
 * editing or read-only viewing; otherwise it starts empty. The gallery list mList holds media
 * paths or URLs, followed by the "addPic" placeholder while fewer than eight entries exist, and
 * number counts the real entries. On submit, combinationImg must run first: it fills mPhotoData
 * with one remote name per gallery index and builds the semicolon-joined imgPath. upLoadVideo then
 * sends each local file over SFTP under that same index on a background thread. Only when every
 * local upload succeeds is the record posted through NetworkUtils, and MyHandler turns what 0 into
 * result 123 plus finish, and what -1 into a toast.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;

/*
 *
动物样本信息
 */
public class InvestigationMonitorAnimalSampleActivity extends BaseActivity {

    /**
     * Four-column grid showing mList; its adapter is replaced in assignmentData when saved media
     * are loaded.
     */
    private RecyclerView rv_image_or_video;
    /**
     * Created on the UI thread in initFindView; the upload thread posts the network call and
     * failure messages through it, and it is passed to NetworkUtils as a reply target.
     */
    private MyHandler myHandler;
    /**
     * JSON array text holding the single record, built on each submit and captured by upLoadVideo
     * before its thread starts.
     */
    private String mSubmitData = "";
    private EventAdapter mAdapter;
    /**
     * SFTP settings read from DefineDBTools; remotePath already ends in "/", so names built with
     * another "/" look like "/spt/monitor//abc.png".
     */
    private String host, port, ftpName, psw, remotePath;
    private String userId;
    private String mToken;
    private String user_id;
    private String name;
    /**
     * Parallel to mList by index: entry i is the remote name for gallery entry i, or "" for a
     * video; reset on every submit before combinationImg refills it.
     */
    private JSONArray mPhotoData = new JSONArray();//用于保存上传后的远程文件名
    private JSONObject mData = new JSONObject();//用于保存数据
    /**
     * Gallery entries: local file paths, full server URLs, and the "addPic" placeholder, which
     * sits last only while the list has fewer than eight entries.
     */
    private JSONArray mList = new JSONArray();
    /**
     * Count of real media entries without the placeholder; the count rules use it to tell seven
     * items plus the placeholder apart from eight items.
     */
    private int number = 0;
    /**
     * Read once when the form opens; 0 stands for no fix from either location service.
     */
    private double mLongitude = 0;//经度
    private double mLatitude = 0;//纬度
    /**
     * Overwritten by the intent's "type" extra; "1" loads saved data, and only "0" triggers the
     * unsaved-data prompt on back.
     */
    private String type = "0";//type 0 新增信息   1 编辑
    private String url;
    /**
     * Server id of the record being edited; stays "" for a new record and is sent as "id" in both
     * cases.
     */
    private String id = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_investigationmonitoranimalsample, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // The caller must supply "type"; the equals calls below and in onKeyDown are made on it
        // directly.
        type = getIntent().getStringExtra("type");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增样本");

        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);

        myHandler = new MyHandler();
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", "");
        mToken = sharedPreferences.getString("token", "");

        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = "/spt/monitor/";

        userId = sharedPreferences.getString("user_id", "");
        mToken = sharedPreferences.getString("token", "");
        name = sharedPreferences.getString("name", "");
        url = DefineDBTools.getUrl(this, "host");
        // Submit requires a non-empty name; the sample code may be left empty.
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (("" + ((EditText) findViewById(R.id.speciesName)).getText()).equals("")) {
                    Toast.makeText(InvestigationMonitorAnimalSampleActivity.this, "请填写名称!", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject data = new JSONObject();
                    // Reset so combinationImg writes remote names from index 0, matching the mList
                    // indexes upLoadVideo reads later.
                    mPhotoData = new JSONArray();
                    data.put("name", "" + ((EditText) findViewById(R.id.speciesName)).getText());
                    data.put("sampleCode", "" + ((EditText) findViewById(R.id.sampleCode)).getText());
                    data.put("montiorTaskId", getIntent().getStringExtra("montiorTaskId"));
                    // The "gridId" extra is sent as sampleId here and again as the grid argument
                    // of sendMonitorSurvey.
                    data.put("sampleId", getIntent().getStringExtra("gridId"));
                    // Must run before upLoadVideo, since this call is what fills mPhotoData.
                    data.put("imgPath", combinationImg(mList, number, mPhotoData));
                    data.put("investigatorId", user_id);
                    data.put("investigationType", "sample");
                    data.put("lat", mLatitude);
                    data.put("lon", mLongitude);
                    data.put("id", id);

                    JSONArray jsonArrays = new JSONArray();
                    jsonArrays.add(data);
                    mSubmitData = jsonArrays.toJSONString();
                    // The upload thread gets a copy of the gallery, so taps that change mList
                    // during the upload cannot shift its indexes.
                    upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);
                }
            }
        });
        //初始化图片列表
        initGallery();
        // Location is read once, so the submitted coordinates are those from when the form opened.
        getLocation();
        // initGallery has already added the placeholder; assignmentData removes it before
        // appending the saved media.
        if (type.equals("1")) {
            assignmentData();
        }
    }

    /**
     * 赋值数据
     */
    private void assignmentData() {
        // Status "3" shows the record read-only: the submit button is hidden and no placeholder is
        // added, so no media can be picked.
        String status = getIntent().getStringExtra("status");
        if (status.equals("3")) {
            findViewById(R.id.eventbt).setVisibility(View.GONE);
            mTitleTV.setText("动物样本");
        } else {
            mTitleTV.setText("修改动物样本");
            ((Button) findViewById(R.id.eventbt)).setText("修改提交");
        }
        // The saved record arrives as JSON text in the "mData" extra; this local hides the mData
        // field.
        String mData = getIntent().getStringExtra("mData");
        JSONObject jsonObject = null;

        try {
            jsonObject = JSONObject.parseObject(mData);
            ((EditText) findViewById(R.id.speciesName)).setText(jsonObject.getString("name"));
            ((EditText) findViewById(R.id.sampleCode)).setText(jsonObject.getString("sampleCode"));
            // Kept so the next submit sends this id and updates the existing record.
            id = jsonObject.getString("id");
            String imgPath = jsonObject.getString("imgPath");
            // With an empty imgPath the gallery from initGallery, holding only the placeholder, is
            // kept.
            if (!imgPath.equals("")) {
                mList.remove("addPic");
                // Stored paths are ";"-separated and each is prefixed with the image server base
                // from resources, so entries are full URLs that the upload treats as already on
                // the server; "a.png;b.png" gives two entries, number 2, then the placeholder.
                String[] imgS = imgPath.split(";");
                for (int i = 0; i < imgS.length; i++) {
                    mList.add(getResources().getString(R.string.web_head_image_server_url) + imgS[i]);
                }
                number = mList.size();
                if (!status.equals("3")) {
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                }
                // A new adapter is built for the refilled list; its click handling matches
                // initGallery.
                mAdapter = new EventAdapter(this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {
                            Intent intent = new Intent(InvestigationMonitorAnimalSampleActivity.this, SelectPhotoActivity.class);
                            intent.putExtra("photoNumber", mList.size() - 1);
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else {
                            Intent intent = new Intent(InvestigationMonitorAnimalSampleActivity.this, PreviewActivity.class);
                            intent.putExtra("url", mList.get(position).toString());
                            intent.putExtra("isDelete", 1);
                            startActivityForResult(intent, 103);
                        }
                    }
                });
                rv_image_or_video.setAdapter(mAdapter);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
                rv_image_or_video.setLayoutManager(gridLayoutManager);
            }
        } catch (Exception E) {

        }
    }

    /**
     * 拼接图片
     */
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {
        // Builds the imgPath string and appends one entry per real gallery item to mPhotoLisData,
        // in gallery order.
        JSONArray eventPics = new JSONArray();
        String pics = "";
        int countSize;
        // countSize leaves out the placeholder: seven items plus placeholder give size 8 and
        // number 7, so 7; three items plus placeholder give size 4, so 3; eight items and no
        // placeholder give 8.
        if (mPhotoList.size() == 8 && number == 7) {
            countSize = number;
        } else if (mPhotoList.size() < 8) {
            countSize = mPhotoList.size() - 1;
        } else {
            countSize = mPhotoList.size();
        }
        for (int i = 0; i < countSize; i++) {
            //循环得到所有的路径
            String url = mPhotoList.get(i).toString();
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                JSONObject newPic = new JSONObject();
                String name;
                // For a server URL the name after the last "/" is reused, so an already uploaded
                // file keeps its remote name.
                if (url.contains("http") || url.contains("https")) {
                    String imagURl = url;
                    int a = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(a + 1);
                    name = imagURl;
                    newPic.put("name", remotePath + "/" + imagURl);
                } else {
                    File file = new File(mPhotoList.get(i).toString());
                    newPic.put("name", remotePath + "/" + file.getName());
                    name = file.getName();
                }

                eventPics.add(newPic);
                // Names are joined with ";" and no leading separator; a list of at most two
                // entries counts at most one item, so that single name is assigned directly.
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics = pics + remotePath + "/" + name;
                    } else {
                        pics = pics + "" + ";" + remotePath + "/" + name;
                    }
                } else {
                    pics = remotePath + "/" + name;
                }
                // Videos get "" here so this array's indexes stay aligned with the gallery.
                mPhotoLisData.add("");
            } else {
                String newImage;
                if (url.contains("http") || url.contains("https")) {
                    String imagURl = url;
                    int a = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(a + 1);
                    newImage = remotePath + "/" + imagURl;
                } else {
                    // Each local image gets a fresh name of 50 random characters plus ".png" under
                    // remotePath; that string is both the SFTP target name and the stored path.
                    newImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                }
                mPhotoLisData.add(newImage);
                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());
                JSONObject newPic = new JSONObject();
                newPic.put("name", newImage);//增加名字
                eventPics.add(newPic);
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics = pics + newImage;
                    } else {
                        pics = pics + "" + ";" + newImage;
                    }
                } else {
                    pics = newImage;
                }
            }
        }
        return pics;
    }

    /**
     * 图片和视频上传
     */
    private void upLoadVideo(final JSONArray mList, final int number, final JSONArray mPhotoData) {
        // Copied into a final local so the thread sends the record built on this click.
        final String submitData = mSubmitData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int countSize;
                int successNum = 0;
                int localNum = 0;
                // Same count rule as combinationImg, with the literal 7 for the seven-items case.
                if (mList.size() == 8 && number == 7) {
                    countSize = 7;
                } else if (mList.size() < 8) {
                    countSize = mList.size() - 1;
                } else {
                    countSize = mList.size();
                }
                // An exception, such as a non-numeric port, is logged for that file, and the
                // remaining files are still tried. The record is sent only when every local file
                // has uploaded.
                for (int i = 0; i < countSize; i++) {
                    try {
                        //循环得到所有的路径
                        String url = mList.getString(i);
                        // Entries containing "http" are already on the server and are skipped;
                        // only local paths count toward localNum.
                        if (!(url.contains("http") || url.contains("https"))) {
                            localNum++;
                            boolean isUploadSuccess = SftpUtils.connectSFTP(host,
                                    Integer.valueOf(port), ftpName, psw, remotePath, mList.getString(i), mPhotoData.getString(i));
                            if (isUploadSuccess) {
                                successNum++;
                                if (!url.contains(".mp4")) {
                                    //保存图片信息
                                    File file = new File(url);
                                    // After a successful upload of an image, its local path and
                                    // remote name are recorded under "event"; videos are not
                                    // recorded.
                                    ImagesDBTools.addImageName(InvestigationMonitorAnimalSampleActivity.this, url, mPhotoData.getString(i), "event");
                                }
                                Log.d("sjhksdhjkjkh", "yes");
                            } else {
                                Log.d("sjhksdhjkjkh", "no");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("sjhksdhjkjkh", "upload failed: " + mList.getString(i), e);
                    }
                }
                // With no local files both counts are 0 and the record is sent at once; the call
                // is posted to myHandler so it runs on the main thread.
                if (successNum == localNum) {
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.sendMonitorSurvey(getResources().getString(R.string.control_pictures),
                                    getIntent().getStringExtra("gridId"),
                                    getIntent().getStringExtra("montiorTaskId"),
                                    getIntent().getStringExtra("taskType"),
                                    submitData,
                                    url, myHandler, mToken);
                        }
                    });
                } else {
                    // Becomes a what -1 message shown as a toast by MyHandler; the form stays
                    // open, so the user can submit again.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 获取经纬度
     */
    private void getLocation() {
        // GPS service coordinates are preferred; the other service is used only when both GPS
        // values are exactly 0.
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
        }
    }

    /**
     * 初始化视频图片列表
     */
    private void initGallery() {
        // At first the placeholder is the only entry, and tapping it opens the picker.
        mList.add("addPic");
        mAdapter = new EventAdapter(InvestigationMonitorAnimalSampleActivity.this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent intent = new Intent(InvestigationMonitorAnimalSampleActivity.this, SelectPhotoActivity.class);
                    // photoNumber is the count already chosen, since the placeholder is last;
                    // maxPhoto caps the picker at eight.
                    intent.putExtra("photoNumber", mList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    // Any other tile opens a preview that can delete it; a deletion comes back
                    // with result code 103.
                    Intent intent = new Intent(InvestigationMonitorAnimalSampleActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });
        rv_image_or_video.setAdapter(mAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(InvestigationMonitorAnimalSampleActivity.this, 4);
        rv_image_or_video.setLayoutManager(gridLayoutManager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatch uses the result code set by the picker or preview, not the request code.
        switch (resultCode) {
            case 101://图片
            case 102://视频
                String photo_url = data.getStringExtra("path");
                // The placeholder is removed before appending so it stays last, and is re-added
                // only while fewer than eight entries remain.
                mList.remove("addPic");
                mList.add(photo_url);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number += 1;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:
                // The deleted path is removed, number drops by one and the placeholder is put back
                // at the end; eight items become seven plus the placeholder.
                String photoUrl = data.getStringExtra("path");
                for (int i = 0; i < mList.size(); i++) {
                    if (photoUrl.equals(mList.get(i))) {
                        mList.remove(photoUrl);
                    }
                }
                number -= 1;
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 200:
                String photo = data.getStringExtra("photo");
                System.out.println(photo);
                // The selector returns either one path or a list printed like "[/x/a.png,
                // /x/b.png]". Splitting on "," and stripping brackets and spaces gives "/x/a.png"
                // and "/x/b.png". Only spaces around each path are dropped.
                if (photo != null & photo.contains(",")) {
                    String[] s = photo.split(",");
                    // number grows by the number of comma-separated pieces, counted before they
                    // are cleaned.
                    number += s.length;
                    for (int i = 0; i < s.length; i++) {
                        String img_path = s[i];
                        if (img_path.contains("/ /")) {
                            img_path = img_path.replace("/ /", "/");
                        }
                        if (img_path.contains(" ")) {
                            img_path = img_path.trim();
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
                        mList.remove("addPic");
                        mList.add(img_path);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
                    String img_path = data.getStringExtra("photo");
                    number += 1;
                    if (img_path.contains("[")) {
                        img_path = img_path.replace("[", "");
                    }
                    if (img_path.contains("]")) {
                        img_path = img_path.replace("]", "");
                    }
                    mList.remove("addPic");
                    mList.add(img_path);
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true; other keys return false and are not handled
        // here.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // 新增时提示信息未保存，编辑时直接 finish
            if (type.equals("0")) {
                // A new record asks for confirmation first; only the dialog's OK button closes the
                // activity, while cancel just dismisses it.
                final View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                final Dialog dialogWindow = ViewUtils.getDialog(this, logOutView, false);

                //去掉dialog的圆角
                dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                TextView warringMessageTV = ((TextView) logOutView.findViewById(R.id.tv_warring_message));
                TextView cancelTV = ((TextView) logOutView.findViewById(R.id.tv_cancel));
                TextView okTV = ((TextView) logOutView.findViewById(R.id.tv_ok));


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
                // 显示对话框
                dialogWindow.show();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }


    /**
     * Bound to the main looper, since it is created in initFindView on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 means the survey was accepted: result code 123 is returned with the list API
            // path in the "result" extra, then the activity closes.
            switch (msg.what) {
                case 0:
                    Toast.makeText(InvestigationMonitorAnimalSampleActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    i.putExtra("result", "/api/monitor/getMonitorSurveyList");
                    setResult(123, i);
                    finish();
                    break;
                case -1:
                    // An empty message text shows a generic server error; any other text is shown
                    // as it is.
                    if (("" + msg.obj).equals("")) {
                        Toast.makeText(InvestigationMonitorAnimalSampleActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InvestigationMonitorAnimalSampleActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
