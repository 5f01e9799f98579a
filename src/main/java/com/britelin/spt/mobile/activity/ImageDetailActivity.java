/*
 * Shows the image at the intent's url extra in a zoomable PhotoView, loaded by Picasso with a
 * placeholder while it downloads. With no usable network it shows a toast and closes. It also
 * holds two static helpers that need no instance: a connectivity check and a bitmap decoder for
 * file paths.
 */
package com.britelin.spt.mobile.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.utils.ExitApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

public class ImageDetailActivity extends BaseActivity {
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
        // Without an active network the screen closes instead of opening with only the
        // placeholder.
        if(isNetworkAvailable(this)){
            Picasso.with(this).load(url).placeholder(R.drawable.image_img).into(photoView);
        }else {
            {
                Toast.makeText(this,"请确认网络是否连接，稍后重试。", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * True only when a ConnectivityManager is present and an active network exists and reports
     * itself available; if any of these is missing, the result is false.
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

    /**
     * Takes a View so it can serve as a click handler, and closes the screen.
     */
    public void back(View v) {
        finish();
    }

    @SuppressWarnings("deprecation")
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap;
        try {
            System.out.println(url);
            // The stream is closed after decoding.
            FileInputStream fis = new FileInputStream(url);
            try {
                bitmap = BitmapFactory.decodeStream(fis);
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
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
        // Clears the field and asks for a collection; System.gc is only a hint to the runtime.
        bitmap=null;
        super.onDestroy();
        System.gc();
    }
}
