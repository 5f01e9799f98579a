/*
 * Runs the login screen. It brands itself from a resource value, restores remembered credentials,
 * and sends each login request to a background executor. NetworkUtils reports the result as a
 * message to MyHandler on the main thread. On success the handler either offers an APK upgrade,
 * downloaded by UpDataServices through conn, callback and mHandler2, or copies the server's
 * profile into the "user_info" preferences, refreshes the stored location JSON, starts an hourly
 * log upload and opens a home screen. With no network, message 99 checks the typed credentials
 * against the last stored ones for an offline login. The progress dialog mDialog is created by
 * login() and closed by whichever handler message arrives first.
 */
package com.britelin.spt.mobile.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.db.ChatHistoryDBTools;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.SynchroPoint;
import com.britelin.spt.mobile.db.WorkDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.service.UpDataServices;
import com.britelin.spt.mobile.utils.DateUtil;
import com.britelin.spt.mobile.utils.ExitApplication;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.JusApplication;
import com.britelin.spt.mobile.utils.L;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.SharePreferenceUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    private Button syncButton;

    private EditText userNameTextView;

    private EditText passwordTextView;


    private String user_name;

    private String password;

    /**
     * Message codes that MyHandler compares against msg.what. Values 0 to 4 must stay distinct
     * from MyHandler's own 5 and 6 and from the literal codes 99, 100, -2 and 9527 that the same
     * switch also handles.
     */
    private final int LOGIN_SUCCESS = 1;

    private final int LOGIN_FAIL = 0;

    private final int SYNC_SUCCESS = 2;

    private final int SYNC_FAIL = 3;

    private final int ERROR = 4;

    private int LOGIN_STATUS = LOGIN_SUCCESS;

    /**
     * A new ProgressDialog is made on each login() call. MyHandler dismisses it at the start of
     * every message it handles, so whichever reply comes first ends the spinner.
     */
    private ProgressDialog mDialog;

    private int WSDL_PATH = 1;

    private int XUN_HU_PATH = 1;

    /**
     * Set from the server's "userId" on a successful online login and saved under both "user_id"
     * and "staffId". login() returns the value this field holds when it is called, because the
     * request itself runs later on the executor.
     */
    private String staffId = "";

    private Button loginButton;

    private Dialog SignDialog;

    private SQLiteDatabase db;

    private String path;


    /**
     * A cached thread pool created in onCreate and shut down in onDestroy. Each login() call
     * submits exactly one task to it.
     */
    ExecutorService executor;
    JusApplication app;

    public String TAG = LoginActivity.class.getSimpleName();

    /**
     * Checked together with app.isDownload() before any update download starts. It starts as true,
     * and nothing shown in this class assigns it again.
     */
    private boolean isDestroy = true;
    /**
     * Read from the web_server_url string resource in onCreate and passed unchanged to every
     * onlineLogin call.
     */
    private String url;


    /**
     * A MyHandler built on the main thread. Background login code posts its results here, so
     * dialogs, toasts and activity starts all run on the UI thread.
     */
    private Handler mHandler;
    /**
     * Restored from "user_info" in onCreate and changed by the radio group. It is saved back only
     * after a successful online login, and it decides which home activity starts.
     */
    private int isPatrolOrPlatform = 0;//0:巡护; 1:平台

    private RadioGroup mParentRG;
    private TextView mForgetPwdTV;
    private ImageView system_settings;
    private CheckBox cb_remember_pwd;
    /**
     * Starts at 1 and follows the checkbox. It is saved on each successful login; onCreate refills
     * the fields only when the stored value is 1 and a user_id exists.
     */
    private int isRememberPassword = 1;

    /**
     * Both flags come from launch intent extras. isFinish = 1 makes Back exit the whole app, and
     * isToken = 1 shows the "logged in elsewhere or expired" dialog on start.
     */
    private int isFinish = 0;
    private int isToken = 0;

    /**
     * Taken from the login response's "signStatus" and handed to WorkDBTools with the staff id.
     */
    String signStatus;
    private TextView support;
    /**
     * The control_pictures string resource. It chooses the title, logo and support text in
     * onCreate and which onlineLogin variant login() calls.
     */
    private String type = "";

    /**
     * Empty until getIMSI runs, which needs READ_PHONE_STATE. If that is refused, the login device
     * string is just the brand and a colon. For example, brand "abc" gives "abc:".
     */
    private String IMEI = "";

    /**
     * Requested before an update download when WRITE_EXTERNAL_STORAGE is missing. The answer comes
     * back in onRequestPermissionsResult under REQUEST_PERMISSION_CODE.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    //标识权限申请码
    private static int REQUEST_PERMISSION_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the launching intent has FLAG_ACTIVITY_BROUGHT_TO_FRONT, this instance finishes right
        // away and none of the setup below runs. app, executor and the views then stay null;
        // onDestroy null-checks executor for this reason.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            // getIntExtra falls back to 0, so a plain launch with no extras leaves both flags at
            // 0.
            if (getIntent().getIntExtra("isFinish", 0) == 1) {
                isFinish = 1;
            }
            if (getIntent().getIntExtra("isToken", 0) == 1) {
                isToken = 1;
            }
            // Must come before setContentView; Android refuses a window feature request once
            // content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            showTooBar();
            // Registers this activity so that ExitApplication.exit(), called from Back when
            // isFinish is 1, can close it along with the others.
            ExitApplication.getInstance().addActivty(this);
            setContentView(R.layout.login);
            url = getResources().getString(R.string.web_server_url);
            type = getResources().getString(R.string.control_pictures);
            TextView tv = (TextView) findViewById(R.id.imv_progress_tv);
            ImageView img = (ImageView) findViewById(R.id.imv_progress);
            support = (TextView) findViewById(R.id.support);
            // Each recognised type value sets its own title, logo and support text. Any other
            // value, including an empty one, falls through to the final else branch.
            if (type.equals("2")) {
                tv.setText("西安市秦岭生态环境保护\n网格化监管平台终端应用系统");
                img.setBackground(getResources().getDrawable(R.drawable.icon_stp_logo));
                support.setText("技术支持：示例软件甲");
            } else if (type.equals("11")) {
                tv.setText("连南板洞智能巡护系统");
                img.setBackground(getResources().getDrawable(R.drawable.icon_max_logo_lnbd));
                support.setText("技术支持：示例软件甲");
            } else if (type.equals("10")) {
                tv.setText("广东省林业有害生物智能巡护系统");
                img.setBackground(getResources().getDrawable(R.drawable.icon_max_logo_linb));
                support.setText("技术支持：示例软件甲");
            } else if (type.equals("17")) {
                tv.setText("网格化外业巡护调查系统");
                img.setBackground(getResources().getDrawable(R.drawable.icon_stj));
                support.setText("技术支持：示例软件乙");
            } else if (type.equals("5")) {
                tv.setText("数智中心监测移动终端");
                img.setBackground(getResources().getDrawable(R.drawable.icon_stp_logo));
                support.setText("");
            } else if (type.equals("7")) {
                tv.setText("车八岭移动巡护采集系统");
                img.setBackground(getResources().getDrawable(R.drawable.yuan));
                support.setText("技术支持：示例软件乙");
            } else if (type.equals("9")) {
                tv.setText("金沙林场移动巡护采集系统");
                img.setBackground(getResources().getDrawable(R.drawable.icon_jslc_logo));
                support.setText("技术支持：示例软件乙");
            } else if (type.equals("36")) {
                tv.setText("丹霞山相机安装回收系统");
                img.setBackground(getResources().getDrawable(R.drawable.icon_max_logo_lnbd));
                support.setText("技术支持：示例软件乙");
            } else {
                tv.setText("示例智能大数据采集平台");
                img.setBackground(getResources().getDrawable(R.drawable.icon_max_logo_linb));
                support.setText("技术支持：示例软件乙");
            }
            // The application class must be JusApplication or this cast throws. app holds the
            // download flag that the upgrade paths set and check.
            app = (JusApplication) getApplication();

            mParentRG = (RadioGroup) findViewById(R.id.rg_parent);
            // Updates isPatrolOrPlatform at once and toasts the new number. The choice is saved
            // only inside MyHandler's LOGIN_SUCCESS branch.
            mParentRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_patrol:
                            isPatrolOrPlatform = 0;
                            Toast.makeText(LoginActivity.this, String.valueOf(isPatrolOrPlatform), Toast.LENGTH_SHORT).show();
                            break;
                        case R.id.rb_wisdom_platform:
                            isPatrolOrPlatform = 1;
                            Toast.makeText(LoginActivity.this, String.valueOf(isPatrolOrPlatform), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
            mForgetPwdTV = (TextView) findViewById(R.id.tv_forget_pwd);
            mForgetPwdTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
                }
            });

            // The handler and executor must exist before any login() call, so they are created
            // before the login button gets its listener.
            mHandler = new MyHandler();
            executor = Executors.newCachedThreadPool();


            userNameTextView = (EditText) findViewById(R.id.userNameTextView);
            passwordTextView = (EditText) findViewById(R.id.passwordTextView);
            loginButton = (Button) findViewById(R.id.loginButton);

            cb_remember_pwd = (CheckBox) findViewById(R.id.cb_remember_pwd);
            cb_remember_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        isRememberPassword = 1;
                    } else {
                        isRememberPassword = 0;
                    }
                }
            });
            // This is the same "user_info" file that MyHandler rewrites on login. The fields are
            // refilled only after an earlier online login saved user_id with isRememberPassword 1.
            // setSelection puts the cursor at the end of each restored text.
            SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
            String user_id = preferences.getString("user_id", null);
            if (user_id != null && preferences.getInt("isRememberPassword", 0) == 1) {
                userNameTextView.setText(preferences.getString("user_name", ""));
                passwordTextView.setText(preferences.getString("password", ""));
                userNameTextView.setSelection(preferences.getString("user_name", "").length());
                passwordTextView.setSelection(preferences.getString("password", "").length());
            }

            // Only the value 1 leads to a check() call. For 0 the radio group keeps whatever state
            // the layout gives it.
            isPatrolOrPlatform = preferences.getInt("isPatrolOrPlatform", 0);
            if (isPatrolOrPlatform == 1) {
                mParentRG.check(R.id.rb_wisdom_platform);
            }
            // Both untrimmed fields must be non-empty, so a single space still passes this check.
            // Otherwise only a toast is shown and no request is made.
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    user_name = userNameTextView.getText().toString();
                    password = passwordTextView.getText().toString();
                    if (!user_name.equals("") && !password.equals("")) {
                        login(LoginActivity.this, user_name, password);
                    }else {
                        Toast.makeText(LoginActivity.this, "用户名密码不能为空", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // This dialog only informs the user. The cancel button and divider are hidden, and
            // both close and OK just dismiss it.
            if (isToken == 1) {
                View downloadView = getLayoutInflater().inflate(R.layout.widget_choice_window, null);
                Dialog downloadWindow = ViewUtils.getDialog(this, downloadView, false);
                downloadWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                View view = downloadView.findViewById(R.id.id_view);
                TextView warringMessageTV = (TextView) downloadView.findViewById(R.id.tv_warring_message);
                TextView downloadCloseTv = (TextView) downloadView.findViewById(R.id.tv_close);
                TextView cancelTV = (TextView) downloadView.findViewById(R.id.tv_cancel);
                TextView okTV = (TextView) downloadView.findViewById(R.id.tv_ok);
                cancelTV.setVisibility(View.GONE);
                view.setVisibility(View.GONE);

                warringMessageTV.setText("账号在别处登录或状态失效，请重新登录");
                downloadCloseTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadWindow.dismiss();
                    }
                });
                okTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadWindow.dismiss();
                    }
                });
                downloadWindow.show();
            }

            // Only a warning; the user can still press login. When offline, login() posts message
            // 99 and the offline path takes over.
            if (!NetworkUtils.isNetworkConnected(this)) {
                Toast.makeText(this, "当前网络不可用，请检查网络是否打开", Toast.LENGTH_LONG).show();
            }

            // On newer API levels IMEI may be filled later, in onRequestPermissionsResult under
            // request code 0, after the user answers the prompt.
            checkPermission();
            system_settings = findViewById(R.id.system_settings);
            ignoreBatteryOptimization(this);
            // The settings icon appears only on API 23+ and when Build.MANUFACTURER matches one of
            // four fixed names, ignoring case. Otherwise it is GONE. When visible it opens
            // RunsetActivity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String manufacturer = Build.MANUFACTURER;
                if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                    system_settings.setVisibility(View.VISIBLE);
                } else if ("huawei".equalsIgnoreCase(manufacturer)) {
                    system_settings.setVisibility(View.VISIBLE);
                } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                    system_settings.setVisibility(View.VISIBLE);
                } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                    system_settings.setVisibility(View.VISIBLE);
                } else {
                    system_settings.setVisibility(View.GONE);
                }
            } else {
                system_settings.setVisibility(View.GONE);
            }

            system_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LoginActivity.this, RunsetActivity.class));
                }
            });
        }
    }

    /**
     * On API 23+, if the package is not exempt from battery optimisation, this opens the system
     * prompt with a "package:<name>" URI. It runs on every onCreate, so the prompt comes back each
     * launch until it is granted. Below API 23 it does nothing.
     */
    public void ignoreBatteryOptimization(Activity activity) {

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());

            //  判断当前APP是否有加入电池优化的白名单，如果没有，弹出加入电池优化的白名单的设置对话框。

            if (!hasIgnored) {

                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);

                intent.setData(Uri.parse("package:" + activity.getPackageName()));

                startActivity(intent);

            }

        }

    }

    /**
     * Returns true when type equals Build.MANUFACTURER ignoring case. For example, type "abc" with
     * manufacturer "ABC" gives true. A null type throws NullPointerException.
     */
    public static boolean isMIUI(String type) {

        String manufacturer = Build.MANUFACTURER;

        //这个字符串可以自己定义,例如判断华为就填写huawei,魅族就填写meizu

        if (type.equalsIgnoreCase(manufacturer)) {

            return true;

        }

        return false;

    }

    /**
     * Runtime permissions exist only above API 22. Request code 0 sends the answer to the second
     * branch of onRequestPermissionsResult; on older versions the permission is granted at
     * install, so the id is read directly.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                //权限没有获取到
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
            } else {
                //权限已经被授予
                IMEI = getIMSI(this);
            }
        } else {
            IMEI = getIMSI(this);
        }

    }

    /**
     * Shows a vendor auto-start settings screen at most three times. The count is kept under "num"
     * in the "permissions" preferences file.
     */
    private void selfStartManagerSettingIntent(Context context) {

        SharedPreferences permissions = getSharedPreferences("permissions", Context.MODE_PRIVATE);
        // Example: a stored num of 0 becomes 1 and the screen opens. Once num reaches 3, later
        // calls skip everything.
        if (permissions.getInt("num", 0) < 3) {
            int num = permissions.getInt("num", 0);
            num++;
            SharedPreferences.Editor edit = permissions.edit();
            // clear().commit() wipes the whole "permissions" file before num is written, so num is
            // the only key kept there.
            edit.clear().commit();
            edit.putInt("num", num);
            edit.commit();

            String mtype = android.os.Build.BRAND;//手机厂商
            ComponentName componentName = null;
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.e(TAG, "selfStartManagerSettingIntent: " + mtype);
            // Build.BRAND is matched by prefix in this order and the first match wins. A brand
            // that matches none leaves componentName null.
            if (mtype.startsWith("Redmi") || mtype.startsWith("MI")) { //小米
                componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (mtype.startsWith("HUAWEI")) {//华为
                componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
                Log.e(TAG, "selfStartManagerSettingIntent: huawei");
            } else if (mtype.startsWith("vivo")) {//VIVO
                Log.e(TAG, "selfStartManagerSettingIntent: vivo");
                componentName = new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
            } else if (mtype.startsWith("ZTE")) {//中兴
                componentName = new ComponentName("com.zte.heartyservice", "com.zte.heartyservice.autorun.AppAutoRunManager");
            } else if (mtype.startsWith("F")) {
                Log.e(TAG, "selfStartManagerSettingIntent: F");
                componentName = new ComponentName("com.gionee.softmanager", "com.gionee.softmanager.oneclean.AutoStartMrgActivity");
            } else if (mtype.startsWith("oppo")) {//OPPO
                componentName = new ComponentName("oppo com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity");
            }
            intent.setComponent(componentName);

            // Any exception from startActivity, for example when the named screen does not exist
            // on the device, is swallowed and the toast is skipped.
            try {
                context.startActivity(intent);
                Toast.makeText(this, "请设置app可后台运行!", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Same as the login button but silent: with either field empty it simply does nothing.
     */
    public void AutomaticLogin() {
        user_name = userNameTextView.getText().toString();
        password = passwordTextView.getText().toString();
        if (!user_name.equals("") && !password.equals("")) {
            login(LoginActivity.this, user_name, password);
        }
    }

    /**
     * Shows the progress dialog, then runs the request on the executor. Each type branch either
     * posts message 99 when offline or calls an onlineLogin variant that reports to mHandler. The
     * branch for "9" makes no connectivity check.
     */
    private String login(final Context context, final String name, final String psw) {
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("正在登录...");
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(false);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (type.equals("2")) {//西安生态环保
                    if (!NetworkUtils.isNetworkConnected(LoginActivity.this)) {
                        mHandler.sendEmptyMessage(99);
                    } else {
                        // The device string is brand, colon, id. For example, brand "abc" and IMEI
                        // "123" give "abc:123". This variant also passes IMEI on its own.
                        NetworkUtils.onlineLogin_QL(context, name, psw, url, getResources().getString(R.string.control_pictures), IMEI, Build.BRAND + ":" + IMEI, mHandler);
                    }
                } else if (type.equals("5")) {//数智中心
                    if (!NetworkUtils.isNetworkConnected(LoginActivity.this)) {
                        mHandler.sendEmptyMessage(99);
                    } else {
                        NetworkUtils.onlineLogin(context, name, psw, url, getResources().getString(R.string.control_pictures), Build.BRAND + ":" + IMEI, mHandler);
                    }
                } else if (type.equals("7")) {//车八岭采集移动终端
                    if (!NetworkUtils.isNetworkConnected(LoginActivity.this)) {
                        mHandler.sendEmptyMessage(99);
                    } else {
                        // Unlike the other branches, this overload gets no device string.
                        NetworkUtils.onlineLogin(context, name, psw, url, getResources().getString(R.string.control_pictures), mHandler);
                    }
                } else if (type.equals("9")) {//金沙林场
                    NetworkUtils.onlineLogin(context, name, psw, url, getResources().getString(R.string.control_pictures), Build.BRAND + ":" + IMEI, mHandler);
                } else if (!NetworkUtils.isNetworkConnected(LoginActivity.this)) {
                    mHandler.sendEmptyMessage(99);
                } else {
                    NetworkUtils.onlineLogin(context, name, psw, url, getResources().getString(R.string.control_pictures), Build.BRAND + ":" + IMEI, mHandler);
                }

            }
        });
        // Returns before the background task has finished, so callers get the staffId left by an
        // earlier login, or "".
        return staffId;
    }

    /**
     * Returns TelephonyManager.getDeviceId(). A null result becomes "", and any exception, such as
     * a missing permission, is printed and also gives "".
     */
    public static String getIMSI(Context context) {
        String imsi = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imsi = telephonyManager.getDeviceId();
            if (imsi == null) {
                imsi = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imsi;
    }

    /**
     * Logs in again with the stored credentials, but only when an earlier online login saved a
     * user_id. MyHandler calls it for FAIL and when the SUCCESS version check throws.
     */
    private void autoLogin(SharedPreferences preferences) {
        String user_id = preferences.getString("user_id", null);
        if (user_id != null) {
            login(getApplicationContext(), preferences.getString("user_name", ""), preferences.getString("password", ""));
        }
    }

    /**
     * Builds the download progress dialog and stores its views in tv_progress, mProgressBar and
     * tv_title_up, which callback and mHandler2 update later. Every call site runs it before
     * starting the service, so those fields exist when progress arrives.
     */
    private void showDialog() {
        View view = View.inflate(this, R.layout.update, null);
        final Dialog dialog = ViewUtils.getDialog(this, view, false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // An alpha of 180 out of 255 leaves the backdrop about 71% opaque.
        dialog.findViewById(R.id.transparent_layout).getBackground().setAlpha(180);

        btn_cancel = (Button) view.findViewById(R.id.cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                binder.cancel();
                binder.cancelNotification();
            }
        });
        tv_progress = (TextView) view.findViewById(R.id.currentPos);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar1);
        tv_title_up = (TextView) view.findViewById(R.id.tv_title);
        tv_title_up.setText("正在连接");
        tv_progress.setText("正在连接服务器...");
        dialog.show();
    }

    /**
     * Set in onServiceConnected. The cancel button and onDestroy's stop check use it.
     */
    private UpDataServices.DownloadBinder binder;
    /**
     * True from onServiceConnected until onServiceDisconnected. onDestroy unbinds only while it is
     * true.
     */
    private boolean isBinded;
    TextView tv_progress;
    ProgressBar mProgressBar;
    TextView tv_title_up;
    Button btn_cancel;

    /**
     * Connection to UpDataServices. On connect it keeps the binder, attaches callback and only
     * then calls start(), so progress from the start of the download already has a receiver.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBinded = false;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = ((UpDataServices.DownloadBinder) service);
            L.d("下载服务启动");
            isBinded = true;
            binder.addCallback(callback);
            binder.start();

        }
    };
    /**
     * The service sends either the string "finish", which closes this activity, or an Integer
     * percentage. Any other object would fail the Integer cast. Percentages go to the progress bar
     * and, as msg.what, to mHandler2.
     */
    private ICallbackResult callback = new ICallbackResult() {

        @Override
        public void OnBackResult(Object s) {
            if ("finish".equals(s)) {
                finish();
            } else {
                int i = (Integer) s;
                mProgressBar.setProgress(i);
                mHandler2.sendEmptyMessage(i);
            }
        }
    };

    /**
     * The contract UpDataServices uses to report download progress or completion back to this
     * screen.
     */
    public interface ICallbackResult {
        public void OnBackResult(Object s);
    }

    /**
     * When the activity is reused with a new intent while app.isDownload() is set, the service is
     * started and bound again. The progress dialog is not recreated here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isDestroy && app.isDownload()) {
            Intent it = new Intent(this, UpDataServices.class);
            startService(it);
            bindService(it, conn, BIND_AUTO_CREATE);
        }
    }

    /**
     * msg.what carries the percentage. For example, 42 shows "当前进度 ： 42%". It relies on showDialog
     * having set tv_progress and tv_title_up.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tv_progress.setText("当前进度 ： " + msg.what + "%");
            tv_title_up.setText("正在下载");
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Handles every login, sync and timeout result. Its field initialisers call
     * getSharedPreferences, so it must be built once the activity has a context, which is why
     * onCreate creates it.
     */
    class MyHandler extends Handler {
        final int SUCCESS = 5;
        final int FAIL = 6;
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        SharedPreferences locationPreferences = getSharedPreferences("location", MODE_PRIVATE);

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Every message first closes the progress dialog if it is still showing.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            switch (msg.what) {
                // Compares the installed version code with the "apkConfig" value. For example,
                // version 10 against "12" shows the update prompt, while "10" does nothing. Any
                // exception, including a non-numeric value, is logged and followed by autoLogin.
                case SUCCESS:
                    try {
                        int version = FileUtils.getVersionCode(LoginActivity.this);
                        List<Configs> list = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "apkConfig");
                        if (list != null && list.size() > 0) {
                            String value = list.get(0).getVal();
                            if (value != null) {
                                if (version < Integer.parseInt(value)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                    builder.setTitle("有新版本，是否更新？");
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Above API 21, WRITE_EXTERNAL_STORAGE must be granted
                                            // first. If it is missing, the request goes out and
                                            // onRequestPermissionsResult starts the download for
                                            // that request code.
                                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                                                if (ActivityCompat.checkSelfPermission(LoginActivity.this,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                    ActivityCompat.requestPermissions(LoginActivity.this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
                                                } else {
                                                    app.setDownload(true);
                                                    if (isDestroy && app.isDownload()) {
                                                        showDialog();
                                                        Intent it = new Intent(LoginActivity.this, UpDataServices.class);
                                                        startService(it);
                                                        bindService(it, conn, BIND_AUTO_CREATE);
                                                    }
                                                }
                                            } else {
                                                app.setDownload(true);
                                                if (isDestroy && app.isDownload()) {
                                                    showDialog();
                                                    Intent it = new Intent(LoginActivity.this, UpDataServices.class);
                                                    startService(it);
                                                    bindService(it, conn, BIND_AUTO_CREATE);
                                                }
                                            }
                                        }
                                    });
                                    builder.setCancelable(false);
                                    builder.show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FileUtils.printLog(new Date(System.currentTimeMillis()).toString(), "LoginActivity", "检查是否有新版本", e.getMessage());
                        autoLogin(preferences);
                    }
                    break;
                case FAIL:
                    autoLogin(preferences);
                    break;
                // msg.obj must be an org.json JSONObject holding the server's login reply. An
                // upgrade check runs before any profile data is saved.
                case LOGIN_SUCCESS:
                    mDialog.cancel();
                    try {
                        boolean isUpdata = false;
                        final int version = FileUtils.getVersionCode(LoginActivity.this);
                        final List<Configs> list = DefineDBTools.getConfigsByDetailEnName(getApplicationContext(), "apkConfig");
                        // When the "apkConfig" value is higher than the installed version, the
                        // upgrade dialog shows the valB text and isUpdata skips everything below,
                        // so the user stays on this screen. Closing the dialog only shows a toast.
                        if (list != null && list.size() > 0) {
                            final String value = list.get(0).getVal();
                            final String valB = list.get(0).getValB();
                            FileUtils.printLog(DateUtil.dateToStr(new Date()), "LoginActivity", "升级版本的值value=" + value, "对比结果=" + (value != null && version < Integer.parseInt(value)));
                            if (value != null && version < Integer.parseInt(value)) {

                                View SignView = getLayoutInflater().inflate(R.layout.widget_upapk, null);
                                SignDialog = ViewUtils.getDialog(LoginActivity.this, SignView);
                                SignDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                TextView tv_dialog_tdext = (TextView) SignDialog.findViewById(R.id.tv_dialog_text);
                                TextView tv_title = (TextView) SignDialog.findViewById(R.id.tv_title);
                                tv_title.setText("版本升级");
                                tv_dialog_tdext.setText(valB);
                                SignView.findViewById(R.id.transparent_layout).getBackground().setAlpha(180);
                                TextView tv_sign = (TextView) SignDialog.findViewById(R.id.tv_sign);
                                TextView tv_close = (TextView) SignDialog.findViewById(R.id.tv_close);
                                SignDialog.show();
                                tv_close.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Toast.makeText(LoginActivity.this, "客户端取消升级!", Toast.LENGTH_LONG).show();
                                        SignDialog.cancel();
                                    }
                                });
                                // Confirming follows the same permission check and download start
                                // as the SUCCESS branch above.
                                tv_sign.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        SignDialog.cancel();
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                                            if (ActivityCompat.checkSelfPermission(LoginActivity.this,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(LoginActivity.this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
                                            } else {
                                                app.setDownload(true);
                                                if (isDestroy && app.isDownload()) {
                                                    showDialog();
                                                    Intent it = new Intent(LoginActivity.this, UpDataServices.class);
                                                    startService(it);
                                                    bindService(it, conn, BIND_AUTO_CREATE);
                                                }
                                            }
                                        } else {
                                            app.setDownload(true);
                                            if (isDestroy && app.isDownload()) {
                                                showDialog();
                                                Intent it = new Intent(LoginActivity.this, UpDataServices.class);
                                                startService(it);
                                                bindService(it, conn, BIND_AUTO_CREATE);
                                            }
                                        }
                                    }
                                });
                                isUpdata = true;
                            }
                        }
                        if (!isUpdata) {

                            // A missing "staff" object shows a toast, and the break leaves the
                            // whole switch before any preference is written.
                            JSONObject jsonObject = (JSONObject) msg.obj;
                            JSONObject staff = null;
                            try {
                                staff = jsonObject.getJSONObject("staff");
                            } catch (JSONException jsone) {
                                FileUtils.printLog(DateUtil.dateToStr(new Date()), "LoginActivity", "staff获取错误", jsone.toString());
                                Toast.makeText(LoginActivity.this, "该账户没有设置巡护权限", Toast.LENGTH_LONG).show();

                                break;
                            }
                            // "menus" is required. Without it getJSONArray throws, the outer catch
                            // swallows it, nothing is saved and no home screen opens.
                            JSONArray menus = jsonObject.getJSONArray("menus");
                            JSONObject organize;
                            String organization = null;
                            // "organize" is optional. When it is absent, organization stays null
                            // and null is stored.
                            try {
                                organize = jsonObject.getJSONObject("organize");
                                if (organize != null) {
                                    organization = organize.getString("name");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The trimmed values are saved here, and the offline check in case 99
                            // compares trimmed input, so the two stay consistent.
                            user_name = userNameTextView.getText().toString().trim();
                            password = passwordTextView.getText().toString().trim();
                            staffId = jsonObject.getString("userId");
                            SharedPreferences.Editor edit = preferences.edit();
                            // These keys are read before clear().commit() wipes the file, then
                            // written back. If polygonId was empty, all five polygon keys are
                            // reset to "", including the name and times just restored.
                            String distance = preferences.getString("distance", "");
                            String polygonIdtime = preferences.getString("polygonIdtime", "");
                            String polygonId = preferences.getString("polygonId", "");
                            long lastLoginTime = preferences.getLong("lastLoginTime", 0);
                            String polygonName = preferences.getString("polygonName", "");
                            String polygonIdtimes = preferences.getString("polygonIdtimes", "");
                            String polygonNumber = preferences.getString("polygonNumber", "");
                            // The clear is committed at once; the puts that follow on the same
                            // editor are saved by the single commit further down.
                            edit.clear().commit();
                            edit.putString("polygonName", polygonName);
                            edit.putString("polygonIdtimes", polygonIdtimes);
                            edit.putLong("lastLoginTime", lastLoginTime);
                            edit.putString("distance", distance);
                            if (polygonId.equals("")) {
                                edit.putString("polygonIdtime", "");
                                edit.putString("polygonId", "");
                                edit.putString("polygonName", "");
                                edit.putString("polygonIdtimes", "");
                                edit.putString("polygonNumber", "");
                            } else {
                                edit.putString("polygonIdtime", polygonIdtime);
                                edit.putString("polygonId", polygonId);
                                edit.putString("polygonName", polygonName);
                                edit.putString("polygonIdtimes", polygonIdtimes);
                                edit.putString("polygonNumber", polygonNumber);
                            }

                            // Both "user_id" and "staffId" hold the server userId. "login_status"
                            // is set to "在线" here, and case 99 writes "离线" instead.
                            edit.putString("user_id", staffId);
                            edit.putString("login_status", "在线");
                            edit.putString("user_name", user_name);
                            // name, phone, address and headImg use getString, so a missing key
                            // throws into the outer catch before commit and nothing is saved.
                            // company uses optString and falls back to "".
                            edit.putString("name", staff.getString("name"));
                            edit.putString("password", password);
                            edit.putString("organization", organization);
                            edit.putString("phoneNum", staff.getString("phone"));
                            edit.putString("address", staff.getString("address"));
                            edit.putString("company", staff.optString("company"));
                            edit.putString("task_id", jsonObject.getString("taskId"));
                            Log.e("LoginActivity", jsonObject.getString("taskId"));
                            edit.putString("taskIds", SharePreferenceUtils.getTaskID(getApplicationContext()));
                            edit.putString("staffId", staffId);
                            edit.putInt("isPatrolOrPlatform", isPatrolOrPlatform);
                            edit.putInt("isRememberPassword", isRememberPassword);
                            edit.putString("menus", menus.toString());
                            // "advinceMessage", "token", "loginName" and "taskId" above are
                            // required in the same way; a missing one aborts the save.
                            edit.putInt("advinceMessage", jsonObject.getInt("advinceMessage"));
                            //令牌
                            edit.putString("token", jsonObject.getString("token"));
                            //存储用户头像
                            edit.putString("headImg", staff.getString("headImg"));
                            //登录名
                            edit.putString("loginName", jsonObject.getString("loginName"));
                            // The five fields from here on are optional. Defaults are "巡护" for
                            // permissionType, "0" for deicing and ptzControl, and "2" for flyHand
                            // and dutyOfficer.
                            try {
                                //权限类型
                                edit.putString("permissionType", jsonObject.getString("permissionType"));
                            } catch (Exception e) {
                                edit.putString("permissionType", "巡护");
                            }

                            try {
                                edit.putString("deicing", jsonObject.getString("deicing"));
                            } catch (Exception e) {
                                edit.putString("deicing", "0");
                            }

                            try {
                                //云台
                                edit.putString("ptzControl", jsonObject.getString("ptzControl"));
                            } catch (Exception e) {
                                edit.putString("ptzControl", "0");
                            }

                            try {
                                edit.putString("flyHand", jsonObject.getString("flyHand"));
                            } catch (Exception e) {
                                edit.putString("flyHand", "2");
                            }
                            try {
                                edit.putString("dutyOfficer", jsonObject.getString("dutyOfficer"));
                            } catch (Exception e) {
                                edit.putString("dutyOfficer", "2");
                            }
                            edit.commit();

                            // The "location" file holds one fastjson string. The "locationChanged"
                            // config, when present, sets its locationType through Integer.valueOf.
                            String locationJSON = locationPreferences.getString("locationJSON", "");
                            SharedPreferences.Editor locationEditor = locationPreferences.edit();
                            List<Configs> locationChanged = DefineDBTools.getConfigsByDetailEnName(LoginActivity.this, "locationChanged");
                            if (locationJSON.equals("")) {
                                // A fresh record starts with location 1, x 0, y 0 and
                                // offlineOrOnline 0. locationEditor.clear() removes any other keys
                                // in the file.
                                com.alibaba.fastjson.JSONObject locationJSONObject = new com.alibaba.fastjson.JSONObject();
                                locationJSONObject.put("location", 1);
                                locationJSONObject.put("x", 0);
                                locationJSONObject.put("y", 0);
                                locationJSONObject.put("offlineOrOnline", 0);
                                locationEditor.clear();
                                if (locationChanged != null && locationChanged.size() > 0) {
                                    locationJSONObject.put("locationType", Integer.valueOf(locationChanged.get(0).getVal()));
                                } else {
                                    locationJSONObject.put("locationType", 0);
                                }
                                locationEditor.putString("locationJSON", locationJSONObject.toJSONString());
                                locationEditor.commit();
                            } else {
                                locationEditor.clear();
                                // An existing record keeps its other keys, and offlineOrOnline
                                // defaults to 0 when absent. locationType always ends up as the
                                // config value, or 0 when there is none.
                                com.alibaba.fastjson.JSONObject locationJSONObject = JSON.parseObject(locationJSON);
                                if(locationJSONObject.getInteger("locationType") ==null){
                                    locationJSONObject.put("locationType", 0);
                                }
                                if(locationJSONObject.getInteger("offlineOrOnline")==null){
                                    locationJSONObject.put("offlineOrOnline", 0);
                                }
                                if (locationChanged != null && locationChanged.size() > 0) {
                                    locationJSONObject.put("locationType", Integer.valueOf(locationChanged.get(0).getVal()));
                                } else {
                                    locationJSONObject.put("locationType", 0);
                                }
                                locationEditor.putString("locationJSON", locationJSONObject.toJSONString());
                                locationEditor.commit();
                            }


                            try {
                                // Logs the user name with the installed version name.
                                // DateUtil.formatDate can throw ParseException, which is only
                                // printed.
                                FileUtils.printLog(DateUtil.formatDate(new Date()) + "", TAG, user_name + "：", FileUtils.getVersionName(getApplicationContext()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                            //下载用户头像
                            if (!TextUtils.isEmpty(staff.getString("headImg"))) {
                                // The avatar is downloaded only when "headImg" is non-empty.
                                NetworkUtils.downloadUserImage(LoginActivity.this, staff.getString("headImg"));
                            }

                            // Each successful login starts another hourly upload timer.
                            UpdateLog();

                            if (jsonObject != null) {
                                try {
                                    // A missing "signStatus" throws JSONException, which is
                                    // printed, and WorkDBTools is skipped.
                                    signStatus = jsonObject.getString("signStatus");
                                    if (signStatus != null) {
                                        WorkDBTools.add(LoginActivity.this, signStatus, staffId);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Patrol mode builds SynchroPoint and ChatHistoryDBTools for their
                            // constructor side effects, then opens PatrolMainActivity. Platform
                            // mode opens MainActivity. In both cases this activity then finishes.
                            if (isPatrolOrPlatform == 0) {//巡护
                                isToken = 0;
                                new SynchroPoint(LoginActivity.this);//同步数据
                                new ChatHistoryDBTools(LoginActivity.this);//同步聊天数据
                                Intent intent = new Intent(LoginActivity.this, PatrolMainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {//平台: the older home
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            }
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // The sync codes only log or do nothing here.
                case SYNC_SUCCESS:
                    L.d("my_log", "同步成功");
                    break;
                case SYNC_FAIL:
                    break;
                // msg.obj supplies the server message. If it is null, toString throws and only the
                // plain "登录失败" toast appears. Message -2 is posted to arrive 2000 ms later.
                case ERROR:
                    try {
                        String message = msg.obj.toString();
                        mDialog.setMessage("登录失败,请重试！" + message);
                        sendEmptyMessageDelayed(-2, 2000);
                        Toast.makeText(LoginActivity.this, "登录失败" + message, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                    }

                    break;
                // Wrong credentials end with a toast, and the user stays on the login screen.
                case LOGIN_FAIL:
                    mDialog.cancel();
                    Toast.makeText(LoginActivity.this, "用户名或密码不正确", Toast.LENGTH_LONG).show();
                    break;
                // On timeout the dialog message changes, and message -2 follows after 2000 ms.
                case 100:
                    String string = msg.obj.toString();
                    mDialog.setMessage("请求超时，请重试！");
                    sendEmptyMessageDelayed(-2, 2000);
                    break;
                // The delayed close that ERROR and the timeout schedule. It does nothing if the
                // dialog is already gone.
                case -2:
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    break;
                // Shows whatever msg.obj holds as a toast; a null obj shows "null".
                case 9527:
                    Toast.makeText(LoginActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
                    break;
                // Offline login works only after an earlier online login on this device stored a
                // non-empty user_name. The trimmed input must equal both stored values. For
                // example, stored "a"/"1" with input " a "/"1" succeeds. It always opens
                // PatrolMainActivity, whatever isPatrolOrPlatform is.
                case 99://离线登录
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    user_name = userNameTextView.getText().toString().trim();
                    password = passwordTextView.getText().toString().trim();
                    if (!preferences.getString("user_name", "").equals("") && preferences.getString("user_name", "").equals(user_name)) {
                        if (preferences.getString("password", "").equals(password)) {
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putString("login_status", "离线");
                            edit.commit();
                            Toast.makeText(LoginActivity.this, "离线登录成功,部分功能无法使用", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(LoginActivity.this, PatrolMainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, "账号密码错误,离线登录失败", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, "该账号未在本手机有网登录,无法使用离线登录", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Handles only Back key presses. With isFinish 1 it cancels every notification and exits all
     * registered activities; otherwise it finishes this one. It returns false for every key.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (KeyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (isFinish == 1) {
                        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancelAll();
                        ExitApplication.getInstance().exit();
                    } else {
                        finish();
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * shutdown() stops new login tasks but lets a running one finish. The started UpDataServices
     * keeps running after unbinding unless the binder reports it was cancelled, in which case it
     * is stopped here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isToken = 0;
        if (executor != null && !executor.isShutdown()) executor.shutdown();
        if (isBinded) {
            unbindService(conn);
        }
        if (binder != null && binder.isCanceled()) {
            Intent it = new Intent(this, UpDataServices.class);
            stopService(it);
        }
    }

    /**
     * The Timer is a daemon. The first upload runs after 1,000 ms and then every 3,600,000 ms,
     * which is one hour.
     */
    private void UpdateLog() {

        TimerTask task = new TimerTask() {
            public void run() {
                NetworkUtils.uploadLog(getApplicationContext(), getResources());//上传日志
            }
        };
        Timer timer = new Timer(true);
        timer.schedule(task, 1 * 1000, 60 * 60 * 1000);//1hour,*60*60
    }

    /**
     * From API 19 the status bar is made translucent so the layout draws under it. Older versions
     * keep the default window.
     */
    private void showTooBar() {
        Window window = getWindow();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

    }

    /**
     * There are two request codes. REQUEST_PERMISSION_CODE (1) comes from the upgrade flows and
     * starts the download with its dialog. Code 0 comes from checkPermission and rereads the id
     * only once READ_PHONE_STATE is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            app.setDownload(true);
            if (isDestroy && app.isDownload()) {
                showDialog();
                Intent it = new Intent(this, UpDataServices.class);
                startService(it);
                bindService(it, conn, BIND_AUTO_CREATE);
            }
        } else if (requestCode == 0) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                //权限已经被授予
                IMEI = getIMSI(LoginActivity.this);
            }
        }

    }

}
