/*
 * Shows the signed-in user's profile, read from the "user_info" preferences, and offers four
 * dialogs: changing the password, choosing the coordinate system, choosing the location source,
 * and switching between offline and online. The three location dialogs edit one shared JSON object
 * loaded from the "location" preferences, and they write the whole object back under
 * "locationJSON" after every choice. The coordinate dialog also converts the stored x and y and
 * broadcasts LOCATION_CHANGED. The password dialog checks its input locally, then calls
 * NetworkUtils.updatePsw with mHandler. On what 1 the handler shows a success dialog, then closes
 * the screen after three seconds and notifies the main patrol screen.
 */
package com.britelin.spt.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.PatrolService;
import com.britelin.spt.mobile.utils.ExitApplication;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.ViewUtils;
import com.britelin.spt.mobile.utils.trans.TransPoint;
import com.britelin.spt.mobile.utils.trans.TransUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MyActivity extends BaseActivity {

    /**
     * Holds whichever dialog was created last. Every dialog here reassigns it, including the
     * success dialog, so each dismiss call acts on the most recent one.
     */
    private Dialog mDlialog;
    private String name,organization,phone,addr;
    private TextView nameTextView,organizationTextView,phoneTextView,addrTextView;
    /**
     * Action of the broadcast sent after the coordinate system choice is saved.
     */
    public static final String LOCATION_CHANGED = "LOCATION_CHANGED";
    private SharedPreferences prefercences,locationPreferences;
    private SharedPreferences.Editor locationEditor;
    private String mToken;
    private String url;
    private String user_id;
    private RelativeLayout mGoUpdatePasswrodRL,rl_go_set_location,rl_go_set_location_type,rl_go_offline_or_online;
    /**
     * In-memory copy of the stored location settings, using the keys location, locationType,
     * offlineOrOnline, x and y. Each dialog changes this object and saves it whole.
     */
    private JSONObject locationObject;
    private TextView versionTextView;
    private Dialog locationDialog;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registers this activity with the ExitApplication singleton before the base class runs
        // its own onCreate.
        ExitApplication.getInstance().addActivty(this);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.my,null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mMenuTwoTV.setVisibility(View.GONE);
        //获取SharedPreferences对象
        locationPreferences = getSharedPreferences("location", MODE_PRIVATE);
        String locationJSON = locationPreferences.getString("locationJSON", "");
        // Parsed once here. The later dialogs read and change this object rather than reading the
        // preferences again.
        locationObject = JSON.parseObject(locationJSON);
        prefercences = getSharedPreferences("user_info", MODE_PRIVATE);
        name = prefercences.getString("user_name",null);
        organization = prefercences.getString("organization",null);
        phone = prefercences.getString("phoneNum",null);
        addr = prefercences.getString("address",null);
        mToken = prefercences.getString("token",null);
        url = DefineDBTools.getUrl(this,"host");
        user_id = getSharedPreferences("user_info", MODE_PRIVATE).getString("user_id",null);
        // finish() only marks the activity to close, so the setup below still runs for this pass.
        if(TextUtils.isEmpty(user_id)){
            Toast.makeText(this, "账户信息有误，请重新登陆", Toast.LENGTH_SHORT).show();
            finish();
        }

        mTitleTV.setText("我的信息");
        mParentRL.setBackground(getResources().getDrawable(R.color.whitesmoke));
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        organizationTextView = (TextView) findViewById(R.id.organizationTextView);
        phoneTextView = (TextView) findViewById(R.id.phoneTextView);
        addrTextView = (TextView) findViewById(R.id.addrTextView);
		versionTextView = (TextView) findViewById(R.id.versionTextView);
		mGoUpdatePasswrodRL = (RelativeLayout) findViewById(R.id.rl_go_update_passwrod);
        rl_go_set_location = (RelativeLayout) findViewById(R.id.rl_go_set_location);
        rl_go_set_location_type = (RelativeLayout) findViewById(R.id.rl_go_set_location_type);
        rl_go_offline_or_online = (RelativeLayout) findViewById(R.id.rl_go_offline_or_online);
		nameTextView.setText(this.name);
		
		// Missing profile fields show a gray placeholder text instead of the stored value.
		if(TextUtils.isEmpty(this.organization)){
			organizationTextView.setText("暂无组织站信息");
			organizationTextView.setTextColor(ContextCompat.getColor(this, R.color.gray));
		}else{
			organizationTextView.setText(this.organization);
		}
		if(TextUtils.isEmpty(this.phone)){
			phoneTextView.setTextColor(ContextCompat.getColor(this, R.color.gray));
			phoneTextView.setText("暂无手机号码");
		}else{
			phoneTextView.setText(this.phone);
		}
		if(TextUtils.isEmpty(this.addr)){
			addrTextView.setTextColor(ContextCompat.getColor(this, R.color.gray));
			addrTextView.setText("暂无地址");
		}else{
			addrTextView.setText(this.addr);
		}
        versionTextView.setText("V"+ FileUtils.getVersionName(getApplicationContext()));
		mGoUpdatePasswrodRL.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v){
				View updatePswvView = getLayoutInflater().inflate(R.layout.update_psw,null);
						mDlialog = ViewUtils.getDialog(MyActivity.this,updatePswvView);
						mDlialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						final EditText pswEditText = (EditText) updatePswvView.findViewById(R.id.pswEditText);
						final EditText newPswEditText =(EditText) updatePswvView.findViewById(R.id.newPswEditText);
						final EditText confirmEditText = (EditText) updatePswvView.findViewById(R.id.confirmEditText);
						TextView okTextView = (TextView) updatePswvView.findViewById(R.id.okTextView);
                        TextView closeTv = (TextView) updatePswvView.findViewById(R.id.tv_close);

                        closeTv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mDlialog.dismiss();
                            }
                        });
						okTextView.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v){
						final String psw = pswEditText.getText().toString();
						final String newPsw = newPswEditText.getText().toString();
						final String confirm = confirmEditText.getText().toString();
						// The checks run in order: the new password must not be empty, must equal
						// the confirmation, and must be exactly 8 characters long; only then is
						// the request sent. For example, "abcd1234" typed twice passes, while
						// "abc" typed twice gets the 8-character toast. The current password is
						// sent as typed, without a local check.
						if(newPsw.equals("")){
							Toast.makeText(MyActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();

						}else{
							if(newPsw.equals(confirm)){
								if(newPswEditText.getText().length()==8){
									// mHandler handles the replies: what 0 shows msg.obj as text,
									// 1 shows the success dialog, and 4 shows a request-failure
									// toast.
									NetworkUtils.updatePsw(user_id,psw,newPsw,url,mHandler,mToken);
								}else{
									Toast.makeText(MyActivity.this, "请输入8位数的密码，请重试", Toast.LENGTH_SHORT).show();
								}
							}else{
								System.out.println("密码不符");
								Toast.makeText(MyActivity.this, "两次密码不相符", Toast.LENGTH_LONG).show();
							}
						}
					}
				});
				pswEditText.addTextChangedListener(new TextWatcher(){
					@Override
					public void beforeTextChanged(CharSequence s,int start,int count,int after){
						
					}

					@Override
					public void onTextChanged(CharSequence s,int start,int before,int count){
						
					}

					@Override
					public void afterTextChanged(Editable s){
						// This watcher only warns. The text is left as typed, and the exact-length
						// check at submit time still applies.
						if (pswEditText.getText().length() > 8) {
							Toast.makeText(MyActivity.this, "最多输入8位的密码，请您检查好您的密码", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

				newPswEditText.addTextChangedListener(new TextWatcher(){

					@Override
					public void beforeTextChanged(CharSequence s,int start,int count,int after){
						
					}

					@Override
					public void onTextChanged(CharSequence s,int start,int before,int count){
						
					}

					@Override
					public void afterTextChanged(Editable s){
						// New password warns once its length passes 8.
						if (newPswEditText.getText().length() > 8) {
							Toast.makeText(MyActivity.this, "最多输入8位的密码，请您检查好您的密码", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

				confirmEditText.addTextChangedListener(new TextWatcher(){

					@Override
					public void beforeTextChanged(CharSequence s,int start,int count,int after){
						
					}

					@Override
					public void onTextChanged(CharSequence s,int start,int before,int count){
						
					}

					@Override
					public void afterTextChanged(Editable s){
						// The confirmation field warns only past 19 characters. The submit check
						// still requires it to equal the new password, which must be 8 characters.
						if (confirmEditText.getText().length() > 19) {
							Toast.makeText(MyActivity.this, "最多输入20位的密码，请您检查好您的密码", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
				mDlialog.show();	
			}
		});
        rl_go_set_location.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                View locationView = getLayoutInflater().inflate(R.layout.widget_set_location, null);
                mDlialog = ViewUtils.getDialog(MyActivity.this, locationView);
                mDlialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                final RadioGroup rg_location = (RadioGroup) locationView.findViewById(R.id.rg_location);
                locationEditor = locationPreferences.edit();
                // A stored location of 1 preselects rb_84_location. Any other value leaves the
                // layout's default selection.
                if (locationObject.getInteger("location") == 1) {
                    rg_location.check(R.id.rb_84_location);
                }
                rg_location.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                        switch (i) {
                            // Choosing rb_80_location sets location to 0 and converts the stored
                            // point with tracnsToXian105E. It then subtracts fixed offsets of
                            // 119.18233 from x and 8.14571144 from y. For example, a converted x
                            // of 500000.0 is stored as 499880.81767.
                            case R.id.rb_80_location:
                                locationObject.remove("location");
                                locationObject.put("location", 0);
                                if(!TextUtils.isEmpty(locationObject.get("x").toString())) {
                                    TransPoint mPoint = TransUtil.tracnsToXian105E(locationObject.getDouble("x") , locationObject.getDouble("y"));
                                    mPoint.setX(mPoint.getX() - 119.18233);
                                    mPoint.setY(mPoint.getY() - 8.14571144);
                                    locationObject.remove("x");
                                    locationObject.remove("y");
                                    locationObject.put("x", mPoint.getX());
                                    locationObject.put("y", mPoint.getY());
                                } else if (locationObject.getDouble("x") != null && locationObject.getDouble("y") != null) {
                                    TransPoint mPoint = TransUtil.tracnsToXian105E(locationObject.getDouble("x") , locationObject.getDouble("y"));
                                    mPoint.setX(mPoint.getX() - 119.18233);
                                    mPoint.setY(mPoint.getY() - 8.14571144);
                                    locationObject.put("x", mPoint.getX());
                                    locationObject.put("y", mPoint.getY());
                                }
                                break;
                            // Choosing rb_84_location sets location to 1 and converts the stored
                            // point with tracnsToWGS1984, with no offset applied.
                            case R.id.rb_84_location:
                                locationObject.remove("location");
                                locationObject.put("location", 1);
                                if(!TextUtils.isEmpty(locationObject.get("x").toString())) {
                                    TransPoint point84 = TransUtil.tracnsToWGS1984(locationObject.getDouble("x"), locationObject.getDouble("y"));
                                    locationObject.remove("x");
                                    locationObject.remove("y");
                                    locationObject.put("x", point84.getX());
                                    locationObject.put("y", point84.getY());
                                }
                                break;
                        }
                        // Removing and then putting leaves a single key. commit writes
                        // synchronously before the broadcast, so a receiver of LOCATION_CHANGED
                        // that reads the preferences sees the new value.
                        locationEditor.remove("locationJSON");
                        locationEditor.putString("locationJSON", locationObject.toJSONString());
                        locationEditor.commit();
                        Intent intent = new Intent(LOCATION_CHANGED);
                        sendBroadcast(intent);
                    }
                });
                mDlialog.show();
            }
        });

        rl_go_set_location_type.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                View locationView = getLayoutInflater().inflate(R.layout.widget_set_location_type, null);
                mDlialog = ViewUtils.getDialog(MyActivity.this, locationView);
                mDlialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                final RadioGroup rg_location = (RadioGroup) locationView.findViewById(R.id.rg_location_type);
                locationEditor = locationPreferences.edit();
                // A locationType of 1 preselects network and 2 preselects both; any other value
                // keeps the layout's default.
                if (locationObject.getInteger("locationType") == 1) {
                    rg_location.check(R.id.rb_net_location);
                } else if (locationObject.getInteger("locationType") == 2) {
                    rg_location.check(R.id.rb_all_location);
                }
                rg_location.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                        // Saves the chosen type (0 satellite, 1 network, 2 both) with the rest of
                        // locationObject under "locationJSON".
                        locationObject.put("locationType", i == R.id.rb_net_location ? 1 : i == R.id.rb_all_location ? 2 : 0);
                        // Unlike the coordinate dialog, this one sends no broadcast after saving.
                        locationEditor.remove("locationJSON");
                        locationEditor.putString("locationJSON", locationObject.toJSONString());
                        locationEditor.commit();
                    }
                });
                mDlialog.show();
            }
        });

        rl_go_offline_or_online.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View locationView = getLayoutInflater().inflate(R.layout.widget_set_offline_or_online, null);
                mDlialog = ViewUtils.getDialog(MyActivity.this, locationView);
                mDlialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                RadioGroup rg_location = (RadioGroup) locationView.findViewById(R.id.rg_set_offline_or_online);
                locationEditor = locationPreferences.edit();
                // An offlineOrOnline of 1 preselects online; any other value keeps the layout's
                // default.
                if (locationObject.getInteger("offlineOrOnline") == 1) {
                    rg_location.check(R.id.rb_online);
                }
                rg_location.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                        switch (i) {
                            case R.id.rb_offline:
                                locationObject.remove("offlineOrOnline");
                                locationObject.put("offlineOrOnline", 0);
                                // When offline is chosen and GPSService has no fix yet (both
                                // coordinates are 0), PatrolService is sent a status text that
                                // depends on whether GPS is switched on.
                                if(GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
                                    boolean isOPen = PatrolService.isOPen(MyActivity.this);
                                    if(isOPen) {
                                        PatrolService.sendGPSInfo("定位中...");
                                    } else {
                                        PatrolService.sendGPSInfo("请打开GPS");
                                    }
                                }
                                break;
                            case R.id.rb_online:
                                locationObject.remove("offlineOrOnline");
                                locationObject.put("offlineOrOnline", 1);
                                break;
                        }
                        locationEditor.remove("locationJSON");
                        locationEditor.putString("locationJSON", locationObject.toJSONString());
                        locationEditor.commit();
                    }
                });
                mDlialog.show();

            }
        });
	}

	/**
	 * Created while the activity is being built, so it is bound to the main thread's looper. That
	 * lets its cases touch views and dialogs directly.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
				case 0:
					Toast.makeText(MyActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				
				case 1:
					// Case 1 replaces the password dialog with a success dialog that has its own
					// close button.
					mDlialog.dismiss();
					View view = getLayoutInflater().inflate(R.layout.widget_dialog_success,null);
					mDlialog = ViewUtils.getDialog(MyActivity.this,view);
					mDlialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					TextView closeTv = (TextView) view.findViewById(R.id.tv_close);
					closeTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mDlialog.dismiss();
						}
					});
					mDlialog.show();
					// Timer(true) runs this task on a daemon thread after 3000 ms. The task
					// dismisses the dialog, closes this screen, and sends -6 to
					// PatrolMainActivity's handler if one is set.
					new Timer(true).schedule(new TimerTask(){
						@Override
						public void run(){
							MyActivity.this.mDlialog.dismiss();
							MyActivity.this.finish();
							if(PatrolMainActivity.mHandler != null){
								PatrolMainActivity.mHandler.sendEmptyMessage(-6);
							}
						}
					},3000);
					break;
				case 4:
					// Case 4 reports a failed request with a generic retry message.
					Toast.makeText(MyActivity.this, "请求失败，请稍后重试", Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
}
