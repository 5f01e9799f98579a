/*
 * Shows a paged, pull-to-refresh list of event records queried by a date range, a category
 * spinner, an optional search code and a yes/no radio flag, and lets rows collect local photos
 * whose files are later sent over SFTP. Every list query calls NetworkUtils.getSuspiciousByDate
 * with the static mHandler, and MyHandler's message codes then replace the list (30), append a
 * page (31), handle errors (-1), update one event's result (1), set a row's readStatus (25) or run
 * the upload (35). historyList is the shared state: handler cases and onActivityResult edit its
 * rows in place, then hand it to MyAdapter through setListData before redrawing. page, loading and
 * loadingMore coordinate paging between the scroll listener, loadMoreDate and the handler.
 * initFindView must run first, since it creates the handler and the progress dialog that every
 * later path uses.
 */
package com.britelin.spt.mobile.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.squareup.picasso.Picasso;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ElectronicNetBar.ElectronicNetBarBDMapActivity;
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.SelectActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.adapter.ShowHistoryImageAdapter;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.db.XunHuDBTools;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.dialog.SelectDateDialog;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.entity.SelectHistory;
import com.britelin.spt.mobile.service.SocketService;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.DateUtils;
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

public class SuspiciousEventsFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SelectDateDialog.OnSelectDateListener {
    /**
     * What value of the handler message that carries a batch of loaded bitmaps to place into image
     * views.
     */
    private final int SET_IMAGE = 0;
    /**
     * SFTP connection settings read in initFindView and used only by the upload thread of handler
     * case 35, where port is parsed with Integer.valueOf.
     */
    private String host;
    private String port;
    private String name;
    private String psw;
    private String remotePath;
    private ProgressDialog mDialog;
    private OkHttpClient mOkHttpClient;
    private String user_id;
    /**
     * Being static, this is one handler shared by the whole class: initFindView assigns a new one
     * and onDestroy sets it to null, so any holder of this field must expect null after the
     * fragment is destroyed.
     */
    public static Handler mHandler;
    private Calendar ca = Calendar.getInstance();
    //日历对象

    int mStartYear = ca.get(Calendar.YEAR);
    int mStartMonth = ca.get(Calendar.MONTH) + 1;
    //获取月份，0表示1月份
    int mStartDay = 1;
    /**
     * Together with the start fields above, the default range runs from the first of the current
     * month to today. These ints are joined unpadded into the request dates, so month 3 day 5 is
     * sent as ...-3-5, unlike the zero-padded yyyy-MM-dd text used by the first request.
     */
    int mEndYear = ca.get(Calendar.YEAR);
    int mEndMonth = ca.get(Calendar.MONTH) + 1;
    //获取月份，0表示1月份
    int mEndDay = ca.get(Calendar.DAY_OF_MONTH);
    /**
     * Search term returned by SelectActivity with result 111; empty means no term. It is non-empty
     * while the cz reset view is shown, and the cz click clears it.
     */
    private String code = "";
    private TextView cz;
    private ImageView selectbt;
    private TextView mEndTimeTV;
    private TextView mStartDayTV;
    private TextView mEndDayTV;
    private RelativeLayout mStartTimeRL;
    private TextView mStartTimeTV;
    private RelativeLayout mEndTimeRL;
    /**
     * Which date the next picker result sets: 1 for start, 2 for end, assigned by onClick before
     * the dialog opens. At 0 a result changes neither date but the reload still runs.
     */
    int choice = 0;
    private String mTime;
    private EmptyRecyclerView historyRecycerView;
    private LinearLayout ll_no_data;
    /**
     * Rows shown by the list, each a fastjson JSONObject that the code also reads as a Map, since
     * JSONObject implements Map. Handler case 30 replaces this reference, so the adapter must be
     * handed the new list through setListData.
     */
    private List historyList = new ArrayList<>();
    private MyAdapter mMyAdapter;
    /** Opens a tapped row; every adapter this fragment makes is given it. */
    private final OnItemClickListener rowClick = new OnItemClickListener() {
        @Override
        public void setOnItemClickListener(View view, int position) {
            Intent intent = new Intent(getActivity(), ElectronicNetBarBDMapActivity.class);
            // The whole row is passed as JSON text together with the type extra "2".
            intent.putExtra("json", historyList.get(position).toString());
            intent.putExtra("type", "2");
            startActivity(intent);
        }
    };
    private MySpinner statustype;
    private String imgCommitHost;
    private SwipeRefreshLayout mParentSRL;
    /**
     * Set to 1 by handler message 40 and back to 0 after list loads and errors; the adapter keeps
     * its own separate isRefresh.
     */
    private int isRefresh = 0;
    private LinearLayoutManager manager;
    /**
     * Server base passed to every request, read from the "host" setting in initFindView.
     */
    private String url = "";
    /**
     * Text of the checked radio button at the last request; "否" maps to the flag "0", any other
     * text to "1".
     */
    private String type = "";
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioGroup radioGroup;
    private LinearLayout mTimeRL;
    /**
     * Date-picker callback with the same steps as onSelectDate: it stores the chosen start or end
     * date according to choice, updates the labels and reloads page 1 with the checked radio
     * button's flag.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            String days = "";
            // The label text is the year, a dot and the month padded to two digits, e.g.
            // monthOfYear 2 gives "03" and monthOfYear 10 gives "11"; the day is written to its
            // own label instead.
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

                    days = new StringBuffer().append(year).append(".").append(monthOfYear + 1)
                            .append("").toString();


                } else {

                    days = new StringBuffer().append(year).append(".").append(monthOfYear + 1)
                            .append("").toString();
                }
            }
            if (choice == 1) {


                //点击开始时间
                mStartYear = year;
                mStartMonth = monthOfYear + 1;
                //获取月份，0表示1月份
                mStartDay = dayOfMonth;


                if (dayOfMonth < 10) {
                    mStartDayTV.setText(String.valueOf("0" + dayOfMonth));

                } else {
                    mStartDayTV.setText(String.valueOf(dayOfMonth));

                }
                mStartTimeTV.setText(days);


                //点击开始时间
            } else if (choice == 2) {

                //点击结束时间
                mEndYear = year;
                mEndMonth = monthOfYear + 1;
                //获取月份，0表示1月份
                mEndDay = dayOfMonth;

                if (dayOfMonth < 10) {
                    mEndDayTV.setText(String.valueOf("0" + dayOfMonth));

                } else {
                    mEndDayTV.setText(String.valueOf(dayOfMonth));
                }
                mEndTimeTV.setText(days);
            }
            // The progress dialog stays up until a handler reply (case 1, -1 or 30) dismisses it.
            mDialog.setMessage("正在获取历史数据");
            mDialog.show();
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page = 1;
            if (type.equals("否")) {
                NetworkUtils.getSuspiciousByDate(statustype.getvalue(), code, getResources().getString(R.string.control_pictures), page,
                        pageSize, "0", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" +
                                mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getSuspiciousByDate(statustype.getvalue(), code, getResources().getString(R.string.control_pictures), page,
                        pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" +
                                mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        }
    };

    /**
     * First visible position seen on the last scroll; it decides whether pull-to-refresh is
     * enabled.
     */
    private int pastVisiblesItems;
    /**
     * Token from the user_info preferences, sent with every request and also given to the date
     * dialog.
     */
    private String mToken;
    /**
     * Blocks load-more while true. The scroll listener sets it before a page request; handler
     * cases 30 and 31 leave it true after a page shorter than pageSize, so paging stops once fewer
     * rows come back, while case -1 after a failed next page or an offline loadMoreDate resets it.
     */
    private boolean loading = false;
    /**
     * True only while a next-page request started by loadMoreDate is pending, so an error reply
     * can undo its page increment.
     */
    private boolean loadingMore = false;
    /**
     * 1-based page number: every fresh query resets it to 1 and loadMoreDate advances it by one.
     */
    private int page = 1;
    private int pageSize = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is fully wired by initFindView before it is returned.
        View view = inflater.inflate(R.layout.show_history, container, false);
        initFindView(view);
        return view;
    }

    /**
     * Runs once per created view: reads server and login settings, builds the handler and progress
     * dialog, wires every control and issues the first query unless the login is offline. The
     * handler must exist before any request, because each request is given mHandler.
     */
    private void initFindView(View view) {

        host = DefineDBTools.getFTPUrl(getActivity(), "ip");
        port = DefineDBTools.getFTPUrl(getActivity(), "port");
        name = DefineDBTools.getFTPUrl(getActivity(), "clientName");
        psw = DefineDBTools.getFTPUrl(getActivity(), "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(getActivity(), "radius");
        url = DefineDBTools.getUrl(getContext(), "host");
        // The picture host is the first eventPicHost config value plus a trailing slash; without
        // such a config the string resource is used as it is.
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
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        XunHuDBTools.deleteOtherDayData(getActivity());

        cz = (TextView) view.findViewById(R.id.cz);
        // Clears the search code, swaps the icons back and reloads page 1 with the flag of the
        // checked radio button.
        cz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cz.setVisibility(View.GONE);
                selectbt.setVisibility(View.VISIBLE);
                code = "";
                page = 1;
                if (radioButton2.isChecked()) {
                    NetworkUtils.getSuspiciousByDate(statustype.getvalue(), code,
                            getResources().getString(R.string.control_pictures), page, pageSize, "0",
                            user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" +
                                    mEndMonth + "-" + mEndDay, url, mHandler, mToken);
                } else {
                    NetworkUtils.getSuspiciousByDate(statustype.getvalue(), code,
                            getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" +
                                    mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
                }
            }
        });
        selectbt = (ImageView) view.findViewById(R.id.selectbt);
        selectbt.setVisibility(View.VISIBLE);
        selectbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search term returns through onActivityResult, which switches on the result
                // code, so it is applied only when SelectActivity finishes with result code 111;
                // the request code 111 is not checked there.
                startActivityForResult(new Intent(getActivity(), SelectActivity.class)
                        .putExtra("hinttext", "车牌号,ID"), 111);
            }
        });
        statustype = (MySpinner) view.findViewById(R.id.statustype);
        statustype.hiddenico();
        statustype.setVisibility(View.VISIBLE);
        // Three fixed categories; the spinner's getvalue is sent as the first argument of every
        // query.
        List<String> list = new ArrayList<>();
        list.add("全部");
        list.add("行人");
        list.add("车辆");


        statustype.setData(list);
        // A category change sends the flag of the checked radio button, "0" for "否".
        statustype.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                page = 1;
                NetworkUtils.getSuspiciousByDate(statustype.getvalue(), code,
                        getResources().getString(R.string.control_pictures), page, pageSize, radioButton2.isChecked() ? "0" : "1", user_id,
                        mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" +
                                mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        });


        view.findViewById(R.id.according_to).setVisibility(View.GONE);

        radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        radioButton1 = (RadioButton) view.findViewById(R.id.radioButton_true);
        radioButton2 = (RadioButton) view.findViewById(R.id.radioButton_false);
        // Each radio button reloads page 1 only when it becomes checked, so switching buttons
        // causes a single request from the newly checked one. radioButton1 sends "1" and
        // radioButton2 sends "0"; with an offline login the button only shows a toast.
        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Activity.MODE_PRIVATE);
                    String login_status = preferences.getString("login_status", "");
                    if (login_status.equals("离线")) {
                        Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                    } else {
                        page = 1;
                        NetworkUtils.getSuspiciousByDate(statustype.getvalue(), code,
                                getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id,
                                mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" +
                                        mEndMonth + "-" + mEndDay, url, mHandler, mToken);
                    }
                }
            }
        });
        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Activity.MODE_PRIVATE);
                    String login_status = preferences.getString("login_status", "");
                    if (login_status.equals("离线")) {
                        Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                    } else {
                        page = 1;
                        NetworkUtils.getSuspiciousByDate(statustype.getvalue(), code,
                                getResources().getString(R.string.control_pictures), page, pageSize, "0", user_id,
                                mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" +
                                        mEndMonth + "-" + mEndDay, url, mHandler, mToken);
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
        mParentSRL.setOnRefreshListener(this);


        //setListener

        mStartTimeRL.setOnClickListener(this);
        mEndTimeRL.setOnClickListener(this);

        // The no-data layout is registered as the list's empty view.
        historyRecycerView.setEmptyView(ll_no_data);
        manager = new LinearLayoutManager(getActivity());
        historyRecycerView.setLayoutManager(manager);
        historyRecycerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Does two jobs on each scroll: pull-to-refresh is enabled only while position 0 is the
        // first visible row, so the swipe gesture cannot start in the middle of the list, and a
        // downward scroll that reaches the end asks for the next page.
        historyRecycerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                pastVisiblesItems = manager.findFirstVisibleItemPosition();
                if (pastVisiblesItems == 0) {
                    mParentSRL.setEnabled(true);
                } else {
                    mParentSRL.setEnabled(false);
                }

                // Only downward scrolls can trigger paging. Example: 10 rows loaded, first visible
                // position 6 and 4 child views on screen give 6 + 4 = 10 >= 10, so the next page
                // is requested.
                if (dy > 0) {

                    int visibleItemCount = manager.getChildCount();
                    int totalItemCount = manager.getItemCount();
                    int pastVisiblesItems = manager.findFirstVisibleItemPosition();

                    if (loading == false) {

                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Set before the request so further scroll events cannot start a
                            // second load. The handler's 30, 31 and -1 cases decide when it is
                            // cleared; an offline loadMoreDate clears it at once.
                            loading = true;
                            loadMoreDate();
                        }
                    }
                }
            }
        });

        // Today's date in yyyy-MM-dd form is split into zero-padded year, month and day strings
        // for the labels and for the first request, which covers day 01 of the current month
        // through today.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = new Date();
        String t1 = format.format(d1);
        String year = t1.split("-")[0];
        String month = t1.split("-")[1];
        String day = t1.split("-")[2];


        //  存当前日期
        mStartDayTV.setText("01");
        mStartTimeTV.setText(year + "." + month);
        mEndDayTV.setText(day);
        mEndTimeTV.setText(year + "." + month);


        // An offline login skips the first query and leaves mMyAdapter null; handler case 30
        // creates the adapter when it is still null.
        preferences = getActivity().getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        String login_status = preferences.getString("login_status", "");
        if (login_status.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
        } else {
            // The first query always sends the flag "0", whichever radio button the layout starts
            // with.
            NetworkUtils.getSuspiciousByDate(statustype.getvalue(), code,
                    getResources().getString(R.string.control_pictures), page, pageSize, "0", user_id,
                    year + "-" + month + "-" + "01", t1, url, mHandler, mToken);
            // The adapter wraps the same historyList object that the handler later fills, and
            // rowClick handles row taps.
            mMyAdapter = new MyAdapter(historyList, getActivity());
            historyRecycerView.setAdapter(mMyAdapter);
            mMyAdapter.setOnItemClickListener(rowClick);
        }
    }

    /**
     * Requests page + 1 with the current dates, category, search code and radio flag. The caller
     * sets loading to true first; when offline, loading is reset at once so a later scroll can try
     * again, and page is left unchanged.
     */
    public void loadMoreDate() {
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        String login_status = preferences.getString("login_status", "");
        if (login_status.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            loading = false;
        } else {
            // The checked button is looked up in the activity's view hierarchy and its text picks
            // the flag: "否" sends "0", any other text "1".
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            // page is advanced before the request and loadingMore is set, so handler case -1 can
            // step page back if this request fails; case 31 clears loadingMore when rows arrive.
            page++;
            loadingMore = true;
            if (type.equals("否")) {
                NetworkUtils.getSuspiciousByDate(statustype.getvalue(), code,
                        getResources().getString(R.string.control_pictures), page, pageSize, "0", user_id,
                        mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" +
                                mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getSuspiciousByDate(statustype.getvalue(), code,
                        getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id,
                        mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" +
                                mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        }
    }

    @Override
    public void onRefresh() {
        mParentSRL.setRefreshing(true);
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        String login_status = preferences.getString("login_status", "");
        if (login_status.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            mParentSRL.setRefreshing(false);
        } else {
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page = 1;
            if (type.equals("否")) {
                NetworkUtils.getSuspiciousByDate(statustype.getvalue(), code,
                        getResources().getString(R.string.control_pictures), page, pageSize, "0", user_id,
                        mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" +
                                mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getSuspiciousByDate(statustype.getvalue(), code,
                        getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id,
                        mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" +
                                mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        }


    }

    @Override
    public void onClick(View view) {
        // Only the two date rows use this listener; choice records which end of the range the
        // dialog result will set.
        switch (view.getId()) {
            //点击开始时间
            case R.id.rl_start_time:
                choice = 1;
                showSelectDateDialog();
                break;
            //点击结束时间
            case R.id.rl_end_time:
                choice = 2;
                showSelectDateDialog();
                break;
        }
    }

    /**
     * 选择日期
     */
    private void showSelectDateDialog() {
        // The dialog always opens at today's date, whichever end is being edited; its result comes
        // back to onSelectDate, where choice tells which end it sets.
        Calendar c = Calendar.getInstance();
        new SelectDateDialog(
                getActivity(),
                "",
                mToken,
                this,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH),
                24, 1).show();
    }

    /**
     * Receives the dialog's date with a 0-based monthOfYear. It updates the start or end fields
     * and labels according to choice, then shows the progress dialog and reloads page 1 with the
     * checked radio button's flag.
     */
    @Override
    public void onSelectDate(
            int year,
            int monthOfYear,
            int dayOfMonth,
            long time,
            int position) {
        // mTime uses the 1-based month and unpadded parts, so monthOfYear 2 and day 5 end in -3-5.
        mTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

        String days = "";
        // The label text is the year, a dot and the month padded to two digits; the day does not
        // appear in it and goes to its own label.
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

                days = new StringBuffer().append(year).append(".").append(monthOfYear + 1)
                        .append("").toString();


            } else {

                days = new StringBuffer().append(year).append(".").append(monthOfYear + 1)
                        .append("").toString();
            }
        }
        if (choice == 1) {


            //点击开始时间
            mStartYear = year;
            mStartMonth = monthOfYear + 1;
            //获取月份，0表示1月份
            mStartDay = dayOfMonth;


            // The day label is padded to two digits, so day 7 shows as "07".
            if (dayOfMonth < 10) {
                mStartDayTV.setText(String.valueOf("0" + dayOfMonth));

            } else {
                mStartDayTV.setText(String.valueOf(dayOfMonth));

            }
            mStartTimeTV.setText(days);


            //点击开始时间
        } else if (choice == 2) {

            //点击结束时间
            mEndYear = year;
            mEndMonth = monthOfYear + 1;
            //获取月份，0表示1月份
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
        // As in loadMoreDate, the checked button's text chooses between "0" and "1".
        RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
        type = rb2.getText().toString();
        page = 1;
        if (type.equals("否")) {
            NetworkUtils.getSuspiciousByDate(statustype.getvalue(), code,
                    getResources().getString(R.string.control_pictures), page, pageSize, "0", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" +
                            mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        } else {
            NetworkUtils.getSuspiciousByDate(statustype.getvalue(), code,
                    getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" +
                            mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        }

    }

    /**
     * Dispatches on resultCode, not requestCode. Photo results (101, 102, 103, 200, 300) edit the
     * resultImgName and resultPic arrays of the row at the returned position and redraw that row;
     * 111 applies a search term. Both arrays are stored on the row as JSON strings and are kept
     * the same length, index for index, which the upload in handler case 35 relies on.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JSONArray jsonArray = new JSONArray();
        JSONArray imgJsonArray = new JSONArray();
        int posi;
        switch (resultCode) {
            case 101:
            case 102:
                //添加图片
                String photo_url = data.getStringExtra("path");
                // Each added local path gets a server name of 50 random characters plus the path's
                // extension, so "/x/y.jpg" adds a resultPic entry ending in ".jpg" at the same
                // index as the path in resultImgName.
                posi = data.getIntExtra("position", 0);
                JSONObject jsonObject = (JSONObject) historyList.get(posi);
                // A row without these keys starts from empty arrays, so its first photo creates
                // both lists.
                if (jsonObject.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject.get("resultPic").toString());
                }
                if (jsonObject.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject.get("resultImgName").toString());
                }
                jsonArray.add(photo_url);
                imgJsonArray.add(DBUtils.createRandomCharData(50) + photo_url.substring(photo_url.lastIndexOf("."),
                        photo_url.length()));
                jsonObject.remove("resultPic");
                jsonObject.remove("resultImgName");
                jsonObject.put("resultPic", imgJsonArray.toJSONString());
                jsonObject.put("resultImgName", jsonArray.toJSONString());
                // Removing and re-adding at posi keeps the row order; setListData and
                // notifyItemChanged then redraw only that row, with the adapter's refresh flag at
                // 0.
                historyList.remove(posi);
                historyList.add(posi, jsonObject);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);
                mMyAdapter.notifyItemChanged(posi);
                break;
            case 103:
                //查看图片后删除
                String photo_url_delete = data.getStringExtra("path");
                // Removes the previewed photo: the entry at photoPosition goes from both arrays,
                // then any remaining entry with the same path is removed as well, walking
                // backwards so earlier indices stay valid. Example: names [a, b, a] with
                // photoPosition 0 become [b, a] and then [b].
                posi = data.getIntExtra("position", 0);
                int photoPosition = data.getIntExtra("photoPosition", 0);
                JSONObject jsonObject_delete = (JSONObject) historyList.get(posi);
                if (jsonObject_delete.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject_delete.get("resultPic").toString());
                }
                if (jsonObject_delete.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject_delete.get("resultImgName").toString());
                }
                jsonArray.remove(photoPosition);
                imgJsonArray.remove(photoPosition);
                for (int d = jsonArray.size() - 1; d >= 0; d--) {
                    if (jsonArray.get(d).toString().equals(photo_url_delete)) {
                        jsonArray.remove(d);
                        imgJsonArray.remove(d);
                    }
                }

                jsonObject_delete.remove("resultPic");
                jsonObject_delete.remove("resultImgName");
                jsonObject_delete.put("resultPic", imgJsonArray.toJSONString());
                jsonObject_delete.put("resultImgName", jsonArray.toJSONString());
                historyList.remove(posi);
                historyList.add(posi, jsonObject_delete);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);
                mMyAdapter.notifyItemChanged(posi);
                break;
            // The search term comes back as the "name" extra. This request passes literal page 1
            // and size 10, and the flag of the checked radio button; paging restarts from it. The
            // term is saved to SelectHistory only when no row with that shname exists yet.
            case 111:
                code = data.getStringExtra("name");
                cz.setVisibility(View.VISIBLE);
                selectbt.setVisibility(View.GONE);
                page = 1;
                NetworkUtils.getSuspiciousByDate(statustype.getvalue(), code, getResources().getString(R.string.control_pictures), 1,
                        10, radioButton2.isChecked() ? "0" : "1", user_id, mStartYear + "-" +
                                mStartMonth + "-" + mStartDay, mEndYear + "-" +
                                mEndMonth + "-" + mEndDay, url, mHandler, mToken);
                SelectHistory selectHistory = new SelectHistory();
                List<SelectHistory> list = DataSupport.where("shname = ? ", data.getStringExtra("name")).find(SelectHistory.class);
                if (list.size() < 1) {
                    selectHistory.setShname(data.getStringExtra("name"));
                    selectHistory.save();
                }
                break;

            case 200:
                //事件相机拍照
                photo_url = data.getStringExtra("photo");
                // The photo extra may hold one path or several separated by commas, possibly
                // wrapped in brackets and spaces.
                posi = data.getIntExtra("position", 0);
                JSONObject jsonObject_ = (JSONObject) historyList.get(posi);
                if (jsonObject_.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject_.get("resultPic").toString());
                }
                if (jsonObject_.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject_.get("resultImgName").toString());
                }
                // Each part is cleaned in order: "/ /" becomes "/", then spaces, "/ ", "[" and "]"
                // are removed. Example: "[/p/1.jpg, /p/2.jpg]" splits into "[/p/1.jpg" and "
                // /p/2.jpg]", which clean to "/p/1.jpg" and "/p/2.jpg".
                if (photo_url != null & photo_url.contains(",")) {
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
                        jsonArray.add(imageUrl);
                        imgJsonArray.add(DBUtils.createRandomCharData(50) + imageUrl.substring(imageUrl.lastIndexOf("."),
                                imageUrl.length()));
                    }

                } else {
                    // A single path goes through the same cleaning before it is added to both
                    // arrays.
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
                    imgJsonArray.add(DBUtils.createRandomCharData(50) + img_path.substring(img_path.lastIndexOf("."),
                            img_path.length()));
                }
                jsonObject_.remove("resultPic");
                jsonObject_.remove("resultImgName");
                jsonObject_.put("resultPic", imgJsonArray.toJSONString());
                jsonObject_.put("resultImgName", jsonArray.toJSONString());
                historyList.remove(posi);
                historyList.add(posi, jsonObject_);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);
                mMyAdapter.notifyItemChanged(posi);
                break;
            case 300:
                //临控相机拍照
                String img_path = data.getStringExtra("photo");
                // Case 300 adds the returned path as it is, without the cleaning done in case 200.
                posi = data.getIntExtra("position", 0);
                JSONObject jsonObject__ = (JSONObject) historyList.get(posi);
                if (jsonObject__.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject__.get("resultPic").toString());
                }
                if (jsonObject__.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject__.get("resultImgName").toString());
                }
                jsonArray.add(img_path);
                imgJsonArray.add(DBUtils.createRandomCharData(50) + img_path.substring(img_path.lastIndexOf("."),
                        img_path.length()));
                jsonObject__.remove("resultPic");
                jsonObject__.remove("resultImgName");
                jsonObject__.put("resultPic", imgJsonArray.toJSONString());
                jsonObject__.put("resultImgName", jsonArray.toJSONString());
                historyList.remove(posi);
                historyList.add(posi, jsonObject__);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);
                mMyAdapter.notifyItemChanged(posi);
                break;
        }
    }

    /**
     * Bubble sort by readStatus, ascending, done in place on the given list, which is then
     * returned. Two neighbours swap only when the first is strictly greater, so rows with equal
     * status keep their order; statuses [1, 0, 0] end as [0, 0, 1]. Every row must be a JSONObject
     * with an integer readStatus.
     */
    public static List sortList(List sortList) {
        for (int i = 0; i < sortList.size(); i++) {
            for (int j = 0; j < sortList.size() - 1 - i; j++) {
                JSONObject oneJsonObject = (JSONObject) sortList.get(j);
                JSONObject twoJsonObject = (JSONObject) sortList.get(j + 1);
                if (oneJsonObject.getInteger("readStatus") > twoJsonObject.getInteger("readStatus")) {
                    // The swap is done with remove and add at j and j + 1, so the list size never
                    // changes during the pass.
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
        // Clears the shared static reference so it no longer points at this destroyed fragment's
        // handler.
        mHandler = null;
    }

    /**
     * 更新UI
     */
    class MyHandler extends Handler {
        /**
         * The handler belongs to the thread that ran initFindView, so every case may touch views
         * and historyList directly. msg.what picks the case, and msg.obj's type depends on it: a
         * list of maps for SET_IMAGE, a JSONObject for 1, a row position for 25, a list or
         * JSONArray of rows for 30 and 31, and JSON text for 35.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each map supplies an ImageView, a Bundle holding the "bitmap" parcelable and the
                // layout to add to. The view shows an 80x80 scaled copy, is inserted at index 0 so
                // the latest one comes first, and keeps the full bitmap in its tag for
                // ImageDetailActivity.
                case SET_IMAGE:
                    List list = (List) msg.obj;
                    for (int i = 0; i < list.size(); i++) {
                        Map map = (Map) list.get(i);
                        final ImageView eventImageView = (ImageView) map.get("eventImageView");
                        Bundle bundler = (Bundle) map.get("bundle");
                        Bitmap bitmap = Bitmap.createScaledBitmap(
                                (Bitmap) bundler.getParcelable("bitmap"), 80, 80, true); // 设置图片尺寸
                        eventImageView.setImageBitmap(bitmap);
                        String s = (String) map.get("listImage");
                        final LinearLayout imagesLinearLayout = (LinearLayout) map.get("imagesLinearLayout");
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


                // Result update for one event. When the message carries a position, that row is
                // used and a code-120 message is written to the socket session, with write
                // failures ignored. Otherwise the row is found by eventId, where the last match
                // wins and no match updates no row.
                case 1:

                    mDialog.dismiss();
                    if (historyList != null && historyList.size() > 0) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        // flowStatus is always copied onto the row; result, plan and operatorName
                        // only when the message carries them.
                        String type = jsonObject.getString("flowStatus");
                        int position = -1;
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
                        if (jsonObject.getString("plan") != null) {
                            historyMap.remove("plan");
                            historyMap.put("plan", jsonObject.getString("plan"));
                            historyMap.remove("operatorName");
                            historyMap.put("operatorName", jsonObject.getString("operatorName"));
                        }
                        historyMap.remove("flowStatus");
                        historyMap.put("flowStatus", type);
                        // The updated row goes back at the same index and the whole list is
                        // redrawn.
                        historyList.remove(position);
                        historyList.add(position, historyMap);
                        mMyAdapter.setIsRefresh(0);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                        // Without an isSocket key, a row that has resultImgName continues with its
                        // pictures: the dialog is reshown while the activity is live, and
                        // updateEvenResultPic is given the row position, both name arrays, the
                        // eventId and mHandler.
                        if (jsonObject.get("isSocket") == null && historyMap.get("resultImgName") != null) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                mDialog.setMessage("文字上传完毕，正在上传图片,请勿关闭");
                                mDialog.show();
                            }
                            NetworkUtils.updateEvenResultPic(position,
                                    historyMap.get("resultImgName").toString(),
                                    historyMap.get("resultPic").toString(),
                                    historyMap.get("eventId").toString(),
                                    url, mHandler, mToken);
                        }
                    }
                    break;
                // Error or empty reply. A failed next page undoes the increment from loadMoreDate
                // and re-enables paging; the refresh spinner and progress dialog always stop. With
                // a network connection, msg.obj's text is shown, and a null obj empties the list
                // and installs a new adapter on it.
                case -1:
                    if (loadingMore && page > 1) {
                        loadingMore = false;
                        page -= 1;
                        loading = false;
                    }
                    mParentSRL.setRefreshing(false);
                    mDialog.dismiss();
                    // Stops here once the fragment has no activity, since the toast and the
                    // adapter need a context.
                    if (getActivity() == null) {
                        break;
                    }
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        Toast.makeText(getActivity(), "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                    } else {
                        if (msg.obj != null) {
                            Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                        } else {
                            historyList.clear();
                            mMyAdapter = new MyAdapter(historyList, getActivity());
                            historyRecycerView.setAdapter(mMyAdapter);
                            mMyAdapter.setOnItemClickListener(rowClick);
                        }
                    }
                    isRefresh = 0;
                    break;
                // Sets readStatus 1 on the row at msg.obj's position, re-sorts so lower readStatus
                // values come first, and redraws. A ClassCastException ends the case without a
                // redraw.
                case 25:
                    try {
                        int posi = Integer.valueOf(msg.obj.toString());
                        JSONObject jsonObject1 = (JSONObject) historyList.get(posi);
                        jsonObject1.remove("readStatus");
                        jsonObject1.put("readStatus", 1);
                        historyList.remove(posi);
                        historyList.add(posi, jsonObject1);
                        historyList = sortList(historyList);
                        mMyAdapter.setIsRefresh(0);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    } catch (ClassCastException e) {

                    }
                    break;
                // A first page replaces the list: clear() empties the previous list object before
                // msg.obj becomes historyList. loading stays true when fewer than pageSize rows
                // arrive, so no next page is requested; 7 rows with pageSize 10 stop paging, 10
                // rows allow it.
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

                    // The adapter is created here when initFindView did not create it.
                    if (mMyAdapter != null) {
                        mMyAdapter.setIsRefresh(0);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    } else {
                        mMyAdapter = new MyAdapter(historyList, getActivity());
                        historyRecycerView.setAdapter(mMyAdapter);
                        mMyAdapter.setOnItemClickListener(rowClick);
                    }
                    mDialog.dismiss();
                    mParentSRL.setRefreshing(false);
                    isRefresh = 0;
                    break;
                // Next page: the rows in msg.obj are appended. Only a full page, with exactly
                // pageSize rows, re-enables paging; a shorter page leaves loading true from the
                // scroll listener, so further scrolling requests nothing.
                case 31:
                    JSONArray jsonArray = (JSONArray) msg.obj;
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
                // 40 only sets the fragment's isRefresh flag; 41 repeats the pull-to-refresh
                // query.
                case 40:
                    isRefresh = 1;
                    break;
                case 41:
                    onRefresh();
                    break;
                // Uploads run on a background thread, one SFTP transfer per entry pair, using the
                // settings read in initFindView. After a successful transfer, the local file is
                // deleted when its path contains "video" or "picture". Names that are not ".mp4"
                // are recorded in ImagesDBTools, and the resultPic entry is rewritten to imgUrl +
                // name. The dialog dismissal, the row update and the toast are posted back to this
                // handler once every file has been tried.
                case 35:
                    // Prefix on the picture host; each entry of resultPic that is sent
                    // successfully is rewritten to this prefix plus its name.
                    final String imgUrl = imgCommitHost + "/eventPic/hbh/";
                    // msg.obj is JSON text with the row position and both name arrays:
                    // resultImgName holds local paths and resultPic the remote names at matching
                    // indices.
                    JSONObject jsonObject1 = JSON.parseObject(msg.obj.toString());
                    final int posi = jsonObject1.getInteger("position");
                    final JSONArray resultImgName = JSON.parseArray(jsonObject1.get("resultImgName").toString());
                    final JSONArray resultPic = JSON.parseArray(jsonObject1.get("resultPic").toString());

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean failed = false;
                            int size = resultImgName.size();
                            // A failure on one pair marks the run as failed, but the loop goes on
                            // with the remaining pairs.
                            for (int i = 0; i < resultImgName.size(); i++) {
                                try {
                                    String url = resultImgName.getString(i);
                                    // Each transfer sends the local path at index i under the
                                    // remote name at the same index.
                                    Boolean isUploadSuccess = SftpUtils.connectSFTP(host,
                                            Integer.valueOf(port), name, psw, remotePath,
                                            resultImgName.getString(i), resultPic.getString(i));
                                    if (isUploadSuccess) {
                                        if (url.contains("video") || url.contains("picture")) {
                                            try {
                                                File file = new File(url);
                                                file.delete();
                                            } catch (Exception e) {
                                            }
                                        }
                                        if (!url.contains(".mp4")) {
                                            ImagesDBTools.addImageName(getActivity(), resultImgName.get(i).toString(),
                                                    resultPic.get(i).toString(), "event");
                                        }
                                        String img = resultPic.get(i).toString();
                                        // Replacing at i keeps resultPic aligned with
                                        // resultImgName for the later iterations.
                                        resultPic.remove(i);
                                        resultPic.add(i, imgUrl + img);
                                    } else {
                                        failed = true;
                                    }
                                } catch (Exception e) {
                                    failed = true;
                                    Log.e("SuspiciousEvents", "upload failed: " + resultImgName.getString(i), e);
                                }
                            }
                            // Copied into a final local so the posted Runnable can read it.
                            final boolean uploadFailed = failed;
                            // Posting to this handler moves the dialog, list and toast work off
                            // the upload thread and onto the handler's thread.
                            MyHandler.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    if (!getActivity().isFinishing()) {
                                        mDialog.dismiss();
                                    }
                                    // The position is checked against the current list size, since
                                    // a reload can replace the list while the upload runs.
                                    if (posi < historyList.size()) {
                                        JSONObject newJsonObject = (JSONObject) historyList.get(posi);
                                        newJsonObject.remove("resultPic");
                                        // The row receives the resultPic array after the upload
                                        // thread has finished rewriting it. It is stored as a
                                        // JSONArray here, whereas onActivityResult stores a JSON
                                        // string; readers parse it via toString, so both forms work.
                                        newJsonObject.put("resultPic", resultPic);
                                        historyList.remove(posi);
                                        historyList.add(posi, newJsonObject);
                                        // The row is redrawn with the adapter's isRefresh and
                                        // isWrite both set to 1.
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
            }
        }
    }

    /**
     * Binds each row's date, content text and first snapshot picture. getItemCount uses the list
     * given to the constructor or to setListData, while binding reads the fragment's historyList
     * by position, so both have to refer to the same list.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Context mContext;
        private LayoutInflater inflater;
        private List mHistoryList;
        private OnItemClickListener mOnItemClickListener;
        private int isWrite;
        private int isRefresh = 0;

        public MyAdapter(List historyList, Context context) {
            this.mHistoryList = historyList;
            this.mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.suspicious_events_history_item, parent, false);
            MyAdapter.ViewHolder viewHolder = new MyAdapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, final int position) {
            ViewHolder mHolder = holder;
            int index = position;
            Map historyMap = (Map) historyList.get(index);
            // createDate becomes text through "" + value; when non-empty, each space is replaced
            // by DateUtils.Computationperiod's text with "周" swapped for "星期", and any exception
            // from that call shows the raw text.
            String s = "" + historyMap.get("createDate");
            if (null == s || s.equals("")) {
                mHolder.time.setText(s);
            } else {
                try {
                    mHolder.time.setText(s.replaceAll(" ", DateUtils.Computationperiod(s).replaceAll("周", "星期")));
                } catch (Exception e) {
                    mHolder.time.setText(s);
                }
            }
            mHolder.content.setText("" + historyMap.get("content"));

            // The content is rewrapped after layout, once the view's width is known.
            mHolder.content.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new OnTvGlobalLayoutListener(mHolder.content));
            // jsonObj holds a JSON array; only the first element's snapImg is shown, appended to
            // the head-image server URL with a placeholder while Picasso loads, and a tap opens
            // ImageDetailActivity with that URL.
            JSONArray array = JSON.parseArray("" + historyMap.get("jsonObj"));
            if (array.size() > 0) {
                final JSONObject o = JSONObject.parseObject(array.getString(0));
                Picasso.with(mContext).load(getResources().getString(R.string.web_head_image_server_url) + o.get("snapImg"))
                        .placeholder(R.drawable.photos_logo).into(mHolder.image);
                mHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ImageDetailActivity.class);
                        intent.putExtra("url", getResources().getString(R.string.web_head_image_server_url) + o.get("snapImg"));
                        startActivity(intent);
                    }
                });
            } else {
                // A recycled row drops the previous record's picture and its tap.
                Picasso.with(mContext).cancelRequest(mHolder.image);
                mHolder.image.setImageDrawable(null);
                mHolder.image.setOnClickListener(null);
            }
        }

        /**
         * Rewraps the text so each line fits the view's inner width, measuring with the view's
         * Paint. Lines that fit are kept; longer lines get a newline before the first character
         * that would overflow. Example: width 100 with characters 30 wide: three fit (90), the
         * fourth would reach 120, so a newline is added, the width resets and --cnt makes the loop
         * measure that character again on the new line.
         */
        private String autoSplitText(final TextView tv) {
            final String rawText = tv.getText().toString(); //原始文本
            final Paint tvPaint = tv.getPaint(); //paint，包含字体等信息
            final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); //控件可用宽度

            //将原始文本按行拆分
            String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
            StringBuilder sbNewText = new StringBuilder();
            for (String rawTextLine : rawTextLines) {
                if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                    //如果整行宽度在控件可用宽度之内，就不处理了
                    sbNewText.append(rawTextLine);
                } else {
                    //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                    float lineWidth = 0;
                    for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                        char ch = rawTextLine.charAt(cnt);
                        lineWidth += tvPaint.measureText(String.valueOf(ch));
                        if (lineWidth <= tvWidth) {
                            sbNewText.append(ch);
                        } else {
                            sbNewText.append("\n");
                            lineWidth = 0;
                            --cnt;
                        }
                    }
                }
                sbNewText.append("\n");
            }

            //把结尾多余的\n去掉
            if (!rawText.endsWith("\n")) {
                // The loop gives every line, the last included, a trailing newline; that one is
                // dropped unless the original text itself ended with a newline.
                sbNewText.deleteCharAt(sbNewText.length() - 1);
            }

            return sbNewText.toString();
        }


        @Override
        public int getItemCount() {
            return mHistoryList.size();
        }

        /**
         * Only swaps the list reference; callers still call a notify method to redraw.
         */
        public void setListData(List historyList) {
            this.mHistoryList = historyList;
        }

        public void setIsWrite(int isWrite) {
            this.isWrite = isWrite;
        }

        public void setIsRefresh(int isRefresh) {
            this.isRefresh = isRefresh;
        }

        /**
         * Wires the taps of a per-row image adapter. With isWrite 1, the slot right after the last
         * picture (positi equal to the number of names) opens SelectPhotoActivity for up to 8
         * photos with request 100, and any other slot opens PreviewActivity with deletion on,
         * coming back through result 103. Otherwise taps only view the resultPic entry: an .mp4
         * opens PreviewActivity without deletion, anything else ImageDetailActivity.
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
                        if (positi == resultImgName.size()) {
                            Intent intent = new Intent(mContext, SelectPhotoActivity.class);
                            intent.putExtra("position", index);
                            intent.putExtra("photoNumber", resultImgName.size());
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else {
                            JSONObject newObject = (JSONObject) historyList.get(index);
                            JSONArray newImagesName = JSON.parseArray(newObject.get("resultImgName").toString());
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
                            JSONArray newJSONArray = JSON.parseArray(newObject.getString("resultPic").toString());
                            // Empty entries are ignored, so tapping them opens nothing.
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
            private TextView time;
            private TextView content;
            private ImageView image;

            public ViewHolder(View itemView) {
                super(itemView);
                time = (TextView) itemView.findViewById(R.id.time);
                content = (TextView) itemView.findViewById(R.id.content);
                image = (ImageView) itemView.findViewById(R.id.image);
                // Row taps go to mOnItemClickListener with the holder's current position, so
                // setOnItemClickListener has to be called before the first tap.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.setOnItemClickListener(v, getPosition());
                    }
                });

            }
        }

        // 第一次调用时或者 TextView 宽度改变时重设文本,  初始化时会调用一次
        private class OnTvGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
            private TextView tv;

            public OnTvGlobalLayoutListener(TextView tv) {
                this.tv = tv;
            }

            @Override
            public void onGlobalLayout() {
                // The listener detaches itself before setText, so the layout pass caused by the
                // new text does not run it again; each bind adds a fresh listener.
                tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                String newText = autoSplitText(tv);
                if (!TextUtils.isEmpty(newText)) tv.setText(newText);
            }
        }
    }

    /**
     * Row tap callback that receives the tapped view and its adapter position; rowClick is the
     * implementation the fragment installs.
     */
    interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }
}
