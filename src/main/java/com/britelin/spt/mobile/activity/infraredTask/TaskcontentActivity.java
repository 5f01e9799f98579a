/*
 * Shows one task's details, parsed from the JSON string in the "json" extra, and lets the user
 * switch route-point recording for that task on or off in GPSService. From here the user can also
 * view the recorded trajectory, open the map at the task's coordinates and open a description or
 * recovery screen. The type field mirrors whether GPSService is recording this task, and each
 * toggle updates it together with the label colour, the button background and GPSService's id
 * list. Other screens reach this one through the static instance and MyHandler and post message
 * codes to it: 3 toggles recording, 200 stops recording and marks the task submitted, 2 opens the
 * description screen and -2 shows a toast.
 */
package com.britelin.spt.mobile.activity.infraredTask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.entity.InfraredTaskRouteTable;
import com.britelin.spt.mobile.fragment.InfraredTaskFragment;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.utils.ViewUtils;

import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;

import java.util.List;

public class TaskcontentActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout seebt,takebt,locationbt,enviromentbt;
	private TextView taskname,taskcontent,taskller,taskpublish,overtime,longitude,latitude,cameraid,enviroment_tv,takelocusbt_tv;
	private Button environment_bt,takelocusbt_btn;
	private Button location_bt;
	/**
	 * Recording state for this task: 1 means not recording (green, DelId), and 0 means recording
	 * (yellow, PutId).
	 */
	private int type=1;
	/**
	 * These default to "" so comparisons still work if parsing stops early. getString returns null
	 * for a missing key, and the .toString() calls then throw. For example, a missing "remark"
	 * leaves task_id as "".
	 */
	private String task_id = "",task_type = "",whetherEnd = "";
	private JSONObject mData;
	/**
	 * Set only by message 200. Once it is true, the description button shows a toast instead of
	 * opening a screen.
	 */
	private boolean isSave = false;

	@Override
	protected View getContentView() {
		return getLayoutInflater().inflate(R.layout.taskcontent_activity, null);
	}
	/**
	 * Static handle to the live screen. It is replaced by each new instance and cleared in
	 * onDestroy only when the screen is finishing.
	 */
	public static Activity instance = null;
	@Override
	protected void initFindView(Bundle savedInstanceState) {
		instance = this;
		seebt=(LinearLayout)findViewById(R.id.seelocusbt);
		seebt.setOnClickListener(this);
		takebt=(LinearLayout)findViewById(R.id.takelocusbt);
		takebt.setOnClickListener(this);
		locationbt=(LinearLayout)findViewById(R.id.locationbt);
		locationbt.setOnClickListener(this);
		enviromentbt=(LinearLayout)findViewById(R.id.environmentbt);
		enviromentbt.setOnClickListener(this);
		taskname=(TextView)findViewById(R.id.taskname);
		taskcontent=(TextView)findViewById(R.id.taskcontent);
		taskller=(TextView)findViewById(R.id.taskller);
		taskpublish=(TextView)findViewById(R.id.taskpublish);
		overtime=(TextView)findViewById(R.id.overtime);
		longitude=(TextView)findViewById(R.id.longitude);
		latitude=(TextView)findViewById(R.id.latitude);
		cameraid=(TextView)findViewById(R.id.cameraid);
		mTitleTV.setText("任务详情");
		mMenuTwoTV.setBackground(null);
		mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
		mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		mBgIV.setVisibility(View.GONE);
		environment_bt=(Button)findViewById(R.id.environment_bt);
		environment_bt.setOnClickListener(this);
		findViewById(R.id.location_bt).setOnClickListener(this);
		findViewById(R.id.seelocusbt_btn).setOnClickListener(this);
		takelocusbt_tv = (TextView) findViewById(R.id.takelocusbt_tv);
		enviroment_tv = (TextView) findViewById(R.id.enviroment_tv);
		takelocusbt_btn=(Button)findViewById(R.id.takelocusbt_btn);
		mData = JSON.parseObject(getIntent().getStringExtra("json"));
		try {
			taskname.setText(mData.getString("taskTitle").toString());
			taskcontent.setText(mData.getString("remark").toString());
			taskller.setText(mData.getString("userName").toString());
			taskpublish.setText(mData.getString("operater").toString());
			overtime.setText(mData.getString("requestesCompletionDate").toString());
			longitude.setText(mData.getString("lon"));
			latitude.setText(mData.getString("lat"));
			cameraid.setText(mData.getString("cameraCode"));
		task_id = mData.getString("id");
			task_type = mData.getString("type");
			whetherEnd = "" + mData.getString("whetherEnd");
		} catch (NullPointerException nullpointer) {
			nullpointer.printStackTrace();
		}


		/*檢查是否已存在此任务记录路线点的功能*/
		if (GPSService.TaskIdList.size() > 0) {
			boolean bp = true;
			for (int i = 0; i < GPSService.TaskIdList.size(); i++) {
				if (GPSService.TaskIdList.get(i).get("TaskId").equals(task_id)) {
					Toast.makeText(this, "当前任务记录路线点功能已开启", Toast.LENGTH_SHORT).show();
					type = 0;
					takelocusbt_tv.setTextColor(getResources().getColor(R.color.yellow_infrared));
					takelocusbt_btn.setBackground(getResources().getDrawable(R.drawable.yellowtrajectory));
					GPSService.PutId(task_id);
					bp = false;
				}
			}
			if ("0".equals(mData.getString("whetherEnd")) && bp) {
				dialog();
			}
		} else {
			if ("0".equals(mData.getString("whetherEnd"))) {
				dialog();
			}
		}
		// This is created after dialog() may already be showing. That works because the OK button
		// reads MyHandler only when it is clicked. The handler is created on the UI thread, so its
		// messages run there.
		MyHandler = new MyHandler();
		if ("1".equals(task_type)) {
			enviroment_tv.setText("回收描述");
			environment_bt.setBackground(getResources().getDrawable(R.drawable.greenrecovery));
		} else {
			enviroment_tv.setText("环境描述");
			// This only paints the green idle button when recording was not resumed above, so the
			// yellow state set in the loop is kept.
			if (type == 1) {
				takelocusbt_btn.setBackground(getResources().getDrawable(R.drawable.greentrajectory));
			}
		}
	}
	/**
	 * Static so other screens can post to this activity. Every new instance replaces it.
	 */
	public static Handler MyHandler;

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case -2:
					// The "" + concatenation shows a missing obj as the text "null" instead of
					// throwing.
					Toast.makeText(TaskcontentActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
					break;
				case 200:
					//记录开启时先关闭，并标记任务已提交
					if (type != 1) {
						Toast.makeText(TaskcontentActivity.this, "当前任务记录路线点功能已关闭", Toast.LENGTH_SHORT).show();
						type = 1;
						takelocusbt_tv.setTextColor(getResources().getColor(R.color.green_infrared));
						takelocusbt_btn.setBackground(getResources().getDrawable(R.drawable.greentrajectory));
						GPSService.DelId(task_id);
					}
					isSave = true;
					break;
				case 2:
					// msg.obj becomes the "data" extra. Any exception while building or starting
					// the intent is ignored.
					try {
						startActivity(new Intent(TaskcontentActivity.this, EnvironmentsActivity.class).putExtra("data", "" + msg.obj)
								.putExtra("cameraId", "" + mData.getString("cameraId"))
								.putExtra("whetherEnd", mData.getString("whetherEnd"))
						);
					} catch (Exception e) {}
					break;
				case 3:
					// Unlike the button, this toggle does not check whetherEnd, so the confirm
					// dialog and other senders can switch recording regardless of task state.
					if (type == 1) {
						Toast.makeText(TaskcontentActivity.this, "当前任务记录路线点功能已开启", Toast.LENGTH_SHORT).show();
						type = 0;
						takelocusbt_tv.setTextColor(getResources().getColor(R.color.yellow_infrared));
						takelocusbt_btn.setBackground(getResources().getDrawable(R.drawable.yellowtrajectory));
						GPSService.PutId(task_id);
					} else {
						Toast.makeText(TaskcontentActivity.this, "当前任务记录路线点功能已关闭", Toast.LENGTH_SHORT).show();
						type = 1;
						takelocusbt_tv.setTextColor(getResources().getColor(R.color.green_infrared));
						takelocusbt_btn.setBackground(getResources().getDrawable(R.drawable.greentrajectory));
						GPSService.DelId(task_id);
					}
					break;
			}
		}
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.seelocusbt:
			case R.id.seelocusbt_btn:
				try {
					//本地有轨迹记录则直接查看
					List<InfraredTaskRouteTable> queryP = DataSupport.where("task_id = ? ", task_id)
							.find(InfraredTaskRouteTable.class);
					// Local route rows open the trajectory view as type 1. With no rows, an open
					// task ("0") has nothing to show, and other tasks open as type 2.
					if (queryP.size() != 0) {
						Intent intent = new Intent(this, InfraredTaskTrajectoryActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("task_id", task_id);
						startActivity(intent);
					} else {
						if ("0".equals(mData.getString("whetherEnd"))) {
							Toast.makeText(this, "当前任务暂未记录轨迹路线", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(this, InfraredTaskTrajectoryActivity.class);
							intent.putExtra("type", 2);
							intent.putExtra("task_id", task_id);
							startActivity(intent);
						}
					}
				}catch (DataSupportException dataSupportException) {

				}
				break;
			case R.id.takelocusbt:
			case R.id.takelocusbt_btn:
				// The button only toggles recording when whetherEnd is "0" or "3". For any other
				// value, including null, it shows a toast and leaves the state unchanged.
				if ("0".equals(mData.getString("whetherEnd")) || "3".equals(mData.getString("whetherEnd"))) {
					if (type == 1) {
						Toast.makeText(this, "当前任务记录路线点功能已开启", Toast.LENGTH_SHORT).show();
						type = 0;
						takelocusbt_tv.setTextColor(getResources().getColor(R.color.yellow_infrared));
						takelocusbt_btn.setBackground(getResources().getDrawable(R.drawable.yellowtrajectory));
						GPSService.PutId(task_id);
					} else {
						Toast.makeText(this, "当前任务记录路线点功能已关闭", Toast.LENGTH_SHORT).show();
						type = 1;
						takelocusbt_tv.setTextColor(getResources().getColor(R.color.green_infrared));
						takelocusbt_btn.setBackground(getResources().getDrawable(R.drawable.greentrajectory));
						GPSService.DelId(task_id);
					}
					}else{
					Toast.makeText(this, "当前任务已完成", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.locationbt:
			case R.id.location_bt:
				// The coordinates are passed as the raw strings from the task JSON, and are null
				// if a key is missing.
				startActivity(new Intent(this, BDMapActivity.class).putExtra("lon", mData.getString("lon"))
						.putExtra("lat", mData.getString("lat")));
			break;
			case R.id.environmentbt:
			case R.id.environment_bt:
				//已提交过则提示,否则打开对应的描述页面
				if (isSave) {
					Toast.makeText(this, "任务已经提交过,无需在提交", Toast.LENGTH_SHORT).show();
				}else{
					// A task_type of "1" opens the recovery screen. The "" + concatenation turns
					// missing fields into the string "null", while "userName" uses .toString() and
					// throws if it is absent.
					if ("1".equals(task_type)) {
						startActivity(new Intent(this, RecoveryMainActivity.class)
								.putExtra("id", "" + mData.getString("cameraId")).putExtra("ok", "" + mData.getString("whetherEnd"))
								.putExtra("recyclelist", "" + mData.getString("recycleEn"))
								.putExtra("imgPath", "" + mData.getString("imgPath"))
								.putExtra("opinion", "" + mData.getString("opinion"))
								.putExtra("name", mData.getString("userName").toString())
						);
					} else {
						// A whetherEnd of "0" or "3" opens EnvironmentsActivity. Any other value
						// opens ClosedEnvironmentsActivity, which also receives the coordinates.
						if ("0".equals(mData.getString("whetherEnd")) || "3".equals(mData.getString("whetherEnd"))) {
							startActivity(new Intent(this, EnvironmentsActivity.class).putExtra("data", mData.getString("ecosystemList"))
									.putExtra("cameraId", "" + mData.getString("cameraId"))
									.putExtra("whetherEnd", mData.getString("whetherEnd"))
									.putExtra("opinion", "" + mData.getString("opinion"))
									.putExtra("imgPath", mData.getString("imgPath"))
							);
						} else {
							startActivity(new Intent(this, ClosedEnvironmentsActivity.class)
									.putExtra("data", mData.getString("ecosystemList"))
									.putExtra("cameraId", "" + mData.getString("cameraId"))
									.putExtra("whetherEnd", mData.getString("whetherEnd"))
									.putExtra("opinion", "" + mData.getString("opinion"))
									.putExtra("imgPath", mData.getString("imgPath"))
									.putExtra("lon", mData.getString("lon"))
									.putExtra("lat", mData.getString("lat"))
							);
						}
					}
				}
				break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only when the screen is left. A screen the system destroys under an open child
		// screen keeps them, so that child can still send 200; its recreation replaces them.
		if (instance == this && isFinishing()) {
			instance = null;
			MyHandler = null;
		}
		// The fragment is notified with 9527 on every destroy, including recreations where
		// isFinishing() is false.
		if (InfraredTaskFragment.mHandler != null) {
			InfraredTaskFragment.mHandler.sendEmptyMessage(9527);
		}
	}

	//提示框是否开起记录上传的路线点
	private void dialog() {
		View logOutView = getLayoutInflater().inflate(R.layout.alert_recordtrack,null);
		final Dialog logOutWindow = ViewUtils.getDialog(this, logOutView, false);
		// The transparent window background lets the inflated layout draw its own shape without
		// the default dialog frame.
		logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// 组件初始化
		TextView warringMessageTV = (TextView)logOutView.findViewById(R.id.tv_warring_message);
		TextView cancelTV = (TextView)logOutView.findViewById(R.id.tv_cancel);
		// The cancel button is made visible explicitly, and it only dismisses the dialog, leaving
		// recording off.
		cancelTV.setVisibility(View.VISIBLE);
		TextView okTV = (TextView)logOutView.findViewById(R.id.tv_ok);
		// 设置显示信息
		warringMessageTV.setText("是否开始任务记录轨迹?");
		// 取消、确定按钮设置事件
		cancelTV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				logOutWindow.dismiss();
			}
		});
		okTV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				logOutWindow.dismiss();
				// type is still 1 whenever this dialog is shown. Unless recording was toggled
				// while the dialog was open, message 3 therefore switches recording on through the
				// handler's toggle.
				MyHandler.sendEmptyMessage(3);
			}
		});
		logOutWindow.show();
	}
}
