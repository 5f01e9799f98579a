/*
 * Collects one insect survey record, made of text fields, a life-stage choice, the current
 * coordinates and up to eight photos or videos, then uploads new local media over SFTP and sends
 * the record. The list mList is state that the gallery, the result handler, path assembly and the
 * upload all share: it holds local paths or server URLs, plus a trailing "addPic" entry while it
 * has fewer than eight items. On submit, combinationImg first fills a parallel array of remote
 * names and builds the imgPath string, and then upLoadVideo uploads by index on a background
 * thread. The record is posted through MyHandler only if every local file uploaded. With type "1"
 * the form is prefilled from a passed JSON record and may be read-only.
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
import com.britelin.spt.mobile.utils.MySpinnernew;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InvestigationMonitorInsectCollectionActivity extends BaseActivity {
    private MyHandler myHandler;
    /**
     * JSON text of the record to send, set on each submit just before the upload starts;
     * upLoadVideo copies it into a final local so the background thread sends the value from that
     * submit.
     */
    private String mSubmitData = "";
    private MySpinner habitatcharacteristics_sp;
    private EditText im_cbdd;
    private EditText im_gf;
    private EditText im_xj;
    private EditText im_dj;

    private String user_id;// 用户id
    private String mToken;
    private String name;
    private String url;


    /**
     * Remote names built by combinationImg, index-aligned with the first entries of mList;
     * upLoadVideo reads entry i as the target name for list entry i.
     */
    private JSONArray mPhotoData = new JSONArray();
    private JSONObject mData = new JSONObject();
    /**
     * Gallery items: local file paths, server URLs (containing "http") and the "addPic" sentinel,
     * which, when present, is kept as the last item.
     */
    private JSONArray mList = new JSONArray();

    /**
     * Count of real photos or videos, excluding "addPic"; it is used to decide whether an
     * eight-item list still ends with the sentinel.
     */
    private int number = 0;//记录照片的数量
    // 经、纬度
    private double mLongitude = 0, mLatitude = 0;
    /**
     * "0" means a new record and "1" means an existing record opened for viewing or editing; it is
     * read from the intent in initFindView and checked again on the back key.
     */
    private String type = "0";
    /**
     * Server id of the record being edited; it stays empty for a new record and is sent as-is in
     * the "id" field.
     */
    private String id = "";

    private String userId;
    private String ftpName;
    private String psw;
    private String remotePath;
    private String host;
    private String port;

    private EventAdapter mAdapter;
    private RecyclerView rv_image_or_video;
    private EditText im_planname;
    private EditText im_height;
    private EditText im_glhp;
    private MySpinnernew aii4;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_investigationmonitor_insectcollectiony, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        type = getIntent().getStringExtra("type");

        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增昆虫调查");
        rv_image_or_video = findViewById(R.id.rv_image_or_video);
        myHandler = new MyHandler();
        //获取用户信息
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "clientPwd");
        // The path in the earlier assignment is replaced here, so all remote names built in
        // combinationImg start from this fixed folder.
        remotePath = "/spt/monitor/";
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        name = preferences.getString("name", "");
        url = DefineDBTools.getUrl(this, "host");
        // The life-stage picker; its selected text is sent as "speciesYear", and assignmentData
        // selects the saved value by matching the same string.
        aii4=findViewById(R.id.aii4);
        List<String> mdataset = new ArrayList<>();
        mdataset.add("1-5龄");
        mdataset.add("拟蛹");
        mdataset.add("预蛹");
        mdataset.add("蛹期");
        mdataset.add("成虫");
        mdataset.add("不确定");
        aii4.setData(mdataset);
        aii4.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

            }
        });
        //点击事件提交
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first two fields are required; concatenating with "" turns each
                // Editable into a String so the emptiness check and the JSON values are plain
                // text.
                if ( !("" + ((EditText) findViewById(R.id.aii1)).getText()).equals("") &&
                        !("" + ((EditText) findViewById(R.id.aii2)).getText()).equals("")) {
                    JSONObject event = new JSONObject();
                    event.put("botanyName", "" + ((EditText) findViewById(R.id.aii1)).getText());
                    event.put("speciesNumber", "" + ((EditText) findViewById(R.id.aii2)).getText());
                    event.put("speciesHost", "" + ((EditText) findViewById(R.id.aii3)).getText());
                    event.put("speciesYear", "" + aii4.getvalue());
                    event.put("lat", mLatitude);
                    event.put("lon", mLongitude);
                    // Task and sample ids come straight from the launching intent; they are not
                    // validated here and may be null if the caller did not pass them.
                    event.put("montiorTaskId", getIntent().getStringExtra("montiorTaskId"));
                    event.put("sampleId",getIntent().getStringExtra("gridId"));
                    // A fresh array is needed before each submit, because combinationImg appends
                    // to it and an old array would shift the index alignment with mList.
                    mPhotoData = new JSONArray();
                    event.put("imgPath", combinationImg(mList, number, mPhotoData));
                    event.put("investigatorId", user_id);
                    event.put("id", id);
                    event.put("investigationType", "species");
                    JSONArray mListRoot = new JSONArray();
                    mListRoot.add(event);
                    // The upload runs on its own thread, and the record is sent from it once every
                    // local file has uploaded.
                    mSubmitData = mListRoot.toJSONString();
                    // A shallow copy of mList is passed, so photos added or removed while the
                    // thread runs do not change the list being uploaded; mPhotoData is passed as
                    // the array that combinationImg just filled.
                    upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);
                } else {
                    Toast.makeText(InvestigationMonitorInsectCollectionActivity.this, "必选项不可为空", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // initGallery must run before assignmentData, because assignmentData removes the "addPic"
        // item that initGallery adds and then rebuilds the list.
        initGallery();
        getLocation();
        // type comes from the intent; when it is "1", the form is filled from the passed record
        // after the empty gallery is set up.
        if (type.equals("1")) {
            assignmentData();
        }

    }

    /**
     * Fills the form from the JSON string in the "mData" extra. Status "3" hides the submit button
     * and leaves no "addPic" item, so the gallery is view-only. Any parse or lookup error is
     * swallowed, leaving whatever was filled in before it.
     */
    private void assignmentData() {
        String status = getIntent().getStringExtra("status");
        // 状态 3 只能查看，其他状态可修改
        if (status.equals("3")) {
            mTitleTV.setText("昆虫调查");
            findViewById(R.id.eventbt).setVisibility(View.GONE);
        } else {
            mTitleTV.setText("修改昆虫调查");
            ((Button) findViewById(R.id.eventbt)).setText("修改提交");
        }

        // This local shadows the field of the same name; only the intent string is parsed here.
        String mData = getIntent().getStringExtra("mData");
        try {
            JSONObject object = JSONObject.parseObject(mData);
            findViewById(R.id.habitat_characteristics_layout).setVisibility(View.VISIBLE);
            ((EditText) findViewById(R.id.habitat_type)).setText(object.getString("habitat"));
            ((EditText) findViewById(R.id.slope)).setText(object.getString("slopeDirection"));
            ((EditText) findViewById(R.id.aii1)).setText(object.getString("botanyName"));
            ((EditText) findViewById(R.id.aii2)).setText(object.getString("speciesNumber"));
            ((EditText) findViewById(R.id.aii3)).setText(object.getString("speciesHost"));
            aii4.setSelectionbyString(object.getString("speciesYear"));
            id = object.getString("id");
            String imgPath = object.getString("imgPath");
            // Saved paths are ";"-separated relative paths; each gets the image server prefix, so
            // for example "a.png;b.png" gives two URLs and number becomes 2.
            if (!imgPath.equals("")) {
                mList.remove("addPic");
                String[] s = imgPath.split(";");
                for (int i = 0; i < s.length; i++) {
                    mList.add(getResources().getString(R.string.web_head_image_server_url) + s[i]);

                }
                number = mList.size();
                // The sentinel is re-added only on editable screens with room left; for example, 8
                // saved images give a full list with no "addPic".
                if (!status.equals("3")) {
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                }
                // The adapter is rebuilt over the same mList with the same click handling as
                // initGallery, so both paths behave alike.
                mAdapter= new EventAdapter(this,mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {
                            Intent mIntent = new Intent(InvestigationMonitorInsectCollectionActivity.this, SelectPhotoActivity.class);
                            mIntent.putExtra("photoNumber", mList.size() - 1);
                            mIntent.putExtra("maxPhoto", 8);
                            startActivityForResult(mIntent, 100);
                        } else {
                            Intent mIntent = new Intent(InvestigationMonitorInsectCollectionActivity.this, PreviewActivity.class);
                            mIntent.putExtra("url", mList.get(position).toString());
                            mIntent.putExtra("isDelete", 1);
                            startActivityForResult(mIntent, 103);
                        }
                    }
                });
                rv_image_or_video.setAdapter(mAdapter);
                // Four columns per row; eight items fill exactly two rows.
                GridLayoutManager mLayoutManager = new GridLayoutManager(this,4);
                rv_image_or_video.setLayoutManager(mLayoutManager);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Uploads each local entry of listData on a background thread, using the remote name at the
     * same index in mPhotoData. Failures are logged, and the remaining entries are still sent, but
     * the record is sent only when every local entry has uploaded.
     */
    private void upLoadVideo(JSONArray listData, int photoNumber, JSONArray mPhotoData) {
        // Captured before the thread starts, so a later submit that overwrites mSubmitData cannot
        // change what this upload sends.
        final String upData = mSubmitData;
        Thread mgoTime = new Thread(new Runnable() {
            @Override
            public void run() {
                    // 上传成功数量
                    int UploadNum = 0;
                    int localNum = 0;
                    // 需要上传的数量
                    int EndNum = 0;
                    // Works out how many leading items are real media, using the same rules as
                    // combinationImg. Seven photos leave a list of eight that ends with "addPic",
                    // so the count is 7. A shorter list always ends with the sentinel, so it is
                    // size minus 1, for example 4 items give 3. Eight photos with no sentinel give
                    // 8.
                    if (listData.size() == 8 && photoNumber == 7) {
                        EndNum = 7;
                    } else if (listData.size() < 8) {
                        EndNum = listData.size() - 1;
                    } else {
                        EndNum = listData.size();
                    }
                for (int i = 0; i < EndNum; i++) {
                    try {
                        boolean bol;
                        String mPhotoListItem = listData.getString(i);
                        // Server URLs are already stored remotely, so they are skipped and not
                        // counted in localNum; only local files are uploaded.
                        if (mPhotoListItem.contains("http") || mPhotoListItem.contains("https")) {
                        } else {
                            localNum++;
                            // localNum is increased before the call, so an exception here, such as
                            // a non-numeric port, counts as a failed upload and later makes the
                            // totals differ.
                            bol = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, listData.getString(i), mPhotoData.getString(i));
                            if (bol == true) {
                                UploadNum++;
                                // Only non-video uploads are recorded in the image table, paired
                                // with their remote name under the "event" tag.
                                if (!mPhotoListItem.contains(".mp4")) {
                                    File f = new File(mPhotoListItem);
                                    ImagesDBTools.addImageName(InvestigationMonitorInsectCollectionActivity.this, mPhotoListItem, mPhotoData.getString(i), "event");
                                }
                                Log.d("sjhksdhjkjkh", "yes");
                            } else {
                                Log.d("sjhksdhjkjkh", "no");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("sjhksdhjkjkh", "upload failed: " + listData.getString(i), e);
                    }
                }
                // Success means every local file uploaded; with no local files, both counts are 0
                // and the record is still sent, with whatever imgPath combinationImg built.
                if (UploadNum == localNum) {
                    // myHandler was created on the main thread, so the send call and its later
                    // messages run there rather than on this worker thread.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 网络上传
                            NetworkUtils.sendMonitorInsect(getResources().getString(R.string.control_pictures), getIntent().getStringExtra("gridId"),
                                    getIntent().getStringExtra("montiorTaskId"),
                                    getIntent().getStringExtra("taskType"),upData, url, myHandler, mToken);
                        }
                    });
                } else {
                    // A single failed file stops the record from being sent; the message goes to
                    // case -1, which shows this text.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        });
        mgoTime.start();
    }

    //定位
    private void getLocation() {
        // Reads static coordinates once; later position changes are not picked up before submit.
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        // A reading of exactly 0,0 from GPSService is treated as no fix, and the other service's
        // values are used instead.
        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
        }
    }


    /**
     * Starts the gallery with only the "addPic" item and wires taps: the sentinel opens the
     * picker, any other item opens a preview that allows deletion.
     */
    private void initGallery() {
        mList.add("addPic");
        mAdapter= new EventAdapter(this,mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent mIntent = new Intent(InvestigationMonitorInsectCollectionActivity.this, SelectPhotoActivity.class);
                    // With the sentinel present, size minus 1 is the number of media already
                    // chosen; for example, ["a","b","addPic"] passes 2 against a maximum of 8.
                    mIntent.putExtra("photoNumber", mList.size() - 1);
                    mIntent.putExtra("maxPhoto", 8);
                    startActivityForResult(mIntent, 100);
                } else {
                    Intent mIntent = new Intent(InvestigationMonitorInsectCollectionActivity.this, PreviewActivity.class);
                    mIntent.putExtra("url", mList.get(position).toString());
                    mIntent.putExtra("isDelete", 1);
                    startActivityForResult(mIntent, 103);
                }
            }
        });

        rv_image_or_video.setAdapter(mAdapter);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this,4);
        rv_image_or_video.setLayoutManager(mLayoutManager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photo_url;
        // The switch uses resultCode, not requestCode, so the picker and preview screens tell this
        // screen what happened through their result codes.
        switch (resultCode) {
            case 101:
            case 102:
                // Codes 101 and 102 return one path. The sentinel is removed, the path appended,
                // and the sentinel appended again if the list is still under eight items, which
                // keeps "addPic" last.
                photo_url = data.getStringExtra("path");
                mList.remove("addPic");
                mList.add(photo_url);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number = number + 1;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:// 删除
                photo_url = data.getStringExtra("path");
                // Every entry equal to the returned path is removed, and number goes down by one
                // whether or not a match was found.
                for (int i = 0; i < mList.size(); i++) {
                    if (photo_url.equals(mList.get(i))) {
                        mList.remove(photo_url);
                    }
                }
                // The sentinel is removed and re-added so it stays last and returns once a full
                // list of eight drops below eight.
                number = number - 1;
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();

                break;
            case 200:
                photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                String img_path = "";
                // Code 200 returns either one path or a comma-separated list in bracketed form.
                // Each part is trimmed and stripped of brackets and stray "/ " pieces before it is
                // added.
                if (photo_url != null & photo_url.contains(",")) {
                    String[] imgs = photo_url.split(",");
                    // number grows by the number of parts at once, before they are added, and the
                    // eight-item cap only controls whether "addPic" is re-added.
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
                        // Each path goes in ahead of the sentinel, the same way a single picked
                        // photo does.
                        mList.remove("addPic");
                        mList.add(img_path);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
                    img_path = data.getStringExtra("photo");
                    number = number + 1;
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

    // 组装图片、视频的远程路径
    private String combinationImg(JSONArray mPhotoData, int photoNumber, JSONArray mmPhotoData) {
        // Builds the ";"-joined imgPath and, in the same order, appends one remote name per media
        // item to mmPhotoData. Only the first EndNum items are used, so "addPic" is never
        // included.
        JSONArray fileList = new JSONArray();
        String imgPathe = "";
        int EndNum = 0;
        // Same item-count rules as in upLoadVideo; the two must agree, or remote names and list
        // entries would be paired at different indexes.
        if (mPhotoData.size() == 8 && photoNumber == 7) {
            EndNum = photoNumber;
        } else if (mPhotoData.size() < 8) {
            EndNum = mPhotoData.size() - 1;
        } else {
            EndNum = mPhotoData.size();
        }
        for (int i = 0; i < EndNum; i++) {

            String mPhotoDataItem = mPhotoData.get(i).toString();
            // Videos keep their own file name instead of getting a random name, and their slot in
            // mmPhotoData is an empty string.
            if (mPhotoData.get(i).toString().contains(".mp4")) {
                // 视频做特别处理
                JSONObject videOBJ = new JSONObject();
                String videPath = "";
                if (mPhotoDataItem.contains("http") || mPhotoDataItem.contains("https")) {
                    // 网络地址
                    String videoURl = mPhotoDataItem;
                    int index = videoURl.lastIndexOf("/");
                    // For a server URL, only the text after the last "/" is kept and put under
                    // remotePath.
                    videoURl = videoURl.substring(index + 1);
                    videPath = videoURl;
                    videOBJ.put("name", remotePath + "/" + videoURl);
                } else {
                    File file = new File(mPhotoData.get(i).toString());
                    videOBJ.put("name", remotePath + "/" + file.getName());
                    videPath = file.getName();
                }
                fileList.add(videOBJ);
                // With more than two list items, names are joined with ";" and no leading
                // separator. With two or fewer, the list is one media item plus "addPic", so
                // imgPath is just that item's name.
                if (mPhotoData.size() > 2) {
                    if (i == 0) {
                        imgPathe = imgPathe + remotePath + "/" + videPath;
                    } else {
                        imgPathe = imgPathe + ";" + remotePath + "/" + videPath;
                    }
                } else {
                    imgPathe = remotePath + "/" + videPath;
                }
                // An empty entry keeps mmPhotoData aligned by index with mList, so image i still
                // lines up with list entry i.
                mmPhotoData.add("");
            } else {
                String newPicPath = "";

                if (mPhotoDataItem.contains("http") || mPhotoDataItem.contains("https")) {
                    String imagURl = mPhotoDataItem;
                    int index = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(index + 1);
                    newPicPath = remotePath + "/" + imagURl;
                } else {
                    // A local image gets a 50-character random name with a .png extension; the
                    // same name is later passed to the SFTP upload and to the image table.
                    newPicPath = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                }
                mmPhotoData.add(newPicPath);
                Log.e("mPhotoLisData1", mmPhotoData.toJSONString());
                // 组装照片路径
                JSONObject picEventOBJ = new JSONObject();
                picEventOBJ.put("name", newPicPath);
                fileList.add(picEventOBJ);
                if (mPhotoData.size() > 2) {
                    if (i == 0) {
                        imgPathe = imgPathe + newPicPath;
                    } else {
                        imgPathe = imgPathe + ";" + newPicPath;
                    }
                } else {
                    imgPathe = newPicPath;
                }
            }
        }
        return imgPathe;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back-key press is handled; every other key is left to the default handling by
        // returning false.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // Only a new record asks for confirmation before leaving, because its data exists only
            // on this screen; edit and view screens close at once.
            if (type.equals("0")) {
                View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                final Dialog dialogWindow = ViewUtils.getDialog(this, logOutView, false);
                dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView warringMessageTV = logOutView.findViewById(R.id.tv_warring_message);
                TextView cancelTV = logOutView.findViewById(R.id.tv_cancel);
                TextView okTV = logOutView.findViewById(R.id.tv_ok);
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

            return true; // 截获返回键
        }

        return false;
    }

    /**
     * Runs on the main thread and receives the outcome of the upload and send: what 0 means
     * success, what -1 means failure.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Returns result code 123 with an API path in "result" to the screen that started
                // this one, then closes.
                case 0:
                    Toast.makeText(InvestigationMonitorInsectCollectionActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    // 传自定义参数
                    i.putExtra("result", "/api/monitor/getMonitorInsectList");
                    // 设置返回码和返回携带的数据
                    setResult(123, i);

                    finish();
                    break;
                case -1:
                    // An empty message text falls back to a generic server-error toast; any other
                    // text, such as the upload failure message, is shown as given.
                    if (("" + msg.obj).equals("")) {
                        Toast.makeText(InvestigationMonitorInsectCollectionActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InvestigationMonitorInsectCollectionActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    }

}
