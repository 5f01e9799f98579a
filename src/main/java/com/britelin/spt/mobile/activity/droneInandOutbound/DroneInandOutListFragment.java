/*
 * Shows a date-filtered, paged list of flight application records fetched from the server, with
 * pull-to-refresh, scroll-driven paging and a detail screen per row. Each fetch calls
 * NetworkUtils.getFlightApplicationList with the current page, a code of "0" or "4", and start and
 * end dates built from the mStart and mEnd fields. Replies come back as messages to the static
 * mHandler, whose MyHandler replaces, extends or patches historyList. The fields page, loading and
 * loadingMore link scrolling, requests and replies so that only one load-more is in flight at a
 * time. MyAdapter binds each record map to a row with a horizontal strip of image or video URLs,
 * and a row tap opens an activity chosen by the record's operateType.
 */
package com.britelin.spt.mobile.activity.droneInandOutbound;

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
import android.util.Log;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.drone.DroneVideoMainActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.Approved.ExamineApprovedActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.Haveoutbound.HaveoutboundActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.NotApproved.ExamineActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.TheEnd.TheEndActivity;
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
 * Acts as the click listener for the two date rows, the refresh listener for the swipe layout and
 * the result listener for SelectDateDialog, so all three kinds of callback land on this one
 * instance and share its fields.
 */
public class DroneInandOutListFragment extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, SelectDateDialog.OnSelectDateListener {

    /**
     * Public and static, so it can be reached without a fragment instance; every list request
     * passes it to NetworkUtils as the reply target. It is created in initFindView and set to null
     * in onDestroyView, so it exists only while the view does.
     */
    public static Handler mHandler;

    /**
     * Message code for image delivery: the payload is a list of maps, each holding an ImageView, a
     * Bundle with a bitmap, and the layout the image goes into.
     */
    private final int SET_IMAGE = 0;

    private ProgressDialog mDialog;
    private String user_id;
    private String mToken;
    private EmptyRecyclerView historyRecycerView;
    private LinearLayout ll_no_data, linearLayout;
    private LinearLayout mTimeRL;
    private RelativeLayout mStartTimeRL, mEndTimeRL;
    private TextView mStartDayTV, mStartTimeTV, mEndDayTV, mEndTimeTV;
    private SwipeRefreshLayout mParentSRL;
    /**
     * The default range runs from day 1 of the current month to today. The month fields are
     * 1-based because Calendar.MONTH counts from 0: when Calendar.MONTH is 2, both month fields
     * hold 3.
     */
    private Calendar ca = Calendar.getInstance();
    int mStartYear = ca.get(Calendar.YEAR);
    int mStartMonth = ca.get(Calendar.MONTH) + 1;
    int mStartDay = 1;
    int mEndYear = ca.get(Calendar.YEAR);
    int mEndMonth = ca.get(Calendar.MONTH) + 1;
    int mEndDay = ca.get(Calendar.DAY_OF_MONTH);
    private RadioGroup radioGroup;
    private RadioButton radioButton1, radioButton2;
    private String mTime;
    /**
     * Records which end of the range the next picked date applies to: 1 for start, 2 for end.
     * onClick sets it just before opening the picker, and other values make the pickers reload
     * without changing either date.
     */
    int choice = 0;
    /**
     * Raw list of record rows. It is swapped for a new list on code 30 and grown on code 31. Rows
     * are cast to Map for binding and clicks, and to fastjson JSONObject for read-status sorting.
     */
    private List historyList = new ArrayList();
    private MyAdapter mMyAdapter;
    private LinearLayoutManager manager;
    /**
     * url is the server host read from the local database. type holds the text of the checked
     * radio button, which picks the status code sent with each request.
     */
    private String url = "", type = "";
    /**
     * page is the 1-based page last requested and pageSize the row count per page.
     * pastVisiblesItems keeps the first visible position from the latest scroll event.
     */
    private int page = 1, pageSize = 5, pastVisiblesItems;
    /**
     * Gate for infinite scroll: while true, no further page is requested. Cases 30 and 31 clear
     * it only when a full page of pageSize items came back, and case -1 clears it after a failed
     * load-more. A short page leaves it true, which ends paging.
     */
    private boolean loading = false;
    /**
     * True from the moment loadMoreDate sends a request until its reply or failure arrives. Case
     * -1 reads it to tell a failed load-more, which must roll page back, from any other failure.
     */
    private boolean loadingMore = false;
    private String User = "";

    /**
     * Applies a picked date to the start or end fields according to choice, updates the labels,
     * then reloads page 1 of the list for the new range with a blocking progress dialog.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // days is the "year.month" label with the month padded to two digits: monthOfYear 2
            // gives "year.03" and monthOfYear 10 gives "year.11". The day is shown in its own
            // label, so both day branches build the same text.
            StringBuffer days;
            if ((monthOfYear + 1) < 10) {
                if (dayOfMonth < 10) {
                    days = new StringBuffer().append(year).append(".").append("0").append(monthOfYear + 1).append("");
                } else {
                    days = new StringBuffer().append(year).append(".").append("0").append(monthOfYear + 1).append("");
                }
            } else {
                if (dayOfMonth < 10) {
                    days = new StringBuffer().append(year).append(".").append(monthOfYear + 1).append("");
                } else {
                    days = new StringBuffer().append(year).append(".").append(monthOfYear + 1).append("");
                }
            }
            // Stores the month 1-based and pads the day label to two digits, so day 7 shows as
            // "07".
            if (choice == 1) {
                mStartYear = year;
                mStartMonth = monthOfYear + 1;
                mStartDay = dayOfMonth;
                if (dayOfMonth < 10) {
                    mStartDayTV.setText(String.valueOf("0" + dayOfMonth));
                } else {
                    mStartDayTV.setText(String.valueOf(dayOfMonth));
                }
                mStartTimeTV.setText(days.toString());
            } else if (choice == 2) {
                mEndYear = year;
                mEndMonth = monthOfYear + 1;
                mEndDay = dayOfMonth;
                if (dayOfMonth < 10) {
                    mEndDayTV.setText(String.valueOf("0" + dayOfMonth));
                } else {
                    mEndDayTV.setText(String.valueOf(dayOfMonth));
                }
                mEndTimeTV.setText(days.toString());
            }
            // The dialog stays up until the reply handler dismisses it, on success (code 30) or on
            // failure (code -1).
            mDialog.setMessage("正在列表数据...");
            mDialog.show();
            // Looks the checked button up through the activity's view tree, so the fragment's view
            // has to be attached when this runs.
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            // Resets paging so the request asks for the first page of the new range and does not
            // continue the old one.
            page = 1;
            String startDate = "";
            // Builds a yyyy-MM-dd string by padding the month and day below 10: month 3 and day 7
            // give "Y-03-07", and month 11 with day 7 gives "Y-11-07". The same four-way padding
            // is repeated in every request path except onRefresh.
            if (mStartMonth < 10) {
                if (mStartDay < 10) {
                    startDate = mStartYear + "-0" + mStartMonth + "-0" + mStartDay;
                } else {
                    startDate = mStartYear + "-0" + mStartMonth + "-" + mStartDay;
                }
            } else {
                if (mStartDay < 10) {
                    startDate = mStartYear + "-" + mStartMonth + "-0" + mStartDay;
                } else {
                    startDate = mStartYear + "-" + mStartMonth + "-" + mStartDay;
                }
            }
            String endDate = "";
            if (mEndMonth < 10) {
                if (mEndDay < 10) {
                    endDate = mEndYear + "-0" + mEndMonth + "-0" + mEndDay;
                } else {
                    endDate = mEndYear + "-0" + mEndMonth + "-" + mEndDay;
                }
            } else {
                if (mEndDay < 10) {
                    endDate = mEndYear + "-" + mEndMonth + "-0" + mEndDay;
                } else {
                    endDate = mEndYear + "-" + mEndMonth + "-" + mEndDay;
                }
            }
            // A checked button labelled 否 sends status code "0"; any other label sends "4".
            if (type.equals("否")) {
                NetworkUtils.getFlightApplicationList(getResources().getString(R.string.control_pictures), page, pageSize,
                        "0", user_id, startDate, endDate, url, mHandler, mToken);
            } else {
                NetworkUtils.getFlightApplicationList(getResources().getString(R.string.control_pictures), page, pageSize,
                        "4", user_id, startDate, endDate, url, mHandler, mToken);
            }
        }
    };

    /**
     * Inflates the list layout; all wiring and the first request happen in initFindView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_history, container, false);
        initFindView(view);
        return view;
    }

    /**
     * The order matters: the host, handler, progress dialog and credentials are set first because
     * every listener registered below, and the initial request at the end, read them.
     */
    private void initFindView(View view) {
        url = DefineDBTools.getUrl(getContext(), "host");
        // Created on the thread running onCreateView, so replies are handled on the UI thread and
        // can touch views directly.
        mHandler = new MyHandler();
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        // Credentials come from the user_info preferences and default to empty strings when no
        // login has been stored.
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");
        radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        radioButton1 = (RadioButton) view.findViewById(R.id.radioButton_true);
        radioButton2 = (RadioButton) view.findViewById(R.id.radioButton_false);
        // The listener fires on both check and uncheck; it acts only on check. It refuses with a
        // toast when login_status is 离线, and otherwise asks for page 1 with code "4" without
        // showing the progress dialog.
        radioButton1.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    String login_status = preferences.getString("login_status", "");
                    if (login_status.equals("离线")) {
                        Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                    } else {
                        // Switching filters restarts paging at page 1; the reply replaces the
                        // list.
                        page = 1;
                        String startDate = "";
                        if (mStartMonth < 10) {
                            if (mStartDay < 10) {
                                startDate = mStartYear + "-0" + mStartMonth + "-0" + mStartDay;
                            } else {
                                startDate = mStartYear + "-0" + mStartMonth + "-" + mStartDay;
                            }
                        } else {
                            if (mStartDay < 10) {
                                startDate = mStartYear + "-" + mStartMonth + "-0" + mStartDay;
                            } else {
                                startDate = mStartYear + "-" + mStartMonth + "-" + mStartDay;
                            }
                        }
                        String endDate = "";
                        if (mEndMonth < 10) {
                            if (mEndDay < 10) {
                                endDate = mEndYear + "-0" + mEndMonth + "-0" + mEndDay;
                            } else {
                                endDate = mEndYear + "-0" + mEndMonth + "-" + mEndDay;
                            }
                        } else {
                            if (mEndDay < 10) {
                                endDate = mEndYear + "-" + mEndMonth + "-0" + mEndDay;
                            } else {
                                endDate = mEndYear + "-" + mEndMonth + "-" + mEndDay;
                            }
                        }
                        NetworkUtils.getFlightApplicationList(getResources().getString(R.string.control_pictures), page, pageSize,
                                "4", user_id, startDate, endDate, url, mHandler, mToken);
                    }
                }
            }
        });
        // Mirror of the listener above for the second button, except that it requests code "0".
        radioButton2.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    String login_status = preferences.getString("login_status", "");
                    if (login_status.equals("离线")) {
                        Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
                    } else {
                        page = 1;
                        String startDate = "";
                        if (mStartMonth < 10) {
                            if (mStartDay < 10) {
                                startDate = mStartYear + "-0" + mStartMonth + "-0" + mStartDay;
                            } else {
                                startDate = mStartYear + "-0" + mStartMonth + "-" + mStartDay;
                            }
                        } else {
                            if (mStartDay < 10) {
                                startDate = mStartYear + "-" + mStartMonth + "-0" + mStartDay;
                            } else {
                                startDate = mStartYear + "-" + mStartMonth + "-" + mStartDay;
                            }
                        }
                        String endDate = "";
                        if (mEndMonth < 10) {
                            if (mEndDay < 10) {
                                endDate = mEndYear + "-0" + mEndMonth + "-0" + mEndDay;
                            } else {
                                endDate = mEndYear + "-0" + mEndMonth + "-" + mEndDay;
                            }
                        } else {
                            if (mEndDay < 10) {
                                endDate = mEndYear + "-" + mEndMonth + "-0" + mEndDay;
                            } else {
                                endDate = mEndYear + "-" + mEndMonth + "-" + mEndDay;
                            }
                        }
                        NetworkUtils.getFlightApplicationList(getResources().getString(R.string.control_pictures), page, pageSize,
                                "0", user_id, startDate, endDate, url, mHandler, mToken);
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
        // Hands ll_no_data to the EmptyRecyclerView as its empty view.
        historyRecycerView.setEmptyView(ll_no_data);
        manager = new LinearLayoutManager(getActivity());
        historyRecycerView.setLayoutManager(manager);
        //addItemDecoration分割线
        historyRecycerView.addItemDecoration(new DividerItemDecoration(
                getActivity(), LinearLayoutManager.VERTICAL));
        // Drives both swipe-refresh enabling and infinite scroll from scroll events.
        historyRecycerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is allowed only while the first row is at the top. Further down
                // the list, a downward drag scrolls the list and does not start a refresh.
                pastVisiblesItems = manager.findFirstVisibleItemPosition();
                if (pastVisiblesItems == 0) {
                    mParentSRL.setEnabled(true);
                } else {
                    mParentSRL.setEnabled(false);
                }
                // Only downward scrolling (dy > 0) can trigger a load-more, so scrolling back up
                // never requests a page.
                if (dy > 0) {
                    int visibleItemCount = manager.getChildCount();
                    int totalItemCount = manager.getItemCount();
                    int pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (!loading) {
                        // Fires once the last attached child reaches the end of the data. With 5
                        // rows and 3 children starting at position 2, 3 + 2 = 5 >= 5 triggers a
                        // load.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Set before the call so the many scroll events that follow do not
                            // request the same page again; the reply handler decides when to clear
                            // it.
                            loading = true;
                            loadMoreDate();
                        }
                    }
                }
            }
        });
        //得到当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The labels are filled from today's date formatted as yyyy-MM-dd and split on "-" into
        // year, month and day. The start day label is fixed at "01" to match mStartDay.
        Date d1 = new Date();
        String t1 = sdf.format(d1);
        String year = t1.split("-")[0];
        String month = t1.split("-")[1];
        String day = t1.split("-")[2];
        mStartDayTV.setText("01");
        mStartTimeTV.setText(year + "." + month);
        mEndDayTV.setText(day);
        mEndTimeTV.setText(year + "." + month);
        // The adapter first receives the same list object as historyList. Code 30 later assigns a
        // new list, which is why each update calls setListData.
        mMyAdapter = new MyAdapter(historyList, getActivity());
        historyRecycerView.setAdapter(mMyAdapter);
        // Routes a row tap by its operateType: "1" opens ExamineActivity with menu 审核拒绝, "0" or
        // "10" opens ExamineActivity with menu 审核中, "2" opens ExamineApprovedActivity, "3" opens
        // HaveoutboundActivity and "4" opens TheEndActivity. Any other value does nothing.
        mMyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                String type = ((Map) historyList.get(position)).get("operateType").toString();
                if (type.equals("1")) {
                    Intent intent = new Intent(getActivity(), ExamineActivity.class);
                    // The row goes to the next screen as the string form of its map, produced by
                    // string concatenation.
                    intent.putExtra("data", "" + historyList.get(position));
                    intent.putExtra("menu", "审核拒绝");
                    startActivity(intent);
                } else if (type.equals("0") || type.equals("10")) {
                    Intent intent = new Intent(getActivity(), ExamineActivity.class);
                    intent.putExtra("data", "" + historyList.get(position));
                    intent.putExtra("menu", "审核中");
                    startActivity(intent);
                } else if (type.equals("2")) {
                    Intent intent = new Intent(getActivity(), ExamineApprovedActivity.class);
                    intent.putExtra("data", "" + historyList.get(position));
                    startActivity(intent);
                } else if (type.equals("3")) {
                    Intent intent = new Intent(getActivity(), HaveoutboundActivity.class);
                    intent.putExtra("data", "" + historyList.get(position));
                    startActivity(intent);
                } else if (type.equals("4")) {
                    Intent intent = new Intent(getActivity(), TheEndActivity.class);
                    intent.putExtra("data", "" + historyList.get(position));
                    startActivity(intent);
                }
            }
        });

        // The first load runs only when login_status is not 离线. It shows no toast when skipped,
        // and it always uses code "0" whichever button is checked.
        SharedPreferences preferences1 = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String login_status = preferences1.getString("login_status", "");
        if (!login_status.equals("离线")) {
            String startDate = "";
            if (mStartMonth < 10) {
                if (mStartDay < 10) {
                    startDate = mStartYear + "-0" + mStartMonth + "-0" + mStartDay;
                } else {
                    startDate = mStartYear + "-0" + mStartMonth + "-" + mStartDay;
                }
            } else {
                if (mStartDay < 10) {
                    startDate = mStartYear + "-" + mStartMonth + "-0" + mStartDay;
                } else {
                    startDate = mStartYear + "-" + mStartMonth + "-" + mStartDay;
                }
            }
            String endDate = "";
            if (mEndMonth < 10) {
                if (mEndDay < 10) {
                    endDate = mEndYear + "-0" + mEndMonth + "-0" + mEndDay;
                } else {
                    endDate = mEndYear + "-0" + mEndMonth + "-" + mEndDay;
                }
            } else {
                if (mEndDay < 10) {
                    endDate = mEndYear + "-" + mEndMonth + "-0" + mEndDay;
                } else {
                    endDate = mEndYear + "-" + mEndMonth + "-" + mEndDay;
                }
            }
            NetworkUtils.getFlightApplicationList(getResources().getString(R.string.control_pictures), page, pageSize,
                    "0", user_id, startDate, endDate, url, mHandler, mToken);
        }
    }

    /**
     * Requests the next page for the current range and filter. page is advanced and loadingMore
     * raised before the call, so reply code 31 appends the rows and code -1 can undo the page
     * step. When offline it shows a toast, and page and loadingMore stay unchanged.
     */
    public void loadMoreDate() {
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String login_status = preferences.getString("login_status", "");
        if (login_status.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
        } else {
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            // After the first page this makes page 2; a failed request brings it back to 1 in case
            // -1.
            page += 1;
            loadingMore = true;
            String startDate = "";
            if (mStartMonth < 10) {
                if (mStartDay < 10) {
                    startDate = mStartYear + "-0" + mStartMonth + "-0" + mStartDay;
                } else {
                    startDate = mStartYear + "-0" + mStartMonth + "-" + mStartDay;
                }
            } else {
                if (mStartDay < 10) {
                    startDate = mStartYear + "-" + mStartMonth + "-0" + mStartDay;
                } else {
                    startDate = mStartYear + "-" + mStartMonth + "-" + mStartDay;
                }
            }
            String endDate = "";
            if (mEndMonth < 10) {
                if (mEndDay < 10) {
                    endDate = mEndYear + "-0" + mEndMonth + "-0" + mEndDay;
                } else {
                    endDate = mEndYear + "-0" + mEndMonth + "-" + mEndDay;
                }
            } else {
                if (mEndDay < 10) {
                    endDate = mEndYear + "-" + mEndMonth + "-0" + mEndDay;
                } else {
                    endDate = mEndYear + "-" + mEndMonth + "-" + mEndDay;
                }
            }
            if (type.equals("否")) {
                NetworkUtils.getFlightApplicationList(getResources().getString(R.string.control_pictures), page, pageSize,
                        "0", user_id, startDate, endDate, url, mHandler, mToken);
            } else {
                NetworkUtils.getFlightApplicationList(getResources().getString(R.string.control_pictures), page, pageSize,
                        "4", user_id, startDate, endDate, url, mHandler, mToken);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reloads page 1 for the checked filter. It runs both from the swipe gesture and from reply
     * code 41.
     */
    @Override
    public void onRefresh() {
        // Turns the spinner on explicitly so it also shows when the refresh comes from code 41 and
        // not from a swipe; reply code 30 or -1 turns it off.
        mParentSRL.setRefreshing(true);
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String login_status = preferences.getString("login_status", "");
        if (login_status.equals("离线")) {
            Toast.makeText(getActivity(), "离线登录无法使用此功能!", Toast.LENGTH_SHORT).show();
            mParentSRL.setRefreshing(false);
        } else {
            RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
            type = rb2.getText().toString();
            page = 1;
            // Unlike the other paths, dates are joined here without zero padding, so month 3 and
            // day 7 are sent as "Y-3-7".
            if (type.equals("否")) {
                NetworkUtils.getFlightApplicationList(getResources().getString(R.string.control_pictures), page, pageSize,
                        "0", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay,
                        url, mHandler, mToken);
            } else {
                NetworkUtils.getFlightApplicationList(getResources().getString(R.string.control_pictures), page, pageSize,
                        "4", user_id, mStartYear + "-" + mStartMonth + "-" + mStartDay, mEndYear + "-" + mEndMonth + "-" + mEndDay,
                        url, mHandler, mToken);
            }
        }
    }

    /**
     * Only the two date rows are registered here; each sets choice first, because the picker's
     * callback reads it to know which end of the range to update.
     */
    @Override
    public void onClick(View view) {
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
     * Opens SelectDateDialog seeded with today's date, not the stored range. The picked date comes
     * back through onSelectDate because this fragment is passed as the listener.
     */
    private void showSelectDateDialog() {
        Calendar c = Calendar.getInstance();
        new SelectDateDialog(getActivity(), "", mToken, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                24, 1).show();
    }

    /**
     * Same flow as onDateSetListener: stores the picked date on the side named by choice,
     * refreshes the labels and reloads page 1. The time and position arguments are not read.
     */
    @Override
    public void onSelectDate(int year, int monthOfYear, int dayOfMonth, long time, int position) {
        // mTime keeps the picked date as year-month-day with no padding and a 1-based month.
        mTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        StringBuffer days;
        if ((monthOfYear + 1) < 10) {
            if (dayOfMonth < 10) {
                days = new StringBuffer().append(year).append(".").append("0").append(monthOfYear + 1).append("");
            } else {
                days = new StringBuffer().append(year).append(".").append("0").append(monthOfYear + 1).append("");
            }
        } else {
            if (dayOfMonth < 10) {
                days = new StringBuffer().append(year).append(".").append(monthOfYear + 1).append("");
            } else {
                days = new StringBuffer().append(year).append(".").append(monthOfYear + 1).append("");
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
            mStartTimeTV.setText(days.toString());
        } else if (choice == 2) {
            mEndYear = year;
            mEndMonth = monthOfYear + 1;
            mEndDay = dayOfMonth;
            if (dayOfMonth < 10) {
                mEndDayTV.setText(String.valueOf("0" + dayOfMonth));
            } else {
                mEndDayTV.setText(String.valueOf(dayOfMonth));
            }
            mEndTimeTV.setText(days.toString());
        }
        // The progress dialog blocks input until the reply handler dismisses it.
        mDialog.setMessage("正在列表数据...");
        mDialog.show();
        RadioButton rb2 = (RadioButton) getActivity().findViewById(radioGroup.getCheckedRadioButtonId());
        type = rb2.getText().toString();
        page = 1;
        String startDate = "";
        if (mStartMonth < 10) {
            if (mStartDay < 10) {
                startDate = mStartYear + "-0" + mStartMonth + "-0" + mStartDay;
            } else {
                startDate = mStartYear + "-0" + mStartMonth + "-" + mStartDay;
            }
        } else {
            if (mStartDay < 10) {
                startDate = mStartYear + "-" + mStartMonth + "-0" + mStartDay;
            } else {
                startDate = mStartYear + "-" + mStartMonth + "-" + mStartDay;
            }
        }
        String endDate = "";
        if (mEndMonth < 10) {
            if (mEndDay < 10) {
                endDate = mEndYear + "-0" + mEndMonth + "-0" + mEndDay;
            } else {
                endDate = mEndYear + "-0" + mEndMonth + "-" + mEndDay;
            }
        } else {
            if (mEndDay < 10) {
                endDate = mEndYear + "-" + mEndMonth + "-0" + mEndDay;
            } else {
                endDate = mEndYear + "-" + mEndMonth + "-" + mEndDay;
            }
        }
        if (type.equals("否")) {
            NetworkUtils.getFlightApplicationList(getResources().getString(R.string.control_pictures), page, pageSize,
                    "0", user_id, startDate, endDate, url, mHandler, mToken);
        } else {
            NetworkUtils.getFlightApplicationList(getResources().getString(R.string.control_pictures), page, pageSize,
                    "4", user_id, startDate, endDate, url, mHandler, mToken);
        }
    }

    /**
     * Runs on the UI thread and dispatches replies by msg.what: -1 failure, 0 images, 1 row
     * update, 25 read-status change, 29 forward, 30 first page, 31 next page, 41 refresh. Other
     * codes are ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A failure after a load-more rolls the page back and clears loading, so the next
                // downward scroll asks for the same page again. For example, a failed request for
                // page 3 leaves page at 2.
                case -1:
                    if (loadingMore && page > 1) {
                        loadingMore = false;
                        page -= 1;
                        loading = false;
                    }
                    // Spinners are stopped before the activity check so they never stay on after a
                    // failure, even when no toast can be shown.
                    mParentSRL.setRefreshing(false);
                    mDialog.dismiss();
                    if (getActivity() == null) {
                        break;
                    }
                    // Picks the message: a connectivity toast when no network is up, the payload
                    // text when one was sent, and a generic retry toast otherwise.
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        Toast.makeText(getActivity(), "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                    } else if (msg.obj != null) {
                        Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "链接访问异常，请重试!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // For each entry, shows an 80x80 scaled copy of the bitmap and inserts the view at
                // index 0 of its layout, so each later image goes in front of the earlier ones. A
                // tap opens ImageDetailActivity with the unscaled bitmap.
                case SET_IMAGE:
                    List list = (List) msg.obj;
                    for (int i = 0; i < list.size(); i++) {
                        final Map map = (Map) list.get(i);
                        final ImageView eventImageView = (ImageView) map.get("eventImageView");
                        Bundle bundler = (Bundle) map.get("bundle");
                        Bitmap srcBmp = bundler.getParcelable("bitmap");
                        Bitmap bitmap = Bitmap.createScaledBitmap(srcBmp, 80, 80, true);
                        eventImageView.setImageBitmap(bitmap);
                        String s = (String) map.get("listImage");
                        LinearLayout imagesLinearLayout = (LinearLayout) map.get("imagesLinearLayout");
                        imagesLinearLayout.addView(eventImageView, 0);
                        // The tag Bundle carries the original full-size bitmap, not the 80x80
                        // copy, so the detail screen gets the full image.
                        final Bundle b = new Bundle();
                        Bitmap bitmap1 = bundler.getParcelable("bitmap");
                        b.putParcelable("bitmap", bitmap1);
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
                // Lets a sender trigger a full reload of page 1 by message.
                case 41:
                    onRefresh();
                    break;
                // Patches one row in place from a JSONObject payload. It is ignored when the list
                // is empty, and the progress dialog is dismissed in every case.
                case 1://更新数据
                    mDialog.dismiss();
                    if (historyList != null && historyList.size() > 0) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        String type = jsonObject.getString("flowStatus");
                        int position = -1;
                        // The row is found in one of two ways. If the message carries "position",
                        // that index is used and a code 120 notice goes to the socket session,
                        // with any failure, such as no open session, ignored. Otherwise the
                        // eventId is matched against every row, and the last match wins. If
                        // nothing matches, no row is updated.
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
                        // No matching row: the message is dropped and nothing is redrawn.
                        if (position < 0) {
                            break;
                        }
                        Map historyMap = (Map) historyList.get(position);
                        // result is overwritten only when present. plan and operatorName are
                        // overwritten together whenever plan is present. flowStatus is always
                        // written, even when the payload has none.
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
                        // Removing and reinserting at the same index keeps the row order
                        // unchanged.
                        historyList.remove(position);
                        historyList.add(position, historyMap);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                        // An image upload follows only for updates that did not come through the
                        // socket (no isSocket key) and whose row names a result image. The row
                        // position, image name, picture and eventId are passed along.
                        if (jsonObject.get("isSocket") == null && historyMap.get("resultImgName") != null) {
                            // The dialog is shown only while the activity is alive; the upload
                            // request is sent either way.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                mDialog.setMessage("文字上传完毕，正在上传图片,请勿关闭");
                                mDialog.show();
                            }
                            NetworkUtils.updateEvenResultPic(position, historyMap.get("resultImgName").toString(),
                                    historyMap.get("resultPic").toString(), historyMap.get("eventId").toString(), url, mHandler, mToken);
                        }
                    }
                    break;
                // Passes the payload unchanged to PatrolMainActivity's handler under code 9531, so
                // that handler must exist when this code arrives.
                case 29:
                    Message msg2 = new Message();
                    msg2.what = 9531;
                    msg2.obj = msg.obj;
                    PatrolMainActivity.mHandler.sendMessage(msg2);
                    break;
                // Replaces the whole list with the first page from the payload. A page shorter
                // than pageSize stops paging: 3 rows set loading to true, while a full 5 rows
                // leave paging open.
                case 30:  //刷新
                    // Clears the old list object before the new one is assigned, so the adapter,
                    // which may still reference it, sees no stale rows until setListData runs.
                    if (historyList.size() > 0) {
                        historyList.clear();
                    }
                    historyList = (List) msg.obj;
                    if (historyList.size() < pageSize) {
                        loading = true;
                    } else {
                        loading = false;
                    }
                    // Normally the adapter exists from initFindView and only needs new data; the
                    // else path covers a reply arriving with no adapter.
                    if (mMyAdapter != null) {
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    } else {
                        mMyAdapter = new MyAdapter(historyList, getActivity());
                        historyRecycerView.setAdapter(mMyAdapter);
                    }
                    mDialog.dismiss();
                    mParentSRL.setRefreshing(false);
                    break;
                // Appends the next page from a JSONArray payload. loadingMore is cleared before
                // the activity check, so a reply arriving after the activity is gone drops the
                // rows and leaves loading true.
                case 31:
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    loadingMore = false;
                    if (getActivity() == null) {
                        break;
                    }
                    historyList.addAll(jsonArray);
                    // Only a page of exactly pageSize rows reopens paging: 5 rows allow another
                    // load, while 2 rows end it with the no-more-data toast.
                    if (jsonArray.size() == pageSize) {
                        loading = false;
                        Toast.makeText(getActivity(), "数据已加载更多", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "已没有更多的数据", Toast.LENGTH_SHORT).show();
                    }
                    mMyAdapter.setListData(historyList);
                    mMyAdapter.notifyDataSetChanged();
                    break;
                // The payload is a row position as text. That row's readStatus is set to 1, and
                // the list is re-sorted so rows with lower readStatus come first. A row that is
                // not a JSONObject leaves the list unchanged.
                case 25:
                    try {
                        int posi = Integer.valueOf(msg.obj.toString());
                        JSONObject jsonObject1 = (JSONObject) historyList.get(posi);
                        jsonObject1.remove("readStatus");
                        jsonObject1.put("readStatus", 1);
                        historyList.remove(posi);
                        historyList.add(posi, jsonObject1);
                        historyList = sortList(historyList);
                        mMyAdapter.setListData(historyList);
                        mMyAdapter.notifyDataSetChanged();
                    } catch (ClassCastException e) {
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //排序根据readStatus  设置
    public static List sortList(List sortList) {
        // In-place bubble sort by ascending readStatus. It swaps only on strictly greater, so rows
        // with equal status keep their order. readStatus values [1,0,1,0] become [0,1,0,1] after
        // the first pass and [0,0,1,1] after the second.
        for (int i = 0; i < sortList.size(); i++) {
            for (int j = 0; j < sortList.size() - 1 - i; j++) {
                JSONObject oneJsonObject = (JSONObject) sortList.get(j);
                JSONObject twoJsonObject = (JSONObject) sortList.get(j + 1);
                // Both rows need a readStatus value: getInteger returns an Integer, and comparing
                // it with > unboxes it.
                if (oneJsonObject.getInteger("readStatus") > twoJsonObject.getInteger("readStatus")) {
                    // Swaps positions j and j+1 by remove and insert. After removing a, b sits at
                    // j; inserting b there and removing the duplicate at j+1 leaves [b], and
                    // inserting a at j+1 gives [b, a].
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
     * Row-tap callback that receives the tapped view and the adapter position.
     */
    interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    /**
     * Binds record maps to rows of item_droneinandout_history, each with a nested horizontal strip
     * of media URLs.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Context mContext;
        private OnItemClickListener mOnItemClickListener;
        private List mHistoryList;
        private LayoutInflater inflater;

        public MyAdapter(List historyList, Context context) {
            mHistoryList = historyList;
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_droneinandout_history, parent, false);
            MyAdapter.ViewHolder viewHolder = new MyAdapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
            MyAdapter.ViewHolder mHolder = holder;
            Map historyMap = (Map) historyList.get(position);
            mHolder.droneinandoutTime.setText("" + historyMap.get("createDate"));
            // The user and config fields are read as text and parsed as JSON only when the text is
            // neither empty nor "null", the text string concatenation gives for a missing value.
            String user = "" + historyMap.get("user");
            if (!(user.equals("") || user.equals("null"))) {
                JSONObject object = JSON.parseObject(user);
                mHolder.droneinandoutName.setText(object.getString("name"));
            }
            mHolder.droneinandoutModel.setText("" + historyMap.get("uavTypes"));
            String config = "" + historyMap.get("config");
            if (!(config.equals("") || config.equals("null"))) {
                JSONObject object = JSON.parseObject(config);
                mHolder.droneinandoutType.setText(object.getString("val"));
            }
            mHolder.droneinandoutDate.setText("" + historyMap.get("flyDate"));
            // The colour is reset to green on every bind because holders are recycled; only status
            // 1 turns it red.
            mHolder.droneState.setTextColor(getResources().getColor(R.color.fresh_green));
            if (historyMap.get("operateType") != null) {
                // Maps operateType to a label: 0 审核中, 2 审核通过, 3 已出库, 4 已入库, 1 审核不通过 and 10 待审核.
                // Other values leave the previous text.
                int warnStatus = Integer.valueOf(historyMap.get("operateType").toString());
                if (warnStatus == 0) {
                    mHolder.droneState.setText("审核中");
                } else if (warnStatus == 2) {
                    mHolder.droneState.setText("审核通过");
                } else if (warnStatus == 3) {
                    mHolder.droneState.setText("已出库");
                } else if (warnStatus == 4) {
                    mHolder.droneState.setText("已入库");
                } else if (warnStatus == 1) {
                    mHolder.droneState.setText("审核不通过");
                    mHolder.droneState.setTextColor(getResources().getColor(R.color.unread_red));
                }else if (warnStatus == 10) {
                    mHolder.droneState.setText("待审核");
                }
            }
            // Collects media URLs for the strip. Status 3 reads outImg and status 4 reads
            // enterImg; each is a JSON object keyed by the ids listed in uavIds, each holding an
            // array of paths that get the image server prefix. With uavIds "a,b" and
            // {"a":["x.jpg"]}, one URL is built and b is skipped.
            final JSONArray imgPics = new JSONArray();
            // Any parse or lookup error is logged, and the strip keeps the URLs gathered up to
            // that point.
            try {
                int warnStatus = Integer.valueOf(historyMap.get("operateType").toString());
                if (warnStatus == 3) {
                    String uavIds = "" + historyMap.get("uavIds");
                    if (uavIds != null) {
                        String[] uavIdArray = uavIds.split(",");
                        if (uavIdArray.length > 0) {
                            JSONObject datas = JSON.parseObject("" + historyMap.get("outImg"));
                            for (int u = 0; u < uavIdArray.length; u++) {
                                JSONArray array = datas.getJSONArray(uavIdArray[u]);
                                if (array == null) continue;
                                for (int i = 0; i < array.size(); i++) {
                                    imgPics.add(getResources().getString(R.string.web_head_image_server_url) + array.get(i));
                                }
                            }
                        }
                    }
                } else if (warnStatus == 4) {
                    String uavIds = "" + historyMap.get("uavIds");
                    if (uavIds != null) {
                        String[] uavIdArray = uavIds.split(",");
                        if (uavIdArray.length > 0) {
                            JSONObject datas = JSON.parseObject("" + historyMap.get("enterImg"));
                            for (int u = 0; u < uavIdArray.length; u++) {
                                JSONArray array = datas.getJSONArray(uavIdArray[u]);
                                if (array == null) continue;
                                for (int i = 0; i < array.size(); i++) {
                                    imgPics.add(getResources().getString(R.string.web_head_image_server_url) + array.get(i));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("imgException", e.toString());
            }
            // A new layout manager and ImageAdapter are created on every bind, so the strip always
            // reflects the current row.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ImageAdapter adapter = new ImageAdapter(mContext, imgPics);
            adapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int position) {
                    // Paths containing ".mp4" open the video screen with the same URL for both
                    // stream extras; anything else opens ImageDetailActivity with the URL.
                    if (imgPics.getString(position).contains(".mp4")){
                        Intent intent = new Intent(getActivity(), DroneVideoMainActivity.class);
                        intent.putExtra("vlRtmp", imgPics.getString(position));
                        intent.putExtra("irRtmp", imgPics.getString(position));
                        intent.putExtra("id", "");
                        intent.putExtra("image", "");
                        intent.putExtra("name", "");
                        startActivity(intent);
                    }else {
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
            // The count comes from mHistoryList, which setListData keeps pointed at the fragment's
            // current list.
            return mHistoryList.size();
        }

        /**
         * Swaps the list reference only; callers must call notifyDataSetChanged afterwards, as
         * every call site in MyHandler does.
         */
        public void setListData(List historyList) {
            mHistoryList = historyList;
        }

        /**
         * Must be set before any row is tapped, since the holder's click handler calls the
         * listener directly.
         */
        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout ll_type;
            private TextView droneState, droneinandoutTime, droneinandoutName, droneinandoutModel, droneinandoutType, droneinandoutDate;
            private ImageView iv_new, iv_history_img;
            private TextView tv_event_img;
            private RecyclerView rv_callning_image;
            private LinearLayout replylayout;

            public ViewHolder(View itemView) {
                super(itemView);
                ll_type = (LinearLayout) itemView.findViewById(R.id.ll_type);
                droneState = (TextView) itemView.findViewById(R.id.droneState);
                droneinandoutTime = (TextView) itemView.findViewById(R.id.droneinandoutTime);
                droneinandoutName = (TextView) itemView.findViewById(R.id.droneinandoutName);
                droneinandoutModel = (TextView) itemView.findViewById(R.id.droneinandoutModel);
                droneinandoutType = (TextView) itemView.findViewById(R.id.droneinandoutType);
                droneinandoutDate = (TextView) itemView.findViewById(R.id.droneinandoutDate);
                iv_new = (ImageView) itemView.findViewById(R.id.iv_new);
                iv_history_img = (ImageView) itemView.findViewById(R.id.iv_history_img);
                tv_event_img = (TextView) itemView.findViewById(R.id.tv_event_img);
                rv_callning_image = (RecyclerView) itemView.findViewById(R.id.rv_callning_image);
                replylayout = (LinearLayout) itemView.findViewById(R.id.replylayout);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the holder's current layout position, so taps map to the row as
                        // it is shown now, not as it was first bound.
                        mOnItemClickListener.setOnItemClickListener(v, getPosition());
                    }
                });
            }
        }
    }

    /**
     * Clears the static handler so it no longer keeps this fragment and its destroyed views
     * reachable once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler = null;
    }
}
