/*
 * Collects an insect sample record (species name, sample code, up to eight photos or videos and a
 * location) and submits it to the server. initFindView reads the user and SFTP settings, builds
 * the media grid and, when type is "1", fills the form from an existing record through
 * assignmentData. The media entries live in mList, which ends with an "addPic" placeholder tile
 * while it holds fewer than eight items, and number counts the real entries. On submit,
 * combinationImg picks a remote name for each entry, and upLoadVideo uploads local files over SFTP
 * on a worker thread. The worker then posts back to the main thread, which sends the record
 * through NetworkUtils, and MyHandler handles the server result.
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
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;

public class InvestigationMonitorInsectSampleActivity extends BaseActivity {

    /**
     * Grid that shows the thumbnails and the "addPic" tile, four per row.
     */
    private RecyclerView rv_image_or_video;

    private EventAdapter mAdapter;

    /**
     * Remote names kept in the same order as mList; combinationImg refills it on each submit, with
     * "" for each .mp4 entry.
     */
    private JSONArray mPhotoData = new JSONArray();
    /**
     * JSON array text of the record built on submit; upLoadVideo reads it before it starts its
     * thread.
     */
    private String mPendingRecord = "";
    private JSONObject mData = new JSONObject();
    /**
     * Local file paths or full server URLs, followed by the "addPic" placeholder whenever there
     * are fewer than eight entries.
     */
    private JSONArray mList = new JSONArray();
    /**
     * Count of real media entries; onActivityResult and assignmentData change it, and it is
     * compared with mList.size() to tell whether the last slot is the placeholder.
     */
    private int number=0;
    private double mLongitude = 0;
    private double mLatitude = 0;
    /**
     * Comes from the intent: "1" loads an existing record, and "0" makes Back ask for
     * confirmation.
     */
    private String  type="0";

    /**
     * SFTP and server settings used by the upload thread; id stays "" for a new sample and takes
     * the loaded record's id in edit mode.
     */
    private String host,port,ftpName,psw,remotePath,userId,name,mToken,user_id,url,id="";
    /**
     * Created on the main thread, so it runs there; it takes NetworkUtils results and the runnable
     * posted by the upload thread.
     */
    private MyHandler myHandler;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_investigationmonitorainsectsample, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {

        type=getIntent().getStringExtra("type");

        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增昆虫样本");
        rv_image_or_video=(RecyclerView)findViewById(R.id.rv_image_or_video) ;

        myHandler = new MyHandler();
        // User id, token and name fall back to "" when the "user_info" preferences lack them.
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");

        // port is later parsed with Integer.valueOf inside the upload thread; a value that does
        // not parse throws there, is caught, and counts as a failed upload.
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "clientPwd");
        // Remote file names are built as remotePath + "/" + name.
        remotePath = "/spt/monitor/";
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        name = preferences.getString("name", "");

        // Server base address handed to NetworkUtils.sendMonitorInsect.
        url= DefineDBTools.getUrl(this,"host");
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both species name and sample code must be non-empty; concatenating with "" turns
                // each Editable into a String.
                if(!("" +((EditText) findViewById(R.id.speciesName)).getText()).equals("")&&
                        !(""+((EditText) findViewById(R.id.sampleCode)).getText()).equals("")){

                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("name",""+((EditText) findViewById(R.id.speciesName)).getText());
                    jsonObject.put("sampleCode",""+((EditText) findViewById(R.id.sampleCode)).getText());
                    // mPhotoData is rebuilt from scratch so that its indices line up with mList
                    // again; combinationImg appends one entry per real item.
                    mPhotoData = new JSONArray();
                    // combinationImg has to run before upLoadVideo, because the remote names it
                    // stores in mPhotoData are the upload targets.
                    jsonObject.put("imgPath",combinationImg(mList,number,mPhotoData));
                    jsonObject.put("investigatorId",user_id);
                    jsonObject.put("investigationType","sample");
                    jsonObject.put("lat",mLatitude);
                    jsonObject.put("lon",mLongitude);
                    // Task and grid ids pass straight through from the intent; the grid id is
                    // stored as sampleId.
                    jsonObject.put("montiorTaskId",getIntent().getStringExtra("montiorTaskId"));
                    jsonObject.put("sampleId",getIntent().getStringExtra("gridId"));
                    jsonObject.put("id",id);
                    JSONArray array=new JSONArray();
                    array.add(jsonObject);

                    // The upload runs on its own thread, and the record is sent once every local
                    // file has been uploaded.
                    mPendingRecord = array.toJSONString();
                    // number is passed by value, so the thread works with the count as it stood
                    // when the user submitted.
                    upLoadVideo((JSONArray) mList.clone(),number,mPhotoData);
                }else{
                    Toast.makeText(InvestigationMonitorInsectSampleActivity.this,"必选项不可为空",Toast.LENGTH_SHORT).show();
                }
            }
        });
        initGallery();

        getLocation();

        if(type.equals("1")){
            assignmentData();
        }
    }

    /**
     * Fills the form in edit mode from the JSON in the "mData" extra. Status "3" makes the screen
     * view-only by hiding the submit button and leaving out the "addPic" tile. imgPath holds
     * ";"-separated server paths, and each gets the image server prefix: "a.png;b.png" becomes
     * [prefix+a.png, prefix+b.png, "addPic"] with number 2. Any exception inside the try, such as
     * a missing extra, is swallowed and the form stays partly filled.
     */
    private void assignmentData(){
        String status=getIntent().getStringExtra("status");
        if(status.equals("3")){
            mTitleTV.setText("昆虫样本");
            findViewById(R.id.eventbt).setVisibility(View.GONE);
         }else{
            mTitleTV.setText("修改昆虫样本");
            ((Button)findViewById(R.id.eventbt)).setText("修改提交");
         }
        String mData=getIntent().getStringExtra("mData");
        try{
            JSONObject jsonObject=JSONObject.parseObject(mData);
            ((EditText) findViewById(R.id.speciesName)).setText(jsonObject.getString("name"));
            ((EditText) findViewById(R.id.sampleCode)).setText(jsonObject.getString("sampleCode"));
            id=jsonObject.getString("id");
            String imgPath=jsonObject.getString("imgPath");
            if(!imgPath.equals("")){
                // The placeholder added by initGallery is removed first, so that it ends up last
                // again after the server images.
                mList.remove("addPic");
                String[] imgUrl=imgPath.split(";");
                for(int i=0;i<imgUrl.length;i++){
                    mList.add(getResources().getString(R.string.web_head_image_server_url)+imgUrl[i]);
                }
                number=mList.size();
                if(!status.equals("3")){
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }

                }

                // Replaces the adapter set up by initGallery so that the grid shows the loaded
                // images; the click handling is the same.
                mAdapter = new EventAdapter(InvestigationMonitorInsectSampleActivity.this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {//添加图片
                            Intent intent = new Intent(InvestigationMonitorInsectSampleActivity.this, SelectPhotoActivity.class);
                            // photoNumber is the count already chosen, which relies on the
                            // placeholder being the last entry.
                            intent.putExtra("photoNumber", mList.size() - 1);
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);

                        } else {//相片或视频
                            Intent intent = new Intent(InvestigationMonitorInsectSampleActivity.this, PreviewActivity.class);
                            intent.putExtra("url", mList.get(position).toString());
                            // Opens the preview with deletion allowed; a deletion returns result
                            // code 103.
                            intent.putExtra("isDelete", 1);
                            startActivityForResult(intent, 103);
                        }
                    }
                });
                rv_image_or_video.setAdapter(mAdapter);
                GridLayoutManager manager = new GridLayoutManager(this, 4);
                rv_image_or_video.setLayoutManager(manager);
                }
        }catch(Exception e){

        }

    }

    /**
     * Uploads each local file to SFTP under the remote name in mPhotoData and then, on the main
     * thread, either sends the captured record or shows a failure toast. The loop bound follows
     * the same rule as combinationImg: 3 photos plus "addPic" gives size 4, so 3 entries are
     * processed; 7 photos plus "addPic" gives size 8 with number 7, so 7 are processed; 8 real
     * entries give 8. Entries containing "http" already live on the server and are skipped.
     */
    private void  upLoadVideo(final JSONArray mList, final int number, final JSONArray mPhotoData){
        final String record = mPendingRecord;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum=0;
                boolean allUploaded = true;
                int sizeInde = 0;
                if (mList.size() == 8 && number == 7) {
                    sizeInde = 7;
                } else if (mList.size() < 8) {
                    sizeInde = mList.size() - 1 ;
                } else {
                    sizeInde = mList.size();
                }
                try{
                    for (int i = 0; i <sizeInde; i ++) { //所有上传图片
                       String url=mList.getString(i);
                        if(!url.contains("http")&&!url.contains("https")) {
                            // Sends the local path to the remote name that combinationImg chose at
                            // the same index; for a video that name is "".
                            boolean isSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port),
                                    ftpName, psw, remotePath, mList.getString(i),
                                    mPhotoData.getString(i));
                            // A failed upload keeps the record from being sent. successNum is
                            // counted but never reported.
                            if (isSuccess) {//上传成功
                                successNum++;

                                // Only uploaded images are recorded in ImagesDBTools, keyed by
                                // local path and remote name under "event".
                                if (url.contains(".mp4")) {

                                } else {
                                    File file = new File(url);
                                    ImagesDBTools.addImageName(InvestigationMonitorInsectSampleActivity.this, url, mPhotoData.getString(i), "event");
                                }
                                Log.d("sjhksdhjkjkh", "yes");
                            } else {
                                allUploaded = false;
                                Log.d("sjhksdhjkjkh", "no");
                            }
                        }

                    }
                }catch (Exception e){
                    // Any exception, such as a bad port or an index past the end of mPhotoData,
                    // blocks the record just like a failed upload.
                    allUploaded = false;
                }
                final boolean sendRecord = allUploaded;
                // Posted through myHandler so that the toast and the intent reads run on the main
                // thread; NetworkUtils reports its result back through the same handler.
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sendRecord) {
                            // Passes the gridId, montiorTaskId and taskType extras together with
                            // the record JSON, the server url and the token.
                            NetworkUtils.sendMonitorInsect(getResources().getString(R.string.control_pictures),getIntent().getStringExtra("gridId"),
                                    getIntent().getStringExtra("montiorTaskId"),getIntent().getStringExtra("taskType"),record,url,myHandler
                                    ,mToken);
                        } else {
                            Toast.makeText(InvestigationMonitorInsectSampleActivity.this, "图片或视频上传失败,数据未提交", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Reads coordinates once at creation and prefers GPSService; it falls back to
     * LHLocationServices only when both GPS values are exactly 0, and it keeps 0 if neither
     * service has a fix.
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
     * 初始化相册
     */
    private void initGallery() {
        // The gallery starts with only the placeholder, so the first tap opens SelectPhotoActivity
        // with photoNumber 0 and a limit of 8.
        mList.add("addPic");

        mAdapter = new EventAdapter(InvestigationMonitorInsectSampleActivity.this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {//添加图片
                    Intent intent = new Intent(InvestigationMonitorInsectSampleActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);

                } else {//相片或视频
                    Intent intent = new Intent(InvestigationMonitorInsectSampleActivity.this, PreviewActivity.class);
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
        switch (resultCode) {
            case 101:
            case 102:
                String photo_url = data.getStringExtra("path");

                mList.remove("addPic");
                mList.add(photo_url);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                // The list is handed back to the adapter and the grid redrawn so that the new tile
                // order shows.
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 200:
                String photo = data.getStringExtra("photo");
                System.out.println(photo);
                // A multi-pick result arrives as a list-like string, such as "[/a.png, /b.png]".
                // It is split on "," and stripped of brackets and surrounding spaces.
                if (photo!=null & photo.contains(",")) {
                    String[] imgs = photo.split(",");
                    // number grows by the count of pieces produced by the split.
                    number += imgs.length;
                    for (int i = 0; i < imgs.length; i++) {
                        String img = imgs[i];
                        // The cleanup steps run in order: for " /b.png]" the trim gives "/b.png]",
                        // and removing the bracket gives "/b.png".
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
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
                    // A single selection may still arrive wrapped, so "[/x.png]" becomes "/x.png".
                    String photo_url_3 = data.getStringExtra("photo");


                    number++;
                    if (photo_url_3.contains("[")) {
                        photo_url_3 = photo_url_3.replace("[", "");
                    }
                    if (photo_url_3.contains("]")) {
                        photo_url_3 = photo_url_3.replace("]", "");
                    }


                    mList.remove("addPic");
                    mList.add(photo_url_3);
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }

                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103://删除当前图片
                // Every entry equal to the returned path is removed, but number drops only by one.
                String delete_path = data.getStringExtra("path");
                for (int i = 0; i < mList.size(); i++) {
                    if (delete_path.equals(mList.get(i))) {
                        mList.remove(delete_path);
                    }
                }

                number--;
                // Once an item is gone from a full list of eight, the placeholder comes back at
                // the end.
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
        }

    }



    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData){
        JSONArray eventPics = new JSONArray();
        int sizeInde;
        String pics="";
        // Seven real entries plus the placeholder fill all eight slots, so only number entries are
        // real; below eight the last slot is the placeholder, and at eight otherwise all are real.
        if (mPhotoList.size() == 8 && number == 7) {
            sizeInde = number;
        } else if (mPhotoList.size() < 8) {

            sizeInde = mPhotoList.size() - 1 ;
        } else {
            sizeInde = mPhotoList.size();
        }

        for (int i = 0; i < sizeInde; i ++) {
            String url=mPhotoList.get(i).toString();
            if(mPhotoList.get(i).toString().contains(".mp4")){
                String files="";

                JSONObject head_picsItem = new JSONObject();
                if (!url.contains("http") && !url.contains("https")) {
                    File file = new File(mPhotoList.get(i).toString());
                    head_picsItem.put("name", remotePath + "/" + file.getName());
                    files = file.getName();
                } else {

                    //获取图片名
                    int a = url.lastIndexOf("/");
                    String imagURl = url.substring(a + 1);
                    head_picsItem.put("name", remotePath + "/" + imagURl);
                    files = imagURl;
                }

                eventPics.add(head_picsItem);
                // Size 2 or less means at most one real entry before the placeholder, so pics is
                // just that name; larger lists join the names with ";" by index.
                if(mPhotoList.size()>2){
                    if(i==0){

                        pics =pics+remotePath + "/" + files;
                    }else{
                        pics =pics+ ";" + remotePath + "/" + files;
                    }
                }else{
                    pics = remotePath + "/" + files;
                    }

                mPhotoLisData.add("");
            }else {
                String newUrl = "";
                if (!url.contains("http") && !url.contains("https")) {

                    // A random name gives each local image its own remote file; the same name is
                    // the upload target in upLoadVideo.
                    String newImg = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                    newUrl = newImg;
                } else {

                    //获取图片名
                    String imagURl=url;
                    int a=imagURl.lastIndexOf("/");
                    imagURl=imagURl.substring(a+1);

                    // A server image keeps its existing file name, so the record refers to the
                    // same remote file again.
                    newUrl = remotePath + "/" + imagURl;
                }
                mPhotoLisData.add(newUrl);
                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());
                JSONObject head_picsItem = new JSONObject();
                head_picsItem.put("name", newUrl);
                eventPics.add(head_picsItem);
                if(mPhotoList.size()>2){
                    if(i==0){

                        pics =pics + newUrl;
                    }else{
                        pics =pics+ ";" + newUrl;
                    }
                }else{
                    pics = newUrl;
                }
            }
        }
        return pics;
    }
    /**
     * Back on a new record (type "0") opens a dialog warning that the data is not saved: OK closes
     * the screen and Cancel only closes the dialog. For other types Back closes the screen at
     * once. Both cases return true to consume the key; other keys return false without calling
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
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
                    okTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogWindow.dismiss();
                            finish();
                        }
                    });
                    dialogWindow.show();
                    return true;

                }else{
                    finish();
                    return true;
                }
               }

        }
        return false;
    }

    /**
     * Handles the codes NetworkUtils sends: 0 shows success, returns result 123 with the list
     * endpoint in "result" and closes the screen. -1 shows msg.obj, or a generic server error when
     * its text is empty. Other codes are ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // 数据上传成功
                    Toast.makeText(InvestigationMonitorInsectSampleActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    i.putExtra("result", "/api/monitor/getMonitorInsectList");
                    setResult(123, i);
                    finish();
                    break;
                case -1:
                    if (("" + msg.obj).equals(""))
                        Toast.makeText(InvestigationMonitorInsectSampleActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(InvestigationMonitorInsectSampleActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }




}
