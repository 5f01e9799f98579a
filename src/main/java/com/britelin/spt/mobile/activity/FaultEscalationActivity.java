/*
 * Collects a device fault report, submits it to the web server, and then uploads the attached
 * pictures and videos over SFTP. The form is filled from three spinners, three text fields and up
 * to eight media paths that child screens return through onActivityResult. Submitting goes through
 * a confirmation dialog and a validation step. saveSuveryClick then posts the fields with
 * generated remote file names, and MyHandler receives the reply on the main thread. mPhotoList,
 * the counter number and mPhotoData are shared by these steps, and combinationImg must fill
 * mPhotoData before upLoadVideo reads it by the same indexes.
 */
package com.britelin.spt.mobile.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.fragment.MaterialControlMaintenanceFragment;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.service.PatrolService;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.MySpinnernew;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaultEscalationActivity extends BaseActivity implements View.OnClickListener {
    private Button cancelbt, upbt;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private MySpinnernew fault_type, grade,shebei_type;
    private RecyclerView patimg;
    private EventAdapter mAdapter;
    /**
     * Holds the remote names for the current submission, index-aligned with mPhotoList: a
     * generated name for each image and an empty string for each video. It is cleared and refilled
     * by combinationImg on every submit.
     */
    private JSONArray mPhotoData = new JSONArray();
    /**
     * Holds the local paths of the chosen media, with the "addPic" entry kept last. After each
     * change that entry is re-added only when the list has fewer than 8 entries, so 7 photos give
     * 8 entries including it and 8 photos give 8 entries without it.
     */
    private JSONArray mPhotoList = new JSONArray();
    /**
     * Used with the list size to tell those two 8-entry cases apart; it is adjusted on every add
     * and delete.
     */
    private int number = 0;// 照片的数量
    /**
     * Starts from the location services and can be replaced by the coordinates returned with
     * result 301; longitude and latitude are sent as lon and lat.
     */
    private double mLongitude = 0.00, mLatitude = 0.00, mAltitude = 0.00;
    private String address = "";
    private DecimalFormat df = new DecimalFormat("#.000000");
    private TextView patoperator,patregion;
    private String userId, mToken, name;
    private long nowDate = 0L;
    private Handler MyHandler;
    private ProgressDialog progressDialog;
    private EditText patexplain;
    /**
     * SFTP connection settings are read once at start. remotePath, read under the "radius" key,
     * prefixes every generated remote name, and img keeps the joined name string of the last
     * submit.
     */
    private String host, port, ftpName, psw, remotePath,img;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_fault_escalation, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // port stays a string here and is parsed with Integer.valueOf only when the upload thread
        // runs.
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "radius");
        // Login data is read from preferences, with each value defaulting to an empty string;
        // userId and mToken go into every submit.
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        name = preferences.getString("name", "");
        nowDate = new Date().getTime();
        // Created on the UI thread, so handleMessage runs there, which the dialog, toasts and
        // finish calls need; the network call and the upload thread post back to it.
        MyHandler = new MyHandler();
        mTitleTV.setText("故障上报");
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        mBgIV.setVisibility(View.GONE);
        // initView must run before initRecycler, because patimg is looked up in initView.
        initView();
        initRecycler();
        getLocation();


    }

    /**
     * Fills patregion with the district. A longitude or latitude at or below zero, or a missing
     * district, shows the refresh prompt instead.
     */
    private void initGPS() {
        getLocation();
        if (mLongitude > 0 && mLatitude > 0) {
            patregion.setText(LHLocationServices.strLocationDistrict);

            if (LHLocationServices.strLocationDistrict == null || LHLocationServices.strLocationDistrict == "") {
                patregion.setText("定位失败，请点击刷新位置");
            }
        } else {
            patregion.setText("定位失败，请点击刷新位置");
        }
    }
//定位信息
    private void getLocation() {
        // GPSService is preferred; only when both of its coordinates are exactly 0.0 does this
        // fall back to LHLocationServices, and the PatrolService address is then cleared.
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        mAltitude = GPSService.maltitude;
        address = PatrolService.address;
        if (GPSService.mlongitude == 0.0 && GPSService.mlatitude == 0.0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
            mAltitude = LHLocationServices.maltitude;
            address = "";
        }
    }

    private void initRecycler() {
        // The add entry is inserted only on first setup, so the grid starts with just the add
        // tile.
        if (mPhotoList.size() == 0) {
            mPhotoList.add("addPic");
        }
        mAdapter = new EventAdapter(this, mPhotoList);
        patimg.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // Tapping the add tile opens the picker with the count already chosen (list size
                // minus the add entry) and a cap of 8. Any other tile opens a deletable preview
                // whose result, 103, removes that path.
                if (mPhotoList.get(position).equals("addPic")) {
                    // Sets the counter to the photos already chosen before the picker result adds to
                    // it. combinationImg and upLoadVideo read this counter when the list holds 8 entries.
                    number = mPhotoList.size() - 1;
                    Intent intent = new Intent(FaultEscalationActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mPhotoList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(FaultEscalationActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mPhotoList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });
        // Four tiles per row, so eight entries fill two rows.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        patimg.setLayoutManager(manager);
    }

    private void initView() {
        shebei_type = (MySpinnernew) findViewById(R.id.shebei_type);
        // The spinner listeners do nothing, so each selection is read only at submit time through
        // getvalue.
        List<String> patrolrecordwaylist = new ArrayList<>();
        patrolrecordwaylist.add("虫情监测站");
        patrolrecordwaylist.add("生态监测站");
        patrolrecordwaylist.add("红外相机");
        patrolrecordwaylist.add("NVR设备");
        patrolrecordwaylist.add("监控设备");
        shebei_type.setData(patrolrecordwaylist);
        shebei_type.settextcolor("#666666");
        shebei_type.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {


            }
        });
        fault_type = (MySpinnernew) findViewById(R.id.fault_type);
        List<String> weatherlist = new ArrayList<String>();
        weatherlist.add("网络故障");
        weatherlist.add("电源故障");
        weatherlist.add("数据异常");
        weatherlist.add("其他故障");
        fault_type.settextcolor("#666666");
        fault_type.setData(weatherlist);
        fault_type.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {

            }
        });
        grade = (MySpinnernew) findViewById(R.id.grade);
        List<String> gradelist = new ArrayList<String>();
        gradelist.add("一般故障");
        gradelist.add("严重故障");
        gradelist.add("紧急故障");
        grade.settextcolor("#666666");
        grade.setData(gradelist);
        grade.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {

            }
        });
        patimg = (RecyclerView) findViewById(R.id.patimg);

        upbt = (Button) findViewById(R.id.upbt);
        upbt.setOnClickListener(this);

        // Each of the four quick-phrase rows appends a fixed phrase to the description with no
        // separator, so tapping the same row twice repeats the phrase.
        findViewById(R.id.layout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark=""+((EditText)findViewById(R.id.remark)).getText();
                ((EditText)findViewById(R.id.remark)).setText(remark+"电压/电流不稳定");
            }
        });
        findViewById(R.id.layout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark=""+((EditText)findViewById(R.id.remark)).getText();
                ((EditText)findViewById(R.id.remark)).setText(remark+"数据为空/错误/异常");

            }
        });
        findViewById(R.id.layout3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark=""+((EditText)findViewById(R.id.remark)).getText();
                ((EditText)findViewById(R.id.remark)).setText(remark+"ping不通/丢失");

            }
        });
        findViewById(R.id.layout4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark=""+((EditText)findViewById(R.id.remark)).getText();
                ((EditText)findViewById(R.id.remark)).setText(remark+"未知/无法定位问题");

            }
        });
    }

    @Override
    public void onClick(View view) {
        // upbt opens the submit confirmation. pulonlat opens the location screen with the current
        // coordinates, and its answer arrives as result code 301.
        switch (view.getId()) {
            case R.id.upbt:
                tjqd();
                break;
            case R.id.pulonlat:
                Intent intent = new Intent(this, CollectionLocationsActivity.class);
                intent.putExtra("collectionIndex", 1);
                intent.putExtra("longitude", mLongitude);
                intent.putExtra("latitude", mLatitude);
                intent.putExtra("altitude", mAltitude);
                intent.putExtra("isCall", 1);
                startActivityForResult(intent, 301);
            default:
                break;
        }
    }

    private void tjqd() {
        // Builds the submit confirmation from a shared choice layout; the close and cancel buttons
        // only dismiss it.
        View  logOutView =getLayoutInflater().inflate(R.layout.widget_choice_window, null);
        final Dialog logOutWindow = ViewUtils.getDialog(this,logOutView,false);
        logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // 提示信息
        final TextView warringMessageTV =  logOutView.findViewById(R.id.tv_warring_message);
        final TextView deleteCloseTv =  logOutView.findViewById(R.id.tv_close);
        TextView title =  logOutView.findViewById(R.id.tv_title);
        title.setText("故障上报");
        deleteCloseTv.bringToFront();
        // 取消提交按钮
        final TextView cancelTV =  logOutView.findViewById(R.id.tv_cancel);
        // 确定提交按钮
        final TextView okTV =  logOutView.findViewById(R.id.tv_ok);
        warringMessageTV.setText("确定要提交故障信息吗？");
        deleteCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
            }
        });

        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order. An empty device name keeps the dialog open, while a
                // missing photo or an empty description dismisses it. Both a photo and a
                // description are required, since a list of size 1 holds only the add entry. On
                // success the progress dialog is shown before the request so that MyHandler can
                // dismiss it.
                if((""+((EditText)findViewById(R.id.nameid)).getText()).isEmpty()){
                    Toast.makeText(FaultEscalationActivity.this,"请输入设备名称", Toast.LENGTH_SHORT).show();
                }else if(mPhotoList.size()<=1 || (""+((EditText)findViewById(R.id.remark)).getText()).isEmpty()){
                    logOutWindow.dismiss();
                    Toast.makeText(FaultEscalationActivity.this,"请输入故障描述或是添加图片", Toast.LENGTH_SHORT).show();

                }else{
                    logOutWindow.dismiss();
                    progressDialog = new ProgressDialog(FaultEscalationActivity.this);
                    progressDialog.setMessage("正在提交数据...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    saveSuveryClick();
                }
            }
        });
        logOutWindow.show();
    }

    public void saveSuveryClick() {
        // The form keys differ from the spinner names: "level" takes the fault type spinner,
        // "grade" takes the grade spinner, and "handle" takes the suggestion field.
        Map<String, String> map = new HashMap<String, String>();
        map.put("equipName", ""+((EditText)findViewById(R.id.nameid)).getText());
        map.put("deviceType", ""+shebei_type.getvalue());
        map.put("level", ""+fault_type.getvalue());
        map.put("reason", ""+((EditText)findViewById(R.id.remark)).getText());
        map.put("handle", ""+((EditText)findViewById(R.id.jianyi)).getText());
        map.put("grade", ""+grade.getvalue());
        map.put("operater", userId);
        map.put("lon", "" + mLongitude);
        map.put("lat", "" + mLatitude);

        // Cleared so that combinationImg fills mPhotoData from index 0 in step with mPhotoList;
        // upLoadVideo later reads both lists by the same index.
        mPhotoData.clear();
        img = combinationImg(mPhotoList, number, mPhotoData);
        map.put("photo", img);

        // MyHandler is passed so the reply is handled on the UI thread; it treats 1 as success and
        // shows msg.obj for -1.
        NetworkUtils.BreakdownSave(getResources().getString(R.string.control_pictures), map,
                getResources().getString(R.string.web_server_url) + "/api/pmc/warn/save", MyHandler, mToken);
    }

    /**
     * Exit confirmation: only its OK button finishes the screen, while close and cancel keep the
     * unsent form.
     */
    private void tcqd() {
        View  logOutView =getLayoutInflater().inflate(R.layout.widget_choice_window, null);
        final Dialog logOutWindow = ViewUtils.getDialog(this,logOutView,false);
        logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // 退出提示信息
        final TextView warringMessageTV =  logOutView.findViewById(R.id.tv_warring_message);
        final TextView deleteCloseTv =  logOutView.findViewById(R.id.tv_close);
        TextView title =  logOutView.findViewById(R.id.tv_title);
        title.setText("故障上报");
        deleteCloseTv.bringToFront();
        // 取消按钮
        final TextView cancelTV =  logOutView.findViewById(R.id.tv_cancel);
        // 确定退出按钮
        final TextView okTV =  logOutView.findViewById(R.id.tv_ok);
        warringMessageTV.setText("当前有未提交的数据确认退出吗？");
        deleteCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
            }
        });

        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
                FaultEscalationActivity. this.finish();

            }
        });
        logOutWindow.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 200:
                String photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                // Several paths arrive as one comma-joined string, possibly inside list brackets.
                // For example, "[/a/1.jpg, /a/2.jpg]" splits into "[/a/1.jpg" and " /a/2.jpg]" and
                // is cleaned to "/a/1.jpg" and "/a/2.jpg"; number grows by the number of pieces.
                if (photo_url != null & photo_url.contains(",")) {
                    String imgs[] = photo_url.split(",");
                    number = number + imgs.length;
                    for (int i = 0; i < imgs.length; i++) {

                        String img_path = imgs[i];
                        // Spaces are removed wherever they occur, so a path that contains a space
                        // is changed as well.
                        if (img_path.contains("/ /")) {
                            img_path = img_path.replace("/ /", "/");
                        }
                        if (img_path.contains(" ")) {
                            img_path = img_path.replace(" ", "");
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
                        mPhotoList.remove("addPic");
                        mPhotoList.add(img_path);
                        // 判断照片是否达到最大
                        if (mPhotoList.size() < 8) {
                            mPhotoList.add("addPic");
                        }
                    }
                } else {
                    // For a single path only the brackets are stripped, and any spaces are kept.
                    String img_path = data.getStringExtra("photo");
                    number = number + 1;

                    if (img_path.contains("[")) {
                        img_path = img_path.replace("[", "");
                    }
                    if (img_path.contains("]")) {
                        img_path = img_path.replace("]", "");
                    }
                    mPhotoList.remove("addPic");
                    mPhotoList.add(img_path);
                    // 判断照片是否达到最大
                    if (mPhotoList.size() < 8) {
                        mPhotoList.add("addPic");
                    }
                }
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            // Results 101 and 102 return one path under "path", which is added as one entry.
            case 101:
            case 102:
                photo_url = data.getStringExtra("path");
                mPhotoList.remove("addPic");
                mPhotoList.add(photo_url);
                if (mPhotoList.size() < 8) {
                    mPhotoList.add("addPic");
                }
                number = number + 1;
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103: // 预览页返回删除该图片,判断需不需要添加按钮
                photo_url = data.getStringExtra("path");
                int removed = 0;
                // Scans backwards so that removing an entry does not shift the indexes still to be
                // visited. Every copy of the path is removed and number drops by the same count.
                // Removing the add entry first keeps exactly one at the end, so 8 photos minus one
                // gives 7 photos plus the add entry.
                for (int i = mPhotoList.size() - 1; i >= 0; i--) {
                    if (photo_url.equals(mPhotoList.get(i))) {
                        mPhotoList.remove(i);
                        removed++;
                    }
                }
                number = number - removed;
                mPhotoList.remove("addPic");
                if (mPhotoList.size() < 8) {
                    mPhotoList.add("addPic");
                }
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            case 301:
                // Coordinates chosen on the location screen replace the GPS values; a missing
                // extra gives 0.0.
                mLongitude = data.getDoubleExtra("longitude", 0.0);
                mLatitude = data.getDoubleExtra("latitude", 0.0);
                mAltitude = data.getDoubleExtra("altitude", 0.0);
                break;
            default:
                break;
        }
    }

    // 按返回键时提示是否退出当前页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press shows the exit dialog and skips super.onKeyDown, so the screen is left only
        // through that dialog's OK button. Other keys get the default handling.
        boolean isExit = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 退出提示信息
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                tcqd();
                isExit = false;
            }
        }
        return isExit && super.onKeyDown(keyCode, event);
    }

    /**
     * 拼接图片名称
     */
    private String combinationImg(JSONArray mList, int number, JSONArray mPhotoData) {
        // countSize leaves out the trailing add entry. Size 8 with number 7 means 7 media plus the
        // add entry, giving 7; a size below 8 means the last entry is the add entry, giving size
        // minus 1; otherwise all 8 entries are media. Names are comma-joined when the list has
        // more than 2 entries; otherwise the single name stands alone.
        String pics = "";
        JSONArray eventPics = new JSONArray();
        int countSize;
        if (mList.size() == 8 && number == 7) {
            countSize = 7;
        } else if (mList.size() < 8) {
            countSize = mList.size() - 1;
        } else {
            countSize = mList.size();
        }
        for (int i = 0; i < countSize; i++) {
                // A video keeps its local file name under remotePath and gets an empty slot in
                // mPhotoData.
                if (mList.get(i).toString().contains(".mp4")) {
                        File file = new File(mList.get(i).toString());
                        JSONObject newPic = new JSONObject();
                        newPic.put("name", remotePath + "/" + file.getName());
                        eventPics.add(newPic);
                    if(mList.size()>2){
                        if (i==0) {
                            pics += remotePath + "/" + file.getName();
                        }else {

                            pics += "," + remotePath + "/" + file.getName();
                        }
                    }else{
                        pics =  remotePath + "/" + file.getName();
                    }
                    mPhotoData.add("");

                } else {
                    // Every other file gets 50 random characters plus ".png" under remotePath,
                    // whatever its real type. For example, [a.jpg, b.mp4, addPic] gives
                    // "<remotePath>/<random>.png,<remotePath>/b.mp4" and an mPhotoData of [that
                    // .png name, ""].
                    String newImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                    mPhotoData.add(newImage);
                    JSONObject newPic = new JSONObject();
                    newPic.put("name", newImage);
                    eventPics.add(newPic);
                    if(mList.size()>2){
                        if (i==0) {
                            pics += newImage;
                        }else {
                            pics += "," + newImage;
                        }
                    }else{
                        pics =  newImage;
                    }
                }
        }
        return pics;
    }

    /**
     * 通过SFTP上传图片和视频
     */
    private void upLoadVideo(final JSONArray mList, final int number, final JSONArray mPhotoData) {

        // Runs on a new thread so the transfers do not block the UI, and it keeps running after
        // the activity has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int countSize;
                // Uses the same count rule as combinationImg, so index i addresses the same entry
                // in mList and in mPhotoData.
                if (mList.size() == 8 && number == 7) {
                    countSize = 7;
                } else if (mList.size() < 8) {
                    countSize = mList.size() - 1;
                } else {
                    countSize = mList.size();
                }
                int successNum = 0;

                try {
                    for (int i = 0; i < countSize; i++) {
                        String url = mList.getString(i);

                        // A transfer that returns false is skipped and the loop moves on, and -2
                        // is sent once the loop ends. Any exception, including a non-numeric port
                        // from Integer.valueOf, stops the remaining uploads and sends -2.
                        boolean isSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mList.getString(i), mPhotoData.getString(i));
                        if (isSuccess) {
                            successNum++;
                            // 存进图片地址数据库
                            if (url.contains(".mp4")) {

                            } else {
                                // 图片存入数据库
                                File file = new File(url);
                                // Only uploaded images are recorded, with the local path, the
                                // remote name and the "event" tag; videos are not recorded.
                                ImagesDBTools.addImageName(FaultEscalationActivity.this, url, mPhotoData.getString(i), "event");

                            }

                        }
                    }
                    if (successNum < countSize) {
                        MyHandler.sendEmptyMessage(-2);
                    }
                } catch (Exception e) {
                    MyHandler.sendEmptyMessage(-2);
                }

            }
        }).start();
    }

    /**
     * Every message dismisses the progress dialog first, including a -2 sent after the screen has
     * closed.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            switch (msg.what) {
                case 1:
                    // Uploads start only after the server has accepted the record, and they use
                    // the names sent in that record. The screen then closes without waiting, and
                    // the maintenance fragment is sent message 41 if its handler exists.
                    if (mPhotoList.size() > 1) {
                        // 上传图片和视频
                        upLoadVideo(mPhotoList, number, mPhotoData);
                    }
                    Toast.makeText(FaultEscalationActivity.this,"故障清单提交成功", Toast.LENGTH_SHORT).show();
                    if (MaterialControlMaintenanceFragment.mHandler != null) {
                        MaterialControlMaintenanceFragment.mHandler.sendEmptyMessage(41);
                    }
                    FaultEscalationActivity.this.finish();
                    break;
                case -1:
                    // Shows the server's message and leaves the form open so the user can try
                    // again.
                    Toast.makeText(FaultEscalationActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // The upload ends after the screen has closed; a failed file is reported here.
                case -2:
                    Toast.makeText(FaultEscalationActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    }
}
