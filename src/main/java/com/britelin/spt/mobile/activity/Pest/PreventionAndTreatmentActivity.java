/*
 * Collects a pest prevention and treatment record (operator, district, weather, tool, a written
 * explanation and a grid of photos or videos), submits it to the web server, then sends the files
 * by SFTP. initFindView reads connection settings and the signed-in user from storage, binds the
 * views, fills the district from the location services and builds the photo grid. Files chosen or
 * deleted in child screens come back through onActivityResult and change mPhotoList, whose
 * trailing "addPic" entry is the add button. A confirmed submit runs saveSuveryClick, which fixes
 * remote file names in mPhotoData; MyHandler then starts the background upload, appends the record
 * to PestTaskFragment.json and closes the screen.
 */
package com.britelin.spt.mobile.activity.Pest;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.CollectionLocationsActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.service.PatrolService;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.MySpinnernew;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreventionAndTreatmentActivity extends BaseActivity implements View.OnClickListener {
   private  MySpinnernew pattool,patweather;//工具,天气
    private EditText patexplain;
    private RecyclerView patimg;
    private Button upbt,cancelbt;
    private EventAdapter mAdapter;
    private String name, mToken;
    private ProgressDialog progressDialog;
    private  Handler MyHandler;
    private TextView patoperator,patregion;
    /**
     * Remote file names, index-matched to mPhotoList; combinationImg rebuilds them on each submit,
     * with an empty string for every .mp4 entry, and the upload thread reads them by the same
     * index.
     */
    private JSONArray mPhotoData = new JSONArray();
    /**
     * img keeps the comma-joined remote names from the last submit; it is sent as both pic and
     * photo and copied into the local record on success.
     */
    private String host, port, ftpName, psw, remotePath, userId,img;
    /**
     * Local paths in display order, followed by the "addPic" placeholder while there are fewer
     * than eight entries; the adapter shows this same array, so grid positions are indexes here.
     */
    private JSONArray mPhotoList = new JSONArray();
    /**
     * Count of real photos: reset from the list when the add cell is tapped, then changed on each
     * add or delete result, and used by the eight-entry rule in combinationImg and upLoadVideo.
     */
    private int number = 0;//指定上传图片数量
    /**
     * Filled by getLocation from GPSService, or from LHLocationServices when GPSService reports
     * 0/0; a map picker result (code 301) can replace them.
     */
    private double mLongitude = 0;
    private double mLatitude = 0;
    private double mAltitude = 0;
    private String address = "";
    /**
     * Sends six decimals for lon and lat, so 116.4 is formatted as "116.400000".
     */
    private DecimalFormat df = new DecimalFormat("#.000000");
    private long nowDate=0;//时间（毫秒）
    private  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_prevention_and_treatment, null);
    }
    @Override
    protected void initFindView(Bundle savedInstanceState) {
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "radius");
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        name = preferences.getString("name", "");
        nowDate = new Date().getTime();//获取当前时间毫秒值
        // Created here on the main thread, so it uses the main looper and the -2 message posted
        // from the upload thread is handled on the UI thread.
        MyHandler=new MyHandler();//跳转值消息提示
        mTitleTV.setText("防治处理");
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBgIV.setVisibility(View.GONE);
        // initView must run first: initGPS writes to patregion and initRecycler to patimg, and
        // both stay null until initView binds them.
        initView();
        initGPS();
        initRecycler();
    }
    /**
     * Only a positive longitude and latitude count as a fix. The district shown always comes from
     * LHLocationServices, even when the coordinates came from GPSService, and a null or empty
     * district falls back to the refresh prompt. That prompt text is what saveSuveryClick later
     * sends as polygonName.
     */
    private void initGPS(){
        getLocation();
        if (mLongitude > 0 && mLatitude > 0) {
            patregion.setText(LHLocationServices.strLocationDistrict);
            if (LHLocationServices.strLocationDistrict == null || LHLocationServices.strLocationDistrict.isEmpty()) {
                patregion.setText("定位失败，请点击刷新位置");
            }
        } else {
            patregion.setText("定位失败，请点击刷新位置");
        }
    }
    /**
     * Takes GPSService values first; only when its longitude and latitude are both exactly 0 does
     * it take all three coordinates from LHLocationServices and clear address.
     */
    private void getLocation() {
        SharedPreferences GPSpreferences = getSharedPreferences("location", MODE_PRIVATE);
        String locationJSON = GPSpreferences.getString("locationJSON", "");
        JSON.parseObject(locationJSON);
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        mAltitude = GPSService.maltitude;
        address = PatrolService.address;

        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
            mAltitude = LHLocationServices.maltitude;
            address = "";
        }
    }
    private void initRecycler() {
        // Seeds the placeholder only on an empty list, so existing entries keep their order and
        // the add cell stays last.
        if (mPhotoList.size() == 0) {
            mPhotoList.add("addPic");
        }
        mAdapter = new EventAdapter(this, mPhotoList);
        patimg.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mPhotoList.get(position).equals("addPic")) {
                    //添加图片
                    number = mPhotoList.size() - 1;
                    Intent intent = new Intent(PreventionAndTreatmentActivity.this, SelectPhotoActivity.class);
                    // The picker gets the count already chosen and a cap of 8; a multi-select
                    // result returns with result code 200.
                    intent.putExtra("photoNumber", mPhotoList.size() - 1); // 传递照片数量
                    intent.putExtra("maxPhoto", 8);//指定可上传图片数量
                    startActivityForResult(intent, 100);
                } else {
                    //预览Activity
                    Intent intent = new Intent(PreventionAndTreatmentActivity.this, PreviewActivity.class);
                    // Opens the preview with delete enabled; a delete comes back as result code
                    // 103 carrying the same path, which is then removed from the list.
                    intent.putExtra("url", mPhotoList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });
        // Four columns, so eight entries fill exactly two rows.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        patimg.setLayoutManager(manager);
    }

    private void initView() {
        patoperator=(TextView)findViewById(R.id.patoperator);//操作人
        patoperator.setText(name);
        patregion=(TextView)findViewById(R.id.patregion);//巡检范围
        patexplain=(EditText)findViewById(R.id.patexplain);//情况说明

        patweather=(MySpinnernew)findViewById(R.id.patweather);//天气
        // The tool list reuses the travel choices; both spinner listeners do nothing, and the
        // selected text is read with getvalue() only at submit time.
        List<String> patrolrecordwaylist=new ArrayList<String>();
        List<String> weatherlist=new ArrayList<String>();
        patrolrecordwaylist.add("步行");patrolrecordwaylist.add("驾车");patrolrecordwaylist.add("其他");
        weatherlist.add("晴");weatherlist.add("多云");weatherlist.add("小雨");weatherlist.add("阵雨");
        weatherlist.add("雷阵雨");weatherlist.add("小雪");weatherlist.add("大雪");weatherlist.add("阴天");weatherlist.add("沙尘");
        patweather.setData(weatherlist);
        patweather.settextcolor("#666666");
        patweather.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {

            }
        });
        pattool=(MySpinnernew)findViewById(R.id.pattool);//工具
        pattool.settextcolor("#666666");
        pattool.setData(patrolrecordwaylist);
        pattool.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {

            }
        });
        patimg=(RecyclerView)findViewById(R.id.patimg);//图片拍照描述
        upbt=(Button)findViewById(R.id.upbt);
        upbt.setOnClickListener(this);
        cancelbt=(Button)findViewById(R.id.cancelbt);
        cancelbt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.upbt://提交
                tjqd();// 调用提交方法
                break;
            // Re-reads the location and redraws the district text, or shows the failure prompt
            // again.
            case R.id.puregion://重新定位
                initGPS();
                break;
            case R.id.pulonlat://跳转到地图
                // Opens the map picker at the current coordinates; the chosen point returns as
                // result code 301.
                Intent intent = new Intent(this, CollectionLocationsActivity.class);
                intent.putExtra("collectionIndex", 1);
                intent.putExtra("longitude", mLongitude);
                intent.putExtra("latitude", mLatitude);
                intent.putExtra("altitude", mAltitude);
                intent.putExtra("isCall", 1);
                startActivityForResult(intent, 301);
                break;
            case R.id.cancelbt://取消
                tcqd();
                break;

        }
    }
    private void tjqd() {
        // Builds the submit confirmation from widget_choice_window; the close and cancel views
        // only dismiss it, and only the OK view can send.
        View logOutView = getLayoutInflater().inflate(R.layout.widget_choice_window, null);
        final Dialog logOutWindow = ViewUtils.getDialog(this, logOutView, false);
        logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
        TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
        ((TextView) logOutView.findViewById(R.id.tv_title)).setText("防治处理提交");
        deleteCloseTv.bringToFront();
        TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
        TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
        warringMessageTV.setText("确定要提交该防治处理数据吗？");
        deleteCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOutWindow.dismiss();
            }
        });
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // An empty explanation, or no photo besides the "addPic" placeholder, blocks
            // submission, and the dialog stays open so the user can fix it.
            if (!(mPhotoList.size() > 1) || ("" + patexplain.getText()).isEmpty()) {
            Toast.makeText(PreventionAndTreatmentActivity.this, "请输入值或是添加图片", Toast.LENGTH_SHORT).show();
            } else {
                logOutWindow.dismiss();
                // A new non-cancelable dialog per submit, kept in the field so MyHandler can
                // dismiss it when the request answers.
                progressDialog = new ProgressDialog(PreventionAndTreatmentActivity.this);
                progressDialog.setMessage("正在提交数据...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                saveSuveryClick();
            }
            }
        });
        logOutWindow.show();
    }
    //提交方法上传
    public void saveSuveryClick() {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("sourceName", name);//任务名称同操作人
        map.put("polygonName", patregion.getText() + "");//巡检范围
        map.put("userId", userId);
        // The record id comes from the Intent that opened this screen.
        map.put("id", getIntent().getStringExtra("id"));
        map.put("operater",userId);//操作人
        map.put("remark", patexplain.getText() + "");//情况说明
        map.put("weather", patweather.getvalue());//天气
        map.put("patrolTool", pattool.getvalue());//工具名称
        map.put("lon", df.format(mLongitude));
        map.put("lat", df.format(mLatitude));
        // Cleared first because combinationImg only appends; without this a second submit would
        // leave old names at the front and break the index match with mPhotoList. New remote names
        // are generated on every call.
        mPhotoData.clear();
        img=combinationImg(mPhotoList, number, mPhotoData);
        map.put("pic",img);
        map.put("photo",img);
        // The outcome arrives on MyHandler: what 1 is treated as success and -1 as failure, both
        // showing the text in obj.
        NetworkUtils.PreventionandtreatmentInsert(getResources().getString(R.string.control_pictures), map,
                getResources().getString(R.string.web_server_url) + "/api/pest/pestMonitorLog/flow", MyHandler, mToken);
    }
    /**
     * Uses the same layout and title as the submit dialog, but OK closes the screen without
     * sending, so anything entered is dropped.
     */
    private void tcqd() {
            View logOutView = getLayoutInflater().inflate(R.layout.widget_choice_window, null);
            final Dialog logOutWindow = ViewUtils.getDialog(this, logOutView, false);
            logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
            TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
            ((TextView) logOutView.findViewById(R.id.tv_title)).setText("防治处理提交");
            deleteCloseTv.bringToFront();
            TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
            TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
            warringMessageTV.setText("当前有未提交的数据确认退出吗？");

            deleteCloseTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logOutWindow.dismiss();
                }
            });
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logOutWindow.dismiss();
                }
            });
            okTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logOutWindow.dismiss();
                    finish();
                }
            });
            logOutWindow.show();
}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String photo_url;
        // Branches on resultCode rather than requestCode, so the code each child screen returns
        // decides the branch; an unlisted code changes nothing.
        switch (resultCode) {
            case 101: // 单拍，添加图片url至集合中
            case 102://快拍模式添加图片
                photo_url = data.getStringExtra("path");
                // The placeholder is removed before the append and re-added only below eight
                // entries, so it always stays last and vanishes at eight: six photos plus "addPic"
                // (7) becomes seven photos plus "addPic" (8), and the next add leaves eight photos
                // and no add cell.
                mPhotoList.remove("addPic");
                mPhotoList.add(photo_url);
                if (mPhotoList.size() < 8) {
                    mPhotoList.add("addPic");
                }
                number++;
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103://删除图片
                photo_url = data.getStringExtra("path");
                // Removes the first entry equal to the returned path.
                for (int i = 0; i < mPhotoList.size(); i++) {
                    if (photo_url.equals(mPhotoList.get(i))) {
                        mPhotoList.remove(photo_url);
                    }
                }
                number--;
                // After deleting from a full list of eight photos the size is 7, so the add cell
                // returns at the end.
                mPhotoList.remove("addPic");
                if (mPhotoList.size() < 8) {
                    mPhotoList.add("addPic");
                }
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            case 200:
                photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                // A multi-select result looks like a list string: "[/a/1.jpg, /a/2.jpg]" splits
                // into "[/a/1.jpg" and " /a/2.jpg]", which clean to "/a/1.jpg" and "/a/2.jpg".
                if (photo_url != null & photo_url.contains(",")) {
                    String[] imgs = photo_url.split(",");
                    number += imgs.length;
                    String img_path;
                    for (int i = 0; i < imgs.length; i++) {
                        img_path = imgs[i];
                        // "/ /" is collapsed to "/" before all spaces are removed, so it does not
                        // turn into "//"; any space inside a path is removed as well.
                        if (img_path.contains("/ /")) {
                            img_path = img_path.replace("/ /", "/");
                        }
                        if (img_path.contains(" ")) {
                            img_path = img_path.replace(" ", "");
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
                        mPhotoList.remove("addPic");
                        mPhotoList.add(img_path);
                        if (mPhotoList.size() < 8) {
                            mPhotoList.add("addPic");
                        }
                    }
                } else {
                    // Without a comma the whole extra is one path and only brackets are stripped:
                    // "[/a/1.jpg]" becomes "/a/1.jpg".
                    String img_path;
                    img_path = data.getStringExtra("photo");
                    number += 1;
                    if (img_path.contains("[")) {
                        img_path = img_path.replace("[", "");
                    }
                    if (img_path.contains("]")) {
                        img_path = img_path.replace("]", "");
                    }
                    mPhotoList.remove("addPic");
                    mPhotoList.add(img_path);
                    if (mPhotoList.size() < 8) {
                        mPhotoList.add("addPic");
                    }
                }
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            case 301:
                // The new point is used by the next submit; the district text is not refreshed
                // here.
                mLongitude = data.getDoubleExtra("longitude", 0);
                mLatitude = data.getDoubleExtra("latitude", 0);
                mAltitude = data.getDoubleExtra("altitude", 0);
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        tcqd();
        return false;
    }
    /**
     * Turns local paths into remote names, fills mPhotoLisData in the same order and returns the
     * names joined by commas. countSize leaves out the trailing placeholder: three photos make a
     * list of 4 and give 3; seven photos plus "addPic" make 8 with number 7 and give 7; eight
     * photos and no placeholder give 8.
     */
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {
        JSONArray eventPics = new JSONArray();
        String pics = "";
        int countSize;
        // The size-8 check depends on number, so number must match the photos in the list for the
        // placeholder to be left out.
        if (mPhotoList.size() == 8 && number == 7) {
            countSize = number;
        } else if (mPhotoList.size() < 8) {
            countSize = mPhotoList.size() - 1;
        } else {
            countSize = mPhotoList.size();
        }
        for (int i = 0; i < countSize; i++) {
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                // A video keeps its own file name under remotePath, and its slot in mPhotoLisData
                // stays empty so later indexes still line up.
                File file = new File(mPhotoList.get(i).toString());
                JSONObject newPic = new JSONObject();
                newPic.put("name", remotePath + "/" + file.getName());
                eventPics.add(newPic);
                // With more than one photo the names are joined without a leading comma
                // ("R/a.png,R/b.png"); with a single photo (list size 2) the string is just that
                // one name.
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics += remotePath + "/" + file.getName();
                    } else {
                        pics += "," + remotePath + "/" + file.getName();
                    }
                } else {
                    pics = remotePath + "/" + file.getName();
                }
                mPhotoLisData.add("");//使两个图片list对应
            } else {
                // Each image gets a fresh name from DBUtils.createRandomCharData(50) with a .png
                // extension, whatever the local file type was.
                String newImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                mPhotoLisData.add(newImage);
                JSONObject newPic = new JSONObject();
                newPic.put("name", newImage);
                eventPics.add(newPic);
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics += newImage;
                    } else {
                        pics += "," + newImage;
                    }
                } else {
                    pics = newImage;
                }
            }
        }
        return pics;
    }
    /**
     * Sends each local path mList[i] to the remote name mPhotoData[i] over SFTP, using the same
     * countSize rule as combinationImg with 7 written out. Uses the fields passed in by MyHandler
     * after combinationImg has filled mPhotoData.
     */
    private void upLoadVideo(JSONArray mList, int number, JSONArray mPhotoData){
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum = 0;

                int countSize = 0;
                if (mList.size() == 8 && number == 7) {
                    countSize = 7;
                } else if (mList.size() < 8) {
                    countSize = mList.size() - 1;
                } else {
                    countSize = mList.size();
                }

                // Runs on a background thread after the screen may already have finished. The
                // first exception stops the remaining uploads. A non-numeric port also lands
                // there, because Integer.valueOf throws. A transfer that returns false is skipped.
                // Once the loop ends, -2 is sent if any file was not uploaded.
                for (int i = 0; i < countSize; i++) {
                    try {
                        String url = mList.getString(i);
                        boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw,
                                remotePath, mList.getString(i), mPhotoData.getString(i));
                        if (isUploadSuccess) {
                            successNum += 1;
                            // A video counts as a success but is not written to the image table.
                            if (url.contains(".mp4")) {
                                //视频
                            } else {
                                File imgDirFile = new File(url);
                                // Stores the pair of local path and remote name under the "event"
                                // tag, for images that were sent successfully.
                                ImagesDBTools.addImageName(PreventionAndTreatmentActivity.this, url, mPhotoData.getString(i), "event");
                            }
                        }
                    } catch (Exception e) {
                        break;
                    }
                }
                if (successNum < countSize) {
                    MyHandler.sendEmptyMessage(-2);
                }
            }
        }).start();
    }
    //跳转值提示
    class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply, including -2, closes the progress dialog. That dialog was made
            // non-cancelable, so the request must always post a message here.
            progressDialog.dismiss();//提交数据进度终止
            switch (msg.what) {
                case -1:
                    Toast.makeText(PreventionAndTreatmentActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                // The upload ends after the screen has closed; a failed file is reported here.
                case -2:
                    Toast.makeText(PreventionAndTreatmentActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Starts the upload only when there is at least one entry besides the
                    // placeholder; the thread keeps running after finish() below.
                    if (mPhotoList.size() > 1){
                        upLoadVideo(mPhotoList, number,mPhotoData);
                    }
                    Toast.makeText(PreventionAndTreatmentActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    // Reads approveMsg from the shared static PestTaskFragment.json as text,
                    // parses it, appends this record with status "4" and a "yyyy-MM-dd HH:mm:ss"
                    // timestamp, and writes the array back.
                    JSONArray ja =JSONArray.parseArray(PestTaskFragment.json.get("approveMsg") + "") ;
                    JSONObject jo=new JSONObject();
                    jo.put("patrolTool",pattool.getvalue());
                    jo.put("name",name);
                    jo.put("weather",patweather.getvalue());
                    jo.put("remark",patexplain.getText()+"");
                    nowDate = new Date().getTime();
                    jo.put("time", dateFormat.format(nowDate));
                    // Uses the same remote names that were sent with the request and passed to the
                    // upload.
                    jo.put("pic",img);
                    jo.put("status","4");
                    ja.add(jo);
                    PestTaskFragment.json.put("approveMsg", ja);
                    Log.d("kjsahdfjksajkfh",PestTaskFragment.json+"");
                    // Closes the screen right after a successful send; upload failures are
                    // reported later through the -2 message.
                    finish();
                    break;
            }
        }
    }
}
