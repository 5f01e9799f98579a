/*
 * Runs a form for one plant survey record inside a monitoring task. It starts empty when the
 * "type" extra is "0" and is filled from the "mData" extra when it is "1", read-only when "status"
 * is "3". Photos live in mList as local paths or server URLs, with an "addPic" entry kept last
 * while fewer than eight entries exist, and number counts the real photos; onActivityResult and
 * assignmentData keep both in step. On submit the form becomes JSON, combinationImg names each
 * photo into mPhotoData, and upLoadVideo sends local files over SFTP on a worker thread before
 * posting the record through NetworkUtils. Submit and QR tag lookup results arrive as messages on
 * MyHandler, which fills fields, shows errors or finishes with result code 123.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.ScanTheCode.android.CaptureActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.MySpinnernew;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InvestigationMonitorPlanCollectionActivity extends BaseActivity {
    private TextView tv_lookwikipedia;
    private RecyclerView rv_image_or_video;
    private EventAdapter mAdapter;
    /**
     * Remote names built by combinationImg, index-aligned with mList; upLoadVideo reads entry i as
     * the destination name for local file i. Reset before each submit.
     */
    private JSONArray mPhotoData = new JSONArray();
    private JSONObject mData = new JSONObject();
    /**
     * Gallery entries shown by EventAdapter: local file paths, full server URLs of stored images,
     * and the "addPic" placeholder that opens the photo picker.
     */
    private JSONArray mList = new JSONArray();
    private String remotePath, ftpName, psw, host, port;
    /**
     * Count of real photos in mList, so it excludes "addPic". It is raised when photos are added,
     * lowered on delete and set from the loaded list in assignmentData; upLoadVideo and
     * combinationImg use it to tell a full eight-photo list from seven photos plus the
     * placeholder.
     */
    private int number = 0;
    private MyHandler myHandler;
    /**
     * JSON array text of the record being submitted, set just before upLoadVideo, which captures
     * it for the worker thread.
     */
    private String mSubmitData = "";
    /**
     * Filled once by getLocation during setup and sent as lat/lon; they stay 0 when neither
     * location service has a position.
     */
    private double mLongitude = 0, mLatitude = 0;
    private String userId, mToken, name, user_id, url;
    private EditText im_cbdd, im_dj, im_xj, im_height, im_gf;
    private EditText im_planname;
    private MySpinner im_dx_sp_spinner;
    private TextView im_glhp;
    private MySpinnernew botanyTypeSpinner;
    /**
     * Tag number sent as "plateNumber"; set by a scan lookup in MyHandler or from a loaded record.
     */
    private String plateId = "";
    private List im_dx_sp_list;
    private View view;
    /**
     * Plant names offered by the popup list, filled from the "plantList" extra; stays empty when
     * that extra is "".
     */
    private String[] namelist = new String[0];
    private List<String> botanyTypeList = new ArrayList<>();
    /**
     * type "1" loads an existing record, and type "0" makes the back key ask before leaving; id is
     * sent back so an edit targets the same record.
     */
    private String type = "0", id = "";
    private Button button;
    /**
     * Request code for CaptureActivity; onActivityResult checks it apart from the resultCode
     * switch, since the scan result is not one of the switch's codes.
     */
    private static final int REQUEST_CODE_SCAN = 0x0000;
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(
                R.layout.activity_investigationmonitor_plancollectiony, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // The type value decides both the record loading at the end of this method and the
        // back-key behaviour in onKeyDown.
        type = getIntent().getStringExtra("type");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增植物调查");
        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);

        myHandler = new MyHandler();
        // user_info holds the signed-in user's id, token and name, which go into the record and
        // the network calls.
        SharedPreferences preferences = getSharedPreferences(
                "user_info", MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        // SFTP connection settings come from DefineDBTools and are used by every upload in
        // upLoadVideo.
        host = DefineDBTools.getFTPUrl(InvestigationMonitorPlanCollectionActivity.this, "ip");
        port = DefineDBTools.getFTPUrl(InvestigationMonitorPlanCollectionActivity.this, "port");
        ftpName = DefineDBTools.getFTPUrl(InvestigationMonitorPlanCollectionActivity.this, "clientName");
        psw = DefineDBTools.getFTPUrl(InvestigationMonitorPlanCollectionActivity.this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(InvestigationMonitorPlanCollectionActivity.this, "clientPwd");
        // The remote directory is fixed here; it is both the SFTP upload directory and the prefix
        // of each stored image name built in combinationImg.
        remotePath = "/spt/monitor/";
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        name = preferences.getString("name", "");
        url = DefineDBTools.getUrl(InvestigationMonitorPlanCollectionActivity.this, "host");
        String plantList = getIntent().getStringExtra("plantList");
        // Each element of the plantList array is parsed as an object and its "name" taken, keeping
        // the array's order for the popup.
        if (!plantList.equals("")) {
            JSONArray jsonArray = JSON.parseArray(plantList);
            namelist = new String[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonArray1 = JSON.parseObject(jsonArray.getString(i));
                namelist[i] = jsonArray1.getString("name");
            }
        }
        // The first two types use the guanmu_layout fields (crown width and chest) and the other
        // three use juelei_layout (coverage). The same literal strings are compared in the
        // listener, in assignmentData and on submit, so they must match exactly.
        botanyTypeList.add("乔木类");
        botanyTypeList.add("灌木类");
        botanyTypeList.add("蕨类");
        botanyTypeList.add("苔藓类");
        botanyTypeList.add("草本类");
        botanyTypeSpinner = (MySpinnernew) findViewById(R.id.aif5);
        botanyTypeSpinner.setData(botanyTypeList);
        botanyTypeSpinner.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                String chek = "" + botanyTypeList.get(position);
                // Only the matching group is shown; an unknown value leaves both layouts as they
                // were.
                if (chek.equals("乔木类") || chek.equals("灌木类")) {
                    findViewById(R.id.guanmu_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.juelei_layout).setVisibility(View.GONE);
                } else if (chek.equals("蕨类") || chek.equals("苔藓类") || chek.equals("草本类")) {
                    findViewById(R.id.guanmu_layout).setVisibility(View.GONE);
                    findViewById(R.id.juelei_layout).setVisibility(View.VISIBLE);
                }
            }
        });
        button = (Button) findViewById(R.id.popupwindow_animal_plant);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                initPopWindow();
            }
        });
        im_planname = (EditText) findViewById(R.id.im_planname);
        im_height = (EditText) findViewById(R.id.im_height);
        im_dj = (EditText) findViewById(R.id.im_dj);
        im_cbdd = (EditText) findViewById(R.id.im_cbdd);
        im_glhp = (TextView) findViewById(R.id.im_glhp);
        // The scanned content is handled at the end of onActivityResult, which looks up the tag
        // and fills the form through MyHandler case 2.
        findViewById(R.id.scanBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InvestigationMonitorPlanCollectionActivity.this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            }
        });
        ((EditText)findViewById(R.id.im_planname)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
               // Any change to the plant name hides the lookup link; choosing a name from the
               // popup shows it again after the text is set.
               tv_lookwikipedia.setVisibility(View.GONE);
            }
        });
        tv_lookwikipedia = (TextView) findViewById(R.id.tv_lookwikipedia);
        tv_lookwikipedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current plant name is passed to LookWikipediaDetailsActivity as a JSON
                // string under "data".
                JSONObject jo = new JSONObject();
                jo.put("name",((EditText)findViewById(R.id.im_planname)).getText());
                startActivity(new Intent(InvestigationMonitorPlanCollectionActivity.this, LookWikipediaDetailsActivity.class)
                        .putExtra("data",jo.toJSONString()));
            }
        });
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plant name is the only field the form requires before building the record.
                if (("" + ((EditText) findViewById(R.id.im_planname)).getText()).equals("")) {
                    Toast.makeText(InvestigationMonitorPlanCollectionActivity.this, "必选项不可为空", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("height", "" + ((EditText) findViewById(R.id.im_height)).getText());
                    jsonObject.put("groundDiameter", "" + ((EditText) findViewById(R.id.im_dj)).getText());
                    jsonObject.put("botanyName", "" + ((EditText) findViewById(R.id.im_planname)).getText());
                    jsonObject.put("abundance", "" + ((EditText) findViewById(R.id.im_cbdd)).getText());
                    jsonObject.put("plateNumber", plateId);
                    jsonObject.put("lat", mLatitude);
                    jsonObject.put("lon", mLongitude);
                    jsonObject.put("montiorTaskId", getIntent().getStringExtra("montiorTaskId"));
                    jsonObject.put("sampleId", getIntent().getStringExtra("gridId"));
                    // The selected type picks which field group is sent; the fields of the other
                    // group go out as "" so the record always has all four keys.
                    String chek = botanyTypeSpinner.getvalue();
                    jsonObject.put("botanyType", chek);
                    if (chek.equals("乔木类") || chek.equals("灌木类")) {
                        jsonObject.put("crownWidthN", "" + ((EditText) findViewById(R.id.crownWidthn)).getText());
                        jsonObject.put("crownWidth", "" + ((EditText) findViewById(R.id.im_pjgf)).getText());
                        jsonObject.put("chest", "" + ((EditText) findViewById(R.id.im_pjxj)).getText());
                        jsonObject.put("coverage", "");
                    } else {
                        jsonObject.put("crownWidthN", "");
                        jsonObject.put("crownWidth", "");
                        jsonObject.put("chest", "");
                        jsonObject.put("coverage", "" + ((EditText) findViewById(R.id.im_pjgd)).getText());
                    }
                    jsonObject.put("weight", "" + ((EditText) findViewById(R.id.weight)).getText());
                    jsonObject.put("perimeter", "" + ((EditText) findViewById(R.id.perimeter)).getText());
                    jsonObject.put("altitude", "" + ((EditText) findViewById(R.id.im_hb)).getText());
                    // im_dx_sp_spinner is set by initMySpinner during setup, before any click can
                    // reach here.
                    jsonObject.put("terrain", im_dx_sp_spinner.getvalue());
                    jsonObject.put("climate", "" + ((EditText) findViewById(R.id.im_qh)).getText());
                    jsonObject.put("botanyNum", "" + ((EditText) findViewById(R.id.im_zs)).getText());
                    jsonObject.put("slopeDirection", "" + ((EditText)findViewById(R.id.slope)).getText());
                    jsonObject.put("habitat", ""+ ((EditText)findViewById(R.id.habitat_type)).getText());
                    // Cleared first because combinationImg appends to it; a second submit would
                    // otherwise shift the names against mList's indexes.
                    mPhotoData = new JSONArray();
                    // Must run before upLoadVideo: it creates the remote name for each local
                    // photo, and the upload uses those same names so imgPath points at the
                    // uploaded files.
                    jsonObject.put("imgPath", combinationImg(mList, number, mPhotoData));
                    jsonObject.put("investigatorId", user_id);
                    jsonObject.put("investigationType", "species");
                    jsonObject.put("id", id);
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.add(jsonObject);
                    // The upload runs on its own thread and the record is sent from it once every
                    // local file has uploaded. An upload failure stops the submit.
                    mSubmitData = jsonArray.toJSONString();
                    // A copy of the gallery list is handed to the thread, so photos added or
                    // removed while it runs do not change the indexes it walks.
                    upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);
                }
            }
        });

        // Order matters: initGallery puts "addPic" into mList before assignmentData replaces the
        // gallery, and both spinners must exist before assignmentData selects their values.
        initMySpinner();
        initGallery();
        getLocation();
        if (type.equals("1")) {
            assignmentData();
        }
    }


    /**
     * Sets up the terrain choices; the selected text is read with getvalue on submit and restored
     * with setSelectionbyString when a record loads.
     */
    private void initMySpinner() {
        im_dx_sp_spinner = (MySpinner) findViewById(R.id.im_dx_sp);
        im_dx_sp_list = new ArrayList<>();
        im_dx_sp_list.add("山地");
        im_dx_sp_list.add("高原");
        im_dx_sp_list.add("平原");
        im_dx_sp_list.add("丘陵");
        im_dx_sp_list.add("盆地");
        im_dx_sp_spinner.setData(im_dx_sp_list);
        im_dx_sp_spinner.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
            }
        });
    }

    /**
     * Fills the form from the "mData" JSON for an existing record. With status "3" the record is
     * view-only: the name picker, scan button and submit button are hidden and no "addPic" is
     * added back. Any exception stops the filling and leaves the form as far as it got.
     */
    private void assignmentData() {
        String status = getIntent().getStringExtra("status");
        if (status.equals("3")) {
            mTitleTV.setText("植物调查");
            findViewById(R.id.popupwindow_animal_plant).setVisibility(View.GONE);
            findViewById(R.id.scanBtn).setVisibility(View.GONE);
            findViewById(R.id.eventbt).setVisibility(View.GONE);
        } else {
            mTitleTV.setText("修改植物调查");
            ((Button) findViewById(R.id.eventbt)).setText("修改提交");
        }
        String mData = getIntent().getStringExtra("mData");
        try {
            JSONObject jsonObject = JSONObject.parseObject(mData);
            // The habitat section is made visible only for loaded records.
            findViewById(R.id.habitat_characteristics_layout).setVisibility(View.VISIBLE);
            ((EditText)findViewById(R.id.habitat_type)).setText(jsonObject.getString("habitat"));
            ((EditText)findViewById(R.id.slope)).setText(jsonObject.getString("slopeDirection"));
            ((EditText) findViewById(R.id.im_height)).setText(jsonObject.getString("height"));
            ((EditText) findViewById(R.id.im_dj)).setText(jsonObject.getString("groundDiameter"));
            ((EditText) findViewById(R.id.im_planname)).setText(jsonObject.getString("botanyName"));
            ((EditText) findViewById(R.id.im_cbdd)).setText(jsonObject.getString("abundance"));
            ((EditText) findViewById(R.id.im_cbdd)).setText(jsonObject.getString("abundance"));
            // Layouts are switched here directly as well as by selecting the spinner value.
            String chek = jsonObject.getString("botanyType");
            if (chek.equals("乔木类") || chek.equals("灌木类")) {
                findViewById(R.id.guanmu_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.juelei_layout).setVisibility(View.GONE);
            } else if (chek.equals("蕨类") || chek.equals("苔藓类") || chek.equals("草本类")) {
                findViewById(R.id.guanmu_layout).setVisibility(View.GONE);
                findViewById(R.id.juelei_layout).setVisibility(View.VISIBLE);
            }
            botanyTypeSpinner.setSelectionbyString(chek);
            im_dx_sp_spinner.setSelectionbyString(jsonObject.getString("terrain"));

            ((EditText) findViewById(R.id.crownWidthn)).setText(jsonObject.getString("crownWidthN"));
            ((EditText) findViewById(R.id.im_pjgf)).setText(jsonObject.getString("crownWidth"));
            ((EditText) findViewById(R.id.im_pjxj)).setText(jsonObject.getString("chest"));
            ((EditText) findViewById(R.id.im_pjgd)).setText(jsonObject.getString("coverage"));
            ((EditText) findViewById(R.id.weight)).setText(jsonObject.getString("weight"));
            ((EditText) findViewById(R.id.perimeter)).setText(jsonObject.getString("perimeter"));
            ((EditText) findViewById(R.id.im_hb)).setText(jsonObject.getString("altitude"));
            ((EditText) findViewById(R.id.im_qh)).setText(jsonObject.getString("climate"));
            ((EditText) findViewById(R.id.im_zs)).setText(jsonObject.getString("botanyNum"));
            ((EditText)findViewById(R.id.slope)).setText(jsonObject.getString("slopeDirection"));
            ((EditText)findViewById(R.id.habitat_type)).setText(jsonObject.getString("habitat"));
            // A non-empty id is sent back on submit with the record, and its tag number with it.
            // New records keep the initial "".
            id = jsonObject.getString("id");
            plateId = jsonObject.getString("plateNumber");
            // imgPath holds ";"-separated server paths. For "a.png;b.png" mList becomes
            // [head+a.png, head+b.png], number becomes 2, and in edit mode "addPic" is appended
            // for a size of 3.
            String imgPath = jsonObject.getString("imgPath");
            if (!imgPath.equals("")) {
                // Drops the placeholder that initGallery added so loaded images come first and
                // "addPic" stays last.
                mList.remove("addPic");
                String[] ss = imgPath.split(";");
                for (int i = 0; i < ss.length; i++) {
                    String URl = getResources().getString(R.string.web_head_image_server_url) + ss[i];
                    mList.add(URl);
                }
                // Taken before "addPic" is re-added, so it counts only the loaded images.
                number = mList.size();
                if (!status.equals("3")) {
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                }
                // Replaces the adapter from initGallery with one over the filled list, using the
                // same click handling.
                mAdapter = new EventAdapter(InvestigationMonitorPlanCollectionActivity.this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {
                            Intent intent = new Intent(InvestigationMonitorPlanCollectionActivity.this, SelectPhotoActivity.class);
                            // photoNumber is the count of photos already present (list size minus
                            // the placeholder) and maxPhoto caps the total at eight.
                            intent.putExtra("photoNumber", mList.size() - 1);
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else {
                            Intent intent = new Intent(InvestigationMonitorPlanCollectionActivity.this, PreviewActivity.class);
                            intent.putExtra("url", mList.get(position).toString());
                            intent.putExtra("isDelete", 1);
                            // PreviewActivity may return result code 103 with the path to delete,
                            // which onActivityResult removes from mList.
                            startActivityForResult(intent, 103);
                        }
                    }
                });
                rv_image_or_video.setAdapter(mAdapter);
                final GridLayoutManager manager = new GridLayoutManager(this, 4);
                rv_image_or_video.setLayoutManager(manager);

            }
        } catch (Exception e) {

        }
    }

    //弹出菜单
    private void initPopWindow() {
        // Lists namelist in a 220 by 700 popup shown under the picker button; choosing a row fills
        // the plant name and closes it.
        final PopupWindow popupWindow;
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popupwindow_animal_plant, null);
        popupWindow = new PopupWindow(view, 220, 700);
        popupWindow.setContentView(contentView);
        // 设置好参数之后再show
        ListView listView = (ListView) contentView.findViewById(R.id.list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_list_item_1, namelist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((EditText) findViewById(R.id.im_planname)).setText(namelist[position]);
                popupWindow.dismiss();
                tv_lookwikipedia.setVisibility(View.VISIBLE);
            }
        });
        // Focusable so the popup takes input while it is open.
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(button);
    }


    /**
     * Uploads every local photo in the list and sends the record only if each of them succeeded.
     * Server URLs are skipped, and with no local photos the record is sent at once because both
     * counters stay 0.
     */
    private void upLoadVideo(final JSONArray mList, final int number, final JSONArray mPhotoData) {
        // Captured now so the thread sends the record built for this submit.
        final String submitData = mSubmitData;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int num = 0;
                int localNum = 0;
                int countSize;
                // Same count as combinationImg, so index i in the list matches index i in the name
                // array. Seven photos plus "addPic" (size 8, number 7) gives 7; fewer than eight
                // entries end with "addPic", so size 5 gives 4; eight photos with no placeholder
                // give 8.
                if (mList.size() == 8 && number == 7) {
                    countSize = number;
                } else if (mList.size() < 8) {
                    countSize = mList.size() - 1;
                } else {
                    countSize = mList.size();
                }
                for (int i = 0; i < countSize; i++) {
                    try {
                        String image = mList.getString(i);
                        // Anything that is not a URL is a local file path; checking "http" alone
                        // also covers "https".
                        if (!image.contains("http") && !image.contains("https")) {
                            localNum++;
                            // Uploads the local file under the name combinationImg created; a
                            // false result counts as a failed file.
                            boolean b = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName,
                                    psw, remotePath, mList.getString(i), mPhotoData.getString(i));
                            if (b) {
                                num = num + 1;
                                File file = new File(image);
                                // A successful upload is recorded in the local image table under
                                // "event" with its local path and remote name.
                                ImagesDBTools.addImageName(InvestigationMonitorPlanCollectionActivity.this, image,
                                        mPhotoData.getString(i), "event");
                                Log.d("sjhksdhjkjkh", "yes");
                            
                            } else {
                                Log.d("sjhksdhjkjkh", "no");
                            }
                        }
                    } catch (Exception e) {
                        // A failure here, including a port that does not parse, is logged and
                        // leaves num short of localNum, which stops the submit.
                        Log.e("sjhksdhjkjkh", "upload failed: " + mList.getString(i), e);
                    }
                }
                // For example, three local files with one failure give num 2 and localNum 3, so
                // the record is not sent and an upload-failed message is shown instead.
                if (num == localNum) {
                    // Posted through the handler so the submit call starts on the thread that
                    // created myHandler, during setup, rather than on this worker thread.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.sendMonitorBotany(getResources().getString(R.string.control_pictures), getIntent().getStringExtra("gridId"), getIntent().getStringExtra("montiorTaskId"), getIntent().getStringExtra("taskType"), submitData, url, myHandler, mToken);
                        }
                    });
                } else {
                    // Handled by MyHandler case -1, which shows this text as a toast.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Uses GPSService's last position and falls back to LHLocationServices only when GPSService
     * reports exactly 0 for both coordinates.
     */
    private void getLocation() {
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
        }
    }

    /**
     * Starts the gallery with only the "addPic" entry in a four-column grid. Tapping "addPic"
     * opens the photo picker (request 100) and tapping a photo opens a preview that can delete it
     * (request 103).
     */
    private void initGallery() {
        mList.add("addPic");
        mAdapter = new EventAdapter(InvestigationMonitorPlanCollectionActivity.this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent intent = new Intent(InvestigationMonitorPlanCollectionActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(InvestigationMonitorPlanCollectionActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });
        rv_image_or_video.setAdapter(mAdapter);
        final GridLayoutManager manager = new GridLayoutManager(this, 4);
        rv_image_or_video.setLayoutManager(manager);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code the child screen returns, not on the request code; the
        // scan result is handled after the switch.
        switch (resultCode) {
            case 200:
                // The picker returns its choice as one string that looks like a printed list.
                String photo = data.getStringExtra("photo");
                System.out.println(photo);
                String img_path;
                // For "[/x/a.png, /x/b.png]" the pieces are "[/x/a.png" and " /x/b.png]"; the
                // clean-up below strips the brackets and the leading space to give /x/a.png and
                // /x/b.png.
                if (photo != null & photo.contains(",")) {
                    String[] imgs = photo.split(",");
                    // All picked photos are counted up front; each is then added by the same steps
                    // used for single photos.
                    number = number + imgs.length;
                    for (int i = 0; i < imgs.length; i++) {
                        img_path = imgs[i];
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
                        // Moving the placeholder after each added photo keeps it last, and it is
                        // not re-added once eight real photos are present.
                        mList.remove("addPic");
                        mList.add(img_path);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
                    img_path = data.getStringExtra("photo");
                    number = number + 1;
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
            // Result codes 101 and 102 return a single file path under "path", added the same way
            // as a picked photo.
            case 101:
            case 102:
                String path = data.getStringExtra("path");
                mList.remove("addPic");
                mList.add(path);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number = number + 1;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            // The preview returns the deleted entry's path.
            case 103:
                String path2 = data.getStringExtra("path");
                for (int i = 0; i < mList.size(); i++) {
                    if (path2.equals(mList.get(i))) {
                        mList.remove(path2);
                    }
                }
                // Deleting from a full list of eight photos leaves seven and brings "addPic" back,
                // giving size 8 with number 7, the case that the count in combinationImg and
                // upLoadVideo treats separately.
                number = number - 1;
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
        }
        // The scanner's content must contain "id=". The text after the first "id=" is looked up,
        // and the answer arrives on myHandler as what == 2.
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String content = data.getStringExtra(DECODED_CONTENT_KEY);
                    Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);
                    if (content.indexOf("id=") != -1) {
                        String[] split = content.split("id=");
                        NetworkUtils.getNumber(getResources().getString(R.string.control_pictures), split[1], url, myHandler, mToken);
                    }else {
                        Toast.makeText(InvestigationMonitorPlanCollectionActivity.this,"不是植物号牌二维码,无法识别",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }


    /**
     * Builds the imgPath value sent with the record and appends one remote name per counted entry
     * to mPhotoLisData, in the same order as mPhotoList. Local photos get a name generated by
     * DBUtils.createRandomCharData(50) plus ".png"; server URLs keep their last path segment. Both
     * are placed under remotePath.
     */
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {
        JSONArray jsonArray = new JSONArray();
        String image = "";
        int countSize;
        // Same entry count as upLoadVideo; see there for the cases.
        if (mPhotoList.size() == 8 && number == 7) {
            countSize = number;
        } else if (mPhotoList.size() < 8) {
            countSize = mPhotoList.size() - 1;
        } else {
            countSize = mPhotoList.size();
        }
        for (int i = 0; i < countSize; i++) {
            String image_path = mPhotoList.get(i).toString();
            // Video entries get a name built from the file name, and an empty entry in
            // mPhotoLisData so later indexes stay aligned.
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                JSONObject object = new JSONObject();
                String name;
                if (!image_path.contains("http") && !image_path.contains("https")) {
                    File file = new File(mPhotoList.get(i).toString());
                    object.put("name", remotePath + "/" + file.getName());
                    name = file.getName();
                } else {
                    String imagURl = image_path;
                    int idx = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(idx + 1);
                    name = imagURl;
                    object.put("name", remotePath + "/" + imagURl);
                }
                jsonArray.add(object);
                // A size above two means two or more counted entries, which are joined with ";".
                // Otherwise at most one entry is counted and its name is the whole value.
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        image = image + remotePath + "/" + name;
                    } else {
                        image = image + ";" + remotePath + "/" + name;
                    }
                } else {
                    image = remotePath + "/" + name;
                }
                mPhotoLisData.add("");
            } else {
                String name;
                if (!image_path.contains("http") && !image_path.contains("https")) {
                    // The name is generated anew for each submit, and upLoadVideo uploads the
                    // local file under it.
                    name = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                } else {
                    String imagURl = image_path;
                    int idx = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(idx + 1);
                    name = remotePath + "/" + imagURl;
                }
                mPhotoLisData.add(name);
                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());
                JSONObject object = new JSONObject();
                object.put("name", name);
                jsonArray.add(object);
                // For [local a.jpg, server .../b.png, "addPic"] the count is 2 and the result is
                // "/spt/monitor/<generated>.png;/spt/monitor/b.png". A list holding only "addPic"
                // counts 0 and returns "".
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        image = image + name;
                    } else {
                        image = image + ";" + name;
                    }
                } else {
                    image = name;
                }
            }
        }
        return image;
    }

    /**
     * Handles messages from the scan lookup, the submit call and the upload thread on the thread
     * that created it, which is the UI thread.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // A tag lookup result is a JSON array; its first element fills the name, the
                    // tag label, height, ground diameter, abundance and plateId sent on submit.
                    JSONArray jsonArray = JSON.parseArray(msg.obj + "");
                    if (jsonArray.size() > 0) {
                        JSONObject jsonObject1 = JSON.parseObject(jsonArray.get(0) + "");
                        im_planname.setText(jsonObject1.getString("botanyName"));
                        im_glhp.setText(jsonObject1.getString("numberSele"));
                        im_height.setText(jsonObject1.getString("height"));
                        im_dj.setText(jsonObject1.getString("groundDiameter"));
                        im_cbdd.setText(jsonObject1.getString("abundance"));
                        plateId = jsonObject1.getString("plateNumber");
                    } else {
                        Toast.makeText(InvestigationMonitorPlanCollectionActivity.this, "不是植物号牌二维码,无法识别", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // A successful submit returns result code 123 with the list path under "result"
                // and closes the screen.
                case 0:
                    Toast.makeText(InvestigationMonitorPlanCollectionActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    i.putExtra("result", "/api/monitor/getMonitorBotanyList");
                    setResult(123, i);
                    finish();
                    break;
                case -1:
                    // An empty message body gets a generic server error text; otherwise the
                    // message text itself is shown.
                    if (("" + msg.obj).equals("")) {
                        Toast.makeText(InvestigationMonitorPlanCollectionActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InvestigationMonitorPlanCollectionActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case -2:
                    Toast.makeText(InvestigationMonitorPlanCollectionActivity.this, "不是植物号牌二维码,无法识别", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * The back key on a new record (type "0") asks before leaving without saving: OK closes the
     * screen and cancel keeps it. Other records close at once. Only the back key returns true;
     * other keys return false without going to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (type.equals("0")) {
                View inflate = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                final Dialog dialogWindow = ViewUtils.getDialog(this, inflate, false);
                dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView tv_warring_message = (TextView) inflate.findViewById(R.id.tv_warring_message);
                TextView tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
                TextView tv_ok = (TextView) inflate.findViewById(R.id.tv_ok);
                tv_warring_message.setText("您的信息未保存上传");
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogWindow.dismiss();
                    }
                });
                tv_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogWindow.dismiss();
                        finish();
                    }
                });
                dialogWindow.show();
            } else {
                finish();
            }
            flag = true;
        }
        return flag;
    }
}
