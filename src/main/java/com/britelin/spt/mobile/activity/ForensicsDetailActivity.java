/*
 * Shows one task's grid entries with collected and not-yet-collected counts, and lets the user
 * filter them by number and open one for saving. onCreate runs the steps in a fixed order:
 * initData reads the name, type and polygon extras, initFTP loads the settings and the "basic"
 * records, and initView joins each polygon entry to its basic record to build the list and the
 * counters. The search button, clear button and text watcher swap the adapter between the full
 * list and the search results. shown_list always points to whichever list the adapter shows, so a
 * tapped position can be looked up in it.
 */
package com.britelin.spt.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.ForensicsDetailAdapter;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.CommomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForensicsDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Static helpers that colour the system bars of an Activity or a Dialog window from a color
     * resource.
     */
    public static class StatusBarUtils{

        /**
         * 设置状态栏颜色(不透明)
         *
         * @param activity
         * @param colorResId 要设置的颜色
         */
        public static void setWindowStatusBarColor(Activity activity, int colorResId){
            // Any exception, such as a missing color resource, is printed and swallowed, so the
            // bar keeps its default colour instead of crashing the screen.
            try {
                // setStatusBarColor exists only from API 21, so on older devices the call does
                // nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Window window = activity.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
                    window.setStatusBarColor(activity.getResources().getColor(colorResId));

                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Dialog Activity setWindowStatusBarColor
         * @param dialog
         * @param colorResId
         */
        public static void setWindowStatusBarColor(Dialog dialog, int colorResId){
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Window window = dialog.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
                    window.setStatusBarColor(dialog.getContext().getResources().getColor(colorResId));
                    // Unlike the Activity variant, the Dialog variant also paints the navigation
                    // bar with the same colour.
                    window.setNavigationBarColor(dialog.getContext().getResources().getColor(colorResId));

                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * 设置透明状态栏
     */
    private void showTooBar(){
        // On KitKat and above, the translucent-status flag lets the layout draw behind the status
        // bar.
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(Integer.MIN_VALUE);
        }

    }

    public TextView mTitleTV;
    public TextView mMenuTwoTV,mMenuOneTV;

    private EditText search_content;
    private Button search_btn;
    private TextView search_content_remove;
    private CommomDialog commomDialog;

    private TextView activity_forensics_detail_all,activity_forensics_detail_yes,activity_forensics_detail_no;

    /**
     * One map per polygon entry, holding the keys "bh", "mj", "zt" and "data", or no keys when no
     * basic record matched.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    /**
     * Reused for every search: it is cleared and refilled, never replaced.
     */
    private List<Map<String, String>> search_list = new ArrayList<>();
    /**
     * Must always be the same list the current adapter was built from, or a tap at a position
     * would open the wrong entry.
     */
    private List<Map<String, String>> shown_list = list;

    private ForensicsDetailAdapter adapter;
    private ListView listview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forensics_detail);

        // The order matters: initView needs polygon from initData and basic from initFTP, and
        // changedMenuBtn and setOnClick need the views that initView looks up.
        StatusBarUtils.setWindowStatusBarColor(ForensicsDetailActivity.this,R.color.shallow_green3);
        showTooBar();
        initData();
        initFTP();
        initView();
        changedMenuBtn();
        setOnClick();
    }

    private void changedMenuBtn() {
        mTitleTV.setText("网格:"+type);
    }

    private void initAdapter(){
    }

    private String name,type,polygon;//任务名称，任务类型，网格
    private void initData(){
        // The extras "name", "type" and "polygon" must be present, because toString on a missing
        // extra throws a NullPointerException.
        name = getIntent().getSerializableExtra("name").toString();
        type = getIntent().getSerializableExtra("type").toString();
        polygon = getIntent().getSerializableExtra("polygon").toString();
    }

    private String host,port,ftpName,psw,remotePath,userId,mToken,basic;

    //初始化FTP数据
    private void initFTP(){
        // basic has to be loaded here, before initView, because getBasic parses it once for every
        // polygon entry.
        host = DefineDBTools.getFTPUrl(ForensicsDetailActivity.this,"ip");
        port = DefineDBTools.getFTPUrl(ForensicsDetailActivity.this,"port");
        ftpName = DefineDBTools.getFTPUrl(ForensicsDetailActivity.this,"clientName");
        psw = DefineDBTools.getFTPUrl(ForensicsDetailActivity.this,"clientPwd");
        remotePath = DefineDBTools.getFTPUrl(ForensicsDetailActivity.this,"radius");
        SharedPreferences sharedPreferences = getSharedPreferences("user_info",MODE_PRIVATE);
        userId = sharedPreferences.getString("user_id","");
        mToken = sharedPreferences.getString("token", "");
        basic = sharedPreferences.getString("basic", "");
    }

    private void initView() {
        SharedPreferences sharedPreferences = getSharedPreferences("user_info",MODE_PRIVATE);
        userId = sharedPreferences.getString("user_id","");
        mToken = sharedPreferences.getString("token", "");
        mTitleTV = findViewById(R.id.tv_title);
        mMenuTwoTV = findViewById(R.id.tv_menu_two);
        //画面左上角返回按钮的定义
        mMenuOneTV = findViewById(R.id.tv_menu_one);
        //返回画面按钮的响应追加
        mMenuOneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForensicsDetailActivity.this.finish();
            }
        });

        search_content = findViewById(R.id.search_content);
        search_btn = findViewById(R.id.search_btn);
        search_content_remove = findViewById(R.id.search_content_remove);

        listview = findViewById(R.id.activity_forensics_detail_list);
        activity_forensics_detail_all = findViewById(R.id.activity_forensics_detail_all);
        activity_forensics_detail_yes = findViewById(R.id.activity_forensics_detail_yes);
        activity_forensics_detail_no = findViewById(R.id.activity_forensics_detail_no);

        JSONObject jsonObject = null;
        // polygon is a JSON array whose elements must carry "id" and "status"; if polygon is not a
        // JSON array, the parse fails.
        JSONArray jsonArray = JSON.parseArray(polygon);//解析polygon
        int num = 0;
        for(int i=0;i<jsonArray.size();i++){
            jsonObject = jsonArray.getJSONObject(i);

            Map<String, String> map_list = new HashMap<>();

            // The id is turned into a string by concatenation and compared with each record's
            // "f_id".
            JSONObject jsonObject_A = getBasic(jsonObject.get("id")+"");//基础网格基础信息

            // When no record matches, map_list stays empty but is still added below, so that entry
            // counts as not collected.
            if(jsonObject_A != null && !jsonObject_A.equals("")){
                map_list.put("bh",jsonObject_A.get("f_tbybh").toString());
                map_list.put("mj",jsonObject_A.get("f_tbmj").toString());

                // status is compared as the text "true". Example: 5 entries, 2 with "true" and all
                // matched, give all=5, yes=2, no=3.
                if(jsonObject.getString("status").equals("true")){
                    map_list.put("zt","已取证");
                    num ++;
                }else{
                    map_list.put("zt","未取证");
                }
                map_list.put("data",jsonObject_A.toString());
            }

            list.add(map_list);
        }

        activity_forensics_detail_all.setText(jsonArray.size()+"");
        activity_forensics_detail_yes.setText(num+"");
        activity_forensics_detail_no.setText((jsonArray.size() - num)+"");

        adapter = new ForensicsDetailAdapter(ForensicsDetailActivity.this,list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ForensicsDetailActivity.this,ForensicsDetailSaveActivity.class);
                Bundle bundle = new Bundle();
                // Reads from shown_list rather than list, so a tap on row 0 of the filtered view
                // opens the first search hit and not the first entry overall.
                bundle.putSerializable("list",shown_list.get(position).get("data"));
                bundle.putSerializable("zt",shown_list.get(position).get("zt"));
                intent.putExtras(bundle);
                startActivity(intent);
                // This screen closes once the save screen is started, so pressing back from the
                // save screen does not return here.
                finish();
            }
        });
    }

    /**
     * 解析基础网格
     */
    private JSONObject getBasic(String f_id) {
        // Re-parses the whole basic JSON on each call and returns the first object whose "f_id"
        // equals f_id, or null when basic is empty or nothing matches.
        if(!basic.equals("")){

            JSONArray jsonArray = JSON.parseArray(basic);
            for(int i=0;i<jsonArray.size();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if(f_id.equals(jsonObject.getString("f_id"))){
                    return jsonObject;
                }
            }

        }else{
            return null;
        }
        return null;
    }

    /**
     * 获取Superior
     */
    private void initSuperior() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
            }
        });
        thread.start();//启动线程

    }

    private void setOnClick() {
        search_btn.setOnClickListener(this);
        search_content_remove.setOnClickListener(this);

        search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Emptying the field by any means, by typing or through the clear button, restores
                // the full list and hides the clear button.
                if(s.toString().equals("")){
                    search_content_remove.setVisibility(View.GONE);

                    shown_list = list;
                    adapter = new ForensicsDetailAdapter(ForensicsDetailActivity.this,list);
                    listview.setAdapter(adapter);
                }else{
                    search_content_remove.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            //搜索
            case R.id.search_btn:
                // search_list is cleared before it is refilled, because shown_list and the adapter
                // may still hold it from the last search.
                if(search_list.size()>0){
                    search_list.clear();
                }
                String content = search_content.getText().toString();
                if(content.equals("")){
                    Toast.makeText(ForensicsDetailActivity.this,"请输入搜索内容",Toast.LENGTH_SHORT).show();
                }else{
                    if(list.size()>0){
                        for(int i =0;i<list.size();i++){
                            // Matches only whole, exact "bh" values, with no substring or case
                            // folding. Example: searching "A12" finds "A12" but not "A123"; with
                            // no hit the list shows empty.
                            if(content.equals(list.get(i).get("bh"))){
                                search_list.add(list.get(i));
                            }
                        }
                    }
                    // shown_list moves together with the new adapter so that tapped positions
                    // index search_list.
                    shown_list = search_list;
                    adapter = new ForensicsDetailAdapter(ForensicsDetailActivity.this,search_list);
                    listview.setAdapter(adapter);
                }
                break;
            //清除搜索内容
            case R.id.search_content_remove:
                // Clearing the text also fires afterTextChanged, which restores the full list as
                // well.
                search_content.setText("");

                shown_list = list;
                adapter = new ForensicsDetailAdapter(ForensicsDetailActivity.this,list);
                listview.setAdapter(adapter);
                break;
        }
    }


}
