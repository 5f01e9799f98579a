/*
 * Collects evidence for one task record passed in as JSON: it shows the record's fields, gathers
 * photos and a video into five grids, and either saves the selection as a local LitePal Forensics
 * row or uploads each file to OSS and posts a JSON payload. Each grid is a JSONArray of paths that
 * ends in the marker "addPic" while it holds fewer items than its cap. The field type remembers
 * which grid opened the last picker, so onActivityResult can file the returned path. Background
 * threads report back through the static mHandler, which stores OSS credentials, closes dialogs,
 * shows errors and keeps the latest location.
 */
package com.britelin.spt.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.adapter.ForensicsDetailAdapter;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Forensics;
import com.britelin.spt.mobile.service.PatrolService;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;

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
import java.util.UUID;

import org.litepal.crud.DataSupport;

/**
 * 取证保存界面
 */

public class ForensicsDetailSaveActivity extends Activity implements View.OnClickListener {


    /**
     * Static so that worker threads and NetworkUtils calls can post to it without holding the
     * activity. initView assigns a new MyHandler on every create, so later messages reach the
     * newest instance of this screen.
     */
    public static Handler mHandler;
    /**
     * Set only by handler message 1, when this screen holds its own credentials. Until then submit
     * asks for them again.
     */
    private boolean ossCredentialsReady = false;
    private LinearLayout activity_forensics_detail_save_location_layout;
    private TextView activity_forensics_detail_save_location;
    private TextView activity_forensics_detail_save_tbbh;
    private TextView activity_forensics_detail_save_xmc;
    private TextView activity_forensics_detail_save_area;
    private TextView activity_forensics_detail_save_wgbh;
    private TextView activity_forensics_detail_save_instructions;
    private Button activity_forensics_detail_save_submit;
    private Button activity_forensics_detail_save_remove;
    private Button activity_forensics_detail_save_submit_lx;
    private LinearLayout activity_forensics_detail_save_sjqz_layout;
    private LinearLayout activity_forensics_detail_save_qzsm_layout;
    private EditText activity_forensics_detail_save_qz_instructions;
    private LinearLayout activity_forensics_detail_save_save_layout;
    public TextView mTitleTV;
    public TextView mMenuTwoTV;
    public TextView mMenuOneTV;
    private RadioGroup radiogroup1;
    private ProgressDialog mDialog;
    private RecyclerView rv_image_or_video;
    private RecyclerView rv_image_or_video1;
    private RecyclerView rv_image_or_video2;
    private RecyclerView rv_image_or_video3;
    private RecyclerView rv_image_or_video4;
    /**
     * Status text from the launching intent. When it equals the already-collected status string,
     * initData hides the save layout and shows a warning instead.
     */
    private String zt;
    private String userId;
    private String mToken;
    private String thirdUserId;
    /**
     * Compared against the online status string. Only an online login fetches OSS credentials in
     * initSuperior or may submit; offline users can still save locally.
     */
    private String login_status;
    /**
     * Task record parsed from the intent's "list" extra. Its f_* fields fill the header views,
     * build the OSS object keys in PhotoPath, and are copied into the CCJZ and Media payloads.
     */
    private JSONObject jsonObject = null;
    /**
     * Key of the local Forensics row. Loading in initSuperior, overwriting in both save paths and
     * clearing in the remove button all match rows on this value.
     */
    private String f_id = "";
    private EventAdapter mAdapter;
    /**
     * Grid 1: picker type 1, uploaded as Type 1 SubType 1, with a cap of 3. Holds local paths plus
     * the trailing "addPic" marker while below the cap; the adapter shares this array.
     */
    private JSONArray mPhotoList = new JSONArray();
    /**
     * Running count for grid 1. It is raised on each add (by the number of paths for a multi-photo
     * result) and lowered on each preview deletion.
     */
    private int number = 0;
    private EventAdapter mAdapter1;
    /**
     * Grid 2: picker type 2, uploaded as Type 1 SubType 2. This is the only grid with a cap of 6
     * instead of 3.
     */
    private JSONArray mPhotoList1 = new JSONArray();
    private int number1 = 0;
    private EventAdapter mAdapter2;
    /**
     * Grid 3: picker type 3, uploaded as Type 1 SubType 3, with a cap of 3.
     */
    private JSONArray mPhotoList2 = new JSONArray();
    private int number2 = 0;
    private EventAdapter mAdapter3;
    /**
     * Grid 4: picker type 4, uploaded as Type 2 SubType 1, with a cap of 3.
     */
    private JSONArray mPhotoList3 = new JSONArray();
    private int number3 = 0;
    private EventAdapter mAdapter4;
    /**
     * Grid 5 holds recorded video: picker type 5, uploaded as Type 3 SubType 1, with a cap of 3.
     */
    private JSONArray mPhotoList4 = new JSONArray();
    private int number4 = 0;
    /**
     * Grid number (1 to 5) that last opened a picker or preview. Each grid's click listener sets
     * it, and onActivityResult reads it to decide which list receives the result. It is not the
     * media Type sent to the server, because grids 1 to 3 all upload as Type 1.
     */
    private int type = 0;
    private String host;
    private String port;
    private String ftpName;
    private String psw;
    private String remotePath;
    /**
     * The five OSS credential fields start empty and are filled only by handler message 1. Submit
     * checks ossCredentialsReady before SaveData() passes them to upload.
     */
    private String bucketName = "";
    private String accessKeyId = "";
    private String accessKeySecret = "";
    private String endPoint = "";
    private String token = "";
    /**
     * Administrative code sent with the save request. It is taken from the stored dbPath array;
     * with several entries, the last one wins.
     */
    private String xzqdm = "";
    /**
     * Shared pattern for the UpdateTime field and for the seconds folder in object keys, which
     * PhotoPath produces by formatting the current time and parsing it back.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * One map per media item, with keys filename, type, subType and identifyName. Upload fills it
     * with the object key as filename, while local save leaves filename empty. Both paths clear it
     * first, then read it to build the Media entries.
     */
    List<Map> list = new ArrayList<>();
    // Set by a failed upload during a submit; SaveData then sends nothing.
    private volatile boolean uploadFailed;
    /**
     * Latest location delivered by handler message 99. It stays null until the first one arrives,
     * and each newly picked path is stored against it in hashmap.
     */
    private MyLocationData locData = null;
    /**
     * Maps a media path to its MyLocationData. Values can be a location, null, or an empty string
     * (photos picked before any location arrived). Readers cast inside try/catch, and a failed
     * cast leaves the local null, which selects PatrolService's static Angle, Lon and Lat instead.
     */
    private HashMap<Object, Object> hashmap = new HashMap<>();
    private ListView listview;
    private ForensicsDetailAdapter adapter;
    /**
     * Output file handed to the video capture intent. onActivityResult reads it back under request
     * 104, because the camera returns no path of its own here.
     */
    Uri fileUri = null;


    /**
     * Reads connection settings and the saved user_info values. login_status and thirdUserId set
     * here are needed by initSuperior and by the submit and key-building paths, which is why
     * onCreate calls this before them.
     */
    private void initFTP() {

        //ftp连接信息
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "radius");

        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        // dbPath must hold a JSON array string. Each element's xzqdm overwrites the previous one
        // in the loop below.
        JSONArray array = JSON.parseArray(preferences.getString("dbPath", ""));

        // Example: with dbPath [{"xzqdm":"A"},{"xzqdm":"B"}], xzqdm ends as "B".
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            xzqdm = object.getString("xzqdm");
        }
        thirdUserId = preferences.getString("thirdUserId", "");
        login_status = preferences.getString("login_status", "");
    }

    /**
     * The order of the calls matters. initView creates the views and mHandler that initData fills,
     * and each initRecycler call needs its RecyclerView. initSuperior runs last because it reads
     * f_id from initData and adds stored media into adapters the initRecycler calls create.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forensics_detail_save);

        // StatusBarUtils is the nested helper at the end of this class. It only acts on Lollipop
        // and newer.
        StatusBarUtils.setWindowStatusBarColor(this, R.color.shallow_green3);
        showTooBar();
        initFTP();
        initView();
        initData();
        initRecycler();
        initRecycler1();
        initRecycler2();
        initRecycler3();
        initRecycler4();
        changedMenuBtn();
        setOnClick();
        initSuperior();
    }

    /**
     * Adds the translucent status bar flag on KitKat and newer so the layout can draw under the
     * bar.
     */
    private void showTooBar() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            //需要设置这个 flag contentView 才能延伸到状态栏
            window.getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

    }

    /**
     * Seeds grid 1 with only the marker, so an empty grid shows a single add tile, then lays it
     * out in 4 columns. A click on the marker opens SelectPhotoActivity for new photos. A click on
     * a photo opens PreviewActivity with deletion allowed; the deleted path comes back through
     * onActivityResult's result-code switch.
     */
    private void initRecycler() {
        mPhotoList.add("addPic");
        mAdapter = new EventAdapter(this, mPhotoList);
        rv_image_or_video.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // Recorded before launching, so the result is filed into grid 1 and not into
                // whichever grid was used last.
                type = 1;
                if (mPhotoList.get(position).equals("addPic")) {
                    // 拍照
                    Intent intent = new Intent(ForensicsDetailSaveActivity.this, SelectPhotoActivity.class);

                    // Photos already held, which is the size minus the marker. The marker is
                    // present whenever it is the item being clicked, so this count is exact.
                    // Example: [p1, p2, addPic] sends photoNumber 2 and a maximum of 3, leaving
                    // room for one more.
                    intent.putExtra("photoNumber", mPhotoList.size() - 1);
                    intent.putExtra("maxPhoto", 3);

                    // Request code 100 is shared by all photo grids. onActivityResult tells them
                    // apart by type, not by request code.
                    startActivityForResult(intent, 100);
                } else {
                    // 预览
                    Intent intent = new Intent(ForensicsDetailSaveActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mPhotoList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        rv_image_or_video.setLayoutManager(manager);
    }

    /**
     * Same pattern as initRecycler for grid 2, with type 2 and a picker maximum of 6 to match this
     * grid's larger cap.
     */
    private void initRecycler1() {
        mPhotoList1.add("addPic");
        mAdapter1 = new EventAdapter(this, mPhotoList1);
        rv_image_or_video1.setAdapter(mAdapter1);
        mAdapter1.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                type = 2;
                if (mPhotoList1.get(position).equals("addPic")) {
                    // 拍照
                    Intent intent = new Intent(ForensicsDetailSaveActivity.this, SelectPhotoActivity.class);

                    intent.putExtra("photoNumber", mPhotoList1.size() - 1);
                    intent.putExtra("maxPhoto", 6);

                    startActivityForResult(intent, 100);
                } else {
                    // 预览
                    Intent intent = new Intent(ForensicsDetailSaveActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mPhotoList1.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }

            }
        });
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        rv_image_or_video1.setLayoutManager(manager);
    }

    /**
     * Same pattern as initRecycler for grid 3, with type 3 and a maximum of 3.
     */
    private void initRecycler2() {
        mPhotoList2.add("addPic");
        mAdapter2 = new EventAdapter(this, mPhotoList2);
        rv_image_or_video2.setAdapter(mAdapter2);
        mAdapter2.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                type = 3;
                if (mPhotoList2.get(position).equals("addPic")) {
                    // 拍照
                    Intent intent = new Intent(ForensicsDetailSaveActivity.this, SelectPhotoActivity.class);

                    intent.putExtra("photoNumber", mPhotoList2.size() - 1);
                    intent.putExtra("maxPhoto", 3);

                    startActivityForResult(intent, 100);
                } else {
                    // 预览
                    Intent intent = new Intent(ForensicsDetailSaveActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mPhotoList2.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        rv_image_or_video2.setLayoutManager(manager);
    }

    /**
     * Same pattern as initRecycler for grid 4, with type 4 and a maximum of 3.
     */
    private void initRecycler3() {
        mPhotoList3.add("addPic");
        mAdapter3 = new EventAdapter(this, mPhotoList3);
        rv_image_or_video3.setAdapter(mAdapter3);
        mAdapter3.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                type = 4;
                if (mPhotoList3.get(position).equals("addPic")) {
                    // 拍照
                    Intent intent = new Intent(ForensicsDetailSaveActivity.this, SelectPhotoActivity.class);

                    intent.putExtra("photoNumber", mPhotoList3.size() - 1);
                    intent.putExtra("maxPhoto", 3);

                    startActivityForResult(intent, 100);
                } else {
                    // 预览
                    Intent intent = new Intent(ForensicsDetailSaveActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mPhotoList3.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }

            }
        });
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        rv_image_or_video3.setLayoutManager(manager);
    }

    /**
     * Grid 5 records video. Clicking the marker starts the system video capture (request 104)
     * instead of the photo picker, writing into a new file made by createMediaFile. Clicking a
     * clip opens the same preview screen as the photo grids.
     */
    private void initRecycler4() {
        mPhotoList4.add("addPic");
        mAdapter4 = new EventAdapter(this, mPhotoList4);
        rv_image_or_video4.setAdapter(mAdapter4);
        mAdapter4.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                type = 5;
                if (mPhotoList4.get(position).equals("addPic")) {
                    // 录像
                    Intent vIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    try {
                        // A null file leaves fileUri null. The capture still starts, but
                        // onActivityResult then adds nothing for request 104.
                        File mediaFile = createMediaFile();
                        fileUri = mediaFile == null ? null : Uri.fromFile(mediaFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(ForensicsDetailSaveActivity.this, "视频录制时间15秒", Toast.LENGTH_SHORT).show();
                    vIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    // Quality 1 asks the camera for high quality. The duration limit is in seconds
                    // and matches the 15-second notice shown above.
                    vIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    vIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
                    startActivityForResult(vIntent, 104);
                } else {
                    // 预览
                    Intent intent = new Intent(ForensicsDetailSaveActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mPhotoList4.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }

            }
        });
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        rv_image_or_video4.setLayoutManager(manager);
    }

    /**
     * True for any external storage state other than removed, so unmounted or read-only states
     * also pass this check.
     */
    public static boolean checkSDCardAvaliable() {
        return !android.os.Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState());
    }

    /**
     * 创建存储录像的文件
     *
     * @return
     * @throws IOException
     */

    private File createMediaFile() throws IOException {
        // Returns a File that does not exist yet; the camera app writes into it. The result is
        // null when storage is reported removed or when the folder can't be created.
        File mediaFile = null;
        if (checkSDCardAvaliable()) {
            File mediaStorageDir = new File(
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                    "CameraDemo");
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d("---", "failed to create directory");
                    return null;
                }
            }
            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date());
            // Names have one-second resolution, so two recordings started within the same second
            // get the same file name.
            String mImageName = "VID_" + timeStamp;
            String path = ".mp4";
            mediaFile = new File(mediaStorageDir + File.separator + mImageName
                    + path);
        }
        return mediaFile;
    }

    /**
     * Does two independent steps. When the login is online and a network is present, it shows a
     * dialog and requests OSS write credentials on a thread; the reply arrives as handler message
     * 1, which stores them and closes the dialog. Then, whatever the login state, it restores a
     * stored Forensics row with this f_id into the instructions box and the five grids.
     */
    private void initSuperior() {
        if (login_status.equals("在线")) {
            boolean netConnected = NetworkUtils.isNetworkConnected(this);
            if (netConnected) {
                //开线程去访问相应的接口
                mDialog = new ProgressDialog(this);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setMessage("获取阿里云配置信息...");
                mDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkUtils.getApplyOSSWritePermission(DefineDBTools.getUrl(ForensicsDetailSaveActivity.this, "host"), mHandler, mToken);
                    }
                }).start();
            } else {
                Toast.makeText(this, "无网络信号,请求阿里云信息失败", Toast.LENGTH_LONG).show();

            }
        }


        //读取本地保存的取证记录
        List<Forensics> recordBeanList = DataSupport.findAll(Forensics.class);
        // findAll only tests whether the table has any row at all; the f_id query below picks the
        // row for this task.
        if (recordBeanList != null && recordBeanList.size() > 0) {
            List<Forensics> forensicsList = DataSupport.where("f_id = ?", String.valueOf(f_id)).find(Forensics.class);
            if (forensicsList != null && forensicsList.size() > 0) {
                Forensics forensics = forensicsList.get(0);

                activity_forensics_detail_save_qz_instructions.setText(forensics.getF_jzsm());
                if (forensics.getF_sfjz().equals("0")) {
                }

                String mediaStr = forensics.getMedia();
                if (mediaStr != null && !mediaStr.equals("")) {
                    // Media holds the string form of the Mediabean list written by SaveData() or
                    // by local save. Each element carries Type, SubType, imagePast (the local
                    // path) and usually Angle, Lat and Lon.
                    JSONArray media = JSON.parseArray(mediaStr);
                    if (media != null && media.size() > 0) {
                        for (int i = 0; i < media.size(); i++) {
                            JSONObject mediabasic = JSON.parseObject(media.getString(i));

                            MyLocationData locData1 = null;
                            try {
                                // A location is rebuilt only when all three values are present.
                                // Otherwise the path maps to null, and the next submit falls back
                                // to PatrolService's position at that time.
                                if (mediabasic.getFloat("Angle") != null && mediabasic.getDouble("Lat") != null && mediabasic.getDouble("Lon") != null) {
                                    locData1 = new MyLocationData.Builder().accuracy(0.0f).direction(mediabasic.getFloat("Angle")).latitude(mediabasic.getDouble("Lat")).longitude(mediabasic.getDouble("Lon")).build();
                                }
                            } catch (Exception e) {
                                FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "NetworkUtils", "getReply", "ForensicsDetailSaveActivity解析报错");
                            }

                            // Keyed by imagePast, the same local path that goes into the grid, so
                            // the submit lookup by identifyName finds this location again.
                            hashmap.put(mediabasic.get("imagePast"), locData1);


                            // Type and SubType choose the grid. Type 1 with SubType 1, 2 or 3 goes
                            // to grids 1 to 3, Type 2 goes to grid 4, and Type 3 goes to grid 5. A
                            // Type 1 entry with any other SubType is skipped.
                            if (mediabasic.getString("Type").equals("1")) {
                                if (mediabasic.getString("SubType").equals("1")) {
                                    // Removing the marker, adding the path and adding the marker
                                    // back below the cap keeps the marker last. Example with cap
                                    // 3: [addPic] becomes [p1, addPic], and [p1, p2, addPic]
                                    // becomes [p1, p2, p3] with no marker.
                                    mPhotoList.remove("addPic");
                                    mPhotoList.add(mediabasic.get("imagePast"));
                                    if (mPhotoList.size() < 3) {
                                        mPhotoList.add("addPic");
                                    }
                                    number = number + 1;
                                    mAdapter.setList(mPhotoList);
                                    mAdapter.notifyDataSetChanged();
                                } else if (mediabasic.getString("SubType").equals("2")) {
                                    mPhotoList1.remove("addPic");
                                    mPhotoList1.add(mediabasic.get("imagePast"));
                                    if (mPhotoList1.size() < 6) {
                                        mPhotoList1.add("addPic");
                                    }
                                    number1 = number1 + 1;
                                    mAdapter1.setList(mPhotoList1);
                                    mAdapter1.notifyDataSetChanged();
                                } else if (mediabasic.getString("SubType").equals("3")) {
                                    mPhotoList2.remove("addPic");
                                    mPhotoList2.add(mediabasic.get("imagePast"));
                                    if (mPhotoList2.size() < 3) {
                                        mPhotoList2.add("addPic");
                                    }
                                    number2 = number2 + 1;
                                    mAdapter2.setList(mPhotoList2);
                                    mAdapter2.notifyDataSetChanged();
                                }
                            } else if (mediabasic.getString("Type").equals("2")) {
                                mPhotoList3.remove("addPic");
                                mPhotoList3.add(mediabasic.get("imagePast"));
                                if (mPhotoList3.size() < 3) {
                                    mPhotoList3.add("addPic");
                                }
                                number3 = number3 + 1;
                                mAdapter3.setList(mPhotoList3);
                                mAdapter3.notifyDataSetChanged();
                            } else if (mediabasic.getString("Type").equals("3")) {
                                // Video entries restore the local clip path, so preview and upload
                                // read the file from the device again.
                                mPhotoList4.remove("addPic");
                                mPhotoList4.add(mediabasic.get("imagePast"));
                                if (mPhotoList4.size() < 3) {
                                    mPhotoList4.add("addPic");
                                }
                                number4 = number4 + 1;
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
     * Sends the built payload to the server on another thread. It runs on the submit worker, so
     * without a network it posts message -1, which closes the progress dialog and shows the toast
     * on the main thread. The local record the caller saved just before remains.
     */
    private void SaveData(final JSONObject mdata) {
        // Runs on the submit worker thread. The network check here is a second one, after the
        // check made when submit was pressed.
        boolean netConnected = NetworkUtils.isNetworkConnected(this);
        if (netConnected) {
            // 开线程去访问相应的接口
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sends the payload together with thirdUserId, xzqdm and a string resource,
                    // and passes mHandler so the call can report back. The handler's message 2
                    // closes the dialog, confirms and finishes the screen.
                    NetworkUtils.save_forensics(mdata, thirdUserId, xzqdm, getResources().getString(R.string.control_pictures), DefineDBTools.getUrl(ForensicsDetailSaveActivity.this, "host"), mHandler, mToken);
                }
            }).start();
        } else {
            mHandler.obtainMessage(-1, "无网络信号,建议本地保存").sendToTarget();

        }
    }

    private void changedMenuBtn() {
        mTitleTV.setText("取证任务详情");
    }

    /**
     * Must run after initView, which creates the views it fills, and before initSuperior, which
     * reads f_id. Both the "list" and "zt" extras have to be present, since both are used without
     * a null check.
     */
    private void initData() {
        jsonObject = JSON.parseObject(getIntent().getStringExtra("list"));
        zt = getIntent().getStringExtra("zt");

        // f_id is read once here and reused for every Forensics query on this screen.
        f_id = jsonObject.getString("f_id");
        activity_forensics_detail_save_location.setText("点击跳转关联地图");
        activity_forensics_detail_save_tbbh.setText(jsonObject.getString("f_tbybh"));
        activity_forensics_detail_save_xmc.setText(jsonObject.getString("f_xzqmc"));
        activity_forensics_detail_save_area.setText(jsonObject.getString("f_tbmj"));
        activity_forensics_detail_save_wgbh.setText(jsonObject.getString("f_gridno"));
        activity_forensics_detail_save_instructions.setText(jsonObject.getString("f_nyrdsm"));
        // A task already marked as collected hides the save layout and only shows a toast, so the
        // form stays readable.
        if (zt.equals("已取证")) {
            activity_forensics_detail_save_save_layout.setVisibility(View.GONE);
            Toast.makeText(this, "图斑任务已取证，无法操作提交", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Intercepts Back to confirm leaving, since picked media and text are held only in memory
     * until saved. Returning true consumes the key, and finish runs only on the positive button.
     * Any other key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("确定退出吗？");
            builder.setMessage("您的信息未保存未上传");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();

                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
            return true;
        }

        return false;
    }

    /**
     * Creates the handler before anything can post to it. It also rereads userId and mToken from
     * the same preference keys that initFTP uses.
     */
    private void initView() {
        mHandler = new MyHandler();
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        mTitleTV = (TextView) findViewById(R.id.tv_title);
        mMenuTwoTV = (TextView) findViewById(R.id.tv_menu_two);
        mMenuOneTV = (TextView) findViewById(R.id.tv_menu_one);
        // The top bar's menu item asks for the same confirmation as Back before leaving.
        mMenuOneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ForensicsDetailSaveActivity.this);
                builder.setTitle("确定退出吗？");
                builder.setMessage("您的信息未上传");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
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


        activity_forensics_detail_save_submit = (Button) findViewById(R.id.activity_forensics_detail_save_submit);
        activity_forensics_detail_save_remove = (Button) findViewById(R.id.activity_forensics_detail_save_remove);
        activity_forensics_detail_save_submit_lx = (Button) findViewById(R.id.activity_forensics_detail_save_submit_lx);

        activity_forensics_detail_save_location = (TextView) findViewById(R.id.activity_forensics_detail_save_location);
        activity_forensics_detail_save_tbbh = (TextView) findViewById(R.id.activity_forensics_detail_save_tbbh);
        activity_forensics_detail_save_xmc = (TextView) findViewById(R.id.activity_forensics_detail_save_xmc);
        activity_forensics_detail_save_area = (TextView) findViewById(R.id.activity_forensics_detail_save_area);
        activity_forensics_detail_save_wgbh = (TextView) findViewById(R.id.activity_forensics_detail_save_wgbh);
        activity_forensics_detail_save_instructions = (TextView) findViewById(R.id.activity_forensics_detail_save_instructions);
        activity_forensics_detail_save_qz_instructions = (EditText) findViewById(R.id.activity_forensics_detail_save_qz_instructions);
        activity_forensics_detail_save_sjqz_layout = (LinearLayout) findViewById(R.id.activity_forensics_detail_save_sjqz_layout);
        activity_forensics_detail_save_qzsm_layout = (LinearLayout) findViewById(R.id.activity_forensics_detail_save_qzsm_layout);
        activity_forensics_detail_save_save_layout = (LinearLayout) findViewById(R.id.activity_forensics_detail_save_save_layout);


        // The checked button of this group decides f_sfjz in both save paths, so one of its
        // buttons needs to be checked when saving.
        radiogroup1 = (RadioGroup) findViewById(R.id.activity_forensics_detail_save_radiogroup);

        activity_forensics_detail_save_location_layout = (LinearLayout) findViewById(R.id.activity_forensics_detail_save_location_layout);
    }

    /**
     * Routes the submit, clear, local-save and map-link clicks to onClick.
     */
    private void setOnClick() {
        activity_forensics_detail_save_submit.setOnClickListener(this);
        activity_forensics_detail_save_remove.setOnClickListener(this);
        activity_forensics_detail_save_submit_lx.setOnClickListener(this);
        activity_forensics_detail_save_location_layout.setOnClickListener(this);

    }


    /**
     * Runs on the submit worker thread. Uploads every non-marker path in grid order, each call
     * blocking until its upload ends and appending to list. Then it builds CCJZ from the task and
     * form, one server Media entry and one stored entry per list item, and replaces the local row.
     * The payload is sent only when no upload failed.
     */
    private void SaveData() {
        list.clear();
        // Reset on every submit, so a failure from an earlier attempt cannot block this one.
        uploadFailed = false;
        // A size above 1 means at least one real path, because an empty grid holds only the
        // marker.
        if (mPhotoList.size() > 1) {
            int type = 1;
            int subtype = 1;
            for (int h = 0; h < mPhotoList.size(); h++) {
                if (!mPhotoList.get(h).equals("addPic")) {
                    // num is the item's position plus one and becomes the file's base name in the
                    // object key. Example: the second photo of grid 2 uploads with num 2, type 1
                    // and subtype 2, giving a key ending in /1/2/2.jpg.
                    upload(bucketName, accessKeyId, accessKeySecret, endPoint, token, mPhotoList.getString(h), (h + 1), type, subtype);
                }
            }
        }

        if (mPhotoList1.size() > 1) {
            int type = 1;
            int subtype = 2;
            for (int h = 0; h < mPhotoList1.size(); h++) {
                if (!mPhotoList1.get(h).equals("addPic")) {
                    upload(bucketName, accessKeyId, accessKeySecret, endPoint, token, mPhotoList1.getString(h), (h + 1), type, subtype);
                }
            }
        }

        if (mPhotoList2.size() > 1) {
            int type = 1;
            int subtype = 3;
            for (int h = 0; h < mPhotoList2.size(); h++) {
                if (!mPhotoList2.get(h).equals("addPic")) {
                    upload(bucketName, accessKeyId, accessKeySecret, endPoint, token, mPhotoList2.getString(h), (h + 1), type, subtype);
                }
            }
        }

        if (mPhotoList3.size() > 1) {
            int type = 2;
            int subtype = 1;
            for (int h = 0; h < mPhotoList3.size(); h++) {
                if (!mPhotoList3.get(h).equals("addPic")) {
                    upload(bucketName, accessKeyId, accessKeySecret, endPoint, token, mPhotoList3.getString(h), (h + 1), type, subtype);
                }
            }
        }
        // Grid 5 uploads as Type 3. PhotoPath leaves the subtype folder out of the key for Types 2
        // and 3.
        if (mPhotoList4.size() > 1) {
            int type = 3;
            int subtype = 1;
            for (int h = 0; h < mPhotoList4.size(); h++) {
                if (!mPhotoList4.get(h).equals("addPic")) {
                    upload(bucketName, accessKeyId, accessKeySecret, endPoint, token, mPhotoList4.getString(h), (h + 1), type, subtype);
                }
            }
        }


        // CCJZ copies the identifying fields of the task record and fills the remaining fields
        // with fixed values: f_isnew, f_tbyzx and f_gdlx are "0" and the other extra fields are
        // empty strings.
        JSONObject CCJZobject = new JSONObject();
        CCJZobject.put("f_id", jsonObject.getString("f_id"));


        CCJZobject.put("f_xzqdm", jsonObject.getString("f_xzqdm"));
        CCJZobject.put("f_xzb", jsonObject.getString("f_xzb"));
        CCJZobject.put("f_yzb", jsonObject.getString("f_yzb"));
        CCJZobject.put("f_shape", jsonObject.getString("f_shape"));
        CCJZobject.put("f_layerType", jsonObject.getString("f_layerType"));
        CCJZobject.put("f_isnew", "0");
        CCJZobject.put("f_tbmj", jsonObject.getString("f_tbmj"));
        CCJZobject.put("f_tbbh", jsonObject.getString("f_tbbh"));
        CCJZobject.put("f_tbybh", jsonObject.getString("f_tbybh"));
        CCJZobject.put("f_wyrddl", "");
        CCJZobject.put("f_tbyzx", "0");
        // Reads the checked radio button's text. "是" (yes) maps f_sfjz to "1", and any other text
        // maps it to "0". The same rd also decides the stored row further down.
        RadioButton radioButton = (RadioButton) findViewById(radiogroup1.getCheckedRadioButtonId());
        String rd = radioButton.getText().toString();
        if (rd.equals("是")) {
            CCJZobject.put("f_sfjz", "1");
        } else {
            CCJZobject.put("f_sfjz", "0");
        }

        CCJZobject.put("f_wjzlx", "");
        CCJZobject.put("f_wybz", "");
        CCJZobject.put("f_dcbz", "");
        CCJZobject.put("f_qsbh", "");
        CCJZobject.put("f_bghqsdwmc", "");
        CCJZobject.put("f_bghqsxz", "");
        CCJZobject.put("f_tbbj", "");
        CCJZobject.put("f_bjshape", "");
        CCJZobject.put("f_wyjl", "");
        CCJZobject.put("f_gdlx", "0");
        CCJZobject.put("f_gdxhbz", "");
        CCJZobject.put("f_czcbz", "");
        CCJZobject.put("f_xxtbkd", "");
        // The instructions text goes both into CCJZ here and into the local row below.
        CCJZobject.put("f_jzsm", activity_forensics_detail_save_qz_instructions.getText().toString());
        CCJZobject.put("var", jsonObject.getString("var"));
        CCJZobject.put("var1", jsonObject.getString("var1"));
        CCJZobject.put("var2", jsonObject.getString("var2"));
        CCJZobject.put("f_gridno", jsonObject.getString("f_gridno"));


        // Medialist is sent to the server. Mediabean is the reduced form stored locally and parsed
        // back by initSuperior, so the two must keep the same Type, SubType and location keys.
        List<Map> Medialist = new ArrayList<>();
        List<Map> Mediabean = new ArrayList<>();
        if (list.size() > 0) {

            for (int i = 0; i < list.size(); i++) {
                Map map1 = list.get(i);
                JSONObject map = new JSONObject();
                JSONObject mapBean = new JSONObject();


                // Every Media entry gets a new random ID, so submitting the same photos twice
                // produces different IDs.
                map.put("ID", getMyUUID());
                map.put("Jcbh", jsonObject.getString("f_tbybh"));
                map.put("Jctbid", jsonObject.getString("f_id"));


                // Type and SubType come straight from the list entry that upload filled in.
                map.put("Type", map1.get("type"));
                mapBean.put("Type", map1.get("type"));
                mapBean.put("imagePast", map1.get("identifyName"));
                // UpdateTime is the submit time for every entry, not the time the photo was taken.
                map.put("UpdateTime", dateFormat.format(new Date(System.currentTimeMillis())));
                // hashmap is assigned once and never reassigned, so this check always takes the
                // first branch. The cast sits inside try because entries stored as an empty string
                // fail it, which leaves locData null.
                if (hashmap != null) {
                    MyLocationData locData = null;
                    try {
                        locData = (MyLocationData) hashmap.get(map1.get("identifyName"));
                    } catch (Exception e) {

                    }
                    // With a stored location the entry keeps where it was taken. Otherwise it gets
                    // PatrolService's position at submit time.
                    if (locData != null) {
                        map.put("Angle", locData.direction);
                        map.put("Lon", locData.longitude);
                        map.put("Lat", locData.latitude);

                        mapBean.put("Angle", locData.direction);
                        mapBean.put("Lon", locData.longitude);
                        mapBean.put("Lat", locData.latitude);

                    } else {
                        map.put("Angle", PatrolService.Angle);
                        map.put("Lon", PatrolService.Lon);
                        map.put("Lat", PatrolService.Lat);

                        mapBean.put("Angle", PatrolService.Angle);
                        mapBean.put("Lon", PatrolService.Lon);
                        mapBean.put("Lat", PatrolService.Lat);

                    }

                } else {
                    map.put("Angle", PatrolService.Angle);
                    map.put("Lon", PatrolService.Lon);
                    map.put("Lat", PatrolService.Lat);

                    mapBean.put("Angle", PatrolService.Angle);
                    mapBean.put("Lon", PatrolService.Lon);
                    mapBean.put("Lat", PatrolService.Lat);
                }


                // AreaCode comes from the task record, while the request's xzqdm comes from
                // preferences.
                map.put("AreaCode", jsonObject.getString("f_xzqdm"));


                map.put("SubType", map1.get("subType"));
                mapBean.put("SubType", map1.get("subType"));
                // MediaIndex is always "1" and IsSuccess always "2", whatever the item.
                map.put("MediaIndex", "1");
                // PhotoPath is the OSS object key from PhotoPath(), not the local path. Restoring
                // from message 3 relies on this key.
                map.put("PhotoPath", map1.get("filename"));

                map.put("IsSuccess", "2");

                // layerType and taskType both carry the task's f_layerType.
                map.put("layerType", jsonObject.getString("f_layerType"));
                map.put("taskType", jsonObject.getString("f_layerType"));
                map.put("checkcode", "");

                // Video details are added only for Type 2 or 3 whose key's second dot-separated
                // part is "mp4". Example: media/A/B/C/D/T/3/1.mp4 with no other dots splits into
                // two parts, and the second is mp4.
                String p = map1.get("type").toString();
                if (p.equals("2") || p.equals("3")) {
                    String path = map1.get("filename").toString();
                    String[] parts = path.split("\\.");
                    if (parts[1].equals("mp4")) {
                        // For a video, angel, x and y are written onto the entry itself. The
                        // single element of items holds only position "1", with a time interval of
                        // "1".
                        JSONObject VideoInfo = new JSONObject();

                        VideoInfo.put("starttime", "");
                        VideoInfo.put("endtime", "");
                        VideoInfo.put("timeinterval", "1");
                        JSONArray items = new JSONArray();
                        JSONObject object = new JSONObject();
                        object.put("position", "1");
                        if (hashmap != null) {
                            MyLocationData locData = null;
                            try {
                                locData = (MyLocationData) hashmap.get(map1.get("identifyName"));
                            } catch (Exception e) {

                            }
                            if (locData != null) {
                                map.put("angel", locData.direction);
                                map.put("x", locData.longitude);
                                map.put("y", locData.latitude);

                                mapBean.put("angel", locData.direction);
                                mapBean.put("x", locData.longitude);
                                mapBean.put("y", locData.latitude);

                            } else {
                                map.put("angel", PatrolService.Angle);
                                map.put("x", PatrolService.Lon);
                                map.put("y", PatrolService.Lat);

                                mapBean.put("angel", PatrolService.Angle);
                                mapBean.put("x", PatrolService.Lon);
                                mapBean.put("y", PatrolService.Lat);

                            }

                        } else {
                            map.put("angel", PatrolService.Angle);
                            map.put("x", PatrolService.Lon);
                            map.put("y", PatrolService.Lat);

                            mapBean.put("angel", PatrolService.Angle);
                            mapBean.put("x", PatrolService.Lon);
                            mapBean.put("y", PatrolService.Lat);
                        }

                        // items always has exactly one element.
                        items.add(object);
                        VideoInfo.put("items", items);

                        map.put("VideoInfo", VideoInfo);
                    } else {
                        // Type 2 or 3 files that aren't mp4 get an empty VideoInfo, the same as
                        // photos.
                        map.put("VideoInfo", "");
                    }
                } else {
                    map.put("VideoInfo", "");
                }
                Medialist.add(map);
                Mediabean.add(mapBean);
            }
        }

        Forensics forensics = new Forensics();
        // Deleting before saving keeps at most one Forensics row per f_id.
        List<Forensics> forensicsList = DataSupport.where("f_id = ?", String.valueOf(f_id)).find(Forensics.class);
        if (forensicsList.size() != 0) {
            DataSupport.deleteAll(Forensics.class, "f_id = ?", String.valueOf(f_id));
        }
        // The new row holds only f_id, the instructions, f_sfjz and the media list. Task fields
        // are taken from the intent again each time.
        forensics.setF_id(f_id);
        forensics.setF_jzsm(activity_forensics_detail_save_qz_instructions.getText().toString());

        if (rd.equals("是")) {
            forensics.setF_sfjz("1");
        } else {
            forensics.setF_sfjz("0");
        }

        // Stores the list's toString. The elements are fastjson JSONObjects that print as JSON, so
        // the string parses back as a JSON array in initSuperior.
        forensics.setMedia(Mediabean + "");

        // The row is saved before the upload check, so a failed submit still leaves the user's
        // selection on the phone.
        forensics.save();
        // The record is kept on the phone, but a task whose file did not arrive is not sent.
        if (uploadFailed) {
            mHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
            return;
        }
        // The payload holds Media (one entry per uploaded file) and CCJZ. With no media picked,
        // Media is an empty list and only CCJZ carries data.
        JSONObject mdata = new JSONObject();
        mdata.put("Media", Medialist);
        mdata.put("CCJZ", CCJZobject);
        // Hands the payload to the overload that checks the network and posts it on a further
        // thread.
        SaveData(mdata);

    }


    /**
     * Handles four clicks: open the map for the task shape, clear the form and the stored row,
     * submit online, or save locally and close.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //关联地图
            case R.id.activity_forensics_detail_save_location_layout:
                // Opens the location screen with the task's shape and empty coordinates under
                // request 301.
                Intent intentmp = new Intent(this, CollectionLocationsActivity.class);
                intentmp.putExtra("collectionIndex", 4);
                intentmp.putExtra("longitude", "");
                intentmp.putExtra("latitude", "");
                intentmp.putExtra("altitude", "");
                intentmp.putExtra("shape", jsonObject.getString("f_shape"));
                startActivityForResult(intentmp, 301);
                break;
            // Clears the instructions and resets each non-empty grid to only the marker with its
            // count at zero, then deletes the stored row. Locations already stored in hashmap are
            // kept.
            case R.id.activity_forensics_detail_save_remove:
                activity_forensics_detail_save_qz_instructions.setText("");
                if (mPhotoList.size() > 1) {
                    mPhotoList.clear();
                    mPhotoList.add("addPic");

                    number = 0;
                    mAdapter.setList(mPhotoList);
                    mAdapter.notifyDataSetChanged();
                }
                if (mPhotoList1.size() > 1) {
                    mPhotoList1.clear();
                    mPhotoList1.add("addPic");

                    number1 = 0;
                    mAdapter1.setList(mPhotoList1);
                    mAdapter1.notifyDataSetChanged();
                }
                if (mPhotoList2.size() > 1) {
                    mPhotoList2.clear();
                    mPhotoList2.add("addPic");

                    number2 = 0;
                    mAdapter2.setList(mPhotoList2);
                    mAdapter2.notifyDataSetChanged();
                }
                if (mPhotoList3.size() > 1) {
                    mPhotoList3.clear();
                    mPhotoList3.add("addPic");
                    number3 = 0;
                    mAdapter3.setList(mPhotoList3);
                    mAdapter3.notifyDataSetChanged();
                }
                if (mPhotoList4.size() > 1) {
                    mPhotoList4.clear();
                    mPhotoList4.add("addPic");

                    number4 = 0;
                    mAdapter4.setList(mPhotoList4);
                    mAdapter4.notifyDataSetChanged();
                }

                List<Forensics> recordBeanList = DataSupport.where("f_id = ?", String.valueOf(f_id)).find(Forensics.class);
                if (recordBeanList.size() != 0) {
                    DataSupport.deleteAll(Forensics.class, "f_id = ?", String.valueOf(f_id));
                }
                Toast.makeText(this, "数据清除成功!", Toast.LENGTH_SHORT).show();
                break;
            //提交
            case R.id.activity_forensics_detail_save_submit:
                // The instructions are required for submit, but local save accepts an empty box.
                String content = activity_forensics_detail_save_qz_instructions.getText().toString();
                if (content.equals("")) {
                    Toast.makeText(this, "取证说明字段不可为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Submit needs an online login, a network connection and OSS credentials,
                    // checked in that order, each with its own message.
                    if (login_status.equals("在线")) {
                        boolean netConnected = NetworkUtils.isNetworkConnected(this);
                        if (netConnected) {
                            // Without credentials, this press only requests them again, calling
                            // directly instead of on a thread as initSuperior does. The user has
                            // to press submit again once message 1 has arrived.
                            if (ossCredentialsReady) {
                                mDialog = new ProgressDialog(this);
                                mDialog.setCanceledOnTouchOutside(false);
                                mDialog.setMessage("数据正在提交...因数据量过大请耐性等待");
                                mDialog.show();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // SaveData() blocks on every upload, so it must stay off
                                        // the main thread. The progress dialog is closed by
                                        // handler message 2 or -1.
                                        SaveData();
                                    }
                                }).start();
                            } else {
                                NetworkUtils.getApplyOSSWritePermission(DefineDBTools.getUrl(this, "host"), mHandler, mToken);

                            }
                        } else {
                            Toast.makeText(this, "无网络信号,建议本地保存", Toast.LENGTH_LONG).show();

                        }
                    } else {
                        Toast.makeText(this, "离线登录无法提交,请重新登录", Toast.LENGTH_SHORT).show();
                    }
                }


                break;
            //保存本地
            case R.id.activity_forensics_detail_save_submit_lx:

                // Local save builds the same list entries as upload but leaves filename empty,
                // because nothing is uploaded. Only the reduced Mediabean form is stored, and the
                // same location fallback applies.
                list.clear();
                if (mPhotoList.size() > 1) {
                    int type = 1;
                    int subtype = 1;
                    for (int h = 0; h < mPhotoList.size(); h++) {
                        if (!mPhotoList.get(h).equals("addPic")) {
                            Map map = new HashMap();
                            // An empty filename marks an item that was never uploaded. The stored
                            // form does not keep this field.
                            map.put("filename", "");
                            map.put("type", type);
                            map.put("subType", subtype);
                            map.put("identifyName", mPhotoList.getString(h));
                            list.add(map);
                        }
                    }
                }

                if (mPhotoList1.size() > 1) {
                    int type = 1;
                    int subtype = 2;
                    for (int h = 0; h < mPhotoList1.size(); h++) {
                        if (!mPhotoList1.get(h).equals("addPic")) {
                            Map map = new HashMap();
                            map.put("filename", "");
                            map.put("type", type);
                            map.put("subType", subtype);
                            map.put("identifyName", mPhotoList1.getString(h));
                            list.add(map);
                        }
                    }
                }

                if (mPhotoList2.size() > 1) {
                    int type = 1;
                    int subtype = 3;
                    for (int h = 0; h < mPhotoList2.size(); h++) {
                        if (!mPhotoList2.get(h).equals("addPic")) {
                            Map map = new HashMap();
                            map.put("filename", "");
                            map.put("type", type);
                            map.put("subType", subtype);
                            map.put("identifyName", mPhotoList2.getString(h));
                            list.add(map);
                        }
                    }
                }

                if (mPhotoList3.size() > 1) {
                    int type = 2;
                    int subtype = 1;
                    for (int h = 0; h < mPhotoList3.size(); h++) {
                        if (!mPhotoList3.get(h).equals("addPic")) {
                            Map map = new HashMap();
                            map.put("filename", "");
                            map.put("type", type);
                            map.put("subType", subtype);
                            map.put("identifyName", mPhotoList3.getString(h));
                            list.add(map);
                        }
                    }
                }
                if (mPhotoList4.size() > 1) {
                    int type = 3;
                    int subtype = 1;
                    for (int h = 0; h < mPhotoList4.size(); h++) {
                        if (!mPhotoList4.get(h).equals("addPic")) {
                            Map map = new HashMap();
                            map.put("filename", "");
                            map.put("type", type);
                            map.put("subType", subtype);
                            map.put("identifyName", mPhotoList4.getString(h));
                            list.add(map);
                        }
                    }
                }


                // Same radio lookup as in SaveData(), mapping "是" to f_sfjz "1".
                RadioButton radioButton = (RadioButton) findViewById(radiogroup1.getCheckedRadioButtonId());
                String rd = radioButton.getText().toString();


                List<Map> Mediabean = new ArrayList<>();
                if (list.size() > 0) {

                    for (int i = 0; i < list.size(); i++) {
                        JSONObject mapBean = new JSONObject();
                        Map map1 = list.get(i);
                        mapBean.put("Type", map1.get("type"));
                        mapBean.put("imagePast", map1.get("identifyName"));
                        if (hashmap != null) {
                            MyLocationData locData = null;
                            try {
                                locData = (MyLocationData) hashmap.get(map1.get("identifyName"));
                            } catch (Exception e) {

                            }
                            if (locData != null) {
                                mapBean.put("Angle", locData.direction);
                                mapBean.put("Lon", locData.longitude);
                                mapBean.put("Lat", locData.latitude);
                            } else {
                                mapBean.put("Angle", PatrolService.Angle);
                                mapBean.put("Lon", PatrolService.Lon);
                                mapBean.put("Lat", PatrolService.Lat);
                            }

                        } else {
                            mapBean.put("Angle", PatrolService.Angle);
                            mapBean.put("Lon", PatrolService.Lon);
                            mapBean.put("Lat", PatrolService.Lat);
                        }

                        mapBean.put("SubType", map1.get("subType"));

                        Mediabean.add(mapBean);
                    }
                }

                // The row is replaced the same way as on submit: delete any row with this f_id,
                // then save the new one.
                Forensics forensics = new Forensics();
                List<Forensics> forensicsList2 = DataSupport.where("f_id = ?", String.valueOf(f_id)).find(Forensics.class);
                if (forensicsList2.size() != 0) {
                    DataSupport.deleteAll(Forensics.class, "f_id = ?", String.valueOf(f_id));
                }
                forensics.setF_id(f_id);
                forensics.setF_jzsm(activity_forensics_detail_save_qz_instructions.getText().toString());

                if (rd.equals("是")) {
                    forensics.setF_sfjz("1");
                } else {
                    forensics.setF_sfjz("0");
                }
                // Written in the same string form as SaveData(), so initSuperior can restore
                // either one.
                forensics.setMedia(Mediabean + "");
                forensics.save();
                // The screen closes only when save() reports success. On failure it stays open
                // with no message.
                if (forensics.save()) {
                    Toast.makeText(this, "数据已保存本地成功!", Toast.LENGTH_SHORT).show();
                    finish();
                }


                break;
            default:
                break;
        }
    }

    /**
     * Parses date_str with the given pattern and returns whole seconds since the epoch as text, or
     * "" when parsing fails. Dividing by 1000 truncates, so 12,345 ms gives "12". PhotoPath
     * formats the current time and parses it back, which drops the milliseconds.
     */
    public static String date2TimeStamp(String date_str, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return String.valueOf((sdf.parse(date_str).getTime() / 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns a random UUID in its standard 36-character hyphenated text form and logs it.
     */
    private String getMyUUID() {
        UUID uuid = UUID.randomUUID();
        String uniqueId = uuid.toString();
        Log.d("debug", "----->UUID" + uuid);
        return uniqueId;
    }

    /**
     * Builds the key
     * media/f_xzqdm/f_layerType/f_tbybh/thirdUserId/seconds/type/[subtype/]Imgname.ext; the
     * subtype folder appears only for type 1. ext is the second dot-separated part of FileName, so
     * /sdcard/a/img.jpg gives jpg. A type other than 1 to 3 returns "".
     */
    private String PhotoPath(String Imgname, String FileName, int type, int subtype) {
        String addressImg = "";
        String[] parts = null;
        // With an empty FileName, parts stays null, and any type from 1 to 3 then fails when it
        // reads parts[1].
        if (!FileName.equals("")) {
            parts = FileName.split("\\.");
        }

        if (type == 1) {
            // Example: Imgname "2", type 1, subtype 2 and /x/y.jpg give media/…/seconds/1/2/2.jpg,
            // while type 3 with /x/v.mp4 gives media/…/seconds/3/2.mp4.
            addressImg = "media/" + jsonObject.getString("f_xzqdm") + "/" + jsonObject.getString("f_layerType") + "/" + jsonObject.getString("f_tbybh") + "/" + thirdUserId + "/" + date2TimeStamp(dateFormat.format(new Date(System.currentTimeMillis())), "yyyy-MM-dd HH:mm:ss") + "/" + type + "/" + subtype + "/" + Imgname + "." + parts[1];
        } else if (type == 2) {
            addressImg = "media/" + jsonObject.getString("f_xzqdm") + "/" + jsonObject.getString("f_layerType") + "/" + jsonObject.getString("f_tbybh") + "/" + thirdUserId + "/" + date2TimeStamp(dateFormat.format(new Date(System.currentTimeMillis())), "yyyy-MM-dd HH:mm:ss") + "/" + type + "/" + Imgname + "." + parts[1];
        } else if (type == 3) {
            addressImg = "media/" + jsonObject.getString("f_xzqdm") + "/" + jsonObject.getString("f_layerType") + "/" + jsonObject.getString("f_tbybh") + "/" + thirdUserId + "/" + date2TimeStamp(dateFormat.format(new Date(System.currentTimeMillis())), "yyyy-MM-dd HH:mm:ss") + "/" + type + "/" + Imgname + "." + parts[1];
        }
        Log.e("----", addressImg);
        return addressImg;
    }


    /**
     * Dispatches twice. The first switch checks requestCode for video capture (104). The second
     * checks resultCode for the codes returned by the picker and preview screens (101, 102, 200
     * and 103). Every branch uses the type field to choose the grid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 104:
                // fileUri is lost when the screen was recreated while recording, or when no file
                // could be made; the clip then cannot be found and is left out.
                if (resultCode == RESULT_OK && fileUri != null) {
                    // The trailing comma sends the single path through the same comma-split
                    // cleanup used for multi-photo results. split drops the trailing empty string,
                    // leaving one element.
                    String image_url = fileUri.getPath() + ",";
                    String img_path;
                    // Always true here, because a comma was just appended to a non-null string.
                    if (image_url != null & image_url.contains(",")) {
                        String[] imgs = image_url.split(",");
                        if (type == 5) {
                            number4 = number4 + imgs.length;
                        }
                        for (int i = 0; i < imgs.length; i++) {
                            img_path = imgs[i];
                            // Spaces and brackets are stripped, as left by a list printed as "[a,
                            // b]". Every space is removed, including any that are part of the
                            // path.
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

                            // A video path is stored only while grid 5 is active, and it takes the
                            // current location, or null if none has arrived yet.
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
                // The grid 5 adapter is refreshed even when the capture was cancelled.
                mAdapter4.setList(mPhotoList4);
                mAdapter4.notifyDataSetChanged();
                break;

            default:
                break;

        }
        // The codes here are the ones set by this app's picker and preview screens. RESULT_OK from
        // the camera is -1 and matches none of them.
        switch (resultCode) {
            // Codes 101 and 102 carry a single path in "path". A path containing .mp4, or any
            // result while grid 5 is active, is refused; grids 1 to 4 show a toast and grid 5
            // shows none.
            case 101:
            case 102:
                String photo_url;
                photo_url = data.getStringExtra("path");

                if (type != 5 && photo_url.indexOf(".mp4") == -1) {
                    if (type == 1) {
                        mPhotoList.remove("addPic");
                        mPhotoList.add(photo_url);
                        if (mPhotoList.size() < 3) {
                            mPhotoList.add("addPic");
                        }
                        number = number + 1;
                        mAdapter.setList(mPhotoList);
                        mAdapter.notifyDataSetChanged();
                    } else if (type == 2) {
                        mPhotoList1.remove("addPic");
                        mPhotoList1.add(photo_url);
                        if (mPhotoList1.size() < 6) {
                            mPhotoList1.add("addPic");
                        }
                        number1 = number1 + 1;
                        mAdapter1.setList(mPhotoList1);
                        mAdapter1.notifyDataSetChanged();
                    } else if (type == 3) {
                        mPhotoList2.remove("addPic");
                        mPhotoList2.add(photo_url);
                        if (mPhotoList2.size() < 3) {
                            mPhotoList2.add("addPic");
                        }
                        number2 = number2 + 1;
                        mAdapter2.setList(mPhotoList2);
                        mAdapter2.notifyDataSetChanged();
                    } else if (type == 4) {
                        mPhotoList3.remove("addPic");
                        mPhotoList3.add(photo_url);
                        if (mPhotoList3.size() < 3) {
                            mPhotoList3.add("addPic");
                        }
                        number3 = number3 + 1;
                        mAdapter3.setList(mPhotoList3);
                        mAdapter3.notifyDataSetChanged();
                    } else if (type == 5) {
                        mPhotoList4.remove("addPic");
                        mPhotoList4.add(photo_url);
                        if (mPhotoList4.size() < 3) {
                            mPhotoList4.add("addPic");
                        }
                        number4 = number4 + 1;
                        mAdapter4.setList(mPhotoList4);
                        mAdapter4.notifyDataSetChanged();
                    }
                    // Stores "" rather than null when no location is known. The submit and save
                    // readers treat both as missing.
                    if (locData != null) {
                        hashmap.put(photo_url, locData);
                    } else {
                        hashmap.put(photo_url, "");
                    }
                } else {
                    if (type == 1) {
                        Toast.makeText(this, "远景照片不能上传视频", Toast.LENGTH_SHORT).show();
                    } else if (type == 2) {
                        Toast.makeText(this, "局部近照不能上传视频", Toast.LENGTH_SHORT).show();
                    } else if (type == 3) {
                        Toast.makeText(this, "利用特征不能上传视频", Toast.LENGTH_SHORT).show();
                    } else if (type == 4) {
                        Toast.makeText(this, "扫描件不能上传视频", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Code 200 carries "photo", either one path or several joined by commas, possibly in
            // list form. Example: "[/a/1.jpg, /a/2.jpg]" splits into "[/a/1.jpg" and " /a/2.jpg",
            // and the cleanup yields /a/1.jpg and /a/2.jpg.
            case 200:
                photo_url = data.getStringExtra("photo");

                String img_path;
                System.out.println(photo_url);
                if (photo_url != null & photo_url.contains(",")) {
                    String[] imgs = photo_url.split(",");
                    // The grid's count grows by the number of paths before they are added one by
                    // one.
                    if (type == 1) {
                        number = number + imgs.length;
                    } else if (type == 2) {
                        number1 = number1 + imgs.length;
                    } else if (type == 3) {
                        number2 = number2 + imgs.length;
                    } else if (type == 4) {
                        number3 = number3 + imgs.length;
                    } else if (type == 5) {
                        number4 = number4 + imgs.length;
                    }
                    for (int i = 0; i < imgs.length; i++) {
                        img_path = imgs[i];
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
                        // Each path is added with the same remove, add and re-add steps, so the
                        // marker stays last.
                        if (type == 1) {
                            mPhotoList.remove("addPic");
                            mPhotoList.add(img_path);
                            if (mPhotoList.size() < 3) {
                                mPhotoList.add("addPic");
                            }
                        } else if (type == 2) {
                            mPhotoList1.remove("addPic");
                            mPhotoList1.add(img_path);
                            if (mPhotoList1.size() < 6) {
                                mPhotoList1.add("addPic");
                            }
                        } else if (type == 3) {
                            mPhotoList2.remove("addPic");
                            mPhotoList2.add(img_path);
                            if (mPhotoList2.size() < 3) {
                                mPhotoList2.add("addPic");
                            }
                        } else if (type == 4) {
                            mPhotoList3.remove("addPic");
                            mPhotoList3.add(img_path);
                            if (mPhotoList3.size() < 3) {
                                mPhotoList3.add("addPic");
                            }
                        } else if (type == 5) {
                            mPhotoList4.remove("addPic");
                            mPhotoList4.add(img_path);
                            if (mPhotoList4.size() < 3) {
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
                    // For a single path only the brackets are stripped; spaces are kept, unlike
                    // the multi-path branch.
                    img_path = data.getStringExtra("photo");
                    if (img_path.contains("[")) {
                        img_path = img_path.replace("[", "");
                    }
                    if (img_path.contains("]")) {
                        img_path = img_path.replace("]", "");
                    }
                    if (type == 1) {
                        number = number + 1;
                        mPhotoList.remove("addPic");
                        mPhotoList.add(img_path);
                        if (mPhotoList.size() < 3) {
                            mPhotoList.add("addPic");
                        }
                    } else if (type == 2) {
                        number1 = number1 + 1;
                        mPhotoList1.remove("addPic");
                        mPhotoList1.add(img_path);
                        if (mPhotoList1.size() < 6) {
                            mPhotoList1.add("addPic");
                        }
                    } else if (type == 3) {
                        number2 = number2 + 1;
                        mPhotoList2.remove("addPic");
                        mPhotoList2.add(img_path);
                        if (mPhotoList2.size() < 3) {
                            mPhotoList2.add("addPic");
                        }
                    } else if (type == 4) {
                        number3 = number3 + 1;
                        mPhotoList3.remove("addPic");
                        mPhotoList3.add(img_path);
                        if (mPhotoList3.size() < 3) {
                            mPhotoList3.add("addPic");
                        }
                    } else if (type == 5) {
                        number4 = number4 + 1;
                        mPhotoList4.remove("addPic");
                        mPhotoList4.add(img_path);
                        if (mPhotoList4.size() < 3) {
                            mPhotoList4.add("addPic");
                        }
                    }
                    if (locData != null) {
                        hashmap.put(img_path, locData);
                    } else {
                        hashmap.put(img_path, "");
                    }
                }
                // The adapter is refreshed once after all paths are added, and not after each one.
                if (type == 1) {
                    mAdapter.setList(mPhotoList);
                    mAdapter.notifyDataSetChanged();
                } else if (type == 2) {
                    mAdapter1.setList(mPhotoList1);
                    mAdapter1.notifyDataSetChanged();
                } else if (type == 3) {
                    mAdapter2.setList(mPhotoList2);
                    mAdapter2.notifyDataSetChanged();
                } else if (type == 4) {
                    mAdapter3.setList(mPhotoList3);
                    mAdapter3.notifyDataSetChanged();
                } else if (type == 5) {
                    mAdapter4.setList(mPhotoList4);
                    mAdapter4.notifyDataSetChanged();
                }
                break;
            // Code 103 returns from the preview screen with the deleted path in "path". The path
            // is removed from the active grid, the marker is put back at the end if the grid is
            // below its cap, and the path's location is dropped.
            case 103:
                photo_url = data.getStringExtra("path");
                if (type == 1) {
                    for (int i = 0; i < mPhotoList.size(); i++) {
                        if (photo_url.equals(mPhotoList.get(i))) {
                            mPhotoList.remove(photo_url);
                        }
                    }
                    // Example: [p1, p2, p3] with p2 deleted becomes [p1, p3], then [p1, p3,
                    // addPic], because 2 is below the cap of 3.
                    number = number - 1;
                    mPhotoList.remove("addPic");
                    if (mPhotoList.size() < 3) {
                        mPhotoList.add("addPic");
                    }
                    mAdapter.setList(mPhotoList);
                    mAdapter.notifyDataSetChanged();
                } else if (type == 2) {
                    for (int i = 0; i < mPhotoList1.size(); i++) {
                        if (photo_url.equals(mPhotoList1.get(i))) {
                            mPhotoList1.remove(photo_url);
                        }
                    }
                    number1 = number1 - 1;
                    mPhotoList1.remove("addPic");
                    if (mPhotoList1.size() < 6) {
                        mPhotoList1.add("addPic");
                    }
                    mAdapter1.setList(mPhotoList1);
                    mAdapter1.notifyDataSetChanged();
                } else if (type == 3) {
                    for (int i = 0; i < mPhotoList2.size(); i++) {
                        if (photo_url.equals(mPhotoList2.get(i))) {
                            mPhotoList2.remove(photo_url);
                        }
                    }
                    number2 = number2 - 1;
                    mPhotoList2.remove("addPic");
                    if (mPhotoList2.size() < 3) {
                        mPhotoList2.add("addPic");
                    }
                    mAdapter2.setList(mPhotoList2);
                    mAdapter2.notifyDataSetChanged();
                } else if (type == 4) {
                    for (int i = 0; i < mPhotoList3.size(); i++) {
                        if (photo_url.equals(mPhotoList3.get(i))) {
                            mPhotoList3.remove(photo_url);
                        }
                    }
                    number3 = number3 - 1;
                    mPhotoList3.remove("addPic");
                    if (mPhotoList3.size() < 3) {
                        mPhotoList3.add("addPic");
                    }
                    mAdapter3.setList(mPhotoList3);
                    mAdapter3.notifyDataSetChanged();
                } else if (type == 5) {
                    for (int i = 0; i < mPhotoList4.size(); i++) {
                        if (photo_url.equals(mPhotoList4.get(i))) {
                            mPhotoList4.remove(photo_url);
                        }
                    }
                    number4 = number4 - 1;
                    mPhotoList4.remove("addPic");
                    if (mPhotoList4.size() < 3) {
                        mPhotoList4.add("addPic");
                    }
                    mAdapter4.setList(mPhotoList4);
                    mAdapter4.notifyDataSetChanged();
                }
                // Removes the location for every grid type, so a path picked again later gets a
                // fresh location.
                hashmap.remove(photo_url);
                break;
            default:
                break;

        }
    }


    /**
     * Uploads one file to OSS and blocks in waitUntilFinished until the request ends, so it runs
     * off the main thread (SaveData() calls it from a worker). The entry is added to list before
     * the upload starts, whatever the upload's result. So list describes every attempted upload,
     * with filename set to the object key, and a failure sets uploadFailed. Nothing is added or
     * sent when PhotoPath returns an empty key, which happens only for a type outside 1 to 3.
     */
    private void upload(String bucketName, String accessKeyId, String accessKeySecret, String endPoint, String token, String fileName, int num, int type, int subType) {
        // An empty key here means a type outside 1 to 3. PhotoPath itself throws if fileName is
        // empty.
        String objectKey = PhotoPath("" + num, fileName, type, subType);
        if (!TextUtils.isEmpty(objectKey)) {
            Map map = new HashMap();
            map.put("filename", objectKey);
            map.put("type", type);
            map.put("subType", subType);
            // identifyName keeps the local path, which SaveData() uses to look up the location in
            // hashmap.
            map.put("identifyName", fileName);
            list.add(map);
            // The whole file is read into memory and sent as a single put request.
            byte[] data = File2Bytes(new File(fileName));
            // A file that cannot be read, such as one deleted since it was picked, fails too
            // instead of going up empty.
            if (data == null) {
                uploadFailed = true;
                return;
            }
            final PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, data);
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);

                }
            });

            // Builds a new OSS client for each file from the current credential fields. The
            // completion callback may run on a thread other than the worker.
            OSSAsyncTask<PutObjectResult> task = initializationOss(accessKeyId, accessKeySecret, endPoint, token).asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {


                    Log.e("上传日志成功", objectKey);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // uploadFailed is volatile because this callback can run on an SDK thread
                    // while SaveData() reads the flag on the worker after waitUntilFinished
                    // returns.
                    uploadFailed = true;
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

            //waitUntilFinished 即是异步转同步的方法
            task.waitUntilFinished();
        }
    }

    /**
     * 根据文件的物理路径获取需要和OSS服务器匹配的文件路径
     *
     * @param wholePath
     * @return
     */
    public String getObjectFileKey(String wholePath) {
        // The path must contain at least one '/', otherwise reading index length minus 2 throws.
        String KEY = null;
        // Example: "/sdcard/DCIM/a.jpg" splits into "", "sdcard", "DCIM" and "a.jpg", giving
        // Android/DCIM/a.jpg.
        String[] pathArrays = wholePath.split("/");//全路径按/分隔，分隔后的数组中，后两个就是对应的子目录和文件名称
        if (pathArrays == null) {
            KEY = null;
        } else {
            String channelId = pathArrays[pathArrays.length - 2];//子目录
            String fileName = pathArrays[pathArrays.length - 1];//文件名称

            KEY = String.format("Android/%s/%s", channelId, fileName);

        }
        return KEY;
    }

    /**
     * Builds a client from temporary STS credentials, which is why the token from message 1 is
     * passed along with the key pair.
     */
    private OSS initializationOss(String accessKeyId, String accessKeySecret, String endPoint, String token) {
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, token);
        OSS ossClient = new OSSClient(getApplication(), endPoint, credentialProvider);
        return ossClient;
    }

    public static byte[] File2Bytes(File file) {
        byte[] bytes = null;
        // Reads the file in 1024-byte chunks. The output buffer starts at that size and grows as
        // needed.
        byte[] buffer = new byte[1024];
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(buffer.length);
            int length;
            while ((length = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            fis.close();
            baos.close();

            bytes = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null when any I/O error occurs, including a missing file, and upload counts that
        // as a failed upload.
        return bytes;
    }

    /**
     * An inner class so it can write the activity's fields. It is created in initView on the main
     * thread, so every case runs there and may touch views.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                //成功
                case 1:
                    // Marks the credentials ready, then reads bucket, keys, endpoint and token
                    // from the reply's identify object into the fields that upload uses.
                    ossCredentialsReady = true;

                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    JSONObject jsonObject = JSON.parseObject(msg.obj + "");
                    JSONObject identify = jsonObject.getJSONObject("identify");
                    bucketName = identify.getString("bucket");
                    accessKeyId = identify.getString("accessKeyId");
                    accessKeySecret = identify.getString("accessKeySecret");
                    endPoint = identify.getString("endPoint");
                    token = identify.getString("token");

                    break;
                // Message 2 ends a successful submit: it closes the dialog, confirms the
                // submission and leaves the screen.
                case 2:
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    Toast.makeText(ForensicsDetailSaveActivity.this, "取证任务已成功提交", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // Message 3 fills the form from a server record. basic supplies the instructions,
                // and each media item is added to its grid by the same Type and SubType rules as
                // initSuperior. Locations are keyed by PhotoPath, the object key, rather than by a
                // local path.
                case 3:
                    JSONObject mInfo = JSON.parseObject(msg.obj + "");

                    JSONObject basic = JSON.parseObject(mInfo.getString("basic"));
                    // An empty media string skips the instructions as well, because both are set
                    // inside this branch.
                    if (!mInfo.getString("media").equals("")) {
                        JSONArray media = JSON.parseArray((mInfo.getString("media")));
                        activity_forensics_detail_save_qz_instructions.setText(basic.getString("f_jzsm"));
                        if (basic.getString("f_sfjz").equals("0")) {
                        }
                        if (media.size() > 0) {
                            for (int i = 0; i < media.size(); i++) {
                                JSONObject mediabasic = media.getJSONObject(i);


                                // Angle, Lat and Lon must all be present here. initSuperior checks
                                // them first, but this case does not.
                                MyLocationData locData = new MyLocationData.Builder().accuracy(0.0f).direction(mediabasic.getFloat("Angle")).latitude(mediabasic.getDouble("Lat")).longitude(mediabasic.getDouble("Lon")).build();
                                hashmap.put(mediabasic.getString("PhotoPath"), locData);

                                if (mediabasic.getString("Type").equals("1")) {
                                    if (mediabasic.getString("SubType").equals("1")) {
                                        mPhotoList.remove("addPic");
                                        // Photos are shown through the bucket address with an
                                        // image resize query appended. Videos in grid 5 use the
                                        // plain object address.
                                        mPhotoList.add("http://oss-bucket.example/" + mediabasic.getString("PhotoPath") + "?x-oss-process=image/resize,m_pad,h_408,w_330,color_d6bfbf");
                                        if (mPhotoList.size() < 3) {
                                            mPhotoList.add("addPic");
                                        }
                                        number = number + 1;
                                        mAdapter.setList(mPhotoList);
                                        mAdapter.notifyDataSetChanged();
                                    } else if (mediabasic.getString("SubType").equals("2")) {
                                        mPhotoList1.remove("addPic");
                                        mPhotoList1.add("http://oss-bucket.example/" + mediabasic.getString("PhotoPath") + "?x-oss-process=image/resize,m_pad,h_408,w_330,color_d6bfbf");
                                        if (mPhotoList1.size() < 6) {
                                            mPhotoList1.add("addPic");
                                        }
                                        number1 = number1 + 1;
                                        mAdapter1.setList(mPhotoList1);
                                        mAdapter1.notifyDataSetChanged();
                                    } else if (mediabasic.getString("SubType").equals("3")) {
                                        mPhotoList2.remove("addPic");
                                        mPhotoList2.add("http://oss-bucket.example/" + mediabasic.getString("PhotoPath") + "?x-oss-process=image/resize,m_pad,h_408,w_330,color_d6bfbf");
                                        if (mPhotoList2.size() < 3) {
                                            mPhotoList2.add("addPic");
                                        }
                                        number2 = number2 + 1;
                                        mAdapter2.setList(mPhotoList2);
                                        mAdapter2.notifyDataSetChanged();
                                    }

                                } else if (mediabasic.getString("Type").equals("2")) {
                                    mPhotoList3.remove("addPic");
                                    mPhotoList3.add("http://oss-bucket.example/" + mediabasic.getString("PhotoPath") + "?x-oss-process=image/resize,m_pad,h_408,w_330,color_d6bfbf");
                                    if (mPhotoList3.size() < 3) {
                                        mPhotoList3.add("addPic");
                                    }
                                    number3 = number3 + 1;
                                    mAdapter3.setList(mPhotoList3);
                                    mAdapter3.notifyDataSetChanged();
                                } else if (mediabasic.getString("Type").equals("3")) {
                                    mPhotoList4.remove("addPic");
                                    mPhotoList4.add("http://oss-bucket.example/" + mediabasic.getString("PhotoPath"));
                                    if (mPhotoList4.size() < 3) {
                                        mPhotoList4.add("addPic");
                                    }
                                    number4 = number4 + 1;
                                    mAdapter4.setList(mPhotoList4);
                                    mAdapter4.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                //错误
                case -1:
                    // Closes any open dialog first, then shows the error text carried in msg.obj.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    Toast.makeText(ForensicsDetailSaveActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                //定位
                case 99:
                    // Each location message replaces locData, which onActivityResult pairs with
                    // paths picked afterwards.
                    locData = (MyLocationData) msg.obj;
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Static helpers that color system bars. On versions before Lollipop they do nothing, and any
     * exception is printed instead of thrown.
     */
    public static class StatusBarUtils {


        /**
         * Sets the activity's status bar to the given color resource.
         * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
         */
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


        /**
         * Dialog variant that colors both the status bar and the navigation bar with the same
         * resource.
         */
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
}
