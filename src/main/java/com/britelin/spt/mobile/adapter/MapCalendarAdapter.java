package com.britelin.spt.mobile.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.clander.SpecialCalendar;

import java.util.Calendar;

/**
 * Month grid (7 columns, Sunday first) of the given year and month (1-12). Each cell's R.id.tvtext
 * carries its day number as text and tag; leading blank cells have the tag "". The day stored in
 * selected ("year", "month", "day") is highlighted, and today (day on the current month) is
 * drawn in the accent colour. The caller works out year and month from its jump offsets with
 * SpecialCalendar, so the offsets are not applied again here.
 */
public class MapCalendarAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final Resources mRes;
    private final int mFirstWeekday;
    private final int mDays;
    private final int mSelectedDay;
    private final int mToday;

    public MapCalendarAdapter(Context context, Resources res, int jumpMonth, int jumpYear,
                              int year, int month, int day, JSONObject selected) {
        mInflater = LayoutInflater.from(context);
        mRes = res;
        mFirstWeekday = SpecialCalendar.getWeekdayOfMonth(year, month);
        mDays = SpecialCalendar.getDaysOfMonth(year, month);
        int sel = 0;
        if (selected != null && String.valueOf(year).equals(String.valueOf(selected.get("year")))
                && String.valueOf(month).equals(String.valueOf(selected.get("month")))) {
            try {
                sel = Integer.parseInt(String.valueOf(selected.get("day")));
            } catch (NumberFormatException e) {
                sel = 0;
            }
        }
        mSelectedDay = sel;
        Calendar now = Calendar.getInstance();
        mToday = now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) + 1 == month ? day : 0;
    }

    @Override
    public int getCount() {
        return mFirstWeekday + mDays;
    }

    /** The day number, or "" for a leading blank cell. */
    @Override
    public Object getItem(int position) {
        return position < mFirstWeekday ? "" : String.valueOf(position - mFirstWeekday + 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ui_item_map_calendar, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tvtext);
        String day = (String) getItem(position);
        tv.setText(day);
        tv.setTag(day);
        int d = day.isEmpty() ? 0 : Integer.parseInt(day);
        if (d != 0 && d == mSelectedDay) {
            tv.setBackgroundColor(mRes.getColor(R.color.ui_calendar_selected_bg));
            tv.setTextColor(mRes.getColor(R.color.ui_calendar_selected_text));
        } else {
            tv.setBackgroundColor(Color.TRANSPARENT);
            tv.setTextColor(mRes.getColor(d != 0 && d == mToday ? R.color.ui_calendar_today : R.color.ui_calendar_text));
        }
        return convertView;
    }
}
