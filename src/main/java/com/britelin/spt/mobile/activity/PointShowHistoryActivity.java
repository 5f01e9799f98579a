/*
 * Shows a staff member's location-history records for a chosen date range in a list, loading them
 * from the server. On setup it reads the saved user id and token, binds an adapter to the list
 * with an empty-state view, and sets the range to run from the first day of the current month
 * through today. It then starts the first request under a progress dialog. Tapping the start or
 * end box opens a date picker, and picking a date updates that end of the range and its labels,
 * then requests again. Each reply reaches the handler, which closes the dialog and either shows an
 * error toast or swaps in the new records.
 */
package com.britelin.spt.mobile.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.PointShowHistoryAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.ExitApplication;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/****
 * description : 历史轨迹
 */
public class PointShowHistoryActivity extends BaseActivity implements View.OnClickListener {
    private ListView historyListView;
    private PointShowHistoryAdapter mHistoryAdapter;
    /**
     * Holds the records currently shown; each successful reply replaces it wholesale rather than
     * appending to it.
     */
    private JSONArray mPopulationData;
    private LinearLayout ll_no_data;
    private RelativeLayout mTimeRL, mStartTimeRL, mEndTimeRL;
    private TextView mStartDayTV, mStartTimeTV, mEndDayTV, mEndTimeTV;

    private ProgressDialog mDialog;
    private String mToken;
    private String staffId;
    private Handler mHandler;
    private final int SET_IMAGE = 0;

    /**
     * Read once when the activity is constructed, so every default below reflects that moment.
     */
    private Calendar ca = Calendar.getInstance();

    int mStartYear = ca.get(Calendar.YEAR);
    /**
     * Months are kept 1-based here (January is 1); the pickers are passed the value minus one
     * because DatePickerDialog expects 0-based months.
     */
    int mStartMonth = ca.get(Calendar.MONTH) + 1;
    int mStartDay = 1;

    int mEndYear = ca.get(Calendar.YEAR);
    int mEndMonth = ca.get(Calendar.MONTH) + 1;
    int mEndDay = ca.get(Calendar.DAY_OF_MONTH);

    /**
     * Records which box opened the picker: 1 for start, 2 for end, 0 before any tap; the shared
     * date listener reads it to decide which end of the range to update.
     */
    int choice = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivty(this);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_point_show_history, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("历史轨迹");
        mPopulationData = new JSONArray();
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("正在加载");
        mDialog.setCanceledOnTouchOutside(false);
        SharedPreferences preferences = getSharedPreferences("user_info",
                Activity.MODE_PRIVATE);
        // Falls back to an empty string when nothing is saved, and that value is passed to the
        // request unchanged.
        staffId = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        mHandler = new MyHandler();
        historyListView = (ListView) findViewById(R.id.historyListView);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        mTimeRL = (RelativeLayout) findViewById(R.id.rl_time);
        mStartTimeRL = (RelativeLayout) findViewById(R.id.rl_start_time);
        mEndTimeRL = (RelativeLayout) findViewById(R.id.rl_end_time);

        mStartDayTV = (TextView) findViewById(R.id.tv_start_day);
        mStartTimeTV = (TextView) findViewById(R.id.tv_start_time);
        mEndDayTV = (TextView) findViewById(R.id.tv_end_day);
        mEndTimeTV = (TextView) findViewById(R.id.tv_end_time);
        mHistoryAdapter = new PointShowHistoryAdapter(PointShowHistoryActivity.this, mPopulationData);
        historyListView.setAdapter(mHistoryAdapter);
        mStartTimeRL.setOnClickListener(this);
        mEndTimeRL.setOnClickListener(this);
        // The no-data layout appears whenever the adapter reports no rows, including before the
        // first reply arrives.
        historyListView.setEmptyView(ll_no_data);

        // Splitting today's yyyy-MM-dd text on '-' yields two-digit parts, e.g. month "03" and day
        // "07", so the first request's start date year-month-01 uses the same padded form as its
        // end date t1.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = new Date();
        String t1 = sdf.format(d1);
        String year = t1.split("-")[0];
        String month = t1.split("-")[1];
        String day = t1.split("-")[2];
        mStartDayTV.setText("01");
        mStartTimeTV.setText(year + "年" + month + "月");
        mEndDayTV.setText(day);
        mEndTimeTV.setText(year + "年" + month + "月");
        // Only the handler dismisses this dialog, on reply codes -1 and 30.
        mDialog.show();
        NetworkUtils.getPointHistroyData1(staffId, year + "-" + month + "-01", t1, DefineDBTools.getUrl(PointShowHistoryActivity.this, "host"), mHandler, mToken);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_start_time:
                choice = 1;
                new DatePickerDialog(this, onDateSetListener, mStartYear, mStartMonth - 1, mStartDay).show();
                break;
            case R.id.rl_end_time:
                choice = 2;
                new DatePickerDialog(this, onDateSetListener, mEndYear, mEndMonth - 1, mEndDay).show();
                break;
            default:
                break;
        }
    }

    /**
     * NetworkUtils is given this handler; what -1 carries error text in obj, and what 30 carries a
     * JSONObject whose "data" entry is the record array.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    Toast.makeText(PointShowHistoryActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    mDialog.dismiss();
                    break;
                case 30:
                    mDialog.dismiss();
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    mPopulationData = (JSONArray) jsonObject.get("data");
                    // The adapter gets the new array explicitly because the field now points to a
                    // different array from the one it was built with.
                    mHistoryAdapter.setData(mPopulationData);
                    mHistoryAdapter.notifyDataSetChanged();
                    break;

            }
        }
    }


    /**
     * Serves both pickers; choice tells it which end of the range was edited.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String days;

            // Builds the year-month label with the month padded to two digits, e.g. monthOfYear 2
            // gives "03月"; the day is shown in a separate label, so dayOfMonth does not change
            // this text.
            if (monthOfYear + 1 < 10) {
                if (dayOfMonth < 10) {
                    days = new StringBuffer().append(year).append("年").append("0").append(monthOfYear + 1).append("月").toString();
                } else {
                    days = new StringBuffer().append(year).append("年").append("0").append(monthOfYear + 1).append("月").toString();
                }
            } else {
                if (dayOfMonth < 10) {
                    days = new StringBuffer().append(year).append("年").append(monthOfYear + 1).append("月").toString();
                } else {
                    days = new StringBuffer().append(year).append("年").append(monthOfYear + 1).append("月").toString();
                }
            }
            // With choice still 0, neither end is updated, but the request below is still sent.
            if (choice == 1) {
                mStartYear = year;
                mStartMonth = monthOfYear + 1;
                mStartDay = dayOfMonth;
                // Pads the day label to two digits, e.g. 5 becomes "05".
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
            mDialog.show();
            // Always resends the whole range, whichever end changed; these dates come from the int
            // fields without padding, e.g. month 3 day 5 gives year-3-5.
            NetworkUtils.getPointHistroyData1(staffId, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay,
                    DefineDBTools.getUrl(PointShowHistoryActivity.this, "host"), mHandler, mToken);
        }
    };

}
