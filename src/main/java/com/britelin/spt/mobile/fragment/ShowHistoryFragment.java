/*
 * Shows the current user's events as a paged list for a chosen date range, fetched through
 * NetworkUtils, and lets the user open rows, type a result and attach or remove result photos.
 * Requests are started by the two radio buttons, pull-to-refresh, scrolling to the end of the list
 * and picking a start or end date. Each request is handed mHandler, and MyHandler acts on the
 * reply by its message code. The handler then changes the shared historyList and tells MyAdapter
 * to redraw. Photo changes arrive through onActivityResult, and are uploaded over SFTP on a
 * background thread in message 35. Every request is skipped with a toast when the stored
 * login_status is 离线.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.britelin.spt.mobile.activity.EventDetailActivity;
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.activity.NewEventActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.adapter.ImageAdapter;
import com.britelin.spt.mobile.adapter.ShowHistoryImageAdapter;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.db.XunHuDBTools;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.dialog.SelectDateDialog;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.service.SocketService;
import com.britelin.spt.mobile.utils.DBUtils;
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

public class ShowHistoryFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SelectDateDialog.OnSelectDateListener {
    /**
     * Message code for attaching downloaded bitmaps. The handler's switch also uses -1, 1, 25, 30,
     * 31, 35, 40 and 41, so no other reply may use the value 0.
     */
    private final int SET_IMAGE = 0;
    private LinearLayoutManager manager;
    private LinearLayout ll_no_data;
    private RelativeLayout mStartTimeRL, mEndTimeRL;
    private TextView mStartDayTV, mStartTimeTV, mEndDayTV, mEndTimeTV;
    private SwipeRefreshLayout mParentSRL;
    private LinearLayout mTimeRL;
    /**
     * Calendar used only by the constructor to seed the default date range.
     */
    private Calendar ca;
    /**
     * Months here and in the end fields are 1-based (January is 1), because each is Calendar.MONTH
     * plus one. They are sent unpadded, so month 3, day 5 becomes "-3-5" in the request.
     */
    int mStartYear, mStartMonth, mStartDay;
    int mEndYear, mEndMonth, mEndDay;
    /**
     * Which end of the range the next picked date changes: 1 is the start, 2 is the end. onClick
     * sets it before opening the date dialog.
     */
    int choice = 0;
    private RadioGroup radioGroup;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    /**
     * Rows of the list, each a map of event fields. The handler casts rows to JSONObject in
     * several places. MyAdapter binds from this field directly, so any code that replaces the list
     * object must also pass it to setListData.
     */
    private List historyList = new ArrayList();
    /**
     * Set to 1 by message 40 and back to 0 by messages -1 and 30.
     */
    private int isRefresh = 0;
    /**
     * url is the REST base handed to every NetworkUtils call. type holds the text of the checked
     * radio button, and "否" selects request type "0".
     */
    private String url = "", type = "";
    private String user_id;
    /**
     * page is 1-based and counts pages of pageSize rows. For example, the third load asks for rows
     * 11 to 15. pastVisiblesItems is the first visible adapter position, updated on every scroll.
     */
    private int page = 1, pageSize = 5, pastVisiblesItems;
    /**
     * Token sent with every request, read from the user_info preferences.
     */
    private String mToken;
    /**
     * Last date chosen in onSelectDate, kept as year-month-day with a 1-based month.
     */
    private String mTime;
    private ProgressDialog mDialog;
    private OkHttpClient mOkHttpClient;
    private MyAdapter mMyAdapter;
    private String name;
    /**
     * imgCommitHost is the base address that message 35 uses to build the stored address of each
     * uploaded picture.
     */
    private String psw, imgCommitHost;
    private String remotePath;
    private String host;
    private EmptyRecyclerView historyRecycerView;
    /**
     * Public and static, so it can be reached without a reference to this fragment. onDestroy sets
     * it to null.
     */
    public static Handler mHandler;
    private String port;
    /**
     * Blocks scroll-triggered loading while true. It is set when a load-more starts and cleared by
     * a full page (message 30 or 31) or by a failure (message -1). It stays true after a short
     * page, so nothing more is requested.
     */
    private boolean loading = false;
    /**
     * Marks that page was advanced for a load-more, so that a failure reply can step page back.
     */
    private boolean loadingMore = false;

    private String User = "";

    /**
     * Seeds the default range from the first day of the current month to today. For example, on
     * the 17th the range is day 1 through day 17 of this month.
     */
    public ShowHistoryFragment() {
        super();
        ca = Calendar.getInstance();
        mStartYear = ca.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding one gives the 1-12 value used in request dates.
        mStartMonth = ca.get(Calendar.MONTH) + 1;
        mStartDay = 1;
        mEndYear = ca.get(Calendar.YEAR);
        mEndMonth = ca.get(Calendar.MONTH) + 1;
        mEndDay = ca.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All lookups, listeners and the first request are set up in initFindView.
        View view = inflater.inflate(R.layout.show_history, container, false);
        initFindView(view);
        return view;
    }

    /**
     * Reads the server settings and the user's token, wires the filter, date, scroll and row-click
     * listeners, fills the date labels and requests the first page. It needs the fragment to be
     * attached, because it calls getActivity and getResources.
     */
    private void initFindView(View view) {
        // SFTP settings read for the upload in message 35. port is stored as text and parsed with
        // Integer.valueOf only at upload time.
        host = DefineDBTools.getFTPUrl(getActivity(), "ip");
        port = DefineDBTools.getFTPUrl(getActivity(), "port");
        name = DefineDBTools.getFTPUrl(getActivity(), "clientName");
        psw = DefineDBTools.getFTPUrl(getActivity(), "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(getActivity(), "radius");
        url = DefineDBTools.getUrl(getContext(), "host");
        List<Configs> configs = DefineDBTools.getConfigsByDetailEnName(getActivity(), "eventPicHost");
        // The first eventPicHost config value, with a slash added, overrides the string resource.
        // If there is no such config, the resource value is used as it is.
        if (configs != null && configs.size() > 0) {
            imgCommitHost = configs.get(0).getVal() + "/";
        } else {
            imgCommitHost = getResources().getString(R.string.web_image_server_url);
        }
        // The no-argument Handler binds to the looper of the current thread. Because this runs
        // from onCreateView on the UI thread, every reply is handled on the UI thread.
        mHandler = new MyHandler();
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        mOkHttpClient = new OkHttpClient();
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // A missing user_id or token falls back to an empty string, which is still sent with each
        // request.
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        XunHuDBTools.deleteOtherDayData(getActivity());
        radioGroup = view.findViewById(R.id.radiogroup);
        radioButton1 = view.findViewById(R.id.radioButton_true);
        radioButton2 = view.findViewById(R.id.radioButton_false);
        // Each radio button fires only when it becomes checked, so switching the filter sends one
        // request from the newly checked button: radioButton1 asks for type "1" and radioButton2
        // for type "0". page goes back to 1, and the current date range is used.
        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    String login_status = preferences.getString("login_status", "");
                    if (login_status.equals("离线")) {
                        Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                    } else {
                        page = 1;
                        // Dates go out unpadded as year-month-day. For example, month 3 and day 5
                        // give "-3-5" after the year.
                        NetworkUtils.getEventData(page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
                    }
                }
            }
        });
        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    String login_status = preferences.getString("login_status", "");
                    if (login_status.equals("离线")) {
                        Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                    } else {
                        page = 1;
                        NetworkUtils.getEventData(page, pageSize, "0", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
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
        mParentSRL.setOnRefreshListener(this);
        mStartTimeRL.setOnClickListener(this);
        mEndTimeRL.setOnClickListener(this);
        historyRecycerView.setEmptyView(ll_no_data);
        manager = new LinearLayoutManager(getActivity());
        historyRecycerView.setLayoutManager(manager);
        historyRecycerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Handles paging and pull-to-refresh, both driven by the scroll position.
        historyRecycerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only while the first row is at the top. Otherwise a
                // swipe in the middle of the list would start a reload.
                pastVisiblesItems = manager.findFirstVisibleItemPosition();
                if (pastVisiblesItems == 0) {
                    mParentSRL.setEnabled(true);
                } else {
                    mParentSRL.setEnabled(false);
                }
                // Only a downward scroll can load more. When the visible count plus the first
                // visible position reaches the total, the last row is on screen. For example, with
                // 5 rows, 3 visible and the first at 2, 3 + 2 >= 5 triggers a load.
                if (dy > 0) {
                    int visibleItemCount = manager.getChildCount();
                    int totalItemCount = manager.getItemCount();
                    int pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (!loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Set before the call, so further scroll events during the same load
                            // don't send duplicate requests.
                            loading = true;
                            loadMoreDate();
                        }
                    }
                }
            }
        });
        // The labels come from today's date: the start day is fixed at "01", both month labels are
        // "yyyy.MM", and the end day is today's two-digit day. This matches the range seeded in
        // the constructor.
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

        // The adapter receives the same list object the fragment holds, so changes made in place
        // show on the next redraw.
        mMyAdapter = new MyAdapter(historyList, getActivity());
        historyRecycerView.setAdapter(mMyAdapter);
        // A row that is uploaded ("up" is "true") and pending (approvalStatus "0") opens
        // NewEventActivity for editing with isWrite 0. Any other row opens EventDetailActivity.
        // Both get the row as JSON text. The read status is then sent with the row position, so
        // message 25 can mark that row as read.
        mMyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, final int position) {
                Map newHistoryMap = (Map) historyList.get(position);
                // 事件id
                final String eventId = (String) newHistoryMap.get("eventId");
                // Appending "" turns a missing value into "null", so rows without these keys take
                // the detail branch.
                String up = newHistoryMap.get("up") + "";
                String approvalStatus = newHistoryMap.get("approvalStatus") + "";
                if (up.equals("true") && approvalStatus.equals("0")) {
                    Intent intent = new Intent(getActivity(), NewEventActivity.class);
                    intent.putExtra("isWrite", 0);
                    intent.putExtra("json", historyList.get(position).toString());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), EventDetailActivity.class);
                    intent.putExtra("json", historyList.get(position).toString());
                    startActivity(intent);
                }
                // The offline check and the read-status request run off the UI thread. The offline
                // toast is posted back with runOnUiThread, because a Toast has to be shown from
                // the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                        String login_status = preferences.getString("login_status", "");
                        if (login_status.equals("离线")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            NetworkUtils.updateEventReadStatus(user_id, eventId, position, url, mHandler, mToken);
                        }
                    }
                }).start();
            }
        });
        // First request. It always asks for type "0", whichever radio button is checked. Its dates
        // come from the "yyyy-MM-dd" text, so they are zero-padded (for example "-03-01"), while
        // later requests send unpadded numbers.
        preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String loginStatus = preferences.getString("login_status", "");
        if (loginStatus.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
        } else {
            NetworkUtils.getEventData(page, pageSize, "0", user_id, year + "-" + month + "-01", t1, url, mHandler, mToken);
        }
    }

    /**
     * 加载更多数据
     */
    public void loadMoreDate() {
        // Requests the next page with the current filter and date range. page is raised before the
        // request and loadingMore is set, so that message -1 can step back if the request fails.
        // When offline, loading is cleared, so a later scroll can try again.
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String loginStatus = preferences.getString("login_status", "");
        if (loginStatus.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            loading = false;
        } else {
            // A radio button must be checked here. With none checked, the id is -1, findViewById
            // returns null and getText throws.
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page += 1;
            loadingMore = true;
            // The text of the checked button picks the type: "否" sends "0" and any other text
            // sends "1".
            if (type.equals("否")) {
                NetworkUtils.getEventData(page, pageSize, "0", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getEventData(page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until message 30 or -1 turns it off. The offline branch turns it
        // off right away.
        mParentSRL.setRefreshing(true);
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String loginStatus = preferences.getString("login_status", "");
        if (loginStatus.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            mParentSRL.setRefreshing(false);
        } else {
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            // A refresh always reloads from page 1. Message 30 then replaces the whole list and
            // sets loading from the size of that page.
            page = 1;
            if (type.equals("否")) {
                NetworkUtils.getEventData(page, pageSize, "0", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getEventData(page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        }
    }

    /**
     * Applies a picked date the same way onSelectDate does: it stores the date as the start or end
     * by choice, updates the labels, shows the progress dialog and reloads page 1.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String days;
            // days is the month label, year "." month, with the month zero-padded below 10. For
            // example, monthOfYear 2 gives ".03" and monthOfYear 10 gives ".11". The day does not
            // change it, so both inner branches build the same text.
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
            // Any choice other than 1 or 2 leaves the range as it is, but a request is still sent
            // below.
            if (choice == 1) {
                mStartYear = year;
                mStartMonth = monthOfYear + 1;
                mStartDay = dayOfMonth;
                // The day label is zero-padded, so 7 shows as "07".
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
            // The dialog is dismissed by message 30 or -1.
            mDialog.setMessage("正在获取历史数据");
            mDialog.show();
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page = 1;
            if (type.equals("否")) {
                NetworkUtils.getEventData(page, pageSize, "0", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getEventData(page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        }
    };

    /*
     * 选择时间，弹出时间对话框
     */
    @Override
    public void onClick(View view) {
        // choice must be set before the dialog opens, because onSelectDate reads it to decide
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

    /**
     * Opens the date dialog on today's date and passes this fragment as the listener, so the
     * picked date comes back through onSelectDate.
     */
    private void showSelectDateDialog() {
        Calendar c = Calendar.getInstance();
        SelectDateDialog selectDateDialog = new SelectDateDialog(getActivity(), "", mToken, ShowHistoryFragment.this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 24, 1);
        selectDateDialog.show();
    }

    @Override
    public void onSelectDate(int year, int monthOfYear, int dayOfMonth, long time, int position) {
        // Kept as year-month-day with a 1-based month. For example, monthOfYear 0 and day 9 give
        // "-1-9" after the year.
        mTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        String days;
        // Same month label as in the date listener: year "." month, with the month zero-padded
        // below 10. The day plays no part in it.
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
        mDialog.setMessage("正在获取历史数据");
        mDialog.show();
        // The same rule as in loadMoreDate applies here: a radio button must be checked, or rb2 is
        // null.
        RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
        type = rb2.getText().toString();
        page = 1;
        if (type.equals("否")) {
            NetworkUtils.getEventData(page, pageSize, "0", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        } else {
            NetworkUtils.getEventData(page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JSONObject jsonObject;
        // Fresh empty arrays, so a row that has neither key starts with no photos.
        JSONArray jsonArray = new JSONArray();
        JSONArray imgJsonArray = new JSONArray();
        switch (resultCode) {
            // 101 and 102 add the single path from the "path" extra.
            case 101:
            case 102:
                String photo_url = data.getStringExtra("path");
                int posi1 = data.getIntExtra("position", 0);
                jsonObject = (JSONObject) historyList.get(posi1);
                if (jsonObject.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject.get("resultPic").toString());
                }
                if (jsonObject.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject.get("resultImgName").toString());
                }
                jsonArray.add(photo_url);
                // The remote name is 50 random characters from DBUtils plus the path's extension
                // from its last dot. For example, "/p/a.jpg" gives the random text followed by
                // ".jpg". A path with no dot makes substring(-1) throw.
                imgJsonArray.add(DBUtils.createRandomCharData(50) + photo_url.substring(photo_url.lastIndexOf("."), photo_url.length()));
                jsonObject.remove("resultPic");
                jsonObject.remove("resultImgName");
                // Both values are stored as JSON text, not as arrays. Readers such as message 35
                // and setAdapterClick call toString and parse again.
                jsonObject.put("resultPic", imgJsonArray.toJSONString());
                jsonObject.put("resultImgName", jsonArray.toJSONString());
                // historyList.get returned this same object, so removing and re-adding it at posi
                // leaves the order unchanged. The redraw then comes from notifyItemChanged.
                historyList.remove(posi1);
                historyList.add(posi1, jsonObject);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);
                mMyAdapter.notifyItemChanged(posi1);
                break;
            // 200 takes one or more paths from the "photo" extra.
            case 200:
                String img_path = "";
                photo_url = data.getStringExtra("photo");
                int posi = data.getIntExtra("position", 0);
                jsonObject = (JSONObject) historyList.get(posi);
                if (jsonObject.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject.get("resultPic").toString());
                }
                if (jsonObject.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject.get("resultImgName").toString());
                }
                // Several paths come joined by commas, possibly in list text form. For example,
                // "[/p/a.jpg, /p/b.jpg]" splits into "[/p/a.jpg" and " /p/b.jpg]", and the cleanup
                // below turns them into "/p/a.jpg" and "/p/b.jpg". Because & evaluates both sides,
                // a null extra throws here.
                if (photo_url != null & photo_url.contains(",")) {
                    String[] imgs = photo_url.split(",");
                    for (int i = 0; i < imgs.length; i++) {
                        img_path = imgs[i];
                        // Cleanup order: "/ /" becomes "/", then every space is removed, then any
                        // "/ " (none can remain), then the brackets.
                        if (img_path.contains("/ /")) {
                            img_path = img_path.replace("/ /", "/");
                        }
                        if (img_path.contains(" ")) {
                            img_path = img_path.replace(" ", "");
                        }
                        if (img_path.contains("/ ")) {
                            img_path = img_path.replace("/ ", "");
                        }
                        if (img_path.contains("[")) {
                            img_path = img_path.replace("[", "");
                        }
                        if (img_path.contains("]")) {
                            img_path = img_path.replace("]", "");
                        }
                        jsonArray.add(img_path);
                        imgJsonArray.add(DBUtils.createRandomCharData(50) + img_path.substring(img_path.lastIndexOf("."), img_path.length()));
                    }
                } else {
                    // A single path gets the same cleanup. For example, "[/p/a.jpg]" becomes
                    // "/p/a.jpg".
                    img_path = data.getStringExtra("photo");
                    if (img_path.contains("/ /")) {
                        img_path = img_path.replace("/ /", "/");
                    }
                    if (img_path.contains(" ")) {
                        img_path = img_path.replace(" ", "");
                    }
                    if (img_path.contains("/ ")) {
                        img_path = img_path.replace("/ ", "");
                    }
                    if (img_path.contains("[")) {
                        img_path = img_path.replace("[", "");
                    }
                    if (img_path.contains("]")) {
                        img_path = img_path.replace("]", "");
                    }
                    jsonArray.add(img_path);
                    imgJsonArray.add(DBUtils.createRandomCharData(50) + img_path.substring(img_path.lastIndexOf("."), img_path.length()));
                }
                jsonObject.remove("resultPic");
                jsonObject.remove("resultImgName");
                jsonObject.put("resultPic", imgJsonArray.toJSONString());
                jsonObject.put("resultImgName", jsonArray.toJSONString());
                historyList.remove(posi);
                historyList.add(posi, jsonObject);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);
                mMyAdapter.notifyItemChanged(posi);
                break;
            // 103 removes a photo. It first drops the entry at photoPosition from both arrays,
            // then removes any other entry whose path equals the returned path. The scan runs from
            // the end, so each removal never shifts an index that has not been checked yet.
            // Example: names [a, b, a], photoPosition 0, path a gives [b, a] and then [b].
            case 103:
                photo_url = data.getStringExtra("path");
                posi = data.getIntExtra("position", 0);
                int photoPosition = data.getIntExtra("photoPosition", 0);
                jsonObject = (JSONObject) historyList.get(posi);
                if (jsonObject.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject.get("resultPic").toString());
                }
                if (jsonObject.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject.get("resultImgName").toString());
                }
                jsonArray.remove(photoPosition);
                imgJsonArray.remove(photoPosition);
                for (int i = jsonArray.size() - 1; i >= 0; i--) {
                    if (jsonArray.get(i).toString().equals(photo_url)) {
                        jsonArray.remove(i);
                        imgJsonArray.remove(i);
                    }
                }
                jsonObject.remove("resultPic");
                jsonObject.remove("resultImgName");
                jsonObject.put("resultPic", imgJsonArray.toJSONString());
                jsonObject.put("resultImgName", jsonArray.toJSONString());
                historyList.remove(posi);
                historyList.add(posi, jsonObject);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);
                mMyAdapter.notifyItemChanged(posi);
                break;
            // 300 adds the single path from the "photo" extra as given, without the cleanup used
            // by 200.
            case 300:
                img_path = data.getStringExtra("photo");
                posi = data.getIntExtra("position", 0);
                jsonObject = (JSONObject) historyList.get(posi);
                if (jsonObject.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject.get("resultPic").toString());
                }
                if (jsonObject.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject.get("resultImgName").toString());
                }
                jsonArray.add(img_path);
                imgJsonArray.add(DBUtils.createRandomCharData(50) + img_path.substring(img_path.lastIndexOf("."), img_path.length()));
                jsonObject.remove("resultPic");
                jsonObject.remove("resultImgName");
                jsonObject.put("resultPic", imgJsonArray.toJSONString());
                jsonObject.put("resultImgName", jsonArray.toJSONString());
                historyList.remove(posi);
                historyList.add(posi, jsonObject);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);
                mMyAdapter.notifyItemChanged(posi);
                break;
            default:
                break;
        }
    }

    /**
     * The row click callback. ViewHolder calls it with the position of the clicked holder.
     */
    interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    /**
     * Row adapter. getItemCount reads mHistoryList, but binding reads the fragment's historyList,
     * so setListData must be called whenever the fragment replaces that list. The isRefresh and
     * isWrite values are set from the handler.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private int isRefresh = 0;
        private List mHistoryList;
        private Context mContext;

        public MyAdapter(List historyList, Context context) {
            mHistoryList = historyList;
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        private LayoutInflater inflater;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.history_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final ViewHolder mHolder = holder;
            final int index = position;
            final Map historyMap = (Map) historyList.get(index);
            // A missing result shows as "null", because the value is appended to "".
            mHolder.et_send_result.setText(historyMap.get("result") + "");
            // While the field is focused and empty, its hint is cleared. The holder keeps the hint,
            // which is put back when focus leaves with the field still empty.
            View.OnFocusChangeListener focusChanged = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        if (TextUtils.isEmpty(mHolder.et_send_result.getText().toString())) {
                            mHolder.et_send_result.setHint(null);
                        }
                    } else {
                        if (TextUtils.isEmpty(mHolder.et_send_result.getText().toString())) {
                            mHolder.et_send_result.setHint(mHolder.savedHint);
                        }
                    }
                }
            };
            mHolder.et_send_result.setOnFocusChangeListener(focusChanged);
            // A missing userName throws here, because toString is called on null.
            mHolder.initiateTextView.setText(historyMap.get("userName").toString());
            // The previous watcher is kept in the view's tag and removed on rebind. Without this,
            // a recycled holder would keep the watchers of earlier rows, and typing would write
            // into all of them.
            if (mHolder.et_send_result.getTag() instanceof TextWatcher) {
                mHolder.et_send_result.removeTextChangedListener((TextWatcher) mHolder.et_send_result.getTag());
            }
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The focus check keeps text set by code from being written back as user
                    // input. The setText above runs while the old watcher is still attached, so
                    // without this check one row's text could be copied into another.
                    if (mHolder.et_send_result.hasFocus()) {
                        historyList.remove(index);
                        historyMap.remove("result");
                        // The Editable itself is stored, not a String. Readers that append "" or
                        // call toString turn it into text.
                        historyMap.put("result", mHolder.et_send_result.getText());
                        historyList.add(index, historyMap);
                    }
                }
            };
            mHolder.et_send_result.addTextChangedListener(watcher);
            mHolder.et_send_result.setTag(watcher);
            if (Integer.valueOf(historyMap.get("isWaring").toString()) == 1) {
            }
            mHolder.timeTextView.setText((String) historyMap.get("eventDate"));
            mHolder.eventTextView.setText(historyMap.get("eventType") + "");
            mHolder.describeTextView.setText(String.valueOf(historyMap.get("eventDes")));
            List eventImageList = new ArrayList();
            // eventPics must be JSON array text. A missing key throws here, and an empty array
            // hides the event-image label.
            JSONArray imgPics = JSONArray.parseArray(historyMap.get("eventPics").toString());
            if (imgPics.size() <= 0) {
                mHolder.tv_event_img.setVisibility(View.GONE);
            } else {
                mHolder.tv_event_img.setVisibility(View.VISIBLE);
            }
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ImageAdapter adapter = new ImageAdapter(mContext, imgPics);
            // A path containing ".mp4" opens PreviewActivity with isDelete 0 and request code 103.
            // Any other path opens ImageDetailActivity.
            adapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int index) {
                    if (imgPics.getString(index).contains(".mp4")) {
                        Intent intent = new Intent(mContext, PreviewActivity.class);
                        intent.putExtra("url", imgPics.getString(index));
                        intent.putExtra("isDelete", 0);
                        startActivityForResult(intent, 103);
                    } else {
                        Intent intent = new Intent(mContext, ImageDetailActivity.class);
                        intent.putExtra("url", imgPics.getString(index));
                        startActivity(intent);
                    }
                }
            });
            mHolder.rv_event_image.setLayoutManager(linearLayoutManager);
            mHolder.rv_event_image.setAdapter(adapter);
            // Stays empty unless approvalStatus parses below, and is shown in typeTV for rows
            // whose type is not 正常.
            String flowStatus = "";
            try {
                // An approvalStatus of 100 shows a finished row in grey, 0 shows pending in red,
                // and any other number shows in progress in green. The new badge is hidden for
                // finished rows. A missing or non-numeric value is caught, which leaves
                // flowStatus empty.
                int isClose = Integer.valueOf(historyMap.get("approvalStatus").toString());
                if (isClose == 100) {
                    flowStatus = "完结";
                    mHolder.state.setText(flowStatus);
                    mHolder.state.setTextColor(getResources().getColor(R.color.text_color_grey));
                    mHolder.iv_new.setVisibility(View.GONE);
                } else {
                    if (isClose == 0) {
                        flowStatus = "待处理";
                        mHolder.state.setText(flowStatus);
                        mHolder.state.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        flowStatus = "进行中";
                        mHolder.state.setText(flowStatus);
                        mHolder.state.setTextColor(getResources().getColor(R.color.fresh_green));
                    }
                    // 0 未查看 1已查看
                    int isLook = Integer.valueOf(historyMap.get("readStatus").toString());
                    if (isLook == 0) {
                        mHolder.iv_new.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.iv_new.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
            }
            // Rows of type 正常 hide every handling section. Other rows show them and the status
            // text in typeTV.
            if (historyMap.get("eventType").equals("正常")) {
                mHolder.ll_type.setVisibility(View.GONE);
                mHolder.ll_operator.setVisibility(View.GONE);
                mHolder.ll_plan.setVisibility(View.GONE);
                mHolder.ll_send_result.setVisibility(View.GONE);
                mHolder.tv_result.setVisibility(View.GONE);
                mHolder.rv_animal.setVisibility(View.GONE);
            } else {
                mHolder.ll_type.setVisibility(View.VISIBLE);
                mHolder.ll_operator.setVisibility(View.VISIBLE);
                mHolder.ll_plan.setVisibility(View.VISIBLE);
                mHolder.ll_send_result.setVisibility(View.VISIBLE);
                mHolder.tv_result.setVisibility(View.VISIBLE);
                mHolder.rv_animal.setVisibility(View.VISIBLE);
                mHolder.typeTV.setText(flowStatus);
            }
        }

        @Override
        public int getItemCount() {
            // The row count comes from mHistoryList, which setListData keeps in step with the
            // fragment's list.
            return mHistoryList.size();
        }

        public void setListData(List historyList) {
            // Only swaps the reference. The caller must still call one of the notify methods.
            mHistoryList = historyList;
        }

        private int isWrite;

        public void setIsWrite(int isWrite) {
            this.isWrite = isWrite;
        }

        public void setIsRefresh(int isRefresh) {
            this.isRefresh = isRefresh;
        }

        /**
         * Wires a result-photo strip. In write mode (isWrite 1), the slot after the last photo is
         * the add tile: it opens SelectPhotoActivity with request code 100 and a limit of 8. Any
         * other slot opens PreviewActivity with delete enabled and request code 103, carrying the
         * row and photo indexes that case 103 of onActivityResult uses. In read mode, it opens the
         * pic at that slot from resultPic.
         */
        private void setAdapterClick(ShowHistoryImageAdapter adapter, final int index, final int isWrite) {
            adapter.setOnItemClickListener(new ShowHistoryImageAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int positi) {
                    if (isWrite == 1) {
                        JSONObject jsonObject = (JSONObject) historyList.get(index);
                        JSONArray resultImgName = new JSONArray();
                        if (jsonObject.get("resultImgName") != null) {
                            resultImgName = JSON.parseArray(jsonObject.get("resultImgName").toString());
                        }
                        // With 3 photos, slots 0 to 2 are photos and slot 3 is the add tile.
                        if (positi == resultImgName.size()) {
                            Intent intent = new Intent(mContext, SelectPhotoActivity.class);
                            intent.putExtra("position", index);
                            intent.putExtra("photoNumber", resultImgName.size());
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else {
                            // This branch runs only when positi is below the size of
                            // resultImgName, so that array is non-empty and the key exists.
                            JSONArray newImagesName = JSON.parseArray(((JSONObject) historyList.get(index)).get("resultImgName").toString());
                            Intent intent = new Intent(mContext, PreviewActivity.class);
                            intent.putExtra("url", newImagesName.get(positi).toString());
                            intent.putExtra("isDelete", 1);
                            intent.putExtra("position", index);
                            intent.putExtra("photoPosition", positi);
                            startActivityForResult(intent, 103);
                        }
                    } else {
                        JSONObject newObject = (JSONObject) historyList.get(index);
                        // A row without resultPic ignores the click. A ".mp4" entry opens
                        // PreviewActivity, and any other entry opens ImageDetailActivity.
                        if (newObject.getString("resultPic") != null) {
                            JSONArray newJSONArray = JSON.parseArray(newObject.getString("resultPic").toString());
                            if (!TextUtils.isEmpty(newJSONArray.get(positi).toString())) {
                                if (newJSONArray.get(positi).toString().contains(".mp4")) {
                                    Intent intent = new Intent(mContext, PreviewActivity.class);//创建一个意图对象
                                    intent.putExtra("url", newJSONArray.get(positi).toString());
                                    intent.putExtra("isDelete", 0);
                                    startActivityForResult(intent, 103);
                                } else {
                                    Intent intent = new Intent(mContext, ImageDetailActivity.class);//创建一个意图对象
                                    intent.putExtra("url", newJSONArray.get(positi).toString());
                                    mContext.startActivity(intent);
                                }
                            }
                        }
                    }
                }
            });
        }

        /**
         * Holds the views of one row. savedHint is read once, here, so the focus listener can put
         * the hint back after clearing it.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout ll_type;
            private LinearLayout ll_send_result, ll_operator;
            private LinearLayout ll_plan;
            private TextView timeTextView;
            private TextView eventTextView;
            private TextView describeTextView;
            private TextView typeTV, tv_finish_event, tv_operator_name, initiateTextView, tv_plan, tv_result;
            private RecyclerView rv_animal;
            private EditText et_send_result;
            private LinearLayout imagesLinearLayout;
            private RecyclerView rv_event_image;
            private ImageView iv_new;
            private TextView tv_event_img;
            private TextView state;
            private CharSequence savedHint;

            public ViewHolder(View itemView) {
                super(itemView);
                ll_type = (LinearLayout) itemView.findViewById(R.id.ll_type);
                ll_send_result = (LinearLayout) itemView.findViewById(R.id.ll_send_result);
                ll_operator = (LinearLayout) itemView.findViewById(R.id.ll_operator);
                ll_plan = (LinearLayout) itemView.findViewById(R.id.ll_plan);
                timeTextView = (TextView) itemView.findViewById(R.id.timeTextView);
                eventTextView = (TextView) itemView.findViewById(R.id.eventTextView);
                describeTextView = (TextView) itemView.findViewById(R.id.describeTextView);
                typeTV = (TextView) itemView.findViewById(R.id.tv_type);
                tv_finish_event = itemView.findViewById(R.id.tv_finish_event);
                tv_operator_name = itemView.findViewById(R.id.tv_operator_name);
                initiateTextView = itemView.findViewById(R.id.initiateTextView);
                tv_plan = itemView.findViewById(R.id.tv_plan);
                tv_result = itemView.findViewById(R.id.tv_result);
                rv_animal = (RecyclerView) itemView.findViewById(R.id.rv_animal);
                et_send_result = itemView.findViewById(R.id.et_send_result);
                imagesLinearLayout = (LinearLayout) itemView.findViewById(R.id.imagesLinearLayout);
                rv_event_image = (RecyclerView) itemView.findViewById(R.id.rv_event_image);
                iv_new = (ImageView) itemView.findViewById(R.id.iv_new);
                tv_event_img = (TextView) itemView.findViewById(R.id.tv_event_img);
                state = itemView.findViewById(R.id.state);
                savedHint = et_send_result.getHint();
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calls the listener set through setOnItemClickListener. It must be set
                        // before any row is clicked, or this call throws.
                        mOnItemClickListener.setOnItemClickListener(v, getPosition());
                    }
                });
            }
        }

        private OnItemClickListener mOnItemClickListener;

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }
    }

    /**
     * Bubble sort in place, by readStatus ascending, so unread rows (0) move ahead of read rows
     * (1). Equal keys are never swapped, so the order within each group is kept. The swap removes
     * and re-adds at j and j+1: [A(1), B(0)] becomes [B, B] and then [B, A]. Every row must be a
     * JSONObject with a readStatus, or unboxing a null throws. The same list object is returned.
     */
    public static List sortList(List sortList) {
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
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference, so the field no longer holds this fragment's handler after
        // the fragment is destroyed.
        mHandler = null;
    }

    /**
     * Handles every reply on the UI thread, by its what code. It changes historyList and the
     * paging flags, then redraws through mMyAdapter.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Request failure. If it came from a load-more, page steps back and loading is
                // cleared, so scrolling can retry. For example, page 3 goes back to 2. The spinner
                // and dialog close before the attach check, and the toast shows the reply's text,
                // or a generic message, or a network notice when there is no connection.
                case -1:
                    if (loadingMore && page > 1) {
                        loadingMore = false;
                        page -= 1;
                        loading = false;
                    }
                    mParentSRL.setRefreshing(false);
                    mDialog.dismiss();
                    if (getActivity() == null) {
                        break;
                    }
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        Toast.makeText(getActivity(), "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                    } else {
                        if (msg.obj != null) {
                            Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "链接访问异常，请重试!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    isRefresh = 0;
                    break;
                // msg.obj is a list of maps, each holding an ImageView, a Bundle with a "bitmap"
                // and a LinearLayout. Each bitmap is scaled to an 80 by 80 thumbnail and inserted
                // at the front of its layout. The tag keeps the full bitmap for the detail screen.
                case SET_IMAGE:
                    List list = (List) msg.obj;
                    for (int listIndex = 0; listIndex < list.size(); listIndex++) {
                        final Map map = (Map) list.get(listIndex);
                        final ImageView eventImageView = (ImageView) map.get("eventImageView");
                        Bundle bundler = (Bundle) map.get("bundle");
                        Bitmap bitmap = Bitmap.createScaledBitmap((Bitmap) bundler.getParcelable("bitmap"), 80, 80, true);
                        eventImageView.setImageBitmap(bitmap);
                        String s = (String) map.get("listImage");
                        LinearLayout imagesLinearLayout = (LinearLayout) map.get("imagesLinearLayout");
                        imagesLinearLayout.addView(eventImageView, 0);
                        Bundle b = new Bundle();
                        b.putParcelable("bitmap", bundler.getParcelable("bitmap"));
                        eventImageView.setTag(b);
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
                // Reply to a result update. It copies result, plan, operatorName and flowStatus
                // into the matching row and redraws. Nothing happens when the list is empty.
                case 1:
                    mDialog.dismiss();
                    if (historyList != null && historyList.size() > 0) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        String type = jsonObject.getString("flowStatus");
                        int position = -1;
                        // A "position" in the reply names the row directly. Without it, the row is
                        // found by eventId, and the last match wins. If no row matches, no row is
                        // updated.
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
                            for (int i1 = 0; i1 < historyList.size(); i1++) {
                                Map newHistoryMap = (Map) historyList.get(i1);
                                String newEvent = (String) newHistoryMap.get("eventId");
                                if (event.equals(newEvent)) {
                                    position = i1;
                                }
                            }
                        }
                        if (position < 0) {
                            break;
                        }
                        Map historyMap = (Map) historyList.get(position);
                        if (jsonObject.getString("result") != null) {
                            String result = jsonObject.getString("result");
                            historyMap.remove("result");
                            historyMap.put("result", result);
                        }
                        // operatorName is copied only when the reply has a plan.
                        if (jsonObject.getString("plan") != null) {
                            historyMap.remove("plan");
                            historyMap.put("plan", jsonObject.getString("plan"));
                            historyMap.remove("operatorName");
                            historyMap.put("operatorName", jsonObject.getString("operatorName"));
                        }
                        historyMap.remove("flowStatus");
                        historyMap.put("flowStatus", type);
                        historyList.remove(position);
                        historyList.add(position, historyMap);
                        mMyAdapter.setIsRefresh(0);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                        // A reply without isSocket, for a row that has photos, starts the picture
                        // step with the row's position, resultImgName and resultPic. Message 35
                        // reads these same keys when it transfers the files.
                        if (jsonObject.get("isSocket") == null && historyMap.get("resultImgName") != null) {
                            // The dialog is shown only while the activity is alive, because
                            // showing a dialog for a finishing activity can throw.
                            if (getActivity()!=null&&!getActivity().isFinishing()) {
                                mDialog.setMessage("文字上传完毕，正在上传图片,请勿关闭");
                                mDialog.show();
                            }
                            NetworkUtils.updateEvenResultPic(position, historyMap.get("resultImgName").toString(),
                                    historyMap.get("resultPic").toString(), historyMap.get("eventId").toString(),
                                    url, mHandler, mToken);
                        }
                    }
                    break;
                // Reply to a read-status update. msg.obj is the row position. The row is marked
                // read and the list re-sorted, so the row moves behind the unread rows. After the
                // sort, positions held by pending requests refer to the old order.
                case 25:
                    try {
                        // A row that is not a JSONObject is skipped through the ClassCastException
                        // catch. A position past the end still throws.
                        int posi = Integer.valueOf(msg.obj.toString());
                        JSONObject jsonObject = (JSONObject) historyList.get(posi);
                        jsonObject.remove("readStatus");
                        jsonObject.put("readStatus", 1);
                        historyList.remove(posi);
                        historyList.add(posi, jsonObject);
                        historyList = sortList(historyList);
                        mMyAdapter.setIsRefresh(0);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    } catch (ClassCastException e) {

                    }
                    break;
                // First page, from any reload. The old list object is cleared before the field is
                // replaced. A page shorter than pageSize sets loading to true, so scrolling stops
                // asking for more. For example, 3 rows out of 5 means no more pages.
                case 30:
                    if (historyList.size() > 0) {
                        historyList.clear();
                    }
                    historyList = (List) msg.obj;
                    Log.e("lh", msg.obj + "");
                    if (historyList.size() < pageSize) {
                        loading = true;
                    } else {
                        loading = false;
                    }
                    if (mMyAdapter != null) {
                        mMyAdapter.setIsRefresh(0);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    } else {
                        // The adapter is created here only if none exists. No row-click listener
                        // is set on it here.
                        mMyAdapter = new MyAdapter(historyList, getActivity());
                        historyRecycerView.setAdapter(mMyAdapter);
                    }
                    mDialog.dismiss();
                    mParentSRL.setRefreshing(false);
                    isRefresh = 0;
                    break;
                // Load-more page. Its rows are appended to the current list. If the fragment is
                // detached, the rows are dropped and loading stays true.
                case 31:
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    loadingMore = false;
                    if (getActivity() == null) {
                        break;
                    }
                    historyList.addAll(jsonArray);
                    // Only a full page (pageSize rows) clears loading. A shorter page leaves
                    // loading true from the scroll that started it, which ends paging.
                    if (jsonArray.size() == pageSize) {
                        loading = false;
                        Toast.makeText(getActivity(), "数据已加载更多", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "已没有更多的数据", Toast.LENGTH_SHORT).show();
                    }
                    mMyAdapter.setListData(historyList);
                    mMyAdapter.notifyDataSetChanged();
                    break;
                case 35:
                    // Prefix for the stored address of each uploaded picture: imgCommitHost
                    // followed by "/eventPic/hbh/".
                    final String imgUrl = imgCommitHost + "/eventPic/hbh/";
                    JSONObject jsonObject1 = JSON.parseObject(msg.obj.toString());
                    // msg.obj is parsed as JSON text and must hold position, resultImgName and
                    // resultPic.
                    final int posi = jsonObject1.getInteger("position");
                    final JSONArray resultImgName = JSON.parseArray(jsonObject1.get("resultImgName").toString());
                    final JSONArray resultPic = JSON.parseArray(jsonObject1.get("resultPic").toString());
                    // The upload runs on its own thread. The dialog dismissal, the row update and
                    // the toast are posted back to this handler once every file has been tried.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean failed = false;
                            int h = resultImgName.size();
                            // A failed upload or any exception inside the loop, including a port
                            // value that Integer.valueOf cannot parse, marks the upload as failed,
                            // and the files after it are still uploaded.
                            for (int i = 0; i < resultImgName.size(); i++) {
                                try {
                                    String url = resultImgName.getString(i);
                                    // Uploads the local file resultImgName[i] under the remote
                                    // name resultPic[i], using the SFTP settings read in
                                    // initFindView.
                                    boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), name, psw, remotePath, resultImgName.getString(i), resultPic.getString(i));
                                    if (isUploadSuccess) {
                                        // After a successful upload, the local file is deleted
                                        // only when its path contains "video" or "picture".
                                        if (url.contains("video") || url.contains("picture")) {
                                            try {
                                                File file = new File(url);
                                                file.delete();
                                            } catch (Exception e) {
                                            }
                                        }
                                        // Pictures other than ".mp4" files are recorded in
                                        // ImagesDBTools with the type "event".
                                        if (!url.contains(".mp4"))
                                            ImagesDBTools.addImageName(getActivity(), resultImgName.get(i).toString(), resultPic.get(i).toString(), "event");
                                        // 上传成功后改为完整的图片地址
                                        String img = resultPic.get(i).toString();
                                        // The pic is replaced at the same index, which keeps
                                        // resultPic aligned with resultImgName. This array is
                                        // put into the row once the uploads end, so the row
                                        // gains the full address of each upload that succeeded.
                                        resultPic.remove(i);
                                        resultPic.add(i,imgUrl+img);
                                    } else {
                                        failed = true;
                                    }
                                } catch (Exception e) {
                                    failed = true;
                                    Log.e("lh", "upload failed: " + resultImgName.getString(i), e);
                                }
                            }
                            // Copied into a final local so the posted Runnable can read it.
                            final boolean uploadFailed = failed;
                            // Posted to this handler, so the dialog, the list and the toast are
                            // touched only on the UI thread.
                            MyHandler.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    if (!getActivity().isFinishing()) {
                                        mDialog.dismiss();
                                    }
                                    // The row receives the resultPic array after the upload
                                    // thread has finished rewriting it.
                                    if (posi < historyList.size()) {
                                        // Stored here as a JSONArray object, not as JSON text as
                                        // elsewhere. Readers call toString before parsing, so both
                                        // forms work.
                                        JSONObject newJsonObject = (JSONObject) historyList.get(posi);
                                        newJsonObject.remove("resultPic");
                                        newJsonObject.put("resultPic", resultPic);
                                        historyList.remove(posi);
                                        historyList.add(posi, newJsonObject);
                                        // Unlike the other update paths, which set isRefresh to 0,
                                        // this one sets both isRefresh and isWrite to 1.
                                        mMyAdapter.setIsRefresh(1);
                                        mMyAdapter.setIsWrite(1);
                                        mMyAdapter.setListData(historyList);
                                        mMyAdapter.notifyItemChanged(posi);
                                    }
                                    Toast.makeText(getActivity(), uploadFailed ? "图片上传失败" : "图片上传成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).start();
                    break;
                // Only sets the fragment's isRefresh flag. Nothing is requested.
                case 40:
                    isRefresh = 1;
                    break;
                // Reloads page 1 with the checked filter and the current range, as a
                // pull-to-refresh would, and shows the spinner.
                case 41:
                    onRefresh();
                    break;
            }
        }
    }
}
