/*
 * Edits a single profile field (name, phone, company or address), picked by the "type" intent
 * extra, and sends it through NetworkUtils.updateUserInfo. initFindView loads the host url, token
 * and user id, shows only the editor for that field (prefilled from the "text" extra), and turns
 * the second menu button into a submit button. The request answers through MyHandler. On message 1
 * it saves the returned value in the "user_info" preferences, sets a per-field result code and
 * finishes. On -1 it logs the error and shows a failure toast.
 */
package com.britelin.spt.mobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.NetworkUtils;

/**
 * The TextWatcher callbacks only keep the address character counter current.
 */
public class InfoEditActivity extends BaseActivity implements TextWatcher{
    /**
     * mType fixes which field is edited for the whole lifecycle; it is read again in the submit
     * listener and in MyHandler.
     */
    private String mType,hintText,url,mToken,user_id;
    private EditText et_name,et_phone,et_address,et_company;
    private TextView infotextnumber;
    private Handler MyHandler;
    private SharedPreferences prefercences;
    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_info_edit,null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // initData runs first so the url, token, user id, handler and preferences exist before any
        // submit can be pressed.
        initData();
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        infotextnumber = (TextView) findViewById(R.id.infotextnumber);
        et_company = (EditText) findViewById(R.id.et_company);
        et_address = (EditText) findViewById(R.id.et_address);

        changedMenuBtn();
        mType = getIntent().getStringExtra("type");
        hintText = getIntent().getStringExtra("text");
        // The watcher is attached for every type, but its counter is only made visible in the
        // address case.
        et_address.addTextChangedListener(this);
        // Switching on a String throws NullPointerException if the "type" extra is missing; an
        // unrecognised type leaves every editor hidden.
        switch (mType){
            case "name":
                mTitleTV.setText("姓名");
                et_name.setVisibility(View.VISIBLE);
                // A missing or empty "text" extra shows a prompt hint instead of prefilling the
                // field.
                if (TextUtils.isEmpty(hintText)){
                    et_name.setHint("请输入姓名");
                }else{
                    et_name.setText(hintText);
                }

                break;
            case "phone":
                mTitleTV.setText("手机号码");
                et_phone.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(hintText)){
                    et_phone.setHint("请输入手机号码");
                }else{
                    et_phone.setText(hintText);
                }
                break;
            case "company":
                mTitleTV.setText("单位");
                et_company.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(hintText)){
                    et_company.setHint("请输入单位名称");
                }else{
                    et_company.setText(hintText);
                }
                break;
            case "address":
                mTitleTV.setText("联系地址");
                et_address.setVisibility(View.VISIBLE);
                infotextnumber.setVisibility(View.VISIBLE);
                // Shows "0/50" before prefilling; setText below then fires afterTextChanged, so a
                // prefilled "abc" ends up showing "3/50".
                infotextnumber.setText(et_address.length()+"/50");
                if (TextUtils.isEmpty(hintText)){
                    et_address.setHint("请输入联系地址");
                }else{
                    et_address.setText(hintText);
                }
                break;
        }

    }
    private void initData(){
        url = DefineDBTools.getUrl(this,"host");
        prefercences = getSharedPreferences("user_info", MODE_PRIVATE);
        mToken = prefercences.getString("token","");
        user_id = prefercences.getString("user_id", null);
        MyHandler = new MyHandler();

    }

    /**
     * Reuses mMenuTwoTV from BaseActivity as the submit button for whichever field is being
     * edited.
     */
    private void changedMenuBtn() {
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setText("提交");
        mMenuTwoTV.setTextSize(18);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        // After the background is removed, wrapping the content lets the text label set the view's
        // size.
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-empty values are submitted; the outcome comes back later on MyHandler,
                // not from this call.
                switch (mType){
                    case "name":
                        if (TextUtils.isEmpty(et_name.getText().toString())){
                            Toast.makeText(InfoEditActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
                        }else{
                            NetworkUtils.updateUserInfo(user_id,"name",et_name.getText().toString(),url,MyHandler,mToken);
                        }
                        break;
                    case "phone":
                        if (TextUtils.isEmpty(et_phone.getText().toString())){
                            Toast.makeText(InfoEditActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                        }else if (et_phone.getText().toString().length()!=11){
                            Toast.makeText(InfoEditActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                        }else{
                            NetworkUtils.updateUserInfo(user_id,"phone",et_phone.getText().toString(),url,MyHandler,mToken);
                        }
                        break;
                    case "company":
                        if (TextUtils.isEmpty(et_company.getText().toString())){
                            Toast.makeText(InfoEditActivity.this, "请输入单位名称", Toast.LENGTH_SHORT).show();
                        }else{
                            // Concatenating with "" turns the Editable into a String, the same as
                            // toString.
                            NetworkUtils.updateUserInfo(user_id,"company",""+et_company.getText(),url,MyHandler,mToken);
                        }
                        break;
                    case "address":
                        if (TextUtils.isEmpty(et_address.getText().toString())){
                            Toast.makeText(InfoEditActivity.this, "请输入联系地址", Toast.LENGTH_SHORT).show();
                        }else{
                            NetworkUtils.updateUserInfo(user_id,"address",""+et_address.getText(),url,MyHandler,mToken);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts characters currently in the address field, so twelve characters show "12/50".
        infotextnumber.setText(et_address.length()+"/50");
    }
    /**
     * Handler() with no arguments binds to the looper of the thread that creates it; here that is
     * the thread running initFindView.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Success; msg.obj carries the value to store and return, and must be non-null
                // because toString is called on it.
                case 1:
                    Intent intent = new Intent();
                    SharedPreferences.Editor editor = prefercences.edit();
                    // Result codes 1 to 4 let the caller tell which field changed.
                    switch (mType){
                        case "name":
                            intent.putExtra("result",msg.obj.toString());
                            InfoEditActivity.this.setResult(1,intent);
                            editor.putString("name",msg.obj.toString());
                            // commit writes synchronously, so the preference is saved before
                            // finish runs.
                            editor.commit();
                            // Only a name change also tells PatrolMainActivity, through its static
                            // handler, with message 12.
                            PatrolMainActivity.mHandler.sendEmptyMessage(12);
                            break;
                        case "phone":
                            intent.putExtra("result",msg.obj.toString());
                            InfoEditActivity.this.setResult(2,intent);
                            // The phone is stored under the key "phoneNum", not under the type
                            // name.
                            editor.putString("phoneNum",msg.obj.toString());
                            editor.commit();
                            break;
                        case "company":
                            intent.putExtra("result",msg.obj.toString());
                            InfoEditActivity.this.setResult(3,intent);
                            editor.putString("company",msg.obj.toString());
                            editor.commit();
                            break;
                        case "address":
                            intent.putExtra("result",msg.obj.toString());
                            InfoEditActivity.this.setResult(4,intent);
                            editor.putString("address",msg.obj.toString());
                            editor.commit();
                            break;
                    }
                    Toast.makeText(InfoEditActivity.this, "更新个人信息成功", Toast.LENGTH_SHORT).show();
                    // Finishing hands the result code and the "result" extra back to the calling
                    // activity.
                    finish();
                    break;
                // On failure the activity stays open with the entered text, so the user can submit
                // again.
                case -1:
                    Log.e("InfoEditActivity",msg.obj.toString());
                    Toast.makeText(InfoEditActivity.this, "更新个人信息失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
