/*
 * Runs a form screen for one plant record in a wetland monitoring task: six required text fields,
 * a longitude and latitude pair, and a grid of up to eight photos or videos. With intent extra
 * type "1" the form is filled from a JSON record passed in the mData extra; otherwise it starts
 * empty with the current position. On submit, the form becomes a one-element JSON array, and
 * combinationImg gives each attachment a remote path. upLoadVideo then sends the local files over
 * SFTP on a worker thread, and the record goes out through NetworkUtils only when every local file
 * succeeded. MyHandler turns outcomes into toasts on the UI thread, and success closes the screen
 * with result code 123.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

import android.app.Dialog;
import android.content.Context;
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
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * @description:新增植株记录页面
 */

public class InvestigationMonitorWetlandSampleActivity extends BaseActivity {
    /**
     * Shows the entries of mList as tiles, four per row.
     */
    private RecyclerView rv_image_or_video;
    /**
     * Remote file names kept parallel by index to mList; rebuilt on each submit so entry i belongs
     * to attachment i.
     */
    private JSONArray mPhotoData = new JSONArray();

    private EventAdapter mAdapter;
    private JSONObject mData = new JSONObject();
    /**
     * Attachment local paths or server URLs in display order, followed by the "addPic" placeholder
     * tile while the list holds fewer than 8 entries.
     */
    private JSONArray mList = new JSONArray();

    /**
     * Count of real attachments, without the placeholder; used with the list size to decide how
     * many entries to upload and name.
     */
    private int number = 0;
    private double mLongitude = 0;
    private double mLatitude = 0;
    /**
     * "0" for a new record, "1" for an existing one; replaced by the intent extra in initFindView.
     */
    private String type = "0";
    /**
     * Empty for a new record; set from the loaded record in assignmentData and sent back as "id".
     */
    private String id = "";

    /**
     * SFTP connection settings read from DefineDBTools; port is parsed with Integer.valueOf when
     * uploading.
     */
    private String host;
    private String port;
    private String ftpName;
    private String psw;
    private String remotePath;
    /**
     * Base address handed to NetworkUtils.sendMonitorWetland.
     */
    private String url;
    private String userId;
    private String mToken;
    private String name;
    private MyHandler myHandler;
    /**
     * JSON text of the one-record array, built on the UI thread right before the upload starts.
     */
    private String mSubmitData = "";
    private String user_id;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_investigationmonitor_wetlandb, null);
    }

    /**
     * Reads the mode and the stored login and server settings, wires the submit and refresh
     * buttons, builds the attachment grid, then either loads the existing record or fills in the
     * current position.
     */
    @Override
    protected void initFindView(Bundle savedInstanceState) {
        type = getIntent().getStringExtra("type");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增植株记录");
        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        // Created here on the UI thread, so its messages and posted runnables run on the UI
        // thread.
        myHandler = new InvestigationMonitorWetlandSampleActivity.MyHandler();
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", "");//员工Id
        mToken = sharedPreferences.getString("token", "");//标记
        host = DefineDBTools.getFTPUrl(this,"ip");
        port = DefineDBTools.getFTPUrl(this,"port");
        ftpName = DefineDBTools.getFTPUrl(this,"clientName");
        psw = DefineDBTools.getFTPUrl(this,"clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this,"clientPwd");
        // Every uploaded attachment goes under this directory; combinationImg builds the remote
        // names from it.
        remotePath = "/spt/monitor/";
        userId = sharedPreferences.getString("user_id", "");//员工Id
        mToken = sharedPreferences.getString("token", "");//标记
        name = sharedPreferences.getString("name", "");
        url = DefineDBTools.getUrl(this, "host");
        url = DefineDBTools.getUrl(this, "host");
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All six fields must be non-empty; concatenating with "" turns each Editable into
                // a String for the comparison.
                if (!(""+((EditText)findViewById(R.id.wlb1)).getText() ).equals("")&&!(""+((EditText)findViewById(R.id.wlb2)).getText() ).equals("")&&!(""+((EditText)findViewById(R.id.wlb3)).getText() ).equals("")&&!(""+((EditText)findViewById(R.id.wlb4)).getText() ).equals("")&&!(""+((EditText)findViewById(R.id.wlb5)).getText() ).equals("")&&!(""+((EditText)findViewById(R.id.wlb6)).getText() ).equals("")) {
                    JSONObject plantList = new JSONObject();
                    plantList.put("botanyName",""+((EditText)findViewById(R.id.wlb1)).getText());
                    plantList.put("surveyLocation",""+((EditText)findViewById(R.id.wlb2)).getText());
                    plantList.put("averageHeight",""+((EditText)findViewById(R.id.wlb3)).getText());
                    plantList.put("averageCrown",""+((EditText)findViewById(R.id.wlb4)).getText());
                    plantList.put("turbidity",""+((EditText)findViewById(R.id.wlb5)).getText());
                    plantList.put("averageChest",""+((EditText)findViewById(R.id.wlb6)).getText());
                    plantList.put("investigationType", "plant");
                    plantList.put("lat", ((EditText)findViewById(R.id.lat)).getText());
                    plantList.put("lon", ((EditText)findViewById(R.id.lon)).getText());
                    // Task and grid keys come from intent extras; the key name "montiorTaskId" is
                    // used as it stands.
                    plantList.put("montiorTaskId",getIntent().getStringExtra("montiorTaskId"));
                    plantList.put("sampleId", getIntent().getStringExtra("gridId"));
                    // A fresh array, so the names combinationImg appends line up by index with
                    // mList.
                    mPhotoData = new JSONArray();
                    plantList.put("imgPath",combinationImg(mList, number, mPhotoData));
                    plantList.put("investigatorId", user_id);
                    plantList.put("id", id);
                    JSONArray tasks = new JSONArray();
                    tasks.add(plantList);
                    // The upload runs on its own thread, and the record is sent from it once every
                    // local file has arrived.
                    mSubmitData = tasks.toJSONString();
                    // The copy of mList gives the worker thread a fixed list even if the grid
                    // changes while uploading.
                    upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);
                }
                else
                {
                    Toast.makeText(InvestigationMonitorWetlandSampleActivity.this,"必选项不可为空",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Must run before assignmentData, which removes the placeholder this adds.
        initGallery();
        getLocation();
        // For an existing record, the stored coordinates overwrite the position; otherwise the
        // current fix is shown with six decimals, e.g. 114.0579 becomes "114.057900".
        if(type.equals("1"))
        {
            assignmentData();
        }
        else {
            ((EditText)findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
            ((EditText)findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
        }
        // Both refresh buttons re-read the position and rewrite the two coordinate fields.
        findViewById(R.id.update1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
                ((EditText)findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
                ((EditText)findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
                Toast.makeText(InvestigationMonitorWetlandSampleActivity.this,"位置已更新",Toast.LENGTH_SHORT).show();

            }
        });
        findViewById(R.id.update2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
                ((EditText)findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
                ((EditText)findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
                Toast.makeText(InvestigationMonitorWetlandSampleActivity.this,"位置已更新",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Fills the form from the JSON in the mData extra. Status "0" hides the submit button and adds
     * no placeholder tile. Any other status relabels the button for resubmitting changes.
     */
    private void assignmentData()
    {
        String mData0 = getIntent().getStringExtra("mData");
        try {
            JSONObject mData = JSONObject.parseObject(mData0);
            String status = mData.getString("status");
            if(status.equals("0")) {
                mTitleTV.setText("植株记录");
                findViewById(R.id.eventbt).setVisibility(View.GONE);
            }
            else
            {
                mTitleTV.setText("修改植株记录");
                ((Button)findViewById(R.id.eventbt)).setText("修改提交");
            }
            ((EditText)findViewById(R.id.wlb1)).setText(mData.getString("botanyName"));
            ((EditText)findViewById(R.id.wlb2)).setText(mData.getString("surveyLocation"));
            ((EditText)findViewById(R.id.wlb3)).setText(mData.getString("averageHeight"));
            ((EditText)findViewById(R.id.wlb4)).setText(mData.getString("averageCrown"));
            ((EditText)findViewById(R.id.wlb5)).setText(mData.getString("turbidity"));
            ((EditText)findViewById(R.id.wlb6)).setText(mData.getString("averageChest"));
            ((EditText)findViewById(R.id.lat)).setText(mData.getString("lat"));
            ((EditText)findViewById(R.id.lon)).setText(mData.getString("lon"));

            // Keeping the id makes a resubmit refer to the same record.
            id = mData.getString("id");
            String ims = mData.getString("imgPath");
            // A stored value such as "a.png;b.png" becomes two entries, each prefixed with the
            // web_head_image_server_url string.
            if (!ims.equals(""))
            {
                // Drops the placeholder added by initGallery so it can be re-added after the
                // loaded entries.
                mList.remove("addPic");
                String[] imgs = ims.split(";");
                for (int i=0;i<imgs.length;i++)
                {
                    mList.add(getResources().getString(R.string.web_head_image_server_url)+imgs[i]);
                }
                // Every loaded entry is a real attachment, so number equals the list size before
                // any placeholder is appended.
                number = mList.size();
                if(!status.equals("0"))
                {
                    // The add tile returns only when the record can be edited and there is room
                    // below 8 entries.
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                }

                // A new adapter replaces the one from initGallery, with the same tap handling.
                mAdapter = new EventAdapter(this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {
                            Intent intent = new Intent(InvestigationMonitorWetlandSampleActivity.this, SelectPhotoActivity.class);
                            // The placeholder is the last entry whenever it can be tapped, so size
                            // minus one is the number of attachments already chosen.
                            intent.putExtra("photoNumber", mList.size() - 1);
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else {
                            Intent intent = new Intent(InvestigationMonitorWetlandSampleActivity.this, PreviewActivity.class);
                            intent.putExtra("url",mList.get(position).toString());
                            // isDelete 1 lets the preview return a removal, handled below as
                            // result code 103.
                            intent.putExtra("isDelete", 1);
                            startActivityForResult(intent,103);
                        }
                    }
                });
                rv_image_or_video.setAdapter(mAdapter);

                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
                rv_image_or_video.setLayoutManager(gridLayoutManager);
            }
            else
            {
                // A read-only record with no attachments hides the whole picture area.
                if(status.equals("0")) {
                    findViewById(R.id.picture_layout).setVisibility(View.GONE);
                    findViewById(R.id.rv_image_or_video).setVisibility(View.GONE);
                }
            }


        }
        catch (Exception ex)
        {

        }
    }

    /**
     * 单个上传图片视频到ftp
     */
    private void upLoadVideo(JSONArray mPhotoList, int photoNum, JSONArray mPhotoLisData) {
        // Takes the submit text now, so the worker thread sends the record that was built for this
        // tap.
        final String submitData = mSubmitData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int success = 0;
                int localNum = 0;
                int size = 0;
                // Same entry count as combinationImg. 3 photos plus placeholder (4 entries) gives
                // 3. 7 photos plus placeholder (8 entries, number 7) gives 7. 8 photos with no
                // placeholder give 8.
                if (mPhotoList.size() == 8 && photoNum == 7) {
                    size = photoNum;
                } else if (mPhotoList.size() < 8) {
                    size = mPhotoList.size() - 1;
                } else {
                    size = mPhotoList.size();
                }
                for (int i = 0; i < size; i++) {
                    try {
                        String imgth = mPhotoList.getString(i);
                        // Entries with an http address are already on the server; they are skipped
                        // and not counted in localNum.
                        if(imgth.contains("http")||imgth.contains("https"))
                        {
                            continue;
                        }
                        localNum++;
                        // The remote name is entry i of the names from combinationImg; for a video
                        // that entry is the empty string stored there.
                        boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mPhotoList.getString(i),mPhotoLisData.getString(i));
                        if (isUploadSuccess) {
                            success++;
                            // Each successful non-video upload is recorded through ImagesDBTools
                            // under the tag "event".
                            if (!imgth.contains(".mp4")) {
                                new File(imgth);
                                ImagesDBTools.addImageName(InvestigationMonitorWetlandSampleActivity.this, imgth,mPhotoLisData.getString(i),"event");
                            }
                            Log.d("sjhksdhjkjkh", "yes");
                        }
                        else
                        {
                            Log.d("sjhksdhjkjkh", "no");
                        }
                    } catch (Exception e) {
                        // localNum was already raised, so a thrown upload counts as a failure.
                        Log.e("sjhksdhjkjkh", "upload failed: " + mPhotoList.getString(i), e);
                    }
                }
                // Equal counts mean every local file arrived; with no local files 0 equals 0 and
                // the record is sent at once. With 3 local files and 2 successes, message -1 is
                // sent instead.
                if (success == localNum) {
                    // Posting to myHandler starts the network request from the UI thread and gives
                    // it the handler for its outcome.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.sendMonitorWetland(getResources().getString(R.string.control_pictures), getIntent().getStringExtra("gridId"), getIntent().getStringExtra("montiorTaskId"), getIntent().getStringExtra("taskType"), submitData, url, myHandler, mToken);
                        }
                    });
                } else {
                    // What -1 with this text reaches the branch that shows the text as a toast.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Uses the coordinates held in GPSService and falls back to LHLocationServices only when both
     * values are exactly 0. If both sources hold 0, the fields show "0.000000".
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
     * Starts the grid with the placeholder alone, so a new record shows just the add tile.
     */
    private void initGallery() {
        mList.add("addPic");

        mAdapter = new EventAdapter(InvestigationMonitorWetlandSampleActivity.this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent intent = new Intent(InvestigationMonitorWetlandSampleActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(InvestigationMonitorWetlandSampleActivity.this, PreviewActivity.class);
                    intent.putExtra("url",mList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent,103);
                }
            }
        });
        rv_image_or_video.setAdapter(mAdapter);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        rv_image_or_video.setLayoutManager(gridLayoutManager);
    }

    /**
     * Dispatches on the result code. 101 and 102 add one path, 103 removes a previewed entry, and
     * 200 adds the selection from SelectPhotoActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 101:
                String path = data.getStringExtra("path");
                // Removing and re-adding the placeholder keeps it last. With 6 attachments plus
                // placeholder, adding one gives 7 plus placeholder (8 entries); adding another
                // gives 8 attachments and no placeholder.
                mList.remove("addPic");
                mList.add(path);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 102:
                String path2 = data.getStringExtra("path");
                mList.remove("addPic");
                mList.add(path2);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:
                // Removes the previewed path and restores the placeholder if there is now room. 8
                // attachments minus one gives 7 plus placeholder.
                String path3 = data.getStringExtra("path");
                for (int i = 0; i < mList.size(); i++) {
                    if (path3.equals(mList.get(i))) {
                        mList.remove(path3);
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
                // A multi-selection arrives as text such as "[/x/a.png, /x/b.png]".
                String photo = data.getStringExtra("photo");
                System.out.println(photo);
                if (photo!=null&photo.contains(",")) {
                    // Each piece is cleaned of spaces and brackets: "[/x/a.png" becomes
                    // "/x/a.png", and " /x/b.png]" is trimmed, then loses "]".
                    String[] arr = photo.split(",");
                    // number grows by the whole selection at once, before the entries are added.
                    number += arr.length;
                    for (int j = 0; j < arr.length; j++) {
                        String arrs = arr[j];
                        if (arrs.contains("/ /")) {
                            arrs = arrs.replace("/ /", "/");

                        }
                        if (arrs.contains(" ")) {
                            arrs = arrs.trim();
                        }
                        if (arrs.contains("/ ")) {
                            arrs = arrs.replace("/ ", "");
                        }
                        if (arrs.contains("[")) {
                            arrs = arrs.replace("[", "");

                        }
                        if (arrs.contains("]")) {
                            arrs = arrs.replace("]", "");
                        }
                        mList.remove("addPic");
                        mList.add(arrs);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
                    // A single selection only needs its brackets removed.
                    String photo2 = data.getStringExtra("photo");
                    number++;
                    if (photo2.contains("[")) {
                        photo2 = photo2.replace("[", "");
                    }
                    if (photo2.contains("]")) {
                        photo2 = photo2.replace("]", "");
                    }
                    mList.remove("addPic");
                    mList.add(photo2);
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
     * mPhotoList 附件列表
     * number 图片数量
     */
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {
        // Returns the remote paths joined for imgPath and, as a side effect, appends one remote
        // name per counted attachment to mPhotoLisData for upLoadVideo.
        JSONArray mArr = new JSONArray();
        String img = "";
        int size = 0;
        // Same size rule as upLoadVideo, so both walk the same leading entries and skip the
        // placeholder.
        if (mPhotoList.size() == 8 && number == 7) {
            size = number;
        } else if (mPhotoList.size() < 8) {
            size = mPhotoList.size() - 1;
        } else {
            size = mPhotoList.size();
        }
        for (int i = 0; i < size; i++) {
            String url = mPhotoList.get(i).toString();
            // A video keeps its file name, or the last URL segment for a server copy; its slot in
            // mPhotoLisData is the empty string.
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                JSONObject jo = new JSONObject();
                String txt = "";
                if(url.contains("http")||url.contains("https"))
                {
                    String imagURl = url;
                    int strEndIndex = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(strEndIndex + 1);
                    txt = imagURl;
                    jo.put("name", remotePath + "/" + imagURl);
                }
                else {
                    File imageSrc = new File(mPhotoList.get(i).toString());
                    jo.put("name", remotePath + "/" + imageSrc.getName());
                    txt = imageSrc.getName();
                }
                mArr.add(jo);
                // With more than 2 list entries, paths are joined with ";" from index 0. Otherwise
                // the result is the single path. For example, 2 photos plus placeholder give
                // "p0;p1", and 1 photo plus placeholder gives "p0".
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        img += remotePath+"/"+txt;
                    } else {
                        img += (";" + remotePath+"/"+txt);
                    }
                } else {
                    img = remotePath+"/"+txt;
                }
                mPhotoLisData.add("");
            } else {
                String imgs = "";
                // A server image keeps its existing name, the text after the last "/".
                if(url.contains("http")||url.contains("https"))
                {
                    String imagURl = url;
                    int strEndIndex = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(strEndIndex + 1);
                    imgs = remotePath + "/" + imagURl;
                }
                else {
                    // A local image gets a random 50-character name ending in ".png". With
                    // remotePath "/spt/monitor/" the path looks like "/spt/monitor//" followed by
                    // that name.
                    imgs = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                }
                mPhotoLisData.add(imgs);
                Log.e("mPhotoLisData1",mPhotoLisData.toJSONString());
                JSONObject jo1 = new JSONObject();
                jo1.put("name",imgs);
                mArr.add(jo1);
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        img += imgs;
                    } else {
                        img += (";" + imgs);
                    }
                } else {
                    img = imgs;
                }
            }
        }
        return img;
    }

    /**
     * Handles two message codes. 0 shows success, returns result code 123 with the list endpoint
     * in the "result" extra, and closes. -1 shows the message text or a generic server error.
     */
    class MyHandler extends Handler {//Handler,处理接口数据
        @Override
        public void handleMessage(Message msg) {//处理消息
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(InvestigationMonitorWetlandSampleActivity.this,"数据提交成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("result", "/api/monitor/getMonitorWetlandList");
                    setResult(123, intent);
                    finish();
                    break;
                case -1:
                    // A null obj becomes the text "null", so null and empty both fall to the
                    // generic message.
                    String m = msg.obj+"";
                    if(m.equals("")||m.equals("null")) {
                        Toast.makeText(InvestigationMonitorWetlandSampleActivity.this, "服务器异常,提交失败", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(InvestigationMonitorWetlandSampleActivity.this, m , Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Back on a new record asks for confirmation before closing; on an existing record it closes
     * at once. Returning true stops the default back handling; other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
             if(type.equals("0"))
            {
                final View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);

                final Dialog dialogWindow = ViewUtils.getDialog(InvestigationMonitorWetlandSampleActivity.this, logOutView, false);
                // The transparent window background leaves only the inflated layout visible.
                dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
                TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
                TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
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
                        // Confirming closes the screen without saving the entered data.
                        dialogWindow.dismiss();
                        finish();

                    }
                });
                dialogWindow.show();
            }
             else
             {
                 finish();
             }
            return true;
        }
        return false;
    }
}
