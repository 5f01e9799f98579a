/*
 * Shows a paged list of infrared camera tasks for a chosen date range, with pull-to-refresh,
 * scroll-to-load-more and in-place row updates. Every list request goes through
 * NetworkUtils.getInfraredTaskData with the current page, the start and end dates, a "0"/"1" flag
 * from the checked radio button, and the static mHandler, which later receives the reply as a
 * Message. MyHandler replaces the list on what 30, appends on 31, rolls back a failed load-more on
 * -1, patches single rows on 1 and 25, and reloads on 41 and 9527. The fields page, loading and
 * loadingMore are shared by the scroll listener, loadMoreDate and the handler. They stop the
 * scroll listener from requesting another page while one is pending. MyAdapter renders each task
 * map with a status label and a horizontal strip of image or video links.
 */
package com.britelin.spt.mobile.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.infraredTask.TaskcontentActivity;
import com.britelin.spt.mobile.adapter.ImageAdapter;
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
 * Acts as its own click listener for the two date rows, its own refresh listener for the swipe
 * layout, and its own callback for SelectDateDialog.
 */
public class InfraredTaskFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SelectDateDialog.OnSelectDateListener{
    private TextView mStartDayTV;
    private TextView mStartTimeTV;
    private TextView mEndDayTV;
    private TextView mEndTimeTV;
    private LinearLayout mTimeRL;//放置所有时间相关布局
    private RelativeLayout mStartTimeRL;//开始时间布局
    private RelativeLayout mEndTimeRL;//结束时间布局

    private ProgressDialog mDialog;

    private LinearLayout ll_no_data;
    private SwipeRefreshLayout mParentSRL;
    private EmptyRecyclerView historyRecycerView;

    private LinearLayoutManager manager;
    /**
     * Read once from the user_info preferences in initFindView and passed to every request and to
     * the date dialog.
     */
    private String mToken;
    private String mTime;

    private RadioGroup radioGroup;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private final int SET_IMAGE = 0;
    private MyAdapter mMyAdapter;
    /**
     * Captured when the fragment is constructed; the default range below runs from day 1 of that
     * month to that day.
     */
    Calendar ca = Calendar.getInstance();

    int mStartYear = ca.get(Calendar.YEAR);
    int mStartMonth = ca.get(Calendar.MONTH)+1;//ca.get(Calendar.MONTH)+1从0月开始的
    /**
     * The range starts on the first of the month; the initial load and the start-day text use the
     * same value.
     */
    int mStartDay = 1;

    int mEndYear = ca.get(Calendar.YEAR);
    int mEndMonth = ca.get(Calendar.MONTH)+1;//ca.get(Calendar.MONTH)+1从0月开始的
    int mEndDay = ca.get(Calendar.DAY_OF_MONTH);

    /**
     * Set to 1 or 2 by onClick before the date dialog opens, so the date callbacks know which end
     * of the range to change; 0 means no date row has been tapped yet, and then neither end
     * changes.
     */
    int choice = 0;

    /**
     * Holds the rows as maps parsed by fastjson; case 30 replaces the whole list, while cases 31,
     * 1 and 25 change it in place.
     */
    private List historyList = new ArrayList<>();
    private String user_id;
    /**
     * Static so that requests can post replies without a reference to this fragment; initFindView
     * replaces it on each new view and onDestroyView clears it.
     */
    public static Handler mHandler;
    private String url = "";
    private String type = "";
    /**
     * One-based page number. Every full reload resets it to 1, loadMoreDate increments it, and a
     * failed load-more in case -1 steps it back.
     */
    private int page = 1;
    /**
     * Rows asked for per request; a reply with fewer rows than this is treated as the last page.
     */
    private int pageSize = 5;
    /**
     * While true, scrolling to the bottom does not call loadMoreDate.
     */
    private boolean loading = false;
    /**
     * Marks a load-more in flight so that case -1 knows whether to undo the page increment.
     */
    private boolean loadingMore = false;
    private int pastVisiblesItems ;
    private String User = "";

    /**
     * Holds the same logic as onSelectDate, minus mTime: stores the picked date into the start or
     * end fields chosen by choice, updates the labels, and reloads page 1.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The month label is "year.MM" with the month padded to two digits; for example
            // monthOfYear 8 gives a month part of "09". The day goes to a separate label.
            String days;
            if ((monthOfYear+1)<10) {
                if(dayOfMonth<10){
                    days= new StringBuffer().append(year).append(".").append("0").append(monthOfYear+1).append("").toString();
                }else{
                    days= new StringBuffer().append(year).append(".").append("0").append(monthOfYear+1).append("").toString();
                }
            } else {
                if(dayOfMonth<10){
                    days= new StringBuffer().append(year).append(".").append(monthOfYear+1).append("").toString();
                }else{
                    days= new StringBuffer().append(year).append(".").append(monthOfYear+1).append("").toString();
                }
            }
            if(choice == 1){//开始时间
                mStartYear = year;
                mStartMonth = monthOfYear+1;
                mStartDay = dayOfMonth;
                if(dayOfMonth<10){//补0操作
                    mStartDayTV.setText(String.valueOf("0"+dayOfMonth));
                }else{
                    mStartDayTV.setText(String.valueOf(dayOfMonth));
                }
                mStartTimeTV.setText(days);
            }else if(choice ==2){//结束时间
                mEndYear = year;
                mEndMonth = monthOfYear+1;
                mEndDay = dayOfMonth;
                if(dayOfMonth<10){
                    mEndDayTV.setText(String.valueOf("0"+dayOfMonth));
                }else{
                    mEndDayTV.setText(String.valueOf(dayOfMonth));
                }
                mEndTimeTV.setText(days);
            }
            mDialog.setMessage("正在获取红外相机列表数据");
            mDialog.show();

            // The checked button is looked up through the activity's view tree, so a button must
            // be checked; its label decides the flag sent below.
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page=1;
            // The label 否 sends "0", and any other label sends "1". Dates go out unpadded: month
            // 3, day 7 becomes "-3-7".
            if (type.equals("否")) {
                NetworkUtils.getInfraredTaskData(page, pageSize, getResources().getString(R.string.control_pictures), "0", user_id, mStartYear+"-"+mStartMonth+"-"+mStartDay, mEndYear+"-"+mEndMonth+"-"+mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getInfraredTaskData(page, pageSize, getResources().getString(R.string.control_pictures), "1", user_id, mStartYear+"-"+mStartMonth+"-"+mStartDay, mEndYear+"-"+mEndMonth+"-"+mEndDay, url, mHandler, mToken);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated first; initFindView then wires every view and starts the first
        // load.
        View view = inflater.inflate(R.layout.show_history, container, false);
        initFindView(view);

        return view;
    }

    private void initFindView(View view) {
        // The base server address is passed to every request this fragment makes.
        url = getResources().getString(R.string.web_server_url);
        // Must be created before any request below, since each request is handed mHandler for its
        // reply.
        mHandler = new MyHandler();
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        // Missing keys read as empty strings, so a user without stored credentials sends empty
        // user_id and token.
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");


        radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        radioButton1 = (RadioButton) view.findViewById(R.id.radioButton_true);
        radioButton2 = (RadioButton) view.findViewById(R.id.radioButton_false);

        // Both radio buttons reload from page 1 only when they become checked, not when they are
        // unchecked. This button sends flag "1" and the other sends "0". Neither shows the
        // progress dialog.
        radioButton1.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    String login_stsus = preferences.getString("login_status","");
                    // The stored login_status string 离线 marks an offline login; every request path
                    // checks it first and shows a toast instead of calling the server.
                    if(login_stsus.equals("离线")){
                        Toast.makeText(getActivity(),"离线登录无法使用此功能!",Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        page=1;
                        NetworkUtils.getInfraredTaskData(page,pageSize,getResources().getString(R.string.control_pictures),"1",user_id,mStartYear+"-"+mStartMonth+"-"+mStartDay,mEndYear+"-"+mEndMonth+"-"+mEndDay,url,mHandler,mToken);
                    }
                }
            }
        });

        radioButton2.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    String login_stsus = preferences.getString("login_status","");
                    if(login_stsus.equals("离线")){
                        Toast.makeText(getActivity(),"离线登录无法使用此功能!",Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        page=1;
                        NetworkUtils.getInfraredTaskData(page,pageSize,getResources().getString(R.string.control_pictures),"0",user_id,mStartYear+"-"+mStartMonth+"-"+mStartDay,mEndYear+"-"+mEndMonth+"-"+mEndDay,url,mHandler,mToken);
                    }
                }
            }
        });

        historyRecycerView = (EmptyRecyclerView) view.findViewById(R.id.historyListView);
        ll_no_data = (LinearLayout) view.findViewById(R.id.ll_no_data);
        mTimeRL = (LinearLayout) view.findViewById(R.id.rl_time);

        mStartTimeRL = (RelativeLayout) view.findViewById(R.id.rl_start_time);
        mEndTimeRL = (RelativeLayout) view.findViewById(R.id.rl_end_time);
        mStartDayTV = (TextView) view.findViewById(R.id.tv_start_day);//日期
        mStartTimeTV = (TextView) view.findViewById(R.id.tv_start_time);//0000.00
        mEndDayTV = (TextView) view.findViewById(R.id.tv_end_day);//日期
        mEndTimeTV = (TextView) view.findViewById(R.id.tv_end_time);//0000.00

        mParentSRL = (SwipeRefreshLayout) view.findViewById(R.id.srl_parent);
        //颜色和刷新监听
        mParentSRL.setColorSchemeResources(R.color.shallow_green2, R.color.shallow_green3);
        mParentSRL.setOnRefreshListener(this);

        mStartTimeRL.setOnClickListener(this);
        mEndTimeRL.setOnClickListener(this);

        // ll_no_data is handed to EmptyRecyclerView as the view to use for an empty list.
        historyRecycerView.setEmptyView(ll_no_data);
        manager = new LinearLayoutManager(getActivity());
        historyRecycerView.setLayoutManager(manager);

        historyRecycerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL));

        historyRecycerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only when the first row is visible, so a downward
                // swipe inside the list scrolls it instead of refreshing.
                pastVisiblesItems= manager.findFirstVisibleItemPosition();
                if(pastVisiblesItems==0)
                    mParentSRL.setEnabled(true);
                else
                    mParentSRL.setEnabled(false);

                // Only downward scrolling (dy > 0) can trigger load-more.
                if (dy > 0) {
                    int visibleItemCount = manager.getChildCount();  // 屏幕显示响应列表项
                    int totalItemCount = manager.getItemCount();  // 所有的列表项
                    int pastVisiblesItems = manager.findFirstVisibleItemPosition(); // 屏幕第一项位置
                    // Example: with 5 rows loaded, first visible index 2 and 3 rows on screen, 3 +
                    // 2 >= 5 triggers the next page.
                    if (!loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) { // 等于所有数据长度，列表滑动至可视范围内最底部
                        // Set before the request so further scroll events cannot ask for the same
                        // page again. The handler clears it after a full page (cases 30 and 31)
                        // or a failed load-more (case -1); an offline loadMoreDate clears it too.
                        loading = true;
                        loadMoreDate();
                    }
                }
            }
        });

        //获取当前时间和日期
        SimpleDateFormat    sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd");
        Date d1 = new Date();
        String t1 = sDateFormat.format(d1);
        // The format yields zero-padded parts, so month and day are two digits here, unlike the
        // unpadded ints used by later requests.
        String year = t1.split("-")[0];
        String month = t1.split("-")[1];
        String day = t1.split("-")[2];
        // The labels start as the first of the current month to today, matching the default start
        // and end fields.
        mStartDayTV.setText("01");
        mStartTimeTV.setText(year+"."+month);
        mEndDayTV.setText(day);
        mEndTimeTV.setText(year+"."+month);

        // The adapter is created with the current list; later replies swap its list through
        // setListData.
        mMyAdapter = new MyAdapter(historyList,getActivity());
        historyRecycerView.setAdapter(mMyAdapter);
        mMyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                Intent intent = new Intent(getActivity(),TaskcontentActivity.class);
                // The row is a fastjson object, so string concatenation passes its JSON text as
                // the "json" extra.
                intent.putExtra("json",""+historyList.get(position));
                startActivity(intent);
            }
        });

        SharedPreferences preferences1 = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String login_stsus = preferences1.getString("login_status","");
        // The first load uses flag "0" and the zero-padded dates from t1, without reading the
        // radio group.
        if (!login_stsus.equals("离线")){
            NetworkUtils.getInfraredTaskData(page,pageSize,getResources().getString(R.string.control_pictures),"0",user_id,year+"-"+month+"-01",t1,url,mHandler,mToken);
        }
    }
    /**
     * Requests the next page with the current filters. The scroll listener has already set
     * loading, and the offline branch clears it again so scrolling can retry.
     */
    public void loadMoreDate(){
        SharedPreferences preferences1 = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String login_stsus = preferences1.getString("login_status","");
        if(login_stsus.equals("离线")){
            Toast.makeText(getActivity(),"离线登录无法使用此功能!",Toast.LENGTH_SHORT).show();
            loading = false;
            return;
        }else {
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            // Incremented before the request; case -1 steps it back if the request fails.
            page++;
            loadingMore = true;
            if (type.equals("否")) {
                NetworkUtils.getInfraredTaskData(page, pageSize, getResources().getString(R.string.control_pictures), "0", user_id, mStartYear+"-"+mStartMonth+"-"+mStartDay, mEndYear+"-"+mEndMonth+"-"+mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getInfraredTaskData(page, pageSize, getResources().getString(R.string.control_pictures), "1", user_id, mStartYear+"-"+mStartMonth+"-"+mStartDay, mEndYear+"-"+mEndMonth+"-"+mEndDay, url, mHandler, mToken);
            }
        }
    }
    @Override
    public void onRefresh() {
        // The spinner shows at once; the offline branch hides it here, and otherwise the handler
        // hides it on case 30 or -1.
        mParentSRL.setRefreshing(true);
        SharedPreferences preferences1 = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String login_stsus = preferences1.getString("login_status", "");
        if (login_stsus.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            mParentSRL.setRefreshing(false);
        } else {
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            // A refresh always restarts at page 1 with the current range and radio flag; it does
            // not check loading.
            page=1;
            if (type.equals("否")) {
                NetworkUtils.getInfraredTaskData(page, pageSize, getResources().getString(R.string.control_pictures), "0", user_id, mStartYear+"-"+mStartMonth+"-"+mStartDay, mEndYear+"-"+mEndMonth+"-"+mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getInfraredTaskData(page, pageSize, getResources().getString(R.string.control_pictures), "1", user_id, mStartYear+"-"+mStartMonth+"-"+mStartDay, mEndYear+"-"+mEndMonth+"-"+mEndDay, url, mHandler, mToken);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // choice must be set before the dialog opens, since the dialog's callback reads it to
        // decide which end to update.
        switch (view.getId()) {
            //选择开始时间
            case R.id.rl_start_time:
                choice = 1;
                showSelectDateDialog();
                break;
            //选择结束时间
            case R.id.rl_end_time:
                choice = 2;
                showSelectDateDialog();
                break;
        }
    }

    /**
     * The dialog always opens on today's date, not on the range already chosen; the month is
     * Calendar's zero-based value, matching the +1 in onSelectDate.
     */
    private void showSelectDateDialog() {
        Calendar c = Calendar.getInstance();// 获取日历实例，当前日期
        // 实例化，并设置监听
        SelectDateDialog mSelectDateDialog = new SelectDateDialog(getActivity(),"",mToken, this,
                c.get(Calendar.YEAR), // 传入年份
                c.get(Calendar.MONTH),//当前月份
                c.get(Calendar.DAY_OF_MONTH),//初始日期
                24,
                1);

        mSelectDateDialog.show();
    }

    /**
     * 点击确认回调
     */
    @Override
    public void onSelectDate(int year, int monthOfYear, int dayOfMonth, long time, int position) {
        // monthOfYear comes zero-based, as from Calendar, hence the +1 here and below.
        mTime =year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
        String days;
        // Builds the "year.MM" label with the month padded to two digits; for example monthOfYear
        // 10 gives a month part of "11".
        if ((monthOfYear+1)<10) {
            if(dayOfMonth<10){
                days= new StringBuffer().append(year).append(".").append("0").append(monthOfYear+1).append("").toString();
            }else{
                days= new StringBuffer().append(year).append(".").append("0").append(monthOfYear+1).append("").toString();
            }
        } else {
            if(dayOfMonth<10){
                days= new StringBuffer().append(year).append(".").append(monthOfYear+1).append("").toString();
            }else{
                days= new StringBuffer().append(year).append(".").append(monthOfYear+1).append("").toString();
            }
        }
        // Writes the picked date into the end chosen by choice. With choice 0 nothing changes, but
        // the list still reloads below.
        if(choice == 1){//开始时间
            mStartYear = year;
            mStartMonth = monthOfYear+1;
            mStartDay = dayOfMonth;
            //判断是不是补0
            if(dayOfMonth<10){//补0操作
                mStartDayTV.setText(String.valueOf("0"+dayOfMonth));
            }else{
                mStartDayTV.setText(String.valueOf(dayOfMonth));
            }
            mStartTimeTV.setText(days);
        }else if(choice ==2){//结束时间
            mEndYear = year;
            mEndMonth = monthOfYear+1;
            mEndDay = dayOfMonth;
            if(dayOfMonth<10){
                mEndDayTV.setText(String.valueOf("0"+dayOfMonth));
            }else{
                mEndDayTV.setText(String.valueOf(dayOfMonth));
            }
            mEndTimeTV.setText(days);
        }
        mDialog.setMessage("正在获取红外相机列表数据");
        mDialog.show();

        // A new range restarts at page 1; the radio label picks flag "0" for 否 and "1" otherwise.
        RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
        type = rb2.getText().toString();
        page=1;
        if (type.equals("否")) {
            NetworkUtils.getInfraredTaskData(page, pageSize, getResources().getString(R.string.control_pictures), "0", user_id, mStartYear+"-"+mStartMonth+"-"+mStartDay, mEndYear+"-"+mEndMonth+"-"+mEndDay, url, mHandler, mToken);
        } else {
            NetworkUtils.getInfraredTaskData(page, pageSize, getResources().getString(R.string.control_pictures), "1", user_id, mStartYear+"-"+mStartMonth+"-"+mStartDay, mEndYear+"-"+mEndMonth+"-"+mEndDay, url, mHandler, mToken);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, the static field no longer points at this fragment's handler; replies to
        // requests that already hold it are filtered at the top of handleMessage.
        mHandler = null;
    }

    /**
     * Runs on the thread that created it in initFindView and dispatches replies by msg.what.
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
            // Any handled message first hides the progress dialog, including one that case 1 may
            // show again below.
            if (mDialog != null) {
                mDialog.dismiss();
            }
            switch (msg.what) {
                case 30:// json 返回 成功之后设置列表数据并更新
                    // Case 30 replaces the list. Clearing the old list matters only to holders of
                    // that old reference, since historyList is reassigned next.
                    if (historyList.size()>0){
                        historyList.clear();
                    }
                    String lockJson = ""+msg.obj;
                    JSONArray jsonObject = JSON.parseArray(lockJson);
                    // getItemCount counts mHistoryList while onBindViewHolder reads historyList,
                    // so setListData must follow this reassignment to keep both on the same list.
                    historyList = jsonObject;
                    // Example: 3 rows against a pageSize of 5 sets loading, so scrolling never
                    // asks for page 2; a full 5 rows allows it.
                    if (historyList.size() < pageSize) {
                        loading = true;
                    }else{
                        loading =false;
                    }
                    if (mMyAdapter!=null){
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    }else{
                        mMyAdapter = new MyAdapter(historyList,getActivity());
                        historyRecycerView.setAdapter(mMyAdapter);
                    }
                    mDialog.dismiss();
                    mParentSRL.setRefreshing(false);
                    break;
                case 31:// json 返回 成功之后设置列表数据并更新
                    // Case 31 appends the next page to the existing rows.
                    String lockJson1 = ""+msg.obj;
                    JSONArray jsonObject1 = JSON.parseArray(lockJson1);
                    loadingMore = false;
                    historyList.addAll(jsonObject1);
                    // Only a full page reopens load-more. A short page leaves loading true until a
                    // later case 30 or a failed load-more clears it.
                    if (jsonObject1.size() == pageSize) {
                        loading = false;
                        Toast.makeText(getActivity(), "数据已加载更多", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "已没有更多的数据", Toast.LENGTH_SHORT).show();
                    }
                    mMyAdapter.setListData(historyList);
                    mMyAdapter.notifyDataSetChanged();
                    break;
                case -1:
                    // Example: if a request for page 3 fails, page goes back to 2 and loading is
                    // cleared, so the next scroll asks for page 3 again. A failed first load or
                    // refresh leaves page as it is.
                    if (loadingMore && page > 1) {
                        loadingMore = false;
                        page -= 1;
                        loading = false;
                    }
                    mParentSRL.setRefreshing(false);
                    mDialog.dismiss();
                    // The network state is checked before msg.obj; with no connection only the
                    // connection toast appears.
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        Toast.makeText(getActivity(), "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                        break;
                    }
                    if (msg.obj != null) {
                        Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "链接访问异常，请重试!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // Case 1 patches one row, found by the reply's "position" if present,
                    // otherwise by "eventId". Nothing happens while the list is empty.
                    if (historyList != null && historyList.size()>0) {
                        JSONObject jsonObject2 = (JSONObject) msg.obj;
                        String type = jsonObject2.getString("flowStatus");
                        int position = -1;
                        // With an explicit position, the code also writes {"code":120} to the
                        // socket session; any exception from that write is ignored so the row
                        // update still runs.
                        if (jsonObject2.getInteger("position")!=null){
                            position = jsonObject2.getInteger("position");
                            JSONObject socketObject = new JSONObject();
                            socketObject.put("code",120);
                            try {
                                SocketService.session.write(socketObject.toJSONString());
                            }catch (Exception e){

                            }
                        }else {
                            // Searches every row without stopping early, so if several rows share
                            // the eventId the last match wins; with no match position stays -1.
                            String event = jsonObject2.getString("eventId");
                            for (int i=0;i<historyList.size();i++){
                                String newEvent = (String) ((Map) historyList.get(i)).get("eventId");
                                if (event.equals(newEvent)){
                                    position = i;
                                }
                            }
                        }
                        // A reply that names no row in the list is ignored.
                        if (position < 0) {
                            break;
                        }

                        Map historyMap = (Map) historyList.get(position);
                        // result is replaced only when the reply carries it. When plan is present,
                        // operatorName is replaced too, even if the reply lacks it.
                        if (jsonObject2.getString("result") != null) {
                            String result = jsonObject2.getString("result");
                            historyMap.remove("result");
                            historyMap.put("result", result);
                        }
                        if (jsonObject2.getString("plan") != null) {
                            historyMap.remove("plan");
                            historyMap.put("plan", jsonObject2.getString("plan"));
                            historyMap.remove("operatorName");
                            historyMap.put("operatorName", jsonObject2.getString("operatorName"));
                        }
                        // flowStatus is always overwritten, with null if the reply has none.
                        historyMap.remove("flowStatus");
                        historyMap.put("flowStatus", type);

                        // Removing and re-inserting the same map keeps the list size and order
                        // unchanged.
                        historyList.remove(position);
                        historyList.add(position, historyMap);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                        // A reply without the isSocket key, for a row that has resultImgName,
                        // shows the dialog again with an upload message; the next handled message
                        // hides it.
                        if(jsonObject2.get("isSocket")==null ){
                            if (historyMap.get("resultImgName")!=null && getActivity() != null && !getActivity().isFinishing()){
                                mDialog.setMessage("文字上传完毕，正在上传图片,请勿关闭");
                                mDialog.show();
                            }
                        }
                    }
                    break;
                case 25:
                    try {
                        // msg.obj carries a row index as text, and that row gets readStatus 1. A
                        // row that is not a JSONObject raises ClassCastException, which is caught
                        // and leaves the list unchanged.
                        int posi = Integer.valueOf(msg.obj.toString());
                        JSONObject jsonObject2 = (JSONObject) historyList.get(posi);
                        jsonObject2.remove("readStatus");
                        jsonObject2.put("readStatus", 1);
                        historyList.remove(posi);
                        historyList.add(posi, jsonObject2);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    }catch (ClassCastException e){

                    }
                    break;

                // Both codes reload page 1 through onRefresh with the current range and flag,
                // including its offline check.
                case 41:
                    onRefresh();
                    break;
                case 9527:
                    onRefresh();
                    break;
            }
        }
    }

    /**
     * Binds each task map to item_infrared_history and builds a nested image strip per row.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>{
        private List mHistoryList;
        private Context mContext;
        private LayoutInflater inflater;
        private OnItemClickListener mOnItemClickListener;
        /**
         * Keeps the given list reference and an inflater from the context; setListData replaces
         * the list later.
         */
        public MyAdapter(List historyList, Context context) {
            mHistoryList = historyList;
            mContext = context;
            inflater = LayoutInflater.from(context);
        }
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View  view = inflater.inflate(R.layout.item_infrared_history, parent, false);
            MyAdapter.ViewHolder viewHolder = new MyAdapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder mholder, int position) {
            MyAdapter.ViewHolder holder = mholder;
            // Rows are read from the fragment's historyList by position, while the count comes
            // from mHistoryList.
            Map historyMap = (Map) historyList.get(position);
            try{
                // whetherEnd "0" shows a not-installed or not-recovered label in green, "1" shows
                // installed or recovered in grey, and "2" and "3" show approval results in green.
                // Other values leave whatever text the recycled holder had, and a missing key
                // throws inside the try.
                if(historyMap.get("whetherEnd").equals("0")){
                    if(historyMap.get("type").equals("0")){
                        holder.tv_type. setText("未安装");
                    }else{
                        holder.tv_type. setText("未回收");
                    }
                    holder.tv_type.setTextColor(getResources().getColor(R.color.fresh_green));
                }else if(historyMap.get("whetherEnd").equals("1")){
                    if(historyMap.get("type").equals("0")){
                        holder.tv_type. setText("已安装");
                    }else{
                        holder.tv_type. setText("已回收");
                    }
                    holder.tv_type.setTextColor(getResources().getColor(R.color.text_color_grey));
                } else if(historyMap.get("whetherEnd").equals("2")){
                    holder.tv_type. setText("审核通过");
                    holder.tv_type.setTextColor(getResources().getColor(R.color.fresh_green));
                }else if(historyMap.get("whetherEnd").equals("3")){
                    holder.tv_type. setText("审核不通过");
                    holder.tv_type.setTextColor(getResources().getColor(R.color.fresh_green));
                }
                holder.sendDate.setText(""+historyMap.get("createDate"));
                holder.sendUserName.setText(""+historyMap.get("userName"));
                holder.operaterUserName.setText(""+historyMap.get("operater"));
                holder.number.setText(""+historyMap.get("gridNumber"));
                holder.cameraid.setText(""+historyMap.get("cameraCode"));
                holder.warningDes.setText(""+historyMap.get("remark"));
                // type "0" labels the action as install; any other value labels it as recycle.
                if(historyMap.get("type").equals("0")){
                    holder.reply.setText("安装");
                }else{
                    holder.reply.setText("回收");
                }
                // Example: "a.jpg;b.mp4" gives two entries, each prefixed with the image server
                // base URL.
                String imgPath = ""+historyMap.get("imgPath");
                final JSONArray imgPics = new JSONArray();
                if (!imgPath.equals("")){
                    String[] sp = imgPath.split(";");
                    for (int i=0;i<sp.length;i++){
                        imgPics.add(getResources().getString(R.string.web_head_image_server_url)+sp[i]);
                    }
                }
                // The image caption is hidden when there are no entries; the strip is still given
                // an adapter.
                if (imgPics.size()<=0){
                    holder.tv_event_img.setVisibility(View.GONE);
                }else {
                    holder.tv_event_img.setVisibility(View.VISIBLE);
                }

                // Each bind creates a new horizontal layout manager and ImageAdapter for the row's
                // strip.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ImageAdapter adapter = new ImageAdapter(mContext,imgPics);
                adapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        // Any URL containing ".mp4" opens PreviewActivity for result code 103 with
                        // isDelete 0; other URLs open ImageDetailActivity.
                        if (imgPics.getString(position).contains(".mp4")){
                            Intent intent = new Intent(mContext, PreviewActivity.class);
                            intent.putExtra("url", imgPics.getString(position));
                            intent.putExtra("isDelete",0);
                            startActivityForResult(intent,103);
                        }else {
                            Intent intent = new Intent(mContext, ImageDetailActivity.class);
                            intent.putExtra("url", imgPics.getString(position));
                            startActivity(intent);
                        }
                    }
                });
                holder.rv_callning_image.setLayoutManager(linearLayoutManager);
                holder.rv_callning_image.setAdapter(adapter);
            }catch (Exception e){
                // A failure part-way through binding is printed, and the row keeps whatever fields
                // were already set.
                e.printStackTrace();
            }

        }

        /**
         * Counts mHistoryList, so the adapter's size follows the last list passed to setListData.
         */
        @Override
        public int getItemCount() {
            return mHistoryList.size();
        }

        /**
         * Only swaps the reference; callers call notifyDataSetChanged afterwards.
         */
        public void setListData(List historyList){
            this.mHistoryList = historyList;
        }
        /**
         * Caches the row's child views once, so binding does not repeat findViewById.
         */
        class ViewHolder extends RecyclerView.ViewHolder{
            private TextView tv_type;
            private TextView sendDate;
            private TextView operaterUserName;
            private TextView sendUserName;
            private TextView reply;
            LinearLayout rl_parent;
            private TextView warningDes;
            private TextView cameraid;
            private TextView number;
            private TextView tv_event_img;
            private RecyclerView rv_callning_image;


            public ViewHolder(View itemView) {
                super(itemView);
                tv_type   = itemView.findViewById(R.id.tv_type);
                sendDate   = itemView.findViewById(R.id.sendDate);
                operaterUserName   = itemView.findViewById(R.id.operaterUserName);
                sendUserName   = itemView.findViewById(R.id.sendUserName);
                reply   = itemView.findViewById(R.id.reply);
                rl_parent = itemView.findViewById(R.id.rl_parent);
                warningDes   = itemView.findViewById(R.id.warningDes);
                cameraid   = itemView.findViewById(R.id.cameraid);
                number   = itemView.findViewById(R.id.number);
                rv_callning_image = itemView.findViewById(R.id.rv_callning_image);
                tv_event_img   = itemView.findViewById(R.id.tv_event_img);
                // A row tap passes the holder's position to the listener; initFindView sets that
                // listener right after creating the adapter.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.setOnItemClickListener(view,getPosition());
                    }
                });

            }
        }

        /**
         * 点击事件
         * @param mOnItemClickListener
         */
        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }



    }
    /**
     * Callback that receives the tapped row view and its adapter position.
     */
    interface OnItemClickListener{
        public void setOnItemClickListener(View view, int position);
    }
}
