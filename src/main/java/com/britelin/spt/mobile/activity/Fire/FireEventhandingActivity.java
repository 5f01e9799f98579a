/*
 * Shows one fire alarm record that arrives as JSON in the launching Intent, lets a duty officer
 * pick a handling type and write a note, and submits it; a list of records passed alongside can be
 * paged through. initView binds the views, reads the "json", "mData" and "position" extras and
 * sets the paging buttons, and then setData fills every field from the current record. Paging and
 * post-handling navigation reassign the shared data, mData and position fields and call setData
 * again. Submitting hands a JSON body and this activity's handler to NetworkUtils. A success
 * message on that handler signals other screens and opens a dialog whose choices open the push
 * screen, move to the next record through AfterData, or finish.
 */
package com.britelin.spt.mobile.activity.Fire;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.ImageDetailActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.activity.infraredTask.BDMapActivity;
import com.britelin.spt.mobile.adapter.ImageAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.fragment.FireHistoryFragment;
import com.britelin.spt.mobile.fragment.GaodeMapFragment;
import com.britelin.spt.mobile.utils.MySpinner;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.ViewUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FireEventhandingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout eventhandingnodatell;
    private TextView fireedtextsizetv;
    private EditText fmpexplain;
    private TextView afetimetv, afereportperson, afepatrolperson, afelatitudeandlongitude, afealtitude, afelittleclass, afefireremarke,processingtype_tv;
    private MySpinner processingtype;
    private Button fireeventhandingupbt;
    private RecyclerView fireeventhandingrc;
    /**
     * Media URLs shown in the horizontal strip; each setData replaces them with the record's vlPic
     * array and appends irPic when it is present.
     */
    private JSONArray imgPics = new JSONArray();
    /**
     * Only used as the counter's denominator; the input filter uses the literal 100 on its own, so
     * the two must be kept equal.
     */
    private int maxlengh = 100;
    private RadioGroup afetfdo;
    /**
     * Id of the record on screen, copied from data in setData and sent as "id" on submit.
     */
    private String id = "";
    private SharedPreferences preferences;
    /**
     * Spinner index into btlist; 0 is the "请选择" placeholder, so index i corresponds to list entry
     * i-1.
     */
    private int dotypeint;
    /**
     * Name of the alarm type matched on the last submit; it stays "火情" until a match sets it, and
     * it decides which success dialog appears.
     */
    private String NameType = "火情";
    /**
     * Record on screen; paging and AfterData reassign it before setData reads it.
     */
    private JSONObject data;
    private TextView on, next;
    /**
     * Records available for paging; AfterData removes handled entries in place, so later indexes
     * shift down by one.
     */
    private JSONArray mData;
    /**
     * Index of data within mData.
     */
    private int position;
    /**
     * Alarm types from the local database; btlist is the placeholder followed by their
     * descriptions in the same order.
     */
    private List<Configs> list;
    private List<String> btlist;
    private String url;
    /**
     * Static reference to the live instance's handler so it can be reached without the activity;
     * onDestroy clears it only while it still points at this instance's handler.
     */
    public static Handler MyHandler;
    /**
     * This instance's handler, kept apart from the static field so onDestroy can tell whether
     * another instance has replaced it.
     */
    private Handler ownHandler;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_fire_eventhanding, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        initView();
        setData(1);
    }

    /**
     * Fills every label from data; types is 1 on first display, and any other value shows the
     * next-record toast at the end.
     */
    private void setData(int types) {
        id=data.getString("id");
        afetimetv.setText("" + data.getString("createDate"));
        preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        afereportperson.setText("" + data.get("userInfoName"));
        // Concatenating with "" turns a missing value into the text "null", so the null check
        // cannot fire and the "null" comparison does the work.
        String classNumber = "" + data.get("classNumber");
        if (classNumber != null && !classNumber.equals("") && !classNumber.equals("null")) {
            afelittleclass.setText(classNumber);
        } else {
            afelittleclass.setText("暂无关联");
        }


        // Optional rows are hidden when the value is null or the literal "null"; the label still
        // gets "无" while hidden.
        if(data.get("smallPlace")!=null&&!data.get("smallPlace").equals("null")){
            ((TextView)findViewById(R.id.smallPlace)).setText(""+data.get("smallPlace"));
            findViewById(R.id.smallPlace_layout).setVisibility(View.VISIBLE);

        }else {
            ((TextView)findViewById(R.id.smallPlace)).setText("无");
            findViewById(R.id.smallPlace_layout).setVisibility(View.GONE);
        }

        if(data.get("gridName")!=null&&!data.get("gridName").equals("null")){
            ((TextView)findViewById(R.id.gridName)).setText(""+data.get("gridName"));
            findViewById(R.id.gridName_layout).setVisibility(View.VISIBLE);
        }else {
            ((TextView)findViewById(R.id.gridName)).setText("无");
            findViewById(R.id.gridName_layout).setVisibility(View.GONE);
        }

        // "1" and "2" are the only codes with text; any other value, including a missing one that
        // becomes "null", shows "无".
        String va=""+data.get("usingFire");
        if(va.equals("1")){
            ((TextView)findViewById(R.id.usingFire)).setText("经批准野外用火");
        }else if(va.equals("2")){
            ((TextView)findViewById(R.id.usingFire)).setText("违规野外用火");
        }else {
            ((TextView)findViewById(R.id.usingFire)).setText("无");
        }

        if(data.get("fireType")!=null&&!data.get("fireType").equals("null")){
            ((TextView)findViewById(R.id.fireType)).setText(""+data.get("fireType"));

            findViewById(R.id.fireType_layout).setVisibility(View.VISIBLE);
        }else {
            ((TextView)findViewById(R.id.fireType)).setText("无");
            findViewById(R.id.fireType_layout).setVisibility(View.GONE);
        }
        if(data.get("fireArea")!=null&&!data.get("fireArea").equals("null")){
            ((TextView)findViewById(R.id.fireArea)).setText(""+data.get("fireArea"));
            findViewById(R.id.fireArea_layout).setVisibility(View.VISIBLE);
        }else {
            ((TextView)findViewById(R.id.fireArea)).setText("无");
            findViewById(R.id.fireArea_layout).setVisibility(View.GONE);
        }

        // Altitude is always shown as 0; no record field is read for it.
        afealtitude.setText("0");
        // Only an empty lon string selects the fallback text; otherwise lon comes first, both at
        // six decimals, e.g. lon 116.4 and lat 39.9 show "116.400000/39.900000".
        if (!data.getString("lon").equals("")) {
            double lat = Double.parseDouble(data.getString("lat"));
            double lon = Double.parseDouble(data.getString("lon"));
            afelatitudeandlongitude.setText(new DecimalFormat("0.000000").format(lon) + "/" + new DecimalFormat("0.000000").format(lat));
        } else {
            afelatitudeandlongitude.setText("未获取到经纬");
        }
        // pushType "2" shows the patrol person and remark and hides the video row; any other value
        // hides those rows, overwrites the reporter with "设备发现" and wires the video button.
        if (("" + data.get("pushType")).equals("2")) {
            afepatrolperson.setText("" + data.getString("userInfoName"));
            afefireremarke.setText("" + data.getString("remark"));
            findViewById(R.id.ship_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.zhudongshangbao_layout).setVisibility(View.GONE);
            findViewById(R.id.afepatrolperson_layout).setVisibility(View.GONE);
            afereportperson.setText("设备发现");
            findViewById(R.id.ship_layout).setVisibility(View.VISIBLE);
            // The listener reads the outer data field when clicked, so it always uses the record
            // on screen; it sends the first vlPic entry as the preview image and invoketype "1".
            findViewById(R.id.ship_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FireEventhandingActivity.this, VideoMainActivity.class);
                  Log.e("FireEventhandingActivity",data.toString());
                    intent.putExtra("vlRtmp", "" + data.get("vlAddress"));
                    intent.putExtra("irRtmp", "" + data.get("irAddress"));
                    intent.putExtra("id", "" + data.get("id"));
                    intent.putExtra("image", "" + JSONArray.parseArray(data.getString("vlPic")).get(0));
                    intent.putExtra("name", "" + data.get("fireName"));
                    intent.putExtra("invoketype", "1");
                    startActivity(intent);
                }
            });
        }

        // Replaces the previous record's media; irPic is appended as a single entry after the
        // vlPic entries.
        imgPics = JSONArray.parseArray(data.getString("vlPic"));
        String irPic = data.getString("irPic");
        if (irPic != null && !irPic.equals("")) {
            imgPics.add(irPic);
        }
        Log.e("sssssssssss", "" + data.getString("status"));
        // Status "2" is the value submit sends, so such records are shown read-only with the
        // stored note, type name and handler; otherwise the note is cleared and editable.
        if (data.getString("status").equals("2")) {
            fireeventhandingupbt.setVisibility(View.GONE);
            fmpexplain.setText("" + data.getString("checkDesc"));
            processingtype.setVisibility(View.GONE);
            processingtype_tv.setVisibility(View.VISIBLE);
            processingtype_tv.setText("" + data.getString("sysName"));
            findViewById(R.id.userName_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.userName)).setText("" + data.getString("userName"));
        } else {
            fmpexplain.setText("");
            fireeventhandingupbt.setVisibility(View.VISIBLE);
            processingtype.setVisibility(View.VISIBLE);
            processingtype_tv.setVisibility(View.GONE);
            findViewById(R.id.userName_layout).setVisibility(View.GONE);
            String dutyOfficer = preferences.getString("dutyOfficer", "");
            Log.e("sssssssssss", "" + dutyOfficer);
            // The submit button stays visible only when the saved dutyOfficer preference is
            // exactly "1".
            if (!dutyOfficer.equals("1")) {
                fireeventhandingupbt.setVisibility(View.GONE);
            }
        }
        //热点图片
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ImageAdapter adapter = new ImageAdapter(getBaseContext(), imgPics);
        adapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                // Entries containing ".mp4" open the preview screen with isDelete 0 and request
                // code 103, which onActivityResult ignores; every other entry opens the image
                // viewer.
                if (imgPics.getString(position).contains(".mp4")) {
                    Intent intent = new Intent(getBaseContext(), PreviewActivity.class);
                    intent.putExtra("url", imgPics.getString(position));
                    intent.putExtra("isDelete", 0);
                    startActivityForResult(intent, 103);
                } else {
                    Intent intent = new Intent(getBaseContext(), ImageDetailActivity.class);
                    intent.putExtra("url", imgPics.getString(position));
                    startActivity(intent);
                }

            }
        });
        fireeventhandingrc.setLayoutManager(linearLayoutManager);
        fireeventhandingrc.setAdapter(adapter);
        // The empty placeholder appears only when the record has no media at all.
        if (imgPics.size() < 1) {
            eventhandingnodatell.setVisibility(View.VISIBLE);
        } else {
            eventhandingnodatell.setVisibility(View.GONE);
        }
        if (types != 1) {
            Toast.makeText(this, "已更新下一条数据", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds views, the header, the type spinner and the note counter; the record extras are read
     * last and setOnNext runs only after on and next are bound.
     */
    private void initView() {
        mTitleTV.setText("火情事件处理");
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBgIV.setVisibility(View.GONE);

        eventhandingnodatell = findViewById(R.id.eventhandingnodatell);
        url = getResources().getString(R.string.web_server_url);
        // The same new handler goes into both fields, which is what lets onDestroy compare them
        // later.
        MyHandler = ownHandler = new MyHandler();
        fireedtextsizetv = findViewById(R.id.fireedtextsizetv);
        fmpexplain = findViewById(R.id.fireedplain);
        afetimetv = findViewById(R.id.afetimetv);
        afereportperson = findViewById(R.id.afereportperson);
        afepatrolperson = findViewById(R.id.afepatrolperson);
        afelatitudeandlongitude = findViewById(R.id.afelatitudeandlongitude);
        afealtitude = findViewById(R.id.afealtitude);
        afelittleclass = findViewById(R.id.afelittleclass);
        afefireremarke = findViewById(R.id.afefireremarke);
        processingtype_tv = findViewById(R.id.processingtype_tv);
        afetfdo = findViewById(R.id.afetfdo);
        processingtype = findViewById(R.id.processingtype);
        fireeventhandingupbt = findViewById(R.id.fireeventhandingupbt);
        fireeventhandingupbt.setOnClickListener(this);
        fireeventhandingrc = findViewById(R.id.fireeventhandingrc);
        findViewById(R.id.latlon_layout).setOnClickListener(this);


        list = DefineDBTools.getALARMTYPE(this);
        btlist = new ArrayList<>();
        btlist.add("请选择");
        for (int i = 0; i < list.size(); i++) {
            btlist.add(list.get(i).getDescription());

        }

        processingtype.setData(btlist);
        // Only remembers the index; nothing is checked until submit.
        processingtype.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                dotypeint = position;
            }
        });

        fireedtextsizetv.setText("0/" + maxlengh);
        fmpexplain.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100) {
        }});

        fmpexplain.addTextChangedListener(new TextWatcher() {
            // Holds the text from the latest onTextChanged; afterTextChanged shows its length,
            // e.g. 12 typed characters show "12/100".
            CharSequence editelengh;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editelengh = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                fireedtextsizetv.setText(editelengh.length() + "/" + maxlengh);

            }
        });

        on = findViewById(R.id.on);
        next = findViewById(R.id.next);
        on.setOnClickListener(this);
        next.setOnClickListener(this);

        // "mData" may be absent, leaving mData null, and "position" defaults to 0.
        data = JSONObject.parseObject(getIntent().getStringExtra("json"));
        mData = JSON.parseArray(getIntent().getStringExtra("mData"));
        position = getIntent().getIntExtra("position", 0);
        setOnNext();
    }

    //上一条、下一条按钮的显隐
    public void setOnNext() {
        if (mData == null || mData.size() == 0) {
            on.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
            return;
        }
        if (position == 0) {
            on.setVisibility(View.INVISIBLE);
        } else {
            on.setVisibility(View.VISIBLE);
        }
        if (position == mData.size() - 1) {
            next.setVisibility(View.INVISIBLE);
        } else if (mData.size() > 1) {
            next.setVisibility(View.VISIBLE);
        } else {
            next.setVisibility(View.INVISIBLE);
        }
    }

    //返回键：未处理的数据先提示确认再退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (data.getString("status").equals("2")) {
                    finish();
                } else {
                    View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                    Dialog dialogWindow = ViewUtils.getDialog(this, logOutView, false);
                    dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
                    View bottomll = logOutView.findViewById(R.id.bottom);
                    bottomll.getBackground().setAlpha(PatrolMainActivity.transparency);
                    TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
                    TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);

                    warringMessageTV.setText("您的信息未保存上传");
                    cancelTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogWindow.dismiss();
                        }
                    });
                    okTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogWindow.dismiss();
                            finish();
                        }
                    });
                    dialogWindow.show();
                    return true;
                }
            }

        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Asks for confirmation before leaving, with a message about the unfinished alarm.
        switch (v.getId()) {
            case R.id.tv_menu_one:
                View logOutView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                Dialog dialogWindow = ViewUtils.getDialog(this, logOutView, false);
                dialogWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
                View bottomll = logOutView.findViewById(R.id.bottom);
                bottomll.getBackground().setAlpha(PatrolMainActivity.transparency);
                TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
                TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);

                warringMessageTV.setText("您的信息防火警报未处理完");
                cancelTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogWindow.dismiss();


                    }
                });
                okTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogWindow.dismiss();
                        finish();
                    }
                });
                dialogWindow.show();
                break;
            case R.id.on:
                // position is changed before setOnNext() so the buttons reflect the new index.
                // The record is then loaded from the current mData, which no longer holds records
                // removed after handling.
                position--;
                setOnNext();
                data = JSONObject.parseObject(mData.getString(position));
                setData(2);
                break;
            // Mirrors the on case in the other direction.
            case R.id.next:
                position++;
                setOnNext();
                data = JSONObject.parseObject(mData.getString(position));
                setData(2);
                break;
            // Opens the map screen with the record's raw lon and lat strings and type 1.
            case R.id.latlon_layout:
                startActivity(new Intent(this, BDMapActivity.class)
                        .putExtra("lon", data.getString("lon"))
                        .putExtra("lat", data.getString("lat"))
                        .putExtra("type", 1)
                );
                break;
            // Builds the body from the record id, the saved user_id, the chosen type's configId,
            // status "2" and the note.
            case R.id.fireeventhandingupbt:
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", id);
                jsonObject.put("userId", preferences.getString("user_id", ""));
                RadioButton rb = (RadioButton) findViewById(afetfdo.getCheckedRadioButtonId());
                rb.getText();
                // The placeholder stops the submit with a toast and sends nothing.
                String chck = btlist.get(dotypeint);
                if (chck.equals("请选择")) {
                    Toast.makeText(this, "请选择处理类型", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Matches the chosen description back to its config; if two share a description,
                // the last one sets configId and NameType.
                for (int i = 0; i < list.size(); i++) {
                    if (chck.equals(list.get(i).getDescription())) {
                        jsonObject.put("configId", list.get(i).getCid());
                        NameType = list.get(i).getName();
                    }
                }
                jsonObject.put("status", "2");
                jsonObject.put("checkDesc", fmpexplain.getText());
                // The static MyHandler still holds this instance's handler here, so the replies
                // come back to MyHandler.handleMessage below.
                NetworkUtils.handleAlarmInfo(jsonObject, url, MyHandler);

                break;

        }
    }

    @Override
    protected void onDestroy() {
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
            if (MyHandler == ownHandler) {
                MyHandler = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Bound to the looper of the thread that built it in initView; code -1 shows a failure toast,
     * code 1 counts as success, and other codes are ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    Toast.makeText(FireEventhandingActivity.this, "上传失败服务器出错", Toast.LENGTH_SHORT).show();
                    break;
                case 1://处理火情事件成功
                    // On success the map fragment's handler, when present, receives 9539 before
                    // the dialog opens.
                    if (GaodeMapFragment.mMyHandler != null) {
                        GaodeMapFragment.mMyHandler.sendEmptyMessage(9539);
                    }
                    if (NameType.equals("火情")) {
                        dialog(1);
                    } else {
                        dialog(2);
                    }

                    break;
            }
        }
    }

    //处理成功，跳转
    private void dialog(int type) {
        View logOutView = getLayoutInflater().inflate(R.layout.infrared_choice_window, null);
        final Dialog logOutWindow = ViewUtils.getDialog(this, logOutView, false);
        logOutWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView warringMessageTV = (TextView) logOutView.findViewById(R.id.tv_warring_message);
        TextView deleteCloseTv = (TextView) logOutView.findViewById(R.id.tv_close);
        TextView cancelTV = (TextView) logOutView.findViewById(R.id.tv_cancel);
        View bottomll = logOutView.findViewById(R.id.icwlayout);
        bottomll.getBackground().setAlpha(PatrolMainActivity.transparency);
        TextView okTV = (TextView) logOutView.findViewById(R.id.tv_ok);
        TextView tv_warring_message_new = (TextView) logOutView.findViewById(R.id.tv_warring_message_new);

        warringMessageTV.setText("处理完成");
        if (type == 1) {
            tv_warring_message_new.setText("您处理类型为火情,是否需要火情推送到相关人员？");
            cancelTV.setVisibility(View.VISIBLE);
        }

        deleteCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
                // Closing notifies the history fragment with 8, then moves to the next record when
                // more than one remains, else finishes.
                if (FireHistoryFragment.mHandler != null) {
                    FireHistoryFragment.mHandler.sendEmptyMessage(8);
                }
                if (mData != null && mData.size() > 1) {//多条数据处理多条数据
                    AfterData();
                } else {
                    finish();
                }
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
                // With one record or fewer, cancel only dismisses the dialog and the activity
                // stays on the handled record.
                if (mData != null && mData.size() > 1) {//多条数据处理多条数据
                    AfterData();
                }
            }
        });

        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutWindow.dismiss();
                if (type == 1) {
                    // Opens the push screen for this record; onActivityResult with 9587 then moves
                    // on or finishes.
                    startActivityForResult(//跳转火情推送
                            new Intent(FireEventhandingActivity.this, FireMessagePushActivity.class)
                                    .putExtra("alarmFireId", data.getString("id")),
                            9587
                    );
                } else {
                    if (mData != null && mData.size() > 1) {//多条数据处理多条数据
                        AfterData();
                    } else {
                        finish();
                    }
                }
            }
        });
        logOutWindow.show();

    }

    //多条数据处理下一条数据，少一条
    public void AfterData() {
        // Callers ensure mData has more than one entry, so a record remains after removal. E.g.
        // size 3 at position 2 removes index 2 and shows index 1; at position 0 it removes index 0
        // and shows the former index 1.
        if (position == mData.size() - 1) {
            mData.remove(position);
            position--;
        } else {
            mData.remove(position);
        }
        data = JSONObject.parseObject(mData.getString(position));
        setOnNext();
        setData(2);
    }

    //火情推送返回后，切到下一条或退出
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 9587) {
            return;
        }
        if (mData != null && mData.size() > 1) {//多条数据处理多条数据
            AfterData();
        } else {
            finish();
        }
    }
}
