/*
 * Lists the user's online drones in a pull-to-refresh grid and opens a video screen for a tapped
 * one. getDataL sends the stored user ID and token to the device service through NetworkUtils.
 * MyHandler receives the reply, rebuilds or extends historyList and refreshes MyAdapter, which
 * shares that same list. Pull-down resets page to 1 before reloading, pull-up increments it, and
 * the handler uses page to choose between replacing and appending. Filler entries marked with
 * Itdata "2" pad short lists and are stripped again before each new page is added.
 */
package com.britelin.spt.mobile.activity.drone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.squareup.picasso.Picasso;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseFragment;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DroneFragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshGridView pullToRefreshGridView;
    private MyAdapter mMyAdapter;
    /**
     * Each row is a map with the keys vlRtmp, irRtmp, name, id, image and Itdata; Itdata "1" marks
     * a real device and "2" a filler.
     */
    private List<Map> historyList = new ArrayList();
    private String user_id;//用户ID
    private String mToken;//token
    /**
     * Not part of the request body; it only tells the handler whether a reply replaces the list or
     * extends it.
     */
    private int page = 1;//页码
    private MyHandler myHandler;//用于处理异步消息的返回
    /**
     * Used only to close the refresh indicator after a delay.
     */
    private Handler handler = new Handler();
    private LinearLayout ll_no_data;//无数据显示的内容

public DroneFragment() {
    // Required empty public constructor
}
    //返回隐藏内容的视图资源
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(R.layout.fragment_drone, container, false);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        //获取用户信息
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Missing values fall back to empty strings, which are then sent in the request as they
        // are.
        user_id = preferences.getString("user_id", "");
        mToken = preferences.getString("token", "");

        //初始化异步处理类
        myHandler = new MyHandler();
        //下拉刷新控件实例化
        pullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.fragment_drone_gv);
        // BOTH enables pull-down refreshing as well as pull-up loading.
        pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        ll_no_data = (LinearLayout)view.findViewById(R.id.ll_no_data);

        //自定义设置下拉和上提中显示的内容
        ILoadingLayout startLabels = pullToRefreshGridView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(("下拉刷新"));
        startLabels.setRefreshingLabel(("正在刷新"));
        startLabels.setReleaseLabel(("刷新完成"));
        ILoadingLayout endLabels = pullToRefreshGridView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(("上拉下载"));
        endLabels.setRefreshingLabel(("正在加载"));
        endLabels.setReleaseLabel(("加载完成"));

        //下拉列表的刷新以及加载事件
        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            //First Screen with data
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                page=1;
                getDataL();
                // The indicator is closed after a fixed 2000 ms, whether or not a reply has
                // arrived by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshGridView.onRefreshComplete();
                    }
                }, 2000);
            }

            //add data
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The page is raised before the request, and the handler steps it back if this
                // page comes back empty.
                page++;
                getDataL();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshGridView.onRefreshComplete();
                    }
                }, 2000);
            }
        });

        //绑定adapter进行显示视图的加载
        mMyAdapter=new MyAdapter(historyList,getActivity());
        pullToRefreshGridView.setAdapter(mMyAdapter);

        //下载列表的点击事件，用于跳转到视屏监控的页面
        pullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only real entries open the video screen; fillers, with Itdata "2", show the
                // offline toast.
                if(historyList.get(position).get("Itdata").equals("1")){
                    Intent intent=new Intent(getMyActivity(),DroneVideoMainActivity.class);
                    // Each value is joined with an empty string, so a missing key is passed as the
                    // text "null".
                    intent.putExtra("vlRtmp", historyList.get(position).get("vlRtmp") + "");
                    intent.putExtra("irRtmp", historyList.get(position).get("irRtmp") + "");
                    intent.putExtra("id", historyList.get(position).get("id") + "");
                    intent.putExtra("image", historyList.get(position).get("image") + "");
                    intent.putExtra("name", historyList.get(position).get("name") + "");
                    startActivity(intent);
                }else{
                    Toast.makeText(getMyActivity(), "当前设备不在线", Toast.LENGTH_LONG).show();
                }
            }
        });
        //请求并显示列表
        getDataL();
        //重新加载列表的点击时间
        setOnClick();
    }

    //设置按钮的点击事件
    private void setOnClick() {
        ll_no_data.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_no_data:
                //点击重新加载
                getDataL();
                break;
        }
    }

    //加载数据
    public void getDataL() {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("platFormId", getResources().getString(R.string.control_pictures));
        jsonBody.put("online", "1");
        jsonBody.put("userId", user_id);
        jsonBody.put("token", mToken);
        SharedPreferences preferences = getMyActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);

        String permission = preferences.getString("permissionType", "");
        // If the stored permissionType lacks the drone permission text, no request is sent and the
        // list stays as it is.
        if (permission.indexOf("无人机") != -1) {
           // The reply goes to myHandler, which expects what 1 with the device array as text and
           // what -1 with an error message.
           NetworkUtils.getDroneDevice(jsonBody, DefineDBTools.getUrl(getMyActivity(), "host"),myHandler);
        }
    }

    /**
    * 加载数据后进行拆分，添加到list中，展示在页面中
            */
    class MyHandler extends Handler {

        public MyHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // A first page replaces the list; later pages are appended after the real
                        // entries already held.
                        if(page==1){
                            historyList.clear();
                        }
                        // Walking backwards keeps the indices of rows not yet visited valid while
                        // fillers are removed.
                        for (int k = historyList.size() - 1; k >= 0; k--) {
                            if ("2".equals(historyList.get(k).get("Itdata"))) {
                                historyList.remove(k);
                            }
                        }
                        // msg.obj is turned into text first, so it may hold either a string or an
                        // already parsed value.
                        JSONArray jsonArray = JSON.parseArray(msg.obj + "");
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Map map = new HashMap();
                            map.put("vlRtmp", obj.getString("vlRtmp"));
                            map.put("irRtmp", obj.getString("irRtmp"));
                            // uavName and uavId are stored under the generic keys name and id,
                            // which the adapter and the click handler read.
                            map.put("name", obj.getString("uavName"));
                            map.put("id", obj.getString("uavId"));//uavName和uavId适用于无人机
                            map.put("image", obj.getString("image"));
                            map.put("Itdata", "1");
                            historyList.add(map);
                        }
                        // An empty first page swaps the grid for the tap-to-reload panel. An empty
                        // later page shows the toast and steps the page number back.
                        if (jsonArray.size()>0){
                            ll_no_data.setVisibility(View.GONE);
                            pullToRefreshGridView.setVisibility(View.VISIBLE);
                        }else {
                            Toast.makeText(getMyActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
                            if (page==1){
                                ll_no_data.setVisibility(View.VISIBLE);
                                pullToRefreshGridView.setVisibility(View.GONE);
                            } else {
                                page--;
                            }
                        }
                        // With 1 or 2 real entries, fillers are added until the grid holds 5
                        // items. Size 1 runs j 0..3, giving 4 fillers, and size 2 runs j 0..2,
                        // giving 3 fillers. Fillers are removed before a later page is appended,
                        // so new entries do not land after them.
                        if(historyList.size()>0&&historyList.size()<3) {
                            for (int j = 0; j <= (3 - historyList.size() + 1); j++) {
                                Map map = new HashMap();
                                map.put("vlRtmp", "");
                                map.put("irRtmp", "");
                                map.put("name", "");
                                // Fillers get the Integer j as id, where real rows hold the uavId
                                // string.
                                map.put("id", j);
                                map.put("image", "");
                                map.put("Itdata", "2");
                                historyList.add(map);
                            }
                        }
                        mMyAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mMyAdapter.notifyDataSetChanged();
                        Toast.makeText(getMyActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case -1:
                    // what -1 carries a message that is shown as it is; any other what value is
                    // ignored.
                    Toast.makeText(getMyActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * gridView 适配器
     */
    class MyAdapter extends BaseAdapter {
        private List mHistoryList;
        private LayoutInflater inflater;
        private Context mContext;

        public MyAdapter(List historyList, Context context) {
            // The adapter keeps the caller's list itself, not a copy, so the handler's changes
            // appear after notifyDataSetChanged.
            mHistoryList = historyList;
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mHistoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mHistoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the ID, so IDs are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final  ViewHolder mViewHolder;
            // Views are inflated once and then reused, with their child views kept in a ViewHolder
            // stored as the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_dronefragment_history, parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.name = (TextView) convertView.findViewById(R.id.item_monitoring_history_name);
                mViewHolder.iv_new = (ImageView) convertView.findViewById(R.id.item_monitoring_history_img);
                mViewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            Map map = (Map) mHistoryList.get(position);
            mViewHolder.name.setText(map.get("name") + "");
            // Alpha 100 out of 255 makes the row background about 39 percent opaque, and it is set
            // again on every bind.
            mViewHolder.linearLayout.getBackground().setAlpha(100);
            // A missing or empty image shows the placeholder drawable, so a recycled view does
            // not keep the image of the row it last showed.
            if (map.get("image") != null && !map.get("image").equals("")) {
                Uri uri = Uri.parse(map.get("image")+"");
                // Invalidating first drops Picasso's cached copy, so the image is fetched again
                // each time the row is bound.
                Picasso.with(mContext).invalidate(uri);
                Picasso.with(mContext).load(map.get("image")+"").fit().placeholder(R.drawable.novideofire).into(mViewHolder.iv_new);
            } else {
                Picasso.with(mContext).cancelRequest(mViewHolder.iv_new);
                mViewHolder.iv_new.setImageResource(R.drawable.novideofire);
            }
            return convertView;
        }

        private final class ViewHolder {
            private TextView name;
            private ImageView iv_new;
            protected LinearLayout linearLayout;
        }
    }

    /**
     * 获取视频略缩图
     */
    public static Bitmap getLocalVideoBitmap(String localPath) {
        // Returns a frame from the video at localPath, or null when setDataSource rejects the path
        // with IllegalArgumentException.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            // The two-argument form takes a URI string with request headers, and the empty map
            // sends no extra headers.
            retriever.setDataSource(localPath, new HashMap<String, String>());
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // release sits in finally so the retriever is freed on both paths; it is wrapped
            // because release can declare an IOException.
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        return bitmap;
    }
}
