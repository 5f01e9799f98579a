/*
 * Shows a paged list of collection tasks that the user can filter by device type, search text and
 * date range, and opens a detail screen for a tapped row. Each query path turns the spinner label
 * into a column-type code and calls NetworkUtils.getCollectionTask with the user id, token and
 * host url read in initFindView. Replies come back as messages to MyHandler, which replaces the
 * list for page 1, appends for later pages, patches single rows, or shows an error toast. The
 * fields page, loading and dateRange are shared by the scroll listener, loadMoreDate, onRefresh
 * and the handler, and keep paging in step with the filter that produced the current list.
 */
package com.britelin.spt.mobile.activity.CollectionTask;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.adapter.ImageAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.service.SocketService;
import com.britelin.spt.mobile.utils.MySpinnernew;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the two date rows and as the pull-to-refresh listener. The layout
 * comes from getContentView, and all setup runs in initFindView.
 */
public class CollectionTaskActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mParentSRL;
    /**
     * Public and static, so code holding no reference to this activity can reach it. It is built
     * in initFindView and set back to null in onDestroy, so it is only non-null while an instance
     * is alive.
     */
    public static Handler mHandler;
    private MyAdapter mMyAdapter;
    private LinearLayout ll_no_data;
    private EmptyRecyclerView historyRecycerView;
    private LinearLayoutManager manager;
    /**
     * The message code for image results. MyHandler matches it as case 0, next to the numeric
     * codes -1, 1, 25, 30, 31 and 41.
     */
    private final int SET_IMAGE = 0;
    private ProgressDialog mDialog;
    private LinearLayout mTimeRL;
    private RelativeLayout mStartTimeRL, mEndTimeRL;
    private TextView mStartDayTV, mStartTimeTV, mEndDayTV, mEndTimeTV;
    private Calendar calendar = Calendar.getInstance();
    /**
     * The start date begins as the first day of the current month and the end date as today.
     * Months are kept 1-based here, so each DatePickerDialog call subtracts 1 and onDateSet adds 1
     * back.
     */
    int mStartYear = calendar.get(Calendar.YEAR);
    int mStartMonth = calendar.get(Calendar.MONTH) + 1;
    int mStartDay = 1;
    int mEndYear = calendar.get(Calendar.YEAR);
    int mEndMonth = calendar.get(Calendar.MONTH) + 1;
    int mEndDay = calendar.get(Calendar.DAY_OF_MONTH);
    /**
     * Records which date row opened the picker: 1 for start and 2 for end. onDateSet checks it to
     * know which fields to overwrite. With 0, no date field changes, but the list still refreshes.
     */
    int choice = 0;
    private MySpinnernew deviceTypeSpinner;
    /**
     * Holds the spinner labels in display order. Every query path compares the selected label
     * against these exact strings, spacing included, so editing a label here without editing each
     * comparison would send an empty column type.
     */
    private List deviceTypeList;
    /**
     * Holds the rows currently shown. Case 30 replaces the reference, case 31 appends to it, and
     * cases 1 and 25 edit entries in place. The adapter is handed the new reference through
     * setListData each time.
     */
    private List historyList = new ArrayList();
    private String user_id;
    private String url = "";
    private String mToken;
    private String type = "";
    private int pastVisiblesItems;
    private TextView search_content_remove;
    private EditText search_content;
    /**
     * The 1-based number of the last page loaded. Filter, search, refresh and date changes reset
     * it to 1, and only a load-more reply in case 31 moves it forward.
     */
    private int page = 1;
    private int pageSize = 5;
    // Whether the list was loaded with the date range; load-more asks for its next page alike.
    private boolean dateRange = true;
    /**
     * Set to true while a load-more request is pending or when no further page is expected. The
     * scroll listener requests nothing while it is true.
     */
    private boolean loading = false;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_collection_task, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("采集任务");
        mMenuTwoTV.setVisibility(View.GONE);
        // The host url, the user id and the token are read once here and passed to every request
        // this screen makes.
        url = DefineDBTools.getUrl(this, "host");
        mHandler = new MyHandler();
        mDialog = new ProgressDialog(this);
        // Setting CanceledOnTouchOutside to false keeps a tap beside the progress dialog from
        // closing it while a request is in flight. MyHandler dismisses it when a reply arrives.
        mDialog.setCanceledOnTouchOutside(false);

        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");

        historyRecycerView = (EmptyRecyclerView) findViewById(R.id.historyListView);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        mTimeRL = (LinearLayout) findViewById(R.id.rl_time);
        mStartTimeRL = (RelativeLayout) findViewById(R.id.rl_start_time);
        mEndTimeRL = (RelativeLayout) findViewById(R.id.rl_end_time);
        mStartDayTV = (TextView) findViewById(R.id.tv_start_day);
        mStartTimeTV = (TextView) findViewById(R.id.tv_start_time);
        mEndDayTV = (TextView) findViewById(R.id.tv_end_day);
        mEndTimeTV = (TextView) findViewById(R.id.tv_end_time);
        mParentSRL = (SwipeRefreshLayout) findViewById(R.id.srl_parent);

        deviceTypeSpinner = (MySpinnernew) findViewById(R.id.aii4_sp);
        //设备类型
        deviceTypeList = new ArrayList<>();
        deviceTypeList.add("全     部");
        deviceTypeList.add("红外相机");
        deviceTypeList.add("防火设备");
        deviceTypeList.add("水鸟监测");
        deviceTypeList.add("AR 全 景");
        deviceTypeList.add("无 人 机");
        deviceTypeList.add("防盗设备");
        deviceTypeList.add("气象设备");
        deviceTypeList.add("土壤设备");
        deviceTypeList.add("水质设备");
        deviceTypeSpinner.setData(deviceTypeList);

        // Changing the device type restarts the list at page 1 for the new type, keeping whatever
        // search text is currently in the box.
        deviceTypeSpinner.setOnItemSelectedListener(new MySpinnernew.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                String search_content = ((EditText) findViewById(R.id.search_content)).getText().toString();
                String type = deviceTypeSpinner.getvalue();
                String columnType = "";
                // This label-to-code chain repeats in every query path. The first label, and any
                // label not listed, gives an empty column type, which the request sends as is.
                if (type.equals("全     部")) {
                    columnType = "";
                } else if (type.equals("红外相机")) {
                    columnType = "CAMERA";
                } else if (type.equals("防火设备")) {
                    columnType = "FIRE";
                } else if (type.equals("水鸟监测")) {
                    columnType = "VIDEO";
                } else if (type.equals("AR 全 景")) {
                    columnType = "AR";
                } else if (type.equals("无 人 机")) {
                    columnType = "UAV";
                } else if (type.equals("防盗设备")) {
                    columnType = "FD";
                } else if (type.equals("气象设备")) {
                    columnType = "MET";
                } else if (type.equals("土壤设备")) {
                    columnType = "SOIL";
                } else if (type.equals("水质设备")) {
                    columnType = "HYD";
                }
                page = 1;
                // dateRange is set to false so a later load-more also sends empty dates, matching
                // the page just requested.
                dateRange = false;
                mDialog.show();
                // Spinner selection, the clear button and the search button all send empty start
                // and end dates. The initial load and refresh send a range, and load-more follows
                // the page before it.
                NetworkUtils.getCollectionTask(columnType, search_content, page, pageSize, "0", user_id,
                        "", "",
                        url, mHandler, mToken);
            }
        });

        search_content = (EditText) findViewById(R.id.search_content);
        search_content_remove = (TextView) findViewById(R.id.search_content_remove);
        // The clear button empties the search box and reloads page 1 with no search text and no
        // dates, keeping the current device type.
        search_content_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_content.setText("");
                String type = deviceTypeSpinner.getvalue();
                String columnType = "";
                if (type.equals("全     部")) {
                    columnType = "";
                } else if (type.equals("红外相机")) {
                    columnType = "CAMERA";
                } else if (type.equals("防火设备")) {
                    columnType = "FIRE";
                } else if (type.equals("水鸟监测")) {
                    columnType = "VIDEO";
                } else if (type.equals("AR 全 景")) {
                    columnType = "AR";
                } else if (type.equals("无 人 机")) {
                    columnType = "UAV";
                } else if (type.equals("防盗设备")) {
                    columnType = "FD";
                } else if (type.equals("气象设备")) {
                    columnType = "MET";
                } else if (type.equals("土壤设备")) {
                    columnType = "SOIL";
                } else if (type.equals("水质设备")) {
                    columnType = "HYD";
                }
                page = 1;
                dateRange = false;
                mDialog.show();
                NetworkUtils.getCollectionTask(columnType, "", page, pageSize, "0", user_id,
                        "", "",
                        url, mHandler, mToken);
            }
        });

        search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the box holds text, so clearing the box
                // in any way hides it again.
                if (s.toString().equals("")) {
                    search_content_remove.setVisibility(View.GONE);
                } else {
                    search_content_remove.setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String search_content = ((EditText) findViewById(R.id.search_content)).getText().toString();
                // An empty search box shows a toast and sends no request, so the list stays as it
                // was.
                if (search_content.equals("")) {
                    Toast.makeText(CollectionTaskActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                } else {
                    String type = deviceTypeSpinner.getvalue();
                    String columnType = "";
                    if (type.equals("全     部")) {
                        columnType = "";
                    } else if (type.equals("红外相机")) {
                        columnType = "CAMERA";
                    } else if (type.equals("防火设备")) {
                        columnType = "FIRE";
                    } else if (type.equals("水鸟监测")) {
                        columnType = "VIDEO";
                    } else if (type.equals("AR 全 景")) {
                        columnType = "AR";
                    } else if (type.equals("无 人 机")) {
                        columnType = "UAV";
                    } else if (type.equals("防盗设备")) {
                        columnType = "FD";
                    } else if (type.equals("气象设备")) {
                        columnType = "MET";
                    } else if (type.equals("土壤设备")) {
                        columnType = "SOIL";
                    } else if (type.equals("水质设备")) {
                        columnType = "HYD";
                    }
                    page = 1;
                    dateRange = false;
                    mDialog.show();
                    NetworkUtils.getCollectionTask(columnType, search_content, page, pageSize, "0", user_id,
                            "", "",
                            url, mHandler, mToken);
                }
            }
        });

        // 刷新按钮转圈时的背景颜色
        mParentSRL.setColorSchemeResources(R.color.shallow_green2, R.color.shallow_green3);
        // 刷新
        mParentSRL.setOnRefreshListener(this);
        mStartTimeRL.setOnClickListener(this);
        mEndTimeRL.setOnClickListener(this);

        //列表
        historyRecycerView.setEmptyView(ll_no_data);
        // manager is kept in a field because the scroll listener reads first-visible positions and
        // item counts from it.
        manager = new LinearLayoutManager(this);
        historyRecycerView.setLayoutManager(manager);
        historyRecycerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        historyRecycerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only while the first visible row is row 0, so a
                // downward swipe in the middle of the list scrolls the list instead of starting a
                // refresh.
                pastVisiblesItems = manager.findFirstVisibleItemPosition();
                if (pastVisiblesItems == 0) {
                    mParentSRL.setEnabled(true);
                } else {
                    mParentSRL.setEnabled(false);
                }

                // Load-more is considered only while the user scrolls toward the end of the list,
                // that is when dy is positive.
                if (dy > 0) {
                    int visibleItemCount = manager.getChildCount();
                    int totalItemCount = manager.getItemCount();
                    int pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (!loading) {
                        // Fires when the last child reaches the end of the data. With 3 children
                        // visible, the first at position 2 and 5 items in total, 3 + 2 >= 5
                        // requests the next page. Setting loading before the request keeps further
                        // scroll events from asking for the same page again; a full page in
                        // case 30 or case 31, an error reply or an offline attempt clears it.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = true;
                            loadMoreDate();
                        }
                    }
                }
            }
        });

        // The current date is formatted as year-month-day text and split on the dashes to fill the
        // date labels. The end day shows today's zero-padded day, and the start day is fixed at
        // 01.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = new Date();
        String t1 = format.format(d1);

        String year = t1.split("-")[0];
        String month = t1.split("-")[1];
        String day = t1.split("-")[2];

        mStartDayTV.setText("01");
        mStartTimeTV.setText(year + "." + month);
        mEndDayTV.setText(day);
        mEndTimeTV.setText(year + "." + month);

        //适配器
        mMyAdapter = new MyAdapter(historyList, this);
        historyRecycerView.setAdapter(mMyAdapter);
        // A tapped row's JSON is sent as text in the json extra, so the detail screen receives a
        // copy and not the live entry.
        mMyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                Intent intent = new Intent(CollectionTaskActivity.this, CollectiontaskdetailsActivity.class);
                //把json传过去用于显示“内容”
                intent.putExtra("json", historyList.get(position).toString());
                startActivity(intent);
            }
        });
        mDialog.setMessage("正在获取设备数据...");
        // Only a login_status other than the offline marker triggers the first load. In the
        // offline case the list starts empty and the no-data view is shown.
        if (!getSharedPreferences("user_info", MODE_PRIVATE).getString("login_status", "").
                equals("离线")) {
            mDialog.show();
            // The first load sends padded start and end dates: the first of this month and today,
            // in the same year-month-day form as the date labels.
            String type = deviceTypeSpinner.getvalue();
            String columnType = "";
            if (type.equals("全     部")) {
                columnType = "";
            } else if (type.equals("红外相机")) {
                columnType = "CAMERA";
            } else if (type.equals("防火设备")) {
                columnType = "FIRE";
            } else if (type.equals("水鸟监测")) {
                columnType = "VIDEO";
            } else if (type.equals("AR 全 景")) {
                columnType = "AR";
            } else if (type.equals("无 人 机")) {
                columnType = "UAV";
            } else if (type.equals("防盗设备")) {
                columnType = "FD";
            } else if (type.equals("气象设备")) {
                columnType = "MET";
            } else if (type.equals("土壤设备")) {
                columnType = "SOIL";
            } else if (type.equals("水质设备")) {
                columnType = "HYD";
            }
            // 采集
            NetworkUtils.getCollectionTask(columnType,
                    ((EditText) findViewById(R.id.search_content)).getText().toString(),
                    page, pageSize, "0", user_id,
                    year + "-" + month + "-01",
                    t1,
                    url, mHandler, mToken);
        }
    }

    /**
     * Requests the page after the current one with the same type, search text and date choice as
     * the page before it. The reply is handled by case 31. When offline, it clears loading at once
     * so a later scroll can try again.
     */
    public void loadMoreDate() {
        if (getSharedPreferences("user_info", MODE_PRIVATE).getString("login_status", "").
                equals("离线")) {
            Toast.makeText(this, "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            loading = false;
        } else {
            // The next page number is requested, and page advances only when case 31 brings that
            // page in. Case 31 appends the reply instead of replacing the list.
            int page = this.page + 1;
            String type = deviceTypeSpinner.getvalue();
            String columnType = "";
            if (type.equals("全     部")) {
                columnType = "";
            } else if (type.equals("红外相机")) {
                columnType = "CAMERA";
            } else if (type.equals("防火设备")) {
                columnType = "FIRE";
            } else if (type.equals("水鸟监测")) {
                columnType = "VIDEO";
            } else if (type.equals("AR 全 景")) {
                columnType = "AR";
            } else if (type.equals("无 人 机")) {
                columnType = "UAV";
            } else if (type.equals("防盗设备")) {
                columnType = "FD";
            } else if (type.equals("气象设备")) {
                columnType = "MET";
            } else if (type.equals("土壤设备")) {
                columnType = "SOIL";
            } else if (type.equals("水质设备")) {
                columnType = "HYD";
            }
            // The progress dialog is shown for the load-more request, and MyHandler dismisses it
            // on any reply.
            mDialog.show();
            // The dates are built from the int fields without padding, so month 3 and day 1 give
            // the text 3-1. The initial load sends zero-padded text instead.
            NetworkUtils.getCollectionTask(columnType,
                    ((EditText) findViewById(R.id.search_content)).getText().toString()
                    , page, pageSize, "0", user_id,
                    dateRange ? mStartYear + "-" + mStartMonth + "-" + mStartDay : "",
                    dateRange ? mEndYear + "-" + mEndMonth + "-" + mEndDay : "",
                    url, mHandler, mToken);
        }
    }

    @Override
    public void onRefresh() {
        mParentSRL.setRefreshing(true);
        if (getSharedPreferences("user_info", MODE_PRIVATE).getString("login_status", "").
                equals("离线")) {
            Toast.makeText(this, "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            mParentSRL.setRefreshing(false);
        } else {
            page = 1;
            dateRange = true;
            String type = deviceTypeSpinner.getvalue();
            String columnType = "";
            if (type.equals("全     部")) {
                columnType = "";
            } else if (type.equals("红外相机")) {
                columnType = "CAMERA";
            } else if (type.equals("防火设备")) {
                columnType = "FIRE";
            } else if (type.equals("水鸟监测")) {
                columnType = "VIDEO";
            } else if (type.equals("AR 全 景")) {
                columnType = "AR";
            } else if (type.equals("无 人 机")) {
                columnType = "UAV";
            } else if (type.equals("防盗设备")) {
                columnType = "FD";
            } else if (type.equals("气象设备")) {
                columnType = "MET";
            } else if (type.equals("土壤设备")) {
                columnType = "SOIL";
            } else if (type.equals("水质设备")) {
                columnType = "HYD";
            }
            mDialog.show();
            // Uses the current search text and device type, so a refresh keeps those filters and
            // only adds the date range back.
            NetworkUtils.getCollectionTask(columnType, ((EditText) findViewById(R.id.search_content)).getText().toString()
                    , page, pageSize, "0", user_id,
                    mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay,
                    url, mHandler, mToken);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_start_time:
                choice = 1;
                new DatePickerDialog(this, onDateSetListener, mStartYear,
                        mStartMonth - 1, mStartDay).show();
                break;
            case R.id.rl_end_time:
                choice = 2;
                new DatePickerDialog(this, onDateSetListener, mEndYear,
                        mEndMonth - 1, mEndDay).show();
                break;
            default:
                break;
        }
    }

    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            String days;
            // days holds the year and month only, with the month padded to two digits. For
            // example, monthOfYear 2 gives .03 and monthOfYear 10 gives .11. Both dayOfMonth
            // branches build the same text, because the day is shown in its own TextView.
            if (monthOfYear + 1 < 10) {
                if (dayOfMonth < 10) {
                    days = new StringBuffer().append(year).append(".").append("0").append(monthOfYear + 1)
                            .append("").toString();
                } else {
                    days = new StringBuffer().append(year).append(".").append("0").append(monthOfYear + 1)
                            .append("").toString();
                }
            } else {
                if (dayOfMonth < 10) {
                    days = new StringBuffer().append(year).append(".").append(monthOfYear + 1).append("")
                            .toString();
                } else {
                    days = new StringBuffer().append(year).append(".").append(monthOfYear + 1).append("")
                            .toString();
                }
            }

            // The chosen date is stored 1-based and written to the matching labels. A day below 10
            // gets a leading zero on screen, so day 7 shows as 07.
            if (choice == 1) {
                mStartYear = year;
                mStartMonth = monthOfYear + 1;
                mStartDay = dayOfMonth;
                if (dayOfMonth < 10) {
                    mStartDayTV.setText(String.valueOf("0" + dayOfMonth));
                } else {
                    mStartDayTV.setText(String.valueOf(dayOfMonth));
                }
                mStartTimeTV.setText(days);
            } else if (choice == 2) {
                mEndYear = year;
                mEndMonth = monthOfYear + 1;
                mEndDay = dayOfMonth;
                if (dayOfMonth < 10) {
                    mEndDayTV.setText(String.valueOf("0" + dayOfMonth));
                } else {
                    mEndDayTV.setText(String.valueOf(dayOfMonth));
                }
                mEndTimeTV.setText(days);
            }
            // Picking a date reloads page 1 of the new range; the dialog closes with the reply.
            mDialog.setMessage("正在获取报警列表数据");
            mDialog.show();
            onRefresh();
        }
    };

    /**
     * Runs on the thread whose Looper created it, here the main thread in initFindView, so every
     * case can touch views directly. Any reply first closes the progress dialog.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            switch (msg.what) {
                // Case -1 reports a failed request. It stops the swipe spinner and clears loading
                // so scrolling can retry. If the device has no network it shows a network toast,
                // otherwise it shows the message carried in msg.obj, or a generic retry text when
                // there is none.
                case -1: {
                    mParentSRL.setRefreshing(false);
                    loading = false;
                    mDialog.dismiss();
                    if (!NetworkUtils.isNetworkConnected(CollectionTaskActivity.this)) {
                        Toast.makeText(CollectionTaskActivity.this, "连接访问异常，请打开网络",
                                Toast.LENGTH_LONG).show();
                    } else if (msg.obj != null) {
                        Toast.makeText(CollectionTaskActivity.this, msg.obj.toString(),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(CollectionTaskActivity.this, "链接访问异常，请重试!",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // msg.obj is a list of maps. Each map carries an ImageView, a Bundle holding a
                // bitmap under the key bitmap, and the LinearLayout to insert into.
                case SET_IMAGE: {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
                    for (int i = 0; i < list.size(); i++) {
                        Map map = list.get(i);
                        final ImageView eventImageView = (ImageView) map.get("eventImageView");
                        Bundle bundler = (Bundle) map.get("bundle");
                        Bitmap bitmap = (Bitmap) bundler.getParcelable("bitmap");
                        // Only the copy shown in the row is scaled to 80 by 80. The tag set below
                        // keeps the unscaled bitmap from the bundle, so ImageDetailActivity
                        // receives full size.
                        bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
                        eventImageView.setImageBitmap(bitmap);

                        String s = (String) map.get("listImage");
                        LinearLayout imagesLinearLayout = (LinearLayout) map.get("imagesLinearLayout");
                        // addView at index 0 puts each new image first, so within one message the
                        // last map processed ends up leftmost.
                        imagesLinearLayout.addView(eventImageView, 0);
                        Bundle b = new Bundle();
                        b.putParcelable("bitmap", (Bitmap) bundler.getParcelable("bitmap"));
                        eventImageView.setTag(b);
                        eventImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(CollectionTaskActivity.this,
                                        ImageDetailActivity.class);
                                intent.putExtras((Bundle) eventImageView.getTag());
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                }
                // Case 1 updates one row after a task result comes back. It does nothing while the
                // list is empty.
                case 1: {
                    mDialog.dismiss();
                    if (historyList == null || historyList.size() <= 0) {
                        break;
                    }
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    String type = jsonObject.getString("flowStatus");
                    int position = 0;
                    // When the reply carries a position, that index is used directly, and a
                    // message with code 120 is written to SocketService.session. Any exception
                    // from that write is ignored, so the row update goes ahead either way.
                    if (jsonObject.getInteger("position") != null) {
                        position = jsonObject.getInteger("position");
                        JSONObject socketObject = new JSONObject();
                        socketObject.put("code", Integer.valueOf(120));
                        try {
                            SocketService.session.write(socketObject.toJSONString());
                        } catch (Exception e) {
                        }
                    } else {
                        String event = jsonObject.getString("eventId");
                        position = -1;

                        // Without a position, the row is found by eventId. The loop does not stop
                        // at the first match, so with duplicate ids the last one wins. With no
                        // match, position stays -1 and the update is skipped.
                        for (int i = 0; i < historyList.size(); i++) {
                            Map newHistoryMap = (Map) historyList.get(i);
                            String newEvent = (String) newHistoryMap.get("eventId");
                            if (event.equals(newEvent)) {
                                position = i;
                            }
                        }
                    }
                    if (position < 0) {
                        break;
                    }
                    // Only keys present in the reply overwrite the row. plan and operatorName are
                    // replaced together, and flowStatus is always rewritten, even with a null
                    // value.
                    Map historyMap = (Map) historyList.get(position);
                    if (jsonObject.getString("result") != null) {
                        String result = jsonObject.getString("result");
                        historyMap.remove("result");
                        historyMap.put("result", result);
                    }
                    if (jsonObject.getString("plan") != null) {
                        historyMap.remove("plan");
                        historyMap.put("plan", jsonObject.getString("plan"));

                        historyMap.remove("operatorName");
                        historyMap.put("operatorName", jsonObject.getString("operatorName"));
                    }
                    historyMap.remove("flowStatus");
                    historyMap.put("flowStatus", type);
                    // The edited map is removed and put back at the same index, so the row order
                    // stays unchanged before the adapter redraws.
                    historyList.remove(position);
                    historyList.add(position, historyMap);
                    mMyAdapter.setListData(historyList);
                    mMyAdapter.notifyDataSetChanged();

                    // Replies flagged isSocket stop here. Other replies whose row has a
                    // resultImgName go on to upload the result picture for that row's position and
                    // eventId.
                    if (jsonObject.get("isSocket") == null) {
                        // 若是点事件结果上传
                        if (historyMap.get("resultImgName") != null) {
                            // The dialog is shown again only if the activity is not finishing,
                            // because the top of handleMessage has already dismissed it for this
                            // reply.
                            if (CollectionTaskActivity.this != null && !CollectionTaskActivity.this.isFinishing()) {
                                mDialog.setMessage("文字上传完毕，正在上传图片,请勿关闭");
                                mDialog.show();
                            }
                            NetworkUtils.updateEvenResultPic(position, historyMap.get("resultImgName").toString(),
                                    historyMap.get("resultPic").toString(), historyMap.get("eventId").toString(),
                                    url, mHandler, mToken);
                        }
                    }
                    break;
                }
                // Case 25 sets readStatus to 1 on the row at the index given in msg.obj, then
                // re-sorts so that rows with lower readStatus come first. A ClassCastException on
                // the cast or on msg.obj is caught, and the list is left as it was.
                case 25: {
                    try {
                        int posi = Integer.valueOf(msg.obj.toString());
                        JSONObject jsonObject = (JSONObject) historyList.get(posi);
                        jsonObject.remove("readStatus");
                        jsonObject.put("readStatus", 1);
                        historyList.remove(posi);
                        historyList.add(posi, jsonObject);
                        historyList = sortList(historyList);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    } catch (ClassCastException e) {
                    }
                    break;
                }
                // Case 30 is a page-1 reply. The old list is cleared and replaced with the reply
                // list, and the reply size sets the paging state.
                case 30: {
                    if (historyList.size() > 0) {
                        historyList.clear();
                    }
                    historyList = (List) msg.obj;
                    // A short first page means there is nothing more to fetch. With pageSize 5 and
                    // 3 rows returned, loading stays true, so scrolling never asks for page 2. A
                    // full page of 5 clears it.
                    if (historyList.size() < pageSize) {
                        loading = true;
                    } else {
                        loading = false;
                    }
                    // The adapter is normally created in initFindView. The else branch only builds
                    // one if it is still missing.
                    if (mMyAdapter != null) {
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    } else {
                        mMyAdapter = new MyAdapter(historyList, CollectionTaskActivity.this);
                        historyRecycerView.setAdapter(mMyAdapter);
                    }
                    mDialog.dismiss();
                    mParentSRL.setRefreshing(false);
                    break;
                }
                // Case 31 is a load-more reply. It appends the returned array, which is a
                // JSONArray and so a List, to the current rows and advances page by one.
                case 31: {
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    historyList.addAll(jsonArray);
                    page += 1;
                    // Only a full page clears loading. A short page leaves loading set to true by
                    // the scroll listener, so no further page is requested until a refresh, a new
                    // search or a filter change reloads page 1. For example, with pageSize 5, a
                    // reply of 2 rows ends paging.
                    if (jsonArray.size() == pageSize) {
                        loading = false;
                        Toast.makeText(CollectionTaskActivity.this, "数据已加载更多",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CollectionTaskActivity.this, "已没有更多的数据",
                                Toast.LENGTH_SHORT).show();
                    }
                    mMyAdapter.setListData(historyList);
                    mMyAdapter.notifyDataSetChanged();
                    break;
                }
                // Case 41 simply reloads page 1 with the date range, as a pull-to-refresh would.
                case 41: {
                    onRefresh();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Binds each row map to the item layout and, through the ViewHolder, reports taps to the
     * listener set by setOnItemClickListener.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List mHistoryList;
        private LayoutInflater inflater;
        private Context mContext;
        private OnItemClickListener mOnItemClickListener;

        public MyAdapter(List historyList,
                         Context context) {
            // The adapter keeps a reference to the caller's list and not a copy. setListData swaps
            // that reference, and the caller must then call notifyDataSetChanged.
            this.mHistoryList = historyList;
            this.mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.adapter_collectiontask, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }


        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final ViewHolder mHolder = holder;

            // Rows are read from the activity's historyList field, while getItemCount uses
            // mHistoryList. Each handler case hands the current list to setListData, which keeps
            // the two the same.
            Map historyMap = (Map) historyList.get(position);
            mHolder.collectiontask_name.setText(historyMap.get("name") + "");
            mHolder.collection_timer.setText(historyMap.get("createDate").toString());
            mHolder.collection_address.setText(historyMap.get("address").toString());

            // The camera block is hidden first because row views are reused. Without this, a
            // non-camera row could show the camera details left from an earlier row.
            mHolder.camera_layout.setVisibility(View.GONE);

            // 图标
            String type = historyMap.get("columnType") + "";
            if (type.equals("CAMERA")) {
                mHolder.collection_ico.setBackground(getResources().getDrawable(R.drawable.camera_c));
                mHolder.camera_layout.setVisibility(View.VISIBLE);

                mHolder.crame5.setText(historyMap.get("signal") + "(5最高)");
                mHolder.crame6.setText(historyMap.get("camera_code") + "");
                mHolder.crame7.setText(historyMap.get("version") + "");
                mHolder.crame8.setText(historyMap.get("sdfreespace") + "");
                mHolder.crame9.setText(historyMap.get("model") + "");
                mHolder.collection_timer_new.setText(historyMap.get("requested_completion_date") + "");
                String batteryLevel = historyMap.get("battery") + "";
                // A battery value of 0 gets its own message. Any other value has a 0 and a percent
                // sign appended, so 8 shows as 80%.
                if (batteryLevel.equals("0")) {
                    mHolder.collection_quantity.setText("当前相机已没电");
                } else {
                    mHolder.collection_quantity.setText(historyMap.get("battery") + "0%");
                }

                String work_stats = historyMap.get("work_stats") + "";
                // Only a work_stats value of 1 counts as online, shown in green. Any other value,
                // including a missing one, shows offline in red.
                if (work_stats.equals("1")) {
                    mHolder.workStats.setText("当前相机在线");
                    mHolder.workStats.setTextColor(getResources().getColor(R.color.green));
                } else {
                    mHolder.workStats.setText("当前相机离线");
                    mHolder.workStats.setTextColor(getResources().getColor(R.color.red));
                }
            } else if (type.equals("FIRE")) {
                mHolder.collection_ico.setBackground(getResources().getDrawable(R.drawable.fire));
            } else if (type.equals("VIDEO")) {
                mHolder.collection_ico.setBackground(getResources().getDrawable(R.drawable.video));
            } else if (type.equals("AR")) {
                mHolder.collection_ico.setBackground(getResources().getDrawable(R.drawable.ar_img));
            } else if (type.equals("UAV")) {
                mHolder.collection_ico.setBackground(getResources().getDrawable(R.drawable.uav));
            } else if (type.equals("FD")) {
                mHolder.collection_ico.setBackground(getResources().getDrawable(R.drawable.guardagainsttheft));
            } else if (type.equals("MET")) {
                mHolder.collection_ico.setBackground(getResources().getDrawable(R.drawable.collection_img));
            } else if (type.equals("SOIL")) {
                mHolder.collection_ico.setBackground(getResources().getDrawable(R.drawable.collection_img));
            } else if (type.equals("HYD")) {
                mHolder.collection_ico.setBackground(getResources().getDrawable(R.drawable.collection_img));
            } else {
                mHolder.collection_ico.setBackground(getResources().getDrawable(R.drawable.icon_min_history));
            }
            // Coordinates and images are set up inside one try block. An exception here is
            // printed, and the rest of that row's setup is skipped.
            try {
                String gisx1 = historyMap.get("gisx") + "";
                //经纬度
                if (!gisx1.equals("")) {
                    double gisx = Double.parseDouble(gisx1);
                    double gisy = Double.parseDouble(historyMap.get("gisy") + "");
                    mHolder.collection_lonlat.setText(new DecimalFormat("0.000000").format(gisx) + "/" +
                            new DecimalFormat("0.000000").format(gisy));
                } else {
                    mHolder.collection_lonlat.setText("");
                }

                //图片
                JSONArray im = JSONArray.parseArray(historyMap.get("images").toString());
                final JSONArray imgPics = new JSONArray();
                if (im.size() > 0) {
                    for (int i = 0; i < im.size(); i++) {
                        if (!im.get(i).equals("")) {
                            imgPics.add(getResources().getString(R.string.web_head_image_server_url) + im.get(i));
                        }
                    }
                }
                //横向列表
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                //设置布局管理器
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                // A horizontal ImageAdapter is built for each bind, so each row shows only its own
                // pictures.
                ImageAdapter adapter = new ImageAdapter(mContext, imgPics);
                adapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        // 若是视频
                        if (imgPics.getString(position).contains(".mp4")) {
                            Intent intent = new Intent(mContext, PreviewActivity.class);
                            intent.putExtra("url", imgPics.getString(position));
                            intent.putExtra("isDelete", 0);
                            CollectionTaskActivity.this.startActivityForResult(intent, 103);
                        } else {
                            Intent intent = new Intent(mContext, ImageDetailActivity.class);
                            intent.putExtra("url", imgPics.getString(position));
                            CollectionTaskActivity.this.startActivity(intent);
                        }
                    }
                });
                mHolder.collection_images.setLayoutManager(linearLayoutManager);
                mHolder.collection_images.setAdapter(adapter);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        /**
         * The count comes from the list last passed in through the constructor or setListData.
         */
        @Override
        public int getItemCount() {
            return mHistoryList.size();
        }

        public void setListData(List historyList) {
            this.mHistoryList = historyList;
        }

        /**
         * Looks up every view of a row once so onBindViewHolder does not search the layout again
         * on each bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView collectiontask_name;
            private TextView collection_lonlat;
            private TextView collection_address;
            private TextView collection_timer;
            private RecyclerView collection_images;
            private ImageView collection_ico;

            // 相机
            private TextView crame5, crame6, crame7, crame8, crame9;
            private TextView collection_timer_new, collection_quantity;
            private TextView workStats;
            private LinearLayout camera_layout;

            public ViewHolder(View itemView) {
                super(itemView);
                collection_images = (RecyclerView) itemView.findViewById(R.id.collection_images);
                collection_ico = (ImageView) itemView.findViewById(R.id.collection_ico);
                collectiontask_name = (TextView) itemView.findViewById(R.id.collectiontask_name);
                collection_lonlat = (TextView) itemView.findViewById(R.id.collection_lonlat);
                collection_timer = (TextView) itemView.findViewById(R.id.collection_timer);
                collection_address = (TextView) itemView.findViewById(R.id.collection_address);

                // 相机
                crame5 = (TextView) itemView.findViewById(R.id.crame5);
                crame6 = (TextView) itemView.findViewById(R.id.crame6);
                crame7 = (TextView) itemView.findViewById(R.id.crame7);
                crame8 = (TextView) itemView.findViewById(R.id.crame8);
                crame9 = (TextView) itemView.findViewById(R.id.crame9);
                collection_timer_new = (TextView) itemView.findViewById(R.id.collection_timer_new);
                collection_quantity = (TextView) itemView.findViewById(R.id.collection_quantity);
                workStats = (TextView) itemView.findViewById(R.id.workstats);
                camera_layout = (LinearLayout) itemView.findViewById(R.id.camera_layout);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener must be set before the first tap. initFindView sets it
                        // right after creating the adapter. getPosition gives the row's current
                        // adapter position.
                        mOnItemClickListener.setOnItemClickListener(v, getPosition());
                    }
                });
            }
        }

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }
    }

    /**
     * The callback used by MyAdapter to report a row tap with its position.
     */
    interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    /**
     * Sorts the list in place by ascending readStatus with a bubble sort and returns the same
     * list. Each entry must be a JSONObject with an integer readStatus. Equal values are never
     * swapped, so their order is kept. For example, readStatus values 1, 0, 1 end as 0, 1, 1.
     */
    public static List sortList(List sortList) {
        for (int i = 0; i < sortList.size(); i++) {
            for (int j = 0; j < sortList.size() - 1 - i; j++) {
                JSONObject oneJsonObject = (JSONObject) sortList.get(j);
                JSONObject twoJsonObject = (JSONObject) sortList.get(j + 1);
                if (oneJsonObject.getInteger("readStatus") > twoJsonObject.getInteger("readStatus")) {
                    // Each swap is done as remove and add at j and then at j+1, so the list size
                    // is unchanged after every step.
                    sortList.remove(j);
                    sortList.add(j, twoJsonObject);
                    sortList.remove(j + 1);
                    sortList.add(j + 1, oneJsonObject);
                }
            }
        }
        return sortList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static handler stops later code from posting to an activity that has been
        // destroyed. Anything still holding the old reference can still send to it.
        mHandler = null;
    }
}
