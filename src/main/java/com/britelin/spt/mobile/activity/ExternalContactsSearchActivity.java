/*
 * Filters an external contact list, received as a JSON string extra, by name when the keyboard's
 * send, done or enter action fires. The toolbar is replaced by a search widget whose back button
 * closes the screen and whose text field supplies the query. Matches are shown through
 * ExternalContactsSearchAdapter. Tapping a match opens ExternalUserInfoActivity with that
 * contact's JSON.
 */
package com.britelin.spt.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.ExternalContactsSearchAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.define.EmptyRecyclerView;
import com.britelin.spt.mobile.utils.ExitApplication;

/**
 * Describe:外部联系人查询页
 */

public class ExternalContactsSearchActivity extends BaseActivity {
    private EmptyRecyclerView erv_content;
    private LinearLayout ll_no_data;
    private EditText et_name;

    private ExternalContactsSearchAdapter mAdapter;
    /**
     * The full unfiltered list from the intent. Every search reads from it, so one search never
     * narrows the results of the next.
     */
    private JSONArray mData=new JSONArray();
    /**
     * The search toolbar, kept so that initView can take et_name from it.
     */
    private View toobarView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate, because initView reads et_name from this view and needs it
        // to be set by then.
        toobarView=getLayoutInflater().inflate(R.layout.widget_search,null);
        getTooBar(toobarView);
        ExitApplication.getInstance().addActivty(this);
        toobarView.findViewById(R.id.tv_menu_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_external_contacts_search,null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        initData();
        initView();
        initAdapter();
        setOnKey();
    }

    private void setOnKey() {
        et_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME send or done, or a hardware Enter key-down, starts a search. The matching
                // Enter key-up does not, so one press filters only once.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)){
                    // An empty query shows a prompt and keeps the current results on screen.
                    if (TextUtils.isEmpty(v.getText().toString())){
                        Toast.makeText(ExternalContactsSearchActivity.this, "请输入要查询的人员名称", Toast.LENGTH_SHORT).show();
                    }else {
                        JSONArray newJSONArray=new JSONArray();
                        for (int i=0;i<mData.size();i++){
                            JSONObject oldObject = (JSONObject) mData.get(i);
                            // A plain case-sensitive substring match on name. For example, the
                            // query "Wang" keeps "Wang Fang" and "Lao Wang" but not "wang".
                            if (oldObject.getString("name").contains(v.getText().toString())){
                                newJSONArray.add(oldObject);
                            }
                        }
                        // The adapter gets a fresh array, so mData stays whole. When nothing
                        // matches, ll_no_data appears through the empty view.
                        mAdapter.setData(newJSONArray);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Returning false leaves the event unconsumed, so the editor still performs its
                // default action.
                return false;
            }
        });
    }

    private void initAdapter() {
        erv_content.setEmptyView(ll_no_data);
        // The adapter starts empty, so nothing is listed until the first search.
        mAdapter=new ExternalContactsSearchAdapter(this,new JSONArray());
        erv_content.setLayoutManager(new LinearLayoutManager(this));
        erv_content.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new ExternalContactsSearchAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                Intent intent=new Intent(ExternalContactsSearchActivity.this,ExternalUserInfoActivity.class);
                // getObject reads from the filtered array the adapter holds, so position refers to
                // the row shown, not to mData.
                intent.putExtra("json",mAdapter.getObject(position).toJSONString());
                intent.putExtra("isMessage",0);
                intent.putExtra("type",1);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        erv_content= (EmptyRecyclerView) findViewById(R.id.erv_content);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        et_name= (EditText) toobarView.findViewById(R.id.et_name);
    }

    private void initData() {
        if (getIntent()!=null){
            // The "json" extra is the list serialized by ExternalContactsActivity, and parseArray
            // turns it back into searchable rows.
            mData= JSON.parseArray(getIntent().getStringExtra("json"));
        }
    }
}
