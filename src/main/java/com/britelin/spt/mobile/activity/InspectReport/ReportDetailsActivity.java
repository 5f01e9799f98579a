/*
 * Shows one patrol report passed in as JSON in the "historyList" extra, lets the user edit its
 * summary, main points and conclusion, and attach up to eight photos in a four-column grid. Photo
 * picks and deletions come back through onActivityResult, which keeps mPhotoList (paths plus an
 * "addPic" tile) and the counter number in step. Pressing post either saves the text at once or
 * first sends every photo over SFTP on a worker thread. Results return as messages to the static
 * MyHandler: 11 when the upload ends, -2 when it throws, 1 on save and -1 with an error text. The
 * upload flag blocks a second post while photos are sending, and the saved flag blocks one after a
 * save.
 */
package com.britelin.spt.mobile.activity.InspectReport;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.util.ArrayList;

public class ReportDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView rdptperson, rdname, rdtime, rdanother, rdalltime, rdallmileage;
    private EditText rdsummary, rdpivot, rdverdict;
    private RecyclerView rd_image;
    private Button rdpost;
    /**
     * Grid contents in display order: photo paths, then the "addPic" tile while there are fewer
     * than eight entries, so the tile is always last when present.
     */
    private JSONArray mPhotoList = new JSONArray();
    private EventAdapter mAdapter;
    private JSONArray imgPics = new JSONArray();
    private JSONObject j;
    /**
     * Static so the upload thread and NetworkUtils can post results; it is nulled in onDestroy,
     * and every sender checks for null first.
     */
    public static Handler MyHandler;
    /**
     * Photos added through results minus those deleted; post uploads only when this is above zero.
     */
    private int number = 0;
    private JSONArray array;
    /**
     * Remote file names, one per photo and in the same order as mPhotoList, so index i names the
     * photo at index i.
     */
    private JSONArray mPhotoData = new JSONArray();
    private String host;
    private String port;
    private String ftpName;
    private String psw;
    private String remotePath;
    public static Activity instance = null;
    /**
     * Becomes true once the server confirms the save (message 1); after that the post button does
     * nothing.
     */
    Boolean Issave = false;
    /**
     * True from the start of a photo upload until message 11 or -2 arrives, so a second tap cannot
     * start a parallel upload.
     */
    private boolean uploading = false;
    private String mToken;
    private String url;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_report_details, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        instance = this;
        mTitleTV.setText("巡护报告详情");
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBgIV.setVisibility(View.GONE);
        // SFTP host, port and credentials are read once here and used by the upload thread; port
        // is parsed to an int only at upload time.
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = "/imageCamera/";
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mToken = sp.getString("token", "");
        url = getResources().getString(R.string.web_server_url);
        // initView must run before initphoto because initphoto sets the adapter on rd_image, which
        // initView looks up.
        initView();
        initphoto();
        // Created last, so results can only arrive after the views and the report object j exist.
        MyHandler = new MyHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the statics, so they are cleared only when
        // they still point at this activity.
        if (instance == this) {
            instance = null;
            MyHandler = null;
        }
    }

    /**
     * Confirms a successful save; close and cancel only dismiss it, while OK also closes the
     * screen.
     */
    private void dialog() {
        View logOutView = getLayoutInflater().inflate(R.layout.infrared_choice_window, null);
        final Dialog logOutWindow = ViewUtils.getDialog(ReportDetailsActivity.this, logOutView, false);
        logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
        TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
        TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
        TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
        warringMessageTV.setText( "编辑成功" );

        deleteCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOutWindow.dismiss();
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOutWindow.dismiss();
            }
        });
        // instance is normally this activity, so the extra finish call is harmless; both leave the
        // saved report.
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOutWindow.dismiss();
                if (ReportDetailsActivity.instance != null) {
                    ReportDetailsActivity.instance.finish();
                }
                finish();
            }
        });
        logOutWindow.show();
    }
    private void initView() {
        rdptperson = findViewById(R.id.rdptperson);
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        rdptperson.setText(sp.getString("name", ""));
        rdname = findViewById(R.id.rdname);
        // j holds the report; its "id" is sent with every save, so this parse must succeed before
        // any post.
        j = JSONObject.parseObject(getIntent().getStringExtra("historyList"));
        rdname.setText(j.getString("reportname"));
        rdtime = findViewById(R.id.rdtime);
        rdtime.setText(j.getString("updateDate"));
        rdanother = findViewById(R.id.rdanother);
        rdanother.setText(j.getString("others"));
        rdalltime = findViewById(R.id.rdalltime);
        // Hours and distance come as plain numbers and get their unit appended here, e.g. 3.5
        // shows as "3.5h".
        rdalltime.setText(j.getString("hours") + "h");
        rdallmileage = findViewById(R.id.rdallmileage);
        rdallmileage.setText(j.getString("distance") + "km");
        rdsummary = findViewById(R.id.rdsummary);
        rdsummary.setText(j.getString("summary"));
        rdpivot = findViewById(R.id.rdpivot);
        rdpivot.setText(j.getString("mainPoints"));
        rdverdict = findViewById(R.id.rdverdict);
        rdverdict.setText(j.getString("conclusion"));
        rd_image = findViewById(R.id.rd_image);
        rdpost = findViewById(R.id.rdpost);
        rdpost.setOnClickListener(this);
    }

    private void initphoto() {
        // With one or no existing image the list starts as just the placeholder tile, so the grid
        // first shows a single add button.
        if (imgPics.size() > 1){
            mPhotoList.clear();
            for (int i = 0; i < imgPics.size(); i++){
                mPhotoList.add(imgPics.get(i));
            }
            mPhotoList.add("addPic");
            mAdapter = new EventAdapter(this, mPhotoList);
        } else {
            mPhotoList.add("addPic");
            mAdapter = new EventAdapter(this, mPhotoList);
        }
        rd_image.setAdapter(mAdapter);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View v, int position) {
                // The placeholder opens the picker; any other tile is a real photo and opens its
                // preview.
                if (mPhotoList.get(position).equals("addPic")) {
                    Intent intent = new Intent(ReportDetailsActivity.this, SelectPhotoActivity.class);
                    // photoNumber is size - 1 because the placeholder is the last entry; with 3
                    // photos and the tile the picker is told 3 of 8 are used.
                    intent.putExtra("photoNumber", mPhotoList.size() - 1).putExtra("maxPhoto", 8);
                    startActivityForResult(intent, 100);
                }else {
                    Intent intent = new Intent(ReportDetailsActivity.this, PreviewActivity.class);
                    // isDelete lets the preview return the path with result code 103, which
                    // onActivityResult uses to drop that photo.
                    intent.putExtra("url", mPhotoList.get(position).toString()).putExtra("isDelete",1);
                    startActivityForResult(intent, 103);
                }
            }
        });
        rd_image.setLayoutManager(manager);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rdpost:
                Log.d("qwerqwerqwerqwerqwerwq",j.getString("id")+rdsummary.getText()+rdpivot.getText()+rdverdict.getText());
                // Both flags must be clear: a saved report or an upload in progress ignores the
                // tap.
                if(!Issave && !uploading) {
                    if (NetworkUtils.isNetworkConnected(this)) {
                        // With no added photos the report is saved directly with an empty photo
                        // list.
                        if (number > 0) {
                            // Each photo gets a new name for the SFTP store; once they are sent
                            // (11) the report is saved with those names.
                            mPhotoData.clear();
                            // Skipping the tile keeps mPhotoData aligned with the photo entries,
                            // e.g. [a, b, addPic] gives two names at indexes 0 and 1.
                            for (Object photo : mPhotoList) {
                                if (!"addPic".equals(photo)) mPhotoData.add(DBUtils.createRandomCharData(50) + ".png");
                            }
                            uploading = true;
                            upLoadVideo();
                        } else
                            NetworkUtils.savePatrolReport(j.getString("id"), rdsummary.getText() + "", rdpivot.getText() + "", rdverdict.getText() + "", "", url, MyHandler,mToken);
                    } else Toast.makeText(this, "当前无网络", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void upLoadVideo() {
        // The list is copied and number captured so later edits on the UI thread cannot change
        // what this thread reads.
        final JSONArray photos = new JSONArray(new ArrayList<Object>(mPhotoList));
        final int photoNumber = number;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // count tallies successful transfers. size is how many leading entries are photos.
                // Example: 3 photos plus the tile is 4 entries, under 8, so size = 3. Example: 8
                // entries with number 7 means 7 photos plus the tile, so size = 7. Example: 8
                // entries that are all photos gives size = 8.
                int count = 0;
                int size = 0;
                // the list ends with the "addPic" placeholder unless it is full
                if (photos.size() == 8 && photoNumber == 7) {
                    size = 7;
                } else if (photos.size() < 8) {
                    size = photos.size() - 1;
                } else {
                    size = photos.size();
                }
                try {
                    for (int i = 0; i < size; i++) {
                        photos.getString(i);
                        // Each local path goes to remotePath under the pre-made name at the same
                        // index; a false return only leaves count lower.
                        boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port),
                                ftpName, psw, remotePath, photos.getString(i), mPhotoData.getString(i));
                        if (isUploadSuccess) {
                            count++;
                        }
                    }
                    // arg1 carries successes and arg2 attempts, so the handler can tell whether
                    // every photo arrived.
                    Message msg = new Message();
                    msg.what = 11;
                    msg.arg1 = count;
                    msg.arg2 = size;
                    if (MyHandler != null) {
                        MyHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // A non-numeric port or any exception from the transfer ends up here and is
                    // reported as -2 without saving.
                    if (MyHandler != null) {
                        MyHandler.sendEmptyMessage(-2);
                    }
                }
            }
        }).start();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code the child screen set, not on the request code: 101 and 102
        // return one path, 103 a deleted path, 200 one or more paths.
        switch (resultCode) {
            case 101:
            case 102:
                String photo_url = data.getStringExtra("path");
                // Removing the tile before appending keeps it last. Example: 7 photos plus the
                // tile becomes 8 photos and no tile, so the grid is full.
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
                String photo_url1 = data.getStringExtra("path");
                // Removes the matching path; the tile is then removed and re-added so it stays
                // last and reappears once below eight entries.
                for (int i = 0; i < mPhotoList.size(); i++) {
                    if (photo_url1.equals(mPhotoList.get(i))) {
                        mPhotoList.remove(photo_url1);
                    }
                }
                // Keeps the counter in step with the removed photo, so deleting the only added
                // photo sends post back to the direct-save path.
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
                // A comma means several paths, possibly in bracketed list form. Example:
                // "[/a/x.png, /a/y.png]" splits into "[/a/x.png" and " /a/y.png"; stripping spaces
                // and brackets gives "/a/x.png" and "/a/y.png".
                if (photo != null & photo.contains(",")) {
                    String[] imgs = photo.split(",");
                    // Every path returned raises the counter, even those appended after the tile
                    // was dropped.
                    number = number + imgs.length;
                    for (int i = 0; i < imgs.length; i++) {
                        String imgPath = imgs[i];
                        if (imgPath.contains("/ /")) {
                            String replaced = imgPath.replace("/ /", "/");
                            imgPath = replaced;
                        }
                        if (imgPath.contains(" ")) {
                            String replaced = imgPath.replace(" ", "");
                            imgPath = replaced;
                        }
                        if (imgPath.contains("/ ")) {
                            String replaced = imgPath.replace("/ ", "");
                            imgPath = replaced;
                        }
                        if (imgPath.contains("[")) {
                            String replaced = imgPath.replace("[", "");
                            imgPath = replaced;
                        }
                        if (imgPath.contains("]")) {
                            String replaced = imgPath.replace("]", "");
                            imgPath = replaced;
                        }
                        // The same tile handling runs per path, so the tile stays last after each
                        // one.
                        mPhotoList.remove("addPic");
                        mPhotoList.add(imgPath);
                        if (mPhotoList.size() < 8) {
                            mPhotoList.add("addPic");
                        }
                    }
                } else {
                    // A single path may still carry list brackets, e.g. "[/a/x.png]" becomes
                    // "/a/x.png".
                    String photo_url2 = data.getStringExtra("photo");
                    number++;
                    if (photo_url2.contains("[")) {
                        String replaced = photo_url2.replace("[", "");
                        photo_url2 = replaced;
                    }
                    if (photo_url2.contains("]")) {
                        String replaced = photo_url2.replace("]", "");
                        photo_url2 = replaced;
                    }
                    mPhotoList.remove("addPic");
                    mPhotoList.add(photo_url2);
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
     * Runs on the main thread, so it can touch views and the flags set by onClick.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Upload finished: the flag is cleared either way, and the report is saved only if
                // count equals size; otherwise a failure toast is shown and nothing is saved.
                case 11:
                    uploading = false;
                    if (msg.arg1 < msg.arg2) {
                        Toast.makeText(ReportDetailsActivity.this, "图片上传失败", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // The saved photo field is the generated names joined by commas, e.g.
                    // "n1.png,n2.png", not the local paths.
                    NetworkUtils.savePatrolReport(j.getString("id"), rdsummary.getText() + "", rdpivot.getText() + "", rdverdict.getText() + "",
                            TextUtils.join(",", mPhotoData), url, MyHandler, mToken);
                    break;
                // Save confirmed: marking it saved before the dialog blocks any further post from
                // this screen.
                case 1:
                    Issave =true;
                    dialog();
                    break;
                // msg.obj carries the error text supplied by the sender.
                case -1:
                    Toast.makeText(ReportDetailsActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                // Clearing uploading lets the user press post again to retry the whole upload with
                // freshly generated names.
                case -2:
                    uploading = false;
                    Toast.makeText(ReportDetailsActivity.this, "图片上传失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
