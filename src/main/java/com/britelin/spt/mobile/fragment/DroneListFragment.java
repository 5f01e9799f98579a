/*
 * Shows a paged list of flying devices for a chosen date range, and opens live video, a recorded
 * clip or an image when a row or thumbnail is tapped. Each request (first load, date pick, swipe
 * refresh, scroll to the bottom) builds the same JSON body from the saved token, the user id, the
 * date range and page. It hands that body to NetworkUtils together with the static mHandler.
 * Results come back as messages that MyHandler applies to historyList before telling MyAdapter to
 * redraw. The fields page, loading and loadingMore are shared by the scroll listener, loadMoreDate
 * and the handler, and together decide whether another page may be fetched.
 */
package com.britelin.spt.mobile.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import com.britelin.spt.mobile.activity.drone.DroneVideoMainActivity;
import com.britelin.spt.mobile.adapter.ImageAdapter;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.dialog.SelectDateDialog;
import com.britelin.spt.mobile.service.SocketService;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DroneListFragment extends Fragment
        implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        SelectDateDialog.OnSelectDateListener {

    /**
     * Message code handled by MyHandler's first case, which attaches downloaded bitmaps to image
     * views.
     */
    private final int SET_IMAGE = 0;
    /* 初始化datepicker控件的日期 */
    Calendar ca = Calendar.getInstance();
    /**
     * Default range runs from the first day of the current month to today. Months are stored
     * 1-based because Calendar.MONTH is 0-based, so a Calendar month of 0 becomes mStartMonth 1.
     */
    int mStartYear = ca.get(Calendar.YEAR);
    int mStartMonth = ca.get(Calendar.MONTH) + 1;
    int mStartDay = 1;
    int mEndYear = ca.get(Calendar.YEAR);
    int mEndMonth = ca.get(Calendar.MONTH) + 1;
    int mEndDay = ca.get(Calendar.DAY_OF_MONTH);
    /**
     * Set by onClick before a date dialog opens. It is 1 when the start bound is being edited and
     * 2 for the end bound; the date callbacks use it to pick which fields and labels to update.
     */
    int choice = 0;
    private String mTime;
    private TextView mStartDayTV, mStartTimeTV;
    private TextView mEndDayTV, mEndTimeTV;
    private RelativeLayout mStartTimeRL, mEndTimeRL;
    /**
     * Rows of the list, each read as a Map of field names to values. Case 30 of the handler
     * replaces this reference, and MyAdapter's onBindViewHolder reads rows from this field
     * directly.
     */
    private List historyList = new ArrayList();
    private EmptyRecyclerView historyRecycerView;
    private RadioGroup radioGroup;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    /**
     * Static, so NetworkUtils calls receive it as an argument. It is created in initFindView
     * before the first request and set to null in onDestroyView.
     */
    public static Handler mHandler;
    private ProgressDialog mDialog;
    private MyAdapter mMyAdapter;
    private String url = "", type = "";
    private String mToken;
    /**
     * 1-based page index sent as pageIndex. A refresh or date change resets it to 1, loadMoreDate
     * increments it, and a failed load-more rolls it back by one.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Blocks the scroll listener from starting another page request. It stays true while a
     * next-page request is running, and also once a page shorter than pageSize shows there is
     * nothing more to fetch.
     */
    private boolean loading = false;
    /**
     * True only while a next-page request is pending, so the failure case knows it must undo
     * loadMoreDate's page increment.
     */
    private boolean loadingMore = false;
    private String User = "";
    private String user_id;
    private LinearLayoutManager manager;
    private int pastVisiblesItems;
    private LinearLayout mTimeRL;
    private LinearLayout ll_no_data;
    private LinearLayout linearLayout;
    private SwipeRefreshLayout mParentSRL;

    /**
     * 日期选择后更新显示并重新请求第一页数据
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Updates the chosen bound from a picker result, then reloads page 1 for the new range.
        // The month label is "year.MM" with the month zero-padded to two digits: monthOfYear 2
        // gives "<year>.03", and monthOfYear 10 gives "<year>.11". The day is shown separately.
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

            // choice decides which bound receives the picked date; any other value only reloads
            // the list with the unchanged range.
            if (choice == 1) {
                mStartYear = year;
                mStartMonth = monthOfYear + 1;
                mStartDay = dayOfMonth;
                if (dayOfMonth < 10) {
                    // Pads single-digit days, so day 5 is shown as "05".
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
            // The progress dialog stays up until the handler's case 30 or case -1 dismisses it.
            mDialog.setMessage("正在列表数据...");
            mDialog.show();
            // Looks up the checked radio button through the activity's view tree and records its
            // label in type.
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page = 1;

            // Dates are sent without zero padding, so year Y, month 3, day 5 goes out as "Y-3-5".
            // pageSize is sent as the string "10", which must match the int field pageSize that
            // the handler compares page lengths against.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mToken);
            jsonObject.put("platFormId", getActivity().getResources().getString(R.string.control_pictures));
            jsonObject.put("user_id", user_id);
            jsonObject.put("startDate", mStartYear + "-" + mStartMonth + "-" + mStartDay);
            jsonObject.put("endDate", mEndYear + "-" + mEndMonth + "-" + mEndDay);
            jsonObject.put("pageIndex", page);
            jsonObject.put("pageSize", "10");
            // The response is delivered to mHandler. Its cases 30, 31 and -1 handle a replacement
            // first page, an appended page and a failure.
            NetworkUtils.getDroneListDate(page, url, jsonObject, mHandler);
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public DroneListFragment() {
        super();
    }

    /**
     * Inflates the list layout. initFindView then wires every view and sends the first request, so
     * the view must be returned only after that setup.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_history, container, false);
        initFindView(view);
        return view;
    }

    /**
     * Order matters here: url and mHandler are set first because the request at the end of this
     * method uses both, and the adapter is attached before any response can reach the handler.
     */
    private void initFindView(View mView) {
        url = DefineDBTools.getUrl(getContext(), "host");
        mHandler = new MyHandler();

        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);

        // A missing user_id or token falls back to an empty string, which is sent as is in every
        // request.
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");

        radioGroup = (RadioGroup) mView.findViewById(R.id.radiogroup);

        radioButton1 = (RadioButton) mView.findViewById(R.id.radioButton_true);
        radioButton2 = (RadioButton) mView.findViewById(R.id.radioButton_false);

        historyRecycerView = (EmptyRecyclerView) mView.findViewById(R.id.historyListView);
        ll_no_data = (LinearLayout) mView.findViewById(R.id.ll_no_data);

        mTimeRL = (LinearLayout) mView.findViewById(R.id.rl_time);
        // Hides the according_to view of the shared layout, which this screen does not use.
        mView.findViewById(R.id.according_to).setVisibility(View.GONE);
        mStartTimeRL = (RelativeLayout) mView.findViewById(R.id.rl_start_time);
        mEndTimeRL = (RelativeLayout) mView.findViewById(R.id.rl_end_time);
        mStartDayTV = (TextView) mView.findViewById(R.id.tv_start_day);
        mStartTimeTV = (TextView) mView.findViewById(R.id.tv_start_time);
        mEndDayTV = (TextView) mView.findViewById(R.id.tv_end_day);
        mEndTimeTV = (TextView) mView.findViewById(R.id.tv_end_time);
        /**
         * 下拉刷新只在列表第一个条目位于顶部时可用
         */
        mParentSRL = (SwipeRefreshLayout) mView.findViewById(R.id.srl_parent);
        mParentSRL.setColorSchemeResources(R.color.shallow_green2, R.color.shallow_green3);
        mParentSRL.setOnRefreshListener(this);

        mStartTimeRL.setOnClickListener(this);
        mEndTimeRL.setOnClickListener(this);

        // EmptyRecyclerView shows ll_no_data in place of the list when the adapter has no rows.
        historyRecycerView.setEmptyView(ll_no_data);
        manager = new LinearLayoutManager(getActivity());
        historyRecycerView.setLayoutManager(manager);

        //设置分割线
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        historyRecycerView.addItemDecoration(divider);

        // The scroll listener has two jobs: it enables pull-to-refresh only at the top, and it
        // triggers the next page on reaching the bottom.
        historyRecycerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获取第一个可见view的位置
                pastVisiblesItems = manager.findFirstVisibleItemPosition();
                // Keeps a swipe in the middle of the list from being taken as a pull-to-refresh.
                if (pastVisiblesItems == 0) {//如果这个条目滑到0位置才允许下拉刷新
                    mParentSRL.setEnabled(true);
                } else {
                    mParentSRL.setEnabled(false);
                }
                // Only downward scrolling can trigger loading more; upward scrolling and layout
                // passes with dy 0 are ignored.
                if (dy > 0) {
                    //检测是否滚动到最底部
                    //当前RecyclerView显示出来的条目个数
                    int visibleItemCount = manager.getChildCount();
                    //数据集的条目总数
                    int totalItemCount = manager.getItemCount();
                    //上方被遮挡到的条目与第一个条目的数量
                    int pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    // Triggers when the last row is on screen. For example, with 10 rows, the
                    // first visible at position 4 and 6 visible, 6 + 4 >= 10 is true. loading is
                    // set before the call so further scroll events do not send duplicate requests.
                    if (!loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        //加载更多
                        loading = true;
                        loadMoreDate();
                    }
                }
            }
        });

        // The labels take today's year, month and day from the formatted string. The start day
        // label is fixed to "01" to match mStartDay = 1.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");//设置时间格式
        Date d1 = new Date();//获取当前时间
        String t1 = format.format(d1);//格式化当前时间
        String year = t1.split("-")[0]; //年
        String month = t1.split("-")[1];//月
        String day = t1.split("-")[2];//日
        mStartDayTV.setText("01");
        mStartTimeTV.setText(year + "." + month);
        mEndDayTV.setText(day);
        mEndTimeTV.setText(year + "." + month);
        // The adapter is given the same list object as historyList, so appends to it are visible
        // to the adapter.
        mMyAdapter = new MyAdapter(this.historyList, getActivity());
        historyRecycerView.setAdapter(mMyAdapter);
        // Tapping a row opens live video only when the row's online value equals the string "1";
        // any other value shows the offline notice from dialog().
        mMyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                Map historyMap = (Map) historyList.get(position);
                if (historyMap.get("online").equals("1")) {
                    Intent intent = new Intent(getActivity(), DroneVideoMainActivity.class);
                    intent.putExtra("vlRtmp", historyMap.get("vlRtmp") + "");
                    intent.putExtra("irRtmp", historyMap.get("irRtmp") + "");
                    intent.putExtra("id", historyMap.get("uavId") + "");
                    // The image extra is read from the key "iamge" exactly as spelled.
                    intent.putExtra("image", historyMap.get("iamge") + "");
                    intent.putExtra("name", historyMap.get("uavName") + "");
                    startActivity(intent);
                } else {
                    dialog();
                }

            }
        });

        // The first load is skipped when the saved login_status is the offline marker; the list
        // then stays empty until a refresh in online mode.
        if (!getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "").equals("离线")) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mToken);
            jsonObject.put("platFormId", getActivity().getResources().getString(R.string.control_pictures));
            jsonObject.put("user_id", user_id);
            jsonObject.put("startDate", mStartYear + "-" + mStartMonth + "-" + mStartDay);
            jsonObject.put("endDate", mEndYear + "-" + mEndMonth + "-" + mEndDay);
            jsonObject.put("pageIndex", page);
            jsonObject.put("pageSize", "10");
            NetworkUtils.getDroneListDate(page, url, jsonObject, mHandler);
        }
    }

    /**
     * Shows a notice that the device is offline and that live video and location are unavailable.
     * The close, cancel and ok buttons only dismiss the dialog.
     */
    private void dialog() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.infrared_choice_window, null);
        final Dialog logOutWindow = ViewUtils.getDialog(getActivity(), view, false);
        // A transparent window background lets the inflated layout's own shape and corners show.
        logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView warringMessageTV = (TextView) view.findViewById(R.id.tv_warring_message);
        TextView warringMessageTVNew = (TextView) view.findViewById(R.id.tv_warring_message_new);
        warringMessageTVNew.setText("无法查看实时视频,也无法获取定位");
        ImageView imageView = (ImageView) view.findViewById(R.id.imgview);
        imageView.setBackground(getResources().getDrawable(R.drawable.icon_syen));
        TextView deleteCloseTv = (TextView) view.findViewById(R.id.tv_close);
        TextView cancelTV = (TextView) view.findViewById(R.id.tv_cancel);
        TextView okTV = (TextView) view.findViewById(R.id.tv_ok);
        warringMessageTV.setText("当前飞行设备不在线");
        deleteCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
            }
        });

        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
            }
        });

        logOutWindow.show();
    }


    /**
     * 加载更多的数据
     */
    public void loadMoreDate() {
        // In offline mode loading is reset, so a later scroll can try again instead of staying
        // blocked.
        if (getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "").equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            loading = false;
        } else {
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            // The page is advanced before the request is sent. Case -1 rolls it back if the
            // request fails, and case 31 appends the rows it returns.
            page += 1;
            loadingMore = true;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mToken);
            jsonObject.put("platFormId", getActivity().getResources().getString(R.string.control_pictures));
            jsonObject.put("user_id", user_id);
            jsonObject.put("startDate", mStartYear + "-" + mStartMonth + "-" + mStartDay);
            jsonObject.put("endDate", mEndYear + "-" + mEndMonth + "-" + mEndDay);
            jsonObject.put("pageIndex", page);
            jsonObject.put("pageSize", "10");
            NetworkUtils.getDroneListDate(page, url, jsonObject, mHandler);
        }

    }

    /**
     * Called by the swipe layout and by handler case 41. It reloads page 1, and case 30 or -1
     * stops the spinner. loading is left untouched here, because case 30 sets it from the size of
     * the new first page.
     */
    @Override
    public void onRefresh() {
        mParentSRL.setRefreshing(true);
        // Offline mode stops the spinner at once, since no response will arrive to stop it.
        if (getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "").equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            mParentSRL.setRefreshing(false);
        } else {
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page = 1;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mToken);
            jsonObject.put("platFormId", getActivity().getResources().getString(R.string.control_pictures));
            jsonObject.put("user_id", user_id);
            jsonObject.put("startDate", mStartYear + "-" + mStartMonth + "-" + mStartDay);
            jsonObject.put("endDate", mEndYear + "-" + mEndMonth + "-" + mEndDay);
            jsonObject.put("pageIndex", page);
            jsonObject.put("pageSize", "10");
            NetworkUtils.getDroneListDate(page, url, jsonObject, mHandler);
        }
    }

    /**
     * Records which bound is being edited before the dialog opens, so onSelectDate knows where to
     * write the result.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_start_time: {
                choice = 1;
                showSelectDateDialog();
                break;
            }
            case R.id.rl_end_time:
                choice = 2;
                showSelectDateDialog();
                break;
        }

    }

    /**
     * The dialog always opens at today's date, whichever bound is being edited. The month passed
     * is Calendar's 0-based value.
     */
    private void showSelectDateDialog() {
        Calendar c = Calendar.getInstance();
        SelectDateDialog dialog = new SelectDateDialog(getActivity(), "", mToken, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), 24, 1);
        dialog.show();
    }

    /**
     * Callback from SelectDateDialog. It applies the picked date to the bound chosen in onClick
     * and reloads page 1. monthOfYear is 0-based, so mTime for monthOfYear 0 and day 7 is
     * "<year>-1-7".
     */
    @Override
    public void onSelectDate(int year, int monthOfYear, int dayOfMonth, long time, int position) {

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
        mDialog.setMessage("正在列表数据...");
        mDialog.show();
        RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
        type = rb2.getText().toString();
        page = 1;

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", mToken);
        jsonObject.put("platFormId", getActivity().getResources().getString(R.string.control_pictures));
        jsonObject.put("user_id", user_id);
        jsonObject.put("startDate", mStartYear + "-" + mStartMonth + "-" + mStartDay);
        jsonObject.put("endDate", mEndYear + "-" + mEndMonth + "-" + mEndDay);
        jsonObject.put("pageIndex", page);
        jsonObject.put("pageSize", "10");
        NetworkUtils.getDroneListDate(page, url, jsonObject, mHandler);
    }

    /**
     * Created in initFindView on the thread running onCreateView, so its messages are handled on
     * that thread and may touch views. Each case matches a msg.what value that a request or
     * another component posts.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //设置图片完成，更新界面
                case SET_IMAGE: {
                    // Each entry is a Map that carries the target image view, a Bundle holding the
                    // bitmap and the layout the view is added to.
                    List list = (List) msg.obj;
                    for (int i = 0; i < list.size(); i++) {
                        Map map = (Map) list.get(i);
                        final ImageView eventImageView = (ImageView) map.get("eventImageView");
                        Bundle bundler = (Bundle) map.get("bundle");
                        Bitmap bitmap = bundler.getParcelable("bitmap");
                        // The view shows an 80 by 80 copy, while its tag keeps the unscaled bitmap
                        // for ImageDetailActivity.
                        bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
                        eventImageView.setImageBitmap(bitmap);

                        String listImage = (String) map.get("listImage");
                        LinearLayout imagesLinearLayout = (LinearLayout) map.get("imagesLinearLayout");
                        // Index 0 places each newly added image first in the row of images.
                        imagesLinearLayout.addView(eventImageView, 0);

                        Bundle b = new Bundle();
                        b.putParcelable("bitmap", bundler.getParcelable("bitmap"));

                        eventImageView.setTag(b);

                        eventImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                                intent.putExtras((Bundle) eventImageView.getTag());
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                }
                //更新条目数据
                case 1: {
                    mDialog.dismiss();
                    if (historyList != null && historyList.size() > 0) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        int position = -1;
                        // This local type shadows the field and holds the new flowStatus written
                        // back into the row below.
                        String type = jsonObject.getString("flowStatus");

                        if (jsonObject.getInteger("position") != null) {
                            position = jsonObject.getInteger("position");
                            //通过socket发送120
                            JSONObject socketObject = new JSONObject();
                            socketObject.put("code", 120);
                            try {
                                // Any exception while writing to the socket is caught and ignored,
                                // so the row update still goes ahead.
                                SocketService.session.write(socketObject.toJSONString());
                            } catch (Exception e) {
                            }
                        } else {
                            String event = jsonObject.getString("eventId");
                            for (int i = 0; i < historyList.size(); i++) {
                                Map newHistoryMap = (Map) historyList.get(i);
                                String newEvent = (String) newHistoryMap.get("eventId");
                                // The loop does not stop at a match, so with duplicate eventIds
                                // the last matching row is updated.
                                if (event.equals(newEvent)) {
                                    position = i;
                                }
                            }
                        }
                        // A message whose eventId matches no row changes nothing.
                        if (position < 0) {
                            break;
                        }
                        Map historyMap = (Map) historyList.get(position);
                        // result is replaced only when the message carries it; plan and
                        // operatorName are replaced together when plan is present.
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
                        // Removing and re-inserting at the same index keeps the row's place in the
                        // list.
                        historyList.remove(position);
                        historyList.add(position, historyMap);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();

                        //非socket消息且有结果图片时上传图片
                        if (jsonObject.get("isSocket") == null) {
                            if (historyMap.get("resultImgName") != null) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    mDialog.setMessage("文字上传完毕，正在上传图片,请勿关闭");
                                    mDialog.show();
                                }
                                NetworkUtils.updateEvenResultPic(
                                        position,
                                        historyMap.get("resultImgName").toString(),
                                        historyMap.get("resultPic").toString(),
                                        historyMap.get("eventId").toString(),
                                        url,
                                        mHandler,
                                        mToken
                                );
                            }

                        }
                    }
                    break;
                }
                //标记为已读并重新排序
                case 25: {
                    try {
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
                }

                // Lets another component request a full reload by posting code 41.
                case 41: {
                    //刷新列表
                    onRefresh();
                    break;
                }

                //第一次加载，刷新适配器
                case 30: {
                    if (historyList.size() > 0) {
                        historyList.clear();
                    }
                    historyList = (List) msg.obj;


                    // A first page shorter than pageSize leaves loading true, so scrolling never
                    // asks for a second page. For example, with pageSize 10, a response of 3 rows
                    // keeps loading true, while 10 rows re-enables loading more.
                    if (historyList.size() < pageSize) {
                        loading = true;
                    } else {
                        loading = false;
                    }
                    // The adapter normally exists from initFindView; the null branch creates one
                    // for the new list.
                    if (mMyAdapter != null) {
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    } else {
                        mMyAdapter = new MyAdapter(historyList, getActivity());

                        historyRecycerView.setAdapter(mMyAdapter);
                    }

                    // Both indicators are stopped here, because a first page can come from the
                    // initial load, a date change or a refresh.
                    mDialog.dismiss();
                    mParentSRL.setRefreshing(false);
                    break;
                }
                //加载更多，集合添加，刷新适配器
                case 31: {
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    loadingMore = false;
                    // A response that arrives after the fragment has left its activity is dropped
                    // before it is appended.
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
                }
                //请求失败
                case -1: {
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
                    // The toast shows a no-network message, then the text in msg.obj if any, then
                    // a generic retry message.
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        Toast.makeText(getActivity(), "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                    } else {
                        if (msg.obj != null) {
                            Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "链接访问异常，请重试!", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
                }
            }
        }
    }

    /**
     * Bubble sort in place by readStatus, ascending, which returns the same list object it was
     * given. It swaps only when a value is strictly greater, so equal rows keep their order:
     * [1,0,1,0] becomes [0,0,1,1]. Every element must be a JSONObject with a readStatus, because
     * getInteger's result is unboxed for the comparison.
     */
    public static List sortList(List list) {
        //按读取状态从小到大排序

        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.size() - 1 - i; j++) {
                JSONObject one = (JSONObject) list.get(j);
                JSONObject two = (JSONObject) list.get(j + 1);
                if (one.getInteger("readStatus") > two.getInteger("readStatus")) {
                    // The swap is done with remove and add pairs: after these four calls, index j
                    // holds two and j+1 holds one.
                    list.remove(j);
                    list.add(j, two);
                    list.remove(j + 1);
                    list.add(j + 1, one);
                }
            }
        }

        return list;
    }

    /**
     * Requests started earlier were given the handler object as an argument, so clearing this
     * static field does not reach those calls.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //销毁时释放Handler
        mHandler = null;
    }

    /**
     * Binds each row to an item layout and gives it a nested horizontal list of the row's images
     * or clips.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private Context mContext;
        /**
         * Decides the item count; setListData must be called whenever historyList is replaced, so
         * the count and the rows read in onBindViewHolder come from the same list.
         */
        private List mHistoryList = new ArrayList();
        private LayoutInflater inflater;

        private OnItemClickListener mOnItemClickListener;

        /**
         * Keeps a reference to the caller's list rather than a copy of it.
         */
        public MyAdapter(List historyList, Context context) {
            mHistoryList = historyList;
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_drone_history, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        /**
         * Reads the row from the fragment's historyList. uavId, uavModel, aviator and videoPath
         * must be present, since toString is called on each. A new layout manager and ImageAdapter
         * are built on every bind.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ViewHolder mHolder = holder;

            Map historyMap = (Map) historyList.get(position);
            mHolder.droneId.setText(historyMap.get("uavId").toString() + "(" + historyMap.get("uavName") + ")");
            mHolder.droneModels.setText(historyMap.get("uavModel").toString());
            mHolder.dronePilot.setText(historyMap.get("aviator").toString());


            if (historyMap.get("online") != null) {
                // online is parsed as an integer here, so both the number 1 and the string "1"
                // count as online when the state is shown.
                if (Integer.valueOf(historyMap.get("online").toString()) == 1) {
                    mHolder.droneState.setText("在线");
                    mHolder.droneState.setTextColor(getResources().getColor(R.color.fresh_green));
                    if (historyMap.get("creationTime") != null) {
                        mHolder.droneName.setText(historyMap.get("creationTime") + "（点击预览实时视频）");
                    }
                } else {
                    mHolder.droneState.setText("离线");
                    mHolder.droneState.setTextColor(getResources().getColor(R.color.text_color_grey));
                    if (historyMap.get("creationTime") != null) {
                        mHolder.droneName.setText(historyMap.get("creationTime").toString());
                    }
                }
            }
            // videoPath is stored as JSON array text; each element is a URL shown as one
            // thumbnail.
            final JSONArray imgPics = JSONArray.parseArray(historyMap.get("videoPath").toString());

            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ImageAdapter adapter = new ImageAdapter(mContext, imgPics);

            adapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int position) {
                    // Entries containing ".mp4" open in the video screen with the same path as
                    // both streams and empty id, image and name; other entries open in the image
                    // viewer by url.
                    if (imgPics.getString(position).contains(".mp4")) {
                        Intent intent = new Intent(getActivity(), DroneVideoMainActivity.class);
                        intent.putExtra("vlRtmp", imgPics.getString(position));
                        intent.putExtra("irRtmp", imgPics.getString(position));
                        intent.putExtra("id", "");
                        intent.putExtra("image", "");
                        intent.putExtra("name", "");
                        startActivity(intent);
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
         * Only swaps the reference; callers follow it with notifyDataSetChanged to redraw.
         */
        public void setListData(List historyList) {
            this.mHistoryList = historyList;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        /**
         * Caches the item layout's child views so binding does not search for them again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            private TextView droneId;
            private TextView droneModels;
            private TextView dronePilot;
            private LinearLayout replylayout;
            private LinearLayout ll_type;
            private TextView droneState;
            private ImageView iv_history_img, iv_new;
            private TextView tv_event_img;
            private RecyclerView rv_callning_image;
            private TextView droneName;

            public ViewHolder(View itemView) {
                super(itemView);
                ll_type = (LinearLayout) itemView.findViewById(R.id.ll_type);
                droneState = (TextView) itemView.findViewById(R.id.droneState);
                droneName = (TextView) itemView.findViewById(R.id.droneName);
                droneId = (TextView) itemView.findViewById(R.id.droneId);
                droneModels = (TextView) itemView.findViewById(R.id.droneModels);
                dronePilot = (TextView) itemView.findViewById(R.id.dronePilot);
                iv_new = (ImageView) itemView.findViewById(R.id.iv_new);
                iv_history_img = (ImageView) itemView.findViewById(R.id.iv_history_img);
                tv_event_img = (TextView) itemView.findViewById(R.id.tv_event_img);
                rv_callning_image = (RecyclerView) itemView.findViewById(R.id.rv_callning_image);
                replylayout = (LinearLayout) itemView.findViewById(R.id.replylayout);

                // The click is forwarded with the holder's position to the listener set through
                // setOnItemClickListener, which must be set before any row can be tapped.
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
     * Callback used by MyAdapter to report which row was tapped.
     */
    interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }
}
