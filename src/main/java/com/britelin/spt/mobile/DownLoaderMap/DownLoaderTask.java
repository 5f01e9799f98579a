/*
 * Runs the download on the AsyncTask worker thread and publishes percent progress to the dialog
 * set up by ProgressDialogTask. Back on the UI thread it either reports the failure or starts
 * extracting the saved archive into the same folder.
 */
package com.britelin.spt.mobile.DownLoaderMap;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the offline map archive into outDir (under the last segment of the URL, e.g.
 * mapview.zip) with a progress dialog, then unpacks it there with ZipExtractorTask.
 */
public class DownLoaderTask extends ProgressDialogTask<File> {
    private final String mUrl;

    public DownLoaderTask(String url, String outDir, Context context) {
        super(outDir, context, "正在下载...");
        mUrl = url;
    }

    @Override
    protected File doInBackground(Void... params) {
        File out = new File(mOutDir, Uri.parse(mUrl).getLastPathSegment());
        HttpURLConnection conn = null;
        try {
            new File(mOutDir).mkdirs();
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            // A non-200 answer returns before any file is opened, so nothing is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                    done += n;
                    // The percent is computed in long so that large files don't overflow: 5 MB
                    // done of 20 MB gives 25. An unknown length (-1) shows no progress at all.
                    if (total > 0) publishProgress((int) (done * 100 / total));
                }
            } finally {
                os.close();
                in.close();
            }
            return out;
        } catch (Exception e) {
            // Removes the partly written file, so a failed download leaves no partial archive
            // behind.
            out.delete();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(File file) {
        mDialog.dismiss();
        if (file == null) {
            Toast.makeText(mContext, "离线地图下载失败", Toast.LENGTH_SHORT).show();
        } else {
            // replaceAll is true, so the new archive overwrites files left by any earlier
            // extraction.
            new ZipExtractorTask(file.getPath(), mOutDir, mContext, true).execute();
        }
    }
}
