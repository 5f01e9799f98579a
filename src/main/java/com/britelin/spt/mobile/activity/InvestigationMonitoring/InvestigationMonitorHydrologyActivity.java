/*
 * Drives a screen for entering, viewing or editing one hydrology survey record with attached
 * photos or videos. Setup reads the intent extras, login values and SFTP settings, and starts a
 * gallery list whose last entry is normally an "addPic" tile. When type is "1", setup also loads
 * the stored record's fields and server images into that list. On submit, the form is packed into
 * a one-element JSON array, combinationImg gives each gallery item a remote name, and a worker
 * thread uploads the local files by SFTP before the record is sent. MyHandler receives outcomes on
 * the thread that created it and either closes the screen with a result or shows a toast.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

import android.app.AlertDialog;
import android.app.Dialog;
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

/**
 * 水文调查：新增、查看与修改
 */

public class InvestigationMonitorHydrologyActivity extends BaseActivity {

    /**
     * Id passed to showDialog and matched in onCreateDialog to build the multi-choice habitat
     * dialog.
     */
    private static final int DIALOG = 1;

    /**
     * Replaced by assignmentData when a stored record has images, so onActivityResult updates
     * whichever adapter is current.
     */
    private EventAdapter mAdapter ;
    private RecyclerView rv_image_or_video;
    //上传到服务器的文件路径
    private JSONArray mPhotoData = new JSONArray();
    private JSONObject mData = new JSONObject();
    /**
     * Gallery contents in display order: local file paths or server URLs, normally followed by the
     * "addPic" tile while fewer than eight entries exist. After combinationImg runs, index i here
     * matches index i of mPhotoData.
     */
    private JSONArray mList = new JSONArray();

    /**
     * Count of media items in mList, not counting the "addPic" tile. The add, delete and picker
     * results adjust it, and upLoadVideo and combinationImg read it when sizing their loops.
     */
    private int number = 0;
    /**
     * Captured once by getLocation during setup and sent as lon/lat. Both stay 0 if neither
     * location source has a value.
     */
    private double mLongitude = 0;
    private double mLatitude = 0;

    /**
     * SFTP connection values read from DefineDBTools. initFindView then sets remotePath to a fixed
     * folder.
     */
    private String host,port,ftpName,psw,remotePath;
    private MyHandler myHandler;
    /**
     * Latest JSON record built by the submit button. upLoadVideo copies it before starting its
     * thread.
     */
    private String mSubmitData = "";

    private String mToken;
    private String name;
    /**
     * Server host read from DefineDBTools and passed with the record to
     * NetworkUtils.sendMonitorHydrology.
     */
    private String url;
    private String userId;
    private MySpinner sol6_sp;
    private MySpinner habitatcharacteristics_sp;
    private EditText im_cbdd;
    private EditText im_planname;
    private EditText im_dj;
    private EditText im_xj;
    private EditText im_height;
    private EditText im_glhp;
    private EditText im_gf;
    private String user_id;
    private String type = "0"; // 默认0代表新增数据,1 代表指定数据


    /**
     * Stays empty for new records. assignmentData fills it from the loaded record.
     */
    private String id = ""; //如果是修改过来的时候 上传时候带上此参数
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_investigationmonitor_hydrology, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // Overwrites the "0" default with the intent extra, so the extra must be present: it is
        // compared with equals below and in onKeyDown, and "1" switches the form to showing a
        // stored record.
        type = getIntent().getStringExtra("type");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增水文调查");
        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        // The no-argument Handler binds to the looper of the thread running setup. Its posted
        // runnables and messages therefore run there, which is how the upload thread gets back to
        // the UI.
        myHandler = new MyHandler();
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token" , "");
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "clientPwd");
        // Replaces the value read just above, so every remote name built by combinationImg starts
        // with this fixed folder.
        remotePath = "/spt/monitor/";
        userId = preferences.getString("user_id" , "");
        mToken = preferences.getString("token" , "");
        name = preferences.getString("name" , "");
        url = DefineDBTools.getUrl(this, "host");
        // Shows the comma-joined habitat choices from the multi-choice dialog. For new records
        // this text is what the submit button sends as habitat.
        sol6_tv = (TextView) findViewById(R.id.sol6_tv);
        sol6_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(DIALOG);
            }
        });
        findViewById(R.id.dj_layout).setVisibility(View.GONE);
        //提交按钮点击事件
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each text box is turned into a string by concatenating it with "", so an empty
                // box is sent as an empty string rather than left out.
                JSONObject object = new JSONObject();
                object.put("netFlow", ((EditText)findViewById(R.id.aih_jll)).getText()+"");
                object.put("sediment", ""+((EditText)findViewById(R.id.aih_hsl)).getText());
                object.put("freezing", ""+((EditText)findViewById(R.id.aih_ls)).getText());
                object.put("currentSpeed", ""+((EditText)findViewById(R.id.im_xsl)).getText());
                object.put("waterLevel", ""+((EditText)findViewById(R.id.aih_sw)).getText());
                // For stored records (type "1"), habitat and slope come from the free-text boxes
                // filled by assignmentData. For new records they come from the dialog text and the
                // slope spinner.
                object.put("habitat", type.equals("1") ? ((EditText)findViewById(R.id.habitat_type)).getText()+"" : sol6_tv.getText());
                object.put("slopeDirection", type.equals("1") ? ((EditText)findViewById(R.id.slope)).getText()+"" : sol5_sp.getvalue());
                // These are the coordinates captured at setup; they are not read again at submit
                // time.
                object.put("lat", mLatitude);
                object.put("lon", mLongitude);
                object.put("montiorTaskId", getIntent().getStringExtra("montiorTaskId"));
                object.put("sampleId", getIntent().getStringExtra("gridId"));
                // Must be reset before combinationImg, which appends one remote name per gallery
                // item. upLoadVideo pairs those names with mList by index, so entries left over
                // from an earlier click would shift every pair.
                mPhotoData = new JSONArray();
                // combinationImg returns the ";"-joined remote paths for the record and fills
                // mPhotoData as a side effect.
                object.put("imgPath" , combinationImg(mList,number,mPhotoData));
                object.put("investigatorId" , user_id);
                object.put("investigationType", "sample");
                object.put("id", id);
                JSONArray array = new JSONArray();
                array.add(object) ;
                // The record is wrapped in a one-element array before serialization.
                mSubmitData = array.toJSONString();
                // Hands the worker a copy of mList, so gallery edits made on the UI thread during
                // the upload do not change the list it walks.
                upLoadVideo(new JSONArray(new ArrayList<Object>(mList)),number,mPhotoData) ;
            }
        });

        initMySpinner();
        // Order matters: initGallery adds the "addPic" tile, which assignmentData then removes and
        // places again after the stored images.
        initGallery() ;
        getLocation() ;
        // Stored records are filled in and shown as view-only or editable depending on their
        // status. New records show the fill-in habitat section instead.
        if(type.equals("1")){
            assignmentData() ;
        } else {
            findViewById(R.id.habitat_characteristics_fillinthe_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the slope and habitat spinners with fixed option lists. The selection listeners do
     * nothing; the slope choice is read through getvalue only at submit.
     */
    private void initMySpinner() {
        //坡向
        sol5_sp = findViewById(R.id.sol5_sp);
        sol5_sp_list = new ArrayList();
        sol5_sp_list.add("东南") ;
        sol5_sp_list.add("东") ;
        sol5_sp_list.add("南") ;
        sol5_sp_list.add("西南") ;
        sol5_sp_list.add("西") ;
        sol5_sp_list.add("西北") ;
        sol5_sp_list.add("无坡向") ;
        sol5_sp_list.add("东北") ;
        sol5_sp_list.add("北") ;
        sol5_sp.setData(sol5_sp_list);
        sol5_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });

        //生境特征
        sol6_sp = (MySpinner) findViewById(R.id.sol6_sp);
        sol6_sp_list = new ArrayList();
        sol6_sp_list.add("人工湿地");
        sol6_sp_list.add("森林");
        sol6_sp_list.add("荒漠");
        sol6_sp_list.add("草甸");
        sol6_sp_list.add("湖泊");
        sol6_sp_list.add("河流");
        sol6_sp_list.add("旱地") ;
        sol6_sp_list.add("水田") ;
        sol6_sp.setData(sol6_sp_list);
        sol6_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });
    }

    /**
     * Assigned in initFindView and initMySpinner. sol5_sp supplies slopeDirection for new records.
     */
    private TextView sol6_tv ;
    private MySpinner sol5_sp;
    private List sol6_sp_list;
    private List sol5_sp_list;

    /**
     * Fills the form from the JSON string passed as the "mData" extra. Status "0" makes the screen
     * view-only by hiding the submit button, and any other status turns the button into an edit
     * submit. An exception anywhere, such as a missing or unparsable extra, is caught and leaves
     * the form only partly filled.
     */
    private void assignmentData() {

        String mData = getIntent().getStringExtra("mData");
        try {

            JSONObject object = JSONObject.parseObject(mData) ;
            // Shows the free-text habitat and slope boxes, which the submit handler reads when
            // type is "1".
            findViewById(R.id.habitat_characteristics_layout).setVisibility(View.VISIBLE);
            ((EditText)findViewById(R.id.habitat_type)).setText(object.getString("habitat"));
            ((EditText)findViewById(R.id.slope)).setText(object.getString("slopeDirection")) ;

            //状态为0时只能查看
            String status = object.getString("status") ;
            // Any status other than "0", including "3", keeps the record editable and relabels the
            // submit button.
            if(status.equals("0")){
                mTitleTV.setText("水文调查");
                findViewById(R.id.eventbt).setVisibility(View.GONE);
            } else {
                mTitleTV.setText("修改水文调查");
                ((Button)findViewById(R.id.eventbt)).setText("修改提交");

            }
            ((EditText)findViewById(R.id.aih_jll)).setText(object.getString("netFlow"));
            ((EditText)findViewById(R.id.aih_hsl)).setText(object.getString("sediment"));
            ((EditText)findViewById(R.id.aih_ls)).setText(object.getString("freezing"));
            ((EditText)findViewById(R.id.im_xsl)).setText(object.getString("currentSpeed"));
            ((EditText)findViewById(R.id.aih_sw)).setText(object.getString("waterLevel"));
            id = object.getString("id") ;
            String imgPath =  object.getString("imgPath") ; //得到图片地址
            // With no images, a view-only record hides the picture area. An editable one keeps the
            // initGallery list holding only the "addPic" tile.
            if(imgPath.equals("")){
                if(status.equals("0")){
                    findViewById(R.id.picture_layout).setVisibility(View.GONE);
                    findViewById(R.id.rv_image_or_video).setVisibility(View.GONE);
                }
            } else {
                // Removes the tile added by initGallery so the server images come first and the
                // tile can be appended last.
                mList.remove("addPic");
                // Stored paths are ";"-separated and relative, and each gets the image server base
                // from resources as a prefix. For example, "a.png;b.png" gives two full URLs and
                // sets number to 2.
                String[] a = imgPath.split(";") ;
                for(int i = 0 ; i < a.length ; i++){
                    mList.add(getResources().getString(R.string.web_head_image_server_url)+a[i]) ;
                }
                this.number = mList.size() ;
                // Status "3" records get no add tile. Other records get one only while below eight
                // entries, so 8 stored images leave none.
                if(status.equals("3")){ //如果已完成则不显示添加图片入口
                } else {
                    if(mList.size() < 8){
                        mList.add("addPic");
                    }
                }

                // This adapter replaces the one from initGallery with the same click handling: the
                // tile opens the photo picker and other items open a preview.
                mAdapter =  new EventAdapter(this,mList) ;
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        //点击事件
                        if(mList.get(position).equals("addPic")){
                            Intent intent = new Intent(InvestigationMonitorHydrologyActivity.this, SelectPhotoActivity.class);
                            // Counts the media already present, leaving out the tile at the end.
                            intent.putExtra("photoNumber", mList.size() - 1);
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else {
                            Intent intent = new Intent(InvestigationMonitorHydrologyActivity.this, PreviewActivity.class);
                            intent.putExtra("url", mList.get(position).toString());
                            intent.putExtra("isDelete", 1);
                            // onActivityResult dispatches on the result code the opened screen
                            // returns, not on these request codes.
                            startActivityForResult(intent, 103);

                        }

                    }
                });
                rv_image_or_video.setAdapter(mAdapter);
                GridLayoutManager manager = new GridLayoutManager(this, 4);
                rv_image_or_video.setLayoutManager(manager);



            }

        }catch (Exception e){

        }
    }


    /**
     * Uploads run on a new thread, and the record is sent once all of them have succeeded.
     * Index i of mList is paired with index i of mPhotoData, which combinationImg must
     * already have filled.
     */
    private void upLoadVideo(final JSONArray mList, final int number, final JSONArray mPhotoData){
        // Snapshot taken on the calling thread, so a later submit that rebuilds mSubmitData cannot
        // change what this thread sends.
        final String submitData = mSubmitData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum = 0;
                int localNum = 0;
                // countSize leaves out the trailing "addPic" tile. Three photos plus the tile
                // (size 4) give 3, eight items with no tile give 8, and the size-8, number-7 case
                // gives 7.
                int countSize = 0 ;
                //计算需要处理的文件数量，不含“添加”占位项
                if(mList.size() == 8 && number == 7){
                    countSize = 7 ;
                } else {
                    if(mList.contains("addPic"))
                        countSize = mList.size() - 1 ;
                    else
                        countSize = mList.size() ;
                }
                try {
                    // Server URLs are already uploaded and are skipped. localNum counts the files
                    // that need uploading and successNum those that succeeded.
                    for (int i = 0; i<countSize; i++) {//没有http的才上传
                        String url = mList.getString(i) ;
                        if(!url.contains("http") && !url.contains("https")){
                            localNum++;
                            // Uploads the local file at index i under the remote name
                            // combinationImg stored at the same index. If port does not parse as
                            // an integer, the exception reaches the catch below and is reported as
                            // a failure.
                            boolean isUploadSuccess = SftpUtils.connectSFTP(host,
                                    Integer.valueOf(port),
                                    ftpName,
                                    psw,
                                    remotePath,
                                    mList.getString(i),
                                    mPhotoData.getString(i)
                            );
                            if (isUploadSuccess) {
                                successNum++;
                                // Only images, not .mp4 files, are recorded in ImagesDBTools,
                                // keyed by local path and remote name under the "event" type.
                                if(!url.contains(".mp4")){
                                    //图片：将图片名记录到数据库
                                    File imageFile = new File(url);
                                    ImagesDBTools.addImageName(InvestigationMonitorHydrologyActivity.this,  url, mPhotoData.getString(i), "event");

                                }
                                Log.d("sjhksdhjkjkh","yes");
                            } else {
                                Log.d("sjhksdhjkjkh","no");
                            }
                        }

                    }

                    // All or nothing: the record is sent only when every local file uploaded. With
                    // no local files, 0 equals 0 and it is sent at once. A partial failure sends
                    // nothing and shows a single message.
                    if (successNum == localNum) {
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on myHandler's thread. Here url is the activity's host
                                // field, because the loop's local url is out of scope, and
                                // myHandler is passed along with the record.
                                NetworkUtils.sendMonitorHydrology(getResources().getString(R.string.control_pictures),getIntent().getStringExtra("gridId"),getIntent().getStringExtra("montiorTaskId"),getIntent().getStringExtra("taskType"),submitData,url,myHandler,mToken);
                            }
                        });
                    } else {
                        // MyHandler shows a what -1 message's text as a toast.
                        myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                    }
                } catch (Exception e) {
                    // Any exception during the loop, including a failed index lookup in either
                    // array, ends in the same failure message.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Prefers the static coordinates from GPSService and falls back to LHLocationServices only
     * when both GPS values are exactly 0. It is called once, during setup.
     */
    private void getLocation() {
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        if (mLongitude == 0 && mLatitude == 0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
        }

    }
    /**
     * Starts the gallery with only the "addPic" tile in a four-column grid.
     */
    private void initGallery() {
        mList.add("addPic") ;
        mAdapter = new EventAdapter(this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if(mList.get(position).equals("addPic")){
                    Intent intent = new Intent(InvestigationMonitorHydrologyActivity.this, SelectPhotoActivity.class);
                    // photoNumber is the count of media already chosen, i.e. the list size minus
                    // the tile: three photos plus the tile give 3. maxPhoto passes the limit of
                    // eight.
                    intent.putExtra("photoNumber", mList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(InvestigationMonitorHydrologyActivity.this, PreviewActivity.class);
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
     * Dispatches on resultCode rather than requestCode: 101 and 102 add one path, 103 removes one,
     * and 200 adds one or more picker results. Each branch moves the "addPic" tile back to the
     * end, leaves it off once the list reaches eight entries, and then refreshes the adapter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photo_url;
        switch (resultCode) {
            case 101:
            case 102:
                photo_url = data.getStringExtra("path");
                // Adding one item: two photos plus the tile (size 3) drop to 2, rise to 3, then to
                // 4 with the tile. Seven photos plus the tile end as 8 with no tile, which stops
                // further adding from the grid.
                mList.remove("addPic");
                mList.add( photo_url);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:
                photo_url = data.getStringExtra("path");
                // Removes the returned path if the list holds it. number drops by one either way.
                for (int i = 0; i < mList.size(); i++) {
                    if (photo_url.equals(mList.get(i))) {
                        mList.remove(photo_url);
                    }
                }
                number--;
                // Adding the tile back after a removal restores it when a full list of eight
                // shrinks to seven.
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 200:
                photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                // The "photo" extra holds either a comma-separated group or a single path. Either
                // form may carry brackets and stray spaces, which are stripped before use.
                if (photo_url != null & photo_url.contains(",")) {
                    // For example, "[/a.png, /b.png]" splits into "[/a.png" and " /b.png]", which
                    // clean to "/a.png" and "/b.png", and number grows by 2.
                    String[] imgs = photo_url.split(",");
                    number = number + imgs.length;
                    for (int i = 0; i < imgs.length; i++) {
                        String img_path = imgs[i];
                        // Each cleanup step runs only when its pattern is present: "/ /" collapses
                        // to "/", outer spaces are trimmed, and any remaining "/ " is removed.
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
                        // The tile is taken off before each path and put back after it, so it
                        // stays last.
                        mList.remove("addPic");
                        mList.add(img_path);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
                    photo_url = data.getStringExtra("photo");
                    // A single result raises number by one and has only its brackets stripped.
                    number = number + 1;

                    if (photo_url.contains("[")) {
                        photo_url = photo_url.replace("[", "");
                    }

                    if (photo_url.contains("]")) {
                        photo_url = photo_url.replace("]", "");
                    }
                    mList.remove("addPic");
                    mList.add(photo_url );

                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                }

                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Builds the record's imgPath string, one remote path per gallery item joined by ";", and
     * appends the matching upload target to mPhotoLisData at the same index. Local images get a
     * new random 50-character .png name, server items keep the last segment of their URL, and
     * local videos keep their file name.
     */
    private String combinationImg(JSONArray mPhotoList,int number,JSONArray mPhotoLisData){
        JSONArray eventPics = new JSONArray();
        String pics = "";
        // Counted with the same rule as upLoadVideo, so both methods walk the same items in the
        // same order.
        int countSize = 0 ;
        //计算需要处理的文件数量，不含“添加”占位项
        if(mPhotoList.size() == 8 && number == 7){
            countSize = number ;
        } else {
            if(mPhotoList.contains("addPic"))
                countSize = mPhotoList.size()-1;
            else
                countSize = mPhotoList.size();
        }
        for (int i = 0; i < countSize; i++) {
            String url = mPhotoList.get(i).toString();
            // An item counts as a video only if its path contains ".mp4" anywhere.
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                //视频

                JSONObject newPic = new JSONObject();
                String name = "";
                if(!url.contains("http") && !url.contains("https")){

                    File file = new File(mPhotoList.get(i).toString());
                    // The name joins remotePath, "/" and the file name, and the same path goes
                    // into pics.
                    newPic.put("name", remotePath + "/" + file.getName());
                    name = file.getName();
                } else {
                    String imagURl = url ;
                    // Keeps only what follows the last "/", so a URL ending in /x/clip.mp4 gives
                    // clip.mp4.
                    int a = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(a+1) ;
                    name = imagURl ;
                    newPic.put("name", remotePath + "/" + imagURl);
                }


                eventPics.add(newPic);
                // With a single photo the name is assigned
                // directly; larger lists are joined with ";", e.g. "a.png;b.png".
                if (countSize>1){
                    if (i==0){
                        pics+=remotePath+"/"+name;
                    }else {
                        pics+=";"+remotePath+"/"+name;
                    }
                }else {
                    pics =remotePath+"/"+name;
                }
                // Keeps mPhotoLisData aligned by index; videos get an empty entry instead of a
                // separate remote name.
                mPhotoLisData.add("");

            } else {
                //图片
                String newImage = "";
                if(!url.contains("http") && !url.contains("https")){
                    // Each submit draws a new random name for every local image, so names from an
                    // earlier attempt are not reused.
                    newImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                } else {
                    String imagURl = url ;
                    int a = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(a+1) ;
                    newImage = remotePath + "/" + imagURl;
                }

                // Appended at index i so upLoadVideo can pair it with the i-th entry of mList.
                mPhotoLisData.add(newImage);

                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());

                JSONObject newPic = new JSONObject();

                newPic.put("name", newImage);
                eventPics.add(newPic);

                if (countSize>1){
                    if (i==0){
                        pics+=newImage;
                    }else {
                        pics+=";"+newImage;
                    }
                }else {
                    pics =newImage;
                }

            }
        }
        // Empty when the gallery holds only the tile.
        return pics ;
    }

    /**
     * Back on a new record (type "0") asks for confirmation first, because the data has not been
     * uploaded. On a stored record it leaves at once. Back is consumed by returning true; other
     * keys return false without calling the superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if(type.equals("0")){
                View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog,null);
                final Dialog dialogWindow = ViewUtils.getDialog(this, logOutView, false);
                dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView warringMessageTV = logOutView.findViewById(R.id.tv_warring_message);//提示语句
                TextView cancelTV = logOutView.findViewById(R.id.tv_cancel);
                TextView okTV = logOutView.findViewById(R.id.tv_ok);

                warringMessageTV.setText("您的信息未保存上传");
                cancelTV.setOnClickListener(new View.OnClickListener() {//取消
                    @Override
                    public void onClick(View view) {
                        dialogWindow.dismiss();
                    }
                });
                okTV.setOnClickListener(new View.OnClickListener() {//确认
                    @Override
                    public void onClick(View view) {
                        dialogWindow.dismiss();

                        // Only the confirm button leaves the screen; cancel just closes the
                        // dialog.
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
    /**
     * Checked state of each habitat option, index-aligned with items. Both arrays must keep the
     * same length and order.
     */
    boolean[] flags = new boolean[]{false, false, false, false, false, false, false,false};
    String[] items = new String[]{"人工湿地", "森林", "荒漠", "草甸",
            "湖泊", "河流","旱地","水田"};
    /**
     * Reached through showDialog(DIALOG) when sol6_tv is clicked. The Activity keeps the dialog it
     * creates, and flags holds the ticks, so earlier choices reappear when it opens again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG:
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setTitle("生境特征");
                builder.setMultiChoiceItems(items, flags,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {

                                // Each tick rebuilds the whole text in list order, not click
                                // order: ticking 湖泊 then 森林 shows "森林,湖泊". Unticking everything
                                // leaves an empty string.
                                flags[which] = isChecked;//添加被选项到flags
                                String results = "";
                                for(int i=0;i<flags.length;i++){
                                    if(flags[i] == true){
                                        if(results.equals("")){
                                            results += items[i];
                                        }else{
                                            results += ","+items[i];
                                        }
                                    }
                                }
                                sol6_tv.setText(results);
                            }
                        });
                // The OK button only closes the dialog, because sol6_tv is already updated on
                // every tick.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog=builder.create();
                break;
        }
        return dialog;
    }
    /**
     * Handles outcomes on the thread that created it. what 0 reports success: it returns result
     * code 123 with the list path under "result" and closes the screen. what -1 shows msg.obj as a
     * toast, or a server-error text when obj is an empty string.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(InvestigationMonitorHydrologyActivity.this , "数据提交成功" , Toast.LENGTH_SHORT).show() ;
                    Intent i = new Intent() ;
                    i.putExtra("result","/api/monitor/getMonitorHydrologyList");
                    setResult(123,i) ;
                    InvestigationMonitorHydrologyActivity.this.finish();
                    break;
                case -1:
                    if((msg.obj+"").equals("")){
                        Toast.makeText(InvestigationMonitorHydrologyActivity.this , "提交失败,服务器异常" , Toast.LENGTH_SHORT).show() ;
                    }else{
                        Toast.makeText(InvestigationMonitorHydrologyActivity.this , msg.obj + "" , Toast.LENGTH_SHORT).show() ;
                    }

                    break;
            }

        }
    }
}
