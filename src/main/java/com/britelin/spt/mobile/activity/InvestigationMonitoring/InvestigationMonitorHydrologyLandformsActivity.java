/*
 * Lets a field investigator record, view or edit a geology-and-landform survey entry for a
 * monitoring task: altitude, rivers, fault, waters, habitat, slope direction, position and up to
 * eight photos or videos. On save, combinationImg turns the gallery list mList into the record's
 * imgPath and fills mPhotoData with a remote name for each entry at the same index. upLoadVideo
 * then pushes the local files over SFTP on a worker thread and, only if all of them succeed, posts
 * the record to the server through NetworkUtils. MyHandler, created on the UI thread, receives the
 * outcome: code 0 returns result code 123 and closes, while -1 shows a toast. The "type" extra
 * picks the mode: "1" fills the form from the "mData" extra, and "0" starts a blank entry. mList
 * and number are shared by the gallery, onActivityResult and the save path, and must stay in step.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import java.util.ArrayList;
import java.util.List;

public class InvestigationMonitorHydrologyLandformsActivity extends BaseActivity {
    private RecyclerView rv_image_or_video;
    private MySpinner sol5_sp;//坡向
    private MySpinner habitatcharacteristics_sp;//栖境特征
    private MySpinner sol6_sp;//生境
    private MySpinner aii2_sp;//断层
    private MySpinner aii4_sp;//水域
    private TextView sol6_tv;
    private List sol5_sp_list;
    private List aii2_sp_list;
    private List sol6_sp_list;
    private List aii4_sp_list;

    /**
     * Gallery adapter over mList. assignmentData replaces it when a saved record has photos, and
     * onActivityResult always updates whichever adapter was set last.
     */
    private EventAdapter mAdapter;
    /**
     * Remote file names that match mList by index. combinationImg rebuilds this on every save, and
     * the upload thread reads it to name each uploaded file; a video entry gets an empty string.
     */
    private JSONArray mPhotoData = new JSONArray();
    private JSONObject mData = new JSONObject();
    /**
     * Gallery entries, each a local path or a server URL, followed by the "addPic" placeholder
     * while fewer than 8 entries are held. The placeholder is removed before each add and re-added
     * after it, so it always stays last.
     */
    private JSONArray mList = new JSONArray();
    /**
     * Number of real photos in mList, not counting the placeholder. The save path uses it together
     * with mList.size() to decide how many entries to count.
     */
    private int number = 0;
    private String user_id, mToken;
    /**
     * Captured once by getLocation during setup and written into the record. They stay 0,0 when
     * neither location source has a value.
     */
    private double mLongitude = 0, mLatitude = 0;
    /**
     * Mode from the launching intent: "1" views or edits a saved record, "0" is a new entry. It
     * decides where habitat and slope are read from and how the back key behaves.
     */
    private String type = "0";
    private EditText im_cbdd;
    /**
     * Server id of the record being edited, set by assignmentData. It stays empty for a new entry
     * and is sent as it is in the "id" field.
     */
    private String id = "";
    private EditText im_dj;
    private EditText im_gf;
    private EditText im_glhp;
    private EditText im_planname;
    private EditText im_height;
    private EditText im_xj;
    private MyHandler myHandler;
    /**
     * JSON array text of the record built by the save button. upLoadVideo copies it before
     * starting its thread.
     */
    private String mSubmitData = "";

    private String ftpName;//ftp账号
    private String psw;//ftp密码

    private String host;//ftp服务器地址
    private String port;//ftp端口号
    private String remotePath;//上传路径

    private String name;//用户名
    private String url;//服务器地址

    private String userId;//用户ID--上传、提交使用
    private static final int DIALOG = 1;
    /**
     * Checked state of each habitat option in the dialog, index-aligned with items. Because it is
     * a field, earlier picks stay ticked when the dialog opens again.
     */
    boolean[] flags = {false, false, false, false, false, false, false, false};
    String[] items = new String[]{"人工湿地", "森林", "荒漠", "草甸", "湖泊",
            "河流", "旱地", "水田"};


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_investigationmonitorinsect_landforms, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // Read first because the title, the habitat and slope sources and the form setup below all
        // branch on it.
        type = getIntent().getStringExtra("type");

        mMenuTwoTV.setVisibility(View.GONE);

        mTitleTV.setText("新增地质地貌调查");
        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        myHandler = new MyHandler();
        // Account values saved at login. user_id goes into the record as investigatorId, and the
        // token goes to the submit call.
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", "");
        mToken = sharedPreferences.getString("token", "");

        // Connection values for SftpUtils. port is parsed with Integer.valueOf at upload time, so
        // it must hold digits.
        host = DefineDBTools.getFTPUrl(this,"ip");
        port = DefineDBTools.getFTPUrl(this,"port");
        ftpName = DefineDBTools.getFTPUrl(this,"clientName");
        psw = DefineDBTools.getFTPUrl(this,"clientPwd");
        remotePath =DefineDBTools.getFTPUrl(this,"clientPwd");

        // This fixed path is the one combinationImg prefixes to every remote name, and the one the
        // SFTP upload targets.
        remotePath = "/spt/monitor/";
        userId = sharedPreferences.getString("user_id", "");
        mToken = sharedPreferences.getString("token", "");
        name = sharedPreferences.getString("name", "");
        // Server host for the submit call in upLoadVideo; it is separate from the image server
        // used for displaying photos.
        url = DefineDBTools.getUrl(this,"host");
        sol6_tv = ((TextView) findViewById(R.id.sol6_tv));
        sol6_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //弹出生境特征多选框
                showDialog(DIALOG);
            }
        });


        //对事件进行保存
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Altitude is the only field checked. "" + getText() turns the editable into a
                // plain string, so an untouched field yields an empty string and blocks the save.
                String altitude = "" + ((EditText) findViewById(R.id.aii1)).getText();
                if (altitude.equals("")) {
                    Toast.makeText(InvestigationMonitorHydrologyLandformsActivity.this, "必选项不可为空", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject data = new JSONObject();
                    data.put("altitude",  ""+((EditText) findViewById(R.id.aii1)).getText());
                    data.put("rivers", ""+((EditText) findViewById(R.id.aii3)).getText());
                    data.put("fault",aii2_sp.getvalue());
                    data.put("waters", aii4_sp.getvalue());
                    // In mode "1", habitat and slope come from the free-text fields filled by
                    // assignmentData. Otherwise habitat is the comma list built by the
                    // multi-choice dialog, and slope is the spinner value.
                    data.put("habitat", type.equals("1") ? ((EditText) findViewById(R.id.habitat_type)).getText() + "" : sol6_tv.getText());
                    data.put("slopeDirection", type.equals("1") ? ((EditText) findViewById(R.id.slope)).getText() + "" : sol5_sp.getvalue());
                    data.put("lat", mLatitude);
                    data.put("lon", mLongitude);
                    data.put("montiorTaskId", getIntent().getStringExtra("montiorTaskId"));
                    data.put("sampleId", getIntent().getStringExtra("gridId"));
                    // A fresh array on each save, so names left from an earlier failed attempt
                    // cannot shift the index match with mList.
                    mPhotoData = new JSONArray();
                    // Must run before upLoadVideo, because it fills mPhotoData, which the upload
                    // reads at the same index as the list.
                    data.put("imgPath", combinationImg(mList, number, mPhotoData));
                    data.put("investigatorId", user_id);
                    data.put("id", id);
                    data.put("investigationType", "landforms");
                    JSONArray event = new JSONArray();
                    event.add(data);
                    // The record is sent as a one-element JSON array.
                    mSubmitData = event.toJSONString();
                    //异步上传图片
                    upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);

                }
            }
        });

        // Spinners must exist before assignmentData selects fault and waters. The gallery must
        // exist before assignmentData removes its placeholder.
        initMySpinner();

        initGallery();
        getLocation();

        if (type.equals("1")) {
            assignmentData();
        } else {
            // A new entry shows the habitat fill-in layout; when editing, assignmentData shows
            // habitat_characteristics_layout instead.
            findViewById(R.id.habitat_characteristics_fillinthe_layout).setVisibility(View.VISIBLE);
        }

    }

    /**
     * 初始化下拉框
     */
    private void initMySpinner() {
        aii2_sp = (MySpinner) findViewById(R.id.aii2_sp);
        aii2_sp_list = new ArrayList<>();
        aii2_sp_list.add("正断层");
        aii2_sp_list.add("逆断层");
        aii2_sp_list.add("平推断层");
        aii2_sp.setData(aii2_sp_list);
        // The selection listeners do nothing; the spinner values are read only on save, through
        // getvalue().
        aii2_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });

        aii4_sp = (MySpinner) findViewById(R.id.aii4_sp);
        aii4_sp_list = new ArrayList<>();
        aii4_sp_list.add("江河");
        aii4_sp_list.add("湖泊");
        aii4_sp_list.add("运河");
        aii4_sp_list.add("渠道");
        aii4_sp_list.add("水库");
        aii4_sp_list.add("水塘及其管理范围和水工设施");
        aii4_sp.setData(aii4_sp_list);

        aii4_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });

        sol5_sp = (MySpinner) findViewById(R.id.sol5_sp);
        sol5_sp_list = new ArrayList<>();
        sol5_sp_list.add("东南");
        sol5_sp_list.add("东");
        sol5_sp_list.add("南");
        sol5_sp_list.add("西南");
        sol5_sp_list.add("西");
        sol5_sp_list.add("西北");
        sol5_sp_list.add("无坡向");
        sol5_sp_list.add("东北");
        sol5_sp_list.add("北");
        sol5_sp.setData(sol5_sp_list);
        sol5_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });

        sol6_sp = (MySpinner) findViewById(R.id.sol6_sp);
        sol6_sp_list = new ArrayList<>();
        sol6_sp_list.add("人工湿地");
        sol6_sp_list.add("森林");
        sol6_sp_list.add("荒漠");
        sol6_sp_list.add("草甸");
        sol6_sp_list.add("湖泊");
        sol6_sp_list.add("河流");
        sol6_sp_list.add("旱地");
        sol6_sp_list.add("水田");
        sol6_sp.setData(sol6_sp_list);
        sol6_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });
    }

    /*
    *用传入的数据回填表单
     */
    private void assignmentData() {
        // Reads the record passed in the "mData" extra. If status or imgPath is missing, the call
        // throws and the exception is caught, so filling stops there and the remaining fields keep
        // their setup state.
        String mData = getIntent().getStringExtra("mData");
        try {
            JSONObject job = JSONObject.parseObject(mData);
            ((EditText) findViewById(R.id.aii1)).setText(job.getString("altitude"));
            ((EditText) findViewById(R.id.aii3)).setText(job.getString("rivers"));
            String status = job.getString("status");
            // Status "0" is view-only: the submit button is hidden. Any other status allows an
            // edited resubmit under the same id.
            if (status.equals("0")) {

                mTitleTV.setText("地质地貌调查");
                findViewById(R.id.eventbt).setVisibility(View.GONE);
            } else {

                mTitleTV.setText("修改地质地貌调查");
                ((Button) findViewById(R.id.eventbt)).setText("修改提交");
            }
            findViewById(R.id.habitat_characteristics_layout).setVisibility(View.VISIBLE);
            ((EditText) findViewById(R.id.habitat_type)).setText(job.getString("habitat"));
            ((EditText) findViewById(R.id.slope)).setText(job.getString("slopeDirection"));
            // Spinners are selected by their saved text rather than by position.
            this.aii2_sp.setSelectionbyString(job.getString("fault"));
            this.aii4_sp.setSelectionbyString(job.getString("waters"));
            id = job.getString("id");
            String imgPath = job.getString("imgPath");
            // imgPath holds ";"-separated server paths, the same form combinationImg writes. Each
            // path is prefixed with the image server base so it can be displayed.
            if (!imgPath.equals("")) {
                // Drops the placeholder added by initGallery so that the loaded photos come first.
                mList.remove("addPic");
                String[] imgPathString = imgPath.split(";");
                for (int i = 0; i < imgPathString.length; i++) {
                    mList.add(getResources().getString(R.string.web_head_image_server_url) + imgPathString[i]);
                }

                // Counted after the placeholder was removed, so number equals the loaded photos;
                // for example, 3 paths give number 3.
                number = mList.size();
                // Status "3" gets no placeholder, so no photo can be added. Other statuses get one
                // while the list holds fewer than 8 entries.
                if (!status.equals("3")) {
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                }
                // A new adapter over the filled list replaces the one from initGallery, with the
                // same click handling.
                mAdapter = new EventAdapter(InvestigationMonitorHydrologyLandformsActivity.this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {
                            Intent i = new Intent(InvestigationMonitorHydrologyLandformsActivity.this, SelectPhotoActivity.class);
                            // photoNumber is the count of photos already held, assuming the
                            // placeholder is the last entry.
                            i.putExtra("photoNumber", mList.size() - 1);
                            i.putExtra("maxPhoto", 8);
                            startActivityForResult(i, 100);
                        } else {
                            //预览照片
                            Intent i = new Intent(InvestigationMonitorHydrologyLandformsActivity.this, PreviewActivity.class);
                            i.putExtra("url", mList.get(position).toString());
                            i.putExtra("isDelete", 1);
                            startActivityForResult(i, 103);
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

    //照片视频上传
    private void upLoadVideo(final JSONArray photoUrl, final int number, final JSONArray mPhotoLisData) {
        // Read on the UI thread, so the thread submits the record built by this save even if a
        // later save changes the field.
        final String submitData = mSubmitData;

        new Thread(new Runnable() {
            @Override
            public void run() {

                String url;
                boolean success;
                // successNun counts uploads that returned true, and localNum counts local entries
                // tried; comparing the two decides whether the record is submitted.
                int successNun = 0;
                int localNum = 0;
                int count = 0;


                // Works out how many entries are real photos. Below 8 entries the last one is the
                // placeholder if present, so 3 photos give size 4 and count 3. At size 8 with number 7, the
                // eighth entry is the placeholder and count is 7. With 8 photos, count is 8.
                if (photoUrl.size() == 8) {//如果已经达到最大上传数量(现在不能添加)
                    if (number == 7) {//如果最后一个是有值的那么数量等于当前照片数
                        count = number;

                    } else {//否则数量就等于列表的大小
                        count =photoUrl.size();
                    }
                } else if (photoUrl.size() < 8) {//还能添加
                    count = photoUrl.contains("addPic") ? photoUrl.size() - 1 : photoUrl.size();//因为多设置了一个添加图片的item

                } else {
                    count = photoUrl.size();
                }
                int x = 0;
                while (x < count) {
                    try {

                        url = photoUrl.getString(x);

                        // Entries containing "http" are already on the server. They are skipped
                        // and count toward neither total.
                        if (url.contains("http") || url.contains("https")) {
                        } else {


                            localNum++;
                            // The remote name comes from mPhotoLisData at the same index, so this
                            // relies on combinationImg having filled it in list order.
                            success = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, photoUrl.getString(x),mPhotoLisData.getString(x));
                            if (success) {
                                successNun++;
                                // Uploaded images, but not videos, are recorded locally under the
                                // "event" tag along with their remote name.
                                if (!url.contains(".mp4")) {
                                    File file = new File(url);

                                    ImagesDBTools.addImageName(InvestigationMonitorHydrologyLandformsActivity.this, url, mPhotoLisData.getString(x), "event");
                                }
                                Log.d("sjhksdhjkjkh", "yes");
                            } else {
                                Log.d("sjhksdhjkjkh", "no");
                            }
                        }

                    } catch (Exception e) {
                        // If the SFTP call throws, localNum was already raised but successNun was
                        // not, so the record below is not sent.
                        Log.e("sjhksdhjkjkh", "upload failed: " + photoUrl.getString(x), e);
                    }
                    x++;

                }
                // The record is sent only when every local file has uploaded.
                if (successNun == localNum) {
                    // Example: with two local photos and one server URL, localNum is 2 and both
                    // uploads must succeed. With only server URLs, both counts stay 0 and the
                    // record is sent at once. Posting moves the submit call onto the UI thread,
                    // and the call reports back through myHandler.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.sendMonitorHydrology(getResources().getString(R.string.control_pictures), getIntent().getStringExtra("gridId"), getIntent().getStringExtra("montiorTaskId"), getIntent().getStringExtra("taskType"), submitData, InvestigationMonitorHydrologyLandformsActivity.this.url, myHandler, mToken);
                        }
                    });
                } else {
                    // The failure goes through what -1 and is shown as a toast. The record is not
                    // sent, and the user can press save again.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }

    //获取经纬度
    private void getLocation() {
        // Prefers GPSService. Only when both of its coordinates are exactly 0 does it fall back to
        // LHLocationServices, whose values are used even if they are also 0.
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
        }
    }


    private void initGallery() {
        // The list starts with only the placeholder, so a new entry shows a single add tile in a
        // 4-column grid.
        mList.add("addPic");

        mAdapter = new EventAdapter(this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // Tapping the placeholder opens the picker, capped at 8. Tapping a photo opens a
                // preview that can delete it and reports back with code 103.
                if (mList.get(position).equals("addPic")) {
                    Intent i = new Intent(InvestigationMonitorHydrologyLandformsActivity.this, SelectPhotoActivity.class);
                    i.putExtra("photoNumber", mList.size() - 1);
                    i.putExtra("maxPhoto", 8);
                    startActivityForResult(i, 100);
                } else {
                    //预览照片
                    Intent i = new Intent(InvestigationMonitorHydrologyLandformsActivity.this, PreviewActivity.class);
                    i.putExtra("url", mList.get(position).toString());
                    i.putExtra("isDelete", 1);
                    startActivityForResult(i, 103);
                }

            }
        });
        rv_image_or_video.setAdapter(mAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        rv_image_or_video.setLayoutManager(gridLayoutManager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photo_url;
        // Branches on resultCode, not requestCode, so each returning screen signals its action
        // through the code it sets.
        switch (resultCode) {
            // Codes 101 and 102 each append one path and behave the same way.
            case 101:
                photo_url = data.getStringExtra("path");
                mList.remove("addPic");
                mList.add(photo_url);
                // The placeholder returns only when the list holds fewer than 8 entries. For
                // example, 6 photos plus the new one give size 7, so it returns; an eighth photo
                // leaves none.
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 102:
                photo_url = data.getStringExtra("path");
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
                // Code 103 removes the previewed entry by matching its path and lowers number by
                // one.
                photo_url = data.getStringExtra("path");
                for (int i = 0; i < mList.size(); i++) {
                    if (photo_url.equals(mList.get(i))) {
                        mList.remove(photo_url);
                    }
                }

                number--;
                // Removing and then re-adding keeps the placeholder last, and restores it when a
                // full list of 8 drops to 7.
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            // 200 carries a list rendered as text, e.g. "[/a.png, /b.png]". Brackets and spaces
            // around each path are stripped and the text is split on ",". A single path without
            // a comma is handled as one photo.
            case 200:

                photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                if (photo_url == null | !photo_url.contains(",")) {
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
                } else {
                    String[] uri_list = photo_url.split(",");
                    // number grows by the count of split parts; for example, "[/a.png, /b.png]"
                    // adds 2.
                    number += uri_list.length;
                    for (int i = 0; i < uri_list.length; i++) {
                        photo_url = uri_list[i];
                        // Separator spacing is cleaned before the brackets go. For example, "
                        // /b.png]" is trimmed to "/b.png]" and then loses "]", while "[/a.png"
                        // only loses "[".
                        if (photo_url.contains("/ /")) {
                            photo_url = photo_url.replace("/ /", "/");
                        }
                        if (photo_url.contains(" ")) {
                            photo_url = photo_url.trim();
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

                        // The placeholder is handled per path, so it always ends up last.
                        mList.remove("addPic");
                        mList.add(photo_url);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * Builds the ";"-joined imgPath for the record and appends one remote name per counted entry
     * to mPhotoLisData, using the same counting rule as the upload thread. Server URLs keep the
     * file name after their last "/". Local images get a new random 50-character name ending in
     * ".png". Videos keep their file name in the path and add "" to mPhotoLisData.
     */
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {

        JSONArray photosArray = new JSONArray();
        //自动拼接
        int count = 0;
        String pathUrl = "";
        if (mPhotoList.size() == 8) {//如果已经达到最大上传数量(现在不能添加)
            if (number == 7) {//如果最后一个是有值的那么数量等于当前照片数
                count = number;
            } else {//否则数量就等于列表的大小
                count = mPhotoList.size();
            }
        } else if (mPhotoList.size() < 8) {//还能添加
            count = mPhotoList.contains("addPic") ? mPhotoList.size() - 1 : mPhotoList.size();//因为多设置了一个添加图片的item

        } else {
            count = mPhotoList.size();
        }

        int i = 0;
        while (i < count) {
            String url1 = mPhotoList.get(i).toString();

            if (mPhotoList.get(i).toString().contains(".mp4")) {

                String videoName = "";
                JSONObject videoObject = new JSONObject();
                if (url1.contains("http") || url1.contains("https")) {
                    int lastIndex = url1.lastIndexOf("/");
                    videoName = url1;
                    videoName = videoName.substring(lastIndex + 1, videoName.length());
                    videoObject.put("name", remotePath + "/" + videoName);
                } else {
                    File videoFile = new File(mPhotoList.get(i).toString());
                    videoName = videoFile.getName();
                    videoObject.put("name", remotePath + "/" + videoName);
                }
                photosArray.add(videoObject);
                // With at most one counted entry, plain assignment gives the same result as
                // joining.
                if (count > 1) {

                    if (i == 0) {
                        pathUrl += remotePath + "/" + videoName;
                    } else {
                        pathUrl += ";" + remotePath + "/" + videoName;
                    }
                } else {
                    pathUrl = remotePath + "/" + videoName;
                }
                // Videos add an empty remote name so that later indexes still line up with
                // mPhotoList.
                mPhotoLisData.add("");

            } else {
                String image_url = "";
                if (url1.contains("http") || url1.contains("https")) {//如果为网络地址
                    int lastIndex = url1.lastIndexOf("/");//获取最后一个/的位置
                    String photoNamme = url1;
                    photoNamme = photoNamme.substring(lastIndex + 1, photoNamme.length());//取出文件名
                    image_url = remotePath + "/" + photoNamme;
                } else {//如果不是网络地址,那么照片就还没上传
                    // Each call draws a new random name, so the record and the upload in the same
                    // save agree on it only through mPhotoLisData.
                    image_url = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                }
                mPhotoLisData.add(image_url);
                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());

                JSONObject image_object = new JSONObject();
                image_object.put("name", image_url);
                photosArray.add(image_object);
                // Join example: three images give "a;b;c", because the entry at i == 0 takes no
                // separator.
                if (count > 1) {

                    if (i == 0) {
                        pathUrl += image_url;
                    } else {
                        pathUrl += ";" + image_url;
                    }
                } else {
                    pathUrl = image_url;
                }
            }
            i++;
        }

        // Returns an empty string when no entries are counted, for example when the list holds
        // only the placeholder.
        return pathUrl;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Only the back key is handled. A new entry ("0") asks for confirmation before closing;
        // other modes close at once.
        if (event.getAction() == event.ACTION_DOWN && keyCode == event.KEYCODE_BACK) {
            if (type.equals("0")) {
                View viewDialog = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                final Dialog dialogWindow = ViewUtils.getDialog(this, viewDialog, false);
                dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView warringMessageTV = (TextView) viewDialog.findViewById(R.id.tv_warring_message);
                TextView cancelTV = (TextView) viewDialog.findViewById(R.id.tv_cancel);
                TextView okTV = (TextView) viewDialog.findViewById(R.id.tv_ok);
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
                        InvestigationMonitorHydrologyLandformsActivity.this.finish();

                    }
                });
                dialogWindow.show();
            } else {
                finish();
            }
            handled = true;
        }

        // Returning false leaves other keys unconsumed.
        return handled;

    }


    //多选提示
    @Override
    protected Dialog onCreateDialog(int id) {
        // The framework calls this for showDialog(DIALOG); any other id returns null.
        Dialog dialog = null;
        switch (id) {
            case DIALOG:
                //通过Builder 方式来创建多选按钮提示框
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("生境特征");
                //通过对话框的setMultiChoiceItems方法
                //第一个参数设置其中展示的数据，通过一个字符串数组来拼凑
                //第二个参数在初始化的时候设置该多选框是否被选中
                //第三个参数为选项点中处理事件监听器（在里面用一个boolean数组来存储数据）
                builder.setMultiChoiceItems(items, flags, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The text is rebuilt from all flags after each tick, so options appear in
                        // items order. For example, ticking 湖泊 and then 森林 shows "森林,湖泊".
                        flags[which] = isChecked;
                        String str = "";
                        for (int i = 0; i < flags.length; i++) {
                            if (flags[i]) {
                                if (str.equals("")) {
                                    str += items[i];
                                } else {
                                    str += "," + items[i];
                                }
                            }
                        }
                        sol6_tv.setText(str);
                    }
                });
                // The confirm button only closes the dialog, because sol6_tv is already updated on
                // each click.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog = builder.create();
                break;

        }
        return dialog;
    }

    /**
     * Bound to the looper of the thread that created it in initFindView, which is the UI thread,
     * so it can show toasts and finish the screen.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    String ers_message = msg.obj + "";
                    // An empty message text falls back to a generic server error message.
                    if (ers_message.equals("")) {
                        Toast.makeText(InvestigationMonitorHydrologyLandformsActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InvestigationMonitorHydrologyLandformsActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 0:
                    Toast.makeText(InvestigationMonitorHydrologyLandformsActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    // Returns result code 123 to the launching screen, with the list API path in
                    // "result", and then closes.
                    i.putExtra("result", "/api/monitor/getMonitorHydrologyList");
                    setResult(123, i);
                    finish();
                    break;
            }
        }
    }

}
