/*
 * Shows the signed-in user's pest reports as a paged list for a start and end date. The list
 * reloads on a pull-down, a date pick, a radio or spinner change and a return from the report
 * screen. Each NetworkUtils call is handed the static mHandler. MyHandler applies each reply by
 * message code: 30 replaces the first page, 31 appends a further page, -1 reports a failure and
 * rolls back a pending page, and other codes patch single rows, mark rows read or upload a row's
 * images over SFTP on a worker thread. Rows live in historyList, which MyAdapter also reads, so
 * each change is followed by setListData and a notify call. When the stored login status is the
 * offline value, network actions are refused with a toast.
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
import android.widget.CompoundButton;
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
import com.britelin.spt.mobile.activity.Pest.PestUpActivity;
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
 * Acts as its own click, pull-to-refresh and date-dialog listener. initFindView must run before
 * any other callback, because it creates the handler, the dialog, the adapter and the views that
 * the callbacks use.
 */
public class HarmfulOrganismsMyReportFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SelectDateDialog.OnSelectDateListener {

    /**
     * Message code for thumbnail replies. Its value is 0, so it shares MyHandler's switch with the
     * numeric codes 1, 25, 30, 31, 35, 40 and 41, and no other reply may use what 0.
     */
    private final int SET_IMAGE = 0;
    private MyAdapter mMyAdapter;
    /**
     * Static, so it can be passed to NetworkUtils and reached through the class. It is created in
     * initFindView before the first request and set to null in onDestroy.
     */
    public static Handler mHandler;
    public ImageView image;
    private ProgressDialog mDialog;
    private Calendar ca = Calendar.getInstance();
    private RelativeLayout mStartTimeRL;
    private RelativeLayout mEndTimeRL;
    private LinearLayout mTimeRL;
    /**
     * Calendar months are zero-based, hence the +1; months are kept 1-based from here on. The
     * default range runs from the first day of the current month to today.
     */
    int mStartYear = ca.get(Calendar.YEAR);
    int mStartMonth = ca.get(Calendar.MONTH) + 1;
    int mStartDay = 1;

    int mEndYear = ca.get(Calendar.YEAR);
    int mEndMonth = ca.get(Calendar.MONTH) + 1;
    int mEndDay = ca.get(Calendar.DATE);
    private String mTime;
    private TextView mStartTimeTV;
    private TextView mStartDayTV;
    private TextView mEndTimeTV;
    private TextView mEndDayTV;
    /**
     * Selects which bound the next date pick sets: 1 is the start and 2 is the end. onClick sets
     * it before the dialog opens, and any other value leaves both bounds unchanged.
     */
    int choice = 0;
    private SwipeRefreshLayout mParentSRL;

    private EventAdapter mAdapter;
    private LinearLayout ll_no_data;

    private RadioGroup radioGroup;
    private MySpinner statustype;
    private RadioButton radioButton1;
    private RadioButton radioButton2;


    private LinearLayoutManager manager;
    private int pastVisiblesItems;
    private EmptyRecyclerView historyRecycerView;
    /**
     * Holds the server rows, which are cast both to Map and to fastjson JSONObject (JSONObject
     * implements Map). MyAdapter counts its own reference but binds from this field, so both must
     * point at the same list after every change.
     */
    private List historyList = new ArrayList();
    private OkHttpClient mOkHttpClient;
    /**
     * Set to 1 by handler code 40 and back to 0 after a code 30 or -1 reply; it is separate from
     * the adapter field of the same name.
     */
    private int isRefresh = 0;// 正在刷新
    /**
     * SFTP connection settings, read once in initFindView and used only by the upload thread in
     * handler code 35.
     */
    private String host, port, name, psw, remotePath;
    private String mToken;
    private String imgCommitHost, url = "", type = "", user_id;
    private ImageView selectbt;
    private ImageView pestbt;
    /**
     * page is 1-based and moves up by one for each load-more. pageSize also decides the end of the
     * data: a reply with fewer than 10 rows is the last page.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * While true, the scroll listener requests no further pages. A response with a full page of
     * pageSize rows, a failed load-more (-1) or an offline loadMoreDate sets it back to false.
     */
    private boolean loading = false;
    /**
     * True from a load-more request until its 31 or -1 reply. It lets the -1 case tell a failed
     * load-more apart from a failed first-page load.
     */
    private boolean loadingMore = false;
    private String User = "";

    /**
     * Updates the start or end bound in the same way as onSelectDate, chosen by choice. It only
     * shows the progress dialog, reads the checked radio text and resets page; it sends no
     * request.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Every branch yields the year, a dot and the month, with the month zero-padded below
            // 10; the day goes to its own label. monthOfYear 2 (zero-based) gives the month part
            // "03".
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
            // A radio button must be checked here. With none checked the id is -1, findViewById
            // returns null and getText then fails.
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page = 1;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initFindView wires the views and also sends the first request, so all the state that
        // later callbacks read is set before the view is returned.
        View view = inflater.inflate(R.layout.show_history, container, false);
        initFindView(view);
        return view;
    }


    private void initFindView(View view) {
        // The port stays a string until Integer.valueOf is called in the upload thread.
        host = DefineDBTools.getFTPUrl(getActivity(), "ip");
        port = DefineDBTools.getFTPUrl(getActivity(), "port");
        name = DefineDBTools.getFTPUrl(getActivity(), "clientName");
        psw = DefineDBTools.getFTPUrl(getActivity(), "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(getActivity(), "radius");
        // Base address passed to every NetworkUtils call in this class.
        url = DefineDBTools.getUrl(getContext(), "host");
        List<Configs> configs = DefineDBTools.getConfigsByDetailEnName(getActivity(), "eventPicHost"); // 得到事件图片服务器地址
        // With no eventPicHost config row, the web_image_server_url resource is used as it is. The
        // config value gets a slash appended.
        if (configs != null && configs.size() > 0) {
            imgCommitHost = configs.get(0).getVal() + "/"; // 拼接上斜杠
        } else {
            imgCommitHost = getResources().getString(R.string.web_image_server_url);
        }
        // Must exist before any request below, because each request is handed mHandler to post its
        // reply to.
        mHandler = new MyHandler();
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false); // 点击空白处不取消
        mOkHttpClient = new OkHttpClient();
        // user_id and token are read once and sent with every request; a missing key gives an
        // empty string.
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        XunHuDBTools.deleteOtherDayData(getActivity());
        view.findViewById(R.id.iv_add_data).setVisibility(View.VISIBLE);
        view.findViewById(R.id.iv_add_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult refreshes the list on result code 555, so the report screen
                // must finish with that code for the list to reload.
                startActivityForResult(new Intent(getActivity(), PestUpActivity.class), 555); // 害虫上报
            }
        });

        selectbt = (ImageView) view.findViewById(R.id.selectbt);//搜索框
        selectbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search screen must return result code 111 with a name extra;
                // onActivityResult searches with it.
                startActivityForResult(new Intent(getActivity(), SelectActivity.class).putExtra("hinttext", "搜索寻呼区域,分配人员姓名"), 111);
            }
        });


        statustype = (MySpinner) view.findViewById(R.id.statustype);//状态选择框
        statustype.hiddenico();
        statustype.setVisibility(View.VISIBLE);
        // The spinner holds a single entry. Choosing it reloads page 1 of the current date range.
        List<String> list = new ArrayList<>();
        list.add("全部");
        statustype.setData(list);
        statustype.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                page = 1;
                NetworkUtils.getPestData ("", getResources ().getString (R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                        mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        });

        view.findViewById(R.id.according_to).setVisibility(View.GONE);
        radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        radioButton1 = (RadioButton) view.findViewById(R.id.radioButton_true);
        radioButton2 = (RadioButton) view.findViewById(R.id.radioButton_false);
        // Reacts only to the button becoming checked. The other button's uncheck event passes
        // false and is ignored, so one switch sends one request.
        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Read on every change, so a change of login status takes effect without
                    // recreating the fragment.
                    String loginType = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "");
                    if (loginType.equals("离线")) {
                        Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                    } else {

                            // Restarts paging; handler code 30 then replaces the whole list.
                            page = 1;
                            NetworkUtils.getPestData ("", getResources ().getString (R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                                    mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);

                    }
                }

            }
        });
        // Same handling as the first button; the request sent does not depend on which button is
        // checked.
        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String loginType = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "");
                    if (loginType.equals("离线")) {
                        Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                    } else {

                        page = 1;
                        NetworkUtils.getPestData ("", getResources ().getString (R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                                mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);

                    }
                }

            }
        });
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
        // A pull-down calls onRefresh on this fragment.
        mParentSRL.setOnRefreshListener(this);

        mStartTimeRL.setOnClickListener(this);
        mEndTimeRL.setOnClickListener(this);

        historyRecycerView.setEmptyView(ll_no_data);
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
                // Pull-to-refresh is enabled only while the first visible row is position 0, so a
                // downward swipe in mid-list scrolls instead of refreshing.
                pastVisiblesItems = manager.findFirstVisibleItemPosition();
                if (pastVisiblesItems == 0) {
                    mParentSRL.setEnabled(true);
                } else {
                    mParentSRL.setEnabled(false);
                }
                // Only scrolling toward the end can trigger paging. The end is reached when the
                // first visible index plus the visible count covers the total: with 10 rows, 6 on
                // screen and first visible index 4, 4 + 6 >= 10.
                if (dy > 0) {
                    int visibleItemCount = manager.getChildCount(); // 手机上显示的数目
                    int totalItemCount = manager.getItemCount(); // 总数据个数
                    int pastVisiblesItems = manager.findFirstVisibleItemPosition(); // 得到第一个可见项目的位置

                    if (!loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // Set before the call, so scroll events during the request do not start a
                        // second one.
                        loading = true;
                        loadMoreDate();
                    }
                }
            }
        });


        // The labels are filled from today's date to match the default range: day "01" and today's
        // year.month for the start, today's day and year.month for the end.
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
        // When offline, no request is sent and no adapter is attached, so the list stays empty.
        String loginType = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "");
        if (loginType.equals("离线")) {
            Toast.makeText (getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
        } else {

                // The request goes out before the adapter exists. Its reply arrives later on the
                // main thread through mHandler, and by then the adapter below is set.
                NetworkUtils.getPestData ("", getResources ().getString (R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                        mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            // The adapter gets the same list object as historyList, which keeps the count and the
            // bound rows in step.
            mMyAdapter = new MyAdapter(historyList, getActivity());
            historyRecycerView.setAdapter(mMyAdapter);
            mMyAdapter.setOnItemClickListener((new OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int position) {
                    // Passes the row's JSON text, with a trailing space, to the detail screen
                    // under the json extra.
                    startActivity(new Intent(getActivity(), UpDetailsActivity.class).putExtra("json", historyList.get (position) + " "));
                }


            }));
        }
    }


    //上拉加载
    public void loadMoreDate() {
        // Called by the scroll listener with loading already set to true.
        String loginType = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "");
        if (loginType.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            // Clears the guard set by the scroll listener so that a later scroll can try again.
            loading = false;
        } else {
            // type is refreshed from the checked button; both branches below send the same request
            // for the next page.
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            // Advanced before the request. Handler code -1 steps it back if the request fails.
            page += 1;
            loadingMore = true;
            if (type.equals("否")) {
                NetworkUtils.getPestData ("", getResources ().getString (R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                        mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getPestData ("", getResources ().getString (R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                        mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        }
    }


    @Override
    public void onRefresh() {
        // Shows the spinner even when called from code (handler code 41, result code 555), not
        // only after a swipe.
        mParentSRL.setRefreshing(true);
        String loginType = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "");
        if (loginType.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            // Stopped at once when offline, since no reply will come to stop it.
            mParentSRL.setRefreshing(false);
        } else {
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            // Restarts at page 1. The code 30 or -1 reply stops the spinner.
            page = 1;
            if (type.equals("否")) {
                NetworkUtils.getPestData ("", getResources ().getString (R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                        mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getPestData ("", getResources ().getString (R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                        mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Only the two date rows are registered with this listener. Each one records which bound
        // to set before opening the dialog.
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
        // The dialog opens on today's date, with the zero-based month that Calendar gives, and
        // answers through onSelectDate on this fragment.
        Calendar c = Calendar.getInstance();
        new SelectDateDialog(getActivity(), "", mToken, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 24, 1).show();
    }

    @Override
    public void onSelectDate(int year, int monthOfYear, int dayOfMonth, long time, int position) {
        // mTime keeps the picked date unpadded, with the month made 1-based: monthOfYear 0 and day
        // 5 give year-1-5.
        mTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        String days;
        // Yields the year, a dot and the zero-padded month in every branch, the same text as the
        // listener above.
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

        // When offline, the labels and stored bounds still change but no request is sent. The next
        // online reload uses the new range.
        String loginType = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "");
        if (loginType.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            return;
        }
        mDialog.setMessage("正在获取历史数据");
        // Dismissed by the code 30 or -1 reply.
        mDialog.show();
        RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
        type = rb2.getText().toString();
        // A new range starts from the first page. The request is the same whichever radio button
        // is checked.
        page = 1;
        if (type.equals("否")) {
            NetworkUtils.getPestData ("", getResources ().getString (R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                    mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        } else {
            NetworkUtils.getPestData ("", getResources ().getString (R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                    mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int posi;
        JSONArray jsonArray = new JSONArray();
        JSONArray imgJsonArray = new JSONArray();
        // Dispatch is on resultCode, not requestCode, so each child screen must finish with one of
        // the codes matched here. RESULT_OK (-1) and RESULT_CANCELED (0) fall to default and
        // change nothing.
        switch (resultCode){
            case 111: //获取查询数据
                page = 1;
                // Searches by the returned name and the spinner value, from page 1 of the current
                // date range. The reply arrives through mHandler.
                NetworkUtils.getSuspiciousByDate (statustype.getvalue (), data.getStringExtra ("name"), getResources ().getString (R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                        mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
                SelectHistory selectHistory = new SelectHistory();
                // Each search term is stored once in SelectHistory through LitePal; an existing
                // row with the same shname prevents a second insert.
                List<SelectHistory> list = DataSupport.where("shname = ? ", data.getStringExtra("name")).find(SelectHistory.class);
                if (list.size() < 1) {
                    selectHistory.setShname(data.getStringExtra("name"));
                    selectHistory.save();
                }


                break;

            case 200:
                // The photo extra must be non-null. It holds one path or several joined by commas,
                // possibly in a list's text form.
                String photo_url = data.getStringExtra("photo");
                posi = data.getIntExtra("position", 0); // 得到点击的位置
                JSONObject resultContent = (JSONObject) historyList.get(posi);
                // Existing arrays are loaded so that new entries are appended. A row without them
                // starts from the empty arrays created above.
                if (resultContent.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(resultContent.get("resultPic").toString());
                }
                if (resultContent.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(resultContent.get("resultImgName").toString());
                }
                // Each path is cleaned of spaces and brackets: "[a.jpg, b.jpg]" splits into
                // "[a.jpg" and " b.jpg", which become "a.jpg" and "b.jpg".
                if ((photo_url != null) & photo_url.contains(",")) {
                    String[] imgs = photo_url.split(",");
                    for (int i = 0; i < imgs.length; i++) {
                        String imageUrl = imgs[i];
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
                        // resultImgName gets the local path, and resultPic gets at the same index
                        // a name of 50 random characters plus the path's extension. The extension
                        // is taken from the last dot, so each path must contain one.
                        jsonArray.add(imageUrl);
                        imgJsonArray.add(DBUtils.createRandomCharData(50) + imageUrl.substring(imageUrl.lastIndexOf("."), imageUrl.length()));
                    }
                } else {
                    String img_path = data.getStringExtra("photo");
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
                // Both arrays are stored back as JSON text, the form that later reads parse with
                // JSON.parseArray.
                resultContent.remove("resultPic");
                resultContent.remove("resultImgName");
                resultContent.put("resultPic", imgJsonArray.toJSONString());
                resultContent.put("resultImgName", jsonArray.toJSONString());
                // The row is removed and reinserted at the same index, and only that item is
                // redrawn.
                historyList.remove(posi);
                historyList.add(posi, resultContent);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);
                mMyAdapter.notifyItemChanged(posi);
                break;

            case 101:
            case 102:
                // A single path arrives under the path extra and is appended like one entry of
                // code 200.
                String photo_url1 = data.getStringExtra("path");
                posi = data.getIntExtra("position", 0); // 得到点击的位置
                JSONObject jsonObject1 = (JSONObject) historyList.get(posi);
                if (jsonObject1.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject1.get("resultPic").toString());
                }
                if (jsonObject1.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject1.get("resultImgName").toString());
                }
                jsonArray.add(photo_url1);
                // Keeps the two arrays paired: the new local path and its random remote name share
                // the last index.
                imgJsonArray.add(DBUtils.createRandomCharData(50) + photo_url1.substring(photo_url1.lastIndexOf("."), photo_url1.length()));
                jsonObject1.remove("resultPic");
                jsonObject1.remove("resultImgName");
                jsonObject1.put("resultPic", imgJsonArray.toJSONString());
                jsonObject1.put("resultImgName", jsonArray.toJSONString());
                historyList.remove(posi);
                historyList.add(posi, jsonObject1);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);
                mMyAdapter.notifyItemChanged(posi);
                break;
            case 103: // 预览返回值
                String photo_url2 = data.getStringExtra("path");
                posi = data.getIntExtra("position", 0); // 得到点击的position
                int photoPosition = data.getIntExtra("photoPosition", 0); // 得到点击图片的position
                JSONObject jsonObject = (JSONObject) historyList.get(posi);
                if (jsonObject.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject.get("resultPic").toString());
                }
                if (jsonObject.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject.get("resultImgName").toString());
                }
                // Removes the tapped photo from both arrays at photoPosition. It then walks
                // backwards removing any other entry with the same path; going backwards keeps the
                // lower indexes valid after each removal, and removing from both arrays keeps them
                // paired.
                jsonArray.remove(photoPosition);
                imgJsonArray.remove(photoPosition);
                for (int i = jsonArray.size() - 1; i >= 0; i--) {
                    if (jsonArray.get(i).toString().equals(photo_url2)) {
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
            case 300:
                // A video path arrives under the photo extra. Its random name keeps the extension,
                // such as .mp4, which code 35 uses to leave videos out of the image database.
                String img_path_vedio = data.getStringExtra("photo");
                posi = data.getIntExtra("position", 0); // 得到点击的位置
                JSONObject object_vedio = (JSONObject) historyList.get(posi);
                if (object_vedio.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(object_vedio.get("resultPic").toString());
                }
                if (object_vedio.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(object_vedio.get("resultImgName").toString());
                }
                jsonArray.add(img_path_vedio);
                imgJsonArray.add(DBUtils.createRandomCharData(50) + img_path_vedio.substring(img_path_vedio.lastIndexOf("."), img_path_vedio.length()));
                object_vedio.remove("resultPic");
                object_vedio.remove("resultImgName");
                object_vedio.put("resultPic", imgJsonArray.toJSONString());
                object_vedio.put("resultImgName", jsonArray.toJSONString());
                historyList.remove(posi);
                historyList.add(posi, object_vedio);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);
                mMyAdapter.notifyItemChanged(posi);

                break;
            case 555: // 害虫上报
                // Reloads page 1 after a report is sent.
                onRefresh(); // 刷新列表
                break;
            default:
                break;
        }



    }

    /**
     * Bubble-sorts the list in place by readStatus in ascending order, so rows with 0 come before
     * rows with 1. The strict > keeps equal rows in their order: [1,0,1,0] becomes [0,0,1,1].
     * Every element must be a JSONObject with a readStatus value, because the comparison unboxes
     * it. Returns the list it was given.
     */
    public static List sortList(List sortList) {
        for (int i = 0; i < sortList.size(); i++) {
            for (int j = 0; j < sortList.size() - 1 - i; j++) {
                JSONObject oneJsonObject = (JSONObject) sortList.get(j);
                JSONObject twoJsonObject = (JSONObject) sortList.get(j + 1);
                if (oneJsonObject.getInteger("readStatus") > twoJsonObject.getInteger("readStatus")) {
                    // Swaps j and j+1 using remove/add pairs. After the first pair, j holds two
                    // and j+1 still holds two, so the second pair puts one at j+1.
                    sortList.remove(j);
                    sortList.add(j, twoJsonObject);
                    sortList.remove(j + 1);
                    sortList.add((j + 1), oneJsonObject);
                }
            }
        }
        return sortList;
    }


    /**
     * handler 执行的动作
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1: // 接口异常
                    // Only a failed load-more rolls back: page returns to the last loaded page and
                    // loading clears so scrolling can retry. The page > 1 check keeps page from
                    // going below the first page.
                    if (loadingMore && page > 1) {
                        loadingMore = false;
                        page -= 1;
                        loading = false;
                    }
                    mParentSRL.setRefreshing(false);
                    mDialog.dismiss();
                    // A detached fragment stops here, before the toasts that need an activity.
                    if (getActivity() == null) {
                        break;
                    }
                    if (!NetworkUtils.isNetworkConnected(getActivity())) { // 是否打开了网络
                        Toast.makeText(getActivity(), "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                    } else if (msg.obj != null) {
                        Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    } else {
                        // A failure with no message while the network is up empties the list and
                        // attaches a new adapter. The row click listener is carried over so rows
                        // stay tappable.
                        historyList.clear();
                        OnItemClickListener listener = mMyAdapter != null ? mMyAdapter.mOnItemClickListener : null;
                        mMyAdapter = new MyAdapter(historyList, getActivity());
                        mMyAdapter.setOnItemClickListener(listener);
                        historyRecycerView.setAdapter(mMyAdapter);
                    }
                    isRefresh = 0;
                    break;


                case 30: { // 得到历史数据
                        // The old list is cleared and the field is replaced by the reply's list.
                        // setListData below then points the adapter at it, since binding reads
                        // historyList.
                        if (historyList.size() > 0) {
                            historyList.clear();
                        }
                        historyList = (List) msg.obj;

                        // A short first page means there is no more data: 7 rows, below 10, sets
                        // loading so the scroll listener stops requesting.
                        if (historyList.size() < pageSize) {
                            loading = true;
                        } else {
                            loading = false;
                        }


                        mMyAdapter.setIsRefresh(0);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                        mDialog.dismiss();
                        mParentSRL.setRefreshing(false);
                        isRefresh = 0;
                    break;
                }


                case SET_IMAGE: { // 历史上报图片
                        // Each entry is a Map holding an ImageView, a Bundle with the bitmap, and
                        // the layout to add the view to.
                        List imageListContent = (List) msg.obj;
                        for (int i = 0; i < imageListContent.size(); i++) {
                            Map map = (Map) imageListContent.get(i);
                            ImageView eventImageView = (ImageView) map.get("eventImageView");
                            Bundle bundler = (Bundle) map.get("bundle");
                            // Shown as an 80x80 thumbnail. The tag keeps the unscaled bitmap for
                            // ImageDetailActivity.
                            Bitmap bitmap = Bitmap.createScaledBitmap((Bitmap) bundler.getParcelable("bitmap"), 80, 80, true);
                            eventImageView.setImageBitmap(bitmap);
                            String s = (String) map.get("listImage");
                            LinearLayout imagesLinearLayout = (LinearLayout) map.get("imagesLinearLayout");
                            // Added at index 0, so later entries appear before earlier ones.
                            imagesLinearLayout.addView(eventImageView, 0);
                            final Bundle b = new Bundle();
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
                }

                case 31: { // 加载获取更多历史事件信息，添加到Adapter

                        JSONArray array = (JSONArray) msg.obj;
                        // Cleared before the detach check, so a later failure is not taken for a
                        // failed load-more.
                        loadingMore = false;
                        if (getActivity() == null) {
                            break;
                        }
                        // The appended page joins the same list object, so the adapter's reference
                        // stays valid.
                        historyList.addAll(array);

                        // Only a full page keeps paging open: 10 rows clears loading, while 4 rows
                        // leaves it set and reports that there is no more data.
                        if (array.size() == pageSize) {
                            loading = false;
                            Toast.makeText(getActivity(), "数据已加载更多", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "已没有更多的数据", Toast.LENGTH_SHORT).show();
                        }


                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();

                    break;
                }

                case 1: // 事件状态更新
                    mDialog.dismiss();
                    if (historyList != null && historyList.size() > 0) {
                        // Carries the status change: flowStatus, an optional position, result,
                        // plan with operatorName, eventId and isSocket.
                        JSONObject data = (JSONObject) msg.obj;
                        String type = data.getString("flowStatus");
                        int position = -1;
                        // A position in the message gives the row index directly. Code 120 is then
                        // written to SocketService.session, and any exception from that write is
                        // dropped.
                        if (data.getInteger("position") != null) {
                            position = data.getInteger("position");
                            JSONObject object1 = new JSONObject();
                            object1.put("code", 120);
                            try {
                                SocketService.session.write(object1.toJSONString());
                            } catch (Exception e) {

                            }
                        } else {
                            String event = data.getString("eventId");
                            int k = -1;
                            // Without a position in the message, the row is found by eventId and
                            // the last match wins. With no match, no row is updated.
                            for (int i = 0; i < historyList.size(); i++) {
                                Map map1 = (Map) historyList.get(i);
                                String newEvent = (String) map1.get("eventId");
                                if (event.equals(newEvent)) {
                                    k = i;
                                }
                                position = k;
                            }
                        }
                        if (position < 0) {
                            break;
                        }
                        Map map = (Map) historyList.get(position);
                        // Only the fields present in the message are replaced; flowStatus is
                        // always written.
                        if (data.getString("result") != null) {
                            String result = data.getString("result");
                            map.remove("result");
                            map.put("result", result);
                        }
                        if (data.getString("plan") != null) {
                            map.remove("plan");
                            map.put("plan", data.getString("plan"));
                            map.remove("operatorName");
                            map.put("operatorName", data.getString("operatorName"));
                        }

                        map.remove("flowStatus");
                        map.put("flowStatus", type);
                        historyList.remove(position);
                        historyList.add(position, map);
                        // Redraws the whole list because the row may have been found by eventId
                        // rather than by a known index.
                        mMyAdapter.setIsRefresh(0);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                        // Only a message without isSocket, for a row with images, goes on to
                        // upload them. The row index is sent along with both image arrays and the
                        // eventId.
                        if (data.get("isSocket") == null) {
                            if (map.get("resultImgName") != null) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    mDialog.setMessage("文字上传完毕，正在上传图片,请勿关闭");
                                    mDialog.show();
                                }
                                NetworkUtils.updateEvenResultPic(position, map.get("resultImgName").toString(), map.get("resultPic").toString(), map.get("eventId").toString(), url, mHandler, mToken);
                            }
                        }
                    }
                    break;
                case 35: { // 得到图片返回值
                        // Prefix placed before each uploaded remote name to form the stored
                        // address.
                        String imgUrl = imgCommitHost + "/eventPic/hbh/";
                        JSONObject object1 = JSON.parseObject(msg.obj.toString());
                        final int posi = object1.getInteger("position");
                        final JSONArray resultImgName = JSON.parseArray(object1.get("resultImgName").toString());
                        final JSONArray resultPic = JSON.parseArray(object1.get("resultPic").toString());
                        // Uploads run off the main thread because the SFTP calls block. The row
                        // and the adapter are touched only in the Runnable posted below.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // resultImgName holds local paths and resultPic the remote names
                                // at the same indexes. If resultPic is shorter, getString throws,
                                // and that counts as a failed upload.
                                int length = resultImgName.size();
                                boolean allUploaded = true;
                                for (int i = 0; i < length; i++) {
                                    try {
                                        String url = resultImgName.getString(i);
                                        // Uploads resultImgName[i] under the name resultPic[i]. A
                                        // non-numeric port throws here; the error is logged, the
                                        // upload counts as failed and the remaining uploads still
                                        // run.
                                        boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), name, psw, remotePath, resultImgName.getString(i), resultPic.getString(i));
                                        if (isUploadSuccess) { // 如果上传成功
                                            // Local copies are deleted only when the path contains
                                            // video or picture; the delete result is not checked.
                                            if (url.contains("video") || url.contains("picture")) { // 删除本地缓存文件
                                                try {
                                                    File file1 = new File(url);
                                                    file1.delete();
                                                } catch (Exception e) {
                                                }
                                            }
                                            // Files ending in .mp4 are not added; other uploads
                                            // record the local path and the remote name under
                                            // event.
                                            if (!url.contains(".mp4")) { // 不是视频
                                                ImagesDBTools.addImageName(getActivity(), resultImgName.get(i).toString(), resultPic.get(i).toString(), "event"); // 将路径名插入到数据库
                                            }
                                            // On success the entry becomes imgUrl plus the remote
                                            // name; failed entries keep the bare name.
                                            String img = resultPic.get(i).toString();
                                            resultPic.remove(i);
                                            resultPic.add(i, imgUrl + img);
                                        } else {
                                            allUploaded = false;
                                        }
                                    } catch (Exception e) {
                                        allUploaded = false;
                                        Log.e("HarmfulOrganismsMyReport", "upload failed: " + resultImgName.getString(i), e);
                                    }
                                }
                                // The row and the message are updated on the main thread once
                                // every upload has run.
                                final boolean uploaded = allUploaded;
                                // Posted through this handler so it runs on the main thread after
                                // the loop ends.
                                MyHandler.this.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        // The row is replaced only if the index still exists,
                                        // because a code 30 reply during the upload can have
                                        // replaced the list.
                                        if (posi < historyList.size()) {
                                            JSONObject newEventObject = (JSONObject) historyList.get(posi);
                                            newEventObject.remove("resultPic");
                                            // Stored here as a JSONArray object, while the edits
                                            // in onActivityResult store JSON text.
                                            newEventObject.put("resultPic", resultPic);
                                            historyList.remove(posi);
                                            historyList.add(posi, newEventObject);  // 在原位置上添加圖片
                                            mMyAdapter.setIsRefresh(1);
                                            mMyAdapter.setIsWrite(1);
                                            mMyAdapter.setListData(historyList);
                                            mMyAdapter.notifyItemChanged(posi);
                                        }
                                        Toast.makeText(getActivity(), uploaded ? "图片上传成功" : "图片上传失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }).start();
                        // Dismissed as soon as the thread starts, not when the uploads end. The
                        // toast in the posted Runnable reports the outcome.
                        if (!getActivity().isFinishing()) {
                            mDialog.dismiss(); // 得到返回值关闭
                        }
                    break;
                }

                case 40:
                    // Code 40 only sets the flag; code 41 reloads page 1 through onRefresh.
                    isRefresh = 1;
                    break;
                case 41:
                    onRefresh();
                    break;
                case 25: // 标记为已读并重新排序
                    try {
                        // msg.obj holds the row index as text. The row is marked read and the list
                        // re-sorted, so read rows move after unread ones.
                        int posi = Integer.valueOf(msg.obj.toString());
                        JSONObject oneJsonObject = (JSONObject) historyList.get(posi);
                        oneJsonObject.remove("readStatus");
                        oneJsonObject.put("readStatus", 1);
                        historyList.remove(posi);
                        historyList.add(posi, oneJsonObject);
                        // sortList returns the same list, so the adapter's reference stays valid.
                        historyList = sortList(historyList);
                        mMyAdapter.setIsRefresh(0);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    } catch (ClassCastException e) {
                    }
                    break;
                default:
                    break;

            }

        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared field so that replies arriving later no longer reach this fragment's
        // views through it.
        mHandler = null;
    }


    /**
     * Binds one report per row, with a nested 4-column grid of its photos. Row taps go to the
     * OnItemClickListener that the fragment sets.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        /**
         * Set through setIsRefresh; it is separate from the fragment's field of the same name.
         */
        private int isRefresh = 0;


        /**
         * Used only by getItemCount. It must be the same list as the fragment's historyList, which
         * onBindViewHolder reads.
         */
        private List mHistoryList;
        // 自定义接口，用于回调点击事件
        private OnItemClickListener mOnItemClickListener;
        private Context mContext;
        private LayoutInflater inflater;
        private int isWrite;

        public MyAdapter(List historyList, Context context) {
            this.mHistoryList = historyList;
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.harmful_organisms_myreport_history_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        /**
         * Because each type is unique, a holder is reused only for its own position, so a row
         * never shows another row's nested grid. The cost is one holder per row.
         */
        @Override
        public int getItemViewType(int position) {
            // 以position作为视图类型，每一项互不相同
            return position;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            ViewHolder mHolder = holder;
            final JSONArray mPhotoList = new JSONArray();
            final int index = position;
            // Reads the fragment's historyList by index, not mHistoryList.
            final Map historyMap = (Map) historyList.get(index); // 获取列表里面的每一个数据的详情

            Log.d("sadhjfjkhsfdjkh", "" + historyMap);

            mHolder.time.setText(historyMap.get("createDate") + "");
            mHolder.lonlat.setText(historyMap.get("lon") + "" + "/" + historyMap.get("lat") + "");
            mHolder.address.setText(historyMap.get("polygonName")+"");
            mHolder.content.setText(historyMap.get("content") + "");

            // photo must be JSON array text whose elements are objects with a fileUrl. Each one
            // becomes web_head_image_server_url followed by that value.
            JSONArray ja = JSON.parseArray(historyMap.get("photo")+"");

            for (int i = 0; i < ja.size(); i++) {
             JSONObject jo = JSONObject.parseObject(ja.get(i)+"");
                Log.d("sdxfgdtehfdhfd",getResources().getString(R.string.web_head_image_server_url)+jo.get("fileUrl"));
                mPhotoList.add(getResources().getString(R.string.web_head_image_server_url)+jo.get("fileUrl"));
            }


            // A new EventAdapter is made on each bind and also stored in the fragment's mAdapter,
            // which therefore holds the one for the most recently bound row.
            mAdapter = new EventAdapter(getActivity(),mPhotoList);
            //绑定监听
            mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int position) {
                    // Opens the preview read-only (isDelete 0) with request 103. onActivityResult
                    // acts only on result codes.
                    startActivityForResult(new Intent(getActivity(), PreviewActivity.class).putExtra("url", mPhotoList.get(position).toString()).putExtra("isDelete", 0), 103);
                }

            });
            holder.etf_rv.setAdapter(mAdapter);
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
            holder.etf_rv.setLayoutManager(manager);

            mHolder.aaddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is converted to JSON and logged, then PatrolMainActivity.setmain is
                    // called; the row itself is not passed on.
                    JSONObject jo = (JSONObject) JSONObject.parse(String.valueOf(historyMap));
                    Log.d("sjhdjhdhjd",""+jo);
                    PatrolMainActivity.setmain();
                }
            });


        }

        @Override
        public int getItemCount() {
            return mHistoryList.size();
        }


        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView time;
            private TextView content;
            private TextView lonlat;
            private TextView address;
            private ImageView aaddress;
            private RecyclerView etf_rv;

            public ViewHolder(View itemView) {
                super(itemView);
                time = (TextView) itemView.findViewById(R.id.time);
                content = (TextView) itemView.findViewById(R.id.content);
                lonlat = (TextView) itemView.findViewById(R.id.harmful_lonlat);
                address = (TextView) itemView.findViewById(R.id.harmful_address);
                aaddress = (ImageView) itemView.findViewById(R.id.address);
                etf_rv = (RecyclerView) itemView.findViewById(R.id.etf_rv);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener must be set before a row is tapped. getPosition gives the
                        // holder's current position.
                        mOnItemClickListener.setOnItemClickListener(v, getPosition());
                    }
                });
            }
        }

        /**
         * Replaces the list used by getItemCount; callers follow with a notify call.
         */
        public void setListData(List historyList) {
            this.mHistoryList = historyList;
        }

        public void setIsWrite(int write) {
            isWrite = write;
        }

        public void setIsRefresh(int isRefresh) {
            this.isRefresh = isRefresh;
        }

        /**
         * Handles taps in a ShowHistoryImageAdapter for the row at index. With isWrite 1 the grid
         * is editable: the slot just past the last image (position equal to the name count, such
         * as 3 with 3 images) opens SelectPhotoActivity for up to 8 photos with request 100. Any
         * other slot opens the preview with deletion allowed, which is answered by result 103.
         * Otherwise a tap opens the resultPic entry: videos in PreviewActivity, images in
         * ImageDetailActivity.
         */
        private void setAdapterClick(ShowHistoryImageAdapter newAdapter, final int index, final int isWrite) {
            newAdapter.setOnItemClickListener(new ShowHistoryImageAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int position) {
                    if (isWrite == 1) {
                        JSONObject jsonObject = (JSONObject) historyList.get(index);
                        JSONArray resultImgName = new JSONArray();
                        if (jsonObject.get("resultImgName") != null) {
                            resultImgName = JSON.parseArray(jsonObject.get("resultImgName").toString());
                        }
                        if (position == resultImgName.size()) {
                            Intent intent = new Intent(mContext, SelectPhotoActivity.class);
                            intent.putExtra("position", index); // 传回点击的第几个item
                            intent.putExtra("photoNumber", resultImgName.size());
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else { // 预览界面
                            JSONArray newImagesName = JSON.parseArray(((JSONObject) historyList.get(index)).get("resultImgName").toString());
                            Intent intent = new Intent(mContext, PreviewActivity.class);
                            intent.putExtra("url", newImagesName.get(position).toString());
                            intent.putExtra("isDelete", 1);
                            intent.putExtra("position", index); // 传回点击的第几个item
                            intent.putExtra("photoPosition", position); // 传回点击的第几张图片
                            startActivityForResult(intent, 103);
                        }
                    } else {
                        JSONObject newObject = (JSONObject) historyList.get(index);
                        if (newObject.getString("resultPic") != null) {
                            JSONArray newJSONArray = JSON.parseArray(newObject.getString("resultPic").toString());
                            if (!TextUtils.isEmpty(newJSONArray.get(position).toString())) {
                                if (newJSONArray.get(position).toString().contains(".mp4")) { // 如果是视频，跳转到视频预览
                                    Intent intent = new Intent(mContext, PreviewActivity.class);
                                    intent.putExtra("url", newJSONArray.get(position).toString());
                                    intent.putExtra("isDelete", 0);
                                    startActivityForResult(intent, 103);
                                } else {
                                    Intent intent = new Intent(mContext, ImageDetailActivity.class);
                                    intent.putExtra("url", newJSONArray.get(position).toString());
                                    mContext.startActivity(intent); // 直接打开网络图片
                                }
                            }
                        }
                    }
                }
            });
        }


        // 设置条目点击回调
        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }
    }

    // 定义接口
    interface OnItemClickListener {
        /**
         * Row tap callback; position is the tapped row's position in the adapter.
         */
        void setOnItemClickListener(View view, int position);
    }
}
