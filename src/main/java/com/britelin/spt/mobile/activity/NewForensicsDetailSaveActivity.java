/*
 * Drives one inspection task from display to submission. initView parses the task JSON from the
 * "json" extra into mData, and nearly every later step reads it, so onCreate runs initView before
 * initRecycler1, changedMenuBtn and customizeView. customizeView turns the task's question array
 * into input rows whose answers live in the shared list date. Evidence photos collect in
 * mPhotoList1, shown with a trailing "addPic" tile, and their per-photo metadata sits in
 * mPhotoData, matched by path. Submitting checks the signature, the notes and the photos, pushes
 * files over SFTP on background threads and sends the form through NetworkUtils, while the
 * local-save button writes everything to a TemporaryAssignment row that initView and customizeView
 * restore next time. Replies and edits come back to MyHandler as message codes, and code 888 sets
 * the flag that makes the back key ask before leaving.
 */
package com.britelin.spt.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.baidu.mapapi.map.MyLocationData;
import com.squareup.picasso.Picasso;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.adapter.EventDetailAdapter;
import com.britelin.spt.mobile.adapter.ForensicsDetailAdapter;
import com.britelin.spt.mobile.adapter.PopwindowListAdapter;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.dialog.SignatureDialog;
import com.britelin.spt.mobile.entity.Forensics;
import com.britelin.spt.mobile.entity.Point;
import com.britelin.spt.mobile.entity.TemporaryAssignment;
import com.britelin.spt.mobile.fragment.TemporaryAssignmentFragment;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.GPSUtils;
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.litepal.crud.DataSupport;

/**
 * The submit, clear, local-save and location views send their clicks to this class's own onClick,
 * registered in setOnClick; other widgets get anonymous listeners inside initView and
 * customizeView.
 */
public class NewForensicsDetailSaveActivity extends Activity implements View.OnClickListener{
    /**
     * 显示经度
     */
    public static double mlongitude=0;
    /**
     * 显示纬度
     */
    public static double mlatitude=0;
    /**
     * 海拔
     */
    public static double maltitude=0;
    /**
     * SFTP connection settings filled by initFTP; remotePath also prefixes every remote name that
     * combinationImg and SaveData build, so the directory used for upload and the names sent in
     * the request agree.
     */
    private String host;
    private String port;
    private String ftpName;
    private String psw;
    private String remotePath;
    /**
     * 任务内容
     */
    private JSONObject jsonObject = null;
    /**
     * 集镇取证
     */
    private LinearLayout activity_forensics_detail_save_sjqz_layout;
    /**
     * 取证说明
     */
    private LinearLayout activity_forensics_detail_save_qzsm_layout;
    /**
     * 界址点位置
     */
    private LinearLayout activity_forensics_detail_save_location_layout;
    /**
     * 现场取证
     */
    private LinearLayout activity_forensics_detail_save_save_layout;
    /**
     * 任务状态
     */
    private String zt;
    /**
     * Key of the Forensics row that initSuperior looks up; initData sets it from the "list" extra,
     * and it stays empty until then.
     */
    private String f_id = "";
        /*
    图片1
     */
    private RecyclerView rv_image_or_video;
    /**
     * rv_image_or_video1 shows the evidence photos of mPhotoList1 and rv_image_or_video4 the
     * recorded clips of mPhotoList4; each is bound by its own initRecycler method.
     */
    private RecyclerView rv_image_or_video1;
    private RecyclerView rv_image_or_video2;
    private RecyclerView rv_image_or_video3;
    private RecyclerView rv_image_or_video4;
    /**
     * Each EventAdapter draws one JSONArray of paths or URLs; after the array changes, the code
     * calls setList and then notifyDataSetChanged so the grid redraws.
     */
    private EventAdapter mAdapter;
    private EventAdapter mAdapter1;
    private EventAdapter mAdapter2;
    private EventAdapter mAdapter3;
    private EventAdapter mAdapter4;
    /**
     * Photo lists hold file paths or URLs plus at most one "addPic" string, kept last, which the
     * adapter draws as the add tile; code removes it before appending and re-adds it while the
     * list is under its cap.
     */
    private JSONArray mPhotoList = new JSONArray();
    private int number = 0;
    /*
    图片2
     */
    private JSONArray mPhotoList1 = new JSONArray();
    /**
     * Count of photos in mPhotoList1, raised on each capture, lowered on each preview delete and
     * reset to 0 by the clear button.
     */
    private int number1 = 0;
    /**
     * Static so code outside the activity can post to it; initView replaces it with a new
     * MyHandler each time the activity is created, and every NetworkUtils call here receives it.
     */
    public static Handler mHandler;

    /**
     * 上传保存的照片信息
     */
    private List<Map> mPhotoData = new ArrayList<Map>();
    /**
     * 处理过的上传照片信息
     */
    private JSONArray mPhotoData1 = new JSONArray();

    /*
    图片3
     */
    private JSONArray mPhotoList2 = new JSONArray();
    private int number2 = 0;
    /*
    图片4
     */
    private JSONArray mPhotoList3 = new JSONArray();
    private int number3 = 0;
    /*
    视频
    */
    private JSONArray mPhotoList4 = new JSONArray();
    /**
     * Counter for clips in mPhotoList4, raised by onActivityResult when a recording or a picked
     * list lands in list 5.
     */
    private int number4 = 0;

    //多类型识别
    private int type = 0;
    //sts  oss
    private String bucketName = "";
    /**
     * OSS credentials copied out of the "identify" object by MyHandler case 1; upload passes them
     * to initializationOss for each put.
     */
    private String accessKeyId = "";
    private String accessKeySecret = "";
    private String endPoint = "";
    private String token = "";
    private String xzqdm = "";

    /**
     * PhotoPath uses it to format the current time, which date2TimeStamp parses back into whole
     * seconds for the object key.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Static, so once MyHandler case 1 sets it the flag stays true for later instances in the same
     * process.
     */
    private static boolean ossConfigLoaded = false;
    /**
     * Recreated by each showPopwindow_kkd call; the popup's OK button reads the current selection
     * from it.
     */
    private PopwindowListAdapter adapter1;
    /**
     * upload adds one map per object it sends: key, type, subtype and the local file path.
     */
    List<Map> list = new ArrayList<>();
    private GridView gridview;

    /**
     * Created by initSuperior; MyHandler dismisses it on any incoming message, whatever its code.
     */
    private ProgressDialog mDialog;
    public TextView mTitleTV, mMenuTwoTV,mMenuOneTV;
    private TextView activity_forensics_detail_save_location;
    private TextView activity_forensics_detail_save_tbbh;
    private TextView activity_forensics_detail_save_xmc;
    private TextView activity_forensics_detail_save_area;
    private TextView activity_forensics_detail_save_wgbh;
    private TextView activity_forensics_detail_save_instructions;
    private EditText activity_forensics_detail_save_qz_instructions;
    /**
     * Entries are "lon/lat" strings with six decimals, or "无" for a point without a longitude,
     * built in initView from the task's coordinate array; the camera distance check and the
     * navigation button split the chosen entry on "/".
     */
    private MySpinner location_sp;
    private ForensicsDetailAdapter adapter;
    private ImageView activity_forensics_detail_save_yxjt;
    private String userId;
    private Button activity_forensics_detail_save_remove;
    private Button activity_forensics_detail_save_submit;
    private Button activity_forensics_detail_save_submit_lx;
    private RadioGroup radiogroup1;
    private String thirdUserId;
    private String mToken;
    /**
     * Task JSON parsed in initView from the "json" extra; customizeView, initRecycler1, submit,
     * local save and the handler all read it, so nothing may use it before initView runs.
     */
    private JSONObject mData;
    /**
     * initSuperior compares it with "在线" to decide whether OSS settings are fetched.
     */
    private String login_status;
    private GridView gridView;
    private GridViewAdapter gridViewAdapter;
    /**
     * Bound to mEventDetailData, which starts empty; isClose is 1 only for task type "5".
     */
    private EventDetailAdapter mAdapters;
    private JSONArray mEventDetailData = new JSONArray();
    private RecyclerView rv_event_process;
    private ListView listview;
    private RecyclerView listview_ry;
    private View contentView1;
    private PopupWindow popupWindow1;
    /**
     * Latest location from MyHandler case 99; stored in hashmap against each photo added while it
     * is set.
     */
    private MyLocationData locData = null;
    /**
     * 手写签名图片路径
     */
    private String signaturepath = "";

    /**
     * The remote directory is read under the key "radius". The user id and token read here are
     * read again from the same preferences by initView.
     */
    private void initFTP(){
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "radius");
        // The user_info preferences supply the user id used in every database query and request,
        // and the token sent with network calls.
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id", "");// 获取用户ID
        mToken = preferences.getString("token","");
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forensics_detail_save_new);
        // Status bar colour is set first; showTooBar then adds the translucent status flag on
        // KitKat and later.
        StatusBarUtils.setWindowStatusBarColor(this, R.color.shallow_green3);
        showTooBar();
        // 请求权限
        getPermissions();
        // initFTP comes first so the SFTP settings and user id are ready before any listener can
        // start an upload.
        initFTP();
        // initView must run before the calls below: it parses mData, finds the views they use,
        // such as rv_image_or_video1 and mTitleTV, and creates mHandler, which the text watchers
        // post to.
        initView();
        // Runs after initView so photos restored from a draft or from the server's imgUrl are
        // already in mPhotoList1 when the "addPic" tile is appended.
        initRecycler1();
        changedMenuBtn();
        setOnClick();
        // Builds the question rows last; each row's saved text is set before its watcher is
        // attached, so restoring answers does not mark the form modified.
        customizeView();//自定义界面......

        // Seeds the static coordinates used by the distance and polygon checks when the add tile
        // is tapped.
        getGPS();
    }

    /*
    自定义界面
     */
    List<Map<String, String>> date = new ArrayList<>();
    /**
     * A local draft for this task and user wins over the task's own "question" field, so saved
     * answers reappear. Each question becomes a map in date and one row under MyTable: a spinner
     * for input types "0" and "2", a tap-to-choose text for "1", and a free-text box for any other
     * type.
     */
    private void customizeView() {
        JSONArray array = new JSONArray();
        List<TemporaryAssignment> assignmentList = DataSupport.where("event_id = ? and user_id = ?",  "" + mData.get("id"), userId).find(TemporaryAssignment.class);
        if (assignmentList.size()>0){
            TemporaryAssignment assignment = assignmentList.get(0);
            array = JSON.parseArray(assignment.getQuestion());
        }else {
            Log.e("question",mData.getString("question"));
            array = JSON.parseArray(mData.getString("question"));
        }
        TextView tasktitle = (TextView)this. findViewById(R.id.activity_forensics_detail_save_tasktitle);
        tasktitle.setText(mData.getString("title"));

        TextView activity_forensics_detail_save_publisher = (TextView)this. findViewById(R.id.activity_forensics_detail_save_publisher);
        activity_forensics_detail_save_publisher.setText(mData.getString("releaseUserName"));

        TextView activity_forensics_detail_save_time = (TextView)this. findViewById(R.id.activity_forensics_detail_save_time);
        activity_forensics_detail_save_time.setText(mData.getString("createDate"));
        Log.e("patrolAuditFeature",""+mData.getString("patrolAuditFeature"));
        // A missing or unparsable patrolAuditFeature throws inside this block; the exception is
        // logged and the label keeps whatever text the layout gave it.
        try {
            JSONObject object = JSON.parseObject( mData.getString("patrolAuditFeature"));
            TextView activity_forensics_detail_save_patrolAuditFeature = (TextView)this. findViewById(R.id.activity_forensics_detail_save_patrolAuditFeature);
            activity_forensics_detail_save_patrolAuditFeature.setText(object.getString("name"));
        }catch (Exception e){
            Log.e("patrolAuditFeature", "数据解析异常", e);
        }
        // Type "3" or "4" shows stationLeaderName and type "2" shows patrolPersonName; any other
        // type hides layot2, and every one of those except "5" also gets a toast asking for
        // assignment from the PC side.
        String statis = mData.getString("type");
        if (statis.equals("3") ||statis.equals("4")){
            (( TextView) findViewById(R.id.stationLeaderName)).setText( mData.getString("stationLeaderName"));
        }else if (statis.equals("2")){
            (( TextView) findViewById(R.id.stationLeaderName)).setText( mData.getString("patrolPersonName"));
        } else {
            findViewById(R.id.layot2).setVisibility(View.GONE);
            if (!statis.equals("5")){
                Toast.makeText(this,"请登录PC端下发分配任务",Toast.LENGTH_LONG).show();
            }
        }
        String isBack = mData.getString("isBack");
        Log.e("isBack",""+isBack);
        Log.e("isBack",mData.toJSONString());
        // isBack "1" shows the reason in the rejection box; "2" shows the same box relabelled
        // "通过备注" and coloured green; any other value, null included, hides it.
        if (isBack!=null&&isBack.equals("1")){
            findViewById(R.id.reject_layout).setVisibility(View.VISIBLE);
            (( TextView) findViewById(R.id.reject)).setText(mData.getString("reason"));
        }else  if (isBack!=null&&isBack.equals("2")){
            findViewById(R.id.reject_layout).setVisibility(View.VISIBLE);
            (( TextView) findViewById(R.id.reject)).setText(mData.getString("reason"));
            (( TextView) findViewById(R.id.tv)).setTextColor(getResources().getColor(R.color.green));
            (( TextView) findViewById(R.id.tv)).setText("通过备注");
            (( TextView) findViewById(R.id.reject)).setTextColor(getResources().getColor(R.color.green));
        } else {
            findViewById(R.id.reject_layout).setVisibility(View.GONE);
        }
        LinearLayout mainLinerLayout = (LinearLayout) this.findViewById(R.id.MyTable);
        WindowManager wm = this.getWindowManager();
        // Usable row width in pixels: on a 1080-pixel display, 1080 - 40 = 1040, so the label and
        // the control each get width / 2 = 520.
        int width = wm.getDefaultDisplay().getWidth() - 20 * 2;
        for (int i=0 ;i < array.size(); i++){
            JSONObject object1 = array.getJSONObject(i);
            // The map goes into date before any row is skipped, so date.get(i) belongs to question
            // i even when an empty option list stops its row from being built.
            Map<String, String> map = new HashMap<>();
            map.put("title",object1.getString("title"));
            map.put("envId",object1.getString("envId"));
            map.put("value",object1.getString("value"));
            map.put("intputType",object1.getString("intputType"));
            map.put("enValueList",object1.getString("enValueList"));
            date.add(map);
            TextView textview = new TextView(this);
            textview.setTextColor(getResources().getColor(R.color.text_color_grey));
            textview.setTextSize(14);
            textview.setPadding(15,15,0,15);
            textview.setText(""+object1.get("title"));
            // Captured by the listeners below so each writes its answer back into its own entry of
            // date.
            final int cout = i;
            // Input types "0" and "2" become a label and a spinner side by side.
            if ( object1.getString("intputType").equals("0")|| object1.getString("intputType").equals("2")){
                LinearLayout linerLayout = new LinearLayout(this);
                // Two half-width cells of weight 1 and height 80 px share the row.
                LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(width / 2, 80,1);
                String inputValue = object1.getString("enValueList");
                // An empty option list skips only this question's row; later rows are still built.
                if (inputValue.equals("")){
                    continue;
                }
                // Option values are joined with commas and split again:
                // [{"value":"A"},{"value":"B"}] gives "A,B" and then the items ["A","B"].
                JSONArray array1 = JSON.parseArray(inputValue);
                String value = "";
                for (int j = 0; j < array1.size(); j ++ ){
                    JSONObject object2 = array1.getJSONObject(j);
                    String name  = object2.getString("value");
                    if (value.equals("")){
                        value = name;
                    }else {
                        value += (","+name);
                    }
                }
                String[] items = new String[]{};
                if (!value.equals("")){
                    items  = value.split(",");
                }

                List typeList = new ArrayList();
                for (int j = 0; j < items.length; j ++ ){
                    typeList.add(items[j]);
                }
                // With no option text there is nothing to choose, so the row is skipped and its
                // entry in date keeps the value it came with.
                if (typeList.isEmpty()){
                    continue;
                }

                // The spinner starts on its first item, so that item's value is written into date
                // as the default answer before any selection.
                String info = ""+typeList.get(0);
                JSONArray ar = JSON.parseArray(date.get(cout).get("enValueList")+"");
                for (int j = 0; j < ar.size(); j ++ ){
                    JSONObject valueObj = ar.getJSONObject(j);
                    if (valueObj.getString("value").equals(info)){
                        date.get(cout).put("value",valueObj.getString("value"));
                    }

                }
                // Each row inflates its own activity_spinner layout, so no two rows share a
                // spinner view.
                View spinner_layout  =   getLayoutInflater().inflate(R.layout.activity_spinner, null);
                MySpinner mySpinner = (MySpinner) spinner_layout.findViewById(R.id.patrolrecordwaysp);
                mySpinner.setData(typeList);
                // On a selection, the matching option's value goes into date and 888 marks the
                // form modified.
                mySpinner.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected( int pos) {
                        String info = ""+typeList.get(pos);
                        JSONArray array = (JSON.parseArray(date.get(cout).get("enValueList")+""));
                        for (int j = 0; j < array.size(); j ++ ){
                            JSONObject object = array.getJSONObject(j);
                            if (object.getString("value").equals(info)){
                                date.get(cout).put("value",object.getString("value"));
                                mHandler.sendEmptyMessage(888);
                            }
                        }
                    }
                });
                // A saved answer, from the draft or the server, moves the spinner to that text; an
                // empty value leaves the first item selected.
                String chenkvalue = object1.getString("value");
                if (!chenkvalue.equals("")){
                    mySpinner.setSelectionbyString(chenkvalue);
                }

                linerLayout.addView(textview,pa);
                linerLayout.addView(spinner_layout,pa);

                // The 80-pixel row plus a 1-pixel divider sit in a vertical wrapper 85 pixels
                // high.
                LinearLayout linerLayout1 = new LinearLayout(this);
                linerLayout1.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams pa1 = new LinearLayout.LayoutParams(width, 80);
                linerLayout1.addView(linerLayout,pa1);
                View view = new View(this);
                view.setBackgroundResource(R.color.fade_grey);
                LinearLayout.LayoutParams pa2 = new LinearLayout.LayoutParams(width, 1);
                linerLayout1.addView(view,pa2);
                LinearLayout.LayoutParams pa3 = new LinearLayout.LayoutParams(width, 85);
                mainLinerLayout.addView(linerLayout1,pa3);

            }else if (object1.getString("intputType").equals("1")){

                // Input type "1": a right-aligned text that cannot be typed into; tapping opens
                // the option popup, and its text is the answer.
                final TextView editText = new TextView(this);
                editText.setTextSize(14);
                editText.setGravity(Gravity.RIGHT);
                editText.setHintTextColor(getResources().getColor(R.color.fade_grey));
                editText.setBackground(null);
                SpannableString ss = new SpannableString("点击选择");
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
                ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                editText.setHint(ss);
                editText.setPadding(15,15,15,15);
                editText.setTextColor(getResources().getColor(R.color.black));
                // The saved answer is shown before the watcher is attached, so restoring it does
                // not post 888.
                String chenkvalue =object1.getString("value");
                if (!chenkvalue.equals("")){
                    editText.setText(""+chenkvalue);
                }
                // Any text change, including the one made by the popup's OK button, copies the
                // text into date and marks the form modified.
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        date.get(cout).put("value",editText.getText().toString());
                        mHandler.sendEmptyMessage(888);
                    }
                });
                // The popup's options come from this question's own enValueList.
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPopwindow_kkd(editText,object1.getString("enValueList"));
                    }
                });

                LinearLayout linerLayout = new LinearLayout(this);
                LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(width / 2, 80,1);
                linerLayout.addView(textview,pa);
                linerLayout.addView(editText,pa);
                LinearLayout linerLayout1 = new LinearLayout(this);
                linerLayout1.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams pa1 = new LinearLayout.LayoutParams(width, 80);
                linerLayout1.addView(linerLayout,pa1);
                View view = new View(this);
                view.setBackgroundResource(R.color.fade_grey);
                LinearLayout.LayoutParams pa2 = new LinearLayout.LayoutParams(width, 1);
                linerLayout1.addView(view,pa2);
                LinearLayout.LayoutParams pa3 = new LinearLayout.LayoutParams(width, 85);
                mainLinerLayout.addView(linerLayout1,pa3);
            }else {
                // All other input types get free text: the title row above and the edit box below
                // at full width.
                final EditText editText = new EditText(this);
                editText.setTextSize(14);
                editText.setGravity(Gravity.LEFT);
                editText.setHintTextColor(getResources().getColor(R.color.black));
                editText.setBackground(getResources().getDrawable(R.drawable.bg_spinner_grey));
                editText.setPadding(15,15,15,15);
                SpannableString ss = new SpannableString("请输入");
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
                ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                editText.setHint(ss);
                editText.setPadding(15,15,15,15);
                editText.setTextColor(getResources().getColor(R.color.black));
                // Same order as above: the saved text is set first and the watcher after, so only
                // user edits mark the form modified.
                String chenkvalue =object1.getString("value");
                if (!chenkvalue.equals("")){
                    editText.setText(""+chenkvalue);
                }
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        date.get(cout).put("value",editText.getText().toString());
                        mHandler.sendEmptyMessage(888);
                    }
                });


                LinearLayout linerLayout = new LinearLayout(this);
                LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(width, 80,1);
                linerLayout.addView(textview,pa);

                LinearLayout linerLayout1 = new LinearLayout(this);
                linerLayout1.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams pa1 = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                linerLayout1.addView(linerLayout,pa1);
                View view = new View(this);
                view.setBackgroundResource(R.color.fade_grey);
                LinearLayout.LayoutParams pa2 = new LinearLayout.LayoutParams(width, 1);
                linerLayout1.addView(view,pa2);
                // Weight 1 and wrap-content height let the box grow with its text.
                LinearLayout.LayoutParams editText_pa = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT,1);
                linerLayout1.addView(editText,editText_pa);

                LinearLayout.LayoutParams pa3 = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                mainLinerLayout.addView(linerLayout1,pa3);

            }

        }
    }
    /**
     * 弹出选项列表
     */
    private void showPopwindow_kkd(final TextView textView, String enValueList) {
// 利用layoutInflater获得View
        contentView1 = LayoutInflater.from(this).inflate(R.layout.pop_new_kkd, null);
        // A new popup and adapter are built on every tap; being focusable with a background
        // drawable set, a touch outside dismisses it.
        popupWindow1 = new PopupWindow(contentView1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow1.setFocusable(true);
        popupWindow1.setBackgroundDrawable(new BitmapDrawable());
        popupWindow1.setOutsideTouchable(true);
        popupWindow1.setTouchable(true);
        popupWindow1.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Hides the layout's "layout" section so only the list and its buttons show.
        contentView1. findViewById(R.id.layout).setVisibility(View.GONE);
        listview_ry = (RecyclerView) contentView1.findViewById(R.id.listview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(OrientationHelper.VERTICAL);
        listview_ry.setLayoutManager(manager);
        // Each option from enValueList becomes a {name, id} object, with name taken from "value",
        // as PopwindowListAdapter expects.
        final JSONArray array = new JSONArray();
        JSONArray arrays = JSON.parseArray(enValueList);
        for (int i =0 ; i < arrays.size();i ++) {
            JSONObject object = JSON.parseObject(arrays.getString(i));
            JSONObject o = new JSONObject();
            o.put("name",object.getString("value"));
            o.put("id",object.getString("id"));
            array.add(o);
        }
        adapter1 =  new PopwindowListAdapter(this, array);
        listview_ry.setAdapter(adapter1);
        // Item taps only log; the chosen value is read from the adapter when OK is pressed.
        adapter1.setOnCheckedChangeListener(new PopwindowListAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                Log.e("lh4","11");
                array.getJSONObject(position).getString("id");

            }
        });
        contentView1. findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow1 != null && popupWindow1.isShowing()) {
                    popupWindow1.dismiss();
                }
            }
        });
        // OK dismisses the popup first, then applies the selection.
        contentView1. findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow1 != null && popupWindow1.isShowing()) {
                    popupWindow1.dismiss();
                }
                // An empty string means nothing was picked: a toast shows and the field keeps its
                // text. Otherwise setText fires the field's watcher, which stores the answer in
                // date and posts 888.
                String value =adapter1.returnSelectionResults_new();
                if (value.equals("")){
                    Toast.makeText(NewForensicsDetailSaveActivity.this, "请选择", Toast.LENGTH_SHORT).show();
                }else {
                    textView.setText(value);
                }

            }
        });
        // 显示PopupWindow
        popupWindow1.showAtLocation(contentView1, Gravity.BOTTOM, 0, 0);
    }



    /**
     * 设置状态栏透明
     */
    private void showTooBar(){
        Window window = getWindow();
        // From KitKat on, the status bar is drawn translucent over the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }
    /**
     * 请求权限
     */
    private void getPermissions(){
        // Below API 23 permissions come with the install, so nothing is asked. If any of the three
        // is missing, all three are requested together with code 10000; the request is
        // asynchronous and onCreate carries on at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    ||ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    ||ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.RECORD_AUDIO,android.Manifest.permission.CAMERA
                }, 10000);
            }
        }
    }


    /**
     * 检查摄像头权限
     */
    private boolean checkCAMERA() {
        // Checks the camera permission alone, at the moment the add tile is tapped.
        String permission = "android.permission.CAMERA";
        int res = this.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED );
    }
    private void initRecycler1() {
        // Of the values tested here, only "4" starts the grid with an add tile, so only then can
        // new photos be taken; "1", "2", "3" and "100" hide the photo description instead.
        String showButton = mData.getString("showButton");
        if (showButton.equals("2") ||showButton.equals("3")){
            ((TextView)findViewById(R.id.photo_description)).setVisibility(View.GONE);
        }else if (showButton.equals("4")){
            mPhotoList1.add("addPic");
        }else if (showButton.equals("1")||showButton.equals("100")){
            ((TextView)findViewById(R.id.photo_description)).setVisibility(View.GONE);
        }

        // The adapter is given the mPhotoList1 array itself, so in-place edits show after
        // notifyDataSetChanged.
        mAdapter1 = new EventAdapter(this, mPhotoList1);
        rv_image_or_video1.setAdapter(mAdapter1);
        mAdapter1.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // Marks list 2, which is mPhotoList1, as the target, so a result with code 200
                // lands in mPhotoList1 and number1.
                type = 2;
                //添加图片
                if (mPhotoList1.get(position).equals("addPic")){
                    //拍照并且记录位置信息
                    String type = getIntent().getStringExtra("type");
                    // Intent "type" "0" checks the distance to the selected boundary point; any
                    // other type checks that the current position lies inside the pointList
                    // polygon.
                    if (type.equals("0")) {
                        String lonlat = location_sp.getvalue();
                        if (!lonlat.equals("无")){
                            // The entry "113.123456/23.654321" gives lon 113.123456 from
                            // address[0] and lat 23.654321 from address[1].
                            String address [] = lonlat.split("/");
                            double lat = Double.parseDouble(address[1]);
                            double lon = Double.parseDouble(address[0]);
                            // More than 500 blocks the photo, and the toast reports the distance
                            // in metres. Selecting "无" skips the check.
                            double distance = GPSUtils.DistanceOfTwoPoints(mlatitude,mlongitude,lat,lon);
                            if (distance > 500d) {
                                Toast.makeText(NewForensicsDetailSaveActivity.this, "距离任务点" + distance + "米,无法拍摄取证", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    } else {
                        // X holds longitude and Y latitude, the same layout showListLat gives the
                        // polygon points.
                        Point point = new Point();
                        point.setX(mlongitude);
                        point.setY(mlatitude);
                        // With no polygon points there is nothing to test against, so photos are
                        // refused.
                        if (pointList.size() <= 0) {
                            Toast.makeText(NewForensicsDetailSaveActivity.this, "取证区域数据异常,不能取证拍照", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            if (!PtInPolygon(point,pointList)){
                                Toast.makeText(NewForensicsDetailSaveActivity.this, "当前位置不在取证区域内,不能取证拍照", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    // Checked at tap time because the user may have refused the request made in
                    // onCreate.
                    if (!checkCAMERA()) {
                        Toast.makeText(NewForensicsDetailSaveActivity.this, "请打开摄像头和拍摄权限", Toast.LENGTH_SHORT).show();
                    } else {
                        // The camera screen reports back with result code 101 and the file in the
                        // "path" extra, handled by the result-code switch in onActivityResult.
                        Intent intent = new Intent(NewForensicsDetailSaveActivity.this, ForensicsCameraActivity.class);
                        startActivityForResult(intent, 101);
                    }
                }else {
                    // Tapping an existing photo opens the preview; a delete there returns result
                    // code 103 with the path, which removes it from mPhotoList1 and mPhotoData.
                    Intent intent = new Intent(NewForensicsDetailSaveActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mPhotoList1.get(position).toString());
                    intent.putExtra("isDelete",1);
                    startActivityForResult(intent,103);
                }
            }
        });
        // Four tiles per row.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        rv_image_or_video1.setLayoutManager(manager);
    }

    private void initRecycler4() {
        // The video list starts with the add tile alone.
        mPhotoList4.add("addPic");
        mAdapter4 = new EventAdapter(this, mPhotoList4);
        rv_image_or_video4.setAdapter(mAdapter4);
        mAdapter4.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // Marks list 5 as the target for results with code 200.
                type = 5;
                if (mPhotoList4.get(position).equals("addPic")){
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);//启动视频录制的 Intent
                    try {
                        // A null file sets fileUri to null, and onActivityResult then drops the
                        // recording; an IOException is printed and leaves fileUri as it was.
                        File mediaFile = createMediaFile();
                        fileUri = mediaFile == null ? null : Uri.fromFile(mediaFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(NewForensicsDetailSaveActivity.this, "视频录制时间15秒", Toast.LENGTH_SHORT).show();
                    // The recorder writes into fileUri; quality 1 asks for high quality and the
                    // limit is 15 seconds.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,fileUri);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//视频清晰度
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);//限制时长
                    // Handled under request code 104 in onActivityResult.
                    startActivityForResult(intent, 104);
                }else {
                    Intent intent = new Intent(NewForensicsDetailSaveActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mPhotoList4.get(position).toString());
                    intent.putExtra("isDelete",1);
                    startActivityForResult(intent,103);
                }
            }
        });
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        rv_image_or_video4.setLayoutManager(manager);
    }
    //判断SD卡是否存在
    public static boolean checkSDCardAvaliable(){
        // Any storage state except MEDIA_REMOVED counts as available, so unmounted or shared
        // storage also passes.
        return !Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState());
    }
    /**
     * 创建拍摄视频返回路径
     */
    private File createMediaFile () throws IOException {
        // Stays null, and is returned as null, when storage is reported removed or the directory
        // cannot be created.
        File mediaFile = null;
        if (checkSDCardAvaliable()) {
            File mediaStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),"CameraDemo");
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d("---", "failed to create directory");
                    return null;
                }
            }
            // Names are VID_ plus yyyyMMdd_HHmmss plus .mp4, so two recordings within one second
            // get the same file.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "VID_" + timeStamp;
            String surfix = ".mp4";

            mediaFile = new File(mediaStorageDir + File.separator + imageFileName + surfix);

        }
        return mediaFile;
    }

    private void initSuperior() {
        // When logged in online and connected, the OSS write settings are fetched on a worker
        // thread with mHandler passed along; MyHandler case 1 is where such a reply is read. With
        // no network only a toast shows; in every case the local Forensics data below is still
        // loaded.
        if (login_status.equals("在线")) {
            if (NetworkUtils.isNetworkConnected(this)){
                mDialog = new ProgressDialog(this);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setMessage("获取阿里云配置信息...");
                mDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkUtils.getApplyOSSWritePermission(DefineDBTools.getUrl(NewForensicsDetailSaveActivity.this, "host"), mHandler, mToken);
                    }
                }).start();
            }else {
                Toast.makeText(this, "无网络信号,请求阿里云信息失败", Toast.LENGTH_LONG).show();
            }
        }
        // findAll only gates the f_id lookup: with no Forensics rows at all, nothing is restored.
        List<Forensics> recordBeanList = DataSupport.findAll(Forensics.class);
        if (recordBeanList != null && recordBeanList.size() > 0) {
            List<Forensics> result = DataSupport.where("f_id = ?", String.valueOf(f_id)).find(Forensics.class);
            if (result != null && result.size() > 0) {
                Forensics forensics = result.get(0);
                activity_forensics_detail_save_qz_instructions.setText(forensics.getF_jzsm());
                if (forensics.getF_sfjz().equals("0")) {
                }
                // Media is a JSON array; each entry carries imagePast, Type and SubType, and may
                // carry Angle, Lat and Lon.
                String name = forensics.getMedia();
                if (name != null && !name.equals("")) {
                    JSONArray media = JSON.parseArray(name);
                    if (media == null || media.size() <= 0) {
                        //没有采集媒体数据
                    } else {
                        for (int i = 0; i < media.size(); i++) {
                            JSONObject map = JSON.parseObject(media.getString(i));
                            MyLocationData locData1 = null;
                            try {
                                // A location is built only when Angle, Lat and Lon are all
                                // present; otherwise null is stored against the image.
                                if (map.getFloat("Angle") != null && map.getDouble("Lat") != null && map.getDouble("Lon") != null){
                                    locData1 = new MyLocationData.Builder()//
                                            .accuracy(0f)//
                                            .direction(map.getFloat("Angle"))//
                                            .latitude(map.getDouble("Lat"))//
                                            .longitude(map.getDouble("Lon"))
                                            .build();
                                }
                            }catch (Exception e){
                                FileUtils.printLog(new Date(System.currentTimeMillis()).toString(),"NetworkUtils","getReply","ForensicsDetailSaveActivity解析报错");
                            }
                            hashmap.put(map.get("imagePast"), locData1);
                            // Type "1" with SubType "1", "2" or "3" fills mPhotoList, mPhotoList1
                            // or mPhotoList2; Type "2" fills mPhotoList3 and Type "3" mPhotoList4.
                            if (map.getString("Type").equals("1")) {
                                if (map.getString("SubType").equals("1")) {
                                    mPhotoList.remove("addPic");
                                    mPhotoList.add(map.get("imagePast"));
                                    // Cap of 3 entries: starting empty, the first photo gives [p1,
                                    // addPic], the second [p1, p2, addPic] and the third [p1, p2,
                                    // p3] with no tile, so a fourth cannot be added from the grid.
                                    if (mPhotoList.size() < 3) {
                                        mPhotoList.add("addPic");
                                    }
                                    number += 1;
                                    mAdapter.setList(mPhotoList);
                                    mAdapter.notifyDataSetChanged();
                                } else if (map.getString("SubType").equals("2")) {
                                    mPhotoList1.remove("addPic");
                                    mPhotoList1.add(map.get("imagePast"));
                                    // mPhotoList1 keeps its add tile until the list reaches 99
                                    // entries.
                                    if (mPhotoList1.size() < 99) {
                                        mPhotoList1.add("addPic");
                                    }
                                    number1 += 1;
                                    mAdapter1.setList(mPhotoList1);
                                    mAdapter1.notifyDataSetChanged();
                                } else if (map.getString("SubType").equals("3")) {
                                    mPhotoList2.remove("addPic");
                                    mPhotoList2.add(map.get("imagePast"));
                                    if (mPhotoList2.size() < 3) {
                                        mPhotoList2.add("addPic");
                                    }
                                    number2 += 1;
                                    mAdapter2.setList(mPhotoList2);
                                    mAdapter2.notifyDataSetChanged();
                                }
                            } else if (map.getString("Type").equals("2")) {
                                mPhotoList3.remove("addPic");
                                mPhotoList3.add(map.get("imagePast"));
                                if (mPhotoList3.size() < 3) {
                                    mPhotoList3.add("addPic");
                                }
                                number3 += 1;
                                mAdapter3.setList(mPhotoList3);
                                mAdapter3.notifyDataSetChanged();
                            } else if (map.getString("Type").equals("3")) {
                                mPhotoList4.remove("addPic");
                                mPhotoList4.add(map.get("imagePast"));
                                if (mPhotoList4.size() < 3) {
                                    mPhotoList4.add("addPic");
                                }
                                number4 += 1;
                                mAdapter4.setList(mPhotoList4);
                                mAdapter4.notifyDataSetChanged();
                            }
                        }

                    }
                }


            }

        }
    }
    /**
     * Online, the form goes to the server with mHandler for the reply; offline, only a toast
     * suggests a local save and nothing is sent.
     */
    private void SaveData(JSONObject mdata) {
        if (NetworkUtils.isNetworkConnected(this)){
            NetworkUtils.InspectTaskEscalation(mdata, userId, getResources().getString(R.string.control_pictures), mData.getString("id"), DefineDBTools.getUrl(this, "host"), mHandler, mToken);
        }else {
            Toast.makeText(this,"无网络信号,建议本地保存",Toast.LENGTH_LONG).show();
        }

    }

    private void changedMenuBtn() {
        // Same "type" extra as the photo check: "0" labels an inspection task, and any other value
        // a pattern-spot task, which also shows patternspot_layout.
        String type = getIntent().getStringExtra("type");
        mTitleTV.setText("稽查任务处理");
        if (type.equals("0")) {
            ((TextView)findViewById(R.id.activity_forensics_detail_save_tasktype)).setText("稽查任务");
            ((TextView)findViewById(R.id.photo_description)).setHint("摄像头到达定位点后开启。请尽可能多角度多地点多方位拍摄照片。");
        } else {
            ((TextView)findViewById(R.id.activity_forensics_detail_save_tasktype)).setText("图斑任务");
            findViewById(R.id.patternspot_layout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.photo_description)).setHint("摄像头到达定位点后开启。照片拍摄必须在小班内部或边界附近面向小班内部拍摄，请尽可能多角度多地点多方位拍摄照片。");
        }
    }

    private void initData() {
        // Reads the "list" and "zt" extras; the f_id set here is what initSuperior looks up.
        jsonObject = JSON.parseObject(getIntent().getStringExtra("list"));
        zt = getIntent().getStringExtra("zt");
        f_id = jsonObject.getString("f_id");
        activity_forensics_detail_save_location.setText("点击跳转关联地图");
        activity_forensics_detail_save_tbbh.setText(jsonObject.getString("f_tbybh"));
        activity_forensics_detail_save_xmc.setText(jsonObject.getString("f_xzqmc"));
        activity_forensics_detail_save_area.setText(jsonObject.getString("f_tbmj"));
        activity_forensics_detail_save_wgbh.setText(jsonObject.getString("f_gridno"));
        activity_forensics_detail_save_instructions.setText(jsonObject.getString("f_nyrdsm"));

        // Status "已取证" hides the save buttons, so evidence already taken cannot be submitted again
        // from here.
        if (zt.equals("已取证")) {
            activity_forensics_detail_save_save_layout.setVisibility(View.GONE);
            Toast.makeText(this, "图斑任务已取证，无法操作提交", Toast.LENGTH_SHORT).show();
        }
    }





    /**
     * With unsaved changes, back opens a confirm dialog and returns true to consume the key. The
     * activity then finishes only from the OK button. Other keys are left unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK&&HaveBeenModified) {
            View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
            final Dialog dialogWindow = ViewUtils.getDialog(this, logOutView, false);
            dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            final TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
            View startAlertDialog = logOutView.findViewById(R.id.bottom);
            // The dialog bottom's alpha comes from PatrolMainActivity.transparency.
            startAlertDialog.getBackground().setAlpha(PatrolMainActivity.transparency);//透明度
            final TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
            final TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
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
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    private void initView() {
        // Created before anything else here because the listeners set up below, and the network
        // calls they start, post to it.
        mHandler = new MyHandler();

        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id", "");// 获取用户ID
        mToken = preferences.getString("token","");

        mTitleTV = (TextView) findViewById(R.id.tv_title);

        mMenuTwoTV = (TextView) findViewById(R.id.tv_menu_two);
        mMenuOneTV = (TextView) findViewById(R.id.tv_menu_one);

        // The header's first menu button asks before leaving every time, whether or not anything
        // was changed.
        mMenuOneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewForensicsDetailSaveActivity.this);
                builder.setTitle("确定退出吗？");    //设置对话框标题
                builder.setMessage("您的信息未上传");  //设置对话框信息
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) { //确认按钮的点击事件监听,做相应处理
                        finish();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        rv_image_or_video1 = (RecyclerView) findViewById(R.id.rv_image_or_video1);
        rv_image_or_video2 = (RecyclerView) findViewById(R.id.rv_image_or_video2);
        rv_image_or_video3 = (RecyclerView) findViewById(R.id.rv_image_or_video3);
        rv_image_or_video4 = (RecyclerView) findViewById(R.id.rv_image_or_video4);
        activity_forensics_detail_save_submit =(Button)findViewById(R.id.activity_forensics_detail_save_submit);
        activity_forensics_detail_save_remove =(Button)findViewById(R.id.activity_forensics_detail_save_remove);
        activity_forensics_detail_save_submit_lx =(Button)findViewById(R.id.activity_forensics_detail_save_submit_lx);
        activity_forensics_detail_save_location = (TextView)findViewById(R.id.activity_forensics_detail_save_location);
        activity_forensics_detail_save_tbbh = (TextView)findViewById(R.id.activity_forensics_detail_save_tbbh);
        activity_forensics_detail_save_xmc = (TextView)findViewById(R.id.activity_forensics_detail_save_xmc);
        activity_forensics_detail_save_area = (TextView)findViewById(R.id.activity_forensics_detail_save_area);
        activity_forensics_detail_save_wgbh = (TextView)findViewById(R.id.activity_forensics_detail_save_wgbh);
        activity_forensics_detail_save_instructions = (TextView)findViewById(R.id.activity_forensics_detail_save_instructions);
        activity_forensics_detail_save_qz_instructions = (EditText) findViewById(R.id.activity_forensics_detail_save_qz_instructions);
        activity_forensics_detail_save_sjqz_layout = (LinearLayout) findViewById(R.id.activity_forensics_detail_save_sjqz_layout);
        activity_forensics_detail_save_qzsm_layout= (LinearLayout) findViewById(R.id.activity_forensics_detail_save_qzsm_layout);
        activity_forensics_detail_save_save_layout= (LinearLayout) findViewById(R.id.activity_forensics_detail_save_save_layout);
        radiogroup1 = (RadioGroup)findViewById(R.id.activity_forensics_detail_save_radiogroup);
        activity_forensics_detail_save_location_layout = (LinearLayout)findViewById(R.id.activity_forensics_detail_save_location_layout);
        activity_forensics_detail_save_yxjt = (ImageView)findViewById(R.id.activity_forensics_detail_save_yxjt);
        rv_event_process = (RecyclerView)findViewById(R.id.rv_event_process);
        location_sp = (MySpinner) findViewById(R.id.location_sp);
        // From here on mData must be non-null; every branch below reads from it.
        mData = JSON.parseObject(getIntent().getStringExtra("json"));
        gridView = (GridView)findViewById(R.id.gridview);
        // Attachments show only when annexPath is not "", "null" or "[]"; each element needs
        // "name" and "fileUrl".
        String files = mData.getString("annexPath");
        if (!files.equals("")  && !files.equals("null") &&! files.equals("[]")){
            findViewById(R.id.attachment_layout).setVisibility(View.VISIBLE);
            // Final because the click listener below reads it to find the tapped attachment.
            final JSONArray array=  JSON.parseArray(files);
            gridViewAdapter =new GridViewAdapter(array,this);
            gridView.setAdapter(gridViewAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(NewForensicsDetailSaveActivity.this, CheckFlieActivity.class);
                    intent.putExtra("filename",array.getJSONObject(position).getString("name"));
                    intent.putExtra("filePath",array.getJSONObject(position).getString("fileUrl"));
                    startActivity(intent);
                }
            });
            // Sets the grid's height to fit all its rows, counted at three items per row.
            setGridViewHeightByChildren(gridView);
        }

        // A draft saved by the local-save button for this task and user takes precedence over the
        // server's data for signature, notes, evidence choice and photos.
        List<TemporaryAssignment> assignmentList = DataSupport.where("event_id = ? and user_id = ?",  "" + mData.get("id"), userId).find(TemporaryAssignment.class);
        if (assignmentList.size()>0){
            TemporaryAssignment assignment = assignmentList.get(0);
            signaturepath = assignment.getSignaturepath();
            // A draft signature is a local file, so it is decoded directly and shown in place of
            // the signature button.
            if (!signaturepath.equals("")){
                Bitmap bmp=BitmapFactory.decodeFile(signaturepath);
                findViewById(R.id.activity_signature).setVisibility(View.GONE);
                ImageView iv = (ImageView)findViewById(R.id.signature_img);
                iv.setImageBitmap(bmp);
                iv.setVisibility(View.VISIBLE);
            }
            activity_forensics_detail_save_qz_instructions.setText(assignment.getCheckMsg());
            // "是" checks the first radio button; any other value checks the second.
            String isEvidence = assignment.getIsEvidence();
            if (isEvidence.equals("是")){
                ((RadioButton)findViewById(R.id.activity_forensics_detail_save_radiobut1)).setChecked(true);
                ((RadioButton)findViewById(R.id.activity_forensics_detail_save_radiobut2)).setChecked(false);
            }else {
                ((RadioButton)findViewById(R.id.activity_forensics_detail_save_radiobut1)).setChecked(false);
                ((RadioButton)findViewById(R.id.activity_forensics_detail_save_radiobut2)).setChecked(true);
            }
            // The draft list was stored without "addPic"; initRecycler1 adds the tile again for
            // showButton "4".
            mPhotoList1 = JSON.parseArray(assignment.getmPhotoList1());
            JSONArray array = JSON.parseArray(assignment.getmPhotoData());
            // Values are stored as strings, so a missing field becomes the text "null" rather than
            // null.
            if (array.size()>0){
                List<Map> mPhoto = new ArrayList<>();
                for (int i = 0; i < array.size(); i ++ ){
                    JSONObject object = JSON.parseObject(array.getString(i));
                    Map<String, Object> map = new HashMap<>();
                    map.put("name", object.get("name")+"");
                    map.put("angle", object.get("angle")+"");
                    map.put("lon", object.get("lon")+"");
                    map.put("lat", object.get("lat")+"");
                    mPhoto.add(map);
                }
                mPhotoData = mPhoto;
            }
            Toast.makeText(this, "本地数据已填充界面", Toast.LENGTH_SHORT).show();
        }else {
            String isBack =  mData.getString("isBack");
            // With no draft, a server signature is shown unless the task was sent back (isBack
            // "1"), in which case a new one has to be drawn.
            if (isBack != null&&!isBack.equals("1")){
                String signa = mData.getString("signaturePath");
                if (signa != null && !signa.equals("")){
                    signaturepath = signa;
                    ImageView iv = (ImageView)findViewById(R.id.signature_img);
                    findViewById(R.id.activity_signature).setVisibility(View.GONE);
                    iv.setVisibility(View.VISIBLE);
                    // The server path is kept in signaturepath as given, so SaveData can tell it
                    // is already on the server and skip uploading it.
                    Picasso.with(this)
                            .load(getResources().getString(R.string.web_head_image_server_url)+signaturepath)
                            .placeholder(R.drawable.photos_logo)
                            .into(iv);
                }
            }
            // Each server photo goes into mPhotoList1 and mPhotoData under the same full URL, so
            // SaveData's name match finds its angle and position.
            JSONArray imgUrlarray = JSON.parseArray(mData.getString("imgUrl"));
            if (imgUrlarray!=null&&imgUrlarray.size()>0){
                for (int i = 0; i < imgUrlarray.size(); i ++ ){
                    JSONObject object = JSON.parseObject(imgUrlarray.getString(i));
                    mPhotoList1.add(getResources().getString(R.string.web_head_image_server_url)+object.getString("url"));
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("name", getResources().getString(R.string.web_head_image_server_url)+object.getString("url"));
                    map.put("angle", object.getString("angle"));
                    map.put("lon", object.getString("lon"));
                    map.put("lat", object.getString("lat"));
                    mPhotoData.add(map);
                }
            }
            activity_forensics_detail_save_qz_instructions.setText(mData.getString("checkMsg"));
        }

        // Boundary points: lon "113.5" and lat "23.25" become "113.500000/23.250000", and an empty
        // lon gives "无".
        JSONArray array = JSON.parseArray( mData.getString("coordinate"));
        List<String> list = new ArrayList<>();

        if (array.size() >0){
            for (int i = 0 ;i < array.size(); i ++){
                // "#.000000" prints six decimals and drops a leading zero, so 0.5 prints as
                // ".500000".
                DecimalFormat df = new DecimalFormat("#.000000");
                JSONObject object = JSON.parseObject(  array.getString(i));
                String lon = object.getString("lon");
                String lat = object.getString("lat");
                if (!lon.equals("")) {
                    list.add(df.format(Double.parseDouble(lon)) + "/" + df.format(Double.parseDouble(lat)));
                }else {
                    list.add("无");
                }
            }
        }
        // The listener is empty; the chosen point is read with getvalue when it is needed.
        location_sp.setData(list);
        location_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected( int pos) {

            }
        });
        // Type "5" tells EventDetailAdapter the task is closed.
        int isClose = 0;
        String type = mData.getString("type");
        if (type.equals("5")){
            isClose = 1;
        }
        mAdapters = new EventDetailAdapter(this, mEventDetailData,isClose);
        rv_event_process.setAdapter(mAdapters);

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setAutoMeasureEnabled(true);
        rv_event_process.setNestedScrollingEnabled(false);
        rv_event_process.setLayoutManager(linearLayoutManager);
        findViewById(R.id.update1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry's second part is sent as "lat" and its first as "lng", matching the
                // "lon/lat" order.
                String value = location_sp.getvalue();
                if (!value.equals("")&&!value.equals("无")){
                    String [] va = value.split("/");
                    JSONObject object = new JSONObject();
                    object.put("lat", Double.valueOf(Double.valueOf(va[1])));
                    object.put("lng", Double.valueOf(Double.valueOf(va[0])));
                    Intent intent = new Intent(NewForensicsDetailSaveActivity.this, NavigationInterfaceActivity.class);
                    intent.putExtra("data",object.toJSONString());
                    startActivity(intent);
                }else {
                    Toast.makeText(NewForensicsDetailSaveActivity.this,"坐标异常,导航失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The signature dialog returns a local image path, which replaces signaturepath while the
        // image takes the button's place. This path does not post 888.
        findViewById(R.id.activity_signature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SignatureDialog.  Builder (NewForensicsDetailSaveActivity.this , new SignListener() {
                    @Override
                    public void onSignImage(String path) {
                        signaturepath = path;
                        Bitmap bmp=BitmapFactory.decodeFile(path);
                        findViewById(R.id.activity_signature).setVisibility(View.GONE);
                        ImageView iv = (ImageView)findViewById(R.id.signature_img);
                        iv.setImageBitmap(bmp);
                        iv.setVisibility(View.VISIBLE);
                    }
                }).show();
            }
        });

        // showButton picks the panel: "2" or "3" shows audit and hides save; "4" shows save only;
        // "1" and unknown values hide both; "100" warns the task has timed out and hides save.
        String showButton = mData.getString("showButton");
        if (showButton.equals("2") ||showButton.equals("3")){
            findViewById(R.id.activity_audit_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_forensics_detail_save_save_layout).setVisibility(View.GONE);
        }else if (showButton.equals("4")){
            findViewById(R.id.activity_audit_layout).setVisibility(View.GONE);
            findViewById(R.id.activity_forensics_detail_save_save_layout).setVisibility(View.VISIBLE);
        }else if (showButton.equals("1")){
            findViewById(R.id.activity_audit_layout).setVisibility(View.GONE);
            findViewById(R.id.activity_forensics_detail_save_save_layout).setVisibility(View.GONE);
        }else if (showButton.equals("100")){
            Toast.makeText(this,"当前任务已超时,无法处理",Toast.LENGTH_SHORT).show();
            findViewById(R.id.activity_forensics_detail_save_save_layout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.activity_audit_layout).setVisibility(View.GONE);
            findViewById(R.id.activity_forensics_detail_save_save_layout).setVisibility(View.GONE);
        }

        findViewById(R.id.activity_audit_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejecting requires a remark; the decision is sent with status "2".
                String con = ""+((EditText)findViewById(R.id.remark)).getText();
                if (con.equals("")){
                    Toast.makeText(NewForensicsDetailSaveActivity.this, "请输入驳回原因", Toast.LENGTH_SHORT).show();
                }else {
                    String url = DefineDBTools.getUrl(NewForensicsDetailSaveActivity.this,"host");
                    NetworkUtils.inspectTaskExamine(userId,mData.getString("type"),getResources().getString(R.string.control_pictures),mData.getString("id"),con,"2",url,mHandler, mToken);
                }

            }
        });
        findViewById(R.id.activity_audit_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approving sends the remark as typed, possibly empty, with status "1".
                String con = ""+((EditText)findViewById(R.id.remark)).getText();
                String url = DefineDBTools.getUrl(NewForensicsDetailSaveActivity.this,"host");
                NetworkUtils.inspectTaskExamine(userId,mData.getString("type"),getResources().getString(R.string.control_pictures),mData.getString("id"),con,"1",url,mHandler, mToken);
            }
        });
        ((EditText)findViewById(R.id.remark)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remark edits count as changes for the back-key check.
                mHandler.sendEmptyMessage(888);
            }
        });
        ((EditText)findViewById(R.id.activity_forensics_detail_save_qz_instructions)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Check-note edits likewise post 888; the text restored in initView was set before
                // this watcher was added.
                mHandler.sendEmptyMessage(888);
            }
        });
    }


    /**
     * Created on the UI thread in initView, so messages posted from worker threads are handled on
     * the main thread.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissing first means any reply, error or success, ends the progress dialog.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            switch (msg.what) {
                // Code -1 shows msg.obj as a toast.
                case -1:
                    Toast.makeText(NewForensicsDetailSaveActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Case 1 expects msg.obj to be JSON with an "identify" object holding bucket,
                    // accessKeyId, accessKeySecret, endPoint and token.
                    ossConfigLoaded = true;
                    JSONObject jsonObject = JSON.parseObject("" + msg.obj);
                    JSONObject identify = jsonObject.getJSONObject("identify");
                    bucketName = identify.getString("bucket");
                    accessKeyId = identify.getString("accessKeyId");
                    accessKeySecret = identify.getString("accessKeySecret");
                    endPoint = identify.getString("endPoint");
                    token = identify.getString("token");
                    break;
                // Case 2 reports a submitted evidence task and closes the screen.
                case 2:
                    Toast.makeText(NewForensicsDetailSaveActivity.this,"取证任务已成功提交",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // Case 3 restores earlier media from a reply with "basic" and "media"; an empty
                // "media" string skips all of it, the notes included.
                case 3:
                    JSONObject object = JSON.parseObject("" + msg.obj);
                    JSONObject basic = JSON.parseObject(object.getString("basic"));
                    if (!object.getString("media").equals("")) {
                        JSONArray media = JSON.parseArray(object.getString("media"));
                        activity_forensics_detail_save_qz_instructions.setText(basic.getString("f_jzsm"));
                        if (basic.getString("f_sfjz").equals("0")) {
                        }
                        if (media.size() > 0) {
                            for (int i = 0; i < media.size(); i++) {
                                JSONObject mediabasic = media.getJSONObject(i);
                                // Each entry must carry Angle, Lat and Lon here; the entry's
                                // PhotoPath becomes its hashmap key.
                                MyLocationData locData1 = new MyLocationData.Builder()//
                                        .accuracy(0f)//
                                        .direction(mediabasic.getFloat("Angle"))//
                                        .latitude(mediabasic.getDouble("Lat"))//
                                        .longitude(mediabasic.getDouble("Lon"))
                                        .build();
                                hashmap.put(mediabasic.getString("PhotoPath"), locData1);
                                if (mediabasic.getString("Type").equals("1")) {
                                    if (mediabasic.getString("SubType").equals("1")) {
                                        mPhotoList.remove("addPic");
                                        // Image URLs get an OSS resize suffix for thumbnails;
                                        // clips in list 4 use the bare URL.
                                        mPhotoList.add("http://media.oss.example/" + mediabasic.getString("PhotoPath") + "?x-oss-process=image/resize,m_pad,h_408,w_330,color_d6bfbf");
                                        if (mPhotoList.size()<3){
                                            mPhotoList.add("addPic");
                                        }
                                        number  = number + 1;
                                        mAdapter.setList(mPhotoList);
                                        mAdapter.notifyDataSetChanged();
                                    } else if (mediabasic.getString("SubType").equals("2")) {
                                        mPhotoList1.remove("addPic");
                                        mPhotoList1.add("http://media.oss.example/" + mediabasic.getString("PhotoPath") + "?x-oss-process=image/resize,m_pad,h_408,w_330,color_d6bfbf");
                                        // Here mPhotoList1 keeps its tile only below 6 entries,
                                        // where the other paths use 99.
                                        if (mPhotoList1.size()<6){
                                            mPhotoList1.add("addPic");
                                        }
                                        number1  = number1 + 1;
                                        mAdapter1.setList(mPhotoList1);
                                        mAdapter1.notifyDataSetChanged();
                                    } else if (mediabasic.getString("SubType").equals("3")) {
                                        mPhotoList2.remove("addPic");
                                        mPhotoList2.add("http://media.oss.example/" + mediabasic.getString("PhotoPath") + "?x-oss-process=image/resize,m_pad,h_408,w_330,color_d6bfbf");
                                        if (mPhotoList2.size()<3){
                                            mPhotoList2.add("addPic");
                                        }
                                        number2 = number2+ 1;
                                        mAdapter2.setList(mPhotoList2);
                                        mAdapter2.notifyDataSetChanged();
                                    }
                                } else if (mediabasic.getString("Type").equals("2")) {
                                    mPhotoList3.remove("addPic");
                                    mPhotoList3.add("http://media.oss.example/" + mediabasic.getString("PhotoPath") + "?x-oss-process=image/resize,m_pad,h_408,w_330,color_d6bfbf");
                                    if (mPhotoList3.size()<3){
                                        mPhotoList3.add("addPic");
                                    }
                                    number3 = number3+1;
                                    mAdapter3.setList(mPhotoList3);
                                    mAdapter3.notifyDataSetChanged();
                                } else if (mediabasic.getString("Type").equals("3")) {
                                    mPhotoList4.remove("addPic");
                                    mPhotoList4.add("http://media.oss.example/" + mediabasic.getString("PhotoPath") );
                                    if (mPhotoList4.size()<3){
                                        mPhotoList4.add("addPic");
                                    }
                                    number4 = number4 +1;
                                    mAdapter4.setList(mPhotoList4);
                                    mAdapter4.notifyDataSetChanged();
                                }
                            }

                        }

                    }
                    break;
                // Case 13 follows a successful submit: the local draft for this task and user is
                // deleted, the fragment's handler receives message 41 and the screen closes.
                case 13:
                    List<TemporaryAssignment> assignmentList = DataSupport.where("event_id = ? and user_id = ?",  "" + mData.get("id"), userId).find(TemporaryAssignment.class);
                    if (assignmentList.size()>0){
                        // Deletes with the same event id and user id the draft was found with.
                        DataSupport.deleteAll(TemporaryAssignment.class,"event_id = ? and user_id = ?",  "" + mData.get("id"), userId);

                    }
                    Toast.makeText(NewForensicsDetailSaveActivity.this,"任务已成功提交",Toast.LENGTH_SHORT).show();
                    TemporaryAssignmentFragment.mHandler.sendEmptyMessage(41);
                    finish();
                    break;
                // Case 14 reports the audit result and notifies the fragment the same way.
                case 14:
                    Toast.makeText(NewForensicsDetailSaveActivity.this,"任务审核成功提交",Toast.LENGTH_SHORT).show();
                    TemporaryAssignmentFragment.mHandler.sendEmptyMessage(41);
                    finish();
                    break;
                case 99:
                    // Case 99 expects a MyLocationData in msg.obj.
                    locData =(MyLocationData) msg.obj;
                    break;
                case 666:
                    // Case 666 copies the latest coordinates from GPSService.
                    mlongitude= GPSService.mlongitude;
                    mlatitude=GPSService.mlatitude;
                    maltitude=GPSService.maltitude;
                    break;
                case 888:
                    // Case 888 only sets the flag; nothing in this class clears it.
                    HaveBeenModified = true;
                    break;
                default:
                    break;
            }
        }
    }

    /*
    地图界面显示定位位置
     */
    public void getGPS() {
        // GPSService is preferred; a longitude of exactly 0 counts as no fix, and
        // LHLocationServices then supplies all three values.
        mlongitude=GPSService.mlongitude;
        mlatitude=GPSService.mlatitude;
        maltitude=GPSService.maltitude;
        if (mlongitude==0){
            mlongitude= LHLocationServices.mlongitude;
            mlatitude=LHLocationServices.mlatitude;
            maltitude=LHLocationServices.maltitude;
        }
    }

    /**
     * 设置监听
     */
    private void setOnClick() {
        // All four views share this activity's onClick.
        activity_forensics_detail_save_submit.setOnClickListener(this);
        activity_forensics_detail_save_remove.setOnClickListener(this);
        activity_forensics_detail_save_submit_lx.setOnClickListener(this);
        activity_forensics_detail_save_location_layout.setOnClickListener(this);


    }

    private void SaveData() {
        // Checks run in order: signature, then check notes, then at least one photo; the first
        // failure shows a toast and stops.
        if (signaturepath.equals("")){
            Toast.makeText(this,"请输入手写签名", Toast.LENGTH_SHORT).show();
        }else {

            String checkMsg = activity_forensics_detail_save_qz_instructions.getText().toString();
            if (checkMsg.equals("")){
                Toast.makeText(this,"请输入核查记录", Toast.LENGTH_SHORT).show();
            }else {
                JSONObject mdata = new JSONObject();
                Log.e("date",date.toString());
                JSONArray arre = new JSONArray();
                // Questions are rebuilt from date; each field is turned into a string, so a
                // missing one is sent as "null".
                if (date.size()>0){
                    for (int i = 0; i < date.size(); i ++ ){
                        Map<String, String> map = date.get(i);
                        JSONObject question = new JSONObject();
                        question.put("intputType", ""+map.get("intputType"));
                        question.put("title", ""+map.get("title"));
                        question.put("value", ""+map.get("value"));
                        question.put("envId", ""+map.get("envId"));
                        question.put("enValueList", ""+map.get("enValueList"));
                        arre.add(question);
                    }
                }
                // The question list is sent as a JSON string inside mdata, not as a nested array.
                mdata.put("question", arre.toJSONString());


                // Same array object as the field, so removing "addPic" also removes the tile from
                // the shown grid; it is put back only when no photo is left.
                JSONArray mPhotoList1=this.mPhotoList1;
                mPhotoList1.remove("addPic");
                if (mPhotoList1.size() < 1) {
                    Toast.makeText(NewForensicsDetailSaveActivity.this, "请拍照取证", Toast.LENGTH_SHORT).show();
                    mPhotoList1.add("addPic");
                } else {
                    // combinationImg appends one remote name to mPhotoData1 for each entry of
                    // mPhotoList1, in order; below, entry i of mPhotoList1 is paired with
                    // mPhotoData1.get(i).
                    this.combinationImg(mPhotoList1, number1, mPhotoData1);
                    JSONArray imgUrlArray = new JSONArray();
                    if (mPhotoList1.size() > 0) {
                        // For the photo "/sdcard/a.jpg" with remote name "dir/X.png", the map in
                        // mPhotoData named "/sdcard/a.jpg" adds angle, lon and lat; a photo with
                        // no such map is left out of imgUrl.
                        for (int i = 0; i < mPhotoList1.size() ; i ++ ) {
                            JSONObject urlObj = new JSONObject();
                            urlObj.put("url", mPhotoData1.get(i));
                            for (int j = 0 ; j < mPhotoData.size(); j++){
                                Map<String, Object> map = mPhotoData.get(j);
                                // Names are compared exactly, so the path in mPhotoList1 must be
                                // the same string as the map's "name".
                                if (map.get("name").equals(mPhotoList1.get(i))){
                                    urlObj.put("angle", map.get("angle"));
                                    urlObj.put("lon", ""+map.get("lon"));
                                    urlObj.put("lat", ""+map.get("lat"));
                                    imgUrlArray.add(urlObj);
                                    break;
                                }
                            }


                        }
                    }
                    mdata.put("imgUrl",imgUrlArray.toJSONString());

                    mdata.put("userId", userId);

                    // A signature reused from the server is already there, so it keeps its server
                    // path and is not uploaded again. A new signature gets a fresh remote name on
                    // every submit. The same string goes into the request and into the background
                    // SFTP upload, so both refer to one file.
                    final boolean signatureOnServer = signaturepath.equals(mData.getString("signaturePath"));
                    final String newImage = signatureOnServer ? signaturepath : remotePath + "/" + DBUtils.createRandomCharData(50) + ".jpg";
                    mdata.put("signaturePath", newImage);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The task is submitted with this signaturePath at the same time, so a
                            // signature that did not arrive is only reported.
                            try {
                                // 上传手写签名
                                if (!signatureOnServer && !SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, signaturepath, newImage)) {
                                    // A Toast has to be shown from the UI thread, hence
                                    // runOnUiThread from the worker.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(NewForensicsDetailSaveActivity.this, "签名上传失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }catch(Exception e){}
                        }
                    }).start();

                    // The task id ties the submission to mData.
                    mdata.put("id", mData.getString("id"));
                    // The checked radio button's text goes out as isEvidence, the same text local
                    // save stores and initView compares with "是".
                    RadioButton rb = (RadioButton) findViewById(radiogroup1.getCheckedRadioButtonId());
                    mdata.put("isEvidence", ""+rb.getText());
                    mdata.put("checkMsg",checkMsg);
                    // The upload starts before the request is sent; both use the remote names now
                    // in mPhotoData1.
                    upLoadVideo(mPhotoList1, number1, mPhotoData1);
                    // Sends the form; the outcome arrives at MyHandler.
                    SaveData(mdata);
                }
            }

        }
    }
    /**
     * Builds a remote name for every entry and appends it to mPhotoLisData: local images get a
     * random 50-character .png name, entries with "http" keep their last path segment, and clips
     * keep their own file name. The returned string joins the names with ";" when there are more
     * than two entries.
     */
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {
        final JSONArray eventPics = new JSONArray();
        String pics = "";
        final int countSize = mPhotoList.size();
        for (int i = 0; i < countSize; i++) {
            String url = mPhotoList.get(i).toString();
            // Any entry whose path contains ".mp4" is handled as a clip.
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                String newImage;
                JSONObject newPic = new JSONObject();
                String imagURl = url;
                String name;
                if(!url.contains("http")&&!url.contains("https") ) {
                    File file = new File(mPhotoList.get(i).toString());
                    newImage = file.getName();
                    newPic.put("name", remotePath+"/"+newImage);
                    name = file.getName();
                }else {
                    int slashIndex = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(slashIndex + 1);
                    name = imagURl ;
                    newPic.put("name", remotePath+"/"+imagURl);
                }
                eventPics.add(newPic);
                if (mPhotoList.size() > 2){
                    if (i == 0){
                        pics += remotePath+"/"+name;
                    }else{
                        pics +=";"+remotePath+"/"+name;
                    }
                }else {
                    // With one or two entries each pass overwrites pics, so it ends as the last
                    // entry's name: ["a.mp4", "b.mp4"] gives remotePath + "/b.mp4".
                    pics = remotePath +"/"+name;
                }
                // The empty string keeps mPhotoLisData index-aligned with mPhotoList, so entry i
                // still matches name i.
                mPhotoLisData.add("");
            } else {
                String newImage;
                if(!url.contains("http")&&!url.contains("https") ) {
                    // A fresh random name is made on each call, so submitting twice gives one
                    // local photo two different remote names.
                    newImage = remotePath + "/" + DBUtils.createRandomCharData(50) +".png";
                }else {
                    String imagURl = url;
                    int slashIndex = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(slashIndex + 1);
                    newImage = remotePath+"/"+imagURl ;
                }

                mPhotoLisData.add(newImage);
                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());
                JSONObject newPic = new JSONObject();
                newPic.put("name", newImage);
                eventPics.add(newPic);
                // Three local photos give "dir/R1.png;dir/R2.png;dir/R3.png"; index 0 gets no
                // leading separator.
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics += newImage;
                    } else {
                        pics += (";" + newImage);
                    }
                } else {
                    pics = newImage;
                }

            }
        }
        return pics;
    }

    /**
     * Uploads each local file over SFTP on one background thread. mList.getString(i) is sent under
     * the remote name mPhotoData.getString(i), so both arrays must list the same files in the same
     * order. Entries containing "http" are already on the server and are skipped. An exception
     * is logged for that file, and the remaining files are still uploaded. The task is submitted
     * at the same time, so a file that did not arrive is only reported.
     */
    private void upLoadVideo(final JSONArray mList, int number, final JSONArray mPhotoData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum = 0;
                int countSize = mList.size();
                boolean failed = false;
                for (int i = 0; i < countSize; i++) {
                    try {
                        String url = mList.getString(i);

                        // 网络地址的文件已在服务器上,不再上传
                        if(url.contains("http")||url.contains("https") ) {
                            // Entries skipped here do not count as failures.
                            continue;
                        }
                        // Sends the local file mList[i] under the remote name mPhotoData[i], using
                        // the settings from initFTP; the port is parsed here, so a non-numeric
                        // port throws and is caught below as a failure for this file.
                        boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mList.getString(i), mPhotoData.getString(i));
                        if (isUploadSuccess) {
                            successNum++;
                            // Uploaded images, not clips, are recorded with their remote names in
                            // the image table under "event".
                            if (!url.contains(".mp4")) {
                                File file = new File(url);
                                ImagesDBTools.addImageName(NewForensicsDetailSaveActivity.this, url, mPhotoData.getString(i), "event");
                            }
                            Log.d("sjhksdhjkjkh", "yes");
                        } else {
                            Log.d("sjhksdhjkjkh", "no");
                            failed = true;
                        }
                    } catch (Exception e) {
                        Log.e("sjhksdhjkjkh", "upload failed: " + mList.getString(i), e);
                        failed = true;
                    }
                }
                // However many files failed, the user sees a single toast.
                if (failed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NewForensicsDetailSaveActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_forensics_detail_save_remove:
                // Acts only when something besides the tile is there: photos and their metadata
                // go, the tile returns and number1 is reset. The toast shows in both cases.
                if (mPhotoList1.size()>1){
                    mPhotoList1.clear();
                    mPhotoList1.add("addPic");
                    number1 = 0;
                    mAdapter1.setList(mPhotoList1);
                    mAdapter1.notifyDataSetChanged();
                    mPhotoData.clear();
                }
                Toast.makeText(this, "数据清除成功!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.activity_forensics_detail_save_submit:
                SaveData();
                break;
            case R.id.activity_forensics_detail_save_submit_lx:
                // One draft per task and user: the old row is deleted before the new one is saved.
                List<TemporaryAssignment> assignmentList = DataSupport.where("event_id = ? and user_id = ?",  "" + mData.get("id"), userId).find(TemporaryAssignment.class);
                if (assignmentList.size()>0){
                    DataSupport.deleteAll(TemporaryAssignment.class,"event_id = ? and user_id = ?",  "" + mData.get("id"), userId);

                }
                TemporaryAssignment table = new TemporaryAssignment();
                table.setUser_id(userId);
                table.setEvent_id(mData.getString("id"));
                table.setCheckMsg(activity_forensics_detail_save_qz_instructions.getText().toString());
                // Text of the checked radio button, read back by initView as "是" or not.
                RadioButton rb = (RadioButton) findViewById(radiogroup1.getCheckedRadioButtonId());
                table.setIsEvidence(""+rb.getText());
                JSONArray array = new JSONArray();
                // Metadata is stored as an array of {name, angle, lon, lat}, all strings, which
                // initView turns back into maps.
                if (mPhotoData.size()>0){
                    for (int i = 0; i < mPhotoData.size(); i ++ ){
                        Map<String, Object> map = mPhotoData.get(i);
                        JSONObject object = new JSONObject();
                        object.put("name",map.get("name")+"");
                        object.put("angle",map.get("angle")+"");
                        object.put("lon",map.get("lon")+"");
                        object.put("lat",map.get("lat")+"");
                        array.add(object);
                    }
                }
                table.setmPhotoData(array.toJSONString());
                // Aliases the field, so the grid loses its add tile too; the stored list has no
                // "addPic".
                JSONArray mPhoto=this.mPhotoList1;
                mPhoto.remove("addPic");
                table.setmPhotoList1(mPhoto.toJSONString());
                // Either a local file from the signature dialog or a server path; initView decodes
                // it as a local file when it reads the draft.
                table.setSignaturepath(signaturepath);
                JSONArray arre = new JSONArray();
                if (date.size()>0){
                    for (int i = 0; i < date.size(); i ++ ){
                        Map<String, String> map = date.get(i);
                        JSONObject question = new JSONObject();
                        question.put("intputType", ""+map.get("intputType"));
                        question.put("title", ""+map.get("title"));
                        question.put("value", ""+map.get("value"));
                        question.put("envId", ""+map.get("envId"));
                        question.put("enValueList", ""+map.get("enValueList"));
                        arre.add(question);
                    }
                }
                table.setQuestion(arre.toJSONString());
                // LitePal's save returns false on failure; only success closes the screen.
                boolean isLocalSave = table.save();
                if(isLocalSave) {
                    Toast.makeText(this, "本地保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(this,"本地保存失败,数据异常", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
    //时间字符串转换为秒级时间戳
    public static String date2TimeStamp(String date, String format){
        // Returns "" when parsing fails.
        String timeStamp = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Milliseconds divided by 1000 truncate: 1999 ms gives "1".
            timeStamp = String.valueOf(sdf.parse(date).getTime()/1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStamp;
    }





    /**
     * A 36-character random UUID string, also logged.
     */
    private String getMyUUID() {
        UUID uuid = UUID.randomUUID();
        String uniqueId = uuid.toString();
        Log.d("debug", "----->UUID" + uuid);
        return uniqueId;
    }


    private String PhotoPath(String Imgname, String fileName, int type, int subType) {
        // Object key: "media/" + f_xzqdm + "/" + f_layerType + "/" + f_tbybh + "/" + thirdUserId +
        // "/" + seconds + "/" + type, then "/" + subType for type 1 only, then "/" + Imgname + "."
        // + extension. Types other than 1, 2 and 3 give "".
        String photoPath = "";
        String[] format = null;
        if (!fileName.equals("")) {
            // The extension is format[1], the text between the first and second dots of fileName:
            // "photo.jpg" gives "jpg".
            format = fileName.split("\\.");
        }
        // The seconds come from formatting now and parsing it back, so they are whole seconds of
        // the current time.
        if (type == 1) {
            photoPath = "media/" + jsonObject.getString("f_xzqdm") + "/" + jsonObject.getString("f_layerType") + "/" + jsonObject.getString("f_tbybh") + "/" + thirdUserId + "/" +
                    date2TimeStamp(dateFormat.format(new Date(System.currentTimeMillis())), "yyyy-MM-dd HH:mm:ss") + "/" + type + "/" + subType + "/" + Imgname + "." + format[1];
        } else if (type == 2) {
            photoPath = "media/" + jsonObject.getString("f_xzqdm") + "/" + jsonObject.getString("f_layerType") + "/" + jsonObject.getString("f_tbybh") + "/" + thirdUserId + "/" +
                    date2TimeStamp(dateFormat.format(new Date(System.currentTimeMillis())), "yyyy-MM-dd HH:mm:ss") + "/" + type + "/" + Imgname + "." + format[1];
        } else if (type == 3) {
            photoPath = "media/" + jsonObject.getString("f_xzqdm") + "/" + jsonObject.getString("f_layerType") + "/" + jsonObject.getString("f_tbybh") + "/" + thirdUserId + "/" +
                    date2TimeStamp(dateFormat.format(new Date(System.currentTimeMillis())), "yyyy-MM-dd HH:mm:ss") + "/" + type + "/" + Imgname + "." + format[1];
        }
        Log.e("----",photoPath);
        return photoPath;
    }


    /**
     * Maps a photo path or URL to its MyLocationData, or to "" or null when no location was known;
     * a preview delete removes the entry.
     */
    private HashMap<Object,Object> hashmap = new HashMap<>();
    /**
     * 拍照结果回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    Uri fileUri = null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first switch is keyed on request code and handles only recording (104). The second
        // is keyed on result code, because the camera, preview and picker screens report what they
        // did through their own result codes.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 104:  // 录制视频
                // fileUri is lost when the screen was recreated while recording, or when no file
                // could be made; the clip then cannot be found and is left out.
                if(resultCode == RESULT_OK && fileUri != null){
                    // Appending "," makes split yield one element: "/x/VID_a.mp4," splits to
                    // ["/x/VID_a.mp4"], since trailing empty strings are dropped.
                    String photo_url = fileUri.getPath() + ",";
                    if (photo_url != null & photo_url.contains(",")) {
                        String[] imgs = photo_url.split(",");
                        if (type == 5) {
                            number4+= imgs.length;
                        }
                        for (int i = 0; i < imgs.length; i++) {
                            String img_path = imgs[i];
                            // The cleanup strips spaces and brackets left behind when a list's
                            // text form is split on commas.
                            if(img_path.contains("/ /")) {
                                img_path = img_path.replace("/ /", "/");
                            }
                            if(img_path.contains(" ")) {
                                img_path = img_path.replace(" ", "");
                            }
                            if(img_path.contains("/ ")) {
                                img_path = img_path.replace("/ ", "");
                            }
                            if(img_path.contains("[")) {
                                img_path = img_path.replace("[", "");
                            }
                            if(img_path.contains("]")) {
                                img_path = img_path.replace("]", "");
                            }
                            if (type == 5) {
                                mPhotoList4.remove("addPic");
                                mPhotoList4.add(img_path);
                                if (locData != null) {
                                    hashmap.put(img_path, locData);
                                } else {
                                    hashmap.put(img_path, null);
                                }
                                if (mPhotoList4.size() < 3) {
                                    mPhotoList4.add("addPic");
                                }
                            }

                        }
                    }
                }
                // The adapter is refreshed even when the recording was cancelled.
                mAdapter4.setList(mPhotoList4);
                mAdapter4.notifyDataSetChanged();
                break;
            default:
                break;
        }
        // Keyed on result code, so it runs after any request, 104 included, whenever the returned
        // code matches.
        switch (resultCode) {
            case 103:
                mHandler.sendEmptyMessage(888);
                // Delete from preview: "path" names the photo to drop.
                String photo_url = data.getStringExtra("path");
                for (int i = 0 ; i < mPhotoList1.size();i ++){
                    if (photo_url.equals(mPhotoList1.get(i))){
                        mPhotoList1.remove(photo_url);
                    }
                }

                // Metadata with the same name is dropped too, so mPhotoData stays in step with
                // mPhotoList1.
                for (int i = 0; i < mPhotoData.size(); i++){
                    Map<String, Object> mapI = mPhotoData.get(i);
                    if (photo_url.equals(mapI.get("name"))){
                        mPhotoData.remove(mapI);
                    }
                }
                // The counter goes down by one per deletion.
                number1 -= 1;
                // The tile is moved back to the end after the deletion.
                mPhotoList1.remove("addPic");
                if (mPhotoList1.size() < 99) {
                    mPhotoList1.add("addPic");
                }
                mAdapter1.setList(mPhotoList1);
                mAdapter1.notifyDataSetChanged();
                hashmap.remove(photo_url);
                break;
            case 102:
            // Result codes 101 and 102 both mean a new photo in the "path" extra.
            case 101:
                mHandler.sendEmptyMessage(888);
                photo_url = data.getStringExtra("path");
                mPhotoList1.remove("addPic");
                mPhotoList1.add(photo_url);
                if (mPhotoList1.size()<99){
                    mPhotoList1.add("addPic");
                }
                number1+=1;
                mAdapter1.setList(mPhotoList1);
                mAdapter1.notifyDataSetChanged();
                // Location at shot time, or "" if none has arrived yet.
                if (locData != null) {
                    hashmap.put(photo_url, locData);
                } else {
                    hashmap.put(photo_url, "");
                }
                // Metadata for SaveData: the angle from the camera's "mCameraFacing" extra and the
                // current static lon and lat as numbers, which become text on submit.
                Map<String, Object> map = new HashMap<>();
                map.put("name", photo_url);
                map.put("angle", data.getStringExtra("mCameraFacing"));
                map.put("lon", mlongitude);
                map.put("lat", mlatitude);
                mPhotoData.add(map);
                break;
            case 200:
                photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                // Picker results: "photo" holds one path or a comma-separated list, and type picks
                // which list and counter receive them.
                if (photo_url != null & photo_url.contains(",")) {
                    // "[/x/a.jpg, /x/b.jpg]" splits into "[/x/a.jpg" and " /x/b.jpg]", which the
                    // cleanup below turns into "/x/a.jpg" and "/x/b.jpg"; the counter grows by 2.
                    String[] imgs = photo_url.split(",");
                    if (type == 1) {
                        number+= imgs.length;
                    } else if (type == 2) {
                        number1+= imgs.length;
                    } else if (type == 3) {
                        number2+= imgs.length;
                    } else if (type == 4) {
                        number3+= imgs.length;
                    } else if (type == 5) {
                        number4+= imgs.length;
                    }
                    for (int i = 0; i < imgs.length; i++) {
                        String img_path = imgs[i];
                        if(img_path.contains("/ /")) {
                            img_path = img_path.replace("/ /", "/");
                        }
                        if(img_path.contains(" ")) {
                            img_path = img_path.replace(" ", "");
                        }
                        if(img_path.contains("/ ")) {
                            img_path = img_path.replace("/ ", "");
                        }
                        if(img_path.contains("[")) {
                            img_path = img_path.replace("[", "");
                        }
                        if(img_path.contains("]")) {
                            img_path = img_path.replace("]", "");
                        }
                        // Each type has its own list and cap: 3 entries for types 1, 3, 4 and 5,
                        // and 99 for type 2.
                        if (type == 1) {
                            mPhotoList.remove("addPic");
                            mPhotoList.add(img_path);
                            if (mPhotoList.size()<3){
                                mPhotoList.add("addPic");
                            }
                        } else if (type == 2) {
                            mPhotoList1.remove("addPic");
                            mPhotoList1.add(img_path);
                            if (mPhotoList1.size()<99){
                                mPhotoList1.add("addPic");
                            }
                        } else if (type == 3) {
                            mPhotoList2.remove("addPic");
                            mPhotoList2.add(img_path);
                            if (mPhotoList2.size()<3){
                                mPhotoList2.add("addPic");
                            }
                        } else if (type == 4) {
                            mPhotoList3.remove("addPic");
                            mPhotoList3.add(img_path);
                            if (mPhotoList3.size()<3){
                                mPhotoList3.add("addPic");
                            }
                        } else if (type == 5) {
                            mPhotoList4.remove("addPic");
                            mPhotoList4.add(img_path);
                            if (mPhotoList4.size()<3){
                                mPhotoList4.add("addPic");
                            }
                        }
                        if (locData != null) {
                            hashmap.put(img_path, locData);
                        } else {
                            hashmap.put(img_path, "");
                        }


                    }
                } else {
                    // A single path has only its brackets stripped.
                    photo_url = data.getStringExtra("photo");
                    if(photo_url.contains("[")) {
                        photo_url = photo_url.replace("[", "");
                    }
                    if(photo_url.contains("]")) {
                        photo_url = photo_url.replace("]", "");
                    }
                    if (type == 1) {
                        number+=1;
                        mPhotoList.remove("addPic");
                        mPhotoList.add(photo_url);
                        if (mPhotoList.size()<3){
                            mPhotoList.add("addPic");
                        }
                    } else if (type == 2) {
                        number1+=1;
                        mPhotoList1.remove("addPic");
                        mPhotoList1.add(photo_url);
                        if (mPhotoList1.size()<99){
                            mPhotoList1.add("addPic");
                        }
                    }else if (type == 3) {
                        number2+=1;
                        mPhotoList2.remove("addPic");
                        mPhotoList2.add(photo_url);
                        if (mPhotoList2.size()<3){
                            mPhotoList2.add("addPic");
                        }
                    }else if (type == 4) {
                        number3+=1;
                        mPhotoList3.remove("addPic");
                        mPhotoList3.add(photo_url);
                        if (mPhotoList3.size()<3){
                            mPhotoList3.add("addPic");
                        }
                    }else if (type == 5) {
                        number4+=1;
                        mPhotoList4.remove("addPic");
                        mPhotoList4.add(photo_url);
                        if (mPhotoList4.size()<3){
                            mPhotoList4.add("addPic");
                        }
                    }
                    if (locData != null) {
                        hashmap.put(photo_url, locData);
                    } else {
                        hashmap.put(photo_url, "");
                    }
                }
                // Only the adapter for the current type is refreshed.
                if (type == 1) {
                    mAdapter.setList(mPhotoList);
                    mAdapter.notifyDataSetChanged();
                } else if (type == 2) {
                    mAdapter1.setList(mPhotoList1);
                    mAdapter1.notifyDataSetChanged();
                }else if (type == 3) {
                    mAdapter2.setList(mPhotoList2);
                    mAdapter2.notifyDataSetChanged();
                }else if (type == 4) {
                    mAdapter3.setList(mPhotoList3);
                    mAdapter3.notifyDataSetChanged();
                }else if (type == 5) {
                    mAdapter4.setList(mPhotoList4);
                    mAdapter4.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    public static byte[] File2Bytes(File file) {
        // Reads the whole file into memory in 1024-byte chunks; an IOException is printed and null
        // is returned.
        byte[] buffer = new byte[1024];
        byte[] b = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            int len = -1;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            fis.close();
            bos.close();
            b = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }


    private void upload(String bucketName, String accessKeyId, String accessKeySecret, String endPoint, String token, String url, int number , int type , int SubType) {
        // number becomes the image name in the key, so two uploads with the same number, type and
        // second share one key.
        String objectKey = PhotoPath(number + "", url, type, SubType);
        if (!TextUtils.isEmpty(objectKey)) {
            // Records what is being sent in list before the upload starts.
            Map map = new HashMap<String, String>();
            map.put("filename", objectKey);
            map.put("type", type);
            map.put("subType", SubType);
            map.put("identifyName", url);
            list.add(map);
            // The file is read into memory and sent as bytes.
            PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, File2Bytes(new File(url)));
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                }
            });
            // A new STS client is built for each put.
            OSSAsyncTask<PutObjectResult> task = initializationOss(accessKeyId, accessKeySecret, endPoint, token).asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Log.e("上传日志成功", objectKey);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // 请求异常
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }
                }
            });
            // Blocks the calling thread until the put succeeds or fails, so this has to run off
            // the main thread.
            task.waitUntilFinished();
        }
    }
    public String getObjectFileKey( String path) {
        // "dir/ch1/x.jpg" gives "Android/ch1/x.jpg"; the path needs at least two segments.
        String[] pathArrays = path.split("/");
        if (pathArrays == null)
            return null;
        String channelId = pathArrays[pathArrays.length - 2];
        String fileName = pathArrays[pathArrays.length - 1];
        return String.format("Android/%s/%s", channelId, fileName);
    }

    private OSS initializationOss(String accessKeyId, String accessKeySecret, String endPoint, String token) {
        // A temporary STS key pair and token authenticate the client.
        OSSCredentialProvider credentialProvider =
                new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, token);
        OSS ossClient = new OSSClient(getApplication(), endPoint, credentialProvider);
        return ossClient;
    }
    /**
     * Attachment list adapter: each item is a JSON object whose "name" is shown.
     */
    class GridViewAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;

        private JSONArray mHistoryList;

        public GridViewAdapter(JSONArray historyList, Context context) {
            mHistoryList= historyList;
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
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
            // Rows are reused through the ViewHolder kept in the view's tag, so the name view is
            // looked up once per row.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.forensicsdetail_gridview_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView)convertView.findViewById(R.id.filename);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            JSONObject object = mHistoryList.getJSONObject(position);
            viewHolder.name.setText(object.getString("name"));
            return convertView;
        }

        private final class ViewHolder {
            private TextView name;
            private ImageView iv_new;
            protected LinearLayout linearLayout;


        }
    }
    /**
     * 手写签名接口
     */
    public interface SignListener {
        /**
         * 签名图片
         *
         * @param path          图片绝对路径
         */
        void onSignImage(String path);
    }

    //表格重新设置高度
    public  static void setGridViewHeightByChildren(GridView gridView) {
        //获取listView对应的Adapter
        ListAdapter listAdaper = gridView.getAdapter();
        // Does nothing without an adapter. Item 0 is measured, so the adapter needs at least one
        // item; initView calls this only when annexPath is not "", "null" or "[]".
        if (listAdaper != null) {
            // Assumes three columns: 7 items give ceil(7 / 3.0) = 3 rows.
            int lineNum = (int)Math.ceil(listAdaper.getCount()/3.0);
            // Only the first item is measured, and every row is taken to be that tall.
            View listItem = listAdaper.getView(0, null, gridView);
            listItem.measure(0, 0); //计算子项View的宽高
            // A 120-pixel item and 3 rows give 360.
            int totalHeight = listItem.getMeasuredHeight() * lineNum; //统计所有子项的总高度
            // The parent must supply margin-capable layout params for the cast below; 10-pixel
            // margins are then set on every side.
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = totalHeight;
            ((ViewGroup.MarginLayoutParams) params).setMargins(10,10,10,10);
            gridView.setLayoutParams(params);
        }
    }

    /**
     * Colour helpers that act on Lollipop and later; on older versions, or when any exception is
     * thrown, the bar is left as it is.
     */
    public static class StatusBarUtils {
        /**
         * 设置Window的状颜色
         *
         * @param activity    需要设置的activity
         * @param colorResId  状颜色
         */
        public static void setWindowStatusBarColor(Activity activity, int colorResId) {
            try {
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take
                // effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = activity.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(activity.getResources().getColor(colorResId));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 设置Window的状颜色
         *
         * @param dialog      需要设置的dialog
         * @param colorResId  状颜色
         */
        public static void setWindowStatusBarColor(Dialog dialog, int colorResId) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = dialog.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(dialog.getContext().getResources().getColor(colorResId));

                    // The dialog version also colours the navigation bar.
                    window.setNavigationBarColor(dialog.getContext().getResources().getColor(colorResId));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Ray casting: counts the edges crossed by a ray from p towards larger X, and an odd count
     * means inside. For the square (0,0),(10,0),(10,10),(0,10) and p = (5,5), only the edge
     * (10,0)-(10,10) gives x = 10 > 5, so nCross is 1 and p is inside. An empty list returns
     * false.
     */
    public boolean PtInPolygon(Point p, List<Point> ptPolygon) {

        int nCross = 0;

        for (int i = 0; i < ptPolygon.size(); i++) {

            Point p1 = ptPolygon.get(i);

            // The modulo joins the last point back to the first, closing the ring.
            Point p2 = ptPolygon.get((i + 1) % ptPolygon.size());

            // Horizontal edges never cross a horizontal ray, and skipping them avoids dividing by
            // zero below.
            if (p1.getY() == p2.getY())

                continue;

            if (p.getY() < Math.min(p1.getY(), p2.getY()))

                continue;

            // The lower end is inclusive and the upper exclusive, so a vertex shared by two edges
            // is counted once.
            if (p.getY() >= Math.max(p1.getY(), p2.getY()))

                continue;

            // The X where the edge meets the line y = p.y, by linear interpolation between the
            // edge's ends.
            double x = (p.getY() - p1.getY()) * (p2.getX() - p1.getX()) / (p2.getY() - p1.getY()) + p1.getX();

            if (x > p.getX())

                nCross++;

        }

        return (nCross % 2 == 1);

    }
    /**
     * Polygon for the add-tile check, with X as longitude and Y as latitude; while it is empty,
     * photos are refused.
     */
    private List<Point> pointList = new ArrayList<>();
    private List<Point> showListLat(String data) {
        // This local list shadows the field; the result is returned, not stored.
        List<Point> pointList = new ArrayList<>();
        JSONArray array = JSON.parseArray(data);
        if (array.size()>0) {
            for (int i = 0; i < array.size(); i++) {
                String latLng = array.getString(i);
                // Each element is a pair [x, y]: "[[113.1,23.2],[113.3,23.4]]" gives two points,
                // and empty pairs are skipped.
                JSONArray array1 = JSON.parseArray(latLng);
                if (array1.size()>0) {
                    Point point = new Point();
                    point.setY(Double.valueOf(array1.get(1).toString()));
                    point.setX(Double.valueOf(array1.get(0).toString()));
                    pointList.add(point);
                }
            }
        }
        return pointList;
    }
    /**
     * Set true by MyHandler case 888 and read by onKeyDown to decide whether back asks first;
     * nothing in this class sets it back to false.
     */
    private boolean HaveBeenModified = false;
}
