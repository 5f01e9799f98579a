/*
 * Shows the survey records already filed for one grid or quadrat of a monitoring task, and lets
 * the user add, reopen or delete records or mark the grid finished. A GridView of icons from the
 * shared JusApplication.mData opens an entry screen, using each icon's path as the intent action,
 * and the RecyclerView of history rows reopens or deletes a record. Every network call goes
 * through NetworkUtils and reports back to MyHandler, whose message codes drive the screen: 0
 * rebuilds the list and counters, 1 reloads after a delete, and 2 notifies other screens and
 * closes after the grid is finished. Entry screens return result code 123 with a path, which
 * starts a new list request.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.adapter.InvestigationMonitorSubmitListAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.fragment.InvestigationMonitoringTaskFragment;
import com.britelin.spt.mobile.utils.JusApplication;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 调查监测填报界面
 */
public class InvestigationMonitoringSubmitActivity extends BaseActivity {
    private String mToken;//登录时获取到的token
    private String user_id;//登录用户ID
    private MyHandler myHandler;//handler
    private EmptyRecyclerView recyclerView;//列表显示控件
    private LinearLayout ll_no_data;//无数据显示布局
    private LinearLayoutManager manager;//列表管理
    private InvestigationMonitorSubmitListAdapter investigationMonitorSubmitListAdapter;//调查历史记录分类适配器
    /**
     * Raw list of history rows, each read as a Map when tapped. Each successful list response
     * replaces this reference with the response's "data" array instead of filling it in place.
     */
    private List mHistoryList = new ArrayList<>();//调查历史记录列表
    /**
     * Grid status taken from the intent. "3" blocks adding and deleting, and both "3" and an empty
     * value hide the finish button.
     */
    private String status = "0";// 3:已完成
    private String url;//网络请求路径
    private String gridId;//网格ID
    /**
     * Icon entries shared through JusApplication. Their count (1, 2 or more) decides which counter
     * TextViews are used, and each entry supplies the action path of its entry screen and its
     * investigation type.
     */
    private ArrayList<Icon> mData = null;
    private BaseAdapter mAdapter = null;
    private GridView grid_photo;
    /**
     * Per-type record counters. With two icons num2 is hidden and num3 shows the second icon; with
     * one icon only num3 is visible and shows the first icon.
     */
    private TextView num1, num2, num3;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.investigationmonitoractivity_submit, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText(getIntent().getStringExtra("title"));
        gridId = getIntent().getStringExtra("gridId");
        status = getIntent().getStringExtra("status");
        ((TextView) findViewById(R.id.name)).setText("网格/样方编号:" + getIntent().getStringExtra("name"));
        mData = JusApplication.mData;
        mMenuTwoTV.setVisibility(View.GONE);
        // Hiding the finish button for a finished or status-less grid means the finish request
        // cannot be sent again.
        if (status.equals("3") || status.equals("")) {
            findViewById(R.id.eventbt).setVisibility(View.GONE);
        }
        grid_photo = findViewById(R.id.grid_photo);
        // One column per icon, so all icons sit in a single row.
        grid_photo.setNumColumns(mData.size());
        num1 = findViewById(R.id.num1);
        num2 = findViewById(R.id.num2);
        num3 = findViewById(R.id.num3);
        // Counters show zero until the first list response reaches MyHandler case 0. Reading
        // mData.get(0) here requires at least one icon.
        num1.setText(mData.get(0).getStatisticalName() + "0条");
        if (mData.size() == 2) {
            num2.setVisibility(View.GONE);
            num3.setText(mData.get(1).getStatisticalName() + "0条");
        } else if (mData.size() == 1) {
            num1.setVisibility(View.GONE);
            num2.setVisibility(View.GONE);
            num3.setText(mData.get(0).getStatisticalName() + "0条");
        } else {
            num2.setText(mData.get(1).getStatisticalName() + "0条");
            num3.setText(mData.get(2).getStatisticalName() + "0条");
        }
        // Hydrology tasks show no counters at all, whatever the icon count.
        if (getIntent().getStringExtra("taskType").equals("hydrology")) {
            num1.setVisibility(View.GONE);
            num2.setVisibility(View.GONE);
            num3.setVisibility(View.GONE);
        }
        // For land, hydrology and humanity tasks the grid number label and the finish button are
        // both hidden.
        if (getIntent().getStringExtra("taskType").equals("land") || getIntent().getStringExtra("taskType").equals("hydrology") || getIntent().getStringExtra("taskType").equals("humanity")) {
            ((TextView) findViewById(R.id.name)).setVisibility(View.GONE);
        }
        if (getIntent().getStringExtra("taskType").equals("land") || getIntent().getStringExtra("taskType").equals("hydrology") || getIntent().getStringExtra("taskType").equals("humanity")) {
            findViewById(R.id.eventbt).setVisibility(View.GONE);
        }

        myHandler = new MyHandler();
        // Login values are stored under "user_info", default to empty strings, and are sent with
        // every request.
        SharedPreferences userPreferences = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = userPreferences.getString("user_id", "");
        mToken = userPreferences.getString("token", "");
        // Base host address. refreshgetData appends either the "path" extra or a path returned by
        // an entry screen to it.
        url = DefineDBTools.getUrl(this, "host");
        //加载GridView的Adapter为适配器类
        mAdapter = new MyAdapter<Icon>(mData, R.layout.investigationmonitor_gridview) {
            @Override
            public void bindView(ViewHolder holder, Icon obj) {
                holder.setImageResource(R.id.img_icon, obj.getiId());
                holder.setText(R.id.txt_icon, obj.getiName());
            }
        };
        grid_photo.setAdapter(mAdapter);
        grid_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adding is allowed for any status except "3". Type "0" tells the entry screen
                // that the record is new, and request code 998 lets it report back through
                // onActivityResult.
                if (!status.equals("3")) {
                    String path = mData.get(position).getThePath();
                    Intent intent = new Intent();
                    intent.putExtra("montiorTaskId", getIntent().getStringExtra("montiorTaskId"));
                    intent.putExtra("taskType", getIntent().getStringExtra("taskType"));
                    intent.putExtra("gridId", getIntent().getStringExtra("gridId"));
                    intent.putExtra("gridNumber", getIntent().getStringExtra("name"));
                    intent.putExtra("animalList", getIntent().getStringExtra("animalList"));
                    intent.putExtra("plantList", getIntent().getStringExtra("plantList"));
                    intent.putExtra("status", status);
                    intent.putExtra("type", "0");
                    // The icon's path is set as the intent action, so the target screen is found
                    // by its declared action rather than by class.
                    intent.setAction(path);
                    startActivityForResult(intent, 998);
                } else {
                    Toast.makeText(InvestigationMonitoringSubmitActivity.this, "当前样方/网格已完成,不能新增", Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView = findViewById(R.id.yqyy_recyclerView);
        ll_no_data = findViewById(R.id.ll_no_data);
        recyclerView.setEmptyView(ll_no_data);
        // 1.设置布局管理器
        manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        //2.设置适配器
        investigationMonitorSubmitListAdapter = new InvestigationMonitorSubmitListAdapter(mHistoryList, InvestigationMonitoringSubmitActivity.this, delClick, onItemClickListener, getIntent().getStringExtra("taskType"), mData);
        recyclerView.setAdapter(investigationMonitorSubmitListAdapter);
        // The first load uses the "path" extra as the endpoint suffix.
        refreshgetData(getIntent().getStringExtra("path"));
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing requires at least one record in the list. Success comes back as
                // message 2.
                if (mHistoryList.size() > 0) {
                    NetworkUtils.finshGrid(getIntent().getStringExtra("montiorTaskId"), getIntent().getStringExtra("gridId"), getResources().getString(R.string.control_pictures), url, myHandler, mToken);
                } else {
                    Toast.makeText(InvestigationMonitoringSubmitActivity.this, "请至少添加一种调查类型", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private final InvestigationMonitorSubmitListAdapter.OnItemClickListener onItemClickListener = new InvestigationMonitorSubmitListAdapter.OnItemClickListener() {
        @Override
        public void setOnItemClickListener(View view, int position) {
            // Reopens an existing record. The row's investigationType is compared with each icon's
            // type, and the first match supplies the screen path. The row map is passed in "mData"
            // as its string form, and type "1" marks an edit.
            Map historyMap = (Map) mHistoryList.get(position);
            String investigationType = "" + historyMap.get("investigationType");
            boolean started = false;
            for (int i = 0; i < mData.size(); i++) {
                String type = mData.get(i).getInvestigationType();

                if (type.equals(investigationType)) {
                    String path = mData.get(i).getThePath();
                    Intent intent = new Intent();
                    intent.putExtra("montiorTaskId", getIntent().getStringExtra("montiorTaskId"));
                    intent.putExtra("taskType", getIntent().getStringExtra("taskType"));
                    intent.putExtra("gridId", getIntent().getStringExtra("gridId"));
                    intent.putExtra("gridNumber", getIntent().getStringExtra("name"));
                    intent.putExtra("animalList", getIntent().getStringExtra("animalList"));
                    intent.putExtra("plantList", getIntent().getStringExtra("plantList"));
                    intent.putExtra("status", status);
                    intent.putExtra("mData", "" + historyMap);
                    intent.putExtra("type", "1");
                    intent.setAction(path);
                    startActivityForResult(intent, 998);
                    started = true;
                    break;
                }

            }
            // For humanity tasks the first icon's screen is opened when the loop above started
            // none.
            if (!started && getIntent().getStringExtra("taskType").equals("humanity")) {
                // The fallback sends the same extras as the matched case, so the edit screen
                // receives identical input whichever branch opened it.
                String path = mData.get(0).getThePath();
                Intent intent = new Intent();
                intent.putExtra("montiorTaskId", getIntent().getStringExtra("montiorTaskId"));
                intent.putExtra("taskType", getIntent().getStringExtra("taskType"));
                intent.putExtra("gridId", getIntent().getStringExtra("gridId"));
                intent.putExtra("gridNumber", getIntent().getStringExtra("name"));
                intent.putExtra("animalList", getIntent().getStringExtra("animalList"));
                intent.putExtra("plantList", getIntent().getStringExtra("plantList"));
                intent.putExtra("status", status);
                intent.putExtra("mData", "" + historyMap);
                intent.putExtra("type", "1");
                intent.setAction(path);
                startActivityForResult(intent, 998);
            }
        }
    };

    private final InvestigationMonitorSubmitListAdapter.OnClickListener delClick = new InvestigationMonitorSubmitListAdapter.OnClickListener() {
        @Override
        public void setOnClickListener(View view, String bonId) {
            // Deleting is refused for status "3". Otherwise the row's bonId and the task type go
            // to the server, and success arrives as message 1.
            if (!status.equals("3")) {
                NetworkUtils.deleteBonId(bonId, getIntent().getStringExtra("taskType"), url, myHandler, mToken);
            } else {
                Toast.makeText(InvestigationMonitoringSubmitActivity.this, "当前样方/网格已完成,不能删除", Toast.LENGTH_SHORT).show();
            }

        }
    };

    //跳转到相应Activity处理后的返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 123 is handled, whatever the request code. The returned "result" extra
        // becomes the new endpoint suffix, so the list follows the path the entry screen reports.
        switch (resultCode) {
            case 123:
                String result = data.getStringExtra("result");
                refreshgetData(result);
        }
    }

    private void refreshgetData(String path) {
        // Each list request carries the grid, task, user and token. The reply arrives as message
        // 0, or as -1 or -2 with an error text.
        String montiorTaskId = getIntent().getStringExtra("montiorTaskId");
        //获取调查历史记录分类
        NetworkUtils.getMonitorSurveyList(gridId, getResources().getString(R.string.control_pictures), montiorTaskId, user_id, url + path, myHandler, mToken);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: -2 and -1 show msg.obj as a toast, 0 is a list response, 1 is a completed
            // delete, and 2 is a finished grid.
            switch (msg.what) {
                case -2:
                    Toast.makeText(InvestigationMonitoringSubmitActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(InvestigationMonitoringSubmitActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                case 0: //有数据显示
                    if (mHistoryList.size() > 0) {
                        mHistoryList.clear();
                    }
                    //解析getMonitorSurveyList接口返回的数据并回显到界面
                    JSONObject object = JSON.parseObject(msg.obj + "");
                    mHistoryList = object.getJSONArray("data");
                    // A new adapter is needed because mHistoryList now refers to a different array
                    // than the one the old adapter holds.
                    investigationMonitorSubmitListAdapter = new InvestigationMonitorSubmitListAdapter(mHistoryList, InvestigationMonitoringSubmitActivity.this, delClick, onItemClickListener, getIntent().getStringExtra("taskType"), mData);
                    recyclerView.setAdapter(investigationMonitorSubmitListAdapter);

                    investigationMonitorSubmitListAdapter.notifyDataSetChanged();
                    if (mHistoryList.size() > 0) {
                        num1.setText(mData.get(0).getStatisticalName() + object.getString("number1") + "条");
                        if (mData.size() == 2) {
                            num3.setText(mData.get(1).getStatisticalName() + object.getString("number2") + "条");
                        } else if (mData.size() == 1) {
                            // With one icon only num3 is visible, so it repeats the first count.
                            num3.setText(mData.get(0).getStatisticalName() + object.getString("number1") + "条");
                        } else {
                            num2.setText(mData.get(1).getStatisticalName() + object.getString("number2") + "条");
                            num3.setText(mData.get(2).getStatisticalName() + object.getString("number3") + "条");
                        }
                    } else {
                        // An empty data array resets every visible counter to zero, so counts from
                        // an earlier response do not stay on screen.
                        num1.setText(mData.get(0).getStatisticalName() + "0条");
                        if (mData.size() == 2) {
                            num3.setText(mData.get(1).getStatisticalName() + "0条");
                        } else if (mData.size() == 1) {
                            num3.setText(mData.get(0).getStatisticalName() + "0条");
                        } else {
                            num2.setText(mData.get(1).getStatisticalName() + "0条");
                            num3.setText(mData.get(2).getStatisticalName() + "0条");
                        }
                    }
                    break;
                case 1:
                    Toast.makeText(InvestigationMonitoringSubmitActivity.this, "数据删除成功", Toast.LENGTH_SHORT).show();
                    //重新请求调查历史记录
                    refreshgetData(getIntent().getStringExtra("path"));
                    break;
                case 2:
                    Toast.makeText(InvestigationMonitoringSubmitActivity.this, "当前网格调查结束", Toast.LENGTH_SHORT).show();
                    // The other screens' handlers are static and are null when those screens are
                    // not alive. Codes 9588 and 666 ask them to refresh before this screen
                    // finishes.
                    if (InvestigationMonitoringTaskFragment.mHandler != null) {
                        InvestigationMonitoringTaskFragment.mHandler.sendEmptyMessage(9588);
                    }
                    if (InvestigationMonitoringBaiduMapActivity.mHandler != null) {
                        InvestigationMonitoringBaiduMapActivity.mHandler.sendEmptyMessage(9588);
                    }
                    if (InvestigationMonitoringSampleLinePointActivity.myHandler != null) {
                        InvestigationMonitoringSampleLinePointActivity.myHandler.sendEmptyMessage(666);
                    }
                    finish();
                    break;
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
