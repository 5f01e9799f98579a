/*
 * Drives one screen for creating a field event in one of four forms (patrol, pest, animal or plant
 * collection, epidemic source), or for viewing and acting on an existing event when the intent
 * carries isWrite 0. initFindView wires the views, reads configuration from DefineDBTools and
 * SharedPreferences, and fires NetworkUtils requests that answer through MyHandler on the main
 * thread. Submitting runs a chain: validate, build JSON, post it, and only after the server's
 * reply upload the media by SFTP on a background thread. Media lists (mList, atmList) keep an
 * "addPic" placeholder as their last entry while below 8, and mPhotoData holds the server name for
 * each index. The epidemic records and their counters are static, so they are shared with the
 * counting and exception screens and outlive this screen until a successful submit resets them.
 */
package com.britelin.spt.mobile.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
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
import com.britelin.spt.mobile.activity.Diseasesource.AddCountingActivity;
import com.britelin.spt.mobile.activity.Diseasesource.ExceptionReportingActivity;
import com.britelin.spt.mobile.activity.tree.EventPersonnelChooseActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.adapter.EventDetailAdapter;
import com.britelin.spt.mobile.adapter.EventDiseaseSourceAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.entity.UnsubmittedImagesTable;
import com.britelin.spt.mobile.fragment.ShowHistoryFragment;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.service.SocketService;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.DateUtil;
import com.britelin.spt.mobile.utils.ImageUtils;
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.MySpinnernew;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.SharePreferenceUtils;
import com.britelin.spt.mobile.utils.ViewUtils;
import com.britelin.spt.mobile.utils.pointXY;
import com.britelin.spt.mobile.utils.videoUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewEventActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static so that setnum, itself static, can write them. Each initFindView call points them at
     * the counter views of the screen being built.
     */
    public static TextView addcount_numm;
    public static TextView exception_numm;
    private RadioButton rb_lower_send;
    private EditText et_describe;
    private TextView tv_location;
    private EditText alt_et;
    private Spinner lxSpinner;
    private MySpinner wanggetype_mysp;

    private View contentView;

    private TextView tv_event_process_user;
    private TextView tv_event_user_process_tree;
    private EditText et_handle_opinions;
    private ProgressDialog mDialog;

    private RadioButton rb_commit;

    private String typeId;
    private RecyclerView rv_event_process;
    private RadioGroup rg_event_process;
    private LinearLayout ll_process;
    private LinearLayout ll_event_process_user;
    private LinearLayout ll_event_user_process_tree;

    /**
     * Epidemic records returned by the counting and exception screens, stored as parsed
     * JSONObjects and read back as Maps by saveDiseasesource. Because the list is static it
     * survives this screen closing. MyHandler case 15 replaces it after a successful submit.
     */
    public static List mHistoryList = new ArrayList<>();
    private RadioGroup rg_parent;
    private MySpinner leiXingSpinner;
    private TextView tv_event_time;
    private LinearLayout ll_no_data;
    private EventAdapter atmAdapter;
    /**
     * Counts of survey (counting) and sample (exception) records held in mHistoryList, rendered
     * through setnum. They are static like the list and are zeroed together with it in case 15.
     */
    public static int addcount_num = 0, exception_num = 0;

    private String mToken;
    private RadioButton rb_up_event;
    private RadioButton rb_down_event;
    private RadioButton rb_close_event;
    private TextView tv_process_title;
    private TextView tv_commit_event_process;
    private Button eventbt;
    /**
     * Display values of the eventType2 configs in query order. Index i here and index i of that
     * config list describe the same type, and leixinint indexes both.
     */
    private List typeList = new ArrayList<>();
    /**
     * The active form, one of the category labels offered by lxSpinner. onClick routes eventbt by
     * it, and onActivityResult refuses videos while it is the pest category.
     */
    private String Eventclassification = "巡护事件";
    /**
     * Index of the selected event type. It stays 0 until the spinner reports a choice, so the
     * first config is used by default.
     */
    private int leixinint = 0;
    /**
     * 1 when the selected event type is anything but "正常". It decides whether the receiver rows
     * appear, whether isUp demands a receiver, and it is sent as isWaring.
     */
    private int isWaring = 0;
    private TextView tv_event_user_new;
    /**
     * Receiver ids from the selected config's valA. They are sent as receiveUsers only when typeId
     * is "5", and the names from valB are shown in tv_event_user_new.
     */
    private String receiveUsers_new = "";

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Handler MyHandler;
    /**
     * Media paths for the patrol and pest forms. While fewer than 8 media are held, the last entry
     * is the "addPic" placeholder that the adapter draws as an add tile. Every insert removes the
     * tile and appends it again, so it always stays last.
     */
    private JSONArray mList = new JSONArray();

    private RecyclerView rv_image_or_video;
    private EventAdapter mAdapter;
    /**
     * Current position. A longitude and latitude of 0 together means no fix, which is why display
     * code tests both for > 0 before formatting them.
     */
    private double mLongitude = 0;
    private double mLatitude = 0;
    private double mAltitude = 0;
    private String address = "";
    private LinearLayout ll_collection_location;

    /**
     * Line points returned by CollectionLocationsActivity as objects with longitude and latitude
     * keys. They are handed back on the next visit so collection resumes, and initJSON turns them
     * into lineRecord.
     */
    private JSONArray mLineCollectionPoint = new JSONArray();

    /**
     * Polygon points in the same form as the line points. initJSON writes them out as a ring that
     * ends on its first point.
     */
    private JSONArray mSurfaceCollectionPoint = new JSONArray();
    /**
     * Line length, area and perimeter from the collector, rounded to six decimals in
     * onActivityResult and sent unchanged by initJSON.
     */
    private double meter = 0;
    private double acreage = 0;
    private double perimeter = 0;

    private TextView tv_line_acquisition;
    private TextView tv_perimeter;
    private TextView tv_surface_acquisition;
    private LinearLayout ll_collection_line;
    private LinearLayout ll_surface_acquisition;

    /**
     * Drives the patrol time and duration fields built in initnewview. eventTimer, started only
     * for a new event, advances nowDate. onDestroy cancels both.
     */
    private Timer timer;
    private Timer eventTimer;
    private TextView prname, prtime, prroute, prduration;
    private MySpinner tianqi_sp;

    private TextView prdate;
    private LinearLayout ll_work_type;
    private LinearLayout ll_event_user;
    /**
     * The fields from here through isUploadDiveo carry no logic of their own.
     */
    private boolean isUpload = false;
    private boolean isUploadDiveo;
    /**
     * Ids of the "user" nodes picked in EventPersonnelChooseActivity, rebuilt by
     * changedEventPersonnel. They are comma-joined into receiveUsers when sending down.
     */
    private JSONArray mEventPersonnelIdList = new JSONArray();
    private LinearLayout ll_event_user_tree;
    private TextView tv_event_user_tree;
    private TextView tv_event_user;
    /**
     * The whole selection returned by the chooser. It is passed back as the chooser's "json" extra
     * so earlier choices reappear.
     */
    private JSONArray mEventPersonnelList = new JSONArray();
    /**
     * Holds the single event object built by initJSON. It is cleared at the start of each build,
     * so a second press does not queue a second event.
     */
    private JSONArray mData = new JSONArray();
    private EmptyRecyclerView recyclerView;
    private String ftpName, host, port, psw, remotePath;
    /**
     * Server file names kept parallel to mList after initJSON drops the tile. Entry i here is the
     * target name that upLoadVideo gives to local entry i of mList.
     */
    private JSONArray mPhotoData = new JSONArray();
    /**
     * Milliseconds shown as the event time. It is set to the current time at creation and advanced
     * by 1000 on each initTimer tick.
     */
    private long nowDate = 0;
    /**
     * 1 for a new event, which is the default when the extra is absent. 0 shows the event passed
     * in the "json" extra: inputs are locked, and the handling panel replaces submission.
     */
    private int isWrite = 1;
    /**
     * The existing event parsed from the intent. It stays an empty object for a new event.
     */
    private JSONObject mOldData = new JSONObject();
    /**
     * 1 sends a new warning event to the superior, 2 to the personnel chosen in the tree.
     * initRadio records the choice.
     */
    private int isCommitOrLowerSend = 1;
    /**
     * The handling action for an existing event: 1 reports up, 2 sends down, 3 closes. It stays 0
     * until a radio is checked.
     */
    private int eventProcess = 0;
    private MySpinner sexsp, agesp, habitatsp, marksp, actionsp, aspectsp;
    private MySpinner interference_lx_mysp, interference_qd_mysp, interference_yl_mysp, interference_tiem_mysp, interference_xw_mysp, interference_fauna_mysp, interference_wh_mysp;
    private List<String> interference_lx_myspList, interference_qd_myspList, interference_yl_myspList, interference_tiem_myspList, interference_xw_myspList, interference_fauna_myspList, interference_wh_myspList;
    private int xunhutypeint;
    private TextView prothername;
    private Context context;
    private String permissionType;
    /**
     * Six fixed decimals with an optional integer part. For example 116.3912345 formats as
     * "116.391235", and 0 formats as ".000000", which initGPS and onActivityResult replace with
     * "0".
     */
    private DecimalFormat df = new DecimalFormat("#.000000");
    private DecimalFormat df2 = new DecimalFormat("#.000000");
    private PopupWindow popupWindow;
    private LinearLayoutManager manager;
    private String name;
    private String eventName;
    private String lei_xing;
    /**
     * Count of media added to mList. combinationImg reads it, where the value 7 together with a
     * list of size 8 marks seven media plus the tile.
     */
    private int number = 0;
    private MySpinner patrolrecordway_type_sp;
    private MySpinner patrolrecordwaysp;
    private MySpinner tool, habitat;
    private List<String> tool_lx_myspList, habitat_lx_myspList;
    private MySpinner fire_insurance_mysp, community_lx_mysp;
    private List<String> fire_insurance_myspList, community_lx_myspList;
    private String userId;
    /**
     * Superior user from the user tree reply in MyHandler case 1. It is null until that reply
     * arrives, and initJSON treats null as having no receiver.
     */
    private JSONObject superior;
    private List<String> patrolrecordwaylist;
    private List<String> animalsexlist, animalagelist, animalmarklist, habitatlist, humanactionlist, humanaspectlist;
    /**
     * One single-key object per interference type. The key is the type and the value is its
     * comma-separated subtypes. initSp fills it, and the type spinner searches it on each change.
     */
    private JSONArray array = new JSONArray();
    private Dialog mSyenDialog;
    private TextView mSyenMessage, mSyenOk;
    private int ageint, markint, habitatint, actionint, aspectint,sexint;
    private LinearLayout agell, sexll, habitatll, markll, actionll, aspectll;
    private View agev, sexv, habitatv, markv, actionv, aspectv;
    /**
     * Media for the collection form, following the same trailing "addPic" rule as mList.
     * atmPhotoData receives their server names and atnumber counts the media.
     */
    private JSONArray atmList = new JSONArray();
    private JSONArray atmPhotoData = new JSONArray();
    private JSONArray atmPhotoList = new JSONArray();
    private int atnumber = 0;
    private EventDiseaseSourceAdapter eventDiseaseSourceAdapter;
    /**
     * Grid id from the last grid lookup in MyHandler case 19. It is empty when no grid matched,
     * and it is sent as gridId.
     */
    private String gridid = "";
    private LinearLayout plant_parts_layout, photo_type_layout;
    private MySpinnernew aat_sp, plant_parts, photo_types;
    private RecyclerView activity_fomoustreesentry_recyclerView;
    /**
     * Grid position of the collection tile that opened the source popup.
     */
    private int cjposition = 0;
    private LinearLayout distinguishll, Unrecognizedll;
    private TextView aat_name;
    private TextView remark;
    private MySpinner whq, kctype, whbw, ct, weather;
    private ProgressBar sys_progress1, sys_progress2, sys_progress3;
    private TextView t1, t2, t3;
    private List<String> patrolrecordthingstypelist, kctype_lsit, whq_list, whbw_list, ct_list, weather_lx_myspList;
    private MySpinner patrolrecordthingstypesp;
    ExecutorService executor;
    /**
     * Comma-joined server names of the collection media. The first phase of saveAcquisition
     * computes it and the second phase sends it as path.
     */
    private String imgList = "";
    private SimpleDateFormat yFormat = new SimpleDateFormat("yyyy");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Elapsed patrol time as a millisecond value. initnewview formats it with timeFormat every
     * second.
     */
    private long lDate = 0;
    private LinearLayout spt_layout, other_layout;

    /**
     * Inflated without a parent; BaseActivity takes this as the screen content.
     */
    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_event_new, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        addcount_numm = (TextView) findViewById(R.id.addcount_num);
        exception_numm = (TextView) findViewById(R.id.exception_num);
        leiXingSpinner = (MySpinner) findViewById(R.id.leiXingSpinner);
        lxSpinner = (Spinner) findViewById(R.id.lxSpinner);
        wanggetype_mysp = (MySpinner) findViewById(R.id.wanggetype_mysp);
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
        alt_et = (EditText) findViewById(R.id.alt);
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
        eventbt = (Button) findViewById(R.id.eventbt);
        eventbt.setOnClickListener(this);
        rg_event_process = (RadioGroup) findViewById(R.id.rg_event_process);
        rb_up_event = (RadioButton) findViewById(R.id.rb_up_event);
        rb_down_event = (RadioButton) findViewById(R.id.rb_down_event);
        rb_close_event = (RadioButton) findViewById(R.id.rb_close_event);
        spt_layout = (LinearLayout) findViewById(R.id.spt_layout);
        other_layout = (LinearLayout) findViewById(R.id.other_layout);
        tv_event_user_new = (TextView) findViewById(R.id.tv_event_user_new);
        // The title and banner are set for the patrol event screen before any form is chosen.
        findViewById(R.id.linetabview).setVisibility(View.VISIBLE);
        mTitleTV.setText("巡护事件");
        mBgIV.setVisibility(View.GONE);
        // The event time starts from the moment the screen is built. initTimer then advances it
        // each second.
        nowDate = new Date().getTime();
        context = this;
        // permissionType is a plain string that initSpinner scans for category names. It decides
        // which extra forms lxSpinner offers.
        permissionType = getSharedPreferences("user_info", MODE_PRIVATE).getString("permissionType", "");
        // The order matters. initData creates MyHandler and reads isWrite and mOldData, and
        // initFTP loads userId and mToken, before initGPS and the requests below pass them on.
        // initSpinner fills typeList before setSpinner and putData index it. showPopwindow builds
        // the popup before the collection grid can show it.
        initData();
        initDialog();
        initFTP();
        initGallery();
        initSpinner();
        changedMenuBtn();
        initGPS();
        initRadio();
        showPopwindow();
        // The control_pictures resource selects the variant. "5" shows the spt layout and takes
        // receivers from config. Any other value asks the server for the user tree, whose reply
        // (MyHandler case 1) fills superior and hides send options that have no target.
        typeId = getResources().getString(R.string.control_pictures);
        if (typeId.equals("5")) {
            spt_layout.setVisibility(View.VISIBLE);
            other_layout.setVisibility(View.GONE);
        } else {
            NetworkUtils.getEventUserTree(userId, DefineDBTools.getUrl(this, "host"), MyHandler, mToken);
        }
        // New event: start the clock, wire the pickers and preselect the first eventType2 config's
        // receivers. list.get(0) needs at least one such config to exist.
        if (isWrite == 1) {
            initTimer();
            setOnClick();
            List<Configs> list = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "eventType2");
            setSpinner(list);
            tv_event_user_new.setText(list.get(0).getValB());
            receiveUsers_new = list.get(0).getValA();
        } else {
            ll_work_type.setVisibility(View.GONE);
            ll_event_user_tree.setVisibility(View.GONE);
            rb_commit.setEnabled(false);
            rb_lower_send.setEnabled(false);
            leiXingSpinner.setEnabled(false);
            lxSpinner.setEnabled(false);
            JSONArray processData = JSON.parseArray(mOldData.get("approveMsg").toString());
            Log.e("sssssssssss", mOldData.toJSONString());
            // The history heading and list appear only when approveMsg has at least one entry.
            if (processData != null && processData.size() > 0) {
                tv_process_title.setVisibility(View.VISIBLE);
                EventDetailAdapter adapter = new EventDetailAdapter(this, processData, 0);
                rv_event_process.setAdapter(adapter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                linearLayoutManager.setAutoMeasureEnabled(true);
                rv_event_process.setLayoutManager(linearLayoutManager);
            }
            // The handling panel (上报/下发/办结) for an event that waits on this user ("close" 1).
            if ("1".equals(mOldData.getString("close"))) {
                ll_process.setVisibility(View.VISIBLE);
                rg_event_process.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                        // Maps the checked radio to eventProcess. For example, checking
                        // rb_down_event gives 2, which shows only the personnel tree row.
                        // rb_close_event gives 3 and hides both receiver rows.
                        eventProcess = checkedId == R.id.rb_up_event ? 1 : checkedId == R.id.rb_down_event ? 2 : 3;
                        ll_event_process_user.setVisibility(eventProcess == 1 ? View.VISIBLE : View.GONE);
                        ll_event_user_process_tree.setVisibility(eventProcess == 2 ? View.VISIBLE : View.GONE);
                    }
                });
                // In view mode only the tree row and the commit action are clickable; setOnClick,
                // which wires the location pickers, is skipped.
                ll_event_user_process_tree.setOnClickListener(this);
                tv_commit_event_process.setOnClickListener(this);
            }
            // putData relies on typeList from initSpinner and on mAdapter from initGallery, both
            // already set up above.
            putData();
        }
        // The patrol header, pest, collection and epidemic views are built in both modes. The
        // monthly plague prompt is requested in both modes as well.
        initnewview();
        initHarmfulorganismsView();
        initAcquisitionTableView();
        initDiseasesourceView();
        NetworkUtils.getPlagueOfMonth(getResources().getString(R.string.web_server_url), MyHandler, mToken);

    }

    /**
     * The two buttons open the counting and exception screens for a result. onActivityResult
     * appends each returned record to mHistoryList and bumps the matching counter.
     */
    private void initDiseasesourceView() {
        // 注册button，新增数据
        findViewById(R.id.diseasesource_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(NewEventActivity.this, AddCountingActivity.class), 123);
            }
        });
        findViewById(R.id.diseasesource_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(NewEventActivity.this, ExceptionReportingActivity.class), 456);
            }
        });
        // 暂存数据列表
        recyclerView = (EmptyRecyclerView) findViewById(R.id.yqyy_recyclerView);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        // ll_no_data is shown in place of the list while mHistoryList is empty.
        recyclerView.setEmptyView(ll_no_data);
        manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // The adapter holds the static list itself, so appending to mHistoryList and notifying the
        // adapter is enough to show a new record.
        eventDiseaseSourceAdapter = new EventDiseaseSourceAdapter(mHistoryList, this);
        recyclerView.setAdapter(eventDiseaseSourceAdapter);
        eventDiseaseSourceAdapter.setOnItemClickListener(new EventDiseaseSourceAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                Map map = (Map) mHistoryList.get(position);
            }
        });
    }

    /**
     * 动植物采集
     */
    private void initAcquisitionTableView() {
        // Collection form. The kind spinner picks animal or plant, plant adds a photo-type row,
        // and a local photo adds the plant-part row. saveAcquisition reads these three values at
        // submit time.
        plant_parts_layout = (LinearLayout) findViewById(R.id.plant_parts_layout);
        photo_type_layout = (LinearLayout) findViewById(R.id.photo_type_layout);
        aat_sp = (MySpinnernew) findViewById(R.id.aat_sp);
        List<String> list = new ArrayList<>();
        list.add("动物");
        list.add("植物");
        aat_sp.setData(list);
        aat_sp.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                // Choosing plant shows only the photo-type row. The part row appears once "局部照片"
                // is chosen in that row.
                if (list.get(pos).equals("植物")) {
                    photo_type_layout.setVisibility(View.VISIBLE);
                } else {
                    plant_parts_layout.setVisibility(View.GONE);
                    photo_type_layout.setVisibility(View.GONE);
                }
            }
        });
        photo_types = (MySpinnernew) findViewById(R.id.photo_types);
        List<String> list1 = new ArrayList<>();
        list1.add("全局照片");
        list1.add("局部照片");
        photo_types.setData(list1);
        photo_types.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                if (list1.get(pos).equals("局部照片")) {
                    plant_parts_layout.setVisibility(View.VISIBLE);
                } else {
                    plant_parts_layout.setVisibility(View.GONE);
                }
            }
        });
        plant_parts = (MySpinnernew) findViewById(R.id.plant_parts);
        List<String> list2 = new ArrayList<>();
        list2.add("根");
        list2.add("茎");
        list2.add("叶");
        list2.add("花");
        list2.add("果实");
        list2.add("种子");
        plant_parts.setData(list2);
        plant_parts.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {

            }
        });
        distinguishll = (LinearLayout) findViewById(R.id.distinguishll);
        Unrecognizedll = (LinearLayout) findViewById(R.id.Unrecognizedll);
        aat_name = (TextView) findViewById(R.id.aat_name);
        remark = (TextView) findViewById(R.id.remark);
        sys_progress1 = (ProgressBar) findViewById(R.id.sys_progress1);
        sys_progress2 = (ProgressBar) findViewById(R.id.sys_progress2);
        sys_progress3 = (ProgressBar) findViewById(R.id.sys_progress3);
        t1 = (TextView) findViewById(R.id.t1);
        t2 = (TextView) findViewById(R.id.t2);
        t3 = (TextView) findViewById(R.id.t3);

        activity_fomoustreesentry_recyclerView = (RecyclerView) findViewById(R.id.activity_fomoustreesentry_recyclerView);
        // The collection grid starts with only the add tile.
        atmList.add("addPic");
        atmAdapter = new EventAdapter(this, atmList);
        atmAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // When the add tile is tapped and media are already present, more photos are
                // offered only if the first entry is not an .mp4, so a video stays alone.
                // photoNumber tells the picker how many are held: ["a.png","addPic"] gives 1 of at
                // most 8. With no media, the popup offers photo, video or shooting.
                if (atmList.get(position).equals("addPic")) {
                    if (atmList.size() > 1) {
                        String videoUrl = "" + atmList.get(0);
                        int index = videoUrl.indexOf(".mp4");
                        if (index == -1) {
                            Intent intent = new Intent(NewEventActivity.this, SelectPhotoActivity.class);
                            intent.putExtra("photoNumber", atmList.size() - 1);
                            intent.putExtra("maxPhoto", 8);
                            intent.putExtra("class", "采集提报");
                            startActivityForResult(intent, 200);
                            popupWindow.dismiss();
                        }
                    } else {
                        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
                        cjposition = position;
                    }
                } else {
                    // Tapping any other tile opens a preview that allows deletion. A deletion
                    // comes back as result code 104 and is removed from atmList.
                    Intent intent = new Intent(NewEventActivity.this, PreviewActivity.class);
                    intent.putExtra("url", atmList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    intent.putExtra("type", "1");
                    startActivityForResult(intent, 206);
                }
            }
        });
        activity_fomoustreesentry_recyclerView.setAdapter(atmAdapter);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        activity_fomoustreesentry_recyclerView.setLayoutManager(manager);
    }

    /**
     * Builds one bottom popup for choosing the collection media source. Each of its buttons
     * dismisses it.
     */
    private void showPopwindow() {
        contentView = LayoutInflater.from(this).inflate(R.layout.pop, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // setOutsideTouchable lets a touch outside the popup dismiss it; setFocusable also lets
        // the back key close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        contentView.findViewById(R.id.button_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewEventActivity.this, SelectPhotoActivity.class);
                intent.putExtra("photoNumber", atmList.size() - 1);
                intent.putExtra("maxPhoto", 8);
                intent.putExtra("class", "采集提报");
                startActivityForResult(intent, 200);
                popupWindow.dismiss();
            }
        });
        // This button only closes the popup.
        contentView.findViewById(R.id.button_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        //快拍按钮
        contentView.findViewById(R.id.button_shooting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system camera capped at 10 seconds. Its result comes back under
                // request code 888, whose branch in onActivityResult adds the video to atmList.
                // The toast shows even when no camera app resolves the intent.
                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
                if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(takeVideoIntent, 888);
                }
                Toast.makeText(NewEventActivity.this, "拍摄时间为10秒!", Toast.LENGTH_SHORT).show();
                popupWindow.dismiss();
            }
        });
        //返回按钮
        contentView.findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

            }
        });
    }

    /**
     * Pest form. Each spinner gets a fixed option list, and savePestup reads the selected text
     * with getvalue(). The listeners here do nothing, because values are only read at submit time.
     */
    private void initHarmfulorganismsView() {

        tianqi_sp = (MySpinner) findViewById(R.id.tianqi_sp);
        final List<String> tianqi_sp_list = new ArrayList<>();
        tianqi_sp_list.add("晴");
        tianqi_sp_list.add("多云");
        tianqi_sp_list.add("阴");
        tianqi_sp_list.add("雨");
        tianqi_sp_list.add("风");
        tianqi_sp_list.add("雪");
        tianqi_sp_list.add("雾");
        tianqi_sp_list.add("霾");
        tianqi_sp_list.add("沙尘");
        tianqi_sp_list.add("其他");
        tianqi_sp.setData(tianqi_sp_list);
        tianqi_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });
        tool = (MySpinner) findViewById(R.id.tool);
        tool_lx_myspList = new ArrayList<>();
        tool_lx_myspList.add("步行");
        tool_lx_myspList.add("驾车");
        tool_lx_myspList.add("其他");
        tool.setData(tool_lx_myspList);
        tool.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });
        habitat = (MySpinner) findViewById(R.id.habitat);
        habitat_lx_myspList = new ArrayList<>();
        habitat_lx_myspList.add("人工湿地");
        habitat_lx_myspList.add("森林");
        habitat_lx_myspList.add("荒漠");
        habitat_lx_myspList.add("草甸");
        habitat_lx_myspList.add("湖泊");
        habitat_lx_myspList.add("河流");
        habitat_lx_myspList.add("旱地");
        habitat_lx_myspList.add("水田");
        habitat.setData(habitat_lx_myspList);
        habitat.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });
        whq = (MySpinner) findViewById(R.id.whq);
        whq_list = new ArrayList<>();
        whq_list.add("萌芽期");
        whq_list.add("展花期");
        whq_list.add("初花期");
        whq_list.add("盛花期");
        whq_list.add("果熟期");
        whq_list.add("落叶期");
        whq.setData(whq_list);
        whq.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });
        kctype = (MySpinner) findViewById(R.id.kctype);
        kctype_lsit = new ArrayList<>();
        kctype_lsit.add("害虫");
        kctype_lsit.add("天敌");
        kctype_lsit.add("其它");
        kctype.setData(kctype_lsit);
        kctype.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });
        whbw = (MySpinner) findViewById(R.id.whbw);
        whbw_list = new ArrayList<>();
        whbw_list.add("叶");
        whbw_list.add("花");
        whbw_list.add("枝干");
        whbw_list.add("根");
        whbw_list.add("其它");
        whbw.setData(whbw_list);
        whbw.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });
        ct = (MySpinner) findViewById(R.id.ct);
        ct_list = new ArrayList<>();
        ct_list.add("卵");
        ct_list.add("幼虫");
        ct_list.add("蛹");
        ct_list.add("成虫");
        ct_list.add("其它");
        ct.setData(ct_list);
        ct.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });
        weather = (MySpinner) findViewById(R.id.weather);
        weather_lx_myspList = new ArrayList<>();
        weather_lx_myspList.add("晴天");
        weather_lx_myspList.add("多云");
        weather_lx_myspList.add("阴天");
        weather_lx_myspList.add("小雨");
        weather_lx_myspList.add("阵雨");
        weather_lx_myspList.add("雷阵雨");
        weather_lx_myspList.add("小雪");
        weather_lx_myspList.add("大雪");
        weather_lx_myspList.add("沙尘");
        weather.setData(weather_lx_myspList);
        weather.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });
        // getLocation takes the GPSService fix, or LHLocationServices when both GPS coordinates
        // are zero. The result is shown in the same six-decimal "lon/lat" form used elsewhere.
        getLocation();
        if (mLongitude > 0 && mLatitude > 0) {
            ((TextView) findViewById(R.id.pulonlat)).setText(df.format(mLongitude) + "/" + df.format(mLatitude));
        } else {
            ((TextView) findViewById(R.id.pulonlat)).setText("定位失败，请手动采集位置");
        }
        ((TextView) findViewById(R.id.puregion)).setText(getSharedPreferences("user_info", MODE_PRIVATE).getString("polygonNumber", ""));
    }

    /**
     * 判断上报人员是否为空
     */
    private boolean hasProcessReceiver() {
        // Checks the displayed receiver name, not superior or the id list. Close (3) and no choice
        // (0) always pass.
        if (eventProcess == 1) {
            if (TextUtils.isEmpty(tv_event_process_user.getText())) {
                Toast.makeText(NewEventActivity.this, "上报人员为空，请检查", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (eventProcess == 2) {
            if (TextUtils.isEmpty(tv_event_user_process_tree.getText())) {
                Toast.makeText(NewEventActivity.this, "下发人员为空，请检查", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the request for acting on an existing event. Receivers follow eventProcess: the
     * superior's id for reporting up, the chosen ids joined with commas for sending down, and
     * empty for closing. For example, ids [12, 15, 20] give "12,15,20".
     */
    private void eventHandle() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("operateUserId", userId);
        jsonObject.put("eventId", mOldData.getString("eventId"));
        if (eventProcess == 1) {
            // superior is set only after MyHandler case 1. hasProcessReceiver runs first and
            // checks the name text filled from that same reply.
            jsonObject.put("receiveUsers", superior.getString("id"));
        } else if (eventProcess == 2) {
            String receiveUsers = "";
            for (int i = 0; i < mEventPersonnelIdList.size(); i++) {
                if (i > 0) {
                    receiveUsers += "," + mEventPersonnelIdList.get(i);
                } else {
                    receiveUsers += mEventPersonnelIdList.get(i);
                }
            }
            jsonObject.put("receiveUsers", receiveUsers);
        } else {
            jsonObject.put("receiveUsers", "");
        }
        // The handling opinion text and the numeric action are sent as typed; an empty opinion is
        // sent as an empty string.
        jsonObject.put("handleOpinions", et_handle_opinions.getText().toString());
        jsonObject.put("operateType", eventProcess);
        NetworkUtils.eventHandle(jsonObject, DefineDBTools.getUrl(this, "host"), MyHandler, mToken);
    }

    /**
     * Refills the form from mOldData. typeList and list come from the same eventType2 query, so
     * index i refers to the same type in both. The config whose val equals eventType fixes the
     * spinner selection, the receivers, the cid and which extra sub-form is visible.
     */
    private void putData() {
        List<Configs> list = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "eventType2");
        String typeName = mOldData.getString("eventType");
        for (int i = 0; i < typeList.size(); i++) {
            if (list.get(i).getVal().equals(typeName)) {
                leiXingSpinner.setSelection(i);
                tv_event_user_new.setText(list.get(i).getValB());
                receiveUsers_new = list.get(i).getValA();
                lei_xing = list.get(i).getCid();
                leixinint = i;
                Log.e("ssssssss", receiveUsers_new + "---" + leixinint + "---" + lei_xing);
                // All four extra sub-forms are hidden first, so at most the one matching the
                // stored type shows.
                findViewById(R.id.interference_layout).setVisibility(View.GONE);
                findViewById(R.id.animal_layout).setVisibility(View.GONE);
                findViewById(R.id.plant_layout).setVisibility(View.GONE);
                findViewById(R.id.fire_insurance_layout).setVisibility(View.GONE);
                if (list.get(i).getVal().equals("干扰信息")) {
                    findViewById(R.id.interference_layout).setVisibility(View.VISIBLE);
                } else if (list.get(i).getVal().equals("动物信息")) {
                    findViewById(R.id.animal_layout).setVisibility(View.VISIBLE);
                } else if (list.get(i).getVal().equals("植物信息")) {
                    findViewById(R.id.plant_layout).setVisibility(View.VISIBLE);
                } else if (list.get(i).getVal().equals("火险隐患")) {
                    findViewById(R.id.fire_insurance_layout).setVisibility(View.VISIBLE);
                }
            }
        }
        et_describe.setText(mOldData.getString("eventDes"));
        tv_event_time.setText(mOldData.getString("eventDate"));
        // alt, lat and lon must be numeric strings here, because Double.valueOf throws on anything
        // else.
        double alt = Double.valueOf(mOldData.getString("alt"));
        double lat = Double.valueOf(mOldData.getString("lat"));
        double lon = Double.valueOf(mOldData.getString("lon"));
        // The location text and altitude are filled only when both coordinates are positive.
        if (lon > 0 && lat > 0) {
            tv_location.setText(lat + "/" + lon);
            alt_et.setText(alt + "");
        } else {
            tv_location.setText("定位失败，请手动采集位置");
        }

        tv_line_acquisition.setText(mOldData.getString("lineLength"));
        tv_perimeter.setText(mOldData.getString("polygonPerimeter"));
        tv_surface_acquisition.setText(mOldData.getString("polygonArea"));

        // eventPics holds the stored media as URLs. mList is rebuilt from them with the tile
        // appended, which is why initJSON and upLoadVideo treat entries containing "http" as
        // already on the server.
        JSONArray imgs = JSON.parseArray(mOldData.getString("eventPics"));
        Log.e("sssss", imgs.toJSONString());
        mList.clear();
        for (int i = 0; i < imgs.size(); i++) {
            mList.add(imgs.get(i).toString());
        }
        mList.add("addPic");
        mAdapter.setList(mList);
        mAdapter.notifyDataSetChanged();
        // The submit menu stays hidden for an existing event.
        mMenuTwoTV.setVisibility(View.GONE);
    }

    /**
     * The receiver rows change only for warning events (isWaring 1), but the choice is always
     * recorded. isCommitOrLowerSend 1 sends to the superior, 2 to the chosen personnel.
     */
    private void initRadio() {
        rg_parent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb_commit:
                        if (isWaring == 1) {
                            // With control_pictures "7" the superior row stays hidden, even for
                            // warning events.
                            if (!getResources().getString(R.string.control_pictures).equals("7")) {
                                ll_event_user.setVisibility(View.VISIBLE);
                            }
                            ll_event_user_tree.setVisibility(View.GONE);
                        }
                        isCommitOrLowerSend = 1;
                        break;
                    case R.id.rb_lower_send:
                        if (isWaring == 1) {
                            ll_event_user.setVisibility(View.GONE);
                            ll_event_user_tree.setVisibility(View.VISIBLE);
                        }
                        isCommitOrLowerSend = 2;
                        break;
                }
            }
        });
    }

    /**
     * Ticks once per second on the timer's own thread and adds 1000 ms to nowDate before
     * formatting. The first run fires at once and already adds a second, so the shown time leads
     * the start by one second: a screen created at 10:00:00 shows 10:00:01 immediately.
     */
    private void initTimer() {
        eventTimer = new Timer();
        eventTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                nowDate = nowDate + 1000;
                String date = dateFormat.format(nowDate);
                // Views may only change on the UI thread, so the formatted text is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_event_time.setText(date);
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * MyHandler must exist before any request or upload passes it. isWrite defaults to 1. mOldData
     * stays empty when the json extra is missing or empty.
     */
    private void initData() {
        MyHandler = new MyHandler();
        if (getIntent() != null) {
            isWrite = getIntent().getIntExtra("isWrite", 1);
            if (!TextUtils.isEmpty(getIntent().getStringExtra("json"))) {
                mOldData = JSON.parseObject(getIntent().getStringExtra("json"));
            }
        }
    }

    /**
     * Loads the SFTP connection values and the user identity that every upload and request below
     * uses. The remote directory is read from the "radius" entry.
     */
    private void initFTP() {

        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "radius");
        executor = Executors.newSingleThreadExecutor();
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        name = preferences.getString("name", "");
        // A plain progress dialog that touches outside cannot close. saveAcquisition replaces it
        // with a new one before uploading.
        mDialog = new ProgressDialog(this);
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the fix and starts a grid lookup. For example, longitude 116.3912345 displays as
     * "116.391235", and altitude 0 displays as "0" because df yields ".000000". With no fix the
     * screen asks for manual collection and skips the lookup.
     */
    private void initGPS() {
        getLocation();
        if (mLongitude > 0 && mLatitude > 0) {
            tv_location.setText(df.format(mLongitude) + "/" + df.format(mLatitude));
            String alt = "" + df.format(mAltitude);
            if (alt.equals(".000000")) {
                alt_et.setText("0");
            } else {
                alt_et.setText(alt);
            }
            // The grid spinner text maps to the grid type key. An unknown text sends an empty
            // type. The reply arrives as MyHandler case 19, or -19 on failure.
            String value = wanggetype_mysp.getvalue();
            String type = "";
            if (value.equals("小班网格")) {
                type = "xiaoBanGrid";
            } else if (value.equals("林班网格")) {
                type = "linBanGrid";
            } else if (value.equals("自定义网格")) {
                type = "customGrid";
            }
            NetworkUtils.getGridPostition(mLongitude + "", mLatitude + "",
                    getResources().getString(R.string.control_pictures), type, DefineDBTools.getUrl(NewEventActivity.this, "host"), MyHandler, mToken);
        } else {
            tv_location.setText("定位失败，请手动采集位置");
        }
    }

    /**
     * The media grid for the patrol and pest forms. The add tile opens the picker under request
     * 100, passing the media count as photoNumber, with at most 8. Other tiles open a deletable
     * preview under request 103.
     */
    private void initGallery() {
        mList.add("addPic");
        mAdapter = new EventAdapter(this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent intent = new Intent(NewEventActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(NewEventActivity.this, PreviewActivity.class);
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

    /**
     * Only the first type decides the rows here, matching the spinner's initial selection; the
     * list argument is only checked for being non-empty. "正常" hides every receiver row. Any other
     * type shows the rows that match the checked send radio.
     */
    private void setSpinner(List<Configs> list) {
        if (list != null && list.size() > 0) {
            if (typeList.get(0).equals("正常")) {
                isWaring = 0;
                ll_work_type.setVisibility(View.GONE);
                ll_event_user.setVisibility(View.GONE);
                ll_event_user_tree.setVisibility(View.GONE);
            } else {
                isWaring = 1;
                if (!getResources().getString(R.string.control_pictures).equals("7")) {
                    ll_work_type.setVisibility(View.VISIBLE);
                }
                if (rg_parent.getCheckedRadioButtonId() == R.id.rb_commit) {
                    ll_event_user.setVisibility(View.VISIBLE);
                    ll_event_user_tree.setVisibility(View.GONE);
                } else {
                    ll_event_user.setVisibility(View.GONE);
                    ll_event_user_tree.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    //事件类型
    private void initSpinner() {
        // typeList is cleared before refilling, so a repeated call does not duplicate types.
        if (typeList != null && typeList.size() > 0) {
            typeList.clear();
        }
        final List<Configs> list = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "eventType2");
        for (int i = 0; i < list.size(); i++) {
            typeList.add(list.get(i).getVal());
        }
        // Shows the sub-form of the first type, which is the initial selection. typeList.get(0)
        // needs at least one config.
        if (typeList.get(0).equals("干扰信息")) {
            findViewById(R.id.interference_layout).setVisibility(View.VISIBLE);
        } else if (typeList.get(0).equals("动物信息")) {
            findViewById(R.id.animal_layout).setVisibility(View.VISIBLE);
        } else if (typeList.get(0).equals("植物信息")) {
            findViewById(R.id.plant_layout).setVisibility(View.VISIBLE);
        } else if (typeList.get(0).equals("火险隐患")) {
            findViewById(R.id.fire_insurance_layout).setVisibility(View.VISIBLE);
        }
        leiXingSpinner.setData(typeList);
        // On a type change the listener updates the cid, name, receivers and warning flag
        // together. For example, choosing "动物信息" sets isWaring to 1 because it is not "正常", shows
        // the receiver rows for the checked radio, and leaves only animal_layout visible.
        leiXingSpinner.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                leixinint = position;
                lei_xing = list.get(leixinint).getCid();
                eventName = list.get(leixinint).getVal();
                tv_event_user_new.setText(list.get(leixinint).getValB());
                receiveUsers_new = list.get(leixinint).getValA();
                if (!eventName.equals("正常")) {
                    isWaring = 1;
                    if (!getResources().getString(R.string.control_pictures).equals("7")) {
                        ll_work_type.setVisibility(View.VISIBLE);
                    }
                    if (rg_parent.getCheckedRadioButtonId() == R.id.rb_commit) {
                        if (!getResources().getString(R.string.control_pictures).equals("7")) {
                            ll_event_user.setVisibility(View.VISIBLE);
                        }
                        ll_event_user_tree.setVisibility(View.GONE);
                    } else {
                        ll_event_user.setVisibility(View.GONE);
                        ll_event_user_tree.setVisibility(View.VISIBLE);
                    }
                } else {
                    isWaring = 0;
                    ll_work_type.setVisibility(View.GONE);
                    ll_event_user.setVisibility(View.GONE);
                    ll_event_user_tree.setVisibility(View.GONE);
                }
                // The wildlife attribute rows and all four sub-forms are hidden before the
                // matching sub-form is shown.
                actionll.setVisibility(View.GONE);
                aspectll.setVisibility(View.GONE);
                habitatll.setVisibility(View.GONE);
                sexll.setVisibility(View.GONE);
                agell.setVisibility(View.GONE);
                markll.setVisibility(View.GONE);
                actionv.setVisibility(View.GONE);
                aspectv.setVisibility(View.GONE);
                habitatv.setVisibility(View.GONE);
                sexv.setVisibility(View.GONE);
                agev.setVisibility(View.GONE);
                markv.setVisibility(View.GONE);
                findViewById(R.id.interference_layout).setVisibility(View.GONE);
                findViewById(R.id.animal_layout).setVisibility(View.GONE);
                findViewById(R.id.plant_layout).setVisibility(View.GONE);
                findViewById(R.id.fire_insurance_layout).setVisibility(View.GONE);
                if (typeList.get(position).equals("干扰信息")) {
                    findViewById(R.id.interference_layout).setVisibility(View.VISIBLE);
                } else if (typeList.get(position).equals("动物信息")) {
                    findViewById(R.id.animal_layout).setVisibility(View.VISIBLE);
                } else if (typeList.get(position).equals("植物信息")) {
                    findViewById(R.id.plant_layout).setVisibility(View.VISIBLE);
                } else if (typeList.get(position).equals("火险隐患")) {
                    findViewById(R.id.fire_insurance_layout).setVisibility(View.VISIBLE);
                }
            }
        });

        // Initial cid and name come from index 0, so a save works even if the user never touches
        // the type spinner.
        lei_xing = list.get(leixinint).getCid();
        eventName = list.get(leixinint).getVal();
        final List type = new ArrayList<>();
        type.add("巡护事件");

        // Extra categories follow permissionType by substring. For example, a value containing
        // "有害生物" and "疫病疫源" gives ["巡护事件","病虫害事件","疫病疫源"].
        if (permissionType.indexOf("有害生物") != -1) {
            type.add("病虫害事件");
        }
        if (permissionType.indexOf("动植物采集") != -1) {
            type.add("动植物采集");
        }
        if (permissionType.indexOf("疫病疫源") != -1) {
            type.add("疫病疫源");
        }
        lxSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.text_item, R.id.itemTextView, type));
        lxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Each change first shows the shared media grid and hides the epidemic block. The
                // chosen category then shows its own layout. Collection and epidemic hide the
                // shared grid because they handle media separately.
                Eventclassification = "" + type.get(arg2);
                findViewById(R.id.rv_image_or_video).setVisibility(View.VISIBLE);
                findViewById(R.id.picture_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.ybyy_layout).setVisibility(View.GONE);
                if (Eventclassification.equals("巡护事件")) {
                    findViewById(R.id.old_patrol_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.old_pestup_layout).setVisibility(View.GONE);
                    findViewById(R.id.old_acquisition_layout).setVisibility(View.GONE);
                    findViewById(R.id.old_disease_source_layout).setVisibility(View.GONE);
                } else if (Eventclassification.equals("病虫害事件")) {
                    findViewById(R.id.old_patrol_layout).setVisibility(View.GONE);
                    findViewById(R.id.old_pestup_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.old_acquisition_layout).setVisibility(View.GONE);
                    findViewById(R.id.old_disease_source_layout).setVisibility(View.GONE);
                } else if (Eventclassification.equals("动植物采集")) {
                    findViewById(R.id.old_patrol_layout).setVisibility(View.GONE);
                    findViewById(R.id.old_pestup_layout).setVisibility(View.GONE);
                    findViewById(R.id.old_acquisition_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.rv_image_or_video).setVisibility(View.GONE);
                    findViewById(R.id.picture_layout).setVisibility(View.GONE);
                    findViewById(R.id.old_disease_source_layout).setVisibility(View.GONE);
                } else if (Eventclassification.equals("疫病疫源")) {
                    findViewById(R.id.old_patrol_layout).setVisibility(View.GONE);
                    findViewById(R.id.old_pestup_layout).setVisibility(View.GONE);
                    findViewById(R.id.old_acquisition_layout).setVisibility(View.GONE);
                    findViewById(R.id.rv_image_or_video).setVisibility(View.GONE);
                    findViewById(R.id.picture_layout).setVisibility(View.GONE);
                    findViewById(R.id.old_disease_source_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.ybyy_layout).setVisibility(View.VISIBLE);
                    // The counters are static, so records added during an earlier visit are shown
                    // again here.
                    setnum(addcount_num, exception_num);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    //初始化控件事件
    private void setOnClick() {
        // These clicks are wired only in write mode, so a viewed event offers no location pickers
        // or menu actions.
        ll_collection_location.setOnClickListener(this);
        ll_collection_line.setOnClickListener(this);
        ll_surface_acquisition.setOnClickListener(this);
        ll_event_user_tree.setOnClickListener(this);
        mMenuTwoTV.setOnClickListener(this);
        mMenuOneTV.setOnClickListener(this);
    }

    private void changedMenuBtn() {

        // The menu submit button is styled but hidden. Submission goes through eventbt.
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setText("提交");
        mMenuTwoTV.setVisibility(View.GONE);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.eventbt:
                Log.d("wqerqwer", lei_xing + "||||" + eventName);
                // The submit button dispatches by the active category. Each save method validates
                // the form and shows its own toasts.
                if (Eventclassification.equals("巡护事件")) {
                    saveEvent();
                } else if (Eventclassification.equals("病虫害事件")) {
                    savePestup();
                } else if (Eventclassification.equals("动植物采集")) {
                    saveAcquisition(false);
                } else if (Eventclassification.equals("疫病疫源")) {
                    saveDiseasesource();
                }
                break;
            case R.id.tv_menu_one:
                // Leaving a new event asks for confirmation first. In view mode this button does
                // nothing.
                if (isWrite == 1) {
                    View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                    final Dialog dialogWindow = ViewUtils.getDialog(this, logOutView, false);
                    dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    View dialogBg = logOutView.findViewById(R.id.bottom);
                    // The dialog background alpha comes from PatrolMainActivity.transparency.
                    dialogBg.getBackground().setAlpha(PatrolMainActivity.transparency);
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
                }
                break;
            // Collection mode 1 starts the collector on the current fix. Result code 301 replaces
            // the position.
            case R.id.ll_collection_location:
                intent = new Intent(this, CollectionLocationsActivity.class);
                intent.putExtra("collectionIndex", 1);
                intent.putExtra("longitude", mLongitude);
                intent.putExtra("latitude", mLatitude);
                intent.putExtra("altitude", mAltitude);
                startActivityForResult(intent, 301);
                break;
            case R.id.ll_collection_line:
                intent = new Intent(this, CollectionLocationsActivity.class);
                intent.putExtra("collectionIndex", 2);
                // Earlier points are passed in so the collector resumes from them. Results come
                // back under 302 for a line and 303 for a surface.
                if (mLineCollectionPoint.size() > 0) {
                    intent.putExtra("lineGps", mLineCollectionPoint.toJSONString());
                }
                startActivityForResult(intent, 302);
                break;
            case R.id.ll_surface_acquisition:
                intent = new Intent(this, CollectionLocationsActivity.class);
                intent.putExtra("collectionIndex", 3);
                if (mSurfaceCollectionPoint.size() > 0) {
                    intent.putExtra("surfaceGPS", mSurfaceCollectionPoint.toJSONString());
                }
                startActivityForResult(intent, 303);
                break;
            // Acts only when the receiver name needed for the chosen action is present.
            case R.id.tv_commit_event_process:
                if (hasProcessReceiver()) {
                    eventHandle();
                }
                break;
            // Both tree rows open the same chooser. Result 304 rebuilds the ids and refreshes the
            // names in both rows.
            case R.id.ll_event_user_tree:
            case R.id.ll_event_user_process_tree:
                intent = new Intent(this, EventPersonnelChooseActivity.class);
                intent.putExtra("json", mEventPersonnelList.toJSONString());
                startActivityForResult(intent, 304);
                break;
        }
    }

    /**
     * Parses text leniently. For example, "116.4" gives 116.4, while "" or "abc" gives
     * defaultValue.
     */
    public static double convertToDouble(String number, double defaultValue) {
        if (TextUtils.isEmpty(number)) {
            return defaultValue;
        } else {
            try {
                return Double.parseDouble(number);
            } catch (Exception e) {
                return defaultValue;
            }
        }
    }

    /**
     * 提交疫情疫源数据
     */
    private void saveDiseasesource() {
        // Posts the epidemic records with the current position. It refuses an empty list, and it
        // refuses a list with no counting record.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("lat", mLatitude);
        jsonObject.put("lon", mLongitude);
        JSONArray list = new JSONArray();
        JSONArray msgList = new JSONArray();
        if (mHistoryList.size() > 0) {
            for (int i = 0; i < mHistoryList.size(); i++) {
                Map map = (Map) mHistoryList.get(i);
                // EventType "1" marks a counting record, which goes into list. Every other record
                // is an exception record and goes into msgList. Each record must carry EventType.
                if (map.get("EventType").equals("1")) {
                    JSONObject j = new JSONObject();
                    j.put("isHunt", map.get("isHunt") + "");
                    j.put("livingEnvironment", map.get("livingEnvironment") + "");
                    j.put("person", map.get("person") + "");
                    j.put("createDate", map.get("time") + "");
                    j.put("name", map.get("name") + "");
                    // The three counts must be integer text, because Integer.valueOf throws on
                    // anything else.
                    j.put("livingNum", Integer.valueOf(map.get("livingNum") + ""));
                    j.put("dieNum", Integer.valueOf(map.get("dieNum") + ""));
                    j.put("exceptionNum", Integer.valueOf(map.get("exceptionNum") + ""));
                    try {
                        // lonlat is "lon/lat", so "116.40/39.90" gives lon 116.4 and lat 39.9.
                        // Text without "/" throws on jw[1], which is caught and leaves lat unset.
                        // Unparsable parts become 0.
                        String[] jw = (map.get("lonlat") + "").split("/");
                        j.put("lon", convertToDouble(jw[0], 0));
                        j.put("lat", convertToDouble(jw[1], 0));
                    } catch (Exception e) {
                    }
                    j.put("pic", map.get("pic") + "");
                    list.add(j);
                } else {
                    JSONObject j = new JSONObject();
                    j.put("animal", map.get("animal") + "");
                    j.put("exception", map.get("exception") + "");
                    j.put("dealType", map.get("dealType") + "");
                    j.put("remark", map.get("remark") + "");
                    j.put("createDate", map.get("time") + "");
                    j.put("environment", map.get("environment") + "");
                    j.put("symptom", map.get("symptom") + "");
                    try {
                        String[] jw = (map.get("lonlat") + "").split("/");
                        j.put("lon", convertToDouble(jw[0], 0));
                        j.put("lat", convertToDouble(jw[1], 0));
                    } catch (Exception e) {
                    }
                    j.put("files", map.get("files") + "");
                    msgList.add(j);
                }
            }
            // Both arrays are sent as JSON strings, not as nested arrays.
            jsonObject.put("list", list.toJSONString());
            jsonObject.put("msgList", msgList.toJSONString());
            // At least one counting record is required. Exception records alone are refused.
            if (list.size() < 1) {
                Toast.makeText(NewEventActivity.this, "必须添加清点数据!", Toast.LENGTH_SHORT).show();
            } else {
                jsonObject.put("userId", userId);
                jsonObject.put("logPersonName", name);
                NetworkUtils.saveDiseasesource(jsonObject, getResources().getString(R.string.control_pictures), getResources().getString(R.string.web_server_url), MyHandler, mToken);
            }
        } else {
            Toast.makeText(NewEventActivity.this, "请先添加清点或异常上报数据!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static so the static counters can be rendered. It writes to the views of the screen built
     * most recently.
     */
    public static void setnum(int addcount, int exception) {
        addcount_numm.setText("调查记录:" + addcount + "条");
        exception_numm.setText("样本记录:" + exception + "条");
    }

    /**
     * 动植物采集
     */
    private void saveAcquisition(boolean IsSaveImg) {
        // Runs in two phases. With false it checks for media, names them under "/spt/collect/" and
        // uploads them with type 1. The thread then posts 998 when all succeed, which calls this
        // method with true to send the record, or 999 otherwise.
        if (!IsSaveImg) {
            if (atmList.size() <= 1) {
                Toast.makeText(NewEventActivity.this, "必须添加至少一个识别文件!", Toast.LENGTH_SHORT).show();
            } else {
                // 上传图片文件
                atmPhotoData.clear();
                // Fills atmPhotoData with one server name per media, in atmList order, and keeps
                // the comma-joined names in imgList for the second phase.
                imgList = combinationImg(atmList, atnumber, atmPhotoData, "/spt/collect/");
                mDialog = new ProgressDialog(NewEventActivity.this);
                mDialog.setMessage("正在提交识别文件...");
                mDialog.show();
                if (atmList.size() > 1) {
                    upLoadVideo(atmList, atnumber, atmPhotoData, "/spt/collect/", 1);
                }
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", mLatitude);
            jsonObject.put("lon", mLongitude);
            // Type 1 is an animal, 2 a plant. A plant also carries plantType: 1 for a whole view
            // with an empty part, 2 for a local view with the chosen part.
            if (aat_sp.getvalue().equals("动物")) {
                jsonObject.put("type", 1);
                // 采样名称
                jsonObject.put("name", aat_name.getText() + "");
                // 采样备注
                jsonObject.put("remark", remark.getText() + "");
                jsonObject.put("userId", userId);
            } else {
                jsonObject.put("type", 2);
                // 采样名称
                jsonObject.put("name", aat_name.getText() + "");
                if (photo_types.getvalue().equals("全局照片")) {
                    jsonObject.put("plantType", 1);
                    jsonObject.put("plantPosition", "");
                } else {
                    jsonObject.put("plantType", 2);
                    jsonObject.put("plantPosition", plant_parts.getvalue());

                }
                jsonObject.put("remark", remark.getText() + "");
                jsonObject.put("userId", userId);
            }
            jsonObject.put("path", imgList);
            NetworkUtils.saveAcquisition(jsonObject, getResources().getString(R.string.control_pictures), DefineDBTools.getUrl(NewEventActivity.this, "host"), MyHandler, mToken);
        }
    }

    /**
     * 提交病虫害历史数据
     */
    private void savePestup() {
        // A size below 2 means only the tile is present. Videos never reach this list, because
        // onActivityResult refuses them for the pest category.
        if (mList.size() < 2) {
            Toast.makeText(this, "病虫害事件提交必须添加至少一张图片!", Toast.LENGTH_SHORT).show();
        } else {
            String name = getSharedPreferences("user_info", MODE_PRIVATE).getString("name", "");
            Map<String, String> map = new HashMap<>();
            map.put("time", tv_event_time.getText() + "");
            map.put("name", name);
            map.put("sourceName", name);
            // puregion shows the polygonNumber preference filled in initHarmfulorganismsView.
            map.put("polygonName", ((TextView) findViewById(R.id.puregion)).getText() + "");
            //上报人id
            map.put("operater", userId);
            //备注（手动添加）
            map.put("remark", ((EditText) findViewById(R.id.puexplain)).getText() + "");
            //天气
            map.put("weather", weather.getvalue() + "");
            //工具
            map.put("patrolTool", tool.getvalue() + "");
            //环境
            map.put("environment", habitat.getvalue());
            // Longitude and latitude are sent as six-decimal strings from df.
            map.put("lon", df.format(mLongitude));
            map.put("lat", df.format(mLatitude));
            //高程
            map.put("alt", alt_et.getText() + "");
            // 具体地点
            map.put("smallPlace", ((EditText) findViewById(R.id.small_place)).getText() + "");
            // 温度
            map.put("temperature", ((EditText) findViewById(R.id.wendu)).getText() + "");
            // 湿度
            map.put("humidity", ((EditText) findViewById(R.id.shidu)).getText() + "");
            // 寄生植物
            map.put("host", ((EditText) findViewById(R.id.jishengzhiwu)).getText() + "");
            //寄主植物物候期
            map.put("plantCycle", whq.getvalue() + "");
            //虫害种类
            map.put("bugType", kctype.getvalue() + "");
            //危害部位
            map.put("damagePart", whbw.getvalue() + "");
            //虫体周期
            map.put("bugCycle", ct.getvalue() + "");
            // atmPhotoData is reused here as the name list for the pest media. MyHandler case 16
            // later uploads mList against these names.
            atmPhotoData.clear();
            String img = combinationImg(mList, number, atmPhotoData, "/spt/pest/");
            map.put("pic", img + "");
            map.put("photo", img + "");
            // The pest log goes to a fixed path under web_server_url, not to the configured host.
            NetworkUtils.PestInsert(getResources().getString(R.string.control_pictures), map, getResources().getString(R.string.web_server_url) + "/api/pest/pestMonitorLog/insert",
                    MyHandler, mToken);
        }
    }

    /**
     * Returns the server names of a media list joined with commas, and appends each name to
     * mPhotoLisData in the same order. countSize decides how many entries are media: a tile-free
     * list of 8 counts all 8, a shorter list drops its trailing tile, and size 8 with number 7
     * counts 7.
     */
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData, String remotePath) {
        JSONArray eventPics = new JSONArray();
        String pics = "";
        int countSize;
        // Worked cases: ["a.png","addPic"] gives 1 entry. Eight media with no tile give 8. Seven
        // media plus the tile with number 7 give 7.
        if (mPhotoList.size() == 8 && number == 7) {
            countSize = number;
        } else if (mPhotoList.size() < 8) {// 在传递的时候不需要传递加号（addPic），所以要把调加号所占的位置去掉。
            countSize = mPhotoList.size() - 1;
        } else {
            countSize = mPhotoList.size();
        }
        for (int i = 0; i < countSize; i++) {
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                File file = new File(mPhotoList.get(i).toString());
                JSONObject newPic = new JSONObject();
                newPic.put("name", remotePath + "/" + file.getName());
                eventPics.add(newPic);
                // A list of size 2 holds a single media entry, so pics becomes just that name with
                // no comma.
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics += remotePath + "/" + file.getName();
                    } else {
                        pics += "," + remotePath + "/" + file.getName();
                    }
                } else {
                    pics = remotePath + "/" + file.getName();
                }
                // A video is stored under its own file name, the name the record carries.
                mPhotoLisData.add(remotePath + "/" + file.getName());
            } else {
                // Each image gets a fresh random 50-character name plus ".png". The prefix is
                // joined with another "/", so "/spt/collect/" yields "/spt/collect//<name>.png".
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
     * Validate, build and post the event. Media upload waits for the server's reply, in MyHandler
     * case 13.
     */
    private void saveEvent() {
        if (isUp()) {
            boolean save = initJSON();
            if (save) {
                upLoadJSON();
            }
        }
    }

    /**
     * Runs its checks in order and stops at the first failure with a toast. On success it
     * refreshes the position from the location services.
     */
    private boolean isUp() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "网络不可用，请检查网络是否已打开", Toast.LENGTH_LONG).show();
            return false;
        }
        // prroute shows the signed-in route from polygonName. An empty value means the user has
        // not signed in to a patrol.
        if (TextUtils.isEmpty(prroute.getText())) {
            Toast.makeText(this, "请先签到巡护,才能提交事件", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Needs a description or at least one media entry, meaning mList holds more than the tile.
        if (TextUtils.isEmpty(et_describe.getText()) && mList.size() <= 1) {
            Toast.makeText(this, "请填写描述或者上传一张及以上的图片或视频", Toast.LENGTH_SHORT).show();
            return false;
        }
        // typeId "5" needs the config receivers. "7" skips receiver checks. Any other value needs
        // selections when the tree row is visible, and a warning event needs some receiver name.
        if (typeId.equals("5")) {
            String s = tv_event_user_new.getText().toString();
            if (s.equals("")) {
                Toast.makeText(this, "无处理人员，无法提交", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (!typeId.equals("7")) {
            if (ll_event_user_tree.getVisibility() == View.VISIBLE && mEventPersonnelIdList.size() <= 0) {
                Toast.makeText(this, "请选择处理人员", Toast.LENGTH_SHORT).show();
                return false;
            }
            String user = tv_event_user.getText().toString();
            String xzuser = tv_event_user_tree.getText().toString();
            if (isWaring != 0 && user.equals("") && xzuser.equals("")) {
                Toast.makeText(this, "无处理人员，无法提交", Toast.LENGTH_SHORT).show();
                return false;
            }

        }
        List<Configs> list = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "workHours");
        if (list != null && list.size() > 0) {
            // Fails only when the time is outside both the morning bound valA and the afternoon
            // bound valB. A missing workHours config also blocks the submit.
            if ((!DateUtil.checkDateBond_AM(getApplicationContext(), list.get(0).getValA())) && (!DateUtil.checkDateBond_PM(getApplicationContext(), list.get(0).getValB()))) {
                Toast.makeText(this, "不在工作时间内", Toast.LENGTH_LONG).show();
                return false;
            }
        } else {
            Toast.makeText(this, "工作时间配置信息有误，请检查", Toast.LENGTH_LONG).show();
            return false;
        }
        SharedPreferences locationPreferences = getSharedPreferences("location", MODE_PRIVATE);
        String json = locationPreferences.getString("locationJSON", "");
        JSON.parseObject(json);
        // The live fix is read again at submit time, so a position picked with the collector under
        // result 301 is replaced here before initJSON sends it.
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        mAltitude = GPSService.maltitude;
        if ((GPSService.mlongitude == 0) && (GPSService.mlatitude == 0)) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
            mAltitude = LHLocationServices.maltitude;
        }

        return true;
    }

    /**
     * Builds the event into mData. It returns false, after a toast, when there is no superior to
     * commit to or a required animal or plant name is empty.
     */
    private boolean initJSON() {
        mData.clear();
        mPhotoData.clear();
        JSONObject jsonObject = new JSONObject();
        // id is included only for an existing event, which makes the server treat the post as an
        // update.
        if (isWrite == 0) {
            jsonObject.put("id", mOldData.getString("eventId"));
        }
        jsonObject.put("staffId", userId);
        jsonObject.put("tasksId", SharePreferenceUtils.getTaskID(getApplicationContext()));
        jsonObject.put("configId", lei_xing);
        Log.e("sssss", lei_xing + "");
        // Receiver rule: typeId "5" uses the config ids. A visible work-type row sends the
        // superior's id or the joined tree ids. Everything else sends an empty string.
        if (typeId.equals("5")) {
            jsonObject.put("receiveUsers", receiveUsers_new);
        } else if (ll_work_type.getVisibility() == View.VISIBLE) {
            if (isCommitOrLowerSend == 1) {
                if (superior == null) {
                    Toast.makeText(this, "无处理人员，无法提交", Toast.LENGTH_SHORT).show();
                    return false;
                }
                jsonObject.put("receiveUsers", superior.getString("id"));
            } else {
                String receiveUsers = "";
                for (int i = 0; i < mEventPersonnelIdList.size(); i++) {
                    if (i > 0) {
                        receiveUsers += "," + mEventPersonnelIdList.get(i);
                    } else {
                        receiveUsers += mEventPersonnelIdList.get(i);
                    }
                }
                if (ll_event_user_tree.getVisibility() == View.VISIBLE) {
                    jsonObject.put("receiveUsers", receiveUsers);
                } else {
                    jsonObject.put("receiveUsers", "");
                }
            }
        } else {
            jsonObject.put("receiveUsers", "");
        }
        Log.e("sssss", mList.toJSONString());
        // The tile is removed so that mList indexes line up with mPhotoData. MyHandler case 13
        // adds it back before uploading.
        mList.remove("addPic");
        JSONArray eventPics = new JSONArray();
        int countSize = mList.size();
        for (int i = 0; i < countSize; i++) {
            if (mList.get(i).toString().contains(".mp4")) {
                String url = mList.get(i).toString();
                JSONObject newPic = new JSONObject();
                if (url.contains("http") || url.contains("https")) {
                    int index = url.lastIndexOf("/");
                    url = url.substring(index + 1);
                    String name = url;
                    newPic.put("name", url);
                    eventPics.add(newPic);
                } else {
                    File file = new File(url);
                    newPic.put("name", file.getName());
                    eventPics.add(newPic);
                }
                // A video is named by its local file name in the event, and its mPhotoData slot
                // gets an empty string so both lists keep the same length.
                mPhotoData.add("");
            } else {
                JSONObject newPic = new JSONObject();
                String url = mList.get(i).toString();
                if (url.contains("http") || url.contains("https")) {
                    int index = url.lastIndexOf("/");
                    url = url.substring(index + 1);
                    String name = url;
                    newPic.put("name", url);
                    eventPics.add(newPic);
                    mPhotoData.add(name);
                } else {
                    // A local image gets a random name that serves as both the sent name and the
                    // upload target.
                    String newImage = DBUtils.createRandomCharData(50) + ".png";
                    mPhotoData.add(newImage);
                    newPic.put("name", newImage);
                    eventPics.add(newPic);
                }
            }
        }
        jsonObject.put("eventPics", eventPics);
        jsonObject.put("alt", alt_et.getText() + "");
        jsonObject.put("lat", mLatitude);
        jsonObject.put("lon", mLongitude);
        jsonObject.put("address", address);
        jsonObject.put("gridId", gridid);
        String lineRecord = "";
        for (int i = 0; i < mLineCollectionPoint.size(); i++) {
            JSONObject latLngObject = (JSONObject) mLineCollectionPoint.get(i);
            // Each point is converted with Utils.gcj02_To_Gps84 and written as "x y", with pairs
            // separated by commas. For example, two points give "x1 y1,x2 y2".
            pointXY pointXY = Utils.gcj02_To_Gps84(latLngObject.getDouble("longitude"), latLngObject.getDouble("latitude"));

            if (i == 0) {
                lineRecord = lineRecord + pointXY.getX() + " " + pointXY.getY();
            } else {
                lineRecord = lineRecord + "," + pointXY.getX() + " " + pointXY.getY();
            }
        }
        jsonObject.put("lineRecord", lineRecord);
        jsonObject.put("lineLength", meter);

        String polygonRecord = "";
        for (int i = 0; i < mSurfaceCollectionPoint.size(); i++) {
            JSONObject latLngObject = (JSONObject) mSurfaceCollectionPoint.get(i);
            pointXY pointXY = Utils.gcj02_To_Gps84(latLngObject.getDouble("longitude"), latLngObject.getDouble("latitude"));
            if (i == 0) {
                polygonRecord = polygonRecord + pointXY.getX() + " " + pointXY.getY();
            } else {
                polygonRecord = polygonRecord + "," + pointXY.getX() + " " + pointXY.getY();
            }
            // After the last point the first point is appended again to close the ring: points A,
            // B, C give "A,B,C,A".
            if (i == mSurfaceCollectionPoint.size() - 1) {
                JSONObject latLngObject2 = (JSONObject) mSurfaceCollectionPoint.get(0);
                pointXY pointXY2 = Utils.gcj02_To_Gps84(latLngObject2.getDouble("longitude"), latLngObject2.getDouble("latitude"));
                polygonRecord = polygonRecord + "," + pointXY2.getX() + " " + pointXY2.getY();
            }
        }
        jsonObject.put("polygonRecord", polygonRecord);
        jsonObject.put("polygonArea", acreage);
        jsonObject.put("polygonPerimeter", perimeter);
        jsonObject.put("occurDate", tv_event_time.getText().toString());
        jsonObject.put("description", et_describe.getText().toString());
        jsonObject.put("isWaring", isWaring);
        jsonObject.put("prname", prname.getText() + "");
        jsonObject.put("staffsName", prothername.getText() + "");
        // patrolWay comes from the index stored by the patrol-way spinner listener, which starts
        // at 0.
        jsonObject.put("patrolWay", patrolrecordwaylist.get(xunhutypeint) + "");
        jsonObject.put("patrolType", patrolrecordway_type_sp.getvalue() + "");
        jsonObject.put("smallPlace", ((EditText) findViewById(R.id.smallPlace)).getText() + "");
        JSONObject object = new JSONObject();
        // attributeValue carries the spinner selections for the wildlife, human activity and wild
        // plant types, using the indexes stored in initSp. Other types send "{}".
        if (typeList.get(leixinint).equals("野生动物")) {
            object.put("slope", humanaspectlist.get(aspectint) + "");
            object.put("habitat", habitatlist.get(habitatint) + "");
            object.put("gender", animalsexlist.get(sexint) + "");
            object.put("age", animalagelist.get(ageint) + "");
            object.put("trace", animalmarklist.get(markint) + "");
        } else if (typeList.get(leixinint).equals("人类活动")) {
            object.put("slope", humanaspectlist.get(aspectint) + "");
            object.put("habitat", habitatlist.get(habitatint) + "");
            object.put("Humanactivities", humanactionlist.get(actionint) + "");
        } else if (typeList.get(leixinint).equals("野生植物")) {
            object.put("slope", humanaspectlist.get(aspectint) + "");
            object.put("habitat", habitatlist.get(habitatint) + "");
        }
        jsonObject.put("attributeValue", object.toString());
        jsonObject.put("patrolTime", prduration.getText().toString());
        // prtime holds "start/now", for example "08:00:00/09:30:15", which gives startDate
        // "08:00:00" and endDate "09:30:15". An empty value sends empty dates.
        String time = prtime.getText() + "";
        if (!time.equals("")) {
            String[] t = time.split("/");
            jsonObject.put("startDate", t[0]);
            jsonObject.put("endDate", t[1]);
        } else {
            jsonObject.put("startDate", "");
            jsonObject.put("endDate", "");
        }
        jsonObject.put("patrolPath", getSharedPreferences("user_info", MODE_PRIVATE).getString("polygonName", ""));
        jsonObject.put("patrolPathId", getSharedPreferences("user_info", MODE_PRIVATE).getString("polygonId", ""));
        jsonObject.put("weather", tianqi_sp.getvalue() + "");
        jsonObject.put("siteName", ((EditText) findViewById(R.id.zdname)).getText());
        Log.e("ssssss", typeList.get(leixinint) + "");
        // The interference type joins the main type and the subtype, for example "放牧-牛".
        if (typeList.get(leixinint).equals("干扰信息")) {
            jsonObject.put("interType", interference_lx_mysp.getvalue() + "-" + interference_yl_mysp.getvalue());
            jsonObject.put("interStrong", interference_qd_mysp.getvalue());
            jsonObject.put("interDate", interference_tiem_mysp.getvalue());
        } else if (typeList.get(leixinint).equals("动物信息")) {
            // Animal events require a name. The counts are sent as typed, even when empty.
            String na = ((EditText) findViewById(R.id.animal_name)).getText() + "";
            if (na.equals("")) {
                Toast.makeText(NewEventActivity.this, "请输入动物名称", Toast.LENGTH_LONG).show();
                return false;
            }
            jsonObject.put("animalName", ((EditText) findViewById(R.id.animal_name)).getText());
            jsonObject.put("animalAdult", ((EditText) findViewById(R.id.animal_ct_num)).getText());
            jsonObject.put("animalLarva", ((EditText) findViewById(R.id.animal_yt_num)).getText());
            jsonObject.put("animalUnclear", ((EditText) findViewById(R.id.animal_bq_num)).getText());
            jsonObject.put("animalAction", interference_xw_mysp.getvalue());
            // The action "其它" has the free text appended, for example "其它-<text>".
            if (interference_xw_mysp.getvalue().equals("其它")) {
                jsonObject.put("animalAction", interference_xw_mysp.getvalue() + "-" + ((EditText) findViewById(R.id.animal_qt)).getText());
            }
            jsonObject.put("fauna", interference_fauna_mysp.getvalue());
        } else if (typeList.get(leixinint).equals("植物信息")) {
            String na = ((EditText) findViewById(R.id.interference_plant_name)).getText() + "";
            if (na.equals("")) {
                Toast.makeText(NewEventActivity.this, "请输入植物名称", Toast.LENGTH_LONG).show();
                return false;
            }
            jsonObject.put("plantName", ((EditText) findViewById(R.id.interference_plant_name)).getText());

            jsonObject.put("plantNum", ((EditText) findViewById(R.id.plant_num)).getText());
            jsonObject.put("plantPhenology", interference_wh_mysp.getvalue());
        } else if (typeList.get(leixinint).equals("火险隐患")) {
            jsonObject.put("fireHazard", fire_insurance_mysp.getvalue());
        }
        Log.e("sssssssssssssss", jsonObject.toJSONString());
        mData.add(jsonObject);
        return true;
    }

    /**
     * Shows progress and posts mData. MyHandler case 13 dismisses this dialog and starts the media
     * upload.
     */
    private void upLoadJSON() {
        mDialog.setMessage("正在上传巡护文字数据...");
        mDialog.show();
        NetworkUtils.saveEvent(mData, DefineDBTools.getUrl(this, "host"), MyHandler, mToken);
    }

    /**
     * Uploads the patrol media on a background thread after the event has been saved. Results go
     * to MyHandler as progress (10) and a final summary (11). The tile is removed first so index i
     * matches mPhotoData.
     */
    private void upLoadVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mList.remove("addPic");
                int countSize = mList.size();
                int count = 0;
                try {
                    for (int i = 0; i < countSize; i++) {
                        String url = mList.getString(i);
                        // Entries that are already remote URLs, from an opened event, are skipped
                        // and counted as done. initJSON gave them their existing name and they
                        // need no upload. The "http" test also matches https.
                        if (url.contains("http") || url.contains("https")) {
                            count++;
                            continue;
                        }
                        // Local path i is sent to the remote directory under mPhotoData name i.
                        // Port must be numeric text, because Integer.valueOf throws otherwise.
                        boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mList.getString(i), mPhotoData.getString(i));
                        if (isUploadSuccess) {
                            count++;
                            if (!url.contains(".mp4")) {
                                File file = new File(url);
                                // Uploaded images are recorded in ImagesDBTools under "event".
                                // Videos are not recorded.
                                ImagesDBTools.addImageName(NewEventActivity.this, url, mPhotoData.getString(i), "event");
                            }
                            // what=10 reports progress: arg1 is the number of entries done so
                            // far, arg2 the total number of entries, and obj the local path.
                            Message msg = new Message();
                            msg.what = 10;
                            msg.arg1 = count;
                            msg.arg2 = countSize;
                            msg.obj = mList.getString(i);
                            MyHandler.sendMessage(msg);
                        } else {
                            // A failed entry is stored in UnsubmittedImagesTable with its local
                            // path, server name and connection settings.
                            UnsubmittedImagesTable informationTable = new UnsubmittedImagesTable();
                            informationTable.setFtpName(ftpName);
                            informationTable.setHost(host);
                            informationTable.setLocalstoragepath(mList.getString(i));
                            informationTable.setServerstoragepath(mPhotoData.getString(i));
                            informationTable.setPsw(psw);
                            informationTable.setPort(port);
                            informationTable.setRemotePath(remotePath);
                            boolean bo = informationTable.save();
                            Log.e("patrolMainAcitity", "的upLoadVideo触发了判断图片无图不启动定时器" + bo);
                        }
                    }
                    // what=11 is sent once after the loop with the done count, even when some
                    // uploads failed.
                    Message msg = new Message();
                    msg.what = 11;
                    msg.arg1 = count;
                    msg.arg2 = countSize;
                    MyHandler.sendMessage(msg);
                } catch (Exception e) {
                    // Any exception, such as a non-numeric port, stops the loop and posts -2.
                    MyHandler.sendEmptyMessage(-2);
                }
            }
        }).start();
    }

    /**
     * Uploads a collection or pest media list on a background thread, using the same countSize
     * rule as combinationImg so entry i pairs with name i. The SFTP directory is the activity's
     * remotePath field, and the per-call prefix is already part of each mPhotoData name.
     */
    private void upLoadVideo(final JSONArray mList, final int number, final JSONArray mPhotoData, final String remotePath, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int countSize, count = 0;
                if (mList.size() == 8 && number == 7) {
                    countSize = 7;
                } else if (mList.size() < 8) {// 在传递的时候不需要传递加号（addPic），所以要把调加号所占的位置去掉。
                    countSize = mList.size() - 1;
                } else {
                    countSize = mList.size();
                }
                boolean isOnly = true;
                try {
                    for (int i = 0; i < countSize; i++) {
                        String url = mList.getString(i);
                        boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, NewEventActivity.this.remotePath, mList.getString(i), mPhotoData.getString(i));
                        if (isUploadSuccess) {
                            count++;
                            if (!url.contains(".mp4")) {
                                File file = new File(url);
                                ImagesDBTools.addImageName(NewEventActivity.this, url, mPhotoData.getString(i), "event");
                            }
                        } else {
                            isOnly = false;
                            // Type 2 stores each failure in UnsubmittedImagesTable. Type 1 stores
                            // nothing and reports the outcome instead.
                            if (type == 2) {
                                UnsubmittedImagesTable informationTable = new UnsubmittedImagesTable();
                                informationTable.setFtpName(ftpName);
                                informationTable.setHost(host);
                                informationTable.setLocalstoragepath(mList.getString(i));
                                informationTable.setServerstoragepath(mPhotoData.getString(i));
                                informationTable.setPsw(psw);
                                informationTable.setPort(port);
                                informationTable.setRemotePath(NewEventActivity.this.remotePath);
                                informationTable.save();
                            }
                        }
                    }
                    // Only type 1 reports: 998 when every entry uploaded, which triggers the
                    // second phase of saveAcquisition, and 999 otherwise. Type 2 posts nothing
                    // unless an exception occurs.
                    if (isOnly && type == 1) {
                        MyHandler.sendEmptyMessage(998);
                    } else if (!isOnly && type == 1) {
                        MyHandler.sendEmptyMessage(999);
                    }
                } catch (Exception e) {
                    MyHandler.sendEmptyMessage(-2);
                }
            }
        }).start();
    }

    /**
     * Receives network replies and upload progress on the main thread and dispatches them by what
     * code. Some cases finish the screen, while uploads started from them keep running in the
     * background.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The grid lookup failed. gridid keeps its previous value.
                case -19:
                    Toast.makeText(NewEventActivity.this, "获取所在网格编号失败", Toast.LENGTH_SHORT).show();
                    break;
                // Identification results arrive as a JSON array of objects with name and score.
                // For example, score 0.8734 sets the bar to 87 and the label to "<name>87.3%". The
                // first name fills aat_name, and up to three results are shown. A parse failure
                // shows the unrecognized row.
                case 456:
                    distinguishll.setVisibility(View.VISIBLE);
                    Unrecognizedll.setVisibility(View.GONE);
                    JSONArray jsonArray = JSON.parseArray(msg.obj + "");
                    try {
                        // This local df shadows the field. Pattern "0" rounds to a whole number,
                        // so 87.34 becomes "87".
                        DecimalFormat df = new DecimalFormat("0");
                        sys_progress1.setProgress(Integer.parseInt(df.format(jsonArray.getJSONObject(0).getDouble("score") * 100)));
                        DecimalFormat dfs = new DecimalFormat("0.0");
                        t1.setText(jsonArray.getJSONObject(0).getString("name") + dfs.format(jsonArray.getJSONObject(0).getDouble("score") * 100) + "%");
                        aat_name.setText(jsonArray.getJSONObject(0).getString("name"));
                        if (jsonArray.size() > 1) {
                            sys_progress2.setVisibility(View.VISIBLE);
                            t2.setVisibility(View.VISIBLE);
                            sys_progress2.setProgress(Integer.parseInt(df.format(jsonArray.getJSONObject(1).getDouble("score") * 100)));
                            t2.setText(jsonArray.getJSONObject(1).getString("name") + dfs.format(jsonArray.getJSONObject(1).getDouble("score") * 100) + "%");
                        }
                        if (jsonArray.size() > 2) {
                            sys_progress3.setVisibility(View.VISIBLE);
                            t3.setVisibility(View.VISIBLE);
                            sys_progress3.setProgress(Integer.parseInt(df.format(jsonArray.getJSONObject(2).getDouble("score") * 100)));
                            t3.setText(jsonArray.getJSONObject(2).getString("name") + dfs.format(jsonArray.getJSONObject(2).getDouble("score") * 100) + "%");
                        }
                    } catch (Exception e) {
                        distinguishll.setVisibility(View.GONE);
                        Unrecognizedll.setVisibility(View.VISIBLE);
                    }
                    break;
                case -3:
                    distinguishll.setVisibility(View.GONE);
                    Unrecognizedll.setVisibility(View.VISIBLE);
                    break;
                // A request failed. msg.obj carries the message to show.
                case -1:
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    Toast.makeText(NewEventActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                // Empty prompt text hides the prompt view. Any other text replaces it.
                case 18:
                    String prompt = msg.obj + "";
                    if (prompt.equals("")) {
                        ((TextView) findViewById(R.id.prompt)).setVisibility(View.GONE);
                    } else {
                        ((TextView) findViewById(R.id.prompt)).setText(prompt);
                    }
                    break;
                // A handling operation succeeded. If ShowHistoryFragment has a handler, it
                // receives 41, and then this screen closes.
                case 14:
                    Toast.makeText(NewEventActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    if (ShowHistoryFragment.mHandler != null) {
                        ShowHistoryFragment.mHandler.sendEmptyMessage(41);
                    }
                    finish();
                    break;
                // The event was saved. The dialog is dismissed, refresh code 110 is written over
                // the socket with any failure ignored, and the tile is restored. A size above 1
                // then means media remain, which upLoadVideo sends in the background.
                case 13:
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", 110);
                    jsonObject.put("isRefresh", 1);
                    try {
                        SocketService.session.write(jsonObject.toJSONString());
                    } catch (Exception e) {

                    }
                    // The tile goes back so that size > 1 means at least one media entry.
                    // upLoadVideo removes it again before uploading.
                    mList.add("addPic");
                    if (mList.size() > 1) {
                        upLoadVideo();
                    } else {
                        if (ShowHistoryFragment.mHandler != null) {
                            ShowHistoryFragment.mHandler.sendEmptyMessage(40);
                        }
                        Toast.makeText(NewEventActivity.this, "上传完成", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    Toast.makeText(NewEventActivity.this, "提交成功!", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // The upload ends after the screen has closed; a failed one is still shown.
                case 11:
                    if (msg.arg1 != msg.arg2) {
                        Toast.makeText(NewEventActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case -2:
                    Toast.makeText(NewEventActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    break;
                // The user tree reply holds superior and subordinate. With no superior, only
                // sending down remains: rb_commit is hidden and reporting up is disabled. With no
                // subordinates, only commit remains.
                case 1:
                    JSONObject mData = (JSONObject) msg.obj;
                    superior = JSON.parseObject(mData.getString("superior"));
                    JSONArray subordinate = JSON.parseArray(mData.getString("subordinate"));
                    // superior.size() counts keys, so an empty object means there is no superior.
                    if (superior.size() < 1) {
                        rb_lower_send.setChecked(true);
                        rb_commit.setVisibility(View.GONE);
                        rb_commit.setEnabled(false);
                        rb_up_event.setEnabled(false);
                    } else {
                        tv_event_user.setText(superior.getString("name"));
                        tv_event_process_user.setText(superior.getString("name"));
                    }
                    if (subordinate.size() < 1) {
                        rb_commit.setChecked(true);
                        rb_lower_send.setVisibility(View.GONE);
                        rb_lower_send.setEnabled(false);
                        rb_down_event.setEnabled(false);
                    }
                    break;
                // Every collection media uploaded, so the record itself is sent.
                case 998:
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    saveAcquisition(true);
                    break;
                // Some collection media failed to upload. The record is not sent, and the user can
                // press submit again.
                case 999:
                    Toast.makeText(NewEventActivity.this, "识别文件提交失败,请重新提交", Toast.LENGTH_SHORT).show();
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    break;
                // The pest log was saved. Its media upload starts in the background with type 2,
                // and the screen closes without waiting for it.
                case 16:
                    if (mList.size() > 1) {
                        upLoadVideo(mList, number, atmPhotoData, "/spt/pest/", 2);
                    }
                    Toast.makeText(NewEventActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 17:
                    Toast.makeText(NewEventActivity.this, "动植物采集事件提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // The epidemic submit succeeded. The static list and counters are reset so the
                // next screen starts empty.
                case 15:
                    Toast.makeText(NewEventActivity.this, "事件提交成功", Toast.LENGTH_SHORT).show();
                    mHistoryList = new ArrayList<>();
                    addcount_num = 0;
                    exception_num = 0;
                    finish();
                    break;
                // The grid lookup answered. The first match's id and name are used. No match gives
                // an empty id and "无".
                case 19:
                    JSONArray mDa = JSON.parseArray(msg.obj + "");
                    if (mDa != null && mDa.size() > 0) {
                        gridid = mDa.getJSONObject(0).getString("id");
                        ((TextView) findViewById(R.id.gridId)).setText(mDa.getJSONObject(0).getString("name"));
                    } else {
                        gridid = "";
                        ((TextView) findViewById(R.id.gridId)).setText("无");
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both timers run on their own threads and would keep posting updates to a closed screen,
        // so they are cancelled here.
        if (eventTimer != null) {
            eventTimer.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In write mode the back key asks for confirmation. In view mode it closes the screen
        // directly. Returning true consumes the key, and other keys fall through with false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                if (isWrite == 1) {
                    View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                    final Dialog dialogWindow = ViewUtils.getDialog(this, logOutView, false);
                    dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
                    View dialogBg = logOutView.findViewById(R.id.bottom);
                    dialogBg.getBackground().setAlpha(PatrolMainActivity.transparency);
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
                } else {
                    finish();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first switch keys on the resultCode that child screens set, and its branches expect
        // data to be present. The second switch keys on requestCode for the camera.
        super.onActivityResult(requestCode, resultCode, data);
        String photo_url;
        switch (resultCode) {
            // A single media path. For example, ["a","addPic"] plus "b" becomes
            // ["a","b","addPic"]. At 8 media no tile is appended.
            case 101:
            case 102:
                photo_url = data.getStringExtra("path");
                // The pest form refuses videos.
                if (Eventclassification.equals("病虫害事件") && photo_url.indexOf(".mp4") != -1) {
                    Toast.makeText(NewEventActivity.this, "病虫害事件不能提交视频", Toast.LENGTH_SHORT).show();
                    return;
                }
                mList.remove("addPic");
                mList.add(photo_url);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            // The preview deleted an entry, so it is removed from mList and number drops by one.
            // The tile is then moved back to the end.
            case 103:
                photo_url = data.getStringExtra("path");
                for (int i = 0; i < mList.size(); i++) {
                    if (photo_url.equals(mList.get(i))) {
                        mList.remove(photo_url);
                    }
                }
                number--;
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            // The same deletion for the collection list. Here the tile is removed before the
            // search.
            case 104:
                photo_url = data.getStringExtra("path");
                atmList.remove("addPic");
                for (int i = 0; i < atmList.size(); i++) {
                    String url = atmList.get(i) + "";
                    if (photo_url.equals(url)) {
                        atmList.remove(photo_url);
                    }
                }
                atnumber--;
                if (atmList.size() < 8) {
                    atmList.add("addPic");
                }
                atmAdapter.setList(atmList);
                atmAdapter.notifyDataSetChanged();
                break;
            case 123:// 添加疫情疫源清点情况
                String result = data.getStringExtra("result");
                JSONObject o = JSON.parseObject(result);
                // The record is stored as a JSONObject and read later as a Map by
                // saveDiseasesource.
                mHistoryList.add(o);
                eventDiseaseSourceAdapter.notifyDataSetChanged();
                addcount_num++;
                addcount_numm.setText("调查记录:" + addcount_num + "条");
                break;
            case 456:// 添加疫情疫源异常上报
                String result2 = data.getStringExtra("result");
                JSONObject o1 = JSON.parseObject(result2);
                mHistoryList.add(o1);
                eventDiseaseSourceAdapter.notifyDataSetChanged();
                exception_num++;
                exception_numm.setText("样本记录:" + exception_num + "条");
                break;
            // The picker result may be several comma-separated paths in brackets. For example,
            // "[/a/1.png, /a/2.png]" becomes "/a/1.png" and "/a/2.png". All spaces in a path are
            // removed, and number grows by the count.
            case 200:
                String photo = data.getStringExtra("photo");
                System.out.println(photo);
                {
                    if (Eventclassification.equals("病虫害事件") && photo.indexOf(".mp4") != -1) {
                        Toast.makeText(NewEventActivity.this, "病虫害事件不能提交视频", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (photo != null & photo.contains(",")) {
                        String[] imgs = photo.split(",");
                        number += imgs.length;
                        for (int i = 0; i < imgs.length; i++) {
                            String img_path = imgs[i];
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
                            mList.remove("addPic");
                            mList.add(img_path);
                            if (mList.size() < 8) {
                                mList.add("addPic");
                            }
                        }
                    } else {
                        String img_path = data.getStringExtra("photo");
                        number++;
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
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            // A photo for the collection form. Identification then runs on the first collection
            // entry.
            case 201:
                photo_url = data.getStringExtra("path");
                atmList.remove("addPic");
                atmList.add(photo_url);
                if (atmList.size() < 8) {
                    atmList.add("addPic");
                }
                atnumber++;
                atmAdapter.setList(atmList);
                atmAdapter.notifyDataSetChanged();
                distinguish();
                break;
            // A point picked with the collector replaces the position and shows it as "lon/lat".
            case 301:
                mLongitude = data.getDoubleExtra("longitude", 0.0);
                mLatitude = data.getDoubleExtra("latitude", 0.0);
                mAltitude = data.getDoubleExtra("altitude", 0.0);
                tv_location.setText(df.format(mLongitude) + "/" + df.format(mLatitude));
                String alt = "" + df.format(mAltitude);
                if (alt.equals(".000000")) {
                    alt_et.setText("0");
                } else {
                    alt_et.setText(alt);
                }
                break;
            // Line result. The length is rounded through df2, so 152.12345678 becomes "152.123457"
            // and then 152.123457.
            case 302:
                mLineCollectionPoint = JSON.parseArray(data.getStringExtra("lineGps"));
                meter = data.getDoubleExtra("meter", meter);
                try {
                    meter = Double.valueOf(df2.format(meter));
                } catch (Exception e) {

                }
                tv_line_acquisition.setText("长度：" + meter + "m");
                break;
            // Surface result. The area and perimeter are rounded the same way as the line length.
            case 303:
                mSurfaceCollectionPoint = JSON.parseArray(data.getStringExtra("surfaceGPS"));
                acreage = data.getDoubleExtra("acreage", 0);
                try {
                    acreage = Double.valueOf(df2.format(acreage));
                } catch (Exception e) {

                }
                perimeter = data.getDoubleExtra("perimeter", 0);
                try {
                    perimeter = Double.valueOf(df2.format(perimeter));
                } catch (Exception e) {

                }
                tv_perimeter.setText("周长：" + perimeter + "m");
                tv_surface_acquisition.setText("面积：" + acreage + "㎡");
                break;
            // The chooser result replaces the whole selection. The ids and names are then rebuilt
            // from it.
            case 304:
                mEventPersonnelList = JSON.parseArray(data.getStringExtra("json"));
                changedEventPersonnel();
                break;
            // The same parsing as result 200, but into atmList and atnumber.
            case 400:  // 拍照
                photo = data.getStringExtra("photo");
                System.out.println(photo);
                {
                    if (Eventclassification.equals("病虫害事件") && photo.indexOf(".mp4") != -1) {
                        Toast.makeText(NewEventActivity.this, "病虫害事件不能提交视频", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (photo != null & photo.contains(",")) {
                        String[] imgs = photo.split(",");
                        atnumber += imgs.length;
                        for (int i = 0; i < imgs.length; i++) {
                            String img_path = imgs[i];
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
                            atmList.remove("addPic");
                            atmList.add(img_path);
                            if (atmList.size() < 8) {
                                atmList.add("addPic");
                            }
                        }
                    } else {
                        String img_path = data.getStringExtra("photo");
                        atnumber++;
                        if (img_path.contains("[")) {
                            img_path = img_path.replace("[", "");
                        }
                        if (img_path.contains("]")) {
                            img_path = img_path.replace("]", "");
                        }
                        atmList.remove("addPic");
                        atmList.add(img_path);
                        if (atmList.size() < 8) {
                            atmList.add("addPic");
                        }
                    }
                }
                atmAdapter.setList(atmList);
                atmAdapter.notifyDataSetChanged();
                break;
        }
        // The camera video returns here under request 888 whatever the result code. A null data is
        // skipped, and a path that cannot be resolved is dropped.
        switch (requestCode) {
            case 888:
                if (null != data) {
                    try {
                        Uri videoUri = data.getData();
                        photo_url = videoUtils.getPath(NewEventActivity.this, videoUri);
                        atnumber++;
                        atmList.remove("addPic");
                        atmList.add(photo_url);
                        if (atmList.size() < 8) {
                            atmList.add("addPic");
                        }
                        atmAdapter.setList(atmList);
                        atmAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }
        }
    }

    /**
     * 图片识别
     */
    private void distinguish() {
        // Sends the first collection entry as base64 with "animal" or "plant" from the kind
        // spinner. The answer arrives as MyHandler case 456, or -3 when nothing is recognized.
        String type;
        if (aat_sp.getvalue().equals("动物")) {
            type = "animal";
        } else {
            type = "plant";
        }
        NetworkUtils.getbaiduidentify(ImageUtils.imageToBase64(atmList.getString(0)), type, getResources().getString(R.string.web_server_url), MyHandler, mToken);
    }

    /**
     * Keeps only nodes of type "user". For example, a department node plus users A (id 3) and B
     * (id 7) give ids [3,7] and the text "A，B" with a full-width comma. The text goes to both tree
     * rows.
     */
    private void changedEventPersonnel() {
        mEventPersonnelIdList.clear();
        String name = "";
        for (int i = 0; i < mEventPersonnelList.size(); i++) {
            JSONObject newJsonObject = (JSONObject) mEventPersonnelList.get(i);
            if (newJsonObject.getString("type").equals("user")) {
                mEventPersonnelIdList.add(newJsonObject.get("id"));
                if (!TextUtils.isEmpty(name)) {
                    name += "，" + newJsonObject.get("name");
                } else {
                    name += newJsonObject.get("name");
                }
            }
        }
        tv_event_user_tree.setText(name);
        tv_event_user_process_tree.setText(name);
    }

    /**
     * Uses the GPSService fix, falling back to LHLocationServices only when both GPS coordinates
     * are exactly zero. address is always left empty.
     */
    private void getLocation() {
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        mAltitude = GPSService.maltitude;
        address = "";
        if ((GPSService.mlongitude == 0) && (GPSService.mlatitude == 0)) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
            mAltitude = LHLocationServices.maltitude;
            address = "";
        }
    }

    /**
     * Builds a message dialog whose close and ok buttons both dismiss it and finish the screen.
     */
    private void initDialog() {
        View SyenView = getLayoutInflater().inflate(R.layout.widget_dialog_syn, null);
        mSyenDialog = ViewUtils.getDialog(this, SyenView, false);
        mSyenDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mSyenMessage = (TextView) mSyenDialog.findViewById(R.id.tv_title);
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

    /**
     * Builds the patrol header: the reporter name and route from preferences, the place from the
     * LHLocationServices address, the patrol and grid selectors, and the ticking time and duration
     * fields.
     */
    private void initnewview() {
        prname = (TextView) findViewById(R.id.prname);
        prname.setText(getSharedPreferences("user_info", MODE_PRIVATE).getString("name", ""));
        // nowDate is reset to now. In view mode no eventTimer advances it, so prtime keeps this
        // time.
        nowDate = new Date().getTime();
        prothername = (TextView) findViewById(R.id.prothername);
        actionll = (LinearLayout) findViewById(R.id.actionll);
        aspectll = (LinearLayout) findViewById(R.id.aspectll);
        sexll = (LinearLayout) findViewById(R.id.sexll);
        agell = (LinearLayout) findViewById(R.id.agell);
        markll = (LinearLayout) findViewById(R.id.markll);
        habitatll = (LinearLayout) findViewById(R.id.habitatll);
        actionv = findViewById(R.id.actionv);
        aspectv = findViewById(R.id.aspectv);
        sexv = findViewById(R.id.sexv);
        agev = findViewById(R.id.agev);
        markv = findViewById(R.id.markv);
        habitatv = findViewById(R.id.habitatv);
        patrolrecordway_type_sp = (MySpinner) findViewById(R.id.patrolrecordway_type_sp);
        final List<String> patrolrecordway_type_splist = new ArrayList<>();
        patrolrecordway_type_splist.add("日常巡护");
        patrolrecordway_type_splist.add("稽查巡护");
        patrolrecordway_type_splist.add("监测巡护");
        patrolrecordway_type_sp.setData(patrolrecordway_type_splist);
        patrolrecordway_type_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });
        wanggetype_mysp = (MySpinner) findViewById(R.id.wanggetype_mysp);
        final List<String> wanggetype_mysplist = new ArrayList<>();
        wanggetype_mysplist.add("小班网格");
        wanggetype_mysplist.add("林班网格");
        wanggetype_mysplist.add("自定义网格");
        wanggetype_mysp.setData(wanggetype_mysplist);
        // A new grid type repeats the lookup with the current position. The reply arrives as
        // MyHandler case 19.
        wanggetype_mysp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                String value = wanggetype_mysp.getvalue();
                String type = "";
                if (value.equals("小班网格")) {
                    type = "xiaoBanGrid";
                } else if (value.equals("林班网格")) {
                    type = "linBanGrid";
                } else if (value.equals("自定义网格")) {
                    type = "customGrid";
                }
                NetworkUtils.getGridPostition(mLongitude + "", mLatitude + "",
                        getResources().getString(R.string.control_pictures), type, DefineDBTools.getUrl(NewEventActivity.this, "host"), MyHandler, mToken);
            }
        });
        patrolrecordwaysp = (MySpinner) findViewById(R.id.patrolrecordwaysp);
        patrolrecordwaylist = new ArrayList<>();
        patrolrecordwaylist.add("步行");
        patrolrecordwaylist.add("驾车");
        patrolrecordwaylist.add("其他");
        patrolrecordwaysp.setData(patrolrecordwaylist);
        patrolrecordwaysp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                xunhutypeint = position;
            }
        });
        // An empty route makes isUp refuse submission. The toast below warns about this early.
        prroute = (TextView) findViewById(R.id.prroute);
        prroute.setText(getSharedPreferences("user_info", MODE_PRIVATE).getString("polygonName", ""));
        ((EditText) findViewById(R.id.zdname)).setText(getSharedPreferences("user_info", MODE_PRIVATE).getString("polygonName", ""));
        ((EditText) findViewById(R.id.smallPlace)).setText(LHLocationServices.strLocationAddrStr);
        ((EditText) findViewById(R.id.small_place)).setText(LHLocationServices.strLocationAddrStr);
        if (TextUtils.isEmpty(getSharedPreferences("user_info", MODE_PRIVATE).getString("polygonName", ""))) {
            Toast.makeText(NewEventActivity.this, "提示:请先签到巡护,才能提交事件", Toast.LENGTH_SHORT).show();
        }
        // Each second prtime shows "start/current" and prduration shows the elapsed time.
        timer = new Timer();
        prtime = (TextView) findViewById(R.id.prtime);
        prduration = (TextView) findViewById(R.id.prduration);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final String date = timeFormat.format(nowDate);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        prtime.setText(getSharedPreferences("user_info", MODE_PRIVATE).getString("polygonIdtimes", "") + "/" + date);
                        try {
                            // The difference of the two parsed times plus the parsed local
                            // midnight of 1970 gives a value that timeFormat prints as a duration.
                            // For example, start "08:00:00" and now "09:30:15" give "01:30:15". A
                            // start time that fails to parse keeps the previous lDate.
                            lDate = (timeFormat.parse(date).getTime() - timeFormat.parse(getSharedPreferences("user_info", MODE_PRIVATE).getString("polygonIdtimes", "")).getTime() + yFormat.parse("1970").getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        prduration.setText(timeFormat.format(lDate));
                    }
                });
            }
        }, 0, 1000);
        marksp = (MySpinner) findViewById(R.id.marksp);
        agesp = (MySpinner) findViewById(R.id.agesp);
        sexsp = (MySpinner) findViewById(R.id.sexsp);
        habitatsp = (MySpinner) findViewById(R.id.habitatsp);//栖息地
        aspectsp = (MySpinner) findViewById(R.id.aspectsp);//坡向
        actionsp = (MySpinner) findViewById(R.id.actionsp);//人类活动
        interference_lx_mysp = (MySpinner) findViewById(R.id.interference_lx_mysp);
        interference_yl_mysp = (MySpinner) findViewById(R.id.interference_yl_mysp);
        interference_qd_mysp = (MySpinner) findViewById(R.id.interference_qd_mysp);
        interference_tiem_mysp = (MySpinner) findViewById(R.id.interference_tiem_mysp);
        interference_xw_mysp = (MySpinner) findViewById(R.id.interference_xw_mysp);
        interference_fauna_mysp = (MySpinner) findViewById(R.id.interference_fauna_mysp);
        interference_wh_mysp = (MySpinner) findViewById(R.id.interference_wh_mysp);
        fire_insurance_mysp = (MySpinner) findViewById(R.id.fire_insurance_mysp);
        community_lx_mysp = (MySpinner) findViewById(R.id.community_lx_mysp);

        // initSp needs every spinner found above.
        initSp();
    }


    /**
     * Fills the interference subtype map and sets up the attribute spinners. Their listeners store
     * the selected index, which initJSON turns back into text.
     */
    private void initSp() {
        JSONObject js1 = new JSONObject();
        js1.put("放牧", "牛,羊,马,猪,其它");
        // For example, the "采伐" entry maps to "木材,薪材,积肥,其它", which becomes four subtype options.
        array.add(js1);
        JSONObject js2 = new JSONObject();
        js2.put("采集", "菌类,药材,其它");
        array.add(js2);
        JSONObject js3 = new JSONObject();
        js3.put("采伐", "木材,薪材,积肥,其它");
        array.add(js3);
        JSONObject js4 = new JSONObject();
        js4.put("盗猎", "铁丝扣,线扣,枪械,其它");
        array.add(js4);
        JSONObject js5 = new JSONObject();
        js5.put("毁林开荒", "毁林开荒");
        array.add(js5);
        JSONObject js6 = new JSONObject();
        js6.put("蚕食林地", "蚕食林地");
        array.add(js6);
        JSONObject js7 = new JSONObject();
        js7.put("旅游", "生态旅游,探险,科研,其它");
        array.add(js7);
        JSONObject js8 = new JSONObject();
        js8.put("建设", "建设");
        array.add(js8);

        JSONObject js9 = new JSONObject();
        js9.put("灾害", "火灾,病害,虫害");
        array.add(js9);
        JSONObject js10 = new JSONObject();
        js10.put("倾倒垃圾", "倾倒垃圾");
        array.add(js10);

        JSONObject js11 = new JSONObject();
        js11.put("其他人类活动", "其他人类活动");
        array.add(js11);
        //野生动物
        animalsexlist = new ArrayList<>();
        animalsexlist.add("雄");
        animalsexlist.add("雌");
        animalsexlist.add("不清");
        sexsp.setData(animalsexlist);
        sexsp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                sexint = position;
            }
        });

        animalagelist = new ArrayList<>();
        animalagelist.add("成体");
        animalagelist.add("亚成体");
        animalagelist.add("幼体");
        animalagelist.add("新成体");
        animalagelist.add("不清");
        agesp.setData(animalagelist);
        agesp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                ageint = position;
            }
        });

        animalmarklist = new ArrayList<>();
        animalmarklist.add("实体");
        animalmarklist.add("叫声");
        animalmarklist.add("粪便");
        animalmarklist.add("卧迹");
        animalmarklist.add("洞穴巢");
        animalmarklist.add("食迹");
        animalmarklist.add("足迹");
        animalmarklist.add("爪痕");
        animalmarklist.add("蹭痕");
        animalmarklist.add("咀嚼物");
        animalmarklist.add("其他");
        marksp.setData(animalmarklist);
        marksp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                markint = position;
            }
        });
        habitatlist = new ArrayList<>();
        habitatlist.add("森林");
        habitatlist.add("灌丛");
        habitatlist.add("草地");
        habitatlist.add("农田");
        habitatlist.add("水域");
        habitatlist.add("泥泽");
        habitatlist.add("其他");
        habitatsp.setData(habitatlist);
        habitatsp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                habitatint = position;
            }
        });
        //人类活动
        humanactionlist = new ArrayList<>();
        humanactionlist.add("绳套");
        humanactionlist.add("盗伐");
        humanactionlist.add("偷猎");
        humanactionlist.add("开荒");
        humanactionlist.add("火烧");
        humanactionlist.add("放牧");
        humanactionlist.add("捕鱼");
        humanactionlist.add("其他");
        actionsp.setData(humanactionlist);
        actionsp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                actionint = position;
            }
        });

        //坡向
        humanaspectlist = new ArrayList<>();
        humanaspectlist.add("东");
        humanaspectlist.add("西");
        humanaspectlist.add("南");
        humanaspectlist.add("北");
        aspectsp.setData(humanaspectlist);
        aspectsp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                aspectint = position;
            }
        });
        //干扰信息
        interference_lx_myspList = new ArrayList<>();
        interference_lx_myspList.add("放牧");
        interference_lx_myspList.add("采集");
        interference_lx_myspList.add("采伐");
        interference_lx_myspList.add("盗猎");
        interference_lx_myspList.add("毁林开荒");
        interference_lx_myspList.add("蚕食林地");
        interference_lx_myspList.add("旅游");
        interference_lx_myspList.add("建设");
        interference_lx_myspList.add("灾害");
        interference_lx_myspList.add("倾倒垃圾");
        interference_lx_myspList.add("其他人类活动");
        interference_lx_mysp.setData(interference_lx_myspList);
        interference_lx_mysp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Scans every entry and keeps the value of the one holding the chosen key. Each
                // object has one key, so at most one matches. No match leaves data "", and
                // splitting that gives one empty option.
                String selectedValue = interference_lx_myspList.get(position);
                String data = "";
                if (array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject o = (JSONObject) array.get(i);
                        if (o.getString(selectedValue) != null && !o.getString(selectedValue).equals("")) {
                            data = o.getString(selectedValue);
                        }
                    }
                }
                String[] m = data.split(",");
                interference_yl_myspList = new ArrayList<>();
                for (int i = 0; i < m.length; i++) {
                    interference_yl_myspList.add(m[i]);
                }
                interference_yl_mysp.setData(interference_yl_myspList);
                interference_yl_mysp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                    }
                });
            }
        });
        // The subtype list is filled once for the first type, "放牧", so it is populated before any
        // selection. That gives 牛, 羊, 马, 猪 and 其它.
        String selectedValue = interference_lx_myspList.get(0);
        String data = "";
        if (array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject o = (JSONObject) array.get(i);
                if (o.getString(selectedValue) != null && !o.getString(selectedValue).equals("")) {
                    data = o.getString(selectedValue);
                }
            }
        }
        String[] m = data.split(",");
        interference_yl_myspList = new ArrayList<>();
        for (int i = 0; i < m.length; i++) {
            interference_yl_myspList.add(m[i]);
        }
        interference_yl_mysp.setData(interference_yl_myspList);
        interference_yl_mysp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
            }
        });


        interference_qd_myspList = new ArrayList<>();
        interference_qd_myspList.add("强");
        interference_qd_myspList.add("中");
        interference_qd_myspList.add("弱");
        interference_qd_mysp.setData(interference_qd_myspList);
        interference_qd_mysp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
            }
        });


        interference_tiem_myspList = new ArrayList<>();
        interference_tiem_myspList.add("临时");
        interference_tiem_myspList.add("永久");
        interference_tiem_mysp.setData(interference_tiem_myspList);
        interference_tiem_mysp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
            }
        });

        interference_fauna_myspList = new ArrayList<>();
        interference_fauna_myspList.add("荒漠动物群");
        interference_fauna_myspList.add("固沙林动物群");
        interference_fauna_myspList.add("湿地动物群");
        interference_fauna_myspList.add("村庄农田动物群");
        interference_fauna_mysp.setData(interference_fauna_myspList);
        interference_fauna_mysp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
            }
        });

        interference_xw_myspList = new ArrayList<>();
        interference_xw_myspList.add("取食");
        interference_xw_myspList.add("饮水");
        interference_xw_myspList.add("休息");
        interference_xw_myspList.add("行走");
        interference_xw_myspList.add("站立");
        interference_xw_myspList.add("攻击");
        interference_xw_myspList.add("躲避");
        interference_xw_myspList.add("其它");
        interference_xw_mysp.setData(interference_xw_myspList);
        interference_xw_mysp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // "其它" shows a free-text row, whose text initJSON appends to animalAction.
                if (interference_xw_myspList.get(position).equals("其它")) {
                    findViewById(R.id.animal_qt_layout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.animal_qt_layout).setVisibility(View.GONE);
                }
            }
        });

        interference_wh_myspList = new ArrayList<>();
        interference_wh_myspList.add("初芽");
        interference_wh_myspList.add("初蕾");
        interference_wh_myspList.add("初花");
        interference_wh_myspList.add("盛花");
        interference_wh_myspList.add("末花");
        interference_wh_myspList.add("花谢");
        interference_wh_myspList.add("初果");
        interference_wh_myspList.add("落果");
        interference_wh_myspList.add("落叶");
        interference_wh_myspList.add("枯萎");
        interference_wh_mysp.setData(interference_wh_myspList);
        interference_wh_mysp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
            }
        });
        // The fire hazard cause is read with getvalue() by initJSON for the "火险隐患" type.
        fire_insurance_myspList = new ArrayList<>();
        fire_insurance_myspList.add("天气引起");
        fire_insurance_myspList.add("工程建设引起");
        fire_insurance_myspList.add("输电线路引起");
        fire_insurance_myspList.add("炼山过火");
        fire_insurance_myspList.add("盗猎人员引起");
        fire_insurance_myspList.add("采伐采集人员引起");
        fire_insurance_myspList.add("烧香人员引起");
        fire_insurance_myspList.add("其他");
        fire_insurance_mysp.setData(fire_insurance_myspList);
        fire_insurance_mysp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
            }
        });
        community_lx_myspList = new ArrayList<>();
        community_lx_myspList.add("针叶林");
        community_lx_myspList.add("常绿阔叶林");
        community_lx_myspList.add("落叶阔叶林");
        community_lx_myspList.add("针阔混交林");
        community_lx_myspList.add("热带雨林");
        community_lx_myspList.add("竹林");
        community_lx_myspList.add("灌丛");
        community_lx_myspList.add("草丛(草甸)");
        community_lx_myspList.add("流石滩");
        community_lx_myspList.add("湿地");
        community_lx_myspList.add("其它");
        community_lx_mysp.setData(community_lx_myspList);
        community_lx_mysp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
            }
        });
    }
}
