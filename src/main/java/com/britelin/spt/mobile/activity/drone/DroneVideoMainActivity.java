/*
 * Shows a live drone view that plays the irRtmp stream through an IjkMediaPlayer on a TextureView.
 * It also shows a scrolling list of video items, auto-played one at a time through the shared
 * MediaPlayerTool, a WebView map page loaded from assets, and buttons that send alarm
 * classifications and camera commands. Network results come back to MyHandler on the UI thread,
 * which shows toasts, forwards data to the page through AppInterface, or opens the offline dialog.
 * List playback is coordinated through shared fields: videoPositionList holds fully visible
 * adapter positions, currentPlayIndex points into it, currentPlayView marks the playing row, and
 * jumpVideoPosition carries state from onPause to onResume. Scroll, completion, focus and
 * lifecycle callbacks all feed into checkPlayVideo and playVideoByPosition.
 */
package com.britelin.spt.mobile.activity.drone;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.DataManagementActivity;
import com.britelin.spt.mobile.activity.Fire.bean.MainVideoBean;
import com.britelin.spt.mobile.activity.Fire.util.DataUtil;
import com.britelin.spt.mobile.activity.Fire.util.MediaPlayerTool;
import com.britelin.spt.mobile.activity.Fire.util.MyUtil;
import com.britelin.spt.mobile.activity.drone.adapter.DroneMainAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.utils.JusApplication;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 描述:实时列表主界面
 */

public class DroneVideoMainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static SimpleDateFormat dateFormats = new SimpleDateFormat("yyyy-MM-dd");
    private RelativeLayout addjustmentsrpvrl;
    private AppInterface appInterface;
    private ArrayList<MainVideoBean> dataList;
    private RecyclerView rv_video;//视频列表
    /**
     * Index into videoPositionList, not an adapter position; playVideoByPosition wraps it back to
     * 0 once it runs past the end of the list.
     */
    int currentPlayIndex;
    private MediaPlayerTool mMediaPlayerTool;//播放器工具
    /**
     * The rl_video view of the row now playing, or null when nothing plays; onStop clears it, and
     * the scroll listener checks it.
     */
    View currentPlayView;
    private String endDate;
    private String id;
    private String image;
    private String irRtmp;
    private LinearLayout linearLayout;
    private List<Configs> list;
    private Activity mActivity;
    private IjkMediaPlayer mPlayer;
    /**
     * Kept as a field so onPause can later call onStop on the listener of the row that is still
     * playing.
     */
    MediaPlayerTool.VideoListener myVideoListener;
    private MyHandler myHandler;
    private String name;
    private SharedPreferences preferences;
    private String startDate;
    private TimerTask task;
    private TimerTask tasks;
    private TextureView textureView;
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;
    private String userId;
    private RelativeLayout vaddadjustmentslpvrl;
    private RelativeLayout vaddapertureslpv;
    private RelativeLayout vaddaperturesrpv;
    private RelativeLayout vaddarrowbrl;
    private RelativeLayout vaddarrowlrl;
    private RelativeLayout vaddarrowrrl;
    private TextView vaddbatltv;
    private TextView vaddburningweeds;
    private TextView vadddustrialfire;
    private TextView vaddersidentsfire;
    private TextView vaddfalse;
    private TextView vaddfire;
    private SeekBar vaddsb;
    private RelativeLayout vaddsprvrl;
    private RelativeLayout vaddstpv;
    private RelativeLayout vaddzoomslpv;
    private RelativeLayout vaddzoomsrpv;
    private ImageView videoaddimgarrowt;
    private String vlRtmp;
    private ImageView yuntaiarrowb;
    private ImageView yuntaiarrowl;
    private ImageView yuntaiarrowr;
    private RelativeLayout yuntaiarrowt;
    private Button yuntairesume;
    /**
     * Sent with every camera command; the seek bar sets it to progress + 1, so progress 0 gives
     * speed 1.
     */
    private int speed = 5;
    private WebView webView = null;
    private Timer timerGPS = new Timer();
    private long period = 2000;
    private Surface mSurface;
    /**
     * Lets refreshVideo run only on the first window focus gain, not on every later one.
     */
    boolean isFirst = true;
    /**
     * Adapter positions of fully visible rows from the last checkPlayVideo, in child order and
     * without duplicates.
     */
    ArrayList<Integer> videoPositionList = new ArrayList<Integer>();
    /**
     * -1 means no position is recorded; jumpNotCloseMediaPlay sets it and onResume resets it to
     * -1.
     */
    private int jumpVideoPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_dronevideomain, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // Runs first because it creates myHandler, which every network call below is handed.
        initView();
        // Must be set before initWebView, because AppInterface is built with it and its bridge
        // methods post to it with runOnUiThread.
        mActivity = DroneVideoMainActivity.this;
        initWebView();
        name = getIntent().getStringExtra("name");
        mTitleTV.setText(name);
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBgIV.setVisibility(View.GONE);
        preferences = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id", "");//用户id
        vlRtmp = getIntent().getStringExtra("vlRtmp");
        // Read before the surface listener is set, because createPlayer uses irRtmp as its data
        // source once the texture becomes available.
        irRtmp = getIntent().getStringExtra("irRtmp");
        id = getIntent().getStringExtra("id");
        image = getIntent().getStringExtra("image");
        textureView = (TextureView) findViewById(R.id.texture_view);
        // The infrared player is only created and attached when this TextureView's surface is
        // ready, not here.
        textureView.setSurfaceTextureListener(listener);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        linearLayout.setBackground(getResources().getDrawable(R.drawable.icon_no_data));
        rv_video = (RecyclerView) findViewById(R.id.rv_video);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(JusApplication.mContext);
        rv_video.setLayoutManager(mLayoutManager);
        // The list rows come from the visible-light stream URL and the cover image passed in the
        // intent.
        dataList = DataUtil.createData(vlRtmp,image);
        rv_video.setAdapter(new DroneMainAdapter(DroneVideoMainActivity.this, dataList));
        // Adds the activity_margin2 gap above every row except adapter position 0, so the first
        // row sits flush at the top.
        rv_video.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position != 0) {
                    outRect.top = (int) getResources().getDimension(R.dimen.activity_margin2);
                }
            }
        });
        rv_video.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // While scrolling, the playing row is reset as soon as its video view is no longer
                // fully inside the list.
                if (currentPlayView != null) {
                    boolean playRange = isPlayRange(currentPlayView, recyclerView);
                    if (!playRange) {
                        mMediaPlayerTool.reset();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only when scrolling stops are the visible rows collected again; if nothing is
                // playing, the first collected row starts.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkPlayVideo();
                    if (currentPlayView == null) {
                        playVideoByPosition(-1);
                    }
                }
            }
        });
        mMediaPlayerTool = MediaPlayerTool.getInstance();
        // Requests storage permission; both callbacks are empty, so granting or denying does not
        // change anything else here.
        AndPermission.with(JusApplication.mContext)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                    }
                })
                .start();
    }

    private void initView() {
        // Created on the UI thread, so handleMessage runs there and can touch views directly.
        myHandler = new MyHandler();
       
        vaddbatltv = (TextView) findViewById(R.id.vaddbatltv);
        
        vaddsb = (SeekBar) findViewById(R.id.vaddsb);
        
        // The activity itself handles seek bar changes through onProgressChanged.
        vaddsb.setOnSeekBarChangeListener(this);
       
        vaddfalse = (TextView) findViewById(R.id.vaddfalse);
       
        vaddfalse.setOnClickListener(this);
       
        // Each control gets both listeners: onTouch swaps its pressed look, and onClick sends the
        // request.
        vaddfalse.setOnTouchListener(this);
        vaddfire = (TextView) findViewById(R.id.vaddfire);
        vaddfire.setOnClickListener(this);
        vaddfire.setOnTouchListener(this);
        vadddustrialfire = (TextView) findViewById(R.id.vadddustrialfire);
        vadddustrialfire.setOnClickListener(this);
        vadddustrialfire.setOnTouchListener(this);
        vaddersidentsfire = (TextView) findViewById(R.id.vaddersidentsfire);
        vaddersidentsfire.setOnClickListener(this);
        vaddersidentsfire.setOnTouchListener(this);
        vaddburningweeds = (TextView) findViewById(R.id.vaddburningweeds);
        vaddburningweeds.setOnClickListener(this);
        vaddburningweeds.setOnTouchListener(this);
       
        // Only a click listener is set here, and onClick has no case for this id, so clicks fall
        // to its default branch.
        yuntairesume = (Button) findViewById(R.id.yuntairesume);
        
        yuntairesume.setOnClickListener(this);
        // These image views only change their pictures in onTouch; touches arrive on their parent
        // layouts.
        yuntaiarrowl = (ImageView) findViewById(R.id.yuntaiarrowl);
        videoaddimgarrowt = (ImageView) findViewById(R.id.videoaddimgarrowt);
        yuntaiarrowb = (ImageView) findViewById(R.id.yuntaiarrowb);
        vaddarrowbrl = (RelativeLayout) findViewById(R.id.vaddarrowbrl);
        
        vaddarrowbrl.setOnClickListener(this);
        vaddarrowbrl.setOnTouchListener(this);
        vaddarrowrrl = (RelativeLayout) findViewById(R.id.vaddarrowrrl);
        vaddarrowrrl.setOnClickListener(this);
        vaddarrowrrl.setOnTouchListener(this);
       
        yuntaiarrowr = (ImageView) findViewById(R.id.yuntaiarrowr);
        yuntaiarrowt = (RelativeLayout) findViewById(R.id.yuntaiarrowt);
        yuntaiarrowt.setOnClickListener(this);
        yuntaiarrowt.setOnTouchListener(this);
        vaddarrowlrl = (RelativeLayout) findViewById(R.id.vaddarrowlrl);
        vaddarrowlrl.setOnClickListener(this);
        vaddarrowlrl.setOnTouchListener(this);
      
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // By the first focus gain the rows are laid out, so the screen positions checked in
        // isPlayRange are real.
        if (isFirst) {
            isFirst = false;
            refreshVideo();
        }
    }

    private TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // createPlayer builds the player only once; when the texture becomes available again,
            // the existing player just gets the new Surface.
            createPlayer();
            // This Surface wraps the texture and is released either in onSurfaceTextureDestroyed
            // or in onDestroy.
            mSurface = new Surface(surface);
            mPlayer.setSurface(mSurface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture. The listener stays,
            // so a new surface is attached when the texture becomes available again.
            if (mPlayer != null) {
                mPlayer.setSurface(null);
            }
            if (mSurface != null) {
                mSurface.release();
            }
            mSurface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    //收集处于可播放范围内的Item位置
    private void checkPlayVideo() {
        // Resets the play cursor to the first candidate and rebuilds the list from attached
        // children only, not from the whole adapter.
        currentPlayIndex = 0;
        videoPositionList.clear();
        int childCount = rv_video.getChildCount();
        for (int x = 0; x < childCount; x++) {
            View childView = rv_video.getChildAt(x);
            // The test uses each row's inner rl_video view, so a row counts only if its video area
            // fits, even when the rest of the row is cut off.
            boolean playRange = isPlayRange(childView.findViewById(R.id.rl_video), rv_video);
            if (playRange) {
                int position = rv_video.getChildAdapterPosition(childView);
                // Negative positions, such as for children being removed, are skipped.
                if (position >= 0 && !videoPositionList.contains(position))
                    videoPositionList.add(position);
            }
        }
    }

    //判断Item是否在播放逻辑的范围之内
    private boolean isPlayRange(View childView, View parentView) {
        if (childView != null && parentView != null) {
            int[] childLocal = new int[2];
            childView.getLocationOnScreen(childLocal);
            int[] parentLocal = new int[2];
            parentView.getLocationOnScreen(parentLocal);
            // Only vertical fit is checked. For a parent with top 200 and height 1000, and a child
            // 300 high, the child's top must lie between 200 and 900; a top of 950 fails.
            if (childLocal[1] >= parentLocal[1]) {
                return childLocal[1] <= parentLocal[1] + parentView.getHeight() - childView.getHeight(); //完全可以显示
            }
        }
        // Null views, or a child starting above the parent's top, count as out of range.
        return false;
    }

    //根据isResumePlay取播放resumePosition或者playIndex指定的视频
    private void playVideoByPosition(final int resumePosition) {
        // A non-negative argument reattaches to a player that is already running at that adapter
        // position; -1 starts the next candidate from scratch.
        final boolean isResumePlay = resumePosition >= 0;
        // A fresh start needs at least one candidate and a player tool; otherwise nothing happens.
        if (isResumePlay == false && (videoPositionList.size() == 0 || mMediaPlayerTool == null)) return;
        if (isResumePlay == false) mMediaPlayerTool.reset();
        // The assignment inside the expression writes the wrap back: with list [2, 3] and
        // currentPlayIndex 2, the index becomes 0 and position 2 plays.
        final int playPosition = isResumePlay ? resumePosition : videoPositionList.get(currentPlayIndex >= videoPositionList.size() ? (currentPlayIndex = 0) : currentPlayIndex);
        // If that position has no bound view holder, nothing plays and currentPlayView keeps its
        // old value.
        final DroneMainAdapter.MyViewHolder vh = (DroneMainAdapter.MyViewHolder) rv_video.findViewHolderForAdapterPosition(playPosition);
        if (vh != null) {
            currentPlayView = vh.rl_video;
            if (isResumePlay) {
                vh.pb_video.setVisibility(View.GONE);
                vh.iv_play_icon.setVisibility(View.GONE);
                vh.iv_cover.setVisibility(View.GONE);
            } else {
                vh.iv_play_icon.setVisibility(View.GONE);
                vh.pb_video.setVisibility(View.VISIBLE);
                vh.iv_cover.setVisibility(View.VISIBLE);
                vh.tv_play_time.setText("");

                // A fresh start initialises the player and loads the URL of the data item at that
                // position.
                mMediaPlayerTool.initMediaPLayer();
                String videoUrl = dataList.get(playPosition).getVideoUrl();
                mMediaPlayerTool.setDataSource(videoUrl);
            }
            // Volume is set to 0 on both paths, so list playback is always muted.
            mMediaPlayerTool.setVolume(0);
            // Each call builds a new listener bound to this view holder and replaces the previous
            // one on the tool.
            myVideoListener = new MediaPlayerTool.VideoListener() {

                @Override
                public void onStart() {
                    vh.iv_play_icon.setVisibility(View.GONE);
                    vh.pb_video.setVisibility(View.GONE);
                    // The cover stays 300 ms after start before it is hidden.
                    vh.iv_cover.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vh.iv_cover.setVisibility(View.GONE);
                        }
                    }, 300);
                }

                @Override
                public void onStop() {
                    vh.pb_video.setVisibility(View.GONE);
                    vh.iv_cover.setVisibility(View.VISIBLE);
                    vh.iv_play_icon.setVisibility(View.VISIBLE);
                    vh.tv_play_time.setText("");
                    // Clearing this lets the idle-scroll handler start a candidate again.
                    currentPlayView = null;
                }

                @Override
                public void onCompletion() {
                    // Moves on to the next candidate; with three candidates, finishing the third
                    // sets the index to 3, which wraps to 0, so the visible rows loop.
                    currentPlayIndex++;
                    playVideoByPosition(-1);
                }

                @Override
                public void onRotationInfo(int rotation) {
                    vh.playTextureView.setRotation(rotation);
                }

                @Override
                public void onPlayProgress(long currentPosition) {
                    // Shows time remaining: duration minus current position, formatted by
                    // MyUtil.fromMMss.
                    String date = MyUtil.fromMMss(mMediaPlayerTool.getDuration() - currentPosition);
                    vh.tv_play_time.setText(date);
                }
            };

            mMediaPlayerTool.setVideoListener(myVideoListener);
            // Reattaching hands the tool's existing surface texture to the row's view without a
            // new prepare; a fresh start resets the view, gives the tool its texture and prepares.
            if (isResumePlay) {
                vh.playTextureView.resetTextureView(mMediaPlayerTool.getAvailableSurfaceTexture());
                mMediaPlayerTool.setPlayTextureView(vh.playTextureView);
                vh.playTextureView.postInvalidate();
            } else {
                vh.playTextureView.resetTextureView();
                mMediaPlayerTool.setPlayTextureView(vh.playTextureView);

                mMediaPlayerTool.setSurfaceTexture(vh.playTextureView.getSurfaceTexture());
                mMediaPlayerTool.prepare();
            }
        }
    }

    //记录跳转时不关闭播放的视频位置
    public void jumpNotCloseMediaPlay(int position) {
        // Recorded before leaving the screen so onResume can reattach to that row instead of
        // restarting.
        this.jumpVideoPosition = position;
    }

    //刷新页面视频
    public void refreshVideo() {
        // Resets any playback, collects the fully visible rows again and plays the first of them.
        if (mMediaPlayerTool != null) {
            mMediaPlayerTool.reset();
            checkPlayVideo();
            playVideoByPosition(-1);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reattaches only if the recorded position is the current candidate and the tool is still
        // playing; any other case does a full refresh.
        if (jumpVideoPosition != -1 && videoPositionList.size() > currentPlayIndex && jumpVideoPosition == videoPositionList.get(currentPlayIndex) && mMediaPlayerTool != null && mMediaPlayerTool.isPlaying()) {
            playVideoByPosition(jumpVideoPosition);
        } else
            refreshVideo();
        // Cleared on every resume, so a recorded jump is used at most once.
        jumpVideoPosition = -1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMediaPlayerTool != null) {
            // When leaving from the playing row, the player keeps running; only that row's UI is
            // switched to its stopped state 300 ms later through onStop.
            if (videoPositionList.size() > currentPlayIndex && jumpVideoPosition == videoPositionList.get(currentPlayIndex))
                rv_video.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (myVideoListener != null) myVideoListener.onStop();
                    }
                }, 300);
            else {
                // Otherwise playback is reset and the recorded position is added as a candidate,
                // with the cursor set on it. When none is recorded, -1 itself is added; onResume
                // then takes the refresh path, which rebuilds the list.
                mMediaPlayerTool.reset();
                if (!videoPositionList.contains(jumpVideoPosition))
                    videoPositionList.add(jumpVideoPosition);
                currentPlayIndex = videoPositionList.indexOf(jumpVideoPosition);
            }
        }
    }

    /**
     * Plays the infrared stream into the TextureView surface; later calls do nothing while the
     * player exists.
     */
    private void createPlayer() {
        if (mPlayer == null) {
            mPlayer = new IjkMediaPlayer();
            mPlayer.setSpeed(1.0f);
            // Options must be set before prepare. With start-on-prepared at 1, playback starts
            // once prepareAsync has prepared the stream.
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
            // An IOException from setDataSource is only printed, and prepareAsync is still called
            // afterwards.
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mPlayer.setDataSource(irRtmp);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mPlayer.prepareAsync();
        }
    }

    @Override
    public void onClick(View v) {
        // The five alarm buttons send their label to TheEventProcessing; the four direction views
        // send commands "1" to "4" with the current speed.
        switch (v.getId()) {
            case R.id.vaddfalse:
                TheEventProcessing("误报");
                break;
            case R.id.vaddfire:
                TheEventProcessing("火情");
                break;
            case R.id.vadddustrialfire:
                TheEventProcessing("工业用火");
                break;
            case R.id.vaddersidentsfire:
                TheEventProcessing("居民用火");
                break;
            case R.id.vaddburningweeds:
                TheEventProcessing("燃烧杂草");
                break;
            case R.id.yuntaiarrowt:
                RequestedAction("1", speed);
                break;
            case R.id.vaddarrowlrl:
                RequestedAction("3", speed);
                break;
            case R.id.vaddarrowrrl:
                RequestedAction("4", speed);
                break;
            case R.id.vaddarrowbrl:
                RequestedAction("2", speed);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the alarm types from the local database and puts the cid of the type whose description
     * equals the label; if several match, the last wins, and if none does, configId is left out.
     */
    private void TheEventProcessing(String type) {
        list = DefineDBTools.getALARMTYPE(this);
        JSONObject object = new JSONObject();
        for (int i = 0; i < list.size(); i++) {
            if (type.equals(list.get(i).getDescription())) {
                object.put("configId", list.get(i).getCid());
            }
        }
        object.put("fireId", id);
        object.put("userId", userId);//用户id
        object.put("platFormId", getResources().getString(R.string.control_pictures));

        // The result arrives later as a message to myHandler.
        NetworkUtils.sendAlarmInfo(object, DefineDBTools.getUrl(getApplicationContext(), "host"), myHandler);
    }

    /**
     * Each of these View-taking methods sends one fixed command code with the current speed.
     */
    public void adjustmentslpv(View view) {
        RequestedAction("8", speed);
    }

    public void adjustmentsrpv(View view) {
        RequestedAction("7", speed);
    }

    public void apertureslpv(View view) {
        RequestedAction("10", speed);
    }

    public void aperturesrpv(View view) {
        RequestedAction("9", speed);
    }

    public void zoomslpv(View view) {
        RequestedAction("6", speed);
    }

    public void zoomsrpv(View view) {
        RequestedAction("5", speed);
    }

    /**
     * Builds the command JSON with speed as a string and control "0"; the toast is shown before
     * the request goes out, whatever its outcome.
     */
    private void RequestedAction(String command, int speed) {

        JSONObject object1 = new JSONObject();
        object1.put("speed", speed + "");
        object1.put("control", "0");
        object1.put("command", command);
        Toast.makeText(DroneVideoMainActivity.this, "相机操作请求已发送,等待相机响应", Toast.LENGTH_SHORT).show();
        NetworkUtils.fireproof("", "4", id, object1.toString(), name, DefineDBTools.getUrl(getApplicationContext(), "host"), myHandler);

    }

    /**
     * Shown from MyHandler on message 4. The close view dismisses the dialog and finishes the
     * activity, while cancel and ok only dismiss it.
     */
    private void dialog() {
        final View logOutView = this.getLayoutInflater().inflate(R.layout.infrared_choice_window, null);
        final Dialog logOutWindow = ViewUtils.getDialog(this, logOutView, false);
        logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
        final TextView warringMessage2TV = (TextView) logOutView.findViewById(R.id.tv_warring_message_new);
        warringMessage2TV.setText("无法查看实时视频,也无法获取定位");
        ImageView imageView = (ImageView) logOutView.findViewById(R.id.imgview);
        imageView.setBackground(getResources().getDrawable(R.drawable.icon_syen));
        final TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
        final TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
        final TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);

        warringMessageTV.setText("当前飞行设备不在线");
        deleteCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOutWindow.dismiss();
                finish();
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
            }
        });
        logOutWindow.show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.vaddfalse:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        vaddfalse.setBackgroundResource(R.drawable.bg_rectangle_yellow);
                        vaddfalse.setTextColor(getResources().getColor(R.color.yellow));
                        break;
                    case MotionEvent.ACTION_UP:
                        vaddfalse.setTextColor(getResources().getColor(R.color.green));
                        vaddfalse.setBackgroundResource(R.drawable.bg_rectangle_green);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.vaddfire:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        vaddfire.setBackgroundResource(R.drawable.bg_rectangle_yellow);
                        vaddfire.setTextColor(getResources().getColor(R.color.yellow));
                        break;
                    case MotionEvent.ACTION_UP:
                        vaddfire.setTextColor(getResources().getColor(R.color.green));
                        vaddfire.setBackgroundResource(R.drawable.bg_rectangle_green);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.vadddustrialfire:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        vadddustrialfire.setBackgroundResource(R.drawable.bg_rectangle_yellow);
                        vadddustrialfire.setTextColor(getResources().getColor(R.color.yellow));
                        break;
                    case MotionEvent.ACTION_UP:
                        vadddustrialfire.setTextColor(getResources().getColor(R.color.green));
                        vadddustrialfire.setBackgroundResource(R.drawable.bg_rectangle_green);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.vaddersidentsfire:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        vaddersidentsfire.setBackgroundResource(R.drawable.bg_rectangle_yellow);
                        vaddersidentsfire.setTextColor(getResources().getColor(R.color.yellow));
                        break;
                    case MotionEvent.ACTION_UP:
                        vaddersidentsfire.setTextColor(getResources().getColor(R.color.green));
                        vaddersidentsfire.setBackgroundResource(R.drawable.bg_rectangle_green);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.vaddburningweeds:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        vaddburningweeds.setBackgroundResource(R.drawable.bg_rectangle_yellow);
                        vaddburningweeds.setTextColor(getResources().getColor(R.color.yellow));
                        break;
                    case MotionEvent.ACTION_UP:
                        vaddburningweeds.setTextColor(getResources().getColor(R.color.green));
                        vaddburningweeds.setBackgroundResource(R.drawable.bg_rectangle_green);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.yuntaiarrowt:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        videoaddimgarrowt.setImageResource(R.drawable.cgarrowt);
                        break;
                    case MotionEvent.ACTION_UP:
                        videoaddimgarrowt.setImageResource(R.drawable.arrowt);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.vaddarrowlrl:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        yuntaiarrowl.setImageResource(R.drawable.cgaarowl);
                        break;
                    case MotionEvent.ACTION_UP:
                        yuntaiarrowl.setImageResource(R.drawable.arrowl);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.vaddarrowrrl:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        yuntaiarrowr.setImageResource(R.drawable.cgarrowr);
                        break;
                    case MotionEvent.ACTION_UP:
                        yuntaiarrowr.setImageResource(R.drawable.arrowr);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.vaddarrowbrl:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        yuntaiarrowb.setImageResource(R.drawable.cgarrowb);
                        break;
                    case MotionEvent.ACTION_UP:
                        yuntaiarrowb.setImageResource(R.drawable.arrowb);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return false;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 shows "X1" and sets speed 1; every change, whatever its source, sends command
        // "5" with the new speed.
        vaddbatltv.setText("X" + (progress + 1));
        speed = progress + 1;
        RequestedAction("5", speed);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onDestroy() {
        // Cancels the timer tasks if set, then stops and releases the infrared player and its
        // Surface, nulling both fields.
        super.onDestroy();
        if (task != null) {
            task.cancel();
        }
        if (tasks != null) {
            tasks.cancel();
        }
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    /**
     * Handles the network replies. -1 toasts the error text, 1 forwards data to the map page, 2
     * toasts success, 3 sends the first location to the page, and 4 cancels tasks and opens the
     * offline dialog.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    Toast.makeText(DroneVideoMainActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // appInterface exists by now, because initWebView runs during initFindView
                    // before any request is sent.
                    appInterface.Plotthehistory(msg.obj.toString());
                    break;
                case 2:
                    Toast.makeText(DroneVideoMainActivity.this, "相机事件处理成功!", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    try {
                        JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                        JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                        // An empty data array shows the reply's msg text instead of moving the
                        // map.
                        if (jsonArray.size() == 0) {
                            Toast.makeText(DroneVideoMainActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Only the first entry's lat and lon are used; any parse error in this
                        // case is silently ignored.
                        final JSONObject object = jsonArray.getJSONObject(0);
                        appInterface.helfLocation(object.getString("lat"), object.getString("lon"));
                    } catch (Exception e) {
                    }
                    break;
                case 4:
                    if (tasks != null) {
                        tasks.cancel();
                    }
                    dialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Enables JavaScript, exposes appInterface to the page, loads the local machine.html, and
     * routes page file choosers to DataManagementActivity.
     */
    private void initWebView() {
        appInterface = new AppInterface(mActivity);
        webView = (WebView) findViewById(R.id.wv_webview);
        webView.getSettings().setJavaScriptEnabled(true);//设置WebView是否支持JavaScript脚本语言
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);// 支持缩放
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Page scripts reach the AppInterface methods through the name "android".
        webView.addJavascriptInterface(appInterface, "android");
        webView.setWebViewClient(new MyWebViewClient());
        //加载本地html
        webView.loadUrl("file:///android_asset/machine.html");
        webView.setWebChromeClient(new WebChromeClient() {

            // The openFileChooser variants keep a single-Uri callback and onShowFileChooser keeps
            // the array callback; all of them open the same picker.
            public void openFileChooser(ValueCallback<Uri> multiplefiles, String acceptType) {
                Log.i("test", "openFileChooser 1");
                uploadFile = multiplefiles;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> multiplehelf) {
                Log.i("test", "openFileChooser 2");
                uploadFile = multiplehelf;
                openFileChooseProcess();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> UploadFilemultilocation, String acceptType, String capture) {
                Log.i("test", "openFileChooser 3");
                uploadFile = UploadFilemultilocation;
                openFileChooseProcess();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                // Returning true means this code owns the callback and must answer it, which
                // onActivityResult does.
                return true;
            }
        });
    }

    private void openFileChooseProcess() {
        // Request code 0 is the value onActivityResult checks for.
        Intent i = new Intent(DroneVideoMainActivity.this, DataManagementActivity.class);
        startActivityForResult(i, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 0) return;
        // DataManagementActivity returns the picked file's path in the "result" extra.
        String path = (resultCode == Activity.RESULT_OK && data != null) ? data.getStringExtra("result") : null;
        Uri result = path == null ? null : Uri.fromFile(new File(path));
        // Both callbacks are answered, with null on cancel, and then cleared, so the WebView is
        // not left waiting on a chooser.
        if (uploadFiles != null) {
            uploadFiles.onReceiveValue(result == null ? null : new Uri[]{result});
            uploadFiles = null;
        }
        if (uploadFile != null) {
            uploadFile.onReceiveValue(result);
            uploadFile = null;
        }
    }

    /**
     * Bridge called from page JavaScript; such calls do not arrive on the UI thread, so each
     * method posts its WebView work with runOnUiThread.
     */
    class AppInterface {
        private Context mCtx;

        public AppInterface(Context c) {
            mCtx = c;
        }

        @JavascriptInterface
        public void Plotthehistory(final String data) {
            final String json;
            try {
                // Parsing and then serialising again means only well-formed JSON reaches the
                // javascript: URL; for data {"a":1} the page gets Plotthehistory({"a":1}), and
                // input that fails to parse drops the call.
                json = JSON.toJSONString(JSON.parse(data));
            } catch (Exception e) {
                return;
            }
            //异步方法
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:Plotthehistory(" + json + ")");
                }
            });
        }

        @JavascriptInterface
        public void helfLocation(final String y, final String x) {
            final double lat;
            final double lon;
            try {
                // Only numbers reach the script: " 30.5" parses to 30.5, and non-numeric input
                // drops the call; y is passed first as lat and x second as lon.
                lat = Double.parseDouble(y.trim());
                lon = Double.parseDouble(x.trim());
            } catch (Exception e) {
                return;
            }
            //异步方法
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:helfLocation(" + lat + "," + lon + ")");
                }
            });
        }

        @JavascriptInterface
        public void btmHide() {
            //异步方法
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Calls the page's btmHide function on the UI thread.
                    webView.loadUrl("javascript:btmHide()");
                }
            });
        }

        @JavascriptInterface
        public void jsCallAndroidArgs(String args) {
            // Only logs the argument; nothing else is done with it.
            Log.e("111222", "onReceiveValue value=" + args);
        }
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("nan://.....")) {
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }
}
