/*
 * Builds one counting record for the calling screen from two fixed-choice spinners, text fields
 * for the species name and counts, and a grid of up to eight picked photos or videos. Picked items
 * live in mList in pick order, with an "addPic" placeholder kept last while there is room, and
 * number counts the real items. On submit, combinationImg gives each item a remote name under
 * remotePath and stores it in mPhotoData at the same index, and the record's pic field lists those
 * names. upLoadVideo then sends each local file to its matching remote name over SFTP on a
 * background thread while the screen finishes with result code 123.
 */
package com.britelin.spt.mobile.activity.Diseasesource;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 添加清点的页面
 */
public class AddCountingActivity extends BaseActivity {

    private RecyclerView rv_image_or_video;
    private JSONObject mData = new JSONObject();
    /**
     * Remote file names, one per real item of mList at the same index; combinationImg appends to
     * it and upLoadVideo reads it by index, so both must see the same item order.
     */
    private JSONArray mPhotoData = new JSONArray();
    private String userId;
    private String mToken;
    private String name;
    /**
     * Local paths of picked photos and videos in pick order, followed by the "addPic" placeholder
     * string whenever the list has fewer than eight entries; the grid adapter displays this list.
     */
    private JSONArray mList = new JSONArray();
    private EventAdapter mAdapter;
    private String host, port, ftpName, psw,remotePath;
    /**
     * Count of real picked items, used to tell apart two lists of size 8: seven items plus the
     * placeholder (number 7) and eight items with no placeholder (number 8).
     */
    private int number = 0;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Formats coordinates with six decimals, e.g. 116.4 becomes "116.400000".
     */
    private DecimalFormat df = new DecimalFormat("#.000000");
    private MySpinner whetherhunting_sp,habitatcharacteristics_sp ;
    private List whetherhunting_list,habitatcharacteristics_list ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_addcounting, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // Connection settings are read once here and used later by the upload thread.
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "clientPwd");
        // The remote directory for both the record's names and the uploads is this fixed path.
        remotePath = "/spt/plague/";
        // Of these values, only name goes into the record, as its person field; a missing key
        // gives an empty string.
        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        mToken = sp.getString("token", "");
        name = sp.getString("name", "");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("添加清点");
        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        //是否捕猎下拉框
        whetherhunting_sp = (MySpinner) findViewById(R.id.whetherhunting_sp);
        whetherhunting_list = new ArrayList();
        whetherhunting_list.add("无");
        whetherhunting_list.add("有");
        whetherhunting_sp.setData(whetherhunting_list);
        // Selections need no handling here; the chosen value is read with getvalue only when the
        // record is built.
        whetherhunting_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });
        //生境特征下拉框
        habitatcharacteristics_sp = (MySpinner) findViewById(R.id.habitatcharacteristics_sp);
        habitatcharacteristics_list = new ArrayList();
        habitatcharacteristics_list.add("森林");
        habitatcharacteristics_list.add("荒漠");
        habitatcharacteristics_list.add("草甸");
        habitatcharacteristics_list.add("湖泊");
        habitatcharacteristics_list.add("河流");
        habitatcharacteristics_list.add("人工湿地");
        habitatcharacteristics_list.add("水田");
        habitatcharacteristics_list.add("旱地");
        habitatcharacteristics_sp.setData(habitatcharacteristics_list);
        habitatcharacteristics_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        });
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // Prefixing with "" turns the field's text into a String. Only species name and
                // living count are required, so if either is empty a toast is shown and the screen
                // stays open.
                String name=""+((EditText) findViewById(R.id.speciesName)).getText();
                String num=""+((EditText) findViewById(R.id.livingnum)).getText();
                if(name.equals("")||num.equals("")){
                    Toast.makeText(AddCountingActivity.this, "请填写名称和活体数量!", Toast.LENGTH_SHORT).show();
                }else {
                    JSONObject o = new JSONObject();

                    o.put("EventType", "1");//事件类型
                    o.put("isHunt", "" + whetherhunting_sp.getvalue());//是否捕猎
                    o.put("livingEnvironment", "" + habitatcharacteristics_sp.getvalue());//生境特征
                    o.put("person", AddCountingActivity.this.name);
                    o.put("name", "" + ((EditText) findViewById(R.id.speciesName)).getText());//物种名称
                    o.put("livingNum", "" + ((EditText) findViewById(R.id.livingnum)).getText());//活体数量
                    String dieNum = "" + ((EditText) findViewById(R.id.deathnum)).getText();
                    // An empty count defaults to "0"; any other text is passed through as typed,
                    // with no check that it is a number.
                    if (dieNum.equals("")) {
                        o.put("dieNum", "0");//死体数量
                    } else {
                        o.put("dieNum", dieNum);//死体数量
                    }
                    String exceptionNum = "" + ((EditText) findViewById(R.id.abnormalnum)).getText();
                    if (exceptionNum.equals("")) {
                        o.put("exceptionNum", "0");//异常数量
                    } else {
                        o.put("exceptionNum", exceptionNum);//异常数量
                    }
                    // Must run before upLoadVideo, because it fills mPhotoData with the remote
                    // names that the upload writes to.
                    o.put("pic", combinationImg(mList, number, mPhotoData));//证据
                    // GPS coordinates are used only when both are positive; otherwise the values
                    // held by LHLocationServices are used as they are.
                    if (GPSService.mlongitude > 0 && GPSService.mlatitude > 0) {
                        o.put("lonlat", df.format(GPSService.mlongitude) + "/" + df.format(GPSService.mlatitude));//经纬度
                    } else {
                        o.put("lonlat", df.format(LHLocationServices.mlongitude) + "/" + df.format(LHLocationServices.mlatitude));//经纬度
                    }
                    o.put("time", dateFormat.format(new Date()));//时间


                    // The caller receives the record as a JSON string under "result", with result
                    // code 123.
                    i.putExtra("result", o.toJSONString());
                    setResult(123, i);
                    // The upload runs on its own thread and goes on after finish(), so the record
                    // is returned without waiting for it; a failed upload is only reported.
                    upLoadVideo(mList, number, mPhotoData);
                    finish();
                }
            }
        });
        initGallery();
    }
    /**
     * 拼接已选择照片的地址
     */
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {
        JSONArray eventPics = new JSONArray();
        String pics = "";
        int countSize;
        // Counts real items and leaves out the trailing placeholder. Three photos give [a, b, c,
        // addPic], size 4, so countSize is 3. Seven photos give size 8 and number 7, so 7. Eight
        // photos leave no placeholder, so size 8 gives 8.
        if (mPhotoList.size() == 8 && number == 7) {
            countSize = number;
        } else{
            if (mPhotoList.size() < 8) {
                countSize = mPhotoList.size()-1;
            } else {
                countSize = mPhotoList.size();
            }
        }
        for (int i = 0; i < countSize; i++) {
            // A video keeps its local file name under remotePath, and mPhotoLisData gets an empty
            // string at this index.
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                File file = new File(mPhotoList.get(i).toString());
                JSONObject newPic = new JSONObject();
                newPic.put("name", remotePath +"/" + file.getName());
                eventPics.add(newPic);
                // With more than one item the names are comma-joined, e.g. "p1,p2"; with a single
                // item (list size 2) pics is just that name.
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics += remotePath + "/" +file.getName();
                    } else {
                        pics += ("," + remotePath + "/"+ file.getName());
                    }
                } else {
                    pics = remotePath + "/" +file.getName();
                }
                mPhotoLisData.add("");
            } else {
                // An image gets a new name from DBUtils.createRandomCharData(50) with a .png
                // extension; the same name goes into mPhotoLisData for the upload and into pics.
                String newImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                mPhotoLisData.add(newImage);
                JSONObject newPic = new JSONObject();
                newPic.put("name", newImage);
                eventPics.add(newPic);
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics += newImage;
                    } else {
                        pics += ("," + newImage);
                    }
                } else {
                    pics = newImage;
                }
            }

        }
        // Returns an empty string when nothing was picked, since countSize is then 0.
        return pics;
    }
    private void initGallery() {
        // The placeholder starts alone, so the grid first shows only the add tile.
        mList.add("addPic");
        mAdapter = new EventAdapter(this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {  // 如果是加号，就开始添加
                    Intent intent = new Intent(AddCountingActivity.this, SelectPhotoActivity.class);
                    // photoNumber is the number of real items already picked (size minus the
                    // placeholder), checked against a limit of 8.
                    intent.putExtra("photoNumber", mList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    // Any other tile opens a preview with deletion allowed; a deletion comes back
                    // through onActivityResult with result code 103.
                    Intent intent = new Intent(AddCountingActivity.this, PreviewActivity.class);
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
     * Uploads each picked item over SFTP in the background, using the same countSize rule as
     * combinationImg. Each file goes under the remote name at the same index in mPhotoData.
     * Successful image uploads (not ".mp4") are recorded through ImagesDBTools under "event". An
     * exception is logged for that item, and the remaining items are still uploaded. Once every
     * item has been tried, a failed one is reported with a toast on the UI thread.
     */
    private void upLoadVideo(final JSONArray mList, final int number, final JSONArray mPhotoData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum = 0;
                int countSize;
                // Uses the same countSize rule as combinationImg, so index i here is the item
                // whose remote name was stored at mPhotoData index i.
                if (mList.size() == 8 && number == 7) {
                    countSize = number;
                } else{
                    if (mList.size() < 8) {
                        countSize = mList.size()-1;
                    } else {
                        countSize = mList.size();
                    }
                }
                for (int i = 0; i < countSize; i++) {
                    try {
                        String url = mList.getString(i);
                        // The port is parsed from the stored setting; a non-numeric or missing
                        // value throws and is caught below for this item only.
                        boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mList.getString(i), mPhotoData.getString(i));
                        if (isUploadSuccess) {
                            successNum++;
                            // Only images are recorded in ImagesDBTools, which pairs the local
                            // path with the remote name.
                            if (!url.contains(".mp4")) {
                                File file = new File(url);
                                ImagesDBTools.addImageName(AddCountingActivity.this, url, mPhotoData.getString(i), "event");
                            }
                            Log.d("sjhksdhjkjkh", "yes");

                        } else {
                            Log.d("sjhksdhjkjkh", "no");
                        }
                    } catch (Exception e) {
                        Log.e("sjhksdhjkjkh", "upload failed: " + mList.getString(i), e);
                    }
                }
                // Any item that returned false or threw leaves successNum below countSize. The
                // toast is posted with runOnUiThread because this code runs on the worker thread.
                if (successNum < countSize) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AddCountingActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photo_url;
        // The branch is chosen by resultCode, not requestCode: 101 and 102 return one path in
        // "path", 103 returns a deleted path, and 200 returns one or more paths in "photo".
        switch (resultCode) {
            case 101:
            case 102:
                photo_url = data.getStringExtra("path");
                // The placeholder is removed, the new path appended, and the placeholder put back
                // only if fewer than eight entries remain: after the 7th photo the list is
                // [p1..p7, addPic], and after the 8th no placeholder is left.
                mList.remove("addPic");
                mList.add(photo_url);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103: // 删除照片
                photo_url = data.getStringExtra("path");
                int removed = 0;
                // Walks backward so that removing an entry does not shift the ones still to check;
                // every copy of the path is removed, and number drops by that count.
                for (int i = mList.size() - 1; i >= 0; i--) {
                    if (photo_url.equals(mList.get(i))) {
                        mList.remove(i);
                        removed++;
                    }
                }
                number -= removed;
                // Deleting one photo from a full list of eight leaves seven, so the placeholder
                // comes back.
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 200:  //  添加多张返回来的照片
                photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                // A comma means several paths packed into one string. For example, "[/a.jpg,
                // /b.jpg]" splits into "[/a.jpg" and " /b.jpg]", and the cleanup below turns these
                // into "/a.jpg" and "/b.jpg".
                if (photo_url != null & photo_url.contains(",")) {
                    String[] imgs = photo_url.split(",");
                    number += imgs.length;
                    for (int i = 0; i < imgs.length; i++) {
                        photo_url = imgs[i];
                        // First "/ /" collapses to "/", then every space is removed, then brackets
                        // are stripped.
                        if (photo_url.contains("/ /")) {
                            photo_url = photo_url.replace("/ /", "/");
                        }
                        if (photo_url.contains(" ")) {
                            photo_url = photo_url.replace(" ", "");
                        }
                        if (photo_url.contains("/ ")) {
                            photo_url = photo_url.replace("/ ", "");
                        }
                        if (photo_url.contains("[")) {
                            photo_url = photo_url.replace("[", "");
                        }
                        if (photo_url.contains("]")) {
                            photo_url = photo_url.replace("]", "");
                        }
                        mList.remove("addPic");
                        mList.add(photo_url);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
                    // A single path only has its brackets stripped; any spaces are kept.
                    photo_url = data.getStringExtra("photo");
                    number++;
                    if (photo_url.contains("[")) {
                        photo_url = photo_url.replace("[", "");
                    }
                    if (photo_url.contains("]")) {
                        photo_url = photo_url.replace("]", "");
                    }
                    mList.remove("addPic");
                    mList.add(photo_url);
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();

                break;
        }
    }
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    }

}
