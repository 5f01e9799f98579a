/*
 * Lists a drone's past images and videos. On creation it reads the uavId from the intent and the
 * host from DefineDBTools, then calls NetworkUtils.getFlyHistory, which replies through the static
 * handler. A what 1 reply carries a List<JSONObject> that is bound to the ListView through
 * FlyAdapter, and a what -1 reply shows an error toast. Tapping a row opens PreviewActivity for
 * video paths and ImageDetailActivity for any other path; pull-to-refresh repeats the request.
 */
package com.britelin.spt.mobile.activity.drone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.drone.adapter.FlyAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.util.List;

public class FlydataActivity extends BaseActivity {
    private ListView flylv;
    private FlyAdapter flyAdapter;
    private String uavId = "", url = "";
    private List<JSONObject> list;
    /**
     * Static so the network call can post results to it; it is set in initFindView and set to null
     * in onDestroy.
     */
    public static Handler MyHandler;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_flydata, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText(getIntent().getStringExtra("uavName")+"历史影像");
        mMenuTwoTV.setVisibility(View.GONE);
        mBgIV.setVisibility(View.GONE);
        initView();
        url = DefineDBTools.getUrl(this, "host");
        // The handler is created before the request below, so the reply always has a target.
        MyHandler = new MyHandler();
        uavId = getIntent().getStringExtra("uavId");
        NetworkUtils.getFlyHistory(url, getResources().getString(R.string.control_pictures), uavId,MyHandler);
        flylv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list is the same list the adapter shows, so the tapped position matches the row;
                // it is set only after a what 1 reply.
                String imgpics = list.get(position).getString("videoPath");
                // Any path containing ".mp4" counts as video, e.g. "x.mp4" goes to PreviewActivity
                // while "x.jpg" goes to ImageDetailActivity.
                if(imgpics.contains(".mp4")){
                    Intent intent=new Intent(FlydataActivity.this, PreviewActivity.class);
                    intent.putExtra("url",imgpics);
                    intent.putExtra("isDelete",0);
                    startActivityForResult(intent,103);
                }else {
                    Intent intent = new Intent(FlydataActivity.this, ImageDetailActivity.class);
                    intent.putExtra("url", imgpics);
                    startActivity(intent);
                }
            }

        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                NetworkUtils.getFlyHistory(url, getResources().getString(R.string.control_pictures), uavId,MyHandler);
                // The refresh spinner is cleared as soon as the request call returns, without
                // waiting for the handler's reply.
                swipeRefreshLayout.setRefreshing(false);


            }
        });
    }

    private void initView() {
        flylv = (ListView) this.findViewById(R.id.flylv);
        swipeRefreshLayout =(SwipeRefreshLayout)findViewById(R.id.fly_swiperefreshlayout);
    }

    @Override
    protected void onDestroy() {
        if (MyHandler != null) {
            // Passing null removes every pending callback and message, so a late reply is dropped;
            // setting the static field to null stops it pointing at this destroyed activity's
            // handler.
            MyHandler.removeCallbacksAndMessages(null);
        }
        MyHandler = null;
        super.onDestroy();
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // Any exception while casting or binding is caught and ignored, which
                        // leaves the previous adapter and list in place.
                        list = (List<JSONObject>) msg.obj;
                        // A new adapter is made for each reply, so a refresh replaces the rows
                        // instead of adding to them.
                        flyAdapter = new FlyAdapter(FlydataActivity.this,  R.layout.flylistlayout,list);
                        flylv.setAdapter(flyAdapter);
                        flyAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                    break;
                case -1:
                    Toast.makeText(FlydataActivity.this,"获取历史录像出错,服务器异常",Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

}
