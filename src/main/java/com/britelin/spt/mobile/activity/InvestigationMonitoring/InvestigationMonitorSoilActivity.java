/*
 * Collects one soil sample record (sample code, sampling depth, texture, color, moisture, plant
 * content and coordinates) with up to eight photos or videos, then submits it. initFindView reads
 * user and SFTP settings, builds the spinners and media grid, and either fills the form from the
 * "mData" intent JSON (type "1") or shows the current position. mList is the grid's list, shared
 * with EventAdapter, and number counts its real media entries; onActivityResult changes both. On
 * submit, combinationImg turns mList into remote names (kept in mPhotoData) and an imgPath string.
 * upLoadVideo then sends local files over SFTP on a worker thread and, when all succeed, posts the
 * network submit; MyHandler turns the reply into a toast or a finish.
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
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class InvestigationMonitorSoilActivity extends BaseActivity {

    /**
     * Remote names that line up by index with the counted entries of mList. The submit listener
     * rebuilds it, combinationImg fills it and upLoadVideo reads it by the same index.
     */
    private JSONArray mPhotoData = new JSONArray();
    private JSONObject mData = new JSONObject();
    /**
     * Grid entries, each a local file path or a server URL. While the list holds fewer than eight
     * entries, an "addPic" tile is kept as the last one; the adapter receives this same list
     * through its constructor and setList.
     */
    private JSONArray mList = new JSONArray();
    private EventAdapter mAdapter;
    private RecyclerView rv_image_or_video;
    /**
     * Count of real media entries, without the tile. onActivityResult raises and lowers it, and
     * assignmentData sets it from the loaded list before adding the tile. combinationImg and
     * upLoadVideo use it to tell whether an eight-entry list ends in a tile.
     */
    private int number = 0;
    /**
     * Filled by getLocation from the static service fields; they stay 0 until a position is read.
     */
    private double mLongitude = 0;
    private double mLatitude = 0;
    private EditText im_planname, im_height, im_dj, im_cbdd, im_gf, im_glhp, im_xj;
    /**
     * Of these spinners, the submit and load code reads only sol2_sp, the sampling depth.
     */
    private MySpinner sol2_sp, sol3_sp, sol4_sp, sol5_sp, sol6_sp, habitatcharacteristics_sp;//样地地貌特征选择

    private List sol2_sp_list = new ArrayList<>();
    private List sol3_sp_list = new ArrayList<>();
    private List sol4_sp_list = new ArrayList<>();
    private List sol5_sp_list = new ArrayList<>();
    private List sol6_sp_list = new ArrayList<>();

    /**
     * SFTP connection settings read in initFindView and passed to SftpUtils.connectSFTP;
     * remotePath is also the prefix of every name combinationImg builds.
     */
    private String host, port, ftpName, psw;
    private String remotePath;
    private MyHandler myHandler;
    /**
     * JSON array text holding the one record to submit; the submit listener sets it, and
     * upLoadVideo copies it before its thread starts.
     */
    private String mSubmitData = "";
    private String user_id;
    private String mToken;
    private String userId;
    private String name;
    private String url;
    private String type = "0";//默认是0-新增  1-查看/修改
    /**
     * Empty for a new record; for a loaded record it holds the server's id and is sent back
     * unchanged in the "id" field.
     */
    private String id = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_investigationmonitor_soil, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // Replaces the default "0"; the value here decides between loading a record and starting a
        // new one, and later how the back key behaves.
        type = getIntent().getStringExtra("type");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增土壤调查");
        rv_image_or_video = findViewById(R.id.rv_image_or_video);
        myHandler = new MyHandler();
        // The "user_info" preferences supply the user id, token and name used in submits.
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "clientPwd");
        // Uploads and every name in imgPath use this fixed remote directory.
        remotePath = "/spt/monitor/";
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        name = preferences.getString("name", "");
        // Base server address handed to NetworkUtils.sendMonitorSoil.
        url = DefineDBTools.getUrl(this, "host");
        im_planname = findViewById(R.id.im_planname);
        im_height = findViewById(R.id.im_height);
        im_dj = findViewById(R.id.im_dj);
        im_cbdd = findViewById(R.id.im_cbdd);
        im_glhp = findViewById(R.id.im_glhp);

        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // All five text fields are required; if any is empty, a toast is shown and nothing
                // is built or uploaded. Prefixing "" turns each Editable into a String so an empty
                // field equals "".
                if (("" + ((EditText) findViewById(R.id.sol1)).getText()).equals("")
                        || ("" + ((EditText) findViewById(R.id.soil_tv1)).getText()).equals("")
                        || ("" + ((EditText) findViewById(R.id.soil_tv4)).getText()).equals("")
                        || ("" + ((EditText) findViewById(R.id.soil_tv2)).getText()).equals("")
                        || ("" + ((EditText) findViewById(R.id.soil_tv3)).getText()).equals("")) {
                    Toast.makeText(InvestigationMonitorSoilActivity.this, "必选项不可为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject js = new JSONObject();
                js.put("sampleCode", "" + ((EditText) findViewById(R.id.sol1)).getText());//样本编码
                // Depth comes from the spinner's current value, not from a text field.
                js.put("samplingDepth", sol2_sp.getvalue());
                js.put("soilTexture", "" + ((EditText) findViewById(R.id.soil_tv1)).getText());//土壤结构
                js.put("soilColor", "" + ((EditText) findViewById(R.id.soil_tv4)).getText());//主要是颜色
                js.put("soilMoisture", "" + ((EditText) findViewById(R.id.soil_tv2)).getText());//这个是水
                js.put("botanyContent", "" + ((EditText) findViewById(R.id.soil_tv3)).getText());
                js.put("lat", ((EditText) findViewById(R.id.lat)).getText());
                js.put("lon", ((EditText) findViewById(R.id.lon)).getText());
                // A fresh array is needed because combinationImg appends to it, one name per
                // counted entry ("" for a video), so index i matches mList index i.
                mPhotoData = new JSONArray();
                // For two local photos and a tile this gives remotePath + "/" + 50 random
                // characters + ".png", twice, joined by ";".
                js.put("imgPath", combinationImg(mList, number, mPhotoData));
                js.put("investigatorId", user_id);//用户id
                js.put("id", id);
                JSONArray array = new JSONArray();
                array.add(js);
                mSubmitData = array.toJSONString();
                // The worker gets a copy of mList, so grid changes made while uploads run do not
                // change which entries it walks.
                upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);


            }


        });
        // The order matters: sol2_sp must exist before assignmentData selects a depth in it, and
        // initGallery adds the tile that assignmentData removes when server images exist.
        initMySpinner();
        initGallery();
        // The position is read before the new-record branch so its fields show the current fix to
        // six decimals; with no fix both show 0.000000.
        getLocation();
        if (type.equals("1")) {
            assignmentData();
        } else {
            ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude) + "");
            ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude) + "");
        }
        // update1 and update2 do the same thing: read the position again, rewrite both fields and
        // confirm with a toast.
        findViewById(R.id.update1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLocation();
                ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude) + "");
                ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude) + "");
                Toast.makeText(InvestigationMonitorSoilActivity.this, "位置已更新", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.update2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLocation();
                ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude) + "");
                ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude) + "");
                Toast.makeText(InvestigationMonitorSoilActivity.this, "位置已更新", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Fills the five spinners with fixed option lists. The listeners are empty, so a choice is
     * only read when it is needed, as with sol2_sp.getvalue() on submit. The lists are fields that
     * get appended to, and initFindView calls this once.
     */
    private void initMySpinner() {
        sol2_sp = findViewById(R.id.sol2_sp);
        sol2_sp_list.add("0-2cm");
        sol2_sp_list.add("20cm");
        sol2_sp_list.add("40cm");
        sol2_sp_list.add("100cm");
        sol2_sp.setData(sol2_sp_list);
        sol2_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {
            }
        });
        sol3_sp = findViewById(R.id.sol3_sp);
        sol3_sp_list.add("砂土");
        sol3_sp_list.add("砂壤土");
        sol3_sp_list.add("轻壤土");
        sol3_sp_list.add("重壤土");
        sol3_sp.setData(sol3_sp_list);
        sol3_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {
            }
        });

        sol4_sp = findViewById(R.id.sol4_sp);
        sol4_sp_list.add("黑色");
        sol4_sp_list.add("黄色");
        sol4_sp_list.add("红色");
        sol4_sp_list.add("其它");
        sol4_sp.setData(sol4_sp_list);
        sol4_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {
            }
        });

        sol5_sp = findViewById(R.id.sol5_sp);
        sol5_sp_list.add("干");
        sol5_sp_list.add("潮");
        sol5_sp_list.add("湿");
        sol5_sp_list.add("重潮");
        sol5_sp_list.add("极潮");
        sol5_sp.setData(sol5_sp_list);
        sol5_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {
            }
        });
        sol6_sp = findViewById(R.id.sol6_sp);
        sol6_sp_list.add("无根系");
        sol6_sp_list.add("少量");
        sol6_sp_list.add("中量");
        sol6_sp_list.add("多量");
        sol6_sp_list.add("根密集");
        sol6_sp.setData(sol6_sp_list);
        sol6_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {
            }
        });
    }


    /**
     * Fills the form for viewing or editing from the JSON in the "mData" intent extra. Status "0"
     * makes it view-only by hiding the submit button; any other status relabels the button for
     * editing. All of it runs inside a try with an empty catch, so a parse failure or a missing
     * key stops the filling at that step without a message.
     */
    private void assignmentData() {


        String mData = getIntent().getStringExtra("mData");
        try {
            JSONObject js = JSONObject.parseObject(mData);
            ((EditText) findViewById(R.id.sol1)).setText(js.getString("sampleCode"));


            String status = js.getString("status");
            if (status.equals("0")) {
                mTitleTV.setText("土壤调查");
                findViewById(R.id.eventbt).setVisibility(View.GONE);
            } else {
                mTitleTV.setText("修改土壤调查");
                ((Button) findViewById(R.id.eventbt)).setText("修改提交");
            }

            // The spinner selects its option by the stored text, such as "20cm".
            sol2_sp.setSelectionbyString(js.getString("samplingDepth"));
            ((EditText) findViewById(R.id.soil_tv1)).setText(js.getString("soilTexture"));
            ((EditText) findViewById(R.id.soil_tv4)).setText(js.getString("soilColor"));
            ((EditText) findViewById(R.id.soil_tv2)).setText(js.getString("soilMoisture"));
            ((EditText) findViewById(R.id.soil_tv3)).setText(js.getString("botanyContent"));
            ((EditText) findViewById(R.id.lon)).setText(js.getString("lon"));
            ((EditText) findViewById(R.id.lat)).setText(js.getString("lat"));
            // Kept so the edit submit carries the same id.
            id = js.getString("id");
            // imgPath is ";"-joined, the same form combinationImg builds. For example,
            // "a.png;b.png" becomes two URLs prefixed by the image server string, number becomes
            // 2, and the tile makes three entries.
            String plantPhotoPath = js.getString("imgPath");
            //服务器返回的图片
            if (!plantPhotoPath.equals("")) {
                // Drops the tile that initGallery added, so the server images come first.
                mList.remove("addPic");
                String plantPhotoList[] = plantPhotoPath.split(";");
                for (int i = 0; i < plantPhotoList.length; i++) {
                    mList.add(getResources().getString(R.string.web_head_image_server_url) + plantPhotoList[i]);
                }
                number = mList.size();
                // Status "3" never gets a tile, so no media can be added to such a record.
                if (!status.equals("3")) {
                    if (mList.size() < 8)
                        mList.add("addPic");
                }
                // A new adapter replaces the one from initGallery, with the same click handling:
                // the tile opens the picker, and any other entry opens a preview that can delete
                // it.
                mAdapter = new EventAdapter(this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if (mList.get(position).equals("addPic")) {
                            Intent intent = new Intent(InvestigationMonitorSoilActivity.this, SelectPhotoActivity.class);
                            // photoNumber is size minus one on the assumption that the tile is
                            // last; with three photos and the tile this is 3.
                            int y = mList.size() - 1;
                            intent.putExtra("photoNumber", y);
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else {
                            Intent intent = new Intent(InvestigationMonitorSoilActivity.this, PreviewActivity.class);
                            intent.putExtra("url", mList.get(position).toString());
                            intent.putExtra("isDelete", 1);
                            startActivityForResult(intent, 103);
                        }
                    }
                });

                rv_image_or_video.setAdapter(mAdapter);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
                rv_image_or_video.setLayoutManager(gridLayoutManager);
            } else {
                // With no images, a view-only record hides the picture section entirely; other
                // statuses keep initGallery's grid with just the tile.
                if (status.equals("0")) {
                    findViewById(R.id.picture_layout).setVisibility(View.GONE);
                    findViewById(R.id.rv_image_or_video).setVisibility(View.GONE);
                }
            }


        } catch (Exception es) {
            ;
        }
    }

    private void upLoadVideo(JSONArray mList, int number, JSONArray mPhotoData) {

        // This runs off the UI thread because it does network transfers. The submit request is
        // sent from it only when every local file has uploaded.
        final String submitData = mSubmitData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only entries without "http" count as local and are uploaded; server URLs are
                // already stored remotely. With no local entries both counts stay 0, so the submit
                // goes ahead at once.
                int successNum = 0;
                int localNum = 0;
                int size = 0;
                int i = 0;
                // This counts how many leading mList entries are real media. With 7 picked, the
                // list is 7 paths plus "addPic", so the count is 7. Below 8 entries a trailing
                // "addPic" tile is left out, so the count is size - 1 (3 photos give a list of 4 and
                // a count of 3). At 8 with no tile, all 8 are counted.
                if (mList.size() == 8 && number == 7) {
                    size = 7;
                } else if (mList.size() < 8 && mList.size() > 0 && "addPic".equals(mList.getString(mList.size() - 1))) {
                    size = mList.size() - 1;
                } else {
                    size = mList.size();
                }

                for (i = 0; i < size; i++) {
                    try {
                        String path = mList.getString(i);
                        if (!path.contains("http") && !path.contains("https")) {
                            localNum++;
                            // The remote name for this file is mPhotoData at the same index, built
                            // by combinationImg.
                            boolean flag = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mList.getString(i), mPhotoData.getString(i));
                            if (flag == true) {
                                successNum++;
                                if (!path.contains(".mp4")) {
                                    File file = new File(path);
                                    // Successful image uploads are recorded in ImagesDBTools under
                                    // the "event" tag with their remote name; videos are not
                                    // recorded.
                                    ImagesDBTools.addImageName(InvestigationMonitorSoilActivity.this, path, mPhotoData.getString(i), "event");
                                }
                                Log.d("sjhksdhjkjkh", "yes");
                            } else {
                                Log.d("sjhksdhjkjkh", "no");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("sjhksdhjkjkh", "upload failed: " + mList.getString(i), e);
                    }
                }
                if (successNum == localNum) {
                    // myHandler was created in initFindView, so this runnable runs on the UI
                    // thread; the record text is the submitData snapshot.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The grid, task and task type ids come from the launching intent;
                            // NetworkUtils reports the outcome back through myHandler.
                            NetworkUtils.sendMonitorSoil(getResources().getString(R.string.control_pictures), getIntent().getStringExtra("gridId"),
                                    getIntent().getStringExtra("montiorTaskId"), getIntent().getStringExtra("taskType"), submitData, url, myHandler, mToken);
                        }
                    });
                } else {
                    // Sends what -1 with this text, which MyHandler shows as a toast.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();

    }


    /*
       * 获取位置信息
       * */

    private void getLocation() {
        // GPSService values are used first. LHLocationServices is consulted only when both GPS
        // values are exactly 0, and if that is also 0 the coordinates stay 0.
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
        }
    }


    /**
     * Starts the grid with only the tile, four columns wide. Tapping the tile opens
     * SelectPhotoActivity with the current real count (size minus one) and a limit of 8 under
     * request 100; tapping any other entry opens PreviewActivity with deletion enabled under
     * request 103.
     */
    private void initGallery() {
        mList.add("addPic");
        mAdapter = new EventAdapter(this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent intent = new Intent(InvestigationMonitorSoilActivity.this, SelectPhotoActivity.class);
                    int y = mList.size() - 1;
                    intent.putExtra("photoNumber", y);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(InvestigationMonitorSoilActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });

        rv_image_or_video.setAdapter(mAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        rv_image_or_video.setLayoutManager(gridLayoutManager);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The branch is chosen by resultCode, not requestCode: 101 and 102 carry one new "path",
        // 103 carries a path to delete, and 200 carries the picker's "photo" text.
        switch (resultCode) {
            case 101:
            case 102:
                String photo_url = data.getStringExtra("path");

                // Example: [a, addPic] plus b gives [a, b, addPic] and number 2. With seven real
                // entries the eighth entry fills the list and no tile is added back.
                mList.remove("addPic");
                mList.add(photo_url);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:
                photo_url = data.getStringExtra("path");
                // Removes the entry whose text equals the returned path. Once a full list of eight
                // loses one, the size drops to 7 and the tile returns at the end.
                for (int i = 0; i < mList.size(); i++) {
                    if (photo_url.equals(mList.get(i))) {
                        mList.remove(photo_url);
                    }
                }
                // number drops by one for each delete result.
                number--;
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;

            case 200:
                photo_url = data.getStringExtra("photo");
                String img_path;
                System.out.println(photo_url);
                // Several paths arrive as one comma-separated text. For example, "[/a/b.png,
                // /c/d.png]" splits into "[/a/b.png" and " /c/d.png]"; trimming and removing the
                // brackets give "/a/b.png" and "/c/d.png". Each path is appended with the tile
                // moved after it until eight entries are reached.
                if (photo_url != null & photo_url.contains(",")) {
                    String getUrl_list[] = photo_url.split(",");
                    number += getUrl_list.length;
                    for (int i = 0; i < getUrl_list.length; i++) {
                        img_path = getUrl_list[i];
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
                        mList.remove("addPic");
                        mList.add(img_path);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
                    // A single path has only its brackets removed, so "[/a/b.png]" becomes
                    // "/a/b.png".
                    img_path = data.getStringExtra("photo");
                    number++;
                    if (img_path.contains("[")) {
                        img_path = img_path.replace("[", "");
                    }
                    if (img_path.contains("]")) {
                        img_path = img_path.replace("]", "");
                    }
                    mList.remove("addPic");
                    mList.add(img_path);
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
     * 拼接照片
     */
    private String combinationImg(JSONArray mPhotoList, int i, JSONArray mPhotoLisData) {
        JSONArray list = new JSONArray();
        String result = "";
        int size = 0;
        // Eight entries with seven real ones means the last entry is the tile, so only seven are
        // counted; the same rule appears in upLoadVideo, and both must agree for the indexes to
        // line up.
        if (mPhotoList.size() == 8 && i == 7) {
            size = i;
        } else if (mPhotoList.size() < 8 && mPhotoList.size() > 0 && "addPic".equals(mPhotoList.getString(mPhotoList.size() - 1))) {
            size = mPhotoList.size() - 1;
        } else {
            size = mPhotoList.size();
        }

        for (int j = 0; j < size; j++) {
            String path = mPhotoList.get(j).toString();
            if (mPhotoList.get(j).toString().contains(".mp4")) {//视频
                JSONObject js = new JSONObject();
                String nameFile = "";
                if (!path.contains("http") && !path.contains("https")) {
                    File file = new File(mPhotoList.get(j).toString());
                    js.put("name", remotePath + "/" + file.getName());
                    nameFile = file.getName();
                } else {
                    String imagURl = path;
                    int a = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(a + 1);
                    nameFile = imagURl;
                    js.put("name", remotePath + "/" + imagURl);
                }
                list.add(js);
                // Entries are joined with ";", the separator assignmentData splits on. A single
                // counted entry needs no separator.
                if (size > 1) {
                    if (j == 0) {
                        result += (remotePath + "/" + nameFile);
                    } else {
                        result += (";" + remotePath + "/" + nameFile);
                    }
                } else {
                    result += (remotePath + "/" + nameFile);
                }
                mPhotoLisData.add("");
            } else {
                String newImage = "";
                if (!path.contains("http") && !path.contains("https")) {//不是网络地址
                    // Every submit picks a fresh random name, so a local image is uploaded under a
                    // new name each time.
                    newImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                } else {//是网络地址
                    String imagURl = path;
                    int a = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(a + 1);
                    newImage = remotePath + "/" + imagURl;
                }

                // One append per loop pass keeps index j of mPhotoLisData equal to entry j of the
                // list.
                mPhotoLisData.add(newImage);
                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());
                JSONObject js = new JSONObject();
                js.put("name", newImage);
                list.add(js);
                if (size > 1) {
                    if (j == 0) {
                        result += (newImage);
                    } else {
                        result += (";" + newImage);
                    }

                } else {
                    result += (newImage);
                }
            }
        }


        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the back key. For a new record it asks for confirmation before leaving;
        // otherwise it finishes at once. Back returns true so no default handling follows; other
        // keys return false without calling super.
        boolean flag = false;
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (type.equals("0")) {
                final View din84View = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                final Dialog dialogWindow = ViewUtils.getDialog(this, din84View, false);
                dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView warringMessageTV = (TextView) din84View.findViewById(R.id.tv_warring_message);
                TextView cancelTV = (TextView) din84View.findViewById(R.id.tv_cancel);
                TextView okTV = (TextView) din84View.findViewById(R.id.tv_ok);
                warringMessageTV.setText("您的信息未保存上传");
                cancelTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogWindow.dismiss();

                    }
                });
                okTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWindow.dismiss();
                        InvestigationMonitorSoilActivity.this.finish();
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
     * Message 0 reports a successful submit: it gives the caller result code 123 with the list API
     * path in "result" and finishes. Message -1 shows its text as a toast, or a generic
     * server-error text when the text is empty.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(InvestigationMonitorSoilActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    i.putExtra("result", "/api/monitor/getMonitorSoilList");
                    setResult(123, i);
                    InvestigationMonitorSoilActivity.this.finish();
                    break;
                case -1:
                    if ((msg.obj + "").equals("")) {
                        Toast.makeText(InvestigationMonitorSoilActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InvestigationMonitorSoilActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

        }
    }
}
