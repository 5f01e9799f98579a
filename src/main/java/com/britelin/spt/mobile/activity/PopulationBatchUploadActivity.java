/*
 * Lists population-survey records saved locally for the current user and uploads the ones the user
 * selects in one batch. initFindView loads the records from a per-user SharedPreferences file
 * under "animalCollectionJSON", builds mChoices with one selection flag per record, and installs
 * the adapter. Tapping a row toggles its flag and adds it to or removes it from commitListData. A
 * long press deletes a row after confirmation and rewrites the stored array. The upload button
 * sends commitListData through NetworkUtils.upData; MyHandler then files image paths under the
 * returned ids, drops the uploaded records and starts UploadAnimalImageService. A
 * "POPULATION_UPDATE_SUCCESS" broadcast updates mPopulationData, mChoices and commitListData
 * together when a record is removed or edited.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.ChooseTypeAdapter;
import com.britelin.spt.mobile.adapter.PopulationBatchUploadAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.PopulationImagesDBTools;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.service.UploadAnimalImageService;
import com.britelin.spt.mobile.utils.CustomLinearLayoutManager;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class PopulationBatchUploadActivity extends BaseActivity implements View.OnClickListener {

    private View mPopupWindowView;
    private RelativeLayout rl_choose_type;
    private TextView tv_type_name;
    private String[] mTypeListData;
    private PopupWindow window;
    /**
     * Selects which branch of each switch on type runs; "populationSurvey" is the only case
     * handled, so any other value leaves the lists unchanged.
     */
    private String type = "populationSurvey";
    private EmptyRecyclerView historyRecyclerView;
    private PopulationBatchUploadAdapter mAdapter;
    private Handler mHandler = new MyHandler();

    private SharedPreferences.Editor nurtureEditor;
    private SharedPreferences.Editor workEditor;
    private SharedPreferences.Editor animalEditor;

    /**
     * Every stored record shown in the list; index i here is adapter row i and pairs with flag i
     * in mChoices.
     */
    private JSONArray mPopulationData = new JSONArray();
    /**
     * Records currently selected for upload; each one gets a "position" key holding its row index
     * when it is selected.
     */
    private JSONArray commitListData = new JSONArray();


    private TextView tv_upload;

    private LinearLayout ll_upload;

    private String url;
    private Intent service;

    /**
     * Parallel lists: entry x of imgNamePathList pairs with entry x of imgPathList. MyHandler
     * appends to both on each upload, and both are handed to UploadAnimalImageService through its
     * static fields.
     */
    private List imgNamePathList = new ArrayList();
    private List imgPathList = new ArrayList();
    private LinearLayout ll_no_data;

    private int pageNo = 1;
    private int pageSize = 10;
    private SharedPreferences UserPreferences;
    private String mUserId;
    private String mToken;
    /**
     * One Boolean per row of mPopulationData, true while that row is selected; its length must
     * match the row count because adapter positions index it directly.
     */
    private JSONArray mChoices = new JSONArray();
    private SharedPreferences animalPreferences;
    /**
     * Reads the extras "id", "position" (default 0), "saveFile" and "data" sent with
     * "POPULATION_UPDATE_SUCCESS" and applies the change to the three shared lists.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "POPULATION_UPDATE_SUCCESS":
                    String SeedId = intent.getStringExtra("id");

                    // The sender's row index, used directly as an index into mChoices and
                    // mPopulationData.
                    int seedPosi = intent.getIntExtra("position", 0);
                    // saveFile == 0: the record was removed; otherwise it was edited and is replaced
                    if (intent.getIntExtra("saveFile", 0) == 0) {

                        // If the record was selected, removes its row and flag at seedPosi and
                        // drops its commit entry, matched by id.
                        for (int i = 0; i < commitListData.size(); i++) {
                            if (commitListData.getJSONObject(i).getString("id").equals(SeedId)) {
                                mChoices.remove(seedPosi);
                                mPopulationData.remove(seedPosi);
                                commitListData.remove(i);
                            }
                        }

                        // Second pass for a record that was not selected: if the id is still in
                        // the list, the row and flag at seedPosi are removed.
                        for (int i = 0; i < mPopulationData.size(); i++) {
                            if (mPopulationData.getJSONObject(i).getString("id").equals(SeedId)) {
                                mChoices.remove(seedPosi);
                                mPopulationData.remove(seedPosi);
                            }
                        }

                    } else {
                        // Edited case: "data" holds the full JSON of the new record, which
                        // replaces the row at seedPosi.
                        String dataJson = intent.getStringExtra("data");
                        JSONObject newNurtureObject = JSON.parseObject(dataJson);
                        mPopulationData.remove(seedPosi);
                        mPopulationData.add(seedPosi, newNurtureObject);
                        // Replaces the selected copy at the same index, so a later upload sends
                        // the edited data.
                        for (int i = 0; i < commitListData.size(); i++) {
                            if (commitListData.getJSONObject(i).getString("id").equals(SeedId)) {
                                commitListData.remove(i);
                                commitListData.add(i, newNurtureObject);
                            }
                        }
                        // Looks up, by id, the object now stored in mPopulationData so that the
                        // commit entry and the row refer to the same record.
                        JSONObject newObject = null;
                        for (int i = 0; i < mPopulationData.size(); i++) {
                            JSONObject oldObject = mPopulationData.getJSONObject(i);
                            if (oldObject.getString("id").equals(SeedId)) {
                                newObject = oldObject;
                            }
                        }
                        // Moves the selection flag to seedPosi. For example, a commit entry with
                        // old "position" 3 and seedPosi 0 sets mChoices[3] to false and
                        // mChoices[0] to true, then stores the record with "position" 0.
                        for (int i = 0; i < commitListData.size(); i++) {
                            JSONObject changedObject = commitListData.getJSONObject(i);
                            if (changedObject.getString("id").equals(SeedId)) {
                                commitListData.remove(i);
                                newObject.put("position", seedPosi);

                                int po = changedObject.getInteger("position");
                                mChoices.remove(po);
                                mChoices.add(po, false);
                                mChoices.remove(seedPosi);
                                mChoices.add(seedPosi, true);

                                commitListData.add(i, newObject);
                            }
                        }
                    }
                    // Pushes both lists to the adapter and shows the upload bar only while at
                    // least one record is selected.
                    mAdapter.setChoices(mChoices);
                    mAdapter.setData(mPopulationData);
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

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(
                R.layout.activity_batch_uppad, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // The "user_info" file supplies the user id and token; the id also names the preferences
        // file that holds this user's records.
        UserPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        mUserId = UserPreferences.getString("user_id", "");
        mToken = UserPreferences.getString("token", "");

        mTitleTV.setText("批量上传");
        rl_choose_type = (RelativeLayout) findViewById(R.id.rl_choose_type);
        tv_type_name = (TextView) findViewById(R.id.tv_type_name);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        tv_upload = (TextView) findViewById(R.id.tv_upload);

        tv_type_name.setText("种群调查");
        mTypeListData = getResources().getStringArray(R.array.population_type);
        // Upload endpoint, built from the "host" value that DefineDBTools returns.
        url = DefineDBTools.getUrl(this, "host") + "/api/observation/saveAnimalCollection";

        setOnClick();
        ll_upload = (LinearLayout) findViewById(R.id.ll_upload);
        animalPreferences = getSharedPreferences(mUserId, MODE_PRIVATE);
        // If the key is absent, mPopulationData stays an empty array and the list shows ll_no_data
        // as its empty view.
        if (animalPreferences.getString("animalCollectionJSON", null) != null) {
            mPopulationData = JSON.parseArray(animalPreferences.getString("animalCollectionJSON", null));
        }

        // All flags start false, so building them before the sort only has to get the count right.
        for (int i = 0; i < mPopulationData.size(); i++) {
            mChoices.add(false);
        }
        mPopulationData = FileUtils.sortList(mPopulationData, "time");
        historyRecyclerView = (EmptyRecyclerView) findViewById(R.id.historyListView);
        historyRecyclerView.setEmptyView(ll_no_data);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PopulationBatchUploadAdapter(this, mPopulationData, mChoices);
        setRecyclerView(mAdapter);
        // The service Intent is kept in a field so onDestroy can stop the same service.
        service = new Intent(PopulationBatchUploadActivity.this, UploadAnimalImageService.class);

        // Registered here and unregistered in onDestroy, so updates arrive only while this screen
        // exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction("POPULATION_UPDATE_SUCCESS");
        registerReceiver(receiver, filter);
    }

    /**
     * Only the upload button gets this activity as its click listener here.
     */
    private void setOnClick() {
        tv_upload.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Builds a popup list from R.array.population_type. Picking a label other than the
            // current one reinstalls the adapter and clears the selection.
            case R.id.rl_choose_type:
                mPopupWindowView = getLayoutInflater().inflate(R.layout.widget_list, null);
                RecyclerView mTypeListView = (RecyclerView) mPopupWindowView.findViewById(R.id.rv_parent);
                mTypeListView.setLayoutManager(new CustomLinearLayoutManager(this));
                ChooseTypeAdapter adapter = new ChooseTypeAdapter(this, mTypeListData);
                mTypeListView.setAdapter(adapter);
                adapter.setOnItemClickListener(new ChooseTypeAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        window.dismiss();
                        // If the same label is picked again, the list is not rebuilt.
                        if (!tv_type_name.getText().equals(mTypeListData[position])) {

                            tv_type_name.setText(mTypeListData[position]);
                            switch (mTypeListData[position]) {
                                case "种群调查":
                                    type = "populationSurvey";
                                    for (int i = 0; i < mPopulationData.size(); i++) {
                                        mChoices.add(false);
                                    }
                                    mAdapter = new PopulationBatchUploadAdapter(
                                            PopulationBatchUploadActivity.this, mPopulationData, mChoices);
                                    break;
                            }

                            // A type change discards every pending selection, hides the empty
                            // view, re-sorts by "time" and reattaches the adapter.
                            commitListData.clear();
                            ll_no_data.setVisibility(View.GONE);
                            mPopulationData = FileUtils.sortList(mPopulationData, "time");
                            setRecyclerView(mAdapter);

                        }
                    }
                });
                onCreateMainPopupWindow(mPopupWindowView);
                break;
            case R.id.tv_upload:
                // upData reports its result to mHandler: what -1 carries a message to show, what 1
                // carries the ids of the created collections.
                NetworkUtils.upData(this, commitListData, url, mHandler, mToken);
                break;
        }
    }


    /**
     * Wires tap and long-press handling into the given adapter, then sets it on the RecyclerView;
     * the tap listener refreshes that captured adapter.
     */
    private void setRecyclerView(final PopulationBatchUploadAdapter adapter) {
        adapter.setOnItemClickListener(new PopulationBatchUploadAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // The tapped position indexes mChoices and mPopulationData directly, so both must
                // stay the same length and in the same order as the adapter rows.
                Boolean isCheck = (Boolean) mChoices.get(position);

                JSONObject commitList = new JSONObject();
                switch (type) {
                    case "populationSurvey":
                        commitList = mPopulationData.getJSONObject(position);
                        break;
                }
                // Selecting: the id scan keeps the same record from entering commitListData twice,
                // and the stored "position" lets the receiver move the flag later.
                if (!isCheck) {
                    boolean isSave = false;
                    for (int i = 0; i < commitListData.size(); i++) {
                        JSONObject newJsonObject = (JSONObject) commitListData.get(i);
                        if (commitList.get("id").equals(newJsonObject.get("id"))) {
                            isSave = true;
                        }
                    }
                    if (!isSave) {
                        commitList.put("position", position);
                        commitListData.add(commitList);
                    }
                    // The flag is replaced by remove and add at the same index, so the list keeps
                    // its length and row alignment.
                    mChoices.remove(position);
                    mChoices.add(position, !isCheck);

                } else {
                    // Deselecting: drops the commit entry whose id matches the tapped record.
                    for (int i = 0; i < commitListData.size(); i++) {
                        if (commitListData.getJSONObject(i).get("id").equals(commitList.get("id"))) {
                            commitListData.remove(i);
                        }
                    }

                    mChoices.remove(position);
                    mChoices.add(position, isCheck ? false : true);
                }

                // The upload bar is visible exactly when commitListData is non-empty.
                if (commitListData.size() > 0) {
                    ll_upload.setVisibility(View.VISIBLE);
                } else {
                    ll_upload.setVisibility(View.GONE);
                }
                adapter.setChoices(mChoices);
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setOnLongItemClickListener(new PopulationBatchUploadAdapter.OnLongItemClickListener() {
            @Override
            public void setOnLongItemClickListener(final View view, int position) {
                // Copied into a final local so the dialog's button listener can use it.
                final int posi = position;
                AlertDialog.Builder builder = new AlertDialog.Builder(PopulationBatchUploadActivity.this);
                builder.setMessage("确定删除该条记录吗！");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                switch (type) {
                                    case "populationSurvey":
                                        // The commit entry is removed by id before the row is
                                        // removed, while posi still points at the record being
                                        // deleted.
                                        if (commitListData.size() > 0) {
                                            JSONObject isAliveObject1 = mPopulationData.getJSONObject(posi);
                                            for (int i = 0; i < commitListData.size(); i++) {
                                                JSONObject isAliveObject2 = commitListData.getJSONObject(i);
                                                if (isAliveObject1.getString("id").equals(isAliveObject2.getString("id"))) {
                                                    commitListData.remove(i);
                                                }
                                            }
                                        }

                                        mPopulationData.remove(posi);
                                        mChoices.remove(posi);
                                        // Rewrites the whole array under "animalCollectionJSON" so
                                        // the deletion lasts; commit() writes synchronously.
                                        animalEditor = animalPreferences.edit();
                                        animalEditor.remove("animalCollectionJSON");
                                        animalEditor.putString("animalCollectionJSON", mPopulationData.toJSONString());
                                        animalEditor.commit();
                                        mAdapter.setData(mPopulationData);
                                        break;

                                }
                                mAdapter.notifyDataSetChanged();
                                if (commitListData.size() > 0) {
                                    ll_upload.setVisibility(View.VISIBLE);
                                } else {
                                    ll_upload.setVisibility(View.GONE);
                                }
                            }
                        });
                builder.setNegativeButton("取消", null);
                builder.show();
            }

        });
        // The adapter goes on the view only after its listeners are set, so the first taps are
        // already handled.
        historyRecyclerView.setAdapter(adapter);

    }

    /**
     * Shows the type list as a full-width drop-down below rl_choose_type. It is focusable so the
     * back key reaches its key listener; tapping the popup or pressing back dismisses it.
     */
    private void onCreateMainPopupWindow(View popupView) {
        window = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        window.setFocusable(true);

        popupView.setFocusable(true);
        popupView.setFocusableInTouchMode(true);
        window.setOutsideTouchable(false);
        window.update();

        window.setAnimationStyle(1);

        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        popupView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the back key is consumed; other keys return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    window.dismiss();
                    handled = true;
                }
                return handled;
            }
        });
        window.showAsDropDown(rl_choose_type, 5, 0, 0);
    }

    @Override
    protected void onDestroy() {
        // Stops the image upload service and unregisters the receiver that initFindView
        // registered.
        super.onDestroy();
        stopService(service);
        unregisterReceiver(receiver);
    }


    /**
     * Handles results posted by NetworkUtils.upData on the main thread: -1 shows msg.obj as a
     * toast, and 1 completes a successful batch.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    Toast.makeText(PopulationBatchUploadActivity.this,
                            String.valueOf(msg.obj),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Entry i of collectionIds is paired with commitListData entry i, so the ids
                    // are taken to be in the same order as the records sent.
                    JSONArray collectionIds = (JSONArray) msg.obj;
                    switch (type) {
                        case "populationSurvey":
                            for (int i = 0; i < commitListData.size(); i++) {
                                JSONObject isAliveObject1 = commitListData.getJSONObject(i);
                                for (int j = 0; j < mPopulationData.size(); j++) {
                                    JSONObject isAliveObject2 = mPopulationData.getJSONObject(j);
                                    JSONArray infos = isAliveObject2.getJSONArray("infos");
                                    // first is the list size before this record's images are
                                    // added, so only the newly appended images are stored under
                                    // this record's collection id. For example, with 2 earlier
                                    // entries and 3 new images, x runs from 2 to 4.
                                    int first = imgNamePathList.size();
                                    if (infos.size() > 0 && isAliveObject1.getString("id").equals(isAliveObject2.getString("id"))) {
                                        for (int k = 0; k < infos.size(); k++) {
                                            JSONObject animalData = (JSONObject) infos.get(k);
                                            JSONArray imgs = animalData.getJSONArray("imgNamePath");
                                            // Within each info, imgNamePath and imgPath are read
                                            // as parallel arrays: entry l of one pairs with entry
                                            // l of the other.
                                            JSONArray imgss = animalData.getJSONArray("imgPath");

                                            if (imgs.size() > 0) {
                                                for (int l = 0; l < imgs.size(); l++) {
                                                    imgNamePathList.add(imgs.get(l));
                                                    imgPathList.add(imgss.get(l));
                                                }
                                            }
                                        }
                                        if (imgNamePathList.size() > 0) {
                                            for (int x = first; x < imgNamePathList.size(); x++) {
                                                PopulationImagesDBTools.addImageName(PopulationBatchUploadActivity.this, collectionIds.get(i).toString(), imgNamePathList.get(x).toString(), imgPathList.get(x).toString());
                                            }
                                        }
                                    }
                                    // The uploaded record is removed from the rows and from the
                                    // flags, keeping the two aligned.
                                    if (isAliveObject1.getString("id").equals(isAliveObject2.getString("id"))) {
                                        mPopulationData.remove(j);
                                        mChoices.remove(j);
                                    }
                                }
                            }
                            // After the batch, the selection is cleared, the bar is hidden and the
                            // stored array is rewritten without the uploaded records.
                            commitListData.clear();
                            ll_upload.setVisibility(View.GONE);
                            animalEditor = animalPreferences.edit();
                            animalEditor.remove("animalCollectionJSON");
                            animalEditor.putString("animalCollectionJSON", mPopulationData.toJSONString());
                            animalEditor.commit();

                            mAdapter.setData(mPopulationData);
                            mPopulationData = FileUtils.sortList(mPopulationData, "time");
                            // Images are uploaded by the service, which reads the two lists from
                            // static fields that must be set before startService; the toast says
                            // whether images were queued.
                            if (imgNamePathList.size() > 0) {
                                UploadAnimalImageService.imgList = imgPathList;
                                UploadAnimalImageService.imgNameList = imgNamePathList;
                                startService(service);
                                Toast.makeText(PopulationBatchUploadActivity.this,
                                        String.valueOf("文字上传成功，图片已在后台上传"),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PopulationBatchUploadActivity.this,
                                        String.valueOf("上传成功"),
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }

                    // Refreshes the list after a successful batch so the removed rows disappear.
                    mAdapter.notifyDataSetChanged();
                    break;
            }


        }
    }
}
