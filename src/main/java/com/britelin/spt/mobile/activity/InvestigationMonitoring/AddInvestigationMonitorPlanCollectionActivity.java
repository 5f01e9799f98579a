/*
 * Screen where a user creates, edits or only views one plant survey plot record and the list of
 * its sub-records (tree, shrub, herb and crust entries). initFindView reads the user id, token and
 * server address, then uses the "type" intent extra to choose between a new record with a fresh
 * time-based id and an existing one parsed from the "mData" extra. taskId ties the plot to its
 * sub-records: it is sent with the list request, with each save and to every child screen. Results
 * of the NetworkUtils calls arrive at the mHandler instance, whose message codes replace the list,
 * fetch it again, report errors or close the screen with a result.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Transformation;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

/**
 * Serves as the click listener for the four add buttons and the submit button through its onClick
 * switch.
 */
public class AddInvestigationMonitorPlanCollectionActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private LinearLayout head_return_linearlayout;
    private String staffId;
    private String mToken;
    private ListView listView1;
    private MyAdapter myAdapter;
    private List mHistoryList = new ArrayList<>();
    private List<JSONArray> listarray = new ArrayList<>();
    private PopupWindow popupWindow;
    private LinearLayoutManager manager;
    private EmptyRecyclerView listView;
    /**
     * Empty until initFindView sets it. A new record gets the current time in milliseconds as a
     * decimal string; a loaded record takes its stored id.
     */
    private String taskId = "";
    private ProgressDialog progressDialog;
    /**
     * Stays "1" for new records. For a loaded record it comes from the data, and any other value
     * switches the screen to read-only in initFindView. It is also handed to the adapter.
     */
    private String status = "1";
    private MySpinner type;
    private List typeList;
    private List im_dx_sp_list;
    private String url;
    private String formSave = "1";

    /**
     * Both coordinates stay 0 until getLocation copies them from a location service.
     */
    private double mLongitude = 0;
    private List<String> solist = new ArrayList<>();
    private double mLatitude = 0;

    // 创建Handler对象
    public static Handler mHandler;

    private ImageView imageview;
    private Bitmap bitmap;

    private String host;
    private String port;
    private String ftpName;
    private String psw;
    private String remotePath;
    private PhotoView photoView;
    private View contentView;
    private MySpinner im_dx_sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_newresearchsites, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mMenuTwoTV.setVisibility(View.GONE);
        // Missing preference keys give empty strings, so later requests then go out with an empty
        // operator id or token.
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        staffId = sharedPreferences.getString("user_id", "");
        mToken = sharedPreferences.getString("token", "");
        url = DefineDBTools.getUrl(AddInvestigationMonitorPlanCollectionActivity.this, "host");
        // The handler must exist before FillingTtUI runs in the edit branch below, because that
        // request delivers its reply to mHandler.
        mHandler = new mHandler();
        host = DefineDBTools.getFTPUrl(AddInvestigationMonitorPlanCollectionActivity.this, "ip");
        port = DefineDBTools.getFTPUrl(AddInvestigationMonitorPlanCollectionActivity.this, "port");
        ftpName = DefineDBTools.getFTPUrl(AddInvestigationMonitorPlanCollectionActivity.this, "clientName");
        psw = DefineDBTools.getFTPUrl(AddInvestigationMonitorPlanCollectionActivity.this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(AddInvestigationMonitorPlanCollectionActivity.this, "radius");
        // Must run before the edit branch, which selects a spinner entry and reads its value back.
        initMySpinner();
        // Any value other than "0" is treated as opening an existing record from the "mData"
        // extra.
        if (getIntent().getStringExtra("type").equals("0")) {//判断是修改还是新增
            taskId = (new Date()).getTime() + "";
            mTitleTV.setText("新增植物调查记录");
            findViewById(R.id.add_but).setVisibility(View.VISIBLE);
        } else {
            String mData = getIntent().getStringExtra("mData");
            JSONObject jsonObject = JSON.parseObject(mData);
            // Prefers "idS" and falls back to "id" when "idS" is missing or empty, so records
            // keyed either way map to the same taskId.
            taskId = jsonObject.getString("idS");
            if (taskId == null || taskId.equals("")) {
                taskId = jsonObject.getString("id");
            }
            status = jsonObject.getString("status");
            // Only status "1" stays editable. Any other status hides the add and save areas,
            // leaving a view-only screen.
            if (status.equals("1")) {
                mTitleTV.setText("修改植物调查记录");
            } else {
                mTitleTV.setText("植物调查记录");
                findViewById(R.id.add_but).setVisibility(View.GONE);
                findViewById(R.id.save_layout).setVisibility(View.GONE);
            }
            ((EditText) findViewById(R.id.title)).setText(jsonObject.getString("sampleName1"));
            ((EditText) findViewById(R.id.lat)).setText(jsonObject.getString("lat"));
            ((EditText) findViewById(R.id.lon)).setText(jsonObject.getString("lon"));
            ((EditText) findViewById(R.id.alt)).setText(jsonObject.getString("altitude"));
            ((EditText) findViewById(R.id.ql_type)).setText(jsonObject.getString("qunLuo"));

            // The stored typeY decides both the label text and which JSON field fills the
            // serial-number box. "植物多样性" reads sampleName; anything else reads yangFan.
            im_dx_sp.setSelectionbyString(jsonObject.getString("typeY"));
            if (im_dx_sp.getvalue().equals("植物多样性")) {
                ((TextView) findViewById(R.id.tv_type_name)).setText("样地名称");
                ((EditText) findViewById(R.id.serialnumber)).setText(jsonObject.getString("sampleName"));
            } else {
                ((TextView) findViewById(R.id.tv_type_name)).setText("样方");
                ((EditText) findViewById(R.id.serialnumber)).setText(jsonObject.getString("yangFan"));
            }

            // Only existing records fetch their sub-records. A new record starts with the empty
            // list.
            FillingTtUI();
        }
        listView = (EmptyRecyclerView) findViewById(R.id.list);
        findViewById(R.id.submit).setOnClickListener(this);
        manager = new LinearLayoutManager(this);
        listView.setLayoutManager(manager);
        listView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // Binds the still-empty list. The handler's case 44 later swaps in a new adapter over the
        // fetched list.
        myAdapter = new MyAdapter(mHistoryList, AddInvestigationMonitorPlanCollectionActivity.this, delClick, status);
        listView.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // Picks the detail screen from the item's "type": "乔木类" opens the tree form,
                // "乔灌木类" the shrub form, "草本类" the herb form, and any other value the crust form.
                // The whole item is handed over as text in "historyMap".
                Map map = (Map) mHistoryList.get(position);
                String typeCode = map.get("type") + "";
                Intent intent;
                if (typeCode.equals("乔木类")) {
                    intent = new Intent(AddInvestigationMonitorPlanCollectionActivity.this, AddInvestigationMonitorPlanCollectionqiaomuActivity.class);
                } else if (typeCode.equals("乔灌木类")) {
                    intent = new Intent(AddInvestigationMonitorPlanCollectionActivity.this, AddInvestigationMonitorPlanCollectionqiaoguanmuActivity.class);
                } else if (typeCode.equals("草本类")) {
                    intent = new Intent(AddInvestigationMonitorPlanCollectionActivity.this, com.britelin.spt.mobile.activity.InvestigationMonitoring.AddInvestigationMonitorPlanCollectioncaobenActivity.class);
                } else {
                    intent = new Intent(AddInvestigationMonitorPlanCollectionActivity.this, AddInvestigationMonitorPlanCollectionjiepiActivity.class);
                }
                intent.putExtra("taskId", taskId);
                intent.putExtra("historyMap", map.toString());
                startActivity(intent);
            }
        });
        findViewById(R.id.add_qiaomu).setOnClickListener(this);
        findViewById(R.id.add_qiaoguanmu).setOnClickListener(this);
        findViewById(R.id.add_caoben).setOnClickListener(this);
        findViewById(R.id.add_jiepi).setOnClickListener(this);
        // Asks InputMethodManager to hide any soft keyboard attached to the window of each
        // coordinate field.
        closeKeybord((EditText) findViewById(R.id.lon), AddInvestigationMonitorPlanCollectionActivity.this);
        closeKeybord((EditText) findViewById(R.id.lat), AddInvestigationMonitorPlanCollectionActivity.this);
        // Only a new record is filled with the current fix; a stored record keeps its loaded
        // coordinates. Values are shown with six decimals: 116.3975 becomes 116.397500, and no
        // fix shows 0.000000.
        getLocation();
        if (getIntent().getStringExtra("type").equals("0")) {
            ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
            ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
        }

        // Both refresh buttons do the same work. They read the location again and overwrite both
        // coordinate boxes, even on a loaded record.
        findViewById(R.id.update1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
                ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
                ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
                Toast.makeText(AddInvestigationMonitorPlanCollectionActivity.this, "位置已更新", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.update2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
                ((EditText) findViewById(R.id.lon)).setText(new DecimalFormat("0.000000").format(mLongitude));
                ((EditText) findViewById(R.id.lat)).setText(new DecimalFormat("0.000000").format(mLatitude));
                Toast.makeText(AddInvestigationMonitorPlanCollectionActivity.this, "位置已更新", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Offers two survey types. Picking one only relabels the serial-number field ("样地名称" for
     * "植物多样性", "样方" otherwise); submit later repeats the same test to choose the JSON key.
     */
    private void initMySpinner() {
        im_dx_sp = (MySpinner) findViewById(R.id.type);
        im_dx_sp_list = new ArrayList();
        im_dx_sp_list.add("植物多样性");
        im_dx_sp_list.add("植物群落");
        im_dx_sp.setData(im_dx_sp_list);
        im_dx_sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                String value = im_dx_sp_list.get(pos) + "";
                if (value.equals("植物多样性")) {
                    ((TextView) findViewById(R.id.tv_type_name)).setText("样地名称");
                } else {
                    ((TextView) findViewById(R.id.tv_type_name)).setText("样方");
                }
            }
        });
    }

    /**
     * 经纬度获取
     */
    private void getLocation() {
        // GPSService is read first. Its values are replaced by LHLocationServices only when both
        // coordinates are exactly 0. For example, GPS (0, 0) and the other service (116.4, 39.9)
        // give 116.4, 39.9, while GPS (0, 39.9) is kept as it is.
        mLongitude = GPSService.mlongitude;
        mLatitude = GPSService.mlatitude;
        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            mLongitude = LHLocationServices.mlongitude;
            mLatitude = LHLocationServices.mlatitude;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    //刷新列表
    private void FillingTtUI() {
        // Requests the sub-records belonging to taskId. The reply is processed later by mHandler,
        // not returned here.
        NetworkUtils.getZhiwuList(taskId, getResources().getString(R.string.control_pictures), DefineDBTools.getUrl(AddInvestigationMonitorPlanCollectionActivity.this, "host"), mHandler, mToken);
    }

    private void showPopwindow() {
    }

    /**
     * Static, so it needs the context passed in. It hides the keyboard for the window that holds
     * the given field.
     */
    public static void closeKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        // Each add button opens the blank form for its kind with only taskId, so the new
        // sub-record is saved under this plot.
        switch (view.getId()) {
            case R.id.add_qiaomu:
                startActivity(new Intent(AddInvestigationMonitorPlanCollectionActivity.this, AddInvestigationMonitorPlanCollectionqiaomuActivity.class).putExtra("taskId", taskId));
                break;
            case R.id.add_qiaoguanmu:
                startActivity(new Intent(AddInvestigationMonitorPlanCollectionActivity.this, AddInvestigationMonitorPlanCollectionqiaoguanmuActivity.class).putExtra("taskId", taskId));
                break;
            case R.id.add_caoben:
                startActivity(new Intent(AddInvestigationMonitorPlanCollectionActivity.this, AddInvestigationMonitorPlanCollectioncaobenActivity.class).putExtra("taskId", taskId));
                break;
            case R.id.add_jiepi:
                startActivity(new Intent(AddInvestigationMonitorPlanCollectionActivity.this, AddInvestigationMonitorPlanCollectionjiepiActivity.class).putExtra("taskId", taskId));
                break;
            case R.id.submit:
                String title = ((EditText) findViewById(R.id.title)).getText() + "";
                // An empty title stops the submit with a toast and sends nothing. Text made only
                // of spaces still passes this check.
                if (title.equals("")) {
                    Toast.makeText(AddInvestigationMonitorPlanCollectionActivity.this, "请输入样地", Toast.LENGTH_LONG).show();
                    break;
                }
                JSONObject jsonObject = new JSONObject();
                // sampleName1 always carries the title. The serial-number text goes to sampleName
                // for "植物多样性" and to yangFan for the other type, matching the keys read back when
                // the record is loaded.
                if (im_dx_sp.getvalue().equals("植物多样性")) {
                    jsonObject.put("sampleName1", title);
                    jsonObject.put("sampleName", ((EditText) findViewById(R.id.serialnumber)).getText() + "");
                } else {
                    jsonObject.put("sampleName1", title);
                    jsonObject.put("yangFan", ((EditText) findViewById(R.id.serialnumber)).getText() + "");
                }
                // Coordinates are sent exactly as shown in the text boxes, so manual edits or
                // refreshed values are what the server receives.
                jsonObject.put("lat", ((EditText) findViewById(R.id.lat)).getText() + "");
                jsonObject.put("lon", ((EditText) findViewById(R.id.lon)).getText() + "");
                jsonObject.put("altitude", ((EditText) findViewById(R.id.alt)).getText() + "");
                jsonObject.put("qunLuo", ((EditText) findViewById(R.id.ql_type)).getText() + "");
                jsonObject.put("typeY", im_dx_sp.getvalue());
                // Sending taskId as idS links the plot to the sub-records the child screens save
                // under the same taskId.
                jsonObject.put("idS", taskId);
                jsonObject.put("operater", staffId);
                // The payload is a one-element array, e.g.
                // [{"sampleName1":"A","lat":"39.900000",...,"idS":"<taskId>"}].
                JSONArray jsonArray = new JSONArray();
                jsonArray.add(jsonObject);
                Log.e("plan主干", "触发结束调查array=" + jsonArray.toJSONString());
                // Success or failure is reported later through mHandler. This click only starts
                // the request.
                NetworkUtils.savecreateYaFan(jsonArray.toJSONString(), getResources().getString(R.string.control_pictures), url, mHandler, mToken);
                break;
        }
    }

    /**
     * Created with the no-argument Handler constructor in initFindView on the main thread, so
     * messages are handled on the UI thread and may touch views directly.
     */
    class mHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message closes the progress dialog if one exists, whatever the outcome.
            if (progressDialog != null) progressDialog.dismiss();
            switch (msg.what) {
                case -1://出错
                    // For an error, a lost connection is reported first. Otherwise the message's
                    // own text is shown, or a fixed server-error text when obj is null.
                    if (!NetworkUtils.isNetworkConnected(AddInvestigationMonitorPlanCollectionActivity.this)) {
                        Toast.makeText(AddInvestigationMonitorPlanCollectionActivity.this, "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                    } else {
                        if (msg.obj != null) Toast.makeText(AddInvestigationMonitorPlanCollectionActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(AddInvestigationMonitorPlanCollectionActivity.this, "服务器异常,结束调查失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 44://植物记录列表
                    // Empties the old list object before mHistoryList is pointed at the newly
                    // parsed JSON array.
                    if (mHistoryList.size() > 0) mHistoryList.clear();
                    mHistoryList = JSON.parseArray(msg.obj + "");
                    Log.e("plan主干", "刷新=" + msg.obj);
                    // A new adapter is needed because the old one still holds the previous list
                    // object. The new adapter has no item listener until it is set just below, and
                    // a tap would otherwise find none.
                    myAdapter = new MyAdapter(mHistoryList, AddInvestigationMonitorPlanCollectionActivity.this, delClick, status);
                    listView.setAdapter(myAdapter);
                    myAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void setOnItemClickListener(View view, int position) {
                            // This listener sends "乔灌类" to the shrub form, the same string
                            // onBindViewHolder uses for the shrub label.
                            Map map = (Map) mHistoryList.get(position);
                            String typeCode = map.get("type") + "";
                            Intent intent;
                            if (typeCode.equals("乔木类")) {
                                intent = new Intent(AddInvestigationMonitorPlanCollectionActivity.this, AddInvestigationMonitorPlanCollectionqiaomuActivity.class);
                            } else if (typeCode.equals("乔灌类")) {
                                intent = new Intent(AddInvestigationMonitorPlanCollectionActivity.this, AddInvestigationMonitorPlanCollectionqiaoguanmuActivity.class);
                            } else if (typeCode.equals("草本类")) {
                                intent = new Intent(AddInvestigationMonitorPlanCollectionActivity.this, com.britelin.spt.mobile.activity.InvestigationMonitoring.AddInvestigationMonitorPlanCollectioncaobenActivity.class);
                            } else {
                                intent = new Intent(AddInvestigationMonitorPlanCollectionActivity.this, AddInvestigationMonitorPlanCollectionjiepiActivity.class);
                            }
                            intent.putExtra("taskId", taskId);
                            intent.putExtra("historyMap", map.toString());
                            startActivity(intent);
                        }
                    });
                    break;
                // Codes 45 and 1 both fetch the list again, so changes made elsewhere appear once
                // the reply arrives with code 44.
                case 45://刷新列表
                    Log.e("plan主干", "出发刷新" + taskId);
                    FillingTtUI();


                    break;
                case 1:
                    FillingTtUI();
                    break;
                // Returns result code 123 with a "result" extra to the calling screen, then closes
                // this one.
                case 15://结束调查
                    Intent intent = new Intent();
                    intent.putExtra("result", "/api/monitor/findYaList");
                    setResult(123, intent);
                    Toast.makeText(AddInvestigationMonitorPlanCollectionActivity.this, "提交成功,当前样地植物调查结束", Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }
    }

    ;

    private void saveData() {
        progressDialog = new ProgressDialog(AddInvestigationMonitorPlanCollectionActivity.this);
        progressDialog.setMessage("正在提交数据...");
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 101:
            case 102:
                data.getStringExtra("path");
                break;
            case 200:
                data.getStringExtra("photo");
                break;
            case 103:
                data.getStringExtra("path");
                break;
        }
    }

    /**
     * Scales a bitmap down to the width of imageview while keeping its aspect ratio. For example,
     * a 2000x1500 source and a 500-pixel width give ratio 0.75 and a 500x375 result; sources
     * narrower than the target come back unchanged.
     */
    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {

            int desiredWidth = imageview.getWidth();
            if (source.getWidth() == 0) {
                return source;
            }

            //如果图片小于设置的宽度，则返回原图
            if (source.getWidth() < desiredWidth) {
                return source;
            } else {
                //如果图片大于设置的宽度，则按照设置的宽度比例来缩放
                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                int desiredHeight = (int) (desiredWidth * aspectRatio);
                // With an unmeasured view of width 0, the height is also 0 and the source is
                // returned as is instead of creating an empty bitmap.
                if (desiredHeight == 0 || desiredWidth == 0) {
                    return source;
                } else {
                    Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);
                    // Picasso expects a transformation to recycle its input when it returns a
                    // different bitmap. createScaledBitmap may return the same object, and that
                    // object must not be recycled.
                    if (result != source) {
                        source.recycle();
                    }
                    return result;
                }

            }
        }

        @Override
        public String key() {
            // The key is a fixed string, so Picasso caches results under the same key whatever
            // width the view has.
            return "transformation" + " desiredWidth";
        }
    };

    /***

     * 圆角和圆形化图片

     */

    public class CircleCornerForm implements Transformation {

        /**

         * @param source

         *          要进行修改的对象

         */

        public Bitmap transform(Bitmap source) { //处理图片为圆角

            // Draws a rounded rectangle first. SRC_ATOP then paints the source only over pixels
            // already drawn, which cuts off the corners. The radii use integer division: a 720x540
            // image gets radii 20 and 15.
            int widthLight = source.getWidth();

            int heightLight = source.getHeight();

            Bitmap output = Bitmap

                    . createBitmap(source.getWidth(), source.getHeight(),

                            Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(output);

            Paint paintColor = new Paint();

            paintColor.setFlags(Paint.ANTI_ALIAS_FLAG);

            RectF rectF = new RectF(new Rect(0, 0, widthLight, heightLight));

            canvas.drawRoundRect(rectF, widthLight / 36, heightLight / 36,

                    paintColor);

            Paint paintImage = new Paint();

            paintImage.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

            canvas.drawBitmap(source, 0, 0, paintImage);

            // The output is always a new bitmap, so recycling the source here meets Picasso's
            // contract.
            source.recycle();

            return output;

        }

        /**

         * @return 返回对于该对象的标识符

         */

        public String key() {

            // A constant key means every bitmap this transformation produces is cached under the
            // same identifier.
            return "roundcorner";

        }

    }

    /**
     * Deletes an item by the value of its "list" field. The list is only fetched again if the
     * reply is a message code that triggers FillingTtUI.
     */
    private final MyAdapter.OnClickListener delClick = new MyAdapter.OnClickListener() {
        @Override
        public void setOnClickListener(View view, int position) {
            Map map = (Map) mHistoryList.get(position);
            NetworkUtils.deleteBoById(map.get("list") + "", url, mHandler, mToken);
        }
    };

    /**
     * Static, so it holds no reference to the activity apart from the context and callbacks passed
     * in. It keeps the very list reference it is given and reads it on every bind and count.
     */
    static class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private LayoutInflater inflater;
        private List mHistoryList;
        private Context mContext;
        private OnClickListener mOnClickListener;
        private OnItemClickListener mOnItemClickListener;
        private String status;

        //指明泛型  填写的是RecyclerView.ViewHolder的子类

        public MyAdapter(List historyList, Context context, OnClickListener mOnClickListener, String status) {

            this.mHistoryList = historyList;

            this.mContext = context;

            this.mOnClickListener = mOnClickListener;

            this.status = status;

            inflater = LayoutInflater.from(context);

        }

        /**
         * Replaces the list and redraws it. setListData below replaces the list without notifying,
         * so a caller using that one must call notifyDataSetChanged itself.
         */
        public void setMData(JSONArray mData) {

            this.mHistoryList = mData;

            notifyDataSetChanged();

        }

        @Override

        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView adds the row view to the parent itself.
            View view = LayoutInflater.from(mContext).inflate(R.layout.plancollection_itme_adapter, parent, false);

            return new ViewHolder(view);

        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private TextView ti;//物种名称
            private TextView title;
            private TextView livingnum;
            private TextView photo;
            private TextView time;
            private TextView address;
            private LinearLayout rxceptionreporting;
            private LinearLayout addcounting;
            private ImageView iv_del;
            private ImageView img;
            private ImageView iv_img;
            private TextView titletype;

            public ViewHolder(View itemView) {
                super(itemView);
                ti = (TextView) itemView.findViewById(R.id.ti);//物种名称
                title = (TextView) itemView.findViewById(R.id.title);
                livingnum = (TextView) itemView.findViewById(R.id.livingnum);
                photo = (TextView) itemView.findViewById(R.id.photo);
                time = (TextView) itemView.findViewById(R.id.time);
                address = (TextView) itemView.findViewById(R.id.address);
                rxceptionreporting = (LinearLayout) itemView.findViewById(R.id.rxceptionreporting);
                addcounting = (LinearLayout) itemView.findViewById(R.id.addcounting);
                iv_del = (ImageView) itemView.findViewById(R.id.iv_del);
                img = (ImageView) itemView.findViewById(R.id.img);
                iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
                titletype = (TextView) itemView.findViewById(R.id.titletype);
                // Both listeners read the row position when the tap happens rather than when the
                // row is bound. mOnItemClickListener must be set before any row is tapped.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.setOnItemClickListener(v, getPosition());
                    }
                });
                iv_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnClickListener.setOnClickListener(v, getPosition());
                    }
                });
            }
        }

        @Override

        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The label is chosen by "type": "乔木类", "乔灌类" and "草本类" get their own labels, and any
            // other value gets the crust label.
            Map map = (Map) mHistoryList.get(position);
            String typeCode = map.get("type") + "";
            if (typeCode.equals("乔木类")) {
                holder.titletype.setText("乔木记录");
            } else if (typeCode.equals("乔灌类")) {
                holder.titletype.setText("乔灌木记录");
            } else if (typeCode.equals("草本类")) {
                holder.titletype.setText("草本记录");
            } else {
                holder.titletype.setText("结皮记录");
            }
            // Only an exact "结皮类" item uses the crust layout. Its "list" field is parsed as a JSON
            // array, and the first element's jiePi and taiXian values are shown. Every other type
            // shows bonName and area; e.g. {"type":"草本类","bonName":"X","area":"4"} shows "物种名称:",
            // "X" and "样方面积:4".
            if (typeCode.equals("结皮类")) {
                JSONArray data = JSON.parseArray(map.get("list") + "");
                holder.ti.setText("结皮盖度:");
                holder.title.setText(data.getJSONObject(0).get("jiePi") + "");
                holder.livingnum.setText("苔藓盖度:" + data.getJSONObject(0).get("taiXian"));
                holder.photo.setVisibility(View.GONE);
                holder.address.setVisibility(View.GONE);
                holder.time.setText("时    间:" + map.get("time"));
            } else {
                holder.ti.setText("物种名称:");
                holder.title.setText(map.get("bonName") + "");
                holder.livingnum.setText("样方面积:" + map.get("area"));
                holder.photo.setVisibility(View.GONE);
                holder.address.setVisibility(View.GONE);
                holder.time.setText("时    间:" + map.get("time"));
            }
        }

        @Override

        public int getItemCount() {

            // Counts whatever list the adapter currently holds, so after a reassignment the count
            // follows the new list.
            return mHistoryList.size();

        }

        public void setListData(JSONArray jsonArray) {

            this.mHistoryList = jsonArray;

        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {

            this.mOnItemClickListener = onItemClickListener;

        }

        /**
         * Callback for the delete icon, receiving the row position at tap time.
         */
        public interface OnClickListener {

            void setOnClickListener(View view, int position);

        }

    }

    /**
     * Implemented by the activity to open the detail screen for a tapped row.
     */
    interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    interface OnClickListener {
        void setOnClickListener(View view, int position);
    }

    /**
     * Back is handled only on the key-down event. When the add button is showing, a confirmation
     * dialog appears; otherwise the screen closes at once. Returning true keeps the system's
     * default back handling from running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == event.KEYCODE_BACK) { //监听返回键退出当前页面
                if (findViewById(R.id.add_but).isShown()) {
                    View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);

                    final Dialog dialogWindow = ViewUtils.getDialog(this, logOutView, false);

                    // Makes the dialog window's own background transparent, so only the inflated
                    // layout is visible.
                    dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);

                    TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);

                    TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);

                    warringMessageTV.setText("您的信息未保存上传");

                    cancelTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogWindow.dismiss();
                        }
                    });

                    okTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismissing before finish closes the dialog window while the activity
                            // is still alive.
                            dialogWindow.dismiss();
                            AddInvestigationMonitorPlanCollectionActivity.this.finish();

                        }
                    });

                    dialogWindow.show();
                } else finish();

                return true;    //这里return true；就可以实现屏蔽物理返回按钮
            }
        }
        // Other keys, and back events that are not key-down, are reported as unhandled so the
        // system can process them.
        return false;

    }
}
