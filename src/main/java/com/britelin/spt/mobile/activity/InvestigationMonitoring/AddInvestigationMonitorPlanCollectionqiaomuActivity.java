/*
 * Lets the user enter a new plant survey record, or view a saved one, as header EditTexts plus a
 * list of per-plant rows and a grid of up to 8 photos or videos. Each row is a JSONObject in
 * mHistoryList, shared by reference with MyAdapter, whose TextWatchers write edits back; adding
 * and deleting rows go through messages 41 and 43 to the static mHandler. On submit, saveData
 * turns the rows into server JSON, combinationImg gives the media in mList remote names, and
 * upLoadVideo uploads local files over SFTP on a worker thread before posting the record. Outcomes
 * return to mHandler, which closes the progress dialog.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

import android.app.Activity;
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.define.DividerItemDecoration;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class AddInvestigationMonitorPlanCollectionqiaomuActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Login token from the user_info preferences, empty when absent; it is passed with each
     * NetworkUtils request made here.
     */
    private String mToken;
    private String staffId;
    private TextView tv_title;
    private MySpinner type;
    private List typeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Parsed historyMap extra; set only in view mode, where its list and imgList fill the form.
     */
    private JSONObject mData;
    private EventAdapter mAdapter;
    private LinearLayoutManager manager;
    private EmptyRecyclerView historyListView;
    private RecyclerView rv_image_or_video;
    private ListView listView1;
    private MyAdapter myAdapter;
    private LinearLayout ll_no_data;
    private LinearLayout head_return_linearlayout;
    /**
     * Plant rows, one JSONObject each with keys value through value4. The same array instance is
     * shown by MyAdapter, edited in place by its TextWatchers and by handler messages 41 and 43,
     * and read by saveData.
     */
    private JSONArray mHistoryList;
    /**
     * Server address from the host setting, passed to sendMonitorBotany when the record is posted.
     */
    private String url;
    private String host;//ftp服务器ip
    private String port;//ftp服务器端口
    private String ftpName;
    private String psw;//ftp密码
    private String remotePath;//ftp服务器的远程路径
    private ProgressDialog progressDialog;
    private JSONArray mDatalist = new JSONArray();
    private List<JSONArray> listarray = new ArrayList<>();
    /**
     * Sample id from the taskId extra; saveData writes it as sampleId on every row.
     */
    private String taskId = "";
    private String formSave = "1";

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_newresearchsites_qiaomu, null);
    }

    /**
     * Reads user and server settings and wires the row list and media grid. It then fills the form
     * in one of two modes: view mode when a non-empty historyMap extra is present, otherwise a new
     * record with one blank row. It ends by wiring the submit button.
     */
    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("新增植物乔木调查记录");
        // Missing preference values come back as empty strings, not null.
        SharedPreferences preferences = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        staffId = preferences.getString("user_id", "");

        mToken = preferences.getString("token", "");
        // Replaces the static handler with one bound to this instance; onDestroy clears it only
        // while this instance still owns it.
        mHandler = new mHandler();
        url = DefineDBTools.getUrl(this, "host");
        // SFTP settings used by upLoadVideo. The port stays text and is parsed there, and
        // remotePath prefixes every remote name that combinationImg builds.
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "radius");
        historyListView = (EmptyRecyclerView) findViewById(R.id.historyListView);//历史记录表
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        manager = new LinearLayoutManager(this);
        historyListView.setLayoutManager(manager);
        historyListView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));//添加分割线
        historyListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        rv_image_or_video = (RecyclerView) findViewById(R.id.rv_image_or_video);
        // Must run before the view-mode branch, which removes the "addPic" tile seeded here and
        // replaces the adapter.
        initGallery();
        mHistoryList = new JSONArray();
        taskId = this.getIntent().getStringExtra("taskId");

        String con = this.getIntent().getStringExtra("historyMap");
        if (con != null && !con.equals("")) {
            // stats "1" makes MyAdapter hide each row's delete and add icons. Hiding save_layout
            // makes the back key finish without the unsaved-changes dialog.
            stats = "1";
            this.findViewById(R.id.save_layout).setVisibility(View.GONE);
            mData = JSON.parseObject(con);
            String li = mData.getString("list");
            // Header fields come only from the first list element, so the list must hold at least
            // one element for getJSONObject(0) to succeed.
            JSONArray ia = JSON.parseArray(li);
            ((EditText) this.findViewById(R.id.qiaomu1)).setText(ia.getJSONObject(0).getString("botanyName"));
            ((EditText) this.findViewById(R.id.qiaomu2)).setText(ia.getJSONObject(0).getString("botanyNum"));
            ((EditText) this.findViewById(R.id.qiaomu3)).setText(ia.getJSONObject(0).getString("dealNum"));
            ((EditText) this.findViewById(R.id.qiaomu4)).setText(ia.getJSONObject(0).getString("yangArea"));
            ((EditText) this.findViewById(R.id.qiaomu5)).setText(ia.getJSONObject(0).getString("nvdi"));
            ((EditText) this.findViewById(R.id.qiaomu6)).setText(ia.getJSONObject(0).getString("shwiMuch"));
            ((EditText) this.findViewById(R.id.qiaomu7)).setText(ia.getJSONObject(0).getString("zaiSheng"));

            // Maps server keys to row keys: plantYear to value, height to value1, chest to value2,
            // zhiChang to value3 and existenceNum to value4. saveData applies the reverse mapping,
            // so both places must change together.
            for (int j = 0; j < ia.size(); j++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("value", ia.getJSONObject(j).getString("plantYear"));
                jsonObject.put("value1", ia.getJSONObject(j).getString("height"));
                jsonObject.put("value2", ia.getJSONObject(j).getString("chest"));
                jsonObject.put("value3", ia.getJSONObject(j).getString("zhiChang"));
                jsonObject.put("value4", ia.getJSONObject(j).getString("existenceNum"));
                mHistoryList.add(jsonObject);
            }
            String imgPath = mData.getString("imgList");
            // Both an empty string and the text of an empty JSON array mean the record has no
            // media.
            if (!imgPath.equals("") && !imgPath.equals("[]")) {
                // A viewed record gets no add tile, so its grid shows only stored media.
                mList.remove("addPic");
                JSONArray im = JSONArray.parseArray(mData.get("imgList").toString());
                if (im.size() > 0) {
                    for (int j = 0; j < im.size(); j++) {
                        // Stored names are relative. Prefixing the web_head_image_server_url
                        // resource turns each one into a full URL, and empty entries are skipped.
                        if (!im.get(j).equals(""))
                            mList.add(getResources().getString(R.string.web_head_image_server_url) + im.get(j) + "");
                    }
                    // number counts the media now in mList; for example, 3 stored names give 3.
                    // combinationImg and upLoadVideo compare it with the list size.
                    number = mList.size();
                }
                // Replaces the adapter made in initGallery with one bound to the same mList and
                // the same click handling.
                mAdapter = new EventAdapter(this, mList);
                mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        // The add tile opens the picker with the count already chosen (list size
                        // minus the tile) and a cap of 8. Any other entry opens the preview with
                        // deletion allowed. onActivityResult handles the results by resultCode,
                        // not by these request codes.
                        if (mList.get(position).equals("addPic")) {
                            Intent intent = new Intent(AddInvestigationMonitorPlanCollectionqiaomuActivity.this, SelectPhotoActivity.class);
                            intent.putExtra("photoNumber", mList.size() - 1);
                            intent.putExtra("maxPhoto", 8);
                            startActivityForResult(intent, 100);
                            return;
                        } else {
                            Intent intent = new Intent(AddInvestigationMonitorPlanCollectionqiaomuActivity.this, PreviewActivity.class);
                            intent.putExtra("url", mList.get(position).toString());
                            intent.putExtra("isDelete", 1);
                            startActivityForResult(intent, 103);
                        }
                    }
                });
                rv_image_or_video.setAdapter(mAdapter);
                GridLayoutManager manager = new GridLayoutManager(this, 4);
                rv_image_or_video.setLayoutManager(manager);
            } else {
                // With no stored media, the picture section and the grid are hidden.
                findViewById(R.id.picture_layout).setVisibility(View.GONE);
                findViewById(R.id.rv_image_or_video).setVisibility(View.GONE);
            }

        } else {
            // A new record starts with one blank row, so there is always a row to fill in and
            // submit.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", "");
            jsonObject.put("value1", "");
            jsonObject.put("value2", "");
            jsonObject.put("value3", "");
            jsonObject.put("value4", "");
            mHistoryList.add(jsonObject);
        }
        // The adapter keeps the same array reference, so row edits land directly in mHistoryList.
        myAdapter = new MyAdapter(mHistoryList, this, stats);
        historyListView.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {

            }
        });
        this.findViewById(R.id.submit).setOnClickListener(this);
    }

    /**
     * Media entries are local paths or full URLs, followed by the "addPic" tile while there are
     * fewer than 8 entries. After combinationImg, index i here matches index i in mPhotoData.
     */
    private JSONArray mList = new JSONArray();
    /**
     * Count of media entries, raised and lowered in onActivityResult; it decides whether an
     * 8-entry list is treated as ending with the tile.
     */
    private int number = 0;
    /**
     * Remote names, one per counted mList entry in the same order; saveData rebuilds it empty on
     * each save.
     */
    private JSONArray mPhotoData = new JSONArray();
    /**
     * Row JSON produced by saveData and captured by upLoadVideo as the request body.
     */
    private String mSubmitData = "";

    /**
     * Seeds mList with only the add tile and shows it in a 4-column grid. Tapping the tile opens
     * the picker; tapping media opens the preview.
     */
    private void initGallery() {
        mList.add("addPic");
        mAdapter = new EventAdapter(this, mList);
        mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (mList.get(position).equals("addPic")) {
                    Intent intent = new Intent(AddInvestigationMonitorPlanCollectionqiaomuActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("photoNumber", mList.size() - 1);
                    intent.putExtra("maxPhoto", 8);

                    startActivityForResult(intent, 100);
                    return;
                } else {
                    Intent intent = new Intent(AddInvestigationMonitorPlanCollectionqiaomuActivity.this, PreviewActivity.class);
                    intent.putExtra("url", mList.get(position).toString());
                    intent.putExtra("isDelete", 1);
                    startActivityForResult(intent, 103);
                }
            }
        });
        rv_image_or_video.setAdapter(mAdapter);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        rv_image_or_video.setLayoutManager(manager);
    }


    /**
     * Loads the image at the "url" field of the "data" extra into R.id.image, scaled and with
     * rounded corners. It then sends the "name" field to a NetworkUtils request whose reply goes
     * to mHandler. imageview must be set first because the scaling transformation reads its width.
     */
    private void FillingTtUI() {
        JSONObject jsonObject = JSON.parseObject(getIntent().getStringExtra("data"));
        imageview = (ImageView) findViewById(R.id.image);
        String url = jsonObject.getString("url");
        Picasso.with(this)
                .load(url)
                .transform(transformation)//修改图片大小
                .transform(new CircleCornerForm())//圆角显示
                .placeholder(R.drawable.default_img)//放置默认图片
                .into(imageview);//加载图片的控件
        NetworkUtils.getBaidu(jsonObject.getString("name"), DefineDBTools.getUrl(this, "host"), mHandler, mToken);
    }

    private View contentView;
    private void showPopwindow() {

    }




    /**
     * Binds each row JSONObject to a qiaomu_item view with a 1-based title and five EditTexts. It
     * never adds or removes rows itself: the add icon sends message 41, and a confirmed delete
     * sends 43 with the row position. The activity handler then changes the shared array and
     * refreshes.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Context mContext;
        private JSONArray mHistoryList;
        private String stats;
        private LayoutInflater inflater;
        private OnItemClickListener mOnItemClickListener;
        private OnClickListener delClisck;

        public MyAdapter(JSONArray historyList, Context context, String stats) {
            mHistoryList = historyList;
            mContext = context;
            this.stats = stats;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Swaps only the adapter's own reference and refreshes. The activity's mHistoryList, which
         * saveData and the handler use, keeps pointing at the old array.
         */
        public void setMData(JSONArray list) {
            mHistoryList = list;
            notifyDataSetChanged();
        }

        public JSONArray getMData() {
            return mHistoryList;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.qiaomu_item, parent, false);
            return new MyAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder holder, final int position) {
            ViewHolder mHolder = holder;
            // Rows are JSONObjects added by initFindView or by message 41, so the cast holds.
            final JSONObject jsonObject = (JSONObject) mHistoryList.get(position);
            Log.d("qwerqwer", "" + jsonObject);
            // In view mode, the delete and add icons are hidden on every bound row.
            if (stats.equals("1")) {
                mHolder.jdd.setVisibility(View.GONE);
                mHolder.add.setVisibility(View.GONE);
            }
            // Position 0 shows the label with 1, position 1 with 2, and so on.
            holder.titles.setText("植株" + (position + 1));
            holder.qiaomuvalue1.setText(jsonObject.getString("value"));
            holder.qiaomuvalue2.setText(jsonObject.getString("value1"));
            holder.qiaomuvalue3.setText(jsonObject.getString("value2"));
            holder.qiaomuvalue4.setText(jsonObject.getString("value3"));
            holder.qiaomuvalue5.setText(jsonObject.getString("value4"));
            // The dialog uses type 2 (delete) and the position captured at this bind. After a
            // delete the handler refreshes the whole list, which rebinds each row with its new
            // position.
            mHolder.jdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shuowdialog(mContext, 2, position, holder.titles.getText() + "");
                }
            });
            // The handler appends a blank row and refreshes the list.
            mHolder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHandler.sendEmptyMessage(41);
                }
            });
            // Each edit is written back into the row's JSON at the holder's current adapter
            // position. saveData reads these values, not the EditTexts.
            holder.qiaomuvalue1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    putRowValue(holder, "value", editable.toString());

                }
            });
            holder.qiaomuvalue2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    putRowValue(holder, "value1", editable.toString());

                }
            });
            holder.qiaomuvalue3.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    putRowValue(holder, "value2", editable.toString());

                }
            });
            holder.qiaomuvalue4.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    putRowValue(holder, "value3", editable.toString());

                }
            });
            holder.qiaomuvalue5.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    putRowValue(holder, "value4", editable.toString());
                }
            });
        }

        /**
         * Uses the holder's current position, not the one captured at bind time, so the write goes
         * to the row the holder shows now. While the holder has no position, such as during
         * removal, the edit is dropped.
         */
        private void putRowValue(ViewHolder holder, String key, String value) {
            int p = holder.getAdapterPosition();
            if (p != RecyclerView.NO_POSITION) {
                mHistoryList.getJSONObject(p).put(key, value);
            }
        }

        //2删除 1提交
        public void shuowdialog(Context context, final int type, final int taskId, String ti) {
            // type 1 builds a submit prompt and any other value a delete prompt, each naming the
            // row title ti. The taskId parameter here carries the row position. Close and cancel
            // only dismiss the dialog.
            View logOutView = AddInvestigationMonitorPlanCollectionqiaomuActivity.this.getLayoutInflater().inflate(R.layout.widget_choice_window, null);
            // The context is cast to Activity, so the adapter must be built with an Activity, as
            // initFindView does.
            final Dialog logOutWindow = ViewUtils.getDialog((Activity) context, logOutView, false);
            logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
            TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
            TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
            TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
            String title = "";
            if (type == 1) {
                title = "确定提交[" + ti + "]内容吗？";
            } else {
                title = "确定删除[" + ti + "]内容吗？";
            }
            warringMessageTV.setText(title);
            deleteCloseTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logOutWindow.dismiss();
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
                        Message msg = new Message();
                        msg.what = 39;
                        msg.obj = taskId;
                    } else {
                        // The position travels as msg.obj, and the handler parses it back from its
                        // string form.
                        Message msg = new Message();
                        msg.what = 43;
                        msg.obj = taskId;
                        mHandler.sendMessage(msg);
                    }
                }
            });
            logOutWindow.show();
        }

        @Override
        public int getItemCount() {
            return mHistoryList.size();
        }

        /**
         * Swaps the reference without notifying the RecyclerView, so a refresh must follow for the
         * change to show.
         */
        public void setListData(JSONArray historyList) {
            mHistoryList = historyList;
        }

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        public void setOnClickListener(OnClickListener mOnClickListener) {
            this.delClisck = mOnClickListener;
        }

        /**
         * Finds the row's views once per inflated item, so binding needs no lookups.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private EditText qiaomuvalue1;
            private EditText qiaomuvalue2;
            private EditText qiaomuvalue3;
            private EditText qiaomuvalue4;
            private EditText qiaomuvalue5;
            private TextView titles;
            private ImageView jdd;
            private ImageView add;

            public ViewHolder(View itemView) {
                super(itemView);
                jdd = (ImageView) itemView.findViewById(R.id.jdd);
                add = (ImageView) itemView.findViewById(R.id.add);
                titles = (TextView) itemView.findViewById(R.id.title);
                qiaomuvalue1 = (EditText) itemView.findViewById(R.id.qiaomuvalue1);
                qiaomuvalue2 = (EditText) itemView.findViewById(R.id.qiaomuvalue2);
                qiaomuvalue3 = (EditText) itemView.findViewById(R.id.qiaomuvalue3);
                qiaomuvalue4 = (EditText) itemView.findViewById(R.id.qiaomuvalue4);
                qiaomuvalue5 = (EditText) itemView.findViewById(R.id.qiaomuvalue5);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
    }

    interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    interface OnClickListener {
        void setOnClickListener(View view, int position);
    }

    /**
     * Hides the soft keyboard for the window that holds the given EditText; flags 0 adds no extra
     * conditions.
     */
    public static void closeKeybord(EditText mEditText, Context mContext) // 关闭软键盘
    {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * Static so that MyAdapter and the upload code can reach the current instance. initFindView
     * reassigns it, and onDestroy clears it only when it still belongs to the destroyed instance.
     */
    public static Handler mHandler;
    private String stats = "0";//为"1"时只查看已有记录

    /**
     * Only the submit button is handled. The species name field qiaomu1 is required: if it is
     * empty, a toast asks for it and nothing is sent.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                if ((((EditText) findViewById(R.id.qiaomu1)).getText() + "").equals("")) {
                    Toast.makeText(this, "请输入物种名称", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    saveData();
                }
                break;
        }
    }

    /**
     * Shows a progress dialog that the handler dismisses on its next message, then builds one
     * server object per row. Each object repeats the seven header fields and carries the row's
     * five values, the fixed botanyType, and taskId as sampleId.
     */
    private void saveData() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交数据...");
        progressDialog.show();
        mPhotoData = new JSONArray();
        JSONArray ja = new JSONArray();
        for (int i = 0; i < mHistoryList.size(); i++) {
            JSONObject mada = (JSONObject) mHistoryList.get(i);
            JSONObject jo = new JSONObject();
            jo.put("botanyName", ((EditText) this.findViewById(R.id.qiaomu1)).getText());
            jo.put("botanyNum", ((EditText) this.findViewById(R.id.qiaomu2)).getText());
            jo.put("dealNum", ((EditText) this.findViewById(R.id.qiaomu3)).getText());
            jo.put("yangArea", ((EditText) this.findViewById(R.id.qiaomu4)).getText());
            jo.put("nvdi", ((EditText) this.findViewById(R.id.qiaomu5)).getText());
            jo.put("shwiMuch", ((EditText) this.findViewById(R.id.qiaomu6)).getText());
            jo.put("zaiSheng", ((EditText) this.findViewById(R.id.qiaomu7)).getText());

            jo.put("botanyType", "乔木类");
            jo.put("sampleId", taskId);
            jo.put("plantYear", mada.getString("value"));
            jo.put("height", mada.getString("value1"));
            jo.put("chest", mada.getString("value2"));
            jo.put("zhiChang", mada.getString("value3"));
            jo.put("existenceNum", mada.getString("value4"));
            // combinationImg runs once, for the first row only, so mPhotoData is filled once per
            // save. For example, with two rows and two stored URLs ending in a.png and b.png, row
            // 0 gets "remotePath/a.png;remotePath/b.png" and row 1 an empty imgPath.
            if (i == 0)
                jo.put("imgPath", combinationImg(mList, number, mPhotoData));
            else
                jo.put("imgPath", "");
            ja.add(jo);
        }
        // combinationImg must run before upLoadVideo. It appends one remote name to mPhotoData for
        // each picked entry, in the same order as mList, and the upload thread reads
        // mPhotoData.getString(i) as the target name for mList entry i. The upload runs on its own
        // thread, and it sends the record request once every local file has been uploaded.
        mSubmitData = ja.toJSONString();
        // The worker gets mList copied into a new list, so later changes to mList on the main
        // thread do not change what it iterates.
        if (mList.size() > 0)
            upLoadVideo(new JSONArray(new ArrayList<Object>(mList)), number, mPhotoData);

    }


    /**
     * Builds a remote name for each counted mList entry, appends it to mPhotoLisData in order, and
     * returns all the names as one string. The count leaves out a trailing add tile: 3 media plus
     * the tile (size 4) gives 3; 7 media plus the tile (size 8, number 7) gives 7; 8 media with no
     * tile (size 8) gives 8.
     */
    private String combinationImg(JSONArray mPhotoList, int number, JSONArray mPhotoLisData) {
        JSONArray eventPics = new JSONArray();
        String pics = "";
        int countSize;
        if (mPhotoList.size() == 8 && number == 7) {
            countSize = number;
        } else if (mPhotoList.size() < 8) {
            countSize = mPhotoList.size() - 1;
        } else {
            countSize = mPhotoList.size();
        }
        for (int i = 0; i < countSize; i++) {
            String url = mPhotoList.get(i).toString();
            // Videos keep their own file name, and an empty string is appended to mPhotoLisData so
            // that later indexes still line up with mList.
            if ((mPhotoList.get(i) + "").contains(".mp4")) {
                String name;
                JSONObject newPic = new JSONObject();
                // A value without "http" is a local path, so only its file name is used.
                if (!url.contains("http") && !url.contains("https")) {
                    File file = new File(mPhotoList.get(i).toString());
                    newPic.put("name", remotePath + "/" + file.getName());
                    name = file.getName();
                } else {
                    String imagURl = url;
                    // A URL keeps its last path segment; for example, ".../dir/abc.mp4" becomes
                    // remotePath + "/abc.mp4".
                    int index = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(index + 1);
                    name = imagURl;
                    newPic.put("name", remotePath + "/" + imagURl);
                }

                eventPics.add(newPic);
                // With more than two list entries, names are joined by ";" in list order.
                // Otherwise at most one entry is counted, and pics is just that name.
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics += remotePath + "/" + name;
                    } else {
                        pics += ";" + remotePath + "/" + name;
                    }
                } else {
                    pics = remotePath + "/" + name;
                }
                mPhotoLisData.add("");
            } else {
                String newImage;
                if (!url.contains("http") && !url.contains("https")) {
                    // Local images get a fresh random 50-character name from DBUtils, so each save
                    // gives the same files new remote names.
                    newImage = remotePath + "/" + DBUtils.createRandomCharData(50) + ".png";//生成的新的名字
                } else {
                    String imagURl = url;
                    int index = imagURl.lastIndexOf("/");
                    imagURl = imagURl.substring(index + 1);
                    // Already uploaded images reuse the part of their URL after the last "/".
                    newImage = remotePath + "/" + imagURl;
                }
                mPhotoLisData.add(newImage);
                Log.e("mPhotoLisData1", mPhotoLisData.toJSONString());
                JSONObject newPic = new JSONObject();
                newPic.put("name", newImage);
                eventPics.add(newPic);
                if (mPhotoList.size() > 2) {
                    if (i == 0) {
                        pics += newImage;
                    } else {
                        pics += ";" + newImage;
                    }
                } else {
                    pics = newImage;
                }
            }
        }
        return pics;
    }

    /**
     * The ownership check keeps a newer instance's handler in place when an older instance is
     * destroyed after the newer one was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler instanceof mHandler && ((mHandler) mHandler).isOwnedBy(this)) {
            mHandler = null;
        }
    }

    /**
     * Picasso transformation that rounds the corners. It paints a rounded rectangle with radii of
     * one 36th of the width and height (720x360 gives 20 and 10), then draws the source with
     * SRC_ATOP so only pixels over that shape are kept.
     */
    public class CircleCornerForm implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int width = source.getWidth();
            int height = source.getHeight();

            int radiusWidth = width / 36;
            int radiusHeight = height / 36;

            // 产生一个同样大小的画布
            Bitmap output = Bitmap.createBitmap(source.getWidth(),
                    source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            final Rect rect = new Rect(0, 0, width, height);
            final RectF rectF = new RectF(rect);
            // 得到一个带圆角的矩形
            canvas.drawRoundRect(rectF, radiusWidth, radiusHeight, paint);

            final Paint paint2 = new Paint();
            paint2.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(source, 0, 0, paint2);
            // Picasso requires the source to be recycled when a different bitmap is returned.
            source.recycle();

            return output;
        }

        /**
         * Picasso uses this constant in its cache key for this transformation.
         */
        @Override
        public String key() {
            return "roundcorner";
        }

    }

    /**
     * Dispatches on resultCode, not requestCode. 200 carries one or more picked paths in "photo",
     * 101 and 102 carry one path in "path", and 103 carries a path to delete. Each branch keeps
     * "addPic" last, present only while the list has fewer than 8 entries, and updates number.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case 200:
                number++;
                String photo_url = data.getStringExtra("photo");
                System.out.println(photo_url);
                String img_path;
                // The picker can return a bracketed, comma-separated list such as "[a, b, c]".
                // Brackets and surrounding spaces are stripped from each item. number goes up by
                // the item count: ++ at the top and then length - 1 gives +3 here.
                if (photo_url != null & photo_url.contains(",")) {
                    String[] imgs = photo_url.split(",");
                    number = number + imgs.length - 1;
                    // Example: with 6 media plus the tile, adding two paths works like this. The
                    // first makes 7 media and the tile returns (8 entries); the second removes the
                    // tile and leaves 8 media with no tile.
                    for (int i = 0; i < imgs.length; i++) {
                        img_path = imgs[i];
                        // Cleanup turns "/ /" into "/", trims spaces, and drops the "/ ", "[" and
                        // "]" left over from the list text.
                        if (img_path.contains("/ /")) {
                            img_path = img_path.replace("/ /", "/");
                        }
                        if (img_path.contains(" ")) {
                            img_path = img_path.trim();
                        }
                        if (img_path.contains("/ ")) {
                            img_path = img_path.replace("/ ", "");
                        }
                        if (img_path.contains("[")) {
                            img_path = img_path.replace("[", "");
                        }
                        if (img_path.contains("]")) {
                            img_path = img_path.replace("]", "");
                        }
                        mList.remove("addPic");
                        mList.add(img_path);
                        if (mList.size() < 8) {
                            mList.add("addPic");
                        }
                    }
                } else {
                    // A single path may still be wrapped in brackets, which are removed.
                    img_path = data.getStringExtra("photo");
                    if (img_path.contains("[")) {
                        img_path = img_path.replace("[", "");
                    }
                    if (img_path.contains("]")) {
                        img_path = img_path.replace("]", "");
                    }
                    mList.remove("addPic");
                    mList.add(img_path);
                    if (mList.size() < 8) {
                        mList.add("addPic");
                    }
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 101:
            case 102:
                String path = data.getStringExtra("path");
                mList.remove("addPic");
                mList.add(path);
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                number++;
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
            case 103:
                String path1 = data.getStringExtra("path");
                // Entries equal to the returned path are removed, and number then drops by one.
                for (int i = 0; i < mList.size(); i++) {
                    if (path1.equals(mList.get(i))) {
                        mList.remove(path1);
                    }
                }
                number--;
                mList.remove("addPic");
                if (mList.size() < 8) {
                    mList.add("addPic");
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    private Bitmap bitmap;
    private PopupWindow popupWindow;
    private PhotoView photoView;
    private ImageView imageview;

    /**
     * In edit mode (save_layout shown), back asks for confirmation before leaving: OK finishes,
     * cancel stays. In view mode it finishes at once. Only the back key is consumed; other keys
     * return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.findViewById(R.id.save_layout).isShown()) {
                View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                final Dialog dialogWindow = ViewUtils.getDialog(this, logOutView, false);
                dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
                TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
                TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
                warringMessageTV.setText("您的信息未保存上传");
                cancelTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogWindow.dismiss();
                    }
                });
                okTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogWindow.dismiss();
                        AddInvestigationMonitorPlanCollectionqiaomuActivity.this.finish();
                    }
                });
                dialogWindow.show();
            } else {
                this.finish();
            }
            flag = true;
        }
        return flag;
    }

    /**
     * Created in initFindView on the main thread, so its messages run there. Every message first
     * dismisses the progress dialog, if one exists.
     */
    class mHandler extends Handler {
        /**
         * Lets onDestroy tell whether the static handler belongs to the instance being destroyed.
         */
        private boolean isOwnedBy(Activity activity) {
            return activity == AddInvestigationMonitorPlanCollectionqiaomuActivity.this;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null) progressDialog.dismiss();
            switch (msg.what) {
                // 0 is handled as success: message 45 goes to
                // AddInvestigationMonitorPlanCollectionActivity's handler, a toast confirms, and
                // this screen closes.
                case 0:
                    AddInvestigationMonitorPlanCollectionActivity.mHandler.sendEmptyMessage(45);
                    Toast.makeText(AddInvestigationMonitorPlanCollectionqiaomuActivity.this, "数据提交成功", Toast.LENGTH_LONG).show();
                    AddInvestigationMonitorPlanCollectionqiaomuActivity.this.finish();
                    break;
                // On failure with no network, a network prompt is shown. Otherwise msg.obj, such
                // as the upload failure text, is shown if present, else a generic server error.
                // The screen stays open so the user can submit again.
                case -1:
                    if (!NetworkUtils.isNetworkConnected(AddInvestigationMonitorPlanCollectionqiaomuActivity.this)) {
                        Toast.makeText(AddInvestigationMonitorPlanCollectionqiaomuActivity.this, "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
                        return;
                    } else if (msg.obj != null) {
                        Toast.makeText(AddInvestigationMonitorPlanCollectionqiaomuActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        Toast.makeText(AddInvestigationMonitorPlanCollectionqiaomuActivity.this, "服务器异常,提交失败", Toast.LENGTH_LONG).show();
                        return;
                    }
                case 30:
                    String li = msg.obj + "";
                    break;
                // Refuses to remove the last row, so deletes never leave mHistoryList empty and
                // saveData always has at least one row.
                case 43:
                    if (mHistoryList.size() > 1) {
                        int postion = Integer.parseInt(msg.obj + "");
                        mHistoryList.remove(postion);
                        myAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(AddInvestigationMonitorPlanCollectionqiaomuActivity.this, "至少有一条植株数据", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Appends a blank row with the same keys as a new record's first row, then
                // refreshes.
                case 41:
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("value", "");
                    jsonObject.put("value1", "");
                    jsonObject.put("value2", "");
                    jsonObject.put("value3", "");
                    jsonObject.put("value4", "");
                    mHistoryList.add(jsonObject);
                    myAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Scales a bitmap down to the width of imageview, keeping the aspect ratio; narrower sources
     * are returned unchanged. For example, 2000x1000 into a 500-pixel view gives a ratio of 0.5
     * and a 500x250 result.
     */
    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            int targetWidth = imageview.getWidth();
            if (source.getWidth() == 0 || source.getWidth() < targetWidth) {
                return source;
            }
            //如果比直接设定的大小大，才进行缩放
            double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            int targetHeight = (int) (targetWidth * aspectRatio);
            // A zero target width or height, such as from a view not yet laid out, returns the
            // source unchanged.
            if (targetHeight != 0 && targetWidth != 0) {
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            } else {
                return source;
            }
        }

        // The key is a constant, so Picasso's cache entries do not depend on the view width.
        @Override
        public String key() {
            return "transformation" + " desiredWidth";
        }
    };

    /**
     * Sends local files to the SFTP server on a background thread. It uses the same countSize rule
     * as combinationImg, so indexes match mPhotoData. Entries that are already URLs are skipped.
     * An exception, including a non-numeric port, is logged for that entry and the rest still go;
     * the record is then sent only when every local file was uploaded, else -1 is reported.
     */
    private void upLoadVideo(final JSONArray mList, final int number, final JSONArray mPhotoData) {
        // Captures the current body and handler references at call time, so the worker uses them
        // even if the static field is later reassigned or cleared.
        final String submitData = mSubmitData;
        final Handler handler = mHandler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int successNum = 0;
                int localNum = 0;
                int countSize;
                // Same count rule as combinationImg; the 7 here equals number in that branch.
                if (mList.size() == 8 && number == 7) {
                    countSize = 7;
                } else if (mList.size() < 8) {
                    countSize = mList.size() - 1;
                } else {
                    countSize = mList.size();
                }
                for (int i = 0; i < countSize; i++) {
                    try {
                        boolean isUploadSuccess;
                        String url = mList.getString(i) + "";
                        // URL entries were uploaded before and are skipped; only local paths count
                        // toward localNum.
                        if (!url.contains("http") && !url.contains("https")) {
                            localNum++;
                            // Each local file goes to the remote name that combinationImg chose
                            // for the same index.
                            isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mList.getString(i), mPhotoData.getString(i));
                        } else {
                            continue;
                        }
                        if (isUploadSuccess) {
                            ++successNum;
                            // Uploaded images, but not videos, are recorded in ImagesDBTools under
                            // "event" with the local path and the remote name.
                            if (!url.contains(".mp4")) {
                                File temFile = new File(url);
                                ImagesDBTools.addImageName(AddInvestigationMonitorPlanCollectionqiaomuActivity.this, url, mPhotoData.getString(i), "event");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("sjhksdhjkjkh", "upload failed: " + mList.getString(i), e);
                    }
                }
                // The record is posted only when every local file succeeded; with no local files
                // both counts are 0, so it is posted at once. The post runs sendMonitorBotany on
                // the handler's thread, and the reply goes to whatever mHandler holds at that
                // moment.
                if (successNum == localNum) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.sendMonitorBotany(getResources().getString(R.string.control_pictures), "", "", getIntent().getStringExtra("taskType"), submitData, url, mHandler, mToken);
                        }
                    });
                } else {
                    // The failure text becomes msg.obj, which the -1 branch shows when the network
                    // is up.
                    handler.obtainMessage(-1, "图片上传失败").sendToTarget();
                }
            }
        }).start();
    }
}
