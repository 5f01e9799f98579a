/*
 * A bound service that downloads a file over HTTP on its own thread, shows the percentage in a
 * notification, and posts each step to the callbacks registered through the binder. A screen
 * binds, adds callbacks, then calls start. download reads the address from the first apkConfig
 * row. fetch writes the bytes while checking the shared canceled flag, and progress and report
 * publish each step. If nothing failed or cancelled, it launches the package installer and reports
 * "finish". On every path it clears the application's download flag and stops the service.
 */
package com.britelin.spt.mobile.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.LoginActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.JusApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the new app version named by the apkConfig row (valA = address of the package),
 * reports the percentage to the bound screen (on the main thread), then asks the system to install it.
 * UpMapServices reuses the binder, the download loop and the reporting.
 */
public class UpDataServices extends Service {

    /**
     * Each subclass passes its own id, so notify and cancel only touch this service's
     * notification.
     */
    final int notificationId;
    private final String title;
    /**
     * Read only by the runnables that report posts to the main thread; nothing here removes
     * entries.
     */
    private final List<LoginActivity.ICallbackResult> callbacks = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Set by cancel and by download's failure path, and read by the worker's read loop. It is
     * volatile so the worker sees a cancel from another thread without locking.
     */
    protected volatile boolean canceled;
    /**
     * The single download thread; start only creates a new one when none is alive.
     */
    private Thread worker;

    /**
     * The system needs a public no-argument constructor to create the service; this one uses the
     * app-update notification id and title.
     */
    public UpDataServices() {
        this(0x55, "正在下载");
    }

    UpDataServices(int notificationId, String title) {
        this.notificationId = notificationId;
        this.title = title;
    }

    public class DownloadBinder extends Binder {
        public void addCallback(LoginActivity.ICallbackResult callback) {
            callbacks.add(callback);
        }

        /**
         * Calls made while the worker is alive do nothing, so one service never runs two
         * downloads. canceled is reset first so an earlier cancel does not stop the new thread at
         * once.
         */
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

        /**
         * Only sets the flag; fetch sees it before its next read, and download then skips the
         * install.
         */
        public void cancel() {
            canceled = true;
        }

        public void cancelNotification() {
            notifications().cancel(notificationId);
        }

        public boolean isCanceled() {
            return canceled;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    protected void download() {
        // A fixed name in the app's external files directory, so each download overwrites the
        // previous package.
        File apk = new File(getExternalFilesDir(null), "update.apk");
        try {
            // Long.MAX_VALUE disables the time rule in fetch, so progress fires only when the
            // whole percentage changes. An empty config list throws here and is handled like a
            // network failure.
            fetch(DefineDBTools.getConfigsByDetailEnName(this, "apkConfig").get(0).getValA(), apk, Long.MAX_VALUE);
        } catch (Exception e) {
            // Setting the flag makes the install step below skip.
            canceled = true;
            notifications().cancel(notificationId);
        }
        ((JusApplication) getApplication()).setDownload(false);
        if (!canceled) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // NEW_TASK is required because the activity is started from a Service context, not
            // from an activity.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
            report("finish");
        }
        // Runs on every path, after the install intent and the callbacks have been posted.
        stopSelf();
    }

    /** Saves url to file; calls progress on each new percentage, and at least every {@code every} ms. */
    void fetch(String url, File file, long every) throws Exception {
        // try-with-resources closes the file, the stream and the response in reverse order, even
        // on cancel or exception. The target file is opened before the status check, so it is
        // created even when the server answers with an error.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
             InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // total is -1 when the server sends no length; percent then stays 0 and only the time
            // rule can trigger progress.
            long total = response.body().contentLength(), done = 0, start = System.currentTimeMillis(), shown = 0;
            byte[] buffer = new byte[8192];
            int last = -1;
            // The flag is checked before every read, so a cancel takes effect within one 8 KB
            // buffer; read returns -1 at end of stream.
            for (int n; !canceled && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                // Multiplying before dividing keeps integer precision: 3,000,000 of 12,000,000
                // bytes gives 25.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                long now = System.currentTimeMillis();
                // With every = 500, a download stuck at 37% still reports twice a second. With
                // Long.MAX_VALUE the time difference can never exceed it.
                if (percent != last || now - shown > every) {
                    last = percent;
                    shown = now;
                    progress(percent, done, total, now - start);
                }
            }
        }
    }

    /**
     * Runs on the worker thread. A new notification replaces the old one under the same id, then
     * the percent is posted as an Integer.
     */
    void progress(int percent, long done, long total, long millis) {
        Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.icon_logo)
                .setContentTitle(title).setContentText(percent + "%").setProgress(100, percent, false).build();
        notifications().notify(notificationId, notification);
        report(percent);
    }

    NotificationManager notifications() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Safe to call from any thread. Callbacks run later on the main looper, in posting order.
     */
    void report(final Object result) {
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
