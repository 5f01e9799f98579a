/*
 * Shows one patrol event taken from the "json" extra. If the extra is missing or parses to null,
 * mData becomes an empty object. show() reads mData into the text fields, a horizontal picture
 * strip, a file list and an approval-step list, and it runs again whenever a pushed update matches
 * this event. mHandler is public and static: initFindView sets it, and onDestroy clears it, so
 * other code can post messages to the open screen. mFiles is shared by show() and the handler, so
 * a file index in a what-3 message refers to the array from the latest show().
 */
package com.britelin.spt.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.EventDetailAdapter;
import com.britelin.spt.mobile.adapter.EventDetailListAdapter;
import com.britelin.spt.mobile.adapter.ImageAdapter;
import com.britelin.spt.mobile.base.BaseActivity;

/**
 * Read-only detail of one patrol event (extra "json", a row of the event history): type, time, reporter,
 * state, description, pictures, attached files ("files": [{filename, fileUrl}]) and the approval steps
 * ("approveMsg"). mHandler takes what 3 (obj = row index of a file, as text: open it) and what 15
 * (obj = pushed event JSON: refresh when it is this event).
 */
public class EventDetailActivity extends BaseActivity {

    public static Handler mHandler;
    /**
     * Never null after initFindView; pushed updates are merged into it, so it holds the latest
     * values of this event.
     */
    private JSONObject mData;
    /**
     * Replaced on every show(); starts empty, so the field is never null.
     */
    private JSONArray mFiles = new JSONArray();

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_event_detail, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("事件详情");
        mMenuTwoTV.setVisibility(View.GONE);
        mData = JSON.parseObject(getIntent().getStringExtra("json"));
        // With an empty object every getString below returns null, and show() prints "无" for each
        // text field.
        if (mData == null) {
            mData = new JSONObject();
        }
        // The static field points at the newest instance, so if two detail screens are open, only
        // the latest one receives messages.
        mHandler = new MyHandler();
        show();
    }

    private void show() {
        setText(R.id.tv_event_type, mData.getString("eventType"));
        setText(R.id.tv_event_time, mData.getString("eventDate"));
        setText(R.id.tv_event_user, mData.getString("userName"));
        setText(R.id.tv_event_des, mData.getString("eventDes"));
        setText(R.id.tv_event_result, mData.getString("result"));
        String status = mData.getString("approvalStatus");
        // "100" gives 完结, "0" gives 待处理, and any other value, including a missing one, gives 进行中.
        setText(R.id.tv_event_state, "100".equals(status) ? "完结" : "0".equals(status) ? "待处理" : "进行中");

        final JSONArray pics = parseArray(mData.getString("eventPics"));
        // An empty or unparsable picture list hides the title; the RecyclerView then just has no
        // items.
        findViewById(R.id.tv_event_pic_title).setVisibility(pics.isEmpty() ? View.GONE : View.VISIBLE);
        RecyclerView picRV = (RecyclerView) findViewById(R.id.rv_event_pic);
        LinearLayoutManager picManager = new LinearLayoutManager(this);
        picManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        picRV.setLayoutManager(picManager);
        ImageAdapter imageAdapter = new ImageAdapter(this, pics);
        imageAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                String url = pics.getString(position);
                // Any URL containing ".mp4" anywhere opens the video preview; every other URL
                // opens the image viewer.
                Intent intent = new Intent(EventDetailActivity.this, url.contains(".mp4") ? PreviewActivity.class : ImageDetailActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("isDelete", 0);
                startActivity(intent);
            }
        });
        picRV.setAdapter(imageAdapter);

        // The list adapter and what-3 messages both index into this array, so a row position is
        // also the index used to open the file.
        mFiles = parseArray(mData.getString("files"));
        findViewById(R.id.ll_event_files).setVisibility(mFiles.isEmpty() ? View.GONE : View.VISIBLE);
        ((ListView) findViewById(R.id.lv_event_files)).setAdapter(new EventDetailListAdapter(this, mFiles, null));

        JSONArray steps = parseArray(mData.getString("approveMsg"));
        findViewById(R.id.tv_process_title).setVisibility(steps.isEmpty() ? View.GONE : View.VISIBLE);
        RecyclerView processRV = (RecyclerView) findViewById(R.id.rv_event_process);
        processRV.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets 1 only when the event is finished (status "100"), otherwise 0.
        processRV.setAdapter(new EventDetailAdapter(this, steps, "100".equals(status) ? 1 : 0));
    }

    /**
     * Both null and "" show "无", so missing JSON keys never leave a field blank.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(TextUtils.isEmpty(text) ? "无" : text);
    }

    /**
     * Null, unparsable or null-parsing text all yield a new empty array, so callers can test
     * isEmpty() without checking for null.
     */
    private static JSONArray parseArray(String text) {
        try {
            JSONArray array = JSON.parseArray(text);
            return array == null ? new JSONArray() : array;
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static field stops holding this finished screen's handler, so senders must check for
        // null before posting.
        mHandler = null;
    }

    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // obj is turned into text and then an int; for example, obj "2" opens the
                    // third entry of mFiles.
                    JSONObject file = mFiles.getJSONObject(Integer.parseInt(String.valueOf(msg.obj)));
                    Intent intent = new Intent(EventDetailActivity.this, CheckFlieActivity.class);
                    intent.putExtra("filename", file.getString("filename"));
                    intent.putExtra("filePath", file.getString("fileUrl"));
                    startActivity(intent);
                    break;
                case 15:
                    JSONObject pushed;
                    try {
                        pushed = JSON.parseObject(String.valueOf(msg.obj));
                    } catch (Exception e) {
                        // Text that is not valid JSON is ignored and the screen stays as it is.
                        break;
                    }
                    // Both ids are compared as text, so a numeric 12 in one object matches a
                    // string "12" in the other.
                    if (pushed != null && String.valueOf(pushed.get("eventId")).equals(String.valueOf(mData.get("eventId")))) {
                        // Pushed keys overwrite existing ones, and keys missing from the push keep
                        // their old values; show() then redraws every section, including the file
                        // list.
                        mData.putAll(pushed);
                        show();
                    }
                    break;
            }
        }
    }
}
