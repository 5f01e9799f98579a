/*
 * Registers a flight. It reads the user's id, token and server host, and asks the server for
 * configuration entries and a UAV list. It fills two spinners from the reply, lets the user pick a
 * date, and submits the chosen UAV id. Both requests pass mHandler, and MyHandler acts on the
 * message codes that come back: 3 fills the lists, 1 confirms success and closes the screen, and
 * -1 and -3 show the message text. A single progress dialog is shown before each request and
 * dismissed on any reply. Spinner positions index the lists that code 3 builds, so a submission
 * reads data from the earlier load.
 */
package com.britelin.spt.mobile.activity.droneInandOutbound.ApplyFlight;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.droneInandOutbound.NotApproved.RejectionAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.dialog.SelectDateDialog;
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SharePreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlightRegistrationActivity extends BaseActivity implements View.OnClickListener, SelectDateDialog.OnSelectDateListener {
    private TextView applyflyeret;
    private EditText applytasktypeet;
    private CheckBox applyjicchuxinxicb;
    private LinearLayout applyjicchuxinxill;
    private EditText applyrouteet;
    private TextView applytimeet;
    private RejectionAdapter rejectionAdapter;
    private RecyclerView flyapplyry;
    /**
     * Read from the user_info preferences in initview and sent with each request; an empty string
     * when the key is absent.
     */
    private String user_id;
    private String mToken;
    public Handler mHandler;
    private ProgressDialog mDialog;
    /**
     * Server host looked up through DefineDBTools under the key host and passed to both requests.
     */
    private String url;
    private LinearLayoutManager linearLayoutManager;
    private List<Map<String,String>> list=new ArrayList<>();
    private String mTime;
    private Map<String,String> map;
    private JSONArray array4=new JSONArray();
    private JSONArray array6=new JSONArray();
    private JSONObject uavJson=new JSONObject();
    private String[] uavJsonId={};
    private List uavId=new ArrayList();
    private String [] uavTypes={};
    private List<Map> uavType=new ArrayList<>();
    /**
     * Gets each uavId in reply order, alongside mapList and typeList_gd1, so one index points at
     * the same UAV in all three lists.
     */
    private List uavId_list=new ArrayList();
    /**
     * One map per UAV with keys uavId and uavModel; uavModel takes the reply's uavType field.
     */
    private List<Map> mapList=new ArrayList<>();
    private String userIdAndName;
    private TextView flyapplydeltv;
    private Spinner Spinner01;
    private Spinner Spinner02;
    LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }


    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_flight_registration,null);
    }
    /**
     * Used only to format the date view's initial text.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Calendar ca = Calendar.getInstance();
    /**
     * These defaults hold until a date is chosen: the current year, a 1-based month converted from
     * Calendar's 0-based MONTH, and day 1.
     */
    int mStartYear = ca.get(Calendar.YEAR);
    int mStartMonth = ca.get(Calendar.MONTH) + 1;
    int mStartDay = 1;
    /**
     * Set to 1 by a tap on the date view; only then does a picked date overwrite the mStart
     * values.
     */
    int choice = 0;
    private String User="";

    //日期选择
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if ((monthOfYear + 1) < 10) {
                if ((dayOfMonth) < 10) {
                    new StringBuffer().append(year).append(".").append("0").append(monthOfYear + 1).append("").toString();
                } else {
                    new StringBuffer().append(year).append(".").append("0").append(monthOfYear + 1).append("").toString();
                }
            } else {
                if ((dayOfMonth) < 10) {
                    new StringBuffer().append(year).append(".").append(monthOfYear + 1).append("").toString();
                } else {
                    new StringBuffer().append(year).append(".").append(monthOfYear + 1).append("").toString();
                }
            }
            if (choice == 1) {//开始时间
                mStartYear = year;
                mStartMonth = monthOfYear + 1;
                mStartDay = dayOfMonth;

            }
            // Builds a yyyy-MM-dd string by hand from the 1-based mStart values, putting a 0
            // before a one-digit month or day; month 3 and day 12 become -03-12 after the year.
            String date = "";
            if (mStartMonth < 10) {
                if (mStartDay < 10) {
                    date = mStartYear + "-0" + mStartMonth + "-0" + mStartDay;
                } else {
                    date = mStartYear + "-0" + mStartMonth + "-" + mStartDay;
                }
            } else {
                if (mStartDay < 10) {
                    date = mStartYear + "-" + mStartMonth + "-0" + mStartDay;
                } else {
                    date = mStartYear + "-" + mStartMonth + "-" + mStartDay;
                }
            }
            applytimeet.setText(date);

        }
    };

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // mTitleTV, mMenuTwoTV and mBgIV come from BaseActivity and are set up here before the
        // form itself.
        mTitleTV.setText("飞行登记");
        mMenuTwoTV.setVisibility(View.GONE);
        initview();
        mBgIV.setBackground(null);
    }

    private void initview() {
        // The host, user id and token must be loaded before the request at the end of this method,
        // which sends all three.
        url=DefineDBTools.getUrl(this,"host");
        SharedPreferences preferences=getSharedPreferences("user_info",MODE_PRIVATE);
        user_id=preferences.getString("user_id","");
        mToken = preferences.getString("token", "");
        // The handler and dialog are created before the request goes out, because MyHandler
        // dismisses the dialog on every message it receives.
        mHandler = new MyHandler();
        mDialog = new ProgressDialog(this);
        mDialog.setCanceledOnTouchOutside(false);

        // This is a local TextView; the EditText field of the same name is not assigned by this
        // class.
        TextView applytasktypeet= (TextView) findViewById(R.id.applytasktypeet);
        String task=preferences.getString("name","");
        applytasktypeet.setText(task);

        applyjicchuxinxicb=findViewById(R.id.applyjicchuxinxicb);
        applyjicchuxinxill=findViewById(R.id.applyjicchuxinxill);
        applytimeet = (TextView) findViewById(R.id.applytimeet);
        // The "(点击修改)" suffix stays until a date is picked; onSelectDate then replaces the whole
        // text with the bare date.
        applytimeet.setText(dateFormat.format(new Date())+"(点击修改)");
        applytimeet.setOnClickListener(this);
        findViewById(R.id.flyapplysavebt).setOnClickListener(this);
        findViewById(R.id.realativelayout).setOnClickListener(this);
        // The dialog stays up until MyHandler receives any message for this request.
        mDialog.setMessage("正在获取飞行申请的设备...");
        mDialog.show();
        NetworkUtils.flightApplication(getResources().getString(R.string.control_pictures),user_id,url,mHandler,mToken);
        Log.e("LoginActivity1", SharePreferenceUtils.getTaskID(getApplicationContext()));
        SharedPreferences sp=getSharedPreferences("user_info",MODE_PRIVATE);
        String polygonNumber=sp.getString("polygonNumber","");
        // This shows only a toast; the save button stays wired and this check does not block
        // submission.
        if(TextUtils.isEmpty(polygonNumber)) {
            Toast.makeText(this,"提示:请先签到巡护,才能提交飞行登记",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 弹出日期选择器
     */
    private void showSelectDateDialog() {
        Calendar c = Calendar.getInstance();
        // The dialog opens at today's date, and since this activity is the listener, the chosen
        // date comes back through onSelectDate.
        new SelectDateDialog(this,"",mToken,FlightRegistrationActivity.this,
                c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DATE),24,1).show();
    }
    @Override
    public void onSelectDate(int year,int month,int day,long time,int position) {
        // mTime keeps the month as month+1 without padding, unlike the padded text shown below.
        mTime = year+"-"+(month+1)+"-"+day;
        if((month+1)<10){
            if((day)<10){
                new StringBuffer().append(year).append(".").append("0").append(month+1).append("").toString();

            }else{
                new StringBuffer().append(year).append(".").append("0").append(month+1).append("").toString();
            }
        }else{
            if((day)<10){
                new StringBuffer().append(year).append(".").append(month+1).append("").toString();

            }else{
                new StringBuffer().append(year).append(".").append(month+1).append("").toString();

            }
        }
        // choice is already 1 here, because the date view's click sets it before opening the
        // dialog, so the picked date always replaces the defaults.
        if (choice == 1) {//开始时间
            mStartYear = year;
            mStartMonth = month + 1;
            mStartDay = day;

        }

        // Padding follows the same rule as the DatePickerDialog listener, and the result becomes
        // the date view's entire text.
        String date = "";
        if (mStartMonth < 10) {
            if (mStartDay < 10) {
                date = mStartYear + "-0" + mStartMonth + "-0" + mStartDay;
            } else {
                date = mStartYear + "-0" + mStartMonth + "-" + mStartDay;
            }
        } else {
            if (mStartDay < 10) {
                date = mStartYear + "-" + mStartMonth + "-0" + mStartDay;
            } else {
                date = mStartYear + "-" + mStartMonth + "-" + mStartDay;
            }
        }
        applytimeet.setText(date);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.realativelayout:
                // isShown is false when the panel or any of its ancestors is hidden, and the arrow
                // icon is swapped to match the new state.
                if (applyjicchuxinxill.isShown()){
                    applyjicchuxinxill.setVisibility(View.GONE);
                    findViewById(R.id.image).setBackground(getResources().getDrawable(R.drawable.ic_closejt));
                }else {
                    applyjicchuxinxill.setVisibility(View.VISIBLE);
                    findViewById(R.id.image).setBackground(getResources().getDrawable(R.drawable.ic_openjt));
                }
                break;
            case R.id.applytimeet:
                choice=1;
                showSelectDateDialog();
                break;
            case  R.id.flyapplysavebt:
                // The list is empty until a code-3 reply has added UAVs, and typeList_gd1.get
                // would fail on an empty list.
                if (typeList_gd1.isEmpty()) {
                    Toast.makeText(this, "暂无可提交的设备", Toast.LENGTH_SHORT).show();
                    break;
                }
                mDialog.setMessage("正在提交飞行登记...");
                mDialog.show();
                // Sends the uavId at the selected spinner position. returntype_gd1 stays 0, the
                // first entry, until the user picks another item. The list is filled by the
                // code-3 reply; while it is empty, the check above only shows a toast.
                NetworkUtils.uav(typeList_gd1.get(returntype_gd1)+"",user_id,url,mHandler,mToken);
                break;
        }
    }


    /**
     * These hold the configDate entries: typeList_gd holds each val for display, typeList_gds
     * holds the matching id/name map at the same index, and returntype_gd holds the selected
     * position, 0 by default.
     */
    List<Map> typeList_gds = new ArrayList<>();
    List typeList_gd = new ArrayList();
    int returntype_gd = 0;

    /**
     * Binds typeList_gd to the myspinner view and records each picked position; MyHandler calls it
     * only once the list has entries.
     */
    private void spinnerData() {
        MySpinner myspinner = (MySpinner) findViewById(R.id.myspinner);
        myspinner.setData(typeList_gd);
        myspinner.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                returntype_gd=position;
            }
        });
    }

    /**
     * These hold the UAV ids: typeList_gd1 has one uavId per reply entry, and returntype_gd1
     * indexes it when the save button is pressed.
     */
    List<Map> typeList_gd1s = new ArrayList<>();
    List typeList_gd1 = new ArrayList();
    int returntype_gd1 = 0;

    /**
     * Binds the UAV ids to myspinner1; a selection changes which id the save button sends.
     */
    private void spinnerData1() {
        MySpinner myspinner = (MySpinner) findViewById(R.id.myspinner1);
        myspinner.setData(typeList_gd1);
        myspinner.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                returntype_gd1=position;
            }
        });
    }

    /**
     * Built with Handler's no-argument constructor, so it runs on the looper of the thread that
     * called initview.
     */
    class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissing here, before the switch, closes the dialog for every code, including ones
            // this switch does not handle.
            if (mDialog.isShowing()){
                mDialog.dismiss();
            }
            switch (msg.what){
                case 3:
                    // Any parse failure, or a missing array whose null then fails on size, lands
                    // in the catch and is only logged; entries added before the failure stay in
                    // the lists.
                    try {
                        JSONObject jsonObject = JSON.parseObject(msg.obj + "");
                            jsonObject.getJSONArray("lineData");
                            // Each configDate entry adds its val to the display list and an
                            // id/name map at the same index in typeList_gds.
                            JSONArray jsonArray2 = jsonObject.getJSONArray("configDate");
                            for (int i=0; i<jsonArray2.size(); i++){
                                JSONObject json = jsonArray2.getJSONObject(i);
                                typeList_gd.add(json.getString("val"));
                                Map<String,String> map=new HashMap<>();
                                map.put("id",json.getString("id"));
                                map.put("name",json.getString("name"));
                                typeList_gds.add(map);
                            }
                        // The spinner is bound only when at least one entry arrived, so an empty
                        // reply leaves it without data.
                        if(typeList_gd.size()>0){
                            spinnerData();
                        }
                        JSONArray jsonArray1=jsonObject.getJSONArray("uavData");
                        // Each uavData entry's uavId is added to uavId_list, mapList and
                        // typeList_gd1 in the same order.
                        for (int i=0; i<jsonArray1.size(); i++){
                                JSONObject json = jsonArray1.getJSONObject(i);
                                Log.e("sadas",json.toString());
                                uavId_list.add(json.getString("uavId"));
                                Map<String,String> map=new HashMap<>();
                                map.put("uavId",json.getString("uavId"));
                                map.put("uavModel",json.getString("uavType"));
                                mapList.add(map);
                            typeList_gd1.add(json.getString("uavId"));
                            }
                        // When no UAV arrives, the spinner stays unbound and the save check keeps
                        // refusing to submit.
                        if (typeList_gd1.size()>0){
                            spinnerData1();
                        }
                    }catch (Exception e){
                        Log.e("aeqw",e.toString());
                    }
                    break;
                // finish closes the screen only after the toast is queued, so the confirmation
                // still appears.
                case 1:
                    Toast.makeText(FlightRegistrationActivity.this, "飞行登记成功", Toast.LENGTH_SHORT).show();
                    finish();

                    break;
                // msg.obj is turned into text by string concatenation, so a null obj would show as
                // the word null.
                case -3:
                    Toast.makeText(FlightRegistrationActivity.this, msg.obj+"", Toast.LENGTH_SHORT).show();

                    break;
                // This case has the same handling as -3: the reply object's text is shown, and the
                // screen stays open.
                case -1:
                    Toast.makeText(FlightRegistrationActivity.this, msg.obj+"", Toast.LENGTH_SHORT).show();

                    break;
            }
        }
    }
}
