/*
 * Shows the user's disease data submission records as a paged list, fetched from the server for a
 * date range that starts on the first of the current month and ends today. Each request passes the
 * static mHandler. Results and events come back through it as message codes: 30 replaces the list,
 * 31 appends a page, -1 reports a failure, and 35 uploads pictures over SFTP. Scrolling, pull to
 * refresh and the date dialog all use the shared page, loading and loadingMore fields, which the
 * handler resets when a reply arrives. onActivityResult edits an item's image arrays in place by
 * result code, and MyAdapter renders each item from the fragment's historyList.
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
import com.britelin.spt.mobile.activity.Diseasesource.DiseaseUpDetailsActivity;
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.SelectActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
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
 * 重大疫病疫病数据提交记录
 */
public class FocusDiseaseFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SelectDateDialog.OnSelectDateListener {
    private ImageView selectbt;
    /**
     * Hidden status spinner. It is never shown, but its current value is still sent with the
     * search request in the 111 result branch.
     */
    private MySpinner statustype;
    private RadioGroup radioGroup;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private EmptyRecyclerView historyRecycerView;
    private TextView mStartTimeTV;
    private TextView mEndTimeTV;
    private TextView mStartDayTV;
    private TextView mEndDayTV;

    private RelativeLayout mStartTimeRL;
    private RelativeLayout mEndTimeRL;
    private LinearLayout ll_no_data;
    private LinearLayout mTimeRL;
    private ProgressDialog mDialog;

    private OkHttpClient mOkHttpClient;
    private String user_id;
    /**
     * Rows are fastjson objects, read both as JSONObject and as Map. A first-page reply (code 30)
     * replaces this reference, and the adapter is then pointed at the new list through
     * setListData.
     */
    private List historyList = new ArrayList<>();
    private SwipeRefreshLayout mParentSRL;
    /**
     * Set to 1 by handler code 40, so that the next onResume calls onRefresh. Codes -1 and 30
     * clear it back to 0.
     */
    private int isRefresh = 0;
    /**
     * Static so that other code can post to it, and it is passed into every network call. It is
     * created in initFindView and set to null in onDestroy, so it refers to the most recently
     * created view.
     */
    public static Handler mHandler;
    private String url = "";
    private LinearLayoutManager manager;
    private MyAdapter mMyAdapter;
    private int pastVisiblesItems;
    /**
     * Base address for uploaded pictures. When it comes from the configs table a trailing "/" is
     * appended; otherwise the string resource is used as is.
     */
    private String imgCommitHost;
    private String token;
    /**
     * SFTP connection settings, read once in initFindView and used by the upload thread in handler
     * code 35. port is kept as text and parsed at upload time.
     */
    private String host, name, psw, remotePath, port;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_history, container, false);
        initFindView(view);
        return view;
    }

    /**
     * Reads connection and user settings, builds the handler, dialog and views, sets the default
     * date labels, and then sends the first page request. The handler must exist before that last
     * step, because the request is handed mHandler.
     */
    private void initFindView(View view) {
        host = DefineDBTools.getFTPUrl(getActivity(), "ip");
        port = DefineDBTools.getFTPUrl(getActivity(), "port");
        name = DefineDBTools.getFTPUrl(getActivity(), "clientName");
        psw = DefineDBTools.getFTPUrl(getActivity(), "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(getActivity(), "radius");
        url = DefineDBTools.getUrl(getContext(),"host");
        // The "eventPicHost" config wins when at least one row exists; only the first row's value
        // is used.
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
        // user_id and token fall back to empty strings when they have not been stored. Both are
        // sent with every request below.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", "");
        token = sharedPreferences.getString("token", "");
        XunHuDBTools.deleteOtherDayData(getActivity());

        selectbt = (ImageView) view.findViewById(R.id.selectbt);
        selectbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the search screen. onActivityResult switches on resultCode rather than on
                // this request code, so the search runs only when SelectActivity returns result
                // code 111.
                startActivityForResult(new Intent(getActivity(), SelectActivity.class).putExtra("hinttext", "搜索寻呼区域,分配人员姓名"), 111);
            }
        });
        statustype = (MySpinner) view.findViewById(R.id.statustype);
        statustype.setVisibility(View.GONE);
        List<String> list = new ArrayList<>();
        list.add("全  部");
        list.add("进行中");
        list.add("已完成");
        statustype.setData(list);
        statustype.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {

            }
        });

        View heightDisease = view.findViewById(R.id.according_to);
        heightDisease.setVisibility(View.GONE);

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
                // Pull to refresh is enabled only while the first item is visible. Otherwise a
                // downward swipe in the middle of the list would start a refresh.
                pastVisiblesItems = manager.findFirstVisibleItemPosition();
                //只有滑动到列表最上面时才启用SwipeRefreshLayout，否则禁用以免触发刷新
                if (pastVisiblesItems == 0) {
                    mParentSRL.setEnabled(true);
                } else {
                    mParentSRL.setEnabled(false);
                }

                // A positive dy means the list moved toward its end. For example, with 5 children
                // visible, the first visible item at 5 and 10 items in total, 5 + 5 >= 10 triggers
                // a load. The local pastVisiblesItems declared below shadows the field.
                if (dy > 0) {//向下
                    int visibleItemCount = manager.getChildCount(); //获取当前显示的条目数
                    int totalItemCount = manager.getItemCount(); //item总个数
                    int pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    //首个可见Item的位置
                    // loading是否正在加载
                    if (!loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // Set before the request so that further scroll events do not request the
                        // same page again. It is cleared by handler codes 30, 31 and -1, and by an
                        // offline loadMoreDate.
                        loading = true;
                        // 此处页码加一，去请求数据
                        loadMoreDate();
                    }
                }
            }
        });

        // The labels come from the current date. The start day label is fixed to "01", the end day
        // label is today's two-digit day, and both month labels read "year.MM". The request fields
        // mStartYear and the others are filled separately from the Calendar below.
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

        // The adapter starts with the same list object as historyList, so rows added before the
        // first reply show up without a setListData call.
        mMyAdapter = new MyAdapter(historyList, getActivity());
        historyRecycerView.setAdapter(mMyAdapter);
        mMyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // The details screen receives the item's JSON text, built by string concatenation,
                // as the "json" extra.
                startActivity(new Intent(getActivity(), DiseaseUpDetailsActivity.class).putExtra("json", "" + historyList.get(position)));
            }
        });
        String login_status = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "");
        // In offline login the server is not called at all, and the list stays empty.
        if (login_status.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
        } else {
            // The dates are sent without zero padding, joined by "-". For example, month 3 and day
            // 1 give "year-3-1".
            NetworkUtils.getDiseaseData(getResources().getString(R.string.control_pictures), page, pageSize, user_id,
                    mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, token);
        }
    }

    /**
     * Pages are counted from 1. A refresh, a new date range and a search all reset page to 1.
     */
    private int page = 1;//页码
    private int pageSize = 10;//每页条数
    /**
     * True while a load-more request is in flight or while no further page is expected, which
     * blocks the scroll trigger. It is set in the scroll listener.
     */
    private boolean loading = false;//判断是是否正在加载
    /**
     * Marks that the pending request is a load-more. A failure (-1) then knows to step page back.
     */
    private boolean loadingMore = false;
    private String User = "";
    /**
     * Requests the next page with the current date range. The caller has already set loading. In
     * offline mode loading is cleared here, because no reply will come to clear it.
     */
    public void loadMoreDate() {
        String login_status = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "");
        if (login_status.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            loading = false;
        } else {
            // Records the text of the checked radio button in type. It is looked up through the
            // activity's view tree.
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            // page is advanced before the request. A failed request (-1) steps it back.
            page++;
            loadingMore = true;
            NetworkUtils.getDiseaseData(getResources().getString(R.string.control_pictures), page, pageSize, user_id,
                    mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, token);
        }
    }

    @Override
    public void onRefresh() {
        Log.d("dj", "刷新了");
        mParentSRL.setRefreshing(true);
        String login_status = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "");
        if (login_status.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            mParentSRL.setRefreshing(false);
        } else {
            // Only page is reset here. loading is set again from the size of the reply in handler
            // code 30.
            page = 1;
            NetworkUtils.getDiseaseData(getResources().getString(R.string.control_pictures), page, pageSize, user_id,
                    mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, token);
        }
    }

    /**
     * These fields are filled when the fragment is constructed and are what every request sends.
     * Months are stored 1-based, for example 3 for March, and the start day defaults to 1.
     */
    private Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
    int mStartYear = ca.get(Calendar.YEAR);
    int mStartMonth = ca.get(Calendar.MONTH) + 1;//获取月份，0表示1月份
    int mStartDay = 1;
    int mEndYear = ca.get(Calendar.YEAR);
    int mEndMonth = ca.get(Calendar.MONTH) + 1;//获取月份，0表示1月份
    int mEndDay = ca.get(Calendar.DAY_OF_MONTH);//获取当前天数
    /**
     * Records which end of the range the next date dialog edits: 1 for the start, 2 for the end.
     * onSelectDate reads it; with 0 neither end changes, but a reload is still sent.
     */
    int choice = 0;

    @Override
    public void onClick(View view) {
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
     * The dialog opens on today's date whichever end is being edited, and reports back through
     * onSelectDate on this fragment.
     */
    private void showSelectDateDialog() {
        Calendar c = Calendar.getInstance();
        new SelectDateDialog(getActivity(), "", token, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), 24, 1
        ).show();
    }

    private String type = "";
    private String mTime;

    @Override
    public void onSelectDate(int year, int monthOfYear, int dayOfMonth, long time, int position) {
        // mTime keeps the picked date as unpadded "year-month-day", for example "year-3-7".
        mTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        // The month label holds only year and month, and the day test yields the same text in both
        // branches. Only the month is padded: monthOfYear 2 gives "year.03" and monthOfYear 10
        // gives "year.11".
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
            // Day labels are padded to two digits, so day 7 shows "07".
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
        // handleMessage dismisses this dialog first on every message, so any reply, including a
        // failure, hides it.
        mDialog.setMessage("正在获取历史数据");
        mDialog.show();
        RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
        type = rb2.getText().toString();
        // A new range always restarts at page 1. The old rows are replaced when reply code 30
        // arrives.
        page = 1;
        NetworkUtils.getDiseaseData(getResources().getString(R.string.control_pictures), page, pageSize, user_id,
                mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, token);
    }

    /**
     * Performs the same label, field and reload steps as onSelectDate, for a standard
     * DatePickerDialog callback.
     */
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
            NetworkUtils.getDiseaseData(getResources().getString(R.string.control_pictures), page, pageSize, user_id,
                    mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, token);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // isRefresh is set to 1 by handler message 40, so the list reloads the next time the
        // fragment becomes visible.
        if (isRefresh == 1) {
            onRefresh();
        }
    }

    /**
     * Handler code that adds a thumbnail to an item.
     */
    private final int SET_IMAGE = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JSONArray jsonArray = new JSONArray();
        JSONArray imgJsonArray = new JSONArray();
        int posi;
        switch (resultCode) {
            // Result 102 has no break, so it falls into the 101 branch and appends the single
            // "path" extra the same way.
            case 102:

            case 101:
                String photo_url = data.getStringExtra("path");
                // When the "position" extra is missing, the first row is edited.
                posi = data.getIntExtra("position", 0);
                JSONObject jsonObject = (JSONObject) historyList.get(posi);
                if (jsonObject.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject.get("resultPic").toString());
                }
                if (jsonObject.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject.get("resultImgName").toString());
                }

                jsonArray.add(photo_url);
                // The generated name is 50 characters from DBUtils followed by the extension from
                // the last ".", so "/dir/a.jpg" gives the 50 characters plus ".jpg".
                imgJsonArray.add(DBUtils.createRandomCharData(50) + photo_url.substring(photo_url.lastIndexOf("."), photo_url.length()));
                jsonObject.remove("resultPic");
                jsonObject.remove("resultImgName");
                // Both arrays are stored back as JSON strings, and the next edit parses them
                // again.
                jsonObject.put("resultPic", imgJsonArray.toJSONString());
                jsonObject.put("resultImgName", jsonArray.toJSONString());

                // Removing and re-adding at the same index keeps the row order while replacing the
                // entry.
                historyList.remove(posi);
                historyList.add(posi, jsonObject);
                // Only the edited row is redrawn. setListData does not notify by itself.
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);
                mMyAdapter.notifyItemChanged(posi);
                break;
            // Deletes the image the preview screen reports. The entry at photoPosition is removed
            // from both arrays, and then any remaining entry equal to the returned path is
            // removed, scanning backwards so the indexes stay valid. Example: names [a, b, a],
            // photoPosition 0 and path a first leave [b, a], then [b].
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
            // The "photo" extra can hold several paths joined by commas, in list-like text. Each
            // piece loses "[", "]" and spaces, and "/ /" is collapsed to "/". For example
            // "[/p/1.jpg, /p/2.jpg]" yields "/p/1.jpg" and "/p/2.jpg".
            case 200:
                photo_url = data.getStringExtra("photo");
                posi = data.getIntExtra("position", 0);

                jsonObject = (JSONObject) historyList.get(posi);
                if (jsonObject.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject.get("resultPic").toString());
                }
                if (jsonObject.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject.get("resultImgName").toString());
                }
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
                        imgJsonArray.add(DBUtils.createRandomCharData(50) + imageUrl.substring(imageUrl.lastIndexOf("."), imageUrl.length()));
                    }
                } else {
                    // The single-path case applies the same cleanup to the whole extra.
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
            // Runs a search with the returned name, starting again at page 1.
            case 111:
                // The search name returned by SelectActivity filters the list, using the value of
                // the hidden statustype spinner and the current date range, restarting at page 1.
                page = 1;
                NetworkUtils.getUntreatedByDate(statustype.getvalue(), data.getStringExtra("name"), getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id,
                        mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, token);
                // The search term is saved to SelectHistory only when no row with that shname
                // exists yet, so each term is stored once.
                SelectHistory selectHistory = new SelectHistory();
                List<SelectHistory> list = DataSupport.where("shname = ? ", data.getStringExtra("name")).find(SelectHistory.class);
                if (list.size() < 1) {
                    selectHistory.setShname(data.getStringExtra("name"));
                    selectHistory.save();
                }
                break;
            // A single photo from the "photo" extra is appended as it is, without the bracket and
            // space cleanup of result 200.
            case 300:
                String img_path = data.getStringExtra("photo");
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
        }

    }

    /**
     * Bubble sort by readStatus, ascending, done in place on the given list, which is also
     * returned. Rows swap only on a strict greater-than, so rows with equal status keep their
     * order. Example: statuses [1, 0, 1] become [0, 1, 1]. Each pass moves the largest remaining
     * status to the end.
     */
    public static List sortList(List sortList) {
        for (int i = 0; i < sortList.size(); i++) {
            for (int j = 0; j < sortList.size() - 1 - i; j++) {
                JSONObject oneJsonObject = (JSONObject) sortList.get(j);
                JSONObject twoJsonObject = (JSONObject) sortList.get(j + 1);
                if (oneJsonObject.getInteger("readStatus") > twoJsonObject.getInteger("readStatus")) {
                    // The swap is done with remove and add pairs at j and j + 1, because the raw
                    // List has no swap method here.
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
        // Clearing the static reference stops later code from posting to a handler whose fragment
        // is gone.
        mHandler = null;
    }

    /**
     * Runs on the main thread, since it is created in initFindView. Every message first dismisses
     * the progress dialog.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            mDialog.dismiss();
            super.handleMessage(msg);
            switch (msg.what) {
                // Failure. Only a failed load-more rolls page back: a failing request for page 3
                // leaves page at 2, so the next scroll asks for 3 again. A failed first-page
                // request leaves page and loading as they were.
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
                    // When the network is connected, the server's message from msg.obj is shown;
                    // without it, a generic retry text is shown.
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
                // The first page replaces the list. Fewer rows than pageSize means there is
                // nothing more to fetch, so loading stays true to block the scroll trigger: 7 rows
                // against a pageSize of 10 sets true, and 10 rows sets false.
                case 30:
                    // clear() empties the old list object, which the adapter still holds until
                    // setListData below.
                    if (historyList.size() > 0) {
                        historyList.clear();
                    }
                    historyList = (List) msg.obj;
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
                        mMyAdapter = new MyAdapter(historyList, getActivity());
                        historyRecycerView.setAdapter(mMyAdapter);
                    }

                    mDialog.dismiss();
                    mParentSRL.setRefreshing(false);
                    isRefresh = 0;
                    break;
                // Appends a further page. A full page of pageSize rows allows another load-more; a
                // shorter page leaves loading true, as set by the scroll listener, so no more
                // requests are made.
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
                // Uploads an item's pictures. msg.obj is JSON text carrying position,
                // resultImgName (local paths) and resultPic (remote names) as parallel arrays.
                // Each successful upload's resultPic entry becomes imgUrl plus that name.
                case 35: {// 上传图片
                    final String imgUrl = imgCommitHost + "/eventPic/hbh/";
                    JSONObject jsonObject1 = JSON.parseObject(msg.obj.toString());
                    final int posi = jsonObject1.getInteger("position");
                    final JSONArray resultImgName = JSON.parseArray(jsonObject1.get("resultImgName").toString());
                    final JSONArray resultPic = JSON.parseArray(jsonObject1.get("resultPic").toString());
                    // Uploads run on a worker thread, one file at a time over SFTP, with the
                    // connection settings read in initFindView. port must parse as an integer.
                    // The row update and the toast are posted back to this handler once every
                    // file has been tried.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean failed = false;
                            int imgsize = resultImgName.size();
                            for (int j = 0; j < resultImgName.size(); j++) {
                                try {
                                    String url = resultImgName.getString(j);
                                    // One SFTP session per file, sending the local path under the
                                    // generated remote name. A port value that does not parse as
                                    // an integer throws, and the catch below records the file as
                                    // failed.
                                    boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), name, psw, remotePath, resultImgName.getString(j), resultPic.getString(j));
                                    if (isUploadSuccess) {
                                        // After a successful upload, local files whose path
                                        // contains "video" or "picture" are deleted, and any
                                        // exception from the delete is ignored.
                                        if (url.contains("video") || url.contains("picture")) {
                                            try {
                                                File file = new File(url);
                                                file.delete();
                                            } catch (Exception e) {
                                            }
                                        }
                                        // Video files (".mp4") are not recorded. All other
                                        // uploaded names are saved through ImagesDBTools under the
                                        // "event" kind.
                                        if (url.contains(".mp4")) {

                                        } else {
                                            ImagesDBTools.addImageName(getActivity(), resultImgName.get(j).toString(), resultPic.get(j).toString(), "event");
                                        }
                                        // The entry is replaced at the same index j, so resultPic
                                        // stays aligned with resultImgName. For example, a name
                                        // "x.jpg" becomes imgUrl + "x.jpg". Entries that failed
                                        // keep their bare name.
                                        String img = resultPic.get(j).toString();
                                        resultPic.remove(j);
                                        resultPic.add(j, imgUrl + img);
                                    } else {
                                        failed = true;
                                    }
                                } catch (Exception e) {
                                    failed = true;
                                    Log.e("FocusDisease", "upload failed: " + resultImgName.getString(j), e);
                                }
                            }
                            // Copied to a final local so the posted Runnable can read it.
                            final boolean uploadFailed = failed;
                            // Posting through this handler returns the row update to the main
                            // thread, where the views and historyList are touched.
                            MyHandler.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // The item's resultPic is set to the JSONArray once the
                                    // worker thread has finished editing it. The adapter then
                                    // switches to write mode, so image taps open the picker and
                                    // preview (see setAdapterClick).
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
                                    Toast.makeText(getActivity(), uploadFailed ? "图片上传失败" : "图片上传成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).start();
                    break;
                }
                // msg.obj is a list of maps, each giving an ImageView, a Bundle holding a bitmap,
                // and the LinearLayout that receives it. Each view is inserted first in its layout
                // as an 80 by 80 thumbnail. The full-size bitmap is kept in the view's tag for
                // ImageDetailActivity.
                case SET_IMAGE:// 设置Item图片
                    List list = (List) msg.obj;
                    for (int i = 0; i < list.size(); i++) {
                        Map map = (Map) list.get(i);
                        final ImageView eventImageView = (ImageView) map.get("eventImageView");
                        Bundle bundler = (Bundle) map.get("bundle");
                        Bitmap bitmap = bundler.getParcelable("bitmap");
                        bitmap = Bitmap.createScaledBitmap(
                                bitmap, 80, 80, true);
                        eventImageView.setImageBitmap(bitmap);
                        String s = (String) map.get("listImage");
                        LinearLayout imagesLinearLayout = (LinearLayout) map.get("imagesLinearLayout");
                        imagesLinearLayout.addView(eventImageView, 0);
                        final Bundle b = new Bundle();
                        b.putParcelable("bitmap", bundler.getParcelable("bitmap"));
                        eventImageView.setTag(b);
                        eventImageView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(getActivity(),
                                        ImageDetailActivity.class);
                                intent.putExtras((Bundle) eventImageView.getTag());
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                // Applies a status update to one row. When a position is given, the row is taken
                // directly and code 120 is written to the socket session, with any exception
                // ignored. Otherwise the row is found by eventId.
                case 1:
                    if (historyList != null && historyList.size() > 0) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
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
                            // The search runs over the whole list, so the last matching eventId
                            // wins. If nothing matches, no item is updated.
                            for (int i = 0; i < historyList.size(); i++) {
                                Map newHistoryMap = (Map) historyList.get(i);
                                String newEvent = (String) newHistoryMap.get("eventId");
                                if (event.equals(newEvent)) {
                                    position = i;
                                }
                            }
                        }
                        // No position and no matching eventId means nothing is updated.
                        if (position < 0) {
                            break;
                        }
                        Map historyMap = (Map) historyList.get(position);
                        // Only the keys present in the update are copied: result; plan together
                        // with operatorName; and always flowStatus.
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
                        historyList.remove(position);
                        historyList.add(position, historyMap);
                        mMyAdapter.setIsRefresh(0);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                        // Updates without an "isSocket" key, on rows that have resultImgName, go
                        // on to send the picture names. The row position is passed along so the
                        // reply can be matched to the row. The dialog is shown only while the
                        // activity is alive.
                        if (jsonObject.get("isSocket") == null) {
                            if (historyMap.get("resultImgName") != null) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    mDialog.setMessage("文字上传完毕，正在上传图片,请勿关闭");
                                    mDialog.show();
                                }
                                NetworkUtils.updateEvenResultPic(position, historyMap.get("resultImgName").toString(), historyMap.get("resultPic").toString(), historyMap.get("eventId").toString(), url, FocusDiseaseFragment.mHandler, token);
                            }
                        }
                    }
                    break;
                // Marks a row as read. msg.obj holds the row index as text. The row gets
                // readStatus 1 and the list is re-sorted, so rows with a lower readStatus stay
                // ahead of it. A ClassCastException from a row that is not a JSONObject is
                // ignored.
                case 25:// 已阅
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
                // Reloads page 1 through onRefresh, with the same offline check.
                case 41: //更新数据
                    onRefresh();
                    break;
                // Defers the reload: onResume will call onRefresh once.
                case 40: // 下次恢复时重新请求数据

                    isRefresh = 1;
                    break;
            }
        }
    }

    /**
     * Callback for a tap on a list row, with the row's adapter position.
     */
    interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }


    /**
     * Adapter for the submission records. Counts come from mHistoryList, and rows are read from
     * the fragment's historyList; setListData keeps both pointing at the same list.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List mHistoryList;
        private Context mContext;
        /**
         * isRefresh and isWrite are changed only through their setters here. setAdapterClick
         * receives isWrite as a parameter.
         */
        private int isRefresh = 0;//刷新状态
        private int isWrite;
        private OnItemClickListener mOnItemClickListener;
        private LayoutInflater inflater;
        //構造函數
        public MyAdapter(List historyList, Context context) {
            this.mHistoryList = historyList;
            this.mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //获得佈局
            View view = inflater.inflate(R.layout.focus_disease_item, parent, false);
            //将佈局传入构造的方法
            MyAdapter.ViewHolder viewHolder = new MyAdapter.ViewHolder(view);
            //返回可用的viewHolder
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            //绑定、存储数据的操作
            //获取json数组中的数据,绑定数据
            int i = position;
            Map historyMap = (Map) historyList.get(i);
            Log.d("historyMap",""+historyMap);
            holder.fdi_time.setText(""+historyMap.get("createDate"));
            holder.fdi_ycsbqk.setText((""+historyMap.get("isException")).equals("是")?"是":"否");
            // With a non-empty checkList, the names and living environments are joined with "、",
            // so entries named A and B show "A、B". The hunt field is "有" if any entry says so, and
            // "无" otherwise.
            JSONArray list = JSONArray.parseArray(""+historyMap.get("checkList"));
            String names = "";
            String livingEnvironments = "";
            String isHunts = "无";
            if (list.size() != 0) {
                for (int j = 0; j < list.size(); j++) {
                    if (j == 0) {
                        names = list.getJSONObject(j).getString("name");
                    }else{
                        names += "、"+list.getJSONObject(j).getString("name");
                    }
                    if (j == 0) {
                        livingEnvironments = list.getJSONObject(j).getString("livingEnvironment");
                    }else{
                        livingEnvironments += "、"+list.getJSONObject(j).getString("livingEnvironment");
                    }
                    String isHunt = list.getJSONObject(j).getString("isHunt");
                    if(isHunt.equals("有")){
                        isHunts = isHunt;
                    }
                }
            }else{
                JSONArray plagueLogList = JSONArray.parseArray(""+historyMap.get("plagueLogList"));
                for (int j = 0; j < plagueLogList.size(); j++) {
                    if (j == 0) {
                        names = plagueLogList.getJSONObject(j).getString("animal");
                    }else{
                        names += "、"+plagueLogList.getJSONObject(j).getString("animal");
                    }
                    livingEnvironments ="无";
                }
            }
            holder.fdi_name.setText(names);
            holder.fdi_sjtz.setText(livingEnvironments);
            holder.fdi_bnslqk.setText(isHunts);
        }


        @Override
        public int getItemCount() {
            //返回子项的个数
            return mHistoryList.size();
        }

        /**
         * Only swaps the list reference. Every caller follows it with a notify call.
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
         * Handles taps in an item's image strip. In write mode (isWrite 1), the slot just past the
         * last image opens the photo picker, and any other slot opens a preview that can delete,
         * whose result 103 is handled in onActivityResult. Example: with 3 images, tapping slot 3
         * opens the picker with photoNumber 3 and maxPhoto 8. In read mode, resultPic entries
         * ending in ".mp4" open the preview without delete, and other entries open
         * ImageDetailActivity.
         */
        private void setAdapterClick(ShowHistoryImageAdapter adapter, final int index, final int isWrite) {
            adapter.setOnItemClickListener(new ShowHistoryImageAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int positi) {

                    if (isWrite == 1) {
                        final JSONObject jsonObject = (JSONObject) historyList.get(index);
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
                        // Empty entries are skipped, so tapping a slot whose resultPic entry is
                        // empty does nothing.
                        if (newObject.getString("resultPic") != null) {
                            JSONArray newJSONArray = JSON.parseArray(newObject.getString("resultPic").toString());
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

        /**
         * Holds the text views of one row. A tap reports the holder's position to the fragment's
         * listener, which opens the details screen.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView fdi_name;
            private TextView fdi_time;//填报时间
            private TextView fdi_sjtz;//生存环境
            private TextView fdi_bnslqk;
            private TextView fdi_ycsbqk;
            private TextView isup;
            public ViewHolder(View itemView) {
                super(itemView);
                //在此处绑定控件
                fdi_name = (TextView) itemView.findViewById(R.id.fdi_name);
                fdi_time = (TextView) itemView.findViewById(R.id.fdi_time);
                fdi_sjtz = (TextView) itemView.findViewById(R.id.fdi_sjtz);
                fdi_bnslqk = (TextView) itemView.findViewById(R.id.fdi_bnslqk);
                fdi_ycsbqk = (TextView) itemView.findViewById(R.id.fdi_ycsbqk);
                isup = (TextView) itemView.findViewById(R.id.isup);
                //设置点击事件
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener must be set before any row is tapped; the fragment sets it
                        // right after creating the adapter.
                        mOnItemClickListener.setOnItemClickListener(v, getPosition());
                    }
                });
            }
        }
    }
}
