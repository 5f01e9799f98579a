/*
 * Walks every entry of the archive on the worker thread, creating folders and copying file
 * contents under outDir and publishing progress per entry. The first exception ends the whole
 * extraction with false. On the UI thread, true calls MapTypeActivity.DecompressionCompleted and
 * false shows a toast.
 */
package com.britelin.spt.mobile.DownLoaderMap;

import android.content.Context;
import android.widget.Toast;

import com.britelin.spt.mobile.activity.MapTypeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip archive into outDir with a progress dialog, then tells MapTypeActivity that the
 * offline map is ready. Existing files are overwritten only when replaceAll is true.
 */
public class ZipExtractorTask extends ProgressDialogTask<Boolean> {
    private final String mInput;
    private final boolean mReplaceAll;

    public ZipExtractorTask(String input, String outDir, Context context, boolean replaceAll) {
        super(outDir, context, "正在解压...");
        mInput = input;
        mReplaceAll = replaceAll;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(mInput);
            // Canonical root with a trailing separator, so that a sibling folder such as outDir2
            // doesn't pass the prefix test below.
            String root = new File(mOutDir).getCanonicalPath() + File.separator;
            int total = zip.size(), done = 0;
            byte[] buf = new byte[8192];
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File out = new File(mOutDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) continue; // entry pointing outside outDir
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else if (mReplaceAll || !out.exists()) {
                    // Creates the parent folders for file entries whose folder entry comes later
                    // in the archive or is absent.
                    out.getParentFile().mkdirs();
                    InputStream in = zip.getInputStream(entry);
                    OutputStream os = new FileOutputStream(out);
                    try {
                        int n;
                        while ((n = in.read(buf)) != -1) os.write(buf, 0, n);
                    } finally {
                        os.close();
                        in.close();
                    }
                }
                // Integer percent of entries handled: the 3rd of 8 entries gives 37. Entries
                // skipped by the outDir check don't advance done.
                publishProgress(++done * 100 / Math.max(1, total));
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (zip != null) try {
                zip.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        mDialog.dismiss();
        if (ok) {
            MapTypeActivity.DecompressionCompleted();
        } else {
            Toast.makeText(mContext, "离线地图解压失败", Toast.LENGTH_SHORT).show();
        }
    }
}
