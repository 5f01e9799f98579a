/*
 * Builds and submits a flight task application. Startup reads rotor parameter templates from the
 * local database and the user id and token from preferences, then requests the server
 * configuration. MyHandler receives the reply and fills the route and config spinners, the
 * selectable devices and the approver name. Devices are added through go and removed through Delgo
 * and then dialog, and each change updates the ordered collections uavId, uavType, uavJsonId and
 * uavTypes plus the uavJson map before initadapter rebuilds the parameter list. Saving collects
 * each device's edited parameters from RejectionAdapter, resolves the chosen spinner ids and the
 * date, and posts the application, whose outcome MyHandler also handles.
 */
package com.britelin.spt.mobile.activity.droneInandOutbound.ApplyFlight;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.droneInandOutbound.DroneInandOutListFragment;
import com.britelin.spt.mobile.activity.droneInandOutbound.NotApproved.RejectionAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.dialog.SelectDateDialog;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @function: 飞行申请
 */
public class FlyApplyActivity extends BaseActivity implements View.OnClickListener, SelectDateDialog.OnSelectDateListener {
    private CheckBox applyjicchuxinxicb;
    private LinearLayout applyjicchuxinxill;
    private EditText applytasktypeet;
    private TextView applytimeet;
    private EditText applyrouteet;
    private TextView applyflyeret;
    private RecyclerView flyapplyry;
    private LinearLayoutManager linearLayoutManager;
    private RejectionAdapter rejectionAdapter;
    private String user_id;//用户id
    private ProgressDialog mDialog;
    public Handler mHandler;
    private String url;
    private String mToken;
    private Map<String, String> map;
    AlertDialog alertDialog;
    AlertDialog.Builder builder;
    LinearLayout layout;
    private List<Map<String, String>> list = new ArrayList<>();
    /**
     * Parameter template entries, one "{name,0,valA}" string per local config whose val is "四旋翼",
     * in the same name,value,unit layout the save step produces, with the value started at 0; go
     * attaches this array to every device of that model.
     */
    private JSONArray array4 = new JSONArray();
    /**
     * Template entries for configs whose val is "六旋翼"; go attaches this array to every device
     * whose model is not "四旋翼".
     */
    private JSONArray array6 = new JSONArray();
    /**
     * Maps each added device id to its template array; go refuses an id that is already a key
     * here, and the delete branch of dialog removes the key.
     */
    private JSONObject uavJson = new JSONObject();
    /**
     * Added device ids in insertion order, rebuilt by joining uavId with commas and splitting; an
     * empty array hides the tishi view and makes Delgo and the save step refuse to continue.
     */
    private String[] uavJsonId = new String[]{};
    /**
     * Added device ids; positions here match uavJsonId, the Delgo list and the position the delete
     * confirmation receives.
     */
    private List uavId = new ArrayList();
    /**
     * Model names of the added devices, built from uavType in the same order as uavJsonId and
     * handed to RejectionAdapter alongside it.
     */
    private String[] uavTypes = new String[]{};
    /**
     * One {id, type} map per added device, kept in step with uavId so uavTypes can be rebuilt
     * after an add or a delete.
     */
    private List<Map> uavType = new ArrayList<>();
    private List uavId_list = new ArrayList();
    /**
     * Devices offered by the server, each a map with uavId and uavModel; go lists them and reads
     * the model of the chosen row.
     */
    private List<Map> mapList = new ArrayList<>();
    /**
     * Comma-separated "id,name" from the server reply; the name part is shown as the approver and
     * the id part is sent as checkUserId, while null or empty blocks saving.
     */
    private String userIdAndName;
    /**
     * Formats today's date both for the initial hint text and for the fallback flyDate when the
     * user never picked a date.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Calendar ca = Calendar.getInstance();
    /**
     * Defaults used only when choice is not 1: the current year, the 1-based current month and day
     * 1.
     */
    int mStartYear = ca.get(Calendar.YEAR);
    int mStartMonth = ca.get(Calendar.MONTH) + 1;
    int mStartDay = 1;
    private Dialog mTaskDialog;
    private TextView flyapplydeltv;
    private Spinner Spinner01;
    private Spinner Spinner02;
    String[] data;
    /**
     * Set to 1 when the date field is tapped; only then does a picked date overwrite mStartYear,
     * mStartMonth and mStartDay.
     */
    int choice = 0;
    private String User = "";
    /**
     * Unpadded "year-month-day" of the last picked date, with the month converted to 1-based.
     */
    private String mTime;

    /**
     * Date-set callback that writes the chosen date, zero-padded as yyyy-MM-dd, into the date
     * field.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            StringBuffer sb = new StringBuffer();
            if ((monthOfYear + 1) < 10) {
                if (dayOfMonth < 10) {
                    sb.append(year).append(".").append("0").append(monthOfYear + 1).append("").toString();
                } else {
                    sb.append(year).append(".").append("0").append(monthOfYear + 1).append("").toString();
                }
            } else {
                if (dayOfMonth < 10) {
                    sb.append(year).append(".").append(monthOfYear + 1).append("").toString();
                } else {
                    sb.append(year).append(".").append(monthOfYear + 1).append("").toString();
                }
            }
            // Picker months are 0-based, so 1 is added before storing; without choice == 1 the
            // earlier defaults are shown instead.
            if (choice == 1) {
                mStartYear = year;
                mStartMonth = monthOfYear + 1;
                mStartDay = dayOfMonth;
            }
            String StartDate;
            // Pads month and day to two digits: month 3 and day 7 become "-03-07", while month 11
            // and day 25 stay "-11-25".
            if (mStartMonth < 10) {
                if (mStartDay < 10) {
                    StartDate = mStartYear + "-0" + mStartMonth + "-0" + mStartDay;
                } else {
                    StartDate = mStartYear + "-0" + mStartMonth + "-" + mStartDay;
                }
            } else {
                if (mStartDay < 10) {
                    StartDate = mStartYear + "-" + mStartMonth + "-0" + mStartDay;
                } else {
                    StartDate = mStartYear + "-" + mStartMonth + "-" + mStartDay;
                }
            }
            applytimeet.setText(StartDate);
        }
    };
    /**
     * Display labels from configDate; typeList_gds is filled in the same loop, so the spinner
     * position returntype_gd picks the matching id from it.
     */
    List<Map> typeList_gds = new ArrayList<>();
    List typeList_gd = new ArrayList();
    int returntype_gd = 0;
    /**
     * Route labels and their id/name maps, filled together with a leading "其它" entry whose id is
     * empty, so index 0 in both lists is that placeholder.
     */
    List<Map> typeList_gd1s = new ArrayList<>();
    List typeList_gd1 = new ArrayList();
    int returntype_gd1 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        // Inflated without a parent; the returned view is what the base activity uses as this
        // screen's content.
        return getLayoutInflater().inflate(R.layout.activity_fly_apply, null);
    }

    @Override
    protected void initFindView(Bundle mSavedInstanceState) {
        // initview must run before initadapter, because initadapter uses the checkbox and
        // RecyclerView that initview looks up.
        mTitleTV.setText("任务申请");
        mMenuTwoTV.setVisibility(View.GONE);
        initview();
        mBgIV.setBackground(null);
        initadapter();
    }

    /**
     * Builds the rotor templates, reads connection and user data, binds the views, then starts the
     * configuration request whose answer arrives at MyHandler.
     */
    private void initview() {
        // Only configs whose val is exactly one of the two rotor labels contribute; any other val
        // is skipped.
        List<Configs> listconfig = DefineDBTools.getROTORList(this);
        if (listconfig.size() > 0) {
            for (int c = 0; c < listconfig.size(); c++) {
                String type = listconfig.get(c).getVal();
                if (type.equals("四旋翼")) {
                    String objet = "{" + listconfig.get(c).getName() + "," + "0," + listconfig.get(c).getValA() + "}";
                    array4.add(objet);
                } else if (type.equals("六旋翼")) {
                    String objet = "{" + listconfig.get(c).getName() + "," + "0," + listconfig.get(c).getValA() + "}";
                    array6.add(objet);
                }
            }
        }
        // Server host stored under "host" in the local database, passed to every request below.
        url = DefineDBTools.getUrl(this, "host");
        // user_id and token fall back to empty strings when the preferences hold no value.
        SharedPreferences spfs = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        user_id = spfs.getString("user_id", "");
        mToken = spfs.getString("token", "");
        mHandler = new MyHandler();
        mDialog = new ProgressDialog(this);
        mDialog.setCanceledOnTouchOutside(false);
        applyjicchuxinxicb = (CheckBox) findViewById(R.id.applyjicchuxinxicb);
        applyjicchuxinxill = (LinearLayout) findViewById(R.id.applyjicchuxinxill);
        applytasktypeet = (EditText) findViewById(R.id.applytasktypeet);
        applytimeet = (TextView) findViewById(R.id.applytimeet);
        // The "(点击修改)" suffix marks the untouched default; the save step detects it and
        // substitutes today's date.
        applytimeet.setText(dateFormat.format(new Date()) + "(点击修改)");
        applytimeet.setOnClickListener(this);
        applyrouteet = (EditText) findViewById(R.id.applyrouteet);
        applyflyeret = (TextView) findViewById(R.id.applyflyeret);
        flyapplyry = (RecyclerView) findViewById(R.id.flyapplyry);
        findViewById(R.id.flyapplyaddtv).setOnClickListener(this);
        findViewById(R.id.flyapplydeltv).setOnClickListener(this);
        findViewById(R.id.flyapplysavebt).setOnClickListener(this);
        Spinner01 = (Spinner) findViewById(R.id.Spinner01);
        Spinner02 = (Spinner) findViewById(R.id.Spinner02);
        findViewById(R.id.realativelayout).setOnClickListener(this);
        /**配置属性*/
        mDialog.setMessage("正在获取飞行申请的配置...");
        mDialog.show();
        NetworkUtils.flightApplication(getResources().getString(R.string.control_pictures), user_id, url, mHandler, mToken);
    }

    /**
     * Called after every add or delete so the parameter list is rebuilt from the current device
     * arrays.
     */
    private void initadapter() {
        // The tishi view is shown only while at least one device has been added.
        if (uavJsonId.length > 0) {
            findViewById(R.id.tishi).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tishi).setVisibility(View.GONE);
        }
        // Checking the box hides the base information section and unchecking shows it; each call
        // replaces the earlier listener.
        applyjicchuxinxicb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    applyjicchuxinxill.setVisibility(View.GONE);
                } else {
                    applyjicchuxinxill.setVisibility(View.VISIBLE);
                }
            }
        });
        linearLayoutManager = new LinearLayoutManager(this);
        flyapplyry.setLayoutManager(linearLayoutManager);
        // A fresh adapter is built on each call from uavJsonId, uavJson and uavTypes, so the list
        // follows the latest device set.
        rejectionAdapter = new RejectionAdapter(uavJsonId, uavJson, this, getWindowManager(), 1, 0, uavTypes, 1);
        flyapplyry.setNestedScrollingEnabled(false);
        flyapplyry.setAdapter(rejectionAdapter);

    }

    private void showSelectDateDialog() {
        // Today's year, 0-based month and day preselect the dialog; onSelectDate later adds 1 to
        // the month.
        Calendar c = Calendar.getInstance();
        new SelectDateDialog(this, "", mToken,
                this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), 24, 1).show();
    }

    @Override
    public void onSelectDate(int year, int monthOfYear, int dayOfMonth, long time, int position) {
        mTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        StringBuffer sb = new StringBuffer();
        if ((monthOfYear + 1) < 10) {
            if (dayOfMonth < 10) {
                sb.append(year).append(".").append("0").append(monthOfYear + 1).append("").toString();
            } else {
                sb.append(year).append(".").append("0").append(monthOfYear + 1).append("").toString();
            }
        } else {
            if (dayOfMonth < 10) {
                sb.append(year).append(".").append(monthOfYear + 1).append("").toString();
            } else {
                sb.append(year).append(".").append(monthOfYear + 1).append("").toString();
            }
        }
        // The tap handler sets choice to 1 before opening the dialog, so a pick through the date
        // field always replaces the stored date.
        if (choice == 1) {
            mStartYear = year;
            mStartMonth = monthOfYear + 1;
            mStartDay = dayOfMonth;
        }

        // Example: year Y, month 2 and day 9 give "Y-02-09"; month 12 and day 10 give "Y-12-10".
        String StartDate;
        if (mStartMonth < 10) {
            if (mStartDay < 10) {
                StartDate = mStartYear + "-0" + mStartMonth + "-0" + mStartDay;
            } else {
                StartDate = mStartYear + "-0" + mStartMonth + "-" + mStartDay;
            }
        } else {
            if (mStartDay < 10) {
                StartDate = mStartYear + "-" + mStartMonth + "-0" + mStartDay;
            } else {
                StartDate = mStartYear + "-" + mStartMonth + "-" + mStartDay;
            }
        }
        applytimeet.setText(StartDate);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flyapplyaddtv:
                go(view);
                break;
            case R.id.flyapplydeltv:
                Delgo(view);
                break;
            // Saving needs an approver and at least one device; either check failing shows a toast
            // and sends nothing.
            case R.id.flyapplysavebt:
                if (userIdAndName == null || userIdAndName.equals("")) {
                    Toast.makeText(this, "当前用户没有上级审批人无法提交申请,请联系管理员!", Toast.LENGTH_SHORT).show();
                    return;
                }
                String uavJsonIds = "";
                // Joins the ids in insertion order, e.g. ["A","B"] gives "A,B".
                if (uavId.size() > 0) {
                    for (int u = 0; u < uavId.size(); u++) {
                        if (u == 0) {
                            uavJsonIds = "" + uavId.get(u);
                        } else {
                            uavJsonIds = uavJsonIds + "," + uavId.get(u);
                        }
                    }
                } else {
                    Toast.makeText(this, "当前未添加设备,无法申请飞行!", Toast.LENGTH_SHORT).show();
                    return;
                }
                mDialog.setMessage("正在提交飞行申请...");
                mDialog.show();
                // Edited parameter rows from the list, each a map with id, name, value and unit.
                List<Map> date = rejectionAdapter.getDate();
                Log.e("11111222", date.toString());
                JSONObject enterJson = new JSONObject();
                if (date != null && date.size() > 0) {
                    // Groups rows per device: with devices A and B and one row {A, h, 5, m},
                    // enterJson becomes {"A":["{h,5,m}"],"B":[]}; a device without rows still gets
                    // an empty array.
                    for (int j = 0; j < uavJsonId.length; j++) {
                        String id = uavJsonId[j];
                        JSONArray array = new JSONArray();
                        for (int f = 0; f < date.size(); f++) {
                            Map maps = date.get(f);
                            String mapid = "" + maps.get("id");
                            if (mapid.equals(id)) {
                                String va = ("{" + maps.get("name") + "," + maps.get("value") + "," + maps.get("unit") + "}");
                                array.add(va);
                            }
                        }
                        enterJson.put(id, array);
                    }
                }
                Log.e("11111222", enterJson.toString());
                String handleOpinions = "";
                String configId = "";
                // No config entries means an empty configId; otherwise the spinner position
                // indexes the parallel id list.
                if (typeList_gds.size() == 0) {
                    configId = "";
                } else {
                    configId = "" + typeList_gds.get(returntype_gd).get("id");
                }
                String cruiseLineId = "";
                // A size of 1 means only the "其它" placeholder is present, so no route id is sent;
                // choosing that placeholder also yields its empty id.
                if (typeList_gd1s.size() <= 1) {
                    cruiseLineId = "";
                } else {
                    cruiseLineId = "" + typeList_gd1s.get(returntype_gd1).get("id");
                }
                String flyDate = applytimeet.getText().toString();
                // the untouched default text carries a hint suffix, so use today's date instead
                if (flyDate.indexOf("点击修改") != -1) {
                    flyDate = dateFormat.format(new Date());
                }
                // Only the id before the first comma of "id,name" is sent as the approver.
                String checkUserId = userIdAndName.split(",")[0];
                NetworkUtils.flightApplicationSave(getResources().getString(R.string.control_pictures),
                        user_id, configId, cruiseLineId, flyDate, checkUserId, uavJsonIds, enterJson.toJSONString(), handleOpinions, url, mHandler, mToken);
                break;
            case R.id.realativelayout:
                // Tapping the header toggles the base information section and swaps the arrow icon
                // to match.
                if (applyjicchuxinxill.isShown()) {
                    applyjicchuxinxill.setVisibility(View.GONE);
                    findViewById(R.id.image).setBackground(getResources().getDrawable(R.drawable.ic_closejt));
                } else {
                    applyjicchuxinxill.setVisibility(View.VISIBLE);
                    findViewById(R.id.image).setBackground(getResources().getDrawable(R.drawable.ic_openjt));
                }
                break;
            case R.id.applytimeet:
                choice = 1;
                showSelectDateDialog();
                break;
        }
    }

    /**
     * Feeds the config labels to the spinner and records the chosen position for the save step.
     */
    private void spinnerData() {
        MySpinner myspinner = (MySpinner) findViewById(R.id.myspinner);
        myspinner.setData(typeList_gd);
        myspinner.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                returntype_gd = position;
            }
        });
    }

    /**
     * Same wiring for the route spinner; position 0 is the "其它" placeholder.
     */
    private void spinnerData1() {
        MySpinner myspinner = (MySpinner) findViewById(R.id.myspinner1);
        myspinner.setData(typeList_gd1);
        myspinner.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                returntype_gd1 = position;

            }
        });
    }

    private List historyList = new ArrayList<>();

    /**
     * Shows the server's devices in a dialog; picking one attaches its template, records it in the
     * ordered collections and rebuilds the parameter list.
     */
    public void go(View view) {
        if (mapList.size() <= 0) {
            Toast.makeText(FlyApplyActivity.this, "暂无设备可添加!", Toast.LENGTH_SHORT).show();
            return;
        }
        data = new String[mapList.size()];
        for (int i = 0; i < mapList.size(); i++) {
            data[i] = "" + mapList.get(i).get("uavId");
        }
        // The dialog lists mapList itself, so a clicked position indexes mapList directly.
        historyList = mapList;
        View patrolTask = getLayoutInflater().inflate(R.layout.listview, null);
        mTaskDialog = ViewUtils.getDialog(this, patrolTask);
        mTaskDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        RecyclerView mPatrolTaskRV = (RecyclerView) patrolTask.findViewById(R.id.rv_patrol_task);
        mPatrolTaskRV.getBackground().setAlpha(PatrolMainActivity.transparency);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        PatrolTaskAdapter mPatrolTaskAdapter = new PatrolTaskAdapter(this, historyList);
        mPatrolTaskRV.setLayoutManager(mLayoutManager);
        mPatrolTaskAdapter.setOnItemClickListener(new PatrolTaskAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view1, int i) {
                mTaskDialog.dismiss();
                String type = "" + mapList.get(i).get("uavModel");
                // A device id already present as a key in uavJson is rejected and the user is told
                // to edit its quantities instead.
                if (uavJson.size() > 0) {
                    for (int k = 0; k < uavJson.size(); k++) {
                        Object te = uavJson.get("" + mapList.get(i).get("uavId"));
                        if (te != null && !te.equals("")) {
                            Toast.makeText(FlyApplyActivity.this, "当前设备ID已添加,修改数量即可", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // "四旋翼" devices get array4 and all other models get array6; both branches then
                // append to uavId and uavType in the same order.
                if (type.equals("四旋翼")) {
                    uavJson.put("" + mapList.get(i).get("uavId"), array4);
                    uavId.add("" + mapList.get(i).get("uavId"));
                    String uavTypes = "";
                    Map map = new HashMap<String, String>();
                    map.put("id", "" + mapList.get(i).get("uavId"));
                    map.put("type", type);
                    uavType.add(map);
                    String fa = "";
                    // Rebuilds uavJsonId from uavId, e.g. ["A","B"] joins to "A,B" and splits back
                    // to two entries.
                    for (int h = 0; h < uavId.size(); h++) {
                        if (h == 0) {
                            fa = "" + String.valueOf(uavId.get(h));
                        } else {
                            fa = fa + "," + String.valueOf(uavId.get(h));
                        }
                    }
                    uavJsonId = fa.split(",");
                    String ty = "";
                    // Rebuilds uavTypes from uavType so its positions line up with uavJsonId.
                    for (int h = 0; h < uavType.size(); h++) {
                        Map maps = uavType.get(h);
                        if (h == 0) {
                            ty = "" + maps.get("type");
                        } else {
                            ty = ty + "," + maps.get("type");
                        }
                    }
                    uavTypes = "";
                    uavTypes = ty;
                    FlyApplyActivity.this.uavTypes = uavTypes.split(",");
                } else {
                    uavJson.put("" + mapList.get(i).get("uavId"), array6);
                    uavId.add("" + mapList.get(i).get("uavId"));
                    Map map = new HashMap<String, String>();
                    map.put("id", "" + mapList.get(i).get("uavId"));
                    map.put("type", type);
                    uavType.add(map);
                    String fa = "";
                    for (int h = 0; h < uavId.size(); h++) {
                        if (h == 0) {
                            fa = "" + String.valueOf(uavId.get(h));
                        } else {
                            fa = fa + "," + String.valueOf(uavId.get(h));
                        }
                    }
                    uavJsonId = fa.split(",");
                    String ty = "";
                    for (int h = 0; h < uavType.size(); h++) {
                        Map maps = uavType.get(h);
                        if (h == 0) {
                            ty = "" + maps.get("type");
                        } else {
                            ty = ty + "," + maps.get("type");
                        }
                    }
                    String uavTypes = "";
                    uavTypes = ty;
                    FlyApplyActivity.this.uavTypes = uavTypes.split(",");
                }
                Toast.makeText(FlyApplyActivity.this, "UI数据已更新", Toast.LENGTH_SHORT).show();
                // Rebuilds the list so the new device's parameters appear.
                initadapter();
            }
        });
        mPatrolTaskRV.setAdapter(mPatrolTaskAdapter);
        mTaskDialog.show();
    }

    /**
     * Lists the added devices for removal; a click opens a confirmation that performs the delete.
     */
    public void Delgo(View view) {
        // With no device added there is nothing to remove, so only a toast is shown.
        if (uavJsonId.length <= 0) {
            Toast.makeText(FlyApplyActivity.this, "请先选择设备!", Toast.LENGTH_SHORT).show();
            return;
        }
        // data holds the ids so the confirmation can name the chosen device.
        data = uavJsonId;
        List historyList = new ArrayList();
        for (int i = 0; i < uavJsonId.length; i++) {
            Map map = new HashMap();
            map.put("uavId", uavJsonId[i]);
            historyList.add(map);
        }
        View patrolTask = getLayoutInflater().inflate(R.layout.listview, null);
        // Shows the removal heading in place of the add heading in the shared list layout.
        patrolTask.findViewById(R.id.add_del_tv).setVisibility(View.GONE);
        patrolTask.findViewById(R.id.add_del_tv1).setVisibility(View.VISIBLE);
        mTaskDialog = ViewUtils.getDialog(this, patrolTask);
        mTaskDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        RecyclerView mPatrolTaskRV = (RecyclerView) patrolTask.findViewById(R.id.rv_patrol_task);
        mPatrolTaskRV.getBackground().setAlpha(PatrolMainActivity.transparency);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        PatrolTaskAdapter mPatrolTaskAdapter = new PatrolTaskAdapter(this, historyList);
        mPatrolTaskRV.setLayoutManager(mLayoutManager);
        mPatrolTaskAdapter.setOnItemClickListener(new PatrolTaskAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, final int i) {
                mTaskDialog.dismiss();
                dialog(2, "数据列表删除", "您是否需要删除\n" + data[i] + "的所有数据?", i);
            }
        });
        mPatrolTaskRV.setAdapter(mPatrolTaskAdapter);
        mTaskDialog.show();
    }

    /**
     * type 1 is an information box whose close and OK buttons finish the activity; type 2 asks to
     * delete the device at position and shows a cancel button.
     */
    private void dialog(final int type, String num, String context, final int position) {
        View logOutView = getLayoutInflater().inflate(R.layout.fly_choice_window, null);
        final Dialog logOutWindow = ViewUtils.getDialog(this, logOutView, false);
        logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
        logOutView.findViewById(R.id.layout).getBackground().setAlpha(PatrolMainActivity.transparency);
        TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
        TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
        if (type == 2) {
            cancelTV.setVisibility(View.VISIBLE);
        }
        TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
        TextView tv_warring_message_new = (TextView) logOutView.findViewById(R.id.tv_title);
        warringMessageTV.setText(context);
        tv_warring_message_new.setText(num);
        deleteCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
                // For type 2 the close button only dismisses the dialog.
                if (type == 1) {
                    finish();
                }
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
                if (type == 1) {
                    finish();
                } else if (type == 2) {
                    // The key lookup and the uavType cleanup both read uavId.get(position), so
                    // they must run before uavId.remove(position) shifts the list.
                    uavJson.remove(uavId.get(position));
                    if (uavType.size() > 0) {
                        for (int h = 0; h < uavType.size(); h++) {
                            String id = "" + uavType.get(h).get("id");
                            if (id.equals(uavId.get(position))) {
                                uavType.remove(h);
                            }
                        }
                    }
                    uavId.remove(position);
                    // When the last device is removed, uavJsonId becomes an empty array, which
                    // hides tishi and blocks saving.
                    if (uavId.size() > 0) {
                        String fa = "";
                        for (int h = 0; h < uavId.size(); h++) {
                            if (h == 0) {
                                fa = "" + String.valueOf(uavId.get(h));
                            } else {
                                fa = fa + "," + String.valueOf(uavId.get(h));
                            }
                        }
                        uavJsonId = fa.split(",");
                    } else {
                        uavJsonId = new String[]{};
                    }
                    String ty = "";
                    if (uavType.size() > 0) {
                        for (int h = 0; h < uavType.size(); h++) {
                            Map map = uavType.get(h);
                            if (h == 0) {
                                ty = "" + map.get("type");
                            } else {
                                ty = ty + "," + map.get("type");
                            }
                        }
                        String uavTypes = "";
                        uavTypes = ty;
                        FlyApplyActivity.this.uavTypes = uavTypes.split(",");
                    }else{
                        // No local variable named uavTypes exists in this branch, so this resets
                        // the field to an empty array.
                        uavTypes = new String[]{};
                    }
                    Toast.makeText(FlyApplyActivity.this, "UI数据已更新", Toast.LENGTH_SHORT).show();
                    initadapter();
                }
            }
        });
        logOutWindow.show();
    }

    /**
     * Lists device ids in the add and remove dialogs; each item must be a Map holding a uavId
     * entry.
     */
    public static class PatrolTaskAdapter extends RecyclerView.Adapter<PatrolTaskAdapter.MyViewHolder> {

        private List mHistoryList;
        private Context mContext;
        private LayoutInflater mInflater;

        /**
         * 构造方法
         */
        public PatrolTaskAdapter(Context context, List historyList) {
            mHistoryList = historyList;
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = mInflater.inflate(R.layout.item__fly_patrol_task, parent, false);
            MyViewHolder mMyViewHolder = new MyViewHolder(view);
            return mMyViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            Map map = (Map) mHistoryList.get(position);
            holder.mRoadNameTV.setText("" + map.get("uavId"));
            // The tag keeps the raw id value alongside the displayed text.
            holder.mRoadNameTV.setTag(map.get("uavId"));
        }

        @Override
        public int getItemCount() {
            return mHistoryList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView mRoadNameTV;

            public MyViewHolder(View itemView) {
                super(itemView);
                mRoadNameTV = (TextView) itemView.findViewById(R.id.tv_road_name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the clicked row position to the listener; setOnItemClickListener
                        // must be called before any row is clicked, as both callers do before
                        // attaching the adapter.
                        mOnItemClickListener.setOnItemClickListener(view, getPosition());
                    }
                });
            }
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        private OnItemClickListener mOnItemClickListener;

        public interface OnItemClickListener {
            void setOnItemClickListener(View view, int position);

        }
    }

    /**
     * Receives network results on the main thread: what 3 carries the configuration, 1 a
     * successful save, and -1 and -3 errors with a message in obj.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every result ends the running request, so the progress dialog is closed first.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            switch (msg.what) {
                case 3:
                    try {
                        JSONObject jsonObject = JSON.parseObject("" + msg.obj);
                        JSONArray lineData = jsonObject.getJSONArray("lineData");
                        // The placeholder goes in before the server routes so index 0 always means
                        // no route.
                        typeList_gd1.add("其它");
                        Map<String, String> map1 = new HashMap<>();
                        map1.put("id", "");
                        map1.put("name", "其它");
                        typeList_gd1s.add(map1);
                        for (int i = 0; i < lineData.size(); i++) {
                            JSONObject object = lineData.getJSONObject(i);
                            typeList_gd1.add(object.getString("name"));
                            Map<String, String> map = new HashMap<>();
                            map.put("id", object.getString("id"));
                            map.put("name", object.getString("name"));
                            typeList_gd1s.add(map);
                        }
                        if (typeList_gd1.size() > 0) {
                            spinnerData1();
                        }
                        // Config labels come from val, while the id and name are kept for the save
                        // step.
                        JSONArray configDate = jsonObject.getJSONArray("configDate");
                        for (int i = 0; i < configDate.size(); i++) {
                            JSONObject object = configDate.getJSONObject(i);
                            typeList_gd.add(object.getString("val"));
                            Map<String, String> map = new HashMap<>();
                            map.put("id", object.getString("id"));
                            map.put("name", object.getString("name"));
                            typeList_gds.add(map);
                        }
                        if (typeList_gd.size() > 0) {
                            spinnerData();
                        }
                        JSONArray uavData = jsonObject.getJSONArray("uavData");
                        for (int i = 0; i < uavData.size(); i++) {
                            JSONObject object = uavData.getJSONObject(i);
                            Log.e("sadas", object.toString());
                            uavId_list.add(object.getString("uavId"));
                            Map<String, String> map = new HashMap<>();
                            map.put("uavId", object.getString("uavId"));
                            // The server's uavType is stored under uavModel, the key go reads to
                            // choose a template.
                            map.put("uavModel", object.getString("uavType"));
                            mapList.add(map);
                        }
                        userIdAndName = jsonObject.getString("userIdAndName");
                        // The part after the first comma is the approver name shown on screen.
                        if (!userIdAndName.equals("")) {
                            applyflyeret.setText(userIdAndName.split(",")[1]);
                        }
                    } catch (Exception e) {
                        Log.e("aeqw", e.toString());
                    }
                    break;
                case 1:
                    // The type 1 dialog closes this activity when the user dismisses it.
                    dialog(1, "申请成功", "申请成功,请等待上级处理!", 0);
                    // Message 41 tells the list screen, when it has been opened, to react to the new
                    // application. The dialog then closes this activity.
                    if (DroneInandOutListFragment.mHandler != null)
                        DroneInandOutListFragment.mHandler.sendEmptyMessage(41);
                    break;
                case -1:
                    // Shows the server's error text and keeps the screen open.
                    Toast.makeText(FlyApplyActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                case -3:
                    Toast.makeText(FlyApplyActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    // A failed configuration load shows the message, then a type 1 dialog that
                    // closes the activity on either button.
                    dialog(1, "数据异常", "温馨提示:点击确认按钮关闭,飞行配置信息获取异常,请联系管理员!", 0);
                    break;
            }
        }
    }
}
