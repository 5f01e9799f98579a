/*
 * initFindView starts on today's month and day, stores the chosen date in mSelected, and wires the
 * month arrows and grid taps. Every change goes through showMonth, which rebuilds the calendar,
 * counts the month's sign-ins and reloads the chosen day's list. mYear/mMonth are the shown month,
 * while mSelected may point into another month. In that case no cell is highlighted, but the list
 * still shows that day. Each query opens the database, matches the user id and a time prefix, and
 * closes it again.
 */
package com.britelin.spt.mobile.clander;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.MapCalendarAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DBHelper;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.utils.JusApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Attendance record: a month calendar (‹ › change the month) and, for the chosen day, the sign-ins this
 * user made, read from the local table work (_id = user, status, time). Status codes are shown with
 * their names from the signStatus settings.
 */
public class AttendanceActivity extends BaseActivity {

    /**
     * mDay stays today's day; the calendar adapter only marks it while the current month is shown.
     */
    private int mYear, mMonth, mDay;
    /**
     * Keys "year", "month" and "day" are the ones MapCalendarAdapter reads for the highlight.
     */
    private final JSONObject mSelected = new JSONObject();
    private final List<String> mRecords = new ArrayList<>();
    private ArrayAdapter<String> mRecordAdapter;
    private GridView mCalendarGV;
    private TextView mMonthTV, mSummaryTV;
    private String mUserId;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_attendance, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("考勤记录");
        mMenuTwoTV.setVisibility(View.GONE);
        // With no stored id this is empty, and queries then match only rows whose _id is empty.
        mUserId = getSharedPreferences("user_info", MODE_PRIVATE).getString("user_id", "");
        Calendar now = Calendar.getInstance();
        mYear = now.get(Calendar.YEAR);
        mMonth = now.get(Calendar.MONTH) + 1;
        mDay = now.get(Calendar.DAY_OF_MONTH);
        mSelected.put("year", mYear);
        mSelected.put("month", mMonth);
        mSelected.put("day", mDay);
        mMonthTV = (TextView) findViewById(R.id.tv_month);
        mSummaryTV = (TextView) findViewById(R.id.tv_summary);
        mCalendarGV = (GridView) findViewById(R.id.gv_calendar);
        ListView recordLV = (ListView) findViewById(R.id.lv_records);
        recordLV.setEmptyView(findViewById(R.id.tv_no_record));
        mRecordAdapter = new ArrayAdapter<>(this, R.layout.text_item, R.id.itemTextView, mRecords);
        recordLV.setAdapter(mRecordAdapter);
        findViewById(R.id.ll_prev_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        });
        findViewById(R.id.ll_next_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });
        mCalendarGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Blank leading cells return "" from the adapter and are ignored.
                String day = (String) parent.getItemAtPosition(position);
                if (!TextUtils.isEmpty(day)) {
                    mSelected.put("year", mYear);
                    mSelected.put("month", mMonth);
                    mSelected.put("day", Integer.parseInt(day));
                    showMonth();
                }
            }
        });
        showMonth();
    }

    private void moveMonth(int step) {
        // The year carries over: from 2021/1 with step -1, total is 24251, giving 2020 and month
        // 12.
        Map<String, Integer> date = SpecialCalendar.calculateDate(step, 0, mYear, mMonth);
        mYear = date.get("year");
        mMonth = date.get("month");
        showMonth();
    }

    private void showMonth() {
        mMonthTV.setText(mYear + "年" + mMonth + "月");
        // A new adapter is made each time because its fields are final; the jump offsets are 0
        // since mYear/mMonth have already moved.
        mCalendarGV.setAdapter(new MapCalendarAdapter(this, getResources(), 0, 0, mYear, mMonth, mDay, mSelected));
        // Zero-padded, e.g. "2024-03", so it is a text prefix of every time in that month.
        String month = String.format(Locale.CHINA, "%04d-%02d", mYear, mMonth);
        // The full row list is built here only to take its size.
        mSummaryTV.setText("本月签到 " + query(month).size() + " 次");
        String day = String.format(Locale.CHINA, "%04d-%02d-%02d", mSelected.getIntValue("year"),
                mSelected.getIntValue("month"), mSelected.getIntValue("day"));
        mRecords.clear();
        mRecords.addAll(query(day));
        mRecordAdapter.notifyDataSetChanged();
    }

    /** "HH:mm:ss  status name" for each of the user's sign-ins whose time starts with prefix. */
    private List<String> query(String prefix) {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = new DBHelper(this, "xun_hu", null, JusApplication.DBVersion).getReadableDatabase();
        // The appended "%" makes LIKE a starts-with match; ordering by the time text is
        // chronological for zero-padded values.
        Cursor c = db.query("work", new String[]{"status", "time"}, "_id = ? and time like ?",
                new String[]{mUserId, prefix + "%"}, null, null, "time");
        while (c.moveToNext()) {
            String time = c.getString(1);
            // Dropping the first 11 characters turns "2024-03-05 08:30:00" into "08:30:00";
            // shorter values are shown whole.
            rows.add((time.length() > 11 ? time.substring(11) : time) + "  " + statusName(c.getString(0)));
        }
        c.close();
        db.close();
        return rows;
    }

    private String statusName(String status) {
        List<Configs> configs = DefineDBTools.getSignStatus(this);
        if (configs != null) {
            for (Configs config : configs) {
                // String.valueOf turns a null status into "null" before comparing it with each
                // config's valB.
                if (String.valueOf(status).equals(config.getValB())) {
                    return config.getVal();
                }
            }
        }
        // With no matching config, the raw status code is shown in the label.
        return "签到（" + status + "）";
    }
}
