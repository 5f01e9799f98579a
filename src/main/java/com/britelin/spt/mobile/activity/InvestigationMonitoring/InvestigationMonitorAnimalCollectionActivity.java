/*
 * Collects one animal survey record on screen, either new or loaded from an existing record, and
 * submits it after uploading its local photos over SFTP. initFindView reads stored credentials and
 * settings, then calls initView to build the species picker, spinners, submit button and photo
 * grid. It then fills the form from an existing record or from the current location. The fields
 * mList, number and mPhotoData share the photo grid, its photo count and the remote names built at
 * submit time, and onActivityResult keeps them in step as photos are added or removed. On submit,
 * combinationImg assigns remote names and upLoadVideo uploads the local files on a worker thread,
 * then passes the survey to NetworkUtils with MyHandler, which shows the outcome.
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

public class InvestigationMonitorAnimalCollectionActivity extends BaseActivity {
    private TextView tv_lookwikipedia;
    private EventAdapter mAdapter;
    private RecyclerView rv_image_or_video;
    /**
     * Remote file names for the photos, rebuilt on each submit. Index i holds the name for mList
     * index i, and "" for a video.
     */
    private JSONArray mPhotoData = new JSONArray();
    private JSONObject mData = new JSONObject();
    /**
     * Grid entries are local file paths or server URLs, followed by the "addPic" tile whenever
     * fewer than 8 entries are present. EventAdapter is handed this same array.
     */
    private JSONArray mList = new JSONArray();
    /**
     * Count of real photos in mList, kept apart from mList.size() because the tile may or may not
     * be present. combinationImg and upLoadVideo use it to recognise a grid of 7 photos plus the
     * tile.
     */
    private int number = 0;
    private View view;
    /**
     * Coordinates copied from the location services by getLocation. They stay 0 until that runs.
     */
    private double mLongitude = 0;
    private double mLatitude = 0;
    private MyHandler myHandler;
    /**
     * JSON array text of the record being submitted. The submit click sets it just before calling
     * upLoadVideo, which reads it.
     */
    private String mSubmitData = "";
    private Button button;
    private MySpinner habitatcharacteristics_sp;
    private List habitatcharacteristics_list;
    private MySpinner habitatcharacteristics_sp1;
    private List habitatcharacteristics_list1;
    /**
     * "1" shows an existing record passed in the intent, and "0" makes the back key ask for
     * confirmation. initFindView replaces this default with the intent extra.
     */
    private String type = "0";
    /**
     * id stays "" for a new record and is taken from the loaded record otherwise. It is sent back
     * with the submission.
     */
    private String user_id,id="";
    /**
     * SFTP connection settings and the API host. upLoadVideo uses the SFTP values per file, and
     * url is the host passed to sendMonitorSurvey.
     */
    private String host, port, ftpName, psw, remotePath, url;
    /**
     * Species names offered by the picker popup. The array stays empty when the intent supplies no
     * list.
     */
    private String[] namelist = new String[0];
    private String name, userId, mToken;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        // The root view is also kept in the field for initPopWindow.
        view = getLayoutInflater().inflate(R.layout.activity_investigationmonitor_animalcollectiony, null);
        return view;
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        type = getIntent().getStringExtra("type");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增动物调查");
        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        // Created here on the main thread, so its messages and posted runnables run there.
        // upLoadVideo relies on this to start the network request and show toasts from its worker
        // thread.
        myHandler = new InvestigationMonitorAnimalCollectionActivity.MyHandler();
        // Credentials come from the "user_info" preferences, and a missing key yields "".
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", "");
        mToken=sharedPreferences.getString("token","");
        // SFTP settings are looked up by key through DefineDBTools. port stays a string until
        // upLoadVideo parses it.
        host = DefineDBTools.getFTPUrl(InvestigationMonitorAnimalCollectionActivity.this, "ip");
        port = DefineDBTools.getFTPUrl(InvestigationMonitorAnimalCollectionActivity.this, "port");
        ftpName = DefineDBTools.getFTPUrl(InvestigationMonitorAnimalCollectionActivity.this, "clientName");
        psw = DefineDBTools.getFTPUrl(InvestigationMonitorAnimalCollectionActivity.this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(InvestigationMonitorAnimalCollectionActivity.this, "clientPwd");
        // remotePath ends up as the fixed folder "/spt/monitor/", which combinationImg prefixes to
        // every remote name.
        remotePath = "/spt/monitor/";
        userId = sharedPreferences.getString("user_id", "");
        mToken = sharedPreferences.getString("token", "");
        name = sharedPreferences.getString("name", "");
        url = DefineDBTools.getUrl(InvestigationMonitorAnimalCollectionActivity.this, "host");
        // initView must run before the branch below. It adds the "addPic" tile that assignmentData
        // removes and replaces, and its getLocation call sets the coordinates shown for a new
        // record.
        initView();

        // A new record shows six decimal places, so 116.4 appears as "116.400000". Before any fix
        // both fields read "0.000000".
        if (type.equals("1")){
            assignmentData();
        }else {
            ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
            ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
        }

        // Both refresh buttons behave the same way: they reread the location services and
        // overwrite any coordinates typed in.
        findViewById(R.id.update1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
                ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
                ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
                // getLocation reads the current static values without waiting, so this toast
                // appears even when both values are still 0.
                Toast.makeText(InvestigationMonitorAnimalCollectionActivity.this, "位置已更新", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.update2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
                ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
                ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
                Toast.makeText(InvestigationMonitorAnimalCollectionActivity.this, "位置已更新", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Fills the form from the "mData" JSON extra. Status "0" makes the record read-only by hiding
     * the picker and submit buttons, and any other status allows changes. An exception at any
     * point stops the filling and is discarded, leaving the form as far as it got.
     */
    private void assignmentData(){
        String mData=getIntent().getStringExtra("mData");
        try {
            JSONObject jsonObject=JSONObject.parseObject(mData);
            String status=jsonObject.getString("status");
            if (status.equals("0")){
                mTitleTV.setText("动物调查");
                findViewById(R.id.popupwindow_animal_plant).setVisibility(View.GONE);
                findViewById(R.id.eventbt).setVisibility(View.GONE);

            }else {
                // In edit mode the submit button is relabelled but sends through the same click
                // handler, with id set below.
                mTitleTV.setText("修改动物调查");
                ((Button)findViewById(R.id.eventbt)).setText("修改提交");
            }
            ((EditText) findViewById(R.id.speciesName)).setText(jsonObject.getString("animalName"));
            ((EditText) findViewById(R.id.livingnum)).setText(jsonObject.getString("speciesNumber"));
            ((EditText) findViewById(R.id.deathnum)).setText(jsonObject.getString("habitasSeason"));
            ((EditText) findViewById(R.id.a3)).setText(jsonObject.getString("behavior"));
            ((EditText) findViewById(R.id.lat)).setText(jsonObject.getString("lat"));
            ((EditText) findViewById(R.id.lon)).setText(jsonObject.getString("lon"));
            // id is kept so the submit sends it back. The fields above are written back under the
            // same keys: deathnum as habitasSeason and a3 as behavior.
            id=jsonObject.getString("id");

            String imgPath = jsonObject.getString("imgPath");
            // imgPath holds ";"-separated server paths, and each becomes a grid entry prefixed
            // with the web_head_image_server_url string. For example, "a.png;b.png" gives two
            // entries plus the tile.
            if (!imgPath.equals("")) {
                // Drops the tile initGallery added, so the server photos come first and the tile,
                // if any, ends up last.
                mList.remove("addPic");
                String[] a = imgPath.split(";");
                for (int i = 0; i < a.length; i++) {
                    mList.add(getResources().getString(R.string.web_head_image_server_url) + a[i]);
                }
                // number counts only the server photos and is taken before the tile is added back.
                number = mList.size();
                // Status "3" shows the photos without the add tile, so no more can be chosen from
                // the grid.
                if (!status.equals("3")) {
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                }
                // Replaces the adapter from initGallery with one that has the same click logic.
                mAdapter = new EventAdapter(InvestigationMonitorAnimalCollectionActivity.this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View v, int p) {
                        // onActivityResult handles the replies by resultCode, not by the request
                        // codes 100 and 103 set here. photoNumber is the entry count minus one,
                        // taken as the tile.
                        if (mList.get(p).equals("addPic")) {
                            Intent itnt = new Intent(InvestigationMonitorAnimalCollectionActivity.this, SelectPhotoActivity.class);
                            itnt.putExtra("photoNumber", mList.size() - 1);   //当前图片数量
                            itnt.putExtra("maxPhoto", 8);    //最多选择图片
                            startActivityForResult(itnt, 100);
                        } else {
                            Intent itnt = new Intent(InvestigationMonitorAnimalCollectionActivity.this, PreviewActivity.class);
                            itnt.putExtra("url", mList.get(p).toString());
                            itnt.putExtra("isDelete", 1);    //  是不是能够删除图片  1:能删除
                            startActivityForResult(itnt, 103);
                        }
                    }
                });
                rv_image_or_video.setAdapter(mAdapter);
                GridLayoutManager linearLayoutManager = new GridLayoutManager(InvestigationMonitorAnimalCollectionActivity.this, 4);    //设置一行显示4个图标
                rv_image_or_video.setLayoutManager(linearLayoutManager);
            } else {
                // A read-only record with no photos hides the photo section entirely.
                if (status.equals("0")) {
                    findViewById(R.id.picture_layout).setVisibility(View.GONE);
                    findViewById(R.id.rv_image_or_video).setVisibility(View.GONE);
                }
            }
        }catch (Exception e){

        }
    }
    /**
     * Wires the species picker, two fixed-choice spinners, the reference link, the submit button
     * and the photo grid, and ends by reading the location.
     */
    private void initView(){
        // "animalList" is a JSON array of objects whose "name" fields feed the picker. A value of
        // "" leaves namelist empty, so the popup shows no rows.
        String animalList =getIntent().getStringExtra("animalList");
        if (!animalList.equals("")){
            JSONArray jsonObject= JSON.parseArray(animalList);
            namelist=new String[jsonObject.size()];
            for (int i=0;i<jsonObject.size();i++){
                // Each element is reparsed from its string form to read "name". For example,
                // [{"name":"x"},{"name":"y"}] gives namelist {"x","y"}.
                namelist[i]=JSON.parseObject(jsonObject.getString(i)).getString("name");
            }
        }


        button = (Button) findViewById(R.id.popupwindow_animal_plant);
        button.setOnClickListener(new View.OnClickListener() {
             @Override
           public void onClick(View v) {
               initPopWindow();
           }
        });
        // The first spinner gets eight fixed options and the second gets three, both set through
        // MySpinner.setData.
        habitatcharacteristics_sp = (MySpinner) findViewById(R.id.habitatcharacteristics_sp);
        habitatcharacteristics_list = new ArrayList<>();
        habitatcharacteristics_list.add("取食");
        habitatcharacteristics_list.add("饮水");
        habitatcharacteristics_list.add("行走");
        habitatcharacteristics_list.add("站立");
        habitatcharacteristics_list.add("攻击");
        habitatcharacteristics_list.add("躲避");
        habitatcharacteristics_list.add("休息");
        habitatcharacteristics_list.add("未知");
        habitatcharacteristics_sp.setData(habitatcharacteristics_list);
        habitatcharacteristics_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
            }
        });
        habitatcharacteristics_sp1 = (MySpinner) findViewById(R.id.habitatcharacteristics_sp1);
        habitatcharacteristics_list1 = new ArrayList<>();
        habitatcharacteristics_list1.add("雌");
        habitatcharacteristics_list1.add("雄");
        habitatcharacteristics_list1.add("其它");

        habitatcharacteristics_sp1.setData(habitatcharacteristics_list1);
        habitatcharacteristics_sp1.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
            }
        });
        ((EditText) findViewById(R.id.speciesName)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Any edit, whether typed or picked, hides the reference link. initPopWindow shows it
            // again after setting the text.
            @Override
            public void afterTextChanged(Editable editable) {
                tv_lookwikipedia.setVisibility(View.GONE);
            }
        });
        // Assigned after the watcher is attached, which is fine because the watcher only runs on a
        // later text change, by which time this field is set.
        tv_lookwikipedia = (TextView) findViewById(R.id.tv_lookwikipedia);
        tv_lookwikipedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the species name as {"name": ...} text in the "data" extra for the
                // reference screen.
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("name",((EditText) findViewById(R.id.speciesName)).getText());
                startActivity(new Intent(InvestigationMonitorAnimalCollectionActivity.this, LookWikipediaDetailsActivity.class).putExtra("data",jsonObject.toJSONString()));
            }
        });
        // Submit needs a species name and a living count, and every other field may be empty.
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Prefixing "" turns the Editable into its String text, so an empty field compares
                // equal to "".
                String animalName=""+((EditText) findViewById(R.id.speciesName)).getText();
                String livingnum=""+((EditText) findViewById(R.id.livingnum)).getText();
                if (!animalName.equals("")&&!livingnum.equals("")){
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("animalName",""+((EditText) findViewById(R.id.speciesName)).getText());
                    jsonObject.put("speciesNumber",""+((EditText) findViewById(R.id.livingnum)).getText());
                    jsonObject.put("behavior",""+((EditText) findViewById(R.id.a3)).getText());
                    jsonObject.put("habitasSeason",""+((EditText) findViewById(R.id.deathnum)).getText());
                    jsonObject.put("lat",((EditText) findViewById(R.id.lat)).getText());
                    jsonObject.put("lon",((EditText) findViewById(R.id.lon)).getText());
                    // mPhotoData is cleared before combinationImg refills it, so its indices line
                    // up with mList for this submission only.
                    mPhotoData = new JSONArray();
                    jsonObject.put("imgPath",combinationImg(mList, number, mPhotoData));

                    // investigatorId comes from preferences, and every record from this screen
                    // carries the fixed type "species".
                    jsonObject.put("investigatorId",user_id);
                    jsonObject.put("investigationType","species");
                    jsonObject.put("id",id);

                    // The record is wrapped in a one-element array before being turned into text.
                    JSONArray array = new JSONArray();
                    array.add(jsonObject);
                    // The upload runs on its own thread, and the survey is sent from it once
                    // every local file has uploaded.
                    mSubmitData = array.toJSONString();
                    // upLoadVideo gets a copy of mList, so photos added or removed while the
                    // upload thread runs don't change what it walks.
                    upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);
                }else {
                    Toast.makeText(InvestigationMonitorAnimalCollectionActivity.this,"请填写名称和活体数量!",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // initGallery adds the "addPic" tile and the first adapter, and getLocation fills
        // mLongitude and mLatitude for initFindView to show.
        initGallery();
        getLocation();
    }

    /**
     * Shows namelist in a 200 by 700 pixel popup anchored under the species button.
     */
    private void initPopWindow() {
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popupwindow_animal_plant, null);
        final PopupWindow popupWindow = new PopupWindow(view, 200, 700);
        popupWindow.setContentView(contentView);

        ListView listView = (ListView) contentView.findViewById(R.id.list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(InvestigationMonitorAnimalCollectionActivity.this,
                android.R.layout.simple_list_item_1, namelist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((EditText) findViewById(R.id.speciesName)).setText(namelist[position]);
                popupWindow.dismiss();
                // Visibility is set after setText because setText fires the watcher, which hides
                // the link. Showing it afterwards keeps it visible for a picked name.
                tv_lookwikipedia.setVisibility(View.VISIBLE);
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(button);
    }
    /**
     * Runs on a new thread and uploads each local grid entry over SFTP under the name at the same
     * index in mPhotoData. Only if every local upload succeeded does it post the survey request to
     * the main thread through myHandler; otherwise it sends message -1 with an error text. Entries
     * containing "http" are treated as already on the server and skipped. With no local entries
     * both counters stay 0, so the survey is sent at once.
     */
    private void upLoadVideo(JSONArray mList,int number,JSONArray mPhotoData){
        // Captured here so that a later submit click changing mSubmitData can't alter the text
        // this thread sends.
        final String submitData = mSubmitData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum=0;
                int localNum=0;
                int size;
                // Uses the same real-item count as combinationImg, so index i here meets the name
                // combinationImg stored at i.
                if (mList.size() == 8 && number == 7) {
                    size = 7;
                } else if (mList.size() < 8 && mList.contains("addPic")) {
                    size = mList.size() - 1;
                } else {
                    size = mList.size();
                }
                for (int i = 0; i < size; i++) {
                    try {
                        String url = mList.getString(i);
                        // contains("http") also matches "https" URLs, so both count as remote.
                        if (url.contains("http") || url.contains("https")) {

                        } else {
                            // Integer.valueOf throws on a non-numeric port. The catch below logs
                            // it for this item, later items are still tried, and the survey is
                            // then not sent.
                            localNum++;
                            // The port string is parsed for each item, and every local entry makes
                            // its own SFTP connection call.
                            boolean isUploadSuccess = SftpUtils.connectSFTP(host
                                    , Integer.valueOf(port)
                                    , ftpName
                                    , psw
                                    , remotePath
                                    , mList.getString(i)
                                    , mPhotoData.getString(i));
                            if (isUploadSuccess) {
                                successNum++;
                                // Uploaded images, but not .mp4 videos, are recorded through
                                // ImagesDBTools under "event" with their local and remote names.
                                if (!url.contains(".mp4")) {
                                    File deleteFile = new File(url);
                                    ImagesDBTools.addImageName(InvestigationMonitorAnimalCollectionActivity.this, url, mPhotoData.getString(i), "event");
                                }
                                Log.d("sjhksdhjkjkh","yes");
                            }else {
                                Log.d("sjhksdhjkjkh","no");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("sjhksdhjkjkh", "upload failed: " + mList.getString(i), e);
                    }
                }
                // For example, three local photos with two uploaded give localNum 3 and successNum
                // 2, so message -1 is sent instead of the survey.
                if (successNum == localNum) {
                    // post runs the request on the main thread. Here url is the API host field,
                    // because the loop's local url is out of scope. Grid id, task id and task type
                    // come from the intent extras.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.sendMonitorSurvey(
                                    getResources().getString(R.string.control_pictures)
                                    , getIntent().getStringExtra("gridId")
                                    , getIntent().getStringExtra("montiorTaskId")
                                    , getIntent().getStringExtra("taskType")
                                    , submitData
                                    , url, myHandler, mToken);
                        }
                    });
                } else {
                    // The message carries the text as obj, and handleMessage's -1 case shows it.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }


    /**
     * Prefers the GPS service values and falls back to the other location service only when both
     * GPS values are exactly 0. The static fields are read as they are at the moment of the call.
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
     * Starts the grid with only the "addPic" tile, four tiles per row.
     */
    private void initGallery() {
        mList.add("addPic");

        mAdapter = new EventAdapter(InvestigationMonitorAnimalCollectionActivity.this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View v, int p) {
                if (mList.get(p).equals("addPic")) {
                    Intent itnt = new Intent(InvestigationMonitorAnimalCollectionActivity.this, SelectPhotoActivity.class);
                    itnt.putExtra("photoNumber", mList.size() - 1);   //当前图片数量
                    itnt.putExtra("maxPhoto", 8);    //最多选择图片
                    startActivityForResult(itnt, 100);
                } else {
                    Intent itnt = new Intent(InvestigationMonitorAnimalCollectionActivity.this, PreviewActivity.class);
                    itnt.putExtra("url", mList.get(p).toString());
                    itnt.putExtra("isDelete", 1);    //  是不是能够删除图片  1:能删除
                    startActivityForResult(itnt, 103);
                }
            }
        });
        rv_image_or_video.setAdapter(mAdapter);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(InvestigationMonitorAnimalCollectionActivity.this, 4);    //设置一行显示4个图标
        rv_image_or_video.setLayoutManager(linearLayoutManager);

    }
    /**
     * 组装图片和视频
     */

    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {
        JSONArray eventPics = new JSONArray();
        String pics = "";
        int size;
        // mList keeps a trailing "addPic" tile only while it holds fewer than 8 entries. So the
        // real item count is size - 1 below 8 with the tile present, 7 when the eighth slot is that tile (number == 7),
        // and 8 when every slot is a photo. Example: [p1, p2, addPic] gives size 2.
        if (mPhotoList.size() == 8 && number == 7) {
            size = number;
        } else if (mPhotoList.size() < 8 && mPhotoList.contains("addPic")) {
            size = mPhotoList.size() - 1;
        } else {
            size = mPhotoList.size();
        }
        for (int i = 0; i < size; i++) {
            String url = mPhotoList.get(i).toString();
            if (mPhotoList.get(i).toString().contains(".mp4")) {   //视频，需要上传,所以返回文件名
                JSONObject pic=new JSONObject();
                // A video already on the server keeps the segment after its last "/", while a
                // local video keeps its file name.
                if (url.contains("http") || url.contains("https")) {
                    String imagURl = url;
                    int a = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(a + 1);
                    url = imagURl;
                    pic.put("name", remotePath + "/" + imagURl);
                } else {
                    File file = new File(mPhotoList.get(i).toString());  //视频，需要上传
                    pic.put("name", remotePath + "/" + file.getName());
                    url = file.getName();
                }
                eventPics.add(pic);
                // With size 1 the string is this single path. With a larger size, ";" goes before
                // every path except the first. The two branches after this one assign the same
                // value.
                if (size > 1) {
                    if (i == 0) {
                        pics = pics + remotePath + "/" + url;
                    } else {
                        pics = pics + ";" + remotePath + "/" + url;
                    }
                } else if (mPhotoList.size() >= 1) {
                    pics = remotePath + "/" + url;
                } else {
                    pics = remotePath + "/" + url;
                }
                // Videos get "" here, keeping mPhotoLisData at one entry per item.
                mPhotoLisData.add("");
            } else {
                String newImage;
                if (url.contains("http") || url.contains("https")) {
                    String imagURl = url;
                    int a = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(a + 1);
                    newImage =remotePath + "/" + imagURl;
                } else {
                    // A new random name is made on each call, so submitting twice gives a local
                    // image a different remote name each time.
                    newImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                }
                // Stored at index i so that upLoadVideo uploads mList item i under this name.
                mPhotoLisData.add(newImage);
                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());
                JSONObject pic=new JSONObject();
                pic.put("name",newImage);
                eventPics.add(pic);
                if (size > 1) {
                    if (i == 0) {
                        pics = pics + newImage;
                    } else {
                        pics = pics + ";" + newImage;
                    }
                } else if (mPhotoList.size() >= 1) {
                    pics = newImage;
                } else {
                    pics = newImage;
                }
            }
        }
        return pics;
    }

    /**
     * Dispatches on resultCode, not requestCode: 101 and 102 add one captured file, 103 removes a
     * deleted one, and 200 adds selector results. Each case removes the "addPic" tile, changes the
     * list, re-adds the tile if fewer than 8 entries remain, and hands the list to the adapter to
     * redraw.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photo_url;
        switch (resultCode) {
            case 101:          //  拍摄一个图片或者视频
            case 102:
                photo_url = data.getStringExtra("path");
                // Removing the tile first keeps it last after the new path is added. With 7
                // photos, the new one fills the eighth slot and no tile comes back.
                mList.remove("addPic");
                mList.add(photo_url);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:           //预览页面删除图片后的回调
                photo_url = data.getStringExtra("path");
                // Removes the entry whose text equals the returned path. JSONArray.remove(Object)
                // drops the first equal element.
                for (int i = 0; i < mList.size(); i++) {
                    if (photo_url.equals(mList.get(i))) {
                        mList.remove(photo_url);
                    }
                }
                // number is lowered once per callback.
                number--;
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 200:              //从选择器页面回传的图片地址，可以多选
                photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                String img_path;
                // A comma means several paths came back in one string, and the else branch handles
                // a single path.
                if (photo_url != null & photo_url.contains(",")) {
                    // Multi-select returns one string such as "[/a/1.png, /a/2.png]". Brackets and
                    // surrounding spaces are stripped, so "/a/1.png" and "/a/2.png" are added, and
                    // number grows by the piece count.
                    String[] img = photo_url.split(",");
                    number = number + img.length;
                    for (int i = 0; i < img.length; i++) {
                        img_path = img[i];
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
                        mList.remove("addPic");
                        mList.add(img_path);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
                    // A single path may still be bracketed, so "[/a/1.png]" becomes "/a/1.png" and
                    // number grows by one.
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

                // The adapter gets the same mList object back and is told to redraw every tile.
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            default:
        }
    }

    /**
     * Handles results on the main thread. Message 0 reports success, sets result code 123 with the
     * survey-list path for the caller, and closes the screen. Message -1 shows its text.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(InvestigationMonitorAnimalCollectionActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    i.putExtra("result", "/api/monitor/getMonitorSurveyList");
                    setResult(123, i);
                    finish();
                    break;
                case -1:
                    String ms=msg.obj+"";
                    // ""+msg.obj gives "null" for a null obj, so both a missing text and an empty
                    // one show the generic server-error toast.
                    if (ms.equals("")||ms.equals("null")){
                        Toast.makeText(InvestigationMonitorAnimalCollectionActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(InvestigationMonitorAnimalCollectionActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * On a new record (type "0") the back key asks for confirmation: ok closes the screen and
     * cancel keeps it. Any other type closes at once. Returning true consumes the back key so the
     * default handling does not also act, and other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                if(type.equals("0")){
                    View view = this.getLayoutInflater().inflate(R.layout.alert_dialog, null);
                    final Dialog dialogWindow = ViewUtils.getDialog(this, view, false);
                    // The transparent window background lets the dialog layout's own background
                    // show alone.
                    dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    TextView warringMessageTV = (TextView) view.findViewById(R.id.tv_warring_message);
                    TextView cancelTV = (TextView) view.findViewById(R.id.tv_cancel);
                    TextView okTV = (TextView) view.findViewById(R.id.tv_ok);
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
                }else {
                    finish();
                }
                return true;
            }
        }
        return false;
    }
}
