/*
 * Settings screen that lets the user change the password, pick a location type, open the offline
 * map screen, clear chat history and log out. `initFindView` fills the user, location and server
 * fields through `initData` before any click listener is attached, because every handler reads
 * them. The location choices live as one JSON string under "locationJSON" in the "location"
 * preferences: it is parsed once into `locationObject`, edited by the radio dialogs and written
 * back in full after each change. A password change is sent through `NetworkUtils.updatePsw`, and
 * its outcome comes back as message codes to `MyHandler`. Logging out, directly or after a
 * password change succeeds, is handed to `PatrolMainActivity` by sending it message -6.
 */
package com.britelin.spt.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.ChatHistoryDBTools;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.LatelyChatDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.fragment.LatelyChatFragment;
import com.britelin.spt.mobile.fragment.MaillistFragment;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.util.List;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private String mToken;
    private Handler mHandler;
    private String url;
    private Dialog mChangedPwdDialog;
    private RelativeLayout rl_changed_passwrod;
    private RelativeLayout rl_choose_location;
    private RelativeLayout rl_choose_map_type;
    private RelativeLayout rl_update;
    private TextView tv_version;
    private TextView tv_login_out;
    private TextView tv_delete_chat;
    private SharedPreferences locationPreferences;
    private SharedPreferences.Editor locationEditor;
    /**
     * In-memory copy of the "locationJSON" preference; the dialogs change single keys and then
     * re-serialize the whole object, so keys they do not touch are kept.
     */
    private JSONObject locationObject;
    private String user_id;
    private String userName;
    /**
     * Static, so it is shared by all instances and keeps the value set by an earlier instance when
     * no "chatStatus" config is found; it becomes the suffix of the chat-history key built when
     * clearing chats.
     */
    private static String SERVER_HOST = "";
    private int SERVER_PORT = 0;
    private String SERVER_NAME = "";

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_setrtings, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        rl_changed_passwrod = (RelativeLayout) findViewById(R.id.rl_changed_passwrod);
        rl_choose_location = (RelativeLayout) findViewById(R.id.rl_choose_location);
        rl_choose_map_type = (RelativeLayout) findViewById(R.id.rl_choose_map_type);
        rl_update = (RelativeLayout) findViewById(R.id.rl_update);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_login_out = (TextView) findViewById(R.id.tv_login_out);
        tv_delete_chat = (TextView) findViewById(R.id.tv_delete_chat);
        mTitleTV.setText("设置");
        mMenuTwoTV.setVisibility(View.GONE);
        // Prefixes the app's version name, so a version name of 2.1 shows as "V2.1".
        tv_version.setText("V" + FileUtils.getVersionName(getApplicationContext()));
        initData();
        setOnClick();
    }

    private void initData() {
        // Each missing user value defaults to an empty string, so later requests and keys get ""
        // rather than null.
        SharedPreferences user_info = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        user_id = user_info.getString("user_id", "");
        mToken = user_info.getString("token", "");
        userName = user_info.getString("loginName","");

        locationPreferences = getSharedPreferences("location", Context.MODE_PRIVATE);
        String locationJSON = locationPreferences.getString("locationJSON", "");
        locationObject = JSON.parseObject(locationJSON);
        url = DefineDBTools.getUrl(this, "host");
        // The no-argument Handler constructor binds to the looper of the calling thread;
        // `updatePsw` reports its results to this handler.
        mHandler = new MyHandler();

        List<Configs> configs = DefineDBTools.getConfigsByDetailEnName(this, "chatStatus");
        // Only the first "chatStatus" row is used; `Integer.valueOf` throws
        // `NumberFormatException` if its port text is not a whole number.
        if (configs != null && configs.size() > 0) {
            SERVER_HOST = configs.get(0).getVal();//服务ip
            SERVER_PORT = Integer.valueOf(configs.get(0).getValA());//端口号
            SERVER_NAME = configs.get(0).getValB(); //服务名
        }
    }

    private void setOnClick() {
        rl_changed_passwrod.setOnClickListener(this);
        rl_choose_location.setOnClickListener(this);
        rl_choose_map_type.setOnClickListener(this);
        rl_update.setOnClickListener(this);
        tv_login_out.setOnClickListener(this);
        tv_delete_chat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, and an id without a case here does nothing on click.
        switch (v.getId()) {
            case R.id.rl_changed_passwrod:// 修改密码
                changedPasswrod();//修改密码
                break;
            case R.id.rl_choose_location:// 选择定位类型
                //选择定位类型
                chooseLocation();
                break;
            case R.id.rl_choose_map_type:// 选择地图类型
                startActivity(new Intent(this, OfflineMapActivity.class));
                break;
            case R.id.tv_delete_chat:// 清除聊天记录
                deleteAllChatData();
                break;
            case R.id.tv_login_out:// 退出登录
                loginOut();
                break;
        }
    }

    /**
     * Shows a confirm dialog; only the OK button deletes anything, while close and cancel just
     * dismiss it.
     */
    private void deleteAllChatData() {
        final View logOutView = getLayoutInflater().inflate(R.layout.widget_choice_window, null);
        final Dialog deleteChatWindow = ViewUtils.getDialog(this, logOutView, false);
        deleteChatWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
        final TextView tv_title = (TextView) logOutView.findViewById(R.id.tv_title);
        final TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
        final TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
        final TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
        // The dialog background takes its alpha from `PatrolMainActivity.transparency`, which
        // keeps it in line with the other dialogs on this screen.
        deleteChatWindow.findViewById(R.id.layourt).getBackground().setAlpha(PatrolMainActivity.transparency);
        warringMessageTV.setText("确定要删除全部聊天记录吗?");
        tv_title.setText("清除聊天记录");
        deleteCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteChatWindow.dismiss();
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteChatWindow.dismiss();
            }
        });
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteChatWindow.dismiss();
                // The history key has the form name_X@host, where X is the `control_pictures`
                // string; with user "u1" and host "h" it becomes "u1_" + X + "@h".
                ChatHistoryDBTools.deleteChatHistory(SettingsActivity.this, userName + "_" + getString(R.string.control_pictures) + "@" + SERVER_HOST);
                // Removes the recent-chat entries for the user and for the group chat name, so
                // both kinds of conversation disappear from the recent list.
                LatelyChatDBTools.deleteLatelyAllCath(SettingsActivity.this, userName);
                LatelyChatDBTools.deleteLatelyAllCath(SettingsActivity.this, MaillistFragment.groupChatName);
                // The static handler is null-checked because it may not be set; message 2 asks the
                // recent-chat list to refresh.
                if (LatelyChatFragment.MyHandler != null) {
                    LatelyChatFragment.MyHandler.sendEmptyMessage(2);
                }
                Toast.makeText(SettingsActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
            }
        });
        deleteChatWindow.show();
    }

    /**
     * Asks for confirmation; the logout itself is done by `PatrolMainActivity` when it receives
     * message -6.
     */
    private void loginOut() {
        final View logOutView = getLayoutInflater().inflate(R.layout.widget_choice_window, null);
        final Dialog logOutWindow = ViewUtils.getDialog(this, logOutView, false);
        logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
        final TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
        final TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
        final TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
        warringMessageTV.setText("确定要退出登录吗？");
        logOutWindow.findViewById(R.id.layourt).getBackground().setAlpha(PatrolMainActivity.transparency);
        deleteCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
            }
        });
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
                PatrolMainActivity.mHandler.sendEmptyMessage(-6);
            }
        });
        logOutWindow.show();
    }

    /**
     * Online/offline switch stored as "offlineOrOnline" (1 online, 0 offline); the online button
     * is preselected when the stored value is 1.
     */
    private void chooseMapType() {
        View locationView = getLayoutInflater().inflate(R.layout.widget_set_offline_or_online, null);
        final Dialog mDlialog = ViewUtils.getDialog(this, locationView);
        mDlialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final RadioGroup rg_location = (RadioGroup) locationView.findViewById(R.id.rg_set_offline_or_online);
        // A fresh editor is taken for each dialog and is used only from inside that dialog's
        // listener.
        locationEditor = locationPreferences.edit();

        if (locationObject.getInteger("offlineOrOnline") == 1)
            rg_location.check(R.id.rb_online);
        locationView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDlialog.dismiss();
            }
        });
        rg_location.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb_offline:
                        locationObject.remove("offlineOrOnline");
                        locationObject.put("offlineOrOnline", 0);
                        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
                        }
                        break;
                    case R.id.rb_online:
                        locationObject.remove("offlineOrOnline");
                        locationObject.put("offlineOrOnline", 1);
                        break;
                }
                // `commit` writes synchronously, so the new JSON is in the preferences file before
                // the listener returns.
                locationEditor.remove("locationJSON");
                locationEditor.putString("locationJSON", locationObject.toJSONString());
                locationEditor.commit();
            }
        });
        mDlialog.show();
    }

    private void chooseLocation() {
        View locationView = getLayoutInflater().inflate(R.layout.widget_set_location_type, null);
        final Dialog mDlialog = ViewUtils.getDialog(this, locationView);
        mDlialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final RadioGroup rg_location = (RadioGroup) locationView.findViewById(R.id.rg_location_type);
        locationEditor = locationPreferences.edit();

        // Preselects from the stored "locationType": 1 selects network location, 2 selects the
        // combined option, and any other value leaves the layout's default.
        if (locationObject.getInteger("locationType") == 1)
            rg_location.check(R.id.rb_net_location);
        else if (locationObject.getInteger("locationType") == 2)
            rg_location.check(R.id.rb_all_location);
        locationView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDlialog.dismiss();
            }
        });
        rg_location.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, @IdRes int checkedId) {
                // Maps the checked id to a code: network → 1, combined → 2, any other button → 0.
                locationObject.put("locationType", checkedId == R.id.rb_net_location ? 1 : checkedId == R.id.rb_all_location ? 2 : 0);
                // The whole object is saved again after each change, so reopening the dialog shows
                // the last choice.
                locationEditor.remove("locationJSON");
                locationEditor.putString("locationJSON", locationObject.toJSONString());
                locationEditor.commit();
            }
        });
        mDlialog.show();
    }

    private void changedPasswrod() {
        View updatePswvView = getLayoutInflater().inflate(R.layout.update_psw, null);
        // Kept in a field rather than a local so that `MyHandler` can dismiss it after a
        // successful change.
        mChangedPwdDialog = ViewUtils.getDialog(this, updatePswvView);
        // 设置window背景，默认的背景会有Padding值，不能全屏。当然不一定要是透明，你可以设置其他背景，替换默认的背景即可。
        mChangedPwdDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final EditText pswEditText = (EditText) updatePswvView.findViewById(R.id.pswEditText);
        final EditText newPswEditText = (EditText) updatePswvView.findViewById(R.id.newPswEditText);
        final EditText confirmEditText = (EditText) updatePswvView.findViewById(R.id.confirmEditText);
        // 设置对话框透明度
        updatePswvView.findViewById(R.id.uppswlayout).getBackground().setAlpha(PatrolMainActivity.transparency);
        TextView okTextView = (TextView) updatePswvView.findViewById(R.id.okTextView);

        (updatePswvView.findViewById(R.id.tv_close)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mChangedPwdDialog.dismiss();
            }
        });
        okTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The old password is not checked here; it is passed to the server as typed.
                String psw = pswEditText.getText().toString();
                String newPsw = newPswEditText.getText().toString();
                String confirm = confirmEditText.getText().toString();
                // Checks run in order: empty new password, then a match with the confirmation,
                // then a minimum of 6 characters. For example, "abc12" typed twice is rejected as
                // too short, while "abc123" typed twice is sent.
                if (newPsw.equals("")) {
                    Toast.makeText(SettingsActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
                } else if (newPsw.equals(confirm)) {
                    if (newPswEditText.getText().length() < 6) {
                        Toast.makeText(SettingsActivity.this, "请输入最少6位数的密码，请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        NetworkUtils.updatePsw(user_id, psw, newPsw, url, mHandler, mToken);
                    }
                } else {
                    System.out.println("密码不符");
                    Toast.makeText(SettingsActivity.this, "两次密码不相符", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Each length watcher only shows a toast and neither trims the text nor blocks OK. The old
        // password warns past 8 characters, the new one past 8 (checked in `onTextChanged`), and
        // the confirmation past 19.
        pswEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (pswEditText.getText().length() > 8) {
                    Toast.makeText(SettingsActivity.this, "最多输入8位的密码，请您检查好您的密码", Toast.LENGTH_SHORT).show();
                }
            }
        });
        newPswEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (newPswEditText.getText().length() > 8) {
                    Toast.makeText(SettingsActivity.this, "最多输入8位的密码，请您检查好您的密码", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        confirmEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (confirmEditText.getText().length() > 19) {
                    Toast.makeText(SettingsActivity.this, "最多输入20位的密码，请您检查好您的密码", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mChangedPwdDialog.show();
    }

    /**
     * Result codes: 0 shows the text in `msg.obj`; 1 means success; 4 means the request failed.
     * Any other code is ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(SettingsActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(SettingsActivity.this, "修改成功,请重新登录", Toast.LENGTH_LONG).show();
                    // After a successful change the user is logged out through the main activity's
                    // handler, so they have to sign in with the new password.
                    PatrolMainActivity.mHandler.sendEmptyMessage(-6);
                    // The dialog is dismissed only while it is showing and the activity is not
                    // finishing, which avoids dismissing a window whose activity is going away.
                    if (mChangedPwdDialog.isShowing() && !isFinishing()) mChangedPwdDialog.dismiss();
                    break;
                case 4:
                    Toast.makeText(SettingsActivity.this, "请求失败，请稍后重试", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

}
