/*
 * Runs a two-step password reset. Step one checks the account, the phone number and an on-screen
 * image code, then asks the server to send an SMS code. Step two takes that code and a new
 * password and submits them. NetworkUtils reports back through mHandler with message codes. The
 * handler closes the progress dialog and then switches panels, shows an error toast or dialog, or
 * shows success and closes the screen after three seconds. A 60-second countdown on the send
 * button blocks resending until it ends.
 */
package com.britelin.spt.mobile.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.utils.CodeUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText mUserET, mPhoneET, mVerifyCodeET, mNewPwdET;
    private EditText mCodeET;
    private ImageView mChangedCodeIV;
    private CodeUtils mCodeUtils;
    private String mCode, platFormId = "";
    /**
     * Created on the thread that builds the activity, the main thread, so handleMessage can touch
     * views. Every case first dismisses mDialog, which is shown before each network call.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 50 hides the first panel, shows the code-and-password panel and starts the
                // resend countdown.
                case 50:
                    mDialog.dismiss();
                    mOneLL.setVisibility(View.GONE);
                    mTwoLL.setVisibility(View.VISIBLE);
                    countDown();
                    break;
                // -1 shows msg.obj as a short toast.
                case -1:
                    mDialog.dismiss();
                    Toast.makeText(ForgetPwdActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
                // -2 shows msg.obj in a warning dialog that the user must close.
                case -2:
                    mDialog.dismiss();
                    View warringDialogView = getLayoutInflater().inflate(R.layout.widget_warring, null);
                    mWarringDialog = ViewUtils.getDialog(ForgetPwdActivity.this, warringDialogView);
                    mWarringDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    mWarringMessageTV = warringDialogView.findViewById(R.id.tv_warring_message);
                    mWarringMessageTV.setText(msg.obj.toString());
                    warringDialogView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mWarringDialog.dismiss();
                        }
                    });
                    mWarringDialog.show();
                    break;
                // 200 shows msg.obj as the title of a success dialog.
                case 200:
                    mDialog.dismiss();
                    View view = getLayoutInflater().inflate(R.layout.widget_dialog_success, null);
                    mDlialog = ViewUtils.getDialog(ForgetPwdActivity.this, view);
                    mDlialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    TextView mCloseTV = view.findViewById(R.id.tv_close);
                    mCloseTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDlialog.dismiss();
                        }
                    });
                    TextView mTitleTV = view.findViewById(R.id.tv_title);
                    mTitleTV.setText(msg.obj.toString());
                    mDlialog.show();
                    // The daemon timer fires once after 3000 ms on its own thread, then closes the
                    // dialog and this screen and sends message -6 to PatrolMainActivity.
                    new Timer(true).schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mDlialog.dismiss();
                            finish();
                            // PatrolMainActivity.mHandler is static and may not have been set, so
                            // the message is sent only when it exists.
                            if (PatrolMainActivity.mHandler != null) {
                                PatrolMainActivity.mHandler.sendEmptyMessage(-6);
                            }
                        }
                    }, 3000);
                    break;
            }
        }
    };
    private ProgressDialog mDialog;
    private Button mNextBTN, mCommitBTN, mSendCodeBTN;
    private LinearLayout mOneLL, mTwoLL;
    private TextView mWarringMessageTV;
    private Dialog mWarringDialog;
    private Dialog mDlialog;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_forget_pwd, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {

        mCodeUtils = new CodeUtils();
        mDialog = new ProgressDialog(this);
        mDialog.setCanceledOnTouchOutside(false);

        mTitleTV.setText("找回密码");
        mUserET = findViewById(R.id.et_user);
        mPhoneET = findViewById(R.id.et_phone);
        mVerifyCodeET = findViewById(R.id.et_verify_code);
        mNewPwdET = findViewById(R.id.et_new_pwd);
        mCodeET = findViewById(R.id.et_code);
        mChangedCodeIV = findViewById(R.id.iv_changed_code);
        mNextBTN = findViewById(R.id.btn_next);
        mCommitBTN = findViewById(R.id.btn_commit);
        mSendCodeBTN = findViewById(R.id.btn_send_code);
        mOneLL = findViewById(R.id.ll_one);
        mTwoLL = findViewById(R.id.ll_two);

        // createBitmap must run before getCode so that mCode matches the image on screen; every
        // refresh repeats this pair.
        mChangedCodeIV.setImageBitmap(mCodeUtils.createBitmap());
        mCode = mCodeUtils.getCode();

        mContentViewFL.setBackground(getResources().getDrawable(R.drawable.icon_sign_background));
        mChangedCodeIV.setVisibility(View.VISIBLE);
        mMenuTwoTV.setVisibility(View.GONE);

        // platFormId is read from the control_pictures string resource and sent only with the
        // new-password request.
        platFormId = getResources().getString(R.string.control_pictures);
        setOnClick();
    }

    private void setOnClick() {
        mChangedCodeIV.setOnClickListener(this);
        mNextBTN.setOnClickListener(this);
        mCommitBTN.setOnClickListener(this);
        mSendCodeBTN.setOnClickListener(this);
    }

    /**
     * 60000 ms with 1000 ms ticks, so the button shows the seconds left, such as 59, 58 and
     * onward. When it finishes, the label becomes "重发", which is the only label that lets
     * btn_send_code send again.
     */
    private void countDown() {
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSendCodeBTN.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mSendCodeBTN.setText("重发");
                mSendCodeBTN.setBackground(getResources().getDrawable(R.drawable.bg_button_green));
            }
        }.start();
    }

    /**
     * 验证手机号码
     */
    public static boolean isPhone(String inputText) {
        // Accepts exactly 11 digits starting 13, 15, 17 or 18. Example: "13812345678" matches;
        // "14812345678" and a 10-digit number do not.
        Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
        Matcher m = p.matcher(inputText);
        return m.matches();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_changed_code:
                // Refreshes the image code only while the image is visible; initFindView makes it
                // visible.
                if (mChangedCodeIV.getVisibility() == View.VISIBLE) {
                    mChangedCodeIV.setImageBitmap(mCodeUtils.createBitmap());
                    mCode = mCodeUtils.getCode();
                }
                break;
            case R.id.btn_next:
                // The checks run in order and stop at the first failure, so only one message is
                // shown per tap.
                if (TextUtils.isEmpty(mUserET.getText())) {
                    Toast.makeText(this, "请填写用户账号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mPhoneET.getText())) {
                    Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
                } else if (!isPhone(mPhoneET.getText().toString())) {
                    Toast.makeText(this, "手机号不符合格式请重新输入", Toast.LENGTH_SHORT).show();
                } else if (!mCodeET.getText().toString().equals(mCode)) {
                    Toast.makeText(this, "验证码不正确，请重新填写", Toast.LENGTH_SHORT).show();
                    mChangedCodeIV.setImageBitmap(mCodeUtils.createBitmap());
                    mCode = mCodeUtils.getCode();
                } else {
                    mDialog.setMessage("正在发送验证码");
                    mDialog.show();
                    // The result comes back to mHandler; 50 moves to step two.
                    NetworkUtils.getVerifyCode(mPhoneET.getText().toString(), getResources().getString(R.string.web_server_url), mHandler);
                }
                break;
            case R.id.btn_send_code:
                // Clicks during the countdown do nothing, because the label then holds a number
                // and not "重发".
                if (mSendCodeBTN.getText().equals("重发")) {
                    mDialog.setMessage("正在发送验证码");
                    mDialog.show();
                    NetworkUtils.getVerifyCode(mPhoneET.getText().toString(), getResources().getString(R.string.web_server_url), mHandler);
                }
                break;
            case R.id.btn_commit:
                if (TextUtils.isEmpty(mVerifyCodeET.getText())) {
                    Toast.makeText(this, "请填写验证码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mNewPwdET.getText())) {
                    Toast.makeText(this, "请填写新密码", Toast.LENGTH_SHORT).show();
                } else {
                    mDialog.setMessage("正在修改密码");
                    mDialog.show();
                    // Sends the account, phone, SMS code, new password, server URL and platFormId;
                    // success returns 200 to mHandler.
                    NetworkUtils.commitNewPwd(mUserET.getText().toString(), mPhoneET.getText().toString(), mVerifyCodeET.getText().toString(), mNewPwdET.getText().toString(), getResources().getString(R.string.web_server_url), platFormId, mHandler);
                }
                break;
        }
    }


}
