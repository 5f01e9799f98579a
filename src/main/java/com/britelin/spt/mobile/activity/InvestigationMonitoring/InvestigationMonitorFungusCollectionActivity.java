/*
 * An Android screen for entering, viewing or editing one fungus survey record, with a grid of up
 * to eight photos or videos. initFindView reads the session token and SFTP settings and wires the
 * buttons. When the intent extra "type" is "1" it fills the form from a JSON record; otherwise it
 * writes the current coordinates into the form. The grid's list mList ends in an "addPic"
 * placeholder while it holds fewer than eight entries, and onActivityResult edits that list while
 * the counter number tracks how many real files it holds. On submit, combinationImg builds the
 * remote names into mPhotoData, and upLoadVideo sends each local file over SFTP on a worker
 * thread. When every local upload succeeds it posts the form to the server; MyHandler shows the
 * outcome and closes the screen on success.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

import android.app.Dialog;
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
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InvestigationMonitorFungusCollectionActivity extends BaseActivity {
    /**
     * Remote names in the same order as mList, filled by combinationImg on each submit.
     * upLoadVideo uses entry i as the upload target for mList entry i, so the two lists must stay
     * index-aligned.
     */
    private JSONArray mPhotoData = new JSONArray();
    private JSONObject mData = new JSONObject();
    /**
     * 网格图片
     */
    private RecyclerView rv_image_or_video;
    /**
     * Adapter over mList for the photo grid. initGallery creates it, and assignmentData replaces
     * it when a stored record has images; onActivityResult refreshes it after each change to
     * mList.
     */
    private EventAdapter mAdapter;
    /**
     * 网格图片集合
     */
    private JSONArray mList = new JSONArray();
    /**
     * 当前第几个图片或者视频
     */
    private int number = 0;
    private String url; //  请求服务器url
    private String mToken; //  请求服务器token
    private String user_id;
    /**
     * Created in initFindView together with the views, so the no-argument Handler is bound to that
     * thread's looper. Runnables that the upload thread posts to it, and messages sent to it,
     * therefore run on that thread.
     */
    private MyHandler myHandler;// 消息传递
    /**
     * JSON text of a one-element array holding the form, set just before upLoadVideo starts and
     * read by it once.
     */
    private String mSubmitData = "";
    /**
     * SFTP settings used by upLoadVideo. They are read from DefineDBTools in initFindView, and the
     * port string is parsed to an int only when a file is uploaded.
     */
    private String host;
    private String port;
    private String ftpName;
    private String psw;
    private String remotePath;
    /**
     * Coordinates copied from the location services by getLocation. They stay 0 until a service
     * reports a fix, and they are written into the lat and lon fields with six decimals.
     */
    private double mLongitude = 0;
    private double mLatitude = 0;

    //  获取经度/维度

    private String type = "0";
    /**
     * Empty for a new record. assignmentData sets it from the stored record so that a resubmission
     * carries the same "id".
     */
    private String id = "";

    private MySpinner habitatcharacteristics_sp;
    private List habitatcharacteristics_list;

    /**
     * 真菌名称
     */
    private List baseType_sp_list;
    /**
     * Spinner whose selected value is sent as "fungusName" and restored from that key by
     * setSelectionbyString when a record is shown.
     */
    private MySpinner baseType_sp;

    private MySpinner aif3;
    private MySpinner aif4;
    private MySpinner aif5;

    private String userId;
    private String name;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_investigationmonitor_funguscollectiony, null);
    }

    /**
     * Order matters here. The grid view and handler are set up first, and initGallery adds the
     * "addPic" placeholder before assignmentData removes it and loads stored images. getLocation
     * runs before the coordinates are written into the form.
     */
    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // "1" loads an existing record from the "mData" extra; any other value starts a blank form
        // with the current position. onKeyDown asks for confirmation only when this is "0".
        type = getIntent().getStringExtra("type");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增真菌调查");
        this.rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        myHandler = new MyHandler();
        // Private preferences "user_info" supply the user id, token and name. The user id is sent
        // as "investigatorId" and the token goes with the server request.
        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        user_id = sp.getString("user_id", "");
        mToken = sp.getString("token", "");
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "clientPwd");
        // Uploads go under this fixed remote directory. combinationImg builds every stored name as
        // remotePath + "/" + file name.
        remotePath = "/spt/monitor/";
        userId = sp.getString("user_id", "");
        mToken = sp.getString("token", "");
        name = sp.getString("name", "");
        url = DefineDBTools.getUrl(this, "host");

        List<String> baseType_sp_list = new ArrayList<>();
        baseType_sp_list.add("单生");
        baseType_sp_list.add("散生");
        baseType_sp_list.add("群生");
        baseType_sp_list.add("丛生");
        baseType_sp_list.add("簇生");
        baseType_sp_list.add("迭生");
        /**
         * 生境特征
         */
        final List<String> habitatcharacteristics_list = new ArrayList<>();
        habitatcharacteristics_list.add("针叶林");
        habitatcharacteristics_list.add("阔叶林");
        habitatcharacteristics_list.add("混交林");
        habitatcharacteristics_list.add("灌丛");
        habitatcharacteristics_list.add("草原");

//        坡向
        final List<String> habitatcharacteristics_list2 = new ArrayList<>();
        habitatcharacteristics_list2.add("阳坡");
        habitatcharacteristics_list2.add("阴坡");

//        基物种类

        final List<String> habitatcharacteristics_list3 = new ArrayList<>();
        habitatcharacteristics_list3.add("人工林");
        habitatcharacteristics_list3.add("湖区/湿地系统");
        habitatcharacteristics_list3.add("农田系列");
        habitatcharacteristics_list3.add("流沙及固定");
        habitatcharacteristics_list3.add("红纱—珍珠荒漠土壤");


        // The spinner is filled with the five-entry list built just above.
        this.baseType_sp = (MySpinner) findViewById(R.id.baseType_sp_new);
        baseType_sp.setData(habitatcharacteristics_list3);
        baseType_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {

            }
        });

        // Builds the record from every field, derives the remote picture names, then hands the
        // upload and the send to a worker thread. Nothing reaches the server until that thread
        // finishes its uploads.
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The a2 and a3 fields are required; "" + getText() turns each field's text into a
                // String. If either one is empty, only the toast is shown and nothing is built or
                // sent.
                if (!("" + ((EditText) findViewById(R.id.a2)).getText()).equals("") && !("" +
                        ((EditText) findViewById(R.id.a3)).getText()).equals("")) {
                    JSONObject object = new JSONObject();
                    object.put("fungusName", baseType_sp.getvalue());
                    object.put("number", "" + ((EditText) findViewById(R.id.a2)).getText());
                    object.put("remarks", "" + ((EditText) findViewById(R.id.a3)).getText());
                    object.put("men", "" + ((EditText) findViewById(R.id.b1)).getText());
                    object.put("gang", "" + ((EditText) findViewById(R.id.b2)).getText());
                    object.put("mu", "" + ((EditText) findViewById(R.id.b3)).getText());
                    object.put("ke", "" + ((EditText) findViewById(R.id.b4)).getText());
                    object.put("shu", "" + ((EditText) findViewById(R.id.b5)).getText());
                    object.put("zhong", "" + ((EditText) findViewById(R.id.b6)).getText());
                    object.put("fenlei", "" + ((EditText) findViewById(R.id.b7)).getText());
                    object.put("habit", "" + ((EditText) findViewById(R.id.c1)).getText());
                    object.put("baseMaterial", "" + ((EditText) findViewById(R.id.c2)).getText());
                    object.put("baseType", "" + ((EditText) findViewById(R.id.c3)).getText());
                    object.put("baseDiameter", "" + ((EditText) findViewById(R.id.c4)).getText());
                    object.put("enclosure", ((EditText) findViewById(R.id.d1)).getText());
                    object.put("qita1", ((EditText) findViewById(R.id.d2)).getText());
                    object.put("macroscopic", ((EditText) findViewById(R.id.e1)).getText());
                    object.put("microcosmic", ((EditText) findViewById(R.id.e2)).getText());
                    object.put("reagent", ((EditText) findViewById(R.id.e3)).getText());
                    object.put("qita2", ((EditText) findViewById(R.id.e4)).getText());
                    object.put("color", ((EditText) findViewById(R.id.f1)).getText());
                    object.put("print", ((EditText) findViewById(R.id.f2)).getText());
                    object.put("factors", ((EditText) findViewById(R.id.f3)).getText());
                    object.put("baseLenght", ((EditText) findViewById(R.id.f4)).getText());
                    object.put("surveyLocation", ((EditText) findViewById(R.id.f5)).getText());
                    object.put("vegetation", ((EditText) findViewById(R.id.f6)).getText());
                    object.put("leiqiu", ((EditText) findViewById(R.id.f7)).getText());
                    object.put("wugeng", ((EditText) findViewById(R.id.f8)).getText());
                    object.put("lianxing", ((EditText) findViewById(R.id.f9)).getText());
                    object.put("qita3", ((EditText) findViewById(R.id.f10)).getText());
                    object.put("lat", ((EditText) findViewById(R.id.lat)).getText());
                    object.put("lon", ((EditText) findViewById(R.id.lon)).getText());
                    // Empty for a new record, or the stored record's id when editing.
                    object.put("id", id);
                    // Reset so that combinationImg appends names starting at index 0, matching
                    // mList. Reusing the previous array after an earlier submit would shift every
                    // name by the old length.
                    mPhotoData = new JSONArray();
                    // A ";"-joined string of remote names, or "" when the grid holds no files.
                    object.put("imgPath", combinationImg(mList, number, mPhotoData));
                    object.put("investigatorId", user_id);
                    object.put("investigationType", "species");
                    JSONArray array = new JSONArray();
                    array.add(object);
                    // Uploads run on a separate thread, and the form is sent from it once every
                    // local file has uploaded.
                    mSubmitData = array.toJSONString();
                    // A new list holding the same entries is passed, so the worker thread walks a
                    // fixed set of paths even if the grid list changes on the UI thread.
                    upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);
                } else {
                    Toast.makeText(InvestigationMonitorFungusCollectionActivity.this, "必选项不可为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        initMySpinner();
        // Must run before assignmentData, which removes the placeholder added here and reuses the
        // grid view.
        this.initGallery();
        this.getLocation();
        // For a new record the current position is shown. For example, a longitude of 116.4
        // becomes "116.400000", and with no fix both fields show "0.000000".
        if (type.equals("1")) {
            assignmentData();
        } else {
            ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
            ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
        }
        // Re-reads the stored coordinates and rewrites both fields. The toast appears even when
        // the values have not changed; the update2 button below does the same.
        findViewById(R.id.update1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
                ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
                ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
                Toast.makeText(InvestigationMonitorFungusCollectionActivity.this, "位置已更新", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.update2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
                ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
                ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
                Toast.makeText(InvestigationMonitorFungusCollectionActivity.this, "位置已更新", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initMySpinner() {

    }

    /**
     * Parses the "mData" extra and copies each key back into the same field that the submit
     * handler reads it from. Status "0" makes the record view-only by hiding the submit button;
     * any other status relabels it for a resubmit. Any exception in parsing or filling ends the
     * method quietly, leaving the remaining fields as they were.
     */
    private void assignmentData() {
        String mData = getIntent().getStringExtra("mData");
        try {
            JSONObject object = JSONObject.parseObject(mData);
            String status = object.getString("status");
            if (status.equals("0")) {
                mTitleTV.setText("真囷调查");
                findViewById(R.id.eventbt).setVisibility(View.GONE);
            } else {
                mTitleTV.setText("修改真囷调查");
                ((Button) findViewById(R.id.eventbt)).setText("修改提交");
            }
            // Restores the spinner by matching the stored "fungusName" text against its entries.
            baseType_sp.setSelectionbyString(object.getString("fungusName"));
            ((EditText) findViewById(R.id.lat)).setText(object.getString("lat"));
            ((EditText) findViewById(R.id.lon)).setText(object.getString("lon"));
            ((EditText) findViewById(R.id.a2)).setText(object.getString("number"));
            ((EditText) findViewById(R.id.a3)).setText(object.getString("remarks"));
            ((EditText) findViewById(R.id.b1)).setText(object.getString("men"));
            ((EditText) findViewById(R.id.b2)).setText(object.getString("gang"));
            ((EditText) findViewById(R.id.b3)).setText(object.getString("mu"));
            ((EditText) findViewById(R.id.b4)).setText(object.getString("ke"));
            ((EditText) findViewById(R.id.b5)).setText(object.getString("shu"));
            ((EditText) findViewById(R.id.b6)).setText(object.getString("zhong"));
            ((EditText) findViewById(R.id.b7)).setText(object.getString("fenlei"));
            ((EditText) findViewById(R.id.c1)).setText(object.getString("habit"));
            ((EditText) findViewById(R.id.c2)).setText(object.getString("baseMaterial"));
            ((EditText) findViewById(R.id.c3)).setText(object.getString("baseType"));
            ((EditText) findViewById(R.id.c4)).setText(object.getString("baseDiameter"));
            ((EditText) findViewById(R.id.d1)).setText(object.getString("enclosure"));
            ((EditText) findViewById(R.id.d2)).setText(object.getString("qita1"));
            ((EditText) findViewById(R.id.e1)).setText(object.getString("macroscopic"));
            ((EditText) findViewById(R.id.e2)).setText(object.getString("microcosmic"));
            ((EditText) findViewById(R.id.e3)).setText(object.getString("reagent"));
            ((EditText) findViewById(R.id.e4)).setText(object.getString("qita2"));
            ((EditText) findViewById(R.id.f1)).setText(object.getString("color"));
            ((EditText) findViewById(R.id.f2)).setText(object.getString("print"));
            ((EditText) findViewById(R.id.f3)).setText(object.getString("factors"));
            ((EditText) findViewById(R.id.f4)).setText(object.getString("baseLenght"));
            ((EditText) findViewById(R.id.f5)).setText(object.getString("surveyLocation"));
            ((EditText) findViewById(R.id.f6)).setText(object.getString("vegetation"));
            ((EditText) findViewById(R.id.f7)).setText(object.getString("leiqiu"));
            ((EditText) findViewById(R.id.f8)).setText(object.getString("wugeng"));
            ((EditText) findViewById(R.id.f9)).setText(object.getString("lianxing"));
            ((EditText) findViewById(R.id.f10)).setText(object.getString("qita3"));
            id = object.getString("id");
            String imgPath = object.getString("imgPath");
            // A non-empty imgPath is split on ";", and each part is prefixed with the
            // web_head_image_server_url string resource. For example, "a.png;b.png" gives two grid
            // entries, number becomes 2, and the placeholder is appended again to make three
            // entries.
            if (!imgPath.equals("")) {
                mList.remove("addPic");
                String[] a = imgPath.split(";");
                for (int i = 0; i < a.length; i++) {
                    mList.add(getResources().getString(R.string.web_head_image_server_url) + a[i]);
                }
                // number counts only the stored images; it is set before the placeholder is added
                // back.
                number = mList.size();
                // Status "3" gets no placeholder, so no further pictures can be added to such a
                // record.
                if (!status.equals("3")) {
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                }
                // Same adapter and click wiring as initGallery, rebuilt over the list that now
                // holds the stored images.
                this.mAdapter = new EventAdapter(InvestigationMonitorFungusCollectionActivity.this, mList);
                this.mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {
                            Intent intent = new Intent(InvestigationMonitorFungusCollectionActivity.this, SelectPhotoActivity.class);
                            // When the placeholder is last, size - 1 is the number of pictures
                            // already held, and maxPhoto caps the total at 8.
                            intent.putExtra("photoNumber", mList.size() - 1);
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else {
                            Intent intent = new Intent(InvestigationMonitorFungusCollectionActivity.this,
                                    PreviewActivity.class);
                            intent.putExtra("url", mList.get(position).toString());
                            intent.putExtra("isDelete", 1);
                            // onActivityResult switches on the result code the launched screen
                            // returns, not on request codes 100 and 103.
                            startActivityForResult(intent, 103);
                        }
                    }
                });
                rv_image_or_video.setAdapter(mAdapter);
                GridLayoutManager manager = new GridLayoutManager(InvestigationMonitorFungusCollectionActivity.this, 4);
                rv_image_or_video.setLayoutManager(manager);
            } else {
                // A view-only record with no images hides the whole picture section.
                if (status.equals("0")) {
                    this.findViewById(R.id.picture_layout).setVisibility(View.GONE);
                    this.findViewById(R.id.rv_image_or_video).setVisibility(View.GONE);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * 上传视频线程
     *
     * @param mList
     */
    private void upLoadVideo(final JSONArray mList, final int number, final JSONArray mPhotoData) {
        // The submission text is captured now, on the calling thread, so the worker sends exactly
        // the form built for this click.
        final String submitData = mSubmitData;
        // SFTP transfers and the server request are network I/O, which Android does not allow on
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 已完成的视频或者图片数
                int successNum = 0;
                int localNum = 0;
                int countSize = mList.size();
                // mList holds the picked paths plus, unless a status "3" record left it out, a
                // trailing "addPic" tile while it has fewer than 8 entries; the tile is left out
                // of the count. At size 8 with number 7 the eighth entry is that tile, so 7 files
                // are counted; at size 8 otherwise all 8 are files; below 8 the tile, when
                // present, is dropped, e.g. 3 photos plus tile gives size 4 and count 3.
                if (mList.size() == 8 && number == 7) { //  mList.size()==8,最大数量已达到8个
                    countSize = number;
                } else {
                    if (mList.size() < 8 && mList.contains("addPic")) {
                        countSize = mList.size() - 1;
                    } else {
                        countSize = mList.size();
                    }
                }
                // 上传照片到服务器
                for (int i = 0; i < countSize; i++) {
                    try {
                        String url = mList.getString(i);
                        // Entries containing "http" are already on the server and are skipped.
                        // Only local paths count toward localNum and are uploaded.
                        if (!(url.contains("http") || url.contains("https"))) {
                            localNum++;
                            // The local path at index i is sent under the remote name at the same
                            // index of mPhotoData. A port that is not a number makes
                            // Integer.valueOf throw, which the catch below treats as a failed
                            // upload.
                            boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mList.getString(i), mPhotoData.getString(i));
                            if (isUploadSuccess) {
                                successNum++;
                                // Each successful upload except .mp4 is recorded through
                                // ImagesDBTools, with its local path, its remote name and the tag
                                // "event".
                                if (!url.contains(".mp4")) {
                                    File file = new File(url);
                                    ImagesDBTools.addImageName(InvestigationMonitorFungusCollectionActivity.this, url, mPhotoData.getString(i), "event");
                                }
                                Log.d("sjhksdhjkjkh", "yes");
                            } else {
                                Log.d("sjhksdhjkjkh", "no");
                            }
                        }
                    } catch (Exception e) {
                        // An exception after localNum was incremented leaves successNum behind, so
                        // the form is not sent.
                        Log.e("sjhksdhjkjkh", "upload failed: " + mList.getString(i), e);
                    }
                }
                // Equal counts mean every local file uploaded; a list with no local files gives 0
                // == 0 and is sent directly. For example, 3 local files with 2 successes lead to
                // the failure message instead.
                if (successNum == localNum) {
                    // The send is posted to the handler's thread. The handler is passed along, and
                    // MyHandler handles what 0 as success and what -1 as failure.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.sendMonitorFungus(getResources().getString(R.string.control_pictures),
                                    getIntent().getStringExtra("gridId"), getIntent().getStringExtra("montiorTaskId"),
                                    getIntent().getStringExtra("taskType"), submitData,
                                    url, myHandler, mToken);
                        }
                    });
                } else {
                    // Delivered to MyHandler's -1 branch, which shows this text as a toast.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 获取位置
     */
    private void getLocation() {
        // Reads the static coordinates held by GPSService. Only when both are exactly 0 does it
        // fall back to LHLocationServices, which may also be 0, leaving the position at 0,0.
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
        }
    }

    /**
     * 网格图片适配器
     */
    private void initGallery() {
        //  当mList集合值为“addPic”(加号)时，列表点击跳转添加图片
        mList.add("addPic");
        // Tapping the placeholder opens the photo picker, and tapping any other entry opens a
        // preview that allows deletion. Both answers arrive in onActivityResult.
        this.mAdapter = new EventAdapter(InvestigationMonitorFungusCollectionActivity.this, mList);
        this.mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent intent = new Intent(InvestigationMonitorFungusCollectionActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(InvestigationMonitorFungusCollectionActivity.this,
                            PreviewActivity.class);
                    intent.putExtra("url", mList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });
        rv_image_or_video.setAdapter(mAdapter);
        // The grid shows four tiles per row.
        GridLayoutManager manager = new GridLayoutManager(InvestigationMonitorFungusCollectionActivity.this, 4);
        rv_image_or_video.setLayoutManager(manager);
    }


    /**
     * 组合图片
     */
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {
        JSONArray eventPics = new JSONArray();
        String pics = "";
        // Same counting rule as in upLoadVideo, so both methods walk the same indices of the same
        // entries.
        int countSize = mPhotoList.size();
        if (mPhotoList.size() == 8 && number == 7) {
            countSize = number;
        } else {
            if (mPhotoList.size() < 8 && mPhotoList.contains("addPic")) {
                countSize = mPhotoList.size() - 1;
            } else {
                countSize = mPhotoList.size();
            }
        }
        for (int i = 0; i < countSize; i++) {
            String url = mPhotoList.get(i).toString();
            // Videos keep their own file name. For a server URL such as ".../clip.mp4",
            // lastIndexOf("/") + 1 leaves "clip.mp4", and for a local file File.getName() gives
            // the same part.
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                JSONObject newPic = new JSONObject();
                String name;
                if (url.contains("http") || url.contains("https")) {
                    String imagURl = url;
                    int a = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(a + 1);
                    name = imagURl;
                    newPic.put("name", remotePath + "/" + imagURl);
                } else {
                    File file = new File(mPhotoList.get(i).toString());
                    newPic.put("name", remotePath + "/" + file.getName());
                    name = file.getName();
                }
                eventPics.add(newPic);
                // With more than one file the names are joined by ";", e.g. "p/a.png;p/b.png".
                // A single file's name is assigned
                // directly.
                if (countSize > 1) {
                    if (i == 0) {
                        pics = pics + remotePath + "/" + name;
                    } else {
                        pics = pics + ";" + remotePath + "/" + name;
                    }
                } else {
                    pics = remotePath + "/" + name;
                }
                // An empty entry keeps mPhotoLisData index-aligned with mPhotoList for videos.
                mPhotoLisData.add("");
            } else {
                String newImage;
                // Images already on the server keep the last path segment of their URL, so a
                // resubmit names them as before.
                if (url.contains("http") || url.contains("https")) {
                    String imagURl = url;
                    int a = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(a + 1);
                    newImage = remotePath + "/" + imagURl;
                } else {
                    // Each local image gets a new name from DBUtils.createRandomCharData(50) plus
                    // ".png" on every submit, even if the same file was submitted before.
                    newImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                }
                // Added at index i for this image, which is where upLoadVideo looks for its upload
                // target.
                mPhotoLisData.add(newImage);
                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());
                JSONObject newPic = new JSONObject();
                newPic.put("name", newImage);
                eventPics.add(newPic);
                if (countSize > 1) {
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
        // Returns "" when nothing is counted. For example, a grid holding only ["addPic"] has size
        // 1, which is below 8 and contains the placeholder, so the count is 0.
        return pics;
    }


    /**
     * 拍摄,相片,或者视频回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the result code set by the returned screen. Each branch edits mList, keeps
        // the placeholder last while fewer than 8 entries remain, adjusts number, and refreshes
        // the adapter.
        super.onActivityResult(requestCode, resultCode, data);
        String photo_url;
        switch (resultCode) {
            case 101: // 拍照回调
            case 102: // 视频回调
                // A captured photo or video path is appended. With 7 pictures plus the
                // placeholder, removing the placeholder and adding the path gives 8 entries, so no
                // placeholder is added back and number becomes 8.
                String path = data.getStringExtra("path");
                mList.remove("addPic");
                mList.add(path);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                this.mAdapter.setList(mList);
                this.mAdapter.notifyDataSetChanged();
                break;
            case 200: // 相册回调
                photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                // Several picks arrive as one comma-separated string, possibly written in list
                // form. For example, "[/x/a.jpg, /x/b.jpg]" splits into "[/x/a.jpg" and "
                // /x/b.jpg]"; the first loses "[", and the second is trimmed and loses "]".
                if (photo_url != null & photo_url.contains(",")) {
                    String[] imgs = photo_url.split(",");
                    // number grows by the number of parts before they are added.
                    number = number + imgs.length;
                    for (int i = 0; i < imgs.length; i++) {
                        String img_path = imgs[i];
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
                        // Removing and re-adding the placeholder for each path keeps it at the
                        // end, and once the list reaches 8 entries it is not added again.
                        mList.remove("addPic");
                        mList.add(img_path);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
                    // A single pick has its brackets stripped. For example, "[/x/a.jpg]" becomes
                    // "/x/a.jpg".
                    photo_url = data.getStringExtra("photo");
                    number++;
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
                this.mAdapter.setList(mList);
                this.mAdapter.notifyDataSetChanged();
                break;
            case 103: // 预览视频或图片回调
                // The preview returns the deleted entry's path. JSONArray.remove(Object) drops the
                // first matching entry.
                photo_url = data.getStringExtra("path");
                for (int i = 0; i < mList.size(); i++) {
                    if (photo_url.equals(mList.get(i))) {
                        mList.remove(photo_url);
                    }
                }
                // number drops by one for each preview result, whether or not a matching entry was
                // found.
                number--;
                // Deleting from a full list of 8 files leaves 7, so the placeholder comes back and
                // picking is allowed again.
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                this.mAdapter.setList(mList);
                this.mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Receives the outcome of the upload and send on the thread the handler was created on, where
     * showing toasts and finishing the screen are allowed.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Success returns result code 123, with the list endpoint in the "result" extra,
                // to the screen that started this one, then closes.
                case 0:
                    Toast.makeText(InvestigationMonitorFungusCollectionActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    i.putExtra("result", "/api/monitor/getMonitorFungusList");
                    InvestigationMonitorFungusCollectionActivity.this.setResult(123, i);
                    InvestigationMonitorFungusCollectionActivity.this.finish();
                    break;
                // An empty message object gets a generic server-error toast; any other object is
                // shown as text.
                case -1:
                    if (("" + msg.obj).equals("")) {
                        Toast.makeText(InvestigationMonitorFungusCollectionActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InvestigationMonitorFungusCollectionActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Only a back-key press (ACTION_DOWN) is handled here, and it returns true so the event is
     * consumed. Any other key or action returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // 拦截返回按钮
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // A new record ("0") asks before leaving because its fields are not saved
                // anywhere. Other types close at once.
                if (type.equals("0")) {
                    View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                    // Cancel only dismisses the dialog, while OK dismisses it and closes the
                    // screen.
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
                            InvestigationMonitorFungusCollectionActivity.this.finish();
                        }
                    });
                    dialogWindow.show();
                } else {
                    this.finish();
                }
                b = true;
            }
        }
        return b;
    }

    private void setTextWatcher(final EditText input) {
        input.addTextChangedListener(new TextWatcher() {

            // 改变后的文字
            private String outStr = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                String edit = s.toString();
                if (edit.matches("\\d\\d")) {
                    // 判断输入框中的文本的整数是否大于等于10
                    if (Integer.parseInt(edit) >= 10) {
                        // 如果大于等于10，就把该字符赋值给outStr
                        outStr = edit;
                    }
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String words = s.toString();
                if (!TextUtils.isEmpty(words)) {
                    //利用正则表达式验证是否在0-100
                    Pattern p = Pattern.compile("^(100|[1-9]\\d|\\d)$");
                    Matcher m = p.matcher(words);
                    if (!m.find() && !"".equals(words)) {
                        if (words.length() > 2) {
                            input.setText(outStr);
                            input.setSelection(outStr.length());
                        }
                        Toast.makeText(InvestigationMonitorFungusCollectionActivity.this, "请输入范围在1-100之间的数", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String words = s.toString();
                if (!TextUtils.isEmpty(words)) {
                    // Text that is not a number, such as a lone "." or "-", is cleared here, before
                    // it is parsed.
                    if (words.matches("[-+]?\\d+\\.?\\d*")) {
                        if (Double.parseDouble(s.toString()) <= 0) {
                            input.setText("");
                            Toast.makeText(InvestigationMonitorFungusCollectionActivity.this, "请输入范围在1-100之间的整数", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        input.setText("");
                        Toast.makeText(InvestigationMonitorFungusCollectionActivity.this, "请输入范围在1-100之间的整数", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

}
