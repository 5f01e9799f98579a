/*
 * Lists the user's locally saved records of three kinds (seed collection, tending work,
 * sub-compartment survey), lets the user tick records for upload, and sends the ticked ones to the
 * server. All three record lists live as JSON array strings in one SharedPreferences file named
 * after the user id. They are loaded once and kept in memory as JSONArrays. A parallel flag array,
 * mChoices, holds the tick state of each visible row by index, and commitListData holds the ticked
 * record objects. Upload replies reach MyHandler, and edit-screen broadcasts reach the receiver;
 * both remove or replace records in memory and refresh the adapter.
 */
package com.britelin.spt.mobile.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.BatchUploadAdapter;
import com.britelin.spt.mobile.adapter.ChooseTypeAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;

public class BatchUploadActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_choose_type;
    private EmptyRecyclerView historyRecyclerView;

    private TextView tv_type_name;
    private PopupWindow window;
    private LinearLayout ll_no_data;
    private LinearLayout ll_upload;
    private TextView tv_upload;
    private View mPopupWindowView;
    private String url;

    /**
     * Current category key. It picks which data array, preference key and upload endpoint the
     * click handlers, MyHandler and the delete dialog act on. It is changed only by the type
     * picker.
     */
    private String type = "seedCollect";//seedCollect:种子采集；workTask:抚育作业；subCompartment:小班调查
    private int pageNo = 1;//页数
    private int pageSize = 10;//取值数量
    /**
     * Display labels from R.array.nurseries_type, shown in the picker popup. The picker's switch
     * compares them against the three literal labels to set type.
     */
    private String[] mTypeListData;
    private String mUserId;//用户id
    private String mToken;//用户token

    private SharedPreferences userPreferences;
    /**
     * Per-user preferences file opened in initFindView. Despite the name, it stores all three JSON
     * arrays under separate keys.
     */
    private SharedPreferences seedPreferences;
    private SharedPreferences.Editor seedEditor;
    private SharedPreferences.Editor workEditor;
    private SharedPreferences.Editor nurtureEditor;
    /**
     * Created during field initialisation. The activity is built on the main thread, so its
     * messages are handled there and can touch views directly.
     */
    private Handler mHandler = new MyHandler();
    private BatchUploadAdapter mAdapter;

    /**
     * Receives upload results: what -1 carries a message shown as a toast, and what 1 means
     * success. On success it removes uploaded records from the current type's array and from
     * mChoices, rewrites the stored JSON, and refreshes the list and upload bar.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    Toast.makeText(BatchUploadActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(BatchUploadActivity.this, String.valueOf("上传成功"), Toast.LENGTH_SHORT).show();
                    // Branches on the type current when the reply arrives, and uses that type's
                    // array and preference key.
                    switch (type) {
                        case "seedCollect":
                            // Every data row whose id matches a committed record is removed, and
                            // the flag at the same index goes with it. This keeps mChoices aligned
                            // with mSeedData.
                            for (int i = 0; i < commitListData.size(); i++) {
                                JSONObject isAliveObject1 = (JSONObject) commitListData.get(i);
                                for (int j = 0; j < mSeedData.size(); j++) {
                                    JSONObject isAliveObject2 = (JSONObject) mSeedData.get(j);
                                    if (isAliveObject1.getString("id").equals(isAliveObject2.getString("id"))) {
                                        mSeedData.remove(j);
                                        mChoices.remove(j);
                                    }
                                }
                            }
                            // The seed upload sent every ticked record in one request, so the
                            // whole upload list is emptied on success.
                            commitListData.clear();
                            ll_upload.setVisibility(View.GONE);
                            // The remaining records are written back under the same key, so
                            // uploaded ones do not reappear the next time the screen loads.
                            seedEditor = seedPreferences.edit();
                            seedEditor.remove("seedCollectionJSON");
                            seedEditor.putString("seedCollectionJSON", mSeedData.toJSONString());
                            seedEditor.commit();
                            mAdapter.setData(mSeedData, type);
                            break;
                        case "workTask":
                            //每条记录单独上传，只删除本次上传成功的那条
                            String doneId = msg.obj instanceof JSONObject ? ((JSONObject) msg.obj).getString("id") : null;
                            for (int i = 0; i < commitListData.size(); i++) {
                                JSONObject isAliveObject1 = (JSONObject) commitListData.get(i);
                                for (int j = 0; j < mWorkData.size(); j++) {
                                    JSONObject isAliveObject2 = (JSONObject) mWorkData.get(j);
                                    if (isAliveObject1.getString("id").equals(doneId) && isAliveObject1.getString("id").equals(isAliveObject2.getString("id"))) {
                                        mWorkData.remove(j);
                                        mChoices.remove(j);
                                    }
                                }
                                if (isAliveObject1.getString("id").equals(doneId)) {
                                    // The decrement makes the loop re-examine index i, which now
                                    // holds the element that shifted down after the removal.
                                    commitListData.remove(i--);
                                }
                            }
                            // Written through the same per-user preferences file as the seed list,
                            // under the work key.
                            workEditor = seedPreferences.edit();
                            workEditor.remove("nurtureWorkJSON");
                            workEditor.putString("nurtureWorkJSON", mWorkData.toJSONString());
                            workEditor.commit();
                            mAdapter.setData(mWorkData, type);
                            break;
                        case "subCompartment":
                            // Same batch handling as the seed case, applied to the survey array
                            // and its preference key.
                            for (int i = 0; i < commitListData.size(); i++) {
                                JSONObject isAliveObject1 = (JSONObject) commitListData.get(i);
                                for (int j = 0; j < mNurtureData.size(); j++) {
                                    JSONObject isAliveObject2 = (JSONObject) mNurtureData.get(j);
                                    if (isAliveObject1.getString("id").equals(isAliveObject2.getString("id"))) {
                                        mNurtureData.remove(j);
                                        mChoices.remove(j);
                                    }
                                }
                            }
                            commitListData.clear();
                            nurtureEditor = seedPreferences.edit();
                            nurtureEditor.remove("youngSaplingNurtureJSON");
                            nurtureEditor.putString("youngSaplingNurtureJSON", mNurtureData.toJSONString());
                            nurtureEditor.commit();
                            mAdapter.setData(mNurtureData, type);
                            break;
                    }
                    // The bar stays visible while anything is still ticked. This matters for work
                    // tasks, where other rows may still be waiting for their own replies.
                    if (commitListData.size() > 0) {
                        ll_upload.setVisibility(View.VISIBLE);
                    } else {
                        ll_upload.setVisibility(View.GONE);
                    }
                    // The adapter is given the trimmed flag array so row check marks match the
                    // shortened data.
                    mAdapter.setChoices(mChoices);
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The three record arrays are replaced in initFindView when stored JSON exists, and are later
     * sorted by "time".
     */
    private JSONArray mSeedData = new JSONArray();
    private JSONArray mNurtureData = new JSONArray();
    private JSONArray mWorkData = new JSONArray();
    /**
     * Record objects the user has ticked for upload. Each one is the same object as in the data
     * array, with a "position" key added when it is ticked.
     */
    private JSONArray commitListData = new JSONArray();

    /**
     * One Boolean per row of the currently shown array, at the same index. It is rebuilt with all
     * false values whenever the type changes.
     */
    private JSONArray mChoices = new JSONArray();


    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_batch_uppad, null);
    }

    /**
     * Runs the setup in order: find views, read the user id and token, load the three stored
     * arrays, size the flags for the initial seed list, sort, attach the adapter, and register the
     * receiver.
     */
    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("批量上传");
        rl_choose_type = (RelativeLayout) findViewById(R.id.rl_choose_type);
        tv_type_name = (TextView) findViewById(R.id.tv_type_name);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        tv_upload = (TextView) findViewById(R.id.tv_upload);
        tv_type_name.setText("种子采集");
        mTypeListData = getResources().getStringArray(R.array.nurseries_type);
        // Default endpoint for the initial seed type. onClick recomputes url on every upload from
        // the stored host.
        url = DefineDBTools.getUrl(this, "host") + "/api/tending/saveSeedCollects";
        setOnClick();
        ll_upload = (LinearLayout) findViewById(R.id.ll_upload);
        userPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mUserId = userPreferences.getString("user_id", "");
        mToken = userPreferences.getString("token", "");
        // Named after the user id, so each user's saved records are kept in a separate file.
        seedPreferences = getSharedPreferences(mUserId, Context.MODE_PRIVATE);
        // Each key is parsed only when present. Otherwise its array stays the empty one from field
        // initialisation.
        if (seedPreferences.getString("seedCollectionJSON", null) != null) {
            mSeedData = JSON.parseArray(seedPreferences.getString("seedCollectionJSON", null));
        }
        if (seedPreferences.getString("nurtureWorkJSON", null) != null) {
            mWorkData = JSON.parseArray(seedPreferences.getString("nurtureWorkJSON", null));
        }
        if (seedPreferences.getString("youngSaplingNurtureJSON", null) != null) {
            mNurtureData = JSON.parseArray(seedPreferences.getString("youngSaplingNurtureJSON", null));
        }
        // Flags are created only for the seed list, because seed is the initial type. The other
        // lists get flags when the picker switches to them.
        for (int i = 0; i < mSeedData.size(); i++) {
            mChoices.add(false);
        }

        historyRecyclerView = (EmptyRecyclerView) findViewById(R.id.historyListView);
        historyRecyclerView.setEmptyView(ll_no_data);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Sorting after the flags are created is harmless here, because every flag is still false.
        mSeedData = FileUtils.sortList(mSeedData, "time");
        mWorkData = FileUtils.sortList(mWorkData, "time");
        mNurtureData = FileUtils.sortList(mNurtureData, "time");
        // The adapter shares the same mChoices instance, and later setChoices calls pass it again
        // after it changes.
        BatchUploadAdapter adapter = new BatchUploadAdapter(this, mSeedData, type, mChoices);
        mAdapter = adapter;
        setRecyclerView(adapter);


        // The three actions come from the edit screens. The registration is undone in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("SEED_UPDATE_SUCCESS");
        filter.addAction("WORK_UPDATE_SUCCESS");
        filter.addAction("YOUNG_UPDATE_SUCCESS");
        BatchUploadActivity.this.registerReceiver(receiver, filter);
    }

    private void setOnClick() {
        rl_choose_type.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
    }

    /**
     * Handles two taps: opening the type picker, and starting an upload of the ticked records for
     * the current type.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_choose_type:
                // The popup view and its list are rebuilt on every tap of the chooser.
                mPopupWindowView = getLayoutInflater().inflate(R.layout.widget_list, null);
                RecyclerView mTypeListView = (RecyclerView) mPopupWindowView.findViewById(R.id.rv_parent);
                LinearLayoutManager manager = new LinearLayoutManager(this);
                manager.setAutoMeasureEnabled(true);
                mTypeListView.setLayoutManager(manager);
                ChooseTypeAdapter adapter = new ChooseTypeAdapter(this, mTypeListData);
                mTypeListView.setAdapter(adapter);
                adapter.setOnItemClickListener(new ChooseTypeAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        window.dismiss();
                        // Picking the already-shown type does nothing, so the current ticks are
                        // kept.
                        if (tv_type_name.getText().equals(mTypeListData[position])) {

                        } else {
                            tv_type_name.setText(mTypeListData[position]);
                            // Ticks reset on a type switch: the flags are refilled with false for
                            // the new array's size, and a fresh adapter is built over that array.
                            mChoices.clear();
                            switch (mTypeListData[position]) {
                                case "种子采集":
                                    type = "seedCollect";
                                    for (int i = 0; i < mSeedData.size(); i++) {
                                        mChoices.add(false);
                                    }
                                    mAdapter = new BatchUploadAdapter(BatchUploadActivity.this, mSeedData, type, mChoices);
                                    break;
                                case "抚育作业":
                                    type = "workTask";
                                    for (int i = 0; i < mWorkData.size(); i++) {
                                        mChoices.add(false);
                                    }
                                    mAdapter = new BatchUploadAdapter(BatchUploadActivity.this, mWorkData, type, mChoices);
                                    break;
                                case "小班调查":
                                    type = "subCompartment";
                                    for (int i = 0; i < mNurtureData.size(); i++) {
                                        mChoices.add(false);
                                    }
                                    mAdapter = new BatchUploadAdapter(BatchUploadActivity.this, mNurtureData, type, mChoices);
                                    break;
                            }
                            // Ticked records from the previous type are dropped, so an upload
                            // never mixes categories.
                            commitListData.clear();
                            ll_no_data.setVisibility(View.GONE);
                            // Attaches the row listeners to the new adapter and installs it in the
                            // list.
                            setRecyclerView(mAdapter);
                        }
                    }
                });

                onCreateMainPopupWindow(mPopupWindowView);
                break;
            case R.id.tv_upload:
                switch (type) {
                    case "seedCollect":
                        // Seed records go in a single request carrying the whole ticked list, and
                        // the reply is handled by mHandler.
                        url = DefineDBTools.getUrl(this, "host") + "/api/tending/saveSeedCollects";
                        NetworkUtils.upData(this, commitListData, url, mHandler, mToken);
                        break;
                    case "workTask":
                        // Work tasks are sent one request per ticked record, each with a
                        // one-element array.
                        url = DefineDBTools.getUrl(this, "host") + "/api/tending/updateWorkTask";

                        for (int i = 0; i < commitListData.size(); i++) {
                            JSONArray newJSONArray = new JSONArray();
                            newJSONArray.add(commitListData.get(i));
                            // The record is captured in a final local so the reply for this
                            // request can be tied back to it.
                            final Object row = commitListData.get(i);
                            // A new Handler per request, created on the main thread inside
                            // onClick, wraps the reply before passing it on.
                            NetworkUtils.upDataWork(this, newJSONArray, url, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // On success the reply object is replaced by the uploaded row
                                    // so MyHandler can read its id. Other outcomes pass the
                                    // original object through, for example the error text for a -1
                                    // toast.
                                    mHandler.obtainMessage(msg.what, msg.what == 1 ? row : msg.obj).sendToTarget();
                                }
                            }, mToken);
                        }
                        break;
                    case "subCompartment":
                        // Survey records are uploaded as one batch, the same way as seed records.
                        url = DefineDBTools.getUrl(this, "host") + "/api/tending/saveSubCompartments";
                        NetworkUtils.upData(this, commitListData, url, mHandler, mToken);
                        break;
                }
                break;
        }
    }

    /**
     * Wires tap and long-press handling onto the given adapter, then installs it. The listeners
     * read type, the data arrays and mChoices when an event fires, not when they are attached.
     */
    private void setRecyclerView(BatchUploadAdapter adapter) {
        adapter.setOnItemClickListener(new BatchUploadAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // The row's current tick state; the position indexes mChoices and the current data
                // array alike.
                boolean isCheck = (boolean) mChoices.get(position);
                JSONObject commitList = new JSONObject();
                // Selects the record under the tapped row from the array that matches the current
                // type.
                switch (type) {
                    case "seedCollect":
                        commitList = (JSONObject) mSeedData.get(position);
                        break;
                    case "workTask":
                        commitList = (JSONObject) mWorkData.get(position);
                        break;
                    case "subCompartment":
                        commitList = (JSONObject) mNurtureData.get(position);
                        break;
                }
                // Ticking a row: the record is added only if no entry with the same id is already
                // queued, so repeated taps cannot queue a duplicate.
                if (!isCheck) {
                    boolean isSave = false;
                    for (int i = 0; i < commitListData.size(); i++) {
                        JSONObject newJsonObject = (JSONObject) commitListData.get(i);
                        if (commitList.get("id").equals(newJsonObject.get("id"))) {
                            isSave = true;
                        }
                    }
                    if (!isSave) {
                        // This writes "position" into the shared record object itself, so the
                        // in-memory data row carries it too.
                        commitList.put("position", position);
                        commitListData.add(commitList);
                    }

                    // The flag is replaced in place: removing then inserting at the same index
                    // keeps the other flags in their positions.
                    mChoices.remove(position);
                    mChoices.add(position, !isCheck);
                } else {
                    // Unticking a row: queued entries with the tapped record's id are dropped from
                    // the upload list.
                    for (int i = 0; i < commitListData.size(); i++) {
                        if (((JSONObject) commitListData.get(i)).get("id")
                                .equals(commitList.get("id"))) {
                            commitListData.remove(i);
                        }
                    }
                    mChoices.remove(position);
                    // isCheck is true in this branch, so this always stores false.
                    mChoices.add(position, isCheck ? false : true);
                }

                // The upload bar is shown only while at least one record is ticked.
                if (commitListData.size() > 0) {
                    ll_upload.setVisibility(View.VISIBLE);
                } else {
                    ll_upload.setVisibility(View.GONE);
                }
                // Refreshes the adapter this listener was attached to, using the updated flags.
                adapter.setChoices(mChoices);
                adapter.notifyDataSetChanged();
            }
        });
        // A long press asks for confirmation, then deletes the record locally.
        adapter.setOnLongItemClickListener(new BatchUploadAdapter.OnLongItemClickListener() {
            @Override
            public void setOnLongItemClickListener(View view, final int position) {
                // Copy of the position for use inside the dialog callback.
                final int posi = position;
                AlertDialog.Builder builder = new AlertDialog.Builder(BatchUploadActivity.this);
                builder.setMessage("确定删除该条记录吗！");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        switch (type) {
                            case "seedCollect":
                                // A ticked copy of the record is dropped from the upload list
                                // first, matched by id, so a deleted record cannot be uploaded.
                                if (commitListData.size() > 0) {
                                    JSONObject isAliveObject1 = (JSONObject) mSeedData.get(posi);
                                    for (int i = 0; i < commitListData.size(); i++) {
                                        JSONObject isAliveObject2 = (JSONObject) commitListData.get(i);
                                        if (isAliveObject1.getString("id").equals(isAliveObject2.getString("id"))) {
                                            commitListData.remove(i);
                                        }
                                    }
                                }
                                // The row and its flag are removed at the same index. The
                                // shortened list is saved, then re-sorted by time in memory only.
                                mSeedData.remove(posi);
                                mChoices.remove(posi);
                                seedEditor = seedPreferences.edit();
                                seedEditor.remove("seedCollectionJSON");
                                seedEditor.putString("seedCollectionJSON", mSeedData.toJSONString());
                                seedEditor.commit();
                                mSeedData = FileUtils.sortList(mSeedData, "time");

                                mAdapter.setData(mSeedData, type);
                                break;
                            case "workTask":
                                if (commitListData.size() > 0) {
                                    JSONObject isAliveObject1 = (JSONObject) mWorkData.get(posi);
                                    for (int i = 0; i < commitListData.size(); i++) {
                                        JSONObject isAliveObject2 = (JSONObject) commitListData.get(i);
                                        if (isAliveObject1.getString("id").equals(isAliveObject2.getString("id"))) {
                                            commitListData.remove(i);
                                        }
                                    }
                                }
                                // Same local deletion for work tasks, stored under the work key.
                                mWorkData.remove(posi);
                                mChoices.remove(posi);
                                workEditor = seedPreferences.edit();
                                workEditor.remove("nurtureWorkJSON");
                                workEditor.putString("nurtureWorkJSON", mWorkData.toJSONString());
                                workEditor.commit();
                                mWorkData = FileUtils.sortList(mWorkData, "time");
                                mAdapter.setData(mWorkData, type);
                                break;
                            case "subCompartment":
                                if (commitListData.size() > 0) {
                                    JSONObject isAliveObject1 = (JSONObject) mNurtureData.get(posi);
                                    for (int i = 0; i < commitListData.size(); i++) {
                                        JSONObject isAliveObject2 = (JSONObject) commitListData.get(i);
                                        if (isAliveObject1.getString("id").equals(isAliveObject2.getString("id"))) {
                                            commitListData.remove(i);
                                        }
                                    }
                                }
                                // Same local deletion for survey records, stored under the survey
                                // key.
                                mNurtureData.remove(posi);
                                mChoices.remove(posi);
                                nurtureEditor = seedPreferences.edit();
                                nurtureEditor.remove("youngSaplingNurtureJSON");
                                nurtureEditor.putString("youngSaplingNurtureJSON", mNurtureData.toJSONString());
                                nurtureEditor.commit();
                                mNurtureData = FileUtils.sortList(mNurtureData, "time");
                                mAdapter.setData(mNurtureData, type);

                                break;
                        }
                        // The adapter already holds the new array from setData; this redraws the
                        // rows.
                        mAdapter.notifyDataSetChanged();
                    }
                });
                // With a null listener, the cancel button only closes the dialog.
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
        historyRecyclerView.setAdapter(adapter);

    }

    /**
     * Applies results sent by the edit screens. Each action carries an id, the row position, a
     * saveFile flag and, when saving, the edited record as JSON. A saveFile of 0, or a missing
     * flag, removes the record; any other value replaces it.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "SEED_UPDATE_SUCCESS":
                    String seedId = intent.getStringExtra("id");
                    // A missing position defaults to 0. The check below ignores the broadcast
                    // unless the record at that index still has the sent id. For example, if a
                    // deletion shifted rows, a broadcast for index 3 with id X is dropped when
                    // index 3 now holds id Y.
                    int seedPosi = intent.getIntExtra("position", 0);
                    if (!isRecordAt(mSeedData, seedPosi, seedId)) {
                        break;
                    }
                    if (intent.getIntExtra("saveFile", 0) == 0) {
                        // If the record is ticked, this removes its flag, its data row and its
                        // upload entry.
                        for (int i = 0; i < commitListData.size(); i++) {
                            if (((JSONObject) commitListData.get(i)).getString("id").equals(seedId)) {
                                mChoices.remove(seedPosi);
                                mSeedData.remove(seedPosi);
                                commitListData.remove(i);
                            }
                        }
                        // The second pass handles an unticked record: the id is found and the row
                        // at seedPosi is removed. If the first pass already removed it, the id is
                        // normally no longer present.
                        for (int i = 0; i < mSeedData.size(); i++) {
                            if (((JSONObject) mSeedData.get(i)).getString("id").equals(seedId)) {
                                mChoices.remove(seedPosi);
                                mSeedData.remove(seedPosi);
                            }
                        }
                    } else {
                        // If the data extra parses to null, the broadcast is ignored and nothing
                        // changes.
                        String dataJson = intent.getStringExtra("data");
                        JSONObject newSeedObject = JSON.parseObject(dataJson);
                        if (newSeedObject == null) {
                            break;
                        }

                        // The edited record replaces the old one at the same index, so the row's
                        // flag and tick state stay valid.
                        mSeedData.remove(seedPosi);
                        mSeedData.add(seedPosi, newSeedObject);
                        // A queued copy is swapped for the edited record, so an upload sends the
                        // new content.
                        for (int i = 0; i < commitListData.size(); i++) {
                            if (((JSONObject) commitListData.get(i)).getString("id").equals(seedId)) {
                                commitListData.remove(i);
                                commitListData.add(i, newSeedObject);
                            }
                        }
                    }
                    // Pushes the updated flags and seed array to the adapter, then sets the upload
                    // bar from the remaining ticks.
                    mAdapter.setChoices(mChoices);
                    mAdapter.setData(mSeedData, type);
                    mAdapter.notifyDataSetChanged();
                    if (commitListData.size() > 0) {
                        ll_upload.setVisibility(View.VISIBLE);
                    } else {
                        ll_upload.setVisibility(View.GONE);
                    }
                    break;
                case "WORK_UPDATE_SUCCESS":
                    // Same handling as the seed case, applied to the work array.
                    String workId = intent.getStringExtra("id");
                    int workPosi = intent.getIntExtra("position", 0);
                    if (!isRecordAt(mWorkData, workPosi, workId)) {
                        break;
                    }
                    if (intent.getIntExtra("saveFile", 0) == 0) {
                        for (int i = 0; i < commitListData.size(); i++) {
                            if (((JSONObject) commitListData.get(i)).getString("id").equals(workId)) {

                                mChoices.remove(workPosi);
                                mWorkData.remove(workPosi);
                                commitListData.remove(i);
                            }
                        }
                        for (int i = 0; i < mWorkData.size(); i++) {
                            if (((JSONObject) mWorkData.get(i)).getString("id").equals(workId)) {

                                mChoices.remove(workPosi);
                                mWorkData.remove(workPosi);
                            }
                        }
                    } else {
                        String dataJson = intent.getStringExtra("data");
                        JSONObject newWorkObject = JSON.parseObject(dataJson);
                        if (newWorkObject == null) {
                            break;
                        }
                        mWorkData.remove(workPosi);
                        mWorkData.add(workPosi, newWorkObject);
                        for (int i = 0; i < commitListData.size(); i++) {
                            if (((JSONObject) commitListData.get(i)).getString("id").equals(workId)) {
                                commitListData.remove(i);
                                commitListData.add(i, newWorkObject);
                            }
                        }
                    }
                    mAdapter.setChoices(mChoices);
                    mAdapter.setData(mWorkData, type);
                    mAdapter.notifyDataSetChanged();
                    if (commitListData.size() > 0) {
                        ll_upload.setVisibility(View.VISIBLE);
                    } else {
                        ll_upload.setVisibility(View.GONE);
                    }
                    break;
                case "YOUNG_UPDATE_SUCCESS":
                    // Same handling as the seed case, applied to the survey array.
                    String nurtureId = intent.getStringExtra("id");
                    int nurturePosi = intent.getIntExtra("position", 0);
                    if (!isRecordAt(mNurtureData, nurturePosi, nurtureId)) {
                        break;
                    }
                    if (intent.getIntExtra("saveFile", 0) == 0) {
                        for (int i = 0; i < commitListData.size(); i++) {
                            if (((JSONObject) commitListData.get(i)).getString("id").equals(nurtureId)) {

                                mChoices.remove(nurturePosi);
                                mNurtureData.remove(nurturePosi);
                                commitListData.remove(i);
                            }
                        }
                        for (int i = 0; i < mNurtureData.size(); i++) {
                            if (((JSONObject) mNurtureData.get(i)).getString("id").equals(nurtureId)) {

                                mChoices.remove(nurturePosi);
                                mNurtureData.remove(nurturePosi);
                            }
                        }
                    } else {
                        String dataJson = intent.getStringExtra("data");
                        JSONObject newNurtureObject = JSON.parseObject(dataJson);
                        if (newNurtureObject == null) {
                            break;
                        }
                        mNurtureData.remove(nurturePosi);
                        mNurtureData.add(nurturePosi, newNurtureObject);
                        for (int i = 0; i < commitListData.size(); i++) {
                            if (((JSONObject) commitListData.get(i)).getString("id").equals(nurtureId)) {
                                commitListData.remove(i);
                                commitListData.add(i, newNurtureObject);
                            }
                        }
                    }
                    mAdapter.setChoices(mChoices);
                    mAdapter.setData(mNurtureData, type);
                    mAdapter.notifyDataSetChanged();
                    if (commitListData.size() > 0) {
                        ll_upload.setVisibility(View.VISIBLE);
                    } else {
                        ll_upload.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    /**
     * True only when the id is non-null, the position is within the array, and the record at that
     * position has exactly that id.
     */
    private boolean isRecordAt(JSONArray data, int position, String id) {
        return id != null && position >= 0 && position < data.size()
                && id.equals(((JSONObject) data.get(position)).getString("id"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initFindView.
        BatchUploadActivity.this.unregisterReceiver(receiver);

    }
    /**
     * Shows the type list full-width below the chooser. The list is focusable so the back key
     * reaches it. Taps outside the popup are set not to dismiss it, while a tap on its own view or
     * a back press closes it.
     */
    private void onCreateMainPopupWindow(View popupView) {
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        popupView.setFocusable(true);// popupWindow来获取焦点
        popupView.setFocusableInTouchMode(true);
        window.setOutsideTouchable(false);// 设为false，点击外面的时候不会消失
        window.update();
        window.setAnimationStyle(1);
        // 在这个菜单上设置监听
        popupView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                window.dismiss();
            }
        });
        popupView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        window.dismiss();
                        flag = true;
                        break;
                    default:
                        flag = false;
                }
                // True only for back, which consumes the key so the activity does not also handle
                // it.
                return flag;
            }
        });
        // Anchored below the chooser row, shifted 5 pixels horizontally.
        window.showAsDropDown(rl_choose_type, 5, 0, 0);

    }


}
