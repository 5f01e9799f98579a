/*
 * Shows one identification record read-only. initFindView sets the title and calls FillingTtUI,
 * which parses the JSON string in the "date" intent extra. The string members "species" and "user"
 * inside that record are parsed as JSON in turn. Their fields and the outer record's fields fill
 * the report and identification text views, and Picasso loads the species image from the server
 * prefix plus species.path. showTooBar, back and isNetworkAvailable are separate helpers.
 */
package com.britelin.spt.mobile.activity.CollectionanimalsAndplants;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;

import uk.co.senab.photoview.PhotoView;

public class CollectionDetailsActivity extends BaseActivity {
	private PhotoView photoView;

	private TextView tv_title; //标题
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View getContentView() {
		return getLayoutInflater().inflate(R.layout.actibity_collection_details, null);
	}

	@Override
	protected void initFindView(Bundle savedInstanceState) {
		mMenuTwoTV.setVisibility(View.GONE);
		photoView = (PhotoView) findViewById(R.id.photoview);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("详    情");

		FillingTtUI();
	}

	/**
	 * UI填充  人员
	 */
	private void FillingTtUI() {
		// Any parse error or missing field is logged and otherwise swallowed. Views set before the failure keep their
		// new text, and the rest keep their layout defaults.
		try {
			String date = getIntent().getStringExtra("date");

			JSONObject jsonObject = JSON.parseObject(date);
			JSONObject species = JSON.parseObject(jsonObject.getString("species"));

			// Only type "1" shows "动物"; any other value shows "植物", and a missing type makes
			// equals throw.
			if (species.getString("type").equals("1")) {
				((TextView) findViewById(R.id.report_species)).setText("动物");
			} else {
				((TextView) findViewById(R.id.report_species)).setText("植物");
			}
			((TextView) findViewById(R.id.report_name)).setText(species.getString("name"));
			((TextView) findViewById(R.id.report_note)).setText(species.getString("opinion"));
			((TextView) findViewById(R.id.report_lonlat)).setText(species.getString("lon") + "/" + species.getString("lat"));
			// The identification side takes the person from user and the type, name and remark
			// from the outer record. Its coordinates repeat the species' values, with lon shown
			// first.
			JSONObject user = JSON.parseObject(jsonObject.getString("user"));

			((TextView) findViewById(R.id.identification_people)).setText(user.getString("name"));
			if(jsonObject.getString("type").equals("1")){
				((TextView) findViewById(R.id.identification_species)).setText("动物");
			}else {
				((TextView) findViewById(R.id.identification_species)).setText("植物");
			}

			((TextView) findViewById(R.id.identification_name)).setText(jsonObject.getString("name"));

			((TextView) findViewById(R.id.identification_lonlat)).setText(species.getString("lon") + "/" + species.getString("lat"));

			((TextView) findViewById(R.id.identification_opinion)).setText(jsonObject.getString("remark"));

			// Loads asynchronously and shows default_img until the download finishes.
			Picasso.with(this)
					.load(getResources().getString(R.string.web_head_image_server_url) + species.getString("path"))
					.placeholder(R.drawable.default_img).into(photoView);

		}catch (Exception e){
			Log.e("CollectionDetails", "Failed to fill collection details", e);
		}
	}

	/**
	 * 设置顶部为透明
	 */
	private void showTooBar() {
		Window window = getWindow();
		// From KITKAT up the status bar is made translucent, so content can draw beneath it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
	}

	/**
	 * 返回
	 *
	 * @param v
	 */
	public void back(View v) {
		// The View parameter lets a layout's onClick attribute call this method.
		finish();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 判断网络是否有效 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns true only when a ConnectivityManager exists and reports an active network that
		// isAvailable. With no active network getActiveNetworkInfo returns null and the result
		// stays false. The application context is used, so the caller's context is not retained.
		boolean available = false;
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkinfo = cm.getActiveNetworkInfo();
			if (networkinfo != null && networkinfo.isAvailable()) {
				available = true;
			}
		}
		return available;
	}

}
