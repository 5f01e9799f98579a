/*
 * Screen for entering, viewing or editing one water-quality sample: it reads the text fields, the
 * terrain spinner, the device location and a grid of up to 8 photo tiles, and submits them as a
 * one-element JSON array. On submit, combinationImg first turns the tile list into the ";"-joined
 * imgPath and fills mPhotoData with one remote name per tile, in the same order as mList.
 * upLoadVideo then sends each local file over SFTP under that name on a worker thread. Only if
 * every local upload succeeds is the record posted through NetworkUtils, whose outcome MyHandler
 * shows on the main thread. mList, number and mPhotoData are shared by the gallery, the result
 * callbacks and the submit path, so each must keep the others' indexing intact.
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

/*
 水情 - 水质

 */
public class InvestigationMonitorHydrologyWaterActivity extends BaseActivity{
    private MySpinner habitatcharacteristics_sp;
    private EditText im_planname,im_cbdd,im_height,im_dj,im_glhp,im_xj,im_gf;
    /**
     * "0" marks a new sample and "1" an existing one loaded from the "mData" extra; initFindView
     * overwrites this from the intent, and onKeyDown asks for confirmation only when it is "0".
     */
    private String type ="0";
    /**
     * Empty for a new sample; assignmentData sets it from the loaded record, and it is sent back
     * as "id".
     */
    private String id = "";
    /**
     * SFTP connection settings read from DefineDBTools in initFindView; port is parsed with
     * Integer.valueOf on each upload.
     */
    private String ftpName,psw,host,port;
    private String remotePath;
    private EventAdapter mAdapter;
    /**
     * Remote file names, one per photo, at the same index as the matching entry of mList; rebuilt
     * from empty on each submit.
     */
    private JSONArray mPhotoData = new JSONArray() ;
    private JSONObject mData = new JSONObject();
    private RecyclerView rv_image_or_video;
    /**
     * Holds local file paths, server URLs and, while there are fewer than 8 entries, one trailing
     * "addPic" marker for the add tile.
     */
    private JSONArray mList = new JSONArray();//图片列表
    /**
     * Counts photos only, never the "addPic" tile; the upload code uses it to tell a full 8-photo
     * list from 7 photos plus the tile.
     */
    private int number = 0;//图片数量
    private String  user_id,mToken,name,url;
    private MyHandler myHandler;
    private String mSubmitData = "";
    private String userId;
    /**
     * Filled once by getLocation during initFindView, so the submitted position is the one known
     * when the screen opened.
     */
    private double mLongitude = 0.0f;//经度
    private double mLatitude = 0.0f;//纬度
    private MySpinnernew wt_3;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_investigationmonitor_hydrologywater,null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        type = getIntent().getStringExtra("type");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增水质样本");
        rv_image_or_video = (RecyclerView)findViewById(R.id.rv_image_or_video);
        myHandler = new MyHandler();
        SharedPreferences sharedPreferences = getSharedPreferences("user_info",Context.MODE_PRIVATE);
        user_id =sharedPreferences.getString("user_id","");
        mToken =sharedPreferences.getString("token","");
        host = DefineDBTools.getFTPUrl(this,"ip");
        port= DefineDBTools.getFTPUrl(this,"port");
        ftpName= DefineDBTools.getFTPUrl(this,"clientName");
        psw= DefineDBTools.getFTPUrl(this,"clientPwd");
        remotePath= DefineDBTools.getFTPUrl(this,"clientPwd");
        // Every remote name is built as remotePath + "/" + file name, so a photo a.png is recorded
        // as "/spt/monitor//a.png".
        remotePath="/spt/monitor/";
        userId = sharedPreferences.getString("user_id","");
        mToken =sharedPreferences.getString("token","");
        name= sharedPreferences.getString("name","");
        // Server host passed to NetworkUtils when the record is submitted.
        url = DefineDBTools.getUrl(this,"host");

        // Terrain picker; its current value is sent as "terrain", and assignmentData selects a
        // saved value by its text.
        wt_3 = (MySpinnernew) findViewById(R.id.wt_3);
        List<String>list1=new ArrayList<String>();
        list1.add("平原");
        list1.add("山丘");
        list1.add("高原");
        list1.add("山地");
        list1.add("盆地");
        wt_3.setData(list1);
        wt_3.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {

            }
        });

        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fields wt_1, wt_2 and wt_4 to wt_7 must be non-empty; wt_8 (concentration)
                // may be left blank. Prefixing "" turns each Editable into a String.
                if(!("" + ((EditText) findViewById(R.id.wt_1)).getText()).equals("") && !("" + ((EditText) findViewById(R.id.wt_2)).getText()).equals("")
                        && !("" + ((EditText) findViewById(R.id.wt_4)).getText()).equals("")&& !("" + ((EditText) findViewById(R.id.wt_5)).getText()).equals("")
                        && !("" + ((EditText) findViewById(R.id.wt_6)).getText()).equals("")&& !("" + ((EditText) findViewById(R.id.wt_7)).getText()).equals("")) {
                    JSONObject object = new JSONObject();
                    object.put("sampleCode", "" + ((EditText) findViewById(R.id.wt_1)).getText());
                    object.put("name", "" + ((EditText) findViewById(R.id.wt_2)).getText());
                    object.put("terrain",wt_3.getvalue());
                    object.put("turbidity", "" + ((EditText) findViewById(R.id.wt_4)).getText());
                    object.put("odor", "" + ((EditText) findViewById(R.id.wt_5)).getText());
                    object.put("visibleObject", "" + ((EditText) findViewById(R.id.wt_6)).getText());
                    object.put("color", "" + ((EditText) findViewById(R.id.wt_7)).getText());
                    object.put("concentration", "" + ((EditText) findViewById(R.id.wt_8)).getText());
                    object.put("lat", mLatitude);
                    object.put("lon", mLongitude);
                    object.put("montiorTaskId", getIntent().getStringExtra("montiorTaskId"));
                    object.put("sampleId", getIntent().getStringExtra("gridId"));
                    // Starting from an empty array matters because combinationImg appends to it,
                    // so its index i lines up with mList index i.
                    mPhotoData = new JSONArray();
                    // Besides returning the imgPath string, this call fills mPhotoData, which
                    // upLoadVideo reads as the remote name for each local file.
                    object.put("imgPath", combinationImg(mList, number, mPhotoData));
                    object.put("investigatorId", user_id);
                    object.put("id", id);
                    object.put("investigationType", "water");

                    JSONArray array = new JSONArray();
                    array.add(object);
                    // The uploads run on their own thread. The record is sent from it once every
                    // local file has uploaded.
                    mSubmitData = array.toJSONString();
                    // A copy of mList is handed over, so the worker thread reads a fixed list even
                    // if the gallery changes while the upload runs.
                    upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);

                }else{
                    Toast.makeText(InvestigationMonitorHydrologyWaterActivity.this,"必选项不可为空",Toast.LENGTH_SHORT).show();
                }
            }
        });



        // initGallery must run before assignmentData, which removes the "addPic" tile added here
        // and replaces the adapter.
        initGallery();

        getLocation();
        if(type.equals("1")){
            assignmentData();
        }
    }

    /**
     * Fills the form from the JSON in the "mData" extra. Status "0" makes the sample read-only:
     * the submit button is hidden, and with no images the picture area is hidden too. Any other
     * status shows the form for editing. Status "3" also gets no add tile. An exception part way
     * through leaves the fields set so far as they are.
     */
    private void assignmentData() {
        String mData = getIntent().getStringExtra("mData");
        try {
            JSONObject object = JSONObject.parseObject(mData);
            String status = object.getString("status");
            if(status.equals("0")){
                mTitleTV.setText("水质样本");
                findViewById(R.id.eventbt).setVisibility(View.GONE);
            }else{
                mTitleTV.setText("修改水质样本");
                ((Button)findViewById(R.id.eventbt)).setText("修改提交");
            }
            ((EditText)findViewById(R.id.wt_1)).setText(object.getString("sampleCode"));
            ((EditText)findViewById(R.id.wt_2)).setText(object.getString("name"));
            wt_3.setSelectionbyString(object.getString("terrain"));
            ((EditText)findViewById(R.id.wt_4)).setText(object.getString("turbidity"));
            ((EditText)findViewById(R.id.wt_5)).setText(object.getString("odor"));
            ((EditText)findViewById(R.id.wt_6)).setText(object.getString("visibleObject"));
            ((EditText)findViewById(R.id.wt_7)).setText(object.getString("color"));
            ((EditText)findViewById(R.id.wt_8)).setText(object.getString("concentration"));

            id = object.getString("id");
            String imgPath = object.getString("imgPath");
            // imgPath holds server-relative paths joined by ";"; each is prefixed with the
            // web_head_image_server_url string resource to make a displayable URL.
            if (!imgPath.equals("")) {
                mList.remove("addPic");
                String[] a = imgPath.split(";");
                for (int i = 0; i < a.length; i++) {
                    mList.add(getResources().getString(R.string.web_head_image_server_url) + a[i]);
                }
                // Taken before the tile is re-added, so it counts photos only.
                number = mList.size();
                if (!status.equals("3")) {
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                }
                // Replaces the adapter from initGallery, with the same tile click behaviour.
                mAdapter = new EventAdapter(this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {
                            Intent intent = new Intent(InvestigationMonitorHydrologyWaterActivity.this, SelectPhotoActivity.class);
                            // The add tile is always last, so size minus one is the number of
                            // photos already chosen.
                            intent.putExtra("photoNumber", mList.size() - 1);
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else {
                            Intent intent = new Intent(InvestigationMonitorHydrologyWaterActivity.this, PreviewActivity.class);
                            intent.putExtra("url", mList.get(position).toString());
                            intent.putExtra("isDelete", 1);
                            // Preview with deletion enabled. onActivityResult switches on the
                            // result code, not on these request codes, so result 103 is what
                            // removes the photo.
                            startActivityForResult(intent, 103);
                        }
                    }
                });
                rv_image_or_video.setAdapter(mAdapter);
                GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 4);
                rv_image_or_video.setLayoutManager(mGridLayoutManager);
            } else {
                if(status.equals("0")){
                    findViewById(R.id.picture_layout).setVisibility(View.GONE);
                    findViewById(R.id.rv_image_or_video).setVisibility(View.GONE);
                }

            }
        }catch (Exception e){
        }

    }
    //上传图片
    private void upLoadVideo(final JSONArray mList, final int number, final JSONArray mPhotoData) {
        // The payload is read once, when the call is made, so a later submit cannot change what
        // this thread sends.
        final String submitData = mSubmitData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // successNum is compared with localNum at the end; entries already on the server
                // count toward neither.
                int successNum = 0;
                int localNum = 0;
                    int countSize = 0;
                    // Works out how many leading entries of mList are real photos. Below 8 entries
                    // a trailing "addPic" tile is skipped: 3 photos plus the tile
                    // gives size 4 and count 3. At size 8 with number 7 the eighth entry is the
                    // tile, so the count is 7. Any other size-8 list is 8 photos with no tile.
                    if (mList.size() == 8 && number == 7) {
                        countSize = 7;
                    } else if (mList.size() < 8 && mList.contains("addPic")) {
                        countSize = mList.size() - 1;
                    } else {
                        countSize = mList.size();
                    }

                for (int i = 0; i < countSize; i++) {
                    try {
                        String url = mList.getString(i);
                        // Entries containing "http" are already on the server and are not uploaded
                        // again.
                        if (!(url.contains("http") || url.contains("https"))) {
                            localNum++;
                            // Uploads mList[i] into remotePath under mPhotoData[i], so this relies
                            // on combinationImg having filled mPhotoData at the same indices.
                            // Video entries carry an empty name there.
                            boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mList.getString(i), mPhotoData.getString(i));
                            if (isUploadSuccess) {
                                successNum++;
                                // Only non-video uploads are recorded through ImagesDBTools, under
                                // the tag "event".
                                if (!url.contains(".mp4")) {
                                    File f = new File(url);
                                    ImagesDBTools.addImageName(InvestigationMonitorHydrologyWaterActivity.this, url, mPhotoData.getString(i), "event");
                                }
                                Log.d("sjhksdhjkjkh", "yes");
                            } else {
                                Log.d("sjhksdhjkjkh", "no");
                            }
                        }
                    } catch (Exception e) {
                        // A thrown upload leaves successNum unchanged, so the record is not
                        // submitted and the failure message is shown instead.
                        Log.e("sjhksdhjkjkh", "upload failed: " + mList.getString(i), e);
                    }
                }
                // With no local files both counts are 0 and the record is sent at once. With 3
                // local files of which 2 upload, 2 != 3, and message -1 is sent.
                if (successNum == localNum) {
                    // Posted to myHandler, which was created on the main thread in initFindView,
                    // so the submit call starts there; myHandler is also passed along so the
                    // result can arrive as a message for MyHandler.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.sendMonitorHydrology(getResources().getString(R.string.control_pictures), getIntent().getStringExtra("gridId"), getIntent().getStringExtra("montiorTaskId"),getIntent().getStringExtra("taskType"), submitData, url, myHandler, mToken);
                        }
                    });
                } else {
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Prefers the GPSService fix and falls back to LHLocationServices only when both GPS
     * coordinates are exactly 0.0.
     */
    private void getLocation() {
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        if (GPSService.mlongitude == 0.0 && GPSService.mlatitude == 0.0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
        }
    }

    /**
     * Starts the gallery with the add tile only and shows it in a 4-column grid.
     */
    private void initGallery() {
        mList.add("addPic");
        mAdapter = new EventAdapter(this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent intent = new Intent(InvestigationMonitorHydrologyWaterActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(InvestigationMonitorHydrologyWaterActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });
        rv_image_or_video.setAdapter(mAdapter);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 4);
        rv_image_or_video.setLayoutManager(mGridLayoutManager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code set by the child screen: 101 and 102 return one "path",
        // 103 returns the path of a deleted photo, and 200 returns one or more paths in "photo".
        switch (resultCode) {
            case 101:
            case 102:
                String photo_url = data.getStringExtra("path");
                // The tile is taken off, the photo appended and the tile put back only while under
                // 8 entries. With 7 photos plus the tile, adding one gives 8 photos and no tile.
                mList.remove("addPic");
                mList.add(photo_url);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number = number + 1;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:
                String path = data.getStringExtra("path");
                // Removes the entry equal to the returned path; the tile is then moved back to the
                // end.
                for (int i = 0; i < mList.size(); i++) {
                    if (path.equals(mList.get(i))) {
                        mList.remove(path);
                    }
                }
                // The count drops by one for each deletion result, whether or not a matching entry
                // was found.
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
                // Several selected paths arrive as one bracketed, comma-separated text. "[/a.jpg,
                // /b.jpg]" splits into "[/a.jpg" and " /b.jpg]", which the steps below clean to
                // "/a.jpg" and "/b.jpg".
                if (photo_url != null & photo_url.contains(",")) {
                    String[] imgs = photo_url.split(",");
                    // Adds one to the count per returned path.
                    number += imgs.length;
                    for (int i = 0; i < imgs.length; i++) {
                        String img_path = imgs[i];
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

                        // Per path the tile is taken off and re-added, so it stays last and
                        // disappears once 8 entries are reached.
                        mList.remove("addPic");
                        mList.add(img_path);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
                    // A single path may still be wrapped in brackets, which are stripped before it
                    // is added.
                    photo_url = data.getStringExtra("photo");
                    number++;

                    if (photo_url.contains("[")) {
                        photo_url = photo_url.replace("[", "");
                    }
                    if (photo_url.contains("]")) {
                        photo_url = photo_url.replace("]", "");
                    }
                    mList.remove("addPic");
                    mList.add(photo_url);
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                }

                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
    //拼接图片
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {
        JSONArray eventPics = new JSONArray();
        String pics = "";
        int countSize = 0;
        // 8 entries with 7 photos means the eighth is the add tile, so it is left out.
        if (mPhotoList.size() == 8 && number == 7) {
            countSize = number;
        } else if (mPhotoList.size() < 8 && mPhotoList.contains("addPic")) {
            countSize = mPhotoList.size() - 1;
        } else {
            countSize = mPhotoList.size();
        }
        for (int i = 0; i < countSize; i++) {
            String name = "";
            String url = mPhotoList.get(i).toString();
            // Videos keep their own file name rather than a random one, and add an empty string to
            // mPhotoLisData so later indices stay aligned.
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                JSONObject newPic = new JSONObject();
                if (!(url.contains("http") || url.contains("https"))) {
                    File file = new File(mPhotoList.get(i).toString());
                    newPic.put("name", remotePath + "/" + file.getName());
                    name = file.getName();
                } else {
                    String imagURl = url;
                    int a = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(a + 1);
                    name = imagURl;
                    newPic.put("name", remotePath + "/" + imagURl);
                }
                eventPics.add(newPic);
                // The paths are joined with ";", the separator assignmentData splits on when a
                // saved sample is reopened. A single photo stands alone.
                if (countSize > 1) {
                    if (i == 0) {
                        pics += remotePath + "/" + name;
                    } else {
                        pics = pics + ";" + remotePath + "/" + name;
                    }
                } else {
                    pics = remotePath + "/" + name;
                }
                mPhotoLisData.add("");
            } else {

                String newImage = "";
                if (!(url.contains("http") || url.contains("https"))) {
                    // Because the name is new on each call, submitting again after a failure
                    // uploads the same local photo under a different name.
                    newImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";

                } else {
                    String imagURl = url;
                    int a = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(a + 1);
                    newImage = remotePath + "/" + imagURl;
                }

                // Appended in the loop order, so index i here matches index i of mPhotoList for
                // upLoadVideo.
                mPhotoLisData.add(newImage);

                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());
                JSONObject newPic = new JSONObject();
                newPic.put("name", newImage);
                eventPics.add(newPic);
                if (countSize > 1) {
                    if (i == 0) {
                        pics += newImage;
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
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (type.equals("0")) {
                View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                final Dialog dialogWindow = ViewUtils.getDialog(this, dialogView, false);
                dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView warringMessageTV = (TextView) dialogView.findViewById(R.id.tv_warring_message);
                TextView cancelTV = (TextView) dialogView.findViewById(R.id.tv_cancel);
                TextView okTV = (TextView) dialogView.findViewById(R.id.tv_ok);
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

    /**
     * Shows the submit outcome on the main thread: what 0 reports success and returns result code
     * 123 with the list API path under "result", then closes the screen. What -1 shows msg.obj as
     * the error text, or a generic server-error text when it is empty.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(InvestigationMonitorHydrologyWaterActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    i.putExtra("result","/api/monitor/getMonitorHydrologyList");
                    setResult(123, i);
                    finish();

                    break;
                case -1:
                    if (("" + msg.obj).equals("")){
                        Toast.makeText(InvestigationMonitorHydrologyWaterActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InvestigationMonitorHydrologyWaterActivity.this, ""+msg.obj, Toast.LENGTH_SHORT).show();
                    }
            }
        }
    }

}
