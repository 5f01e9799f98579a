/*
 * Shows a paged list of pest-control task records for the logged-in user within a chosen date
 * range, fetched through NetworkUtils and drawn by the inner MyAdapter. Requests start from
 * initFindView, swipe refresh, date selection, the hidden status spinner, scrolling and search,
 * and every reply comes back as a Message on the static mHandler. MyHandler replaces the list on a
 * first page, appends on later pages and patches single rows. The fields page, loading and
 * loadingMore tie scrolling to paging, and the static isRefresh makes onResume reload after a
 * detail screen or after most replies. Rows are fastjson objects shared by historyList and the
 * adapter, and onActivityResult and the upload branch edit their paired resultImgName and
 * resultPic arrays index by index.
 */
package com.britelin.spt.mobile.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.Pest.TaskDetailsActivity;
import com.britelin.spt.mobile.activity.Pest.UpDetailsActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.SelectActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.adapter.ShowHistoryImageAdapter;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.db.XunHuDBTools;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.dialog.SelectDateDialog;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.entity.HarmfulOrganismsHistory;
import com.britelin.spt.mobile.entity.SelectHistory;
import com.britelin.spt.mobile.service.SocketService;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.litepal.crud.DataSupport;

/**
 * Serves as its own click listener for the two date rows, its own swipe-refresh listener and the
 * receiver of SelectDateDialog results. A date row opens the dialog through onClick, the picked
 * date comes back through onSelectDate, and a pull-down lands in onRefresh.
 */
public class HarmfulOrganismsMyTaskFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SelectDateDialog.OnSelectDateListener {
    private OkHttpClient mOkHttpClient;
    private TextView mStartDayTV, mStartTimeTV, mEndDayTV, mEndTimeTV;
    private String mToken, mTime, imgCommitHost;
    private RelativeLayout mStartTimeRL, mEndTimeRL;
    private EmptyRecyclerView historyRecycerView;
    private LinearLayout mTimeRL;
    private SwipeRefreshLayout mParentSRL;
    private ProgressDialog mDialog;
    private MyAdapter mMyAdapter;
    /**
     * Static, so the flag is kept across instances of this fragment. Item clicks and the start of
     * every MyHandler message set it to 1. Only a completed first-page reply (message 30) sets it
     * back to 0, and onResume reloads page 1 whenever it is still 1.
     */
    private static int isRefresh = 0;
    /**
     * Static and public, so other code can post to whichever instance ran initFindView last. It is
     * passed to every NetworkUtils call as the reply target and cleared in onDestroy.
     */
    public static Handler mHandler;
    private String user_id;
    private LinearLayout ll_no_data;
    private EventAdapter mAdapter;
    /**
     * Message code for thumbnail delivery in MyHandler; it shares the switch with the numeric
     * reply codes.
     */
    private final int SET_IMAGE = 0;
    /**
     * Both ends of the range are derived from this instance when the fragment is built. Months are
     * kept 1-based in the m*Month fields because they are concatenated straight into the request
     * dates: for March, Calendar.MONTH is 2 and mStartMonth becomes 3.
     */
    private Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
    int mStartYear = ca.get(Calendar.YEAR);
    int mStartMonth = ca.get(Calendar.MONTH) + 1;//获取月份，0表示1月份
    /**
     * The range starts on day 1 of the current month, which matches the "01" label set in
     * initFindView.
     */
    int mStartDay = 1;

    int mEndYear = ca.get(Calendar.YEAR);
    int mEndMonth = ca.get(Calendar.MONTH) + 1;//获取月份，0表示1月份
    /**
     * The range ends today, so the first load covers the month to date.
     */
    int mEndDay = ca.get(Calendar.DATE);    //获取日
    /**
     * Set by onClick before the date dialog opens. When a date comes back, 1 updates the start
     * fields and 2 the end fields; with 0 neither end changes, but the reload still runs.
     */
    int choice = 0; //1 开始时间  2 结束时间
    private MySpinner statustype;
    private ImageView selectbt;
    /**
     * SFTP connection settings read from the FTP configuration in initFindView and used only by
     * the upload thread in message 35. The port is parsed with Integer.valueOf once per file
     * there.
     */
    private String host, port, name, psw, remotePath;

    public HarmfulOrganismsMyTaskFragment() {
    }


    private RadioGroup radioGroup;

    private RadioButton radioButton1;

    private RadioButton radioButton2;
    /**
     * Raw list of rows. Code elsewhere casts entries both to Map and to JSONObject, so each entry
     * must be a fastjson JSONObject. Message 30 swaps in a new list object, so anything holding
     * the old reference must be handed the new one through setListData.
     */
    private List historyList = new ArrayList();
    private String url = "";
    private String type = "";
    /**
     * 1-based page number sent with every fetch. loadMoreDate advances it before asking; the
     * refresh, spinner, date and search paths reset it to 1; an error reply during a load-more
     * steps it back.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_history, container, false);
        initFindView(view);
        return view;
    }

    /**
     * Reads config, preferences and views, wires the listeners, then issues the first request.
     * mHandler must be created before any NetworkUtils call below, since it is the reply target,
     * and the adapter must exist before replies arrive.
     */
    private void initFindView(View view) {
        host = DefineDBTools.getFTPUrl(getActivity(), "ip");
        port = DefineDBTools.getFTPUrl(getActivity(), "port");
        name = DefineDBTools.getFTPUrl(getActivity(), "clientName");
        psw = DefineDBTools.getFTPUrl(getActivity(), "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(getActivity(), "radius");
        url = DefineDBTools.getUrl(getContext(), "host");
        // Picks the image host: the first eventPicHost config value with "/" appended, or the
        // web_image_server_url string resource when no such config exists. Message 35 builds
        // upload URLs from it.
        List<Configs> configs = DefineDBTools.getConfigsByDetailEnName(getActivity(), "eventPicHost");
        if (configs != null && configs.size() > 0) {
            imgCommitHost = configs.get(0).getVal() + "/";
        } else {
            imgCommitHost = getResources().getString(R.string.web_image_server_url);
        }
        mHandler = new MyHandler();
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        mOkHttpClient = new OkHttpClient();
        // user_id and token fall back to empty strings when nothing is stored. user_id is compared
        // with each row's dealId to decide whether the row is the user's own.
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        XunHuDBTools.deleteOtherDayData(getActivity());

        selectbt = (ImageView) view.findViewById(R.id.selectbt);
        selectbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen is started with request code 111, but onActivityResult
                // switches on the result code. SelectActivity therefore has to finish with result
                // code 111 for the search to run.
                startActivityForResult(new Intent(getActivity(), SelectActivity.class).putExtra("hinttext", "搜索寻呼区域,分配人员姓名"), 111);
            }
        });

        statustype = (MySpinner) view.findViewById(R.id.statustype);
        // The spinner is hidden, but its getvalue() still chooses the status argument for the
        // first load, for loadMoreDate and for both date handlers.
        statustype.setVisibility(View.GONE);
        List<String> list = new ArrayList<>();
        list.add("全  部");
        list.add("进行中");
        list.add("已完成");
        statustype.setData(list);
        statustype.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Position maps to the status argument: 0 sends "", 1 sends "1" and 2 sends "2".
                // Page goes back to 1 so the reply replaces the list instead of extending it.
                page = 1;
                if (position == 0) {
                    // Dates are sent without zero padding: month 3 and day 1 become year-3-1.
                    NetworkUtils.getPestData_new("", getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + (mStartMonth) + "-" + mStartDay, mEndYear + "-" + (mEndMonth) + "-" + mEndDay, url, mHandler, mToken);
                } else if (position == 1) {
                    NetworkUtils.getPestData_new("1", getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + (mStartMonth) + "-" + mStartDay, mEndYear + "-" + (mEndMonth) + "-" + mEndDay, url, mHandler, mToken);
                } else if (position == 2) {
                    NetworkUtils.getPestData_new("2", getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + (mStartMonth) + "-" + mStartDay, mEndYear + "-" + (mEndMonth) + "-" + mEndDay, url, mHandler, mToken);
                }

            }
        });


        view.findViewById(R.id.according_to).setVisibility(View.GONE);
        // Read by loadMoreDate and the date handlers through the activity's view tree. A radio
        // button in this group has to be checked there, or the lookup returns null and getText
        // cannot be called on it.
        radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        radioButton1 = (RadioButton) view.findViewById(R.id.radioButton_true);
        radioButton2 = (RadioButton) view.findViewById(R.id.radioButton_false);



        historyRecycerView = (EmptyRecyclerView) view.findViewById(R.id.historyListView);
        ll_no_data = (LinearLayout) view.findViewById(R.id.ll_no_data);
        mTimeRL = (LinearLayout) view.findViewById(R.id.rl_time);
        mStartTimeRL = (RelativeLayout) view.findViewById(R.id.rl_start_time);
        mEndTimeRL = (RelativeLayout) view.findViewById(R.id.rl_end_time);
        mStartDayTV = (TextView) view.findViewById(R.id.tv_start_day);
        mStartTimeTV = (TextView) view.findViewById(R.id.tv_start_time);
        mEndDayTV = (TextView) view.findViewById(R.id.tv_end_day);
        mEndTimeTV = (TextView) view.findViewById(R.id.tv_end_time);
        mParentSRL = (SwipeRefreshLayout) view.findViewById(R.id.srl_parent);
        mParentSRL.setColorSchemeResources(R.color.shallow_green2, R.color.shallow_green3);
        mParentSRL.setOnRefreshListener(this);
        mStartTimeRL.setOnClickListener(this);
        mEndTimeRL.setOnClickListener(this);
        historyRecycerView.setEmptyView(ll_no_data);
        // Kept as a field because the scroll listener below queries it on every scroll event.
        manager = new LinearLayoutManager(getActivity());
        historyRecycerView.setLayoutManager(manager);
        historyRecycerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Pull-to-refresh is enabled only while the first row is the first visible one, so
                // a downward swipe in mid-list scrolls the list instead of reloading it.
                pastVisiblesItems = manager.findFirstVisibleItemPosition();//得到第一个可见的item
                if (pastVisiblesItems == 0) {
                    mParentSRL.setEnabled(true);
                } else {
                    mParentSRL.setEnabled(false);
                }
                // Only downward scrolls (dy > 0) can trigger paging.
                if (dy > 0) {


                    visibleItemCount = manager.getChildCount();//得到可见的item个数
                    totalItemCount = manager.getItemCount();//得到所有item个数

                    pastVisiblesItems = manager.findFirstVisibleItemPosition();//得到第一个可见的item

                    if (!loading) {
                        // Fires when the last row comes into view. With 10 rows loaded, first
                        // visible index 6 and 4 rows visible, 4 + 6 >= 10 holds. loading is set
                        // first, so further scroll events do nothing until a reply clears it.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = true;
                            loadMoreDate();//加载更多数据
                        }
                    }
                }
            }
        });
        // Builds the labels from today's formatted date so they match the numeric defaults. The
        // start shows day "01", the end shows today's day, and both month labels read yyyy.MM.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = new Date();
        String t1 = simpleDateFormat.format(d1);
        String year = t1.split("-")[0];
        String month = t1.split("-")[1];
        String day = t1.split("-")[2];
        mStartDayTV.setText("01");
        mStartTimeTV.setText(year + "." + month);
        mEndDayTV.setText(day);
        mEndTimeTV.setText(year + "." + month);
        /**设置默认时间**/
        mMyAdapter = new MyAdapter(historyList, getActivity());
        historyRecycerView.setAdapter(mMyAdapter);
        mMyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View v, final int position) {
                // Marks the list for reload, so onResume refreshes it when the detail screen
                // closes.
                isRefresh = 1;
                final Map historyMap = (Map) historyList.get(position);
                String dealId = historyMap.get("dealId") + "";


                // Sets reading to "1" on the local LitePal records whose TaskId equals the row id.
                // onBindViewHolder hides the red marker for such records.
                HarmfulOrganismsHistory history = new HarmfulOrganismsHistory();
                history.setReading("1");
                history.updateAll("TaskId = ? ", historyMap.get("id") + "");
                Log.d("ashfjksajk", historyList.get(position) + "");


                // Rows dealt by another user open UpDetailsActivity and the user's own rows open
                // TaskDetailsActivity. In both cases the row is passed as its string form under
                // "json".
                if (!dealId.equals(user_id)) {
                    startActivity(new Intent(getActivity(), UpDetailsActivity.class).putExtra("json", historyList.get(position) + " "));
                } else {
                    startActivity(new Intent(getActivity(), TaskDetailsActivity.class).putExtra("json", historyList.get(position) + ""));
                }

                mMyAdapter.notifyDataSetChanged();
            }
        });

        // When the stored login status is the offline value, no request is made and only a toast
        // is shown.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        String loginStatus = sharedPreferences.getString("login_status", "");
        if (loginStatus.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
        } else {
            // The three labels are compared by exact text; the first branch sends "", the same as
            // spinner position 0.
            if (statustype.getvalue().equals("全  部")) {
                NetworkUtils.getPestData_new("", getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + (mStartMonth) + "-" + mStartDay, mEndYear + "-" + (mEndMonth) + "-" + mEndDay, url, mHandler, mToken);
            } else if (statustype.getvalue().equals("进行中")) {
                NetworkUtils.getPestData_new("1", getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + (mStartMonth) + "-" + mStartDay, mEndYear + "-" + (mEndMonth) + "-" + mEndDay, url, mHandler, mToken);
            } else if (statustype.getvalue().equals("已完结")) {
                NetworkUtils.getPestData_new("2", getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + (mStartMonth) + "-" + mStartDay, mEndYear + "-" + (mEndMonth) + "-" + mEndDay, url, mHandler, mToken);
            }
        }
    }

    /**
     * A reply with exactly pageSize rows means more may follow; a shorter reply is treated as the
     * last page.
     */
    private int pageSize = 10, visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * True while scroll-triggered loading is blocked, either because a request is in flight or
     * because the last reply was short.
     */
    private boolean loading = false;
    /**
     * Marks that the pending request is an append, so an error reply knows to undo the page
     * increment.
     */
    private boolean loadingMore = false;
    private LinearLayoutManager manager;

    /**
     * 加载更多历史数据
     */
    public void loadMoreDate() {
        // Asks for the next page for the current status and date range. page is incremented and
        // loadingMore set before the request, so message 31 appends the rows and message -1 can
        // roll page back. When offline, loading is cleared at once so a later scroll can try
        // again.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        String loginStatus = sharedPreferences.getString("login_status", "");
        if (loginStatus.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            loading = false;
        } else {

            RadioButton rb;
            rb = (RadioButton) getActivity().findViewById(radioGroup
                    .getCheckedRadioButtonId());
            type = rb.getText().toString();
            page++;
            loadingMore = true;
            if (statustype.getvalue().equals("全  部")) {
                NetworkUtils.getPestData_new("", getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + (mStartMonth) + "-" + mStartDay, mEndYear + "-" + (mEndMonth) + "-" + mEndDay, url, mHandler, mToken);
            } else if (statustype.getvalue().equals("进行中")) {
                NetworkUtils.getPestData_new("1", getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + (mStartMonth) + "-" + mStartDay, mEndYear + "-" + (mEndMonth) + "-" + mEndDay, url, mHandler, mToken);
            } else if (statustype.getvalue().equals("已完结")) {
                NetworkUtils.getPestData_new("2", getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + (mStartMonth) + "-" + mStartDay, mEndYear + "-" + (mEndMonth) + "-" + mEndDay, url, mHandler, mToken);
            }
        }
    }


    /**
     * Reloads page 1 with status "" whatever the spinner shows, and keeps the refresh indicator on
     * until message 30 or -1 turns it off. Also reached from onResume and from message 41.
     */
    @Override
    public void onRefresh() {
        Log.d("dj", "刷新了");
        mParentSRL.setRefreshing(true);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        String loginStatus = sharedPreferences.getString("login_status", "");
        if (loginStatus.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            mParentSRL.setRefreshing(false);
        } else {
            page = 1;
            NetworkUtils.getPestData_new("", getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + (mStartMonth) + "-" + mStartDay, mEndYear + "-" + (mEndMonth) + "-" + mEndDay, url, mHandler, mToken);
        }
    }


    /**
     * Only the two date rows are registered with this listener; choice records which end of the
     * range the dialog will set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_start_time:
                choice = 1;
                showSelectDateDialog();
                break;
            case R.id.rl_end_time:
                choice = 2;
                showSelectDateDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Opens SelectDateDialog preset to today. The picked date comes back through onSelectDate,
     * which reads choice to decide which end to change.
     */
    private void showSelectDateDialog() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        SelectDateDialog mSelectDateDialog = new SelectDateDialog(getActivity(), "", mToken, this, year, month, day, 24, 1);
        mSelectDateDialog.show();

    }

    /**
     * Handles a standard DatePicker callback the same way as onSelectDate: store the picked date
     * in the end named by choice, refresh the labels and reload page 1.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String days;
            // Builds the yyyy.MM month label. monthOfYear is 0-based, so 2 gives ".03" after the
            // year and 10 gives ".11".
            if (monthOfYear + 1 < 10) {
                if (dayOfMonth < 10) {
                    days = new StringBuffer().append(year).append(".").append("0").append(monthOfYear + 1).append("").toString();
                } else {
                    days = new StringBuffer().append(year).append(".").append("0").append(monthOfYear + 1).append("").toString();
                }
            } else {
                if (dayOfMonth < 10) {
                    days = new StringBuffer().append(year).append(".").append(monthOfYear + 1).append("").toString();
                } else {
                    days = new StringBuffer().append(year).append(".").append(monthOfYear + 1).append("").toString();
                }
            }
            if (choice == 1) { //开始时间
                mStartYear = year;
                mStartMonth = monthOfYear + 1;
                mStartDay = dayOfMonth;
                // The day label is padded separately: 7 shows as "07" and 17 as "17".
                if (dayOfMonth < 10) {
                    mStartDayTV.setText(String.valueOf("0" + dayOfMonth));
                } else {
                    mStartDayTV.setText(String.valueOf(dayOfMonth));
                }
                mStartTimeTV.setText(days);
            } else if (choice == 2) {//结束时间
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
            // The progress dialog stays up until the first line of MyHandler dismisses it on
            // whatever reply arrives.
            mDialog.setMessage("正在获取历史数据");
            mDialog.show();


            RadioButton rb;
            rb = (RadioButton) getActivity().findViewById(radioGroup
                    .getCheckedRadioButtonId());
            type = rb.getText().toString();
            // A new range starts from page 1, so the reply replaces the list.
            page = 1;
            if (statustype.getvalue().equals("全  部")) {
                NetworkUtils.getPestData_new("", getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + (mStartMonth) + "-" + mStartDay, mEndYear + "-" + (mEndMonth) + "-" + mEndDay, url, mHandler, mToken);
            } else if (statustype.getvalue().equals("进行中")) {
                NetworkUtils.getPestData_new("1", getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + (mStartMonth) + "-" + mStartDay, mEndYear + "-" + (mEndMonth) + "-" + mEndDay, url, mHandler, mToken);
            } else if (statustype.getvalue().equals("已完结")) {
                NetworkUtils.getPestData_new("2", getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + (mStartMonth) + "-" + mStartDay, mEndYear + "-" + (mEndMonth) + "-" + mEndDay, url, mHandler, mToken);
            }
        }
    };

    /**
     * Callback from SelectDateDialog, with a 0-based month. mTime keeps the picked date as
     * year-month-day, with the month made 1-based and no padding. The rest follows
     * onDateSetListener step for step.
     */
    @Override
    public void onSelectDate(int year, int monthOfYear, int dayOfMonth, long choiceTime, int Type) {
        mTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        String days;
        if (monthOfYear + 1 < 10) {
            if (dayOfMonth < 10) {
                days = new StringBuffer().append(year).append(".").append("0").append(monthOfYear + 1).append("").toString();
            } else {
                days = new StringBuffer().append(year).append(".").append("0").append(monthOfYear + 1).append("").toString();
            }
        } else {
            if (dayOfMonth < 10) {
                days = new StringBuffer().append(year).append(".").append(monthOfYear + 1).append("").toString();
            } else {
                days = new StringBuffer().append(year).append(".").append(monthOfYear + 1).append("").toString();
            }
        }
        if (choice == 1) { //开始时间
            mStartYear = year;
            mStartMonth = monthOfYear + 1;
            mStartDay = dayOfMonth;
            if (dayOfMonth < 10) {
                mStartDayTV.setText(String.valueOf("0" + dayOfMonth));
            } else {
                mStartDayTV.setText(String.valueOf(dayOfMonth));
            }
            mStartTimeTV.setText(days);
        } else if (choice == 2) {//结束时间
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
        mDialog.setMessage("正在获取历史数据");
        mDialog.show();


        RadioButton rb;
        rb = (RadioButton) getActivity().findViewById(radioGroup
                .getCheckedRadioButtonId());
        type = rb.getText().toString();
        page = 1;
        if (statustype.getvalue().equals("全  部")) {
            NetworkUtils.getPestData_new("", getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + (mStartMonth) + "-" + mStartDay, mEndYear + "-" + (mEndMonth) + "-" + mEndDay, url, mHandler, mToken);
        } else if (statustype.getvalue().equals("进行中")) {
            NetworkUtils.getPestData_new("1", getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + (mStartMonth) + "-" + mStartDay, mEndYear + "-" + (mEndMonth) + "-" + mEndDay, url, mHandler, mToken);
        } else if (statustype.getvalue().equals("已完结")) {
            NetworkUtils.getPestData_new("2", getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + (mStartMonth) + "-" + mStartDay, mEndYear + "-" + (mEndMonth) + "-" + mEndDay, url, mHandler, mToken);
        }

    }

    /**
     * Reloads when isRefresh is 1, which holds after an item click and after any handler message
     * other than a completed first-page reply.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isRefresh == 1) {
            onRefresh();
        }
    }

    /**
     * Created in initFindView and bound to that thread's looper, so every branch touches views and
     * historyList directly. The upload in message 35 is the only work moved to another thread, and
     * it posts its results back here.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Each reply closes the progress dialog first. Branches that need the dialog again,
            // such as message 1, show it afresh.
            mDialog.dismiss();
            super.handleMessage(msg);
            isRefresh = 1;
            switch (msg.what) {
                // First-page reply. msg.obj must be a List of rows, and it replaces historyList.
                // Fewer than pageSize rows, for example 7 of 10, sets loading so that scrolling
                // will not ask for page 2.
                case 30:
                    if (historyList.size() > 0) {
                        historyList.clear();
                    }

                    historyList = (List) msg.obj;
                    if (historyList.size() < pageSize) {
                        loading = true;
                    } else {
                        loading = false;
                    }


                    // The adapter is normally created in initFindView; the else branch covers a
                    // reply that arrives before one exists.
                    if (mMyAdapter != null) {
                        mMyAdapter.setIsRefresh(0);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    } else {
                        mMyAdapter = new MyAdapter(historyList, getActivity());
                        historyRecycerView.setAdapter(mMyAdapter);
                    }
                    mDialog.dismiss();
                    mParentSRL.setRefreshing(false);
                    isRefresh = 0;
                    break;
                // Error reply. Only an in-flight append with page above 1 is undone: a load-more
                // that moved page from 2 to 3 returns it to 2 and unblocks scrolling, while a
                // failed first-page load leaves page at 1.
                case -1:
                    if (loadingMore && page > 1) {
                        loadingMore = false;
                        page -= 1;
                        loading = false;
                    }
                    mParentSRL.setRefreshing(false);
                    mDialog.dismiss();
                    // After the fragment is detached there is no context for toasts, so the branch
                    // ends here.
                    if (getActivity() == null) {
                        break;
                    }
                    // Without a connection a network hint is shown. Otherwise msg.obj, when
                    // present, is shown as the message text; if it is absent, a generic retry text
                    // is shown.
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        Toast.makeText(getActivity(), "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                    } else {
                        if (msg.obj != null) {
                            Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "链接访问异常，请重试!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                // Append reply: msg.obj must be a JSONArray of further rows. A full page
                // re-enables scroll loading. A short page leaves loading true, so no more pages
                // are requested until a page-1 reply resets it.
                case 31:
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    // Cleared before the detached check, so a reply that arrives after detach
                    // still ends the append state without touching the list.
                    loadingMore = false;
                    if (getActivity() == null) {
                        break;
                    }
                    historyList.addAll(jsonArray);
                    if (jsonArray.size() == pageSize) {
                        loading = false;
                        Toast.makeText(getActivity(), "数据已加载更多", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "已没有更多的数据", Toast.LENGTH_SHORT).show();
                    }
                    mMyAdapter.setListData(historyList);
                    mMyAdapter.notifyDataSetChanged();
                    break;


                // This is the reply to a picture upload request for one row. "position" is the row
                // index, "resultImgName" holds the local files and "resultPic" the remote names,
                // paired by index. The uploads run on a background thread while the row is updated
                // at once with the same resultPic array object. Its entries turn into full URLs on
                // the main thread as each upload succeeds, and the dialog and the message wait
                // until every upload has run.
                case 35: {
                    // Base URL for uploaded files; each remote name is appended to it once its
                    // upload succeeds.
                    final String imgUrl = imgCommitHost + "/eventPic/hbh/";
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                    final int posi = jsonObject.getInteger("position");
                    final JSONArray resultImgName = JSON.parseArray(jsonObject.get("resultImgName").toString());
                    final JSONArray resultPic = JSON.parseArray(jsonObject.get("resultPic").toString());
                    // A separate copy of the remote names, so the thread keeps reading the
                    // original names while the main thread overwrites resultPic entries with full
                    // URLs.
                    final JSONArray picNames = new JSONArray(new ArrayList<Object>(resultPic));
                    // Posts through this handler run on the main thread, which is where resultPic
                    // and the dialog are changed.
                    final Handler uiHandler = this;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int imageCount = resultImgName.size();
                            boolean allUploaded = true;
                            // Any exception, including a non-numeric port in Integer.valueOf, is
                            // logged for that file, which counts as failed, and files after the
                            // failing one are still attempted.
                            for (int i = 0; i < resultImgName.size(); i++) {
                                try {
                                    // 本地照片上传到服务器

                                    String url = resultImgName.getString(i);
                                    // Uploads local file i under remote name i. The boolean result
                                    // decides whether the local copy is deleted and recorded.
                                    boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), name, psw, remotePath, resultImgName.getString(i), picNames.getString(i));
                                    if (isUploadSuccess) {
                                        // The local file is removed only after a reported success,
                                        // and only for paths containing "video" or "picture"; a
                                        // failed delete is ignored.
                                        if (url.contains("video") || url.contains("picture")) {
                                            try {
                                                File file = new File(url);
                                                file.delete();
                                            } catch (Exception e) {

                                            }
                                        }
                                        // Files whose path lacks ".mp4" are recorded in the image
                                        // table with their local and remote names under "event".
                                        if (!url.contains(".mp4")) {
                                            ImagesDBTools.addImageName(getActivity(), resultImgName.get(i).toString(), picNames.get(i).toString(), "event");
                                        }

                                        final String img = picNames.get(i).toString();
                                        final int index = i;
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Replacing by remove and then add at the same index
                                                // keeps the pairing with resultImgName. For index 1,
                                                // the second entry becomes imgUrl plus the second
                                                // remote name.
                                                resultPic.remove(index);
                                                resultPic.add(index, imgUrl + img);
                                            }
                                        });
                                    } else {
                                        allUploaded = false;
                                    }
                                } catch (Exception e) {
                                    allUploaded = false;
                                    Log.e("HarmfulOrganismsMyTask", "upload failed: " + resultImgName.getString(i), e);
                                }
                            }
                            // Copied to a final local so the posted Runnable can capture it.
                            final boolean uploaded = allUploaded;
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The result toast is skipped once the activity is gone or
                                    // finishing.
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        mDialog.dismiss();
                                        Toast.makeText(getActivity(), uploaded ? "图片上传成功" : "图片上传失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                    }).start();
                    // Runs before the thread finishes. The row's resultPic is pointed at the same
                    // array the upload posts will edit, so later URL swaps land in the row without
                    // another lookup.
                    JSONObject newJsonObject = (JSONObject) historyList.get(posi);
                    newJsonObject.remove("resultPic");
                    newJsonObject.put("resultPic", resultPic);
                    historyList.remove(posi);
                    historyList.add(posi, newJsonObject);
                    // The flags go to the adapter, and only this row is redrawn.
                    mMyAdapter.setIsRefresh(1);
                    mMyAdapter.setIsWrite(1);
                    mMyAdapter.setListData(historyList);
                    mMyAdapter.notifyItemChanged(posi);

                    break;
                }
                // Marks one row as read; msg.obj is the row index as text. readStatus is set to 1
                // and the list is re-sorted into ascending readStatus order. If the row at that
                // index is not a JSONObject, the cast fails before any change and the list stays
                // as it was.
                case 25:
                    try {
                        int posi = Integer.valueOf(msg.obj.toString());
                        JSONObject jsonObject1 = (JSONObject) historyList.get(posi);
                        jsonObject1.remove("readStatus");
                        jsonObject1.put("readStatus", 1);
                        historyList.remove(posi);
                        historyList.add(posi, jsonObject1);

                        historyList = (sortList(historyList));
                        mMyAdapter.setIsRefresh(0);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    } catch (ClassCastException e) {

                    }
                    break;
                // Applies a status update to one row. The row is found by the message's position
                // when one is given; otherwise eventId is compared with every row and the last
                // match wins. No match ends the branch.
                case 1:
                    if (historyList != null && historyList.size() > 0) {
                        JSONObject jsonObject1 = (JSONObject) msg.obj;
                        // This local holds the message's flowStatus and shadows the fragment field
                        // of the same name.
                        String type = jsonObject1.getString("flowStatus");
                        int position = -1;
                        if (jsonObject1.getInteger("position") != null) {
                            position = jsonObject1.getInteger("position");
                            // When a position is supplied, a JSON object with code 120 is written
                            // to the socket session. Any failure there is ignored and the update
                            // goes on.
                            JSONObject socketObject = new JSONObject();
                            socketObject.put("code", 120);
                            try {
                                SocketService.session.write(socketObject.toJSONString());
                            } catch (Exception e) {

                            }

                        } else {
                            String event = jsonObject1.getString("eventId");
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
                        Map historyMap = (Map) historyList.get(position);
                        // result is copied only when present, and plan brings operatorName with
                        // it. flowStatus is overwritten in every case, even when the message
                        // carries none.
                        if (jsonObject1.getString("result") != null) {
                            String result = jsonObject1.getString("result");
                            historyMap.remove("result");
                            historyMap.put("result", result);
                        }
                        if (jsonObject1.getString("plan") != null) {
                            historyMap.remove("plan");
                            historyMap.put("plan", jsonObject1.getString("plan"));
                            historyMap.remove("operatorName");
                            historyMap.put("operatorName", jsonObject1.getString("operatorName"));
                        }
                        historyMap.remove("flowStatus");
                        historyMap.put("flowStatus", type);
                        historyList.remove(position);
                        historyList.add(position, historyMap);
                        mMyAdapter.setIsRefresh(0);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                        /**上传图片**/
                        if (jsonObject1.get("isSocket") == null) {
                            // Pictures are sent only for updates without an isSocket key whose row
                            // holds resultImgName. The row index goes along as the position so the
                            // reply can find the row again.
                            if (historyMap.get("resultImgName") != null) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    mDialog.setMessage("文字上传完毕，正在上传图片,请勿关闭");
                                    mDialog.show();
                                }
                                NetworkUtils.updateEvenResultPic(position, historyMap.get("resultImgName").toString(), historyMap.get("resultPic").toString(), historyMap.get("eventId").toString(), url, mHandler, mToken);
                            }
                        }
                    }
                    break;
                // Thumbnail delivery: each entry carries the target ImageView, a Bundle holding
                // the bitmap, and the container layout. The bitmap is scaled to 80 by 80 for
                // display and inserted at the front of the container. The full-size bitmap stays
                // in the view's tag and is opened in ImageDetailActivity on tap.
                case SET_IMAGE:
                    List imgDateList = (List) msg.obj;
                    for (int j = 0; j < imgDateList.size(); j++) {
                        Map mImgDate = (Map) imgDateList.get(j);
                        ImageView eventImageView = (ImageView) mImgDate.get("eventImageView");
                        Bundle bundler = (Bundle) mImgDate.get("bundle");
                        Bitmap bitmap = Bitmap.createScaledBitmap((Bitmap) bundler.getParcelable("bitmap"), 80, 80, true);
                        eventImageView.setImageBitmap(bitmap);
                        String s = (String) (mImgDate.get("listImage"));
                        LinearLayout imagesLinearLayout = (LinearLayout) mImgDate.get("imagesLinearLayout");
                        imagesLinearLayout.addView(eventImageView, 0);
                        final Bundle b = new Bundle();
                        b.putParcelable("bitmap", bundler.getParcelable("bitmap"));
                        eventImageView.setTag(b);
                        eventImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                                intent.putExtras((Bundle) eventImageView.getTag());
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                // Lets other code request a full reload through mHandler.
                case 41:
                    onRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The row list is given at construction and swapped with setListData. onBindViewHolder reads
     * the fragment's historyList while getItemCount reads mHistoryList, so both must point at the
     * same list; each setListData call in this file passes historyList.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private List mHistoryList;
        private Context mContext;
        private LayoutInflater inflater;
        private int isRefresh = 0;
        private OnItemClickListener mOnItemClickListener;


        public MyAdapter(final List historyList, Context context) {
            mHistoryList = historyList;
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.harmful_organisms_mytask_history_item, parent, false);
            MyAdapter.ViewHolder viewHolder = new MyAdapter.ViewHolder(view);
            return viewHolder;
        }

        private int isWrite;

        /**
         * Fills one row: time, lon/lat and area name, an owner badge, the unread marker from the
         * local table, and a 4-column grid of photos.
         */
        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder holder, final int position) {
            MyAdapter.ViewHolder mHolder = holder;
            final int index = position;
            final JSONArray mPhotoList = new JSONArray();


            final Map historyMap = (Map) historyList.get(index);

            Log.d("askjhfkjsdh", historyMap + "");

            mHolder.tiem.setText(historyMap.get("createDate") + "");
            mHolder.lonlat.setText(historyMap.get("lon") + "/" + historyMap.get("lat"));
            mHolder.address.setText(historyMap.get("polygonName") + "");
            String status = historyMap.get("status") + "";

            // type is 1 only for the user's own rows whose status is not "5", and then the ic_dcl
            // badge is shown; every other row hides it. The value is also passed to the map call
            // below.
            int type;
            if ((historyMap.get("dealId") + "").equals(user_id)) {
                if (!status.equals("5")) {
                    type = 1;
                    mHolder.image.setVisibility(View.VISIBLE);
                    mHolder.image.setBackground(getResources().getDrawable(R.drawable.ic_dcl));
                } else {
                    type = 0;
                    mHolder.image.setVisibility(View.GONE);
                }
            } else {
                type = 0;
                mHolder.image.setVisibility(View.GONE);
            }


            final int finalType = type;
            // Only lon, lat and createDate go into this summary, which is passed alongside the
            // full row.
            JSONObject ss = new JSONObject();
            ss.put("lon", historyMap.get("lon"));
            ss.put("lat", historyMap.get("lat"));
            ss.put("createDate", historyMap.get("createDate"));

            // The row is re-parsed from its string form into a JSONObject and handed, with the
            // summary, to the map fragment's interface; then PatrolMainActivity.setmain() is
            // called.
            mHolder.addressimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject jo = (JSONObject) JSONObject.parse(historyMap + "");
                    Log.d("sjhdjhdhjd",jo+"");
                    GaodeMapFragment.appInterface.bch(jo + "", finalType, ss + "");
                    PatrolMainActivity.setmain();
                }
            });
            // The marker is shown by default and hidden only when the local record's reading is
            // "1".
            mHolder.red.setVisibility(View.VISIBLE);
            HarmfulOrganismsHistory history = new HarmfulOrganismsHistory();
            List<HarmfulOrganismsHistory> list = DataSupport.where("TaskId = ? ", historyMap.get("id") + "").find(HarmfulOrganismsHistory.class);
            // A row seen for the first time gets a local record with its TaskId and an empty time,
            // so the marker stays until the row is clicked.
            if (list.size() < 1) {
                history.setTaskId(historyMap.get("id") + "");
                history.setTime("");
                history.save();
            } else {
                String read = list.get(0).getReading();
                if (read.equals("1")) {
                    mHolder.red.setVisibility(View.GONE);
                }
            }
            // photo is parsed as a JSON array of objects. Each fileUrl is prefixed with the
            // web_head_image_server_url resource to form a URL for the grid.
            if (!(historyMap.get("photo") + "").isEmpty()) {
                JSONArray array = JSON.parseArray(historyMap.get("photo") + "");
                for (int i = 0; i < array.size(); i++) {
                    JSONObject jo = JSONObject.parseObject(array.get(i) + "");
                    Log.d("sdxfgdtehfdhfd", getResources().getString(R.string.web_head_image_server_url) + jo.get("fileUrl"));
                    mPhotoList.add(getResources().getString(R.string.web_head_image_server_url) + jo.get("fileUrl"));
                }
            }
            // A new EventAdapter is built on every bind and also stored in the fragment's mAdapter
            // field, which therefore refers to the most recently bound row. Tapping a photo opens
            // PreviewActivity with the whole URL list, the tapped index and isDelete 2, under
            // request code 103.
            mAdapter = new EventAdapter(getActivity(), mPhotoList);
            mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View v, int position) {
                    Intent intent = new Intent(getActivity(), PreviewActivity.class);
                    intent.putExtra("url", mPhotoList.get(position).toString());
                    intent.putExtra("urllist", mPhotoList + "");
                    intent.putExtra("urlposition", position);
                    intent.putExtra("isDelete", 2);
                    startActivityForResult(intent, 103);
                }
            });


            holder.homh_rv.setAdapter(mAdapter);
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
            holder.homh_rv.setLayoutManager(manager);
        }


        @Override
        public int getItemCount() {
            return mHistoryList.size();
        }

        /**
         * Only swaps the reference; each caller follows with its own notify call.
         */
        public void setListData(List historyList) {
            mHistoryList = historyList;
        }

        public void setIsWrite(int isWrite) {
            this.isWrite = isWrite;
        }

        public void setIsRefresh(int isRefresh) {
            this.isRefresh = isRefresh;
        }

        /**
         * Wires clicks for a ShowHistoryImageAdapter of the row at index. With isWrite 1, the slot
         * just past the last picture adds photos and any other slot previews a deletable one: with
         * 3 names, slots 0 to 2 preview and slot 3 opens SelectPhotoActivity with photoNumber 3
         * and maxPhoto 8. Otherwise the remote entry is shown, .mp4 entries in PreviewActivity and
         * others in ImageDetailActivity, and empty entries do nothing.
         */
        private void setAdapterClick(ShowHistoryImageAdapter adapter, final int index, final int isWrite) {
            adapter.setOnItemClickListener(new ShowHistoryImageAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View v, int positi) {
                    if (isWrite == 1) {
                        JSONObject jsonObject = (JSONObject) historyList.get(index);
                        JSONArray resultImgName = new JSONArray();
                        if (jsonObject.get("resultImgName") != null) {
                            resultImgName = JSON.parseArray(jsonObject.get("resultImgName")
                                    .toString());
                        }
                        if (positi == resultImgName.size()) {
                            Intent intent = new Intent(mContext, SelectPhotoActivity.class);
                            intent.putExtra("position", index);
                            intent.putExtra("photoNumber", resultImgName.size());
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else {
                            JSONArray newImagesName = JSON.parseArray(((JSONObject) historyList.get
                                    (index)).get("resultImgName").toString());
                            Intent intent = new Intent(mContext, PreviewActivity.class);
                            intent.putExtra("url", newImagesName.get(positi).toString());
                            intent.putExtra("isDelete", 1);
                            intent.putExtra("position", index);
                            intent.putExtra("photoPosition", positi);
                            startActivityForResult(intent, 103);
                        }
                    } else {
                        JSONObject newObject = (JSONObject) historyList.get(index);
                        if (newObject.getString("resultPic") != null) {
                            JSONArray newJSONArray = JSON.parseArray(newObject.getString
                                    ("resultPic").toString());
                            if (!TextUtils.isEmpty(newJSONArray.get(positi).toString())) {
                                if (newJSONArray.get(positi).toString().contains(".mp4")) {
                                    Intent intent = new Intent(mContext, PreviewActivity.class);
                                    intent.putExtra("url", newJSONArray.get(positi).toString());
                                    intent.putExtra("isDelete", 0);
                                    startActivityForResult(intent, 103);

                                } else {
                                    Intent intent = new Intent(mContext, ImageDetailActivity.class);
                                    intent.putExtra("url", newJSONArray.get(positi).toString());
                                    mContext.startActivity(intent);
                                }
                            }
                        }
                    }
                }
            });
        }


        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView direction, licenseplatenumber, title, name, tiem;
            private RecyclerView homh_rv;
            private TextView lonlat;
            private TextView address;
            private TextView red;
            private ImageView image;
            private ImageView addressimg;


            /**
             * Clicks report the holder's current position to the listener set in initFindView,
             * which must be set before the first click.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                tiem = (TextView) itemView.findViewById(R.id.time);
                homh_rv = (RecyclerView) itemView.findViewById(R.id.homh_rv);
                lonlat = (TextView) itemView.findViewById(R.id.harmful_lonlat);
                address = (TextView) itemView.findViewById(R.id.harmful_address);
                red = (TextView) itemView.findViewById(R.id.red);
                image = (ImageView) itemView.findViewById(R.id.image);
                addressimg = (ImageView) itemView.findViewById(R.id.address);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.setOnItemClickListener(v, getPosition());
                    }
                });
            }
        }

    }

    interface OnItemClickListener {
        void setOnItemClickListener(View v, int position);
    }

    /**
     * Dispatches on the result code, not the request code. Each photo case finds the row from the
     * position extra (default 0) and reads its resultPic and resultImgName through toString, so
     * both JSON strings and arrays work. It edits the two in step, so index i in one pairs with
     * index i in the other, and stores them back as JSON strings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JSONArray jsonArray = new JSONArray();
        JSONArray imgJsonArray = new JSONArray();
        int posi;
        switch (resultCode) {
            // One new local path. It is appended to resultImgName, and a remote name made of 50
            // random characters plus the path's extension is appended to resultPic: "/x/a.jpg"
            // gets a random name ending in ".jpg". The path needs a dot, since lastIndexOf returns
            // -1 without one.
            case 101: //选择图片
            case 102: //拍照图片
                String photo_url = data.getStringExtra("path");
                posi = data.getIntExtra("position", 0);
                JSONObject jsonObject2 = (JSONObject) historyList.get(posi);
                if (jsonObject2.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject2.get("resultPic")
                            .toString());
                }
                if (jsonObject2.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject2.get("resultImgName")
                            .toString());
                }
                jsonArray.add(photo_url);
                imgJsonArray.add(DBUtils.createRandomCharData(50) + photo_url
                        .substring(photo_url
                                        .lastIndexOf("."),
                                photo_url.length()));

                jsonObject2.remove("resultPic");
                jsonObject2.remove("resultImgName");
                jsonObject2.put("resultPic", imgJsonArray.toJSONString());
                jsonObject2.put("resultImgName", jsonArray.toJSONString());
                historyList.remove(posi);
                historyList.add(posi, jsonObject2);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);
                mMyAdapter.notifyItemChanged(posi);
                break;


            // The photo extra may hold several comma-separated paths in list form. "[/a/b.jpg,
            // /a/c.jpg]" splits into "[/a/b.jpg" and " /a/c.jpg]", which the cleanup below turns
            // into "/a/b.jpg" and "/a/c.jpg". Each gets its own random remote name.
            case 200:
                String img_path2;
                img_path2 = data.getStringExtra("photo");
                posi = data.getIntExtra("position", 0);
                JSONObject jsonObject4 = (JSONObject) historyList.get(posi);
                if (jsonObject4.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject4.get("resultPic")
                            .toString());
                }
                if (jsonObject4.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject4.get("resultImgName")
                            .toString());
                }
                if (img_path2 != null & img_path2.contains(",")) { //多张图片
                    String[] imgs = img_path2.split(",");
                    for (int i = 0; i < imgs.length; i++) {
                        String imageUrl = imgs[i];
                        // 去空格
                        if (imageUrl.contains("/ /")) {
                            imageUrl = imageUrl.replace("/ /", "/");
                        }
                        if (imageUrl.contains(" ")) {
                            imageUrl = imageUrl.replace(" ", "");
                        }
                        if (imageUrl.contains("/ ")) {
                            imageUrl = imageUrl.replace("/ ", "");
                        }
                        if (imageUrl.contains("[")) {
                            imageUrl = imageUrl.replace("[", "");
                        }
                        if (imageUrl.contains("]")) {
                            imageUrl = imageUrl.replace("]", "");
                        }
                        jsonArray.add(imageUrl);
                        imgJsonArray.add(DBUtils.createRandomCharData(50) + imageUrl
                                .substring(imageUrl.lastIndexOf("."),
                                        imageUrl.length()));
                    }
                } else {//单张图片
                    // A single path gets the same cleanup, and the random name takes its extension
                    // from the cleaned path.
                    img_path2 = data.getStringExtra("photo");
                    // 去多余字符
                    if (img_path2.contains("/ /")) {
                        img_path2 = img_path2.replace("/ /", "/");
                    }
                    if (img_path2.contains(" ")) {
                        img_path2 = img_path2.replace(" ", "");
                    }
                    if (img_path2.contains("/ ")) {
                        img_path2 = img_path2.replace("/ ", "");
                    }
                    if (img_path2.contains("[")) {
                        img_path2 = img_path2.replace("[", "");
                    }
                    if (img_path2.contains("]")) {
                        img_path2 = img_path2.replace("]", "");
                    }
                    jsonArray.add(img_path2);
                    imgJsonArray.add(DBUtils.createRandomCharData(50) + img_path2
                            .substring(img_path2
                                            .lastIndexOf("."),
                                    img_path2.length()));
                }
                jsonObject4.remove("resultPic");
                jsonObject4.remove("resultImgName");
                jsonObject4.put("resultPic", imgJsonArray.toJSONString());
                jsonObject4.put("resultImgName", jsonArray.toJSONString());
                historyList.remove(posi);
                historyList.add(posi, jsonObject4);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);
                mMyAdapter.notifyItemChanged(posi);
                break;


            // Removal: the entry at photoPosition is dropped from both arrays, then every
            // remaining entry whose local path equals the path extra. The loop runs backwards so
            // removals do not shift entries not yet checked; names [a, b, a] with photoPosition 0
            // and path a end as [b].
            case 103:
                String imgPath3 = data.getStringExtra("path");
                posi = data.getIntExtra("position", 0);
                int photoPosition = data.getIntExtra("photoPosition", 0);
                JSONObject jsonObject3 = (JSONObject) historyList.get(posi);
                if (jsonObject3.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject3.get("resultPic")
                            .toString());
                }
                if (jsonObject3.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject3.get("resultImgName")
                            .toString());
                }
                jsonArray.remove(photoPosition);
                imgJsonArray.remove(photoPosition);
                for (int i = jsonArray.size() - 1; i >= 0; i--) {
                    if (jsonArray.get(i).toString().equals(imgPath3)) {
                        jsonArray.remove(i);
                        imgJsonArray.remove(i);
                    }
                }
                jsonObject3.remove("resultPic");
                jsonObject3.remove("resultImgName");
                jsonObject3.put("resultPic", imgJsonArray.toJSONString());
                jsonObject3.put("resultImgName", jsonArray.toJSONString());
                historyList.remove(posi);
                historyList.add(posi, jsonObject3);
                mMyAdapter.setListData(historyList);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.notifyItemChanged(posi);
                break;
            // Same as the 101 and 102 cases, but reads the photo extra and adds the path without
            // cleanup.
            case 300:
                String img_path4 = data.getStringExtra("photo");
                posi = data.getIntExtra("position", 0);
                JSONObject jsonObject5 = (JSONObject) historyList.get(posi);
                if (jsonObject5.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject5.get("resultPic")
                            .toString());
                }
                if (jsonObject5.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject5.get("resultImgName")
                            .toString());
                }
                jsonArray.add(img_path4);
                imgJsonArray.add(DBUtils.createRandomCharData(50) + img_path4
                        .substring(img_path4
                                        .lastIndexOf("."),
                                img_path4.length()));

                jsonObject5.remove("resultPic");
                jsonObject5.remove("resultImgName");
                jsonObject5.put("resultPic", imgJsonArray.toJSONString());
                jsonObject5.put("resultImgName", jsonArray.toJSONString());
                historyList.remove(posi);
                historyList.add(posi, jsonObject5);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);
                mMyAdapter.notifyItemChanged(posi);
                break;

            // Search: reloads page 1 through getUntreatedByDate with the spinner label and the
            // searched name. The name is then stored in SelectHistory unless an entry with the
            // same shname already exists.
            case 111: //搜索
                page = 1;
                NetworkUtils.getUntreatedByDate(statustype.getvalue(), data.getStringExtra("name"), getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + (mStartMonth) + "-" + mStartDay, mEndYear + "-" + (mEndMonth) + "-" + mEndDay, url, mHandler, mToken);


                SelectHistory selectHistory = new SelectHistory();
                List<SelectHistory> list = DataSupport.where("shname = ? ", data.getStringExtra("name")).find(SelectHistory.class);
                if (list.size() < 1) {
                    selectHistory.setShname(data.getStringExtra("name"));
                    selectHistory.save();
                }
                break;

        }
    }

    /**
     * 对json 排序,在操作
     *
     * @param sortList
     * @return
     */

    public static List sortList(List sortList) {
        // Bubble sort in place by ascending readStatus. Swaps happen only when the left value is
        // strictly greater, so equal rows keep their order: [1, 0, 1] becomes [0, 1, 1]. Every
        // element must be a JSONObject with an integer readStatus, since a missing value cannot be
        // compared.
        for (int i = 0; i < sortList.size(); i++) {
            for (int j = 0; j < sortList.size() - 1 - i; j++) {
                JSONObject oneJsonObject = (JSONObject) sortList.get(j);
                JSONObject twoJsonObject = (JSONObject) sortList.get(j + 1);
                if (oneJsonObject.getInteger("readStatus") > twoJsonObject.getInteger("readStatus")) {
                    //位置换
                    sortList.remove(j);
                    sortList.add(j, twoJsonObject);
                    sortList.remove(j + 1);
                    sortList.add(j + 1, oneJsonObject);
                }
            }
        }
        return sortList;
    }

    /**
     * Drops the static handler reference when this fragment is destroyed; a new instance sets it
     * again in initFindView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler = null;
    }
}
