/*
 * Shows a form for a new survey record, or for one already saved, made of shared fields, a
 * RecyclerView of per-plant rows and a grid of up to eight photos or videos. initFindView picks
 * the mode from the "historyMap" extra: it either fills the views from that JSON and hides the
 * save controls, or starts with one blank row. Row edits flow back into mHistoryList through
 * MyAdapter's text watchers, and requests to add or delete a row travel as messages 41 and 43
 * through the static mHandler. On submit, saveData turns the fields and rows into JSON and
 * combinationImg picks remote names for the media in mList. upLoadVideo then sends the local files
 * over SFTP on a background thread before the record is posted. Replies come back as messages to
 * the same handler, which dismisses the progress dialog and then either reports the result or
 * closes the screen.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class AddInvestigationMonitorPlanCollectionqiaoguanmuActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static so that the row adapter and the network helpers can post to the current screen; it
     * points at myHandler while this instance lives, and onDestroy clears it only if it still
     * holds this instance's handler.
     */
    public static Handler mHandler;
    private String mToken;    //登录时获取

    private PopupWindow popupWindow;
    private View contentView;
    private List typeList;
    private ProgressDialog progressDialog;
    private MySpinner type;
    private ImageView imageview;
    private Bitmap bitmap;
    private PhotoView photoView;
    private TextView tv_title;
    private ListView listView1;
    private LinearLayout head_return_linearlayout;
    private LinearLayout ll_no_data;
    private EmptyRecyclerView historyListView;          //现场数据列表
    private MyAdapter myAdapter;                        //历史数据适配器
    private EventAdapter mAdapter;                        //上传图片视频适配器
    private JSONArray mDatalist = new JSONArray();
    private List<JSONArray> listarray = new ArrayList<>();
    private LinearLayoutManager manager;
    private String taskId = "";
    private String url;
    private String host;
    private String port;
    private String ftpName;                 //ftp服务器用户名
    private String psw;                     //ftp服务器密码
    private String remotePath;              //ftp服务器图片存储路径
    private String staffId;                   //登录用户ID
    private RecyclerView rv_image_or_video;
    private String formSave = "1";
    private JSONArray mList = new JSONArray();                  //存储上传资源图片的列表
    /**
     * Count of media entries in mList, not counting the "addPic" entry; onActivityResult raises
     * and lowers it, and combinationImg and upLoadVideo use it to tell seven media plus the add
     * tile apart from eight media.
     */
    private int number = 0;
    /**
     * Remote names chosen by combinationImg, one per media entry in mList order, so index i here
     * is the upload target for mList[i]; it is rebuilt on every save.
     */
    private JSONArray mPhotoData = new JSONArray();
    /**
     * JSON text of the rows built by saveData; upLoadVideo captures its value when the upload
     * thread is started.
     */
    private String mSubmitData = "";
    /**
     * Per-plant rows, each a JSONObject with keys value and value1 through value6; MyAdapter holds
     * this same array and writes edits into it.
     */
    private JSONArray mHistoryList;
    /**
     * "1" when a saved record from the historyMap extra is shown, which makes MyAdapter hide the
     * row add and delete icons; "0" for a new record.
     */
    private String stats = "0";
    private JSONObject mData;
    private Handler myHandler;//本界面创建的handler，销毁时清除静态引用

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }


    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_newresearchsites_qiaoguanmu, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增植物乔灌木调查记录");       //  顶部标题文字
        // Login data stored in the "user_info" preferences supplies the user id and the token sent
        // with network requests; both default to an empty string.
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        staffId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        // The new handler is stored in both the static field and myHandler, so onDestroy can check
        // whether the static field still belongs to this instance.
        mHandler = myHandler = new mHandler();
        url = DefineDBTools.getUrl(this, "host");

        // FTP connection settings read through DefineDBTools; upLoadVideo turns port into a number
        // with Integer.valueOf for each upload.
        host = DefineDBTools.getFTPUrl(this, "ip");                               //ftp服务器IP地址
        port = DefineDBTools.getFTPUrl(this, "port");                                            //ftp服务器端口号
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");                //ftp服务器用户名
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");                             //ftp服务器密码
        remotePath = DefineDBTools.getFTPUrl(this, "radius");         //ftp服务器图片存储路径

        historyListView = (EmptyRecyclerView) findViewById(R.id.historyListView);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        manager = new LinearLayoutManager(this);
        historyListView.setLayoutManager(manager);
        historyListView.addItemDecoration(new DividerItemDecoration(AddInvestigationMonitorPlanCollectionqiaoguanmuActivity.this, LinearLayoutManager.VERTICAL));
        // The scroll listener only forwards to the default behaviour.
        historyListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);//视频图片资源列表
        // initGallery must run before the historyMap branch below, because that branch removes the
        // "addPic" entry initGallery adds and rebuilds the media adapter.
        initGallery();

        mHistoryList = new JSONArray();
        taskId = getIntent().getStringExtra("taskId");
        // historyMap holds a saved record as JSON; when it is present and not empty, the screen
        // shows that record instead of starting a blank one.
        String con = getIntent().getStringExtra("historyMap");
        if (con != null && !con.equals("")) {
            stats = "1";
            // Hiding save_layout also changes the back key: onKeyDown asks for confirmation only
            // while save_layout is shown.
            findViewById(R.id.save_layout).setVisibility(View.GONE);
            mData = JSON.parseObject(con);
            String li = mData.getString("list");
            // The shared fields are read from row 0 alone, since saveData writes the same shared
            // values into every row; this needs the "list" array to hold at least one row.
            JSONArray array = JSON.parseArray(li);
            ((EditText) findViewById(R.id.qiaoguanmu1)).setText(array.getJSONObject(0).getString("botanyName1"));
            ((EditText) findViewById(R.id.qiaoguanmu2)).setText(array.getJSONObject(0).getString("botanyNum1"));
            ((EditText) findViewById(R.id.qiaoguanmu3)).setText(array.getJSONObject(0).getString("dealNum1"));
            ((EditText) findViewById(R.id.qiaoguanmu4)).setText(array.getJSONObject(0).getString("yangArea1"));
            ((EditText) findViewById(R.id.qiaoguanmu5)).setText(array.getJSONObject(0).getString("kuzhi1"));
            ((EditText) findViewById(R.id.qiaoguanmu6)).setText(array.getJSONObject(0).getString("guanMu"));
            ((EditText) findViewById(R.id.qiaoguanmu7)).setText(array.getJSONObject(0).getString("diaoluo"));
            ((EditText) findViewById(R.id.qiaoguanmu8)).setText(array.getJSONObject(0).getString("nvdi1"));
            ((EditText) findViewById(R.id.qiaoguanmu9)).setText(array.getJSONObject(0).getString("shwiMuch1"));
            ((EditText) findViewById(R.id.qiaoguanmu10)).setText(array.getJSONObject(0).getString("zaiSheng1"));

            // Each saved row is mapped back to the adapter's keys, the reverse of saveData:
            // plantYear1 becomes value, height1 becomes value1, and so on up to existenceNum1,
            // which becomes value6.
            for (int i = 0; i < array.size(); i++) {
                JSONObject o = new JSONObject();
                o.put("value", array.getJSONObject(i).getString("plantYear1"));
                o.put("value1", array.getJSONObject(i).getString("height1"));
                o.put("value2", array.getJSONObject(i).getString("chanzhou1"));
                o.put("value3", array.getJSONObject(i).getString("daunzhou1"));
                o.put("value4", array.getJSONObject(i).getString("daxioa"));
                o.put("value5", array.getJSONObject(i).getString("zhiChang1"));
                o.put("value6", array.getJSONObject(i).getString("existenceNum1"));
                mHistoryList.add(o);
            }

            // An imgList of "" or "[]" means the record has no media, so the whole photo section
            // is hidden.
            String imgPath = mData.getString("imgList");
            if (imgPath.equals("") || imgPath.equals("[]")) {
                findViewById(R.id.picture_layout).setVisibility(View.GONE);
                findViewById(R.id.rv_image_or_video).setVisibility(View.GONE);
            } else {
                // Removes the add tile so that only the saved images remain; this mode does not
                // add the tile back.
                mList.remove("addPic"); //  刷新图片资源列表
                JSONArray im = JSONArray.parseArray(mData.get("imgList").toString());
                if (im.size() > 0) {
                    for (int i = 0; i < im.size(); i++) {
                        // Empty names are skipped, and every other name is prefixed with the image
                        // server address from the string resources.
                        if (!im.get(i).equals("")) {
                            mList.add(getResources().getString(R.string.web_head_image_server_url) + im.get(i));
                        }
                    }
                    // Here number counts only these saved images.
                    number = mList.size();
                }
                // Replaces the adapter set up by initGallery with one bound to the rebuilt list;
                // tapping works the same way as there.
                mAdapter = new EventAdapter(this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {// 调整到调拍照界面进行拍取照片  -》返回照片
                            Intent intent = new Intent(AddInvestigationMonitorPlanCollectionqiaoguanmuActivity.this, SelectPhotoActivity.class);
                            intent.putExtra("photoNumber", mList.size() - 1);
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else {
                            // 查看大图
                            Intent intent = new Intent(AddInvestigationMonitorPlanCollectionqiaoguanmuActivity.this, PreviewActivity.class);
                            intent.putExtra("url", mList.get(position).toString());
                            intent.putExtra("isDelete", 1);
                            startActivityForResult(intent, 103);
                        }
                    }
                });
                rv_image_or_video.setAdapter(mAdapter);
                GridLayoutManager manager = new GridLayoutManager(this, 4);
                rv_image_or_video.setLayoutManager(manager);// 设置列表内容的布局
            }

        } else {
            // A new record starts with one blank plant row, and the delete handler in mHandler
            // never lets the list drop below one row.
            JSONObject o = new JSONObject();
            o.put("value", "");
            o.put("value1", "");
            o.put("value2", "");
            o.put("value3", "");
            o.put("value4", "");
            o.put("value5", "");
            o.put("value6", "");
            mHistoryList.add(o);
        }
        // The adapter shares mHistoryList rather than copying it, so changes the handler makes to
        // the array appear after notifyDataSetChanged.
        myAdapter = new MyAdapter(mHistoryList, this, stats);
        historyListView.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new OnItemClickListener() {
            // Item clicks are registered but do nothing.
            @Override
            public void setOnItemClickListener(View view, int position) {

            }
        });
        findViewById(R.id.submit).setOnClickListener(this);

    }

    /**
     * 初始化图片选择框 》+ 》 选择图片资源列表
     */
    private void initGallery() {
        // The "addPic" entry stays last while fewer than eight media are listed; the grid shows it
        // as the add tile.
        mList.add("addPic");  // 添加+
        mAdapter = new EventAdapter(this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // Tapping the add tile opens the picker with request code 100, passing the current
                // media count (list size minus the add entry) and the cap of eight. Tapping a
                // media entry opens the preview with deletion enabled, request code 103.
                // onActivityResult switches on the result codes these screens return, not on these
                // request codes.
                if (mList.get(position).equals("addPic")) {
                    Intent intent = new Intent(AddInvestigationMonitorPlanCollectionqiaoguanmuActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(AddInvestigationMonitorPlanCollectionqiaoguanmuActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });
        rv_image_or_video.setAdapter(mAdapter);
        // Four columns, so the eight slots fill two rows.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        rv_image_or_video.setLayoutManager(manager);// 设置列表内容的布局
    }

    /**
     * Loads the image given by the "url" field of the "data" extra into the image view, first
     * scaled to the view's width and then given rounded corners. It then calls
     * NetworkUtils.getBaidu with the "name" field, and replies go to mHandler.
     */
    private void FillingTtUI() {
        JSONObject o = JSON.parseObject(getIntent().getStringExtra("data"));
        // imageview must be set before Picasso runs the width transformation, because that
        // transformation reads the view's width.
        imageview = (ImageView) findViewById(R.id.image);
        String url = o.getString("url");
        Picasso.with(this).load(url).transform(transformation).transform(new AddInvestigationMonitorPlanCollectionqiaoguanmuActivity.CircleCornerForm()).placeholder(R.drawable.default_img).into(imageview);
        NetworkUtils.getBaidu(o.getString("name"), DefineDBTools.getUrl(this, "host"), mHandler, mToken);
    }

    private void showPopwindow() {

    }

    //隐藏软键盘
    public static void closeKeybord(EditText mEditText, Context mContext) {
        // Hides the soft keyboard for the window that holds the given EditText; 0 passes no flags.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is handled, and the first shared field must be filled in before
        // saveData runs.
        switch (view.getId()) {
            case R.id.submit:
                // Prefixing "" turns the Editable into its text, so an empty field compares equal
                // to "".
                if (("" + ((EditText) findViewById(R.id.qiaoguanmu1)).getText()).equals("")) {
                    Toast.makeText(this, "请输入物种名称", Toast.LENGTH_LONG).show();
                } else {
                    saveData();
                }
                break;
        }
    }

    //保存该条数据
    private void saveData() {
        // The dialog stays up until mHandler receives a message; the handler dismisses it before
        // it acts on any message.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交数据...");
        progressDialog.show();
        // mPhotoData is reset so that each save gets a fresh set of remote names that lines up
        // with mList.
        mPhotoData = new JSONArray();
        JSONArray array = new JSONArray();
        // One JSON object is built per plant row. The ten shared fields, the fixed type and the
        // task id are copied into each, followed by that row's seven values under the server's key
        // names.
        for (int i = 0; i < mHistoryList.size(); i++) {
            JSONObject mada = (JSONObject) mHistoryList.get(i);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("botanyName1", ((EditText) findViewById(R.id.qiaoguanmu1)).getText());
            jsonObject.put("botanyNum1", ((EditText) findViewById(R.id.qiaoguanmu2)).getText());
            jsonObject.put("dealNum1", ((EditText) findViewById(R.id.qiaoguanmu3)).getText());
            jsonObject.put("yangArea1", ((EditText) findViewById(R.id.qiaoguanmu4)).getText());
            jsonObject.put("kuzhi1", ((EditText) findViewById(R.id.qiaoguanmu5)).getText());
            jsonObject.put("guanMu", ((EditText) findViewById(R.id.qiaoguanmu6)).getText());
            jsonObject.put("diaoluo", ((EditText) findViewById(R.id.qiaoguanmu7)).getText());
            jsonObject.put("nvdi1", ((EditText) findViewById(R.id.qiaoguanmu8)).getText());
            jsonObject.put("shwiMuch1", ((EditText) findViewById(R.id.qiaoguanmu9)).getText());
            jsonObject.put("zaiSheng1", ((EditText) findViewById(R.id.qiaoguanmu10)).getText());
            jsonObject.put("botanyType1", "乔灌类");//    灌木类  乔灌类
            jsonObject.put("sampleId", taskId);
            jsonObject.put("plantYear1", mada.getString("value"));
            jsonObject.put("height1", mada.getString("value1"));
            jsonObject.put("chanzhou1", mada.getString("value2"));
            jsonObject.put("daunzhou1", mada.getString("value3"));
            jsonObject.put("daxioa", mada.getString("value4"));
            jsonObject.put("zhiChang1", mada.getString("value5"));
            jsonObject.put("existenceNum1", mada.getString("value6"));

            // Only the first row carries the media paths, so combinationImg runs once per save, at
            // i == 0, and fills mPhotoData once.
            if (i == 0) {
                jsonObject.put("imgPath1", combinationImg(mList, number, mPhotoData));
            } else {
                jsonObject.put("imgPath1", "");
            }
            array.add(jsonObject);
        }
        // In new-entry mode mList always holds at least the "addPic" placeholder, so with no
        // photos the upload loop runs zero times. combinationImg has already filled mPhotoData
        // above, which upLoadVideo needs. The upload thread sends the record once every local
        // file has been uploaded; the reply arrives through mHandler.
        mSubmitData = array.toJSONString();
        // The list is copied so that later changes to mList on this screen do not change what the
        // upload thread works through.
        if (mList.size() > 0) {
            upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);
        }

    }

    // 拼接视频图片资源路径
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {
        // Builds the ";"-joined list of remote paths for the media in mPhotoList. It also appends
        // one remote name per entry to mPhotoLisData, in list order.
        JSONArray eventPics = new JSONArray();
        String pics = "";
        int countSize;
        // countSize leaves out the "addPic" entry. Below eight entries the last one is the add
        // tile: three media plus the tile give size 4 and countSize 3. Eight entries with number 7
        // are seven media plus the tile and give 7; otherwise all eight entries are media.
        if (mPhotoList.size() == 8 && number == 7) {
            countSize = number;
        } else if (mPhotoList.size() < 8) {
            countSize = mPhotoList.size() - 1;
        } else {
            countSize = mPhotoList.size();
        }

        for (int i = 0; i < countSize; i++) {
            String url = mPhotoList.get(i).toString();
            // Videos keep their file name. A URL gives remotePath plus "/" plus its last path
            // segment, and a local file gives remotePath plus "/" plus its file name.
            // mPhotoLisData gets "" for a video, so upLoadVideo passes "" as that entry's remote
            // name.
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                JSONObject newPic = new JSONObject();
                String name;
                // A path containing "http" is treated as already on the server; this test also
                // matches https paths.
                if (url.contains("http") || url.contains("https")) {// 在线打开
                    String imagURl = url;
                    int lastSlash = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(lastSlash + 1);
                    name = imagURl;
                    newPic.put("name", remotePath + "/" + imagURl);
                } else {
                    File file = new File(mPhotoList.get(i).toString());
                    newPic.put("name", remotePath + "/" + file.getName());
                    name = file.getName();
                }
                eventPics.add(newPic);
                // With more than two entries the names are joined with ";". For example, two media
                // plus the tile, with remotePath r, give "r/a.mp4;r/b.png". With two entries or
                // fewer there is at most one media entry, and pics is just its name.
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics = pics + remotePath + "/" + name;
                    } else {
                        pics = pics + ";" + remotePath + "/" + name;
                    }
                } else {
                    pics = remotePath + "/" + name;
                }
                mPhotoLisData.add("");
            } else {
                String newImage;
                // Server images keep their last path segment. Local images get a new name of 50
                // random characters from DBUtils plus ".png", so every save picks new remote names
                // for local files.
                if (url.contains("http") || url.contains("https")) {
                    String imagURl = url;
                    int lastSlash = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(lastSlash + 1);
                    newImage = remotePath + "/" + imagURl;
                } else {
                    newImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                }
                // The name goes into mPhotoLisData at the same index as its entry in mPhotoList,
                // which upLoadVideo relies on when it pairs them.
                mPhotoLisData.add(newImage);
                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());
                JSONObject newPic = new JSONObject();
                newPic.put("name", newImage);
                eventPics.add(newPic);
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics = pics + newImage;
                    } else {
                        pics = pics + ";" + newImage;
                    }
                } else {
                    pics = newImage;
                }
            }
        }
        return pics;
    }

    @Override
    protected void onDestroy() {
        if (mHandler == myHandler)
            mHandler = null;
        super.onDestroy();
    }

    //接受上传图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code set by the photo, preview and picker screens, not on the
        // request code; each of these codes carries its path or photo extra in data.
        switch (resultCode) {
            //拍照返回
            case 101:
            case 102:

                // A single captured photo path. The add tile is removed, the photo is appended,
                // and the tile goes back only while the list is still under eight entries. For
                // example, seven media plus the tile become eight media with no tile.
                String photo_url = data.getStringExtra("path");
                mList.remove("addPic"); //  刷新图片资源列表
                mList.add(photo_url);

                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;

            case 103: //  删除选择 “删除”操作
                // The preview returns the path to delete. After it is removed, the add tile is
                // placed back at the end, so eight media become seven media plus the tile.
                String url = data.getStringExtra("path");
                for (int i = 0; i < mList.size(); i++) {
                    if (url.equals(mList.get(i))) {
                        mList.remove(url);
                    }
                }
                // number drops by one for each delete result, whether or not the path was found in
                // mList.
                number--;
                mList.remove("addPic"); //  刷新图片资源列表
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;

            //图片选择
            case 200:
                String aa = data.getStringExtra("photo");
                System.out.println(aa);    //  多张 加"," ，单张 没有 ","
                // Several photos come back as one bracketed, comma separated string, e.g.
                // "[/a/1.jpg, /b/2.jpg]". Splitting and stripping brackets and surrounding spaces
                // gives "/a/1.jpg" and "/b/2.jpg". A single photo has no comma and only loses its
                // brackets.
                if (aa != null & aa.contains(",")) {
                    String datas[] = aa.split(",");
                    // number grows by the count of returned paths. Each path is then added with
                    // the same steps as a single photo: remove the add tile, append, and put the
                    // tile back while under eight.
                    number += datas.length;
                    for (int i = 0; i < datas.length; i++) {
                        String img_path = datas[i];
                        // Cleans up the spacing around each path: "/ /" becomes "/", surrounding
                        // spaces are trimmed and any "/ " is removed.
                        if (img_path.contains("/ /")) {
                            img_path = img_path.replace("/ /", "/");
                        }
                        if (img_path.contains(" ")) {
                            img_path = img_path.trim();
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
                        mList.remove("addPic"); //  刷新图片资源列表
                        mList.add(img_path);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
                    // A single path only loses its brackets; this branch does not trim spaces.
                    String img_path = data.getStringExtra("photo");
                    number++;
                    if (img_path.contains("[")) {
                        img_path = img_path.replace("[", "");
                    }
                    if (img_path.contains("]")) {
                        img_path = img_path.replace("]", "");
                    }
                    mList.remove("addPic"); //  刷新图片资源列表
                    mList.add(img_path);
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled; other keys return false, which marks them as not handled
        // here.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {   // 按下的如果是BACK
            // save_layout is shown only for a new record, so only then does leaving ask for
            // confirmation; a saved record closes at once.
            if (findViewById(R.id.save_layout).isShown()) {
                View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                final Dialog dialogWindow = ViewUtils.getDialog(AddInvestigationMonitorPlanCollectionqiaoguanmuActivity.this, logOutView, false);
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
                        AddInvestigationMonitorPlanCollectionqiaoguanmuActivity.this.finish();
                    }
                });

                dialogWindow.show();
            } else {
                finish();
            }
            // Returning true consumes the back key, so the screen closes only through the finish
            // calls above.
            return true;
        }
        return false;
    }

    /**
     * Uploads local photos and videos over SFTP on a background thread; entry i goes to the remote
     * name mPhotoData[i]. Server URLs are skipped. A failed upload only skips that entry. An
     * exception, such as a port that is not a number, is logged for that entry and the rest go on.
     * The record is sent only when every local file was uploaded; otherwise -1 is reported.
     */
    private void upLoadVideo(final JSONArray mList, final int number, final JSONArray mPhotoData) {
        // The submit text is read once, on the calling thread, and the upload thread sends this
        // copy.
        final String submitData = mSubmitData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum = 0;
                int localNum = 0;
                int countSize;
                // Uses the same rule as combinationImg to leave out the add tile, so the loop
                // visits the same entries that were given remote names.
                if (mList.size() == 8 && number == 7) {
                    countSize = 7;
                } else if (mList.size() < 8) {
                    countSize = mList.size() - 1;
                } else {
                    countSize = mList.size();
                }
                for (int i = 0; i < countSize; i++) {
                    try {
                        String url = mList.getString(i);
                        // Entries already on the server are not counted in localNum, so they never
                        // change the outcome.
                        if (url.contains("http") || url.contains("https")) {
                            // 在线资源，无需上传
                        } else {
                            localNum++;
                            // Uploads local path mList[i] to the remote name at the same index in
                            // mPhotoData.
                            boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mList.getString(i), mPhotoData.getString(i));
                            if (isUploadSuccess) {
                                successNum++;
                                // Each image that uploads successfully is recorded through
                                // ImagesDBTools with its local path and remote name under "event";
                                // videos are not recorded.
                                if (!url.contains(".mp4")) {
                                    File file = new File(url);
                                    ImagesDBTools.addImageName(AddInvestigationMonitorPlanCollectionqiaoguanmuActivity.this, url, mPhotoData.getString(i), "event"); //记录已上传的图片
                                }
                            } else {
                                // 上传失败
                            }
                        }
                    } catch (Exception e) {
                        Log.e("sjhksdhjkjkh", "upload failed: " + mList.getString(i), e);
                    }
                }
                // For example, three local files of which two uploaded give 2 against 3 and report
                // -1. A list holding only server images gives 0 against 0, so the record is sent.
                if (successNum == localNum) {
                    // The request is started through myHandler, so it runs on the handler's thread
                    // rather than the upload thread; its reply is delivered to the static
                    // mHandler.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.sendMonitorBotany(getResources().getString(R.string.control_pictures), "", "", getIntent().getStringExtra("taskType"), submitData, url, mHandler, mToken);
                        }
                    });
                } else {
                    // The message goes straight to myHandler, which dismisses the progress dialog
                    // and shows this text unless the device is offline.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Scales a bitmap down to the image view's width and keeps its aspect ratio; a bitmap narrower
     * than the view is returned as it is. For example, a 1000x500 source in a view 250 wide gives
     * 250x125.
     */
    Transformation transformation = new Transformation() {
        @Override
        public String key() {
            // Picasso uses this key to cache the transformed result apart from other
            // transformations.
            return "transformation " + "desiredWidth";
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int targetWidth = imageview.getWidth();
            // Returning the source unchanged also covers a zero-width source, which the ratio
            // below cannot use.
            if (source.getWidth() == 0 || source.getWidth() < targetWidth) {
                return source;
            }
            double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            int targetHeight = (int) (targetWidth * aspectRatio);
            // A zero target size, such as from a view with no width yet, cannot be passed to
            // createScaledBitmap, so the source is kept.
            if (targetHeight != 0 && targetWidth != 0) {
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth,
                        targetHeight, false);
                // Picasso expects a transformation that returns a new bitmap to recycle its input,
                // and never to recycle the bitmap it returns.
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            } else {
                return source;
            }
        }
    };

    /**
     * Rounds the corners of a bitmap. It paints a rounded rectangle on a transparent ARGB_8888
     * canvas of the same size, then draws the source over it with SRC_ATOP.
     */
    public class CircleCornerForm implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            //矩形图片的长和宽
            int widthLight = source.getWidth();
            int heightLight = source.getHeight();
            Bitmap output = Bitmap.createBitmap(source.getWidth(),
                    source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasTemp = new Canvas(output);
            //画笔
            Paint paintColor = new Paint();
            // The corner radii are the integer results of width / 36 and height / 36. For example,
            // a 720x360 image gets radii 20 and 10, and an image under 36 pixels wide gets square
            // corners.
            paintColor.setFlags(Paint.ANTI_ALIAS_FLAG);
            //设置矩形
            RectF rectF = new RectF(new Rect(0, 0, widthLight, heightLight));
            //画一个矩形
            canvasTemp.drawRoundRect(rectF, widthLight / 36, heightLight / 36,
                    paintColor);
            //设置图形相交时模式
            Paint paintImage = new Paint();
            // SRC_ATOP keeps the destination's alpha, so source pixels that fall on the
            // transparent area outside the rounded rectangle are not drawn.
            paintImage.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            //canvas将bitmap画在backgroundBmp上
            canvasTemp.drawBitmap(source, 0, 0, paintImage);
            // 回收
            source.recycle();
            return output;
        }

        @Override
        public String key() {
            // A fixed key, so Picasso caches every rounded result under the same transformation
            // name.
            return "roundcorner";
        }

    }

    /**
     * 接口回调，处理接口返回的消息
     */
    class mHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is dismissed for every message, including the row add and delete
            // messages that arrive when no save is running.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                // A -1 shows a network hint when the device is offline; otherwise it shows the
                // text carried in obj, or a fixed server error text when obj is null.
                case -1:    //     请求接口返回错误的时候
                    if (!NetworkUtils.isNetworkConnected(AddInvestigationMonitorPlanCollectionqiaoguanmuActivity.this)) {
                        Toast.makeText(AddInvestigationMonitorPlanCollectionqiaoguanmuActivity.this, "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                    } else {
                        if (msg.obj != null) {
                            Toast.makeText(AddInvestigationMonitorPlanCollectionqiaoguanmuActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(AddInvestigationMonitorPlanCollectionqiaoguanmuActivity.this, "服务器异常,提交失败", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 0://添加上传数据成功，通知数据列表并关闭界面
                    AddInvestigationMonitorPlanCollectionActivity.mHandler.sendEmptyMessage(45);
                    Toast.makeText(AddInvestigationMonitorPlanCollectionqiaoguanmuActivity.this, "数据提交成功", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 30:
                    String datastring = msg.obj + "";
                    break;

                case 41://新增一条空的植株数据
                    // The blank row uses the same seven keys that onBindViewHolder and saveData
                    // read.
                    JSONObject o = new JSONObject();
                    o.put("value", "");
                    o.put("value1", "");
                    o.put("value2", "");
                    o.put("value3", "");
                    o.put("value4", "");
                    o.put("value5", "");
                    o.put("value6", "");
                    mHistoryList.add(o);
                    myAdapter.notifyDataSetChanged();
                    break;

                case 43://删除一条植株数据
                    // obj carries the row index sent by MyAdapter.shuowdialog. With two rows,
                    // deleting index 1 leaves one row, and a further delete only shows the toast.
                    if (mHistoryList.size() > 1) {
                        int postion = Integer.parseInt("" + msg.obj);
                        mHistoryList.remove(postion);
                        myAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(AddInvestigationMonitorPlanCollectionqiaoguanmuActivity.this, "至少有一条植株数据", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    /**
     * Callback types for MyAdapter; the activity registers an item-click listener that does
     * nothing.
     */
    interface OnClickListener {
        void setOnClickListener(View view, int position);
    }

    interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    // 适配器
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        /**
         * The adapter binds each plant row of the shared JSONArray to a qiaoguanmu_item view. It
         * writes edits back into that array and passes add and delete requests to the activity's
         * mHandler.
         */
        private LayoutInflater inflater;
        private Context mContext;
        private JSONArray mHistoryList;
        private OnItemClickListener mOnItemClickListener;//点击
        private OnClickListener delClisck;//点击
        /**
         * stats "1" hides the row add and delete icons.
         */
        private String stats;


        public MyAdapter(JSONArray historyList, Context context, String sta) {
            mHistoryList = historyList;
            mContext = context;
            stats = sta;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the array this adapter shows; the activity's own mHistoryList field keeps
         * pointing at the old array.
         */
        public void setMData(JSONArray list) {
            this.mHistoryList = list;
            notifyDataSetChanged();
        }

        public JSONArray getMData() {
            return this.mHistoryList;
        }

        /**
         * 此方法方法负责处理创建并返回 ViewHolder
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.qiaoguanmu_item, parent, false);
            return new ViewHolder(view);
        }

        /**
         * 此方法将给定的数据与已有的 View 合并在一起
         * 在视图需要显示数据时被调用
         */
        @Override
        public void onBindViewHolder(final ViewHolder mHolder, final int position) {

            // The views are filled from the row every time it is bound, because a recycled holder
            // still shows the text of an earlier row.
            JSONObject jsonObject = (JSONObject) mHistoryList.get(position);
            Log.d("qwerqwer", jsonObject + "");
            // stats does not change for an adapter, so the icons are hidden for every row in read
            // mode and left as inflated otherwise.
            if (stats.equals("1")) {
                mHolder.jdd.setVisibility(View.GONE);
                mHolder.add.setVisibility(View.GONE);
            }

            // Row titles are numbered from 1, so position 0 shows as row 1, and the numbers shift
            // after a delete.
            mHolder.titles.setText("植株" + (position + 1));
            mHolder.qiaomuvalue1.setText(jsonObject.getString("value"));
            mHolder.qiaomuvalue2.setText(jsonObject.getString("value1"));
            mHolder.qiaomuvalue3.setText(jsonObject.getString("value2"));
            mHolder.qiaomuvalue4.setText(jsonObject.getString("value3"));
            mHolder.qiaomuvalue5.setText(jsonObject.getString("value4"));
            mHolder.qiaomuvalue6.setText(jsonObject.getString("value5"));
            mHolder.qiaomuvalue7.setText(jsonObject.getString("value6"));
            // The delete icon opens a confirmation with type 2; when confirmed, it sends message
            // 43 with the position captured at this bind.
            mHolder.jdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shuowdialog(mContext, 2, position, mHolder.titles.getText() + "");
                }
            });
            mHolder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding a row goes through message 41, so the handler appends a blank row and
                    // refreshes the list.
                    mHandler.sendEmptyMessage(41);
                }
            });
            mHolder.qiaomuvalue1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Every edit is written straight back to the row at the holder's current
                    // adapter position, so saveData sees the current values without reading the
                    // views.
                    putRowValue(mHolder, "value", s.toString());
                }
            });

            // The other six fields follow the same pattern, each writing to its own key from
            // value1 to value6.
            mHolder.qiaomuvalue2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    putRowValue(mHolder, "value1", s.toString());
                }
            });
            mHolder.qiaomuvalue3.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    putRowValue(mHolder, "value2", s.toString());
                }
            });
            mHolder.qiaomuvalue4.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    putRowValue(mHolder, "value3", s.toString());
                }
            });
            mHolder.qiaomuvalue5.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    putRowValue(mHolder, "value4", s.toString());
                }
            });
            mHolder.qiaomuvalue6.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    putRowValue(mHolder, "value5", s.toString());
                }
            });
            mHolder.qiaomuvalue7.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    putRowValue(mHolder, "value6", s.toString());
                }
            });

        }

        private void putRowValue(ViewHolder holder, String key, String value) {
            // getAdapterPosition gives the row the holder shows now, not the position it was bound
            // at, so edits still land on the right row after rows are added or removed. While the
            // holder is not bound to a row it returns NO_POSITION, and the edit is dropped.
            int p = holder.getAdapterPosition();
            if (p != RecyclerView.NO_POSITION) {
                mHistoryList.getJSONObject(p).put(key, value);
            }
        }

        /**
         * 是点击弹出窗口
         *
         * @param context 上下文
         * @param type    类型
         * @param taskId  所在列表的位置
         * @param ti      点击所在item名称
         */
        public void shuowdialog(Context context, int type, final int taskId, String ti) {
            // Uses the activity's inflater and a dialog built by ViewUtils; the close and cancel
            // views only dismiss it.
            View logOutView = getLayoutInflater().inflate(R.layout.widget_choice_window, null);
            final Dialog logOutWindow = ViewUtils.getDialog((Activity) context, logOutView, false);
            logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
            TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
            TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
            TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
            String title = "";
            // type 1 gives the submit wording and any other value gives the delete wording;
            // onBindViewHolder passes 2.
            if (type == 1) {
                title = "确定提交[" + ti + "]内容吗？";
            } else {
                title = "确定删除[" + ti + "]内容吗？";
            }
            warringMessageTV.setText(title);
            deleteCloseTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logOutWindow.dismiss();
                }
            });
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logOutWindow.dismiss();
                }
            });
            okTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logOutWindow.dismiss();
                    if (type == 1) {
                        Message message = new Message();//提交数据
                        message.what = 39;
                        message.obj = taskId;

                    } else {
                        // Delete sends message 43 to the static mHandler, with the row position as
                        // obj.
                        Message message = new Message();//删除数据
                        message.what = 43;
                        message.obj = taskId;
                        mHandler.sendMessage(message);
                    }
                }
            });
            logOutWindow.show();
        }

        /**
         * 获取数据的数量
         */
        @Override
        public int getItemCount() {
            return mHistoryList.size();
        }

        /**
         * Unlike setMData, this does not notify the list, so the caller must call
         * notifyDataSetChanged itself.
         */
        public void setListData(JSONArray historyList) {
            this.mHistoryList = historyList;
        }

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        public void setOnClickListener(OnClickListener mOnClickListener) {
            this.delClisck = mOnClickListener;
        }

        // 继承于RecyclerView，Holder，负责在给定的位置上绑定数值
        class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Holds the row title, the seven value fields and two icons: jdd, which opens the
             * delete confirmation, and add. They are looked up once for each inflated view.
             */
            private TextView titles;
            private EditText qiaomuvalue1;
            private EditText qiaomuvalue2;
            private EditText qiaomuvalue3;
            private EditText qiaomuvalue4;
            private EditText qiaomuvalue5;
            private EditText qiaomuvalue6;
            private EditText qiaomuvalue7;
            private ImageView jdd;
            private ImageView add;

            //构造函数，传入视图View
            public ViewHolder(View itemView) {
                super(itemView);
                jdd = (ImageView) itemView.findViewById(R.id.jdd);
                add = (ImageView) itemView.findViewById(R.id.add);
                titles = (TextView) itemView.findViewById(R.id.title);//标题
                qiaomuvalue1 = (EditText) itemView.findViewById(R.id.qiaoguanmuvalue1);
                qiaomuvalue2 = (EditText) itemView.findViewById(R.id.qiaoguanmuvalue2);
                qiaomuvalue3 = (EditText) itemView.findViewById(R.id.qiaoguanmuvalue3);
                qiaomuvalue4 = (EditText) itemView.findViewById(R.id.qiaoguanmuvalue4);
                qiaomuvalue5 = (EditText) itemView.findViewById(R.id.qiaoguanmuvalue5);
                qiaomuvalue6 = (EditText) itemView.findViewById(R.id.qiaoguanmuvalue6);
                qiaomuvalue7 = (EditText) itemView.findViewById(R.id.qiaoguanmuvalue7);
                // Clicks on the row itself are taken with no action.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

            }
        }
    }

}
