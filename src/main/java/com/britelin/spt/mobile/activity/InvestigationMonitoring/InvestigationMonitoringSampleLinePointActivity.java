/*
 * Builds a list screen of sample points for one survey-monitoring task, from a JSON string passed
 * in the launching Intent along with the task type and task id. initFindView parses that JSON into
 * one map per point and hands the list to MyAdapter. On a row click, it picks a set of Icon
 * entries and a request path by task type, then starts the next screen with the row's fields as
 * extras. The static myHandler lets other code close this screen by sending message 666, and
 * onDestroy clears it only if it still belongs to this instance. A task whose status is "2" also
 * opens a dialog showing its remark.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.utils.JusApplication;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 调查监测 样点列表
public class InvestigationMonitoringSampleLinePointActivity extends BaseActivity {
    private EmptyRecyclerView historyRecycerView;
    private LinearLayoutManager manager;
    private MyAdapter mMyAdapter;
    /**
     * Holds one JSONObject per sample point, built in initFindView. The adapter and the click
     * listener both read this same list, so a row's position indexes both.
     */
    private List historyList = new ArrayList<>();
    /**
     * Static so other code can reach the live screen's handler. Each new instance replaces it in
     * initFindView, and onDestroy sets it to null.
     */
    public static MyHandler myHandler;
    private Dialog mSyenDialog1;
    private TextView mSyenMessage1;
    private TextView mSyenOk1;
    private TextView fireedplain1;
    private TextView centertv;
    private String taskType; //调查监测类型
    private String title;
    private String montiorTaskId;
    /**
     * Gives six decimal places with no forced leading zero. For example, 116.4 becomes
     * "116.400000" and the 0.0 fallback becomes ".000000".
     */
    private DecimalFormat df = new DecimalFormat("#.000000");
    @Override
    protected View getContentView() {
        View view = getLayoutInflater().inflate(R.layout.investigationmonitoractivity_samplelinepoint, null);
        return view;
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // taskType picks the title here, the row fields below, the click target and whether the
        // adapter hides coordinates. A value not matched below keeps the animal title set just
        // after.
        taskType = getIntent().getStringExtra("taskType");
        title = "动物调查监测";
        if(taskType.equals("animal")){
            title = "动物调查监测";
        }else if(taskType.equals("botany")){
            title = "植物调查监测";
        }else if(taskType.equals("soil")){
            title = "土壤调查监测";
        }else if(taskType.equals("wetland")){
            title = "湿地调查监测";
        }else if(taskType.equals("hydrology")){
            title = "水文调查监测";
        }else if(taskType.equals("desert")){
            title = "荒漠化调查监测";
        }else if(taskType.equals("fungus")){
            title = "真菌调查监测";
        }else if(taskType.equals("humanity")){
            title = "人文调查监测";
        }else if(taskType.equals("insect")){
            title = "昆虫调查监测";
        }else if(taskType.equals("land")){
            title = "土地调查监测";
        }else if(taskType.equals("landforms")){
            title = "地质地貌调查监测";
        }
        mTitleTV.setText(title);
        mMenuTwoTV.setVisibility(View.GONE);
        montiorTaskId = getIntent().getStringExtra("montiorTaskId");
        historyRecycerView = (EmptyRecyclerView) findViewById(R.id.historyListView);
        manager = new LinearLayoutManager(this);
        historyRecycerView.setLayoutManager(manager);
        // Each new instance replaces the static handler, so message 666 finishes the most recently
        // created screen.
        myHandler = new MyHandler();
        // Any exception while parsing stops the loop. Rows added before it stay, and the adapter
        // is still attached with whatever was built.
        try {
            String data = getIntent().getStringExtra("data");

            // The top-level object supplies status, remark, list, sampleName, animalList and
            // plantList, all read below.
            JSONObject obj = JSON.parseObject(data);
            if("2".equals(obj.getString("status"))){//不合格
                // The dialog is shown before the rows are built, so the list still fills in behind
                // it.
                initFailureDialog(obj.getString("remark"));
            }
            JSONArray list = obj.getJSONArray("list");
            TextView name = (TextView) findViewById(R.id.name);
            // Counts raw entries before any row is built, e.g. three entries show 共3处样点.
            name.setText("共"+list.size()+"处样点");
            for (int i = 0; i < list.size(); i++) {
                // Each entry is re-parsed from its string form, then copied into a new map under
                // the keys the adapter and jumpAcitivity read: status, sampleName, serialNumber,
                // name, lon, lat, gridId, animalList and plantList.
                JSONObject object = JSON.parseObject(list.getString(i));
                JSONObject object1 = new JSONObject();
                if(taskType.equals("humanity")){
                    object1.put( "status",object.getString("status"));
                    // Humanity rows take their place name and station from the point itself.
                    object1.put( "sampleName",object.getString("surveyLocation"));
                    object1.put( "serialNumber",object.getString("surveyStation"));
                    object1.put( "name",object.getString("name"));
                    // Only the first entry of "points" gives the shown coordinate. A row whose
                    // "points" is missing or empty shows the 0.0 fallback.
                    object1.put( "lon",   df.format(convertToDouble(firstPointValue(object.getString("points"), "lon"), 0.0)));
                    object1.put( "lat", df.format(convertToDouble(firstPointValue(object.getString("points"), "lat"), 0.0)));
                    object1.put( "gridId",  object.getString("gridId"));
                    // animalList and plantList come from the top-level data, so every row carries
                    // the same two values.
                    object1.put( "animalList",  JSON.parseObject(data).getString("animalList"));
                    object1.put( "plantList",  JSON.parseObject(data).getString("plantList"));
                    historyList.add(object1);
                }else{
                    object1.put( "status",object.getString("status"));
                    // Other task types use the task-level sampleName for every row and the point's
                    // numName as its serial number.
                    object1.put( "sampleName",JSON.parseObject(data).getString("sampleName"));
                    object1.put( "serialNumber",object.getString("numName"));
                    object1.put( "name",object.getString("name"));
                    object1.put( "gridId",  object.getString("gridId"));
                    object1.put( "lon", df.format( convertToDouble(firstPointValue(object.getString("points"), "lon"), 0.0)));
                    object1.put( "lat", df.format(convertToDouble(firstPointValue(object.getString("points"), "lat"), 0.0)));
                    object1.put( "animalList",  JSON.parseObject(data).getString("animalList"));
                    object1.put( "plantList",  JSON.parseObject(data).getString("plantList"));
                    historyList.add(object1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter keeps this same list reference, not a copy, so the rows built above are what
        // it shows.
        mMyAdapter = new MyAdapter(historyList,this);
        historyRecycerView.setAdapter(mMyAdapter);
        // The listener is attached right after setAdapter. ViewHolder clicks call it directly, so
        // it must be in place before rows can be tapped.
        mMyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                ArrayList<Icon> mData = new ArrayList<>();//跳转页面的管理配置
                // position comes from the clicked holder, so it indexes the same historyList the
                // adapter draws from.
                Map historyMap = (Map) historyList.get(position);
                if (taskType.equals("animal")) {/*** 动物调查 ***/
                    mData.add(new Icon(R.mipmap.animal_img, "新增动物调查", "com.lh.InvestigationMonitorAnimalCollectionActivity", "调查记录:", "species"));
                    mData.add(new Icon(R.mipmap.animalsamples_img, "新增样本", "com.lh.InvestigationMonitorAnimalSampleActivity", "样本记录:", "sample"));
                    // The Icon list is published through the static JusApplication.mData before
                    // jumpAcitivity starts the next screen. Each branch replaces whatever list was
                    // stored there before.
                    JusApplication.mData = mData;
                    // Only the request path differs per task type; the row map supplies the
                    // remaining extras.
                    jumpAcitivity("/api/monitor/getMonitorSurveyList",historyMap);
                }  else if (taskType.equals("botany")) {/*** 植物调查 ***/
                    mData.add(new Icon(R.mipmap.plantinvestigation_img, "新增植物调查", "com.lh.InvestigationMonitorPlanCollectionActivity", "调查记录:", "species"));
                    mData.add(new Icon(R.mipmap.animalsamples_img, "新增样本", "com.lh.InvestigationMonitorPlanSampleActivity", "样本记录:", "sample"));
                    JusApplication.mData = mData;
                    jumpAcitivity("/api/monitor/getMonitorBotanyList",historyMap);
                } else if (taskType.equals("soil")) {/*** 土壤调查 ***/
                    mData.add(new Icon(R.mipmap.animalsamples_img, "新增样本", "com.lh.InvestigationMonitorSoilActivity", "样本记录:", ""));
                    JusApplication.mData = mData;
                    jumpAcitivity("/api/monitor/getMonitorSoilList",historyMap);
                } else if (taskType.equals("wetland")) {/*** 湿地调查 ***/
                    mData.add(new Icon(R.mipmap.investigationvegetation_img, "新增湿地调查", "com.lh.InvestigationMonitorWetlandCollectionActivity", "调查记录:", "species"));
                    mData.add(new Icon(R.mipmap.waterquality_img, "新增湿地样本", "com.lh.InvestigationMonitorWetlandSampleActivity", "样本记录:", "plant"));
                    JusApplication.mData = mData;
                    jumpAcitivity("/api/monitor/getMonitorWetlandList",historyMap);
                } else if (taskType.equals("hydrology")) {/*** 水文调查 ***/
                    mData.add(new Icon(R.mipmap.hydrological_img, "新增水文调查", "com.lh.InvestigationMonitorHydrologyActivity", "水文记录:", "sample"));
                    mData.add(new Icon(R.mipmap.climate_img, "新增气候调查", "com.lh.InvestigationMonitorHydrologyWeatherActivity", "气候记录:", "species"));
                    mData.add(new Icon(R.mipmap.waterquality_img, "新增水质样本", "com.lh.InvestigationMonitorHydrologyWaterActivity", "水质记录:", "water"));
                    mData.add(new Icon(R.mipmap.forms_img, "地质地貌", "com.lh.InvestigationMonitorHydrologyLandformsActivity", "地质地貌:", "landforms"));
                    JusApplication.mData = mData;
                    jumpAcitivity("/api/monitor/getMonitorHydrologyList",historyMap);
                }else if (taskType.equals("desert")) {/*** 荒漠化调查 ***/
                    mData.add(new Icon(R.mipmap.climate_img, "气候调查", "com.lh.InvestigationMonitorDesertificationCollectionActivity", "调查记录:", "species"));
                    mData.add(new Icon(R.mipmap.duststormsurvey_img, "沙尘暴调查", "com.lh.InvestigationMonitorDesertificationSampleActivity", "样本记录:", "sample"));
                    mData.add(new Icon(R.mipmap.animalsamples_img, "土壤调查", "com.lh.InvestigationMonitorDesertSoilActivity", "调查记录:", "specieSo"));
                    mData.add(new Icon(R.mipmap.hydrological_img, "水文调查", "com.lh.InvestigationMonitorDesertHydrologyActivity", "调查记录:", "specieWa"));
                    mData.add(new Icon(R.mipmap.animal_img, "动物调查", "com.lh.InvestigationMonitorDesertAnimalCollectionActivity", "调查记录:", "specieAn"));
                    mData.add(new Icon(R.mipmap.plantinvestigation_img, "植物调查", "com.lh.InvestigationMonitorDesertPlanCollectionActivity", "调查记录:", "specieBo"));
                    JusApplication.mData = mData;
                    jumpAcitivity("/api/monitor/getMonitorDesertList",historyMap);
                } else if (taskType.equals("fungus")) {/*** 真菌调查 ***/
                    mData.add(new Icon(R.mipmap.truequnsurvey_img, "新增真菌调查", "com.lh.InvestigationMonitorFungusCollectionActivity", "调查记录:", "species"));
                    mData.add(new Icon(R.mipmap.animalsamples_img, "新增样本", "com.lh.InvestigationMonitorFungusSampleActivity", "样本记录:", "sample"));
                    JusApplication.mData = mData;
                    jumpAcitivity("/api/monitor/getMonitorFungusList",historyMap);
                } else if (taskType.equals("humanity")) {/*** 人文调查 ***/
                    // Humanity rows open a different screen and never set JusApplication.mData. A
                    // task type with no branch here does nothing on click.
                    String status = ""+ historyMap.get("status");
                    Intent intent = new Intent(InvestigationMonitoringSampleLinePointActivity.this,InvestigationMonitoringCulturalRelicsActivity.class);
                    intent.putExtra("title",title);
                    intent.putExtra("taskType",taskType);
                    intent.putExtra("montiorTaskId",montiorTaskId);
                    intent.putExtra("gridId",""+historyMap.get("gridId"));
                    intent.putExtra("name",""+historyMap.get("name"));
                    intent.putExtra("status",status);
                    intent.putExtra("type","0");
                    startActivity(intent);
                } else if (taskType.equals("insect")) {/*** 昆虫调查 ***/
                    mData.add(new Icon(R.mipmap.insectinvestigation_img, "新增昆虫调查", "com.lh.InvestigationMonitorInsectCollectionActivity", "调查记录:", "species"));
                    mData.add(new Icon(R.mipmap.animalsamples_img, "新增样本", "com.lh.InvestigationMonitorInsectSampleActivity", "样本记录:", "sample"));
                    JusApplication.mData = mData;
                    jumpAcitivity("/api/monitor/getMonitorInsectList",historyMap);
                } else if (taskType.equals("land")) {/*** 土地调查 ***/
                    mData.add(new Icon(R.mipmap.land_img, "新增土地调查", "com.lh.InvestigationMonitorLandActivity", "调查记录:", ""));
                    JusApplication.mData = mData;
                    jumpAcitivity("/api/monitor/getMonitorLandList",historyMap);
                } else if (taskType.equals("landforms")) {/*** 地质地貌调查 ***/
                    mData.add(new Icon(R.mipmap.forms_img, "新增地质地貌调查", "com.lh.InvestigationMonitorInsectLandformsActivity", "调查记录:", ""));
                    JusApplication.mData = mData;
                    jumpAcitivity("/api/monitor/getMonitorLandFormsList",historyMap);
                }
            }
        });
    }

    /**
     * Starts InvestigationMonitoringSubmitActivity with the screen-level title, taskType and task
     * id, plus the request path and the row's fields. Each row value is turned into a string with
     * "" +, so a missing key arrives as the text "null".
     */
    private void jumpAcitivity(String path, Map Mmap) {
        Intent intent = new Intent(InvestigationMonitoringSampleLinePointActivity.this,InvestigationMonitoringSubmitActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("taskType",taskType);
        intent.putExtra("montiorTaskId",montiorTaskId);
        intent.putExtra("path",path);
        intent.putExtra("gridId", ""+Mmap.get("gridId"));
        intent.putExtra("name", ""+Mmap.get("name"));
        intent.putExtra("animalList", ""+Mmap.get("animalList"));
        intent.putExtra("plantList", ""+Mmap.get("plantList"));
        intent.putExtra("status", ""+Mmap.get("status"));
        startActivity(intent);
    }

    /**
     * Returns defaultValue for null or empty text and for anything Double.parseDouble rejects, and
     * swallows the parse error. For example, "116.4" gives 116.4, while "null" or "abc" gives the
     * default.
     */
    public static double convertToDouble(String number, double defaultValue) {
        if (!TextUtils.isEmpty(number)) {
            try {
                defaultValue = Double.parseDouble(number);
            } catch (Exception e) {

            }
        }
        return defaultValue;
    }

    /**
     * Parses points as a JSON array and returns the named field of its first object as a string.
     * An empty array or a null first element gives "". A first object lacking the key gives "null"
     * through the concatenation, which convertToDouble then maps to its default.
     */
    private static String firstPointValue(String points, String key) {
        JSONArray arr = JSON.parseArray(points);
        if (arr == null || arr.size() == 0 || arr.getJSONObject(0) == null) {
            return "";
        }
        return "" + arr.getJSONObject(0).getString(key);
    }

    /**
     * Binds each map in the shared list to one row item. It holds the click listener and passes it
     * the holder's position.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private LayoutInflater inflater;
        private List mHistoryList;
        private Context mContext;
        public MyAdapter(List historyList, Context context) {
            this.mHistoryList = historyList;
            this.mContext = context;
            inflater = LayoutInflater.from(context);

        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.investigation_monitoractivity_samplelinepoint_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ViewHolder mHolder = holder;
            // Values are shown with "" +, so a missing key prints "null".
            Map historyMap = (Map) mHistoryList.get(position);
            mHolder.type.setText("" + historyMap.get("sampleName"));
            // Coordinates are the strings already formatted in initFindView, shown as lon/lat,
            // e.g. "116.400000/39.900000".
            mHolder.lonlat.setText("" + historyMap.get("lon") + "/" + historyMap.get("lat"));
            // Only the exact value "3" shows the complete icon. "2", a missing status (text
            // "null") or any other value shows the unfinished one.
            String status = ""+historyMap.get("status");
            // 2：不合格
            // 3：合格
            if (status!=null &&status.equals("3")) {
                mHolder.image.setBackground(getResources().getDrawable(R.drawable.harmfulorganisms_complete));
            } else {
                mHolder.image.setBackground( getResources().getDrawable(R.drawable.harmfulorganisms_unfinished));
            }
            mHolder.name.setText("" + historyMap.get("name"));
            mHolder.bh.setText("" + historyMap.get("serialNumber"));
            // This only hides views and never restores them. taskType is fixed for the whole
            // screen, so every recycled row gets the same treatment.
            if(taskType.equals("humanity")){
                mHolder.latlon_layout.setVisibility(View.GONE);
                mHolder.bh_tv.setText("");
                mHolder.type_tv.setText("");
            }

        }

        @Override
        public int getItemCount() {
            return mHistoryList.size();
        }
        /**
         * Swaps the list reference only. It does not itself notify the RecyclerView of the change.
         */
        public void setListData(List historyList) {
            this.mHistoryList = historyList;
        }

        private OnItemClickListener mOnItemClickListener;

        /**
         * Looks up the row views once per inflated item, so onBindViewHolder can reuse them as
         * rows are recycled.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout latlon_layout;//经纬度布局
            private TextView bh_tv;
            private TextView type_tv;
            private TextView name;
            private TextView bh;//样线序号
            private TextView type;//样地名称
            private TextView lonlat;//经度纬度
            private ImageView image;//调查状态

            public ViewHolder(View itemView) {
                super(itemView);
                latlon_layout = (LinearLayout) itemView.findViewById(R.id.latlon_layout);
                bh_tv = (TextView) itemView.findViewById(R.id.bh_tv);
                type_tv = (TextView) itemView.findViewById(R.id.type_tv);
                name = (TextView) itemView.findViewById(R.id.name);
                bh = (TextView) itemView.findViewById(R.id.bh);
                type = (TextView) itemView.findViewById(R.id.type);
                lonlat = (TextView) itemView.findViewById(R.id.lonlat);
                image = (ImageView) itemView.findViewById(R.id.image);
                //添加点击事件
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPosition gives the holder's current adapter position, which the
                        // activity's listener uses to index historyList.
                        mOnItemClickListener.setOnItemClickListener(v, getPosition());

                    }
                });
            }
        }

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }


    }

    /**
     * Single-method callback from a row click to the activity. Despite its name, the method is the
     * callback itself, not a setter.
     */
    interface OnItemClickListener {
        public void setOnItemClickListener(View view, int position);
    }


    /**
     * Finishes the activity when it receives what 666 and ignores all other values.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 666:
                    finish();
                    break;
            }

        }

        /**
         * Returns the activity this handler was created in. onDestroy uses it to tell its own
         * handler apart from one a newer instance has stored in the static field.
         */
        private InvestigationMonitoringSampleLinePointActivity owner() {
            return InvestigationMonitoringSampleLinePointActivity.this;
        }
    }

    /**
     * Builds and shows the failure dialog with the given text in R.id.center. An already showing
     * dialog is dismissed first, so two never stack.
     */
    private void initFailureDialog(String center) {
        if (mSyenDialog1 != null && mSyenDialog1.isShowing()) {
            mSyenDialog1.dismiss();
        }
        View SyenView = getLayoutInflater().inflate(R.layout.widget_dialog_failure, null);

        mSyenDialog1 = ViewUtils.getDialog(this, SyenView);
        // The transparent window background leaves only the inflated layout's own shape visible.
        mSyenDialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Both the close view and the ok view only dismiss the dialog; neither leaves the screen.
        mSyenDialog1.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSyenDialog1.dismiss();
            }
        });

        mSyenMessage1 = (TextView) mSyenDialog1.findViewById(R.id.tv_title);
        fireedplain1 = (TextView) mSyenDialog1.findViewById(R.id.fireedplain);
        mSyenOk1 = (TextView) mSyenDialog1.findViewById(R.id.tv_ok);
        centertv = (TextView) mSyenDialog1.findViewById(R.id.center);
        centertv.setText(center);

        mSyenOk1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSyenDialog1.dismiss();
            }
        });

        mSyenDialog1.show();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending messages and the static field only when they belong to this instance, so
        // destroying an older screen does not disable a newer one's handler.
        if (myHandler != null && myHandler.owner() == this) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
    }
}
