/*
 * Collects the landform factors of one pest monitoring sample (altitude, fault, rivers, waters)
 * plus up to eight photos or videos, and submits them as a new or edited record. initFindView
 * wires up the form and builds the gallery. For a saved record it also refills the form. On
 * submit, the click handler builds the record JSON and has combinationImg name each picture on the
 * server. upLoadVideo then sends the local files over SFTP on a worker thread, and once all of
 * them succeed it sends the record through NetworkUtils. MyHandler turns the outcome into a toast,
 * or into a finished activity with result code 123, while mList and mPhotoData stay index-aligned
 * throughout.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 虫情调查监测——环境因子
 */
public class InvestigationMonitorInsectLandformsActivity extends BaseActivity {

    /**
     * Remote file names produced by combinationImg, one per submitted gallery entry and in the
     * same order as mList; rebuilt on every submit.
     */
    private JSONArray mPhotoData = new JSONArray();
    private JSONObject mData = new JSONObject();
    /**
     * Gallery entries are local paths, server URLs of stored pictures, and at most one "addPic"
     * tile, kept at the end while there are fewer than 8 entries.
     */
    private JSONArray mList = new JSONArray();// 图片/视频路径
    private EventAdapter mAdapter;
    /**
     * Count of real photos in mList, excluding the tile; together with mList.size() it decides how
     * many entries are submitted.
     */
    private int number = 0;
    private String type = "0";
    /**
     * Record id sent with the submission; it stays empty for a new record and is filled from the
     * loaded record in assignmentData.
     */
    private String id = "";

    // gps位置信息
    private double mLongitude = 0;
    private double mLatitude = 0;
    /**
     * Created on the main thread in initFindView, so runnables posted to it and the messages it
     * receives run on the UI thread.
     */
    private MyHandler myHandler;
    /**
     * JSON array text of the record, set on each submit before the upload thread starts.
     */
    private String mSubmitData = "";
    private String userId, mToken, name, user_id, url;

    /**
     * SFTP connection settings read from DefineDBTools in initFindView; the port is parsed to an
     * int at each upload.
     */
    private String host;
    private String port;
    private String ftpName;
    private String psw;
    private String remotePath;
    private RecyclerView rv_image_or_video;
    private EditText im_height;
    private EditText im_dj;
    private EditText im_xj;
    private EditText im_glhp;
    private EditText im_cbdd;
    private EditText im_gf;
    private EditText im_planname;
    private MySpinner habitatcharacteristics_sp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_investigationmonitorinsect_landforms, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // This extra decides, at the end of this method, whether a saved record is loaded into the
        // form.
        type = getIntent().getStringExtra("type");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增调查记录");


        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        myHandler = new MyHandler();

        SharedPreferences preferences = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);

        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");

        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "clientPwd");
        // All uploads, and every remote name built in combinationImg, sit under this directory.
        remotePath = "/spt/monitor/";

        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        name = preferences.getString("name", "");
        // Base address of the API, passed to NetworkUtils when the record is sent.
        url = DefineDBTools.getUrl(this, "host");

        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only altitude (aii1) and fault (aii2) are required; concatenating with "" turns
                // the editable text into a String.
                if (!("" + ((EditText) findViewById(R.id.aii1)).getText()).equals("") && !("" + ((EditText) findViewById(R.id.aii2)).getText()).equals("")) {

                    JSONObject mJSONObject = new JSONObject();
                    mJSONObject.put("altitude", ((EditText) findViewById(R.id.aii1)).getText() + "");
                    mJSONObject.put("fault", ((EditText) findViewById(R.id.aii2)).getText() + "");
                    mJSONObject.put("rivers", ((EditText) findViewById(R.id.aii3)).getText() + "");
                    mJSONObject.put("waters", ((EditText) findViewById(R.id.aii4)).getText() + "");
                    // These coordinates are the ones read once by getLocation during setup.
                    mJSONObject.put("lat", mLatitude);
                    mJSONObject.put("lon", mLongitude);
                    mJSONObject.put("montiorTaskId", getIntent().getStringExtra("montiorTaskId"));
                    mJSONObject.put("sampleId", getIntent().getStringExtra("gridId"));
                    // combinationImg appends to this array, so it is reset here to stop a repeated
                    // submit from growing it past the length of mList.
                    mPhotoData = new JSONArray();
                    // Must run before upLoadVideo, which reads the remote names this call adds to
                    // mPhotoData.
                    mJSONObject.put("imgPath", combinationImg(mList, number, mPhotoData));
                    mJSONObject.put("investigatorId", user_id);
                    mJSONObject.put("id", id);
                    JSONArray array = new JSONArray();
                    array.add(mJSONObject);

                    mSubmitData = array.toJSONString();
                    // The upload thread gets a copy of mList, so gallery edits made while it runs
                    // cannot shift the indices it matches against mPhotoData.
                    upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);

                } else {
                    Toast.makeText(InvestigationMonitorInsectLandformsActivity.this, "必选项不可为空", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // Order matters: assignmentData removes the tile and calls mAdapter, so initGallery has to
        // run first.
        initGallery();
        getLocation();
        // type "1" opens a saved record from the "mData" extra; type "0" is a new record.
        if (type.equals("1")) {
            assignmentData();
        }
    }

    /**
     * 用传入的数据回填表单. Status "3" is view only: the submit button is hidden and no add tile is
     * shown. Stored pictures get the image server prefix, so they count as already uploaded.
     */
    private void assignmentData() {
        // Only read when type is "1"; it decides between view-only and edit mode.
        String status = getIntent().getStringExtra("status");
        if (status.equals("3")) {
            mTitleTV.setText("调查记录");
            findViewById(R.id.eventbt).setVisibility(View.GONE);
        } else {
            mTitleTV.setText("修改调查记录");
            ((Button) findViewById(R.id.eventbt)).setText("修改提交");
        }
        try {
            JSONObject job = JSONObject.parseObject(getIntent().getStringExtra("mData"));
            ((EditText) findViewById(R.id.aii1)).setText(job.getString("altitude"));
            ((EditText) findViewById(R.id.aii2)).setText(job.getString("fault"));
            ((EditText) findViewById(R.id.aii3)).setText(job.getString("rivers"));
            ((EditText) findViewById(R.id.aii4)).setText(job.getString("waters"));
            id = job.getString("id");
            String imgPath = job.getString("imgPath");
            if (!imgPath.equals("")) {
                // Drops the tile added by initGallery so the stored pictures come first and the
                // tile can be re-added at the end.
                mList.remove("addPic");
                for (String img : imgPath.split(";")) {
                    mList.add(getResources().getString(R.string.web_head_image_server_url) + img);
                }
                // Counts only the stored pictures, since the tile was removed above.
                number = mList.size();
                if (!status.equals("3") && mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on a background thread, and the record is submitted from it once every local file has
     * uploaded. mPhotoData must already hold one remote name per entry of mList, in the same order,
     * so combinationImg has to run first.
     */
    private void upLoadVideo(final JSONArray mList, final int number, final JSONArray mPhotoData) {
        // Captured now so the thread submits the text built for this click.
        final String submitData = mSubmitData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum = 0;
                int localNum = 0;
                int countSize = 0;
                // Same rule as combinationImg, so index i reads the matching remote name in
                // mPhotoData and the tile is skipped. With 3 photos mList is [a, b, c, addPic],
                // size 4, so countSize is 3. With 7 photos the size is 8 and number is 7, so
                // countSize is 7. With 8 photos there is no tile, and all 8 entries are used.
                if (mList.size() == 8 && number == 7) {
                    countSize = number;
                } else if (mList.size() < 8) {
                    countSize = mList.size() - 1;
                } else {
                    countSize = mList.size();
                }

                for (int i = 0; i < countSize; i++) {
                    try {
                        String url = mList.getString(i);
                        // Stored pictures are already on the server and are not uploaded again.
                        if (url.contains("http") || url.contains("https"))
                            continue;
                        // Counts only the files that need uploading.
                        localNum++;
                        // A non-numeric port throws here; the exception is logged and the
                        // remaining files are still attempted, but the record is not submitted.
                        boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mList.getString(i), mPhotoData.getString(i));
                        if (isUploadSuccess) {
                            successNum++;
                            // 上传成功，加入文件名到数据库
                            if (!url.contains(".mp4")) {
                                File file = new File(url);
                                // Records the local path against its remote name under the "event"
                                // category; videos are not recorded.
                                ImagesDBTools.addImageName(InvestigationMonitorInsectLandformsActivity.this, url, mPhotoData.getString(i), "event");
                            }

                            Log.d("sjhksdhjkjkh", "yes");
                        } else {
                            Log.d("sjhksdhjkjkh", "no");
                        }
                    } catch (Exception e) {
                        Log.e("sjhksdhjkjkh", "upload failed: " + mList.getString(i), e);
                    }
                }
                // A file that failed or threw counts in localNum but not in successNum, so the
                // record is held back; with no local files both are 0 and the record is sent at
                // once.
                if (successNum == localNum) {
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Sends the gridId, montiorTaskId and taskType extras, the captured
                            // record text, the API base and the token, and hands over myHandler
                            // for the reply.
                            NetworkUtils.sendMonitorLandForms(getResources().getString(R.string.control_pictures), getIntent().getStringExtra("gridId"), getIntent().getStringExtra("montiorTaskId"), getIntent().getStringExtra("taskType"), submitData, url, myHandler, mToken);
                        }
                    });
                } else {
                    // MyHandler shows this text as a toast under what -1.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }

        }).start();
    }

    /**
     * 获取定位信息
     */
    private void getLocation() {
        // Read once during setup; a later fix from either service is not picked up.
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;

        // Falls back to the second service only when GPSService holds exactly 0.0 for both
        // coordinates.
        if (GPSService.mlongitude == 0.0 && GPSService.mlatitude == 0.0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
        }


    }

    /**
     * 初始化相册
     */
    private void initGallery() {
        // The gallery starts with only the add tile.
        mList.add("addPic");
        mAdapter = new EventAdapter(InvestigationMonitorInsectLandformsActivity.this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // The tile opens the picker; any other entry opens a preview that can delete it.
                if (mList.get(position).equals("addPic")) {
                    Intent intent = new Intent(InvestigationMonitorInsectLandformsActivity.this, SelectPhotoActivity.class);
                    // The number already chosen, since the tile is the last entry whenever fewer
                    // than 8 are present; the picker is told the cap of 8.
                    intent.putExtra("photoNumber", mList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(InvestigationMonitorInsectLandformsActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });

        rv_image_or_video.setAdapter(mAdapter);
        // Shows four tiles per row.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        rv_image_or_video.setLayoutManager(manager);
    }

    /*---------------------------图片选择与预览---------------------------------------*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The branches are chosen by result code, not request code. Codes 101 and 102 return one
        // path, 103 returns a deleted path, and 200 returns one or more photos.
        switch (resultCode) {
            case 101:
            case 102:
                String photo_url = data.getStringExtra("path");
                // Taking the tile out first, and re-adding it only below 8 entries, keeps it last
                // and lets it disappear once the gallery is full.
                mList.remove("addPic");

                mList.add(photo_url);

                if (mList.size() < 8) {
                    mList.add("addPic");
                }

                // number tracks every added photo, because countSize in the submit path depends on
                // it.
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;

            case 103:
                String path = data.getStringExtra("path");
                for (int i = 0; i < mList.size(); i++) {
                    if (path.equals(mList.get(i))) {
                        mList.remove(path);
                    }
                }

                // Re-adding the tile after a delete brings it back when a full gallery drops below
                // 8.
                number--;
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
                String photoPath = null;
                // Without a comma, the extra holds a single path, possibly wrapped in square
                // brackets.
                if (photo == null | !photo.contains(",")) {
                    photoPath = data.getStringExtra("photo");
                    number++;
                    if (photoPath.contains("[")) {
                        photoPath = photoPath.replace("[", "");
                    }
                    if (photoPath.contains("]")) {
                        photoPath = photoPath.replace("]", "");
                    }
                    mList.remove("addPic");
                    mList.add(photoPath);
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                } else {
                    // Several paths arrive as a comma-separated list. For "[/a.jpg, /b.jpg]" the
                    // split gives "[/a.jpg" and " /b.jpg]", which the steps below turn into
                    // "/a.jpg" and "/b.jpg".
                    String photos[] = photo.split(",");
                    number += photos.length;
                    for (int i = 0; i < photos.length; i++) {
                        photoPath = photos[i];
                        if (photoPath.contains("/ /")) {
                            photoPath = photoPath.replace("/ /", "/");
                        }
                        // Only spaces around the path are removed.
                        if (photoPath.contains(" ")) {
                            photoPath = photoPath.trim();
                        }
                        if (photoPath.contains("/ ")) {
                            photoPath = photoPath.replace("/ ", "");
                        }
                        if (photoPath.contains("[")) {
                            photoPath = photoPath.replace("[", "");
                        }
                        if (photoPath.contains("]")) {
                            photoPath = photoPath.replace("]", "");
                        }
                        // Each path is added the same way as a single one, so the tile moves to
                        // the end after each path.
                        mList.remove("addPic");
                        mList.add(photoPath);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Returns the ";"-joined remote names sent as imgPath and, as a side effect, appends one name
     * per submitted entry to mPhotoLisData, which upLoadVideo uses as the upload target name.
     */
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {
        JSONArray eventPics = new JSONArray();
        String pics = "";
        int countSize = 0;
        // Same entry count as in upLoadVideo: a trailing tile, when present, is left out.
        if (mPhotoList.size() == 8 && number == 7) {
            countSize = number;
        } else if (mPhotoList.size() < 8) {
            countSize = mPhotoList.size() - 1;
        } else {
            countSize = mPhotoList.size();
        }
        for (int i = 0; i < countSize; i++) {
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                File file = new File(mPhotoList.get(i).toString());
                JSONObject newPic = new JSONObject();
                newPic.put("name", remotePath + "/" + file.getName());
                eventPics.add(newPic);
                // With more than two entries, names are joined with ";", so two photos plus the
                // tile give "nameA;nameB". Otherwise the list holds at most one picture and its
                // tile, and that single name is used.
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics = pics + remotePath + "/" + file.getName();
                    } else {
                        pics = pics + ";" + remotePath + "/" + file.getName();
                    }
                } else {
                    pics = remotePath + "/" + file.getName();
                }
                // Videos add an empty entry here so that later indices still line up with
                // mPhotoList.
                mPhotoLisData.add("");
            } else {
                // Images get a 50-character random name with a .png suffix on the server; those
                // already there keep their name.
                String url = mPhotoList.get(i).toString();
                // A stored URL ending in "x.png" keeps "x.png", giving remotePath + "/x.png".
                String newImage = remotePath + "/" + (url.contains("http") ? url.substring(url.lastIndexOf("/") + 1) : DBUtils.createRandomCharData(50) + ".png");
                mPhotoLisData.add(newImage);
                JSONObject newPic = new JSONObject();
                newPic.put("name", newImage);
                eventPics.add(newPic);
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics = pics + newImage;
                    } else {
                        pics = pics + ";" + newImage;
                    }
                } else {
                    pics = newImage;
                }
            }
        }
        // For a gallery holding only the tile, countSize is 0 and an empty string is returned.
        return pics;
    }

    /*---------------------------网络状态---------------------------------------*/

    class MyHandler extends Handler {

        /**
         * Handles the submission outcome: what -1 shows an error toast, and what 0 reports success
         * and closes the screen.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    // An empty message falls back to a generic server error text.
                    if ((msg.obj + "").equals("")) {
                        Toast.makeText(InvestigationMonitorInsectLandformsActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InvestigationMonitorInsectLandformsActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 0:
                    Toast.makeText(InvestigationMonitorInsectLandformsActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    // The caller receives result code 123 and this list endpoint under "result".
                    i.putExtra("result", "/api/monitor/getMonitorLandFormsList");
                    setResult(123, i);
                    finish();
                    break;
            }
        }
    }

}
