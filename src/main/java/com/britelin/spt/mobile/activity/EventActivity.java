/*
 * Runs the patrol event screen in one of two modes, chosen by the isWrite intent extra. With
 * isWrite 1 it collects a new event: a type from the eventType2 configs, a description, photos or
 * videos (the picker is given a limit of eight), a position, an optional line and polygon, and the
 * receivers. It then checks the form in isUp, packs it into one JSON object in initJSON and posts
 * that through NetworkUtils.saveEvent. Once MyHandler receives what 13, it sends the media files
 * over SFTP on a worker thread. With any other isWrite it shows the event passed as the json extra
 * read-only and, when that event allows it, lets the user report it up, send it down or close it
 * through eventHandle. mList, mPhotoData, superior and the picked personnel ids are shared between
 * building a request, handling replies and uploading, so initFindView fixes the start-up order
 * that fills them.
 */
package com.britelin.spt.mobile.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.SharePreferenceUtils;
import com.britelin.spt.mobile.utils.ViewUtils;
import com.britelin.spt.mobile.utils.pointXY;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 巡护事件
 */
public class EventActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Event type picker filled in initSpinner from the values of the eventType2 configs; the
     * chosen position is kept in leixinint and indexes both typeList and that config list.
     */
    private MySpinner leiXingSpinner;// event类型
    private Spinner lxSpinner;// event类型
    /**
     * Four-column grid over mList, so its last cell is the add placeholder whenever fewer than
     * eight items are held.
     */
    private RecyclerView rv_image_or_video;// 视频或图片预览
    /**
     * These three rows open CollectionLocationsActivity with collectionIndex 1 (point), 2 (line)
     * and 3 (polygon), and the results come back as result codes 301, 302 and 303.
     */
    private LinearLayout ll_collection_location;// 采集定位
    private LinearLayout ll_collection_line;// 采集线
    private LinearLayout ll_surface_acquisition;// 采集面
    /**
     * Row for choosing subordinate receivers; isUp and initJSON read its visibility, so showing or
     * hiding it changes what is validated and sent, not only the layout.
     */
    private LinearLayout ll_event_user_tree;// 处理人选择
    /**
     * When this row is gone, initJSON sends an empty receiveUsers for every typeId except "5".
     */
    private LinearLayout ll_work_type;// 事件处理方式
    /**
     * Shows the superior's name when reporting upward; isUp treats an empty name here together
     * with an empty tv_event_user_tree as having no receiver.
     */
    private LinearLayout ll_event_user;// 事件处理人员
    /**
     * Up, down and close choice for an existing event, shown only when at least one of its up,
     * down or close flags is 1.
     */
    private LinearLayout ll_process;// 事件处理控件
    /**
     * Shown while eventProcess is 1 (report up), so the superior's name is visible before
     * handling.
     */
    private LinearLayout ll_event_process_user;// 事件处理上报人控件
    /**
     * Shown while eventProcess is 2 (send down); tapping it opens the personnel picker with
     * request 304.
     */
    private LinearLayout ll_event_user_process_tree;// 事件下发人员选择控件


    /**
     * Shows the current position; initGPS and result 301 write longitude/latitude, while putData
     * writes latitude/longitude.
     */
    private TextView tv_location;// 采集定位
    private TextView tv_line_acquisition;// 采集线长度
    private TextView tv_perimeter;// 多边形周长
    private TextView tv_surface_acquisition;// 采集面面积
    private TextView tv_event_user_tree;// 选择的处理人员
    /**
     * Ticked every second by eventTimer in write mode, and its text at submit time is sent as
     * occurDate; in view mode it holds the stored eventDate.
     */
    private TextView tv_event_time;// 事件时间
    /**
     * Filled with the superior's name from the tree reply handled in MyHandler case 1.
     */
    private TextView tv_event_user;// 事件处理人员
    private TextView tv_event_process_user;// 事件处理人员
    /**
     * Holds the same joined names as tv_event_user_tree; hasProcessReceiver requires it to be
     * non-empty when sending down.
     */
    private TextView tv_event_user_process_tree;// 事件处理人员
    private TextView tv_process_title;// 事件流程title隐藏view
    private TextView tv_commit_event_process;// 事件处理提交

    /**
     * An empty description is accepted by isUp only if at least one photo or video is attached.
     */
    private EditText et_describe;//事件描述
    private EditText et_handle_opinions;//处理意见
    /**
     * Its checked button sets isCommitOrLowerSend through the listener in initRadio.
     */
    private RadioGroup rg_parent;//事件提交选项
    private RadioButton rb_commit;//事件提交到上级
    private RadioButton rb_lower_send;//事件提交到下级
    private RecyclerView rv_event_process;//事件流程处理
    /**
     * Submit button; a tap on it is what starts saveEvent.
     */
    private Button eventbt;//事件提交
    /**
     * Its listener is attached only in view mode, after the default choice has been checked.
     */
    private RadioGroup rg_event_process;//事件处理选项
    private RadioButton rb_up_event;//事件上报
    private RadioButton rb_down_event;//事件下发
    private RadioButton rb_close_event;//事件关闭

    /**
     * 画面常量
     **/

    private View actionv, aspectv, habitatv, sexv, agev, markv;// 活动/方位/栖息地/性别/世代
    /**
     * The index spinners store their selection in the matching int field (sexint, ageint and so
     * on); the others are read with getvalue() when the request is built.
     */
    private MySpinner sexsp, agesp, marksp, habitatsp, aspectsp, actionsp, fire_insurance_mysp, patrolrecordthingstypesp, patrolrecordwaysp;//性别/世代/痕迹/栖息地/方位/活动/森林火险隐患 事件类型/巡护类型
    /**
     * Rows hidden together on every type change in the leiXingSpinner listener.
     */
    private LinearLayout sexll, agell, markll, habitatll, aspectll, actionll;// 性别/世代/痕迹/栖息地/方位/活动

    // 干扰信息
    private MySpinner interference_lx_mysp;
    private MySpinner interference_yl_mysp;
    private MySpinner interference_qd_mysp;
    private MySpinner interference_tiem_mysp;
    private MySpinner interference_xw_mysp;
    private MySpinner interference_wh_mysp;
    private MySpinner community_lx_mysp;// 社区类型
    /**
     * Option lists built in initSp. initJSON looks up the stored indexes in these lists, so list
     * order defines the values sent.
     */
    private List<String> animalsexlist;//动物性别
    private List<String> animalagelist;//动物世代
    private List<String> patrolrecordwaylist;//巡护方式
    private List<String> patrolrecordthingstypelist;//事件类型
    private List<String> animalmarklist;//动物痕迹
    private List<String> habitatlist;//栖息地
    private List<String> humanaspectlist;//方向
    private List<String> humanactionlist;//活动行为
    private List<String> interference_lx_myspList;//干扰类型
    private List<String> interference_yl_myspList;//原因
    private List<String> interference_qd_myspList;//强度
    private List<String> interference_tiem_myspList;//时间
    private List<String> interference_xw_myspList;//行为
    private List<String> interference_wh_myspList;//物候
    private List<String> fire_insurance_myspList;//火险隐患
    private List<String> community_lx_myspList;//社区类型
    /**
     * Shows the login name from the user_info preferences and is sent as prname.
     */
    private TextView prname;// 签到人员
    private TextView prothername;// 签到人员
    /**
     * prroute holds the checked-in route name, and an empty one blocks submission in isUp. prtime
     * shows "check-in time/current time" and prduration the elapsed time, both refreshed by timer.
     */
    private TextView prroute, prduration, prtime;    // 签到线路 工作时长 签到时间
    /**
     * Started in initnewview in both modes, so onDestroy always has it to cancel.
     */
    private Timer timer;// 签到时间timer
    /**
     * Created only in write mode by initTimer, hence the null check in onDestroy.
     */
    private Timer eventTimer;// 事件时间timer
    /**
     * Full date-time format of the event time shown in tv_event_time and sent as occurDate.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Paths of the chosen photos and videos, followed by the placeholder "addPic" while fewer than
     * eight entries are held. The adapter draws the placeholder as the add cell, and initJSON and
     * upLoadVideo must leave it out when counting files.
     */
    private JSONArray mList = new JSONArray();// 存放图片路径
    /**
     * Millisecond clock that the timers advance by 1000 on each tick instead of reading the system
     * time; initnewview resets it to the current time.
     */
    private long nowDate;// 系统时间
    /**
     * 事件类型名称集合
     */
    private List typeList = new ArrayList();
    /**
     * Index of the chosen event type into typeList and the eventType2 config list; it stays 0
     * until the user picks, which matches the defaults taken from the first config at start-up.
     */
    private int leixinint = 0;
    /**
     * 是否为异常事件 0：正常，1：异常
     */
    private int isWaring = 0;
    /**
     * 确定是否保存过事件或事件信息，如果没有需要提示保存
     */
    private int isWrite = 1;
    /**
     * 已有事件的数据 JSON
     */
    private JSONObject mOldData = new JSONObject();
    /**
     * 提交 还 是 下发
     */
    private int isCommitOrLowerSend = 1;
    /**
     * 上报 下发 关闭 事件 0：无，1：上报，2：下发，3:关闭
     */
    private int eventProcess = 0;
    /**
     * 提示框
     */
    private Dialog mSyenDialog;
    /**
     * Views of the dialog built in initDialog; both of its buttons dismiss it and close the
     * screen.
     */
    private TextView mSyenMessage, mSyenOk;
    /**
     * 经度
     */
    private double mLongitude = 0;
    /**
     * 纬度
     */
    private double mLatitude = 0;
    /**
     * 海拔
     */
    private double mAltitude = 0;
    /**
     * 检测属性
     */
    private int sexint, ageint, markint, habitatint, aspectint, actionint, xunhutypeint;
    /**
     * 详细地址
     */
    private String address = "";
    /**
     * 线采集坐标
     */
    private JSONArray mLineCollectionPoint = new JSONArray();
    /**
     * 面采集坐标
     */
    private JSONArray mSurfaceCollectionPoint = new JSONArray();
    /**
     * 长度
     */
    private double meter = 0;
    /**
     * 面积
     */
    private double acreage = 0;
    /**
     * 周长
     */
    private double perimeter = 0;
    /**
     * 是否已经上传成功
     */
    private boolean isUpload = false;
    /**
     * 关联人员Id
     */
    private JSONArray mEventPersonnelIdList = new JSONArray();
    /**
     * 关联人员
     */
    private JSONArray mEventPersonnelList = new JSONArray();
    /**
     * 上级信息
     */
    private JSONObject superior;
    /**
     * 待上传的事件JSON信息
     */
    private JSONArray mData = new JSONArray();
    /**
     * 上传的图片名称
     */
    private JSONArray mPhotoData = new JSONArray();
    /**
     * 图片适配器
     */
    private EventAdapter mAdapter;
    /**
     * Handler
     */
    private Handler MyHandler;
    /**
     * Shown with a message while the event JSON is posted, and dismissed when MyHandler gets what
     * 13 or -1.
     */
    private ProgressDialog mDialog;
    /**
     * FTP地址 端口号
     */
    private String host, port;
    /**
     * FTP登录名 密码
     */
    private String ftpName, psw;
    /**
     * FTP远程连接路径
     */
    private String remotePath;
    /**
     * 用户ID
     */
    private String userId;
    /**
     * token
     */
    private String mToken;
    /**
     * 事件类型名称
     */
    private String eventName;
    /**
     * 现在的上下文
     */
    private Context context;
    /**
     * 线程池
     */
    ExecutorService executor;
    /**
     * typeId is the control_pictures string resource. "5" sends the configured receivers of the
     * chosen type, "7" hides the superior rows and skips the receiver checks, and any other value
     * uses the superior and subordinate tree. lei_xing is the cid of the chosen type config and is
     * sent as configId.
     */
    private String typeId, lei_xing;

    /**
     * Six-decimal formats: df shows coordinates and df2 rounds lengths and areas. With the leading
     * #, 0.5 becomes ".500000", which Double.valueOf still reads as 0.5, and 12.34567891 becomes
     * "12.345679".
     */
    private DecimalFormat df = new DecimalFormat("#.000000");
    private DecimalFormat df2 = new DecimalFormat("#.000000");
    /**
     * Count of media added by the user: plus one for each picked file and minus one for each
     * deletion. initJSON and upLoadVideo use it to tell seven files plus the placeholder (size 8,
     * number 7) from eight files (size 8, number 8).
     */
    private int number = 0;
    /**
     * The valA of the chosen type config, sent as receiveUsers when typeId is "5"; that config's
     * valB is the name shown in tv_event_user_new.
     */
    private String receiveUsers_new = "";//事件上报人字段

    /**
     * Lookup of interference reasons, filled in initSp: one single-key object per interference
     * type, mapping the type to its comma-joined reasons.
     */
    private JSONArray array = new JSONArray();
    private TextView tv_event_user_new;

    /**
     * timeFormat and yFormat together turn the difference of two HH:mm:ss times into an
     * elapsed-time string; see the timer in initnewview.
     */
    private SimpleDateFormat yFormat = new SimpleDateFormat("yyyy");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Last computed elapsed time; it keeps its previous value when the check-in time cannot be
     * parsed.
     */
    private long lDate = 0l;
    /**
     * spt_layout replaces other_layout when typeId is "5".
     */
    private LinearLayout spt_layout, other_layout;

    /**
     * Layout for this screen, inflated without a parent view.
     */
    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_event,
                null);
    }

    /**
     * Binds the views and runs the set-up steps in a fixed order, then branches on isWrite between
     * the editable form and the read-only view of an existing event.
     */
    @Override
    protected void initFindView(Bundle savedInstanceState) {
        leiXingSpinner = (MySpinner) findViewById(R.id.leiXingSpinner);
        lxSpinner = (Spinner) findViewById(R.id.lxSpinner);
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
        eventbt = (Button) findViewById(R.id.eventbt);
        eventbt.setOnClickListener(this);
        rg_event_process = (RadioGroup) findViewById(R.id.rg_event_process);
        rb_up_event = (RadioButton) findViewById(R.id.rb_up_event);
        rb_down_event = (RadioButton) findViewById(R.id.rb_down_event);
        rb_close_event = (RadioButton) findViewById(R.id.rb_close_event);
        spt_layout = (LinearLayout) findViewById(R.id.spt_layout);
        other_layout = (LinearLayout) findViewById(R.id.other_layout);
        tv_event_user_new = (TextView) findViewById(R.id.tv_event_user_new);
        mTitleTV.setText("巡护事件");
        mBgIV.setVisibility(View.GONE);
        // Start value for the event-time clock that initTimer advances.
        nowDate = new Date().getTime();
        context = this;

        // Order matters here. initData sets isWrite, mOldData and MyHandler. initFTP loads the
        // userId and mToken used by the tree request below. initGallery creates the mAdapter that
        // putData fills. initSpinner fills typeList before setSpinner reads its first entry.
        initData();
        initDialog();
        initFTP();
        initGallery();
        initSpinner();
        changedMenuBtn();
        initGPS();

        initRadio();//初始化事件提交到上级或下级
        typeId = getResources().getString(R.string.control_pictures);
        // With "5" the receiver comes from the type config, so no tree is fetched. Otherwise the
        // reply reaches MyHandler case 1, which sets superior and may force the commit or the
        // lower-send choice.
        if (typeId.equals("5")) {//事件上报 直接上报上级
            spt_layout.setVisibility(View.VISIBLE);
            other_layout.setVisibility(View.GONE);
        } else {//不是事件上报
            //获取上级人员
            NetworkUtils.getEventUserTree(userId, DefineDBTools.getUrl(this, "host"), MyHandler, mToken);
        }
        // Write mode: the form is editable, the event clock runs and the click listeners are
        // attached.
        if (isWrite == 1) {
            initTimer();
            setOnClick();
            // The first config is the default type, matching leixinint 0; like initSpinner, this
            // needs at least one eventType2 config.
            List<Configs> list = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "eventType2");
            setSpinner(list);
            tv_event_user_new.setText(list.get(0).getValB());
            receiveUsers_new = list.get(0).getValA();
        } else {
            // 隐藏 处理人员控件
            ll_work_type.setVisibility(View.GONE);
            ll_event_user_tree.setVisibility(View.GONE);

            //不可操作控件
            rb_commit.setEnabled(false);
            rb_lower_send.setEnabled(false);
            leiXingSpinner.setEnabled(false);
            lxSpinner.setEnabled(false);
            et_describe.setEnabled(false);

            // 设置事件流程
            final JSONArray processData = JSON.parseArray(mOldData.get("eventFlows").toString());

            if (processData != null && processData.size() > 0) {
                // 设置 事件流程 标题显示
                tv_process_title.setVisibility(View.VISIBLE);
                EventProcessAdapter adapter = new EventProcessAdapter(this, processData);
                rv_event_process.setAdapter(adapter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                linearLayoutManager.setAutoMeasureEnabled(true);
                rv_event_process.setLayoutManager(linearLayoutManager);

                // The up, down and close flags arrive as strings "0" or "1". A missing or
                // non-numeric flag throws into the empty catch below, and the rest of the process
                // set-up is skipped.
                try {
                    int up = Integer.valueOf(mOldData.getString("up"));
                    int down = Integer.valueOf(mOldData.getString("down"));
                    int close = Integer.valueOf(mOldData.getString("close"));
                    if (up == 0 && down == 0 && close == 0) {
                        ll_process.setVisibility(View.GONE);
                    } else {
                        ll_process.setVisibility(View.VISIBLE);
                        if (up == 1)
                            rb_up_event.setVisibility(View.VISIBLE);
                        if (down == 1)
                            rb_down_event.setVisibility(View.VISIBLE);
                        if (close == 1)
                            rb_close_event.setVisibility(View.VISIBLE);
                        // The default choice prefers report up, then send down, then close,
                        // following the first flag that is 1.
                        if (up == 1) {
                            // 设置 默认选中 事件流程
                            eventProcess = 1;
                            // check() runs before the listener is attached further down, so it
                            // triggers nothing and the row visibility has to be set by hand here.
                            rg_event_process.check(R.id.rb_up_event);

                            // 设置 事件流程 默认显示 处理人员 控件
                            ll_event_process_user.setVisibility(View.VISIBLE);

                            // 设置 事件流程 默认隐藏 处理人员 控件
                            ll_event_user_process_tree.setVisibility(View.GONE);
                        } else if (down == 1) {

                            // 设置 默认选中 事件流程
                            eventProcess = 2;
                            rg_event_process.check(R.id.rb_down_event);

                            // 设置 事件流程 默认隐藏 处理人员 控件
                            ll_event_process_user.setVisibility(View.GONE);

                            // 设置 事件流程 默认显示 处理人员 控件
                            ll_event_user_process_tree.setVisibility(View.VISIBLE);
                        } else if (close == 1) {
                            // 设置 默认选中 事件流程
                            eventProcess = 3;
                            rg_event_process.check(R.id.rb_close_event);

                            // 设置 事件流程 默认隐藏 处理人员 控件
                            ll_event_process_user.setVisibility(View.GONE);

                            // 设置 事件流程 默认隐藏 处理人员 控件
                            ll_event_user_process_tree.setVisibility(View.GONE);
                        }

                        // 设置事件流程单击选择关闭 还是 下发类型
                        rg_event_process.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                                // Keeps eventProcess and the two receiver rows in step with the
                                // radio the user picks.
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

                        // 人员选择单击事件
                        ll_event_user_process_tree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the same request code 304 as the write-mode picker, so the
                                // result fills both name fields through changedEventPersonnel.
                                Intent intent = new Intent(EventActivity.this, EventPersonnelChooseActivity.class);
                                intent.putExtra("json", mEventPersonnelList.toJSONString());
                                startActivityForResult(intent, 304);
                            }
                        });


                        tv_commit_event_process.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Nothing is sent unless the row for the chosen action holds a
                                // name.
                                if (hasProcessReceiver()) {
                                    eventHandle();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }

            }



            // Runs after the process set-up even when that set-up threw or there were no flows.
            putData();
        }

        // Runs in both modes; it binds the check-in views that isUp reads and starts the second
        // timer.
        initnewview();
    }

    /**
     * Close (3) and no choice (0) need no receiver, so only up and down are checked; the texts
     * come from the tree reply and from changedEventPersonnel.
     */
    private boolean hasProcessReceiver() {
        if (eventProcess == 1) {
            if (TextUtils.isEmpty(tv_event_process_user.getText())) {
                Toast.makeText(this, "上报人员为空，请检查", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (eventProcess == 2) {
            if (TextUtils.isEmpty(tv_event_user_process_tree.getText())) {
                Toast.makeText(this, "下发人员为空，请检查", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the handling request for the shown event. Report up sends the superior's id, so the
     * tree reply must already have arrived. Send down joins the picked ids with commas, e.g. ids
     * a, b and c give "a,b,c". Close sends an empty receiveUsers. operateType is eventProcess
     * itself, and the reply comes back as MyHandler case 14 or -1.
     */
    private void eventHandle() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("operateUserId", userId);
        jsonObject.put("eventId", (mOldData.getString("eventId")));
        if (eventProcess == 1) {
            jsonObject.put("receiveUsers", superior.getString("id"));
        } else if (eventProcess == 2) {
            String receiveUsers = "";
            for (int i = 0; i < mEventPersonnelIdList.size(); i++) {
                if (i > 0) {
                    receiveUsers = receiveUsers + "," + mEventPersonnelIdList.get(i);
                } else {
                    receiveUsers = receiveUsers + mEventPersonnelIdList.get(i);
                }
            }
            jsonObject.put("receiveUsers", receiveUsers);
        } else {
            jsonObject.put("receiveUsers", "");
        }

        jsonObject.put("handleOpinions", (et_handle_opinions.getText().toString()));
        jsonObject.put("operateType", (eventProcess));
        NetworkUtils.eventHandle(jsonObject, DefineDBTools.getUrl(this, "host"), MyHandler, mToken);
    }

    /**
     * 展示数据
     */
    private void putData() {
        // Same config query as initSpinner, so index i here and in typeList refers to the same
        // type. The stored eventType is matched by value, and if values repeat, the last match
        // stays selected.
        List<Configs> list = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "eventType2");
        String typeName = mOldData.getString("eventType");
        for (int i = 0; i < typeList.size(); i++) {
            if (list.get(i).getVal().equals(typeName)) {
                leiXingSpinner.setSelection(i);
            }
        }
        et_describe.setText(mOldData.getString("eventDes"));
        tv_event_time.setText(mOldData.getString("eventDate"));
        // alt, lat and lon must be present as numeric strings; Double.valueOf fails otherwise.
        double alt = Double.valueOf(mOldData.getString("alt"));
        double lat = Double.valueOf(mOldData.getString("lat"));
        double lon = Double.valueOf(mOldData.getString("lon"));
        // Only a positive latitude and longitude count as a fix, the same rule initGPS uses, so a
        // value at or below zero shows the manual-capture prompt.
        if ((lon > 0 && lat > 0))
            tv_location.setText(lat + "/" + lon);
        else
            tv_location.setText("定位失败，请手动采集位置");
        tv_line_acquisition.setText(mOldData.getString("lineLength"));
        tv_perimeter.setText(mOldData.getString("polygonPerimeter"));
        tv_surface_acquisition.setText(mOldData.getString("polygonArea"));
        // Replaces the gallery content, including the add placeholder, with the stored media, so
        // the view-mode grid has no add cell.
        JSONArray imgs = JSON.parseArray(mOldData.getString("eventPics"));
        mList.clear();

        for (int i = 0; i < imgs.size(); i++) {
            mList.add(imgs.get(i).toString());
        }
        mAdapter.setList(mList);
        mAdapter.notifyDataSetChanged();
        mMenuTwoTV.setVisibility(View.GONE);
    }

    /**
     * 初始化 事件提交到上下级
     */
    private void initRadio() {
        // The radios change receiver rows only for abnormal events (isWaring 1), but always record
        // isCommitOrLowerSend: 1 means report to the superior, 2 means send to picked
        // subordinates. With control_pictures "7" the superior name row stays hidden.
        rg_parent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb_commit:
                        if (isWaring == 1) {
                            if (!(getResources().getString(R.string.control_pictures).equals("7"))) {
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
     * Advances the displayed event time once a second on the Timer thread and hands the text to
     * the UI thread, because views may only be touched there. The first tick runs at once, so the
     * field shows a time immediately.
     */
    private void initTimer() {
        eventTimer = new Timer();
        eventTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                nowDate = nowDate + 1000;
                final String date = dateFormat.format(nowDate);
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
     * Cancelling both timers stops their tasks from posting to the views of a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        if (eventTimer != null) {
            eventTimer.cancel();
        }
        super.onDestroy();
    }

    //初始化数据 、Handler对象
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
     * 初始化FTP相关数据
     */
    private void initFTP() {

        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "radius");
        executor = Executors.newSingleThreadExecutor();
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        mDialog = new ProgressDialog(this);
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 初始 全局 GPS
     */
    private void initGPS() {
        getLocation();
        if ((mLongitude > 0 && mLatitude > 0)) {
            tv_location.setText(df.format(mLongitude) + "/" + df.format(mLatitude));
        } else
            tv_location.setText("定位失败，请手动采集位置");
    }

    /**
     * 初始化图片 & 视频 预览
     */
    private void initGallery() {
        mList.add("addPic");
        mAdapter = new EventAdapter(this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (isWrite == 1) {
                    if (mList.get(position).equals("addPic")) {
                        Intent intent = new Intent(EventActivity.this,
                                SelectPhotoActivity.class);
                        // The size of mList minus the placeholder is the number of files already
                        // held, e.g. two files plus the placeholder send 2.
                        intent.putExtra("photoNumber", mList.size() - 1);
                        intent.putExtra("maxPhoto", 8);
                        startActivityForResult(intent, 100);
                    } else {
                        Intent intent = new Intent(EventActivity.this,
                                PreviewActivity.class);
                        intent.putExtra("url", mList.get(position).toString());
                        intent.putExtra("isDelete", 1);
                        startActivityForResult(intent, 103);
                    }
                }
            }
        });
        rv_image_or_video.setAdapter(mAdapter);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        rv_image_or_video.setLayoutManager(manager);

    }

    /**
     * 初始化下拉数据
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
                if (!(getResources().getString(R.string.control_pictures).equals("7"))) {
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

    /**
     * Fills typeList from the values of the eventType2 configs and shows the extra-fields layout
     * that matches the first type: interference, animal, plant or fire hazard. Any other name
     * shows none of them. The first entry must exist.
     */
    private void initSpinner() {
        if (typeList != null && typeList.size() > 0) {
            typeList.clear();
        }
        final List<Configs> list = DefineDBTools.getConfigsByDetailEnName(
                getApplicationContext(), "eventType2");
        for (int i = 0; i < list.size(); i++) {
            typeList.add(list.get(i).getVal());
        }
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
        // On each pick, the stored type, its receiver fields and isWaring are updated. All
        // type-specific rows and layouts are then hidden and only the one matching the new name is
        // shown, so switching types never leaves two layouts visible.
        leiXingSpinner.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                leixinint = position;
                lei_xing = list.get(leixinint).getCid();
                eventName = list.get(leixinint).getVal();
                tv_event_user_new.setText(list.get(leixinint).getValB());
                receiveUsers_new = list.get(leixinint).getValA();
                // Any type other than "正常" counts as abnormal and therefore needs a receiver.
                if (!eventName.equals("正常")) {
                    isWaring = 1;
                    if (!(getResources().getString(R.string.control_pictures).equals("7"))) {
                        ll_work_type.setVisibility(View.VISIBLE);
                    }
                    if (rg_parent.getCheckedRadioButtonId() == R.id.rb_commit) {
                        if (!(getResources().getString(R.string.control_pictures).equals("7"))) {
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
        // Values for the default position 0, used if the user submits without touching the
        // spinner.
        lei_xing = list.get(leixinint).getCid();
        eventName = list.get(leixinint).getVal();
        List type = new ArrayList();
        type.add("巡护事件");
        type.add("病虫害事件");
        type.add("动植物采集事件");
        lxSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.text_item, R.id.itemTextView, type));
        lxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * 设置单击事件
     */
    private void setOnClick() {
        ll_collection_location.setOnClickListener(this);
        ll_collection_line.setOnClickListener(this);
        ll_surface_acquisition.setOnClickListener(this);
        ll_event_user_tree.setOnClickListener(this);
        mMenuTwoTV.setOnClickListener(this);// 提交
        mMenuOneTV.setOnClickListener(this);// 返回
    }

    /**
     * 设置右上角按钮
     */
    private void changedMenuBtn() {
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setText("提交");
        mMenuTwoTV.setVisibility(View.GONE);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Routes taps on the submit button, the back menu item, the three collection rows and the
     * personnel row; each collection row starts CollectionLocationsActivity and expects its own
     * result code.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eventbt:
                Log.d("wqerqwer", lei_xing + "||||" + eventName);
                saveEvent();
                break;

            case R.id.tv_menu_one:
                // Leaving an editable form asks for confirmation first, with the same dialog as
                // the back key in onKeyDown.
                if (isWrite == 1) {
                    final View logOutView = getLayoutInflater().inflate(
                            R.layout.alert_dialog, null);
                    final Dialog dialogWindow = ViewUtils.getDialog(this, logOutView,
                            false);
                    dialogWindow.getWindow()
                            .setBackgroundDrawableResource(android.R.color.transparent);
                    logOutView.findViewById(R.id.bottom).getBackground()
                            .setAlpha(PatrolMainActivity.transparency);
                    TextView warringMessageTV = (TextView) logOutView
                            .findViewById(R.id.tv_warring_message);
                    TextView cancelTV = (TextView) logOutView
                            .findViewById(R.id.tv_cancel);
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
                }
                break;
            case R.id.ll_collection_location:
                Intent intent = new Intent(this, CollectionLocationsActivity.class);
                intent.putExtra("collectionIndex", 1);
                // The current coordinates are passed so the picker starts from them.
                intent.putExtra("longitude", mLongitude);
                intent.putExtra("latitude", mLatitude);
                intent.putExtra("altitude", mAltitude);
                startActivityForResult(intent, 301);
                break;
            case R.id.ll_collection_line:
                Intent intent1 = new Intent(this, CollectionLocationsActivity.class);
                intent1.putExtra("collectionIndex", 2);
                // Earlier points are passed back so the user edits the existing line; an empty
                // line is left out.
                if (mLineCollectionPoint.size() > 0)
                    intent1.putExtra("lineGps", mLineCollectionPoint.toJSONString());
                startActivityForResult(intent1, 302);
                break;
            case R.id.ll_surface_acquisition:
                Intent intent2 = new Intent(this, CollectionLocationsActivity.class);
                intent2.putExtra("collectionIndex", 3);
                if (mSurfaceCollectionPoint.size() > 0)
                    intent2.putExtra("surfaceGPS", mSurfaceCollectionPoint.toJSONString());
                startActivityForResult(intent2, 303);
                break;

            case R.id.ll_event_user_tree:
                Intent intent3 = new Intent(this, EventPersonnelChooseActivity.class);
                intent3.putExtra("json", mEventPersonnelList.toJSONString());
                startActivityForResult(intent3, 304);
                break;
            default:
                break;
        }
    }

    /**
     * 上传图片 文字 采集坐标
     */
    private void saveEvent() {
        if (isUp()) {
            initJSON();
            upLoadJSON();
        }
    }

    /**
     * 检查是否满足提交条件
     *
     * @return true：可以提交 false：不能提交
     */
    private boolean isUp() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "网络不可用，请检查网络是否已打开", Toast.LENGTH_LONG).show();
            return false;
        } else if (TextUtils.isEmpty(prroute.getText())) {
            Toast.makeText(this, "请先签到巡护,才能提交事件", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(et_describe.getText()) && (mList.size() <= 1)) {
            Toast.makeText(this, "请填写描述或者上传一张及以上的图片或视频", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // With "5" only the configured receiver name must be present; with "7" no receiver is
            // checked at all.
            if (typeId.equals("5")) {
                String s = tv_event_user_new.getText().toString();
                if (s.equals("")) {
                    Toast.makeText(this, "无处理人员，无法提交", Toast.LENGTH_SHORT).show();
                    return false;
                }

            } else if (!(typeId.equals("7"))) {
                // The subordinate picker is visible only for an abnormal event sent down, and then
                // at least one person must be picked.
                if (ll_event_user_tree.getVisibility() == View.VISIBLE && mEventPersonnelIdList.size() <= 0) {
                    Toast.makeText(this, "请选择处理人员", Toast.LENGTH_SHORT).show();
                    return false;
                }

                String user = tv_event_user.getText().toString();
                String xzuser = tv_event_user_tree.getText().toString();
                // A normal event (isWaring 0) needs no receiver.
                if ((isWaring != 0) && (user.equals("") && xzuser.equals(""))) {
                    Toast.makeText(this, "无处理人员，无法提交", Toast.LENGTH_SHORT).show();
                    return false;
                }


            }
            // 工作时间校验
            List<Configs> list2 = DefineDBTools.getConfigsByDetailEnName(
                    getApplicationContext(), "workHours");
            // The workHours config must exist. Its valA goes to the morning check and its valB to
            // the afternoon check, and the time is rejected only when both checks fail.
            if (list2 != null && list2.size() > 0) {
                if (!DateUtil.checkDateBond_AM(getApplicationContext(), list2.get(0).getValA())
                        && !DateUtil.checkDateBond_PM(getApplicationContext(), list2.get(0).getValB())) {
                    Toast.makeText(this, "不在工作时间内", Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    SharedPreferences locationPreferences = getSharedPreferences("location", Context.MODE_PRIVATE);
                    String json = locationPreferences.getString("locationJSON", "");
                    JSONObject jsonObject = JSON.parseObject(json);
                    // On success the coordinates are read again from GPSService, falling back to
                    // LHLocationServices when both GPS values are exactly 0. They replace whatever
                    // these fields held before initJSON sends them.
                    mLongitude = GPSService.mlongitude;
                    mLatitude = GPSService.mlatitude;
                    mAltitude = GPSService.maltitude;
                    if ((GPSService.mlongitude == 0 && GPSService.mlatitude == 0)) {
                        mLongitude = LHLocationServices.mlongitude;
                        mLatitude = LHLocationServices.mlatitude;
                        mAltitude = LHLocationServices.maltitude;
                    }

                    return true;
                }

            } else {
                Toast.makeText(this, "工作时间配置信息有误，请检查", Toast.LENGTH_LONG).show();
                return false;
            }

        }
    }

    /**
     * 初始化JSON数据
     */
    private void initJSON() {
        mData.clear();
        mPhotoData.clear();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("staffId", userId);
        jsonObject.put("tasksId", (SharePreferenceUtils.getTaskID(getApplicationContext())));
        jsonObject.put("configId", lei_xing);
        // How receiveUsers is filled: typeId "5" sends the type's configured users. Otherwise, a
        // hidden work-type row (a normal event, or typeId "7") sends "". Commit sends the
        // superior's id. Lower-send sends the picked ids joined with commas, or "" if the picker
        // row is hidden.
        if (typeId.equals("5")) {
            jsonObject.put("receiveUsers", receiveUsers_new);
        } else {
            if (ll_work_type.getVisibility() == View.VISIBLE) {
                if (isCommitOrLowerSend == 1) {
                    jsonObject.put("receiveUsers", superior.getString("id"));
                } else {
                    String receiveUsers = "";
                    for (int i = 0; i < mEventPersonnelIdList.size(); i++) {
                        if (i > 0) {
                            receiveUsers = receiveUsers + "," + mEventPersonnelIdList.get(i);
                        } else {
                            receiveUsers = receiveUsers + mEventPersonnelIdList.get(i);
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
        }

        JSONArray eventPics = new JSONArray();
        // Number of real files in mList. Three files plus the placeholder (size 4) give 3. Seven
        // files plus the placeholder (size 8, number 7) give 7. Eight files with no placeholder
        // (size 8) give 8.
        int countSize;
        if ((mList.size() == 8 && (number == 7))) {
            countSize = number;
        } else {
            if ((mList.size() < 8)) {
                countSize = mList.size() - 1;
            } else {
                countSize = mList.size();
            }
        }
        for (int i = 0; i < countSize; i++) {

            // Videos keep their own file name and get an empty entry in mPhotoData. Images get a
            // new random 50-character name ending in .png. Either way mPhotoData stays
            // index-aligned with mList, which upLoadVideo relies on.
            if (mList.get(i).toString().contains(".mp4")) {
                File file = new File(mList.get(i).toString());
                JSONObject newPic = new JSONObject();
                newPic.put("name", file.getName());
                eventPics.add(newPic);
                mPhotoData.add("");

            } else {
                String newImage = DBUtils.createRandomCharData(50) + ".png";
                mPhotoData.add(newImage);
                JSONObject newPic = new JSONObject();
                newPic.put("name", newImage);
                eventPics.add(newPic);

            }

        }
        jsonObject.put("eventPics", eventPics);
        jsonObject.put("alt", (mAltitude));
        jsonObject.put("lat", (mLatitude));
        jsonObject.put("lon", (mLongitude));
        jsonObject.put("address", (address));
        String lineRecord = "";
        // Each collected point is passed through Utils.gcj02_To_Gps84 and written as "x y", with
        // points joined by commas, e.g. two points give "x1 y1,x2 y2"; no points give "".
        for (int i = 0; i < mLineCollectionPoint.size(); i++) {
            JSONObject latLngObject = (JSONObject) mLineCollectionPoint.get(i);
            pointXY pointXY = Utils.gcj02_To_Gps84(latLngObject.getDouble("longitude"), latLngObject.getDouble("latitude"));
            if (i == 0)
                lineRecord = lineRecord + pointXY.getX() + " " + pointXY.getY();
            else
                lineRecord = lineRecord + "," + pointXY.getX() + " " + pointXY.getY();
        }
        jsonObject.put("lineRecord", (lineRecord));
        jsonObject.put("lineLength", (meter));
        String polygonRecord = "";
        // Same format as lineRecord, but three points give four pairs because the first point is
        // repeated, and a single point gives two identical pairs.
        for (int i = 0; i < mSurfaceCollectionPoint.size(); i++) {
            JSONObject latLngObject = (JSONObject) mSurfaceCollectionPoint.get(i);
            pointXY pointXY = Utils.gcj02_To_Gps84(latLngObject.getDouble("longitude"), latLngObject.getDouble("latitude"));
            if (i == 0)
                polygonRecord = polygonRecord + pointXY.getX() + " " + pointXY.getY();
            else
                polygonRecord = polygonRecord + "," + pointXY.getX() + " " + pointXY.getY();
            // 闭合多边形：末尾追加第一个点
            if (i == (mSurfaceCollectionPoint.size() - 1)) {
                JSONObject lastObject = (JSONObject) mSurfaceCollectionPoint.get(0);
                pointXY lastPointXY = Utils.gcj02_To_Gps84(lastObject.getDouble("longitude"), lastObject.getDouble("latitude"));
                polygonRecord = polygonRecord + "," + lastPointXY.getX() + " " + lastPointXY.getY();
            }

        }
        jsonObject.put("polygonRecord", (polygonRecord));
        jsonObject.put("polygonArea", (acreage));
        jsonObject.put("polygonPerimeter", (perimeter));
        jsonObject.put("occurDate", tv_event_time.getText().toString());
        jsonObject.put("description", (et_describe.getText().toString()));
        jsonObject.put("isWaring", (isWaring));

        jsonObject.put("prname", prname.getText() + "");
        jsonObject.put("staffsName", prothername.getText() + "");
        // xunhutypeint starts at 0, so the first patrol way is sent unless the user picks another.
        jsonObject.put("patrolWay", (patrolrecordwaylist.get(xunhutypeint)) + "");    // 巡护方式
        JSONObject object = new JSONObject();
        // Extra attributes go into attributeValue as a JSON string; any type other than these
        // three sends "{}".
        if (typeList.get(leixinint).equals("野生动物")) {

            object.put("slope", humanaspectlist.get(aspectint) + "");

            object.put("habitat", (habitatlist.get(habitatint)) + "");
            //性别
            object.put("gender", (animalsexlist.get(sexint)) + "");

            //世代
            object.put("age", (animalagelist.get(ageint)) + "");

            object.put("trace", (animalmarklist.get(markint)) + "");

        } else if (typeList.get(leixinint).equals("人类活动")) {
            object.put("slope", (humanaspectlist.get(aspectint)) + "");
            object.put("habitat", (habitatlist.get(habitatint)) + "");
            object.put("Humanactivities", (humanactionlist.get(actionint)) + "");
        } else if (typeList.get(leixinint).equals("野生植物")) {
            // 方位
            object.put("slope", (humanaspectlist.get(aspectint)) + "");
            // 栖息地
            object.put("habitat", (habitatlist.get(habitatint)) + "");


        }
        jsonObject.put("attributeValue", object.toString());


        jsonObject.put("patrolTime", prduration.getText().toString());
        // prtime holds "check-in time/current time", which is split into startDate and endDate.
        String time = prtime.getText() + "";
        if (!time.equals("")) {
            String[] t = time.split("/");
            jsonObject.put("startDate", t[0]);
            jsonObject.put("endDate", t[1]);
        } else {
            jsonObject.put("startDate", "");
            jsonObject.put("endDate", "");
        }

        jsonObject.put("patrolPath", getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("polygonName", ""));
        jsonObject.put("patrolPathId", getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("polygonId", "")); // 线路ID
        jsonObject.put("weather", (((EditText) findViewById(R.id.tianqi)).getText()));
        jsonObject.put("community", community_lx_mysp.getvalue());
        jsonObject.put("siteName", (((EditText) findViewById(R.id.zdname)).getText()));


        // Only the fields of the chosen type are added. interType joins the type and reason
        // spinner values with a dash, e.g. values 放牧 and 牛 give "放牧-牛".
        if (typeList.get(leixinint).equals("干扰信息")) {
            jsonObject.put("interType", (interference_lx_mysp.getvalue() + "-" + interference_yl_mysp.getvalue()));


            jsonObject.put("interStrong", interference_qd_mysp.getvalue());
            jsonObject.put("interDate", interference_tiem_mysp.getvalue());

        } else if (typeList.get(leixinint).equals("动物信息")) {
            jsonObject.put("animalName", (((EditText) findViewById(R.id.animal_name)).getText()));
            jsonObject.put("animalAdult", (((EditText) findViewById(R.id.animal_ct_num)).getText()));
            jsonObject.put("animalLarva", (((EditText) findViewById(R.id.animal_yt_num)).getText()));
            jsonObject.put("animalUnclear", (((EditText) findViewById(R.id.animal_bq_num)).getText()));
            jsonObject.put("animalAction", (interference_xw_mysp.getvalue()));
            // For "其它" (other), the free text from the animal_qt field is appended after a dash.
            if (interference_xw_mysp.getvalue().equals("其它")) {
                jsonObject.put("animalAction", interference_xw_mysp.getvalue() + "-" + ((EditText) findViewById(R.id.animal_qt)).getText());
            }

        } else if (typeList.get(leixinint).equals("植物信息")) {
            jsonObject.put("plantName", (((EditText) findViewById(R.id.interference_plant_name)).getText()));
            jsonObject.put("plantNum", (((EditText) findViewById(R.id.plant_num)).getText()));
            jsonObject.put("plantPhenology", (interference_wh_mysp.getvalue()));


        } else if (typeList.get(leixinint).equals("火险隐患")) {
            jsonObject.put("fireHazard", (fire_insurance_mysp.getvalue()));
        }

        // mData carries a single event object.
        mData.add(jsonObject);


    }

    /**
     * 上传文字JSON信息
     */
    private void upLoadJSON() {
        mDialog.setMessage("正在上传巡护文字数据...");
        mDialog.show();
        NetworkUtils.saveEvent(mData, DefineDBTools.getUrl(this, "host"), MyHandler, mToken);
    }

    /**
     * FTP 上传视频 or 图片
     */
    private void upLoadVideo() {
        // Uploads the files on a new thread, one SFTP call per file, with the local path and the
        // remote name from mPhotoData at the same index. Each success records the name in
        // ImagesDBTools and posts what 10 with the running count. The end posts what 11 with the
        // successes and the total. Any exception, including a non-numeric port, posts -2 and skips
        // the remaining files.
        new Thread(new Runnable() {

            @Override
            public void run() {
                int successNum = 0;
                int countSize;
                // Same file count as in initJSON: with size 8 and number 7, the eighth entry is
                // the placeholder.
                if ((mList.size() == 8 && (number == 7))) {
                    countSize = 7;
                } else {
                    if ((mList.size() < 8)) {
                        countSize = mList.size() - 1;
                    } else {
                        countSize = mList.size();
                    }
                }
                try {

                    for (int i = 0; i < countSize; i++) {
                        String url = mList.getString(i);
                        boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw,
                                remotePath, mList.getString(i), mPhotoData.getString(i));

                        if (isUploadSuccess) {
                            successNum++;
                            File file = new File(url);
                            ImagesDBTools.addImageName(EventActivity.this, url, mPhotoData.getString(i), "event");
                            Message msg = new Message();
                            msg.what = 10;
                            msg.arg1 = successNum;
                            msg.arg2 = countSize;
                            msg.obj = mList.getString(i);
                            MyHandler.sendMessage(msg);
                        }

                    }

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
     * Back in write mode asks for confirmation before closing; in view mode it closes at once. Any
     * other key, or a key-up, returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (isWrite == 1) {
                    final View logOutView = getLayoutInflater().inflate(
                            R.layout.alert_dialog, null);
                    final Dialog dialogWindow = ViewUtils.getDialog(this, logOutView,
                            false);
                    dialogWindow.getWindow()
                            .setBackgroundDrawableResource(android.R.color.transparent);
                    TextView warringMessageTV = (TextView) logOutView
                            .findViewById(R.id.tv_warring_message);
                    logOutView.findViewById(R.id.bottom).getBackground()
                            .setAlpha(PatrolMainActivity.transparency);
                    TextView cancelTV = (TextView) logOutView
                            .findViewById(R.id.tv_cancel);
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
                } else {
                    finish();
                }
            } else {
                result = false;
            }

        } else {
            result = false;
        }
        return result;
    }

    /**
     * Branches on resultCode, not requestCode. 101 and 102 add one file, 103 removes one, 200 adds
     * one or more picked files, 301 to 303 bring back the point, line and polygon, and 304 the
     * chosen personnel. Each of these codes expects data to be non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photo_url = "";
        switch (resultCode) {
            case 101:
            case 102:
                photo_url = data.getStringExtra("path");
                // The placeholder is taken off, the file appended, and the placeholder put back
                // only while under eight entries, so it stays last and disappears at the eighth
                // file.
                mList.remove("addPic");
                mList.add(photo_url);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number = number + 1;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:
                photo_url = data.getStringExtra("path");
                // Removes the returned path, then re-adds the placeholder if the list is below
                // eight; e.g. eight files become seven files plus the placeholder.
                for (int i = 0; i < mList.size(); i++) {
                    if (photo_url.equals(mList.get(i))) {
                        mList.remove(photo_url);
                    }
                }
                number = number - 1;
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
                // A comma means several paths in one string. Each piece has its brackets and every
                // space removed, e.g. "[a.jpg, b.jpg]" gives "a.jpg" and "b.jpg", and number grows
                // by the count of pieces.
                if (photo_url != null & photo_url.contains(",")) {
                    String[] imgs = photo_url.split(",");
                    number = number + imgs.length;
                    for (int i = 0; i < imgs.length; i++) {
                        photo_url = imgs[i];
                        if (photo_url.contains("/ /")) {
                            photo_url = photo_url.replace("/ /", "/");
                        }
                        if (photo_url.contains(" ")) {
                            photo_url = photo_url.replace(" ", "");

                        }
                        if (photo_url.contains("/ ")) {
                            photo_url = photo_url.replace("/ ", "");
                        }
                        if (photo_url.contains("[")) {
                            photo_url = photo_url.replace("[", "");
                        }
                        if (photo_url.contains("]")) {
                            photo_url = photo_url.replace("]", "");
                        }
                        mList.remove("addPic");
                        mList.add(photo_url);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
                    photo_url = data.getStringExtra("photo");
                    number = number + 1;
                    if (photo_url.contains("[")) {
                        photo_url = photo_url.replace("[", "");
                    }
                    if (photo_url.contains("]")) {
                        photo_url = photo_url.replace("]", "");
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
            case 301:
                mLongitude = data.getDoubleExtra("longitude", 0);
                mLatitude = data.getDoubleExtra("latitude", 0);
                mAltitude = data.getDoubleExtra("altitude", 0);
                tv_location.setText(df.format(mLongitude) + "/" + df.format(mLatitude));
                break;
            case 302:
                mLineCollectionPoint = JSON
                        .parseArray(data.getStringExtra("lineGps"));

                // Without a meter extra, the previous length is kept. Rounding goes through df2;
                // if parsing its text fails, the catch keeps the unrounded value, as it also does
                // for the area and perimeter below.
                meter = data.getDoubleExtra("meter", meter);
                try {
                    meter = Double.valueOf(df2.format(meter));
                } catch (Exception e) {
                }
                tv_line_acquisition.setText("长度：" + meter + "m");
                break;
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
            case 304:
                // Replaces the whole selection with the picker's result rather than merging it
                // with the old one.
                mEventPersonnelList = JSON.parseArray(data.getStringExtra("json"));
                changedEventPersonnel();
                break;
        }
    }

    /**
     * 更换事件处理人员 Id 值、名称
     */
    private void changedEventPersonnel() {
        mEventPersonnelIdList.clear();
        String name = "";
        for (int i = 0; i < mEventPersonnelList.size(); i++) {
            JSONObject newJsonObject = (JSONObject) mEventPersonnelList.get(i);
            if (newJsonObject.getString("type").equals("user")) {
                //获取上下级事件处理人员id
                mEventPersonnelIdList.add(newJsonObject.get("id"));
                if (!TextUtils.isEmpty(name)) {
                    name = name + "，" + newJsonObject.get("name");
                } else
                    name = name + newJsonObject.get("name");
            }
        }
        tv_event_user_tree.setText(name);

        // 设置 下发 事件提交人员
        tv_event_user_process_tree.setText(name);
    }

    /**
     * 获取当前位置
     */
    private void getLocation() {
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        mAltitude = GPSService.maltitude;
        address = "";
        if ((GPSService.mlongitude == 0 && GPSService.mlatitude == 0)) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
            mAltitude = LHLocationServices.maltitude;
            address = "";
        }
    }

    /**
     * 初始化提示框
     */
    private void initDialog() {
        View SyenView = getLayoutInflater().inflate(R.layout.widget_dialog_syn,
                null);
        mSyenDialog = ViewUtils.getDialog(this, SyenView, false);
        mSyenDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        mSyenMessage = (TextView) mSyenDialog
                .findViewById(R.id.tv_title);
        mSyenDialog.findViewById(R.id.tv_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSyenDialog.dismiss();
                        finish();
                    }
                });
        mSyenOk = (TextView) mSyenDialog.findViewById(R.id.tv_ok);
        mSyenOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSyenDialog.dismiss();
                finish();
            }
        });


    }

    /**
     * Binds the check-in and attribute views and starts the check-in timer. It runs last in
     * initFindView, so these views are already bound when isUp or the type listener reads them.
     */
    private void initnewview() {
        prname = (TextView) findViewById(R.id.prname);
        prname.setText(getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("name", ""));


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
        prroute = (TextView) findViewById(R.id.prroute);
        // An empty route name means no check-in: the toast warns now, and isUp refuses submission
        // later.
        prroute.setText(getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("polygonName", ""));
        if (TextUtils.isEmpty(getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("polygonName", ""))) {
            Toast.makeText(this, "提示:请先签到巡护,才能提交事件", Toast.LENGTH_SHORT).show();
        }
        timer = new Timer();
        prtime = (TextView) findViewById(R.id.prtime);
        prduration = (TextView) findViewById(R.id.prduration);


        // Each second this shows "check-in time/current time" and the elapsed time. The elapsed
        // value is now minus check-in, both parsed as HH:mm:ss, plus the local start of 1970, so
        // formatting it as a clock gives the span: check-in 08:00:00 and now 09:30:15 give
        // "01:30:15".
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                nowDate = nowDate + 1000;
                final String date = timeFormat.format(nowDate);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        prtime.setText(getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("polygonIdtimes", "") + "/" + date);
                        try {
                            lDate = timeFormat.parse(date).getTime() - timeFormat.parse(getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("polygonIdtimes", "")).getTime() + yFormat.parse("1970").getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        prduration.setText(timeFormat.format(lDate));
                    }
                });
            }
        }, 0, 1000);
        //初始化 性别/世代/痕迹/栖息地/方位/活动
        marksp = (MySpinner) findViewById(R.id.marksp);
        agesp = (MySpinner) findViewById(R.id.agesp);
        sexsp = (MySpinner) findViewById(R.id.sexsp);
        habitatsp = (MySpinner) findViewById(R.id.habitatsp);
        aspectsp = (MySpinner) findViewById(R.id.aspectsp);
        actionsp = (MySpinner) findViewById(R.id.actionsp);
        interference_lx_mysp = (MySpinner) findViewById(R.id.interference_lx_mysp);
        interference_yl_mysp = (MySpinner) findViewById(R.id.interference_yl_mysp);
        interference_qd_mysp = (MySpinner) findViewById(R.id.interference_qd_mysp);
        interference_tiem_mysp = (MySpinner) findViewById(R.id.interference_tiem_mysp);
        interference_xw_mysp = (MySpinner) findViewById(R.id.interference_xw_mysp);
        interference_wh_mysp = (MySpinner) findViewById(R.id.interference_wh_mysp);
        fire_insurance_mysp = (MySpinner) findViewById(R.id.fire_insurance_mysp);
        community_lx_mysp = (MySpinner) findViewById(R.id.community_lx_mysp);
        initSp();

    }

    /**
     * Fills the option lists and spinners for the animal, habitat, interference, plant,
     * fire-hazard and community fields. Index listeners store the choice in the int fields that
     * initJSON reads; the other spinners are read with getvalue() at submit time.
     */
    private void initSp() {
        JSONObject object = new JSONObject();
        object.put("放牧", "牛,羊,马,其它");
        array.add(object);
        JSONObject object1 = new JSONObject();
        object1.put("采集", "菌类,药材,其它");
        array.add(object1);
        JSONObject object2 = new JSONObject();
        object2.put("采伐", "木材,薪材,其它");
        array.add(object2);
        JSONObject object3 = new JSONObject();
        object3.put("盗猎", "铁丝扣,线扣,枪械,其它");
        array.add(object3);
        JSONObject object4 = new JSONObject();
        object4.put("毁林开荒", "毁林开荒");
        array.add(object4);
        JSONObject object5 = new JSONObject();
        object5.put("蚕食林地", "蚕食林地");
        array.add(object5);
        JSONObject object6 = new JSONObject();
        object6.put("旅游", "生态旅游,探险,科研,其它");
        array.add(object6);
        JSONObject object7 = new JSONObject();
        object7.put("建设", "建设");
        array.add(object7);
        JSONObject object8 = new JSONObject();
        object8.put("灾害", "火灾,病害,虫害");
        array.add(object8);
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
        animalmarklist.add("啃啮物");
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
        habitatlist.add("泥泞");
        habitatlist.add("其他");
        habitatsp.setData(habitatlist);
        habitatsp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                habitatint = position;
            }
        });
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
        interference_lx_mysp.setData(interference_lx_myspList);
        // Changing the interference type rebuilds the reason spinner from array. Only the object
        // that has the type as its key yields a value, so if no key matches, data stays "" and the
        // reason list holds one empty entry.
        interference_lx_mysp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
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
                interference_yl_myspList = new ArrayList<String>();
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
        // Initial reasons for the first type, using the same lookup as the listener, e.g. "放牧"
        // gives 牛, 羊, 马 and 其它.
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
        interference_yl_myspList = new ArrayList<String>();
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
                // The free-text row appears only for "其它", matching the dash-joined value built in
                // initJSON.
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
//火险隐患
        fire_insurance_myspList = new ArrayList<>();
        fire_insurance_myspList.add("雷电天气引起");
        fire_insurance_myspList.add("工程建设引起");
        fire_insurance_myspList.add("输电线路引起");
        fire_insurance_myspList.add("采伐采集人员引起");
        fire_insurance_myspList.add("放牧人员引起");
        fire_insurance_myspList.add("烧香祭祖人员引起");
        fire_insurance_myspList.add("其他");
        fire_insurance_mysp.setData(fire_insurance_myspList);
        fire_insurance_mysp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });
//社区类型
        community_lx_myspList = new ArrayList<>();
        community_lx_myspList.add("落叶阔叶林");
        community_lx_myspList.add("针阔混交林");
        community_lx_myspList.add("灌丛");
        community_lx_myspList.add("草丛（草甸）");
        community_lx_myspList.add("湿地");
        community_lx_myspList.add("其它");
        community_lx_mysp.setData(community_lx_myspList);
        community_lx_mysp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });

    }


    /**
     * Runs on the main thread. what 1 is the superior/subordinate tree, 13 a saved event, 14 a
     * handled process action, 11 and -2 the end of the file upload, and -1 a failure whose text
     * is in msg.obj.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 展示上级
                    JSONObject mData = (JSONObject) msg.obj;
                    // superior is kept for later requests, because initJSON and eventHandle send
                    // its id.
                    superior = JSON.parseObject(mData.getString("superior"));
                    JSONArray subordinate = JSON.parseArray(mData.getString("subordinate"));
                    // An empty superior forces lower-send and disables both upward paths; an empty
                    // subordinate list forces commit and disables both downward paths. setChecked
                    // runs the initRadio listener, so isCommitOrLowerSend follows the forced
                    // choice.
                    if (superior.size() < 1) {
                        rb_lower_send.setChecked(true);

                        // 关闭上报功能
                        rb_commit.setVisibility(View.GONE);
                        rb_commit.setEnabled(false);
                        rb_up_event.setEnabled(false);
                    } else {
                        tv_event_user.setText(superior.getString("name"));
                        tv_event_process_user.setText(superior.getString("name"));
                    }

                    if (subordinate.size() < 1) {
                        rb_commit.setChecked(true);

                        // 关闭下发功能
                        rb_lower_send.setVisibility(View.GONE);
                        rb_lower_send.setEnabled(false);
                        rb_down_event.setEnabled(false);
                    }
                    break;
                case 13:
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    // Tells the socket session to refresh with code 110; a failed write is ignored
                    // and does not stop the upload.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", 110);// socket返回码
                    jsonObject.put("isRefresh", 1);
                    try {
                        SocketService.session.write(jsonObject.toJSONString());
                    } catch (Exception e) {
                    }
                    // With media, the SFTP upload starts on its own thread; without media, the
                    // history list is told to refresh with message 40.
                    if (mList.size() > 1) {
                        upLoadVideo();
                    } else {
                        if (ShowHistoryFragment.mHandler != null) {
                            ShowHistoryFragment.mHandler.sendEmptyMessage(40);
                        }
                        Toast.makeText(EventActivity.this, "上传完成", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    Toast.makeText(EventActivity.this, "提交成功!", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // The upload ends after the screen has closed; a failed one is still shown.
                case 11:
                    // arg1 is the success count and arg2 the total, so a single failed file is
                    // enough to show the toast.
                    if (msg.arg1 != msg.arg2) {
                        Toast.makeText(EventActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case -2:
                    Toast.makeText(EventActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    break;
                case 14:
                    Toast.makeText(EventActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    // The history list is told to refresh with message 41 before the screen
                    // closes.
                    if (ShowHistoryFragment.mHandler != null) {
                        ShowHistoryFragment.mHandler.sendEmptyMessage(41);
                    }
                    finish();
                    break;
                case -1:
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    // msg.obj must carry the error text to show.
                    Toast.makeText(EventActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    }
}
