/*
 * Shows a paged, pull-to-refresh list of maintenance records for the logged-in user, filtered by a
 * start/end date range, a sort-order spinner and a type spinner. initFindView wires the views and
 * sends the first request; onRefresh, loadMoreDate and the date-dialog callback build the same
 * filter arguments and call NetworkUtils.getpmclist, handing it the static mHandler. Replies
 * arrive as messages on MyHandler, which replaces or extends historyList, rolls back page after a
 * failed load-more, patches single rows and attaches downloaded images. The fields page, loading
 * and loadingMore are shared by the scroll listener, the request methods and the handler, and they
 * stop scroll events from starting a second load-more while one is pending. List requests are
 * skipped when the stored login status is the offline value.
 */
package com.britelin.spt.mobile.fragment;

import android.app.Activity;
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
import com.britelin.spt.mobile.activity.MaterialControlMaintenanceDetailSaveActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.dialog.SelectDateDialog;
import com.britelin.spt.mobile.service.SocketService;
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MaterialControlMaintenanceFragment extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,SelectDateDialog.OnSelectDateListener{
    private RadioGroup radioGroup;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    /**
     * Public and static, so it can be reached without an instance; initFindView assigns a new
     * MyHandler and onDestroyView sets it to null, so each newly created view replaces it.
     */
    public static Handler mHandler;
    private EmptyRecyclerView historyRecycerView;
    private ProgressDialog mDialog;
    private MyAdapter mMyAdapter;
    /**
     * Message code for downloaded images; it is matched by the handler's first case.
     */
    private final  int SET_IMAGE=0;
    /**
     * Rows of the list, each a map (cast to a fastjson JSONObject in the read-status and sort
     * paths). The handler swaps this reference on a first-page reply and passes the new list to
     * the adapter with setListData.
     */
    private List historyList = new ArrayList();
    private LinearLayout mTimeRL;
    private String user_id;
    private  Calendar ca = Calendar.getInstance();
    /**
     * The query range defaults to the first of the current month through today; Calendar months
     * are zero-based, hence the +1, so the stored months run from 1 to 12.
     */
    int mStartYear = ca.get(Calendar.YEAR);
    int mStartMonth = ca.get(Calendar.MONTH) + 1;
    int mStartDay = 1;
    int mEndYear = ca.get(Calendar.YEAR);
    int mEndMonth = ca.get(Calendar.MONTH) + 1;
    int mEndDay = ca.get(Calendar.DAY_OF_MONTH);
    private RelativeLayout mStartTimeRL;
    private RelativeLayout mEndTimeRL;
    private TextView mStartDayTV;
    private TextView mStartTimeTV;
    private TextView mEndDayTV;
    private TextView mEndTimeTV;
    /**
     * Which end of the range the next picked date sets: 1 for start and 2 for end, set by onClick
     * before the dialog opens.
     */
    int choice = 0;
    private LinearLayout ll_no_data;
    private SwipeRefreshLayout mParentSRL;
    private String url = "";
    private String type="";
    private LinearLayoutManager manager;
    /**
     * Page last requested, starting at 1; loadMoreDate increments it, onRefresh resets it and a
     * failed load-more steps it back.
     */
    private int page=1;
    private int pageSize=10;
    /**
     * True while a load-more is pending, or after a page came back short, which stops the scroll
     * listener from requesting more.
     */
    private boolean loading=false;
    /**
     * Marks the pending request as a load-more, so an error (message -1) knows to undo the page
     * increment.
     */
    private boolean loadingMore=false;
    private int pastVisiblesItems;
    private String mToken;
    private MySpinner show_new_myspinner1;
    private MySpinner show_new_myspinner2;
    private String User = "";
    /**
     * Updates the same start/end fields and labels as onSelectDate, shows the progress dialog and
     * resets page to 1, but starts no request itself.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String days;
            // The label is the year, a dot and the month padded to two digits; the day is shown in
            // its own view, so both inner branches give the same text. For example, monthOfYear 2
            // gives month part 03 and monthOfYear 10 gives 11.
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
            // Stores the 1-based month and the raw day for later requests and shows the day
            // zero-padded, so day 7 appears as 07.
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
            // The progress dialog is dismissed by the handler on message -1, 30 or 1.
            mDialog.setMessage("正在获取报警列表数据");
            mDialog.show();
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page = 1;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.show_history_new,container,false);
        // initFindView also sends the first list request, so loading starts as soon as the view is
        // inflated.
        initFindView(view);
        return view;
    }
    private void initFindView(View view){
        // Server base address read from the local database under the key host; every request in
        // this class passes it on.
        url = DefineDBTools.getUrl(getContext(), "host");
        // A fresh handler is created on each view creation and published through the static field.
        mHandler=new MyHandler();
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        // The user id and token come from the user_info preferences, default to empty strings when
        // absent, and are sent with every list request.
        SharedPreferences preferences =getActivity().getSharedPreferences("user_info",
                Activity.MODE_PRIVATE);
        user_id = preferences.getString("user_id","");
        mToken = preferences.getString("token", "");
        radioGroup= view.findViewById(R.id.radiogroup);
        radioButton1=  view.findViewById(R.id.radioButton_true);
        radioButton2= view.findViewById(R.id.radioButton_false);
        historyRecycerView= view.findViewById(R.id.historyListView);
        ll_no_data= view.findViewById(R.id.ll_no_data);
        mTimeRL = view.findViewById(R.id.rl_time);
        mStartTimeRL = view.findViewById(R.id.rl_start_time);
        mEndTimeRL =  view.findViewById(R.id.rl_end_time);
        mStartDayTV = view.findViewById(R.id.tv_start_day);
        mStartTimeTV = view.findViewById(R.id.tv_start_time);
        mEndDayTV = view.findViewById(R.id.tv_end_day);
        mEndTimeTV = view.findViewById(R.id.tv_end_time);
        mParentSRL= view.findViewById(R.id.srl_parent);
        mParentSRL.setColorSchemeResources(R.color.shallow_green2,R.color.shallow_green3);
        mParentSRL.setOnRefreshListener(this);
        mStartTimeRL.setOnClickListener(this);
        mEndTimeRL.setOnClickListener(this);
        // The list shows the no-data layout while it has no rows.
        historyRecycerView.setEmptyView(ll_no_data);
        manager = new LinearLayoutManager(getActivity());
        historyRecycerView.setLayoutManager(manager);
        historyRecycerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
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
                    // 滚动到顶部时允许下拉刷新
                    mParentSRL.setEnabled(true);
                } else {
                    // 否则禁用下拉刷新
                    mParentSRL.setEnabled(false);
                }
                // Only downward scrolls (dy > 0) can trigger a load-more; upward scrolls only
                // update the pull-to-refresh switch.
                if (dy > 0) {
                    // 上拉到底部时加载更多
                    int visibleItemCount = manager.getChildCount();
                    int totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    // loading is set before the request and cleared only by the handler (messages
                    // 30 and 31, or -1 after a failed load-more) or by an offline loadMoreDate,
                    // so repeated scroll events cannot start overlapping page
                    // requests. For example, with 10 items, 6 visible and the first visible at 4,
                    // 6 + 4 >= 10 triggers a load.
                    if (!loading && (visibleItemCount + pastVisiblesItems >= totalItemCount )) {
                        loading = true;
                        loadMoreDate();
                    }
                }
            }
        });

        // Today's date as yyyy-MM-dd, split into parts for the initial labels and the first
        // request's range; the parts keep their leading zeros, so a month of 3 appears as 03.
        SimpleDateFormat    formatter    =   new    SimpleDateFormat    ("yyyy-MM-dd");
        Date curDate    =   new     Date(System.currentTimeMillis());
        String    str    =    formatter.format(curDate);
        String year=str.split("-")[0];
        String month=str.split("-")[1];
        String day =str.split("-")[2];
        // The labels match the default field values: start day 01 and end day today, both in the
        // current year and month.
        mStartDayTV.setText("01");
        mStartTimeTV.setText(year+"."+month);
        mEndDayTV.setText(day);
        mEndTimeTV.setText(year+"."+month);
        // The adapter starts out sharing the historyList object; message 30 clears that list
        // before swapping in the new one.
        mMyAdapter= new MyAdapter(historyList,getActivity());
        historyRecycerView.setAdapter(mMyAdapter);
        // Opens the detail screen with the tapped row's string form as the json extra; any
        // exception, such as a position no longer in the list, is caught and ignored.
        mMyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View v, int position) {
                try {
                    Intent intent=new Intent(getActivity(),MaterialControlMaintenanceDetailSaveActivity.class);
                    intent.putExtra("json",historyList.get(position)+"");
                    startActivity(intent);
                }catch (Exception e){

                }
            }
        });
        // Order spinner: the second entry (ascending view) maps to asc and every other value maps
        // to desc; picking any entry reloads from page 1 through onRefresh.
        show_new_myspinner1 = (MySpinner)view. findViewById(R.id.show_new_myspinner1);
        List<String> list1 = new ArrayList<>();
        list1.add("倒序查看");
        list1.add("正序查看");
        show_new_myspinner1.setData(list1);
        show_new_myspinner1.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                onRefresh();
            }
        });
        // Type spinner: all types sends an empty type, hardware devices sends 1 and system modules
        // sends 2; a value matching none of these also sends an empty type.
        show_new_myspinner2 = (MySpinner)view. findViewById(R.id.show_new_myspinner2);
        List<String> list2 = new ArrayList<>();
        list2.add("全部类型");
        list2.add("硬件设备");
        list2.add("系统模块");
        show_new_myspinner2.setData(list2);
        show_new_myspinner2.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                onRefresh();
            }
        });
        SharedPreferences preferences2=getActivity().getSharedPreferences("user_info",
                Activity.MODE_PRIVATE);
        // When the stored login status is the offline value, no first request is made and the list
        // stays empty without a message.
        String s1=preferences2.getString("login_status","");//*离线登录判断
        if(s1.equals("离线")){

        }else {//*在线时进行下面的操作
            // The first request uses mode argument 1 and a zero-padded range such as year-03-01 to
            // year-03-15 built from today's string. The refresh and load-more calls pass 2 and
            // build dates from the int fields without padding, such as year-3-1.
            String myspinner2 = show_new_myspinner2.getvalue();
            String types = "";
            String myspinner1 = show_new_myspinner1.getvalue();
            if (myspinner2.equals("全部类型")) {
                types = "";
            } else if (myspinner2.equals("硬件设备")) {
                types = "1";
            } else if (myspinner2.equals("系统模块")) {
                types = "2";
            }
            String orderDir = "";
            if (myspinner1.equals("正序查看")) {
                orderDir = "asc";
            } else {
                orderDir = "desc";
            }
            //调用getpmclist获取故障列表
            NetworkUtils.getpmclist(types, orderDir, getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id, year + "-" + month + "-01", str, url, mHandler, mToken);
        }
    }
    /**
     * Requests the next page with the current filters and the stored date range. The scroll
     * listener sets loading before calling; when offline, this method clears it again and shows a
     * toast, so later scrolls can retry. When online, page is incremented before the request and
     * loadingMore marks it, so message 31 appends the rows and message -1 can undo the increment.
     */
    public void loadMoreDate(){
        SharedPreferences preferences1=getActivity().getSharedPreferences("user_info",
                Activity.MODE_PRIVATE);
        String s1=preferences1.getString("login_status","");//*离线登录判断
        if(s1.equals("离线")){
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            loading=false;
        }else {//*在线时进行下面的操作
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            // For example, after the first page page is 1; reaching the end of the list makes it 2
            // and asks for page 2 with size 10.
            page++;
            loadingMore=true;
            String myspinner2 = show_new_myspinner2.getvalue();
            String types = "";
            String myspinner1 = show_new_myspinner1.getvalue();
            if (myspinner2.equals("全部类型")) {
                types = "";
            } else if (myspinner2.equals("硬件设备")) {
                types = "1";
            } else if (myspinner2.equals("系统模块")) {
                types = "2";
            }
            String orderDir = "";
            if (myspinner1.equals("正序查看")) {
                orderDir = "asc";
            } else {
                orderDir = "desc";
            }
            //调用getpmclist获取故障列表
            NetworkUtils.getpmclist(types, orderDir, getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        }
    }
    /**
     * Reloads page 1 with the current filters and the stored date range, showing the swipe spinner
     * until the handler stops it on message -1 or 30, or at once when offline. It is called by the
     * swipe gesture, both spinners, onSelectDate and handler messages 8 and 41. It leaves loading
     * alone; message 30 sets it from the size of the returned page.
     */
    public void onRefresh(){
        mParentSRL.setRefreshing(true);
        SharedPreferences preferences1=getActivity().getSharedPreferences("user_info",
                Activity.MODE_PRIVATE);
        String s1=preferences1.getString("login_status","");//*离线登录判断
        if(s1.equals("离线")){
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            mParentSRL.setRefreshing(false);
        }else {//*在线时进行下面的操作
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page = 1;
            String myspinner2 = show_new_myspinner2.getvalue();
            String types = "";
            String myspinner1 = show_new_myspinner1.getvalue();
            if (myspinner2.equals("全部类型")) {
                types = "";
            } else if (myspinner2.equals("硬件设备")) {
                types = "1";
            } else if (myspinner2.equals("系统模块")) {
                types = "2";
            }
            String orderDir = "";
            if (myspinner1.equals("正序查看")) {
                orderDir = "asc";
            } else {
                orderDir = "desc";
            }
            //调用getpmclist获取故障列表
            NetworkUtils.getpmclist(types, orderDir, getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two date rows register this listener; choice records which one was tapped so
        // onSelectDate knows which end of the range to change.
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
     * 日期Dialog
     */
    private void showSelectDateDialog() {
        // The dialog opens on today and reports the picked date back through onSelectDate on this
        // fragment.
        Calendar c = Calendar.getInstance();
        new SelectDateDialog(getActivity(), "", mToken, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 24, 1).show();

    }

    /**
     * Last picked date as year-month-day with an unpadded 1-based month, so monthOfYear 2 and day
     * 5 give year-3-5.
     */
    private String mTime;
    /**
     * Called by SelectDateDialog: stores the picked date as the start or end of the range
     * according to choice, updates its labels, shows the progress dialog and reloads from page 1.
     * If choice is still 0, no field changes but the reload still runs.
     */
    @Override
    public void onSelectDate(int year, int monthOfYear, int dayOfMonth, long currenttime, int position) {
        mTime = (year) + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        // 格式化所选年月
        String days;
        // Same formatting as the date-set listener above: year, a dot and a zero-padded month.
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
        mDialog.setMessage("正在获取列表数据");
        mDialog.show();

        RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
        type = rb2.getText().toString();
        onRefresh();
    }

    // 视图销毁时释放Handler引用
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A MyHandler that receives a reply after this point drops it, because getView() returns
        // null once the view is destroyed.
        mHandler =null;
    }

    /**
     * Created in onCreateView, so it runs on that thread's looper, the main thread. It updates
     * historyList, the paging flags and the dialogs according to the message code.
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
            switch (msg.what) {
                // msg.obj is a list of maps, each carrying an ImageView, a bundle with the bitmap,
                // and the layout to show it in. Each view gets an 80x80 scaled copy and is
                // inserted first in its layout, while its tag keeps a bundle with the unscaled
                // bitmap, which a tap hands to the image detail screen.
                case SET_IMAGE://图片下载完
                    List imageList = (List) msg.obj;
                    for (int i = 0; i < imageList.size(); i++) {
                        Map imageMap = (Map) imageList.get(i);
                        ImageView eventImageView = (ImageView) imageMap.get("eventImageView");
                        Bundle bundler = (Bundle) imageMap.get("bundle");
                        Bitmap bitmap = bundler.getParcelable("bitmap");
                        bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
                        //imageView设置图片（bitmap）
                        eventImageView.setImageBitmap(bitmap);
                        String url2 = (String) imageMap.get("listImage");
                        LinearLayout imagesLinearLayout = (LinearLayout) imageMap.get("imagesLinearLayout");
                        imagesLinearLayout.addView(eventImageView, 0);
                        Bundle b = new Bundle();
                        b.putParcelable("bitmap", bundler.getParcelable("bitmap"));
                        eventImageView.setTag(b);
                        //点击图片查看大图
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
                // Request failure. Only a failed load-more rolls back: for example, page 3 goes
                // back to 2 and loading clears, so the next scroll asks for page 3 again. The
                // toast prefers a no-network notice, then the text in msg.obj, then a generic
                // retry notice.
                case -1:
                    if (loadingMore && page > 1) {
                        loadingMore = false;
                        page -= 1;
                        loading = false;
                    }
                    mParentSRL.setRefreshing(false);
                    mDialog.dismiss();
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        Toast.makeText(getActivity(), "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                    } else if (msg.obj != null)
                        Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    else Toast.makeText(getActivity(), "链接访问异常，请重试!", Toast.LENGTH_SHORT).show();
                    break;
                //接受工单列表json
                case 30:
                    mParentSRL.setRefreshing(false);
                    mDialog.dismiss();
                    if (historyList.size() > 0) {
                        historyList.clear();
                    }
                    if (msg.obj == null) {
                       mMyAdapter.notifyDataSetChanged();
                       break;
                    }
                    historyList=(List) msg.obj;
                    if(historyList.size()<pageSize){
                        loading=true;
                    }else {
                        loading=false;
                    }
                    if (mMyAdapter != null) {
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    } else {
                        mMyAdapter = new MyAdapter(historyList, getActivity());
                        historyRecycerView.setAdapter(mMyAdapter);
                    }
                    break;
                // Load-more result, appended to the current rows. Exactly pageSize rows clear
                // loading so scrolling can fetch again; fewer or none leave loading set by the
                // scroll listener, which ends paging until a refresh. For example, page 3
                // returning 4 rows shows the no-more-data toast.
                case 31:
                    com.alibaba.fastjson.JSONArray jsonArray1 = (com.alibaba.fastjson.JSONArray) msg.obj;
                    loadingMore=false;
                    //工单列表json
                    if(jsonArray1!=null&&jsonArray1.size()>0){
                        historyList.addAll(jsonArray1);
                    }
                    if(jsonArray1!=null&&jsonArray1.size()==pageSize){
                        loading=false;
                        Toast.makeText(getActivity(),"数据已加载更多",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getActivity(),"已没有更多的数据",Toast.LENGTH_SHORT).show();
                    }
                    mMyAdapter.setListData(historyList);
                    mMyAdapter.notifyDataSetChanged();
                    break;
                // msg.obj holds a row position as text. That row's readStatus is set to 1 and the
                // list is re-sorted by readStatus, which moves it after rows with a lower value. A
                // row that is not a fastjson JSONObject makes the cast throw, and the update is
                // skipped.
                case 25:
                        try {
                            int posi = Integer.valueOf(msg.obj.toString()).intValue();
                            com.alibaba.fastjson.JSONObject newjson = (com.alibaba.fastjson.JSONObject) historyList.get(posi);
                            newjson.remove("readStatus");
                            newjson.put("readStatus",1);
                            historyList.remove(posi);
                            historyList.add(posi,newjson);
                            historyList = sortList(historyList);
                            mMyAdapter.setListData(historyList);
                            mMyAdapter.notifyDataSetChanged();
                        } catch (java.lang.ClassCastException e) {

                        }
                    break;
                // Messages 8 and 41 both just reload page 1.
                case 8:
                    onRefresh();
                    break;
                // Result of a status update for one row: msg.obj is a JSONObject with flowStatus
                // and optionally position, eventId, result, plan, operatorName and isSocket.
                // Nothing changes when the list is empty.
                case 1:
                    mDialog.dismiss();
                    //pmc反馈结果
                    if(historyList!=null&&historyList.size()>0) {
                        com.alibaba.fastjson.JSONObject jsonObject2 = (com.alibaba.fastjson.JSONObject) msg.obj;
                        String newjstring = jsonObject2.getString("flowStatus");

                        int newposition = -1;//view的position
                        if(jsonObject2.getInteger("position")==null){
                            String eventid=jsonObject2.getString("eventId");
                            // If no position is supplied, the row is found by eventId. The last
                            // matching row wins, and if nothing matches, no row is updated.
                            for(int i = 0;i < historyList.size() ;i++) {
                                Map newHistoryMap = (Map) historyList.get(i);
                                String neweventid = (String) newHistoryMap.get("eventId");
                                if(eventid.equals(neweventid)){
                                    newposition = i ;
                                }
                            }
                        }else{
                            // With a position given, the row is taken by index, and a JSON object
                            // with code 120 is written to the socket session; a failed write is
                            // ignored.
                            newposition = jsonObject2.getInteger("position");
                            com.alibaba.fastjson.JSONObject senObject = new com.alibaba.fastjson.JSONObject();
                            senObject.put("code", 120);
                            try {
                                SocketService.session.write(senObject.toJSONString());
                            }catch (Exception e){

                            }
                        }
                        // An eventId with no matching row leaves newposition at -1 and ends the
                        // case without changes.
                        if(newposition < 0){
                            break;
                        }
                        //根据eventId的position替换指定的map项
                        Map newHistoryMap = (Map) historyList.get(newposition);
                        // result is replaced only when present, and plan and operatorName are
                        // replaced together only when plan is present; flowStatus is replaced
                        // every time, even with null.
                        if(jsonObject2.getString("result")!=null) {
                            String eventresult = jsonObject2.getString("result");
                            newHistoryMap.remove("result");
                            newHistoryMap.put("result", eventresult);
                        }

                        if (jsonObject2.getString("plan") != null) {
                            newHistoryMap.remove("plan");
                            newHistoryMap.put("plan", jsonObject2.getString("plan"));
                            newHistoryMap.remove("operatorName");
                            newHistoryMap.put("operatorName", jsonObject2.getString("operatorName"));
                        }
                        newHistoryMap.remove("flowStatus");
                        newHistoryMap.put("flowStatus", newjstring);//*newjstring为接口回调的flowstatus
                        // The same map is taken out and put back at its index, so the row keeps
                        // its place before the adapter redraws.
                        historyList.remove(newposition);
                        historyList.add(newposition, newHistoryMap);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                        //*文字上传完毕后上传结果图片
                        if(jsonObject2.get("isSocket")==null) {
                            if (newHistoryMap.get("resultImgName") != null) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    mDialog.setMessage("文字上传完毕，正在上传图片,请勿关闭");
                                    mDialog.show();
                                }
                                NetworkUtils.updateEvenResultPic(newposition, newHistoryMap.get("resultImgName").toString(), newHistoryMap.get("resultPic").toString(), newHistoryMap.get("eventId").toString(), url, mHandler, mToken);
                            }
                        }
                    }
                    break;
                case 41:
                    onRefresh();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Callback for row taps; its single method receives the tapped view and the row position.
     */
    interface OnItemClickListener{
        public void setOnItemClickListener(View v,int position);
    }
    /**
     * Adapter over the record rows. Its item count comes from mHistoryList, which setListData
     * replaces after each reply, while binding reads rows from the fragment's historyList field.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private OnItemClickListener mOnItemClickListener;
        private LayoutInflater inflater;
        private Context mContext;
        private List mHistoryList;
        public MyAdapter(List historyList, Context context) {
            this.mHistoryList = historyList;
            this.mContext = context;
            inflater = LayoutInflater.from(context);
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =  inflater.inflate(R.layout.item_materialcontrol_history, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ViewHolder mHolder = holder;
            // The row's warn value is reparsed from its string form into JSON, and its
            // equipmentModular value likewise, so both must hold JSON text or objects; name,
            // hardware, reason and createDate fill the four text views.
            Map map=(Map)historyList.get(position);
            com.alibaba.fastjson.JSONObject json2 = JSONObject.parseObject(""+map.get("warn"));//json2是该元素中的warn内容
            com.alibaba.fastjson.JSONObject json3 = JSONObject.parseObject(""+json2.get("equipmentModular"));
            mHolder.sendUserName.setText(""+json3.get("name"));
            mHolder.warnType.setText(json3.getString("hardware"));
            mHolder.guzhangType.setText(json2.getString("reason"));
            mHolder.warningDes.setText(json2.getString("createDate"));

            //*状态
            if(map.get("devopsStatus")!=null){
                if(Integer.valueOf(""+map.get("devopsStatus")).intValue()==4){
                    mHolder.zhuangtai.setBackground(getResources().getDrawable(R.drawable.ganraojxz));
                }else{
                    mHolder.zhuangtai.setBackground(getResources().getDrawable(R.drawable.ganraodcl));
                }
            }
        }
        @Override
        public int getItemCount() {
            return mHistoryList.size();
        }
        /**
         * Only swaps the reference; callers call notifyDataSetChanged afterwards.
         */
        public void setListData(List mHistoryList) {
            this.mHistoryList = mHistoryList;
        }
        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener=mOnItemClickListener;
        }
        /**
         * Holds references to all of the row's views, though onBindViewHolder fills only zhuangtai
         * and four text views.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView warnType;
            private TextView sendUserName;
            private TextView warningDes;
            private TextView sendDate;
            private TextView phone;
            private TextView operaterUserName;
            private ImageView iv_new;
            private TextView reply;
            private LinearLayout replylayout;
            private TextView tv_type,guzhangType;
            private LinearLayout ll_type;
            private TextView tv_event_img;
            private RecyclerView rv_callning_image;
            private ImageView zhuangtai;
            public ViewHolder(View itemView) {
                super(itemView);
                zhuangtai= itemView.findViewById(R.id.zhuangtai);
                guzhangType= itemView.findViewById(R.id.guzhangType);
                ll_type=itemView.findViewById(R.id.ll_type);
                tv_type=itemView.findViewById(R.id.tv_type);
                warnType=itemView.findViewById(R.id.warnType);
                sendUserName=itemView.findViewById(R.id.sendUserName);
                warningDes=itemView.findViewById(R.id.warningDes);
                sendDate=itemView.findViewById(R.id.sendDate);
                phone=itemView.findViewById(R.id.phone);
                operaterUserName=itemView.findViewById(R.id.operaterUserName);
                iv_new=itemView.findViewById(R.id.iv_new);
                reply=itemView.findViewById(R.id.reply);
                tv_event_img= itemView.findViewById(R.id.tv_event_img);
                rv_callning_image= itemView.findViewById(R.id.rv_callning_image);
                replylayout= itemView.findViewById(R.id.replylayout);
                // Row taps go to the listener given to setOnItemClickListener, with the holder's
                // position at tap time.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.setOnItemClickListener(v,getPosition());
                    }
                });
            }
        }
    }
    /**
     * Bubble sort in place by readStatus, ascending; rows swap only when the first value is
     * strictly greater, so equal rows keep their order. Each element must be a fastjson JSONObject
     * with readStatus. For example, readStatus 1, 0, 0 becomes 0, 0, 1 after two swaps in the
     * first pass. Returns the same list object.
     */
    public static List sortList(List sortList) {
        for (int i = 0; i < sortList.size(); i++) {
            for (int j = 0; j < sortList.size() - 1 - i; j++) {
                com.alibaba.fastjson.JSONObject oneJsonObject = (com.alibaba.fastjson.JSONObject) sortList.get(j);
                com.alibaba.fastjson.JSONObject twoJsonObject = (com.alibaba.fastjson.JSONObject) sortList.get(j + 1);

                if (oneJsonObject.getInteger("readStatus") > twoJsonObject.getInteger("readStatus")) {
                    // Each swap removes and re-adds at j and then at j + 1; for [a, b] this goes
                    // [b], [b, b], [b], [b, a], so the two rows trade places and the size stays
                    // the same.
                    sortList.remove(j);
                    sortList.add(j, twoJsonObject);
                    sortList.remove(j + 1);
                    sortList.add(j + 1, oneJsonObject);
                }
            }
        }
        return sortList;
    }
}
