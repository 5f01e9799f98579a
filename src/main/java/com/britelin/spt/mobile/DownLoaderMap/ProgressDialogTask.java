/*
 * Shared base for the download and unzip tasks. It owns the dialog, which subclasses must dismiss
 * in onPostExecute, and it routes published percentages into that dialog.
 */
package com.britelin.spt.mobile.DownLoaderMap;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/** Background task into outDir that shows a horizontal progress dialog titled title while it runs. */
abstract class ProgressDialogTask<T> extends AsyncTask<Void, Integer, T> {
    final String mOutDir;
    final Context mContext;
    private final String mTitle;
    ProgressDialog mDialog;

    ProgressDialogTask(String outDir, Context context, String title) {
        mOutDir = outDir;
        mContext = context;
        mTitle = title;
    }

    @Override
    protected void onPreExecute() {
        mDialog = new ProgressDialog(mContext);
        mDialog.setTitle(mTitle);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the back key cannot hide the dialog while the work goes on.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Takes the first value as a percent against the dialog's default maximum of 100.
        mDialog.setProgress(values[0]);
    }
}
