package com.britelin.spt.mobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.alibaba.fastjson.JSONArray;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.dialog.LhSelectDateDialog;
import com.britelin.spt.mobile.entity.InformationTable;
import com.britelin.spt.mobile.entity.MapMarkTable;
import com.britelin.spt.mobile.utils.NetworkUtils;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;

public class GaodeMapFragment extends SupportMapFragment implements View.OnClickListener, LocationSource,
        AMap.OnMapClickListener, AMap.OnMarkerClickListener, LhSelectDateDialog.OnSelectDateListener
{
	private String mToken;
	private String staffId;
	private String permissionType;
	private Activity mActivity;
	public View view;
	public static AppInterface appInterface;
	public static Handler mMyHandler;

	class AppInterface {

		/**
		 * Callable from page script; returns a JSON array string, "[]" when nothing matches or the
		 * query fails.
		 */
		@JavascriptInterface
		public String getInthedayMapMarkTable() {

			//获取当前系统日期
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			JSONArray array = new JSONArray();

			try {
				List<MapMarkTable> recordBeanList = DataSupport.where("user_id = ? and time like ?  ", staffId,df.format(date)).find(MapMarkTable.class);

				if(recordBeanList.size()>0) {
					for (int i=0;i<recordBeanList.size();i++) {
						MapMarkTable mapMarkTable =recordBeanList.get(i);
						array.add(mapMarkTable);
					}
				}
			} catch (DataSupportException e) {


			}
			Log.e("getMapMarkTable",array.toString());
			return array.toString() ;
		}

		@JavascriptInterface
		public String getOneMapMarkTable(String id) {

			JSONArray array = new JSONArray();

			try {
				List<MapMarkTable> recordBeanList = DataSupport.where("task_id = ? ", id).find(MapMarkTable.class);
				if(recordBeanList.size()>0) {
					for (int i=0;i<recordBeanList.size();i++) {
						MapMarkTable mapMarkTable =recordBeanList.get(i);
						array.add(mapMarkTable);
					}
					Log.e("getMapMarkTable",array.toString());
				}
			} catch (DataSupportException e) {


			}
			return array.toString() ;
		}

	}

	class MyWebViewClient extends WebViewClient {
		/**
		 * 拦截 页面所有url链接跳转
		 * 这里可以统一拦截加入自己的逻辑
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("nan://.....")) {

			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 *  在页面加载结束时回调
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// 只有巡护才执行
			if(permissionType.indexOf("巡护")!=-1){
				//初始化巡护信息
				initWarningMarker();
				appInterface.mapAddwms();
				SharedPreferences sharedPreferences = mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				String status = sharedPreferences.getString("login_status", "");
				// Offline login draws from the locally stored boundary data instead of the
				// network.
				if(status.equals("离线")){

					try{
						List<InformationTable> recordBeanList = DataSupport.where("user_id = ? ", staffId).find(InformationTable.class);
						InformationTable Bean = null;
						if (recordBeanList.size() != 0) {
							Bean = recordBeanList.get(0);
						}
						if (Bean != null) {
							// All rows for this user are deleted though only the first is sent, so
							// the stored boundary data is used once; a later page load sends
							// nothing.
							DataSupport.deleteAll(InformationTable.class, "user_id = ?",staffId);
							Message message = new Message();
							// what = 1 tells mMyHandler the payload is boundary and stake data;
							// the handler must already be set.
							message.what = 1;
							message.obj = Bean.getBoundaryandStake();
							mMyHandler.sendMessage(message);
						}
					} catch (DataSupportException e) {
					}
				}else{
					//画边界
					NetworkUtils.getPolygonPoints(staffId, DefineDBTools.getUrl(getMyActivity(), "host"),mMyHandler, mToken);
					//画桩
					NetworkUtils.getPolygonPoints2(staffId, DefineDBTools.getUrl(getMyActivity(), "host"),mMyHandler, mToken);
				}
			}else{
				appInterface.btmHide();
			}
		}
	}
}
