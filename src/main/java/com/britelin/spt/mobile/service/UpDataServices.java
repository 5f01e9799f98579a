package com.britelin.spt.mobile.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.LoginActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.utils.JusApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the new app version named by the apkConfig row (valA = address of the package),
 * reports the percentage to the bound screen, then asks the system to install it.
 */
public class UpDataServices extends Service {

    private static final int NOTIFICATION_ID = 0x55;
    private final List<LoginActivity.ICallbackResult> callbacks = new ArrayList<>();
    private volatile boolean canceled;
    private Thread worker;

    public class DownloadBinder extends Binder {
        public void addCallback(LoginActivity.ICallbackResult callback) {
            callbacks.add(callback);
        }

        public void start() {
            if (worker == null || !worker.isAlive()) {
                canceled = false;
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        download();
                    }
                });
                worker.start();
            }
        }

        public void cancel() {
            canceled = true;
        }

        public void cancelNotification() {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }

        public boolean isCanceled() {
            return canceled;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    private void download() {
        List<Configs> configs = DefineDBTools.getConfigsByDetailEnName(this, "apkConfig");
        File apk = new File(getExternalFilesDir(null), "update.apk");
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(configs.get(0).getValA()).build()).execute();
             InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
            long total = response.body().contentLength(), done = 0;
            byte[] buffer = new byte[8192];
            int last = -1;
            for (int n; !canceled && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != last) {
                    last = percent;
                    progress(percent);
                }
            }
        } catch (Exception e) {
            canceled = true;
        }
        ((JusApplication) getApplication()).setDownload(false);
        if (!canceled) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
            for (LoginActivity.ICallbackResult callback : callbacks) {
                callback.OnBackResult("finish");
            }
        }
        stopSelf();
    }

    private void progress(int percent) {
        Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.icon_logo)
                .setContentTitle("正在下载").setContentText(percent + "%").setProgress(100, percent, false).build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        for (LoginActivity.ICallbackResult callback : callbacks) {
            callback.OnBackResult(percent);
        }
    }
}
