/*
 * Collects one fire-event report and submits it, then uploads its photos and videos. The form
 * holds the patrol person, a ticking report time, a location from the GPS services or a picker
 * screen, a grid name looked up from that location, fire compliance and type, remark and up to
 * eight attachments. Submitting builds a JSON record, posts it through NetworkUtils.saveAlarmInfo
 * and shows a progress dialog. Every asynchronous result comes back through the static mHandler. A
 * result with code 1 starts a background SFTP upload, which pairs each local path in mPhotoList
 * with the server name stored at the same index of mPhotoData when the record was built.
 */
package com.britelin.spt.mobile.activity.Fire;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.CollectionLocationsActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.SelectPhotoActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.entity.UnsubmittedImagesTable;
import com.britelin.spt.mobile.fragment.FireHistoryFragment;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FireEventsReportedActivity extends BaseActivity implements OnClickListener {

	private SharedPreferences preferences;
	private String userId;
	private String mToken;
	private TextView latitudeandlongitude;
	private TextView patrolperson;//巡护人员
	private EditText fireremarke;//备注
	private TextView rectimetv;//日期
	private Button sublocal;//提交本地
	private Button subnet;//提交网络
	private RecyclerView rv_image;
	/**
	 * Count of attachments added through the picker screens, adjusted on delete. It never includes
	 * the "addPic" entry and is used with mPhotoList.size() to decide how many entries are real
	 * files.
	 */
	private int number = 0;
	/**
	 * Local file paths shown in the image grid, followed by an "addPic" entry while there are
	 * fewer than eight entries. With seven photos the list is seven paths plus "addPic" (size 8).
	 * With eight photos it is eight paths and no "addPic".
	 */
	private JSONArray mPhotoList = new JSONArray();
	private EventAdapter mAdapter;
	private double mLongitude = 0;
	private double mLatitude = 0;
	private double mAltitude = 0;
	private TextView altitude;
	/**
	 * Formats coordinates with six decimals, so 120.1234567 shows as "120.123457". The submit code
	 * splits this label text on "/".
	 */
	private DecimalFormat df = new DecimalFormat("#.000000");
	private EditText reportperson;
	/**
	 * Report time in epoch milliseconds. It starts at the current time and the timer adds 1000
	 * each second. Its formatted text in rectimetv is what gets sent as createDate.
	 */
	private long nowDate = 0;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String url;
	private String host;
	private String port;
	private String ftpName;
	private String psw;
	private String remotePath;
	/**
	 * Server-side names built at submit time, one per uploaded entry and in the same order as
	 * mPhotoList. An image gets a random .png name; a video gets an empty string.
	 */
	private JSONArray mPhotoData = new JSONArray();
	private EditText littleclass;
	/**
	 * Static so other code can post to this screen. It is set in initFindView and cleared in
	 * onDestroy; background code checks it for null before sending.
	 */
	public static Handler mHandler;
	private Timer timer;
	private ProgressDialog mDialog;
	/**
	 * True while a submission is in flight, so further taps on submit do nothing. MyHandler resets
	 * it on any message except grid lookup results.
	 */
	private Boolean bo=false;
	/**
	 * Id of the first grid returned by the lookup, or "" when the lookup returns nothing.
	 */
	private String gridid="";
	private MySpinner wanggetype_mysp;
	
	@Override
	protected View getContentView() {
		return getLayoutInflater().inflate(R.layout.activity_fire_events_reported, null);
	}
	/**
	 * Stops the clock timer so its thread no longer posts to the UI. Clearing mHandler makes the
	 * upload thread's null check skip its result message once the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		mHandler = null;
	}
	/**
	 * Reads the SFTP connection settings and the remote directory from DefineDBTools. Both the
	 * upload thread and the file names built at submit depend on them, so this runs before any
	 * submit.
	 */
	private void initData(){
		host = DefineDBTools.getFTPUrl(this,"ip");
		port = DefineDBTools.getFTPUrl(this,"port");
		ftpName = DefineDBTools.getFTPUrl(this,"clientName");
		psw = DefineDBTools.getFTPUrl(this,"clientPwd");
		remotePath = DefineDBTools.getFTPUrl(this,"radius");
		url = getResources().getString(R.string.web_server_url);
	}
	/**
	 * Sets up the title bar, reads the user id and token, wires every view and spinner, starts the
	 * clock and the image grid, and runs the first location and grid lookup.
	 */
	@Override
	protected void initFindView(Bundle savedInstanceState) {

		mTitleTV.setText("防火事件上报");
		mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
		mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		mMenuTwoTV.setVisibility(View.GONE);
		mBgIV.setVisibility(View.GONE);
		mMenuOneTV.setOnClickListener(this);
		preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		userId = preferences.getString("user_id", "");
		mToken = preferences.getString("token", "");
		fireremarke = findViewById(R.id.fireremarke);
		rectimetv = findViewById(R.id.rectimetv);
		sublocal = findViewById(R.id.sublocal);
		reportperson = findViewById(R.id.reportperson);
		latitudeandlongitude = findViewById(R.id.latitudeandlongitude);
		altitude = findViewById(R.id.altitude);
		littleclass = findViewById(R.id.littleclass);
		patrolperson = findViewById(R.id.patrolperson);
		latitudeandlongitude = findViewById(R.id.latitudeandlongitude);
		latitudeandlongitude.setOnClickListener(this);
		mDialog = new ProgressDialog(this);
		mDialog.setCanceledOnTouchOutside(false);
		initData();
        // The handler must exist before setData runs, because setData passes mHandler to the grid
        // lookup, and before any submit, since that result returns through it.
        mHandler = new MyHandler();
        wanggetype_mysp = (MySpinner)findViewById(R.id.wanggetype_mysp);
        List<String> wanggetype_mysplist = new ArrayList<String>();
        wanggetype_mysplist.add("小班网格");
        wanggetype_mysplist.add("林班网格");
        wanggetype_mysplist.add("自定义网格");
        wanggetype_mysp.setData(wanggetype_mysplist);
        // Each grid type choice maps its label to the key the server expects, such as "林班网格" to
        // "linBanGrid". It repeats the lookup with the current coordinates, and the answer arrives
        // as message 19 or -19. A label outside the three leaves the type as "".
        wanggetype_mysp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                String value = wanggetype_mysp.getvalue();
                String type = "";
                if(value.equals("小班网格")){
                    type = "xiaoBanGrid";
                }else if(value.equals("林班网格")){
                    type = "linBanGrid";
                }else if(value.equals("自定义网格")){
                    type = "customGrid";
                }
                NetworkUtils.getGridPostition(mLongitude + "", mLatitude + "", getResources().getString(R.string.control_pictures),type, DefineDBTools.getUrl(FireEventsReportedActivity.this, "host"), mHandler, mToken);
            }
        });
		// Called only after wanggetype_mysp has its data, because setData reads the spinner's
		// current value to build the first grid lookup.
		setData();
		findViewById(R.id.layout).setVisibility(View.GONE);
		findViewById(R.id.save_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.activity_fomoustrees_submit1).setOnClickListener(this);
		// The task runs on the timer's own thread, so the label update is posted with
		// runOnUiThread. The first run is immediate, so the label starts one second ahead of the
		// clock.
		nowDate =  new Date().getTime();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				nowDate = nowDate + 1000;
				final String date = dateFormat.format(nowDate);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rectimetv.setText(date);
					}
				});
			}
		}, 0, 1000);
		// The fire spinners are created after this point, so they must not be used by anything
		// above it.
		initCamera();

		usingFire = (MySpinner) findViewById(R.id.usingFire);
		fireType = (MySpinner) findViewById(R.id.fireType);

		fireTypeList = new ArrayList<>();
		fireTypeList.add("请选择");
		fireType.setData(fireTypeList);
		fireType.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int position) {

			}
		});

		usingFireList = new ArrayList<>();
		usingFireList.add("请选择");
		usingFireList.add("经批准野外用火");
		usingFireList.add("违规野外用火");
		usingFire.setData(usingFireList);
		// Each compliance choice clears the fire type list and refills it. The approved choice
		// loads the permitted uses; any other value loads the unauthorised uses.
		usingFire.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int position) {
				String vl = usingFire.getvalue();
				fireTypeList.clear();
				fireType.setSelectionbyString("请选择");
				if(vl.equals("经批准野外用火")){
					fireTypeList.add("计划烧除");
					fireTypeList.add("炼山造林");
					fireTypeList.add("烧隔离带");
					fireTypeList.add("施工作业");
					fireTypeList.add("营林用火");
					fireTypeList.add("农事用火");
					fireTypeList.add("工矿用火");
					fireTypeList.add("其他生产性用火");
				}else{
					fireTypeList.add("违规农业用火");
					fireTypeList.add("违规炼山造林");
					fireTypeList.add("野外吸烟");
					fireTypeList.add("违规施工作业");
					fireTypeList.add("野外生活用火");
					fireTypeList.add("祭祀用火");
					fireTypeList.add("其他违规生产性用火");
					fireTypeList.add("其他非生产性用火");
				}
			}
		});

		((EditText)findViewById(R.id.smallPlace)).setText(LHLocationServices.strLocationAddrStr);
	}
	private MySpinner usingFire;
	private MySpinner fireType;
	private List fireTypeList;
	private List usingFireList;

	/**
	 * Takes the position from GPSService's static fields. The preferences JSON is parsed, but its
	 * result is not used.
	 */
	private void getLocation(){
		SharedPreferences pre = getSharedPreferences("location",MODE_PRIVATE);
		String json = pre.getString("locationJSON","");
		JSON.parseObject(json);
		mLongitude = GPSService.mlongitude;
		mLatitude = GPSService.mlatitude;
		mAltitude = GPSService.maltitude;
		// Only when the GPS longitude and latitude are both exactly zero does it fall back to
		// LHLocationServices, taking all three values from there.
		if(GPSService.mlongitude == 0 && GPSService.mlatitude == 0){
			mLongitude = LHLocationServices.mlongitude;
			mLatitude = LHLocationServices.mlatitude;
			mAltitude = LHLocationServices.maltitude;
		}
	}

	/**
	 * Shows the patrol person's name and the current position. With a positive longitude and
	 * latitude it also starts a grid lookup. Otherwise both labels show the failure text, which
	 * makes the submit code send empty lon and lat.
	 */
	private void setData(){
		patrolperson.setText(preferences.getString("name", ""));
			getLocation();
			if (mLongitude > 0 && mLatitude > 0){
				latitudeandlongitude.setText(df.format(mLongitude) + "/" + df.format(mLatitude));
				// Double.MIN_VALUE from a location source is shown as 0 so the label reads "0.0米".
				if (mAltitude == Double.MIN_VALUE){mAltitude =0;}
				altitude.setText(mAltitude + "米");
				String value = wanggetype_mysp.getvalue();
				String type = "";
				if(value.equals("小班网格")){
					type = "xiaoBanGrid";
				}else if(value.equals("林班网格")){
					type = "linBanGrid";
				}else if(value.equals("自定义网格")){
					type = "customGrid";
				}
				NetworkUtils.getGridPostition(mLongitude + "", mLatitude + "", getResources().getString(R.string.control_pictures),type, DefineDBTools.getUrl(this, "host"), mHandler, mToken);
			} else {
				latitudeandlongitude.setText("定位失败，请手动采集位置");
				altitude.setText("定位失败，请手动采集位置");
			}
	}

	/**
	 * Builds a four-column photo grid whose only entry starts as "addPic". Tapping "addPic" opens
	 * the photo picker (request 100). Tapping a photo opens the preview with delete allowed
	 * (request 103).
	 */
	private void initCamera(){
		rv_image = (RecyclerView) findViewById(R.id.rv_image);
		mPhotoList.add("addPic");
		mAdapter = new EventAdapter(this, mPhotoList);
		rv_image.setAdapter(mAdapter);
		GridLayoutManager manager = new GridLayoutManager(this, 4);
		mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
			@Override
			public void setOnItemClickListener(View view, int position) {
				if (mPhotoList.get(position).equals("addPic")) {
					Intent intent = new Intent(FireEventsReportedActivity.this, SelectPhotoActivity.class);
					// While "addPic" is present, size minus one is the number of photos already
					// chosen. For example, three photos give a size of 4, so 3 is passed along
					// with the limit of 8.
					intent.putExtra("photoNumber", mPhotoList.size() - 1);
					intent.putExtra("maxPhoto", 8 );
					startActivityForResult(intent, 100);
				} else {
					Intent intent = new Intent(FireEventsReportedActivity.this, PreviewActivity.class);
					intent.putExtra("url", mPhotoList.get(position).toString());
					intent.putExtra("isDelete", 1);
					startActivityForResult(intent, 103);
				}
			}
		});
		rv_image.setLayoutManager(manager);
	}

	/**
	 * Shows the submit-success dialog. Close and cancel only dismiss it and leave the form open.
	 * OK posts message 8 to FireHistoryFragment's handler when that exists, then closes this
	 * screen.
	 */
	private void dialog() {
		View logOutView = getLayoutInflater().inflate(R.layout.infrared_choice_window, null);
		final Dialog logOutWindow = ViewUtils.getDialog(FireEventsReportedActivity.this, logOutView, false);
		logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
		TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
		TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
		TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
		TextView tv_warring_message_new = (TextView) logOutView.findViewById(R.id.tv_warring_message_new);
		tv_warring_message_new.setVisibility(View.GONE);
		warringMessageTV.setText("事件提交成功!");
		deleteCloseTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logOutWindow.dismiss();
			}
		});
		cancelTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logOutWindow.dismiss();
			}
		});
		okTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logOutWindow.dismiss();
				if(FireHistoryFragment.mHandler != null)
					FireHistoryFragment.mHandler.sendEmptyMessage(8);
				finish();
			}
		});
		logOutWindow.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String img_path;
		// The switch is on resultCode, not requestCode, so each case is chosen by the code the
		// returning screen set.
		switch (resultCode) {
			case 101:
				img_path = data.getStringExtra("path");
				// Removing "addPic" before appending keeps it as the last entry; it is added back
				// only while the list holds fewer than eight entries.
				mPhotoList.remove("addPic");
				mPhotoList.add(img_path);
				if (mPhotoList.size() < 8) {
					mPhotoList.add("addPic");
				}
				number++;
				mAdapter.setList(mPhotoList);
				mAdapter.notifyDataSetChanged();
				break;
			case 102:
				img_path = data.getStringExtra("path");
				mPhotoList.remove("addPic");
				mPhotoList.add(img_path);
				if (mPhotoList.size() < 8) {
					mPhotoList.add("addPic");
				}
				number++;
				mAdapter.setList(mPhotoList);
				mAdapter.notifyDataSetChanged();
				break;
			case 103:
				img_path = data.getStringExtra("path");
				// Deletion from the preview removes every entry equal to the returned path,
				// scanning backwards so removal does not shift indexes still to be visited. Number
				// drops by the count removed, and "addPic" is restored at the end if there is
				// room.
				int removed = 0;
				for (int i = mPhotoList.size() - 1; i >= 0; i--) {
					if (img_path.equals(mPhotoList.get(i))) {
						mPhotoList.remove(i);
						removed++;
					}
				}
				number -= removed;
				mPhotoList.remove("addPic");
				if (mPhotoList.size() < 8) {
					mPhotoList.add("addPic");
				}
				mAdapter.setList(mPhotoList);
				mAdapter.notifyDataSetChanged();
				break;
			// The picker returns one string that looks like a printed list. When it holds a comma
			// it is split, and every part is cleaned and appended.
			case 200:
				img_path = data.getStringExtra("photo");
				System.out.println(img_path);
				if (img_path != null & img_path.contains(",")) {
					// For example, "[/a/1.jpg, /a/2.jpg]" splits into "[/a/1.jpg" and " /a/2.jpg".
					// Removing brackets and every space leaves "/a/1.jpg" and "/a/2.jpg", and
					// number grows by 2.
					String[] imgs = img_path.split(",");
					number += imgs.length;
					for (int i = 0; i < imgs.length; i++) {
						String path = imgs[i];
						if (path.contains("/ /")) {
							path = path.replace("/ /", "/");
						}
						if (path.contains(" ")) {
							path = path.replace(" ", "");
						}
						if (path.contains("/ ")) {
							path = path.replace("/ ", "");
						}
						if (path.contains("[")) {
							path = path.replace("[", "");
						}
						if (path.contains("]")) {
							path = path.replace("]", "");
						}
						mPhotoList.remove("addPic");
						mPhotoList.add(path);
						if (mPhotoList.size() < 8) {
							mPhotoList.add("addPic");
						}
					}
				} else {
					img_path = data.getStringExtra("photo");
					number++;
					if (img_path.contains("[")) {
						img_path = img_path.replace("[", "");
					}
					if (img_path.contains("]")) {
						img_path = img_path.replace("]", "");
					}
					mPhotoList.remove("addPic");
					mPhotoList.add(img_path);
					if (mPhotoList.size() < 8) {
						mPhotoList.add("addPic");
					}
				}
				mAdapter.setList(mPhotoList);
				mAdapter.notifyDataSetChanged();
				break;
			// The location picker returns coordinates, which replace the current ones and both
			// labels. No grid lookup is started here.
			case 301:
				mLongitude = data.getDoubleExtra("longitude", 0);
				mLatitude = data.getDoubleExtra("latitude", 0);
				mAltitude = data.getDoubleExtra("altitude", 0);
				latitudeandlongitude.setText(df.format(mLongitude) + "/" + df.format(mLatitude));
				altitude.setText(mAltitude + "米");
				break;

		}

	}

	/**
	 * The back key asks for confirmation before leaving, and returns true so the default back
	 * handling does not also run. Other keys return false without reaching the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按下的如果是BACK，弹出确认退出对话框
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
			Dialog dialogWindow = ViewUtils.getDialog(FireEventsReportedActivity.this, logOutView, false);
			dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
			logOutView.findViewById(R.id.bottom).getBackground().setAlpha(PatrolMainActivity.transparency);
			TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
			TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
			warringMessageTV.setText("您的信息未保存上传");
			cancelTV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogWindow.dismiss();
				}
			});
			okTV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogWindow.dismiss();
					finish();
				}
			});
			dialogWindow.show();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The title-bar menu shows the same unsaved-data confirmation as the back key.
			case R.id.tv_menu_one:

				View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
				Dialog dialogWindow = ViewUtils.getDialog(FireEventsReportedActivity.this, logOutView, false);
				dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				logOutView.findViewById(R.id.bottom).getBackground().setAlpha(PatrolMainActivity.transparency);
				TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
				TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
				TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
				warringMessageTV.setText("您的信息未保存上传");
				cancelTV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogWindow.dismiss();
					}
				});
				okTV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogWindow.dismiss();
						finish();
					}
				});
				dialogWindow.show();
				break;
			// Opens the location picker seeded with the current coordinates. Its answer returns as
			// result code 301.
			case R.id.latitudeandlongitude:
				Intent intent = new Intent(this, CollectionLocationsActivity.class);
				intent.putExtra("collectionIndex", 1);
				intent.putExtra("longitude", mLongitude);
				intent.putExtra("latitude", mLatitude);
				intent.putExtra("altitude", mAltitude);
				intent.putExtra("isCall", 1);
				startActivityForResult(intent, 301);
				break;
			case R.id.activity_fomoustrees_submit1:
				// Each validation failure returns before bo is set, so the user can correct the
				// field and tap again.
				if(!bo){
					String remark = fireremarke.getText() + "";
                    if(remark.equals(""))
                    {
                        Toast.makeText(this,"请输入备注",Toast.LENGTH_SHORT).show();
                        return;
                    }
					// Coordinates are read back from the label, which is formatted as "lon/lat"
					// with six decimals, for example "120.123456/30.123456". Without a fix the
					// label holds the failure text, and lon and lat are sent empty.
					String[] ll = (latitudeandlongitude.getText() + "").split("/");
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("token", mToken);
					jsonObject.put("platFormId", getResources().getString(R.string.control_pictures));
						jsonObject.put("createDate", rectimetv.getText() + "");
						jsonObject.put("staffId", userId);
						jsonObject.put("lon", ll.length > 1 ? ll[0] : "");
						jsonObject.put("lat", ll.length > 1 ? ll[1] : "");
						jsonObject.put("alt", altitude.getText() + "");
						jsonObject.put("classNumber", littleclass.getText() + "");
						jsonObject.put("remark", fireremarke.getText() + "");
					jsonObject.put("smallPlace", ((EditText)findViewById(R.id.smallPlace)).getText() + "");
					jsonObject.put("gridName", ((EditText)findViewById(R.id.gridName)).getText() + "");

					// Only the approved choice is sent as "1". Every other non-placeholder choice
					// is sent as "2".
					String va = usingFire.getvalue();
					if(va.equals("请选择")){
						Toast.makeText(this,"请选择用火合规情况",Toast.LENGTH_SHORT).show();
						return;
					}
					if(va.equals("经批准野外用火")){
						jsonObject.put("usingFire","1");
					}else{
						jsonObject.put("usingFire","2");
					}
					String ty = fireType.getvalue();
					if(ty.equals("请选择")){
						Toast.makeText(this,"请选择用火类型",Toast.LENGTH_SHORT).show();
						return;
					}
					jsonObject.put("fireType",ty);
					jsonObject.put("fireArea",((EditText)findViewById(R.id.fireArea)).getText() + "");
					// Builds vlPic, the server names of the attachments, and fills mPhotoData with
					// the names the upload thread will write.
					mPhotoData.clear();
					String pics = "";
					if (mPhotoList.size() > 1) {
						int countSize;
						// countSize is the number of real files. With seven photos plus "addPic"
						// (size 8, number 7) it is 7. Below size 8 it is size minus one, for the
						// "addPic" entry. With eight photos and no "addPic" it is 8.
						if (mPhotoList.size() == 8 && number == 7) {
							countSize = number;
						} else {
							if (mPhotoList.size() < 8) {
								countSize = mPhotoList.size() - 1;
							} else {
								countSize = mPhotoList.size();
							}
						}
						for (int i = 0; i < countSize; i++) {
							// A video keeps its local file name under remotePath in vlPic, with an
							// empty string at the same index of mPhotoData. When size is over 2,
							// entries are joined with ";"; otherwise the single name is used
							// alone.
							if (mPhotoList.get(i).toString().contains(".mp4")) {
								File file = new File(mPhotoList.get(i).toString());
								if (mPhotoList.size() > 2) {
									if (i == 0) {
										pics = pics + remotePath + file.getName();
									} else {
										pics = pics + ";" + remotePath + file.getName();
									}
								} else {
									pics = remotePath + file.getName();
								}
								mPhotoData.add("");

							} else {
								// Each image gets a 50-character random name with a .png suffix
								// under remotePath. The same string goes to both vlPic and
								// mPhotoData, so the record and the uploaded file share a name.
								String newImage = remotePath + DBUtils.createRandomCharData(50) + ".png";
								if (mPhotoList.size() > 2) {
									if (i == 0) {
										pics = pics + newImage;
									} else {
										pics = pics + ";" + newImage;
									}
								} else {
									pics = newImage;
								}
								mPhotoData.add(newImage);
							}
						}
					}
					jsonObject.put("vlPic", pics);
					// The reply comes back through mHandler. bo stays true and the progress dialog
					// stays up until a non-grid message arrives.
					NetworkUtils.saveAlarmInfo(jsonObject, url, mHandler);
					bo=true;
					mDialog.setMessage("正在提交报警数据...");
					mDialog.show();
				}
				break;
		}
	}

	/**
	 * Runs on a new thread and sends each real attachment by SFTP, using the same countSize rule
	 * as submit, so index i points to the same file in mPhotoList and in mPhotoData.
	 */
	private void upLoadVideo() {
		new Thread(new Runnable() {
			public void run() {
				int successNum = 0;
				int countSize;
				if(mPhotoList.size() == 8 && number == 7){
					countSize = 7;
				}else{
					if(mPhotoList.size() < 8){
						countSize = mPhotoList.size() - 1;
					}else{
						countSize = mPhotoList.size();
					}
				}
				try {
					for (int i = 0; i < countSize; i++) {
						String url = mPhotoList.getString(i);
						// A port that does not parse as an integer throws here, and the catch
						// reports -2 instead of a count.
						boolean isUploadSuccess = SftpUtils.connectSFTP(host, Integer.valueOf(port), ftpName, psw, remotePath, mPhotoList.getString(i), mPhotoData.getString(i));
						if (isUploadSuccess) {
							successNum++;
							if (!url.contains(".mp4")) {
								File file = new File(url);
								// After a successful upload, only non-video files are recorded in
								// ImagesDBTools under "event", with their local path and server
								// name.
								ImagesDBTools.addImageName(FireEventsReportedActivity.this, url, mPhotoData.getString(i), "event");
							}
						} else {
							// A failed transfer is saved as an UnsubmittedImagesTable row holding
							// the connection settings and both paths, and the loop goes on to the
							// next file.
							UnsubmittedImagesTable informationTable = new UnsubmittedImagesTable();
							informationTable.setFtpName(ftpName);
							informationTable.setHost(host);
							informationTable.setLocalstoragepath(mPhotoList.getString(i));
							informationTable.setServerstoragepath(mPhotoData.getString(i));
							informationTable.setPsw(psw);
							informationTable.setPort(port);
							informationTable.setRemotePath(remotePath);
							informationTable.save();
						}
					}
					// The result carries successes in arg1 and attempts in arg2. For example, two
					// of three uploaded gives arg1=2 and arg2=3, and MyHandler shows the failure
					// toast.
					Message msg = new Message();
					msg.what = 11;
					msg.arg1 = successNum;
					msg.arg2 = countSize;
					if(mHandler != null)
                        mHandler.sendMessage(msg);
				} catch (Exception e) {
					if(mHandler != null)
						mHandler.sendEmptyMessage(-2);
				}
			}
		}).start();
	}
    /**
     * Runs on the main thread that created it, so it can touch views and the dialog directly. It
     * handles the submit reply, the upload result and grid lookups.
     */
    class MyHandler extends Handler
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			// Every message except grid lookup results closes the progress dialog and re-enables
			// submitting.
			if(mDialog != null && msg.what != 19 && msg.what != -19)
			{
				mDialog.dismiss();
				bo=false;
			}
			switch (msg.what) {
				case -19:
					Toast.makeText(FireEventsReportedActivity.this,"获取所在网格编号失败",Toast.LENGTH_SHORT).show();
					break;
				case -1:
					Toast.makeText(FireEventsReportedActivity.this,msg.obj + "",Toast.LENGTH_SHORT).show();
					break;
				// Code 1 starts the upload only when the list holds more than the lone "addPic"
				// entry. The success dialog is shown right away, without waiting for the upload.
				case 1:
					if (mPhotoList.size() > 1) {
						upLoadVideo();
					}
					dialog();
					break;
				// The upload ends behind the success dialog; a failed one is shown over it.
				case 11:
					if (msg.arg1 != msg.arg2) {
						Toast.makeText(FireEventsReportedActivity.this,"上传失败",Toast.LENGTH_SHORT).show();
					}
					break;
				case -2:
					Toast.makeText(FireEventsReportedActivity.this,"上传失败",Toast.LENGTH_SHORT).show();
					break;
				// Fills the grid name field from the first entry of the returned JSON array. An
				// empty or unparseable reply shows "无" and clears gridid.
				case 19:
					JSONArray mDa = JSON.parseArray(msg.obj + "");
					if(mDa != null && mDa.size() > 0)
					{
						gridid = mDa.getJSONObject(0).getString("id");
						((TextView) findViewById(R.id.gridName)).setText(mDa.getJSONObject(0).getString("name"));
					}else{
						gridid = "";
						((TextView) findViewById(R.id.gridName)).setText("无");
					}
					break;
			}
		}
	}
}
