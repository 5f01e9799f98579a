/*
 * Screen for recording one monitoring entry about a cultural relic site, with an optional set of
 * up to eight photos or videos. A popup lets the user drill down a parent/child hierarchy of
 * CulturalRelics rows stored with LitePal. A label grid (lableList) sits above a list of child
 * rows (array) whose adapter holds the chosen relic. Photos live in mList, which is shared by the
 * gallery adapter, onActivityResult, combinationImg and upLoadVideo; an "addPic" entry sits at its
 * end while fewer than eight photos are held. Submitting first has combinationImg assign remote
 * names into mPhotoData, then a background thread uploads local files over SFTP by the same
 * indexes and posts the record. MyHandler turns network results into toasts or closes the screen.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.adapter.LabelAdapter;
import com.britelin.spt.mobile.adapter.PopwindowListAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.entity.CulturalRelics;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 人文遗址
 */
public class InvestigationMonitoringCulturalRelicsActivity extends BaseActivity {


    private RecyclerView rv_image_or_video;
    private EventAdapter mAdapter;
    /**
     * Remote names for gallery entries, added by combinationImg in mList order so that index i
     * names mList entry i; upLoadVideo reads them back by that index.
     */
    private JSONArray mPhotoData = new JSONArray();//图片名称集合
    private JSONObject mData = new JSONObject();
    /**
     * Gallery entries: local file paths, server URLs built from web_head_image_server_url, and the
     * "addPic" placeholder, which is kept last and only while the list has fewer than eight
     * entries.
     */
    private JSONArray mList = new JSONArray();
    /**
     * Count of real photos in mList. It lets combinationImg and upLoadVideo tell seven photos plus
     * "addPic" (size 8, number 7) from eight photos (size 8, number 8).
     */
    private int number = 0;//照片上传张数
    private double mLongitude = 0.0;//经度
    private double mLatitude = 0.0;//纬度

    private String status = "";
    private String gridId = "";
    private String montiorTaskId = "";
    private String host;//ftp ip
    private String port;//ftp 端口号
    private String ftpName;//ftp 用户名
    private String psw;//ftp 密码
    private String remotePath;//ftp 文件存放路径
    private String url;//服务器URL
    private String user_id;//用户ID
    private String type = "0";

    /**
     * Created in initFindView with no looper argument, so it runs messages and posted Runnables on
     * the thread that called initFindView; the upload thread relies on this to reach the UI.
     */
    private MyHandler myHandler;
    /**
     * JSON array text holding the single record built by the submit button; upLoadVideo copies it
     * when it starts.
     */
    private String mSubmitData = "";
    private String mToken;

    /**
     * 人文遗址下拉框的
     */
    private PopupWindow popupWindow1;
    private View contentView1;
    private RecyclerView listview;
    private GridView gridview;
    private PopwindowListAdapter adapter1;
    private LabelAdapter adapter;
    private String userId;
    private String name;
    String id = "";
    String sampleId = "";
    String relicName = "";
    /**
     * Labels shown in the horizontal grid, each with name, id and num, where num "1" marks the
     * highlighted label. The list-click handler appends to it, and the grid-click handler replaces
     * it.
     */
    private JSONArray lableList = new JSONArray();

    /**
     * Rows of the popup list, also handed to adapter1. It is cleared and refilled in place, so the
     * list handler reads positions from whatever level is currently shown.
     */
    final JSONArray array = new JSONArray();
    /**
     * Label width in dp; each grid column is this wide, plus 4 dp per label in the grid's total
     * width.
     */
    int length = 60;
    private MySpinner habitatcharacteristics_sp;
    /**
     * Damage options shown in the spinner; a loaded record selects one of them by text through
     * setSelectionbyString.
     */
    private List habitatcharacteristics_list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_investigationmonitor_culturalrelicsy, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("人文遗址调查监测");

        status = getIntent().getStringExtra("status");
        gridId = getIntent().getStringExtra("gridId");
        montiorTaskId = getIntent().getStringExtra("montiorTaskId");
        rv_image_or_video = findViewById(R.id.rv_image_or_video);
        // Must exist before any upload or network call, since both deliver their results through
        // it.
        myHandler = new MyHandler();
        // user_id and token come from the "user_info" preferences; empty strings are used if they
        // are absent.
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", "");
        mToken = sharedPreferences.getString("token", "");
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "clientPwd");
        // Fixed remote directory; combinationImg builds every stored path under it and SFTP
        // uploads go there.
        remotePath = "/spt/monitor/";
        userId = sharedPreferences.getString("user_id", "");
        mToken = sharedPreferences.getString("token", "");
        name = sharedPreferences.getString("name", "");
        // Server base URL, passed to NetworkUtils.sendMonitorHumanity when the record is posted.
        url = DefineDBTools.getUrl(this, "host");

        habitatcharacteristics_sp = findViewById(R.id.habitatcharacteristics_sp);
        habitatcharacteristics_list = new ArrayList<String>();
        habitatcharacteristics_list.add("人为损坏");
        habitatcharacteristics_list.add("自然损坏");
        habitatcharacteristics_list.add("无");
        // The listener does nothing, so the spinner only reflects its current choice.
        habitatcharacteristics_sp.setData(habitatcharacteristics_list);
        habitatcharacteristics_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
            }
        });


        /**
         * 用于弹出人文遗址选择框
         */
        findViewById(R.id.speciesName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindow1 and contentView1 are built by showPopwindow_kkd later in this
                // method, before any click can arrive.
                popupWindow1.showAtLocation(contentView1, Gravity.BOTTOM, 0, 0);


            }
        });
        // Submit builds one record and starts the photo upload thread, which posts the record
        // once every local photo has uploaded.
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject o = new JSONObject();
                // The popup list's current selection takes priority; a null result means nothing
                // was picked in this session.
                JSONObject s=adapter1.returnSelectionResults();
                if(s==null){
                    // In type "1" mode the relic loaded by assignmentData is reused when the user
                    // made no new choice; otherwise submission stops with a toast.
                    if(type.equals("1")){
                        o.put("sampleId", sampleId);
                        o.put("relicName", relicName);
                    }else {
                        Toast.makeText(InvestigationMonitoringCulturalRelicsActivity.this, "请选择人文遗址", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else{
                    o.put("sampleId", s.getString("id"));
                    o.put("relicName", s.getString("name"));
                }
                // Appending "" turns the Editable into plain text.
                o.put("remark", ((EditText) findViewById(R.id.remark)).getText() + "");
                o.put("montiorTaskId", montiorTaskId);
                o.put("altitude", ((EditText) findViewById(R.id.alt)).getText());
                o.put("lat", ((EditText) findViewById(R.id.lat)).getText());
                o.put("lon", ((EditText) findViewById(R.id.lon)).getText());
                // A fresh array is needed because combinationImg appends to it; reusing the old
                // one would shift names away from their mList indexes.
                mPhotoData = new JSONArray();
                Log.e("mPhotoLisData2", mPhotoData.toJSONString());
                // Must run before upLoadVideo: it fills mPhotoData, which the upload thread reads
                // by index to name each uploaded file.
                o.put("imgPath", combinationImg(mList, number, mPhotoData));
                o.put("investigatorId", user_id);
                o.put("investigationType", "species");
                // id is empty for a new entry and holds the loaded record's id after
                // assignmentData or a case-2 message, so the server can tell a new record from an
                // edit.
                o.put("id", id);
                JSONArray array = new JSONArray();
                array.add(o);
                mSubmitData = array.toJSONString();
                //开启子线程进行上传.
                if (mList.size() > 0) {
                    //照片  视频上传  -- 开启子线程上传
                    upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);
                }

            }
        });
        // Must come before assignmentData, which expects "addPic" in mList and rebinds the
        // RecyclerView that this sets up.
        initGallery();//初始化图片控件


        type = getIntent().getStringExtra("type");

        // Type "1" opens an existing record from the "mData" extra; any other type starts a new
        // entry from the current position.
        if (type.equals("1")) {
            assignmentData();
        } else {
            getLocation();//获取定位经纬度
        }

        // Reads the relic hierarchy from the local database and prepares the popup that the name
        // field opens.
        showPopwindow_kkd();//封装人文遗址名称



        // Both refresh buttons overwrite the lon/lat fields with the latest fix.
        findViewById(R.id.update1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();//获取定位经纬度
            }
        });
        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();//获取定位经纬度
            }
        });
    }



    /**
     * Fills the form from the JSON record in the "mData" extra. Any exception is caught and
     * dropped, so the fields set before the failing step stay filled.
     */
    private void assignmentData() {
        String mData1 = getIntent().getStringExtra("mData");

        try {
            JSONObject o = JSON.parseObject(mData1);
            String status = o.getString("status");
            // Status "0" shows the record read-only by hiding the submit button; any other status
            // allows editing and resubmitting.
            if (status.equals("0")) {
                mTitleTV.setText("人文遗址调查监测");
                findViewById(R.id.eventbt).setVisibility(View.GONE);
            } else {
                mTitleTV.setText("修改人文遗址调查监测");
                ((Button) findViewById(R.id.eventbt)).setText("修改提交");

            }
            ((TextView) findViewById(R.id.speciesName)).setText(o.getString("relicName"));//名称
            // Kept so the submit button can resend this relic when the popup has no selection.
            sampleId = o.getString("sampleId");//id
            relicName = o.getString("relicName");//名称
            ((EditText) findViewById(R.id.remark)).setText(o.getString("remark"));//备注
            id = o.getString("id");//id
            ((EditText) findViewById(R.id.lon)).setText(o.getString("lon"));//经度
            ((EditText) findViewById(R.id.lat)).setText(o.getString("lat"));//纬度
            ((EditText) findViewById(R.id.alt)).setText(o.getString("altitude"));//海拔

            ((Button) findViewById(R.id.eventbt)).setText("修改提交");
            // imgPath is a ";"-separated list of server paths. For example "a.png;b.png" adds two
            // server URLs and raises number by 2.
            String imgPath = o.getString("imgPath");
            if (!imgPath.equals("")) {
                // The placeholder is removed first so the loaded photos come before it, then it is
                // put back at the end if there is room.
                mList.remove("addPic");
                String a[] = imgPath.split(";");
                for (int i = 0; i < a.length; i++) {
                    number++;
                    mList.add(getResources().getString(R.string.web_head_image_server_url) + a[i]);
                }
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                // The adapter and its click handler are rebuilt around the same mList, matching
                // initGallery.
                mAdapter = new EventAdapter(this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {//点击选择照片事件
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {
                            Intent intent = new Intent(InvestigationMonitoringCulturalRelicsActivity.this, SelectPhotoActivity.class);
                            // Photos already held equals size minus one, because "addPic" is the
                            // last entry whenever it can be clicked.
                            intent.putExtra("photoNumber", mList.size() - 1);
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else {
                            Intent intent = new Intent(InvestigationMonitoringCulturalRelicsActivity.this, PreviewActivity.class);
                            intent.putExtra("url", mList.get(position).toString());
                            intent.putExtra("isDelete", 1);
                            startActivityForResult(intent, 103);
                        }
                    }
                });
                rv_image_or_video.setAdapter(mAdapter);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
                rv_image_or_video.setLayoutManager(gridLayoutManager);

            } else if (status.equals("0")) {
                findViewById(R.id.picture_layout).setVisibility(View.GONE);
                findViewById(R.id.rv_image_or_video).setVisibility(View.GONE);
            }


        } catch (Exception e) {

        }
    }

    /**
     * 上传图片
     *
     * @param m               图片数组
     * @param n               图片张数
     * @param mPhotoLisData22 图片名称
     */
    private void upLoadVideo(JSONArray m, int n, JSONArray mPhotoLisData22) {
        // Arguments are copied into finals so the background Runnable can capture them.
        final JSONArray mPhotoLis = m;
        final JSONArray mPhotoLisData = mPhotoLisData22;
        final int number = n;
        // Uploads run on a background thread. An exception is logged for that file and the rest
        // still upload, and the record is submitted from it only when every local file has
        // uploaded.
        final String submitData = mSubmitData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // index counts successful uploads and localNum counts local files tried; server
                // URLs add to neither.
                int index = 0;
                int localNum = 0;
                int mAddPicNumber = 0;
                // Real photos are counted while the trailing "addPic" is skipped. For example,
                // three photos give size 4 and a count of 3; seven photos plus "addPic" give size
                // 8 with number 7, so the count is 7; eight photos give a count of 8.
                if (mPhotoLis.size() == 8 && number == 7) {
                    mAddPicNumber = number;
                } else if (mPhotoLis.size() < 8) {
                    mAddPicNumber = mPhotoLis.size() - 1;
                } else {
                    mAddPicNumber = mPhotoLis.size();
                }
                for (int i = 0; i < mAddPicNumber; i++) {
                    try {
                        String url = mPhotoLis.getString(i);
                        // Entries already on the server are only referenced by name in the record
                        // and are not sent again.
                        if (url.contains("http") || url.contains("https")) {//服务器上的图片视频 不上传

                        } else {
                            localNum++;
                            // Sends the local file at mPhotoLis[i] under the name combinationImg
                            // put at mPhotoLisData[i]; false counts as a failure.
                            boolean flag = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mPhotoLis.getString(i), mPhotoLisData.getString(i));//上传图片
                            if (flag) {
                                index++;
                                // Only uploaded images, not .mp4 videos, are recorded through
                                // ImagesDBTools under the "event" tag.
                                if (!url.contains(".mp4")) {
                                    File file = new File(url);
                                    ImagesDBTools.addImageName(InvestigationMonitoringCulturalRelicsActivity.this, url, mPhotoLisData.getString(i), "event");
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("sjhksdhjkjkh", "upload failed: " + mPhotoLis.getString(i), e);
                    }
                }
                // With no local files both counts are 0, so the record is posted straight away;
                // any failed or throwing upload sends the -1 message instead.
                if (index == localNum) {
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the handler's thread. Here url is the activity field holding
                            // the server host, since the loop's local url is out of scope.
                            NetworkUtils.sendMonitorHumanity(getIntent().getStringExtra("montiorTaskId"), getIntent().getStringExtra("gridId"), getResources().getString(R.string.control_pictures), submitData, url, myHandler, mToken);//上传监测数据
                        }
                    });
                } else {
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 接口回调
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 2 carries a previous record, 0 means success, -1 a failed submit or upload, and
            // -2 a failed fetch of the previous record.
            switch (msg.what) {
                // Empty, "null" or "[]" means no earlier record, and the form stays as it is.
                case 2://获取上一条记录
                    String data = msg.obj + "";
                    if (data.equals("") || data.equals("null") || data.equals("[]")) {
                    } else {
                        JSONArray array = JSON.parseArray(data);
                        // Only the first record in the array is used.
                        JSONObject o = JSON.parseObject(array.getString(0));
                        ((EditText) findViewById(R.id.remark)).setText(o.getString("remark"));
                        // damageDegree selects the matching spinner option by its text.
                        habitatcharacteristics_sp.setSelectionbyString(o.getString("damageDegree"));
                        id = o.getString("id");
                        ((Button) findViewById(R.id.eventbt)).setText("修改提交");
                        String imgPath = o.getString("imgPath");
                        if (!imgPath.equals("")) {
                            // Loads images exactly as assignmentData does: server URLs go before
                            // "addPic", number grows by one per image, and the placeholder returns
                            // if there are fewer than eight entries.
                            mList.remove("addPic");
                            String a[] = imgPath.split(";");
                            for (int i = 0; i < a.length; i++) {
                                number++;
                                mList.add(getResources().getString(R.string.web_head_image_server_url) + a[i]);
                            }
                            if (mList.size() < 8) {
                                mList.add("addPic");
                            }
                            mAdapter = new EventAdapter(InvestigationMonitoringCulturalRelicsActivity.this, mList);
                            mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {//点击选择照片事件
                                @Override
                                public void setOnItemClickListener(View view, int position) {
                                    if (mList.get(position).equals("addPic")) {
                                        Intent intent = new Intent(InvestigationMonitoringCulturalRelicsActivity.this, SelectPhotoActivity.class);
                                        intent.putExtra("photoNumber", mList.size() - 1);
                                        intent.putExtra("maxPhoto", 8);
                                        startActivityForResult(intent, 100);
                                    } else {
                                        Intent intent = new Intent(InvestigationMonitoringCulturalRelicsActivity.this, PreviewActivity.class);
                                        intent.putExtra("url", mList.get(position).toString());
                                        intent.putExtra("isDelete", 1);
                                        startActivityForResult(intent, 103);
                                    }
                                }
                            });
                            rv_image_or_video.setAdapter(mAdapter);
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(InvestigationMonitoringCulturalRelicsActivity.this, 4);
                            rv_image_or_video.setLayoutManager(gridLayoutManager);

                        }

                    }
                    break;
                // On success the caller gets result code 123 with the list endpoint path under
                // "result", and this screen closes.
                case 0://提交成功
                    Toast.makeText(InvestigationMonitoringCulturalRelicsActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    // Result code and "result" path match what the caller expects for refreshing
                    // the relic list.
                    setResult(123, new Intent().putExtra("result", "/api/monitor/getMonitorHumanityList"));
                    finish();
                    break;
                // An empty or "null" message falls back to a generic server-error toast; otherwise
                // the message text is shown.
                case -1://提交失败
                    String ms = msg.obj + "";
                    if (ms.equals("") || ms.equals("null")) {
                        Toast.makeText(InvestigationMonitoringCulturalRelicsActivity.this, "服务器异常,提交失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InvestigationMonitoringCulturalRelicsActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Same message handling as -1, but with the history-fetch fallback text.
                case -2://获取上一条信息失败
                    String mss = msg.obj + "";
                    if (mss.equals("") || mss.equals("null")) {
                        Toast.makeText(InvestigationMonitoringCulturalRelicsActivity.this, "服务器异常,获取历史记录失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InvestigationMonitoringCulturalRelicsActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * 获取位置
     */
    private void getLocation() {

        // GPSService coordinates are read first.
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        // Only when both GPSService values are exactly 0.0 are LHLocationServices values used.
        // Either way both fields get six decimals, so 116.3974 becomes "116.397400".
        if (GPSService.mlongitude == 0.0 && GPSService.mlatitude == 0.0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
        }
        ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
        ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
    }

    /**
     * 初始化图库控件
     */
    private void initGallery() {
        // The gallery starts with only the "addPic" entry, which shows the add button.
        mList.add("addPic");
        mAdapter = new EventAdapter(this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {//点击选择照片事件
            @Override
            public void setOnItemClickListener(View view, int position) {
                // "addPic" opens photo selection (request 100, up to 8 in total); any other entry
                // opens a preview that allows deletion (request 103).
                if (mList.get(position).equals("addPic")) {
                    Intent intent = new Intent(InvestigationMonitoringCulturalRelicsActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(InvestigationMonitoringCulturalRelicsActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });
        rv_image_or_video.setAdapter(mAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        rv_image_or_video.setLayoutManager(gridLayoutManager);
    }

    /**
     * 组合图片路径
     * mList 数据集合
     * number 照片张数
     * mPhotoLisData 图片名称集合
     *
     * @return 图片名称字符串
     */
    private String combinationImg(JSONArray mList, int number, JSONArray mPhotoLisData) {
        // Builds the ";"-joined imgPath string for the record and, as a side effect, appends one
        // remote name per counted entry to mPhotoLisData, in mList order.
        final JSONArray mPhotoLis = mList;
        final JSONArray mPhotoLisData1 = mPhotoLisData;
        final int num = number;
        JSONArray eventImgsList = new JSONArray();
        String img = "";
        int mAddPicNumber = 0;
        // Same count rule as upLoadVideo, so both walk the same entries.
        if (mPhotoLis.size() == 8 && num == 7) {
            mAddPicNumber = num;
        } else if (mPhotoLis.size() < 8) {
            mAddPicNumber = mPhotoLis.size() - 1;
        } else {
            mAddPicNumber = mPhotoLis.size();
        }
        for (int i = 0; i < mAddPicNumber; i++) {
            String url = mPhotoLis.get(i).toString();
            String names = "";
            // Videos (paths containing ".mp4") keep their existing file name under remotePath.
            if (mPhotoLis.get(i).toString().contains(".mp4")) {
                JSONObject o = new JSONObject();
                File file;
                // Server entries contribute only the part after their last "/".
                if (url.contains("http") || url.contains("https")) {//服务器上的图片视频 取原名称
                    String imagURl = url;
                    int a = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(a + 1);
                    names = imagURl;
                    o.put("name", remotePath + "/" + imagURl);
                } else {
                    // A local video keeps its own file name.
                    file = new File(mPhotoLis.get(i).toString());
                    o.put("name", remotePath + "/" + file.getName());
                    names = file.getName();
                }
                eventImgsList.add(o);
                // With more than two entries the names are joined by ";". Size 2 means one photo
                // plus "addPic", so the single name is used as is.
                if (mPhotoLis.size() > 2) {
                    if (i == 0) {
                        img = img + remotePath + "/" + names;
                    } else {
                        img = img + ";" + remotePath + "/" + names;
                    }
                } else {
                    img = remotePath + "/" + names;
                }
                // Videos add "" here; upLoadVideo reads this entry as the remote name for the same
                // index.
                mPhotoLisData1.add("");
            } else {
                String url1 = "";
                if (url.contains("http") || url.contains("https")) {//服务器上的图片视频 取原名称
                    String imagURl = url;
                    int a = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(a + 1);
                    url1 = remotePath + "/" + imagURl;
                } else {
                    // Local photos get a new random 50-character name ending in .png, so each
                    // upload gets its own stored name.
                    url1 = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";//本地照片重新命名
                }
                // Appended at index i to match mList entry i, which upLoadVideo depends on.
                mPhotoLisData1.add(url1);//图片名称数组
                Log.e("mPhotoLisData1", mPhotoLisData1.toJSONString());
                JSONObject o = new JSONObject();
                o.put("name", url1);
                eventImgsList.add(o);//图片名称数组
                // For example, two local photos (size 3) give
                // "<remotePath>/<r1>.png;<remotePath>/<r2>.png", where r1 and r2 are the random
                // names.
                if (mPhotoLis.size() > 2) {
                    if (i == 0) {
                        img = img + url1;
                    } else {
                        img = img + ";" + url1;
                    }
                } else {
                    img = url1;
                }
            }
        }
        // An empty gallery (only "addPic", size 1) runs no iterations and returns "".
        return img;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photo_url = "";
        // Branches on resultCode, not requestCode, so each child screen's result code decides what
        // happens.
        switch (resultCode) {
            case 101:
            case 102:
                // A single new path is appended before "addPic", which is re-added only while
                // there are fewer than eight entries.
                photo_url = data.getStringExtra("path");
                mList.remove("addPic");
                mList.add(photo_url);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                // number tracks real photos, so it rises by one for each path added.
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:
                photo_url = data.getStringExtra("path");
                // Removes the previewed path from the gallery.
                for (int i = 0; i < mList.size(); i++) {
                    if (photo_url.equals(mList.get(i))) {
                        mList.remove(photo_url);
                    }
                }
                // number falls by one for the deleted photo.
                number--;
                // The placeholder is moved back to the end, or restored when the list drops below
                // eight.
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            // "photo" holds either one path or list text such as "[/a.jpg, /b.jpg]". Brackets and
            // surrounding spaces are stripped, so that example becomes "/a.jpg" and "/b.jpg".
            case 200:
                // "photo" may hold one path or several separated by commas.
                photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                // Without a comma it counts as one photo, and only the brackets are stripped.
                if (photo_url == null || !photo_url.contains(",")) {
                    photo_url = data.getStringExtra("photo");
                    number++;
                    photo_url = photo_url.contains("[") ? photo_url.replace("[", "") : photo_url;
                    photo_url = photo_url.contains("]") ? photo_url.replace("]", "") : photo_url;
                    mList.remove("addPic");
                    mList.add(photo_url);
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                } else {
                    // number rises by the count of parts. Each part is cleaned and appended with
                    // "addPic" re-placed after it, so the placeholder stays last.
                    String[] add_pics = photo_url.split(",");
                    number = number + add_pics.length;
                    for (int i = 0; i < add_pics.length; i++) {
                        photo_url = add_pics[i];
                        photo_url = photo_url.contains("/ /") ? photo_url.replace("/ /", "/") : photo_url;
                        // trim removes the space left after the comma, as in " /b.jpg]".
                        photo_url = photo_url.contains(" ") ? photo_url.trim() : photo_url;
                        photo_url = photo_url.contains("/ ") ? photo_url.replace("/ ", "") : photo_url;
                        photo_url = photo_url.contains("[") ? photo_url.replace("[", "") : photo_url;
                        photo_url = photo_url.contains("]") ? photo_url.replace("]", "") : photo_url;
                        mList.remove("addPic");
                        mList.add(photo_url);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }

                }
                // The adapter is handed the same mList and redrawn.
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;

        }

    }

    /**
     * 人文遗址选择弹出框
     */
    private void showPopwindow_kkd() {
        // Builds the relic picker once: a full-width popup whose content holds the label grid, the
        // child list, and the close and OK buttons.
        contentView1 = LayoutInflater.from(this).inflate(R.layout.pop_new_kkd, null);
        popupWindow1 = new PopupWindow(contentView1, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background drawable and outside touch enabled closes when the
        // user taps outside it.
        popupWindow1.setFocusable(true);
        popupWindow1.setBackgroundDrawable(new BitmapDrawable());
        popupWindow1.setOutsideTouchable(true);
        popupWindow1.setTouchable(true);
        popupWindow1.setAnimationStyle(R.style.mypopwindow_anim_style);
        gridview = contentView1.findViewById(R.id.gridview);
        // Top-level relics are the rows whose parentId is the empty string; each becomes a label
        // with num "0".
        List<CulturalRelics> list = DataSupport.where("parentId =?", "").find(CulturalRelics.class);

        for (int i=0;i<list.size();i++){
            CulturalRelics del =list.get(i);

            JSONObject o2 = new JSONObject();
            o2.put("name", del.getName());
            o2.put("id", del.getRelicsId());
            o2.put("num", "0");
            lableList.add(o2);
        }

        int size = lableList.size();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // The grid is sized to hold every label in one row. For example, 3 labels at density 2
        // give a width of (60+4)*3*2 = 384 px and columns of 60*2 = 120 px.
        int gridviewWidth = (int) ((length + 4) * size * density);
        int itemWidth = (int) ((length) * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridview.setLayoutParams(params);
        gridview.setColumnWidth(itemWidth);
        gridview.setHorizontalSpacing(5);
        gridview.setStretchMode(GridView.NO_STRETCH);

        // One column per label keeps all labels on a single horizontal row.
        gridview.setNumColumns(size);

        adapter =
                new LabelAdapter(this, false, lableList);
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // Keeps labels 0 through the clicked position and drops the rest, marking the
                // clicked one with num "1". For example, clicking B in [A,B,C] leaves [A,B].
                JSONArray lable = new JSONArray();
                for (int i = 0; i < lableList.size(); i++) {
                    if (position == i) {
                        lableList.getJSONObject(i).put("num", "1");
                        lable.add(lableList.getJSONObject(i));
                        break;
                    } else {
                        lable.add(lableList.getJSONObject(i));

                    }
                }

                // The list then shows the clicked label's children, read from the database by
                // parentId.
                JSONObject obj = lableList.getJSONObject(position);

                String id =obj.getString("id");
                // array is cleared and refilled in place because adapter1 and the list click
                // handler both hold it.
                array.clear();
                List<CulturalRelics> listName = DataSupport.where("parentId =?", id).find(CulturalRelics.class);
                for (int i=0;i<listName.size();i++){
                    CulturalRelics del =listName.get(i);
                    JSONObject o2 = new JSONObject();
                    o2.put("name", del.getName());
                    o2.put("id", del.getRelicsId());
                    o2.put("lat", del.getLat());
                    o2.put("lon", del.getLon());
                    o2.put("alt", del.getAltitude());
                    o2.put("json", del.getJson());
                    array.add(o2);
                }

                adapter1.setmData(array);

                // The new label list reuses the same JSONObjects, so clearing the old array does
                // not empty it.
                lableList.clear();
                lableList = lable;
                int size = lableList.size();
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                float density = dm.density;
                int gridviewWidth = (int) ((length + 4) * size * density);
                int itemWidth = (int) ((length) * density);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                gridview.setLayoutParams(params);
                gridview.setColumnWidth(itemWidth);
                gridview.setHorizontalSpacing(5);
                gridview.setStretchMode(GridView.NO_STRETCH);

                gridview.setNumColumns(size);
                // Grid sizing is repeated for the shorter label list before the adapter is given
                // the data.
                adapter.setData(lableList);


            }
        });

        listview = contentView1.findViewById(R.id.listview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(OrientationHelper.VERTICAL);
        listview.setLayoutManager(manager);


        // At first the list shows the children of the first top-level relic, so at least one row
        // with an empty parentId must exist.
        List<CulturalRelics> listNames = DataSupport.where("parentId =?", "").find(CulturalRelics.class);
        List<CulturalRelics> listName = DataSupport.where("parentId =?", listNames.get(0).getRelicsId()).find(CulturalRelics.class);
        for (int i=0;i<listName.size();i++){
            CulturalRelics del =listName.get(i);
            JSONObject o1 = new JSONObject();
            o1.put("name", del.getName());
            o1.put("id", del.getRelicsId());
            o1.put("lat", del.getLat());
            o1.put("lon", del.getLon());
            o1.put("alt", del.getAltitude());
            o1.put("json", del.getJson());
            array.add(o1);

        }


        // adapter1 shares array with this class and keeps the current selection that
        // returnSelectionResults reports.
        adapter1 = new PopwindowListAdapter(this, array);
        listview.setAdapter(adapter1);//配置适配器
        adapter1.setOnCheckedChangeListener(new PopwindowListAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int positions) {
                Log.e("lh4","11");

                // Clicking a row descends into its children, using the row from the level
                // currently in array.
                JSONObject obj = array.getJSONObject(positions);
                String id = obj.getString("id");
                List<CulturalRelics> listName = DataSupport.where("parentId =?", id).find(CulturalRelics.class);
                // A row with no children is the last level; the list stays as it is and a toast
                // says so.
                if (listName.size()==0){
                    Toast.makeText(InvestigationMonitoringCulturalRelicsActivity.this,"当前数据为最后层级", Toast.LENGTH_SHORT).show();
                    return;
                }

                array.clear();
                for (int i=0;i<listName.size();i++){
                    CulturalRelics del =listName.get(i);
                    JSONObject o2 = new JSONObject();
                    o2.put("name", del.getName());
                    o2.put("id", del.getRelicsId());
                    o2.put("lat", del.getLat());
                    o2.put("lon", del.getLon());
                    o2.put("alt", del.getAltitude());
                    o2.put("json", del.getJson());

                    array.add(o2);
                }

                adapter1.setmData(array);


                // All existing labels lose their highlight before the clicked row is appended as
                // the new highlighted label.
                int i=0;
                for (i=0;i<lableList.size();i++){
                    lableList.getJSONObject(i).put("num", "0");
                }
                JSONObject o2 = new JSONObject();
                o2.put("name", obj.getString("name"));
                o2.put("id", obj.getString("id"));
                o2.put("num", "1");
                lableList.add(o2);

                int size = lableList.size();
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                float density = dm.density;
                int gridviewWidth = (int) ((length + 4) * size * density);
                int itemWidth = (int) ((length) * density);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                gridview.setLayoutParams(params);
                gridview.setColumnWidth(itemWidth);
                gridview.setHorizontalSpacing(5);
                gridview.setStretchMode(GridView.NO_STRETCH);

                gridview.setNumColumns(size);
                adapter.setData(lableList);

            }
        });
        // Close only dismisses the popup; any selection stays in adapter1.
        contentView1.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow1 != null && popupWindow1.isShowing()) {
                    popupWindow1.dismiss();
                }
            }
        });
        // OK dismisses the popup and copies the selected name into the form. The submit button
        // later reads the selection from adapter1 again, so the id sent comes from there rather
        // than from the shown text.
        contentView1.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow1 != null && popupWindow1.isShowing()) {
                    popupWindow1.dismiss();
                }
                JSONObject s=adapter1.returnSelectionResults();
                if(s==null){
                    Toast.makeText(InvestigationMonitoringCulturalRelicsActivity.this,"请选择人文遗址", Toast.LENGTH_SHORT).show();
                }else{
                    ((TextView) findViewById(R.id.speciesName)).setText(s.getString("name"));
                }
            }
        });

    }

}
