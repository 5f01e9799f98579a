package com.britelin.spt.mobile.activity.Fire.util;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * The one MediaPlayer of the video lists. A play goes initMediaPLayer, setDataSource,
 * setVideoListener, setPlayTextureView/setSurfaceTexture, prepare; playback starts once prepared,
 * then the listener gets onStart, onPlayProgress about twice a second and onCompletion.
 * reset() stops and releases the player without calling the listener.
 */
public class MediaPlayerTool {
    private static final String TAG = "MediaPlayerTool";
    private static MediaPlayerTool instance;

    public interface VideoListener {
        void onStart();

        /** Called by the screens themselves when they stop a play. */
        void onStop();

        void onCompletion();

        /** Rotation of the picture in degrees; android.media.MediaPlayer reports none, so it is not called. */
        void onRotationInfo(int rotation);

        void onPlayProgress(long currentPosition);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private boolean prepared;
    private VideoListener listener;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player == null || !prepared) return;
            if (listener != null) listener.onPlayProgress(player.getCurrentPosition());
            handler.postDelayed(this, 500);
        }
    };

    public static synchronized MediaPlayerTool getInstance() {
        if (instance == null) instance = new MediaPlayerTool();
        return instance;
    }

    /** Replaces the player with a fresh one. */
    public void initMediaPLayer() {
        reset();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.start();
                if (listener != null) listener.onStart();
                handler.post(progress);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progress);
                if (listener != null) listener.onCompletion();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The row keeps its cover and spinner; the next play starts from initMediaPLayer.
                Log.e(TAG, "playback error " + what + "/" + extra);
                reset();
                return true;
            }
        });
        if (surface != null) player.setSurface(surface);
    }

    public void setDataSource(String url) {
        if (player == null) initMediaPLayer();
        try {
            player.setDataSource(url);
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + url, e);
        }
    }

    public void setVolume(float volume) {
        if (player != null) player.setVolume(volume, volume);
    }

    public void setVideoListener(VideoListener videoListener) {
        listener = videoListener;
    }

    /** Draws into the view's texture as soon as the view has one. */
    public void setPlayTextureView(TextureView view) {
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                setSurfaceTexture(texture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (texture == surfaceTexture) {
                    surfaceTexture = null;
                    if (player != null) player.setSurface(null);
                    if (surface != null) surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        if (view.isAvailable()) setSurfaceTexture(view.getSurfaceTexture());
    }

    /** The texture the player currently draws into, for a view that takes over the play; may be null. */
    public SurfaceTexture getAvailableSurfaceTexture() {
        return surfaceTexture;
    }

    public void setSurfaceTexture(SurfaceTexture texture) {
        if (texture == null || texture == surfaceTexture) return;
        Surface old = surface;
        surfaceTexture = texture;
        surface = new Surface(texture);
        if (player != null) player.setSurface(surface);
        if (old != null) old.release();
    }

    public void prepare() {
        if (player == null) return;
        try {
            player.prepareAsync();
        } catch (RuntimeException e) {
            // No usable data source: the row stays idle.
            Log.e(TAG, "cannot prepare", e);
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /** Length in milliseconds; 0 before the player is prepared. */
    public long getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    /** Stops and releases the player. */
    public void reset() {
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }
}
