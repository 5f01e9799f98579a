/*
 * Shows a paged list of alarm records, titled as pedestrian or vehicle alarms, for a date range, a
 * search code, a category from the spinner and a flag taken from the radio buttons. Every query
 * goes through NetworkUtils.getUntreatedByDate with the static mHandler, and the replies come back
 * as MyHandler messages. Message 30 replaces the list, 31 appends the next page and -1 rolls back
 * a failed page; other messages update one row, mark it read or upload its photos. The fields
 * page, loading and loadingMore are shared by the scroll listener, the query paths and the
 * handler, and each query that restarts at page 1 resets page. MyAdapter binds rows from
 * historyList and keeps a local read flag for each item id in a LitePal table.
 */
package com.britelin.spt.mobile.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.britelin.spt.mobile.activity.ElectronicNetBar.AlarmlnFormationDetailActivity;
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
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
import com.britelin.spt.mobile.entity.HarmfulOrganismsHistory;
import com.britelin.spt.mobile.entity.SelectHistory;
import com.britelin.spt.mobile.service.SocketService;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.FileUtils;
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

public class AlarmInformationFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SelectDateDialog.OnSelectDateListener {

    private EmptyRecyclerView historyRecycerView;
    private LinearLayout ll_no_data, mTimeRL;
    private ProgressDialog mDialog;
    private MyAdapter mMyAdapter;
    private RelativeLayout mStartTimeRL, mEndTimeRL;
    private TextView mStartDayTV, mStartTimeTV, mEndDayTV, mEndTimeTV, cz;
    private OkHttpClient mOkHttpClient;
    private SwipeRefreshLayout mParentSRL;
    private String mTime, mToken;
    private LinearLayoutManager manager;//如果是瀑布流设置为StaggeredGridLayoutManager
    private int pastVisiblesItems;
    /**
     * Static, so code outside the fragment can post to it. It is null before initFindView runs and
     * again after onDestroy, and it is replaced each time the view is created.
     */
    public static Handler mHandler;
    private ImageView selectbt;
    private MySpinner statustype;
    private String host, port, name, psw, remotePath;
    public ImageView image;
    /**
     * Base for the URLs of uploaded pictures: the first eventPicHost config value plus a slash, or
     * the string resource when there is no such config. Case 35 appends the folder path to it.
     */
    private String imgCommitHost;

    /**
     * Message code 0 in MyHandler, the case that inserts thumbnails into a layout.
     */
    private final int SET_IMAGE = 0;

    private Calendar ca = Calendar.getInstance();
    /**
     * The default range runs from day 1 of the current month to today. Months are stored 1-based
     * (Calendar.MONTH + 1) because they are concatenated straight into the Y-M-D query strings.
     */
    int mStartYear = ca.get(Calendar.YEAR);
    int mStartMonth = ca.get(Calendar.MONTH) + 1;
    int mStartDay = 1;

    int mEndYear = ca.get(Calendar.YEAR);
    int mEndMonth = ca.get(Calendar.MONTH) + 1;
    int mEndDay = ca.get(Calendar.DATE);

    /**
     * onClick sets this before the dialog opens. onSelectDate writes the start or the end fields
     * depending on it; with 0 it updates neither field but still reruns the query.
     */
    int choice = 0; //1:开始日期   2：结束日期

    /**
     * Search text returned by SelectActivity under result code 111. It is passed unchanged to
     * every query, is empty until a search is made, and the cz reset label clears it.
     */
    private String code = "";

    private RadioGroup radioGroup;

    private RadioButton radioButton1, radioButton2;

    /**
     * Rows of the current result. Elements are read both as Map and as JSONObject (a fastjson
     * JSONObject implements Map), so every element must be a JSONObject. Case 30 swaps in a new
     * list object, so code must not keep a reference to an old one.
     */
    private List historyList = new ArrayList<>();

    private int isRefresh = 0;

    /**
     * type holds the label of the checked radio button, as last read by a query path. A label of 否
     * selects flag 0 and any other label selects flag 1. It stays empty until it is first read, so
     * a cz reset before that sends flag 1.
     */
    private String url = "", type = "", User = "";

    private String user_id;

    /**
     * page is 1-based and only loadMoreDate advances it; every other query path resets it to 1.
     * pageSize 10 is also how the handler tells a full page from the last one.
     */
    private int page = 1, pageSize = 10;
    /**
     * While true, the scroll listener sends no further page request. It is set when a load-more
     * starts and stays true after a short page, so paging stops.
     */
    private boolean loading = false;
    /**
     * True only while a next-page request is outstanding, so an error reply (-1) knows it must
     * step page back.
     */
    private boolean loadingMore = false;

    //日期选择监听
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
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
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page = 1;
            if (type.equals("否")) {
                NetworkUtils.getUntreatedByDate(statustype.getvalue(), code, getResources().getString(R.string.control_pictures), page, pageSize, "0", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                        mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getUntreatedByDate(statustype.getvalue(), code, getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                        mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        }
    };

    /**
     * Inflates the layout and hands it to initFindView, which wires the widgets and also fires the
     * first query. The list therefore starts loading as soon as the view exists.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_history, container, false);
        initFindView(view);
        return view;
    }

    /**
     * 初始化view
     *
     * @param view 布局界面view
     */
    private void initFindView(View view) {
        // SFTP connection values are read once here and used by the upload thread in case 35. The
        // port stays a string and is parsed there.
        host = DefineDBTools.getFTPUrl(getActivity(), "ip");
        port = DefineDBTools.getFTPUrl(getActivity(), "port");
        name = DefineDBTools.getFTPUrl(getActivity(), "clientName");
        psw = DefineDBTools.getFTPUrl(getActivity(), "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(getActivity(), "radius");
        // Server host, passed to every NetworkUtils call.
        url = DefineDBTools.getUrl(getContext(), "host");
        List<Configs> configs = DefineDBTools.getConfigsByDetailEnName(getActivity(), "eventPicHost");
        // Only the first eventPicHost config counts. With no config, the string resource is used
        // as it is, without an added slash.
        if (configs != null && configs.size() > 0) {
            imgCommitHost = configs.get(0).getVal() + "/";
        } else {
            imgCommitHost = getResources().getString(R.string.web_image_server_url);
        }
        // The handler must exist before any query below, because each query is given mHandler for
        // its reply.
        mHandler = new MyHandler();
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        mOkHttpClient = new OkHttpClient();
        // user_id and token come from the user_info preferences. Missing values become empty
        // strings and are sent as they are.
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        //删除非当天的巡户数据
        XunHuDBTools.deleteOtherDayData(getActivity());

        // The search icon opens SelectActivity with request code 111. Its reply is handled under
        // result code 111 in onActivityResult, which swaps this icon for the cz reset label.
        selectbt = (ImageView) view.findViewById(R.id.selectbt);
        selectbt.setVisibility(View.VISIBLE);
        selectbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), SelectActivity.class).putExtra("hinttext", "车牌号,ID"), 111);
            }
        });
        cz = (TextView) view.findViewById(R.id.cz);
        // The reset label clears the search code, brings the icon back and requeries from page 1.
        // Its flag comes from the type field as last read, not from the radio group directly.
        cz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cz.setVisibility(View.GONE);
                selectbt.setVisibility(View.VISIBLE);
                code = "";
                page = 1;
                if (type.equals("否")) {
                    NetworkUtils.getUntreatedByDate(statustype.getvalue(), code, getResources().getString(R.string.control_pictures), page, pageSize, "0", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                            mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
                } else {
                    NetworkUtils.getUntreatedByDate(statustype.getvalue(), code, getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                            mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
                }
            }
        });
        // Category spinner with three entries. Its getvalue() supplies the first query argument on
        // every call.
        statustype = (MySpinner) view.findViewById(R.id.statustype);
        statustype.hiddenico();
        statustype.setVisibility(View.VISIBLE);
        List<String> list = new ArrayList<>();
        list.add("全部");
        list.add("行人");
        list.add("车辆");
        statustype.setData(list);
        statustype.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                        // Any change of category requeries from page 1 with flag 1, without the
                        // offline check the other paths make.
                        page = 1;
                        NetworkUtils.getUntreatedByDate(statustype.getvalue(), code, getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                                mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        });
        // The according_to control of the shared layout is hidden on this screen.
        view.findViewById(R.id.according_to).setVisibility(View.GONE);
        radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        radioButton1 = (RadioButton) view.findViewById(R.id.radioButton_true);
        radioButton2 = (RadioButton) view.findViewById(R.id.radioButton_false);
        // Each radio button queries only when it becomes checked, so switching buttons sends one
        // request, not two. Button 1 sends flag 1 and button 2 sends flag 0. An offline login gets
        // a toast and no request.
        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    if (sharedPreferences.getString("login_status", "").equals("离线")) {
                        Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                    } else {
                        page = 1;
                        NetworkUtils.getUntreatedByDate(statustype.getvalue(), code, getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                                mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
                    }
                }
            }
        });
        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    if (sharedPreferences.getString("login_status", "").equals("离线")) {
                        Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                    } else {
                        page = 1;
                        NetworkUtils.getUntreatedByDate(statustype.getvalue(), code, getResources().getString(R.string.control_pictures), page, pageSize, "0", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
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
        mParentSRL.setOnRefreshListener(this);
        mStartTimeRL.setOnClickListener(this);
        mEndTimeRL.setOnClickListener(this);
        //设置布局管理器
        historyRecycerView.setEmptyView(ll_no_data);
        // The scroll listener reads item positions from this manager, so it must remain a
        // LinearLayoutManager.
        manager = new LinearLayoutManager(getActivity());
        historyRecycerView.setLayoutManager(manager);
        historyRecycerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        //设置滚动监听
        historyRecycerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //判断铺满屏幕的item是不是第一个，如果是就打开下拉刷新，不是就屏蔽下拉刷新
                pastVisiblesItems = manager.findFirstVisibleItemPosition();
                // Pull-to-refresh is enabled only while the first row is at the top. A downward
                // drag in the middle of the list therefore scrolls instead of refreshing.
                if (pastVisiblesItems == 0) {
                    mParentSRL.setEnabled(true);
                } else {
                    mParentSRL.setEnabled(false);
                }
                //判断屏幕滚动方向
                if (dy > 0) {
                    // A load-more starts when scrolling down brings the last visible row to the
                    // end. With 10 rows, 4 on screen and the first visible at 6, 4 + 6 = 10 >= 10
                    // triggers it. loading is set before the call, so further scroll events do not
                    // request the same page again.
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

        // The labels run from day 01 of the current month to today, matching the field defaults.
        // The date is split from a yyyy-MM-dd string, so the month and day here are zero-padded.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = new Date();
        String t1 = sdf.format(d1);
        String year = t1.split("-")[0];
        String month = t1.split("-")[1];
        String day = t1.split("-")[2];
        mStartDayTV.setText("01");
        mStartTimeTV.setText(year + "." + month);
        mEndDayTV.setText(day);
        mEndTimeTV.setText(year + "." + month);
        // The adapter starts on the same list object as historyList. Later list swaps reach it
        // through setListData.
        mMyAdapter = new MyAdapter(historyList, getActivity());
        historyRecycerView.setAdapter(mMyAdapter);
        mMyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // Marks the row as read in the local LitePal table by its id, then opens the
                // detail screen with the row's JSON text. updateAll only changes records that
                // already exist, and binding a row creates its record, so a bound row can be
                // marked. The notify afterwards rebinds rows so the new-badge disappears.
                Map historyMap = (Map) historyList.get(position);
                HarmfulOrganismsHistory history = new HarmfulOrganismsHistory();
                history.setReading("1");
                history.updateAll("TaskId = ? ", historyMap.get("id") + "");
                Intent intent = new Intent(getActivity(), AlarmlnFormationDetailActivity.class);
                intent.putExtra("json", historyList.get(position).toString());//原始数据根据位置传递
                intent.putExtra("type", "1");
                startActivity(intent);
                mMyAdapter.notifyDataSetChanged();
            }
        });// 设置item监听事件
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // An offline login sees a toast and sends no first request, so the list stays empty.
        if (sharedPreferences.getString("login_status", "").equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
        } else {
            // The first query sends flag 0 and zero-padded dates, such as month 03 and day 01.
            // Later queries build the range from the int fields without padding.
            NetworkUtils.getUntreatedByDate(statustype.getvalue(), code, getResources().getString(R.string.control_pictures), page, pageSize, "0", user_id, year + "-" + month + "-01",
                    t1, url, mHandler, mToken);
        }

    }

    /**
     * Requests the next page. It increments page and sets loadingMore before the call, so case 31
     * appends the reply and case -1 can undo the increment. When offline, loading is cleared again
     * so a later scroll can retry.
     */
    public void loadMoreDate() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (sharedPreferences.getString("login_status", "").equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            loading = false;
        } else {
            // The checked button is looked up among the activity's views, so the radio group must
            // have a checked button here. Its label selects flag 0 for 否 and flag 1 otherwise.
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page = page + 1;
            loadingMore = true;
            if (type.equals("否")) {
                NetworkUtils.getUntreatedByDate(statustype.getvalue(), code, getResources().getString(R.string.control_pictures), page, pageSize, "0", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                        mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getUntreatedByDate(statustype.getvalue(), code, getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                        mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Runs on pull-to-refresh and on message 41. It restarts at page 1 with the current
        // filters; case 30 or case -1 stops the spinner later, and offline it stops at once.
        mParentSRL.setRefreshing(true);//显示下拉刷新
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (sharedPreferences.getString("login_status", "").equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            mParentSRL.setRefreshing(false);
        } else {
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page = 1;
            if (type.equals("否")) {
                NetworkUtils.getUntreatedByDate(statustype.getvalue(), code, getResources().getString(R.string.control_pictures), page, pageSize, "0", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                        mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getUntreatedByDate(statustype.getvalue(), code, getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                        mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the two date rows use this listener. choice records which end of the range the
        // dialog will set.
        switch (view.getId()) {
            case R.id.rl_start_time://选择开始时间
                choice = 1;
                showSelectDateDialog();
                break;
            case R.id.rl_end_time://选择结束时间
                choice = 2;
                showSelectDateDialog();
                break;
            default:
                break;
        }
    }

    private void showSelectDateDialog() {
        //获取时间控件
        Calendar c = Calendar.getInstance();
        SelectDateDialog selectDateDialog;
        // The dialog opens on today's date whichever end is being chosen, and it calls
        // onSelectDate on this fragment with the chosen date.
        selectDateDialog = new SelectDateDialog(getActivity(), "", mToken, AlarmInformationFragment.this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 24, 1);
        selectDateDialog.show();

    }

    /**
     * 时间选择监听
     *
     * @param year        年
     * @param monthOfYear 月
     * @param dayOfMonth  日
     * @param time        时间
     * @param position    位置
     */
    @Override
    public void onSelectDate(int year, int monthOfYear, int dayOfMonth, long time, int position) {
        mTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        String days;
        // days is the month label, the year and a two-digit month separated by a dot. For example
        // monthOfYear 2 gives month 3 and the label Y.03. The day is shown in its own text view.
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
        // The int fields hold a 1-based month, so monthOfYear 2 with day 5 stores month 3, day 5
        // and shows 05 as the day label.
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
        // The progress dialog is shown before the query, and case 30 or case -1 dismisses it.
        mDialog.setMessage("正在获取历史数据");
        mDialog.show();
        RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
        type = rb2.getText().toString();
        // A new range restarts at page 1. The flag is read again from the checked radio button.
        page = 1;
        if (type.equals("否")) {
            NetworkUtils.getUntreatedByDate(statustype.getvalue(), code, getResources().getString(R.string.control_pictures), page, pageSize, "0", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                    mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        } else {
            NetworkUtils.getUntreatedByDate(statustype.getvalue(), code, getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                    mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode, so each result screen must finish with its own
        // code; other codes, including the standard ones, do nothing. Each row keeps its photos as
        // two JSON-string fields, parallel by index: resultImgName holds local paths and resultPic
        // holds the generated upload names. Both arrays start empty when the row lacks them.
        JSONArray jsonArray = new JSONArray();
        JSONArray imgJsonArray = new JSONArray();
        int posi;
        switch (resultCode) {
            case 101:
            // Adds one photo. Its path goes to resultImgName, and a 50-character random name with
            // the same extension goes to resultPic: /a/b.jpg gets the random name plus .jpg. The
            // path must contain a dot, because substring would fail at lastIndexOf -1.
            case 102: {
                //上传单个图片路径
                String photo_url = data.getStringExtra("path");
                //选择历史的位置
                posi = data.getIntExtra("position", 0);
                //根据位置获取数据源
                JSONObject jsonObject = (JSONObject) historyList.get(posi);
                //从数据源中将原来图片集赋值给图片数组对象
                if (jsonObject.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject.get("resultPic").toString());
                }
                //从数据源中将原来图片名赋值给数组对象
                if (jsonObject.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject.get("resultImgName").toString());
                }
                //将上传的图片路径添加到数组中
                jsonArray.add(photo_url);
                //添加图片名的时候
                imgJsonArray.add(DBUtils.createRandomCharData(50) + photo_url.substring(photo_url.lastIndexOf("."), photo_url.length()));
                // Both fields are written back as JSON strings, because every reader parses them
                // with JSON.parseArray on their toString().
                jsonObject.remove("resultPic");
                jsonObject.remove("resultImgName");
                //将图片集加成图片串放到对象中
                jsonObject.put("resultPic", imgJsonArray.toJSONString());
                //将图片名集赋值成json串放到对象中
                jsonObject.put("resultImgName", jsonArray.toJSONString());
                //将新对象放到数据源
                historyList.remove(posi);
                // The row is replaced at the same index and only that position is notified, so a
                // single item is rebound.
                historyList.add(posi, jsonObject);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);//设置新的数据源
                mMyAdapter.notifyItemChanged(posi);
                break;
            }
            // Removes the previewed photo. The entry at photoPosition goes from both arrays first,
            // then any remaining entry whose path equals the returned path; the same index is
            // removed from resultPic so the pair stays aligned. Iterating backwards keeps the
            // indices still to be visited valid after each removal.
            case 103://PreviewActivity预览图片
                String photo_url = data.getStringExtra("path");
                posi = data.getIntExtra("position", 0);
                int photoPosition = data.getIntExtra("photoPosition", 0);
                JSONObject jsonObject1 = (JSONObject) historyList.get(posi);
                if (jsonObject1.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject1.get("resultPic").toString());
                }
                if (jsonObject1.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject1.get("resultImgName").toString());
                }
                jsonArray.remove(photoPosition);
                imgJsonArray.remove(photoPosition);
                //判断图片集中是否含有该图片，如果含有就移除
                for (int i = jsonArray.size() - 1; i >= 0; i--) {
                    if (jsonArray.get(i).toString().equals(photo_url)) {
                        jsonArray.remove(i);
                        imgJsonArray.remove(i);
                    }
                }
                //json解析存放成json串
                jsonObject1.remove("resultPic");
                jsonObject1.remove("resultImgName");
                jsonObject1.put("resultPic", imgJsonArray.toJSONString());
                jsonObject1.put("resultImgName", jsonArray.toJSONString());
                //将新json存放到数据源中
                historyList.remove(posi);
                historyList.add(posi, jsonObject1);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);//设置新的数据源
                mMyAdapter.notifyItemChanged(posi);
                break;
            case 111:
                // A search result shows the reset label, stores the code and requeries with flag 1
                // and a fixed page size of 10.
                cz.setVisibility(View.VISIBLE);
                selectbt.setVisibility(View.GONE);
                code = data.getStringExtra("name");
                // A search starts again from page 1, so later pages follow on from it.
                page = 1;
                NetworkUtils.getUntreatedByDate(statustype.getvalue(), code, getResources().getString(R.string.control_pictures), page, 10, "1", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay,
                        mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
                SelectHistory selectHistory = new SelectHistory();
                // Each searched name is saved once to the LitePal SelectHistory table; a name
                // already present is not added again.
                List<SelectHistory> list = DataSupport.where("shname = ? ", data.getStringExtra("name")).find(SelectHistory.class);
                if (list.size() < 1) {
                    selectHistory.setShname(data.getStringExtra("name"));
                    selectHistory.save();
                }
                break;
            case 200://SelectPhotoActivity选择到相册的照片
                // Album photos arrive as one string. With commas, it is split and each piece is
                // cleaned. [/x/a.jpg, /x/b.jpg] splits into [/x/a.jpg and " /x/b.jpg]", which
                // clean to /x/a.jpg and /x/b.jpg. Each path also gets a random upload name, as for
                // a single photo.
                String photo = data.getStringExtra("photo");
                posi = data.getIntExtra("position", 0);
                JSONObject jsonObject2 = (JSONObject) historyList.get(posi);
                if (jsonObject2.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject2.get("resultPic").toString());
                }
                if (jsonObject2.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject2.get("resultImgName").toString());
                }
                if (photo != null & photo.contains(",")) {
                    String[] imgs = photo.split(",");
                    for (int i = 0; i < imgs.length; i++) {
                        String imageUrl = imgs[i];
                        // "/ /" is collapsed before spaces are stripped, since stripping first
                        // would turn a/ /b into a//b.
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
                        //添加图片名的时候
                        imgJsonArray.add(DBUtils.createRandomCharData(50) + imageUrl.substring(imageUrl.lastIndexOf("."), imageUrl.length()));
                    }
                } else {
                    // Without a comma, the whole string is one path, cleaned the same way.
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
                    //添加图片名的时候
                    imgJsonArray.add(DBUtils.createRandomCharData(50) + img_path.substring(img_path.lastIndexOf("."), img_path.length()));
                }
                jsonObject2.remove("resultPic");
                jsonObject2.remove("resultImgName");
                jsonObject2.put("resultPic", imgJsonArray.toJSONString());
                jsonObject2.put("resultImgName", jsonArray.toJSONString());
                historyList.remove(posi);
                historyList.add(posi, jsonObject2);

                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);//设置新的数据源
                mMyAdapter.notifyItemChanged(posi);
                break;
            case 300:
                // One photo path, added without cleaning, in the same way as results 101 and 102.
                String img_path = data.getStringExtra("photo");
                posi = data.getIntExtra("position", 0);
                JSONObject jsonObject3 = (JSONObject) historyList.get(posi);
                if (jsonObject3.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject3.get("resultPic").toString());
                }
                if (jsonObject3.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject3.get("resultImgName").toString());
                }
                jsonArray.add(img_path);
                //添加图片名的时候
                imgJsonArray.add(DBUtils.createRandomCharData(50) + img_path.substring(img_path.lastIndexOf("."), img_path.length()));
                jsonObject3.remove("resultPic");
                jsonObject3.remove("resultImgName");
                jsonObject3.put("resultPic", imgJsonArray.toJSONString());
                jsonObject3.put("resultImgName", jsonArray.toJSONString());
                historyList.remove(posi);
                historyList.add(posi, jsonObject3);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);//设置新的数据源
                mMyAdapter.notifyItemChanged(posi);
                break;
        }
    }


    /**
     * Bubble-sorts the list in place, ascending by readStatus, and returns the same list. Each
     * element must be a JSONObject with an integer readStatus. Only a strictly greater value
     * swaps, so rows with equal status keep their order: statuses [1, 0, 0] become [0, 0, 1].
     */
    public static List sortList(List sortList) {
        for (int i = 0; i < sortList.size(); i++) {
            for (int j = 0; j < sortList.size() - 1 - i; j++) {
                JSONObject oneJsonObject = (JSONObject) sortList.get(j);
                JSONObject twoJsonObject = (JSONObject) sortList.get(j + 1);
                if (oneJsonObject.getInteger("readStatus") > twoJsonObject.getInteger("readStatus")) {
                    // The swap uses remove and add. After the second object goes in at j, the list
                    // holds it at both j and j+1, so removing j+1 drops that copy and the first
                    // object takes its place.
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
        // Clears the static handler so it no longer refers to this fragment's handler. Clearing
        // the image cache ignores any exception.
        mHandler = null;
        //尝试清除界面组件的图片缓存
        try {
            FileUtils.clearImgMemory(image);
        } catch (Exception e) {

        }
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that creates it. initFindView
     * creates this one on the main thread, so the list and view updates here run on the UI thread.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_IMAGE: //upload_image_path
                    // msg.obj is a list of maps. Each map holds the ImageView, a Bundle with the
                    // bitmap and the LinearLayout to insert into.
                    List list = (List) msg.obj;
                    for (int i = 0; i < list.size(); i++) {
                        Map map = (Map) list.get(i);
                        final ImageView eventImageView = (ImageView) map.get("eventImageView");
                        Bundle bundler = (Bundle) map.get("bundle");
                        Bitmap bitmap = bundler.getParcelable("bitmap");
                        // The view shows an 80x80 copy, while the tag keeps the unscaled bitmap so
                        // the detail screen gets the full size.
                        bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80,
                                true);
                        eventImageView.setImageBitmap(bitmap);
                        String s = (String) map.get("listImage");
                        LinearLayout imagesLinearLayout = (LinearLayout) map.get("imagesLinearLayout");
                        // Inserted at index 0, so each new thumbnail comes before earlier ones.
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
                case 1:
                    mDialog.dismiss();
                    // A status reply for one row. When the list is empty there is nothing to
                    // update; the dialog is dismissed first in either case.
                    if (historyList == null || historyList.size() <= 0) {
                        return;
                    }
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    String type = jsonObject.getString("flowStatus");
                    int position = -1;
                    // A "position" in the reply names the row directly, and a socket message with
                    // code 120 is sent; write failures are ignored. Without it, the row is found
                    // by eventId and the last match wins. If nothing matches, no row is updated.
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
                    Map historyMap = (Map) historyList.get(position);
                    // result and plan are copied only when present, and operatorName moves
                    // together with plan.
                    if ((jsonObject.getString("result") != null)) {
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
                    // flowStatus is written back every time, even when the reply lacks it.
                    historyMap.remove("flowStatus");
                    historyMap.put("flowStatus", type);
                    historyList.remove(position);
                    historyList.add(position, historyMap);
                    mMyAdapter.setIsRefresh(0);
                    mMyAdapter.setListData(historyList);//设置新的数据源
                    mMyAdapter.notifyDataSetChanged();
                    //判断是否来自socket
                    if (jsonObject.get("isSocket") == null) {
                        //判断是否有图片
                        if (historyMap.get("resultImgName") != null) {
                            // After a non-socket update whose row has photos, the upload starts.
                            // The dialog is only shown while the activity is alive, and the row's
                            // position travels with the request so case 35 can find the row again.
                            // resultPic is read with toString, so it must be set whenever
                            // resultImgName is, as the photo cases do.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                mDialog.setMessage("文字上传完毕，正在上传图片,请勿关闭");
                                mDialog.show();
                            }
                            NetworkUtils.updateEvenResultPic(position, historyMap.get("resultImgName").toString(), historyMap.get("resultPic").toString(), historyMap.get("eventId").toString(),
                                    url, mHandler, mToken);

                        }
                    }
                    break;
                case 30:
                    if (historyList.size() > 0) {
                        // The first page of a new query replaces the list. The old list is cleared
                        // before msg.obj takes its place; the adapter still points at the old
                        // object, so it is handed the new one below.
                        historyList.clear();
                    }
                    historyList = (List) msg.obj;
                    // A page shorter than pageSize leaves loading true, so the scroll listener
                    // sends no load-more. 7 rows with pageSize 10 stop paging, while 10 rows allow
                    // another page.
                    if (historyList.size()<pageSize) {
                        loading = true;
                    } else {
                        loading = false;
                    }
                    Log.e("historyList", historyList.toString());
                    if (mMyAdapter != null) {
                        mMyAdapter.setIsRefresh(0);
                        mMyAdapter.setListData(historyList);//设置新的数据源
                        mMyAdapter.notifyDataSetChanged();
                    } else {
                        // A new adapter is made and attached only when none exists yet.
                        mMyAdapter = new MyAdapter(historyList, getActivity());
                        historyRecycerView.setAdapter(mMyAdapter);
                    }
                    mDialog.dismiss();
                    // Ends the pull-to-refresh spinner that onRefresh started.
                    mParentSRL.setRefreshing(false);
                    isRefresh = 0;
                    break;
                case 31:
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    loadingMore = false;
                    // loadingMore is cleared before this check, so even after a detach a later
                    // error will not step the page back.
                    if (getActivity() == null) {
                        break;
                    }
                    // The next page is appended to the existing rows.
                    historyList.addAll(jsonArray);
                    // loading was set to true by the scroll listener. It is cleared when a full
                    // page arrives (or by -1 after a failed load), so a short page ends paging.
                    if (jsonArray.size() == pageSize) {
                        loading = false;
                        Toast.makeText(getActivity(), "数据已加载更多", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "已没有更多的数据", Toast.LENGTH_SHORT).show();
                    }
                    mMyAdapter.setListData(historyList);
                    mMyAdapter.notifyDataSetChanged();
                    break;
                case 35: //上传图片的结果
                    // Uploaded names become URLs under this folder: a remote name abc.jpg becomes
                    // imgUrl + abc.jpg.
                    final String imgUrl = imgCommitHost + "/eventPic/hbh/";
                    JSONObject jsonObject1 = JSON.parseObject(msg.obj.toString());
                    //获取上传图片的位置
                    final int posi = jsonObject1.getInteger("position");
                    final JSONArray resultImgName = JSON.parseArray(jsonObject1.get("resultImgName").toString());
                    final JSONArray resultPic = JSON.parseArray(jsonObject1.get("resultPic").toString());
                    //逐个上传图片，成功的替换为服务器地址
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isUploadSuccess;
                            boolean failed = false;
                            int j = resultImgName.size();
                            // Files are uploaded one at a time, each local path paired with
                            // the remote name at the same index. A failed upload or an exception,
                            // including a port that is not a number, marks the upload as failed
                            // and later files are still tried. The dialog dismissal, the row update
                            // and the toast are posted back to this handler once every file has
                            // been tried.
                            for (int i = 0; i < resultImgName.size(); i++) {
                                try {
                                    // url here holds the local file path, not a web address.
                                    String url = resultImgName.getString(i);
                                    isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), name, psw, remotePath, resultImgName.getString(i), resultPic.getString(i));
                                    if (isUploadSuccess) {
                                        // After a successful upload, a local file whose path
                                        // contains video or picture is deleted; a failed deletion
                                        // is ignored.
                                        if (url.contains("video") || url.contains("picture")) {
                                            try {
                                                File file = new File(url);
                                                file.delete();
                                            } catch (Exception e) {

                                            }
                                        }
                                        // An .mp4 upload is recorded in the local images table
                                        // with its local path and remote name, under the category
                                        // event.
                                        if (url.contains(".mp4")) {
                                            ImagesDBTools.addImageName(getActivity(), resultImgName.get(i).toString(), resultPic.get(i).toString(), "event");
                                        }
                                        String img = resultPic.get(i).toString();
                                        // remove then add at i replaces the name in place, so
                                        // later indices still line up with resultImgName.
                                        resultPic.remove(i);
                                        resultPic.add(i, imgUrl + img);
                                    } else {
                                        failed = true;
                                    }
                                } catch (Exception e) {
                                    failed = true;
                                    Log.e("AlarmInformation", "upload failed: " + resultImgName.getString(i), e);
                                }
                            }
                            final boolean uploadFailed = failed;
                            // The results are applied on the handler's thread, where historyList
                            // and the adapter are otherwise changed.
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
                                        JSONObject newJsonObject = (JSONObject) historyList.get(posi);
                                        newJsonObject.remove("resultPic");
                                        newJsonObject.put("resultPic", resultPic);
                                        historyList.remove(posi);
                                        historyList.add(posi, newJsonObject);
                                        mMyAdapter.setIsRefresh(1);
                                        mMyAdapter.setIsWrite(1);
                                        mMyAdapter.setListData(historyList);
                                        mMyAdapter.notifyItemChanged(posi);
                                    }
                                    // One toast reports the whole batch: if any file failed, the
                                    // failure text is shown.
                                    Toast.makeText(getActivity(), uploadFailed ? "图片上传失败" : "图片上传成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).start();
                    break;
                case 40:
                    isRefresh = 1;
                    break;
                case 41:
                    // Message 41 reruns the page-1 refresh with the current filters.
                    onRefresh();
                    break;
                case 25://更新已读的列表
                    try {
                        // msg.obj carries a row position as text. That row gets readStatus 1 and
                        // the list is re-sorted so that lower statuses come first. If the row is
                        // not a JSONObject, the ClassCastException is swallowed before anything is
                        // removed, so the list stays as it was.
                        int posi1 = Integer.valueOf(msg.obj.toString());
                        jsonObject = (JSONObject) historyList.get(posi1);
                        jsonObject.remove("readStatus");
                        jsonObject.put("readStatus", 1);
                        historyList.remove(posi1);
                        historyList.add(posi1, jsonObject);
                        historyList = sortList(historyList);
                        mMyAdapter.setIsRefresh(0);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    } catch (ClassCastException e) {

                    }
                    break;
                case -1://返回异常结果，恢复之前的界面样式，提示用户访问有问题
                    // Rolls back a failed load-more. If page 3 fails, page returns to 2 and
                    // loading is cleared, so the next scroll to the end asks for page 3 again. A
                    // failed page-1 query leaves page and loading as they were.
                    if (loadingMore && page > 1) {
                        loadingMore = false;
                        page -= 1;
                        loading = false;
                    }
                    // The spinner and dialog are stopped before the activity check, so they stop
                    // even after a detach; only the toasts need the activity.
                    mParentSRL.setRefreshing(false);
                    mDialog.dismiss();
                    if (getActivity() == null) {
                        break;
                    }
                    // The toast tells a missing network from a failed request, and shows the
                    // message carried in msg.obj when there is one.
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
            }
        }
    }


    /**
     * Adapter for the alarm rows. The item count comes from mHistoryList while rows are bound from
     * the fragment's historyList, so callers must pass historyList to setListData every time, as
     * every call here does.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private Context mContext;
        private LayoutInflater inflater;
        private OnItemClickListener mOnItemClickListener;
        private List mHistoryList;
        private int isRefresh = 0;
        private int isWrite;//判断是否可写

        public MyAdapter(List historyList, Context context) {
            this.mHistoryList = historyList;
            this.mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so RecyclerView never recycles a holder from
            // one row into another. After a refresh a position can hold another item, so the
            // binding below sets iv_new every time.
            return position;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { //创建ViewHolder,返回每一项的布局
            // Every row inflates the same layout, even though each position has its own view type.
            View view = inflater.inflate(R.layout.alarmlnformation_history_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder mHolder, final int index) { //绑定ViewHolder,为每一项进行赋值
            final Map historyMap;
            historyMap = (Map) historyList.get(index);
            HarmfulOrganismsHistory history = new HarmfulOrganismsHistory();
            // One local read-state record is kept per item id; it is created on first bind with an
            // empty time. The badge shows, also on a recycled row, unless that record is read.
            List<HarmfulOrganismsHistory> list = DataSupport.where("TaskId = ? ", historyMap.get("id") + "").find(HarmfulOrganismsHistory.class);
            mHolder.iv_new.setVisibility(View.VISIBLE);
            // A missing record is saved with the item id as TaskId and the badge left visible. The
            // item click later sets reading to 1 on this record through updateAll.
            if (list.size() < 1) {
                history.setTaskId(historyMap.get("id") + "");
                history.setTime("");
                history.save();
            } else {
                if (list.get(0).getReading().equals("1")) {
                    mHolder.iv_new.setVisibility(View.GONE);
                }
            }
            // tableType electPedestrian gives a pedestrian title with no plate. Any other value,
            // including a missing one (concatenated as the text null), gives the vehicle title and
            // shows plateNo.
            if((historyMap.get("tableType")+"").equals("electPedestrian")){
                mHolder.title.setText("行人黑名单告警");
                mHolder.licenseplatenumber.setVisibility(View.GONE);
            } else{
                mHolder.title.setText("机动车黑名单告警");
                mHolder.licenseplatenumber.setVisibility(View.VISIBLE);
                mHolder.licenseplatenumber.setText("车牌号: "+ historyMap.get("plateNo"));
            }
            // direction IN shows 进; every other value, including a missing one, shows 出.
            if((historyMap.get("direction")+"").equals("IN")){
                mHolder.direction.setText("方向: 进");
            } else{
                mHolder.direction.setText("方向: 出");
            }

            mHolder.name.setText("卡口: "+ historyMap.get("electVideoName"));
            // The location icon parses the row's text into a new JSONObject, so adding imgurl
            // leaves the stored row unchanged. It then hands that JSON to the map fragment's
            // interface and calls PatrolMainActivity.setmain().
            mHolder.address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("djdjdj", ""+historyList.get(index));
                    JSONObject jo = (JSONObject) JSONObject.parse(""+historyList.get(index));
                    jo.put("imgurl",getResources().getString(R.string.web_head_image_server_url) +historyMap.get("snapImg"));
                    GaodeMapFragment.appInterface.bayonet(""+jo);
                    PatrolMainActivity.setmain();
                }
            });
            mHolder.tiem.setText("时间: "+ historyMap.get("snapTime"));
            // Concatenation turns an absent snapImg into the text null, which goes to the load
            // branch; only an empty value reaches the else branch.
            final String snapImg = historyMap.get("snapImg") + "";
            if (snapImg != null && !snapImg.equals("")) {
                String heihei = getResources().getString(R.string.web_head_image_server_url) + snapImg;
                Log.e("historyList"+index,heihei);
                Uri uri = Uri.parse(heihei);
                // The cached copy of this URL is dropped before loading, so a changed snapshot at
                // the same address is fetched again. The placeholder shows while it loads.
                Picasso.with(mContext).invalidate(uri);
                Picasso.with(mContext).load(heihei).placeholder(R.drawable.photos_logo).into(mHolder.images);
            } else {
                // A recycled row drops the previous record's picture.
                Picasso.with(mContext).cancelRequest(mHolder.images);
                mHolder.images.setImageDrawable(null);
            }
            // Tapping the snapshot previews it with deletion off (isDelete 0), under request code
            // 103.
            mHolder.images.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PreviewActivity.class);
                    intent.putExtra("url", getResources().getString(R.string.web_head_image_server_url) + historyMap.get("snapImg"));
                    intent.putExtra("isDelete", 0);
                    startActivityForResult(intent, 103);
                }
            });
        }

        @Override
        public int getItemCount() { //返回Item的数量
            return mHistoryList.size();
        }

        /**
         * Only swaps the list reference; each caller sends the change notification itself.
         */
        public void setListData(List newsList) { //更改数据源
            this.mHistoryList = newsList;
        }

        public void setIsWrite(int isWrite) { //设置是否可写
            this.isWrite = isWrite;
        }

        public void setIsRefresh(int isRefresh) { //设置是否刷新
            this.isRefresh = isRefresh;
        }

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        class ViewHolder extends RecyclerView.ViewHolder { //创建ViewHolder，必须继承RecyclerView.ViewHolder

            private ImageView images,address;
            private TextView title, licenseplatenumber, direction, name, tiem, red;
            private ImageView iv_new;

            public ViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
                licenseplatenumber = (TextView) itemView.findViewById(R.id.licenseplatenumber);
                direction = (TextView) itemView.findViewById(R.id.direction);
                name = (TextView) itemView.findViewById(R.id.name);
                tiem = (TextView) itemView.findViewById(R.id.tiem);
                red = (TextView) itemView.findViewById(R.id.red);
                iv_new = (ImageView) itemView.findViewById(R.id.iv_new);
                images = (ImageView) itemView.findViewById(R.id.image);
                address = (ImageView) itemView.findViewById(R.id.address);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click reports the holder's current position to the listener given
                        // through setOnItemClickListener. That listener must be set before the
                        // first click, and initFindView sets it right after creating the adapter.
                        mOnItemClickListener.setOnItemClickListener(v, ViewHolder.this.getPosition());
                    }
                });

            }
        }

        private void setAdapterClick(final ShowHistoryImageAdapter adapter, final int index, final int isWrite) {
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
                        if (newObject.getString("resultPic") != null) {
                            JSONArray newJSONArray = JSON.parseArray(newObject.getString("resultPic").toString());
                            if (!TextUtils.isEmpty(newJSONArray.get(positi).toString())) {
                                if ((newJSONArray.get(positi).toString()).contains(".mp4")) {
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
    }

    // 条目点击接口
    interface OnItemClickListener {
        /**
         * Receives the clicked row view and its position, which indexes historyList.
         */
        void setOnItemClickListener(View view, int position);
    }


}
