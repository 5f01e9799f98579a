/*
 * Records one survey event and either submits a new one or lets the user act on an existing one,
 * depending on the launching intent. With isWrite at 1 the user picks an event type, writes a
 * description, attaches up to eight photos or videos, collects a point, a line and a polygon,
 * chooses receivers and submits. Any other isWrite value shows an event passed as JSON, read-only,
 * and lets it be passed up, sent down or closed. Submitting runs isUp, then initJSON builds mData
 * and mPhotoData, then upLoadJSON sends the text; when MyHandler gets code 13, upLoadVideo pushes
 * each file over SFTP on a worker thread. Child-screen results come back through onActivityResult,
 * and network and worker results reach the UI thread as MyHandler message codes.
 */
package com.britelin.spt.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.service.Utils;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.tree.EventPersonnelChooseActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.adapter.EventProcessAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.fragment.ShowHistoryFragment;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.service.SocketService;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.DateUtil;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.SharePreferenceUtils;
import com.britelin.spt.mobile.utils.ViewUtils;
import com.britelin.spt.mobile.utils.pointXY;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Nearly all state lives in fields that the init helpers, click listeners, onActivityResult and
 * MyHandler read and write in turn. nowDate is also advanced on the Timer thread, and mList and
 * mPhotoData are read on the upload thread started by upLoadVideo.
 */
public class PopulationSurveActivity extends BaseActivity implements View.OnClickListener{
    /**
     * These panels are shown or hidden as the mode, the event type and the radio choices change.
     * ll_event_user goes with submit-up, where tv_event_user carries the superior's name, and
     * ll_event_user_tree goes with lower-send. The two *_process_* panels play the same roles when
     * handling an existing event.
     */
    private LinearLayout ll_collection_location,ll_collection_line,ll_surface_acquisition,ll_event_user_tree,ll_work_type,ll_event_user,
            ll_process,ll_event_process_user, ll_event_user_process_tree;
    /**
     * Renders mList in a four-column grid; every change to mList is followed by setList and
     * notifyDataSetChanged.
     */
    private EventAdapter mAdapter;
    private EditText et_describe, et_handle_opinions;
    private RecyclerView rv_image_or_video, rv_event_process;
    private TextView tv_location,tv_line_acquisition,tv_perimeter,tv_surface_acquisition,tv_event_user_tree,tv_event_time,tv_event_user
            ,tv_event_process_user, tv_event_user_process_tree, tv_process_title, tv_commit_event_process;
    private Spinner leiXingSpinner;
    /**
     * Created in initData on the UI thread, so handleMessage runs there. Apart from the upload
     * thread, it is handed out only to the NetworkUtils calls, so codes -1, 1, 13 and 14 come back
     * through that route.
     */
    private Handler MyHandler;

    /**
     * Raw list of the "eventType" config values in query order, so spinner position i names the
     * same entry as index i of the config list that initSpinner and putData load.
     */
    private List typeList = new ArrayList();
    /**
     * Set to 1 when the selected event type is anything other than the "正常" entry, and 0
     * otherwise. While it is 1 the receiver panels apply and isUp demands a receiver; initJSON
     * sends its value as isWaring.
     */
    private int isWaring = 0;
    /**
     * Formats nowDate for the running event time that initJSON later sends as occurDate.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * mList holds local photo and video paths in the order added, followed by the "addPic" tile
     * while fewer than 8 entries exist. initJSON fills mPhotoData with one remote name per path at
     * the same index, and puts the single event object that upLoadJSON sends into mData.
     * mEventPersonnelList is the raw chooser selection, and mEventPersonnelIdList holds the user
     * ids taken from it.
     */
    private JSONArray mList = new JSONArray(),mLineCollectionPoint = new JSONArray(),mSurfaceCollectionPoint = new JSONArray(),
            mEventPersonnelIdList = new JSONArray(),mEventPersonnelList = new JSONArray(),mData = new JSONArray(),mPhotoData = new JSONArray();
    /**
     * The coordinates start from the location services and can be replaced from the map screen.
     * meter, acreage and perimeter stay 0 until a line or polygon is collected, and 0 is what
     * initJSON sends in that case.
     */
    private double mLongitude=0,mLatitude=0,mAltitude=0,meter=0,acreage=0,perimeter=0;
    /**
     * lei_xing is the selected config's cid, sent as configId, and eventName is its display value.
     * userId and mToken are read from the "user_info" preferences in initFTP and default to empty
     * strings.
     */
    private String lei_xing,userId,mToken,eventName;
    /**
     * Filled by message 1. Its "id" becomes receiveUsers for submit-up in initJSON and for the
     * "up" action in eventHandle.
     */
    private JSONObject superior;

    ExecutorService executor;
    private String host;
    private boolean isUpload=false,isUploadDiveo;
    /**
     * SFTP settings read in initFTP; upLoadVideo parses port with Integer.valueOf for each file.
     */
    private String port,ftpName,psw,remotePath;

    /**
     * Progress dialog shown while upLoadJSON runs and dismissed by message -1 or 13.
     */
    private ProgressDialog mDialog;
    /**
     * Status dialog for the file upload; mSyenMessage shows progress or the summary, and mSyenOk
     * appears once the upload ends.
     */
    private Dialog mSyenDialog;
    private TextView mSyenMessage, mSyenOk;

    /**
     * Milliseconds since the epoch, seeded in initFindView and advanced by 1000 on each Timer
     * tick, so the shown event time keeps running until submission copies the text.
     */
    private long nowDate = 0 ;
    /**
     * 1 for entering a new event, the default when the intent lacks the extra; any other value
     * opens the read-only handling mode.
     */
    private int isWrite = 1;
    /**
     * The event being handled in read mode. It stays an empty object unless a non-empty "json"
     * extra arrives.
     */
    private JSONObject mOldData = new JSONObject();
    /**
     * 1 while submit-up is checked and 2 for lower-send; initJSON reads it to pick where
     * receiveUsers comes from.
     */
    private int isCommitOrLowerSend = 1;
    private RadioGroup rg_parent, rg_event_process;
    private RadioButton rb_commit, rb_lower_send, rb_up_event, rb_down_event, rb_close_event;
    /**
     * Stays 0 in write mode and whenever the existing event offers no handling option.
     */
    private int eventProcess = 0;

    /**
     * Both keep exactly six decimal places: df formats coordinates for display, and df2 rounds
     * lengths and areas, so 12.3456789 becomes "12.345679".
     */
    private DecimalFormat df = new DecimalFormat("#.000000");
    private DecimalFormat df2 = new DecimalFormat("#.000000");
    /**
     * Counts photos added through results 101, 102 and 200, minus 103 removals. initJSON and
     * upLoadVideo use it only to tell 7 files plus the tile apart from 8 files when mList has 8
     * entries.
     */
    private int number=0;
    /**
     * Kept so onDestroy can cancel the clock. It is only created in write mode, hence the null
     * check there.
     */
    private Timer mTimer;

    @Override
    protected View getContentView() {
        // Inflated with no parent; BaseActivity takes this view as the screen content.
        return getLayoutInflater().inflate(R.layout.activity_population_surve, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {

        leiXingSpinner = (Spinner) findViewById(R.id.leiXingSpinner);

        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        ll_collection_location = (LinearLayout) findViewById(R.id.ll_collection_location);
        ll_collection_line = (LinearLayout) findViewById(R.id.ll_collection_line);
        ll_surface_acquisition = (LinearLayout) findViewById(R.id.ll_surface_acquisition);
        ll_event_user_tree = (LinearLayout) findViewById(R.id.ll_event_user_tree);
        ll_work_type = (LinearLayout) findViewById(R.id.ll_work_type);
        ll_event_user = (LinearLayout) findViewById(R.id.ll_event_user);

        ll_process = (LinearLayout) findViewById(R.id.ll_process);
        ll_event_process_user = (LinearLayout) findViewById(R.id.ll_event_process_user);
        ll_event_user_process_tree = (LinearLayout) findViewById(R.id.ll_event_user_process_tree);

        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_line_acquisition = (TextView) findViewById(R.id.tv_line_acquisition);
        tv_perimeter = (TextView) findViewById(R.id.tv_perimeter);
        tv_surface_acquisition = (TextView) findViewById(R.id.tv_surface_acquisition);
        tv_event_user_tree = (TextView) findViewById(R.id.tv_event_user_tree);
        tv_event_time = (TextView) findViewById(R.id.tv_event_time);
        tv_event_user = (TextView) findViewById(R.id.tv_event_user);

        tv_event_process_user = (TextView) findViewById(R.id.tv_event_process_user);
        tv_event_user_process_tree = (TextView) findViewById(R.id.tv_event_user_process_tree);
        tv_process_title = (TextView) findViewById(R.id.tv_process_title);
        tv_commit_event_process = (TextView) findViewById(R.id.tv_commit_event_process);

        et_describe = (EditText) findViewById(R.id.et_describe);
        et_handle_opinions = (EditText) findViewById(R.id.et_handle_opinions);

        rg_parent = (RadioGroup) findViewById(R.id.rg_parent);
        rb_commit = (RadioButton) findViewById(R.id.rb_commit);
        rb_lower_send = (RadioButton) findViewById(R.id.rb_lower_send);

        rv_event_process = (RecyclerView) findViewById(R.id.rv_event_process);
        rg_event_process = (RadioGroup) findViewById(R.id.rg_event_process);
        rb_up_event = (RadioButton) findViewById(R.id.rb_up_event);
        rb_down_event = (RadioButton) findViewById(R.id.rb_down_event);
        rb_close_event = (RadioButton) findViewById(R.id.rb_close_event);

        // The standard background image is hidden on this screen.
        mTitleTV.setText("种群调查");
        mBgIV.setVisibility(View.GONE);

        // Seeds the running clock with the device time at creation; the Timer then advances it
        // independently of later clock changes.
        nowDate = new Date().getTime();

        // Order matters here. initData must run first because it sets isWrite, mOldData and
        // MyHandler, which later steps read. initDialog creates the views that MyHandler uses,
        // initFTP supplies userId and mToken for the getEventUserTree call below, initGallery
        // creates mAdapter before putData uses it, and initSpinner fills typeList before
        // setSpinner reads it.
        initData();
        initDialog();
        initFTP();
        initGallery();
        initSpinner();
        changedMenuBtn();
        initGPS();
        initRadio();

        // Runs in both modes. The superior/subordinate answer arrives as message 1, which fills
        // superior and enables or hides the radio buttons.
        NetworkUtils.getEventUserTree(userId,DefineDBTools.getUrl(PopulationSurveActivity.this,"host"),MyHandler,mToken);

        // Write mode: only here do the clock, the click listeners and the initial panel state get
        // set up.
        if(isWrite == 1){
            initTimer();
            setOnClick();
            List<Configs> list = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "eventType");
            setSpinner(list);
        }else{
            // Read mode: the type, description and submit options are locked, and the receiver
            // tree panel is hidden.
            ll_work_type.setVisibility(View.GONE);
            ll_event_user_tree.setVisibility(View.GONE);
            rb_commit.setEnabled(false);
            rb_lower_send.setEnabled(false);
            leiXingSpinner.setEnabled(false);
            et_describe.setEnabled(false);

            // The handling history comes from eventFlows; the handling controls are only
            // configured when at least one flow entry exists.
            JSONArray processData = JSON.parseArray(mOldData.get("eventFlows").toString());

            if(processData!=null && processData.size() > 0){
                tv_process_title.setVisibility(View.VISIBLE);
                EventProcessAdapter adapter = new EventProcessAdapter(this,processData);
                rv_event_process.setAdapter(adapter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                linearLayoutManager.setAutoMeasureEnabled(true);
                rv_event_process.setLayoutManager(linearLayoutManager);

                // up, down and close arrive as strings holding 0 or 1. A parse failure lands in
                // the empty catch and skips the rest of the handling setup, but putData below
                // still runs.
                try{
                    int up = Integer.valueOf(mOldData.getString("up"));
                    int down = Integer.valueOf(mOldData.getString("down"));
                    int close = Integer.valueOf(mOldData.getString("close"));

                    // When no action is allowed, the whole handling panel is hidden and
                    // eventProcess stays 0.
                    if(up==0&&down==0&&close==0){
                        ll_process.setVisibility(View.GONE);
                    }else{
                        ll_process.setVisibility(View.VISIBLE);
                        if(up==1){
                            rb_up_event.setVisibility(View.VISIBLE);
                        }
                        if(down==1){
                            rb_down_event.setVisibility(View.VISIBLE);
                        }
                        if(close==1){
                            rb_close_event.setVisibility(View.VISIBLE);
                        }
                        // The first available option in the order up, down, close is preselected.
                        // eventProcess is 1 for up, 2 for down and 3 for close, and hasProcessReceiver
                        // and eventHandle read it.
                        if(up==1){
                            eventProcess = 1;
                            rg_event_process.check(R.id.rb_up_event);
                            ll_event_process_user.setVisibility(View.VISIBLE);
                            ll_event_user_process_tree.setVisibility(View.GONE);
                        }else if(down==1){
                            eventProcess = 2;
                            rg_event_process.check(R.id.rb_down_event);
                            ll_event_process_user.setVisibility(View.GONE);
                            ll_event_user_process_tree.setVisibility(View.VISIBLE);
                        }else if(close==1){
                            eventProcess = 3;
                            rg_event_process.check(R.id.rb_close_event);
                            ll_event_process_user.setVisibility(View.GONE);
                            ll_event_user_process_tree.setVisibility(View.GONE);
                        }
                        // The listener is attached after the preselection above, so that
                        // programmatic check does not fire it; that is why the preselection sets
                        // eventProcess and the panels by hand.
                        rg_event_process.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                                switch (checkedId) {
                                    case R.id.rb_up_event:
                                        eventProcess = 1;
                                        ll_event_process_user.setVisibility(View.VISIBLE);
                                        ll_event_user_process_tree.setVisibility(View.GONE);
                                        break;
                                    case R.id.rb_down_event:
                                        eventProcess = 2;
                                        ll_event_process_user.setVisibility(View.GONE);
                                        ll_event_user_process_tree.setVisibility(View.VISIBLE);
                                        break;
                                    case R.id.rb_close_event:
                                        eventProcess = 3;
                                        ll_event_process_user.setVisibility(View.GONE);
                                        ll_event_user_process_tree.setVisibility(View.GONE);
                                        break;
                                }
                            }
                        });

                        // Opens the same chooser as write mode with request 304. The selection
                        // returns through onActivityResult and fills tv_event_user_process_tree,
                        // which hasProcessReceiver checks for "down".
                        ll_event_user_process_tree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(PopulationSurveActivity.this,EventPersonnelChooseActivity.class);
                                intent.putExtra("json",mEventPersonnelList.toJSONString());
                                startActivityForResult(intent,304);
                            }
                        });

                        // The action is sent only when hasProcessReceiver accepts the chosen
                        // receiver; a success comes back as message 14.
                        tv_commit_event_process.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(hasProcessReceiver()){
                                    eventHandle();
                                }
                            }
                        });
                    }
                }catch (Exception e){

                }
            }
            // Fills the form from mOldData whether or not the handling setup succeeded.
            putData();
        }
    }

    /**
     * Checks the receiver text for the chosen action. "Up" needs the superior's name that message
     * 1 wrote, and "down" needs names picked in the chooser; close (3) and 0 always pass.
     */
    private boolean hasProcessReceiver(){
        if(eventProcess == 1){
            if(TextUtils.isEmpty(tv_event_process_user.getText())){
                Toast.makeText(this,"上报人员为空，请检查",Toast.LENGTH_SHORT).show();
                return false;
            }else{
                return true;
            }
        }else if(eventProcess == 2){
            if(TextUtils.isEmpty(tv_event_user_process_tree.getText())){
                Toast.makeText(this,"下发人员为空，请检查",Toast.LENGTH_SHORT).show();
                return false;
            }else{
                return true;
            }
        }else{
            return true;
        }
    }

    /**
     * Builds the handling request from mOldData's eventId, the chosen action as operateType, the
     * receivers and the typed opinion, then posts it through NetworkUtils; MyHandler gets 14 on
     * success.
     */
    private void eventHandle(){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("operateUserId",userId);
        jsonObject.put("eventId",mOldData.getString("eventId"));

        if(eventProcess == 1){
            jsonObject.put("receiveUsers",superior.getString("id"));
        }else if(eventProcess == 2){
            String receiveUsers = "";
            // Joins the chosen user ids with commas, so ids 12 and 15 give "12,15"; an empty
            // selection gives "".
            for(int i=0; i<mEventPersonnelIdList.size(); i++){
                if(i>0){
                    receiveUsers += ","+mEventPersonnelIdList.get(i);
                }else{
                    receiveUsers += mEventPersonnelIdList.get(i);
                }
            }
            jsonObject.put("receiveUsers",receiveUsers);
        }else{
            jsonObject.put("receiveUsers","");
        }
        jsonObject.put("handleOpinions", et_handle_opinions.getText().toString());

        jsonObject.put("operateType", eventProcess);

        NetworkUtils.eventHandle(jsonObject, DefineDBTools.getUrl(PopulationSurveActivity.this,"host"),MyHandler,mToken);
    }

    /**
     * Read mode only: copies the stored event into the form, replacing the live clock and location
     * that the write path would use.
     */
    private void putData(){
        List<Configs> list = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "eventType");
        String typeName = mOldData.getString("eventType");
        // Selects the spinner entry whose config value equals the stored eventType. typeList was
        // built from the same config query, so index i refers to the same entry in both.
        for(int i=0;i<typeList.size();i++){
            if(list.get(i).getVal().equals(typeName)){
                leiXingSpinner.setSelection(i);
            }
        }
        et_describe.setText(mOldData.getString("eventDes"));
        tv_event_time.setText(mOldData.getString("eventDate"));
        // The stored coordinates are strings, parsed with Double.valueOf.
        double alt = Double.valueOf(mOldData.getString("alt"));
        double lat = Double.valueOf(mOldData.getString("lat"));
        double lon = Double.valueOf(mOldData.getString("lon"));
        // As in initGPS, a zero or negative longitude or latitude is shown as a failed fix.
        if(lon > 0 && lat > 0){
            tv_location.setText("纬度："+lat+"\n"+"经度："+lon+"\n"+"海拔：" + alt + "米");
        }else{
            tv_location.setText("定位失败，请手动采集位置");
        }

        tv_line_acquisition.setText(mOldData.getString("lineLength"));
        tv_perimeter.setText(mOldData.getString("polygonPerimeter"));
        tv_surface_acquisition.setText(mOldData.getString("polygonArea"));

        // The stored picture list replaces mList outright, so the "addPic" tile is gone and
        // nothing can be added; the gallery click handler also ignores taps outside write mode.
        JSONArray imgs =  JSON.parseArray(mOldData.getString("eventPics"));
        mList.clear();
        for(int i=0; i<imgs.size(); i++){
            mList.add(imgs.get(i).toString());
        }
        mAdapter.setList(mList);
        mAdapter.notifyDataSetChanged();
        // Hides the submit button, since read mode only offers the handling actions.
        mMenuTwoTV.setVisibility(View.GONE);
    }

    private void initRadio(){
        // Switching between submit-up and lower-send always sets isCommitOrLowerSend, and changes
        // the panels only while isWaring is 1.
        rg_parent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb_commit:
                        isCommitOrLowerSend = 1;
                        if(isWaring == 1){
                            ll_event_user.setVisibility(View.VISIBLE);
                            ll_event_user_tree.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.rb_lower_send:
                        isCommitOrLowerSend = 2;
                        if(isWaring == 1){
                            ll_event_user.setVisibility(View.GONE);
                            ll_event_user_tree.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Starts the running event-time clock; it is called only in write mode.
     */
    private void initTimer(){
        Timer timer = new Timer();
        mTimer = timer;
        // Ticks every 1000 ms with no initial delay on the Timer's own thread. The text update is
        // posted with runOnUiThread because views may only be touched on the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                nowDate = nowDate+1000;
                final String date = dateFormat.format(nowDate);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_event_time.setText(date);
                    }
                });
            }
        },0,1000);
    }

    /**
     * isWrite falls back to 1 when the extra is absent, and mOldData is replaced only when the
     * "json" extra is non-empty.
     */
    private void initData(){
        MyHandler = new MyHandler();
        if(getIntent() != null){
            isWrite = getIntent().getIntExtra("isWrite",1);
            if(!TextUtils.isEmpty(getIntent().getStringExtra("json"))){
                mOldData = JSON.parseObject(getIntent().getStringExtra("json"));
            }
        }
    }

    /**
     * Loads the SFTP settings and the user's credentials; all of them must be set before any
     * upload or network call.
     */
    private void initFTP(){
        host = DefineDBTools.getFTPUrl(PopulationSurveActivity.this,"ip");
        port = DefineDBTools.getFTPUrl(PopulationSurveActivity.this,"port");
        ftpName = DefineDBTools.getFTPUrl(PopulationSurveActivity.this,"clientName");
        psw = DefineDBTools.getFTPUrl(PopulationSurveActivity.this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(PopulationSurveActivity.this, "radius");

        executor = Executors.newSingleThreadExecutor();

        // userId and mToken become empty strings when the preferences lack them, and every
        // NetworkUtils call here passes them on.
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id","");
        mToken = preferences.getString("token","");

        // Touching outside the dialog does not close it, so it stays up until MyHandler dismisses
        // it.
        mDialog = new ProgressDialog(PopulationSurveActivity.this);
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the current fix from getLocation; if both values are not positive, the user is asked
     * to collect a position by hand on the map screen.
     */
    private void initGPS(){
        getLocation();
        if(mLongitude > 0 && mLatitude > 0){
            tv_location.setText("纬度："+df.format(mLatitude)+"\n"+"经度："+df.format(mLongitude)+"\n"+"海拔：" + mAltitude);
        }else{
            tv_location.setText("定位失败，请手动采集位置");
        }
    }

    /**
     * mList starts as just the "addPic" tile, which the adapter shows as the add button.
     */
    private void initGallery(){
        //初始化图片视频列表
        mList.add("addPic");
        mAdapter = new EventAdapter(PopulationSurveActivity.this,mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if(isWrite == 1){
                    // The tile opens the picker and any other entry opens a preview. Taps do
                    // nothing in read mode.
                    if(mList.get(position).equals("addPic")){
                        Intent intent = new Intent(PopulationSurveActivity.this,SelectPhotoActivity.class);
                        int photoNumber = mList.size() -1;//减去addPic这个文件
                        // photoNumber tells the picker how many of the maxPhoto 8 slots are taken;
                        // for example, mList [a, b, addPic] gives 2.
                        intent.putExtra("photoNumber", photoNumber);
                        intent.putExtra("maxPhoto", 8);
                        startActivityForResult(intent,100);
                    }else{
                        // isDelete 1 allows deletion in the preview; result 103 returns the path,
                        // which onActivityResult then removes from mList.
                        Intent intent = new Intent(PopulationSurveActivity.this,PreviewActivity.class);
                        intent.putExtra("url", mList.get(position).toString());
                        intent.putExtra("isDelete", 1);
                        startActivityForResult(intent, 103);
                    }
                }
            }
        });
        rv_image_or_video.setAdapter(mAdapter);
        // Four columns, so eight files plus the tile fill at most three rows.
        GridLayoutManager manager = new GridLayoutManager(PopulationSurveActivity.this,4);
        rv_image_or_video.setLayoutManager(manager);
    }

    /**
     * Sets the first panel state from the first event type, which the spinner shows before any
     * selection; nothing changes when the config list is empty.
     */
    private void setSpinner(final List<Configs> list) {
        if (list != null && list.size() > 0) {
            // Apart from this first check being made once up front, this mirrors the
            // onItemSelected logic in initSpinner.
            if(typeList.get(0).equals("正常")){
                isWaring = 0;
                ll_work_type.setVisibility(View.GONE);
                ll_event_user.setVisibility(View.GONE);
                ll_event_user_tree.setVisibility(View.GONE);
            }else{
                isWaring = 1;
                ll_work_type.setVisibility(View.VISIBLE);
                if(rg_parent.getCheckedRadioButtonId() == R.id.rb_commit){
                    ll_event_user.setVisibility(View.VISIBLE);
                    ll_event_user_tree.setVisibility(View.GONE);
                }else{
                    ll_event_user.setVisibility(View.GONE);
                    ll_event_user_tree.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Builds typeList and the spinner from the "eventType" configs. The listener keeps isWaring,
     * lei_xing, eventName and the receiver panels in step with the chosen type.
     */
    private void initSpinner() {
        if(typeList!=null && typeList.size()>0){
            typeList.clear();
        }
        final List<Configs> list = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "eventType");
        for (int i=0;i<list.size();i++){
            typeList.add(list.get(i).getVal());
        }
        leiXingSpinner.setAdapter(new ArrayAdapter(getApplicationContext(),R.layout.text_item,R.id.itemTextView,typeList));
        leiXingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // position indexes list directly because typeList was filled from it in the same
                // order.
                lei_xing = list.get(position).getCid();
                eventName = list.get(position).getVal();
                if(!eventName.equals("正常")){
                    isWaring = 1;
                    ll_work_type.setVisibility(View.VISIBLE);
                    // The receiver panel follows whichever of submit-up or lower-send is checked
                    // at that moment.
                    if(rg_parent.getCheckedRadioButtonId() == R.id.rb_commit){
                        ll_event_user.setVisibility(View.VISIBLE);
                        ll_event_user_tree.setVisibility(View.GONE);
                    }else{
                        ll_event_user.setVisibility(View.GONE);
                        ll_event_user_tree.setVisibility(View.VISIBLE);
                    }
                }else{
                    isWaring = 0;
                    ll_work_type.setVisibility(View.GONE);
                    ll_event_user.setVisibility(View.GONE);
                    ll_event_user_tree.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Called only in write mode, so the onClick cases below are reached only through these views.
     */
    private void setOnClick() {
        ll_collection_location.setOnClickListener(this);
        ll_collection_line.setOnClickListener(this);
        ll_surface_acquisition.setOnClickListener(this);
        ll_event_user_tree.setOnClickListener(this);
        mMenuTwoTV.setOnClickListener(this);
        mMenuOneTV.setOnClickListener(this);
    }

    private void changedMenuBtn() {
        // 设置右边按钮的样式
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setText("提交");
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Handles the title buttons and the three map collectors plus the receiver chooser. Each
     * collector returns through onActivityResult with the result code matching its request code.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.tv_menu_one:
                if(isWrite == 1) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(PopulationSurveActivity.this);
                    builder.setTitle("确定退出吗？");
                    builder.setMessage("您的信息未上传");
                    // Confirming discards the form; nothing is saved locally before finish.
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
                break;
            case R.id.tv_menu_two://保存按钮

                // Runs validation, JSON building and the text upload; the file upload follows
                // later from message 13.
                saveEvent();

                break;
            case R.id.ll_collection_location:
                // collectionIndex 1 asks the map screen for a single point, seeded with the
                // current coordinates.
                intent = new Intent(PopulationSurveActivity.this,CollectionLocationsActivity.class);
                intent.putExtra("collectionIndex",1);
                intent.putExtra("longitude",mLongitude);
                intent.putExtra("latitude",mLatitude);
                intent.putExtra("altitude",mAltitude);
                startActivityForResult(intent,301);
                break;
            case R.id.ll_collection_line:
                intent = new Intent(PopulationSurveActivity.this,CollectionLocationsActivity.class);
                intent.putExtra("collectionIndex",2);
                // Earlier points are passed back so the line can be resumed; collectionIndex 2
                // selects line mode and 3 polygon mode.
                if(mLineCollectionPoint.size()>0){
                    intent.putExtra("lineGps",mLineCollectionPoint.toJSONString());
                }
                startActivityForResult(intent,302);
                break;
            case R.id.ll_surface_acquisition:
                intent = new Intent(PopulationSurveActivity.this,CollectionLocationsActivity.class);
                intent.putExtra("collectionIndex",3);
                if(mSurfaceCollectionPoint.size()>0){
                    intent.putExtra("surfaceGPS",mSurfaceCollectionPoint.toJSONString());
                }
                startActivityForResult(intent,303);
                break;

            case R.id.ll_event_user_tree:
                intent = new Intent(PopulationSurveActivity.this,EventPersonnelChooseActivity.class);

                // The current selection is passed in so the chooser can show it; the updated
                // selection replaces mEventPersonnelList on return.
                intent.putExtra("json",mEventPersonnelList.toJSONString());
                startActivityForResult(intent,304);
                break;
            default:break;
        }
    }

    /**
     * 保存按钮（上传）
     */
    private void saveEvent(){
        // initJSON and upLoadJSON run only when every check in isUp passes, and each failing check
        // shows its own toast.
        if(isUp()){
            initJSON();
            upLoadJSON();
        }
    }

    /**
     * 检查上传内容
     */
    private boolean isUp(){
        // The checks run in a fixed order: network, then content, then receivers, then working
        // hours; the first failure returns false.
        if(!NetworkUtils.isNetworkConnected(PopulationSurveActivity.this)){
            Toast.makeText(PopulationSurveActivity.this,"网络不可用，请检查网络是否已打开",Toast.LENGTH_LONG).show();
            return false;
        }
        // Either a description or at least one file is required. mList.size() <= 1 means only the
        // "addPic" tile is left; with eight files there is no tile, so a size of 8 passes.
        if(TextUtils.isEmpty(et_describe.getText())&&mList.size()<=1){
            Toast.makeText(this,"请填写描述或者上传一张及以上的图片或视频",Toast.LENGTH_SHORT).show();
            return false;
        }
        // A visible receiver tree panel means lower-send is active for a warning type, which needs
        // at least one chosen user id.
        if ((ll_event_user_tree.getVisibility() == View.VISIBLE) && (mEventPersonnelIdList.size() <= 0)){
            Toast.makeText(this,"请选择处理人员",Toast.LENGTH_SHORT).show();
            return false;
        }
        String user = tv_event_user.getText().toString();
        String xzuser = tv_event_user_tree.getText().toString();
        // For a warning type, at least one of the superior name or the chosen names must be
        // present.
        if(isWaring!=0 &&user.equals("") && xzuser.equals("")){
            Toast.makeText(this,"无处理人员，无法提交",Toast.LENGTH_SHORT).show();
            return false;
        }
        // The first "workHours" config holds the morning bound in valA and the afternoon bound in
        // valB; a missing config blocks submission.
        List<Configs> list2 = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "workHours");
        if(list2!=null&&list2.size()>0){
            // Passes when either DateUtil check returns true; what counts as inside the window is
            // decided in DateUtil.
            if(DateUtil.checkDateBond_AM(getApplicationContext(), list2.get(0).getValA()) || DateUtil.checkDateBond_PM(getApplicationContext(), list2.get(0).getValB())){
                String json = getSharedPreferences("location", Context.MODE_PRIVATE).getString("locationJSON","");
                JSON.parseObject(json);
                double mlongitude = GPSService.mlongitude;
                double mlatitude = GPSService.mlatitude;
                double maltitude = GPSService.maltitude;
                if(GPSService.mlongitude == 0 && GPSService.mlatitude == 0){
                    double mlongitude1 = LHLocationServices.mlongitude;
                    double mlatitude1 = LHLocationServices.mlatitude;
                    double maltitude1 = LHLocationServices.maltitude;
                }
                return true;
            }else{
                Toast.makeText(this,"不在工作时间内",Toast.LENGTH_LONG).show();
                return false;
            }
        }else{
            Toast.makeText(this,"工作时间配置信息有误，请检查",Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * 初始化JSON
     */
    private void initJSON(){
        // Both arrays are cleared so a repeated submit rebuilds them instead of appending a second
        // event or shifting the name indexes.
        mData.clear();
        mPhotoData.clear();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("staffId",userId);
        jsonObject.put("tasksId", SharePreferenceUtils.getTaskID(getApplicationContext()));
        jsonObject.put("configId",lei_xing);

        // receiveUsers is the superior's id for submit-up. For lower-send it is the comma-joined
        // chosen ids, and only while the tree panel is visible; for a non-warning type it is "".
        if(ll_work_type.getVisibility() == View.VISIBLE){
            if(isCommitOrLowerSend==1){
                jsonObject.put("receiveUsers",superior.getString("id"));
            }else{
                String receiveUsers = "";
                for(int i=0; i<mEventPersonnelIdList.size(); i++){
                    if(i>0){
                        receiveUsers += ","+mEventPersonnelIdList.get(i);
                    }else{
                        receiveUsers += mEventPersonnelIdList.get(i);
                    }
                }
                if(ll_event_user_tree.getVisibility() == View.VISIBLE){
                    jsonObject.put("receiveUsers",receiveUsers);
                }else{
                    jsonObject.put("receiveUsers","");
                }
            }
        }else{
            jsonObject.put("receiveUsers","");
        }

        // The photo count comes from mList's layout. For 3 files mList has 4 entries (with the
        // tile), giving 3. For 7 files it has 8 entries with the tile last and number at 7, giving
        // 7. For 8 files there is no tile, giving 8.
        JSONArray eventPics = new JSONArray();
        int countSize;
        if(mList.size() == 8 && number == 7){//当添加的照片是7张时
            countSize = number;
        }else if(mList.size()<8){
            countSize = mList.size() - 1;
        }else {
            countSize = mList.size();
        }
        for(int i=0; i<countSize; i++){
            // A video keeps its local file name in eventPics and gets "" in mPhotoData. Every file
            // adds exactly one entry to each, so index i in mPhotoData matches index i in mList
            // for upLoadVideo.
            if(mList.get(i).toString().contains(".mp4")){
                File file = new File(mList.get(i).toString());
                JSONObject newPic = new JSONObject();
                newPic.put("name",file.getName());
                eventPics.add(newPic);
                mPhotoData.add("");

            }else{
                // An image gets a random 50-character name with ".png", which is used both in
                // eventPics and as the remote name on upload.
                String newImage = DBUtils.createRandomCharData(50)+".png";
                mPhotoData.add(newImage);
                JSONObject newPic = new JSONObject();
                newPic.put("name",newImage);
                eventPics.add(newPic);
            }
        }
        jsonObject.put("eventPics",eventPics);
        // The coordinates are sent as doubles, 0 when no fix was ever obtained.
        jsonObject.put("alt",mAltitude);
        jsonObject.put("lat",mLatitude);
        jsonObject.put("lon",mLongitude);

        //GCJ02坐标系
        String lineRecord = "";
        // Each collected point is converted from GCJ-02 to WGS-84 with Utils.gcj02_To_Gps84 and
        // written as x, a space and y, with points separated by commas, for example "x1 y1,x2 y2".
        // No points give "".
        for(int i=0; i<mLineCollectionPoint.size(); i++){
            JSONObject latLngObject = (JSONObject)mLineCollectionPoint.get(i);
            pointXY pointXY1 = Utils.gcj02_To_Gps84(latLngObject.getDouble("longitude"),latLngObject.getDouble("latitude"));
            if(i==0){
                lineRecord += pointXY1.getX()+" "+pointXY1.getY();
            }else{
                lineRecord += ","+pointXY1.getX()+" "+pointXY1.getY();
            }
        }
        jsonObject.put("lineRecord",lineRecord);
        jsonObject.put("lineLength",meter);

        //GCJ02坐标系
        String polygonRecord = "";
        for(int i=0; i<mSurfaceCollectionPoint.size(); i++){
            JSONObject latLngObject = (JSONObject)mSurfaceCollectionPoint.get(i);
            pointXY pointXY1 = Utils.gcj02_To_Gps84(latLngObject.getDouble("longitude"),latLngObject.getDouble("latitude"));
            if(i==0){
                polygonRecord += pointXY1.getX()+" "+pointXY1.getY();
            }else{
                polygonRecord += ","+pointXY1.getX()+" "+pointXY1.getY();
            }
            // After the last point, the first point is appended again to close the ring, so points
            // A, B, C give "A,B,C,A".
            if(i == mSurfaceCollectionPoint.size()-1){
                JSONObject lastObject = (JSONObject)mSurfaceCollectionPoint.get(0);
                pointXY lastPointXY = Utils.gcj02_To_Gps84(lastObject.getDouble("longitude"),lastObject.getDouble("latitude"));
                polygonRecord += ","+lastPointXY.getX()+" "+lastPointXY.getY();
            }
        }
        jsonObject.put("polygonRecord",polygonRecord);
        jsonObject.put("polygonArea",acreage);//面积
        jsonObject.put("polygonPerimeter",perimeter);//周长
        // In write mode this is the running clock's text at the moment of submission.
        jsonObject.put("occurDate",tv_event_time.getText().toString());//发生时间
        jsonObject.put("description",et_describe.getText().toString());//描述

        jsonObject.put("isWaring",isWaring);
        // mData always ends up holding exactly this one event object.
        mData.add(jsonObject);
    }

    /**
     * 上传文字数据
     */
    private void upLoadJSON(){
        // The progress dialog stays up until MyHandler receives -1 or 13.
        mDialog.setMessage("正在上传巡护文字数据...");
        mDialog.show();
        NetworkUtils.saveEvent(mData,DefineDBTools.getUrl(PopulationSurveActivity.this,"host"),MyHandler,mToken);
    }

    /**
     * Uploads the attached files one by one on a new thread, so the network work stays off the UI
     * thread; progress and the summary go back through MyHandler.
     */
    private void upLoadVideo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum = 0;
                int countSize;
                // Same count rule as initJSON; in this branch number is 7, so the fixed 7 matches.
                if(mList.size() == 8 && number == 7){//当添加的照片是7张时
                    countSize = 7;
                }else if(mList.size()<8){
                    countSize = mList.size() - 1;
                }else {
                    countSize = mList.size();
                }
                try {
                    for(int i=0; i<countSize; i++){
                        String url = mList.getString(i);
                        // Each file is sent under its remote name from mPhotoData at the same
                        // index. A false result skips that file, and an exception abandons the
                        // rest of the loop, sending -2 instead of the summary.
                        boolean isUploadSuccess = SftpUtils.connectSFTP(host,Integer.valueOf(port),ftpName,psw,remotePath,mList.getString(i),mPhotoData.getString(i));
                        if(isUploadSuccess){
                            successNum++;
                            File file;
                            // Only image uploads are recorded in ImagesDBTools, pairing the local
                            // path with the remote name under "event".
                            if(!url.contains(".mp4")){
                                file = new File(url);
                                ImagesDBTools.addImageName(PopulationSurveActivity.this,url,mPhotoData.getString(i),"event");
                            }
                            // A progress message is sent only after a success, so arg1 counts
                            // successes and arg2 is the total.
                            Message msg = new Message();
                            msg.what = 10;
                            msg.arg1 = successNum;
                            msg.arg2 = countSize;
                            msg.obj = mList.getString(i);
                            MyHandler.sendMessage(msg);
                        }
                    }
                    // Sent once the loop finishes, whatever the number of failures.
                    Message msg = new Message();
                    msg.what = 11;
                    msg.arg1 = successNum;
                    msg.arg2 = countSize;
                    MyHandler.sendMessage(msg);
                } catch (Exception e) {
                    MyHandler.sendEmptyMessage(-2);
                }
            }
        }).start();
    }

    /**
     * Message codes: -2 upload failure, -1 error text, 1 receiver lists, 10 file progress, 11
     * upload summary, 13 event text saved, 14 handling done.
     */
    class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Shows the failure in the status dialog; its OK button closes the screen.
                case -2:
                    mSyenMessage.setText("上传失败");
                    mSyenOk.setVisibility(View.VISIBLE);
                    mSyenDialog.show();
                    break;
                case -1:
                    if(mDialog.isShowing()){
                        mDialog.dismiss();
                    }
                    // msg.obj carries the text to show.
                    Toast.makeText(PopulationSurveActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    JSONObject mData = (JSONObject) msg.obj;
                    // superior is a JSON object and subordinate a JSON array, both parsed from the
                    // response strings.
                    superior = JSON.parseObject(mData.getString("superior"));
                    JSONArray subordinate = JSON.parseArray(mData.getString("subordinate"));

                    // With no superior, lower-send is forced, and submit-up and handling "up" are
                    // disabled; otherwise its name fills both receiver labels.
                    if(superior.size() < 1){
                        rb_lower_send.setChecked(true);
                        rb_commit.setVisibility(View.GONE);
                        rb_commit.setEnabled(false);
                        rb_up_event.setEnabled(false);
                    }else{
                        tv_event_user.setText(superior.getString("name"));
                        tv_event_process_user.setText(superior.getString("name"));
                    }
                    // With no subordinates, submit-up is forced, and lower-send and handling
                    // "down" are disabled.
                    if(subordinate.size() < 1){
                        rb_commit.setChecked(true);
                        rb_lower_send.setVisibility(View.GONE);
                        rb_lower_send.setEnabled(false);
                        rb_down_event.setEnabled(false);
                    }
                    break;
                case 10:
                    // Shows successes so far over the total, for example "2/5".
                    mSyenMessage.setText("正在上传："+msg.arg1+"/"+msg.arg2);
                    mSyenDialog.show();
                    break;
                case 11:
                    // Failures are total minus successes, so 5 files with 4 successes report 4
                    // succeeded and 1 failed.
                    mSyenMessage.setText("上传成功："+msg.arg1+"个文件\n上传失败："+(msg.arg2-msg.arg1)+"个文件");
                    mSyenOk.setVisibility(View.VISIBLE);
                    mSyenDialog.show();
                    Log.e("my_log","上传成功："+msg.arg1+"/上传失败："+(msg.arg2-msg.arg1));

                    // Code 40 is sent to the history list when it has a handler registered, the
                    // same as after a text-only submit.
                    if(ShowHistoryFragment.mHandler != null){
                        ShowHistoryFragment.mHandler.sendEmptyMessage(40);
                    }
                    Toast.makeText(PopulationSurveActivity.this,"上传完成",Toast.LENGTH_SHORT).show();
                    break;
                // The event text was accepted, so the progress dialog closes before any file work
                // starts.
                case 13:
                    if(mDialog.isShowing()){
                        mDialog.dismiss();
                    }
                    JSONObject jsonObject = new JSONObject();
                    // A refresh notice with code 110 is written to the socket session; any failure
                    // is ignored so it cannot stop the file upload.
                    jsonObject.put("code",110);
                    jsonObject.put("isRefresh",1);
                    try{
                        SocketService.session.write(jsonObject.toJSONString());
                    }catch (Exception e){

                    }
                    // More than one entry means at least one file besides the tile, so the files
                    // are uploaded; otherwise the history is told to refresh and the screen
                    // closes.
                    if(mList.size() > 1){
                        upLoadVideo();
                    }else{
                        if(ShowHistoryFragment.mHandler != null){
                            ShowHistoryFragment.mHandler.sendEmptyMessage(40);
                        }
                        Toast.makeText(PopulationSurveActivity.this,"上传完成",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                // Handling succeeded; the history list gets code 41 and the screen closes.
                case 14:
                    Toast.makeText(PopulationSurveActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    if(ShowHistoryFragment.mHandler != null){
                        ShowHistoryFragment.mHandler.sendEmptyMessage(41);
                    }
                    finish();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on its key-down. In write mode it asks for confirmation before
        // discarding the form; in read mode it closes at once.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            if(keyCode == KeyEvent.KEYCODE_BACK){
                if(isWrite == 1){
                    final AlertDialog.Builder builder = new AlertDialog.Builder(PopulationSurveActivity.this);
                    builder.setTitle("确定退出吗？");
                    builder.setMessage("您的信息未保存未上传");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    });
                    builder.setNegativeButton("取消",null );
                    builder.show();
                }else{
                    finish();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Switches on resultCode, which each child screen sets to a distinct value. Cases 101 to 200
     * edit the gallery, 301 to 303 take map data and 304 takes the chosen receivers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photo_url;
        switch (resultCode){
            // A single new path replaces the tile, and the tile returns only if there is still
            // room. For example, 7 files plus the tile become 8 files with no tile.
            case 101:
            case 102:
                photo_url = data.getStringExtra("path");
                mList.remove("addPic");
                mList.add(photo_url);
                if(mList.size() < 8){
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            // Removes the previewed path, then puts the tile back at the end since at most 7 files
            // remain.
            case 103:
                photo_url = data.getStringExtra("path");
                for(int i=0;i<mList.size();i++){
                    if(photo_url.equals(mList.get(i))){
                        mList.remove(photo_url);
                    }
                }
                number--;
                mList.remove("addPic");
                if(mList.size() < 8){
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 200:
                String img_path;
                photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                // A multi-photo result arrives as one string that is split on commas and cleaned.
                // For example, "[/a/1.png, /a/2.png]" splits into "[/a/1.png" and " /a/2.png", and
                // stripping brackets and spaces leaves "/a/1.png" and "/a/2.png".
                if (photo_url != null & photo_url.contains(",")){
                    String[] imgs = photo_url.split(",");
                    number += imgs.length;
                    for(int i=0; i<imgs.length; i++){
                        img_path = imgs[i];
                        if(img_path.contains("/ /")){
                            img_path = img_path.replace("/ /","/");
                        }
                        if(img_path.contains(" ")){
                            img_path = img_path.replace(" ","");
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
                        mList.remove("addPic");
                        mList.add(img_path);
                        // The tile is moved to the end after each path while fewer than 8 entries
                        // exist, so it always stays last.
                        if(mList.size() < 8){
                            mList.add("addPic");
                        }
                    }
                }else{
                    // A single path may still carry list brackets, which are stripped the same
                    // way.
                    img_path = data.getStringExtra("photo");
                    number++;
                    if(img_path.contains("[")){
                        img_path = img_path.replace("[","");
                    }
                    if(img_path.contains("]")){
                        img_path = img_path.replace("]","");
                    }
                    mList.remove("addPic");
                    mList.add(img_path);
                    if(mList.size() < 8){
                        mList.add("addPic");
                    }
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 301://地图
                // Missing extras give 0, which is shown as-is here, unlike initGPS.
                mLongitude = data.getDoubleExtra("longitude",0);
                mLatitude = data.getDoubleExtra("latitude",0);
                mAltitude = data.getDoubleExtra("altitude",0);
                tv_location.setText("纬度："+df.format(mLatitude)+"\n"+"经度："+df.format(mLongitude)+"\n"+"海拔：" + mAltitude);
                break;
            case 302://地图

                mLineCollectionPoint = JSON.parseArray(data.getStringExtra("lineGps"));
                // Defaults to the previous meter value when the extra is missing.
                meter = data.getDoubleExtra("meter",meter);
                try{
                    // Rounds to six decimals through df2. If the locale formats with a decimal
                    // comma, Double.valueOf throws, and the unrounded value is kept.
                    meter = Double.valueOf(df2.format(meter));
                }catch (Exception e){

                }
                tv_line_acquisition.setText("长度："+meter+"米");
                break;
            case 303://地图

                mSurfaceCollectionPoint = JSON.parseArray(data.getStringExtra("surfaceGPS"));
                // Area and perimeter default to 0 and are rounded the same way as meter, each in
                // its own try.
                acreage = data.getDoubleExtra("acreage",0);
                try{
                    acreage = Double.valueOf(df2.format(acreage));
                }catch (Exception e){
                }
                perimeter = data.getDoubleExtra("perimeter",0);
                try{
                    perimeter = Double.valueOf(df2.format(perimeter));
                }catch (Exception e){

                }
                tv_perimeter.setText("周长："+perimeter+"米");
                tv_surface_acquisition.setText("面积："+acreage+"㎡");
                break;
            case 304:
                // The chooser's full selection replaces the old one; changedEventPersonnel then
                // derives ids and names from it.
                mEventPersonnelList = JSON.parseArray(data.getStringExtra("json"));
                changedEventPersonnel();
                break;
            default:break;
        }
    }

    /**
     * Rebuilds mEventPersonnelIdList from entries whose type is "user", skipping any other type.
     * The names are joined with a full-width comma, for example "A，B", and written to both
     * receiver labels so either mode shows the selection.
     */
    private void changedEventPersonnel(){
        mEventPersonnelIdList.clear();
        String name = "";
        for(int i=0; i<mEventPersonnelList.size(); i++){
            JSONObject newJsonObject = (JSONObject)mEventPersonnelList.get(i);
            if(newJsonObject.getString("type").equals("user")){
                mEventPersonnelIdList.add(newJsonObject.get("id"));
                if(!TextUtils.isEmpty(name)){
                    name += "，"+newJsonObject.get("name");
                }else{
                    name += newJsonObject.get("name");
                }
            }
        }
        tv_event_user_tree.setText(name);
        tv_event_user_process_tree.setText(name);
    }

    /**
     * Takes a snapshot of the static coordinates the location services hold at call time; later
     * fixes do not update these fields.
     */
    private void getLocation(){
        SharedPreferences sharedPreferences = getSharedPreferences("location", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("locationJSON","");
        JSONObject jsonObject = JSON.parseObject(json);
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        mAltitude = GPSService.maltitude;

        // GPS 无坐标时改用 LHLocationServices 的坐标
        if(GPSService.mlongitude == 0 && GPSService.mlatitude == 0){
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
            mAltitude = LHLocationServices.maltitude;
        }
    }

    private void initDialog(){
        // Builds the upload status dialog once, before MyHandler can need it.
        View SyenView = getLayoutInflater().inflate(R.layout.widget_dialog_syn, null);
        mSyenDialog = ViewUtils.getDialog(this, SyenView, false);
        mSyenDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mSyenMessage = (TextView) mSyenDialog.findViewById(R.id.tv_title);
        // Both the close and OK buttons dismiss the dialog and finish the screen, so acknowledging
        // any upload result leaves this screen.
        mSyenDialog.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSyenDialog.dismiss();
                finish();
            }
        });
        mSyenOk = (TextView) mSyenDialog.findViewById(R.id.tv_ok);
        mSyenOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSyenDialog.dismiss();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the clock so its thread stops posting updates to a destroyed screen.
        super.onDestroy();
        if(mTimer != null){
            mTimer.cancel();
        }
    }
}
