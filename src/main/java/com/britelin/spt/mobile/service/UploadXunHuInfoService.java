/*
 * Runs once per start: onCreate reads the server address, token and FTP settings, gathers every
 * pending patrol record, posts them all as one JSON array to the saveEvent endpoint, then stops
 * the service. Settings come from DefineDBTools, and when sync is on they are replaced by the
 * stored host and the first FTPHost config. The image paths collected while building the JSON are
 * captured by the OkHttp callback. Only after a successful reply does that callback mark all
 * records uploaded, send a refresh notice over SocketService.session and upload the images one by
 * one on a single-thread executor. A done message with the record count goes to
 * TourEventActivity's handler right after the request is enqueued, without waiting for the reply.
 */
package com.britelin.spt.mobile.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.Message;

import com.britelin.spt.mobile.activity.TourEventActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.XunHuDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.L;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SharePreferenceUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传巡护信息
 * 上传文字、上传图片
 */
public class UploadXunHuInfoService extends Service {
	/**
	 * Assigned only inside the response callback, so it stays null if no successful reply arrives.
	 */
	ExecutorService executor;
	public static String user_id;
	public static String user_name;
	private final int UPLOAD_FAIL = -1;
	private final int UPLOAD_SUCCESS = 1;
	/**
	 * The what code of the message sent to TourEventActivity's handler once the request has been
	 * enqueued.
	 */
	private final int UPLOAD_DONE = 3;
	private final int UPLOAD_XUN_HU_INFO = 0;
	private final int NO_DATA = 4;
	private final int FTP_PARAM = 0;
	private final int NO_SERVICE_FILE = 5;
	private final int XUN_HU_PATH = 1;
	private final int WSDL_PATH = 1;
	private SQLiteDatabase db;
	/**
	 * Number of pending records found; also sent as arg1 of the done message.
	 */
	private int count = 0;
	private int i = 0;
	private OkHttpClient okHttpClient;
	public static String token;
	private String url;
	private String host;
	private String port;
	private String name;
	/**
	 * Formats the timestamps passed to FileUtils.printLog in every error path.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String psw;
	private String remotePath;
	/**
	 * Non-empty only when sync is on and FTPHost configs exist; the upload task uses it to choose
	 * between FTP and SFTP.
	 */
	List<Configs> ftpList;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		// Falls back to an empty string when no token is stored, and that value is still sent as
		// the token header.
		token =preferences.getString("token","" );
		//获取url地址
		url = DefineDBTools.getUrl(getApplicationContext(), "host");

		//获取FTP
		host = DefineDBTools.getFTPUrl(getApplicationContext(), "ip");
		port = DefineDBTools.getFTPUrl(getApplicationContext(), "port");
		name = DefineDBTools.getFTPUrl(getApplicationContext(), "clientName");
		psw = DefineDBTools.getFTPUrl(getApplicationContext(), "clientPwd");
		remotePath = DefineDBTools.getFTPUrl(getApplicationContext(), "radius");

		okHttpClient = new OkHttpClient();
		L.d("my_log","上传巡护事件服务启动");
		// With sync on, the host from DefineDBTools replaces url only when it is non-null, and the
		// first FTPHost config replaces all five FTP values.
		if (DefineDBTools.isSync(getApplicationContext())) {
			String mobile = DefineDBTools.getUrl(getApplicationContext(), "host");
			if (mobile != null) {
				url = mobile;
			}
			
			ftpList = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "FTPHost");
			if (ftpList != null && ftpList.size() > 0) {
				Configs configs = ftpList.get(0);
				host = configs.getValA();
				port = configs.getValB();
				name = configs.getValC();
				psw = configs.getValD();
				remotePath = configs.getVal();
			}
		}
		// 获取所有未上传
		final List<Map<String, Object>> list_xun_hu = XunHuDBTools.getDataByStatus(this);

		// 判断网络是否连接,上传巡护事件
		if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
			// With no pending records, no request is made.
			count = list_xun_hu.size();
			if (count > 0) {
				final List<String> imgPathList = new ArrayList<String>();
				JSONArray jsonArray = new JSONArray();
				for (int index = 0; index < count; index++) {
					Map<String, Object> map = list_xun_hu.get(index);
					// Each record map must hold every key read here with a non-null value, because
					// toString is called directly and a missing one throws.
					final String user_id = map.get("user_id")
							.toString();
					map.get("user_name")
							.toString();
					final String path = map.get("path").toString()
							+ "";
					final String file_name = map.get("file_name")
							.toString();
					final String lei_xing = map.get("lei_xing")
							.toString();
					final String time = map.get("time")
							.toString();
					final String longitude = map.get("longitude")
							.toString();
					final String latitude = map.get("latitude")
							.toString();
					final String altitude = map.get("altitude")
							.toString();
					final String describe = map.get("describe")
							.toString();
					final String isWaring = map.get("is_waring").toString();//是否是告警事件
					L.e("my_log","文件名称："+file_name);
					// An empty file_name still yields one empty element, so filepath[0] always
					// exists; the later loop skips blank entries.
					String[] filepath = file_name.split("[,]");
					L.e("my_log","图片路径数组0："+filepath[0]);
					List<String> flies = new ArrayList<>();//组装的图片名称
					L.e("my_log","上传图片名称："+flies.toString().substring(1,flies.toString().length()-1).replace(" ",""));
					try {
						JSONObject jsonObject = new JSONObject();
						JSONArray eventPic = new JSONArray();
						if (file_name.isEmpty()){
							// org.json removes the key when given null, so a record without images
							// is sent with no eventPics field.
							jsonObject.put("eventPics",null);
						}else {
							for (int i = 0;i<filepath.length;i++){
								JSONObject files = new JSONObject();
								// Only the last path segment is sent as the picture name, e.g. "
								// a/b/x.jpg" becomes "x.jpg".
								String[] split = filepath[i].trim().split("/");
								flies.add(split[split.length-1]);
								files.put("name",split[split.length-1]);
								files.put("occurDate",time);
								eventPic.put(files);
							}
							jsonObject.put("eventPics",eventPic);

						}
						jsonObject.put("occurDate",time);
						jsonObject.put("lon",longitude);
						jsonObject.put("lat",latitude);
						jsonObject.put("alt",altitude);
						if (describe.isEmpty()){
							jsonObject.put("description",null);
						}else {
							jsonObject.put("description",describe);
						}


						jsonObject.put("staffId",user_id);
						jsonObject.put("tasksId",SharePreferenceUtils.getTaskID(getApplicationContext()));
						jsonObject.put("configId",lei_xing);
						jsonObject.put("isWaring",isWaring);
						jsonArray.put(jsonObject);
						L.d(UploadXunHuInfoService.class.getSimpleName(),jsonArray.toString());
					} catch (JSONException e) {
						e.printStackTrace();
						L.d(UploadXunHuInfoService.class.getSimpleName(),e.getMessage());
						FileUtils.printLog(dateFormat.format(new Date(System.currentTimeMillis())), UploadXunHuInfoService.class.getSimpleName(), "组装json对象", e.getMessage());
					}

					for (int i = 0; i < filepath.length; i++) {
						if (filepath[i].trim().isEmpty()) {
							continue;
						}
						//file_name 文件名  path 文件夹路径
						String OnePath = "";
						if (!path.equals("")) {
							// Example: path "/sd/img" and entry " x.jpg" give "/sd/img/x.jpg";
							// with an empty path the trimmed entry is used as is.
							OnePath = path + "/" + filepath[i].trim();
						} else {
							OnePath = filepath[i].trim();
						}

						imgPathList.add(OnePath);
					}
					L.d("my_log","id:" + user_id);
				}
				String json  = jsonArray.toString();
				L.d("my_log",json);
				// jsonArray.toString gives at least "[]", so the request is still sent even if
				// every record failed to build.
				if (json != null&&!json.equals("")){
					okHttpClient.newBuilder()
							//设置连接超时时间
							.connectTimeout(10, TimeUnit.SECONDS)
							//设置读取超时时间
							.readTimeout(10,TimeUnit.SECONDS)
							.build();
					RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
					Request request = new Request.Builder()
							.url(url+"/api/patrol/saveEvent")
							.addHeader("Content-Type", "application/json")
							.addHeader("token",token)
							.post(body)
							.build();
					// The callback runs on OkHttp's thread after stopSelf has already been called,
					// so it reads the url, FTP fields and imgPathList captured here.
					okHttpClient.newCall(request).enqueue(new Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							L.d("my_log", " UploadXunHunInfoService："+url+"/api/patrol/saveEvent" + e.getMessage());
							e.printStackTrace();
							FileUtils.printLog(dateFormat.format(new Date(System.currentTimeMillis())), UploadXunHuInfoService.class.getSimpleName(), "上传巡护文字信息", e.getMessage());
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							// Only a reply with success 1 marks the records as uploaded; an error
							// status, a refused reply (e.g. an expired token) or a transport failure
							// in onFailure leaves them pending.
							String result = response.body().string().toString();
							L.d("my_log", " UploadXunHunInfoService："+url+"/api/patrol/saveEvent" + result);
							boolean saved;
							try {
								// optInt yields 0 when success is absent or not numeric, and an
								// unparseable body throws, so both count as not saved.
								saved = response.isSuccessful() && new JSONObject(result).optInt("success") == 1;
							} catch (JSONException e) {
								saved = false;
							}
							if (!saved) {
								return;
							}
							// 修改上传状态
							XunHuDBTools.updateAllStatus(UploadXunHuInfoService.this);
							//通知刷新
							com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
							obj.put("code", 110);
							obj.put("isRefresh", 1);
							// Any exception from the socket write is swallowed so the image upload
							// still starts.
							try {
								SocketService.session.write(obj.toJSONString());
							} catch (Exception e2) {
							}
							// 上传图片
							executor = Executors.newSingleThreadExecutor();
							// The try wraps the whole loop, so an exception from one upload ends
							// it and the later images in the list are not attempted in this run.
							executor.submit(new Runnable() {
								@Override
								public void run() {
									try {
										// 判断ftp配置参数
										for (int i = 0; i < imgPathList.size(); i++) {
											if (ftpList != null && ftpList.size() > 0) {
												// Example: with configs loaded, port "21" uses FTP
												// and "22" uses SFTP; without configs, FTP is used
												// whatever the port.
												if (port.equals("21")) {
													NetworkUtils.ftpUploadLittleImage(host, port, name,
															psw, remotePath, "",
															imgPathList.get(i).toString(), null);
												} else {
													NetworkUtils.sftpUploadLittleImage(host, port, name,
															psw, remotePath, "",
															imgPathList.get(i).toString(), null);
												}
											} else {
												NetworkUtils.ftpUploadLittleImage(host, port, name, psw,
														remotePath, "",
														imgPathList.get(i).toString(), null);
											}
										}
									} catch (Exception e1) {
										e1.printStackTrace();
										L.d("saveEvent", "上传异常");
										FileUtils.printLog(dateFormat.format(new Date(System.currentTimeMillis())), UploadXunHuInfoService.class.getSimpleName(), "130:上传图片",e1.getMessage());
									}

								}
							});
							// Lets the one submitted task finish while refusing further tasks.
							executor.shutdown();

						}
					});
				}
				// Sent as soon as the request is enqueued, so the activity hears of completion
				// before the server has replied; a failure to send is only printed.
				try {
					Message msg_xun_hu_done = new Message();
					msg_xun_hu_done.what = UPLOAD_DONE;
					msg_xun_hu_done.arg1 = count;
					msg_xun_hu_done.arg2 = i;
					TourEventActivity.mHandler.sendMessage(msg_xun_hu_done);
				} catch (Exception e) {
					e.printStackTrace();
				}
				L.d("my_log","巡护事件上传结束");
			}

		} else {
			L.d("my_log", "无法访问网络");
			FileUtils.printLog(dateFormat.format(new Date(System.currentTimeMillis())), UploadXunHuInfoService.class.getSimpleName(), "上传巡护事件", "无法访问网络");
		}
		// Reached in every branch, including no network and no pending records; the enqueued call
		// and its executor carry on without the service.
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The executor may be null here, or already shut down by the callback, so it is shut down
		// only when it exists and is still running.
		if (executor!=null&&!executor.isShutdown()){
			executor.shutdown();
		}
	}
}
