/*
 * Collects one desert animal survey record and submits it together with up to eight photos or
 * videos. The form fields, two spinners and a species picker popup (fed from the "animalList"
 * extra) are filled by the user. The media grid is backed by mList, which holds local paths or
 * server URLs plus a trailing "addPic" tile. On submit the record is packed into mSubmitData, and
 * combinationImg writes each item's remote name into mPhotoData at the same index. upLoadVideo
 * then pushes the local files over SFTP on a background thread and sends the record through
 * NetworkUtils.sendMonitorDesert, with MyHandler reporting the outcome. With type "1",
 * assignmentData refills the form from the "mData" extra, and status "3" makes the screen
 * view-only.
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
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：    新增动物调查
 */
public class InvestigationMonitorDesertAnimalCollectionActivity extends BaseActivity {
    /**
     * Made visible only after a name is picked from the popup, and hidden again by any change to
     * the species name field, so it opens the details page only for a picked name.
     */
    private TextView tv_lookwikipedia;

    // 调查界面
    private View view;
    /**
     * SFTP connection settings read once in initFindView and used by every upload in upLoadVideo;
     * combinationImg also prefixes each remote file name with remotePath and "/".
     */
    private String host, port, ftpName, psw, remotePath;
    /**
     * Built by initGallery and rebuilt by assignmentData in edit mode; onActivityResult hands it
     * the updated mList and refreshes it.
     */
    private EventAdapter mAdapter;
    private RecyclerView rv_image_or_video;
    /**
     * user_id is sent as investigatorId; mToken and url are passed to sendMonitorDesert when the
     * record is sent.
     */
    private String user_id, userId, mToken, name, url;
    private MySpinner habitatcharacteristics_sp;
    /**
     * Behavior labels shown by habitatcharacteristics_sp; the spinner's current value is read only
     * when the record is submitted.
     */
    private List habitatcharacteristics_list;
    private MyHandler myHandler;
    /**
     * Set on submit just before upLoadVideo, which copies it into a final local, so the background
     * thread sends the string as it stood at submit time.
     */
    private String mSubmitData = "";
    /**
     * The second spinner and its list hold the sex choice, which is read on submit and restored by
     * label in assignmentData.
     */
    private MySpinner habitatcharacteristics_sp1;
    private List habitatcharacteristics_list1;
    /**
     * Stay 0 until getLocation copies the location services' values during initFindView; they are
     * not refreshed afterwards.
     */
    private double mLongitude = 0;
    private double mLatitude = 0;
    /**
     * Remote name for each media entry, index-aligned with mList: combinationImg appends one entry
     * per processed item, with an empty string for .mp4 items, and upLoadVideo reads entry i as
     * the target of local file i.
     */
    private JSONArray mPhotoData = new JSONArray();
    private JSONObject mData = new JSONObject();
    /**
     * Grid contents: real entries first, then the "addPic" tile while fewer than 8 entries exist;
     * for example two photos give [pathA, pathB, "addPic"], size 3.
     */
    private JSONArray mList = new JSONArray();
    /**
     * Count of real media entries, kept alongside mList; when mList has 8 elements, a value of 7
     * tells combinationImg and upLoadVideo that the last element is the placeholder.
     */
    private int number = 0;
    private String type ="0"; //默认为0：新增动物调查，1：修改或查看动物调查
    private String id ="";//调查记录的id
    /**
     * Stays empty when the "animalList" extra is an empty string, in which case the picker popup
     * shows no rows.
     */
    private String[] namelist = new String[0];//动物名字列表
    private Button button;//动物或植物选择器

    /**
     * Only delegates to the superclass; the views are built in getContentView and wired in
     * initFindView.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        // The inflated root is also kept in the field view, which initPopWindow passes to the
        // PopupWindow constructor before replacing its content.
        view = getLayoutInflater().inflate(R.layout.activity_investigationmonitor_animalcollectiony, null);
        return view;
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // "0" means a new record and "1" means edit or view; it decides whether assignmentData
        // runs and whether the Back key asks for confirmation.
        type = getIntent().getStringExtra("type");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增动物调查");
        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        myHandler = new MyHandler();
        // The "user_info" preferences supply the investigator id, the token and the display name.
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "clientPwd");
        // This fixed directory is the remotePath used for every upload and for every path built in
        // combinationImg.
        remotePath = "/spt/monitor/";
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        name = preferences.getString("name", "");
        url = DefineDBTools.getUrl(this, "host");
        //初始化动物名字
        String animalList = getIntent().getStringExtra("animalList");
        // Each array element is parsed as a JSON object, and its "name" goes to the same index of
        // namelist, so [{"name":"A"},{"name":"B"}] gives {"A","B"}.
        if (!animalList.equals("")){
            JSONArray jsonArray = JSON.parseArray(animalList);
            namelist = new String[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject parseObject = JSON.parseObject(jsonArray.getString(i));
                namelist[i] = parseObject.getString("name");
            }
        }
        //初始化动物或植物选择器
        button = findViewById(R.id.popupwindow_animal_plant);
        // Opens a new picker popup on each tap, anchored below this button.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initPopWindow();
            }
        });
        //初始化行为选择器
        habitatcharacteristics_sp = (MySpinner) findViewById(R.id.habitatcharacteristics_sp);
        habitatcharacteristics_list = new ArrayList();
        habitatcharacteristics_list.add("取食");
        habitatcharacteristics_list.add("饮水");
        habitatcharacteristics_list.add("行走");
        habitatcharacteristics_list.add("站立");
        habitatcharacteristics_list.add("攻击");
        habitatcharacteristics_list.add("躲避");
        habitatcharacteristics_list.add("休息");
        habitatcharacteristics_list.add("未知");
        habitatcharacteristics_sp.setData(habitatcharacteristics_list);
        // The listener is empty because the spinners are read only through getvalue on submit.
        habitatcharacteristics_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
            }
        });
        //初始化雌雄选择器
        habitatcharacteristics_sp1 = (MySpinner) findViewById(R.id.habitatcharacteristics_sp1);
        habitatcharacteristics_list1 = new ArrayList();
        habitatcharacteristics_list1.add("雌");
        habitatcharacteristics_list1.add("雄");
        habitatcharacteristics_list1.add("其它");
        habitatcharacteristics_sp1.setData(habitatcharacteristics_list1);
        habitatcharacteristics_sp1.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
            }
        });
        //初始化输入的动物物种名称并且检监听是否有更改
        EditText editText = findViewById(R.id.speciesName);
        // Only afterTextChanged acts; the other two callbacks are required by TextWatcher.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // This also fires for programmatic setText, including the picker's own setText and the
            // prefill in assignmentData.
            @Override
            public void afterTextChanged(Editable s) {
                //输入框内容有变化时隐藏查看百科按钮
                tv_lookwikipedia.setVisibility(View.GONE);
            }
        });
        //初始化查看百科按钮并设置内容
        tv_lookwikipedia = (TextView) findViewById(R.id.tv_lookwikipedia);
        tv_lookwikipedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取输入的名称传到百科详情页面
                JSONObject animal=new JSONObject();
                // Passes the current contents of the species field under "name" as a one-key JSON
                // string in the "data" extra.
                animal.put("name",((EditText)findViewById(R.id.speciesName)).getText());
                startActivity(new Intent(InvestigationMonitorDesertAnimalCollectionActivity.this,LookWikipediaDetailsActivity.class).putExtra("data",animal.toJSONString()));
            }
        });

        // 提交按钮
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            // Only the species name and living count are required; every other text field is sent
            // as its text, which may be empty.
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                String speciesName = "" + ((EditText) findViewById(R.id.speciesName)).getText();
                String livingnum = "" + ((EditText) findViewById(R.id.livingnum)).getText();
                // 如果动物名称和活体数量为空则不允许提交
                if (!speciesName.equals("") && !livingnum.equals("")) {
                    // The local object is built fresh on every tap; lat and lon carry whatever
                    // getLocation captured when the screen opened.
                    JSONObject mData = new JSONObject();
                    mData.put("animalName", "" + ((EditText) findViewById(R.id.speciesName)).getText());
                    mData.put("speciesNumber", "" + ((EditText) findViewById(R.id.livingnum)).getText());
                    mData.put("dealNumber", "" + ((EditText) findViewById(R.id.deathnum)).getText());
                    mData.put("thunderingNumber", "" + ((EditText) findViewById(R.id.abnormalnum)).getText());
                    mData.put("behavior", "" + habitatcharacteristics_sp.getvalue());
                    mData.put("montiorTaskId", getIntent().getStringExtra("montiorTaskId"));
                    mData.put("sex", "" + habitatcharacteristics_sp1.getvalue());
                    mData.put("heightAn", "" + ((EditText) findViewById(R.id.habitat_highly)).getText());
                    mData.put("slopeDirection", "" + ((EditText) findViewById(R.id.slope)).getText());
                    mData.put("habitat", "" + ((EditText) findViewById(R.id.habitat_type)).getText());
                    mData.put("sampleId", getIntent().getStringExtra("gridId"));
                    mData.put("lat", mLatitude);
                    mData.put("lon", mLongitude);
                    // mPhotoData is reset so that the entries combinationImg appends start at
                    // index 0 and line up with mList for the upload.
                    mPhotoData = new JSONArray();
                    // imgPath is the semicolon-joined list of remote paths; the same call fills
                    // mPhotoData as a side effect.
                    mData.put("imgPath", combinationImg(mList, number, mPhotoData));
                    mData.put("investigatorId", user_id);
                    mData.put("investigationType", "specieAn");//动物调查
                    // id is empty for a new record and holds the existing record's id when
                    // assignmentData loaded one.
                    mData.put("id",id);//调查记录的id
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.add(mData);
                    // The upload runs on a background thread, and the record is sent from it once
                    // every local file has uploaded. The result of the submit arrives through
                    // myHandler.
                    mSubmitData = jsonArray.toJSONString();
                    // A copy of mList is passed, so grid changes made while the thread runs do not
                    // alter the list it iterates.
                    upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);
                } else {
                    Toast.makeText(InvestigationMonitorDesertAnimalCollectionActivity.this, "请填写名称和活体数量!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // initGallery must run before assignmentData, which removes the "addPic" tile that
        // initGallery inserts and then rebuilds the adapter.
        initGallery();
        getLocation();

        if (type.equals("1")){//修改或查看动物调查
            assignmentData();
        }
    }


    /**
     * 赋值（动物调查修改界面）
     */
    private void assignmentData(){
        //status为3时只查看动物调查，否则为修改
        String status = getIntent().getStringExtra("status");
        // Status "3" hides the picker and submit buttons so the record can only be viewed; any
        // other status keeps them for editing.
        if (status.equals("3")){
            mTitleTV.setText("动物调查");
            findViewById(R.id.popupwindow_animal_plant).setVisibility(View.GONE);
            findViewById(R.id.eventbt).setVisibility(View.GONE);
        }else {
            mTitleTV.setText("修改动物调查");
            Button button =findViewById(R.id.eventbt);
            button.setText("修改提交");
        }
        String mData = getIntent().getStringExtra("mData");
        // Any exception ends the prefill at the failing step and is ignored, leaving the fields
        // after it unfilled.
        try {
            JSONObject jsonObject=JSONObject.parseObject(mData);
            //调查信息界面
            findViewById(R.id.habitat_characteristics_layout).setVisibility(View.VISIBLE);
            ((EditText)findViewById(R.id.habitat_type)).setText(jsonObject.getString("habitat"));
            ((EditText)findViewById(R.id.slope)).setText(jsonObject.getString("slopeDirection"));
            ((EditText)findViewById(R.id.speciesName)).setText(jsonObject.getString("animalName"));
            ((EditText)findViewById(R.id.livingnum)).setText(jsonObject.getString("speciesNumber"));
            ((EditText)findViewById(R.id.deathnum)).setText(jsonObject.getString("dealNumber"));
            ((EditText)findViewById(R.id.abnormalnum)).setText(jsonObject.getString("thunderingNumber"));
            ((EditText)findViewById(R.id.habitat_highly)).setText(jsonObject.getString("heightAn"));
            ((EditText)findViewById(R.id.slope)).setText(jsonObject.getString("slopeDirection"));
            ((EditText)findViewById(R.id.habitat_type)).setText(jsonObject.getString("habitat"));
            habitatcharacteristics_sp.setSelectionbyString(jsonObject.getString("behavior"));
            habitatcharacteristics_sp1.setSelectionbyString(jsonObject.getString("sex"));
            // Kept so that a resubmit sends the same id and targets the existing record.
            id=jsonObject.getString("id");
            // imgPath holds semicolon-separated server-relative paths; "a.png;b.png" becomes two
            // grid entries, each prefixed with the image server URL string resource.
            String imgPath = jsonObject.getString("imgPath");//	图片
            if (!imgPath.equals("")){
                // The placeholder is dropped first so that server images occupy the leading
                // indices and the tile is re-added last.
                mList.remove("addPic");
                String[] split = imgPath.split(";");
                for (int i = 0; i < split.length; i++) {
                    mList.add(getResources().getString(R.string.web_head_image_server_url)+split[i]);
                }
                // number counts only the loaded images, before any placeholder is appended.
                number =mList.size();
                if (!status.equals("3")){//查看时list不需要加入addPic
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                }
                // The adapter is rebuilt with the same click handling as initGallery, bound to the
                // now-filled mList.
                mAdapter = new EventAdapter(this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {
                            Intent intent = new Intent(InvestigationMonitorDesertAnimalCollectionActivity.this, SelectPhotoActivity.class);
                            // mList.size() - 1 is the count of real entries, assuming the
                            // placeholder sits last.
                            intent.putExtra("photoNumber", mList.size() - 1);
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else {
                            Intent intent = new Intent(InvestigationMonitorDesertAnimalCollectionActivity.this, PreviewActivity.class);
                            // The preview screen may return result 103 with a path, which
                            // onActivityResult removes from mList.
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
        } catch (Exception e) {

        }
    }

    /**
     * 初始化动物、植物选择器
     */
    private void initPopWindow() {
        // 获取LayoutInflater实例
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // 这里指定布局
        View layout = inflater.inflate(R.layout.popupwindow_animal_plant, null);
        // 创建PopupWindow实例
        PopupWindow popupWindow = new PopupWindow(view, 200, 700);
        popupWindow.setContentView(layout);

        // 动态加载 ListView 布局
        ListView listView = (ListView) layout.findViewById(R.id.list);
        // 建立 Adapter 并且绑定数据源
        ArrayAdapter<String> container=new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, namelist);
        listView.setAdapter(container);
        // 对列表项的操作由这个匿名内部类完成
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((EditText) findViewById(R.id.speciesName)).setText(namelist[position]);
                popupWindow.dismiss();
                // This must follow setText, because setText fires afterTextChanged, which hides
                // the button.
                tv_lookwikipedia.setVisibility(View.VISIBLE);
            }
        });

        // 设置可获取焦点，click事件才生效
        popupWindow.setFocusable(true);

        // 相对某个控件的位置，正左下方
        popupWindow.showAsDropDown(button);
    }

    /**
     * 连接sftp上传图片
     */
    private void upLoadVideo(final JSONArray list, int number, JSONArray videoData) {
        final String submitData = mSubmitData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum = 0;
                int localNum = 0;
                // Counts the entries to process while skipping a trailing placeholder: 3 elements
                // with 2 photos give 2; 8 elements with number 7 give 7; 8 elements otherwise give
                // 8. combinationImg uses the same rule, so index i matches videoData.
                int size = 8;
                if (list.size() == 8 && number == 7) {
                    size = 7;
                } else if (list.size() < 8) {
                    size = list.size() - 1;
                } else {
                    size = list.size();
                }
                // An exception is logged for that file, and the remaining files are still uploaded.
                // A connectSFTP call that returns false logs, and the loop moves on to the next
                // file. Either way the record is then not sent.
                for (int i = 0; i < size; i++) {
                    try {
                        String path = list.getString(i);
                        // Entries containing "http" are already on the server and are skipped;
                        // localNum counts the upload attempts so the final check can compare them
                        // with successes.
                        if (!path.contains("http") && !path.contains("https")) {
                            localNum++;
                            // videoData.getString(i) is the remote name combinationImg produced
                            // for the same index; for .mp4 entries that name is an empty string.
                            boolean b = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, list.getString(i), videoData.getString(i));
                            if (b) {
                                successNum = successNum + 1;
                                if (!path.contains(".mp4")) {
                                    new File(path);
                                    // Each successfully uploaded image, but no .mp4, is recorded
                                    // under "event" with its local path and remote name.
                                    ImagesDBTools.addImageName(InvestigationMonitorDesertAnimalCollectionActivity.this, path, videoData.getString(i), "event");
                                }
                                Log.d("sjhksdhjkjkh", "yes");
                            } else {
                                Log.d("sjhksdhjkjkh", "no");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("sjhksdhjkjkh", "upload failed: " + list.getString(i), e);
                    }
                }
                // Sends only when every attempted upload succeeded; a list holding only server
                // URLs gives 0 == 0 and sends as well.
                if (successNum == localNum) {
                    // The send is posted to the thread that created myHandler, the one that ran
                    // initFindView, and its reply arrives as a message to MyHandler.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.sendMonitorDesert(
                                    getResources().getString(R.string.control_pictures),
                                    getIntent().getStringExtra("gridId"),
                                    getIntent().getStringExtra("montiorTaskId"),
                                    getIntent().getStringExtra("taskType"),
                                    submitData,
                                    url,
                                    myHandler, mToken);
                        }
                    });
                } else {
                    // A -1 message with text makes MyHandler show that text as a toast.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 获取经纬度
     */
    private void getLocation() {
        // GPSService is preferred, and LHLocationServices is used only when both GPSService
        // coordinates are exactly 0.
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
        }
    }

    /**
     * 初始化图片选择视图
     */
    private void initGallery() {
        // A new list starts with only the placeholder, so the grid first shows just the add tile.
        mList.add("addPic");
        mAdapter = new EventAdapter(this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent intent = new Intent(InvestigationMonitorDesertAnimalCollectionActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(InvestigationMonitorDesertAnimalCollectionActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });
        rv_image_or_video.setAdapter(mAdapter);
        // Four columns, so eight entries fill two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        rv_image_or_video.setLayoutManager(gridLayoutManager);
    }

    /**
     * 拼接图片和视频的远程路径（以;分隔），并把每个文件的远程路径加入videoList
     */
    private String combinationImg(JSONArray list, int number, JSONArray videoList) {

        JSONArray mPhotoData = new JSONArray();
        String str = "";
        // Same count rule as upLoadVideo, so the entries appended to videoList stay index-aligned
        // with the entries that thread uploads.
        int size = 8;
        if (list.size() == 8 && number == 7) {
            size = number;
        } else if (list.size() < 8) {
            size = list.size() - 1;
        } else {
            size = list.size();
        }
        for (int i = 0; i < size; i++) {
            String url = list.get(i).toString();
            // A video keeps its own file name under remotePath, and an empty string is appended to
            // videoList so the later indices still line up.
            if (list.get(i).toString().contains(".mp4")) {
                JSONObject mData = new JSONObject();
                String filename = "";
                if (!url.contains("http") && !url.contains("https")) {
                    File file = new File(list.get(i).toString());
                    mData.put("name", remotePath + "/" + file.getName());
                    filename = file.getName();
                } else {
                    int index = url.lastIndexOf("/");// 最后一个/的索引
                    filename = url.substring(index + 1);
                    mData.put("name", remotePath + "/" + filename);
                }
                mPhotoData.add(mData);
                // With more than 2 list elements the paths are joined by ";" with no leading
                // separator. With 2 or fewer, at most one entry is processed, so str is just that
                // path.
                if (list.size() > 2) {
                    if (i == 0) {
                        str = str + remotePath + "/" + filename;
                    } else {
                        str = str + ";" + remotePath + "/" + filename;
                    }
                } else {
                    str = remotePath + "/" + filename;
                }
                videoList.add("");
            } else {
                String img = "";
                if (!url.contains("http") && !url.contains("https")) {
                    img = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                } else {
                    int index = url.lastIndexOf("/");// 最后一个/的索引
                    String filename = url.substring(index + 1);
                    img = remotePath + "/" + filename;
                }

                // videoList receives this image's remote name at index i, which upLoadVideo uses
                // as the upload target.
                videoList.add(img);
                Log.e("mPhotoLisData1", videoList.toJSONString());
                JSONObject mData = new JSONObject();
                mData.put("name", img);
                mPhotoData.add(mData);
                if (list.size() > 2) {
                    if (i == 0) {
                        str = str + img;
                    } else {
                        str = str + ";" + img;
                    }
                } else {
                    str = img;
                }
            }
        }
        return str;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photo_url;
        // The branch is chosen by resultCode, not requestCode: 101 and 102 return one path, 103 a
        // path to delete, and 200 one or more picked photos.
        switch (resultCode) {
            case 101:
            case 102:
                photo_url = data.getStringExtra("path");
                // Moves the placeholder behind the new entry; [a, addPic] becomes [a, b, addPic],
                // and the tile is not re-added once 8 entries exist.
                mList.remove("addPic");
                mList.add(photo_url);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number = number + 1;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:
                photo_url = data.getStringExtra("path");
                for (int x = 0; x < mList.size(); x++) {
                    if (photo_url.equals(mList.get(x))) {
                        mList.remove(photo_url);
                    }
                }
                // After the removal the placeholder is re-added at the end while fewer than 8
                // elements remain.
                number = number - 1;
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 200:
                photo_url = data.getStringExtra("photo");
                String img_path = "";
                System.out.println(photo_url);
                // A comma-separated value such as "[a, b]" splits into "[a" and " b]"; the trim
                // and bracket removals below turn these into "a" and "b".
                if (photo_url !=null&photo_url.contains(",")) {
                    String[] photo = photo_url.split(",");
                    // number grows by the number of pieces, counted before any of them is added.
                    number = number + photo.length;
                    for (int i = 0; i < photo.length; i++) {
                        img_path = photo[i];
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
                        // The placeholder is re-appended after every added photo while the list
                        // has fewer than 8 elements, so it stays last.
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
                    // A single path may still carry list brackets, which are stripped before it is
                    // added.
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
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on a new record asks for confirmation first, while edit or view mode closes at
        // once. The key is consumed either way, and other keys return false without calling super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (type.equals("0")) {
                View view = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                Dialog dialogWindow = ViewUtils.getDialog(this, view, false);
                dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView tv_warring_message = (TextView) view.findViewById(R.id.tv_warring_message);
                TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
                TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
                tv_warring_message.setText("您的信息未保存上传");
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWindow.dismiss();
                    }
                });
                tv_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK closes the dialog and the activity without saving anything; Cancel
                        // only closes the dialog.
                        dialogWindow.dismiss();
                        InvestigationMonitorDesertAnimalCollectionActivity.this.finish();
                    }
                });
                dialogWindow.show();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Receives the submit outcome: what 0 reports success and finishes with result code 123 and
     * the list endpoint in "result"; what -1 shows msg.obj, or a server-error text only when
     * msg.obj renders as an empty string; other codes are ignored.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(InvestigationMonitorDesertAnimalCollectionActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    Intent i1 = new Intent();
                    i1.putExtra("result", "/api/monitor/getMonitorDesertList");
                    setResult(123, i1);
                    finish();
                    break;
                case -1:
                    if (("" + msg.obj).equals("")) {
                        Toast.makeText(InvestigationMonitorDesertAnimalCollectionActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InvestigationMonitorDesertAnimalCollectionActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
