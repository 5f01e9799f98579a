/*
 * Uploads a set of compressed images to an FTP or SFTP server in the background and reports the
 * result with a notification. onCreate first loads the server and FTP settings, and when sync is
 * on it replaces them with the first FTPHost config. It then hands one upload task to a
 * single-thread executor and asks the service to stop right away. The task reads the static name
 * and path lists at the time it runs, so callers must fill them before the service starts. The
 * task clears isUpload however it ends, and onDestroy shuts the executor down without cancelling
 * the task already submitted.
 */
package com.britelin.spt.mobile.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.os.IBinder;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.L;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadAnimalImageService extends Service {
    public UploadAnimalImageService() {
    }

    private String url, host, port, name, psw, remotePath;
    private final int UPLOAD_FAIL = -1;
    private final int UPLOAD_SUCCESS = 1;
    private final int UPLOAD_DONE = 3;
    private final int UPLOAD_XUN_HU_INFO = 0;
    private final int NO_DATA = 4;
    private final int FTP_PARAM = 0;
    private final int NO_SERVICE_FILE = 5;
    private final int XUN_HU_PATH = 1;
    private final int WSDL_PATH = 1;
    private SQLiteDatabase db;
    /**
     * Remote file names, paired by index with the local paths in imgList; the background task
     * reads both lists live through get(i) while it runs.
     */
    public static List imgNameList = new ArrayList();
    public static List imgList = new ArrayList();
    public static String user_id, user_name;
    /**
     * Set back to false by the upload task both after a normal finish and in its catch block.
     */
    public static boolean isUpload = false;
    private int count = 0;
    /**
     * One notification id serves the success and the failure notice, so a newer notice from this
     * service replaces an older one in the tray.
     */
    public static int TYPE_CLOSE_HINT = 0x220;

    ExecutorService executor;
    List<Configs> ftpList;
    private int i = 0;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        // read server url and FTP settings
        url = DefineDBTools.getUrl(getApplicationContext(), "host");
        host = DefineDBTools.getFTPUrl(getApplicationContext(), "ip");
        port = DefineDBTools.getFTPUrl(getApplicationContext(), "port");
        name = DefineDBTools.getFTPUrl(getApplicationContext(), "clientName");
        psw = DefineDBTools.getFTPUrl(getApplicationContext(), "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(getApplicationContext(), "radius");
        L.d("my_log", "上传巡护事件服务启动");

        // The synced values win, but the url changes only when the lookup is non-null. ftpList
        // stays null when sync is off, which later selects plain FTP.
        if (DefineDBTools.isSync(getApplicationContext())) {
            String temp = DefineDBTools.getUrl(getApplicationContext(), "host");

            if (temp!=null) {
                url = temp;
            }

            ftpList = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "FTPHost");

            if (ftpList!=null && ftpList.size()>0) {
                Configs config = ftpList.get(0);

                host = config.getValA();
                port = config.getValB();
                name = config.getValC();
                psw = config.getValD();
                remotePath = config.getVal();
            }
        }

        executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try{
                    // The two lists are paired by index, so imgList must hold at least as many
                    // items as imgNameList. This loop's i hides the field i. A failed upload
                    // does not stop the others; it turns the closing notice into a failure notice.
                    boolean uploaded = true;
                    for (int i=0;i<imgNameList.size();i++) {
                        if (ftpList!=null && ftpList.size()>0) {
                            // With a synced config, port "21" selects FTP and any other port SFTP;
                            // a null port throws here, and the catch below posts the failure
                            // notice.
                            if (port.equals("21")) {
                                uploaded &= NetworkUtils.ftpUploadLittleImage(host, port, name, psw, remotePath, "", imgNameList.get(i).toString(), imgList.get(i).toString());
                            } else {
                                uploaded &= NetworkUtils.sftpUploadLittleImage(host, port, name, psw, remotePath, "", imgNameList.get(i).toString(), imgList.get(i).toString());
                            }
                        } else {
                            // Without a synced FTPHost config, plain FTP is used with the settings
                            // read at the start of onCreate.
                            uploaded &= NetworkUtils.ftpUploadLittleImage(host, port, name, psw, remotePath, "", imgNameList.get(i).toString(), imgList.get(i).toString());
                        }
                    }
                    //提示上传完成
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Notification notification = new Notification.Builder(getApplicationContext())
                            .setContentTitle("上传提示")
                            .setContentText(uploaded ? "上传压缩图片成功,如要上传高清图，请回到种群主界面上传" : "上传压缩图片失败")
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.drawable.icon_spt).build();
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mNotificationManager.notify(TYPE_CLOSE_HINT, notification);
                    isUpload = false;
                }
                catch (Exception e) {
                    isUpload = false;
                    e.printStackTrace();
                    L.d("UploadAnimalImageService", "上传异常");
                    FileUtils.printLog(dateFormat.format(new Date(System.currentTimeMillis())),
                            "UploadAnimalImageService", "130:上传图片", e.getMessage());
                    Notification failNotification = new Notification.Builder(getApplicationContext())
                            .setContentTitle("上传提示")
                            .setContentText("上传压缩图片失败")
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.drawable.icon_spt).build();
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(TYPE_CLOSE_HINT, failNotification);
                }
            }
        });

        // The service stops while the upload may still be running; the task keeps going because
        // onDestroy only calls shutdown.
        this.stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // shutdown refuses new tasks but does not interrupt the running upload, unlike
        // shutdownNow.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }
}
