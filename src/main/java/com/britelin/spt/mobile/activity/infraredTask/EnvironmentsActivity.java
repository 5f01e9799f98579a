/*
 * Builds an upload form of environment factors from the JSON array in the "data" extra, one row
 * per entry: a drop-down of named choices when the entry's input type is "0", otherwise a
 * free-text field, and every edit is written back into the per-entry maps in date. Below the rows
 * sit editable coordinates, an eight-slot photo grid and a submit button. Submit sends the values,
 * the coordinates and newly named remote photo paths through NetworkUtils, whose reply reaches
 * MyHandler. A reply of 1 starts an SFTP upload on a background thread that reports back with 11
 * or -2, and each of these paths ends in the completion dialog, whose OK notifies
 * TaskcontentActivity and closes the screen. The "whetherEnd" extra picks the mode: "1" and "2"
 * hide submit, and "2" and "3" show the review opinion.
 */
package com.britelin.spt.mobile.activity.infraredTask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：环境因素上传
 */
public class EnvironmentsActivity extends BaseActivity {
    /**
     * Static so NetworkUtils and the upload thread can post to the live screen. It is set in
     * initData and cleared in onDestroy, but only while it still points at this instance's
     * handler.
     */
    public static Handler MyHandler;
    private Handler ownHandler;
    private LinearLayout layout, addreslayout;
    private EditText lat, lon;
    /**
     * Count of picked photos, kept beside mPhotoList because a list of 8 entries can be 7 photos
     * plus the placeholder or 8 photos, and only this count tells the two apart.
     */
    private int number = 0;
    private String data;
    private EventAdapter mAdapter;
    /**
     * Local photo paths in display order, followed by the "addPic" placeholder whenever fewer than
     * 8 entries remain. It starts as just the placeholder, so size 1 means no photos.
     */
    private JSONArray mPhotoList = new JSONArray();
    private RecyclerView rv_image;
    /**
     * Remote paths chosen at submit, index for index with mPhotoList. upLoadVideo reads entry i as
     * the upload name for photo i, and a video path gets an empty entry here.
     */
    private JSONArray mPhotoData = new JSONArray();
    private String host, port, ftpName, psw, remotePath;
    private Button subnet, sublocal;
    private String cameraId, userId;
    /**
     * Mode from the intent. "1" and "2" are read-only, "2" and "3" show the opinion, and in "2" or
     * "3" the back key leaves without a prompt.
     */
    private String whetherEnd;
    private String url;
    /**
     * One map per entry of the "data" array, added before any row can be skipped. Index i here
     * therefore matches entry i there, and each row's listener addresses its map by that index.
     */
    private List<Map> date = new ArrayList<Map>();

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.environments_activity, null);
    }

    //获取传姜数据
    private void initData() {
        // FTP settings are read once here and used by upLoadVideo. The port stays a string and is
        // parsed there, so a non-numeric value makes Integer.valueOf throw and the upload report
        // -2.
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        // Fixed remote folder, used both in the paths sent at submit and as the SFTP target
        // directory.
        remotePath = "/hwsx/imageCamera/";
        url = getResources().getString(R.string.web_server_url);
        MyHandler = ownHandler = new MyHandler();
        SharedPreferences sharedPreferences = this.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        userId = sharedPreferences.getString("user_id", "");
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("环境因素上传");
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBgIV.setVisibility(View.GONE);
        initData();
        data = getIntent().getStringExtra("data");
        whetherEnd = getIntent().getStringExtra("whetherEnd");
        if (whetherEnd.equals("2") || whetherEnd.equals("1")) {
            mTitleTV.setText("环境因素查看");

        }
        cameraId = getIntent().getStringExtra("cameraId");

        // Each element is read for name, envId, value, intputType and enValueList. The last is
        // itself JSON text listing objects with name and id, and it is parsed again wherever it is
        // used.
        final JSONArray array = JSON.parseArray(data);
        final LinearLayout mainLinerLayout = (LinearLayout) findViewById(R.id.MyTable);
        final WindowManager wm = this.getWindowManager();
        // Display width less 40 pixels. Each row gives the label and the input half of it at
        // height 80 with weight 1, then a 1-pixel grey divider, all inside a block of height 85.
        int width = wm.getDefaultDisplay().getWidth() - 40;
        for (int i = 0; i < array.size(); i++) {
            JSONObject object1 = array.getJSONObject(i);
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", object1.getString("name"));
            map.put("envId", object1.getString("envId"));
            map.put("value", object1.getString("value"));
            map.put("inputType", object1.getString("intputType"));
            map.put("enValueList", object1.getString("enValueList"));
            Log.e("qaeqwe", object1.getString("enValueList"));
            // Every entry gets its map here, before any continue below, so a row that is skipped
            // still submits the value it came with.
            date.add(map);
            final TextView textview = new TextView(this);
            textview.setTextColor(getResources().getColor(R.color.black));
            textview.setTextSize(14f);
            textview.setPadding(15, 15, 0, 15);
            textview.setText(object1.get("name") + "");
            // The index is captured for the listeners so each one updates only its own map in
            // date.
            final int cout=i;
            if (object1.getString("intputType").equals("0")) {
                LinearLayout linerLayout = new LinearLayout(this);
                LayoutParams pa = new LayoutParams(width / 2, 80, 1);
                String inputValue = object1.getString("enValueList");
                // An entry with an empty choice list gets no row, but its map stays in date with
                // the value from the data.
                if (inputValue.equals("")) {
                    continue;
                }

                JSONArray array1 = JSON.parseArray(inputValue);
                String value = "";
                // Choice names are joined with commas and split back into typeList. An empty array
                // leaves value empty and items empty, and the row is then skipped at the typeList
                // check.
                for (int j = 0; j < array1.size(); j++) {
                    JSONObject object = array1.getJSONObject(j);
                    String name = object.getString("name");
                    if (value.equals("")) {
                        value = name;
                    } else {
                        value = value + "," + name;
                    }
                }
                String[] items = new String[]{};
                if (!value.equals("")) {
                    items = value.split(",");
                }
                final List typeList = new ArrayList();
                for (int s = 0; s < items.length; s++) {
                    typeList.add(items[s]);
                }
                if (typeList.isEmpty()) {
                    continue;
                }
                // The spinner first shows the first choice, so that choice's id is stored as the
                // default value. For example, a list [{"name":"A","id":"5"},{"name":"B","id":"6"}]
                // stores "5" now, and picking position 1 later stores "6". If two choices share a
                // name, the id of the last one wins.
                String info = typeList.get(0) + "";

                JSONArray ar = JSON.parseArray(date.get(cout).get("enValueList") + "");

                for (int j = 0; j < ar.size(); j++) {
                    JSONObject o6 = ar.getJSONObject(j);
                    if (o6.getString("name").equals(info)) {
                        date.get(cout).put("value", o6.getString("id"));
                    }
                }
                View spinner_layout = getLayoutInflater().inflate(R.layout.activity_spinner, null);
                final MySpinner mySpinner = (MySpinner) spinner_layout.findViewById(R.id.patrolrecordwaysp);
                mySpinner.setData(typeList);
                mySpinner.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(int position) {
                        // Looks the chosen name up again in the entry's stored list and saves the
                        // matching id, not the name, as the value.
                        String info = typeList.get(position) + "";

                        JSONArray array = JSON.parseArray(date.get(cout).get("enValueList") + "");
                        for (int j = 0; j < array.size(); j++) {
                            JSONObject o = array.getJSONObject(j);
                            if (o.getString("name").equals(info)) {
                                date.get(cout).put("value", o.getString("id"));
                            }
                        }
                    }
                });

                linerLayout.addView(textview, pa);
                linerLayout.addView(spinner_layout, pa);


                LinearLayout linerLayout1 = new LinearLayout(this);
                linerLayout1.setOrientation(LinearLayout.VERTICAL);

                LayoutParams pa1 = new LayoutParams(width, 80);
                linerLayout1.addView(linerLayout, pa1);
                View view = new View(this);
                view.setBackgroundResource(R.color.fade_grey);
                LayoutParams pa2 = new LayoutParams(width, 1);
                linerLayout1.addView(view, pa2);
                LayoutParams pa3 = new LayoutParams(width, 85);
                mainLinerLayout.addView(linerLayout1, pa3);


            } else {
                // Free-text entries show the stored value, and after each edit the whole current
                // text is saved into the entry's map.
                final EditText editText = new EditText(this);
                editText.setTextSize(14f);
                editText.setGravity(Gravity.RIGHT);
                editText.setHintTextColor(getResources().getColor(R.color.fade_grey));
                editText.setBackground(null);
                SpannableString ss = new SpannableString("请输入");//定义hint的值
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);//设置字体大小 true表示单位是sp
                ss.setSpan(ass, 0, ss.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                editText.setHint(ss);
                editText.setPadding(15, 15, 15, 15);
                editText.setTextColor(getResources().getColor(R.color.black));
                editText.setText(object1.get("value") + "");
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        date.get(cout).put("value", editText.getText().toString());
                    }
                });
                LinearLayout linerLayout = new LinearLayout(this);
                LayoutParams pa = new LayoutParams(width / 2, 80, 1);
                linerLayout.addView(textview, pa);
                linerLayout.addView(editText, pa);


                LinearLayout linerLayout1 = new LinearLayout(this);
                linerLayout1.setOrientation(LinearLayout.VERTICAL);

                LayoutParams pa1 = new LayoutParams(width, 80);
                linerLayout1.addView(linerLayout, pa1);
                View view = new View(this);
                view.setBackgroundResource(R.color.fade_grey);
                LayoutParams pa2 = new LayoutParams(width, 1);
                linerLayout1.addView(view, pa2);
                LayoutParams pa3 = new LayoutParams(width, 85);
                mainLinerLayout.addView(linerLayout1, pa3);

            }
        }

        View viewbtn = getLayoutInflater().inflate(
                R.layout.btn_layout, null);
        // Modes "2" and "3" reveal the examine block and fill it with the "opinion" extra.
        if (whetherEnd.equals("3") || whetherEnd.equals("2")) {
            layout = (LinearLayout) viewbtn.findViewById(R.id.examine);
            layout.setVisibility(View.VISIBLE);
            TextView examinetv = (TextView) viewbtn.findViewById(R.id.examinetv);
            examinetv.setText(getIntent().getStringExtra("opinion"));
        }

        addreslayout = (LinearLayout) viewbtn.findViewById(R.id.address);
        addreslayout.setVisibility(View.VISIBLE);
        lat = (EditText) viewbtn.findViewById(R.id.latitude);
        lon = (EditText) viewbtn.findViewById(R.id.longitude);
        DecimalFormat df = new DecimalFormat("#.000000");
        double mlatitude, mlongitude;
        // A zero latitude from GPSService is taken as no fix, so both coordinates come from
        // LHLocationServices instead. They are shown to six decimals, so 31.2 becomes "31.200000".
        // The fields stay editable, and submit sends whatever text they hold.
        if (GPSService.mlatitude == 0) {
            mlatitude = LHLocationServices.mlatitude;
            mlongitude = LHLocationServices.mlongitude;
        } else {
            mlatitude = GPSService.mlatitude;
            mlongitude = GPSService.mlongitude;
        }
        lat.setText(df.format(mlatitude) + "");
        lon.setText(df.format(mlongitude) + "");
        // This local hides the layout field. It hides the block with id layout, and the save block
        // is shown in its place.
        LinearLayout layout = (LinearLayout) viewbtn.findViewById(R.id.layout);
        layout.setVisibility(View.GONE);
        LinearLayout save_layout = (LinearLayout) viewbtn.findViewById(R.id.save_layout);
        save_layout.setVisibility(View.VISIBLE);
        //初始化图片
        rv_image = (RecyclerView) viewbtn.findViewById(R.id.rv_image);
        // The placeholder renders as the add tile. The adapter keeps this array, and later changes
        // are passed again through setList.
        mPhotoList.add("addPic");
        mAdapter = new EventAdapter(this, mPhotoList);
        rv_image.setAdapter(mAdapter);
        //创建布局管理， 一排4个
        GridLayoutManager manager = new GridLayoutManager(this, 4);

        //为recyclerview设置点击事件
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // Tapping the placeholder opens the picker with the count already chosen (size
                // less the placeholder) and a cap of 8. Tapping a photo opens a preview that may
                // delete it. Results arrive in onActivityResult, which switches on the result
                // code, not on these request codes.
                if (mPhotoList.get(position).equals("addPic")) {
                    Intent intent = new Intent(EnvironmentsActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mPhotoList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(EnvironmentsActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mPhotoList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });

        // Four tiles per row, so the eight entries fill two rows.
        rv_image.setLayoutManager(manager);
        LayoutParams pa4 = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        mainLinerLayout.addView(viewbtn, pa4);
        subnet = (Button) viewbtn.findViewById(R.id.activity_fomoustrees_submit1);
        // Modes "1" and "2" are read-only, so submit is hidden.
        if (whetherEnd.equals("1") || whetherEnd.equals("2")) {
            subnet.setVisibility(View.GONE);
        }
        subnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each map in date becomes an {envId, value} object in row order, including maps
                // whose rows were skipped.
                JSONArray array = new JSONArray();
                if (date.size() > 0) {
                    for (int i = 0; i < date.size(); i++) {
                        Map map = date.get(i);
                        JSONObject object = new JSONObject();

                        object.put("envId", map.get("envId").toString());
                        object.put("value", map.get("value").toString());
                        array.add(object);
                    }
                }
                String pics = "";
                mPhotoData.clear(); // names of an earlier, refused submit would shift the upload names
                // countSize leaves out the trailing placeholder. Seven photos plus the placeholder
                // (size 8, number 7) give 7, fewer than 8 entries give size less 1, and 8 photos
                // with no placeholder give 8. upLoadVideo repeats this rule and must stay in step,
                // since it reads mPhotoData by the same indices.
                if (mPhotoList.size() > 1) {
                    int countSize;
                    if (mPhotoList.size() == 8 && number == 7) {
                        countSize = number;
                    } else if (mPhotoList.size() < 8) {
                        countSize = mPhotoList.size() - 1;
                    } else {
                        countSize = mPhotoList.size();
                    }
                    for (int i = 0; i < countSize; i++) {
                        // A video keeps its own file name under remotePath, and an image gets a
                        // new random 50-character name ending in .png. Paths are joined with ";"
                        // when the list holds more than two entries: two photos plus the
                        // placeholder give
                        // "/hwsx/imageCamera/<name1>.png;/hwsx/imageCamera/<name2>.png", while one
                        // photo plus the placeholder gives just its path.
                        if (mPhotoList.get(i).toString().contains(".mp4")) {
                            File file = new File(mPhotoList.get(i).toString());
                            if (mPhotoList.size() > 2) {
                                if (i == 0) {
                                    pics = pics + remotePath + file.getName();
                                } else {
                                    pics = pics + ";" + remotePath + file.getName();
                                }
                            } else {
                                pics = remotePath + file.getName();
                            }
                            mPhotoData.add("");
                        } else {
                            String newImage = remotePath + DBUtils.createRandomCharData(50) + ".png";
                            if (mPhotoList.size() > 2) {
                                if (i == 0) {
                                    pics = pics + newImage;
                                } else {
                                    pics = pics + ";" + newImage;
                                }
                            } else {
                                pics = newImage;
                            }
                            mPhotoData.add(newImage);
                        }

                    }

                }

                Log.e("1111", pics);
                // The result arrives through MyHandler. what 1 starts the photo upload, after which
                // the completion dialog follows, and what -1 shows msg.obj as a toast.
                NetworkUtils.sendEnvironment(getResources().getString(R.string.control_pictures), array.toString(), pics, cameraId, url, lat.getText() + "", lon.getText() + "", MyHandler);
            }
        });
    }

    /**
     * Shows the completion prompt. Close and cancel only dismiss it, leaving the form open with
     * submit enabled. OK sends 200 to TaskcontentActivity.MyHandler and then finishes this screen.
     */
    private void dialog() {
        // The submit button, disabled while the upload ran, works again once the dialog is up.
        subnet.setEnabled(true);
        View logOutView = getLayoutInflater().inflate(R.layout.infrared_choice_window, null);
        final Dialog logOutWindow = ViewUtils.getDialog(this, logOutView, false);
        logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
        TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
        TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
        TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
        warringMessageTV.setText("完成安装");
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
                TaskcontentActivity.MyHandler.sendEmptyMessage(200);
                EnvironmentsActivity.this.finish();
            }
        });

        logOutWindow.show();//显示对话框
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photo_url;
        switch (resultCode) {
            case 101:
            case 102:
                photo_url = data.getStringExtra("path");
                // Removing and re-adding the placeholder keeps it last. For example, [p1, addPic]
                // becomes [p1, p2, addPic], while [p1..p7, addPic] becomes [p1..p8] with no add
                // tile.
                mPhotoList.remove("addPic");
                mPhotoList.add(photo_url);
                if (mPhotoList.size() < 8) {
                    mPhotoList.add("addPic");
                }
                number++;
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:
                photo_url = data.getStringExtra("path");
                // Removes the previewed path wherever it sits. The placeholder is then taken out
                // and put back at the end, so a full list of 8 photos gets its add tile back after
                // one deletion.
                for (int i = 0; i < mPhotoList.size(); i++) {
                    if (photo_url.equals(mPhotoList.get(i))) {
                        mPhotoList.remove(photo_url);
                    }
                }

                number--;
                mPhotoList.remove("addPic");
                if (mPhotoList.size() < 8) {
                    mPhotoList.add("addPic");
                }
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            case 200:

                photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                // A comma means several paths, and number grows by the number of pieces. Each
                // piece is cleaned of brackets and spaces: "[/a/x.png, /a/y.png]" splits into
                // "[/a/x.png" and " /a/y.png]" and ends as "/a/x.png" and "/a/y.png".
                if (photo_url != null & photo_url.contains(",")) {
                    String imgs[] = photo_url.split(",");
                    number += imgs.length;
                    for (int i = 0; i < imgs.length; i++) {
                        String img_path = imgs[i];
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

                        if (mPhotoList.size() < 8) {
                            mPhotoList.add("addPic");
                        }
                    }
                } else {
                    // A single path only loses its brackets; spaces are kept on this branch.
                    String img_path = data.getStringExtra("photo");
                    number++;
                    if (img_path.contains("[")) {
                        img_path = img_path.replace("[", "");
                    }
                    if (img_path.contains("]")) {
                        img_path = img_path.replace("]", "");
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
        }
    }

    /**
     * Uploads the photos over SFTP on a new thread, in list order, leaving out the placeholder by
     * the same countSize rule as submit. Each success records the local path and its remote name
     * in ImagesDBTools under "event". The result goes to MyHandler as 11, with successes in arg1
     * and attempts in arg2. Any exception ends the loop and sends -2 instead. Nothing is sent once
     * onDestroy has cleared MyHandler.
     */
    private void upLoadVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum = 0;
                int countSize;
                if (mPhotoList.size() == 8 && number == 7) {
                    countSize = 7;
                } else if (mPhotoList.size() < 8) {
                    countSize = mPhotoList.size() - 1;
                } else {
                    countSize = mPhotoList.size();
                }
                try {

                    for (int i = 0; i < countSize; i++) {
                        String url = mPhotoList.getString(i);
                        // Each file goes into remotePath under its name from mPhotoData, so the
                        // submit that led here must already have filled mPhotoData for these
                        // indices.
                        boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mPhotoList.getString(i), mPhotoData.getString(i));
                        if (isUploadSuccess) {
                            successNum++;

                            ImagesDBTools.addImageName(EnvironmentsActivity.this, url, mPhotoData.getString(i), "event");
                        }
                    }
                    Message msg = new Message();
                    msg.what = 11;
                    msg.arg1 = successNum;
                    msg.arg2 = countSize;
                    if (MyHandler != null) {
                        MyHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    if (MyHandler != null) {
                        MyHandler.sendEmptyMessage(-2);
                    }
                }

            }
        }).start();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // In modes "2" and "3" the back key leaves at once; in other modes a prompt asks before
        // unsaved input is dropped. Returning true consumes the back key either way, while other
        // keys return false as unhandled here.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            String whetherEnd = getIntent().getStringExtra("whetherEnd");
            if (whetherEnd.equals("3") || whetherEnd.equals("2")) {
                EnvironmentsActivity.this.finish();
            } else {
                View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                final Dialog dialogWindow = ViewUtils.getDialog(this, logOutView, false);
                dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
                TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
                TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
                warringMessageTV.setText("您的信息未保存上传");
                cancelTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogWindow.dismiss();
                    }
                });
                okTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogWindow.dismiss();
                        EnvironmentsActivity.this.finish();
                    }
                });
                dialogWindow.show();//显示对话框
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps a late reply from opening dialogs on a finished screen.
        // MyHandler is cleared only if a newer instance has not replaced it, which also stops
        // upLoadVideo from posting here.
        ownHandler.removeCallbacksAndMessages(null);
        if (MyHandler == ownHandler) {
            MyHandler = null;
        }
    }

    //下拉框适配器

    class my_SpinnerAdapter extends ArrayAdapter<String> {

        Context context;
        String[] objects;

        /**
         * Keeps the context and the item array so both views below can inflate rows and read
         * labels by position.
         */
        public my_SpinnerAdapter(Context context, int textViewResourceId,
                                 String[] objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.objects = objects;
        }

        /**
         * The drop-down rows and the closed spinner share text_item_spinnerlayout with 12sp text.
         * A recycled convertView is reused, and only its text is reset.
         */
        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(
                        R.layout.text_item_spinnerlayout, parent,
                        false);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.itemTextView);
            tv.setText(objects[position]);
            tv.setTextSize(12f);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.text_item_spinnerlayout, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.itemTextView);
            tv.setText(objects[position]);
            tv.setTextSize(12f);
            return convertView;
        }
    }

    /**
     * 监听类
     */
    class MyHandler extends Handler {
        /**
         * With no looper argument, the handler binds to the thread that creates it, which in
         * initData is the thread building the views. Results posted from the upload thread
         * therefore run where views may be touched.
         */
        public MyHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Uploads only when at least one real photo sits beside the placeholder, and the
                // completion dialog then follows the upload. The record is already saved, so a
                // failed upload (what 11 short of its count, or -2) is shown before the dialog.
                case 1:
                    if (mPhotoList.size() > 1) {
                        subnet.setEnabled(false);
                        upLoadVideo();//上传图片
                    } else {
                        dialog();
                    }
                    break;
                // arg1 holds the successes and arg2 the attempts, as set by upLoadVideo. A
                // shortfall only adds a warning, and the dialog still follows.
                case 11:
                    if (msg.arg1 != msg.arg2) {
                        Toast.makeText(EnvironmentsActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                    dialog();
                    break;
                case -2:
                    Toast.makeText(EnvironmentsActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    dialog();
                    break;
                // No dialog follows this case, so the form stays open and submit can be pressed
                // again, rebuilding mPhotoData.
                case -1:
                    Toast.makeText(EnvironmentsActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

}
