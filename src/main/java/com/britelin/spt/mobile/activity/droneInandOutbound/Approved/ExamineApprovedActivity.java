/*
 * Shows an approved drone outbound request, which arrives as a JSON string in the data extra, and
 * lets its pilot run a flight check and then submit the outbound record with photos and videos.
 * initFindView first runs initview, which loads the FTP settings and the dialog, fills the summary
 * fields, parses the drone ids, drone JSON and types, and requests the approval records from
 * NetworkUtils. doit then builds the photo list from those parsed values. Network replies and
 * upload errors all arrive in MyHandler: code 1 fills the approval list, code 30 confirms the
 * save, starts the SFTP upload on a background thread and closes the screen, and code -1 shows an
 * error. Submitting requires wareJson from the flight-check screen first.
 */
package com.britelin.spt.mobile.activity.droneInandOutbound.Approved;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.droneInandOutbound.ApprovalProcess.ApprovaproccessAdapter;
import com.britelin.spt.mobile.activity.droneInandOutbound.DroneInandOutListFragment;
import com.britelin.spt.mobile.activity.droneInandOutbound.NotApproved.RejectionAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;

import java.io.File;

/**
 * 出库申请-审核通过后
 */
public class ExamineApprovedActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rejectionry;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayoutManager linearLayoutManager1;
    /**
     * Holds the drone rows built from the drone ids, the drone JSON and the type list, labelled as
     * outbound pictures/videos.
     */
    private RejectionAdapter rejectionAdapter;
    private CheckBox examinejichuxinxicb;
    private LinearLayout examinejichuxinxill;
    private TextView examinetasktypetv, examinetimetv, examineroutetv, examineflyertv;
    private JSONObject Data;
    private ProgressDialog mDialog;
    private String user_id;
    private String mToken;
    public Handler mHandler;
    private String url;
    private RecyclerView rv_event_process;
    private ApprovaproccessAdapter mAdapter;
    /**
     * Approval-process rows shared with mAdapter; MyHandler appends to this same array.
     */
    private JSONArray mEventDetailData = new JSONArray();
    private JSONObject uavJson = new JSONObject();
    /**
     * Filled from the comma-separated uavIds in initview, before doit hands it to
     * RejectionAdapter.
     */
    private String[] uavJsonId = new String[]{};
    private String[] uavTypes = new String[]{};
    private LinearLayout save_layout;
    private Button save_check;
    private Button save_outbound;
    /**
     * Result returned by the flight-check screen; submission is refused while this is still empty.
     */
    private String wareJson = "";
    /**
     * Remote file names for the upload, kept index-aligned with mPhotoList by saveImage.
     */
    private JSONArray mPhotoData = new JSONArray();
    private JSONArray mPhotoList = new JSONArray();
    private String remotePath;
    private String psw;
    private String ftpName;
    private String port;
    private String host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected View getContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_examine_approved, null);
        return view;
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("审核通过");
        mMenuTwoTV.setVisibility(View.GONE);
        initview();
        doit();
    }

    private void initview() {
        //接口根路径
        url = DefineDBTools.getUrl(this, "host");

        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        user_id = sp.getString("user_id", "");
        mToken = sp.getString("token", "");

        // The handler must exist before the NetworkUtils call below, because replies are delivered
        // to it.
        mHandler = new MyHandler();

        String data = getIntent().getStringExtra("data");//获取上级页面传递来的数据
        // Can be null when no extra was passed; in that case the fields are not filled and no
        // network request is made.
        Data = JSON.parseObject(data);

        rejectionry = (RecyclerView) findViewById(R.id.rejectionry);
        examinejichuxinxicb = (CheckBox) findViewById(R.id.examinejichuxinxicb);
        examinejichuxinxill = (LinearLayout) findViewById(R.id.examinejichuxinxill);

        examinetasktypetv = (TextView) findViewById(R.id.examinetasktypetv);//任务配置
        examinetimetv = (TextView) findViewById(R.id.examinetimetv);//飞行日期
        examineroutetv = (TextView) findViewById(R.id.examineroutetv);//巡检航线
        examineflyertv = (TextView) findViewById(R.id.examineflyertv);//飞手
        save_layout = (LinearLayout) findViewById(R.id.save_layout);
        save_check = (Button) findViewById(R.id.save_check);
        save_outbound = (Button) findViewById(R.id.save_outbound);

        save_check.setOnClickListener(this);
        save_outbound.setOnClickListener(this);

        // initData must run here because it creates mDialog, which is shown a few lines below.
        initData();

        if (Data != null) {
            String config = Data.get("config") + "";
            if (!config.equals("") && !config.equals("null")) {
                JSONObject object = JSON.parseObject(config);
                examinetasktypetv.setText(object.getString("val"));//设置任务配置
            }
            examinetimetv.setText(Data.get("flyDate") + "");//设置飞行日期

            String user = Data.get("user") + "";
            if (!user.equals("") && !user.equals("null")) {
                JSONObject object = JSON.parseObject(user);
                examineflyertv.setText(object.getString("name"));//设置飞手
                // Only the pilot named on the request sees the check and submit buttons; for any
                // other user the button bar is hidden.
                if (!object.getString("id").equals(user_id)) {
                    findViewById(R.id.save_layout).setVisibility(View.GONE);
                }
            }

            String cruiseLine = Data.get("cruiseLine") + "";
            if (!cruiseLine.equals("") && !cruiseLine.equals("null")) {
                JSONObject object = JSON.parseObject(cruiseLine);
                examineroutetv.setText(object.getString("name"));//设置巡检航线
            }
            //无人机id
            String uavIds = Data.get("uavIds") + "";
            // A missing key becomes the text "null" here, so both "" and "null" are checked.
            if (!uavIds.equals("") && !uavIds.equals("null")) {
                String[] a = uavIds.split(",");
                if (a.length > 0) {
                    // uavJson is read only when ids are present, and the split id array becomes
                    // the list handed to RejectionAdapter.
                    String datas = Data.getString("uavJson");
                    uavJson = JSON.parseObject(datas);
                    uavJsonId = a;//无人机
                }
            }
            //设备类型
            if (Data.get("uavTypes") != null) {
                // The stored value's text is split on commas, so a single type gives a one-element
                // array.
                uavTypes = Data.get("uavTypes").toString().split(",");
            }

            mDialog.setMessage("正在获取审核流程...");
            mDialog.show();

            // The reply is handled in MyHandler case 1, which reads msg.obj as a JSONObject whose
            // data field holds the record array.
            NetworkUtils.getRecordByflightId(user_id, Data.get("lastFlowId") + "",
                    getResources().getString(R.string.control_pictures), Data.getString("id"), url, mHandler, mToken);

        }
        rv_event_process = (RecyclerView) findViewById(R.id.rv_recyclerview);
        linearLayoutManager1 = new LinearLayoutManager(this);
        /**设置LayoutManager*/
        rv_event_process.setLayoutManager(linearLayoutManager1);
        /**显示数据*/
        int isClose = 1;
        mAdapter = new ApprovaproccessAdapter(this, mEventDetailData, isClose);
        /**设置适配器*/
        rv_event_process.setNestedScrollingEnabled(false);
        rv_event_process.setAdapter(mAdapter);
    }

    /**
     * 获取ftp参数
     */
    private void initData() {
        //服务器域名/IP
        host = DefineDBTools.getFTPUrl(this, "ip");
        //服务器端口
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        // remotePath is also used as the path part of each name that saveImage builds.
        remotePath = DefineDBTools.getFTPUrl(this, "radius");

        mDialog = new ProgressDialog(this);
        mDialog.setCanceledOnTouchOutside(false);
    }

    private void doit() {
        examinejichuxinxicb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    examinejichuxinxill.setVisibility(View.GONE);
                } else {
                    examinejichuxinxill.setVisibility(View.VISIBLE);
                }
            }
        });
        linearLayoutManager = new LinearLayoutManager(this);
        rejectionry.setLayoutManager(linearLayoutManager);
        // Built after initview so that it receives the parsed ids, drone JSON and types; the
        // literals 0 and 1 are passed through as given.
        rejectionAdapter = new RejectionAdapter(uavJsonId, uavJson,
                this, this.getWindowManager(), 0, 1,
                uavTypes, "出库图片/视频");
        rejectionry.setNestedScrollingEnabled(false);
        rejectionry.setAdapter(rejectionAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_check://飞行检查
                Intent intent = new Intent(ExamineApprovedActivity.this, FlyInspectActivity.class);
                // The flight-check screen returns wareJson, which is picked up in
                // onActivityResult.
                startActivityForResult(intent, 66);
                break;
            case R.id.save_outbound://提交出库申请

                if (wareJson.equals("")) {
                    Toast.makeText(this, "请先填写飞行检查才能出库!", Toast.LENGTH_SHORT).show();
                    return;
                }
                String wareRemark = "";
                JSONArray imgPath = rejectionAdapter.getSavePhotoList();
                String pics = "";
                if (imgPath.size() > 0) {
                    // If no photos were chosen, pics stays empty and the request is still sent.
                    pics = saveImage(imgPath);
                }
                String outUavIds = Data.get("uavIds") + "";
                mDialog.setMessage("正在提交出库申请...");
                mDialog.show();
                // Success is handled in MyHandler case 30, which starts the file upload, so files
                // are sent only after the record is saved.
                NetworkUtils.saveWarehouseOut(Data.getString("id"), pics, wareRemark, wareJson, outUavIds, uavJson.toJSONString(), url, mHandler, mToken);
                break;

        }
    }

    /**
     * Builds the comma-separated pics string from entries of the form id_remotePath+name and fills
     * mPhotoData with the matching remote names. For example, a video entry for drone A followed
     * by an image entry for drone B gives A_<remotePath>v.mp4,B_<remotePath><random>.png.
     */
    private String saveImage(JSONArray mPhotoList) {
        String pics = "";
        this.mPhotoList = mPhotoList;
        mPhotoData = new JSONArray();
        if (mPhotoList.size() > 0) {
            int countSize = mPhotoList.size();
            for (int i = 0; i < countSize; i++) {
                JSONObject object = mPhotoList.getJSONObject(i);
                /**文件路径*/
                String imgurl = object.getString("img");
                /**无人机ID*/
                String id = object.getString("id");
                // A video keeps its local file name in the server path and gets an empty entry in
                // mPhotoData.
                if (imgurl.contains(".mp4")) {
                    File file = new File(imgurl);
                    /**服务器图片路径*/
                    if (mPhotoList.size() > 1) {
                        if (i == 0) {
                            pics += id + "_" + remotePath + file.getName();
                        } else {
                            pics = pics + "," + id + "_" + remotePath + file.getName();
                        }
                    } else {
                        pics = id + "_" + remotePath + file.getName();
                    }
                    mPhotoData.add("");
                } else {
                    // An image gets a random 50-character name ending in .png, which is stored in
                    // mPhotoData at the same index so the upload can use it.
                    String newImages = DBUtils.createRandomCharData(50) + ".png";
                    String newImage = id + "_" + remotePath + newImages;

                    // Both branches give the same result as a plain comma join: the first entry
                    // has no leading comma and every later entry has one.
                    if (mPhotoList.size() > 1) {
                        if (i == 0) {
                            pics = pics + newImage;
                        } else {
                            pics = pics + "," + newImage;
                        }
                    } else {
                        pics = newImage;
                    }
                    mPhotoData.add(newImages);
                }

            }
        }
        return pics;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode: 66 is taken as the flight-check result carrying wareJson,
        // and every other code is forwarded to rejectionAdapter.
        switch (resultCode) {
            case 66://飞行检查
                wareJson = data.getStringExtra("wareJson");
                break;
            default:
                rejectionAdapter.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 一次上传所有文件
     */
    private void upLoadVideo() {
        new Thread(new Runnable() {
            public void run() {
                // Reads the mPhotoList and mPhotoData that saveImage filled during submission.
                int countSize = mPhotoList.size();
                int SuccessNum = 0;
                try {
                    for (int i = 0; i < countSize; i++) {
                        String FileUrl = mPhotoList.getJSONObject(i).getString("img");
                        // Each file is sent in its own call, using its local path and the name at
                        // the same index in mPhotoData; port must parse as an integer, otherwise
                        // the exception ends the loop.
                        boolean flag = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName,
                                psw, remotePath, FileUrl, mPhotoData.getString(i));
                        if (flag) {
                            // SuccessNum counts the uploads that returned true; files that return
                            // false are skipped.
                            SuccessNum++;
                            Message msg = new Message();
                            msg.what = 10;
                            msg.arg1 = SuccessNum;
                            msg.arg2 = countSize;
                            msg.obj = mPhotoList.getString(i);

                        }
                    }

                    Message msg = new Message();
                    msg.what = 11;
                    msg.arg1 = SuccessNum;
                    msg.arg2 = countSize;
                } catch (Exception e) {
                    // Any exception stops the remaining uploads and posts -1, which MyHandler
                    // shows as a toast.
                    mHandler.obtainMessage(-1, "文件上传失败").sendToTarget();
                }
            }

        }).start();
    }


    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is closed for every reply, whatever its code.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject data = (JSONObject) msg.obj;
                        JSONArray json = JSON.parseArray(data.getString("data"));
                        for (int i = 0; i < json.size(); i++) {
                            JSONObject object = json.getJSONObject(i);
                            // The display name comes from each record's nested user object; a
                            // record with no user throws, and the catch shows the failure toast.
                            object.put("userName", object.getJSONObject("user").getString("name"));
                            // The label first defaults by index, initiator for the first record
                            // and agreed for the later ones, and operateType then overrides it.
                            if (i == 0)
                                object.put("depName", "(发起人)");
                            else
                                object.put("depName", "(同意)");
                            String type = object.getString("operateType");
                            // Types 0, 1, 2 and 3 map to initiator, rejected, agreed and ended,
                            // and any other value keeps the index default. A null or "null" type
                            // marks a step still under review, with no date and no opinion.
                            if (type != null && !type.equals("null")) {
                                if (type.equals("0"))
                                    object.put("depName", "(发起人)");
                                else if (type.equals("1"))
                                    object.put("depName", "(拒绝)");
                                else if (type.equals("2"))
                                    object.put("depName", "(同意)");
                                else if (type.equals("3"))
                                    object.put("depName", "(结束)");
                                object.put("operateDate", object.getString("operateDate"));
                                object.put("handleOpinions", object.getString("handleOpinions"));
                            } else {
                                object.put("depName", "(审核中)");
                                object.put("operateDate", "");
                                object.put("handleOpinions", "");
                            }
                            mEventDetailData.add(object);
                        }
                        // A closing row with an empty userName is appended, which makes the
                        // adapter hide its opinion views; two records give three rows.
                        if (mEventDetailData.size() > 0) {
                            JSONObject object1 = new JSONObject();
                            object1.put("userName", "");
                            object1.put("depName", "(审核完结)");
                            object1.put("operateDate", "");
                            object1.put("handleOpinions", "");
                            mEventDetailData.add(object1);
                        }
                        // The same array is passed again with isClose set to 1, and the list is
                        // refreshed explicitly.
                        mAdapter.setData(mEventDetailData, 1);
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Toast.makeText(ExamineApprovedActivity.this, "获取审核流程失败", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 30://提交出库申请
                    Toast.makeText(ExamineApprovedActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    // The upload starts only if saveImage recorded files, and its thread keeps
                    // running after finish.
                    if (mPhotoList.size() > 0) {
                        upLoadVideo();
                    }
                    // Before closing, this sends code 41 to the list fragment through its static
                    // handler.
                    DroneInandOutListFragment.mHandler.sendEmptyMessage(41);
                    finish();
                    break;

                case -1:
                    // msg.obj is shown as text, such as the upload failure message.
                    Toast.makeText(ExamineApprovedActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }


}
