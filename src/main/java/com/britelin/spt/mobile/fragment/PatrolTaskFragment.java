/*
 * Shows the current user's patrol plans in a pull-to-refresh list. initFindView reads the user id
 * and token, shows a progress dialog and the refresh spinner, and submits
 * NetworkUtils.getPlansByUserId to a single-thread executor. The result returns as a Message to
 * mHandler: on SUCCESS it swaps in the list of maps and attaches or notifies MyAdapter; on FAIL it
 * stops the spinner and changes the dialog text. Pulling down repeats the same request through
 * refreshData on the same executor. A scroll listener keeps the pull gesture enabled only while
 * the list sits exactly at its top.
 */
package com.britelin.spt.mobile.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseFragment;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PatrolTaskFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mParentSRL;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment, so handleMessage runs there, not on the executor thread.
     */
    private Handler mHandler = new MyHandler();
    private LinearLayout mNoDataLL;
    private ListView historyListView;
    private MyAdapter mMyAdapter;
    /**
     * Raw list of Map rows, replaced by the list object from each successful load.
     */
    private List historyList = new ArrayList();

    private String userId;
    private String mToken;
    private String url;
    private String web_url;
    private ProgressDialog progressDialog;

    private int lastVisibleItemPosition = 0;
    private boolean scrollFlag = false;

    /**
     * A single thread runs requests one after another in submission order, so a pull-to-refresh
     * during the first load waits behind it.
     */
    ExecutorService executor;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(R.layout.fragment_patrol_task, container, false);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {

        // The dialog stays up until a success cancels it or onPause dismisses it; a failure only
        // changes its text.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("\u6b63\u5728\u52a0\u8f7d\u5de1\u62a4\u4efb\u52a1...");
        progressDialog.show();

        url = DefineDBTools.getUrl(getMyActivity(), "host");

        // When DefineDBTools.isSync is true, a non-null host URL replaces the one read above.
        if (DefineDBTools.isSync(getActivity())) {
            String temp_url = DefineDBTools.getUrl(getActivity(), "host");
            if (temp_url != null) {
                url = temp_url;
            }
        }


        mParentSRL = (SwipeRefreshLayout) view.findViewById(R.id.srl_parent);
        mParentSRL.setColorSchemeResources(R.color.shallow_green2, R.color.shallow_green3);
        mParentSRL.setOnRefreshListener(this);

        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");

        executor = Executors.newSingleThreadExecutor();

        // The spinner is turned on before the first request, and both handler branches turn it
        // off.
        mParentSRL.setRefreshing(true);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, and the host URL is looked up when the request
                // starts.
                NetworkUtils.getPlansByUserId(getActivity(), DefineDBTools.getUrl(getMyActivity(), "host"), mHandler, userId, mToken);
            }
        });

        mNoDataLL = (LinearLayout) view.findViewById(R.id.ll_no_data);
        historyListView = (ListView) view.findViewById(R.id.historyListView);
        // The no-data layout appears whenever the list has no adapter or the adapter is empty.
        historyListView.setEmptyView(mNoDataLL);


        historyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // 仅当列表顶部完全可见时允许下拉刷新
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = historyListView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        mParentSRL.setEnabled(true);
                    } else {
                        mParentSRL.setEnabled(false);
                    }
                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    View lastVisibleItemView = historyListView.getChildAt(historyListView.getChildCount() - 1);
                    if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == historyListView.getHeight()) {
                        // 到达底部，暂不处理
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Issues the same request as the first load and is the path onRefresh takes.
     */
    private void refreshData() {
        mParentSRL.setRefreshing(true);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NetworkUtils.getPlansByUserId(getActivity(), DefineDBTools.getUrl(getMyActivity(), "host"), mHandler, userId, mToken);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed on pause, so the dialog does not stay on screen after the fragment stops being
        // active.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (executor != null) {
            // shutdown lets a running or queued request finish but rejects any later submission.
            executor.shutdown();
        }
    }

    /**
     * Reads the historyList field on every call, so the list the handler assigns is picked up at
     * the next notify or layout pass.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return historyList.size();
        }

        @Override
        public Object getItem(int position) {
            return historyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // Rows are recycled; a new row is inflated only when no old view is offered.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.dispatch_history_item, null);
            }

            // Each row is a Map whose string values fill the seven text views.
            final Map mMap = (Map) historyList.get(position);
            TextView startTimeTextView = (TextView) convertView.findViewById(R.id.startTimeTextView);
            TextView endTimeTextView = (TextView) convertView.findViewById(R.id.endTimeTextView);
            TextView roadTextView = (TextView) convertView.findViewById(R.id.roadTextView);
            TextView roadDescTextView = (TextView) convertView.findViewById(R.id.roadDescTextView);
            TextView percentTextView = (TextView) convertView.findViewById(R.id.percentTextView);
            TextView kmTextView = (TextView) convertView.findViewById(R.id.kmTextView);
            TextView frequencyTextView = (TextView) convertView.findViewById(R.id.frequencyTextView);

            startTimeTextView.setText((String) mMap.get("startDate"));
            endTimeTextView.setText((String) mMap.get("endDate"));
            // Setting "" in each else branch clears text left from a recycled row; keys map as
            // managemberPoint to roadDesc, polygonNumber to road, polygonName to percent,
            // managemberStation to km, and area to frequency.
            if (!TextUtils.isEmpty(mMap.get("managemberPoint").toString())) {
                roadDescTextView.setText((String) mMap.get("managemberPoint"));
            } else {
                roadDescTextView.setText("");
            }
            if (!TextUtils.isEmpty(mMap.get("polygonNumber").toString())) {
                roadTextView.setText((String) mMap.get("polygonNumber"));
            } else {
                roadTextView.setText("");
            }
            if (!TextUtils.isEmpty(mMap.get("polygonName").toString())) {
                percentTextView.setText((String) mMap.get("polygonName"));
            } else {
                percentTextView.setText("");
            }
            if (!TextUtils.isEmpty(mMap.get("managemberStation").toString())) {
                kmTextView.setText((String) mMap.get("managemberStation"));
            } else {
                kmTextView.setText("");
            }
            if (!TextUtils.isEmpty(mMap.get("area").toString())) {
                frequencyTextView.setText((String) mMap.get("area"));
            } else {
                frequencyTextView.setText("");
            }

            return convertView;
        }
    }

    class MyHandler extends Handler {

        /**
         * The message codes this handler acts on; any other value is ignored.
         */
        final int SUCCESS = 0;
        final int FAIL = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case SUCCESS:     //获取任务列表成功
                    mParentSRL.setRefreshing(false);
                    progressDialog.cancel();
                    // Empties the previous list object, then the field is replaced by msg.obj,
                    // which must be a List of Maps for the adapter's casts to hold.
                    historyList.clear();
                    historyList = (List) msg.obj;
                    // The adapter is attached on the first success for each created list view;
                    // later loads just notify it.
                    if (mMyAdapter == null || historyListView.getAdapter() == null) {
                        mMyAdapter = new MyAdapter();
                        historyListView.setAdapter(mMyAdapter);
                    } else {
                        mMyAdapter.notifyDataSetChanged();
                    }
                    break;

                case FAIL: //获取任务列表失败
                    // On failure the list and adapter keep their previous contents.
                    mParentSRL.setRefreshing(false);
                    progressDialog.setMessage("\u6570\u636e\u52a0\u8f7d\u5931\u8d25");
                    break;
            }
        }
    }
}
