package com.britelin.spt.mobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.EdilonlatGotoActivity;
import com.britelin.spt.mobile.activity.ElectronicNetBar.AlarmlnFormationDetailActivity;
import com.britelin.spt.mobile.activity.NavigationInterfaceActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.Pest.TaskDetailsActivity;
import com.britelin.spt.mobile.activity.Pest.UpDetailsActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.compass.View.Mi;
import com.britelin.spt.mobile.compass.View.Mi_blue;
import com.britelin.spt.mobile.dialog.LhSelectDateDialog;
import com.britelin.spt.mobile.entity.MapMarkTable;
import com.britelin.spt.mobile.utils.ImageUtils;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;

public class GaodeMapFragment extends SupportMapFragment implements View.OnClickListener, LocationSource, AMap.OnMapClickListener, AMap.OnMarkerClickListener,
        LhSelectDateDialog.OnSelectDateListener {
    public View view;
    private String doitdata;
    private Activity mActivity;
    private Mi miui;
    private Mi_blue miui_blue;
    private String alarmEventdata = "";

    private WebView webView = null;
    private String kakoushuju;
    private String bchshuju;
    private String user_info = "";
    private String User = "";
    private String rescueListsource = "";
    private String staffId;

    public static Handler mMyHandler;


    public class listAdapter extends BaseAdapter {
        private Context mContext;
        private List data;

        public listAdapter(Context c, List data) {
            this.data = data;
            mContext = c;
        }


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder hanli;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_simple, null);//关联布局文件
                hanli = new ViewHolder(convertView);
                convertView.setTag(hanli);
            } else {
                hanli = (ViewHolder) convertView.getTag();
            }
            hanli.name.setText("" + data.get(position));
            hanli.view_line.setVisibility(View.GONE);
            return convertView;
        }

        class ViewHolder {
            public TextView name;
            public TextView view_line;

            public ViewHolder(View view) {
                name = (TextView) view.findViewById(R.id.name);
                view_line = (TextView) view.findViewById(R.id.view_line);
            }
        }
    }

    class AppInterface {
        private Context mCtx;

        public AppInterface(Context ctx) {
            mCtx = ctx;
        }

        @JavascriptInterface
        public void showDetail(final long goodId) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /**
                     * 此处的方法和js中的方法名一致，不然无法调用
                     **/
                    webView.loadUrl("javascript:showDetail(" + goodId + ")");
                }
            });
        }

        @JavascriptInterface
        public void mapAddwms() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /**
                     * 此处的方法和js中的方法名一致，不然无法调用
                     **/
                    webView.loadUrl("javascript:mapAddwms()");
                }
            });
        }

        @JavascriptInterface
        public void SetUseridandToken(final String staffId) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:setUseridandToken(" + staffId + ")");
                }
            });
        }

        @JavascriptInterface
        public void bayonet(final String msg) {
            kakoushuju = msg;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:bayonet(" + msg + ")");
                }
            });
        }

        @JavascriptInterface
        public void bch(final String msg, final int type, final String ss) {
            bchshuju = msg;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:bch(" + type + "," + ss + ")");
                }
            });
        }

        @JavascriptInterface
        public void bounDarys(final String bounDary) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:bounDarys(" + bounDary + ")");
                }
            });
        }

        @JavascriptInterface
        public void patAreas(final String patAreas) {
            Log.e("LH3", "" + patAreas);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:patAreas(" + patAreas + ")");
                }
            });
        }

        @JavascriptInterface
        public void patAreas2(final String patAreas) {
            Log.e("LH4", "" + patAreas);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:patAreas2(" + patAreas + ")");
                }
            });
        }

        @JavascriptInterface
        public void helfLocation(final String y, final String x) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:helfLocation(" + y + "," + x + ")");
                }
            });
        }

        @JavascriptInterface
        public void aa() {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:aaa()");
                }
            });
        }

        @JavascriptInterface
        public void Plotthehistory(final String data) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:Plotthehistory(" + data + ")");
                }
            });
        }

        @JavascriptInterface
        public void alarmEvent(final String data) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:alarmEvent(" + data + ")");
                }
            });
        }

        @JavascriptInterface
        public void removeLayer() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:removeLayer( )");
                }
            });
        }

        @JavascriptInterface
        public void onlineUser(final String data) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:onlineUser(" + data + ")");
                }
            });
        }

        @JavascriptInterface
        public void setWarningMarkers(final String data) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:setWarningMarkers(" + data + ")");
                }
            });
        }

        @JavascriptInterface
        public void CloseWarningMarkers(final String data) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:CloseWarningMarkers(" + data + ")");
                }
            });
        }

        @JavascriptInterface
        public void rescueList(final String data) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:rescueList(" + data + ")");
                    Log.d("weqrweqrq", "" + data);
                }
            });
        }

        @JavascriptInterface
        public void rescueListsource(final String data, final String type) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:rescueListsource(" + data + "," + type + ")");
                    Log.d("weqrweqrq", "" + data);
                }
            });
        }

        @JavascriptInterface
        public void fireEvent(final String data) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:fireEvent(" + data + ")");
                }
            });
        }


        /**
         * @Description:跳转到图片详情
         * @Params: [data]
         */

        @JavascriptInterface
        public void imgDetails(String data) {
            Message i = new Message();
            i.what = 9538;
            i.obj = data;
            mMyHandler.sendMessage(i);
        }

        /**
         * @Description:防火警报通知
         * @Params: [data]
         */

        @JavascriptInterface
        public void fhjktz(String data) {
            Message i = new Message();
            i.what = 20210316;
            i.obj = data;
            mMyHandler.sendMessage(i);
        }

        /**
         * @Description:卡口详细事件
         * @Params: []
         */

        @JavascriptInterface
        public void kakouxq() {

            Intent intent = new Intent(getActivity(), AlarmlnFormationDetailActivity.class);
            intent.putExtra("json", kakoushuju);
            intent.putExtra("type", "1");
            startActivity(intent);
        }

        //病虫害的事件
        /**
         * @Description:病虫害的事件
         * @Params: [type] 判断是不是任务上报
         */

        @JavascriptInterface
        public void bchxq(int type) {
            if (type == 0) {

                Intent intent = new Intent(getActivity(), UpDetailsActivity.class);
                intent.putExtra("json", bchshuju);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), TaskDetailsActivity.class);
                intent.putExtra("json", bchshuju);
                startActivity(intent);
            }

        }

        //查看大图
        /**
         * @Description:查看大图
         * @Params: [url]
         */

        @JavascriptInterface
        public void checkbigimg(String url) {
            Intent intent = new Intent(getActivity(), PreviewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("isDelete", 0);
            startActivityForResult(intent, 103);
        }

        //点击事件报警详情的方法
        /**
         * @Description:点击事件报警详情的方法
         * @Params: [data]
         */

        @JavascriptInterface
        public void fireDetails(String data) {
            Message i = new Message();
            i.what = 9537;
            i.obj = data;
            mMyHandler.sendMessage(i);
        }

        @JavascriptInterface
        public void goHear(String data) {
            Message i = new Message();
            i.what = 9536;
            i.obj = data;
            mMyHandler.sendMessage(i);
        }

        /**
         * @Description:导航
         * @Params: [data] "lat,lng"
         */

        @JavascriptInterface
        public void DaoHang(String data) {
            JSONObject jsonObject = new JSONObject();
            String[] arr = data.split(",");
            jsonObject.put("lat", arr[0]);
            jsonObject.put("lng", arr[1]);
            startActivity(new Intent(getActivity(), NavigationInterfaceActivity.class).putExtra("data", jsonObject.toString()));
        }


        @JavascriptInterface
        public void buy(long goodId) {
        }

        /**
         * @Description:调用时间选择
         * @Params: []
         */
        @JavascriptInterface
        public void Callthecalendar() {
            User = "";
            SharedPreferences preferences = mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            user_info = preferences.getString("user_id", "");
            showSelectDateDialog();
        }

        /**
         * @Description:照片管理控制
         * @Params: []
         */
        @JavascriptInterface
        public void PictureManagementControl() {
            Message i = new Message();
            i.what = 9580;
            mMyHandler.sendMessage(i);
        }

        /**
         * @Description:返回上一页
         * @Params: []
         */

        @JavascriptInterface
        public void returnsourceData() {
            Message i = new Message();
            i.what = 9543;
            mMyHandler.sendMessage(i);
        }

        /**
         * @Description:跳转到勘察或者审查
         * @Params: []
         */
        @JavascriptInterface
        public void survey() {
            Message i = new Message();
            i.what = 9544;
            mMyHandler.sendMessage(i);
        }

        /**
         * @Description:返回照片管理
         * @Params: [type, bo]
         */

        @JavascriptInterface
        public void returnPictureManagementControl(final String type, final String bo) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:changeArea(" + type + "," + bo + ")");
                }
            });
        }

        /**
         * @Description:绘制图形
         * @Params: [type, bo]
         */

        @JavascriptInterface
        public void returnPaintingArea(final String type, final String bo) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:paintingArea(" + type + "," + bo + ")");
                }
            });
        }

        @JavascriptInterface
        public void returnPaintingAreas(final String type, final String bo) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:paintingAreas(" + type + "," + bo + ")");
                }
            });
        }


        @JavascriptInterface
        public void compass(String type) {
            if (miui != null || miui_blue != null) {
                Message i = new Message();
                i.what = 9529;
                i.obj = type;
                mMyHandler.sendMessage(i);
            }

        }

        @JavascriptInterface
        public void zhinanzhen() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:locaBck( )");
                }
            });
        }

        @JavascriptInterface
        public void patroBack() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:patroBack()");
                }
            });
        }


        @JavascriptInterface
        public void mapmapfangda() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:mapfangda( )");
                }
            });
        }

        @JavascriptInterface
        public void mapmapsuoxiao() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:mapsuoxiao( )");
                }
            });
        }

        @JavascriptInterface
        public void MapType() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:MapType()");
                }
            });
        }

        @JavascriptInterface
        public void zyhiden() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:zyhiden()");
                }
            });
        }

        @JavascriptInterface
        public void containerShwo1() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:containerShwo1()");
                }
            });
        }


        @JavascriptInterface
        public void MapType(String type) {
            if (miui != null || miui_blue != null) {
                Message i = new Message();
                i.what = 9531;
                i.obj = type;
                mMyHandler.sendMessage(i);
            }

        }

        @JavascriptInterface
        public void SelectMap(final String bounDary) {
            if (miui_blue.isShown() || miui.isShown()) {
                Message i = new Message();
                i.what = 9530;
                i.obj = bounDary;
                mMyHandler.sendMessage(i);
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:SelectMap(" + bounDary + ")");
                }
            });
        }

        @JavascriptInterface
        public void btmHide() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:btmHide()");
                }
            });
        }

        @JavascriptInterface
        public void editable() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:editable(" + doitdata + ")");
                }
            });
        }


        @JavascriptInterface
        public void test() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:test()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            //此处为 js 返回的结果

                            Log.d("werwqerqwr", value);
                        }
                    });

                }
            });
        }

        @JavascriptInterface
        public void Engineercamera() {
            Message i = new Message();
            i.what = 9542;
            mMyHandler.sendMessage(i);
        }

        /**
         * @Description:导航接口
         * @Params: [lat, lng, warnType, name, phone, sendDate, description]
         */
        @JavascriptInterface
        public void NavigationInterface(final String lat, final String lng, String warnType, final String name, final String phone, final String sendDate, final String description) {

            Log.e("NavigationInterface", "onReceiveValue value=" + lat + "," + lng);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", lat);
            jsonObject.put("lng", lng);
            jsonObject.put("warnType", warnType);
            jsonObject.put("name", name);
            jsonObject.put("phone", phone);
            jsonObject.put("sendDate", sendDate);
            jsonObject.put("description", description);
            Message i = new Message();
            i.what = 9533;
            i.obj = jsonObject.toString();
            mMyHandler.sendMessage(i);
        }

        /**
         * @Description:隐藏ICON
         * @Params: []
         */
        @JavascriptInterface
        public void Removeicon() {
            PatrolMainActivity.mHandler.sendEmptyMessage(9528);
            mMyHandler.sendEmptyMessage(9528);
        }


        @JavascriptInterface
        public void Xzzb() {
            Intent lonandlateditgoto = new Intent(getMyActivity(), EdilonlatGotoActivity.class);
            startActivityForResult(lonandlateditgoto, 2);
        }


        @JavascriptInterface
        public String GetUser_idandToken() {
            SharedPreferences preferences = getMyActivity().getSharedPreferences("user_info", getMyActivity().MODE_PRIVATE);
            JSONObject jsonObject = new JSONObject();
            String polygonId = preferences.getString("polygonId", "");
            if (polygonId.indexOf(",") != -1) {
                jsonObject.put("polygonId", polygonId.split(",")[0]);
            } else {
                jsonObject.put("polygonId", polygonId);
            }
            Log.e("GetUser_idandToken", jsonObject.toString());
            return jsonObject.toString();
        }

        @JavascriptInterface
        public String getImageSrcBase64(String x, String y, String z) {
            String vvv = "";
            Log.e("getImageSrcBase64", "被调用" + z + "/" + x + "/" + y);
            if (ImageUtils.fileIsExists("/mnt/sdcard/mythroad/mapview")) {
                String tilePath = "/mnt/sdcard/mythroad/mapview/" + z + "/" + x + "/" + y + ".png";
                if (isInsideFolder(new File("/mnt/sdcard/mythroad/mapview"), new File(tilePath))
                        && ImageUtils.fileIsExists(tilePath)) {
                    vvv = tilePath;
                } else {
                    Log.e("getImageSrcBase64", "无数据");
                }
            }
            Log.e("getImageSrcBase64", vvv);
            return vvv.equals("") ? "" : ImageUtils.imageToBase64(vvv);
        }

        private boolean isInsideFolder(File base, File file) {
            try {
                return file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator);
            } catch (IOException e) {
                return false;
            }
        }


        @JavascriptInterface
        public String alarmEventdata() {
            return alarmEventdata;
        }


        @JavascriptInterface
        public void jsCallAndroidArgs(String value) {
            Log.e("111222", "onReceiveValue value=" + value);
        }


        @JavascriptInterface
        public void setMapMarkTable(String description, String lon, String lat, String id) {
            Log.e("setMapMarkTable", "onReceiveValue value=" + id + "----description=" + description);
            androidsetMapMarkTable(description, lon, lat, id);
        }


        @JavascriptInterface
        public void delMapMarkTable(String id) {
            androiddelMapMarkTable(id);
        }

        @JavascriptInterface
        public String getMapMarkTable() {

            JSONArray jsonArray = new JSONArray();

            try {
                List<MapMarkTable> recordBeanList = DataSupport.findAll(MapMarkTable.class);
                Log.d("getMapMarkTable","|||"+recordBeanList);
                if (recordBeanList.size() > 0) {
                    for (int i = 0; i < recordBeanList.size(); i++) {
                        MapMarkTable mapMarkTable = recordBeanList.get(i);
                        jsonArray.add(mapMarkTable);
                    }
                }
            } catch (DataSupportException e) {
            }
            return jsonArray.toString();
        }

        @JavascriptInterface
        public String newTable() {

            JSONArray jsonArray = new JSONArray();

            try {
                List<MapMarkTable> recordBeanList = DataSupport.where("user_id = ? ", GaodeMapFragment.this.staffId).find(MapMarkTable.class);
                if (recordBeanList.size() > 0) {
                    for (int i = 0; i < recordBeanList.size(); i++) {
                        MapMarkTable mapMarkTable = recordBeanList.get(i);
                        jsonArray.add(mapMarkTable);
                    }
                }
            } catch (DataSupportException e) {
            }
            Log.e("getMapMarkTable", jsonArray.toString());
            return jsonArray.toString();
        }
    }
}
