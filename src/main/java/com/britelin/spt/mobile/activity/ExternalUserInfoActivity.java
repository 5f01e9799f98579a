/*
 * Shows a contact taken from the "json" extra or, when that extra is empty, from the data held by
 * TransmissionData. The "type" extra decides which keys are read: "unit" and "file" for external
 * contacts, "deptName" and "headImg" otherwise. An avatar path that does not start with "http" is
 * prefixed with a host taken from the local Configs table or from a string resource. The message
 * button passes the whole contact JSON on to ChatActivity.
 */
package com.britelin.spt.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.utils.TransmissionData;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One contact's card. Extras: "json" (the contact; without it the entry left in TransmissionData is shown),
 * "isMessage" (1 = a colleague who can be messaged: the button opens ChatActivity), "type" (1 = external contact).
 * The phone number dials on tap.
 */
public class ExternalUserInfoActivity extends BaseActivity {

    private JSONObject mData;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_external_user_info, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        String json = getIntent().getStringExtra("json");
        // An empty or missing extra falls back to TransmissionData; a null parse result becomes an
        // empty object further down.
        mData = JSON.parseObject(TextUtils.isEmpty(json) ? TransmissionData.getInstance().getData() : json);
        if (mData == null) {
            mData = new JSONObject();
        }
        boolean external = getIntent().getIntExtra("type", 0) == 1;
        mTitleTV.setText(external ? "外部联系人" : "联系人");
        mMenuTwoTV.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_user_name)).setText(mData.getString("name"));
        // Final so the dial listener can read it; the same value drives both the label and the
        // tap.
        final String phone = mData.getString("phone");
        ((TextView) findViewById(R.id.tv_phone)).setText(TextUtils.isEmpty(phone) ? "无" : phone);
        ((TextView) findViewById(R.id.tv_email)).setText(TextUtils.isEmpty(mData.getString("email")) ? "无" : mData.getString("email"));
        String unit = external ? mData.getString("unit") : mData.getString("deptName");
        ((TextView) findViewById(R.id.tv_company)).setText(TextUtils.isEmpty(unit) ? "无" : unit);
        String image = external ? mData.getString("file") : mData.getString("headImg");
        if (!TextUtils.isEmpty(image)) {
            // A relative path gets the host prefixed; with a config value V, the path "a.jpg"
            // becomes V + "/a.jpg".
            Picasso.with(this).load(image.startsWith("http") ? image : headImageHost() + image)
                    .placeholder(R.drawable.icon_default).into((ImageView) findViewById(R.id.iv_user_image));
        }
        findViewById(R.id.rl_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no number, a tap does nothing, although the row still shows "无".
                if (!TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                }
            }
        });
        View send = findViewById(R.id.tv_send_message);
        // Only the visibility depends on "isMessage"; the click listener is attached in both
        // cases.
        send.setVisibility(getIntent().getIntExtra("isMessage", 0) == 1 ? View.VISIBLE : View.GONE);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExternalUserInfoActivity.this, ChatActivity.class);
                intent.putExtra("json", mData.toJSONString());
                startActivity(intent);
            }
        });
    }

    private String headImageHost() {
        // The first matching Configs row wins and gets a "/" appended; the resource fallback is
        // used unchanged, with no slash added.
        List<Configs> configs = DefineDBTools.getConfigsByDetailEnName(this, "headImgHost");
        if (configs != null && configs.size() > 0) {
            return configs.get(0).getVal() + "/";
        }
        return getResources().getString(R.string.web_head_image_server_url);
    }
}
