/*
 * Runs the screen for adding, viewing or editing one plant sample of a monitoring task: species
 * name, sample code, up to 8 pictures or videos, and the device location. The intent extras "type"
 * and "status" choose the mode, and in view or edit mode the existing record comes in as the JSON
 * string "mData". mList holds the grid's entries and mPhotoData holds the remote name for each
 * entry at the same index. On submit, combinationImg names the files, upLoadVideo sends local
 * files by SFTP on a worker thread and then posts the data submit to MyHandler, whose reply closes
 * the screen or shows a toast.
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
import java.util.ArrayList;

public class InvestigationMonitorPlanSampleActivity extends BaseActivity
{
    private RecyclerView rv_image_or_video;
    private EventAdapter mAdapter;
    /**
     * Remote file names filled by combinationImg, one per counted entry of mList and at the same
     * index; a video gets the empty string.
     */
    private JSONArray mPhotoData=new JSONArray();
    private JSONObject mData = new JSONObject();
    /**
     * Grid entries in display order: local file paths, server image URLs, and the "addPic" plus
     * tile, which is kept last and only while the list has fewer than 8 entries.
     */
    private JSONArray mList = new JSONArray();
    /**
     * Count of real photos or videos in mList, not counting the "addPic" tile; onActivityResult
     * and assignmentData keep it up to date.
     */
    private int number = 0;
    private double mLongitude = 0.0;
    private double mLatitude = 0.0;
    private String type="0";//新增是0，查看和修改是1
    /**
     * Stays empty for a new record; assignmentData fills it from mData so that an edit is sent
     * with the record's id.
     */
    private String id="";
    private String url;
    private String host;
    private String name;
    private String port;
    private String mToken;
    private String user_id;
    private String ftpName;
    private String psw;
    /**
     * Prefix for every remote name that combinationImg builds.
     */
    private String remotePath;
    /**
     * Created while the screen is set up; upLoadVideo posts to it from its worker thread, and
     * NetworkUtils receives it to report the submit result.
     */
    private MyHandler myHandler;
    /**
     * Submit payload as a JSON array string holding one object; built on each click before
     * upLoadVideo reads it.
     */
    private String mSubmitData = "";
    private String userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_investigationmonitoraplansample,null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        type=getIntent().getStringExtra("type");//0是新增，1是查看和修改
        mMenuTwoTV.setVisibility(View.GONE);//不使用menutoTV
        mTitleTV.setText("新增样本");
        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        myHandler=new MyHandler();
        // The user id and token come from the "user_info" preferences; the SFTP host, port and
        // account come from DefineDBTools.
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        host = DefineDBTools.getFTPUrl(this,"ip");
        port = DefineDBTools.getFTPUrl(this,"port");
        ftpName = DefineDBTools.getFTPUrl(this,"clientName");
        psw = DefineDBTools.getFTPUrl(this,"clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this,"clientPwd");
        remotePath = "/spt/monitor/";//监测专用
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        name = preferences.getString("name","");
        // Server host that upLoadVideo hands to NetworkUtils.sendMonitorBotany.
        url= DefineDBTools.getUrl(this,"host");
        url=DefineDBTools.getUrl(this,"host");

        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The species name is the only required field; "" + getText() turns the Editable
                // into a String for the empty check.
                if(("" + ((EditText) findViewById(R.id.speciesName)).getText()).equals(""))
                {
                    Toast.makeText(InvestigationMonitorPlanSampleActivity.this, "必选项不可为空", Toast.LENGTH_SHORT).show();
                }else{
                    JSONObject object = new JSONObject();
                    object.put("name",""+((EditText) findViewById(R.id.speciesName)).getText());//物种名称
                    object.put("sampleCode",""+((EditText) findViewById(R.id.sampleCode)).getText());//样本编号
                    // Cleared on every click so that combinationImg refills it from index 0 and
                    // its entries line up with the current mList.
                    mPhotoData = new JSONArray();
                    // combinationImg must run before upLoadVideo, because the upload reads the
                    // remote name for entry i from mPhotoData at index i.
                    object.put("imgPath", combinationImg(mList, number, mPhotoData));//样本图片
                    object.put("investigatorId",user_id);//用户id
                    object.put("investigationType","sample");//类型，固定sample
                    object.put("lat",mLatitude);//纬度
                    object.put("lon",mLongitude);//经度
                    object.put("montiorTaskId",getIntent().getStringExtra("montiorTaskId"));//任务id
                    object.put("sampleId",getIntent().getStringExtra("gridId"));//样本对应的样方id
                    object.put("id",id);

                    // The upload runs on its own thread, and the data below is submitted once
                    // every local file has reached the server.
                    JSONArray array = new JSONArray();
                    array.add(object);

                    mSubmitData = array.toJSONString();
                    // 先上传视频、图片到服务器
                    upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);
                }
            }
        });

        // initGallery runs first and puts the "addPic" tile in mList; assignmentData then replaces
        // the list contents when type is "1".
        initGallery();
        getLocation();
        if(type.equals("1"))//1是查看和修改
        {
            assignmentData();
        }
    }

    /**
     * A status of "3" opens the record read-only and hides the submit button; any other status
     * allows editing.
     */
    private void assignmentData() {//适用于查看和修改
        String status=getIntent().getStringExtra("status");
        if(status.equals("3"))//查看
        {
            mTitleTV.setText("植物样本");//标题
            findViewById(R.id.eventbt).setVisibility(View.GONE);//确定按钮不可见
        }
        else//编辑
        {
            mTitleTV.setText("修改植物样本");//标题
            ((Button)findViewById(R.id.eventbt)).setText("修改提交");//确定按钮
        }

        String mData=getIntent().getStringExtra("mData");
        // If an exception is thrown here, for example because imgPath is missing, the catch below
        // swallows it and the form stays only partly filled.
        try {
            JSONObject object=JSONObject.parseObject(mData);
            ((EditText)findViewById(R.id.speciesName)).setText(object.getString("name"));//物种名字
            ((EditText)findViewById(R.id.sampleCode)).setText(object.getString("sampleCode"));//样本编号

            id=object.getString("id");

            //图片
            String imgPath=object.getString("imgPath");
            // imgPath holds relative paths separated by ";"; each is prefixed with the image
            // server address taken from resources before it goes into the grid.
            if(!imgPath.equals(""))
            {
                // Takes out the tile that initGallery added, so the server images come first and
                // the tile can be added back at the end.
                mList.remove("addPic");//移除添加图片的显示
                String param[]=imgPath.split(";");//解析地址，加入图片容器中

                for(int i=0;i<param.length;i++)
                {
                    mList.add(getResources().getString(R.string.web_head_image_server_url)+param[i]);//添加url到容器
                }

                // Read before the tile is added back, so it counts only the loaded images.
                number=mList.size();

                if(!status.equals("3"))//查看没有+号
                {
                    // Adds the tile only while there is room; for example, 8 loaded images leave
                    // no "addPic" entry, so no more can be picked.
                    if(mList.size()<8)
                    {
                        mList.add("addPic");//添加加号图片
                    }
                }

                // Replaces the adapter made by initGallery with one for the filled list; the click
                // handling is the same as in initGallery.
                mAdapter=new EventAdapter(this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {
                            Intent intent = new Intent(InvestigationMonitorPlanSampleActivity.this, SelectPhotoActivity.class);
                            // Picking only starts from the tile, which is the last entry, so size
                            // minus one is the number of photos already chosen.
                            intent.putExtra("photoNumber", mList.size()-1);
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else {
                            Intent intent = new Intent(InvestigationMonitorPlanSampleActivity.this, PreviewActivity.class);
                            intent.putExtra("url", mList.get(position).toString());
                            // PreviewActivity can delete the shown image and returns its path with
                            // result code 103, which onActivityResult removes from mList.
                            intent.putExtra("isDelete", 1);
                            startActivityForResult(intent, 103);
                        }
                    }
                });
                rv_image_or_video.setAdapter(mAdapter);
                // Shows the grid with four cells per row.
                GridLayoutManager manager = new GridLayoutManager(this, 4);
                rv_image_or_video.setLayoutManager(manager);
            }

        }
        catch (Exception error)
        {

        }


    }

    private void upLoadVideo(final JSONArray finalMList, final int finalNumber, final JSONArray finalMPhotoDate)
    {
        // Read into a local at call time, so the worker thread submits the payload built by this
        // click.
        final String submitData = mSubmitData;
        new Thread(new Runnable(){
            @Override
            public void run()
            {
                int successNum = 0;
                int localNum = 0;
                int countSize;

                // Leaves out the trailing "addPic" tile, the same way combinationImg does: 3
                // photos plus the tile (size 4) give 3; 7 photos plus the tile (size 8, number 7)
                // give 7; 8 photos with no tile give 8.
                if (finalMList.size() == 8 && finalNumber == 7) {
                    countSize = 7;
                } else if (finalMList.size() < 8) {
                    countSize = finalMList.size() - 1;
                } else {
                    countSize = finalMList.size();
                }

                for (int i = 0; i < countSize; i++)
                {
                    try
                    {
                        String url = finalMList.getString(i);
                        // Entries whose text contains "http" are already on the server and are
                        // skipped; localNum counts only the files that need uploading.
                        if(!url.contains("http")&&!url.contains("https"))
                        {
                            localNum++;
                            // Uploads the local file under the name combinationImg stored at the
                            // same index. A port that isn't numeric makes Integer.valueOf throw,
                            // and the catch below counts that as a failed upload.
                            boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, finalMList.getString(i), finalMPhotoDate.getString(i));
                            // A failed upload or an exception is logged and the loop moves on, but
                            // the data is then not submitted.
                            if (isUploadSuccess)
                            {
                                successNum += 1;
                                // After a successful picture upload, its local path and remote
                                // name are saved through ImagesDBTools under the tag "event";
                                // videos aren't saved.
                                if (!url.contains(".mp4"))//不是视频，图片的时候，保存有后台的图片
                                {
                                    File file = new File(url);
                                    ImagesDBTools.addImageName(InvestigationMonitorPlanSampleActivity.this, url, finalMPhotoDate.getString(i),"event");
                                }

                                Log.d("sjhksdhjkjkh","yes");
                            }else {
                                Log.d("sjhksdhjkjkh","no");
                            }
                        }

                    } catch (Exception e) {
                        Log.e("sjhksdhjkjkh", "upload failed: " + finalMList.getString(i), e);
                    }
                }
                // Submits only when every local file uploaded: with 3 local files and 2 successes,
                // 2 != 3 and the failure message is sent instead. With no local files both counts
                // are 0 and the data is submitted at once.
                if (successNum == localNum) {
                    // Moves the submit onto the handler's thread. Inside the Runnable, url refers
                    // to the activity's server host field, because the loop's url variable is out
                    // of scope there.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 提交数据
                            NetworkUtils.sendMonitorBotany(getResources().getString(R.string.control_pictures), getIntent().getStringExtra("gridId"), getIntent().getStringExtra("montiorTaskId"), getIntent().getStringExtra("taskType"), submitData, url, myHandler, mToken);
                        }
                    });
                } else {
                    // what -1 with a text in obj, which MyHandler shows as a toast.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Uses GPSService's coordinates and falls back to LHLocationServices when both GPS values are
     * 0. It is read once during setup and isn't refreshed at submit time.
     */
    private void getLocation()
    {
        mLongitude= GPSService.mlongitude;
        mLatitude=GPSService.mlatitude;
        if (GPSService.mlongitude==0&&GPSService.mlatitude==0){
            mLongitude=LHLocationServices.mlongitude;
            mLatitude=LHLocationServices.mlatitude;
        }
    }

    /**
     * Starts the grid with only the "addPic" tile. Tapping the tile opens SelectPhotoActivity with
     * request 100 and a limit of 8; tapping a photo opens PreviewActivity with request 103.
     */
    private void initGallery()
    {
        mList.add("addPic");
        mAdapter = new EventAdapter(InvestigationMonitorPlanSampleActivity.this,mList);

        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if(mList.get(position).equals("addPic")){
                    Intent intent = new Intent(InvestigationMonitorPlanSampleActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber",mList.size()-1);
                    intent.putExtra("maxPhoto",8);
                    startActivityForResult(intent,100);
                }else{
                    Intent intent = new Intent(InvestigationMonitorPlanSampleActivity.this, PreviewActivity.class);
                    intent.putExtra("url",mList.get(position).toString());
                    intent.putExtra("isDelete",1);
                    startActivityForResult(intent,103);
                }
            }
        });
        rv_image_or_video.setAdapter(mAdapter);
        GridLayoutManager manager = new GridLayoutManager(this,4);
        rv_image_or_video.setLayoutManager(manager);
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch checks the result code, not the request code: 200 brings picked photos under
        // "photo", 101 and 102 bring one path under "path", and 103 brings the path of an image to
        // delete.
        switch(resultCode)
        {
            case 200:
                String photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                // Several photos arrive as one comma-joined string that may include list brackets
                // and spaces. For example, "[/a/1.png, /a/2.png]" becomes "/a/1.png" and
                // "/a/2.png". Only spaces around each path are removed.
                if(photo_url!=null&photo_url.contains(","))
                {
                    String param[]=photo_url.split(",");
                    // The count is raised by the number of pieces before the loop. Inside the
                    // loop, each path moves the tile to the end again: with 6 photos plus the
                    // tile, adding 2 gives 7 entries with the tile, then 8 photos and no tile.
                    number+=param.length;
                    for(int i=0;i<param.length;i++)
                    {
                        String img_path=param[i];

                        if (img_path.contains("/ /"))
                        {
                            img_path = img_path.replace("/ /", "/");
                        }
                        if (img_path.contains(" "))
                        {
                            img_path = img_path.trim();
                        }
                        if (img_path.contains("/ "))
                        {
                            img_path = img_path.replace("/ ", "");
                        }
                        if (img_path.contains("["))
                        {
                            img_path = img_path.replace("[", "");
                        }
                        if (img_path.contains("]"))
                        {
                            img_path = img_path.replace("]", "");
                        }
                        mList.remove("addPic");
                        mList.add(img_path);
                        if(mList.size()<8)
                        {
                            mList.add("addPic");
                        }
                    }

                }
                else
                {
                    // A single path has only its list brackets removed; spaces are left as they
                    // are.
                    String img_path = data.getStringExtra("photo");
                    number+=1;

                    if (img_path.contains("["))
                    {
                        img_path = img_path.replace("[", "");
                    }
                    if (img_path.contains("]"))
                    {
                        img_path = img_path.replace("]", "");
                    }
                    mList.remove("addPic");
                    mList.add(img_path);
                    if(mList.size()<8)
                    {
                        mList.add("addPic");
                    }
                }

                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();

                break;
            case 101:
            case 102:
                String photo_url_1 = data.getStringExtra("path");
                mList.remove("addPic");
                mList.add(photo_url_1);
                if(mList.size()<8)
                {
                    mList.add("addPic");
                }

                // One path is added, so the count goes up by one. The tile handling above keeps
                // "addPic" last, and only while there are fewer than 8 entries.
                number+=1;

                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;

            case 103:
                // Removes the entry that equals the returned path, then lowers the count by one
                // and puts the tile back at the end. For example, 8 photos with no tile become 7
                // photos plus the tile.
                String url=data.getStringExtra("path");
                for(int i=0;i<mList.size();i++)
                {
                    if(url.equals(mList.get(i)))
                    {
                        mList.remove(url);
                    }
                }
                number-=1;
                mList.remove("addPic");
                if(mList.size()<8)
                {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**拼接图片
     * @param mList 图片集合
     * @param number 图片数量
     * @param mPhotoDate 上传到FTP图片集合名字
     * @return 返回图片的FTP名字集合
     */
    private String combinationImg(JSONArray mList,int number,JSONArray mPhotoDate)
    {
        // Remote names follow the order of mList, and names for pictures are appended to
        // mPhotoDate at the same index. A local picture gets a random 50-character name with
        // ".png" under remotePath, while a server picture keeps the text after its last "/".
        JSONArray eventPics = new JSONArray();
        String pics = "";
        int countSize;
        // Uses the same counting rule as upLoadVideo, so index i refers to the same entry in both
        // methods.
        if (mList.size() == 8 && number== 7) {
            countSize = number;
        } else if (mList.size() < 8) {
            countSize = mList.size() - 1;
        } else {
            countSize = mList.size();
        }

        for (int i = 0; i < countSize; i++)
        {
            String url=mList.get(i).toString();
            if (mList.get(i).toString().contains(".mp4"))
                {
                    JSONObject newPic = new JSONObject();
                    String name ="";
                    // A local video keeps its file name, and a server video keeps the text after
                    // its last "/". Both are put under remotePath.
                    if(!url.contains("http")&&!url.contains("https"))
                    {
                        File file = new File(mList.get(i).toString());
                        newPic.put("name", remotePath + "/" + file.getName());
                        name = file.getName();
                    }else
                    {
                        String imagURl=url;
                        int place=imagURl.lastIndexOf("/");
                        imagURl=imagURl.substring(place+1);
                        name=imagURl;
                        newPic.put("name", remotePath + "/" + imagURl);
                    }

                    eventPics.add(newPic);

                    // With one photo, the list is the photo plus the tile (size 2), and pics is
                    // just that name. With more entries, the first name starts the string and each
                    // later one is added after a ";", giving for example "A;B;C".
                    if (mList.size() > 2) {
                        if (i == 0) {
                            pics = pics + remotePath + "/" + name;
                        } else {
                            pics = pics + ";" + remotePath + "/" + name;
                        }
                    } else {
                        pics = remotePath + "/" + name;
                    }
                    // Videos take an empty name in mPhotoDate, which keeps its indexes aligned
                    // with mList.
                    mPhotoDate.add("");
                }
            else
                {
                    String name;
                    if(!url.contains("http")&&!url.contains("https"))
                    {
                        name=remotePath + "/" +DBUtils.createRandomCharData(50) + ".png";
                    }else
                    {
                        String imagURl=url;
                        int place=imagURl.lastIndexOf("/");
                        imagURl=imagURl.substring(place+1);
                        name=remotePath + "/" +imagURl;
                    }

                    mPhotoDate.add(name);
                    Log.e("mPhotoLisData1", mPhotoDate.toJSONString());

                    JSONObject newPic = new JSONObject();
                    newPic.put("name", name);
                    eventPics.add(newPic);

                    if (mList.size() > 2) {
                        if (i == 0) {
                            pics = pics + name;
                        } else {
                            pics = pics + ";" + name;
                        }
                    } else {
                        pics = name;
                    }
                }
        }
        return pics;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only for the back key press, which stops any default back handling. Other
        // keys return false without calling the superclass method.
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // When adding a record, the back key opens a confirm dialog. "Cancel" keeps the
                // screen open and "OK" closes it without submitting.
                if(type.equals("0"))//新增时提示信息未保存
                {
                    final View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                    final Dialog dialogWindow = ViewUtils.getDialog(InvestigationMonitorPlanSampleActivity.this, logOutView, false);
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
                            dialogWindow.dismiss();
                            finish();
                        }
                    });
                    dialogWindow.show();
                }
                else//查看和修改直接退出
                {
                    finish();
                }
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Receives the submit result from NetworkUtils: what 0 means success, and -1 means failure
     * with an optional message in obj. upLoadVideo also sends -1 when a picture fails to upload.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);//这里可以更新ui

            switch (msg.what) {
                // Success hands the caller result code 123 with a "result" extra holding the list
                // API path, then closes the screen.
                case 0:
                    Toast.makeText(InvestigationMonitorPlanSampleActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    i.putExtra("result", "/api/monitor/getMonitorBotanyList");
                    setResult(123, i);
                    finish();
                    break;

                case -1:
                    // An empty obj shows a generic server error message; otherwise the text in obj
                    // is shown.
                    if (("" + msg.obj).equals("")) {
                        Toast.makeText(InvestigationMonitorPlanSampleActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InvestigationMonitorPlanSampleActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
