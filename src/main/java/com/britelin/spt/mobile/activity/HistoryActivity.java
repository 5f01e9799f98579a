package com.britelin.spt.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.fragment.ShowHistoryFragment;

/**
 * Patrol event history as a screen of its own: it hosts ShowHistoryFragment, the event list of the
 * history tab (date range, refresh, detail and editing of rows). Its menu opens the records kept
 * outside a patrol (population surveys and tending records with their histories and batch uploads) and
 * the older event list, where an event sent down to the user gets its result.
 */
public class HistoryActivity extends BaseActivity {

    private static final String[] RECORDS = {"种群调查", "种群调查历史", "种群批量上传", "种子采集", "抚育作业", "小班调查", "抚育批量上传", "历史事件"};
    private static final Class<?>[] SCREENS = {PopulationSurveyActivity.class, PopulationShowHistoryActivity.class,
            PopulationBatchUploadActivity.class, SeedCollectionActivity.class, NurtureWorkActivity.class,
            SmallCassSurveyActivity.class, BatchUploadActivity.class, ShowHistoryActivity.class};

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_history, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("巡护历史");
        mMenuTwoTV.setText("调查记录");
        mMenuTwoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(HistoryActivity.this).setItems(RECORDS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(HistoryActivity.this, SCREENS[which]).putExtra("isWrite", 1));
                    }
                }).show();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_history, new ShowHistoryFragment()).commit();
        }
    }
}
