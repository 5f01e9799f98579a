/*
 * mRecorder is non-null only while a recording runs, and that state alone decides whether the
 * record button starts or stops. Files are named by timestamp, so reverse string order lists the
 * newest first. refresh reloads every name in mDir at start and after each stop. play replaces any
 * current MediaPlayer. onDestroy stops a recording that is still running and releases the player.
 */
package com.britelin.spt.mobile.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Voice notes ("录音": the map's btn_luy and the patrol menu open it without extras). Records from the
 * microphone into the app's Music folder, lists the recordings newest first and plays one on tap.
 */
public class sssActivity extends BaseActivity {

    /**
     * Set just before starting and cleared after a failed start or after stop.
     */
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private File mDir;
    /**
     * The file of the latest attempt; stopRecording deletes it when the clip was too short.
     */
    private File mFile;
    private final List<String> mNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mStateTV, mRecordTV;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_sss, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("录音");
        mMenuTwoTV.setVisibility(View.GONE);
        // Null when external storage is unavailable; internal app storage is used instead.
        mDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (mDir == null) {
            mDir = getFilesDir();
        }
        mStateTV = (TextView) findViewById(R.id.tv_record_state);
        mRecordTV = (TextView) findViewById(R.id.tv_record);
        mRecordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        ListView list = (ListView) findViewById(R.id.lv_records);
        list.setEmptyView(findViewById(R.id.tv_no_record));
        mAdapter = new ArrayAdapter<>(this, R.layout.text_item, R.id.itemTextView, mNames);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(new File(mDir, mNames.get(position)));
            }
        });
        refresh();
    }

    private void startRecording() {
        // Only checks the permission; it never requests it.
        if (checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "请打开录音权限", Toast.LENGTH_SHORT).show();
            return;
        }
        // The fixed-width year-to-second pattern makes names sort in time order, which refresh
        // relies on.
        File file = new File(mDir, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".m4a");
        mRecorder = new MediaRecorder();
        // Source, format, encoder and output file are set in the order MediaRecorder requires
        // before prepare.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setOutputFile(file.getAbsolutePath());
        mFile = file;
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(this, "无法开始录音", Toast.LENGTH_SHORT).show();
            return;
        }
        mStateTV.setText("正在录音：" + file.getName());
        mRecordTV.setText("停止录音");
    }

    private void stopRecording() {
        boolean saved = true;
        try {
            // stop throws a RuntimeException when no valid audio was captured, for example when
            // stop is tapped right after start. The file is then deleted below.
            mRecorder.stop();
        } catch (RuntimeException e) {
            saved = false;
            Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
        }
        // The recorder is released on both paths. Clearing the field returns the button to start
        // mode.
        mRecorder.release();
        mRecorder = null;
        if (!saved && mFile != null) {
            mFile.delete();
        }
        mStateTV.setText(saved ? "录音已保存" : "录音时间太短");
        mRecordTV.setText("开始录音");
        refresh();
    }

    /**
     * Any earlier player is released first, so only one plays at a time. prepare runs
     * synchronously.
     */
    private void play(File file) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(file.getAbsolutePath());
            mPlayer.prepare();
            mPlayer.start();
            mStateTV.setText("正在播放：" + file.getName());
        } catch (IOException | RuntimeException e) {
            // A failed player stays in mPlayer until the next play or onDestroy releases it.
            Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void refresh() {
        mNames.clear();
        // Every name in the folder is listed; null (an unreadable folder) leaves the list empty.
        String[] names = mDir.list();
        if (names != null) {
            mNames.addAll(Arrays.asList(names));
            // Reverse order of the timestamp names puts the newest recording first.
            Collections.sort(mNames, Collections.<String>reverseOrder());
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still running is stopped and saved.
        if (mRecorder != null) {
            stopRecording();
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
    }
}
