/*
 * Shows a paged list of population survey records fetched over the network for a chosen date
 * range, and opens the tapped record in PopulationSurveyActivity. initFindView reads the token and
 * host, shows the busy dialog and requests page 1 from the first of the current month to today.
 * Replies arrive in MyHandler, which either appends the rows to mPopulationData or replaces it,
 * depending on isLoad. Scrolling to the footer calls loadData for the next page while total
 * exceeds the rows held. A date or type change resets pageNo to 1 and clears isLoad so the reply
 * replaces the list, and the showing progress dialog doubles as the flag that blocks overlapping
 * page requests.
 */
package com.britelin.spt.mobile.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.ChooseTypeAdapter;
import com.britelin.spt.mobile.adapter.PopulationShowHistoryAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.CustomLinearLayoutManager;
import com.britelin.spt.mobile.utils.ExitApplication;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PopulationShowHistoryActivity extends BaseActivity implements View.OnClickListener {
    private ListView historyListView;

    private RelativeLayout mTimeRL;
    private RelativeLayout mStartTimeRL;
    private RelativeLayout mEndTimeRL;
    private TextView mStartDayTV;
    private TextView mStartTimeTV;
    private TextView mEndDayTV;
    private TextView mEndTimeTV;
    private LinearLayout ll_no_data;
    private String[] mTypeListData;

    private RelativeLayout rl_choose_type;
    private TextView tv_type_name;

    /**
     * Backs the adapter and the item-click lookup by position; the handler may swap in a new
     * array, so both must be pointed at it again after a replace.
     */
    private JSONArray mPopulationData;
    private PopulationShowHistoryAdapter mHistoryAdapter;
    private ProgressDialog mDialog;
    /**
     * Receives the results of every NetworkUtils request started here: what 30 carries a page of
     * data, -1 an error text, and SET_IMAGE thumbnail jobs.
     */
    private Handler mHandler = new MyHandler();
    private String mToken;
    private View mPopupWindowView;
    private PopupWindow window;

    /**
     * Matched against msg.what in MyHandler to pick the thumbnail branch.
     */
    private final int SET_IMAGE = 0;
    private Calendar ca = Calendar.getInstance();
    int mStartYear = ca.get(Calendar.YEAR);//获取年份
    int mStartMonth = ca.get(Calendar.MONTH) + 1;//获取月份，0表示1月份
    int mStartDay = 1;//从当月1日开始
    int mEndYear = ca.get(Calendar.YEAR);//获取年份
    int mEndMonth = ca.get(Calendar.MONTH) + 1;//获取月份，0表示1月份
    int mEndDay = ca.get(Calendar.DAY_OF_MONTH);

    /**
     * Tells the shared date listener which range end the open picker edits: 1 for start, 2 for
     * end.
     */
    int choice = 0;

    private String type = "populationSurvey";

    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Replaced by the server's row count on each reply; loadData asks for more only while this
     * exceeds the rows already held.
     */
    private int total = 10;
    /**
     * True means the next reply is appended as a further page; false means it replaces the list.
     * It starts true, so the first reply is appended to the empty array.
     */
    private boolean isLoad = true;

    private String url = "";
    private View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with ExitApplication's shared instance.
        ExitApplication.getInstance().addActivty(this);
    }

    @Override
    protected View getContentView() {
        // Inflated with no parent, so no container layout params are applied to the root.
        return getLayoutInflater().inflate(R.layout.activity_multistage, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("历史数据");

        mPopulationData = new JSONArray();

        mDialog = new ProgressDialog(this);//弹窗
        mDialog.setMessage("正在加载");
        mDialog.setCanceledOnTouchOutside(false);

        SharedPreferences accountsPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mToken = accountsPreferences.getString("token", "");
        url = DefineDBTools.getUrl(this, "host");

        historyListView = (ListView) findViewById(R.id.historyListView);


        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        mTimeRL = (RelativeLayout) findViewById(R.id.rl_time);
        mStartTimeRL = (RelativeLayout) findViewById(R.id.rl_start_time);
        mEndTimeRL = (RelativeLayout) findViewById(R.id.rl_end_time);

        mStartDayTV = (TextView) findViewById(R.id.tv_start_day);//开始日
        mStartTimeTV = (TextView) findViewById(R.id.tv_start_time);//开始年月
        mEndDayTV = (TextView) findViewById(R.id.tv_end_day);
        mEndTimeTV = (TextView) findViewById(R.id.tv_end_time);

        rl_choose_type = (RelativeLayout) findViewById(R.id.rl_choose_type);

        tv_type_name = (TextView) findViewById(R.id.tv_type_name);

        footerView = getLayoutInflater().inflate(R.layout.widget_load, null);

        mHistoryAdapter = new PopulationShowHistoryAdapter(this, mPopulationData);//历史适配器
        historyListView.setAdapter(mHistoryAdapter);

        mStartTimeRL.setOnClickListener(this);
        mEndTimeRL.setOnClickListener(this);

        historyListView.setEmptyView(ll_no_data);

        mTypeListData = getResources().getStringArray(R.array.population_type);

        // The yyyy-MM-dd pattern yields zero-padded parts, so a month of May splits as "05" and
        // the first request sends dates such as year-05-01 up to today.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String curDate = simpleDateFormat.format(date);
        String year = curDate.split("-")[0];
        String mouth = curDate.split("-")[1];
        String day = curDate.split("-")[2];

        mStartDayTV.setText("01");
        mStartTimeTV.setText(year + "年" + mouth + "月");
        mEndDayTV.setText(day);
        mEndTimeTV.setText(year + "年" + mouth + "月");

        tv_type_name.setText("种群调查");

        // Shown before every request and dismissed only by the handler's 30 or -1 branch, so while
        // it shows the scroll listener will not start another page.
        mDialog.show();
        NetworkUtils.getPopulationHistroyData(pageNo, pageSize, year + "-" + mouth + "-01", curDate, url, mHandler, mToken);

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mPopulationData directly because the list has no header
                // view.
                Intent intent = new Intent(PopulationShowHistoryActivity.this, PopulationSurveyActivity.class);
                Bundle mBundle = new Bundle();

                // The record goes over as its JSON text inside a nested Bundle stored under
                // "json", next to an isWrite flag of 2.
                intent.putExtra("isWrite", 2);
                mBundle.putString("json", mPopulationData.get(position).toString());
                intent.putExtra("json", mBundle);

                startActivity(intent);
            }
        });

        // Kept hidden until loadData actually requests another page.
        footerView.setVisibility(View.GONE);

        // The footer counts toward getCount(), so it is the last position that the scroll check
        // below compares against. It is not selectable, so a tap on it opens no record.
        historyListView.addFooterView(footerView, null, false);

        historyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires on a scroll state change when the footer, the last position, is on screen;
                // the dialog check stops a second request while one is still pending.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && !mDialog.isShowing()) {
                    loadData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void loadData() {
        // Marks the coming reply as a page to append rather than a fresh list.
        isLoad = true;
        switch (type) {
            case "populationSurvey":
                // With total 23 and 10 rows held, 13 remain, so page 2 is asked for; once 23 rows
                // are held the difference is 0 and the footer is hidden instead.
                if (total - mPopulationData.size() > 0) {
                    footerView.setVisibility(View.VISIBLE);
                    mDialog.show();
                    // Incremented before sending; the reply then overwrites pageNo with the
                    // server's own value.
                    pageNo++;
                    // Dates are built from the raw int fields, so months and days below 10 carry
                    // no leading zero here, e.g. month 3 day 1 gives "-3-1".
                    NetworkUtils.getPopulationHistroyData(pageNo, pageSize, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
                } else {
                    footerView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_choose_type:
                // Builds a fresh type list on each open from the population_type string array,
                // shown in a RecyclerView inside a popup.
                mPopupWindowView = getLayoutInflater().inflate(R.layout.widget_list, null);

                RecyclerView mTypeListView = (RecyclerView) mPopupWindowView.findViewById(R.id.rv_parent);
                mTypeListView.setLayoutManager(new CustomLinearLayoutManager(this));

                ChooseTypeAdapter adapter = new ChooseTypeAdapter(this, mTypeListData);

                mTypeListView.setAdapter(adapter);

                adapter.setOnItemClickListener(new ChooseTypeAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View v, int position) {
                        tv_type_name.setText(mTypeListData[position]);
                        window.dismiss();
                        // Maps the shown label back to the type key that loadData and the handler
                        // switch on; a label with no case leaves type unchanged.
                        switch (mTypeListData[position]) {
                            case "种群调查":
                                type = "populationSurvey";
                                break;
                        }
                        mDialog.show();
                        pageNo = 1;
                        // A new type starts from page 1, so the reply must replace the list rather
                        // than append.
                        isLoad = false;
                        NetworkUtils.getPopulationHistroyData(pageNo, pageSize, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
                    }
                });
                onCreateMainPopupWindow(mPopupWindowView);


                break;
            case R.id.rl_start_time:
                choice = 1;
                // DatePickerDialog takes a 0-based month, hence the minus one on the stored
                // 1-based month.
                new DatePickerDialog(PopulationShowHistoryActivity.this, onDateSetListener, mStartYear, mStartMonth - 1, mStartDay).show();
                break;
            case R.id.rl_end_time:
                choice = 2;
                new DatePickerDialog(PopulationShowHistoryActivity.this, onDateSetListener, mEndYear, mEndMonth - 1, mEndDay).show();
                break;
        }
    }

    /**
     * Builds the type popup anchored under rl_choose_type; it is focusable so its content view can
     * receive the back key.
     */
    private void onCreateMainPopupWindow(View view) {
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        window.setOutsideTouchable(false);
        window.update();
        window.setAnimationStyle(1);

        // A tap anywhere on the popup content closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes only the popup and consumes the key, so the activity itself does not
                // finish.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    window.dismiss();
                    return true;
                }

                return false;
            }

        });

        window.showAsDropDown(rl_choose_type, 5, 20, 30);
    }

    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datepicker, int year, int month, int dayOfMonth) {

            String time = null;

            // The label holds only year and month, zero-padded to two digits: month index 2 gives
            // "03月", index 10 gives "11月"; the day is shown separately, so the inner day branches
            // build the same text.
            if ((month + 1) < 10) {
                if (dayOfMonth < 10) {
                    time = new StringBuffer().append(year).append("年").append("0").append(month + 1).append("月").toString();
                } else {
                    time = new StringBuffer().append(year).append("年").append("0").append(month + 1).append("月").toString();
                }
            } else {
                if (dayOfMonth < 10) {
                    time = new StringBuffer().append(year).append("年").append(month + 1).append("月").toString();
                } else {
                    time = new StringBuffer().append(year).append("年").append(month + 1).append("月").toString();
                }

            }
            // Stores the picked date as a 1-based month into whichever end the opening click
            // chose, and pads the day label, e.g. 7 shows "07".
            if (choice == 1) {
                mStartYear = year;
                mStartMonth = month + 1;
                mStartDay = dayOfMonth;
                if (dayOfMonth < 10) {
                    mStartDayTV.setText(String.valueOf(("0" + dayOfMonth)));
                } else {
                    mStartDayTV.setText(String.valueOf((dayOfMonth)));
                }
                mStartTimeTV.setText(time);
            } else if (choice == 2) {
                mEndYear = year;
                mEndMonth = month + 1;
                mEndDay = dayOfMonth;
                if (dayOfMonth < 10) {
                    mEndDayTV.setText(String.valueOf(("0" + dayOfMonth)));
                } else {
                    mEndDayTV.setText(String.valueOf((dayOfMonth)));
                }
                mEndTimeTV.setText(time);
            }

            mDialog.show();
            // Any date change reloads from page 1 with the default size, and isLoad false makes
            // the reply replace the list.
            pageNo = 1;
            pageSize = 10;
            isLoad = false;
            NetworkUtils.getPopulationHistroyData(pageNo, pageSize, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler, mToken);
        }
    };

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_IMAGE:
                    // Each list entry is a map holding the target ImageView, a Bundle with the
                    // bitmap, and the LinearLayout to insert into.
                    List list = (List) msg.obj;
                    for (int i = 0; i < list.size(); i++) {
                        Map map = (Map) list.get(i);
                        ImageView eventImageView = (ImageView) map.get("eventImageView");

                        Bundle bundle = (Bundle) map.get("bundle");
                        // Shown as an 80x80 thumbnail, while the tag keeps the unscaled bitmap for
                        // ImageDetailActivity.
                        Bitmap bitmap = Bitmap.createScaledBitmap((Bitmap) bundle.getParcelable("bitmap"), 80, 80, true);
                        eventImageView.setImageBitmap(bitmap);

                        String listImage = (String) map.get("listImage");
                        LinearLayout imagesLinearLayout = (LinearLayout) map.get("imagesLinearLayout");
                        // Index 0 places each new image first in its row.
                        imagesLinearLayout.addView(eventImageView, 0);

                        Bundle bundlePassData = new Bundle();
                        bundlePassData.putParcelable("bitmap", bundle.getParcelable("bitmap"));
                        eventImageView.setTag(bundlePassData);
                        eventImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(PopulationShowHistoryActivity.this, ImageDetailActivity.class);
                                intent.putExtras((Bundle) eventImageView.getTag());
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                case -1:
                    // The message object is shown as error text; dismissing the dialog re-enables
                    // scroll loading.
                    Toast.makeText(PopulationShowHistoryActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    mDialog.dismiss();
                    break;
                case 30:
                    mDialog.dismiss();
                    JSONObject result = (JSONObject) msg.obj;
                    // Paging state is taken from the server reply rather than from the values this
                    // activity sent.
                    pageNo = result.getInteger("pageNo");
                    pageSize = result.getInteger("pageSize");
                    total = result.getInteger("total");
                    switch (type) {
                        case "populationSurvey":
                            if (isLoad) {
                                mPopulationData.addAll((JSONArray) result.get("rows"));
                            } else {
                                // Replacing the reference leaves the adapter on the old array
                                // until setData below points it at the new one.
                                mPopulationData = (JSONArray) result.get("rows");
                            }
                            mHistoryAdapter.setData(mPopulationData);
                            mHistoryAdapter.notifyDataSetChanged();
                            // Hidden after every successful reply; loadData shows it again only
                            // when more rows remain.
                            footerView.setVisibility(View.GONE);
                            break;
                    }
                    break;
            }
        }
    }
}
