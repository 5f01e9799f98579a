/*
 * Collects a wetland species survey record: plant fields, coordinates and up to eight photos or
 * videos, and can also fill the form from an existing record to view or edit it. Gallery entries
 * live in mList, with an "addPic" sentinel kept last while there is room, and number counts the
 * chosen media. On submit, combinationImg gives each entry a remote name in mPhotoData and builds
 * the ";"-joined imgPath. upLoadVideo then sends the local files over SFTP on a worker thread and,
 * only if all of them succeed, posts the record's JSON from the main thread. MyHandler turns the
 * outcome into a toast and, on success, closes the screen with result code 123.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

import android.app.Dialog;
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
import android.widget.LinearLayout;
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
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class InvestigationMonitorWetlandCollectionActivity extends BaseActivity {
    /**
     * Remote names for the gallery entries, index for index with mList; rebuilt on each submit by
     * combinationImg and read by upLoadVideo to pick where each local file goes.
     */
    private JSONArray mPhotoData = new JSONArray();
    private JSONObject mData = new JSONObject();

    private RecyclerView rv_image_or_video;
    private MyHandler myHandler;
    /**
     * JSON array text holding the single record built on submit; upLoadVideo copies it before
     * starting its thread.
     */
    private String mSubmitData = "";

    private String mToken;
    private String user_id;
    private String host;
    private String port;
    private String ftpName;
    private String psw;
    private String remotePath;
    private String userId;
    private String name;
    private String url;
    private MySpinner habitatcharacteristics_sp;
    /**
     * Gallery entries shown by mAdapter: local file paths, server URLs, and the "addPic" sentinel,
     * which is re-added last whenever fewer than eight entries exist, so at most eight media items
     * fit.
     */
    private JSONArray mList = new JSONArray();
    private EventAdapter mAdapter;
    private EditText im_gf;
    private EditText im_dj;
    private EditText im_xj;
    private EditText im_height;
    private EditText im_cbdd;
    private EditText im_glhp;
    private EditText im_planname;
    /**
     * Count of media items chosen; combinationImg and upLoadVideo use it with the list size to
     * tell seven items plus the sentinel (number 7, size 8) from eight items without it.
     */
    private int number = 0;
    /**
     * Coordinates filled by getLocation; they stay 0 until it runs.
     */
    private double mLongitude = 0.00;
    private MySpinner so1;
    private List<String> solist = new ArrayList<>();
    private double mLatitude = 0.00;
    private LinearLayout l1, l2;
    /**
     * Intent mode: "1" loads an existing record through assignmentData, any other value starts a
     * new record and makes the back key ask for confirmation.
     */
    private String type = "0";
    /**
     * Id of the record being edited, sent with the submission; stays empty for a new record.
     */
    private String id = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_investigationmonitor_wetlanda, null);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled and consumed; other keys return false without calling the
        // superclass.
        boolean conSumed = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN)
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // For a new record, leaving first shows a dialog warning that the data is not
                    // saved or uploaded; OK closes the screen, Cancel only closes the dialog. In
                    // view or edit mode the screen closes at once.
                    if (type.equals("0")) {
                        final View LogOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                        final Dialog dialogWindow;
                        dialogWindow = ViewUtils.getDialog(this, LogOutView, false);
                        dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        final TextView WarringMessageTV = (TextView) LogOutView.findViewById(R.id.tv_warring_message);
                        final TextView CancelTV = (TextView) LogOutView.findViewById(R.id.tv_cancel);
                        final TextView OkTV = (TextView) LogOutView.findViewById(R.id.tv_ok);

                        WarringMessageTV.setText("您的信息未保存上传");

                        CancelTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogWindow.dismiss();
                            }
                        });
                        OkTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogWindow.dismiss();
                                finish();
                            }
                        });
                        //对话框显示
                        dialogWindow.show();
                    } else {
                        finish();
                    }
                    conSumed = true;
            }
        return conSumed;
    }
    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // type is read first because the end of this method branches on it to load a record or
        // prefill coordinates.
        type = getIntent().getStringExtra("type");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增物种调查");
        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        myHandler = new MyHandler();
        // Login values saved in the user_info preferences; missing keys read as empty strings.
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        // SFTP connection settings come from DefineDBTools; port stays a string and is parsed to
        // an int only inside upLoadVideo.
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "clientPwd");
        // Uploads and stored names use this fixed directory; combinationImg joins it with "/" and
        // each file name.
        remotePath = "/spt/monitor/";
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        name = preferences.getString("name", "");
        // Base address passed to sendMonitorWetland for the submission request.
        url = DefineDBTools.getUrl(this, "host");
        l1 = (LinearLayout) findViewById(R.id.l1);
        l2 = (LinearLayout) findViewById(R.id.l2);
        // Five plant categories (trees, shrubs, mosses, ferns, herbs); the first two use panel l1,
        // the rest use l2.
        solist.add("乔木类");
        solist.add("灌木类");
        solist.add("苔藓类");
        solist.add("蕨类");
        solist.add("草本类");
        so1 = (MySpinner) findViewById(R.id.so1);
        so1.setData(solist);
        //设置条目改变的监听器
        so1.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                String name = solist.get(pos);
                // Trees and shrubs show l1 and hide l2; every other category does the reverse.
                if (name.equals("乔木类")||name.equals("灌木类")){
                    l1.setVisibility(View.VISIBLE);
                    l2.setVisibility(View.GONE);
                }else{
                    l1.setVisibility(View.GONE);
                    l2.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // so2 (plant name) and so3 (survey location) are required; "" + getText() turns
                // the Editable into a String so empty input compares equal to "".
                if (!(""+((EditText)findViewById(R.id.so2)).getText()).equals("") &&
                  !(""+((EditText)findViewById(R.id.so3)).getText()).equals("")){
                    JSONObject object = new JSONObject();
                    object.put("botanyName",""+((EditText)findViewById(R.id.so2)).getText());
                    object.put("surveyLocation",""+((EditText)findViewById(R.id.so3)).getText());
                    object.put("averageCoverage",""+((EditText)findViewById(R.id.so4)).getText());
                    object.put("averageHeight",""+((EditText)findViewById(R.id.so5)).getText());
                    object.put("botanyNum",""+((EditText)findViewById(R.id.so6)).getText());
                    object.put("visibleObject",""+((EditText)findViewById(R.id.so7)).getText());
                    object.put("odor",""+((EditText)findViewById(R.id.so8)).getText());
                    object.put("color",""+((EditText)findViewById(R.id.so9)).getText());
                    object.put("lat",((EditText)findViewById(R.id.lat)).getText());
                    object.put("lon",((EditText)findViewById(R.id.lon)).getText());
                    // mPhotoData must be emptied before combinationImg, which appends one remote
                    // name per counted entry so that index i matches mList index i in upLoadVideo.
                    mPhotoData = new JSONArray();
                    // imgPath is the ";"-joined remote names, fixed before the upload so the
                    // record already names the files upLoadVideo will create.
                    object.put("imgPath", combinationImg(mList, number, mPhotoData));
                    object.put("investigatorId",user_id);
                    object.put("id",id);
                    object.put("investigationType","species");
                    JSONArray array = new JSONArray();
                    array.add(object);
                    // The upload runs on its own thread. The record is sent from it once every
                    // local file has uploaded, and its reply arrives through myHandler.
                    mSubmitData = array.toJSONString();
                    // A copy of mList is passed so gallery changes made while the thread runs do
                    // not alter the list it walks.
                    upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);
                } else {
                    Toast.makeText(InvestigationMonitorWetlandCollectionActivity.this, "必选项不可为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // initGallery must run before assignmentData, which removes the sentinel it adds and
        // replaces its adapter.
        initGallery();
        // Coordinates are read before the branch so a new record starts with the current position,
        // formatted to six decimals, e.g. 116.4 becomes "116.400000".
        getLocation();
        if (type.equals("1")){
            assignmentData();
        }else{
            ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
            ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
        }
        // Both refresh buttons do the same thing: reread the position and overwrite the two
        // coordinate fields.
        findViewById(R.id.update1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
                ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
                ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
                Toast.makeText(InvestigationMonitorWetlandCollectionActivity.this, "位置已更新", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.update2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
                ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
                ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
                Toast.makeText(InvestigationMonitorWetlandCollectionActivity.this, "位置已更新", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void assignmentData() {
       // The record arrives as JSON text in the mData extra; this local shadows the field of the
       // same name.
       String mData = getIntent().getStringExtra("mData");
        // Any exception, such as from a missing status, ends the method silently and leaves the
        // form as filled so far.
        try {
            JSONObject object = JSONObject.parseObject(mData);
            String status = object.getString("status");
            // Status "0" makes the record read-only: the submit button is hidden and no
            // add-picture slot is offered; other statuses allow editing and resubmission.
            if (status.equals("0")){
                mTitleTV.setText("湿地物种调查");
                findViewById(R.id.eventbt).setVisibility(View.GONE);
            }else{
                mTitleTV.setText("修改湿地物种调查");
                ((Button)findViewById(R.id.eventbt)).setText("修改提交");
            }
            ((EditText)findViewById(R.id.so2)).setText(object.getString("botanyName"));
            ((EditText)findViewById(R.id.so3)).setText(object.getString("surveyLocation"));
            ((EditText)findViewById(R.id.so4)).setText(object.getString("averageCoverage"));
            ((EditText)findViewById(R.id.so5)).setText(object.getString("averageHeight"));
            ((EditText)findViewById(R.id.so6)).setText(object.getString("botanyNum"));
            ((EditText)findViewById(R.id.so7)).setText(object.getString("visibleObject"));
            ((EditText)findViewById(R.id.so8)).setText(object.getString("odor"));
            ((EditText)findViewById(R.id.so9)).setText(object.getString("color"));
            ((EditText)findViewById(R.id.lat)).setText(object.getString("lat"));
            ((EditText)findViewById(R.id.lon)).setText(object.getString("lon"));
            id = object.getString("id");
            String imgPath = object.getString("imgPath");
            if (!imgPath.equals("")){
                // The sentinel from initGallery is dropped so stored media come first; each
                // ";"-separated stored path is prefixed with the image server URL, e.g.
                // "a.png;b.png" gives two URL entries and number 2.
                mList.remove("addPic");
                String[] imgPaths = imgPath.split(";");
                for (int i =0; i< imgPaths.length; i++){
                    mList.add(getResources().getString(R.string.web_head_image_server_url)+imgPaths[i]);
                }
                number = mList.size();
                // The sentinel returns only when editing is allowed and room is left.
                if (!status.equals("0") && mList.size()<8){
                    mList.add("addPic");
                }
                // A fresh adapter replaces the one from initGallery, with the same click handling.
                mAdapter = new EventAdapter(this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View Views, int position) {
                        if(mList.get(position).equals("addPic")){
                            Intent intent;
                            intent = new Intent(InvestigationMonitorWetlandCollectionActivity.this,SelectPhotoActivity.class);
                            intent.putExtra("photoNumber",mList.size()-1);
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent,100);
                        }else{
                            Intent intent = new Intent(InvestigationMonitorWetlandCollectionActivity.this, PreviewActivity.class);
                            intent.putExtra("url",mList.get(position).toString());
                            intent.putExtra("isDelete", 1);
                            startActivityForResult(intent,103);
                        }
                    }
                });
                rv_image_or_video.setAdapter(mAdapter);
                GridLayoutManager mManager = new GridLayoutManager(this, 4);
                rv_image_or_video.setLayoutManager(mManager);
            }else if (status.equals("0")){
                findViewById(R.id.picture_layout).setVisibility(View.GONE);
                findViewById(R.id.rv_image_or_video).setVisibility(View.GONE);

            }
        }catch (Exception e){}

    }


    /**
     * Runs on a new thread; the record text is captured first so later changes to mSubmitData do
     * not affect this upload.
     */
    private void upLoadVideo(JSONArray mList, final int number, final JSONArray mPhotoData) {
        final String submitData = mSubmitData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int num = 0;
                int localNum = 0;
                int m;
                // Same count rule as combinationImg, so the loop covers exactly the entries that
                // have names in mPhotoData: three items plus the sentinel (size 4) give m 3, eight
                // items (size 8, number 8) give 8.
                if (mList.size() == 8 && number == 7) {
                    m = 7;
                } else if (mList.size() < 8) {
                    m = mList.size() - 1;
                } else {
                    m = mList.size();
                }
                // An exception is logged for that file, and the files after it are still attempted,
                // but the record is then not sent.
                for (int i = 0; i < m; i++) {
                    try {
                        String path = mList.getString(i);
                        // Entries containing "http" came from the server and are already stored,
                        // so only local paths are counted in localNum and uploaded.
                        if (path.contains("http") || path.contains("https")) {  //旧的（不要上传）

                        } else {    //新的
                            localNum++;
                            // The remote name is the one combinationImg assigned at the same
                            // index; a port that does not parse throws here and is logged,
                            // counting as a failed file.
                            boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mList.getString(i), mPhotoData.getString(i));
                            if (isUploadSuccess) {
                                num++;
                                // Uploaded videos are also recorded through ImagesDBTools under
                                // "event" with the local path and the name held in mPhotoData.
                                if (path.contains(".mp4")) {
                                    new File(path);
                                    ImagesDBTools.addImageName(InvestigationMonitorWetlandCollectionActivity.this, path, mPhotoData.getString(i), "event");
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
                // The record is sent only when every local file succeeded; with no local files
                // both counts are 0 and it is sent at once. The request is posted to the main
                // thread through myHandler, which is also handed to the request.
                if (num == localNum) {
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Task identifiers come from the gridId, montiorTaskId and taskType
                            // intent extras, read when the posted task runs.
                            NetworkUtils.sendMonitorWetland(getResources().getString(R.string.control_pictures),getIntent().getStringExtra("gridId"),getIntent().getStringExtra("montiorTaskId"),getIntent().getStringExtra("taskType"), submitData, url, myHandler, mToken);
                        }
                    });
                } else {
                    // On any failure, a what -1 message carries the picture-upload-failed text for
                    // MyHandler to show.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }

    /**
     * GPSService's static coordinates are preferred; LHLocationServices' values are used only when
     * both GPS values are exactly 0.
     */
    private void getLocation() {
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        if (GPSService.mlongitude == 0.000000 && GPSService.mlatitude == 0.000000) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
        }
    }
    /**
     * Starts the gallery with only the sentinel, shown in a four-column grid; tapping the sentinel
     * opens the photo picker, and tapping any other entry opens a preview that can delete it.
     */
    private void initGallery() {
        mList.add("addPic");
        //设置适配器
        mAdapter = new EventAdapter(this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View Views, int position) {
                if(mList.get(position).equals("addPic")){
                    Intent intent;
                    intent = new Intent(InvestigationMonitorWetlandCollectionActivity.this,SelectPhotoActivity.class);
                    // photoNumber is the count of items already chosen, taking the sentinel to be
                    // last; maxPhoto caps the total at eight.
                    intent.putExtra("photoNumber",mList.size()-1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent,100);
                }else{
                    Intent intent = new Intent(InvestigationMonitorWetlandCollectionActivity.this, PreviewActivity.class);
                    intent.putExtra("url",mList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent,103);
                }
            }
        });
        rv_image_or_video.setAdapter(mAdapter);
        GridLayoutManager mManager = new GridLayoutManager(this, 4);
        rv_image_or_video.setLayoutManager(mManager);
    }

    /*处理选图和预览返回的结果*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode: 101 and 102 return one path, 103 a path deleted
        // in the preview, and 200 one or more picked paths.
        switch (resultCode) {
            case 101:
            case 102:
                // 获得以选择图片路径
                String str = data.getStringExtra("path");
                //将路劲保存到集合
                mList.remove("addPic");
                // Each addition removes the sentinel, appends the path and re-adds the sentinel
                // only while fewer than eight entries exist. Example: [a, addPic] becomes [a, b,
                // addPic]; seven items plus a new one give eight items and no sentinel.
                mList.add(str);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:              //预览
                // 获得以选择图片路径
                String url = data.getStringExtra("path");
                //将图片路径遍历移除
                for (int i = 0; i < mList.size(); i++) {
                    // Entries equal to the returned path are removed, then number drops by one and
                    // the sentinel is put back at the end if there is room.
                    if (url.equals(mList.get(i))) {
                        mList.remove(url);
                    }
                }
                number--;
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 200:
                String urls = data.getStringExtra("photo");
                System.out.println(urls);
                // Several paths arrive as a bracketed, comma-separated list. Example: "[/a/1.png,
                // /a/2.png]" splits into "[/a/1.png" and " /a/2.png]", and the steps below turn
                // these into "/a/1.png" and "/a/2.png". Only spaces around each path are removed.
                if (urls != null & urls.contains(",")) {   //多个路径
                    String[] url1 = urls.split(",");
                    // number grows by the count of split parts, one per path added below.
                    number += (url1.length);
                    for (int i = 0; i < url1.length; i++) {
                        String url3 = url1[i];
                        if (url3.contains("/ /")) {
                            url3 = url3.replace("/ /", "/");
                        }
                        if (url3.contains(" ")) {
                            url3 = url3.trim();
                        }
                        if (url3.contains("/ ")) {
                            url3 = url3.replace("/ ", "");
                        }
                        if (url3.contains("[")) {
                            url3 = url3.replace("[", "");
                        }
                        if (url3.contains("]")) {
                            url3 = url3.replace("]", "");
                        }
                        //将路劲保存到集合
                        mList.remove("addPic");
                        mList.add(url3);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
                    // A single path may still carry brackets, which are stripped; spaces are left
                    // as they are.
                    String url4 = data.getStringExtra("photo");
                    number++;
                    if (url4.contains("[")) {
                        url4 = url4.replace("[", "");
                    }
                    if (url4.contains("]")) {
                        url4 = url4.replace("]", "");
                    }
                    //将路劲保存到集合
                    mList.remove("addPic");
                    mList.add(url4);
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
        }

    }

    /**
     * Builds the imgPath value and appends one remote name per counted entry to mPhotoLisData, in
     * list order. Server URLs keep their last path segment, local images get a random 50-character
     * name ending in .png, and videos keep their file name in pics but add an empty string to
     * mPhotoLisData.
     */
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {
        JSONArray eventPics = new JSONArray();
        String pics = "";
        int m;
        // m leaves out the trailing sentinel: size 8 with number 7 means seven items plus the
        // sentinel, a size under 8 is taken to end with the sentinel, and otherwise all eight
        // entries are items.
        if (mPhotoList.size() == 8 && number == 7) {
            m = number;
        } else if (mPhotoList.size() < 8) {
            m = mPhotoList.size() - 1;
        } else {
            m = mPhotoList.size();
        }
        for (int i = 0; i < m; i++) {
            String image = mPhotoList.get(i).toString();
            if (mPhotoList.get(i).toString().contains(".mp4")) {               //视频
                JSONObject newPic = new JSONObject();
                String name;
                if (image.contains("http") || image.contains("https")) {
                    int lastIndexOf = image.lastIndexOf("/");
                    name = image.substring(lastIndexOf + 1);
                    newPic.put("name", remotePath + "/" + name);
                } else {
                    File file = new File(mPhotoList.get(i).toString());
                    newPic.put("name", remotePath + "/" + file.getName());
                    name = file.getName();
                }
                eventPics.add(newPic);
                // With more than two entries the names are joined with ";"; with two or fewer, at
                // most one item is counted and pics is just its name. Example: three local images
                // plus the sentinel give three names separated by ";".
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics += remotePath + "/" + name;
                    } else {
                        pics += (";" + remotePath + "/" + name);
                    }
                } else {
                    pics = remotePath + "/" + name;
                }
                mPhotoLisData.add("");
            } else {                                                   //图片
                String name;
                if (image.contains("http") || image.contains("https")) {
                    int lastIndexOf = image.lastIndexOf("/");
                    name = image.substring(lastIndexOf + 1);
                    mPhotoLisData.add(remotePath + "/" + name);
                    name = remotePath + "/" + name;
                } else {
                    String sftpImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                    mPhotoLisData.add(sftpImage);
                    name = sftpImage;
                }
                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());
                JSONObject newPic = new JSONObject();
                newPic.put("name", name);
                eventPics.add(newPic);
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics += name;
                    } else {
                        pics += (";" + name);
                    }
                } else {
                    pics = name;
                }
            }
        }
        return pics;
    }
    /**
     * Handles messages on the main thread: what 0 reports success, sets result code 123 with the
     * list API path in "result" and closes; what -1 shows msg.obj, or a generic server error toast
     * when that is empty or "null".
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(InvestigationMonitorWetlandCollectionActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    i.putExtra("result", "/api/monitor/getMonitorWetlandList");
                    setResult(123, i);
                    finish();
                    break;
                case -1:
                    String ms = "" + msg.obj;
                    if (ms.equals("") || ms.equals("null")) {
                        Toast.makeText(InvestigationMonitorWetlandCollectionActivity.this, "服务器异常,提交失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InvestigationMonitorWetlandCollectionActivity.this, ms, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

}
