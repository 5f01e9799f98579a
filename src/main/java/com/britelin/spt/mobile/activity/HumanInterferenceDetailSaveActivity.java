/*
 * Shows one interference task passed as JSON in the "json" extra, lets the user attach up to 8
 * photos or videos and a note, submits the handling record, and then uploads the files by SFTP.
 * initView fills the labels and the status spinner, then asks NetworkUtils for the task's process
 * records. The static mHandler, a MyHandler, receives that reply and every later result on the
 * main thread. Attachments live in mList as local paths, with an "addPic" tile kept last while
 * fewer than 8 entries exist; onActivityResult edits the list and SaveData strips the tile before
 * building the request. combinationImg fills mPhotoData with one remote name per mList entry, and
 * only after message 13 does upLoadVideo pair the two lists by index on a worker thread.
 */
package com.britelin.spt.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MyLocationData;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.adapter.HumanInterferenceDetailAdapter;
import com.britelin.spt.mobile.adapter.PopwindowListAdapter;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.entity.Point;
import com.britelin.spt.mobile.fragment.HumanInterferenceFragment;
import com.britelin.spt.mobile.fragment.TemporaryAssignmentFragment;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener only for the submit button, which initView registers with this; every
 * other view in the screen gets its own anonymous listener.
 */
public class HumanInterferenceDetailSaveActivity extends Activity implements View.OnClickListener {
    /**
     * Static so that worker threads and NetworkUtils calls can post results here. initView
     * reassigns it on each creation, so the most recently created instance of this screen receives
     * all messages.
     */
    public static Handler mHandler;
    private static boolean bo = false;
    private TextView activity_forensics_detail_save_area,activity_forensics_detail_save_xmc
            , activity_forensics_detail_save_instructions,activity_forensics_detail_save_location, activity_forensics_detail_save_wgbh;
    private EditText activity_forensics_detail_save_qz_instructions;
    private JSONObject mData;
    private String mToken;
    private RadioGroup radiogroup1;
    private  GridViewAdapter gridViewAdapter ;
    private Button activity_forensics_detail_save_submit,activity_forensics_detail_save_submit_lx;
    private Button activity_forensics_detail_save_remove;
    private LinearLayout activity_forensics_detail_save_location_layout;
    private LinearLayout activity_forensics_detail_save_qzsm_layout;
    private LinearLayout activity_forensics_detail_save_save_layout;
    private TextView activity_forensics_detail_save_tbbh;
    /**
     * Status options parsed from the "configlist" extra, each holding "val" as its label and "id".
     * It stays empty when the extra is missing or empty, and SaveData then sends empty configNames
     * and configIds.
     */
    private JSONArray configLists = new JSONArray();
    /**
     * mPhotoList, mPhotoList1, number1 and mPhotoData1 are not touched by the methods shown; the
     * live attachment state is mList, number and mPhotoData.
     */
    private JSONArray mPhotoList = new JSONArray();
    /**
     * Attachment tiles shown in the 4-column grid: local file paths plus at most one "addPic"
     * placeholder, which every branch of onActivityResult re-appends last while fewer than 8
     * entries exist. It is shared by the adapter, onActivityResult, SaveData, MyHandler and
     * upLoadVideo.
     */
    private JSONArray mList = new JSONArray();
    /**
     * Running count of attachments: onActivityResult adds the number of new paths and subtracts
     * one per delete. It is logged on submit.
     */
    private int number = 0;
    private JSONArray mPhotoList1 = new JSONArray();
    private int number1 = 0;
    /**
     * Remote file names, one per mList entry and in the same order. It is cleared and refilled by
     * combinationImg on each submit attempt; an entry is an empty string where the matching path
     * is a video.
     */
    private JSONArray mPhotoData = new JSONArray();
    private JSONArray mPhotoData1 = new JSONArray();
    private String bucketName = "";
    private String accessKeyId = "";
    private String accessKeySecret = "";
    private String endPoint = "";
    private String token = "";
    private String xzqdm = "";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    List<Map> list = new ArrayList<>();
    /**
     * Filled by initFTP from DefineDBTools. remotePath is fixed to /spt/collect/ and prefixes
     * every remote name built by combinationImg.
     */
    private String login_status,remotePath,host,port,ftpName,psw;
    private  String userId;
    private LinearLayout activity_forensics_detail_save_sjqz_layout;
    private MyLocationData locData = null;
    private HashMap<Object, Object> hashmap = new HashMap<Object, Object>();
    private ProgressDialog mDialog;
    private String thirdUserId;
    private MySpinner zhuangtai_sp;
    private MySpinner location_sp;
    private List<Map> date = new ArrayList<>();
    private PopupWindow popupWindow1;
    private PopwindowListAdapter adapter1;
    /**
     * Last known position copied by getGPS and refreshed on message 666. A longitude of 0.0 is
     * read by getGPS as "no fix from GPSService yet".
     */
    public static double mlongitude = 0.0;
    public static  double mlatitude = 0.0;
    public static double maltitude = 0.0;
    private GridView gridView,gridview;
    private EventAdapter mAdapter,mAdapter1;
    private ImageView activity_forensics_detail_save_yxjt;
    private RecyclerView rv_event_process,rv_image_or_video,rv_image_or_video1;
    private HumanInterferenceDetailAdapter mAdapters;
    private boolean HaveBeenModified = false;
    private View contentView1;
    private List<Point> pointList = new ArrayList<>();
    private JSONArray mEventDetailData = new JSONArray();//流程数据
    RecyclerView listview_ry;

    public TextView mTitleTV, mMenuOneTV, mMenuTwoTV;

    /**
     * Reads the SFTP host, port, account and password from DefineDBTools, and the user id and
     * token from the user_info preferences. initView later reads the same two preference keys
     * again.
     */
    private void initFTP() {
        host = DefineDBTools.getFTPUrl(this,"ip");
        port = DefineDBTools.getFTPUrl(this,"port");
        ftpName = DefineDBTools.getFTPUrl(this,"clientName");
        psw = DefineDBTools.getFTPUrl(this,"clientPwd");
        remotePath = "/spt/collect/";
        SharedPreferences sp = getSharedPreferences("user_info",MODE_PRIVATE);
        userId = sp.getString("user_id","");
        mToken = sp.getString("token","");
    }

    /**
     * Order matters: initFTP sets remotePath and the SFTP fields that the submit path needs,
     * initView creates mHandler before starting the record request whose reply comes back through
     * it, and getGPS runs last.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_humaninterference_detail_save);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.shallow_green3);
        this.showTooBar();
        this.initFTP();
        this.initView();
        this.getGPS();
    }

    /**
     * Builds a bottom popup that lists the choices in enValueList, a JSON array of objects with
     * "value" and "id", remapped to "name"/"id" for PopwindowListAdapter. OK dismisses the popup
     * and writes the adapter's selection into tvs, or shows a toast when the selection is an empty
     * string; close only dismisses.
     */
    private void showPopwindow_kkd(final TextView tvs, String enValueList) {
        contentView1 = LayoutInflater.from(this).inflate(R.layout.pop_new_kkd, null);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the popup spans the screen
        // and is as tall as its list.
        popupWindow1 = new PopupWindow(contentView1, -1, -2);
        popupWindow1.setFocusable(true);
        // A non-null background is what lets an outside touch dismiss the popup on older Android
        // versions, together with setOutsideTouchable below.
        popupWindow1.setBackgroundDrawable(new BitmapDrawable());
        popupWindow1.setOutsideTouchable(true);
        popupWindow1.setTouchable(true);
        popupWindow1.setAnimationStyle(R.style.mypopwindow_anim_style);
        contentView1.findViewById(R.id.layout).setVisibility(View.GONE);
        listview_ry = (RecyclerView) contentView1.findViewById(R.id.listview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        listview_ry.setLayoutManager(manager);
        final JSONArray array = new JSONArray();
        JSONArray list = JSON.parseArray(enValueList);
        for (int i=0;i<list.size();i++){
            JSONObject obj = JSON.parseObject(list.getString(i));
            JSONObject o = new JSONObject();
            o.put("name",obj.getString("value"));
            o.put("id",obj.getString("id"));
            array.add(o);
        }
        adapter1 = new PopwindowListAdapter(this, array);
        listview_ry.setAdapter(adapter1);
        adapter1.setOnCheckedChangeListener(new PopwindowListAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                Log.e("lh4","11");
                array.getJSONObject(position).getString("id");
            }
        });
        contentView1.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow1 != null && popupWindow1.isShowing()) {
                    popupWindow1.dismiss();
                }
            }
        });
        contentView1.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow1 != null && popupWindow1.isShowing()) {
                    popupWindow1.dismiss();
                }

                String value = adapter1.returnSelectionResults_new();
                if(value.equals("")){
                    Toast.makeText(HumanInterferenceDetailSaveActivity.this,"请选择",Toast.LENGTH_SHORT).show();
                }else {
                    tvs.setText(value);
                }
            }
        });
        popupWindow1.showAtLocation(contentView1, Gravity.BOTTOM, 0, 0);
    }

    /**
     * On API 19 and up the first branch runs, adding FLAG_TRANSLUCENT_STATUS so the content can
     * draw under the status bar.
     */
    private void showTooBar() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //透明状态栏和导航栏
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * True unless the external storage state is exactly MEDIA_REMOVED, so states such as unmounted
     * or shared still count as available.
     */
    public static boolean checkSDCardAvaliable() {
        return !Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns a File that does not exist yet, under the public Movies folder in CameraDemo, named
     * VID_ plus a yyyyMMdd_HHmmss timestamp and .mp4. It returns null when storage is removed or
     * the folder cannot be created. Two calls within the same second produce the same name.
     */
    private File createMediaFile() throws IOException {
        File mediaFile = null;
        if (checkSDCardAvaliable()) {
            File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "CameraDemo");
            if (!direct.exists() && !direct.mkdirs()) {
                Log.d("---", "failed to create directory");
            } else {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "VID_" + timeStamp;
                String suffix = ".mp4";
                mediaFile = new File(direct + File.separator + imageFileName + suffix);
            }
        }
        return mediaFile;

    }


    /**
     * When login_status equals the online label and a network is present, shows a progress dialog
     * and asks NetworkUtils for OSS write permission on a new thread, with mHandler as the
     * callback. The dialog closes on whatever message arrives next, because handleMessage
     * dismisses it before dispatching.
     */
    private void initSuperior() {
        if (login_status.equals("在线")) {
            if (NetworkUtils.isNetworkConnected(this)) {
                mDialog = new ProgressDialog(this);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setMessage("获取阿里云配置信息...");
                mDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkUtils.getApplyOSSWritePermission(DefineDBTools.getUrl(HumanInterferenceDetailSaveActivity.this, "host"), mHandler,mToken);
                    }
                }).start();

            } else {
                Toast.makeText(this, "无网络信号,请求阿里云信息失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts the assembled record through NetworkUtils.saveInDeviceAlarm, which reports back
     * through mHandler. When offline it shows a toast and puts back the "addPic" tile that
     * SaveData() removed, unless the list already holds 8 entries or already has a tile.
     */
    private void SaveData(JSONObject mData) {
        if (NetworkUtils.isNetworkConnected(this)) {
            NetworkUtils.saveInDeviceAlarm(mData, DefineDBTools.getUrl(this, "host"), mHandler,mToken);

        } else {
            Toast.makeText(this, "无网络信号,请重试", Toast.LENGTH_LONG).show();
            if (mList.size() < 8 && !mList.contains("addPic")) mList.add("addPic");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back closes the screen; other keys get the default handling. Returning false still
        // lets the key pass on.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        this.finish();
        return false;
    }
    /**
     * Wires up the views, parses the task, fills the status spinner and requests the task's record
     * list. mHandler has to be created first, because that request's reply and all later results
     * are delivered to it.
     */
    private void initView() {
        mHandler = new MyHandler();
        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        mToken =sp.getString("token","");
        ((TextView)findViewById(R.id.tv_title)).setText("任务详情");
        rv_event_process = (RecyclerView)findViewById(R.id.rv_event_process);
        rv_image_or_video = (RecyclerView)findViewById(R.id.rv_image_or_video);
        initGallery();
        mTitleTV = (TextView) findViewById(R.id.tv_title);
        mMenuTwoTV = (TextView) findViewById(R.id.tv_menu_two);
        mMenuOneTV = (TextView) findViewById(R.id.tv_menu_one);
        mMenuOneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Precondition: the caller passes the task as a JSON string in the "json" extra. Its
        // configNames, groupName, fire, angleText, disStatus and id fields are read below, and id
        // is also reused on submit.
        mData = JSON.parseObject(getIntent().getStringExtra("json"));
        ((TextView)findViewById(R.id.activity_forensics_detail_save_tasktype)).setText(mData.getString("configNames"));
        ((TextView)findViewById(R.id.activity_forensics_detail_save_time)).setText(mData.getString("groupName"));
        // "fire" holds a nested JSON object stored as a string; only its "name" is displayed.
        JSONObject dbObj = JSONObject.parseObject(mData.getString("fire"));
        ((TextView)findViewById(R.id.activity_forensics_detail_save_shebei)).setText(dbObj.getString("name"));
        ((TextView)findViewById(R.id.activity_forensics_detail_save_dianwei)).setText(mData.getString("angleText"));
        // A disStatus of 2 or more marks the task as handled: the label reads as done in green and
        // the chuli_layou section is hidden. Lower values show the in-progress label.
        int status = mData.getInteger("disStatus");
        Log.e("ssssssss",mData.getString("disStatus")+"----"+status);
        if (status >= 2) {
            ((TextView)findViewById(R.id.stationLeaderName)).setText("已处理");
            ((TextView)findViewById(R.id.stationLeaderName)).setTextColor(getResources().getColor(R.color.greens));
            findViewById(R.id.chuli_layou).setVisibility(View.GONE);
        } else {
            ((TextView)findViewById(R.id.stationLeaderName)).setText("进行中");
            ((TextView)findViewById(R.id.stationLeaderName)).setTextColor(getResources().getColor(R.color.ganraoshiyong));
        }
        String configList = getIntent().getStringExtra("configlist");
        Log.e("configList",""+configList);
        if (configList != null && !configList.equals("")) {
            configLists = JSONArray.parseArray(configList);
        }
        zhuangtai_sp = (MySpinner)findViewById(R.id.zhuangtai_sp);
        List<String> list = new ArrayList<>();
        // With no configured options the spinner gets a single "无" entry, and SaveData then sends
        // empty config fields.
        if (configLists.size() > 0) {
            for (int i=0;i<configLists.size();i++) {
                JSONObject object = JSON.parseObject(configLists.getString(i));
                list.add(object.getString("val"));
            }
        } else {
            list.add("无");
        }
        zhuangtai_sp.setData(list);
        zhuangtai_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
            }
        });
        // Preselects the option whose label matches the task's current configNames.
        zhuangtai_sp.setSelectionbyString(mData.getString("configNames"));
        location_sp = (MySpinner)findViewById(R.id.location_sp);
        findViewById(R.id.activity_forensics_detail_save_submit).setOnClickListener(this);
        findViewById(R.id.update1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location value is read as "lng/lat". For example "116.4/39.9" gives lng
                // 116.4 and lat 39.9, sent to NavigationInterfaceActivity as JSON in the "data"
                // extra. An empty value or "无" shows a coordinate error instead.
                String str = location_sp.getvalue();
                if (str.equals("")||str.equals("无")) {
                    Toast.makeText(HumanInterferenceDetailSaveActivity.this,"坐标异常,导航失败",Toast.LENGTH_SHORT).show();
                } else {
                    String[] point = str.split("/");
                    JSONObject obj = new JSONObject();
                    obj.put("lat",Double.valueOf(Double.valueOf(point[1])));
                    obj.put("lng",Double.valueOf(Double.valueOf(point[0])));
                    Intent intent = new Intent(HumanInterferenceDetailSaveActivity.this,NavigationInterfaceActivity.class);
                    intent.putExtra("data",obj.toJSONString());
                    startActivity(intent);
                }
            }
        });
        // The reply is handled in MyHandler: message 30 carries the process records as JSON, and
        // -30 carries error text for a toast.
        NetworkUtils.getRecordList(mData.getString("id"), DefineDBTools.getUrl(this, "host"), mHandler, mToken);
    }
    /**
     * Seeds mList with the add tile. Tapping the tile opens SelectPhotoActivity with the current
     * photo count (mList.size() - 1, which leaves out the tile) and a limit of 8. Tapping a photo
     * opens PreviewActivity with isDelete 1 so that it can be removed.
     */
    private void initGallery() {
        mList.add("addPic");
        mAdapter = new EventAdapter(this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent intent = new Intent(HumanInterferenceDetailSaveActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mList.size() - 1);
                    intent.putExtra("maxPhoto", 8);//最多可选张数
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(HumanInterferenceDetailSaveActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });
        rv_image_or_video.setAdapter(mAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,4);
        rv_image_or_video.setLayoutManager(gridLayoutManager);
    }
    /**
     * Prefers GPSService coordinates. A longitude of exactly 0 is taken as no fix, and then all
     * three values are copied from LHLocationServices instead, which may be 0 as well.
     */
    public void getGPS(){
        mlongitude = GPSService.mlongitude;
        mlatitude = GPSService.mlatitude;
        maltitude = GPSService.maltitude;
        if (mlongitude == 0) {
            mlongitude = LHLocationServices.mlongitude;
            mlatitude = LHLocationServices.mlatitude;
            maltitude = LHLocationServices.maltitude;
        }
    }
    /**
     * Validates the form and builds the submit JSON: configNames and configIds from the
     * configLists entry whose val matches the spinner, handleOpinions from et_describe, userId,
     * the task id, and eventPics as comma-joined remote names.
     */
    private void SaveData() {
        String str = zhuangtai_sp.getvalue();
        // Appending "" turns a null spinner value into the text "null", so the equals checks below
        // cannot throw.
        str = str+"";
        if (str.equals("请选择")) {
            Toast.makeText(HumanInterferenceDetailSaveActivity.this,"请选择跟进状态",Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject mdata = new JSONObject();
        // array is the same object as mList, not a copy, so removing the "addPic" tile here also
        // removes it from mList. From this point mList holds only real file paths, which
        // combinationImg and upLoadVideo rely on; a refused submit puts the tile back.
        JSONArray array = mList;
        array.remove("addPic");
        if (array.size() < 1) {
            Toast.makeText(HumanInterferenceDetailSaveActivity.this, "请至少上传一张附件", Toast.LENGTH_SHORT).show();
            mList.add("addPic");
        } else {
            String name = zhuangtai_sp.getvalue();
            // If no entry's val matches the chosen label, neither configNames nor configIds is put
            // into the request.
            if (configLists.size() > 0) {
                for (int i=0;i<configLists.size();i++) {
                    JSONObject obj = JSON.parseObject(configLists.getString(i));
                    String val = obj.getString("val");
                    if (val.equals(name)) {
                        mdata.put("configNames",name);
                        mdata.put("configIds",obj.getString("id"));
                        break;
                    }
                }
            } else {
                mdata.put("configNames","");
                mdata.put("configIds","");
            }
            EditText meditText = (EditText) findViewById(R.id.et_describe);
            String describe = "" + meditText.getText();
            // An empty note stops the submit. The tile is put back only while fewer than 8 paths
            // remain, so with 8 paths the grid shows no add tile.
            if (describe.equals("")) {
                Toast.makeText(HumanInterferenceDetailSaveActivity.this, "请输入备注信息", Toast.LENGTH_SHORT).show();
                if (mList.size() < 8) mList.add("addPic");
                return;
            }
            mdata.put("handleOpinions",describe);
            mdata.put("userId",userId);
            mdata.put("id",mData.getString("id"));
            // Cleared before combinationImg appends to it, so that after the call mPhotoData holds
            // exactly one name per mList entry, in the same order.
            mPhotoData.clear();
            String imgs = combinationImg(mList, number, mPhotoData, remotePath);
            Log.e("save",mList.toJSONString());
            Log.e("save",""+number);
            Log.e("save",""+mPhotoData);
            mdata.put("eventPics",imgs);
            Log.e("save",mdata.toJSONString());
            SaveData(mdata);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_forensics_detail_save_submit:
                SaveData();
                break;
        }
    }

    /**
     * Dispatches on resultCode, not requestCode. 101 and 102 add the path from the "path" extra,
     * 103 removes the path from "path", and 200 adds one or more paths from the "photo" extra. A
     * cancelled picker returns 0 and falls to default, so a null data Intent is never read there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 101:
            case 102:
                String photo_url = data.getStringExtra("path");
                mList.remove("addPic");
                mList.add(photo_url);
                // Example: 6 photos plus the new one make 7 entries, so the tile comes back; an
                // 8th photo leaves 8 entries and no tile.
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            case 103:
                photo_url = data.getStringExtra("path");
                for (int i = 0; i < mList.size(); i++) {
                    if (photo_url.equals(mList.get(i))) {
                        mList.remove(photo_url);
                    }
                }
                number--;
                // The tile is removed and added again so that it stays last after the deletion.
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
                // The "photo" extra is read as a list's text form, such as "[/a/1.png, /a/2.png]".
                // With a comma it is split, and each piece loses "[", "]" and spaces, so "
                // /a/2.png]" becomes "/a/2.png". number grows by the number of pieces.
                if (photo_url != null &photo_url.contains(",")) {
                    String[] array = photo_url.split(",");
                    number = number + array.length;
                    for (int i = 0;i < array.length;i++) {
                        String s = array[i];
                        if (s.contains("/ /")) {
                            s = s.replace("/ /","/");
                        }
                        if (s.contains(" ")) {
                            s = s.replace(" ","");
                        }
                        if(s.contains("/ ")){
                            s = s.replace("/ ","");
                        }
                        if (s.contains("[") ) {
                            s = s.replace("[","");
                        }
                        if (s.contains("]") ) {
                            s = s.replace("]","");
                        }
                        // For each piece the tile is taken off, the path appended, and the tile
                        // restored while there are fewer than 8 entries, which keeps the tile
                        // last.
                        mList.remove("addPic");
                        mList.add(s);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
                    // Single selection: only the brackets are stripped here, and spaces are kept.
                    photo_url = data.getStringExtra("photo");
                    number++;
                    if (photo_url.contains("[")) {
                        photo_url = photo_url.replace("[","");
                    }
                    if (photo_url.contains("]") ) {
                        photo_url = photo_url.replace("]","");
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
        }
    }

    /**
     * Reads the whole file into memory in 1 KB chunks and returns the bytes. It returns null if
     * opening or reading throws IOException, after printing the error.
     */
    public static byte[] File2Bytes(File file) {
        byte[] buffer = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }
    /**
     * BaseAdapter over a JSONArray of objects, one forensicsdetail_gridview_item row per entry
     * showing its "name". The ViewHolder caches the TextView so that recycled rows skip
     * findViewById.
     */
    class GridViewAdapter extends BaseAdapter {
        private JSONArray mHistoryList;
        private Context mContext;
        private LayoutInflater inflater;
        public GridViewAdapter(JSONArray historyList, Context context) {
            mHistoryList = historyList;
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mHistoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mHistoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.forensicsdetail_gridview_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.filename);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            JSONObject obj = mHistoryList.getJSONObject(position);
            viewHolder.name.setText(obj.getString("name"));
            return convertView;
        }

        private final class ViewHolder {
            private TextView name;
            private ImageView iv_new;
            protected LinearLayout linearLayout;
        }

    }
    /**
     * Runs on a worker thread after a successful submit. It uploads each mList path by SFTP to
     * remotePath under its mPhotoData name and records each uploaded non-.mp4 file in
     * ImagesDBTools under "event". It then sends message 11.
     */
    private void upLoadVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i=0,successNum = 0;
                // proCount is fixed at the start, so the loop covers the list as it stood when the
                // thread began.
                int proCount = mList.size();
                try {
                    for (i = 0;i<proCount;i++) {
                        try {
                        // Integer.valueOf(port) inside the call below throws for a missing or
                        // non-numeric port, and the per-file catch handles that.
                        String mPhoto = mList.getString(i);
                        // The remote name comes from mPhotoData at the same index, so this only
                        // works after combinationImg has filled mPhotoData for the current mList.
                        // An exception on one file sends -2 and the loop goes on with the next
                        // file.
                        boolean suc_upload= SftpUtils.connectSFTP(host,Integer.valueOf(port),ftpName,psw,remotePath,mList.getString(i),mPhotoData.getString(i));
                        if (suc_upload) {
                            successNum += 1;
                            if (!mPhoto.contains(".mp4")) {
                                File photo = new File(mPhoto);
                                ImagesDBTools.addImageName(HumanInterferenceDetailSaveActivity.this, mPhoto, mPhotoData.getString(i),"event");
                            }
                            // Sent once per successful file: arg1 is the running success count and
                            // arg2 the total. Example: the 2nd success out of 5 files gives
                            // arg1=2, arg2=5. A false result sends nothing and is not retried.
                            Message msg = new Message();
                            msg.what = 10;
                            msg.arg1 =  successNum;
                            msg.arg2  = proCount;
                            msg.obj = mList.getString(i);
                            mHandler.sendMessage(msg);
                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(-2);
                        }
                    }
                    // Sent after the loop even when nothing succeeded. For example, 3 successes
                    // out of 5 files give arg1=3 and arg2=5.
                    Message msg = new Message();
                    msg.what = 11;
                    msg.arg1 =  successNum;
                    msg.arg2  = proCount;
                    mHandler.sendMessage(msg);
                }catch (Exception e){
                    mHandler.sendEmptyMessage(-2);
                }
            }
        }).start();
    }

    /**
     * Created in initView on the UI thread, so it is bound to that thread's Looper and its
     * messages run there. Every message first dismisses any showing progress dialog, then
     * dispatches on msg.what.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            switch (msg.what) {
                // -1 carries error text in obj. It is shown, and the add tile is restored so the
                // user can edit the attachments and retry.
                case -1:
                    Toast.makeText(HumanInterferenceDetailSaveActivity.this,msg.obj+"",Toast.LENGTH_SHORT).show();
                    if (mList.size() < 8 && !mList.contains("addPic")) mList.add("addPic");
                    break;
                case -2:
                    Toast.makeText(HumanInterferenceDetailSaveActivity.this,"附件上传失败",Toast.LENGTH_SHORT).show();
                    break;
                // The upload ends after the screen has closed; a short count is shown as a failure.
                case 11:
                    if (msg.arg1 != msg.arg2) {
                        Toast.makeText(HumanInterferenceDetailSaveActivity.this,"附件上传失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 13 means the save was accepted. Uploads start, HumanInterferenceFragment's
                // static handler gets 41, and the screen closes. That fragment's mHandler must
                // already be set when this runs.
                case 13:
                    Toast.makeText(HumanInterferenceDetailSaveActivity.this,"任务已成功提交",Toast.LENGTH_SHORT).show();
                    //开启线程上传图片
                    if (mList.size() > 0) {
                        upLoadVideo();
                    }
                    HumanInterferenceFragment.mHandler.sendEmptyMessage(41);
                    finish();
                    break;
                // Refreshes only from GPSService, without the LHLocationServices fallback that
                // getGPS uses.
                case 666://高精度坐标返回handler消息
                    mlongitude = GPSService.mlongitude;
                    mlatitude = GPSService.mlatitude;
                    maltitude = GPSService.maltitude;
                    break;
                case 99:
                    locData = (MyLocationData)msg.obj;
                    break;
                case -30:
                    Toast.makeText(HumanInterferenceDetailSaveActivity.this,msg.obj+"",Toast.LENGTH_SHORT).show();
                    break;
                // 30 carries the process records as JSON text. The adapter's check flag is 1 when
                // mData's "status" is 2 or more, otherwise 0.
                case 30:
                    JSONArray data = JSON.parseArray(msg.obj+"");
                    Log.e("shissssssssssjian",(data != null ? data.size() : 0)+"");
                    if (data != null && data.size() > 0) {
                        int check = 0;
                        if (mData.getInteger("status") >= 2) {
                            check = 1;
                        }
                        mAdapters = new HumanInterferenceDetailAdapter(HumanInterferenceDetailSaveActivity.this,data,check);
                        rv_event_process.setAdapter(mAdapters);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(HumanInterferenceDetailSaveActivity.this);
                        linearLayoutManager.setAutoMeasureEnabled(true);
                        rv_event_process.setLayoutManager(linearLayoutManager);
                        //动态设置高度
                        try {
                            RecyclerView.Adapter listAdapter =  rv_event_process.getAdapter();
                            if (listAdapter != null) {
                                int height = 0;
                                // Each record gets a fixed pixel height: 350 if "paths" is "", 630
                                // if it splits into more than 4 entries, otherwise 720. Example:
                                // records with "", "a,b" and six paths give 350 + 720 + 630 =
                                // 1700. A missing "paths" key counts as "" and adds 350.
                                for (int i=0;i<data.size();i++) {
                                    JSONObject obj = JSON.parseObject(data.getString(i));
                                    String path = obj.get("paths") == null ? "" : obj.get("paths")+"";
                                    if (path.equals("")) {
                                        height += 350;
                                    } else {
                                        String[] senData = path.split(",");
                                        if (senData.length > 4) {
                                            height += 630;
                                        } else {
                                            height += 720;
                                        }
                                    }
                                }
                                Log.e("heights",height+"");
                                // The computed total replaces the layout height so that every
                                // record row fits. Any exception while measuring is only printed,
                                // and the earlier height stays.
                                ViewGroup.LayoutParams params = rv_event_process.getLayoutParams();
                                params.height = height;
                                rv_event_process.setLayoutParams(params);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(HumanInterferenceDetailSaveActivity.this,"事件流程数据解析异常",Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 14 notifies TemporaryAssignmentFragment with 41 and closes the screen without
                // starting any upload.
                case 14:
                    Toast.makeText(HumanInterferenceDetailSaveActivity.this,"任务审核成功提交",Toast.LENGTH_SHORT).show();
                    TemporaryAssignmentFragment.mHandler.sendEmptyMessage(41);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /***
     * 收到图片列表后对图片进行拼接
     */
    private String combinationImg(JSONArray mList, int number, JSONArray mListData, String remotePath) {
        // For each path, builds a remote name under remotePath + "/". A video keeps its file name
        // and adds an empty string to mListData; any other file gets
        // DBUtils.createRandomCharData(50) plus .png, which is added to mListData. The names are
        // returned comma-joined: paths x.jpg and v.mp4 give
        // "/spt/collect//<name>.png,/spt/collect//v.mp4".
        JSONArray array = new JSONArray();
        int i = 0, proCount = mList.size();
        String data = "";
        for (i = 0; i < proCount; i++) {
            if (mList.get(i).toString().contains(".mp4")) {
                File photo = new File(mList.get(i).toString());
                JSONObject obj = new JSONObject();
                obj.put("name",remotePath + "/" + photo.getName());
                array.add(obj);
                if (mList.size() > 1) {
                    if (i == 0) {
                        data = data + (remotePath + "/" + photo.getName());
                    } else {
                        data = data + "," + (remotePath + "/" + photo.getName());
                    }
                } else {
                    data = (remotePath + "/" + photo.getName());
                }
                mListData.add("");//视频没有生成文件名，所以存入空串
            } else {
                String randomName = DBUtils.createRandomCharData(50);
                randomName = remotePath + "/" + randomName + ".png";
                mListData.add(randomName);

                JSONObject obj = new JSONObject();
                obj.put("name",randomName);
                array.add(obj);
                if (mList.size() > 1) {
                    if (i == 0) {
                        data = data + randomName;
                    } else {
                        data = data + "," + randomName;
                    }
                } else {
                    data = (randomName);
                }

            }

        }
        return data;
    }




    /**
     * From Lollipop on, sets the status bar to the color resource; the Dialog overload also colors
     * the navigation bar. Earlier versions are left unchanged, and any exception is printed, not
     * thrown.
     */
    public static class StatusBarUtils {
        public static void setWindowStatusBarColor(Activity activity, int colorResId) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = activity.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(activity.getResources().getColor(colorResId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void setWindowStatusBarColor(Dialog dialog, int colorResId) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = dialog.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(dialog.getContext().getResources().getColor(colorResId));
                    window.setNavigationBarColor(dialog.getContext().getResources().getColor(colorResId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 把坐标数组数据解析成点列表
     */
    private List<Point> showListLat(String data) {
        // Parses data as a JSON array of [x, y] pairs: index 0 becomes X and index 1 becomes Y.
        // For example, "[[116.4,39.9]]" gives one Point with X 116.4 and Y 39.9. Empty inner
        // arrays are skipped.
        List<Point> list_all = new ArrayList<>();
        JSONArray obj = JSON.parseArray(data);
        if (obj.size() > 0) {
            for (int i = 0; i < obj.size(); i++) {
                String strings = obj.getString(i);
                JSONArray point = JSON.parseArray(strings);
                if (point.size() > 0) {
                    Point poi = new Point();
                    poi.setY(Double.valueOf(point.get(1).toString()));
                    poi.setX(Double.valueOf(point.get(0).toString()));
                    list_all.add(poi);
                }
            }

        }
        return list_all;
    }

}
