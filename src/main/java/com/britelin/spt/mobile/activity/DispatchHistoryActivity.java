/*
 * Loads the signed-in user's patrol tasks and shows them as a list. initFindView first shows a
 * progress dialog, resolves the server host, and reads the user id and token from the "user_info"
 * preferences. It then runs one task on a background executor. When login_status marks the user as
 * offline, that task parses the tasks cached under "TaskArea". Otherwise it asks NetworkUtils to
 * fetch the tasks and report back through mHandler. MyHandler turns a what-0 message carrying a
 * list of string maps into an adapter, while a what -1 message only changes the dialog text.
 * onDestroy closes the dialog and shuts down the executor.
 */
package com.britelin.spt.mobile.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.ExitApplication;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class DispatchHistoryActivity extends BaseActivity {

    private String url;
    private String userId;
    private ListView historyListView;//历史派工listView
    private ProgressDialog progressDialog;
    private LinearLayout mNoDataLL;
    /**
     * A single background thread for loading the tasks, created in initFindView and shut down in
     * onDestroy.
     */
    ExecutorService executor;
    private String web_url;
    private String mToken;
    /**
     * Created in a field initializer, which runs on the main thread, so its messages are handled
     * on the main thread, where the list and the dialog can be touched.
     */
    private Handler mHandler = new MyHandler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivty(this);
    }

    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.dispatch_history, null);
    }

    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("巡护任务");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载巡护任务...");
        progressDialog.show();
        mBgIV.setVisibility(View.GONE);
        // 后台服务器地址信息
        url = DefineDBTools.getUrl(this, "host");
        // When syncing, the host is read again through the application context and kept only if
        // the result is non-null, so a null lookup leaves the first value in place.
        if (DefineDBTools.isSync(getApplicationContext())){
            String geturl = DefineDBTools.getUrl(getApplicationContext(), "host");
            if (geturl!=null){
                url = geturl;
            }
        }
        mMenuTwoTV.setVisibility(View.GONE);
        SharedPreferences preferences = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        // Both values fall back to empty strings when no user has been stored, and both are passed
        // unchanged to the network request.
        userId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");

        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //获取sharepreference中是否存在登录类型
                SharedPreferences shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                // Only the exact string "离线" selects the cached offline path. Any other value,
                // including the empty default, goes to the network.
                String login_status = shared.getString("login_status", "");

                if (login_status.equals("离线")) {
                    progressDialog.dismiss();
                    try {
                        // The cached value must be a JSON object whose "json" field is a string
                        // that holds an array of task objects.
                        String sStr = getSharedPreferences("user_info", MODE_PRIVATE).getString("TaskArea",
                                "");
                        // With no cached tasks, no message is sent, so the list stays empty and
                        // the no-data view is shown.
                        if (!sStr.equals("")) {
                            JSONObject jsonObject = new JSONObject(sStr);
                            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                            JSONArray array = new JSONArray(jsonObject.getString("json"));
                            for (int j = 0; j < array.length(); j++) {
                                Map<String, String> map = new HashMap<String, String>();
                                // Each of the nine getString calls throws if its key is missing.
                                // That jumps to the catch block and drops the whole batch, so one
                                // incomplete task means no list at all.
                                jsonObject = array.getJSONObject(j);
                                String id = jsonObject.getString("id");

                                map.put("id", id);
                                map.put("polygonNumber", jsonObject.getString("polygonNumber"));
                                map.put("managemberPoint", jsonObject.getString("managemberPoint"));
                                map.put("area", jsonObject.getString("area"));
                                map.put("managemberStation", jsonObject.getString("managemberStation"));
                                map.put("layerId", jsonObject.getString("layerId"));
                                map.put("polygonName", jsonObject.getString("polygonName"));
                                map.put("userId", jsonObject.getString("userId"));
                                map.put("length", jsonObject.getString("length"));

                                list.add(map);
                            }
                            // A what of 0 matches MyHandler's SUCCESS case, which builds the
                            // adapter from this list.
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = list;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    //联网状态获取巡护任务

                    NetworkUtils.getPlansByUserId(getApplicationContext(), DefineDBTools.getUrl(DispatchHistoryActivity.this, "host"), mHandler, userId, mToken);

                }
            }
        });
        mNoDataLL = (LinearLayout) findViewById(R.id.ll_no_data);
        historyListView = (ListView) findViewById(R.id.historyListView);
        // setEmptyView makes the list show mNoDataLL whenever it has no adapter or its adapter has
        // zero rows, which covers the time before the load finishes.
        historyListView.setEmptyView(mNoDataLL);//listview中没有数据显示mNoDataLL

    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window is not left attached to an
        // activity that is being destroyed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        // shutdown refuses new work but lets a load that is already running finish.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    class MyHandler extends Handler {
        /**
         * Only these two codes are acted on, and any other what value is ignored.
         */
        final int SUCCESS = 0;
        final int FAIL = -1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    // cancel hides the dialog here. On the offline path it was already dismissed
                    // on the background thread, before parsing began.
                    progressDialog.cancel();
                    // msg.obj must be a List of String-to-String maps. The cast is unchecked, so a
                    // wrong type fails only later, when the adapter reads an element.
                    final List<Map<String, String>> historyList = (List<Map<String, String>>) msg.obj;
                    historyListView.setAdapter(new BaseAdapter() {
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
                        public View getView(int position, View convertView,
                                            ViewGroup parent) {
                            // convertView may come from an earlier row, so every text and
                            // visibility below is set in both branches.
                            if (convertView == null) {
                                convertView = getLayoutInflater().inflate(
                                        R.layout.dispatch_history_item, null);
                            }
                            // Rows are looked up by position in the list captured when this
                            // adapter was created, and a later message replaces the whole adapter.
                            Map<String, String> map = historyList.get(position);
                            Log.d("qwerqwe", String.valueOf(historyList) + "");
                            TextView startTimeTextView = (TextView) convertView
                                    .findViewById(R.id.startTimeTextView);
                            TextView endTimeTextView = (TextView) convertView
                                    .findViewById(R.id.endTimeTextView);
                            TextView roadTextView = (TextView) convertView
                                    .findViewById(R.id.roadTextView);
                            TextView roadDescTextView = (TextView) convertView
                                    .findViewById(R.id.roadDescTextView);
                            TextView percentTextView = (TextView) convertView
                                    .findViewById(R.id.percentTextView);
                            TextView kmTextView = (TextView) convertView
                                    .findViewById(R.id.kmTextView);
                            TextView frequencyTextView = (TextView) convertView
                                    .findViewById(R.id.frequencyTextView);
                            TextView line_length = (TextView) convertView
                                    .findViewById(R.id.line_length);

                            LinearLayout lenghll = (LinearLayout) convertView.findViewById(R.id.lenghll);
                            LinearLayout areall = (LinearLayout) convertView.findViewById(R.id.areall);

                            TableRow tableRow6 = (TableRow) convertView.findViewById(R.id.tableRow6);
                            TableRow tableRow8 = (TableRow) convertView.findViewById(R.id.tableRow8);

                            // Maps built from the offline cache have no startDate or endDate keys,
                            // so these lookups return null for them.
                            startTimeTextView.setText(map.get("startDate"));
                            endTimeTextView.setText(map.get("endDate"));
                            // managemberPoint, polygonNumber, polygonName and managemberStation
                            // must each be present, because toString is called on the value. An
                            // empty value clears the text, so a recycled row shows no stale data.
                            if (!TextUtils.isEmpty(map.get("managemberPoint").toString())) {
                                roadDescTextView.setText(map.get("managemberPoint"));
                            } else {
                                roadDescTextView.setText("");
                            }

                            if (!TextUtils.isEmpty(map.get("polygonNumber").toString())) {
                                roadTextView.setText(map.get("polygonNumber"));
                            } else {
                                roadTextView.setText("");
                            }
                            if (!TextUtils.isEmpty(map.get("polygonName").toString())) {
                                percentTextView.setText(map.get("polygonName"));
                            } else {
                                percentTextView.setText("");
                            }
                            if (!TextUtils.isEmpty(map.get("managemberStation").toString())) {
                                kmTextView.setText(map.get("managemberStation"));
                            } else {
                                kmTextView.setText("");
                            }

                            // The area key must also be present. A non-empty value makes both area
                            // rows visible, and an empty value hides both.
                            if (!TextUtils.isEmpty(map.get("area").toString())) {
                                tableRow6.setVisibility(View.VISIBLE);
                                areall.setVisibility(View.VISIBLE);
                                try {
                                    // For example, area "3.14159265" becomes "3.1416k㎡". A
                                    // non-numeric value is caught and clears the text.
                                    DecimalFormat df = new DecimalFormat("0.0000");
                                    frequencyTextView.setText(df.format(Double.parseDouble(map.get("area"))) + "k㎡");
                                } catch (Exception e) {
                                    frequencyTextView.setText("");
                                    e.printStackTrace();
                                }
                            } else {
                                tableRow6.setVisibility(View.GONE);
                                areall.setVisibility(View.GONE);
                            }

                            // Unlike the fields above, length is checked for null, so a missing
                            // key simply hides the length rows. A value such as "2.5" is shown
                            // without formatting as "2.5km".
                            if (map.get("length") == null || TextUtils.isEmpty(map.get("length").toString())) {
                                tableRow8.setVisibility(View.GONE);
                                lenghll.setVisibility(View.GONE);
                            } else {
                                tableRow8.setVisibility(View.VISIBLE);
                                lenghll.setVisibility(View.VISIBLE);
                                line_length.setText(map.get("length") + "km");
                            }


                            return convertView;
                        }
                    });
                    break;
                case FAIL:
                    progressDialog.setMessage("数据加载失败");
                    break;
                default:
                    break;
            }
        }
    }

}
