/*
 * Collects one field monitoring record on a form, together with up to eight photos or videos, and
 * sends it to the server. A new record (type "0") is typed in by hand. An existing record (type
 * "1") is passed in the intent as JSON, and assignmentData loads it read-only or for editing. On
 * submit, the click handler checks the fields and builds the record JSON. combinationImg then
 * gives each photo a remote name, and upLoadVideo uploads local files over SFTP on a worker thread
 * before the record is sent. mList, number and mPhotoData are shared by these steps, and MyHandler
 * brings each outcome back to the main thread.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Overrides getContentView and initFindView from BaseActivity; the title view and second menu view
 * used below are inherited from it.
 */
public class InvestigationMonitorDesertificationCollectionActivity extends BaseActivity {

    private EventAdapter mAdapter;
    /**
     * Four-column grid that shows the entries of mList through EventAdapter.
     */
    private RecyclerView rv_image_or_video;
    /**
     * Remote names written by combinationImg, one per photo entry and in the same order as mList,
     * so upLoadVideo can use one index i for both the local path and its remote name.
     */
    private JSONArray mPhotoData = new JSONArray();
    private List yunl_sp_list;
    private List yunz_sp_list;
    private JSONObject mData = new JSONObject();
    /**
     * Photo entries are local paths or server URLs, followed by the marker "addPic" while the list
     * holds fewer than 8 items; tapping the marker opens the picker.
     */
    private JSONArray mList = new JSONArray();
    /**
     * Count of real entries in mList, leaving out "addPic"; with mList.size() it decides how many
     * entries combinationImg and upLoadVideo process.
     */
    private int number = 0;
    /**
     * Last coordinates copied by getLocation; they stay 0 until a service reports a position.
     */
    private double mLongitude = 0;
    private double mLatitude = 0;
    private MySpinnernew yunl_sp;
    private MySpinnernew yunz_sp;
    private MySpinnernew aid_4;
    private MySpinnernew habitatcharacteristics_sp;
    private List habitatcharacteristics_list;
    /**
     * "0" for a new record and "1" for an existing one, read from the intent; it selects
     * assignmentData and decides whether the back key asks for confirmation.
     */
    private String type = "0";
    private MyHandler myHandler;
    /**
     * JSON array text of the record, set by the submit handler just before upLoadVideo starts.
     */
    private String mSubmitData = "";
    private String name;
    private String userId;
    /**
     * Empty for a new record; assignmentData replaces it with the loaded record's id, and the
     * submit handler copies it into the record.
     */
    private String id = "";
    private String mToken;
    private String url;
    private String host;
    private String port;
    private String ftpName;
    private String psw;
    /**
     * The user id read from preferences, written into the record as investigatorId.
     */
    private String remotePath;
    private String user_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_investigationmonitor_desertificationcollectiony, null);
    }

    /**
     * Order matters here: initGallery runs before assignmentData, because assignmentData first
     * removes the "addPic" marker that initGallery put into mList.
     */
    @Override
    protected void initFindView(Bundle savedInstanceState) {
        type = getIntent().getStringExtra("type");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增风沙运动记录");
        rv_image_or_video = findViewById(R.id.rv_image_or_video);
        // Created on the main thread with Handler's no-argument constructor, so it is bound to the
        // main looper and its messages and posted runnables can touch views.
        myHandler = new MyHandler();
        SharedPreferences sPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = sPreferences.getString("user_id", "");
        mToken = sPreferences.getString("token", "");
        // SFTP connection settings that upLoadVideo passes to SftpUtils for every local file.
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "clientPwd");
        // Fixed remote folder; upLoadVideo uploads into it and combinationImg puts it in front of
        // every remote name.
        remotePath = "/spt/monitor/";
        userId = sPreferences.getString("user_id", "");
        mToken = sPreferences.getString("token", "");
        name = sPreferences.getString("name", "");
        // Server host passed to NetworkUtils.sendMonitorDesert together with the token.
        url = DefineDBTools.getUrl(this, "host");
        // Spinner of eight compass directions with an empty selection callback.
        aid_4 = findViewById(R.id.aid_4);
        List<String> ll = new ArrayList<>();
        ll.add("东");
        ll.add("南");
        ll.add("西");
        ll.add("北");
        ll.add("东北");
        ll.add("东南");
        ll.add("西南");
        ll.add("西北");
        aid_4.setData(ll);
        aid_4.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {

            }
        });
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only aid_1, aid_2, aid_3, aid_5 and aid_6 are required; the "" + getText() form
                // turns each Editable into a String, while the band, lat and lon fields may stay
                // empty.
                if (("" + ((EditText) findViewById(R.id.aid_1)).getText()).equals("") ||
                        ("" + ((EditText) findViewById(R.id.aid_2)).getText()).equals("") ||
                        ("" + ((EditText) findViewById(R.id.aid_3)).getText()).equals("") ||
                        ("" + ((EditText) findViewById(R.id.aid_5)).getText()).equals("") ||
                        ("" + ((EditText) findViewById(R.id.aid_6)).getText()).equals("")
                ) {
                    Toast.makeText(InvestigationMonitorDesertificationCollectionActivity.this, "必选项不可为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Both fields must hold whole numbers for parseInt. aid_6 may not exceed
                    // aid_5: with 50 and 60 a toast appears and nothing is sent, while 60 and 50,
                    // or two equal values, go on to submit.
                    int aid_5 = Integer.parseInt("" + ((EditText) findViewById(R.id.aid_5)).getText());
                    int aid_6 = Integer.parseInt("" + ((EditText) findViewById(R.id.aid_6)).getText());
                    if (aid_6 > aid_5) {
                        Toast.makeText(InvestigationMonitorDesertificationCollectionActivity.this, "吹蚀前重量不能小于吹蚀后重量", Toast.LENGTH_SHORT).show();
                    } else {

                        // Local record object, separate from the field of the same name.
                        JSONObject mData = new JSONObject();
                        mData.put("sampleName", "" + ((EditText) findViewById(R.id.aid_1)).getText());
                        mData.put("windSpeed", "" + ((EditText) findViewById(R.id.aid_2)).getText());
                        mData.put("visibilitySa", "" + ((EditText) findViewById(R.id.aid_3)).getText());
                        // The parsed ints are written back as text, so an entry of "007" is sent
                        // as "7".
                        mData.put("dustReduction", "" + aid_5);//手动输入
                        mData.put("visibility", "" + aid_6);
                        mData.put("speedP", "" + ((EditText) findViewById(R.id.yoPotency)).getText());
                        JSONArray mYoPotency = new JSONArray();
                        // Ten height bands of width 20, from 0-20 to 180-200, are read from deser1
                        // to deser10 in order. The band names must match the names assignmentData
                        // looks for when it loads a record.
                        for (int i = 0; i < 10; i++) {
                            JSONObject mWing = new JSONObject();
                            if (i == 0) {
                                mWing.put("name", "0-20");
                                mWing.put("value", "" + ((EditText) findViewById(R.id.deser1)).getText());
                            } else if (i == 1) {
                                mWing.put("name", "20-40");
                                mWing.put("value", "" + ((EditText) findViewById(R.id.deser2)).getText());
                            } else if (i == 2) {
                                mWing.put("name", "40-60");
                                mWing.put("value", "" + ((EditText) findViewById(R.id.deser3)).getText());
                            } else if (i == 3) {
                                mWing.put("name", "60-80");
                                mWing.put("value", "" + ((EditText) findViewById(R.id.deser4)).getText());
                            } else if (i == 4) {
                                mWing.put("name", "80-100");
                                mWing.put("value", "" + ((EditText) findViewById(R.id.deser5)).getText());
                            } else if (i == 5) {
                                mWing.put("name", "100-120");
                                mWing.put("value", "" + ((EditText) findViewById(R.id.deser6)).getText());
                            } else if (i == 6) {
                                mWing.put("name", "120-140");
                                mWing.put("value", "" + ((EditText) findViewById(R.id.deser7)).getText());
                            } else if (i == 7) {
                                mWing.put("name", "140-160");
                                mWing.put("value", "" + ((EditText) findViewById(R.id.deser8)).getText());
                            } else if (i == 8) {
                                mWing.put("name", "160-180");
                                mWing.put("value", "" + ((EditText) findViewById(R.id.deser9)).getText());
                            } else if (i == 9) {
                                mWing.put("name", "180-200");
                                mWing.put("value", "" + ((EditText) findViewById(R.id.deser10)).getText());
                            }
                            mYoPotency.add(mWing);
                        }
                        // The band array is stored as a JSON string nested inside the record, not
                        // as an array; assignmentData reads it back with JSON.parseArray.
                        mData.put("strength", mYoPotency.toJSONString());
                        mData.put("lat", "" + ((EditText) findViewById(R.id.lat)).getText());
                        mData.put("lon", "" + ((EditText) findViewById(R.id.lon)).getText());
                        mData.put("id", id);
                        // Reset before combinationImg appends names, so names left from an earlier
                        // submit attempt cannot shift the indexes that upLoadVideo relies on.
                        mPhotoData = new JSONArray();
                        // Must run before upLoadVideo: it fills mPhotoData with the remote names
                        // the upload uses. Its return value, the names joined with ";", is what
                        // the record keeps as imgPath.
                        mData.put("imgPath", combinationImg(mList, number, mPhotoData));
                        mData.put("investigatorId", user_id);
                        mData.put("investigationType", "species");
                        JSONArray j = new JSONArray();
                        j.add(mData);
                        // The upload runs on its own thread. The record is sent from it once every
                        // local file has uploaded.
                        mSubmitData = j.toJSONString();
                        // A copy of mList is passed so that the worker's loop is unaffected if the
                        // UI thread changes mList, for example by adding a photo, while uploads
                        // are running.
                        upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);
                    }
                }
            }
        });
        initMySpinner();
        initGallery();
        getLocation();
        // An existing record brings its own coordinates. Otherwise the current position is shown
        // with six decimals: 116.3 becomes "116.300000", and with no fix both fields show
        // "0.000000".
        if (type.equals("1")){
            assignmentData();
        }else{
        ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
        ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
        }
        // Both refresh buttons do the same thing: they re-read the location services and rewrite
        // lon and lat.
        findViewById(R.id.update1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
                ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
                ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
                Toast.makeText(InvestigationMonitorDesertificationCollectionActivity.this, "位置已更新", Toast.LENGTH_SHORT).show();
            }
        });
        // Same handler as update1, on a second button.
        findViewById(R.id.update2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
                ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
                ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
                Toast.makeText(InvestigationMonitorDesertificationCollectionActivity.this, "位置已更新", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Fills two spinners with fixed option lists of 4 and 10 entries; both selection callbacks are
     * empty.
     */
    private void initMySpinner() {
        yunl_sp = findViewById(R.id.yunl_sp);
        yunl_sp_list = new ArrayList();
        yunl_sp_list.add("总云量");
        yunl_sp_list.add("低云量");
        yunl_sp_list.add("中云量");
        yunl_sp_list.add("高云量");
        yunl_sp.setData(yunl_sp_list);
        yunl_sp.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });
        yunz_sp = findViewById(R.id.yunz_sp);
        yunz_sp_list = new ArrayList();
        yunz_sp_list.add("积云");
        yunz_sp_list.add("积雨云");
        yunz_sp_list.add("层积云");
        yunz_sp_list.add("层云");
        yunz_sp_list.add("雨层云");
        yunz_sp_list.add("高层云");
        yunz_sp_list.add("高积云");
        yunz_sp_list.add("卷云");
        yunz_sp_list.add("卷层云");
        yunz_sp_list.add("卷积云");
        yunz_sp.setData(yunz_sp_list);
        yunz_sp.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });
    }

    /**
     * Fills the form from the JSON text in the intent extra "mData". Status "0" gives a view-only
     * record with the submit button hidden; any other status leaves it editable and renames the
     * button. The whole body sits in one try, so an exception at any step stops the filling
     * quietly and leaves the fields set so far.
     */
    private void assignmentData() {
        String mData = getIntent().getStringExtra("mData");
        try {
            JSONObject jo = JSONObject.parseObject(mData);
            String status = jo.getString("status");
            if (status.equals("0")) {
                mTitleTV.setText("风沙运动记录");
                findViewById(R.id.eventbt).setVisibility(View.GONE);
            } else {
                mTitleTV.setText("修改风沙运动记录");
                ((Button) findViewById(R.id.eventbt)).setText("修改提交");
            }
            ((EditText) findViewById(R.id.aid_1)).setText(jo.getString("sampleName"));
            ((EditText) findViewById(R.id.aid_2)).setText(jo.getString("windSpeed"));
            ((EditText) findViewById(R.id.aid_3)).setText(jo.getString("visibilitySa"));
            ((EditText) findViewById(R.id.aid_5)).setText(jo.getString("dustReduction"));//手动输入
            ((EditText) findViewById(R.id.aid_6)).setText(jo.getString("visibility"));
            ((EditText) findViewById(R.id.yoPotency)).setText(jo.getString("speedP"));
            // Bands are matched by name, not by position, so their order in the stored array does
            // not matter, and names outside the ten known bands are ignored.
            JSONArray mYoPotency = JSON.parseArray(jo.getString("strength"));
            if (mYoPotency.size() > 0) {
                for (int i = 0; i < mYoPotency.size(); i++) {
                    JSONObject mWing = JSON.parseObject(mYoPotency.getString(i));
                    String name = mWing.getString("name");
                    if (name.equals("0-20")) {
                        ((EditText) findViewById(R.id.deser1)).setText(mWing.getString("value"));
                    } else if (name.equals("20-40")) {
                        ((EditText) findViewById(R.id.deser2)).setText(mWing.getString("value"));
                    } else if (name.equals("40-60")) {
                        ((EditText) findViewById(R.id.deser3)).setText(mWing.getString("value"));
                    } else if (name.equals("60-80")) {
                        ((EditText) findViewById(R.id.deser4)).setText(mWing.getString("value"));
                    } else if (name.equals("80-100")) {
                        ((EditText) findViewById(R.id.deser5)).setText(mWing.getString("value"));
                    } else if (name.equals("100-120")) {
                        ((EditText) findViewById(R.id.deser6)).setText(mWing.getString("value"));
                    } else if (name.equals("120-140")) {
                        ((EditText) findViewById(R.id.deser7)).setText(mWing.getString("value"));
                    } else if (name.equals("140-160")) {
                        ((EditText) findViewById(R.id.deser8)).setText(mWing.getString("value"));
                    } else if (name.equals("160-180")) {
                        ((EditText) findViewById(R.id.deser9)).setText(mWing.getString("value"));
                    } else if (name.equals("180-200")) {
                        ((EditText) findViewById(R.id.deser10)).setText(mWing.getString("value"));
                    }
                }
            }
            ((EditText) findViewById(R.id.lat)).setText(jo.getString("lat"));
            ((EditText) findViewById(R.id.lon)).setText(jo.getString("lon"));
            // Kept so that a resubmit of an edited record carries the same id.
            id = jo.getString("id");
            String imgPath = jo.getString("imgPath");
            // imgPath is a ";"-separated list, and each name gets the web_head_image_server_url
            // resource in front. For example "a.png;b.png" gives two entries and number 2, plus
            // the marker when status is "1", since 2 < 8.
            if (!imgPath.equals("")) {
                // initGallery has already added the marker; it is removed first so the loaded
                // entries come before it.
                mList.remove("addPic");
                String[] a = imgPath.split(";");
                for (int i = 0; i < a.length; i++) {
                    mList.add(getResources().getString(R.string.web_head_image_server_url) + a[i]);
                }
                number = mList.size();
                // The marker is added only for editable records, so a view-only record cannot open
                // the picker.
                if (status.equals("1")) {
                    if (mList.size() < 8)
                        mList.add("addPic");
                }
                // Replaces the adapter from initGallery with one built on the updated list; its
                // click handling matches initGallery's.
                mAdapter = new EventAdapter(this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {
                            Intent i = new Intent(InvestigationMonitorDesertificationCollectionActivity.this, SelectPhotoActivity.class);
                            // size() - 1 counts the real photos, because the marker is in the list
                            // whenever it can be tapped.
                            i.putExtra("photoNumber", mList.size() - 1);
                            i.putExtra("maxPhoto", 8);
                            startActivityForResult(i, 100);
                        } else {
                            Intent intent = new Intent(InvestigationMonitorDesertificationCollectionActivity.this, PreviewActivity.class);
                            intent.putExtra("url", mList.get(position).toString());
                            intent.putExtra("isDelete", 1);
                            startActivityForResult(intent, 103);
                        }
                    }
                });
                rv_image_or_video.setAdapter(mAdapter);
                GridLayoutManager mLayoutManager = new GridLayoutManager(InvestigationMonitorDesertificationCollectionActivity.this, 4);
                rv_image_or_video.setLayoutManager(mLayoutManager);
            } else {
                // With no photos, a view-only record hides the photo area; an editable one keeps
                // initGallery's grid with its marker.
                if (status.equals("0")) {
                    findViewById(R.id.picture_layout).setVisibility(View.GONE);
                    findViewById(R.id.rv_image_or_video).setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Sends local files over SFTP on a background thread. Entries containing "http" are already on
     * the server and are skipped. An exception is logged for that entry and the rest still go.
     * The record is sent only when every local entry has uploaded.
     */
    private void upLoadVideo(JSONArray mVideo, int number, JSONArray mVideoName) {
        // The record text is captured on the calling thread before the worker starts, so a later
        // submit that changes mSubmitData cannot alter this request.
        final String submitData = mSubmitData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int a = 0;
                int localNum = 0;
                int totalPic = 0;
                // totalPic leaves out the marker. With 7 photos plus the marker, size is 8 and
                // number 7, so totalPic is 7; with 3 photos plus the marker, size 4 gives 3; with
                // 8 photos and no marker, 8. combinationImg uses the same rule, so the indexes
                // line up.
                if (mVideo.size() == 8 && number == 7) {
                    totalPic = number;
                } else if (mVideo.size() < 8 && mVideo.contains("addPic")) {
                    totalPic = mVideo.size() - 1;
                } else {
                    totalPic = mVideo.size();
                }
                for (int i = 0; i < totalPic; i++) {
                    try {
                        String url = mVideo.getString(i);
                        // Entries containing "http" count toward neither localNum nor a.
                        if (!url.contains("http") && !url.contains("https")) {
                            // localNum is counted before connecting, so an exception during the
                            // upload leaves a below localNum and the record is not sent.
                            localNum++;
                            boolean succ = SftpUtils.connectSFTP(host, Integer.valueOf(port),
                                    ftpName, psw, remotePath, mVideo.getString(i), mVideoName.getString(i));
                            if (succ) {
                                a++;
                                // After a successful upload of a non-.mp4 file, ImagesDBTools
                                // records its local path and remote name under the tag "event".
                                // For .mp4 entries combinationImg stored "" as the remote name.
                                if (!url.contains(".mp4")) {
                                    File file = new File(url);
                                    ImagesDBTools.addImageName(InvestigationMonitorDesertificationCollectionActivity.this, url, mVideoName.getString(i), "event");
                                }
                                Log.d("sjhksdhjkjkh", "yes");
                            } else {
                                Log.d("sjhksdhjkjkh", "no");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("sjhksdhjkjkh", "upload failed: " + mVideo.getString(i), e);
                    }
                }
                // Equal counts mean every local entry uploaded, and this also holds when there
                // were none (0 == 0), as in an edit with only server photos. With 3 local files of
                // which 2 succeed, message -1 is sent and the record is not.
                if (a == localNum) {
                    // Posting to MyHandler makes sendMonitorDesert run on the main looper;
                    // MyHandler is also passed in as the handler argument of that call.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.sendMonitorDesert(getResources().getString(R.string.control_pictures),
                                    getIntent().getStringExtra("gridId"), getIntent().getStringExtra("montiorTaskId"),
                                    getIntent().getStringExtra("taskType"),
                                    submitData, url, myHandler, mToken);
                        }
                    });
                } else {
                    // Sends what -1 with the text as obj, and MyHandler shows that text as a
                    // toast.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Copies the static coordinates of GPSService and falls back to LHLocationServices only when
     * both are exactly 0. GPS values (0, 40.1) are kept, while (0, 0) switches to the other
     * service, which may also still report 0.
     */
    private void getLocation() {
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
        }
    }

    /**
     * Starts the list with only the marker. Tapping the marker opens SelectPhotoActivity (request
     * 100) with the current photo count and a maximum of 8. Tapping a photo opens PreviewActivity
     * (request 103) with deletion allowed.
     */
    private void initGallery() {
        mList.add("addPic");
        mAdapter = new EventAdapter(this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent i = new Intent(InvestigationMonitorDesertificationCollectionActivity.this, SelectPhotoActivity.class);
                    i.putExtra("photoNumber", mList.size() - 1);
                    i.putExtra("maxPhoto", 8);
                    startActivityForResult(i, 100);
                } else {
                    Intent intent = new Intent(InvestigationMonitorDesertificationCollectionActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });
        rv_image_or_video.setAdapter(mAdapter);
        GridLayoutManager mLayoutManager = new GridLayoutManager(InvestigationMonitorDesertificationCollectionActivity.this, 4);
        rv_image_or_video.setLayoutManager(mLayoutManager);
    }

    /**
     * Walks the first totalPic entries, appends one remote name per entry to mImagName in list
     * order, and returns the names joined with ";".
     */
    private String combinationImg(JSONArray list, int number, JSONArray mImagName) {
        JSONArray mImage = new JSONArray();
        String mImageName = "";
        int totalPic = 0;
        if (list.size() == 8 && number == 7) {
            totalPic = number;
        } else if (list.size() < 8 && list.contains("addPic")) {
            totalPic = list.size() - 1;
        } else {
            totalPic = list.size();
        }
        for (int j = 0; j < totalPic; j++) {
            String url = list.get(j).toString();
            // .mp4 entries keep their own file name, whether the entry is a local path or a server
            // URL.
            if (list.get(j).toString().contains(".mp4")) {
                String imagName;
                if (!url.contains("http") && !url.contains("https")) {
                    File file = new File(list.get(j).toString());
                    imagName = file.getName();
                    JSONObject o = new JSONObject();
                    o.put("name", remotePath + "/" + file.getName());
                    mImage.add(o);
                } else {
                    String imagURl = url;
                    int a = imagURl.lastIndexOf("/");
                    imagName = imagURl.substring(a + 1);
                    JSONObject o = new JSONObject();
                    o.put("name", remotePath + "/" + imagName);
                    mImage.add(o);
                }
                // With one photo only one name is assigned. More photos are joined, for example
                // "/spt/monitor/a.png;/spt/monitor/b.png".
                if (totalPic > 1) {
                    if (j == 0) {
                        mImageName += remotePath + "/" + imagName;
                    } else {
                        mImageName += (";" + remotePath + "/" + imagName);
                    }
                } else
                    mImageName = remotePath + "/" + imagName;
                // Adds an empty placeholder so that the index in mImagName stays equal to the
                // index in list.
                mImagName.add("");
            } else {
                String imagName;
                if (!url.contains("http") && !url.contains("https")) {
                    // Each call gives a local image a new random 50-character name ending in
                    // ".png", with remotePath and a slash in front, so a second submit uploads the
                    // same file under a new name.
                    imagName = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                } else {
                    // A server URL keeps its text after the last "/", so ".../x/b.png" gives
                    // "b.png", which then gets remotePath in front.
                    String imagURl = url;
                    int a = imagURl.lastIndexOf("/");
                    imagName = imagURl.substring(a + 1);
                    imagName = remotePath + "/" + imagName;
                }
                mImagName.add(imagName);
                Log.e("mPhotoLisData1", mImagName.toJSONString());
                JSONObject o = new JSONObject();
                o.put("name", imagName);
                mImage.add(o);
                // The names are joined in the same way as in the video branch above.
                if (totalPic > 1) {
                    if (j == 0) {
                        mImageName += imagName;
                    } else {
                        mImageName += (";" + imagName);
                    }
                } else {
                    mImageName = imagName;
                }
            }
        }
        return mImageName;
    }

    /**
     * Branches on resultCode, the code the picker and preview screens return, and not on
     * requestCode. Each branch keeps "addPic" as the last entry only while the list holds fewer
     * than 8 items, and adjusts number to match.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // A single path comes back. With 7 photos and the marker, removing the marker leaves
            // 7, adding the path makes 8, so no marker is added back, and number becomes 8.
            case 101:
            case 102:
                String img_path = data.getStringExtra("path");
                mList.remove("addPic");
                mList.add(img_path);
                if (mList.size() < 8)
                    mList.add("addPic");
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            // The preview screen returns the path to delete; the entry is removed and the marker
            // re-appended, since the list is now below 8.
            case 103:
                String img_path11 = data.getStringExtra("path");
                for (int i = 0; i < mList.size(); i++) {
                    if (img_path11.equals(mList.get(i))) {
                        mList.remove(img_path11);
                    }
                }
                // The count drops by one for the deleted photo.
                number = number - 1;
                mList.remove("addPic");
                if (mList.size() < 8)
                    mList.add("addPic");
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 200: //多文件
                // 200 returns a list printed like "[/a/1.png, /a/2.png]". Splitting on ',' and
                // stripping brackets and surrounding spaces gives "/a/1.png" and "/a/2.png".
                String img_patg = data.getStringExtra("photo");
                System.out.println(img_patg);
                String img;
                // A comma means several paths, and number grows by their count. Without a comma
                // the extra holds one path, and only its brackets are stripped.
                if (img_patg != null & img_patg.contains(",")) {
                    String[] imgs = img_patg.split(",");
                    number = number + imgs.length;
                    for (int i = 0; i < imgs.length; i++) {
                        img = imgs[i];
                        if (img.contains("/ /")) {
                            img = img.replace("/ /", "/");
                        }
                        if (img.contains(" ")) {
                            img = img.trim();
                        }
                        if (img.contains("/ ")) {
                            img = img.replace("/ ", "");
                        }
                        if (img.contains("[")) {
                            img = img.replace("[", "");
                        }
                        if (img.contains("]")) {
                            img = img.replace("]", "");
                        }
                        mList.remove("addPic");
                        mList.add(img);
                        // The marker is put back after each path only while the list is below 8,
                        // so it always ends up last.
                        if (mList.size() < 8)
                            mList.add("addPic");
                    }
                } else {
                    img = data.getStringExtra("photo");
                    number = number + 1;
                    if (img.contains("[")) {
                        img = img.replace("[", "");
                    }
                    if (img.contains("]")) {
                        img = img.replace("]", "");
                    }
                    mList.remove("addPic");
                    mList.add(img);
                    if (mList.size() < 8)
                        mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps an EditText to an integer from 1 to 100. beforeTextChanged remembers the last
     * two-digit value, onTextChanged restores it when longer text fails the pattern, and
     * afterTextChanged clears non-numbers and values of 0 or less.
     */
    private void setTextWatcher(final EditText input) {
        input.addTextChangedListener(new TextWatcher() {
            private String outStr = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String edit = s.toString();
                // outStr changes only for two-digit values of 10 to 99. For example, "10" is saved
                // just before a third digit is typed.
                if (edit.matches("\\d\\d")) {
                    if (Integer.parseInt(edit) >= 10) {
                        outStr = edit;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String words = s.toString();
                if (TextUtils.isEmpty(words))
                    return;
                // Accepts 0 to 100 without leading zeros: "100" passes, while "101" and "05" fail.
                Pattern p = Pattern.compile("^(100|[1-9]\\d|\\d)$");
                Matcher m = p.matcher(words);
                if (m.find() || "".equals(words))
                    return;
                // "10" followed by a typed "1" gives "101", which fails and is three characters
                // long, so the text goes back to "10". Two-character failures such as "05" are not
                // reset here; they only get the toast.
                if (words.length() > 2) {
                    input.setText(outStr);
                    // The cursor goes back to the end of the restored value, which may be empty.
                    input.setSelection(outStr.length());
                }
                Toast.makeText(InvestigationMonitorDesertificationCollectionActivity.this, "请输入范围在1-100之间的整数", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void afterTextChanged(Editable s) {
                String words = s.toString();
                if (TextUtils.isEmpty(words))
                    return;
                // Text that is not a number, such as a lone "." or "-", is cleared here, before it
                // is parsed.
                if (!words.matches("[-+]?\\d+\\.?\\d*")) {
                    input.setText("");
                    Toast.makeText(InvestigationMonitorDesertificationCollectionActivity.this, "请输入范围在1-100之间的整数", Toast.LENGTH_SHORT).show();

                } else {

                    // "0" passes the pattern in onTextChanged, but it is cleared here because kk
                    // <= 0.
                    double kk = Double.parseDouble(s.toString());
                    if (kk <= 0) {
                        input.setText("");
                        Toast.makeText(InvestigationMonitorDesertificationCollectionActivity.this, "请输入范围在1-100之间的整数", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });
    }

    /**
     * On what 0 the submit succeeded: it shows a toast, returns result code 123 and finishes. On
     * what -1 it shows msg.obj as a toast, or a generic server-error toast when that text is
     * empty.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(InvestigationMonitorDesertificationCollectionActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    // The caller receives this list endpoint path in the "result" extra.
                    i.putExtra("result", "/api/monitor/getMonitorDesertList");
                    setResult(123, i);
                    finish();
                    break;
                // Carries the upload-failure text from upLoadVideo, or any other text sent with
                // what -1.
                case -1:
                    if (("" + msg.obj).equals(""))
                        Toast.makeText(InvestigationMonitorDesertificationCollectionActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(InvestigationMonitorDesertificationCollectionActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Back on a new record (type "0") opens a confirmation dialog: OK closes the screen and Cancel
     * only closes the dialog. For other types, back finishes at once. The back key is consumed by
     * returning true, and any other key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下BACK
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && keyCode == KeyEvent.KEYCODE_BACK) {
            if (type.equals("0")) {
                View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                // Dialog built by ViewUtils from the inflated layout; the window background is set
                // transparent so only the layout's own background shows.
                final Dialog dialogWindow = ViewUtils.getDialog(this, logOutView, false);
                dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
                TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
                TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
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
}
