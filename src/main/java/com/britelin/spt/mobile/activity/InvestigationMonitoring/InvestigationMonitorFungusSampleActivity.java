/*
 * Screen for adding, editing or viewing one fungus sample record of a monitoring task. At start it
 * reads user and SFTP settings and requests the task's fungus list. MyHandler case 11 fills the
 * spinner from that list. It also reads the current location once. Photos live in mList, which
 * ends with an "addPic" tile while it holds fewer than 8 entries, and number counts the real
 * photos; onActivityResult keeps both in step. Submitting builds the record JSON, with
 * combinationImg choosing remote file names. upLoadVideo then sends local files over SFTP on a
 * worker thread and posts the record, and MyHandler reports the outcome and finishes with result
 * 123.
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
import java.util.ArrayList;
import java.util.List;

public class InvestigationMonitorFungusSampleActivity extends BaseActivity{
    private RecyclerView         rv_image_or_video;
    private EventAdapter mAdapter;
    /**
     * Remote names filled by combinationImg, one per counted mList index, so upLoadVideo can pair
     * local entry i with remote name i; reset on every submit.
     */
    private JSONArray mPhotoData = new JSONArray();
    private JSONObject mData = new JSONObject();
    /**
     * Gallery entries shared with the adapter: local paths and server URLs, followed by the
     * "addPic" tile marker while there are fewer than 8 entries.
     */
    private JSONArray mList = new JSONArray();
    /**
     * Count of real photos; lets combinationImg and upLoadVideo tell whether an 8-entry list still
     * ends with the marker. Example: 7 photos plus marker gives size 8 and number 7.
     */
    private int                  number = 0;

    // 位置
    private double mLongitude = 0f;
    /**
     * Stays 0 until getLocation runs; sent as lat and lon in the record.
     */
    private double mLatitude  = 0f;
    private List mHistoryList = new ArrayList();
    private MyHandler            myHandler;
    /**
     * JSON array text of the record, built in the submit click and captured by upLoadVideo before
     * its thread starts.
     */
    private String               mSubmitData = "";
    private String               user_id;
    private String               mToken;
    private MySpinnernew saif3;
    private String               name;
    private String               port;
    private String ftpName;
    private String               psw;
    private String host;
    private String               remotePath;
    private String userId;
    /**
     * fungusId values in the same order as the spinner labels, so a spinner position maps directly
     * to an id.
     */
    private List<String> idlsit=new ArrayList<String>();
    private String               url;
    /**
     * fungusId chosen in the spinner; stays "" until the list reply sets it.
     */
    private String               shujuid="";
    /**
     * Replaced by the "type" extra: "1" loads a passed record through assignmentData, "0" makes
     * the back key ask before leaving.
     */
    private String type="0";
    /**
     * Record id sent with the submit; empty for a new record, taken from the passed record when
     * editing.
     */
    private String id="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_investigationmonitorfungussample, null);
        return view;
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
         type=getIntent().getStringExtra("type");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增真菌样本");
        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        myHandler = new MyHandler();
        SharedPreferences mPreference = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = mPreference.getString("user_id", "");
        mToken = mPreference.getString("token", "");
        // Connection values read here are used later by upLoadVideo on its worker thread.
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "clientPwd");
        // Directory put in front of every remote name that combinationImg builds.
        remotePath = "/spt/monitor/";
        userId = mPreference.getString("user_id", "");
        mToken = mPreference.getString("token", "");
        name = mPreference.getString("name", "");
        // Server base address; also used after upload for sendMonitorFungus.
        url = DefineDBTools.getUrl(this, "host");
        // The reply arrives at myHandler: case 11 fills the spinner, case -11 shows the no-record
        // dialog.
        NetworkUtils.getMoFunList(getResources().getString(R.string.control_pictures),getIntent().getStringExtra("montiorTaskId"),user_id,
                url+"/api/monitor/getMoFunList/", myHandler, mToken);
        saif3=(MySpinnernew) findViewById(R.id.saif3);
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds one record from the two text fields, the selected fungusId, Intent extras
                // and the location read at start.
                JSONObject ob=new JSONObject();
                ob.put("sampleCode",""+((EditText) findViewById(R.id.saif1)).getText());
                ob.put("name",""+((EditText)findViewById(R.id.saif2)).getText());
                ob.put("fungusId",shujuid);
                ob.put("montiorTaskId",getIntent().getStringExtra("montiorTaskId"));
                ob.put("sampleId",getIntent().getStringExtra("gridId"));
                // Cleared so combinationImg fills it from index 0, keeping each remote name at the
                // same index as its mList entry.
                mPhotoData = new JSONArray();
                ob.put("imgPath",combinationImg(mList, number, mPhotoData));
                ob.put("investigatorId",user_id);
                ob.put("investigationType","sample");
                ob.put("lat",mLatitude);
                ob.put("lon",mLongitude);
                ob.put("id",id);
                JSONArray jl=new JSONArray();
                jl.add(ob);
                // Has to be set before upLoadVideo is called, because that method captures the
                // value at call time.
                mSubmitData = jl.toJSONString();
                // 图片上传至sftp服务器
                upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);
            }
        });



        // initGallery runs first because assignmentData adds to the same mList and replaces the
        // adapter it set up.
        initGallery();
        // Location is read only here, so the record carries the position from when the screen
        // opened.
        getLocation();
        if(type.equals("1")){
            assignmentData();
        }
    }

    /**
     * Fills the form from the record JSON in the "mData" extra. Status "3" shows it with the
     * submit button hidden; any other status relabels the button for resubmitting. A parse error
     * skips the remaining steps without a message.
     */
    private void assignmentData(){
        String status=getIntent().getStringExtra("status");
        if(status.equals("3")){
            mTitleTV.setText("真囷样本");
            findViewById(R.id.eventbt).setVisibility(View.GONE);
        }else {
            mTitleTV.setText("修改真囷样本");
            ((Button) findViewById(R.id.eventbt)).setText("修改提交");
        }
        // This local mData hides the field of the same name.
        String mData=getIntent().getStringExtra("mData");
        try {
            JSONObject bj=JSONObject.parseObject(mData);
            ((EditText )findViewById(R.id.saif1)).setText(bj.getString("sampleCode"));
            ((EditText )findViewById(R.id.saif2)).setText(bj.getString("name"));
            id=bj.getString("id");
            String path=bj.getString("imgPath");
            // Stored images are a ";"-separated list; each part is prefixed with the
            // web_head_image_server_url string before it goes into the gallery.
            if(!path.equals("")){
                // Takes the marker out so the loaded images come first and the marker can be added
                // back last.
                mList.remove("addPic");
                String[] array= path.split(";");
                for (int i=0;i<array.length;i++){
                    mList.add(getResources().getString(R.string.web_head_image_server_url) + array[i]);
                }
                // Counted before the marker is added. Example: "a.png;b.png" gives 2 entries and
                // number 2, then the marker makes size 3.
                number = mList.size();
                // 判断size是否小于8
                if (!status.equals("3")&&mList.size() < 8) {
                    mList.add("addPic");
                }
                // 初始创建适配器
                mAdapter = new EventAdapter(this, mList);
                // 设置适配器的点击事件
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {
                            Intent mIntent = new Intent(InvestigationMonitorFungusSampleActivity.this, SelectPhotoActivity.class);
                            mIntent.putExtra("photoNumber", mList.size() - 1);
                            mIntent.putExtra("maxPhoto", 8);
                            startActivityForResult(mIntent, 100);
                        } else {
                            Intent mIntent = new Intent(InvestigationMonitorFungusSampleActivity.this, PreviewActivity.class);
                            mIntent.putExtra("url", mList.get(position).toString());
                            mIntent.putExtra("isDelete", 1);
                            startActivityForResult(mIntent, 103);
                        }
                    }
                });
                // 设置适配器
                rv_image_or_video.setAdapter(mAdapter);
                // 创建Gridlayout管理器
                GridLayoutManager mManager = new GridLayoutManager(this, 4);
                rv_image_or_video.setLayoutManager(mManager);
            }
        }catch (Exception e){}

    }

    /**
     * Builds the ";"-joined remote names stored in the record's imgPath, and appends to
     * mPhotoLisData one upload name per counted entry. Server URLs keep the text after their last
     * "/", local .mp4 files keep their file name, and local images get a generated name ending in
     * ".png".
     */
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {
        JSONArray eventPics = new JSONArray();
        String pics = "";
        int countSize;
        // Skips the trailing marker. Example: 3 photos plus marker is size 4, so countSize 3; 8
        // photos with no marker gives 8; size 8 with number 7 gives 7.
        if (mPhotoList.size() == 8 && number == 7)
            countSize = number;
        else if (mPhotoList.size() < 8)
            countSize = mPhotoList.size() - 1;
        else
            countSize = mPhotoList.size();
        for (int i = 0; i < countSize; i++) {
            String url = mPhotoList.get(i).toString();
            // Video entries keep their own file name rather than a generated one.
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                JSONObject newPic = new JSONObject();
                String name;
                // 判断是否为网络图片
                if (url.contains("http") || url.contains("https")) {
                    String imagURl = url;
                    int a = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(a + 1);
                    name = imagURl;
                    newPic.put("name",remotePath + "/" + imagURl);
                } else {
                    File file = new File(mPhotoList.get(i).toString());
                    newPic.put("name",remotePath + "/" + file.getName());
                    name = file.getName();
                }
                eventPics.add(newPic);
                // Lists larger than 2 are joined with ";". A size of 2 or less means at most one
                // counted entry, so that single name is used. A list holding only the marker gives
                // "".
                if (mPhotoList.size() > 2) {
                    if (i == 0)
                        pics += remotePath + "/" + name;
                    else
                        pics += ";" + remotePath + "/" + name;
                } else
                    pics = remotePath + "/" + name;
                // Holds this index in mPhotoLisData so later entries still line up with mList.
                mPhotoLisData.add("");
            } else {
                String newImage;
                // 判断是否为网络图片
                if (url.contains("http") || url.contains("https")) {
                    String imagURl = url;
                    int a = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(a + 1);
                    newImage = remotePath + "/" + imagURl;
                } else {
                    // Local images are renamed to DBUtils.createRandomCharData(50) followed by
                    // ".png" under remotePath.
                    newImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                }

                mPhotoLisData.add(newImage);
                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());
                JSONObject newPic = new JSONObject();
                newPic.put("name",newImage);
                eventPics.add(newPic);
                // Same joining rule as the video branch above.
                if (mPhotoList.size() > 2) {
                    if (i == 0)
                        pics += newImage;
                    else
                        pics += ";" + newImage;
                } else
                    pics = newImage;
            }
        }

        return pics;
    }

    /**
     * Uploads each local entry of mList over SFTP under the name stored at the same index in
     * mPhotoData. An exception is logged for that item, and the remaining items are still
     * uploaded. The record is sent only when every local item has uploaded.
     */
    private void upLoadVideo(final JSONArray mList, final int number, final JSONArray mPhotoData) {
        // Captured now because the click handler sets mSubmitData just before this call.
        final String submitData = mSubmitData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum = 0;
                int localNum = 0;
                int countSize;
                // Same count rule as combinationImg, so index i reads the matching name from
                // mPhotoData.
                if (mList.size() == 8 && number == 7)
                    countSize = 7;
                else if (mList.size() < 8)
                    countSize = mList.size() - 1;
                else
                    countSize = mList.size();
                for (int i = 0; i < countSize; i++) {
                    try {
                        String url = mList.getString(i);
                        // 判断是否是网络图片
                        if (url.contains("http") || url.contains("https"))
                            continue;
                        localNum++;
                        // The port is parsed here; a value that is not a number throws, is logged,
                        // and leaves that item uncounted as a success.
                        boolean isUploadSuccess = SftpUtils.connectSFTP(host,
                                Integer.valueOf(port),
                                ftpName, psw, remotePath,
                                mList.getString(i), mPhotoData.getString(i));
                        if (isUploadSuccess) {
                            successNum += 1;
                            // Only non-video uploads are recorded through ImagesDBTools, pairing
                            // the local path with its remote name under "event".
                            if (!url.contains(".mp4")) {
                                File file = new File(url);
                                ImagesDBTools.addImageName(InvestigationMonitorFungusSampleActivity.this, url,
                                        mPhotoData.getString(i), "event");
                            }
                            Log.d("sjhksdhjkjkh", "yes");
                        } else {
                            Log.d("sjhksdhjkjkh", "no");
                        }
                    } catch (Exception e) {
                        Log.e("sjhksdhjkjkh", "upload failed: " + mList.getString(i), e);
                    }
                }
                // With no local items both counts are 0, so an edit that keeps only server images
                // still sends the record.
                if (successNum == localNum) {
                    // Posted to myHandler so the send starts on that handler's thread; url here is
                    // the activity field holding the server base.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.sendMonitorFungus(getResources().getString(R.string.control_pictures),getIntent().getStringExtra("gridId"),getIntent().getStringExtra("montiorTaskId"),getIntent().getStringExtra("taskType"),submitData,url,myHandler,mToken);
                        }
                    });
                } else {
                    // Reported through MyHandler case -1, which shows this text as a toast.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }

    // 调用工具类获取，定位
    private void getLocation() {
        // Uses GPSService's static values and falls back to LHLocationServices only when both
        // GPSService coordinates are exactly 0.
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        if (GPSService.mlongitude == 0f && GPSService.mlatitude == 0f) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
        }
    }

    /**
     * Starts the gallery with only the marker. Tapping the marker opens SelectPhotoActivity
     * (request 100) with the current photo count and a limit of 8. Tapping an image opens
     * PreviewActivity (request 103) with deletion allowed.
     */
    private void initGallery() {
        mList.add("addPic");
        // 初始创建适配器
        mAdapter = new EventAdapter(this, mList);
        // 设置适配器的点击事件
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent mIntent = new Intent(InvestigationMonitorFungusSampleActivity.this, SelectPhotoActivity.class);
                    // size - 1 leaves out the marker; 3 photos plus marker passes 3.
                    mIntent.putExtra("photoNumber", mList.size() - 1);
                    mIntent.putExtra("maxPhoto", 8);
                    startActivityForResult(mIntent, 100);
                } else {
                    Intent mIntent = new Intent(InvestigationMonitorFungusSampleActivity.this, PreviewActivity.class);
                    mIntent.putExtra("url", mList.get(position).toString());
                    mIntent.putExtra("isDelete", 1);
                    startActivityForResult(mIntent, 103);
                }
            }
        });
        // 设置适配器
        rv_image_or_video.setAdapter(mAdapter);
        // 创建Gridlayout管理器
        GridLayoutManager mManager = new GridLayoutManager(this, 4);
        rv_image_or_video.setLayoutManager(mManager);
    }

    /**
     * Shown when the task has no fungus records: the close icon only dismisses, while cancel and
     * OK both close this screen too.
     */
    private void showNoRecordDialog() {
        View logOutView = getLayoutInflater().inflate(R.layout.widget_choice_window, null);
        final Dialog   logOutWindow    = ViewUtils.getDialog(this, logOutView, false);
        logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
        TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
        TextView title = (TextView) logOutView.findViewById(R.id.tv_title);
        title.setText("新增样本");
        deleteCloseTv.bringToFront();
        TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
        TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);

        warringMessageTV.setText("没有新增真菌调查记录!");
        deleteCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 logOutWindow.dismiss();
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                logOutWindow.dismiss();
            }
        });
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                logOutWindow.dismiss();
            }
        });
        // 展示Dialog
        logOutWindow.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photo_url;
        // Branches on the resultCode the child screen returns, not on the requestCode used to
        // start it.
        switch (resultCode) {
            case 101:
            // One new path: it goes before the marker, which comes back only while the list has
            // fewer than 8 entries.
            case 102: {
                // 获取图片路径
                photo_url = data.getStringExtra("path");
                // 删除旧数据
                mList.remove("addPic");
                // 增加数据
                mList.add(photo_url);
                // 判断是否超过8个图片
                if (mList.size() < 8)
                    mList.add("addPic");
                // 计数器
                number++;
                // 设置适配器的数据
                mAdapter.setList(mList);
                // 刷新
                mAdapter.notifyDataSetChanged();
            }
            break;
            // PreviewActivity returns the path to drop; every matching entry is removed, then the
            // marker is put back at the end if there is room.
            case 103: {
                // 获取图片路径
                photo_url = data.getStringExtra("path");
                // 删除数据
                for (int i = 0; i < mList.size(); i++) {
                    if (photo_url.equals(mList.get(i))) {
                        mList.remove(photo_url);
                    }
                }
                // Decremented once for each result, whatever number of entries matched.
                number--;
                // 删除旧数据
                mList.remove("addPic");
                // 判断是否超过8个图片
                if (mList.size() < 8)
                    mList.add("addPic");
                // 设置适配器的数据
                mAdapter.setList(mList);
                // 刷新
                mAdapter.notifyDataSetChanged();

            }
            break;
            // The "photo" extra is one path or a bracketed, comma-separated list. Example:
            // "[/a/b.png, /a/c.png]" splits into "[/a/b.png" and " /a/c.png]"; the cleanup below
            // gives "/a/b.png" and "/a/c.png", and number rises by 2.
            case 200: {
                photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                String img_path;
                if (photo_url != null&photo_url.contains(",")) {
                    String[] imgs = photo_url.split(",");
                    number += imgs.length;

                    for (int i = 0; i < imgs.length; i++) {

                        img_path = imgs[i];
                        // The cleanup collapses "/ /", trims spaces at the ends, drops "/ " and
                        // strips the brackets left by the list form.
                        if (img_path.contains("/ /"))
                            img_path = img_path.replace("/ /", "/");
                        if (img_path.contains(" "))
                            img_path = img_path.trim();
                        if (img_path.contains("/ "))
                            img_path = img_path.replace("/ ", "");
                        if (img_path.contains("["))
                            img_path = img_path.replace("[", "");
                        if (img_path.contains("]"))
                            img_path = img_path.replace("]", "");
                        // The marker is moved to the end after each path and is no longer added
                        // once the list reaches 8.
                        mList.remove("addPic");
                        mList.add(img_path);
                        if (mList.size() < 8)
                            mList.add("addPic");
                    }
                } else {
                    // Single-path form: one bracket pair is stripped and the count rises by 1.
                    img_path =  data.getStringExtra("photo");
                    // 计数器
                    number++;
                    if (img_path.contains("["))
                        img_path = img_path.replace("[", "");
                    if (img_path.contains("]"))
                        img_path = img_path.replace("]", "");
                    mList.remove("addPic");
                    mList.add(img_path);
                    if (mList.size() < 8)
                        mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();

            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back-key press is handled here; other keys return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

                // For a new record ("0") a dialog asks before leaving, and only OK finishes; other
                // types finish at once.
                if (type.equals("0")) {
                    View logOutView = getLayoutInflater().inflate (R.layout.alert_dialog, null);
                    final Dialog dialogWindow    = ViewUtils.getDialog(this, logOutView, false);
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
                    // 展示Dialog
                    dialogWindow.show();

                }else{
                    finish();
                }
            // Returning true stops the default back handling.
            return true;
        }
        return false;
    }


    /**
     * Receives results from the network helpers and from upLoadVideo. It is created in
     * initFindView, so handleMessage runs on that thread's looper and can update views.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Failure: shows msg.obj as text, or a fixed server-error text when that text is
                // empty.
                case -1:
                    if (("" + msg.obj).equals(""))
                        Toast.makeText(InvestigationMonitorFungusSampleActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(InvestigationMonitorFungusSampleActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // Success: returns result code 123 with the list API path in "result", then
                // closes.
                case 0:
                    Toast.makeText(InvestigationMonitorFungusSampleActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    Intent i=new Intent();
                    i.putExtra("result","/api/monitor/getMonitorFungusList");
                    setResult(123,i);
                    finish();
                    break;
                // Fungus list reply: reads the "data" array; spinner labels come from fungusName
                // and ids go into idlsit at the same position.
                case 11:
                    if (mHistoryList.size() > 0) {
                        mHistoryList.clear();
                    }
                    JSONArray ja = JSON.parseObject("" + msg.obj).getJSONArray("data");
                    List<String> list=new ArrayList<String>();
                    // With no data a placeholder label is shown. The position check keeps shujuid
                    // at "" because idlsit has no entries, and the no-record dialog opens.
                    if (ja.size() < 1) {
                        list.add("无数据");
                        saif3.setData(list);
                        saif3.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int pos) {
                                if (pos < idlsit.size())
                                    shujuid=idlsit.get(pos);
                            }  });
                        showNoRecordDialog();
                    } else {
                        for(int o=0;o<ja.size();o++){
                           list.add("" + ((JSONObject) ja.get(o)).get("fungusName"));
                            idlsit.add("" + ((JSONObject) ja.get(o)).get("fungusId"));
                        }
                         // Sets shujuid to the first id so a submit has a fungusId even if no
                         // selection event fires.
                         shujuid=idlsit.get(0);
                        saif3.setData(list);
                        saif3.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int pos) {
                                shujuid=idlsit.get(pos);
                            }  });

                    }
                    break;
                // Reply that the list could not be loaded; shows the same no-record dialog.
                case -11:
                    showNoRecordDialog();
                    break;

            }
        }
    }
}
