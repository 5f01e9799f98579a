/*
 * Everything hangs on one JSON record, mRecord. initFindView takes it from the offline store, or,
 * with isWrite 2, from the intent bundle, and otherwise creates a blank one. Its "infos" array
 * goes to AnimalAdapter as the same object, so edited rows and added rows change the record in
 * place. collect checks and stamps the header, and onActivityResult appends picked photos to one
 * row. After the text is posted, uploaded registers every row's photos and hands them to the image
 * service. Both collect and uploaded override hooks of OfflineRecordActivity, which
 * bindSaveAndUpload wires to the buttons.
 */
package com.britelin.spt.mobile.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.AnimalAdapter;
import com.britelin.spt.mobile.db.PopulationImagesDBTools;
import com.britelin.spt.mobile.service.UploadAnimalImageService;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.DateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Animal population survey (种群调查): observer, observation point, counting period and a list of
 * populations (AnimalAdapter rows: name, adult, subadult, larva, unknown, distributionArea, habitatArea,
 * remark, up to 5 photos each as local paths imgNamePath with upload names imgPath).
 * Extras: isWrite 2 = read-only server row passed as Bundle "json" (from the history); otherwise editable,
 * kept offline as OfflineRecordActivity describes under animalCollectionJSON. "保存" stores the record; "立即上传" posts
 * it to /api/observation/saveAnimalCollection, registers its photos for UploadAnimalImageService and drops it.
 * Changes reach PopulationBatchUploadActivity through POPULATION_UPDATE_SUCCESS.
 */
public class PopulationSurveyActivity extends OfflineRecordActivity {

    /**
     * Value 2 means read-only; any other value, including the default 0 when the extra is absent,
     * gives the editable form. AnimalAdapter also receives it.
     */
    private int mIsWrite;
    /**
     * The same JSONArray object that mRecord holds under "infos", so adapter edits never need
     * copying back into the record.
     */
    private JSONArray mInfos;
    private AnimalAdapter mAdapter;
    private EditText mInquirerET;
    private TextView mLonTV, mLatTV;

    @Override
    protected String recordsKey() {
        return "animalCollectionJSON";
    }

    @Override
    protected String action() {
        return "POPULATION_UPDATE_SUCCESS";
    }

    @Override
    protected String uploadPath() {
        return "/api/observation/saveAnimalCollection";
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_population_survey, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("种群调查");
        mIsWrite = getIntent().getIntExtra("isWrite", 0);
        SharedPreferences user = getSharedPreferences("user_info", MODE_PRIVATE);
        mInquirerET = (EditText) findViewById(R.id.et_inquirer);
        mLonTV = (TextView) findViewById(R.id.tv_lon);
        mLatTV = (TextView) findViewById(R.id.tv_lat);
        // May be null when no draft is stored.
        mRecord = storedRecord();
        // Read-only mode replaces any stored draft. A missing bundle yields null text, and the
        // parser then returns null, so the check below builds a blank record instead.
        if (mIsWrite == 2) {
            Bundle bundle = getIntent().getBundleExtra("json");
            mRecord = JSON.parseObject(bundle == null ? null : bundle.getString("json"));
        }
        // A new record gets the logged-in name from user_info (or "") as inquirer, the current
        // time as creationTime, and an empty row list.
        if (mRecord == null) {
            mRecord = new JSONObject();
            mRecord.put("inquirer", user.getString("name", ""));
            mRecord.put("creationTime", DateUtil.dateToStr(new Date()));
            mRecord.put("infos", new JSONArray());
        }
        // Records without "infos" get an empty array, which is put back so that mInfos and the
        // record share one object.
        mInfos = mRecord.getJSONArray("infos");
        if (mInfos == null) {
            mInfos = new JSONArray();
            mRecord.put("infos", mInfos);
        }
        mInquirerET.setText(mRecord.getString("inquirer"));
        ((TextView) findViewById(R.id.tv_start_time)).setText(mRecord.getString("creationTime"));
        ((TextView) findViewById(R.id.tv_end_time)).setText(TextUtils.isEmpty(mRecord.getString("endCountTime")) ? "保存时记录" : mRecord.getString("endCountTime"));
        // A new record has no point, so both views show empty text; the check further down then
        // triggers locate.
        mLonTV.setText(mRecord.getString("observationPointLon"));
        mLatTV.setText(mRecord.getString("observationPointLat"));

        RecyclerView animals = (RecyclerView) findViewById(R.id.rv_animal);
        animals.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AnimalAdapter(this, mInfos, mIsWrite);
        animals.setAdapter(mAdapter);

        // Read-only: the menu, the inquirer field and the edit area are disabled or hidden. The
        // early return skips locate, the save and upload buttons and the add-row listener.
        if (mIsWrite == 2) {
            mMenuTwoTV.setVisibility(View.GONE);
            mInquirerET.setEnabled(false);
            findViewById(R.id.ll_edit).setVisibility(View.GONE);
            return;
        }
        // Only an empty longitude triggers the automatic locate, so a reopened draft keeps its
        // saved point.
        if (TextUtils.isEmpty(mLonTV.getText())) {
            locate();
        }
        bindSaveAndUpload();
        findViewById(R.id.tv_locate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate();
            }
        });
        findViewById(R.id.tv_add_animal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject info = new JSONObject();
                // Every new row starts with all eight text keys as "" and two empty photo arrays.
                // onActivityResult and uploaded read both arrays without a null check.
                for (String key : new String[]{"name", "adult", "subadult", "larva", "unknown", "distributionArea", "habitatArea", "remark"}) {
                    info.put(key, "");
                }
                info.put("imgNamePath", new JSONArray());
                info.put("imgPath", new JSONArray());
                mInfos.add(info);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /** Fills the observation point from the newest GPS or network fix the device has. */
    private void locate() {
        // Only checks the permission; it never requests it.
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "未获得定位权限", Toast.LENGTH_SHORT).show();
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location best = null;
        // Uses cached fixes only, with no location update requested. When both providers have one,
        // the fix with the later timestamp wins.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) {
            Toast.makeText(this, "定位失败，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // Six decimals, e.g. a longitude of 116.3974581 becomes "116.397458".
        DecimalFormat df = new DecimalFormat("0.000000");
        mLonTV.setText(df.format(best.getLongitude()));
        mLatTV.setText(df.format(best.getLatitude()));
    }

    /** Copies the header into the record; false (with a toast) when it cannot be saved yet. */
    @Override
    protected boolean collect() {
        View focus = getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        }
        // Whitespace alone counts as empty. The rows' own fields are not checked here.
        if (TextUtils.isEmpty(mInquirerET.getText().toString().trim())) {
            Toast.makeText(this, "请输入调查人", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mInfos.isEmpty()) {
            Toast.makeText(this, "请至少添加一个种群", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The id is created on the first successful save and kept afterwards, so later saves reuse
        // it.
        if (mRecord.getString("id") == null) {
            mRecord.put("id", UUID.randomUUID().toString());
        }
        String now = DateUtil.dateToStr(new Date());
        mRecord.put("inquirer", mInquirerET.getText().toString().trim());
        mRecord.put("observationPointLon", mLonTV.getText().toString());
        mRecord.put("observationPointLat", mLatTV.getText().toString());
        // Every save overwrites endCountTime and time with the same current timestamp.
        mRecord.put("endCountTime", now);
        mRecord.put("time", now);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 200 with a "photo" extra is used; this is what SelectPhotoActivity returns
        // outside the 采集提报 class.
        if (resultCode != 200 || data == null || data.getStringExtra("photo") == null) {
            return;
        }
        int position = data.getIntExtra("position", 0);
        // Drops positions that no longer match a row, for example after a row was removed while
        // the picker was open.
        if (position < 0 || position >= mInfos.size()) {
            return;
        }
        JSONObject info = mInfos.getJSONObject(position);
        JSONArray local = info.getJSONArray("imgNamePath");
        JSONArray remote = info.getJSONArray("imgPath");
        // Turns the list text back into paths: "[/a/1.jpg, /a/2.jpg]" loses its brackets, is split
        // at the comma and trimmed, giving two paths.
        for (String path : data.getStringExtra("photo").replace("[", "").replace("]", "").split(",")) {
            // Each row holds at most 5 photos: with 4 held and 3 picked, only the first is added.
            // Each local path gets a random 50-character upload name plus ".png" at the same
            // index, which keeps the two arrays paired.
            if (!path.trim().isEmpty() && local.size() < 5) {
                local.add(path.trim());
                remote.add(DBUtils.createRandomCharData(50) + ".png");
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /** Registers the photos of the uploaded record (reply = its new ids) and starts their upload. */
    @Override
    protected String uploaded(Object reply) {
        JSONArray ids = (JSONArray) reply;
        List<Object> local = new ArrayList<>();
        List<Object> remote = new ArrayList<>();
        // Flattens the photos of all rows in row order. Index i of local and index i of remote
        // stay a pair because each row's two arrays grow together.
        for (int i = 0; i < mInfos.size(); i++) {
            local.addAll(mInfos.getJSONObject(i).getJSONArray("imgNamePath"));
            remote.addAll(mInfos.getJSONObject(i).getJSONArray("imgPath"));
        }
        // Every photo is registered under the first returned id. If the reply is null or empty,
        // nothing is registered.
        for (int i = 0; ids != null && !ids.isEmpty() && i < local.size(); i++) {
            PopulationImagesDBTools.addImageName(this, ids.get(0).toString(), local.get(i).toString(), remote.get(i).toString());
        }
        // A record without photos gets the base class's result unchanged.
        if (local.isEmpty()) {
            return super.uploaded(reply);
        }
        // The lists reach the service through its static fields, so they have to be set before
        // startService.
        UploadAnimalImageService.imgNameList = local;
        UploadAnimalImageService.imgList = remote;
        startService(new Intent(this, UploadAnimalImageService.class));
        return "文字上传成功，图片已在后台上传";
    }
}
