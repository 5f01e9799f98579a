/*
 * Shows a paged, date-filtered list of call warning records and keeps it current from replies
 * posted to a static Handler. Radio-button changes, picked dates, pull-to-refresh and scrolling to
 * the end each build a request from the current start and end dates and the checked button, and
 * pass it to NetworkUtils. Replies come back as Message codes: 30 replaces historyList with a
 * first page, 31 appends a later page and -1 reports a failure. Other codes mark a row read,
 * attach thumbnails, apply a result update or trigger a refresh. The page, loading and loadingMore
 * fields keep paging in order, and an offline login status in the user_info preferences blocks
 * most requests.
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
import com.britelin.spt.mobile.activity.CallWarningDetailActivity;
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.adapter.ImageAdapter;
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

public class CallWarningHistoryFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SelectDateDialog.OnSelectDateListener {

    private RadioGroup radioGroup;
    private RadioButton radioButton1, radioButton2;
    /**
     * Message code that the handler treats as a batch of thumbnails to attach to item views.
     */
    private final int SET_IMAGE = 0;
    /**
     * Reply target handed to every NetworkUtils call. Each initFindView replaces it with a new
     * MyHandler and onDestroyView sets it to null. Because it is static, the most recently created
     * view owns it.
     */
    public static Handler mHandler;
    private MyAdapter mMyAdapter;
    private EmptyRecyclerView historyRecycerView;
    private LinearLayout ll_no_data;
    private LinearLayout mTimeRL;
    private TextView mStartDayTV, mStartTimeTV, mEndDayTV, mEndTimeTV;
    private RelativeLayout mStartTimeRL, mEndTimeRL;
    /**
     * Calendar snapshot taken when the fragment is constructed. The default start and end dates
     * are read from it once.
     */
    private Calendar ca = Calendar.getInstance();
    private String mTime, user_id, mToken;
    private SwipeRefreshLayout mParentSRL;
    /**
     * Months are stored 1-based because Calendar.MONTH is zero-based, so March is 3. The range
     * starts by default on day 1 of the current month and ends today.
     */
    int mStartYear = ca.get(Calendar.YEAR);
    int mStartMonth = ca.get(Calendar.MONTH) + 1;
    int mStartDay = 1;

    int mEndYear = ca.get(Calendar.YEAR);
    int mEndMonth = ca.get(Calendar.MONTH) + 1;
    int mEndDay = ca.get(Calendar.DATE);
    int choice = 0;//判断是哪一个时间的选择,开始时间为1结束时间为2
    /**
     * Holds the raw rows, which are fastjson objects read both as JSONObject and as Map. Case 30
     * replaces this reference with the reply list, so the adapter has to be given the new list
     * each time.
     */
    private List historyList = new ArrayList();
    /**
     * url is the host read from DefineDBTools. type is the label of the checked radio button, read
     * again before each request.
     */
    private String url = "", type = "";
    private ProgressDialog mDialog;
    /**
     * page is 1-based and counts requests of pageSize rows. pastVisiblesItems is scratch space for
     * the scroll listener.
     */
    private int pastVisiblesItems, page = 1, pageSize = 5;
    /**
     * Guards scroll-triggered paging. It is set true before a page request and set false when a
     * full page of pageSize rows arrives (cases 30 and 31), a load-more fails (case -1) or an
     * offline load-more is refused. A short page leaves it true, so paging stops until a later
     * first-page load returns a full page again.
     */
    private boolean loading = false;
    /**
     * True from a load-more request until case 31 or -1 handles it. This lets case -1 roll back
     * the page number only for a failed load-more and not for a failed first-page load.
     */
    private boolean loadingMore = false;
    private String User = "";
    private LinearLayoutManager manager;
    /**
     * Mirrors onSelectDate for a DatePickerDialog callback. It stores the picked date as the start
     * or the end of the range, updates the labels, then reloads page 1 with the current filter.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String days;
            // days holds only the year and a zero-padded month. For example, year 2024 and
            // monthOfYear 2 give 2024.03. The day goes to its own TextView below, so both inner
            // branches build the same text.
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
            // choice was set by onClick before the picker opened. Any other value leaves the range
            // unchanged but still reloads.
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
            mDialog.setMessage("正在获取报警列表数据");
            mDialog.show();
            // Looks the checked button up in the activity's view tree. A label of 否 sends status
            // flag "0" and any other label sends "1".
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            // A new range restarts paging, so later load-more requests count up from 1 again.
            page = 1;
            if (type.equals("否")) {
                // Dates are sent unpadded. For example, a start of 2024, month 3, day 5 becomes
                // 2024-3-5.
                NetworkUtils.getCallWarningData(page, pageSize, "0", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getCallWarningData(page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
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
        // The handler and progress dialog are created before any request so that replies have a
        // target. user_id and token default to empty strings when the preferences lack them.
        url = DefineDBTools.getUrl(getContext(), "host");
        mHandler = new MyHandler();
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");

        radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        radioButton1 = (RadioButton) view.findViewById(R.id.radioButton_true);
        radioButton2 = (RadioButton) view.findViewById(R.id.radioButton_false);


        // 为radioButton绑定监听器
        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    boolean isOffline = getActivity().getSharedPreferences("user_info",
                            Context.MODE_PRIVATE).getString("login_status", "").equals("离线");
                    if (isOffline) {
                        Toast.makeText(getActivity(), "离线登录无法使用此功能!",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Switching the filter restarts at the first page, and the reply arrives
                        // as code 30 and replaces the list.
                        page = 1;
                        NetworkUtils.getCallWarningData(page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);

                    }


                }
            }
        });
        // Same pattern as the first button, but with flag "0".
        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    boolean isOffline = getActivity().getSharedPreferences("user_info",
                            Context.MODE_PRIVATE).getString("login_status", "").equals("离线");
                    if (isOffline) {
                        Toast.makeText(getActivity(), "离线登录无法使用此功能!",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        page = 1;
                        NetworkUtils.getCallWarningData(page, pageSize, "0", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);

                    }

                }
            }
        });
        historyRecycerView = view.findViewById(R.id.historyListView);
        ll_no_data = view.findViewById(R.id.ll_no_data);
        mTimeRL = view.findViewById(R.id.rl_time);
        mStartTimeRL = view.findViewById(R.id.rl_start_time);
        mEndTimeRL = view.findViewById(R.id.rl_end_time);
        mStartDayTV = view.findViewById(R.id.tv_start_day);
        mStartTimeTV = view.findViewById(R.id.tv_start_time);
        mEndDayTV = view.findViewById(R.id.tv_end_day);
        mEndTimeTV = view.findViewById(R.id.tv_end_time);
        mParentSRL = view.findViewById(R.id.srl_parent);
        mParentSRL.setColorSchemeResources(R.color.shallow_green2, R.color.shallow_green3);
        // A pull-to-refresh calls onRefresh on this fragment.
        mParentSRL.setOnRefreshListener(this);

        mStartTimeRL.setOnClickListener(this);
        mEndTimeRL.setOnClickListener(this);
        historyRecycerView.setEmptyView(ll_no_data);

        manager = new LinearLayoutManager(getActivity());
        historyRecycerView.setLayoutManager(manager);//这里用线性显示 类似于listview
        historyRecycerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Drives two things from scrolling: whether pull-to-refresh is allowed, and when the next
        // page is requested.
        historyRecycerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                pastVisiblesItems = manager.findFirstVisibleItemPosition();
                // Pull-to-refresh is enabled only while the first row is at the top, so a downward
                // drag elsewhere in the list scrolls it and does not start a refresh.
                if (pastVisiblesItems == 0) {
                    mParentSRL.setEnabled(true);
                } else {
                    mParentSRL.setEnabled(false);
                }
                // Only downward scrolls can page. For example, with 5 rows loaded, 4 on screen and
                // the first visible at position 1, 4 + 1 >= 5 requests the next page. Setting
                // loading first blocks repeat requests from further scroll events.
                if (dy > 0) {
                    int visibleItemCount = manager.getChildCount();//屏幕显示中的条目数
                    int totalItemCount = manager.getItemCount();//当前recyclerview 条目数
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    //如果 正在加载标记为false(未加载) 并且 可见条目数加第一个可见条目的position不小于总条目数
                    if (!loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = true;
                        loadMoreDate();
                    }
                }

            }
        });


        // The initial labels come from today's formatted date. For 2024-03-15, the start shows 01
        // and 2024.03 and the end shows 15 and 2024.03.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = new Date();
        String t1 = formatter.format(d1);
        String year = t1.split("-")[0];
        String month = t1.split("-")[1];
        String day = t1.split("-")[2];
        mStartDayTV.setText("01");
        mStartTimeTV.setText(year + "." + month);
        mEndDayTV.setText(day);
        mEndTimeTV.setText(year + "." + month);

        // The adapter starts with the same list object as historyList. Case 30 later replaces it
        // through setListData.
        mMyAdapter = new MyAdapter(historyList, getActivity());
        historyRecycerView.setAdapter(mMyAdapter);
        // Opens the detail screen with the row's JSON text as the "json" extra. position indexes
        // historyList.
        mMyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                Intent intent = new Intent(getActivity(), CallWarningDetailActivity.class);
                intent.putExtra("json", historyList.get(position).toString());
                startActivity(intent);

            }
        });
        // The first load uses the zero-padded strings, such as 2024-03-01 to 2024-03-15, and
        // always flag "0". When the login status is offline, no request is sent and the empty view
        // stays visible.
        boolean isOffline = getActivity().getSharedPreferences("user_info",
                Context.MODE_PRIVATE).getString("login_status", "").equals("离线");
        if (!isOffline) {
            NetworkUtils.getCallWarningData(page, pageSize, "0", user_id, year + "-" + month + "-" + "01", t1, url, mHandler, mToken);
        }

    }

    /**
     * Called only from the scroll listener after it set loading true. When offline, loading is
     * cleared again.
     */
    public void loadMoreDate() {
        boolean isOffline = getActivity().getSharedPreferences("user_info",
                Context.MODE_PRIVATE).getString("login_status", "").equals("离线");
        if (isOffline) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!",
                    Toast.LENGTH_SHORT).show();
            loading = false;
        } else {

            // Uses the same label-to-flag rule as the other request paths, so later pages keep the
            // filter that was active when page 1 loaded.
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            // page is increased before the request. If it fails, case -1 decreases it again so the
            // same page is retried on the next scroll.
            page++;
            loadingMore = true;
            if (type.equals("否")) {
                NetworkUtils.getCallWarningData(page, pageSize, "0", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getCallWarningData(page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }


        }


    }

    @Override
    public void onRefresh() {
        // Set explicitly because case 41 calls this method directly, without a user pull. Case 30
        // or case -1 clears the indicator.
        mParentSRL.setRefreshing(true);

        boolean isOffline = getActivity().getSharedPreferences("user_info",
                Context.MODE_PRIVATE).getString("login_status", "").equals("离线");
        if (isOffline) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!",
                    Toast.LENGTH_SHORT).show();
            mParentSRL.setRefreshing(false);
        } else {
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            // A refresh always reloads page 1, and its reply (code 30) replaces the list.
            page = 1;
            if (type.equals("否")) {
                NetworkUtils.getCallWarningData(page, pageSize, "0", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getCallWarningData(page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }


        }
    }

    @Override
    public void onClick(View view) {
        // choice has to be set before the dialog opens, because onSelectDate reads it to decide
        // which end of the range to change.
        switch (view.getId()) {

            case R.id.rl_start_time:
                choice = 1;

                showSelectDateDialog();
                break;
            case R.id.rl_end_time:
                choice = 2;

                showSelectDateDialog();
                break;
        }
    }


    private void showSelectDateDialog() {
        // The dialog always opens at today's date, not at the currently selected start or end.
        Calendar c = Calendar.getInstance();
        SelectDateDialog dialog = new SelectDateDialog(getActivity(), "", mToken, CallWarningHistoryFragment.this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 24, 1);
        dialog.show();
    }

    @Override
    public void onSelectDate(int year, int monthOfYear, int dayOfMonth, long time, int position) {
        // mTime keeps the picked date unpadded, so 2024, monthOfYear 2 and day 5 give 2024-3-5.
        mTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

        String days;
        // Same formatting as the DatePicker listener. days is year.MM, and the day is padded
        // separately below.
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
        // The progress dialog stays up until case 30, case -1 or case 1 dismisses it.
        mDialog.setMessage("正在获取报警列表数据");
        mDialog.show();
        RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
        type = rb2.getText().toString();
        page = 1;
        if (type.equals("否")) {
            NetworkUtils.getCallWarningData(page, pageSize, "0", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        } else {
            NetworkUtils.getCallWarningData(page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        }
    }

    /**
     * Bubble sort in place by readStatus, ascending, returning the same list. Rows swap only when
     * strictly greater, so equal rows keep their order. For example, [1, 0, 1] becomes [0, 1, 1].
     * Every row must be a JSONObject with a readStatus value.
     */
    public static List sortList(List sortList) {
        for (int i = 0; i < sortList.size(); i++) {
            for (int j = 0; j < sortList.size() - 1 - i; j++) {

                JSONObject oneJsonObject = (JSONObject) sortList.get(j);
                JSONObject twoJsonObject = (JSONObject) sortList.get(j + 1);
                // The swap is done with remove and add. Removing at j shifts j+1 down, so the
                // second object is reinserted at j, and the first object then replaces the old
                // entry at j+1.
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
     * Created in initFindView on the UI thread, so each reply runs there and can touch views
     * directly. As an inner class it holds a reference to this fragment.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundler;
            Bitmap bitmap;
            switch (msg.what) {
                case 25:
                    try {
                        // msg.obj carries the row position as text. The row gets readStatus 1 and
                        // the list is re-sorted, so the row moves behind any rows with readStatus
                        // 0.
                        int posi = Integer.valueOf(msg.obj.toString());
                        JSONObject jsonObject1 = (JSONObject) historyList.get(posi);
                        jsonObject1.remove("readStatus");
                        jsonObject1.put("readStatus", 1);
                        historyList.remove(posi);
                        historyList.add(posi, jsonObject1);
                        historyList = sortList(historyList);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    } catch (ClassCastException e) {
                    }
                    break;
                case SET_IMAGE:
                    // msg.obj is a list of maps, each carrying an ImageView, a Bundle holding the
                    // bitmap, and the LinearLayout to place the view in.
                    List list = (List) msg.obj;
                    for (int i = 0; i < list.size(); i++) {
                        Map map = (Map) list.get(i);
                        final ImageView eventImageView = (ImageView) map.get("eventImageView");
                        bundler = (Bundle) map.get("bundle");

                        // The view shows an 80 by 80 scaled copy. The full bitmap is kept in the
                        // view's tag and passed to ImageDetailActivity on click.
                        bitmap = Bitmap.createScaledBitmap(bundler.getParcelable("bitmap"), 80, 80, true);
                        eventImageView.setImageBitmap(bitmap);
                        String s = (String) map.get("listImage");
                        LinearLayout imagesLinearLayout = (LinearLayout) map.get("imagesLinearLayout");
                        // Inserting at index 0 puts each new thumbnail before the children already
                        // in the layout.
                        imagesLinearLayout.addView(eventImageView, 0);
                        Bundle b = new Bundle();

                        b.putParcelable("bitmap", bundler.getParcelable("bitmap"));
                        eventImageView.setTag(b);
                        eventImageView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                                intent.putExtras((Bundle) eventImageView.getTag());

                                startActivity(intent);

                            }
                        });


                    }
                    break;
                case -1:
                    // Rolls back only a failed load-more. For example, a failure on page 3 returns
                    // page to 2 and clears loading, so the next scroll asks for page 3 again.
                    if (loadingMore && page > 1) {
                        loadingMore = false;
                        page -= 1;
                        loading = false;
                    }
                    // The indicators are cleared before the detachment check so that they stop
                    // even when no toast can be shown.
                    mParentSRL.setRefreshing(false);
                    mDialog.dismiss();
                    if (getActivity() == null) {
                        break;
                    }
                    // The server's message is shown when one was given. Otherwise the toast tells
                    // the user either to retry or to turn on the network, depending on
                    // connectivity.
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
                case 30://刷新或者日期选择器选中日期的获取
                    // First-page reply from a refresh, a filter change or a picked date. It clears
                    // the old list object in place before the reference is replaced.
                    if (historyList.size() > 0) {
                        historyList.clear();
                    }
                    historyList = (List) msg.obj;
                    // A short page stops scroll paging. With pageSize 5, a reply of 3 rows sets
                    // loading true. A reply of exactly 5 leaves paging open even if no more rows
                    // exist.
                    if (historyList.size() < pageSize) {
                        loading = true;
                    } else {
                        loading = false;
                    }
                    // Kept as a fallback in case no adapter exists yet. Otherwise the new list is
                    // handed over and the whole view is redrawn.
                    if (mMyAdapter != null) {
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    } else {
                        mMyAdapter = new MyAdapter(historyList, getActivity());
                        historyRecycerView.setAdapter(mMyAdapter);
                    }

                    mDialog.dismiss();
                    mParentSRL.setRefreshing(false);

                    break;

                case 31://加载更多

                    // Load-more reply. loadingMore is cleared first, so a detached fragment drops
                    // the rows but still ends the load-more state.
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    loadingMore = false;
                    if (getActivity() == null) {
                        break;
                    }
                    historyList.addAll(jsonArray);
                    // A full page of 5 re-enables paging. A shorter page leaves loading true, so
                    // no further scroll requests are sent.
                    if (jsonArray.size() == pageSize) {
                        loading = false;
                        Toast.makeText(getActivity(), "数据已加载更多", Toast.LENGTH_SHORT).show();
                    } else {

                        Toast.makeText(getActivity(), "已没有更多的数据", Toast.LENGTH_SHORT).show();
                    }
                    mMyAdapter.setListData(historyList);
                    mMyAdapter.notifyDataSetChanged();
                    break;
                // Applies an update for one row, such as a new flowStatus, result or plan, and may
                // start a picture upload for it. Nothing happens while the list is empty.
                case 1:
                    mDialog.dismiss();
                    if (historyList != null && historyList.size() > 0) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        String type = jsonObject.getString("flowStatus");
                        // Stays -1 if there is no position field and no row matches eventId, and
                        // then no row is updated. When several rows share the eventId, the last
                        // match wins.
                        int position = -1;
                        // When the update names a row position, a code 120 message is written to
                        // the socket session and any exception from the write is ignored. Without
                        // a position, the row is found by eventId.
                        if (jsonObject.getInteger("position") != null) {
                            position = jsonObject.getInteger("position");
                            JSONObject socketObject = new JSONObject();
                            socketObject.put("code", 120);
                            try {
                                SocketService.session.write(socketObject.toJSONString());
                            } catch (Exception e) {

                            }

                        } else {
                            String event = jsonObject.getString("eventId");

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
                        // The row is read as a Map, which the fastjson object implements. Edits to
                        // historyMap change the listed row itself.
                        Map historyMap = (Map) historyList.get(position);
                        // result is overwritten only when the update carries it. A plan, when
                        // present, brings operatorName with it.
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
                        // flowStatus is overwritten on every update, with null when the update has
                        // none.
                        historyMap.remove("flowStatus");
                        historyMap.put("flowStatus", type);
                        historyList.remove(position);
                        historyList.add(position, historyMap);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                        // Updates without an isSocket key go on to upload the row's result picture
                        // when the row has resultImgName. That path also requires resultPic and
                        // eventId on the row, since toString is called on each. The dialog is
                        // shown only while the activity is live.
                        if (jsonObject.get("isSocket") == null) {
                            if ((historyMap).get("resultImgName") != null) {
                                if (!(getActivity() == null || getActivity().isFinishing())) {
                                    mDialog.setMessage("文字上传完毕，正在上传图片,请勿关闭");

                                    mDialog.show();
                                }
                                NetworkUtils.updateEvenResultPic(position, (historyMap).get("resultImgName").toString(),
                                        (historyMap).get("resultPic").toString(), (historyMap).get("eventId").toString(), url, mHandler, mToken);
                            }

                        }
                    }

                    break;
                // Code 41 reloads page 1 with the current filter and range.
                case 41:
                    onRefresh();

                    break;
            }

        }

    }


    /**
     * Binds each row to a card showing the date, people, type, status, reply, description and a
     * horizontal strip of media.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private List mHistoryList;
        private Context mContext;
        private OnItemClickListener mOnItemClickListener;
        private LayoutInflater inflater;


        public MyAdapter(List historyList, Context context) {
            this.mHistoryList = historyList;
            this.mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //创建VH对象
            View view = inflater.inflate(R.layout.item_call_warning_history, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        /**
         * Rows are read from the fragment's historyList, while getItemCount uses mHistoryList.
         * Every handler path that changes historyList passes it to setListData before notifying,
         * which keeps the two the same.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            //绑定数据到VH上
            ViewHolder mHolder = holder;
            Map map = (Map) historyList.get(position);
            // Each optional text is reset first, because recycled holders would otherwise keep the
            // text of an earlier row.
            mHolder.sendDate.setText("");
            if (map.get("sendDate") != null) {
                mHolder.sendDate.setText(map.get("sendDate").toString());
            }

            // Rows must carry operaterUserName, warnType and warningDes, or toString throws. A
            // missing or empty warningPics shows no pictures.
            mHolder.operaterUserName.setText(map.get("operaterUserName").toString());
            mHolder.warnType.setText(map.get("warnType").toString());
            mHolder.sendUserName.setText("");
            if (map.get("sendUserName") != null) {
                // When sendUserName is present, sendUserPhone must be present too. An empty phone
                // shows the bare name, otherwise the text is name(phone).
                String tell = map.get("sendUserPhone").toString();
                if (tell == null || tell.equals("")) {
                    mHolder.sendUserName.setText(map.get("sendUserName").toString());
                } else {
                    mHolder.sendUserName.setText(map.get("sendUserName").toString() + "(" + tell + ")");
                }
            }
            // warnStatus 0 shows 进行中 in green and hides the reply area. Any other value shows 完结
            // in grey and shows the reply. Without warnStatus, the holder keeps its previous
            // state.
            if (map.get("warnStatus") != null) {
                int warnStatus = Integer.valueOf(map.get("warnStatus").toString());
                if (warnStatus == 0) {
                    //未完结
                    mHolder.tv_type.setText("进行中");
                    mHolder.tv_type.setTextColor(getResources().getColor(R.color.fresh_green));
                    mHolder.replylayout.setVisibility(View.GONE);
                } else {
                    mHolder.tv_type.setText("完结");
                    mHolder.tv_type.setTextColor(getResources().getColor(R.color.text_color_grey));
                    mHolder.replylayout.setVisibility(View.VISIBLE);
                }
            }
            mHolder.reply.setText("");
            if (map.get("warnResult") != null) {
                String reply = map.get("warnResult").toString();
                if (!reply.equals("")) {
                    mHolder.reply.setText(reply);
                }
            }
            mHolder.warningDes.setText("");
            String warningDes = map.get("warningDes").toString();
            if (!warningDes.equals("")) {
                mHolder.warningDes.setText(warningDes);
            }

            // A new ImageAdapter and layout manager are built for every bind, so the strip always
            // reflects the current row.
            JSONArray pics = JSONArray.parseArray("" + map.get("warningPics"));
            final JSONArray imgPics = pics == null ? new JSONArray() : pics;

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ImageAdapter adapter = new ImageAdapter(mContext, imgPics);
            adapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int position) {

                    // Any entry whose URL contains .mp4 opens PreviewActivity for a result with
                    // request code 103 and isDelete 0. All other entries open ImageDetailActivity
                    // with the URL.
                    if (imgPics.getString(position).contains(".mp4")) {
                        Intent intent = new Intent(mContext, PreviewActivity.class);
                        intent.putExtra("url", imgPics.getString(position));
                        intent.putExtra("isDelete", 0);
                        startActivityForResult(intent, 103);

                    } else {
                        Intent intent = new Intent(mContext, ImageDetailActivity.class);
                        intent.putExtra("url", imgPics.getString(position));
                        startActivity(intent);
                    }
                }
            });
            mHolder.rv_callning_image.setLayoutManager(linearLayoutManager);
            mHolder.rv_callning_image.setAdapter(adapter);

        }

        @Override
        public int getItemCount() {
            return mHistoryList.size();
        }

        /**
         * Only swaps the reference. The caller has to call notifyDataSetChanged afterwards.
         */
        public void setListData(List historyList) {
            this.mHistoryList = historyList;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }


        class ViewHolder extends RecyclerView.ViewHolder {

            private TextView sendDate;//创建时间
            private LinearLayout ll_type;
            private TextView tv_type;
            private TextView operaterUserName;
            private TextView warnType;
            private TextView sendUserName;
            private TextView phone;
            private ImageView iv_new;
            private TextView warningDes;
            private RecyclerView rv_callning_image;
            private TextView reply;

            private TextView tv_event_img;
            private LinearLayout replylayout;

            public ViewHolder(View itemView) {
                super(itemView);
                ll_type = (LinearLayout) itemView.findViewById(R.id.ll_type);
                tv_type = (TextView) itemView.findViewById(R.id.tv_type);

                sendDate = (TextView) itemView.findViewById(R.id.sendDate);
                operaterUserName = (TextView) itemView.findViewById(R.id.operaterUserName);
                warnType = (TextView) itemView.findViewById(R.id.warnType);
                sendUserName = (TextView) itemView.findViewById(R.id.sendUserName);
                phone = (TextView) itemView.findViewById(R.id.phone);
                iv_new = (ImageView) itemView.findViewById(R.id.iv_new);
                warningDes = (TextView) itemView.findViewById(R.id.warningDes);
                reply = (TextView) itemView.findViewById(R.id.reply);

                rv_callning_image = (RecyclerView) itemView.findViewById(R.id.rv_callning_image);
                tv_event_img = (TextView) itemView.findViewById(R.id.tv_event_img);
                replylayout = (LinearLayout) itemView.findViewById(R.id.replylayout);
                // The click is forwarded to mOnItemClickListener, which initFindView sets before
                // any row can be shown.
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
     * Row click callback from MyAdapter, called with the clicked row's adapter position.
     */
    interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    /**
     * Drops the static reference so the handler, and through it this fragment, is no longer held
     * after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler = null;
    }
}
