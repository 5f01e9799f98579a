/*
 * Builds every screen from one shared frame. onCreate inflates activity_base, binds the title-bar
 * and background views into public fields, sizes the status-bar spacer to the system status-bar
 * height, and puts the subclass's getContentView into fl_content. If mTooBarView is already set,
 * it also puts that view into fl_toobar. Only then does it call initFindView, so subclasses can
 * use mTitleTV and the other fields there, and it sets the window's status-bar flags last. When
 * state is saved, it replaces the SynchroPoint and ChatHistoryDBTools helpers with new ones bound
 * to this activity.
 */
package com.britelin.spt.mobile.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.db.ChatHistoryDBTools;
import com.britelin.spt.mobile.db.SynchroPoint;

/**
 * Base screen: it inflates activity_base, places the subclass content view into fl_content and
 * adds an optional toolbar.
 */
public abstract class BaseActivity extends FragmentActivity {
    //状态栏
    public View mStatus;
    //返回
    public ImageView mMenuOneTV;
    //标题
    public TextView mTitleTV;
    //第二个按钮
    public TextView mMenuTwoTV;

    public FrameLayout mContentViewFL;
    public FrameLayout mToobarFL;//上面
    public RelativeLayout mToobarRL;
    public RelativeLayout mParentRL;
    public ImageView mBgIV;//背景
    public TextView tv_menu_search;//搜索
    public TextView tv_menu_three;//第三个按钮
    public TextView tv_r;


    /**
     * Custom toolbar set through getTooBar; null keeps the toolbar from activity_base.
     */
    public View mTooBarView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        int height = getStatusBarHeight(getApplicationContext());

        setContentView(R.layout.activity_base);
        Log.d("当前活动:", this.getClass().getSimpleName());
        mBgIV = (ImageView) findViewById(R.id.iv_bg);
        mContentViewFL = (FrameLayout) findViewById(R.id.fl_content);
        mToobarRL = (RelativeLayout) findViewById(R.id.rl_toobar);
        mParentRL = (RelativeLayout) findViewById(R.id.rl_parent);
        mMenuOneTV = (ImageView) findViewById(R.id.tv_menu_one);
        mTitleTV = (TextView) findViewById(R.id.tv_title);
        mMenuTwoTV = (TextView) findViewById(R.id.tv_menu_two);
        mToobarFL = (FrameLayout) findViewById(R.id.fl_toobar);
        mStatus = findViewById(R.id.view_status);

        tv_menu_search = (TextView) findViewById(R.id.tv_menu_search);
        tv_menu_three = (TextView) findViewById(R.id.tv_menu_three);
        tv_r = (TextView) findViewById(R.id.tv_r);
        mMenuOneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //初始化状态栏
        mStatus.getLayoutParams().height = height;
        //初始化内容
        mContentViewFL.removeAllViews();
        // getContentView runs once per onCreate, and its result fills fl_content alone.
        mContentViewFL.addView(getContentView());
        //初始化标题栏
        if (mTooBarView != null) {
            mToobarFL.removeAllViews();
            mToobarFL.addView(mTooBarView);
        }
        //初始化控件（子类实现）

        initFindView(savedInstanceState);
        // Runs after initFindView, so these window flags are applied last.
        showTooBar();


    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's own dimen; if it is absent the result stays 0 and the spacer
        // collapses.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void showTooBar() {
        //4.4以上
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // With a translucent status bar the content draws beneath it, which the spacer sized
            // in onCreate offsets.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//设置状态栏为透明


        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Only stores the view; the placement happens in onCreate.
     */
    protected void getTooBar(View view) {
        mTooBarView = view;
    }

    protected abstract void initFindView(Bundle savedInstanceState);

    protected abstract View getContentView();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both database helpers are rebuilt with this activity each time state is saved.
        SynchroPoint.onDestory();
        new SynchroPoint(this);
        ChatHistoryDBTools.onDestory();
        new ChatHistoryDBTools(this);
        Log.e("BaseActivity", "可以关闭socket");

    }
}
