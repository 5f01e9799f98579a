/*
 * Shows a paged list of patrol reports for the logged-in user between a start date and an end
 * date, and opens ReportDetailsActivity with the JSON text of the report that is tapped. Each
 * request goes through NetworkUtils.findPatrolReport with the current page, a page size of 10, the
 * stored user id and token, the server URL and the date range, along with mHandler. MyHandler
 * handles the replies: it replaces the list for a first page, appends for a later page and steps
 * page back when a later page fails. The scroll listener, pull-to-refresh, the date pickers and
 * the handler all share the page counter and the loading flag. The loading flag blocks further
 * page requests while one is in flight, and also once a short page shows that nothing is left.
 * Picking a date, refreshing or resuming resets page to 1 before the next request.
 */
package com.britelin.spt.mobile.activity.InspectReport;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.dialog.SelectDateDialog;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PatrolSummaryActivity extends BaseActivity implements View.OnClickListener, SelectDateDialog.OnSelectDateListener {

    private String user_id;
    private String mToken;
    private String mTime;
    /**
     * Says which date the next pick applies to: 1 for the start and 2 for the end, set by onClick
     * before the dialog opens. Any other value leaves both dates unchanged but still reloads the
     * list.
     */
    int choice = 0;
    private Calendar ca = Calendar.getInstance();
    /**
     * The start parts default to the first of the current month with a one-based month. They only
     * feed the debug log in doit; requests use mStartDate instead.
     */
    int mStartYear = ca.get(Calendar.YEAR);
    int mStartMonth = ca.get(Calendar.MONTH) + 1;
    int mStartDay = 1;
    /** The start sent with every request: 2000-01-01 until the user picks a start date. */
    private String mStartDate = "2000" + "-" + "01" + "-" + "01";
    /**
     * The end parts default to today, with the month made one-based by the +1. They are joined
     * unpadded into the end date of every request.
     */
    int mEndYear = ca.get(Calendar.YEAR);
    int mEndMonth = ca.get(Calendar.MONTH) + 1;
    int mEndDay = ca.get(Calendar.DAY_OF_MONTH);
    private String url = "";
    private MyAdapter mMyAdapter;
    private boolean loading = false;     // true while a page is loading or no more pages are left
    /**
     * Public and static, so there is one reference for the whole class; it is created in
     * initFindView and set to null in onDestroy.
     */
    public static Handler mHandler;
    private int pastVisiblesItems;
    /**
     * Starts at 1. It is incremented before a later page is requested, reset to 1 on refresh or a
     * date pick, and stepped back when a later page fails.
     */
    private int page = 1;      // current page number
    private int pageSize = 10;  // items per page
    /**
     * The first-page branch replaces this reference, so the adapter is handed the new array
     * through setListData after each change.
     */
    private JSONArray historyList = new JSONArray();
    private LinearLayoutManager manager;
    private EmptyRecyclerView psListView;
    private ProgressDialog mDialog;
    private String User = "";
    private TextView ps_start_day;
    private TextView ps_start_time;
    private TextView ps_end_day;
    private TextView ps_end_time;
    private LinearLayout ps_rl_start;
    private LinearLayout ps_rl_end;
    private LinearLayout ps_no_data;
    private SwipeRefreshLayout ps_srfresh;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_patrol_summary, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("巡护总结");
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBgIV.setVisibility(View.GONE);

        // The base server URL, passed to every request.
        url = getResources().getString(R.string.web_server_url);
        // Must exist before doit sends the first request, since that request is given mHandler.
        mHandler = new MyHandler();
        mDialog = new ProgressDialog(this);
        mDialog.setCanceledOnTouchOutside(false);
        // The user id and token fall back to empty strings when nothing is stored.
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        // Order matters: initview finds the views that setTime and doit use, and doit creates
        // mMyAdapter, so the click listener below can only be attached afterwards.
        initview();
        setTime();
        doit();
        //itemlisener
        mMyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                Intent intent = new Intent(PatrolSummaryActivity.this, ReportDetailsActivity.class);
                // Reads the historyList field at tap time, so it sees the current array after any
                // reload; the report is passed on as its JSON text.
                intent.putExtra("historyList", historyList.get(position) + "");
                startActivity(intent);
            }
        });

    }


    private void doit() {
        psListView.setEmptyView(ps_no_data);
        manager = new LinearLayoutManager(this);
        psListView.setLayoutManager(manager);
        psListView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // pull-to-refresh is only enabled at the top; scrolling to the end loads the next page
        psListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                pastVisiblesItems = manager.findFirstVisibleItemPosition();
                if (pastVisiblesItems == 0) {
                    ps_srfresh.setEnabled(true);
                } else {
                    ps_srfresh.setEnabled(false);
                }
                if (dy > 0) {// scrolling down
                    // The next page is requested once the first visible position plus the visible
                    // row count reaches the total. For example, first position 5 with 5 visible
                    // rows and 10 items gives 10 >= 10.
                    int visibleItemCount = manager.getChildCount();
                    int totalItemCount = manager.getItemCount();
                    int pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (!loading) {
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            // Set before the request so that further scroll events cannot send a
                            // second one; the handler clears it again.
                            loading = true;
                            loadMoreDate();
                        }
                    }
                }
            }
        });
        // Logs the start parts rather than mStartDate, so until a start date is picked the logged
        // start differs from the one that is sent.
        Log.d("getPatrolReport", page + "||||" + pageSize + "||||" + user_id + "||||"
                + mStartYear + "-" + mStartMonth + "-" + mStartDay + "||||" + mEndYear + "-" + mEndMonth + "-" + mEndDay
        );
        // The range starts at 2000-01-01 until a start date is picked; the end follows the selection.
        // Month and day are not zero-padded, so March 5 is sent as -3-5.
        NetworkUtils.findPatrolReport(page, pageSize, user_id, mStartDate, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        ps_srfresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fresh();
            }
        });
        // The adapter wraps the same historyList array that the handler later replaces or extends.
        mMyAdapter = new MyAdapter(historyList, this);
        psListView.setAdapter(mMyAdapter);


    }

    /**
     * Requests the next page unless the user is logged in offline.
     */
    public void loadMoreDate() {
        // Offline mode is read from the stored login_status on every call.
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String loginStatus = preferences.getString("login_status", "");
        if (loginStatus.equals("离线")) {
            Toast.makeText(PatrolSummaryActivity.this, "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
        } else {
            // Incremented before the request; the handler's failure branch steps it back.
            page++;
            NetworkUtils.findPatrolReport(page, pageSize, user_id, mStartDate, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        }

    }

    /**
     * Shows the first day of the current month as start and today as end.
     */
    private void setTime() {
        // Today is formatted as yyyy-MM-dd, so the split parts are zero-padded: index 0 is the
        // year, 1 the month and 2 the day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String time = simpleDateFormat.format(date);
        String year = time.split("-")[0];
        String month = time.split("-")[1];
        String day = time.split("-")[2];
        // The start is shown as day 01 of the current month and the end as today, each with a
        // year.month label.
        ps_start_day.setText("01");
        ps_start_time.setText(year + "." + month);
        ps_end_day.setText(day);
        ps_end_time.setText(year + "." + month);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The what values are handled as 30 for a first page, 31 for a later page and -1 for a
            // failure; msg.obj is turned into text and parsed as a JSON array.
            switch (msg.what) {
                case 30:
                    // first page: replace the list
                    if (historyList.size() > 0) {
                        // This empties the old array, which the adapter still holds until
                        // setListData below swaps in the new one.
                        historyList.clear();
                    }
                    JSONArray jsonObject = JSON.parseArray(msg.obj + "");
                    historyList = jsonObject;
                    // A short page means nothing is left. For example, 7 items with pageSize 10
                    // keeps loading true, which blocks scroll requests.
                    if (historyList.size() < pageSize) {
                        // no further pages
                        loading = true;
                    } else {
                        loading = false;
                    }
                    if (mMyAdapter != null) {
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    } else {
                        // The adapter is created here if the first page arrives while mMyAdapter
                        // is still null; the listener repeats the one set in initFindView.
                        mMyAdapter = new MyAdapter(historyList, PatrolSummaryActivity.this);
                        psListView.setAdapter(mMyAdapter);

                        mMyAdapter.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void setOnItemClickListener(View view, int position) {
                                Intent intent = new Intent(PatrolSummaryActivity.this, ReportDetailsActivity.class);
                                intent.putExtra("historyList", historyList.get(position) + "");
                                startActivity(intent);

                            }
                        });
                    }

                    // Closes the progress dialog shown after a date pick and stops the refresh
                    // spinner started by fresh.
                    mDialog.dismiss();
                    ps_srfresh.setRefreshing(false);
                    break;
                case 31:
                    // further page: append to the list
                    JSONArray jsonObject1 = JSON.parseArray(msg.obj + "");
                    // Appends to the current array, which the adapter already shares, then tells
                    // the adapter to redraw.
                    historyList.addAll(jsonObject1);
                    // Only a full page clears loading; a shorter page leaves it true, so no later
                    // page is requested.
                    if(jsonObject1.size()==pageSize){
                        loading = false;
                        Toast.makeText(PatrolSummaryActivity.this, "数据已加载更多", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(PatrolSummaryActivity.this, "已没有更多的数据", Toast.LENGTH_SHORT).show();
                    }
                    mMyAdapter.setListData(historyList);
                    mMyAdapter.notifyDataSetChanged();
                    break;
                // When a next-page request fails, page steps back and loading is cleared so it can be retried.
                case -1:
                    Toast.makeText(PatrolSummaryActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                    // On page 1 nothing is rolled back, and loading keeps its value.
                    if (page > 1) {
                        page--;
                        loading = false;
                    }
                    mDialog.dismiss();
                    ps_srfresh.setRefreshing(false);
                    break;
                default:
                    break;
            }
        }
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        /**
         * Used only for the item count, while rows are bound from the activity's historyList. Both
         * must therefore refer to the same array, which the handler keeps so by calling
         * setListData after each change.
         */
        private List mHistoryList;
        private LayoutInflater inflater;
        private Context mContext;
        private OnItemClickListener mOnItemClickListener;

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        public MyAdapter(List historyList, Context context) {
            this.mHistoryList = historyList;
            this.mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_patrol_summary, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
            MyAdapter.ViewHolder mHolder = holder;
            // Each element is cast to JSONObject and read for createDate, reportname and summary.
            // A failure while filling the texts is printed, and the row keeps whatever was set
            // before it.
            JSONObject jsonObject = (JSONObject) historyList.get(position);
            try {
                mHolder.psdatetv.setText(jsonObject.getString("createDate"));
                mHolder.psnametv.setText(jsonObject.getString("reportname"));
                mHolder.pstasktv.setText(jsonObject.getString("summary"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mHistoryList.size();
        }

        public void setListData(List historyList) {
            this.mHistoryList = historyList;
        }


        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView psdatetv;
            private TextView psnametv;
            private TextView pstasktv;

            public ViewHolder(View itemView) {
                super(itemView);
                psdatetv = itemView.findViewById(R.id.psdatetv);
                psnametv = itemView.findViewById(R.id.psnametv);
                pstasktv = itemView.findViewById(R.id.pstasktv);
                // A tap reports the holder's position to mOnItemClickListener, which must already
                // be set.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.setOnItemClickListener(v, getPosition());
                    }
                });


            }
        }
    }

    /**
     * Callback for row taps; despite its name, the method is the callback itself, not a setter.
     */
    interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    private void initview() {
        ps_start_day = findViewById(R.id.ps_start_day);
        ps_start_time = findViewById(R.id.ps_start_time);
        ps_end_day = findViewById(R.id.ps_end_day);
        ps_end_time = findViewById(R.id.ps_end_time);
        ps_no_data = findViewById(R.id.ps_no_data);
        psListView = findViewById(R.id.psListView);
        ps_rl_start = findViewById(R.id.ps_rl_start);
        ps_rl_start.setOnClickListener(this);
        ps_rl_end = findViewById(R.id.ps_rl_end);
        ps_rl_end.setOnClickListener(this);
        ps_no_data = findViewById(R.id.ps_no_data);
        ps_srfresh = findViewById(R.id.ps_srfresh);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ps_rl_start:
                choice = 1;
                showSelectDateDialog();
                break;
            case R.id.ps_rl_end:
                choice = 2;
                showSelectDateDialog();
                break;
        }
    }

    private void showSelectDateDialog() {
        Calendar c = Calendar.getInstance();
        // Opens the dialog on today, passing the zero-based Calendar month; this activity receives
        // the result in onSelectDate.
        SelectDateDialog selectDateDialog = new SelectDateDialog(PatrolSummaryActivity.this, "", mToken, PatrolSummaryActivity.this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 24, 1
        );
        selectDateDialog.show();

    }


    @Override
    public void onSelectDate(int year, int month, int day, long data, int select) {
        // The incoming month is zero-based, hence every +1; mTime holds the picked date unpadded.
        mTime = year + "-" + (month + 1) + "-" + day;
        StringBuffer sb;
        // The label is year.MM: month index 2 becomes year.03 and month index 10 becomes year.11.
        // Both day branches build the same text.
        if (month + 1 < 10) {
            if (day < 10) {
                sb = new StringBuffer().append(year).append(".").append("0").append(month + 1).append("");
            } else {
                sb = new StringBuffer().append(year).append(".").append("0").append(month + 1).append("");
            }
        } else {
            if (day < 10) {
                sb = new StringBuffer().append(year).append(".").append(month + 1).append("");
            } else {
                sb = new StringBuffer().append(year).append(".").append(month + 1).append("");
            }
        }
        if (choice == 1) {
            mStartYear = year;
            mStartMonth = month + 1;
            mStartDay = day;
            // Rebuilt unpadded, so day 5 with month index 2 gives year-3-5.
            mStartDate = mStartYear + "-" + mStartMonth + "-" + mStartDay;
            if (day < 10) {
                // Day labels are padded to two digits, so 5 shows as 05.
                ps_start_day.setText(String.valueOf("0" + day));
            } else {
                ps_start_day.setText(String.valueOf(day));
            }
            ps_start_time.setText(sb);
        } else if (choice == 2) {
            mEndYear = year;
            mEndMonth = month + 1;
            mEndDay = day;
            if (day < 10) {
                ps_end_day.setText(String.valueOf("0" + day));
            } else {
                ps_end_day.setText(String.valueOf(day));
            }
            ps_end_time.setText(sb);
        }
        // Reloads from page 1 with the picked dates.
        page = 1;
        // The progress dialog stays up until the handler's first-page or failure branch dismisses
        // it.
        mDialog.setMessage("正在获取报警列表数据");
        mDialog.show();
        NetworkUtils.findPatrolReport(page, pageSize, user_id, mStartDate, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);

    }

    //Refresh
    public void fresh() {
        // The spinner is turned on here as well, because onResume calls this method without any
        // pull gesture.
        ps_srfresh.setRefreshing(true);
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String loginStatus = preferences.getString("login_status", "");
        if (loginStatus.equals("离线")) {
            Toast.makeText(PatrolSummaryActivity.this, "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            ps_srfresh.setRefreshing(false);
        } else {
            // Goes back to the first page, whose reply replaces the list and recomputes loading.
            page = 1;
            NetworkUtils.findPatrolReport(page, pageSize, user_id, mStartDate, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        }

    }


    /**
     * Handles a DatePickerDialog result the same way onSelectDate does; its month is also
     * zero-based.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            StringBuffer sb;
            if (month + 1 < 10) {
                if (day < 10) {
                    sb = new StringBuffer().append(year).append(".").append("0").append(month + 1).append("");
                } else {
                    sb = new StringBuffer().append(year).append(".").append("0").append(month + 1).append("");
                }
            } else {
                if (day < 10) {
                    sb = new StringBuffer().append(year).append(".").append(month + 1).append("");
                } else {
                    sb = new StringBuffer().append(year).append(".").append(month + 1).append("");
                }
            }
            if (choice == 1) {
                mStartYear = year;
                mStartMonth = month + 1;
                mStartDay = day;
                mStartDate = mStartYear + "-" + mStartMonth + "-" + mStartDay;
                if (day < 10) {
                    ps_start_day.setText(String.valueOf("0" + day));
                } else {
                    ps_start_day.setText(String.valueOf(day));
                }
                ps_start_time.setText(sb);
            } else if (choice == 2) {
                mEndYear = year;
                mEndMonth = month + 1;
                mEndDay = day;
                if (day < 10) {
                    ps_end_day.setText(String.valueOf("0" + day));
                } else {
                    ps_end_day.setText(String.valueOf(day));
                }
                ps_end_time.setText(sb);
            }
            page = 1;
            mDialog.setMessage("正在获取报警列表数据");
            mDialog.show();
            NetworkUtils.findPatrolReport(page, pageSize, user_id, mStartDate, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 on every resume, including a return from ReportDetailsActivity.
        fresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference to the handler when the activity is destroyed.
        if (mHandler != null) {
            mHandler = null;
        }
    }
}
