/*
 * Shows a five-field form for one crust-type plant survey record and submits it to the server.
 * When a non-empty "historyMap" extra is present, the fields are filled from that record and the
 * save layout is hidden, which also changes how the back key behaves. On submit, saveData builds a
 * one-element JSON array from the fields and hands it to NetworkUtils along with the static
 * handler. The handler then dismisses the progress dialog and, on success, notifies the parent
 * collection screen before finishing. Picasso transformations can scale an image down to the image
 * view's width and round its corners.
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class AddInvestigationMonitorPlanCollectionjiepiActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private MySpinner type;
    private JSONArray mDatalist = new JSONArray();
    private ListView listView1;
    private EmptyRecyclerView listView;
    private LinearLayoutManager manager;
    private MyAdapter myAdapter;
    private List<JSONArray> listarray = new ArrayList<JSONArray>();
    private String taskId = "";
    private String formSave = "1";//是否提交表单
    private PopupWindow popupWindow;
    private ProgressDialog progressDialog;
    private JSONObject mData;
    private ImageView imageview;
    private LinearLayout head_return_linearlayout;
    private Bitmap bitmap;
    private PhotoView photoView;
    private View contentView;
    private String host, port, ftpName, psw, remotePath;
    private String mToken, staffId;
    /**
     * Public and static so other code can post results to this screen. onDestroy clears it only
     * while it still points at this instance's handler.
     */
    public static Handler mHandler;//消息处理handler
    private List typeList;
    private String url;
    private Handler myHandler;//本界面创建的handler，销毁时清除静态引用

    @Override
    protected void onCreate(Bundle savedInstanceState) {//新建
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_newresearchsites_jiepi, null);
    }


    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增植物结皮调查记录");
        // The user id and token come from the "user_info" preferences and default to empty
        // strings. The token is passed on every network call made here.
        SharedPreferences pre = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        staffId = pre.getString(
                "user_id", "");
        mToken = pre.getString(
                "token", "");
        // The same handler is stored both statically and in the instance field, so onDestroy can
        // tell whether a newer instance has since replaced the static one.
        mHandler = myHandler = new mHandler();
        // Server base address read once; saveData sends to this value.
        url = DefineDBTools.getUrl(this, "host");
        //ftp服务器数据
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "radius");


        // getStringExtra yields null when the extra is absent. The value is sent as "sampleId" on
        // submit.
        taskId = getIntent().getStringExtra("taskId");
        String con = getIntent().getStringExtra("historyMap");
        // View mode: hiding save_layout also makes onKeyDown finish at once instead of asking for
        // confirmation.
        if (con != null && !con.equals("")) {
            findViewById(R.id.save_layout).setVisibility(View.GONE);
            mData = JSON.parseObject(con);
            String li = mData.getString("list");
            // Only the first record of the "list" array is shown, so the array must hold at least
            // one element.
            JSONArray array = JSON.parseArray(li);
            ((EditText) findViewById(R.id.jiepi1)).setText(array.getJSONObject(0).getString("jiePi"));
            ((EditText) findViewById(R.id.jiepi2)).setText(array.getJSONObject(0).getString("taiXian"));
            ((EditText) findViewById(R.id.jiepi3)).setText(array.getJSONObject(0).getString("zaoLei"));
            ((EditText) findViewById(R.id.jiepi4)).setText(array.getJSONObject(0).getString("diYi"));
            ((EditText) findViewById(R.id.jiepi5)).setText(array.getJSONObject(0).getString("nvdi3"));
        }
        // Submit is the only control given a listener; onClick routes it to saveData.
        findViewById(R.id.submit).setOnClickListener(this);
    }

    /**
     * 图片处理
     */
    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            // The target width is the image view's current width, so the view must already be
            // assigned and laid out. A width of 0 leaves the source unchanged at the check below.
            int designWidth = imageview.getWidth();
            if (source.getWidth() == 0) {
                return source;
            }
            // Images are only ever scaled down, never up. For example, a 300-wide source with a
            // 500-wide view is returned as is.
            if (source.getWidth() < designWidth) {
                return source;
            }
            // The aspect ratio keeps proportions. For example, a 2000x1000 source with a 500-wide
            // view gives 0.5 and a height of 250, so the result is 500x250.
            double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            int desiredHeight = (int) (designWidth * aspectRatio);
            if (desiredHeight == 0 || designWidth == 0) {
                return source;
            }
            Bitmap result = Bitmap.createScaledBitmap(source, designWidth, desiredHeight, false);
            // The source is recycled only when a new bitmap was produced, because
            // createScaledBitmap can return the same object when the size does not change.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso uses this key to tell cached transformed results apart.
            return "transformation desiredWidth";
        }
    };

    private void FillingTtUI() {
        Intent intent = getIntent();
        JSONObject object = JSON.parseObject(intent.getStringExtra("data"));
        // imageview is assigned before the load starts, because the width transformation reads it
        // when it runs.
        imageview = (ImageView) findViewById(R.id.image);
        String url = object.getString("url");
        // The transformations run in order: first scale down to the view width, then round the
        // corners of the scaled bitmap.
        Picasso.with(this).load(url).transform(transformation).transform(new CircleCornerForm())
                .placeholder(R.drawable.default_img).into(imageview);
        NetworkUtils.getBaidu(object.getString("name"), DefineDBTools.getUrl(this, "host"), mHandler, mToken);
    }

    private void showPopwindow() {

    }

    /**
     * Hides the soft keyboard attached to the given field's window.
     */
    public static void closeKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                saveData();
                break;
            default:
                break;
        }
    }

    /**
     * Rounds corners by drawing a filled rounded rectangle onto a new ARGB bitmap, then drawing
     * the source over it with SRC_ATOP, so only pixels inside the shape remain.
     */
    public class CircleCornerForm implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int widthLight = source.getWidth();
            int heightLight = source.getHeight();
            // 产生一个同样大小的画布
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paintColor = new Paint();
            paintColor.setFlags(Paint.ANTI_ALIAS_FLAG);
            RectF rectF = new RectF(new Rect(0, 0, widthLight, heightLight));
            // The corner radii are 1/36 of each side, using integer division. For example, 720x360
            // gives radii of 20 and 10.
            canvas.drawRoundRect(rectF, widthLight / 36, heightLight / 36, paintColor);
            Paint paintImage = new Paint();
            paintImage.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(source, 0, 0, paintImage);
            // Picasso expects the source to be recycled when a different bitmap is returned;
            // output is always a new bitmap here.
            source.recycle();
            return output;
        }

        @Override
        public String key() {
            return "roundcorner";
        }
    }

    private void saveData() {

        // The progress dialog stays up until the handler receives any message, since handleMessage
        // dismisses it first.
        progressDialog = new ProgressDialog(AddInvestigationMonitorPlanCollectionjiepiActivity.this);
        progressDialog.setMessage("正在提交数据...");
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sampleId", taskId);
        jsonObject.put("jiePi", ((EditText) findViewById(R.id.jiepi1)).getText());
        jsonObject.put("taiXian", ((EditText) findViewById(R.id.jiepi2)).getText());
        jsonObject.put("zaoLei", ((EditText) findViewById(R.id.jiepi3)).getText());
        jsonObject.put("diYi", ((EditText) findViewById(R.id.jiepi4)).getText());
        jsonObject.put("nvdi3", ((EditText) findViewById(R.id.jiepi5)).getText());
        // The category is fixed, so every record sent from this screen is tagged as crust type.
        jsonObject.put("botanyType3", "结皮类");
        JSONArray array = new JSONArray();
        array.add(jsonObject);
        // Sends the single-record array as a JSON string, together with the "taskType" extra, the
        // base address, the static handler and the token. The reply arrives as messages to that
        // handler.
        NetworkUtils.sendMonitorBotany(getResources().getString(R.string.control_pictures), "", "", getIntent().getStringExtra("taskType"), array.toJSONString(), url, mHandler, mToken);
    }

    @Override
    protected void onDestroy() {
        // The static field is cleared only when it still holds this instance's handler. This
        // avoids wiping a newer instance's handler while no longer keeping this finished one
        // reachable.
        if (mHandler == myHandler)
            mHandler = null;
        super.onDestroy();
    }

    /**
     * RecyclerView adapter over a JSONArray; the item count is the size of the current array.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private LayoutInflater inflater;
        private JSONArray mHistoryList;

        private Context mContext;
        private JSONArray mList = new JSONArray();
        private JSONArray mList2 = new JSONArray();
        private int TheLabel = 0;
        private String formSave = "1";//是否提交表单

        public MyAdapter(JSONArray mList, Context mContext, String formSave) {
            this.mHistoryList = mList;
            this.mContext = mContext;
            this.formSave = formSave;
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * Replaces the data and refreshes the list. setListData below replaces the data without
         * notifying, so its caller must trigger the refresh.
         */
        public void setMData(JSONArray mList) {
            this.mHistoryList = mList;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {

        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView adds the item view itself.
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.research_sites_item, viewGroup, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public int getItemCount() {
            return mHistoryList.size();
        }

        public void setListData(JSONArray historyList) {
            mHistoryList = historyList;
        }


        //define interface
        private OnItemClickListener mOnItemClickListener;
        /**
         * Stored through setOnClickListener; it is a separate callback from the item-click
         * listener.
         */
        private OnClickListener delClisck;

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        public void setOnClickListener(OnClickListener mOnClickListener) {
            this.delClisck = mOnClickListener;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code set by the returning screen, not on the request code. It
        // reads "photo" for 200 and "path" for 101 to 103.
        switch (resultCode) {
            case 200:
                String jsonStr = data.getStringExtra("photo");

                break;
            case 101:
            case 102:
                String path = data.getStringExtra("path");

                break;
            case 103:
                String jsonStr2 = data.getStringExtra("path");

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here: when save_layout is visible, a confirmation dialog
        // decides whether to finish. In view mode the screen finishes at once. Other keys return
        // false without being handled.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById(R.id.save_layout).isShown()) {
                View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                final Dialog dialognWindow = ViewUtils.getDialog(AddInvestigationMonitorPlanCollectionjiepiActivity.this, logOutView, false);
                dialognWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
                TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
                TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);

                warringMessageTV.setText("您的信息未保存上传");

                cancelTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialognWindow.dismiss();
                    }
                });

                // Only the confirm button closes the screen; cancel just dismisses the dialog and
                // keeps the form.
                okTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialognWindow.dismiss();
                        finish();
                    }
                });

                dialognWindow.show();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Receives the network results for this screen. Every message dismisses the progress dialog
     * before its code is examined.
     */
    class mHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null)
                progressDialog.dismiss();
            switch (msg.what) {
                case 0:
                    // Code 0 means success: the parent collection screen's static handler gets
                    // message 45, then this screen shows a toast and closes.
                    AddInvestigationMonitorPlanCollectionActivity.mHandler.sendEmptyMessage(45);
                    Toast.makeText(AddInvestigationMonitorPlanCollectionjiepiActivity.this, "数据提交成功", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 30:
                    String url = msg.obj + "";
                    break;
                // Code -1 picks its text in order: no connection gives the "open network" prompt,
                // otherwise the text of msg.obj if present, otherwise a generic server failure
                // message.
                case -1:
                    if (!NetworkUtils.isNetworkConnected(AddInvestigationMonitorPlanCollectionjiepiActivity.this)) {
                        Toast.makeText(AddInvestigationMonitorPlanCollectionjiepiActivity.this, "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                    } else {
                        if (msg.obj != null)
                            Toast.makeText(AddInvestigationMonitorPlanCollectionjiepiActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(AddInvestigationMonitorPlanCollectionjiepiActivity.this, "服务器异常,提交失败", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    //define callback interface
    interface OnItemClickListener {
        /**
         * Item-click callback that receives the clicked view and its adapter position.
         */
        void setOnItemClickListener(View view, int position);
    }

    //define callback interface
    interface OnClickListener {
        /**
         * Click callback with the same view-and-position shape, kept in the adapter's delClisck
         * field.
         */
        void setOnClickListener(View view, int position);
    }
}
