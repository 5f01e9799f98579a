/*
 * Lists inspection tasks for the signed-in user between a start and an end date, filtered by a
 * two-option radio group, with pull-to-refresh and automatic paging when the list is scrolled to
 * the end. Every request goes through NetworkUtils with the static mHandler as its reply target,
 * so results arrive later as Messages rather than return values. MyHandler's cases then replace
 * the list, append a page, mark a row read, patch a row or attach images, all working on the
 * shared historyList, page, loading and loadingMore fields. initFindView must have run before any
 * message is handled, because every case touches views it creates.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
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
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.activity.NewForensicsDetailSaveActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.dialog.SelectDateDialog;
import com.britelin.spt.mobile.service.SocketService;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for three callbacks: clicks on the start and end date rows, the
 * swipe-to-refresh gesture, and the date returned from SelectDateDialog.
 */
public class TemporaryAssignmentFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SelectDateDialog.OnSelectDateListener {
    private SwipeRefreshLayout mParentSRL;
    private MyAdapter mMyAdapter;
    /**
     * Shared through a static field so requests started here can post back to it. initFindView
     * replaces it each time the view is built, and onDestroyView sets it to null.
     */
    public static Handler mHandler;
    private ProgressDialog mDialog;
    private RadioGroup radioGroup;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    /**
     * Code 0 is the msg.what for attaching images. The other codes MyHandler handles are written
     * as literals in its switch.
     */
    private final int SET_IMAGE = 0;
    private String user_id;
    private String mToken;
    private Calendar ca = Calendar.getInstance();
    /**
     * Months in these fields are 1-based, so they can be joined straight into the query strings.
     * By default the range runs from the first of the current month to today.
     */
    int mStartYear = ca.get(Calendar.YEAR);//获取年
    int mStartMonth = ca.get(Calendar.MONTH) + 1;//获取月份，0表示1月份
    int mStartDay = 1;//每月第一天

    int mEndYear = ca.get(Calendar.YEAR);//获取年
    int mEndMonth = ca.get(Calendar.MONTH) + 1;//获取月份，0表示1月份
    int mEndDay = ca.get(Calendar.DAY_OF_MONTH);//获取当前天数

    /**
     * Records which date row opened the picker: 1 for start, 2 for end. Any other value makes a
     * picked date change nothing but still triggers a reload.
     */
    int choice = 0;
    /**
     * Holds one map-like row per task, read as Map in most places and as JSONObject by sortList
     * and case 25. Cases 30 and 25 reassign it, so each update also passes it to the adapter
     * through setListData.
     */
    private List historyList = new ArrayList();
    private LinearLayoutManager manager;
    private String url = "";
    private String type = "";
    /**
     * page is 1-based. pageSize is both the request size and the test for a full page: a reply
     * shorter than 10 rows is treated as the last page.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * loading blocks further scroll-triggered loads while it is true. loadingMore marks a
     * load-more request in flight, so the failure case knows to roll page back.
     */
    private boolean loading = false;
    private boolean loadingMore = false;
    private int pastVisiblesItems;
    private LinearLayout ll_no_data;
    private String User = "";
    private TextView mStartDayTV;
    private LinearLayout mTimeRL;
    private RelativeLayout mStartTimeRL, mEndTimeRL;
    private TextView mEndTimeTV, mStartTimeTV, mEndDayTV;
    private EmptyRecyclerView historyRecycerView;
    private String mTime;

    /**
     * Applies a chosen date and reloads in the same way as onSelectDate. The label keeps only year
     * and zero-padded month: monthOfYear 2 gives ".03" after the year. The day goes to the
     * separate day TextView.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String days = "";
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
            //点击开始时间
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
                //点击结束时间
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
            mDialog.setMessage("正在获取列表数据");
            mDialog.show();
            // The checked button is looked up through the activity's view tree. A label of 否 sends
            // type flag "1" and any other label sends "2". The radio listeners and loadMoreDate
            // use the same mapping.
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page = 1;
            if (type.equals("否")) {
                NetworkUtils.getPatrolInspectTask(getResources().getString(R.string.control_pictures), page, pageSize,
                        "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getPatrolInspectTask(getResources().getString(R.string.control_pictures), page, pageSize,
                        "2", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_history, container, false);
        initFindView(view);
        return view;
    }

    private void initFindView(View view) {
        // The host URL, user id and token are read once here and reused by every request this
        // fragment sends. Missing preferences yield empty strings.
        url = DefineDBTools.getUrl(getContext(), "host");
        mHandler = new MyHandler();
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", "");
        mToken = sharedPreferences.getString("token", "");
        radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        radioButton1 = (RadioButton) view.findViewById(R.id.radioButton_true);
        radioButton2 = (RadioButton) view.findViewById(R.id.radioButton_false);
        // Fires for both checking and unchecking, so the isChecked test ensures only the newly
        // selected button reloads. This button always requests flag "2" from page 1, unless the
        // stored login status is offline.
        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences sharedPreferences2 = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    String type = sharedPreferences2.getString("login_status", "");
                    if (type.equals("离线")) {
                        Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                    } else {
                        page = 1;
                        NetworkUtils.getPatrolInspectTask(getResources().getString(R.string.control_pictures), page, pageSize,
                                "2", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
                    }
                }
            }
        });
        // This is the counterpart of the listener above and requests flag "1". Because the date
        // fields are reused, switching the filter keeps the currently chosen range.
        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences sharedPreferences1 = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    String type = sharedPreferences1.getString("login_status", "");
                    if (type.equals("离线")) {
                        Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                    } else {
                        page = 1;
                        NetworkUtils.getPatrolInspectTask(getResources().getString(R.string.control_pictures), page, pageSize,
                                "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
                    }
                }
            }
        });
        //获取历史工单控件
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
        //事件监听
        mStartTimeRL.setOnClickListener(this);
        mEndTimeRL.setOnClickListener(this);
        // EmptyRecyclerView shows ll_no_data in place of the list whenever the adapter has no
        // rows.
        historyRecycerView.setEmptyView(ll_no_data);
        manager = new LinearLayoutManager(getActivity());
        historyRecycerView.setLayoutManager(manager);
        historyRecycerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        //滑动到底部自动加载
        historyRecycerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only while the first row is visible, so a downward
                // swipe in the middle of the list scrolls rather than starting a refresh.
                pastVisiblesItems = manager.findFirstVisibleItemPosition();
                if (pastVisiblesItems == 0) {
                    mParentSRL.setEnabled(true);
                } else {
                    mParentSRL.setEnabled(false);
                }
                // Only downward scrolls can trigger paging. The test is true once the last item is
                // on screen. With 10 items, first visible index 6 and 4 children, 6 + 4 >= 10
                // loads the next page. loading is set first so the repeated onScrolled calls do
                // not send duplicate requests. It is cleared when case 31 receives a full page,
                // case 30 receives a full first page, or a load-more fails or is refused offline.
                if (dy > 0) {
                    int visibleItemCount = manager.getChildCount();
                    int totalItemCount = manager.getItemCount();
                    int pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (!loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = true;
                            loadMoreDate();
                        }
                    }
                }
            }
        });
        // Builds the default labels from today's date in zero-padded form. A month of 03 with day
        // 09 shows start "01", end day "09" and ".03" month labels on both sides.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = new Date();
        String t1 = sdf.format(d1);
        String year = t1.split("-")[0];
        String month = t1.split("-")[1];
        //设置默认时间
        String day = t1.split("-")[2];
        mStartDayTV.setText("01");
        mStartTimeTV.setText(year + "." + month);
        mEndDayTV.setText(day);
        mEndTimeTV.setText(year + "." + month);
        mMyAdapter = new MyAdapter(historyList, getActivity());
        historyRecycerView.setAdapter(mMyAdapter);
        // Opens the detail screen with fixed extras type "0", list "[]" and zt "1". The row is
        // passed as its toString text under "json". Any exception, such as a stale position, is
        // swallowed so the click does nothing.
        mMyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                try {
                    Map map = (Map) historyList.get(position);
                    Intent intent = new Intent(getActivity(), NewForensicsDetailSaveActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("type", "0");
                    bundle.putSerializable("list", "[]");
                    bundle.putSerializable("zt", "1");
                    intent.putExtras(bundle);
                    intent.putExtra("json", "" + historyList.get(position));
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
        // The first load asks for flag "1" and the range from the first of this month to today.
        // This uses zero-padded strings, while later requests join the unpadded int fields (for
        // example "-3-5").
        NetworkUtils.getPatrolInspectTask(getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id, year + "-" + month + "-01", t1, url, mHandler, mToken);
        // historyList now refers to a new empty list, while the adapter keeps the list passed to
        // its constructor until a handler case calls setListData.
        historyList = new ArrayList();
    }

    /**
     * Scoll加载更多数据
     */
    public void loadMoreDate() {
        // Refuses to page while the stored login status is 离线. In that case loading is cleared so
        // a later scroll can try again.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String loginStatus = sharedPreferences.getString("login_status", "");
        if (loginStatus.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            loading = false;
        } else {
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            // The page number is advanced before the request. Case -1 rolls it back and clears
            // loading, so a failed request is retried on the next scroll.
            page += 1;
            loadingMore = true;
            if (type.equals("否")) {
                NetworkUtils.getPatrolInspectTask(getResources().getString(R.string.control_pictures), page, pageSize,
                        "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getPatrolInspectTask(getResources().getString(R.string.control_pictures), page, pageSize,
                        "2", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        }
    }

    /**
     * 下拉刷新界面
     */
    @Override
    public void onRefresh() {
        // The spinner is started here so that it also shows when the refresh is triggered by
        // handler codes 8 or 41 rather than a swipe. Page resets to 1, and case 30 later decides
        // from the reply size whether paging stays on.
        mParentSRL.setRefreshing(true);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String loginStatus = sharedPreferences.getString("login_status", "");
        if (loginStatus.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            mParentSRL.setRefreshing(false);
        } else {
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page = 1;
            if (type.equals("否")) {
                NetworkUtils.getPatrolInspectTask(getResources().getString(R.string.control_pictures), page, pageSize,
                        "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getPatrolInspectTask(getResources().getString(R.string.control_pictures), page, pageSize,
                        "2", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_start_time:
                // The picker result is delivered to onSelectDate without saying which row opened
                // it, so choice is set before the dialog is shown.
                choice = 1;
                showSelectDateDialog();
                break;
            case R.id.rl_end_time:
                choice = 2;
                showSelectDateDialog();
                break;
        }
    }

    /**
     * 展示时间选择对话框
     */
    private void showSelectDateDialog() {
        Calendar c = Calendar.getInstance();
        // The dialog always opens at today's date, not at the currently selected start or end
        // date.
        new SelectDateDialog(getActivity(), "", mToken, this, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 24, 1).show();
    }

    @Override
    public void onSelectDate(int year, int monthOfYear, int dayOfMonth, long time, int position) {
        // mTime stores the picked date unpadded, with the month converted to 1-based.
        mTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        String days = "";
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
        //点击开始时间
        if (choice == 1) {
            mStartYear = year;
            mStartMonth = monthOfYear + 1;//获取月份，0表示1月份
            mStartDay = dayOfMonth;//获取当前天数

            if (dayOfMonth < 10) {
                mStartDayTV.setText(String.valueOf("0" + dayOfMonth));
            } else {
                mStartDayTV.setText(String.valueOf(dayOfMonth));
            }
            mStartTimeTV.setText(days);
        } else if (choice == 2) {
            //点击结束时间
            mEndYear = year;
            mEndMonth = monthOfYear + 1;//获取月份，0表示1月份
            mEndDay = dayOfMonth;//获取当前天数
            if (dayOfMonth < 10) {
                mEndDayTV.setText(String.valueOf("0" + dayOfMonth));
            } else {
                mEndDayTV.setText(String.valueOf(dayOfMonth));
            }
            mEndTimeTV.setText(days);
        }
        // A blocking progress message is shown until case 30 or case -1 dismisses it.
        mDialog.setMessage("正在获取列表数据");
        mDialog.show();
        RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
        type = rb2.getText().toString();
        page = 1;
        if (type.equals("否")) {
            NetworkUtils.getPatrolInspectTask(getResources().getString(R.string.control_pictures), page, pageSize,
                    "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        } else {
            NetworkUtils.getPatrolInspectTask(getResources().getString(R.string.control_pictures), page, pageSize, "2",
                    user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        }
    }

    /**
     * 冒泡排序法 按readStatus升序排列
     */
    public static List sortList(List sortList) {
        // Sorts in place by moving each swapped pair through remove and add at the same index, and
        // returns the same list. Because only strictly greater values swap, rows with equal
        // readStatus keep their order. For example, readStatus 1, 0, 1 becomes 0, 1, 1. Each
        // element must be a JSONObject with a numeric readStatus; a missing value fails when it is
        // unboxed.
        for (int i = 0; i < sortList.size(); i++) {
            for (int j = 0; j < sortList.size() - 1 - i; j++) {
                JSONObject oneJsonObject = (JSONObject) sortList.get(j);
                JSONObject twoJsonObject = (JSONObject) sortList.get(j + 1);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static reference so nothing uses a handler tied to a destroyed view. The next
        // initFindView creates a new one.
        mHandler = null;
    }

    /**
     * Runs on the thread whose Looper it was created on, which is the UI thread because it is
     * created from onCreateView. The cases may therefore update views directly.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case -1:
                    // The rollback applies only to a failed load-more past page 1. For example, a
                    // failed request for page 3 sets page back to 2 and clears loading, so the
                    // next scroll asks for page 3 again.
                    if (loadingMore && page > 1) {
                        loadingMore = false;
                        page -= 1;
                        loading = false;
                    }
                    mParentSRL.setRefreshing(false);
                    mDialog.dismiss();
                    // The spinners are stopped before this check so they do not keep running once
                    // the fragment is detached. Toasts need an activity, so the handler stops here
                    // when there is none.
                    if (getActivity() == null) {
                        break;
                    }
                    if (NetworkUtils.isNetworkConnected(getActivity())) {
                        if (msg.obj != null) {
                            Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "链接访问异常，请重试!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                    }
                    break;
                case SET_IMAGE:
                    // Each map carries the target ImageView, a Bundle holding "bitmap", and the
                    // parent layout. An 80x80 copy is displayed, while the full bitmap travels in
                    // the view's tag to the detail screen. Each view is inserted at index 0, so
                    // the last map in the list ends up first.
                    List list = (List) msg.obj;
                    for (int i = 0; i < list.size(); i++) {
                        Map map = (Map) list.get(i);
                        final ImageView eventImageView = (ImageView) map.get("eventImageView");
                        Bundle bundler = (Bundle) map.get("bundle");
                        Bitmap bitmap = (Bitmap) bundler.getParcelable("bitmap");
                        Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
                        eventImageView.setImageBitmap(bitmap1);
                        final String s = (String) map.get("listImage");
                        LinearLayout imagesLinearLayout = (LinearLayout) map.get("imagesLinearLayout");
                        imagesLinearLayout.addView(eventImageView, 0);
                        Bundle b = new Bundle();
                        b.putParcelable("bitmap", bundler.getParcelable("bitmap"));
                        eventImageView.setTag(b);
                        //图片的点击事件监听
                        eventImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                                intent.putExtras((Bundle) eventImageView.getTag());
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                // Codes 8 and 41 both reload page 1 with the current filter and dates.
                case 8:
                    onRefresh();
                    break;
                case 25:
                    //标记为已读并重新排序
                    try {
                        // msg.obj carries the row index as text. The row's readStatus becomes 1
                        // and the list is re-sorted, so the row moves after the rows that remain
                        // at 0. Only ClassCastException is caught; a non-numeric or out-of-range
                        // index still throws.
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
                case 30:
                    //获取流程数据
                    mDialog.dismiss();
                    mParentSRL.setRefreshing(false);
                    // This clears the list object the adapter currently holds, so a null reply
                    // leaves an empty list and shows the no-data view.
                    if (historyList.size() > 0) {
                        historyList.clear();
                    }
                    if (msg.obj == null) {
                        mMyAdapter.notifyDataSetChanged();
                    } else {
                        historyList = (List) msg.obj;
                        // A short first page turns paging off: 7 rows, being fewer than 10, set
                        // loading to true, so scrolling never requests page 2 until the next
                        // refresh.
                        if (historyList.size() < pageSize) {
                            loading = true;
                        } else {
                            loading = false;
                        }
                        if (mMyAdapter != null) {
                            mMyAdapter.setListData(historyList);
                            mMyAdapter.notifyDataSetChanged();
                        } else {
                            mMyAdapter = new MyAdapter(historyList, getActivity());
                            historyRecycerView.setAdapter(mMyAdapter);
                        }
                    }
                    break;
                case 41:
                    //刷新列表
                    onRefresh();
                    break;
                case 31:
                    //上滑获取流程数据
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    // loadingMore is cleared before the activity check, so a reply that arrives
                    // after detaching still ends the in-flight state.
                    loadingMore = false;
                    if (getActivity() == null) {
                        break;
                    }
                    if (jsonArray != null && jsonArray.size() > 0) {
                        historyList.addAll(jsonArray);
                    }
                    // Only a page of exactly pageSize rows re-enables scrolling. A shorter, empty
                    // or null page leaves loading true and reports that there is no more data.
                    if (jsonArray != null && jsonArray.size() == pageSize) {
                        loading = false;
                        Toast.makeText(getActivity(), "数据已加载更多", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "已没有更多的数据", Toast.LENGTH_SHORT).show();
                    }
                    mMyAdapter.setListData(historyList);
                    mMyAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    // Patches one row from a reply object and does nothing if the list is empty.
                    // When the "position" key is absent, eventId must be present, because it is
                    // compared with equals.
                    mDialog.dismiss();
                    if (historyList != null && historyList.size() > 0) {
                        //根据返回的数据修改历史列表的数据，并重新加载
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        //找到需要修改的event
                        String event = "";
                        String str = jsonObject.getString("flowStatus");
                        int position = -1;
                        // A "position" key means the caller already knows the row. A socket
                        // message with code 120 is then sent, and any failure is ignored. Without
                        // the key, the row is matched by eventId, and the last match wins. If
                        // nothing matches, no row is updated.
                        if (jsonObject.getInteger("position") != null) {
                            position = jsonObject.getInteger("position");
                            //发送socket消息
                            JSONObject socketObject = new JSONObject();
                            socketObject.put("code", 120);
                            try {
                                SocketService.session.write(socketObject.toJSONString());
                            } catch (Exception e) {
                            }
                        } else {
                            event = jsonObject.getString("eventId");
                            //循环判断修改的数据的events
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
                        //根据position取出需要修改的数据listMap
                        Map historyMap = (Map) historyList.get(position);
                        //赋值result
                        if (jsonObject.getString("result") != null) {
                            // Replaces the row's result only when the reply carries one. Likewise,
                            // plan and operatorName are replaced together only when a plan is
                            // present.
                            String result = jsonObject.getString("result");
                            historyMap.remove("result");
                            historyMap.put("result", result);
                        }
                        //赋值plan
                        if (jsonObject.getString("plan") != null) {
                            historyMap.remove("plan");
                            historyMap.put("plan", jsonObject.getString("plan"));
                            historyMap.remove("operatorName");
                            historyMap.put("operatorName", jsonObject.getString("operatorName"));
                        }
                        //更新条目的flowStatus状态
                        historyMap.remove("flowStatus");
                        // flowStatus is always overwritten, even with null when the reply lacks
                        // it.
                        historyMap.put("flowStatus", str);
                        historyList.remove(position);
                        historyList.add(position, historyMap);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                        //非socket消息且有结果图片时上传图片
                        if (jsonObject.get("isSocket") == null) {
                            // An upload follows only for replies without an isSocket key whose row
                            // holds resultImgName. resultPic and eventId must then also be
                            // present, since both are converted with toString.
                            if (historyMap.get("resultImgName") != null) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    mDialog.setMessage("文字上传完毕，正在上传图片,请勿关闭");
                                    mDialog.show();
                                }
                                // The row position goes with the upload, so a later reply to
                                // mHandler can find the row again.
                                NetworkUtils.updateEvenResultPic(position, historyMap.get("resultImgName").toString(),
                                        historyMap.get("resultPic").toString(), historyMap.get("eventId").toString(), url, mHandler, mToken);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * getItemCount reads the list set through the constructor or setListData, while
     * onBindViewHolder reads the fragment's historyList directly. Each update therefore keeps the
     * two pointing at the same list.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private OnItemClickListener mOnItemClickListener;
        private Context mContext;

        private LayoutInflater inflater;

        private List mHistoryList;


        public MyAdapter(List historyList, Context context) {
            this.mHistoryList = historyList;
            this.mContext = context;

            inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_temporary_assignment_history, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ViewHolder mHolder = holder;
            // Fields are written only when present, so a recycled holder keeps the previous row's
            // date or status when those values are missing.
            Map historyMap = (Map) historyList.get(position);
            //创建时间
            if (historyMap.get("createDate") != null) {
                mHolder.sendDate.setText("" + historyMap.get("createDate"));
            }
            // A missing title or releaseUserName is concatenated with "" and shows as the text
            // "null".
            mHolder.title.setText("" + historyMap.get("title"));
            mHolder.warnType.setText("稽查任务");
            mHolder.sendUserName.setText("" + historyMap.get("releaseUserName"));

            //状态type
            if (historyMap.get("type") != null) {
                // type must be numeric, or Integer.valueOf throws. Only 1 to 5 set the label. A
                // missing or other value leaves a recycled holder showing its previous row's
                // state. layout1 is hidden for 5 and shown for 1 to 4.
                int warnStatus = Integer.valueOf("" + historyMap.get("type"));
                if (warnStatus == 5) {
                    mHolder.tv_type.setText("完结");
                    mHolder.tv_type.setTextColor(getResources().getColor(R.color.text_color_grey));
                    mHolder.replylayout.setVisibility(View.GONE);
                    mHolder.layout1.setVisibility(View.GONE);
                } else if (warnStatus == 3 || warnStatus == 4) {
                    //审核中
                    mHolder.tv_type.setText("审核中");
                    mHolder.tv_type.setTextColor(getResources().getColor(R.color.fresh_green));
                    mHolder.replylayout.setVisibility(View.GONE);
                    mHolder.layout1.setVisibility(View.VISIBLE);
                    mHolder.currDealUser.setText("" + historyMap.get("receiveUserName"));
                } else if (warnStatus == 2) {
                    mHolder.tv_type.setText("进行中");
                    mHolder.tv_type.setTextColor(getResources().getColor(R.color.fresh_green));
                    mHolder.replylayout.setVisibility(View.GONE);
                    mHolder.layout1.setVisibility(View.VISIBLE);
                    mHolder.currDealUser.setText("" + historyMap.get("receiveUserName"));
                } else if (warnStatus == 1) {
                    mHolder.tv_type.setText("待分配");
                    mHolder.tv_type.setTextColor(getResources().getColor(R.color.fresh_green));
                    mHolder.replylayout.setVisibility(View.GONE);
                    mHolder.layout1.setVisibility(View.VISIBLE);
                    mHolder.currDealUser.setText("" + historyMap.get("receiveUserName"));
                }
            }

        }

        @Override
        public int getItemCount() {
            // This count must not exceed the size of historyList, because binding indexes that
            // list by the same position.
            return mHistoryList.size();
        }

        /**
         * Only swaps the reference. The caller must call notifyDataSetChanged afterwards, as every
         * caller here does.
         */
        public void setListData(List historyList) {
            this.mHistoryList = historyList;
        }

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private LinearLayout ll_type;
            private TextView tv_type;
            private TextView stationLeaderName;
            private TextView sendDate;
            private TextView operaterUserName;
            private TextView warnType;
            private TextView sendUserName;
            private TextView phone;
            private TextView currDealUser;
            private ImageView iv_new;
            private TextView warningDes;
            private TextView reply;
            private TextView tv_event_img;
            private RecyclerView rv_callning_image;
            private LinearLayout layout1;
            private LinearLayout replylayout;

            public ViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
                ll_type = (LinearLayout) itemView.findViewById(R.id.ll_type);
                tv_type = (TextView) itemView.findViewById(R.id.tv_type);
                stationLeaderName = (TextView) itemView.findViewById(R.id.stationLeaderName);
                sendDate = (TextView) itemView.findViewById(R.id.sendDate);
                operaterUserName = (TextView) itemView.findViewById(R.id.operaterUserName);
                warnType = (TextView) itemView.findViewById(R.id.warnType);
                sendUserName = (TextView) itemView.findViewById(R.id.sendUserName);
                phone = (TextView) itemView.findViewById(R.id.phone);
                currDealUser = (TextView) itemView.findViewById(R.id.currDealUser);
                iv_new = (ImageView) itemView.findViewById(R.id.iv_new);
                warningDes = (TextView) itemView.findViewById(R.id.warningDes);
                reply = (TextView) itemView.findViewById(R.id.reply);
                tv_event_img = (TextView) itemView.findViewById(R.id.tv_event_img);
                rv_callning_image = (RecyclerView) itemView.findViewById(R.id.rv_callning_image);
                layout1 = (LinearLayout) itemView.findViewById(R.id.layout1);
                replylayout = (LinearLayout) itemView.findViewById(R.id.replylayout);
                // Clicks are forwarded with the holder's current position. A listener must be set
                // first, as initFindView does right after creating the adapter.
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
     * 修改后的listView条目点击事件监听（要求返回position）
     */
    interface OnItemClickListener {
        /**
         * Receives the clicked row view and its adapter position. The position is used to index
         * historyList.
         */
        void setOnItemClickListener(View view, int position);
    }
}
