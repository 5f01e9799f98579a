/*
 * Builds a form for creating, viewing or editing one land-ownership survey record with photos
 * attached. initFindView wires everything: hard-coded pick lists shown in bottom popup windows,
 * spinners, a multi-choice habitat dialog, coordinates taken from two location services, and a
 * photo grid backed by mList. In edit mode assignmentData fills the form from a JSON record passed
 * in the intent. On submit the form is checked and serialized into mSubmitData, and combinationImg
 * gives each photo a remote name in mPhotoData. upLoadVideo then sends local files over SFTP on a
 * worker thread and, only if all of them succeed, posts the submit request, whose outcome
 * MyHandler turns into a toast and, on success, a result code and finish.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/*
    调查监测：土地权属
*/
public class InvestigationMonitorLandActivity extends BaseActivity {

    private EditText im_planname,im_cbdd, im_gf, im_xj, im_height,im_glhp,im_dj;
    private String user_id;
    /**
     * sol3_sp and sol5_sp supply projectCategory and landType to the submitted record through
     * getvalue, and assignmentData sets them back with setSelectionbyString; each spinner gets its
     * list from initMySpinner.
     */
    private MySpinner landQuan_sp, sol3_sp,sol4_sp,sol1_sp,sol2_sp,sol5_sp,sol6_sp,habitatcharacteristics_sp;
    /**
     * Raw lists passed to each spinner's setData in initMySpinner; their order is the order the
     * spinner shows.
     */
    private List landQuan_sp_list,sol3_sp_list,sol4_sp_list,sol1_sp_list,sol2_sp_list,sol5_sp_list,sol6_sp_list;
    private EditText linBan, xiaoBan;
    /**
     * Each content view is inflated from the same pop-list layout and hosts the popup with the
     * same suffix: none for land ownership, 2 for first-level class, 3 for second-level class, 4
     * for location unit.
     */
    private View contentView,contentView2,contentView3,contentView4;
    private PopupWindow popupWindow,popupWindow2,popupWindow3,popupWindow4;
    private ListView listView1,listView2,listView3,listView4;
    /**
     * First-level land classes in display order. popupWindow2's adapter keeps this reference, so
     * the list must exist before showPopwindow2 runs.
     */
    private List data1;
    /**
     * Maps each first-level entry of data1 to a JSONArray of its second-level entries;
     * showPopwindow3 looks entries up here by the exact first-level text.
     */
    private JSONObject data2;
    /**
     * Shows the checked habitat items, comma-joined in the order of the items array, rebuilt on
     * every checkbox change.
     */
    private TextView sol6_tv;
    // 生境特征多选项
    boolean[] flags = new boolean[] { false, false, false, false,false,false,false,false };
    /**
     * Labels for the habitat dialog; items[i] pairs with flags[i], so both arrays must keep the
     * same length (8) and order.
     */
    String[] items =  new String[] {"人工湿地","森林","荒漠","草甸","湖泊","河流","旱地","水田" };
    /**
     * Id passed to showDialog and matched in onCreateDialog; any other id makes onCreateDialog
     * return null.
     */
    final static private int DIALOG=1;// 对话框编号
    /**
     * Remote names built by combinationImg, one per counted mList entry and in the same order, so
     * upLoadVideo can pair local path i with remote name i.
     */
    private JSONArray mPhotoData = new JSONArray();// 记录选择的图片集合
    private String mToken;
    /**
     * Grid that displays mList through mAdapter, four columns wide.
     */
    private RecyclerView rv_image_or_video;
    private EventAdapter mAdapter;
    private JSONObject mData = new JSONObject();
    /**
     * Grid entries in display order: local paths or server URLs, plus an "addPic" placeholder kept
     * last while the list holds fewer than 8 entries. The placeholder is removed and re-added
     * around each change so it always stays at the end.
     */
    private JSONArray mList = new JSONArray();
    /**
     * Count of real photos, not counting the placeholder; raised by each pick, lowered by each
     * delete, and set from the record in edit mode. combinationImg and upLoadVideo use it to
     * decide whether the eighth entry is a placeholder.
     */
    private int number = 0;
    /**
     * Coordinates copied from the static fields of the location services by getLocation; they stay
     * 0 until it runs.
     */
    private double mLongitude = 0f;
    private double mLatitude = 0f;
    /**
     * Read from the intent: "1" fills the form from a stored record, and "0" makes Back ask for
     * confirmation before leaving.
     */
    private String type = "0";
    /**
     * Empty for a new record; in edit mode it takes the stored record's id, which is sent back as
     * "id" on submit.
     */
    private String id = "";
    private String rescueListsource = "";
    private String isOpen = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_investigationmonitor_land,null);
    }

    /**
     * Created in initFindView, so it runs on that thread; it receives result messages and also
     * runs the submit request posted from the upload thread.
     */
    private MyHandler myHandler;
    /**
     * JSON text of a one-element array holding the record, built on each submit; upLoadVideo
     * copies it into a local before its thread starts.
     */
    private String mSubmitData = "";
    /**
     * url is the API host read from DefineDBTools and passed to sendMonitorLand.
     */
    private String userId,name,url;

    @Override
    protected void initFindView(Bundle onSaveInstanceState) {
        // Everything below reads views by id, so it relies on getContentView's layout already
        // being attached when this method runs.
        type = getIntent().getStringExtra("type");
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增土地调查");
        // 初始化图片加载控件
        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        // 初始化msg接收
        myHandler = new MyHandler();
        // 读取本地用户身份信息
        SharedPreferences p = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Both the user id and the token come from the "user_info" preferences; a missing key
        // yields an empty string.
        user_id = p.getString("user_id", "");
        mToken = p.getString("token", "");
        // SFTP connection settings come from DefineDBTools; port stays a string and is parsed to
        // an int at each upload.
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "clientPwd");
        // Every remote name that combinationImg builds starts with this directory.
        remotePath = "/spt/monitor/";
        userId = p.getString("user_id", "");
        mToken = p.getString("token", "");
        name = p.getString("name", "");
        url = DefineDBTools.getUrl(this, "host");
        xiaoBan = (EditText) findViewById(R.id.xiaoBan);
        linBan = (EditText) findViewById(R.id.linBan);
        // 生境特征多选框
        sol6_tv = (TextView) findViewById(R.id.sol6_tv);
        // Activity.showDialog builds the dialog once through onCreateDialog and then reuses it, so
        // checked boxes persist between openings.
        sol6_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG);
            }
        });
        // Both block numbers get the same listener from setTextWatcher.
        setTextWatcher(xiaoBan);
        setTextWatcher(linBan);

        // 提交事件
        findViewById(R.id.eventbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forest-block and sub-block numbers are required. The checks after them run in
                // order, and the first empty picker stops the submit with its own toast.
                String s4 = "" + ((EditText) findViewById(R.id.linBan)).getText();
                String s5 = "" + ((EditText) findViewById(R.id.xiaoBan)).getText();

                if (s4.equals("") ||  s5.equals("")) {
                    Toast.makeText(InvestigationMonitorLandActivity.this, "林班号和小班号为必填项,请输入", Toast.LENGTH_SHORT).show();
                } else {
                    // The three picker fields are TextViews filled only by their popups or by
                    // assignmentData, so an empty text means nothing was chosen.
                    String str = "" + ((TextView) findViewById(R.id.landQuan_tv)).getText();
                    if(str.equals("")){
                        Toast.makeText(InvestigationMonitorLandActivity.this, "请选择土地权属", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String s11 = "" + ((TextView) findViewById(R.id.sol1_sp_tv)).getText();
                    if(s11.equals("")){
                        Toast.makeText(InvestigationMonitorLandActivity.this, "请选择一级分类", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String s12 = "" + ((TextView) findViewById(R.id.sol2_sp_tv)).getText();
                    if(s12.equals("")){
                        Toast.makeText(InvestigationMonitorLandActivity.this, "请选择二级分类", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String s13 = "" + ((TextView) findViewById(R.id.sol4_sp_tv)).getText();
                    if(s13.equals("")){
                        Toast.makeText(InvestigationMonitorLandActivity.this, "请选择坐落单位", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Values are read from the views at submit time, so anything typed or picked
                    // after assignmentData is what gets sent.
                    JSONObject object = new JSONObject();
                    object.put("id",id);
                    object.put("county", ""+ ((EditText) findViewById(R.id.sol6)).getText());
                    object.put("landCultivated", ""+((EditText) findViewById(R.id.xiang)).getText());
                    object.put("village", ""+((EditText) findViewById(R.id.sol5)).getText());
                    object.put("linBan",s4);
                    object.put("xiaoBan",s5);
                    object.put("landQuan",str);
                    object.put("lat",((EditText) findViewById(R.id.lat)).getText());
                    object.put("lon",((EditText) findViewById(R.id.lon)).getText());
                    object.put("landType",sol5_sp.getvalue());
                    object.put("powerLevel",((TextView) findViewById(R.id.sol1_sp_tv)).getText());
                    object.put("protectionLvel",((TextView) findViewById(R.id.sol2_sp_tv)).getText());
                    object.put("projectCategory",sol3_sp.getvalue());
                    object.put("buildArea",""+ ((EditText) findViewById(R.id.mianji)).getText());
                    object.put("landUse",((TextView) findViewById(R.id.sol4_sp_tv)).getText());
                    // Task and grid ids pass straight through from the launching intent;
                    // upLoadVideo reads the same extras again for the request.
                    object.put("montiorTaskId",getIntent().getStringExtra("montiorTaskId"));
                    object.put("sampleId",getIntent().getStringExtra("gridId"));
                    // mPhotoData is replaced by a new list before combinationImg fills it. Without
                    // this, a second submit would append new names after the old ones and break the
                    // index match that upLoadVideo relies on.
                    mPhotoData = new JSONArray();
                    // combinationImg both returns the ";"-joined remote names for imgPath and
                    // appends one entry per counted photo to mPhotoData.
                    object.put("imgPath",  combinationImg(mList,number,mPhotoData));
                    object.put("investigatorId",user_id);

                    // The server request carries an array, so the single record is wrapped in a
                    // one-element array.
                    JSONArray arrays = new JSONArray();
                    arrays.add(object);
                    mSubmitData = arrays.toJSONString();
                    // 上传图片
                    upLoadVideo(new JSONArray(new ArrayList<Object>(mList)),number,mPhotoData);
                }
            }
        });
        // 初始化下拉框
        initMySpinner();
        // initGallery must run before assignmentData, because assignmentData removes the
        // placeholder it adds and may replace mAdapter.
        initGallery();
        // 获取定位经纬度
        getLocation();
        // In edit mode the stored coordinates are shown; otherwise the current location is
        // formatted to six decimals, for example 105.1 becomes "105.100000".
        if(type.equals("1")){
            // 编辑
            assignmentData();
        }else{
            ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
            ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
        }

        // 土地权属单位
        showPopwindow();
        // The popup is built once by showPopwindow above and only shown here, anchored at the
        // bottom of the screen.
        findViewById(R.id.landQuan_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
            }
        });
        // First-level classes; their text is also the key into data2, so any entry renamed here
        // must be renamed in the matching branch below.
        data1 = new ArrayList();
        data1.add("湿地（00）");
        data1.add("耕地（01）");
        data1.add("种植园用地（02）");
        data1.add("林地（03）");
        data1.add("草地（04）");
        data1.add("商业服务业用地（05）");
        data1.add("工矿用地（06）");
        data1.add("住宅用地（07）");
        data1.add("公共管理和公共服务用地（08）");
        data1.add("特殊用地（09）");
        data1.add("交通运输用地（10）");
        data1.add("水域及水利设施用地（11）");
        data1.add("其他用地（12）");
        data2 = new JSONObject();
        // Every data1 entry has a branch; a name with no matching branch would map to an empty
        // array and open an empty second-level list.
        for (int i = 0; i < data1.size(); i++) {
            JSONArray data3 = new JSONArray();
            String na1 = "" + data1.get(i);
            if (na1.equals("湿地（00）")) {
                data3.add("红树林地（0303）");
                data3.add("森林沼泽（0304）");
                data3.add("灌丛沼泽（0306）");
                data3.add("沼泽草地（0402）");
                data3.add("盐田（0603）");
                data3.add("沿海滩涂（1105）");
                data3.add("内陆滩涂（1106）");
                data3.add("沼泽地（1108）");
            } else if (na1.equals("耕地（01）")) {
                data3.add("水田（0101）");
                data3.add("水浇地（0102）");
                data3.add("旱地（0103）");
            } else if (na1.equals("种植园用地（02）")) {
                data3.add("果园（0201）");
                data3.add("茶园（0202）");
                data3.add("橡胶园（0203）");
                data3.add("其他园地（0204）");
            } else if (na1.equals("林地（03）")) {
                data3.add("乔木林地（0301）");
                data3.add("竹林地（0302）");
                data3.add("灌木林地（0305）");
                data3.add("其他林地（0307）");
            } else if (na1.equals("草地（04）")) {
                data3.add("天然牧草地（0401）");
                data3.add("人工牧草地（0403）");
                data3.add("其他草地（0404）");
            } else if (na1.equals("商业服务业用地（05）")) {
                data3.add("商业服务业设施用地（050H1）");
                data3.add("物流仓储用地（0508）");
            } else if (na1.equals("工矿用地（06）")) {
                data3.add("工业用地（0601）");
                data3.add("采矿用地（0602）");
            } else if (na1.equals("住宅用地（07）")) {
                data3.add("城镇住宅用地（0701）");
                data3.add("农村宅基地（0702）");
            } else if (na1.equals("公共管理和公共服务用地（08）")) {
                data3.add("机关团体新闻出版用地（08H1）");
                data3.add("科教文卫用地（08H2）");
                data3.add("公共设施用地（0809）");
                data3.add("公园与绿地（0810）");
            } else if (na1.equals("特殊用地（09）")) {
                // This class has no subdivision, so its only second-level entry repeats the class
                // itself.
                data3.add("特殊用地（09）");
            } else if (na1.equals("交通运输用地（10）")) {
                data3.add("铁路用地（1001）");
                data3.add("轨道交通用地（1002）");
                data3.add("公路用地（1003）");
                data3.add("城镇村道路用地（1004）");
                data3.add("交通服务场用地（1005）");
                data3.add("农村道路（1006）");
                data3.add("机场用地（1007）");
                data3.add("港口码头用地（1008）");
                data3.add("管道运输用地（1009）");
            } else if (na1.equals("水域及水利设施用地（11）")) {
                data3.add("河流水面（1101）");
                data3.add("湖泊水面（1102）");
                data3.add("水库水面（1103）");
                data3.add("坑塘水面（1104）");
                data3.add("沟渠（1107）");
                data3.add("水工建筑用地（1109）");
                data3.add("冰川及永久积雪（1110）");
            } else if (na1.equals("其他用地（12）")) {
                data3.add("空闲地（1201）");
                data3.add("设施农用地（1202）");
                data3.add("田坎（1203）");
                data3.add("盐碱地（1204）");
                data3.add("沙地（1205）");
                data3.add("裸土地（1206）");
                data3.add("裸岩石砾地（1207）");
            }
            // Keys are the full display text, for example "耕地（01）" maps to three entries.
            data2.put(na1, data3);
        }

        // ----------------------一级分类-------------------//
        showPopwindow2();
        findViewById(R.id.sol1_sp_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow2.showAtLocation(contentView2, Gravity.BOTTOM, 0, 0);
            }
        });

        // ---------------------------二级分类----------------------//
        findViewById(R.id.sol2_sp_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = "" + ((TextView) findViewById(R.id.sol1_sp_tv)).getText();
                if(str.equals("")){
                    Toast.makeText(InvestigationMonitorLandActivity.this, "请先选择一级分类", Toast.LENGTH_SHORT).show();
                }else{
                    showPopwindow3(str);
                    popupWindow3.showAtLocation(contentView3, Gravity.BOTTOM, 0, 0);
                }
            }
        });

        // ---------------------------坐落单位----------------------//
        showPopwindow4();
        findViewById(R.id.sol4_sp_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow4.showAtLocation(contentView4, Gravity.BOTTOM, 0, 0);
            }
        });


        // 刷新定位
        findViewById(R.id.update1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both refresh buttons reread the location services and overwrite the coordinate
                // fields, including any typed values.
                getLocation();
                ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
                ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
                Toast.makeText(InvestigationMonitorLandActivity.this, "位置已更新", Toast.LENGTH_SHORT).show();
            }
        });
        // 刷新定位
        findViewById(R.id.update2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
                ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
                ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
                Toast.makeText(InvestigationMonitorLandActivity.this, "位置已更新", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 初始化下拉框
     */
    private void initMySpinner() {
        // Each spinner gets a fixed list; the land-ownership list matches the one shown by
        // showPopwindow.
        landQuan_sp = (MySpinner) findViewById(R.id.landQuan);
        landQuan_sp_list = new ArrayList();
        landQuan_sp_list.add("68211部队");
        landQuan_sp_list.add("中卫市交通运输局");
        landQuan_sp_list.add("中卫市教育局");
        landQuan_sp_list.add("中卫市水务局");
        landQuan_sp_list.add("中国石油西气东输管道公司");
        landQuan_sp_list.add("中国铁路兰州局集团有限公司");
        landQuan_sp_list.add("河滩村委会");
        landQuan_sp_list.add("夹道村委会");
        landQuan_sp_list.add("孟家湾村委会");
        landQuan_sp_list.add("宁夏公路管理局");
        landQuan_sp_list.add("宁夏黄河水利委员会");
        landQuan_sp_list.add("市林场");
        landQuan_sp_list.add("杨渠村委会");
        landQuan_sp_list.add("沙坡头区水务局");
        landQuan_sp_list.add("沙坡头村委会西园固沙林场");
        landQuan_sp_list.add("西园山区");
        landQuan_sp_list.add("迎水村委员会");
        landQuan_sp_list.add("迎水桥镇");
        landQuan_sp_list.add("长流水村委员会");
        landQuan_sp.setData(landQuan_sp_list);
        // The selection listeners are empty; values are read with getvalue when the record is
        // submitted.
        landQuan_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
            }
        });

        // The lists for the spinners below are fixed two- and three-item choices.
        sol1_sp = (MySpinner) findViewById(R.id.sol1_sp);
        sol1_sp_list = new ArrayList();
        sol1_sp_list.add("否");
        sol1_sp_list.add("是");
        sol1_sp.setData(sol1_sp_list);
        sol1_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {

            }
        });
        sol2_sp = (MySpinner) findViewById(R.id.sol2_sp);
        sol2_sp_list = new ArrayList();
        sol2_sp_list.add("省级");
        sol2_sp_list.add("国家级");
        sol2_sp.setData(sol2_sp_list);
        sol2_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {

            }
        });
        sol3_sp = (MySpinner) findViewById(R.id.sol3_sp);
        sol3_sp_list = new ArrayList();
        sol3_sp_list.add("试验区");
        sol3_sp_list.add("核心区");
        sol3_sp_list.add("缓冲区");
        sol3_sp.setData(sol3_sp_list);
        sol3_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {

            }
        });
        // Same entries, in the same order, as the location-unit popup in showPopwindow4.
        sol4_sp = (MySpinner) findViewById(R.id.sol4_sp);
        sol4_sp_list = new ArrayList();
        sol4_sp_list.add("上滩村委会");
        sol4_sp_list.add("何滩村委会");
        sol4_sp_list.add("夹道村委会");
        sol4_sp_list.add("孟家湾村委会");
        sol4_sp_list.add("市林场");
        sol4_sp_list.add("杨渠村委会");
        sol4_sp_list.add("沙坡头村委会");
        sol4_sp_list.add("西园固沙林场");
        sol4_sp_list.add("西园山区");
        sol4_sp_list.add("西园林场");
        sol4_sp_list.add("迎水村委会");
        sol4_sp_list.add("长流水村委会");
        sol4_sp.setData(sol4_sp_list);
        sol4_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {

            }
        });

        // 是否农田
        sol5_sp = (MySpinner) findViewById(R.id.nongtian);
        // Yes/no choice read as landType on submit.
        sol5_sp_list = new ArrayList();
        sol5_sp_list.add("否");
        sol5_sp_list.add("是");
        sol5_sp.setData(sol5_sp_list);
        sol5_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {

            }
        });

    }

    /**
     * 土地权属编辑
     */
    private void assignmentData() {
        // The record arrives as JSON text in the "mData" extra and is parsed with fastjson.
        String data = getIntent().getStringExtra("mData");
        try{
            JSONObject jsonObject = JSONObject.parseObject(data);
            // Status "0" makes the screen read-only by hiding the submit button; any other status
            // allows editing with a relabelled button.
            String zt = jsonObject.getString("status");
            if(zt.equals("0")){
                mTitleTV.setText("土地权属调查");
                findViewById(R.id.eventbt).setVisibility(View.GONE);
            }else{
                mTitleTV.setText("修改土地权属调查");
                ((Button)findViewById(R.id.eventbt)).setText("修改提交");
            }
            ((TextView)findViewById(R.id.landQuan_tv)).setText(jsonObject.getString("landQuan"));
            ((EditText)findViewById(R.id.linBan)).setText(jsonObject.getString("linBan"));
            ((EditText)findViewById(R.id.xiaoBan)).setText(jsonObject.getString("xiaoBan"));
            ((EditText)findViewById(R.id.xiang)).setText(jsonObject.getString("landCultivated"));
            ((EditText)findViewById(R.id.sol6)).setText(jsonObject.getString("county"));
            ((EditText)findViewById(R.id.sol5)).setText(jsonObject.getString("village"));
            ((EditText)findViewById(R.id.lat)).setText(jsonObject.getString("lat"));
            ((EditText)findViewById(R.id.lon)).setText(jsonObject.getString("lon"));
            ((TextView)findViewById(R.id.sol1_sp_tv)).setText(jsonObject.getString("powerLevel"));
            ((TextView)findViewById(R.id.sol2_sp_tv)).setText(jsonObject.getString("protectionLvel"));
            // Spinners are restored by matching the stored text against their lists.
            sol3_sp.setSelectionbyString(jsonObject.getString("projectCategory"));
            sol5_sp.setSelectionbyString(jsonObject.getString("landType"));
            ((EditText)findViewById(R.id.mianji)).setText(jsonObject.getString("buildArea"));
            ((TextView)findViewById(R.id.sol4_sp_tv)).setText(jsonObject.getString("landUse"));
            // Keeping the record id makes the next submit send it back under "id".
            id = jsonObject.getString("id");
            // imgPath is a ";"-separated list of server paths. For example "a.png;b.png" yields
            // two entries prefixed with the image server URL, number becomes 2, and the
            // placeholder is added for a list of 3.
            String item = jsonObject.getString("imgPath");
            if(!item.equals("")){
                // Drops the placeholder that initGallery added, so stored photos come first and
                // the placeholder can be re-added last.
                mList.remove("addPic");
                String[] items = item.split(";");
                for(int i = 0; i < items.length; i++){
                    mList.add(getResources().getString(R.string.web_head_image_server_url)+items[i]);
                }
                number = mList.size();
                // Status "3" records get no placeholder, so no photos can be added to them.
                if (!zt.equals("3")) {
                    if (mList.size() < 8){
                        mList.add("addPic");
                    }
                }
                // A new adapter is built over the same mList with the same click rules as
                // initGallery.
                mAdapter = new EventAdapter(InvestigationMonitorLandActivity.this, mList);
                // 点击条目时
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        if(mList.get(position).equals("addPic")){
                            Intent intent = new Intent(InvestigationMonitorLandActivity.this, SelectPhotoActivity.class);
                            // Number of entries already in the grid, assuming the placeholder sits
                            // last; the picker also receives a maximum of 8.
                            intent.putExtra("photoNumber",mList.size()-1);
                            intent.putExtra("maxPhoto",8);
                            startActivityForResult(intent, 100);
                        }else{
                            Intent i1 = new Intent(InvestigationMonitorLandActivity.this, PreviewActivity.class);
                            i1.putExtra("url", "" + mList.get(position).toString());
                            i1.putExtra("isDelete", 1);//删除
                            startActivityForResult(i1, 103);
                        }
                    }
                });
                // 将适配器添加进列表
                rv_image_or_video.setAdapter(mAdapter);
                // 为列表添加布局管理器
                GridLayoutManager layoutManager = new GridLayoutManager(InvestigationMonitorLandActivity.this, 4);
                rv_image_or_video.setLayoutManager(layoutManager);
            }else{
                // A read-only record with no photos hides the whole photo section.
                if(zt.equals("0")){
                    findViewById(R.id.picture_layout).setVisibility(View.GONE);
                    findViewById(R.id.rv_image_or_video).setVisibility(View.GONE);
                }
            }

        }catch (Exception e){

        }
    }


    /**
     * 多线程上传图片
     */
    private void upLoadVideo(JSONArray strs, int number,JSONArray mPhotoData) {
        // Uploads run on a background thread. The submit request is sent from it once every local
        // file has uploaded. Each result is logged, and an exception is logged for that file while
        // the rest still upload.
        final String submitData = mSubmitData;
        // Uses strs, a copy of mList taken at submit time, so later grid changes on the main
        // thread do not shift these indexes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // successNum counts uploads that reported success, and localNum counts local files
                // tried; only their equality decides whether the record is sent.
                int successNum = 0;
                int localNum = 0;
                int size = 0;
                // Same count rule as combinationImg, so index i here lines up with mPhotoData
                // entry i: 7 photos plus a trailing placeholder give 7, and under 8 entries with a
                // placeholder the last entry is skipped.
                if(strs.size() ==8 && number == 7){
                    size = 7;
                }else {
                    if (strs.size() < 8 && strs.contains("addPic")) {
                        size = strs.size() - 1;
                    } else {
                        size = strs.size();
                    }
                }
                for(int i = 0; i < size; i++){
                    try {
                        String str= strs.getString(i);
                        // Entries that are already server URLs were uploaded before and are only
                        // named in the record, not sent again.
                        if (str.contains("http")||str.contains("https")) {
                        }else{
                            // Integer.valueOf(port) throws if the stored port is not numeric. The
                            // catch then logs it for this file and the loop goes on.
                            localNum++;
                            // Sends local path i under remote name i from mPhotoData.
                            boolean isSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath,strs.getString(i),mPhotoData.getString(i));
                            if (isSuccess == true) {
                                successNum++;
                                // Videos are not recorded in the image table.
                                if(str.contains(".mp4")){

                                }else{
                                    new File(str);
                                    // Records the local path against its remote name under the
                                    // "event" tag in the image table.
                                    ImagesDBTools.addImageName(InvestigationMonitorLandActivity.this,str,mPhotoData.getString(i),"event");
                                }
                                Log.d("sjhksdhjkjkh","yes");
                            }else{
                                Log.d("sjhksdhjkjkh","no");
                            }
                        }
                    }catch (Exception e){
                        Log.e("sjhksdhjkjkh","upload failed: " + strs.getString(i), e);
                    }
                }
                // With no local files both counters are 0, so the record is still sent. With 3
                // local files and 2 successes, 3 ≠ 2 and the failure message is sent instead.
                if (successNum == localNum) {
                    // Posting moves the request onto myHandler's thread, the thread that created
                    // it in initFindView.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The outcome of the submit request reaches MyHandler.
                            NetworkUtils.sendMonitorLand(getResources().getString(R.string.control_pictures),
                                    getIntent().getStringExtra("gridId"), getIntent().getStringExtra("montiorTaskId"),
                                    getIntent().getStringExtra("taskType"), submitData,url, myHandler,mToken);
                        }
                    });
                } else {
                    // Message -1 with text, shown as a toast by MyHandler.
                    myHandler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 获取定位经纬度
     */
    private void getLocation(){
        // The GPS service's static values are used unless both are exactly 0, in which case the
        // other service's values are used; for example (105.2, 0) is kept as is.
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        if(GPSService.mlongitude == 0 && GPSService.mlatitude == 0){
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
        }
    }

    /**
     * 初始化图片控件
     */
    private void initGallery() {
        // A new grid starts with just the placeholder, which opens the photo picker when tapped.
        mList.add("addPic");
        mAdapter = new EventAdapter(InvestigationMonitorLandActivity.this, mList);
        // 点击条目时
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if(mList.get(position).equals("addPic")){
                    Intent intent = new Intent(InvestigationMonitorLandActivity.this, SelectPhotoActivity.class);
                    // With mList [a, b, addPic] this passes 2, so the picker knows how many of the
                    // 8 slots are taken.
                    intent.putExtra("photoNumber",mList.size()-1);
                    intent.putExtra("maxPhoto",8);
                    // Picker and preview results are routed by result code in onActivityResult,
                    // not by these request codes.
                    startActivityForResult(intent, 100);
                }else{
                    Intent i1 = new Intent(InvestigationMonitorLandActivity.this, PreviewActivity.class);
                    i1.putExtra("url", "" + mList.get(position).toString());
                    i1.putExtra("isDelete", 1);//删除
                    // The preview is opened with delete enabled and reports a deletion under
                    // result code 103.
                    startActivityForResult(i1, 103);
                }
            }
        });
        // 将适配器添加进列表
        rv_image_or_video.setAdapter(mAdapter);
        // 为列表添加布局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(InvestigationMonitorLandActivity.this, 4);
        rv_image_or_video.setLayoutManager(layoutManager);
    }

    private void setTextWatcher(EditText viewById) {
        // The callbacks convert the text to a string but change neither the text nor any field of
        // the activity.
        viewById.addTextChangedListener(new TextWatcher() {
            private String outStr = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                s.toString();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 将多张图片链接加入数组
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, so the picker and preview screens must finish with 101, 102, 103
        // or 200.
        switch (resultCode) {
            case 101://选择多张内存图片一张
                String url2 = data.getStringExtra("path");
                // With [a, b, c, addPic] the placeholder is removed, the path appended and the
                // placeholder re-added, giving 5 entries and number 4. With 7 photos the new
                // eighth photo leaves no room for the placeholder.
                mList.remove("addPic");
                mList.add(url2);
                if (mList.size() < 8){
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 102:// 从文件中选中了多张图片
                String ur3 = data.getStringExtra("path");
                mList.remove("addPic");
                mList.add(ur3);
                if (mList.size() < 8){
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:// 删除一张图片
                String url = data.getStringExtra("path");
                // Removes the entry equal to the returned path; a path not in the list removes
                // nothing, but number is still lowered below.
                for (int i = 0; i < mList.size(); i++) {
                    if (url.equals(mList.get(i))) {
                        mList.remove(url);
                    }
                }
                number--;
                // The placeholder is moved back to the end, or restored if the list was full
                // before the deletion.
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 200:
                // "photo" holds one path or several comma-separated paths.
                String photos = data.getStringExtra("photo");
                System.out.println(photos);
                String imgurl = "";
                // The "photo" extra arrives as a list rendering. Brackets and surrounding spaces are
                // stripped from each part, for example "[/a/x.png, /a/y.png]" becomes "/a/x.png"
                // and "/a/y.png".
                if(photos != null & photos.contains(",")) {
                    String[] imgs = photos.split(",");
                    // number rises by the count of parts before they are added; each part removes
                    // and re-adds the placeholder so it stays last.
                    number = number + imgs.length;
                    for (int i = 0; i < imgs.length; i++) {
                        imgurl = imgs[i];
                        if (imgurl.contains("/ /")) {
                            imgurl = imgurl.replace("/ /", "/");
                        }
                        if (imgurl.contains(" ")) {
                            imgurl = imgurl.trim();
                        }
                        if (imgurl.contains("/ ")) {
                            imgurl = imgurl.replace("/ ", "");
                        }
                        if(imgurl.contains("[")){
                            imgurl = imgurl.replace("[","");
                        }
                        if(imgurl.contains("]")){
                            imgurl = imgurl.replace("]","");
                        }
                        mList.remove("addPic");
                        mList.add(imgurl);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                }else{
                    // With no comma the whole extra is one path, stripped only of brackets.
                    imgurl = data.getStringExtra("photo");
                    number = number+1;
                    if(imgurl.contains("[")){
                        imgurl = imgurl.replace("[","");
                    }
                    if(imgurl.contains("]")){
                        imgurl = imgurl.replace("]","");
                    }
                    mList.remove("addPic");
                    mList.add(imgurl);
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * SFTP host, port, user name, password and upload directory, all set in initFindView and read
     * by upLoadVideo and combinationImg.
     */
    private String ftpName,psw,port,remotePath,host;
    /**
     * 组装图片链接
     */
    private String combinationImg(JSONArray mPhotoList, int number,JSONArray mPhotoLisData){
        // Built alongside the returned string but not returned.
        JSONArray imgs = new JSONArray();
        int size = 0;
        String img_item = "";
        // Below 8 entries mPhotoList ends with the "addPic" placeholder unless the record has
        // status "3", and that placeholder must not be counted. With 3 photos the list has 4
        // entries, so size is 3. With 8 real photos size is 8. With 7 photos and a trailing
        // placeholder (size 8, number 7) size is 7.
        if(mPhotoList.size() == 8 && number == 7){
            size = number;
        }else {
            if (mPhotoList.size() < 8 && mPhotoList.contains("addPic")) {
                size = mPhotoList.size() - 1;
            } else {
                size = mPhotoList.size();
            }
        }
        // Goes over the counted entries only, so the placeholder never gets a name.
        for(int i = 0; i < size; i++){
            String img = mPhotoList.get(i).toString();
            // Videos keep their file name: remotePath, "/" and the last path segment, taken from a
            // URL or from the local file.
            if (mPhotoList.get(i).toString().contains(".mp4")) {
                JSONObject item = new JSONObject();
                String s = "";
                if (img.contains("http") || img.contains("https")) {
                    String imgs_url = img;
                    int slash = imgs_url.lastIndexOf("/");
                    imgs_url = imgs_url.substring(slash + 1);
                    s = imgs_url;
                    imgs_url = remotePath + "/" + imgs_url;
                    item.put("name",imgs_url);

                } else {
                    // 上传服务器
                    File file = new File(mPhotoList.get(i).toString());
                    String imgs_url = remotePath + "/" + file.getName();
                    item.put("name",imgs_url);
                    s = file.getName();
                }
                imgs.add(item);
                // A single video's name is used on its own; more entries are joined with ";" and
                // have no leading separator.
                if(size > 1) {
                    if(i == 0){
                        img_item = img_item + remotePath + "/" + s;
                    }else {
                        img_item = img_item + ";" + remotePath + "/" + s;
                    }
                }else{
                    img_item = remotePath + "/" + s;
                }
                // An empty entry keeps mPhotoLisData aligned with mPhotoList by index.
                mPhotoLisData.add("");
            } else {
                String newImgName = "";
                // A photo that is already on the server keeps its last path segment under
                // remotePath.
                if (img.contains("http") || img.contains("https")) {
                    String imgs_url = img;
                    int slash = imgs_url.lastIndexOf("/");
                    imgs_url = imgs_url.substring(slash + 1);
                    newImgName = remotePath + "/" + imgs_url;

                } else {
                    // Each local photo gets a fresh 50-character random name with ".png", so
                    // submitting twice produces different names.
                    newImgName = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";
                }
                // Appended in loop order, so entry i names photo i for upLoadVideo.
                mPhotoLisData.add(newImgName);
                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());
                JSONObject item = new JSONObject();
                item.put("name",newImgName);
                imgs.add(item);
                // A single photo's name is used on its own. More photos are joined with ";"
                // and have no leading separator, for example "p/a.png;p/b.png".
                if(size > 1) {
                    if(i == 0){
                        img_item = img_item  + newImgName;
                    }else{
                        img_item = img_item + ";" + newImgName ;
                    }
                }else{
                    img_item =  newImgName ;
                }
            }
        }
        // For example two local photos give "<remotePath>/<random>.png;<remotePath>/<random>.png",
        // and no counted entries give "".
        return img_item;
    }

    /**
     * 监听返回
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Only the key press is handled; key releases and other keys fall through with false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    /**
                     * 点击返回时
                     */
                    if(type.equals("0")) {
                        // New records ask before leaving because nothing has been saved; the OK
                        // button closes the dialog and finishes the screen.
                        final View mInflate = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                        final Dialog dialogWindow = ViewUtils.getDialog(InvestigationMonitorLandActivity.this, mInflate, false);
                        dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        TextView messageTV = (TextView) mInflate.findViewById(R.id.tv_warring_message);
                        TextView cancelTV = (TextView) mInflate.findViewById(R.id.tv_cancel);
                        TextView deleteTV = (TextView) mInflate.findViewById(R.id.tv_ok);
                        messageTV.setText("您的信息未保存上传");
                        cancelTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogWindow.dismiss();
                            }
                        });
                        deleteTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogWindow.dismiss();
                                finish();
                            }
                        });
                        dialogWindow.show();
                    }else{
                        // Records opened in edit or view mode close at once.
                        finish();
                    }
                    // Returning true consumes Back, so the screen closes only through the finish
                    // calls above.
                    return true;
            }
        }
        // Other keys are reported as not handled.
        return false;
    }

    /*
     * 处理提交结果
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 0 means success, -1 carries an error text or none, and -2 and 2
            // report whether the block numbers exist.
            switch (msg.what) {
                case 0:// 数据提交成功
                    Toast.makeText(InvestigationMonitorLandActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    //  返回并刷新列表
                    Intent in = new Intent();
                    // Result code 123 with this list path tells the launching screen which list to
                    // refresh.
                    in.putExtra("result","/api/monitor/getMonitorLandList");
                    setResult(123,in);
                    finish();
                    break;
                case -1://  返回错误
                    // A null or empty message falls back to a generic server-error text.
                    if(msg.obj == null || (""+msg.obj).equals("")){
                        Toast.makeText(InvestigationMonitorLandActivity.this, "提交失败,服务器异常", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(InvestigationMonitorLandActivity.this, ""+msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case -2: //  失败
                    Toast.makeText(InvestigationMonitorLandActivity.this, "林班号和小班号不存在,请确认在填写", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(InvestigationMonitorLandActivity.this, "林班号和小班号存在,可提交数据", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than DIALOG returns null.
        Dialog dialog = null;
        switch (id) {
            case DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("生境特征");
                // flags is passed as the initial checked state and updated on every click, so the
                // array always matches the boxes.
                builder.setMultiChoiceItems(items, flags,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which, boolean isChecked) {
                                // The user checked or unchecked a box in the
                                // dialog
                                flags[which] = isChecked;
                                // Rebuilt from all flags in index order, not click order: checking
                                // item 2 and then item 0 gives items[0] followed by items[2].
                                String s1 ="";
                                for(int i = 0; i < flags.length; i++){
                                    if(flags[i] ==true){
                                        if(s1.equals("")){
                                            s1 = s1 + items[i];
                                        }else{
                                            s1 = s1 + "," + items[i];
                                        }
                                    }
                                }
                                sol6_tv.setText(s1);
                            }
                        });
                // The OK button has no action of its own; pressing it only closes the dialog, and
                // the text is already up to date.
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The user clicked OK button
                            }
                        });
                dialog = builder.create();
                break;
        }
        return dialog;
    }


    // ---------------------------弹框-----------------------//
    private void showPopwindow4() {
        // Built once; tapping the field only shows it.
        contentView4 = LayoutInflater.from(this).inflate(R.layout.survey_pop_list, null);
        ((TextView) contentView4.findViewById(R.id.title)).setText("请选坐落单位");
        popupWindow4 = new PopupWindow(contentView4, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow4.setFocusable(true);
        // A background drawable together with outside touch lets a tap outside the popup close it.
        popupWindow4.setBackgroundDrawable(new BitmapDrawable());
        popupWindow4.setOutsideTouchable(true);
        popupWindow4.setTouchable(true);
        popupWindow4.setAnimationStyle(R.style.mypopwindow_anim_style);
        // This local list shadows the data2 field; the click listener below reads the local list
        // by position.
        List data2 = new ArrayList();
        data2.add("上滩村委会");
        data2.add("何滩村委会");
        data2.add("夹道村委会");
        data2.add("孟家湾村委会");
        data2.add("市林场");
        data2.add("杨渠村委会");
        data2.add("沙坡头村委会");
        data2.add("西园固沙林场");
        data2.add("西园山区");
        data2.add("西园林场");
        data2.add("迎水村委会");
        data2.add("长流水村委会");
        listView4 = (ListView) contentView4.findViewById(R.id.listview);
        listAdapter adapter = new listAdapter(this, data2);
        listView4.setAdapter(adapter);
        // Picking an entry writes its text into the location-unit field and closes the popup.
        listView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) findViewById(R.id.sol4_sp_tv)).setText(""+data2.get(i));
                if (popupWindow4 != null && popupWindow4.isShowing()) {
                    popupWindow4.dismiss();
                }
            }
        });
        // The close button only dismisses the popup, leaving the current choice as it was.
        contentView4.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow4 != null && popupWindow4.isShowing()) {
                    popupWindow4.dismiss();
                }
            }
        });
    }

    //-----------------------二级分类------------------//
    private void showPopwindow3(String name) {
        // Rebuilt on every open, replacing the previous popup and its list.
        contentView3 = LayoutInflater.from(this).inflate(R.layout.survey_pop_list, null);
        ((TextView) contentView3.findViewById(R.id.title)).setText("请选二级分类");
        popupWindow3 = new PopupWindow(contentView3, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow3.setFocusable(true);
        popupWindow3.setBackgroundDrawable(new BitmapDrawable());
        popupWindow3.setOutsideTouchable(true);
        popupWindow3.setTouchable(true);
        popupWindow3.setAnimationStyle(R.style.mypopwindow_anim_style);
        List data2 = new ArrayList();
        // An empty name gives an empty list.
        if(!name.equals("")) {

            // this.data2 names the map field, because the local list shadows it; name must be one
            // of the data1 texts used as keys.
            JSONArray array = this.data2.getJSONArray(name);
            for (int i = 0; i < array.size(); i++) {
                data2.add(array.getString(i));
            }
        }
        listView3 = (ListView) contentView3.findViewById(R.id.listview);
        listAdapter adapter = new listAdapter(this, data2);
        listView3.setAdapter(adapter);
        // Picking an entry writes its text into the second-level field and closes the popup.
        listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) findViewById(R.id.sol2_sp_tv)).setText(""+data2.get(i));
                if (popupWindow3 != null && popupWindow3.isShowing()) {
                    popupWindow3.dismiss();
                }
            }
        });
        contentView3.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow3 != null && popupWindow3.isShowing()) {
                    popupWindow3.dismiss();
                }
            }
        });
    }


    //----------------------一级分类-------------------//
    private void showPopwindow2() {
        contentView2 = LayoutInflater.from(this).inflate(R.layout.survey_pop_list, null);
        ((TextView) contentView2.findViewById(R.id.title)).setText("请选一级分类");
        popupWindow2 = new PopupWindow(contentView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow2.setFocusable(true);
        popupWindow2.setBackgroundDrawable(new BitmapDrawable());
        popupWindow2.setOutsideTouchable(true);
        popupWindow2.setTouchable(true);
        popupWindow2.setAnimationStyle(R.style.mypopwindow_anim_style);

        listView2 = (ListView) contentView2.findViewById(R.id.listview);
        // Reads data1 by reference, so data1 must be filled before this call.
        listAdapter adapter = new listAdapter(this, data1);
        listView2.setAdapter(adapter);
        // Picking a first-level class also blanks the second-level text, so a subclass of another
        // class cannot remain selected.
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) findViewById(R.id.sol1_sp_tv)).setText(""+data1.get(i));
                ((TextView) findViewById(R.id.sol2_sp_tv)).setText("");
                if (popupWindow2 != null && popupWindow2.isShowing()) {
                    popupWindow2.dismiss();
                }
            }
        });
        contentView2.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow2 != null && popupWindow2.isShowing()) {
                    popupWindow2.dismiss();
                }
            }
        });
    }


    //---------------------土地权属-----------------//
    private void showPopwindow() {
        // 利用layoutInflater获得View
        contentView = LayoutInflater.from(this).inflate(R.layout.survey_pop_list, null);

        // Built once for the land-ownership field; same window settings as the other popups.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        // Same entries and order as the land-ownership spinner list in initMySpinner.
        List data = new ArrayList();
        data.add("68211部队");
        data.add("中卫市交通运输局");
        data.add("中卫市教育局");
        data.add("中卫市水务局");
        data.add("中国石油西气东输管道公司");
        data.add("中国铁路兰州局集团有限公司");
        data.add("河滩村委会");
        data.add("夹道村委会");
        data.add("孟家湾村委会");
        data.add("宁夏公路管理局");
        data.add("宁夏黄河水利委员会");
        data.add("市林场");
        data.add("杨渠村委会");
        data.add("沙坡头区水务局");
        data.add("沙坡头村委会西园固沙林场");
        data.add("西园山区");
        data.add("迎水村委员会");
        data.add("迎水桥镇");
        data.add("长流水村委员会");
        listView1 = (ListView) contentView.findViewById(R.id.listview);
        listAdapter adapter = new listAdapter(this, data);
        listView1.setAdapter(adapter);
        // The listener reads the local list by position and writes the text into the
        // land-ownership field.
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) findViewById(R.id.landQuan_tv)).setText(""+data.get(i));
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        contentView.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    // 适配
    public class listAdapter extends BaseAdapter {
        /**
         * Shows each list entry as text in a simple row; the click listeners read the entries from
         * their own lists, not through getItem.
         */
        private Context mContext;
        private List data;

        public listAdapter(Context context, List list) {
            this.data = list;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the entry.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            InvestigationMonitorLandActivity.listAdapter.ViewHolder holder;
            // A new row is inflated only when there is no view to recycle; a recycled row reuses
            // the holder stored in its tag.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_list_simple, null);
                holder = new InvestigationMonitorLandActivity.listAdapter.ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (InvestigationMonitorLandActivity.listAdapter.ViewHolder) view.getTag();
            }
            holder.name.setText(data.get(i) + "");
            return view;
        }

        /**
         * Caches the row's TextView so recycled rows skip findViewById.
         */
        class ViewHolder {
            public TextView name;

            public ViewHolder(View mInflate) {
                name = (TextView) mInflate.findViewById(R.id.name);
            }
        }

    }
}
