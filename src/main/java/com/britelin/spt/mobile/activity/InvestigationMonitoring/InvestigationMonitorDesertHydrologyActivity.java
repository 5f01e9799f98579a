/*
 * Lets a user create, edit or view a hydrology survey record: five measurement fields plus a grid
 * of photos or videos that shows an add tile while it holds fewer than eight entries. The gallery
 * list mList keeps the "addPic" tile last, and the counter number tracks the real items;
 * onActivityResult and assignmentData both keep these in step. On submit, combinationImg derives a
 * remote name for each real item into mPhotoData at the same index and builds a ";"-joined
 * imgPath. upLoadVideo then sends local files over SFTP on a background thread and, if every local
 * upload succeeds, posts the JSON record through NetworkUtils. MyHandler, which is also handed to
 * NetworkUtils, runs on the main thread and reports success or failure, finishing the screen on
 * success.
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

public class InvestigationMonitorDesertHydrologyActivity extends BaseActivity {
    /**
     * Remote file names for the gallery, index-aligned with mList; rebuilt by combinationImg on
     * each submit, with "" in the slot of each .mp4 entry.
     */
    private JSONArray mPhotoData = new JSONArray();
    private RecyclerView rv_image_or_video;
    private EventAdapter mAdapter;
    private JSONObject mData = new JSONObject();
    /**
     * Gallery entries: local paths, server URLs, and the "addPic" tile, which is kept last while
     * fewer than eight entries are present; a click on the tile opens the picker.
     */
    private JSONArray mList = new JSONArray();
    private EditText im_planname, im_height, im_cbdd, im_xj,im_dj,im_glhp,im_gf;
    private String user_id, mToken;
    private MyHandler myHandler;
    /**
     * JSON array text of the one-record payload; built on the submit click and captured by
     * upLoadVideo before its thread starts.
     */
    private String mSubmitData = "";
    private MySpinner habitatcharacteristics_sp;
    /**
     * Count of real (non-tile) gallery items; the upload loops use it to tell seven items plus the
     * tile apart from eight items.
     */
    private int number = 0;
    /**
     * Position sent with the record; read once by getLocation during setup, so 0.0 remains if
     * neither location service has a value.
     */
    private double mLongitude = 0.0, mLatitude = 0.0;
    private String host;
    private String ftpName;
    private String psw;
    private String port;
    private String url;
    private String name;
    /**
     * Remote SFTP directory, also the prefix of every name built by combinationImg.
     */
    private String remotePath;
    private String userId;
    /**
     * "1" loads an existing record through assignmentData; "0" makes the back key ask before
     * discarding the form.
     */
    private  String type = "0";
    /**
     * Record id read from the loaded JSON; stays empty for a new record and is sent as the "id"
     * field.
     */
    private  String  id = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_investigationmonitor_hydrology, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // Read first because assignmentData and onKeyDown both branch on it.
        type = getIntent().getStringExtra("type");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增水文调查");
        rv_image_or_video = (RecyclerView)findViewById(R.id.rv_image_or_video);
        // Created here on the main thread, so its messages and posted runnables run on the UI
        // thread; the upload worker relies on that for its toasts and for the network call.
        myHandler = new InvestigationMonitorDesertHydrologyActivity.MyHandler();
        SharedPreferences preferences = this.getSharedPreferences("user_info", MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "clientPwd");
        // Fixed directory used both as the SFTP target and as the prefix of the names written into
        // imgPath.
        remotePath = "/spt/monitor/";
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        name = preferences.getString("name", "");
        url = DefineDBTools.getUrl(this, "host");
        findViewById(R.id.dj_layout).setVisibility(View.GONE);
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the single record from the form fields, the intent's task and grid ids
                // and the location snapshot; each field is sent as the text typed, empty text
                // included.
                JSONObject jsonData = new JSONObject();
                        jsonData.put("netFlow", "" + ((EditText) findViewById(R.id.aih_jll)).getText());
                        jsonData.put("sediment", ""+((EditText) findViewById(R.id.aih_hsl)).getText());
                        jsonData.put("freezing", "" + ((EditText) findViewById(R.id.aih_ls)).getText());
                        jsonData.put("currentSpeed", "" + ((EditText) findViewById(R.id.im_xsl)).getText());
                        jsonData.put("waterLevel", ""+((EditText) findViewById(R.id.aih_sw)).getText());
                        jsonData.put("montiorTaskId", getIntent().getStringExtra("montiorTaskId"));
                        jsonData.put("sampleId", getIntent().getStringExtra("gridId"));
                        jsonData.put("lat", mLatitude);
                        jsonData.put("lon", mLongitude);
                        // Reset because combinationImg appends to it; a second tap would otherwise
                        // leave names from the first tap at the indexes the uploader reads.
                        mPhotoData = new JSONArray();
                        // imgPath is the ";"-joined remote names, e.g. two local photos give
                        // "<remotePath>/<50 random chars>.png;<remotePath>/<50 random chars>.png".
                        jsonData.put("imgPath", combinationImg(mList, number, mPhotoData));
                        jsonData.put("investigatorId", user_id);
                        jsonData.put("investigationType", "specieWa");
                        jsonData.put("id", id);
                        JSONArray array = new JSONArray();
                        array.add(jsonData);
                // Serialized now so the worker thread sends exactly this text.
                mSubmitData = array.toJSONString();
                // Passes a copy of mList so gallery edits made while the upload runs do not shift
                // the indexes matched against mPhotoData.
                upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);
            }
        });
        // initGallery runs before assignmentData so the tile and adapter exist; assignmentData
        // replaces them only when the loaded record has images.
        initGallery();
        getLocation();
        if(type.equals("1")){
            assignmentData();
        }
    }

    /**
     * Fills the form from the JSON in the "mData" extra. Status "3" makes it read-only: the submit
     * button is hidden and no add tile follows loaded images; any other status relabels the button
     * for a resubmission.
     */
    private void assignmentData(){

        String status = getIntent().getStringExtra("status");
        if(status.equals("3")){
            mTitleTV.setText("水文调查");
            findViewById(R.id.eventbt).setVisibility(View.GONE);
        }else{
            mTitleTV.setText("修改水文调查");
            ((Button)findViewById(R.id.eventbt)).setText("修改提交");
        }
        String mData = getIntent().getStringExtra("mData");
        // An exception from parsing or from a missing key stops filling at that point and leaves
        // the rest of the form as it was.
        try{
            JSONObject object = JSONObject.parseObject(mData);
            findViewById(R.id.habitat_characteristics_layout).setVisibility(View.VISIBLE);
            ((EditText)findViewById(R.id.habitat_type)).setText(object.getString("habitat"));
            ((EditText)findViewById(R.id.slope)).setText(object.getString("slopeDirection"));
            ((EditText)findViewById(R.id.aih_jll)).setText(object.getString("netFlow"));
            ((EditText)findViewById(R.id.aih_hsl)).setText(object.getString("sediment"));
            ((EditText)findViewById(R.id.aih_ls)).setText(object.getString("freezing"));
            ((EditText)findViewById(R.id.im_xsl)).setText(object.getString("currentSpeed"));
            ((EditText)findViewById(R.id.aih_sw)).setText(object.getString("waterLevel"));
            id = object.getString("id");
            String imgPath = object.getString("imgPath");
            // imgPath holds ";"-separated server-relative paths; each is prefixed with the image
            // server base so it becomes a URL, which the uploader skips and combinationImg reduces
            // to its last path segment.
            if(!imgPath.equals("")){
                mList.remove("addPic");
                String str[] = imgPath.split(";");
                for (int i=0;i<str.length;i++){
                    mList.add(getResources().getString(R.string.web_head_image_server_url)+str[i]);
                }
                // number counts only the loaded items, taken before the tile is re-added; e.g. 3
                // paths give number 3 and, when editable, a list of 4.
                number = mList.size();
                if(!status.equals("3")&&mList.size()<8){
                    mList.add("addPic");
                }
                // The adapter is rebuilt over the same mList with the same click behaviour as
                // initGallery.
                mAdapter = new EventAdapter(this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {
                            Intent intent_in = new Intent(InvestigationMonitorDesertHydrologyActivity.this, SelectPhotoActivity.class);
                            intent_in.putExtra("photoNumber", mList.size() - 1);
                            intent_in.putExtra("maxPhoto", 8);
                            startActivityForResult(intent_in, 100);
                        } else {
                            Intent intent = new Intent(InvestigationMonitorDesertHydrologyActivity.this, PreviewActivity.class);
                            intent.putExtra("url", mList.get(position).toString());
                            intent.putExtra("isDelete", 1);
                            startActivityForResult(intent, 103);
                        }
                    }
                });
                rv_image_or_video.setAdapter(mAdapter);
                GridLayoutManager gm = new GridLayoutManager(this, 4);
                rv_image_or_video.setLayoutManager(gm);
            }

        }catch (Exception e){

        }


    }


    /**
     * Uploads each local entry of mList over SFTP on a background thread, using the remote name
     * stored at the same index in mPhotoData. The record is sent once every local item has
     * uploaded; an exception is logged for that item while the remaining items are still uploaded.
     */
    private void upLoadVideo(final JSONArray mList, final int number, final JSONArray mPhotoData){
        // Captured on the main thread before the worker starts.
        final String submitData = mSubmitData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum = 0;
                int localNum = 0;
                    // Number of real entries, excluding a trailing "addPic": seven items plus the
                    // tile (size 8, number 7) give 7, a list under 8 gives size − 1, and eight
                    // items give 8; combinationImg applies the same rule, so the indexes line up.
                    int countSize;
                    if (mList.size() == 8 && number == 7) {
                        countSize = 7;
                    } else if (mList.size() < 8) {
                        countSize = mList.size() - 1;
                    } else {countSize = mList.size();}
                for (int i =0;i<countSize;i++){
                    try {
                        String url = mList.getString(i);
                        // Only entries without "http" count as local files; server URLs from a
                        // loaded record are neither uploaded nor counted.
                        if(!(url.contains("http")||url.contains("https"))){
                            localNum++;
                            // Integer.valueOf throws on a non-numeric port; the catch then leaves
                            // localNum ahead of successNum, so the whole submit is reported as
                            // failed.
                            boolean isUploadSuccess = SftpUtils.connectSFTP(host,Integer.valueOf(port),
                                    ftpName, psw, remotePath,mList.getString(i), mPhotoData.getString(i));
                            if (isUploadSuccess) {
                                successNum++;
                                // Successful image uploads are recorded locally under their remote
                                // name with the "event" tag; videos are not.
                                if(!url.contains(".mp4")){
                                    File FileData = new File(url);
                                    ImagesDBTools.addImageName(InvestigationMonitorDesertHydrologyActivity.this, url, mPhotoData.getString(i), "event");
                                }
                                Log.d("sjhksdhjkjkh","yes");
                            } else {
                                Log.d("sjhksdhjkjkh","no");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("sjhksdhjkjkh", "upload failed: " + mList.getString(i), e);
                    }
                }
                // Every local upload must succeed; with no local items (0 == 0), e.g. an edit that
                // keeps only server images, the record is sent straight away.
                if (successNum == localNum) {
                    // Runs the send on the main thread through myHandler, which also receives its
                    // outcome.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.sendMonitorDesert(getResources().getString(R.string.control_pictures), getIntent().getStringExtra("gridId"), getIntent().getStringExtra("montiorTaskId"), getIntent().getStringExtra("taskType"), submitData, url, myHandler, mToken);
                        }
                    });
                } else {
                    // Message -1 carrying text makes MyHandler show that text as a toast.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 定位处理
     */
    private void getLocation() {//获取建点位置信息
        // GPS coordinates are used unless both are exactly 0; in that case the LHLocationServices
        // values are taken instead, and these may also be 0.
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        if(GPSService.mlongitude==0&&GPSService.mlatitude==0){
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
        }
    }
    /**
     * Seeds the gallery with only the add tile. A tap on the tile opens SelectPhotoActivity with
     * the current item count (size − 1, excluding the tile) and a maximum of 8 under request 100;
     * a tap on any other entry opens PreviewActivity with delete allowed under request 103.
     */
    private void initGallery() {
        mList.add("addPic");
        mAdapter = new EventAdapter(this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent intent_in = new Intent(InvestigationMonitorDesertHydrologyActivity.this, SelectPhotoActivity.class);
                    intent_in.putExtra("photoNumber", mList.size() - 1);
                    intent_in.putExtra("maxPhoto", 8);
                    startActivityForResult(intent_in, 100);
                } else {
                    Intent intent = new Intent(InvestigationMonitorDesertHydrologyActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });
        rv_image_or_video.setAdapter(mAdapter);
        GridLayoutManager gm = new GridLayoutManager(this, 4);
        rv_image_or_video.setLayoutManager(gm);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photo_url;
        // Branches on resultCode, not requestCode: 101 and 102 return one "path", 103 returns a
        // path deleted in preview, and 200 returns the picker's "photo" value.
        switch (resultCode) {
            case 101:
                //拍照返回来的路径
            case 102:
                //然后是图库的
                photo_url = data.getStringExtra("path");//获取路径
                // Each add removes the tile, appends the new entry and re-adds the tile only while
                // under eight, keeping it last; e.g. 7 photos plus the tile become 8 photos with
                // no tile.
                number += 1;
                mList.remove("addPic");

                mList.add(photo_url);//把路径放入集合
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:
                photo_url = data.getStringExtra("path");//获取路径
                // Every entry equal to the returned path is removed; number is then decremented
                // once and the tile is moved back to the end.
                for(int i=0;i<mList.size();i++){
                    if(photo_url.equals(mList.get(i))){
                        mList.remove(photo_url);
                    }
                }
                number --;
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 200:
                photo_url = data.getStringExtra("photo");//获取路径
                System.out.println(photo_url);
                String img_path;
                // A comma means several paths in bracketed list form; e.g. "[/a.jpg, /b.jpg]"
                // splits into "[/a.jpg" and " /b.jpg", which the cleanup below turns into "/a.jpg"
                // and "/b.jpg".
                if (photo_url!=null & photo_url.contains(",")) {
                    String[] imgs = photo_url.split(",");
                    // number grows by the count of split parts before any of them is added.
                    number += imgs.length;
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
                    // A single path may still carry brackets, e.g. "[/a.jpg]" becomes "/a.jpg".
                    img_path = data.getStringExtra("photo");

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
            default:
                break;
        }
    }

    /**
     * 图片拼接
     *
     * @param number     上传图片的张数
     */
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {
        // Builds the remote name for each real entry, appends it to mPhotoLisData at the matching
        // index, and returns the names joined by ";".
        String pics = "";
        JSONArray event_pics = new JSONArray();
        int countSize;
        // Same count rule as upLoadVideo; here number itself is used for the seven-plus-tile case.
        if (mPhotoList.size() == 8 && number == 7) {
            countSize = number;
        } else if (mPhotoList.size() < 8) {
            countSize = mPhotoList.size() - 1;
        } else {
            countSize = mPhotoList.size();
        }
        for (int i = 0; i < countSize; i++) {
            String imag_url = mPhotoList.get(i).toString();
            String new_image = "";
            // .mp4 entries keep their own file name (local) or their last URL segment (server);
            // their slot in mPhotoLisData is "", which keeps later indexes aligned.
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                JSONObject jsonData = new JSONObject();
                String imag_name = "";
                if (!(imag_url.contains("http") || imag_url.contains("https"))) {
                    File FileData = new File(mPhotoList.get(i).toString());
                    imag_name = FileData.getName();
                    jsonData.put("name", remotePath + "/" + imag_name);
                } else {
                    int xiexianLastCharIndex = imag_url.lastIndexOf("/");
                    imag_url = imag_url.substring(xiexianLastCharIndex + 1);
                    imag_name = imag_url;
                    jsonData.put("name", remotePath + "/" + imag_url);
                }
                event_pics.add(jsonData);
                // With more than two entries the names are joined with ";" starting from index 0;
                // with two or fewer there is at most one real entry, so pics is simply that name.
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics += (remotePath + "/" + imag_name);
                    } else {
                        pics += (";" + remotePath + "/" + imag_name);
                    }
                } else {
                    pics = remotePath + "/" + imag_name;
                }
                mPhotoLisData.add("");
            } else {
                // A local image gets a fresh 50-character random name ending in .png; a server
                // image keeps its last path segment, e.g. ".../x/abc.jpg" becomes
                // "<remotePath>/abc.jpg".
                if (!(imag_url.contains("http") || imag_url.contains("https"))) {
                    new_image = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                } else {
                    int xiexianLastCharIndex = imag_url.lastIndexOf("/");
                    imag_url = imag_url.substring(xiexianLastCharIndex + 1);
                    new_image = remotePath + "/" + imag_url;
                }

                mPhotoLisData.add(new_image);
                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());
                JSONObject jsonData = new JSONObject();
                jsonData.put("name", new_image);
                event_pics.add(jsonData);
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics += new_image;
                    } else {
                        pics += (";" + new_image);
                    }
                } else {
                    pics = new_image;
                }
            }
        }
        return pics;
    }

    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed: a new record (type "0") asks for confirmation in a dialog
        // before finishing, while other types finish at once.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {//监听手机上的返回键
            if(type.equals("0")){
                View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                final Dialog dialogWindow = ViewUtils.getDialog(this, logOutView, false);
                dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
                TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
                TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
                warringMessageTV.setText("您的信息未保存上传");
                cancelTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWindow.dismiss();
                    }
                });
                // Only the OK choice discards the form; cancel leaves the screen open.
                okTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWindow.dismiss();
                        finish();
                    }
                });
                dialogWindow.show();
            }else {
                finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Receives outcomes on the main thread: what 0 means success, and what -1 means failure with
     * optional text in obj.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://提交成功
                    Toast.makeText(InvestigationMonitorDesertHydrologyActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    // Result code 123 with this "result" path is returned to the caller, then the
                    // screen closes.
                    Intent i = new Intent();
                    i.putExtra("result", "/api/monitor/getMonitorDesertList");
                        setResult(123, i);
                    finish();
                    break;
                case -1:
                    // An obj whose text is empty falls back to a generic server-error toast.
                    if (("" + msg.obj).equals("")) {
                        Toast.makeText(InvestigationMonitorDesertHydrologyActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InvestigationMonitorDesertHydrologyActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
