/*
 * Shows the signed-in user's event records as a paged, pull-to-refresh list, filtered by a date
 * range and by one of two type codes ("1" or "2"), and opens a row for handling when it is tapped.
 * Every fetch goes through NetworkUtils.getfindAlarmInfoByType with the current page, pageSize,
 * type code and date range. Each reply arrives on MyHandler, which fills, appends to or patches
 * historyList and then tells MyAdapter to redraw. The fields page, loading and loadingMore are
 * shared by the scroll listener, loadMoreDate and the handler, and together they decide when the
 * next page is requested. A date pick, a radio change, a pull, or a handler message 41 or 8
 * restarts the list at page 1.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.Fire.FireEventhandingActivity;
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.adapter.ImageAdapter;
import com.britelin.spt.mobile.db.DefineDBTools;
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
 * Keeps its list state in instance fields and reaches the network only through static NetworkUtils
 * calls, which report back by posting to mHandler. The class is also the click listener for the
 * two date rows, the refresh listener for mParentSRL and the listener for SelectDateDialog.
 */
public class FireHistoryFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SelectDateDialog.OnSelectDateListener {

    private EmptyRecyclerView historyRecycerView;
    /**
     * Public and static, so it holds only the handler of the most recently created view.
     * initFindView replaces it, onDestroyView sets it to null, and every NetworkUtils call here is
     * given this field as the reply target.
     */
    public static Handler mHandler;
    private String user_id;
    private MyAdapter mMyAdapter;
    private LinearLayout mTimeRL;
    private RelativeLayout mStartTimeRL;
    private RelativeLayout mEndTimeRL;

    private TextView mStartDayTV;
    private TextView mStartTimeTV;
    private TextView mEndDayTV;
    private TextView mEndTimeTV;
    private String mTime;

    private RadioGroup radioGroup;
    private RadioButton radioButton1, radioButton2;

    /**
     * Message code for image-loading results. MyHandler's switch uses it as a case label, so it
     * must differ from the other codes handled there (1, -1, 41, 8, 25, 30, 31) or the switch will
     * not compile.
     */
    private final int SET_IMAGE = 0;

    /**
     * The range starts as the first day of the current month and ends today. Months are kept
     * 1-based (Calendar.MONTH plus one) because they are joined unpadded into request strings such
     * as Y-3-1.
     */
    private Calendar ca = Calendar.getInstance();
    int mStartYear = ca.get(Calendar.YEAR);
    int mStartMonth = ca.get(Calendar.MONTH) + 1;
    int mStartDay = 1;
    int mEndYear = ca.get(Calendar.YEAR);
    int mEndMonth = ca.get(Calendar.MONTH) + 1;
    int mEndDay = ca.get(Calendar.DAY_OF_MONTH);
    /**
     * Which bound the next date pick sets: 1 for start, 2 for end. It stays 0 until a date row is
     * tapped, and a pick made while it is 0 changes neither bound but still reloads.
     */
    int choice = 0;

    /**
     * Raw list of row objects. Binding uses each row as a Map, while case 25 and sortList use it
     * as a JSONObject. Case 30 replaces the reference with the reply list, so code must read the
     * field each time rather than keep an old reference.
     */
    private List historyList = new ArrayList();
    private String url = "";
    private SwipeRefreshLayout mParentSRL;
    private String type = "";
    private String mToken;
    /**
     * 1-based page number sent with each request. Every reload resets it to 1, loadMoreDate raises
     * it, and case -1 lowers it again when a load-more fails.
     */
    private int page = 1;
    /**
     * Five rows per page. A reply of exactly this size is taken to mean more rows may follow;
     * anything shorter ends paging (see loading).
     */
    private int pageSize = 5;
    private int pastVisiblesItems;
    private LinearLayoutManager manager;
    /**
     * Paging gate: while true, scrolling starts no new page load. It is set when a load starts and
     * cleared when a page comes back holding exactly pageSize items (cases 30 and 31), or after a
     * failed or offline load-more (case -1, loadMoreDate). A short or empty page leaves it true,
     * so paging stops until a refresh or a new date range returns a full first page.
     */
    private boolean loading = false;
    /**
     * True from loadMoreDate until case 31 or case -1 handles the reply. Case -1 uses it to tell a
     * failed load-more, whose page increment it undoes, from a failed first-page load.
     */
    private boolean loadingMore = false;
    private LinearLayout ll_no_data;
    private String User = "";
    private ProgressDialog mDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_history, container, false);
        initFindView(view);
        return view;
    }

    /**
     * Wires the views, reads the host URL, and reads user_id and token from the user_info
     * preferences. Unless login_status is 离线, it also starts the first page load. It must run
     * before any listener fires, since they all use the fields it sets.
     */
    private void initFindView(View view) {
        //获取URL
        url = DefineDBTools.getUrl(getContext(), "host");

        mHandler = new MyHandler();
        // Progress dialog shared by date picks and picture uploads; a touch outside it does not
        // dismiss it.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");

        radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        radioButton1 = (RadioButton) view.findViewById(R.id.radioButton_true);
        radioButton2 = (RadioButton) view.findViewById(R.id.radioButton_false);
        // Only the change to checked triggers a reload; the unchecked callback also fires but is
        // ignored. This button sends type "2" and resets page to 1, and a first-page reply handled
        // by case 30 replaces the whole list.
        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "").equals("离线")) {
                        Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                    } else {
                        page = 1;
                        NetworkUtils.getfindAlarmInfoByType(getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id,
                                mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
                    }
                }

            }
        });
        // Same flow as the other button, but it sends type "1".
        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "").equals("离线")) {
                        Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                    } else {
                        page = 1;
                        NetworkUtils.getfindAlarmInfoByType(getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id,
                                mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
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

        historyRecycerView.setEmptyView(ll_no_data);
        manager = new LinearLayoutManager(getActivity());
        historyRecycerView.setLayoutManager(manager);
        historyRecycerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));       //设置分割线
        // Controls both the pull-to-refresh gate and infinite scrolling.
        historyRecycerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only while the first visible row is position 0, so a
                // downward drag in the middle of the list scrolls it instead of starting a
                // refresh.
                pastVisiblesItems = manager.findFirstVisibleItemPosition();
                if (pastVisiblesItems == 0) {
                    mParentSRL.setEnabled(true);
                } else {
                    mParentSRL.setEnabled(false);
                }
                // Only downward scrolling (dy > 0) can trigger a load-more. Example: 5 rows are
                // loaded, 4 children are attached and the first visible row is position 1. Since 4
                // + 1 >= 5, loading is set and page 2 is requested. Further scroll events are then
                // ignored until a reply clears loading.
                if (dy > 0) {
                    int visibleItemCount = manager.getChildCount();
                    int totalItemCount = manager.getItemCount();
                    int pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (!loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = true;
                        loadMoreDate();
                    }
                }
            }
        });

        // Today's date in yyyy-MM-dd form is split to fill the range labels and the first request.
        // On the 15th of month 03, the labels read 01 and 15 with Y.03, and the first request
        // sends the zero-padded range Y-03-01 to Y-03-15.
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
        // At first the adapter holds the same list object as historyList; later cases hand it new
        // references through setListData.
        mMyAdapter = new MyAdapter(historyList, getActivity());
        historyRecycerView.setAdapter(mMyAdapter);
        mMyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                try {
                    Intent intent = new Intent(getActivity(), FireEventhandingActivity.class);
                    // Passes the row's string form, and the list with the row's place in it (as the
                    // map does), to the handling screen. Any exception, such as a position no
                    // longer in the list, is swallowed.
                    intent.putExtra("json", "" + historyList.get(position));
                    intent.putExtra("mData", historyList.toString());
                    intent.putExtra("position", position);
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });

        // The first load always uses type "1", whichever radio button is checked. For a 离线 login
        // it is skipped entirely, leaving the list empty until a reload.
        if (!getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "").equals("离线")) {
            NetworkUtils.getfindAlarmInfoByType(getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id, year + "-" + month + "-01",
                    t1, url, mHandler, mToken);
        }
    }

    /**
     * Requests the next page for the current filter and range. The scroll listener calls it after
     * setting loading. On a 离线 login it clears loading again, so a later scroll can retry.
     * MyHandler's case 31 appends the returned page, and case -1 undoes the page increment.
     */
    public void loadMoreDate() {
        if (getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "").equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            loading = false;
        } else {
            // The type code comes from the checked button's text: 否 maps to "1", and any other
            // text maps to "2". This relies on the checked button being found among the activity's
            // views.
            RadioButton rb2 = getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            // page is raised before any reply arrives. loadingMore marks this request so that case
            // -1 can roll page back if it fails.
            page++;
            loadingMore = true;
            if (type.equals("否")) {
                NetworkUtils.getfindAlarmInfoByType(getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id,
                        mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getfindAlarmInfoByType(getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id,
                        mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        }
    }


    /**
     * Reloads page 1 for the current filter and date range; MyHandler cases 41 and 8 also call it.
     * The spinner starts here and is stopped by case 30 or case -1, or at once for a 離线 login.
     */
    @Override
    public void onRefresh() {
        mParentSRL.setRefreshing(true);
        if (getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("login_status", "").equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            mParentSRL.setRefreshing(false);
        } else {
            RadioButton rb2 = getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page = 1;
            if (type.equals("否")) {
                NetworkUtils.getfindAlarmInfoByType(getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id,
                        mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getfindAlarmInfoByType(getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id,
                        mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Records which bound the dialog will set before opening it, because onSelectDate reads
        // choice when the date comes back.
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

    /**
     * Opens the date picker at today's date with this fragment as its OnSelectDateListener, so the
     * picked date arrives in onSelectDate.
     */
    private void showSelectDateDialog() {
        final Calendar c = Calendar.getInstance();

        new SelectDateDialog(getActivity(), "", mToken, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), 24, 1).show();
    }

    /**
     * Applies a picked date to the bound selected by choice and reloads page 1. It follows the
     * same steps as onSelectDate except for the progress message.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            String days;

            // Builds the month label in yyyy.MM form: a month below 10 gets a leading 0, and the
            // day plays no part, so both inner branches give the same text. Example: year Y with
            // monthOfYear 2 gives Y.03.
            if (monthOfYear + 1 < 10) {
                if (dayOfMonth < 10) {
                    days = new StringBuffer().append(year).append(".").
                            append("0").append(monthOfYear + 1).append("").toString();
                } else {
                    days = new StringBuffer().append(year).append(".").
                            append("0").append(monthOfYear + 1).append("").toString();
                }
            } else {
                if (dayOfMonth < 10) {
                    days = new StringBuffer().append(year).append(".").
                            append(monthOfYear + 1).append("").toString();
                } else {
                    days = new StringBuffer().append(year).append(".").
                            append(monthOfYear + 1).append("").toString();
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
            mDialog.setMessage("正在获取报警列表数据");
            mDialog.show();
            RadioButton rb2 = getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page = 1;
            if (type.equals("否")) {
                NetworkUtils.getfindAlarmInfoByType(getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id,
                        mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            } else {
                NetworkUtils.getfindAlarmInfoByType(getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id,
                        mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
            }

        }
    };

    /**
     * Created in initFindView, so it is bound to the main thread's Looper and handles replies
     * where the views may be touched. Each case is chosen by msg.what.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Patches one row after its event was handled. The row is found by the message's
                // position when present, otherwise by matching eventId. Nothing happens while the
                // list is empty.
                case 1:
                    mDialog.dismiss();
                    if (historyList != null && historyList.size() > 0) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        String type = jsonObject.getString("flowStatus");
                        int position = -1;
                        if (jsonObject.getInteger("position") != null) {
                            position = jsonObject.getInteger("position");
                            // When a position is given, the JSON text {"code":120} is written to
                            // SocketService.session. Any exception from the write is ignored, so
                            // the row update still runs.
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
                        // If no eventId matched, no row is updated. When several rows share the
                        // eventId, the last match wins.
                        if (position < 0) {
                            break;
                        }
                        // The row map is edited in place. result is copied only when present; plan
                        // and operatorName are copied together only when plan is present;
                        // flowStatus is written every time, so a missing flowStatus stores null.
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
                        // Removing and re-inserting the same map at the same index keeps the list
                        // order. setListData then points the adapter at historyList.
                        historyList.remove(position);
                        historyList.add(position, historyMap);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                        // The result picture is uploaded next when the message has no isSocket key
                        // and the row has a resultImgName. The progress dialog is shown only while
                        // the activity is alive, but the upload starts either way, and its reply
                        // comes back to this same handler.
                        if (jsonObject.get("isSocket") == null && historyMap.get("resultImgName") != null) {
                            if(getActivity() != null && !getActivity().isFinishing()){
                                mDialog.setMessage("文字上传完毕，正在上传图片,请勿关闭");
                                mDialog.show();
                            }
                            NetworkUtils.updateEvenResultPic(position, historyMap.get("resultImgName").toString(), historyMap.get("resultPic").toString(),
                                    historyMap.get("eventId").toString(), url, mHandler, mToken);
                        }
                    }
                    break;
                // Failure reply. If a load-more past page 1 was pending, page is decremented and
                // loading cleared so scrolling can retry; for example, a failed page 3 leaves page
                // at 2. The spinner and dialog are dismissed before the activity check, so they
                // close even when the fragment is detached.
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
                    // Message order: a no-network text first, then the text of the message object
                    // if there is one, otherwise a generic retry text.
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        Toast.makeText(getActivity(), "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                    } else if (msg.obj != null) {
                        Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "链接访问异常，请重试!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Both of these codes trigger a full reload of page 1 while the fragment is
                // attached.
                case 41:
                    if (getActivity() != null) {
                        onRefresh();
                    }
                    break;
                case 8:
                    if (getActivity() != null) {
                        onRefresh();
                    }
                    break;
                // Each list entry is a Map that carries an ImageView, a Bundle holding the bitmap,
                // and the LinearLayout that receives the view.
                case SET_IMAGE:

                    List list = (List) msg.obj;
                    //循环设置
                    for (int m = 0; m < list.size(); m++) {
                        Map map = (Map) list.get(m);
                        ImageView eventImageView = (ImageView) map.get("eventImageView");
                        Bundle bundler = (Bundle) map.get("bundle");
                        // The view shows an 80x80 scaled copy, while its tag keeps the unscaled
                        // bitmap in a new Bundle. On click, that Bundle becomes the extras for
                        // ImageDetailActivity.
                        Bitmap bitmap = Bitmap.createScaledBitmap(bundler.getParcelable("bitmap"), 80, 80, true);
                        eventImageView.setImageBitmap(bitmap);
                        final String s = (String) map.get("listImage");
                        LinearLayout imagesLinearLayout = (LinearLayout) map.get("imagesLinearLayout");
                        // Each image is inserted at index 0, so the last entry in the list ends up
                        // leftmost.
                        imagesLinearLayout.addView(eventImageView, 0);

                        Bundle b = new Bundle();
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
                // Marks the row at msg.obj's position as read (readStatus 1), then re-sorts so
                // rows with a lower readStatus come first. A ClassCastException, such as from a
                // row that is not a JSONObject, is swallowed.
                case 25:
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
                // First-page reply. The old rows are cleared. A null reply leaves the list empty
                // and loading unchanged; otherwise historyList becomes the reply list itself.
                // Example: a 3-row reply with pageSize 5 sets loading true, so scrolling requests
                // no page 2, while a 5-row reply clears it.
                case 30:
                    mDialog.dismiss();
                    mParentSRL.setRefreshing(false);
                    if (historyList.size() > 0) {
                        historyList.clear();
                    }
                    if (msg.obj == null) {
                        mMyAdapter.notifyDataSetChanged();
                    } else {
                        historyList = (List) msg.obj;
                        if (historyList.size() < pageSize) {
                            loading = true;
                        } else {
                            loading = false;
                        }
                        if (mMyAdapter != null) {
                            mMyAdapter.setListData(historyList);
                            mMyAdapter.notifyDataSetChanged();
                        } else {
                            mMyAdapter = new MyAdapter(historyList, getActivity());
                            historyRecycerView.setAdapter(mMyAdapter);
                        }
                    }
                    break;
                // Load-more reply, whose rows are appended to the current list. Only a page of
                // exactly pageSize rows re-opens paging. A null, empty or short page keeps loading
                // true and shows the no-more-data toast.
                case 31:
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    loadingMore = false;
                    if (getActivity() == null) {
                        break;
                    }
                    if (jsonArray != null && jsonArray.size() > 0) {
                        historyList.addAll(jsonArray);
                    }
                    if (jsonArray != null && jsonArray.size() == pageSize) {
                        loading = false;
                        Toast.makeText(getActivity(), "数据已加载更多", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "已没有更多的数据", Toast.LENGTH_SHORT).show();
                    }
                    mMyAdapter.setListData(historyList);
                    mMyAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Binds each row of the event list and forwards item clicks to the listener given through
     * setOnItemClickListener, which must be set before the first click.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List mHistoryList;
        private Context mContext;
        private LayoutInflater inflater;
        private OnItemClickListener mOnItemClickListener;

        public MyAdapter(List historyList, Context context) {
            this.mHistoryList = historyList;
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_fire_history, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        /**
         * Fills one row. Row fields are read from the outer historyList by position, but the row
         * count comes from mHistoryList, so the two must refer to the same list; calling
         * setListData after each replacement keeps them equal.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final ViewHolder mHolder = holder;
            Map historyMap = (Map) historyList.get(position);
            mHolder.sendDate.setText("");
            if (historyMap.get("createDate") != null) {
                mHolder.sendDate.setText(historyMap.get("createDate") + "");
            }
            // pushType is compared as text, so both the number 2 and the string "2" select the
            // first label. Any other value, including a missing one, selects the second.
            if((historyMap.get("pushType") + "").equals("2")){
                mHolder.warnType.setText("人为发现火情");
            }else{
                mHolder.warnType.setText("设备预警发现");
            }
            // A null or empty userInfoName shows a fixed label. Otherwise the name is shown, with
            // the phone in parentheses when phone is present and not empty.
            if (historyMap.get("userInfoName") == null || historyMap.get("userInfoName").equals("")) {
                mHolder.sendUserName.setText("设备发现");
            } else {
                String tell = historyMap.get("phone") == null ? "" : historyMap.get("phone") + "";
                if (tell == null || tell.equals("")) {
                    mHolder.sendUserName.setText(historyMap.get("userInfoName") + "");
                } else {
                    mHolder.sendUserName.setText(historyMap.get("userInfoName") + "(" + tell + ")");
                }
            }
            // status 1 selects the first label in green, and any other value the second label in
            // grey; replylayout is hidden in both cases.
            if (historyMap.get("status") != null) {
                if (Integer.valueOf(historyMap.get("status") + "") == 1) {
                    mHolder.tv_type.setText("进行中");
                    mHolder.tv_type.setTextColor(getResources().getColor(R.color.fresh_green));
                    mHolder.replylayout.setVisibility(View.GONE);
                } else {
                    mHolder.tv_type.setText("完结");
                    mHolder.tv_type.setTextColor(getResources().getColor(R.color.text_color_grey));
                    mHolder.replylayout.setVisibility(View.GONE);
                }
            }
            mHolder.warningDes.setText("");
            String warningDes = historyMap.get("remark") + "";
            if (!warningDes.equals("")) {
                mHolder.warningDes.setText(warningDes);
            }
            // vlPic is parsed as a JSON array, and irPic, when present, is appended after it. The
            // caption is hidden when there are no images.
            JSONArray imgPics = JSONArray.parseArray(historyMap.get("vlPic") + "");
            String irPic = historyMap.get("irPic") == null ? "" : historyMap.get("irPic") + "";
            if (!irPic.equals("")) {
                imgPics.add(irPic);
            }
            if (imgPics.size() <= 0) {
                mHolder.tv_event_img.setVisibility(View.GONE);
            } else {
                mHolder.tv_event_img.setVisibility(View.VISIBLE);
            }
            // A new horizontal layout manager and ImageAdapter are created on every bind, because
            // the nested RecyclerView is reused across rows.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            //设置为横向滑动
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            final ImageAdapter adapter = new ImageAdapter(mContext, imgPics);
            adapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int position) {
                    // A URL containing .mp4 opens PreviewActivity for a result, with request code
                    // 103 and isDelete 0. Any other URL opens ImageDetailActivity.
                    if (imgPics.getString(position).contains(".mp4")) {
                        Intent intent = new Intent(mContext, PreviewActivity.class);
                        intent.putExtra("url", imgPics.getString(position));
                        intent.putExtra("isDelete", 0);
                        startActivityForResult(intent, 103);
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
         * Only swaps the reference; each caller follows it with notifyDataSetChanged so the view
         * updates.
         */
        public void setListData(List historyList) {
            this.mHistoryList = historyList;
        }

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView operaterUserName;
            private TextView warningDes;
            private LinearLayout replylayout;
            private TextView reply;
            private TextView tv_event_img;
            private TextView tv_type;
            private LinearLayout ll_type;
            private RecyclerView rv_callning_image;

            private TextView sendDate;
            private TextView warnType;
            private TextView sendUserName;
            private TextView phone;
            private ImageView iv_new;

            public ViewHolder(View itemView) {
                super(itemView);
                ll_type = (LinearLayout) itemView.findViewById(R.id.ll_type);
                tv_type = (TextView) itemView.findViewById(R.id.tv_type);
                sendDate = (TextView) itemView.findViewById(R.id.sendDate);
                operaterUserName = (TextView) itemView.findViewById(R.id.operaterUserName);
                warnType = (TextView) itemView.findViewById(R.id.warnType);
                sendUserName = (TextView) itemView.findViewById(R.id.sendUserName);
                phone = (TextView) itemView.findViewById(R.id.phone);
                iv_new = (ImageView) itemView.findViewById(R.id.iv_new);
                warningDes = (TextView) itemView.findViewById(R.id.warningDes);
                reply = (TextView) itemView.findViewById(R.id.reply);
                tv_event_img = (TextView) itemView.findViewById(R.id.tv_event_img);
                rv_callning_image = (RecyclerView) itemView.findViewById(R.id.rv_callning_image);

                replylayout = (LinearLayout) itemView.findViewById(R.id.replylayout);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPosition gives the holder's position at click time, which the
                        // fragment's listener uses to index historyList.
                        mOnItemClickListener.setOnItemClickListener(v, getPosition());
                    }
                });
            }
        }
    }

    /**
     * Callback that each MyAdapter row calls with the clicked view and its position.
     */
    interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    // Bubble sort by ascending readStatus
    public static List sortList(List sortList) {
        // Sorts in place by ascending readStatus and returns the same list. Every element must be
        // a JSONObject with a readStatus value. Rows swap only on a strict greater-than, so equal
        // values keep their order. Example: in the first pass, [1, 0, 0] becomes [0, 1, 0] and
        // then [0, 0, 1].
        for (int i = 0; i < sortList.size(); i++) {
            for (int j = 0; j < sortList.size() - 1 - i; j++) {
                JSONObject oneJsonObject = (JSONObject) sortList.get(j);
                JSONObject twoJsonObject = (JSONObject) sortList.get(j + 1);
                if (oneJsonObject.getInteger("readStatus") > twoJsonObject.getInteger("readStatus")) {
                    // The swap is done as two remove/add pairs at j and j + 1, which leaves the
                    // list size unchanged after each pair.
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
     * Callback from SelectDateDialog. monthOfYear is 0-based, as in Calendar, hence the + 1
     * wherever it is used. Updates the bound chosen by choice, its labels and mTime, then shows
     * the progress dialog and reloads page 1 for the checked type.
     */
    @Override
    public void onSelectDate(int year, int monthOfYear, int dayOfMonth, long time, int position) {
        // mTime holds the unpadded picked date, such as Y-3-5 for monthOfYear 2 and day 5.
        mTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

        String days;
        if (monthOfYear + 1 < 10) {
            if (dayOfMonth < 10) {
                days = new StringBuffer().append(year).append(".").
                        append("0").append(monthOfYear + 1).append("").toString();
            } else {
                days = new StringBuffer().append(year).append(".").
                        append("0").append(monthOfYear + 1).append("").toString();
            }
        } else {
            if (dayOfMonth < 10) {
                days = new StringBuffer().append(year).append(".").
                        append(monthOfYear + 1).append("").toString();
            } else {
                days = new StringBuffer().append(year).append(".").
                        append(monthOfYear + 1).append("").toString();
            }
        }

        // Example for the start bound with monthOfYear 2 and day 5: mStartMonth becomes 3,
        // mStartDay 5, the day label 05 and the month label Y.03.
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
        // The checked button's text picks the type code as in loadMoreDate. Case 30 or case -1
        // dismisses the dialog shown above.
        RadioButton rb2 = getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
        type = rb2.getText().toString();
        page = 1;
        if (type.equals("否")) {
            NetworkUtils.getfindAlarmInfoByType(getResources().getString(R.string.control_pictures), page, pageSize, "1", user_id,
                    mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        } else {
            NetworkUtils.getfindAlarmInfoByType(getResources().getString(R.string.control_pictures), page, pageSize, "2", user_id,
                    mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static field drops the link to this view's handler; the next onCreateView
        // creates a new one.
        mHandler = null;
    }
}
