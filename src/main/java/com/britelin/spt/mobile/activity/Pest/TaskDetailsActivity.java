/*
 * Shows one task as two tabs, pest information and loading, switched either by the radio group or
 * by a horizontal swipe handled in onTouch. Both paths update the same two indicator views and
 * button colors, then call initafragment or initbfragment. Those methods add each fragment to the
 * tdfl container once and afterwards only hide and show it, so a fragment keeps its state across
 * switches. The task JSON from the launching intent's "json" extra reaches both fragments through
 * their static fields. That happens when the pest fragment is first created, in initFindView,
 * before any switch.
 */
package com.britelin.spt.mobile.activity.Pest;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;

public class TaskDetailsActivity extends PestBaseActivity implements View.OnTouchListener   {

    private View tdpestv,tdloadv;
    //判断是否已经初始化了Fragment，防切换报错
    private PestTaskFragment pesttaskfragment;
    private PestLoadFragment pestloadfragment;
    private RadioGroup tdrg;
    private ImageView tdaddbt;
    /**
     * Touch start and end positions used by onTouch; being static, they are shared by every
     * instance of this activity.
     */
    public static float x1=0;
    public static float x2=0;
    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_task_details, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("任务详情");

        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBgIV.setVisibility(View.GONE);
        initView();
        // Shows the pest tab first, and this first call is also what fills the static JSON fields
        // of both fragments.
        initafragment();
    }


    private void initView() {
        tdpestv = findViewById(R.id.tdpestv);
        tdloadv = findViewById(R.id.tdloadv);
        tdrg = (RadioGroup) findViewById(R.id.tdrg);
        tdrg.setOnCheckedChangeListener(new TaskDetailsActivity.MyOnCheckedChangeListener());

        tdaddbt = (ImageView)findViewById(R.id.tdaddbt);
        // The add button opens PestUpActivity without passing on the task JSON.
        tdaddbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TaskDetailsActivity.this, PestUpActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    //单选按钮切换fragment
    class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            switch (checkedId) {
                // Each case repeats the indicator and color work done in onTouch, so both ways of
                // switching leave the same state; the checked button gets the highlight color and
                // the other the plain one.
                case R.id.tdpest:
                    tdpestv.setVisibility(View.VISIBLE);
                    tdloadv.setVisibility(View.GONE);
                    RadioButton tdpest = (RadioButton) findViewById(R.id.tdpest);
                    tdpest.setTextColor(Color.parseColor("#16A153"));
                    RadioButton tdload = (RadioButton) findViewById(R.id.tdload);
                    tdload.setTextColor(Color.parseColor("#333333"));
                    initafragment();
                    break;
                case R.id.tdload:

                    tdpestv.setVisibility(View.GONE);
                    tdloadv.setVisibility(View.VISIBLE);
                    RadioButton tdpest2 = (RadioButton) findViewById(R.id.tdpest);
                    tdpest2.setTextColor(Color.parseColor("#333333"));
                    RadioButton tdload2 = (RadioButton) findViewById(R.id.tdload);
                    tdload2.setTextColor(Color.parseColor("#16A153"));

                    initbfragment();
                    break;
            }
        }
    }
    //切换
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // x1 is recorded on press and compared with x2 on release; moves in between are ignored.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
        }

        if(event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();

            //判断左右滑动
            if(x2 - x1 > 50) {
                tdpestv.setVisibility(View.GONE);
                tdloadv.setVisibility(View.VISIBLE);
                RadioButton tdpest2 = (RadioButton) findViewById(R.id.tdpest);
                tdpest2.setTextColor(Color.parseColor("#333333"));
                RadioButton tdload2 = (RadioButton) findViewById(R.id.tdload);
                tdload2.setTextColor(Color.parseColor("#16A153"));

                initbfragment();
            } else if(x1 - x2 > 50) {
                tdpestv.setVisibility(View.VISIBLE);
                tdloadv.setVisibility(View.GONE);
                RadioButton tdpest = (RadioButton) findViewById(R.id.tdpest);
                tdpest.setTextColor(Color.parseColor("#16A153"));
                RadioButton tdload = (RadioButton) findViewById(R.id.tdload);
                tdload.setTextColor(Color.parseColor("#333333"));

                initafragment();
            }
        }
        // Returning true consumes every event passed to this listener, including those between
        // press and release.
        return true;
    }



    private void initafragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment and the static fields are set up only on the first call; later calls just
        // switch visibility.
        if (null == pesttaskfragment) {
            pesttaskfragment = new PestTaskFragment();
            //病虫情
            PestTaskFragment.ohuoint=0;
            // Each fragment gets a separate parse of the same "json" extra, so changes made to one
            // object are not seen by the other.
            PestTaskFragment.json= JSONObject.parseObject(getIntent().getStringExtra("json"));
            PestLoadFragment.jsonObject = JSONObject.parseObject(getIntent().getStringExtra("json"));

            transaction.add(R.id.tdfl, pesttaskfragment);
        }
        hideFragment(transaction);
        transaction.show(pesttaskfragment);
        // commit schedules the transaction to run on the main thread rather than applying it at
        // once.
        transaction.commit();
    }
    private void initbfragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (null == pestloadfragment) {
            pestloadfragment = new PestLoadFragment();
            transaction.add(R.id.tdfl, pestloadfragment);
        }
        hideFragment(transaction);
        transaction.show(pestloadfragment);
        transaction.commit();
    }
    /**
     * The null checks let this run before the loading fragment has ever been created, hiding only
     * what exists.
     */
    private void hideFragment(FragmentTransaction transaction){
        if (null != pesttaskfragment) {
            transaction.hide(pesttaskfragment);
        }
        if (null != pestloadfragment) {
            transaction.hide(pestloadfragment);
        }
    }



}
