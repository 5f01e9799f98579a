/*
 * Plays two videos side by side: one IjkMediaPlayer draws into a SurfaceView and a second draws
 * into a TextureView. Each player is built only once its view reports a ready surface. It is
 * prepared in the background with automatic start turned off, and it starts playing when
 * handleSurfaceView or handleTextureView is called. When a surface is destroyed, its player is
 * detached from it, and both players are released in onDestroy. A handler message with what 1
 * opens a confirmation dialog whose OK button sends message 200 to TaskcontentActivity and closes
 * this activity.
 */
package com.britelin.spt.mobile.activity.drone;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;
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

public class DroneVideoActivity extends BaseActivity{
    /**
     * mPlayer draws into the SurfaceView and mPlayer1 into the TextureView; each stays null until
     * its surface first appears and becomes null again after release.
     */
    private IjkMediaPlayer mPlayer,mPlayer1;
    private MediaPlayerTool mMediaPlayerTool;
    private SurfaceView surfaceView;
    private RecyclerView rv_video;
    private ArrayList<MainVideoBean> dataList;
    /**
     * Wraps the TextureView's SurfaceTexture and is kept so handleTextureView can attach it again;
     * it is null after the texture is destroyed.
     */
    private Surface mSurface;
    private TextureView textureView;
    /**
     * Static so other classes can post to it; only messages with what 1 are acted on, and they
     * open the completion dialog.
     */
    public static Handler MyHandler;
    private String ftpName, psw, host, port, remotePath,data,cameraId;
    private String url,userId;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_video, null);
    }

    /**
     * Loads FTP connection values, the web server URL and the stored user id into fields, and
     * creates the handler; userId falls back to an empty string when none is stored.
     */
    private void initData() {

        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = "/hwsx/imageCamera/";
        Log.e("1111", remotePath);
        url = getResources().getString(R.string.web_server_url);
        MyHandler = new MyHandler();
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        this.mTitleTV.setText("无人机视频监控");
        this.mMenuTwoTV.setBackground(null);
        this.mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        // Wrap-content sizing lets the menu text view fit its text once its background drawable is
        // removed.
        this.mMenuTwoTV.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        this.mMenuTwoTV.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;

        this.mBgIV.setVisibility(View.GONE);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        textureView = (TextureView) findViewById(R.id.texture_view);
        /** 设置回调函数来监听创建和销毁 */
        surfaceView.getHolder().addCallback(callback);
        // The two listeners drive player creation, so nothing is built or played until each view
        // reports its surface.
        textureView.setSurfaceTextureListener(listener);
    }
    //完成安装部分内容的提示
    private void dialog() {
        LayoutInflater inflater = getLayoutInflater();
        View logOutView = inflater.inflate(R.layout.infrared_choice_window, null);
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
                // The dialog is dismissed before finish() so its window is not left attached to a
                // finishing activity.
                logOutWindow.dismiss();
                TaskcontentActivity.MyHandler.sendEmptyMessage(200);
                finish();
            }
        });
        logOutWindow.show();
    }

    /** surfaceView监听 */
    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            createPlayer();
            // createPlayer does nothing once mPlayer exists, so when the surface is recreated the
            // prepared player is only attached to the new holder.
            mPlayer.setDisplay(surfaceView.getHolder());
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // The player is detached here; surfaceCreated attaches it again when the surface
            // comes back.
            if (mPlayer != null) {
                mPlayer.setDisplay(null);
            }
        }
    };

    /** textureView监听 */
    private TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            createPlayer1();
            // A new Surface is built for each new SurfaceTexture, because the previous one was
            // cleared when its texture was destroyed.
            mSurface = new Surface(surfaceTexture);
            mPlayer1.setSurface(mSurface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (mPlayer1 != null) {
                mPlayer1.setSurface(null);
            }
            mSurface = null;
            // Returning true tells the TextureView to release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    //初始化IjkMediaPlayer播放器
    private void createPlayer() {
        if (mPlayer == null) {
            mPlayer = new IjkMediaPlayer();
            mPlayer.setSpeed(1.0f);

            // Setting start-on-prepared to 0 keeps playback from starting by itself when
            // preparation finishes, so it begins only in handleSurfaceView.
            mPlayer.setOption(4, "start-on-prepared", 0);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // 播放文件视频
            try {

                // If setDataSource throws, the exception is only printed, and prepareAsync below
                // still runs.
                mPlayer.setDataSource("http://9890.vod.myqcloud.com/9890_4e292f9a3dd011e6b4078980237cc3d3.f30.mp4");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // prepareAsync returns at once and prepares in the background, so the player can be
            // attached to a surface before it is ready.
            mPlayer.prepareAsync();
        }
    }

    //初始化IjkMediaPlayer播放器
    private void createPlayer1() {
        if (mPlayer1 == null) {
            mPlayer1 = new IjkMediaPlayer();
            mPlayer1.setSpeed(1.0f);

            mPlayer1.setOption(4, "start-on-prepared", 0);
            mPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);

            try {

                // Same setup as createPlayer, but with a live stream as the source for the
                // TextureView player.
                mPlayer1.setDataSource("rtmp://192.168.1.128:1935/live/192.168.1.64-ch1-sub");
            } catch (IOException e) {
                e.printStackTrace();
            }
            mPlayer1.prepareAsync();
        }
    }

    //释放播放器资源
    private void release() {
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

        // Ends the native profiling session once both players are released.
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    /**
     * Takes a View so it can serve as a click handler; it attaches the holder again and calls
     * start only when the player is not already playing, so repeated calls do not restart
     * playback.
     */
    public void handleSurfaceView(View view) {
        mPlayer.setDisplay(surfaceView.getHolder());
        if (!mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    // 模式2：TextureView
    public void handleTextureView(View view) {
        // Sets the saved Surface again, which is null if the texture has been destroyed since.
        mPlayer1.setSurface(mSurface);
        if (!mPlayer1.isPlaying()) {
            mPlayer1.start();
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 is handled; any other code does nothing.
            switch (msg.what){
                case 1:
                    dialog();
                    break;
            }
        }
    }

}
