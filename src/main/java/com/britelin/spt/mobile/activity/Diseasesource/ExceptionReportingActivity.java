/*
 * Collects an abnormal-animal report from three pick lists (cause, habitat, handling), free-text
 * fields, up to eight photos or videos, and the current coordinates. On submit it builds a JSON
 * result with EventType "2", returns it with result code 456, starts a background SFTP upload and
 * finishes. mList holds the chosen local paths plus a trailing "addPic" tile while fewer than
 * eight entries exist, and number counts the chosen files. combinationImg adds one remote name per
 * file to mPhotoData, and upLoadVideo reads those names by the same index, so combinationImg must
 * run first. onActivityResult keeps mList, the tile and number in step as files are added or
 * removed.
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

public class ExceptionReportingActivity extends BaseActivity {

    private JSONObject mData = new JSONObject();
    private RecyclerView rv_image_or_video;
    private EventAdapter mAdapter;
    private MySpinner whetherhunting_sp;
    private List whetherhunting_list;
    private MySpinner habitat_sp;
    private List habitat_list;
    private MySpinner habitatcharacteristics_sp;
    private List habitatcharacteristics_list;

    /**
     * mPhotoData receives the remote names prepared at submit; mList is the gallery's backing
     * list, shared with EventAdapter.
     */
    private JSONArray mPhotoData = new JSONArray();
    private JSONArray mList = new JSONArray();
    /**
     * SFTP connection settings read from DefineDBTools in initFindView; port stays a string until
     * Integer.valueOf parses it in the upload thread.
     */
    private String host = "";
    private String port = "";
    private String ftpName = "";
    private String psw = "";

    private String remotePath = "";
    /**
     * Count of chosen files, raised on each add and lowered on each delete; together with
     * mList.size() it decides how many leading entries are real files.
     */
    private int number=0;

    private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Formats coordinates with six fractional digits, e.g. 116.4 becomes 116.400000.
     */
    private java.text.DecimalFormat df =new java.text.DecimalFormat("#.000000");
    private String userId="";
    private String mToken="";
    private String name="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_exceptionreporting,null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        host = DefineDBTools.getFTPUrl(ExceptionReportingActivity.this, "ip");
        port = DefineDBTools.getFTPUrl(ExceptionReportingActivity.this, "port");
        ftpName = DefineDBTools.getFTPUrl(ExceptionReportingActivity.this, "clientName");
        psw = DefineDBTools.getFTPUrl(ExceptionReportingActivity.this, "clientPwd");
        remotePath = "/spt/plague/";
        Log.d("sdhafjkhsdjfkhsajkf",remotePath);
        // Account values come from the user_info preferences and default to empty strings when
        // absent.
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
       userId= preferences.getString("user_id","");
        mToken= preferences.getString("token","");
        name= preferences.getString("name","");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("异常上报");
        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        whetherhunting_sp=(MySpinner)findViewById(R.id.whetherhunting_sp);
        whetherhunting_list = new ArrayList();
        whetherhunting_list.add("染病");
        whetherhunting_list.add("中毒");
        whetherhunting_list.add("人为致死");
        whetherhunting_list.add("自然死亡");
        whetherhunting_list.add("机械死亡");
        whetherhunting_list.add("死因不明");
        whetherhunting_list.add("其他");
        whetherhunting_sp.setData(whetherhunting_list);
        whetherhunting_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
            }
        });
        habitat_sp=(MySpinner)findViewById(R.id.habitat_sp);
        habitat_list = new ArrayList();
        habitat_list.add("森林");
        habitat_list.add("荒漠");
        habitat_list.add("草甸");
        habitat_list.add("湖泊");
        habitat_list.add("河流");
        habitat_list.add("人工湿地");
        habitat_list.add("水田");
        habitat_list.add("旱地");
        habitat_sp.setData(habitat_list);
        habitat_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
            }
        });

        habitatcharacteristics_sp=(MySpinner)findViewById(R.id.habitatcharacteristics_sp);
        habitatcharacteristics_list = new ArrayList();
        habitatcharacteristics_list.add("带回处理");
        habitatcharacteristics_list.add("就地掩埋");
        habitatcharacteristics_sp.setData(habitatcharacteristics_list);
        habitatcharacteristics_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
            }
        });

        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Species name is the only required input; the pick lists and text areas may be
                // left as they are.
                String name=""+((EditText)findViewById(R.id.speciesName)).getText();
                if (name.equals("")) {
                    Toast.makeText(ExceptionReportingActivity.this, "请填写名称!", Toast.LENGTH_SHORT).show();
                } else{
                    Intent i = new Intent();
                    JSONObject o1=new JSONObject();
                    o1.put("EventType","2");
                    o1.put("animal",name);
                    o1.put("exception",whetherhunting_sp.getvalue()+"");
                    o1.put("dealType",habitatcharacteristics_sp.getvalue()+"");
                    o1.put("remark",((EditText)findViewById(R.id.et_describe)).getText()+"");
                    o1.put("environment",habitat_sp.getvalue()+"");
                    o1.put("symptom",((EditText)findViewById(R.id.et_symptoms)).getText()+"");
                    // Must run before upLoadVideo, because it fills mPhotoData with the remote
                    // names the upload then reads by index.
                    o1.put("files",combinationImg(mList,number,mPhotoData));
                    // GPSService coordinates are used only when both are positive; otherwise
                    // LHLocationServices values are sent as they stand. Example: 116.4 and 39.9
                    // give "116.400000/39.900000".
                    if (GPSService.mlongitude>0d&&GPSService.mlatitude>0d){
                        o1.put("lonlat",df.format(GPSService.mlongitude)+"/"+df.format(GPSService.mlatitude));
                    }else {
                        o1.put("lonlat",df.format(LHLocationServices.mlongitude)+"/"+df.format(LHLocationServices.mlatitude));
                    }
                    o1.put("time",dateFormat.format(new Date()));
                    i.putExtra("result", o1.toJSONString());
                    // Result code 456 tells the caller that a report was produced; the JSON
                    // travels in the "result" extra.
                    setResult(456, i);
                    // The upload thread keeps running after finish(), so the caller gets the
                    // result before any file has been sent; a failed upload is only reported.
                    upLoadVideo(mList,number,mPhotoData);
                    finish();
                }
            }
        });
        initGallery();
    }






    /**
     * Seeds the list with the "addPic" tile, so the grid starts with one add button. Tapping the
     * tile opens the picker, with photoNumber set to the number of files already chosen (3 files
     * plus the tile gives 3) and a limit of 8. Tapping any other tile opens a deletable preview,
     * and both results return through onActivityResult.
     */
    private void initGallery() {
        mList.add("addPic");
        mAdapter = new EventAdapter(ExceptionReportingActivity.this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {

            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent intent = new Intent(ExceptionReportingActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(ExceptionReportingActivity.this, PreviewActivity.class);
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
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                default:
                    break;
            }
        }

    }
    /**
     * Builds the "files" string and, as a side effect, appends one remote name per file to
     * mPhotoLisData in list order. Images get a name from DBUtils.createRandomCharData(50) plus
     * ".png", while a .mp4 keeps its own file name and adds an empty entry.
     */
    private  String combinationImg(JSONArray mPhotoList,int number,JSONArray mPhotoLisData){
        JSONArray eventPics =new JSONArray();
        int len;
        String pics="";
        // Counts only real files. Seven files leave the tile in place (size 8, number 7), giving
        // 7. Three files plus the tile give size 4 and len 3. Eight files with no tile give 8.
        if (mPhotoList.size() == 8 && number == 7) {
            len = 7;
        } else {
            if (mPhotoList.size() < 8) {
                len = mPhotoList.size() - 1;
            } else {
                len = mPhotoList.size();
            }
        }
        for (int i = 0; i < len; i++) {
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                File file = new File(mPhotoList.get(i).toString());
                JSONObject newPic = new JSONObject();
                newPic.put("name", remotePath + "/" + file.getName());
                eventPics.add(newPic);
                // With more than one file the names are joined by commas, e.g. "x.png,y.png". A
                // list of size 2 or less holds at most one file, so that name is assigned on its
                // own.
                if (mPhotoList.size()>2){
                if (i==0){
                pics += remotePath + "/" + file.getName();
                }else {
                    pics += "," + remotePath + "/" + file.getName();
                }
                }else {
                    pics =  remotePath + "/" + file.getName();
                }
                mPhotoLisData.add("");
            } else {
                String newImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                mPhotoLisData.add(newImage);
                JSONObject newPic = new JSONObject();
                newPic.put("name", newImage);
                eventPics.add(newPic);
                if (mPhotoList.size()>2){
                    if (i==0){
                        pics += newImage;
                    }else {
                        pics += "," + newImage;
                    }
                }else {
                    pics = newImage;
                }
            }
        }
        return  pics;
    }
    /**
     * Uses the same len rule as combinationImg so that index i matches the remote name that was
     * prepared for it. Once the loop ends, a file that was not sent is reported with a toast.
     */
    private  void upLoadVideo(final JSONArray mList,final int number,final JSONArray mPhotoData){
        new Thread(new Runnable() {
            @Override
            public void run() {
                int len;
                int a = 0;
                if (mList.size() == 8 && number == 7) {
                    len = 7;
                } else {

                    if (mList.size() < 8) {
                        len = mList.size() - 1;
                    } else {
                        len = mList.size();
                    }
                }
                for (int i = 0; i < len; i++) {
                    try {
                        String url =mList.getString(i);
                        // Each file gets its own connectSFTP call, using the local path and the
                        // remote name prepared for the same index.
                        boolean temp = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mList.getString(i), mPhotoData.getString(i));
                        // a counts successful transfers; only non-video files are also recorded
                        // through ImagesDBTools under the "event" tag.
                        if (temp) {
                            a++;
                            if (!url.contains(".mp4")) {
                                File file = new File(url);
                               ImagesDBTools.addImageName(ExceptionReportingActivity.this, url, mPhotoData.getString(i), "event");
                            }
                        }
                    } catch (Exception e) {
                        // An exception stops the loop, so later files are not tried, and a then
                        // stays below len.
                        break;
                    }
                }
                if (a < len) {
                    // The loop runs on a worker thread, so the toast is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ExceptionReportingActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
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
        switch (resultCode) {
            case 200:
                photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                String str;
                // Several paths arrive as one bracketed, comma-separated string. Each piece loses
                // its brackets and spaces, e.g. "[/a/1.jpg, /a/2.jpg]" becomes /a/1.jpg and
                // /a/2.jpg.
                if (photo_url!=null&photo_url.contains(",")) {
                    String radioStr[] = photo_url.split(",");
                    number=number+radioStr.length;
                    for (int i = 0; i < radioStr.length; i++) {
                          str=radioStr[i];
                        if (str.contains("/ /")) {
                            str = str.replace("/ /", "/");
                        }
                        if (str.contains(" ")) {
                            str = str.replace(" ", "");
                        }
                        if (str.contains("/ ")) {
                            str = str.replace("/ ", "");
                        }
                        if (str.contains("[")) {
                            str = str.replace("[", "");
                        }
                        if (str.contains("]")) {
                            str = str.replace("]", "");
                        }
                        // The tile is removed before each add and put back only while fewer than
                        // eight entries remain, which keeps it last and drops it once eight files
                        // are chosen.
                        mList.remove("addPic");
                        mList.add(str);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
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
                // The adapter is given the list again and told to redraw everything, since entries
                // may have moved.
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            // A deletion removes the returned path and lowers number. With eight files and no
            // tile, deleting one leaves seven, and the tile returns, giving the size 8 and number
            // 7 case that combinationImg counts as 7.
            case 103:
                photo_url = data.getStringExtra("path");
                for (int i = 0; i <mList.size() ; i++) {
                    if (photo_url.equals(mList.get(i))){
                        mList.remove(photo_url);}
                }
                number--;
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }

                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            // A single returned path is added the same way as a one-file pick, and the tile is
            // moved back to the end.
            case 102:
            case 101:
                photo_url = data.getStringExtra("path");
                mList.remove("addPic");
                mList.add(photo_url);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

}
