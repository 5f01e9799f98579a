/*
 * Shows the newest plan for the signed-in user, read from the local database through
 * DispatchDBTools, in four text fields.
 */
package com.britelin.spt.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.db.DispatchDBTools;
import com.britelin.spt.mobile.utils.ExitApplication;

import java.util.Map;

public class SOSActivity extends Activity {

	private TextView startTimeTextView;
	private TextView endTimeTextView;
	private TextView roadTextView;
	private TextView describeTextView;
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivty(this);
		setContentView(R.layout.sos);
		//获取用户ID
		userId = getSharedPreferences("user_info", MODE_PRIVATE).getString("user_id", "");
		getIntent().getStringExtra("msg");
		startTimeTextView = (TextView)findViewById(R.id.startTimeTextView);
		endTimeTextView = (TextView)findViewById(R.id.endTimeTextView);
		roadTextView = (TextView)findViewById(R.id.roadTextView);
		describeTextView = (TextView)findViewById(R.id.describeTextView);
		
        showPlan();
	}

	private void showPlan(){
		Map map = DispatchDBTools.getNewPlan(getApplicationContext(), userId);
		// The fields are filled only when a plan exists; each of the four keys must then map to a
		// non-null value, because toString is called on it.
		if(!map.isEmpty()){
			startTimeTextView.setText(map.get("startDate").toString());
			endTimeTextView.setText(map.get("endDate").toString());
			roadTextView.setText(map.get("road").toString());
			describeTextView.setText(map.get("description").toString());
		}
	}
}
