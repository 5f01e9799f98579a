/*
 * Shows a fire-alarm video screen with two players. One is a snapping vertical list that plays one
 * fully visible item at a time through MediaPlayerTool; the other is an IjkMediaPlayer that
 * renders the IR stream into a TextureView. Launch extras supply the stream URLs, fire id and
 * name, plus flags that show or hide the camera console, and stored preferences decide whether the
 * deicing button works. Console buttons, the speed bar and the cruise radio group all go through
 * RequestedAction, and event-type buttons go through TheEventProcessing; both pass myHandler to
 * NetworkUtils, and myHandler turns numbered messages into toasts, overlay toggles and clearing of
 * the IR placeholder. A two-second timer, the surface listener and the list player's onStop
 * callback together keep the IR player attached and started until onDestroy stops the timer and
 * releases it.
 */
package com.britelin.spt.mobile.activity.Fire;

import android.Manifest;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.britelin.spt.mobile.activity.Fire.adapter.MainAdapter;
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
 * The activity registers itself as click, touch and seek-bar listener for its own controls, so
 * onClick, onTouch and onProgressChanged each branch on the view id or the bar's progress.
 */
public class VideoMainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    private TextView vaddfalse, vaddfire, vadddustrialfire, vaddersidentsfire, vaddburningweeds, vaddbatltv;//添加变量
    private SeekBar vaddsb;//添加变量
    private Button removeice,//除冰
            wiper,//雨刷
            yuntairesume;//暂停复原
    private RelativeLayout vaddarrowrrl, vaddzoomsrpv, vaddaperturesrpv, addjustmentsrpvrl,//操作台rl,
            vaddarrowbrl, yuntaiarrowt, vaddarrowlrl;//操作台rl
    private ImageView yuntaiarrowr, yuntaiarrowl, yuntaiarrowb, videoaddimgarrowt;//操作台图标
    private RelativeLayout vaddstpv, vaddzoomslpv, vaddapertureslpv, vaddadjustmentslpvrl;//操作台变焦光圈
    private RadioGroup scanningrg;
    private RadioButton scanningopen, scanningclose;
    private RelativeLayout cbrl, caddysrl;
    private View vcbysv;
    private SharedPreferences preferences;
    private String userId;
    /**
     * Overwritten from preferences in initFindView. Only the exact string "0" disables the deicing
     * button, so a missing preference, read as "", leaves the button working.
     */
    private String deicing = "0";//0是默认不显示 1显示
    /**
     * Overwritten from preferences in initFindView. Only "0" hides the console outright; any other
     * value, including "" for a missing preference, still lets a ptzFlag of "2" hide it.
     */
    private String ptzControl = "0";//0不显示 1 显示
    private RelativeLayout vaddsprvrl;
    /**
     * Speed step sent with every camera request. The seek bar sets it to progress + 1, so it stays
     * 2 until the bar first moves.
     */
    private int speed = 2;
    /**
     * Toggled by yuntairesume. Because it starts false, the first press sends control "0", the
     * second "1", and so on alternately.
     */
    private Boolean Whether_open = false;
    /**
     * Static and replaced each time initView runs, so it belongs to the latest instance. Every
     * network call made here passes it as the reply target.
     */
    public static MyHandler myHandler;;
    /**
     * Copied from the launch intent in initFindView. Being static, they hold the values of the
     * most recently created instance.
     */
    public static String vlRtmp, irRtmp, name, id, image;
    private RelativeLayout linearLayout;
    /**
     * Static. The IR surface listener is attached to it, and onSurfaceTextureDestroyed sets it to
     * null.
     */
    public static TextureView textureView;

    /**
     * Wraps the texture view's SurfaceTexture for the IR player. It is created in
     * onSurfaceTextureAvailable, released and nulled when the texture is destroyed, and read by
     * every timer tick.
     */
    private Surface mSurface;
    /**
     * IR stream player. createPlayer creates it lazily, the list player's onStop releases and
     * recreates it, and onDestroy releases it.
     */
    private IjkMediaPlayer mPlayer;
    private RecyclerView rv_video;
    private MediaPlayerTool mMediaPlayerTool;
    //列表布局管理器
    private LinearLayoutManager linearLayoutManager;
    //滚动帮助类
    private PagerSnapHelper pagerSnapHelper;

    /**
     * Built from vlRtmp and image. playVideoByPosition reads the video URL by adapter position, so
     * adapter positions index this list.
     */
    private ArrayList<MainVideoBean> dataList;

    /**
     * Handed to MainAdapter as its click listener; its body does nothing.
     */
    public OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    private TimerTask task;
    /**
     * Alarm types, reloaded from the database on every TheEventProcessing call.
     */
    private List<Configs> list;
    /**
     * This initial Timer is replaced in initFindView by a daemon Timer, and only that one is
     * scheduled and cancelled.
     */
    private Timer timerGPS = new Timer();
    /**
     * Used both as the first delay and as the interval, in milliseconds.
     */
    private long period = 2000; // 2s更新一次

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        // Inflated with no parent, so the root's layout params are not resolved against a
        // container here.
        return getLayoutInflater().inflate(R.layout.activity_videomain, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // initView must run first. It binds removeice, which hiddenview below uses, and creates
        // myHandler, which the click handlers pass to network calls.
        initView();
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
        // Missing keys read as "", which counts as "not 0" in the checks below.
        preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        deicing = preferences.getString("deicing", "");
        ptzControl = preferences.getString("ptzControl", "");
        // hiddenview runs after initView, so its listeners replace the confirmation dialog and
        // pressed-state colours that initView put on removeice.
        if (deicing.equals("0")) {
            hiddenview();
        }
        Log.e("ptzControl", ptzControl + "-----" + getIntent().getStringExtra("ptzFlag"));
        // Examples: ptzControl "0" hides the console. ptzControl "1" with ptzFlag "2" also hides
        // it. ptzControl "1" with no ptzFlag extra shows it.
        if (ptzControl.equals("0")) {
            findViewById(R.id.the_console).setVisibility(View.GONE);
        } else {
            String ptzFlag = getIntent().getStringExtra("ptzFlag");
            if (ptzFlag != null && ptzFlag.equals("2")) {
                findViewById(R.id.the_console).setVisibility(View.GONE);
            } else {
                findViewById(R.id.the_console).setVisibility(View.VISIBLE);
            }
        }
        vlRtmp = getIntent().getStringExtra("vlRtmp");
        irRtmp = getIntent().getStringExtra("irRtmp");
        id = getIntent().getStringExtra("id");
        image = getIntent().getStringExtra("image");
        name = getIntent().getStringExtra("name");
        String invoketype = getIntent().getStringExtra("invoketype");
        // When invoketype is "1", the console is hidden whatever the rules above decided, and the
        // focus layout is shown. Its button sends backFire with the platform id resource and this
        // fire's id.
        if (invoketype != null && invoketype.equals("1")) {
            findViewById(R.id.the_console).setVisibility(View.GONE);
            findViewById(R.id.jujiao_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.huodiandingwei).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject object = new JSONObject();
                    object.put("platFormId",getResources().getString(R.string.control_pictures));
                    object.put("id", id);
                    NetworkUtils.backFire(object, DefineDBTools.getUrl(getApplicationContext(), "host"), myHandler);
                }
            });
        }
        findViewById(R.id.quanping_re).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        textureView = (TextureView) findViewById(R.id.texture_view);
        findViewById(R.id.textView13).getBackground().setAlpha(100);
        linearLayout = (RelativeLayout) findViewById(R.id.linearLayout);
        // An empty IR URL hides the IR container. The surface listener also skips creating the
        // player in that case, so the timer tick has nothing to start.
        if (irRtmp.equals("")) {
            linearLayout.setVisibility(View.GONE);
        }
        linearLayout.setBackground(getResources().getDrawable(R.drawable.fire_video_bg));
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        textureView.setSurfaceTextureListener(listener);
        textureView.setAlpha(1f);
        rv_video = (RecyclerView) findViewById(R.id.rv_video);
        linearLayoutManager = new LinearLayoutManager(JusApplication.mContext);
        rv_video.setLayoutManager(linearLayoutManager);
        pagerSnapHelper = new PagerSnapHelper();
        // Flings settle with one item snapped in place. MyHandler's 9527 and 9528 cases look up
        // that snapped view.
        pagerSnapHelper.attachToRecyclerView(rv_video);

        dataList = DataUtil.createData(vlRtmp, image);
        rv_video.setAdapter(new MainAdapter(this, dataList, onClickListener, id, name, vlRtmp, irRtmp));

        // Gives every item except the one at adapter position 0 a top gap of activity_margin2.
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
                // Acts only while something is playing. Once the playing container is no longer
                // wholly inside the list, the list player is reset; currentPlayView itself is
                // cleared only by onStop.
                if (currentPlayView != null) {
                    boolean playRange = isPlayRange(currentPlayView, recyclerView);
                    if (!playRange) {
                        mMediaPlayerTool.reset();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//滑动停止的时候，遍历范围内的Item，找到能播放的那个播放
                    // Rebuilds the list of fully visible positions first, so the following play
                    // call picks from the items that are on screen now.
                    checkPlayVideo();
                    if (currentPlayView == null) {//说明没有播放，去播放
                        playVideoByPosition(-1);
                    }
                }
            }
        });
        // refreshVideo and playVideoByPosition skip playback while this is still null.
        mMediaPlayerTool = MediaPlayerTool.getInstance();

        // Asks for storage permission. Both callbacks are empty, so neither outcome changes
        // anything in this class.
        AndPermission.with(JusApplication.mContext).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            }
        }).start();
        // Each tick is posted to the UI thread, where mPlayer and mSurface are released and
        // replaced, so it never uses a released player. While a surface exists it re-attaches it
        // to the IR player every tick and starts the player if it is not playing yet. Once it is
        // playing, it sends message 3 so the handler clears the placeholder background.
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("task", "要执行的操作");
                        if (mPlayer != null) {
                            if (mSurface != null) {
                                mPlayer.setSurface(mSurface);
                                if (!mPlayer.isPlaying()) {
                                    mPlayer.start();
                                } else {
                                    myHandler.sendEmptyMessage(3);
                                }
                            }
                        }
                    }
                });
            }
        };
        // A daemon timer, so its thread does not keep the process alive.
        timerGPS = new Timer(true);
        // The first tick comes after 2 s and then every 2 s until onDestroy cancels the timer.
        timerGPS.schedule(task, period, period); //延迟2s后每隔2s执行一次
    }

    private void hiddenview() {
        // Greys the button out. The click listener below then shows a no-permission toast instead
        // of the deicing dialog.
        removeice.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.removeicenonono, 0, 0);
        removeice.setText("除冰");
        removeice.setTextColor(Color.parseColor("#CCCCCC"));
        removeice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(VideoMainActivity.this, "你暂时没有权限，无法点击~", Toast.LENGTH_LONG).show();
            }
        });
        removeice.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press and release both reapply the same grey look, so no highlight appears.
                // Returning false lets the click listener still run.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    removeice.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.removeicenonono, 0, 0);
                    removeice.setText("除冰");
                    removeice.setTextColor(Color.parseColor("#CCCCCC"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    removeice.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.removeicenonono, 0, 0);
                    removeice.setText("除冰");
                    removeice.setTextColor(Color.parseColor("#CCCCCC"));
                }
                return false;
            }
        });
    }

    /**
     * 控件初始化
     */
    private void initView() {
        caddysrl = (RelativeLayout) findViewById(R.id.caddysrl);
        // These two layouts, like the event and arrow views below, send clicks to this activity's
        // onClick, which routes by id. Ids without a case do nothing.
        caddysrl.setOnClickListener(this);
        cbrl = (RelativeLayout) findViewById(R.id.cbrl);
        cbrl.setOnClickListener(this);
        vcbysv = findViewById(R.id.vcbysv);
        // handleMessage reads pagerSnapHelper, linearLayoutManager, rv_video and linearLayout,
        // which are set in initFindView after this call. Messages 9527, 9528 and 3 therefore need
        // initFindView to have finished.
        myHandler = new MyHandler();
        //速度调节
        vaddbatltv = (TextView) findViewById(R.id.vaddbatltv);
        vaddsb = (SeekBar) findViewById(R.id.vaddsb);
        // Every progress change goes to onProgressChanged, which updates speed and sends a
        // request.
        vaddsb.setOnSeekBarChangeListener(this);
        //误报
        vaddfalse = (TextView) findViewById(R.id.vaddfalse);
        vaddfalse.setOnClickListener(this);
        // The touch listener only swaps colours and returns false, so the same press still reaches
        // onClick.
        vaddfalse.setOnTouchListener(this);
        //火情
        vaddfire = (TextView) findViewById(R.id.vaddfire);
        vaddfire.setOnClickListener(this);
        vaddfire.setOnTouchListener(this);
        //工业用火
        vadddustrialfire = (TextView) findViewById(R.id.vadddustrialfire);
        vadddustrialfire.setOnClickListener(this);
        vadddustrialfire.setOnTouchListener(this);
        //居民用火
        vaddersidentsfire = (TextView) findViewById(R.id.vaddersidentsfire);
        vaddersidentsfire.setOnClickListener(this);
        vaddersidentsfire.setOnTouchListener(this);
        //燃烧杂草
        vaddburningweeds = (TextView) findViewById(R.id.vaddburningweeds);
        vaddburningweeds.setOnClickListener(this);
        vaddburningweeds.setOnTouchListener(this);
        //云台控制部分
        yuntairesume = (Button) findViewById(R.id.yuntairesume);
        // Replaced by the anonymous listener set at the end of this method, so this activity's
        // onClick never receives yuntairesume.
        yuntairesume.setOnClickListener(this);
        // 云台左
        yuntaiarrowl = (ImageView) findViewById(R.id.yuntaiarrowl);
        // 云台上
        videoaddimgarrowt = (ImageView) findViewById(R.id.videoaddimgarrowt);
        // 云台下
        yuntaiarrowb = (ImageView) findViewById(R.id.yuntaiarrowb);
        vaddarrowbrl = (RelativeLayout) findViewById(R.id.vaddarrowbrl);
        vaddarrowbrl.setOnClickListener(this);
        vaddarrowbrl.setOnTouchListener(this);
        // 云台右
        vaddarrowrrl = (RelativeLayout) findViewById(R.id.vaddarrowrrl);
        vaddarrowrrl.setOnClickListener(this);
        vaddarrowrrl.setOnTouchListener(this);
        yuntaiarrowr = (ImageView) findViewById(R.id.yuntaiarrowr);
        // 云台上
        yuntaiarrowt = (RelativeLayout) findViewById(R.id.yuntaiarrowt);
        yuntaiarrowt.setOnClickListener(this);
        yuntaiarrowt.setOnTouchListener(this);
        //左侧
        vaddarrowlrl = (RelativeLayout) findViewById(R.id.vaddarrowlrl);
        vaddarrowlrl.setOnClickListener(this);
        vaddarrowlrl.setOnTouchListener(this);
        //除冰
        removeice = (Button) findViewById(R.id.removeice);
        //雨
        wiper = (Button) findViewById(R.id.wiper);
        //巡航开启
        scanningrg = (RadioGroup) findViewById(R.id.scanningrg);
        scanningopen = (RadioButton) findViewById(R.id.scanningopen);
        scanningclose = (RadioButton) findViewById(R.id.scanningclose);
        //巡航
        scanningrg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.scanningopen:
                        RequestedAction("5", "0", speed, "route");
                        break;
                    case R.id.scanningclose:
                        RequestedAction("5", "1", speed, "route");
                        break;
                    default:
                        break;
                }
            }
        });
        //除冰
        removeice.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Highlights while pressed and restores on release. Returning false leaves the
                // click to the listener below, unless hiddenview later replaces both.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    removeice.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.removeicecheck, 0, 0);
                    removeice.setTextColor(Color.parseColor("#0A984C"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    removeice.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.removeice, 0, 0);
                    removeice.setTextColor(Color.parseColor("#000000"));
                }
                return false;
            }
        });
        //雨刷
        wiper.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same pressed-state swap as removeice, with the wiper drawables.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    wiper.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rushcheck, 0, 0);
                    wiper.setTextColor(Color.parseColor("#0A984C"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    wiper.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rushno, 0, 0);
                    wiper.setTextColor(Color.parseColor("#000000"));
                }
                return false;
            }
        });
        //除冰
        removeice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a confirmation dialog with a transparent window and a bottom panel whose
                // alpha is PatrolMainActivity.transparency.
                View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                final Dialog dialogWindow = ViewUtils.getDialog(VideoMainActivity.this, logOutView, false);
                dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                logOutView.findViewById(R.id.bottom).getBackground().setAlpha(PatrolMainActivity.transparency);
                TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
                TextView diatitle = (TextView) logOutView.findViewById(R.id.diatitle);
                TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
                TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);

                diatitle.setText("请确认是否继续开启？");
                warringMessageTV.setText("提示：建议该功能在低温环境时开启（小于0°C），否则可能会引起设备温度过高而导致功能异常");
                cancelTV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogWindow.dismiss();
                    }
                });

                okTV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the OK button sends the request, and it dismisses the dialog first.
                        // Cancel just dismisses.
                        dialogWindow.dismiss();
                        RequestedAction("5", "0", speed, "rain");
                    }
                });

                dialogWindow.show();
            }
        });
        //雨刷
        wiper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends without any confirmation, with the same arguments the deicing dialog's OK
                // uses.
                RequestedAction("5", "0", speed, "rain");
            }
        });
        //暂停
        yuntairesume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String isopen;
                // The value sent depends on the state before the toggle: false becomes true and
                // sends "0", true becomes false and sends "1".
                if (Whether_open) {
                    Whether_open = false;
                    isopen = "1";
                } else {
                    Whether_open = true;
                    isopen = "0";
                }
                RequestedAction("0", isopen, speed, "direction2");
            }
        });
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // isFirst makes this start playback only on the first focus change. Later focus changes do
        // not restart the list.
        if (isFirst) {
            isFirst = false;
            refreshVideo();
        }
    }

    boolean isFirst = true;


    /**
     * Adapter positions of fully visible items, in child order, with no duplicates.
     * currentPlayIndex indexes into this list.
     */
    ArrayList<Integer> videoPositionList = new ArrayList<>();
    int currentPlayIndex;
    /**
     * Video container of the item now playing, or null. Only onStop clears it.
     */
    View currentPlayView;

    private void checkPlayVideo() {
        // Starting at index 0 means the next fresh play uses the first fully visible item. This
        // method starts nothing itself.
        currentPlayIndex = 0;
        videoPositionList.clear();
        int childCount = rv_video.getChildCount();
        for (int x = 0; x < childCount; x++) {
            View childView = rv_video.getChildAt(x);
            boolean playRange = isPlayRange(childView.findViewById(R.id.rl_video), rv_video);
            if (playRange) {
                int position = rv_video.getChildAdapterPosition(childView);
                // Children without an adapter position report a negative value and are skipped.
                if (position >= 0) {
                    if (!videoPositionList.contains(position)) {
                        videoPositionList.add(position);
                    }
                }
            }
        }
    }


    private boolean isPlayRange(View childView, View parentView) {
        // A null view, such as an item without rl_video, never counts as in range.
        if (childView == null || parentView == null) {
            return false;
        }

        boolean isPlayRange = false;
        int[] childLocal = new int[2];
        childView.getLocationOnScreen(childLocal);
        int[] parentLocal = new int[2];
        parentView.getLocationOnScreen(parentLocal);

        // True when the child's top on screen lies between the parent's top and the parent's
        // bottom minus the child's height, meaning the whole child fits vertically. Example:
        // parent top 100 and height 800, child height 300 gives a range of 100..600; a child at
        // 650 would end at 950, below the parent's bottom at 900, so it is out.
        if (childLocal[1] >= parentLocal[1] && childLocal[1] <= parentLocal[1] + parentView.getHeight() - childView.getHeight()) {
            isPlayRange = true;
        }
        return isPlayRange;
    }

    private void playVideoByPosition(int resumePosition) {

        // A position of 0 or more resumes the player already running on that item without
        // preparing again. -1 starts fresh at videoPositionList[currentPlayIndex].
        boolean isResumePlay = resumePosition >= 0;
        // A fresh start with no visible candidate, or with no player tool, returns at once. A
        // resume skips this check.
        if (!isResumePlay && (videoPositionList.size() == 0 || null == mMediaPlayerTool)) {
            return;
        }

        if (!isResumePlay) { //不是刷新页面
            // Resets before a fresh play so whatever was playing is dropped before the tool is
            // re-initialised.
            mMediaPlayerTool.reset();
        }

        int playPosition;
        if (isResumePlay) {
            playPosition = resumePosition;
        } else {
            // Wraps around. Example: list [2, 3] with index 2 after the second item completes
            // resets the index to 0 and plays position 2 again.
            if (currentPlayIndex >= videoPositionList.size()) {
                currentPlayIndex = 0;
            }
            playPosition = videoPositionList.get(currentPlayIndex);
        }
        final MainAdapter.MyViewHolder vh = (MainAdapter.MyViewHolder) rv_video.findViewHolderForAdapterPosition(playPosition);
        // If that position has no attached holder, nothing starts and currentPlayView keeps its
        // old value.
        if (null != vh) {
            currentPlayView = vh.rl_video;

            if (isResumePlay) {
                // On a resume the player already has frames, so only the overlays are hidden. A
                // fresh play shows the spinner and cover, clears the time, initialises the player
                // and sets the URL from dataList.
                vh.pb_video.setVisibility(View.GONE);
                vh.iv_play_icon.setVisibility(View.GONE);
                vh.iv_cover.setVisibility(View.GONE);
            } else {//播放init
                vh.iv_play_icon.setVisibility(View.GONE);
                vh.pb_video.setVisibility(View.VISIBLE);
                vh.iv_cover.setVisibility(View.VISIBLE);
                vh.tv_play_time.setText("");
                mMediaPlayerTool.initMediaPLayer();
                String videoUrl = dataList.get(playPosition).getVideoUrl();
                mMediaPlayerTool.setDataSource(videoUrl);
            }
            // Volume 0 is set on both the resume and the fresh path.
            mMediaPlayerTool.setVolume(0);

            //监听视频的播放状态
            myVideoListener = new MediaPlayerTool.VideoListener() {
                @Override
                public void onStart() {
                    Log.e("video111", "onStart");
                    vh.iv_play_icon.setVisibility(View.GONE);//隐藏播放按钮
                    vh.pb_video.setVisibility(View.GONE); //隐藏进度条
                    // The cover stays up for 300 ms after start before it is hidden.
                    vh.iv_cover.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vh.iv_cover.setVisibility(View.GONE);
                        }
                    }, 300);
                }

                @Override
                public void onStop() {
                    // Restores the idle overlays and clears currentPlayView, so the scroll
                    // listener stops checking this item.
                    vh.pb_video.setVisibility(View.GONE);
                    vh.iv_cover.setVisibility(View.VISIBLE);
                    vh.iv_play_icon.setVisibility(View.VISIBLE);
                    vh.tv_play_time.setText("");
                    currentPlayView = null;
                    Log.e("video111", "onStop");
                    // Replaces the IR player with a new one that prepares the same URL. The next
                    // timer tick attaches mSurface to it and starts it.
                    if (mPlayer != null) {
                        mPlayer.release();
                        mPlayer = null;
                        createPlayer();
                    }

                    mMediaPlayerTool = mMediaPlayerTool.getInstance();
                    // Scrolls to the top, then queues the reset and replay behind the scroll. The
                    // replay uses videoPositionList and currentPlayIndex as they stand.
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
                    // Moves to the next visible item. The wrap-around in playVideoByPosition loops
                    // back to the first one after the last.
                    currentPlayIndex++;
                    playVideoByPosition(-1);
                }

                @Override
                public void onRotationInfo(int rotationDegree) {
                    vh.playTextureView.setRotation(rotationDegree);
                }

                @Override
                public void onPlayProgress(long currentPosition) {
                    // Shows the remaining time, duration minus current position, formatted by
                    // MyUtil.fromMMss.
                    String date = MyUtil.fromMMss(mMediaPlayerTool.getDuration() - currentPosition);
                    vh.tv_play_time.setText(date);
                }
            };
            mMediaPlayerTool.setVideoListener(myVideoListener);

            if (isResumePlay) {
                // A resume hands the tool's existing SurfaceTexture back to the view. A fresh play
                // resets the view, gives its SurfaceTexture to the tool and then prepares.
                vh.playTextureView.resetTextureView(mMediaPlayerTool.getAvailableSurfaceTexture());
                mMediaPlayerTool.setPlayTextureView(vh.playTextureView);
                vh.playTextureView.postInvalidate();
            } else {//播放init
                vh.playTextureView.resetTextureView();
                mMediaPlayerTool.setPlayTextureView(vh.playTextureView);
                mMediaPlayerTool.setSurfaceTexture(vh.playTextureView.getSurfaceTexture());
                mMediaPlayerTool.prepare();
            }
        }
    }

    /**
     * Last listener built by playVideoByPosition. onPause calls its onStop directly.
     */
    MediaPlayerTool.VideoListener myVideoListener;

    /**
     * -1 means no item was left for another screen. onPause and onResume read it, and onResume
     * resets it to -1.
     */
    private int jumpVideoPosition = -1;

    /**
     * 不要销毁播放器
     */
    public void jumpNotCloseMediaPlay(int whichVideo) {
        jumpVideoPosition = whichVideo;
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = jumpVideoPosition;
    }

    public void refreshVideo() {
        // Does nothing until the tool is set. Otherwise it resets, rebuilds the visible list and
        // starts fresh at the first visible item.
        if (null != mMediaPlayerTool) {
            mMediaPlayerTool.reset();
            checkPlayVideo();
            playVideoByPosition(-1);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only when all of these hold: a jump was recorded, the index is valid, the jumped
        // position is the current entry, and the tool exists and is playing. Example: list [0, 1],
        // index 1, jump 1 and playing resumes position 1; anything else refreshes.
        if (jumpVideoPosition != -1 && videoPositionList.size() > currentPlayIndex && jumpVideoPosition == videoPositionList.get(currentPlayIndex) && mMediaPlayerTool != null && mMediaPlayerTool.isPlaying()) {
            playVideoByPosition(jumpVideoPosition);
        } else {
            refreshVideo();
        }
        // Cleared so a later resume without a new jump takes the refresh path.
        jumpVideoPosition = -1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mMediaPlayerTool) {
            // The size check keeps get from going out of range. If the paused item is the jumped
            // one, onStop runs 300 ms later, restoring overlays, recycling the IR player and
            // replaying from the top.
            if (videoPositionList.size() > currentPlayIndex && jumpVideoPosition == videoPositionList.get(currentPlayIndex)) {
                //延迟后主动停止播放
                rv_video.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != myVideoListener) {
                            myVideoListener.onStop();
                        }
                    }
                }, 300);
            } else {
                // Otherwise the tool is reset and jumpVideoPosition becomes the current entry,
                // appended first if absent. refreshVideo on resume rebuilds the list anyway.
                mMediaPlayerTool.reset();
                if (!videoPositionList.contains(jumpVideoPosition)) {//如果点击item的时候，列表里面没有本条item，则需要把这条存进去后面使用
                    videoPositionList.add(jumpVideoPosition);
                }
                currentPlayIndex = videoPositionList.indexOf(jumpVideoPosition);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the periodic task, so no new ticks are posted to touch the player or handler after
        // the activity is gone, and releases the IR player; nulling it makes a tick already posted
        // skip it.
        timerGPS.cancel();
        task.cancel();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The five event views send a type label, and the four arrow containers send a command
        // code with control "0" and function "direction1".
        switch (v.getId()) {
            case R.id.vaddfalse://误报
                TheEventProcessing("误报");
                break;
            case R.id.vaddfire://火情
                TheEventProcessing("火情");
                break;
            case R.id.vadddustrialfire://工业用火
                TheEventProcessing("工业用火");
                break;
            case R.id.vaddersidentsfire://居民用火
                TheEventProcessing("居民用火");
                break;
            case R.id.vaddburningweeds://燃烧杂草
                TheEventProcessing("燃烧杂草");
                break;
            case R.id.yuntaiarrowt:
                RequestedAction("1", "0", speed, "direction1");
                break;
            case R.id.vaddarrowlrl:
                RequestedAction("3", "0", speed, "direction1");
                break;
            case R.id.vaddarrowrrl:
                RequestedAction("4", "0", speed, "direction1");
                break;
            case R.id.vaddarrowbrl:
                RequestedAction("2", "0", speed, "direction1");
                break;
        }
    }

    private void TheEventProcessing(String type) {
        // configId comes from the last row whose description equals the label, since the loop does
        // not stop at a match. With no match, the object has no configId key.
        list = DefineDBTools.getALARMTYPE(this);
        JSONObject object = new JSONObject();
        for (int i = 0; i < list.size(); i++) {
            if (type.equals(list.get(i).getDescription())) {
                object.put("configId", list.get(i).getCid());
            }
        }
        object.put("fireId", id);
        object.put("userId", userId);
        object.put("platFormId",getResources().getString(R.string.control_pictures));
        //判断是否从火警管理界面过来
        String types = getIntent().getStringExtra("type");
        // An intent extra type of "1" selects "manageVideo"; anything else, including a missing
        // extra, selects "fire".
        if (types != null && types.equals("1")) {
            object.put("ptzType", "manageVideo");
        } else {
            object.put("ptzType", "fire");
        }
        NetworkUtils.sendAlarmInfo(object, DefineDBTools.getUrl(this.getApplicationContext(), "host"), myHandler);
    }

    //调焦
    public void adjustmentslpv(View view) {
        RequestedAction("6", "0", speed, "direction1");
    }

    //调焦
    public void adjustmentsrpv(View view) {
        RequestedAction("5", "0", speed, "direction1");
    }

    //光圈
    public void apertureslpv(View view) {
        RequestedAction("8", "0", speed, "direction1");
    }

    //光圈
    public void aperturesrpv(View view) {
        RequestedAction("7", "0", speed, "direction1");
    }

    //变焦
    public void zoomslpv(View view) {
        RequestedAction("10", "0", speed, "direction1");
    }

    //变焦
    public void zoomsrpv(View view) {
        RequestedAction("9", "0", speed, "direction1");
    }

    /**
     * 摄像头操作
     */
    private void RequestedAction(String command, String control, int speed, String function) {
        // Speed is sent as a string, for example 3 becomes "3". The JSON text goes to fireproof
        // together with ptzType, "4", the fire id and the name.
        JSONObject object1 = new JSONObject();
        object1.put("speed", speed + "");
        object1.put("control", control);
        object1.put("command", command);
        object1.put("function", function);
        //判断是否从火警管理界面过来
        String types = getIntent().getStringExtra("type");
        String ptzType;
        if (types != null && types.equals("1")) {
            ptzType = "manageVideo";
        } else {
            ptzType = "fire";
        }
        // Shown before the request is sent, so it appears whatever the outcome.
        Toast.makeText(this, "相机操作请求已发送,等待相机响应", Toast.LENGTH_SHORT).show();
        NetworkUtils.fireproof(ptzType, "4", id, object1.toString(), name, DefineDBTools.getUrl(this.getApplicationContext(), "host"), myHandler);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only DOWN and UP change the look: yellow while pressed, green after release. Returning
        // false lets onClick still receive the press.
        switch (v.getId()) {
            case R.id.vaddfalse://误报
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        vaddfalse.setBackgroundResource(R.drawable.bg_rectangle_yellow);
                        vaddfalse.setTextColor(getResources().getColor(R.color.yellow));
                        break;
                    case MotionEvent.ACTION_UP:
                        vaddfalse.setTextColor(getResources().getColor(R.color.green));
                        vaddfalse.setBackgroundResource(R.drawable.bg_rectangle_green);
                        break;
                }
                break;
            case R.id.vaddfire://火情
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        vaddfire.setBackgroundResource(R.drawable.bg_rectangle_yellow);
                        vaddfire.setTextColor(getResources().getColor(R.color.yellow));
                        break;
                    case MotionEvent.ACTION_UP:
                        vaddfire.setTextColor(getResources().getColor(R.color.green));
                        vaddfire.setBackgroundResource(R.drawable.bg_rectangle_green);
                        break;
                }
                break;
            case R.id.vadddustrialfire://工业用火
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        vadddustrialfire.setBackgroundResource(R.drawable.bg_rectangle_yellow);
                        vadddustrialfire.setTextColor(getResources().getColor(R.color.yellow));
                        break;
                    case MotionEvent.ACTION_UP:
                        vadddustrialfire.setTextColor(getResources().getColor(R.color.green));
                        vadddustrialfire.setBackgroundResource(R.drawable.bg_rectangle_green);
                        break;
                }
                break;
            case R.id.vaddersidentsfire://居民用火
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        vaddersidentsfire.setBackgroundResource(R.drawable.bg_rectangle_yellow);
                        vaddersidentsfire.setTextColor(getResources().getColor(R.color.yellow));
                        break;
                    case MotionEvent.ACTION_UP:
                        vaddersidentsfire.setTextColor(getResources().getColor(R.color.green));
                        vaddersidentsfire.setBackgroundResource(R.drawable.bg_rectangle_green);
                        break;
                }
                break;
            case R.id.vaddburningweeds://燃烧杂草
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        vaddburningweeds.setBackgroundResource(R.drawable.bg_rectangle_yellow);
                        vaddburningweeds.setTextColor(getResources().getColor(R.color.yellow));
                        break;
                    case MotionEvent.ACTION_UP:
                        vaddburningweeds.setTextColor(getResources().getColor(R.color.green));
                        vaddburningweeds.setBackgroundResource(R.drawable.bg_rectangle_green);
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
                }
                break;
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The bar is zero-based. Progress 0 shows "X1" and sets speed 1.
        vaddbatltv.setText("X" + (progress + 1));
        speed = progress + 1;
        // fromUser is not checked, so every change, whether by touch or from code, sends a command
        // "5" request at the new speed.
        RequestedAction("5", "0", speed, "direction1");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.ACTION_DOWN == event.getAction() && keyCode == KeyEvent.KEYCODE_BACK) {
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created in initView with the no-argument constructor, so it handles messages on the thread
     * that created it, which is the UI thread.
     */
    class MyHandler extends Handler {
        public void handleMessage(Message mes) {
            super.handleMessage(mes);
            switch (mes.what) {
                case 9529:
                    Toast.makeText(VideoMainActivity.this, "设备火点聚焦调用成功!", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(VideoMainActivity.this, "设备事件处理成功!", Toast.LENGTH_SHORT).show();
                    break;
                case 9527:
                    // findSnapView returns null when the list has no children. The position check
                    // skips views with no layout position. 9527 hides the snapped item's layour_qp
                    // and 9528 shows it.
                    View snapView = pagerSnapHelper.findSnapView(linearLayoutManager);
                    if (snapView != null) {
                        int position = linearLayoutManager.getPosition(snapView);
                        if (position >= 0) {
                            MainAdapter.MyViewHolder vh = (MainAdapter.MyViewHolder) rv_video.getChildViewHolder(snapView);
                            vh.layour_qp.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 9528:
                    View snapView1 = pagerSnapHelper.findSnapView(linearLayoutManager);
                    if (snapView1 != null) {
                        int position = linearLayoutManager.getPosition(snapView1);
                        if (position >= 0) {
                            MainAdapter.MyViewHolder vh = (MainAdapter.MyViewHolder) rv_video.getChildViewHolder(snapView1);
                            vh.layour_qp.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 3:
                    // Sent by the timer tick once the IR player is playing, removing the
                    // placeholder background. It is sent again on each later tick.
                    linearLayout.setBackground(null);
                    break;
            }
        }
    }

    private void createPlayer() {
        // Does nothing while a player exists, so repeated surface callbacks do not open a second
        // stream.
        if (mPlayer == null) {
            mPlayer = new IjkMediaPlayer();
            mPlayer.setSpeed(1f);
            mPlayer.setOption(4, "reconnect", 5);//断线自动重连
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                // An IOException here is only printed, and prepareAsync below is still called.
                mPlayer.setDataSource(irRtmp);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Preparation runs asynchronously. The timer tick later calls start once a surface
            // exists.
            mPlayer.prepareAsync();
        }
    }

    private TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Only when an IR URL is set. Since createPlayer does nothing for an existing player,
            // a surface recreated after a destroy is attached to the same player.
            if (!irRtmp.equals("")) {
                createPlayer();
                mSurface = new Surface(surface);
                mPlayer.setSurface(mSurface);
            }
            Log.e("video222", "onSurfaceTextureAvailable");
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.e("video222", "onSurfaceTextureSizeChanged");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.e("video222", "onSurfaceTextureDestroyed");
            // The listener stays, so a new surface is attached when the texture becomes available
            // again.
            if (mPlayer != null) {
                mPlayer.setSurface(null);
            }
            if (mSurface != null) {
                mSurface.release();
            }
            textureView = null;
            mSurface = null;
            // Returning true lets TextureView release the SurfaceTexture itself, since nothing
            // renders into it any more.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
}
