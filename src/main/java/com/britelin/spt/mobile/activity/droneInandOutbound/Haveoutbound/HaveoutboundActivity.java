/*
 * Shows a dispatched drone task and records its return to the warehouse. Task details arrive as
 * JSON in the "data" intent extra. The screen shows a read-only list of each drone's outbound
 * record and an editable list for the inbound readings and media. Saving groups the readings per
 * drone and generates remote media names. It then posts everything through
 * NetworkUtils.saveWarehouseEnter, whose reply reaches MyHandler. On success the handler starts an
 * SFTP upload of the chosen media on a background thread, signals the list fragment and finishes.
 * The save area is hidden when the task's flyer is not the logged-in user.
 */
package com.britelin.spt.mobile.activity.droneInandOutbound.Haveoutbound;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.droneInandOutbound.DroneInandOutListFragment;
import com.britelin.spt.mobile.activity.droneInandOutbound.NotApproved.RejectionAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 入库页面
 */
public class HaveoutboundActivity extends BaseActivity implements View.OnClickListener{
    /**
     * url is the "host" setting from DefineDBTools, while user_id and mToken come from the
     * "user_info" preferences. The token is passed to the save request, and the user id decides
     * whether saving is shown.
     */
    private String url;
    private String user_id;
    private String mToken;
    /**
     * Parsed from the "data" extra; the code guards every use in initview with a null check.
     */
    private JSONObject Data;
    private RecyclerView rejectionry;
    private CheckBox examinejichuxinxicb;
    private LinearLayout examinejichuxinxill;
    private TextView examinetasktypetv;
    private TextView examinetimetv;
    private TextView examineroutetv;
    private TextView examineflyertv;
    private LinearLayoutManager linearLayoutManager;
    private RejectionAdapter rejectionAdapter;
    /**
     * These start empty so both adapters can still be built when the task lists no outbound drones
     * or types.
     */
    private JSONObject uavJson=new JSONObject();
    private String[] uavJsonId=new String[0];
    private String[] uavTypes=new String[0];
    /**
     * The editable inbound list, whose adapter supplies both the entered rows (getDate) and the
     * chosen media (getSavePhotoList) at save time.
     */
    private RecyclerView rejectionrys;
    private RejectionAdapter rejectionAdapters;
    private LinearLayoutManager linearLayoutManager1;
    private LinearLayout save_layout;
     /*FTP上传*/
     private JSONArray mPhotoList=new JSONArray();  //要上传的图片集合
     /**
      * Holds the remote file name for each entry of mPhotoList at the same index; upLoadVideo
      * reads the two lists in step.
      */
     private JSONArray mPhotoData=new JSONArray();  //上传图片名集合
     private ProgressDialog mDialog;  //提示小窗口
     /**
      * SFTP settings loaded in initData. remotePath is also embedded in the names sent to the
      * server, so the stored names and the upload location stay consistent.
      */
     private String host;
     private String port;
     private String ftpName;
     private String psw;
     private String remotePath;
     /**
      * Created in initview on the UI thread, so network replies are handled on the main thread
      * where touching dialogs and toasts is allowed.
      */
     public Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_have_outbound, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("入库");
        mMenuTwoTV.setVisibility(View.GONE);
        initview();
        doit();
        initData();
    }

    /**
     * Reads the SFTP settings and builds the progress dialog. port stays a string and is converted
     * only when an upload starts.
     */
    private void initData() {
        /*初始化ftp链接参数*/
        host=DefineDBTools.getFTPUrl(this,"ip");
        port=DefineDBTools.getFTPUrl(this,"port");
        ftpName=DefineDBTools.getFTPUrl(this,"clientName");
        psw=DefineDBTools.getFTPUrl(this,"clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this,"radius");
        mDialog = new ProgressDialog(this);
        mDialog.setCanceledOnTouchOutside(false);
    }

    private void initview() {
        url=DefineDBTools.getUrl(this, "host");
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        mHandler=new MyHandler();
        String data=getIntent().getStringExtra("data");
        Data= JSON.parseObject(data);
        rejectionry=findViewById(R.id.rejectionry);
        examinejichuxinxicb=findViewById(R.id.examinejichuxinxicb);
        examinejichuxinxill=findViewById(R.id.examinejichuxinxill);
        examinetasktypetv=findViewById(R.id.examinetasktypetv);
        examinetimetv=findViewById(R.id.examinetimetv);
        examineroutetv=findViewById(R.id.examineroutetv);
        examineflyertv=findViewById(R.id.examineflyertv);
        save_layout=findViewById(R.id.save_layout);
        findViewById(R.id.save_outbound).setOnClickListener(this);
        if(Data!=null){
            //任务类别
            String config=""+Data.get("config");
            if(!config.equals("") && !config.equals("null")){
                JSONObject object= JSON.parseObject(config);
                examinetasktypetv.setText(object.getString("val"));
            }
            //飞行时间
            examinetimetv.setText(""+Data.get("flyDate"));
            //飞手
            String user=""+Data.get("user");
            if(!user.equals("") && !user.equals("null")) {
                JSONObject object = JSON.parseObject(user);
                examineflyertv.setText(object.getString("name"));
                // Only the assigned flyer may save: when the user object's id differs from the
                // stored user_id, the whole save area is hidden.
                if(!object.getString("id").equals(user_id)){
                    findViewById(R.id.save_layout).setVisibility(View.GONE);
                }
            }
            //巡检路线
            String cruiseLine=""+Data.get("cruiseLine");
            if(!cruiseLine.equals("") && !cruiseLine.equals("null")) {
                JSONObject object = JSON.parseObject(cruiseLine);
                examineroutetv.setText(object.getString("name"));
            }
            //飞机
            String uavIds=""+Data.get("outUavIds");
            // outUavIds is a comma-separated id list, e.g. "7,9" becomes {"7","9"}. These ids
            // drive both adapters and the per-drone grouping at save time, while outJson supplies
            // the matching outbound data.
            if(!uavIds.equals("") && !uavIds.equals("null")){
                String[] a=uavIds.split(",");
                if(a.length>0){
                    String datas=Data.getString("outJson");
                    uavJson= JSON.parseObject(datas);
                    uavJsonId=a;
                }
            }
            if(Data.get("uavTypes")!=null){
                uavTypes=Data.get("uavTypes").toString().split(",");
            }
        }
        rejectionrys=findViewById(R.id.rejectionrys);
        linearLayoutManager1 = new LinearLayoutManager(this);
        rejectionrys.setLayoutManager(linearLayoutManager1);
        // The inbound adapter gets integer arguments 1,1 and the "inbound media" caption. The
        // outbound one below gets 0,2 plus the task's outImg and the "outbound media" caption.
        rejectionAdapters = new RejectionAdapter(uavJsonId,uavJson,this,getWindowManager(),1,1,uavTypes,"入库图片/视频");
        rejectionrys.setNestedScrollingEnabled(false);
        rejectionrys.setAdapter(rejectionAdapters);

    }

    private void doit() {
        examinejichuxinxicb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    examinejichuxinxill.setVisibility(View.GONE);
                }else{
                    examinejichuxinxill.setVisibility(View.VISIBLE);
                }
            }
        });
        linearLayoutManager = new LinearLayoutManager(this);
        rejectionry.setLayoutManager(linearLayoutManager);
        // When Data is null, concatenation passes the string "null" as the image argument rather
        // than a null reference.
        rejectionAdapter = new RejectionAdapter(uavJsonId,uavJson,this,getWindowManager(),0,2,""+(Data==null?null:Data.get("outImg")),uavTypes,"出库图片/视频");
        rejectionry.setNestedScrollingEnabled(false);
        rejectionry.setAdapter(rejectionAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.save_outbound://保存入库
                mDialog.setMessage("正在提交入库申请...");
                mDialog.show();
                List<java.util.Map> date= rejectionAdapters.getDate();
                Log.e("11111222",date.toString());
                JSONObject enterJson=new JSONObject();
                // Groups the adapter rows by drone: each id gets an array of strings built as
                // "{name,value,unit}". For example, a row with id 7, name A, value 12 and unit V
                // adds "{A,12,V}" under key "7". Ids with no rows get an empty array, and if the
                // adapter has no rows enterJson stays {}.
                if(date!=null&&date.size()>0) {
                    for (int j = 0; j < uavJsonId.length; j++) {
                        String id=uavJsonId[j];
                        JSONArray array=new JSONArray();
                        for(int i=0;i<date.size();i++){
                            java.util.Map map=date.get(i);
                            String mapid=""+map.get("id");
                            if(mapid.equals(id)){
                                String va="{"+map.get("name")+","+map.get("value")+","+map.get("unit")+"}";
                                array.add(va);
                            }
                        }
                        enterJson.put(id,array);
                    }
                }
                Log.e("11111222",enterJson.toString());
                String enterRemark="";
                JSONArray imgPath= rejectionAdapters.getSavePhotoList();
                String pics="";
                // saveImage runs only when media was chosen. It also replaces mPhotoList, which
                // the success handler later checks to decide whether to upload.
                if(imgPath.size()>0){
                    pics=saveImage(imgPath);
                }
                // The drone list sent with the save comes from the task's "uavIds" key, not from
                // "outUavIds", which was used to build the lists.
                String outUavIds=""+Data.get("uavIds");
                // The request runs asynchronously, and its outcome arrives as message 1 or -1 in
                // MyHandler, which also dismisses the dialog shown above.
                NetworkUtils.saveWarehouseEnter(Data.getString("id"),pics,enterRemark,enterJson.toJSONString(),outUavIds,url, mHandler, mToken);

                break;
        }
    }

    /**
     * Builds the comma-separated name list stored with the record and fills mPhotoData with the
     * matching remote names. Each name is the entry id, an underscore, remotePath and a file name.
     * A video keeps its local file name. An image gets a random 50-character name ending in
     * ".png". With a video id 3 at /a/b.mp4 followed by an image id 4, the result is "3_" +
     * remotePath + "b.mp4," then "4_" + remotePath + the random name. The single-entry branches
     * produce the same text as the first-entry branches.
     */
    private String saveImage( JSONArray mPhotoList) {
        String pics="";
        this.mPhotoList=mPhotoList;
        mPhotoData.clear();
        if(this.mPhotoList.size()>0){
            int countSize = this.mPhotoList.size();
            for (int i = 0; i < countSize; i++) {
                JSONObject object=this.mPhotoList.getJSONObject(i);
                String imgurl=object.getString("img");
                String id=object.getString("id");
                if(imgurl.contains(".mp4")){
                    File file=new File(imgurl);
                    if(this.mPhotoList.size()>1){
                        if(i==0){
                            pics=pics+id+"_"+remotePath+file.getName();
                        }else{
                            pics=pics+","+id+"_"+remotePath+file.getName();
                        }
                    }else{
                        pics=id+"_"+remotePath+file.getName();
                    }
                    // Videos add an empty name here so mPhotoData keeps one entry per mPhotoList
                    // index.
                    mPhotoData.add("");
                }else{
                    String newImages = DBUtils.createRandomCharData(50)+ ".png";
                    String newImage =id+"_"+remotePath+ newImages;
                    if(this.mPhotoList.size()>1){
                        if(i==0){
                            pics=pics+newImage;
                        }else{
                            pics=pics+","+newImage;
                        }
                    }else{
                        pics=newImage;
                    }
                    mPhotoData.add(newImages);
                }
            }
        }
        return pics;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Results are forwarded only to the inbound adapter, so any media picked from its items
        // are delivered back to it.
        rejectionAdapters.onActivityResult(requestCode,resultCode,data);
    }

    /*通过SFTP上传图片/视频*/
    private void upLoadVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum = 0;
                boolean isUploadSuccess;
                int countSize =mPhotoList.size();
                try {
                    for (int i = 0; i < countSize; i++) {
                        String url = mPhotoList.getJSONObject(i).getString("img");
                        isUploadSuccess=SftpUtils.connectSFTP(host, Integer.valueOf(port),ftpName,psw,remotePath, url, mPhotoData.getString(i));
                        if(isUploadSuccess){
                            successNum++;
                            File file=new File(url);
                            ImagesDBTools.addImageName(HaveoutboundActivity.this,url,mPhotoData.getString(i),"event");
                            Message msg = new Message();
                            msg.what =10;
                            msg.arg1=successNum;
                            msg.arg2 = countSize;
                            msg.obj=mPhotoList.getString(i);
                        }
                    }
                    Message msg = new Message();
                    msg.what =11;
                    msg.arg1=successNum;
                    msg.arg2 = countSize;
                }catch (Exception e){
                    Log.e("HaveoutboundActivity","upload failed",e);
                }
            }
        }).start();
    }

    /**
     * Every message first closes the progress dialog. Message 1 is a successful save, and message
     * -1 shows the server's text from msg.obj.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            switch (msg.what) {
                case 1://保存成功
                    Toast.makeText(HaveoutboundActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    if(mPhotoList.size()>0){
                        upLoadVideo();
                    }
                    // The fragment is reached through its static handler with code 41. finish()
                    // then runs at once, while the upload thread started above keeps running.
                    DroneInandOutListFragment.mHandler.sendEmptyMessage(41);
                    finish();
                    break;
                case -1:
                    Toast.makeText(HaveoutboundActivity.this, ""+msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
