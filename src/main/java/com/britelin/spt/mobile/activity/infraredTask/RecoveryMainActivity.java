/*
 * Shows, edits and submits the recovery record for one infrared camera, taking the camera id,
 * worker name, mode flag "ok", server record JSON and image paths from the launching intent.
 * initFindView picks one of two modes: read-only when "ok" is "1" or "2", or editable with a photo
 * grid for any other value. Any local draft for the camera overrides the server values. Submitting
 * either saves a Recovery draft through LitePal or posts the record through
 * NetworkUtils.sendRecovery. MyHandler then receives the result, uploads local media by SFTP on a
 * worker thread and shows the completion dialog. mPhotoList, number and mPhotoData are shared
 * across these steps, so the upload relies on names set by the most recent network submit.
 */
package com.britelin.spt.mobile.activity.infraredTask;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.adapter.ImageAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Recovery;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

/**
 * Screen for filling in or viewing a camera recovery record; it listens for clicks on the
 * local-save and network-submit buttons itself.
 */
public class RecoveryMainActivity extends BaseActivity implements View.OnClickListener {
    private TextView recoverytimetv, tstv, rcnametv,recoveryremarktv,recoveryremark,examinetv;
    private Button sublocal, subnet;
    private MySpinner recoveryfun, sbhsp, frsp, btsp, tfsp;
    private TextView tfsptv, btsptv, frsptv, sbhsptv, recfuntv;
    private LinearLayout examine;
    /**
     * Option lists backing the spinners; frsblist is shared by the storage and battery spinners.
     */
    private List<String> tflist, rflist, btlist, frsblist;
    private List<String> rclist = new ArrayList<>();
    private List<String> rcidlist = new ArrayList<>();
    private List rcoveryll = new ArrayList<>();
    /**
     * Day-only format used for showing, parsing and submitting the recovery date.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Static so network code can post results here; it points at ownHandler and is cleared in
     * onDestroy only while it still refers to this screen's handler.
     */
    public static Handler MyHandler;
    private Handler ownHandler;
    private RecyclerView rv_image;
    private EventAdapter mAdapter;
    /**
     * Full URLs of the server record's media, built from the "imgPath" extra with the image server
     * prefix added to each part.
     */
    private JSONArray imgPics = new JSONArray();

    private String url;
    /**
     * Last selected positions of the five spinners; submission reads the spinners' text values
     * through getvalue() instead.
     */
    private int recoveryfunint, tfspint, btspint, frspint, sbhspint;
    private JSONObject object1;
    /**
     * Count of media added locally to mPhotoList, raised on each add and lowered on each removal;
     * it decides the upload count when the list holds 8 entries.
     */
    private int number = 0;
    /**
     * Millisecond time behind the shown recovery date, advanced one second per timer tick.
     */
    private long nowDate = 0;
    private Timer timer;
    private List<Map> date = new ArrayList<>();
    /**
     * Editable media list: paths or URLs, followed by an "addPic" placeholder while it holds fewer
     * than 8 entries; the grid adapter shows this list.
     */
    private JSONArray mPhotoList =  new JSONArray();
    private List rcoverydata = new ArrayList<>();
    private Boolean cked = false;

    /**
     * SFTP connection settings read from DefineDBTools when the screen is created; the port is
     * parsed as an integer only at upload time.
     */
    private String host;
    private String port;
    private String ftpName;
    private String psw;
    private String remotePath;

    private Recovery recovery = new Recovery();
    /**
     * Remote names chosen on each network submit, kept index by index with mPhotoList so
     * upLoadVideo can pair each local file with its name.
     */
    private JSONArray mPhotoData = new JSONArray();

    // 时间判断
    Calendar ca = Calendar.getInstance();
    /**
     * Calendar.MONTH counts from zero, so one is added to give the usual month number.
     */
    int mStartYear = ca.get(Calendar.YEAR);
    int mStartMonth = ca.get(Calendar.MONTH) + 1;
    int mStartDay = 1;

    /**
     * Guards the network submit against a second tap while one is in progress; it is reset only by
     * the error paths.
     */
    Boolean Issave = false;
    private SharedPreferences preferences;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_recovery_main, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {

        // The "recyclelist" extra must be present; "[]" means the camera has no recovery record on
        // the server yet.
        String data =getIntent().getStringExtra("recyclelist");
        // An empty list becomes an empty object so that the field lookups below return null
        // instead of throwing.
        object1 = JSON.parseObject(data.equals("[]") ? "{}" : data);
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = "/hwsx/imageCamera/";
        // The same instance goes into the static field and into ownHandler, so onDestroy can tell
        // whether the static field still belongs to this screen.
        MyHandler = ownHandler = new MyHandler();
        url = getResources().getString(R.string.web_server_url);
        examine =findViewById(R.id.examine);
        examinetv =findViewById(R.id.examinetv);
        recfuntv =findViewById(R.id.recfuntv);
        recoverytimetv = (TextView) findViewById(R.id.recoverytimetv);
        // The date starts at the moment the screen opens; the timers below keep it current while
        // the screen stays open.
        nowDate = new Date().getTime();
        recoverytimetv.setText(dateFormat.format(nowDate));
        timer = new Timer();
        tfsptv = (TextView) findViewById(R.id.tfsptv);
        btsptv = (TextView) findViewById(R.id.btsptv);
        frsptv = (TextView) findViewById(R.id.frsptv);
        sbhsptv = (TextView) findViewById(R.id.sbhsptv);
        rcnametv = (TextView) findViewById(R.id.rcnametv);
        preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        rcnametv.setText(getIntent().getStringExtra("name"));//回收人员
        tstv = (TextView) findViewById(R.id.tstv);
        recoveryremarktv =(TextView)findViewById(R.id.recoveryremarktv) ;
        recoveryremarktv.setVisibility(View.GONE);
        recoveryremark=(TextView)findViewById(R.id.recoveryremark);
        rv_image = (RecyclerView) findViewById(R.id.rv_image);//图片列表
        sublocal = (Button) findViewById(R.id.sublocal);
        sublocal.setOnClickListener(RecoveryMainActivity.this);
        subnet = (Button) findViewById(R.id.subnet);
        subnet.setOnClickListener(RecoveryMainActivity.this);

        // The trailing digits in these notes are the fields' order numbers and do not refer to
        // spinner positions.
        recoveryfun = (MySpinner) findViewById(R.id.recoveryfun);//回收方式0
        tfsp = (MySpinner) findViewById(R.id.tfsp); //是否有回收摄像头1
        btsp = (MySpinner) findViewById(R.id.btsp); //回收损坏度2
        frsp = (MySpinner) findViewById(R.id.frsp);//剩余存储3
        sbhsp = (MySpinner) findViewById(R.id.sbhsp);//剩余电量4
        tflist = new ArrayList<>();
        tflist.add("是");
        tflist.add("否");
        rflist = new ArrayList<>();
        rflist.add("换卡继续放置");
        rflist.add("撤回");
        btlist = new ArrayList<>();
        btlist.add("完好");
        btlist.add("轻损");
        btlist.add("损坏");
        // Builds "1%" to "100%", so position 0 is "1%" and position 99 is "100%".
        frsblist = new ArrayList<>();
        for (int i = 1; i < 101; i++) {
            frsblist.add(i + "%");
        }
        recoveryfun.setData(rflist);
        recoveryfun.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                recoveryfunint = position;
            }
        });
        tfsp.setData(tflist);
        tfsp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                tfspint = position;
            }
        });
        btsp.setData(btlist);
        btsp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                btspint = position;
            }
        });
        frsp.setData(frsblist);
        frsp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

                frspint = position;
            }
        });
        sbhsp.setData(frsblist);
        sbhsp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

                sbhspint = position;
            }
        });
        // Preselects damage and recovery method from the server record; with an empty record both
        // lookups pass null.
        btsp.setSelectionbyString(object1.getString("damage"));
        recoveryfun.setSelectionbyString(object1.getString("recyWay"));
        Log.d("wqerqwer", object1 + "");
        try {
            // Everything in this block needs a server record; a missing "ok" or "imgPath" extra,
            // or an unparsable date, is caught below and leaves the screen in editable defaults.
            if (!getIntent().getStringExtra("recyclelist").equals("[]")) {
                // Modes "1" and "2" hide every input and the submit buttons and copy the stored
                // values into the plain text views.
                if (getIntent().getStringExtra("ok").equals("1") || getIntent().getStringExtra("ok").equals("2")) {

                    sublocal.setVisibility(View.GONE);
                    subnet.setVisibility(View.GONE);
                    recoveryfun.setVisibility(View.GONE);
                    tfsp.setVisibility(View.GONE);
                    btsp.setVisibility(View.GONE);
                    tstv.setVisibility(View.GONE);
                    recoveryremark.setVisibility(View.GONE);
                    frsp.setVisibility(View.GONE);
                    sbhsp.setVisibility(View.GONE);
                    // Parsing and formatting again keeps only the day part; parse reads the
                    // leading "yyyy-MM-dd" text and ignores anything after it.
                    recoverytimetv.setText(dateFormat.format(dateFormat.parse(object1.get("recycleDate") + "")));
                    recoveryremarktv.setVisibility(View.VISIBLE);
                    recoveryremarktv.setText(object1.get("remark") + "");
                    // An empty remark shows a fixed placeholder text instead of a blank line.
                    if (object1.get("remark").equals("")){
                        recoveryremarktv.setText("暂无内容");
                    }
                    tfsptv.setText(object1.getString("recycleCamera"));
                    btsptv.setText(object1.getString("damage"));
                    recfuntv.setText(object1.getString("recyWay"));
                    frsptv.setText(object1.getString("remainingMemory"));
                    sbhsptv.setText(object1.getString("remainingBattery"));
                    rcnametv.setText(object1.getString("useName"));
                    // Mode "2" also shows the review opinion passed in the intent.
                    if (getIntent().getStringExtra("ok").equals("2")){
                        examine.setVisibility(View.VISIBLE);
                        examinetv.setText(getIntent().getStringExtra("opinion"));
                    }

                } else if(getIntent().getStringExtra("ok").equals("3")){
                    // Mode "3" stays editable but shows the review opinion and preselects the
                    // stored spinner values.
                    examine.setVisibility(View.VISIBLE);
                    // Ticks every second on the timer thread; the UI update is posted to the main
                    // thread because views can't be touched from the timer.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            nowDate = nowDate + 1000;
                            final String date = dateFormat.format(nowDate);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recoverytimetv.setText(date);
                                }
                            });
                        }
                    }, 0, 1000);
                    // Preselected values here match by the stored text, for example "35%" selects
                    // position 34 of frsblist.
                    examinetv.setText(getIntent().getStringExtra("opinion"));
                    Log.d("qwerqwer",object1.getString("damage") +
                            "|||"+object1.getString("remainingMemory")+"|||"+object1.getString("remainingMemory")+
                            "|||"+object1.getString("recyWay"));
                    btsp.setSelectionbyString(object1.getString("damage"));
                    frsp.setSelectionbyString(object1.getString("remainingMemory"));
                    sbhsp.setSelectionbyString(object1.getString("remainingBattery"));
                    recoveryfun.setSelectionbyString(object1.getString("recyWay"));
                }else{
                    // Editable mode for any other "ok" value: only the live date is set up here.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            nowDate = nowDate + 1000;
                            final String date = dateFormat.format(nowDate);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recoverytimetv.setText(date);
                                }
                            });
                        }
                    }, 0, 1000);

                }
                // Runs in every mode that has a server record, so an editable form starts with the
                // stored remark.
                recoveryremark.setText(object1.get("remark") + "");
                // Multiple paths are joined with ";"; each part gets the image server prefix, so
                // "a.png;b.mp4" yields two full URLs.
                String[] sp = (getIntent().getStringExtra("imgPath") + "").split(";");
                for (int i = 0; i < sp.length; i++) {
                    imgPics.add(getResources().getString(R.string.web_head_image_server_url) + sp[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a network the worker name is replaced by a notice, and that text is what a later
        // local save stores as the worker.
        if (!NetworkUtils.isNetworkConnected(RecoveryMainActivity.this)) {

            rcnametv.setText("无网络无法获取回收人员");
        }


        mTitleTV.setText("回收描述上传");
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        mBgIV.setVisibility(View.GONE);


        // This check runs outside the try above, so the "ok" extra is required here.
        if (!getIntent().getStringExtra("ok").equals("1")&&!getIntent().getStringExtra("ok").equals("2")){
            // Server media come first, then the placeholder, so the grid shows the existing images
            // followed by the add tile.
            if ( imgPics.size() > 0) {
                mPhotoList.clear();
                for (int i = 0; i < imgPics.size(); i++) {
                    mPhotoList.add(imgPics.get(i));
                }
                mPhotoList.add("addPic");
                mAdapter = new EventAdapter(this, mPhotoList);
            } else {
                mPhotoList.add("addPic");
                mAdapter = new EventAdapter(this, mPhotoList);
            }
            rv_image.setAdapter(mAdapter);
            // Four columns; the manager is attached after the click listener is set.
            GridLayoutManager manager = new GridLayoutManager(this, 4);
            mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int position) {

                    // The placeholder tile opens the picker, and any other tile opens a preview in
                    // which the item can be deleted.
                    if (mPhotoList.get(position).equals("addPic")) {
                        Intent intent = new Intent(RecoveryMainActivity.this, SelectPhotoActivity.class);
                        // photoNumber excludes the placeholder; this assumes the placeholder is
                        // present, which holds whenever the tile is visible.
                        intent.putExtra("photoNumber", mPhotoList.size() - 1).putExtra("maxPhoto", 8);
                        startActivityForResult(intent, 100);
                    } else {
                        // The preview reports a deletion back with result code 103, which is
                        // handled in onActivityResult.
                        Intent intent = new Intent(RecoveryMainActivity.this, PreviewActivity.class);
                        intent.putExtra("url", mPhotoList.get(position).toString()).putExtra("isDelete", 1);
                        startActivityForResult(intent, 103);
                    }

                }
            });
            rv_image.setLayoutManager(manager);

        }else {
            // Read-only mode shows the server media in a horizontal strip with no add tile.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ImageAdapter adapter = new ImageAdapter(getBaseContext(), imgPics);
            Log.e("1111111111", imgPics.toString());
            adapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int position) {
                    // Videos open in the preview with deletion disabled; other media open in the
                    // image detail screen.
                    if (imgPics.getString(position).contains(".mp4")){
                        Intent intent = new Intent(getBaseContext(), PreviewActivity.class);
                        intent.putExtra("url", imgPics.getString(position));
                        intent.putExtra("isDelete", 0);
                        startActivityForResult(intent, 103);
                    }else {
                        Intent intent = new Intent(getBaseContext(), ImageDetailActivity.class);
                        intent.putExtra("url", imgPics.getString(position));
                        startActivity(intent);
                    }
                }
            });
            rv_image.setLayoutManager(linearLayoutManager);
            rv_image.setAdapter(adapter);
        }

        try {
            // A local draft for this camera overrides the server values set above. Its spinner
            // fields hold the stored text values and are selected by that text.
            if (DataSupport.where("cameraId=?", getIntent().getStringExtra("id")).find(Recovery.class).size() > 0) {
                List<Recovery> rl = DataSupport.where("cameraId=?", getIntent().getStringExtra("id")).find(Recovery.class);
                recovery = rl.get(0);
                recoveryfun.setSelectionbyString(recovery.getRecfun());
                tfsp.setSelectionbyString(recovery.getRecycleCamera());
                btsp.setSelectionbyString(recovery.getDamage());
                frsp.setSelectionbyString(recovery.getRemainingMemory());
                sbhsp.setSelectionbyString(recovery.getRemainingBattery());
                recoveryremark.setText(recovery.getRemarke());
                initimg();

            } else if (DataSupport.where("cameraId=?", getIntent().getStringExtra("id")).find(Recovery.class).size() < 0 && !getIntent().getStringExtra("recyclelist").equals("[]")) {

                String data1 = getIntent().getStringExtra("recyclelist");
                JSONObject object1 = JSON.parseObject(data1);
                recoveryfun.setData(rflist);
                recoveryfun.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        recoveryfunint = position;
                    }
                });
                tfsp.setData(tflist);
                tfsp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        tfspint = position;
                    }
                });
                btsp.setData(btlist);
                btsp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        btspint = position;
                    }
                });
                frsp.setData(frsblist);
                frsp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {

                        frspint = position;
                    }
                });
                sbhsp.setData(frsblist);
                sbhsp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {

                        sbhspint = position;
                    }
                });

                for (int i = 0; i < rflist.size(); i++) {
                    if ((object1.get("recyWay") + "").equals(rflist.get(i))) {
                        recoveryfun.setSelection(i);
                    }
                }
                for (int i = 0; i < tflist.size(); i++) {
                    if ((object1.get("recycleCamera") + "").equals(tflist.get(i))) {

                        tfsp.setSelection(i);
                    }
                }

                for (int i = 0; i < btlist.size(); i++) {
                    if ((object1.get("damage") + "").equals(btlist.get(i))) {
                        btsp.setSelection(i);
                    }
                }
                for (int i = 0; i < frsblist.size(); i++) {
                    if ((object1.get("remainingMemory") + "").equals(frsblist.get(i))) {
                        frsp.setSelection(i);
                    }
                }

                for (int i = 0; i < frsblist.size(); i++) {
                    if ((object1.get("remainingBattery") + "").equals(frsblist.get(i))) {
                        sbhsp.setSelection(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Completion dialog shown after a local save or after the network submit and upload finish.
     */
    private void dialog(){
        final View logOutView = this.getLayoutInflater().inflate(R.layout.infrared_choice_window, null);
        final Dialog logOutWindow = ViewUtils.getDialog(RecoveryMainActivity.this, logOutView, false);
        logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
        TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
        TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
        TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
        warringMessageTV.setText("回收完成");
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
        // Confirming tells the task screen through its static handler (message 200), then closes
        // the task screen and this one.
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
                TaskcontentActivity.MyHandler.sendEmptyMessage(200);
                TaskcontentActivity.instance.finish();
                finish();
            }
        });
        logOutWindow.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart by resultCode, not requestCode, so the picker and preview must
        // return these exact codes.
        super.onActivityResult(requestCode, resultCode, data);
        String photo_url;
        switch (resultCode) {
            case 101:
            case 102:
                // 方式一：照片
                photo_url = data.getStringExtra("path");
                mPhotoList.remove("addPic");
                mPhotoList.add(photo_url);
                // At 8 entries no placeholder is added, which hides the add tile; for example 7
                // media become 8 media with no tile.
                if (mPhotoList.size() < 8) {
                    mPhotoList.add("addPic");
                }
                // Counts the added item so the upload count stays right when the list is full.
                number++;
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged(); // 刷新数据
                break;
            case 103:
                // The preview returns the path of the item the user deleted.
                photo_url = data.getStringExtra("path");
                // Every entry equal to the path is removed, and number goes down by the number
                // of entries removed.
                int removed = 0;
                for (int i = mPhotoList.size() - 1; i >= 0; i--) {
                    if (photo_url.equals(mPhotoList.get(i))) {
                        mPhotoList.remove(i);
                        removed++;
                        if (!url.contains("http") && url.contains("https")) {
                        }

                    }
                }
                number -= removed;
                // Removing and re-adding keeps the placeholder last and brings it back once the
                // list drops below 8.
                mPhotoList.remove("addPic");
                if (mPhotoList.size() < 8) {
                    mPhotoList.add("addPic");
                }
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged();

                break;
            case 200:
                // The picker returns its choice as one string, either a single path or several
                // joined by commas.
                photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                if (photo_url != null & photo_url.contains(",")) {
                    // A list string such as "[a, b]" splits into "[a" and " b]", and the clean-up
                    // below turns these into "a" and "b".
                    String[] imgs = photo_url.split(",");
                    // Every part counts as one added item, even if the cap stops the placeholder
                    // from coming back.
                    number = number + imgs.length;
                    for (int i = 0; i < imgs.length; i++) {
                        String img_path = imgs[i];
                        // Stray spaces are removed, including those after a slash, so the path
                        // matches the file on disk.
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
                    // Single result: only the list brackets are removed.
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
     * Copies the current form into the recovery draft; the spinners give their text values, so the
     * draft can later restore them by text.
     */
    public void setText() {
        recovery.setCameraId(getIntent().getStringExtra("id"));//摄像头id
        recovery.setRecycleDate(recoverytimetv.getText() + "");//回收日期
        recovery.setRemarke(recoveryremark.getText() + "");//备注
        // The placeholder is stored with the media and is filtered out again when initimg restores
        // them.
        recovery.setImg(mPhotoList.toJSONString());//图片
        recovery.setRecfun(recoveryfun.getvalue());//回收方式
        recovery.setRecycleCamera(tfsp.getvalue());//是否有回收摄像头
        recovery.setDamage(btsp.getvalue());//回收损坏度
        recovery.setRemainingMemory(frsp.getvalue());//剩余存储
        recovery.setRemainingBattery(sbhsp.getvalue());//剩余电量
        recovery.setRecycleUser(rcnametv.getText() + "");//回收人员
    }

    /**
     * Restores media saved by setText into the editable grid. It needs mAdapter, which only exists
     * when "ok" is neither "1" nor "2". Entries already in the grid, such as the record's server
     * images, are not added again.
     */
    public void initimg() {//初始化图片
        if (!"".equals(recovery.getImg()) || recovery.getImg() != null) {

            // Each stored entry other than the placeholder and not already in the grid is added
            // and counted in number, so reopening a draft yields the same count.
            JSONArray media = JSON.parseArray(recovery.getImg());
            for (int i = 0; i < media.size(); i++) {
                if (!media.getString(i).equals("addPic") && !mPhotoList.contains(media.getString(i))) {
                    mPhotoList.remove("addPic");
                    mPhotoList.add(media.getString(i));
                    if (mPhotoList.size() < 8) {
                        mPhotoList.add("addPic");
                    }
                    number++;
                }
                // The adapter refreshes once per stored entry, not once after the loop.
                mAdapter.setList(mPhotoList);
                mAdapter.notifyDataSetChanged(); // 刷新数据
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Each button has its own branch; the ids are compared by value.
        switch (v.getId()) {
            case R.id.subnet:// 上传
                // Issave blocks repeated taps; it goes back to false when there are no photos, no
                // network or the server sends what -1.
                if(!Issave){
                    Issave =true;
                    if (NetworkUtils.isNetworkConnected(RecoveryMainActivity.this)) {
                        // A list of one entry holds only the placeholder, so at least one photo or
                        // video is required.
                        if (mPhotoList.size() < 2) {
                            Toast.makeText(RecoveryMainActivity.this, "请上传回收照片", Toast.LENGTH_LONG).show();
                            Issave = false;
                        } else {
                            JSONArray array1 = new JSONArray();
                            // Builds the one-element JSON array expected by sendRecovery, with the
                            // id key set only when a server record exists.
                            JSONObject object1 = new JSONObject();
                            object1.put("cameraId", getIntent().getStringExtra("id"));
                            object1.put("reDate", recoverytimetv.getText() + "");
                            // The user id is read from the "user_info" preferences and is empty if
                            // it has not been stored.
                            object1.put("recycleUserId", preferences.getString("user_id", ""));
                            object1.put("recycleCamera", tfsp.getvalue());
                            object1.put("recyWay", recoveryfun.getvalue());
                            object1.put("damage", btsp.getvalue());
                            object1.put("remainingMemory",  frsp.getvalue());
                            object1.put("remainingBattery", sbhsp.getvalue());
                            object1.put("remark", recoveryremark.getText() + "");
                            // Without a server record the id is sent as null so a new record is
                            // made; otherwise the existing record id is sent.
                            if (getIntent().getStringExtra("recyclelist").equals("[]")) {
                                object1.put("id", null);
                            } else {
                                try {
                                    object1.put("id", JSON.parseObject(getIntent().getStringExtra("recyclelist")).get("id"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            array1.add(object1);

                            // pics collects the new local uploads and saveImg the server media
                            // kept in the list; both are ";"-joined.
                            String pics ="";
                            mPhotoData.clear(); // names of an earlier, refused submit would shift the upload names
                            String saveImg="";
                            if (mPhotoList.size() > 1) {
                                int countSize;
                                // A list of 8 entries can mean two things: 7 media plus the
                                // "addPic" placeholder, or 8 media with no placeholder, because
                                // the placeholder is only re-added while the list has fewer than 8
                                // entries. number plus the server images copied into the list
                                // equal to 7 picks the first case. For example, 6 items
                                // plus the placeholder (7 entries) becomes 7 items plus the
                                // placeholder (8) after one more add. Another add gives 8 items
                                // and no placeholder.
                                if (mPhotoList.size() == 8 && number + imgPics.size() == 7) {
                                    countSize = 7;
                                } else if (mPhotoList.size() < 8) {
                                    countSize = mPhotoList.size() - 1;
                                } else {
                                    countSize = mPhotoList.size();
                                }
                                for (int i = 0; i < countSize; i++) {
                                    String imagUrl =mPhotoList.get(i).toString();
                                    // Entries without "http" are local files that must be
                                    // uploaded; URLs are server media that were already uploaded.
                                    if (!imagUrl.contains("http") && !imagUrl.contains("https")) {
                                        if (imagUrl.contains(".mp4")) {
                                            // A video keeps its own file name under remotePath,
                                            // and its mPhotoData slot gets an empty string so
                                            // indexes stay aligned.
                                            File file = new File(mPhotoList.get(i).toString());
                                            if (pics.equals("")){
                                                pics=pics+remotePath + file.getName();
                                            }else {
                                                pics=pics+";"+remotePath + file.getName();
                                            }
                                            mPhotoData.add("");
                                        } else {
                                            // Each local image gets a random 50-character name
                                            // under remotePath; the same name goes into pics and
                                            // mPhotoData, so the record and the later upload of
                                            // this index use one name.
                                            String newImage = remotePath + DBUtils.createRandomCharData(50) + ".png";
                                            if (pics.equals("")){
                                                pics=newImage;
                                            }else {
                                                pics=pics+";"+newImage;
                                            }
                                            mPhotoData.add(newImage);
                                        }
                                    }else {
                                        // A server entry still takes a slot in mPhotoData, filled
                                        // with the last segment of the web service URL, so later
                                        // indexes line up; upLoadVideo skips such entries.
                                        String imagURl =url;
                                        int a = imagURl.lastIndexOf("/");
                                        imagURl = imagURl.substring(a + 1);
                                        mPhotoData.add(imagURl);
                                        // Dropping the image server prefix sends server media back
                                        // as relative paths, the form in which "imgPath" supplies
                                        // them.
                                        String urls = imagUrl.replace(getResources().getString(R.string.web_head_image_server_url), "/");
                                        if (saveImg.equals("")){
                                            saveImg=urls;
                                        }else {
                                            saveImg=saveImg+";"+urls;
                                        }
                                    }
                                }
                            }

                            // Local uploads come first, then kept server media; with only one kind
                            // present no ";" is added.
                            if (!pics.equals("")){
                                if (!saveImg.equals("")){
                                    pics=pics+";"+saveImg;
                                }
                            }else {
                                if (!saveImg.equals("")) {
                                    pics=saveImg;
                                }
                            }

                            // The result comes back on MyHandler: what 1 on success or what -1
                            // with a message.
                            NetworkUtils.sendRecovery(array1.toString(), pics, url, MyHandler);
                        }
                    } else {
                        Toast.makeText(RecoveryMainActivity.this, "当前无网络请本地提交", Toast.LENGTH_LONG).show();
                        Issave = false;
                    }
                }

                break;
            case R.id.sublocal:
                // Any existing draft for this camera is deleted first, so at most one draft per
                // camera remains.
                if (DataSupport.where("cameraId=?", getIntent().getStringExtra("id")).find(Recovery.class).size() > 0) {
                    // A new Recovery object is built from the form, so values from the earlier
                    // draft are not carried over.
                    DataSupport.deleteAll(Recovery.class, "cameraId=?", getIntent().getStringExtra("id"));
                    recovery = new Recovery();
                    setText();
                    recovery.save();
                    try {
                        if (recovery.save()) {
                            dialog();
                        } else {
                            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // First save for this camera: the same steps run without the delete.
                    recovery = new Recovery();
                    setText();
                    recovery.save();
                    try {
                        if (recovery.save()) {
                            dialog();
                        } else {
                            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Runs on its own thread and reports through MyHandler. It sends what 11 with arg1 as the
     * files uploaded and arg2 as the local files tried, or -2 if any exception ends the loop,
     * including a non-numeric port. Entries containing "http" are skipped, and countSize follows
     * the same rule as in onClick.
     */
    private void upLoadVideo() {
        // SFTP work runs off the main thread; the result goes back to MyHandler, which shows the
        // toast and the dialog on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // successNum counts finished uploads and tried counts local entries sent, so the
                // handler can compare them.
                int successNum = 0;
                int tried = 0;
                int countSize;
                if (mPhotoList.size() == 8 && number + imgPics.size() == 7) {
                    countSize = 7;
                } else if (mPhotoList.size() < 8) {
                    countSize = mPhotoList.size() - 1;
                } else {
                    countSize = mPhotoList.size();
                }
                try {
                    for (int i = 0; i < countSize; i++) {
                        String url = mPhotoList.getString(i);
                        if (!url.contains("http") && !url.contains("https")) {
                            tried++;
                            // mPhotoData must come from the latest network submit; index i there
                            // names the remote file for entry i here.
                            boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mPhotoList.getString(i),mPhotoData.getString(i));
                            if (isUploadSuccess) {
                                successNum++;
                            }
                        }

                    }
                    // Sent only if the handler still exists, so no message reaches a destroyed
                    // screen.
                    Message msg = new Message();
                    msg.what = 11;
                    msg.arg1 = successNum;
                    msg.arg2 = tried;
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
        // Only the back key is handled here; returning true consumes it and stops the default
        // finish.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            String whetherEnd =getIntent().getStringExtra("ok");
            // Read-only modes have nothing to lose and close at once.
            if (whetherEnd.equals("1")||whetherEnd.equals("2")){
                finish();
            }else {
                // Editable modes ask first, because leaving drops the unsaved form.
                final View logOutView = this.getLayoutInflater().inflate(R.layout.alert_dialog, null);
                final Dialog dialogWindow = ViewUtils.getDialog(RecoveryMainActivity.this, logOutView, false);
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
                        finish();
                    }
                });
                dialogWindow.show();
            }

            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Stops the date ticker so it does not keep posting to a closed screen.
        if (timer != null) {
            timer.cancel();
        }
        // Pending messages are dropped, and the static handler is cleared only if no newer screen
        // has replaced it.
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
            if (MyHandler == ownHandler) {
                MyHandler = null;
            }
        }
        super.onDestroy();
    }


    /**
     * Handles the replies from sendRecovery and upLoadVideo on the main thread.
     */
    class MyHandler extends Handler {
        public MyHandler() {
        }



        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 is a saved record, 11 the upload count, -2 an upload exception and -1 a
            // server refusal with its message in obj.
            switch (msg.what) {
                case 1:
                    // On success the local draft for this camera is dropped first. Local media are
                    // then sent by SFTP on a background thread, and the dialog follows that upload.
                    // The record is already saved, so a failed upload (what 11 short of its count,
                    // or -2) is shown before the dialog.
                    DataSupport.deleteAll(Recovery.class, "cameraId=?", getIntent().getStringExtra("id"));
                    if (mPhotoList.size() > 1) {//上传图片
                        upLoadVideo();
                    } else {
                        dialog();
                    }
                    break;
                case 11:
                    // Any file that did not upload triggers a failure toast, but the dialog still
                    // appears because the record is saved.
                    if (msg.arg1 != msg.arg2) {
                        Toast.makeText(RecoveryMainActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                    dialog();
                    break;
                case -2:
                    Toast.makeText(RecoveryMainActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    dialog();
                    break;
                case -1:
                    // A refused submit shows the server text and unlocks the submit button for
                    // another try.
                    Toast.makeText(RecoveryMainActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    Issave = false;
                    break;

            }
        }
    }
}
