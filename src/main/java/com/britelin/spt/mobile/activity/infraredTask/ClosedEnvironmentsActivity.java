/*
 * Shows one environment record passed in by intent as JSON: read-only name/value rows, read-only
 * coordinates and a grid of existing photos. The user can add photos, then submit. On submit it
 * posts the factor values, coordinates, camera id and a ';'-joined list of remote photo names
 * through NetworkUtils, and passes the static MyHandler for the reply. A reply with what 1 starts
 * a background thread that uploads each listed photo over SFTP under the name chosen at submit
 * time, so the submit click must fill mPhotoData before upLoadVideo runs. Upload results come back
 * as messages 11 or -2, and both end in a confirmation dialog whose OK signals TaskcontentActivity
 * and closes this screen.
 */
package com.britelin.spt.mobile.activity.infraredTask;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClosedEnvironmentsActivity extends BaseActivity {

    /**
     * SFTP connection settings, read from DefineDBTools in initData; port is parsed with
     * Integer.valueOf at upload time, so it must hold digits.
     */
    private String host;
    private String port;
    private String ftpName;//服务器登录名
    private String psw;//服务器密码

    /**
     * Target directory on the SFTP server; the submit code writes the same "/hwsx/imageCamera/"
     * prefix into each remote name it builds.
     */
    private String remotePath;
    /**
     * Goes up with each picker result and down with each preview removal; photos loaded from
     * imgPath are not counted. The upload count uses it to tell seven photos plus the "addPic"
     * tile from eight real photos.
     */
    private int number = 0;     // 已添加的照片数
    private String url;//后台接口
    /**
     * Entries are server URLs for photos loaded from imgPath, local paths for newly picked ones,
     * and the "addPic" marker that the adapter shows as the add tile.
     */
    private JSONArray mPhotoList = new JSONArray();//控件视频拍照集合
    /**
     * Index i holds the remote file name for mPhotoList index i, or "" for a video, so both lists
     * must stay aligned for the upload loop.
     */
    private JSONArray mPhotoData = new JSONArray();//上传到服务器的文件路径集合

    private EventAdapter mAdapter;
    private RecyclerView rv_image;

    private EditText lon;//经度
    private EditText lat;//纬度

    private Button subnet;
    private Button sublocal;
    private LinearLayout layout;
    private LinearLayout addreslayout;
    private String userId;

    private String whetherEnd;//判断是否完结
    private String data;
    private String imgPath = "";//图片字符串
    /**
     * One map per environment factor, in display order; submit reads only envId and value back
     * from it.
     */
    private List<Map> date = new ArrayList<Map>();//保存界面传值信息
    private String lons = "";
    private String lats = "";
    private String cameraId;
    /**
     * This instance's handler, kept so onDestroy can tell whether the static MyHandler still
     * points at it.
     */
    private Handler ownHandler;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.environments_activity, null);
    }

    //初始化数据
    private void initData() {
        // Called from initFindView before any listener is set, because the submit click and the
        // upload thread read these fields.
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = "/hwsx/imageCamera/";
        url = getResources().getString(R.string.web_server_url);
        // The same handler goes into the static field, which the network call and the upload
        // thread use, and into ownHandler for cleanup.
        MyHandler = ownHandler = new MyHandler();
        // Falls back to an empty string when no user id is stored.
        userId = getSharedPreferences("user_info", MODE_PRIVATE).getString("user_id", "");
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("环境因素查看");
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBgIV.setVisibility(View.GONE);
        initData();

        // "data" must be a JSON array of factor objects; imgPath is a ';'-separated list of
        // server-relative paths, or "" when there are none.
        data = getIntent().getStringExtra("data");
        imgPath = getIntent().getStringExtra("imgPath");
        lats = getIntent().getStringExtra("lat");
        lons = getIntent().getStringExtra("lon");
        whetherEnd = getIntent().getStringExtra("whetherEnd");
        cameraId = getIntent().getStringExtra("cameraId");
        JSONArray array = JSON.parseArray(data);
        LinearLayout mainLinerLayout = findViewById(R.id.MyTable);//线性布局
        //获取屏幕宽度
        WindowManager wm = this.getWindowManager();
        // Screen width minus 40 px; every factor row and the button panel are sized from it.
        int width_px = wm.getDefaultDisplay().getWidth() - 40;

        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            Map<String, String> map = new HashMap<>();
            map.put("name", object.getString("name"));
            map.put("envId", object.getString("envId"));
            map.put("value", object.getString("value"));
            // Stored as a fixed "3" whatever the factor object holds.
            map.put("inputType", "3");
            map.put("enValueList", object.getString("enValueList"));
            map.put("nameValue", object.getString("nameValue"));
            date.add(map);

            TextView textview = new TextView(this);
            textview.setTextColor(getResources().getColor(R.color.black));
            textview.setTextSize(14);
            textview.setPadding(15, 15, 0, 15);
            textview.setText(object.get("name") + "");


            TextView editText = new TextView(this);
            editText.setTextSize(14);
            editText.setGravity(Gravity.RIGHT);
            editText.setHintTextColor(getResources().getColor(R.color.fade_grey));
            editText.setBackground(null);

            //setting hint
            SpannableString ss = new SpannableString("无");
            // The hint "无" shows when the value is empty; the true flag makes the size 15 dip
            // rather than pixels.
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
            ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setHint(ss);
            editText.setPadding(15, 15, 15, 15);
            editText.setTextColor(getResources().getColor(R.color.black));
            // A factor whose "intputType" is "0" shows its display text nameValue; any other type
            // shows the raw value.
            if (object.getString("intputType").equals("0")) {
                editText.setText(object.get("nameValue") + "");
            } else {
                editText.setText(object.get("value") + "");
            }
            LinearLayout linerLayout = new LinearLayout(this);
            // Label and value share these params, each width_px/2 with weight 1, so they split the
            // 80 px row evenly.
            LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(width_px / 2, 80, 1.0f);
            linerLayout.addView(textview, pa);
            linerLayout.addView(editText, pa);

            LinearLayout linerLayout1 = new LinearLayout(this);
            linerLayout1.setOrientation(LinearLayout.VERTICAL);
            // The row and a 1 px grey divider stack vertically, and the container gets 85 px to
            // hold both.
            LinearLayout.LayoutParams pa1 = new LinearLayout.LayoutParams(width_px, 80);
            linerLayout1.addView(linerLayout, pa1);
            View view = new View(this);
            view.setBackgroundResource(R.color.fade_grey);
            LinearLayout.LayoutParams pa2 = new LinearLayout.LayoutParams(width_px, 1);
            linerLayout1.addView(view, pa2);

            LinearLayout.LayoutParams pa3 = new LinearLayout.LayoutParams(width_px, 85);
            mainLinerLayout.addView(linerLayout1, pa3);
        }

        // The btn_layout panel holds the opinion, coordinates, photo grid and submit button, and
        // is appended after all factor rows.
        View viewbtn = getLayoutInflater().inflate(R.layout.btn_layout, null);
        // Status "3" also shows the opinion text passed in the "opinion" extra.
        if (whetherEnd.equals("3")) {
            layout = viewbtn.findViewById(R.id.examine);
            layout.setVisibility(View.VISIBLE);
            TextView examinetv = viewbtn.findViewById(R.id.examinetv);
            examinetv.setText(getIntent().getStringExtra("opinion"));
        }
        addreslayout = viewbtn.findViewById(R.id.address);
        addreslayout.setVisibility(View.VISIBLE);

        lat = viewbtn.findViewById(R.id.latitude);
        lon = viewbtn.findViewById(R.id.longitude);
        // Coordinates cannot be edited by touch; submit reads the displayed text back from these
        // fields.
        lat.setFocusableInTouchMode(false);
        lon.setFocusableInTouchMode(false);
        lat.setText(lats);
        lon.setText(lons);

        LinearLayout layout = viewbtn.findViewById(R.id.layout);
        layout.setVisibility(View.GONE);
        LinearLayout save_layout = viewbtn.findViewById(R.id.save_layout);
        save_layout.setVisibility(View.VISIBLE);

        rv_image = viewbtn.findViewById(R.id.rv_image);
        // With no stored images the grid is hidden and the empty placeholder shows; otherwise each
        // path gets the image server prefix, so "a.png;b.png" yields two URLs.
        if (imgPath.equals("")) {
            viewbtn.findViewById(R.id.eventhandingnodatell).setVisibility(View.VISIBLE);
            rv_image.setVisibility(View.GONE);
        } else {
            if (!imgPath.equals("")) {
                String sp[] = imgPath.split(";");
                for (int i = 0; i < sp.length; i++) {
                    mPhotoList.add(getResources().getString(R.string.web_head_image_server_url) + sp[i]);
                }
            }

        }
        mAdapter = new EventAdapter(this, mPhotoList);
        rv_image.setAdapter(mAdapter);
        // Four photo tiles per row.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View v, int position) {
                // The "addPic" tile opens the picker; photoNumber is size − 1, the entries other
                // than the tile, checked against a cap of 8.
                if (mPhotoList.get(position).equals("addPic")) {
                    Intent intent = new Intent(ClosedEnvironmentsActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mPhotoList.size() - 1);
                    intent.putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                } else {
                    // Any other tile opens a preview with deletion turned off.
                    Intent intent = new Intent(ClosedEnvironmentsActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mPhotoList.get(position).toString());
                    intent.putExtra("isDelete", 0);//0不允许删除 1允许删除
                    startActivityForResult(intent, 103);
                }
            }
        });
        rv_image.setLayoutManager(manager);
        LinearLayout.LayoutParams pa4 = new LinearLayout.LayoutParams(width_px, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLinerLayout.addView(viewbtn, pa4);
        subnet = viewbtn.findViewById(R.id.activity_fomoustrees_submit1);
        // Statuses "1" and "2" hide submit, leaving the record view-only.
        if (whetherEnd.equals("1") || whetherEnd.equals("2")) {
            subnet.setVisibility(View.GONE);
        }

        subnet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One {envId, value} object per factor, taken from date as loaded, because the
                // value cells are not editable here.
                JSONArray array = new JSONArray();
                if (date.size() > 0) {
                    for (int a = 0; a < date.size(); a++) {
                        Map m = date.get(a);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("envId", m.get("envId").toString());
                        jsonObject.put("value", m.get("value").toString());
                        array.add(jsonObject);
                    }
                }

                String pics = "";
                mPhotoData.clear(); // names of an earlier, refused submit would shift the upload names
                // A list of one entry is treated as just the add tile, so no names are built and
                // pics stays "".
                if (mPhotoList.size() > 1) {
                    int countSize = 0;
                    // Excludes the trailing tile: 3 photos plus tile is size 4, count 3; 7 photos
                    // plus tile is size 8 with number 7, count 7; 8 photos leave no tile, size 8,
                    // count 8.
                    if (mPhotoList.size() == 8 && number == 7) {
                        countSize = number;
                    } else if (mPhotoList.size() < 8) {
                        countSize = (mPhotoList.size() - 1);
                    } else {
                        countSize = (mPhotoList.size());
                    }
                    for (int i = 0; i < countSize; i++) {
                        // Videos keep their own file name on the server, and a "" entry keeps
                        // mPhotoData aligned by index.
                        if (mPhotoList.get(i).toString().contains(".mp4")) {
                            File file = new File(mPhotoList.get(i) + "");
                            // With size above 2 names are joined by ';' with none before the
                            // first; size 2, one photo plus the tile, gives just that name.
                            if (mPhotoList.size() > 2) {
                                if (i == 0) {
                                    pics = pics + "/hwsx/imageCamera/" + file.getName();
                                } else {
                                    pics = pics + ";" + "/hwsx/imageCamera/" + file.getName();
                                }
                            } else {
                                pics = "/hwsx/imageCamera/" + file.getName();
                            }
                            mPhotoData.add("");
                        } else {
                            // Each image gets a random 50-character .png name. The same string
                            // goes into pics for the server record and into mPhotoData as the
                            // upload target, so both refer to the same file.
                            String data = "/hwsx/imageCamera/" + DBUtils.createRandomCharData(50) + ".png";
                            if (mPhotoList.size() > 2) {
                                if (i == 0) {
                                    pics = pics + data;
                                } else {
                                    pics = pics + ";" + data;
                                }
                            } else {
                                pics = data;
                            }
                            mPhotoData.add(data);
                        }
                    }
                }

                // Logs the joined remote names before sending.
                Log.e("1111", pics);
                // The server reply comes back through MyHandler: what 1 starts the uploads, after
                // which the completion dialog follows, and what -1 shows msg.obj as a toast.
                NetworkUtils.sendEnvironment(getResources().getString(R.string.control_pictures), array.toString(), pics, cameraId,
                        url, lat.getText() + "", lon.getText() + "", MyHandler);
            }
        });
    }

    /**
     * 对话框1
     */
    private void dialog() {
        // A confirmation dialog after a successful submit; only OK tells the task screen and
        // closes this one.
        // The submit button, disabled while the upload ran, works again once the dialog is up.
        subnet.setEnabled(true);
        // Inflated fresh each time, so each call builds a new dialog.
        View logOutView = getLayoutInflater().inflate(R.layout.infrared_choice_window, null);
        final Dialog logOutWindow = ViewUtils.getDialog(this, logOutView, false);
        // A transparent window background lets the layout's own shape show.
        logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView warringMessageTV = logOutView.findViewById(R.id.tv_warring_message);
        TextView deleteCloseTv = logOutView.findViewById(R.id.tv_close);
        TextView cancelTV = logOutView.findViewById(R.id.tv_cancel);
        TextView okTV = logOutView.findViewById(R.id.tv_ok);
        warringMessageTV.setText("完成安装");

        // The close and cancel buttons only dismiss, leaving this screen open after a submit that
        // has already succeeded.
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
                // Message 200 goes to TaskcontentActivity's static handler before this screen
                // finishes.
                TaskcontentActivity.MyHandler.sendEmptyMessage(200);
                finish();
            }
        });
        logOutWindow.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode, not requestCode: 101 and 102 bring one path, 103 a removal
        // from preview, and 200 one or more picked photos.
        switch (resultCode) {
            case 101:
            case 102:
                String photo_url = data.getStringExtra("path");
                // The tile is moved to the end and comes back only below 8 entries: 2 photos plus
                // tile (size 3) become 3 photos plus tile (size 4); a 7th photo gives size 7, then
                // tile, size 8; an 8th leaves size 8 with no tile.
                mPhotoList.remove("addPic");
                mPhotoList.add(photo_url);
                if (mPhotoList.size() < 8) {
                    mPhotoList.add("addPic");
                }
                number++;
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();

                break;
            case 103: //移除图片
                String url = data.getStringExtra("path");
                // Removes the matching entry by value.
                for (int i = 0; i < mPhotoList.size(); i++) {
                    if (url.equals(mPhotoList.get(i))) {
                        mPhotoList.remove(url);
                    }
                }
                // number drops by one for each removal result.
                number--;
                mPhotoList.remove("addPic");
                if (mPhotoList.size() < 8) {
                    mPhotoList.add("addPic");
                }
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();
                break;
            case 200:
                String photo = data.getStringExtra("photo");
                System.out.println(photo);
                // A comma-separated value is cleaned per item: "[/p/a.png, /p/b.png]" splits into
                // "[/p/a.png" and " /p/b.png", and stripping spaces and brackets gives "/p/a.png"
                // and "/p/b.png".
                if (photo != null & photo.contains(",")) {
                    String[] imgs = photo.split(",");
                    // number grows by the count of items, matching the paths appended below.
                    number = number + imgs.length;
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
                        // The tile is moved to the end after each appended path, so the 8-entry
                        // cap holds mid-loop.
                        mPhotoList.remove("addPic");
                        mPhotoList.add(img_path);
                        if (mPhotoList.size() < 8) {
                            mPhotoList.add("addPic");
                        }
                    }
                } else {
                    // A single path only loses brackets, so "[/p/a.png]" becomes "/p/a.png".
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
            default:
                break;
        }
    }

    //上传图片
    private void upLoadVideo() {
        // SFTP transfers run on a new thread because Android does not allow network calls on the
        // main thread; results return through MyHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum = 0;//成功上传个数
                int countSize = 0;
                // Same count rule as the submit code; the literal 7 equals number in this branch.
                if (mPhotoList.size() == 8 && number == 7) {
                    countSize = 7;
                } else if (mPhotoList.size() < 8) {
                    countSize = (mPhotoList.size() - 1);
                } else {
                    countSize = (mPhotoList.size());
                }
                try {
                    for (int i = 0; i < countSize; i++) {
                        String path = mPhotoList.getString(i);
                        // Sends the local path at index i to remotePath under the name at
                        // mPhotoData index i; a true return counts as one success.
                        boolean isUpLoadSuccess = SftpUtils.connectSFTP(host,
                                Integer.valueOf(port),
                                ftpName,
                                psw,
                                remotePath,
                                mPhotoList.getString(i),
                                mPhotoData.getString(i));
                        if (isUpLoadSuccess) {
                            successNum++;
                        }
                    }
                    // arg1 carries successes and arg2 the attempted total, which the handler
                    // compares.
                    Message msg = new Message();
                    msg.what = 11;//成功
                    msg.arg1 = successNum;//成功上传个数
                    msg.arg2 = countSize;//总共上传个数
                    // The static handler may already be cleared by onDestroy while this thread
                    // runs.
                    if (MyHandler != null) {
                        MyHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    if (MyHandler != null) {
                        MyHandler.sendEmptyMessage(-2);//上传异常（上传失败）
                    }
                }
            }
        }).start();
    }


    /**
     * Static so the network call and the upload thread can post to it; each new instance replaces
     * it in initData.
     */
    public static Handler MyHandler;//更新界面显示

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none reach a destroyed screen. The static field is cleared only
        // if it still holds this instance's handler, so a newer instance's handler stays in place.
        ownHandler.removeCallbacksAndMessages(null);
        if (MyHandler == ownHandler) {
            MyHandler = null;
        }
    }

    /**
     * An inner class, so it reads this activity's fields; it is created in initData on the main
     * thread, so the no-argument constructor binds it to the main looper and handleMessage runs
     * there.
     */
    class MyHandler extends Handler {
        public MyHandler() {

        }

        // 接收数据
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A list holding only the "addPic" tile has nothing to upload, so the
                    // completion dialog is shown at once; otherwise it follows the uploads.
                    if (mPhotoList.size() > 1) {
                        subnet.setEnabled(false);
                        upLoadVideo();
                    } else {
                        dialog();
                    }
                    break;
                case 11:
                    // The record is already saved, so a failed upload is shown and the
                    // completion dialog still follows.
                    if (msg.arg1 != msg.arg2) {
                        Toast.makeText(ClosedEnvironmentsActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                    dialog();
                    break;
                case -2:
                    Toast.makeText(ClosedEnvironmentsActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    dialog();
                    break;
                case -1:
                    // A refused submit only shows the server text in msg.obj, with no dialog, and
                    // the screen stays open for another try.
                    Toast.makeText(ClosedEnvironmentsActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }


    /**
     * An ArrayAdapter that draws both the closed item and each drop-down item from
     * text_item_spinnerlayout in 12 sp text.
     */
    class my_SpinnerAdapter extends ArrayAdapter<String> {

        Context context;
        String[] objects;

        public my_SpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.objects = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given one; inflating with the parent but not attaching
            // applies the parent's layout params without adding the view twice.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.text_item_spinnerlayout, parent,
                        false);
            }
            TextView tv = convertView.findViewById(R.id.itemTextView);
            tv.setText(objects[position]);
            tv.setTextSize(12);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Same row binding as the drop-down view, so the closed spinner and its list look
            // alike.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.text_item_spinnerlayout, parent,
                        false);
            }
            TextView tv = convertView.findViewById(R.id.itemTextView);
            tv.setText(objects[position]);
            tv.setTextSize(12);
            return convertView;
        }
    }
}
