/*
 * Collects one plant survey record for a monitoring task and sample grid, uploads its local photos
 * by SFTP, then posts the record. initFindView wires the form, reads login and server settings,
 * and, when the intent type is "1", fills the form from a stored record through assignmentData.
 * The gallery list mList holds local paths and server URLs, with an "addPic" placeholder at the
 * end while there is room; onActivityResult edits it, and input_no counts its real items. On
 * submit, combinationImg gives each counted item a remote name in mPhotoData, upLoadVideo uploads
 * the local files on a worker thread, and MyHandler turns network replies into toasts, form values
 * or a finished result.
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

//植物调查采集界面
public class InvestigationMonitorDesertPlanCollectionActivity extends BaseActivity {
    /**
     * Link to the encyclopedia detail screen for the current plant name. A name picked from the
     * popup list shows it, and any later edit of the name field hides it.
     */
    private TextView tv_lookwikipedia;
    private RecyclerView rv_image_or_video;

    /**
     * Created in initFindView on the UI thread. It receives replies from the NetworkUtils calls
     * and the failure message from the upload thread; see MyHandler for the codes.
     */
    private MyHandler myHandler;
    /**
     * JSON array text of the record built by the submit button. upLoadVideo reads it before
     * starting its thread, so the record sent is the one built by that click.
     */
    private String mSubmitData = "";
    /**
     * Remote names index-aligned with mList, so entry i is the upload name for mList item i.
     * combinationImg only appends to it, so the submit handler replaces it with an empty array
     * first.
     */
    private JSONArray mPhotoData = new JSONArray();
    private JSONObject mData = new JSONObject();
    /**
     * Gallery items in display order: local file paths, server URLs (image server prefix plus
     * stored path), and the "addPic" placeholder, kept last while the list has fewer than 8
     * entries.
     */
    private JSONArray mList = new JSONArray();
    /**
     * Number of real items in mList. When mList holds 8 entries, this tells combinationImg and
     * upLoadVideo whether the last one is the placeholder (7 real) or a real item.
     */
    private int input_no = 0;
    //二维码
    private static final int REQUEST_CODE_SCAN = 0x0000;
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    private EventAdapter mAdapter;
    private String mToken;
    /**
     * Set once by getLocation from initFindView and sent as lon and lat. Both stay 0 when both
     * location services report 0.
     */
    private double mLongitude = 0;
    private double mLatitude = 0;
    /**
     * Plate number from the last successful QR lookup (MyHandler case 2), sent as plateNumber. It
     * stays empty until a plate is scanned.
     */
    private String plateId = "";
    private TextView im_glhp;

    /**
     * Plant type labels for plantTypeSpinner. The first two show guanmu_layout with crown and
     * chest fields; the other three show juelei_layout with the coverage field.
     */
    private List<String> l1 = new ArrayList<String>();

    private EditText im_height;
    private EditText im_dj;
    private EditText im_planname;
    private EditText im_cbdd;
    private String user_id;
    private MySpinner im_dx_sp;
    private List im_dx_sp_list;
    private EditText im_xj;
    private EditText im_gf;
    private MySpinnernew plantTypeSpinner;

    private String userId;
    private String name;
    private String url;
    /**
     * "0" for a new record, other values for a record opened from a list. initFindView overwrites
     * it from the intent, and onKeyDown asks for confirmation before leaving only when it is "0".
     */
    private String type = "0";
    /**
     * Plant names for the popup list, parsed from the plantList extra. It stays empty when that
     * extra is an empty string.
     */
    private String[] namelist = new String[0];
    /**
     * SFTP host, port, account and password read in initFindView. upLoadVideo uses them for every
     * file it uploads.
     */
    private String host;
    private String port;
    private Button button;
    private String ftpName;
    private String psw;
    private View view;


    /**
     * Remote directory; each remote path is this value, a "/" and a file name. initFindView sets
     * it to a fixed value.
     */
    private String remotePath;
    /**
     * Empty for a new record. assignmentData sets it from the loaded record, and the submit sends
     * it as id.
     */
    private String id = "";//修改的数据id

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected View getContentView() {
        View langding_ui = getLayoutInflater().inflate(R.layout.activity_investigationmonitor_plancollectiony, null);
        return langding_ui;
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // At the end of this method, this extra decides whether assignmentData loads a stored
        // record.
        type = getIntent().getStringExtra("type");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增植物调查");
        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);

        myHandler = new MyHandler();

        // Login values from the user_info preferences. The token goes with every NetworkUtils call
        // on this screen.
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", "");
        mToken = sharedPreferences.getString("token", "");
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "clientPwd");
        // This fixed path replaces the value read on the line before, so every file is uploaded
        // under this directory.
        remotePath = "/spt/monitor/";
        userId = sharedPreferences.getString("user_id", "");
        mToken = sharedPreferences.getString("token", "");
        name = sharedPreferences.getString("name", "");
        url = DefineDBTools.getUrl(this, "host");
        // plantList is a JSON array of objects with a name field, and each name becomes one popup
        // entry. For example [{"name":"A"},{"name":"B"}] gives namelist {"A","B"}.
        String plantList = getIntent().getStringExtra("plantList");

        if (!plantList.equals("")) {
            JSONArray data = JSON.parseArray(plantList);
            namelist = new String[data.size()];
            for (int i = 0; i < data.size(); i++) {
                namelist[i] = JSON.parseObject(data.getString(i)).getString("name");
            }
        }

        l1.add("乔木类");
        l1.add("灌木类");
        l1.add("蕨类");
        l1.add("苔藓类");
        l1.add("草本类");
        // Choosing a type swaps which measurement block is visible. At submit the spinner value is
        // read again to decide which of those fields carry data.
        plantTypeSpinner = (MySpinnernew) findViewById(R.id.aif5);
        plantTypeSpinner.setData(l1);
        plantTypeSpinner.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                String chek = "" + l1.get(pos);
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
            @Override
            public void onClick(View v) {
                //植物名称列表
                initPopWindow();
            }
        });
        im_planname = (EditText) findViewById(R.id.im_planname);
        im_height = (EditText) findViewById(R.id.im_height);
        im_dj = (EditText) findViewById(R.id.im_dj);
        im_cbdd = (EditText) findViewById(R.id.im_cbdd);
        im_glhp = (TextView) findViewById(R.id.im_glhp);
        //输入后维基百科取消可点击
        EditText editText = (EditText) findViewById(R.id.im_planname);
        // The watcher reads tv_lookwikipedia only when the text changes, so the field can be
        // assigned further down as long as nothing edits the name before that.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_lookwikipedia.setVisibility(View.GONE);
            }
        });

        tv_lookwikipedia = (TextView) findViewById(R.id.tv_lookwikipedia);
        tv_lookwikipedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current name as {"name": ...} to the detail screen.
                JSONObject jsonObject = new JSONObject();
                EditText editText = (EditText) findViewById(R.id.im_planname);
                jsonObject.put("name", editText.getText());
                startActivity(new Intent(InvestigationMonitorDesertPlanCollectionActivity.this, LookWikipediaDetailsActivity.class)
                        .putExtra("data", jsonObject.toJSONString()));
            }
        });

        // The scanned code comes back in onActivityResult, which looks the plate up through
        // NetworkUtils.getNumber.
        findViewById(R.id.scanBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InvestigationMonitorDesertPlanCollectionActivity.this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            }
        });

        // Submit handler. The plant name is the only field that must be filled; everything else
        // may be sent empty.
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText planname = (EditText) findViewById(R.id.im_planname);
                // The empty-string concatenation turns the field's Editable into a String, so an
                // empty field compares equal to "".
                if (("" + planname.getText()).equals("")) {
                    Toast.makeText(InvestigationMonitorDesertPlanCollectionActivity.this, "必选项不可为空", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonObject = new JSONObject();
                    EditText height = (EditText) findViewById(R.id.im_height);
                    jsonObject.put("height", "" + height.getText());
                    EditText groundd = (EditText) findViewById(R.id.im_dj);
                    jsonObject.put("groundDiameter", "" + groundd.getText());
                    EditText editTexts = (EditText) findViewById(R.id.im_planname);
                    jsonObject.put("botanyName", "" + editTexts.getText());
                    EditText abundanc = (EditText) findViewById(R.id.im_cbdd);
                    jsonObject.put("abundance", "" + abundanc.getText());
                    jsonObject.put("plateNumber", plateId);
                    jsonObject.put("lat", mLatitude);
                    jsonObject.put("lon", mLongitude);
                    jsonObject.put("montiorTaskId", getIntent().getStringExtra("montiorTaskId"));
                    jsonObject.put("sampleId", getIntent().getStringExtra("gridId"));
                    String chek = plantTypeSpinner.getvalue();
                    jsonObject.put("botanyType", chek);

                    // Tree and shrub records send crown widths and chest values with coverage
                    // empty. Every other type sends coverage with those three empty, so the server
                    // always receives all four keys.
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
                    // The terrain value comes from the im_dx_sp spinner that initMySpinner fills.
                    jsonObject.put("terrain", im_dx_sp.getvalue());
                    jsonObject.put("climate", "" + ((EditText) findViewById(R.id.im_qh)).getText());
                    jsonObject.put("botanyNum", "" + ((EditText) findViewById(R.id.im_zs)).getText());
                    jsonObject.put("montiorTaskId", getIntent().getStringExtra("montiorTaskId"));
                    jsonObject.put("sampleId", getIntent().getStringExtra("gridId"));
                    //栖息地特征
                    jsonObject.put("slopeDirection", "" + ((EditText) findViewById(R.id.slope)).getText());
                    jsonObject.put("habitat", "" + ((EditText) findViewById(R.id.habitat_type)).getText());

                    jsonObject.put("lat", mLatitude);
                    jsonObject.put("lon", mLongitude);
                    // Started empty so that combinationImg's appended names line up with mList
                    // indexes for this submit only.
                    mPhotoData = new JSONArray();
                    // imgPath is the ";"-joined list of remote paths. upLoadVideo receives the
                    // same mPhotoData, so each file is stored under the name recorded here.
                    jsonObject.put("imgPath", combinationImg(mList, input_no, mPhotoData));
                    jsonObject.put("investigatorId", user_id);
                    jsonObject.put("investigationType", "specieBo");
                    //判断是不是修改
                    jsonObject.put("id", id);

                    JSONArray jsonArray = new JSONArray();
                    jsonArray.add(jsonObject);

                    // The upload runs on its own thread, and the record is sent from it once
                    // every local file has uploaded.
                    mSubmitData = jsonArray.toJSONString();
                    // mList is first copied into a new ArrayList, so photos picked or deleted
                    // while the thread runs do not change the items it walks.
                    upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), input_no, mPhotoData);
                }
            }
        });
        // initGallery must run before assignmentData at the end, because assignmentData removes
        // the placeholder it adds and rebuilds the gallery.
        initMySpinner();
        initGallery();
        // The coordinates are read only here, so moving after the form opens does not change the
        // lat and lon that are sent.
        getLocation();

       if (type.equals("1")) {
           assignmentData();
        }
    }

    /**
     * Terrain choices. The listener is empty, so the selection is read only at submit, through
     * getvalue.
     */
    private void initMySpinner() {
        im_dx_sp = (MySpinner) findViewById(R.id.im_dx_sp);
        im_dx_sp_list = new ArrayList();
        im_dx_sp_list.add("山地");
        im_dx_sp_list.add("高原");
        im_dx_sp_list.add("平原");
        im_dx_sp_list.add("丘陵");
        im_dx_sp_list.add("盆地");
        im_dx_sp.setData(im_dx_sp_list);
        im_dx_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {

            }
        });
    }

    //如果不是新增要赋值
    private void assignmentData() {
        // Status "3" shows the record read-only: the plate list, scan and submit buttons are
        // hidden, and no add placeholder is put back. Any other status keeps submit, relabeled,
        // and it resends the record with its id.
        String status = getIntent().getStringExtra("status");
        if (status.equals("3")) {
            mTitleTV.setText("植物调查");
            findViewById(R.id.popupwindow_animal_plant).setVisibility(View.GONE);
            findViewById(R.id.scanBtn).setVisibility(View.GONE);
            findViewById(R.id.eventbt).setVisibility(View.GONE);
        } else {
            mTitleTV.setText("修改植物调查");
            Button assign = (Button) findViewById(R.id.eventbt);
            assign.setText("修改提交");
        }

        // mData holds the record as JSON with the same keys the submit writes. Any exception in
        // this block stops filling at that point and leaves the fields already set.
        String mData = getIntent().getStringExtra("mData");
        try {
            JSONObject jsonObject = JSONObject.parseObject(mData);
            findViewById(R.id.habitat_characteristics_layout).setVisibility(View.VISIBLE);
            ((EditText) findViewById(R.id.habitat_type)).setText(jsonObject.getString("habitat"));
            ((EditText) findViewById(R.id.slope)).setText(jsonObject.getString("slopeDirection"));
            ((EditText) findViewById(R.id.im_height)).setText(jsonObject.getString("height"));
            ((EditText) findViewById(R.id.im_dj)).setText(jsonObject.getString("groundDiameter"));
            ((EditText) findViewById(R.id.im_planname)).setText(jsonObject.getString("botanyName"));
            ((EditText) findViewById(R.id.im_cbdd)).setText(jsonObject.getString("abundance"));
            ((EditText) findViewById(R.id.im_cbdd)).setText(jsonObject.getString("abundance"));

            String chek = jsonObject.getString("botanyType");
            if (chek.equals("乔木类") || chek.equals("灌木类")) {
                findViewById(R.id.guanmu_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.juelei_layout).setVisibility(View.GONE);
            } else if (chek.equals("蕨类") || chek.equals("苔藓类") || chek.equals("草本类")) {
                findViewById(R.id.guanmu_layout).setVisibility(View.GONE);
                findViewById(R.id.juelei_layout).setVisibility(View.VISIBLE);

            }
            plantTypeSpinner.setSelectionbyString(chek);

            ((EditText) findViewById(R.id.crownWidthn)).setText(jsonObject.getString("crownWidthN"));
            ((EditText) findViewById(R.id.im_pjgf)).setText(jsonObject.getString("crownWidth"));
            ((EditText) findViewById(R.id.im_pjxj)).setText(jsonObject.getString("chest"));
            ((EditText) findViewById(R.id.im_pjgd)).setText(jsonObject.getString("coverage"));
            ((EditText) findViewById(R.id.weight)).setText(jsonObject.getString("weight"));
            ((EditText) findViewById(R.id.perimeter)).setText(jsonObject.getString("perimeter"));
            ((EditText) findViewById(R.id.im_hb)).setText(jsonObject.getString("altitude"));
            ((EditText) findViewById(R.id.im_dx)).setText(jsonObject.getString("terrain"));
            ((EditText) findViewById(R.id.im_qh)).setText(jsonObject.getString("climate"));
            ((EditText) findViewById(R.id.im_zs)).setText(jsonObject.getString("botanyNum"));
            ((EditText) findViewById(R.id.slope)).setText(jsonObject.getString("slopeDirection"));
            ((EditText) findViewById(R.id.habitat_type)).setText(jsonObject.getString("habitat"));

            id = jsonObject.getString("id");

            // imgPath holds ";"-separated server paths, and each gets the image server prefix. For
            // "a.png;b.png", mList becomes [prefix+"a.png", prefix+"b.png"] once initGallery's
            // placeholder is removed, input_no becomes 2, and the placeholder is appended again
            // when the record is editable.
            String imgPath = jsonObject.getString("imgPath");
            if (!imgPath.equals("")) {
                mList.remove("addPic");
                String img[] = imgPath.split(";");
                for (int i = 0; i < img.length; i++) {
                    mList.add("" + getResources().getString(R.string.web_head_image_server_url) + img[i]);
                }
                input_no = mList.size();
                if (!status.equals("3")) {
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                }
                // Builds a new adapter around the refilled list with the same click rules as
                // initGallery. The placeholder opens the picker; any other item opens a preview
                // that can delete it.
                mAdapter = new EventAdapter(this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {
                            Intent intent = new Intent(InvestigationMonitorDesertPlanCollectionActivity.this, SelectPhotoActivity.class);
                            // mList.size() - 1 is the number of real items, because the
                            // placeholder is always last when it is shown.
                            intent.putExtra("photoNumber", mList.size() - 1);
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else {
                            Intent intent = new Intent(InvestigationMonitorDesertPlanCollectionActivity.this, PreviewActivity.class);
                            intent.putExtra("url", mList.get(position).toString());
                            intent.putExtra("isDelete", 1);
                            startActivityForResult(intent, 103);
                        }
                    }
                });

                rv_image_or_video.setAdapter(mAdapter);
                GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
                rv_image_or_video.setLayoutManager(layoutManager);
            }
        } catch (Exception e) {

        }

    }

    //初始化浮动窗口
    private void initPopWindow() {
        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        View pop = layoutInflater.inflate(R.layout.popupwindow_animal_plant, null);
        // The popup holds a list of namelist and drops below the plant list button.
        final PopupWindow popupWindow = new PopupWindow(view, 220, 700);
        popupWindow.setContentView(pop);

        ListView listView = (ListView) pop.findViewById(R.id.list);
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, namelist);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditText editText = (EditText) findViewById(R.id.im_planname);
                // setText fires the name watcher, which hides the link, so the link is shown again
                // after that call. A name picked from the list keeps the link visible, while a
                // typed name hides it.
                editText.setText(namelist[position]);
                popupWindow.dismiss();
                tv_lookwikipedia.setVisibility(View.VISIBLE);
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(button);


    }

    /**
     * Uploads every counted item that is not already a server URL, using mPhotoData.getString(i)
     * as the remote name for mList item i. A success is recorded in the local image table. A
     * failure is logged, and an exception is logged for that item while the rest still upload;
     * the record is sent only when every local item has uploaded.
     */
    private void upLoadVideo(final JSONArray mList, final int input_no, final JSONArray mPhotoData) {
        // Read on the calling thread before the worker starts, so a later submit cannot change
        // what this upload sends.
        final String submitData = mSubmitData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int dataNumber = 0;
                int localNum = 0;
                int e;
                // Same item count as combinationImg. Eight entries with 7 real items means the
                // last one is the placeholder; fewer than 8 entries means the last one is the
                // placeholder; otherwise all 8 are real. For example [a, b, addPic] gives 2.
                if (mList.size() == 8 && input_no == 7) {
                    e = 7;
                } else if (mList.size() < 8) {
                    e = mList.size() - 1;
                } else {
                    e = mList.size();
                }
                for (int i = 0; i < e; i++) {
                    try {
                        // Items containing "http" are server copies that already exist, so only
                        // local paths are uploaded and counted in localNum.
                        if (!mList.getString(i).contains("http") && !mList.getString(i).contains("https")) {
                            String imgurl = mList.getString(i);
                            // Counted before connecting, so an exception during the upload leaves
                            // localNum ahead of dataNumber and stops the record from being sent.
                            localNum++;
                            boolean isSuccess = SftpUtils.connectSFTP(host,
                                    Integer.valueOf(port),
                                    ftpName,
                                    psw,
                                    remotePath,
                                    mList.getString(i),
                                    mPhotoData.getString(i));
                            if (isSuccess) {
                                dataNumber++;
                                File file = new File(imgurl);
                                // Records the local path and the remote name in the image table
                                // under the "event" category.
                                ImagesDBTools.addImageName(InvestigationMonitorDesertPlanCollectionActivity.this, imgurl, mPhotoData.getString(i), "event");
                                Log.d("sjhksdhjkjkh", "yes");
                            } else {
                                Log.d("sjhksdhjkjkh", "no");
                            }
                        }
                    } catch (Exception e1) {
                        Log.e("sjhksdhjkjkh", "upload failed: " + mList.getString(i), e1);
                    }
                }
                // Equal counts mean every local file uploaded. With no local items both counts are
                // 0 and the record is sent at once. The send is posted to myHandler so it runs on
                // the UI thread, and its reply comes back to the same handler.
                if (dataNumber == localNum) {
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.sendMonitorDesert(getResources().getString(R.string.control_pictures), getIntent().getStringExtra("gridId"), getIntent().getStringExtra("montiorTaskId"), getIntent().getStringExtra("taskType"), submitData, url, myHandler, mToken);
                        }
                    });
                } else {
                    // Message -1 carrying text makes MyHandler show that text as a toast.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Uses the GPSService coordinates and falls back to LHLocationServices only when both GPS
     * values are exactly 0.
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
     * Starts the gallery with only the placeholder, shown four cells per row. The placeholder
     * opens the photo picker with the current real count and a limit of 8; other items open a
     * preview that can delete them.
     */
    private void initGallery() {
        mList.add("addPic");
        mAdapter = new EventAdapter(this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent intent = new Intent(InvestigationMonitorDesertPlanCollectionActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(InvestigationMonitorDesertPlanCollectionActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });

        rv_image_or_video.setAdapter(mAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        rv_image_or_video.setLayoutManager(layoutManager);
    }

    /**
     * The switch is on resultCode, which the photo screens set: 101 and 102 return one path, 103
     * returns a path deleted in PreviewActivity, and 200 returns a picker selection. The scan case
     * below checks requestCode together with RESULT_OK instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String img_path1 = "";
        switch (resultCode) {
            case 101:
            case 102:
                img_path1 = data.getStringExtra("path");
                // The placeholder is removed first so the new item goes before it, then added back
                // while there is room. At 7 real items the new one makes 8 and the placeholder is
                // not added back.
                mList.remove("addPic");
                mList.add(img_path1);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                input_no++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();

                break;

            case 103:
                img_path1 = data.getStringExtra("path");
                // Removes every entry equal to the returned path, while input_no drops by one per
                // call. The placeholder is then moved back to the end.
                for (int i = 0; i < mList.size(); i++) {
                    if (img_path1.equals(mList.get(i))) {
                        mList.remove(img_path1);
                    }
                }
                input_no--;
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;

            case 200:

                String img_path = data.getStringExtra("photo");
                System.out.println(img_path);
                // The selector returns a list-like string, and a comma means several paths.
                // Brackets and surrounding spaces are stripped from each one, so
                // "[/a.png, /b.png]" gives "/a.png" and "/b.png".
                if (img_path != null & img_path.contains(",")) {
                    // input_no grows by the number of comma-separated pieces. Each cleaned piece
                    // is inserted before the placeholder, which is added back after each piece
                    // while mList has fewer than 8 entries.
                    String img[] = img_path.split(",");
                    input_no += img.length;
                    for (int i = 0; i < img.length; i++) {
                        String url = img[i];
                        if (url.contains("/ /")) {
                            url = url.replace("/ /", "/");
                        }
                        if (url.contains(" ")) {
                            url = url.trim();
                        }
                        if (url.contains("/ ")) {
                            url = url.replace("/ ", "");
                        }
                        if (url.contains("[")) {
                            url = url.replace("[", "");
                        }
                        if (url.contains("]")) {
                            url = url.replace("]", "");
                        }
                        mList.remove("addPic");
                        mList.add(url);

                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
                    // Single selection: only the brackets are stripped, so "[/a.png]" becomes
                    // "/a.png".
                    String photo_url = data.getStringExtra("photo");
                    input_no++;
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

                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;


        }
        // 扫描二维码/条码回传
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String number = data.getStringExtra(DECODED_CONTENT_KEY);
                Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);
                // Codes containing "@conference." are rejected here. Any other code is looked up,
                // and the reply arrives in MyHandler.
                if (number.indexOf("@conference.") != -1) {
                    Toast.makeText(this, "不是植物号牌二维码,无法识别", Toast.LENGTH_SHORT).show();
                } else {
                    // replaceAll removes every "NumberID=" in the code, so "NumberID=123" is
                    // looked up as "123".
                    String NumberID = number.replaceAll("NumberID=", "");
                    NetworkUtils.getNumber(getResources().getString(R.string.control_pictures), NumberID, url, myHandler, mToken);
                }
            }
        }


    }

    /**
     * Message codes: -2, and case 2 with an empty result, show the not-a-plate toast; -1 shows obj
     * as error text, or a default text when obj is ""; 0 ends the screen; 2 carries a plate lookup
     * result as JSON array text.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -2:
                    Toast.makeText(InvestigationMonitorDesertPlanCollectionActivity.this, "不是植物号牌二维码,无法识别", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    if (("" + msg.obj).equals("")) {
                        Toast.makeText(InvestigationMonitorDesertPlanCollectionActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InvestigationMonitorDesertPlanCollectionActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();

                    }
                    break;
                case 0:
                    Toast.makeText(InvestigationMonitorDesertPlanCollectionActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    // The caller receives result code 123, with the list endpoint path as the
                    // result extra.
                    Intent i = new Intent();
                    i.putExtra("result", "/api/monitor/getMonitorDesertList");
                    setResult(123, i);
                    finish();
                    break;
                case 2:
                    // Only the first record of the lookup fills the form. Its plateNumber becomes
                    // plateId, so the next submit links the survey to that plate.
                    JSONArray data = JSON.parseArray("" + msg.obj);
                    if (data.size() > 0) {
                        JSONObject jsonObject = JSON.parseObject("" + data.get(0));
                        im_planname.setText(jsonObject.getString("botanyName"));

                        im_glhp.setText(jsonObject.getString("numberSele"));
                        im_height.setText(jsonObject.getString("height"));
                        im_dj.setText(jsonObject.getString("groundDiameter"));
                        im_cbdd.setText(jsonObject.getString("abundance"));

                        plateId = jsonObject.getString("plateNumber");
                        //添加栖息地
                        ((EditText) findViewById(R.id.slope)).setText(jsonObject.getString("slopeDirection"));
                        ((EditText) findViewById(R.id.habitat_type)).setText(jsonObject.getString("habitat"));

                    } else {
                        Toast.makeText(InvestigationMonitorDesertPlanCollectionActivity.this, "不是植物号牌二维码,无法识别", Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    }

    private String combinationImg(JSONArray mList, int input_no, JSONArray mPhotoData) {
        JSONArray imgData = new JSONArray();
        String img_name = "";
        int n;
        // Same rule as upLoadVideo: 8 entries with 7 real items, or fewer than 8 entries, means
        // the trailing placeholder is left out.
        if (mList.size() == 8 && input_no == 7) {
            n = input_no;
        } else if (mList.size() < 8) {
            n = mList.size() - 1;
        } else {
            n = mList.size();
        }
        for (int i = 0; i < n; i++) {
            String item = mList.get(i).toString();
            if (mList.get(i).toString().contains(".mp4")) {
                JSONObject img = new JSONObject();
                String imgname;
                if (item.contains("http") || item.contains("https")) {
                    String videoUrl = item;
                    int j = videoUrl.lastIndexOf("/");
                    imgname = videoUrl.substring(j + 1);
                    img.put("name", remotePath + "/" + imgname);
                } else {
                    File file = new File(mList.get(i).toString());
                    img.put("name", remotePath + "/" + file.getName());
                    imgname = file.getName();
                }
                imgData.add(img);
                // With more than two entries the names are joined with ";" and the first has no
                // separator. With two or fewer entries at most one item is counted, so a plain
                // assignment gives the same single name.
                if (mList.size() > 2) {
                    if (i == 0) {
                        img_name += remotePath + "/" + imgname;
                    } else {
                        img_name += ";" + remotePath + "/" + imgname;
                    }
                } else {
                    img_name = remotePath + "/" + imgname;

                }
                // The "" entry keeps mPhotoData positions aligned with mList for the items after
                // the video.
                mPhotoData.add("");
            } else {
                String img_path;
                if (item.contains("http") || item.contains("https")) {
                    String f = item;
                    int j = f.lastIndexOf("/");
                    String img_name1 = f.substring(j + 1);
                    img_path = remotePath + "/" + img_name1;
                } else {
                    // A new random name is made on each call, so submitting again uploads the same
                    // local file under a new name.
                    img_path = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";

                }

                mPhotoData.add(img_path);
                Log.e("mPhotoLisData1", mPhotoData.toJSONString());
                JSONObject img = new JSONObject();
                img.put("name", img_path);
                imgData.add(img);
                if (mList.size() > 2) {
                    if (i == 0) {
                        img_name += img_path;
                    } else {
                        img_name += ";" + img_path;
                    }

                } else {
                    img_name = img_path;

                }
            }
        }
        return img_name;
    }

    /**
     * On a new record (type "0"), the back key opens a dialog where OK finishes the screen and
     * cancel keeps it open; other types finish at once. Returning true consumes the back event so
     * the default handling does not also run; other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOnkeyDown = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (type.equals("0")) {
                    //通过LayoutInflater来加载一个xml的布局文件作为一个View对象
                    final View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                    //初始化一个自定义的Dialog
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
                            finish();
                        }
                    });
                    dialogWindow.show();
                } else {
                    finish();
                }
                isOnkeyDown = true;
            }
        }
        return isOnkeyDown;
    }
}
