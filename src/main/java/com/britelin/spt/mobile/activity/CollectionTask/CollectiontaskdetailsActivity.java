/*
 * Shows one collection task record passed in as JSON and lets the user edit its address, install
 * date and photos, then saves the record and uploads new local media. doit parses the intent JSON
 * into mData, fills the views and builds mPhotoList, the grid's list of image urls or local paths
 * that ends with the "addPic" sentinel while it holds fewer than 8 entries. Results from the photo
 * picker and the preview screen come back through onActivityResult, which edits mPhotoList and the
 * session counter number. On save, isUp and initJSON build SaveData, and
 * NetworkUtils.collectionSave reports to MyHandler. On success, upLoadVideo sends local files by
 * SFTP on a background thread under the names that initJSON chose in mPhotoData.
 */
package com.britelin.spt.mobile.activity.CollectionTask;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Fills the BaseActivity hooks getContentView and initFindView and uses the title views that
 * BaseActivity supplies; clicks on views registered with this listener all route to onClick.
 */
public class CollectiontaskdetailsActivity  extends BaseActivity implements View.OnClickListener {
    //采集任务详情
    private CheckBox ctdcb;
    /**
     * Hidden while the ctdcb checkbox is checked and shown while it is unchecked.
     */
    private LinearLayout ctdallll;
    private TextView ctdtype;
    private TextView ctdname;
    private TextView ctdlon;
    private TextView ctdlat;
    private TextView ctdtime;
    private EditText ctdaddress;
    private TextView ctdinstaller;
    private Button ctdsave;
    /**
     * Shows mPhotoList in a 4-column grid through EventAdapter.
     */
    private RecyclerView ctd_ry;
    //定义一个数据对象来存储json数据
    private JSONObject mData =new JSONObject();
    /**
     * Request body filled by initJSON; it is reused across save taps, and each call overwrites its
     * keys.
     */
    private JSONObject SaveData =new JSONObject();
    /**
     * Remote file names, one for each counted mPhotoList entry at the same index: a random .png
     * name for a local image, "" for a video, and the last path segment for a server image.
     * upLoadVideo reads it by that same index.
     */
    private JSONArray mPhotoData = new JSONArray();

    /**
     * Created in initData; collectionSave posts its result here.
     */
    private MyHandler MyHandler;
    private ProgressDialog mDialog;
    /**
     * Photos added this session minus one for each preview result; added to imgPics.size() it
     * tells whether a full 8-entry list still ends with the sentinel.
     */
    private int number = 0;
    private JSONArray mPhotoList = new JSONArray();
    private EventAdapter mAdapter;
    private String mToken, userId;

    /**
     * Server image urls prefixed with web_head_image_server_url, filled once in doit and only read
     * afterwards.
     */
    private JSONArray imgPics = new JSONArray();


    @Override
    protected View getContentView() {
        // Inflated with a null root, so BaseActivity decides where the layout is attached.
        return getLayoutInflater().inflate(R.layout.activity_collectiontaskdetails,null);
    }
    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // initview must run before doit, because doit sets listeners and text on the views it
        // finds.
        initview();
        doit();
        initData();
    }
    private String host;
    private String port;
    private String ftpName;
    private String psw;
    private String remotePath;

    private void initData() {

        // SFTP settings read from stored configuration under these keys; port stays a string until
        // upLoadVideo parses it.
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "radius");

        // Both values default to an empty string when missing; the token goes with the save
        // request.
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        userId =  preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");

        MyHandler = new MyHandler();
        mDialog = new ProgressDialog(this);
        // Touching outside the progress dialog does not close it, so it stays up until MyHandler
        // dismisses it.
        mDialog.setCanceledOnTouchOutside(false);


    }
    private  void initview(){
        mTitleTV.setText("采集详情");
        mBgIV.setVisibility(View.GONE);

        mMenuTwoTV.setVisibility(View.GONE);

        ctdcb= (CheckBox) this.findViewById(R.id.ctdcb);
        ctdallll= (LinearLayout) this.findViewById(R.id.ctdallll);

        ctdtype= (TextView) this.findViewById(R.id.ctdtype);
        ctdname= (TextView) this.findViewById(R.id.ctdname);
        ctdlon= (TextView) this.findViewById(R.id.ctdlon);
        ctdlat= (TextView) this.findViewById(R.id.ctdlat);

        ctdtime= (TextView) this.findViewById(R.id.ctdtime);
        // The date text and the save button both dispatch to onClick by view id.
        ctdtime.setOnClickListener(this);
        ctdaddress= (EditText) this.findViewById(R.id.ctdaddress);
        ctdinstaller= (TextView) this.findViewById(R.id.ctdinstaller);


        ctdsave= (Button) this.findViewById(R.id.ctdsave);
        ctdsave.setOnClickListener(this);
        ctd_ry = (RecyclerView) findViewById(R.id.ctd_ry);

    }
    private void doit() {
        ctdcb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    ctdallll.setVisibility(View.GONE);
                }else {
                    ctdallll.setVisibility(View.VISIBLE);
                }
            }
        });
        try {
            if (getIntent() != null) {
                // Runs only when a "json" extra is present; the "images" value is read as text and
                // parsed again as a JSON array.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("json"))){
                    mData = JSON.parseObject(getIntent().getStringExtra("json"));
                    JSONArray im = JSONArray.parseArray(mData.get("images").toString());
                    if (im.size() > 0){
                        for (int i = 0; i < im.size(); i++) {
                            // Blank entries are skipped, so they never become prefix-only urls.
                            if (!im.get(i).equals("")){
                                imgPics.add(getResources().getString(R.string.web_head_image_server_url) + im.get(i));
                            }
                        }
                    }
                }
            }
            // Server images go in first, so they come before any photo added later and before the
            // sentinel.
            if (imgPics.size() > 0) {
                for (int i = 0; i < imgPics.size(); i++) {
                    mPhotoList.add(imgPics.get(i));
                }
            }
        }catch (Exception e){
            // If parsing fails, the grid keeps whatever was added before the failure, followed by
            // the sentinel.
            e.printStackTrace();
        }

        // The sentinel is appended after the server images; tapping it opens the picker.
        mPhotoList.add("addPic");
        mAdapter = new EventAdapter(this,mPhotoList);
        ctd_ry.setAdapter(mAdapter);
        GridLayoutManager manager = new GridLayoutManager(this,4);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View item, int position) {
                if (mPhotoList.get(position).equals("addPic")){
                    Intent intent = new Intent(CollectiontaskdetailsActivity.this, SelectPhotoActivity.class);
                    // photoNumber is the entry count without the sentinel: 3 photos plus the
                    // sentinel gives 3. maxPhoto caps the picker at 8.
                    intent.putExtra("photoNumber",mPhotoList.size() -1).putExtra("maxPhoto",8);
                    startActivityForResult(intent,100);
                }else{
                    Intent intent = new Intent(CollectiontaskdetailsActivity.this, PreviewActivity.class);
                    String img = mPhotoList.get(position).toString();
                    // Server urls open in preview with isDelete 0 and local files with 1. The
                    // result dispatches on its result code, not on request code 103.
                    if (img.contains("http") || img.contains("https")) {
                        intent.putExtra("url", img).putExtra("isDelete",0);
                    } else {
                        intent.putExtra("url", img).putExtra("isDelete",1);
                    }
                    startActivityForResult(intent,103);
                }
            }
        });
        ctd_ry.setLayoutManager(manager);

        // Maps the columnType code to a display label; any other code gets the generic label.
        String type=mData.getString("columnType");
        if (type.equals("FIRE")){
            ctdtype.setText("防火设备");
        }else if(type.equals("AR")){
            ctdtype.setText("AR全景设备");
        }else if(type.equals("CAMERA")){
            ctdtype.setText("红外相机");
        }else if(type.equals("VIDEO")){
            ctdtype.setText("水鸟监测设备");
        }else if(type.equals("UAV")){
            ctdtype.setText("无人机设备");
        }else if(type.equals("FD")){
            ctdtype.setText("防盗设备");
        }else if(type.equals("MET")){
            ctdtype.setText("气象监测设备");
        }else if(type.equals("SOIL")){
            ctdtype.setText("土壤监测设备");
        }else if(type.equals("HYD")){
            ctdtype.setText("水质监测设备");
        }else {
            ctdtype.setText("监测设备");
        }

        //填充设备时间
        Calendar ca = Calendar.getInstance();
        String format1 = ca.get(Calendar.YEAR) + ".";
        String format2 = (ca.get(Calendar.MONTH) + 1) + ".";
        String format3 = ca.get(Calendar.DAY_OF_MONTH) + ".";
        String format4 = ca.get(Calendar.HOUR_OF_DAY) + ".";
        String format5 = ca.get(Calendar.MINUTE)+ ".";
        String format6 =  ca.get(Calendar.SECOND) + "";

        String aaa = format1 + "" + format2 + "" + format3 + "" + format4 + "" + format5 + "" +format6;
        //数据赋值
        String [] timesss=mData.getString("createDate").split(" ");
        ctdtime.setText(timesss[0]+"(可点击修改)");
        ctdlon.setText(mData.getString("gisx"));
        ctdlat.setText(mData.getString("gisy"));
        ctdname.setText(mData.getString("name"));
        ctdinstaller.setText(mData.getString("userName"));
        ctdaddress.setText(mData.getString("address"));

    }

    //选择时间
    private Calendar ca = Calendar.getInstance();
    /**
     * Date picker state starts at the current year and month and day 1, and onDateSet updates it,
     * so reopening the picker shows the last pick. The month is 1-based here.
     */
    int mStartYear = ca.get(Calendar.YEAR); // 获取当前年份
    int mStartMonth = ca.get(Calendar.MONTH) + 1;// 获取当前月份
    int mStartDay = 1; // 时间 day
    int mStartHour = ca.get(Calendar.HOUR);// 获取当前小时
    int mStartMinute = ca.get(Calendar.MINUTE);// 获取当前分钟
    /**
     * Supplies the time part appended to a picked date in initJSON.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            if ((monthOfYear + 1) < 10)
            {
                if (dayOfMonth < 10)
                {
                    new StringBuffer().append(year).append(".").append("0")
                            .append(monthOfYear + 1).append("")
                            .toString();
                }
                else
                {
                    new StringBuffer().append(year).append(".").append("0")
                            .append(monthOfYear + 1).append("")
                            .toString();
                }
            }
            else
            {
                if (dayOfMonth < 10)
                {
                    new StringBuffer().append(year).append(".").append(monthOfYear + 1)
                            .append("").toString();
                }
                else
                {
                    new StringBuffer().append(year).append(".").append(monthOfYear + 1)
                            .append("").toString();
                }

            }
            // Stores the pick with a 1-based month and writes the text without the hint:
            // monthOfYear 4 and dayOfMonth 7 give "year-5-7". That text no longer contains the
            // hint, so initJSON sends it with the current time.
            mStartYear = year;
            mStartMonth = monthOfYear + 1;
            mStartDay = dayOfMonth;
            ctdtime.setText(mStartYear+"-"+mStartMonth+"-"+mStartDay);
        }

    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is on resultCode, so the code the child screen returns picks the branch
        // whatever the request code was.
        switch (resultCode){
            case 101:
            case 102:
                // Adds one path. Example: 6 photos plus the sentinel is 7 entries; removing the
                // sentinel leaves 6, adding gives 7, and the sentinel brings it to 8. The next add
                // gives 8 photos and no sentinel.
                String photo_url = data.getStringExtra("path");
                mPhotoList.remove("addPic");
                mPhotoList.add(photo_url);
                if (mPhotoList.size() < 8){
                    mPhotoList.add("addPic");
                }
                number ++;
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            case 103:
                // Deletes the returned path. JSONArray.remove(Object) drops the first equal
                // element. When server images exist, the path is removed only while it matches an
                // entry that differs from a server url.
                if (imgPics != null && imgPics.size() > 0) {
                    String mUrl = data.getStringExtra("path");
                    for (int i = 0; i < mPhotoList.size(); i++) {
                        for (int j = 0; j < imgPics.size(); j++) {
                            if (!mPhotoList.get(i).equals(imgPics.get(j))) {
                                if (mUrl.equals(mPhotoList.get(i))) {
                                    mPhotoList.remove(mUrl);
                                }
                            }
                        }
                    }

                }else {
                    String mUrl = data.getStringExtra("path");
                    for (int i = 0; i < mPhotoList.size(); i++) {
                        if (mUrl.equals(mPhotoList.get(i))) {
                            mPhotoList.remove(mUrl);
                        }
                    }
                }
                // One preview result lowers number by one. The sentinel is then moved back to the
                // end if there is room.
                number --;
                mPhotoList.remove("addPic");
                if (mPhotoList.size() < 8){
                    mPhotoList.add("addPic");
                }
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            case 200:
                // "photo" holds either one path or a list text such as "[/p/a.png, /p/b.png]".
                // Without a comma, brackets are stripped and one entry is added.
                String mPhoto = data.getStringExtra("photo");
                System.out.println(mPhoto);
                if ((mPhoto == null) | (!mPhoto.contains(","))){
                    mPhoto = data.getStringExtra("photo");
                    number ++;
                    if (mPhoto.contains("[")){
                        mPhoto = mPhoto.replace("[","");
                    }
                    if (mPhoto.contains("]")){
                        mPhoto = mPhoto.replace("]","");
                    }
                    mPhotoList.remove("addPic");
                    mPhotoList.add(mPhoto);
                    if (mPhotoList.size() < 8){
                        mPhotoList.add("addPic");
                    }
                }else {
                    // Each comma part loses spaces and brackets: " /p/b.png]" becomes "/p/b.png".
                    // number grows by the number of parts, and the sentinel is re-added after each
                    // part while there is room.
                    String[] photos = mPhoto.split(",");
                    number = number + photos.length;
                    for (int i = 0; i < photos.length; i++) {
                        String head = photos[i];
                        if (head.contains("/ /")){
                            head = head.replace("/ /",  "/");
                        }
                        if (head.contains(" ")){
                            head = head.replace(" ", "");
                        }
                        if (head.contains("/ ")){
                            head = head.replace("/ ", "");
                        }
                        if (head.contains("[")){
                            head = head.replace("[", "");
                        }
                        if (head.contains("]")){
                            head = head.replace("]", "");
                        }
                        mPhotoList.remove("addPic");
                        mPhotoList.add(head);
                        if (mPhotoList.size() < 8){
                            mPhotoList.add("addPic");
                        }
                    }
                }
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Asks before leaving; confirming closes the screen without saving.
            case R.id.tv_menu_one:
                AlertDialog.Builder builder = new AlertDialog.Builder(CollectiontaskdetailsActivity.this);
                builder.setTitle("确定退出吗？");
                builder.setMessage("您的信息未上传");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                });
                builder.setNegativeButton("取消",null);
                builder.show();
                break;

            case R.id.ctdtime:
                // DatePickerDialog takes a 0-based month, hence mStartMonth - 1.
                new DatePickerDialog(CollectiontaskdetailsActivity.this, onDateSetListener,
                        mStartYear, mStartMonth - 1, mStartDay).show();
                break;
            case R.id.ctdsave:
                //判断检查确认时是否有安装时间
                if (isUp()){
                    initJSON();
                    //先上传文字数据，成功后在handler中上传图片和视频
                    mDialog.setMessage("正在上传文字数据...");
                    mDialog.show();
                    NetworkUtils.collectionSave(SaveData,DefineDBTools.getUrl(this,"host"),MyHandler,mToken);
                }
                break;
        }
    }

    //判断安装时间是否可以捡查
    private boolean isUp() {
        // Returns false only for empty text or text that is exactly the hint; a date followed by
        // the hint, or a picked date, passes.
        boolean st = false;
        String mtime = ctdtime.getText().toString();
        if (mtime.equals("")){
            Toast.makeText(this, "请选择安装时间!", Toast.LENGTH_SHORT).show();
        }else if (mtime.indexOf("(可点击修改)") != -1){
            if (mtime.equals("(可点击修改)")){
                Toast.makeText(this, "请选择安装时间!", Toast.LENGTH_SHORT).show();
            }else {
                st = true;
            }
        }else {
            st = true;
        }
        return st;
    }

    ///填充网络请求参数
    private void initJSON() {
        // id and columnType come from the task JSON unchanged; the other fields are read from the
        // views.
        SaveData.put("id",mData.getString("id"));
        SaveData.put("columnType",mData.getString("columnType"));
        //操作人相关
        SaveData.put("userId", userId);
        SaveData.put("gisx", ctdlon.getText().toString());
        SaveData.put("gisy", ctdlat.getText().toString());
        SaveData.put("address", ctdaddress.getText().toString());
        String mInstallTime = ctdtime.getText().toString();
        if (mInstallTime.equals("")){
            Toast.makeText(this, "请选择安装时间!", Toast.LENGTH_SHORT).show();
        }else {
            if (mInstallTime.indexOf("(可点击修改)") != -1) {
                if (mInstallTime.equals("(可点击修改)")) {
                    Toast.makeText(this, "请选择安装时间!", Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    // When the hint is present, the original createDate is sent as is. A picked
                    // date is sent as its "year-month-day" text, a space and the current HH:mm:ss.
                    SaveData.put("createDate", mData.getString("createDate"));
                }
            }else {
                SaveData.put("createDate", mInstallTime + " " + dateFormat.format(new Date()));
            }
            SaveData.put("name", ctdname.getText().toString());
            // Rebuilt on every save, so its indexes match the current mPhotoList.
            mPhotoData.clear();
            String photo = "";
            // More than one entry means at least one real photo, or 8 photos with no sentinel.
            if (mPhotoList.size() > 1) {
                int countSize = 0;
                // Excludes the trailing "addPic" from the count. For example, 3 photos plus the
                // sentinel gives size 4 and countSize 3. Eight entries with number plus server
                // images at 7 are read as 7 photos plus the sentinel, and any other full list is
                // taken as 8 photos with no sentinel. upLoadVideo repeats this rule, and the two
                // must stay identical.
                if (mPhotoList.size() == 8 && number + imgPics.size() == 7){
                    countSize = 7;
                }else if (mPhotoList.size() < 8){
                    countSize = mPhotoList.size() - 1;
                }else {
                    countSize = mPhotoList.size();
                }
                for (int i = 0; i < countSize; i++) {
                    //数据库的多张照片用逗号隔开
                    String url = mPhotoList.get(i).toString();
                    // A server image only gets its file name in mPhotoData. Its name reaches
                    // "images" through mData's original array below, not through photo.
                    if (url.contains("http") || url.contains("https")) {
                        String imagURl = url;
                        int a = imagURl.lastIndexOf("/");
                        imagURl = imagURl.substring(a + 1);
                        mPhotoData.add(imagURl);
                    }else {
                        // A video keeps its local file name in photo, and mPhotoData gets "" at
                        // this index to keep the positions aligned.
                        if (url.contains(".mp4")) {
                            File file = new File(url);
                            // With exactly 2 entries there is one photo plus the sentinel, so the
                            // name is assigned instead of joined.
                            if (mPhotoList.size() > 2) {
                                if (photo.equals("")) {
                                    photo += file.getName();
                                } else {
                                    photo += "," + file.getName();
                                }
                            }else {
                                photo = file.getName();
                            }
                            mPhotoData.add("");
                        } else {
                            // The random name chosen here is stored in both photo and mPhotoData,
                            // so the uploaded file matches the saved record.
                            String imgeName = DBUtils.createRandomCharData(50) + ".png";
                            if (mPhotoList.size() > 2) {
                                if (photo.equals("")) {
                                    photo += imgeName;
                                } else {
                                    photo += "," + imgeName;
                                }
                            }else {
                                photo = imgeName;
                            }
                            mPhotoData.add(imgeName);
                        }
                    }
                }
            }
            // Server names come from the task's original images array, cut to the last path
            // segment and comma-joined.
            JSONArray im = JSONArray.parseArray(mData.get("images").toString());
            String img = "";
            if (im.size() > 0){
                for (int i = 0; i < im.size(); i++) {
                    String imagURl = im.get(i).toString();
                    int a = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(a + 1);
                    if (im.size() > 1){
                        if (img.equals("")) {
                            img += imagURl;
                        } else {
                            img += "," + imagURl;
                        }
                    }else {
                        img = imagURl;
                    }
                }
            }
            // New names come first, then server names: photo "x.png" and img "a.jpg" give
            // "x.png,a.jpg"; if both are empty, "images" is "".
            String imageList = "";
            if (!photo.equals("")){
                if (!img.equals("")){
                    imageList = photo + ","+  img;
                }else {
                    imageList = photo;
                }
            }else {
                if (!img.equals("")){
                    imageList =  img;
                }
            }
            SaveData.put("images", imageList);
            Log.e("sdasdsa",imageList.toString());
        }
    }


    //上传视频与图片
    private void upLoadVideo() {
        // Runs off the main thread. It repeats initJSON's countSize rule, so that index i here
        // points to the same entry in mPhotoList and mPhotoData.
        new Thread(new Runnable() {
            public void run() {
                int countSize = 0;
                if (mPhotoList.size() == 8 && number + imgPics.size() == 7){
                    countSize = 7;
                }else if (mPhotoList.size() < 8){
                    countSize = mPhotoList.size() - 1;
                }else {
                    countSize = mPhotoList.size();
                }
                boolean failed = false;
                for (int i = 0; i < countSize; i++) {
                    try {
                        String url = mPhotoList.getString(i);
                        // Only local entries are sent, each under its mPhotoData name. A false
                        // return marks a failure and the loop goes on, but an exception, including
                        // a non-numeric port in Integer.valueOf, stops the loop.
                        if (!url.contains("http") && !url.contains("https")) {
                            if (!SftpUtils.connectSFTP(host, Integer.valueOf(port),
                                    ftpName, psw,
                                    remotePath,mPhotoList.getString(i), mPhotoData.getString(i))) {
                                failed = true;
                            }
                        }
                    } catch (Exception e) {
                            Log.e("sdasdsa",e.toString());
                            failed = true;
                            break;
                    }
                }
                // The record is already saved and the screen closed, so a failed upload is only
                // reported.
                if (failed) {
                    // A Toast needs the UI thread, so it is posted with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CollectiontaskdetailsActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Created on the main thread in initData, so handleMessage runs there. what -1 carries the
     * error text in obj, and 1 means the save succeeded.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // The progress dialog closes first, whatever the outcome.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            switch (msg.what) {
                case -1:
                    Toast.makeText(CollectiontaskdetailsActivity.this, "" + msg.obj,  Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // The upload thread starts before finish() and keeps running after the screen
                    // closes. When only server images are listed, it skips every entry.
                    if (mPhotoList.size() > 1){
                        upLoadVideo();
                    }
                    Toast.makeText(CollectiontaskdetailsActivity.this, "提交成功!", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
