/*
 * Shows a paged list of collection records for a date range, fetched with
 * NetworkUtils.getCollectList. Rows support pull-to-refresh, scroll-to-bottom load-more, and a
 * dialog for picking the start or end date. initFindView reads server, picture-host and user
 * settings, builds the list and sends the first request. Each reply comes back as a Message to the
 * static mHandler, and its what code picks the branch in MyHandler: 30 replaces the list, 31
 * appends a page, and -1 reports an error and undoes a pending load-more. The fields page, loading
 * and loadingMore carry the paging state between the scroll listener, the request methods and
 * MyHandler.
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
import com.squareup.picasso.Picasso;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.CollectionanimalsAndplants.CollectionDetailsActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.dialog.SelectDateDialog;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Acts as its own listener in three roles: onClick for the two date rows, onRefresh for the swipe
 * layout, and onSelectDate for the date chosen in SelectDateDialog.
 */
public class CollectionAnimalsAndPlantsFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SelectDateDialog.OnSelectDateListener {
    private ImageView selectbt;
    private TextView clearFilterView;
    private EmptyRecyclerView historyRecycerView;
    private LinearLayout mTimeRL;
    // 时间
    private RelativeLayout mStartTimeRL;
    private RelativeLayout mEndTimeRL;
    private SwipeRefreshLayout mParentSRL;

    /**
     * Each day label holds a two-digit day such as "05". Each time label holds year and month as
     * "yyyy.MM".
     */
    private TextView mStartDayTV;
    private TextView mStartTimeTV;
    private TextView mEndDayTV;
    private TextView mEndTimeTV;

    /**
     * Set by onSelectDate as year-month-day without zero padding, for example "…-3-5".
     */
    private String mTime;

    private final int SET_IMAGE = 0;

    private String User = "";
    /**
     * These FTP settings come from DefineDBTools.getFTPUrl by key when the view is built.
     */
    private String psw;
    private String remotePath;
    private String port;
    private String name;
    private String host;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioGroup radioGroup;
    private ProgressDialog mDialog;
    private Calendar calendar = Calendar.getInstance();
    /**
     * The range starts on the first day of the current month and ends today. Months are kept
     * 1-based, so Calendar.MONTH 2 becomes 3. On the 15th of March the request sends year-3-1 to
     * year-3-15, with no zero padding.
     */
    int mStartYear = calendar.get(Calendar.YEAR);
    int mStartMonth = calendar.get(Calendar.MONTH) + 1;
    int mStartDay = 1;

    int mEndYear = calendar.get(Calendar.YEAR);
    int mEndMonth = calendar.get(Calendar.MONTH) + 1;
    int mEndDay = calendar.get(Calendar.DAY_OF_MONTH);


    /**
     * 1 means the start date is being edited and 2 means the end date. onClick sets it before the
     * dialog opens, and onSelectDate reads it to decide which fields to update.
     */
    int choice = 0;
    /**
     * Set from the first eventPicHost config entry plus a trailing "/", or from a string resource
     * when no such entry exists.
     */
    private String imgCommitHost;
    private String code = "";
    /**
     * The list shown by MyAdapter. Message 30 replaces this reference, so the adapter is pointed
     * at the new list through setListData.
     */
    private List historyList = new ArrayList();
    /**
     * Set to 1 by message 40 and back to 0 by message 30 or -1.
     */
    private int isRefresh = 0;
    private String url = "";
    /**
     * Holds the text of the checked radio button, read just before a date change or a load-more.
     */
    private String type = "";
    /**
     * 1-based page number sent with every request. Each page holds pageSize (10) rows.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * While true, the scroll listener sends no load-more request. It is true during a load-more,
     * and it stays true after a page shorter than pageSize arrives, meaning no more rows remain.
     */
    private boolean loading = false;
    /**
     * True only between a load-more request and its reply, so that a -1 reply knows to undo
     * page++.
     */
    private boolean loadingMore = false;
    private OkHttpClient mOkHttpClient;
    private LinearLayoutManager manager;
    /**
     * The first visible adapter position. It is refreshed on every scroll and decides whether
     * swipe-to-refresh is enabled.
     */
    private int pastVisiblesItems;
    private MyAdapter mMyAdapter;

    /**
     * user_id and mToken come from the "user_info" preferences and are "" when missing. Every list
     * request sends them.
     */
    private String user_id;
    private String mToken;
    private LinearLayout ll_no_data;
    /**
     * Static, so any request can post to it. It is created in initFindView and set to null in
     * onDestroy.
     */
    public static Handler mHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All setup, including the first request, happens in initFindView, so loading starts as
        // soon as the view is created.
        View view = inflater.inflate(R.layout.show_history, container, false);
        initFindView(view);
        return view;
    }

    /**
     * 初始化控件
     */
    private void initFindView(View view) {
        host = DefineDBTools.getFTPUrl(getActivity(), "ip");
        port = DefineDBTools.getFTPUrl(getActivity(), "port");
        name = DefineDBTools.getFTPUrl(getActivity(), "clientName");
        psw = DefineDBTools.getFTPUrl(getActivity(), "clientPwd");

        remotePath = DefineDBTools.getFTPUrl(getActivity(), "radius");

        url = DefineDBTools.getUrl(getContext(), "host");
        // The picture host falls back to a string resource when no eventPicHost config exists.
        List<Configs> configs = DefineDBTools.getConfigsByDetailEnName(getActivity(), "eventPicHost");
        if (configs != null && configs.size() > 0) {
            imgCommitHost = configs.get(0).getVal() + "/";
        } else {
            imgCommitHost = getResources().getString(R.string.web_image_server_url);
        }
        // The handler is created before the first request below, so getCollectList never receives
        // a null mHandler from this fragment.
        mHandler = new MyHandler();

        // One progress dialog is reused. Date changes show it, and MyHandler dismisses it on
        // messages 1, 30 and -1.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        mOkHttpClient = new OkHttpClient();
        SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = mSharedPreferences.getString("user_id", "");
        mToken = mSharedPreferences.getString("token", "");

        selectbt = (ImageView) view.findViewById(R.id.selectbt);
        selectbt.setVisibility(View.VISIBLE);
        selectbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 暂无操作
            }
        });

        radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        clearFilterView = (TextView) view.findViewById(R.id.cz);
        // Hides the clear button, shows selectbt again, and resets code and page to 1 without
        // sending a request.
        clearFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilterView.setVisibility(View.GONE);
                selectbt.setVisibility(View.VISIBLE);
                code = "";
                page = 1;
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

        // 设置空数据时显示的view
        historyRecycerView.setEmptyView(ll_no_data);
        // Kept as a field because the scroll listener asks it for visible and total item counts.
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
                pastVisiblesItems = manager.findFirstVisibleItemPosition();
                // 只有列表在顶部时才允许下拉刷新
                if (pastVisiblesItems == 0) {
                    mParentSRL.setEnabled(true);
                } else {
                    mParentSRL.setEnabled(false);
                }
                // Load-more only fires on a downward scroll when the last visible row reaches the
                // end. For example, 6 visible rows from position 4 give 4 + 6 >= 10 items. The
                // loading flag stops repeat calls until MyHandler clears it after a full page or
                // a failed load-more, or an offline loadMoreDate clears it.
                if (dy > 0) {
                    //判断是否触底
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
        // Builds the header labels from today's "yyyy-MM-dd" text, matching the default range. For
        // "…-03-15", the start label is "01" with "….03" and the end label is "15" with "….03".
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

        // The adapter gets the same historyList reference, so rows added later by message 31 show
        // after notifyDataSetChanged.
        mMyAdapter = new MyAdapter(historyList, getActivity());
        historyRecycerView.setAdapter(mMyAdapter);
        mMyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View v, int position) {
                // position is the adapter position forwarded by ViewHolder. The map's toString
                // text goes into the "date" extra.
                Map historyMap = (Map) historyList.get(position);
                getActivity().startActivity(new Intent(getActivity(), CollectionDetailsActivity.class).putExtra("date", historyMap.toString()));
            }
        });
        //获取数据
        NetworkUtils.getCollectList(getResources().getString(R.string.control_pictures), page, pageSize, user_id, url, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, mHandler, mToken);
    }

    /**
     * 上拉加载更多
     */
    public void loadMoreDate() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                "user_info", Context.MODE_PRIVATE);
        String login_status = sharedPreferences.getString("login_status", "");
        // An offline login sends no request and resets loading, so a later scroll can try again.
        if (login_status.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            loading = false;
        } else {
            // The checked radio button is looked up through the activity's views. Its text becomes
            // type.
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            // page moves forward before the request, and loadingMore records that a -1 reply must
            // move it back.
            page++;
            loadingMore = true;
            NetworkUtils.getCollectList(getResources().getString(R.string.control_pictures), page, pageSize, user_id, url, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, mHandler, mToken);
        }

    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Turns the spinner on explicitly, because message 41 calls this method with no swipe in
        // progress.
        mParentSRL.setRefreshing(true);
        // Resetting to page 1 fetches the whole range again. loading is cleared only when the
        // reply is a full page.
        page = 1;
        NetworkUtils.getCollectList(getResources().getString(R.string.control_pictures), page, pageSize, user_id, url, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, mHandler, mToken);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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

    /**
     * Uses the same formatting as onSelectDate. It updates the start or end fields chosen by
     * choice, shows the progress dialog and resets page to 1.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String days = null;
            if ((monthOfYear + 1) < 10) {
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
        }
    };

    /**
     * 显示日期选择对话框
     */
    private void showSelectDateDialog() {
        // The dialog always opens on today's date, whatever range is currently set.
        Calendar c = Calendar.getInstance();
        SelectDateDialog mSelectDateDialog = new SelectDateDialog(getActivity(), "", mToken, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 24, 1);
        mSelectDateDialog.show();
    }

    @Override
    public void onSelectDate(int year, int monthOfYear, int dayOfMonth, long time, int position) {
        mTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        String days = null;
        // The time label holds only year and month, with the month padded to two digits. For
        // example, monthOfYear 8 gives "….09".
        if ((monthOfYear + 1) < 10) {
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
        // monthOfYear is 0-based here, so one is added before storing. Picking index 11 stores
        // month 12.
        if (choice == 1) {
            mStartYear = year;
            mStartMonth = monthOfYear + 1;
            mStartDay = dayOfMonth;

            // The day is padded separately into the day label, so 5 shows as "05".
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

        // The progress dialog stays up until MyHandler handles the reply.
        mDialog.setMessage("正在获取历史数据");
        mDialog.show();
        RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
        type = rb2.getText().toString();
        // A new range always restarts from page 1, and the reply replaces the whole list.
        page = 1;

        NetworkUtils.getCollectList(getResources().getString(R.string.control_pictures), page, pageSize, user_id, url, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, mHandler, mToken);
    }

    /**
     * 按 readStatus 升序排序（冒泡排序）
     *
     * @param sortList
     * @return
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

    /**
     * Binds one row per list entry. Row clicks go to the listener the fragment sets, and image
     * clicks open a full-size preview.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Context mContext;
        private LayoutInflater inflater;
        private List mHistoryList;
        private OnItemClickListener mOnItemClickListener;
        private int isWrite;
        private int isRefresh = 0;

        public void setIsWrite(int isWrite) {
            this.isWrite = isWrite;
        }

        public void setIsRefresh(int isRefresh) {
            this.isRefresh = isRefresh;
        }

        /**
         * Caches the row's views once per inflated layout. A click on the row passes the holder's
         * position to mOnItemClickListener.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView type;
            private TextView state;
            private TextView species;
            private TextView address;
            private TextView lat_lon;
            private TextView time;
            private ImageView image;

            public ViewHolder(View itemView) {
                super(itemView);
                type = (TextView) itemView.findViewById(R.id.type);
                state = (TextView) itemView.findViewById(R.id.state);
                species = (TextView) itemView.findViewById(R.id.species);
                address = (TextView) itemView.findViewById(R.id.address);
                lat_lon = (TextView) itemView.findViewById(R.id.lat_lon);
                time = (TextView) itemView.findViewById(R.id.time);
                image = (ImageView) itemView.findViewById(R.id.image);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fragment sets mOnItemClickListener right after creating the adapter,
                        // before any row can be clicked.
                        mOnItemClickListener.setOnItemClickListener(v, getPosition());
                    }
                });
            }
        }

        public MyAdapter(List HistoryList, Context context) {
            this.mHistoryList = HistoryList;
            this.mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = inflater.inflate(R.layout.alarmlnformation_history_item_new, parent, false);

            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        /*绑定数据*/
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // Each entry is a map whose "species" value, turned to text, is parsed as JSON. From
            // it the row reads createDate and path.
            final Map historyMaps = (Map) historyList.get(position);
            Log.e("getCollectList1", historyMaps.toString());
            JSONObject historyMap = JSON.parseObject(historyMaps.get("species") + "");
            holder.time.setText("上报时间: " + historyMap.get("createDate"));
            String path = historyMap.getString("path");
            // An image is requested only when path is non-empty. The placeholder shows while it
            // loads. Rows without a path clear the recycled image.
            if (path != null && !path.equals("")) {
                Picasso.with(mContext)
                        .load(getResources().getString(R.string.web_head_image_server_url) + historyMap.get("path"))
                        .fit()
                        .placeholder(R.drawable.photos_logo)
                        .into(holder.image);
            } else {
                Picasso.with(mContext).cancelRequest(holder.image);
                holder.image.setImageDrawable(null);
            }
            // Opens PreviewActivity with the full image URL and isDelete 0, under request code
            // 103.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PreviewActivity.class);
                    intent.putExtra("url", getResources().getString(R.string.web_head_image_server_url) + historyMap.get("path"));
                    intent.putExtra("isDelete", 0);
                    startActivityForResult(intent, 103);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count comes from the adapter's own list reference, which setListData keeps
            // equal to historyList.
            return mHistoryList.size();
        }

        /**
         * Only swaps the reference. The caller must call notifyDataSetChanged for the view to
         * update.
         */
        public void setListData(List mHistoryList) {
            this.mHistoryList = mHistoryList;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }
    }

    /**
     * RecyclerView 条目点击事件接口
     */
    interface OnItemClickListener {
        /**
         * Receives the clicked row view and its adapter position.
         */
        void setOnItemClickListener(View v, int position);
    }

    /*提供自定义的Handler*/
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the fragment is gone (the request still holds this
            // handler) is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case -1:
                    // A failed load-more moves page back. If page 3 fails, page returns to 2, and
                    // the next scroll asks for 3 again. Clearing loading lets that scroll through.
                    if (loadingMore && page > 1) {
                        loadingMore = false;
                        page -= 1;
                        loading = false;
                    }
                    mParentSRL.setRefreshing(false);
                    mDialog.dismiss();
                    // The toast shows an offline message when there is no network, the server text
                    // when msg.obj carries one, and a generic retry message otherwise.
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        Toast.makeText(getActivity(), "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                    } else {
                        if (msg.obj != null) {
                            Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "链接访问异常，请重试!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    isRefresh = 0;
                    break;
                // Only closes the progress dialog. The list is left as it is.
                case 1:
                    mDialog.dismiss();
                    break;
                case 30:

                    Log.e("getCollectList", "2");
                    // The old list object is emptied before the reference is swapped to msg.obj,
                    // which must be a List.
                    if (historyList.size() > 0) {
                        historyList.clear();
                    }

                    historyList = (List) msg.obj;
                    // A short page ends paging. With 7 rows, loading stays true and scrolling
                    // fetches nothing more. With 10 rows, load-more is allowed.
                    if (historyList.size() < pageSize) {
                        loading = true;
                    } else {
                        loading = false;
                    }
                    // Falls back to creating and attaching a new adapter when none exists.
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
                    // msg.obj must be a JSONArray. Its rows are appended to the current list.
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    loadingMore = false;
                    historyList.addAll(jsonArray);
                    // Only a full page of 10 lets the next scroll load again. A shorter page
                    // leaves loading true and shows the no-more-data toast.
                    if (jsonArray.size() == pageSize) {
                        loading = false;
                        Toast.makeText(getActivity(), "数据已加载更多", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "已没有更多的数据", Toast.LENGTH_SHORT).show();
                    }
                    mMyAdapter.setListData(historyList);
                    mMyAdapter.notifyDataSetChanged();
                    break;
                // Only sets the flag. Nothing reloads here.
                case 40:
                    isRefresh = 1;
                    break;
                // Runs the same full reload as a swipe, starting from page 1.
                case 41:
                    onRefresh();
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static reference to this fragment's handler. Requests still in flight keep
        // their own reference, and handleMessage then returns early because getActivity is null.
        mHandler = null;
    }


}
