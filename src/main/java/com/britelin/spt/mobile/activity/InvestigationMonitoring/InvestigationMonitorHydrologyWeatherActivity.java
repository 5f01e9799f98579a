/*
 * Collects one weather and air-quality survey record with habitat, slope, coordinates and up to
 * eight photos or videos, then submits it to the server. When type is "1" the form is filled from
 * an existing record passed as the "mData" extra. Otherwise a blank record is entered. The photo
 * grid and the submit path share three pieces of state. mList holds the entries plus an "addPic"
 * tile, number counts the photos, and mPhotoData holds the remote names at the same indices as
 * mList. On submit, combinationImg fills mPhotoData and builds the image string. upLoadVideo then
 * uploads local files on a worker thread and posts the network send to MyHandler, which shows the
 * outcome and closes the screen on success.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The screen setup is done in initFindView, not onCreate, and that method also wires the submit
 * button, the photo grid and the habitat dialog.
 */
public class InvestigationMonitorHydrologyWeatherActivity extends BaseActivity {

    private RecyclerView rv_image_or_video;
    private EventAdapter mAdapter;
    /**
     * Remote file names at the same indices as mList. It is rebuilt on every submit, so
     * upLoadVideo can read the name for entry i with getString(i).
     */
    private JSONArray mPhotoData = new JSONArray();
    private JSONObject mData = new JSONObject();
    /**
     * Local file paths or server URLs, followed by the "addPic" tile while there are fewer than 8
     * entries. A record with status "3" has no tile. The adapter draws this same array.
     */
    private JSONArray mList = new JSONArray();
    /**
     * Number of real photos in mList. It goes up and down with onActivityResult and is set to
     * mList.size() when a saved record is loaded.
     */
    private int number = 0;
    private MyHandler myHandler;
    /**
     * JSON array text of the record. It is written by the submit click just before upLoadVideo
     * copies it.
     */
    private String mSubmitData = "";
    private String user_id;
    private EditText im_planname, im_glhp, im_gf, im_height, im_cbdd, im_dj, im_xj;
    private MySpinner sol5_sp, sol6_sp,habitatcharacteristics_sp;
    private List sol5_sp_list, sol6_sp_list;
    /**
     * Read once by getLocation during setup and sent unchanged on every submit.
     */
    private double mLongitude = 0.0;
    private double mLatitude = 0.0;
    /**
     * Server host handed to NetworkUtils.sendMonitorHydrology as the request base.
     */
    private String url;
    private MySpinnernew hwt_4;
    /**
     * "1" selects edit mode in initFindView, and "0" turns on the unsaved-changes prompt in
     * onKeyDown.
     */
    private String type = "0";
    /**
     * Empty for a new record. It is taken from the loaded record so the submit carries its id.
     */
    private String id = "", mToken;
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG = 1;
    /**
     * Shows the habitat choices ticked in the multi-choice dialog, joined by commas. In new mode
     * this text is sent as "habitat".
     */
    private TextView sol6_tv;
    /**
     * SFTP connection settings used by upLoadVideo for every local file.
     */
    private String host;
    private String port;
    private String ftpName;
    private String psw;
    private String remotePath;
    private String userId;
    private String name;
    /**
     * Tick state of each entry of items at the same index, so both arrays must keep eight entries
     * in the same order. It is kept between dialog openings.
     */
    boolean[] flags = new boolean[]{
            false, false, false, false, false, false, false, false
    };

    /**
     * Labels for the habitat multi-choice dialog, in the same order as sol6_sp_list.
     */
    String[] items = new String[]{"人工湿地","森林","荒漠","草甸","湖泊","河流","旱地","水田"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        // Inflated with no parent, so layout parameters on the root come from whatever container
        // the base class puts it in.
        return getLayoutInflater().inflate(R.layout.activity_investigationmonitor_hydrologyweather, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // Read before anything else because the end of this method branches on it to choose
        // between edit and new mode.
        type = getIntent().getStringExtra("type");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增气候调查");
        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        myHandler = new MyHandler();
        // The "user_info" preferences supply the investigator id and the token sent with the
        // record.
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "clientPwd");
        // Upload target folder. combinationImg adds "/" and the file name to it for every stored
        // path.
        remotePath = "/spt/monitor/";
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        name = preferences.getString("name", "");
        // Host used as the base of the submit request in upLoadVideo.
        url = DefineDBTools.getUrl(this, "host");
        // Wind direction picker with eight compass directions. Its selection is only read through
        // getvalue when submitting, so the listener is left empty.
        hwt_4 = (MySpinnernew) findViewById(R.id.hwt_4);
        List<String> lt = new ArrayList<String>();
        lt.add("东");
        lt.add("南");
        lt.add("西");
        lt.add("北");
        lt.add("东南");
        lt.add("东北");
        lt.add("西南");
        lt.add("西北");
        hwt_4.setData(lt);
        hwt_4.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {

            }
        });
        sol6_tv = (TextView) findViewById (R.id.sol6_tv);
        sol6_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog builds the habitat dialog through onCreateDialog, whose tick handler
                // writes the joined choices back into sol6_tv.
                showDialog(DIALOG);
            }
        });
        // Range limits are applied only to the six fields that the submit sends as coPotency
        // through dustPotency.
        setTextWatcher((EditText) findViewById(R.id.hwt_6));
        setTextWatcher((EditText) findViewById(R.id.hwt_7));
        setTextWatcher((EditText) findViewById(R.id.hwt_8));
        setTextWatcher((EditText) findViewById(R.id.hwt_9));
        setTextWatcher((EditText) findViewById(R.id.hwt_10));
        setTextWatcher((EditText) findViewById(R.id.hwt_11));
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One record object. Each Editable is joined to "" so the JSON holds its text
                // rather than the Editable object.
                JSONObject object = new JSONObject ();
                object.put("weather",""+((EditText) findViewById(R.id.hwt_1)).getText());
                object.put("temperature",""+((EditText) findViewById(R.id.hwt_2)).getText());
                object.put("humidity",""+((EditText) findViewById(R.id.hwt_3)).getText());
                object.put("windDirection",hwt_4.getvalue());
                object.put("windSpeed",""+((EditText) findViewById(R.id.hwt_5)).getText());
                object.put("coPotency",""+((EditText) findViewById(R.id.hwt_6)).getText());
                object.put("soPotency",""+((EditText) findViewById(R.id.hwt_7)).getText());
                object.put("noPotency",""+((EditText) findViewById(R.id.hwt_8)).getText());
                object.put("chPotency",""+((EditText) findViewById(R.id.hwt_9)).getText());
                object.put("oPotency",""+((EditText) findViewById(R.id.hwt_10)).getText());
                object.put("dustPotency",""+((EditText) findViewById(R.id.hwt_11)).getText());
                object.put("dryDust",""+((EditText) findViewById(R.id.hwt_12)).getText());
                object.put("wetDust",""+((EditText) findViewById(R.id.hwt_13)).getText());
                // Edit mode reads habitat and slope from the plain text fields filled by
                // assignmentData. New mode reads the dialog result in sol6_tv and the slope
                // spinner instead.
                object.put("habitat","1".equals(type) ? ""+((EditText) findViewById(R.id.habitat_type)).getText() : sol6_tv.getText());
                object.put("slopeDirection","1".equals(type) ? ""+((EditText) findViewById(R.id.slope)).getText() : sol5_sp.getvalue());
                // These are the coordinates captured at setup, not a fresh fix taken at submit
                // time.
                object.put("lat",mLatitude);
                object.put("lon",mLongitude);
                object.put("montiorTaskId",getIntent().getStringExtra("montiorTaskId"));
                object.put("sampleId",getIntent().getStringExtra("gridId"));
                // The list must be emptied before combinationImg appends to it. Otherwise names
                // from an earlier submit would shift the indices that upLoadVideo reads.
                mPhotoData = new JSONArray();
                object.put("imgPath",combinationImg(mList,number,mPhotoData));
                object.put("investigatorId",user_id);
                object.put("id",id);
                object.put("investigationType","species");
                JSONArray array = new JSONArray();
                array.add(object);
                // Must be assigned before upLoadVideo, which copies mSubmitData when it is called.
                mSubmitData = array.toJSONString();
                // The worker thread gets a copy of mList, so photos added or removed while it runs
                // do not change what it iterates.
                upLoadVideo(new JSONArray(new ArrayList<Object>(mList)),number,mPhotoData);
            }
        });
        // Order matters here. initGallery puts the lone "addPic" tile in mList, and in edit mode
        // assignmentData removes that tile before appending the saved images.
        initMySpinner ();
        initGallery();
        getLocation();
        if (type.equals("1")){
            assignmentData();
        }else {
            // New mode shows the dialog and spinner inputs for habitat and slope. Edit mode shows
            // the text-field layout from inside assignmentData.
            findViewById(R.id.habitat_characteristics_fillinthe_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the slope spinner with eight directions plus a no-slope choice, and the habitat
     * spinner with the same eight labels as items. The selections are read only when needed, so
     * both listeners are left empty.
     */
    private void initMySpinner() {

        sol5_sp = (MySpinner) findViewById(R.id.sol5_sp);
        sol5_sp_list = new ArrayList();
        sol5_sp_list.add("东南");
        sol5_sp_list.add("东");
        sol5_sp_list.add("南");
        sol5_sp_list.add("西南");
        sol5_sp_list.add("西");
        sol5_sp_list.add("西北");
        sol5_sp_list.add("无坡向");
        sol5_sp_list.add("东北");
        sol5_sp_list.add("北");
        sol5_sp.setData(sol5_sp_list);
        sol5_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });
        sol6_sp = (MySpinner) findViewById(R.id.sol6_sp);
        sol6_sp_list = new ArrayList();
        sol6_sp_list.add("人工湿地");
        sol6_sp_list.add("森林");
        sol6_sp_list.add("荒漠");
        sol6_sp_list.add("草甸");
        sol6_sp_list.add("湖泊");
        sol6_sp_list.add("河流");
        sol6_sp_list.add("旱地");
        sol6_sp_list.add("水田");
        sol6_sp.setData(sol6_sp_list);
        sol6_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });

    }

    /**
     * Fills the form from the JSON record in the "mData" extra. Any exception, such as unparsable
     * text or a missing "status" or "imgPath", is caught silently, so the form stays as far as it
     * got and no message is shown.
     */
    private void assignmentData() {
        String mData = getIntent().getStringExtra("mData");
        try {
            JSONObject object = JSONObject.parseObject(mData);
            // Habitat and slope are shown as free text in edit mode because the saved value may
            // hold several comma-joined habitat labels.
            findViewById(R.id.habitat_characteristics_layout).setVisibility(View.VISIBLE);
            ((EditText) findViewById(R.id.habitat_type)).setText(object.getString("habitat"));
            ((EditText) findViewById(R.id.slope)).setText(object.getString("slopeDirection"));
            // Status "0" makes the record read-only by hiding the submit button. Any other status
            // relabels it as a modify-and-submit action.
            String status = object.getString("status");
            if (status.equals("0")){
                mTitleTV.setText("气候调查");
                findViewById(R.id.eventbt).setVisibility(View.GONE);
            }else{
                mTitleTV.setText("修改气候调查");
                ((Button) findViewById(R.id.eventbt)).setText("修改提交");
            }
            ((EditText) findViewById(R.id.hwt_1)).setText(object.getString("weather"));
            ((EditText) findViewById(R.id.hwt_2)).setText(object.getString("temperature"));
            ((EditText) findViewById(R.id.hwt_3)).setText(object.getString("humidity"));
            hwt_4.setSelectionbyString(object.getString("windDirection"));
            ((EditText) findViewById(R.id.hwt_5)).setText(object.getString("windSpeed"));
            ((EditText) findViewById(R.id.hwt_6)).setText(object.getString("coPotency"));
            ((EditText) findViewById(R.id.hwt_7)).setText(object.getString("soPotency"));
            ((EditText) findViewById(R.id.hwt_8)).setText(object.getString("noPotency"));
            ((EditText) findViewById(R.id.hwt_9)).setText(object.getString("chPotency"));
            ((EditText) findViewById(R.id.hwt_10)).setText(object.getString("oPotency"));
            ((EditText) findViewById(R.id.hwt_11)).setText(object.getString("dustPotency"));
            ((EditText) findViewById(R.id.hwt_12)).setText(object.getString("dryDust"));
            ((EditText) findViewById(R.id.hwt_13)).setText(object.getString("wetDust"));
            // Kept so the next submit updates this record and does not create a new one.
            id = object.getString("id");
            String imgPath = object.getString("imgPath");
            // imgPath is a ";"-separated list of server-relative paths. For example, "a.png;b.png"
            // becomes two entries: the image server prefix plus "a.png", and the prefix plus
            // "b.png".
            if (!imgPath.equals("")){
                mList.remove("addPic");
                String [] a = imgPath.split(";");
                for (int i = 0;i<a.length;i++){
                    mList.add(getResources().getString(R.string.web_head_image_server_url)+a[i]);
                }
                // Taken before the tile is re-added, so number counts only the saved images.
                number = mList.size();
                // A status "3" record gets no "addPic" tile, so no more photos can be added to it.
                if (!status.equals("3")){
                    if (mList.size() < 8){
                        mList.add("addPic");
                    }
                }
                // A new adapter is built over the refilled mList. Its click handling matches
                // initGallery, so the tile opens the photo picker and any other entry opens the
                // preview.
                mAdapter = new EventAdapter(this,mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {

                        if (mList.get(position).equals("addPic")){
                            Intent intent = new Intent(InvestigationMonitorHydrologyWeatherActivity.this,SelectPhotoActivity.class);
                            // The tile is always the last entry, so size minus one is the number
                            // of photos already held. The picker can use it against the limit of
                            // 8.
                            intent.putExtra("photoNumber",mList.size()-1);
                            intent.putExtra("maxPhoto",8);
                            startActivityForResult(intent,100);
                        }else{
                            Intent intent=new Intent(InvestigationMonitorHydrologyWeatherActivity.this, PreviewActivity.class);
                            intent.putExtra("url",mList.get(position).toString());
                            // The preview is opened with deletion allowed. A delete comes back
                            // with result code 103 and is handled in onActivityResult.
                            intent.putExtra("isDelete",1);
                            startActivityForResult(intent,103);
                        }
                    }
                });
                rv_image_or_video.setAdapter(mAdapter);
                GridLayoutManager manager =new GridLayoutManager(this,4);
                rv_image_or_video.setLayoutManager(manager);
            }else {
                // A view-only record with no images hides the photo area, since there is nothing
                // to show and nothing can be added.
                if (status.equals("0")){
                    findViewById(R.id.picture_layout).setVisibility(View.GONE);
                    findViewById(R.id.rv_image_or_video).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }
    }

    private void upLoadVideo(JSONArray mList, int number, JSONArray mPhotoData) {
        // The record is sent from the thread once every local file has uploaded. A failed or
        // throwing upload is logged, the other files are still tried, and the record is not sent.
        final String submitData = mSubmitData;
        // The uploads run off the calling thread because each SFTP connection blocks until the
        // transfer ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum = 0;
                int localNum = 0;
                int countSize = 0;
                // Uses the same counting rule as combinationImg, so i never goes past the entries
                // that mPhotoData was filled for.
                if (mList.size() == 8&&number == 7) {
                    countSize = 7;
                } else if(mList.size() < 8 && mList.contains("addPic")) {
                    countSize = mList.size() - 1;
                } else{
                    countSize = mList.size();
                }
                for (int i = 0; i < countSize; i++) {
                    try {
                        String url = mList.getString(i);
                        // Entries without "http" are local files and are uploaded. Server URLs
                        // already exist remotely and count neither as local files nor as
                        // successes.
                        if (!url.contains("http") && !url.contains("https")) {
                            localNum++;
                            // A port that is not a number makes Integer.valueOf throw. That file
                            // then lands in the catch after localNum was raised, so the record is
                            // not sent.
                            boolean isUploadSuccess = SftpUtils.connectSFTP(
                                    host,
                                    Integer.valueOf(port),
                                    ftpName,
                                    psw,
                                    remotePath, mList.getString(i),mPhotoData.getString(i));
                            if (isUploadSuccess) {
                                successNum++;
                                // Each uploaded image, but not an .mp4, is recorded in the image
                                // table with its local path and remote name under the "event"
                                // type.
                                if (!url.contains(".mp4")){
                                    File files = new File(url);
                                    ImagesDBTools.addImageName(InvestigationMonitorHydrologyWeatherActivity.this,
                                            url, mPhotoData.getString(i),"event");
                                }
                                Log.d("sjhksdhjkjkh", "yes");
                            } else {
                                Log.d("sjhksdhjkjkh", "no");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("sjhksdhjkjkh", "upload failed: " + mList.getString(i), e);
                    }
                }
                // With no local files both counts are 0, so the record is sent at once. For
                // example, an edit that kept only server images uploads nothing.
                if (successNum == localNum) {
                    // The send is posted through myHandler, and myHandler is also passed to
                    // NetworkUtils. The request's outcome arrives there as message code 0 or -1.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.sendMonitorHydrology(getResources().getString(R.string.control_pictures),
                                    getIntent().getStringExtra("gridId"),getIntent().getStringExtra("montiorTaskId"),
                                    getIntent().getStringExtra("taskType"),
                                    submitData, url, myHandler,mToken);
                        }
                    });
                } else {
                    // Code -1 with a text makes MyHandler show that text as a toast.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 获取定位
     */
    private void getLocation() {
        // Position comes from static fields of the two location services. The second service is
        // used only when both GPS values are exactly 0.
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
        }
    }

    /**
     * 初始化图片
     */
    private void initGallery() {
        // The grid starts with the "addPic" tile as its only entry. Tapping it opens the photo
        // picker with request code 100.
        mList.add("addPic");
        mAdapter = new EventAdapter(this,mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {

                if (mList.get(position).equals("addPic")){
                    Intent intent = new Intent(InvestigationMonitorHydrologyWeatherActivity.this,SelectPhotoActivity.class);
                    intent.putExtra("photoNumber",mList.size()-1);
                    intent.putExtra("maxPhoto",8);
                    startActivityForResult(intent,100);
                }else{
                    Intent intent=new Intent(InvestigationMonitorHydrologyWeatherActivity.this, PreviewActivity.class);
                    intent.putExtra("url",mList.get(position).toString());
                    intent.putExtra("isDelete",1);
                    startActivityForResult(intent,103);
                }
            }
        });
        rv_image_or_video.setAdapter(mAdapter);
        // Four tiles per row.
        GridLayoutManager manager =new GridLayoutManager(this,4);
        rv_image_or_video.setLayoutManager(manager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photo_url = "";
        // Branches on the result code set by the picker and preview screens, not on the request
        // code.
        switch (resultCode) {
            // Codes 101 and 102 return one path. The tile is removed, the path is appended, and
            // the tile is put back while the list is under 8. For example, ["a","addPic"] becomes
            // ["a","b","addPic"].
            case 101:
                photo_url = data.getStringExtra("path");
                mList.remove("addPic");
                mList.add(photo_url);
                if (mList.size() < 8){
                    mList.add("addPic");
                }
                // number is raised once per added photo so it stays equal to the non-tile entries.
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 102:
                photo_url = data.getStringExtra("path");
                mList.remove("addPic");
                mList.add(photo_url);
                if (mList.size() < 8){
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            // The picker returns its choice as text that may hold several paths joined by commas,
            // possibly wrapped in list brackets.
            case 200:
                photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                if (photo_url != null&photo_url.contains(",")) {
                    // Each piece is cleaned of spaces and brackets. For example, "[/x/a.png,
                    // /x/b.png]" splits into "[/x/a.png" and " /x/b.png]". These become "/x/a.png"
                    // after the "[" is removed, and "/x/b.png" after trim and the "]" is removed.
                    String[] imgs = photo_url.split(",");
                    // Raised by the number of pieces before they are appended.
                    number += imgs.length;
                    for (int i = 0;i<imgs.length;i++) {
                        String img_path = imgs[i];
                        if(img_path.contains("/ /")){
                            img_path = img_path.replace("/ /","/");
                        }
                        if(img_path.contains(" ")){
                            img_path = img_path.trim();
                        }
                        if(img_path.contains("/ ")){
                            img_path = img_path.replace("/ ","");
                        }
                        if(img_path.contains("[")){
                            img_path = img_path.replace("[","");
                        }
                        if(img_path.contains("]")){
                            img_path = img_path.replace("]","");
                        }
                        // The tile is removed and re-added around every single path, so it stays
                        // last and drops away once the list reaches 8.
                        mList.remove("addPic");
                        mList.add(img_path);
                        if (mList.size() < 8){
                            mList.add("addPic");
                        }
                    }
                } else {
                    // The single-path branch strips only the brackets before appending.
                    photo_url = data.getStringExtra("photo");
                    number++;
                    if(photo_url.contains("[")){
                        photo_url = photo_url.replace("[","");
                    }
                    if(photo_url.contains("]")){
                        photo_url = photo_url.replace("]","");
                    }
                    mList.remove("addPic");
                    mList.add(photo_url);
                    if (mList.size() < 8){
                        mList.add("addPic");
                    }
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            // Code 103 comes back from the preview after a delete and carries the path to drop
            // from mList.
            case 103:
                photo_url = data.getStringExtra("path");
                for (int i = 0;i<mList.size();i++){
                    if (photo_url.equals(mList.get(i))){
                        mList.remove(photo_url);
                    }
                }
                // Lowered once per delete result, matching the one photo the preview removed.
                number--;
                // The tile is removed and re-added so it ends up last. For example, eight photos
                // with no tile become seven photos plus the tile after a delete.
                mList.remove("addPic");
                if (mList.size() < 8){
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 处理图片地址
     */
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {
        // Collects each entry's name object. Only the joined string is returned.
        JSONArray eventPics = new JSONArray();
        int countSize = 0;
        String pics = "";
        // mList holds the photos plus a trailing "addPic" tile while it has fewer than 8 entries
        // (a status "3" record has none), so the tile, when present, is left out of the count.
        // Three photos give ["a","b","c","addPic"], size 4, so the count is 3. Seven photos plus
        // the tile give size 8 with number 7, so the count is 7. Eight photos and no tile give 8.
        if (mPhotoList.size() == 8&&number == 7) {
            countSize = number;
        } else if(mPhotoList.size() < 8 && mPhotoList.contains("addPic")) {
            countSize = mPhotoList.size() - 1;
        } else{
            countSize = mPhotoList.size();
        }
        // Exactly one value is appended to mPhotoLisData per entry, so index i there always
        // matches index i in mPhotoList.
        for (int i = 0; i < countSize; i++) {
            String url = mPhotoList.get(i).toString();
            // Videos keep their own file name, either the local file's name or the last URL
            // segment, under remotePath.
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                String name = "";
                JSONObject newPic = new JSONObject();
                if (!url.contains("http") && !url.contains("https")) {
                    File file = new File(mPhotoList.get(i).toString());
                    newPic.put("name", remotePath + "/" + file.getName());
                    name = file.getName();
                } else {
                    String imagURl = url;
                    int a=imagURl.lastIndexOf("/");
                    imagURl=imagURl.substring(a+1);
                    name = imagURl;
                    newPic.put("name", remotePath + "/" + imagURl);
                }
                eventPics.add(newPic);
                // With more than one photo the names are joined by ";", for example two photos
                // give "p1;p2". With one photo the string is just its name.
                if (countSize > 1) {
                    if (i == 0) {
                        pics += remotePath + "/" + name;
                    } else {
                        pics += ";" + remotePath + "/" + name;
                    }
                } else {
                    pics = remotePath + "/" + name;
                }
                // An empty placeholder keeps the index alignment for the video entry.
                mPhotoLisData.add("");
            } else {
                // A local image gets a fresh name each time this runs: remotePath, "/", 50 random
                // characters from DBUtils, then ".png". A server image reuses the last segment of
                // its URL, so an unchanged saved photo keeps its stored name.
                String newImage = "";
                if (!url.contains("http") && !url.contains("https")) {
                    newImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                } else {
                    String imagURl = url;
                    int a=imagURl.lastIndexOf("/");
                    imagURl=imagURl.substring(a+1);
                    newImage = remotePath + "/" + imagURl;
                }
                // This name is the one upLoadVideo uses as the remote target and records in the
                // image table.
                mPhotoLisData.add(newImage);
                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());
                JSONObject newPic = new JSONObject();
                newPic.put("name", newImage);
                eventPics.add(newPic);
                if (countSize > 1) {
                    if (i == 0) {
                        pics += newImage;
                    } else {
                        pics += ";" + newImage;
                    }
                } else {
                    pics = newImage;
                }
            }
        }
        // Returns the ";"-joined names sent as "imgPath", or an empty string when there are no
        // photos.
        return pics;
    }

    /**
     * Shows the outcome of the upload and of the submit request on the screen.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code -1 shows the message text, or a generic server-error message when the text
                // is empty.
                case -1:
                    if (("" + msg.obj).equals("")) {
                        Toast.makeText(InvestigationMonitorHydrologyWeatherActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(InvestigationMonitorHydrologyWeatherActivity.this,""+msg.obj,Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Code 0 means the submit succeeded. The screen returns result 123 with the list
                // endpoint path in "result", then finishes.
                case 0:
                    Toast.makeText(InvestigationMonitorHydrologyWeatherActivity.this,"数据提交成功",Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    i.putExtra("result", "/api/monitor/getMonitorHydrologyList");
                    setResult(123, i);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置输入框的限制
     */
    private void setTextWatcher(final EditText input) {
        // Limits a field to whole numbers from 1 to 100. It remembers the last good two-digit
        // value and puts it back when the input grows past two characters without matching.
        input.addTextChangedListener(new TextWatcher() {
            // Last value from 10 to 99 seen before an edit. It is restored when a longer entry is
            // rejected, and it stays "" until such a value has been typed.
            private String outStr = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Only two-digit values from 10 upward are remembered, so single digits are never
                // used as a fallback.
                String edit = s.toString();
                if (edit.matches("\\d\\d")) {
                    if (Integer.parseInt(edit) < 10) {

                    } else {
                        outStr = edit;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String edit = s.toString();
                // Accepts "100", "10" to "99", or one digit "0" to "9". A "0" passes here but is
                // cleared in afterTextChanged.
                String isInteger="^(100|[1-9]\\d|\\d)$";
                String words = s.toString();
                if(!TextUtils.isEmpty(words)){
                    Pattern p = Pattern.compile(isInteger);
                    Matcher m = p.matcher(words);
                    if(!m.find()&&!"".equals(words)){
                        // Only entries longer than two characters are reverted. For example, "55"
                        // followed by another "5" becomes "555", which does not match and is put
                        // back to "55". A short bad entry only shows the warning.
                        if (words.length() > 2) {
                            input.setText(outStr);
                            /**
                             * setSelection() 用于定位光标的位置
                             */
                            input.setSelection(outStr.length());
                        }
                        Toast.makeText(InvestigationMonitorHydrologyWeatherActivity.this, "请输入范围在1-100之间的整数", Toast.LENGTH_SHORT).show ();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged. A setText from either method triggers this watcher
                // again on the new text.
                String words = s.toString();
                if (!TextUtils.isEmpty(words)) {
                    if (words.matches("[-+]?\\d+\\.?\\d*")) {
                        // Values of 0 or below are cleared, which keeps the field within 1 to 100.
                        // Text that is not a number, such as a lone "." or "-", is cleared as well.
                        if (Double.parseDouble(s.toString())<=0){
                            input.setText("");
                            Toast.makeText(InvestigationMonitorHydrologyWeatherActivity.this, "请输入范围在1-100之间的整数", Toast.LENGTH_SHORT).show ();
                        }
                    }else{
                        input.setText("");
                        Toast.makeText(InvestigationMonitorHydrologyWeatherActivity.this, "请输入范围在1-100之间的整数", Toast.LENGTH_SHORT).show ();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled. true stops the default back action, and any other key
        // returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // A new record asks before leaving because nothing has been saved. Confirming
                // finishes the screen, and cancelling only closes the prompt.
                if (type.equals("0")){ //新
                    final View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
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
                            dialogWindow.dismiss();
                            finish();
                        }
                    });
                    dialogWindow.show();

                } else { //修改
                    // Edit or view mode closes at once without asking.
                    finish();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns null for any id other than DIALOG.
        Dialog dialog = null;
        switch (id) {
            case DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("生境特征");
                // The dialog reads and writes the shared flags array, so the ticks persist while
                // the activity lives.
                builder.setMultiChoiceItems(items, flags, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        //更新复选框状态
                        flags[which] = isChecked;
                        // The text is rebuilt from all ticks on every change and follows the order
                        // of items, not the order of clicks. For example, ticking entry 1 and then
                        // entry 0 gives items[0] + "," + items[1].
                        String results = "";
                        for (int i = 0;i<flags.length;i++){

                            if (flags[i]){
                                if (results.equals("")){
                                    results += items[i];
                                }else{
                                    results += "," + items[i];
                                }

                            }

                        }
                        sol6_tv.setText(results);
                    }
                });
                //设置确定按钮
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    // The button only closes the dialog, because sol6_tv is already updated on
                    // each tick.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog = builder.create();
                break;

            default:
                break;
        }

        return dialog;
    }

}
