/*
 * Keeps the camera open only between onResume and onPause, and starts the preview once both the
 * camera and the preview surface exist, whichever arrives last. The shutter button captures a
 * JPEG, writes it to the app's pictures folder and returns its path. The switch button closes the
 * camera and reopens it facing the other way.
 */
package com.britelin.spt.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.britelin.spt.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes one photo with the device camera (back or front) and answers with result code 101 and the
 * JPEG file's path in "path". Leaving without a photo returns RESULT_CANCELED.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {

    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * Which way the camera to open faces; the switch button flips it and openCamera reads it.
     */
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * True from a shutter press until the preview restarts or the camera closes, so repeated taps
     * are ignored while a capture runs.
     */
    private boolean mTaking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ((SurfaceView) findViewById(R.id.sv_preview)).getHolder().addCallback(this);
        findViewById(R.id.btn_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        findViewById(R.id.tv_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFacing = mFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                        ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
                closeCamera();
                openCamera();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    private void openCamera() {
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // Takes the last camera that faces the wanted way, falling back to camera 0. With back
            // 0 and front 1, asking for front sets 0 and then 1; on a back-only device it stays 0.
            if (info.facing == mFacing || id < 0) {
                id = i;
            }
        }
        try {
            // With no cameras, id stays -1 and Camera.open() tries the default back camera. open
            // throws when the camera is in use; that is caught and reported like a missing camera.
            mCamera = id < 0 ? Camera.open() : Camera.open(id);
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
            return;
        }
        startPreview();
    }

    private void startPreview() {
        // Called from both openCamera and surfaceCreated; whichever runs first returns here, and
        // the second one starts the preview.
        if (mCamera == null || mHolder == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            mTaking = false;
        } catch (IOException e) {
            Toast.makeText(this, "预览失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            // Released on every pause so other apps can use the camera; onResume opens it again.
            mCamera.release();
            mCamera = null;
            mTaking = false;
        }
    }

    private void takePicture() {
        if (mCamera == null || mTaking) {
            return;
        }
        mTaking = true;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (data == null || data.length == 0) {
                    Toast.makeText(CameraActivity.this, "拍照失败", Toast.LENGTH_SHORT).show();
                    // A capture stops the preview, so it is restarted to let the user try again.
                    startPreview();
                    return;
                }
                File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File file = new File(dir != null ? dir : getFilesDir(),
                        new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (IOException e) {
                    Toast.makeText(CameraActivity.this, "照片保存失败", Toast.LENGTH_SHORT).show();
                    startPreview();
                    return;
                }
                Intent result = new Intent();
                result.putExtra("path", file.getAbsolutePath());
                putExtras(result);
                setResult(101, result);
                finish();
            }
        });
    }

    /** Lets a subclass add to the result before it is sent. */
    protected void putExtras(Intent result) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that startPreview waits for the next surfaceCreated instead of using a
        // surface that is gone.
        mHolder = null;
    }
}
