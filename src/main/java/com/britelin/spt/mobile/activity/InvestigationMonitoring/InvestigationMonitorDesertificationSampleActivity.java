/*
 * Lets the user enter, view or edit one dune-movement record made of form fields, a location and
 * up to eight pictures, then uploads the local pictures over SFTP and submits the record.
 * initFindView reads the "type" extra, the user and server settings, wires the buttons and builds
 * the picture grid; when type is "1" it fills the form from the "mData" extra. Picture entries
 * live in mList, with an "addPic" placeholder that opens the picker, and onActivityResult keeps
 * mList and number in step as pictures are added or removed. On submit, combinationImg turns mList
 * into remote names in mPhotoData, then upLoadVideo uploads on a worker thread and posts the
 * submit through MyHandler, whose messages either finish the screen or show a toast.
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
import com.britelin.spt.mobile.utils.MySpinnernew;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 沙丘移动调查
 */

public class InvestigationMonitorDesertificationSampleActivity extends BaseActivity{
    /**
     * Grid adapter over mList. assignmentData replaces it when the loaded record has pictures, and
     * every change to mList is followed by setList and notifyDataSetChanged.
     */
    private EventAdapter mAdapter;
    /**
     * Remote file names, one per counted entry of mList and in the same order. It is rebuilt on
     * each submit click. A ".mp4" entry gets an empty string here.
     */
    private JSONArray mPhotoData = new JSONArray();
    private JSONObject mData = new JSONObject();
    /**
     * Picture entries in display order: server URLs for a loaded record, local paths for new
     * pictures, and "addPic" kept last while fewer than 8 entries are present.
     */
    private JSONArray mList = new JSONArray();
    /**
     * Picture count kept next to mList. It is raised on each add, lowered on each delete and set
     * to the list size in assignmentData. combinationImg and upLoadVideo read it for the size-8
     * case.
     */
    private int number = 0;
    /**
     * Filled by getLocation and 0 until then, so an unset position is shown as "0.000000".
     */
    private double mLongitude = 0;
    private double mLatitude = 0;
    private RecyclerView rv_image_or_video;
    /**
     * Taken from the "type" extra. "1" loads an existing record, and "0" makes the back key ask
     * before leaving.
     */
    private String type = "0";
    private String userId, mToken;
    private MyHandler myHandler;
    /**
     * JSON array text of the record being submitted. upLoadVideo copies it when it starts.
     */
    private String mSubmitData = "";
    /**
     * Empty for a new record. assignmentData sets it from the loaded record, and the submit sends
     * it back under "id".
     */
    private String user_id,id="";
    /**
     * SFTP connection settings used by upLoadVideo.
     */
    private String host;
    private String port;
    private String ftpName;
    private String psw;
    private String remotePath;
    /**
     * url is the server host handed to the submit call.
     */
    private String name, url;
    private MySpinnernew aidf2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        // Inflated with no parent. The title views mTitleTV and mMenuTwoTV used below are
        // inherited from BaseActivity.
        return getLayoutInflater().inflate(R.layout.activity_investigationmonitoradesertificationsample, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // Must be present, because type.equals is called on it further down.
        type = getIntent().getStringExtra("type");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增沙丘移动记录");
        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        myHandler = new MyHandler();

        // The user id, token and name come from the "user_info" preferences. user_id and userId
        // end up holding the same value.
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");

        // Each SFTP setting is looked up by key through DefineDBTools.
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "clientPwd");
        // The final upload folder is fixed. Names are built as remotePath + "/" + name, so a
        // picture "a.png" becomes "/spt/monitor//a.png".
        remotePath = "/spt/monitor/";

        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        name = preferences.getString("name", "");

        url = DefineDBTools.getUrl(this, "host");
        aidf2 = (MySpinnernew) findViewById(R.id.aidf2);
        // The eight compass directions: east, south, west, north, then northeast, southeast,
        // southwest and northwest.
        List<String> ll = new ArrayList<String>();
        ll.add("东");
        ll.add("南");
        ll.add("西");
        ll.add("北");
        ll.add("东北");
        ll.add("东南");
        ll.add("西南");
        ll.add("西北");
        aidf2.setData(ll);
        aidf2.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });

        // Submit handler. Only aidf1, aidf3 and aidf5 are required; the other fields are sent as
        // they are, possibly as empty strings.
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefixing "" turns each Editable into a String so it can be compared with the
                // empty string.
                if (!(""+((EditText) findViewById(R.id.aidf1)).getText()).equals("") &&
                        !((""+((EditText) findViewById(R.id.aidf3)).getText())).equals("") &&
                        !(""+((EditText) findViewById(R.id.aidf5)).getText()).equals("")) {
                    JSONObject event = new JSONObject();

                    // The view ids and keys do not match by name: speedP fills "humidity" and
                    // visibilitySa fills "temperature". assignmentData reads them back in the same
                    // pairs.
                    event.put("altitude", "" + ((EditText) findViewById(R.id.aidf1)).getText());
                    event.put("humidity", "" + ((EditText) findViewById(R.id.speedP)).getText());
                    event.put("temperature", "" + ((EditText) findViewById(R.id.visibilitySa)).getText());
                    event.put("windDirection", "" + ((EditText) findViewById(R.id.aidf3)).getText());
                    event.put("dustPotency", "" + ((EditText) findViewById(R.id.aidf4)).getText());
                    event.put("botanyType", "" + ((EditText) findViewById(R.id.aidf5)).getText());
                    event.put("weather", "" + ((EditText) findViewById(R.id.aidf6)).getText());
                    event.put("netFlow", "" + ((EditText) findViewById(R.id.aidf7)).getText());
                    event.put("dryDust", "" + ((EditText) findViewById(R.id.aidf8)).getText());
                    //添加图片
                    mPhotoData = new JSONArray();
                    // imgPath is the ";"-joined list of remote names. mPhotoData is emptied just
                    // before this call, so it holds only this submit's names.
                    event.put("imgPath", combinationImg(mList, number, mPhotoData));
                    event.put("investigatorId", user_id);
                    event.put("investigationType", "sample");
                    event.put("lat", "" + ((EditText) findViewById(R.id.lat)).getText());
                    event.put("lon", "" + ((EditText) findViewById(R.id.lon)).getText());
                    // An empty id marks a new record, and a loaded id marks an update.
                    event.put("id", id);

                    // The record is sent as a one-element JSON array.
                    JSONArray array = new JSONArray();
                    array.add(event);

                    // This must run after combinationImg. That call appends one remote name per
                    // picture to mPhotoData, and upLoadVideo reads those names by the same index
                    // as mList. The upload runs on its own thread, and the record is sent from it
                    // once every local picture has uploaded.
                    mSubmitData = array.toJSONString();
                    // The thread gets a copy of mList, so tapping the grid during the upload
                    // cannot change the list it reads by index.
                    upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);
                } else {
                    // Shown when any of the three required fields is empty.
                    Toast.makeText(InvestigationMonitorDesertificationSampleActivity.this, "必选项不可为空", Toast.LENGTH_SHORT).show();
                }

            }
        });
        //初始化图库
        initGallery();
        //地址定位
        getLocation();
        // An existing record keeps its saved coordinates. Otherwise the current position is
        // written with six decimals, for example 108.1234567 becomes "108.123457".
        if (type.equals("1")) {
            assignmentData();
        } else {
            ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
            ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
        }
        // Both update buttons do the same thing: read the latest position, rewrite the two fields
        // and confirm with a toast.
        findViewById(R.id.update1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
                ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
                ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
                Toast.makeText(InvestigationMonitorDesertificationSampleActivity.this, "位置已更新", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.update2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
                ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
                ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
                Toast.makeText(InvestigationMonitorDesertificationSampleActivity.this, "位置已更新", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the form from the JSON in the "mData" extra. The whole body is inside one try, so a
     * missing extra or key stops the filling at that point with no message.
     */
    private void assignmentData() {
        String mData = getIntent().getStringExtra("mData");
        try {
            JSONObject object = JSONObject.parseObject(mData);
            String status = object.getString("status");
            // Status "0" shows the record read-only by hiding the submit button. Any other status
            // allows editing and relabels the button.
            if (status.equals("0")) {
                mTitleTV.setText("沙丘移动记录");
                findViewById(R.id.eventbt).setVisibility(View.GONE);
            } else {
                mTitleTV.setText("修改沙丘移动记录");
                ((Button) findViewById(R.id.eventbt)).setText("修改提交");
            }
            ((EditText) findViewById(R.id.aidf1)).setText(object.getString("altitude"));
            ((EditText) findViewById(R.id.speedP)).setText(object.getString("humidity"));
            ((EditText) findViewById(R.id.visibilitySa)).setText(object.getString("temperature"));
            ((EditText) findViewById(R.id.aidf3)).setText(object.getString("windDirection"));
            ((EditText) findViewById(R.id.aidf4)).setText(object.getString("dustPotency"));
            ((EditText) findViewById(R.id.aidf5)).setText(object.getString("botanyType"));
            ((EditText) findViewById(R.id.aidf6)).setText(object.getString("weather"));
            ((EditText) findViewById(R.id.aidf7)).setText(object.getString("netFlow"));
            ((EditText) findViewById(R.id.aidf8)).setText(object.getString("dryDust"));
            ((EditText) findViewById(R.id.lat)).setText(object.getString("lat"));
            ((EditText) findViewById(R.id.lon)).setText(object.getString("lon"));
            id=object.getString("id");
            // imgPath holds ";"-separated relative names. Each one is prefixed with the image
            // server address from resources.
            String imgPath = object.getString("imgPath");

            if (!imgPath.equals("")) {
                // Drops the placeholder added by initGallery so that the loaded pictures come
                // first.
                mList.remove("addPic");
                String[] paths = imgPath.split(";");
                for (int i = 0; i < paths.length; i++) {
                    mList.add(getResources().getString(R.string.web_head_image_server_url) + paths[i]);
                }
                // For example, "a;b;c" gives 3 entries and number 3. With status "1" a placeholder
                // is then appended, giving size 4.
                number = mList.size();
                if (status.equals("1")) {
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                }
                // This adapter replaces the one from initGallery, and its click handling is the
                // same.
                mAdapter = new EventAdapter(this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {
                            Intent intent = new Intent(InvestigationMonitorDesertificationSampleActivity.this, SelectPhotoActivity.class);
                            // photoNumber counts the entries other than the tapped placeholder,
                            // and the picker is capped at 8. Request 100 opens the picker and 103
                            // opens a preview that allows deletion. onActivityResult tells them
                            // apart by result code, not request code.
                            intent.putExtra("photoNumber", (mList.size() - 1));
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else {
                            Intent intent = new Intent(InvestigationMonitorDesertificationSampleActivity.this, PreviewActivity.class);
                            intent.putExtra("url", mList.get(position).toString());
                            intent.putExtra("isDelete", 1);
                            startActivityForResult(intent, 103);
                        }
                    }
                });
                rv_image_or_video.setAdapter(mAdapter);
                GridLayoutManager manager = new GridLayoutManager(this, 4);
                rv_image_or_video.setLayoutManager(manager);
            } else {
                // A read-only record with no pictures hides the whole picture area.
                if (status.equals("0")) {
                    findViewById(R.id.picture_layout).setVisibility(View.GONE);
                    findViewById(R.id.rv_image_or_video).setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
        }

    }

    //图片地址拼接
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {
        // Walks the counted entries and gives each one a remote name. It appends that name to
        // mPhotoLisData and joins it into the returned ";" string, so index i of mPhotoLisData
        // matches index i of mPhotoList.
        JSONArray eventPics = new JSONArray();
        String pics = "";
        int countSize;
        // mList holds at most 8 entries, and the "addPic" placeholder, when added, sits last while
        // fewer than 8 pictures are present. countSize is how many leading entries are real pictures.
        // For example, 3 pictures plus "addPic" gives size 4 and countSize 3. 8 pictures gives
        // size 8 and countSize 8. A list holding only "addPic" gives 0.
        if (mPhotoList.size() == 8 && number == 7) {
            countSize = number;
        } else if (mPhotoList.size() < 8 && mPhotoList.contains("addPic")) {
            countSize = mPhotoList.size() - 1;
        } else {
            countSize = mPhotoList.size();
        }

        for (int i = 0; i < countSize; i++) {
            String url = mPhotoList.get(i).toString();
            // A video keeps its own file name, taken from the URL tail or the local file. It adds
            // "" to mPhotoLisData, so upLoadVideo would pass an empty remote name at that index.
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                String url_mp4_path = null;
                JSONObject newPic = new JSONObject();
                if (url.contains("http") || url.contains("https")) {
                    String imagURl = url;
                    int slashIndex = imagURl.lastIndexOf("/");
                    String imageName = imagURl.substring(slashIndex + 1);
                    url_mp4_path = imageName;
                    newPic.put("name", remotePath + "/" + imageName);

                } else {
                    File file = new File(mPhotoList.get(i).toString());
                    newPic.put("name", remotePath + "/" + file.getName());
                    url_mp4_path = file.getName();
                }
                eventPics.add(newPic);
                // With more than 1 picture the names are joined with ";", for example "a;b".
                // Otherwise pics is just the single picture's name.
                if (countSize > 1) {
                    if (i == 0) {
                        pics += remotePath + "/" + url_mp4_path;
                    } else {
                        pics += ";" + remotePath + "/" + url_mp4_path;
                    }
                } else {
                    pics = remotePath + "/" + url_mp4_path;
                }
                mPhotoLisData.add("");
            } else {
                String url_mp4_path = null;
                // A server picture keeps its tail name. A local picture gets a new 50-character
                // random name ending in ".png", whatever its real extension, and a fresh name on
                // every submit.
                if (url.contains("http") || url.contains("https")) {
                    String imagURl = url;
                    int slashIndex = imagURl.lastIndexOf("/");
                    String imageName = imagURl.substring(slashIndex + 1);
                    url_mp4_path = remotePath + "/" + imageName;
                } else {

                    String file_path = DBUtils.createRandomCharData(50) + ".png";
                    url_mp4_path = remotePath + "/" + file_path;
                }
                mPhotoLisData.add(url_mp4_path);
                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());
                JSONObject newPic = new JSONObject();
                newPic.put("name", url_mp4_path);
                eventPics.add(newPic);
                if (countSize > 1) {
                    if (i == 0) {
                        pics += url_mp4_path;
                    } else {
                        pics += ";" + url_mp4_path;
                    }
                } else {
                    pics = url_mp4_path;
                }
            }
        }
        // Returns "" when there are no counted pictures.
        return pics;
    }

    //上传图片
    private void upLoadVideo(final JSONArray mList, final int number, final JSONArray mPhotoData) {
        // The submit text is captured before the thread starts, so a later click cannot change
        // what this upload sends.
        final String submitData = mSubmitData;
        // SFTP transfers run off the UI thread. UI work comes back only through myHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum = 0;
                int localNum = 0;
                //图片上传
                int countSize;
                // Uses the same counting rule as combinationImg, so mList and mPhotoData indexes
                // stay aligned.
                if (mList.size() == 8 && number == 7) {
                    countSize = 7;
                } else if (mList.size() < 8 && mList.contains("addPic")) {
                    countSize = mList.size() - 1;
                } else {
                    countSize = mList.size();
                }
                // An exception is logged for that picture. Later pictures are still attempted, but
                // the submit does not go ahead.
                for (int i = 0; i < countSize; i++) {
                    try {
                        String url = mList.getString(i);
                        // Entries containing "http", which includes "https", are already on the
                        // server. They are neither uploaded nor counted, so only local paths
                        // affect localNum.
                        if (url.contains("http")) {

                        } else if (url.contains("https")) {

                        } else {
                            localNum++;
                            // If port is not numeric, Integer.valueOf throws. The catch below then
                            // logs it, and this picture counts as not uploaded.
                            boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw,
                                    remotePath, mList.getString(i), mPhotoData.getString(i));
                            if (isUploadSuccess) {
                                successNum++;
                                File file = new File(url);
                                // After a successful upload, the local path and its remote name
                                // are recorded through ImagesDBTools under "event".
                                ImagesDBTools.addImageName(InvestigationMonitorDesertificationSampleActivity.this, (url), mPhotoData.getString(i), "event");
                                Log.d("sjhksdhjkjkh", "yes");
                            } else {
                                Log.d("sjhksdhjkjkh", "no");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("sjhksdhjkjkh", "upload failed: " + mList.getString(i), e);
                    }
                }
                // The record is submitted only when every local picture succeeded. With no local
                // pictures both counts are 0, so it is submitted directly. With 3 local pictures
                // and 2 successes, the failure message is sent instead.
                if (successNum == localNum) {
                    // The Runnable runs on the looper of the thread that created myHandler, which
                    // was created in initFindView.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The grid, task ids and task type come from intent extras. myHandler
                            // is passed along; its handleMessage treats what 0 as success and what
                            // -1 as failure.
                            NetworkUtils.sendMonitorDesert(getResources().getString(R.string.control_pictures),
                                    getIntent().getStringExtra("gridId"),
                                    getIntent().getStringExtra("montiorTaskId"),
                                    getIntent().getStringExtra("taskType"),
                                    submitData, url, myHandler, mToken);
                        }
                    });
                } else {
                    // A what -1 message with text makes MyHandler show that text.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }

    //定位
    private void getLocation() {
        // Reads the shared GPSService coordinates and falls back to LHLocationServices only when
        // both GPS values are exactly 0. One nonzero GPS value keeps the GPS pair.
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;

        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
        }
    }

    //初始化图库
    private void initGallery() {
        // A new record starts with only the placeholder, and number stays 0. Pictures are shown
        // four per row.
        mList.add("addPic");
        mAdapter = new EventAdapter(this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent intent = new Intent(InvestigationMonitorDesertificationSampleActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", (mList.size() - 1));
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);

                } else {
                    Intent intent = new Intent(InvestigationMonitorDesertificationSampleActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });
        rv_image_or_video.setAdapter(mAdapter);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        rv_image_or_video.setLayoutManager(manager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code: 101 and 102 add one path, 103 removes one, and 200 adds
        // one or more picker results.
        switch (resultCode) {
            case 101:
                // The placeholder is removed, the path is appended, and the placeholder is
                // appended again only while the size is below 8. For example, 7 pictures plus the
                // placeholder becomes 8 pictures and no placeholder.
                String path = data.getStringExtra("path");
                mList.remove("addPic");
                mList.add(path);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 102:

                String imgPath2 = data.getStringExtra("path");
                mList.remove("addPic");
                mList.add(imgPath2);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:
                // Removes the previewed path by equality and lowers number. It then moves the
                // placeholder to the end, or adds it back. For example, 8 pictures with one
                // deleted become 7 pictures plus the placeholder.
                String path2 = data.getStringExtra("path");
                for (int i = 0; i < mList.size(); i++) {
                    if (path2.equals(mList.get(i))) {
                        mList.remove(path2);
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
                String img = data.getStringExtra("photo");
                System.out.println(img);
                String img_path;
                // The photo string is split on ","; each part then has surrounding spaces and
                // square brackets stripped. For example, "[/a.jpg, /b.jpg]" becomes "/a.jpg" and
                // "/b.jpg". number grows by the count of parts before any are added.
                if (img != null & img.contains(",")) {
                    String imgs[] = img.split(",");
                    number = number + imgs.length;
                    for (int i = 0; i < imgs.length; i++) {
                        img_path = imgs[i];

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
                    // A single result has only its brackets removed, for example "[/a.jpg]"
                    // becomes "/a.jpg". It is added like one picture.
                    img_path = data.getStringExtra("photo");
                    number++;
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

                // The adapter gets the changed list and redraws the grid.
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the default back action does not also
        // run. For a new record (type "0") a dialog asks before finishing; any other type finishes
        // at once. Other keys return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if(type.equals("0")){
                View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                final Dialog dialogWindow = ViewUtils.getDialog(this, logOutView, false);
                // A transparent window background lets the inflated alert_dialog layout show as it
                // is drawn.
                dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                final TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
                final TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
                final TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
                warringMessageTV.setText("您的信息未保存上传");
                cancelTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogWindow.dismiss();
                    }
                });
                okTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed before finish so it is not left attached to the
                        // closing screen.
                        dialogWindow.dismiss();
                        finish();
                    }
                });
                dialogWindow.show();
            } else {
                finish();
            }

            return true;
        }
        return false;
    }

    /**
     * Handles the upload and submit results. It is created in initFindView, and upLoadVideo posts
     * through it.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // An empty message text gives a generic server-error toast. Any other text,
                // including a null that appears as "null", is shown as it is.
                case -1:
                    if ((msg.obj + "").equals("")) {
                        Toast.makeText(InvestigationMonitorDesertificationSampleActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InvestigationMonitorDesertificationSampleActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // On success the screen returns result code 123 with the list endpoint path under
                // "result", then closes.
                case 0:
                    Toast.makeText(InvestigationMonitorDesertificationSampleActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    i.putExtra("result", "/api/monitor/getMonitorDesertList");
                    setResult(123, i);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
