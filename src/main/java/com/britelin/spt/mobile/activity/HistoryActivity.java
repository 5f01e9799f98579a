package com.britelin.spt.mobile.activity;

import android.os.Bundle;
import android.view.View;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.fragment.ShowHistoryFragment;

/**
 * Patrol event history as a screen of its own: it hosts ShowHistoryFragment, the event list of the
 * history tab (date range, refresh, detail and editing of rows).
 */
public class HistoryActivity extends BaseActivity {

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_history, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("巡护历史");
        mMenuTwoTV.setVisibility(View.GONE);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_history, new ShowHistoryFragment()).commit();
        }
    }
}
