/*
 * Shows the signed-in user's events for a chosen date range, with each event's text, status and
 * images, and lets the user finish events and attach result photos. Requests go through
 * NetworkUtils, and replies come back as messages on the static mHandler. MyHandler stores the
 * rows in historyList and pushes them into MyBaseAdapter, whose getView reads historyList directly
 * and downloads event images with OkHttp. Photos picked in SelectPhotoActivity return through
 * onActivityResult, which appends local paths to a row's resultImgName and generated names to
 * resultPic, keeping the two arrays index-aligned. Message 1 updates a finished row and, if it has
 * photos, sends them on, and message 35 uploads each file by FTP or SFTP on a single background
 * thread.
 */
package com.britelin.spt.mobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.ShowHistoryImageAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.ImagesDBTools;
import com.britelin.spt.mobile.db.XunHuDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.service.SocketService;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.DensityUtils;
import com.britelin.spt.mobile.utils.ExitApplication;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Handles the two date-range bars as click targets; everything else is driven by NetworkUtils
 * replies arriving on mHandler.
 */
public class ShowHistoryActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView historyListView;
	private LinearLayout ll_no_data;

	/**
	 * Static so that NetworkUtils calls and background work can post back to it; it is created in
	 * initFindView and set to null in onDestroy.
	 */
	public static Handler mHandler;
	private MyBaseAdapter mMyBaseAdapter;// 历史事件列表的适配器
	/**
	 * Rows are fastjson JSONObjects, used both as JSONObject and as raw Map; the whole list is
	 * replaced by message 30 and edited in place by messages 1 and 35 and by onActivityResult.
	 */
	private List historyList;// 历史事件数据
	private ProgressDialog mDialog;// 加载对话框
	private OkHttpClient mOkHttpClient;
	private String user_id;
	/**
	 * Same value as the "what" handled by the image-display branch of MyHandler.
	 */
	private final int SET_IMAGE = 0;
	/**
	 * Base server address read from the "host" config entry and passed to every NetworkUtils
	 * request.
	 */
	private String url = "";
	private String mToken;
	private RelativeLayout mTimeRL;
	private RelativeLayout mStartTimeRL;
	private RelativeLayout mEndTimeRL;
	private TextView mStartDayTV;
	private TextView mStartTimeTV;
	private TextView mEndDayTV;
	private TextView mEndTimeTV;

	/**
	 * The defaults below make the first query span from day 1 of the current month to today, with
	 * months held 1-based; on the 15th of month 3 the range is 3/1 to 3/15.
	 */
	private Calendar ca = Calendar.getInstance();
	// 初始化起始时间
	int mStartYear = ca.get(Calendar.YEAR);
	int mStartMonth = ca.get(Calendar.MONTH) + 1;
	int mStartDay = 1;
	// 初始化结束时间
	int mEndYear = ca.get(Calendar.YEAR);
	int mEndMonth = ca.get(Calendar.MONTH) + 1;
	int mEndDay = ca.get(Calendar.DAY_OF_MONTH);

	/**
	 * 1 means the start picker is open, 2 the end picker; set in onClick before the dialog shows
	 * and read in onDateSet.
	 */
	int choice = 0;

	/**
	 * Prefix for finished result-picture URLs, filled in initFindView.
	 */
	private String imgCommitHost = "";

	/**
	 * Upload server settings from the configuration database; a port of exactly "21" selects FTP
	 * in message 35, and any other value selects SFTP.
	 */
	private String host;
	private String port;
	private String name;
	private String psw;
	private String remotePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Registers with ExitApplication so this activity can be closed together with the others.
		ExitApplication.getInstance().addActivty(this);

	}

	@Override
	protected View getContentView() {
		return getLayoutInflater().inflate(R.layout.show_history_list, null);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void initFindView(Bundle savedInstanceState) {
		// Every setting is read before mHandler exists, so uploads triggered later already have
		// host, port, credentials and remote path.
		host = DefineDBTools.getFTPUrl(getApplicationContext(), "ip");
		port = DefineDBTools.getFTPUrl(getApplicationContext(), "port");
		name = DefineDBTools.getFTPUrl(getApplicationContext(), "clientName");
		psw = DefineDBTools.getFTPUrl(getApplicationContext(), "clientPwd");
		remotePath = DefineDBTools
				.getFTPUrl(getApplicationContext(), "radius");

		url = DefineDBTools.getUrl(this, "host");
		List<Configs> configs = DefineDBTools.getConfigsByDetailEnName(this,
				"eventPicHost");
		// A configured host gets a trailing "/" added, while the string-resource fallback is used
		// exactly as stored.
		if (configs != null && configs.size() > 0) {
			imgCommitHost = configs.get(0).getVal() + "/";
		} else {
			imgCommitHost = getResources().getString(R.string.web_image_server_url);
		}
		// Created before the first request so the reply at the end of this method has a handler to
		// land on.
		mHandler = new MyHandler();
		// 加载数据提示框
		mDialog = new ProgressDialog(this);
		mDialog.setCanceledOnTouchOutside(false);
		mTitleTV.setText("历史事件");
		mOkHttpClient = new OkHttpClient();
		SharedPreferences share = getSharedPreferences("user_info",
				MODE_PRIVATE);
		// Both values default to an empty string when nothing is saved; they are sent unchanged
		// with every request.
		user_id = share.getString("user_id", "");
		mToken = share.getString("token", "");

		// 清理其他日期的历史事件数据
		XunHuDBTools.deleteOtherDayData(getApplicationContext());

		historyListView = findViewById(R.id.historyListView);
		ll_no_data = findViewById(R.id.ll_no_data);

		mTimeRL = findViewById(R.id.rl_time);
		mStartTimeRL = findViewById(R.id.rl_start_time);
		mEndTimeRL = findViewById(R.id.rl_end_time);
		mStartDayTV = findViewById(R.id.tv_start_day);
		mStartTimeTV = findViewById(R.id.tv_start_time);
		mEndDayTV = findViewById(R.id.tv_end_day);
		mEndTimeTV = findViewById(R.id.tv_end_time);
		mStartTimeRL.setOnClickListener(this);
		mEndTimeRL.setOnClickListener(this);

		// With no rows, the list shows ll_no_data instead.
		historyListView.setEmptyView(ll_no_data);
		// Today's "yyyy-MM-dd" text is split into zero-padded year, month and day, so the first
		// request starts at "year-month-01" and ends at today.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date d1 = new Date();
		String t1 = df.format(d1);
		String year = t1.split("-")[0];
		String month = t1.split("-")[1];
		String day = t1.split("-")[2];
		mStartDayTV.setText("01");
		mStartTimeTV.setText(year + "年" + month + "月");
		mEndDayTV.setText(day);
		mEndTimeTV.setText(year + "年" + month + "月");
		mDialog.setMessage("正在获取历史数据");
		// The dialog stays up until message 30 or -1 dismisses it.
		mDialog.show();
		NetworkUtils.getEventData1("2", user_id, year + "-" + month + "-01", t1,
				url, mHandler, mToken);
	}

	/**
	 * Re-queries the server whenever either end of the range changes, using the most recent values
	 * for both ends.
	 */
	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int newYear, int newMonthOfYear,
		        int dayOfMonth) {
			// Builds the "year年MM月" label, with the month zero-padded below 10; the dayOfMonth
			// branches give identical text. newMonthOfYear 2 gives month 3 and the label "…年03月".
			String days;
			if (newMonthOfYear + 1 < 10) {
				if (dayOfMonth < 10) {
					days = new StringBuffer().append(newYear).append("年")
							.append("0").append(newMonthOfYear + 1)
							.append("月").toString();

				} else {
					days = new StringBuffer().append(newYear).append("年")
							.append("0").append(newMonthOfYear + 1)
							.append("月").toString();
				}
			} else {
				if (dayOfMonth < 10) {
					days = new StringBuffer().append(newYear).append("年")
							.append(newMonthOfYear + 1).append("月").toString();
				} else {
					days = new StringBuffer().append(newYear).append("年")
							.append(newMonthOfYear + 1).append("月").toString();
				}
			}

			// Picker months are 0-based, so 1 is added before storing; with choice 0 neither end
			// changes, but the query below still runs.
			if (choice == 1) {
				mStartYear = newYear;
				mStartMonth = newMonthOfYear + 1;
				mStartDay = dayOfMonth;
				// The day is shown zero-padded, e.g. 5 becomes "05".
				if (dayOfMonth < 10) {
					mStartDayTV.setText(String.valueOf("0" + dayOfMonth));
				} else {
					mStartDayTV.setText(String.valueOf(dayOfMonth));
				}
				mStartTimeTV.setText(days);
			} else if (choice == 2) {
				mEndYear = newYear;
				mEndMonth = newMonthOfYear + 1;
				mEndDay = dayOfMonth;
				if (dayOfMonth < 10) {
					mEndDayTV.setText(String.valueOf("0" + dayOfMonth));
				} else {
					mEndDayTV.setText(String.valueOf(dayOfMonth));
				}
				mEndTimeTV.setText(days);
			}
			mDialog.setMessage("正在获取历史数据");
			mDialog.show();
			// Unlike the first query, these dates are built without zero padding: month 3, day 5
			// gives "year-3-5".
			NetworkUtils.getEventData1(
					"2",
					user_id,
					mStartYear + "-" + mStartMonth + "-" + mStartDay,
					mEndYear + "-" + mEndMonth + "-" + mEndDay, url, mHandler,
					mToken);
		}
	};

	@Override
	public void onClick(View view) {
		// DatePickerDialog takes 0-based months, hence the "- 1" on the stored 1-based month.
		switch (view.getId()) {
			case R.id.rl_start_time:
				choice = 1;

				new DatePickerDialog(this, onDateSetListener, mStartYear,
						mStartMonth - 1,
						mStartDay).show();
				break;
			case R.id.rl_end_time:
				choice = 2;
				new DatePickerDialog(this, onDateSetListener, mEndYear,
						mEndMonth - 1,
						mEndDay).show();
				break;
		}
	}

	/**
	 * Branches on resultCode, not requestCode; 200 and 300 come back from photo selection started
	 * with request 100 in setAdapterClick, and "position" names the row being edited.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Start empty so that a row with no earlier photos still gets fresh arrays.
		JSONArray jsonArray = new JSONArray();
		JSONArray imgJsonArray = new JSONArray();
		switch (resultCode) {
			case 200:// 返回的照片路径，多张时以逗号分隔
				String photo_url = data.getStringExtra("photo");
				int posi = data.getIntExtra("position", 0);
				JSONObject jsonObject = (JSONObject) historyList.get(posi);
				if (jsonObject.get("resultPic") != null) {
					imgJsonArray = JSON.parseArray(jsonObject.get("resultPic").toString());
				}
				if (jsonObject.get("resultImgName") != null) {
					jsonArray = JSON.parseArray(jsonObject.get("resultImgName").toString());
				}
				// Several paths arrive as one comma-joined string, possibly in list form; each is
				// cleaned and appended.
				if (photo_url != null & photo_url.contains(",")) {
					String[] imgs = photo_url.split(",");
					for (int i = 0; i < imgs.length; i++) {
						String imageUrl = imgs[i];
						// Cleaning removes spaces and square brackets, so " [/a/b.jpg" becomes
						// "/a/b.jpg".
						if (imageUrl.contains("/ /")) {
							imageUrl = imageUrl.replace("/ /", "/");
						}
						if (imageUrl.contains(" ")) {
							imageUrl = imageUrl.replace(" ", "");
						}
						if (imageUrl.contains("/ ")) {
							imageUrl = imageUrl.replace("/ ", "");
						}
						if (imageUrl.contains("[")) {
							imageUrl = imageUrl.replace("[", "");
						}
						if (imageUrl.contains("]")) {
							imageUrl = imageUrl.replace("]", "");
						}
						// The path goes to resultImgName and a generated name with the same
						// extension goes to resultPic, one entry each, so both arrays keep the
						// same length.
						jsonArray.add(imageUrl);
						// The extension is taken from the last '.', so "/a/b.jpg" ends the name
						// with ".jpg"; the path needs a '.' for this substring to work.
						imgJsonArray.add(DBUtils.createRandomCharData(50) + imageUrl.substring(imageUrl
								.lastIndexOf("."), imageUrl.length()));
					}
				} else {
					String img_path = data.getStringExtra("photo");
					if (img_path.contains("/ /")) {
						img_path = img_path.replace("/ /", "/");
					}
					if (img_path.contains(" ")) {
						img_path = img_path.replace(" ", "");
					}
					if (img_path.contains("/ ")) {
						img_path = img_path.replace("/ ", "");
					}
					if (img_path.contains("[")) {
						img_path = img_path.replace("[", "");
					}
					if (img_path.contains("]")) {
						img_path = img_path.replace("]", "");
					}
					jsonArray.add(img_path);
					imgJsonArray.add(DBUtils.createRandomCharData(50) + img_path.substring(img_path
							.lastIndexOf("."), img_path.length()));
				}
				// Both arrays are stored back as JSON strings; later readers parse them with
				// JSON.parseArray, which accepts either strings or arrays.
				jsonObject.remove("resultPic");
				jsonObject.remove("resultImgName");
				jsonObject.put("resultPic", imgJsonArray.toJSONString());
				jsonObject.put("resultImgName", jsonArray.toJSONString());
				historyList.remove(posi);
				historyList.add(posi, jsonObject);
				// isRefresh 0 makes completed rows show their server pictures again, and the row
				// is redrawn from the updated list.
				mMyBaseAdapter.setIsRefresh(0);
				mMyBaseAdapter.setListData(historyList);
				mMyBaseAdapter.notifyDataSetChanged();
				break;
			case 300:// 返回单张照片路径
				// Here "photo" is a single path taken as-is, with no cleaning.
				String img_path = data.getStringExtra("photo");
				int position = data.getIntExtra("position", 0);
				JSONObject jsonObjectN = (JSONObject) historyList.get(position);
				if (jsonObjectN.get("resultPic") != null) {
					imgJsonArray = JSON.parseArray(jsonObjectN.get("resultPic").toString());
				}
				if (jsonObjectN.get("resultImgName") != null) {
					jsonArray = JSON.parseArray(jsonObjectN.get("resultImgName").toString());
				}
				jsonArray.add(img_path);
				// As in the multi-photo path, the name is 50 random characters plus the file's extension.
				imgJsonArray.add(DBUtils.createRandomCharData(50) + img_path.substring(img_path
						.lastIndexOf("."), img_path.length()));
				jsonObjectN.remove("resultPic");
				jsonObjectN.remove("resultImgName");
				jsonObjectN.put("resultPic", imgJsonArray.toJSONString());
				jsonObjectN.put("resultImgName", jsonArray.toJSONString());
				historyList.remove(position);
				historyList.add(position, jsonObjectN);
				mMyBaseAdapter.setIsRefresh(0);
				mMyBaseAdapter.setListData(historyList);
				mMyBaseAdapter.notifyDataSetChanged();
				break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static reference so the finished activity is not held through it.
		mHandler = null;
	}

	// 显示历史事件列表的adapter
	class MyBaseAdapter extends BaseAdapter {
		/**
		 * Holds the list given by setListData, but getView reads the activity's historyList
		 * instead.
		 */
		private List mHistoryList;
		private Context mContext;
		/**
		 * 0 shows a completed row's server resultPic URLs; 1, set only by message 35, shows the
		 * local resultImgName paths instead.
		 */
		private int isRefresh = 0;//是否需要ui刷新判断
		/**
		 * Mode passed to ShowHistoryImageAdapter and setAdapterClick: 1 means photos can be added
		 * or deleted, 2 means view only; each status branch of getView sets it.
		 */
		private int isWrite = 0;

		public MyBaseAdapter(List historyList, Context context) {
			mHistoryList = historyList;
			mContext = context;

		}

		@Override
		public int getCount() {
			// Counts the adapter's own list, which every caller sets to historyList, so it matches
			// what getView reads.
			return mHistoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return mHistoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SetTextI18n")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so each call builds its listeners, adapters and
			// image downloads from scratch.
			convertView = getLayoutInflater().inflate(R.layout.history_item, null);
			Map historyMap = (Map) historyList.get(position);

			LinearLayout ll_type;
			LinearLayout ll_send_result;
			LinearLayout ll_operator;
			LinearLayout ll_plan;
			TextView timeTextView;
			TextView eventTextView;
			TextView describeTextView;
			TextView typeTV;

			TextView tv_finish_event;
			TextView tv_operator_name;
			TextView tv_plan;
			TextView tv_result;
			RecyclerView rv_animal;
			EditText et_send_result;

			ll_type = convertView.findViewById(R.id.ll_type);
			ll_send_result = convertView.findViewById(R.id.ll_send_result);
			ll_operator = convertView.findViewById(R.id.ll_operator);
			ll_plan = convertView.findViewById(R.id.ll_plan);

			timeTextView = convertView.findViewById(R.id.timeTextView);
			eventTextView = convertView.findViewById(R.id.eventTextView);
			describeTextView = convertView.findViewById(R.id.describeTextView);
			typeTV = convertView.findViewById(R.id.tv_type);

			tv_finish_event = convertView.findViewById(R.id.tv_finish_event);
			tv_operator_name = convertView.findViewById(R.id.tv_operator_name);
			tv_plan = convertView.findViewById(R.id.tv_plan);
			tv_result = convertView.findViewById(R.id.tv_result);
			rv_animal = convertView.findViewById(R.id.rv_animal);
			et_send_result = convertView.findViewById(R.id.et_send_result);
			// Stores the hint in the tag and clears it while the empty field has focus, then
			// restores it when focus leaves and the field is still empty.
			et_send_result.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {// 此处为得到焦点时的处理内容
						if (TextUtils.isEmpty(et_send_result.getText().toString())) {
							et_send_result.setTag(et_send_result.getHint());
							et_send_result.setHint(null);
						}
					} else {// 此处为失去焦点时的处理内容
						if (TextUtils.isEmpty(et_send_result.getText().toString())) {
							et_send_result.setHint(et_send_result.getTag().toString());
						}
					}
				}
			});

			final LinearLayout imagesLinearLayout = convertView
					.findViewById(R.id.imagesLinearLayout);

			// Every row needs an "isWaring" value that parses as an integer; 1 reveals the type
			// bar.
			int isWaring = Integer.valueOf(historyMap.get("isWaring").toString());
			if (isWaring == 1) {
				ll_type.setVisibility(View.VISIBLE);
			}
			timeTextView.setText((String) historyMap.get("eventDate"));
			eventTextView.setText("事件类型：" + historyMap.get("eventType"));
			describeTextView.setText(String.valueOf(historyMap.get("eventDes")));

			String flowStatus = "";
			// flowStatus "0" to "3" picks the status label; only "1" allows editing and finishing,
			// and only "2" shows result text and pictures.
			switch (historyMap.get("flowStatus").toString()) {
				case "0":
					flowStatus = "待处理";
					break;
				case "1":
					flowStatus = "正在处理";
					ll_operator.setVisibility(View.VISIBLE);
					tv_operator_name.setText(historyMap.get("plan").toString());
					ll_send_result.setVisibility(View.VISIBLE);
					tv_result.setVisibility(View.VISIBLE);
					// With no resultImgName the grid starts empty and shows only the add cell.
					JSONArray jsonArray = new JSONArray();
					if (historyMap.get("resultImgName") != null) {
						jsonArray = JSON.parseArray(historyMap.get("resultImgName").toString());
					}
					// The "addPic" placeholder becomes the trailing add button while fewer than 5
					// photos are attached; setAdapterClick treats a tap at index
					// resultImgName.size() as "add". With 3 photos the list has 4 cells, and
					// tapping index 3 opens the picker.
					if (jsonArray.size() < 5) {
						jsonArray.add("addPic");
					}
					isWrite = 1;
					ShowHistoryImageAdapter imageAdapter = new ShowHistoryImageAdapter(ShowHistoryActivity.this, jsonArray, isWrite);
					rv_animal.setAdapter(imageAdapter);
					LinearLayoutManager gridLayoutManager = new LinearLayoutManager(mContext);
					gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
					gridLayoutManager.setAutoMeasureEnabled(true);
					rv_animal.setLayoutManager(gridLayoutManager);
					setAdapterClick(imageAdapter, position, isWrite);
					tv_finish_event.setVisibility(View.VISIBLE);
					// Finishing needs a non-empty result text; the row position and current
					// flowStatus go with the request so the reply can locate and update the row.
					tv_finish_event.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(et_send_result.getText().toString())) {
								mDialog.setMessage("正在确认事件.....");
								mDialog.show();
								NetworkUtils.finishEvent(url, mHandler,
										historyMap.get("eventId").toString(), position, historyMap.get("flowStatus").toString(),
										et_send_result.getText().toString(), mToken);
							} else {
								Toast.makeText(mContext, "请输入巡护事件完成情况", Toast.LENGTH_SHORT).show();
							}

						}
					});
					break;
				case "2":
					flowStatus = "处理完毕";
					ll_plan.setVisibility(View.VISIBLE);
					tv_plan.setText(String.valueOf(historyMap.get("result")));
					// Server pictures are shown only when resultPic contains "http", i.e. after
					// message 35 has replaced local names with URLs; otherwise the local
					// resultImgName paths are shown.
					if (isRefresh == 0) {//判断是否需要ui移植刷新
						if (historyMap.get("resultPic") != null && historyMap.get("resultPic").toString().contains("http")) {
							tv_result.setVisibility(View.VISIBLE);
							JSONArray picJson = JSON.parseArray(historyMap.get("resultPic").toString());
							isWrite = 2;
							ShowHistoryImageAdapter imgAdapter = new ShowHistoryImageAdapter(ShowHistoryActivity.this, picJson, isWrite);
							rv_animal.setAdapter(imgAdapter);
							LinearLayoutManager gridManager = new LinearLayoutManager(mContext);
							gridManager.setOrientation(LinearLayoutManager.HORIZONTAL);
							gridManager.setAutoMeasureEnabled(true);
							rv_animal.setLayoutManager(gridManager);
							setAdapterClick(imgAdapter, position, isWrite);
						}
					} else {//已经被更新过
						if (historyMap.get("resultImgName") != null) {
							tv_result.setVisibility(View.VISIBLE);
							JSONArray picJson = JSON.parseArray(historyMap.get("resultImgName").toString());
							isWrite = 1;
							ShowHistoryImageAdapter imgAdapter = new ShowHistoryImageAdapter(ShowHistoryActivity.this, picJson, isWrite);
							rv_animal.setAdapter(imgAdapter);
							LinearLayoutManager gridManager = new LinearLayoutManager(mContext);
							gridManager.setOrientation(LinearLayoutManager.HORIZONTAL);
							gridManager.setAutoMeasureEnabled(true);
							rv_animal.setLayoutManager(gridManager);
							setAdapterClick(imgAdapter, position, isWrite);
						}
					}
					break;
				case "3":
					flowStatus = "已完成";
					break;
				default:
					break;
			}
			typeTV.setText(flowStatus);
			final List list = new ArrayList<Map>();

			// 事件图片地址列表
			JSONArray imgPics = JSONArray.parseArray(historyMap.get("eventPics").toString());

			for (int i = 0; i < imgPics.size(); i++) {
				final ImageView eventImageView = new ImageView(getApplicationContext());
				eventImageView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils
						.dp2px(getApplicationContext(),
								80.0F), DensityUtils
						.dp2px(getApplicationContext(),
								80.0F)));
				eventImageView.setPadding(5, 5, 5, 5);
				eventImageView.setAdjustViewBounds(true);
				eventImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

				final String url = imgPics.getString(i);

				// 异步加载图片，完成后在ui线程中显示
				Request request = new Request.Builder().get().url(url).build();
				// The download runs asynchronously; onResponse runs off the main thread, so the
				// bitmap is applied through runOnUiThread.
				mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

					@Override
					public void onResponse(Call call, Response res)
							throws IOException {
						InputStream bis = res.body().byteStream();

						Bitmap bit = null;
						try {
							// Decodes a sampled bitmap for an 80×80 slot; on failure bit stays
							// null, the view stays blank and its click does nothing.
							bit = FileUtils.getFitSampleBitmap(bis,
									80, 80);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Map map = new HashMap();
						map.put("eventImageView", eventImageView);
						map.put("imagesLinearLayout", imagesLinearLayout);
						map.put("listImage", url);
						Bundle bundle = new Bundle();
						bundle.putParcelable("bitmap", bit);
						map.put("bundle", bundle);
						list.add(map);

						final Bitmap bitmap = bit;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								eventImageView.setImageBitmap(bitmap);
								eventImageView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (bitmap != null) {
											Intent intent = new Intent(ShowHistoryActivity.this, ImageDetailActivity.class);
											// Sends an 80×80 copy in the intent along with the
											// URL, keeping the extra small.
											intent.putExtra("bitmap", Bitmap.createScaledBitmap(bitmap,
													80, 80, true));
											intent.putExtra("url", url);
											startActivity(intent);
										}
									}
								});
							}
						});

						bis.close();
					}

					@Override
					public void onFailure(Call call, IOException e) {

						Log.e("ShowHistoryActivity", String.valueOf(e.getMessage()));
						Log.e("ShowHistoryActivity", "图片加载失败");
					}
				});
				// Each view is inserted at index 0 before its download finishes, so the pictures
				// appear in reverse order: URLs A, B, C show as C, B, A.
				imagesLinearLayout.addView(eventImageView, 0);
			}

			return convertView;
		}

		// 设置列表数据
		public void setListData(List historyList) {
			// Only swaps the reference; callers follow it with notifyDataSetChanged.
			this.mHistoryList = historyList;

		}

		public void setIsWrite(int isWrite) {//设置是否可编辑varible
			this.isWrite = isWrite;
		}

		public void setIsRefresh(int isHttpResult) {//通过接口判断是否需要ui刷新
			this.isRefresh = isHttpResult;
		}

		/**
		 * 图片点击：可编辑时添加或删除处理结果图片，否则查看大图
		 */
		private void setAdapterClick(final ShowHistoryImageAdapter adapter, final int position, final int isWrite) {
			// position is the row and posit the tapped cell; each action rereads the row from
			// historyList at tap time, so it sees edits made since the adapter was built.
			adapter.setOnItemClickListener(new ShowHistoryImageAdapter.OnItemClickListener() {
				@Override
				public void setOnItemClickListener(View view, int posit) {
					if (isWrite == 1) {
						JSONObject jsonObject = (JSONObject) historyList.get(position);
						JSONArray resultImgName = new JSONArray();
						if (jsonObject.get("resultImgName") != null) {
							resultImgName = JSON.parseArray(jsonObject.get("resultImgName").toString());
						}
						// A tap on the cell just past the last photo is the add button;
						// photoNumber reports how many are already attached, and the reply comes
						// back through onActivityResult.
						if (posit == resultImgName.size()) {
							Intent intent = new Intent(mContext, SelectPhotoActivity.class);
							intent.putExtra("position", position);//历史巡护事件图片更新的时候
							intent.putExtra("photoNumber", resultImgName.size());
							intent.putExtra("maxPhoto", 8);
							((ShowHistoryActivity) mContext).startActivityForResult(intent, 100);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("删除此张图片！");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Removes the same index from both arrays so resultImgName and
									// resultPic stay aligned; they are stored back as arrays, not
									// strings.
									JSONObject newObject = (JSONObject) historyList.get(position);
									JSONArray newImagesName = JSON.parseArray(newObject.get("resultImgName").toString());
									JSONArray newImages = JSON.parseArray(newObject.get("resultPic").toString());
									newImagesName.remove(posit);
									newImages.remove(posit);
									newObject.remove("resultImgName");
									newObject.remove("resultPic");
									newObject.put("resultImgName", newImagesName);
									newObject.put("resultPic", newImages);
									historyList.remove(position);
									historyList.add(position, newObject);
									if (isWrite != 2) {
										adapter.setImages(newImagesName);
									} else {
										adapter.setImages(newImages);
									}

									// Both notifies are needed: the first redraws the photo strip
									// and the second redraws the row.
									adapter.notifyDataSetChanged();
									notifyDataSetChanged();
								}
							});
							builder.setNegativeButton("取消", null);
							builder.show();
						}
					} else {
						// In view mode the tapped index selects a URL from resultPic, and the
						// detail screen opens only when that entry is non-empty.
						JSONObject newObject = (JSONObject) historyList.get(position);
						if (newObject.getString("resultPic") != null) {
							JSONArray newJSONArray = JSON.parseArray(newObject.getString("resultPic").toString());
							if (!TextUtils.isEmpty(newJSONArray.get(posit).toString())) {
								Intent intent = new Intent(mContext, ImageDetailActivity.class);
								intent.putExtra("url", newJSONArray.get(posit).toString());
								mContext.startActivity(intent);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * 主线程，与子线程进行事件传递
	 */
	class MyHandler extends Handler {
		/**
		 * Runs on the main thread: 0 places prepared images, 1 applies a finished-event reply, 30
		 * loads the list, 35 uploads result photos, and -1 reports an error.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case SET_IMAGE:
					// Each map carries the same keys that the download callback in getView builds:
					// the view, its container, the URL and a bundle holding the bitmap.
					List listS = (List) msg.obj;
					for (int i = 0; i < listS.size(); i++) {
						Map map = (Map) listS.get(i);
						final ImageView eventImageView = (ImageView) map.get("eventImageView");
						Bundle bundler = (Bundle) map.get("bundle");
						Bitmap bitmap = Bitmap.createScaledBitmap((Bitmap) bundler.getParcelable("bitmap"), 80,
								80, true);
						eventImageView.setImageBitmap(bitmap);

						final String s = (String) map.get("listImage");
						LinearLayout imagesLinearLayout = (LinearLayout) map
								.get("imagesLinearLayout");
						imagesLinearLayout.addView(eventImageView, 0);
						Bundle b = new Bundle();
						b.putParcelable("bitmap",
								(Bitmap) bundler.getParcelable("bitmap"));
						// The bitmap bundle is kept as the view's tag so the click can pass it to
						// ImageDetailActivity as extras.
						eventImageView.setTag(b);
						eventImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								Intent intent = new Intent(ShowHistoryActivity.this, ImageDetailActivity.class);
								intent.putExtras((Bundle) eventImageView
										.getTag());
								startActivity(intent);

							}
						});
					}

					break;
				case 1:
					mDialog.dismiss();
					// Skips everything when no list has loaded yet, though the dialog is still
					// dismissed.
					if (historyList != null && historyList.size() > 0) {
						JSONObject newObject = (JSONObject) msg.obj;
						String type = newObject.getString("flowStatus");
						String event;
						int position;
						Map historyMap;
						// A reply carrying "position" names its row directly and also sends
						// {"code":120} over the socket session; failures there are swallowed so
						// the row update still happens.
						if (newObject.getInteger("position") != null) {
							position = newObject.getInteger("position");//历史巡护事件更新的时候会调用到
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("code", 120);//发出指令命令
							try {
								SocketService.session.write(jsonObject.toJSONString());
							} catch (Exception e) {

							}
						} else {//常规巡护事件完成时候会调用
							event = newObject.getString("eventId");
							position = 0;
							// Otherwise the row is found by eventId; the last match wins, and row
							// 0 is used when nothing matches.
							for (int i = 0; i < historyList.size(); i++) {
								Map newHistoryMap = (Map) historyList.get(i);
								String newEvent = (String) newHistoryMap.get("eventId");
								if (event.equals(newEvent)) {
									position = i;
								}
							}
						}
						historyMap = (Map) historyList.get(position);//根据eventId获取到需要进行更新的value值
						// Only fields present in the reply are copied; flowStatus is always
						// overwritten, so the redraw moves the row to its new status branch.
						if (newObject.getString("result") != null) {
							String result = newObject.getString("result");
							historyMap.remove("result");
							historyMap.put("result", result);
						}
						if (newObject.getString("plan") != null) {
							historyMap.remove("plan");
							historyMap.put("plan", newObject.getString("plan"));//根据eventId更新对应的巡护事件处理意见
							historyMap.remove("operatorName");
							historyMap.put("operatorName", newObject.getString("operatorName"));//根据eventId更新对应的巡护事件处理人
						}
						historyMap.remove("flowStatus");
						historyMap.put("flowStatus", type);//根据eventId更新对应的巡护事件状态
						historyList.remove(position);
						historyList.add(position, historyMap);
						mMyBaseAdapter.setIsRefresh(0);//进行ui刷新
						mMyBaseAdapter.setListData(historyList);
						mMyBaseAdapter.notifyDataSetChanged();

						// Rows with local photos go on to the photo-name request, and the dialog
						// stays up until the uploads finish in message 35.
						if (historyMap.get("resultImgName") != null) {
							mDialog.setMessage("文字上传完毕，正在上传图片,请勿关闭");
							mDialog.show();
							NetworkUtils.updateEvenResultPic(position, historyMap.get("resultImgName").toString(), historyMap.get("resultPic").toString(),
									historyMap.get("eventId").toString(), url, mHandler, mToken);
						}
					}

					break;
				case 30:
					// The first reply creates and attaches the adapter; later replies reuse it
					// with the new list.
					historyList = (List) msg.obj;
					if (mMyBaseAdapter != null) {
						mMyBaseAdapter.setIsRefresh(0);
						mMyBaseAdapter.setListData(historyList);
						mMyBaseAdapter.notifyDataSetChanged();
					} else {
						mMyBaseAdapter = new MyBaseAdapter(historyList, ShowHistoryActivity.this);
						historyListView.setAdapter(mMyBaseAdapter);
					}
					mDialog.dismiss();
					break;
				case 35://对巡护事件照片进行更新的时候会调用
					// Finished results are served from this fixed path under imgCommitHost.
					final String imgUrl = imgCommitHost + "/eventPic/hbh/";
					JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
					final int posi = jsonObject.getInteger("position");
					final JSONArray resultImgName = JSON.parseArray(jsonObject.get("resultImgName").toString());
					final JSONArray resultPic = JSON.parseArray(jsonObject.get("resultPic").toString());//手机端压缩过的图片地址
					// One thread runs the uploads in submission order, off the main thread; the
					// one-element array lets the tasks AND their results together, so any failed
					// upload turns the final toast into the failure text.
					final ExecutorService executor = Executors.newSingleThreadExecutor();
					final boolean[] uploaded = {true};
					for (int i = 0; i < resultImgName.size(); i++) {
						// resultImgName holds local paths and resultPic the generated remote
						// names, paired by index; the remote name is captured before the entry is
						// rewritten below.
						final String localPath = resultImgName.get(i).toString();
						final String remoteName = resultPic.get(i).toString();
						executor.submit(new Runnable() {
							@Override
							public void run() {
								if (port.equals("21")) {
									uploaded[0] &= NetworkUtils.ftpUploadLittleImage(host, port, name, psw, remotePath, "", localPath, remoteName);
								} else {
									uploaded[0] &= NetworkUtils.sftpUploadLittleImage(host, port, name, psw, remotePath, "", localPath, remoteName);
								}
							}
						});
						// Records each local/remote pair under "event" on the main thread, while
						// the uploads are still queued or running.
						ImagesDBTools.addImageName(ShowHistoryActivity.this, resultImgName.get(i).toString(), resultPic.get(i).toString(), "event");
						String img = resultPic.get(i).toString();
						// Replaces the bare name with the full URL, so "x.jpg" becomes imgUrl +
						// "x.jpg"; the row then holds "http" URLs that getView accepts.
						resultPic.remove(i);
						resultPic.add(i, imgUrl + img);
					}
					// Queued after every upload, this task posts the dialog dismissal and the toast back
					// to this handler once all of them have been tried.
					executor.submit(new Runnable() {
						@Override
						public void run() {
							MyHandler.this.post(new Runnable() {
								@Override
								public void run() {
									// Skips the dialog and toast if the activity is already
									// closing.
									if (isFinishing()) {
										return;
									}
									mDialog.dismiss();
									Toast.makeText(ShowHistoryActivity.this, uploaded[0] ? "图片上传成功" : "图片上传失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
					// Stops new submissions; the queued uploads and the final toast task still
					// run, after which the thread ends.
					executor.shutdown();
					JSONObject newJsonObject = (JSONObject) historyList.get(posi);
					newJsonObject.remove("resultPic");
					newJsonObject.put("resultPic", resultPic);
					historyList.remove(posi);
					historyList.add(posi, newJsonObject);
					// isRefresh 1 makes completed rows show their local resultImgName paths, which
					// are already on the device while the uploads are still running.
					mMyBaseAdapter.setIsRefresh(1);
					mMyBaseAdapter.setIsWrite(1);
					mMyBaseAdapter.setListData(historyList);
					mMyBaseAdapter.notifyDataSetChanged();
					break;
				case -1:
					mDialog.dismiss();
					// Without a connection a fixed network message is shown; otherwise msg.obj is
					// shown as the error text, so it must be non-null.
					if (!NetworkUtils.isNetworkConnected(ShowHistoryActivity.this)) {
						Toast.makeText(ShowHistoryActivity.this, "连接访问异常，请打开网络1",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(ShowHistoryActivity.this, msg.obj.toString(),
								Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
			}
		}
	}
}
