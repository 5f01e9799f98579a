/*
 * Shows the user's monitoring tasks as a paged list that can be pulled to refresh and loads more
 * rows on scroll, filtered by a status spinner, a start and end date and an optional name search.
 * Every request goes through NetworkUtils with the static mHandler. MyHandler then replaces the
 * list (30), appends a page (31), updates one row (1), marks a row read (25) or uploads a row's
 * result files over SFTP on a worker thread (35). The shared state is historyList with page,
 * loading and loadingMore. The scroll listener, the request paths and the handler must keep these
 * in step. Tapping a row opens an activity chosen from its taskType and sampleType, and
 * onActivityResult edits the row's paired resultImgName and resultPic arrays.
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
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.InvestigationMonitoringBaiduMapActivity;
import com.britelin.spt.mobile.activity.InvestigationMonitoring.InvestigationMonitoringSampleLinePointActivity;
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

public class InvestigationMonitoringTaskFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SelectDateDialog.OnSelectDateListener {

    private ImageView selectbt;
    private String user_id;
    private MySpinner statustype;
    /**
     * Message code for the thumbnail case in MyHandler. It is a compile-time constant, which is
     * why it can serve as a switch label, and its value is 0.
     */
    private final int SET_IMAGE = 0;
    private RadioGroup radioGroup;
    private RadioButton radioButton1, radioButton2;
    private EmptyRecyclerView historyRecycerView;
    private LinearLayout ll_no_data;
    private LinearLayout mTimeRL;
    private RelativeLayout mStartTimeRL, mEndTimeRL;
    private TextView mStartDayTV, mStartTimeTV, mEndDayTV, mEndTimeTV;
    /**
     * Used only to seed the default range: the start is day 1 of the current month and the end is
     * today. Months are stored 1-based, so a Calendar.MONTH of 2 is kept as 3.
     */
    private Calendar ca = Calendar.getInstance();
    int mStartYear = ca.get(Calendar.YEAR), mStartMonth = ca.get(Calendar.MONTH) + 1, mStartDay = 1;
    int mEndYear = ca.get(Calendar.YEAR), mEndMonth = ca.get(Calendar.MONTH) + 1, mEndDay = ca.get(Calendar.DAY_OF_MONTH);
    /**
     * Tells the date callbacks which end of the range to change: 1 for start, 2 for end. onClick
     * sets it before the dialog opens, and any other value only triggers a reload.
     */
    int choice = 0;
    private ProgressDialog mDialog;
    private SwipeRefreshLayout mParentSRL;
    private OkHttpClient mOkHttpClient;
    /**
     * Static, so the NetworkUtils calls and the upload path all reach the same handler.
     * initFindView assigns it each time the view is created, and onDestroy sets it to null.
     */
    public static Handler mHandler;
    private String mTime, mToken;
    private MyAdapter mMyAdapter;
    /**
     * The rows shown by the adapter, as a raw list. The row click and bind code read elements as
     * Map, while the photo and read-status code casts them to JSONObject.
     */
    private List historyList =new ArrayList();
    /**
     * Set to 1 by message 40 so that onResume reloads the list. The error case and reply 30 reset
     * it to 0.
     */
    private int isRefresh = 0;
    private String url = "";
    private String type = "";
    /**
     * 1-based page number sent with every request. A filter change, a refresh or a new date resets
     * it to 1, and loadMoreDate increments it.
     */
    private int page = 1;
    private int pageSize = 10;
    private LinearLayoutManager manager;
    /**
     * First visible adapter position, rewritten on every scroll event.
     */
    private int pastVisiblesItems;
    /**
     * While true, the scroll listener starts no load-more. It stays true after any reply shorter
     * than pageSize, which marks the last page.
     */
    private boolean loading = false;
    /**
     * True while a next-page request is in flight. It lets the error case undo the page increment
     * made by loadMoreDate.
     */
    private boolean loadingMore = false;
    /**
     * URL prefix put before remote file names once an SFTP upload succeeds.
     */
    private String imgCommitHost;
    /**
     * SFTP connection settings from the local config store, read on the worker thread in case 35.
     */
    private String host, port, name, psw, remotePath;
    private String User = "";

    /**
     * Date-picker callback that stores the picked start or end date like onSelectDate, but
     * requests through getPestData_new with status "", "1" or "2", chosen by the spinner label.
     * The days text holds only year and month, with the month zero-padded: monthOfYear 2 gives
     * "year.03", and monthOfYear 10 gives "year.11".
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
                // 开始时间
                mStartYear = year;
                mStartMonth = monthOfYear + 1;
                mStartDay = dayOfMonth;
                // Two-digit day for the large day label: 7 is shown as "07" and 12 as "12".
                if (dayOfMonth < 10) {
                    mStartDayTV.setText(String.valueOf("0" + dayOfMonth));
                } else {
                    mStartDayTV.setText(String.valueOf(dayOfMonth));
                }
                mStartTimeTV.setText(days);
            } else if (choice == 2) { // 结束时间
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
            // The progress dialog stays up until MyHandler receives any message, because every
            // handled message dismisses it.
            mDialog.setMessage("正在获取历史数据");
            mDialog.show();
            // The checked radio button is looked up through the activity's view tree, and its
            // label is kept in type. The new range restarts at page 1.
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page = 1;
            if (statustype.getvalue().equals("全  部")) {
                NetworkUtils.getPestData_new("", getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else if (statustype.getvalue().equals("进行中")) {
                NetworkUtils.getPestData_new("1", getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else if (statustype.getvalue().equals("已完结")) {
                NetworkUtils.getPestData_new("2", getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        }
    };

    /**
     * Inflates the history layout and leaves all wiring and the first load to initFindView.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_history, container, false);
        initFindView(view);

        return view;
    }

    //findviewById
    private void initFindView(View view) {
        // SFTP settings are read once per view creation and stay fixed for later uploads.
        host = DefineDBTools.getFTPUrl(getActivity(), "ip");
        port = DefineDBTools.getFTPUrl(getActivity(), "port");
        name = DefineDBTools.getFTPUrl(getActivity(), "clientName");
        psw = DefineDBTools.getFTPUrl(getActivity(), "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(getActivity(), "radius");

        // Base host passed as the URL argument to every NetworkUtils call here.
        url = DefineDBTools.getUrl(getContext(), "host");
        // The first eventPicHost config value plus "/" wins. With no such config the string
        // resource is used as is.
        List<Configs> configs = DefineDBTools.getConfigsByDetailEnName(getActivity(), "eventPicHost");
        if (configs != null && configs.size() > 0) {
            imgCommitHost = configs.get(0).getVal() + "/";
        } else {
            imgCommitHost = getResources().getString(R.string.web_image_server_url);
        }
        // A new handler for each view replaces the static one, so replies after a recreation reach
        // this instance.
        mHandler = new MyHandler();
        mDialog = new ProgressDialog(getActivity());
        // A touch outside the dialog does not close it, so it blocks input until a reply dismisses
        // it.
        mDialog.setCanceledOnTouchOutside(false);
        mOkHttpClient = new OkHttpClient();
        //获取存入本地sharedPreferences中的用户信息
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Both values fall back to "" when the "user_info" preferences lack them, and they are
        // sent with every request.
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        //删除其他日期的历史数据
        XunHuDBTools.deleteOtherDayData(getActivity());

        //模糊查询
        selectbt = (ImageView) view.findViewById(R.id.selectbt);
        selectbt.setVisibility(View.VISIBLE);
        selectbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back in onActivityResult, whose switch keys on resultCode, so
                // the search screen must return result code 111 for the name search to run.
                startActivityForResult(new Intent(getActivity(), SelectActivity.class).putExtra("hinttext", "搜索寻呼区域,分配人员姓名"), 111);
            }
        });
        //筛选
        statustype = (MySpinner) view.findViewById(R.id.statustype);
        statustype.setVisibility(View.VISIBLE);
        // The spinner position maps to the status code sent: 0→"", 1→"0", 2→"1", 3→"2".
        // loadMoreDate, onRefresh and onSelectDate compare these exact label strings, including
        // the double spaces, so the labels and those checks must change together.
        List<String> list = new ArrayList<>();
        list.add("全  部");
        list.add("进行中");
        list.add("已完成");
        list.add("退  回");
        statustype.setData(list);
        //点击筛选按钮做判断
        statustype.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                // Any new filter starts again from the first page.
                page = 1;
                if (pos == 0) {
                    LoadTheData("");
                } else if (pos == 1) {
                    LoadTheData("0");
                } else if (pos == 2) {
                    LoadTheData("1");
                } else if (pos == 3) {
                    LoadTheData("2");
                }
            }
        });
        view.findViewById(R.id.according_to).setVisibility(View.GONE);
        //未读,所有的单选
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

        //无数据的时候显示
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
                // Pull-to-refresh is enabled only while the first row is at the top, so an upward
                // scroll inside the list is not taken as a refresh gesture.
                pastVisiblesItems = manager.findFirstVisibleItemPosition();
                if (pastVisiblesItems == 0) {
                    mParentSRL.setEnabled(true);
                } else {
                    mParentSRL.setEnabled(false);
                }

                // Load more only when scrolling down. The loading flag is set before the request
                // so further scroll events cannot fire a second request for the same page. The
                // flag is cleared in the handler, when a reply holds a full page or a load-more
                // fails, and by loadMoreDate when offline.
                if (dy > 0) {
                    //获取recycerview可见的Item数
                    int visibleItemCount = manager.getChildCount();
                    //获取ReclyerView所有的Item总数
                    int totalItemCount = manager.getItemCount();
                    //得到第一个可见的Item position
                    int pastVisiblesItems = manager.findFirstVisibleItemPosition();

                    //可见数加第一个可见位置不小于总数时，说明已滑到底部，加载更多
                    if (!loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = true;
                        // Example: 10 rows, the first visible row at 4 and 6 rows visible gives 6
                        // + 4 >= 10, so page 2 is requested once.
                        loadMoreDate();
                    }
                }
            }
        });

        // Seeds the date labels to match the default range fields. "yyyy-MM-dd" split on "-" gives
        // a zero-padded month and day, so the start label reads "01" and year.MM, and the end
        // label reads today's day.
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

        // The adapter first holds the same list object as historyList. Later replies rebind it
        // with setListData.
        mMyAdapter = new MyAdapter(historyList, getActivity());
        historyRecycerView.setAdapter(mMyAdapter);

        //列表项的单击事件
        mMyAdapter.setOnItemClickListener(new HarmfulOrganismsMyTaskFragment.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // Row values are joined with "" so a missing key becomes the text "null" and never
                // throws. The whole row is sent to the next screen as its Map string form in the
                // "data" extra.
                Map historyMap = (Map) historyList.get(position);


                String montiorTaskId = historyMap.get("montiorTaskId")+"";
                String taskType = historyMap.get("taskType")+"";
                // "humanity" and "land" tasks always open the line/point screen. Other tasks go by
                // sampleType: "样方" or "网格" opens the map screen, "样线" or "样点" opens the line/point
                // screen, and any other value opens nothing.
                if(taskType.equals("humanity")){

                    startActivity(new Intent(getActivity(), InvestigationMonitoringSampleLinePointActivity.class).putExtra("montiorTaskId",montiorTaskId).putExtra("taskType",taskType).putExtra("data",""+historyMap));
                }else if(taskType.equals("land")){
                    startActivity(new Intent(getActivity(), InvestigationMonitoringSampleLinePointActivity.class).putExtra("montiorTaskId",montiorTaskId).putExtra("taskType",taskType).putExtra("data",""+historyMap));
                }else {
                    String sampleType = historyMap.get("sampleType") + "";
                    if(sampleType.equals("样方")||sampleType.equals("网格")){
                        startActivity(new Intent(getActivity(), InvestigationMonitoringBaiduMapActivity.class).putExtra("montiorTaskId",montiorTaskId).putExtra("taskType",taskType).putExtra("data",""+historyMap));
                    }else if(sampleType.equals("样线")){
                        startActivity(new Intent(getActivity(), InvestigationMonitoringSampleLinePointActivity.class).putExtra("montiorTaskId",montiorTaskId).putExtra("taskType",taskType).putExtra("data",""+historyMap));
                    }else if(sampleType.equals("样点")){
                        startActivity(new Intent(getActivity(), InvestigationMonitoringSampleLinePointActivity.class).putExtra("montiorTaskId",montiorTaskId).putExtra("taskType",taskType).putExtra("data",""+historyMap));
                    }
                }

            }
        });

        // With an offline login the first load is skipped with a toast. Otherwise the current
        // spinner label picks the status code, using the same mapping as the spinner listener.
        if (getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "").equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
        } else {
            if (statustype.getvalue().equals("全  部")) {
                LoadTheData("");
            } else if (statustype.getvalue().equals("进行中")) {
                LoadTheData("0");
            } else if (statustype.getvalue().equals("已完成")) {
                LoadTheData("1");
            } else if (statustype.getvalue().equals("退  回")) {
                LoadTheData("2");
            }
        }
    }


    /**
     * Runs on the thread that created it in initFindView, the main thread, so every case may touch
     * views and historyList directly. Replies are told apart by msg.what.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the view is gone (the request still holds this handler)
            // is dropped.
            if (getActivity() == null || getView() == null) {
                return;
            }
            // Every message, including row updates, closes the progress dialog before it is
            // dispatched.
            mDialog.dismiss();
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    // A failed load-more undoes its page step and clears both flags, so the next
                    // scroll asks for the same page again. Example: page 3 fails, page goes back
                    // to 2, and the next scroll requests 3 again.
                    if (loadingMore && page > 1) {
                        loadingMore = false;
                        page -= 1;
                        loading = false;
                    }
                    mParentSRL.setRefreshing(false);
                    mDialog.dismiss();
                    // With no network the fixed offline text is shown. Otherwise the reply's own
                    // message is shown, with a generic retry text when it carries none.
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        Toast.makeText(getActivity(), "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                    } else {
                        if (msg.obj != null) {
                            Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getActivity(), "链接访问异常，请重试!", Toast.LENGTH_SHORT).show();
                    }
                    isRefresh = 0;
                    break;
                case SET_IMAGE:
                    // Each entry is a map with the target view, a Bundle holding the full
                    // "bitmap", and the layout to add it to. The view gets an 80×80 scaled copy
                    // and is put first in the layout.
                    List list = (List) msg.obj;
                    for (int i = 0; i < list.size(); i++) {
                        Map map = (Map) list.get(i);
                        ImageView eventImageView = (ImageView) map.get("eventImageView");
                        Bundle bundler = (Bundle) map.get("bundle");
                        //在主线程里对Bitmap进行缩放，缩放后的图片宽高都为80像素
                        Bitmap bitmap = Bitmap.createScaledBitmap((Bitmap) bundler.getParcelable("bitmap"), 80, 80, true);
                        eventImageView.setImageBitmap(bitmap);
                        String s = (String) map.get("listImage");
                        LinearLayout imagesLinearLayout = (LinearLayout) map.get("imagesLinearLayout");
                        imagesLinearLayout.addView(eventImageView, 0);

                        // The tag keeps the full-size bitmap, not the thumbnail, so the detail
                        // screen opens the original.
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
                // Row update. The row is taken from "position" when the message has one. In that
                // case a {"code":120} message is also written to the socket, and any failure there
                // is ignored. Otherwise the row is found by eventId. The last match wins, and with
                // no match no row is updated.
                case 1:
                    if (historyList != null && historyList.size() > 0) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        // The new flowStatus is read first and written into the row only after the
                        // row is found.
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
                        // result is replaced only when the message has it. plan is replaced only
                        // when present, and operatorName is replaced together with it.
                        if (jsonObject.getString("result") != null) {
                            String result = jsonObject.getString("result");
                            historyMap.remove("result");
                            historyMap.put("result", result);
                        }

                        if (jsonObject.getString("plan") != null) {
                            historyMap.remove("plan");
                            historyMap.put("plan", jsonObject.getString("plan"));
                            historyMap.remove("operatorName");
                            historyMap.put("operatorName",jsonObject.getString("operatorName"));
                        }

                        historyMap.remove("flowStatus");
                        historyMap.put("flowStatus", type);
                        // Removing and re-adding at the same index keeps the row order while
                        // storing the updated map.
                        historyList.remove(position);
                        historyList.add(position, historyMap);
                        mMyAdapter.setIsRefresh(0);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();

                        // Only messages without an isSocket key go on to upload. When the row has
                        // result file names, their names, pictures and eventId go to
                        // updateEvenResultPic with the row position.
                        if (jsonObject.get("isSocket") == null) {
                            if (historyMap.get("resultImgName") != null) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    mDialog.setMessage("文字上传完毕，正在上传图片,请勿关闭");
                                    mDialog.show();
                                }
                                NetworkUtils.updateEvenResultPic(position, historyMap.get("resultImgName").toString(), historyMap.get("resultPic").toString(),
                                        historyMap.get("eventId").toString(), url, mHandler, mToken);
                            }
                        }
                    }
                    break;
                case 9588:
                    // Code 9588, like code 41, just runs a full refresh from page 1.
                    onRefresh();
                    break;
                case 30://从网络请求返回
                    // Clears the previous list object, which the adapter may still reference, and
                    // then points historyList at the reply's list.
                    if (historyList.size() > 0) {
                        historyList.clear();
                    }

                    historyList = (List) msg.obj;
                    // A short page ends paging. With pageSize 10, a reply of 7 rows sets loading
                    // to true and scrolling requests nothing more, while 10 rows allow the next
                    // page.
                    if (historyList.size() < pageSize) {
                        loading = true;
                    } else {
                        loading = false;
                    }
                    // The adapter is normally built in initFindView, so this usually rebinds and
                    // redraws. A new one is made only if none exists.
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
                case 31:
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    // Appends the next page. A page with exactly pageSize rows clears loading so
                    // scrolling can fetch again. A shorter page leaves loading true, as the scroll
                    // listener set it, which stops paging.
                    loadingMore = false;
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
                case 25:
                    try {
                        // msg.obj holds the row index. The row's readStatus becomes 1, and
                        // sortList moves rows with a lower readStatus ahead. If the row or value
                        // is not the expected type, the ClassCastException is swallowed and
                        // nothing changes.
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
                case 35://图片上传
                    // Remote files are served under this path. An uploaded entry in resultPic
                    // becomes this prefix plus its file name.
                    String imgUrl = imgCommitHost + "/eventPic/hbh/";
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                    final int posi = jsonObject.getInteger("position");
                    // resultImgName holds local paths and resultPic the remote names, paired by
                    // index, as onActivityResult builds them.
                    final JSONArray resultImgName = JSON.parseArray(jsonObject.get("resultImgName").toString());
                    final JSONArray resultPic = JSON.parseArray(jsonObject.get("resultPic").toString());
                    // Kept so that the worker thread can post the result back onto this handler's
                    // main thread.
                    final Handler uiHandler = this;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int size = resultImgName.size();
                            boolean uploaded = true;
                            // With no files the loop is skipped, uploaded stays true and the
                            // success toast is shown.
                            if (size > 0) {
                                for (int i = 0; i < resultImgName.size(); i++) {
                                    try {
                                        String url = resultImgName.getString(i);
                                        // Integer.valueOf(port) throws on a non-numeric port. The
                                        // catch logs it, the upload is reported as failed, and the
                                        // loop goes on with the next file.
                                        boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), name, psw, remotePath, resultImgName.getString(i), resultPic.getString(i));
                                        if (isUploadSuccess) {
                                            // After a successful upload, a local file whose path
                                            // contains "video" or "picture" is deleted. A failed
                                            // delete is ignored.
                                            if (url.contains("video") || url.contains("picture")) {
                                                try {
                                                    File file = new File(url);
                                                    file.delete();
                                                } catch (Exception e) {

                                                }
                                            }
                                            // Every non-.mp4 upload is recorded in the local image
                                            // table as an "event" image.
                                            if (!url.contains(".mp4")) {
                                                ImagesDBTools.addImageName(getActivity(), resultImgName.get(i).toString(), resultPic.get(i).toString(), "event");
                                            }
                                            String img = resultPic.get(i).toString();
                                            // Replaced in place so the index still matches
                                            // resultImgName. Example: "abc.jpg" at index 2 becomes
                                            // imgUrl + "abc.jpg" at index 2.
                                            resultPic.remove(i);
                                            resultPic.add(i, imgUrl + img);
                                        } else {
                                            // One failed file makes the final toast report
                                            // failure, while the other files still upload.
                                            uploaded = false;
                                        }
                                    } catch (Exception e) {
                                        uploaded = false;
                                        Log.e("InvestigationMonitoring", "upload failed: " + resultImgName.getString(i), e);
                                    }
                                }
                            }
                            final boolean allUploaded = uploaded;
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // If the fragment has been detached by the time the upload
                                    // ends, the UI update is skipped.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    if (!getActivity().isFinishing()) {
                                        mDialog.dismiss();
                                    }
                                    // Runs on the main thread after the upload thread finishes.
                                    // The row receives the resultPic array object that the thread
                                    // rewrote. setIsWrite(1) is set on the adapter before the row
                                    // is redrawn.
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
                                    // The toast reports failure if any file failed.
                                    Toast.makeText(getActivity(), allUploaded ? "图片上传成功" : "图片上传失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).start();
                    break;
                case 40:
                    // Only marks the list as stale. The reload happens in onResume.
                    isRefresh = 1;
                    break;
                case 41:
                    onRefresh();
                    break;
            }
        }
    }


    //加载更多数据
    public void loadMoreDate() {
        //获取存入本地sharedPreferences中的用户信息
        if (getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "").equals("离线")) {
            // An offline login clears the loading flag that the scroll listener set, so a later
            // scroll can try again.
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            loading = false;
        } else {
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            // page and loadingMore change before the request, so an error reply can undo them.
            // Example: page 1 becomes 2, and on error goes back to 1.
            page = page + 1;
            loadingMore = true;
            if (statustype.getvalue().equals("全  部")) {
                LoadTheData("");
            } else if (statustype.getvalue().equals("进行中")) {
                LoadTheData("0");
            } else if (statustype.getvalue().equals("已完成")) {
                LoadTheData("1");
            } else if (statustype.getvalue().equals("退  回")) {
                LoadTheData("2");
            }
        }
    }

    /**
     * Called by the pull gesture and by messages 9588 and 41. The spinner is shown first. Offline
     * it is stopped at once. Otherwise page 1 is reloaded with the status from the spinner label,
     * and reply 30 stops the spinner.
     */
    @Override
    public void onRefresh() {
        mParentSRL.setRefreshing(true);
        //获取存入本地sharedPreferences中的用户信息
        if (getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "").equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            mParentSRL.setRefreshing(false);
        } else {
            page = 1;
            if (statustype.getvalue().equals("全  部")) {
                LoadTheData("");
            } else if (statustype.getvalue().equals("进行中")) {
                LoadTheData("0");
            } else if (statustype.getvalue().equals("已完成")) {
                LoadTheData("1");
            } else if (statustype.getvalue().equals("退  回")) {
                LoadTheData("2");
            }
        }
    }

    /**
     * 按状态加载监测任务列表
     */
    private void LoadTheData(String status) {
        // The date range is sent as year-month-day without zero padding, so the 5th of month 3
        // becomes "year-3-5". The name filter is empty here, and the reply arrives on mHandler.
        NetworkUtils.getMonitorFindList(status, "", getResources().getString(R.string.control_pictures), page, pageSize, user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
    }

    @Override
    public void onClick(View v) {
        // The start and end rows share one dialog, and choice records which date the result
        // updates.
        switch (v.getId()) {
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
        Calendar c = Calendar.getInstance();
        // Opens today's date. Because this fragment is passed as the listener, the picked date
        // returns through onSelectDate.
        new SelectDateDialog(getActivity(), "", mToken, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 24, 1).show();

    }

    @Override
    public void onSelectDate(int year, int monthOfYear, int dayOfMonth, long time, int position) {
        // mTime keeps the picked date as "year-month-day", unpadded.
        mTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        String days = null;
        // days holds only year and zero-padded month, such as "year.03" for monthOfYear 2. The day
        // goes into its own label.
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
        // Stores the date in the start or end fields, which all later requests read. The day label
        // is padded so that 7 shows as "07".
        if (choice == 1) {
            // 开始时间
            mStartYear = year;
            mStartMonth = monthOfYear + 1;
            mStartDay = dayOfMonth;
            if (dayOfMonth < 10) {
                mStartDayTV.setText(String.valueOf("0" + dayOfMonth));
            } else {
                mStartDayTV.setText(String.valueOf(dayOfMonth));
            }
            mStartTimeTV.setText(days);
        } else if (choice == 2) { // 结束时间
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
        // A new date always restarts the list at page 1, with the status taken from the current
        // spinner label.
        page = 1;
        if (statustype.getvalue().equals("全  部")) {
            LoadTheData("");
        } else if (statustype.getvalue().equals("进行中")) {
            LoadTheData("0");
        } else if (statustype.getvalue().equals("已完成")) {
            LoadTheData("1");
        } else if (statustype.getvalue().equals("退  回")) {
            LoadTheData("2");
        }
    }

    /****
     * 再次刷新历史数据页面
     */
    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment reloads the list only after message 40 has marked it stale.
        if (isRefresh == 1) {
            onRefresh();
        }
    }

    /**
     * Branches on resultCode, not requestCode. Each photo case edits one row, chosen by the
     * "position" extra, which defaults to 0. resultImgName holds local paths. resultPic holds
     * generated names: 50 random characters from DBUtils plus the extension after the last ".".
     * For example, "/x/a.jpg" gives a random name ending ".jpg". Both arrays are stored back on
     * the row as JSON strings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Start empty, so a row that has no arrays yet gets new ones.
        JSONArray jsonArray = new JSONArray();
        JSONArray imgJsonArray = new JSONArray();
        int i;
        switch (resultCode) {

            case 300:
                String img_path = data.getStringExtra("photo");
                int posi = data.getIntExtra("position", 0);
                JSONObject jsonObject = (JSONObject) historyList.get(posi);
                if (jsonObject.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject.get("resultPic").toString());
                }

                if (jsonObject.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject.get("resultImgName").toString());
                }

                // Both arrays grow together so each index keeps a path paired with its remote
                // name. The upload loop in case 35 relies on this pairing.
                jsonArray.add(img_path);
                imgJsonArray.add(DBUtils.createRandomCharData(50) + img_path.substring(img_path.lastIndexOf("."), img_path.length()));
                jsonObject.remove("resultPic");
                jsonObject.remove("resultImgName");

                // Stored as JSON strings. Every reader here parses them back with JSON.parseArray.
                jsonObject.put("resultPic", imgJsonArray.toJSONString());
                jsonObject.put("resultImgName", jsonArray.toJSONString());
                historyList.remove(posi);
                historyList.add(posi, jsonObject);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);
                // Only the changed row is redrawn.
                mMyAdapter.notifyItemChanged(posi);
                break;
            case 200:
                //返回一张或多张(逗号分隔)图片路径

                String photo_url = data.getStringExtra("photo");
                int photopos = data.getIntExtra("position", 0);
                JSONObject dataJsonObject = (JSONObject) historyList.get(photopos);

                if (dataJsonObject.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(dataJsonObject.get("resultPic").toString());
                }
                if (dataJsonObject.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(dataJsonObject.get("resultImgName").toString());
                }
                // The "photo" extra may hold several paths separated by commas.
                if (photo_url != null & photo_url.contains(",")) {
                    String[] imgs = photo_url.split(",");
                    for (i = 0; i < imgs.length; i++) {
                        String imageUrl = imgs[i];
                        // Cleans each path: "/ /" becomes "/", then all spaces and brackets are
                        // removed. Example: "[/a/b.jpg, /c/d.jpg]" splits into "[/a/b.jpg" and "
                        // /c/d.jpg]", which end as "/a/b.jpg" and "/c/d.jpg".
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
                    // A single path gets the same cleaning steps as each entry in the
                    // comma-separated case.
                    String img_path1 = data.getStringExtra("photo");
                    if (img_path1.contains("/ /")) {
                        img_path1 = img_path1.replace("/ /", "/");
                    }
                    if (img_path1.contains(" ")) {
                        img_path1 = img_path1.replace(" ", "");
                    }
                    if (img_path1.contains("/ ")) {
                        img_path1 = img_path1.replace("/ ", "");
                    }
                    if (img_path1.contains("[")) {
                        img_path1 = img_path1.replace("[", "");
                    }
                    if (img_path1.contains("]")) {
                        img_path1 = img_path1.replace("]", "");
                    }
                    jsonArray.add(img_path1);
                    imgJsonArray.add(DBUtils.createRandomCharData(50) + img_path1.substring(img_path1.lastIndexOf("."), img_path1.length()));
                }
                dataJsonObject.remove("resultPic");
                dataJsonObject.remove("resultImgName");
                dataJsonObject.put("resultPic", imgJsonArray.toJSONString());
                dataJsonObject.put("resultImgName", jsonArray.toJSONString());
                historyList.remove(photopos);
                historyList.add(photopos, dataJsonObject);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);
                mMyAdapter.notifyItemChanged(photopos);
                break;
            case 101:
            case 102://添加返回的图片路径
                // Results 101 and 102 return one path in "path", which is added unchanged to both
                // arrays.
                String photo_url1 = data.getStringExtra("path");
                int posi1 = data.getIntExtra("position", 0);
                JSONObject jsonObject1 = (JSONObject) historyList.get(posi1);
                if (jsonObject1.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject1.get("resultPic").toString());
                }
                if (jsonObject1.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject1.get("resultImgName").toString());
                }
                jsonArray.add(photo_url1);
                imgJsonArray.add(DBUtils.createRandomCharData(50) + photo_url1.substring(photo_url1.lastIndexOf("."), photo_url1.length()));
                jsonObject1.remove("resultPic");
                jsonObject1.remove("resultImgName");
                jsonObject1.put("resultPic", imgJsonArray.toJSONString());
                jsonObject1.put("resultImgName", jsonArray.toJSONString());

                historyList.remove(posi1);
                historyList.add(posi1, jsonObject1);

                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);

                mMyAdapter.notifyItemChanged(posi1);

                break;
            case 103://删除图片（103）
                String photo_url2 = data.getStringExtra("path");
                int posi2 = data.getIntExtra("position", 0);
                int photoPosition = data.getIntExtra("photoPosition", 0);
                JSONObject jsonObject2 = (JSONObject) historyList.get(posi2);
                if (jsonObject2.get("resultPic") != null) {
                    imgJsonArray = JSON.parseArray(jsonObject2.get("resultPic").toString());
                }
                if (jsonObject2.get("resultImgName") != null) {
                    jsonArray = JSON.parseArray(jsonObject2.get("resultImgName").toString());
                }
                // First drops the entry at photoPosition from both arrays, then every remaining
                // entry equal to the returned path. The backward scan keeps indexes of entries not
                // yet visited from shifting. Example: names [a, b, a] with photoPosition 0 and
                // path "a" leave [b].
                jsonArray.remove(photoPosition);
                imgJsonArray.remove(photoPosition);
                for (int j = jsonArray.size() - 1; j >= 0; j--) {
                    if (jsonArray.get(j).toString().equals(photo_url2)) {
                        jsonArray.remove(j);
                        imgJsonArray.remove(j);
                    }
                }
                jsonObject2.remove("resultPic");
                jsonObject2.remove("resultImgName");
                jsonObject2.put("resultPic", imgJsonArray.toJSONString());
                jsonObject2.put("resultImgName", jsonArray.toJSONString());

                historyList.remove(posi2);
                historyList.add(posi2, jsonObject2);
                mMyAdapter.setIsRefresh(0);
                mMyAdapter.setListData(historyList);

                mMyAdapter.notifyItemChanged(posi2);
                break;
            // Search result from SelectActivity (request 111). It runs the name search from page 1,
            // then saves the name to SelectHistory only if no row with that shname exists, so each
            // name is stored at most once.
            case 111:
                page = 1;
                // The name search uses an empty status code and the current date range. The page
                // is reset first, so the reply replaces the list.
                NetworkUtils.getMonitorFindList("", data.getStringExtra("name"), getResources().getString(R.string.control_pictures), page, pageSize, user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
                SelectHistory selectHistory = new SelectHistory();
                List<SelectHistory> list = DataSupport.where("shname = ? ", data.getStringExtra("name")).find(SelectHistory.class);
                if (list.size() < 1) {
                    selectHistory.setShname(data.getStringExtra("name"));
                    selectHistory.save();
                }
                break;
        }

    }

    /**
     * Bubble sort on readStatus, ascending and in place, returning the same list object. Equal
     * values are never swapped, so their order stays. Example: readStatus [1, 0, 0] becomes [0, 0,
     * 1].
     */
    public static List sortList(List sortList) {
        for (int i = 0; i < sortList.size(); i++) {
            for (int j = 0; j < sortList.size() - 1 - i; j++) {
                JSONObject oneJsonObject = (JSONObject) sortList.get(j);
                JSONObject twoJsonObject = (JSONObject) sortList.get(j + 1);
                if (oneJsonObject.getInteger("readStatus") > twoJsonObject.getInteger("readStatus")) {
                    // Swap by remove and insert. [A, B] becomes [B, B] and then [B, A].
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
        // Clears the static field so it no longer points at this fragment's handler after
        // destruction.
        mHandler = null;
    }

    //列表适配器
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private int isWrite;
        /**
         * setListData rebinds this reference, and it may be the same object as the fragment's
         * historyList.
         */
        private List mHistoryList;
        private HarmfulOrganismsMyTaskFragment.OnItemClickListener mOnItemClickListener;
        private LayoutInflater inflater;
        private Context mContext;
        /**
         * Set to 0 or 1 by the handler and onActivityResult before each redraw.
         */
        private int isRefresh = 0;

        public MyAdapter(List historyList, Context context) {
            mHistoryList = historyList;
            mContext = context;
            inflater = LayoutInflater.from(context);
        }


        //    自定义的ViewHolder
        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView red;
            private TextView tiem;
            private TextView address;
            private TextView lonlat;
            private TextView name;
            private TextView direction;
            private TextView licenseplatenumber;
            private TextView title;
            private TextView tv;
            private TextView event_type; //事件类型


            public ViewHolder(View itemView) {
                super(itemView);
                // Looks up the views of one investigation_monitoring_task_history_item row. The
                // bind code fills tiem, lonlat, address, image, tv and event_type.
                tv = (TextView) itemView.findViewById(R.id.tv);
                event_type = (TextView) itemView.findViewById(R.id.event_type);
                tiem = (TextView) itemView.findViewById(R.id.time);
                lonlat = (TextView) itemView.findViewById(R.id.harmful_lonlat);
                address = (TextView) itemView.findViewById(R.id.harmful_address);
                red = (TextView) itemView.findViewById(R.id.red);
                image = (ImageView) itemView.findViewById(R.id.image);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the clicked row's position to the listener set through
                        // setOnItemClickListener. That listener must be set before any row is
                        // clicked.
                        mOnItemClickListener.setOnItemClickListener(v, getPosition());
                    }
                });
            }
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for layout params but not attached, because the
            // RecyclerView attaches the row itself.
            View view = inflater.inflate(R.layout.investigation_monitoring_task_history_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
            final ViewHolder mHolder = holder;
            // Values are joined with "" so a missing key is shown as "null" and never throws.
            final Map historyMap = (Map) mHistoryList.get(position);
            //设置时间
            mHolder.tiem.setText("" + historyMap.get("createDate"));
            //设置样地名称
            mHolder.lonlat.setText("" + historyMap.get("sampleName"));
            //设置调查人员
            mHolder.address.setText("" + historyMap.get("operater"));

            // status "1" shows the complete icon, "2" the returned icon, and anything else, "null"
            // included, the unfinished icon.
            String status = "" + historyMap.get("status");
            if (status != null && status.equals("1")) {
                mHolder.image.setBackground(getResources().getDrawable(R.drawable.harmfulorganisms_complete));
            } else if (status.equals("2")) {
                mHolder.image.setBackground(getResources().getDrawable(R.drawable.harmfulorganisms_tuihui));
            } else {
                mHolder.image.setBackground(getResources().getDrawable(R.drawable.harmfulorganisms_unfinished));
            }
            String sampleType = "" + historyMap.get("taskType");

            // The caption is reset on every bind, so a recycled row that last showed a "humanity"
            // task does not keep its different caption.
            mHolder.tv.setText("所属样地:  ");
            // taskType picks the task label. Only "humanity" also swaps the second line to
            // surveyLocation, and any unknown type gets the generic label.
            if(sampleType.equals("animal")){
                mHolder.event_type.setText("动物调查监测");
            }else if(sampleType.equals("botany")){
                mHolder.event_type.setText("植物调查监测");
            }else if(sampleType.equals("soil")){
                mHolder.event_type.setText("土壤调查监测");
            }else if(sampleType.equals("wetland")){
                mHolder.event_type.setText("湿地调查监测");
            }else if(sampleType.equals("hydrology")){
                mHolder.event_type.setText("水文气候地质监测");
            }else if(sampleType.equals("desert")){
                mHolder.event_type.setText("荒漠化监测");
            }else if(sampleType.equals("fungus")){
                mHolder.event_type.setText("真菌调查监测");
            }else if(sampleType.equals("humanity")){
                mHolder.event_type.setText("人文调查监测");
                mHolder.lonlat.setText("" + historyMap.get("surveyLocation"));
                mHolder.tv.setText("遗址名称:  ");
            }else if(sampleType.equals("insect")){
                mHolder.event_type.setText("昆虫调查监测");
            }else if(sampleType.equals("landforms")){
                mHolder.event_type.setText("地质地貌调查监测");
            }
            else if(sampleType.equals("land")){
                mHolder.event_type.setText("土地调查监测");
            }else{
                mHolder.event_type.setText("其他调查监测");
            }

        }


        @Override
        public int getItemCount() {
            // Counts the list last given to the adapter, which is not always the fragment's
            // current historyList object.
            return mHistoryList.size();
        }

        /**
         * Only swaps the reference. Callers must notify afterwards for the change to show.
         */
        public void setListData(List historyList) {
            mHistoryList = historyList;
        }

        public void setIsWrite(int isWrite) {
            this.isWrite = isWrite;
        }

        public void setIsRefresh(int isRefresh) {
            this.isRefresh = isRefresh;
        }

        /**
         * Tap handler for a row's photo strip, keyed to row index. In edit mode (isWrite 1),
         * tapping the slot just past the last photo opens photo selection: with 3 names, index 3
         * adds and 0–2 preview. Outside edit mode, a resultPic entry opens in the previewer if it
         * contains ".mp4" and in the image viewer otherwise.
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
                            // Sends the current photo count and a limit of 8 so the picker can cap
                            // the total. Request code 100.
                            Intent intent = new Intent(mContext, SelectPhotoActivity.class);
                            intent.putExtra("position", index);
                            intent.putExtra("photoNumber", resultImgName.size());
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                        } else {
                            JSONObject newObject = (JSONObject) historyList.get(index);
                            JSONArray newImagesName = JSON.parseArray(newObject.get("resultImgName").toString());
                            // The preview allows deletion and returns photoPosition, which
                            // onActivityResult case 103 uses to remove the pair.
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
                            final JSONArray newJSONArray = JSON.parseArray(newObject.getString("resultPic").toString());
                            // Empty entries open nothing.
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

        public void setOnItemClickListener(HarmfulOrganismsMyTaskFragment.OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;

        }
    }


    /**
     * Click callback shape: the tapped view and its adapter position.
     */
    interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

}
