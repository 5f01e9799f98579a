package com.britelin.spt.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Form of one tending record kept offline in SharedPreferences file &lt;user_id&gt; under recordsKey() as a
 * JSON array of {id, time, col1...}, the store BatchUploadActivity lists and uploads. Extras: "id"
 * (an existing record; none = a new one) and "position" (its row in the batch list). "保存" stores the
 * record; "上传" sends it now and drops it from the store. Both tell the batch list through the
 * broadcast action() with id, position, saveFile (1 = changed, with "data"; 0 = removed).
 */
public abstract class TendingFormActivity extends BaseActivity {

    /** Title of the screen. */
    protected abstract String title();

    /** SharedPreferences key of the record list. */
    protected abstract String recordsKey();

    /** Broadcast action BatchUploadActivity listens for. */
    protected abstract String action();

    /** Server path the record is posted to. */
    protected abstract String uploadPath();

    /** The form's fields: {key, label} or {key, label, "number"}. */
    protected abstract String[][] fields();

    /** workTask records go one by one through upDataWork; the others through upData. */
    protected boolean updateWork() {
        return false;
    }

    private SharedPreferences mStore;
    private JSONArray mRecords;
    private JSONObject mRecord;
    private final List<EditText> mInputs = new ArrayList<>();
    private String mId;
    private int mPosition;
    private Handler mHandler;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_tending_form, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText(title());
        mMenuTwoTV.setText("保存");
        mHandler = new MyHandler();
        mId = getIntent().getStringExtra("id");
        mPosition = getIntent().getIntExtra("position", 0);
        mStore = getSharedPreferences(getSharedPreferences("user_info", MODE_PRIVATE).getString("user_id", ""), MODE_PRIVATE);
        mRecords = JSON.parseArray(mStore.getString(recordsKey(), "[]"));
        mRecord = new JSONObject();
        for (int i = 0; mId != null && i < mRecords.size(); i++) {
            if (mId.equals(mRecords.getJSONObject(i).getString("id"))) {
                mRecord = mRecords.getJSONObject(i);
            }
        }
        LinearLayout fields = (LinearLayout) findViewById(R.id.ll_fields);
        for (String[] field : fields()) {
            View row = getLayoutInflater().inflate(R.layout.item_form_field, fields, false);
            ((TextView) row.findViewById(R.id.tv_label)).setText(field[1]);
            EditText input = (EditText) row.findViewById(R.id.et_value);
            input.setHint("请输入" + field[1]);
            if (field.length > 2) {
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            input.setText(mRecord.getString(field[0]));
            mInputs.add(input);
            fields.addView(row);
        }
        mMenuTwoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collect();
                store(true);
                notifyList(1);
                Toast.makeText(TendingFormActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collect();
                JSONArray rows = new JSONArray();
                rows.add(mRecord);
                String url = DefineDBTools.getUrl(TendingFormActivity.this, "host") + uploadPath();
                String token = getSharedPreferences("user_info", MODE_PRIVATE).getString("token", "");
                if (updateWork()) {
                    NetworkUtils.upDataWork(TendingFormActivity.this, rows, url, mHandler, token);
                } else {
                    NetworkUtils.upData(TendingFormActivity.this, rows, url, mHandler, token);
                }
            }
        });
    }

    private void collect() {
        String[][] fields = fields();
        for (int i = 0; i < fields.length; i++) {
            mRecord.put(fields[i][0], mInputs.get(i).getText().toString().trim());
        }
        if (mRecord.getString("id") == null) {
            mRecord.put("id", UUID.randomUUID().toString());
        }
        mRecord.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
    }

    /** Writes the record back into the store (keep = true) or removes it (keep = false). */
    private void store(boolean keep) {
        JSONArray records = new JSONArray();
        for (int i = 0; i < mRecords.size(); i++) {
            if (!mRecord.getString("id").equals(mRecords.getJSONObject(i).getString("id"))) {
                records.add(mRecords.get(i));
            }
        }
        if (keep) {
            records.add(mRecord);
        }
        mRecords = records;
        mStore.edit().putString(recordsKey(), records.toJSONString()).apply();
    }

    private void notifyList(int saveFile) {
        if (mId == null) {
            return;
        }
        Intent intent = new Intent(action());
        intent.putExtra("id", mId);
        intent.putExtra("position", mPosition);
        intent.putExtra("saveFile", saveFile);
        intent.putExtra("data", mRecord.toJSONString());
        sendBroadcast(intent);
    }

    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    store(false);
                    notifyList(0);
                    Toast.makeText(TendingFormActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case -1:
                    Toast.makeText(TendingFormActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
