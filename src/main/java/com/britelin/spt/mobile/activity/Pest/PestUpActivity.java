/*
 * Collects one pest report and submits it. The operator name and token come from saved login data,
 * a one-second timer keeps the shown time moving, coordinates come from the GPS services or the
 * location screen, and photos or videos go into mPhotoList ahead of a trailing "addPic"
 * placeholder. Confirming in tjqd runs saveSuveryClick: combinationImg fills mPhotoData with
 * remote names that line up by index with mPhotoList, and the form is posted with MyHandler as the
 * callback. upLoadVideo sends the files over SFTP on a background thread, but only after MyHandler
 * receives what 16, so combinationImg must run first.
 */
package com.britelin.spt.mobile.activity.Pest;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PestUpActivity extends BaseActivity  implements View.OnClickListener{

    private EventAdapter mAdapter;
    /**
     * Remote names built by combinationImg, one per counted entry of mPhotoList at the same index;
     * video entries hold an empty string here.
     */
    private JSONArray mPhotoData=new JSONArray();
    /**
     * Local paths of chosen media. While fewer than 8 entries are real, the "addPic" placeholder
     * is kept last, so the list holds at most 8 real paths.
     */
    private JSONArray mPhotoList=new JSONArray();
    private Button upbt;
    private Button cancelbt;
    private RecyclerView puimg;
    private TextView puoperator,pulonlat,putime,puregion,puexplain;
    /**
     * Raised or lowered by the camera, delete and picker results and passed to combinationImg and
     * upLoadVideo, whose own counts come from the list size instead.
     */
    private int number =0;
    private double mLongitude = 0;
    private double mLatitude = 0;
    private Handler MyHandler;
    private ProgressDialog progressDialog;
    private double mAltitude = 0;
    private String mToken;
    private String name;
    private String userId;
    private String address ="";
    /**
     * Formats coordinates to six decimals, so 113.2644 becomes "113.264400"; the same text is
     * shown and sent as lon and lat.
     */
    private DecimalFormat df = new DecimalFormat("#.000000");
    /**
     * Epoch milliseconds of the clock that is shown. It starts at creation time and is then
     * advanced by the timer, not read again from the system clock.
     */
    private long nowDate =0;
    /**
     * Year, month and day with Chinese unit characters, then 24-hour time; this text is also what
     * saveSuveryClick sends as "time".
     */
    private SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
    private String host;
    private String port;
    private String ftpName;
    private String psw;
    private String remotePath;
    private Timer timer;
    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_pest_up,null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // SFTP settings are read by key from DefineDBTools. remotePath comes from the "radius" key
        // and becomes both the remote folder and the prefix of every generated name. port is
        // parsed only when the upload runs, so a non-numeric value fails there and ends in message
        // -2.
        host= DefineDBTools.getFTPUrl(this,"ip");
        port= DefineDBTools.getFTPUrl(this,"port");
        ftpName= DefineDBTools.getFTPUrl(this,"clientName");
        psw= DefineDBTools.getFTPUrl(this,"clientPwd");
        remotePath= DefineDBTools.getFTPUrl(this,"radius");
        Log.d("sdhafjkhsdjfkhsajkf",remotePath);
        //读取本地保存的登录信息
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        name = preferences.getString("name", "");

        nowDate = new Date().getTime();
        // The field and the inner class share the name MyHandler. The Handler is built on the UI
        // thread, so its messages are handled there and can touch views and the dialog.
        MyHandler = new PestUpActivity.MyHandler();
        mTitleTV.setText("病虫害上报");
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBgIV.setVisibility(View.GONE);
        // The first menu item leads to the same exit confirmation as the cancel button and any key
        // press.
        mMenuOneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tcqd();
            }
        });
        // initView must run before initGPS, initRecycler and initTimer, because each of them
        // writes to views it looks up.
        initView();
        initGPS();
        initRecycler();
        initTimer();
    }
    /**
     * 开启1S的定时器刷新时间
     */
    private void initTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               // Each tick adds exactly 1000 ms. The task first runs at once, so
                               // the first text shown is creation time plus one second.
                               nowDate = nowDate +1000;
                               final String date =  dateFormat.format(nowDate);
                               // TimerTask runs on the timer's own thread; the text change is
                               // posted to the UI thread because views may only be changed there.
                               runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       putime.setText(date);
                                   }
                               });
                           }
                       },
                0,// 立即开始
                1000);// 1S更新一次
    }
    /**
     * 获取GPS信息
     */
    private void initGPS() {
        getLocation();
        // Only strictly positive longitude and latitude count as a fix. Zero or negative values
        // show the prompt to collect the position by hand.
        if (mLongitude>0 &&mLatitude>0){
            pulonlat.setText(df.format(mLongitude) + "/" + df.format(mLatitude));
            puregion.setText(LHLocationServices.strLocationDistrict);
            // With a fix but an empty district string, the region label shows the refresh prompt
            // instead of a blank.
            if(LHLocationServices.strLocationDistrict.isEmpty()){
                puregion.setText("定位失败，请点击刷新位置");
            }
        }else{
            pulonlat.setText("定位失败，请手动采集位置");
            puregion.setText("定位失败，请点击刷新位置");
        }

    }
    /**
     * Reads the stored location JSON and parses it, but the result is not kept; the values come
     * from the static fields of the location services.
     */
    private void getLocation(){
        String result ="";
        SharedPreferences preferences = getSharedPreferences("location", Context.MODE_PRIVATE);
        String locationJSON = preferences.getString("locationJSON",result);
        JSON.parseObject(locationJSON);
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        mAltitude = GPSService.maltitude;
        address = PatrolService.address;
        // GPSService wins unless both of its coordinates are exactly zero. In that case all three
        // values come from LHLocationServices and address is cleared, because
        // PatrolService.address goes with the GPS reading.
        if (GPSService.mlongitude==0 &&GPSService.mlatitude ==0){
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
            mAltitude = LHLocationServices.maltitude;
            address = "";
        }
    }
    /**
     * 初始化Recyclerview图片列表
     */
    private void initRecycler() {
        // The list starts empty, so a fresh screen shows only the placeholder tile.
        if(mPhotoList.size()==0){
            mPhotoList.add("addPic");
        }
        mAdapter = new EventAdapter(this,mPhotoList);
        puimg.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener(){
            @Override
            public void setOnItemClickListener(View view, int position) {
                // A tap on the placeholder opens the picker (request 100). A tap on a real entry
                // opens the preview with deletion allowed (request 103), whose delete answer comes
                // back as result code 103.
                if(mPhotoList.get(position).equals("addPic") ){
                    // number restarts at 1 each time the picker opens and grows by the number of
                    // items returned.
                    number =1;
                    Intent intent = new Intent(PestUpActivity.this,SelectPhotoActivity.class);
                    // With the placeholder present, size minus one is the number of real entries
                    // already chosen; the picker gets this together with the limit of 8.
                    intent.putExtra("photoNumber",mPhotoList.size()-1);
                    intent.putExtra("maxPhoto",8);
                    startActivityForResult(intent,100);
                }else{
                    Intent intent =new Intent(PestUpActivity.this,PreviewActivity.class);
                    intent.putExtra("url",mPhotoList.get(position).toString());
                    intent.putExtra("isDelete",1);
                    startActivityForResult(intent,103);
                }
            }
        });
        // Tiles are laid out four per row.
        RecyclerView.LayoutManager manager = new GridLayoutManager(this,4);

        puimg.setLayoutManager(manager);

    }

    private void initView() {
        puoperator=findViewById(R.id.puoperator);
        puoperator.setText(name);
        pulonlat=findViewById(R.id.pulonlat);
        pulonlat.setOnClickListener(this);
        putime=findViewById(R.id.putime);
        puregion=findViewById(R.id.puregion);
        puregion.setOnClickListener(this);
        puexplain=findViewById(R.id.puexplain);
        puimg=findViewById(R.id.puimg);
        upbt=findViewById(R.id.upbt);
        upbt.setOnClickListener(this);
        cancelbt=findViewById(R.id.cancelbt);
        cancelbt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // A tap on the region label reloads the district text from LHLocationServices without
            // asking for a new fix.
            case R.id.puregion:
                puregion.setText(LHLocationServices.strLocationDistrict);
                break;
            case R.id.pulonlat:
                // Opens the location picker with the current coordinates; the new ones arrive in
                // onActivityResult under result code 301.
                Intent intent = new Intent(this,CollectionLocationsActivity.class);
                intent.putExtra("collectionIndex",1);
                intent.putExtra("longitude",mLongitude);
                intent.putExtra("latitude",mLatitude);
                intent.putExtra("altitude",mAltitude );
                intent.putExtra("isCall",1);
                startActivityForResult(intent, 301);
                break;

            case R.id.upbt:

                tjqd();

                break;

            case R.id.cancelbt:

                tcqd();

                break;
        }
    }

    /**
     * 提交前对话框
     */
    private void tjqd() {

        // widget_choice_window is shared with tcqd. Only the title, message and OK action differ;
        // close and cancel just dismiss the dialog.
        final View logOutView = getLayoutInflater().inflate(R.layout.widget_choice_window, null);
        final Dialog logOutWindow = ViewUtils.getDialog(this, logOutView, false);
        logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
        TextView deleteCloseTv = logOutView.findViewById(R.id.tv_close);
        TextView title = (TextView) logOutView.findViewById(R.id.tv_title);
        title.setText("病虫害上报提交");
        deleteCloseTv.bringToFront();
        TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
        TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
        warringMessageTV.setText("确定要提交该病虫害数据吗？");
        deleteCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

                // A photo besides the "addPic" placeholder is required, and the weather, tool and
                // explanation texts must be non-empty before the progress dialog opens and the
                // request is sent. ""+ turns each Editable into a String.
                if (mPhotoList.size()>1 && !(""+((EditText)findViewById(R.id.puweather)).getText()).isEmpty()&& !(""+((EditText)findViewById(R.id.putool)).getText()).isEmpty()&& !(""+puexplain.getText()).isEmpty()) {//  照片、天气、巡查工具、说明
                    logOutWindow.dismiss();
                    // The dialog cannot be cancelled and stays up until MyHandler dismisses it,
                    // which it does for every message it receives.
                    progressDialog = new ProgressDialog(PestUpActivity.this);
                    progressDialog.setMessage("正在提交数据...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    saveSuveryClick();
                } else {
                    Toast.makeText(PestUpActivity.this, "请输入值或是添加图片", Toast.LENGTH_SHORT).show();

                }

            }
        });

        logOutWindow.show();


    }

    /**
     * 提交病虫害上报数据
     */
    public void saveSuveryClick() {
        // Every field is sent as a string. Text views are turned into strings with ""+, and
        // coordinates use the six-decimal format.
        Map<String, String> map = new HashMap<>();
        map.put("time", ""+putime.getText());
        map.put("name", name);
        map.put("sourceName", name);
        map.put("polygonName", "" + puregion.getText() );
        map.put("operater", userId);
        map.put("remark", ""+puexplain.getText());
        map.put("weather", ""+((EditText)findViewById(R.id.puweather)).getText() );
        map.put("patrolTool", ""+((EditText)findViewById(R.id.putool)).getText());
        map.put("lon", df.format(mLongitude));
        map.put("lat", df.format(mLatitude));

        // Clearing first keeps mPhotoData aligned by index with mPhotoList when a submit is
        // repeated, since combinationImg only appends.
        mPhotoData.clear();
        String img =combinationImg(mPhotoList,number,mPhotoData);
        // The same comma-joined name string is sent under both "pic" and "photo".
        map.put("pic",img);
        map.put("photo", img);
        // The request is sent through NetworkUtils. The response comes back to MyHandler as a
        // message, where what 16 starts the file upload.
        NetworkUtils.PestInsert(getResources().getString(R.string.control_pictures),
                map, getResources().getString(R.string.web_server_url) + "/api/pest/pestMonitorLog/insert",
                MyHandler, mToken);
    }

    /**
     * 退出确认对话框
     */
    private void tcqd() {
        final View logOutView = getLayoutInflater().inflate(R.layout.widget_choice_window, null);
        final Dialog logOutWindow = ViewUtils.getDialog(this, logOutView, false);
        logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
        TextView deleteCloseTv = logOutView.findViewById(R.id.tv_close);
        TextView title = (TextView) logOutView.findViewById(R.id.tv_title);
        title.setText("病虫害上报提交");
        deleteCloseTv.bringToFront();
        TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
        TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
        // The OK button finishes the screen without saving anything entered.
        warringMessageTV.setText("当前有未提交的数据确认退出吗？");
        deleteCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    /**
     * 按键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, not only Back, opens the exit confirmation. super is not called, and false is
        // returned.
        tcqd();
        return false;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the TimerTask, so it no longer posts text updates once the screen is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code set by the child screen, not on the request code. The picker
        // answers 200, the preview 103, the location screen 301, and camera or video 101 or 102.
        switch (resultCode){
            case 101://拍照
            case 102://视频


                final String photo_url  = data.getStringExtra("path");
                // Removing and then re-adding the placeholder keeps it last. It comes back only
                // while the list is below 8, so a seventh real entry plus placeholder leaves 8
                // real entries and no tile.
                mPhotoList.remove("addPic");
                mPhotoList.add(photo_url);
                if(mPhotoList.size()<8){
                    mPhotoList.add("addPic");
                }
                number ++;
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103://删除
                final String photo_url1  = data.getStringExtra("path");
                Log.d("sdfhjashfjkash",photo_url1);
                // Every entry equal to the returned path is removed; the placeholder is then
                // rebuilt at the end as in the add case.
                for(int i=0;i<mPhotoList.size();i++){
                    if(photo_url1.equals(mPhotoList.get(i))){
                        mPhotoList.remove(photo_url1);
                    }
                }
                number --;
                mPhotoList.remove("addPic");
                if(mPhotoList.size()<8){
                    mPhotoList.add("addPic");
                }
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            case 200://选择图片
                String photo_url2 = data.getStringExtra("photo");
                System.out.println(photo_url2);
                // A comma means several paths came back as one string. For "[/a/1.jpg, /a/2.jpg]",
                // splitting gives "[/a/1.jpg" and " /a/2.jpg]", and the replacements below reduce
                // these to "/a/1.jpg" and "/a/2.jpg".
                if(!(photo_url2 == null) & photo_url2.contains(",")){
                    String[] imgs = photo_url2.split(",");
                    // number grows by the count of split pieces before they are cleaned, one per
                    // returned path.
                    number = number + imgs.length;
                    for(int i=0;i<imgs.length;i++){
                        photo_url2  = imgs[i];
                        if(photo_url2.contains("/ /")){
                            photo_url2 = photo_url2.replace("/ /", "/");
                        }
                        if(photo_url2.contains(" ")){
                            photo_url2 = photo_url2.replace(" ", "");
                        }
                        if(photo_url2.contains("/ ")){
                            photo_url2 = photo_url2.replace("/ ", "");
                        }
                        if(photo_url2.contains("[")){
                            photo_url2 = photo_url2.replace("[", "");
                        }
                        if(photo_url2.contains("]")){
                            photo_url2 = photo_url2.replace("]", "");
                        }
                        mPhotoList.remove("addPic");
                        mPhotoList.add(photo_url2);
                        if(mPhotoList.size()<8){
                            mPhotoList.add("addPic");
                        }
                    }
                }else{
                    // For a single path, only the brackets are stripped; spaces are kept as they
                    // are.
                    photo_url2  = data.getStringExtra("photo");
                    number = number + 1;
                    if(photo_url2.contains("[")){
                        photo_url2 = photo_url2.replace("[", "");
                    }
                    if(photo_url2.contains("]")){
                        photo_url2 = photo_url2.replace("]", "");
                    }
                    mPhotoList.remove("addPic");
                    mPhotoList.add(photo_url2);
                    if(mPhotoList.size()<8){
                        mPhotoList.add("addPic");
                    }
                }
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            case 301:
                // Values missing from the result fall back to 0.0. The region label is not
                // refreshed here.
                mLongitude = data.getDoubleExtra("longitude",0.0);
                mLatitude = data.getDoubleExtra("latitude",0.0);
                mAltitude = data.getDoubleExtra("altitude",0.0);
                pulonlat.setText( df.format(mLongitude) + "/" + df.format(mLatitude));
                break;
        }
    }
    /**
     * 将上传的url和本地的路径重新构建，匹配由JSONArray对象，返回拼接的url路径
     * @param mPhotoList
     * @param number
     * @param mPhotoLisData
     * @return
     */
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {
        // eventPics is built up but not returned; the caller uses only the joined string and the
        // names appended to mPhotoLisData.
        JSONArray eventPics = new JSONArray();
        int countSize = 0;
        String pics = "";
        // The count skips a trailing "addPic" placeholder. For example, 3 photos plus the
        // placeholder (size 4) gives 3. Size 8 ending in the placeholder gives 7. Size 8 of real
        // entries gives 8. upLoadVideo repeats this rule and must stay identical to it, or the paths and
        // remote names stop lining up.
        if (mPhotoList.size() == 8 && mPhotoList.contains("addPic")) {
            countSize = mPhotoList.size() - 1;
        } else if (mPhotoList.size() < 8) {
            countSize = mPhotoList.size() - 1;
        } else {
            countSize = mPhotoList.size();
        }
        //拼接图片
        for (int i = 0; i < countSize; i++) {
            String newImage = "";
            // A path with ".mp4" is named after its local file under remotePath, and an empty
            // entry is added to mPhotoLisData so later indexes stay aligned. Any other path gets a
            // random 50-character name ending in .png.
            if(mPhotoList.get(i).toString().contains(".mp4")){
                File file = new File(mPhotoList.get(i).toString());
                JSONObject newPic = new JSONObject();
                newPic.put("name", remotePath + "/" + file.getName());
                eventPics.add(newPic);
                // When size is above 2, names are comma-joined, with no comma before the first. At
                // size 2 or less, one real entry plus the placeholder, the single name is the
                // result. Example: a.jpg, b.mp4 and placeholder give size 3 and count 2, so the
                // result is "R/<random>.png,R/b.mp4" with R as remotePath.
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics = pics + remotePath + "/" + file.getName();
                    } else {
                        pics = pics + "," + remotePath + "/" + file.getName();
                    }
                } else {
                    pics =remotePath + "/" + file.getName();
                }
                mPhotoLisData.add("");
            }else{
                newImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                mPhotoLisData.add(newImage);
                JSONObject newPic = new JSONObject();
                newPic.put("name", newImage);
                eventPics.add(newPic);
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics = pics + newImage;
                    } else {
                        pics = pics + "," + newImage;
                    }
                } else {
                    pics = newImage;
                }
            }
        }
        return pics;
    }
    /**
     * 通过SFTP上传图片和视频
     * @param mList
     */
    private void upLoadVideo(final JSONArray mList, final int number, final JSONArray mPhotoData) {
        // The thread is not tied to the activity and keeps running after finish; its only way back
        // is MyHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int countSize = 0;
                    int successNum = 0;
                    if (mList.size() ==8 && mList.contains("addPic")){
                        countSize = 7;
                    }else if(mList.size()<8){
                        countSize = mList.size()-1;
                    }else{
                        countSize = mList.size();
                    }
                    for(int i=0;i<countSize;i++){
                        String url = mList.getString(i);
                        // Each counted local path is sent with the mPhotoData entry at the same
                        // index; this depends on combinationImg having filled mPhotoData from this
                        // same list.
                        boolean isUploadSuccess = SftpUtils.connectSFTP(host,Integer.valueOf(port),ftpName, psw, remotePath,mList.getString(i),mPhotoData.getString(i));
                        if(isUploadSuccess){
                            successNum++;
                            // Only non-video uploads that succeed are recorded in ImagesDBTools as
                            // a local-to-remote name pair tagged "event".
                            if(!url.contains(".mp4")){
                                File localFile = new File(url);
                                ImagesDBTools.addImageName(PestUpActivity.this, url, mPhotoData.getString(i),"event");
                            }
                        }
                    }
                    // Any failed file, or any exception such as a bad port, sends one -2 message;
                    // a full success sends nothing.
                    if (successNum < countSize) {
                        MyHandler.sendEmptyMessage(-2);
                    }
                } catch (Exception e) {
                    MyHandler.sendEmptyMessage(-2);
                }
            }
        }).start();
    }
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // progressDialog is created in tjqd before the request, so every message expected here
            // arrives after it exists.
            progressDialog.dismiss();
            switch (msg.what) {
                case -1:
                    // what -1 carries text in msg.obj, which is shown as is.
                    Toast.makeText(PestUpActivity.this,""+ msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // The upload ends after the screen has closed; a failed file is reported here.
                case -2:
                    Toast.makeText(PestUpActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                    break;
                // what 16 is the success path. Files are uploaded only if a real entry exists
                // beyond the placeholder; then the result is set to 555 and the screen finishes
                // without waiting for the upload.
                case 16:
                    if(mPhotoList.size()>1){
                        upLoadVideo(mPhotoList,number,mPhotoData);
                    }

                    Toast.makeText(PestUpActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    setResult(555);
                    finish();
            }
        }
    }


}
