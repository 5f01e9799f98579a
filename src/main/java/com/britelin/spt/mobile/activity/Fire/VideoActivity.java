/*
 * Plays two IjkMediaPlayer streams, one drawn on a SurfaceView and one on a TextureView. Each
 * player is created when its surface becomes available, prepared asynchronously with autostart
 * turned off, and started by handleSurfaceView or handleTextureView. When a surface is destroyed,
 * the display is detached; onDestroy stops and releases both players. initData loads FTP settings
 * and sets the static handler, whose message 1 opens a completion dialog.
 */
package com.britelin.spt.mobile.activity.Fire;

import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.Fire.bean.MainVideoBean;
import com.britelin.spt.mobile.activity.Fire.util.MediaPlayerTool;
import com.britelin.spt.mobile.activity.infraredTask.TaskcontentActivity;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoActivity extends BaseActivity {
    private SurfaceView surfaceView;
    private TextureView textureView;
    private IjkMediaPlayer mPlayer; // 播放器对象
    private IjkMediaPlayer mPlayer1; // 播放器对象
    private Surface mSurface;
    private MediaPlayerTool mMediaPlayerTool;
    /**
     * Links mPlayer's lifetime to the SurfaceView's surface.
     */
    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        // 在surface创建时激发
        public void surfaceCreated(SurfaceHolder holder) {
            // createPlayer does nothing once mPlayer exists, so a recreated surface reuses the
            // same player.
            createPlayer();
            mPlayer.setDisplay(surfaceView.getHolder());
        }

        // 在surface的大小发生改变时激发
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

        }

        // 在surface销毁时激发
        public void surfaceDestroyed(SurfaceHolder holder) {

            // The callback stays registered, so a recreated surface reattaches the display.
            if (mPlayer != null) {
                mPlayer.setDisplay(null);
            }

        }
    };
    private String host;
    private String port;
    private String ftpName;
    private String psw;
    private ArrayList<MainVideoBean> dataList;
    private String url;
    private String remotePath;

    private RecyclerView rv_video;
    private String userId;
    private String cameraId;

    /**
     * Static so other classes can post to this activity; set in initData.
     */
    public static Handler MyHandler;
    /**
     * Links mPlayer1 to the TextureView, wrapping its SurfaceTexture in a Surface that is kept in
     * mSurface.
     */
    private TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            createPlayer1();
            // Stored so handleTextureView can attach it again later.
            mSurface = new Surface(surface);
            mPlayer1.setSurface(mSurface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The player is detached before the Surface is released so it no longer draws into a
            // freed surface.
            if (mPlayer1 != null) {
                mPlayer1.setSurface(null);
            }
            if (mSurface != null) {
                mSurface.release();
            }
            mSurface=null;
            // Returning true tells the TextureView it may release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_video, null);
    }

    private void initData() {
        // FTP connection settings come from DefineDBTools by key.
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = "/hwsx/imageCamera/";
        Log.e("1111", remotePath);
        url = getResources().getString(R.string.web_server_url);
        MyHandler = new MyHandler();
        userId = getSharedPreferences("user_info", MODE_PRIVATE).getString("user_id", "");
    }


    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("视频");
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBgIV.setVisibility(View.GONE);
        // 从布局中获取控件
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        textureView = (TextureView) findViewById(R.id.texture_view);
        surfaceView.getHolder().addCallback(callback);
        textureView.setSurfaceTextureListener(listener);
    }

    private void dialog() {
        View logOutView = getLayoutInflater().inflate(R.layout.infrared_choice_window, null);
        final Dialog logOutWindow = ViewUtils.getDialog(this, logOutView, false);
        logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
        TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
        TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
        TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
        warringMessageTV.setText("完成安装");
        deleteCloseTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logOutWindow.dismiss();
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logOutWindow.dismiss();
            }
        });
        okTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logOutWindow.dismiss();
                // Notifies TaskcontentActivity through its static handler with message 200 before
                // this activity closes.
                TaskcontentActivity.MyHandler.sendEmptyMessage(200);
                finish();
            }
        });
        logOutWindow.show();
    }

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dialog();
                    break;
            }
        }
    }


    // 创建播放器
    private void createPlayer() {
        // Guarded so repeated surface callbacks build at most one player.
        if (mPlayer == null) {
            mPlayer = new IjkMediaPlayer();

            // 设置 播放速率
            mPlayer.setSpeed(1.0f);

            // 禁止自动播放： 当使用prepareAsync准备播放的时候，播放器会自动触发播放
            mPlayer.setOption(4, "start-on-prepared", 0L);

            // 播放何种类型的流（直播流），采用 STREAM_MUSIC
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // 设置要播放的资源，传 String ，或者 Uri
            try {
                String URL = "http://9890.vod.myqcloud.com/9890_4e292f9a3dd011e6b4078980237cc3d3.f30.mp4";
                mPlayer.setDataSource(URL);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // 开始异步缓冲播放 （开启一个线程后台去缓存资源）
            mPlayer.prepareAsync();
        }
    }

    /**
     * Same setup as createPlayer, for the TextureView's player and its own stream.
     */
    private void createPlayer1() {
        if (mPlayer1 == null) {
            mPlayer1 = new IjkMediaPlayer();

            // 设置 播放速率
            mPlayer1.setSpeed(1.0f);

            // 禁止自动播放： 当使用prepareAsync准备播放的时候，播放器会自动触发播放
            mPlayer1.setOption(4, "start-on-prepared", 0L);

            // 播放何种类型的流（直播流），采用 STREAM_MUSIC
            mPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // 设置要播放的资源，传 String ，或者 Uri
            try {
                String URL = "rtmp://192.168.1.128:1935/live/192.168.1.64-ch1-sub";
                mPlayer1.setDataSource(URL);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // 开始异步缓冲播放 （开启一个线程后台去缓存资源）
            mPlayer1.prepareAsync();
        }
    }

    // 释放播放器
    private void release() {
        // Each player is stopped, released and set to null so a second release does nothing.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if (mPlayer1 != null) {
            mPlayer1.stop();
            mPlayer1.release();
            mPlayer1 = null;
        }

        // Called after both players are released.
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }


    /**
     * Needs surfaceCreated to have run first, since mPlayer is only created there.
     */
    public void handleSurfaceView(View v) {
        mPlayer.setDisplay(surfaceView.getHolder());
        if (!mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    /**
     * Needs onSurfaceTextureAvailable to have run first; after the texture is destroyed, mSurface
     * is null and the player is given no surface.
     */
    public void handleTextureView(View v) {
        mPlayer1.setSurface(mSurface);
        if (!mPlayer1.isPlaying()) {
            mPlayer1.start();
        }
    }

}
