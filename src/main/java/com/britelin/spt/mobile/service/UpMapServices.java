package com.britelin.spt.mobile.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.LoginActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.utils.JsonUtils;
import com.britelin.spt.mobile.utils.JusApplication;
import com.britelin.spt.mobile.entity.GpsConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the offline map named by the offlineMap config row (valA = address of the zip archive, val = GpsConfig
 * JSON whose fileName the map screens look for under limbung/) and unpacks it into limbung/. Same bound pattern as
 * UpDataServices. Callbacks, on the main thread: Integer percent, "downloadZIP:{soFarBytes,totalBytes,speed}"
 * (speed in KB/s, totalBytes -1 when unknown), "unzip", then "finish" (also after a failure or cancel).
 */
public class UpMapServices extends Service {
    private static final int NOTIFICATION_ID = 0x57;
    private final List<LoginActivity.ICallbackResult> callbacks = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean canceled;
    private Thread worker;

    public class DownLoadHelp extends Binder {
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
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownLoadHelp();
    }

    private void download() {
        File dir = new File(Environment.getExternalStorageDirectory(), "limbung");
        List<Configs> rows = DefineDBTools.getConfigsByDetailEnName(this, "offlineMap");
        try {
            GpsConfig config = JsonUtils.jsonToObjectForFastJson(rows.get(0).getVal(), GpsConfig.class);
            File zip = new File(dir, config.getFileName() + ".zip");
            dir.mkdirs();
            fetch(rows.get(0).getValA(), zip);
            if (!canceled) {
                report("unzip");
                unzip(zip, dir);
                zip.delete();
            }
        } catch (Exception e) {
            canceled = true;
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        ((JusApplication) getApplication()).setDownload(false);
        report("finish");
        stopSelf();
    }

    private void fetch(String url, File zip) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
             InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(zip)) {
            long total = response.body().contentLength(), done = 0, start = System.currentTimeMillis(), shown = 0;
            byte[] buffer = new byte[8192];
            int last = -1;
            for (int n; !canceled && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                long now = System.currentTimeMillis();
                if (percent != last || now - shown > 500) {
                    last = percent;
                    shown = now;
                    JSONObject bytes = new JSONObject();
                    bytes.put("soFarBytes", done);
                    bytes.put("totalBytes", total > 0 ? total : -1);
                    bytes.put("speed", done / Math.max(1, now - start));
                    report("downloadZIP:" + bytes.toJSONString());
                    report(percent);
                    Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.icon_logo)
                            .setContentTitle("正在下载离线地图").setContentText(percent + "%").setProgress(100, percent, false).build();
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
                }
            }
        }
    }

    private void unzip(File zip, File dir) throws Exception {
        String root = dir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipFile file = new ZipFile(zip)) {
            for (Enumeration<? extends ZipEntry> entries = file.entries(); entries.hasMoreElements() && !canceled; ) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) continue; // entry pointing outside limbung/
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = file.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = in.read(buffer)) > 0; ) os.write(buffer, 0, n);
                }
            }
        }
    }

    private void report(final Object result) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (LoginActivity.ICallbackResult callback : callbacks) {
                    callback.OnBackResult(result);
                }
            }
        });
    }
}
