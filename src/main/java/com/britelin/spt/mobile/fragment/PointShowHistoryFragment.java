/*
 * Shows a paged list of history records, fetched with NetworkUtils.getPointHistroyData for the
 * stored user between a start date and an end date, with pull-to-refresh and load-more on scroll.
 * initFinView reads the user id and token from the user_info preferences, sets the default range
 * and sends the first request. Picking a date, swiping to refresh and scrolling to the bottom all
 * send further requests built from the shared page counter, the date fields and mHandler. Replies
 * reach MyHandler, which replaces or appends rows in mPopulationData, refreshes the adapter and
 * sets the loading flag that gates the next page. Each of these network paths is skipped when
 * login_status is "离线".
 */
package com.britelin.spt.mobile.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.PointShowHistoryAdapter;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.dialog.SelectDateDialog;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves as its own click, swipe-refresh and date-selection listener, so the two date rows, the
 * swipe gesture and SelectDateDialog all call back into methods of this instance.
 */
public class PointShowHistoryFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SelectDateDialog.OnSelectDateListener {

    private final int SET_IMAGE = 0;
    private SwipeRefreshLayout mParentSRL;
    private PointShowHistoryAdapter mHistoryAdapter;
    private Handler mHandler;
    private ListView historyListView;
    private TextView mStartDayTV;
    private TextView mStartTimeTV;
    private TextView mEndDayTV;
    private TextView mEndTimeTV;
    private String staffId;
    private String mToken;
    private ProgressDialog mDialog;
    private LinearLayout ll_no_data;
    private RelativeLayout mTimeRL;

    /**
     * The field defaults cover day 1 of the current month through today, with months stored
     * one-based because Calendar.MONTH counts from 0. initFinView overwrites all six values before
     * any request is sent.
     */
    private Calendar calendar = Calendar.getInstance();
    int mStartYear = calendar.get(Calendar.YEAR);
    int mStartMonth = calendar.get(Calendar.MONTH) + 1;
    int mStartDay = 1;

    int mEndYear = calendar.get(Calendar.YEAR);
    int mEndMonth = calendar.get(Calendar.MONTH) + 1;
    int mEndDay = calendar.get(Calendar.DATE);

    /**
     * Selects which end of the range the next picked date sets: 1 for the start, 2 for the end, as
     * set by onClick. Any other value changes neither date, yet a request is still sent.
     */
    int choice = 0;

    /**
     * One-based page number sent with each request. It is reset to 1 for a new range or a refresh,
     * and loadingData increments it.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * While this is true, reaching the bottom of the list does not request another page. The
     * scroll listener sets it right after starting a load-more. MyHandler also sets it when a
     * reply holds fewer than pageSize rows, so it marks the end of the data as well.
     */
    private boolean loading = false;

    private RelativeLayout mStartTimeRL;
    private RelativeLayout mEndTimeRL;
    private String mTime;
    private JSONArray mPopulationData;
    private String User = "";

    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if(getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "").equals("离线")){
                Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                mParentSRL.setRefreshing(false);
            }else {
                String days;
                if ((monthOfYear + 1) < 10) {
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
                if (choice == 1) {
                    mStartYear = year;
                    mStartMonth = (monthOfYear + 1);
                    mStartDay = dayOfMonth;
                    if (dayOfMonth < 10) {
                        mStartDayTV.setText(String.valueOf("0" + dayOfMonth));
                    } else {
                        mStartDayTV.setText(String.valueOf(dayOfMonth));
                    }
                    mStartTimeTV.setText(days);
                } else if (choice == 2) {
                    mEndYear = year;
                    mEndMonth = (monthOfYear + 1);
                    mEndDay = dayOfMonth;
                    if (dayOfMonth < 10) {
                        mEndDayTV.setText(String.valueOf("0" + dayOfMonth));
                    } else {
                        mEndDayTV.setText(String.valueOf(dayOfMonth));
                    }
                    mEndTimeTV.setText(days);
                }
                mDialog.show();
                page = 1;
                NetworkUtils.getPointHistroyData(page, pageSize, staffId, mStartYear + "-" + (mStartMonth) + "-" + mStartDay, mEndYear + "-" + (mEndMonth) + "-" + mEndDay, getResources().getString(R.string.web_server_url), mHandler, mToken);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_point_show_history,container,false);
        initFinView(view);
        return view;
    }

    private void initFinView(View view) {
        mPopulationData = new JSONArray();
        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage("正在加载");
        mDialog.setCanceledOnTouchOutside(false);

        // staffId and mToken are read once here and reused by every later request; missing keys
        // give empty strings.
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        staffId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");

        mHandler = new MyHandler();
        historyListView = (ListView) view.findViewById(R.id.historyListView);
        ll_no_data = (LinearLayout) view.findViewById(R.id.ll_no_data);
        mTimeRL = (RelativeLayout) view.findViewById(R.id.rl_time);
        mStartTimeRL = (RelativeLayout) view.findViewById(R.id.rl_start_time);
        mEndTimeRL = (RelativeLayout) view.findViewById(R.id.rl_end_time);
        mStartDayTV = (TextView) view.findViewById(R.id.tv_start_day);
        mStartTimeTV = (TextView) view.findViewById(R.id.tv_start_time);
        mEndDayTV = (TextView) view.findViewById(R.id.tv_end_day);
        mEndTimeTV = (TextView) view.findViewById(R.id.tv_end_time);
        mParentSRL = (SwipeRefreshLayout) view.findViewById(R.id.srl_parent);
        mParentSRL.setColorSchemeResources(R.color.shallow_green2, R.color.shallow_green3);
        mParentSRL.setOnRefreshListener(PointShowHistoryFragment.this);
        // The adapter starts on the empty mPopulationData array. MyHandler later passes it the
        // array from each reply through setData.
        mHistoryAdapter = new PointShowHistoryAdapter(getActivity(), mPopulationData);
        historyListView.setAdapter(mHistoryAdapter);

        mStartTimeRL.setOnClickListener(this);
        mEndTimeRL.setOnClickListener(this);
        // The ListView shows ll_no_data whenever the adapter has no rows.
        historyListView.setEmptyView(ll_no_data);
        historyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Bottom-detection state, written by onScroll and read by onScrollStateChanged.
            int lastVisibleItem, totalItems;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // A page is loaded only when scrolling has come to rest, the last row is visible
                // and no load is pending. For example, with 10 rows and firstVisibleItem 6 with 4
                // visible, 6 + 4 = 10 = totalItems. The flag is set after the call so that a
                // second idle event cannot request the same page again.
                if (!loading && lastVisibleItem == totalItems && i == SCROLL_STATE_IDLE) {
                    loadingData();
                    loading = true;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the first row sits flush with the top, so
                // a downward drag in the middle of the list scrolls it instead of refreshing. An
                // empty list, with no child views, keeps refresh enabled.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = historyListView.getChildAt(0);
                    if (firstVisibleItemView != null) {
                        if (firstVisibleItemView.getTop() == 0) {
                            mParentSRL.setEnabled(true);
                        } else {
                            mParentSRL.setEnabled(false);
                        }
                    } else {
                        mParentSRL.setEnabled(true);
                    }
                }
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                totalItems = totalItemCount;
            }
        });

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        Date date = new Date();
        String current_time = df.format(date);
        // The TimeUtil.getDateStr results are expected to split on "-" into year, month and day
        // strings. The parts are parsed to ints for later requests and shown as text with whatever
        // zero-padding they carry.
        String the_end = TimeUtil.getDateStr(current_time, 1);
        String the_begin = TimeUtil.getDateStr(current_time, 7);
        //结束时间年月日
        String end_year = the_end.split("-")[0];
        String end_month = the_end.split("-")[1];
        String end_day = the_end.split("-")[2];
        //开始时间年月日
        String begin_year = the_begin.split("-")[0];
        String begin_month = the_begin.split("-")[1];
        String begin_day = the_begin.split("-")[2];

        mEndYear = Integer.valueOf( end_year );
        mEndMonth = Integer.valueOf( end_month );
        mEndDay = Integer.valueOf( end_day );
        mStartDay = Integer.valueOf( begin_day );

        mStartDayTV.setText( begin_day );
        mStartTimeTV.setText( begin_year + "." + begin_month );
        mEndDayTV.setText( end_day );
        mEndTimeTV.setText( end_year + "." + end_month );
        // The progress dialog and the refresh spinner are started before the offline check; the
        // offline branch closes both without a toast.
        mDialog.show();
        mStartYear = Integer.valueOf( begin_year );
        mStartMonth = Integer.valueOf( begin_month );
        mStartDay = Integer.valueOf( begin_day );

          mParentSRL.setRefreshing(true);
        if(getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "").equals("离线")){
            mParentSRL.setRefreshing(false);
            mDialog.dismiss();
        }else {
            // This first request sends the begin date from its string parts and the_end unchanged,
            // taking the server address from DefineDBTools.getUrl with "host". Later requests
            // rebuild both dates from the int fields without padding (month 3, day 5 gives "-3-5")
            // and use the web_server_url string resource.
            NetworkUtils.getPointHistroyData( page, pageSize, staffId, begin_year + "-" + begin_month + "-" + begin_day, the_end,
                    DefineDBTools.getUrl( getContext(),"host"), mHandler, mToken );
        }
    }


    /**
     * Requests the page after the current one for the stored range; MyHandler appends rows that
     * arrive as what 31. When offline, page is not advanced, and loading stays true as the scroll
     * listener set it, so load-more stays blocked until a first-page reply resets it.
     */
    public void loadingData() {
        if(getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "").equals("离线")){
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            mParentSRL.setRefreshing(false);
        }else {
            ++page;
            NetworkUtils.getPointHistroyData(page, pageSize, staffId, mStartYear + "-" + (mStartMonth ) + "-" + mStartDay, mEndYear + "-" + (mEndMonth ) + "-" + mEndDay, getResources().getString(R.string.web_server_url), mHandler, mToken);
        }
    }



    @Override
    public void onClick(View view) {
        // Records which end of the range the dialog will set, then opens the dialog.
        switch (view.getId()) {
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

    private void showSelectDateDialog() {
        Calendar c = Calendar.getInstance();
        // The dialog opens on today's date each time, not on the currently chosen start or end,
        // and the month is passed zero-based.
        SelectDateDialog mSelectTimeDialog = new SelectDateDialog(getActivity(), "", mToken, PointShowHistoryFragment.this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 24, 1);
        mSelectTimeDialog.show();
    }

    @Override
    public void onSelectDate(int year, int monthOfYear, int dayOfMonth, long time, int position) {
        mTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        if(getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "").equals("离线")){
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            mParentSRL.setRefreshing(false);
        }else {
            String monthLabel = "";
            // monthLabel takes the form "year.MM" with the month zero-padded to two digits, so
            // month index 2 gives ".03" and index 10 gives ".11". The day appears separately in
            // its own view with its own padding.
            if ((monthOfYear + 1) < 10) {
                if (dayOfMonth < 10) {
                    monthLabel = new StringBuffer().append(year).append(".").append("0").append(monthOfYear + 1).append("").toString();

                } else {
                    monthLabel = new StringBuffer().append(year).append(".").append("0").append(monthOfYear + 1).append("").toString();

                }
            } else {
                if (dayOfMonth < 10) {
                    monthLabel = new StringBuffer().append(year).append(".").append(monthOfYear + 1).append("").toString();
                } else {
                    monthLabel = new StringBuffer().append(year).append(".").append(monthOfYear + 1).append("").toString();
                }
            }
            if (choice == 1) {
                mStartYear = year;
                mStartMonth = (monthOfYear + 1);
                mStartDay = dayOfMonth;
                if (dayOfMonth < 10) {
                    mStartDayTV.setText(String.valueOf("0" + dayOfMonth ));
                } else {
                    mStartDayTV.setText(String.valueOf( dayOfMonth ));
                }
                mStartTimeTV.setText( monthLabel );
            } else if (choice == 2) {
                mEndYear = year;
                mEndMonth = (monthOfYear + 1);
                mEndDay = dayOfMonth;
                if (dayOfMonth < 10) {
                    mEndDayTV.setText(String.valueOf("0" + dayOfMonth));
                } else {
                    mEndDayTV.setText( String.valueOf( dayOfMonth ));

                }
                mEndTimeTV.setText( monthLabel );
            }
            // Changing either end restarts at page 1 and queries the whole stored range, so the
            // other end keeps its earlier value.
            mDialog.show();
            page = 1;
            NetworkUtils.getPointHistroyData( page, pageSize, staffId, mStartYear + "-" + (mStartMonth) + "-" + mStartDay, mEndYear + "-" + (mEndMonth) + "-" + mEndDay, getResources().getString( R.string.web_server_url ), mHandler, mToken );
        }
    }

    @Override
    public void onRefresh() {
        // The swipe gesture calls this; it refetches page 1 of the current range, and the reply
        // replaces the list.
        mParentSRL.setRefreshing(true);
        if(getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "").equals("离线")){
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            mParentSRL.setRefreshing(false);
        }else {
            page = 1;
            NetworkUtils.getPointHistroyData(page, pageSize, staffId, mStartYear + "-" + (mStartMonth ) + "-" + mStartDay, mEndYear + "-" + (mEndMonth ) + "-" + mEndDay, getResources().getString(R.string.web_server_url), mHandler, mToken);
        }
    }

    /**
     * The handler is created in onCreateView, so its default constructor binds it to the main
     * thread's Looper and all UI updates below run there.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the fragment is gone (the request still holds this
            // handler) is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // what -1 carries error text in msg.obj; it is shown, and both spinners are
                // stopped.
                case -1:
                    mParentSRL.setRefreshing(false);
                    Toast.makeText(getActivity(),msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    mDialog.dismiss();
                    break;
                case 30:
                    // The old array is emptied before the reference is replaced, so an adapter
                    // still holding it shows no stale rows.
                    if (mPopulationData != null) {
                        mPopulationData.clear();
                    }
                    mParentSRL.setRefreshing(false);
                    mDialog.dismiss();
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    mPopulationData = (JSONArray) jsonObject.get("data");
                    // A first page shorter than pageSize means no more data exists, so loading
                    // stays true and scrolling does not request page 2. For example, 7 rows with
                    // pageSize 10 blocks it, while exactly 10 rows allows it.
                    if(mPopulationData.size() < pageSize) {
                        loading = true;
                    }else{
                        loading = false;
                    }
                        mHistoryAdapter.setData(mPopulationData);
                        mHistoryAdapter.notifyDataSetChanged();
                    break;
                // what 31 appends a further page. loading is cleared only for a full page, so a
                // short or empty page keeps load-more blocked and tells the user there is no more
                // data.
                case 31:

                    mDialog.dismiss();
                    JSONObject object = (JSONObject) msg.obj;
                    JSONArray jsonArray = (JSONArray) object.get("data");
                    if (jsonArray.size() == pageSize) {
                        loading = false;
                        Toast.makeText(getActivity(), "数据已加载更多", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getActivity(), "已没有更多的数据", Toast.LENGTH_SHORT).show();
                    }
                    // The rows are appended to the array kept from the last first-page reply, and
                    // the adapter is handed that same reference again.
                    mPopulationData.addAll(jsonArray);
                    mHistoryAdapter.setData(mPopulationData);
                    mHistoryAdapter.notifyDataSetChanged();


                    break;

            }

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests already sent keep their own reference to the handler; this clears only the
        // fragment's field.
        mHandler = null;
    }

}
