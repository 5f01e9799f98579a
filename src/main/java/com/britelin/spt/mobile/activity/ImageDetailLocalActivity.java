/*
 * Shows an image from a local file path, passed as the url extra, in a zoomable PhotoView. The
 * file is decoded on the calling thread with no network check. The class has the same static
 * connectivity check and stream-based decoder as the remote viewer.
 */
package com.britelin.spt.mobile.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.utils.ExitApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

public class ImageDetailLocalActivity extends BaseActivity {
    private PhotoView photoView;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivty(this);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.image_big, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("图片详情，可以点击或手势放大哦");
        photoView = (PhotoView) findViewById(R.id.photoview);
       String url= getIntent().getStringExtra("url");
        // decodeFile returns null when the path is missing or cannot be decoded, which leaves the
        // PhotoView empty. The file is decoded at full size with no sampling, so memory use grows
        // with the pixel count.
        Bitmap bm = BitmapFactory.decodeFile(url);
        photoView.setImageBitmap(bm);
    }

    /**
     * False unless an active network exists and reports itself available.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkinfo = cm.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isAvailable()) {
                result = true;
            }
        }
        return result;
    }

    public void back(View v) {
        finish();
    }

    @SuppressWarnings("deprecation")
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap;
        try {
            System.out.println(url);
            // The stream is closed once decoding is done.
            FileInputStream fis = new FileInputStream(url);
            try {
                bitmap = BitmapFactory.decodeStream(fis);
            } finally {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        // Drops the field reference before the base teardown and asks for a collection afterwards.
        bitmap=null;
        super.onDestroy();
        System.gc();
    }
}
