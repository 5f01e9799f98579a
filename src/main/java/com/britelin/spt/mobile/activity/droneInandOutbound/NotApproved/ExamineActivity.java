/*
 * Shows one flight request, passed in through the intent as a JSON string, and lets the user
 * approve or reject it with a written opinion. initview reads the record into the basic-info
 * fields and the drone list, then asks the server for the record's approval history. doit wires
 * the expand and collapse toggles and the drone list. Both the history request and the approve or
 * reject call go through NetworkUtils, and each reply comes back to MyHandler on the main thread.
 * MyHandler fills the history list, hides the action controls when told to, and closes the screen
 * once a decision is accepted.
 */
package com.britelin.spt.mobile.activity.droneInandOutbound.NotApproved;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.droneInandOutbound.ApprovalProcess.ApprovaproccessAdapter;
import com.britelin.spt.mobile.activity.droneInandOutbound.DroneInandOutListFragment;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.NetworkUtils;

public class ExamineActivity extends BaseActivity implements View.OnClickListener {
	private RecyclerView rejectionry;//项目
	private CheckBox examinejichuxinxicb;
	private LinearLayout examinejichuxinxill,sh_layout,inspectquestionll;
	/**
	 * Parsed from the "data" extra in initview; every read of it there sits inside the null check.
	 */
	private JSONObject Data;//携带的值
	private TextView examinetasktypetv,examinetimetv,examineroutetv,examineflyertv;
	private String user_id,url,mToken;
	public Handler mHandler;
	private ProgressDialog mDialog;
	private JSONArray mEventDetailData = new JSONArray();
	private JSONObject uavJson = new JSONObject();
	/**
	 * Stays an empty array unless the record has a non-empty uavIds list. doit hands it to
	 * RejectionAdapter together with uavJson.
	 */
	private String[] uavJsonId = new String[0];   //其中的无人机
	private String[] uavTypes = new String[0];   //无人机的类型
	private EditText advice;//审核意见
	private RecyclerView rv_event_process;
	private ApprovaproccessAdapter mAdapter;
	private LinearLayoutManager linearLayoutManager1,linearLayoutManager;
	private String menu = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected View getContentView() {
		return getLayoutInflater().inflate(R.layout.activity_examine, null);
	}
	@Override
	protected void initFindView(Bundle savedInstanceState) {
		// Used both as the title and, in initview, to pick the read-only rejected layout, so the
		// caller must supply it.
		menu = getIntent().getStringExtra("menu");
		mTitleTV.setText(menu);
		mMenuTwoTV.setVisibility(View.GONE);
		initview();
		// initview must run first, because doit uses the views and the uavJsonId, uavJson and
		// uavTypes values that initview sets.
		doit();
	}
	private void initview() {
		url = DefineDBTools.getUrl(this, "host");
		SharedPreferences mSharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
		user_id = mSharedPreferences.getString("user_id", "");//用户id
		mToken = mSharedPreferences.getString("token", "");//用户token
		// Created before the history request below so the reply has a handler to reach; the dialog
		// is also shared with MyHandler, which dismisses it.
		mHandler = new MyHandler();
		mDialog = new ProgressDialog(this);
		mDialog.setCanceledOnTouchOutside(false);//不包括外面
		String data = getIntent().getStringExtra("data");
		Data = JSON.parseObject(data);
		rejectionry = (RecyclerView)findViewById(R.id.rejectionry);
		examinejichuxinxicb = (CheckBox)findViewById(R.id.examinejichuxinxicb);
		findViewById(R.id.linearlayout).setOnClickListener(this);
		examinejichuxinxill = (LinearLayout)findViewById(R.id.examinejichuxinxill);
		sh_layout = (LinearLayout)findViewById(R.id.sh_layout);
		examinetasktypetv = (TextView)findViewById(R.id.examinetasktypetv);//飞行类型
		examinetimetv = (TextView)findViewById(R.id.examinetimetv);//飞行时间
		examineroutetv = (TextView)findViewById(R.id.examineroutetv);//航线
		examineflyertv = (TextView)findViewById(R.id.examineflyertv);//飞手
		inspectquestionll = (LinearLayout)findViewById(R.id.inspectquestionll);//关联问题
		findViewById(R.id.advice_layout_click).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (inspectquestionll.isShown()){
					inspectquestionll.setVisibility(View.GONE);
					findViewById(R.id.advice_image_check).setBackground(getResources().getDrawable(R.drawable.ic_closejt));
				}else{
					inspectquestionll.setVisibility(View.VISIBLE);
					findViewById(R.id.advice_image_check).setBackground(getResources().getDrawable(R.drawable.ic_openjt));
				}
			}
		});
		if(Data != null){
			// Concatenating with "" turns a missing key into the text "null". That is why both ""
			// and "null" are checked: an absent config gives "null" and is skipped.
			String config = ""+Data.get("config");
			if (!config.equals("") && !config.equals("null")){
				JSONObject object = JSON.parseObject(config);
				examinetasktypetv.setText(object.getString("val"));
			}
			examinetimetv.setText(""+Data.get("flyDate"));
			String user = ""+Data.get("user");
			if (!user.equals("") && !user.equals("null")){
				JSONObject object = JSON.parseObject(user);
				examineflyertv.setText(object.getString("name"));
			}
			String cruiseLine = ""+Data.get("cruiseLine");
			if (!cruiseLine.equals("") && !cruiseLine.equals("null")){
				JSONObject object = JSON.parseObject(cruiseLine);
				examineroutetv.setText(object.getString("name"));
			}
			String uavIds = ""+Data.get("uavIds");
			if (!uavIds.equals("") && !uavIds.equals("null")){
				// For example, "a,b" splits into ["a","b"]. uavJson is only parsed when there is
				// at least one id, so the adapter never gets ids without their map.
				String[] split = uavIds.split(",");
				if (split.length > 0){
					String datas = Data.getString("uavJson");
					uavJson = JSON.parseObject(datas);
					uavJsonId = split;
					}
			}
			//无人机的类型
			uavTypes = Data.get("uavTypes").toString().split(",");
			// The reply arrives in MyHandler as message 1 and fills mEventDetailData.
			NetworkUtils.getRecordByflightId(user_id,""+Data.get("lastFlowId"),getResources().getString(R.string.control_pictures),Data.getString("id"),url,mHandler,mToken);
		}
		rv_event_process = (RecyclerView) findViewById(R.id.rv_recyclerview);//审核记录
		linearLayoutManager1 = new LinearLayoutManager(ExamineActivity.this);
		rv_event_process.setLayoutManager(linearLayoutManager1);
		// The adapter is built on the same array that MyHandler later appends to before calling
		// setData.
		mAdapter = new ApprovaproccessAdapter(ExamineActivity.this, mEventDetailData, 1);
		rv_event_process.setNestedScrollingEnabled(false);
		rv_event_process.setAdapter(mAdapter);
		// In the rejected view the save and opinion layouts are hidden and advice is never looked
		// up. The approve and reject listeners are only set in the other branch.
		if (menu.equals("审核拒绝")){ //如果是审核拒绝了
			findViewById(R.id.save_layout).setVisibility(View.GONE);
			findViewById(R.id.advice_layout).setVisibility(View.GONE);
		}else{
			advice = (EditText)findViewById(R.id.advice);//审核意见
			findViewById(R.id.save_noagree).setOnClickListener(this);//拒绝
			findViewById(R.id.save_agree).setOnClickListener(this);//通过
		}
	}

	//业务处理
	private void doit() {
		// Checked hides the basic info and unchecked shows it. The linearlayout click in onClick
		// toggles the same layout by its current visibility.
		examinejichuxinxicb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b){
					examinejichuxinxill.setVisibility(View.GONE);
				}else{
					examinejichuxinxill.setVisibility(View.VISIBLE);
				}
			}
		});
		//展开/收起审核记录
		sh_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (rv_event_process.isShown()){
					rv_event_process.setVisibility(View.GONE);
					findViewById(R.id.image_check).setBackground(getResources().getDrawable(R.drawable.ic_closejt));
				}else{
					rv_event_process.setVisibility(View.VISIBLE);
					findViewById(R.id.image_check).setBackground(getResources().getDrawable(R.drawable.ic_openjt));
				}
			}
		});
		linearLayoutManager = new LinearLayoutManager(this);
		rejectionry.setLayoutManager(linearLayoutManager);
		// The adapter gets the drone ids, their JSON map and the type list, with both integer
		// arguments set to 0.
		RejectionAdapter organizationAdapter = new RejectionAdapter(uavJsonId,uavJson,ExamineActivity.this,getWindowManager(),0,0,uavTypes);
		rejectionry.setNestedScrollingEnabled(false);
		rejectionry.setAdapter(organizationAdapter);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.linearlayout:
				if (examinejichuxinxill.isShown()){
					examinejichuxinxill.setVisibility(View.GONE);
					findViewById(R.id.image).setBackground(getResources().getDrawable(R.drawable.ic_closejt));
				}else{
					examinejichuxinxill.setVisibility(View.VISIBLE);
					findViewById(R.id.image).setBackground(getResources().getDrawable(R.drawable.ic_openjt));
				}
				break;
			case R.id.save_noagree:   //拒绝了
				String advices = advice.getText().toString();
				// A reject needs a reason, so an empty opinion stops here with a toast and no
				// request. An approve below accepts an empty opinion.
				if (advices != null && advices.equals("")){
					Toast.makeText(this,"请输入拒绝的原因",Toast.LENGTH_SHORT).show();
					break;
				}
				mDialog.setMessage("正在获取审核流程...");
				mDialog.show();
				// Sends the record id with "no". The dialog opened above is closed by MyHandler
				// when any reply arrives.
				NetworkUtils.newFlightHandle(Data.getString("id"),"no",user_id,advices,url,mHandler,mToken);
				break;
			case R.id.save_agree:   //同意了
				String agreeAdvice = advice.getText().toString();
				mDialog.setMessage("正在获取审核流程...");
				mDialog.show();
				NetworkUtils.newFlightHandle(Data.getString("id"),"yes",user_id,agreeAdvice,url,mHandler,mToken);
				break;
			default:break;
		}
	}
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes the progress dialog first, whatever its type.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			switch (msg.what){
				case 1:
					try {
						JSONObject jsonObject = (JSONObject) msg.obj;
						// The history comes as a "data" array. A false flag means the user cannot
						// act, so the save and opinion layouts are hidden.
						JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
						boolean flag = jsonObject.getBoolean("flag");
						if (!flag){
							findViewById(R.id.save_layout).setVisibility(View.GONE);
							findViewById(R.id.advice_layout).setVisibility(View.GONE);
						}
						for (int i=0;i<jsonArray.size();i++){
							JSONObject object = jsonArray.getJSONObject(i);
							object.put("userName",object.getJSONObject("user").getString("name"));
							// These are defaults: the first entry is labelled initiator and later
							// ones agreed. A non-empty operateType then overrides them, where 0 is
							// initiator, 1 rejected, 2 agreed and 3 ended. For example, an entry
							// with operateType "1" ends up labelled rejected.
							if (i == 0){
								object.put("depName","(发起人)");
							}else{
								object.put("depName","(同意)");
							}
							String type = object.getString("operateType");
							if (type != null && !type.equals("null") && !type.equals("")){
								if (type.equals("0")){
									object.put("depName","(发起人)");
								}
								if (type.equals("1")){
									object.put("depName","(拒绝)");
								}
								if (type.equals("2")){
									object.put("depName","(同意)");
								}
								if (type.equals("3")){
									object.put("depName","(结束)");
								}
								object.put("operateDate",object.getString("operateDate"));
								object.put("handleOpinions",object.getString("handleOpinions"));
							}else{
								// An entry without operateType is shown as pending, with a blank
								// date and a blank opinion.
								object.put("depName","(审核中)");
								object.put("operateDate","");
								object.put("handleOpinions","");
							}
							// Entries are appended to the shared array the adapter was built on,
							// then the adapter is refreshed once after the loop.
							mEventDetailData.add(object);
						}
						mAdapter.setData(mEventDetailData,1);
						mAdapter.notifyDataSetChanged();
					}catch (Exception e){
						// Any parse or cast failure in this branch only shows a failure toast.
						Toast.makeText(ExamineActivity.this,"获取审核流程失败",Toast.LENGTH_SHORT).show();
					}
					break;
				// A decision was accepted: the toast shows the server text, the list fragment is
				// sent message 41 through its static handler, and the screen closes.
				case 3:
					Toast.makeText(ExamineActivity.this,msg.obj+"",Toast.LENGTH_SHORT).show();
					DroneInandOutListFragment.mHandler.sendEmptyMessage(41);
					finish();
					break;

				// Other failures show the server text and keep the screen open, so the user can
				// try again.
				case -1:
					Toast.makeText(ExamineActivity.this,msg.obj+"",Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}
}
