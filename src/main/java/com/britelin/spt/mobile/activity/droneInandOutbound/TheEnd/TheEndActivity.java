/*
 * Shows a drone task's inbound record as a read-only screen with the save bar hidden. initview
 * parses the JSON in the intent extra "data", fills the task type, fly date, flyer and route
 * views, splits the comma-separated drone id lists and builds the inbound list. doit then wires
 * the collapse checkbox and the outbound list, and initData loads the SFTP settings and creates
 * the progress dialog. saveImage and upLoadVideo share mPhotoList and mPhotoData as index-matched
 * arrays of local paths and remote names, and MyHandler acts on result codes 1 and -1 on the UI
 * thread.
 */
package com.britelin.spt.mobile.activity.droneInandOutbound.TheEnd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;

import java.io.File;

public class TheEndActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox examinejichuxinxicb;
    private LinearLayout examinejichuxinxill;
    private RecyclerView rejectionry,rejectionrys;
    private RejectionAdapter rejectionAdapter,rejectionAdapters;
    private TextView examinetasktypetv,examinetimetv,examineroutetv,examineflyertv;
    private LinearLayoutManager linearLayoutManager,linearLayoutManager1;
    /**
     * Data holds the parsed intent record; outJson and enterJson start as empty objects and are
     * replaced only when the record carries a non-empty uavIds value.
     */
    private JSONObject Data,outJson = new JSONObject(),enterJson = new JSONObject();
    private LinearLayout save_layout;
     private String url;
     private String user_id;
     private String mToken;
    private String host,port,ftpName,psw,remotePath;
    private ProgressDialog mDialog;
    public Handler mHandler;
    /**
     * All four arrays start empty, so they are still zero-length when the record has no uavIds.
     */
    private String[] outUavIds = new String[]{},uavJsonId = new String[]{}, enterUavIds= new String[]{}, uavTypes = new String[]{};
    /**
     * mPhotoList holds the items to upload and mPhotoData the remote name chosen for each, at
     * matching positions; upLoadVideo pairs them by index.
     */
    private JSONArray mPhotoData = new JSONArray(), mPhotoList = new JSONArray();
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
        // initview must come first: doit reads Data, outUavIds, outJson and uavTypes, which
        // initview fills. initData creates mDialog, which MyHandler dismisses.
        initview();
        doit();
        initData();
    }

    private void initData() {
        host = DefineDBTools.getFTPUrl(this,"ip");
        port = DefineDBTools.getFTPUrl(this,"port");
        ftpName = DefineDBTools.getFTPUrl(this,"clientName");
        psw = DefineDBTools.getFTPUrl(this,"clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this,"radius");
        mDialog = new ProgressDialog(this);
        mDialog.setCanceledOnTouchOutside(false);
    }

    private void initview() {
        url  = DefineDBTools.getUrl(this,"host");
        // The user id and token fall back to an empty string when user_info lacks them.
        SharedPreferences pre = getSharedPreferences("user_info", MODE_PRIVATE);
        user_id = pre.getString("user_id", "");
        mToken =  pre.getString("token","");
        // Created on the main thread, so its messages are handled on the UI thread.
        mHandler = new MyHandler();

        String data = getIntent().getStringExtra("data");
        Data = JSON.parseObject(data);
        rejectionry =  findViewById(R.id.rejectionry);
        examinejichuxinxicb =  findViewById(R.id.examinejichuxinxicb);
        examinejichuxinxill =  findViewById(R.id.examinejichuxinxill);
        examinetasktypetv =  findViewById(R.id.examinetasktypetv);
        examinetimetv =  findViewById(R.id.examinetimetv);
        examineroutetv =  findViewById(R.id.examineroutetv);
        examineflyertv =  findViewById(R.id.examineflyertv);
        save_layout =  findViewById(R.id.save_layout);
        findViewById(R.id.save_outbound).setOnClickListener(this);
        // The save bar stays hidden, so this screen only displays the record.
        save_layout.setVisibility(View.GONE);
        if(Data != null){
            //任务类型
            String taskTypeString = ""+Data.get("config");if(!taskTypeString.equals("")&&!taskTypeString.equals("null")){
                    JSONObject taskType = JSON.parseObject(taskTypeString);
                    examinetasktypetv.setText(taskType.getString("val"));}
            //起飞时间
            examinetimetv.setText(""+Data.get("flyDate"));
            //飞手
            String userString = ""+Data.get("user");if(!userString.equals("")&&!userString.equals("null")){
                    JSONObject userTypes = JSON.parseObject(userString);
                    examineflyertv.setText(userTypes.getString("name"));}
            //巡检线路
            String cruiseLineString = ""+Data.get("cruiseLine");if(!cruiseLineString.equals("")&&!cruiseLineString.equals("null")){
                    JSONObject cruiseLineArray = JSON.parseObject(cruiseLineString);
                    examineroutetv.setText(cruiseLineArray.getString("name"));}
            //无人机
            String uavIds = ""+Data.get("uavIds");
            String outUavId = ""+Data.get("outUavIds");
            String enterUavId = ""+Data.get("enterUavIds");
            // Without uavIds, the three id arrays and both JSON objects keep their empty defaults.
            if(!uavIds.equals("")&&!uavIds.equals("null")){
                // split(",") on "a,b" gives two ids, so each array has at least one entry.
                String[] uavIdArr = uavIds.split(",");
                String[] outUavIdArr = outUavId.split(",");
                String[] enterUavIdArr = enterUavId.split(",");
                //获取无人设备数量
                int uavCount = uavIdArr.length;
                if(uavCount > 0){
                    //出库json
                    String datas = Data.getString("outJson");
                    outJson = JSON.parseObject(datas);

                    //入库json
                    String datas1 = Data.getString("enterJson");
                    enterJson = JSON.parseObject(datas1);

                    uavJsonId = uavIdArr;
                    outUavIds = outUavIdArr;
                    enterUavIds = enterUavIdArr;
                }
            }
            //无人机类型
            uavTypes = Data.get("uavTypes").toString().split(",");
        }

        rejectionrys = (RecyclerView) findViewById(R.id.rejectionrys);
        linearLayoutManager1 = new LinearLayoutManager(this);
        rejectionrys.setLayoutManager(linearLayoutManager1);
        // The inbound list gets enterUavIds, enterJson and the enterImg value; it is also the
        // adapter that onActivityResult forwards to.
        rejectionAdapters = new RejectionAdapter(enterUavIds,enterJson,this,getWindowManager(),0,2,""+Data.get("enterImg"),uavTypes,"入库图片/视频");
        rejectionrys.setNestedScrollingEnabled(false);
        rejectionrys.setAdapter(rejectionAdapters);
    }

    private void doit() {
        examinejichuxinxicb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean ischeck) {
                // Checking the box collapses the basic-info section, and unchecking it shows the
                // section again.
                if(ischeck){
                    examinejichuxinxill.setVisibility(View.GONE);
                }else{
                    examinejichuxinxill.setVisibility(View.VISIBLE);
                }
            }
        });
        linearLayoutManager = new LinearLayoutManager(this);
        rejectionry.setLayoutManager(linearLayoutManager);
        // The outbound list is built the same way as the inbound one but from outUavIds, outJson
        // and the outImg value.
        rejectionAdapter = new RejectionAdapter(outUavIds,outJson,this,getWindowManager(),0,2,""+Data.get("outImg"),uavTypes,"出库图片/视频");
        rejectionry.setNestedScrollingEnabled(false);
        rejectionry.setAdapter(rejectionAdapter);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Builds the upload name string for list and appends one entry per item to mPhotoData in the
     * same order. Items whose path contains .mp4 keep their file name and add an empty remote
     * name. Every other item gets a generated .png name.
     */
    private String saveImage(JSONArray list) {
        String files = "";
        mPhotoList = list;
        if (mPhotoList.size() > 0){
            //生成上传文件名
            int countSize = mPhotoList.size();
            for (int i = 0; i < countSize; i++) {
                JSONObject json = mPhotoList.getJSONObject(i);
                String inputurl = json.getString("img");
                String imgId = json.getString("id");

                if (inputurl.contains(".mp4")) {
                    File f = new File(inputurl);
                    // With more than two items the names are joined by commas, the first without a
                    // leading comma; three items named a, b and c give "a,b,c".
                    if(mPhotoList.size() > 2){
                        if(i == 0){
                            files += f.getName();
                        }else{
                            files += ","+f.getName();
                        }
                    }else{
                        files = f.getName();
                    }
                    mPhotoData.add("");
                } else {
                    // The remote name is the 50-character value from DBUtils.createRandomCharData
                    // plus .png. The returned string prefixes it with the item id, an underscore
                    // and remotePath, while mPhotoData stores only the bare name.
                    String name = DBUtils.createRandomCharData(50)+".png";
                    String imgName = imgId+"_"+remotePath+name;
                    if(mPhotoList.size() > 2){
                        if(i == 0){
                            files += imgName;
                        }else{
                            files += ","+imgName;
                        }
                    }else{
                        files = imgName;
                    }
                    mPhotoData.add(name);
                }
            }
        }
        return files;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the inbound adapter receives results; nothing is forwarded to the outbound one.
        rejectionAdapters.onActivityResult(requestCode,resultCode,data);
    }

    private void upLoadVideo() {
        // Uploads run on a separate thread because SFTP connections block, and Android forbids
        // network access on the main thread.
        Thread upLoadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int successNum = 0;
                    int countSize = mPhotoList.size();

                    for (int i = 0; i < countSize; i++) {
                        mPhotoList.getString(i);
                        // Item i is sent using its path from mPhotoList and the remote name at the
                        // same index of mPhotoData. Integer.valueOf throws on a non-numeric port,
                        // and the catch below absorbs that, which ends the loop.
                        boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mPhotoList.getString(i),mPhotoData.getString(i));
                        if (isUploadSuccess) {
                            // successNum counts only the uploads that returned true. arg1 and arg2
                            // hold successes over the total, so two of three gives arg1 2 and arg2
                            // 3.
                            successNum++;
                            //执行成功
                            Message msg = new Message();
                            msg.what = 10;
                            msg.arg1 = successNum;
                            msg.arg2 = countSize;
                            msg.obj = mPhotoList.getString(i);
                        }
                    }
                    Message msg = new Message();
                    msg.what = 11;
                    msg.arg1 = successNum;
                    msg.arg2 = countSize;

                } catch (Exception e) {
                    //执行失败
                }
            }
        });
        upLoadThread.start();
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every message first closes the progress dialog, which must already have been created
            // by initData.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    Toast.makeText(TheEndActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    //多于一个时上传图片
                    if(mPhotoList.size() > 1){
                        upLoadVideo();
                    }
                    // The list fragment's static handler is sent code 41 before this screen
                    // closes.
                    DroneInandOutListFragment.mHandler.sendEmptyMessage(41);
                    finish();
                    break;
                case -1:
                    // For -1, msg.obj carries the text shown in the toast.
                    Toast.makeText(TheEndActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
