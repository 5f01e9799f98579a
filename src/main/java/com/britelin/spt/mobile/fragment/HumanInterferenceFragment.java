/*
 * Shows a paged list of records for a date range that is filtered by status and sorted by time,
 * and lets the user open, refresh and page through it. Each request goes through NetworkUtils with
 * the static mHandler. Replies come back to MyHandler as message codes, which update the shared
 * historyList, the page counter and the loading flags. The date pickers, the spinners and the
 * pull-to-refresh gesture all funnel into onRefresh, which restarts at page 1. Scrolling to the
 * bottom calls loadMoreDate, which asks for the next page. The fragment, the adapter and the
 * handler all work on one list object, so any code that replaces historyList must also pass it to
 * setListData.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.HumanInterferenceDetailSaveActivity;
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.dialog.SelectDateDialog;
import com.britelin.spt.mobile.service.SocketService;
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HumanInterferenceFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SelectDateDialog.OnSelectDateListener {
    /**
     * Message code for the reply that carries thumbnails to attach. Its value 0 is the label of
     * the SET_IMAGE case in MyHandler.
     */
    private final int SET_IMAGE = 0;
    /**
     * 下拉刷新控件
     */
    private SwipeRefreshLayout mParentSRL;
    private LinearLayout mTimeRL;
    private RelativeLayout mStartTimeRL, mEndTimeRL;
    private TextView mStartTimeTV, mStartDayTV, mEndTimeTV, mEndDayTV;
    /**
     * Read once when the fragment is built. The default range runs from day 1 of the current month
     * to today, with months 1-based, so month index 2 is stored as 3.
     */
    private Calendar ca = Calendar.getInstance();
    int mStartYear = ca.get(Calendar.YEAR);
    int mStartMonth = ca.get(Calendar.MONTH) + 1; //当前月
    int mStartDay = 1;
    int mEndYear = ca.get(Calendar.YEAR);
    int mEndMonth = ca.get(Calendar.MONTH) + 1; //当前月
    int mEndDay = ca.get(Calendar.DAY_OF_MONTH);
    /**
     * Set to 1 or 2 by onClick before the picker opens, and read by the date callbacks to choose
     * which end of the range to update. While it is 0, a picked date changes neither end.
     */
    int choice = 0;//选择时间
    private String mTime;
    /***
     * 当前用户的登陆名
     **/
    private String user_id;
    /**
     * 选择Radio  状态
     **/
    private RadioGroup radioGroup;
    /**
     * 选项单元
     */
    private RadioButton radioButton1, radioButton2;
    /**
     * 历史记录的适配
     */
    private MyAdapter mMyAdapter;
    /**
     * 历史记录的Recycle
     */
    private EmptyRecyclerView historyRecycerView;
    /**
     * 历史记录的集合
     */
    private List historyList = new ArrayList();

    /**
     * Shared with the scroll listener, which reads the first visible position and the child and
     * item counts from it.
     */
    private LinearLayoutManager manager;
    /**
     * 当前服务器URl
     **/
    private String url = "";
    /**
     * 当前请求的历史记录类型
     **/
    private String type = "";
    /**
     * 警告刷新对话框
     **/
    private ProgressDialog mDialog;
    /**
     * 分页变量
     **/
    private int page = 1;
    /**
     * Each request asks for this many rows. Cases 30 and 31 compare the reply size with it to
     * decide whether another page may exist.
     */
    private int pageSize = 10;
    /**
     * 是否开启加载更多
     **/
    private boolean loading = false;
    /**
     * loading blocks the scroll trigger while a page request is pending or when no more pages
     * exist. loadingMore marks a pending page request, so that code -1 can undo the page
     * increment.
     */
    private boolean loadingMore = false;
    private LinearLayout ll_no_data;
    /**
     * Filled by handler code 33 and passed unchanged to the detail screen as the "configlist"
     * extra.
     */
    private String configList = "";
    /**
     * 列表下拉的控件
     **/
    private MySpinner show_new_myspinner1;
    private MySpinner show_new_myspinner2;
    private String User = "";
    /**
     * 登录Token
     */
    private String mToken;
    /**
     * 日期选择回调
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The label has the form "yyyy.MM". The month is zero-padded below 10, and the day
            // does not affect it, so each pair of branches builds the same string.
            String days;
            if (monthOfYear + 1 < 10) {
                if (dayOfMonth < 10) {
                    days = new StringBuffer().append(year).append(".").append("0").append((monthOfYear + 1)).append("").toString();

                } else {
                    days = new StringBuffer().append(year).append(".").append("0").append((monthOfYear + 1)).append("").toString();
                }
            } else if (dayOfMonth < 10) {
                days = new StringBuffer().append(year).append(".").append((monthOfYear + 1)).append("").toString();
            } else {
                days = new StringBuffer().append(year).append(".").append((monthOfYear + 1)).append("").toString();
            }

            // Only the end chosen by choice is updated. The day label gets a leading zero below
            // 10, so day 7 shows "07".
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
            // Shows the progress dialog and resets page to 1, but sends no request itself. Compare
            // onSelectDate, which goes on to onRefresh.
            mDialog.setMessage("正在获取报警列表数据");
            mDialog.show();
            //判断当前选择哪种类型为待处理还是已经处理
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page = 1;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //绑定视图
        View view = inflater.inflate(R.layout.show_history_new, container, false);
        //初始化View
        initFindView(view);
        return view;
    }

    private void initFindView(View view) {
        // The server base URL is read by the key "host" and passed to every NetworkUtils call in
        // this fragment.
        url = DefineDBTools.getUrl(getContext(), "host");
        // The handler must exist before the first request below, because that request is given
        // mHandler to post its reply to.
        mHandler = new MyHandler();
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        // The user id and token are read once here. Every request and the date dialog reuse them.
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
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

        //下拉刷新的颜色设置
        mParentSRL.setColorSchemeResources(R.color.shallow_green2, R.color.shallow_green3);
        //设置下拉监听
        mParentSRL.setOnRefreshListener(this);

        mStartTimeRL.setOnClickListener(this);
        mEndTimeRL.setOnClickListener(this);


        // The EmptyRecyclerView shows ll_no_data in place of the list when there are no rows.
        historyRecycerView.setEmptyView(ll_no_data);
        manager = new LinearLayoutManager(getActivity());
        historyRecycerView.setLayoutManager(manager);
        historyRecycerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Drives both pull-to-refresh and paging from scroll events.
        historyRecycerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //只有列表在顶部时才允许下拉刷新

                pastVisiblesItems = manager.findFirstVisibleItemPosition();
                // Pull-to-refresh is enabled only while the first row is visible, so a downward
                // drag in the middle of the list scrolls it and does not refresh.
                if (pastVisiblesItems == 0) {
                    mParentSRL.setEnabled(true);
                } else {
                    mParentSRL.setEnabled(false);
                }

                // Paging is checked only on downward scrolls. For example, with 10 items, first
                // visible position 6 and 4 children attached, 4 + 6 >= 10, so the next page is
                // requested once and loading then blocks repeats.
                if (dy > 0) //check for scroll down
                {
                    int visibleItemCount = manager.getChildCount();
                    int totalItemCount = manager.getItemCount();
                    int pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (!loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // 触发加载更多事件
                            loading = true;
                            loadMoreDate();
                        }
                    }
                }
            }
        });

        // t1 is today as "yyyy-MM-dd", and it is split into zero-padded year, month and day
        // strings for the labels and the first request.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = new Date();
        String t1 = format.format(d1);
        String year = t1.split("-")[0];
        String month = t1.split("-")[1];
        String day = t1.split("-")[2];
        // The labels start at day 01 of the current month through today, matching the default
        // mStart and mEnd fields.
        mStartDayTV.setText("01");
        mStartTimeTV.setText(year + "." + month);
        mEndDayTV.setText(day);
        mEndTimeTV.setText(year + "." + month);

        // The adapter is given the same list object as historyList, so later in-place changes to
        // the list show up after notifyDataSetChanged.
        mMyAdapter = new MyAdapter(historyList, getActivity());
        historyRecycerView.setAdapter(mMyAdapter);

        // Must be set before any row can be clicked, because each ViewHolder calls this listener
        // with no null check.
        mMyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                try {
                    Intent intent = new Intent(getActivity(), HumanInterferenceDetailSaveActivity.class);
                    // The item goes out as its string form. Any exception while starting the
                    // detail activity is logged.
                    intent.putExtra("json", "" + historyList.get(position));
                    // configList is still empty if code 33 has not arrived yet.
                    intent.putExtra("configlist", "" + configList);
                    Log.e("json", "" + historyList.get(position));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("json", "open detail error", e);
                }
            }
        });
        //倒序显示按钮的监听
        show_new_myspinner1 = (MySpinner) view.findViewById(R.id.show_new_myspinner1);
        // The order spinner. "正序查看" maps to "asc" in requests, and any other value maps to "desc".
        List<String> list1 = new ArrayList<String>();
        list1.add("倒序查看");
        list1.add("正序查看");
        show_new_myspinner1.setData(list1);
        // Changing either spinner re-queries page 1 with the new filter or order.
        show_new_myspinner1.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                onRefresh();
            }
        });
        //历史纪录的状态显示
        show_new_myspinner2 = (MySpinner) view.findViewById(R.id.show_new_myspinner2);
        List<String> list2 = new ArrayList<String>();
        list2.add("全部状态");
        list2.add("待处理");
        list2.add("已提交");
        show_new_myspinner2.setData(list2);
        show_new_myspinner2.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                onRefresh();
            }
        });

        //在线模式下
        if (!getActivity().getSharedPreferences("user_info", getActivity().MODE_PRIVATE).getString("login_status", "").equals("离线")) {
            // The status spinner maps to request codes: "全部状态" to "1,2", "待处理" to "1", "已提交" to
            // "2". Any other text leaves the code empty.
            String my2 = show_new_myspinner2.getvalue();
            String type = "";
            String my1 = show_new_myspinner1.getvalue();
            if (my2.equals("全部状态")) {
                type = "1,2";
            } else if (my2.equals("待处理")) {
                type = "1";

            } else if (my2.equals("已提交")) {
                type = "2";
            }
            String ds = "";
            if (my1.equals("正序查看")) {
                ds = "asc";
            } else {
                ds = "desc";
            }
            // The first load passes "1" in the flag position and padded dates from t1, for example
            // "yyyy-03-01" through today. Later requests pass "2" with unpadded fields, such as
            // "yyyy-3-1".
            NetworkUtils.getinDevicelist(type, ds, getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id, year + "-" + month + "-01", t1, url, mHandler, mToken);
        }
    }

    /**
     * 加载跟多的数据
     */

    public void loadMoreDate() {

        // Offline, neither page nor the request changes. A toast is shown and loading is cleared.
        if (getActivity().getSharedPreferences("user_info", getActivity().MODE_PRIVATE).getString("login_status", "").equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            loading = false;
        } else {
            //判断当前选择哪种类型为待处理还是已经处理
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            // The field type gets the checked radio button's text, but the request below uses the
            // local type built from the status spinner.
            type = rb2.getText().toString();
            // page is raised before the request, so code -1 can undo it and code 31 appends the
            // rows of this new page.
            page += 1;
            loadingMore = true;
            String my2 = show_new_myspinner2.getvalue();
            String type = "";
            String my1 = show_new_myspinner1.getvalue();
            if (my2.equals("全部状态")) {
                type = "1,2";
            } else if (my2.equals("待处理")) {
                type = "1";

            } else if (my2.equals("已提交")) {
                type = "2";
            }
            String ds = "";
            if (my1.equals("正序查看")) {
                ds = "asc";
            } else {
                ds = "desc";
            }
            // Same filter and order mapping as onRefresh, but with the incremented page. The reply
            // is expected as code 31, which appends rows.
            NetworkUtils.getinDevicelist(type, ds, getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        }
    }

    /**
     * This is also called by both spinners and by handler codes 8 and 41. It always restarts at
     * page 1. The spinner and the progress dialog are stopped by code 30 or -1, or at once when
     * offline.
     */
    @Override
    public void onRefresh() {
        // Shown at once. It is stopped on the offline branch here, or later by handler code 30 or
        // -1.
        mParentSRL.setRefreshing(true);
        if (getActivity().getSharedPreferences("user_info", getActivity().MODE_PRIVATE).getString("login_status", "").equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            mParentSRL.setRefreshing(false);
            mDialog.dismiss();
        } else {
            //判断当前选择哪种类型为待处理还是已经处理
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            // Resetting page also means code 30 replaces the whole list and does not append to it.
            page = 1;
            String my2 = show_new_myspinner2.getvalue();
            String type = "";
            String my1 = show_new_myspinner1.getvalue();
            if (my2.equals("全部状态")) {
                type = "1,2";
            } else if (my2.equals("待处理")) {
                type = "1";

            } else if (my2.equals("已提交")) {
                type = "2";
            }
            String ds = "";
            if (my1.equals("正序查看")) {
                ds = "asc";
            } else {
                ds = "desc";
            }
            // The dates are built from the int fields without padding. Start month 3 and day 5
            // give "yyyy-3-5".
            NetworkUtils.getinDevicelist(type, ds, getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        }
    }

    @Override
    public void onClick(View v) {
        // The two date rows share this handler. choice records which one was tapped for
        // onSelectDate.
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
     * 日期选择器的布局
     */
    private void showSelectDateDialog() {
        // The dialog always opens at today's date, with a zero-based month taken from Calendar,
        // and not at the currently selected start or end.
        Calendar ca = Calendar.getInstance();
        int mDatemYear = ca.get(Calendar.YEAR);
        int mDatemMonth = ca.get(Calendar.MONTH);
        int mDateDay = ca.get(Calendar.DAY_OF_MONTH);
        SelectDateDialog dialog = new SelectDateDialog(getActivity(), "", mToken, this, mDatemYear, mDatemMonth, mDateDay, 24, 1);
        dialog.show();
    }


    /**
     * This updates the start or end date chosen by choice and reloads page 1 of that range. The
     * month label is padded below 10: month index 2 shows "yyyy.03".
     */
    @Override
    public void onSelectDate(int year, int monthOfYear, int dayOfMonth, long time, int position) {

        // Kept as an unpadded "y-m-d" string. It is not sent with any request in this fragment.
        mTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        String days;
        if (monthOfYear + 1 < 10) {
            if (dayOfMonth < 10) {
                days = new StringBuffer().append(year).append(".").append("0").append((monthOfYear + 1)).append("").toString();

            } else {
                days = new StringBuffer().append(year).append(".").append("0").append((monthOfYear + 1)).append("").toString();
            }
        } else if (dayOfMonth < 10) {
            days = new StringBuffer().append(year).append(".").append((monthOfYear + 1)).append("").toString();
        } else {
            days = new StringBuffer().append(year).append(".").append((monthOfYear + 1)).append("").toString();
        }

        // The end that choice selects is updated, with the same day padding as the labels at
        // start-up.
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
        // This dialog is dismissed by handler code 30 or -1, or at once by onRefresh when offline.
        mDialog.setMessage("正在获取列表数据");
        mDialog.show();
        //判断当前选择哪种类型为待处理还是已经处理
        RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
        type = rb2.getText().toString();
        // Reloads page 1 using the updated range fields.
        onRefresh();
    }


    /**
     * A field, not a local, because the scroll listener writes it on every scroll. The load-more
     * branch declares a local of the same name.
     */
    private int pastVisiblesItems;
    /**
     * Static, so requests that are still running hold it after the fragment is gone. onDestroyView
     * clears it, and MyHandler ignores replies that arrive without a view.
     */
    public static Handler mHandler;

    /**
     * Runs every reply on the handler's thread and dispatches on msg.what. Every case reads or
     * changes the fragment's shared list, page or loading flags.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the view is gone (the request still holds this handler)
            // is dropped.
            if (getActivity() == null || getView() == null) {
                return;
            }
            switch (msg.what) {
                case -1://后台执行发生异常
                    // Only a failed load-more is rolled back. For example, page 3 goes back to 2
                    // and loading is cleared, so the next scroll retries the same page. A failed
                    // refresh leaves page at 1.
                    if (loadingMore && page > 1) {
                        loadingMore = false;
                        page -= 1;
                        loading = false;
                    }
                    mParentSRL.setRefreshing(false);
                    mDialog.dismiss();
                    // The toast says to enable the network when there is no connection. Otherwise
                    // it shows the server message if one came back, else a generic retry text.
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        Toast.makeText(getActivity(), "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                    } else if (msg.obj != null) {
                        Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "链接访问异常，请重试!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SET_IMAGE:
                    //设置布局 获取图片
                    List list = (List) msg.obj;
                    // msg.obj is a list of maps. Each map supplies an ImageView, a Bundle holding
                    // a bitmap under "bitmap", and the LinearLayout to put the view in.
                    for (int i = 0; i < list.size(); i++) {
                        final Map map = (Map) list.get(i);
                        final ImageView eventImageView = (ImageView) map.get("eventImageView");
                        Bundle bundler = (Bundle) map.get("bundle");
                        Bitmap reBitmap = bundler.getParcelable("bitmap"); // 获得图片
                        // The thumbnail is scaled to 80x80 with filtering. The tag still keeps the
                        // full bitmap for the detail screen.
                        Bitmap mBitmap = Bitmap.createScaledBitmap(reBitmap, 80, 80, true);
                        eventImageView.setImageBitmap(mBitmap);
                        String s = (String) map.get("listImage");
                        LinearLayout imagesLinearLayout = (LinearLayout) map.get("imagesLinearLayout");
                        // Inserted at index 0, so the newest image in each reply appears first in
                        // its layout.
                        imagesLinearLayout.addView(eventImageView, 0);
                        Bundle tagBundle = new Bundle();
                        // The click listener below sends this Bundle as the extras of
                        // ImageDetailActivity, so the detail screen gets the unscaled bitmap.
                        tagBundle.putParcelable("bitmap", bundler.getParcelable("bitmap"));
                        eventImageView.setTag(tagBundle);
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
                // Applies a processed result to one row. The row is found either by the "position"
                // the reply carries or by matching "eventId". Nothing happens while the list is
                // empty.
                case 1:
                    mDialog.dismiss();
                    if (historyList != null && historyList.size() > 0) {
                        //处理指令
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        //获得处理状态
                        String type = jsonObject.getString("flowStatus");
                        //避免错误取值
                        int position = -1;
                        //判断是否直接带有位置信息
                        if (jsonObject.getInteger("position") != null) {
                            //获得要获得焦点的位置
                            position = jsonObject.getInteger("position");
                            //要新发送一条socket请求
                            JSONObject socketObject = new JSONObject();
                            // Only when an explicit position is given, a message with code 120 is
                            // written on the shared socket session. Any failure to write is
                            // ignored, so the row update below still goes ahead.
                            socketObject.put("code", 120);
                            try {
                                SocketService.session.write(socketObject.toJSONString());
                            } catch (Exception e) {
                            }
                        } else {
                            //获得eventId
                            String event = jsonObject.getString("eventId");
                            //遍历历史记录便利
                            for (int i = 0; i < historyList.size(); i++) {
                                // The loop does not stop at the first hit, so if several rows
                                // share an eventId, the last one is updated.
                                Map newHistoryMap = (Map) historyList.get(i);
                                String newEvent = (String) newHistoryMap.get("eventId");

                                if (event.equals(newEvent)) {
                                    position = i;
                                }
                            }
                        }
                        // No matching row leaves position at -1, so the reply is dropped before
                        // any list access.
                        if (position < 0) {
                            break;
                        }
                        //获得当前数组的map数组
                        Map historyMap = (Map) historyList.get(position);
                        //判断传递进来的数据是否有处理结果
                        if (jsonObject.getString("result") != null) {
                            // The result, plan and operatorName keys are replaced only when the
                            // reply carries them. flowStatus is always replaced.
                            String result = jsonObject.getString("result");
                            historyMap.remove("result");
                            historyMap.put("result", result);
                        }
                        //判断传递进来的数据是否有布控方案
                        if (jsonObject.getString("plan") != null) {
                            historyMap.remove("plan");
                            historyMap.put("plan", jsonObject.getString("plan"));
                            historyMap.remove("operatorName");
                            historyMap.put("operatorName", jsonObject.getString("operatorName"));
                        }

                        //重置最新处理过的数据
                        historyMap.remove("flowStatus");
                        // type here is the reply's flowStatus read at the top of this case.
                        historyMap.put("flowStatus", type);
                        //更新当前数组的数据
                        historyList.remove(position);
                        historyList.add(position, historyMap);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                        //确认是否有图片路径，有就上传
                        if (jsonObject.get("isSocket") == null) {
                            // When the reply has no "isSocket" key and the row holds a result
                            // image name, the image is uploaded with the row's position and
                            // eventId, and the dialog stays up during the upload.
                            if (historyMap.get("resultImgName") != null) {
                                //防止挂掉
                                if (getActivity() != null) {
                                    if (!getActivity().isFinishing()) {
                                        mDialog.setMessage("文字上传完毕，正在上传图片,请勿关闭");
                                        mDialog.show();
                                    }
                                }
                                //上传处理结果图片
                                NetworkUtils.updateEvenResultPic(position, historyMap.get("resultImgName").toString(), historyMap.get("resultPic").toString(), historyMap.get("eventId").toString(), url, mHandler, mToken);

                            }
                        }
                    }
                    break;
                case 8:
                    //模拟进行下拉刷新的操作
                    onRefresh();
                    break;
                // Marks one row as read and moves it after unread rows. msg.obj holds the row
                // index as text, and the row must be a JSONObject, otherwise the
                // ClassCastException is swallowed and nothing changes.
                case 25:
                    try {
                        int posi = Integer.valueOf(msg.obj.toString());
                        //获得相应位置的json对象
                        JSONObject jsonObject = (JSONObject) historyList.get(posi);
                        //重置
                        jsonObject.remove("readStatus");
                        jsonObject.put("readStatus", 1);
                        //更新数组
                        historyList.remove(posi);
                        historyList.add(posi, jsonObject);
                        // sortList reorders the list in place and returns it, so historyList stays
                        // the same object the adapter holds.
                        historyList = sortList(historyList);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    } catch (ClassCastException e) {

                    }
                    break;
                // The reply to a page-1 request. It ends the refresh spinner and the dialog, then
                // replaces the list.
                case 30:
                    mDialog.dismiss();

                    mParentSRL.setRefreshing(false);
                    // Clearing the old list empties the adapter's copy too, since it is the same
                    // object. A null reply therefore shows the empty view.
                    if (historyList.size() > 0) {
                        historyList.clear();
                    }
                    if (msg.obj == null) {
                        mMyAdapter.notifyDataSetChanged();
                    } else {
                        // From here on historyList is the reply's list. A page with fewer than
                        // pageSize rows, for example 7 of 10, sets loading so scrolling stops
                        // asking for more.
                        historyList = (List) msg.obj;
                        if (historyList.size() < pageSize) {
                            loading = true;
                        } else {
                            loading = false;
                        }
                        // The adapter normally exists, so it is pointed at the new list before the
                        // refresh. Otherwise a new adapter is created on the new list.
                        if (mMyAdapter != null) {
                            mMyAdapter.setListData(historyList);
                            mMyAdapter.notifyDataSetChanged();


                        } else {
                            mMyAdapter = new MyAdapter(historyList, getActivity());
                            historyRecycerView.setAdapter(mMyAdapter);
                        }
                    }
                    break;
                // The reply to a load-more request. Its rows are appended to the current list.
                case 31:
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    loadingMore = false;
                    if (jsonArray != null && jsonArray.size() > 0) {
                        historyList.addAll(jsonArray);
                    }
                    // Only a full page clears loading and lets another page be requested. A short,
                    // empty or null reply leaves loading set, which stops paging until the next
                    // refresh.
                    if(jsonArray!=null) {
                        if (jsonArray.size() == pageSize) {
                            loading = false;
                            Toast.makeText(getActivity(), "数据已加载更多", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(),"已没有更多的数据",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getActivity(),"已没有更多的数据",Toast.LENGTH_SHORT).show();
                    }
                    // This is the same list object, so the call keeps the adapter's reference and
                    // the fragment's in step.
                    mMyAdapter.setListData(historyList);
                    mMyAdapter.notifyDataSetChanged();
                    break;
                // Stored as text. The detail screen receives it when a row is opened.
                case 33:
                    configList = msg.obj + "";
                    break;
                case 41:
                    // 操作的广播
                    onRefresh();
                    break;
            }
        }
    }

    //历史记录的冒泡排序法
    public static List sortList(List sortList) {

        // An ascending bubble sort by "readStatus", done in place on the given list. Rows swap
        // only when the left value is strictly greater, so equal rows keep their order.
        for (int i = 0; i < sortList.size(); i++) {
            for (int j = 0; j < sortList.size() - 1 - i; j++) {
                JSONObject oneJsonObject = (JSONObject) sortList.get(j);
                JSONObject twoJsonObject = (JSONObject) sortList.get(j + 1);
                // Readstatus values [1, 0, 0] end as [0, 0, 1]. Each row must be a JSONObject
                // carrying a readStatus value.
                if (oneJsonObject.getInteger("readStatus") > twoJsonObject.getInteger("readStatus")) {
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
     * 释放静态Handler引用
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static handler is dropped with the view. Replies still pending then have no handler
        // to reach this fragment.
        mHandler = null;
    }


    /**
     * Binds each record map to an item row. getItemCount uses its own list, while onBindViewHolder
     * reads the fragment's historyList, so both must stay the same object.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        //历史记录的集合
        private List mHistoryList;
        /**
         * The context is kept only to build the inflater in the constructor.
         */
        private Context mContext;
        private LayoutInflater inflater;
        private OnItemClickListener mOnItemClickListener;

        /**
         * Looks up the row's views once per inflated item, so binding does not search the layout
         * again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView zhuangtai;
            private LinearLayout ll_type;
            private TextView tv_type;
            private TextView sendDate;
            private TextView operaterUserName;
            private TextView warnType;
            private TextView sendUserName;
            private TextView phone;
            private ImageView iv_new;
            private TextView warningDes;
            private TextView reply;
            private TextView tv_event_img;
            private RecyclerView rv_callning_image;
            private LinearLayout replylayout;


            public ViewHolder(View itemView) {
                super(itemView);
                zhuangtai = itemView.findViewById(R.id.zhuangtai);
                ll_type = itemView.findViewById(R.id.ll_type);
                tv_type = itemView.findViewById(R.id.tv_type);
                sendDate = itemView.findViewById(R.id.sendDate);
                operaterUserName = itemView.findViewById(R.id.operaterUserName);
                warnType = itemView.findViewById(R.id.warnType);
                sendUserName = itemView.findViewById(R.id.sendUserName);
                phone = itemView.findViewById(R.id.phone);
                iv_new = itemView.findViewById(R.id.iv_new);
                warningDes = itemView.findViewById(R.id.warningDes);
                reply = itemView.findViewById(R.id.reply);
                tv_event_img = itemView.findViewById(R.id.tv_event_img);
                rv_callning_image = itemView.findViewById(R.id.rv_callning_image);
                replylayout = itemView.findViewById(R.id.replylayout);
                // Each click reports the holder's adapter position to the fragment's listener,
                // which opens the detail screen for that index.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.setOnItemClickListener(v, getPosition());
                    }
                });

            }
        }

        /**
         * Stores the caller's list by reference. Setting the click listener is left to
         * setOnItemClickListener.
         */
        public MyAdapter(List historyList, Context context) {
            mHistoryList = historyList;
            mContext = context;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated from item_humanlnter_history without attaching it to the
            // parent.
            View view = inflater.inflate(R.layout.item_humanlnter_history, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ViewHolder mHolder = holder;
            // Each row is expected to be a Map. JSONObject rows from the server satisfy this.
            Map historyMap = (Map) historyList.get(position);

            //分组名称
            if (historyMap.get("groupName") != null && !(historyMap.get("groupName") + "").equals("")) {
                // An absent or empty groupName shows "无".
                mHolder.sendUserName.setText(historyMap.get("groupName") + "");
            } else {
                mHolder.sendUserName.setText("无");
            }
            //所属布控名称
            String type = historyMap.get("configNames") == null ? "" : historyMap.get("configNames") + "";
            // configNames is shown as text, or "无" when it is absent or empty.
            if (type.equals("")) {
                mHolder.warnType.setText("无");
            } else {
                mHolder.warnType.setText(type);
            }
            //处理状态
            if (historyMap.get("disStatus") != null) {
                // disStatus is parsed from its string form. Only 1 selects the ganraodcl
                // background, and any other number selects ganraojxz. When the key is absent, the
                // background is not set here.
                if (Integer.valueOf(historyMap.get("disStatus") + "") == 1) {
                    mHolder.zhuangtai.setBackground(getResources().getDrawable(R.drawable.ganraodcl));
                } else {
                    mHolder.zhuangtai.setBackground(getResources().getDrawable(R.drawable.ganraojxz));
                }
            }
            //抓拍时间
            String warningDes = historyMap.get("snapTime") == null ? "" : historyMap.get("snapTime") + "";
            // snapTime is shown as text, or empty when absent.
            mHolder.warningDes.setText(warningDes);
        }

        @Override
        public int getItemCount() {
            // Reports the size of the list last set through the constructor or setListData.
            return mHistoryList.size();
        }

        public void setListData(List historyList) {
            // Only swaps the reference. Callers follow it with notifyDataSetChanged to redraw the
            // rows.
            mHistoryList = historyList;
        }

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {

            this.mOnItemClickListener = mOnItemClickListener;
        }

    }

    /**
     * Callback from a row click, carrying the clicked view and its adapter position.
     */
    interface OnItemClickListener {
        void setOnItemClickListener(View itemView, int pos);
    }


}
