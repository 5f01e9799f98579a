// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer): keeps the player state (data source,
// options, prepared, playing) without decoding; the stream itself cannot be played on a JVM.
package tv.danmaku.ijk.media.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    private String dataSource;
    private boolean startOnPrepared = true;
    private boolean prepared;
    private boolean playing;

    public static void native_profileEnd() {
    }

    public void setSpeed(float speed) {
    }

    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER && "start-on-prepared".equals(name)) startOnPrepared = value != 0;
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) throw new IOException("empty data source");
        dataSource = path;
    }

    /**
     * Marks the player prepared, and playing unless start-on-prepared was set to 0, at once; real
     * ijkplayer prepares in the background and reports through a listener.
     */
    public void prepareAsync() {
        if (dataSource == null) return;
        prepared = true;
        if (startOnPrepared) playing = true;
    }

    public void setSurface(Surface surface) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void start() {
        if (prepared) playing = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
        prepared = false;
        dataSource = null;
    }
}
