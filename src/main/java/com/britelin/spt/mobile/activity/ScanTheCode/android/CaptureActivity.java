package com.britelin.spt.mobile.activity.ScanTheCode.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;

/**
 * Code entry for plant tags. No barcode-decoding library is available to this build, so the camera is
 * not read: the code printed under the QR label is typed in, and the screen answers RESULT_OK with the
 * text under "codedContent", the key its callers read (no "codedBitmap" is sent).
 */
public class CaptureActivity extends BaseActivity {

    public static final String DECODED_CONTENT_KEY = "codedContent";

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_capture, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("扫码");
        mMenuTwoTV.setVisibility(View.GONE);
        final EditText codeET = (EditText) findViewById(R.id.et_code);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeET.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(CaptureActivity.this, "请输入二维码内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra(DECODED_CONTENT_KEY, code));
                finish();
            }
        });
    }
}
