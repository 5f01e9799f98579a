package com.britelin.spt.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.NetworkUtils;

/**
 * Base of the forms editing one record kept offline in SharedPreferences file &lt;user_id&gt; under recordsKey(), a JSON
 * array of records with an "id" (the store the batch lists show). Extras: "id" (an existing record; none = a new one)
 * and "position" (its row in the batch list). "保存" stores the record; R.id.btn_upload posts it to uploadPath() and
 * drops it from the store. Both tell the batch list through the broadcast action() with id, position, saveFile
 * (1 = changed, with "data"; 0 = removed).
 */
public abstract class OfflineRecordActivity extends BaseActivity {

    /** SharedPreferences key of the record list. */
    protected abstract String recordsKey();

    /** Broadcast action the batch list listens for. */
    protected abstract String action();

    /** Server path the record is posted to. */
    protected abstract String uploadPath();

    /** Copies the form into mRecord; false (after telling the user) when it cannot be saved yet. */
    protected abstract boolean collect();

    /** workTask records go one by one through upDataWork; the others through upData. */
    protected boolean updateWork() {
        return false;
    }

    /** Runs once the server took the record (reply = msg.obj of the upload); returns the toast shown. */
    protected String uploaded(Object reply) {
        return "上传成功";
    }

    protected SharedPreferences mStore;
    protected JSONObject mRecord;
    protected String mId;
    protected int mPosition;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String text = uploaded(msg.obj);
                store(false);
                notifyList(0);
                Toast.makeText(OfflineRecordActivity.this, text, Toast.LENGTH_SHORT).show();
                finish();
            } else if (msg.what == -1) {
                Toast.makeText(OfflineRecordActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /** Reads the extras and returns the stored record named by "id" (null when there is none). */
    protected JSONObject storedRecord() {
        mId = getIntent().getStringExtra("id");
        mPosition = getIntent().getIntExtra("position", 0);
        mStore = getSharedPreferences(getSharedPreferences("user_info", MODE_PRIVATE).getString("user_id", ""), MODE_PRIVATE);
        for (Object o : JSON.parseArray(mStore.getString(recordsKey(), "[]"))) {
            if (mId != null && mId.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Wires "保存" (the title bar's second menu) and R.id.btn_upload. */
    protected void bindSaveAndUpload() {
        mMenuTwoTV.setText("保存");
        mMenuTwoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collect()) {
                    store(true);
                    notifyList(1);
                    Toast.makeText(OfflineRecordActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collect()) {
                    JSONArray rows = new JSONArray();
                    rows.add(mRecord);
                    String url = DefineDBTools.getUrl(OfflineRecordActivity.this, "host") + uploadPath();
                    String token = getSharedPreferences("user_info", MODE_PRIVATE).getString("token", "");
                    if (updateWork()) {
                        NetworkUtils.upDataWork(OfflineRecordActivity.this, rows, url, mHandler, token);
                    } else {
                        NetworkUtils.upData(OfflineRecordActivity.this, rows, url, mHandler, token);
                    }
                }
            }
        });
    }

    /** Writes the record back into the store (keep = true) or removes it (keep = false). */
    private void store(boolean keep) {
        JSONArray records = new JSONArray();
        for (Object o : JSON.parseArray(mStore.getString(recordsKey(), "[]"))) {
            if (!mRecord.getString("id").equals(((JSONObject) o).getString("id"))) {
                records.add(o);
            }
        }
        if (keep) {
            records.add(mRecord);
        }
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
}
