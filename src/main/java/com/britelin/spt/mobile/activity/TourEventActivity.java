/*
 * Records one patrol event. The user picks an event type from a spinner filled from local config
 * rows, attaches up to five pictures returned by SelectPhotoActivity, and may type a description.
 * Saving checks sync state, working hours, network and position in that order; it then writes the
 * event and its image paths to the local databases and starts UploadXunHuInfoService. imgPathList,
 * imgNumber and the thumbnail row are changed together by the result handler and by each
 * thumbnail's delete dialog. The back key and the title menu both ask for confirmation before
 * finishing.
 */
package com.britelin.spt.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.db.XunHuDBTools;
import com.britelin.spt.mobile.define.MyGridView;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.service.UploadXunHuInfoService;
import com.britelin.spt.mobile.utils.DateUtil;
import com.britelin.spt.mobile.utils.DensityUtils;
import com.britelin.spt.mobile.utils.ExitApplication;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.GPSUtils;
import com.britelin.spt.mobile.utils.L;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 【巡护】事件界面
 */
public class TourEventActivity extends BaseActivity implements
        View.OnClickListener {

    /********
     * 地图GridView控件
     ***/
    @SuppressWarnings("unused")
    private MyGridView statusGridView;

    /******* 控件 ************/
    // 拍照
    private ImageView photoImageView;
    private ImageView deleteImageView;
    // 巡护路线
    private TextView luXianTextView;

    // 巡护数据上传按钮
    private TextView uploadInfoTextView;

    // 完成
    private TextView okTextView;

    /**
     * Created in initFindView with the application context, then replaced on save by a dialog
     * bound to this activity just before it is shown; both outcomes of the position check cancel
     * it.
     */
    private ProgressDialog mDlialog;

    // 用户信息
    private String user_id;
    /**
     * Both read from the "user_info" preferences, empty string when absent; passed to
     * XunHuDBTools.addEvent and copied into UploadXunHuInfoService's static fields before it
     * starts.
     */
    private String user_name;

    /**
     * 上传结果常量
     **/
    private final int UPLOAD_FAIL = -1;
    /**
     * Message codes matched in MyHandler.handleMessage; only NO_SERVICE_FILE produces something
     * the user sees, the rest log or do nothing.
     */
    private final int UPLOAD_SUCCESS = 1;
    private final int UPLOAD_XUN_HU_INFO = 0;
    private final int UPLOAD_DONE = 3;
    private final int NO_DATA = 4;
    private final int NO_SERVICE_FILE = 5;
    private final int GPS_SUCCESS = 6;

    /**
     * 定位
     */
    double longitude = 0.0;
    /**
     * Filled only on save, from GPSService or, when that has no fix, from LHLocationServices;
     * stored with the event.
     */
    double latitude = 0.0;
    double altitude = 0.0;

    private final int PAI_ZHAO = 0;
    private final int ALBUM = 1;
    private final int WEI_PAI_ZHAO = 0;

    /**
     * Set to YI_PAI_ZHAO each time a picture is added and back to WEI_PAI_ZHAO each time a
     * thumbnail is deleted.
     */
    private final int YI_PAI_ZHAO = 1;

    private int PAI_ZHAO_ZHUANG_TAI = WEI_PAI_ZHAO;

    private ImageButton save;
    // 服务
    private Intent service;
    /**
     * Tag for every Log.e call in this activity.
     */
    private String TAG = "my_log";
    // 定义静态的Handler 方便自更新
    public static Handler mHandler;

    // 选择的照片
    private String file_name;
    /**
     * Holds the most recent picture path, rewritten for each path while a result is processed.
     */
    private String img_path;
    /**
     * Starts as the external storage image folder and is overwritten with the directory part of
     * each picked image, including the trailing slash.
     */
    private String path = Environment.getExternalStorageDirectory() + "/image";

    /**
     * Views looked up in initView from the tour_event layout; the camera icon and save text route
     * their clicks to onClick.
     */
    private ImageView cameraImageView;
    private EditText describeEditText;
    private TextView saveTextView;
    private TextView gpsStatusTextView;
    private Spinner leiXingSpinner;

    LocationManager lm;
    Context context = this;

    /**
     * Cid and display value of the selected Configs row; both stay null until the spinner reports
     * a selection and are then stored with the event.
     */
    private String lei_xing;
    private String eventName;

    /**
     * Shown after a successful save and dismissed either by its close text or by the three-second
     * timer.
     */
    private Dialog mSucessDialog;

    /**
     * Formats the timestamp written by FileUtils.printLog when the camera result fails.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    //图片
    private HorizontalScrollView imgHorizontalScrollView;
    /**
     * Thumbnails are inserted at index 0, so the newest picture is always leftmost.
     */
    private LinearLayout imagesLinearLayout;

    /**
     * Display values, filled in the same order as the Configs list so a spinner position indexes
     * both lists alike.
     */
    List typeList = new ArrayList();

    /**
     * Counts added pictures minus deletions; the save path only registers image names when it is
     * above zero.
     */
    private int imgNumber = 0;

    /**
     * Source of truth for the five-picture limit and for the paths stored on save; each entry
     * equals the tag of one thumbnail.
     */
    private List imgPathList = new ArrayList();

    //预警
    private int isWaring = 0;
    /**
     * Registers this activity with ExitApplication after the base setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加入到管理
        ExitApplication.getInstance().addActivty(this);
    }

    @Override
    protected View getContentView() {
        // Inflated with no parent, so the root's layout params come from whatever container
        // BaseActivity adds it to.
        return getLayoutInflater().inflate(R.layout.tour_event, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // mTitleTV, mParentRL and mMenuOneTV are inherited views from BaseActivity.
        mTitleTV.setText("\u5de1\u62a4\u4e8b\u4ef6");
        mParentRL.setBackground(getResources().getDrawable(R.color.whitesmoke));

        // 转圈圈
        mDlialog = new ProgressDialog(getApplicationContext());
        // 获取handler
        mHandler = new MyHandler();

        // 读取用户信息并写入日志
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Missing preferences yield empty strings rather than null, so later string concatenation
        // and DB writes get "" for an unknown user.
        user_id = preferences.getString("user_id", "");
        user_name = preferences.getString("user_name", "");
        Log.e(TAG, "class xunHuActivity.onCreate user_id:" + user_id);

        // 上传服务
        service = new Intent(this, UploadXunHuInfoService.class);
        // Stored in lm; the save path reads coordinates from the location services' static fields
        // instead.
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // initView must run before initTypeData and the listener registration below, since both
        // dereference the views it looks up.
        initView();

        initTypeData();

        // 返回
        mMenuOneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation; only the positive button finishes the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(TourEventActivity.this);
                builder.setTitle("\u786e\u5b9a\u9000\u51fa\u5417\uff01");
                builder.setMessage("\u60a8\u7684\u4fe1\u606f\u672a\u4e0a\u4f20");
                builder.setPositiveButton("\u786e\u5b9a",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                // A null listener lets the negative button just dismiss the dialog.
                builder.setNegativeButton("\u53d6\u6d88", null);
                builder.show();
            }
        });


        // 注册监听
        cameraImageView.setOnClickListener(this);
        // Both the camera icon and the save text dispatch to onClick, which branches on the view
        // id.
        saveTextView.setOnClickListener(this);



    }


    /**
     * Consumes only the back key's ACTION_DOWN, returning true so the default back handling does
     * not finish the activity; any other key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ok = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {

                case KeyEvent.KEYCODE_BACK: // 退出程序
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("\u786e\u5b9a\u9000\u51fa\u5417\uff01");
                    builder.setMessage("\u60a8\u7684\u4fe1\u606f\u672a\u4fdd\u5b58\u672a\u4e0a\u4f20");
                    builder.setPositiveButton("\u786e\u5b9a",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Finishing discards the unsaved description and selected
                                    // pictures.
                                    finish();
                                }
                            });
                    builder.setNegativeButton("\u53d6\u6d88", null);
                    builder.show();
                    ok = true;
                    break;
            }
        }
        return ok;
    }

    /**
     * Must run after the content view is set, because every lookup uses findViewById on the
     * inflated tour_event layout.
     */
    private void initView() {

        cameraImageView = (ImageView) findViewById(R.id.cameraImageView);
        leiXingSpinner = (Spinner) findViewById(R.id.leiXingSpinner);
        saveTextView = (TextView) findViewById(R.id.saveTextView);
        describeEditText = (EditText) findViewById(R.id.describeEditText);

        imgHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.imgHorizontalScrollView);
        imagesLinearLayout = (LinearLayout) findViewById(R.id.imagesLinearLayout);

    }

    /**
     * Rebuilds typeList from the "eventType" config rows and binds it to the spinner; calling it
     * again clears the previous entries first.
     */
    private void initTypeData()
    {
        if (typeList != null && typeList.size() > 0)
        {
            typeList.clear();
        }

        // If this is null or empty, the adapter is empty and no selection event fires, leaving
        // lei_xing and eventName null.
        List<Configs> list = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "eventType");

        if (list != null && list.size() > 0)
        {
            for (int i = 0; i < list.size(); i++)
            {
                typeList.add(list.get(i).getVal());
            }
        }

        // Each row uses text_item with the value shown in itemTextView.
        ArrayAdapter<List> adapter = new ArrayAdapter<List>(getApplicationContext(),
                R.layout.text_item, R.id.itemTextView,
                typeList);
        leiXingSpinner.setAdapter(adapter);
        leiXingSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        // arg2 is the spinner position, valid for list because typeList was filled
                        // from list in the same order; position 2 reads list.get(2).getCid().
                        lei_xing = list.get(arg2).getCid();
                        // The following lines mark the event as a warning for any position after
                        // the first: position 0 gives isWaring 0, positions 1 and up give 1.
                        eventName = list.get(arg2).getVal();
                        //预警
                        if(arg2 > 0) isWaring = 1;
                        else isWaring = 0;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
    }

    /**
     * Branches on resultCode, not requestCode: 200 carries one or more picked paths, 300 a camera
     * photo path, and any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String photo_url;
        switch (resultCode) {
            case 200:
                // The "photo" extra may hold a bracketed, comma-separated list; the comma test
                // below picks the multi-path branch.
                photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                // 取数组
                if (photo_url != null & photo_url.contains(",")) {
                    // Each piece is cleaned of separators; for "[/sdcard/a.jpg, /sdcard/b.jpg]"
                    // the pieces "[/sdcard/a.jpg" and " /sdcard/b.jpg]" both become plain paths
                    // once spaces and brackets are removed.
                    String[] imgs = photo_url.split(",");
                    for (int i = 0; i < imgs.length; i++) {
                        //新建图片
                        imgNumber++;
                        PAI_ZHAO_ZHUANG_TAI = YI_PAI_ZHAO;
                        // 图片名字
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

                        // Stored after cleanup, so the list entry matches the tag set on the
                        // thumbnail below.
                        imgPathList.add(img_path);

                        Log.e(TAG, "\u9009\u62e9\u7684\u7167\u7247\u8def\u5f84\uff1a" + img_path);
                        // 图片名字
                        String[] parts = img_path.split("[/]");
                        file_name = parts[parts.length - 1];
                        Log.e(TAG, "\u9009\u62e9\u7684\u7167\u7247\u6587\u4ef6\u540d\uff1a" + file_name);
                        // 文件夹路径
                        path = img_path.substring(0,
                                img_path.length() - file_name.length());
                        Log.e(TAG, "\u9009\u62e9\u7684\u7167\u7247\u6587\u4ef6\u5939\u8def\u5f84\uff1a" + path);

                        // Thumbnail square of 100 dp converted to pixels with DensityUtils, with 5
                        // px margins on each side.
                        final ImageView imgView = new ImageView(this);
                        float size = DensityUtils.dp2px(this, 100);
                        LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams((int) size, (int) size);
                        paramss.setMargins(5, 5, 5, 5);
                        imgView.setLayoutParams(paramss);
                        // The tag carries the path so the delete dialog removes the same string
                        // from imgPathList.
                        imgView.setTag(img_path);
                        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // The bitmap comes from FileUtils.readBitMap; a null result just leaves
                        // the view empty.
                        imgView.setImageBitmap(FileUtils.readBitMap(this, img_path));
                        // Tapping a thumbnail opens a confirm dialog; confirming removes the view,
                        // decrements imgNumber and drops the path.
                        imgView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        TourEventActivity.this);
                                new ProgressDialog(TourEventActivity.this);
                                builder.setTitle("\u5220\u9664\u6b64\u5f20\u56fe\u7247\uff01");
                                builder.setPositiveButton("\u786e\u5b9a",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // List.remove(Object) drops only the first equal
                                                // entry, so if the same path was added twice one
                                                // copy stays.
                                                String del_img = (String) imgView.getTag();
                                                imagesLinearLayout.removeView(imgView);
                                                imgNumber--;
                                                imgPathList.remove(del_img);
                                                PAI_ZHAO_ZHUANG_TAI = WEI_PAI_ZHAO;
                                            }
                                        });
                                builder.setNegativeButton("\u53d6\u6d88", null);
                                builder.show();

                            }
                        });

                        // 把图片加到布局最前面
                        imagesLinearLayout.addView(imgView, 0);
                    }
                    // Posted so the scroll runs after the newly added children have been laid out.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imgHorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        }
                    });
                } else {
                    //新建图片
                    imgNumber++;
                    // Single-path branch: no comma was found, so the whole extra is one path.
                    PAI_ZHAO_ZHUANG_TAI = YI_PAI_ZHAO;
                    // 图片名字
                    img_path = data.getStringExtra("photo");
                    if (img_path.contains("[")) {
                        img_path = img_path.replace("[", "");
                    }
                    if (img_path.contains("]")) {
                        img_path = img_path.replace("]", "");
                    }

                    imgPathList.add(img_path);

                    Log.e(TAG, "\u9009\u62e9\u7684\u7167\u7247\u8def\u5f84\uff1a" + img_path);
                    // 图片名字
                    String[] parts = img_path.split("[/]");
                    file_name = parts[parts.length - 1];
                    Log.e(TAG, "\u9009\u62e9\u7684\u7167\u7247\u6587\u4ef6\u540d\uff1a" + file_name);
                    // 文件夹路径
                    path = img_path.substring(0,
                            img_path.length() - file_name.length());
                    Log.e(TAG, "\u9009\u62e9\u7684\u7167\u7247\u6587\u4ef6\u5939\u8def\u5f84\uff1a" + path);

                    final ImageView imgView = new ImageView(this);
                    float size = DensityUtils.dp2px(this, 100);
                    LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams((int) size, (int) size);
                    paramss.setMargins(5, 5, 5, 5);
                    imgView.setLayoutParams(paramss);
                    // Unlike the multi-path branch, CENTER shows the bitmap at its own size inside
                    // the 100 dp box without scaling.
                    imgView.setScaleType(ImageView.ScaleType.CENTER);
                    imgView.setTag(img_path);
                    imgView.setImageBitmap(FileUtils.readBitMap(this, img_path));
                    imgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    TourEventActivity.this);
                            new ProgressDialog(TourEventActivity.this);
                            builder.setTitle("\u5220\u9664\u6b64\u5f20\u56fe\u7247\uff01");
                            builder.setPositiveButton("\u786e\u5b9a",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            imagesLinearLayout.removeView(imgView);
                                            // The tag, not the current img_path, identifies which
                                            // path to remove, since img_path may since have
                                            // changed.
                                            String del_img = (String) imgView.getTag();
                                            imagesLinearLayout.removeView(imgView);
                                            imgNumber--;
                                            imgPathList.remove(del_img);
                                            PAI_ZHAO_ZHUANG_TAI = WEI_PAI_ZHAO;
                                        }
                                    });
                            builder.setNegativeButton("\u53d6\u6d88", null);
                            builder.show();

                        }
                    });

                    // 把图片加到布局最前面
                    imagesLinearLayout.addView(imgView, 0);
                }
                // Runs for both the single and multi-path branches of result code 200.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imgHorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    }
                });
                break;
            // Camera result: the path is used as given, without bracket or space cleanup, and
            // file_name and path are left unchanged.
            case 300:
                // 取出拍照的照片路径并保存在 img_path的变量中
                try {
                    img_path = data.getStringExtra("photo");
                    if (img_path != null) {
                        try {
                            // A missing file or an error while checking it returns before anything
                            // is added, so list, counter and layout stay in step.
                            File file = new File(img_path);
                            if (!file.exists()) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        // Path, counter and state are updated before the thumbnail is built,
                        // matching the order of the other branches.
                        imgPathList.add(img_path);
                        imgNumber++;
                        PAI_ZHAO_ZHUANG_TAI = YI_PAI_ZHAO;
                        final ImageView imgView = new ImageView(this);
                        float size = DensityUtils.dp2px(this, 100);
                        LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams((int) size, (int) size);
                        paramss.setMargins(5, 5, 5, 5);
                        imgView.setLayoutParams(paramss);
                        imgView.setScaleType(ImageView.ScaleType.CENTER);
                        imgView.setTag(img_path);
                        imgView.setImageBitmap(FileUtils.readBitMap(this, img_path));
                        imgView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        TourEventActivity.this);
                                new ProgressDialog(TourEventActivity.this);
                                builder.setTitle("\u5220\u9664\u6b64\u5f20\u56fe\u7247\uff01");
                                builder.setPositiveButton("\u786e\u5b9a",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Removes the view and its path together, keeping
                                                // imgPathList and the thumbnail row in step.
                                                String delete_img = (String) imgView.getTag();
                                                imagesLinearLayout.removeView(imgView);
                                                imgPathList.remove(delete_img);
                                                imgNumber--;
                                                PAI_ZHAO_ZHUANG_TAI = WEI_PAI_ZHAO;
                                            }
                                        });
                                builder.setNegativeButton("\u53d6\u6d88", null);
                                builder.show();

                            }
                        });

                        // 把图片加到布局最前面
                        imagesLinearLayout.addView(imgView, 0);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                imgHorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Besides the stack trace, the error is written through FileUtils.printLog
                    // with the field formatter's timestamp and this activity's name.
                    FileUtils.printLog(sdf.format(new Date(System.currentTimeMillis())), "TourEventActivity", "\u62cd\u7167", e.getMessage());
                }
                break;
        }

    }

    /**
     * 初始化数据
     */
    private void init() {

        photoImageView.setVisibility(View.INVISIBLE);

        // 释放 ImageView的图片资源
        clearImgMemory(photoImageView);
        // 设置为未拍照
        PAI_ZHAO_ZHUANG_TAI = WEI_PAI_ZHAO;
    }

    /**
     * 释放imageView的资源
     **/
    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView != null && imageView.getDrawable() != null) {
            Bitmap oldBitmap = ((BitmapDrawable) imageView.getDrawable())
                    .getBitmap();
            imageView.setImageDrawable(null);
            if (oldBitmap != null) {
                oldBitmap.recycle();
            }
        }
        System.gc();
    }

    /**
     * 释放ImageView图片
     **/
    private void clearImgMemory(ImageView view) {
        Drawable d = view.getDrawable();
        if (d != null) {
            if (d instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) d;
                Bitmap bmp = bd.getBitmap();
                if (bmp != null) {
                    bmp.recycle();
                }
            }
        }
        view.setImageBitmap(null);
        if (d != null) {
            d.setCallback(null);
        }
    }

    /************************
     * Handler发送事件
     *************************/
    class MyHandler extends Handler {

        /**
         * Runs on the thread whose looper the handler was created with; because mHandler is public
         * and static, other classes can post these codes to it.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case UPLOAD_XUN_HU_INFO:
                    Log.e(TAG,
                            "class XunHuActivity.MyHandler.handleMessage\uff1a\u4e0a\u4f20\u6210\u529f");
                    break;
                case UPLOAD_FAIL:
                    Log.e(TAG, "class XunHuActivity.MyHandler.handleMessage\uff1a\u4e0a\u4f20\u5931\u8d25");
                    break;
                case UPLOAD_DONE:
                    System.out.println("\u4e0a\u4f20\u6210\u529f704");
                    break;
                case NO_DATA:
                    Log.e(TAG,
                            "class XunHuActivity.MyHandler.handleMessage\uff1a\u6ca1\u6709\u5de1\u62a4\u8bb0\u5f55");
                    break;
                case NO_SERVICE_FILE:
                    // Uses the activity as context so the toast appears over this screen.
                    Toast.makeText(TourEventActivity.this,
                            "\u670d\u52a1\u5668\u914d\u7f6e\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u8bf7\u5bfc\u5165", Toast.LENGTH_LONG).show();
                    break;

                // Accepted but deliberately handled with no action.
                case GPS_SUCCESS:
                    break;
            }
        }
    }

    /***
     * 通过内存得到文件流，得到图片
     ***/
    public static Bitmap readBitMap(Context context, String pathName) {
        Bitmap bitmap = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(pathName);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // 表示缩小图片的倍数
            opt.inSampleSize = 8;
            // 通过流得到图片
            bitmap = BitmapFactory.decodeStream(new BufferedInputStream(
                    fileInputStream), null, opt);
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    /*** 删除照片 ****/
    private void DeleteImage(String imgPath) {
        ContentResolver resolver = getContentResolver();
        Cursor cursor = MediaStore.Images.Media.query(resolver,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=?",
                new String[]{imgPath}, null);
        boolean result;
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(0);
            Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri uri = ContentUris.withAppendedId(contentUri, id);
            int count = getContentResolver().delete(uri, null, null);
            result = count == 1;
        } else {
            File file = new File(imgPath);
            result = file.delete();
        }
        Log.e(TAG, "\u5220\u9664\u72b6\u6001\uff1a" + result);
    }

    /**
     * Click dispatch for the camera icon and the save text; other ids fall through to default.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // 拍照
            case R.id.cameraImageView:
                // Limit is taken from imgPathList, not imgNumber; with five paths already stored,
                // the picker is not opened.
                if (imgPathList.size() >= 5) {
                    Toast.makeText(this, "\u4ec5\u80fd\u91c7\u96c65\u5f20\u56fe\u7247", Toast.LENGTH_LONG).show();
                    return;
                }

                intent = new Intent(this, SelectPhotoActivity.class);
                // Current count and maximum are passed so the picker can cap its selection; the
                // answer comes back through onActivityResult's resultCode switch.
                intent.putExtra("photoNumber", imgPathList.size());
                intent.putExtra("maxPhoto", 5);
                startActivityForResult(intent, 100);

                break;
            case R.id.saveTextView:

                // Save needs at least one picture or a non-empty description; both empty shows a
                // toast and returns.
                if (imgPathList.size() <= 0 && TextUtils.isEmpty(describeEditText.getText().toString())) {
                    Toast.makeText(this, "\u8bf7\u6dfb\u52a0\u56fe\u7247\u6216\u8005\u586b\u5199\u63cf\u8ff0\uff0c\u4e0d\u80fd\u5168\u90e8\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
                    return;
                }

                Boolean isWork = false;
                // Guards against a multi-pick that pushed the list past five after the camera
                // check.
                if (imgPathList.size() > 5) {
                    Toast.makeText(this, "\u4ec5\u80fd\u91c7\u96c65\u5f20\u56fe\u7247", Toast.LENGTH_LONG).show();
                    return;
                }

                //判断是否同步
                Boolean isSync = DefineDBTools.isSync(getApplicationContext());

                // Check order is sync, working hours, network, then position; each failure shows a
                // toast and saves nothing.
                if (isSync) {
                    //判断工作时间
                    List<Configs> list = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "workHours");

                    // Uses the first workHours row: valA is tested as the morning window, and valB
                    // only if that fails. With no row, isWork stays false and the
                    // not-working-hours toast is shown.
                    if (list != null && list.size() > 0) {
                        isWork = DateUtil.checkDateBond_AM(getApplicationContext(), list.get(0).getValA());
                    }

                    if (!isWork && list != null && list.size() > 0) {
                        isWork = DateUtil.checkDateBond_PM(getApplicationContext(), list.get(0).getValB());
                    }

                    if (isWork) {
                        //判断是否链接网络
                        if (!NetworkUtils.isNetworkConnected(TourEventActivity.this)) {
                            Toast.makeText(this, "\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u5df2\u6253\u5f00", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Bound to this activity so it can show as a window; cancelled once the
                        // position check is decided.
                        mDlialog = new ProgressDialog(this);
                        mDlialog.setMessage("\u6b63\u5728\u4fdd\u5b58...");
                        mDlialog.show();

                        // 定位信息
                        SharedPreferences sharedPreferences = getSharedPreferences(
                                "location", MODE_PRIVATE);
                        String locationJSON = sharedPreferences.getString(
                                "locationJSON", "");
                        JSON.parseObject(locationJSON);

                        // GPS定位
                        longitude = GPSService.mlongitude;
                        // GPS values are read first and replaced below when no fix is present.
                        latitude = GPSService.mlatitude;
                        altitude = GPSService.maltitude;
                        // GPS无数据时使用备用定位
                        if (GPSService.mlongitude == 0.0 && GPSService.mlatitude == 0.0) {
                            // Both GPS coordinates exactly 0.0 count as no fix, and all three
                            // values, altitude included, come from LHLocationServices instead.
                            longitude = LHLocationServices.mlongitude;
                            latitude = LHLocationServices.mlatitude;
                            altitude = LHLocationServices.maltitude;
                        }
                        Log.e(TAG, "\u7cbe\u5ea6\uff1a" + altitude);
                        //判断是否有效
                        if (GPSUtils.GPSIsEffective(getApplicationContext(), longitude, latitude)) {
                            // Local formatter for the event time, stamped at the moment of saving.
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            if (imgPathList.isEmpty() && imgPathList.toString().length() <= 0) {
                                XunHuDBTools.addEvent(this, user_id, user_name, "", "", lei_xing, sdf
                                        .format(new Date()), longitude, latitude, altitude, eventName, describeEditText.getText().toString(), String.valueOf(isWaring));
                            } else {
                                // The list's toString is "[a, b]"; cutting the first and last
                                // characters stores "a, b", so two paths become "/sdcard/a.jpg,
                                // /sdcard/b.jpg" in one field.
                                XunHuDBTools.addEvent(this, user_id, user_name, "", imgPathList.toString().substring(1, imgPathList.toString().length() - 1), lei_xing, sdf
                                        .format(new Date()), longitude, latitude, altitude, eventName, describeEditText.getText().toString(), String.valueOf(isWaring));
                                L.i(TAG, imgPathList.toString().substring(1, imgPathList.toString().length() - 1));
                            }
                            // Each path is also registered separately in ImagesDBTools under the
                            // "event" type.
                            if (imgPathList.size() > 0) {
                                System.out.println("\u56fe\u7247\u96c6\u5408" + imgPathList.toString());
                                if (imgNumber > 0) {
                                    for (int i = 0; i < imgPathList.size(); i++) {
                                        ImagesDBTools.addImageName(this, imgPathList.get(i).toString(), "", "event");
                                    }
                                }
                            }

                            // Static user fields are set before startService so the service reads
                            // this user.
                            UploadXunHuInfoService.user_id = user_id;
                            UploadXunHuInfoService.user_name = user_name;

                            // Started here and stopped in onDestroy.
                            startService(service);
                            mDlialog.cancel();

                            View sucessView = getLayoutInflater().inflate(
                                    R.layout.widget_dialog_success, null);
                            // Transparent window background so only the widget_dialog_success
                            // layout is visible.
                            mSucessDialog = ViewUtils.getDialog(
                                    TourEventActivity.this, sucessView);
                            mSucessDialog.getWindow().setBackgroundDrawableResource(
                                    android.R.color.transparent);

                            TextView titleTV = (TextView) sucessView
                                    .findViewById(R.id.tv_title);
                            titleTV.setText("\u63d0\u4ea4\u6210\u529f\uff01");

                            TextView closeTv = (TextView) sucessView
                                    .findViewById(R.id.tv_close);
                            // Closing by hand dismisses the dialog and finishes, the same end as
                            // the timer below.
                            closeTv.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mSucessDialog.dismiss();
                                    finish();
                                }
                            });
                            mSucessDialog.show();

                            // Daemon timer firing once after 3 * 1000 = 3000 ms; its task runs on
                            // the timer's own thread, not the UI thread.
                            new Timer(true).schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    mSucessDialog.dismiss();
                                    finish();
                                }
                            }, 3 * 1000);
                        } else {
                            // Position outside the valid range: nothing is written and the user
                            // stays on this screen.
                            mDlialog.cancel();
                            Toast.makeText(this, "\u504f\u79bb\u6709\u6548\u8303\u56f4\u4e0d\u5141\u8bb8\u4e0a\u4f20", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Reached when no workHours row exists or neither window matches the
                        // current time.
                        Toast.makeText(this, "\u4e0d\u5728\u5de5\u4f5c\u65f6\u95f4\u5185", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Not synced: no further checks run.
                    Toast.makeText(this, "\u672a\u540c\u6b65", Toast.LENGTH_LONG).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Stops the upload service when this activity is destroyed, including right after a successful
     * save finishes it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止上传记录服务
        stopService(service);
    }
}
