/*
 * Lets the user pick one map type, each identified by a string code from "1" to "14" kept in
 * `type`. The picked row is shown with green text and a visible image, and setcolor turns the
 * previous row back to black text with its image hidden. On start the code comes from the intent
 * extra "type". A background thread reads the offline map archive's size from the server and posts
 * it as message 2 to MyHandler, which stores it in filesize. Choosing the offline row compares
 * that size with the local zip to decide whether to select it, unzip it, or offer a download or
 * update. DecompressionCompleted posts message 1 to select code "14", and onDestroy passes the
 * final code to GaodeMapFragment's handler as message 9532.
 */
package com.britelin.spt.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelin.spt.mobile.DownLoaderMap.DownLoaderTask;
import com.britelin.spt.mobile.DownLoaderMap.ZipExtractorTask;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.FileSizeUtil;
import com.britelin.spt.mobile.fragment.GaodeMapFragment;
import com.britelin.spt.mobile.utils.ExitApplication;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class MapTypeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Clickable rows, one per map type, each paired with a `_tv` label and an `_img` marker below.
     * The gaoqing row has no label or marker fields, so its views are looked up by id whenever
     * they are needed.
     */
    private RelativeLayout dzdt;
    private RelativeLayout yxdt;
    private RelativeLayout googlewxt;
    private RelativeLayout googlewxhht;
    private RelativeLayout googledxt;
    private RelativeLayout bddt;
    private RelativeLayout bingwxt;
    private RelativeLayout opencycledt;
    private RelativeLayout gaodewxt;
    private RelativeLayout gaodehht;
    private RelativeLayout openmap;
    private RelativeLayout tianditu;
    private RelativeLayout gaoqing;
    /**
     * Row labels: set to green when their row is selected and back to black by setcolor.
     */
    private TextView dzdt_tv;
    private TextView yxdt_tv;
    private TextView googlewxt_tv;
    private TextView googlewxhht_tv;
    private TextView googledxt_tv;
    private TextView bddt_tv;
    private TextView bingwxt_tv;
    private TextView opencycledt_tv;
    private TextView gaodewxt_tv;
    private TextView gaodehht_tv;
    private TextView openmap_tv;
    private TextView tianditu_tv;


    /**
     * Selection markers: made VISIBLE for the selected row and GONE when setcolor deselects it.
     */
    private ImageView dzdt_img;
    private ImageView yxdt_img;
    private ImageView googlewxt_img;
    private ImageView googlewxhht_img;
    private ImageView googledxt_img;
    private ImageView bddt_img;
    private ImageView bingwxt_img;
    private ImageView opencycledt_img;
    private ImageView gaodewxt_img;
    private ImageView gaodehht_img;
    private ImageView openmap_img;
    private ImageView tianditu_img;



    /**
     * Code of the currently selected row, replaced in initFindView by the intent extra. setcolor
     * ignores any code outside "1" to "14", so an unmatched starting value leaves no row to reset.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity is registered with ExitApplication before super.onCreate runs.
        ExitApplication.getInstance().addActivty(this);
        super.onCreate(savedInstanceState);

    }
    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.maptype, null);
    }
    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("选择地图");
        mMenuTwoTV.setVisibility(View.GONE);
        tv_r.setVisibility(View.VISIBLE);
        tv_r.setOnClickListener(this);
        // Must be read before the highlight chain below, which picks the starting row from this
        // code.
        type=getIntent().getStringExtra("type");
        dzdt = (RelativeLayout) findViewById(R.id.dzdt);
        dzdt.setOnClickListener(this);
        yxdt = (RelativeLayout) findViewById(R.id.yxdt);
        yxdt.setOnClickListener(this);
        googlewxt=(RelativeLayout) findViewById(R.id.googlewxr);
        googlewxt.setOnClickListener(this);
        googlewxhht = (RelativeLayout) findViewById(R.id.googlewxhht);
        googlewxhht.setOnClickListener(this);
        googledxt = (RelativeLayout) findViewById(R.id.googledxt);
        googledxt.setOnClickListener(this);
        bddt = (RelativeLayout) findViewById(R.id.bddt);
        bddt.setOnClickListener(this);
        bingwxt = (RelativeLayout) findViewById(R.id.bingwxt);
        bingwxt.setOnClickListener(this);
        opencycledt = (RelativeLayout) findViewById(R.id.opencycledt);
        opencycledt.setOnClickListener(this);
        gaodewxt = (RelativeLayout) findViewById(R.id.gaodewxt);
        gaodewxt.setOnClickListener(this);
        gaodehht = (RelativeLayout) findViewById(R.id.gaodehht);
        gaodehht.setOnClickListener(this);
        openmap = (RelativeLayout) findViewById(R.id.openmap);
        openmap.setOnClickListener(this);
        tianditu = (RelativeLayout) findViewById(R.id.tianditu);
        tianditu.setOnClickListener(this);
        gaoqing=(RelativeLayout) findViewById(R.id.gaoqing);
        gaoqing.setOnClickListener(this);

        dzdt_tv = (TextView) findViewById(R.id.dzdt_tv);
        yxdt_tv = (TextView) findViewById(R.id.yxdt_tv);
        googlewxt_tv = (TextView) findViewById(R.id.googlewxr_tv);
        googlewxhht_tv = (TextView) findViewById(R.id.googlewxhht_tv);
        googledxt_tv = (TextView) findViewById(R.id.googledxt_tv);
        bddt_tv = (TextView) findViewById(R.id.bddt_tv);
        bingwxt_tv = (TextView) findViewById(R.id.bingwxt_tv);
        opencycledt_tv = (TextView) findViewById(R.id.opencycledt_tv);
        gaodewxt_tv = (TextView) findViewById(R.id.gaodewxt_tv);
        gaodehht_tv = (TextView) findViewById(R.id.gaodehht_tv);
        openmap_tv = (TextView) findViewById(R.id.openmap_tv);
        tianditu_tv = (TextView) findViewById(R.id.tianditu_tv);

        dzdt_img=(ImageView)findViewById(R.id.dzdt_img);
        yxdt_img=(ImageView)findViewById(R.id.yxdt_img);
        googlewxt_img=(ImageView)findViewById(R.id.googlewxr_img);
        googlewxhht_img=(ImageView)findViewById(R.id.googlewxhht_img);
        googledxt_img=(ImageView)findViewById(R.id.googledxt_img);
        bddt_img=(ImageView)findViewById(R.id.bddt_img);
        bingwxt_img=(ImageView)findViewById(R.id.bingwxt_img);
        opencycledt_img=(ImageView)findViewById(R.id.opencycledt_img);
        gaodewxt_img=(ImageView)findViewById(R.id.gaodewxt_img);
        gaodehht_img=(ImageView)findViewById(R.id.gaodehht_img);
        openmap_img=(ImageView)findViewById(R.id.openmap_img);
        tianditu_img=(ImageView)findViewById(R.id.tianditu_img) ;
        // Assigned before the size thread starts and before DecompressionCompleted can post to it.
        // Because the field is static, the most recently created activity's handler is the one
        // that receives posts.
        myHandler=new MyHandler();
        // Codes do not follow row order: "1" is the googlewxr row and "2" is dzdt. For example, an
        // extra of "4" highlights the googlewxhht row. Codes 13 and 14 use id lookups because
        // those rows have no fields.
        if (type.equals("1")){
            googlewxt_tv.setTextColor(getResources().getColor(R.color.green));
            googlewxt_img.setVisibility(View.VISIBLE);
        }else if (type.equals("2")){
            dzdt_tv.setTextColor(getResources().getColor(R.color.green));
            dzdt_img.setVisibility(View.VISIBLE);
        }else if(type.equals("3")){
            yxdt_tv.setTextColor(getResources().getColor(R.color.green));
            yxdt_img.setVisibility(View.VISIBLE);
        }else if(type.equals("4")){
            googlewxhht_tv.setTextColor(getResources().getColor(R.color.green));
            googlewxhht_img.setVisibility(View.VISIBLE);
        }else if(type.equals("5")){
            googledxt_tv.setTextColor(getResources().getColor(R.color.green));
            googledxt_img.setVisibility(View.VISIBLE);
        }else if(type.equals("6")){
            bddt_tv.setTextColor(getResources().getColor(R.color.green));
            bddt_img.setVisibility(View.VISIBLE);
        }else if(type.equals("7")){
            bingwxt_tv.setTextColor(getResources().getColor(R.color.green));
            bingwxt_img.setVisibility(View.VISIBLE);
        }else if(type.equals("8")){
            opencycledt_tv.setTextColor(getResources().getColor(R.color.green));
            opencycledt_img.setVisibility(View.VISIBLE);
        }else if(type.equals("9")){
            openmap_tv.setTextColor(getResources().getColor(R.color.green));
            openmap_img.setVisibility(View.VISIBLE);
        }else if(type.equals("10")){
            gaodehht_tv.setTextColor(getResources().getColor(R.color.green));
            gaodehht_img.setVisibility(View.VISIBLE);
        }else if(type.equals("11")){
            gaodewxt_tv.setTextColor(getResources().getColor(R.color.green));
            gaodewxt_img.setVisibility(View.VISIBLE);
        }else if(type.equals("12")){
            tianditu_tv.setTextColor(getResources().getColor(R.color.green));
            tianditu_img.setVisibility(View.VISIBLE);
        }else if(type.equals("13")){
            ((TextView) findViewById(R.id.gaoqing_tv)).setTextColor(getResources().getColor(R.color.green));
            findViewById(R.id.gaoqing_img).setVisibility(View.VISIBLE);
        }else if(type.equals("14")){
            ((TextView) findViewById(R.id.lixian_tv)).setTextColor(getResources().getColor(R.color.green));
            findViewById(R.id.lixian_img).setVisibility(View.VISIBLE);
        }
        // The offline row gets its listener here, separately from the other rows, and is handled
        // by the lixian_map case in onClick.
        findViewById(R.id.lixian_map).setOnClickListener(this);

        // Takes valA from the first entry returned for the "offlineMap" setting. That URL is used
        // both for the size check and for later downloads.
        fileUrl = DefineDBTools.getConfigsByDetailEnName(this, "offlineMap").get(0).getValA();
        // A final local copy, so the thread posts to the handler created in this call even if the
        // static field is later replaced or set to null.
        final MyHandler handler = myHandler;
        // Fetch the size of the offline map archive on the server in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                try {
                    url = new URL(fileUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }
                URLConnection connection = null;
                try {
                    connection = url.openConnection();
                    // getContentLength returns -1 when the server sends no length. The value is
                    // autoboxed into message.obj, and the onClick checks fall back to the local
                    // size whenever filesize is zero or below.
                    int FileLength = connection.getContentLength();
                    Message message=new Message();
                    message.what=2;
                    message.obj=FileLength;
                    // Posted only when opening the connection succeeds. If an IOException occurs,
                    // no message is sent and filesize stays 0.
                    handler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Only HTTP connections have a disconnect call; other URLConnection types are
                    // left as they are.
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                }
            }
        }).start();
    }
    /**
     * Server archive size in bytes. It stays 0 until message 2 arrives, and while it is 0 or
     * below, the local zip is treated as current.
     */
    long filesize=0;
    /**
     * Static so that the static DecompressionCompleted can reach it. It is cleared in onDestroy.
     */
    static MyHandler myHandler;
    /**
     * Created with the no-argument Handler constructor on the UI thread in initFindView, so its
     * messages run on that thread's looper and can touch views.
     */
    class MyHandler extends Handler{
        /**
         * Compares the enclosing activity instance, so an older activity's onDestroy cannot clear
         * a handler that belongs to a newer instance.
         */
        private boolean isOwnedBy(MapTypeActivity activity) {
            return MapTypeActivity.this == activity;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 selects the offline row and resets the previous one, in the same order as
            // onClick. Message 2 stores the size sent by the background thread.
            switch (msg.what){
                case 1:
                    ((TextView) findViewById(R.id.lixian_tv)).setTextColor(getResources().getColor(R.color.green));
                    findViewById(R.id.lixian_img).setVisibility(View.VISIBLE);
                    setcolor(type);
                    type = "14";
                    break;
                case 2:
                    // The object is turned into text and then parsed; for example, an Integer
                    // 1048576 becomes the text "1048576" and then the long 1048576.
                    filesize=Long.valueOf("" + msg.obj);
                    break;
            }
        }
    }
    /**
     * Static entry point that selects the offline row from outside the activity. It does nothing
     * when no handler is registered.
     */
    public static void DecompressionCompleted(){
        if (myHandler != null) {
            myHandler.sendEmptyMessage(1);
        }
    }
    public void showUnzipDialog(){
        // Extracts ROOT_DIR/mapview.zip into ROOT_DIR, with this activity as context.
        ZipExtractorTask task = new ZipExtractorTask(ROOT_DIR+"/mapview.zip", ROOT_DIR, MapTypeActivity.this,true);
        task.execute();
    }
    private boolean checkStorage() {
        // Only MEDIA_MOUNTED counts as usable. In any other state, a dialog is shown whose confirm
        // button finishes the activity, and false is returned at once without waiting for the
        // dialog.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            createRootDir();
            return true;
        } else {
            new AlertDialog.Builder(this).setTitle("提示:")
                    .setMessage("非常抱歉！\n您不能正常使用本软件，可能是以下原因所导致。\n\u2488未检测到你手机里的存储卡设备。\n\u2489软件经过其他人所修改导致安装文件时出错。\n\n按确定退出本软件！ ")
                    .setIcon(R.drawable.ic_launcher)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }).show();
            return false;
        }
    }
    private String fileUrl; // the offline map archive: valA of the offlineMap setting
    /**
     * Fixed base folder that holds both mapview.zip and the extracted mapview directory.
     */
    public static final String ROOT_DIR = "/mnt/sdcard/mythroad";
    private void createRootDir() {
        File destDir = new File(ROOT_DIR);
        if (!destDir.exists()) {
            // The result of mkdirs is not checked.
            destDir.mkdirs();
        }
    }
    /**
     * Returns true only when File.exists succeeds, which also holds for directories; that is why
     * it is used for the mapview folder too. Any exception, including one from a null path,
     * returns false.
     */
    public boolean fileIsExists(String strFile)
    {
        try
        {
            File f=new File(strFile);
            if(!f.exists())
            {
                return false;
            }

        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }
    @Override
    protected void onDestroy() {
        // Hands the final selected code to the map fragment as message 9532, if that fragment has
        // a handler.
        if(GaodeMapFragment.mMyHandler != null) {
            Message message = new Message();
            message.what = 9532;
            message.obj = type;
            GaodeMapFragment.mMyHandler.sendMessage(message);
        }
        // The handler is cleared only when this activity owns it, so posts from
        // DecompressionCompleted stop reaching a destroyed activity.
        if (myHandler != null && myHandler.isOwnedBy(this)) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        // Each row case highlights the new row, calls setcolor with the old code, and only then
        // assigns the new code, so setcolor always receives the previous selection.
        switch (v.getId()) {
            // Closing the activity leads to onDestroy, which reports the current code to the map
            // fragment.
            case R.id.tv_r:
                finish();
                break;
            case R.id.dzdt:
                dzdt_tv.setTextColor(getResources().getColor(R.color.green));
                dzdt_img.setVisibility(View.VISIBLE);
                setcolor(type);
                type = "2";
                break;
            case R.id.yxdt:
                yxdt_tv.setTextColor(getResources().getColor(R.color.green));
                yxdt_img.setVisibility(View.VISIBLE);
                setcolor(type);
                type = "3";
                break;
            case R.id.googlewxr:
                googlewxt_tv.setTextColor(getResources().getColor(R.color.green));
                googlewxt_img.setVisibility(View.VISIBLE);
                setcolor(type);
                type = "1";
                break;
            case R.id.googlewxhht:
                googlewxhht_tv.setTextColor(getResources().getColor(R.color.green));
                googlewxhht_img.setVisibility(View.VISIBLE);
                setcolor(type);
                type = "4";
                break;
            case R.id.googledxt:
                googledxt_tv.setTextColor(getResources().getColor(R.color.green));
                googledxt_img.setVisibility(View.VISIBLE);
                setcolor(type);
                type = "5";
                break;
            case R.id.bddt:
                bddt_tv.setTextColor(getResources().getColor(R.color.green));
                bddt_img.setVisibility(View.VISIBLE);
                setcolor(type);
                type = "6";
                break;
            case R.id.bingwxt:
                bingwxt_tv.setTextColor(getResources().getColor(R.color.green));
                bingwxt_img.setVisibility(View.VISIBLE);
                setcolor(type);
                type = "7";
                break;
            case R.id.opencycledt:
                opencycledt_tv.setTextColor(getResources().getColor(R.color.green));
                opencycledt_img.setVisibility(View.VISIBLE);
                setcolor(type);
                type = "8";
                break;
            case R.id.gaodewxt:
                gaodewxt_tv.setTextColor(getResources().getColor(R.color.green));
                gaodewxt_img.setVisibility(View.VISIBLE);
                setcolor(type);
                type = "11";
                break;
            case R.id.gaodehht:
                gaodehht_tv.setTextColor(getResources().getColor(R.color.green));
                gaodehht_img.setVisibility(View.VISIBLE);
                setcolor(type);
                type = "10";
                break;
            case R.id.openmap:
                openmap_tv.setTextColor(getResources().getColor(R.color.green));
                openmap_img.setVisibility(View.VISIBLE);
                setcolor(type);
                type = "9";
                break;
            case R.id.tianditu:
                tianditu_tv.setTextColor(getResources().getColor(R.color.green));
                tianditu_img.setVisibility(View.VISIBLE);
                setcolor(type);
                type = "12";
                break;
            case R.id.gaoqing:
                ((TextView) findViewById(R.id.gaoqing_tv)).setTextColor(getResources().getColor(R.color.green));
                findViewById(R.id.gaoqing_img).setVisibility(View.VISIBLE);
                setcolor(type);
                type = "13";
                break;
            case R.id.lixian_map:
                // Choice of action: if both the zip and the folder exist, the sizes are compared
                // and the row is either selected or an update is offered. If only the zip exists,
                // it is either unzipped or deleted and a fresh download offered. Otherwise,
                // including when only the folder exists, the download prompt is shown.
                if (checkStorage()){
                    if(fileIsExists(ROOT_DIR+"/mapview.zip")&&fileIsExists(ROOT_DIR+"/mapview")){
                        // The two sizes are compared as the strings FileSizeUtil formats, not as
                        // byte counts.
                        String locasize = FileSizeUtil.getAutoFileOrFilesSize(ROOT_DIR+"/mapview.zip");
                        String nerworksize = FileSizeUtil.FormetFileSize(filesize);
                        // Example: if the size request failed or has not returned yet, filesize is
                        // 0, both strings match the local size, and the existing files are treated
                        // as current.
                        if (filesize<=0){
                            nerworksize=locasize;
                        }
                        if (nerworksize.equals(locasize)){
                            ((TextView) findViewById(R.id.lixian_tv)).setTextColor(getResources().getColor(R.color.green));
                            findViewById(R.id.lixian_img).setVisibility(View.VISIBLE);
                            setcolor(type);
                            type = "14";
                        }else{
                            final View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                            final Dialog dialogWindow = ViewUtils.getDialog(this, logOutView, false);
                            dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
                            TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
                            TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
                            ((TextView)logOutView.findViewById(R.id.diatitle)).setText("温馨提示");
                            okTV.setText("是");
                            cancelTV.setText("否");
                            // The prompt shows the server size formatted from filesize.
                            warringMessageTV.setText("当前服务器有最新的高清离线地图,\n离线地图文件大小为:"+FileSizeUtil.FormetFileSize(filesize)+"\n是否选择更新下载?");
                            cancelTV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Declining the update keeps the existing offline map and
                                    // selects it with the same steps used for the other rows.
                                    dialogWindow.dismiss();
                                    ((TextView) findViewById(R.id.lixian_tv)).setTextColor(getResources().getColor(R.color.green));
                                    findViewById(R.id.lixian_img).setVisibility(View.VISIBLE);
                                    setcolor(type);
                                    type = "14";
                                }
                            });
                            okTV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogWindow.dismiss();
                                    // Both the old zip and the extracted folder are removed before
                                    // the fresh download starts. The code in `type` is not changed
                                    // on this path.
                                    FileSizeUtil.delete(ROOT_DIR+"/mapview.zip",MapTypeActivity.this);
                                    FileSizeUtil.deleteDirectory(ROOT_DIR+"/mapview",MapTypeActivity.this);
                                    DownLoaderTask task = new DownLoaderTask(fileUrl, ROOT_DIR, MapTypeActivity.this);
                                    task.execute();
                                }
                            });
                            dialogWindow.show();
                        }
                    }else if(fileIsExists(ROOT_DIR+"/mapview.zip")){
                        String locasize = FileSizeUtil.getAutoFileOrFilesSize(ROOT_DIR+"/mapview.zip");
                        String nerworksize = FileSizeUtil.FormetFileSize(filesize);
                        if (filesize<=0){
                            nerworksize=locasize;
                        }
                        if (nerworksize.equals(locasize)){
                            // The zip matches the server size but has not been extracted, so it is
                            // unzipped instead of downloaded again.
                            showUnzipDialog();
                        }else{
                            // The download prompt appears only if deleting the outdated zip
                            // succeeds; if deletion fails, nothing is shown.
                            if (FileSizeUtil.delete(ROOT_DIR+"/mapview.zip",this)){
                                initdialog();
                            }
                        }

                    }else{
                        initdialog();
                    }
                }

                break;
            default:
                break;
        }

    }
    /**
     * Asks whether to download the offline map, showing the server size from filesize, which is
     * formatted as zero if no size has arrived. Declining only closes the dialog, and the
     * selection stays the same.
     */
    public void initdialog(){

        final View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
        final Dialog dialogWindow = ViewUtils.getDialog(this, logOutView, false);
        dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
        TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
        TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
        ((TextView)logOutView.findViewById(R.id.diatitle)).setText("温馨提示");
        okTV.setText("是");
        cancelTV.setText("否");
        warringMessageTV.setText("您当前未下载高清离线地图,\n离线地图文件大小为:"+FileSizeUtil.FormetFileSize(filesize)+"\n是否选择继续下载?");
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogWindow.dismiss();
            }
        });
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogWindow.dismiss();
                // Downloads from fileUrl into ROOT_DIR. The selection is left unchanged here; the
                // offline row is selected later through message 1.
                DownLoaderTask task = new DownLoaderTask(fileUrl, ROOT_DIR, MapTypeActivity.this);
                task.execute();
            }
        });
        dialogWindow.show();
    }
    /**
     * The parameter hides the field, so this resets the row for the code passed in and never
     * changes the stored selection. A code that matches no row, such as "", does nothing.
     */
    public void setcolor(String type){
        if (type.equals("1")){
            googlewxt_tv.setTextColor(getResources().getColor(R.color.black));
            googlewxt_img.setVisibility(View.GONE);
        }else if (type.equals("2")){
            dzdt_tv.setTextColor(getResources().getColor(R.color.black));
            dzdt_img.setVisibility(View.GONE);
        }else if(type.equals("3")){
            yxdt_tv.setTextColor(getResources().getColor(R.color.black));
            yxdt_img.setVisibility(View.GONE);
        }else if(type.equals("4")){
            googlewxhht_tv.setTextColor(getResources().getColor(R.color.black));
            googlewxhht_img.setVisibility(View.GONE);
        }else if(type.equals("5")){
            googledxt_tv.setTextColor(getResources().getColor(R.color.black));
            googledxt_img.setVisibility(View.GONE);
        }else if(type.equals("6")){
            bddt_tv.setTextColor(getResources().getColor(R.color.black));
            bddt_img.setVisibility(View.GONE);
        }else if(type.equals("7")){
            bingwxt_tv.setTextColor(getResources().getColor(R.color.black));
            bingwxt_img.setVisibility(View.GONE);
        }else if(type.equals("8")){
            opencycledt_tv.setTextColor(getResources().getColor(R.color.black));
            opencycledt_img.setVisibility(View.GONE);
        }else if(type.equals("9")){
            openmap_tv.setTextColor(getResources().getColor(R.color.black));
            openmap_img.setVisibility(View.GONE);
        }else if(type.equals("10")){
            gaodehht_tv.setTextColor(getResources().getColor(R.color.black));
            gaodehht_img.setVisibility(View.GONE);
        }else if(type.equals("11")){
            gaodewxt_tv.setTextColor(getResources().getColor(R.color.black));
            gaodewxt_img.setVisibility(View.GONE);
        }else if(type.equals("12")){
            tianditu_tv.setTextColor(getResources().getColor(R.color.black));
            tianditu_img.setVisibility(View.GONE);
        }else if(type.equals("13")){
            ((TextView) findViewById(R.id.gaoqing_tv)).setTextColor(getResources().getColor(R.color.black));
            findViewById(R.id.gaoqing_img).setVisibility(View.GONE);
        }else if(type.equals("14")){
            ((TextView) findViewById(R.id.lixian_tv)).setTextColor(getResources().getColor(R.color.black));
            findViewById(R.id.lixian_img).setVisibility(View.GONE);
        }
    }
}
