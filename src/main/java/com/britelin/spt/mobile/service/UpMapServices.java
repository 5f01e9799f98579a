package com.britelin.spt.mobile.service;

import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.entity.GpsConfig;
import com.britelin.spt.mobile.utils.JsonUtils;
import com.britelin.spt.mobile.utils.JusApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads the offline map named by the offlineMap config row (valA = address of the zip archive, val = GpsConfig
 * JSON whose fileName the map screens look for under limbung/) and unpacks it into limbung/. Binder, download loop and
 * reporting come from UpDataServices. Callbacks, on the main thread: "downloadZIP:{soFarBytes,totalBytes,speed}"
 * (speed: average bytes per ms since the start, about KB/s; totalBytes -1 when unknown), Integer percent, "unzip",
 * then "finish" (also after a failure or cancel).
 */
public class UpMapServices extends UpDataServices {

    public UpMapServices() {
        super(0x57, "正在下载离线地图");
    }

    public class DownLoadHelp extends DownloadBinder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownLoadHelp();
    }

    @Override
    protected void download() {
        File dir = new File(Environment.getExternalStorageDirectory(), "limbung");
        List<Configs> rows = DefineDBTools.getConfigsByDetailEnName(this, "offlineMap");
        try {
            GpsConfig config = JsonUtils.jsonToObjectForFastJson(rows.get(0).getVal(), GpsConfig.class);
            File zip = new File(dir, config.getFileName() + ".zip");
            dir.mkdirs();
            fetch(rows.get(0).getValA(), zip, 500);
            if (!canceled) {
                report("unzip");
                unzip(zip, dir);
                zip.delete();
            }
        } catch (Exception e) {
            canceled = true;
        }
        notifications().cancel(notificationId);
        ((JusApplication) getApplication()).setDownload(false);
        report("finish");
        stopSelf();
    }

    @Override
    void progress(int percent, long done, long total, long millis) {
        JSONObject bytes = new JSONObject();
        bytes.put("soFarBytes", done);
        bytes.put("totalBytes", total > 0 ? total : -1);
        bytes.put("speed", done / Math.max(1, millis));
        report("downloadZIP:" + bytes.toJSONString());
        super.progress(percent, done, total, millis);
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
}
