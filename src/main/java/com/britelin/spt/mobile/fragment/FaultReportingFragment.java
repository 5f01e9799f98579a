/*
 * Shows a paged list of fault records for a date range, with pull-to-refresh, scroll-to-load-more
 * and a tap to open one record. initFindView, onRefresh and loadMoreDate all send the same
 * NetworkUtils.getWarnList request built from page, pageSize and the start and end date fields.
 * Replies arrive as Messages on MyHandler, which replaces or appends historyList and pushes it
 * into MyAdapter. The flags loading and loadingMore, together with page, are shared between the
 * scroll listener, the request methods and the handler. Picking a date through SelectDateDialog
 * changes the start or end of the range according to choice and restarts from page 1.
 */
package com.britelin.spt.mobile.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.britelin.spt.mobile.activity.FaultEscalationEchoActivity;
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.adapter.ShowHistoryImageAdapter;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.XunHuDBTools;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.dialog.SelectDateDialog;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Acts as the click listener for the two date rows, the refresh listener for the swipe layout and
 * the date listener for SelectDateDialog, so all three routes end in onRefresh.
 */
public class FaultReportingFragment extends Fragment implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SelectDateDialog.OnSelectDateListener {
    private final int SET_IMAGE = 0;
    private Calendar ca = Calendar.getInstance();
    /**
     * The default range runs from day 1 of the current month to today. Calendar.MONTH is
     * zero-based, so one is added: March gives 2 from Calendar and 3 here. These ints are joined
     * unpadded into the request range as year-month-day.
     */
    int mStartYear = ca.get(Calendar.YEAR);
    int mStartMonth = ca.get(Calendar.MONTH) + 1;
    int mStartDay = 1;
    int mEndYear = ca.get(Calendar.YEAR);
    int mEndMonth = ca.get(Calendar.MONTH) + 1;
    int mEndDay = ca.get(Calendar.DATE);
    private String code = "";
    //用于区分选择开始/结束时间 1：开始时间 2：结束时间
    int choice = 0;


    private LinearLayoutManager manager;
    private MyAdapter mMyAdapter;
    private String mTime;
    private ProgressDialog mDialog;
    private String name;
    private String psw;
    private String host;
    private String port;
    private String remotePath;
    private String imgCommitHost;
    /**
     * Static and public; a new MyHandler is assigned in initFindView and the field is set to null
     * in onDestroy.
     */
    public static Handler mHandler;
    private String user_id;
    private String mToken;
    /**
     * Raw list of JSONObject rows shown by MyAdapter. The handler reassigns it when a first page
     * arrives, so the adapter must then be given the new reference through setListData.
     */
    private List historyList = new ArrayList();
    private EmptyRecyclerView historyRecycerView;
    private LinearLayout ll_no_data;
    /**
     * Set to 1 by handler message 40 and back to 0 when a page or a failure arrives.
     */
    private int isRefresh = 0;
    private String url = "";

    private LinearLayout mTimeRL;
    private RelativeLayout mStartTimeRL;
    private RelativeLayout mEndTimeRL;
    private TextView mStartDayTV;
    private TextView mStartTimeTV;
    private TextView mEndDayTV;
    private TextView mEndTimeTV;

    private String type = "";
    private RadioGroup radioGroup;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    //刷新布局
    private SwipeRefreshLayout mParentSRL;

    private ImageView selectbt;

    private TextView cz;

    /**
     * page is 1-based and is advanced by loadMoreDate. pageSize also decides whether more pages
     * exist: a reply with fewer than 10 rows ends the paging.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * 标记：判断内容是否已经被加载完了
     */
    private boolean loading = false;
    /**
     * True only between a load-more request and its reply, so the failure branch knows it must
     * step page back.
     */
    private boolean loadingMore = false;


    private int pastVisiblesItems;//RecyclerView显示的第一条绵延的position
    private OkHttpClient mOkHttpClient;
    private String User = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All wiring and the first request happen in initFindView, so the first page is requested
        // each time the view is created.
        View view = inflater.inflate(R.layout.show_history, container, false);
        initFindView(view);

        return view;
    }

    private void initFindView(View view) {
        // Connection values are read from DefineDBTools once per view creation and kept in fields;
        // url is the host that every getWarnList call uses.
        host = DefineDBTools.getFTPUrl(getActivity(), "ip");
        port = DefineDBTools.getFTPUrl(getActivity(), "port");
        name = DefineDBTools.getFTPUrl(getActivity(), "clientName");
        psw = DefineDBTools.getFTPUrl(getActivity(), "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(getActivity(), "radius");
        url = DefineDBTools.getUrl(getContext(), "host");

        // The image host prefers the first eventPicHost config value with a slash appended, and
        // falls back to a string resource when no config is stored.
        List<Configs> configs = DefineDBTools.getConfigsByDetailEnName(getActivity(), "eventPicHost");
        if (configs != null && configs.size() > 0) {
            imgCommitHost = configs.get(0).getVal() + "/";
        } else {
            imgCommitHost = getResources().getString(R.string.web_image_server_url);
        }

        // Created here on the main thread, so replies are handled where views may be touched. It
        // must exist before the first getWarnList call below.
        mHandler = new MyHandler();
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        mOkHttpClient = new OkHttpClient();
        // user_id and mToken are sent with every list request; missing values become empty
        // strings.
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        XunHuDBTools.deleteOtherDayData(getActivity());
        view.findViewById(R.id.according_to).setVisibility(View.GONE);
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
        //设置分割线
        historyRecycerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        historyRecycerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //当滚动到顶部时，允许下拉刷新
                pastVisiblesItems = manager.findFirstVisibleItemPosition();
                if (pastVisiblesItems == 0) {
                    mParentSRL.setEnabled(true);
                } else {
                    mParentSRL.setEnabled(false);
                }
                //当手指向上滑时
                if (dy > 0) {
                    int visibleItemCount = manager.getChildCount();
                    int totalItemCount = manager.getItemCount();
                    int pastVisiblesItems = manager.findFirstVisibleItemPosition();

                    // Fires once the last item is in view. For example, 10 rows with first visible
                    // 4 and 6 children gives 4 + 6 >= 10. loading is set before the call, so
                    // further scroll events wait for the reply.
                    if (!loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = true;
                        loadMoreDate();
                    }
                }
            }
        });
        //yyyy-MM-dd格式,在需要格式化的日期中使用大写HH代表24小时制,小写hh代表12小时
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date();
        String t = sd.format(d);
        String year = t.split("-")[0];
        String month = t.split("-")[1];
        String day = t.split("-")[2];
        // The labels show the default range: start day "01" and end day today, both under
        // year.month taken from the yyyy-MM-dd text. The month keeps its leading zero here,
        // although the request omits it.
        mStartDayTV.setText("01");
        mStartTimeTV.setText(year + "." + month);
        mEndDayTV.setText(day);
        mEndTimeTV.setText(year + "." + month);
        // First page request for the default range; its outcome is delivered to mHandler and
        // handled in MyHandler.
        NetworkUtils.getWarnList(user_id, getResources().getString(R.string.control_pictures), page, pageSize, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        // The adapter is built after the request is sent. That is sound because messages for the
        // main-thread handler are processed only after this method returns.
        mMyAdapter = new MyAdapter(historyList, getActivity());
        historyRecycerView.setAdapter(mMyAdapter);
        // A tapped row opens FaultEscalationEchoActivity with the row's JSON text. The position
        // indexes historyList, which the adapter also reads.
        mMyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                Intent intent = new Intent(getActivity(), FaultEscalationEchoActivity.class);
                intent.putExtra("json", historyList.get(position).toString());
                startActivity(intent);
            }
        });
    }

    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            String days;
            // days is year.month with the month padded to two digits, so monthOfYear 2 gives
            // year.03. The day goes into its own label, padded the same way.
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
            // Reads the checked radio button's label into type before refreshing; this needs
            // radioGroup to hold a checked button.
            RadioButton rb = getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb.getText().toString();
            page = 1;
            onRefresh();
        }
    };

    /**
     * 上拉加载
     */
    public void loadMoreDate() {
        // When login_status equals 离线, no request is made and loading is cleared so a later scroll
        // can try again. Otherwise page is advanced before the request, and a failure reply steps
        // it back.
        SharedPreferences login_status = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (login_status.getString("login_status", "").equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            loading = false;
        } else {
            page++;
            loadingMore = true;
            NetworkUtils.getWarnList(user_id, getResources().getString(R.string.control_pictures), page, pageSize, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Shows the spinner first. In the 离线 login state it then cancels the spinner with a toast;
        // otherwise it restarts at page 1 with the current range. Both date callbacks show mDialog
        // before calling this, and the reply handler dismisses it.
        mParentSRL.setRefreshing(true);
        SharedPreferences login_status = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (login_status.getString("login_status", "").equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            mParentSRL.setRefreshing(false);
            mDialog.dismiss();
        } else {
            page = 1;
            NetworkUtils.getWarnList(user_id, getResources().getString(R.string.control_pictures), page, pageSize, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        }
    }

    @Override
    public void onClick(View view) {
        // choice is set before the dialog opens, so the callback knows which end of the range to
        // change.
        switch (view.getId()) {
            //编辑-开始时间
            case R.id.rl_start_time:
                choice = 1;
                showSelectDateDialog();
                break;
            //编辑-结束时间
            case R.id.rl_end_time:
                choice = 2;
                showSelectDateDialog();
                break;
        }
    }

    /**
     * 日(期/时间)选择弹框
     */
    private void showSelectDateDialog() {
        // The dialog opens on today's date with a zero-based month, which matches the +1 applied
        // in onSelectDate.
        Calendar c = Calendar.getInstance();
        new SelectDateDialog(getActivity(), "", mToken, this, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DATE), 24, 1).show();
    }

    @Override
    public void onSelectDate(int year, int monthOfYear, int dayOfMonth, long time, int position) {
        // mTime keeps the picked date unpadded: month index 2 and day 5 give year-3-5.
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

        // Only the end chosen by choice changes; no check compares it with the other end before
        // the request.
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
        // page is reset here and again in onRefresh. The dialog shown above is dismissed by the
        // handler, or by onRefresh when offline.
        page = 1;
        onRefresh();
    }

    /**
     * Adapter单击接口
     */
    interface OnItemClickListener {
        /**
         * Called with the clicked item view and its adapter position.
         */
        void setOnItemClickListener(View view, int position);
    }

    /**
     * 接收返回的图片数据
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JSONArray array = new JSONArray();
        JSONArray array1 = new JSONArray();
        // Only resultCode 200 is handled, whatever requestCode started the activity. data and its
        // photo extra must then be non-null, and position, which defaults to 0, must index
        // historyList.
        switch (resultCode) {
            case 200:
                //接受返回修改过的图片，返回后解析url
                String photo_url = data.getStringExtra("photo");
                int posi = data.getIntExtra("position", 0);
                JSONObject jsonObject = (JSONObject) historyList.get(posi);
                // The existing lists are parsed first so that new images are appended after them;
                // absent keys start from empty arrays.
                if (jsonObject.get("resultPic") != null) {
                    array1 = JSON.parseArray(jsonObject.get("resultPic").toString());
                }
                if (jsonObject.get("resultImgName") != null) {
                    array = JSON.parseArray(jsonObject.get("resultImgName").toString());
                }
                // A value with commas is treated as several paths. For example, "[/x/a.jpg,
                // /x/b.png]" splits into "[/x/a.jpg" and " /x/b.png", which the steps below clean
                // to /x/a.jpg and /x/b.png.
                if (photo_url != null & photo_url.contains(",")) {
                    String[] photo_urls = photo_url.split(",");
                    for (int i = 0; i < photo_urls.length; i++) {
                        String url = photo_urls[i];
                        // "/ /" is collapsed before spaces are removed; in the other order it
                        // would become a double slash.
                        if (url.contains("/ /")) {
                            url = url.replace("/ /", "/");
                        }
                        if (url.contains(" ")) {
                            url = url.replace(" ", "");
                        }
                        if (url.contains("/ ")) {
                            url = url.replace("/ ", "");
                        }
                        if (url.contains("[")) {
                            url = url.replace("[", "");
                        }
                        if (url.contains("]")) {
                            url = url.replace("]", "");
                        }
                        // resultImgName gets the cleaned path, and resultPic gets
                        // DBUtils.createRandomCharData(50) followed by the path's extension from
                        // its last dot, such as .jpg for /x/a.jpg. A path with no dot makes
                        // lastIndexOf return -1, and substring then throws.
                        array.add(url);
                        array1.add(DBUtils.createRandomCharData(50) + url.substring(url.lastIndexOf("."), url.length()));
                    }
                } else {
                    // The single-path case applies the same cleanup steps to one value.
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
                    array.add(img_path);
                    array1.add(DBUtils.createRandomCharData(50) + img_path.substring(img_path.lastIndexOf("."), img_path.length()));
                }

                jsonObject.remove("resultPic");
                jsonObject.remove("resultImgName");

                // Both keys are written back as JSON text, not as arrays, which matches how they
                // are read above with toString and JSON.parseArray.
                jsonObject.put("resultPic", array1.toJSONString());
                jsonObject.put("resultImgName", array.toJSONString());

                // Replacing the element in place keeps positions stable, so notifyItemChanged
                // redraws only that row.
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

    //按readStatus升序给数据排序
    public static List sortList(List sortList) {
        JSONObject oneMap;
        JSONObject twoMap;
        for (int i = 0; i < sortList.size(); i++) {
            for (int j = 0; j < sortList.size() - 1 - i; j++) {
                oneMap = (JSONObject) sortList.get(j);
                twoMap = (JSONObject) sortList.get(j + 1);
                if (oneMap.getInteger("readStatus") > twoMap.getInteger("readStatus")) {
                    // Swap by remove and add: for [A,B], removing index 0 gives [B], adding B
                    // gives [B,B], removing index 1 gives [B], and adding A gives [B,A].
                    sortList.remove(j);
                    sortList.add(j, twoMap);
                    sortList.remove(j + 1);
                    sortList.add(j + 1, oneMap);
                }
            }
        }
        return sortList;
    }

    @Override
    public void onDestroy() {
        // Drops the static reference to the handler, which as an inner class holds this fragment.
        super.onDestroy();
        mHandler = null;
    }


    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    // Failure path. A failed load-more steps page back and clears loading, so the
                    // same page is requested again on the next scroll; a failed first page leaves
                    // page at 1.
                    if (loadingMore && page > 1) {
                        loadingMore = false;
                        page -= 1;
                        loading = false;
                    }
                    mParentSRL.setRefreshing(false);
                    mDialog.dismiss();
                    // Toasts need a Context, so once the fragment is detached only the spinner
                    // cleanup above runs.
                    if (getActivity() == null) {
                        break;
                    }
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        Toast.makeText(getActivity(), "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                    } else if (msg.obj != null) {
                        Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    } else {
                        // With a network and no message, the list is emptied and a new adapter is
                        // attached, so the empty view shows.
                        historyList.clear();
                        mMyAdapter = new MyAdapter(historyList, getActivity());
                        historyRecycerView.setAdapter(mMyAdapter);
                    }
                    isRefresh = 0;
                    break;
                case 30:
                    //历史记录
                    try {
                        // msg.obj must be a List. Any exception, including a failed cast, is
                        // swallowed.
                        mDialog.dismiss();
                        mParentSRL.setRefreshing(false);
                        isRefresh = 0;
                        if (historyList.size() > 0) {
                            historyList.clear();
                        }
                        historyList = (List) msg.obj;

                        // A short page means the end. For example, 7 rows with pageSize 10 sets
                        // loading true, so scrolling triggers no load-more until the next refresh.
                        if (historyList.size() < pageSize) {
                            loading = true;
                        } else {
                            loading = false;
                        }
                        // The adapter holds its own list reference, so it must be given the new
                        // list object before it is notified.
                        if (mMyAdapter != null) {
                            mMyAdapter.setIsRefresh(0);
                            mMyAdapter.setListData(historyList);
                            mMyAdapter.notifyDataSetChanged();
                        } else {
                            mMyAdapter = new MyAdapter(historyList, getActivity());
                            historyRecycerView.setAdapter(mMyAdapter);
                        }
                    } catch (Exception e) {

                    }
                    break;
                case 31:
                    // Appends a load-more page. A full page of 10 clears loading and allows
                    // further paging; a shorter page leaves loading true. If the fragment is
                    // detached, the rows are dropped and loading stays set.
                    JSONArray newList = (JSONArray) msg.obj;
                    loadingMore = false;
                    if (getActivity() == null) {
                        break;
                    }
                    historyList.addAll(newList);
                    if (newList.size() == pageSize) {
                        loading = false;
                        Toast.makeText(getActivity(), "数据已加载更多", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "已没有更多的数据", Toast.LENGTH_SHORT).show();
                    }
                    mMyAdapter.setListData(historyList);
                    mMyAdapter.notifyDataSetChanged();
                    break;
                case 40:
                    //标记需要刷新
                    isRefresh = 1;
                    break;
                case 41:
                    //刷新数据
                    onRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 历史数据适配器
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        /**
         * mHistoryList drives getItemCount and is replaced through setListData.
         */
        private List mHistoryList;
        private int isRefresh = 0;
        private LayoutInflater inflater;
        private int isWrite;
        private Context mContext;

        public MyAdapter(List historyList, Context context) {
            mHistoryList = historyList;
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row inflates the item layout, and ViewHolder finds its views once.
            View view = inflater.inflate(R.layout.fault_reporting_events_history_item, parent, false);
            MyAdapter.ViewHolder viewHolder = new MyAdapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ViewHolder mHolder = holder;
            final int index = position;
            // Entries are read from the fragment's historyList by position and treated as a Map.
            // Missing keys print as the text null through string concatenation.
            Map map = (Map) historyList.get(index);
            String time = map.get("createDate") + "";
            mHolder.save_time.setText(time);
            mHolder.equipment_id.setText(map.get("equipName") + "");
            String level = map.get("grade") + "";
            // Colour and icon follow the grade text: containing 一级 picks the first set, containing
            // 二级 the second, and anything else, including a missing grade, the third.
            if (level.indexOf("一级") != -1) {
                mHolder.level.setTextColor(getResources().getColor(R.color.failt1));
                mHolder.failtimg.setBackground(getResources().getDrawable(R.drawable.failt1_img));
            } else if (level.indexOf("二级") != -1) {
                mHolder.level.setTextColor(getResources().getColor(R.color.failt2));
                mHolder.failtimg.setBackground(getResources().getDrawable(R.drawable.failt2_img));
            } else {
                mHolder.level.setTextColor(getResources().getColor(R.color.failt3));
                mHolder.failtimg.setBackground(getResources().getDrawable(R.drawable.failt3_img));
            }
            mHolder.level.setText(map.get("grade") + "故障");
            mHolder.equipment_type.setText(map.get("deviceType") + "");
            mHolder.fault_type.setText(map.get("level") + "");
        }


        /**
         * 自动分割文本
         *
         * @param tv 需要分割文本的TextView
         * @return 一个字符串，包含换行符\n
         */
        private String autoSplitText(final TextView tv) {
            // Breaks the text by measured width so that each line fits the TextView. It needs a
            // laid-out view, which is why it runs from OnTvGlobalLayoutListener.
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
                    // Over-wide lines are broken per character. With width 100 and each character
                    // 30 wide, abcd places a, b and c at a total of 90, then d reaches 120. A
                    // break is added, the width reset and cnt stepped back so that d starts the
                    // next line, giving abc then d.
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
                // Every source line gets a trailing newline, and the last one is removed unless
                // the raw text ended with one. split drops trailing empty strings, so "ab" plus a
                // newline yields one line and keeps a single final newline.
                sbNewText.append("\n");
            }

            //把结尾多余的\n去掉
            if (!rawText.endsWith("\n")) {
                sbNewText.deleteCharAt(sbNewText.length() - 1);
            }

            return sbNewText.toString();

        }

        @Override
        public int getItemCount() {
            // Counts mHistoryList while binding reads the fragment's historyList, so both must be
            // the same list whenever the handler swaps it.
            return mHistoryList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView level, save_time, equipment_id, equipment_type, fault_type;
            private ImageView failtimg;

            public ViewHolder(View itemView) {
                super(itemView);
                level = (TextView) itemView.findViewById(R.id.level);
                save_time = (TextView) itemView.findViewById(R.id.save_time);
                equipment_id = (TextView) itemView.findViewById(R.id.equipment_id);
                equipment_type = (TextView) itemView.findViewById(R.id.equipment_type);
                fault_type = (TextView) itemView.findViewById(R.id.fault_type);
                failtimg = (ImageView) itemView.findViewById(R.id.failtimg);
                // Clicks forward the holder's position to the listener stored by
                // setOnItemClickListener, which initFindView installs.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.setOnItemClickListener(view, getPosition());
                    }
                });
            }
        }


        public void setListData(List historyList) {
            this.mHistoryList = historyList;
        }

        public void setIsWrite(int isWrite) {
            this.isWrite = isWrite;
        }

        public void setIsRefresh(int isRefresh) {
            this.isRefresh = isRefresh;
        }

        private class OnTvGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
            private TextView tv;

            public OnTvGlobalLayoutListener(TextView tv) {
                this.tv = tv;
            }

            @Override
            public void onGlobalLayout() {
                // The listener removes itself first because setText triggers another layout pass
                // that would run it again; an empty result keeps the old text.
                tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                String newText = autoSplitText(tv);
                if (!TextUtils.isEmpty(newText)) {
                    tv.setText(newText);
                }
            }
        }

        /**
         * Wires a ShowHistoryImageAdapter for the row at index. In write mode (isWrite 1), the
         * tile one past the last image, whose position equals the resultImgName count, opens
         * SelectPhotoActivity with request 100 and a cap of 8; other tiles open PreviewActivity
         * with delete enabled and request 103. Otherwise, resultPic entries open PreviewActivity
         * for .mp4 and ImageDetailActivity for anything else.
         */
        private void setAdapterClick(ShowHistoryImageAdapter adapter, final int index, final int isWrite) {
            adapter.setOnItemClickListener(new ShowHistoryImageAdapter.OnItemClickListener() {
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
                            intent.putExtra("position", index);
                            intent.putExtra("photoNumber", resultImgName.size());       //图片数量
                            intent.putExtra("maxPhoto", 8);     //图片最大数量
                            // This startActivityForResult is the fragment's, so results come back
                            // to onActivityResult, which acts only on resultCode 200.
                            startActivityForResult(intent, 100);
                        } else {
                            // Reached only when position is below the count, so resultImgName
                            // exists and the get is within range.
                            JSONArray newImagesName = JSON.parseArray(((JSONObject) historyList.get(index)).get("resultImgName").toString());
                            Intent intent = new Intent(mContext, PreviewActivity.class);
                            intent.putExtra("url", newImagesName.get(position).toString());  //图片地址
                            intent.putExtra("isDelete", 1);
                            intent.putExtra("position", index);
                            intent.putExtra("photoPosition", position);
                            startActivityForResult(intent, 103);
                        }
                    } else {
                        JSONObject newObject = (JSONObject) historyList.get(index);
                        if (newObject.getString("resultPic") != null) {

                            JSONArray newJSONArray = JSON.parseArray(newObject.getString("resultPic").toString());
                            // Empty entries are ignored, and the .mp4 test is a substring match
                            // anywhere in the text.
                            if (!TextUtils.isEmpty(newJSONArray.get(position).toString())) {
                                if (newJSONArray.get(position).toString().contains(".mp4")) {
                                    Intent intent = new Intent(mContext, PreviewActivity.class);
                                    intent.putExtra("url", newJSONArray.get(position).toString());
                                    intent.putExtra("isDelete", 0);
                                    startActivityForResult(intent, 103);
                                } else {
                                    Intent intent = new Intent(mContext, ImageDetailActivity.class);
                                    intent.putExtra("url", newJSONArray.get(position).toString());
                                    mContext.startActivity(intent);
                                }
                            }
                        }
                    }
                }
            });
        }

        private OnItemClickListener mOnItemClickListener;

        /**
         * Must be called before any row is clicked; initFindView does this right after attaching
         * the adapter.
         */
        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }
    }
}
