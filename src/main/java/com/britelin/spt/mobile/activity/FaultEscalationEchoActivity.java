/*
 * Shows one fault record, passed in as a JSON string extra, and lets the user view and add photos
 * in a four-column grid that holds at most eight entries. The grid uses a trailing "addPic"
 * placeholder tile, and the photo list is shared state that onActivityResult rewrites after each
 * picker, camera or preview screen returns. SFTP settings and the logged-in user's details are
 * read once at start-up. When MyHandler receives message 1, it starts a background SFTP upload of
 * the listed files, shows a toast and finishes. Upload failures come back to the handler as
 * message -2.
 */
package com.britelin.spt.mobile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.infraredTask.BDMapActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.service.PatrolService;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.MySpinnernew;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FaultEscalationEchoActivity extends BaseActivity implements View.OnClickListener{

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private MySpinnernew grade;//故障等级
    private TextView patoperator, patregion;//报修人  地址
    private MySpinnernew shebei_type, fault_type;//设备类型  故障类型

    /**
     * mPhotoData holds remote paths that line up index by index with mPhotoList; combinationImg
     * fills it with an empty string for videos. mPhotoList holds local paths or server URLs,
     * usually followed by the "addPic" placeholder.
     */
    private JSONArray mPhotoData = new JSONArray();//拍照
    private JSONArray mPhotoList = new JSONArray();//拍照
    private Button cancelbt, upbt;//取消 提交
    private EventAdapter mAdapter;
    private RecyclerView patimg;//拍照
    /**
     * Counts the attachments picked so far; each result case raises or lowers it, and upLoadVideo
     * reads it to decide how many entries to upload.
     */
    private int number = 0;//附件数量
    private double mLongitude = 0;//经度
    private double mLatitude = 0;//纬度
    private double mAltitude = 0;//高度
    private String address = "";// 报修地点
    private EditText patexplain;//报修描述
    private String userId;
    /**
     * Keeps six decimals with an optional integer part, so 116.4 gives "116.400000" and 0.5 gives
     * ".500000".
     */
    private DecimalFormat df = new DecimalFormat("#.000000");

    private String img;
    private long nowDate = 0;
    private ProgressDialog progressDialog;
    private String mToken, name;//人员编号  名字
    private JSONObject json;//上一个界面传递过来的全部数据

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_fault_escalation_echo,null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {

         //FTP的配置信息
        host = DefineDBTools.getFTPUrl(this, "ip");
        // The SFTP fields are filled here because upLoadVideo and combinationImg read host, port,
        // credentials and remotePath without loading them again.
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "radius");
        // Each key falls back to an empty string when nothing was saved at login.
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        //获取登录时的用户编号
        userId = preferences.getString("user_id", "");
        //获取登录时的获取token
        mToken = preferences.getString("token", "");
        //获取登录时的姓名
        name = preferences.getString("name", "");
        // Time in milliseconds at which the screen was opened.
        nowDate = new Date().getTime();
        // The no-argument Handler constructor binds to the calling thread's Looper, so messages
        // sent from the upload thread are handled on that thread.
        MyHandler = new MyHandler();
        mTitleTV.setText("故障上报详情");
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBgIV.setVisibility(View.GONE);


            // initView must run first: it finds patimg and fills mPhotoList, and initRecycler then
            // binds the adapter to both.
            initView();
        initRecycler();

    }

    private String host;
    private String port;
    private String ftpName;
    private String psw;
    private String remotePath;

    /**
     * 位置 赋值
     */
    private void initGPS() {
        getLocation();
        // The region text is used only when both coordinates are above zero, so negative
        // coordinates also take the failure branch.
        if (mLongitude > 0 && mLatitude > 0) {
            patregion.setText(LHLocationServices.strLocationDistrict);
            if (LHLocationServices.strLocationDistrict == null || LHLocationServices.strLocationDistrict == "") {
                patregion.setText("定位失败，请点击刷新位置");
            }
        } else {
            patregion.setText("定位失败，请点击刷新位置");
        }
    }

    /**
     * 定位
     */
    private void getLocation() {

        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        mAltitude = GPSService.maltitude;
        address = PatrolService.address;
        // GPS values come first; when both are exactly zero, the other location service's values
        // are used instead, and the patrol address is cleared because it belongs to the GPS fix.
        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
            mAltitude = LHLocationServices.maltitude;
            address = "";
        }
    }

    /**
     * 获取拍照
     */
    private void initRecycler() {
        mAdapter = new EventAdapter(this, mPhotoList);
        patimg.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // The placeholder tile opens the picker with the count of real photos (size minus
                // the tile). For example, three photos plus the tile give size 4 and photoNumber
                // 3. Any other tile opens a preview that may delete it and reports back through
                // result code 103.
                if (mPhotoList.get(position).equals("addPic")) {
                    number = mPhotoList.size() - 1;
                    Intent intent = new Intent(FaultEscalationEchoActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mPhotoList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(FaultEscalationEchoActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mPhotoList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });
        // Four columns; with at most eight entries the grid needs two rows at most.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        patimg.setLayoutManager(manager);
    }



    private void initView() {

        findViewById(R.id.daohang).setOnClickListener(this);

        patimg = findViewById(R.id.patimg);// 图片
        //声明一个json 对象，存储 获取到的 上一个界面的 全部数据
        json = JSON.parseObject(getIntent().getStringExtra("json"));
        ((TextView)findViewById(R.id.equipName)).setText(json.getString("equipName"));//设备名称
        ((TextView)findViewById(R.id.nameid)).setText(json.getString("id"));//故障编码
        ((TextView)findViewById(R.id.shebei_type)).setText(json.getString("deviceType"));//设备类型
        ((TextView)findViewById(R.id.fault_type)).setText(json.getString("level"));//故障类别
        ((TextView)findViewById(R.id.remark)).setText(json.getString("reason"));//故障描述
        ((TextView)findViewById(R.id.jianyi)).setText(json.getString("handle"));//运维建议
        ((TextView)findViewById(R.id.grade)).setText(json.getString("grade"));//故障等级

        ((TextView)findViewById(R.id.lonlat)).setText(json.getString("lon")+"/"+json.getString("lat"));//经纬度


        // photo is a JSON array string of relative paths, and each one is prefixed with the web
        // server URL. No placeholder is appended here, so the add tile first appears after an
        // activity result adds it.
        String pa = json.getString("photo");
        //先判断   是否有图片
        if (pa!=null&&!pa.equals("")&&!pa.equals("[]")){
            //转成jsonArray
            JSONArray imgs = JSON.parseArray(pa);
            // Reached when the text parses to an empty array but is not written exactly as "[]",
            // for example "[ ]"; the grid is then hidden.
            if (imgs.size()<1){
                patimg.setVisibility(View.GONE);
            }else {
                mPhotoList.clear();
                for (int i = 0; i < imgs.size() ; i++) {
                    //拼接服务器地址
                    mPhotoList.add(getResources().getString(R.string.web_server_url) +  imgs.get(i).toString());//图片
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.daohang:
                // Passes the record's coordinates as strings, with type 1, to the map screen.
                startActivity(new Intent(this,BDMapActivity.class)
                        .putExtra("lon",json.getString("lon"))
                        .putExtra("lat",json.getString("lat"))
                        .putExtra("type",1));
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String img_path;
        // The switch is on the result code, not the request code, so each child screen names its
        // outcome through the code it returns.
        switch (resultCode) {
            //拍照相片
            case 101://第一次拍照
            // For both camera codes the placeholder is removed, the new path is appended, and the
            // placeholder is added back only while the list is under eight entries. With six
            // photos plus the tile, the list becomes seven photos plus the tile (size 8). The next
            // photo makes eight photos and no tile.
            case 102:
                img_path = data.getStringExtra("path");//文件路径
                mPhotoList.remove("addPic");
                mPhotoList.add(img_path);
                if (mPhotoList.size() < 8) {
                    mPhotoList.add("addPic");
                }
                number = number + 1;
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103://点击查看照片
                img_path = data.getStringExtra("path");
                // Every entry equal to the returned path is removed. The file count then drops by
                // the number of entries removed.
                int removed = 0;
                // The loop walks backwards so that a removal does not shift entries that are still
                // to be checked.
                for (int i = mPhotoList.size() - 1; i >= 0; i--) {
                    if (img_path.equals(mPhotoList.get(i))) {
                        mPhotoList.remove(i);
                        removed++;
                    }
                }
                number = number - removed;
                // The placeholder is removed and added back so that it stays last, and it
                // reappears once a deletion brings the list below eight.
                mPhotoList.remove("addPic");
                if (mPhotoList.size() < 8) {
                    mPhotoList.add("addPic");
                }
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            //多选照片
            case 200:
                // The extra is a list-like string; a comma marks a multiple selection, and each
                // piece may still carry brackets and spaces.
                img_path = data.getStringExtra("photo");
                System.out.println(img_path);
                if (img_path != null & img_path.contains(",")) {// 如果是多选的图片
                    String[] imgList = img_path.split(",");
                    // The count rises by the number of comma-separated pieces before any of them
                    // is added.
                    number = number + imgList.length;
                    for (int i = 0; i < imgList.length; i++) {
                        //将多张图片的路径，添加到数组集合
                        img_path = imgList[i];
                        final String aa = "/";
                        final String bb = " ";
                        final String ca = "]";
                        final String da = "[";
                        final String ea = "/ /";
                        // Each piece is cleaned in this order: "/ /" becomes "/", all spaces are
                        // dropped, then brackets. For example, "[/a/b.png" becomes "/a/b.png" and
                        // " /c.png]" becomes "/c.png".
                        if (img_path.contains(ea)) {
                            img_path = img_path.replace(ea, aa);
                        }
                        if (img_path.contains(bb)) {
                            img_path = img_path.replace(bb, "");
                        }
                        if (img_path.contains("/ ")) {
                            img_path = img_path.replace("/ ", "");
                        }
                        if (img_path.contains(da)) {
                            img_path = img_path.replace(da, "");
                        }
                        if (img_path.contains(ca)) {
                            img_path = img_path.replace(ca, "");
                        }
                        mPhotoList.remove("addPic");
                        mPhotoList.add(img_path);
                        if (mPhotoList.size() < 8) {
                            mPhotoList.add("addPic");
                        }
                    }

                } else {//单选的图片
                    // For a single selection only the brackets are stripped; spaces are kept.
                    img_path = data.getStringExtra("photo");
                    number = number + 1;
                    final String aaa = "]";
                    final String ba = "[";
                    if (img_path.contains(ba)) {
                        img_path = img_path.replace(ba, "");
                    }
                    if (img_path.contains(aaa)) {
                        img_path = img_path.replace(aaa, "");
                    }
                    mPhotoList.remove("addPic");
                    mPhotoList.add(img_path);
                    if (mPhotoList.size() < 8) {
                        mPhotoList.add("addPic");
                    }
                }
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            case 301:
                // The coordinates returned by the location screen replace the current ones, each
                // falling back to 0 when absent.
                mLongitude = data.getDoubleExtra("longitude", 0);//经度
                mLatitude = data.getDoubleExtra("latitude", 0);//纬度
                mAltitude = data.getDoubleExtra("altitude", 0);//海拔
                break;
        }
    }

    private Handler MyHandler;

    /**
     * 生成附件在服务器上的文件名
     * 返回以逗号拼接的服务器地址
     */
    private String combinationImg(JSONArray mList, int number, JSONArray mPhotoLisData) {
        // Decides how many leading entries are real files. With size 8 and number 7, the last
        // entry is the tile, so seven are used. Below eight, the trailing tile is excluded, so
        // [p1, p2, addPic] gives 2. Otherwise all eight are photos.
        if (mList.size() == 8 && number == 7) {//拍照  第一张默认拍照
            number = number;
        } else if (mList.size() < 8) {
            number = mList.size() - 1;
        } else {
            number = mList.size();
        }
        String img = "";
        JSONArray jsonArray = new JSONArray();
        // Videos keep their own file name under remotePath and add an empty placeholder to
        // mPhotoLisData. Images get a new random name. Names are joined with commas. A list of two
        // or fewer entries yields at most one file, so plain assignment is enough there.
        for (int i = 0; i < number; i++) {
            //判断是否是视频
            if (mList.get(i).toString().contains(".mp4")) {
                File file = new File(mList.get(i).toString());
                JSONObject jo = new JSONObject();
                jo.put("name", remotePath + "/" + file.getName());
                jsonArray.add(jo);
                //拼接FTP服务器上的地址
                if (mList.size() > 2) {
                    if (i == 0) {
                        img = img + remotePath + "/" + file.getName();
                    } else {
                        img = img + "," + remotePath + "/" + file.getName();
                    }
                } else {
                    img = remotePath + "/" + file.getName();
                }
                //视频占位
                mPhotoLisData.add("");
            } else {
                // For example, a remotePath of "/up" gives "/up/" followed by 50 random characters
                // and ".png"; this is the name the upload later writes to.
                String newImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                //存放服务器上图片的路径
                mPhotoLisData.add(newImage);
                JSONObject jo = new JSONObject();
                jo.put("name", newImage);
                jsonArray.add(jo);
                if (mList.size() > 2) {
                    if (i == 0) {
                        img = img + newImage;
                    } else {
                        img = img + "," + newImage;
                    }
                } else {
                    img = newImage;
                }
            }
        }

        return img;
    }


    private void upLoadVideo(final JSONArray mList, final int number, final JSONArray mPhotoData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int number1 = 0;//文件数量

                // Uses the same count rule as combinationImg, so the files uploaded match the
                // remote names generated there.
                if (mList.size() == 8 && number == 7) {//拍照  第一张默认拍照
                    number1 = 7;
                } else if (mList.size() < 8) {
                    number1 = mList.size() - 1;
                } else {
                    number1 = mList.size();
                }
                boolean connect;
                for (int i = 0; i < number1; i++) {
                    try {
                        String path = mList.getString(i);
                        // Uploads local entry i under the remote name at the same index of
                        // mPhotoData, so that array must be filled and aligned before this runs. A
                        // non-numeric port throws here and is caught below.
                        connect = SftpUtils.connectSFTP(host, Integer.valueOf(port),
                                ftpName, psw, remotePath, mList.getString(i), mPhotoData.getString(i));
                        if (connect) {
                            // Only images are recorded in the image table, as a local-path to
                            // remote-path pair tagged "event".
                            if (!path.contains(".mp4")) {
                                File file = new File(path);
                                //如果是图片类型
                                ImagesDBTools.addImageName(FaultEscalationEchoActivity.this, path, mPhotoData.getString(i), "event");
                            }
                        }
                    } catch (Exception e) {
                        // The first failure stops the loop, so later files are not tried.
                        // MyHandler dismisses the dialog for this message, and -2 matches none of
                        // its cases.
                        MyHandler.sendEmptyMessage(-2);
                        break;
                    }
                }
            }
        }).start();
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is dismissed before the switch, so every message closes it
            // whatever its code.
            progressDialog.dismiss();
            switch (msg.what) {
                case -1:
                    // Shows whatever object the sender attached, converted to text.
                    Toast.makeText(FaultEscalationEchoActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // A size above one means at least one real file besides the tile; a list
                    // holding only "addPic" skips the upload. The upload runs on its own thread,
                    // so it continues after finish closes the screen.
                    if (mPhotoList.size() > 1) {
                        upLoadVideo(mPhotoList, number, mPhotoData);
                    }
                    Toast.makeText(FaultEscalationEchoActivity.this, "故障清单提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    }
}
