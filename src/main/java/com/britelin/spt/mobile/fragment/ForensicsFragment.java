/*
 * Shows the user's grid tasks as a pull-to-refresh list and opens a detail screen for a tapped
 * row. When the saved login status is online and a network is up, onRefresh asks
 * NetworkUtils.getMygrid for the grid list, and MyHandler turns the reply into rows and caches the
 * raw reply in the "user_info" preferences. In every other case onRefresh rebuilds the same rows
 * from that cached reply. Both paths fill the one shared mData list, which the adapter and the
 * item-click listener read by position.
 */
package com.britelin.spt.mobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ForensicsDetailActivity;
import com.britelin.spt.mobile.adapter.ForensicsFragmentAdapter;
import com.britelin.spt.mobile.base.BaseFragment;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.CommomDialog;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.ywp.addresspickerlib.AddressPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class ForensicsFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    ViewPager mVerticalViewPager;//垂直翻转的viewPager
    private CommomDialog commomDialog;
    private TimerTask task;
    private String url;
    private ForensicsFragmentAdapter adapter;
    private SwipeRefreshLayout mParentSRL; //父布局具备下拉刷新和动画加载
    private ListView listview;
    /**
     * Each row map holds "polygon", "type" (the gridNo), a fixed "name" label and "a" set to "0".
     * The adapter and the click listener both index this same list, so it is cleared and refilled
     * in place rather than swapped for a new list.
     */
    private List<Map<String, String>> mData = new ArrayList<>();
    /**
     * Sent with the grid request. It stays "" when no dbPath entries were saved.
     */
    private  String xzqdm ="";
    private String user_id,mToken,login_status,thirdUserId;

    String setPositiveButton="";
    String taskInfos="";
    /**
     * One handler shared through a static field: initFindView replaces it and onDestroy clears it.
     * It is handed to NetworkUtils so that request replies come back to MyHandler.
     */
    private static Handler handler;
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(R.layout.fragment_forensics, container, false);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mVerticalViewPager=view.findViewById(R.id.verticalviewpager);
        handler=new MyHandler();
        mParentSRL=  view.findViewById(R.id.srl_parent);
        listview= view.findViewById(R.id.list);
        mParentSRL.setColorSchemeResources(R.color.shallow_green2, R.color.shallow_green3);
        mParentSRL.setOnRefreshListener(this);
        // These session values are read once, during view setup. Later changes to "user_info" are
        // not seen until the view is set up again, and onRefresh branches on the login_status read
        // here.
        url = DefineDBTools.getUrl(getContext(), "host");
        SharedPreferences preferences= getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id=preferences.getString("user_id","");
        mToken=preferences.getString("token","");
        login_status=preferences.getString("login_status", "");
        String dbPath=preferences.getString("dbPath","");
        JSONArray jsonArray= JSON.parseArray(dbPath);
        if (jsonArray!=null&& !jsonArray.equals("")){
            // Each pass overwrites xzqdm, so only the last entry's code is kept. For example,
            // entries with codes A then B leave B.
            for (int i = 0; i <jsonArray.size() ; i++) {
                xzqdm=jsonArray.getJSONObject(i).getString("xzqdm");
            }
        }
        thirdUserId=preferences.getString("thirdUserId","");
        adapter=new ForensicsFragmentAdapter(getActivity(),mData);
        listview.setAdapter(adapter);
        //listview  item点击 查看详情
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Each tapped row's three values go to the detail screen under the same keys. The
                // position indexes mData directly, which matches the adapter because the adapter
                // is built on that same list.
                Intent intent=new Intent(getActivity(), ForensicsDetailActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("name", mData.get(position).get("name"));
                bundle.putSerializable("type", mData.get(position).get("type"));
                bundle.putSerializable("polygon", mData.get(position).get("polygon"));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


    }
    //显示地址选择弹窗
    private void showAddressPickerPop() {
        // A full-screen popup anchored below the refresh layout. Confirming in the picker only
        // dismisses it, and the chosen address is not stored anywhere.
        PopupWindow popupWindow=new PopupWindow(getMyActivity());
        View mView = LayoutInflater.from(getMyActivity()).inflate(R.layout.pop_address_picker, null, false);
        AddressPickerView addressPickerView=  mView.findViewById(R.id.apvAddress);
        addressPickerView.setOnAddressPickerSure(new AddressPickerView.OnAddressPickerSureListener() {
            @Override
            public void onSureClick(String address, String province, String city, String district) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(mView);
        popupWindow.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);

        popupWindow.showAsDropDown(mParentSRL);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, including a return from the detail screen.
        onRefresh();
    }
    /**
     * 下拉刷新任务列表
     */
    @Override
    public void onRefresh() {
        SharedPreferences preferences;
        // Only the exact status "在线" takes the network path. Any other value, including "", reads
        // the cached reply instead.
        if(login_status.equals("在线")) {
            if (mParentSRL != null) {
                mParentSRL.setRefreshing(true);  //系统提供接口实现下拉动画加载效果
            }
            if (NetworkUtils.isNetworkConnected(getMyActivity())) {
                // The handler below turns the spinner off, on what 1 or -1.
                NetworkUtils.getMygrid(getActivity(),thirdUserId,xzqdm,url,handler,mToken);
            } else {
                if (mParentSRL != null) {
                    mParentSRL.setRefreshing(false);
                }
                Toast.makeText(getActivity(), "连接访问异常，请打开网络", Toast.LENGTH_LONG).show();
            }
        }else{
            // The offline path stops the spinner at once, since no request is made. It then
            // rebuilds mData from the cache.
            if (mParentSRL != null) {
                mParentSRL.setRefreshing(false);  //系统提供接口实现下拉动画加载效果
            }
            if (mData.size() > 0) mData.clear();
            preferences = getMyActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
            String forensics_task = preferences.getString("forensics_task","");
            // With no cached reply, mData stays cleared and the list shows empty.
            if (!preferences.getString("forensics_task","").equals("")){
                String forensics_task1=preferences.getString("forensics_task","");
                List<Map<String, String>> mdata=new ArrayList<>();
                // The cache holds the raw reply saved by MyHandler's case 1, so it is parsed the
                // same way: a "data" array of objects with "polygon" and "gridNo".
                JSONArray jsonArray=JSON.parseArray(JSON.parseObject(forensics_task1).getString("data"));
                for (int i = 0; i <jsonArray.size() ; i++) {
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    Map<String, String> map1 = new HashMap<>();
                    map1.put("polygon", jsonObject.getString("polygon"));
                    map1.put("type", jsonObject.getString("gridNo"));
                    map1.put("name", "网格编号");
                    map1.put("a", "0");
                    mdata.add(map1);
                }
                mData.addAll(mdata);
            }
            // A fresh adapter is set on the list after every rebuild.
            adapter = new ForensicsFragmentAdapter(getActivity(), mData);
            listview.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static field no longer keeps this fragment once it is gone.
        handler = null;
    }
    /**
     * An inner class, so each reply updates the fields of the fragment that created this handler.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the fragment is gone (the request still holds this
            // handler) is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    try {
                        if (mParentSRL != null) {
                            mParentSRL.setRefreshing(false);  //系统提供接口实现下拉动画加载效果
                        }
                        // Old rows are dropped only once the reply has parsed. If parsing
                        // throws, the rows and the cache are kept and the failure is shown.
                        List<Map<String, String>> mdata=new ArrayList<>();
                        // The string form of msg.obj must be a JSON object with a "data" array. A
                        // reply without "data", or one that is not JSON, throws into the catch
                        // below.
                        JSONArray jsonArray=JSON.parseArray(JSON.parseObject(""+msg.obj).getString("data"));
                        for (int i = 0; i <jsonArray.size() ; i++) {
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                            Map<String, String> map1 = new HashMap<>();
                            map1.put("polygon", jsonObject.getString("polygon"));
                            map1.put("type", jsonObject.getString("gridNo"));
                            map1.put("name", "网格编号");
                            map1.put("a", "0");
                            mdata.add(map1);
                        }
                        if (mData.size() > 0) mData.clear();
                        mData.addAll(mdata);
                        SharedPreferences preferences = getMyActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = preferences.edit();
                        // The raw reply, not the parsed rows, is stored under "forensics_task",
                        // which is exactly what the offline branch of onRefresh parses. commit
                        // writes synchronously before the list is redrawn.
                        edit.putString("forensics_task",""+msg.obj);
                        edit.commit();
                        adapter = new ForensicsFragmentAdapter(getActivity(), mData);
                        listview.setAdapter(adapter);
                    }catch (Exception e){
                        Toast.makeText(getActivity() , "获取网格任务失败" , Toast.LENGTH_LONG).show();
                    }
                    break;
                // A failed request leaves the current rows and the cache unchanged.
                case -1:
                    if (mParentSRL != null) {
                        mParentSRL.setRefreshing(false);  //系统提供接口实现下拉动画加载效果
                    }
                    Toast.makeText(getActivity() , "获取网格任务失败" , Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
