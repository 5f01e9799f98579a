/*
 * Shows one camera's video screen with three parts: a paged list of video items, a separate stream
 * view, and camera-control buttons. Intent extras are copied into static fields, and those fields
 * feed the list data, the adapter and the stream player. List items play one at a time through the
 * shared MediaPlayerTool: checkPlayVideo gathers the fully visible positions, then
 * playVideoByPosition plays the entry at currentPlayIndex, driven by scrolling, focus, onResume
 * and onPause. The stream view plays irRtmp on its own IjkMediaPlayer, and a two-second timer
 * keeps that player attached and started. Buttons, the seek bar and the radio group all end in
 * RequestedAction, and alarm labels go through TheEventProcessing, each passing myHandler to
 * NetworkUtils.
 */
package com.britelin.spt.mobile.activity.ElectronicNetBar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ElectronicNetBar.adapter.MainAdapter;
import com.britelin.spt.mobile.activity.Fire.bean.MainVideoBean;
import com.britelin.spt.mobile.activity.Fire.util.DataUtil;
import com.britelin.spt.mobile.activity.Fire.util.MediaPlayerTool;
import com.britelin.spt.mobile.activity.Fire.util.MyUtil;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.utils.JusApplication;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Acts as its own click, touch and seek-bar listener, so the control views share one onClick, one
 * onTouch and one onProgressChanged that switch on the view id.
 */
public class ElectronicNetBarVideoMainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener{

    private RelativeLayout caddysrl;

    /**
     * Created in initView. Because it is static, each new instance of this activity replaces the
     * handler the previous instance made. Message 2 shows a success toast, 3 clears the stream
     * placeholder background, and 9527 and 9528 hide or show layour_qp on the snapped list item.
     */
    public static MyHandler myHandler;

    private RadioButton scanningopen;
    private RadioButton scanningclose;
    private RadioGroup scanningrg;
    private String deicing = "0";
    /**
     * Overwritten in initFindView from the "ptzControl" preference, which reads as an empty string
     * when the preference is absent.
     */
    private String ptzControl = "0";
    private RelativeLayout vaddsprvrl;

    private ImageView videoaddimgarrowt;

    private Button removeice;

    private TextView vaddfalse;

    private TextView vaddfire;

    private TextView vadddustrialfire;

    private TextView vaddersidentsfire;

    private TextView vaddburningweeds;

    private Button wiper;

    private Button yuntairesume;

    private ImageView yuntaiarrowl;

    private ImageView yuntaiarrowb;

    private ImageView yuntaiarrowr;

    private TextView vaddbatltv;

    private SeekBar vaddsb;
    private RelativeLayout vaddarrowrrl;

    private RelativeLayout vaddarrowbrl;

    private RelativeLayout yuntaiarrowt;

    private RelativeLayout vaddarrowlrl;

    private RelativeLayout addjustmentsrpvrl;

    private RelativeLayout vaddadjustmentslpvrl;

    private RelativeLayout vaddaperturesrpv;

    private RelativeLayout vaddapertureslpv;

    private RelativeLayout vaddzoomsrpv;

    private RelativeLayout vaddzoomslpv;

    private RelativeLayout cbrl;
    private RelativeLayout vaddstpv;

    private View vcbysv;

    /**
     * Static stream address copied from the intent in initFindView; it goes to DataUtil.createData
     * and to the adapter.
     */
    public static String vlRtmp;

    /**
     * Static stream address from the intent; createPlayer uses it as the IjkMediaPlayer data
     * source.
     */
    public static String irRtmp;

    /**
     * Static camera id from the intent. It is sent as fireId in alarm reports and as electVideoId
     * in every camera command.
     */
    public static String id;

    /**
     * Step value sent as dwstep. It starts at 2, and onProgressChanged sets it to progress + 1, so
     * it is never below 1.
     */
    private int speed=2;

    public static String name;

    public static String image;
    /**
     * Cruise toggle state, flipped on every press of yuntairesume. Because it starts false, the
     * first press sends control "0".
     */
    private Boolean Whether_open=false;

    /**
     * Handed to MainAdapter as the item click listener; it takes no action of its own here.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        // Inflated with a null parent, so the root's layout params come from BaseActivity when it
        // attaches the view.
        return getLayoutInflater().inflate(R.layout.activity_videomain, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // Must run first, because it creates myHandler and binds the views that the rest of this
        // method and the timer task use.
        initView();
        // mTitleTV, mMenuOneTV, mMenuTwoTV and mBgIV come from BaseActivity; this restyles the
        // shared title bar for this screen.
        mTitleTV.setText("视频");
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBgIV.setVisibility(View.GONE);

        mMenuOneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing token or user id reads as an empty string. mToken is used by RequestedAction
        // and userId by TheEventProcessing.
        preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        mToken = preferences.getString("token", "");
        userId = preferences.getString("user_id", "");

        ptzControl = preferences.getString("ptzControl","");
        findViewById(R.id.linear).setVisibility(View.GONE);
        // These are copied before the surface listener is set below, so irRtmp is already present
        // when onSurfaceTextureAvailable calls createPlayer.
        vlRtmp = getIntent().getStringExtra("vlRtmp");
        irRtmp = getIntent().getStringExtra("irRtmp");
        id = getIntent().getStringExtra("id");
        image = getIntent().getStringExtra("image");
        name = getIntent().getStringExtra("name");

        findViewById(R.id.quanping_re).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        textureView=(TextureView) findViewById(R.id.texture_view);
        // Alpha 100 out of 255 makes this label's background partly transparent; the label is then
        // hidden a few lines later.
        findViewById(R.id.textView13).getBackground().setAlpha(100);
        linearLayout=(RelativeLayout) findViewById(R.id.linearLayout);
        // Placeholder background, cleared by message 3 once the timer task finds the stream player
        // already playing.
        linearLayout.setBackground(getResources().getDrawable(R.drawable.fire_video_bg));
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Creating the stream player waits for this listener, because IjkMediaPlayer needs a
        // Surface built from the texture.
        textureView.setSurfaceTextureListener(listener);
        textureView.setAlpha(1.0f);
        rv_video = (RecyclerView) findViewById(R.id.rv_video);
        linearLayoutManager = new LinearLayoutManager(JusApplication.mContext);
        rv_video.setLayoutManager(linearLayoutManager);
        // Snaps scrolling to one item at a time; MyHandler cases 9527 and 9528 use findSnapView to
        // locate that item.
        pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(rv_video);
        // Indices of dataList match adapter positions, which playVideoByPosition relies on when it
        // calls dataList.get(playPosition).
        dataList = DataUtil.createData(vlRtmp,image);
        rv_video.setAdapter(new MainAdapter(1, this, dataList,onClickListener,id,name,vlRtmp,irRtmp));
        findViewById(R.id.textView13).setVisibility(View.GONE);
        rv_video.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds an activity_margin2 gap above every item except the first, so the list has
                // no gap at its top edge.
                int position = parent.getChildAdapterPosition(view);
                if (position != 0) {
                    outRect.top = (int) getResources().getDimension(R.dimen.activity_margin2);
                }
            }
        });
        rv_video.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // During a scroll, list playback is reset as soon as the playing item is no longer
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
                // Once scrolling stops, the visible positions are recomputed. A new item starts
                // only when currentPlayView is null, which the listener's onStop sets, and it
                // starts from currentPlayIndex 0 as set by checkPlayVideo.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkPlayVideo();
                    if (currentPlayView == null) {
                        playVideoByPosition(-1);
                    }
                }
            }
        });
        // Shared singleton player for the list items; onStop fetches it again before replaying.
        mMediaPlayerTool = MediaPlayerTool.getInstance();
        // Neither callback does anything, so the screen goes on the same way whether storage
        // permission is granted or denied.
        AndPermission.with(JusApplication.mContext)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

                    }
                }).start();

        // Runs every period, posted from the Timer's thread to the UI thread, where onStop
        // releases and rebuilds mPlayer, so it never uses a released player. It re-attaches
        // mSurface so a player rebuilt in onStop gets its surface within one period, and starts
        // the player once it is no longer playing. Clearing the placeholder background goes
        // through myHandler with what 3.
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("task","要执行的操作");
                        if(mPlayer != null&&mSurface != null){
                            mPlayer.setSurface(mSurface);
                            if (!mPlayer.isPlaying()) {
                                mPlayer.start();
                            }else{
                                myHandler.sendEmptyMessage(3);
                            }

                        }
                    }
                });
            }
        };
        // true makes the timer thread a daemon. The task first runs after period (2000 ms) and
        // then every 2000 ms.
        timerGPS = new Timer(true);
        timerGPS.schedule(task, period, period);
    }
    /**
     * Gives the de-ice button a greyed look. Its click only shows a no-permission toast, and its
     * touch listener keeps the grey icon and text on both press and release.
     */
    @SuppressLint({"ResourceAsColor", "ClickableViewAccessibility"})
    private void hiddenview(){
        removeice.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.removeicenonono, 0, 0);
        removeice.setText("除冰");
        removeice.setTextColor(Color.parseColor("#CCCCCC"));
        removeice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ElectronicNetBarVideoMainActivity.this,"你暂时没有权限，无法点击~",Toast.LENGTH_LONG).show();
            }
        });
        removeice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN ){
                    removeice.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.removeicenonono, 0, 0);
                    removeice.setText("除冰");
                    removeice.setTextColor(Color.parseColor("#CCCCCC"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    removeice.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.removeicenonono, 0, 0);
                    removeice.setText("除冰");
                    removeice.setTextColor(Color.parseColor("#CCCCCC"));
                }
                // Returning false lets the click listener still fire after the touch.
                return false;
            }
        });
    }
    /**
     * Binds the control views and wires their listeners. Labels and arrows use this activity's
     * onClick and onTouch, while de-ice, wiper, cruise and the radio group get their own
     * listeners.
     */
    private void initView() {
        caddysrl=(RelativeLayout) findViewById(R.id.caddysrl);
        caddysrl.setOnClickListener(this);
        cbrl=(RelativeLayout) findViewById(R.id.cbrl);
        cbrl.setOnClickListener(this);
        vcbysv=findViewById(R.id.vcbysv);
        //处理网络请求结果
        myHandler = new MyHandler();
        vaddbatltv=(TextView) findViewById(R.id.vaddbatltv);//倍数
        vaddsb=(SeekBar) findViewById(R.id.vaddsb);//倍数seekbar
        // Every progress change goes to onProgressChanged, which updates speed and sends a
        // command.
        vaddsb.setOnSeekBarChangeListener(this);
        vaddfalse= (TextView) findViewById(R.id.vaddfalse);//误报
        vaddfalse.setOnClickListener(this);
        // Each alarm label gets both listeners: onTouch recolours it while pressed, and onClick
        // reports the matching alarm type.
        vaddfalse.setOnTouchListener(this);
        vaddfire= (TextView) findViewById(R.id.vaddfire);//火情
        vaddfire.setOnClickListener(this);
        vaddfire.setOnTouchListener(this);
        vadddustrialfire=(TextView) findViewById(R.id.vadddustrialfire);//工业用火
        vadddustrialfire.setOnClickListener(this);
        vadddustrialfire.setOnTouchListener(this);
        vaddersidentsfire=(TextView) findViewById(R.id.vaddersidentsfire);//居民用火
        vaddersidentsfire.setOnClickListener(this);
        vaddersidentsfire.setOnTouchListener(this);
        vaddburningweeds=(TextView) findViewById(R.id.vaddburningweeds);//燃烧杂草
        vaddburningweeds.setOnClickListener(this);
        vaddburningweeds.setOnTouchListener(this);

        yuntairesume=(Button) findViewById(R.id.yuntairesume);//巡航启停
        yuntairesume.setOnClickListener(this);

        videoaddimgarrowt=(ImageView) findViewById(R.id.videoaddimgarrowt);
        // yuntaiarrowl, yuntaiarrowb and yuntaiarrowr are only images swapped in onTouch; the
        // clicks are on the surrounding layouts bound next.
        yuntaiarrowl=(ImageView) findViewById(R.id.yuntaiarrowl);//前后左右
        yuntaiarrowb=(ImageView) findViewById(R.id.yuntaiarrowb);
        vaddarrowbrl=(RelativeLayout) findViewById(R.id.vaddarrowbrl);
        vaddarrowbrl.setOnClickListener(this);
        vaddarrowbrl.setOnTouchListener(this);
        vaddarrowrrl=(RelativeLayout) findViewById(R.id.vaddarrowrrl);
        vaddarrowrrl.setOnClickListener(this);
        vaddarrowrrl.setOnTouchListener(this);
        yuntaiarrowr=(ImageView) findViewById(R.id.yuntaiarrowr);
        yuntaiarrowt=(RelativeLayout) findViewById(R.id.yuntaiarrowt);
        yuntaiarrowt.setOnClickListener(this);
        yuntaiarrowt.setOnTouchListener(this);
        vaddarrowlrl=(RelativeLayout) findViewById(R.id.vaddarrowlrl);
        vaddarrowlrl.setOnClickListener(this);
        vaddarrowlrl.setOnTouchListener(this);

        removeice= (Button) findViewById(R.id.removeice);
        wiper= (Button) findViewById(R.id.wiper);

        scanningrg=(RadioGroup)findViewById(R.id.scanningrg);
        scanningopen=(RadioButton)findViewById(R.id.scanningopen);
        scanningclose=(RadioButton)findViewById(R.id.scanningclose);
        // Both choices send command "5" on the "route" function. Open sends control "0" and close
        // sends "1".
        scanningrg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch(checkedId) {
                    case R.id.scanningopen:
                        RequestedAction("5", "0",speed,"route");
                        break;
                    case R.id.scanningclose:
                        RequestedAction("5", "1",speed,"route");
                        break;
                }
            }
        });
        // These touch listeners only swap the pressed and released icon and colour. They return
        // false so the click listeners set below still run.
        removeice.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN ){
                    removeice.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.removeicecheck, 0, 0);
                    removeice.setTextColor(Color.parseColor("#0A984C"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    removeice.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.removeice, 0, 0);
                    removeice.setTextColor(Color.parseColor("#000000"));
                }
                return false;
            }
        });
        wiper.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN ){
                    wiper.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rushcheck, 0, 0);
                    wiper.setTextColor(Color.parseColor("#0A984C"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    wiper.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rushno, 0, 0);
                    wiper.setTextColor(Color.parseColor("#000000"));
                }
                return false;
            }
        });
        // De-icing asks for confirmation first. Only the OK button sends the command; cancel just
        // closes the dialog.
        removeice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
               final Dialog dialogWindow = ViewUtils.getDialog(ElectronicNetBarVideoMainActivity.this, logOutView, false);
               dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // The dialog's bottom panel uses the alpha value held in
                // PatrolMainActivity.transparency.
                logOutView.findViewById(R.id.bottom).getBackground().setAlpha(PatrolMainActivity.transparency);
               TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
               TextView diatitle = (TextView) logOutView.findViewById(R.id.diatitle);
               TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
               TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
               diatitle.setText("请确认是否继续开启？");
               warringMessageTV.setText("提示：建议该功能在低温环境时开启（小于0°C），否则可能会引起设备温度过高而导致功能异常");
               cancelTV.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       dialogWindow.dismiss();
                   }
               });
               okTV.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       dialogWindow.dismiss();
                       // Confirming sends command "5" with control "0" and function "rain".
                       RequestedAction("5", "0",speed,"rain");
                   }
               });
               dialogWindow.show();

            }
        });
        wiper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wiper sends without confirmation, on every click.
                RequestedAction("5", "0",speed,"rain");
            }
        });
        // Replaces the activity listener attached to yuntairesume earlier in this method, which is
        // why onClick(View) has no case for this id.
        yuntairesume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String isopen="";
                // Trace: Whether_open false becomes true and sends "0"; the next press turns it
                // false and sends "1"; the values then keep alternating.
                if(Whether_open){
                    Whether_open=false;
                    isopen="1";
                }else{
                    Whether_open=true;
                    isopen="0";
                }
                RequestedAction("0", isopen,speed,"direction2");

            }
        });
    }
    /**
     * Deferred to the first focus gain, when the list children are laid out and have screen
     * positions for isPlayRange to measure. Later focus changes do not refresh.
     */
    boolean isFirst = true;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isFirst) {
            isFirst = false;
            refreshVideo();
        }
    }

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView rv_video;
    private MediaPlayerTool mMediaPlayerTool;
    private ArrayList<MainVideoBean> dataList;
    //记录当前播放的视频位置
    int currentPlayIndex;
    private PagerSnapHelper pagerSnapHelper;
    //当前播放的view
    View currentPlayView;

    /**
     * Rebuilds videoPositionList from attached children whose rl_video lies fully inside the list,
     * in child order. Duplicates and unbound children, which have a negative position, are
     * skipped, and playback restarts at index 0.
     */
    private void checkPlayVideo() {
        currentPlayIndex = 0;
        videoPositionList.clear();
        int childCount = rv_video.getChildCount();
        for (int x = 0; x < childCount; x++) {
            View childView = rv_video.getChildAt(x);
            boolean playRange = isPlayRange(childView.findViewById(R.id.rl_video), rv_video);
            if (playRange) {
                int position = rv_video.getChildAdapterPosition(childView);
                if (position >= 0 && !videoPositionList.contains(position)) {
                    videoPositionList.add(position);
                }
            }
        }
    }

    /**
     * True only when the child's top is at or below the parent's top and its bottom is at or above
     * the parent's bottom. For example, with the parent at screen y 100 and height 800 and a child
     * of height 300, the child's top must lie in 100..600. A null view gives false.
     */
    private boolean isPlayRange(View childView, View parentView) {
        boolean isPlay = false;
        if (childView == null || parentView == null) return isPlay;

        int[] childLocal = new int[2];
        childView.getLocationOnScreen(childLocal);
        int[] parentLocal = new int[2];
        parentView.getLocationOnScreen(parentLocal);

        if (childLocal[1] >= parentLocal[1] && childLocal[1] <= parentLocal[1] + parentView.getHeight() - childView.getHeight()) {
            isPlay = true;
        } else {
            isPlay = false;
        }
        return isPlay;
    }


    /**
     * The last listener built by playVideoByPosition; onPause calls its onStop directly.
     */
    MediaPlayerTool.VideoListener myVideoListener;

    /**
     * 播放指定adapter位置的视频，resumePosition大于等于0时继续播放该位置，
     * 小于0时按videoPositionList中currentPlayIndex对应的位置重新播放
     */
    private void playVideoByPosition(int resumePosition) {
        // A fresh play needs at least one visible position and a tool. A resume skips this check
        // and plays resumePosition directly.
        if (resumePosition < 0 && (videoPositionList.size() == 0 || mMediaPlayerTool == null)) {
            return;
        }
        boolean isResumePlay = resumePosition >= 0;
        if (!isResumePlay) {
            // A fresh play resets the tool before initMediaPLayer and setDataSource below.
            mMediaPlayerTool.reset();
        }
        // Wraps after onCompletion steps past the end. For example, with two visible positions and
        // an index of 2, playback goes back to index 0.
        if (!isResumePlay && currentPlayIndex >= videoPositionList.size()) {
            currentPlayIndex = 0;
        }
        int playPosition = isResumePlay ? resumePosition : videoPositionList.get(currentPlayIndex);
        MainAdapter.MyViewHolder holder = (MainAdapter.MyViewHolder) rv_video.findViewHolderForAdapterPosition(playPosition);
        // A position that is not laid out has no holder; nothing plays and currentPlayView keeps
        // its old value.
        if (holder == null) return;

        final MainAdapter.MyViewHolder vh = holder;
        currentPlayView = vh.rl_video;

        if (isResumePlay) {
            // On resume the frames already exist, so progress, play icon and cover are all hidden
            // at once.
            vh.pb_video.setVisibility(View.GONE);
            vh.iv_play_icon.setVisibility(View.GONE);
            vh.iv_cover.setVisibility(View.GONE);
        } else {
            vh.iv_play_icon.setVisibility(View.GONE);
            vh.pb_video.setVisibility(View.VISIBLE);
            vh.iv_cover.setVisibility(View.VISIBLE);
            vh.tv_play_time.setText("");
            //切换视频时重新初始化mediaplay再设置数据源
            mMediaPlayerTool.initMediaPLayer();
            String videoUrl = dataList.get(playPosition).getVideoUrl();
            mMediaPlayerTool.setDataSource(videoUrl);
        }

        // List items always play muted.
        mMediaPlayerTool.setVolume(0.0f);
        myVideoListener = new MediaPlayerTool.VideoListener() {
            @Override
            public void onStart() {
                Log.e("video111", "onStart");
                vh.iv_play_icon.setVisibility(View.GONE);
                vh.pb_video.setVisibility(View.GONE);
                // The cover is hidden 300 ms after start, not at once.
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
                currentPlayView = null;
                Log.e("video111", "onStop");
                if(mPlayer != null){
                    mPlayer.release();
                    mPlayer = null;
                    createPlayer();
                }
                mMediaPlayerTool=MediaPlayerTool.getInstance();
                rv_video.post(new Runnable() {
                    @Override
                    public void run() {
                        rv_video.scrollToPosition(0);
                        rv_video.post(new Runnable() {
                            @Override
                            public void run() {
                                mMediaPlayerTool.reset();
                                playVideoByPosition(-1);
                            }
                        });
                    }
                });

            }

            @Override
            public void onCompletion() {
                Log.e("video111", "onCompletion");
                // Advances to the next visible item; playVideoByPosition wraps the index back to 0
                // past the end.
                currentPlayIndex++;
                playVideoByPosition(-1);
            }

            @Override
            public void onRotationInfo(int rotation) {
                vh.playTextureView.setRotation(rotation);
            }

            @Override
            public void onPlayProgress(long currentPosition) {
                // Shows the remaining time, duration minus position. For example, a duration of
                // 60000 and a position of 15000 pass 45000 to MyUtil.fromMMss.
                String date = MyUtil.fromMMss(mMediaPlayerTool.getDuration() - currentPosition);
                vh.tv_play_time.setText(date);
            }
        };
        mMediaPlayerTool.setVideoListener(myVideoListener);
        // A resume hands the tool's existing SurfaceTexture back to the texture view, so it shows
        // current frames without preparing again. A fresh play gives the tool the new texture and
        // calls prepare.
        if (isResumePlay) {
            SurfaceTexture availableSurfaceTexture = mMediaPlayerTool.getAvailableSurfaceTexture();
            vh.playTextureView.resetTextureView(availableSurfaceTexture);
            mMediaPlayerTool.setPlayTextureView(vh.playTextureView);
            vh.playTextureView.postInvalidate();
        } else {
            vh.playTextureView.resetTextureView();
            mMediaPlayerTool.setPlayTextureView(vh.playTextureView);
            mMediaPlayerTool.setSurfaceTexture(vh.playTextureView.getSurfaceTexture());
            mMediaPlayerTool.prepare();
        }
    }

    /**
     * Adapter positions of fully visible items; currentPlayIndex indexes into this list.
     */
    ArrayList<Integer> videoPositionList = new ArrayList<>();
    //不关闭播放界面，跳转到其他界面临时记录的播放位置
    private int jumpVideoPosition = -1;

    //不关闭播放，标记下要从哪一个开始
    public void jumpNotCloseMediaPlay(int position) {
        // Records the position that onPause and onResume compare with the current entry to decide
        // whether to keep playing it.
        jumpVideoPosition = position;
        Message message = new Message();
        message.what = 1;
        message.arg1 = jumpVideoPosition;
    }


    //全局刷新，重新检查可见的视频并播放
    public void refreshVideo() {
        // Does nothing until the tool exists, which it does only after initFindView.
        if (mMediaPlayerTool != null) {
            mMediaPlayerTool.reset();
            checkPlayVideo();
            playVideoByPosition(-1);
        }
    }


    /**
     * 其他情况，去其他界面后，再回到播放
     */
    @Override
    protected void onResume() {
        // Resumes in place only when a jump position was recorded, it equals the current entry and
        // the tool is still playing. Any other case does a full refresh. The record is then
        // cleared to -1.
        super.onResume();
        if (jumpVideoPosition != -1 && videoPositionList.size() > currentPlayIndex && jumpVideoPosition == videoPositionList.get(currentPlayIndex)
                && mMediaPlayerTool != null && mMediaPlayerTool.isPlaying()) {
            playVideoByPosition(jumpVideoPosition);
        } else {
            refreshVideo();
        }
        jumpVideoPosition = -1;
    }

    @Override
    protected void onPause() {
        // When the recorded jump position is the current entry, the listener's onStop runs after
        // 300 ms. Otherwise playback is reset, and currentPlayIndex is pointed at
        // jumpVideoPosition, appending it to the list if absent.
        super.onPause();
        if (mMediaPlayerTool != null) {
            if (videoPositionList.size() > currentPlayIndex && jumpVideoPosition == videoPositionList.get(currentPlayIndex)) {
                rv_video.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (myVideoListener != null) {
                            myVideoListener.onStop();
                        }
                    }
                }, 300);
            } else {
                mMediaPlayerTool.reset();
                if (!videoPositionList.contains(jumpVideoPosition)) {
                    videoPositionList.add(jumpVideoPosition);
                }
                currentPlayIndex = videoPositionList.indexOf(jumpVideoPosition);
            }
        }
    }

    /**
     * Session token from preferences, passed with every camera command.
     */
    private String mToken;

    private String userId;

    private SharedPreferences preferences;

    /**
     * Alarm types, reloaded from the database on each report.
     */
    private List<Configs> list;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no new tick is posted to this activity after it is destroyed, and
        // releases the stream player; nulling it makes a tick already posted skip it.
        timerGPS.cancel();
        task.cancel();
        if(mPlayer != null){
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * The five alarm labels report an alarm type. The four arrow layouts send commands with
     * control "0": yuntaiarrowt sends "1", vaddarrowbrl sends "2", vaddarrowlrl sends "3" and
     * vaddarrowrrl sends "4".
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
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
               RequestedAction("1", "0",speed,"direction1");
                break;
            case R.id.vaddarrowlrl:
                RequestedAction("3", "0",speed,"direction1");
                break;
            case R.id.vaddarrowrrl:
                RequestedAction("4", "0",speed,"direction1");
                break;
            case R.id.vaddarrowbrl:
                RequestedAction("2", "0",speed,"direction1");
                break;
            default:
                break;
        }
    }

    /**
     * Finds configId by matching the label text to an alarm-type description. If several match,
     * the last one wins; if none match, configId is left out of the request.
     */
    private void TheEventProcessing(String fire) {
        list=DefineDBTools.getALARMTYPE(this);
        JSONObject data=new JSONObject();
        for(int i=0;i<list.size();i++){
            if(fire.equals(list.get(i).getDescription())){
                data.put("configId", list.get(i).getCid());
            }
        }
        data.put("fireId", id);
        data.put("userId", userId);
        data.put("platFormId", getResources().getString(R.string.control_pictures));
        // myHandler is passed along; its case 2 shows the success toast.
        NetworkUtils.sendAlarmInfo(data, DefineDBTools.getUrl(getApplicationContext(), "host"), myHandler);
    }


    /**
     * Its (View) signature lets a layout bind it through android:onClick. Commands come in pairs:
     * 6 and 5 here, 8 and 7 for aperture, 10 and 9 for zoom.
     */
    public void adjustmentslpv(View v) {
        RequestedAction("6", "0",speed,"direction1");
    }


    /**
     * Command "5" with control "0" is also what the seek bar and the open radio choice send.
     */
    public void adjustmentsrpv(View v) {
        RequestedAction("5", "0",speed,"direction1");
    }


    public void apertureslpv(View v) {
        RequestedAction("8", "0",speed,"direction1");
    }


    public void aperturesrpv(View v) {
        RequestedAction("7", "0",speed,"direction1");
    }


    public void zoomslpv(View v) {
        RequestedAction("10", "0",speed,"direction1");
    }


    public void zoomsrpv(View v) {
        RequestedAction("9", "0",speed,"direction1");
    }


    /**
     * Every camera command goes out with dwstep set to the current speed as a string and dwstop
     * set to control. The toast only confirms sending, not that the device acted.
     */
    private void RequestedAction(String command, String control, int speed,String function) {
        // The function argument is not written into the request; only id, speed, control and
        // command are.
        JSONObject data=new JSONObject();
        data.put("electVideoId", id);
        data.put("dwstep", ""+speed+"");
        data.put("dwstop", control);
        data.put("command", command);
        Toast.makeText(this, "操作请求已发送,等待设备响应", Toast.LENGTH_SHORT).show();
        NetworkUtils.operationElectVideo(data, DefineDBTools.getUrl(getApplicationContext(), "host"), mToken, myHandler);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()){
            case R.id.vaddfalse:
                switch(event.getAction()){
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
                switch(event.getAction()){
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
                switch(event.getAction()){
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
                switch(event.getAction()){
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
                switch(event.getAction()){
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
                 switch(event.getAction()){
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
                switch(event.getAction()){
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
                switch(event.getAction()){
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
                switch(event.getAction()){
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
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 shows "X1" and sets speed to 1. The command goes out on every change, whether
        // or not it comes from the user.
        vaddbatltv.setText("X"+(progress+1));
        speed = progress + 1;
        RequestedAction("5", "0",speed,"direction1");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key falls through to super, so it behaves as the default.
        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
        }
        return   super.onKeyDown(keyCode, event);
    }
    /**
     * Static reference to the stream view, set in initFindView and set to null when its surface is
     * destroyed.
     */
    public static TextureView textureView;
    private RelativeLayout linearLayout;
    /**
     * Wraps the view's SurfaceTexture. It is created when the texture becomes available and
     * released when it is destroyed, and the timer task re-attaches it to mPlayer.
     */
    private Surface mSurface;
    /**
     * Stream player for irRtmp. The list listener's onStop releases and rebuilds it, and onDestroy
     * releases it.
     */
    private IjkMediaPlayer mPlayer;
    private TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
            // createPlayer runs first so mPlayer is not null for setSurface. If a player already
            // exists, it is kept and only the surface is replaced.
            createPlayer();
            mSurface=new Surface(surfaceTexture);
            mPlayer.setSurface(mSurface);
            Log.e("video222","onSurfaceTextureAvailable");
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
            Log.e("video222","onSurfaceTextureSizeChanged");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            Log.e("video222","onSurfaceTextureDestroyed");
            // Returning true tells TextureView to release the SurfaceTexture itself. Clearing
            // mSurface makes the timer task skip setSurface and start until the listener gets a
            // new surface, since it checks mSurface for null.
            if(mPlayer != null){
                mPlayer.setSurface(null);
            }
            if(mSurface != null){
                mSurface.release();
                mSurface=null;
            }
            textureView=null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    /**
     * Does nothing when a player exists. Otherwise it builds one with the reconnect option set to
     * 5 and irRtmp as the source, then prepares asynchronously. Starting is left to the timer
     * task. An IOException from setDataSource is only printed.
     */
    private void createPlayer(){
        if(mPlayer ==null) {
            mPlayer = new IjkMediaPlayer();
            mPlayer.setSpeed(1.0f);
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5L);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mPlayer.setDataSource(irRtmp);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mPlayer.prepareAsync();
        }

    }
    /**
     * Uses the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates it in initView, which is the UI thread.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    Toast.makeText(ElectronicNetBarVideoMainActivity.this,"相机事件处理成功!",Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    linearLayout.setBackground(null);
                    break;
                case 9527:
                    // 9527 hides and 9528 shows layour_qp on the item that PagerSnapHelper
                    // currently snaps to. It is skipped when no item is snapped or its position is
                    // negative.
                    View snapView1 = pagerSnapHelper.findSnapView(linearLayoutManager);
                    if (snapView1 != null) {
                        int position = linearLayoutManager.getPosition(snapView1);
                        if (position >= 0) {
                            MainAdapter.MyViewHolder tag = (MainAdapter.MyViewHolder) rv_video.getChildViewHolder(snapView1);
                            tag.layour_qp.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 9528:
                    View snapView2 = pagerSnapHelper.findSnapView(linearLayoutManager);
                    if (snapView2 != null) {
                        int position = linearLayoutManager.getPosition(snapView2);
                        if (position >= 0) {
                            MainAdapter.MyViewHolder tag = (MainAdapter.MyViewHolder) rv_video.getChildViewHolder(snapView2);
                            tag.layour_qp.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Replaced in initFindView by a daemon Timer, and onDestroy cancels whichever one is current.
     */
    private Timer timerGPS = new Timer();
    private TimerTask task;
    /**
     * Both the first delay and the repeat interval of the stream timer, in milliseconds.
     */
    private long period = 2000L;
}
