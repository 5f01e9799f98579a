/*
 * Collects one soil survey record, with sample code, depth, four spinner choices, location and up
 * to eight media files, and submits it. Setup reads user and SFTP settings, builds the spinners
 * and gallery, and for type "1" fills the form from a passed record. The gallery list mList holds
 * local paths or server URLs, ending in an "addPic" sentinel while under eight entries; number
 * counts the real entries. On submit, combinationImg chooses a remote name per entry, then
 * upLoadVideo sends local files by SFTP on a background thread and, only if all succeed, posts the
 * form submission through MyHandler, which reports the outcome.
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
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen state lives in fields shared by the UI thread and the upload thread. The upload thread
 * gets snapshots of the lists and submit text, and reads host, port, credentials, remotePath, url
 * and mToken, which are set once in initFindView.
 */
public class InvestigationMonitorDesertSoilActivity extends BaseActivity {

    private RecyclerView rv_image_or_video;

    /**
     * Remote file names chosen by combinationImg, index-aligned with mList, so entry i of both
     * lists describes the same file; rebuilt on each submit.
     */
    private JSONArray mPhotoData = new JSONArray();
    private JSONObject mData = new JSONObject();
    /**
     * Gallery entries: local file paths, full server URLs for media already stored, and the
     * "addPic" sentinel kept last while there are fewer than eight entries. The adapter shows this
     * same array.
     */
    private JSONArray mList = new JSONArray();

    private EventAdapter mAdapter;
    /**
     * Number of real media entries in mList, sentinel excluded. It tells a list of size eight
     * holding seven items plus the sentinel apart from one holding eight items.
     */
    private int number = 0;

    /**
     * Captured once by getLocation during setup; a submit sends these values, not a fresh fix.
     */
    private double mLongitude = 0, mLatitude = 0;

    private String ftpName, psw;
    private String host, port, remotePath;
    private String userId, mToken, name;
    private String user_id;
    private EditText im_gf, im_glhp, im_xj, im_cbdd, im_height, im_dj, im_planname;
    private MySpinner sol3_sp, sol4_sp, sol5_sp, sol6_sp;
    private List sol3_sp_list, sol4_sp_list, sol5_sp_list, sol6_sp_list;
    private MyHandler myHandler;
    /**
     * JSON array text of the form record, built on submit and captured by upLoadVideo before its
     * thread starts.
     */
    private String mSubmitData = "";
    private String url;
    /**
     * Intent extra: "1" loads an existing record through assignmentData, "0" makes the back key
     * ask for confirmation first.
     */
    private String type = "0";

    /**
     * Empty for a new record, taken from the loaded record in edit mode, and sent with the form.
     */
    private String id = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_investigationmonitordesertmonitor_soil, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {

        // Read first because the end of this method and the back key handler both branch on it.
        type = getIntent().getStringExtra("type");

        mMenuTwoTV.setVisibility(View.GONE);

        mTitleTV.setText("新增土壤调查");

        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);


        // Bound to the thread that runs setup, so messages and runnables posted from the upload
        // thread run there and may touch views.
        myHandler = new MyHandler();
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "clientPwd");
        // Fixed remote directory, used as the SFTP upload target and as the prefix of every name
        // built by combinationImg.
        remotePath = "/spt/monitor/";
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        name = preferences.getString("name", "");
        // Server base address handed to NetworkUtils.sendMonitorDesert on submit.
        url = DefineDBTools.getUrl(this, "host");

        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sample code and sampling depth are required; if either is empty only a toast is
                // shown and nothing is sent.
                if (!(((EditText) findViewById(R.id.sol2)).getText() + "").equals("") && !(((EditText) findViewById(R.id.sol1)).getText() + "").equals("")) {
                    JSONObject object = new JSONObject();
                    object.put("sampleCode", ((EditText) findViewById(R.id.sol1)).getText() + "");
                    object.put("samplingDepth", ((EditText) findViewById(R.id.sol2)).getText() + "");


                    // Spinner values are taken as they stand; no selection check is made here.
                    object.put("soilTexture", sol3_sp.getvalue());
                    object.put("soilColor", sol4_sp.getvalue());
                    object.put("soilMoisture", sol5_sp.getvalue());
                    object.put("botanyContent", sol6_sp.getvalue());


                    object.put("montiorTaskId", getIntent().getStringExtra("montiorTaskId"));
                    object.put("sampleId", getIntent().getStringExtra("gridId"));
                    object.put("lat", mLatitude);
                    object.put("lon", mLongitude);
                    object.put("id", id);
                    // A fresh array is needed because combinationImg appends to it; reusing the
                    // old one would misalign its indices with mList on a second submit.
                    mPhotoData = new JSONArray();
                    // imgPath becomes the ;-joined remote names, and mPhotoData receives one name
                    // per entry at the same index as in mList.
                    object.put("imgPath", combinationImg(mList, number, mPhotoData));
                    object.put("investigatorId", user_id);
                    object.put("investigationType", "specieSo");
                    JSONArray array = new JSONArray();
                    array.add(object);

                    // The upload runs on its own thread, and the form data is sent from it once
                    // every local file has uploaded.
                    mSubmitData = array.toJSONString();
                    // The copy freezes the list, so photos added or removed during the upload do
                    // not shift the indices that pair it with mPhotoData.
                    upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);
                } else {
                    Toast.makeText(InvestigationMonitorDesertSoilActivity.this, "必选项不可为空", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // Spinners and gallery must exist before assignmentData, which sets spinner selections and
        // rebuilds the gallery.
        initMySpinner();
        initGallery();
        // Location is read only here, so the submitted coordinates are those known when the screen
        // opened.
        getLocation();
        if (type.equals("1")) {
            assignmentData();
        }


    }


    /**
     * Fills the four spinners with fixed option lists. The selection listeners do nothing, since
     * the chosen values are read straight from the spinners on submit.
     */
    private void initMySpinner() {

        sol3_sp = (MySpinner) findViewById(R.id.sol3_sp);
        sol3_sp_list = new ArrayList();
        sol3_sp_list.add("砂土");
        sol3_sp_list.add("砂壤土");
        sol3_sp_list.add("轻壤土");
        sol3_sp_list.add("重壤土");
        sol3_sp.setData(sol3_sp_list);
        sol3_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {


            }
        });


        sol4_sp = (MySpinner) findViewById(R.id.sol4_sp);
        sol4_sp_list = new ArrayList();
        sol4_sp_list.add("黑");
        sol4_sp_list.add("暗栗");
        sol4_sp_list.add("暗灰");
        sol4_sp_list.add("栗");
        sol4_sp_list.add("灰");
        sol4_sp_list.add("棕");
        sol4_sp_list.add("红棕");
        sol4_sp_list.add("黄棕");
        sol4_sp_list.add("浅棕");
        sol4_sp_list.add("红");
        sol4_sp_list.add("橙");
        sol4_sp_list.add("黄");
        sol4_sp_list.add("浅黄");
        sol4_sp_list.add("白");

        sol4_sp.setData(sol4_sp_list);
        sol4_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {


            }
        });


        sol5_sp = (MySpinner) findViewById(R.id.sol5_sp);
        sol5_sp_list = new ArrayList();
        sol5_sp_list.add("干");
        sol5_sp_list.add("潮");
        sol5_sp_list.add("湿");
        sol5_sp_list.add("重潮");
        sol5_sp_list.add("极潮");
        sol5_sp.setData(sol5_sp_list);
        sol5_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {


            }
        });


        sol6_sp = (MySpinner) findViewById(R.id.sol6_sp);
        sol6_sp_list = new ArrayList();
        sol6_sp_list.add("无根系");
        sol6_sp_list.add("少量");
        sol6_sp_list.add("中量");
        sol6_sp_list.add("多量");
        sol6_sp_list.add("根密集");
        sol6_sp.setData(sol6_sp_list);
        sol6_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {


            }
        });


    }

    /**
     * Edit or view mode: fills the form from the JSON record in the "mData" extra. Status "3"
     * makes it read-only by hiding the submit button and not adding the sentinel back.
     */
    private void assignmentData() {
        String status = getIntent().getStringExtra("status");
        if (status.equals("3")) {
            mTitleTV.setText("土壤调查");
            findViewById(R.id.eventbt).setVisibility(View.GONE);
        } else {
            mTitleTV.setText("修改土壤调查");
            ((Button) findViewById(R.id.eventbt)).setText("修改提交");
        }
        String mData = getIntent().getStringExtra("mData");
        try {

            // Any failure from here on stops the filling silently, leaving the remaining fields as
            // they were.
            JSONObject object = JSONObject.parseObject(mData);
            findViewById(R.id.habitat_characteristics_layout).setVisibility(View.VISIBLE);

            ((EditText) findViewById(R.id.habitat_type)).setText(object.getString("habitat"));
            ((EditText) findViewById(R.id.slope)).setText(object.getString("slopeDirection"));


            ((EditText) findViewById(R.id.sol1)).setText(object.getString("sampleCode"));
            ((EditText) findViewById(R.id.sol2)).setText(object.getString("samplingDepth"));
            sol3_sp.setSelectionbyString(object.getString("soilTexture"));
            sol4_sp.setSelectionbyString(object.getString("soilColor"));
            sol5_sp.setSelectionbyString(object.getString("soilMoisture"));
            sol6_sp.setSelectionbyString(object.getString("botanyContent"));


            // Kept so a later submit carries this record's id instead of an empty one.
            id = object.getString("id");

            String imgPath = object.getString("imgPath");
            if (!imgPath.equals("")) {
                // initGallery already added the sentinel; it is removed so the stored images come
                // first and the sentinel can be re-added last.
                mList.remove("addPic");
                // Stored paths are ;-separated and each gets the image server base from resources
                // in front. When that base contains "http", upLoadVideo skips these entries and
                // combinationImg keeps only their file names.
                String[] a = imgPath.split(";");
                for (int i = 0; i < a.length; i++) {
                    mList.add(getResources().getString(R.string.web_head_image_server_url) + a[i]);
                }
                // Counted before the sentinel is added back, so number equals the real entry
                // count. Example: imgPath "a.png;b.png" gives two entries and number 2, then the
                // sentinel makes the list size 3.
                number = mList.size();
                if (!status.equals("3") && mList.size() < 8) {
                    mList.add("addPic");
                }
                // Replaces the adapter built by initGallery with one over the same list; tapping
                // behaves the same way.
                mAdapter = new EventAdapter(this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {
                            Intent intent = new Intent(InvestigationMonitorDesertSoilActivity.this, SelectPhotoActivity.class);
                            // Size minus one is the count of real entries, because the sentinel
                            // sits last.
                            intent.putExtra("photoNumber", mList.size() - 1);
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else {
                            Intent intent = new Intent(InvestigationMonitorDesertSoilActivity.this, PreviewActivity.class);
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


        } catch (Exception e) {

        }

    }

    /**
     * Uploads local files on a background thread. Entries containing "http" are skipped. Failures
     * are logged and do not stop the loop, but the form data is then not sent.
     */
    private void upLoadVideo(final JSONArray mList, final int number, final JSONArray mPhotoData) {
        // Captured on the calling thread so a later submit cannot change what this upload sends.
        final String submitData = mSubmitData;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final int size;
                int successNum = 0;
                int localNum = 0;

                // Entries to process, sentinel excluded. Size 8 with number 7 means seven items
                // plus the sentinel, so 7; under 8 the last slot is the sentinel, so size minus
                // one (three photos plus sentinel gives 3); otherwise eight items and no sentinel.
                if (mList.size() == 8 && number == 7) {
                    size = 7;
                } else if (mList.size() < 8) {
                    size = mList.size() - 1;
                } else {
                    size = mList.size();
                }
                for (int i = 0; i < size; i++) {
                    try {
                        String url = mList.getString(i);

                        // remote files are already on the server
                        if (url.contains("http") || url.contains("https")) {
                            continue;
                        }
                        // Only local entries are counted, so a list of only server URLs gives 0 of
                        // 0 and still submits.
                        localNum++;
                        // Uploads the local path under the name combinationImg chose for the same
                        // index; video entries carry an empty name there.
                        boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mList.getString(i), mPhotoData.getString(i));
                        if (isUploadSuccess) {
                            successNum = successNum + 1;
                            // Only images are recorded in the local image table, under their local
                            // path and remote name.
                            if (!url.contains(".mp4")) {

                                File file = new File(url);
                                ImagesDBTools.addImageName(InvestigationMonitorDesertSoilActivity.this, url, mPhotoData.getString(i), "event");
                            }
                            Log.d("sjhksdhjkjkh", "yes");
                        } else {
                            Log.d("sjhksdhjkjkh", "no");
                        }

                    } catch (Exception e) {
                        // An exception counts as a failed local file, because localNum was already
                        // incremented for it.
                        Log.e("sjhksdhjkjkh", "upload failed: " + mList.getString(i), e);
                    }
                }
                // The form is sent only when every local upload succeeded; any shortfall shows a
                // failure toast instead.
                if (successNum == localNum) {
                    // Posted so the network call starts from the handler's thread; the handler is
                    // passed along to receive its reply.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.sendMonitorDesert(getResources().getString(R.string.control_pictures), getIntent().getStringExtra("gridId"), getIntent().getStringExtra("montiorTaskId"), getIntent().getStringExtra("taskType"), submitData, url, myHandler, mToken);
                        }
                    });
                } else {
                    // Message what -1 carries a text that MyHandler shows as a toast.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }

            }
        }).start();

    }

    /**
     * Prefers GPSService coordinates and falls back to LHLocationServices only when both GPS
     * values are exactly zero.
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
     * Starts the gallery with just the sentinel. Tapping it opens the photo picker with request
     * 100 and a maximum of eight; tapping an entry opens a preview with deletion enabled, request
     * 103.
     */
    private void initGallery() {
        mList.add("addPic");
        mAdapter = new EventAdapter(this, mList);


        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent intent = new Intent(InvestigationMonitorDesertSoilActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(InvestigationMonitorDesertSoilActivity.this, PreviewActivity.class);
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
        String photo_url = "";
        // Branches on resultCode, not requestCode: 101 and 102 bring one path, 200 one or several
        // picked photos, 103 a path deleted in the preview.
        switch (resultCode) {
            case 101:
            case 102:
                photo_url = data.getStringExtra("path");
                // Each add removes the sentinel, appends, then re-adds the sentinel while under
                // eight entries; adding the eighth leaves no sentinel, so the picker tile
                // disappears.
                mList.remove("addPic");
                mList.add(photo_url);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                ++number;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();

                break;
            case 200:
                photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                // Several picks arrive as one comma-separated, bracketed text. Example:
                // "[/a/1.jpg, /a/2.jpg]" splits into "[/a/1.jpg" and " /a/2.jpg]", and the
                // clean-up below turns them into "/a/1.jpg" and "/a/2.jpg".
                if (photo_url != null & photo_url.contains(",")) {
                    String[] imgs = photo_url.split(",");
                    String img_path = "";
                    // number grows by the count of picks before they are added to the list.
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
                    // A single pick may still carry list brackets, so only those are stripped.
                    String img_path = data.getStringExtra("photo");
                    ++number;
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
            case 103:
                photo_url = data.getStringExtra("path");

                // Removes the previewed entry by value; remove takes out the first equal element.
                for (int i = 0; i < mList.size(); i++) {
                    if (photo_url.equals(mList.get(i))) {


                        mList.remove(photo_url);
                    }
                }
                // number drops by one, and the sentinel is moved back to the end, restoring the
                // picker tile if the list had been full.
                --number;
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;

        }
    }

    /**
     * Builds the ;-joined remote names sent as imgPath and appends one name per processed entry to
     * mPhotoLisData, keeping its indices aligned with mPhotoList. The entry count follows the same
     * sentinel rule as upLoadVideo.
     */
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {

        JSONArray eventPics = new JSONArray();
        String pics = "";

        int size;
        if (mPhotoList.size() == 8 && number == 7) {
            size = number;
        } else if (mPhotoList.size() < 8) {
            size = mPhotoList.size() - 1;
        } else {
            size = mPhotoList.size();
        }


        for (int i = 0; i < size; i++) {
            String newImage;
            String url = mPhotoList.get(i).toString();
            // Videos keep their file name under remotePath and put an empty name into
            // mPhotoLisData, at the same index.
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                JSONObject newPic = new JSONObject();

                if (url.contains("http") || url.contains("https")) {
                    String imagURl = url;
                    int a = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(a + 1);
                    newImage = imagURl;

                    newPic.put("name", remotePath + "/" + imagURl);
                } else {
                    File file = new File(mPhotoList.get(i).toString());
                    newImage = file.getName();
                    newPic.put("name", remotePath + "/" + file.getName());
                }
                eventPics.add(newPic);


                // Above two list entries the names are joined with ";", the first without a
                // separator; with two or fewer entries at most one real entry exists, so it is
                // assigned directly.
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics = pics + remotePath + "/" + newImage;
                    } else {
                        pics = pics + ";" + remotePath + "/" + newImage;
                    }
                } else {
                    pics = remotePath + "/" + newImage;
                }
                mPhotoLisData.add("");

            } else {
                if (url.contains("http") || url.contains("https")) {
                    String imagURl = url;
                    int a = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(a + 1);
                    newImage = remotePath + "/" + imagURl;
                } else {
                    newImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                }
                mPhotoLisData.add(newImage);
                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());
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
        return pics;

    }


    /**
     * Acts only on a back key press: for a new record (type "0") a dialog asks before leaving,
     * otherwise the screen closes at once. Returns true for that key and false for any other
     * without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {

            if (type.equals("0")) {
                View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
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

                        // Confirming discards the unsent form by finishing the screen.
                        dialogWindow.dismiss();
                        InvestigationMonitorDesertSoilActivity.this.finish();
                    }
                });
                dialogWindow.show();
            } else {
                finish();
            }

            flag = true;
        }
        return flag;
    }

    /**
     * Runs on the thread it was created on. what 0 is treated as a successful submit and closes
     * the screen with a result; what -1 shows its text, or a generic server error toast when the
     * text is empty.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    Toast.makeText(InvestigationMonitorDesertSoilActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    i.putExtra("result", "/api/monitor/getMonitorDesertList");
                    // Result code 123 and the "result" extra are what the starting screen
                    // receives.
                    setResult(123, i);
                    finish();
                    break;
                case -1:
                    if (("" + msg.obj).equals("")) {
                        Toast.makeText(InvestigationMonitorDesertSoilActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InvestigationMonitorDesertSoilActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

        }
    }


}
