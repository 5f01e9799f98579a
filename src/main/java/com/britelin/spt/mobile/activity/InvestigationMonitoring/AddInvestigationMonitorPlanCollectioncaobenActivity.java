/*
 * Collects one herbaceous-plant survey record, with its repeating per-plant rows and up to eight
 * photos or videos, and submits it, or shows an earlier record read-only. initFindView fills the
 * form, either from a "historyMap" extra (read-only mode, stats "1") or with one blank plant row.
 * The static mHandler is shared by the row adapter, the upload thread and the network replies, and
 * it changes mHistoryList and ends the screen. On submit, saveData builds one JSON record per
 * plant row. combinationImg then names every gallery file remotely, upLoadVideo sends the local
 * files over SFTP on a worker thread, and only if all of them succeed is the form posted through
 * NetworkUtils.sendMonitorBotany.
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

public class AddInvestigationMonitorPlanCollectioncaobenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Plant rows, each a JSONObject with "value" (plant year) and "value1" (height); MyAdapter
     * holds the same instance, so edits made in the list and rows added or removed by the handler
     * are seen by saveData.
     */
    private JSONArray mHistoryList;
    private EmptyRecyclerView historyListView;
    private MyAdapter myAdapter;
    private LinearLayout ll_no_data;
    private ProgressDialog progressDialog;

    /**
     * Gallery entries: local paths or server URLs, and possibly the "addPic" placeholder that the
     * adapter shows as an add tile.
     */
    private JSONArray mDatalist = new JSONArray();

    private Bitmap bitmap;
    private PhotoView photoView;
    private String staffId;
    private String url;
    private String mToken;
    /**
     * Static so that the row adapter and network helpers can post to the live screen; onDestroy
     * clears it only if it still points at this instance.
     */
    public static Handler mHandler;
    private Handler myHandler;//本界面创建的handler，销毁时清除静态引用
    private View contentView;
    private ListView listView1;
    private MySpinner type;
    private ImageView imageview;
    private LinearLayoutManager manager;
    private List<JSONArray> listarray = new ArrayList<>();
    private PopupWindow popupWindow;
    private TextView tv_title;
    private LinearLayout head_return_linearlayout;
    private RecyclerView rv_image_or_video;
    private EventAdapter mAdapter;
    private String formSave = "1";
    /**
     * Entries shown in the photo grid; onActivityResult keeps "addPic" last while fewer than 8
     * entries exist, so the list holds at most 8 entries.
     */
    private JSONArray mList = new JSONArray();
    /**
     * Count of real photos in mList; combinationImg and upLoadVideo use it to tell a full 8-entry
     * list from 7 photos plus the placeholder.
     */
    private int number = 0;
    /**
     * Remote names, one per counted gallery position and in the same order, filled by
     * combinationImg and read by upLoadVideo as the upload targets.
     */
    private JSONArray mPhotoData = new JSONArray();
    private String mSubmitData = "";
    private List typeList;
    private String taskId = "";
    /**
     * "1" means an existing record is being shown read-only; it is passed to MyAdapter to hide the
     * row add and delete icons.
     */
    private String stats = "0";
    private String host;
    private String port;
    private String ftpName;
    private String psw;
    private String remotePath;
    private JSONObject mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_newresearchsites_caoben, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增植物草本调查记录");
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);        //获取存储的信息
        staffId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");

        // Both fields get the same instance: the static one serves outside callers, and the
        // instance field lets onDestroy check ownership and lets the upload thread post back to
        // this screen.
        mHandler = myHandler = new mHandler();
        url = DefineDBTools.getUrl(AddInvestigationMonitorPlanCollectioncaobenActivity.this, "host");
        // SFTP host, port, account, password and remote folder come from the stored configuration;
        // remotePath is also the prefix of every remote file name built in combinationImg.
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "radius");

        historyListView = (EmptyRecyclerView) findViewById(R.id.historyListView);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        manager = new LinearLayoutManager(this);
        historyListView.setLayoutManager(manager);
        historyListView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        historyListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        initGallery();
        mHistoryList = new JSONArray();
        taskId = getIntent().getStringExtra("taskId");
        String con = getIntent().getStringExtra("historyMap");
        // A non-empty "historyMap" extra switches to read-only mode: the save bar is hidden, and
        // the form fields are filled from the first row of the record's "list".
        if (con != null && !con.equals("")) {
            stats = "1";
            findViewById(R.id.save_layout).setVisibility(View.GONE);
            mData = JSON.parseObject(con);
            String li = mData.getString("list");
            JSONArray array = JSON.parseArray(li);

            ((EditText) findViewById(R.id.caoben1)).setText(array.getJSONObject(0).getString("botanyName2"));
            ((EditText) findViewById(R.id.caoben2)).setText(array.getJSONObject(0).getString("botanyNum2"));
            ((EditText) findViewById(R.id.caoben3)).setText(array.getJSONObject(0).getString("dealNum2"));
            ((EditText) findViewById(R.id.caoben4)).setText(array.getJSONObject(0).getString("yangArea2"));
            ((EditText) findViewById(R.id.caoben6)).setText(array.getJSONObject(0).getString("guanMu2"));
            ((EditText) findViewById(R.id.caoben7)).setText(array.getJSONObject(0).getString("shengWu"));
            ((EditText) findViewById(R.id.caoben8)).setText(array.getJSONObject(0).getString("nvdi2"));
            ((EditText) findViewById(R.id.caoben9)).setText(array.getJSONObject(0).getString("shwiMuch2"));
            ((EditText) findViewById(R.id.caoben10)).setText(array.getJSONObject(0).getString("shiCe2"));
            // Every stored row becomes one plant row; only plantYear2 and height2 differ per row,
            // since the other fields are shared by the whole record.
            for (int i = 0; i < array.size(); i++) {
                JSONObject o = new JSONObject();
                o.put("value", array.getJSONObject(i).getString("plantYear2"));
                o.put("value1", array.getJSONObject(i).getString("height2"));
                mHistoryList.add(o);
            }
            String imgPath = mData.getString("imgList");
            if (!imgPath.equals("") && !imgPath.equals("[]")) {
                // Viewing a stored record removes the add tile that initGallery put in, so no
                // photos can be added here; server paths get the image server prefix, and number
                // becomes the count of non-empty paths.
                mList.remove("addPic");
                JSONArray im = JSONArray.parseArray(mData.get("imgList").toString());
                if (im.size() > 0) {
                    for (int i = 0; i < im.size(); i++) {
                        if (!im.get(i).equals("")) {
                            mList.add(getResources().getString(R.string.web_head_image_server_url) + im.get(i));
                        }
                    }
                    number = mList.size();
                }
                mAdapter = new EventAdapter(AddInvestigationMonitorPlanCollectioncaobenActivity.this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {
                            Intent intent = new Intent(AddInvestigationMonitorPlanCollectioncaobenActivity.this, SelectPhotoActivity.class);
                            intent.putExtra("photoNumber", mList.size() - 1);
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else {
                            Intent intent = new Intent(AddInvestigationMonitorPlanCollectioncaobenActivity.this, PreviewActivity.class);
                            intent.putExtra("url", mList.get(position).toString());
                            intent.putExtra("isDelete", 1);
                            startActivityForResult(intent, 103);
                        }
                    }
                });
                rv_image_or_video.setAdapter(mAdapter);
                GridLayoutManager manager = new GridLayoutManager(this, 4);
                rv_image_or_video.setLayoutManager(manager);
            } else {
                // A record without images hides the photo section entirely.
                findViewById(R.id.picture_layout).setVisibility(View.GONE);
                findViewById(R.id.rv_image_or_video).setVisibility(View.GONE);
            }
        } else {
            // A new record starts with one blank plant row, because the delete handler refuses to
            // go below one row.
            JSONObject o = new JSONObject();
            o.put("value", "");
            o.put("value1", "");
            mHistoryList.add(o);
        }

        // stats decides whether each row shows its add and delete icons.
        myAdapter = new MyAdapter(mHistoryList, AddInvestigationMonitorPlanCollectioncaobenActivity.this, stats);
        historyListView.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {

            }
        });
        findViewById(R.id.submit).setOnClickListener(this);

    }


    /**
     * Sets up the 4-column photo grid with only the add tile. Tapping the tile opens the photo
     * picker (request 100) with the current photo count (size minus the tile) and a limit of 8.
     * Tapping a photo opens the preview (request 103), which may return that path for deletion.
     */
    private void initGallery() {
        mList.add("addPic");
        mAdapter = new EventAdapter(AddInvestigationMonitorPlanCollectioncaobenActivity.this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent intent = new Intent(AddInvestigationMonitorPlanCollectioncaobenActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(AddInvestigationMonitorPlanCollectioncaobenActivity.this, PreviewActivity.class);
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
     * imageview must be assigned before the Picasso load, because the scaling transformation reads
     * its width; replies to the getBaidu request arrive on mHandler.
     */
    private void FillingTtUI() {
        JSONObject o = JSON.parseObject(getIntent().getStringExtra("data"));
        imageview = (ImageView) findViewById(R.id.image);
        String url = o.getString("url");
        Picasso.with(this)
                .load(url)
                .transform(transformation)
                .transform(new CircleCornerForm())
                .placeholder(R.drawable.default_img)
                .into(imageview);

        NetworkUtils.getBaidu(o.getString("name"), DefineDBTools.getUrl(this, "host"), mHandler, mToken);
    }


    private void showPopwindow() {
    }


    /**
     * Hides the soft keyboard for the window that holds the given EditText.
     */
    public static void closeKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                // Prefixing "" turns the Editable into a String, so an empty species-name field
                // blocks the submit and shows a prompt.
                if (("" + ((EditText) findViewById(R.id.caoben1)).getText()).equals("")) {
                    Toast.makeText(this, "请输入物种名称", Toast.LENGTH_LONG).show();
                } else {
                    saveData();
                }
                break;
        }
    }

    /**
     * Shows a progress dialog, which mHandler dismisses on its next message. It then builds one
     * record per plant row, each with the shared form values plus that row's year and height; only
     * the first record carries imgPath2.
     */
    private void saveData() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交数据...");
        progressDialog.show();

        JSONArray array = new JSONArray();
        // Reset so that combinationImg appends remote names from index 0, lining up with the
        // gallery positions.
        mPhotoData = new JSONArray();
        for (int i = 0; i < mHistoryList.size(); i++) {
            JSONObject mada = (JSONObject) mHistoryList.get(i);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("botanyName2", ((EditText) findViewById(R.id.caoben1)).getText());
            jsonObject.put("botanyNum2", ((EditText) findViewById(R.id.caoben2)).getText());
            jsonObject.put("dealNum2", ((EditText) findViewById(R.id.caoben3)).getText());
            jsonObject.put("yangArea2", ((EditText) findViewById(R.id.caoben4)).getText());
            jsonObject.put("guanMu2", ((EditText) findViewById(R.id.caoben6)).getText());
            jsonObject.put("shengWu", ((EditText) findViewById(R.id.caoben7)).getText());
            jsonObject.put("nvdi2", ((EditText) findViewById(R.id.caoben8)).getText());
            jsonObject.put("shwiMuch2", ((EditText) findViewById(R.id.caoben9)).getText());
            jsonObject.put("shiCe2", ((EditText) findViewById(R.id.caoben10)).getText());
            jsonObject.put("botanyType2", "草本类");
            jsonObject.put("sampleId", taskId);
            jsonObject.put("plantYear2", mada.getString("value"));
            jsonObject.put("height2", mada.getString("value1"));
            if (i == 0) {
                jsonObject.put("imgPath2", combinationImg(mList, number, mPhotoData));
            } else {
                jsonObject.put("imgPath2", "");
            }
            array.add(jsonObject);
        }
        // combinationImg above must run before this call, because it fills mPhotoData with the
        // remote names the upload writes to. The upload runs on its own thread, and the form
        // request is sent from it once every local file has been uploaded.
        mSubmitData = array.toJSONString();
        if (mList.size() > 0) {
            // A copy of the gallery list is handed to the worker thread, so taps that change mList
            // during the upload do not change what it iterates.
            upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);
        }
    }

    /**
     * Works out the remote name for each counted gallery entry, appends it to mPhotoLisData, and
     * returns all names joined by ";".
     */
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {
        JSONArray eventPics = new JSONArray();
        String pics = "";
        int countSize = 0;
        // Sets how many leading entries are real files. With 7 photos the list holds 8 entries,
        // the last being the add tile, so 7 are counted. Below 8 entries the last entry is taken
        // as the tile, so for [a, b, addPic] 2 are counted. A full list of 8 photos has no tile,
        // so all are counted.
        if (mPhotoList.size() == 8 && number == 7) {
            countSize = number;
        } else if (mPhotoList.size() < 8) {
            countSize = mPhotoList.size() - 1;
        } else {
            countSize = mPhotoList.size();
        }
        for (int i = 0; i < countSize; i++) {
            String url = mPhotoList.get(i).toString();
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                JSONObject newPic = new JSONObject();
                String name = "";
                // A server URL keeps only its last path segment, so a file that is already on the
                // server keeps its stored name under remotePath.
                if (url.contains("http") || url.contains("https")) {
                    int lastSlash = url.lastIndexOf("/");
                    url = url.substring(lastSlash + 1);
                    name = url;
                    newPic.put("name", remotePath + "/" + url);
                } else {
                    File file = new File(mPhotoList.get(i).toString());
                    newPic.put("name", remotePath + "/" + file.getName());
                    name = file.getName();
                }
                eventPics.add(newPic);
                // When the list has more than 2 entries, names are joined with ";" (none before
                // the first). Otherwise the single counted entry replaces pics, e.g. [a.png,
                // addPic] gives just "remotePath/xxx.png".
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics += remotePath + "/" + name;
                    } else {
                        pics += ";" + remotePath + "/" + name;
                    }
                } else {
                    pics = remotePath + "/" + name;
                }
                // For a video an empty string keeps mPhotoLisData aligned by index with
                // mPhotoList, while the returned string still lists the video under its file name.
                mPhotoLisData.add("");
            } else {
                String newImage;
                if (url.contains("http") || url.contains("https")) {
                    int lastSlash = url.lastIndexOf("/");
                    url = url.substring(lastSlash + 1);
                    newImage = remotePath + "/" + url;
                } else {
                    // A local image gets a random 50-character name with ".png", so uploads of
                    // files with the same local name do not overwrite one another on the server.
                    newImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                }
                mPhotoLisData.add(newImage);
                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());
                JSONObject newPic = new JSONObject();
                newPic.put("name", newImage);
                eventPics.add(newPic);
                if (mPhotoList.size() > 2) {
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
        return pics;
    }

    /**
     * Every message first dismisses the progress dialog, even the add-row and delete-row messages.
     * The what codes are: -1 failure, 0 success, 41 add a plant row, 43 remove the row at index
     * msg.obj.
     */
    class mHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case -1:
                    // A failure shows a no-network prompt when the device is offline, otherwise
                    // the message text in obj, or a generic server-error text when obj is null.
                    if (!NetworkUtils.isNetworkConnected(AddInvestigationMonitorPlanCollectioncaobenActivity.this)) {
                        Toast.makeText(AddInvestigationMonitorPlanCollectioncaobenActivity.this, "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                    } else {
                        if (msg.obj != null) {
                            Toast.makeText(AddInvestigationMonitorPlanCollectioncaobenActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(AddInvestigationMonitorPlanCollectioncaobenActivity.this, "服务器异常,提交失败", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 0:
                    // On success the list screen is told through its static handler (message 45)
                    // before this screen closes.
                    AddInvestigationMonitorPlanCollectionActivity.mHandler.sendEmptyMessage(45);
                    Toast.makeText(AddInvestigationMonitorPlanCollectioncaobenActivity.this, "数据提交成功", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 30:
                    String s = msg.obj + "";
                    break;
                case 41://添加
                    JSONObject o = new JSONObject();
                    o.put("value", "");
                    o.put("value1", "");
                    o.put("value2", "");
                    o.put("value3", "");
                    o.put("value4", "");
                    mHistoryList.add(o);
                    myAdapter.notifyDataSetChanged();
                    break;
                case 43://删除
                    // The last plant row cannot be removed; the index comes from the delete dialog
                    // as the row's adapter position.
                    if (mHistoryList.size() > 1) {
                        int postion = Integer.parseInt(msg.obj + "");
                        mHistoryList.remove(postion);
                        myAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(AddInvestigationMonitorPlanCollectioncaobenActivity.this, "至少有一条植株数据", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only clears the static reference if it still points at this instance, so a newer
        // instance of this screen that has already replaced it keeps working.
        if (mHandler == myHandler)
            mHandler = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode: 101 and 102 return one captured path, 103 a
        // path to delete from the preview, 200 the picker's selection.
        switch (resultCode) {
            case 101:
                String photo_url = data.getStringExtra("path");
                // The tile is removed before the new path is appended and added back only while
                // fewer than 8 entries exist. For example [a, addPic] plus b gives [a, b, addPic],
                // while 7 photos plus one more gives 8 photos with no tile.
                mList.remove("addPic");
                mList.add(photo_url);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 102:
                String photo_urls = data.getStringExtra("path");
                mList.remove("addPic");
                mList.add(photo_urls);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:
                //预览图片
                String url = data.getStringExtra("path");
                // Removes every entry equal to the returned path, then puts the tile back at the
                // end while the list has room.
                for (int i = 0; i < mList.size(); i++) {
                    if (url.equals(mList.get(i))) {
                        mList.remove(url);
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
                //解析从图库里面选择图片集合
                String img = data.getStringExtra("photo");
                String[] imgs = new String[]{};
                // Several picks arrive as one comma-separated string shaped like a printed list,
                // e.g. "[/s/a.jpg, /s/b.jpg]". Splitting gives "[/s/a.jpg" and " /s/b.jpg", and
                // the trimming and bracket removal below turn these into "/s/a.jpg" and
                // "/s/b.jpg".
                if (img != null & img.contains(",")) {
                    imgs = img.split(",");
                    String img_path1 = "";
                    number = number + imgs.length;
                    for (int i = 0; i < imgs.length; i++) {
                        img_path1 = imgs[i];
                        if (img_path1.contains("/ /")) {
                            img_path1 = img_path1.replace("/ /", "/");
                        }
                        if (img_path1.contains(" ")) {
                            img_path1 = img_path1.trim();
                        }
                        if (img_path1.contains("/ ")) {
                            img_path1 = img_path1.replace("/ ", "");
                        }
                        if (img_path1.contains("[")) {
                            img_path1 = img_path1.replace("[", "");
                        }
                        if (img_path1.contains("]")) {
                            img_path1 = img_path1.replace("]", "");
                        }
                        mList.remove("addPic");
                        mList.add(img_path1);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
                    // A single pick only has its surrounding brackets stripped before it is
                    // appended.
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
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (findViewById(R.id.save_layout).isShown()) {
                    final View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                    final Dialog dialogWindow = ViewUtils.getDialog(this, logOutView, false);
                    dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
                    TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
                    TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
                    warringMessageTV.setText("您的信息未保存上传");
                    cancelTV.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialogWindow.dismiss();
                        }
                    });
                    okTV.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialogWindow.dismiss();
                            finish();
                        }
                    });
                    dialogWindow.show();
                } else {
                    finish();
                }
                isExit = true;
            }
        }
        return isExit;
    }

    /**
     * Uploads, on a new thread, each counted entry that has no "http" in its path, sending it to
     * the remote name at the same index in mPhotoData. Successful non-video uploads are recorded
     * in ImagesDBTools under the "event" tag. Server URLs are skipped, since they are already
     * stored.
     */
    private void upLoadVideo(JSONArray mList, int number, JSONArray mPhotoData) {
        // The JSON is captured before the thread starts, so the request carries the data built by
        // saveData.
        final String submitData = mSubmitData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum = 0;//上传成功的个数
                int localNum = 0;
                int countSize = 0;
                // Uses the same counting rule as combinationImg, so index i points to the same
                // entry in both lists.
                if (mList.size() == 8 && number == 7) {
                    countSize = 7;
                } else if (mList.size() < 8) {
                    countSize = mList.size() - 1;
                } else {
                    countSize = mList.size();
                }
                boolean isUploadSuccess;
                for (int i = 0; i < countSize; i++) {
                    try {
                        String url = mList.getString(i);
                        if (!url.contains("http") && !url.contains("https")) {
                            // localNum is raised before the upload, so a failed or throwing upload
                            // leaves successNum behind, e.g. 3 local files with 1 failure gives 2
                            // against 3.
                            localNum++;
                            isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mList.getString(i), mPhotoData.getString(i));
                            if (isUploadSuccess) {
                                successNum += 1;
                                if (!url.contains(".mp4")) {
                                    File file2 = new File(url);
                                    ImagesDBTools.addImageName(AddInvestigationMonitorPlanCollectioncaobenActivity.this, url, mPhotoData.getString(i), "event");
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("sjhksdhjkjkh", "upload failed: " + mList.getString(i), e);
                    }
                }
                // With no local files both counts are 0, so the form is still posted. The post
                // runs on the main thread through myHandler, and url here is the activity's host
                // field. The reply goes to mHandler as message 0 or -1.
                if (successNum == localNum) {
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.sendMonitorBotany(getResources().getString(R.string.control_pictures), "", "", getIntent().getStringExtra("taskType"), submitData, url, mHandler, mToken);
                        }
                    });
                } else {
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }


    /**
     * Rounds the image corners. It paints a rounded rectangle whose corner radii are 1/36 of the
     * width and of the height (720x360 gives 20 and 10), then draws the source with SRC_ATOP so
     * only the painted area keeps pixels. The source is recycled because a new bitmap is returned.
     */
    public class CircleCornerForm implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            //获取图片的宽和高
            int widthLight = source.getWidth();
            int heightLight = source.getHeight();
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint paintColor = new Paint();
            paintColor.setFlags(Paint.ANTI_ALIAS_FLAG);

            RectF rectF = new RectF(new Rect(0, 0, widthLight, heightLight));

            canvas.drawRoundRect(rectF, widthLight / 36, heightLight / 36, paintColor);

            Paint paintImage = new Paint();
            paintImage.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(source, 0, 0, paintImage);
            source.recycle();

            return output;
        }

        @Override
        public String key() {
            // Constant cache key, so Picasso treats every use of this transformation as the same
            // one.
            return "roundcorner";
        }
    }

    /**
     * Scales a wide image down to imageview's width, keeping its aspect ratio. A 1000x500 source
     * in a 400-wide view gives ratio 0.5 and a 400x200 result. Images narrower than the view are
     * returned unchanged.
     */
    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            int targetWidth = imageview.getWidth();
            // 如果图片大小小于view的大小就不进行拉伸处理
            if (source.getWidth() == 0 || source.getWidth() < targetWidth) {
                return source;
            }
            //如果图片大小大于等于view的大小，则进行拉伸或者缩放处理
            double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            int targetHeight = (int) (targetWidth * aspectRatio);  // 等比例缩放
            // If the view has not been laid out yet its width is 0, which makes both target sizes
            // 0, so the source is returned unscaled.
            if (targetHeight != 0 && targetWidth != 0) {
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                if (result != source) {
                    //同不是同一张图则回收资源
                    source.recycle();
                }
                return result;
            } else {
                return source;
            }
        }

        @Override
        public String key() {
            return "transformation" + " desiredWidth";
        }
    };

    /**
     * Binds the plant rows of mHistoryList. Each row has a 1-based title, a year field and a
     * height field that write back into the row's JSONObject, and, unless stats is "1", delete and
     * add icons that go through mHandler.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Context mContext;
        private OnItemClickListener mOnItemClickListener;
        private JSONArray mHistoryList;
        private OnClickListener delClisck;
        private LayoutInflater inflater;
        private String stats;

        public MyAdapter(JSONArray historyList, Context context, String stats) {
            this.mHistoryList = historyList;
            this.mContext = context;
            this.stats = stats;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the row list and refreshes the view; setListData below replaces it without
         * refreshing.
         */
        public void setMData(JSONArray list) {
            mHistoryList = list;
            notifyDataSetChanged();
        }

        public JSONArray getMData() {
            return mHistoryList;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.caoben_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final ViewHolder mHolder = holder;
            final JSONObject jsonObject = mHistoryList.getJSONObject(position);
            Log.d("qwerqwer", "" + jsonObject);
            if (stats.equals("1")) {
                mHolder.jdd.setVisibility(View.GONE);
                mHolder.add.setVisibility(View.GONE);
            }
            mHolder.titles.setText("植株" + (position + 1));
            // A recycled holder still has the watchers of the row it showed before. They are taken
            // off before setText, or the new text would be written into that earlier row's
            // JSONObject.
            if (mHolder.qiaomuvalue1.getTag() instanceof TextWatcher) {
                mHolder.qiaomuvalue1.removeTextChangedListener((TextWatcher) mHolder.qiaomuvalue1.getTag());
            }
            if (mHolder.qiaomuvalue2.getTag() instanceof TextWatcher) {
                mHolder.qiaomuvalue2.removeTextChangedListener((TextWatcher) mHolder.qiaomuvalue2.getTag());
            }
            mHolder.qiaomuvalue1.setText(jsonObject.getString("value"));
            mHolder.qiaomuvalue2.setText(jsonObject.getString("value1"));
            mHolder.jdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 2 opens the delete confirmation for this row, which sends message 43
                    // with the position.
                    shuowdialog(mContext, 2, position, mHolder.titles.getText() + "");
                }
            });
            mHolder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding a row goes through the handler (message 41), which appends a blank
                    // row and refreshes the list.
                    mHandler.sendEmptyMessage(41);
                }
            });
            TextWatcher watcher1 = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps the shared row object in step with the field, so saveData reads
                    // whatever was last typed.
                    jsonObject.put("value", s.toString());
                }
            };
            mHolder.qiaomuvalue1.addTextChangedListener(watcher1);
            // The watcher is kept in the view's tag so the next bind can find and remove it.
            mHolder.qiaomuvalue1.setTag(watcher1);
            TextWatcher watcher2 = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    jsonObject.put("value1", s.toString());
                }
            };
            mHolder.qiaomuvalue2.addTextChangedListener(watcher2);
            mHolder.qiaomuvalue2.setTag(watcher2);
        }

        /**
         * Shows a confirmation dialog: type 1 titles it as a submit and anything else as a delete.
         * The close and cancel buttons only dismiss it. For a delete, confirming sends message 43
         * with taskId, which holds the row position here.
         */
        public void shuowdialog(final Context context, final int type, final int taskId, String ti) {
            final View logOutView = getLayoutInflater().inflate(R.layout.widget_choice_window, null);
            final Dialog logOutWindow = ViewUtils.getDialog((Activity) context, logOutView, false);
            logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
            TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
            TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
            TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
            String title = "";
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
                        Message message = new Message();
                        message.what = 39;
                        message.obj = taskId;
                    } else {
                        Message message = new Message();
                        message.what = 43;
                        message.obj = taskId;
                        mHandler.sendMessage(message);
                    }
                }
            });
            logOutWindow.show();
        }


        @Override
        public int getItemCount() {
            // The row count is the size of the shared list, so a change made by the handler shows
            // up after notifyDataSetChanged.
            return mHistoryList.size();
        }

        public void setListData(JSONArray historyList) {
            this.mHistoryList = historyList;
        }

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        public void setOnClickListener(OnClickListener mOnClickListener) {
            this.delClisck = mOnClickListener;
        }

        /**
         * Holds the title, the two row fields (caobenvalue1 for year, caobenvalue2 for height) and
         * the delete (jdd) and add icons of one row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView titles;
            private EditText qiaomuvalue1, qiaomuvalue2;
            private ImageView jdd;
            private ImageView add;

            public ViewHolder(View itemView) {
                super(itemView);
                jdd = (ImageView) itemView.findViewById(R.id.jdd);
                add = (ImageView) itemView.findViewById(R.id.add);
                titles = (TextView) itemView.findViewById(R.id.title);
                qiaomuvalue1 = (EditText) itemView.findViewById(R.id.caobenvalue1);
                qiaomuvalue2 = (EditText) itemView.findViewById(R.id.caobenvalue2);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
    }

    /**
     * Row-click callback that gets the clicked view and its position.
     */
    interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    /**
     * Click callback with a view and a position, stored by MyAdapter.setOnClickListener.
     */
    interface OnClickListener {
        void setOnClickListener(View view, int position);
    }
}
