/*
 * Shows one maintenance event received as JSON and lets the user attach up to eight photos or
 * videos, pick a status, write a remark and submit the record. onCreate reads SFTP settings and
 * the user's id and token. initView then fills the read-only fields, the status spinner, the
 * process history list and the location spinner from the intent's "json" extra. Attachments are
 * held in mList, where a trailing "addPic" placeholder stands for the add tile while fewer than
 * eight entries exist; onActivityResult grows and shrinks this list. On submit, SaveData assigns
 * each attachment a remote name in mPhotoData at the same index and sends the record; MyHandler
 * handles replies on the main thread and, on success, starts upLoadVideo, which sends each local
 * file over SFTP and reports back through mHandler.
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
import com.britelin.spt.mobile.adapter.MaterialControlDetailAdapter;
import com.britelin.spt.mobile.adapter.PopwindowListAdapter;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.entity.Point;
import com.britelin.spt.mobile.fragment.MaterialControlMaintenanceFragment;
import com.britelin.spt.mobile.fragment.TemporaryAssignmentFragment;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaterialControlMaintenanceDetailSaveActivity extends Activity implements View.OnClickListener {

    private MySpinner location_sp;
    private GridView gridview;
    /**
     * Static and reassigned in initView, so it points at the handler of the most recently created
     * instance of this screen; the network submit and the upload thread both post through it.
     */
    public static Handler mHandler;
    /**
     * SFTP directory, set to "/spt/collect/" in initFTP; combinationImg adds one more "/" before
     * each file name.
     */
    private String remotePath;
    private String port;
    private String ftpName;
    private String host;
    private String psw;
    private String userId,mToken;
    private JSONArray configLists = new JSONArray();
    private View contentView1;
    /**
     * 列表选择弹出框
     */
    private PopupWindow popupWindow1;
    /**
     * 经度
     */
    public static double mlongitude = 0;
    /**
     * 纬度
     */
    public static double mlatitude = 0;
    /**
     * 海拔
     */
    public static double maltitude = 0;
    private JSONArray mPhotoList = new JSONArray();
    /**
     * Attachment list shown in the gallery: local file paths, plus the "addPic" placeholder as the
     * last entry whenever fewer than eight entries exist. After a submit its indexes must line up
     * with mPhotoData, because upLoadVideo pairs the two by position.
     */
    private JSONArray mList = new JSONArray();
    /**
     * Count of attachments added minus removed, kept by onActivityResult and passed to
     * combinationImg.
     */
    private int number = 0;
    private JSONArray mPhotoList1 = new JSONArray();
    private int number1 = 0;
    /**
     * Remote names assigned by combinationImg, one per mList index; a video's slot holds an empty
     * string.
     */
    private JSONArray mPhotoData = new JSONArray();
    private JSONArray mPhotoData1 = new JSONArray();
    private String bucketName = "";
    private String accessKeyId = "";//密钥Id
    private String accessKeySecret = "";//密钥
    private String endPoint = "";
    private String token = "";
    private String xzqdm = "";

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    List<Map> list = new ArrayList<>();
    private EventAdapter mAdapter, mAdapter1;
    private MaterialControlDetailAdapter mAdapters;
    public  TextView  mMenuOneTV, mMenuTwoTV, mTitleTV;
    private RecyclerView rv_event_process;
    private RecyclerView rv_image_or_video;
    private RecyclerView listview_ry,rv_image_or_video1;
    /**
     * Last location posted to MyHandler with what 99.
     */
    private MyLocationData locData = null;



    private MySpinner zhuangtai_sp;



    //************************************控件定义*******************************************
    private EditText activity_forensics_detail_save_qz_instructions;  //取证说明
    private Button activity_forensics_detail_save_remove;
    private Button activity_forensics_detail_save_submit;
    private Button activity_forensics_detail_save_submit_lx;
    private LinearLayout activity_forensics_detail_save_qzsm_layout;
    private LinearLayout activity_forensics_detail_save_sjqz_layout;
    private LinearLayout activity_forensics_detail_save_save_layout;
    private TextView activity_forensics_detail_save_instructions;

    private LinearLayout activity_forensics_detail_save_location_layout;
    private TextView activity_forensics_detail_save_location;
    private ImageView activity_forensics_detail_save_yxjt;
    private TextView activity_forensics_detail_save_area;  //区域
    private TextView activity_forensics_detail_save_tbbh;
    private TextView activity_forensics_detail_save_xmc;
    private TextView activity_forensics_detail_save_wgbh;
    private HashMap<Object, Object> hashmap = new HashMap<>();
    private List<Map> date = new ArrayList<>();
    private JSONObject mData;  //事件任务数据
    private JSONArray mEventDetailData = new JSONArray();

    /**
     * Read by onKeyDown as one of the reasons to ask before leaving.
     */
    private boolean HaveBeenModified = false;
    private RadioGroup radiogroup1;
    private String thirdUserId;
    private List<Point> pointList = new ArrayList<>();
    private PopwindowListAdapter adapter1;
    /**
     * Closed at the start of every message MyHandler handles.
     */
    private ProgressDialog mDialog;

    /******ftp的信息**/
    private void initFTP() {
        // Connection settings come from DefineDBTools under the keys ip, port, clientName and
        // clientPwd. The port stays a string and is parsed only when upLoadVideo runs.
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");

        remotePath = "/spt/collect/";
        // The same two preferences are read again in initView.
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token","");



    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because showTooBar and initView work on this window and
        // look up its views.
        setContentView(R.layout.activity_materialcontrol_detail_save);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.shallow_green3);  //嫩绿色：
        showTooBar();
        initFTP();
        initView();

    }

    /**
     * 弹出列表选择窗口
     */
    private void showPopwindow_kkd(final TextView textView, String enValueList) {
        // Builds a popup anchored at the bottom that lists choices from a JSON array string whose
        // items carry value and id. Each item becomes an object with name and id for
        // PopwindowListAdapter. The confirm button writes the adapter's selection into textView,
        // or shows a toast when nothing was chosen; the close button only dismisses the popup.
        contentView1 = LayoutInflater.from(this).inflate(R.layout.pop_new_kkd, null);
        popupWindow1 = new PopupWindow(contentView1, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        popupWindow1.setFocusable(true);
        // A background drawable is set so that, together with the outside-touch flag, touches
        // outside the popup can dismiss it on older platform versions.
        popupWindow1.setBackgroundDrawable(new BitmapDrawable());
        popupWindow1.setOutsideTouchable(true);
        //设置点击弹窗外隐藏自身
        popupWindow1.setTouchable(true);
        popupWindow1.setAnimationStyle(R.style.mypopwindow_anim_style);
        contentView1.findViewById(R.id.layout).setVisibility(View.GONE);

        listview_ry = (RecyclerView) contentView1.findViewById(R.id.listview);
        LinearLayoutManager manager = new LinearLayoutManager(MaterialControlMaintenanceDetailSaveActivity.this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        listview_ry.setLayoutManager(manager);

        final JSONArray array = new JSONArray();
        JSONArray arrays = JSON.parseArray(enValueList);

        // Each element is reparsed from its string form; an element without value or id gets a
        // null name or id.
        for (int i = 0; i < arrays.size(); i++) {
            JSONObject object = JSON.parseObject(arrays.getString(i));
            JSONObject o = new JSONObject();
            o.put("name", object.getString("value"));
            o.put("id", object.getString("id"));
            array.add(o);
        }
        adapter1 = new PopwindowListAdapter(MaterialControlMaintenanceDetailSaveActivity.this, array);
        listview_ry.setAdapter(adapter1);




        //设置回调接口
        adapter1.setOnCheckedChangeListener(new PopwindowListAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                Log.e("lh4", "11");
                array.getJSONObject(position).getString("id");

            }
        });
        //关闭按钮
        contentView1.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow1 != null && popupWindow1.isShowing()) {
                    popupWindow1.dismiss();
                }
            }
        });
        //确定按钮
        contentView1.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow1 != null && popupWindow1.isShowing()) {
                    popupWindow1.dismiss();
                }
                // The selection is read after dismissing; an empty string means nothing was
                // chosen, and the text view then keeps its old text.
                String selectionresults = adapter1.returnSelectionResults_new();
                if (selectionresults.equals("")) {
                    Toast.makeText(MaterialControlMaintenanceDetailSaveActivity.this, "请选择", Toast.LENGTH_SHORT).show();
                } else {
                    textView.setText(selectionresults);
                }

            }
        });
        //显示窗口，设置layout在PopupWindow中显示的位置
        popupWindow1.showAtLocation(contentView1, Gravity.BOTTOM, 0, 0);


    }



    private void showTooBar() {
        Window window = this.getWindow();
        // From API 19 the status bar is made translucent so the layout can draw beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4沉浸式状态

            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        }
    }



    public static boolean checkSDCardAvaliable() {

        // Any state other than removed counts as available, including read-only or unmounted
        // storage.
        return !Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState());
    }

    /**
     * 创建新视频文件
     *
     * @return
     * @throws IOException
     */
    private File createMediaFile() throws IOException {

        // Returns only a path and creates no file. The result is null when storage is removed or
        // the CameraDemo folder under the public Movies directory can't be created.
        File mediaFile = null;
        if (checkSDCardAvaliable()) {
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "CameraDemo");
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                Log.d("---", "failed to create directory");
            } else {

                // The name has a resolution of one second, so two calls within the same second
                // produce the same file name.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "VID_" + timeStamp;
                String mImageName = imageFileName + ".mp4";
                mediaFile = new File(mediaStorageDir + File.separator + mImageName);
            }
        }
        return mediaFile;
    }

    /**
     * With a connection, the prepared record is sent together with mHandler; in MyHandler, case 13
     * then starts the file upload and case -1 restores the add tile. Without a connection, the
     * placeholder that SaveData() removed is put back when the list has fewer than eight entries,
     * and the gallery is refreshed so the user can try again.
     */
    private void SaveData(final JSONObject mdata){
        /**
         * 上传数据
         */
        if (NetworkUtils.isNetworkConnected(MaterialControlMaintenanceDetailSaveActivity.this)) {
            NetworkUtils.pmcsave(mdata, DefineDBTools.getUrl(this,"host"), mHandler,mToken);
        } else {
            Toast.makeText(MaterialControlMaintenanceDetailSaveActivity.this, "无网络信号,请重试", Toast.LENGTH_LONG).show();
            if (mList.size() < 8) mList.add("addPic");
            mAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Back asks for confirmation when something would be lost: the modified flag, at least one
     * real attachment (mList holds more than the placeholder alone), or any remark text. Returning
     * true consumes the key, so the dialog stays on screen. When nothing would be lost, back
     * finishes the screen directly and the method returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下操作才会记录
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                && (HaveBeenModified || mList.size() > 1
                || ((EditText) findViewById(R.id.et_describe)).getText().length() > 0)) {// 是否触发返回键事件

            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.alert_dialog, null);
            final Dialog dialogWindow = ViewUtils.getDialog(MaterialControlMaintenanceDetailSaveActivity.this, layout, false);
            dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView warringMessageTV = (TextView) layout.findViewById(R.id.tv_warring_message);
            layout.findViewById(R.id.bottom).getBackground().setAlpha(PatrolMainActivity.transparency);
            TextView cancelTV = (TextView) layout.findViewById(R.id.tv_cancel);
            TextView okTV = (TextView) layout.findViewById(R.id.tv_ok);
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
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    // 初始化View
    private void initView() {
        // Created first, so mHandler is ready before any submit or upload can post to it.
        mHandler = new MyHandler();
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token","");
        TextView tv_title = (TextView) findViewById(R.id.tv_title);

        tv_title.setText("维护事件");
        rv_event_process = (RecyclerView) findViewById(R.id.rv_event_process);
        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        // initGallery needs rv_image_or_video, which is looked up on the line above.
        initGallery();
        mTitleTV = (TextView) findViewById(R.id.tv_title);
        mMenuTwoTV = (TextView) findViewById(R.id.tv_menu_two);
        mMenuOneTV = (TextView) findViewById(R.id.tv_menu_one);
        mMenuOneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top menu button always asks before closing, whether or not anything was
                // entered.
                AlertDialog.Builder builder = new AlertDialog.Builder(MaterialControlMaintenanceDetailSaveActivity.this);
                builder.setTitle("确定退出吗？");
                builder.setMessage("您的信息未上传");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        MaterialControlMaintenanceDetailSaveActivity.this.finish();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });

        // The intent's "json" must carry a warn object holding equipmentModular, plus
        // devopsStatus, role, recordList and platFormId; the code below reads them directly.
        mData = JSON.parseObject(getIntent().getStringExtra("json"));
        JSONObject warn = JSON.parseObject( mData.getString("warn"));
        JSONObject equipmentModular = JSON.parseObject(warn.getString("equipmentModular"));
        ((TextView) findViewById(R.id.activity_forensics_detail_save_tasktype)).setText(equipmentModular.getString("name")); //巡检类型
        String bsm = equipmentModular.getString("id");
        // Only the last eight characters of the equipment id are shown; for example, an id
        // "EQ-000012345678" shows "12345678".
        if(bsm!=null&&!bsm.equals("")) {
            String lastEightChars = bsm.substring(bsm.length() - 8);
            ((TextView) findViewById(R.id.activity_forensics_detail_save_bsm)).setText(lastEightChars); //设备编号
        }
        ((TextView) findViewById(R.id.shebeitype)).setText(equipmentModular.getString("hardware")); //硬件设备
        ((TextView) findViewById(R.id.yewufenlei)).setText(equipmentModular.getString("modularType")); //业务分类
        ((TextView) findViewById(R.id.guanhudianquyu)).setText(equipmentModular.getString("stationName")); //关护电区域
        // Status 4 means the event is finished: the label turns green and the processing area is
        // hidden. Otherwise, the processing area is also hidden when role is true.
        int disStatus = mData.getInteger("devopsStatus");
        boolean processingauthority = mData.getBoolean("role");
        if(disStatus == 4){
            ((TextView) findViewById(R.id.stationLeaderName)).setText("已完结");
            ((TextView) findViewById(R.id.stationLeaderName)).setTextColor(getResources().getColor(R.color.greens));
            findViewById(R.id.chuli_layou).setVisibility(View.GONE);
        }else {
            ((TextView) findViewById(R.id.stationLeaderName)).setText("进行中");
            ((TextView) findViewById(R.id.stationLeaderName)).setTextColor(getResources().getColor(R.color.ganraoshiyong));
            if(processingauthority){
                findViewById(R.id.chuli_layou).setVisibility(View.GONE);
            }
        }


        // The five labels are in the same order as status codes 1 to 5. SaveData() maps the chosen
        // label back to its code, so a change to a label here needs the same change there.
        zhuangtai_sp = (MySpinner) findViewById(R.id.zhuangtai_sp);
        List<String> list = new ArrayList<>();
        list.add("待响应");
        list.add("处理中");
        list.add("督办中");
        list.add("已解决");
        list.add("停用");
        zhuangtai_sp.setData(list);
        zhuangtai_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
            }
        });

        // devopsStatus is read again, this time as a string; a value outside 1 to 5 leaves the
        // spinner's selection unchanged.
        String xuan = mData.getString("devopsStatus");
        if(xuan.equals("1")){
            zhuangtai_sp.setSelectionbyString("待响应");
        }else if(xuan.equals("2")){
            zhuangtai_sp.setSelectionbyString("处理中");
        }else if(xuan.equals("3")){
            zhuangtai_sp.setSelectionbyString("督办中");
        }else if(xuan.equals("4")){
            zhuangtai_sp.setSelectionbyString("已解决");
        }else if(xuan.equals("5")){
            zhuangtai_sp.setSelectionbyString("停用");
        }

        JSONArray array = JSON.parseArray(mData.getString("recordList"));
        Log.e("annexPath", String.valueOf(array));
        // A missing or empty recordList shows a parse-error toast and leaves the history list
        // without an adapter.
        if(array!=null) {
            if (array.size() > 0) {
                int isClose = 0;
                // isClose is 1 for a finished event (status 4) and 0 otherwise, and it is handed
                // to the history adapter.
                int sta = mData.getInteger("devopsStatus");
                if (sta == 4) {
                    isClose = 1;
                }
                mAdapters = new MaterialControlDetailAdapter(MaterialControlMaintenanceDetailSaveActivity.this, array, isClose);
                rv_event_process.setAdapter(mAdapters);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MaterialControlMaintenanceDetailSaveActivity.this);
                linearLayoutManager.setAutoMeasureEnabled(true);
                rv_event_process.setLayoutManager(linearLayoutManager);
                try {
                    RecyclerView.Adapter mListAdapter = rv_event_process.getAdapter();
                    if (mListAdapter == null) {
                        return;
                    }
                    // 按每条记录的附件数量估算列表总高度
                    int totalHeight = 0;
                    // The height is an estimate in pixels, per record: 350 without attachments,
                    // 720 for one to four comma-separated paths, and 630 for more than four. Three
                    // records with none, two and five paths give 350 + 720 + 630 = 1700. A missing
                    // annexPath counts as none.
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject jsonObject = JSON.parseObject(array.getString(i));
                        String annexPath = jsonObject.get("annexPath") == null ? "" : jsonObject.get("annexPath") + "";
                        if (annexPath.equals("")) {
                            totalHeight += 350;
                        } else {
                            String[] path = annexPath.split(",");
                            if (path.length > 4) {
                                totalHeight += 630;
                            } else {
                                totalHeight += 720;
                            }
                        }
                    }
                    Log.e("heights", totalHeight + "");
                    // The estimated pixel total becomes the list's fixed layout height.
                    ViewGroup.LayoutParams params = rv_event_process.getLayoutParams();
                    params.height = totalHeight;
                    rv_event_process.setLayoutParams(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(MaterialControlMaintenanceDetailSaveActivity.this, "事件流程数据解析异常", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(MaterialControlMaintenanceDetailSaveActivity.this, "事件流程数据解析异常", Toast.LENGTH_SHORT).show();
        }
        location_sp = (MySpinner) findViewById(R.id.location_sp);
        List<String> list1 = new ArrayList<>();
        // Only equipment of type "1" shows a coordinate; any other type hides the location row.
        // Coordinates are formatted to six decimals and joined as lon/lat, so lon 113.2 and lat
        // 23.15 become "113.200000/23.150000". An empty lon leaves the spinner without entries.
        if(equipmentModular.getString("type").equals("1")){
            DecimalFormat df = new DecimalFormat("#.000000");
            String lon = equipmentModular.getString("lon");
            String lat = equipmentModular.getString("lat");
            Log.e("lon", "" + lon);
            if(lon!=null&&!lon.equals("")){
                list1.add(df.format(Double.parseDouble(lon)) + "/" + df.format(Double.parseDouble(lat)));
            }
            location_sp.setData(list1);
            location_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int pos) {
                }
            });
        }
        else {
            findViewById(R.id.activity_forensics_detail_save_location_layout).setVisibility(View.GONE);

        }


        findViewById(R.id.activity_forensics_detail_save_submit).setOnClickListener(this);
         // Navigation splits the spinner value at "/" into longitude (first part) and latitude
         // (second part), the same order used when the value was built above. The two numbers go
         // to NavigationInterfaceActivity as a JSON string with the keys lat and lng. An empty
         // value or "无" is refused with a toast.
         findViewById(R.id.update1).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 //点击之后跳转到导航界面
                 String value = location_sp.getvalue();
                 if(value.equals("")||value.equals("无")){
                     Toast.makeText(MaterialControlMaintenanceDetailSaveActivity.this,"坐标异常,导航失败",Toast.LENGTH_SHORT).show();
                 }else {
                     String[] va = value.split("/");
                     JSONObject myObject = new JSONObject();
                     myObject.put("lat",Double.valueOf(va[1]).doubleValue());
                     myObject.put("lng",Double.valueOf(va[0]).doubleValue());
                     Intent intent = new Intent(MaterialControlMaintenanceDetailSaveActivity.this, NavigationInterfaceActivity.class);
                     intent.putExtra("data",myObject.toJSONString());
                     startActivity(intent);
                 }

             }
         });

    }


    /**
     * Starts the gallery with only the placeholder, laid out four per row. Tapping the placeholder
     * opens SelectPhotoActivity with request 100, the number already chosen (the size minus the
     * placeholder) and a limit of eight. Tapping a file opens PreviewActivity with request 103 and
     * deletion allowed. Results come back through onActivityResult, which switches on resultCode.
     */
    private void initGallery() {
        mList.add("addPic");
        mAdapter = new EventAdapter(MaterialControlMaintenanceDetailSaveActivity.this,mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent intent = new Intent(MaterialControlMaintenanceDetailSaveActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mList.size()-1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);

                } else {
                    Intent intent = new Intent(MaterialControlMaintenanceDetailSaveActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }

        });
        rv_image_or_video.setAdapter(mAdapter);
        GridLayoutManager manager = new GridLayoutManager(MaterialControlMaintenanceDetailSaveActivity.this, 4);
        rv_image_or_video.setLayoutManager(manager);

    }


    /**
     * Copies the last coordinates from GPSService into the static fields, and takes them from
     * LHLocationServices instead when GPSService's longitude is exactly 0.
     */
    public void getGPS() {
        mlongitude = GPSService.mlongitude;
        mlatitude = GPSService.mlatitude;
        maltitude = GPSService.maltitude;

        if (mlongitude == 0) {
            mlongitude = LHLocationServices.mlongitude;
            mlatitude = LHLocationServices.mlatitude;
            maltitude = LHLocationServices.maltitude;
        }

    }

    private void SaveData() {
        //上传数据
        JSONObject mdata = new JSONObject();
        // mPhotoList1 refers to the same array as mList, so removing the "addPic" placeholder here
        // removes it from mList too. combinationImg and the upload thread then see only real
        // paths, one per index; a refused submit puts the placeholder back.
        JSONArray mPhotoList1 = mList;
        mPhotoList1.remove("addPic");
        // With no real attachment the submit stops and the placeholder returns.
        if(mPhotoList1.size()<1){
            Toast.makeText(MaterialControlMaintenanceDetailSaveActivity.this,"请至少上传一张附件",Toast.LENGTH_SHORT).show();
            mList.add("addPic");

        }else {
            // A remark is required. When it is missing, the placeholder is restored only if the
            // list has fewer than eight entries, since a full list carries no placeholder.
            String et_describe = "" + ((EditText) findViewById(R.id.et_describe)).getText();
            if (et_describe.equals("")) {
                Toast.makeText(MaterialControlMaintenanceDetailSaveActivity.this, "请输入备注信息", Toast.LENGTH_SHORT).show();
                if (mList.size() < 8) mList.add("addPic");

            } else {
                // Maps the spinner label back to a code from 1 to 5; if no label matches,
                // recordStatus is left out of the request.
                String zhuangtai = "" + zhuangtai_sp.getvalue();
                if(zhuangtai.equals("待响应")){
                    mdata.put("recordStatus","1");

                }else  if(zhuangtai.equals("处理中")){
                    mdata.put("recordStatus","2");
                }else  if(zhuangtai.equals("督办中")){
                    mdata.put("recordStatus","3");
                }else  if(zhuangtai.equals("已解决")){
                    mdata.put("recordStatus","4");
                }else  if(zhuangtai.equals("停用")){
                    mdata.put("recordStatus","5");
                }


                mdata.put("remark", et_describe);
                mdata.put("userId", userId);
                mdata.put("warnId", JSON.parseObject( mData.getString("warn")).getString("id"));
                // mPhotoData is emptied before each submit so that combinationImg refills it
                // one-to-one with mList, an alignment upLoadVideo depends on.
                if (mPhotoData.size() > 0) {
                    mPhotoData.clear();
                }
                // Fills mPhotoData with one remote name per attachment and returns the names
                // joined by commas, which become annexPath.
                String img = combinationImg(mList, number, mPhotoData, remotePath);
                Log.e("save",mList.toJSONString());
                Log.e("save",number+"");
                Log.e("save",mPhotoData+"");
                mdata.put("annexPath", img);
                mdata.put("platFormId", mData.getString("platFormId"));
                Log.e("save",mdata.toJSONString());
                // The placeholder stays removed on this path; the offline branch of
                // SaveData(JSONObject) or MyHandler's case -1 puts it back.
                SaveData(mdata);
            }
        }

    }


    @Override
    public void onClick(View view) {
        // Only the submit button is routed to this listener.
        switch (view.getId()) {
            case R.id.activity_forensics_detail_save_submit:
                SaveData();
                break;


        }
    }



    /**
     * Switches on resultCode, not requestCode, so the child screen's result code decides how data
     * is read. Codes 101 and 102 give one path in "path", 103 names a file to remove, and 200
     * gives one or more paths in "photo". Every branch keeps the placeholder at the end only while
     * the list holds fewer than eight entries.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photo_url;
        switch (resultCode) {
            case 101:
            case 102:
                photo_url = data.getStringExtra("path");
                // For example, [a, b, addPic] plus c becomes [a, b, c, addPic]. With seven files
                // plus the placeholder, adding one gives eight files and no placeholder, which
                // caps the gallery at eight attachments.
                mList.remove("addPic");
                mList.add(photo_url);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:
                photo_url = data.getStringExtra("path");
                // Removes the previewed file by value and lowers number by one; the placeholder is
                // then moved back to the end.
                for (int i = 0; i < mList.size(); i++) {
                    if(photo_url.equals(mList.get(i))){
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
            case 200:
                //获取图片路径
                photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                String img_path;
                // A comma means several paths sent in a list's string form. Each piece is cleaned
                // of brackets and spaces: "[/a/b.png, /a/c.png]" splits into "[/a/b.png" and "
                // /a/c.png]", which become "/a/b.png" and "/a/c.png". number grows by the number
                // of pieces.
                if ((photo_url != null) & photo_url.contains(",")) {
                    String[] imgs = photo_url.split(",");
                    number += imgs.length;
                    for (int x = 0; x < imgs.length; x++) {
                        img_path = imgs[x];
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
                        // The placeholder is removed and re-added after each piece so it always
                        // stays last and disappears once eight entries are reached.
                        mList.remove("addPic");
                        mList.add(img_path);

                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }

                } else {
                    // A single path may still carry brackets, which are stripped; spaces are left
                    // as they are here.
                    img_path = data.getStringExtra("photo");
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
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;

            default:
                break;

        }


    }

    /**
     * Parses a JSON array of [x, y] pairs into Points, with x from index 0 and y from index 1. For
     * example, [[113.1, 23.2]] gives one point with X 113.1 and Y 23.2. Empty inner arrays are
     * skipped, and an empty outer array yields an empty list.
     */
    private List<Point> showListLat(String data) {
        List<Point> points = new ArrayList<>();
        JSONArray array;
        array = JSON.parseArray(data);
        if (array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                String latLng = array.getString(i);
                JSONArray array1 = JSON.parseArray(latLng);
                if (array1.size() > 0) {
                    Point point = new Point();
                    point.setY(Double.valueOf(array1.get(1).toString()));
                    point.setX(Double.valueOf(array1.get(0).toString()));
                    points.add(point);
                }
            }
        }
        return points;
    }

    /**
     * Gives every entry of mPhotoList a remote name, appends it to mPhotoLisData at the same
     * index, and returns all names joined by commas. Videos keep their file name; other files get
     * 50 random characters from DBUtils and a .png extension. With remotePath "/spt/collect/" and
     * the entries x.png and v.mp4, the result is "/spt/collect//<random>.png,/spt/collect//v.mp4".
     * The caller removes the placeholder first; otherwise the placeholder would get a name too.
     */
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData, String remotePath) {
        JSONArray eventPics = new JSONArray();

        String pics = "";
        int countSize = mPhotoList.size();
        for (int i = 0; i < countSize; i++) {
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                File file = new File(mPhotoList.get(i).toString());
                JSONObject newPic = new JSONObject();
                newPic.put("name", remotePath + "/" + file.getName());

                eventPics.add(newPic);
                // The first name gets no leading comma, and a one-entry list returns just that
                // name.
                if (mPhotoList.size() > 1) {
                    if (i == 0) {
                        pics = pics + remotePath + "/" + file.getName();

                    } else {
                        pics = pics + "," + remotePath + "/" + file.getName();
                    }
                } else {
                    pics = remotePath + "/" + file.getName();

                }
                // A video's slot holds an empty string, which keeps the indexes of mPhotoLisData
                // aligned with mPhotoList.
                mPhotoLisData.add("");
            } else {
                String newImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                mPhotoLisData.add(newImage);
                JSONObject newPic = new JSONObject();
                newPic.put("name", newImage);

                eventPics.add(newPic);
                if (mPhotoList.size() > 1) {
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

    //上传图片
    private void upLoadVideo() {
        // Runs on a new thread, because network work can't run on Android's main thread. For each
        // index it sends mList's local path under mPhotoData's name at the same index and counts
        // successes. It records uploaded non-video files in ImagesDBTools under "event" and posts
        // what 10 with the success count, the total and the path. After the loop it posts 11 with
        // the totals.
        new Thread(new Runnable() {
            public void run() {
                try {
                    int successNum = 0;
                    int countSize = mList.size();
                    for (int i = 0; i < countSize; i++) {
                        boolean isUploadSuccess;
                        String url = mList.getString(i);
                        Log.e("ftp",host+port+ftpName+remotePath+mList.getString(i)+mPhotoData.getString(i));
                        // A port that isn't numeric makes Integer.valueOf throw. That exception,
                        // like any other, leaves the loop and posts -2, so the remaining files are
                        // not tried.
                        isUploadSuccess = SftpUtils.connectSFTP(
                                host, Integer.valueOf(port), ftpName, psw,
                                remotePath, mList.getString(i), mPhotoData.getString(i));
                        if (isUploadSuccess) {
                            successNum++;
                            //上传数据库表写入数据
                            if (!url.contains(".mp4")) {
                                new File(url);
                                ImagesDBTools.addImageName(MaterialControlMaintenanceDetailSaveActivity.this, url, mPhotoData.getString(i), "event");
                            }

                            Message msg = new Message();
                            msg.what = 10;
                            msg.arg1 = successNum;
                            msg.arg2 = countSize;
                            msg.obj = mList.getString(i);
                            mHandler.sendMessage(msg);
                        }
                    }
                    //全部上传完成
                    Message msg = new Message();
                    msg.what = 11;
                    msg.arg1 = successNum;
                    msg.arg2 = countSize;
                    mHandler.sendMessage(msg);

                } catch (Exception e) {
                    mHandler.sendEmptyMessage(-2);
                }
            }
        }).start();
    }


    /**
     * Shows each object's "name" field in a row and reuses rows through a ViewHolder stored as the
     * view's tag.
     */
    class GridViewAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context mContext;
        private JSONArray mHistoryList;

        public GridViewAdapter(JSONArray historyList, Context context) {

            mHistoryList = historyList;
            mContext = context;
            inflater = LayoutInflater.from(context);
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
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.forensicsdetail_gridview_item,
                        parent, false);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.filename);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every element must be a JSON object; its "name" is shown as the text.
            JSONObject object = mHistoryList.getJSONObject(position);
            viewHolder.name.setText(object.getString("name"));
            return convertView;
        }

        private final class ViewHolder {
            private TextView name;
            protected LinearLayout linearLayout;
            private ImageView iv_new;

        }
    }


    /**
     * Runs on the main thread, because it is created in initView; every message first closes
     * mDialog if it is showing.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            switch (msg.what) {



                // The submission was accepted. The upload thread starts if mList holds anything,
                // the maintenance list screen's handler gets 41, and this screen closes while the
                // thread keeps using mList and mPhotoData.
                case 13: //任务提交成功 并上传文件

                    Toast.makeText(MaterialControlMaintenanceDetailSaveActivity.this, "任务已成功提交", Toast.LENGTH_SHORT).show();
                    if (mList.size() > 0) {
                        //开启线程上传文件
                        upLoadVideo();
                    }
                    MaterialControlMaintenanceFragment.mHandler.sendEmptyMessage(41);
                    MaterialControlMaintenanceDetailSaveActivity.this.finish();
                    break;
                // Sends 41 to the temporary assignment screen's handler instead, then closes this
                // screen.
                case 14: //任务审核提交成功

                    Toast.makeText(MaterialControlMaintenanceDetailSaveActivity.this, "任务审核成功提交", Toast.LENGTH_SHORT).show();
                    TemporaryAssignmentFragment.mHandler.sendEmptyMessage(41);
                    MaterialControlMaintenanceDetailSaveActivity.this.finish();
                    break;
                // The submission was refused. msg.obj carries the text to show, and the
                // placeholder comes back unless it is already there or the list is full.
                case -1:
                    Toast.makeText(MaterialControlMaintenanceDetailSaveActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    if (!mList.contains("addPic") && mList.size() < 8) {
                        mList.add("addPic");
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case -2:
                    Toast.makeText(MaterialControlMaintenanceDetailSaveActivity.this, "附件上传失败", Toast.LENGTH_SHORT).show();
                    break;
                // The upload ends after the screen has closed; a short count is shown as a failure.
                case 11:
                    // arg1 is the number of successful uploads and arg2 the total, as posted at
                    // the end of upLoadVideo.
                    if (msg.arg1 != msg.arg2) {
                        Toast.makeText(MaterialControlMaintenanceDetailSaveActivity.this, "附件上传失败", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 99:
                    locData = (MyLocationData) msg.obj;
                    break;
                // Refreshes the static coordinates from GPSService.
                case 666://开启gps
                    mlongitude = GPSService.mlongitude;
                    mlatitude = GPSService.mlatitude;
                    maltitude = GPSService.maltitude;
                    break;
            }
        }

    }

    /**
     * Both overloads change colors only from API 21 onward, and any exception is printed and then
     * ignored. The Dialog overload colors the navigation bar as well as the status bar.
     */
    public static class StatusBarUtils {

        /**
         * 设置状态栏颜色
         *
         * @param activity
         */
        public static void setWindowStatusBarColor(Activity activity, int colorResId) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = activity.getWindow();
                    //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    //设置状态栏颜色
                    window.setStatusBarColor(activity.getResources().getColor(colorResId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 设置状态栏和导航栏颜色
         *
         * @param dialog
         */
        public static void setWindowStatusBarColor(Dialog dialog, int colorResId) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = dialog.getWindow();
                    //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    //设置状态栏颜色
                    window.setStatusBarColor(dialog.getContext().getResources().getColor(colorResId));
                    window.setNavigationBarColor(dialog.getContext().getResources().getColor(colorResId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
